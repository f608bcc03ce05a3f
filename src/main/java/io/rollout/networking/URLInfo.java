/*
 * Holds the parts of one request: a base URL, a path appended to it, parameters, the HTTP method
 * and whether it targets the CDN. The factories fix the pairing: fromApi uses POST with the flag
 * false, and fromCache uses GET with the flag true.
 */
package io.rollout.networking;

import java.net.URL;
import java.util.Map;

public class URLInfo {

  protected URLInfo(
          URL url,
          String path,
          Map<String, Object> parameters,
          String httpMethod,
          boolean callCDN) {

    this.url = url;
    this.path = path;
    this.method = httpMethod;
    this.parameters = parameters;
    this.fromCache = callCDN;
  }

  public static URLInfo fromApi(URL url, String path, Map<String, Object> parameters) {

    return new URLInfo(url, path, parameters, "POST", false);
  }

  public static URLInfo fromCache(URL url, String path, Map<String, Object> parameters) {

    return new URLInfo(url, path, parameters, "GET", true);
  }

  private URL url;
  private String path;
  private String method;
  private Map<String, Object> parameters;

  /**
   * Set from callCDN; RequestSender chooses its method from getMethod, not from this flag.
   */
  private boolean fromCache;

  public String getMethod() {
    return method;
  }

  public Map<String, Object> getParameters() {
    return this.parameters;
  }

  public String getPath() {
    return path;
  }

  public URL getUrl() {
    return url;
  }

  public boolean isFromCache() {
    return fromCache;
  }
}
