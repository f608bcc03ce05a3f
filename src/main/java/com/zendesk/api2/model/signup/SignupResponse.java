package com.zendesk.api2.model.signup;

/**
 * Outcome of an account sign-up: the HTTP status and its message.
 */
public class SignupResponse {
    /**
     * Immutable: both values are set once in the constructor, and code is kept exactly as given,
     * with no check of its range.
     */
    private final int code;
    private final String message;

    public SignupResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
