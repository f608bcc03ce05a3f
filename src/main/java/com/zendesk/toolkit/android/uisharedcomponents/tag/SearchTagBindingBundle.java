/*
 * Wraps one tag string; its type alone sets it apart from the other bundles.
 */
package com.zendesk.toolkit.android.uisharedcomponents.tag;

import androidx.annotation.NonNull;

public final class SearchTagBindingBundle extends TagBindingBundle {

    public SearchTagBindingBundle(@NonNull String tag) {
        super(tag);
    }
}
