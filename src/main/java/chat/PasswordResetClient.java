/*
 * Sends a password reset request for an email address and reports the outcome as a local
 * broadcast. requestReset reads the address from the bundle and passes it to sendResetEmail.
 * sendResetEmail builds the reset URL on the domain that AppInfo picks and starts a String
 * request. The request's callback turns the response into a success or a failure broadcast.
 */
package chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.http.HttpFetch;
import app.http.RequestFactory;
import app.support.Logger;
import app.support.LoggerFactory;
import app.support.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordResetClient implements PasswordReset {
  private static final Logger log = LoggerFactory.getLogger(PasswordReset.class);

  private final RequestFactory apiClient;

  public PasswordResetClient(RequestFactory apiClient) {
    this.apiClient = apiClient;
  }

  private void notifyFailure(Context context) {
    log.verbose("Password reset failed");

    // Both outcomes use the same action. Receivers can tell them apart only by the "__status"
    // extra, which is "ok" on success and absent on failure.
    Intent i = new Intent("com.zopim.android.PASSWORD_RESET");
    i.putExtra("INTENT_ACTION_KEY", "com.zopim.android.PASSWORD_RESET");

    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(i);
  }

  private void notifySuccess(Context context) {
    log.verbose("Password reset success");

    Intent i = new Intent("com.zopim.android.PASSWORD_RESET");
    i.putExtra("INTENT_ACTION_KEY", "com.zopim.android.PASSWORD_RESET");
    i.putExtra("__status", "ok");

    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(i);
  }

  @Override
  public void requestReset(final Context context, Bundle data, boolean isChina) {
    log.verbose("Password reset requested");

    sendResetEmail(data.getString("EXTRA_EMAIL"), isChina, new HttpFetch.Callback<String>() {
      @Override
      public void onSuccess(String data) {
        boolean success = false;

        if (!TextUtils.isEmpty(data)) {
          try {
            JSONObject json = new JSONObject(data);
            // Success needs a JSON object whose "__status" string is exactly "ok". An empty body,
            // malformed JSON, or a missing key (getString then throws JSONException) all end in
            // the failure broadcast.
            success = "ok".equals(json.getString("__status"));
          } catch (JSONException e) {
            log.errorThrowable(e, "Error parsing forgot password response.");
          }
        }

        if (success) {
          notifySuccess(context);
        } else {
          notifyFailure(context);
        }
      }

      @Override
      public void onError(Throwable thrown) {
        notifyFailure(context);
      }
    });
  }

  @Override
  public void sendResetEmail(String email, boolean isChina, final HttpFetch.Callback<String> handler) {
    String url = String.format("https://www.%s",
        AppInfo.getDomain(isChina) + "/resetpassword?email=");

    try {
      // URLEncoder applies form encoding, so "a b+c@x" becomes "a+b%2Bc%40x".
      url += URLEncoder.encode(email, "utf-8");

      apiClient.createRequest(String.class, url, handler).start();
    } catch (UnsupportedEncodingException e) {
      log.errorThrowable(e, "Error creating password reset URL.");
      // Reports the encoding failure through onError, so a request started by requestReset still
      // ends in the failure broadcast.
      if (handler != null) {
        handler.onError(new RuntimeException("Error creating password reset URL."));
      }
    }
  }
}
