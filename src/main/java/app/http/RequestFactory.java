/*
 * Contract for building a fetch from a response type, a URL and a string callback.
 */
package app.http;

public interface RequestFactory {
    HttpFetch<?> createRequest(Class<?> responseType, String url, HttpFetch.Callback<String> callback);
}
