/*
 * Called once per getLogger request, with the requesting class.
 */
package app.support;

/**
 * Creates the logger of a class; installed with {@link LoggerFactory#setFactory}.
 */
public interface LoggerProvider {

    Logger createLogger(Class<?> name);
}
