/*
 * Holds only a static helper that asks AppModule for the LoadingPresenter; there is no instance
 * state and no get() to call.
 */
package app.di;

import com.zopim.ui.loading.LoadingPresenter;
import dagger.internal.Preconditions;

public final class LoadingPresenterFactory {

  /**
   * Fails fast if the module returns a null LoadingPresenter.
   */
  public static LoadingPresenter provideLoadingPresenter(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideLoadingPresenter());
  }
}
