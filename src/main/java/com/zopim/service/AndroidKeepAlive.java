/*
 * Schedules one wake-up alarm 30 seconds after start, timed on elapsed realtime so it fires even
 * while the device sleeps. When the alarm arrives, the nested receiver looks up the application's
 * service and calls its keepAlive. stop only cancels anything once start has run, because the
 * alarm manager is fetched while scheduling. Both paths build the same intent, which lets cancel
 * match the alarm that was set.
 */
package com.zopim.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.zopim.ZopimApp;
import app.support.Logger;
import app.support.LoggerFactory;
import com.zopim.webio.ChannelEvent;
import com.zopim.webio.keepalive.KeepAlive;

/**
 * Client keep alive handler scheduled by {@link AlarmManager}. The alarm fires 30s after start.
 */
public class AndroidKeepAlive implements KeepAlive {

    public static class AndroidKeepAliveReceiver extends BroadcastReceiver {

        private static final Logger log = LoggerFactory.getLogger(AndroidKeepAliveReceiver.class);

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // The action must match the one set in scheduleAlarm and stop, and any other broadcast
            // is ignored.
            if ("ALARM_KEEPALIVE".equals(action)) {

                log.debug("WebIO KeepAlive alarm received.");

                ZopimService mService = ((ZopimApp) context.getApplicationContext()).getService();
                // The service may not exist at this moment, in which case the alarm is simply
                // dropped.
                if (mService != null) {
                    mService.keepAlive();
                }

            }
        }
    }

    private static final Logger log = LoggerFactory.getLogger(AndroidKeepAlive.class);

    // alarm manager
    private AlarmManager mAlarmManager;

    // context
    private final Context mContext;

    public AndroidKeepAlive(Context context) {
        mContext = context;
    }

    /* ######################## KEEPALIVE INTERFACE ######################## */

    @Override
    public void onTick(long elapsedRealtime) {
        // don't need to implement
    }

    @Override
    public void start(ChannelEvent ce) {
        log.debug("Starting WebIO KeepAlive");
        long elapsedRealtime = SystemClock.elapsedRealtime();
        scheduleAlarm(elapsedRealtime);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void scheduleAlarm(long elapsedRealtime) {

        // Fetched lazily and kept, so a null value tells stop that no alarm was ever scheduled.
        if (mAlarmManager == null) {
            mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        }

        final Intent alarmIntent = new Intent(mContext, AndroidKeepAliveReceiver.class);
        alarmIntent.setAction("ALARM_KEEPALIVE");
        // Request code 1 with FLAG_UPDATE_CURRENT means a repeated start replaces the pending
        // alarm instead of adding another.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,
                1,
                alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // For example, a start at elapsed 100000 ms fires at 130000 ms.
        final long triggerAtTime = elapsedRealtime + 30000L;

        // From KitKat on, set may be batched and delayed, so setExact keeps the 30-second timing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    triggerAtTime,
                    pendingIntent);
        } else {
            mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    triggerAtTime,
                    pendingIntent);
        }
    }

    @Override
    public void stop() {
        if (mAlarmManager != null) {
            log.debug("Stopping WebIO KeepAlive");
            final Intent alarmIntent = new Intent(mContext, AndroidKeepAliveReceiver.class);
            alarmIntent.setAction("ALARM_KEEPALIVE");
            // This must equal the PendingIntent from scheduleAlarm, or cancel will not match the
            // scheduled alarm.
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,
                    1,
                    alarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mAlarmManager.cancel(pendingIntent);
        }
    }

}
