/*
 * Wraps a Google API client for Google Sign-In that requests the user's email and an ID token for
 * the given server client id. The constructor builds the client with auto-management tied to the
 * caller activity and registers itself for connection callbacks; once connected, it signs out the
 * current Google account. startSignInForResult launches the sign-in screen, and the caller passes
 * the returned Intent to parseGoogleSignInResult. isAuthenticationCancelled then tells a cancel
 * apart from other outcomes, and the static isPlayServicesAvailable reports whether Play services
 * is ready.
 */
package com.zendesk.toolkit.android.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zendesk.logger.Logger;
import com.zendesk.util.StringUtils;

class GooglePlayServicesManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "GooglePlayServicesManager";
    private final Activity callerActivity;
    private final GoogleApiClient googleApiClient;

    /**
     * A FragmentActivity is required because enableAutoManage needs one. A null activity or an
     * empty server client id fails at once with IllegalArgumentException.
     */
    GooglePlayServicesManager(final FragmentActivity callerActivity, final String serverClientId) {
        if (callerActivity == null) {
            throw new IllegalArgumentException("FragmentActivity cannot be null");
        }

        if (StringUtils.isEmpty(serverClientId)) {
            throw new IllegalArgumentException("Server client id cannot be empty");
        }

        this.callerActivity = callerActivity;

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(serverClientId)
                .build();

        this.googleApiClient = new GoogleApiClient.Builder(callerActivity)
                .enableAutoManage(callerActivity, this)
                .addConnectionCallbacks(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    static boolean isAuthenticationCancelled(final GoogleSignInResult result) {
        // A null result counts as cancelled, so callers need no separate null check. Otherwise
        // only the SIGN_IN_CANCELLED status code counts, and other failures return false.
        return (result == null) || (result.getStatus().getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED);
    }

    static boolean isPlayServicesAvailable(final Context context) {
        final GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        final int code = api.isGooglePlayServicesAvailable(context);
        // Any code other than SUCCESS counts as unavailable, including codes the user could
        // resolve by updating Play services.
        final boolean result = (code == ConnectionResult.SUCCESS);
        return result;
    }

    static GoogleSignInResult parseGoogleSignInResult(final Intent data) {
        return Auth.GoogleSignInApi.getSignInResultFromIntent(data);
    }

    @Override
    public void onConnected(Bundle bundle) {
        Logger.d(TAG, "Google API client connected");
        // Sign out the current Google account from the client once connected.
        Auth.GoogleSignInApi.signOut(googleApiClient);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Logger.d(TAG, "Google API client - connection failed: " + result.getErrorMessage());
    }

    @Override
    public void onConnectionSuspended(int i) {
        Logger.d(TAG, "Google API connection suspended");
    }

    void startSignInForResult(final int requestCode) {
        final Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // The result comes back to the caller activity's onActivityResult with this request code,
        // and its Intent must then be passed to parseGoogleSignInResult.
        this.callerActivity.startActivityForResult(signInIntent, requestCode);
    }
}
