/*
 * Request factory that ignores the requested response type and always builds a StringFetch for the
 * given URL and callback.
 */
package app.http;

public class DefaultRequestFactory implements RequestFactory {

    @Override
    public HttpFetch<?> createRequest(Class<?> responseType, String url, HttpFetch.Callback<String> callback) {
        return new StringFetch(url, callback);
    }
}
