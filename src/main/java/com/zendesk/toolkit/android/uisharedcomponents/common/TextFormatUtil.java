package com.zendesk.toolkit.android.uisharedcomponents.common;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

import n3.l_2;

import v3.h_2;

public final class TextFormatUtil {
    public static final TextFormatUtil INSTANCE = new TextFormatUtil();
    private static final String EMPTY_STRING = "";
    private static final int NOT_FOUND = -1;

    private TextFormatUtil() {
    }

    public final CharSequence applySpansToText(CharSequence originalText, String textToFormat,
        CharacterStyle... spans) {
        l_2.f(originalText, "originalText");
        l_2.f(textToFormat, "textToFormat");
        l_2.f(spans, "spans");

        // Empty source text returns "" and drops any spans it already had.
        if (TextUtils.isEmpty(originalText.toString())) {
            return "";
        }

        if (TextUtils.isEmpty(textToFormat) || spans.length == 0) {
            return originalText;
        }

        // A fixed locale keeps lower-casing stable across devices. Matches are found in the
        // lower-cased copies, but offsets are applied to the original text, so this assumes
        // lower-casing does not change the length.
        Locale locale = Locale.US;
        l_2.e(locale, "US");

        String lowerCase = textToFormat.toLowerCase(locale);
        l_2.e(lowerCase, "this as java.lang.String).toLowerCase(locale)");
        String s = originalText.toString();
        l_2.e(locale, "US");
        String lowerCase2 = s.toLowerCase(locale);
        String str = "this as java.lang.String).toLowerCase(locale)";
        l_2.e(lowerCase2, str);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(originalText);
        int i = 0;
        // Case-insensitive search for every occurrence, starting after the previous match
        while (h_2.U(lowerCase2, lowerCase, i, false, 4, null) != -1) {
            int start = h_2.U(lowerCase2, lowerCase, i, false, 4, null);
            int length = textToFormat.length() + start;
            for (CharacterStyle span : spans) {
                // The same span instances are reused for every match. A span object can sit at
                // only one place in a SpannableStringBuilder, so only the last match keeps the
                // style. 18 is SPAN_INCLUSIVE_INCLUSIVE.
                spannableStringBuilder.setSpan(span, start, length, 18);
            }

            // The search resumes after the match, so matches never overlap: "aa" in "aaa" is found
            // only once.
            i = start + textToFormat.length();
        }
        return spannableStringBuilder;
    }

    public final CharSequence semiBoldQueryInText(CharSequence originalText, String query,
        int color) {
        l_2.f(originalText, "originalText");
        l_2.f(query, "query");

        return applySpansToText(originalText, query,
            new CustomTypefaceSpan(Fonts.getSemiBoldTypeface()),
            new ForegroundColorSpan(color));
    }
}
