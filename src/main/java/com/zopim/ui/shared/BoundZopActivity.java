/*
 * Base activity for screens that talk to the chat service: while resumed it binds ZopimService,
 * takes the AgentSession from it and drives the shared navigation drawer (profile header, status
 * selector, screen entries, sign out). onResume either sends a logged-out user to login or binds.
 * onServiceConnected registers the state and connection listeners, sets up the drawer and then
 * hands the service to the subclass through onZopimServiceReady. onPause removes those listeners
 * and unbinds, so each resume repeats the whole cycle. Session state changes send the user to
 * login on disconnect, and encryption status codes start a public key refresh that ends in a
 * forced logout.
 */
package com.zopim.ui.shared;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zopim.ui.shared.NetworkAwareActivity;
import butterknife.BindView;

import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;
import com.zopim.android.R;
import com.zopim.model.AgentStatus;
import com.zopim.model.Callback;
import com.zopim.model.dto.Connection;
import com.zopim.model.dto.OperatingHoursState;
import com.zopim.model.dto.Profile;
import com.zopim.model.dto.Role;
import com.zopim.service.ZopimService;
import com.zopim.ui.agents.AgentListActivity;
import com.zopim.ui.agents.AgentProfileActivity;
import com.zopim.ui.history.ChatHistoryActivity;
import com.zopim.ui.loading.LoadingActivity;
import com.zopim.ui.login.LoginActivity;
import com.zopim.ui.main.MainActivity;
import com.zopim.ui.settings.SettingsActivity;
import com.zopim.ui.settings.feedback.FeedbackActivity;

import feedback.IdentityManager;

import imageloader.BitmapTransformation;

import transport.PublicKeyFetcher;

import chat.notify.ChatEvent;
import chat.notify.NotificationChannelManager;

import operatinghours.PresenceNotifier;

import app.chat.session.AgentSession;
import app.chat.session.ChatConnectionState;
import app.chat.session.StateListener;

import session.status.AgentStatusUpdater;

import app.support.AppUtils;
import app.support.IntentLauncher;
import app.support.Logger;
import app.support.LoggerFactory;

import app.imagecache.RoundedTransforms;

import zendesk.support.guide.HelpCenterConfiguration;

public abstract class BoundZopActivity extends NetworkAwareActivity implements StateListener {

    private static final Logger logger = LoggerFactory.getLogger(BoundZopActivity.class);

    /**
     * Set only in onServiceConnected; the drawer, status and connection methods dereference it
     * directly, so they rely on the service having connected first.
     */
    public AgentSession chatSession;
    /**
     * Created lazily in bindZopimService and set back to null in onPause, so every resume binds
     * with a fresh connection object.
     */
    private ServiceConnection serviceConnection;

    /**
     * Rounded avatar transform built once in onCreate and shared by both avatar loads.
     */
    private BitmapTransformation avatarTransform;

    /**
     * Arguments
     */
    protected String mVisitorNick;
    /**
     * These four strings come from intent extras in readExtras and are saved and restored field by
     * field by BoundZopActivity$$Icepick, so renaming one means changing that class as well.
     */
    protected String mVisitorName;
    protected String mChannel;
    protected String mAgentId;

    /**
     * Called once the service is bound and the chat session is available.
     */
    protected abstract void onZopimServiceReady(ZopimService service);

    /**
     * Replaced with a new instance on each setupNavigation call and removed from the profile
     * manager in unregisterListeners.
     */
    private ProfileCallback profileListener;
    /**
     * A single final instance, so the same reference given to listenToStatusCode can later be
     * removed in unregisterListeners.
     */
    private final Callback<Connection> connectionCallback = connection -> onConnectionStatus(connection);
    /**
     * Last avatar URL shown; updateAvatar compares against it to skip reloading an unchanged
     * image.
     */
    private String avatarUrl;
    /**
     * Neither this nor presenceNotifier is assigned in this class, yet both are dereferenced once
     * the drawer is set up.
     */
    AgentStatusUpdater statusUpdater;
    PresenceNotifier presenceNotifier;

    @BindView(R.id.mainToolbar)
    protected Toolbar mToolbar;

    @BindView(R.id.drawerLayout)
    protected DrawerLayout mDrawerLayout;

    /**
     * mNavView (screen entries) and mNavStatusView (status choices) are shown one at a time;
     * toggleNavView swaps them.
     */
    @BindView(R.id.navList)
    View mNavView;

