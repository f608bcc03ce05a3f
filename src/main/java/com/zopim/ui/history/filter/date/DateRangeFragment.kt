/*
 * Lets the user set a start and end date for the chat history filter, with an injected presenter
 * choosing the state and this fragment drawing it in render. onCreate builds the component with
 * this fragment in the module. Tapping either date field logs an event and asks the presenter for
 * the matching popup. render then opens a DateTimePickerFragment whose arguments carry the
 * endpoint name and the current, minimum and maximum dates, with this fragment as its target under
 * REQUEST_CODE. The answer arrives in onActivityResult, which reads the endpoint back from the
 * same key and passes a picked date or a clear to the presenter. Picked and cleared states update
 * the matching field and notify the host listener.
 */
package com.zopim.ui.history.filter.date

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zopim.ZopimBaseApplication
import com.zopim.android.R
import app.support.Analytics
import app.ui.styles.ViewIds
import ui.daterange.DateRangeComponent
import ui.daterange.DateRangeModule
import ui.daterange.DateRangePopupScreenModel
import ui.daterange.DateRangePresenter
import ui.daterange.DateRangeState
import ui.daterange.DateRangeStateModel
import ui.daterange.DateRangeView
import ui.daterange.DateRangeView.Endpoint
import ui.daterange.DatePickedState
import ui.daterange.DateTimePickerFragment
import filter.AgentFilterListener
import java.util.Date
import javax.inject.Inject

class DateRangeFragment : Fragment(), DateRangeView {

    @Inject
    lateinit var presenter: DateRangePresenter
    @Inject lateinit var analytics: Analytics

    /**
     * Holds the host activity only when it implements AgentFilterListener; onDetach clears it, and
     * the safe calls in render skip notification while it is null.
     */
    private var listener: AgentFilterListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AgentFilterListener) {
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (activity?.application as ZopimBaseApplication)
            .appComponent
            .let { appComponent ->
                DateRangeComponent
                    .builder()
                    .parentComponent(appComponent)
                    .module(DateRangeModule(this))
                    .build()
                    .inject(this)
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chat_history_filter_date, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        view.findViewById<TextView>(ViewIds.startDate).run {
            setOnClickListener {
                analytics.logEvent("tapped_filters_start_date")
                presenter.showStartDatePopup()
            }
        }

        view.findViewById<TextView>(ViewIds.endDate).run {
            setOnClickListener {
                analytics.logEvent("tapped_filters_end_date")
                presenter.showEndDatePopup()
            }
        }
    }


    /**
     * The endpoint is stored by its enum name under ARG_PICKER_DATE, so the picker's result can be
     * mapped back to START or END in onActivityResult; null dates are stored under their keys
     * unchanged.
     */
    private fun showDatePicker(endpoint: Endpoint, currentDate: Date?, minDate: Date?, maxDate: Date?) {
        // With no attached activity, no picker is shown and the request is dropped without error.
        activity?.let { activity ->
            val bundle = Bundle().apply {
                putSerializable("ARG_CURRENT_DATE", currentDate)
                putString("ARG_PICKER_DATE", endpoint.name)
                putSerializable("ARG_MIN_DATE", minDate)
                putSerializable("ARG_MAX_DATE", maxDate)
            }

            val picker = DateTimePickerFragment().apply {
                // The target fragment and REQUEST_CODE are what route the picker's result back to
                // onActivityResult here.
                setTargetFragment(this@DateRangeFragment, REQUEST_CODE)
                arguments = bundle
            }

            picker.show(activity.supportFragmentManager, "DateTimePickerDialog")
        }
    }

    override fun render(viewModel: DateRangeStateModel) {
        when (viewModel.state) {

            DateRangeState.POPUP_START_DATE -> {
                // Both popup branches check the model type before the casts and differ only in the
                // endpoint passed, so a mismatched model opens nothing.
                if (viewModel.screenModel is DateRangePopupScreenModel) {
                    showDatePicker(
                        Endpoint.START,
                        (viewModel.screenModel as DateRangePopupScreenModel).current,
                        (viewModel.screenModel as DateRangePopupScreenModel).minDate,
                        (viewModel.screenModel as DateRangePopupScreenModel).maxDate
                    )
                }
            }

            DateRangeState.POPUP_END_DATE -> {
                if (viewModel.screenModel is DateRangePopupScreenModel) {
                    showDatePicker(
                        Endpoint.END,
                        (viewModel.screenModel as DateRangePopupScreenModel).current,
                        (viewModel.screenModel as DateRangePopupScreenModel).minDate,
                        (viewModel.screenModel as DateRangePopupScreenModel).maxDate
                    )
                }
            }

            DateRangeState.START_DATE_PICKED -> {
                if(viewModel.screenModel is DatePickedState) {
                    requireView().findViewById<TextView>(ViewIds.startDate)
                        .text = (viewModel.screenModel as DatePickedState).text
                    // The listener is notified only after the label holds the new text; the
                    // END_DATE_PICKED branch below follows the same order.
                    listener?.notifyFilterChanged()
                }
            }

            DateRangeState.END_DATE_PICKED -> {
                if(viewModel.screenModel is DatePickedState) {
                    requireView().findViewById<TextView>(ViewIds.endDate)
                        .text = (viewModel.screenModel as DatePickedState).text
                    listener?.notifyFilterChanged()
                }
            }

            // The cleared states carry no model, so they blank the field and notify without any
            // type check.
            DateRangeState.START_DATE_CLEARED -> {
                requireView().findViewById<TextView>(ViewIds.startDate)
                    .text = ""
                listener?.notifyFilterChanged()
            }

            DateRangeState.END_DATE_CLEARED -> {
                requireView().findViewById<TextView>(ViewIds.endDate)
                    .text = ""
                listener?.notifyFilterChanged()
            }

            else -> {}
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // This runs after onViewCreated, so any render the restore triggers finds the date
        // TextViews already in place.
        presenter.restoreDates()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE) {
            // The extra must hold an Endpoint constant name, as showDatePicker writes it, because
            // valueOf throws for any other text; a missing intent or extra gives a null endpoint.
            val endpoint = data?.getStringExtra("ARG_PICKER_DATE")?.let { Endpoint.valueOf(it) }
            // Result codes other than the three handled fall through and do nothing; for example,
            // RESULT_OK with ARG_PICKER_DATE "END" and a Date extra leads to
            // presenter.onDatePicked(END, date).
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // The safe cast yields null when the extra is absent or not a Date, so the
                    // presenter receives null instead of a cast failure.
                    val currDate = data?.getSerializableExtra("ARG_CURRENT_DATE") as? Date
                    presenter.onDatePicked(endpoint, currDate)
                }

                Activity.RESULT_CANCELED -> {
                    // ignored
                }

                // the picker cleared the date
                2 -> {
                    presenter.onClear(endpoint)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object {
        /**
         * Used both when targeting the picker and when checking results, so the two must stay the
         * same value.
         */
        private const val REQUEST_CODE = 12
    }
}
