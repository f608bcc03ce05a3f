/*
 * Shows the chats served by the signed-in agent in a RecyclerView and keeps the list current from
 * the session's chat, visitor and profile listeners. The session arrives through onServiceReady.
 * bindData acts only in the LOADED state: it fills chatsByChannel with the chats that isServedByMe
 * accepts, hands the session to ChatsListAdapter and registers the three callbacks. The listening
 * flag stops bindData from registering twice. Pause, destroy and any state other than LOADED call
 * stopListening, while onResume or a return to LOADED binds again. updateEmptyState rewrites the
 * empty-list texts and the information banner after each change.
 */
package com.zopim.ui.chats;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zopim.ZopimApp;
import com.zopim.ZopimBaseApplication;
import com.zopim.android.R;
import com.zopim.model.Callback;
import com.zopim.model.VisitorState;
import com.zopim.model.dto.Chat;
import com.zopim.model.dto.ListUpdate;
import com.zopim.model.dto.OperatingHoursState;
import com.zopim.model.dto.Profile;
import com.zopim.model.dto.Visitor;
import com.zopim.model.mem.ChatUpdates;
import com.zopim.service.ZopimService;
import com.zendesk.toolkit.android.uisharedcomponents.common.RecyclerViewWithEmptyView;

import graphics.DividerDecoration;

import app.chat.session.AgentSession;
import app.chat.session.ChatConnectionState;

import app.support.Logger;
import app.support.LoggerFactory;

