/*
 * Shows a paged list of past chats that can be searched and filtered, with ChatHistoryPresenter
 * pushing ChatHistoryViewState objects into showState and the fragment drawing them. onViewCreated
 * builds the analytics tracker, the RecyclerView, the adapter, the endless-scroll listener and
 * pull-to-refresh. onServiceReady and onSessionStateChanged then call refreshState, which creates
 * a presenter and starts it once the session is LOADED. User actions go from the adapter, search
 * and filter calls to the presenter. Its answers come back through the ChatHistoryView and
 * ChatHistoryNavigation methods. refreshState reads the lateinit adapter, so it relies on
 * setupViews having run first.
 */
package app.chathistory

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import zopim.ui.fragment.BaseFragment
import com.zopim.ZopimApp
import com.zopim.android.R
import com.zopim.model.dto.ChatHistory
import com.zopim.service.ZopimService
import com.zopim.ui.history.filter.ChatHistoryFilterListActivity
import com.zopim.ui.pastchat.PastChatActivity
import com.zendesk.toolkit.android.uisharedcomponents.common.RecyclerViewWithEmptyView
import filter.FilterSelection
import app.chat.session.AgentSession
import app.chat.session.ChatConnectionState
import shared.EndlessScrollListener
import app.support.Analytics
import app.support.FirebaseAnalyticsTracker
import app.support.StringUtils
import app.ui.styles.ViewIds

/**
 * Fragment that acts both as the presenter's view and as its navigation target, so the presenter
 * calls back into it for rendering and for opening screens.
 */
class ChatHistoryFragment : BaseFragment(), ChatHistoryView, ChatHistoryNavigation {

    /**
     * Nullable until the session is LOADED, so every presenter call goes through ?. and does
     * nothing before then.
     */
    private var presenter: ChatHistoryPresenter? = null
    private var scrollListener: EndlessScrollListener? = null
    /**
     * Set only when the host activity implements ChatHistoryListener, and cleared in onDetach.
     */
    private var listener: ChatHistoryListener? = null
    private lateinit var adapter: ChatHistoryAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var router: ChatHistoryRouter
    private lateinit var analytics: Analytics

    /**
     * Callback for the host activity about whether any history was shown.
     */
    interface ChatHistoryListener {
        fun onHistoryLoaded()
        fun onHistoryEmpty()
    }

    /**
     * Decides between starting the first load and showing a placeholder. For example, with the
     * session LOADED, an empty adapter and no search or filter, it builds a presenter and starts
     * listening. With the session in any other state, or with no presenter yet, both checks are
     * false and "no past chats" is shown.
     */
    private fun refreshState() {
        // Load the first page only once the session is loaded and nothing is listed or queried yet
        val shouldLoad = if (controller?.connectionState == ChatConnectionState.LOADED) {
            adapter.itemCount == 0 && !hasSearchQuery() && !isFilterActive
        } else {
            false
        }

        if (shouldLoad) {
            createPresenter()
            loadFirstPage()
        } else {
            if (isFilterActive) {
                // filter active, no results
                showNoFilterMatches()
            } else if (hasSearchQuery()) {
                // search active, no results
                showNoSearchResults()
            } else {
                // else no history
                showNoPastChats()
            }
        }
    }

    /**
     * A filtered result never reports emptiness to the host; an empty plain list or an empty
     * search does.
     */
    private fun notifyEmpty() {
        if (!isFilterActive) {
            listener?.onHistoryEmpty()
        }
    }

    /**
     * Clears both the pull-to-refresh spinner and the bottom progress bar, and tells the scroll
     * listener it is no longer loading.
     */
    private fun hideLoading() {
        view!!.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = false
        view!!.findViewById<ProgressBar>(ViewIds.loadingMoreProgress).visibility = View.GONE
        scrollListener?.setLoading(false)
    }

    /**
     * False while no presenter exists.
     */
    private val isFilterActive: Boolean
        get() = presenter?.hasFilter() ?: false

