/*
 * Supplies the screen's view, which the module returns as the fragment itself, and rejects a null
 * result through checkNotNullFromProvides.
 */
package ui.daterange;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ViewFactory implements Provider<DateRangeView> {
    private final DateRangeModule module;

    public ViewFactory(DateRangeModule module) {
        this.module = module;
    }

    @Override
    public DateRangeView get() {
        return provideView(module);
    }

    public static ViewFactory create(DateRangeModule module) {
        return new ViewFactory(module);
    }

    public static DateRangeView provideView(DateRangeModule instance) {
        return Preconditions.checkNotNullFromProvides(instance.getView());
    }
}
