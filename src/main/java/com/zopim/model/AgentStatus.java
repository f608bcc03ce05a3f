/*
 * Converts agent statuses to and from their API strings and reports which ones count as visible.
 */
package com.zopim.model;

public enum AgentStatus {
	ONLINE("online"),
	AWAY("away"),
	INVISIBLE("invisible"),
	OFFLINE("offline");

	private String mApiValue;
	
	AgentStatus(String apiString) {
		mApiValue = apiString;
	}
	
	/**
	 * Null gives OFFLINE; any string matching no checked value, such as "online" or "Away", falls
	 * through to ONLINE, as matching is case-sensitive.
	 */
	public static AgentStatus enumForApiValue(String apiValue) {
		AgentStatus ret;
		if (apiValue == null) {
			ret = AgentStatus.OFFLINE;
		} else {
			if (apiValue.equals(AWAY.getApiValue())) {
				ret = AWAY;
			} else if (apiValue.equals(INVISIBLE.getApiValue())) {
				ret = INVISIBLE;
			} else if (apiValue.equals(OFFLINE.getApiValue())) {
				ret = OFFLINE;
			} else { // unrecognised assume ONLINE
				ret = ONLINE;
			}
		}
		return ret;
	}
	
	public String getApiValue() {
		return mApiValue;
	}

	/**
	 * @return true if the current status is ONLINE or AWAY, false otherwise.
	 */
	public boolean isVisible() {
		return this.equals(ONLINE) || this.equals(AWAY);
	}
}