    /**
     * Needs an attached context for the application-wide profile and the mapper.
     */
    private fun createPresenter() {
        val profile = (context!!.applicationContext as ZopimApp).chatModel.profileManager.profile
        val mapper = ChatHistoryViewModelMapper(
            context!!.applicationContext
        )
        // Releases any earlier presenter before it is replaced, because refreshState can run this
        // more than once.
        presenter?.release()
        presenter = ChatHistoryPresenter(
            controller,
            mapper,
            profile
        ).apply {
            setView(this@ChatHistoryFragment)
        }
    }

    /**
     * Builds the router, list, layout manager and refresh handler. The layout manager must exist
     * before setupAdapter, which gives it to the scroll listener.
     */
    private fun setupViews() {
        router = ChatHistoryRouter(this)

        // Blanks the placeholder so no stale image or text shows before the first state arrives.
        resetEmptyView()

        linearLayoutManager = LinearLayoutManager(activity)
        val listView: RecyclerViewWithEmptyView = this.view!!.findViewById(ViewIds.chatHistoryList)
        listView.setEmptyView(this.view!!.findViewById(ViewIds.emptyView))
        listView.setLayoutManager(linearLayoutManager)

        val swipeRefreshLayout: SwipeRefreshLayout = view!!.findViewById(ViewIds.swipeRefreshLayout)
        swipeRefreshLayout.setColorSchemeResources(R.color.zop_orange)
        // A pull-down restarts the presenter's request; the result arrives later through
        // showState.
        swipeRefreshLayout.setOnRefreshListener { presenter?.resetRequest() }

        setupAdapter()
    }

    private fun resetEmptyView() {
        view!!.findViewById<ImageView>(ViewIds.emptyImage).setImageResource(0)
        view!!.findViewById<TextView>(ViewIds.emptyTitle).text = StringUtils.EMPTY
        view!!.findViewById<TextView>(ViewIds.emptySubtitle).text = StringUtils.EMPTY
    }

    /**
     * Runs again for every full list, search or filter result, so each result gets a fresh adapter
     * and scroll listener and the earlier items are dropped.
     */
    private fun setupAdapter() {
        adapter = ChatHistoryAdapter(context!!)

        val listView: RecyclerViewWithEmptyView = view!!.findViewById(ViewIds.chatHistoryList)
        listView.adapter = adapter

        val scrollListener = object : EndlessScrollListener(linearLayoutManager) {
            override fun onLoadMore() {
                presenter?.loadMoreIfNeeded()
            }
        }
        this.scrollListener = scrollListener
        // Removes earlier scroll listeners so repeated setup does not stack them and call
        // loadMoreIfNeeded several times per scroll.
        view!!.findViewById<RecyclerViewWithEmptyView>(ViewIds.chatHistoryList).clearOnScrollListeners()
        view!!.findViewById<RecyclerView>(ViewIds.chatHistoryList).addOnScrollListener(scrollListener)

        adapter.setItemClickListener {
            presenter?.onItemClicked(it)
        }
        // The list header clears the active filter.
        adapter.setHeaderClickListener {
            analytics.logEvent("tapped_clear_chat_list")
            presenter?.clearFilter()
        }
    }

    private fun hasSearchQuery(): Boolean {
        return presenter?.hasSearchQuery() ?: false
    }

    /**
     * Handles both search and filter results. An empty filter result shows the filter "no matches"
     * text and does not notify the host. An empty search shows the search text and calls
     * notifyEmpty.
     */
    private fun handleSearchResults(
        itemList: List<Any>,
        viewModel: ChatHistoryViewState
    ) {
        setupAdapter()
        if (itemList.isEmpty()) {
            if (viewModel.state == ChatHistoryState.CHAT_HISTORY_LIST_FILTER) {
                showNoFilterMatches()
            } else {
                showNoSearchResults()
                notifyEmpty()
            }
        } else {
            showList(itemList)
        }
    }

