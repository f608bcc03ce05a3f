/*
 * Holds the current past-chat state in LiveData so observers see each new value; setState uses
 * setValue, which must run on the main thread.
 */
package chat.pastchat;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import org.jetbrains.annotations.NotNull;

public final class PastChatViewModel extends ViewModel {

    @NotNull
    private final MutableLiveData<PastChatState> state = new MutableLiveData<>();

    @NotNull
    public final MutableLiveData<PastChatState> getState() {
        return state;
    }

    public final void setState(@NotNull PastChatState state) {
        this.state.setValue(state);
    }

}
