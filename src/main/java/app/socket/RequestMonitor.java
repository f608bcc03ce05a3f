/*
 * Tracks outgoing requests by id until a response, a timeout or a delayed send removes them.
 * addRequest stores each request; when its timeout counts, a single-thread executor starts a
 * shared 500 ms timer. Each tick expires overdue requests, offers the rest to the connection
 * callback, and drops the timer once no timed request remains. responseReceived passes each
 * response through the dispatcher to the response listeners and to the request's own callback. The
 * dispatcher and connection callback must be set before the first tick, and the monitor's lock
 * guards the shared state.
 */
package app.socket;

import com.zopim.model.Dispatcher;
import com.zopim.model.ServerResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.chat.session.NetworkType;
import app.support.Logger;
import app.support.LoggerFactory;
import chat.connection.PendingRequest;
import chat.connection.RequestQueue;
import chat.connection.ResponseListener;

public class RequestMonitor implements RequestQueue {
    private static final Logger logger = LoggerFactory.getLogger(RequestMonitor.class);
    /**
     * The timer, task and executor exist only while some pending request has an enabled timeout;
     * removeIdleTimerIfDone nulls all three together.
     */
    private Timer timer;
    /**
     * Also acts as the stop flag checked by expireRequests: null means monitoring is off.
     */
    private volatile Executor executor;
    private TimerTask timerTask;
    /**
     * Keyed by request id, which responses are matched against through getMessageId.
     */
    private Map<Long, PendingRequest> pendingRequests = new HashMap<>();
    Dispatcher dispatcher;
    private List<ResponseListener> responseListeners;
    /**
     * Starts at THREE_G, which uses the full timeout until setNetworkType reports a faster link.
     */
    private NetworkType networkType = NetworkType.THREE_G;
    private ConnectionCallback connectionCallback;

    /**
     * An empty map counts as done, so the timer is dropped once the last timed request leaves;
     * requests with disabled timeouts never keep it running.
     */
    private synchronized void removeIdleTimerIfDone() {
        // How many timeouts are left to monitor?
        boolean cleanup = true;
        for (PendingRequest r : pendingRequests.values()) {
            if (r.getTimeout().isEnabled()) {
                // No
                cleanup = false;
                break;
            }
        }
        if (cleanup) {
            // Nothing left
            logger.debug("WebIO Monitor: all requests complete, dropping timer");
            if (timer != null) {
                timer.cancel();
            }
            executor = null;
            timer = null;
            timerTask = null;
        }
    }

    private synchronized void expireRequests() {
        // Iterates a copy because entries are removed from pendingRequests during the pass.
        Map<Long, PendingRequest> requests = new HashMap<>(pendingRequests);
        for (final PendingRequest pending : requests.values()) {
            // removeIdleTimerIfDone sets executor to null, which stops expiry partway through a pass.
            if (executor == null) {
                // Stopped
                return;
            }
            if (!pending.getTimeout().isEnabled()) {
                continue;
            }
            if (isExpired(pending)) {
                logger.debug("WebIO request expired: %s", pending.getTimeout());
                pendingRequests.remove(pending.getId());
                // Only the response listeners hear about the timeout, each getting a new TIMEOUT
                // response; the request's own callback is not invoked here.
                dispatcher.dispatch(new Runnable() {
                    @Override
                    public void run() {
                        if (responseListeners != null) {
                            for (ResponseListener l : responseListeners) {
                                ServerResponse response = new ServerResponse(pending, ServerResponse.Status.TIMEOUT, ServerResponse.StatusCode.UNKNOWN);
                                l.onFailure(response, pending);
                            }
                        }
                    }
                });
            } else if (connectionCallback.sendIfConnected(pending.getPayload())) {
                // The request has not expired, so its payload is offered to the connection; a
                // request that goes out is removed and no longer tracked.
                logger.debug("WebIO delayed request posted: %s", pending.getTimeout());
                pendingRequests.remove(pending.getId());
            }
        }
    }

