package chat.notify;

import android.app.NotificationChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for reconciling Android {@link NotificationChannel}s with {@link ChannelSetting} lists.
 */
public final class ChannelFilters {

    /**
     * Settings that do not yet have a registered app-level channel.
     */
    public static List<ChannelSetting> settingsWithoutChannels(List<? extends ChannelSetting> settings, List<NotificationChannel> channels) {
        // Quadratic scan; the lists are small. An empty channel list returns every setting.
        List<ChannelSetting> settingsWithoutChannel = new ArrayList<>();

        for (ChannelSetting setting : settings) {
            boolean hasChannel = false;
            for (NotificationChannel channel : channels) {
                if (matchesSetting(channel, setting)) {
                    hasChannel = true;
                    break;
                }
            }
            if (!hasChannel) {
                settingsWithoutChannel.add(setting);
            }
        }

        return settingsWithoutChannel;
    }

    /**
     * Device channels that should be removed because no current setting references them.
     */
    public static List<NotificationChannel> channelsWithoutSettings(List<NotificationChannel> channels, List<? extends ChannelSetting> settings) {
        // An empty settings list marks every channel as obsolete.
        List<NotificationChannel> channelsWithoutSetting = new ArrayList<>();

        for (NotificationChannel channel : channels) {
            boolean hasSetting = false;
            for (ChannelSetting setting : settings) {
                if (matchesSetting(channel, setting)) {
                    hasSetting = true;
                    break;
                }
            }
            if (!hasSetting) {
                channelsWithoutSetting.add(channel);
            }
        }

        return channelsWithoutSetting;
    }

    // Channels match when the ids agree up to the last '.' (the type without its random suffix)
    private static boolean matchesSetting(NotificationChannel channel, ChannelSetting setting) {
        // Only the random suffix after the last '.' is dropped, so "trigger.55" matches
        // "trigger.-9", while "chat.request.1" and "chat.message.2" stay apart.
        String channelBase = channel.getId().replaceFirst("\\.[^.]*$", "");
        String settingBase = setting.channelId.replaceFirst("\\.[^.]*$", "");
        return channelBase.equals(settingBase);
    }
}
