package com.zopim.model;

import java.text.ParseException;

/**
 * An interface of a method that should be invoked when data changes.
 * 
 * <p>
 * This is a way to notify any registered listeners when state changes
 * inside the model, such that listeners can react accordingly with the data.
 * <p>
 * Generic type is used. Listeners using this agents
 * should cast the value to correct type in the
 * response, if this is used for an argument with more than one kind of type.
 *
 */
public interface Callback <T> {

	/**
	 * Declared to throw ParseException, so callers that invoke listeners must handle or propagate
	 * it.
	 */
	void response(T result) throws ParseException;
}
