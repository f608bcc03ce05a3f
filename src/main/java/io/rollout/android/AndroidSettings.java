/*
 * Supplies SDK settings for an Android app: the API key, a writable cache directory under the
 * app's files directory, and an environment the caller sets later. Its feature switches are fixed,
 * and of these only periodic fetching is turned off. The key is resolved once, in the constructor.
 */
package io.rollout.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import io.rollout.client.IEnvironment;
import io.rollout.client.Settings;

import proxy.ProxyConfig;

public class AndroidSettings implements Settings {
    private Context context;
    private String roxKey;
    private IEnvironment rolloutEnvironment;

    public AndroidSettings(Context context, String apiKey, ProxyConfig proxyConfig) {
        this.context = context;

        // The key passed in takes priority. The rox.apiKey manifest meta-data is used only when
        // that argument is null, and if neither exists the key stays null.
        String apiKeyMeta = null;
        try {
            ApplicationInfo ai =
                    context.getPackageManager().getApplicationInfo(
                            context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle aiBundle = ai.metaData;
            if (aiBundle != null)
                apiKeyMeta = aiBundle.getString("rox.apiKey");
        } catch (PackageManager.NameNotFoundException e) {
            //nothing found
        }

        if ((apiKey == null) && (apiKeyMeta != null))
            apiKey = apiKeyMeta;

        this.roxKey = apiKey;
    }

    public String getRoxKey() {
        return this.roxKey;
    }

    public String getWritableCachePath() {
        String path = this.context.getFilesDir().getAbsolutePath();
        String packageName = getClass().getPackage().getName();
        // The package of the runtime class picks the path. In io.rollout.android the files
        // directory itself is used, while a subclass in package a.b gets the files directory plus
        // /a.b.
        return packageName.equals("io.rollout.android") ? path : path + "/" + packageName;
    }

    public IEnvironment getRolloutEnvironment() {
        return this.rolloutEnvironment;
    }

    public boolean shouldNotSendState() {
        return false;
    }

    public boolean isStateSenderCachingDisabled() {
        return false;
    }

    public boolean isCachingDisabled() {
        return false;
    }

    public boolean shouldNotPerformPeriodicFetch() {
        return true;
    }

    public boolean shouldNotSendAnalytics() {
        return false;
    }

    public void setRolloutEnvironment(IEnvironment environment) {
        this.rolloutEnvironment = environment;
    }

}
