/*
 * Extends ServerResponse.ResponseListener, so the queue receives server responses itself and
 * passes them on to the listeners given through setResponseListeners. Queued commands leave
 * through the ConnectionCallback given to setListener. getPendingCount reports how many requests
 * are still waiting.
 */
package chat.connection;

import com.zopim.model.ServerResponse;

import java.util.List;

import app.chat.session.NetworkType;

import org.json.JSONObject;

/**
 * Table of requests waiting for their server response. Responses are matched by message id,
 * requests that wait too long expire, and queued requests are handed back to the connection
 * callback for sending.
 */
public interface RequestQueue extends ServerResponse.ResponseListener {

    /**
     * @param ignoreTimeout true when the request went on the wire at once, so it does not start
     *                      the expiry timer
     */
    void addRequest(PendingRequest request, boolean ignoreTimeout);

    int getPendingCount();

    void setNetworkType(NetworkType networkType);

    /**
     * Drops the requests that have no timeout.
     */
    void clearPending();

    void setListener(ConnectionCallback callback);

    /**
     * Replaces the listener list as a whole rather than adding one listener.
     */
    void setResponseListeners(List<ResponseListener> listeners);

    /**
     * Sends a queued request once the session can take it.
     */
    interface ConnectionCallback {
        /**
         * @return true if the command was written to the connection
         */
        boolean sendIfConnected(JSONObject command);
    }
}
