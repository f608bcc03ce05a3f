/*
 * Validates and parses a configuration response in a fixed order: the signature over the raw data
 * text, then the application check, then the model build. Any failure throws, so no Configuration
 * is produced from data that failed either check.
 */
package io.rollout.configuration;

import io.rollout.client.Settings;
import io.rollout.networking.Response;
import io.rollout.security.ISignatureVerifier;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a configuration response into a Configuration. The response is
 * {"data": "&lt;configuration JSON as text&gt;", "signature_v0": "...", "signed_date": "..."}; the
 * signature covers the data text, and the data must belong to this app's key.
 */
public class ConfigurationFactory {
    private final ISignatureVerifier signatureVerifier;
    private final Settings settings;

    public ConfigurationFactory(ISignatureVerifier signatureVerifier, Settings settings) {
        this.signatureVerifier = signatureVerifier;
        this.settings = settings;
    }

    /**
     * @throws SecurityException when the signature does not match or the data is for another app
     */
    public Configuration build(Response response) throws JSONException, ParseException {
        JSONObject json = response.getJSONObject();
        String data = json.getString("data");
        // A missing signature is passed on as null and left to the verifier to judge.
        String signature = json.optString("signature_v0", null);

        // Verification runs on the exact data string before it is parsed, because the signature
        // covers that text, not its parsed form.
        if (!signatureVerifier.verify(data, signature)) {
            throw new SecurityException("Failed validating signature of the configuration");
        }

        JSONObject dataJson = new JSONObject(data);
        String application = dataJson.optString("application", null);
        String roxKey = settings.getRoxKey();
        // The check is skipped when either side is absent; only two present keys that differ are
        // rejected.
        if (application != null && roxKey != null && !application.equals(roxKey)) {
            throw new SecurityException("Configuration is of another application: " + application);
        }

        return new ConfigurationBuilder()
                .setJsonObject(dataJson, json.opt("signed_date"))
                .build();
    }
}
