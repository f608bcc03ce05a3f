/*
 * Agent picker for the visitor's chat. Its menu, action item, title and button text come through
 * the package-private constructor, so a subclass can reuse the flow with its own resources. The
 * options menu shows the action only while an agent is selected and no connection notification is
 * showing. performAction checks the selection, visitor, controller and visible, builds the name
 * extras, and hands over to invite. Subclasses override invite to change what follows the invite.
 */
package com.zopim.ui.agents;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import chat.errors.ChatNotifier;

import com.zopim.android.R;
import com.zopim.model.dto.Agent;
import com.zopim.model.dto.Visitor;
import com.zopim.ui.shared.NetworkAwareActivity;

import java.util.HashMap;
import java.util.Map;

import app.chat.session.AgentSession;

/**
 * Lists the agents that can be invited into the visitor's chat; the selected agent is invited
 * with "chat.invite" and the screen closes. The transfer screen is this screen with its own menu
 * and texts, and a step after the invite.
 */
public class AgentInviteFragment extends AgentActionFragment {

    /**
     * Resource ids fixed per instance by the constructor. The public no-argument constructor
     * supplies the invite set.
     */
    private final int menuRes;
    private final int actionItemId;
    private final int titleRes;
    private final int buttonRes;

    /**
     * The fragment framework needs a no-argument constructor to recreate the fragment.
     */
    public AgentInviteFragment() {
        this(R.menu.agent_invite_menu, R.id.action_invite, R.string.zopim_android_menu_invite,
                R.string.zopim_android_action_invite);
    }

    AgentInviteFragment(int menuRes, int actionItemId, int titleRes, int buttonRes) {
        this.menuRes = menuRes;
        this.actionItemId = actionItemId;
        this.titleRes = titleRes;
        this.buttonRes = buttonRes;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(menuRes, menu);
    }

    /**
     * The action shows only while an agent is selected and the connection is up.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem action = menu.findItem(actionItemId);
        if (action != null) {
            // The activity is cast to NetworkAwareActivity, so this fragment must be hosted by
            // one.
            action.setVisible(adapter.hasSelection()
                    && !((NetworkAwareActivity) getActivity()).isNotificationVisible());
        }
    }

    @Override
    public void performAction(Visitor visitor) {
        Agent agent = adapter.getSelectedAgent();
        // If any piece is missing, the action ends silently.
        if (agent == null || visitor == null || controller == null) {
            return;
        }
        if (visible) {
            NetworkAwareActivity.showConnectionToast(getActivity(), controller);
            return;
        }
        Map<String, String> extras = new HashMap<>();
        // Both display names go into the extras under the ChatNotifier keys.
        extras.put(ChatNotifier.ExtraKey.VISITOR_NAME.getKey(), visitor.getDisplayName());
        extras.put(ChatNotifier.ExtraKey.AGENT_NAME.getKey(), agent.getDisplayName());
        invite(controller, visitor, agent, extras);
    }

    /** Invites the agent into the visitor's chat and closes the screen. */
    void invite(AgentSession session, Visitor visitor, Agent agent, Map<String, String> extras) {
        // With a null callback the result is not awaited, and the screen closes right after
        // sending.
        session.getChatApi().sendAgentInviteToJoin(visitor.getChannel(), agent.getId(), visitor.getNickname(), extras, null);
        getActivity().finish();
    }

    @Override
    public String getTitle() {
        return getString(titleRes);
    }

    @Override
    public String getPositiveButtonText() {
        return getString(buttonRes);
    }

    @Override
    public String getDialogTitle() {
        Agent agent = adapter.getSelectedAgent();
        // Example: with a title resource reading "Invite" and agent "Bo", the dialog title is
        // "Invite: Bo". Without a selection it is just "Invite".
        return agent == null ? getString(titleRes) : getString(titleRes) + ": " + agent.getDisplayName();
    }

    /**
     * While searching the menu is covered, so a selection is confirmed in a dialog instead.
     */
    @Override
    public void onAgentSelectedWhileSearching() {
        // Shown with the tag "agent.action.dialog" on the parent fragment manager.
        AgentInviteTransferActivity.InviteDialogFragment.newInstance()
                .show(getParentFragmentManager(), "agent.action.dialog");
    }
}
