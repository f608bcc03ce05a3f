/*
 * Team list screen, built on AgentActionFragment, where picking an agent starts or resumes an
 * agent-to-agent chat. Both a direct tap and performAction lead into startChat. startChat looks
 * for an existing agent chat in the session's chat list and invites the agent only if none is
 * found. It then launches AgentChatActivity with the agent's id, the chat channel when known, and
 * the display name.
 */
package com.zopim.ui.agents;

import android.content.Intent;

import chat.errors.ChatNotifier;

import com.zopim.android.R;
import com.zopim.model.dto.Agent;
import com.zopim.model.dto.Chat;
import com.zopim.model.dto.Visitor;
import com.zopim.ui.chat.AgentChatActivity;
import com.zopim.ui.shared.NetworkAwareActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The team list: tapping an agent opens the chat with that agent, inviting the agent first when
 * there is no agent chat with them yet.
 */
public class AgentChatLaunchFragment extends AgentActionFragment {

    @Override
    public void onResume() {
        super.onResume();
        // back from the chat, the tapped agent is no longer highlighted
        if (adapter != null) {
            clearSelection();
        }
    }

    @Override
    public void onAgentClicked(Agent agent) {
        startChat(agent);
    }

    /**
     * There is no visitor on this screen; the chat is with the selected agent.
     */
    @Override
    public void performAction(Visitor visitor) {
        // Uses the adapter's selection, which may be null; in that case startChat returns without
        // doing anything.
        startChat(adapter.getSelectedAgent());
    }

    @Override
    public String getTitle() {
        return getString(R.string.zopim_android_team_title);
    }

    @Override
    public String getPositiveButtonText() {
        return getString(R.string.zopim_android_action_chat);
    }

    @Override
    public String getDialogTitle() {
        return getString(R.string.zopim_android_agent_chat_start_title);
    }

    /**
     * The tap that selected the agent has already opened the chat.
     */
    @Override
    public void onAgentSelectedWhileSearching() {
    }

    private void startChat(Agent agent) {
        // Nothing happens without an agent, a controller and an attached activity, because the
        // chat list, the invite and the Intent all need them.
        if (agent == null || controller == null || getActivity() == null) {
            return;
        }
        Chat existing = null;
        // Linear scan in which the first agent chat whose agent id equals the tapped agent's id
        // wins. agent.getId() must be non-null here.
        for (Chat chat : controller.getChatModel().getChatsManager().getChatsList()) {
            if (chat.isAgentChat() && agent.getId().equals(chat.getAgentId())) {
                existing = chat;
                break;
            }
        }
        if (existing == null) {
            // While visible is set, no invite is sent: a connection toast is shown and the chat
            // screen is not opened.
            if (visible) {
                NetworkAwareActivity.showConnectionToast(getActivity(), controller);
                return;
            }
            Map<String, String> extras = new HashMap<>();
            extras.put(ChatNotifier.ExtraKey.AGENT_NAME.getKey(), agent.getDisplayName());
            // The invite carries the agent's display name as an extra. With a null callback, its
            // result is not followed here.
            controller.getChatApi().inviteAgent(agent.getId(), extras, null);
        }
        Intent intent = new Intent(getActivity(), AgentChatActivity.class);
        intent.putExtra("agent.id", agent.getId());
        // chat.id is added only for an existing chat. A newly invited chat is opened by agent.id
        // alone.
        if (existing != null) {
            intent.putExtra("chat.id", existing.getChannel());
        }
        intent.putExtra("displayname.key", agent.getDisplayName());
        startActivity(intent);
    }
}
