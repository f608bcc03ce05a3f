package feedback;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Builds the view model from the dependencies and the current user data.
 */
public final class ServiceProvider implements Factory<FeedbackViewModelContract> {
  private final FeedbackDependencies dependencies;

  private final Provider<UserFeedbackData> userDataProvider;

  public ServiceProvider(FeedbackDependencies dependencies,
      Provider<UserFeedbackData> userDataProvider) {
    this.dependencies = dependencies;
    this.userDataProvider = userDataProvider;
  }

  public static ServiceProvider create(FeedbackDependencies dependencies,
      Provider<UserFeedbackData> userDataProvider) {
    return new ServiceProvider(dependencies, userDataProvider);
  }

  public static FeedbackViewModelContract provideService(FeedbackDependencies instance,
      UserFeedbackData userData) {
    return Preconditions.checkNotNullFromProvides(instance.getViewModel(userData));
  }

  @Override
  public FeedbackViewModelContract get() {
    // The user data comes from the given provider, memoized in the component.
    return provideService(dependencies, userDataProvider.get());
  }
}
