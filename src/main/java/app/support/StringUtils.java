/*
 * Groups string constants and null-tolerant helpers. Each static method forwards to the
 * StringHelper in HELPER, whose constructor is private, so only StringUtils and StringHelper can
 * create one, and only HELPER is created.
 */
package app.support;

import android.text.TextUtils;
import android.util.Patterns;

import kotlin.text.StringsKt;

/**
 * convenience wrapper delegating to the StringHelper implementation of this class
 */
public final class StringUtils {

    /**
     * Static methods below forward to this single helper instance.
     */
    public static final StringHelper HELPER = new StringHelper();
    public static final String EMPTY = "";

    public static final String DOT = ".";
    public static final String DASH = "-";
    public static final String ELLIPSIS = "...";
    /**
     * A charset name, for APIs that take an encoding by name.
     */
    public static final String UTF8 = "UTF-8";
    public static final char SLASH = '/';

    public static final String substringBefore(String str, String delim) {
        return HELPER.substringBefore(str, delim);
    }

    public static final boolean isEmpty(CharSequence text) {
        return HELPER.isEmpty(text);
    }

    public static final boolean isEmail(String text) {
        return HELPER.isEmail(text);
    }

    /**
     * returns a string builder initialised with the char sequence passed or null
     */
    public static final StringBuilder toStringBuilder(CharSequence text) {
        return HELPER.toStringBuilder(text);
    }

    public static final class StringHelper {

        private StringHelper() {}

        public final boolean isEmpty(CharSequence s) {
            // TextUtils.isEmpty is true for null as well as for length zero, so a null text counts
            // as empty.
            return TextUtils.isEmpty(s);
        }

        public final boolean isEmail(String text) {
            // A null address is reported as not an email instead of throwing.
            return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
        }

        public final StringBuilder toStringBuilder(CharSequence text) {
            if (text != null) {
                // The builder is a copy, so appending to it leaves the original text unchanged.
                return new StringBuilder(text);
            } else {
                // Null input gives null, not an empty builder.
                return null;
            }
        }

        /**
         * Returns the substring before the first occurrence of a delimiter.
         * The "" (empty) delimiter result in an empty string.
         */
        public final String substringBefore(String str, String delim) {
            // Defaults to empty when either argument is null, the delimiter is not found, or the
            // delimiter is longer than the string.
            String result = "";
            if (delim != null && str != null && str.length() >= delim.length()) {
                // Case-sensitive search from index 0; an empty delimiter matches at 0, so the
                // result is "".
                int delimiterPosition = StringsKt.indexOf(str, delim, 0, false);
                if (delimiterPosition >= 0) {
                    // Example: ("a.b.c", ".") finds "." at 1 and yields "a", while ("abc", "x")
                    // gets -1 from the search and keeps "".
                    result = str.substring(0, delimiterPosition);
                }
            }
            return result;
        }
    }

}
