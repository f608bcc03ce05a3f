/*
 * Immutable record of one request. The queue reads its id to match responses and its timeout to
 * decide when it expires. sentAt and the timeout are fixed when the request is constructed, so a
 * later ChatCommand.setTimeout leaves existing requests alone.
 */
package chat.connection;

import java.util.Map;

import chat.ChatCommand;
import chat.ResponseCallback;

import org.json.JSONObject;

/**
 * A request sent (or queued) to the server: its message id, command type, JSON payload, the
 * caller's extras, the callback for its response and its timeout, taken from the command when the
 * request is made.
 */
public class PendingRequest {

    private final ChatCommand type;
    private final JSONObject payload;
    private final long id;
    private final Map<String, String> extras;
    private final ResponseCallback callback;
    /**
     * Wall-clock milliseconds at construction, not the moment the request reached the socket; a
     * queued request counts its wait from here.
     */
    private final long sentAt;
    private final Timeout timeout;

    public PendingRequest(ChatCommand type, JSONObject payload, long id, Map<String, String> extras, ResponseCallback callback) {
        this.type = type;
        this.payload = payload;
        this.id = id;
        this.extras = extras;
        this.callback = callback;
        this.sentAt = System.currentTimeMillis();
        // Copies the command's current timeout; DO_NOT_TRACK gives 0, which makes isEnabled false.
        this.timeout = new Timeout(type.getTimeout());
    }

    /**
     * The "__messageID" the request carries.
     */
    public long getId() {
        return id;
    }

    public ChatCommand getType() {
        return type;
    }

    public JSONObject getPayload() {
        return payload;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public ResponseCallback getCallback() {
        return callback;
    }

    public long getSentAt() {
        return sentAt;
    }

    public Timeout getTimeout() {
        return timeout;
    }

    /**
     * How long the request may wait for its response; zero or less means never expires.
     */
    public static final class Timeout {
        /**
         * A long, although ChatCommand stores an int; the widening loses nothing.
         */
        private final long millis;

        Timeout(long millis) {
            this.millis = millis;
        }

        /**
         * A 30000 ms timeout is enabled, while DO_NOT_TRACK's 0 or any negative value disables
         * expiry.
         */
        public boolean isEnabled() {
            return millis > 0;
        }

        public long getMillis() {
            return millis;
        }

        @Override
        public String toString() {
            // Prints "30000ms" for a tracked command and "no timeout" otherwise.
            return isEnabled() ? millis + "ms" : "no timeout";
        }
    }
}
