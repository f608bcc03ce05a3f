package com.zopim.model;

import org.json.JSONObject;

/**
 * Holds an <b>immutable</b> updates for a submodel, provided in the
 * nodeUpdateJson from the server.
 *
 */
public class NodeUpdate {
	/**
	 * The path names the submodel that the update targets.
	 */
	private final String mPath;
	/**
	 * The field reference is final, but the JSONObject it points to can still be changed by
	 * whoever holds it.
	 */
	private final JSONObject mUpdate;

	public NodeUpdate(String path, JSONObject update) {
		this.mPath = path;
		this.mUpdate = update;
	}

	public String getPath() {
		return mPath;
	}

	public JSONObject getUpdate() {
		return mUpdate;
	}

}
