/*
 * Keeps an in-memory map of agents in step with JSON node updates and tells registered callbacks
 * what changed. parse folds every node update in a batch into one map of agent copies, where a
 * null value marks a removal. It then turns that map into ListUpdate entries against the current
 * agents and merges it into a copy of the map. The map swap and the listener calls run together in
 * one dispatched runnable, and parse blocks until that runnable completes.
 */
package com.zopim.model.mem;

import com.zopim.model.AgentStatus;
import com.zopim.model.AgentsManager;
import com.zopim.model.Callback;
import com.zopim.model.ChatModel;
import com.zopim.model.Dispatcher;
import com.zopim.model.NodeUpdate;
import com.zopim.model.dto.Agent;
import com.zopim.model.dto.ListUpdate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.support.Comparisons;

import org.json.JSONException;
import org.json.JSONObject;

public class AgentsManagerImpl extends ManagerImpl implements AgentsManager {

    /**
     * Keys carry a suffix naming their JSON value type, and the key constants include it so the
     * json helpers can read them directly.
     */
    private static final String KEY_AVATAR_PATH = "avatar_path$string";
    private static final String KEY_DEPARTMENTS = "departments";
    private static final String KEY_DISPLAY_NAME = "display_name$string";
    private static final String KEY_EMAIL = "email$string";
    private static final String KEY_ENABLED = "enabled$bool";
    private static final String KEY_FIRST_NAME = "first_name$string";
    private static final String KEY_LAST_NAME = "last_name$string";
    private static final String KEY_NAME = "name$string";
    private static final String KEY_NICK = "nick$string";
    private static final String KEY_SETTINGS = "settings";
    private static final String KEY_STATUS = "status$string";
    private static final String SUFFIX_BOOL = "$bool";
    private Dispatcher mDispatcher;

    private List<Callback<List<ListUpdate<Agent, AgentStatus>>>> mAgentListeners;
    /**
     * Replaced as a whole inside the dispatched runnable rather than edited in place, so readers
     * see either the old batch or the new one.
     */
    private Map<String, Agent> mAgents;

    public AgentsManagerImpl(Dispatcher dispatcher) {
        mDispatcher = dispatcher;
        mAgents = new HashMap<String, Agent>();
        mAgentListeners = new ArrayList<Callback<List<ListUpdate<Agent, AgentStatus>>>>();
    }

    /**
     * Builds the change list by comparing parsed updates with the agents as they were before the
     * batch; previous and new status stay null for an added or removed agent.
     */
    private List<ListUpdate<Agent, AgentStatus>> generateListUpdates(
            Map<String, Agent> parsedUpdates, Map<String, Agent> agents) {
        List<ListUpdate<Agent, AgentStatus>> listUpdates = new ArrayList<ListUpdate<Agent, AgentStatus>>();

        for (Map.Entry<String, Agent> entry : parsedUpdates.entrySet()) {
            if (entry.getValue() == null) {
                Agent agent = agents.get(entry.getKey());
                // Removing a key that no current agent holds yields no entry.
                if (agent != null) {
                    listUpdates.add(new ListUpdate<Agent, AgentStatus>(
                            agent,
                            agent.getStatus(),
                            null));
                }
            } else if (agents.containsKey(entry.getKey())) {
                Agent existing = agents.get(entry.getKey());
                // The copy's id is the key unless a nick overrides it, so a nick that changes the
                // id means no entry is emitted for this agent, although mergeUpdates still stores
                // it.
                if (Comparisons.equalsNullSafe(existing.getId(), entry.getValue().getId())) {
                    listUpdates.add(new ListUpdate<Agent, AgentStatus>(
                            entry.getValue(), existing.getStatus(), entry.getValue().getStatus()));
                }
            } else {
                listUpdates.add(new ListUpdate<Agent, AgentStatus>(
                        entry.getValue(),
                        null,
                        entry.getValue().getStatus()));
            }
        }

        return listUpdates;
    }

    /**
     * Applies the same null-means-remove rule to the map it is given.
     */
    private void mergeUpdates(Map<String, Agent> updates, Map<String, Agent> existing) {
        for (Map.Entry<String, Agent> entry : updates.entrySet()) {
            if (entry.getValue() == null) {
                existing.remove(entry.getKey());
            } else {
                existing.put(entry.getKey(), entry.getValue());
            }
        }
    }

