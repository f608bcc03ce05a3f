package actions;

/**
 * Actions the agent can start from the main screen.
 */
public enum ChatAction {
    /**
     * Take the next incoming chat; the chat screen then asks the server for it.
     */
    SERVE
}
