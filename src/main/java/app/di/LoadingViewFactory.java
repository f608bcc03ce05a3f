package app.di;

import com.zopim.ui.loading.LoadingPresenter;
import dagger.internal.Preconditions;

public final class LoadingViewFactory {

  /**
   * Fails fast if the module returns a null LoadingPresenter.
   */
  public static LoadingPresenter provideLoadingView(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideLoadingPresenter());
  }
}
