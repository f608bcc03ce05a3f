/*
 * Supplies the activity-scoped shared filter holder by calling the module's getSharedDataHolder,
 * which throws when the fragment has no activity. checkNotNullFromProvides then rejects a null
 * result.
 */
package ui.daterange;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import filter.SharedFilterDataHolder;

public final class SharedDataHolderFactory implements Provider<SharedFilterDataHolder> {
    private final DateRangeModule module;

    public SharedDataHolderFactory(DateRangeModule module) {
        this.module = module;
    }

    @Override
    public SharedFilterDataHolder get() {
        return provideSharedDataHolder(module);
    }

    public static SharedDataHolderFactory create(DateRangeModule module) {
        return new SharedDataHolderFactory(module);
    }

    public static SharedFilterDataHolder provideSharedDataHolder(DateRangeModule instance) {
        return Preconditions.checkNotNullFromProvides(instance.getSharedDataHolder());
    }
}
