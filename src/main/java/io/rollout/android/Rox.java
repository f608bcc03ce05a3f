package io.rollout.android;

import android.app.Application;
import android.content.Context;

import io.rollout.android.client.ApplicationLifecycleHandler;
import io.rollout.android.client.RoxOptions;
import io.rollout.android.reporting.AndroidDeviceProperties;
import io.rollout.client.Client;
import io.rollout.client.Core;
import io.rollout.client.CoreState;
import io.rollout.client.Settings;
import io.rollout.configuration.EmbeddedCacheConfiguration;
import io.rollout.experiments.TargetGroupLinkArchiver;
import io.rollout.flags.FlagFreezeManager;
import io.rollout.flags.FlagFreezeManagerImpl;
import io.rollout.flags.FlagOverrides;
import io.rollout.flags.FlagOverridesImpl;
import io.rollout.flags.FlagOverridesSerializer;
import io.rollout.flags.Freeze;
import io.rollout.io.FileStorageEntryFactory;
import io.rollout.io.InMemoryStorageEntry;
import io.rollout.io.Storage;
import io.rollout.io.StorageEntryFactory;
import io.rollout.io.StorageImpl;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import variable.RoxVariable;

/**
 * Rox is the main instance to use when trying to leverage the feature flag platform.
 */
public class Rox {

    /**
     * Placeholders until setup replaces them, so overrides made before setup are kept only in
     * memory.
     */
    private static FlagFreezeManager freezeManager =
            new FlagFreezeManagerImpl(Core.getFeatureFlagsRepository(), Core.getVariantsPubsub(), null);

    private static FlagOverrides overrides = new FlagOverridesImpl(Core.getFeatureFlagsRepository(),
                    Core.getVariantsPubsub(), new InMemoryStorageEntry<>(), freezeManager);

    public static FlagOverrides getOverrides() {
        return overrides;
    }

    public static Future<CoreState> setup(final Application application, RoxOptions options) {
        return setup(application, null, options);
    }

    /**
     * This is the initialisation method that is used to setup Rox with your application.
     *
     * @param application The reference to the current application
     * @param key         The API key; when null, the "rox.apiKey" manifest meta-data is used.
     * @param roxOptions  An optional RoxOption instance to customise the behaviour of Rox.
     */
    public static Future<CoreState> setup(final Application application, String key, RoxOptions roxOptions) {

        // Without options the client runs with logging silenced.
        if (null == roxOptions) {
            roxOptions = new RoxOptions.Builder().withVerboseLevel(RoxOptions.VerboseLevel.VERBOSE_LEVEL_SILENT).build();
        }

        final Settings settings = new AndroidSettings(application, key, roxOptions.getProxyConfig());

        // Without a key from the argument or the manifest, setup is skipped. The returned
        // FutureTask is run at once, so calling get() on it returns CoreState.Initial.
        if (settings.getRoxKey() == null) {
            FutureTask<CoreState> skipped = new FutureTask<CoreState>(new Runnable() {
                @Override
                public void run() { }
            }, CoreState.Initial);
            skipped.run();
            return skipped;
        }

        final String cachePath = settings.getWritableCachePath();
        final StorageEntryFactory factory = new FileStorageEntryFactory(cachePath);
        final Storage storage = new StorageImpl(factory);

        final AndroidDeviceProperties properties = new AndroidDeviceProperties(settings.getRoxKey(), application, roxOptions);

        final TargetGroupLinkArchiver archiver = new TargetGroupLinkArchiver(storage.getTargetGroupStorage());

        Context context = application.getApplicationContext();
        ApplicationBuildConfig applicationBuildConfig = new ApplicationBuildConfig(context);
        byte[] embeddedConfigBytes = applicationBuildConfig.getEmbeddedConfiguration();

        EmbeddedCacheConfiguration cache = null;
        if (embeddedConfigBytes != null) {
            cache = new EmbeddedCacheConfiguration(embeddedConfigBytes, storage.getConfigurationStorage());
        }

        // Rebuilt with the configured freeze before Core.setup, so the listener below unfreezes
        // this new manager.
        freezeManager = new FlagFreezeManagerImpl(Core.getFeatureFlagsRepository(), Core.getVariantsPubsub(), roxOptions.getFreeze());
        // From now on overrides are kept in file storage under the cache path; the earlier
        // in-memory ones are dropped.
        overrides = new FlagOverridesImpl(Core.getFeatureFlagsRepository(),
                Core.getVariantsPubsub(), factory.createEntry("io.rollout.overrides", "values", new FlagOverridesSerializer()), freezeManager);

        // Core runs setup asynchronously. Flags stay frozen until onCoreSetupComplete calls
        // unfreeze.
        Future<CoreState> future = Core.setup(settings, roxOptions, properties, storage, archiver, cache, new Core.SetupListener() {
            @Override
            public void onCoreSetupComplete() {
                freezeManager.unfreeze();
            }
        });

        ApplicationLifecycleHandler handler = new ApplicationLifecycleHandler(new ApplicationLifecycleHandler.Events() {
            @Override
            public void onForegroundEvent() {
                // The client may still be null when the app comes to the foreground before setup
                // is done, so nothing happens in that case.
                Client client = Core.getInstance().getClient();

                if (client != null) {
                    freezeManager.unfreeze(Freeze.UntilForeground);
                    // Every return to the foreground sets up the client again.
                    client.setup();
                }
            }

            @Override
            public void onBackgroundEvent() {}
        });

        // Registered on every setup call, so calling setup twice adds a second handler.
        application.registerActivityLifecycleCallbacks(handler);
        application.registerComponentCallbacks(handler);

        return future;
    }

    /**
     * Use this method to setup a rox variable allowing Rox to replace the variables value with remotely control values.
     *
     * @param name     The name of the registered value.
     * @param variable The variable that you want to register.
     */
    public static void register(String name, RoxVariable variable) {
        Core.register(name, variable);
    }

    /**
     * Sets custom property of type integer. The property is evaluated when a flag targeting stage is evaluated.
     * @param name the custom property name
     * @param value the custom property value
     */
    public static void setCustomIntegerProperty(String name, int value) {
        Core.setCustomIntegerProperty(name, value);
    }

    /**
     * Sets custom property of type string. The property is evaluated when a flag targeting stage is evaluated.
     * @param name the custom property name
     * @param value the custom property value
     */
    public static void setCustomStringProperty(String name, String value) {
        Core.setCustomStringProperty(name, value);
    }

    /**
     * Sets custom property of type semver (x.y.z). The property is evaluated when a flag targeting stage is evaluated.
     * @param name the custom property name
     * @param value the custom property value
     */
    public static void setCustomSemverProperty(String name, String value) {
        Core.setCustomSemverProperty(name, value);
    }
}
