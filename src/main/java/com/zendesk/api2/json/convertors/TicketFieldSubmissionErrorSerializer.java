/*
 * Turns a ticket field submission error object into a TicketFieldSubmissionError with its
 * description, error, field id and field type. Each of these falls back to null, or to 0 for the
 * id, when it is missing or can't be used.
 */
package com.zendesk.api2.json.convertors;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zendesk.api2.model.enums.TicketFieldType;
import com.zendesk.api2.model.ticket.TicketFieldSubmissionError;
import com.zendesk.util.StringUtils;

import java.lang.reflect.Type;

public class TicketFieldSubmissionErrorSerializer implements JsonDeserializer<TicketFieldSubmissionError> {

    private static final String DESCRIPTION = "description";
    private static final String ERROR = "error";
    private static final String TICKET_FIELD_ID = "ticket_field_id";
    private static final String TICKET_FIELD_TYPE = "ticket_field_type";
    private static final String TICKET_FIELD_TYPE_PREFIX = "field";

    @Override
    public TicketFieldSubmissionError deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Input that is not an object, including null, gives null.
        if (json != null && json.isJsonObject()) {
            final JsonObject obj = json.getAsJsonObject();

            JsonElement descriptionElement = obj.get(DESCRIPTION);
            String description = descriptionElement != null ? descriptionElement.getAsString() : null;

            JsonElement errorElement = obj.get(ERROR);
            // Unlike the other members, error also treats an explicit JSON null as missing and
            // gives null.
            String error = errorElement != null && !(errorElement instanceof JsonNull) ? errorElement.getAsString() : null;

            JsonElement ticketFieldIdElement = obj.get(TICKET_FIELD_ID);
            String ticketFieldIDstr = ticketFieldIdElement != null ? ticketFieldIdElement.getAsString() : null;

            // The id is read as text, so a JSON number and a numeric string both work, and
            // anything StringUtils.isNumeric rejects becomes 0.
            long ticketFieldId = StringUtils.isNumeric(ticketFieldIDstr) ? Long.parseLong(ticketFieldIDstr) : 0;

            JsonElement ticketTypeElement = obj.get(TICKET_FIELD_TYPE);

            // A missing type is replaced by "" so that the string is never null in the checks
            // below.
            String ticketFieldType_str =  ticketTypeElement != null ? ticketTypeElement.getAsString() : "" ;

            TicketFieldType ticketFieldType = null;
            if (StringUtils.hasLength(ticketFieldType_str)){
                if (TicketFieldType.get(ticketFieldType_str) != null){
                    ticketFieldType = TicketFieldType.get(ticketFieldType_str);
                } else if (ticketFieldType_str.toLowerCase().startsWith(TICKET_FIELD_TYPE_PREFIX)){
                    ticketFieldType = TicketFieldType.get(ticketFieldType_str.substring(5).toLowerCase()); //strip the prefix from the type
                }
            }


            return new TicketFieldSubmissionError(description, error, ticketFieldId, ticketFieldType);
        }

        return null;
    }
}
