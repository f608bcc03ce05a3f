/*
 * Dagger component for the feedback screen. builder() collects a FeedbackDependencies and an app
 * injector, and build() checks that both were set before creating the component. The component
 * wires a memoized user-data provider into a memoized view-model provider, and inject places that
 * view model into a FeedbackFragment.
 */
package feedback;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import app.di.ZopimInjector;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

public final class FeedbackComponent {
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private FeedbackDependencies dependencies;
    private ZopimInjector appComponent;

    private Builder() {
    }

    public Builder setDependencies(FeedbackDependencies modules) {
      // Null arguments are rejected at once; a setter that is never called is caught in build().
      this.dependencies = Preconditions.checkNotNull(modules);
      return this;
    }

    public Builder setAppComponent(ZopimInjector appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public FeedbackInjector build() {
      // A missing requirement makes build() throw rather than return a half-wired component.
      Preconditions.checkBuilderRequirement(this.dependencies, FeedbackDependencies.class);
      Preconditions.checkBuilderRequirement(this.appComponent, ZopimInjector.class);
      return new FeedbackComponentImpl(this.dependencies, this.appComponent);
    }
  }

  private static final class FeedbackComponentImpl implements FeedbackInjector {
    private final FeedbackComponentImpl self = this;

    private Provider<UserFeedbackData> userData;

    private Provider<FeedbackViewModelContract> viewModel;

    private FeedbackComponentImpl(FeedbackDependencies dependencies, ZopimInjector appComponent) {
      initialize(dependencies, appComponent);
    }

    /**
     * Both providers are memoized by DoubleCheck, so each value is made once per component;
     * viewModel reads userData through its provider.
     */
    private void initialize(final FeedbackDependencies dependencies, final ZopimInjector appComponent) {
      this.userData = DoubleCheck.provider(UserDataProvider.create(dependencies));
      this.viewModel = DoubleCheck.provider(FeedbackViewModelProvider.create(dependencies, userData));
    }

    @CanIgnoreReturnValue
    private FeedbackFragment injectMembers(FeedbackFragment instance) {
      // The provider is memoized, so every fragment injected by the same component receives the
      // same view model instance.
      ModelMembersInjector.injectViewModel(instance, viewModel.get());
      return instance;
    }

    @Override
    public void inject(FeedbackFragment target) {
      injectMembers(target);
    }
  }
}
