/*
 * Lets the lifecycle library build a FeedbackViewModel with its provider store and user data,
 * which the library cannot construct on its own.
 */
package feedback;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;

import zendesk.support.ProviderStore;

public final class FeedbackViewModelFactory implements ViewModelProvider.Factory {
    private final ProviderStore providerStore;
    private final UserFeedbackData userData;

    public FeedbackViewModelFactory(ProviderStore providerStore, UserFeedbackData userFeedbackData) {
        // Both arguments must be non-null here, unlike in the view model's own constructor.
        Intrinsics.checkNotNullParameter(providerStore, "providerStore");
        Intrinsics.checkNotNullParameter(userFeedbackData, "userFeedbackData");

        this.providerStore = providerStore;
        this.userData = userFeedbackData;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");

        // Any class assignable from FeedbackViewModel is served, so create(ViewModel.class) also
        // returns a FeedbackViewModel; unrelated classes throw.
        if (modelClass.isAssignableFrom(FeedbackViewModel.class)) {
            return (T) new FeedbackViewModel(this.providerStore, this.userData);
        } else {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
