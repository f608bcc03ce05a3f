package chat.filter;

/**
 * Base for screen data. Subclasses go through the marker constructor, which ignores its argument.
 */
public abstract class ChatFilterScreenModel {
    private ChatFilterScreenModel() {
    }

    public ChatFilterScreenModel(n3.g_2 defaultConstructorMarker) {
        this();
    }
}
