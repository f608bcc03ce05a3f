/*
 * Logger provider whose loggers discard every call, so a class that gets its logger here produces
 * no log output. createLogger ignores the class argument and returns a new NoOpLogger each time.
 */
package app.support;

public class LoggerFactoryImpl implements LoggerProvider {

    @Override
    public Logger createLogger(Class<?> name) {
        return new NoOpLogger();
    }

    /**
     * Every level and throwable variant has an empty body; messages are never formatted and
     * throwables are never recorded.
     */
    static final class NoOpLogger implements Logger {

        @Override
        public void verbose(String message, Object... args) {

        }

        @Override
        public void verboseThrowable(Throwable throwable, String message, Object... args) {

        }

        @Override
        public void debug(String message, Object... args) {

        }

        @Override
        public void info(String message, Object... args) {

        }

        @Override
        public void warn(String message, Object... args) {

        }

        @Override
        public void error(String message, Object... args) {

        }

        @Override
        public void debugThrowable(Throwable throwable, String message, Object... args) {

        }

        @Override
        public void infoThrowable(Throwable throwable, String message, Object... args) {

        }

        @Override
        public void errorThrowable(Throwable throwable, String message, Object... args) {

        }
    }
}
