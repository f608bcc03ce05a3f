/*
 * Transfer variant of the invite screen. It passes its own menu, action and string resources to
 * AgentInviteFragment. It also overrides invite so the chat is left only after the server accepts
 * the invite, while the screen moves to MainActivity at once without waiting.
 */
package com.zopim.ui.agents;

import chat.ResponseCallback;

import com.zopim.android.R;
import com.zopim.model.ServerResponse;
import com.zopim.model.dto.Agent;
import com.zopim.model.dto.Visitor;
import com.zopim.ui.main.MainActivity;

import java.util.Map;

import app.chat.session.AgentSession;

/**
 * Lists the agents the visitor's chat can be handed to. A transfer invites the selected agent
 * into the chat and, once the invite is accepted by the server, leaves the chat; the agent is
 * taken back to the main screen.
 */
public class AgentTransferFragment extends AgentInviteFragment {

    public AgentTransferFragment() {
        super(R.menu.agent_transfer_menu, R.id.action_transfer, R.string.zopim_android_menu_transfer,
                R.string.zopim_android_action_transfer);
    }

    @Override
    void invite(final AgentSession session, final Visitor visitor, Agent agent, final Map<String, String> extras) {
        // Same call as the plain invite, but with a callback. The session, visitor and extras are
        // final because the callback uses them.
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
        // Runs right after sending, before the callback fires, so the move to the main screen does
        // not depend on the result.
        MainActivity.start(getActivity());
    }
}
