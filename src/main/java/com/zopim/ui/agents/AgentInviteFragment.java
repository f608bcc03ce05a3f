package com.zopim.ui.agents;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import chat.errors.ChatNotifier;

import com.zopim.android.R;
import com.zopim.model.dto.Agent;
import com.zopim.model.dto.Visitor;
import com.zopim.ui.shared.NetworkAwareActivity2;

import java.util.HashMap;
import java.util.Map;

/**
 * Lists the agents that can be invited into the visitor's chat; the selected agent is invited
 * with "chat.invite" and the screen closes.
 */
public class AgentInviteFragment extends AgentActionFragment {

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.agent_invite_menu, menu);
    }

    /**
     * The invite action shows only while an agent is selected and the connection is up.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem invite = menu.findItem(R.id.action_invite);
        if (invite != null) {
            invite.setVisible(adapter.hasSelection()
                    && !((NetworkAwareActivity2) getActivity()).isNotificationVisible());
        }
    }

    @Override
    public void performAction(Visitor visitor) {
        Agent agent = adapter.getSelectedAgent();
        if (agent == null || visitor == null || controller == null) {
            return;
        }
        if (visible) {
            NetworkAwareActivity2.showConnectionToast(getActivity(), controller);
            return;
        }
        Map<String, String> extras = new HashMap<>();
        extras.put(ChatNotifier.ExtraKey.VISITOR_NAME.getKey(), visitor.getDisplayName());
        extras.put(ChatNotifier.ExtraKey.AGENT_NAME.getKey(), agent.getDisplayName());
        controller.getChatApi().sendAgentInviteToJoin(visitor.getChannel(), agent.getId(), visitor.getNickname(), extras, null);
        getActivity().finish();
    }

    @Override
    public String getTitle() {
        return getString(R.string.zopim_android_menu_invite);
    }

    @Override
    public String getPositiveButtonText() {
        return getString(R.string.zopim_android_action_invite);
    }

    @Override
    public String getDialogTitle() {
        Agent agent = adapter.getSelectedAgent();
        return agent == null
                ? getString(R.string.zopim_android_menu_invite)
                : getString(R.string.zopim_android_menu_invite) + ": " + agent.getDisplayName();
    }

    /**
     * While searching the menu is covered, so a selection is confirmed in a dialog instead.
     */
    @Override
    public void onSelectionChanged2() {
        AgentInviteTransferActivity.InviteDialogFragment.newInstance()
                .show(getParentFragmentManager(), "agent.invite.dialog");
    }
}
