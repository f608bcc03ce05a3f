/*
 * Runs one HTTPS GET on a background thread and reports the outcome through a Callback. start()
 * creates a Worker task and a new thread; the worker opens the connection, registers it with the
 * task so cancel() can reach it, and hands a buffered stream to the subclass's readResponse, which
 * must report success or failure itself. Failures thrown outside readResponse are routed to
 * onError unless cancel() has already cleared the task's callback. Each start() replaces the task
 * field, so cancel() only reaches the most recent fetch.
 */
package app.http;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import app.support.Logger;
import app.support.LoggerFactory;

public abstract class HttpFetch<T> {

    static final Logger LOG = LoggerFactory.getLogger(HttpFetch.class);
    private final Callback<T> callback;
    final String url;

    int timeoutMs;
    FetchTask task;

    public HttpFetch(String url, Callback<T> callback) {
        this.callback = callback;
        // Default connect timeout of 30 seconds; the worker thread reads timeoutMs when it
        // connects, so change it before start().
        this.timeoutMs = 30000;
        this.url = url;
    }

    /**
     * Called on the worker thread with the response stream; the worker never calls onSuccess, so
     * an implementation has to report its result through getCallback().
     */
    abstract void readResponse(InputStream is);

    final Callback<T> getCallback() {
        return callback;
    }

    /**
     * Uses the fetch's own callback, which cancel() never clears; the worker checks the task's
     * callback before calling this.
     */
    final void deliverError(Throwable error) {
        getCallback().onError(error);
    }

    /**
     * Fires a fetch in a thread.
     */
    public final void start() {
        task = new Worker(this, callback);
        new Thread(task).start();
    }

    /**
     * Cancel the current fetch if it's not finished.
     */
    public final void cancel() {
        // Before start() there is no task, so cancel() does nothing.
        if (task != null) {
            task.disconnect();
        }
    }

    /**
     * Holds the live connection and a second reference to the callback, so cancel() can both drop
     * the connection and mark the fetch as cancelled.
     */
    private abstract class FetchTask implements Runnable {
        HttpsURLConnection connection;
        private Callback<?> callback;

        FetchTask(Callback<?> callback) {
            this.callback = callback;
        }

        final Callback<?> getCallback() {
            return callback;
        }

        final void setConnection(HttpsURLConnection connection) {
            this.connection = connection;
        }

        public final void disconnect() {
            if (connection != null) {
                connection.disconnect();
            }
            // Nulling both makes repeated cancel() calls no-ops, and the null callback is what
            // keeps the worker's error path silent.
            connection = null;
            callback = null;
        }
    }

    class Worker extends FetchTask {

        Worker(HttpFetch<T> request, Callback<T> callback) {
            super(callback);
        }

        @Override
        public void run() {
            InputStream inputStream= null;
            HttpsURLConnection connection = null;
            BufferedInputStream bufferedInputStream = null;
            try {
                // openConnection() on a non-HTTPS address returns a connection that fails the
                // cast; the ClassCastException goes to the catch block like any other failure.
                URL url = new URL(HttpFetch.this.url);
                connection = (HttpsURLConnection) url.openConnection();

                // Registered before connecting, so cancel() can disconnect it while the connect or
                // read is still blocking.
                setConnection(connection);
                connection.setConnectTimeout(timeoutMs);
                // Asks the server to close the connection after this response instead of keeping
                // it open for reuse.
                connection.setRequestProperty("Connection", "close");
                inputStream= connection.getInputStream();
                bufferedInputStream = new BufferedInputStream(inputStream);
                readResponse(bufferedInputStream);
                // Reads the task's field rather than the local, so a connection already released
                // by cancel(), now null, is skipped here.
                HttpsURLConnection current = task.connection;
                if (current != null) {
                    current.disconnect();
                }
            } catch (Throwable ex){
                try {
                    // The task's callback is cleared on cancel().
                    if (getCallback() != null) {
                        deliverError(ex);
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (bufferedInputStream != null) {
                        try {
                            bufferedInputStream.close();
                        } catch (IOException e) {
                            LOG.infoThrowable(e, "Error closing stream.");
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            LOG.infoThrowable(e, "Error closing stream.");
                        }
                    }
                }
                // Returning here keeps the success-path cleanup below from running after a
                // failure, when the connection or streams may still be null.
                return;
            }
            connection.disconnect();
            try {
                bufferedInputStream.close();
            } catch (IOException e) {
                LOG.infoThrowable(e, "Error closing stream.");
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LOG.infoThrowable(e, "Error closing stream.");
                }
            }
        }
    }

    public interface Callback<T> {
        void onSuccess(T result);

        void onError(Throwable error);
    }
}
