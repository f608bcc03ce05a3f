/*
 * Immutable pairing of a ChatFilterAction with the screen payload the view needs to render it.
 */
package chat.filter;

public final class ChatFilterStateModel {
    private final ChatFilterScreenModel screenModel;
    private final ChatFilterAction state;

    /**
     * A null argument throws at construction; the presenter pairs TAGS_CLEARED with
     * EmptyScreenModel.instance, POPUP_TAG_PICKER with a popup model and TAGS_PICKED with a
     * picked-tags model.
     */
    public ChatFilterStateModel(ChatFilterAction chatFilterAction, ChatFilterScreenModel chatFilterScreenModel) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(chatFilterAction, "state");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(chatFilterScreenModel, "screenModel");
        this.state = chatFilterAction;
        this.screenModel = chatFilterScreenModel;
    }

    public final ChatFilterScreenModel getScreenModel() {
        return this.screenModel;
    }

    public final ChatFilterAction getState() {
        return this.state;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChatFilterStateModel)) {
            return false;
        }
        ChatFilterStateModel chatFilterStateModel = (ChatFilterStateModel) obj;
        // The action is an enum, so reference comparison suffices; EmptyScreenModel does not
        // override equals, so it matches only itself.
        if (this.state != chatFilterStateModel.state || !kotlin.jvm.internal.Intrinsics.areEqual(this.screenModel, chatFilterStateModel.screenModel)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        return (this.state.hashCode() * 31) + this.screenModel.hashCode();
    }

    public String toString() {
        return "ChatFilterStateModel(state=" + this.state + ", screenModel=" + this.screenModel + ')';
    }
}
