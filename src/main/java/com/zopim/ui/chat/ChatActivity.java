/*
 * Hosts the screen for one visitor's chat. Once the bound service is ready it takes the chat
 * session, clears this channel's message notification and hands both to the ChatFragment, which
 * owns the visitor, chat and log adapter the activity reads back. The options menu is rebuilt from
 * the agent's role, whether this agent serves the visitor, the account package, translation state
 * and login state, and is hidden while the connection notification shows. Menu actions open other
 * screens, call the session's chat API, or show a ChatActionDialog whose positive button runs
 * through DialogShowListener and ButtonClickListener back into banVisitor, emailTranscript or
 * endChat.
 */
package com.zopim.ui.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;
import com.zopim.android.R;
import com.zopim.model.dto.Agent;
import com.zopim.model.dto.Chat;
import com.zopim.model.dto.LogEntry;
import com.zopim.model.dto.Role;
import com.zopim.model.dto.Visitor;
import com.zopim.service.ZopimService;
import com.zopim.ui.agents.AgentInviteTransferActivity;
import com.zopim.ui.main.MainActivity;
import com.zopim.ui.shared.BoundZopActivity;
import com.zopim.ui.visitor.VisitorActivity;

import app.chat.session.ChatConnectionState;
import app.support.IntentLauncher;
import chat.LanguageUtils;
import chat.errors.ChatNotifier;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import chat2.ChatViewModel;

public class ChatActivity extends BoundZopActivity {

    /**
     * ChatActionDialog stores the ordinal in its arguments and maps it back with
     * values()[ordinal], so reordering these constants changes which action a stored ordinal
     * means; the label is used as the dialog's fragment tag.
     */
    enum DialogAction {
        END_CHAT("end.chat"), BAN_VISITOR("ban.visitor"), TRANSFER_CHAT("transfer.chat"),
        INVITE_CHAT("invite.chat"), EMAIL_TRANSCRIPT("email.transcript");

        private final String label;

        DialogAction(String label) {
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }

        /**
         * Only these two actions get the text field in the dialog, and only they get focus and the
         * keyboard when it opens.
         */
        public boolean requiresInput() {
            return this.equals(BAN_VISITOR) || this.equals(EMAIL_TRANSCRIPT);
        }
    }

    /**
     * Looked up in onCreate and then used without null checks by most methods, so they rely on
     * onCreate having run.
     */
    private ChatFragment chatFragment;

    /**
     * Scoped to this activity; its chat value drives menu rebuilds and the support ticket item.
     */
    private ChatViewModel chatViewModel;

    /**
     * Only the presence of a non-null "serve.key" string matters; its value is not read.
     */
    private boolean hasServeExtra(Intent intent) {
        return intent.getExtras() != null && intent.getExtras().getString("serve.key") != null;
    }

    /**
     * Uses whatever chat value the LiveData holds now; with no chat or no meta yet nothing
     * happens. The item is only made visible under the same conditions in onPrepareOptionsMenu.
     */
    private void openSupportTicket() {
        Chat chat = chatViewModel.getChatLiveData().getValue();
        if (chat != null && chat.getMeta() != null) {
            IntentLauncher.openTicketInSupportApp(this, tracker, "live_chat", chat.getMeta().getTicketId());
        }
    }

    /**
     * A leave request is sent only when this agent is not serving the visitor and a chat exists,
     * so an agent serving the chat keeps it open; either way the main screen is started.
     */
    private void leaveChat() {
        if (!chatSession.getChatModel().isServedByMe(chatFragment.getCurrentVisitor())
                && chatFragment.getCurrentChat() != null) {
            chatSession.getChatApi().leaveChat(chatFragment.getCurrentChat().getChannel(), null, null);
        }
        MainActivity.start(ChatActivity.this);
    }

