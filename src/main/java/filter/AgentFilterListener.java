/*
 * Change signal with no payload; the implementer must look up the new selection itself.
 */
package filter;

/**
 * Told by the filter fragments (agent, date range, tags) whenever their selection changes; the
 * filter screen implements it.
 */
public interface AgentFilterListener {

    void notifyFilterChanged();
}
