/*
 * Drives the app the way a device launcher would and follows it screen by screen under
 * Robolectric. start() can boot a StandInServer and seed the CLUSTER_KEY preference on disk before
 * anything reads it, then hands off to run(). run() loops: resolve the pending intent to an
 * activity in the package, build and set it up, drain the main looper, print its texts, optionally
 * fill and submit the login form, then poll for the next started activity. The walk ends when no
 * intent arrives in time, one resolves outside the package, or the step budget runs out. The last
 * screen is then drawn to a PNG.
 */
package com.zopim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (see README), not a test: its name matches no test pattern, so the plain test
 * run leaves it out. It does what Android does to start the app from its launcher: the Application
 * named in the manifest, then the MAIN/LAUNCHER activity, then each activity the app starts, and it
 * prints each screen's title and visible texts and writes target/screen.png of the last screen.
 * Settings (system properties): start.email and start.password are typed into the login form's
 * email and password fields, as a person would; start.steps is how many screens to follow;
 * start.backend=HOST:PORT points the app at a chat back end (the preference CLUSTER_KEY, written
 * before the app starts, as a device keeps it), and start.standin=true starts the back-end
 * stand-in of stubs/standin on this machine and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppLauncher {

    /**
     * Builds the data directory and the preference file name, so it must equal the app's package
     * for the app to read that file as its default preferences.
     */
    private static final String PACKAGE = "com.zopim.android";

    @Test
    public void start() throws Exception {
        // An explicit start.backend is used unless start.standin is true, in which case the
        // server's host replaces it.
        String backend = System.getProperty("start.backend");
        StandInServer standIn = null;
        if (Boolean.getBoolean("start.standin")) {
            standIn = new StandInServer();
            // Started before host(), proxyPort() and remoteConfigUrl() are read, since their
            // values configure the app below.
            standIn.start(0);
            backend = standIn.host();
            // the app's fixed https reset address reaches the stand-in through the JVM's proxy setting
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(standIn.proxyPort()));
            // Remote Config's replacement asks the stand-in too
            System.setProperty("remoteconfig.fetch.url", standIn.remoteConfigUrl());
            System.out.println("stand-in back end on " + backend);
        }
        if (backend != null) {
            writePreference("CLUSTER_KEY",
                    "{\"CLUSTERS\":{\"US\":[\"" + backend + "\"]},\"NEAR_MAP\":{\"DEFAULT\":\"US\"}}");
        }
        // The finally stops the server even when run() throws, so a failed launch does not leave
        // it running.
        try {
            run();
        } finally {
            if (standIn != null) {
                standIn.stop();
            }
        }
    }

    private void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        // Defaults to six screens; zero or less skips the loop, and no screenshot is written.
        int steps = Integer.getInteger("start.steps", 6);
        for (int step = 0; intent != null && step < steps; step++) {
            ComponentName target = intent.getComponent();
            // Implicit intents carry no component and are resolved through the package manager;
            // one that resolves to nothing or to another package ends the walk instead of building
            // a foreign activity.
            if (target == null) {
                ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
                if (resolved == null || !app.getPackageName().equals(resolved.activityInfo.packageName)) {
                    System.out.println("== leaves the app: " + intent);
                    break;
                }
                target = new ComponentName(app, resolved.activityInfo.name);
            }
            // setup() runs the lifecycle through resume and makes the window visible, so the
            // screen is laid out before printing; passing the intent hands its extras to the
            // activity.
            screen = Robolectric.buildActivity(
                    Class.forName(target.getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            idle();
            print(screen);
            // After a submitted login, the looper is drained again and the screen reprinted to
            // show what the click changed.
            if (typeCredentials(screen)) {
                idle();
                print(screen);
            }
            // A null here, once the wait expires, ends the loop through the intent != null check.
            intent = nextStartedActivity(app);
        }
        if (screen != null) {
            writePng(screen, new File("target/screen.png"));
        }
    }

    /** Waits a while for the app to open its next screen; it may wait for the network first. */
    private static Intent nextStartedActivity(Application app) throws InterruptedException {
        // start.wait defaults to 15000 ms of wall-clock time, leaving room for replies arriving on
        // background threads.
        long end = System.currentTimeMillis() + Long.getLong("start.wait", 15_000);
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // Advancing the main looper between polls lets posted callbacks that start the next
            // activity run; the 100 ms sleep gives real time to other threads.
            idle();
            Thread.sleep(100);
        }
        return null;
    }

    /** Writes a default preference of the app before it starts, where Android keeps them. */
    private static void writePreference(String key, String value) throws Exception {
        // The path mirrors Android's layout inside Robolectric's temp directory:
        // <package>-dataDir/shared_prefs/<package>_preferences.xml.
        File prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists(PACKAGE + "-dataDir")
                .resolve("shared_prefs").resolve(PACKAGE + "_preferences.xml").toFile();
        prefs.getParentFile().mkdirs();
        // Escapes & first so the entities added afterwards are not escaped again; the key goes in
        // as is and must need no escaping.
        String escaped = value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
        // The file is overwritten whole, so it holds only this one preference.
        java.nio.file.Files.writeString(prefs.toPath(), "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n"
                + "<map>\n    <string name=\"" + key + "\">" + escaped + "</string>\n</map>\n");
    }

    private static void idle() {
        // The paused main looper runs only what is due; moving its clock two seconds also runs
        // posts delayed within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName() + ": " + activity.getTitle());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // INVISIBLE and GONE views are skipped with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText falls back to its hint, so an unfilled form still shows its
            // labels; empty results are dropped below.
            CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("   " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    /** Types the given email and password into the screen's fields and presses its login button. */
    private static boolean typeCredentials(Activity activity) {
        String email = System.getProperty("start.email");
        String password = System.getProperty("start.password");
        // Ids are looked up by name at run time, so a screen without these views makes the method
        // return false.
        TextView emailField = find(activity, "loginEmailField");
        TextView passwordField = find(activity, "loginPasswordField");
        View login = find(activity, "loginSignInWithZopimButton");
        // Nothing is typed unless both properties and all three views exist; false keeps run()
        // from reprinting the screen.
        if (email == null || password == null || emailField == null || passwordField == null || login == null) {
            return false;
        }
        emailField.setText(email);
        passwordField.setText(password);
        login.performClick();
        return true;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        // getIdentifier returns 0 for an unknown name; the unchecked cast means a wrong T fails at
        // the caller's assignment.
        return id == 0 ? null : (T) activity.findViewById(id);
    }

    private static void writePng(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // 720x1280 pixels is the 360dp x 640dp xhdpi screen of @Config at two pixels per dp, so
        // view tree and bitmap match.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // The class's native graphics mode makes this draw real pixels.
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
