/*
 * Runs one chat connection session on top of a TransportImplementation. It tracks connection
 * status, chooses a proxy host, frames outgoing data and parses incoming frames, and estimates
 * round-trip time, link quality and clock skew from the timestamps each frame carries. connect
 * resets the retry count and calls reconnect, which starts the transport and arms a 10-second
 * EnsureConnectedTask; the transport then answers with onConnected or onDisconnected.
 * onDisconnected either sets a service reconnect alarm with linear backoff or settles into the
 * disconnected state. Status changes are mirrored into the statusEvent node and the
 * SocketListener.
 */
package com.zopim.webio;

import android.os.SystemClock;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.zopim.android.service.ZopService;
import com.zopim.datanode.DataNodeValue;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ZopSocket{
	final static String BASE64_CHARS = "+-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	final static String TAG = "["+ZopSocket.class.getSimpleName()+"]";
	private static final String TRACK_CONNECTIONS = "connections";
	private static final String TRACK_EVENTS = "events";
	protected String destination;
	private String wsid;
	private double quality;
	private double rtt;
	long remoteSequenceNumber=0;
	long lostFrames=0;
	long localSequenceNumber=0;
	long lastFrameTime = System.currentTimeMillis();
	/**
	 * This is the gap in ms between frames at which the integer weight in calculateClocks drops
	 * from 1 to 0.
	 */
	long HALF_ALPHA = 45000;
	double smoothSkewedTransitTimeIn=0;
	double remoteSmoothSkewedTransitTimeOut=0;
	private double clockSkew=0;
	private long timeLastAlive = 0;
	long keepAliveInterval = 15000;
	Timer connectingTimer = new Timer();
	private volatile TimerTask connectingTask;
	private boolean RETRY_ON_DISCONNECTED = true;
	enum Status {CONNECTED,DISCONNECTED,CONNECTING,DISCONNECTING,RECONNECTING,DESTORYED};
	public int retries = 0;
	private int MAX_RETRIES = 25;
	private int RETRY_DELAY = 1000;
	final int MAX_DELAY = 20000;
	/**
	 * Quality maps rtt through x^P between MIN and MAX ms, so an rtt of 50 ms or less scores 100
	 * and 1000 ms or more scores 0.
	 */
	double P = 0.1;
	double MIN = 50;
	double MAX = 1000;
	double P_MIN = Math.pow(MIN,P);
	double P_D = Math.pow(MAX,P)-P_MIN;
	int proxyCounter = 0;
	DataNodeValue mNodeListener;

	private String[] proxyList;
	public TransportImplementation transport;
	Status status = null;
	String server;
	SocketListener listener;


	String id;
	public DataNodeValue statusEvent;

	public ZopSocket(DataNodeValue node) {
		transport = new AndroidWebSocket(this);
		statusEvent = node;
	}

	public void enableRetryOnDisconnect(boolean bool){
		RETRY_ON_DISCONNECTED = bool;
	}

	public void connect(){
		status = Status.CONNECTING;
		statusEvent.setValue("connecting");
		BackgroundConnection.instance.counterConnects++;
		EasyTracker.getTracker().sendEvent(TRACK_EVENTS, TRACK_CONNECTIONS, "connects", (long) 1);
		retries = 0;//connect is called by the user, start fresh
		reconnect();
	}


	public synchronized void reconnect(){
		if(status == Status.DESTORYED) return;
		// A live connection is closed before a new one is started.
		if(status == Status.CONNECTED) transport.handleClose();
		BackgroundConnection.instance.counterReconnects++;
		EasyTracker.getTracker().sendEvent(TRACK_EVENTS, TRACK_CONNECTIONS, "reconnects", (long) 1);
		// pickProxy sees the count before this increment, so the first attempt after connect uses
		// index 0.
		pickProxy();
		retries++;
		// With no network, the attempt is skipped and onDisconnected either schedules the backoff
		// alarm or gives up.
		if(NetworkChangeReceiver.connected){
			// Cancelling the earlier watchdog keeps at most one EnsureConnectedTask pending per
			// attempt.
			stopReconnectTimer();
			if(status != Status.CONNECTING) statusEvent.setValue("reconnecting");
			EnsureConnectedTask hasConnected = new EnsureConnectedTask();
			connectingTask = hasConnected;
			connectingTimer.schedule(hasConnected, 10000);//reconnect if still not connected after 10 seconds
			transport.startConnection(destination,wsid);
		}else{//if we don't have a network connection, wait for broadcastreceiver to tell us we are back
			onDisconnected();
		}


	}

	private void stopReconnectTimer(){
		// Cancels the pending EnsureConnectedTask, then purge drops cancelled tasks.
		TimerTask task = connectingTask;
		if(task != null) task.cancel();
		connectingTimer.purge();
		// Also clears any reconnect alarm set by onDisconnected, so a manual or successful connect
		// is not followed by a stale retry.
		ZopService.mService.cancelReconnectAlarm();
	}

	private void pickProxy(){
		if(proxyList == null) proxyList = WebIOProxies.getProxyList("DEFAULT");
		// Moves to the next proxy every three retries and wraps around; with the 7-entry DEFAULT
		// list, retries 0-2 use index 0, 3-5 use index 1, and 21 wraps back to 0.
		int pointer = (int) (Math.floor(retries/3) % proxyList.length);
		String proxy = proxyList[pointer];
		destination = proxy+".zopim.com";
		setDestination(destination);
	}

	public void send(String data){
		// Data is dropped silently unless the status is CONNECTED; otherwise it is sent as a "d"
		// frame.
		if(status == Status.CONNECTED) {
			transport.handleSendMessage(generateFrame(data,"d"));
		}
	}

	public void disconnect(){
		// Turning retry off first makes the transport's later onDisconnected end in
		// disconnectState instead of scheduling a reconnect.
		this.RETRY_ON_DISCONNECTED = false;
		status = Status.DISCONNECTING;
		ZopService.mService.cancelPingAlarm();
		transport.handleClose();
	}
	public void destory(){
		stopReconnectTimer();
		this.RETRY_ON_DISCONNECTED = false;
		// Once the status is DESTORYED, reconnect, onConnected and onDisconnected all return
		// early, so the session cannot restart.
		status = Status.DESTORYED;
		ZopService.mService.cancelPingAlarm();
		if(transport != null) transport.handleClose();
	}
	public void onMessage(String message){
		processFrame(message);
	}

	public void onConnected(){
		if(status == Status.DESTORYED) return;
		status = Status.CONNECTED;
		this.stopReconnectTimer();
		retries = 0;
		if(listener != null) listener.onConnection();
	}

	public void onDisconnected(){
		if(status == Status.DESTORYED) return;

		BackgroundConnection.instance.counterSoftDisconnects++;
		EasyTracker.getTracker().sendEvent(TRACK_EVENTS, TRACK_CONNECTIONS, "softdisconnects", (long) 1);
		stopReconnectTimer();
		// Backoff grows linearly and is capped: at 3 retries it is 6000 ms, and from 10 retries on
		// it is 20000 ms. Once retries reaches 25, or retry is off, the session goes to
		// disconnectState.
		if(RETRY_ON_DISCONNECTED == true && retries < MAX_RETRIES){
			status = Status.RECONNECTING;
			if(listener != null) listener.onReconnecting();
			int backoffDelay = Math.min(MAX_DELAY,(retries*2)*RETRY_DELAY);
			ZopService.mService.setReconnectAlarm(SystemClock.elapsedRealtime()+backoffDelay);
			statusEvent.setValue("reconnecting");
		}else{
			this.disconnectState();

		}
	}
	private void disconnectState(){
		ZopWsDebugger.get().debug("DCED","Disconnect State");
		BackgroundConnection.instance.counterDisconnects++;
		EasyTracker.getTracker().sendEvent(TRACK_EVENTS, TRACK_CONNECTIONS, "disconnects", (long) 1);
		// Counters and tracking are bumped on every call, but the listener and the node hear only
		// the transition into DISCONNECTED.
		if(status != Status.DISCONNECTED){
			status = Status.DISCONNECTED;
			if(listener != null) listener.onDisconnection();
			statusEvent.setValue("disconnected");
		}
	}


	public void onError(String string) {
		listener.onError(string);
		onDisconnected();
	}

	/**
	 * A watchdog that runs 10 s after an attempt starts; it retries only if the status is still
	 * CONNECTING or RECONNECTING, because onConnected cancels it and sets CONNECTED.
	 */
	class EnsureConnectedTask extends TimerTask{
		@Override
		public void run() {
			if(status == Status.CONNECTING || status == Status.RECONNECTING) reconnect();

		}
	};

	/* Frame layout, one field per line:
	 * [sent time]\n[smooth transit time]\n[sequence]\n[remote sequence]\n[command]\n[data...]
	 */
	protected void processFrame(String payload){
		// Fields 0 to 4 must be present, a "d" or "n" frame also needs field 5, and each numeric
		// field must parse or an exception propagates.
		String[] data = payload.split("\\n");
		long remoteSentTime = Long.parseLong(data[0]);
		double remoteSmoothSkewedTransitTimeIn = Double.parseDouble(data[1]);
		long remoteSequenceNumber = Long.parseLong(data[2]);
		String command = data[4];
		// Clock estimates are updated from every frame, whatever its command.
		calculateClocks(System.currentTimeMillis(),remoteSentTime,remoteSmoothSkewedTransitTimeIn);
		if("a".equals(command)){
			transport.handleClose();
		}else if("d".equals(command)){//data
			// Only data frames go through the sequence check, while an "n" frame overwrites the
			// remote sequence directly.
			checkSequence(remoteSequenceNumber);
			if(data[5].equals("null")){
				//keep alive
			}
			// Each line from index 5 onward is delivered as its own message.
			for(int i=5;i<data.length;i++){
				if(listener != null) listener.onMessage(data[i]);
			}
		}else if("e".equals(command)){//latency test
			send("null");
		}else if("n".equals(command)){//new connection
			this.remoteSequenceNumber = remoteSequenceNumber;
			// Field 5 of a new-connection frame is the keep-alive interval in ms, which keepAlives
			// uses for the ping alarm.
			keepAliveInterval = Long.parseLong(data[5]);
			this.keepAlives();
			if(listener != null) listener.onNewConnection();
		}else if("p".equals(command)){//ping

		}
	}

	String generateFrame(String data,String command){
		StringBuilder frame = new StringBuilder();
		// localSequenceNumber is post-incremented, so frames are numbered 0, 1, 2 and so on, and
		// each frame echoes the last remote sequence seen.
		frame.append(System.currentTimeMillis()).append("\n").append(smoothSkewedTransitTimeIn).append("\n").append(localSequenceNumber++).append("\n").append(remoteSequenceNumber).append("\n").append((command==null)?"d":command).append("\n").append(data);
		return frame.toString();
	}


	private void checkSequence(long sequence){//Check for lost frames and update the remote sequence number
		// Example: if the last sequence seen was 4 and 7 arrives, 2 frames are added to
		// lostFrames.
		if(this.remoteSequenceNumber+1 != sequence){
			long lost = (sequence - (this.remoteSequenceNumber + 1));
			lostFrames += lost;
		}
		this.remoteSequenceNumber = sequence;
	}

	public void keepAlives(){
		// The alarm is cleared on every call and re-armed only while connected, so each call
		// pushes the next ping a full interval later and sends a "null" data frame.
		ZopService.mService.cancelPingAlarm();
		if(status == Status.CONNECTED){
			ZopService.mService.setPingAlarm(
					SystemClock.elapsedRealtime()+this.keepAliveInterval	
					);
			send("null");
		}
	}

	private void calculateClocks(long localSentTime,long remoteSentTime,double remoteSmoothSkewedTransitTimeOutValue){
		// This difference is the one-way transit time plus the offset between the two clocks.
		long localTransitTimeOut = localSentTime - remoteSentTime;
		long timeDelta = localSentTime - lastFrameTime;
		// Integer division gives weight 1 when frames are less than 45000 ms apart, which keeps
		// the old value; otherwise it gives 0, which replaces it with the new sample (10000 ms →
		// 10000/45000 = 0 → 1/1 = 1; 50000 ms → 1 → 1/2 = 0).
		long weight = 1/(1+(timeDelta/HALF_ALPHA));
		if(smoothSkewedTransitTimeIn > 0){
			smoothSkewedTransitTimeIn = (weight*smoothSkewedTransitTimeIn+ (1-weight)*localTransitTimeOut);
		}else{
			smoothSkewedTransitTimeIn = localTransitTimeOut;
		}
		remoteSmoothSkewedTransitTimeOut = remoteSmoothSkewedTransitTimeOutValue;
		if(smoothSkewedTransitTimeIn > 0 && remoteSmoothSkewedTransitTimeOut > 0){
			rtt = smoothSkewedTransitTimeIn + remoteSmoothSkewedTransitTimeOut;
			// Example: an rtt of 200 ms gives (200^0.1 - 50^0.1) / (1000^0.1 - 50^0.1) ≈ 0.426, so
			// quality becomes floor(57.4) = 57.
			quality = 100 * (1 - (Math.pow(rtt, P) - P_MIN) / P_D);
			quality = Math.floor(quality);
			quality = Math.min(100, Math.max(0, quality));
			// Skew is the one-way time beyond half the rtt, smoothed 0.9/0.1 once it is positive,
			// while a zero or negative previous value is replaced outright.
			double clockSkewNew = localTransitTimeOut - (rtt / 2);
			if(clockSkew > 0){
				clockSkew = 0.9 * clockSkew + 0.1 * clockSkewNew;
			}else{
				clockSkew = clockSkewNew;
			}
		}
		lastFrameTime = localSentTime;
		timeLastAlive = localSentTime;
	}

	public double getClockSkew(){
		return clockSkew;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}


	public void setWsid(String wsid) {
		this.wsid = wsid;
	}

	protected void debugStats(){
		Log.v(TAG,"Lost frames: "+lostFrames);
		Log.v(TAG,"Remote Sequence Number: "+remoteSequenceNumber);
		Log.v(TAG,"Local Sequence Number: "+localSequenceNumber);
		Log.v(TAG,"Quality: "+quality);
		Log.v(TAG,"RTT: "+rtt);
	}
	public String getStats(){
		return "Lost frames: "+lostFrames+"\n"+
				"Remote Sequence Number: "+remoteSequenceNumber+"\n"+
				"Local Sequence Number: "+localSequenceNumber+"\n"+
				"Quality: "+quality+"\n"+
				"RTT: "+rtt+"\n"+
				"Proxy: "+destination;
	}
	public  String generateId(int length){
		// Draws each of the length characters from the 64-character BASE64_CHARS alphabet using
		// java.util.Random.
		Random rn = new Random();
		String chars = BASE64_CHARS;
		String id = "";
		for(int index=0;index<length;index++){
			id += chars.charAt(rn.nextInt(chars.length()));
		}
		return id;
	}

	public void setSocketListener(SocketListener socketListener){
		this.listener = socketListener;
	}


	public boolean isConnected() {
		return (status == Status.CONNECTED);
	}

	public void setProxies(String[] strings) {
		proxyList = strings;
	}

}
