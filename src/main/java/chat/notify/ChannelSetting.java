/*
 * Holder with package-visible final fields and no logic, so classes in chat.notify read a setting
 * directly and it cannot change after construction.
 */
package chat.notify;

import androidx.annotation.StringRes;

import chat.notify.ChatEvent.ChatEventType;

/**
 * Definition of one notification channel: which event type it serves, its (randomly suffixed) id,
 * group, label, importance, sound resource name and badge flag.
 */
class ChannelSetting {
    final ChatEventType type;
    final String channelId;
    final String group;
    /**
     * Must be a string resource id; the annotation lets lint flag other ints.
     */
    @StringRes
    final int labelRes;
    final int importance;
    /**
     * A resource name rather than an id; null is not checked here.
     */
    final String soundResource;
    final boolean showBadge;

    ChannelSetting(ChatEventType type, String channelId, String group, @StringRes int labelRes,
                   int importance, String soundResource, boolean showBadge) {
        this.type = type;
        this.channelId = channelId;
        this.group = group;
        this.labelRes = labelRes;
        this.importance = importance;
        this.soundResource = soundResource;
        this.showBadge = showBadge;
    }
}
