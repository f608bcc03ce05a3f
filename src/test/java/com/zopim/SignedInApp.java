package com.zopim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zopim.android.R;
import com.zopim.ui.loading.SplashActivity;
import com.zopim.ui.login.LoginActivity;
import com.zopim.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Test plumbing: the app pointed at a running stand-in, the login form, and the screens it opens. */
public final class SignedInApp {

    public final StandInServer server;
    public final ZopimApp app;
    /** The screens shown, the front one first; a screen is paused when the next one opens. */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    public SignedInApp() throws Exception {
        this(new StandInServer());
    }

    /** With the accounts of the given data (the shape of stubs/standin/accounts.json). */
    public SignedInApp(JsonObject accounts) throws Exception {
        this(new StandInServer(StandInServer.dataDir(), accounts));
    }

    private SignedInApp(StandInServer server) throws Exception {
        this.server = server;
        server.start(0);
        app = (ZopimApp) RuntimeEnvironment.getApplication();
        app.getSessionManager().setCluster(server.clusterSeed());
    }

    public void stop() {
        server.stop();
    }

    /** From the launcher to the login screen; types the login and presses sign in. */
    LoginActivity signIn(String email, String password) throws Exception {
        launch();
        LoginActivity login = follow(LoginActivity.class);
        // follow returns null after its 30 s of polling, so a launcher that never reaches login
        // fails here with a clear message.
        if (login == null) {
            throw new AssertionError("login screen not reached from the launcher");
        }
        ((TextView) login.findViewById(R.id.loginEmailField)).setText(email);
        ((TextView) login.findViewById(R.id.loginPasswordField)).setText(password);
        login.findViewById(R.id.loginSignInWithZopimButton).performClick();
        return login;
    }

    /** Signed in as alice and followed to the home screen. */
    public Activity home() throws Exception {
        signIn("alice@x.test", "alice-pass-1");
        Activity home = follow(MainActivity.class);
        if (home == null) {
            throw new AssertionError("home screen not reached");
        }
        return home;
    }

    /** The Zendesk Support app is installed, with a launcher screen; its screen's name is returned. */
    public ComponentName installSupportApp() {
        ComponentName supportApp = new ComponentName("com.zendesk.android", "com.zendesk.android.Launcher");
        // Adds both the activity and a MAIN/LAUNCHER filter to the shadow package manager, so
        // launcher queries and launch-intent lookups for that package find it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(supportApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(supportApp, launcher);
        return supportApp;
    }

    /** The user leaves the app (HOME): the front screen is paused and every shown screen stopped. */
    void leaveApp() {
        // Only the front screen is still resumed, since show paused each one under it; pausing it
        // first keeps Android's pause-before-stop order.
        if (!screens.isEmpty()) {
            screens.peek().pause();
        }
        for (ActivityController<? extends Activity> screen : screens) {
            // Screens that have finished or been destroyed are not stopped again.
            if (!screen.get().isFinishing() && !screen.get().isDestroyed()) {
                screen.stop();
            }
        }
    }

    /** The user comes back to the app left with leaveApp: the front screen starts and resumes again. */
    Activity comeBack() {
        // restart and then resume take the front screen from stopped back to resumed, so it
        // expects leaveApp to have stopped it; with no screen shown, peek is null and this throws.
        return screens.peek().restart().resume().get();
    }

    /** The user taps the app's launcher icon: its MAIN/LAUNCHER screen shows. */
    Activity launch() {
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent is handed to a directly built splash screen, so its action and
        // categories match a launcher tap.
        return show(Robolectric.buildActivity(SplashActivity.class, start));
    }

    /** Starts each activity the app opens, as Android would, until one of the given class shows. */
    <A extends Activity> A follow(Class<A> target) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            // Each pass runs the main looper and then takes one intent off the app's
            // started-activity queue; a taken intent is gone, so anything not followed is lost to
            // later checks.
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            // other apps' screens (the system's permission prompt, a browser) are not followed
            if (next != null && next.getComponent() != null
                    && app.getPackageName().equals(next.getComponent().getPackageName())) {
                Activity activity = show(Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next));
                // Screens of other classes stay on the stack under the target; null comes back
                // once 30 s pass without the target.
                if (target.isInstance(activity)) {
                    return target.cast(activity);
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    private Activity show(ActivityController<? extends Activity> screen) {
        // The current front is paused before the new screen is set up, just as Android pauses the
        // old activity first.
        if (!screens.isEmpty()) {
            screens.peek().pause();
        }
        screens.push(screen);
        return screen.setup().get();
    }

    /** The front screen is made anew with its saved state, as on a rotation. */
    Activity recreate() {
        return screens.peek().recreate().get();
    }

    /** Back from the front screen to the one under it. */
    Activity back() {
        // Needs at least two screens: the popped front is torn down fully, then the paused one
        // under it resumes.
        screens.pop().pause().stop().destroy();
        return screens.peek().resume().get();
    }

    /** The front screen finished itself: as on Android, its result reaches the screen under it, which resumes. */
    Activity finished() {
        ActivityController<? extends Activity> front = screens.pop();
        Activity under = screens.peek().get();
        front.pause();
        // The result is delivered to the screen under before it resumes, keeping Android's order
        // of onActivityResult before onResume; the finished screen is stopped and destroyed only
        // afterwards.
        shadowOf(under).receiveResult(front.get().getIntent(), shadowOf(front.get()).getResultCode(),
                shadowOf(front.get()).getResultIntent());
        screens.peek().resume();
        front.stop().destroy();
        return under;
    }

    /** Lets the main thread run until the condition holds (the stand-in answers on its own threads). */
    public boolean await(BooleanSupplier condition) throws InterruptedException {
        // With 15 000 ms and a 50 ms sleep plus a looper run between checks, the condition is
        // tried up to about 300 times.
        return await(15_000, condition);
    }

    /** As await, for a wait longer than its 15 s (the app's own wall-clock timers). */
    boolean await(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // The looper runs before each check so callbacks posted from the server's threads are
            // handled first; a timeout returns false instead of throwing, leaving the message to
            // the caller's assert.
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    static void idle() {
        idle(300);
    }

    static void idle(long millis) {
        // Advances the paused main looper's clock by the given time and runs every task that falls
        // due in it; no real time is waited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts shown under a view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // An invisible view hides its whole subtree, so its children are never visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; each parent is visited before its children, which gives layout
        // order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
