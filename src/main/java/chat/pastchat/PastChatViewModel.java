package chat.pastchat;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.b0_2;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the current past chat state in an observable field that outlives configuration changes.
 */
public final class PastChatViewModel extends ViewModel {

    @NotNull
    private final b0_2<PastChatState> state = new b0_2<>();

    @NotNull
    public final b0_2<PastChatState> getState() {
        return state;
    }

    /**
     * The new state is handed to the holder through its o method.
     */
    public final void setState(@NotNull PastChatState state) {
        this.state.o(state);
    }

}
