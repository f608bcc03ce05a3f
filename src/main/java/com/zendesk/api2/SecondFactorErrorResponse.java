/*
 * Wraps a Retrofit response as an ErrorResponse that stands for a second-factor challenge, which
 * TwoFactorAuthCallbackAdapter sends to onError for 202 replies instead of onSuccess. The status
 * is fixed, and the error-kind flags all return false. URL, headers and body are read from the
 * wrapped response, and each falls back to an empty value when the response or that part is
 * absent.
 */
package com.zendesk.api2;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.Header;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import retrofit2.Response;

public class SecondFactorErrorResponse implements ErrorResponse {

    private final Response response;

    public SecondFactorErrorResponse(Response response) {
        this.response = response;
    }

    @Override
    public boolean isHttpError() {
        // Returns false even though the reply came over HTTP, so callers that branch on this flag
        // treat the challenge apart from an ordinary failed request.
        return false;
    }

    @Override
    @Deprecated
    public boolean isConversionError() {
        return false;
    }

    @Override
    @Deprecated
    public boolean isNetworkError() {
        return false;
    }

    @Override
    public int getStatus() {
        // Constant, not read from the response; it matches the only code for which the adapter
        // builds this object.
        return 202;
    }

    @Override
    public String getReason() {
        return null;
    }

    @Override
    public String getUrl() {
        return response != null && response.raw().request() != null && response.raw().request().url() != null ? response.raw().request().url().toString() : "";
    }

    @Override
    public String getResponseBodyType() {
        return response != null && response.errorBody() != null ? response.errorBody().contentType().toString() : "";
    }

    @Override
    public List<Header> getResponseHeaders() {
        List<Header> responseHeaders = new ArrayList<>();
        if (response != null && response.headers() != null) {
            if (response.headers().size() > 0) {
                final Headers headers = response.headers();
                // Each name is added once with headers.get(name), which yields the last value for
                // that name, so a repeated header becomes one entry.
                for (String name : headers.names()) {
                    responseHeaders.add(new Header(name, headers.get(name)));
                }
            }
        }
        return responseHeaders;
    }

    @Override
    public String getResponseBody() {
        if (response != null && response.errorBody() != null) {
            try {
                // An IOException while reading falls through to the empty-string return below.
                return new String(response.errorBody().bytes(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError("UTF-8 must be supported");
            } catch (IOException e) {

            }
        }
        return "";
    }
}
