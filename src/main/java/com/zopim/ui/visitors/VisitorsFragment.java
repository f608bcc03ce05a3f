/*
 * Shows the agent's live visitors in a sectioned RecyclerView and keeps it in step with the chat
 * model while the session is LOADED. onCreate builds the adapter and four callbacks, and
 * onCreateView binds the views and wires the list, its section decoration and click-to-toggle
 * sections. startListening seeds the adapter from the controller and registers the callbacks;
 * stopListening removes them when the session leaves LOADED, on pause, and on teardown. Each
 * callback drops updates unless the session is LOADED, applies adds, removes and replacements
 * filtered by the agent's visitor-listing permission, then reports the new count, while
 * updateEmptyState picks the empty-state texts.
 */
package com.zopim.ui.visitors;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zopim.ZopimApp;
import com.zopim.ZopimBaseApplication;
import com.zopim.android.R;
import com.zopim.model.Callback;
import com.zopim.model.VisitorState;
import com.zopim.model.dto.ListUpdate;
import com.zopim.model.dto.OperatingHoursState;
import com.zopim.model.dto.Profile;
import com.zopim.model.dto.Role;
import com.zopim.model.dto.Visitor;
import com.zopim.model.mem.ChatUpdates;
import com.zopim.service.ZopimService;
import com.zendesk.toolkit.android.uisharedcomponents.common.RecyclerViewWithEmptyView;

import app.chat.session.AgentSession;
import app.chat.session.ChatConnectionState;

import app.support.IntentLauncher;
import app.support.Logger;
import app.support.LoggerFactory;

import chat.notify.ChatEvent;

import zopim.ui.fragment.BaseFragment2;

import java.util.List;
import java.util.Map;

import recycler.RecyclerItemClickListener;
import recycler.SectionDecoration;

public class VisitorsFragment extends BaseFragment2 {

    private static final Logger logger = LoggerFactory.getLogger(VisitorsFragment.class);

    @BindView(R.id.visitorsList)
    RecyclerViewWithEmptyView mRecyclerView;
    @BindView(R.id.emptyView)
    View mEmptyView;
    @BindView(R.id.noVisitorsTitle)
    TextView mNoVisitorsTitle;
    @BindView(R.id.noVisitorsBody)
    TextView mNoVisitorsBody;
    @BindView(R.id.informationMessageVisitor)
    TextView informationMessage;
    @BindView(R.id.simulateVisitorBtn)
    Button simulateVisitorAction;

    private VisitorListAdapter adapter;
    /**
     * Guards startListening so the adapter is seeded and the callbacks registered once per
     * listening period; stopListening clears it.
     */
    private boolean listening;

    /**
     * Callbacks are kept in fields so the same instances given to the listenTo calls can later be
     * passed to removeListener.
     */
    private Callback<List<ListUpdate<Visitor, VisitorState>>> listUpdatesCallback;
    private Callback<Map<String, Visitor>> visitorsCallback;
    private Callback<ChatUpdates> chatUpdatesCallback;
    private Callback<Profile> profileCallback;


    /**
     * Takes the visitor-listing permission from the profile's role and lets the chat model decide;
     * every add and replace in this class goes through this filter.
     */
    private boolean isVisibleToAgent(Visitor visitor) {
        Role.Permission permission = controller.getChatModel().getProfileManager().getProfile().getRole().canListVisitors();
        return controller.getChatModel().visitorIsVisible(visitor, permission);
    }

    private void dismissVisitorNotifications() {
        // Remove notifications for incoming visitors, triggers and chats
        ZopimService zopimService = ((ZopimApp) requireActivity().getApplication()).getService();
        // If the service is not available, no notification is cleared.
        if (zopimService != null) {
            zopimService.getNotifications().clearNotification(ChatEvent.ChatEventType.INCOMING_VISITOR);
            zopimService.getNotifications().clearNotification(ChatEvent.ChatEventType.TRIGGER_ACTIVATED);
            zopimService.getNotifications().clearNotification(ChatEvent.ChatEventType.INCOMING_CHAT);
        }
    }

    /**
     * Runs from onCreate, before any view is bound, so the startListening call here returns early
     * on its RecyclerView check; onCreateView and onResume call it again.
     */
    private void createAdapter() {
        ZopimBaseApplication app = (ZopimApp) requireActivity().getApplicationContext();
        adapter = new VisitorListAdapter(getActivity(), app.getAnalytics());
        startListening();
    }

