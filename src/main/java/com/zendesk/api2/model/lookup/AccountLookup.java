package com.zendesk.api2.model.lookup;

import java.util.List;

/**
 * An account found by the lookup: its URL and the ways its agents sign in.
 */
public class AccountLookup {
    private String url;
    /**
     * Maps from agent_logins, and stays null, not empty, when the body lacks that key.
     */
    private List<LoginOption> agentLogins;

    public String getUrl() {
        return url;
    }

    public List<LoginOption> getAgentLogins() {
        return agentLogins;
    }
}
