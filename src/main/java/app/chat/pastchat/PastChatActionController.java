package app.chat.pastchat;

import com.zopim.model.ServerResponse;

import app.chat.session.AgentSession;
import app.chat.session.ChatConnectionState;

import chat.pastchat.PastChatState;
import chat.pastchat.TranscriptEmailValidator;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import chat.ChatApi;
import chat.ResponseCallback;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller that deals with past chat actions:
 * <p>
 * - Delete
 * - Mark as unread
 * - Email transcript
 * - Email details
 *
 * The controller validates the given information and manges the requests to the server.
 * In addition a listener is notified on the results - either server response or invalid parameters
 */
public final class PastChatActionController {
    /**
     * The callback notified of the state of every past chat action
     */
    private PastChatActionListener listener;

    /**
     * The connection controller used to send request to the server
     */
    private AgentSession agentSession;

    /**
     * An email validator to easily verify whether an email is valid and in addition whether the email belongs
     * to an agent from the current account
     */
    private TranscriptEmailValidator agentEmailValidator;

    /**
     * Creates a new instance of the PastChatActionController
     */
    public PastChatActionController(final PastChatActionListener listener) {
        this.listener = listener;
    }

    /**
     * Dispatches an action, using an empty message when bit 4 of the mask is set
     */
    public static void dispatchAction(PastChatActionController controller, PastChatActionType pastChatActionsState,
                                      PastChatState pastChatState, String message, int mask, Object marker) {
        controller.dispatchAction(pastChatActionsState, pastChatState, (mask & 4) != 0 ? "" : message);
    }

    /**
     * Simply dispatches a new action to the stored listener
     *
     * @param pastChatActionsState the state of the action
     * @param pastChatState        the past chat view model
     * @param message              additional information about the action
     */
    public final void dispatchAction(PastChatActionType pastChatActionsState, PastChatState pastChatState,
                                     String message) {
        Intrinsics.checkNotNullParameter(pastChatActionsState, "pastChatActionsState");
        Intrinsics.checkNotNullParameter(pastChatState, "pastChatState");
        Intrinsics.checkNotNullParameter(message, "message");

        if (listener != null) {
            listener.onPastChatAction(new PastChatActionState(pastChatActionsState, pastChatState, message));
        }
    }

    /**
     * Delete a given past chat
     *
     * @param pastChatState a valid past chat view model
     */
    public final void deletePastChat(PastChatState pastChatState) {
        Intrinsics.checkNotNullParameter(pastChatState, "pastChatState");

        List<String> channelIds = CollectionsKt.listOf(pastChatState.getChannelId());
        AgentSession session = agentSession;
        if (session != null) {
            ChatApi client = session.getChatApi();
            if (client != null) {
                client.deleteChatHistory(channelIds, null, new DeleteCallback(pastChatState));
            }
        }
    }

    /**
     * Marks a past chat as unread
     *
     * @param pastChatState a valid past chat view model
     */
    public final void markAsUnread(PastChatState pastChatState) {
        Intrinsics.checkNotNullParameter(pastChatState, "pastChatState");

        List<String> channelIds = CollectionsKt.listOf(pastChatState.getChannelId());
        AgentSession session = agentSession;
        if (session != null) {
            ChatApi client = session.getChatApi();
            if (client != null) {
                client.setChatHistoryStatus(channelIds, true, null, new MarkUnreadCallback(pastChatState));
            }
        }
    }

    /**
     * Sends email transcript of the given past chat to a given set of emails
     *
     * @param pastChatState a valid past chat view model
     * @param emails        the set of emails to send the transcript
     */
    public final void sendEmailTranscript(PastChatState pastChatState, List<String> emails) {
        Intrinsics.checkNotNullParameter(pastChatState, "pastChatState");
        Intrinsics.checkNotNullParameter(emails, "emails");

        validateAndSend(emails, pastChatState, true);
    }

