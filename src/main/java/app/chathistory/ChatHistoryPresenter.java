/*
 * Drives the chat history screen: it fires paged searches through the chat API and rebuilds the
 * list when historyListener receives results, pushing each outcome to the view as a
 * ChatHistoryViewState. Query, filter and page offset are shared state. Search, setFilter,
 * clearFilter and resetRequest restart from row 0, while loadMoreIfNeeded asks for the next page
 * from startRowIndex. requestInFlight and lastRequest block duplicate fetches until a reply
 * arrives or a 20 second timeout clears them. startListening only registers once the session is
 * LOADED and the role may list past chats.
 */
package app.chathistory;

import static app.chathistory.ChatHistoryState.*;

import android.os.Handler;
import android.text.TextUtils;

import com.zendesk.toolkit.android.uisharedcomponents.people.Person;
import com.zopim.model.Callback;
import com.zopim.model.dto.ChatHistory;
import com.zopim.model.dto.Profile;
import com.zopim.model.dto.Role;

import app.chat.session.AgentSession;
import app.chat.session.ChatConnectionState;
import app.util.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import filter.FilterSelection;
import history.HistorySort;

/**
 * Presenter which takes care of all basic logic of retrieving chat histories
 */
public final class ChatHistoryPresenter {

    /**
     * Rows asked for per search; each fetchPage requests this many, starting at its offset.
     */
    private static final int MAX_PAGE_SIZE = 30;

    private ChatHistoryView view;
    private final AgentSession agentSession;
    private Profile profile;
    private Role.Permission filterPermission;

    private boolean listening;
    private boolean loadingMore;
    /**
     * Offset of the next page, equal to the number of histories held after the last reply; for
     * example, after a first page of 30 rows it is 30.
     */
    private int startRowIndex;
    /**
     * Result total reported by the history manager for the active search. It is decremented
     * locally as rows are removed so the header count stays in step.
     */
    private int numFound;
    /**
     * Offset, query and filter of the newest request; shouldRequest refuses to repeat an identical
     * one.
     */
    private LastRequest lastRequest;
    private boolean requestInFlight;

    private List<ChatHistory> chatHistories = new ArrayList<>(0);
    private String query = "";
    private FilterSelection filterSelection;

    private Handler handler;
    /**
     * Fires when no reply arrives within the timeout. Forgetting the last request and the
     * in-flight flag lets the same page be requested again, and the view drops its spinner.
     */
    private final Runnable loadTimeoutRunnable = () -> {
        lastRequest = null;
        requestInFlight = false;
        if (view != null) view.showState(new ChatHistoryViewState(DISMISS_LOADING));
    };

    private final ChatHistoryViewModelMapper mapper;

    public ChatHistoryPresenter(AgentSession agentSession, ChatHistoryViewModelMapper mapper, Profile profile) {
        this.agentSession = agentSession;
        this.mapper = mapper;
        this.profile = profile;
        // Replies are ignored once listening stops or while the session is not LOADED, so a
        // released presenter leaves the list alone.
        historyListener = chatHistories -> {
            if (listening && agentSession.getConnectionState() == ChatConnectionState.LOADED) {
                if (handler != null) {
                    // A reply arrived in time, so the pending timeout must not clear the request
                    // state afterwards.
                    handler.removeCallbacks(loadTimeoutRunnable);
                }
                handler = null;
                // A fresh search replaces the held list; only a load-more reply appends to it.
                if (!loadingMore) {
                    startRowIndex = 0;
                    this.chatHistories.clear();
                }
                this.chatHistories.addAll(chatHistories);
                List<?> viewModels = mapper.toViewModels(chatHistories);
                // The result-count header goes only on the first page of a search or filter,
                // because appended pages extend a list that already shows it.
                boolean shouldAddSearchMetaData = isFilterActive() && this.chatHistories.size() > 0 && startRowIndex == 0;
                if (shouldAddSearchMetaData) {
                    numFound = agentSession.getChatModel().getChatHistoryManager().getNumFound();
                    List<Object> searchViewModels = new ArrayList<>();
                    int filterCount = filterSelection != null ? filterSelection.getSelectionCount() : 0;
                    searchViewModels.add(mapper.searchHeader(numFound, filterCount));
                    searchViewModels.addAll(viewModels);
                    viewModels = searchViewModels;
                }
                if (view != null) view.showState(buildViewState(viewModels));
                // The next offset is the total held, e.g. 30 + 30 = 60 after a second full page.
                startRowIndex = this.chatHistories.size();
                loadingMore = false;
                requestInFlight = false;
            }
        };
    }

    private Callback<Collection<ChatHistory>> historyListener;

    public void setView(ChatHistoryView view) {
        this.view = view;
    }

    public void onConnectionChanged(boolean offline) {
        if (offline) {
            if (view != null) {
                view.showState(new ChatHistoryViewState(NO_CONNECTION));
            }
        } else {
            if (view != null) {
                view.showState(new ChatHistoryViewState(CONNECTED));
            }
        }
    }

