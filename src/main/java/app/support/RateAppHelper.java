/*
 * Drives a rate-the-app prompt from the rate-app library: show() opens the dialog in its INIT
 * state, and the listener sends button presses back into handleState. A star rating reported by
 * the dialog is stored and later decides whether a positive press leads to the feedback step or
 * the app-store step. The FEEDBACK step opens FeedbackActivity with that rating. Dismissing the
 * dialog or reaching feedback calls reset(), which re-initialises the library's prompt parameters,
 * and each step logs an analytics event.
 */
package app.support;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import com.zendesk.toolkit.android.rateapp.RateAppActionButton;
import com.zendesk.toolkit.android.rateapp.ZendeskRateApp;
import com.zendesk.toolkit.android.rateapp.dialog.RateAppDialogConfig;
import com.zendesk.toolkit.android.rateapp.listener.OnRateAppDialogListener;
import com.zendesk.toolkit.android.rateapp.state.RateAppDialogState;
import com.zopim.android.R;
import com.zopim.ui.settings.feedback.FeedbackActivity;

public final class RateAppHelper {
    public static final Companion COMPANION = new Companion();
    private final Analytics analytics;
    /**
     * Last value from onNumberOfStars; it stays 0 until one arrives, which sends a positive INIT
     * press to feedback.
     */
    private float rating;
    private ZendeskRateApp rateApp;
    private final Context context;

    public final Analytics getAnalytics() {
        return analytics;
    }

    public final void show(final FragmentManager fragmentManager) {
        RateAppDialogState state = RateAppDialogState.INIT;
        String title = this.context.getString(R.string.zopim_android_ask_for_rating_title);
        String body = this.context.getString(R.string.zopim_android_ask_for_rating_body);
        String dismiss = this.context.getString(R.string.zopim_android_ipm_dismiss_button);
        String ok = this.context.getString(R.string.zopim_android_btn_ok);
        RateAppDialogConfig config = new RateAppDialogConfig(state, title, body, dismiss, ok);
        this.rateApp.showRateAppDialog(fragmentManager, config, (OnRateAppDialogListener)(new OnRateAppDialogListener() {
            @Override
            public void onActionButtons(RateAppDialogState rateAppDialogState, RateAppActionButton rateAppActionButton) {
                // The dialog reports the state it was in, so a positive press advances from that
                // state; any other button value does nothing.
                if (rateAppActionButton == RateAppActionButton.POSITIVE) {
                    RateAppHelper.onDialogAction(RateAppHelper.this, rateAppDialogState, fragmentManager);
                } else if (rateAppActionButton == RateAppActionButton.NEGATIVE) {
                    RateAppHelper.this.reset();
                    RateAppHelper.this.getAnalytics().logEvent("show_rating_dismissed", new Object[]{"dismiss_stage", rateAppDialogState.name()});
                }

            }

            @Override
            public void onNumberOfStars(float rating) {
                RateAppHelper.this.getAnalytics().logEvent("show_rating_successful", new Object[]{"rating", rating});
                RateAppHelper.setRating(RateAppHelper.this, rating);
            }
        }));
    }

    public final void reset() {
        // Passes different parameters from the constructor's init(5, 30, 25), so prompts after a
        // dismissal or after feedback follow this second set.
        this.rateApp.reInitParams(5, 84, 25);
    }

    public final void recordTransaction() {
        this.rateApp.incrementUserTransaction(1);
    }

    public RateAppHelper(Context context, Analytics analytics) {
        super();

        this.context = context;
        this.analytics = analytics;
        // Takes the library's shared instance for this context and initialises it on every
        // construction.
        this.rateApp = ZendeskRateApp.Companion.getInstance(context);
        this.rateApp.init(5, 30, 25);
    }

    /**
     * Static bridge that takes the instance explicitly; the anonymous listener in show() calls it
     * to reach the private handleState.
     */
    public static final void onDialogAction(RateAppHelper $this, RateAppDialogState rateAppDialogState, FragmentManager fragmentManager) {
        $this.handleState(rateAppDialogState, fragmentManager);
    }

    public static final void setRating(RateAppHelper $this, float rating) {
        $this.rating = rating;
    }

    private final void handleState(RateAppDialogState state, FragmentManager fragmentManager) {
        // States other than these three fall through with no action.
        switch (state) {
            case INIT:
                // Ratings of 3 or below go to feedback and higher ones go to the store step: 3.0
                // shows feedback, 3.5 shows the store dialog.
                if (this.rating <= (float)3) {
                    showFeedbackDialog(fragmentManager);
                } else {
                    showGooglePlayDialog(fragmentManager);
                }
                break;
            case GOOGLE_PLAY:
                // Reached by a positive press on the store dialog; it shows that state again,
                // marks the rating as submitted in the library and logs the event.
                showGooglePlayDialog(fragmentManager);
                this.rateApp.rateAppSuccessfullySubmitted();
                this.analytics.logEvent("show_rating_play_store", new Object[0]);
                break;
            case FEEDBACK:
                Intent intent = new Intent(this.context, FeedbackActivity.class);
                intent.putExtra(FeedbackActivity.Companion.getPRESELECTED_RATING_EXTRA(), this.rating);
                // FLAG_ACTIVITY_NEW_TASK is needed because the context need not be an Activity,
                // and starting an activity from a non-Activity context without it throws.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(intent);
                this.reset();
                this.analytics.logEvent("show_rating_feedback", new Object[0]);
                break;
        }

    }

    /**
     * Moves the dialog opened by show() to FEEDBACK, so the next positive press reaches
     * handleState with the FEEDBACK state.
     */
    private final void showFeedbackDialog(FragmentManager fragmentManager) {

        RateAppDialogState state = RateAppDialogState.FEEDBACK;
        String title = this.context.getString(R.string.zopim_android_settings_feedback);
        String body = this.context.getString(R.string.zopim_android_ask_for_rating_feedback_body);
        String dismiss = this.context.getString(R.string.zopim_android_ipm_dismiss_button);
        String ok = this.context.getString(R.string.zopim_android_btn_ok);
        RateAppDialogConfig config = new RateAppDialogConfig(state, title, body, dismiss, ok);
        this.rateApp.changeRateAppDialogState(fragmentManager, config);
    }

    /**
     * Moves the dialog to GOOGLE_PLAY, so the next positive press reaches the GOOGLE_PLAY branch
     * of handleState.
     */
    private final void showGooglePlayDialog(FragmentManager fragmentManager) {

        RateAppDialogState state = RateAppDialogState.GOOGLE_PLAY;
        String title = this.context.getString(R.string.zopim_android_ask_for_rating_appstore_title);
        String body = this.context.getString(R.string.zopim_android_ask_for_rating_appstore_body);
        String dismiss = this.context.getString(R.string.zopim_android_ipm_dismiss_button);
        String ok = this.context.getString(R.string.zopim_android_btn_ok);
        RateAppDialogConfig config = new RateAppDialogConfig(state, title, body, dismiss, ok);
        this.rateApp.changeRateAppDialogState(fragmentManager, config);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
