/*
 * Hooks Instrumentation.callApplicationOnCreate so that every content provider listed in the app's
 * package info is built and created before the Application's onCreate runs. The providers come
 * from the package manager through GET_PROVIDERS. Each one is instantiated by class name through
 * Robolectric's provider controller and given its ProviderInfo.
 */
package com.zopim.host;

import android.app.Application;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The host's part that Robolectric leaves out: Android creates the content providers that the
 * app's manifest declares when the app starts, before the Application's onCreate (Robolectric
 * creates them only when one is first asked for). Registered in robolectric.properties.
 */
@Implements(Instrumentation.class)
public class ShadowProviderStart extends ShadowInstrumentation {

    @Implementation
    protected void callApplicationOnCreate(Application app) {
        try {
            ProviderInfo[] providers = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            // A package with no providers yields a null array; substituting an empty one lets the
            // loop run zero times.
            for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
                // If a listed class is not a ContentProvider, asSubclass throws a
                // ClassCastException.
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                        .create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            // A missing package or provider class stops the app start instead of running without
            // that provider.
            throw new IllegalStateException(e);
        }
        // Runs only after every provider is created, keeping providers ahead of the Application's
        // onCreate.
        app.onCreate();
    }
}
