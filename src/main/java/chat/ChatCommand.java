/*
 * Lists request kinds, each with a response timeout in milliseconds. Every constant starts at
 * 30000 except DO_NOT_TRACK, which starts at 0. PendingRequest copies the value when it is built,
 * so setTimeout affects only requests made after the call.
 */
package chat;

/**
 * What a request is tracked as. Tracked commands expire when no response comes within their
 * timeout (in ms, adjustable with setTimeout); DO_NOT_TRACK requests never expire.
 */
public enum ChatCommand {
    DO_NOT_TRACK(0),
    JOIN_CHAT(ChatCommand.DEFAULT_TIMEOUT),
    LISTEN_TO_CHAT(ChatCommand.DEFAULT_TIMEOUT),
    END_CHAT(ChatCommand.DEFAULT_TIMEOUT),
    INVITE_AGENT(ChatCommand.DEFAULT_TIMEOUT),
    INVITE_AGENT_TO_JOIN(ChatCommand.DEFAULT_TIMEOUT),
    TRANSFER_CHAT(ChatCommand.DEFAULT_TIMEOUT),
    BAN_VISITOR(ChatCommand.DEFAULT_TIMEOUT),
    EMAIL_TRANSCRIPT(ChatCommand.DEFAULT_TIMEOUT),
    REQUEST_RATING(ChatCommand.DEFAULT_TIMEOUT),
    UPDATE_VISITOR_PROFILE(ChatCommand.DEFAULT_TIMEOUT),
    UPDATE_MY_PROFILE(ChatCommand.DEFAULT_TIMEOUT),
    GET_TAGS(ChatCommand.DEFAULT_TIMEOUT),
    SET_TAGS(ChatCommand.DEFAULT_TIMEOUT),
    TRANSLATE(ChatCommand.DEFAULT_TIMEOUT),
    CHAT_HISTORY(ChatCommand.DEFAULT_TIMEOUT),
    CHAT_HISTORY_MESSAGES(ChatCommand.DEFAULT_TIMEOUT),
    CHAT_HISTORY_DELETE(ChatCommand.DEFAULT_TIMEOUT),
    CHAT_HISTORY_SET_STATUS(ChatCommand.DEFAULT_TIMEOUT),
    CHAT_HISTORY_EMAIL_TRANSCRIPT(ChatCommand.DEFAULT_TIMEOUT),
    CHAT_HISTORY_EMAIL_INFO(ChatCommand.DEFAULT_TIMEOUT);

    /**
     * The constants can name this static field in their arguments because it is a compile-time
     * constant, which is inlined.
     */
    private static final int DEFAULT_TIMEOUT = 30000;

    /**
     * Volatile, so a setTimeout on one thread is seen by threads that build requests on another
     * without locking.
     */
    private volatile int timeout;

    ChatCommand(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
