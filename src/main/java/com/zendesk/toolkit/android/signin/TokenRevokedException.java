/*
 * Unchecked exception with a fixed message about an unusable access token; only code in this
 * package can construct it.
 */
package com.zendesk.toolkit.android.signin;

public class TokenRevokedException extends RuntimeException {

    TokenRevokedException() {
        super("The access token provided is expired, revoked, malformed or invalid for other reasons");
    }
}
