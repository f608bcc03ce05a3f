/*
 * Base activity that shows a connection banner and also handles navigation, the quit-to-login
 * broadcast and the screenshot setting. Network changes reach onConnectionChanged from the
 * ConnectivityReceiver, which is listened to only between onResume and onPause. A disconnect
 * starts a shared 2000 ms timer; unless a reconnect or onPause cancels it, the timer slides the
 * banner down. A reconnect switches a showing banner's text to connecting, and hideNotification
 * changes it to connected and then slides it away. The banner positions come from notificationTop,
 * measured after layout on each resume. The navigation methods share one transitioning guard.
 */
package com.zopim.ui.shared;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.chat.session.AgentSession;
import app.chat.session.NetworkType;
import app.support.Analytics;
import app.support.ConnectivityReceiver;
import app.support.FeatureFlags;
import app.support.Logger;
import app.support.LoggerFactory;

import com.zopim.ZopimApp;
import com.zopim.android.R;
import com.zopim.ui.login.LoginActivity;

import java.util.Timer;
import java.util.TimerTask;

/** Extend this class if you need your items to be aware of connection status. */
@SuppressLint("Registered")
public abstract class NetworkAwareActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectionListener {

    /**
     * Set in onCreate from the application context; every later lifecycle step reaches the
     * notifier, handler and session manager through it.
     */
    protected ZopimApp app;

    /**
     * Must be set before any disconnect arrives, since onConnectionChanged logs through it
     * directly.
     */
    protected Analytics tracker;

    private static final Logger log = LoggerFactory.getLogger(NetworkAwareActivity.class);

    /**
     * Matches the local broadcast that sends every resumed activity back to the login screen.
     */
    private IntentFilter quitFilter;
    /**
     * Resting Y position of the connection banner, captured after layout. Hiding moves the banner
     * to notificationTop minus its height, which puts it just above that spot.
     */
    private int notificationTop;

    /**
     * A background check is scheduled on every pause and cancelled on every resume.
     */
    ForegroundDetector backgroundMonitor;

    /**
     * Set while a delayed navigation is pending, so that repeated requests do not start the same
     * screen twice.
     */
    boolean transitioning;

    /**
     * Left null, this activity receives no connection events and the banner changes only through
     * the layout check in onResume.
     */
    ConnectivityReceiver connectionWatcher;

    /* Methods */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log.debug("Creating activity [%s]", getClass().getSimpleName());
        // Restores the Icepick-annotated fields; onSaveInstanceState saves them, so the two calls
        // must stay paired.
        icepick.Icepick.restoreInstanceState(this, savedInstanceState);

        // inject dependencies
        app = (ZopimApp) getApplicationContext();
        // Injection happens here, before onResume and onPause use backgroundMonitor.
        app.getAppComponent().inject(this);
        // Attached here and again in onRestart, detached in onStop, so the notifier holds the
        // activity only while it is started.
        app.getChatNotifier().attach(this);