    private View setupEmptyView() {

        simulateVisitorAction.setOnClickListener(this::onSimulateVisitorClicked);
        // INVISIBLE keeps the button's layout space; updateEmptyState makes it VISIBLE again when
        // the flag is on.
        if (!(getFeatureFlags().isSimulateVisitorEnabled())) {
            simulateVisitorAction.setVisibility(View.INVISIBLE);
        }

        return mEmptyView;
    }

    /**
     * Returns null for a null view or for any holder that is not a visitor row, so callers can
     * skip such rows.
     */
    private Visitor getVisitorFromView(View view) {
        Visitor visitor = null;
        if (view != null) {
            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(view);
            if (holder instanceof VisitorListAdapter.VisitorItemViewHolder) {
                VisitorListAdapter.VisitorItemViewHolder visitorHolder = (VisitorListAdapter.VisitorItemViewHolder) holder;
                visitor = visitorHolder.visitor;
            }
        }
        return visitor;
    }

    private void startListening() {
        // Every lifecycle entry point calls this; only the first call that finds controller,
        // adapter and RecyclerView present, the session LOADED and not already listening does the
        // work.
        if (controller != null && adapter != null
                && !listening && mRecyclerView != null && controller.getConnectionState() == ChatConnectionState.LOADED) {
            // remove listeners
            stopListening();
            // start listening
            listening = true;
            // The adapter is refilled from the controller's current model between the two
            // setInitialising calls.
            mRecyclerView.setInitialising(true);
            adapter.onModelChanged(controller);
            // visible is inherited from the base fragment; later changes are pushed by
            // onVisibilityChanged.
            adapter.setConnectionNoticeShown(visible);
            mRecyclerView.setInitialising(false);
            // Registration comes after the seed, so the callbacks apply changes on top of the
            // snapshot just loaded.
            controller.getChatModel().getVisitorManager().listenToVisitorList(listUpdatesCallback);
            controller.getChatModel().getVisitorManager().listenToVisitors(visitorsCallback);
            controller.getChatModel().getChatsManager().listenToChatList(chatUpdatesCallback);
            controller.getChatModel().getProfileManager().listenToProfile(profileCallback);
            notifyItemCountChanged();
            // Dismiss notifications on start
            dismissVisitorNotifications();
            updateEmptyState();
        }
    }

    private void onSimulateVisitorClicked(View v) {
        // Does nothing without a controller or chat model; otherwise the account key is formatted
        // into the URL string resource and opened with the button's title.
        if (controller != null && controller.getChatModel() != null) {
            String accountKey = controller.getChatModel().getProfileManager().getProfile().getAccountKey();
            String url = getString(R.string.zopim_android_simulate_visitor_url, accountKey);
            final Context context = requireContext();
            String title = getString(R.string.zopim_android_visitors_simulate_btn);
            IntentLauncher.openLink(context, url, title);
        }
    }

    private void onItemClick(View view, int position, long id) {
        // The click listener's long id is narrowed to int and used as the section to toggle.
        adapter.toggleSection((int) id);
    }

    private void onChatUpdates(ChatUpdates updates) {
        logger.debug("Chat updates received (%s)", updates.getUpdates().size());

        // Updates arriving while the session is not LOADED are dropped; a later LOADED state calls
        // startListening, which reseeds the adapter.
        if (controller.getConnectionState() != ChatConnectionState.LOADED) {
            return;
        }

        // Update visible visitors that have chat updates
        for (int i = 0; i < 50; i++) {
            // Scans at most the first 50 attached rows; past the child count getChildAt returns
            // null, which getVisitorFromView turns into a skipped null visitor.
            View view = mRecyclerView.getChildAt(i);
            Visitor visitor = getVisitorFromView(view);
            // A row is refreshed when the chat updates hold an entry for its visitor's channel.
            if (visitor != null && updates.getUpdate(visitor.getChannel()) != null) {
                int position = mRecyclerView.getChildAdapterPosition(view);
                adapter.replaceVisitor(visitor, position);
            }
        }

        notifyItemCountChanged();
    }

    private void onProfileUpdate(Profile profile) {
        updateEmptyState();
    }

    private void onVisitorListUpdates(List<ListUpdate<Visitor, VisitorState>> updates) {

        logger.debug("Visitor list updates received (%s)", updates.size());

        if (controller.getConnectionState() != ChatConnectionState.LOADED) {
            return;
        }

        // Each update is routed by onListUpdate; the count is reported once after the whole batch.
        for (ListUpdate<Visitor, VisitorState> update : updates) {
            onListUpdate(update);
        }

        notifyItemCountChanged();
    }

    private void onVisitorUpdates(Map<String, Visitor> updates) {

        logger.debug("Visitor updates received (%s)", updates.size());

        if (controller.getConnectionState() != ChatConnectionState.LOADED) {
            return;
        }

        // Update visible visitors by their nickname
        refreshVisibleVisitors(updates);

        notifyItemCountChanged();
    }

