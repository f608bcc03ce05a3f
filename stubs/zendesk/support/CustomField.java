/* Stand-in for the maker's support SDK (zendesk.support), which no registry here serves: one
 * ticket field id with its value, part of a CreateRequest. */
package zendesk.support;

public final class CustomField {

    private final Long id;
    private final String value;

    public CustomField(Long id, String value) {
        this.id = id;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public String getValueString() {
        return value;
    }

    @Override
    public String toString() {
        return id + "=" + value;
    }
}
