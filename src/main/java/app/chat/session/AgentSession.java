/*
 * Drives one agent's chat connection through its lifecycle. logIn prepares a fresh session,
 * registers connection-manager callbacks and opens a new ChatConnection; its listener sends
 * credentials when the connection is ready and reacts to close, error and connect events. Every
 * close goes through handleClosed, which may retry with quadratic backoff via tryRetry and
 * scheduleRetry, fall back to PUSH when backgrounded with a push registration sent, or end in
 * DISCONNECTED. The loaded callback completes a login by resetting retries, replaying unsent
 * messages and syncing translations. Shared fields such as webIo, retryTask and the reconnect
 * timer are guarded by lock, and most state changes go through setConnectionState, which notifies
 * StateListeners on the dispatcher.
 */
package app.chat.session;

import com.zopim.model.AgentStatus;
import com.zopim.model.Callback;
import com.zopim.model.ChatModel;
import com.zopim.model.ChatsManager;
import com.zopim.model.Dispatcher;
import com.zopim.model.dto.Agent;
import com.zopim.model.dto.Chat;
import com.zopim.model.dto.Connection;
import com.zopim.model.dto.LogEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.support.Logger;
import app.support.LoggerFactory;

import javax.inject.Provider;
import chatauth.AuthPayload;
import transport.PublicKeyFetcher;
import transport.TransportManager;
import transport.TransportManager.TransportListener;

import chat.ChatApi;
import chat.connection.ChatConnection;
import chat.connection.ConnectionFailure;
import chat.connection.ConnectionListener;
import chat.connection.RequestQueue;
import chat.connection.ResponseListener;

import app.socket.client.SocketListener;

import org.json.JSONException;

/**
 * Maintains the high level state of the chat engine to ensure the correct states are communicated,
 * and updates the registered listeners about what is happening.
 */
public class AgentSession {

	/**
	 * Guards webIo, retryTask and the reconnect timer fields; timer tasks take it too, so a task
	 * that was replaced or cancelled cannot act on the current connection.
	 */
	private final Object lock = new Object();

	private static final Logger log = LoggerFactory.getLogger(AgentSession.class);

	/**
	 * Last network type given to setNetworkState; DISCONNECTED blocks retries and reconnects.
	 */
	private NetworkType networkState = NetworkType.THREE_G;

	/**
	 * volatile because timer threads and connection callbacks read it outside lock.
	 */
	private volatile ChatConnectionState connectionState = ChatConnectionState.DISCONNECTED;

	/**
	 * Delay in ms (120000 by default) before a backgrounded session checks whether to switch to
	 * PUSH; changed by setBackgroundTimeout.
	 */
	private int backgroundTimeoutMs = 120000;

	private Timer backgroundTimer;

	/**
	 * Grace period handed to disconnectAfter when the background timer drops the connection.
	 */
	private long closeTimeoutMs = 2000;

	/**
	 * How long the first reconnect may stay in CONNECTING, CONNECTED or LOGGED_IN before the state
	 * becomes RECONNECTING; Long.MAX_VALUE disables the timeout.
	 */
	private long reconnectTimeoutMs = 15000;

	/**
	 * Read by handleClosed to choose between DISCONNECTED and the PUSH fallback.
	 */
	private volatile boolean foreground = true;

	/**
	 * Iterated inside dispatched runnables by setConnectionState and by the NO_CONCURRENT status
	 * handler.
	 */
	private final List<StateListener> stateListeners = new ArrayList<StateListener>();

	/**
	 * Handed to the request queue each time connectWebIo creates a connection; addChatListener
	 * keeps entries unique.
	 */
	private final List<ResponseListener> chatLogListeners = new ArrayList<ResponseListener>();

	private String pushRegistrationId;

	private TransportListener transportListener;

	/**
	 * None of these collaborators is assigned in this class, so they must be set before logIn or
	 * any callback uses them.
	 */
	TransportManager transportManager;

	Dispatcher dispatcher;

	RequestQueue requestQueue;

	ChatModel chatModel;

	TranslationService translationService;

	PublicKeyFetcher publicKeyFetcher;

	ChatApi chatApi;

	/**
	 * Supplies a new ChatConnection on each connectWebIo call.
	 */
	Provider<ChatConnection> webIoProvider;

	/**
	 * Sent with the credentials on login; cleared on SESSION_EXPIRED so the next login goes out
	 * without it.
	 */
	private String wsid;

	/**
	 * Serialized in onReady and cleared once the server reports the agent logged in.
	 */
	private AuthPayload credentials;

	/**
	 * Status to send upon login.
	 */
	private AgentStatus agentStatus;

