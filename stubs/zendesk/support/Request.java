/* Stand-in for the maker's support SDK (zendesk.support), which no registry here serves: a
 * support request as the RequestProvider keeps it once created (its id and what it was made of). */
package zendesk.support;

import java.util.Collections;
import java.util.List;

public final class Request {

    private final String id;
    private final String subject;
    private final String description;
    private final List<String> tags;
    private final List<CustomField> customFields;

    Request(String id, CreateRequest request) {
        this.id = id;
        this.subject = request.getSubject();
        this.description = request.getDescription();
        this.tags = request.getTags() == null ? Collections.<String>emptyList()
                : Collections.unmodifiableList(request.getTags());
        this.customFields = request.getCustomFields() == null ? Collections.<CustomField>emptyList()
                : Collections.unmodifiableList(request.getCustomFields());
    }

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<CustomField> getCustomFields() {
        return customFields;
    }

    @Override
    public String toString() {
        return "Request{id=" + id + ", subject=" + subject + ", tags=" + tags + ", customFields=" + customFields + "}";
    }
}
