/*
 * Adapts a WebSocketClient to the TransportImplementation contract for one ZopSocket.
 * startConnection builds the endpoint URI, and reconnect opens a fresh client for each attempt.
 * The client's callbacks are forwarded to the parent as onConnected, processFrame and
 * onDisconnected, with socket errors routed through the same disconnect path. Outgoing frames go
 * straight to the current client unless the pending flag diverts them into a queue, which
 * onConnect flushes in order.
 */
package com.zopim.webio;

import android.text.TextUtils;

import com.codebutler.android_websockets.WebSocketClient;
import com.zopim.android.service.ZopService;

import java.io.EOFException;
import java.net.SocketException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class AndroidWebSocket implements TransportImplementation,WebSocketClient.Listener{
	WebSocketClient websocket;
	boolean secure = true;
	int retries = 0;
	final int MAX_RETRIES=15;
	int RETRY_DELAY=2000;
	final int MAX_DELAY = 20000;
	String uri;
	ZopSocket socket;
	long started;
	boolean pending = false;
	ArrayList<String> queue = new ArrayList<String>();
	String wsid = null;
	public boolean allowDisconnect = false;//if set, a lost connection is not transparently reconnected
	static final String TAG = AndroidWebSocket.class.getSimpleName();
	private boolean transparentReconnect = false;
	private boolean disconnected = true;
	
	public AndroidWebSocket(ZopSocket parent){
		socket = parent;
	}
	
	
	@Override
	public void startConnection(String destination,String wsid) {
		if(secure){
			// The random 16-character path segment from generateId makes each session URI
			// distinct, and reconnect adds a /c/<millis> suffix for every attempt.
			uri = "wss://"+destination+":443/s/d/ws/"+socket.generateId(16);
		}else{
			uri = "ws://"+destination+":80/s/d/ws/"+socket.generateId(16);
		}
		this.wsid = wsid;
		reconnect();
	}

	private synchronized void reconnect(){
		// Operator precedence groups this as (client exists and is connected) or (no disconnect
		// reported since the last reconnect), so the previous client is closed before it is
		// replaced.
		if(websocket != null && websocket.isConnected() || !disconnected) websocket.disconnect();
		disconnected = false;
		String clock = "/c/"+System.currentTimeMillis();
		String target = uri+clock;
		List<BasicNameValuePair> extraHeaders = null;
		// The wsid is sent as a Cookie header only when it is non-empty; otherwise the client gets
		// null headers.
		if(!TextUtils.isEmpty(wsid)) extraHeaders = Arrays.asList(new BasicNameValuePair("Cookie", "wsid="+wsid));
		
		// When the service holds a wake lock, it is handed to the client; otherwise the
		// three-argument constructor is used.
		if(ZopService.wakeLock != null) {
			websocket = new WebSocketClient(URI.create(target), this, extraHeaders,ZopService.wakeLock);
		} else {
		    websocket = new WebSocketClient(URI.create(target), this, extraHeaders);
		}
		
		websocket.connect();
	}
	
	@Override
	public void onConnect() {
		if(pending){
			pending = false;
			for(String data:queue){
				handleSendMessage(data);
			}
			queue.clear();
			retries = 0;
			
		}else{
			started = System.currentTimeMillis();
			socket.onConnected();
		}
	}

	@Override
	public void onMessage(String message) {
		socket.processFrame(message);
	}

	@Override
	public void onMessage(byte[] data) {
	}

	@Override
	public void onDisconnect(int code, String reason) {
		// Setting this flag lets the next reconnect skip closing a client that has already gone.
		disconnected = true;
		// When allowDisconnect is set or transparent reconnect is off, the loss is passed up, and
		// ZopSocket decides whether to retry.
		if(!transparentReconnect || allowDisconnect){
			socket.onDisconnected();
		}else{
			if(retries < MAX_RETRIES){
				int backoffDelay = Math.min(MAX_DELAY,(retries*2)*RETRY_DELAY);
				long delayMillis = backoffDelay;
				try {
					Thread.sleep(delayMillis);
				} catch (InterruptedException e) {
					e.printStackTrace();
					
				}
				pending = true;
				reconnect();
				retries++;
			}else{
				pending = false;
				socket.onDisconnected();
			}
		}
		
	}

	@Override
	public void onError(Exception error) {
		// A SocketException (code 99) and any other non-EOF error (code -1) are both treated as a
		// disconnect, while an EOFException produces no callback at all.
		if(error instanceof SocketException){
			onDisconnect(99,"SocketException");
		}else if(error instanceof EOFException){
			//EOF is ignored
		}else{
			onDisconnect(-1,"DC: "+error);
		}
	}

	@Override
	public void handleSendMessage(String data) {
		// While pending, frames are held in queue in their send order instead of being written to
		// the client.
		if(pending){
			queue.add(data);
		}else{
			websocket.send(data);
		}
	}

	@Override
	public void handleClose() {
		if(websocket != null) websocket.disconnect();
	}
}