    public void clearFilter() {
        this.filterSelection = null;
        loadingMore = false;
        if (view != null) view.showState(new ChatHistoryViewState(LOADING));
        refresh();
    }

    /**
     * Removes by a stub holding only the id. The row sent to the view carries just that id, which
     * is enough because rows compare by id. The header count changes only when something was
     * actually removed.
     */
    public void removeChatHistory(String chatId) {
        if (chatId != null) {
            ChatHistory chatHistory = new ChatHistory();
            chatHistory.setId(chatId);
            boolean removed = chatHistories.remove(chatHistory);
            ChatHistoryItemViewModel viewModel = mapper.toViewModel(chatHistory);
            if (removed) {
                if (view != null) {
                    view.showState(new ChatHistoryViewState(CHAT_HISTORY_REMOVED, Collections.singletonList(viewModel)));
                }
                updateSearchHeader();
            }
        }
    }

    public void search(String query) {
        // Repeating the current query does nothing, so no new search fires when the text is
        // unchanged. A null query still differs from the initial empty one.
        if (Objects.equals(query, this.query)) return;
        if (view != null) view.showState(new ChatHistoryViewState(LOADING));
        loadingMore = false;
        this.query = query;
        refresh();
    }

    public void setFilter(FilterSelection selection) {
        Preconditions.requireNonNull(selection, "selection is null");
        // An equal selection is ignored; a new one restarts from the first page.
        if (selection.equals(this.filterSelection)) return;
        this.filterSelection = selection;
        loadingMore = false;
        if (view != null) view.showState(new ChatHistoryViewState(LOADING));
        refresh();
    }

    public void startListening() {
        // Does nothing while already listening or before the session is LOADED. stopListening then
        // drops any earlier registration before the listener is added again.
        if (!isReadyToLoad() || !canViewPastChats()) return;
        stopListening();
        listening = true;
        if (filterPermission != Role.Permission.NONE) {
            agentSession.getChatModel().getChatHistoryManager().listenToChatHistoryList(historyListener);
            refresh();
        }
    }

    /**
     * True only for a non-null selection with at least one chosen criterion; an empty selection
     * counts as no filter.
     */
    public boolean hasFilter() {
        return filterSelection != null && filterSelection.getSelectionCount() > 0;
    }

    public boolean hasSearchQuery() {
        return !TextUtils.isEmpty(query);
    }

    /**
     * Unknown ids are ignored. Otherwise the held history is flagged unread, and its re-mapped row
     * is sent so the view can swap it by id.
     */
    public void markAsUnread(String chatId) {
        ChatHistory history = findChatHistory(chatId);
        if (history != null) {
            history.setUnread(true);
            ChatHistoryItemViewModel viewModel = mapper.toViewModel(history);
            if (view != null) view.showState(new ChatHistoryViewState(CHAT_HISTORY_MARKED_AS_UNREAD, Collections.singletonList(viewModel)));
        }
    }

    /**
     * Without a LOADED session the view shows NO_CONNECTION instead. Otherwise the matching held
     * history is re-mapped, and its unread flag is cleared when the clicked row was an unread one.
     */
    public void onItemClicked(ChatHistoryItemViewModel chatHistoryViewModel) {
        Preconditions.requireNonNull(chatHistoryViewModel, "chatHistoryViewModel is NULL");
        ChatHistory chatHistory = null;
        if (agentSession.getConnectionState() != ChatConnectionState.LOADED) {
            if (view != null) view.showState(new ChatHistoryViewState(NO_CONNECTION));
            return;
        }
        // The whole list is scanned, so with duplicate ids the last match wins.
        for (ChatHistory item : chatHistories) {
            if (Objects.equals(item.getId(), chatHistoryViewModel.getId())) {
                chatHistory = item;
            }
        }
        if (chatHistory != null) {
            if (chatHistoryViewModel instanceof UnreadChatViewModel) {
                chatHistory.setUnread(false);
            }
            ChatHistoryItemViewModel viewModel = mapper.toViewModel(chatHistory);
            if (view != null) view.updateItem(chatHistory, viewModel);
        }
    }

    public void showFilterList() {
        if (view != null) view.showState(new ChatHistoryViewState(CHAT_HISTORY_FILTER_LIST, Collections.singletonList(new ChatHistoryFilterViewModel(filterSelection))));
    }

    /**
     * Call when the screen goes away: the listener is removed and no further states reach the
     * view.
     */
    public void release() {
        stopListening();
        this.view = null;
    }

    /**
     * Marks the next reply as an append before loadMore, so the listener keeps the rows already
     * held.
     */
    public void loadMoreIfNeeded() {
        if (shouldRequest()) {
            loadingMore = true;
            loadMore();
        }
    }

