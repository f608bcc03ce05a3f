package com.zopim.model;

import java.util.List;

import org.json.JSONException;

/**
 * Interface that is used for managing submodels of the ChatModel.
 * 
 * <p>
 * Please assume all implementing classes are to be thread safe, i.e. to be used
 * across different threads. If any concurrency issues occur, please check that
 * lock is acquired on the calling thread, so as to avoid inconsistent states.
 *
 */
public interface Manager {

	/**
	 * May throw JSONException while reading the JSON payloads of the updates it receives.
	 */
	public abstract void parse(List<NodeUpdate> nodeUpdateList, ChatModel chatModel) throws JSONException;

	public abstract void reset();

	public abstract void clear();

}
