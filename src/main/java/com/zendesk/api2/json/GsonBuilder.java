/*
 * Assembles the Gson configuration used for API JSON. It handles enums through
 * ApiEnumTypeAdapterFactory, turns Java camelCase field names into snake_case and excludes static
 * and transient fields. It also registers custom (de)serializers for polymorphic audit events,
 * comments, search results, dates, locales and several model types. Each build call returns a new
 * Gson, and GsonConverterFactoryRouter derives its null-writing variant from it, so changes here
 * reach both request and response JSON.
 */
package com.zendesk.api2.json;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendesk.api2.json.convertors.ApiEnumTypeAdapterFactory;
import com.zendesk.api2.json.convertors.AuditEventDeserializer;
import com.zendesk.api2.json.convertors.CommentDeserializer;
import com.zendesk.api2.json.convertors.EndUserProfileAccessDeserializer;
import com.zendesk.api2.json.convertors.EntitlementsDeserializer;
import com.zendesk.api2.json.convertors.LocaleTypeAdapter;
import com.zendesk.api2.json.convertors.MacroActionDeserializer;
import com.zendesk.api2.json.convertors.NullableLongTypeAdapter;
import com.zendesk.api2.json.convertors.SearchResultDeserializer;
import com.zendesk.api2.json.convertors.SlaDeserializer;
import com.zendesk.api2.json.convertors.TicketChangeAuditEventDeserializer;
import com.zendesk.api2.json.convertors.TicketCreateAuditEventDeserializer;
import com.zendesk.api2.json.convertors.TicketFieldSubmissionErrorSerializer;
import com.zendesk.api2.json.convertors.UtcDateTypeAdapter;
import com.zendesk.api2.json.convertors.ViaSerializer;
import com.zendesk.api2.lang.NullableLong;
import com.zendesk.api2.model.audits.AuditEvent;
import com.zendesk.api2.model.audits.types.TicketChangeAuditEvent;
import com.zendesk.api2.model.audits.types.TicketCreationAuditEvent;
import com.zendesk.api2.model.macros.MacroAction;
import com.zendesk.api2.model.search.SearchResult;
import com.zendesk.api2.model.sla.Sla;
import com.zendesk.api2.model.ticket.Comment;
import com.zendesk.api2.model.ticket.TicketFieldSubmissionError;
import com.zendesk.api2.model.user.Configuration;
import com.zendesk.api2.model.user.Entitlements;
import com.zendesk.api2.model.via.Via;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This creates the ZendeskGson type used to deserialize the JSON result
 */
public class GsonBuilder {
    public static Gson build() {
        //@formatter:off
        com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
        gsonBuilder.registerTypeAdapterFactory(new ApiEnumTypeAdapterFactory());
        // Replaces Gson's default exclusion set; listing only STATIC and TRANSIENT keeps every
        // other field in the JSON, whatever its visibility or finality.
        gsonBuilder.excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT);
        gsonBuilder.setFieldNamingStrategy(new LocaleAgnosticFieldNamingStrategy());

        // Registered for the exact type List<AuditEvent>, so only values declared with that
        // generic type pass through AuditEventDeserializer.
        gsonBuilder.registerTypeAdapter(new TypeToken<List<AuditEvent>>() {}.getType(), new AuditEventDeserializer());
        gsonBuilder.registerTypeAdapter(Comment.class, new CommentDeserializer());
        // AuditEventDeserializer hands change and creation events back to the context by concrete
        // class, and they land in these two deserializers.
        gsonBuilder.registerTypeAdapter(TicketChangeAuditEvent.class, new TicketChangeAuditEventDeserializer());
        gsonBuilder.registerTypeAdapter(TicketCreationAuditEvent.class, new TicketCreateAuditEventDeserializer());
        gsonBuilder.registerTypeAdapter(SearchResult.class, new SearchResultDeserializer());
        gsonBuilder.registerTypeAdapter(Date.class, new UtcDateTypeAdapter());
        gsonBuilder.registerTypeAdapter(NullableLong.class, new NullableLongTypeAdapter());
        gsonBuilder.registerTypeAdapter(MacroAction.class, new MacroActionDeserializer());
        gsonBuilder.registerTypeAdapter(Via.class, new ViaSerializer());
        gsonBuilder.registerTypeAdapter(TicketFieldSubmissionError.class, new TicketFieldSubmissionErrorSerializer());
        gsonBuilder.registerTypeAdapter(Sla.class, new SlaDeserializer());
        gsonBuilder.registerTypeAdapter(Configuration.EndUserProfileAccess.class, new EndUserProfileAccessDeserializer());
        gsonBuilder.registerTypeAdapter(Entitlements.class, new EntitlementsDeserializer());
        // nullSafe makes JSON null read as a null Locale and a null Locale write as JSON null,
        // without reaching LocaleTypeAdapter.
        gsonBuilder.registerTypeAdapter(Locale.class, new LocaleTypeAdapter().nullSafe());

        return gsonBuilder.create();
        //@formatter:on
    }

    /**
     * Turns a field name into snake_case. An underscore goes before each uppercase letter except
     * the first character, then the whole name is lowercased. For example, ticketFormId becomes
     * ticket_Form_Id, then ticket_form_id. A run of capitals splits per letter, so userURL gives
     * user_u_r_l.
     */
    private static class LocaleAgnosticFieldNamingStrategy implements FieldNamingStrategy {
        private String separateCamelCase(final String name, final String separator) {
            final StringBuilder translation = new StringBuilder();
            for (int i = 0; i < name.length(); i++) {
                final char character = name.charAt(i);
                if (Character.isUpperCase(character) && translation.length() != 0) {
                    translation.append(separator);
                }
                translation.append(character);
            }
            return translation.toString();
        }

        public String translateName(final Field f) {
            return separateCamelCase(f.getName(), "_").toLowerCase(Locale.ENGLISH);
        }
    }
}