    private void addVisitor(Visitor visitor) {
        if (visitor.getState() != VisitorState.OFFLINE) {
            if (isVisibleToAgent(visitor)) {
                adapter.addVisitor(visitor);
            }
        }
    }

    private void onListUpdate(ListUpdate<Visitor, VisitorState> update) {

        Visitor visitor = update.getObject();

        // && binds tighter than ||, so this means both states null, or the visitor has no current
        // state; such updates are only logged.
        if (update.getNewState() == null && update.getPreviousState() == null || visitor.getState() == null) {
            // visitor without state
            logger.warn("Visitor without state in update list: " + update.getObject().getChannel());
        } else if (update.getNewState() == null) {
            onVisitorStateRemoved(visitor, update.getPreviousState());
        } else if (update.getPreviousState() == null) {
            addVisitor(visitor);
        } else {
            onVisitorStateChanged(visitor, update);
        }
    }

    /**
     * OFFLINE visitors are never added to the adapter, so leaving from OFFLINE needs no change;
     * otherwise the visitor is removed only if still in its previous section.
     */
    private void onVisitorStateRemoved(Visitor visitor, VisitorState previousState) {
        if (previousState != VisitorState.OFFLINE) {
            if (isInStateList(visitor, previousState)) {
                adapter.removeVisitor(visitor, previousState);
            }
        }
    }

    /**
     * Going to OFFLINE removes the visitor from its previous section; leaving OFFLINE adds it if
     * visible. Between two other states, a visitor still in its previous section is passed to
     * adapter.onListUpdate if still visible or removed if not, and one missing from that section
     * is added if visible.
     */
    private void onVisitorStateChanged(Visitor visitor, ListUpdate<Visitor, VisitorState> update) {
        if (update.getNewState() == VisitorState.OFFLINE) {
            if (isInStateList(visitor, update.getPreviousState())) {
                adapter.removeVisitor(visitor, update.getPreviousState());
            }
        } else if (update.getPreviousState() == VisitorState.OFFLINE) {
            if (isVisibleToAgent(visitor)) {
                adapter.addVisitor(visitor);
            }
        } else {
            if (isInStateList(visitor, update.getPreviousState())) {
                if (isVisibleToAgent(visitor)) {
                    adapter.onListUpdate(update);
                } else {
                    adapter.removeVisitor(visitor, update.getPreviousState());
                }
            } else {
                if (isVisibleToAgent(visitor)) {
                    adapter.addVisitor(visitor);
                }
            }
        }
    }


    /**
     * Membership in the adapter's section for the given state, using Visitor's own equality.
     */
    private boolean isInStateList(Visitor visitor, VisitorState state) {
        return adapter.getSection(state).getItems().contains(visitor);
    }

    /**
     * Matches each attached row to the updates map by nickname, scanning up to 50 children and
     * stopping at the first missing one.
     */
    private void refreshVisibleVisitors(Map<String, Visitor> updates) {
        for (int i = 0; i < 50; i++) {
            View view = mRecyclerView.getChildAt(i);
            if (view == null) break;
            Visitor visitor = getVisitorFromView(view);
            if (visitor == null) continue;
            Visitor updated = updates.get(visitor.getNickname());
            if (updated != null) {
                int position = mRecyclerView.getChildAdapterPosition(view);
                // An OFFLINE update is ignored here, and -1 means the row has no adapter position;
                // the visitor must also still be in the section for its current state.
                if (updated.getState() != VisitorState.OFFLINE && position != -1) {
                    if (isInStateList(visitor, visitor.getState())) {
                        if (isVisibleToAgent(updated)) {
                            adapter.replaceVisitor(updated, position);
                        } else {
                            adapter.removeVisitor(visitor, visitor.getState());
                        }
                    }
                }
            }
        }
    }

    private void stopListening() {
        // The flag is cleared even without a controller, so a later startListening can register
        // again.
        listening = false;
        // de-reference listeners
        if (controller != null) {
            controller.getChatModel().getVisitorManager().removeListener(listUpdatesCallback);
            controller.getChatModel().getVisitorManager().removeListener(visitorsCallback);
            controller.getChatModel().getChatsManager().removeListener(chatUpdatesCallback);
            controller.getChatModel().getProfileManager().removeListener(profileCallback);
        }
    }

    private void createChatUpdatesCallback() {
        chatUpdatesCallback = this::onChatUpdates;
    }

