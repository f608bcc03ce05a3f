/*
 * Lists ticket field kinds, each with its API string and a flag that isSystemField returns. A
 * static block builds a map from API string to constant once, and get() reads that map with the
 * string exactly as given. Unlike AuditEventType, it does no lowercasing, so "Status" finds
 * nothing while "status" gives STATUS. A null argument or an unknown string gives null.
 */
package com.zendesk.api2.model.enums;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum TicketFieldType implements ApiEnum {
    /**
     * The constructor takes systemField first and the API string second.
     */
    TICKETPROBLEM(true, "ticket_problem"),
    TICKETINCIDENTS(true, "ticket_incidents"),
    TICKETFORM(true, "ticket_form_id"),
    TAG( true, "tag"),
    REQUESTER(true, "requester"),
    CC(true, "cc"),
    FOLLOWER(true, "follower"),
    EMAIL_CC(true, "email_cc"),
    DUEDATE(true, "due_date"),
    SUBJECT(true, "subject"),
    DESCRIPTION(true, "description"),
    COMMENT(true, "comment_value"),
    STATUS( true, "status"),
    TYPE(true, "tickettype"),
    BASIC_PRIORITY(true, "basic_priority"),
    PRIORITY( true, "priority"),
    GROUP( true, "group"),
    ASSIGNEE(true, "assignee"),
    TAGGER(false, "tagger"),
    CHECKBOX(false, "checkbox"),
    INTEGER(false, "integer"),
    REGEX(false, "regexp"),
    TEXTAREA(false, "textarea"),
    DECIMAL(false, "decimal"),
    TEXT( false, "text"),
    DATE(false, "date"),
    BRAND(true, "brand_id"),
    ADDTAGS(true, "add_tags"),
    REMOVETAGS(true, "remove_tags"),
    PARTIALCREDITCARD(false, "partialcreditcard"),
    MULTISELECT(false, "multiselect");

    private final static Map<String, TicketFieldType> lookup = new HashMap<String, TicketFieldType>();

    static {
        // A repeated API string would let the later constant replace the earlier one in the map,
        // but every string listed here is distinct.
        for (TicketFieldType type : EnumSet.allOf(TicketFieldType.class)) lookup.put(type.getApiValue(), type);
    }

    private final String apiValue;
    private final boolean systemField;

    TicketFieldType(boolean systemField, String apiValue) {
        this.apiValue = apiValue;
        this.systemField = systemField;
    }

    public static TicketFieldType get(String apiValue) {
        if (apiValue == null)
            return null;
        return lookup.get(apiValue);
    }

    @Override
    public String getApiValue() {
        return apiValue;
    }

    public boolean isSystemField() {
        return systemField;
    }

    @Override
    public boolean shouldLowerCase() {
        return true;
    }
}
