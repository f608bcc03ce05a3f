/*
 * Abstract holder of one tag string, fixed at construction; its package-private constructor limits
 * subclasses to this package.
 */
package com.zendesk.toolkit.android.uisharedcomponents.tag;

import androidx.annotation.NonNull;

public abstract class TagBindingBundle {

    private final String tag;

    // region Constructors
    TagBindingBundle(@NonNull String tag) {
        this.tag = tag;
    }
    // endregion

    // region Getters
    public final String getTag() {
        return tag;
    }
    // endregion
}