    /**
     * Each callback is a method reference built once per fragment instance.
     */
    private void createCallbacks() {
        createVisitorListCallback();
        createVisitorsCallback();
        createChatUpdatesCallback();
        createProfileCallback();
    }

    private void createProfileCallback() {
        profileCallback = this::onProfileUpdate;
    }

    private void createVisitorListCallback() {
        listUpdatesCallback = this::onVisitorListUpdates;
    }

    private void createVisitorsCallback() {
        visitorsCallback = this::onVisitorUpdates;
    }

    /**
     * Returns without change until controller, adapter and both text views exist. Example: 0 rows
     * shown but 3 visitors in the model gives the none-visible texts; 0 and 0 gives the plain none
     * texts.
     */
    private void updateEmptyState() {

        if (controller == null) {
            return;
        }

        if (adapter == null) {
            return;
        }

        if (mNoVisitorsTitle == null || mNoVisitorsBody == null) {
            return;
        }

        int visibleItemCount = adapter.getTotalCount();
        int allVisitorCount = controller.getChatModel().getVisitorManager().getVisitorList().size();

        if (visibleItemCount == 0 && allVisitorCount > 0) {
            mNoVisitorsTitle.setText(R.string.zopim_android_visitors_none_visible_title);
            mNoVisitorsBody.setText(R.string.zopim_android_visitors_none_visible_msg);
        } else {
            mNoVisitorsTitle.setText(R.string.zopim_android_visitors_none_title);
            mNoVisitorsBody.setText(R.string.zopim_android_visitors_none_body);
        }

        if (getFeatureFlags().isSimulateVisitorEnabled()) {
            simulateVisitorAction.setVisibility(View.VISIBLE);
        }

        // Outside operating hours (INACTIVE) the texts are overridden and the simulate button
        // removed; the information message shows only when rows exist while outside hours.
        if (getFeatureFlags().isOperatingHoursEnabled()) {
            OperatingHoursState currentState = controller.getChatModel().getProfileManager().getProfile().getOperatingHoursState();
            boolean outsideHours = currentState == OperatingHoursState.INACTIVE;

            if (outsideHours) {
                mNoVisitorsTitle.setText(R.string.zopim_android_chat_hours_visit_list_empty_state_title);
                mNoVisitorsBody.setText(R.string.zopim_android_chat_hours_visit_list_empty_state_caption);
                simulateVisitorAction.setVisibility(View.GONE);
            }

            final boolean visibility = visibleItemCount > 0 && outsideHours;
            informationMessage.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onServiceReady(ZopimService service, AgentSession controller) {
        // Stores the session controller; if it is not yet LOADED, onSessionStateChanged starts
        // listening later.
        this.controller = controller;

        if (controller.getConnectionState() == ChatConnectionState.LOADED) {
            startListening();
        }
    }

    @Override
    public void onSessionStateChanged(ChatConnectionState state) {
        // Any state other than LOADED unregisters the callbacks, so updates never reach the
        // adapter for a session that is not loaded.
        if (state == ChatConnectionState.LOADED) {
            startListening();
        } else {
            stopListening();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (adapter != null) {
            adapter.setConnectionNoticeShown(visible);
        }
    }

    @Override
    public int getItemCount() {
        int visitorCount = 0;
        if (adapter != null) {
            // Asking for the count also refreshes the empty-state views; without an adapter the
            // count is 0.
            updateEmptyState();
            visitorCount = adapter.getTotalCount();
        }
        return visitorCount;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Adapter and callbacks are created here once and outlive view recreation.
        super.onCreate(savedInstanceState);
        createAdapter();
        createCallbacks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visitor_tab, container, false);
        // unbinder is inherited; the binding it holds clears the view fields on unbind.
        unbinder = ButterKnife.bind(this, view);

        // Setup RecyclerView for this fragment
        mRecyclerView.setEmptyView(setupEmptyView());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);
        // The same decoration draws sections, is given to the adapter, and lets the click listener
        // resolve taps into ids passed to onItemClick.
        final SectionDecoration decoration = new SectionDecoration(adapter);
        mRecyclerView.addItemDecoration(decoration);
        adapter.setDecoration(decoration);
        final RecyclerItemClickListener itemClickListener = new RecyclerItemClickListener(
                mRecyclerView, decoration);
        itemClickListener.setOnItemClickListener(this::onItemClick);
        mRecyclerView.addOnItemTouchListener(itemClickListener);

        notifyItemCountChanged();
        startListening();
        return view;
    }

    @Override
    public void onDestroy() {
        // Listening stops on pause, view destruction and destroy; onResume restarts it, and the
        // listening flag prevents double registration.
        stopListening();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        stopListening();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        stopListening();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        startListening();
    }
}
