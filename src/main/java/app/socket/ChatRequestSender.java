/*
 * Builds JSON command objects for chat, visitor, history and push operations, each tagged with a
 * "__type" value, and routes nearly all of them through sendRequest. sendRequest stamps each
 * payload with an id from a static counter and wraps it in a PendingRequest. When the session is
 * ready it registers the request and writes it to the connection at once; otherwise it hands the
 * request to the queue only. Readiness needs sessionLoaded, a non-null connection and a CONNECTED
 * state, so init and setSessionLoaded must run before anything is sent. sendChatMessage also
 * pushes a local log update to the connection's listener and, while no session is loaded, keeps
 * per-channel unsent entries that getUnsentMessages and restoreUnsentMessages expose.
 */
package app.socket;

import com.zopim.model.AgentStatus;
import com.zopim.model.dto.LogEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.support.Comparisons;
import app.support.Logger;
import app.support.LoggerFactory;

import chat.ChatApi;
import chat.ChatCommand;
import chat.connection.ChatConnection;
import chat.connection.PendingRequest;
import chat.connection.RequestQueue;
import chat.ResponseCallback;

import history.HistoryQueryBuilder;
import history.HistorySort;

import app.socket.client.SocketListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * init registers each instance as the listener of the RequestQueue it is given, which is how it
 * takes part in the queue's connection callbacks.
 */
public class ChatRequestSender implements ChatApi, RequestQueue.ConnectionCallback {

    private static final Logger log = LoggerFactory.getLogger(ChatRequestSender.class);
    /**
     * Static, so all instances share one id sequence. sendRequest reads it and increments it under
     * a lock, so ids start at 0 and go up by one per request.
     */
    private static volatile long messageCounter = 0;
    /**
     * Keyed by channel id. Entries are UNSENT agent messages recorded by sendChatMessage while no
     * session is loaded. init clears this map, restoreUnsentMessages merges into it, and
     * getUnsentMessages returns this same instance.
     */
    private final Map<String, List<LogEntry>> unsentMessages = new HashMap<>();
    /**
     * Set only by init. A null value sends sendRequest down the delayed-registration path.
     */
    private RequestQueue requestQueue;
    private ChatConnection connection;
    /**
     * Used only by searchChatHistory to fold the text, sender, tag and date filters into one query
     * string.
     */
    private HistoryQueryBuilder historyQueryBuilder = new HistoryQueryBuilder();
    /**
     * Changed only through setSessionLoaded. It is one of the three readiness conditions, and
     * sendChatMessage also checks it directly when choosing between sending and storing.
     */
    private boolean sessionLoaded;

    /**
     * Writes the caller's JSON as it is. It adds no "__messageID" and registers no PendingRequest,
     * and it returns false without sending when the session is not ready.
     */
    @Override
    public boolean sendIfConnected(final JSONObject command) {
        // it is also possible connection or requestQueue is changed to null
        // while the isSessionReady returned true
        final ChatConnection conn = connection;
        if (isSessionReady()) {
            conn.send(command.toString());
            return true;
        } else {
            log.warn("Can't send a request without a connection");
            return false;
        }
    }

    /**
     * Typing notices go out under DO_NOT_TRACK with no custom metadata. In every request builder
     * here, a JSONException is logged and no request is made.
     */
    @Override
    public final void sendTyping(String channel, String nick, boolean isTyping, ResponseCallback responseCallback) {

        final JSONObject data = new JSONObject();

        try {
            data.put("__type", "chat.action.typing");
            data.put("channel", channel);
            data.put("typing", isTyping);
            sendRequest(ChatCommand.DO_NOT_TRACK, data, null, responseCallback);
        } catch (JSONException e) {
            log.infoThrowable(e, "Error sending 'chat.action.typing': %s", e.getMessage());
        }
    }

