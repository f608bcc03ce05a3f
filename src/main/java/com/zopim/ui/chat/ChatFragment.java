/*
 * Shows one chat's log and its bottom bars. It drives a ChatPresenter, or an AgentChatPresenter
 * when hosted by AgentChatActivity, which owns the log and calls back through ChatView. The host
 * sets the target with setVisitor or setAgent and supplies the session; initChat then feeds the
 * target to the presenter and starts it. The started flag keeps this to once per view and session.
 * Presenter callbacks may arrive off the main thread, so each goes through runOnMain and first
 * checks that the views are still bound. Around the log the fragment handles typing notices,
 * shortcut suggestions, translation, joining with a timeout watcher, and attachment picking and
 * upload.
 */
package com.zopim.ui.chat;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.session.AgentSession;
import app.chat.session.ChatConnectionState;
import app.support.Analytics;
import app.support.RateAppHelper;

import attachments.AttachmentsStore;

import binding.ChatBinder;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import chat.LanguageUtils;
import chat.errors.ChatNotifier;
import chat2.AttachmentFiles;
import chat2.ChatViewModel;

import com.zendesk.attachment.ZendeskAttachment;
import com.zendesk.toolkit.android.uisharedcomponents.common.RecyclerViewWithEmptyView;
import com.zopim.ZopimApp;
import com.zopim.android.R;
import com.zopim.model.VisitorState;
import com.zopim.model.dto.Chat;
import com.zopim.model.dto.LogEntry;
import com.zopim.model.dto.Profile;
import com.zopim.model.dto.Role;
import com.zopim.model.dto.Shortcut;
import com.zopim.model.dto.Visitor;
import com.zopim.service.ZopimService;
import com.zopim.ui.shared.NetworkAwareActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Provider;

import support.TextWatchers;

/**
 * The chat log of one chat with its input bar. A visitor chat is found by the visitor's nick and
 * channel, or served from the incoming queue when opened to serve; an agent-to-agent chat (hosted
 * by AgentChatActivity) is found by the other agent's id. The log itself is run by the presenter;
 * this fragment shows the bars that fit the chat's state: the input bar while this agent serves
 * it, the join bar while only listening, and none once it has ended.
 */
public class ChatFragment extends Fragment implements ChatPresenter.ChatView {

    /**
     * Most shortcut suggestions shown at once.
     */
    private static final int SHORTCUT_PAGE_SIZE = 4;

    // Views, bound by ChatFragment_ViewBinding
    RelativeLayout fragmentLayout;
    /**
     * These views are null whenever no view is bound. Callbacks check one of them before touching
     * the rest.
     */
    FrameLayout listContainer;
    RecyclerViewWithEmptyView chatMessagesListView;
    View bottomBar;
    View chatInputBar;
    View joinBar;
    View listenOnlyView;
    AutoCompleteTextView textInput;
    ImageButton buttonSend;
    Button joinChatButton;
    TextView textViewTyping;
    ProgressBar chatLoadingSpinner;
    View emptyChatMessageView;
    View noneAvailableView;
    View listenFailedView;
    TextView unreadMessageView;
    ProgressBar joinProgressBar;
    ImageView buttonAdd;
    View translationFragment;
    TextView detectedLang;
    ImageButton translationBtnClose;
    Button changeLangBtn;
    Button startTranslatingBtn;

    // Injected by chat2.ChatFragmentInjector
    public Analytics analytics;
    public RateAppHelper appRating;
    public Provider<chat2.AttachmentsViewModel> attachmentsViewModelFactoryProvider;
    public ZendeskAttachment zendeskAttachment;

    /**
     * Runs the chat log; created with the view, so it is null before onCreateView and after
     * onDestroyView.
     */
    ChatPresenter presenter;

    /**
     * Posts presenter callbacks that arrive on other threads to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Unbinder unbinder;
    private ZopimService service;
    private AgentSession session;
    private chat2.AttachmentsViewModel attachments;
    private ChatTimeoutWatcher timeoutWatcher;
    private ShortcutSuggestions shortcutSuggestions;

    // What to show, as set by the host activity
    private String visitorNick;
    private String visitorName;
    private String channel;
    private boolean serve;
    private String agentId;
    /**
     * True once initChat has run for the current view and session. It is reset in onDestroyView,
     * so a new view starts the chat again.
     */
    private boolean started;

