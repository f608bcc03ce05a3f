/*
 * Holds a lazily created singleton whose WebSocketClient listener maps text commands to
 * BackgroundConnection actions. "dump" sends the root node as JSON back over the same client, and
 * the other commands trigger soft or hard disconnects, connects and reconnects. debug formats a
 * one-entry JSON string keyed by param and the device model, then passes it to debugJSON, whose
 * body is empty.
 */
package com.zopim.webio;

import android.os.Build;
import android.util.Log;

import com.codebutler.android_websockets.WebSocketClient;

import java.net.URI;

public class ZopWsDebugger {
	protected static final String TAG = ZopWsDebugger.class.getSimpleName();
	static ZopWsDebugger instance = null;
	WebSocketClient wsClient = null;
	ZopWsDebugger(){
		WebSocketClient.Listener listner = new WebSocketClient.Listener(){

			@Override
			public void onMessage(byte[] data) {
			}

			@Override
			public void onMessage(String message) {
				if(message.equals("dump")){
					String string = "dump\n"+BackgroundConnection.getInstance().getRootNode().toJSONString();
					wsClient.send(string);
				}else if(message.equals("softdc")){
					BackgroundConnection.instance.testDisconnect();
				}else if(message.equals("harddc")){
					BackgroundConnection.getInstance().disconnect();
				}else if(message.equals("connect")){
					BackgroundConnection.getInstance().connect();
				}else if(message.equals("reconnect")){
					BackgroundConnection.getInstance().reconnect();
				}else if(message.equals("dcre")){
					// "dcre" runs a hard disconnect followed by a reconnect in one step.
					BackgroundConnection.getInstance().disconnect();
					BackgroundConnection.getInstance().reconnect();
				}
			}

			@Override
			public void onError(Exception error) {
				Log.e(TAG,"dump error! "+error);
			}

			@Override
			public void onDisconnect(int code, String reason) {
				Log.e(TAG,"dump onDisconnect! ");
			}

			@Override
			public void onConnect() {
				Log.e(TAG,"dump connect!");
			}
			
		};
		wsClient = new WebSocketClient(URI.create("ws://192.168.1.81:54321/client"),listner,null);
		connect();
	}
	
	public void connect(){
		//connecting the debug client is disabled
	}
 	
	public static ZopWsDebugger get(){
		if(instance == null){
			instance = new ZopWsDebugger();
		}
		// connect runs on every call to get, not only when the instance is first built.
		instance.connect();
		return instance;
	}
	public void debugJSON(String tag,String json){
	}
	public void debug(String param,String string){
		// Example: debug("DCED", "Disconnect State") produces a key of DCED followed by "..." and
		// Build.MODEL, with "Disconnect State" as its value.
		debugJSON("test","{\""+param+"..."+Build.MODEL+"\":\""+string+"\"}");
	}
}