    /**
     * The visitor name is sent unchanged as "nick". inviteAgent uses the same "chat.invite" type
     * but adds an "agent:" prefix.
     */
    @Override
    public final void sendChatInvite(String visitorName, Map<String, String> customMetadata, ResponseCallback responseCallback) {

        final JSONObject data = new JSONObject();

        try {
            data.put("__type", "chat.invite");
            data.put("nick", visitorName);
            sendRequest(ChatCommand.JOIN_CHAT, data, customMetadata, responseCallback);
        } catch (JSONException e) {
            log.infoThrowable(e, "Error sending 'chat.invite': %s", e.getMessage());
        }
    }

    /**
     * The tag type is fixed at "predefined", so only that kind of tag list is requested.
     */
    @Override
    public void getTags(Map<String, String> customMetadata, ResponseCallback responseCallback) {
        final JSONObject data = new JSONObject();

        try {
            data.put("__type", "chat_tags.get");
            data.put("tag_type", "predefined");
            sendRequest(ChatCommand.GET_TAGS, data, customMetadata, responseCallback);
        } catch (JSONException e) {
            log.infoThrowable(e, "Error sending 'get tags' message: %s", e.getMessage());
        }
    }

    @Override
    public final void enablePush(ResponseCallback responseCallback) {

        final JSONObject data = new JSONObject();

        try {
            data.put("__type", "android.push.enable");
            sendRequest(ChatCommand.DO_NOT_TRACK, data, null, responseCallback);
        } catch (JSONException e) {
            log.infoThrowable(e, "Error sending 'android.push.enable' message: %s", e.getMessage());
        }
    }

    /**
     * The four notification flags are sent as JSON booleans next to the registration id, all in
     * one DO_NOT_TRACK request.
     */
    @Override
    public void registerPush(String regId, boolean pushIncomingVisitors, boolean pushIncomingChats, boolean pushTriggered, boolean pushOperatingHoursTransition, ResponseCallback responseCallback) {

        final JSONObject data = new JSONObject();

        try {
            data.put("__type", "android.push.register");
            data.put("regid", regId);
            data.put("push_incoming_visitors", pushIncomingVisitors);
            data.put("push_incoming_chats", pushIncomingChats);
            data.put("push_triggered", pushTriggered);
            data.put("push_operating_hours_transition", pushOperatingHoursTransition);
            sendRequest(ChatCommand.DO_NOT_TRACK, data, null, responseCallback);
        } catch (JSONException e) {
            log.infoThrowable(e, "Error sending 'registerPush' message: %s", e.getMessage());
        }
    }

    @Override
    public void unregisterPush(ResponseCallback responseCallback) {

        final JSONObject data = new JSONObject();

        try {
            data.put("__type", "android.push.unregister");
            sendRequest(ChatCommand.DO_NOT_TRACK, data, null, responseCallback);
        } catch (JSONException e) {
            log.infoThrowable(e,"Error sending 'android.push.unregister' message: %s", e.getMessage());
        }
    }

    @Override
    public final void serveNextChat(ResponseCallback responseCallback) {

        final JSONObject data = new JSONObject();

        try {
            data.put("__type", "chat.serve_next");
            sendRequest(ChatCommand.DO_NOT_TRACK, data, null, responseCallback);
        } catch (JSONException e) {
            log.infoThrowable(e, "Error sending 'chat.serve_next': %s", e.getMessage());
        }
    }

    /**
     * Same payload shape as emailChatHistoryTranscripts: the session ids go under "query" and the
     * addresses under "emails". Only the "__type" and the ChatCommand differ.
     */
    @Override
    public void exportSessionInfo(List<String> emails, List<String> sessionIds, Map<String, String> customMetadata, ResponseCallback responseCallback) {
        final JSONObject data = new JSONObject();

        try {
            data.put("__type", "history.export_session_info");
            data.put("emails", new JSONArray(emails));
            data.put("query", new JSONArray(sessionIds));
            sendRequest(ChatCommand.CHAT_HISTORY_EMAIL_INFO, data, customMetadata, responseCallback);
        } catch (JSONException e) {
            log.infoThrowable(e, "Error sending 'send chat history email info' message: %s", e.getMessage());
        }
    }

