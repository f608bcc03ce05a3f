/*
 * Contract for resolving a sound category to a sound URI or playing it, and for playing a
 * notification channel's configured sound.
 */
package chat.notify;

import android.net.Uri;

public interface NotificationSounds {
    void playSound(NotificationSounds.SoundCategory sc);

    Uri getSoundUri(NotificationSounds.SoundCategory sc);

    void playChannelSound(String channelId);

    enum SoundCategory {
        NONE, INCOMING_VISITOR, INCOMING_CHAT, INCOMING_MESSAGE, TRIGGERED, DISCONNECTED, OPERATING_HOURS;
    }
}
