/*
 * Shows the tag filter field on the chat history screen and wires it to a presenter in a render
 * loop. onCreate builds a Dagger component that injects the presenter and analytics. Taps on the
 * field, the agent session and the picker's result all go to the presenter. The presenter answers
 * through render with a ChatFilterAction state. That state opens the picker, sets or clears the
 * field text, or shows a connection toast. Text changes are passed on to the host activity when it
 * implements AgentFilterListener.
 */
package com.zopim.ui.history.filter.tag

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.zendesk.toolkit.android.uisharedcomponents.tag.TagPickerDialogFragment
import com.zendesk.toolkit.android.uisharedcomponents.tag.TagsDialogListener
import com.zopim.ZopimBaseApplication
import com.zopim.android.R
import com.zopim.service.ZopimService
import chat.filter.ChatFilterAction
import chat.filter.ChatFilterPopupScreenModel
import chat.filter.ChatFilterStateModel
import chat.filter.ChatFiltersModule
import chat.filter.ChatFiltersPresenter
import chat.filter.ChatFiltersView
import chat.filter.DaggerChatFiltersComponent
import chat.filter.TagsPickedScreenModel
import zopim.ui.fragment.BaseFragment
import javax.inject.Inject
import filter.AgentFilterListener
import app.chat.session.AgentSession
import app.chat.session.ChatConnectionState
import app.ui.styles.ViewIds
import app.support.Analytics

class ChatFiltersFragment : BaseFragment(), ChatFiltersView {

    /**
     * Set in onAttach only when the host context implements AgentFilterListener, and cleared in
     * onDetach. While it is null, tag changes update the text field but nobody else is told.
     */
    private var filterListener: AgentFilterListener? = null
    @Inject
    lateinit var analytics: Analytics
    @Inject
    lateinit var presenter: ChatFiltersPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run here, before onViewCreated and onActivityCreated, because the click
        // handler and restoreSelection both use the injected fields. The cast throws if the
        // application is not a ZopimBaseApplication.
        DaggerChatFiltersComponent.builder()
            .setDependencies((activity?.application as ZopimBaseApplication).appComponent)
            .setModule(ChatFiltersModule(this))
            .build()
            .inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(ViewIds.tagFilter).setOnClickListener { onFilterTagClicked(it) }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onViewCreated, so render calls that use view!! have a view to write to.
        presenter.restoreSelection()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chat_history_filter_tag, container, false)
    }

    override fun onServiceReady(service: ZopimService, session: AgentSession?) {
        // A null session is ignored, so the presenter gets nothing from that service callback.
        session?.let {
            presenter.onAgentSession(it)
        }
    }

    override fun onSessionStateChanged(state: ChatConnectionState?) {
        // Tags are requested once, when the session arrives in onServiceReady.
    }

    private fun onFilterTagClicked(view: View) {
        analytics.logEvent("tapped_filters_tag")
        presenter.onPickerRequested()
    }

    private fun showPickerDialog(all: Set<String>, selected: Set<String>) {
        // The picker takes lists, so both sets are converted. The chosen tags come back as a set,
        // which drops duplicates.
        TagPickerDialogFragment.newInstance(
            false,
            all.toList(),
            selected.toList(),
            object : TagsDialogListener {
                override fun notifySelectedTags(tags: List<String>) {
                    presenter.updateSelectedTags(tags.toSet())
                }
            }
        ).show(activity!!.supportFragmentManager, "TagPickerDialog")
    }

    override fun render(viewModel: ChatFilterStateModel) {
        // If the screen model is not the type a state expects, the safe casts turn the call into a
        // no-op.
        when (viewModel.state) {
            ChatFilterAction.POPUP_TAG_PICKER -> {
                (viewModel.screenModel as? ChatFilterPopupScreenModel)?.let { screenModel ->
                    showPickerDialog(screenModel.allTags, screenModel.tagsSelected)
                }
            }
            ChatFilterAction.TAGS_PICKED -> {
                (viewModel.screenModel as? TagsPickedScreenModel)?.let { screenModel ->
                    view!!.findViewById<TextView>(ViewIds.tagFilter).text = screenModel.text
                    filterListener?.notifyFilterChanged()
                }
            }
            ChatFilterAction.TAGS_CLEARED -> {
                // The field is cleared and the listener notified even if no tags were shown.
                view!!.findViewById<TextView>(ViewIds.tagFilter).text = ""
                filterListener?.notifyFilterChanged()
            }
            ChatFilterAction.TAGS_FETCH_FAILED -> {
                Toast.makeText(
                    activity,
                    R.string.zopim_android_connection_none,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only the host context is checked, so a parent fragment that implements the listener is
        // not picked up.
        if (context is AgentFilterListener) {
            filterListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        filterListener = null
    }
}
