/*
 * Hosts FeedbackFragment full screen, with no app bar. It passes on the rating given in the launch
 * intent as the fragment's arguments.
 */
package com.zopim.ui.settings.feedback

import android.os.Bundle
import androidx.fragment.app.Fragment
import base.ContainerActivity
import com.zopim.android.R
import com.zopim.service.ZopimService
import feedback.FeedbackFragment

class FeedbackActivity : ContainerActivity() {

    private lateinit var feedbackFragment: FeedbackFragment

    override fun onServiceConnected(service: ZopimService) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws unless a FeedbackFragment tagged "main" exists once super.onCreate
        // returns.
        feedbackFragment = (supportFragmentManager.findFragmentByTag("main")
                as FeedbackFragment).also { fragment ->
            val rating = intent?.getFloatExtra(PRESELECTED_RATING_EXTRA, 0f) ?: 0f

            val args = Bundle()
            args.putFloat(PRESELECTED_RATING_EXTRA, rating)
            // This replaces any arguments the fragment already had.
            fragment.arguments = args
        }
    }

    override fun isAppBarEnabled(): Boolean = false

    override fun createContentFragment(): Fragment = FeedbackFragment()

    override fun getScreenTitle(): String = getString(R.string.zopim_android_feedback_header)

    companion object {
        // EXTRA, used for passing preselected rating
        var PRESELECTED_RATING_EXTRA = "EXTRA_PRESELECTED_RATING"
    }
}
