/* Stand-in for the maker's java-common library (com.zendesk.service), which no registry here
 * serves: the checked exception the app's api2 tasks throw from a blocking execute(), built from
 * a cause or from an unsuccessful Retrofit response. */
package com.zendesk.service;

import retrofit2.Response;

public class ZendeskException extends Exception {

    private final ErrorResponse errorResponse;

    public ZendeskException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.errorResponse = cause instanceof ZendeskException
                ? ((ZendeskException) cause).errorResponse
                : RetrofitErrorResponse.throwable(cause);
    }

    public ZendeskException(Response<?> response) {
        super(response == null ? "No response" : "HTTP " + response.code() + " " + response.message());
        this.errorResponse = RetrofitErrorResponse.response(response);
    }

    /** Used by ErrorResponseAdapter.fromException to hand on the original error. */
    ErrorResponse errorResponse() {
        return errorResponse;
    }
}
