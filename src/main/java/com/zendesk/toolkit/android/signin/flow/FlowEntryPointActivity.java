/*
 * Base for activities that start a flow and return results through callback intents. The static
 * starter packs the theme, the caller's own extras, the success and error intents and the app
 * configuration into the launch intent. Once the activity runs, the extract methods read those
 * same keys back.
 */
package com.zendesk.toolkit.android.signin.flow;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.StyleRes;

import com.zendesk.toolkit.android.signin.AppConfiguration;
import com.zendesk.toolkit.android.signin.BaseActivity;
import com.zendesk.toolkit.android.signin.NetworkAwareActivity;

public abstract class FlowEntryPointActivity extends NetworkAwareActivity {

    private static final String KEY_INTENT_ERROR = "intentError";
    private static final String KEY_INTENT_SUCCESS = "intentSuccess";
    private static final String KEY_ZENDESK_APPLICATION = "zendeskApplication";

    protected static void startForCallbackIntent(Class<?> target, AppConfiguration app, @StyleRes int theme,
                                                 Activity caller, Intent successIntent, Intent errorIntent) {
        Intent intent = BaseActivity.putThemeToCallerIntent(new Intent(caller, target), theme);
        // The caller's extras are copied first, so the keys put below overwrite any caller extra
        // with the same name.
        intent.putExtras(caller.getIntent());

        // A missing callback intent is left out, so the matching extract method returns null.
        if (successIntent != null) {
            intent.putExtra(KEY_INTENT_SUCCESS, successIntent);
        }
        if (errorIntent != null) {
            intent.putExtra(KEY_INTENT_ERROR, errorIntent);
        }
        intent.putExtra(KEY_ZENDESK_APPLICATION, app);
        caller.startActivity(intent);
    }

    protected AppConfiguration extractAppConfiguration() {
        return (AppConfiguration) getIntent().getSerializableExtra(KEY_ZENDESK_APPLICATION);
    }

    protected Intent extractErrorIntent() {
        return getIntent().getParcelableExtra(KEY_INTENT_ERROR);
    }

    protected Intent extractSuccessIntent() {
        return getIntent().getParcelableExtra(KEY_INTENT_SUCCESS);
    }
}
