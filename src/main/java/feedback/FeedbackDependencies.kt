package feedback

import android.os.Build
import androidx.lifecycle.ViewModelProviders
import com.zopim.BaseApp
import support.SupportHelper
import zendesk.support.Support

/**
 * Provides dependencies for [FeedbackTarget].
 */
internal class FeedbackDependencies(private val fragment: FeedbackTarget) {

    fun getUserFeedbackData(): UserFeedbackData {
        val baseApplication =
            fragment.requireContext().applicationContext as BaseApp
        // A null subdomain becomes an empty string, so UserFeedbackData always gets a non-null
        // value.
        return UserFeedbackData(
            SupportHelper.getSubdomainOrDefault("") ?: "",
            SupportHelper.getVersionName(baseApplication),
            "${Build.BRAND} ${Build.MODEL}"
        )
    }

    fun getViewModel(
        userFeedbackData: UserFeedbackData
    ): FeedbackViewModelContract {
        // The view model is scoped to the activity, so it outlives this fragment's view. The `!!`
        // throws if the Support provider is null.
        return ViewModelProviders.of(
            fragment.requireActivity(),
            FeedbackViewModelFactory(
                Support.INSTANCE.provider()!!,
                userFeedbackData
            )
        )
            .get(FeedbackViewModel::class.java)
    }
}
