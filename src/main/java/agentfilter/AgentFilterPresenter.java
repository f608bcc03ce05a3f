/*
 * Drives the agent filter. Selecting an agent writes it to both the fragment-scoped and the
 * activity-shared holders and renders AGENT_PICKED with the agent's name. A null person instead
 * clears the local holder and renders AGENT_CLEARED with the empty model. restoreSelectedAgent
 * replays the shared selection and renders synchronously, so the view must be ready to draw.
 * openAgentPicker passes the local selection's email so the list can mark that agent. Every state
 * reaches the screen through the view's render.
 */
package agentfilter;

import com.zendesk.toolkit.android.uisharedcomponents.people.Person;

import app.chat.session.AgentSession;

import filter.SharedFilterDataHolder;

import kotlin.jvm.internal.Intrinsics;

public final class AgentFilterPresenter {
    private final AgentProvider agentProvider;
    private final AgentFilterDataHolder dataHolder;
    private final SharedFilterDataHolder sharedHolder;

    private AgentFilterView view;

    public AgentFilterPresenter(AgentFilterView view,
                                AgentProvider agentProvider, AgentFilterDataHolder dataHolder,
                                SharedFilterDataHolder sharedHolder) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(agentProvider, "agentProvider");
        Intrinsics.checkNotNullParameter(dataHolder, "dataHolder");
        Intrinsics.checkNotNullParameter(sharedHolder, "sharedHolder");
        this.view = view;
        this.agentProvider = agentProvider;
        this.dataHolder = dataHolder;
        this.sharedHolder = sharedHolder;
    }

    private final void clearSelection() {
        dataHolder.setPersonSelected(null);
        render(new AgentFilterStateModel(AgentFilterStateType.AGENT_CLEARED, EmptyScreenModel.instance));
    }

    private final void render(AgentFilterStateModel state) {
        view.render(state);
    }

    public final void selectAgent(Person person) {
        // The shared holder is written even for null, so a null clears the activity-wide selection
        // as well as the local one.
        sharedHolder.setPersonSelected(person);
        if (person == null) {
            clearSelection();
        } else {
            dataHolder.setPersonSelected(person);
            render(new AgentFilterStateModel(AgentFilterStateType.AGENT_PICKED,
                    new AgentPickedState(person.getName())));
        }
    }

    public final void restoreSelectedAgent() {
        // Nothing is rendered when no shared selection exists, leaving the view in its current
        // state.
        Person valueSelected = sharedHolder.getPersonSelected();
        if (valueSelected != null) {
            selectAgent(valueSelected);
        }
    }

    public final void openAgentPicker() {
        render(new AgentFilterStateModel(AgentFilterStateType.POPUP_AGENT_PICKER,
                new AgentFilterPopupScreenModel(agentProvider, dataHolder.getPersonSelected() != null ?
                        dataHolder.getPersonSelected().getEmail() : null)));
    }

    public final void setAgentSession(AgentSession agentSession) {
        Intrinsics.checkNotNullParameter(agentSession, "agentSession");
        agentProvider.setSession(agentSession);
    }
}
