package com.zopim.android.service;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zopim.datanode.DataNodeFilter;
import com.zopim.datanode.DataNodeMap;
import com.zopim.datanode.DataNodeValue;
import com.zopim.datanode.KeyUpdateListener;
import com.zopim.datanode.NodeMapInterface;
import com.zopim.webio.HttpGetTask;
import com.zopim.webio.SocketListener;
import com.zopim.webio.WebIOProxies;
import com.zopim.webio.ZopSocket;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the socket and the root data tree; incoming updates are merged into the tree, and outgoing
 * commands are built here as JSON.
 */
public class ConnectionController implements SocketListener {
	private static final boolean VERBOSE_NETWORK = false;
	static final String TAG = ConnectionController.class.getSimpleName();
	public static final String[] STATUSES = { "online", "away", "invisible" };
	public static final String CONNECTION_EVENT_RECONNECTING="reconnecting", CONNECTION_EVENT_CONNECTING = "connecting", CONNECTION_EVENT_CONNECTED = "connected", CONNECTION_EVENT_DISCONNECTED = "disconnected";
	
	private ZopSocket socket;
	public int clockSkew = 0;
	String wsid=null;
	public DataNodeValue connectionStatus = new DataNodeValue();
	public int counterConnects = 0;
	public int counterReconnects = 0;
	public int counterDisconnects = 0;
	public int counterSoftDisconnects = 0;
	SimpleDateFormat fmt = new SimpleDateFormat("yyy-MM-dd HH:mm:ss", Locale.getDefault());
	SimpleDateFormat timeFormatter = new SimpleDateFormat("h:mm a", Locale.getDefault());
	DataNodeFilter chatting;
	String[] proxies=null;
	String proxyTarget=null;
	private String mPassword;
	private String mEmail;
	private String mStatus;
	public SocketListener mlistener;
	private DataNodeMap root = new DataNodeMap();
	/**
	 * Message IDs start at a random value below 100000 and go up by one per tracked send.
	 */
	int messageId = new Random().nextInt(100000);
	private String mRegid;
	
	
	public ConnectionController() {
		// when we received the login event on the socket, we can calculate the approximate time difference of the server and local device's time
		((DataNodeMap)root.getNode("connection")).addKeyUpdateListener(new KeyUpdateListener() { // hook an event listener
			@Override
			public void onKeyValueChanged(DataNodeValue value) {
				// Progress reaching 100 marks a finished login, which is the point where
				// profile.time holds the server's time in seconds.
				if(value.getKey().equals("progress$int") && value.getValue().equals(100) ) { // monitor the progress node, wait for it to be set to 100
					// intValue keeps only 32 bits, which is enough for seconds-since-epoch values
					// up to the year 2038.
					long servertime = ((Number)root.getNode("profile.time$int").getValue()).intValue();
					int localtime = (int)(System.currentTimeMillis()/(long)1000);
					// The skew is in seconds: for example, a server time of 1000 against a local
					// time of 990 gives 10.
					clockSkew = (int) (servertime - localtime); // update the skew
				}
			}
		});
	}
	
	public boolean isConnected() {
		return socket!=null && socket.isConnected(); // socket is not null and is connected
	}
	
	public DataNodeMap getRootNode() {
		return root;
	}

	public DataNodeMap getVisitorsNode() {
		return (DataNodeMap) root.getNode("livechat.visitors");
	}

	public DataNodeMap getIncomingNode() {
		return (DataNodeMap) root.getNode("livechat.queue");
	}

	public DataNodeMap getAgentsNode() {
		return (DataNodeMap) root.getNode("livechat.agents");
	}

