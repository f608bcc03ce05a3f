/*
 * Hosts the settings screen. It snapshots the notification switches and sound choices when it
 * starts, reacts to single preference changes while visible, and on pause compares the current
 * values with the snapshots. From that comparison it clears pending pushes, syncs the profile, or
 * recreates the notification channels whose sound changed. The injected SessionSettings is the
 * shared state that every step reads; its listeners are added in onPostCreate and onResume and
 * removed in onPause. Turning push notifications off raises WarningDialogFragment, whose buttons
 * call back into this activity's onClick.
 */
package com.zopim.ui.settings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import com.zopim.ZopimApp;
import com.zopim.android.R;
import com.zopim.service.ZopimService;
import com.zopim.ui.shared.BoundZopActivity;
import com.zopim.ui.shared.ForegroundDetector;

import chat.notify.ChatEvent;
import chat.notify.NotificationChannelManager;
import app.preferences.SessionSettings;
import app.support.AppUtils;
import app.support.IntentLauncher;
import app.support.Logger;
import app.support.LoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SettingsActivity extends BoundZopActivity implements SessionSettings.SettingListener, DialogInterface.OnClickListener {
    protected static final Logger LOG = LoggerFactory.getLogger(SettingsActivity.class);
    /**
     * Filled by the inject call in onCreate and null until then, so nothing may read it before
     * that call.
     */
    SessionSettings preferenceManager;
    ForegroundDetector foregroundDetector;
    private SettingsFragment settingsFragment;
    /**
     * The saved* booleans are the switch states captured in onPostCreate; onPause compares against
     * them to decide whether the profile needs syncing.
     */
    private boolean savedPushNotifications;
    private boolean savedIncomingVisitorNotifications;
    private boolean savedChatRequestNotifications;
    private boolean savedTriggerNotifications;
    private boolean savedOperatingHoursNotifications;
    /**
     * The saved* sound names are captured in onCreate and compared in notifySettingsChanged to
     * pick the channels to recreate.
     */
    private String savedIncomingVisitor;
    private String savedIncomingChat;
    private String savedIncomingMessage;
    private String savedTriggerActivated;
    private String savedOperatingHours;
    private String savedDisconnected;

    private String getVersionName() {
        return "1.26.0 (1753339167)";
    }

    /**
     * Reads the six per-event sound names from the profile; it must run after injection, because
     * it dereferences preferenceManager.
     */
    private void loadSavedSettings() {
        this.savedIncomingVisitor = this.preferenceManager.getProfile().getIncomingVisitorSound();
        this.savedIncomingChat = this.preferenceManager.getProfile().getIncomingChatSound();
        this.savedIncomingMessage = this.preferenceManager.getProfile().getIncomingMessageSound();
        this.savedTriggerActivated = this.preferenceManager.getProfile().getTriggerActivatedSound();
        this.savedOperatingHours = this.preferenceManager.getProfile().getOperatingHoursSound();
        this.savedDisconnected = this.preferenceManager.getProfile().getDisconnectedSound();
    }

    private void setupActionBar() {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.zopim_android_btn_settings);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    // Recreates the notification channel of every event whose sound was changed.
    private void notifySettingsChanged() {
        // The whole body is skipped unless both the service and its notifications exist, so sound
        // changes made while the service is down leave the channels untouched.
        ZopimService service = ((ZopimApp) getApplication()).getService();
        if (service != null && service.getNotifications() != null) {
            // All channels are refreshed first, then only those whose sound differs from the
            // snapshot are recreated; for example, changing only the incoming chat sound recreates
            // just the INCOMING_CHAT channel.
            NotificationChannelManager.refreshChannels(this.app);
            if (!this.savedIncomingVisitor.equals(this.preferenceManager.getProfile().getIncomingVisitorSound())) {
                NotificationChannelManager.recreateChannel(this.app, ChatEvent.ChatEventType.INCOMING_VISITOR);
            }
            if (!this.savedIncomingChat.equals(this.preferenceManager.getProfile().getIncomingChatSound())) {
                NotificationChannelManager.recreateChannel(this.app, ChatEvent.ChatEventType.INCOMING_CHAT);
            }
            if (!this.savedIncomingMessage.equals(this.preferenceManager.getProfile().getIncomingMessageSound())) {
                NotificationChannelManager.recreateChannel(this.app, ChatEvent.ChatEventType.INCOMING_MESSAGE);
            }
            if (!this.savedTriggerActivated.equals(this.preferenceManager.getProfile().getTriggerActivatedSound())) {
                NotificationChannelManager.recreateChannel(this.app, ChatEvent.ChatEventType.TRIGGER_ACTIVATED);
            }
            if (!this.savedOperatingHours.equals(this.preferenceManager.getProfile().getOperatingHoursSound())) {
                NotificationChannelManager.recreateChannel(this.app, ChatEvent.ChatEventType.OPERATING_HOURS);
            }
            if (!this.savedDisconnected.equals(this.preferenceManager.getProfile().getDisconnectedSound())) {
                NotificationChannelManager.recreateChannel(this.app, ChatEvent.ChatEventType.DISCONNECTED);
            }
        }
    }

    /**
     * Called first in onCreate, before the layout and injection, so channel states and sounds are
     * stored before anything on this screen can change them.
     */
    private void saveChannelStatesAndSounds() {
        NotificationChannelManager.saveChannelStates(this.app);
        NotificationChannelManager.updateChannelSounds(this.app);
    }

    @Override
    protected void onZopimServiceReady(ZopimService service) {
        // The action bar is configured only once the bound service is ready, not in onCreate.
        setupActionBar();
    }

    /**
     * Receives the negative and neutral buttons of WarningDialogFragment. The positive button has
     * a no-op listener, so every call here turns push notifications back on.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The neutral button opens the battery optimization settings.
        if (DialogInterface.BUTTON_NEUTRAL == which) {
            startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        }
        // Sets both the stored setting and the on-screen switch, so the switch shows the stored
        // value once the dialog closes.
        this.preferenceManager.getNotificationSettings().setPushNotifications(true);
        this.settingsFragment.setPushNotifications(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        saveChannelStatesAndSounds();
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        ((ZopimApp) getApplication()).getAppComponent().inject(this);
        // Looked up only after setContentView has inflated the layout; onClick later uses this
        // reference to flip the push switch.
        this.settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.settingsFragment);
        loadSavedSettings();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    @SuppressLint({"PrivateResource"})
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.settings_about:
                // Each replaceFirst swaps only the first occurrence of its placeholder, so a
                // repeated placeholder keeps its later copies and a missing one changes nothing.
                String result = readLicensesHtml().replaceFirst("##version##", getString(R.string.zopim_android_app_version)).replaceFirst("##versionnumber##", getVersionName()).replaceFirst("##description##", getString(R.string.zopim_android_license_description)).replaceFirst("##third_party_software##", getString(R.string.zopim_android_third_party_software));
                WebView webView = (WebView) LayoutInflater.from(this).inflate(R.layout.licenses, null);
                // The page is passed in as a string, so utf-8 is set both as the WebView default
                // and in the loadData mime type.
                webView.getSettings().setDefaultTextEncodingName("utf-8");
                webView.loadData(result, "text/html; charset=utf-8", "utf-8");
                new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert).setTitle(getString(R.string.zopim_android_about_app_title)).setView(webView).setPositiveButton(R.string.zopim_android_btn_ok, null).show();
                return true;
            case R.id.settings_feedback:
                IntentLauncher.sendFeedback(this);
                return true;
            case R.id.settings_rateapp:
                IntentLauncher.openAppInStore(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        // Current states of the five switches, compared below with the snapshot taken in
        // onPostCreate.
        boolean pushNotifications = this.preferenceManager.getNotificationSettings().isPushNotificationsEnabled();
        boolean incomingVisitorNotifications = this.preferenceManager.getNotificationSettings().isIncomingVisitorNotificationsEnabled();
        boolean chatRequestNotifications = this.preferenceManager.getNotificationSettings().isChatRequestNotificationsEnabled();
        boolean triggerNotifications = this.preferenceManager.getNotificationSettings().isTriggerNotificationsEnabled();
        boolean operatingHoursNotifications = this.preferenceManager.getNotificationSettings().isOperatingHoursNotificationsEnabled();
        ZopimService service = ((ZopimApp) getApplication()).getService();
        if (service != null) {
            // With push off, pending pushes are cleared and no sync happens. With push on, the
            // profile syncs only if any of the five switches differs from the snapshot; for
            // example, push still on but trigger notifications turned off leads to syncProfile.
            if (!pushNotifications) {
                service.getChat().clearPendingPush();
            } else if (this.savedPushNotifications != pushNotifications || this.savedIncomingVisitorNotifications != incomingVisitorNotifications || this.savedChatRequestNotifications != chatRequestNotifications || this.savedTriggerNotifications != triggerNotifications || this.savedOperatingHoursNotifications != operatingHoursNotifications) {
                service.syncProfile();
            }
        }
        // Listeners are removed before the channel work, so no setting callbacks arrive while
        // paused; super.onPause runs last.
        this.preferenceManager.unregisterListeners();
        this.preferenceManager.removeListener(this);
        notifySettingsChanged();
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so preferenceManager is already injected; onPause measures changes
        // against these values.
        this.savedPushNotifications = this.preferenceManager.getNotificationSettings().isPushNotificationsEnabled();
        this.savedIncomingVisitorNotifications = this.preferenceManager.getNotificationSettings().isIncomingVisitorNotificationsEnabled();
        this.savedChatRequestNotifications = this.preferenceManager.getNotificationSettings().isChatRequestNotificationsEnabled();
        this.savedTriggerNotifications = this.preferenceManager.getNotificationSettings().isTriggerNotificationsEnabled();
        this.savedOperatingHoursNotifications = this.preferenceManager.getNotificationSettings().isOperatingHoursNotificationsEnabled();
        // Listeners are added here and again in onResume; onPause removes them.
        this.preferenceManager.registerListeners();
        this.preferenceManager.addListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.preferenceManager.registerListeners();
        this.preferenceManager.addListener(this);
    }

    @Override
    public void onSettingChanged(String key) {
        // The icon setting is only forwarded to the notifications and returns early, so none of
        // the other key checks run.
        if (key.equals("service_notification_icon")) {
            this.app.getService().getNotifications().onSettingsChanged();
            return;
        }
        // The warning appears only when the changed key is push_notifications and the stored value
        // is now off, not when push is switched on.
        if (key.equals("push_notifications") && !this.preferenceManager.getNotificationSettings().isPushNotificationsEnabled()) {
            WarningDialogFragment dialogFragment = new WarningDialogFragment();
            dialogFragment.show(getSupportFragmentManager(), "warning.dialog");
        }
        // Allowing screenshots clears the secure flag; disallowing them sets it.
        if (key.equals("allow_screenshots")) {
            if (this.preferenceManager.getNotificationSettings().isAllowScreenshots()) {
                clearSecureFlag();
            } else {
                setSecureFlag();
            }
        }
    }

    /**
     * Returns the bundled licenses.html as one string. readLine drops line endings, so lines are
     * joined with nothing between them, and the stream is decoded with the platform default
     * charset. On an IOException the failure is logged and whatever was read so far is returned,
     * possibly empty; any other throwable closes the reader and is rethrown.
     */
    private String readLicensesHtml() {
        StringBuilder content = new StringBuilder();
        InputStream licensesFile = null;
        BufferedReader reader = null;
        try {
            licensesFile = getAssets().open("licenses.html");
            reader = new BufferedReader(new InputStreamReader(licensesFile));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                content.append(line);
            }
        } catch (IOException e) {
            LOG.debug("Unable to read the licenses.html file");
        } catch (Throwable th) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e2) {
                    LOG.debug("Unable to close the license file reader");
                }
            }
            throw th;
        }
        // Both the normal path and the IOException path reach this close; closing the reader also
        // closes the asset stream it wraps.
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception e3) {
                LOG.debug("Unable to close the license file reader");
            }
        }
        return content.toString();
    }

    /**
     * Warns that push notifications were turned off. It must be shown from a SettingsActivity,
     * because it casts its activity and registers that activity as the listener for the negative
     * and neutral buttons.
     */
    public static class WarningDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            // True when the app is still subject to battery optimization. In that case the longer
            // body is used and a neutral button leading to the battery optimization settings is
            // added.
            boolean shouldShowHelpMessage = !pm.isIgnoringBatteryOptimizations(getActivity().getPackageName());
            SettingsActivity settingsActivity = (SettingsActivity) getActivity();
            TextView dialogTitle = (TextView) getActivity().getLayoutInflater().inflate(R.layout.dialog_title_view, null);
            dialogTitle.setText(R.string.zopim_android_disable_pn_warning_title);
            int dialogMessage = shouldShowHelpMessage ? R.string.zopim_android_disable_push_warning_body_v23 : R.string.zopim_android_disable_pn_warning_body;
            TextView dialogBody = (TextView) getActivity().getLayoutInflater().inflate(R.layout.dialog_message_view, null);
            dialogBody.setText(dialogMessage);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The positive button uses a no-op listener, so it only dismisses the dialog and
            // leaves push off; the negative button goes to SettingsActivity.onClick, which turns
            // push back on.
            builder.setCustomTitle(dialogTitle).setView(dialogBody).setPositiveButton(R.string.zopim_android_disable_pn_warning_dialog_positive_button_title, new AppUtils.NoOpClickListener()).setNegativeButton(R.string.zopim_android_disable_pn_warning_dialog_negative_button_title, settingsActivity);
            if (shouldShowHelpMessage) {
                builder.setNeutralButton(getString(R.string.zopim_android_whitelist_setting_dialog_button_title), settingsActivity);
            }
            final AlertDialog dialog = builder.create();
            // Button colors are set in the show listener because getButton returns no button
            // before the dialog is shown.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface shownDialog) {
                    Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    // getButton(BUTTON_NEUTRAL) has no button when no neutral button was added,
                    // and setTextColor on it would then fail.
                    Button neutral = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                    positive.setTextColor(ContextCompat.getColor(WarningDialogFragment.this.getContext(), R.color.zop_orange));
                    negative.setTextColor(ContextCompat.getColor(WarningDialogFragment.this.getContext(), R.color.zop_orange));
                    neutral.setTextColor(ContextCompat.getColor(WarningDialogFragment.this.getContext(), R.color.zop_orange));
                }
            });
            // Touches outside the dialog don't dismiss it, so the user has to answer with a button
            // or back.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
