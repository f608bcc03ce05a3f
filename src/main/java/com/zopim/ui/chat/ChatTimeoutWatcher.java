/*
 * Decides whether a visitor becomes served by the current agent within 40 seconds of start(), by
 * checking once per second on a java.util.Timer. attach() must come before start(): it stores
 * session, visitor and profile, and registers visitorListener, which keeps the visitor field at
 * its newest copy. Each check ends in one outcome reported through WatcherListener: finished when
 * served by me, cancelled when the served-by list goes from empty to agents not including me, or
 * timeout after 40 s; otherwise it re-arms. stop() and finish() cancel the timer and remove the
 * listener, and only finish() notifies.
 */
package com.zopim.ui.chat;

import com.zopim.ZopimApp;
import com.zopim.model.Callback;
import com.zopim.model.dto.Profile;
import com.zopim.model.dto.Visitor;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.chat.session.AgentSession;

public class ChatTimeoutWatcher {

    /**
     * onCancelled, onTimeout and the finish() triggered by a check reach the listener through
     * app.runOnMainThread; onStart, and onFinished from a direct finish(), run on the caller's
     * thread.
     */
    interface WatcherListener {
        /**
         * Called when watcher has started.
         */
        void onStart();

        /**
         * Called when other agents have started serving the visitor.
         */
        void onCancelled();

        /**
         * Called when the visitor has not been served by me within 40 seconds.
         */
        void onTimeout();

        /**
         * Called when the watcher has finished because the visitor is served by me.
         */
        void onFinished();
    }

    private AgentSession session;
    private Timer timer;
    /**
     * Start time of the 40-second window; cancelTimer resets it to 0.
     */
    private long lastActivityMillis;
    /**
     * Served-by count when start() ran; cancellation is considered only when this was 0.
     */
    private int servedByCount;
    private Visitor visitor;
    private Profile profile;
    private final ZopimApp app;
    private final WatcherListener listener;

    ChatTimeoutWatcher(ZopimApp app, WatcherListener listener) {
        this.app = app;
        this.listener = listener;
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        lastActivityMillis = 0;
    }

    private final Callback<Map<String, Visitor>> visitorListener = new Callback<Map<String, Visitor>>() {
        @Override
        public void response(Map<String, Visitor> visitors) {
            if (visitor == null) {
                return;
            }
            Visitor updated = visitors.get(visitor.getNickname());
            if (updated != null) {
                visitor = updated;
            }
        }
    };


    private boolean checkServedState() {
        if (timer != null) {
            if (session.getChatModel().isServedByMe(visitor)) {
                app.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
                // The timer is cancelled here at once, while finish() runs later on the main
                // thread and cancels again.
                cancelTimer();
                return false;
            }
            final int newServedByCount = visitor.getServedBy() == null ? 0 : visitor.getServedBy().length;
            if (servedByCount == 0 && newServedByCount > servedByCount) {
                final String[] servedBy = visitor.getServedBy();
                for (String profileId : servedBy) {
                    if (profileId.equals(profile.getId())) {
                        return true;
                    }
                }
                app.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelTimer();
                        listener.onCancelled();
                    }
                });
                return false;
            }
        }
        return true;
    }

    private void scheduleCheck() {
        if (timer == null) {
            timer = new Timer();
        }
        // One-shot 1 s timer, re-armed by scheduleCheck() after each check while time remains.
        // The same Timer is reused for each re-armed check.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (checkServedState()) {
                    // Deadline is start + 40,000 ms; at one check per second that is about 40
                    // checks before onTimeout.
                    if (lastActivityMillis + 40000L > System.currentTimeMillis()) {
                        scheduleCheck();
                    } else {
                        cancelTimer();
                        app.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onTimeout();
                            }
                        });
                    }
                }
            }
        }, 1000);
    }

    /**
     * Requires attach() first, because visitor is read here.
     */
    void start() {
        listener.onStart();
        lastActivityMillis = System.currentTimeMillis();
        servedByCount = visitor.getServedBy() == null ? 0 : visitor.getServedBy().length;
        scheduleCheck();
    }

    /**
     * Unlike stop(), this tells the listener the visitor is served by me.
     */
    void finish() {
        listener.onFinished();
        cancelTimer();
        if (session != null) {
            session.getChatModel().getVisitorManager().removeListener(visitorListener);
        }
    }

    void stop() {
        cancelTimer();
        if (session != null) {
            session.getChatModel().getVisitorManager().removeListener(visitorListener);
        }
    }

    /**
     * The visitor listener registered here stays until stop() or finish().
     */
    void attach(AgentSession session, Visitor visitor) {
        this.session = session;
        this.visitor = visitor;
        profile = session.getChatModel().getProfileManager().getProfile();
        this.session.getChatModel().getVisitorManager().listenToVisitors(visitorListener);
    }
}
