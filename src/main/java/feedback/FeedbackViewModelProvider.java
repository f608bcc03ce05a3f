/*
 * Dagger factory for the feedback view model. Each get() takes a UserFeedbackData from the
 * injected provider and passes it, with the dependencies, to provideViewModel. provideViewModel
 * asks FeedbackDependencies.getViewModel for the instance.
 */
package feedback;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Builds the view model from the dependencies and the current user data.
 */
public final class FeedbackViewModelProvider implements Factory<FeedbackViewModelContract> {
  private final FeedbackDependencies dependencies;

  private final Provider<UserFeedbackData> userDataProvider;

  public FeedbackViewModelProvider(FeedbackDependencies dependencies,
      Provider<UserFeedbackData> userDataProvider) {
    this.dependencies = dependencies;
    this.userDataProvider = userDataProvider;
  }

  /**
   * Static entry point that does the same as the constructor.
   */
  public static FeedbackViewModelProvider create(FeedbackDependencies dependencies,
      Provider<UserFeedbackData> userDataProvider) {
    return new FeedbackViewModelProvider(dependencies, userDataProvider);
  }

  public static FeedbackViewModelContract provideViewModel(FeedbackDependencies instance,
      UserFeedbackData userData) {
    // checkNotNullFromProvides throws if getViewModel returns null, so get() never hands out null.
    return Preconditions.checkNotNullFromProvides(instance.getViewModel(userData));
  }

  @Override
  public FeedbackViewModelContract get() {
    // The user data comes from the given provider, memoized in the component.
    return provideViewModel(dependencies, userDataProvider.get());
  }
}