	/**
	 * The current connection; it is only replaced or nulled under lock, and onReady, onError and
	 * onStateChanged ignore events from any other instance.
	 */
	volatile ChatConnection webIo;

	/**
	 * Set once a push registration is sent while logged in; a backgrounded session may then fall
	 * back to PUSH.
	 */
	private volatile boolean pushTokenSent;

	/**
	 * Set by logIn and cleared on logout, on remote disconnect and when handleClosed gives up;
	 * tryRetry only retries while it is true.
	 */
	private volatile boolean loggedIn;

	private Timer reconnectTimer;

	private TimerTask reconnectTask;

	/**
	 * Attempts since the last reset; it goes back to 0 on login, on load, when the network returns
	 * and when retries are exhausted.
	 */
	private volatile int retryCount = 0;
	/**
	 * Once retryCount reaches this value, tryRetry gives up.
	 */
	private int maxRetries = 11;
	private int retryDelayBaseMs = 250;
	private int maxRetryDelayMs = 20000;
	/**
	 * A non-null value is what isRetryScheduled reports as a pending retry.
	 */
	private TimerTask retryTask;

	private ConnectionListener webIoListener = new ConnectionListener() {
		@Override
		public final void onReady(ChatConnection source) {
			// Events from a discarded connection are dropped so they cannot disturb the current
			// one.
			if (source != webIo) {
				return;
			}
			if (credentials != null) {
				log.verbose("Logging in with [wsid=%s], [status=%s]", wsid, agentStatus);
				// Login is sent as soon as the connection is ready, carrying the stored wsid and
				// status.
				webIo.send(credentials.toJson(wsid, null, agentStatus));
			} else {
				log.warn("Connection is ready for credentials but there are none available.");
			}
		}

		@Override
		public final void onError(ChatConnection source, Exception ex) {
			if (source != webIo) {
				return;
			}
			log.warn("WebIO error: %s", ex.getMessage());
			// Only a ConnectionFailure is treated as a close; other errors are only logged.
			if (ex instanceof ConnectionFailure) {
				handleClosed();
			}
		}

		@Override
		public final void onStateChanged(ChatConnection source, SocketListener.ConnectionState state) {
			if (source != webIo) {
				return;
			}
			switch (state) {
			case CLOSED:
			case CLOSING:
				handleClosed();
				break;
			case CONNECTING:
				// A new connection attempt invalidates the earlier push registration, so the PUSH
				// fallback needs a fresh registerPush.
				pushTokenSent = false;
				setConnectionState(ChatConnectionState.CONNECTING);
				break;
			case CONNECTED:
				// Unsent messages are taken from the chats manager before chatModel.reset runs.
				chatApi.restoreUnsentMessages(chatModel.getChatsManager().getUnsentMessages());
				chatModel.reset();
				setConnectionState(ChatConnectionState.CONNECTED);
				break;
			}
		}

        // Drops the connection, then chooses an outcome: nothing more while the network is down; a
        // retry if tryRetry starts or finds one; no change if a retry is already scheduled or the
        // state is PUSH; otherwise retries reset and the session ends in DISCONNECTED in the
        // foreground, or in PUSH in the background when a push registration was sent.
        private void handleClosed() {
            log.verbose("Connection closed by WebIO");
            synchronized (lock) {
                if (webIo != null) {
                    log.verbose("Disconnecting and discarding WebIO instance");
                    webIo.disconnect();
                    webIo = null;
                }
            }
            chatApi.setSessionLoaded(false);
            if (networkState != NetworkType.DISCONNECTED) {
                if (!tryRetry()) {
                    if (!isRetryScheduled()) {
                        if (connectionState != ChatConnectionState.PUSH) {
                            retryCount = 0;
                            if (foreground) {
                                loggedIn = false;
                                chatModel.getProfileManager().clear();
                                setConnectionState(ChatConnectionState.DISCONNECTED);
                            } else {
                                if (pushTokenSent) {
                                    setConnectionState(ChatConnectionState.PUSH);
                                } else {
                                    loggedIn = false;
                                    chatModel.getProfileManager().clear();
                                    setConnectionState(ChatConnectionState.DISCONNECTED);
                                }
                            }
                        }
                    }
                }
            }
        }

		// Unlike the other callbacks this does not check the source, so messages from any
		// connection reach the model, including the replay from integrateUnsentMessages.
		@Override
		public final void onMessages(ChatConnection source, String[] data) {
			chatModel.parse(data);
		}
	};

