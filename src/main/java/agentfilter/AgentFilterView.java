/*
 * Implemented by the fragment, which receives each state the presenter produces.
 */
package agentfilter;

public interface AgentFilterView {

    void render(AgentFilterStateModel state);
}
