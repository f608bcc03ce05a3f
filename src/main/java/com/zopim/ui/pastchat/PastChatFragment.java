/*
 * Shows the transcript of one past chat and runs the history actions on it. onCreate reads the ids
 * from the arguments. onServiceReady then supplies the AgentSession, and load fills the
 * activity-scoped view model, whose LiveData drives render; a state already held skips the load.
 * For history entries the content arrives later through a chat-history listener registered before
 * the fetch request, and that listener removes itself on the first matching entry. Menu actions go
 * to PastChatActionController, which reports back through onPastChatAction; a successful delete or
 * mark-unread closes the activity with a result naming the entry and the action.
 */
package com.zopim.ui.pastchat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zopim.android.R;
import com.zopim.model.Callback;
import com.zopim.model.ServerResponse;
import com.zopim.model.dto.Chat;
import com.zopim.model.dto.ChatHistory;
import com.zopim.model.dto.Profile;
import com.zopim.model.dto.Role;
import com.zopim.service.ZopimService;
import com.zopim.ui.chat.ChatLogAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.chat.pastchat.PastChatActionController;
import app.chat.pastchat.PastChatActionListener;
import app.chat.pastchat.PastChatActionState;
import app.chat.session.AgentSession;
import app.chat.session.ChatConnectionState;
import chat.ResponseCallback;
import chat.pastchat.PastChatState;
import chat.pastchat.PastChatViewModel;
import chat.pastchat.PastChatViewModelFactory;
import chat.pastchat.PastChatViewModelProvider;
import chat2.ChatInfoMapper;
import zopim.ui.fragment.BaseFragment;

/**
 * Transcript of one past chat. A chat-history entry is fetched from the server
 * (history.fetch_session); a visitor's past session is read from the chat model. Entries opened
 * from the history offer: email transcript, mark as unread and delete, whose outcome goes back to
 * the history list as the activity result.
 */
public class PastChatFragment extends BaseFragment implements PastChatActionListener {

    /**
     * Keys and values of the activity result: finishWithResult puts the history id under chat.id
     * and DELETE or UNREAD under chat.history.action.
     */
    private static final String RESULT_EXTRA_CHAT_ID = "chat.id";
    private static final String RESULT_EXTRA_ACTION = "chat.history.action";
    private static final String ACTION_DELETE = "DELETE";
    private static final String ACTION_UNREAD = "UNREAD";

    /**
     * Set by PastChatFragmentInjector; activity-scoped, so the loaded chat survives rotation.
     */
    PastChatViewModel viewModel;

    /**
     * Built with this fragment as its listener, but it can act only after attach in
     * onServiceReady; onDestroy detaches it.
     */
    private final PastChatActionController actionController = new PastChatActionController(this);
    private RecyclerView logView;
    private View progress;
    /**
     * All three come from the arguments. A null chatHistoryId selects the visitor-session path in
     * load; a non-null one selects the history fetch.
     */
    private String channel;
    private String sessionId;
    private String chatHistoryId;
    /**
     * Kept so the same instance can be removed when its entry arrives or on destroy; non-null
     * means a listener is still registered.
     */
    private Callback<ChatHistory> historyListener;
    /**
     * Set only when onServiceReady receives a non-null session. render, the role lookup and the
     * retry in onSessionStateChanged all wait on it.
     */
    private AgentSession session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection comes first because onViewCreated and onServiceReady dereference viewModel.
        PastChatFragmentInjector.create(PastChatViewModelFactory.create(new PastChatViewModelProvider(this)))
                .injectMembers(this);
        // Missing arguments count as an empty bundle, so all three ids are null and load finds no
        // chat to show.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        channel = args.getString(PastChatActivity.EXTRA_CHAT_ID);
        sessionId = args.getString(PastChatActivity.EXTRA_SESSION_ID);
        chatHistoryId = args.getString(PastChatActivity.EXTRA_CHAT_HISTORY_ID);
        // Only history entries get the options menu; a visitor session shows none.
        setHasOptionsMenu(chatHistoryId != null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_past_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logView = view.findViewById(R.id.pastChatLog);
        progress = view.findViewById(R.id.pastChatProgress);
        logView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tied to the view lifecycle, so updates stop when the view is destroyed; a state kept
        // from before a rotation is delivered again once the observer attaches.
        viewModel.getState().observe(getViewLifecycleOwner(), this::render);
    }

