/*
 * Hosts either the invite or the transfer agent fragment, chosen from an ordinal in the
 * "agent.action.type" intent extra. When the service is ready, it looks up the visitor by
 * nickname, listens to visitor updates, and hands the visitor and then the session to the
 * fragment. The action menu item runs the fragment's action and logs a tracking event, and Home
 * logs a cancel event unless an action was already taken. Session state changes and notification
 * visibility are forwarded to the fragment.
 */
package com.zopim.ui.agents;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.chat.session.ChatConnectionState;
import app.support.AppUtils;

import com.zopim.android.R;
import com.zopim.service.ZopimService;
import com.zopim.ui.shared.BaseVisitorActivity;

public class AgentInviteTransferActivity extends BaseVisitorActivity {

  /**
   * Ordinal into ActionType that initFragment uses to index values(). It is 0 (AGENT_INVITE) by
   * default, and also when the extras exist but lack the key, because Bundle.getInt returns 0 for
   * a missing key.
   */
  int mTypeInt = ActionType.AGENT_INVITE.ordinal();

  private AgentActionFragment actionFragment;
  /**
   * Set once the invite or transfer item is chosen, so that leaving through Home afterwards does
   * not log a cancel event.
   */
  private boolean actionTaken;

  /**
   * Confirmation dialog that reads its title and positive button text from the host's
   * actionFragment, so it can only be built after initFragment has run.
   */
  public static class InviteDialogFragment extends DialogFragment {

    static InviteDialogFragment newInstance() {
      Bundle args = new Bundle();
      InviteDialogFragment fragment = new InviteDialogFragment();
      fragment.setArguments(args);
      return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle dialogBundle) {
      AgentInviteTransferActivity parentActivity = ((AgentInviteTransferActivity) getActivity());

      final TextView dialogTitle = (TextView) getActivity().getLayoutInflater().inflate(R.layout.dialog_title_view, null);
      dialogTitle.setText(parentActivity.actionFragment.getDialogTitle());

      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

      // Both builder listeners are placeholders here. In onShow the Button views get their own
      // click listeners, which replace these, so the negative button clears the selection instead
      // of only dismissing.
      builder.setCustomTitle(dialogTitle)
          .setPositiveButton(parentActivity.actionFragment.getPositiveButtonText(), new AppUtils.NoOpClickListener())
          .setNegativeButton(R.string.zopim_android_dialog_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
              InviteDialogFragment.this.dismiss();
            }
          });
      final AlertDialog dialog = builder.create();

      dialog.setOnShowListener(new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialogInterface) {
          // The buttons are fetched in onShow because AlertDialog creates its Button views only
          // when the dialog is shown.
          final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
          Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

          positiveButton.setTextColor(ContextCompat.getColor(getContext(), R.color.zop_orange));
          negativeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.zop_orange));

          positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              ((AgentInviteTransferActivity) getActivity()).performInviteAction();
              dialog.dismiss();
            }
          });

          negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              ((AgentInviteTransferActivity) getActivity()).actionFragment.clearSelection();
              dialog.dismiss();
            }
          });

          // Touches outside the dialog do not close it, so a tap outside cannot dismiss it while
          // skipping the selection clearing that the cancel button does.
          dialog.setCanceledOnTouchOutside(false);
        }
      });

      return dialog;
    }
  }

  private void performInviteAction() {
    actionFragment.performAction(visitor);
  }

  private void initFragment() {
    // An ordinal outside 0..1 throws ArrayIndexOutOfBoundsException. Any valid type other than
    // AGENT_INVITE gets the transfer fragment.
    ActionType type =
        ActionType.values()[mTypeInt];

    if (ActionType.AGENT_INVITE.equals(type)) {
      actionFragment = new AgentInviteFragment();
    } else {
      actionFragment = new AgentTransferFragment();
    }

    getSupportFragmentManager().beginTransaction()
        .replace(R.id.agentFragmentContainer, actionFragment)
        .commitAllowingStateLoss();
  }

  private void setupActionBar() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeAsUpIndicator(R.drawable.icon_close);
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setDisplayShowCustomEnabled(true);
      // The title comes from actionFragment, so initFragment must have run before this.
      actionBar.setTitle(actionFragment.getTitle());
    }
  }

  @Override
  protected void onZopimServiceReady(ZopimService zopimService) {
    chatSession = zopimService.getChat();
    setupActionBar();
    // setVisitor runs before onServiceReady because the fragment may initialise right away and
    // then passes its served-by ID list to the adapter as hidden agents.
    visitor = chatSession.getChatModel().getVisitorManager().getVisitor(mVisitorNick);
    chatSession.getChatModel().getVisitorManager().listenToVisitors(visitorCallback);
    actionFragment.setVisitor(visitor);
    actionFragment.onServiceReady(zopimService, chatSession);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_invite_transfer_agent);
    butterknife.ButterKnife.bind(this);
    // Without extras, mTypeInt keeps its current value.
    if (getIntent().getExtras() != null) {
      mTypeInt = getIntent().getExtras().getInt("agent.action.type");
    }
    initFragment();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_invite:
      case R.id.action_transfer:
        actionTaken = true;
        actionFragment.performAction(visitor);
        // Records whether the search view was expanded and the adapter's total agent count,
        // converted to a string.
        tracker.logEvent(
            "invite_transfer",
            "filter",
            actionFragment.isSearchExpanded() ? "yes" : "no",
            "agent_count",
            Integer.toString(actionFragment.getItemCount())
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
    // Returning false keeps the menu from being shown while the connection notification is
    // visible.
    return !isNotificationVisible();
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (chatSession != null && chatSession.getChatModel() != null) {
      chatSession.getChatModel().getVisitorManager().removeListener(visitorCallback);
    }
  }

  @Override
  protected boolean shouldFinishWhenEnded() {
    // The activity finishes when the chat ends.
    return true;
  }

  @Override
  public void onStateChanged(ChatConnectionState newState) {
    super.onStateChanged(newState);
    // The fragment re-initialises on LOADED and detaches its listeners for any other state.
    if (actionFragment != null) {
      actionFragment.onSessionStateChanged(newState);
    }
  }

  @Override
  protected void updateOngoingNotification(boolean visibility) {
    super.updateOngoingNotification(visibility);
    // The fragment's adapter shows or hides its connection notice, the custom action bar view is
    // hidden while the notice is up, and invalidating the menu re-runs onPrepareOptionsMenu.
    actionFragment.onVisibilityChanged(visibility);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayShowCustomEnabled(!visibility);
    }
    invalidateOptionsMenu();
  }

  /**
   * Only the ordinal travels through the intent extra and the saved state; the string value is
   * kept alongside it.
   */
  public enum ActionType {
    AGENT_INVITE ("agent.invite"),
    AGENT_TRANSFER ("agent.transfer");

    private final String value;

    ActionType(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

  }
}
