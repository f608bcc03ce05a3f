/*
 * Supplies the fragment-scoped date range holder to the injection graph by passing each get
 * through to the module's getDataHolder, and rejects a null result through
 * checkNotNullFromProvides.
 */
package ui.daterange;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DataHolderFactory implements Provider<DateRangeDataHolder> {
    private final DateRangeModule module;

    public DataHolderFactory(DateRangeModule module) {
        this.module = module;
    }

    @Override
    public DateRangeDataHolder get() {
        return provideDataHolder(module);
    }

    public static DataHolderFactory create(DateRangeModule module) {
        return new DataHolderFactory(module);
    }

    public static DateRangeDataHolder provideDataHolder(DateRangeModule instance) {
        return Preconditions.checkNotNullFromProvides(instance.getDataHolder());
    }
}
