/*
 * Callback interface that the library calls after an account has finished signing in.
 */
package com.zendesk.toolkit.android.signin;

/**
 * Told when an account has signed in.
 */
public interface LoginListener {
    void onLogin();
}