    /**
     * Forgets the last request so the first page can be fetched again even when query and filter
     * are unchanged.
     */
    public void resetRequest() {
        this.loadingMore = false;
        lastRequest = null;
        refresh();
    }

    private void refresh() {
        startLoadTimeout();
        fetchPage(0);
    }

    private void loadMore() {
        startLoadTimeout();
        fetchPage(startRowIndex);
    }

    private boolean shouldRequest() {
        // Allowed only when no request is pending and the offset, query or filter differ from the
        // last request. E.g. with 30 rows held, a first call asks for offset 30; a repeat is
        // refused until the reply moves startRowIndex to 60.
        return !new LastRequest(startRowIndex, query, filterSelection).equals(lastRequest) && !requestInFlight;
    }

    private boolean isFilterActive() {
        return hasSearchQuery() || hasFilter();
    }

    private ChatHistory findChatHistory(String id) {
        ChatHistory history = null;
        // Like onItemClicked, a full scan, so the last history with a matching id is returned;
        // null when none matches.
        for (ChatHistory chatHistory : chatHistories) {
            if (Objects.equals(chatHistory.getId(), id)) {
                history = chatHistory;
            }
        }
        return history;
    }

    private void stopListening() {
        listening = false;
        agentSession.getChatModel().getChatHistoryManager().removeChatHistoryListListener(historyListener);
    }

    /**
     * Sets the in-flight flag and records the request before the call; the flag stays set until
     * the listener or the timeout clears it. Agent name, tags and dates come from the selection
     * when present and are sent as null otherwise, with results sorted newest first.
     */
    private void fetchPage(int startIndex) {
        requestInFlight = true;
        this.lastRequest = new LastRequest(startIndex, query, filterSelection);
        Person agent = filterSelection != null ? filterSelection.getPerson() : null;
        Set<String> tags = filterSelection != null ? filterSelection.getTags() : null;
        agentSession.getChatApi().searchChatHistory(startIndex, MAX_PAGE_SIZE,
            query, agent == null ? null : agent.getName(), tags == null ? null : new ArrayList<String>(tags),
            filterSelection == null ? null : filterSelection.getDateFrom(), filterSelection == null ? null : filterSelection.getDateTo(),
            HistorySort.DESC, null, null);
    }

    private void updateSearchHeader() {
        if (isFilterActive()) {
            // Called after a removal: one match fewer. Example: numFound 2 becomes 1 and the
            // header is redrawn; 1 becomes 0 and the view gets a filter or search list state with
            // no items.
            --numFound;
            if (numFound > 0) {
                int filterCount = filterSelection != null ? filterSelection.getSelectionCount() : 0;
                if (view != null) {
                    view.showState(new ChatHistoryViewState(CHAT_HISTORY_SEARCH_HEADER_UPDATE, Collections.singletonList(mapper.searchHeader(numFound, filterCount))));
                }
            } else {
                if (filterSelection != null) {
                    if (view != null) view.showState(new ChatHistoryViewState(CHAT_HISTORY_LIST_FILTER));
                } else {
                    if (view != null) view.showState(new ChatHistoryViewState(CHAT_HISTORY_LIST_SEARCH));
                }
            }
        }
    }

    private ChatHistoryViewState buildViewState(List<?> viewModels) {
        // Paging is judged by the history manager's own start index. It is checked first so an
        // appended page never replaces the whole list, and an empty later page yields VOID. A
        // filter wins over a search when both are active.
        boolean paged = agentSession.getChatModel().getChatHistoryManager().getStartRowIndex() > 0;
        if (paged && !viewModels.isEmpty()) {
            return new ChatHistoryViewState(CHAT_HISTORY_LIST_APPEND, viewModels);
        } else if (paged) {
            return new ChatHistoryViewState(VOID, viewModels);
        } else if (hasFilter()) {
            return new ChatHistoryViewState(CHAT_HISTORY_LIST_FILTER, viewModels);
        } else if (hasSearchQuery()) {
            return new ChatHistoryViewState(CHAT_HISTORY_LIST_SEARCH, viewModels);
        } else {
            return new ChatHistoryViewState(CHAT_HISTORY_LIST, viewModels);
        }
    }

    /**
     * LOADING_MORE is shown only for load-more calls. Every fetch posts a new Handler with the 20
     * second timeout on the calling thread's looper.
     */
    private void startLoadTimeout() {
        if (loadingMore && view != null) {
            view.showState(new ChatHistoryViewState(LOADING_MORE));
        }
        handler = new Handler();
        handler.postDelayed(loadTimeoutRunnable, TimeUnit.SECONDS.toMillis(20));
    }

    /**
     * Uses the profile's role; NONE means past chats may not be listed, so startListening does
     * nothing.
     */
    private boolean canViewPastChats() {
        return profile.getRole().canListPastChats() != Role.Permission.NONE;
    }

    private boolean isReadyToLoad() {
        return !listening && agentSession.getConnectionState() == ChatConnectionState.LOADED;
    }
}
