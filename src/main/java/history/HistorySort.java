/*
 * Two fixed orders; getValue gives the lowercase word, so DESC yields the sort ts:desc.
 */
package history;

/**
 * Order of chat history search results by time; the value goes into the request's "sort" field
 * as "ts:&lt;value&gt;".
 */
public enum HistorySort {
    ASC("asc"),
    DESC("desc");

    private final String value;

    HistorySort(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
