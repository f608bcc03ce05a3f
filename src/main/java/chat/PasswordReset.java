package chat;

import android.content.Context;
import android.os.Bundle;

import app.http.HttpFetch;

/**
 * Requests a password reset email; isChina picks the domain passed to AppInfo.getDomain.
 */
public interface PasswordReset {

  public void requestReset(Context context, Bundle data, boolean isChina);


  void sendResetEmail(String email, boolean isChina, HttpFetch.Callback<String> handler);
}