    /**
     * Mirrors the connection notification. While true, sending, joining and attaching are refused
     * or disabled.
     */
    private boolean offline;
    /**
     * Last typing state sent, so sendTyping only sends changes.
     */
    private boolean typingSent;
    /**
     * Limits the rating helper to one recorded transaction per fragment instance.
     */
    private boolean transactionRecorded;
    /**
     * Language the translation offer is for; null while no offer is shown.
     */
    private String offeredLanguage;
    /**
     * Visitor language of the running translation, sent with each message so it is translated
     * into it.
     */
    private String translationLanguage;

    /**
     * Registered in a field initializer because activity result launchers must be registered
     * before the fragment is created.
     */
    private final ActivityResultLauncher<String> pickFileLauncher = registerForActivityResult(
            new ActivityResultContracts.GetContent(), this::onFilePicked);

    /**
     * The result is a Boolean telling whether the camera wrote the photo to the reserved uri.
     */
    private final ActivityResultLauncher<Uri> takePhotoLauncher = registerForActivityResult(
            new ActivityResultContracts.TakePicture(), this::onPhotoTaken);

    /**
     * Publishes the presenter's chat to the activity's ChatViewModel, on the main thread.
     */
    private final ChatBinder chatBinder = new ChatBinder() {
        @Override
        public void bind(final Chat chat) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        // The ChatViewModel is looked up at bind time with the activity as owner,
                        // so it is the activity-scoped instance shared with the host.
                        new ViewModelProvider(requireActivity()).get(ChatViewModel.class).setChat(chat);
                    }
                }
            });
        }
    };

    // Lifecycle ***************************************************************

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((ZopimApp) context.getApplicationContext()).getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        unbinder = ButterKnife.bind(this, view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Stacking from the end keeps a short log pinned to the bottom, next to the input.
        layoutManager.setStackFromEnd(true);
        chatMessagesListView.setLayoutManager(layoutManager);
        chatMessagesListView.setEmptyView(emptyChatMessageView);
        chatMessagesListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Reaching the end hides the new-messages marker.
                if (isAtBottom()) {
                    unreadMessageView.setVisibility(View.GONE);
                }
            }
        });

        // The host decides the kind of chat: AgentChatActivity shows agent-to-agent chats.
        if (getActivity() instanceof AgentChatActivity) {
            // The presenter type is fixed for the life of the view, and initChat relies on it to
            // choose how the target is applied.
            presenter = new AgentChatPresenter(requireContext(), chatMessagesListView, this, chatBinder);
        } else {
            presenter = new ChatPresenter(requireContext(), chatMessagesListView, this, chatBinder);
        }
        // The join listener receives the watcher's outcome. The watcher is stopped in
        // onDestroyView.
        timeoutWatcher = new ChatTimeoutWatcher((ZopimApp) requireContext().getApplicationContext(), joinListener);

        setupInput();
        setupTranslationBar();
        buttonAdd.setOnClickListener(v -> chooseAttachment());

        joinChatButton.setOnClickListener(v -> joinChat());
        unreadMessageView.setOnClickListener(v -> {
            unreadMessageView.setVisibility(View.GONE);
            scrollToBottom();
        });

        // The loading spinner shows until the presenter attaches a chat or reports none.
        showLoading();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attachments need the view lifecycle owner, which exists only from onViewCreated on.
        setupAttachments();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the shown chat's channel to the notification manager while resumed. This is null
        // before a chat attaches, and onChatAttached reports it then.
        tellChatOnScreen(getCurrentChat());
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause, so no chat counts as on screen while paused.
        tellChatOnScreen(null);
        super.onPause();
    }

    /** The app's notifications leave out the chat on screen; null when none is shown. */
    private void tellChatOnScreen(Chat chat) {
        ((ZopimApp) requireContext().getApplicationContext()).getNotificationManager()
                .onActiveChatChanged(chat == null ? null : chat.getChannel());
    }

    @Override
    public void onDestroyView() {
        // Stopping and detaching the presenter first ends its callbacks for this view. Once
        // presenter is null, later callbacks see no chat.
        if (presenter != null) {
            presenter.stop();
            presenter.detach();
            presenter = null;
        }
        if (timeoutWatcher != null) {
            timeoutWatcher.stop();
        }
        sendTyping(false);
        // Reset so the next view starts the chat again through initChat.
        started = false;
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    // Called by the host activity *********************************************

    /**
     * Stores the visitor chat to show; serve asks the server for the next incoming chat instead
     * of a known visitor. The chat starts once the session is known.
     */
    public void setVisitor(String visitorNick, String visitorName, String channel, boolean serve) {
        this.visitorNick = visitorNick;
        this.visitorName = visitorName;
        this.channel = channel;
        this.serve = serve;
        // The title shows the stored name at once. onChatAttached may replace it with the
        // visitor's display name.
        showTitle(visitorName);
        // Before the session is known, only the target is stored, and setAgentSession starts the
        // chat later.
        if (session != null && !started) {
            initChat();
        }
    }

    /**
     * Stores the agent-to-agent chat to show, by the other agent's id and, when known, the chat
     * channel.
     */
    public void setAgent(String agentId, String channel, String agentName) {
        this.agentId = agentId;
        this.channel = channel;
        this.visitorName = agentName;
        showTitle(agentName);
        if (session != null && !started) {
            initChat();
        }
    }

    public void setAgentSession(AgentSession session) {
        this.session = session;
        // Starts at once if the view exists. Otherwise initChat returns, and the chat waits for
        // onConnectionStateChanged or another call.
        initChat();
    }

    /**
     * Called on every service connection; the chat is only started again for a new session, so a
     * served chat is not served twice.
     */
    public void onServiceConnected(ZopimService service, AgentSession session) {
        this.service = service;
        // Example: a reconnect with the same session after the chat started is ignored, while a
        // different session object restarts the chat.
        if (session != this.session || !started) {
            setAgentSession(session);
        }
    }

    /**
     * (Re)starts the chat on the presenter with the stored target. The target is applied while the
     * presenter has no session, so only the final setSession looks the chat up (and, when serving,
     * asks the server for exactly one chat).
     */
    public void initChat() {
        if (presenter == null || session == null) {
            return;
        }
        // started is set even if the presenter later finds no chat, so a LOADED state refreshes
        // rather than restarts.
        started = true;
        showLoading();
        // Detaching and clearing the session first drop the previous chat before the new target is
        // set.
        presenter.detach();
        presenter.setSession(null);
        // Agent chats are found by channel and the other agent's id; visitor chats by channel,
        // visitor nick or serve mode.
        if (presenter instanceof AgentChatPresenter) {
            presenter.setChannel(channel);
            ((AgentChatPresenter) presenter).setAgentId(agentId);
        } else {
            presenter.setChannel(channel);
            presenter.setVisitorNick(visitorNick);
            // Serve mode applies only when there is neither a visitor nick nor a channel. A known
            // chat is looked up instead, even if serve was asked for.
            presenter.setAgentMode(serve && visitorNick == null && channel == null);
        }
        // Setting the session last is what triggers the single lookup.
        presenter.setSession(session);
        updateBars();
    }

    public void onConnectionStateChanged(ChatConnectionState state) {
        // Only the LOADED state acts. It starts a waiting chat, or otherwise asks the presenter to
        // re-read the chat state.
        if (state == ChatConnectionState.LOADED && presenter != null) {
            if (!started) {
                initChat();
            } else {
                presenter.refreshState();
            }
        }
    }

    /**
     * Called with the visibility of the connection notification: while it shows, nothing can be
     * sent, so the input, join and attachment buttons and message resends are disabled.
     */
    public void setConnectionNotificationVisible(boolean notificationVisible) {
        offline = notificationVisible;
        // Without bound views only the flag is kept. onChatAttached and showJoinProgress read it
        // later.
        if (buttonSend == null) {
            return;
        }
        buttonSend.setEnabled(!notificationVisible);
        joinChatButton.setEnabled(!notificationVisible);
        buttonAdd.setEnabled(!notificationVisible);
        if (presenter != null && presenter.chatLogAdapter != null) {
            presenter.chatLogAdapter.setConnectionNoticeShown(notificationVisible);
        }
    }

    public Chat getCurrentChat() {
        return presenter == null ? null : presenter.getChat();
    }

    public Visitor getCurrentVisitor() {
        return presenter == null ? null : presenter.getVisitor();
    }

    // ChatPresenter.ChatView ***************************************************

    @Override
    public void showOffline() {
        showNoneAvailable();
    }

    /** The chat can't be shown (offline, or no visitor): the none-available view instead. */
    private void showNoneAvailable() {
        runOnMain(() -> {
            // Views may be gone by the time a posted callback runs.
            if (noneAvailableView == null) {
                return;
            }
            hideLoadingViews();
            noneAvailableView.setVisibility(View.VISIBLE);
            updateBars();
        });
    }

    @Override
    public void showChatInfo() {
        runOnMain(() -> {
            if (noneAvailableView == null) {
                return;
            }
            hideLoadingViews();
            updateBars();
        });
    }

    /**
     * No chat arrived in time; called from the presenter's timer thread.
     */
    @Override
    public void onIdle() {
        runOnMain(() -> {
            // Does nothing when a chat has arrived meanwhile, so a late timer cannot cover a shown
            // chat.
            if (listenFailedView == null || getCurrentChat() != null) {
                return;
            }
            hideLoadingViews();
            listenFailedView.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void onStateChanged(VisitorState oldState, VisitorState newState) {
        runOnMain(() -> {
            if (bottomBar == null) {
                return;
            }
            updateBars();
            if (getActivity() != null) {
                // The activity's options menu is rebuilt for the new state.
                getActivity().invalidateOptionsMenu();
            }
        });
    }

    /**
     * Own messages always scroll to the end; others only when the list already shows the end,
     * otherwise the new-messages marker appears.
     */
    @Override
    public void addEntry(final boolean own, LogEntry.Status status) {
        runOnMain(() -> {
            if (chatMessagesListView == null) {
                return;
            }
            if (own || isAtBottom()) {
                scrollToBottom();
            } else {
                // The marker hides again when the scroll listener sees the end, or when it is
                // tapped.
                unreadMessageView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideLoading() {
        runOnMain(() -> {
            if (chatLoadingSpinner != null) {
                chatLoadingSpinner.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onChatAttached(Chat chat) {
        runOnMain(() -> {
            if (chatMessagesListView == null) {
                return;
            }
            hideLoadingViews();
            // Reported only while resumed; otherwise onResume reports it.
            if (isResumed()) {
                tellChatOnScreen(chat);
            }
            if (presenter != null && presenter.chatLogAdapter != null) {
                // The log adapter gets the current offline state, including when it was set before
                // this chat attached.
                presenter.chatLogAdapter.setConnectionNoticeShown(offline);
            }
            if (presenter != null && presenter.getVisitor() != null) {
                // The visitor's display name replaces the title given by the host.
                showTitle(presenter.getVisitor().getDisplayName());
            }
            updateBars();
            scrollToBottom();
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
        });
    }

    @Override
    public void showNoVisitor() {
        showNoneAvailable();
    }

    @Override
    public void showVisitorName(final String displayName) {
        runOnMain(() -> showTitle(displayName));
    }

    /**
     * Shows the typing line while anyone other than this agent is typing.
     */
    @Override
    public void showTyping(final List<String> nicks) {
        runOnMain(() -> {
            if (textViewTyping == null) {
                return;
            }
            boolean othersTyping = false;
            if (nicks != null) {
                // This agent's nick is "agent:" plus the profile id. Example: for profile 42,
                // "agent:42" is ignored, but "agent:43" shows the typing line.
                String own = ownNickname();
                for (String nick : nicks) {
                    // Null nicks are skipped.
                    if (nick != null && !nick.equals(own)) {
                        othersTyping = true;
                        break;
                    }
                }
            }
            textViewTyping.setVisibility(othersTyping ? View.VISIBLE : View.GONE);
        });
    }

    /**
     * Offers to translate the chat from languageCode into the device language.
     */
    @Override
    public void showTranslationOffer(final String languageCode) {
        runOnMain(() -> {
            if (translationFragment == null || languageCode == null) {
                return;
            }
            offeredLanguage = languageCode;
            // A resource id of -1 means no known language name, so the raw code is shown instead.
            int nameRes = LanguageUtils.translationResId(languageCode);
            String name = nameRes == -1 ? languageCode : getString(nameRes);
            detectedLang.setText(getString(R.string.zopim_android_chat_translation_detected) + ": " + name);
            translationFragment.setVisibility(View.VISIBLE);
        });
    }

    // Joining ******************************************************************

    /**
     * Follows a join request: served by this agent shows the input bar, another agent serving
     * first or no answer in time brings the join bar back with a message. Called on the main
     * thread.
     */
    private final ChatTimeoutWatcher.WatcherListener joinListener = new ChatTimeoutWatcher.WatcherListener() {
        @Override
        public void onStart() {
            // The join bar is checked to confirm the views are still bound.
            if (joinBar != null) {
                showJoinProgress(true);
            }
        }

        @Override
        public void onCancelled() {
            // Cancelled and timed-out joins differ only in the toast text.
            joinFailed(R.string.zopim_android_permission_chat_join);
        }

        @Override
        public void onTimeout() {
            joinFailed(R.string.zopim_android_chat_listen_failed);
        }

        private void joinFailed(int message) {
            if (joinBar == null) {
                return;
            }
            showJoinProgress(false);
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
            // updateBars decides again which bar shows, from the chat's current state.
            updateBars();
        }

        @Override
        public void onFinished() {
            if (joinBar == null) {
                return;
            }
            showJoinProgress(false);
            updateBars();
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
        }
    };

    // Bars **********************************************************************

    /**
     * Input bar while this agent serves the chat (always for agent chats), join bar and the
     * listening note while another agent serves it, nothing once the visitor is offline or gone.
     */
    private void updateBars() {
        if (chatInputBar == null) {
            return;
        }
        boolean input = false;
        boolean join = false;
        boolean listenOnly = false;
        Chat chat = getCurrentChat();
        Visitor visitor = getCurrentVisitor();
        if (presenter instanceof AgentChatPresenter) {
            // Agent chats have no join or listen state. The input shows while a chat exists and
            // the other side has not left.
            input = chat != null && !((AgentChatPresenter) presenter).isVisitorGone();
        } else if (visitor != null && session != null && visitor.getState() != VisitorState.OFFLINE) {
            if (session.getChatModel().isServedByMe(visitor)) {
                input = true;
            } else {
                listenOnly = true;
                Profile profile = session.getChatModel().getProfileManager().getProfile();
                // The join bar needs a profile whose role grants any join permission other than
                // NONE. The listening note shows either way.
                join = profile != null && profile.getRole().canJoinChats() != Role.Permission.NONE;
            }
        }
        chatInputBar.setVisibility(input ? View.VISIBLE : View.GONE);
        joinBar.setVisibility(join ? View.VISIBLE : View.GONE);
        listenOnlyView.setVisibility(listenOnly ? View.VISIBLE : View.GONE);
        // The typing line is only shown above the input bar.
        if (!input) {
            textViewTyping.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        // The spinner stands for all the views here: if it is unbound, the others are too.
        if (chatLoadingSpinner == null) {
            return;
        }
        chatLoadingSpinner.setVisibility(View.VISIBLE);
        noneAvailableView.setVisibility(View.GONE);
        listenFailedView.setVisibility(View.GONE);
        unreadMessageView.setVisibility(View.GONE);
    }

    private void hideLoadingViews() {
        // No null check here, because callers only run it after checking a bound view.
        chatLoadingSpinner.setVisibility(View.GONE);
        noneAvailableView.setVisibility(View.GONE);
        listenFailedView.setVisibility(View.GONE);
    }

    private void showJoinProgress(boolean joining) {
        joinProgressBar.setVisibility(joining ? View.VISIBLE : View.GONE);
        // The join button stays disabled while joining or offline, so a second request can't be
        // sent mid-join.
        joinChatButton.setEnabled(!joining && !offline);
    }

    private void showTitle(String title) {
        // Skipped for a null title and for hosts without an AppCompat action bar.
        if (title == null || !(getActivity() instanceof AppCompatActivity)) {
            return;
        }
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Asks to join the visitor's chat; the timeout watcher reports when this agent serves it,
     * another agent took it, or nothing happened within its time.
     */
    private void joinChat() {
        Visitor visitor = getCurrentVisitor();
        if (visitor == null || session == null) {
            return;
        }
        // When offline, the toast explains why and no invite is sent.
        if (offline) {
            NetworkAwareActivity.showConnectionToast(requireContext(), session);
            return;
        }
        Map<String, String> extras = new HashMap<>();
        extras.put(ChatNotifier.ExtraKey.VISITOR_NAME.getKey(), visitor.getDisplayName());
        // The invite is addressed by the visitor's nick. With a null callback, the outcome is left
        // to the timeout watcher.
        session.getChatApi().sendChatInvite(visitor.getNickname(), extras, null);
        if (analytics != null) {
            analytics.logEvent("join_chat");
        }
        // The watcher is attached to this session and visitor before starting, so it can tell
        // whether this agent ends up serving.
        timeoutWatcher.attach(session, visitor);
        timeoutWatcher.start();
    }

    // Input ********************************************************************

    private void setupInput() {
        buttonSend.setOnClickListener(v -> sendMessage());
        shortcutSuggestions = new ShortcutSuggestions();
        textInput.addTextChangedListener(new TextWatchers.EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Typing is reported on every change, but sendTyping sends only transitions
                // between empty and non-empty.
                sendTyping(s.length() > 0);
                // a lone "/" starts a shortcut search; take the account's current shortcuts then
                if (s.length() == 1) {
                    shortcutSuggestions.refreshShortcuts();
                }
            }
        });
        textInput.setAdapter(shortcutSuggestions);
        textInput.setOnItemClickListener((parent, view, position, id) -> {
            // A shortcut row fills the input, and the no-match row just clears it.
            Object item = shortcutSuggestions.getItem(position);
            if (item instanceof Shortcut) {
                applyShortcut((Shortcut) item);
            } else {
                textInput.setText("");
            }
        });
    }

    /**
     * Sends the typed text as this agent; while the chat is translated, the text is sent for
     * translation from the device language into the visitor's language.
     */
    private void sendMessage() {
        Chat chat = getCurrentChat();
        String message = textInput.getText().toString().trim();
        // Text that is empty after trimming is not sent, and nothing is sent before a chat and a
        // session exist.
        if (chat == null || session == null || message.isEmpty()) {
            return;
        }
        Profile profile = session.getChatModel().getProfileManager().getProfile();
        String from = null;
        String to = null;
        // Translation applies only while the log adapter is translating and startTranslating has
        // chosen a visitor language.
        if (presenter.chatLogAdapter != null && presenter.chatLogAdapter.isTranslating() && translationLanguage != null) {
            from = LanguageUtils.normalizeLanguage(Locale.getDefault().getLanguage());
            to = translationLanguage;
        }
        // One timestamp is used for both time arguments of the message.
        long now = System.currentTimeMillis();
        // Sent with this agent's display name and id. With a null callback, delivery is not
        // awaited here.
        session.getChatApi().sendChatMessage(message, chat.getChannel(), now, profile.getDisplayName(),
                profile.getId(), now, from, to, null);
        // Clearing the input fires the text watcher with empty text, which already reports typing
        // stopped, so the next call finds nothing changed.
        textInput.setText("");
        sendTyping(false);
        if (!transactionRecorded && appRating != null) {
            transactionRecorded = true;
            appRating.recordTransaction();
        }
    }

    private void sendTyping(boolean typing) {
        Chat chat = getCurrentChat();
        // If the state is unchanged, or there is no chat or session, nothing is sent and
        // typingSent keeps its old value.
        if (typing == typingSent || chat == null || session == null) {
            return;
        }
        typingSent = typing;
        session.getChatApi().sendTyping(chat.getChannel(), ownNickname(), typing, null);
    }

    /**
     * Puts the shortcut's message, with the visitor and agent names filled in, into the input;
     * each option goes on its own "[option] " line, which the message sender turns into options.
     */
    private void applyShortcut(Shortcut shortcut) {
        String message = shortcut.getMessage() == null ? "" : shortcut.getMessage();
        Visitor visitor = getCurrentVisitor();
        if (visitor != null && visitor.getDisplayName() != null) {
            // Placeholders are filled one name at a time. A missing name leaves its placeholder as
            // it is.
            message = TemplateUtils.render(message, TemplateUtils.substitution("visitor.name", visitor.getDisplayName()));
        }
        Profile profile = session == null ? null : session.getChatModel().getProfileManager().getProfile();
        if (profile != null && profile.getDisplayName() != null) {
            message = TemplateUtils.render(message, TemplateUtils.substitution("agent.name", profile.getDisplayName()));
        }
        StringBuilder text = new StringBuilder(message);
        if (!TextUtils.isEmpty(shortcut.getOptions())) {
            // Options are separated by "/". Example: options "Yes/No" add the lines "[option] Yes"
            // and "[option] No".
            for (String option : shortcut.getOptions().split("/")) {
                text.append("\n[option] ").append(option);
            }
        }
        textInput.setText(text.toString());
        // The cursor moves to the end so the agent can keep typing.
        textInput.setSelection(textInput.getText().length());
        if (analytics != null) {
            analytics.logEvent("shortcut_used");
        }
    }

    private String ownNickname() {
        if (session == null) {
            return null;
        }
        Profile profile = session.getChatModel().getProfileManager().getProfile();
        // Null when no session or profile is known; showTyping then treats every nick as someone
        // else's.
        return profile == null ? null : "agent:" + profile.getId();
    }

    // Translation **************************************************************

    private void setupTranslationBar() {
        translationBtnClose.setOnClickListener(v -> hideTranslationOffer());
        startTranslatingBtn.setOnClickListener(v -> startTranslating());
        changeLangBtn.setOnClickListener(v -> {
            LanguagePreference preference = new LanguagePreference(requireContext(), offeredLanguage,
                    selection -> showTranslationOffer(selection));
            preference.createDialog(getLayoutInflater()).show();
        });
    }

    private void hideTranslationOffer() {
        // Clearing offeredLanguage marks that no offer is shown.
        offeredLanguage = null;
        translationFragment.setVisibility(View.GONE);
    }

    /**
     * Translates the chat from the offered language into the device language.
     */
    private void startTranslating() {
        Chat chat = getCurrentChat();
        // Without a chat, a session and an offer there is nothing to translate, so the offer is
        // simply dismissed.
        if (chat == null || session == null || offeredLanguage == null) {
            hideTranslationOffer();
            return;
        }
        // The normalized device language is the target for incoming messages. sendMessage later
        // uses the reverse direction.
        String myLanguage = LanguageUtils.normalizeLanguage(Locale.getDefault().getLanguage());
        // Kept after the offer is hidden, because sendMessage needs it for each message.
        translationLanguage = offeredLanguage;
        session.getTranslationService().startTranslating(chat, offeredLanguage, myLanguage);
        presenter.setLanguage(offeredLanguage);
        if (presenter.chatLogAdapter != null) {
            presenter.chatLogAdapter.notifyDataSetChanged();
        }
        if (analytics != null) {
            analytics.logEvent("start_translation", "language", offeredLanguage);
        }
        hideTranslationOffer();
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    // Attachments **************************************************************

    private void setupAttachments() {
        // Without the injected provider no view model exists, and chooseAttachment does nothing.
        if (attachmentsViewModelFactoryProvider != null) {
            // The factory returns the injected view model whatever class is asked for.
            ViewModelProvider.Factory factory = new ViewModelProvider.Factory() {
                @Override
                @SuppressWarnings("unchecked")
                public <T extends ViewModel> T create(Class<T> modelClass) {
                    return (T) attachmentsViewModelFactoryProvider.get();
                }
            };
            // Scoped to this fragment, so the view model outlives a recreated view within the same
            // fragment.
            attachments = new ViewModelProvider(this, factory).get(chat2.AttachmentsViewModel.class);
            // Observed with the view lifecycle, so updates stop when the view is destroyed.
            attachments.getReadyAttachment().observe(getViewLifecycleOwner(), this::uploadAttachment);
            attachments.getFailed().observe(getViewLifecycleOwner(), failed -> {
                if (failed != null && failed) {
                    Toast.makeText(requireContext(), R.string.zopim_android_attachment_failed, Toast.LENGTH_SHORT).show();
                    // Reported as handled after the toast.
                    attachments.onAttachmentHandled();
                }
            });
        }
    }

    private void chooseAttachment() {
        if (attachments == null || getCurrentChat() == null) {
            return;
        }
        if (offline) {
            NetworkAwareActivity.showConnectionToast(requireContext(), session);
            return;
        }
        String[] choices = {
                getString(R.string.zopim_android_attachment_take_photo),
                getString(R.string.zopim_android_attachment_choose_file)
        };
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.zopim_android_btn_add)
                .setItems(choices, (dialog, which) -> {
                    // Index 0 is the first choice, taking a photo. Any other index picks a file.
                    if (which == 0) {
                        takePhoto();
                    } else {
                        pickFileLauncher.launch("*/*");
                    }
                })
                .show();
    }

    private void takePhoto() {
        // A place for the photo is reserved first, and the camera then writes into its uri.
        attachments.reservePhoto(new AttachmentFiles.Callback<AttachmentsStore.Attachment>() {
            @Override
            public void onResult(AttachmentsStore.Attachment value) {
                takePhotoLauncher.launch(value.getUri());
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    private void onFilePicked(Uri uri) {
        if (uri != null && attachments != null) {
            attachments.addFromUri(uri);
        }
    }

    private void onPhotoTaken(Boolean taken) {
        if (attachments != null) {
            // A null result counts as not taken.
            attachments.onPhotoTaken(taken != null && taken);
        }
    }

    /**
     * Hands a ready file to the service, which uploads it into the current chat and reports
     * progress and errors.
     */
    private void uploadAttachment(AttachmentsStore.Attachment attachment) {
        if (attachment == null) {
            return;
        }
        Chat chat = getCurrentChat();
        // Falls back to the application's service when none has been handed over yet.
        ZopimService zopimService = service != null ? service : ((ZopimApp) requireContext().getApplicationContext()).getService();
        if (chat != null && zopimService != null) {
            zopimService.uploadAttachment(attachment.getFile().getAbsolutePath(), chat.getChannel());
        } else {
            Toast.makeText(requireContext(), R.string.zopim_android_attachment_failed, Toast.LENGTH_SHORT).show();
        }
        // Runs in both branches once the attachment is non-null, so each ready attachment is
        // marked handled exactly once.
        attachments.onAttachmentHandled();
    }

    // Helpers ******************************************************************

    private boolean isAtBottom() {
        RecyclerView.Adapter adapter = chatMessagesListView.getAdapter();
        RecyclerView.LayoutManager layoutManager = chatMessagesListView.getLayoutManager();
        // Without an adapter or a linear layout manager, the list counts as at the end.
        if (adapter == null || !(layoutManager instanceof LinearLayoutManager)) {
            return true;
        }
        // Example: with 10 rows, a last visible position of 8 counts as at the end, while 7 does
        // not.
        int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // the newest row is already the one just added, so "at the end" allows one row more
        return last == RecyclerView.NO_POSITION || last >= adapter.getItemCount() - 2;
    }

    private void scrollToBottom() {
        RecyclerView.Adapter adapter = chatMessagesListView.getAdapter();
        // An empty list has nothing to scroll to.
        if (adapter != null && adapter.getItemCount() > 0) {
            chatMessagesListView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    private void runOnMain(Runnable runnable) {
        // Runs in place on the main thread, keeping the caller's ordering. On other threads the
        // runnable is posted and the call returns at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Suggestions for the input: typing "/" followed by part of a shortcut key lists the matching
     * shortcuts of the account, or a no-match line.
     */
    private final class ShortcutSuggestions extends BaseAdapter implements Filterable {

        /**
         * One ShortcutsAdapter holds both the shortcut list and the current search results. Its
         * lock is shared by the filter thread and the main thread.
         */
        private final chat2.ShortcutsAdapter shortcuts =
                new chat2.ShortcutsAdapter(new ArrayList<>(), new ArrayList<>(), SHORTCUT_PAGE_SIZE);

        private final Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<Object> found;
                // runs on the filter thread; the shortcut list is replaced on the main thread
                synchronized (shortcuts) {
                    // A null constraint finds nothing.
                    found = constraint == null
                            ? Collections.emptyList()
                            : shortcuts.search(constraint.toString());
                }
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                synchronized (shortcuts) {
                    // On the main thread the results replace the shown list, and then the dropdown
                    // is redrawn.
                    shortcuts.setSearchResults(results.values);
                }
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // a picked suggestion is put into the input by the item click listener
                return "";
            }
        };

        private void refreshShortcuts() {
            if (session == null) {
                return;
            }
            List<Shortcut> list = new ArrayList<>(session.getChatModel().getShortcutsManager().getShortcutsList());
            // A copy is sorted, leaving the manager's list unchanged.
            Collections.sort(list, new Shortcut.ShortcutComparator());
            synchronized (shortcuts) {
                shortcuts.setShortcuts(list);
            }
        }

        @Override
        public int getCount() {
            return shortcuts.getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return shortcuts.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return shortcuts.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return shortcuts.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled TextView, or otherwise inflates the platform's one-line dropdown
            // row.
            TextView view = convertView instanceof TextView
                    ? (TextView) convertView
                    : (TextView) LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
            Object item = getItem(position);
            if (item instanceof Shortcut) {
                Shortcut shortcut = (Shortcut) item;
                // Example: key "hi" with message "Hello" shows "/hi  Hello".
                view.setText("/" + shortcut.getKey() + "  " + (shortcut.getMessage() == null ? "" : shortcut.getMessage()));
            } else {
                // Any item that is not a Shortcut is the no-match line.
                view.setText(R.string.zopim_android_shortcuts_no_match);
            }
            return view;
        }

        @Override
        public Filter getFilter() {
            return filter;
        }
    }
}
