/*
 * Assigns a LoadingPresenter directly into the activity's package-visible presenter field.
 */
package com.zopim.ui.loading;

public final class LoadingActivity_MembersInjector {

  public static void injectPresenter(LoadingActivity activity,
      LoadingPresenter presenter) {
    activity.presenter = presenter;
  }
}
