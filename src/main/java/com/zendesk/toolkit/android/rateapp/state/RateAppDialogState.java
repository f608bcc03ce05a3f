/*
 * Names the three stages the rate dialog can be in when an action button is clicked.
 */
package com.zendesk.toolkit.android.rateapp.state;

public enum RateAppDialogState {
    INIT,
    FEEDBACK,
    GOOGLE_PLAY
}
