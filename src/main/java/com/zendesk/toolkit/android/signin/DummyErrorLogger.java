/*
 * Discards every message and exception. The shared INSTANCE stands in wherever an ErrorLogger is
 * required, as ChromeCustomTabsManager does for a null logger.
 */
package com.zendesk.toolkit.android.signin;

public final class DummyErrorLogger implements ErrorLogger {
    public static final DummyErrorLogger INSTANCE = new DummyErrorLogger();

    private DummyErrorLogger() {
        // this is a singleton
    }

    @Override
    public void logException(Throwable e) {
        // NOP
    }

    @Override
    public void logMessage(String tag, String msg) {
        // NOP
    }
}