    @BindView(R.id.statusList)
    View mNavStatusView;

    @BindView(R.id.navAvatarImage)
    ImageView mNavAvatarImage;

    @BindView(R.id.navAvatarStatus)
    ImageView mNavAvatarStatus;

    @BindView(R.id.navAvatarButton)
    View mNavAvatarButton;

    @BindView(R.id.navNameEmailButton)
    View mNavNameAndEmail;

    @BindView(R.id.navProfileArrow)
    ImageView mNavProfileArrow;

    @BindView(R.id.navProfileName)
    TextView mNavProfileName;

    @BindView(R.id.navProfileEmail)
    TextView mNavProfileEmail;

    @BindView(R.id.navVisitorsButton)
    View mNavVisitors;

    @BindView(R.id.navTeamButton)
    View mNavAgents;

    @BindView(R.id.navHistoryButton)
    View mNavHistory;

    @BindView(R.id.navEditProfileButton)
    View mNavProfile;

    @BindView(R.id.navSettingsButton)
    View mNavSettings;

    @BindView(R.id.navFeedbackButton)
    View mNavFeedback;

    @BindView(R.id.navHelpCenterButton)
    View mNavHelpCenter;

    @BindView(R.id.navHelpCenterIco)
    protected AppCompatImageView navHelpCenterIco;

    @BindView(R.id.navLogoutButton)
    View mNavLogout;

    @BindView(R.id.navPrivacyPolicyButton)
    View mNavPrivacyPolicy;

    @BindView(R.id.navStatusOnlineButton)
    View mNavStatusOnline;

    @BindView(R.id.navStatusAwayButton)
    View mNavStatusAway;

    @BindView(R.id.navStatusInvisibleButton)
    View mNavStatusInvisible;