	private Callback<Connection> loggedInCallback = new Callback<Connection>() {
		@Override
		public void response(Connection data) {
			log.verbose("Received logged in callback [%s]", data.isLoaded());
			// isLoggedIn returns a nullable Boolean, hence the null check before unboxing.
			if (data.isLoggedIn() != null && data.isLoggedIn()) {
                if (credentials != null) {
                    credentials.clear();
                }
				setConnectionState(ChatConnectionState.LOGGED_IN);
			}
		}
	};

	/**
	 * Completes a login once the server reports the session loaded.
	 */
	private Callback<Connection> loadedCallback = new Callback<Connection>() {
		@Override
		public void response(Connection data) {
			log.verbose("Received loaded callback [%s]", data.isLoaded());
			if (Boolean.TRUE.equals(data.isLoaded())) {
				chatModel.clear();
				translationService.setAgentNickname(chatModel.getProfileManager().getProfile().getId());
				// The reconnect timeout and retry count end here, unsent messages are replayed
				// before the session is marked loaded, and a session that loaded while
				// backgrounded then starts its background timer.
				cancelReconnectTimer();
				setRetryCount(0);
				integrateUnsentMessages();
                chatApi.setSessionLoaded(true);
				syncTranslations(translationService.getTranslationStates(), chatModel.getChatsManager());
				setConnectionState(ChatConnectionState.LOADED);
				if (!foreground) {
					moveToBackground();
				}
			}
		}
	};

	private Callback<Connection> statusCodeCallback = new Callback<Connection>() {
		@Override
		public void response(Connection data) {
			log.verbose("Received status code callback [%s]", data.getStatusCode());
			// disconnectWith sets the state without dispatching, so listeners are told about
			// DISCONNECTED_BY_REMOTE explicitly here.
			if ("NO_CONCURRENT".equals(data.getStatusCode())) {
				disconnectWith(ChatConnectionState.DISCONNECTED_BY_REMOTE);
				dispatcher.dispatch(new Runnable() {
					@Override
					public void run() {
						for (final StateListener listener : stateListeners) {
							listener.onStateChanged(ChatConnectionState.DISCONNECTED_BY_REMOTE);
						}
					}
				});
			} else if ("SESSION_EXPIRED".equals(data.getStatusCode())) {
				// An expired session drops the wsid and logs in again when credentials are ready,
				// otherwise logs out.
				wsid = null;
				if (credentials.isReady()) {
					logIn(agentStatus);
				} else {
					logOut();
				}
			} else if (data.getStatusCode() != null && data.getStatusCode().startsWith("SERVER_ERROR")) {
				// Server and encryption errors are handled as a close of the current connection,
				// so they pass through the retry logic in handleClosed.
				webIoListener.onStateChanged(webIo, SocketListener.ConnectionState.CLOSED);
			} else if (data.getStatusCode() != null && (data.getStatusCode().startsWith("INVALID_ENCRYPTION_HASH") || data.getStatusCode().startsWith("DECRYPTION_ERROR"))) {
				webIoListener.onStateChanged(webIo, SocketListener.ConnectionState.CLOSED);
			}
		}
	};

	public AgentSession() {
		log.verbose("New AgentSession");
	}

	/**
	 * Registers a state listener notified when getConnectionState changes.
	 *
	 * @param listener
	 *            the state listener
	 */
	public void addStateListener(final StateListener listener) {
		stateListeners.add(listener);
	}

	/**
	 * Removes the connection callbacks and stops the session.
	 */
	public void unregisterListeners() {
		// Detaches the three connection-manager callbacks before stopping, so later server events
		// no longer drive this session.
		chatModel.getConnectionManager().removeListener(loggedInCallback);
		chatModel.getConnectionManager().removeListener(loadedCallback);
		chatModel.getConnectionManager().removeListener(statusCodeCallback);
		stopSession();
	}

	/**
	 * Runs on the background timer thread; with a push registration sent, it moves to PUSH and
	 * drops the connection, otherwise the connection stays open.
	 */
	private void onBackgroundTimerFired() {
		if (pushTokenSent) {
			log.verbose("Background timer completed, switching to PUSH");
			try {
                setConnectionState(ChatConnectionState.PUSH);
                cancelRetryTask();
			} catch (Throwable ex) {
				log.debugThrowable(ex, "Error transitioning to push.");
			}

			synchronized (lock) {
				if (webIo != null) {
					chatApi.setSessionLoaded(false);
					// The connection closes after closeTimeoutMs but is forgotten at once, so its
					// later callbacks are ignored.
					webIo.disconnectAfter(closeTimeoutMs);
					webIo = null;
				}
			}
		} else {
			log.verbose("Background timer completed, remaining connected");
		}
		// The timer is one-shot and cleared either way, so a later move to background can start a
		// new one.
		cancelBackgroundTimer();
	}

