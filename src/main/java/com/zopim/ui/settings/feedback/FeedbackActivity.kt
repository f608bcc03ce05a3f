package com.zopim.ui.settings.feedback

import android.os.Bundle
import androidx.fragment.app.Fragment
import base.SingleFragmentActivity
import com.zopim.android.R
import com.zopim.service.ZopimService
import feedback.FeedbackFragment

class FeedbackActivity : SingleFragmentActivity() {

    private lateinit var feedbackFragment: FeedbackFragment

    override fun onZopimServiceConnected(service: ZopimService) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needs the fragment tagged "main" to exist once super.onCreate returns; if it is missing,
        // the cast throws.
        feedbackFragment = (supportFragmentManager.findFragmentByTag("main")
                as FeedbackFragment).also { fragment ->
            val rating = intent?.getFloatExtra(PRESELECTED_RATING_EXTRA, 0f) ?: 0f

            val args = Bundle()
            args.putFloat(PRESELECTED_RATING_EXTRA, rating)
            // Replaces any earlier arguments, so the rating is the only argument the fragment
            // gets.
            fragment.arguments = args
        }
    }

    override fun shouldDisplayHomeAsUp(): Boolean = false

    override fun createFragment(): Fragment = FeedbackFragment()

    override fun getHeaderTitle(): String = getString(R.string.zopim_android_feedback_header)

    companion object {
        // EXTRA, used for passing preselected rating
        var PRESELECTED_RATING_EXTRA = "EXTRA_PRESELECTED_RATING"
    }
}
