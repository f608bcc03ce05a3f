/*
 * Maps each audit event type to its lowercase API string and back. The static block fills the
 * lookup map once, from every constant's apiValue, and get() lowercases its argument before
 * reading that map, so "Comment" and "comment" both give COMMENT. A null argument or an unknown
 * string gives null.
 */
package com.zendesk.api2.model.audits;

import com.zendesk.api2.model.enums.ApiEnum;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum AuditEventType implements ApiEnum {
    COMMENT("comment"),
    ERROR("error"),
    CREATE("create"),
    NOTIFICATION("notification"),
    EXTERNAL("external"),
    VOICE("voicecomment"),
    FACEBOOK_EVENT("facebookevent"),
    FACEBOOK_COMMENT("facebookcomment"),
    LOG_ME_IN_TRANSCRIPTION_EVENT("logmeintranscript"),
    CCS("cc"),
    CHANGE("change"),
    TWEET("tweet"),
    SAT_RATING("satisfactionrating"),
    SMS("sms"),
    TICKET_SHARE("ticketsharingevent"),
    PRIVACY_CHANGE("commentprivacychange"),
    PUSH("push"),
    CHANNEL_BACK("channelbackevent"),
    CHAT_ENDED("chatendedevent"),
    ;

    /**
     * Filled by the static block below, which runs after all constants exist, so each apiValue is
     * already set.
     */
    private final static Map<String, AuditEventType> lookup = new HashMap<String, AuditEventType>();

    static {
        for (AuditEventType type : EnumSet.allOf(AuditEventType.class)) lookup.put(type.getApiValue(), type);
    }

    private final String apiValue;

    AuditEventType(String apiValue) {
        // Lowercasing here keeps the map's keys matching the lowercased queries that get() makes.
        this.apiValue = apiValue.toLowerCase();
    }

    public static AuditEventType get(String apiValue) {
        if (apiValue == null) {
            return null;
        }
        return lookup.get(apiValue.toLowerCase());
    }

    @Override
    public String getApiValue() {
        return apiValue;
    }

    @Override
    public boolean shouldLowerCase() {
        return true;
    }
}
