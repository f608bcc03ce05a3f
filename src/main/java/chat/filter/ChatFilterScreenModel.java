/*
 * Common base type for the screen payloads that ChatFilterStateModel carries.
 */
package chat.filter;

public abstract class ChatFilterScreenModel {
    private ChatFilterScreenModel() {
    }

    public ChatFilterScreenModel(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }
}
