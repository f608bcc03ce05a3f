package com.zopim.ui.agents;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import chat.ResponseCallback;
import chat.errors.ChatNotifier;

import com.zopim.android.R;
import com.zopim.model.ServerResponse;
import com.zopim.model.dto.Agent;
import com.zopim.model.dto.Visitor;
import com.zopim.ui.main.MainActivity;
import com.zopim.ui.shared.NetworkAwareActivity2;

import java.util.HashMap;
import java.util.Map;

import app.chat.session.AgentSession;

/**
 * Lists the agents the visitor's chat can be handed to. A transfer invites the selected agent
 * into the chat and, once the invite is accepted by the server, leaves the chat; the agent is
 * taken back to the main screen.
 */
public class AgentTransferFragment extends AgentActionFragment {

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.agent_transfer_menu, menu);
    }

    /**
     * The transfer action shows only while an agent is selected and the connection is up.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem transfer = menu.findItem(R.id.action_transfer);
        if (transfer != null) {
            transfer.setVisible(adapter.hasSelection()
                    && !((NetworkAwareActivity2) getActivity()).isNotificationVisible());
        }
    }

    @Override
    public void performAction(final Visitor visitor) {
        Agent agent = adapter.getSelectedAgent();
        if (agent == null || visitor == null || controller == null) {
            return;
        }
        if (visible) {
            NetworkAwareActivity2.showConnectionToast(getActivity(), controller);
            return;
        }
        final AgentSession session = controller;
        final Map<String, String> extras = new HashMap<>();
        extras.put(ChatNotifier.ExtraKey.VISITOR_NAME.getKey(), visitor.getDisplayName());
        extras.put(ChatNotifier.ExtraKey.AGENT_NAME.getKey(), agent.getDisplayName());
        session.getChatApi().sendAgentInviteToJoin(visitor.getChannel(), agent.getId(), visitor.getNickname(), extras,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(ServerResponse response) {
                        // the new agent is in the chat, so this agent can leave it
                        session.getChatApi().leaveChat(visitor.getChannel(), extras, null);
                    }

                    @Override
                    public void onFailure(ServerResponse response) {
                        // the chat stays with this agent; the error notifier reports the failure
                    }
                });
        MainActivity.start2(getActivity());
    }

    @Override
    public String getTitle() {
        return getString(R.string.zopim_android_menu_transfer);
    }

    @Override
    public String getPositiveButtonText() {
        return getString(R.string.zopim_android_action_transfer);
    }

    @Override
    public String getDialogTitle() {
        Agent agent = adapter.getSelectedAgent();
        return agent == null
                ? getString(R.string.zopim_android_menu_transfer)
                : getString(R.string.zopim_android_menu_transfer) + ": " + agent.getDisplayName();
    }

    /**
     * While searching the menu is covered, so a selection is confirmed in a dialog instead.
     */
    @Override
    public void onSelectionChanged2() {
        AgentInviteTransferActivity.InviteDialogFragment.newInstance()
                .show(getParentFragmentManager(), "agent.transfer.dialog");
    }
}
