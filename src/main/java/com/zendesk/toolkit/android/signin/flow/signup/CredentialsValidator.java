/*
 * Checks sign-up credentials on the device before sending. The email must match Android's address
 * pattern, and the password must have at least five characters.
 */
package com.zendesk.toolkit.android.signin.flow.signup;

import android.util.Patterns;

/**
 * Local checks of the sign-up credentials: an email address, and a password that is not too
 * short.
 */
public class CredentialsValidator {

    private static final int MIN_PASSWORD_LENGTH = 5;

    public boolean email(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public boolean password(String password) {
        // Not trimmed: "abcde" passes and "abcd" fails, and spaces count as characters.
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }
}
