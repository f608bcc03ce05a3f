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

    private static final Map<String, ServiceController<? extends Service>> RUNNING = new HashMap<>();
    private static int startId;

    @Resetter
    public static void reset() {
        RUNNING.clear();
        startId = 0;
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        ComponentName name = super.startService(intent);
        ServiceController<? extends Service> service = service(intent, true);
        if (service != null) {
            service.withIntent(intent).startCommand(0, ++startId);
        }
        return name;
    }

    @Implementation
    @Override
    protected ComponentName startForegroundService(Intent intent) {
        return startService(intent);
    }

    @Implementation
    @Override
    protected boolean stopService(Intent intent) {
        boolean stopped = super.stopService(intent);
        ComponentName name = component(intent);
        ServiceController<? extends Service> service = name == null ? null : RUNNING.remove(name.getClassName());
        if (service != null && Looper.myLooper() == Looper.getMainLooper()) {
            service.destroy();
        } else if (service != null) {
            // the app may stop it from any thread; Android destroys it on the main thread
            new Handler(Looper.getMainLooper()).post(service::destroy);
        }
        return stopped;
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ServiceController<? extends Service> service = service(intent, (flags & Context.BIND_AUTO_CREATE) != 0);
        if (service == null) {
            return super.bindService(intent, connection, flags);
        }
        IBinder binder = service.get().onBind(intent);
        ComponentName name = component(intent);
        new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(name, binder));
        return true;
    }

    /** The running service of the app that the intent names, created when asked and not running. */
    private static ServiceController<? extends Service> service(Intent intent, boolean create) {
        ComponentName name = component(intent);
        if (name == null) {
            return null;
        }
        ServiceController<? extends Service> service = RUNNING.get(name.getClassName());
        if (service == null && create) {
            try {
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
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null || !app.getPackageName().equals(info.serviceInfo.packageName)) {
            return intent.getComponent() != null
                    && app.getPackageName().equals(intent.getComponent().getPackageName())
                    ? intent.getComponent() : null;
        }
        return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }
}
