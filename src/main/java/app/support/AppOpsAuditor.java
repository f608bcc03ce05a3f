/*
 * Receives app-op notifications from AppOpsManager and logs each noted operation at info level
 * with a trace. Asynchronous notes carry a message from the system, which is logged as it is.
 * Synchronous and self notes supply none, so those handlers capture the current thread's stack
 * with a new Throwable and join its frames one per line.
 */
package app.support;

import android.app.AppOpsManager;
import android.app.AsyncNotedAppOp;
import android.app.SyncNotedAppOp;
import android.util.Log;

import kotlin.collections.ArraysKt;

final class AppOpsAuditor  extends AppOpsManager.OnOpNotedCallback {

    private final void logPrivateAccess(String op, String message) {
        Log.i(AppOpsAuditor.class.getSimpleName(), "Private data accessed. Operation: " + op + "\nStack Trace:\n" + message);
    }

    @Override
    public void onAsyncNoted(AsyncNotedAppOp asyncNotedAppOp) {
        String op = asyncNotedAppOp.getOp();
        String message = asyncNotedAppOp.getMessage();
        this.logPrivateAccess(op, message);
    }

    @Override
    public void onNoted(SyncNotedAppOp syncNotedAppOp) {
        String op = syncNotedAppOp.getOp();
        StackTraceElement[] stackTrace = (new Throwable()).getStackTrace();
        // A limit of -1 means no truncation, so the "..." marker is never added; the top frames
        // are this handler's own.
        String message = ArraysKt.joinToString(stackTrace, "\n", "", "", -1, "...", null);
        this.logPrivateAccess(op, message);
    }

    @Override
    public void onSelfNoted(SyncNotedAppOp syncNotedAppOp) {
        String op = syncNotedAppOp.getOp();
        StackTraceElement[] stackTrace = (new Throwable()).getStackTrace();
        String message = ArraysKt.joinToString(stackTrace, "\n", "", "", -1, "...", null);
        this.logPrivateAccess(op, message);
    }

    public AppOpsAuditor() {
    }
}