    @Override
    public void emailChatHistoryTranscripts(List<String> emails, List<String> sessionIds, Map<String, String> customMetadata, ResponseCallback responseCallback) {

        final JSONObject data = new JSONObject();

        try {
            data.put("__type", "history.bulk_email_transcript");
            data.put("emails", new JSONArray(emails));
            data.put("query", new JSONArray(sessionIds));
            sendRequest(ChatCommand.CHAT_HISTORY_EMAIL_TRANSCRIPT, data, customMetadata, responseCallback);
        } catch (JSONException e) {
            log.infoThrowable(e, "Error sending 'send chat history email transcript' message: %s", e.getMessage());
        }

    }

    /**
     * The session ids go under "ids" here, not "query" as in the export and email requests.
     */
    @Override
    public void deleteChatHistory(List<String> sessionIds, Map<String, String> customMetadata, ResponseCallback responseCallback) {

        final JSONObject data = new JSONObject();

        try {
            data.put("__type", "history.delete_sessions");
            data.put("ids", new JSONArray(sessionIds));
            sendRequest(ChatCommand.CHAT_HISTORY_DELETE, data, customMetadata, responseCallback);
        } catch (JSONException e) {
            log.infoThrowable(e,"Error sending 'send delete chat history items' message: %s", e.getMessage());
        }
    }

    /**
     * The read state is sent as a number, not a boolean: unread true becomes 1 and false becomes
     * 0.
     */
    @Override
    public void setChatHistoryStatus(List<String> sessionIds, boolean unread, Map<String, String> customMetadata, ResponseCallback responseCallback) {

        final JSONObject data = new JSONObject();

        try {
            data.put("__type", "history.set_status");
            data.put("unread", unread ? 1 : 0);
            data.put("ids", new JSONArray(sessionIds));
            sendRequest(ChatCommand.CHAT_HISTORY_SET_STATUS, data, customMetadata, responseCallback);
        } catch (JSONException e) {
            log.infoThrowable(e,"Error sending 'send set chat history status unread | read' message: %s", e.getMessage());
        }
    }


