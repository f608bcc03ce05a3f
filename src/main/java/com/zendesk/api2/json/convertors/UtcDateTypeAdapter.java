package com.zendesk.api2.json.convertors;

import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads either the "yyyy-MM-dd HH:mm:ss" format or ISO 8601 with an offset, and always writes ISO
 * 8601 in UTC.
 */
public final class UtcDateTypeAdapter extends TypeAdapter<Date> {

    private static final SimpleDateFormat TALK_DATE_FORMAT;

    static {
        // The time zone is set to UTC, so this format does not use the JVM default zone.
        TALK_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
        TALK_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        try {
            switch (in.peek()) {
                case NULL:
                    in.nextNull();
                    return null;
                default:
                    String utcString = in.nextString();
                    //Try to parse the string with the Talk date format first
                    Date talkDate = parseTalkDateFormat(utcString);
                    // SimpleDateFormat.parse accepts a leading match, so an ISO string can be read
                    // by this format; this order fixes which result wins.
                    if (talkDate != null) {
                        return talkDate;
                    } else {
                        //Fallback to ISO 8601 format
                        ZonedDateTime zdt = ZonedDateTime.parse(utcString);
                        return Date.from(zdt.toInstant());
                    }
            }
        } catch (DateTimeParseException e) {
            throw new JsonParseException(e);
        }
    }

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value.toInstant().toString());
        }
    }

    /**
     * Synchronized because SimpleDateFormat keeps mutable state and the single instance is shared
     * across threads.
     */
    private static synchronized Date parseTalkDateFormat(String utcString) {
        Date talkDate = null;
        try {
            talkDate = TALK_DATE_FORMAT.parse(utcString);
        } catch (ParseException e) {
            //We might get exceptions for formats other than Talk formats and should fallback to ISO 8601
        }
        return talkDate;
    }
}
