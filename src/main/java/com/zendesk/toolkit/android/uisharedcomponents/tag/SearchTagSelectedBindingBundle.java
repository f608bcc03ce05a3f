/*
 * Wraps one tag string; only its class distinguishes it from the sibling bundles.
 */
package com.zendesk.toolkit.android.uisharedcomponents.tag;

import androidx.annotation.NonNull;

public final class SearchTagSelectedBindingBundle extends TagBindingBundle {

    public SearchTagSelectedBindingBundle(@NonNull String tag) {
        super(tag);
    }
}
