/* Stand-in for the maker's java-common library (com.zendesk.service), which no registry here
 * serves: an ErrorResponse built from a failed Retrofit call (a non-2xx response or a throwable:
 * an IOException counts as a network error, anything else as a conversion error). */
package com.zendesk.service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;
import okhttp3.ResponseBody;
import retrofit2.Response;

public class RetrofitErrorResponse implements ErrorResponse {

    private final Throwable throwable;
    private final Response<?> response;

    private RetrofitErrorResponse(Throwable throwable, Response<?> response) {
        this.throwable = throwable;
        this.response = response;
    }

    public static RetrofitErrorResponse throwable(Throwable throwable) {
        return new RetrofitErrorResponse(throwable, null);
    }

    public static RetrofitErrorResponse response(Response<?> response) {
        return new RetrofitErrorResponse(null, response);
    }

    @Override
    public boolean isNetworkError() {
        return throwable instanceof IOException;
    }

    @Override
    public boolean isConversionError() {
        return throwable != null && !(throwable instanceof IOException);
    }

    @Override
    public boolean isHttpError() {
        return throwable == null && response != null && !response.isSuccessful();
    }

    @Override
    public String getReason() {
        if (throwable != null) {
            return throwable.getMessage();
        }
        return response != null ? response.message() : "";
    }

    @Override
    public int getStatus() {
        return response != null ? response.code() : -1;
    }

    @Override
    public String getUrl() {
        return response != null ? response.raw().request().url().toString() : "";
    }

    @Override
    public String getResponseBody() {
        ResponseBody body = response != null ? response.errorBody() : null;
        if (body == null) {
            return "";
        }
        try {
            return body.string();
        } catch (IOException e) {
            return "";
        }
    }

    @Override
    public String getResponseBodyType() {
        ResponseBody body = response != null ? response.errorBody() : null;
        return body != null && body.contentType() != null ? body.contentType().toString() : "";
    }

    @Override
    public List<Header> getResponseHeaders() {
        List<Header> list = new ArrayList<>();
        if (response != null) {
            Headers headers = response.headers();
            for (int i = 0; i < headers.size(); i++) {
                list.add(new Header(headers.name(i), headers.value(i)));
            }
        }
        return list;
    }
}
