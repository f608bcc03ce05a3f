/*
 * Keeps the picked start and end of the date range in a ViewModel so they outlive fragment
 * recreation. Either date may be null when unset, and equality, hashing and toString are all based
 * on both dates.
 */
package ui.daterange;

import androidx.lifecycle.ViewModel;

import java.util.Date;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Hold Date Range Fragment state
 */
public final class DateRangeDataHolder extends ViewModel {
    /**
     * Bit 1 of mask nulls the start and bit 2 nulls the end, ignoring the values passed in; mask 3
     * therefore yields an empty range.
     */
    public DateRangeDataHolder(Date startDate, Date endDate, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this((mask & 1) != 0 ? (Date) null : startDate, (mask & 2) != 0 ? (Date) null : endDate);
    }

    /**
     * Builds an empty holder; ViewModelProviders needs a no-argument constructor to create this
     * class.
     */
    public DateRangeDataHolder() {
        this(null, null, 3, null);
    }

    private Date endDate;
    private Date startDate;

    public final Date getEndDate() {
        return this.endDate;
    }

    public final Date getStartDate() {
        return this.startDate;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DateRangeDataHolder)) {
            return false;
        }
        DateRangeDataHolder other = (DateRangeDataHolder) obj;
        if (!Intrinsics.areEqual(this.startDate, other.startDate)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.endDate, other.endDate)) {
            return false;
        }
        return true;
    }

    public final void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public final void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public int hashCode() {
        Date date = this.startDate;
        // Null dates hash as 0, so a holder with only an end date hashes to that date's hash
        // alone.
        int result = (date == null ? 0 : date.hashCode()) * 31;
        Date date2 = this.endDate;
        return result + (date2 != null ? date2.hashCode() : 0);
    }

    public String toString() {
        return "DateRangeDataHolder(startDate=" + this.startDate + ", endDate=" + this.endDate + ")";
    }

    public DateRangeDataHolder(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }
}
