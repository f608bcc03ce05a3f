package app.support;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Just a noddy wrapper to provide convenience methods for manipulating the IME (keyboard).
 */
public class ImeUtils {

    private static final Logger LOG = LoggerFactory.getLogger(ImeUtils.class);

    /**
     * Show the keyboard, given a view to focus on.
     *
     * @param focusView The view to focus.
     */
    public static void showKeyboard(Activity activity, View focusView) {
        // The service may be null, so showing is skipped in that case.
        InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (inputMgr != null) {
            // SHOW_IMPLICIT is a soft request that the system may ignore.
            inputMgr.showSoftInput(focusView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Hides the keyboard, with activity.
     */
    public static void hideKeyboard(Activity activity) {
        // Unlike showKeyboard, the manager is not null-checked here.
        InputMethodManager inputManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token, so nothing is hidden.
        if (activity.getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
