/*
 * Which screen the view shows: the picker popup, a picked agent, or a cleared selection.
 */
package agentfilter;

public enum AgentFilterStateType {
    POPUP_AGENT_PICKER,
    AGENT_PICKED,
    AGENT_CLEARED
}