import zopim.ui.fragment.BaseFragment2;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ChatsFragment extends BaseFragment2 {

    private static final Logger LOG = LoggerFactory.getLogger(ChatsFragment.class);

    @BindView(R.id.chatsList)
    RecyclerViewWithEmptyView mRecyclerView;

    @BindView(R.id.noChatsTitle)
    TextView mNoChatsTitle;

    @BindView(R.id.noChatsBody)
    TextView mNoChatsBody;

    @BindView(R.id.informationMessageChat)
    TextView informationMessage;

    /**
     * Created once in onCreate so that the same instances are registered by bindData and later
     * removed by stopListening.
     */
    private Callback<ChatUpdates> chatUpdatesCallback;
    private Callback<Profile> profileCallback;
    private Callback<Map<String, Visitor>> visitorsCallback;
    private ChatsListAdapter chatsAdapter;
    /**
     * True between a successful bindData and the next stopListening, which guards against
     * registering twice.
     */
    private boolean listening;

    /**
     * Chats this agent serves, keyed by channel. It decides whether a change or removal concerns a
     * listed chat.
     */
    private Map<String, Chat> chatsByChannel;

    /**
     * Launcher asking for the runtime permission Manifest.permission.POST_NOTIFICATIONS
     * so that the app can show new chat notifications. This permission is needed
     * for {@link Build.VERSION_CODES#TIRAMISU} or higher.
     **/
    private final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), isGranted -> {
                onPermissionResult(isGranted);
            }
    );

    private void initAdapter() {
        // The application context is cast to ZopimApp, so this fragment needs that application
        // class to obtain analytics.
        ZopimBaseApplication application = (ZopimApp) requireActivity().getApplicationContext();
        chatsAdapter = new ChatsListAdapter(getContext(), application.getAnalytics());
    }

    private void bindData() {
        // Called from onCreateView, onResume, onServiceReady and session changes, so any of these
        // fields may still be missing. When listening is already set, repeat calls do nothing.
        if (controller == null || chatsAdapter == null || listening || mRecyclerView == null) {
            return;
        }

        if (controller.getConnectionState() == ChatConnectionState.LOADED) {
            // Removes any earlier registrations before registering again. stopListening clears
            // listening, so it is set again right after.
            stopListening();
            listening = true;

            mRecyclerView.setInitialising(true);

            // Rebuilt from the full chat list so it matches the adapter, which setSession reloads
            // from the same source.
            chatsByChannel.clear();
            chatsAdapter.setSession(controller);
            Collection<Chat> chatList = controller.getChatModel().getChatsManager().getChatsList();
            for (Chat chat : chatList) {
                if (controller.getChatModel().isServedByMe(chat)) {
                    chatsByChannel.put(chat.getChannel(), chat);
                }
            }
            // visible comes from the base fragment, and the adapter ignores row taps while it is
            // true.
            chatsAdapter.setConnectionNoticeShown(visible);

            mRecyclerView.setInitialising(false);

            // Callbacks are registered after the initial load, so later updates are applied on top
            // of it.
            controller.getChatModel().getChatsManager().listenToChatList(chatUpdatesCallback);
            controller.getChatModel().getVisitorManager().listenToVisitors(visitorsCallback);
            controller.getChatModel().getProfileManager().listenToProfile(profileCallback);

            notifyItemCountChanged();
            updateEmptyState();
        }
    }

    private static void onPermissionResult(Boolean isGranted) {}

    /**
     * Handles each list update by its states: a null new state is a removal, a null previous state
     * is a new chat, and two non-null states are a change.
     */
    private void onChatUpdates(ChatUpdates state) {
        LOG.debug("List updates received (%s)", state.getUpdates().size());

        // Updates that arrive outside LOADED are dropped, and bindData rebuilds the list on the
        // next LOADED.
        if (controller.getConnectionState() != ChatConnectionState.LOADED) {
            return;
        }

        for (ListUpdate<Chat, String> chatListUpdate : state.getUpdates()) {
            Chat chat = chatListUpdate.getObject();
            if (chatListUpdate.getNewState() == null) {
                // Only chats already present in chatsByChannel are removed from the adapter.
                if (chatsByChannel.containsKey(chat.getChannel())) {
                    chatsAdapter.removeChat(chat);
                }
            } else if (chatListUpdate.getPreviousState() == null) {
                // A new chat is listed only if this agent serves it. A chat it does not serve
                // waits for a later change that serves it.
                if (controller.getChatModel().isServedByMe(chat)) {
                    chatsByChannel.put(chat.getChannel(), chat);
                    chatsAdapter.addChat(chat);
                }
            } else {
                // Changes update chats served by this agent and drop chats it no longer serves. A
                // chat this agent has just served was already known (as an incoming chat), so its
                // serve arrives as a change and adds it to the list.
                if (controller.getChatModel().isServedByMe(chat)) {
                    chatsByChannel.put(chat.getChannel(), chat);
                    chatsAdapter.updateChat(chat);
                } else if (chatsByChannel.remove(chat.getChannel()) != null) {
                    chatsAdapter.removeChat(chat);
                }
            }
        }

        notifyItemCountChanged();
        updateEmptyState();
    }

    private void onProfileChanged(Profile profile) {
        updateEmptyState();
    }

    /**
     * Removes from the adapter any chatting chat whose visitor is in the update but is no longer
     * SERVED. A null or empty map, or an empty chat list, ends the method early without refreshing
     * the count or the empty state.
     */
    private void onVisitorsChanged(Map<String, Visitor> visitorsMap) {
        if (visitorsMap == null || visitorsMap.size() == 0) {
            return;
        }

        Collection<Chat> currentChats = controller.getChatModel().getChatsManager().getChatsList();
        if (currentChats == null || currentChats.size() == 0) {
            return;
        }

        Set<String> visitorsIds = visitorsMap.keySet();
        for (Chat chat : currentChats) {
            if (chat.isChatting()) {
                if (visitorsIds.contains(chat.getVisitorNick())) {
                    Visitor visitor = visitorsMap.get(chat.getVisitorNick());
                    if (visitor != null && visitor.getState() != VisitorState.SERVED) {
                        chatsAdapter.removeChat(chat);
                    }
                }
            }
        }

        notifyItemCountChanged();
        updateEmptyState();
    }

    private void stopListening() {
        // Cleared first so that a later bindData can register again even when controller is still
        // null.
        listening = false;

        if (controller != null) {
            controller.getChatModel().getChatsManager().removeListener(chatUpdatesCallback);
            controller.getChatModel().getVisitorManager().removeListener(visitorsCallback);
            controller.getChatModel().getProfileManager().removeListener(profileCallback);
        }
    }

    // Asks for the notification permission on Android 13 and newer.
    private void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Runs on every onCreate, so a recreated fragment asks again. The result goes to
            // permissionLauncher's callback.
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    private void createChatUpdatesCallback() {
        chatUpdatesCallback = ChatsFragment.this::onChatUpdates;
    }

    /**
     * Each callback is a method reference to this fragment. bindData registers these exact objects
     * and stopListening removes them, so they are built once here.
     */
    private void createCallbacks() {
        createChatUpdatesCallback();
        createVisitorsCallback();
        createProfileCallback();
    }

    private void createProfileCallback() {
        profileCallback = ChatsFragment.this::onProfileChanged;
    }

    private void createVisitorsCallback() {
        visitorsCallback = ChatsFragment.this::onVisitorsChanged;
    }

    /**
     * The default texts are reset first so an earlier inactive state does not stick. With
     * operating hours enabled and the profile INACTIVE, the empty view shows the hours texts, and
     * the information message is shown only while the adapter still holds chats. Without the
     * feature flag, informationMessage keeps its current visibility.
     */
    private void updateEmptyState() {
        mNoChatsTitle.setText(R.string.zopim_android_chats_none_title);
        mNoChatsBody.setText(R.string.zopim_android_chats_none_body);

        if (getFeatureFlags().isOperatingHoursEnabled()) {
            boolean isInInactiveState = controller.getChatModel()
                    .getProfileManager().getProfile().getOperatingHoursState() == OperatingHoursState.INACTIVE;

            // Setting inactive state for no chats view
            if (isInInactiveState) {
                mNoChatsTitle.setText(R.string.zopim_android_chat_hours_visit_list_empty_state_title);
                mNoChatsBody.setText(R.string.zopim_android_chat_hours_chat_list_empty_state_caption);
            }

            // Setting inactive state for information message chat view
            boolean showMessageInformation = (chatsAdapter.getTotalCount() > 0) && isInInactiveState;
            informationMessage.setVisibility(showMessageInformation ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onServiceReady(ZopimService service, AgentSession controller) {
        this.service = service;
        this.controller = controller;

        // for case when the session is already loaded
        if (controller.getConnectionState() == ChatConnectionState.LOADED) {
            bindData();
        }
    }

    @Override
    public void onSessionStateChanged(ChatConnectionState state) {
        // Any state other than LOADED unregisters the listeners. The rows already shown stay until
        // the next bind rebuilds them.
        if (state == ChatConnectionState.LOADED) {
            bindData();
        } else {
            stopListening();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (chatsAdapter != null) {
            chatsAdapter.setConnectionNoticeShown(visible);
        }
    }

    @Override
    public int getItemCount() {
        // Zero until onCreate has built the adapter.
        if (chatsAdapter != null) {
            return chatsAdapter.getTotalCount();
        }

        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Created before the adapter and callbacks because bindData writes to it.
        chatsByChannel = new HashMap<>();

        // Request the notification permission
        requestNotificationPermission();

        // Create the adapter for the chats
        initAdapter();
        // Create the chat, visitor and profile callbacks
        createCallbacks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chat_tab, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // Attaches the adapter built in onCreate, and bindData then fills it if the session is
        // already LOADED.
        mRecyclerView.setEmptyView(rootView.findViewById(R.id.emptyChatView));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext()));
        mRecyclerView.setAdapter(chatsAdapter);

        notifyItemCountChanged();
        bindData();

        return rootView;
    }

    @Override
    public void onDestroy() {
        stopListening();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is torn down. A new view binds again through onCreateView.
        stopListening();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // A paused fragment receives no updates, so onResume rebinds and rebuilds the list from
        // the session.
        stopListening();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        bindData();
    }
}
