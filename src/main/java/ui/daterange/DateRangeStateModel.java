/*
 * Pairs a state kind with its screen payload as one value passed to render, rejects null for
 * either part, and compares both by value.
 */
package ui.daterange;

import kotlin.jvm.internal.Intrinsics;

public final class DateRangeStateModel {
    public DateRangeStateModel(DateRangeState state, ScreenModel screenModel) {
        Intrinsics.checkNotNullParameter(state, "state");
        Intrinsics.checkNotNullParameter(screenModel, "screenModel");
        this.state = state;
        this.screenModel = screenModel;
    }

    public final DateRangeState getState() {
        return this.state;
    }

    public final ScreenModel getScreenModel() {
        return this.screenModel;
    }

    private final DateRangeState state;
    private final ScreenModel screenModel;

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DateRangeStateModel)) {
            return false;
        }
        DateRangeStateModel data = (DateRangeStateModel) other;
        // Enum constants are singletons, so identity comparison is enough for the state.
        if (this.state != data.state) {
            return false;
        }
        if (!Intrinsics.areEqual(this.screenModel, data.screenModel)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // No null checks are needed because the constructor rejects a null state or payload; the
        // result is 31 times the state hash plus the payload hash.
        return (this.state.hashCode() * 31) + this.screenModel.hashCode();
    }

    public String toString() {
        return "DateRangeStateModel(state=" + this.state + ", screenModel=" + this.screenModel + ")";
    }
}
