/*
 * Turns a URLInfo into an OkHttp request and runs it synchronously on the given client. POST sends
 * the parameters as a JSON body, GET appends them as query parameters, and any other method
 * throws.
 */
package io.rollout.networking;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class RequestSender {

  static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

  private OkHttpClient client;

  private static URL buildUrl(URLInfo info) throws MalformedURLException {
    // The path is appended as plain text, so it must begin with "/", as the paths built by
    // URLBuilder do.
    return new URL(info.getUrl().toString() + info.getPath());
  }

  private static HttpUrl buildHttpUrl(URLInfo info) throws MalformedURLException {
    HttpUrl.Builder httpUrlBuilder = HttpUrl.get(buildUrl(info)).newBuilder();

    final Map<String, Object> params = info.getParameters();

    if (params != null) {
      for (String paramName : params.keySet()) {
        // Each value is sent as its toString() text, so a null value throws NullPointerException.
        httpUrlBuilder.addQueryParameter(paramName, params.get(paramName).toString());
      }
    }

    return httpUrlBuilder.build();
  }

  public RequestSender(OkHttpClient client) {
    this.client = client;
  }

  public okhttp3.Response sendRequest(URLInfo info) throws IOException {

    Request.Builder builder = new Request.Builder();
    Request request;

    if (info.getMethod().equals("POST")) {

      HttpUrl url = HttpUrl.get(buildUrl(info)).newBuilder().build();

      // The parameter map becomes one JSON object, sent with a UTF-8 JSON media type.
      final JSONObject requestBodyJson = new JSONObject(info.getParameters());
      RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, requestBodyJson.toString());

      request = builder.post(body).url(url).build();
    } else if (info.getMethod().equals("GET")) {

      HttpUrl url = buildHttpUrl(info);

      request = builder.get().url(url).build();
    } else {
      throw new MalformedURLException("No method for request");
    }

    // execute blocks until the response arrives, and the caller must close the returned response.
    return this.client.newCall(request).execute();
  }
}
