/*
 * Runs the feedback screen as a thin view over an injected view model: onCreate builds the
 * component that sets viewModel, and onViewCreated starts observing its state, asks for the
 * feedback types and wires the widgets. Rating changes and comment edits each send a RatingInput,
 * the submit button sends a SubmitInput, and the view model answers with states that fill the type
 * spinner, swap the submit button and progress bar, show an error snackbar or finish the activity.
 * Views are looked up through requireView on each use rather than kept in fields.
 */
package feedback

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.zopim.ZopimBaseApplication
import com.zopim.android.R
import com.zopim.ui.settings.feedback.FeedbackActivity
import javax.inject.Inject
import kotlin.math.roundToInt
import strings.getText
import strings.toText
import support.EMPTY
import app.ui.styles.ViewIds

/**
 * Feedback form consisting of a 5-star rating form, a picker
 * for the feedback type and an optional comment field.
 */
internal class FeedbackFragment : Fragment() {

    companion object

    /**
     * Set in onCreate by the component. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var viewModel: FeedbackViewModelContract

    /**
     * Reached on SuccessState; the toast is shown first, then the hosting activity is closed.
     */
    private fun showSuccessAndFinish() {
        Toast.makeText(
            context,
            R.string.zopim_android_feedback_submission_success,
            Toast.LENGTH_SHORT
        ).show()
        // Does nothing if the fragment is already detached from its activity.
        activity?.finish()
    }

    private fun showOptions(newState: FeedbackViewState.TypesLoaded) {
        populateOptions(newState.types)
    }

    private fun observeState() {
        // Observing with viewLifecycleOwner ties the observer to the view rather than the
        // fragment, so it is removed with the view and a recreated view does not gain a second
        // observer.
        viewModel.state.observe(
            viewLifecycleOwner,
            Observer {
                // A SubmittingState only adjusts the form, while every ErrorState shows the same
                // submission-failure text regardless of cause.
                when (it) {
                    is FeedbackViewState.TypesLoaded -> showOptions(it)
                    is FeedbackViewState.SubmittingState -> updateFormState(it)
                    is FeedbackViewState.SuccessState -> showSuccessAndFinish()
                    is FeedbackViewState.ErrorState -> showError(R.string.zopim_android_feedback_submission_failure)
                }
            })
        // Runs on every onViewCreated, so the types are requested again each time the view is
        // recreated.
        viewModel.handleInteraction(FeedbackInteraction.TypesRequested.INSTANCE)
    }

    /**
     * Populates [Spinner] with [FeedbackType]s.
     */
    private fun populateOptions(types: List<FeedbackType>) {
        // Spinner positions follow the order of types, so the typeIndex that submitFeedback sends
        // is an index into this list as the view model supplied it.
        requireView().findViewById<Spinner>(ViewIds.typeSpinner).adapter =
            ArrayAdapter(
                requireContext(),
                android.R.layout.simple_spinner_dropdown_item,
                types.map { it.getDisplayName(requireContext()) })
    }

    /**
     * Populates [TextView] with rating description.
     */
    private fun showRatingDescription(rating: Int) {
        // Any value outside 1 to 5, such as 0 when no star is set, clears the description to
        // EMPTY.
        requireView().findViewById<TextView>(ViewIds.ratingDescription)
            .text = when (rating) {
            1 -> getString(R.string.zopim_android_feedback_rating_oneStar_description)
            2 -> getString(R.string.zopim_android_feedback_rating_twoStar_description)
            3 -> getString(R.string.zopim_android_feedback_rating_threeStar_description)
            4 -> getString(R.string.zopim_android_feedback_rating_fourStar_description)
            5 -> getString(R.string.zopim_android_feedback_rating_fiveStar_description)
            else -> EMPTY
        }
    }

