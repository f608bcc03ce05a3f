/*
 * Routes the app's permission-guarded data accesses to AppOpsAuditor. registerOpNotedCallback
 * installs the auditor as the noted-op callback and delivers its callbacks on an executor backed
 * by the IO coroutine dispatcher. The context and dispatchers are captured at construction and
 * used only there.
 */
package app.support;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

import coroutines.CoroutineDispatchers;
import kotlinx.coroutines.ExecutorsKt;

/**
 * Registers the {@link AppOpsAuditor} that logs accesses to private data made by the app.
 */
public final class AppOpsMonitor {

    private final Context context;
    private final CoroutineDispatchers dispatchers;

    public AppOpsMonitor(Context context, CoroutineDispatchers dispatchers) {
        this.context = context;
        this.dispatchers = dispatchers;
    }

    /**
     * Only from Android 11 (API 30) on, where noted-op callbacks exist; the auditor runs on the IO
     * dispatcher so its stack-trace logging stays off the main thread.
     */
    public void registerOpNotedCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            AppOpsManager appOpsManager = context.getSystemService(AppOpsManager.class);
            // getSystemService can return null, and in that case nothing is registered.
            if (appOpsManager != null) {
                appOpsManager.setOnOpNotedCallback(ExecutorsKt.asExecutor(dispatchers.io()),
                        new AppOpsAuditor());
            }
        }
    }
}
