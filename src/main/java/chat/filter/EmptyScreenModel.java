/*
 * Shared payload-free screen model used when the selection is cleared.
 */
package chat.filter;

public final class EmptyScreenModel extends ChatFilterScreenModel {
    public static final EmptyScreenModel instance = new EmptyScreenModel();

    private EmptyScreenModel() {
        super(null);
    }
}
