/*
 * Interface through which the library reports internal exceptions and tagged messages to the host
 * app's own crash or logging tools.
 */
package com.zendesk.toolkit.android.signin;

/**
 * Receives internal problems of the library, for the host app's crash or log reporting.
 */
public interface ErrorLogger {
    void logException(Throwable e);

    void logMessage(String tag, String msg);
}
