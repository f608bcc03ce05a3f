/*
 * A long-running Android service that keeps the chat connection alive and owns the app's login
 * state, its notifications, its sounds, its wake-up alarms and the logout flow. onCreate takes the
 * shared connection, registers a receiver for the status-change broadcast, posts the ongoing
 * foreground notification and binds listeners to connection data nodes. Those listeners move the
 * static appState through setAppState, update the notification text and stop the service on
 * logout. The static fields appState, connection, mService and wakeLock are shared with the rest
 * of the app. startZopForeground must run before the listeners are bound or onStartCommand runs,
 * because it assigns sharedPrefs and the foreground builder that they use.
 */
package com.zopim.android.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.zopim.android.R;
import com.zopim.android.activity.AboutActivity;
import com.zopim.android.activity.AgentProfileActivity;
import com.zopim.android.activity.ChatPagerActivity;
import com.zopim.android.activity.LoginActivity;
import com.zopim.android.activity.MainActivity;
import com.zopim.android.activity.SettingsActivity;
import com.zopim.android.activity.ShortcutActivity;
import com.zopim.android.app.ZopApplication;
import com.zopim.android.app.ZopBindings;
import com.zopim.android.app.ZopManager;
import com.zopim.android.fragment.VisitorInfoFragment;
import com.zopim.android.receiver.ZopSocketKeepAliveReceiver;
import com.zopim.android.util.Commons;
import com.zopim.datanode.DataNodeValue;
import com.zopim.datanode.ValueUpdateListener;
import com.zopim.webio.BackgroundConnection;
import com.zopim.webio.NetworkChangeReceiver;
import com.zopim.webio.ZopWsDebugger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;

public class ZopService extends Service implements StatusReceiver {

	/**
	 * Two logged-out states and five logged-in states; isAllowedIn accepts every LOGGEDIN state
	 * except LOGGEDIN_PENDING.
	 */
	static public enum AppState {
		LOGGEDOUT_BY_USER, LOGGEDOUT_BY_REMOTE_LOGIN,

		LOGGEDIN_PENDING, LOGGEDIN_LOADED, LOGGEDIN_RECONNECTING, LOGGEDIN_PUSH, LOGGEDIN_DISCONNECTED,
	}

	
	/**
	 * Stream that createMediaPlayer routes sounds to; notification builders pass the same stream
	 * directly.
	 */
	private static final int AUDIO_STREAM_TYPE = AudioManager.STREAM_NOTIFICATION;
	static final String TAG = ZopService.class.getSimpleName();
	public static ZopService mService = null;

	/**
	 * Notification ids: FOREGROUND is the id passed to startForeground, and clearAllNotifications
	 * cancels every id except INCOMING_VISITOR.
	 */
	public static final int NOTIFICATION_FOREGROUND = 1;
	public static final int NOTIFICATION_INCOMING_VISITOR = 6;
	public static final int NOTIFICATION_INCOMING_CHATS = 2;
	public static final int NOTIFICATION_INCOMING_MESSAGE = 3;
	public static final int NOTIFICATION_DISCONNECTION = 4;
	public static final int NOTIFICATION_COMBINED_ALERTS = 5;

	/**
	 * Static, so any class reads the current state; onCreate resets it to LOGGEDIN_PENDING each
	 * time the service is created.
	 */
	public static AppState appState = AppState.LOGGEDIN_PENDING;

	public ZopFeed zopFeed;
	public ZopChats zopChats;
	/**
	 * Assigned from BackgroundConnection.getInstance() in onCreate and read by the listeners, the
	 * alarms and the dialog buttons.
	 */
	public static ConnectionController connection;
	/**
	 * Set only by pushActivated(); together with backgroundMode it makes a "disconnected" status
	 * mean LOGGEDIN_PUSH rather than a real disconnection.
	 */
	private boolean pushActivated = false;
	public boolean backgroundMode = false;
	
	/**
	 * Holds the listeners added in binddatanode; they are unbound in onCreate before rebinding and
	 * again in onDestroy.
	 */
	ZopBindings bindings = new ZopBindings();
	private WifiManager.WifiLock wifiLock;
	public static PowerManager.WakeLock wakeLock;
	
	final boolean WIFI_LOCK = false;
	final boolean SERVICE_WAKE_LOCK = false;

	/**
	 * Incremented in onCreate and decremented in onDestroy; it is only written to the debug log.
	 */
	int createCount = 0;

	/**
	 * Alert kinds; handleAlert and playSound map each one to a preference key and a default sound
	 * name, and any other value maps to "none".
	 */
	public static final int SOUND_NONE = 0;
	public static final int SOUND_INCOMING_VISITOR = 1;
	public static final int SOUND_INCOMING_CHAT = 2;
	public static final int SOUND_INCOMING_MESSAGE = 3;
	public static final int SOUND_TRIGGERED = 4;
	public static final int SOUND_DISCONNECTED = 5;

