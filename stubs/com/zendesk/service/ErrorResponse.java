/* Stand-in for the maker's java-common library (com.zendesk.service), which no registry here
 * serves: the error description handed to ZendeskCallback.onError. The methods are the ones the
 * app's own implementation (com.zendesk.api2.SecondFactorErrorResponse) overrides. */
package com.zendesk.service;

import java.util.List;

public interface ErrorResponse {

    boolean isNetworkError();

    boolean isConversionError();

    boolean isHttpError();

    String getReason();

    int getStatus();

    String getUrl();

    String getResponseBody();

    String getResponseBodyType();

    List<Header> getResponseHeaders();
}
