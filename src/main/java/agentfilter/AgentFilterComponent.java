/*
 * Injection entry point that fills an AgentFilterFragment's dependency fields.
 */
package agentfilter;

import com.zopim.ui.history.filter.agent.AgentFilterFragment;

public interface AgentFilterComponent {

    void inject(AgentFilterFragment fragment);
}
