/*
 * A text span that sets one typeface on both the paint used to draw text and the paint used to
 * measure it, so measured widths match the drawn font.
 */
package com.zendesk.toolkit.android.uisharedcomponents.common;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import kotlin.jvm.internal.Intrinsics;

public final class CustomTypefaceSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    public CustomTypefaceSpan(Typeface typeface) {
        // Kotlin's null check throws at construction if the typeface is null, instead of failing
        // later while drawing.
        Intrinsics.checkNotNullParameter(typeface, "typeface");

        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        Intrinsics.checkNotNullParameter(tp, "tp");

        tp.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        // Setting the typeface during measuring too keeps line breaks and widths consistent with
        // the drawn glyphs.
        Intrinsics.checkNotNullParameter(tp, "tp");

        tp.setTypeface(typeface);
    }
}