    /**
     * An empty plain list shows the "no past chats" placeholder and tells the host.
     */
    private fun handleListResults(itemList: List<Any>) {
        setupAdapter()
        if (itemList.isEmpty()) {
            showNoPastChats()
            notifyEmpty()
        } else {
            showList(itemList)
        }
    }

    private fun showNoPastChats() {
        view!!.findViewById<ImageView>(ViewIds.emptyImage).setImageResource(R.drawable.no_past_chats)
        view!!.findViewById<TextView>(ViewIds.emptyTitle).setText(R.string.zopim_android_past_chats_none)
        view!!.findViewById<TextView>(ViewIds.emptySubtitle)
            .setText(R.string.zopim_android_chat_history_check_after)
    }

    private fun showNoFilterMatches() {
        view!!.findViewById<ImageView>(ViewIds.emptyImage).setImageResource(R.drawable.no_matches)
        view!!.findViewById<TextView>(ViewIds.emptyTitle)
            .setText(R.string.zopim_android_chat_history_no_matches)
        view!!.findViewById<TextView>(ViewIds.emptySubtitle)
            .setText(R.string.zopim_android_chat_history_no_results_for_filters)
    }

    private fun showNoSearchResults() {
        view!!.findViewById<ImageView>(ViewIds.emptyImage).setImageResource(R.drawable.no_matches)
        view!!.findViewById<TextView>(ViewIds.emptyTitle)
            .setText(R.string.zopim_android_chat_history_no_matches)
        view!!.findViewById<TextView>(ViewIds.emptySubtitle)
            .setText(R.string.zopim_android_chat_history_no_results_for_search)
    }

    /**
     * Replaces the adapter's contents and reports a successful load to the host.
     */
    private fun showList(itemList: List<Any>) {
        adapter.replaceItems(itemList)
        listener?.onHistoryLoaded()
    }

    private fun showLoadingMore() {
        view!!.findViewById<ProgressBar>(ViewIds.loadingMoreProgress).visibility = View.VISIBLE
    }

    private fun showLoading() {
        view!!.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = true
    }

    private fun loadFirstPage() {
        presenter?.startListening()
    }

    /**
     * Closing the filter screen clears the filter in the presenter.
     */
    override fun onFilterDismissed() {
        presenter?.clearFilter()
    }

    override fun markChatAsUnread(chatHistoryId: String?) {
        presenter?.markAsUnread(chatHistoryId);
    }

    /**
     * Stores the service and session in fields inherited from BaseFragment before refreshState
     * reads the session's connection state.
     */
    override fun onServiceReady(zopimService: ZopimService?, agentSession: AgentSession?) {
        service = zopimService
        controller = agentSession
        refreshState()
    }

    override fun onSessionStateChanged(state: ChatConnectionState?) {
        refreshState()
    }

    /**
     * The visibility flag is passed on as the presenter's connection state.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        presenter?.onConnectionChanged(visible)
    }

    fun search(query: String) {
        analytics.logEvent("chat_history_searched")
        presenter?.search(query)
    }

    /**
     * Asks the presenter for the current filter; the CHAT_HISTORY_FILTER_LIST state it sends back
     * opens the filter screen through showFilterList.
     */
    fun refresh() {
        presenter?.showFilterList()
    }

    override fun openChatDetails(
        requestCode: Int,
        channel: String,
        sessionId: String,
        visitorKey: String,
        visitorName: String,
        chatHistoryId: String
    ) {
        PastChatActivity.launch(
            activity,
            requestCode,
            channel,
            sessionId,
            visitorKey,
            visitorName,
            chatHistoryId
        )
    }

