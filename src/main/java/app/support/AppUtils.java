package app.support;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class AppUtils {

    private static final Logger LOG = LoggerFactory.getLogger(AppUtils.class);

    private AppUtils() {}

    /**
     * A click listener that does nothing.
     */
    public static class NoOpClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            //no op, we are empty
        }
    }

    /**
     * Simple conversion from dp to pixels.
     */
    public static int dpToPx(Context context, int dimension) {
        // The dp value is scaled by the display density; for example 10dp at density 1.5 gives
        // 15.0.
        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dimension,
                context.getResources().getDisplayMetrics()
        );
        // Rounds up, so 10dp at density 1.25 gives 12.5 and then 13 px.
        return (int) Math.ceil(px);
    }

    /**
     * @return the version code for this application, or -1 if there was a problem.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // -1 is returned only when the package lookup fails.
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.warn("Could not get package name: %s", e.getMessage());
        }
        return -1;
    }

    /**
     * Tints a drawable with the given color from the given context, returns a new
     * tinted drawable.
     */
    public static Drawable tintDrawable(Context context, Drawable drawable, int color) {
        Drawable wrapped = DrawableCompat.wrap(drawable);
        // The drawable is mutated before tinting so the tint does not spread to other users of the
        // same drawable state.
        DrawableCompat.setTint(wrapped.mutate(),
                ContextCompat.getColor(
                        context, color
                ));
        return wrapped;
    }

    public static void recordException(Throwable throwable) {
        try {
            // Throws if Crashlytics has not been set up; that error is logged and swallowed.
            FirebaseCrashlytics.getInstance().recordException(throwable);
        } catch (Throwable t) {
            LOG.infoThrowable(t, "Crashlytics not initialised");
        }
    }
}
