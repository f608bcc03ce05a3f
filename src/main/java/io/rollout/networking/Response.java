package io.rollout.networking;

import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response object that represents a server call response.
 */
public class Response implements Serializable {

  private static final Charset UTF8 = Charset.forName("UTF-8");

  private byte[] data;
  private Map<String, List<String>> headers;
  private int statusCode;

  public Response(int statusCode, Map<String, List<String>> headers, byte[] content) {
    this.data = content;
    this.headers = headers;
    this.statusCode = statusCode;
  }

  public static Response createFromNetworkResponse(okhttp3.Response response) throws IOException {
    // Reads the whole body into memory, which consumes and closes the network body.
    return new Response(response.code(), response.headers().toMultimap(), response.body().bytes());
  }

  @Override
  public boolean equals(final Object someOtherObject) {
    // Equality looks only at the body bytes, not at the status or headers. hashCode is not
    // overridden, so equal responses can land in different buckets of a hash set or map.
    if (someOtherObject == null || !(someOtherObject instanceof Response)) {
      return false;
    } else {
      return Arrays.equals(getData(), ((Response) someOtherObject).getData());
    }
  }

  public byte[] getData() {
    return data;
  }

  /**
   * Parses the UTF8data as a JSONObject.
   *
   * @return JSONObject parsed from the UTF8data
   */
  public JSONObject getJSONObject() throws JSONException {
    return new JSONObject(getString());
  }

  public int getStatusCode() {
    return statusCode;
  }

  /**
   * Parses the UTF8data as a String.
   *
   * @return String parsed from the UTF8data
   */
  public String getString() {
    // Throws a NullPointerException when data is null, for example a cached entry with no "data".
    return new String(getData(), UTF8);
  }

}
