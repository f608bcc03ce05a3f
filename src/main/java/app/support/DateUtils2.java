/*
 * Parses timestamps in one fixed pattern with a shared formatter and formats dates with a pattern
 * adapted to the current locale.
 */
package app.support;

import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils2 {
    public static final DateUtils2 INSTANCE;
    private static final SimpleDateFormat fullDateFormat;

    public final Date parseFullDate(String dateString) throws ParseException {
        // Uses the default locale and time zone; parse(String) stops at the end of the pattern, so
        // trailing text such as a zone suffix is ignored, while a mismatching prefix throws
        // ParseException.
        return fullDateFormat.parse(dateString);
    }

    public final String formatDate(String preferredDateFormat, Date date) {
        // getBestDateTimePattern turns the skeleton into the current locale's field order and
        // separators, and a new formatter is built on each call.
        String bestFormat = DateFormat.getBestDateTimePattern(Locale.getDefault(), preferredDateFormat);
        SimpleDateFormat formatterSimpleHourDate = new SimpleDateFormat(bestFormat, Locale.getDefault());
        return formatterSimpleHourDate.format(date);
    }

    private DateUtils2() {
    }

    static {
        INSTANCE = new DateUtils2();
        fullDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    }
}
