package app.chat.pastchat;

import chat.pastchat.PastChatState;

import kotlin.jvm.internal.Intrinsics;

/**
 * A representation of the state of the past chat action
 */
public final class PastChatActionState {

    private final PastChatActionType state;

    private final PastChatState viewModel;

    private final String message;

    /**
     * Public API for a state object that represents the actions that can be applied to a past chat
     *
     * @param state    the type of the action
     * @param viewModel the past chat view model
     * @param message  additional information
     */
    public PastChatActionState(PastChatActionType state, PastChatState viewModel, String message) {
        Intrinsics.checkNotNullParameter(state, "state");
        Intrinsics.checkNotNullParameter(viewModel, "viewModel");
        this.state = state;
        this.viewModel = viewModel;
        this.message = message;
    }

    public final String getMessage() {
        return message;
    }

    public final PastChatActionType getState() {
        return state;
    }

    public final PastChatState getViewModel() {
        return viewModel;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof PastChatActionState)) {
            return false;
        }

        PastChatActionState other = (PastChatActionState) obj;
        if (state != other.state) {
            return false;
        }

        if (!kotlin.jvm.internal.Intrinsics.areEqual(viewModel, other.viewModel)) {
            return false;
        }

        if (!kotlin.jvm.internal.Intrinsics.areEqual(message, other.message)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return (state.hashCode() * 31 + viewModel.hashCode()) * 31 + (message == null ? 0 : message.hashCode());
    }

    @Override
    public String toString() {
        return "PastChatActionState(state=" + state + ", viewModel=" + viewModel + ", message=" + message + ")";
    }
}
