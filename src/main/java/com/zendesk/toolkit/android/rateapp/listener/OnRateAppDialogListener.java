package com.zendesk.toolkit.android.rateapp.listener;

import com.zendesk.toolkit.android.rateapp.RateAppActionButton;
import com.zendesk.toolkit.android.rateapp.state.RateAppDialogState;

/**
 * A listener to get the data the user entered in the Rate Dialog.
 */
public interface OnRateAppDialogListener {

    /**
     * Triggered when the user made a change to the Stars - the rating.
     *
     * @param stars the float count of stars.
     */
    void onNumberOfStars(float stars);

    /**
     * Triggered when the user clicked on an action button.
     *
     * @param state      the current state of the dialog, when the click happened.
     * @param button     the type of button the user pressed.
     */
    void onActionButtons(RateAppDialogState state, RateAppActionButton button);
}
