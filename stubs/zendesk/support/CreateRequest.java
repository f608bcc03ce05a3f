/* Stand-in for the maker's support SDK (zendesk.support), which no registry here serves: the
 * contents of a support ticket to create (subject, description, custom fields, tags). */
package zendesk.support;

import java.util.List;

public class CreateRequest {

    private String subject;
    private String description;
    private List<CustomField> customFields;
    private List<String> tags;

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCustomFields(List<CustomField> customFields) {
        this.customFields = customFields;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }

    public List<CustomField> getCustomFields() {
        return customFields;
    }

    public List<String> getTags() {
        return tags;
    }

    @Override
    public String toString() {
        return "CreateRequest{subject=" + subject + ", tags=" + tags + ", customFields=" + customFields + "}";
    }
}
