/*
 * Callbacks through which ZopSocket reports connection state changes, incoming message lines and
 * errors.
 */
package com.zopim.webio;

public interface SocketListener {
	public void onConnection();
	public void onDisconnection();
	public void onNewConnection();
	public void onMessage(String message);
	public void onReconnecting();
	public void onError(String error);
}
