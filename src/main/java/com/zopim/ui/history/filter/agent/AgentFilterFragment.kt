/*
 * Shows the agent filter field on the chat history filter screen, sends user actions to an
 * injected presenter and draws the state that comes back through render. onCreate builds the
 * component from the application's component and passes this fragment into the module, which fills
 * presenter and analytics. Tapping the agent field logs an event and asks the presenter to open
 * the picker. A POPUP_AGENT_PICKER state then shows a people picker dialog, and the chosen person
 * goes back to the presenter. AGENT_PICKED and AGENT_CLEARED states update the field and, if the
 * host activity implements AgentFilterListener, tell it the filter changed.
 */
package com.zopim.ui.history.filter.agent

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import agentfilter.AgentFilterPopupScreenModel
import agentfilter.AgentFilterPresenter
import agentfilter.AgentFilterStateModel
import agentfilter.AgentFilterStateType
import agentfilter.AgentFilterView
import agentfilter.AgentFilterModule
import agentfilter.AgentPickedState
import agentfilter.DaggerAgentFilterComponent
import app.support.Analytics
import zopim.ui.fragment.BaseFragment
import com.zendesk.toolkit.android.uisharedcomponents.people.PeopleDialogListener
import com.zendesk.toolkit.android.uisharedcomponents.people.PeoplePickerDialogFragment
import com.zendesk.toolkit.android.uisharedcomponents.people.PeopleProvider
import com.zendesk.toolkit.android.uisharedcomponents.people.Person
import com.zopim.ZopimBaseApplication
import com.zopim.android.R
import com.zopim.service.ZopimService
import filter.AgentFilterListener
import app.chat.session.AgentSession
import app.chat.session.ChatConnectionState
import app.ui.styles.ViewIds
import javax.inject.Inject

class AgentFilterFragment : BaseFragment(), AgentFilterView {

    @Inject
    lateinit var presenter: AgentFilterPresenter

    @Inject
    lateinit var analytics: Analytics

    /**
     * Set in onAttach only when the host context implements AgentFilterListener, and reset to null
     * in onDetach; while it is null, the safe calls in render skip the notification.
     */
    private var listener: AgentFilterListener? = null

    override fun onServiceReady(
        service: ZopimService?,
        agentSession: AgentSession?
    ) {
        // A null session is ignored, so the presenter keeps whatever session it already had.
        if(agentSession != null) presenter.setAgentSession(agentSession)
    }

    override fun onSessionStateChanged(state: ChatConnectionState?) {
        // The agent list comes with the session given to onServiceReady.
    }

    private fun showPeoplePicker(provider: PeopleProvider, emailPersonSelected: String?) {
        val picker = PeoplePickerDialogFragment.newInstance(
            provider,
            emailPersonSelected,
            object : PeopleDialogListener {
                override fun onPersonSelected(person: Person) {
                    presenter.selectAgent(person)
                }
            }
        )

        // The dialog goes through the activity's fragment manager under a fixed tag, so the
        // fragment must be attached whenever a popup state is rendered.
        picker.show(activity!!.supportFragmentManager, "PeoplePickerDialog")
    }

    override fun render(viewModel: AgentFilterStateModel) {
        when (viewModel.state) {

            AgentFilterStateType.POPUP_AGENT_PICKER -> {
                // The screen model is type-checked before the casts; a popup state carrying any
                // other model does nothing.
                if (viewModel.screenModel is AgentFilterPopupScreenModel) {
                    showPeoplePicker(
                        (viewModel.screenModel as AgentFilterPopupScreenModel).peopleProvider,
                        (viewModel.screenModel as AgentFilterPopupScreenModel).emailPersonSelected
                    )
                }
            }

            AgentFilterStateType.AGENT_PICKED -> {
                if (viewModel.screenModel is AgentPickedState) {
                    requireView().findViewById<TextView>(ViewIds.agent)
                        .text = (viewModel.screenModel as AgentPickedState).text
                    // The listener is told only after the label holds the new text, and only when
                    // the model really was an AgentPickedState.
                    listener?.notifyFilterChanged()
                }
            }

            AgentFilterStateType.AGENT_CLEARED -> {
                requireView().findViewById<TextView>(ViewIds.agent)
                    .text = ""
                listener?.notifyFilterChanged()
            }

            else -> {}
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The Android lifecycle runs this after onViewCreated, so any render the restore triggers
        // can safely use requireView and the agent TextView.
        presenter.restoreSelectedAgent()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AgentFilterListener) {
            listener = context
        }
    }

    /**
     * Injection happens here, before onViewCreated and onActivityCreated touch the lateinit
     * presenter and analytics; the cast expects the application to be a ZopimBaseApplication.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (activity?.application as ZopimBaseApplication)
            .appComponent
            .let { appComponent ->
                DaggerAgentFilterComponent
                    .builder()
                    .dependencies(appComponent)
                    .agentFilterModule(AgentFilterModule(this))
                    .build()
                    .inject(this)
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chat_history_filter_people, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Each tap logs first and then asks the presenter to open the picker; the dialog itself
        // appears only when the presenter renders POPUP_AGENT_PICKER.
        view.findViewById<TextView>(ViewIds.agent)
            .setOnClickListener {
                analytics.logEvent("tapped_filters_agent")
                presenter.openAgentPicker()
            }
    }
}
