/*
 * Shared relay between the OAuth sign-in screen and whoever is waiting for its answer. Waiters add
 * a listener, and the screen calls a notify method, which reaches every listener registered at
 * that moment. Google Play sign-in results are first turned into an OAuthResult and then sent the
 * same way.
 */
package com.zendesk.toolkit.android.signin;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Carries the outcome of the OAuth sign-in screen back to whoever started it: a result, or a
 * cancel.
 */
class OAuthResultNotifier {

    interface Listener {
        void onAuthentication(OAuthResult result);

        void onAuthenticationCanceled();
    }

    /**
     * Iteration runs over a snapshot, so a listener can remove itself inside its callback, as
     * OAuthProvider's does, and other threads can add or remove listeners during a notify.
     * Duplicates are kept, and remove drops one copy.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    OAuthResultNotifier() {
    }

    void addListener(Listener listener) {
        listeners.add(listener);
    }

    void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    void notifyAuthentication(OAuthResult result) {
        for (Listener listener : listeners) {
            listener.onAuthentication(result);
        }
    }

    void notifyAuthenticationCanceled() {
        for (Listener listener : listeners) {
            listener.onAuthenticationCanceled();
        }
    }

    /**
     * A successful Google sign-in gives an incomplete result (email and ID token to exchange); a
     * failed one an invalid result.
     */
    void notifyGoogleSignInResult(GoogleSignInResult googleSignInResult) {
        // A null result, a failed result, or a success with no account all fall through to an
        // invalid result.
        GoogleSignInAccount account = googleSignInResult != null && googleSignInResult.isSuccess()
                ? googleSignInResult.getSignInAccount() : null;
        notifyAuthentication(account != null
                ? OAuthResult.incomplete(account.getEmail(), account.getIdToken())
                : OAuthResult.invalid());
    }
}
