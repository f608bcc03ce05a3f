/*
 * Immutable payload for a date picker popup: the date to preselect plus optional lower and upper
 * bounds. It is compared, hashed and printed by value, so two popups with the same three dates are
 * equal.
 */
package ui.daterange;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

public final class DateRangePopupScreenModel extends ScreenModel {
    public final Date getMaxDate() {
        return this.maxDate;
    }

    public DateRangePopupScreenModel(Date current, Date minDate, Date maxDate) {
        // Passes null to the ScreenModel marker constructor, the only way past its private
        // constructor.
        super(null);
        this.current = current;
        this.minDate = minDate;
        this.maxDate = maxDate;
    }

    public final Date getCurrent() {
        return this.current;
    }

    public final Date getMinDate() {
        return this.minDate;
    }

    private final Date current;
    private final Date maxDate;
    private final Date minDate;

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DateRangePopupScreenModel)) {
            return false;
        }
        DateRangePopupScreenModel data = (DateRangePopupScreenModel) other;
        if (!Intrinsics.areEqual(this.current, data.current)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.minDate, data.minDate)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.maxDate, data.maxDate)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int result = 0;
        Date date = this.current;
        // Nulls count as 0 and each earlier term is scaled by 31; with hashes 1, 2 and 3 for
        // current, min and max, the result is (1*31+2)*31+3 = 1026.
        int result2 = ((date == null ? 0 : date.hashCode()) * 31) + (this.minDate == null ? 0 : this.minDate.hashCode());
        Date date2 = this.maxDate;
        if (date2 != null) {
            result = date2.hashCode();
        }
        return (result2 * 31) + result;
    }

    public String toString() {
        return "DateRangePopupScreenModel(current=" + this.current + ", minDate=" + this.minDate + ", maxDate=" + this.maxDate + ")";
    }
}
