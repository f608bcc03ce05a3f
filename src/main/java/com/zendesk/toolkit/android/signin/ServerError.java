/*
 * Holder for the error, description and message fields of a server error body, filled by Gson in
 * ServerErrorBuilder; message has package access only.
 */
package com.zendesk.toolkit.android.signin;

public class ServerError {
    protected String error;
    protected String description;
    protected String message;

    public String getDescription() {
        return description;
    }

    public String getError() {
        return error;
    }

    String getMessage() {
        return message;
    }
}