	private ConnectionStatusReceiver mReceiver;

	/**
	 * Created once in startZopForeground and reused for every foreground update, so content text
	 * set earlier stays until it is replaced.
	 */
	private NotificationCompat.Builder mForegroundBuilder;
	private NotificationCompat.Builder mIncomingChatBuilder;
	private NotificationCompat.Builder mIncomingMessageBuilder;
	private NotificationCompat.Builder mIncomingVisitorBuilder;

	NotificationManager mNotificationManager;
	private MediaPlayer mp;
	private SharedPreferences sharedPrefs;

	/**
	 * Reset in onCreate; onDestroy subtracts it from the current time to report how long the
	 * service lived.
	 */
	private long timeStartService = SystemClock.elapsedRealtime();

	Timer statusChange = new Timer();

	/**
	 * The static state is written before the broadcast is sent, so receivers of
	 * com.zopim.android.STATUS_CHANGE read the new value.
	 */
	void setAppState(AppState state) {
		appState = state;
		Intent i = new Intent("com.zopim.android.STATUS_CHANGE");
		sendBroadcast(i);
	}

	
	public static boolean isAllowedIn() {
		return appState == AppState.LOGGEDIN_LOADED || appState == AppState.LOGGEDIN_PUSH || appState == AppState.LOGGEDIN_DISCONNECTED || //
				appState == AppState.LOGGEDIN_RECONNECTING;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "onStartCommand " + intent + " + " + flags + " | " + startId);
		// sharedPrefs is assigned in startZopForeground during onCreate, which Android always runs
		// before the first onStartCommand.
		String wsid = sharedPrefs.getString("wsid", "");
		String email = sharedPrefs.getString("email", "");
		// Stored index into ConnectionController.STATUSES; 0 is used when nothing is saved.
		int status = sharedPrefs.getInt("status", 0);

		EasyTracker.getInstance().setContext(this);
		// A stored wsid means an earlier session exists, so the service reconnects with the saved
		// email and an empty password.
		if (!TextUtils.isEmpty(wsid)) { // try to reconnect
			connection.setCredentials(email, "", ConnectionController.STATUSES[status]);
			// Connects only when NetworkChangeReceiver reports a network, and only after the proxy
			// list has been fetched, from inside its callback.
			if (com.zopim.webio.NetworkChangeReceiver.connected) {
				connection.grabProxyList(new Runnable() {
					@Override
					public void run() {
						Commons.connectWithStore(ZopService.this, connection);
					}
				});
			}
		}
		// Android redelivers a sticky service with a null intent after restarting it, so the
		// intent and its extras are null-checked.
		if (intent != null){
			Bundle extras = intent.getExtras();
			if ( extras != null ){
				// Starts with the BOOT extra ask the application for the push registration id.
				if ( extras.containsKey("BOOT")){
					((ZopApplication) getApplication()).getPushRegId(null);
				}
			}
		}
		ZopWsDebugger.get().debug(TAG, "onStartCommand");
		// Asks Android to recreate the service after it is killed; the reconnect path above then
		// resumes from the stored wsid.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		timeStartService = SystemClock.elapsedRealtime();
		NetworkChangeReceiver.updateStats(ZopService.this);
		ZopManager.service = this;
		// Drops any listeners left from an earlier instance, so binddatanode does not register
		// them twice on the shared connection.
		bindings.unbindListeners();
		connection = BackgroundConnection.getInstance();
		// This service's own receiver is registered only further down, so it does not receive this
		// particular broadcast.
		setAppState(AppState.LOGGEDIN_PENDING);

		mService = this;
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The wake lock and Wi-Fi lock are only created here; nothing in this method acquires
		// them.
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Network Partial Wake Lock");

		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiLock = wm.createWifiLock("Wifi Wake Lock");

		mNotificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zopim.android.STATUS_CHANGE");
		mReceiver = new ConnectionStatusReceiver(this);
		// Unregistered in onDestroy; the receiver is handed this service as its StatusReceiver.
		registerReceiver(mReceiver, intentFilter);
		createCount++;
		ZopWsDebugger.get().debug(TAG, "ONCREATE" + createCount);
		
		
		// The order matters: startZopForeground sets sharedPrefs and mForegroundBuilder, and
		// binddatanode's listeners use both.
		startZopForeground();
		binddatanode();
		// A login screen that was created before the service existed is told the service is ready.
		LoginActivity login = (LoginActivity) ZopManager.getCreatedActivity(LoginActivity.class);
		if (login != null)
			login.ready();

		

	}

	private void startZopForeground() {
		ZopWsDebugger.get().debug(TAG, "startZopForeground");
		Intent mainActivityIntent = new Intent(this, MainActivity.class);
		mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Request code 1 keeps this PendingIntent separate from the code-2 intents used by the
		// chat, message and visitor notifications.
		PendingIntent pIntent = PendingIntent.getActivity(this, 1, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mForegroundBuilder = new NotificationCompat.Builder(this) //
				.setSmallIcon(R.drawable.ic_stat_notify_msg)//
				.setContentTitle("Zopim")//
				.setContentText("Service is running.")//
				.setContentIntent(pIntent).setWhen(0);
		zopFeed = new ZopFeed();
		zopChats = new ZopChats();
		sharedPrefs = Commons.getSharedPrefs(this);
		// Priority -2 is the lowest value; it hides the icon from the status bar when the user
		// asks for that and the API level is 16 or higher.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) // hide icons from statusbar
				{
			if (sharedPrefs.getBoolean("hide_service_notification_icon", false))
				mForegroundBuilder.setPriority( // 0 is default, -2 is the lowest priority
						-2);
		}
		// Empty text leaves "Service is running." as the content and posts the first foreground
		// notification.
		updateForeground("");
	}

	/**
	 * Applies the user's disconnection sound, cancels every other notification including the
	 * foreground one, and then posts the status text as a dismissable notice that opens
	 * LoginActivity.
	 */
	public void disconnectNotification(String status) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)//
				.setSmallIcon(R.drawable.ic_stat_notify_msg)//
				.setContentTitle("Zopim")//
				.setContentText(status)//
				.setAutoCancel(true)//
				.setTicker(status);

		// Creates an explicit intent for an Activity in your app

		Intent intent = new Intent(this, LoginActivity.class);
		// CLEAR_TOP brings back an existing LoginActivity and finishes the activities stacked
		// above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pending = PendingIntent.getActivity(this, 0, intent, 0);
		mBuilder.setContentIntent(pending);
		handleAlert(SOUND_DISCONNECTED, mBuilder);

		// Runs before notify, because it cancels NOTIFICATION_DISCONNECTION and would otherwise
		// remove the notice just posted.
		clearAllNotifications();
		mNotificationManager.notify(NOTIFICATION_DISCONNECTION, mBuilder.build());

	}

	public void clearAllNotifications() {

		mNotificationManager.cancel(NOTIFICATION_FOREGROUND);
		mNotificationManager.cancel(NOTIFICATION_COMBINED_ALERTS);
		mNotificationManager.cancel(NOTIFICATION_DISCONNECTION);
		mNotificationManager.cancel(NOTIFICATION_INCOMING_CHATS);
		mNotificationManager.cancel(NOTIFICATION_INCOMING_MESSAGE);
	}

	public void updateForeground() {
		updateForeground("");
	}

	/**
	 * The text is capitalised before being parsed as HTML, so markup in contentText is rendered
	 * rather than shown as tags.
	 */
	public void updateForeground(String contentText) {
		updateForeground(capitalizeFirstLetter(contentText), 0);
	}

	/**
	 * Returns "" for null or empty input and upper-cases only the first character, for example
	 * "connected - away" becomes "Connected - away".
	 */
	public static String capitalizeFirstLetter(String text) {
		if (text == null){
			text = "";
		} else if (text.length() != 0) {
			text = text.substring(0, 1).toUpperCase() + text.substring(1);
		}
		return text;
	}

	public void updateForeground(String contentText, int alertType) {
		updateOngoingNotification(Html.fromHtml(contentText), alertType);
	}

	/**
	 * Empty text keeps the previous content text and clears the ticker so nothing scrolls;
	 * alertType 0 (SOUND_NONE) makes handleAlert remove sound and lights. Calling startForeground
	 * with the same id updates the notification in place.
	 */
	public void updateOngoingNotification(Spanned contentText, int alertType) {

		if (!TextUtils.isEmpty(contentText)) {
			mForegroundBuilder.setTicker(contentText);
			mForegroundBuilder.setContentText(contentText);
		} else {
			mForegroundBuilder.setTicker(null);
		}

		handleAlert(alertType, mForegroundBuilder);
		mForegroundBuilder.setOngoing(true);
		Notification notification = mForegroundBuilder.build();
		// Returning to the ongoing notification removes any pending disconnection notice.
		mNotificationManager.cancel(NOTIFICATION_DISCONNECTION);

		startForeground(NOTIFICATION_FOREGROUND, notification);
	}

	/**
	 * Message sounds play only while fully loaded, not in push, reconnecting or disconnected
	 * states.
	 */
	public void soundIncomingChatMessage() {
		if (appState == AppState.LOGGEDIN_LOADED) {
			playSound(ZopService.SOUND_INCOMING_MESSAGE);
		}
	}

	/**
	 * Handles a visitor in the loaded or push state; with notify_incoming_visitors on it posts a
	 * notification with the visitor sound, otherwise it only plays the sound.
	 */
	public void incomingVisitor(String visitorName) {
		if (appState == AppState.LOGGEDIN_LOADED || appState == AppState.LOGGEDIN_PUSH) {
			if (sharedPrefs.getBoolean("notify_incoming_visitors", false)) {
				// we shall push a notification of that visitor

				Intent mainActivityIntent = new Intent(this, MainActivity.class);
				mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				PendingIntent pIntent = PendingIntent.getActivity(this, 2, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				// Built lazily and reused, so later visitors replace the text of the same
				// notification id.
				if (mIncomingVisitorBuilder == null) {
					mIncomingVisitorBuilder = new NotificationCompat.Builder(this)//
							.setSmallIcon(R.drawable.ic_stat_visitor);

				}
				String s = Commons.formatVisitorName(visitorName);
				mIncomingVisitorBuilder.setContentTitle("Incoming Visitor: " + s)
						.setContentText(s + " has entered your site")//
						.setTicker("Incoming Visitor " + s)//
						.setAutoCancel(true)//
						.setContentIntent(pIntent);
				handleAlert(SOUND_INCOMING_VISITOR, mIncomingVisitorBuilder);

				mNotificationManager.notify(NOTIFICATION_INCOMING_VISITOR, mIncomingVisitorBuilder.build());

			} else {
				playSound(ZopService.SOUND_INCOMING_VISITOR);
			}
		}

	}

	public void triggeredNotifications() {
		if (appState == AppState.LOGGEDIN_LOADED) {
			playSound(ZopService.SOUND_TRIGGERED);
		}
	}

	/**
	 * Resolves the sound preference for the alert kind to a raw resource id and sets sound,
	 * vibration and lights on the builder. For example, SOUND_TRIGGERED with no preference saved
	 * gives "dong", its raw id, a sound URI and yellow lights blinking 500 ms on and 1000 ms off
	 * while led_notifications is true (its default).
	 */
	private void handleAlert(int soundType, NotificationCompat.Builder builder) {
		String sound = "none";
		switch (soundType) {
		case SOUND_DISCONNECTED:
			sound = sharedPrefs.getString("disconnection", "whizz");
			break;
		case SOUND_INCOMING_VISITOR:
			sound = sharedPrefs.getString("incoming_visitor", "none");
			break;
		case SOUND_TRIGGERED:
			sound = sharedPrefs.getString("trigger_activated", "dong");
			break;
		case SOUND_INCOMING_CHAT:
			sound = sharedPrefs.getString("chat_request", "ohoh");
			break;
		case SOUND_INCOMING_MESSAGE:
			sound = sharedPrefs.getString("incoming_message", "dong");
			break;
		default:

		}

		// -1 marks "no sound chosen"; it stays -1 for null, "none" and unknown alert kinds.
		int soundId = -1;
		int defaults = 0;
		if (sound != null && !sound.equals("none")) {
			soundId = getResources().getIdentifier(sound, "raw", getPackageName());
			boolean VIBRATION_ON = sharedPrefs.getBoolean("vibrate", false);
			if (VIBRATION_ON) {
				defaults |= Notification.DEFAULT_VIBRATE;
			}
			// Vibration is enabled only together with a sound; setDefaults is not called on the
			// silent path.
			builder.setDefaults(defaults);
		}
		// LED notifications
		boolean LED_LIGHTS = sharedPrefs.getBoolean("led_notifications", true);
		if (soundId > -1) {
			builder.setSound(getSound(soundId), AudioManager.STREAM_NOTIFICATION);
			if (LED_LIGHTS) {
				builder.setLights(Color.YELLOW, 500, 1000);
			}
		} else {
			// Builders are reused, so the silent path overwrites the lights and sound left by an
			// earlier alert.
			builder.setLights(0, 1, 0);

			builder.setSound(null, AudioManager.STREAM_NOTIFICATION);

		}

	}

	/**
	 * Uses the same preference keys and defaults as handleAlert, but plays the sound directly with
	 * no notification.
	 */
	public void playSound(int sound_type) {
		String soundname = "none";
		switch (sound_type) {
		case SOUND_DISCONNECTED:
			soundname = sharedPrefs.getString("disconnection", "whizz");
			break;
		case SOUND_INCOMING_VISITOR:
			soundname = sharedPrefs.getString("incoming_visitor", "none");
			break;
		case SOUND_TRIGGERED:
			soundname = sharedPrefs.getString("trigger_activated", "dong");
			break;
		case SOUND_INCOMING_CHAT:
			soundname = sharedPrefs.getString("chat_request", "ohoh");
			break;
		case SOUND_INCOMING_MESSAGE:
			soundname = sharedPrefs.getString("incoming_message", "dong");
			break;
		default:

		}
		playSound(soundname);

	}

	/**
	 * The previous player is released before a new one replaces it, so at most one player is held
	 * in mp. A name that getIdentifier cannot resolve returns 0 and leaves mp null.
	 */
	public void playSound(String soundname) {
		if (soundname != null && !soundname.equals("none")) {
			int soundId = getResources().getIdentifier(soundname, "raw", getPackageName());

			if (mp != null)
				mp.release();
			mp = soundId != 0 ? createMediaPlayer(ZopService.this, soundId) : null;
			if (mp != null)
				mp.start();

		}

	}

	/**
	 * Builds a prepared player for a raw resource by reading its slice of the package file. The
	 * descriptor is closed once the data source is set, and prepare() blocks until the player is
	 * ready. Any of the three caught exceptions is logged and gives null.
	 */
	public static MediaPlayer createMediaPlayer(Context context, int resid) {
		try {
			AssetFileDescriptor afd = context.getResources().openRawResourceFd(resid);
			if (afd == null)
				return null;

			MediaPlayer mp = new MediaPlayer();
			mp.setAudioStreamType(AUDIO_STREAM_TYPE);
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mp.prepare();
			return mp;
		} catch (IOException ex) {
			Log.d(TAG, "create failed:", ex);
			// fall through
		} catch (IllegalArgumentException ex) {
			Log.d(TAG, "create failed:", ex);
			// fall through
		} catch (SecurityException ex) {
			Log.d(TAG, "create failed:", ex);
			// fall through
		}

		return null;
	}

	/**
	 * Binds four listeners: the server status code, the connection status, the session id and the
	 * loaded flag.
	 */
	private void binddatanode() {
		ZopWsDebugger.get().debug(TAG, "binddatanode");
		bindings.bindUpdateListener(connection.getRootNode().getNode("connection.status_code$string"), new ValueUpdateListener() {
			@Override
			public void onUpdate(Object value, Object oldValue, DataNodeValue reference) {
				final String message = Commons.STATUS_STRINGS.get(value);
				if (message != null && !TextUtils.isEmpty(message)) {
				}

				// Reconnect is disabled before disconnecting so the disconnect is final. The state
				// is set first so the "disconnected" listener takes the remote-login branch, and
				// the wsid is cleared so onStartCommand will not resume the session.
				if ("NO_CONCURRENT".equals(value)) {
					connection.disableReconnect();
					setAppState(AppState.LOGGEDOUT_BY_REMOTE_LOGIN);
					connection.disconnect();
					sharedPrefs.edit().putString("wsid", "").commit();
				} else if ("SESSION_EXPIRED".equals(value)) {
					ZopWsDebugger.get().debug("WSID", "session expired");
					sharedPrefs.edit().putString("wsid", "").commit();
					connection.setWsid(null);
					connection.disconnect();
				} else if ("SERVER_ERROR".equals(value)) {
					connection.reconnect();
				}
				ZopWsDebugger.get().debug(TAG, "Connection: " + value + ": " + connection);
			}
		});
		bindings.bindUpdateListener(connection.connectionStatus, new ValueUpdateListener() {
			@Override
			public void onUpdate(Object value, Object oldValue, DataNodeValue reference) {
				ZopWsDebugger.get().debug(TAG, "Status: " + value);
				Activity active = ZopManager.getActiveActivity();
				// The state changes only on the transition into "reconnecting". The countdown uses
				// reconnectingAt from setReconnectAlarm: alarm at 120000, now 115500 gives
				// 4500/1000 = 4, so "Reconnecting in 4s...".
				if (value.equals("reconnecting")) {
					if (!value.equals(oldValue))
						setAppState(AppState.LOGGEDIN_RECONNECTING);
					if (reconnectingAt == 0)
						updateForeground("Connecting now... ");
					else
						updateForeground("Reconnecting in " + (reconnectingAt - SystemClock.elapsedRealtime()) / 1000 + "s...");
				} else if (value.equals("disconnected")) {
					if (backgroundMode && pushActivated){
						setAppState(AppState.LOGGEDIN_PUSH);
					} else if (appState == AppState.LOGGEDIN_LOADED || appState == AppState.LOGGEDIN_RECONNECTING) {
						setAppState(AppState.LOGGEDIN_DISCONNECTED);
					} else if (appState == AppState.LOGGEDIN_PENDING) {
						setAppState(AppState.LOGGEDOUT_BY_USER);
					}

					String status;
					switch (appState) {
					case LOGGEDOUT_BY_USER:
						status = "Successful Logged out";
						clearCookiesAndLogoutScreen();
						// No notice is posted while the user is already on the login screen.
						if (active == null || !(active instanceof LoginActivity))
							disconnectNotification(status);
						stopSelf();
						break;
					case LOGGEDOUT_BY_REMOTE_LOGIN:
						status = "Logged in from another location";
						logoutScreen();
						disconnectNotification(status);
						stopSelf();
						break;
					case LOGGEDIN_PUSH:
						updateForeground("Connected using Push Notifications");
						break;
					// Reached for LOGGEDIN_DISCONNECTED; it shows "Disconnected" with the
					// disconnection sound unless the login screen is active.
					default:
						if (mForegroundBuilder != null)
							if (active == null || !(active instanceof LoginActivity)) {
								mForegroundBuilder.setContentText("Disconnected");
								updateForeground("Disconnected", SOUND_DISCONNECTED);
							}
						break;

					}
				} else {
					// Any other status, such as "connected", is shown with the profile status
					// appended: "connected" and "away" become "Connected - away", and an empty
					// profile status gives "Connected".
					if (mForegroundBuilder != null) {
						Object status = connection.getRootNode().getNode("profile.status$string").toString();
						if (TextUtils.isEmpty(status.toString())) {
							status = "";
						} else
							status = " - " + status;
						updateForeground(value + "" + status);
					}
				}
			}
		});
		// Saves every new session id so that onStartCommand can resume the session after a
		// restart.
		bindings.bindUpdateListener(connection.getRootNode().getNode("wsid.wsid$string"), new ValueUpdateListener() {

			@Override
			public void onUpdate(Object value, Object oldValue, DataNodeValue reference) {
				SharedPreferences.Editor edit = sharedPrefs.edit();
				edit.putString("wsid", value.toString());

				edit.commit();
			}
		});

		bindings.bindUpdateListener(connection.getRootNode().getNode("connection.loaded$bool"), new ValueUpdateListener() {
			@Override
			public void onUpdate(Object value, Object oldValue, DataNodeValue reference) {
				// Setting connectionStatus to "connected" fires the status listener above, which
				// refreshes the notification text.
				setAppState(AppState.LOGGEDIN_LOADED);
				connection.connectionStatus.setValue("connected");

				EasyTracker.getTracker().set("package", connection.getRootNode().getNode("start.package$string").toString());
			}

		});
	}

	/**
	 * atTime is in SystemClock.elapsedRealtime() milliseconds, and the alarm wakes the device.
	 * Each alarm kind has its own request code (PING 0, RECONNECT 1, BACKGROUND 2), so setting one
	 * replaces only its own earlier alarm.
	 */
	public void setPingAlarm(long atTime) {
		Intent intent = new Intent(this, ZopSocketKeepAliveReceiver.class);
		intent.setAction("PING");
		PendingIntent pendingPing = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, atTime, pendingPing);
	}

	/**
	 * Cancels by building a PendingIntent with the same component, action and request code as
	 * setPingAlarm.
	 */
	public void cancelPingAlarm() {
		Intent intent = new Intent(this, ZopSocketKeepAliveReceiver.class);
		intent.setAction("PING");
		PendingIntent pendingPing = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pendingPing);
	}

	public void setBackgroundAlarm(long atTime) {
		Intent intent = new Intent(this, ZopSocketKeepAliveReceiver.class);
		intent.setAction("BACKGROUND");
		PendingIntent pendingPing = PendingIntent.getBroadcast(this, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, atTime, pendingPing);
	}

	/**
	 * Background mode is left first, which reconnects if the service had switched to push.
	 */
	public void cancelBackgroundAlarm() {
		cancelBackgroundMode();
		Intent intent = new Intent(this, ZopSocketKeepAliveReceiver.class);
		intent.setAction("BACKGROUND");
		PendingIntent pendingPing = PendingIntent.getBroadcast(this, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pendingPing);
	}

	/**
	 * 0 means no reconnect is scheduled; the status listener reads it for the countdown text.
	 */
	long reconnectingAt = 0;

	public void setReconnectAlarm(long atTime) {
		reconnectingAt = atTime;
		Intent intent = new Intent(this, ZopSocketKeepAliveReceiver.class);
		intent.setAction("RECONNECT");
		PendingIntent pendingPing = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, atTime, pendingPing);
	}

	public void cancelReconnectAlarm() {
		reconnectingAt = 0;
		Intent intent = new Intent(this, ZopSocketKeepAliveReceiver.class);
		intent.setAction("RECONNECT");
		PendingIntent pendingPing = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pendingPing);
	}

	/**
	 * The state is set and the wsid removed before the screens change, so a restart of the service
	 * will not reconnect.
	 */
	public void clearCookiesAndLogoutScreen() {
		setAppState(AppState.LOGGEDOUT_BY_USER);
		sharedPrefs.edit().remove("wsid").commit();
		logoutScreen();
	}

	
	/**
	 * Stops the service, then finishes both the created and the current instance of each listed
	 * screen. It restarts LoginActivity with CLEAR_TOP from an existing login activity, or
	 * otherwise from the service with NEW_TASK|CLEAR_TASK, because a non-activity context needs
	 * NEW_TASK to start an activity.
	 */
	public void logoutScreen() {
		stopSelf();

		Class[] acts = new Class[] { //
		ChatPagerActivity.class,//
				SettingsActivity.class,//
				ShortcutActivity.class,//
				VisitorInfoFragment.class,//
				AgentProfileActivity.class, //
				AboutActivity.class, //
				MainActivity.class,//
		};
		Activity activity;
		for (Class klass : acts) {
			activity = ZopManager.getCreatedActivity(klass);
			if (activity != null) {
				activity.finish();
			}
			activity = ZopManager.getCurrentActivity(klass);
			if (activity != null) {
				activity.finish();
			}
		}
		activity = ZopManager.getCurrentActivity(LoginActivity.class);
		Intent intent = new Intent(this, LoginActivity.class);

		activity = ZopManager.getCreatedActivity(LoginActivity.class);
		int flags;
		if (activity != null) {
			intent = new Intent(activity, LoginActivity.class);
			flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
		} else {
			flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		}

		intent.setAction("Logout");
		intent.addFlags(flags);
		if (activity != null) {
			activity.startActivity(intent);
		} else {
			startActivity(intent);
		}

	}

	@Override
	public boolean stopService(Intent name) {
		return super.stopService(name);
	}

	/**
	 * The feed, chats and connection are released and the listeners unbound before the receiver is
	 * removed. Lifetime is reported in ms and in whole minutes, for example 150000 ms gives 2.
	 */
	@Override
	public void onDestroy() {
		ZopManager.service = null;
		createCount--;
		ZopWsDebugger.get().debug(TAG, "onDestory" + createCount);
		
		zopFeed.release();
		zopFeed = null;
		zopChats.release();
		zopChats = null;
		if (connection != null) {
			connection.disconnect();
			connection.release();
		}
		bindings.unbindListeners();
		stopForeground(true);
		unregisterReceiver(mReceiver);
		long timeTook = SystemClock.elapsedRealtime() - timeStartService;
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().sendTiming("Timings", timeTook, "Service", null);
		EasyTracker.getTracker().sendEvent("Timings", "Service", null, timeTook / 60000);
		super.onDestroy();
	}

	/**
	 * Builds an android.resource URI for a raw resource id of this package.
	 */
	private Uri getSound(int soundId) {
		return Uri.parse("android.resource://" + getPackageName() + "/" + soundId);
	}

	private Uri getSoundAsset(String fileAfterAssets) {
		return Uri.parse("file:///android_asset/" + fileAfterAssets);
	}

	/**
	 * Refreshes the network stats before reading the static connected flag.
	 */
	public boolean checkDataConnectivity() {
		NetworkChangeReceiver.updateStats(this);
		return NetworkChangeReceiver.connected;
	}

	/**
	 * Plural suffix: 1 gives "", and 0 or 2 gives "s".
	 */
	private String s(int number) {
		return number == 1 ? "" : "s";
	}

	/**
	 * Reuses one builder and notification id for all chat requests, so each request replaces the
	 * last. A count of 0 or less leaves the info text empty, and 3 shows "3".
	 */
	public void addIncomingChatNotification(String lastVisitorName, String lastMessage, int numberOfChats) {
		Intent mainActivityIntent = new Intent(this, MainActivity.class);
		mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent noti_Intent = PendingIntent.getActivity(this, 2, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (mIncomingChatBuilder == null) {
			mIncomingChatBuilder = new NotificationCompat.Builder(this)//
					.setSmallIcon(R.drawable.ic_stat_chat);

		}
		String s = Commons.formatVisitorName(lastVisitorName);
		String sNumberOfChats = numberOfChats > 0 ? "" + numberOfChats : "";
		mIncomingChatBuilder.setContentTitle("New Chat: " + s)//
				.setContentText(lastMessage)//
				.setTicker("Chat request from " + s)//
				.setAutoCancel(true)//
				.setContentInfo("" + sNumberOfChats)//
				.setContentIntent(noti_Intent);
		handleAlert(SOUND_INCOMING_CHAT, mIncomingChatBuilder);

		mNotificationManager.notify(NOTIFICATION_INCOMING_CHATS, mIncomingChatBuilder.build());
	}

	/**
	 * Like the chat notification, but with a message icon and sound and its own notification id.
	 */
	public void addIncomingMessageNotification(String lastVisitorName, String lastMessage) {
		String s = Commons.formatVisitorName(lastVisitorName);
		Intent mainActivityIntent = new Intent(this, MainActivity.class);
		mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent noti_Intent = PendingIntent.getActivity(this, 2, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (mIncomingMessageBuilder == null) {
			mIncomingMessageBuilder = new NotificationCompat.Builder(this)//
					.setSmallIcon(R.drawable.ic_stat_msg);

		}
		mIncomingMessageBuilder.setContentTitle("New Message: " + s)//
				.setTicker(s + ": " + lastMessage)//
				.setContentText(lastMessage)//
				.setAutoCancel(true)//
				.setContentIntent(noti_Intent);//

		handleAlert(SOUND_INCOMING_MESSAGE, mIncomingMessageBuilder);

		mNotificationManager.notify(NOTIFICATION_INCOMING_MESSAGE, mIncomingMessageBuilder.build());
	}

	public void clearIncomingChatNotification() {
		mNotificationManager.cancel(NOTIFICATION_INCOMING_CHATS);
	}

	public void clearIncomingMessageNotification() {
		mNotificationManager.cancel(NOTIFICATION_INCOMING_MESSAGE);
	}

	/**
	 * Acts only in LOGGEDIN_DISCONNECTED and shows the dialog over whichever activity is active.
	 */
	@Override
	public void onConnectionStatusChange(String connStatus) {

		if (appState == AppState.LOGGEDIN_DISCONNECTED) {

			ZopManager.isActivityVisible();
			Activity activity = ZopManager.getActiveActivity();
			if (activity != null) {
				showDisconnected(activity);
			}
		}
	}

	/**
	 * One dialog per activity, created once and reused by both showDisconnected and
	 * hideDisconnected.
	 */
	HashMap<Activity, AlertDialog> disconnectedDialogs = new HashMap<Activity, AlertDialog>();

	/**
	 * Skipped on the login screen and while reconnecting. "Logout" stops the service and clears
	 * the session, and "Try again" reconnects through the activity. The dialog is shown only while
	 * the activity is not finishing.
	 */
	public void showDisconnected(final Activity activity) {
		if (activity instanceof LoginActivity) {
			return;
		}
		if (connection.connectionStatus.toString().equals("reconnecting"))
			return;
		AlertDialog disconnectedDialog = disconnectedDialogs.get(activity);
		if (disconnectedDialog == null) {
			disconnectedDialog = new AlertDialog.Builder(activity)//
					.setTitle("Disconnected")//
					.setMessage("Sorry, connection to Zopim servers have been lost.")//
					.setNegativeButton("Logout", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (ZopManager.service != null) {
								ZopManager.service.stopSelf();
							}
							clearCookiesAndLogoutScreen();
						}
					}).setPositiveButton("Try again", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Commons.connectWithStore(activity, connection);
						}
					}).create();
		}
		disconnectedDialogs.put(activity, disconnectedDialog);
		if (!activity.isFinishing()) {

			disconnectedDialog.show();
		}

	}

	/**
	 * hide() keeps the dialog in the map, so a later showDisconnected shows the same dialog again.
	 */
	public void hideDisconnected(final Activity activity) {
		if (activity instanceof LoginActivity) {
			return;
		}
		AlertDialog disconnectedDialog = disconnectedDialogs.get(activity);
		if (disconnectedDialog != null && disconnectedDialog.isShowing()) {
			disconnectedDialog.hide();
		}
	}

	/**
	 * Does nothing unless push_notifications is on; push starts with the visitor preference, and
	 * backgroundMode then lets a disconnect become LOGGEDIN_PUSH.
	 */
	public void startBackgroundMode() {
	
		if (sharedPrefs.getBoolean("push_notifications", false)){
			Toast.makeText(this, "Backgrounded", Toast.LENGTH_LONG).show();
			boolean incomingVisitors = sharedPrefs.getBoolean("notify_incoming_visitors", false);
			BackgroundConnection.getInstance().startPush(incomingVisitors );
			backgroundMode = true;
		}
	}

	/**
	 * Reconnects only when the socket was actually given up for push, that is when the state
	 * reached LOGGEDIN_PUSH.
	 */
	public void cancelBackgroundMode() {
		if (backgroundMode){
			backgroundMode = false;
			if ( appState == AppState.LOGGEDIN_PUSH){
				connection.reconnect();
			}
		}
	}

	/**
	 * The flag is set before disconnecting, so the "disconnected" status takes the push branch
	 * when backgroundMode is also on.
	 */
	public void pushActivated() {
		pushActivated = true;
		connection.disconnect();
	}

}
