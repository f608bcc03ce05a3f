/*
 * Builds the presenter through the module's createPresenter, fetching the view, the local holder
 * and the shared holder from their providers on each get. The component wraps this factory in
 * DoubleCheck, so through the component the presenter is built once.
 */
package ui.daterange;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import filter.SharedFilterDataHolder;

public final class PresenterFactory implements Provider<DateRangePresenter> {
    private final DateRangeModule module;

    private final Provider<DateRangeView> viewProvider;

    private final Provider<DateRangeDataHolder> dataHolderProvider;

    private final Provider<SharedFilterDataHolder> sharedDataHolderProvider;

    public PresenterFactory(DateRangeModule module,
                            Provider<DateRangeView> viewProvider,
                            Provider<DateRangeDataHolder> dataHolderProvider,
                            Provider<SharedFilterDataHolder> sharedDataHolderProvider) {
        this.module = module;
        this.viewProvider = viewProvider;
        this.dataHolderProvider = dataHolderProvider;
        this.sharedDataHolderProvider = sharedDataHolderProvider;
    }

    @Override
    public DateRangePresenter get() {
        // The three dependencies are resolved in the order view, local holder, shared holder
        // before the module is called; a failure in any of them, such as a detached fragment
        // during the shared holder lookup, stops construction.
        return providePresenter(module, viewProvider.get(), dataHolderProvider.get(), sharedDataHolderProvider.get());
    }

    public static PresenterFactory create(DateRangeModule module,
                                          Provider<DateRangeView> viewProvider,
                                          Provider<DateRangeDataHolder> dataHolderProvider,
                                          Provider<SharedFilterDataHolder> sharedDataHolderProvider) {
        return new PresenterFactory(module, viewProvider, dataHolderProvider, sharedDataHolderProvider);
    }

    public static DateRangePresenter providePresenter(DateRangeModule instance,
                                                      DateRangeView view,
                                                      DateRangeDataHolder dataHolder,
                                                      SharedFilterDataHolder sharedDataHolder) {
        // A null presenter from the module makes checkNotNullFromProvides throw
        // NullPointerException.
        return Preconditions.checkNotNullFromProvides(instance.createPresenter(view, dataHolder, sharedDataHolder));
    }
}
