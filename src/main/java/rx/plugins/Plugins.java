/*
 * Lazily holds the DefaultPlugin in use. getPlugin installs the shared default with compareAndSet,
 * so first calls that race all return one instance.
 */
package rx.plugins;

import java.util.concurrent.atomic.AtomicReference;

public final class Plugins {
    public static Plugins getInstance() {
        return Plugins.instance;
    }

    private static final Plugins instance = new Plugins();

    private final AtomicReference<DefaultPlugin> plugin = new AtomicReference<DefaultPlugin>();

    Plugins() {

    }

    public DefaultPlugin getPlugin() {

        if (plugin.get() == null) {
            plugin.compareAndSet(null, DefaultPlugin.getInstance());
        }

        return plugin.get();
    }
}