	public DataNodeMap getChatsNode() {
		return (DataNodeMap) root.getNode("livechat.channels");
	}
	public NodeMapInterface getCurrentChatList() {
		if(chatting ==null) {
			DataNodeMap chats = getChatsNode();
			chatting = new DataNodeFilter(chats, "chatting$bool");
		}
		NodeMapInterface currentChats = chatting.getKey("true");
		return currentChats;
	}
	public void connect() {
		connect(null, null);
	}
	/**
	 * Any old socket is destroyed first so two sockets never deliver into the same tree.
	 */
	public void connect(String wsid, String regid) {
		if(socket!=null) {
			socket.destory();
		}
		socket = new ZopSocket(connectionStatus);
		socket.setProxies(proxies);
		socket.setSocketListener(this);
		// setWsid runs after the new socket exists so the socket receives the wsid too; a
		// non-empty wsid later makes login send a cookie login.
		setWsid(wsid);
		mRegid = regid;
		socket.connect();
	}
	public void testDisconnect()  {

		// Closes the transport directly, as if the connection had dropped.
		socket.transport.handleClose();
	}
	
	
	public void forgetPassword(String email) {
	  	// prepare the JSONObject to send
		JSONObject json = new JSONObject();
 		try {
			json.put("__type", "resetpassword");
	 		json.put("email", email);
			send(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getConnectionStats() {
		return socket!=null?socket.getStats():"";
	}
	

	public void setWsid(String wsid) {
		if (socket!=null) socket.setWsid(wsid);
		this.wsid = wsid;
	}

	
	public void reconnect() {
		if(socket != null) {
			socket.reconnect();
		}
	}
	public void disconnect() {
		if(socket != null) {
			socket.disconnect();
		}
	}
	public void release() {
		// Nulls the tree and the status instead of replacing them, so listeners that already hold
		// these objects see the reset.
		root.setNull();
		connectionStatus.setNull();;
	}
	
	
	public String toLocalTime(long servertime) {
		 // set the calendar to le server time's milliseconds
		Calendar cal = Calendar.getInstance(); cal.setTimeInMillis(servertime); 
		// clockSkew is server minus local time in seconds, so it is taken off as seconds.
		cal.add(Calendar.SECOND, -clockSkew);
		Date d = cal.getTime();
		return timeFormatter.format(d);
	}
	public String toLocalDate(long servertime) {
		return toLocalDate(servertime, fmt);
	}
	public String toLocalDate(long servertime, SimpleDateFormat format) {
		 // set the calendar to le server time's milliseconds
		Calendar cal = Calendar.getInstance(); cal.setTimeInMillis(servertime); 
		cal.add(Calendar.SECOND, -clockSkew);
		Date d = cal.getTime();
		return format.format(d);
	}
	@Override
	public void onMessage(String msg) {
		if(mlistener!=null) {
			mlistener.onMessage(msg);
		}
		
		// The raw message is recorded before parsing, so a crash during parsing still has it in
		// the report.
		Crashlytics.setString("Last Received", msg);
		if (msg != null) {
			try {
		        final JsonParser parser = new JsonParser();
		        final JsonObject decode = parser.parse(msg).getAsJsonObject(); // try to parse JSON, if it takes too long, we should think about doing this in the background thread
		        // Only messages carrying "path" change the tree; raw and null messages are parsed
		        // and then ignored.
		        if (decode.has("path")) { // if this is an update message
		        	JsonObject update = decode.getAsJsonObject("update");
		        	String path = decode.get("path").getAsString(); 
		        	root.update(path, update);
		        } else if(decode.has("raw")) { // if it's a raw message			
		        } else if(decode.isJsonNull()) { // and if it's null, don't do anything
		        }
			} catch(Exception e) {
				e.printStackTrace();				
			}
		}
	}
	
	
	public void disableReconnect() {
		if(socket!=null) {
			socket.enableRetryOnDisconnect(false);
		}
	}
	@Override
	public void onNewConnection() {
		// Every new connection, reconnects included, logs in again with the credentials saved most
		// recently.
		login(mEmail, mPassword, "android", mStatus);
	}
	public void setCredentials(String email, String password, String status) {
		mEmail = email;
		mPassword = password;
		mStatus = status;
	}

	private void login(String email, String password, String referrer, String status) {
        	socket.enableRetryOnDisconnect(true); // if we're trying to log in, then we want this retry on disconnect

        	JSONObject json = new JSONObject();
        	try {
            	// With a wsid the session is resumed by cookie, so the email and password are left
            	// out.
            	if(TextUtils.isEmpty(wsid)) {
            		json.put("__type", "login"); // command		
	        		json.put("email", email);
	        		json.put("password", password);
            	} else {
            		json.put("__type", "cookie");
            	}
        		json.put("status", status);
        		json.put("referrer", referrer);
        		if(!TextUtils.isEmpty(mRegid)) {
        			json.put("regid", mRegid);
        		}

                
        		socket.send(json.toString()); // sent directly so the password is not kept as the last sent data in crash reports
        		

        	} catch (JSONException e) {
        		e.printStackTrace();
			}
	}
	
	public void logout() {
    	JSONObject json = new JSONObject();
        // Retry is turned off before sending, so the disconnect that follows the logout does not
        // trigger a reconnect.
        socket.enableRetryOnDisconnect(false); // disable reconnect on disconnection
    	try {
    		json.put("__type", "logout"); // command	
    		send(json);
    	} catch (JSONException e) {
    		e.printStackTrace();
		}
	}
	public String listenToChat(DataNodeMap node) {
		String nick = node.getKey(); // grab the nick
		// The channel name is the nick with its first "visitor" replaced by "#supportchat"; a nick
		// without "visitor" is used unchanged.
		String channel = nick.replaceFirst("visitor", "#supportchat"); // create new channelname
		
		//  prepare and send it
    	JSONObject json = new JSONObject();
    	try {
    		json.put("__type", "chat.listen"); // command		
    		json.put("nick", nick);
    		json.put("channel", channel);
    		send(json);
    	} catch (JSONException e) {
    		e.printStackTrace();
		}
    	return channel;
	}
	
	
	
	
	public void updateStatus(String status) {
    	// prepare the JSONObject to send
    	JSONObject json = new JSONObject();
        // The status is remembered so the login after a reconnect uses the latest status.
        mStatus = status;
    	try {
    		json.put("__type", "set_dashboard_status"); // command
    		json.put("status", status);
    		send(json);
    	} catch (JSONException e) {
    		e.printStackTrace();
		}
	}
	public void serveNext() {
		// prepare the JSONObject to send
		JSONObject json = new JSONObject();
		try {
			json.put("__type", "chat.serve_next"); // command
			send(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void joinChat(String channel) {
		// prepare the JSONObject to send
		JSONObject json = new JSONObject();
		try {
			json.put("__type", "chat.invite"); // command
			json.put("nick", channel);
			send(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void leaveChat(String channel) {
		// prepare the JSONObject to send
		JSONObject json = new JSONObject();
		try {
			json.put("__type", "chat.leave"); // command
			json.put("channel", channel);
			send(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void sendChatMsg(String chatMsg, String channel) { // this does all the parsing of the options 
        JsonObject json = new JsonObject();

        json.addProperty("__type", "chat.msg");
        json.addProperty("channel", channel);
        
        // The first line is always the message; each later line that starts with "[option] "
        // becomes an option, and all other lines are added back to the message.
        String[] lines=chatMsg.split("\n"); // the 0th element is the top line
        String msg = lines[0];
        String prefix = "[option] "; // optionlinks MULST have this prefix available
        String options = "";
        for(int i=1; i<lines.length; i++) {
        	String line = lines[i];
        	if(line.startsWith(prefix)) { // if the line contains this prefix
        		// Options are joined with "/": for example, the lines "[option] Yes" and "[option]
        		// No" give "Yes/No" once the trailing slash is removed.
        		options+=line.substring(prefix.length())+"/"; // extract the data and prepare it to use
        	} else { // else it's a piece of the message.
        		msg+="\n"+line;
        	}
        }
        if(options.endsWith("/")) {
        	// chop off last trailing slash
        	options = options.substring(0, options.length()-1);
        }
        if(!TextUtils.isEmpty(options)) { // if there is an option to add, add it
        	json.addProperty("options", options);
        }
        json.addProperty("msg", msg);
        send(json);
	}

	public void sendChatTranscript(String channel, String email) {
		// Grab json object
		JSONObject json = new JSONObject();
		try {
			// add full message
			json.put("__type", "chat.email_chat_transcript");
			json.put("channel", channel);
			json.put("email", email);
			send(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void inviteAgent(String channel, String agent, String type_queue) {
		// Grab json object
		JSONObject json = new JSONObject();
		try {
			// add full message
			json.put("__type", "chat.invite");
			json.put("channel", channel);
			json.put("nick", agent);
			json.put("visitor", type_queue);
			send(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void updateVisitorInfo(String nick, String name, String email, String notes) {
		JsonObject json = new JsonObject();
		json.addProperty("__type", "client.update_visitor");
		json.addProperty("nick", nick);
		json.addProperty("name", name);
		json.addProperty("email", email);
		json.addProperty("notes", notes);
		send(json);
	}
	/**
	 * The JSONObject is changed in place, because the ID is added to the caller's object.
	 */
	public void send(JSONObject json) {
	    try { 
	    	json.put("__messageID", ++messageId);
	    } catch (JSONException e) {
				e.printStackTrace();
		}
    	send(json.toString());
	}

	public void send(JsonObject json) {
		json.addProperty("__messageID",++messageId);
		send(json.toString());
	}

	public void sendWithoutFeedback(JSONObject json) {
		send(json.toString());
	}
	/**
	 * Sends nothing when there is no socket, and the text is recorded as "Last Sent" only after
	 * the send call.
	 */
	public void send(String json) {
		if(socket!=null) {
			socket.send(json);
		    Crashlytics.setString("Last Sent", json);
		}
	}

	@Override
	public void onConnection() {

	}
	@Override
	public void onReconnecting() {

	}
	@Override
	public void onDisconnection() {

	}
	@Override
	public void onError(String msg) {
		EasyTracker.getTracker().sendEvent("Errors", "Disconnection", msg, 1l); 
		
	}
	public void sendTyping(String channel, String display_name, boolean isTyping) {
		// Generate JsonObject when client starts typing intentions
		JSONObject json = new JSONObject();
		try {
			json.put("__type", "chat.action.typing");
			json.put("channel", channel);
	        json.put("typing", isTyping);
	        send(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	public void grabProxyList(final Runnable runnable) {
		
		// A known target skips the HTTP fetch, and the callback runs at once on the calling
		// thread.
		if(proxyTarget!=null) {
			proxies = WebIOProxies.getProxyList(proxyTarget);
			runnable.run();
		} else {
			HttpGetTask.AsyncTaskCompleteListener<String> onComplete = new HttpGetTask.AsyncTaskCompleteListener<String>() {
				public void onTaskComplete(String result) {
					if(result != null) {
						// The target is the text between the first and last double quote; if there
						// are no quotes, the whole response is used.
						Pattern p = Pattern.compile("[\"](.*)[\"]");
						Matcher m = p.matcher(result);
						if(m.find()) {
							result = m.group(1);
						}
						proxyTarget = result;
					}
					// On a failed fetch proxyTarget keeps its null value and is still passed to
					// getProxyList, and the runnable runs either way.
					proxies = WebIOProxies.getProxyList(proxyTarget);
					runnable.run();
				}
			};
			new HttpGetTask(onComplete).execute("https://dashboard.livedesk.example/geo.js");
			
		}
	}
	
	
	public void ping() {
		if(socket != null) {
			socket.keepAlives();
		}
	}

	public void startPush(boolean enabled) {
		JsonObject json = new JsonObject();
		json.addProperty("__type", "android.push.enable");
		json.addProperty("incoming_visitors", enabled);
		send(json);
	}
	public void registerPush(String id) {
		// The regid is stored so later logins send it with the login message.
		mRegid = id;
		JsonObject json = new JsonObject();
		json.addProperty("__type", "android.push.register");
		json.addProperty("regid", id);
		send(json);
	}

	public void disablePush() {
		JsonObject json = new JsonObject();
		json.addProperty("__type", "android.push.disable");
		send(json);
	}

	public void updateAgentInfo(String display_name, String email, String title) {
		JsonObject json = new JsonObject();
		json.addProperty("__type", "client.save_agent_preferences");
		json.addProperty("display_name", display_name);
		json.addProperty("email", email);
		json.addProperty("title", title);
		send(json);
	}


}
