/*
 * Builds RequestMonitor instances; create and get both return a new monitor on each call.
 */
package app.socket;

import javax.inject.Provider;

public final class RequestMonitorFactory implements Provider<RequestMonitor> {
    public static RequestMonitor create() {
        return new RequestMonitor();
    }

    public RequestMonitor get() {
        return new RequestMonitor();
    }
}
