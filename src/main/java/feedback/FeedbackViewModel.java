/*
 * Drives the feedback form: the UI sends interactions to handleInteraction, and the view model
 * answers by publishing FeedbackViewState values through one LiveData. A types request publishes
 * the type list, and a rating change publishes a not-yet-submitting state with a validity flag. A
 * submit publishes a busy state, builds a request through FeedbackRequestFactory, sends it, and
 * then publishes success or error from the callback.
 */
package feedback;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import kotlin.collections.ArraysKt;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import zendesk.support.CreateRequest;
import zendesk.support.ProviderStore;
import zendesk.support.Request;

public final class FeedbackViewModel extends ViewModel implements FeedbackViewModelContract {
    private final ProviderStore providerStore;
    private final UserFeedbackData userData;
    private final MutableLiveData<FeedbackViewState> state;

    public FeedbackViewModel(ProviderStore providerStore, UserFeedbackData userData) {
        super();
        // Only userData is required; a null providerStore is accepted and turned into an error
        // state when the user submits.
        Intrinsics.checkNotNullParameter(userData, "dataUser");

        this.providerStore = providerStore;
        this.userData = userData;
        state = new MutableLiveData<>();
    }

    /**
     * Static bridge that the anonymous callback uses to reach the private postState.
     */
    public static final void dispatchFromCallback(FeedbackViewModel viewModel, FeedbackViewState state) {
        viewModel.postState(state);
    }

    private final void showFeedbackTypes() {
        postState(new FeedbackViewState.TypesLoaded(ArraysKt.toList(FeedbackType.values())));
    }

    private final boolean isValidInput(String description, int rating) {
        // Needs non-blank text and a positive rating, so text of only spaces with rating 5 and
        // text ok with rating 0 are both invalid.
        return !StringsKt.isBlank(description) && rating > 0;
    }

    private final void postState(FeedbackViewState state) {
        // LiveData allows setValue only on the main thread, so every caller, the request callbacks
        // included, must run there.
        this.state.setValue(state);
    }

    private final void handleRatingInput(FeedbackInteraction.RatingInput interaction) {
        boolean validInput = isValidInput(interaction.getDescription(), interaction.getRating());

        postState(new FeedbackViewState.SubmittingState(interaction.getRating(), validInput, false));
    }

    private final void handleSubmit(FeedbackInteraction.SubmitInput interaction) {
        if (this.providerStore == null) {
            postState(new FeedbackViewState.ErrorState(null, 1, null));

            return;
        }

        // The validity flag is only reported in the state; the request is sent whether it is true
        // or false.
        postState(new FeedbackViewState.SubmittingState(interaction.getRating(), isValidInput(interaction.getDescription(), interaction.getRating()), true));

        // getTypeIndex must be 0, 1 or 2, the positions of BUG, ENHANCEMENT and KUDOS in values();
        // any other index throws.
        CreateRequest createRequest = FeedbackRequestFactory.INSTANCE.createRequest(new FeedbackRequestData(this.userData, FeedbackType.values()[interaction.getTypeIndex()], interaction.getDescription(), interaction.getRating()));

        this.providerStore.requestProvider().createRequest(createRequest, new ZendeskCallback<Request>() {
            @Override
            public void onSuccess(Request response) {
                dispatchFromCallback(FeedbackViewModel.this, FeedbackViewState.SuccessState.INSTANCE);
            }

            @Override
            public void onError(ErrorResponse error) {
                dispatchFromCallback(FeedbackViewModel.this, new FeedbackViewState.ErrorState(error));
            }
        });
    }

    @Override
    public void handleInteraction(FeedbackInteraction interaction) {
        Intrinsics.checkNotNullParameter(interaction, "interaction");

        // Interactions of any other type are ignored.
        if (interaction instanceof FeedbackInteraction.TypesRequested) {
            showFeedbackTypes();
        } else if (interaction instanceof FeedbackInteraction.RatingInput) {
            handleRatingInput((FeedbackInteraction.RatingInput) interaction);
        } else if (interaction instanceof FeedbackInteraction.SubmitInput) {
            handleSubmit((FeedbackInteraction.SubmitInput) interaction);
        }
    }

    @Override
    public LiveData<FeedbackViewState> getState() {
        return this.state;
    }
}
