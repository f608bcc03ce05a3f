/*
 * Holds one tag string and adds no state to the base bundle.
 */
package com.zendesk.toolkit.android.uisharedcomponents.tag;

import androidx.annotation.NonNull;

public final class SuggestTagCreationBindingBundle extends TagBindingBundle {

    public SuggestTagCreationBindingBundle(@NonNull String tag) {
        super(tag);
    }
}
