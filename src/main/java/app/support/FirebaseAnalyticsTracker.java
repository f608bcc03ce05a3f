/*
 * Implements Analytics by writing events and user properties to the app logger. Properties build
 * up in one shared map that setProperty writes and every logEvent prints, so each event line shows
 * every property set so far. Both methods lock on that map, so they can run on different threads.
 */
package app.support;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's Analytics. Firebase Analytics is not part of this build, so events and user
 * properties go to the app's log: each event with its key/value parameters and the user
 * properties set so far.
 */
public class FirebaseAnalyticsTracker implements Analytics {

    private static final Logger LOG = LoggerFactory.getLogger(FirebaseAnalyticsTracker.class);

    /**
     * Insertion-ordered: a property keeps its first position even when it is set again with a new
     * value.
     */
    private final Map<String, String> properties = new LinkedHashMap<>();

    /**
     * The context is accepted for the Firebase instance, which this build does not have.
     */
    public FirebaseAnalyticsTracker(Context context) {
    }

    /**
     * The arguments are read as key, value, key, value…; a key without a value gets null.
     */
    @Override
    public void logEvent(String event, Object... objects) {
        Map<String, String> params = new LinkedHashMap<>();
        if (objects != null) {
            // Example: logEvent("open", "screen", "chat", "count", 3, "extra") gives {screen=chat,
            // count=3, extra=null}; a null key becomes the string "null".
            for (int i = 0; i < objects.length; i += 2) {
                String value = i + 1 < objects.length ? String.valueOf(objects[i + 1]) : null;
                params.put(String.valueOf(objects[i]), value);
            }
        }
        // Formatting the map for the log iterates it, so this holds the same lock as setProperty
        // to keep a concurrent put from changing the map mid-iteration.
        synchronized (properties) {
            LOG.debug("Analytics event [%s] params %s properties %s", event, params, properties);
        }
    }

    @Override
    public void setProperty(String property, String valueAsString) {
        synchronized (properties) {
            properties.put(property, valueAsString);
        }
        LOG.debug("Analytics property [%s] = [%s]", property, valueAsString);
    }
}
