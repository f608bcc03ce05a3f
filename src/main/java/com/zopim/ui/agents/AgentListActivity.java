/*
 * Shows the team agent list through a chat-launch fragment placed in the same container layout as
 * the invite/transfer screen. When the service is ready, it listens to visitor updates and passes
 * the session to the fragment. It never calls setVisitor, so the fragment has no served-by list,
 * and its agent listener skips the served-agent filter and its visitor listener returns early.
 * Menu handling, state forwarding and notification handling follow the invite/transfer activity.
 */
package com.zopim.ui.agents;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;

import app.chat.session.ChatConnectionState;

import com.zopim.android.R;
import com.zopim.service.ZopimService;
import com.zopim.ui.shared.BaseVisitorActivity;

public class AgentListActivity extends BaseVisitorActivity {

  private AgentActionFragment listFragment;
  private boolean actionTaken;

  private void initFragment() {
    listFragment = new AgentChatLaunchFragment();

    getSupportFragmentManager().beginTransaction()
        .replace(R.id.agentFragmentContainer, listFragment)
        .commitAllowingStateLoss();
  }

  private void setupActionBar() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setDisplayShowCustomEnabled(true);
      // The title is a fixed string resource, unlike the invite/transfer screen, which takes it
      // from the fragment.
      actionBar.setTitle(R.string.zopim_android_team_title);
    }
  }

  @Override
  protected void onZopimServiceReady(ZopimService zopimService) {
    chatSession = zopimService.getChat();
    setupActionBar();
    chatSession.getChatModel().getVisitorManager().listenToVisitors(visitorCallback);
    listFragment.onServiceReady(zopimService,chatSession);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_invite_transfer_agent);
    butterknife.ButterKnife.bind(this);
    initFragment();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_invite:
      case R.id.action_transfer:
        // Set so that Home afterwards does not log a cancel event.
        actionTaken = true;
        listFragment.performAction(visitor);
        tracker.logEvent(
            "invite_transfer",
            "filter",
            listFragment.isSearchExpanded() ? "yes" : "no",
            "agent_count",
            listFragment.getItemCount()
        );
        return true;

      case android.R.id.home:
        if (!actionTaken) {
          tracker.logEvent("cancel_invite_transfer");
        }
        finish();
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Returning false keeps the menu hidden while the notification is visible.
    return !isNotificationVisible();
  }

  @Override
  protected void onStop() {
    super.onStop();
    // The visitor callback is removed on stop, matching its registration when the service is
    // ready.
    if (chatSession != null) {
      chatSession.getChatModel().getVisitorManager().removeListener(visitorCallback);
    }
  }

  @Override
  protected boolean shouldFinishWhenEnded() {
    return true;
  }

  @Override
  public void onStateChanged(ChatConnectionState newState) {
    super.onStateChanged(newState);
    if (listFragment != null) {
      // Forwarded so the fragment re-initialises on LOADED and otherwise detaches its agent and
      // visitor listeners.
      listFragment.onSessionStateChanged(newState);
    }
  }

  @Override
  protected void updateOngoingNotification(boolean visibility) {
    super.updateOngoingNotification(visibility);
    listFragment.onVisibilityChanged(visibility);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayShowCustomEnabled(!visibility);
    }
    // Invalidating the menu re-runs onPrepareOptionsMenu, which hides the menu while the
    // notification shows.
    invalidateOptionsMenu();
  }
}
