/*
 * Gathers what the feedback screen needs from its host fragment: app and device details packed
 * into UserFeedbackData, and a view model scoped to the fragment's activity.
 */
package feedback

import android.os.Build
import androidx.lifecycle.ViewModelProviders
import com.zopim.ZopimBaseApplication
import app.support.AppInfo
import zendesk.support.Support

/**
 * Provides dependencies for [FeedbackFragment].
 */
internal class FeedbackDependencies(private val fragment: FeedbackFragment) {

    /**
     * Throws unless the fragment is attached, because requireContext needs a context.
     */
    fun getUserFeedbackData(): UserFeedbackData {
        val baseApplication =
            fragment.requireContext().applicationContext as ZopimBaseApplication
        // A missing subdomain becomes an empty string, and the device label joins brand and model
        // with a space.
        return UserFeedbackData(
            AppInfo.getSubdomainOrDefault("") ?: "",
            AppInfo.getVersionName(baseApplication),
            "${Build.BRAND} ${Build.MODEL}"
        )
    }

    fun getViewModel(
        userFeedbackData: UserFeedbackData
    ): FeedbackViewModelContract {
        // Activity scope shares one instance across its fragments, and the factory runs only when
        // none exists, so later data is ignored. The !! throws if provider() returns null.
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
