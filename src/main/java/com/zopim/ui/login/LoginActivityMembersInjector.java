/*
 * Sets the presenter and dialog factory fields of a LoginActivity directly, which is why those
 * fields are package-visible.
 */
package com.zopim.ui.login;

import dialogs.LoginDialogs;


public final class LoginActivityMembersInjector {
  public static void injectPresenter(LoginActivity instance, LoginPresenter presenter) {
    instance.loginPresenter = presenter;
  }

  public static void injectDialogs(LoginActivity instance, LoginDialogs dialogs) {
    instance.dialogFactory = dialogs;
  }
}
