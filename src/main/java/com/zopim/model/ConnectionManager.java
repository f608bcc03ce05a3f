package com.zopim.model;

import com.zopim.model.dto.Connection;

/**
 * Holds the connection state.
 * 
 * <p>
 * Listeners can be registered to various changes of the connection.
 *
 */
public interface ConnectionManager extends Manager {

	/**
	 * Each listenTo method fires on a different change of the one Connection object that
	 * getConnection returns.
	 */
	public abstract void listenToLoaded(Callback<Connection> callback);
	
	public abstract void listenToStatusCode(Callback<Connection> callback);

	public abstract void listenToLoggedIn(Callback<Connection> callback);

	public abstract void removeListener(Callback<?> callback);

	public abstract Connection getConnection();

}
