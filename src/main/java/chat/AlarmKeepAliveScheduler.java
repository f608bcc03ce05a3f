/*
 * Drives keep-alives with exact wake-up alarms. schedule() stores the connection and arms an alarm
 * intervalMs ahead. The alarm's broadcast reaches the private receiver, which calls keepAlive() on
 * the stored connection. The receiver is registered lazily on the first schedule and unregistered
 * by cancel(), which also clears the connection so a late broadcast does nothing. The connection,
 * interval and registration flag are shared between the receiver and the callers, so every method
 * that touches them holds the instance lock.
 */
package chat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicInteger;

import app.socket.WebSocketConnection;
import app.socket.credentials.KeepAliveScheduler;
import app.support.Logger;
import app.support.LoggerFactory;

/**
 * Keep-alive scheduler on {@link AlarmManager}. Each instance uses its own alarm action, so the
 * scheduler of a closed connection cannot cancel or fire the alarm of the current one.
 */
public class AlarmKeepAliveScheduler implements KeepAliveScheduler {

    private static final Logger log = LoggerFactory.getLogger(AlarmKeepAliveScheduler.class);

    /**
     * The per-instance counter is appended to this prefix, so the first scheduler listens for
     * "...KEEP_ALIVE.1", the second for "...KEEP_ALIVE.2".
     */
    private static final String ACTION_KEEP_ALIVE = "com.zopim.android.KEEP_ALIVE.";

    /**
     * Used until the server sends its interval.
     */
    private static final long DEFAULT_INTERVAL_MS = 15000L;

    /**
     * Shared by all instances; incrementAndGet gives each constructor a distinct suffix even when
     * schedulers are created on several threads.
     */
    private static final AtomicInteger instances = new AtomicInteger();

    private final Context context;
    private final String action;
    /**
     * Guarded by the instance lock; schedule reads it when it computes the trigger time.
     */
    private long intervalMs = DEFAULT_INTERVAL_MS;
    /**
     * The connection the next alarm will ping; cancel sets it to null so a broadcast already on
     * its way is ignored.
     */
    private WebSocketConnection connection;
    /**
     * Makes register and cancel idempotent, because unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WebSocketConnection current;
            // Only the field read is locked, so keepAlive runs without holding this scheduler's
            // monitor.
            synchronized (AlarmKeepAliveScheduler.this) {
                current = connection;
            }
            if (current != null) {
                log.debug("Keep alive alarm received");
                // keepAlive sends the keep-alive frame and calls schedule for the next one.
                current.keepAlive();
            }
        }
    };

    public AlarmKeepAliveScheduler(Context context) {
        // The application context keeps the receiver and the alarm independent of any activity's
        // lifecycle.
        this.context = context.getApplicationContext();
        this.action = ACTION_KEEP_ALIVE + instances.incrementAndGet();
    }

    @Override
    public synchronized void register() {
        if (!registered) {
            context.registerReceiver(receiver, new IntentFilter(action));
            registered = true;
        }
    }

    @Override
    public synchronized void setInterval(long keepAliveIntervalMs) {
        // Zero or negative values fall back to the default, so setInterval(0) gives 15000 ms and
        // setInterval(20000) gives 20000 ms.
        intervalMs = keepAliveIntervalMs > 0 ? keepAliveIntervalMs : DEFAULT_INTERVAL_MS;
    }

    @Override
    public synchronized void schedule(WebSocketConnection connection) {
        // Registers the receiver before the alarm can fire, so the first broadcast is not lost.
        register();
        this.connection = connection;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Elapsed realtime keeps counting in deep sleep and the wakeup type wakes the device; with
        // 15000 ms the broadcast comes 15 s after this call.
        alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + intervalMs, alarmIntent());
    }

    @Override
    public synchronized void cancel() {
        connection = null;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // alarmIntent() builds an equal PendingIntent, so this cancels the alarm armed by
        // schedule.
        alarmManager.cancel(alarmIntent());
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    /**
     * Same action and request code every time, so a new alarm replaces the pending one.
     */
    private PendingIntent alarmIntent() {
        // setPackage limits delivery of the broadcast to this app's own receivers.
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