	/**
	 * Cancels the background timer and pending retry, disconnects the current connection and stops
	 * the transport manager, all under lock.
	 */
	private void stopSession() {
		synchronized (lock) {
			cancelBackgroundTimer();
			cancelRetryTask();
			if (webIo != null) {
				webIo.disconnect();
				webIo = null;
			}
			transportManager.stop();
		}
	}

	public void cancelBackgroundTimer() {
		if (backgroundTimer != null) {
			backgroundTimer.cancel();
			backgroundTimer = null;
		}
	}

	private void cancelRetryTask() {
		synchronized (lock) {
			if (retryTask != null) {
				retryTask.cancel();
				retryTask = null;
			}
		}
	}

	/**
	 * Clears the fields before cancelling; the reconnect task itself calls this under the same
	 * lock.
	 */
	private void cancelReconnectTimer() {
		synchronized (lock) {
			Timer timer = reconnectTimer;
			reconnectTimer = null;
			reconnectTask = null;
			if (timer != null) {
				timer.cancel();
			}
		}
	}

	/**
	 * Replaces any existing connection with a new one from webIoProvider, wires the request queue
	 * and listeners to it, then connects.
	 */
	private void connectWebIo() {
		final ChatConnection connection;
		synchronized (lock) {
			log.verbose("Connect started");
			connection = webIo;
			if (connection != null) {
				connection.disconnect();
			}

			setConnectionState(ChatConnectionState.CONNECTING);

			webIo = webIoProvider.get();
			// Chat-log listeners are attached to the request queue again for each new connection.
			requestQueue.setResponseListeners(chatLogListeners);
			webIo.init(chatApi, requestQueue, webIoListener);

			chatModel.setResponseListener(requestQueue);
			translationService.setClient(chatApi);

			// The transport is chosen from the current retryCount.
			webIo.connect(transportManager.selectTransport(retryCount));
		}
	}

	private boolean isRetryScheduled() {
		synchronized (lock) {
			return retryTask != null;
		}
	}

	private void listenToLoaded() {
		chatModel.getConnectionManager().listenToLoaded(loadedCallback);
	}

	private void listenToLoggedIn() {
		chatModel.getConnectionManager().listenToLoggedIn(loggedInCallback);
	}

	private void listenToStatusCode() {
		chatModel.getConnectionManager().listenToStatusCode(statusCodeCallback);
	}