    /**
     * Updates form state according to given values. Invoked when the observed state
     * changes to a submitting state.
     */
    private fun updateFormState(submittingState: FeedbackViewState.SubmittingState) {
        // with exposes rating, showSubmit and submit from the state: showSubmit only enables or
        // disables the button, while submit decides which of button and progress bar is visible,
        // so submit true shows the progress bar even when showSubmit is also true.
        with(submittingState) {
            showRatingDescription(rating)
            val submitButton = requireView().findViewById<Button>(ViewIds.submitButton)
                .apply { isEnabled = showSubmit }
            val progressBar = requireView().findViewById<ProgressBar>(ViewIds.progressBar)
            // INVISIBLE rather than GONE keeps each view's space, so the form does not shift while
            // the two swap.
            if (submit) {
                progressBar.visibility = View.VISIBLE
                submitButton.visibility = View.INVISIBLE
            } else {
                progressBar.visibility = View.INVISIBLE
                submitButton.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Shows the button again and hides the progress bar, so a failed submission can be retried.
     */
    private fun showError(errorMessage: Int) {
        // Gives the same visibility as a SubmittingState whose submit is false, but leaves the
        // button's enabled flag as it was.
        requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.INVISIBLE
        requireView().findViewById<Button>(ViewIds.submitButton).visibility = View.VISIBLE
        val submitError = Snackbar
            .make(
                requireView().findViewById<ConstraintLayout>(ViewIds.rootView),
                errorMessage,
                Snackbar.LENGTH_LONG
            )
        submitError.show()
    }

    /**
     * Reads all three values from the widgets at click time and sends them in one SubmitInput; the
     * fragment checks none of them, so an empty comment or a zero rating is passed on unchanged.
     */
    private fun submitFeedback() {
        // This is a position in the spinner, not a FeedbackType. It is -1
        // (Spinner.INVALID_POSITION) when nothing is selected.
        val typeSelected =
            requireView().findViewById<Spinner>(ViewIds.typeSpinner).selectedItemPosition
        val message = getText(requireView().findViewById<TextInputEditText>(ViewIds.feedbackDescriptionEditText))
        // This rounds, while the listeners truncate. With a rating of 3.5 this sends 4, but a
        // RatingInput carries 3.
        val rating = requireView().findViewById<RatingBar>(ViewIds.ratingBar).rating.roundToInt()
        viewModel.handleInteraction(
            FeedbackInteraction.SubmitInput(
                typeSelected,
                message,
                rating
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val application = activity?.application

        // Throws if the activity is null or its application is not a BaseApp. This must run before
        // onViewCreated reads viewModel.
        FeedbackComponent
            .builder()
            .setAppComponent((application as ZopimBaseApplication).appComponent)
            .setDependencies(FeedbackDependencies(this))
            .build()
            .inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_feedback, container, false)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * observeState runs before the listeners are set, and the preselected rating is applied 100 ms
     * later; RatingBar calls its change listener for programmatic changes too, so when that
     * assignment changes the rating it also sends a RatingInput with the current comment text.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeState()
        val ratingBar = requireView().findViewById<RatingBar>(ViewIds.ratingBar)
        // Each rating change also sends the current comment text, so the view model always gets
        // both values together.
        ratingBar.setOnRatingBarChangeListener { _, rating, _ ->
            val description =
                requireView().findViewById<TextInputEditText>(ViewIds.feedbackDescriptionEditText)
            // The listener ignores fromUser, so a programmatic change and a touch are treated
            // alike.
            val text = getText(description)
            viewModel.handleInteraction(
                FeedbackInteraction.RatingInput(
                    text,
                    rating.toInt()
                )
            )
        }

        requireView().findViewById<TextInputEditText>(ViewIds.feedbackDescriptionEditText)
            .addTextChangedListener(
                object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                        // no-op
                    }

                    // Called on every edit, so typing a word sends one RatingInput per change.
                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        // Each text edit sends the current rating along with the new text,
                        // mirroring the rating listener.
                        viewModel.handleInteraction(
                            FeedbackInteraction.RatingInput(
                                s.toText(),
                                requireView().findViewById<RatingBar>(ViewIds.ratingBar).rating.toInt()
                            )
                        )
                    }

                    override fun afterTextChanged(s: Editable?) {
                        // no-op
                    }
                }
            )

        requireView().findViewById<Button>(ViewIds.submitButton).setOnClickListener {
            submitFeedback()
        }


        // Falls back to 0 when the arguments are null or the extra is absent.
        val rating =
            arguments?.getFloat(FeedbackActivity.PRESELECTED_RATING_EXTRA, 0f) ?: 0.0f
        // Applies the preselected rating after a short delay
        ratingBar.postDelayed({ ratingBar.rating = rating }, 100L)
    }
}
