/*
 * Connection contract that ZopSocket drives; AndroidWebSocket implements it over a
 * WebSocketClient.
 */
package com.zopim.webio;

public interface TransportImplementation {
	public abstract void startConnection(String destination,String wsid);
	public abstract void handleSendMessage(String data);
	public abstract void handleClose();
}