	/**
	 * Ends the session without notifying listeners: pending requests, timers and retries are
	 * dropped, and the old connection loses its socket listener at once but is disconnected only
	 * 2000 ms later on its own thread.
	 */
	private void disconnectWith(final ChatConnectionState state) {
		loggedIn = false;
		synchronized (lock) {
			requestQueue.clearPending();
			cancelBackgroundTimer();
			cancelRetryTask();

			transportManager.stop();

			final ChatConnection connection = webIo;
			webIo = null;

			if (connection != null) {
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						// Removing the socket listener first keeps the closing socket from
						// reporting back during the delay.
						connection.getSocket().setListener(null);
						try {
							Thread.sleep(2000);
						} catch (InterruptedException ignore) {
						}
						connection.disconnect();
					}
				});
				thread.start();
			}
		}
		// Sets the field directly, bypassing setConnectionState, so no StateListener callback is
		// dispatched.
		if (this.connectionState != state) {
			log.error("Connection state updated to %s", state);
			this.connectionState = state;
		}
	}

	/**
	 * Stops everything running, then registers the connection-manager callbacks and the
	 * translation chat-log callback.
	 */
	private void prepareNewSession() {
		log.verbose("Preparing for new session");
		stopSession();
		listenToLoggedIn();
		listenToLoaded();
		listenToStatusCode();
		chatModel.getChatsManager().listenToChatLogs(this.translationService.getResponseCallback());
	}

	/**
	 * Starts the background timer, after which the session switches to push
	 * if a push token was sent.
	 */
	private void moveToBackground() {
		log.verbose("Session moving to background, starting timer");
		// Only one background timer runs at a time; calling again while it runs keeps the original
		// deadline.
		if (backgroundTimer == null) {
			final ChatConnection connection = this.webIo;
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					// The task captures the connection at scheduling time and does nothing if
					// webIo has since been replaced or cleared.
					if (connection == webIo) {
						onBackgroundTimerFired();
					}
				}
			};
			backgroundTimer = new Timer();
			backgroundTimer.schedule(timerTask, backgroundTimeoutMs);
		}

	}

	/**
	 * Rebuilds each unsent message as a log update numbered from the chat's highest log id and
	 * feeds the results to the connection listener as incoming messages.
	 */
	private void integrateUnsentMessages() {
		final Map<String, List<LogEntry>> unsentMessages = chatApi.getUnsentMessages();
		if (unsentMessages.size() == 0) {
			log.debug("No unsent messages to integrate");
		} else {
			final List<String> unsentStringMessages = new ArrayList<String>();
			final Agent agent = chatModel.getProfileManager().getProfile();
			for (String chatId : unsentMessages.keySet()) {
				final Chat chat = chatModel.getChatsManager().getChat(chatId);
				if (chat == null) {
					// Discard the unsent messages
					log.debug("Discarding unsent messages for chat %s", chatId);
				} else {
					final List<LogEntry> chatLog = new ArrayList<LogEntry>(chat.getChatLog());
					Collections.sort(chatLog, new LogEntry.Comparator());
					// After sorting, the last entry holds the highest id; it is passed with a
					// post-increment, so successive unsent entries get consecutive ids starting
					// from this value.
					long lastLogEntryId = chatLog.get(chatLog.size() - 1).getId();

					final List<LogEntry> unsentChatLog = unsentMessages.get(chatId);
					Collections.sort(unsentChatLog, new LogEntry.Comparator());

					for (LogEntry entry : unsentChatLog) {
						// Options are joined with "/" and the trailing separator is removed, so
						// [a, b] gives "a/b" and null options give an empty string.
						String options = "";
						if (entry.getOptions() != null) {
							for (String option : entry.getOptions()) {
								options += option + "/";
							}
						}
						if (options.endsWith("/")) {
							options = options.substring(0, options.length() - 1);
						}

						log.debug("Adding unsent message %s to %s", entry.getId(), chatId);
						try {
							unsentStringMessages.add(chatApi.buildLogUpdate(
									entry.getMessage(),
									chatId, // obj_id
									options, //options
									Long.valueOf(lastLogEntryId++),
									agent.getDisplayName(),
									agent.getId(),
									entry.getClientId().longValue(),
									entry.getStatus().ordinal()).toString());
						} catch (JSONException ex) {
							log.warn("Error generating unsent message JSON");
						}

					}
				}
			}
			// The map is emptied even for chats that no longer exist, so their messages are
			// dropped.
			unsentMessages.clear();
			if (unsentStringMessages.size() > 0) {
				// Replayed through the listener's onMessages, which passes them to
				// chatModel.parse.
				this.webIo.getListener().onMessages(webIo, unsentStringMessages.toArray(new String[unsentStringMessages.size()]));
			}
		}
	}

	/**
	 * Returns true when a retry is started, already pending or waiting on the network. Returns
	 * false when the session should stop: not logged in, in DISCONNECTED, DISCONNECTED_BY_REMOTE
	 * or PUSH, or out of retries.
	 */
	private boolean tryRetry() {
		log.verbose("Checking for retry");
		if (loggedIn) {
			if (connectionState != ChatConnectionState.DISCONNECTED_BY_REMOTE && connectionState != ChatConnectionState.PUSH && connectionState != ChatConnectionState.DISCONNECTED) {
				if (retryCount < maxRetries) {
					if (isRetryScheduled()) {
						log.verbose("Retry already in progress");
						return true;
					} else if (networkState == NetworkType.DISCONNECTED) {
						log.error("Waiting for network connection");
						return true;
					} else {
						// The first retry reconnects at once under a reconnect timeout; reconnect
						// then raises retryCount to 1, so later retries are delayed.
						if (retryCount == 0 && this.networkState != NetworkType.DISCONNECTED) {
							log.debug("First reconnection starting");
							setConnectionState(ChatConnectionState.CONNECTING);
							reconnect();
							scheduleReconnectTimeout();
							return true;
						}

						// Quadratic backoff, capped at maxRetryDelayMs
						int delay = retryCount * retryCount * retryDelayBaseMs;
						// For example, retryCount 3 gives 3*3*250 = 2250 ms, while retryCount 9
						// gives 20250, which the 20000 ms cap reduces.
						int time = Math.min(maxRetryDelayMs, delay);
						log.verbose("Retrying starting in: %sms", time);

						setConnectionState(ChatConnectionState.CONNECTING);
						scheduleRetry(time);
						return true;
					}
				}
			}
		}
		log.verbose("Should not retry connection");
		log.verbose(" -- foreground = %s", foreground);
		log.verbose(" -- push token sent = %s", pushTokenSent);
		log.verbose(" -- pending requests = %s", requestQueue.getPendingCount());
		log.verbose(" -- state = %s", connectionState);
		log.verbose(" -- logged in = %s", loggedIn);
		log.verbose(" -- retries = %s", retryCount);
		return false;
	}

	/**
	 * Replaces retryTask with a new one-shot task; when it runs, the task checks under lock that
	 * it is still the current retryTask, so a cancelled or replaced task does nothing.
	 */
	private void scheduleRetry(int time) {
		synchronized (lock) {
			retryTask = new TimerTask() {
				@Override
				public void run() {
					synchronized (lock) {
						if (retryTask != this) {
							return;
						}
						if (networkState == NetworkType.DISCONNECTED) {
							log.error("Waiting for network connection");
							// Clearing retryTask lets setNetworkState start a new retry when the
							// network returns.
							retryTask = null;
						} else {
							log.debug("Reconnect starting");
							reconnect();
						}
					}
				}
			};
			final Timer timer = new Timer();
			timer.schedule(retryTask, time);
		}
	}

	private void setRetryCount(int retryCount) {
		log.debug("Updating retry count: %s", retryCount);
		this.retryCount = retryCount;
	}

	/**
	 * Starts at most one reconnect timeout at a time; an existing timer keeps its deadline.
	 */
	private void scheduleReconnectTimeout() {
		synchronized (lock) {
			if (reconnectTimeoutMs != Long.MAX_VALUE) {
				if (reconnectTimer == null) {
					reconnectTimer = new Timer();
					reconnectTask = new TimerTask() {
						@Override
						public void run() {
							synchronized (lock) {
								// Shows RECONNECTING only if the session has not yet loaded or
								// dropped in the meantime; either way the timer then cancels
								// itself.
								if (connectionState == ChatConnectionState.CONNECTING || connectionState == ChatConnectionState.CONNECTED || connectionState == ChatConnectionState.LOGGED_IN) {
									log.debug("Switching to RECONNECTING state");
									setConnectionState(ChatConnectionState.RECONNECTING);
								}
								cancelReconnectTimer();
							}
						}
					};
					reconnectTimer.schedule(reconnectTask, this.reconnectTimeoutMs);
				}
			}
		}
	}

	/**
	 * Each attempt counts as a retry before a fresh session is prepared and connected; retryTask
	 * is cleared in both branches, so isRetryScheduled then reports false.
	 */
	private void reconnect() {
		if (networkState == NetworkType.DISCONNECTED) {
			log.verbose("Reconnect cancelled, waiting for network connection");
			retryTask = null;
		} else {
			log.verbose("Retrying connection, attempt: %s", retryCount + 1);
			retryTask = null;
			setRetryCount(retryCount + 1);
			prepareNewSession();
			connectWebIo();
		}
		cancelRetryTask();
	}

	/**
	 * Ignores repeats of the current state. On a change, DISCONNECTED and DISCONNECTED_BY_REMOTE
	 * drop pending requests, LOADED drops them and clears pushTokenSent, every other state marks
	 * the session not loaded, and listeners are notified on the dispatcher.
	 */
	private void setConnectionState(final ChatConnectionState state) {
		if (this.connectionState != state) {
			this.connectionState = state;
			if (!(this.connectionState == ChatConnectionState.RECONNECTING && (state == ChatConnectionState.CONNECTING || state == ChatConnectionState.CONNECTED || state == ChatConnectionState.LOGGED_IN))) {
				if (state == ChatConnectionState.DISCONNECTED || state == ChatConnectionState.DISCONNECTED_BY_REMOTE) {
					requestQueue.clearPending();
				}
				if (state != ChatConnectionState.LOADED) {
					chatApi.setSessionLoaded(false);
				} else {
					// Reaching LOADED resets pushTokenSent, so the PUSH fallback needs
					// registerPush again after each load.
					pushTokenSent = false;
					requestQueue.clearPending();
				}
				log.error("Connection state updated to %s", state);

				dispatcher.dispatch(new Runnable() {
					@Override
					public void run() {
						for (StateListener listener : stateListeners) {
							listener.onStateChanged(state);
						}
					}
				});
			}
		}
	}

	/**
	 * Gets the {@link ChatConnectionState} which represents the state of the connection.
	 *
	 * @return The connection state.
	 */
	public ChatConnectionState getConnectionState() {
		return this.connectionState;
	}

	/**
	 * Gets the {@link TransportManager}.
	 */
	public TransportManager getTransport() {
		return transportManager;
	}

	/**
	 * Gets the {@link ChatModel} that the session is using.
	 */
	public ChatModel getChatModel() {
		return chatModel;
	}

	/**
	 * Gets the network state of the device.
	 *
	 * @return an {@link NetworkType} instance.
	 */
	public NetworkType getNetworkState() {
		return this.networkState;
	}

	/**
	 * Gets the {@link PublicKeyFetcher} that this agent session is using.
	 */
	public PublicKeyFetcher getPublicKeyFetcher() {
		return this.publicKeyFetcher;
	}

	public TranslationService getTranslationService() {
		return translationService;
	}

	public ChatConnection getWebIo() {
		return webIo;
	}

	public ChatApi getChatApi() {
		return this.chatApi;
	}

	/**
	 * Copies stored translations onto each chat's log entries by log id and removes translation
	 * state for chats that no longer exist; entries without a stored translation get null.
	 */
	void syncTranslations(Map<String, TranslationServiceImpl.ChatTranslationState> chatTranslationStates, ChatsManager chatsManager) {
		Iterator<Map.Entry<String, TranslationServiceImpl.ChatTranslationState>> itr = chatTranslationStates.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry<String, TranslationServiceImpl.ChatTranslationState> entry = itr.next();
			Chat chat = chatsManager.getChat(entry.getKey());
			if (chat != null) {
				TranslationServiceImpl.ChatTranslationState state = entry.getValue();
				for (LogEntry logEntry : chat.getChatLog()) {
					Long id = logEntry.getId();
					logEntry.setTranslatedMessage(state.getTranslations().get(id));
				}
			} else {
				// Removing through the iterator avoids a ConcurrentModificationException while
				// looping over the entry set.
				itr.remove();
			}
		}
	}

	/**
	 * Get the current logged in state of the session.
	 *
	 * @return True if there is a logged in session, false otherwise.
	 */
	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void addChatListener(ResponseListener listener) {
		if (!chatLogListeners.contains(listener)) {
			chatLogListeners.add(listener);
		}
	}

	/**
	 * Keeps the status for later logins, resets retries, stops any old session and opens a new
	 * connection; the transport listener forwards geo changes on the dispatcher but cluster
	 * changes on the calling thread.
	 */
	public void logIn(AgentStatus status) {
		log.error("Session log in requested");
		agentStatus = status;
		setRetryCount(0);
		prepareNewSession();
		// loggedIn is set before connecting, so a close during the first attempt can be retried.
		loggedIn = true;
		setConnectionState(ChatConnectionState.CONNECTING);
		transportManager.start();
		connectWebIo();
		transportManager.setListener(new TransportListener() {
			@Override
			public void onGeoChanged(final String message) {
				dispatcher.dispatch(new Runnable() {
					@Override
					public void run() {
						if (transportListener != null) {
							transportListener.onGeoChanged(message);
						}
					}
				});
			}

			@Override
			public void onClusterChanged(String message) {
				if (transportListener != null) {
					transportListener.onClusterChanged(message);
				}
			}
		});
	}

	/**
	 * Disconnects the connection and disposes of the current logged in session.
	 * This will cause the connection state to end in {@link ChatConnectionState#DISCONNECTED}.
	 */
	public void logOut() {
		log.error("Session log out requested");
		// The logout request is made before the connection is torn down.
		chatApi.logout(null);
		disconnectWith(ChatConnectionState.DISCONNECTED);
		chatModel.getProfileManager().clear();
	}

	public void removeChatListener(ResponseListener listener) {
		chatLogListeners.remove(listener);
	}

	/**
	 * Stop listening to connection state changes.
	 *
	 * @param listener
	 *            the state listener
	 */
	public void removeStateListener(final StateListener listener) {
		stateListeners.remove(listener);
	}

	/**
	 * Only acts when a registration was sent during this logged-in session.
	 */
	public void clearPendingPush() {
		if (pushTokenSent && loggedIn) {
			pushRegistrationId = null;
			chatApi.unregisterPush(null);
			pushTokenSent = false;
		}
	}

	/**
	 * Informs the session whether the application is in the foreground. Moving to the
	 * foreground logs in again if the session is in the PUSH state; moving to the
	 * background starts the background timer.
	 *
	 * @param foreground
	 *            true if the application is in foreground, false if not.
	 */
	public void setForeground(final boolean foreground) {
		// A repeated value does nothing, and while logged out only the flag is stored.
		if (foreground == this.foreground) {
			return;
		}

		this.foreground = foreground;
		if (!loggedIn) {
			return;
		}

		if (this.foreground) {
			log.verbose("Session moving to foreground");
			if (backgroundTimer != null) {
				backgroundTimer.cancel();
				backgroundTimer = null;
			}
			if (connectionState == ChatConnectionState.PUSH) {
				// A PUSH session has no live connection, so returning to the foreground logs in
				// again with the last status.
				logIn(agentStatus);
			}
		} else {
			// With no network there is nothing to keep open: the state goes straight to PUSH if a
			// registration was sent, otherwise to CONNECTING to wait for the network.
			if (networkState == NetworkType.DISCONNECTED) {
				if (pushTokenSent) {
					setConnectionState(ChatConnectionState.PUSH);
				} else {
					setConnectionState(ChatConnectionState.CONNECTING);
				}
			} else {
				moveToBackground();
			}
		}
	}

	/**
	 * Sets credentials used to log in to webIO.
	 *
	 * @param credentials Credentials to use when session requests login.
	 */
	public void setCredentials(AuthPayload credentials) {
		this.credentials = credentials;
	}

	/**
	 * Notifies the session about the current active network connection.
	 *
	 * @param networkState
	 *            is any of the values enumerated in {@link NetworkType}.
	 */
	public void setNetworkState(NetworkType networkState) {
		if (networkState == this.networkState) {
			return;
		} else {
			log.error("Session network state updated from %s to: %s", this.networkState, networkState);
		}

		// True only for a change from DISCONNECTED to another type; a change between two connected
		// types is not a reconnect.
		boolean reconnected = this.networkState == NetworkType.DISCONNECTED && networkState != NetworkType.DISCONNECTED;
		this.networkState = networkState;
		requestQueue.setNetworkType(networkState);
		if (reconnected) {
			setRetryCount(0);
		}
		if (networkState == NetworkType.DISCONNECTED) {
			chatApi.setSessionLoaded(false);
		}

		// Losing the network drops the connection and any pending retry; a live state becomes PUSH
		// when backgrounded with a registration sent, otherwise CONNECTING.
		if (this.networkState == NetworkType.DISCONNECTED && webIo != null) {
			log.verbose("No Network, disconnecting and discarding WebIO instance");
			synchronized (lock) {
				if (webIo != null) {
					webIo.disconnect();
					webIo = null;
				}
			}
			cancelRetryTask();
			if (connectionState == ChatConnectionState.CONNECTED || connectionState == ChatConnectionState.LOGGED_IN || connectionState == ChatConnectionState.LOADED) {
				if (pushTokenSent && !foreground) {
					setConnectionState(ChatConnectionState.PUSH);
				} else {
					setConnectionState(ChatConnectionState.CONNECTING);
				}
			}
			return;
		}

		// Defaults to CLOSED, so a reconnect with no connection at all still triggers a retry.
		SocketListener.ConnectionState connectionState = SocketListener.ConnectionState.CLOSED;
		if (reconnected && backgroundTimer == null) {
			if (webIo != null) {
				connectionState = webIo.getState();
			}
		}
		log.debug("Session network state updated: REC:[%s], DIS:[%s], WS:[%s]", reconnected, backgroundTimer == null, connectionState);

		// Retries only when the network came back, no background timer is running and the
		// connection is closed or absent; tryRetry still requires loggedIn.
		if (reconnected && backgroundTimer == null && connectionState == SocketListener.ConnectionState.CLOSED) {
			cancelRetryTask();
			tryRetry();
		}
	}

	/**
	 * Sets the connection listener. This will just forward the messages from the transport
	 * layer to this listener.
	 *
	 * @param transportListener the listener to forward transport messages to.
	 */
	public void setTransportListener(TransportListener transportListener) {
		this.transportListener = transportListener;
	}

	public void registerPush(String registrationId, boolean pushIncomingVisitors, boolean pushIncomingChats, boolean pushTriggered, boolean pushOperatingHoursTransition) {
		// The registration id is kept even when nothing is sent.
		pushRegistrationId = registrationId;
		if (loggedIn) {
			// The registration is sent only in LOGGED_IN or LOADED.
			if (connectionState == ChatConnectionState.LOGGED_IN || connectionState == ChatConnectionState.LOADED) {
				chatApi.registerPush(pushRegistrationId, pushIncomingVisitors, pushIncomingChats, pushTriggered, pushOperatingHoursTransition, null);
				// A sent registration allows the PUSH fallback.
				pushTokenSent = true;
			}
		}
	}

	/**
	 * The status is always stored for the next login, and sent at once only in LOGGED_IN or
	 * LOADED.
	 */
	public void setAgentStatus(AgentStatus agentStatus) {
		this.agentStatus = agentStatus;
		if (loggedIn) {
			if (connectionState == ChatConnectionState.LOGGED_IN || connectionState == ChatConnectionState.LOADED) {
				chatApi.setDashboardStatus(this.agentStatus, null);
			}
		}
	}

	/**
	 * Applies to the next background timer; a timer already running keeps its delay.
	 */
	public void setBackgroundTimeout(int backgroundTimeoutMs) {
		this.backgroundTimeoutMs = backgroundTimeoutMs;
	}

	/**
	 * Used by the next login sent from onReady.
	 */
	public void setWsid(String wsid) {
		this.wsid = wsid;
	}
}
