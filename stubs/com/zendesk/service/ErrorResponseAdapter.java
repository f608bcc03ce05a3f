/* Stand-in for the maker's java-common library (com.zendesk.service), which no registry here
 * serves: a plain ErrorResponse that only carries a reason (no HTTP exchange behind it). */
package com.zendesk.service;

import java.util.Collections;
import java.util.List;

public class ErrorResponseAdapter implements ErrorResponse {

    private final String reason;

    public ErrorResponseAdapter(String reason) {
        this.reason = reason;
    }

    /** A ZendeskException keeps the error it was made from; anything else becomes its message. */
    public static ErrorResponse fromException(Throwable throwable) {
        if (throwable instanceof ZendeskException) {
            return ((ZendeskException) throwable).errorResponse();
        }
        String message = throwable == null ? null : throwable.getMessage();
        return new ErrorResponseAdapter(message != null ? message
                : throwable == null ? "Unknown error" : throwable.getClass().getName());
    }

    @Override
    public boolean isNetworkError() {
        return false;
    }

    @Override
    public boolean isConversionError() {
        return false;
    }

    @Override
    public boolean isHttpError() {
        return false;
    }

    @Override
    public String getReason() {
        return reason;
    }

    @Override
    public int getStatus() {
        return -1;
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public String getResponseBody() {
        return "";
    }

    @Override
    public String getResponseBodyType() {
        return "";
    }

    @Override
    public List<Header> getResponseHeaders() {
        return Collections.emptyList();
    }

    @Override
    public String toString() {
        return "ErrorResponse: " + reason;
    }
}
