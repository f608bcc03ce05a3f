/*
 * Base activity that applies a theme passed through the launching intent and shows snackbars over
 * a container view supplied by subclasses, keeping a reference to the persistent one so it can be
 * dismissed later.
 */
package com.zendesk.toolkit.android.signin;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

public abstract class BaseActivity extends AppCompatActivity {

    private static final String KEY_THEME = "keyTheme";
    /**
     * Zero means no caller theme was given, so only the library default is applied.
     */
    public static final int DEFAULT_THEME = 0;

    private Snackbar snackbar;

    private Snackbar buildSnackbar(View parentView, String message, boolean persistent) {
        return Snackbar.make(parentView, message, persistent ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG);
    }

    /**
     * Stores the theme id as an intent extra that extractTheme reads back; a null intent is
     * returned unchanged.
     */
    protected static Intent putThemeToCallerIntent(Intent callerIntent, int theme) {

        if (callerIntent != null) {
            callerIntent.putExtra(KEY_THEME, theme);
        }

        return callerIntent;
    }

    protected int extractTheme() {
        return getIntent().getIntExtra(KEY_THEME, DEFAULT_THEME);
    }

    protected void applyTheme() {
        Resources.Theme theme = getTheme();
        int themeId = extractTheme();

        if (themeId != DEFAULT_THEME) {
            // Both styles are applied without force, so attributes already set are kept: the
            // caller's theme is layered first and the default only fills attributes it left unset.
            theme.applyStyle(themeId, false);
        }

        theme.applyStyle(R.style.ToolkitAndroidSignInDefaultTheme, false);
    }

    protected abstract ViewGroup getContainerView();

    public void dismissPersistentSnackbar() {
        if (snackbar != null && snackbar.isShownOrQueued()) {
            snackbar.dismiss();
        }
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate, so a subclass that calls super first has the theme in
        // place before its own setup.
        applyTheme();
    }

    public void showSnackbar(String message, boolean persistent) {
        Snackbar snackbar = buildSnackbar(getContainerView(), message, persistent);
        // Only persistent snackbars are remembered, since timed ones dismiss themselves.
        if (persistent) {
            this.snackbar = snackbar;
        }
        snackbar.show();
    }
}
