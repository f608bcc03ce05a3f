package com.zendesk.toolkit.android.uisharedcomponents.common;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import n3.l_2;

public final class CustomTypefaceSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    public CustomTypefaceSpan(Typeface typeface) {
        // The typeface is applied both when drawing and when measuring, so the text's widths match
        // what is drawn.
        l_2.f(typeface, "typeface");

        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        l_2.f(tp, "tp");

        tp.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        l_2.f(tp, "tp");

        tp.setTypeface(typeface);
    }
}
