package com.zopim.model;

/**
 * Executes work that is dispatched to it.
 *
 */
public interface Dispatcher {

	/**
	 * The implementation decides which thread or queue runs the runnable.
	 */
	public abstract void dispatch(Runnable runnable);

}
