/*
 * Resets, by reflection, the static state that the end of a real process would discard, so that
 * each Robolectric test starts its app as a new process would. onSetupApplicationState runs before
 * each app is created. It loads every class through the thread's context class loader instead of
 * the plugin's own loader, so the statics it clears are the ones held in that loader. The two
 * field helpers read a static field (class form) or an instance field (object form) after making
 * it accessible. Any reflective failure becomes an IllegalStateException, so setup fails instead
 * of a test running on the last app's leftovers.
 */
package com.zopim.host;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The host's part that Robolectric leaves out: Android gives each start of the app a new process,
 * while Robolectric runs every test's app in one JVM. Before each app is created, this ends the
 * feature-flag SDK's process-wide state the way the end of its process would (its own shutdown),
 * drops the rate-app toolkit's and Picasso's singletons and the file provider's paths, and forgets
 * the services that the last app ran.
 */
public class NewProcessPerApp implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            // Going through Class.forName here, rather than calling ShadowServiceHost.reset()
            // directly, reaches that class as loaded by the context loader and not the copy loaded
            // with the plugin.
            ClassLoader process = Thread.currentThread().getContextClassLoader();
            // The services the last app's process ran end with it.
            Class.forName(ShadowServiceHost.class.getName(), true, process).getMethod("reset").invoke(null);
            // The rate-app toolkit's singleton (and the prompt's shown-once flag it holds) too.
            Field rateApp = Class.forName("com.zendesk.toolkit.android.rateapp.ZendeskRateApp", true, process)
                    .getDeclaredField("holder");
            rateApp.setAccessible(true);
            // A null receiver and a null value clear a static field.
            rateApp.set(null, null);
            // Picasso's default instance, made with the last app's context, too (none before the
            // first app's main thread, which Picasso's class needs).
            if (Class.forName("android.os.Looper", true, process).getMethod("getMainLooper").invoke(null) != null) {
                Field picasso = Class.forName("com.squareup.picasso.Picasso", true, process).getDeclaredField("singleton");
                picasso.setAccessible(true);
                picasso.set(null, null);
            }
            // The file provider's paths, read from the last app's folders.
            ((java.util.Map<?, ?>) field(Class.forName("androidx.core.content.FileProvider", true, process), "sCache")).clear();
            // The SDK is in one of two states: set up (a non-null instance) or only configured
            // without being set up.
            Class<?> core = Class.forName("io.rollout.client.Core", true, process);
            if (field(core, "instance") != null) {
                // shutdown is not public, so it is made accessible and then invoked statically
                // with a null receiver.
                Method shutdown = core.getDeclaredMethod("shutdown");
                shutdown.setAccessible(true);
                shutdown.invoke(null);
                // Its state sender's subscriptions on the process-wide repositories end with the process.
                Object properties = field(core, "customPropertiesRepository");
                ((java.util.Collection<?>) field(properties, "propertyAddedListeners")).clear();
                // Each event maps to a collection of listeners. Only listeners whose class name
                // starts with the StateSender prefix are removed, so other subscribers stay
                // registered.
                for (Object listeners : ((java.util.Map<?, ?>) field(field(core, "variantsPubsub"), "listenersByEvent")).values()) {
                    ((java.util.Collection<?>) listeners).removeIf(
                            listener -> listener.getClass().getName().startsWith("io.rollout.configuration.StateSender"));
                }
            } else {
                // Never set up: only the registered containers and custom properties are held.
                Object register = field(core, "register");
                // getMethod finds only public methods, looked up on the runtime class of the held
                // object.
                register.getClass().getMethod("clearAllContainers").invoke(register);
                Object properties = field(core, "customPropertiesRepository");
                properties.getClass().getMethod("reset").invoke(properties);
            }
        } catch (ReflectiveOperationException e) {
            // Wrapped unchecked because the plugin method declares no checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads a static field, so the receiver passed to get is null.
     */
    private static Object field(Class<?> cls, String name) throws ReflectiveOperationException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Looks only at fields declared on the object's own runtime class. A field declared in a
     * superclass is not found and throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
