/*
 * Message types, each mapped to the Remote Config key that holds its JSON and prefixes its stored
 * show history.
 */
package com.zendesk.android.remoteconfig.ipm;

public enum IpmType {
	DISCONTINUED("discontinued"), DISRUPTION("disruption"), MAINTENANCE("maintenance"),
	DEPRECATION("deprecation"), CUSTOM("custom"), UPDATE("update");

	private final String mFirebaseKey;

	IpmType(String key) {
		mFirebaseKey = key;
	}

	public String getKey() {
		return mFirebaseKey;
	}
}