    private synchronized void ensureExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Fast links get half the timeout. A 10000 ms timeout on WIFI expires 5000 ms after getSentAt,
     * while on THREE_G or any unlisted type it expires after the full 10000 ms. The comparison is
     * strict, so a request exactly at its lifetime survives until the next tick.
     */
    private boolean isExpired(PendingRequest request) {
        long lifetime;
        switch (networkType) {
            case WIRED:
            case FOUR_G:
            case WIFI:
                lifetime = (long) (request.getTimeout().getMillis() * 0.5);
                return request.getSentAt() + lifetime < System.currentTimeMillis();
            default:
                lifetime = request.getTimeout().getMillis();
                return request.getSentAt() + lifetime < System.currentTimeMillis();
        }
    }

    /**
     * The executor exists before the put so the timer job can be posted. A request with a disabled
     * timeout, or added with ignoreTimeout, starts no timer itself, but any running timer still
     * sweeps it if its timeout is enabled.
     */
    @Override
    public synchronized void addRequest(final PendingRequest request, boolean ignoreTimeout) {
        ensureExecutor();
        logger.debug("WebIO Monitor: adding request %s", request.getTimeout());
        pendingRequests.put(request.getId(), request);
        if (request.getTimeout().isEnabled() && !ignoreTimeout) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The timer is created on the executor under the monitor's lock, and the null
                    // check makes all timed requests share one timer.
                    synchronized (RequestMonitor.this) {
                        if (timer == null) {
                            timer = new Timer();
                            timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    expireRequests();
                                    removeIdleTimerIfDone();
                                }
                            };
                            // The first tick comes after 500 ms and then every 500 ms, so an
                            // expiry is noticed up to about half a second late.
                            timer.schedule(timerTask, 500, 500);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getPendingCount() {
        return pendingRequests.size();
    }

    @Override
    public void setNetworkType(NetworkType networkType) {
        // DISCONNECTED is ignored, so the last real network type keeps deciding lifetimes.
        if (networkType != NetworkType.DISCONNECTED) {
            this.networkType = networkType;
        }
    }

    /**
     * Drops only requests whose timeout is disabled; timed requests stay and keep expiring. A
     * fresh executor is created before removeIdleTimerIfDone, which nulls it again if no timed
     * request remains.
     */
    @Override
    public synchronized void clearPending() {
        executor = null;
        List<PendingRequest> requests = new ArrayList<>(pendingRequests.values());
        for (PendingRequest request : requests) {
            if (!request.getTimeout().isEnabled()) {
                pendingRequests.remove(request.getId());
            }
        }
        ensureExecutor();
        removeIdleTimerIfDone();
    }

    @Override
    public void setListener(ConnectionCallback callback) {
        connectionCallback = callback;
    }

    @Override
    public void setResponseListeners(List<ResponseListener> listeners) {
        responseListeners = listeners;
    }

    @Override
    public synchronized void responseReceived(final ServerResponse response) {
        // Any status other than FAILED or TIMEOUT counts as success.
        final boolean ok = response.getStatus() != ServerResponse.Status.FAILED && response.getStatus() != ServerResponse.Status.TIMEOUT;
        final PendingRequest pending = pendingRequests.get(response.getMessageId());
        // The listeners are copied, so the dispatched task sees the list as it was when the
        // response arrived.
        final List<ResponseListener> listeners = new ArrayList<>(responseListeners);
        // Dispatch
        if (listeners.size() > 0 || (pending != null && pending.getCallback() != null)) {
            dispatcher.dispatch(new Runnable() {
                @Override
                public void run() {
                    for (ResponseListener l : listeners) {
                        if (ok) {
                            l.onSuccess(response, pending);
                        } else {
                            l.onFailure(response, pending);
                        }
                    }
                    if (pending != null && pending.getCallback() != null) {
                        if (ok) {
                            pending.getCallback().onSuccess(response);
                        } else {
                            pending.getCallback().onFailure(response);
                        }
                    }
                }
            });
        }
        // The entry is removed whether or not anything was dispatched. A repeated id finds no
        // entry, so the listeners still run but receive a null pending request.
        pendingRequests.remove(response.getMessageId());
        removeIdleTimerIfDone();
    }
}