    /**
     * Common path for tracked requests. It assigns the id, builds the PendingRequest and then
     * either sends now or defers, depending on isSessionReady and whether a queue exists.
     */
    private void sendRequest(final ChatCommand chatCommand, final JSONObject data, final Map<String, String> customMetadata, final ResponseCallback responseCallback) {

        long messageId;

        // Taking the id and incrementing it inside one block keeps two calls on this instance from
        // getting the same id. For example, a counter of 7 gives id 7 and leaves 8. The id is
        // written into data, so the sent text and the PendingRequest carry the same value.
        synchronized (this) {
            messageId = messageCounter;
            messageCounter++;

            try {
                data.put("__messageID", messageId);
            } catch (JSONException e) {
                log.warn("Error adding messageID", e.getMessage());
            }
        }

        /* wrap the data and add to requests map */
        final PendingRequest pendingRequest = new PendingRequest(chatCommand, data, messageId, customMetadata, responseCallback);
        // conn is read before the readiness check, so the send below uses this snapshot even if
        // the field changes after isSessionReady returns.
        final ChatConnection conn = connection;
        // Ready path: the request goes to the queue with the flag true before the data is written
        // to the socket.
        if (isSessionReady()) {
            // SESSION IS READY
            if (requestQueue != null) {
                requestQueue.addRequest(pendingRequest, true);
            }
            // This runs even when requestQueue is null. In that case the request is sent but no
            // PendingRequest is registered for it.
            conn.send(data.toString());
        } else {
            // SESSION IS NOT READY

            // try to wait a bit in case the requestQueue is not registered currently
            if (requestQueue == null) {
                // No queue and not ready: a background thread waits 500 ms and then registers the
                // request with the flag false, but only if a queue has been set by then. If none
                // has, nothing more happens to this request. An interrupt just ends the wait
                // early.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        	// do-nothing
                        }

                        if (requestQueue != null) {
                            requestQueue.addRequest(pendingRequest, false);
                        }
                    }
                }).start();
            } else {
                // A queue exists but the session is not ready, so the request is registered with
                // the flag false and nothing is written to the connection here.
                requestQueue.addRequest(pendingRequest, false);
            }
        }
    }

    /**
     * Reads the fields fresh on every call. All three conditions must hold: session loaded,
     * connection set and connection state CONNECTED.
     */
    private boolean isSessionReady() {
        return sessionLoaded
                && connection != null
                && connection.getState() == SocketListener.ConnectionState.CONNECTED;
    }

    /**
     * The q parameter is overwritten with the builder's combined query. start and rows pass
     * through as paging values.
     */
    @Override
    public void searchChatHistory(int start, int rows, String q, String sender, List<String> tags, Long dateFrom, Long dateTo, HistorySort sort, Map<String, String> customMetadata, final ResponseCallback responseCallback) {

        final JSONObject data = new JSONObject();

        try {
            data.put("__type", "history.search_v2");
            q = historyQueryBuilder.buildQuery(q, sender, tags, dateFrom, dateTo);

            // A query that is empty or all whitespace leaves out the "q" key entirely rather than
            // sending an empty string.
            if (!q.trim().equals("")) {
                data.put("q", q);
            }

            data.put("start", start);
            data.put("rows", rows);
            // The sort is always on the "ts" field, with the direction taken from HistorySort: a
            // value v becomes "ts:v".
            data.put("sort", "ts:" + sort.getValue());
            sendRequest(ChatCommand.CHAT_HISTORY, data, customMetadata, responseCallback);
        } catch (JSONException e) {
            log.infoThrowable(e, "Error sending 'request chat history' message: %s", e.getMessage());
        }
    }
    
    @Override
    public void fetchChatHistorySession(String sessionId, Map<String, String> customMetadata, final ResponseCallback responseCallback) {

        final JSONObject data = new JSONObject();

        try {
            data.put("__type", "history.fetch_session");
            data.put("id", sessionId);
            sendRequest(ChatCommand.CHAT_HISTORY_MESSAGES, data, customMetadata, responseCallback);
        } catch (JSONException e) {
            log.infoThrowable(e, "Error sending 'request chat history logs' message: %s", e.getMessage());
        }
    }

    /**
     * Changes the id in two steps. First the first "-" anywhere becomes ".", then every "visitor:"
     * is removed, not only a leading one. For example, "visitor:a-b-c" becomes "visitor:a.b-c" and
     * then "a.b-c".
     */
    @Override
    public void updateVisitorNotes(String id, String visitorNotes, Map<String, String> customMetadata, ResponseCallback responseCallback) {
        final JSONObject data = new JSONObject();

        try {
            data.put("__type", "client.update_visitor_scribe");
            // first '-' becomes '.', the 'visitor:' prefix is stripped
            data.put("id", id.replaceFirst("-", ".").replaceAll("visitor:", ""));
            data.put("notes", visitorNotes);
            sendRequest(ChatCommand.UPDATE_VISITOR_PROFILE, data, customMetadata, responseCallback);

        } catch (JSONException e) {
            log.infoThrowable(e, "Error sending 'client.update_visitor': %s", e.getMessage());
        }
    }

    /**
     * Uses the same "__type" and id change as updateVisitorNotes. Phone, name and email are always
     * put, but notes are added only when non-null.
     */
    @Override
    public final void updateVisitorProfile(final String id, final String visitorName, final String email, final String phone, final String visitorNotes, Map<String, String> customMetadata, final ResponseCallback responseCallback) {
        final JSONObject data = new JSONObject();

        try {
            data.put("__type", "client.update_visitor_scribe");
            // first '-' becomes '.', the 'visitor:' prefix is stripped
            data.put("id", id.replaceFirst("-", ".").replaceAll("visitor:", ""));
            data.put("phone", phone);
            data.put("name", visitorName);
            data.put("email", email);
            if (visitorNotes != null) {
                data.put("notes", visitorNotes);
            }
            sendRequest(ChatCommand.UPDATE_VISITOR_PROFILE, data, customMetadata, responseCallback);

        } catch (JSONException e) {
            log.infoThrowable(e, "Error sending 'client.update_visitor': %s", e.getMessage());
        }
    }

    /**
     * The nick always gets an "agent:" prefix, so "bob" is sent as "agent:bob". Unlike
     * sendAgentInviteToJoin, there is no check for a prefix already present.
     */
    @Override
    public final void inviteAgent(String nick, Map<String, String> customMetadata, ResponseCallback responseCallback) {

        final JSONObject data = new JSONObject();

        try {
            data.put("__type", "chat.invite");
            data.put("nick", "agent:" + nick);
            sendRequest(ChatCommand.INVITE_AGENT, data, customMetadata, responseCallback);
        } catch (JSONException e) {
            log.infoThrowable(e, "Error sending 'chat.invite': %s", e.getMessage());
        }
    }

    /**
     * The target nick is normalized so it carries exactly one "agent:" prefix: "ann" and
     * "agent:ann" are both sent as "agent:ann".
     */
    @Override
    public final void sendAgentInviteToJoin(String channel, String targetAgent, String visitor, Map<String, String> customMetadata, ResponseCallback responseCallback) {
        final JSONObject data = new JSONObject();

        try {
            data.put("__type", "chat.invite");
            data.put("channel", channel);
            if (targetAgent.startsWith("agent:")) {
                data.put("nick", targetAgent);
            } else {
                data.put("nick", "agent:" + targetAgent);
            }
            data.put("visitor", visitor);
            sendRequest(ChatCommand.INVITE_AGENT_TO_JOIN, data, customMetadata, responseCallback);
        } catch (JSONException e) {
            log.infoThrowable(e, "Error sending 'chat.invite': %s", e.getMessage());
        }
    }

    /**
     * Splits the text into a body and options. The first line is always body, and each later line
     * starting with "[option] " becomes an option. For example, "Pick\n[option] Yes\n[option]
     * No\nOk" gives msg "Pick\nOk" and options "Yes/No". currentTime must be non-null because it
     * is unboxed for the +1.
     */
    @Override
    public final void sendChatMessage(String message, final String channel, final Long currentTime, String displayName, String senderNickname, long clientId, final String from, final String to, ResponseCallback responseCallback) {

        final JSONObject data = new JSONObject();
        final String[] chunks = message.split("\n");
        String options = "";
        StringBuffer buffer = new StringBuffer(chunks[0]);

        for (int i = 1; i < chunks.length; i++) {
            String s = chunks[i];
            if (s.startsWith("[option] ")) {
                options += s.substring("[option] ".length()) + "/";
            } else {
                buffer.append("\n");
                buffer.append(s);
            }
        }

        // The loop leaves a "/" after every option, so one trailing slash is removed: "Yes/No/"
        // becomes "Yes/No".
        if (options.endsWith("/")) {
            options = options.substring(0, options.length() - 1);
        }

        try {
            data.put("__type", "chat.msg");
            data.put("channel", channel);

            // The "options" key is sent only when at least one option line was found.
            if (!Comparisons.isNullOrEmpty(options)) {
                data.put("options", options);
            }
            data.put("msg", buffer.toString());
            // The same currentTime+1 value is used by buildLogUpdate and createAgentLogEntry, so
            // the sent timestamp, the local log key and the stored entry id match. For example,
            // 1000 gives 1001 in all three.
            data.put("timestamp", currentTime + 1L);

            // The routing fields are added only as a pair. If either one is null, neither is sent.
            if (from != null && to != null) {
                data.put("from", from);
                data.put("to", to);
            }

            // The local log update is fed to the message handler before the send decision, so when
            // a connection exists the message appears in the channel whether or not it is sent now.
            final JSONObject obj = buildLogUpdate(buffer.toString(), channel, options, currentTime, displayName, senderNickname, clientId, LogEntry.Status.PENDING.ordinal());
            // add the log update
            final ChatConnection conn = connection;
            // The local update goes to the listener as a one-element message array, using the
            // connection snapshot taken just above.
            if (conn != null) {
                conn.getListener().onMessages(conn, new String[]{obj.toString()});
            }

            // This check omits the connection state. With a loaded session and a disconnected
            // socket, the message still goes to sendRequest, which then hands it to the queue
            // instead of storing it here.
            if (connection != null && sessionLoaded) { // session is loaded
                sendRequest(ChatCommand.DO_NOT_TRACK, data, null, responseCallback);
            } else {  // session is not loaded yet, store the unsent messages
                log.warn("Session not loaded, storing unsent message");
                // The per-channel list is created on first use and stored in the map before the
                // entry is added.
                List<LogEntry> unsentLogs = unsentMessages.get(channel);
                if (unsentLogs == null) {
                    unsentLogs = new ArrayList<>();
                    unsentMessages.put(channel, unsentLogs);
                }
                // The stored entry is marked UNSENT, while the local update shown above was marked
                // PENDING.
                final LogEntry unsentMsg = createAgentLogEntry(buffer.toString(), options, currentTime, displayName, senderNickname, clientId);
                // Duplicates, as judged by LogEntry's equals, are skipped, so sending the same
                // message again while offline does not add a second entry.
                if (!unsentLogs.contains(unsentMsg)) {
                    unsentLogs.add(unsentMsg);
                }
            }
        } catch (JSONException e) {
            log.infoThrowable(e, "Error sending 'chat.msg': %s", e.getMessage());
        }
    }

    /**
     * Builds the same message as the local update, but as a LogEntry. Id and timestamp are both
     * currentTime+1, and the "/"-joined options are split back into an array: "Yes/No" becomes
     * ["Yes","No"], and blank or null becomes null.
     */
    private LogEntry createAgentLogEntry(final String message, final String options, final Long currentTime, final String displayName, final String senderNickname, final long clientId) {
        final long time = currentTime + 1;
        final LogEntry unsentMsg = new LogEntry();
        unsentMsg.setId(time);
        unsentMsg.setMessage(message);
        unsentMsg.setOptions(options == null || options.trim().isEmpty() ? null : options.split("/"));
        unsentMsg.setType(LogEntry.Type.AGENT_MSG);
        unsentMsg.setStatus(LogEntry.Status.UNSENT);
        unsentMsg.setClientId(clientId);
        unsentMsg.setTimeStamp(time);
        unsentMsg.setDisplayName(displayName);

        // The nickname is normalized to carry one "agent:" prefix, matching buildLogUpdate.
        if (senderNickname.startsWith("agent:")) {
            unsentMsg.setNickname(senderNickname);
        } else {
            unsentMsg.setNickname("agent:" + senderNickname);
        }
        return unsentMsg;
    }

    /**
     * Produces {"path":"livechat.channels","update":{channel:{"log":{"<time>":entry}}}}, where
     * each entry key carries a type suffix such as $string, $int or $bool. JSONException is passed
     * on to the caller, and sendChatMessage catches it.
     */
    @Override
    public JSONObject buildLogUpdate(final String message, final String channel, final String rawOptions, final Long currentTime, String displayName, String senderNickname, long clientId, int status) throws JSONException {
        final JSONObject obj = new JSONObject();
        final JSONObject update = new JSONObject();
        obj.put("path", "livechat.channels");
        obj.put("update", update);
        final JSONObject channelUpdate = new JSONObject();
        update.put(channel, channelUpdate);

        final JSONObject entry = new JSONObject();
        final JSONObject logEntries = new JSONObject();
        // The log key is the timestamp plus one as a string. This is the same value the outgoing
        // "chat.msg" uses as its timestamp.
        final long time = currentTime + 1;
        logEntries.put(String.valueOf(time), entry);
        entry.put("display_name$string", displayName);

        if (senderNickname.startsWith("agent:")) {
            entry.put("nick$string", senderNickname);
        } else {
            entry.put("nick$string", "agent:" + senderNickname);
        }

        entry.put("type$string", "chat.msg");
        entry.put("msg$string", message);
        entry.put("client_id$int", clientId);
        // Marks the entry as created on this device rather than received from the server.
        entry.put("local$bool", true);
        entry.put("timestamp$int", time);
        entry.put("status$int", status);

        if (!Comparisons.isNullOrEmpty(rawOptions)) {
            entry.put("options$string", rawOptions);
        }

        channelUpdate.put("log", logEntries);

        return obj;
    }

    /**
     * The tags are copied in the given order. visitorTags must be non-null because the for-each
     * loop dereferences it.
     */
    @Override
    public void setChatTags(String channel, String[] visitorTags, Map<String, String> customMetadata, ResponseCallback responseCallback) {

        final JSONObject data = new JSONObject();
        try {
            data.put("__type", "chat.tag");
            data.put("channel", channel);
            final JSONArray array = new JSONArray();
            for (String tag : visitorTags) array.put(tag);
            data.put("tags", array);
            sendRequest(ChatCommand.SET_TAGS, data, customMetadata, responseCallback);
        } catch (JSONException e) {
            log.infoThrowable(e, "Error sending 'chat.tag': %s", e.getMessage());
        }
    }

    /**
     * Sends both the visitor nick and the channel, with the LISTEN_TO_CHAT command.
     */
    @Override
    public final void listenToChat(String channel, String visitorNick, Map<String, String> customMetadata, ResponseCallback responseCallback) {

        final JSONObject data = new JSONObject();
        try {
            data.put("__type", "chat.listen");
            data.put("nick", visitorNick);
            data.put("channel", channel);
            sendRequest(ChatCommand.LISTEN_TO_CHAT, data, customMetadata, responseCallback);
        } catch (JSONException e) {
            log.infoThrowable(e, "Error sending 'chat.email_chat_transcript': %s", e.getMessage());
        }
    }

    @Override
    public void emailChatTranscript(String channel, String email, Map<String, String> customMetadata, ResponseCallback responseCallback) {
        final JSONObject data = new JSONObject();
        try {
            data.put("__type", "chat.email_chat_transcript");
            data.put("channel", channel);
            data.put("email", email);
            sendRequest(ChatCommand.EMAIL_TRANSCRIPT, data, customMetadata, responseCallback);
        } catch (JSONException e) {
            log.infoThrowable(e, "Error sending 'android.push.enable' message: %s", e.getMessage());
        }
    }

    /**
     * "reason" is optional and is left out of the payload when null.
     */
    @Override
    public void banVisitor(String visitorNick, String reason, Map<String, String> customMetadata, ResponseCallback responseCallback) {
        final JSONObject data = new JSONObject();
        try {
            data.put("__type", "ban_visitor");
            data.put("nick", visitorNick);

            if (reason != null) {
                data.put("reason", reason);
            }

            sendRequest(ChatCommand.BAN_VISITOR, data, customMetadata, responseCallback);
        } catch (JSONException e) {
            log.infoThrowable(e, "Error sending 'android.push.enable' message: %s", e.getMessage());
        }
    }

    /**
     * The request type is "chat.leave" but it is tracked as END_CHAT.
     */
    @Override
    public final void leaveChat(String channelId, Map<String, String> customMetadata, ResponseCallback responseCallback) {
        final JSONObject data = new JSONObject();
        try {
            data.put("__type", "chat.leave");
            data.put("channel", channelId);
            sendRequest(ChatCommand.END_CHAT, data, customMetadata, responseCallback);
        } catch (JSONException e) {
            log.warn("Error sending 'chat.leave': %s", e.getMessage());
        }
    }

    @Override
    public final void logout(ResponseCallback responseCallback) {
        final JSONObject data = new JSONObject();
        try {
            data.put("__type", "logout");
            sendRequest(ChatCommand.DO_NOT_TRACK, data, null, responseCallback);
        } catch (JSONException e) {
            log.infoThrowable(e, "Error sending 'logout': %s", e.getMessage());
        }
    }

    /**
     * The status enum is turned into its API value before sending.
     */
    @Override
    public final void setDashboardStatus(AgentStatus status, ResponseCallback responseCallback) {
        final JSONObject data = new JSONObject();
        try {
            data.put("__type", "set_dashboard_status");
            data.put("status", status.getApiValue());
            sendRequest(ChatCommand.DO_NOT_TRACK, data, null, responseCallback);
        } catch (JSONException e) {
            log.infoThrowable(e, "Error sending 'set_dashboard_status': %s", e.getMessage());
        }
    }

    /**
     * Display name, email and title are sent together in one request under UPDATE_MY_PROFILE.
     */
    @Override
    public final void saveAgentPreferences(final String displayName, final String email, String title, Map<String, String> customMetadata, ResponseCallback responseCallback) {
        final JSONObject data = new JSONObject();
        try {
            data.put("__type", "client.save_agent_preferences");
            data.put("display_name", displayName);
            data.put("email", email);
            data.put("title", title);

            sendRequest(ChatCommand.UPDATE_MY_PROFILE, data, customMetadata, responseCallback);
        } catch (JSONException e) {
            log.infoThrowable(e, "Error sending 'client.save_agent_preferences': %s", e.getMessage());
        }
    }

    /**
     * The agent nick is sent under the key "name", not "nick".
     */
    @Override
    public final void requestChatRating(String agentNick, String channel, Map<String, String> customMetadata, ResponseCallback responseCallback) {
        final JSONObject data = new JSONObject();
        try {
            data.put("__type", "chat.request.rating");
            data.put("channel", channel);
            data.put("name", agentNick);
            sendRequest(ChatCommand.REQUEST_RATING, data, customMetadata, responseCallback);
        } catch (JSONException e) {
            log.infoThrowable(e, "Error sending 'chat.request.rating': %s", e.getMessage());
        }
    }

    /**
     * A null subjects map returns early, so nothing is sent and the callback is not used.
     * Otherwise each entry is copied into the "log" object as a key-to-text pair, and no custom
     * metadata is attached.
     */
    @Override
    public void translateChat(Map<String, String> subjects, String channel, String from, String to, ResponseCallback responseCallback) {

        if (subjects == null) {
            log.warn("Error sending 'chat.translate: no messages provided");
            return;
        }

        final JSONObject data = new JSONObject();

        try {
            data.put("__type", "chat.translate");
            data.put("from", from);
            data.put("to", to);
            data.put("channel", channel);
            final JSONObject messages = new JSONObject();
            data.put("log", messages);

            for (Map.Entry<String, String> subject : subjects.entrySet()) {
                messages.put(subject.getKey(), subject.getValue());
            }

            sendRequest(ChatCommand.TRANSLATE, data, null, responseCallback);
        } catch (JSONException e) {
            log.infoThrowable(e, "Error sending 'chat.translate': %s", e.getMessage());
        }
    }

    /**
     * This must run before requests can be queued. It replaces both collaborators, drops any
     * stored unsent messages, and registers this instance for connection callbacks on the new
     * queue. A null requestQueue throws at the last line.
     */
    @Override
    public void init(final ChatConnection connection, final RequestQueue requestQueue) {
        // The connection is assigned before setListener runs, so the fields are already in place
        // when this instance becomes the queue's listener.
        this.connection = connection;
        this.requestQueue = requestQueue;
        unsentMessages.clear();  // initial setup, should be empty
        requestQueue.setListener(this);
    }

    /**
     * Only stores the flag and logs it. Setting it to true does not itself resend anything kept in
     * unsentMessages.
     */
    @Override
    public void setSessionLoaded(boolean sessionLoaded) {
        this.sessionLoaded = sessionLoaded;
        log.debug("Setting session loaded state [%s]", sessionLoaded);
    }

    /**
     * Returns the live map rather than a copy, so changes made by the caller affect this sender's
     * stored messages.
     */
    @Override
    public Map<String, List<LogEntry>> getUnsentMessages() {
        return unsentMessages;
    }

    @Override
    public void restoreUnsentMessages(Map<String, List<LogEntry>> unsentMessages) {
        // putAll replaces the whole list for a channel that is already present rather than merging
        // entries, so a restored list for a channel overwrites the current one.
        this.unsentMessages.putAll(unsentMessages);
	    // The logged count is the number of channels in the map, not the number of messages.
	    log.debug("%s unsent messages stored for re-integration", this.unsentMessages.size());
    }
}
