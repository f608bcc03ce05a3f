/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry here
 * serves: a small working replacement of the members the app calls. A fetch asks a Remote Config
 * server for the current values, at the address the run sets in the system property
 * "remoteconfig.fetch.url" (the back-end stand-in serves one: standin.StandInServer#remoteConfigUrl):
 * POST {} there answers {"entries": {key: value, ...}, "state": ...}. Fetched values become the ones
 * getString returns after activate(); without a fetch, the defaults given are returned. Without the
 * setting (or when the server can't be reached) a fetch fails, as it does offline. The minimum fetch
 * interval is kept but not applied: every fetch asks the server.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseRemoteConfig {
    /**
     * What getString returns for a key with no value, as Firebase does.
     */
    public static final String DEFAULT_VALUE_FOR_STRING = "";

    /** The system property holding the fetch address. */
    static final String FETCH_URL_PROPERTY = "remoteconfig.fetch.url";

    private static FirebaseRemoteConfig instance;

    private final Executor executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "remote-config-fetch");
        t.setDaemon(true);
        return t;
    });

    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> fetched;
    private final Map<String, String> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /**
     * Keeps the given values as defaults (a value's string form is kept).
     */
    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults.clear();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            if (entry.getValue() != null) {
                // A byte[] value becomes its array identity text here, unlike Firebase, which
                // turns a byte[] default into a string made from those bytes; other values end up
                // as their toString form in both.
                this.defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return Tasks.forResult(null);
    }

    /**
     * Asks the server on a background thread; the task fails when there is no server to ask.
     */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        // The minimumFetchIntervalInSeconds argument is ignored, unlike Firebase, which skips the
        // server and completes from its cached values when the last successful fetch is younger
        // than that interval.
        final String address = System.getProperty(FETCH_URL_PROPERTY);
        return Tasks.call(executor, () -> {
            if (address == null || address.isEmpty()) {
                throw new IOException("no Remote Config server set (" + FETCH_URL_PROPERTY + ")");
            }
            JSONObject answer = new JSONObject(post(address));
            Map<String, String> values = new HashMap<>();
            JSONObject entries = answer.optJSONObject("entries");
            if (entries != null) {
                for (Iterator<String> keys = entries.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, entries.getString(key));
                }
            }
            synchronized (FirebaseRemoteConfig.this) {
                fetched = values;
            }
            return null;
        });
    }

    private static String post(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15_000);
            connection.setReadTimeout(15_000);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write("{}".getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != 200) {
                throw new IOException("Remote Config fetch answered " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Makes the last fetched values the active ones; completes with whether anything was waiting.
     */
    public synchronized Task<Boolean> activate() {
        if (fetched == null) {
            return Tasks.forResult(false);
        }
        active.clear();
        active.putAll(fetched);
        fetched = null;
        return Tasks.forResult(true);
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value != null ? value : DEFAULT_VALUE_FOR_STRING;
    }
}
