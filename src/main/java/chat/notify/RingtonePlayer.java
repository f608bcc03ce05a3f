/*
 * Resolves sound categories to raw sound resources named in the profile and plays them as
 * notification ringtones. playSound stops any ringtone still playing, schedules a timer that stops
 * the new one after ten seconds, then plays the category's sound. One ringtone and one timer are
 * shared, guarded by synchronizing on the context, which the timer thread also does. getSoundUri
 * hands the same resource URI to notifications, and playChannelSound plays whatever sound a
 * notification channel carries.
 */
package chat.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import java.util.Timer;
import java.util.TimerTask;

import app.preferences.SettingsProvider;
import app.support.Logger;
import app.support.LoggerFactory;

public class RingtonePlayer implements NotificationSounds {
    private static final Logger log = LoggerFactory.getLogger(RingtonePlayer.class);

    private final Context context;
    private final String packageName;
    private final SettingsProvider settings;

    /**
     * The ringtone started last, or null once stopped; each playRingtone call replaces it.
     */
    private Ringtone ringtone;
    private Timer stopTimer;

    public RingtonePlayer(Context context, SettingsProvider settings) {
        this.context = context;
        this.settings = settings;
        this.packageName = context.getPackageName();
    }

    /**
     * Maps a category to the sound name stored in the profile; "none" stands for silence, both for
     * NONE and for any category not listed.
     */
    private String soundNameFor(NotificationSounds.SoundCategory sc) {
        switch (sc) {
            case INCOMING_CHAT:
                return settings.getProfile().getIncomingChatSound();
            case INCOMING_MESSAGE:
                return settings.getProfile().getIncomingMessageSound();
            case INCOMING_VISITOR:
                return settings.getProfile().getIncomingVisitorSound();
            case TRIGGERED:
                return settings.getProfile().getTriggerActivatedSound();
            case DISCONNECTED:
                return settings.getProfile().getDisconnectedSound();
            case OPERATING_HOURS:
                return settings.getProfile().getOperatingHoursSound();
            case NONE:
                return "none";
        }
        return "none";
    }

    /**
     * getIdentifier returns 0 when no raw resource has that name.
     */
    private int rawResourceId(String soundName) {
        return context.getResources().getIdentifier(soundName, "raw", packageName);
    }

    /**
     * The system UI is granted read access to the URI first; RingtoneManager may return null, in
     * which case nothing plays.
     */
    private void playRingtone(Uri uri) {
        try {
            context.grantUriPermission("com.android.systemui", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Throwable t) {
            log.errorThrowable(t, "Error granting sounds URI permission");
        }
        ringtone = RingtoneManager.getRingtone(context, uri);
        if (ringtone != null) {
            ringtone.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            ringtone.play();
        }
    }

    private void scheduleRingtoneStop() {
        // Cancelling the previous timer leaves only the latest stop scheduled, so a new sound gets
        // its full ten seconds.
        if (stopTimer != null) {
            stopTimer.cancel();
        }
        // stops the ringtone after ten seconds
        stopTimer = new Timer();
        stopTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (context) {
                    if (ringtone != null) {
                        try {
                            ringtone.stop();
                        } catch (Throwable t) {
                            log.errorThrowable(t, "Error stopping ringtone");
                        }
                        ringtone = null;
                        stopTimer = null;
                    }
                }
            }
        }, 10000);
    }

    @Override
    public void playSound(SoundCategory sc) {
        // The stop timer is rescheduled even when the category is silent and nothing new plays.
        synchronized (context) {
            if (ringtone != null && ringtone.isPlaying()) {
                ringtone.stop();
                ringtone = null;
            }
            scheduleRingtoneStop();
            String name = soundNameFor(sc);
            if (name != null && !name.equals("none")) {
                playRingtone(getSoundUri(sc));
            }
        }
    }

    @Override
    public Uri getSoundUri(SoundCategory sc) {
        String name = soundNameFor(sc);
        if (name == null || name.equals("none")) {
            return null;
        }
        int resId = rawResourceId(name);
        return resId == 0 ? null : Uri.parse("android.resource://" + packageName + "/" + resId);
    }

    @Override
    public void playChannelSound(String channelId) {
        final NotificationManager notificationManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        if (notificationManager == null) {
            return;
        }
        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
        // Nothing plays when the channel doesn't exist or has no sound set.
        if (channel != null && channel.getSound() != null) {
            playRingtone(channel.getSound());
        }
    }
}
