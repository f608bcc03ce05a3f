/*
 * Sets a RequestMonitor's package-private dispatcher, which runs its listener notifications.
 */
package app.socket;

import com.zopim.model.Dispatcher;

public final class RequestMonitorInjector {
    public static void injectDispatcher(RequestMonitor instance, Dispatcher dispatcher) {
        instance.dispatcher = dispatcher;
    }
}
