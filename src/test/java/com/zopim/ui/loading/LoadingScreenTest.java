/*
 * Checks that LoadingActivity's presenter releases its timeout timer on pause and creates a new
 * one on resume, so the give-up timeout starts again each time the screen comes back.
 */
package com.zopim.ui.loading;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The loading screen's give-up timeout, across leaving the screen and coming back. */
@RunWith(RobolectricTestRunner.class)
public class LoadingScreenTest {

    @Test
    public void theTimeoutStartsAgainWhenTheScreenComesBack() {
        // setup takes the activity through create, start and resume, so the timer is pending here.
        ActivityController<LoadingActivity> screen = Robolectric.buildActivity(LoadingActivity.class).setup();
        screen.pause();
        assertNull("released on pause", screen.get().presenter.timeoutTimer);
        screen.resume();
        assertNotNull("pending again", screen.get().presenter.timeoutTimer);
        // The final pause releases the timer again, so nothing is left pending after the test.
        screen.pause();
    }
}
