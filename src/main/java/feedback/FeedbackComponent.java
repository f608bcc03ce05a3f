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
    private ZopimInjector module;

    private Builder() {
    }

    /**
     * Null is rejected here; build then checks both values were set.
     */
    public Builder setDependencies(FeedbackDependencies modules) {
      this.dependencies = Preconditions.checkNotNull(modules);
      return this;
    }

    public Builder setModule(ZopimInjector module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    /**
     * Fails if either dependency was never set.
     */
    public FeedbackInjector build() {
      Preconditions.checkBuilderRequirement(this.dependencies, FeedbackDependencies.class);
      Preconditions.checkBuilderRequirement(this.module, ZopimInjector.class);
      return new FeedbackComponentImpl(this.dependencies, this.module);
    }
  }

  private static final class FeedbackComponentImpl implements FeedbackInjector {
    private final FeedbackComponentImpl self = this;

    private Provider<UserFeedbackData> userData;

    private Provider<FeedbackViewModelContract> service;

    private FeedbackComponentImpl(FeedbackDependencies dependencies, ZopimInjector module) {
      initialize(dependencies, module);
    }

    /**
     * Both providers are memoized by DoubleCheck, so each value is made once per component;
     * service reads userData through its provider.
     */
    private void initialize(final FeedbackDependencies dependencies, final ZopimInjector module) {
      this.userData = DoubleCheck.provider(UserDataProvider.create(dependencies));
      this.service = DoubleCheck.provider(ServiceProvider.create(dependencies, userData));
    }

    @CanIgnoreReturnValue
    private FeedbackTarget injectMembers(FeedbackTarget instance) {
      ModelMembersInjector.injectService(instance, service.get());
      return instance;
    }

    @Override
    public void inject(FeedbackTarget target) {
      injectMembers(target);
    }
  }
}