    /**
     * Handles clicks on the navigation drawer entries. Most entries close the drawer and open
     * the target screen.
     */
    private class NavClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            // Views are matched by identity; an entry for the screen already on display (Visitors
            // on MainActivity, Team on AgentListActivity, History on ChatHistoryActivity) matches
            // no branch and the click does nothing.
            if (v == mNavAvatarButton || v == mNavNameAndEmail) {
                toggleNavView();
            } else if (v == mNavVisitors && !(BoundZopActivity.this instanceof MainActivity)) {
                tracker.logEvent("nav_visitors");
                navigateTo(MainActivity.class, 250L);
            } else if (v == mNavAgents && !(BoundZopActivity.this instanceof AgentListActivity)) {
                // The drawer may be absent from a layout, hence the null check before closing it.
                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                }
                tracker.logEvent("nav_agents");
                navigateWithAnimation(AgentListActivity.class, 250L, null, false, 0, 0);
            } else if (v == mNavHistory && !(BoundZopActivity.this instanceof ChatHistoryActivity)) {
                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                }
                tracker.logEvent("chat_history_tab");
                navigateWithAnimation(ChatHistoryActivity.class, 250L, null, false, 0, 0);
            } else if (v == mNavProfile && mNavProfile != null) {
                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                }
                tracker.logEvent("edit_agent_profile");
                navigateWithAnimation(AgentProfileActivity.class, 250L, null, false, 0, 0);
            } else if (v == mNavSettings) {
                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                }
                tracker.logEvent("settings");
                navigateWithAnimation(SettingsActivity.class, 250L, null, false, 0, 0);
            } else if (v == mNavFeedback) {
                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                }
                // Waiting 250 ms lets the drawer finish closing before the feedback screen or mail
                // intent appears, the same delay the other entries pass to navigation.
                app.getMainHandler().postDelayed(this::showFeedback, 250);
            } else if (v == mNavHelpCenter) {
                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                }
                // Clicks arrive on the UI thread, so runOnUiThread runs showHelpCenter at once
                // rather than after the drawer closes.
                runOnUiThread(this::showHelpCenter);
            } else if (v == mNavPrivacyPolicy) {
                IntentLauncher.openLink(BoundZopActivity.this, getString(R.string.zopim_android_privacy_link), null);
            } else if (v == mNavLogout) {
                // The drawer is closed inside showSignOutDialog instead.
                showSignOutDialog();
            }
        }

        private void showFeedback() {
            // With no feature flags, or feedback disabled, feedback goes out through
            // IntentLauncher instead of the in-app screen.
            if (getFeatureFlags() != null && getFeatureFlags().isFeedbackEnabled()) {
                navigateWithAnimation(FeedbackActivity.class, 250L, null, false, 0, 0);
            } else {
                IntentLauncher.sendFeedback(BoundZopActivity.this);
            }
        }

        private void showHelpCenter() {
            // The help center is limited to the section ids supplied by the feature flags.
            new HelpCenterConfiguration.Builder()
                    .withArticlesForSectionIds(getFeatureFlags().getHelpCenterSectionId())
                    .show(BoundZopActivity.this);
        }
    }

    private class StatusClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            AgentStatus newStatus = null;
            // Tapping the status that is already selected leaves newStatus null, so nothing is
            // sent or logged.
            if (v == mNavStatusOnline && !mNavStatusOnline.isSelected()) {
                newStatus = AgentStatus.ONLINE;
            } else if (v == mNavStatusAway && !mNavStatusAway.isSelected()) {
                newStatus = AgentStatus.AWAY;
            } else if (v == mNavStatusInvisible && !mNavStatusInvisible.isSelected()) {
                newStatus = AgentStatus.INVISIBLE;
            }
            if (newStatus != null) {
                tracker.logEvent("status_change_to", "status", newStatus.toString());
                // The new status is sent and the icons are changed straight away rather than
                // waiting for the profile callback; onProfileChanged later repaints the icons only
                // when the selection differs.
                statusUpdater.update(newStatus, chatSession);
                updateStatusIcons(newStatus);
                updateContentDescriptions(chatSession.getChatModel().getProfileManager().getProfile(), newStatus);
            }
        }
    }

    /**
     * A static nested class, so the delayed Runnable captures only the dialog and not the
     * enclosing activity.
     */
    private static final class DialogShower implements Runnable {

        private final AlertDialog dialog;

        private DialogShower(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            dialog.show();
        }
    }

    private final DrawerLayout.SimpleDrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener() {
        @Override
        public void onDrawerOpened(final View drawerView) {
            // The listener fires for any drawer of the layout; the check limits the event to the
            // start-side drawer.
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                tracker.logEvent("nav_open");
            }
        }
    };

    /**
     * Reuses the connection object while one exists, otherwise builds one whose callback wires the
     * session into this activity.
     */
    private void bindZopimService() {
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(final ComponentName className, final IBinder iBinder) {
                    final ZopimService.LocalBinder binder = (ZopimService.LocalBinder) iBinder;
                    chatSession = binder.getService().getChat();
                    // Order matters here: the listeners are registered, then setupNavigation and
                    // updateConnectionState, which both need chatSession, and the subclass hook
                    // runs last so it sees a finished drawer.
                    chatSession.addStateListener(BoundZopActivity.this);
                    chatSession.getChatModel().getConnectionManager().listenToStatusCode(connectionCallback);
                    setupNavigation();
                    updateConnectionState();
                    onZopimServiceReady(binder.getService());
                }

                // chatSession keeps pointing at the old session after a disconnect; only onPause
                // removes the listeners.
                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    // Do nothing
                }
            };
        }
        // The service is started first when the app reports it is not bound, so bindService
        // attaches to a running service.
        if (!app.isServiceBound()) {
            app.startChatService(null);
        }
        final Intent intent = new Intent(BoundZopActivity.this, ZopimService.class);
        // BIND_ADJUST_WITH_ACTIVITY lets the service process importance follow this activity's
        // visibility.
        bindService(intent, serviceConnection, BIND_ADJUST_WITH_ACTIVITY);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.getAppComponent().inject(this);
        // The cast applies to getDimension before halving, so a 41.5 dimension becomes 41 and then
        // 20; that value is then passed through dpToPx.
        final int avatarRadius = (int)getResources().getDimension(R.dimen.nav_avatar_size) / 2;
        avatarTransform = RoundedTransforms.create(AppUtils.dpToPx(this, avatarRadius),
                ContextCompat.getColor(this, R.color.zop_mat_grey_300), 0);
        readExtras(getIntent());
        try {
            // Brings the security provider up to date; any failure is only reported, and a
            // Crashlytics error (for example when it was never initialised) is only logged, so
            // creation always continues.
            ProviderInstaller.installIfNeeded(this.getApplicationContext());
        } catch (Exception e) {
            try {
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (Throwable e2) {
                logger.infoThrowable(e2, "Crashlytics not initialised");
            }
        }
        // Done on every creation so notification badge defaults are in place before any screen
        // runs.
        NotificationChannelManager.updateBadgeDefaults(this.app);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // A new intent replaces the visitor and chat arguments as readExtras allows.
        readExtras(intent);
    }

    private void readExtras(final Intent intent) {
        // With no extras the previous values stay; with extras each missing key yields null and
        // overwrites the old value.
        if (intent.getExtras() != null) {
            mVisitorNick = intent.getExtras().getString("visitor.key");
            mVisitorName = intent.getExtras().getString("displayname.key");
            mChannel = intent.getExtras().getString("chat.id");
            mAgentId = intent.getExtras().getString("agent.id");
        }
    }

    @Override
    public void onPause() {
        // Listeners come off before unbinding so no session callback reaches a paused activity.
        unregisterListeners();
        if (serviceConnection != null) {
            try {
                // Unbind failures are logged and ignored, and the connection is dropped either way
                // so the next resume binds again.
                unbindService(serviceConnection);
            } catch (Throwable e) {
                logger.infoThrowable(e, "Exception unbinding service (non-critical)");
            }
            serviceConnection = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A logged-out user is sent to login without binding; this activity is not finished here.
        if (!app.getSessionManager().isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            bindZopimService();
        }
    }

    @Override
    public void onStateChanged(final ChatConnectionState state) {
        switch (state) {
            case LOADED:
                onSessionLoaded();
                break;
            case RECONNECTING:
                refreshConnectionState();
                onReconnecting();
                break;
            case DISCONNECTED_BY_REMOTE:
                // A remote disconnect sends the user to login with the concurrent-logout extra,
                // then plays the sound named in the profile.
                navigateToWithAction(LoginActivity.class, 500L, "EXTRA_CONCURRENT_LOGOUT", true);
                // Looks up the disconnection sound raw resource by the name stored in preferences.
                final int soundResId = getResources().getIdentifier(app.getSessionManager().getProfile().getDisconnectedSound(), "raw", getPackageName());
                // getIdentifier returns 0 when no raw resource has that name, and
                // MediaPlayer.create can return null, so either case simply plays nothing.
                final MediaPlayer mediaPlayer = soundResId != 0 ? MediaPlayer.create(this, soundResId) : null;
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
                break;
            case DISCONNECTED:
                navigateToWithAction(LoginActivity.class, 500L, "EXTRA_DISCONNECTED", true);
                break;
            case LOGGED_IN:
            case CONNECTED:
            case CONNECTING:
                // In the login and connect states the current connection's status code is checked
                // for encryption errors.
                handleStatusCode(chatSession.getChatModel().getConnectionManager().getConnection().getStatusCode());
                break;
            default:
                break;
        }
    }

    private void handleStatusCode(String statusCode) {
        // Matching ignores case, so "decryption_error" also starts a key rotation; any other code,
        // null included, is ignored.
        if ("INVALID_ENCRYPTION_HASH".equalsIgnoreCase(statusCode) || "DECRYPTION_ERROR".equalsIgnoreCase(statusCode)) {
            logger.verbose("Asymmetric encryption of params rejected by server [%s]", statusCode);
            tracker.logEvent("key_rotation", "state", "started", "error_type", statusCode);
            requestKeyRotation();
        }
    }

    /**
     * Called when the session reaches the loaded state.
     */
    public void onSessionLoaded() {
        // A subclass that overrides this without calling super no longer hides the connection
        // overlay on load.
        refreshConnectionState();
    }

    private void updateConnectionState() {
        // While offline this leaves the connection notification as it is.
        if (isOffline()) {
            return;
        }
        if (chatSession.getConnectionState() == ChatConnectionState.RECONNECTING) {
            // Only RECONNECTING shows the banner; every other state hides an existing one and
            // clears the ongoing notification.
            showConnectionNotification(R.string.zopim_android_connection_connecting, false);
        } else {
            if (connectionNotification != null) {
                connectionNotification.setVisibility(View.INVISIBLE);
                connectionNotification = null;
                updateOngoingNotification(false);
            }
        }
    }

    /**
     * Called when the session starts reconnecting. Does nothing by default.
     */
    protected void onReconnecting() {
    }

    /**
     * Called whenever the profile data changes.
     *
     * @param profile the new profile data object
     */
    protected void onProfileChanged(final Profile profile) {
        // Icons change only when the profile's status differs from the selected button, so a
        // status the user just picked is not repainted.
        if (profile.getStatus() == AgentStatus.ONLINE && !mNavStatusOnline.isSelected()) {
            updateStatusIcons(AgentStatus.ONLINE);
        } else if (profile.getStatus() == AgentStatus.AWAY && !mNavStatusAway.isSelected()) {
            updateStatusIcons(AgentStatus.AWAY);
        } else if (profile.getStatus() == AgentStatus.INVISIBLE && !mNavStatusInvisible.isSelected()) {
            updateStatusIcons(AgentStatus.INVISIBLE);
        }
        mNavProfileName.setText(profile.getDisplayName());
        updateEmailText(profile);
        updateAvatar(profile);
        updateContentDescriptions(profile, profile.getStatus());
        updateHistoryVisibility(profile);
        updateStatusOptions(profile.getOperatingHoursState());
        // Every profile change refreshes the header text, avatar, descriptions, history entry,
        // status options and operating-hours notice together.
        presenceNotifier.updateOperatingHours(this, chatSession);
    }

    /**
     * Determine if content is visible based on value returned by {@link Role}.
     *
     * @param profile current profile
     */
    private void updateHistoryVisibility(Profile profile) {
        // Only Permission.NONE hides the history entry; any other permission shows it.
        if (profile.getRole().canListPastChats() == Role.Permission.NONE) {
            mNavHistory.setVisibility(View.GONE);
        } else {
            mNavHistory.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Subclasses return false to keep the toolbar from being installed as the support action bar.
     */
    protected boolean usesActionBar() {
        return true;
    }

    @Override
    protected void updateOngoingNotification(boolean show) {
        // The superclass update always runs; the ongoing chat notification is posted only once a
        // session exists.
        super.updateOngoingNotification(show);
        final String statusMessage;
        final AgentSession session = chatSession;
        if (session != null) {
            // The email line shows the connection message while a banner is visible, so it is
            // refreshed along with the notification.
            updateEmailText(session.getChatModel().getProfileManager().getProfile());
            if (show) {
                // Showing posts the connection message; hiding posts an ONGOING event with a null
                // message.
                statusMessage = getString(connectionMessageFor(chatSession));
            } else {
                statusMessage = null;
            }
            final ChatEvent event = new ChatEvent(ChatEvent.ChatEventType.ONGOING, null, statusMessage, null, false);
            app.getNotificationManager().onChatEvent(event);
        }
    }

    private void performSignOut(DialogInterface dialog, int which) {
        // Clears the token, account id, wsid and logged-in flag; unlike clearSessionData it keeps
        // the stored password.
        tracker.logEvent("nav_logout");

        // Remove latest data refs
        app.getSessionManager().getIdentity().setToken(null);
        app.getSessionManager().getIdentity().getAccountStorage().removeAccountId();
        app.getSessionManager().getIdentity().getAccountStorage().removeWsid();
        app.getSessionManager().setLoggedIn(false);

        // Log the service out
        final ZopimService service = app.getService();
        // With no running service the local data is still cleared and login still opens.
        if (service != null) {
            service.logout();
        }
        navigateTo(LoginActivity.class, 250L);
    }

    /**
     * Updates connection interface elements.
     */
    private void refreshConnectionState() {
        // Offline, nothing changes; online, only LOADED and RECONNECTING change the overlay.
        if (isOffline()) {
            return;
        }
        switch (chatSession.getConnectionState()) {
            case LOADED:
                // This means we have a good connection and we're loaded. Hide any connection overlay.
                if (connectionNotification != null && connectionNotification.getVisibility() == View.VISIBLE) {
                    hideNotification();
                }
                break;
            case RECONNECTING:
                showConnectionNotification(R.string.zopim_android_connection_connecting, true);
                tracker.logEvent("reconnecting");
                break;
        }
    }

    private void onConnectionStatus(final Connection status) {
        // Connection status updates take the same encryption check as the state changes.
        handleStatusCode(status.getStatusCode());
    }

    /**
     * Opens the navigation drawer from the toolbar's navigation button.
     *
     * @param view the view that was clicked
     */
    private void openDrawer(final View view) {
        mDrawerLayout.openDrawer(Gravity.START);
    }

    public void requestKeyRotation() {
        // Success stores the new key and failure only logs, but both end in logoutForKeyRotation,
        // so the user always has to sign in again.
        final PublicKeyFetcher.PublicKeyCallback callback = new PublicKeyFetcher.PublicKeyCallback() {
            @Override
            public void onSuccess(String publicKey) {
                logger.debug("New public key downloaded");
                app.getSessionManager().getIdentity().getAccountStorage().setRawPublicKey(publicKey);
                tracker.logEvent("key_rotation", "state", "success");
                logoutForKeyRotation();
            }

            @Override
            public void onFailure(Throwable throwable) {
                logger.debugThrowable(throwable, "Error refreshing public key");
                tracker.logEvent("key_rotation", "state", "failure", "error", throwable.getMessage());
                logoutForKeyRotation();
            }
        };
        // On the loading screen its timeout is pushed to 30000 ms, 30 seconds, to cover the key
        // download.
        if (this instanceof LoadingActivity) {
            // Extends the loading timeout while the key is refreshed
            ((LoadingActivity) this).scheduleTimeout(30000);
        }
        final PublicKeyFetcher fetcher = chatSession.getPublicKeyFetcher();
        // The fetcher is pointed at the transport's first host before the key is requested.
        fetcher.setHost(chatSession.getTransport().getHost(0));
        fetcher.requestPublicKey(callback);
    }

    private void logoutForKeyRotation() {
        // Also clears the stored password and resets the chat model before login opens with the
        // KEY_ROTATION action.
        clearSessionData();
        app.getChatModel().reset();
        navigateToWithAction(LoginActivity.class, 250L, "KEY_ROTATION", true);
    }

    private void showSignOutDialog() {
        mDrawerLayout.closeDrawer(Gravity.START);
        final AlertDialog alertDialog;
        // While a connection banner is visible, sign out is refused: the dialog is titled with the
        // connection message and its button does nothing.
        if (isNotificationVisible()) {
            alertDialog = new AlertDialog.Builder(this)
                    .setTitle(connectionMessageFor(chatSession))
                    .setMessage(R.string.zopim_android_cant_sign_out)
                    .setPositiveButton(R.string.zopim_android_btn_ok, new AppUtils.NoOpClickListener())
                    .create();
        } else {
            alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.zopim_android_sign_out_title)
                    .setNegativeButton(R.string.zopim_android_dialog_btn_cancel, null)
                    .setPositiveButton(R.string.zopim_android_btn_ok,
                            (dialog, which) -> performSignOut(dialog, which))
                    .create();
        }
        // Show the dialog after a short delay
        new Handler().postDelayed(new DialogShower(alertDialog), 350);
    }

    private void unregisterListeners() {
        // Works on a local copy, and does nothing before the first service connection.
        final AgentSession session = chatSession;
        if (session != null) {
            session.removeStateListener(BoundZopActivity.this);
            session.getChatModel().getProfileManager().removeListener(profileListener);
            session.getChatModel().getConnectionManager().removeListener(connectionCallback);
        }
    }

    private void clearSessionData() {
        app.getSessionManager().getIdentity().getAccountStorage().setPassword(null);
        app.getSessionManager().getIdentity().setToken(null);
        app.getSessionManager().getIdentity().getAccountStorage().removeAccountId();
        app.getSessionManager().getIdentity().getAccountStorage().removeWsid();
        app.getSessionManager().setLoggedIn(false);
    }

    private void setupNavigation() {
        // A layout without the avatar image gets no drawer setup at all, including the profile
        // listener.
        if (mNavAvatarImage == null) return;
        navHelpCenterIco.setImageDrawable(
                AppUtils.tintDrawable(this, navHelpCenterIco.getDrawable(), R.color.helpcenter_selector_tint));
        // Removing before adding keeps repeated service connections from stacking the same drawer
        // listener.
        mDrawerLayout.removeDrawerListener(drawerListener);
        mDrawerLayout.addDrawerListener(drawerListener);

        // Sort out the toolbar
        if (usesActionBar()) {
            setSupportActionBar(mToolbar);
        }
        final ActionBar actionBar = getSupportActionBar();
        // Only MainActivity gets the menu icon that opens the drawer; the other screens just mark
        // their own entry as selected.
        if (this instanceof MainActivity) {
            mToolbar.setNavigationIcon(R.drawable.icon_menu);
            mToolbar.setNavigationContentDescription(R.string.zopim_android_btn_nav_description);
            mToolbar.setNavigationOnClickListener((view) -> openDrawer(view));
            mNavVisitors.setSelected(true);
            actionBar.setTitle(R.string.zopim_android_visitor_list_title);
        } else if (this instanceof AgentListActivity) {
            mNavAgents.setSelected(true);
        } else if (this instanceof ChatHistoryActivity) {
            mNavHistory.setSelected(true);
        } else if (this instanceof AgentProfileActivity) {
            mNavProfile.setSelected(true);
            actionBar.setTitle(getString(R.string.zopim_android_menu_edit_profile));
        } else if (this instanceof SettingsActivity) {
            mNavSettings.setSelected(true);
        }

        // Attach listeners
        final NavClickListener navListener = new NavClickListener();
        mNavAvatarButton.setOnClickListener(navListener);
        mNavNameAndEmail.setOnClickListener(navListener);
        mNavVisitors.setOnClickListener(navListener);
        mNavAgents.setOnClickListener(navListener);
        mNavHistory.setOnClickListener(navListener);
        mNavProfile.setOnClickListener(navListener);
        mNavSettings.setOnClickListener(navListener);
        mNavFeedback.setOnClickListener(navListener);
        mNavHelpCenter.setOnClickListener(navListener);
        mNavPrivacyPolicy.setOnClickListener(navListener);
        mNavLogout.setOnClickListener(navListener);

        // Status listeners
        final StatusClickListener statusListener = new StatusClickListener();
        mNavStatusOnline.setOnClickListener(statusListener);
        mNavStatusAway.setOnClickListener(statusListener);
        mNavStatusInvisible.setOnClickListener(statusListener);

        // Registers a new profile listener each connection; the previous one was removed in
        // onPause.
        profileListener = new ProfileCallback();
        chatSession.getChatModel().getProfileManager().listenToProfile(profileListener);
        final Profile profile = chatSession.getChatModel().getProfileManager().getProfile();
        updateHistoryVisibility(profile);
        updateStatusIcons(profile.getStatus());
        updateStatusOptions(profile.getOperatingHoursState());
        presenceNotifier.updateOperatingHours(this, chatSession);
        mNavProfileName.setText(profile.getDisplayName());
        updateEmailText(profile);
        updateContentDescriptions(profile, profile.getStatus());
        IdentityManager.configureIdentity(profile);
        // A null profile URL keeps the last known one, and an empty result falls back to the
        // default avatar.
        if (profile.getAvatarUrl() != null) {
            avatarUrl = profile.getAvatarUrl();
        }
        if (avatarUrl != null && !avatarUrl.isEmpty()) {
            Picasso.get()
                    .load(avatarUrl)
                    .resizeDimen(R.dimen.nav_avatar_size, R.dimen.nav_avatar_size)
                    .placeholder(R.drawable.profile_default_avatar)
                    .transform(avatarTransform)
                    .into(mNavAvatarImage);
        } else {
            mNavAvatarImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.profile_default_avatar));
        }
    }

    private void updateEmailText(Profile profile) {
        if (mNavProfileEmail == null) return;
        // A visible banner takes priority; otherwise integration phase 2 shows a fixed string and
        // any other phase shows the profile email.
        if (isNotificationVisible()) {
            mNavProfileEmail.setText(connectionMessageFor(chatSession));
        } else {
            Integer integrationPhase = chatSession.getChatModel().getSettingsManager().getSettings().getIntegrationPhase();
            // The null check comes before unboxing the Integer, so an unset phase falls through to
            // the email.
            if (integrationPhase != null && integrationPhase == 2) {
                mNavProfileEmail.setText(getString(R.string.zopim_android_logged_in_via_zendesk_golion));
            } else {
                mNavProfileEmail.setText(profile.getEmail());
            }
        }
    }

    private void updateStatusOptions(OperatingHoursState operatingHoursState) {
        // With operating hours inactive and enforced, Online and Away are hidden and Invisible is
        // shown but disabled; otherwise all three are usable.
        if (operatingHoursState.equals(OperatingHoursState.INACTIVE) && getFeatureFlags().enforcesOperatingHours()) {
            // do not allow online status outside of business hours
            mNavStatusOnline.setVisibility(View.GONE);
            mNavStatusAway.setVisibility(View.GONE);
            mNavStatusInvisible.setEnabled(false);
        } else {
            mNavStatusOnline.setVisibility(View.VISIBLE);
            mNavStatusAway.setVisibility(View.VISIBLE);
            mNavStatusInvisible.setEnabled(true);
        }
    }

    private void updateStatusIcons(final AgentStatus status) {
        // Each known status selects exactly one button and its badge; a null status leaves the
        // views unchanged.
        if (status == AgentStatus.ONLINE) {
            mNavAvatarStatus.setImageResource(R.drawable.profile_status_online);
            mNavStatusOnline.setSelected(true);
            mNavStatusAway.setSelected(false);
            mNavStatusInvisible.setSelected(false);
        } else if (status == AgentStatus.AWAY) {
            mNavAvatarStatus.setImageResource(R.drawable.profile_status_away);
            mNavStatusOnline.setSelected(false);
            mNavStatusAway.setSelected(true);
            mNavStatusInvisible.setSelected(false);
        } else if (status == AgentStatus.INVISIBLE) {
            mNavAvatarStatus.setImageResource(R.drawable.profile_status_invisible);
            mNavStatusOnline.setSelected(false);
            mNavStatusAway.setSelected(false);
            mNavStatusInvisible.setSelected(true);
        }
    }

    /**
     * Toggles the navigation view when tapping the avatar image or account name and email.
     */
    private void toggleNavView() {
        // Swaps the entries list with the status list, flips the arrow and moves keyboard focus
        // order so the next item down is the first visible button.
        if (mNavView.getVisibility() == View.VISIBLE) {
            mNavView.setVisibility(View.GONE);
            mNavStatusView.setVisibility(View.VISIBLE);
            mNavProfileArrow.setImageResource(R.drawable.icon_arrow_rev);
            mNavNameAndEmail.setNextFocusDownId(R.id.navStatusOnlineButton);
        } else {
            mNavView.setVisibility(View.VISIBLE);
            mNavStatusView.setVisibility(View.GONE);
            mNavProfileArrow.setImageResource(R.drawable.icon_arrow);
            mNavNameAndEmail.setNextFocusDownId(R.id.navVisitorsButton);
        }
        Profile profile = chatSession.getChatModel().getProfileManager().getProfile();
        updateContentDescriptions(profile, profile.getStatus());
    }

    private void updateAvatar(Profile profile) {
        if (mNavAvatarImage == null)
            return;
        // Reloads only when the profile has a non-null URL that differs from the last one; an
        // empty URL shows icon_profile rather than the default avatar used in setupNavigation.
        if (profile.getAvatarUrl() != null && !profile.getAvatarUrl().equals(avatarUrl)) {
            avatarUrl = profile.getAvatarUrl();
            if (avatarUrl.isEmpty()) {
                mNavAvatarImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_profile));
            } else {
                Picasso.get()
                        .load(avatarUrl)
                        .resizeDimen(R.dimen.nav_avatar_size, R.dimen.nav_avatar_size)
                        .placeholder(R.drawable.icon_profile)
                        .transform(avatarTransform)
                        .into(mNavAvatarImage);
            }
        }
    }

    private void updateContentDescriptions(Profile profile, AgentStatus status) {

        // A null status is described with the connecting text.
        String statusString = status == null ? getString(R.string.zopim_android_connection_connecting) : status.toString();

        // With the entries list showing, the avatar button describes the switch to the status
        // list, including the current status; otherwise it describes the switch back.
        if (mNavView.getVisibility() == View.VISIBLE) {
            mNavAvatarButton.setContentDescription(String.format(
                    getString(R.string.zopim_android_nav_toggle_to_status_desc), statusString));
        } else {
            mNavAvatarButton.setContentDescription(getString(R.string.zopim_android_nav_toggle_to_nav_desc));
        }

        // The name-and-email description always uses the profile email, even when the visible text
        // shows a banner message.
        mNavNameAndEmail.setContentDescription(
                String.format(getString(R.string.zopim_android_nav_name_and_email_desc),
                        profile.getDisplayName(), profile.getEmail(), statusString));
    }

    /**
     * Passes every profile update to onProfileChanged, which subclasses can override.
     */
    private class ProfileCallback implements Callback<Profile> {
        @Override
        public void response(final Profile profile) {
            onProfileChanged(profile);
        }
    }
}
