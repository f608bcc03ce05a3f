/*
 * Hands the launch decision to SplashRouter, which receives the application and this activity.
 * Navigation then runs as a delayed main-thread task that starts the chosen screen, finishes the
 * splash and applies a fade transition.
 */
package com.zopim.ui.loading;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.zopim.ZopimApp;
import com.zopim.android.R;

/**
 * Launcher entry: SplashRouter picks the first screen (login, loading or main) and this activity
 * opens it after a short delay, then finishes.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Bound to the main looper, so delayed navigation runs on the UI thread; onDestroy clears
     * every message it holds.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SplashRouter().route((ZopimApp) getApplication(), this);
    }

    @Override
    protected void onDestroy() {
        // A pending navigation of a destroyed instance is dropped; a recreated one routes again.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Starts the given screen after delayMillis and closes the splash screen.
     */
    void openActivity(final Class<?> activityClass, long delayMillis) {
        handler.postDelayed(() -> {
            startActivity(new Intent(SplashActivity.this, activityClass));
            finish();
            // Called right after finish, so the fade replaces the default close animation.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }, delayMillis);
    }
}
