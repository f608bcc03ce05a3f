/*
 * Finds each case-insensitive occurrence of a piece of text in a char sequence and attaches the
 * given character styles to it. applySpansToText lower-cases both strings with Locale.US, searches
 * left to right from the end of the previous match, and marks each match in a
 * SpannableStringBuilder. semiBoldQueryInText is the one preset that passes a semi-bold typeface
 * span and a color span.
 */
package com.zendesk.toolkit.android.uisharedcomponents.common;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class TextFormatUtil {
    public static final TextFormatUtil INSTANCE = new TextFormatUtil();
    private static final String EMPTY_STRING = "";
    private static final int NOT_FOUND = -1;

    private TextFormatUtil() {
    }

    public final CharSequence applySpansToText(CharSequence originalText, String textToFormat,
        CharacterStyle... spans) {
        Intrinsics.checkNotNullParameter(originalText, "originalText");
        Intrinsics.checkNotNullParameter(textToFormat, "textToFormat");
        Intrinsics.checkNotNullParameter(spans, "spans");

        // Empty original text returns "" regardless of the query or spans.
        if (TextUtils.isEmpty(originalText.toString())) {
            return "";
        }

        // With nothing to search for or no spans, the original sequence comes back unchanged, not
        // a copy.
        if (TextUtils.isEmpty(textToFormat) || spans.length == 0) {
            return originalText;
        }

        Locale locale = Locale.US;
        Intrinsics.checkNotNullExpressionValue(locale, "US");

        // Both strings use Locale.US lower-casing so matching does not depend on the device
        // locale.
        String lowerCase = textToFormat.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "this as java.lang.String).toLowerCase(locale)");
        String s = originalText.toString();
        Intrinsics.checkNotNullExpressionValue(locale, "US");
        String lowerCase2 = s.toLowerCase(locale);
        String str = "this as java.lang.String).toLowerCase(locale)";
        Intrinsics.checkNotNullExpressionValue(lowerCase2, str);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(originalText);
        int i = 0;
        // Case-insensitive search for every occurrence, starting after the previous match
        while (StringsKt.indexOf(lowerCase2, lowerCase, i, false) != NOT_FOUND) {
            // For original "Foo food" and query "foo", the matches are at 0 and 4, so the spans
            // cover 0..3 and 4..7.
            int start = StringsKt.indexOf(lowerCase2, lowerCase, i, false);
            // The end offset is taken from the query's own length, not from its lower-cased form.
            int length = textToFormat.length() + start;
            for (CharacterStyle span : spans) {
                // A span object can sit at only one place in a SpannableStringBuilder, so the
                // first match gets the given span and later matches get a wrapper of it.
                spannableStringBuilder.setSpan(i == 0 ? span : CharacterStyle.wrap(span), start, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            // The search resumes after the match, so overlaps are skipped: "aa" in "aaa" matches
            // only at 0, and the search from 2 finds nothing.
            i = start + textToFormat.length();
        }
        return spannableStringBuilder;
    }

    public final CharSequence semiBoldQueryInText(CharSequence originalText, String query,
        int color) {
        Intrinsics.checkNotNullParameter(originalText, "originalText");
        Intrinsics.checkNotNullParameter(query, "query");

        // Applies a semi-bold typeface span and a foreground color span to each case-insensitive
        // match of the query.
        return applySpansToText(originalText, query,
            new CustomTypefaceSpan(Fonts.getSemiBoldTypeface()),
            new ForegroundColorSpan(color));
    }
}
