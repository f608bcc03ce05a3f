/*
 * Robolectric tests of ChannelFilters' two differences between channel settings and existing
 * notification channels, matched by the type prefix of the channel id with its suffix ignored.
 * settingsWithoutChannels returns the settings that still need a channel, in settings order.
 * channelsWithoutSettings returns the existing channels that no setting claims, in their input
 * order.
 */
package chat.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import chat.notify.ChatEvent.ChatEventType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Which app channels sync keeps, creates and deletes (ids are type + "." + random suffix). */
@RunWith(RobolectricTestRunner.class)
public class ChannelFiltersTest {

    /**
     * The id comes from generateChannelId on the type prefix, so its suffix need not match the
     * hand-written ones. Every other argument is the same for all five settings.
     */
    private static ChannelSetting setting(ChatEventType type, String type2) {
        return new ChannelSetting(type, NotificationChannelManager.generateChannelId(type2), "a.required.notifications",
                0, NotificationManager.IMPORTANCE_HIGH, "dong", true);
    }

    private static NotificationChannel channel(String id) {
        // A bare platform channel whose name equals its id.
        return new NotificationChannel(id, id, NotificationManager.IMPORTANCE_HIGH);
    }

    private final ChannelSetting visitor = setting(ChatEventType.INCOMING_VISITOR, "incoming.visitor");
    private final ChannelSetting request = setting(ChatEventType.INCOMING_CHAT, "chat.request");
    private final ChannelSetting message = setting(ChatEventType.INCOMING_MESSAGE, "chat.message");
    private final ChannelSetting trigger = setting(ChatEventType.TRIGGER_ACTIVATED, "trigger");
    private final ChannelSetting hours = setting(ChatEventType.OPERATING_HOURS, "operating_hours");
    private final List<ChannelSetting> all = Arrays.asList(visitor, request, message, trigger, hours);

    @Test
    public void channelWithAnOlderSuffixCountsAsPresent() {
        // Suffixes may be negative or of any length, and each prefix still finds its setting.
        List<NotificationChannel> existing = Arrays.asList(channel("incoming.visitor.17"), channel("chat.request.-5"),
                channel("chat.message.99"), channel("trigger.1"), channel("operating_hours.-123"));
        assertEquals(Collections.emptyList(), ChannelFilters.settingsWithoutChannels(all, existing));
        assertEquals(Collections.emptyList(), ChannelFilters.channelsWithoutSettings(existing, all));
    }

    @Test
    public void eachMissingTypeGetsItsChannelAndNoOtherTypeStandsInForIt() {
        // Only the message channel is there: requests (also "chat.") still need their own.
        List<NotificationChannel> existing = Collections.singletonList(channel("chat.message.42"));
        // chat.message.42 satisfies only the message setting, so the other four come back in their
        // original order.
        assertEquals(Arrays.asList(visitor, request, trigger, hours), ChannelFilters.settingsWithoutChannels(all, existing));

        // With no channels at all, every setting is returned.
        assertEquals(all, ChannelFilters.settingsWithoutChannels(all, new ArrayList<>()));
    }

    @Test
    public void channelsOfNoCurrentSettingAreObsolete() {
        NotificationChannel old = channel("chat.transfer.7");
        NotificationChannel misc = channel("miscellaneous");
        // chat.transfer shares the chat. start with current types yet belongs to none of them, and
        // miscellaneous has no suffix at all.
        List<NotificationChannel> existing = Arrays.asList(channel("chat.request.1"), old, misc, channel("trigger.-3"));
        List<NotificationChannel> obsolete = ChannelFilters.channelsWithoutSettings(existing, all);
        assertEquals(2, obsolete.size());
        // The same channel objects are returned, in input order.
        assertSame(old, obsolete.get(0));
        assertSame(misc, obsolete.get(1));

        // With no settings, every existing channel counts as obsolete.
        assertEquals(existing, ChannelFilters.channelsWithoutSettings(existing, new ArrayList<>()));
    }
}