    /**
     * Leaves at most one of the two translation items: stop while translating, translate when not,
     * and neither when there is no adapter or the chat has no last visitor message.
     */
    private void updateTranslationMenu(Menu menu) {
        if (chatFragment.presenter.chatLogAdapter != null) {
            // are there any messages to translate?
            if (chatFragment.getCurrentChat() != null
                    && chatFragment.getCurrentChat().getLastVisitorMsg() != null) {

                if (chatFragment.presenter.chatLogAdapter.isTranslating()) {
                    menu.removeItem(R.id.translateChat);
                } else {
                    menu.removeItem(R.id.stopTranslation);
                }
            } else { // no valid visitor messages to translate
                menu.removeItem(R.id.stopTranslation);
                menu.removeItem(R.id.translateChat);
            }
        } else { // no chat log adapter
            menu.removeItem(R.id.stopTranslation);
            menu.removeItem(R.id.translateChat);


        }
    }

    /**
     * Sends the request under this agent's display name on the current chat's channel; with no
     * chat or no session nothing is sent or logged.
     */
    private void requestRating() {
        if (chatFragment.getCurrentChat() == null) {
            return;
        }

        if (chatSession != null && chatFragment.getCurrentChat() != null) {
            final Agent agent = chatSession.getChatModel().getProfileManager().getProfile();
            chatSession.getChatApi().requestChatRating(agent.getDisplayName(), chatFragment.getCurrentChat().getChannel(), null, null);
            tracker.logEvent("request_rating");
        }
    }