    private void parseAgentsUpdate(JSONObject agentsUpdate, Map<String, Agent> updates) {
        Iterator<String> iterator = agentsUpdate.keys();
        while (iterator.hasNext()) {
            // The type suffix is dropped so the id matches the keys used in mAgents and updates.
            String key = iterator.next().replace(SUFFIX_BOOL, "");
            JSONObject nodeUpdate = agentsUpdate.optJSONObject(key);
            if (nodeUpdate != null && !nodeUpdate.equals(JSONObject.NULL)) {
                Agent agent = updates.get(key);
                // A key already in updates with a null value was removed earlier in this batch, so
                // the agent is rebuilt from scratch instead of from mAgents.
                if (agent == null && !updates.containsKey(key)) {
                    agent = getAgent(key);
                }
                Agent copy;
                if (agent == null) {
                    copy = new Agent();
                } else {
                    // Works on a copy so the current agents are not altered before the dispatch
                    // swaps maps.
                    copy = agent.copy();
                }

                copy.setId(key);
                updates.put(key, copy);

                // Each field falls back to its current value, so an update only changes the keys
                // it contains.
                copy.setLastName(jsonString(nodeUpdate, KEY_LAST_NAME, copy.getLastName()));
                copy.setFirstName(jsonString(nodeUpdate, KEY_FIRST_NAME, copy.getFirstName()));
                copy.setDisplayName(jsonString(nodeUpdate, KEY_DISPLAY_NAME, copy.getDisplayName()));
                copy.setName(jsonString(nodeUpdate, KEY_NAME, copy.getName()));
                copy.setId(jsonString(nodeUpdate, KEY_NICK, copy.getId()));
                copy.setEmail(jsonString(nodeUpdate, KEY_EMAIL, copy.getEmail()));
                copy.setEnabled(jsonBool(nodeUpdate, KEY_ENABLED, copy.isEnabled()));

                {
                    AgentStatus status = copy.getStatus();
                    if (status == null) {
                        // A missing status is treated as OFFLINE before the JSON value, if any,
                        // replaces it.
                        status = AgentStatus.OFFLINE;
                    }
                    copy.setStatus(AgentStatus.enumForApiValue(jsonString(nodeUpdate, KEY_STATUS, status.getApiValue())));
                }

                if (nodeUpdate.has(KEY_SETTINGS)) {
                    copy.setAvatarUrl(jsonString(nodeUpdate.optJSONObject(KEY_SETTINGS), KEY_AVATAR_PATH, copy.getAvatarUrl()));
                }

                // An explicit null clears the departments, while an absent key leaves them
                // unchanged.
                if (explicitlyNull(nodeUpdate, KEY_DEPARTMENTS)) {
                    copy.setDepartments(null);
                } else {
                    JSONObject departments = nodeUpdate.optJSONObject(KEY_DEPARTMENTS);
                    if (departments != null) {
                        List<Long> departmentList = new ArrayList<Long>();
                        Iterator<String> di = departments.keys();
                        while (di.hasNext()) {
                            // Department ids are the object's keys, e.g. "12$bool" becomes 12; a
                            // non-numeric key throws NumberFormatException.
                            departmentList.add(Long.valueOf(di.next().replace(SUFFIX_BOOL, "")));
                        }
                        copy.setDepartments(departmentList.toArray(new Long[departmentList.size()]));
                    }
                }
            } else {
                updates.put(key, null);
            }
        }
    }

    @Override
    public void clear() {
        // The map is reset only while the inherited mResetDue flag is set, and the flag is cleared
        // so the reset happens once.
        if (mResetDue) {
            mAgents = new HashMap<String, Agent>();
            mResetDue = false;
        }
    }

    @Override
    public Agent getAgent(String key) {
        return mAgents.get(key);
    }

    @Override
    public Collection<Agent> getAgentsList() {
        // Returns the values view of the map current at call time; a later parse swaps in a new
        // map, so this view does not show later batches.
        return mAgents.values();
    }

    @Override
    public void listenToAgents(Callback<List<ListUpdate<Agent, AgentStatus>>> listener) {
        // Registering the same listener twice has no effect.
        if (!mAgentListeners.contains(listener)) {
            mAgentListeners.add(listener);
        }
    }

    @Override
    public void parse(List<NodeUpdate> nodeUpdates, ChatModel model) throws JSONException {

        // Runs first so a pending reset empties mAgents before updates are compared against it.
        clear();

        Map<String, Agent> updates = new HashMap<String, Agent>();
        for (NodeUpdate node : nodeUpdates) {
            JSONObject agentsUpdate = node.getUpdate();
            if (agentsUpdate != null && !agentsUpdate.equals(JSONObject.NULL)) {
                parseAgentsUpdate(node.getUpdate(), updates);
            } else {
                // A null update for the node marks every current agent as removed.
                for (final Agent gone : mAgents.values()) {
                    updates.put(gone.getId(), null);
                }
            }
        }

        // Merge the updates
        final Map<String, Agent> merged = new HashMap<String, Agent>(mAgents);
        // Must use mAgents before the merge, since the previous statuses come from it.
        final List<ListUpdate<Agent, AgentStatus>> listUpdates =
                generateListUpdates(updates, mAgents);

        mergeUpdates(updates, merged);

        // Run dispatch
        final DispatchLock lock = new DispatchLock();
        mDispatcher.dispatch(new Runnable() {
            @Override
            public void run() {
                // The swap and the callbacks share one runnable so listeners see the map that
                // matches the updates they receive.
                mAgents = merged;
                new CallbackRunner<List<ListUpdate<Agent, AgentStatus>>>(mAgentListeners, listUpdates).run();
                dispatchCompleted(lock);
            }
        });

        // parse returns only after the runnable has signalled the lock.
        waitForDispatch(lock);
    }

    @Override
    public void removeListener(Callback<?> listener) {
        mAgentListeners.remove(listener);
    }
}
