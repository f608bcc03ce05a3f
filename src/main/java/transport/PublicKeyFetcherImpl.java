/*
 * Builds the key address from the current host, runs the request through the injected
 * RequestFactory, cleans the body with stripArmour and posts the outcome to the main thread. Every
 * outcome, a missing host or factory included, reaches the callback through the Handler and never
 * directly on the calling thread.
 */
package transport;

import android.os.Handler;
import android.os.Looper;

import app.http.HttpFetch;
import app.http.RequestFactory;
import app.support.Logger;
import app.support.LoggerFactory;

/**
 * Fetches the public key from GET https://&lt;host&gt;/s/keys/android_rsa.pub. The body may be PEM
 * or bare Base64; the armour lines and all whitespace are removed before it is handed on.
 */
public class PublicKeyFetcherImpl implements PublicKeyFetcher {

    private static final Logger logger = LoggerFactory.getLogger(PublicKeyFetcherImpl.class);

    static final String KEY_PATH = "/s/keys/android_rsa.pub";

    /**
     * Set by PublicKeyFetcherInjector after construction; while it is null, every request fails.
     */
    RequestFactory requestFactory;

    /**
     * volatile, so a host set on one thread is seen by a request made on another.
     */
    private volatile String host;

    public PublicKeyFetcherImpl() {
    }

    @Override
    public void setHost(String host) {
        this.host = host;
    }

    @Override
    public void requestPublicKey(final PublicKeyCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        // Read once, so the null check and the address use the same value even if setHost runs
        // meanwhile.
        String host = this.host;
        if (host == null || requestFactory == null) {
            deliverFailure(main, callback, new IllegalStateException("No host to fetch the public key from"));
            return;
        }
        logger.debug("Requesting public key from %s", host);
        requestFactory.createRequest(String.class, "https://" + host + KEY_PATH, new HttpFetch.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                final String key = stripArmour(result);
                // A null, blank or armour-only body leaves an empty key and is reported as a
                // failure.
                if (key.isEmpty()) {
                    deliverFailure(main, callback, new IllegalStateException("Empty public key"));
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(key);
                    }
                });
            }

            @Override
            public void onError(Throwable error) {
                deliverFailure(main, callback, error);
            }
        }).start();
    }

    private static void deliverFailure(Handler main, final PublicKeyCallback callback, final Throwable error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error);
            }
        });
    }

    static String stripArmour(String body) {
        if (body == null) {
            return "";
        }
        StringBuilder key = new StringBuilder();
        // Example: the lines '-----BEGIN X-----', ' AB C\r', 'DE' and '-----END X-----' give
        // 'ABCDE'. trim drops the carriage return, replaceAll removes inner spaces, and any line
        // starting with five dashes is skipped.
        for (String line : body.split("\n")) {
            String trimmed = line.trim();
            if (!trimmed.startsWith("-----")) {
                key.append(trimmed.replaceAll("\\s", ""));
            }
        }
        return key.toString();
    }
}
