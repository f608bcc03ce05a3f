/*
 * Turns one search hit into a SearchResult tagged with its kind. The result_type member picks the
 * model class, and the whole element is then handed back to the Gson context to build that model.
 * The element passes on unchanged, so result_type is still in the JSON that the model's own
 * deserializer sees.
 */
package com.zendesk.api2.json.convertors;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zendesk.api2.model.group.Group;
import com.zendesk.api2.model.knowledgebase.Article;
import com.zendesk.api2.model.knowledgebase.Topic;
import com.zendesk.api2.model.search.SearchResult;
import com.zendesk.api2.model.search.SearchResultType;
import com.zendesk.api2.model.ticket.Ticket;
import com.zendesk.api2.model.user.Organization;
import com.zendesk.api2.model.user.User;

import java.lang.reflect.Type;

public class SearchResultDeserializer implements JsonDeserializer<SearchResult<?>> {

    private static final String SEARCH_RESULT_TYPE = "result_type";

    @Override
    public SearchResult<?> deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext props) throws JsonParseException {
        // The element must be a JSON object with a result_type member, because getAsJsonObject and
        // getAsString are called without any checks.
        JsonObject searchJsonObject = jsonElement.getAsJsonObject();

        JsonElement jsonElementType = searchJsonObject.get(SEARCH_RESULT_TYPE);

        //change json version of value to our enum type representing the result type
        SearchResultType searchResultType = SearchResultType.get(jsonElementType.getAsString());

        //check if we found a value that matched one in the SearchResultType enum
        if (searchResultType != null) {
            // Each case deserializes with the concrete class, so the context applies whatever
            // adapter is registered for that class. A new SearchResultType constant needs a
            // matching case here, or it falls through to the null return.
            switch (searchResultType) {
                case USER:
                    User user = props.deserialize(jsonElement, User.class);
                    return new SearchResult<>(SearchResultType.USER, user);
                case ORGANIZATION:
                    Organization organization = props.deserialize(jsonElement, Organization.class);
                    return new SearchResult<>(SearchResultType.ORGANIZATION, organization);
                case GROUP:
                    Group group = props.deserialize(jsonElement, Group.class);
                    return new SearchResult<>(SearchResultType.GROUP, group);
                case TICKET:
                    Ticket ticket = props.deserialize(jsonElement, Ticket.class);
                    return new SearchResult<>(SearchResultType.TICKET, ticket);
                case TOPIC:
                    Topic topic = props.deserialize(jsonElement, Topic.class);
                    return new SearchResult<>(SearchResultType.TOPIC, topic);
                case ARTICLE:
                    Article article = props.deserialize(jsonElement, Article.class);
                    return new SearchResult<>(SearchResultType.ARTICLE, article);
            }
        }

        // An unknown result_type, or a known one without a case, gives null instead of throwing.
        return null;
    }
}
