/*
 * Kinds of update the presenter renders: popups, picks and clears for each endpoint.
 */
package ui.daterange;

public enum DateRangeState {
    POPUP_START_DATE,
    POPUP_END_DATE,
    START_DATE_PICKED,
    END_DATE_PICKED,
    START_DATE_CLEARED,
    END_DATE_CLEARED
}
