package app.chat.session;

/**
 * Listener for chat connection state changes.
 */
public interface StateListener {
	/**
	 * Receives each state change, dispatched through the session's dispatcher.
	 */
	void onStateChanged(ChatConnectionState state);
}
