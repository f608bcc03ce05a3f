/*
 * Declares five levels, verbose to error. The throwable overloads exist for verbose, debug, info
 * and error, but not for warn. Callers in this code use %s placeholders in the message.
 */
package app.support;

/**
 * The app's logger: each level takes a format string and its arguments, and the *Throwable
 * variants a throwable first.
 */
public interface Logger {

    void verbose(String message, Object... args);

    void verboseThrowable(Throwable throwable, String message, Object... args);

    void debug(String message, Object... args);

    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Object... args);

    void debugThrowable(Throwable throwable, String message, Object... args);

    void infoThrowable(Throwable throwable, String message, Object... args);

    void errorThrowable(Throwable throwable, String message, Object... args);
}
