/*
 * Connects the LoginActivity view fields to views found by id under a source view, and clears them
 * again on unbind. Each lookup checks that the view exists and has the expected type, and the
 * quoted field name identifies which field failed.
 */
package com.zopim.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zopim.android.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // The type-checked lookups cast the view to the widget class the field declares; the two
    // underline views stay plain View.
    target.mStatusSpinner = Utils.findRequiredViewAsType(source, R.id.loginStatusSpinner, "field 'mStatusSpinner'", Spinner.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.loginEmailField, "field 'mEmail'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.loginPasswordField, "field 'mPassword'", EditText.class);
    target.mSavePassword = Utils.findRequiredViewAsType(source, R.id.loginSavePasswordCheckBox, "field 'mSavePassword'", CheckBox.class);
    target.mLoginButton = Utils.findRequiredViewAsType(source, R.id.loginSignInWithZopimButton, "field 'mLoginButton'", Button.class);
    target.mLoginWithZendeskButton = Utils.findRequiredViewAsType(source, R.id.loginSignInWithZendeskButton, "field 'mLoginWithZendeskButton'", Button.class);
    target.mDummyFocus = Utils.findRequiredViewAsType(source, R.id.dummyFocus, "field 'mDummyFocus'", LinearLayout.class);
    target.mEmailUnderLine = Utils.findRequiredView(source, R.id.emailUnderLine, "field 'mEmailUnderLine'");
    target.mPasswordUnderLine = Utils.findRequiredView(source, R.id.passwordUnderLine, "field 'mPasswordUnderLine'");
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // The target is cleared before the fields are, so a second unbind throws instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field lets the activity stop holding its views once bindings are cleared.
    target.mStatusSpinner = null;
    target.mEmail = null;
    target.mPassword = null;
    target.mSavePassword = null;
    target.mLoginButton = null;
    target.mLoginWithZendeskButton = null;
    target.mDummyFocus = null;
    target.mEmailUnderLine = null;
    target.mPasswordUnderLine = null;
  }
}