    @Override
    public void onServiceReady(ZopimService service, AgentSession controller) {
        this.service = service;
        this.controller = controller;
        // With no session nothing is attached or loaded, and onSessionStateChanged cannot retry
        // because session stays null.
        if (controller == null) {
            return;
        }
        this.session = controller;
        actionController.attach(controller, new chat.pastchat.TranscriptEmailValidator(controller));
        // Loads only when the view model is empty. Otherwise the held state is rendered now,
        // because render skipped it earlier while session was still null.
        if (viewModel.getState().getValue() == null) {
            load(controller);
        } else {
            render(viewModel.getState().getValue());
        }
    }

    @Override
    public void onSessionStateChanged(ChatConnectionState state) {
        // Covers a chat model that finishes loading after onServiceReady, since load returns early
        // while getChatModel is null.
        if (state == ChatConnectionState.LOADED && session != null && viewModel.getState().getValue() == null) {
            load(session);
        }
    }

    private void load(AgentSession agentSession) {
        if (agentSession.getChatModel() == null) {
            return;
        }
        // The mapper turns either source, a Chat plus session id or a ChatHistory, into the
        // PastChatState that render shows.
        ChatInfoMapper mapper = new ChatInfoMapper(requireContext().getApplicationContext());
        if (chatHistoryId == null) {
            // A visitor's past session, kept in the chat model.
            Chat chat = channel != null ? agentSession.getChatModel().getChatsManager().getChat(channel) : null;
            // An unknown channel leaves the state null, so nothing is rendered and the progress
            // view stays up.
            if (chat != null) {
                viewModel.setState(mapper.buildSessionInfo(chat, sessionId));
            }
            return;
        }
        // A chat-history entry: its messages arrive through the history manager.
        if (historyListener == null) {
            // Created at most once per fragment; a second load while it is waiting reuses it and
            // only repeats the fetch.
            historyListener = history -> {
                // Accepts an entry whose id equals the history id or the session id; other
                // histories passing through the manager are ignored.
                if (history != null && (Objects.equals(history.getId(), chatHistoryId)
                        || Objects.equals(history.getId(), sessionId))) {
                    // Removes itself before setting the state, so only the first matching entry is
                    // used.
                    agentSession.getChatModel().getChatHistoryManager().removeChatHistoryListener(historyListener);
                    historyListener = null;
                    viewModel.setState(mapper.buildHistoryInfo(history));
                }
            };
            agentSession.getChatModel().getChatHistoryManager().listenToChatHistory(historyListener);
        }
        // The listener is already registered, so the answer cannot arrive unheard. Success needs
        // nothing here because content comes through the listener; failure hides the spinner and
        // shows the no-connection toast, but only while the fragment is still added.
        agentSession.getChatApi().fetchChatHistorySession(chatHistoryId, null, new ResponseCallback() {
            @Override
            public void onSuccess(ServerResponse response) {
            }

            @Override
            public void onFailure(ServerResponse response) {
                if (isAdded()) {
                    progress.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), R.string.zopim_android_connection_none, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The log adapter reads the session (translation state), so a state kept from before a
     * rotation is shown once the service is ready.
     */
    private void render(PastChatState state) {
        // Nothing is drawn until both an activity and the session exist; onServiceReady renders
        // the held state later.
        if (state == null || getActivity() == null || session == null) {
            return;
        }
        progress.setVisibility(View.GONE);
        // A fresh adapter is built for every state, replacing the whole list rather than updating
        // it.
        ChatLogAdapter adapter = new ChatLogAdapter(getActivity(), state);
        if (session != null) {
            adapter.setChatSession(session);
        }
        adapter.setItems(ChatLogAdapter.defaultGroup, state.getMessages());
        logView.setAdapter(adapter);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null && !TextUtils.isEmpty(state.getTitle())) {
            actionBar.setSubtitle(state.getTitle());
        }
        // Rebuilds the menu, because onPrepareOptionsMenu shows items only once a state is loaded.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.past_chat_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Each item needs a loaded state and a permission other than NONE. With no profile or role
        // the value passed is null, which allowed accepts, so a loaded entry then shows all four
        // items.
        boolean loaded = viewModel != null && viewModel.getState().getValue() != null;
        Role role = currentRole();
        menu.findItem(R.id.action_email_transcript).setVisible(loaded && allowed(role == null ? null : role.canEmailChatHistoryTranscript()));
        menu.findItem(R.id.action_email_details).setVisible(loaded && allowed(role == null ? null : role.canEmailChatHistoryDetails()));
        menu.findItem(R.id.action_mark_unread).setVisible(loaded && allowed(role == null ? null : role.canUpdateChatHistoryState()));
        menu.findItem(R.id.action_delete_chat).setVisible(loaded && allowed(role == null ? null : role.canDeleteChatHistory()));
    }

    /**
     * Anything but NONE counts as allowed, including null.
     */
    private static boolean allowed(Role.Permission permission) {
        return permission != Role.Permission.NONE;
    }

    private Role currentRole() {
        if (session == null || session.getChatModel() == null) {
            return null;
        }
        Profile profile = session.getChatModel().getProfileManager().getProfile();
        return profile != null ? profile.getRole() : null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without a loaded state, clicks fall through to the default handling.
        PastChatState state = viewModel.getState().getValue();
        if (state == null) {
            return super.onOptionsItemSelected(item);
        }
        int id = item.getItemId();
        if (id == R.id.action_email_transcript) {
            showEmailDialog(state, true);
            return true;
        } else if (id == R.id.action_email_details) {
            showEmailDialog(state, false);
            return true;
        } else if (id == R.id.action_mark_unread) {
            actionController.markAsUnread(state);
            return true;
        } else if (id == R.id.action_delete_chat) {
            actionController.deletePastChat(state);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showEmailDialog(final PastChatState state, final boolean transcript) {
        final EditText input = new EditText(requireContext());
        input.setHint(R.string.zopim_android_dialog_transcript_email_hint);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        new AlertDialog.Builder(requireContext())
                .setTitle(transcript ? R.string.zopim_android_dialog_transcript_title : R.string.zopim_android_menu_email_details)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    List<String> emails = new ArrayList<>();
                    // The text is split on commas only, and each part is passed on unchanged.
                    // Results, including email problems, come back through onPastChatAction.
                    for (String email : input.getText().toString().split(",")) {
                        emails.add(email);
                    }
                    if (transcript) {
                        actionController.sendEmailTranscript(state, emails);
                    } else {
                        actionController.sendEmailDetails(state, emails);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onPastChatAction(PastChatActionState actionState) {
        // Results can arrive after the fragment has left its activity; they are then dropped.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Only the two successful state changes close the screen. Every other outcome becomes a
        // long toast, some formatted with the message carried by the action state.
        switch (actionState.getState()) {
            case PAST_CHAT_DELETED_SUCCESS:
                finishWithResult(activity, ACTION_DELETE);
                break;
            case PAST_CHAT_MARKED_AS_UNREAD_SUCCESS:
                finishWithResult(activity, ACTION_UNREAD);
                break;
            case PAST_CHAT_DELETED_FAIL:
                toast(activity, activity.getString(R.string.zopim_android_past_chat_delete_failed));
                break;
            case PAST_CHAT_MARKED_AS_UNREAD_FAIL:
                toast(activity, activity.getString(R.string.zopim_android_past_chat_unread_failed));
                break;
            case PAST_CHAT_EMPTY_EMAIL_FOUND:
                toast(activity, activity.getString(R.string.zopim_android_past_chat_email_empty));
                break;
            case PAST_CHAT_INVALID_EMAIL_FOUND:
                toast(activity, activity.getString(R.string.zopim_android_invalid_email));
                break;
            case PAST_CHAT_EXTERNAL_EMAIL_FOUND:
                toast(activity, activity.getString(R.string.zopim_android_past_chat_email_external));
                break;
            case PAST_CHAT_EMAIL_TRANSCRIPT_SUCCESS:
                toast(activity, activity.getString(R.string.zopim_android_transcript_request_sent));
                break;
            case PAST_CHAT_EMAIL_TRANSCRIPT_FAIL:
                toast(activity, activity.getString(R.string.zopim_android_expiry_transcript, actionState.getMessage()));
                break;
            case PAST_CHAT_EMAIL_DETAILS_SUCCESS:
                toast(activity, activity.getString(R.string.zopim_android_past_chat_details_sent, actionState.getMessage()));
                break;
            case PAST_CHAT_EMAIL_DETAILS_FAIL:
                toast(activity, activity.getString(R.string.zopim_android_past_chat_details_failed, actionState.getMessage()));
                break;
            case NO_CONNECTION_MESSAGE:
                toast(activity, activity.getString(R.string.zopim_android_connection_none));
                break;
        }
    }

    /**
     * Returns RESULT_OK with the history id and the action, so the history list can update that
     * one entry.
     */
    private void finishWithResult(Activity activity, String action) {
        Intent data = new Intent();
        data.putExtra(RESULT_EXTRA_CHAT_ID, chatHistoryId);
        data.putExtra(RESULT_EXTRA_ACTION, action);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    private static void toast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        // Detaches the controller, then removes a history listener still waiting for its entry, so
        // neither calls back into a destroyed fragment.
        actionController.detach();
        if (historyListener != null && session != null && session.getChatModel() != null) {
            session.getChatModel().getChatHistoryManager().removeChatHistoryListener(historyListener);
            historyListener = null;
        }
        super.onDestroy();
    }
}
