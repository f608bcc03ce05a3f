package com.zopim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zopim.android.R;
import com.zopim.ui.login.LoginActivity;
import com.zopim.ui.main.MainActivity;

import org.robolectric.Robolectric;

import java.time.Duration;

/** Signs in on the login screen against the stand-in and follows the started activities to home. */
final class SignedIn {

    /** Every activity started so far, as Android keeps them in the task. */
    static final java.util.List<org.robolectric.android.controller.ActivityController<? extends Activity>> STARTED =
            new java.util.ArrayList<>();

    private SignedIn() {
    }

    /** The user leaves the app (HOME): each shown activity is paused and stopped. */
    static void leaveApp() {
        for (org.robolectric.android.controller.ActivityController<? extends Activity> c : STARTED) {
            if (!c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop();
            }
        }
    }

    static Activity home(ZopimApp app) throws Exception {
        STARTED.clear();
        org.robolectric.android.controller.ActivityController<LoginActivity> controller =
                Robolectric.buildActivity(LoginActivity.class).setup();
        STARTED.add(controller);
        LoginActivity login = controller.get();
        ((TextView) login.findViewById(R.id.loginEmailField)).setText("alice@x.test");
        ((TextView) login.findViewById(R.id.loginPasswordField)).setText("alice-pass-1");
        login.findViewById(R.id.loginSignInWithZopimButton).performClick();
        Activity home = follow(app, MainActivity.class);
        if (home == null) {
            throw new AssertionError("home screen not reached");
        }
        return home;
    }

    /** Starts each activity the app opens, as Android would, until one of the given class shows. */
    static Activity follow(ZopimApp app, Class<? extends Activity> target) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            idle(300);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                org.robolectric.android.controller.ActivityController<? extends Activity> controller =
                        Robolectric.buildActivity(
                                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup();
                STARTED.add(controller);
                Activity activity = controller.get();
                if (target.isInstance(activity)) {
                    return activity;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds (the stand-in answers on its own threads). */
    static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            idle(200);
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
