/*
 * Wires the date range screen together. The Builder collects a module and a parent injector, and
 * build checks both before creating the implementation. Its initialize step turns four module
 * factories into memoizing providers. Calling inject then pulls the presenter, which in turn pulls
 * the view, the local holder and the shared holder, and copies the parent's connection into the
 * fragment as its analytics.
 */
package ui.daterange;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.zopim.ui.history.filter.date.DateRangeFragment;
import app.di.ZopimInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import filter.SharedFilterDataHolder;

public final class DateRangeComponent {
    public static final class Builder {
        private ZopimInjector parentComponent;

        private DateRangeModule module;

        private Builder() {
        }

        public Builder parentComponent(ZopimInjector parentComponent) {
            this.parentComponent = Preconditions.checkNotNull(parentComponent);
            return this;
        }

        public DateRangeInjector build() {
            // Both setters must run before build; a missing module or parent makes
            // checkBuilderRequirement throw IllegalStateException here, not later at injection
            // time.
            Preconditions.checkBuilderRequirement(module, DateRangeModule.class);
            Preconditions.checkBuilderRequirement(parentComponent, ZopimInjector.class);
            return new DateRangeComponentImpl(module, parentComponent);
        }

        public Builder module(DateRangeModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    private static final class DateRangeComponentImpl implements DateRangeInjector {
        private final ZopimInjector injector;

        private final DateRangeComponentImpl component = this;

        private Provider<DateRangeView> viewProvider;

        private Provider<SharedFilterDataHolder> sharedDataHolderProvider;

        private Provider<DateRangeDataHolder> dataHolderProvider;

        private Provider<DateRangePresenter> presenterProvider;

        private DateRangeComponentImpl(DateRangeModule dateRangeModuleParam,
                ZopimInjector parentComponent) {
            injector = parentComponent;
            initialize(dateRangeModuleParam, parentComponent);
        }

        @SuppressWarnings("unchecked")
        private void initialize(final DateRangeModule dateRangeModuleParam,
                final ZopimInjector parentComponent) {
            // DoubleCheck makes each provider create its value once per component, so every later
            // get shares the same view, holders and presenter. The presenter factory is built last
            // because it takes the other three providers.
            this.viewProvider = DoubleCheck.provider(ViewFactory.create(dateRangeModuleParam));
            this.dataHolderProvider = DoubleCheck.provider(DataHolderFactory.create(dateRangeModuleParam));
            this.sharedDataHolderProvider = DoubleCheck.provider(SharedDataHolderFactory.create(dateRangeModuleParam));
            this.presenterProvider = DoubleCheck.provider(PresenterFactory.create(dateRangeModuleParam, viewProvider, dataHolderProvider, sharedDataHolderProvider));
        }

        @Override
        public void inject(DateRangeFragment dateRangeFragment) {
            injectDateRangeFragment(dateRangeFragment);
        }

        @CanIgnoreReturnValue
        private DateRangeFragment injectDateRangeFragment(DateRangeFragment instance) {
            // Repeated inject calls on the same component hand back the same presenter instance
            // through the memoized provider.
            DateRangeFragment_MembersInjector.injectPresenter(instance, presenterProvider.get());
            // A null connection from the parent makes checkNotNull throw NullPointerException
            // here, after the presenter has already been set.
            DateRangeFragment_MembersInjector.injectAnalytics(instance, Preconditions.checkNotNull(injector.getConnection()));
            return instance;
        }
    }
}
