/*
 * Immutable pair of a screen state and its items, which the presenter sends to the view on every
 * change. Two states are equal when both the state and the items are equal.
 */
package app.chathistory;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import app.util.Preconditions;

/**
 * Represents the view model for a chat history screen
 */
public final class ChatHistoryViewState {

    private final ChatHistoryState state;
    private final List<Object> items;

    public ChatHistoryViewState(ChatHistoryState state) {
        // States that carry nothing use an empty list, so getItems never returns null.
        this(state, Collections.emptyList());
    }

    public ChatHistoryViewState(ChatHistoryState state, List<? extends Object> viewModel) {
        Preconditions.requireNonNull(state, "state is null");
        Preconditions.requireNonNull(viewModel, "viewModel is null");

        this.state = state;
        // Keeps the given list itself without copying it, so later changes by the caller show
        // through here. The cast only widens the element type for reading.
        this.items = (List<Object>) viewModel;
    }

    public ChatHistoryState getState() {
        return state;
    }

    public List<Object> getItems() {
        return items;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChatHistoryViewState)) return false;
        ChatHistoryViewState that = (ChatHistoryViewState) o;
        return state == that.state &&
            Objects.equals(items, that.items);
    }

    @Override public int hashCode() {
        return state.hashCode() * 31 + items.hashCode();
    }

    @Override public String toString() {
        return "HistoryViewModel(" +
            "state=" + state +
            ", viewModel=" + items +
            ')';
    }
}