    private void configureActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }

    /**
     * The adapter is dereferenced without a check; the stop item is only left in the menu when the
     * adapter exists. Invalidating the menu makes onPrepareOptionsMenu swap stop back for
     * translate.
     */
    private void stopTranslation() {
        if (chatFragment.getCurrentChat() != null) {
            chatSession.getTranslationService().stopTranslating(chatFragment.getCurrentChat());
        }
        chatFragment.presenter.chatLogAdapter.notifyDataSetChanged();
        invalidateOptionsMenu();
    }

    /**
     * Same extras as transferChat; the two differ only in the action type ordinal that
     * AgentInviteTransferActivity reads.
     */
    private void launchAgentInvite() {
        Intent intent = new Intent(this, AgentInviteTransferActivity.class);
        intent.putExtra("visitor.key", chatFragment.getCurrentVisitor().getNickname());
        intent.putExtra("displayname.key", chatFragment.getCurrentVisitor().getDisplayName());
        intent.putExtra("chat.id", chatFragment.getCurrentVisitor().getChannel());
        intent.putExtra("agent.action.type", AgentInviteTransferActivity.ActionType.AGENT_INVITE.ordinal());
        startActivity(intent);
    }

    private void transferChat() {
        Intent intent = new Intent(this, AgentInviteTransferActivity.class);
        intent.putExtra("visitor.key", chatFragment.getCurrentVisitor().getNickname());
        intent.putExtra("displayname.key", chatFragment.getCurrentVisitor().getDisplayName());
        intent.putExtra("chat.id", chatFragment.getCurrentVisitor().getChannel());
        intent.putExtra("agent.action.type", AgentInviteTransferActivity.ActionType.AGENT_TRANSFER.ordinal());
        startActivity(intent);
    }

    /**
     * Walks the log from the end and takes the language code of the newest visitor message that
     * has one; for example, if the latest visitor message has no code but an earlier one has "es",
     * "es" is offered. With no such entry it falls back to the normalised device language.
     */
    private void startTranslation() {
        String targetLang = null;
        Locale currentPhoneLocale = Locale.getDefault();
        String currentPhoneLang = currentPhoneLocale.getLanguage();

        // do we have a previous LogEntry with language set to translate to?
        int posLastEntry = chatFragment.presenter.chatLogAdapter.getItemCount();
        for (int pos = posLastEntry; pos >= 0; pos--) {
            LogEntry entry = chatFragment.presenter.chatLogAdapter.getEntry(pos);
            if (entry != null
                    && entry.getType() == LogEntry.Type.VISITOR_MSG
                    && entry.getLangCode() != null) {
                targetLang = entry.getLangCode();
                break; // latest visitor entry has a language to translate to.
            }
        }

        // no visitor entries present to translate to.. fall back to device language
        if (targetLang == null) {
            targetLang = LanguageUtils.normalizeLanguage(currentPhoneLang);
        }

        // The offer is only shown when translation is not already running, so choosing the item
        // twice does not stack offers.
        if (!chatFragment.presenter.chatLogAdapter.isTranslating()) {
            chatFragment.showTranslationOffer(targetLang);
        }
        invalidateOptionsMenu();
    }

    /**
     * The chat itself is not used; a rebuild lets onPrepareOptionsMenu pick up fields such as the
     * chat meta for the ticket item.
     */
    private void onChatChanged(Chat chat) {
        invalidateOptionsMenu();
    }

    @Override
    protected void onZopimServiceReady(ZopimService zopimService) {
        // Assigned before the fragment is notified, so menu and dialog code reading chatSession
        // see the same session the fragment gets.
        this.chatSession = zopimService.getChat();

        if (mChannel != null) {
            zopimService.clearMessageNotification(mChannel);
        }

        configureActionBar();

        chatFragment.onServiceConnected(zopimService, chatSession);
    }

    @Override
    public void onSessionLoaded() {
        super.onSessionLoaded();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }

    /**
     * The soft input mode is applied before super.onCreate and before the layout is set, so the
     * keyboard stays closed when the screen opens.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        ButterKnife.bind(this);

        // Registered before the fragment lookup; the observer is tied to this activity's
        // lifecycle.
        observeChat();

        chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.chatFragment);
        // The session is passed here only if it already exists; otherwise onZopimServiceReady
        // hands it to the fragment later.
        if (chatSession != null) {
            chatFragment.setAgentSession(chatSession);
        }
        chatFragment.setVisitor(mVisitorNick, mVisitorName, mChannel, hasServeExtra(getIntent()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_screen_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reuses the existing fragment for the new intent: super runs first, then the fragment gets
     * the inherited visitor fields and the new intent's serve extra, and its chat is
     * re-initialised.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        chatFragment.setVisitor(mVisitorNick, mVisitorName, mChannel, hasServeExtra(intent));
        chatFragment.initChat();
    }

    /**
     * Home always leaves the chat. Without a current visitor every other item is consumed without
     * action, and ids not handled below fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            leaveChat();
            return true;
        }
        ChatFragment fragment = this.chatFragment;
        if (fragment != null
                && fragment.getCurrentVisitor() != null) {
            switch (item.getItemId()) {
                case R.id.visitor_info:
                    tracker.logEvent("visitor_profile");
                    Intent intent = new Intent(this, VisitorActivity.class);
                    intent.putExtra("visitor.key", chatFragment.getCurrentVisitor().getNickname());
                    intent.putExtra("displayname.key", chatFragment.getCurrentVisitor().getDisplayName());
                    intent.putExtra("chat.id", chatFragment.getCurrentVisitor().getChannel());
                    startActivity(intent);
                    break;
                case R.id.request_rating:
                    requestRating();
                    break;
                case R.id.end_chat:
                    if (chatFragment.getCurrentVisitor() != null) {
                        ChatActionDialog.newInstance(DialogAction.END_CHAT.ordinal()).show(getSupportFragmentManager(), DialogAction.END_CHAT.getLabel());
                    } else {
                        leaveChat();
                    }
                    break;
                case R.id.ban_visitor:
                    ChatActionDialog.newInstance(DialogAction.BAN_VISITOR.ordinal()).show(getSupportFragmentManager(), DialogAction.BAN_VISITOR.getLabel());
                    break;
                case R.id.email_chat_transcript:
                    ChatActionDialog.newInstance(DialogAction.EMAIL_TRANSCRIPT.ordinal()).show(getSupportFragmentManager(), DialogAction.EMAIL_TRANSCRIPT.getLabel());
                    break;
                case R.id.stopTranslation:
                    stopTranslation();
                    tracker.logEvent("menu_stop_translation");
                    break;
                case R.id.translateChat:
                    startTranslation();
                    tracker.logEvent("menu_start_translation");
                    break;
                case R.id.transfer_chat:
                    transferChat();
                    break;
                case R.id.invite_agent:
                    launchAgentInvite();
                    break;
                case R.id.view_support_ticket:
                    openSupportTicket();
                    break;
                default:
                    return super.onOptionsItemSelected(item);
            }
            return true;
        }
        return true;
    }

    /**
     * Returning false while the connection notification is visible hides the whole menu;
     * updateOngoingNotification invalidates the menu so it returns when the notification goes
     * away.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (isNotificationVisible()) {
            return false;
        }

        if (chatFragment.getCurrentVisitor() != null || chatFragment.getCurrentChat() != null) {


            // Any permission other than NONE counts as being allowed to ban.
            final boolean canBanVisitor = chatSession.getChatModel().getProfileManager()
                    .getProfile().getRole().canBanVisitors() != Role.Permission.NONE;

            if (chatSession.getChatModel().isServedByMe(chatFragment.getCurrentVisitor())) {

                Boolean ratingsEnabled = chatSession.getChatModel().getSettingsManager().getSettings().isRatingsEnabled();
                // if disabled, remove rating from menu
                if (ratingsEnabled != null && !ratingsEnabled) {
                    menu.removeItem(R.id.request_rating);
                }

                if (!canBanVisitor) {
                    menu.removeItem(R.id.ban_visitor);
                }

                // only change end chat to leave if multiple agents are chatting
                MenuItem endChat = menu.findItem(R.id.end_chat);
                if (endChat != null) {
                    // With served-by agents of length 2 the item reads "leave", with length 1 it
                    // reads "end", matching the titles the end chat dialog picks.
                    endChat.setTitle(chatFragment.getCurrentVisitor().getServedBy().length > 1 ? R.string.zopim_android_menu_leave : R.string.zopim_android_menu_end);
                }
            } else {
                // For a chat this agent does not serve, no ban permission empties the menu; with
                // it, the chat menu group and end chat are dropped and items outside that group
                // stay.
                if (!canBanVisitor) {
                    menu.clear();
                } else {
                    menu.removeGroup(R.id.chatMenuGroup);
                    menu.removeItem(R.id.end_chat);
                }
            }
            updateTranslationMenu(menu);

            // Accounts on the "lite" package lose the invite and transfer items.
            if ("lite".equals(chatSession.getChatModel().getConnectionManager().getConnection().getPackage())) {
                menu.removeItem(R.id.invite_agent);
                menu.removeItem(R.id.transfer_chat);
            }

            Chat chat = chatViewModel.getChatLiveData().getValue();
            MenuItem viewTicket = menu.findItem(R.id.view_support_ticket);
            if (viewTicket != null) {
                // The ticket item is shown only when the user is logged in and the chat has meta,
                // the same conditions openSupportTicket needs to act.
                if (app.getSessionManager().isLoggedIn() && chat != null && chat.getMeta() != null) {
                    viewTicket.setVisible(true);
                } else {
                    viewTicket.setVisible(false);
                }
            }
        } else {
            // With neither a visitor nor a chat there is nothing to act on, so no items are shown.
            menu.clear();
        }
        return true;
    }

    @Override
    public void onStateChanged(ChatConnectionState state) {
        super.onStateChanged(state);
        ChatFragment fragment = this.chatFragment;
        if (fragment != null) {
            fragment.onConnectionStateChanged(state);
        }
    }

    /**
     * The fragment is checked through the fragment manager rather than the field. The custom
     * action bar view is hidden while the notification shows, and the menu is rebuilt so
     * onPrepareOptionsMenu can hide or restore it.
     */
    @Override
    protected void updateOngoingNotification(boolean isVisible) {
        super.updateOngoingNotification(isVisible);

        boolean chatFragmentAvailable = getSupportFragmentManager().findFragmentById(R.id.chatFragment) != null;
        if (chatFragmentAvailable) {
            chatFragment.setConnectionNotificationVisible(isVisible);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowCustomEnabled(!isVisible);
        }
        invalidateOptionsMenu();
    }

    /**
     * Public and static so the fragment manager can recreate it; it reads its action from the
     * argument bundle and reaches the host by casting getActivity() to ChatActivity.
     */
    public static class ChatActionDialog extends DialogFragment {

        /**
         * The action travels as an ordinal in the arguments so it is still there when the dialog
         * is recreated.
         */
        static ChatActionDialog newInstance(int dialogType) {
            ChatActionDialog dialog = new ChatActionDialog();

            Bundle args = new Bundle();
            args.putInt("dialog.type", dialogType);
            dialog.setArguments(args);

            return dialog;
        }

        /**
         * Ends the chat, starts the main screen, then closes the dialog.
         */
        final void confirmEndChat() {
            ChatActivity activity = (ChatActivity) getActivity();
            activity.endChat();
            MainActivity.start(getActivity());
            dismiss();
        }

        /**
         * The reason is passed as typed and may be empty.
         */
        final void confirmBan(EditText text) {
            ChatActivity activity = (ChatActivity) getActivity();
            activity.banVisitor(text.getEditableText().toString());
            dismiss();
        }

        final void submitTranscriptEmail(EditText text, TextInputLayout layout) {
            String email = text.getText().toString();

            if (email.trim().length() == 0) {
                layout.setErrorEnabled(true);
                layout.setError(getString(R.string.zopim_android_login_error_field_required));
                return;
            }
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                layout.setErrorEnabled(true);
                layout.setError(getString(R.string.zopim_android_invalid_email));
                return;
            }
            layout.setErrorEnabled(false);

            ChatActivity activity = (ChatActivity) getActivity();
            activity.emailTranscript(email);
            // The toast is shown once the request is handed to the activity, not after any reply.
            Toast.makeText(getActivity(), R.string.zopim_android_transcript_request_sent, Toast.LENGTH_SHORT).show();
            dismiss();
        }

        /**
         * Resource ids start at -1 meaning unset; a hint or message is applied only when a branch
         * set a positive id. Each branch sets title and positive, and the default branch also
         * serves TRANSFER_CHAT and INVITE_CHAT with the end chat texts.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int ordinal = getArguments().getInt("dialog.type");
            DialogAction action = DialogAction.values()[ordinal];
            // Inflated with no parent; the layout is always built, because DialogShowListener and
            // the click handler take both fields, but it is attached only for actions that require
            // input.
            TextInputLayout layout = (TextInputLayout) getActivity().getLayoutInflater().inflate(R.layout.input_text, null);
            EditText text = layout.findViewById(R.id.dialog_edit_text);
            text.setGravity(Gravity.START);
            int inputType = InputType.TYPE_CLASS_TEXT;

            int title = -1;
            int positive = -1;
            int inputSubtitle = -1;
            int bodyText = -1;
            int negative = R.string.zopim_android_dialog_btn_cancel;
            DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();
                }
            };
            switch (action) {
                case BAN_VISITOR:
                    title = R.string.zopim_android_dialog_ban_title;
                    positive = R.string.zopim_android_dialog_btn_ban;
                    inputSubtitle = R.string.zopim_android_dialog_ban_reason;
                    break;
                case EMAIL_TRANSCRIPT:
                    title = R.string.zopim_android_dialog_transcript_title;
                    positive = R.string.zopim_android_dialog_btn_send;
                    inputSubtitle = R.string.zopim_android_dialog_transcript_email_hint;
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                    break;
                default:
                    title = R.string.zopim_android_dialog_end_chat_title;
                    positive = R.string.zopim_android_dialog_btn_end;
                    bodyText = R.string.zopim_android_dialog_end_chat_body;

                    if (action == DialogAction.END_CHAT) {
                        final ChatActivity activity = (ChatActivity) getActivity();
                        String[] servedBy = activity.chatFragment.getCurrentVisitor().getServedBy();
                        // only change end chat to leave if multiple agents are chatting
                        if (servedBy != null && servedBy.length > 1) {
                            title = R.string.zopim_android_dialog_leave_chat_title;
                            positive = R.string.zopim_android_dialog_btn_leave;
                            bodyText = R.string.zopim_android_dialog_end_chat_body;
                        }
                    }
                    break;
            }

            text.setInputType(inputType);
            if (inputSubtitle > 0) {
                text.setHint(inputSubtitle);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The positive button gets no listener here; DialogShowListener installs one when the
            // dialog is shown, which keeps the dialog open until an action dismisses it.
            builder.setTitle(title)
                    .setPositiveButton(positive, null)
                    .setNegativeButton(negative, negativeListener);

            if (action.requiresInput()) {
                builder.setView(layout);
            }
            if (bodyText > 0) {
                builder.setMessage(bodyText);
            }

            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(
                    new DialogShowListener(this, dialog, action, text, layout)
            );

            return dialog;
        }
    }

    /**
     * The visitor's display name goes into the extra map under the notifier's key; the
     * confirmation toast is shown as soon as the request is sent.
     */
    private void banVisitor(String reason) {
        if (chatFragment.getCurrentVisitor() == null) {
            return;
        }

        if (chatSession != null) {
            Visitor visitor = chatFragment.getCurrentVisitor();
            Map<String, String> extra = new HashMap<>();
            extra.put(ChatNotifier.ExtraKey.VISITOR_NAME.getKey(), visitor.getDisplayName());
            chatSession.getChatApi().banVisitor(visitor.getNickname(), reason, extra, null);
            Toast.makeText(this, getString(R.string.zopim_android_dialog_ban_confirmed, visitor.getDisplayName()), Toast.LENGTH_SHORT).show();
            tracker.logEvent("ban_visitor");
        }
    }

    /**
     * The address is sent both as the target and in the extra map under the notifier's email key;
     * nothing is sent without a current chat or session.
     */
    private void emailTranscript(String email) {
        if (chatFragment.getCurrentChat() == null) {
            return;
        }

        if (chatSession != null) {
            Map<String, String> extra = new HashMap<>();
            extra.put(ChatNotifier.ExtraKey.EMAIL.getKey(), email);
            chatSession.getChatApi().emailChatTranscript(chatFragment.getCurrentChat().getChannel(), email, extra, null);
            tracker.logEvent("email_transcript");
        }
    }

    /**
     * The presenter is detached before the leave request is sent on the chat's channel, with the
     * visitor's display name in the extras.
     */
    private void endChat() {
        if (chatFragment.getCurrentChat() != null) {
            if (chatFragment.presenter != null) {
                chatFragment.presenter.detach();
            }
            Chat chat = chatFragment.getCurrentChat();
            Visitor visitor = chatFragment.getCurrentVisitor();
            Map<String, String> extra = new HashMap<>();
            extra.put(ChatNotifier.ExtraKey.VISITOR_NAME.getKey(), visitor.getDisplayName());
            chatSession.getChatApi().leaveChat(chat.getChannel(), extra, null);
        }
    }

    /**
     * The ViewModel comes from the activity's provider, so it is kept across configuration
     * changes; null chat values are ignored.
     */
    private void observeChat() {
        chatViewModel = ViewModelProviders.of(this).get(ChatViewModel.class);
        chatViewModel.getChatLiveData().observe(this, new Observer<Chat>() {
            @Override
            public void onChanged(Chat chat) {
                if (chat != null) {
                    ChatActivity.this.onChatChanged(chat);
                }
            }
        });
    }
}
