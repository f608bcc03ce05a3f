/*
 * Turns user actions on the date range screen into state models sent to the view's render method.
 * Picks and clears are written to both the local holder and the activity-wide shared holder before
 * rendering. restoreDates replays the shared values back through the pick path. The two popup
 * methods derive picker bounds from the local holder and the clock.
 */
package ui.daterange;

import java.util.Date;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import filter.SharedFilterDataHolder;
import app.support.DateUtils2;

/**
 * Handles DateRangeView user actions mediating out them through DateRangeView#render
 */
public final class DateRangePresenter {
    public static final Companion companion = new Companion(null);
    private final SharedFilterDataHolder sharedHolder;
    private DateRangeView view;
    private final DateRangeDataHolder dataHolder;
    /**
     * Source of the current time for popup upper bounds; the constructor sets it to the system
     * clock.
     */
    private Clock clock;

    public DateRangePresenter(DateRangeView view, DateRangeDataHolder dataHolder, SharedFilterDataHolder sharedHolder) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(dataHolder, "dataHolder");
        Intrinsics.checkNotNullParameter(sharedHolder, "sharedHolder");
        this.view = view;
        this.dataHolder = dataHolder;
        this.sharedHolder = sharedHolder;
        this.clock = new SystemClock();
    }

    public final class SystemClock implements Clock {
        @Override
        public Date now() {
            return new Date();
        }
    }

    public static interface Clock {
        public Date now();
    }

    /**
     * Every state change goes to the view synchronously through this one method.
     */
    private final void emit(DateRangeStateModel stateModel) {
        this.view.render(stateModel);
    }

    /**
     * A null endpoint is ignored.
     */
    public final void onClear(DateRangeView.Endpoint endpoint) {
        if (endpoint != null) {
            switch (endpoint) {
                case START:
                    // Both holders are cleared together so popup bounds and the shared filter stay
                    // in step; the cleared state carries no payload.
                    this.dataHolder.setStartDate(null);
                    this.sharedHolder.setStartDate(null);
                    emit(new DateRangeStateModel(DateRangeState.START_DATE_CLEARED, EmptyScreenModel.INSTANCE));
                    break;
                case END:
                    this.dataHolder.setEndDate(null);
                    this.sharedHolder.setEndDate(null);
                    emit(new DateRangeStateModel(DateRangeState.END_DATE_CLEARED, EmptyScreenModel.INSTANCE));
                    break;
            }
        }
    }

    public final void onDatePicked(DateRangeView.Endpoint endpoint, Date date) {
        if (endpoint != null) {
            switch (endpoint) {
                case START:
                    this.dataHolder.setStartDate(date);
                    this.sharedHolder.setStartDate(date);
                    // The view gets the date as preformatted text; for example, 5 March at 14:30
                    // becomes "05 Mar, 14:30".
                    emit(new DateRangeStateModel(DateRangeState.START_DATE_PICKED, new DatePickedState(DateUtils2.INSTANCE.formatDate("dd MMM, HH:mm", date))));
                    break;
                case END:
                    this.dataHolder.setEndDate(date);
                    this.sharedHolder.setEndDate(date);
                    emit(new DateRangeStateModel(DateRangeState.END_DATE_PICKED, new DatePickedState(DateUtils2.INSTANCE.formatDate("dd MMM, HH:mm", date))));
                    break;
            }
        }
    }

    public final void restoreDates() {
        // Start is replayed before end and null values are skipped, so each restored date
        // re-renders as a pick and refills the local holder.
        Date pickedStartDate = this.sharedHolder.getStartDate();
        if (pickedStartDate != null) {
            onDatePicked(DateRangeView.Endpoint.START, pickedStartDate);
        }
        Date pickedEndDate = this.sharedHolder.getEndDate();
        if (pickedEndDate != null) {
            onDatePicked(DateRangeView.Endpoint.END, pickedEndDate);
        }
    }

    public final void showEndDatePopup() {
        Date minDate = null;
        // The end picker cannot go before the chosen start, if there is one, and is capped at the
        // current time.
        if (this.dataHolder.getStartDate() != null) {
            minDate = this.dataHolder.getStartDate();
        }
        // The current end date, possibly null, is passed as the date to preselect.
        emit(new DateRangeStateModel(DateRangeState.POPUP_END_DATE, new DateRangePopupScreenModel(this.dataHolder.getEndDate(), minDate, this.clock.now())));
    }

    /**
     * The end date, or else now, becomes the upper bound; start has no lower bound.
     */
    public final void showStartDatePopup() {
        Date maxDate = null;
        if (this.dataHolder.getEndDate() != null) {
            maxDate = this.dataHolder.getEndDate();
        } else {
            maxDate = this.clock.now();
        }
        emit(new DateRangeStateModel(DateRangeState.POPUP_START_DATE, new DateRangePopupScreenModel(this.dataHolder.getStartDate(), null, maxDate)));
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
