/*
 * Static factories for sans-serif typefaces in bold, regular and semi-bold. Each call asks
 * Typeface.create again, and each result goes through a Kotlin not-null check that throws if
 * create returns null. INSTANCE exists alongside the static methods, while the private constructor
 * blocks other instances.
 */
package com.zendesk.toolkit.android.uisharedcomponents.common;

import android.graphics.Typeface;

import kotlin.jvm.internal.Intrinsics;

public final class Fonts {
    public static final Fonts INSTANCE = new Fonts();
    private static final String SANS_SERIF = "sans-serif";
    /**
     * The medium family with NORMAL style is used as the semi-bold weight in getSemiBoldTypeface.
     */
    private static final String SANS_SERIF_MEDUIM = "sans-serif-medium";

    private Fonts() {
    }

    public static final Typeface getBoldTypeface() {
        Typeface create = Typeface.create(SANS_SERIF, Typeface.BOLD);
        // Throws with this message if Typeface.create returned null, so callers never receive
        // null.
        Intrinsics.checkNotNullExpressionValue(create, "create(SANS_SERIF, Typeface.BOLD)");

        return create;
    }

    public static final Typeface getRegularTypeface() {
        Typeface create = Typeface.create(SANS_SERIF, Typeface.NORMAL);
        Intrinsics.checkNotNullExpressionValue(create, "create(SANS_SERIF, Typeface.NORMAL)");

        return create;
    }

    public static final Typeface getSemiBoldTypeface() {
        Typeface create = Typeface.create(SANS_SERIF_MEDUIM, Typeface.NORMAL);
        Intrinsics.checkNotNullExpressionValue(create, "create(SANS_SERIF_MEDUIM, Typeface.NORMAL)");

        return create;
    }
}