        quitFilter = new IntentFilter("com.zopim.android.QUIT_TO_LOGIN");
    }

    @Override
    protected void onDestroy() {
        if (connectionWatcher != null) {
            connectionWatcher = null;
        }
        log.debug("Destroying activity [%s]", getClass().getSimpleName());
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        log.debug("Pausing activity [%s]", getClass().getSimpleName());

        // The receiver is unregistered on pause, so only the resumed activity handles the quit
        // broadcast.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(quitReceiver);

        // A disconnect message still pending is dropped, so the banner does not appear on a paused
        // screen.
        cancelDelayTimer();

        // onPause must run after injection has set backgroundMonitor; a null monitor throws here.
        backgroundMonitor.scheduleBackgroundCheck();

        if (connectionWatcher != null) {
            connectionWatcher.removeListener(this);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onResume() {
        super.onResume();

        log.debug("Resuming activity [%s]", getClass().getSimpleName());

        // register receiver for quit event
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(quitReceiver, quitFilter);

        // Cancels the check scheduled by the last pause.
        backgroundMonitor.cancelBackgroundCheck();

        if (connectionWatcher != null) {
            connectionWatcher.addListener(this);
        }

        // get the top of the notification for later.
        final LinearLayout notification = findViewById(R.id.connectionNotification);
        if (notification != null) {
            // getTop is valid only after layout. The listener removes itself so the measurement
            // and visibility update run once for each resume.
            notification.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    notification.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    notificationTop = notification.getTop();

                    updateNotificationVisibility();
                    // Tells subclasses whether this activity now holds the banner after the
                    // offline check.
                    updateOngoingNotification(isNotificationVisible());
                }
            });
        }

        //noinspection SimplifiableIfStatement
        if (app.getSessionManager().getNotificationSettings().isAllowScreenshots()) {
            // Checked on every resume, so a changed screenshot setting applies when the user
            // returns.
            clearSecureFlag();
        } else {
            setSecureFlag();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        icepick.Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        app.getChatNotifier().attach(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        app.getChatNotifier().detach(this);
        log.debug("Stopping activity [%s]", getClass().getSimpleName());
    }

    public void navigateTo(Class activity, long delayMillis) {
        navigateToWithAction(activity, delayMillis, null, true);
    }

    public void navigateToWithAction(Class activity, long delayMillis, String action, boolean finishCurrent) {
        // Fade in and fade out are the default transition, and the current activity is finished.
        navigateWithAnimation(activity, delayMillis, action, finishCurrent, R.anim.fade_in, R.anim.fade_out);
    }

    public void navigateWithAnimation(final Class activity, long delayMillis, String action, boolean finishCurrent,
                                      final int transitionIn, int transitionOut) {
        /* disable navigation if activity is the same */
        if (activity == getClass()) {
            // Navigation to the activity's own class is ignored without setting transitioning.
            return;
        }

        // Later calls are ignored until StartActivityRunnable clears the flag. If no navigation
        // ever completes, navigation stays blocked.
        if (transitioning) return;
        transitioning = true;
        runOnUiThread(new DelayedNavigation(this, activity, action, finishCurrent, transitionIn, transitionOut, delayMillis));
    }

    /**
     * Handle quit to login screen event.
     */
    private final BroadcastReceiver quitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is passed through as the action of the login screen. The 300 ms delay goes
            // through the same transitioning guard.
            NetworkAwareActivity.this.navigateToWithAction(LoginActivity.class, 300, intent.getStringExtra("INTENT_ACTION_KEY"), true);
        }
    };

    /* Network notification */
    protected TextView connectionText;
    /**
     * Non-null while this activity holds the banner; the field doubles as its visible flag.
     */
    protected LinearLayout connectionNotification;

    /**
     * Uses the cached field as its state, and hideNotification nulls it, so this reports false as
     * soon as hiding begins, before the slide-out finishes.
     */
    public boolean isNotificationVisible() {
        return connectionNotification != null;
    }

    /**
     * Hook for subclasses, told whether the banner is held; it does nothing here.
     */
    protected void updateOngoingNotification(boolean visible) {

    }

    protected void hideNotification() {
        // The fields are cleared before anything else, so isNotificationVisible turns false at
        // once and a later showConnectionNotification looks the views up again.
        LinearLayout notification = connectionNotification;
        TextView textView = connectionText;
        // Grab and null out these views if scheduled for later.
        connectionNotification = null;
        connectionText = null;
        // A banner never found or already hidden needs no animation.
        if (notification == null || notification.getVisibility() == View.INVISIBLE) {
            return;
        }

        // The text fades out over 350 ms, switches to connected, and fades in over 350 ms. The
        // slide-out starts at 2000 ms, after this 700 ms sequence.
        final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(textView, View.ALPHA, 0f)
                .setDuration(350);

        fadeOut.addListener(new ShowConnectedTextOnEnd(textView));

        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(textView, View.ALPHA, 1f)
                .setDuration(350);

        // Gets the local view reference because the field is already null.
        app.getMainHandler().postDelayed(new HideNotificationRunnable(notification), 2000);

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(fadeOut, fadeIn);
        set.start();


        // Tells subclasses the banner is no longer held, although the slide-out is still pending.
        updateOngoingNotification(false);
    }

    private static class ShowConnectedTextOnEnd extends AnimatorListenerAdapter {
        private final TextView textView;

        private ShowConnectedTextOnEnd(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The text view can be null when the layout has no connectionNotificationText.
            if (textView != null) {
                textView.setText(R.string.zopim_android_network_connected);
            }
        }
    }

    private class HideNotificationRunnable implements Runnable {
        private final LinearLayout notification;

        private HideNotificationRunnable(LinearLayout notification) {
            this.notification = notification;
        }

        @Override
        public void run() {
            // Slides the banner up by its own height from notificationTop. It is made INVISIBLE
            // only at the end of the animation.
            ObjectAnimator hide = ObjectAnimator.ofFloat(notification, View.Y, notificationTop - notification.getHeight())
                    .setDuration(350);
            hide.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    notification.setVisibility(View.INVISIBLE);
                }
            });
            hide.start();
        }
    }

    private static class ShowOnAnimationEnd extends AnimatorListenerAdapter {
        private final View view;

        private ShowOnAnimationEnd(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            view.setVisibility(View.VISIBLE);
        }
    }

    protected boolean isOffline() {
        final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A missing active network counts as offline, as does one that is neither connected nor
        // connecting.
        return activeNetwork == null || !activeNetwork.isConnectedOrConnecting();
    }

    @Override
    public void onConnectionChanged(NetworkType networkType) {
        // Every state other than DISCONNECTED counts as a reconnect.
        if (networkType == NetworkType.DISCONNECTED) {
            showDisconnectedDelayed();
            // Logged for every disconnect event, even if the delayed banner is later cancelled.
            this.tracker.logEvent("no_internet");
        } else {
            animateToConnecting();
        }
    }

    protected void showConnectionNotification(int stringResource, boolean animate) {
        // Does nothing while a banner is already held. Text updates for a visible banner therefore
        // happen only after the view fields were cleared.
        if (connectionNotification == null) {
            // The views are looked up fresh whenever the cache is empty.
            connectionNotification = findViewById(R.id.connectionNotification);
            connectionText = findViewById(R.id.connectionNotificationText);
            if (connectionNotification != null) {
                updateOngoingNotification(true);

                // A visible banner with empty fields occurs after hideNotification, during its
                // 2350 ms before INVISIBLE; only the text then changes.
                if (connectionNotification.getVisibility() == View.VISIBLE) {
                    updateNotificationText(stringResource, animate);
                } else {
                    showNotification(stringResource, animate);
                }
            }
        }
    }

    private void showNotification(final int stringResource, boolean animate) {
        final LinearLayout notification = connectionNotification;
        TextView textView = connectionText;
        if (notification == null) return;

        updateOngoingNotification(true);
        if (textView != null) {
            textView.setText(stringResource);
        }

        if (animate) {
            // A zero-length jump places the banner above its resting spot and makes it visible.
            // The following 350 ms animation then slides it down.
            ObjectAnimator move = ObjectAnimator.ofFloat(notification, View.Y, notificationTop - notification.getHeight())
                    .setDuration(0);
            move.addListener(new ShowOnAnimationEnd(notification));

            ObjectAnimator show = ObjectAnimator.ofFloat(notification, View.Y, notificationTop)
                    .setDuration(350);

            AnimatorSet set = new AnimatorSet();
            set.playSequentially(move, show);
            set.start();
        } else {
            // Without animation the banner is placed at its measured top at once.
            notification.setY(notificationTop);
            notification.setVisibility(View.VISIBLE);
        }
    }

    private void updateNotificationVisibility() {
        // Runs after each resume's layout: offline shows the banner at once with no animation,
        // while online hides a held banner at once.
        if (isOffline()) {
            showConnectionNotification(R.string.zopim_android_connection_none, false);
        } else if (connectionNotification != null) {
            connectionNotification.setVisibility(View.INVISIBLE);
        }
    }

    private void updateNotificationText(int newText, boolean animate) {
        // connectionText is dereferenced below without a null check, so the layout must contain
        // connectionNotificationText alongside the banner.
        if (connectionNotification == null || connectionNotification.getVisibility() == View.INVISIBLE) return;

        // Resolved to a string so it can be compared with the current text.
        String newTextString = getString(newText);
        // Skips the animation when the text already matches, so no fade is shown for an unchanged
        // message.
        if (connectionText.getText().toString().equals(newTextString)) return;

        if (animate) {
            final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(connectionText, View.ALPHA, 0f)
                    .setDuration(350);

            // The new text is set at the midpoint, when the old text has faded out.
            fadeOut.addListener(new ShowNewTextOnEnd(newText));

            final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(connectionText, View.ALPHA, 1f)
                    .setDuration(350);

            AnimatorSet set = new AnimatorSet();
            set.playSequentially(fadeOut, fadeIn);
            set.start();
        } else {
            connectionText.setText(newText);
        }

    }

    private class ShowNewTextOnEnd extends AnimatorListenerAdapter {
        private final int newText;

        private ShowNewTextOnEnd(int newText) {
            this.newText = newText;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Reads the field when the fade ends; it is null if the banner was hidden in the
            // meantime.
            final TextView textView = connectionText;
            if (textView != null) {
                textView.setText(newText);
            }
        }
    }

    private void showDisconnectedDelayed() {
        scheduleDisconnectedMessage();
    }

    private void animateToConnecting() {
        // Cancels the pending disconnect message so a short network drop shows nothing. If the
        // banner is already up, its text changes to connecting.
        cancelDelayTimer();
        // Only a banner this activity holds and that is still showing gets the connecting text.
        final LinearLayout notification = connectionNotification;
        if (notification == null) return;

        if (notification.getVisibility() == View.INVISIBLE) {
            return;
        }

        final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(connectionText, View.ALPHA, 0f)
                .setDuration(350);

        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                final TextView textView = connectionText;
                if (textView != null) {
                    textView.setText(R.string.zopim_android_connection_connecting);
                }
            }
        });

        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(connectionText, View.ALPHA, 1f)
                .setDuration(350);

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(fadeOut, fadeIn);
        set.start();
    }

    // Handle the delay timer that is used just in case we are offline for less than the timer.
    private static Timer delayTimer;

    /**
     * delayTimer is static, so one pending message is shared by every instance of every subclass;
     * the synchronized instance methods lock on each activity, not on the shared field.
     */
    private synchronized void scheduleDisconnectedMessage() {
        // A disconnect message already pending is kept, so repeated disconnect events do not push
        // the 2000 ms delay back.
        if (delayTimer != null) {
            return;
        }

        // Timer runs its task on its own thread, so the banner work is posted to the main handler.
        // Example: disconnects at 0 ms and 1000 ms still show the banner at 2000 ms.
        delayTimer = new Timer();
        delayTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                app.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        showConnectionNotification(R.string.zopim_android_connection_none, true);
                        // Cleared on the main thread only after the banner is shown, so a
                        // disconnect event before then schedules nothing new.
                        delayTimer = null;
                    }
                });
            }
        }, 2000l);
    }

    private synchronized void cancelDelayTimer() {
        // Stops the pending task and clears the field, so the next disconnect can schedule again.
        if (delayTimer != null) {
            delayTimer.cancel();
            delayTimer = null;
        }
    }

    public static void showConnectionToast(Context context, AgentSession session) {
        // Static, so screens without a banner can report the session's network state as a short
        // toast.
        int messageId = connectionMessageFor(session);
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }

    public static int connectionMessageFor(AgentSession session) {
        // Only DISCONNECTED maps to the no-connection message; every other network state is
        // reported as connecting.
        if (session.getNetworkState() == NetworkType.DISCONNECTED) {
            return R.string.zopim_android_connection_none;
        } else {
            return R.string.zopim_android_connection_connecting;
        }
    }

    protected FeatureFlags getFeatureFlags() {
        return app.getFeatureFlags();
    }

    public void setSecureFlag() {
        Window window = getWindow();
        // FLAG_SECURE keeps the window out of screenshots and screen recordings; onResume sets or
        // clears it from the screenshot setting.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    public void clearSecureFlag() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }
}