    /**
     * Sends the details of the given past chat to a given set of emails
     *
     * @param pastChatState a valid past chat view model
     * @param emails        the set of emails to send the details
     */
    public final void sendEmailDetails(PastChatState pastChatState, List<String> emails) {
        Intrinsics.checkNotNullParameter(pastChatState, "pastChatState");
        Intrinsics.checkNotNullParameter(emails, "emails");

        validateAndSend(emails, pastChatState, false);
    }

    public final void detach() {
        this.listener = null;
    }

    public final void attach(AgentSession agentSession, TranscriptEmailValidator agentEmailValidator) {
        Intrinsics.checkNotNullParameter(agentSession, "agentSession");
        Intrinsics.checkNotNullParameter(agentEmailValidator, "agentEmailValidator");
        this.agentSession = agentSession;
        this.agentEmailValidator = agentEmailValidator;
    }

// Internal methods below

    private final boolean validateConnected(PastChatState pastChatState) {
        boolean state = false;
        AgentSession session = agentSession;
        ChatConnectionState connectionState = session != null ? session.getConnectionState() : null;
        if (connectionState != ChatConnectionState.LOADED) {
            dispatchAction(this, PastChatActionType.NO_CONNECTION_MESSAGE, pastChatState, null, 4, null);
            state = true;
        }

        return state;
    }

    private final boolean validateEmpty(List<String> emails, PastChatState pastChatState) {
        boolean state = true;
        if (!emails.isEmpty()) {
            state = false;
            if (emails.get(0).length() == 0) {
                state = true;
            }
        }

        if (state) {
            dispatchAction(this, PastChatActionType.PAST_CHAT_EMPTY_EMAIL_FOUND, pastChatState, null, 4, null);
            return true;
        } else {
            return false;
        }
    }

    private final void validateAndSend(List<String> emails, PastChatState pastChatState, boolean isTranscript) {
        if ((validateConnected(pastChatState)) || (validateEmpty(emails, pastChatState))) {
            return;
        }

        ArrayList<String> trimmedEmails = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(emails, 10));
        for (String t : emails) {
            trimmedEmails.add(StringsKt.trim(t).toString());
        }

