/*
 * Turns a JSON array of audit events into a list of concrete AuditEvent subclasses. Each object
 * element's type string is lowercased, written back into the object and looked up as an
 * AuditEventType. That type is mapped to one event class, and the element is deserialized through
 * the Gson context as that class. Elements that are not objects, or whose type has no mapping, are
 * dropped. So the returned list can be shorter than the array, and an empty array gives an empty
 * list.
 */
package com.zendesk.api2.json.convertors;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zendesk.api2.model.audits.AuditEvent;
import com.zendesk.api2.model.audits.AuditEventType;
import com.zendesk.api2.model.audits.Comment;
import com.zendesk.api2.model.audits.types.CcAuditEvent;
import com.zendesk.api2.model.audits.types.ChannelBackAuditEvent;
import com.zendesk.api2.model.audits.types.ChatEndedEvent;
import com.zendesk.api2.model.audits.types.CommentPrivacyChangeAuditEvent;
import com.zendesk.api2.model.audits.types.ExternalAuditEvent;
import com.zendesk.api2.model.audits.types.FacebookAuditEvent;
import com.zendesk.api2.model.audits.types.FacebookCommentAuditEvent;
import com.zendesk.api2.model.audits.types.LogMeInTranscriptionAuditEvent;
import com.zendesk.api2.model.audits.types.NotificationAuditEvent;
import com.zendesk.api2.model.audits.types.PushAuditEvent;
import com.zendesk.api2.model.audits.types.SatisfactionRatingAuditEvent;
import com.zendesk.api2.model.audits.types.SmsAuditEvent;
import com.zendesk.api2.model.audits.types.TicketChangeAuditEvent;
import com.zendesk.api2.model.audits.types.TicketCreationAuditEvent;
import com.zendesk.api2.model.audits.types.TicketErrorAuditEvent;
import com.zendesk.api2.model.audits.types.TicketSharingAuditEvent;
import com.zendesk.api2.model.audits.types.TweetAuditEvent;
import com.zendesk.api2.model.audits.types.VoiceCommentAuditEvent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AuditEventDeserializer implements JsonDeserializer<List<AuditEvent>> {

    /**
     * JSON member that selects the concrete event class; it is read, normalised and rewritten in
     * each object.
     */
    private static final String AUDIT_EVENT_TYPE = "type";

    @Override
    public List<AuditEvent> deserialize(JsonElement je, Type type, JsonDeserializationContext context) throws JsonParseException {
        List<AuditEvent> auditEvents = new ArrayList<AuditEvent>();

        // getAsJsonArray expects the element to be an array; the returned list is a new one and is
        // never null.
        JsonArray jsonArray = je.getAsJsonArray();
        if (jsonArray != null) {
            for (JsonElement jsonElement : jsonArray) {
                // Non-object entries such as strings or JSON nulls are skipped rather than failing
                // the whole list.
                if (jsonElement instanceof JsonObject) {
                    JsonObject jsonObject = (JsonObject) jsonElement;
                    AuditEvent event = createAuditEventFromJson(jsonObject, context);
                    // A null result means the type had no class mapping; the event is left out and
                    // later elements still load.
                    if (event != null) {
                        auditEvents.add(event);
                    }
                }
            }
        }
        return auditEvents;
    }

    private AuditEvent createAuditEventFromJson(JsonObject jsonObject, JsonDeserializationContext context) {
        //Lower case the type and write it back before deserializing.
        String auditEventName = jsonObject.get(AUDIT_EVENT_TYPE).getAsString().toLowerCase(Locale.US);
        // Storing the lowercased value back changes the parsed tree itself, so the concrete class
        // reads the normalised string; an input of CHANGE is stored as change.
        jsonObject.addProperty(AUDIT_EVENT_TYPE, auditEventName);
        Class clazz = null;

        // If AuditEventType does not know the string, the lookup returns null, the switch is
        // skipped and clazz stays null.
        AuditEventType auditEventType = AuditEventType.get(auditEventName);

        if (auditEventType != null) {
            switch (auditEventType) {
                case COMMENT:
                    // This Comment is the audits model type, not the ticket Comment handled by
                    // CommentDeserializer, so that deserializer is not involved.
                    clazz = Comment.class;
                    break;
                case ERROR:
                    clazz = TicketErrorAuditEvent.class;
                    break;
                case CREATE:
                    clazz = TicketCreationAuditEvent.class;
                    break;
                case NOTIFICATION:
                    clazz = NotificationAuditEvent.class;
                    break;
                case EXTERNAL:
                    clazz = ExternalAuditEvent.class;
                    break;
                case VOICE:
                    clazz = VoiceCommentAuditEvent.class;
                    break;
                case FACEBOOK_EVENT:
                    clazz = FacebookAuditEvent.class;
                    break;
                case FACEBOOK_COMMENT:
                    clazz = FacebookCommentAuditEvent.class;
                    break;
                case LOG_ME_IN_TRANSCRIPTION_EVENT:
                    clazz = LogMeInTranscriptionAuditEvent.class;
                    break;
                case CCS:
                    clazz = CcAuditEvent.class;
                    break;
                case CHANGE:
                    clazz = TicketChangeAuditEvent.class;
                    break;
                case TWEET:
                    clazz = TweetAuditEvent.class;
                    break;
                case SAT_RATING:
                    clazz = SatisfactionRatingAuditEvent.class;
                    break;
                case SMS:
                    clazz = SmsAuditEvent.class;
                    break;
                case TICKET_SHARE:
                    clazz = TicketSharingAuditEvent.class;
                    break;
                case PRIVACY_CHANGE:
                    clazz = CommentPrivacyChangeAuditEvent.class;
                    break;
                case PUSH:
                    clazz = PushAuditEvent.class;
                    break;
                case CHANNEL_BACK:
                    clazz = ChannelBackAuditEvent.class;
                    break;
                case CHAT_ENDED:
                    clazz = ChatEndedEvent.class;
                    break;
                // Known types without a class here also fall through with clazz still null.
                default:
            }
        }

        if (clazz != null) {
            // Deserializing by concrete class avoids re-entering this deserializer, which is
            // registered only for List<AuditEvent>. Classes with their own registered
            // deserializers, such as TicketChangeAuditEvent, go through those.
            AuditEvent auditEvent = context.deserialize(jsonObject, clazz);
            return auditEvent;
        }
        return null;
    }
}
