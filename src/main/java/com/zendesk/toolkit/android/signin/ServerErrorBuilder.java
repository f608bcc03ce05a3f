/*
 * Turns the error body of a failed HTTP response into a ServerError, or into another given class,
 * with Gson. The result is null when there is no body, when reading or parsing the body throws, or
 * when a throwable is not a retrofit HttpException. getInstance creates one shared instance on
 * first call.
 */
package com.zendesk.toolkit.android.signin;

import com.google.gson.Gson;

import retrofit2.HttpException;
import retrofit2.Response;

public class ServerErrorBuilder {
    private static ServerErrorBuilder instance;
    private final Gson gson = new Gson();

    private ServerErrorBuilder() {

    }

    public static ServerErrorBuilder getInstance() {
        if (instance == null) {
            instance = new ServerErrorBuilder();
        }
        return instance;
    }

    <T> T build(Response response, Class<T> tClass) {
        // Any exception, whether from reading the body or from Gson, ends in null, so callers must
        // treat null as "no parsable error".
        try {
            // the error body can only be read once
            String errorBodyString = response.errorBody() == null ? null : response.errorBody().string();
            return errorBodyString == null ? null : gson.fromJson(errorBodyString, tClass);
        } catch (Exception e) {
            return null;
        }
    }

    public ServerError buildServerError(Throwable throwable) {
        if (throwable instanceof HttpException) {
            // Only HttpException carries a response; any other throwable, including a network
            // failure, gives null.
            return buildServerError(((HttpException) throwable).response());
        }
        return null;
    }

    public ServerError buildServerError(Response response) {
        try {
            String errorBodyString = response.errorBody() == null ? null : response.errorBody().string();
            return errorBodyString == null ? null : gson.fromJson(errorBodyString, ServerError.class);
        } catch (Exception e) {
            return null;
        }
    }
}