        TranscriptEmailValidator validator = agentEmailValidator;
        if (validator != null) {
            boolean areAllValid = validator.areAllValid(trimmedEmails);
            boolean containsNonAgent = validator.containsNonAgent(trimmedEmails);

            if (!areAllValid) {
                dispatchAction(this, PastChatActionType.PAST_CHAT_INVALID_EMAIL_FOUND, pastChatState, null, 4, null);
            } else if (containsNonAgent) {
                dispatchAction(this, PastChatActionType.PAST_CHAT_EXTERNAL_EMAIL_FOUND, pastChatState, null, 4, null);
            } else {
                List<String> conversations = CollectionsKt.listOf(pastChatState.getChannelId());

                if (isTranscript) {
                    AgentSession session = agentSession;
                    if (session != null) {
                        ChatApi client = session.getChatApi();
                        if (client != null) {
                            client.emailChatHistoryTranscripts(trimmedEmails, conversations, null, new EmailTranscriptCallback(pastChatState, trimmedEmails));
                        }
                    }
                } else {
                    AgentSession session = agentSession;
                    if (session != null) {
                        ChatApi client = session.getChatApi();
                        if (client != null) {
                            client.exportSessionInfo(trimmedEmails, conversations, null, new EmailDetailsCallback(pastChatState, trimmedEmails));
                        }
                    }
                }
            }
        }
    }


    public final class DeleteCallback implements ResponseCallback {

        private final PastChatState pastChatState;

        /**
         * Callback utility for a standard delete action
         *
         * @param pastChatState the past chat details container
         */
        public DeleteCallback(PastChatState pastChatState) {
            Intrinsics.checkNotNullParameter(pastChatState, "pastChatState");
            this.pastChatState = pastChatState;
        }

        @Override
        public void onFailure(ServerResponse serverResponse) {
            dispatchAction(PastChatActionController.this, PastChatActionType.PAST_CHAT_DELETED_FAIL, pastChatState, null, 4, null);
        }

        @Override
        public void onSuccess(ServerResponse serverResponse) {
            dispatchAction(PastChatActionController.this, PastChatActionType.PAST_CHAT_DELETED_SUCCESS, pastChatState, null, 4, null);
        }
    }

    public final class MarkUnreadCallback implements ResponseCallback {

        private final PastChatState pastChatState;

        /**
         * Callback utility for a standard mark as unread action
         *
         * @param pastChatState the past chat details container
         */
        public MarkUnreadCallback(PastChatState pastChatState) {
            Intrinsics.checkNotNullParameter(pastChatState, "pastChatState");
            this.pastChatState = pastChatState;
        }

        @Override
        public void onFailure(ServerResponse serverResponse) {
            dispatchAction(PastChatActionController.this, PastChatActionType.PAST_CHAT_MARKED_AS_UNREAD_FAIL, pastChatState, null, 4, null);
        }

        @Override
        public void onSuccess(ServerResponse serverResponse) {
            dispatchAction(PastChatActionController.this, PastChatActionType.PAST_CHAT_MARKED_AS_UNREAD_SUCCESS, pastChatState, null, 4, null);
        }
    }

    /**
     * Callback utility for a standard email transcript sending action
     */
    public final class EmailTranscriptCallback implements ResponseCallback {

        private final PastChatState pastChatState;

        private final List<String> emails;

        /**
         * Base callback for the email transcript action
         *
         * @param pastChatState the past chat details container
         */
        public EmailTranscriptCallback(PastChatState pastChatState, List<String> emails) {
            Intrinsics.checkNotNullParameter(pastChatState, "pastChatState");
            Intrinsics.checkNotNullParameter(emails, "emails");
            this.pastChatState = pastChatState;
            this.emails = emails;
        }

        @Override
        public void onFailure(ServerResponse serverResponse) {
            PastChatActionController.this.dispatchAction(
                    PastChatActionType.PAST_CHAT_EMAIL_TRANSCRIPT_FAIL,
                    pastChatState,
                    CollectionsKt.joinToString(emails, ", ", "", "", -1, "...", null));
        }

        @Override
        public void onSuccess(ServerResponse serverResponse) {
            PastChatActionController.this.dispatchAction(
                    PastChatActionType.PAST_CHAT_EMAIL_TRANSCRIPT_SUCCESS,
                    pastChatState,
                    CollectionsKt.joinToString(emails, ", ", "", "", -1, "...", null));
        }
    }

    /**
     * Callback utility for a standard email details sending action
     */
    public final class EmailDetailsCallback implements ResponseCallback {

        private final PastChatState pastChatState;

        private final List<String> emails;

        /**
         * Base callback for the email details action
         *
         * @param pastChatState the past chat details container
         */
        public EmailDetailsCallback(PastChatState pastChatState, List<String> emails) {
            Intrinsics.checkNotNullParameter(pastChatState, "pastChatState");
            Intrinsics.checkNotNullParameter(emails, "emails");
            this.pastChatState = pastChatState;
            this.emails = emails;
        }

        @Override
        public void onFailure(ServerResponse serverResponse) {
            PastChatActionController.this.dispatchAction(
                    PastChatActionType.PAST_CHAT_EMAIL_DETAILS_FAIL,
                    pastChatState,
                    CollectionsKt.joinToString(emails, ", ", "", "", -1, "...", null));
        }

        @Override
        public void onSuccess(ServerResponse serverResponse) {
            PastChatActionController.this.dispatchAction(
                    PastChatActionType.PAST_CHAT_EMAIL_DETAILS_SUCCESS,
                    pastChatState,
                    CollectionsKt.joinToString(emails, ", ", "", "", -1, "...", null));
        }
    }
}
