/*
 * Dagger factory that reads the user feedback data from FeedbackDependencies on every get() and
 * throws if the dependencies return null; FeedbackComponent wraps it in DoubleCheck so the value
 * is made once.
 */
package feedback;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UserDataProvider implements Factory<UserFeedbackData> {
  private final FeedbackDependencies dependencies;

  public UserDataProvider(FeedbackDependencies dependencies) {
    this.dependencies = dependencies;
  }

  public static UserDataProvider create(FeedbackDependencies dependencies) {
    return new UserDataProvider(dependencies);
  }

  public static UserFeedbackData provideUserData(FeedbackDependencies instance) {
    return Preconditions.checkNotNullFromProvides(instance.getUserFeedbackData());
  }

  @Override
  public UserFeedbackData get() {
    return provideUserData(dependencies);
  }
}
