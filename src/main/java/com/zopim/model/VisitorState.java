/*
 * Maps each visitor state to its lowercase API string and parses such strings back into states.
 */
package com.zopim.model;

public enum VisitorState {
	INCOMING("incoming"),
	CLICKED("clicked"),
	TRIGGERED("triggered"),
	SERVED("served"),
	ONLINE("online"),
	IDLE("idle"),
	OFFLINE("offline");
	
	private String mApiValue; 
	
	private VisitorState(String apiValue) {
		this.mApiValue = apiValue;
	}
	
	/**
	 * Null yields null rather than a state, so callers must handle it; every other string that
	 * equals no checked value, such as "online" or "Served", falls through to ONLINE.
	 */
	public static VisitorState enumForApiValue(String apiValue) {
		VisitorState ret = null;
		if (apiValue == null) {
			ret = null;
		} else {
			if (apiValue.equals(INCOMING.getApiValue())) {
				ret = INCOMING;
			} else if (apiValue.equals(CLICKED.getApiValue())) {
				ret = CLICKED;
			} else if (apiValue.equals(TRIGGERED.getApiValue())) {
				ret = TRIGGERED;
			} else if (apiValue.equals(SERVED.getApiValue())) {
				ret = SERVED;
			} else if (apiValue.equals(IDLE.getApiValue())) {
				ret = IDLE;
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
}
