/*
 * Contract between the feedback form and its view model: state flows out as LiveData and every
 * user interaction flows in through one method.
 */
package feedback;

import androidx.lifecycle.LiveData;

/**
 * What the feedback form sees of its view model: the state to render and one entry point for the
 * user's interactions.
 */
public interface FeedbackViewModelContract {

    LiveData<FeedbackViewState> getState();

    void handleInteraction(FeedbackInteraction interaction);
}
