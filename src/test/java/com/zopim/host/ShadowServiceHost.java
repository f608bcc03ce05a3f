/*
 * Runs the app's own services inside the test. startService, bindService, stopService and
 * unbindService on ContextImpl also drive a Robolectric ServiceController for the named class.
 * Static maps keyed by the service's class name are shared by every context: RUNNING holds the
 * created controllers, STARTED the start flag, and BOUND the service each connection is bound to.
 * A service is created on its first start, or on a bind with BIND_AUTO_CREATE, and is destroyed
 * once it is neither started nor bound. reset empties all of this between apps.
 */
package com.zopim.host;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part that Robolectric leaves out: Android creates a service of the app when the app
 * starts or binds it, runs its start command, and hands its binder to the bound connection.
 * Registered in robolectric.properties.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowServiceHost extends ShadowContextImpl {

    /**
     * A name is present from the service's creation until destroyIfUnused removes it.
     */
    private static final Map<String, ServiceController<? extends Service>> RUNNING = new HashMap<>();
    /** Per running service: whether it was started (and not stopped since), and its bound connections. */
    private static final Map<String, Boolean> STARTED = new HashMap<>();
    /**
     * One entry per connection. Binding the same connection to another service replaces its entry.
     */
    private static final Map<ServiceConnection, String> BOUND = new HashMap<>();
    /**
     * Shared by every service, so start ids keep rising across all of them until reset sets the
     * counter back to zero.
     */
    private static int startId;

    @Resetter
    public static synchronized void reset() {
        RUNNING.clear();
        STARTED.clear();
        BOUND.clear();
        startId = 0;
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        // super keeps Robolectric's own record of started services, and its result is what the
        // caller receives.
        ComponentName name = super.startService(intent);
        // Null when the intent names no service of this app or the class cannot be loaded; only
        // super's record is then kept.
        ServiceController<? extends Service> service = service(intent, true);
        if (service != null) {
            STARTED.put(component(intent).getClassName(), true);
            // Flags are 0 and each call gets a new start id. For example, right after reset, two
            // starts get ids 1 and 2.
            service.withIntent(intent).startCommand(0, ++startId);
        }
        return name;
    }

    @Implementation
    @Override
    protected ComponentName startForegroundService(Intent intent) {
        // Handled as a plain start; nothing here asks the service to go to the foreground.
        return startService(intent);
    }

    @Implementation
    @Override
    protected boolean stopService(Intent intent) {
        boolean stopped = super.stopService(intent);
        ComponentName name = component(intent);
        if (name != null) {
            // The start flag is cleared before the check, so a service that is still bound keeps
            // running.
            STARTED.remove(name.getClassName());
            destroyIfUnused(name.getClassName());
        }
        return stopped;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        super.unbindService(connection);
        String name;
        synchronized (ShadowServiceHost.class) {
            // Null when this connection was never bound here, for example when super handled the
            // bind.
            name = BOUND.remove(connection);
        }
        if (name != null) {
            destroyIfUnused(name);
        }
    }

    /** Android destroys a service once it is neither started nor bound, on the main thread. */
    private static void destroyIfUnused(String name) {
        ServiceController<? extends Service> service;
        synchronized (ShadowServiceHost.class) {
            // The service stays if it is still started or if any connection is still bound to it.
            if (Boolean.TRUE.equals(STARTED.get(name)) || BOUND.containsValue(name)) {
                return;
            }
            // Removed while the lock is held, so two callers cannot both take and destroy the same
            // controller.
            service = RUNNING.remove(name);
        }
        if (service != null && Looper.myLooper() == Looper.getMainLooper()) {
            service.destroy();
        } else if (service != null) {
            // the app may stop it from any thread; Android destroys it on the main thread
            new Handler(Looper.getMainLooper()).post(service::destroy);
        }
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        // Without BIND_AUTO_CREATE, only a service that is already running is bound.
        ServiceController<? extends Service> service = service(intent, (flags & Context.BIND_AUTO_CREATE) != 0);
        if (service == null) {
            // Falls back to Robolectric's own binding when the service is not this app's, its
            // class cannot be loaded, or it is not running and auto-create is off.
            return super.bindService(intent, connection, flags);
        }
        // onBind is called on every bind, including a repeat bind of the same connection.
        IBinder binder = service.get().onBind(intent);
        ComponentName name = component(intent);
        boolean connected;
        synchronized (ShadowServiceHost.class) {
            // put returns the service this connection was bound to before. If that equals this
            // one, the connection was already bound here.
            connected = name.getClassName().equals(BOUND.put(connection, name.getClassName()));
        }
        // as on Android, a connection already bound to the service is not connected a second time
        if (!connected) {
            // Posted, so onServiceConnected arrives only after bindService has returned and the
            // main looper runs.
            new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(name, binder));
        }
        return true;
    }

    /** The running service of the app that the intent names, created when asked and not running. */
    private static synchronized ServiceController<? extends Service> service(Intent intent, boolean create) {
        ComponentName name = component(intent);
        if (name == null) {
            return null;
        }
        ServiceController<? extends Service> service = RUNNING.get(name.getClassName());
        // A class that cannot be loaded gives null, and callers then fall back to super.
        if (service == null && create) {
            try {
                // create() runs the service's onCreate before the controller is recorded in
                // RUNNING.
                service = Robolectric.buildService(
                        Class.forName(name.getClassName()).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                return null;
            }
            RUNNING.put(name.getClassName(), service);
        }
        return service;
    }

    private static ComponentName component(Intent intent) {
        // Resolves against the application's package manager, whichever context made the call.
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        // If resolution fails or points to another package's service, an explicit component in
        // this app's package still counts; anything else gives null.
        if (info == null || !app.getPackageName().equals(info.serviceInfo.packageName)) {
            return intent.getComponent() != null
                    && app.getPackageName().equals(intent.getComponent().getPackageName())
                    ? intent.getComponent() : null;
        }
        return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }
}
