/*
 * Picks the concrete Comment subclass for a JSON object from its optional type member and lets the
 * Gson context build it. No type, or a COMMENT or UNSET type, gives StandardComment; VOICE_COMMENT
 * gives VoiceComment; anything else gives null.
 */
package com.zendesk.api2.json.convertors;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zendesk.api2.model.enums.CommentType;
import com.zendesk.api2.model.ticket.Comment;
import com.zendesk.api2.model.ticket.StandardComment;
import com.zendesk.api2.model.ticket.VoiceComment;

import java.lang.reflect.Type;

public class CommentDeserializer implements JsonDeserializer<Comment> {

    private static final String COMMENT_TYPE = "type";

    public Comment deserialize(JsonElement je, Type type, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = je.getAsJsonObject();
        return createCommentFromJson(jsonObject, context);
    }

    private Comment createCommentFromJson(JsonObject jsonObject, JsonDeserializationContext context) {
        //If there is no type set, it is a standard commment
        if (!jsonObject.has(COMMENT_TYPE)) {
            return context.deserialize(jsonObject, StandardComment.class);
        }

        String commentType = jsonObject.get(COMMENT_TYPE).getAsString();
        // Stores back the value just read as a JSON string; unlike the audit deserializer, no case
        // change is applied.
        jsonObject.addProperty(COMMENT_TYPE, commentType);
        Class clazz = null;

        // If getByApiValue does not recognise the value, type is left null and the method returns
        // null.
        CommentType type = CommentType.getByApiValue(commentType);

        if (type != null) {
            switch (type) {
                case COMMENT:
                case UNSET:
                    clazz = StandardComment.class;
                    break;
                case VOICE_COMMENT:
                    clazz = VoiceComment.class;
                    break;
                default:
            }
        }

        if (clazz != null) {
            // Deserializing as the subclass rather than Comment keeps this deserializer from being
            // called again for the same object.
            Comment comment = context.deserialize(jsonObject, clazz);
            return comment;
        }
        return null;

    }
}
