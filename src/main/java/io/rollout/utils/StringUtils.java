/*
 * String helpers: joining a list with a separator, and parsing UTC timestamps in one of two fixed
 * ISO-8601 shapes.
 */
package io.rollout.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class StringUtils {
    private StringUtils() {
    }

    /**
     * An empty list gives the empty string; the separator goes only between parts.
     */
    public static String join(String separator, List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) sb.append(separator);
            sb.append(parts.get(i));
        }
        return sb.toString();
    }

    /**
     * Parses an ISO-8601 UTC time such as "2020-01-31T10:15:30.000Z" (milliseconds optional).
     */
    public static Date utcStringToDate(String value) throws ParseException {
        // Any dot in the text selects the pattern with three fraction digits. The Z is matched as
        // a literal, and the zone is set to UTC explicitly. A new SimpleDateFormat is built on
        // each call because that class is not thread-safe to share.
        String pattern = value.contains(".") ? "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" : "yyyy-MM-dd'T'HH:mm:ss'Z'";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(value);
    }
}
