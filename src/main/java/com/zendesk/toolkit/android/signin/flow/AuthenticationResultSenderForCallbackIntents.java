/*
 * Delivers the flow's outcome by starting one of two caller-supplied callback intents from the
 * host activity. A SUCCESS type selects the success intent, and every other type, including null,
 * selects the error intent. If the chosen intent is absent, nothing is sent. The result is
 * attached through AuthenticationResultIntentMapper, and a token is added only on the token
 * exchange path.
 */
package com.zendesk.toolkit.android.signin.flow;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zendesk.toolkit.android.signin.ApplicationToken;
import com.zendesk.toolkit.android.signin.AuthenticationResultType;

class AuthenticationResultSenderForCallbackIntents implements AuthenticationResultSender {

    private final Activity hostActivity;
    private final Intent successIntent;
    private final Intent errorIntent;

    AuthenticationResultSenderForCallbackIntents(Activity hostActivity, Intent successIntent, Intent errorIntent) {
        this.hostActivity = hostActivity;
        this.successIntent = successIntent;
        this.errorIntent = errorIntent;
    }

    private boolean hasIntentCallback() {
        return successIntent != null || errorIntent != null;
    }

    private boolean isSuccess(@Nullable AuthenticationResultType resultType) {
        return resultType != null && resultType.equals(AuthenticationResultType.SUCCESS);
    }

    private void sendByIntentCallback(@NonNull AuthenticationResultType resultType, @Nullable ApplicationToken token) {
        // For example, ERROR_NO_REQUIRED_PRODUCT goes to the error intent.
        Intent targetIntent = isSuccess(resultType) ? successIntent : errorIntent;

        if (targetIntent == null) {
            return;
        }

        targetIntent = token == null ?
                AuthenticationResultIntentMapper.buildResultIntent(targetIntent, resultType) :
                AuthenticationResultIntentMapper.buildResultIntent(targetIntent, resultType, token);
        startCallbackIntent(targetIntent);
    }

    private void startCallbackIntent(Intent callbackIntent) {
        if (callbackIntent == null) {
            return;
        }

        // The callback starts as the root of a new task, and any activities already in that task
        // are cleared.
        callbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        hostActivity.startActivity(callbackIntent);
    }

    @Override
    public void sendApplicationTokenExchangeResult(@Nullable ApplicationToken applicationToken) {
        // Returns early when the caller supplied neither callback intent.
        if (!hasIntentCallback()) {
            return;
        }

        // The token's validity decides the route. A valid token sends SUCCESS through the success
        // intent, and an invalid one sends ERROR through the error intent with the token still
        // attached.
        AuthenticationResultType authenticationResultType = AuthenticationResultType.ERROR;

        if (applicationToken.isValid()) {
            authenticationResultType = AuthenticationResultType.SUCCESS;
        }

        sendByIntentCallback(authenticationResultType, applicationToken);
    }

    @Override
    public void sendAuthenticationResultType(@Nullable AuthenticationResultType authenticationResultType) {
        // The type alone is sent, with no token extra.
        sendByIntentCallback(authenticationResultType, null);
    }
}
