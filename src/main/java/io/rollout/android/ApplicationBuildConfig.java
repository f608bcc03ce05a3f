/*
 * Loads an optional embedded configuration once, at construction. It reads a static String field
 * named ROX_EMBEDDED_CONFIGURATION on the app's own BuildConfig class and exposes its
 * Base64-decoded bytes, or null.
 */
package io.rollout.android;

import android.content.Context;

import io.rollout.logging.Logger;
import io.rollout.logging.Logging;
import io.rollout.utils.Base64;

import java.lang.reflect.Field;

public class ApplicationBuildConfig {

    private Context context;

    private byte[] embeddedConfigurationBytes;

    public ApplicationBuildConfig(Context context) {
        this.context = context;
        this.embeddedConfigurationBytes = readEmbeddedConfiguration("ROX_EMBEDDED_CONFIGURATION");
    }

    private byte[] readEmbeddedConfiguration(String fieldName) {
        Object string = null;
        try {
            Class<?> actualClass = Class.forName(context.getPackageName() + ".BuildConfig");
            Field field = actualClass.getField(fieldName);
            string = field.get(null);
        } catch (Exception e) {
            Logger logger = Logging.getLogger();
            logger.debug("No embedded configuration found");
        }
        // A field value that is not a String also yields null.
        if (string != null && string instanceof String) {
            String encodedBytes = (String) string;
            return Base64.decode(encodedBytes, 0);
        }

        return null;
    }

    public byte[] getEmbeddedConfiguration() {
        return this.embeddedConfigurationBytes;
    }

}
