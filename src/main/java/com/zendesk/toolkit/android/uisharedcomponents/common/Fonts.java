package com.zendesk.toolkit.android.uisharedcomponents.common;

import android.graphics.Typeface;

import n3.l_2;

public final class Fonts {
    public static final Fonts INSTANCE = new Fonts();
    private static final String SANS_SERIF = "sans-serif";
    /**
     * SANS_SERIF_MEDUIM keeps its spelling; it names the medium sans-serif family used for
     * semi-bold text.
     */
    private static final String SANS_SERIF_MEDUIM = "sans-serif-medium";

    private Fonts() {
    }

    /**
     * Each call creates the Typeface anew; none are cached here.
     */
    public static final Typeface getBoldTypeface() {
        Typeface create = Typeface.create(SANS_SERIF, Typeface.BOLD);
        l_2.e(create, "create(SANS_SERIF, Typeface.BOLD)");

        return create;
    }

    public static final Typeface getRegularTypeface() {
        Typeface create = Typeface.create(SANS_SERIF, Typeface.NORMAL);
        l_2.e(create, "create(SANS_SERIF, Typeface.NORMAL)");

        return create;
    }

    public static final Typeface getSemiBoldTypeface() {
        Typeface create = Typeface.create(SANS_SERIF_MEDUIM, Typeface.NORMAL);
        l_2.e(create, "create(SANS_SERIF_MEDUIM, Typeface.NORMAL)");

        return create;
    }
}
