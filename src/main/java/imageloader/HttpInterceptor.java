/*
 * Turns an OkHttp request into a response and may throw IOException.
 */
package imageloader;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public interface HttpInterceptor {

    Response intercept(Request request) throws IOException;
}
