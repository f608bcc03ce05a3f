/*
 * Hands out loggers from a swappable volatile provider. Each getLogger call asks the provider
 * current at that moment, so a logger already stored in a static field keeps the provider that
 * made it.
 */
package app.support;

/**
 * Static access to the app's loggers. Until a provider is installed, loggers drop all output.
 */
public final class LoggerFactory {

    private static volatile LoggerProvider factory = new LoggerFactoryImpl();

    private LoggerFactory() {
    }

    public static void setFactory(LoggerProvider provider) {
        factory = provider;
    }

    public static Logger getLogger(Class<?> name) {
        return factory.createLogger(name);
    }
}
