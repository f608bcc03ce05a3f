/*
 * Finds the two buttons in the given root view and assigns them to the activity's fields; a
 * missing id or a non-Button view fails at lookup. unbind clears those fields and works only once.
 */
package com.zopim.ui.main;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zopim.android.R;

public class AppUpdateActivity_ViewBinding implements Unbinder {

    private AppUpdateActivity target;

    public AppUpdateActivity_ViewBinding(AppUpdateActivity target, View source) {
        this.target = target;

        target.mUpdateApp = Utils.findRequiredViewAsType(source, R.id.btnUpdateApp,
                "field 'mUpdateApp'", Button.class);
        target.mDismissUpdate = Utils.findRequiredViewAsType(source, R.id.btnDismissUpdate,
                "field 'mDismissUpdate'", Button.class);
    }

    @Override
    public void unbind() {
        AppUpdateActivity target = this.target;
        // The target is cleared on the first unbind, so a second call throws.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mUpdateApp = null;
        target.mDismissUpdate = null;
    }
}
