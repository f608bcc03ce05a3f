/*
 * Holds the current Chat for observers; setChat uses setValue, so it must run on the main thread.
 */
package chat2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zopim.model.dto.Chat;

public final class ChatViewModel extends ViewModel {
    private final MutableLiveData<Chat> liveChat = new MutableLiveData<>();

    public final MutableLiveData<Chat> getChatLiveData() {
        return this.liveChat;
    }

    public final void setChat(Chat state) {
        this.liveChat.setValue(state);
    }
}