    /**
     * Every state first clears both loading indicators. A LOADING state therefore hides and then
     * shows the refresh spinner, and a LOADING_MORE state shows only the bottom progress bar.
     */
    override fun showState(viewModel: ChatHistoryViewState) {
        hideLoading()
        when (viewModel.state) {
            ChatHistoryState.CHAT_HISTORY_LIST -> {
                handleListResults(viewModel.items)
            }
            ChatHistoryState.CHAT_HISTORY_LIST_SEARCH,
            ChatHistoryState.CHAT_HISTORY_LIST_FILTER -> {
                handleSearchResults(viewModel.items, viewModel)
            }
            // Pagination adds to the current adapter instead of rebuilding it, so earlier pages
            // stay.
            ChatHistoryState.CHAT_HISTORY_LIST_APPEND -> {
                val items = viewModel.items
                analytics.logEvent("chat_history_pagination")
                adapter.appendItems(items)
            }
            ChatHistoryState.CHAT_HISTORY_REMOVED -> {
                adapter.removeChatHistoryItems(viewModel.items)
            }
            ChatHistoryState.CHAT_HISTORY_SEARCH_HEADER_UPDATE -> {
                // The header model is the last item; a different type arrives as null.
                adapter.replaceSearchHeader(viewModel.items.last() as? SearchResultsViewModel)
            }
            ChatHistoryState.CHAT_HISTORY_MARKED_AS_UNREAD -> {
                // Only the first item is used, as the single row to replace.
                adapter.replaceItem(viewModel.items[0] as? ChatHistoryItemViewModel)
            }
            // The first item must be a ChatHistoryFilterViewModel; otherwise nothing opens.
            ChatHistoryState.CHAT_HISTORY_FILTER_LIST -> {
                showFilterList(viewModel.items[0] as? ChatHistoryFilterViewModel)
            }
            ChatHistoryState.LOADING_MORE -> {
                showLoadingMore()
            }
            ChatHistoryState.LOADING -> {
                showLoading()
            }
            ChatHistoryState.DISMISS_LOADING -> {
                hideLoading()
            }
            ChatHistoryState.NO_CONNECTION -> {
                adapter.collapseSearchHeader()
            }
            ChatHistoryState.CONNECTED -> {
                adapter.expandSearchHeader()
            }
            else -> {
            }
        }
    }

    /**
     * Opens the filter screen with the current selection. Its result comes back through
     * onActivityResult to the router.
     */
    private fun showFilterList(filterItem: ChatHistoryFilterViewModel?) {
        if (filterItem != null) {
            activity?.let {
                analytics.logEvent("tapped_chat_history_filter")
                ChatHistoryFilterListActivity.launcher.launch(it, 732, filterItem.filterSelection)
            }
        }
    }

    /**
     * Hands the chosen filter selection to the presenter, which reloads and replies through
     * showState.
     */
    override fun openFilter(it: FilterSelection) {
        presenter?.setFilter(it)
    }

    /**
     * Redraws the row with its updated model before opening the chat detail, so the list already
     * shows the change when the user returns.
     */
    override fun updateItem(
        it: ChatHistory,
        chatHistoryViewModelUpdated: ChatHistoryItemViewModel
    ) {
        analytics.logEvent("chat_history_item_viewed")
        adapter.replaceItem(chatHistoryViewModelUpdated)
        router.launchChatDetail(it)
    }

    override fun deleteChat(chatHistoryId: String?) {
        presenter?.removeChatHistory(chatHistoryId)
    }

    /**
     * Every activity result, including the filter screen's, is forwarded to the router.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        router.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The host is kept as listener only if it implements ChatHistoryListener; otherwise the
     * history callbacks are skipped.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ChatHistoryListener) {
            listener = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_chat_history, container, false)
    }

    /**
     * Stops the presenter before the view goes away. The field keeps the released instance, and
     * createPresenter releases it again before building a new one.
     */
    override fun onDestroyView() {
        presenter?.release()
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Analytics must be built before setupViews, because the adapter's header click handler logs
     * through it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        analytics = FirebaseAnalyticsTracker(context)
        setupViews()
    }
}
