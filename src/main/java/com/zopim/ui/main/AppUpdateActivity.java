/*
 * Shows an update prompt with an update button and a dismiss button. A true "APP_FORCE_UPDATE"
 * boolean extra in the launching intent makes the prompt mandatory: the dismiss button is hidden,
 * and the back key opens the home screen instead of closing this screen.
 */
package com.zopim.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zopim.android.R;

import base.BaseActivity;

import app.support.IntentLauncher;

public class AppUpdateActivity extends BaseActivity {

    @BindView(R.id.btnUpdateApp)
    Button mUpdateApp;

    @BindView(R.id.btnDismissUpdate)
    Button mDismissUpdate;

    /**
     * Set only in onCreate from the intent extra and read by onBackPressed; stays false when the
     * extra is absent.
     */
    private boolean forceUpdate = false;

    @Override
    public void onBackPressed() {
        // In the forced case the screen is not finished, so it stays on top of its task and shows
        // again when the user comes back.
        if (forceUpdate) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startMain);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upgrade);
        // Binding must follow setContentView, because the button lookups search the inflated
        // layout.
        ButterKnife.bind(this);

        // pre init view objects and functionality depending on app update type
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra("APP_FORCE_UPDATE", false)) {
                forceUpdate = true;
                // INVISIBLE hides the button but keeps its space in the layout.
                mDismissUpdate.setVisibility(View.INVISIBLE);
            }
        }

        mUpdateApp.setOnClickListener(this::onUpdateClicked);
        mDismissUpdate.setOnClickListener(this::onDismissClicked);
    }

    private void onUpdateClicked(View view) {
        IntentLauncher.openZopimInStore(this);
    }

    private void onDismissClicked(View view) {
        finish();
    }
}
