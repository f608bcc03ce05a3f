package app.socket.credentials;

import app.socket.WebSocketConnection;

/**
 * Keeps a chat socket alive: after the server's new-connection frame it sends a keep-alive on the
 * interval the server asked for, using a wake-up alarm so it also happens while the device sleeps.
 */
public interface KeepAliveScheduler {

    /**
     * Prepares the scheduler to receive its alarms; safe to call more than once.
     */
    void register();

    /**
     * Keep-alive interval in milliseconds, as sent in the new-connection frame.
     */
    void setInterval(long keepAliveIntervalMs);

    /**
     * Schedules the next keep-alive of the connection one interval from now, replacing any pending
     * one; when it is due, {@link WebSocketConnection#keepAlive()} is called.
     */
    void schedule(WebSocketConnection connection);

    /**
     * Cancels the pending keep-alive and forgets the connection.
     */
    void cancel();
}
