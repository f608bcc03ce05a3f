/* Stand-in for the maker's java-common library (com.zendesk.util), which no registry here
 * serves: the string helpers the app calls (emptiness checks, null-to-empty, numeric check and
 * comma-separated joins). */
package com.zendesk.util;

import java.util.Collection;

public final class StringUtils {

    private StringUtils() {
    }

    /** True for null, "" and strings of only whitespace. */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean hasLength(String value) {
        return !isEmpty(value);
    }

    /** True only when every value has length (and at least one value is given). */
    public static boolean hasLengthMany(String... values) {
        if (values == null || values.length == 0) {
            return false;
        }
        for (String value : values) {
            if (!hasLength(value)) {
                return false;
            }
        }
        return true;
    }

    /** The value itself, or "" for null. */
    public static String ensureEmpty(String value) {
        return value == null ? "" : value;
    }

    /** True for a non-empty string of decimal digits only. */
    public static boolean isNumeric(String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String toCsvString(String... values) {
        if (values == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(value);
        }
        return sb.toString();
    }

    public static String toCsvString(long... values) {
        if (values == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    public static String toCsvString(Collection<?> values) {
        if (values == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(value);
        }
        return sb.toString();
    }
}
