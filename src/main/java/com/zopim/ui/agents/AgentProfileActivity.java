/*
 * Hosts the agent profile fragment and drives saving and cancelling. The fragment is looked up in
 * onCreate and given the service and chat session once the service is ready, so onCreate must run
 * first. Choosing save while the connection notice shows only brings up a connection toast.
 * Otherwise it saves through the fragment, logs an event, confirms with a toast and closes.
 */
package com.zopim.ui.agents;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.zopim.android.R;
import com.zopim.service.ZopimService;
import com.zopim.ui.shared.BoundZopActivity;
import com.zopim.ui.shared.NetworkAwareActivity;

public class AgentProfileActivity extends BoundZopActivity {

    /**
     * Set on save. Closing through home without it logs a cancel event.
     */
    private boolean profileSaved;

    private AgentProfileFragment profileFragment;

    private void setupActionBar() {

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }

    @Override
    protected void onZopimServiceReady(ZopimService service) {

        // Stores the chat session, which the save branch uses for the connection toast.
        chatSession = service.getChat();

        setupActionBar();

        // Initialise child fragment
        profileFragment.onServiceReady(service, chatSession);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The keyboard stays hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agent_profile);

        ButterKnife.bind(this);

        profileFragment = (AgentProfileFragment) getSupportFragmentManager()
                .findFragmentById(R.id.agentProfileFragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                // finish() only schedules the close, so the event is still logged.
                if (!profileSaved) {
                    tracker.logEvent("cancel_agent_profile");
                }
                return true;
            case R.id.saveAgentProfile:
                if (isNotificationVisible()) {
                    NetworkAwareActivity.showConnectionToast(this, chatSession);
                } else {
                    profileFragment.saveProfile();
                    profileSaved = true;
                    tracker.logEvent("save_agent_profile");
                    Toast.makeText(this, R.string.zopim_android_agent_profile_save_msg,
                            Toast.LENGTH_SHORT)
                            .show();
                    this.finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void updateOngoingNotification(boolean isOngoing) {

        super.updateOngoingNotification(isOngoing);

        // The fragment is told about the ongoing state, and the custom action bar view is hidden
        // while it is ongoing.
        profileFragment.onVisibilityChanged(isOngoing);

        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayShowCustomEnabled(!isOngoing);
        }
    }
}
