/*
 * Declares every request of the agent app, grouped as chat actions, visitor updates, history
 * search and maintenance, push settings, tags and the agent's own status and preferences. Almost
 * every request method ends with a ResponseCallback, and most also take a customMetadata map. The
 * last four methods are plumbing rather than requests. They attach the API to a connection and
 * queue, switch between direct sending and queueing, and read or restore messages that were not
 * sent.
 */
package chat;

import com.zopim.model.AgentStatus;
import com.zopim.model.dto.LogEntry;

import java.util.List;
import java.util.Map;

import chat.connection.ChatConnection;
import chat.connection.RequestQueue;
import history.HistorySort;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request the agent app sends over the chat connection. Each call builds one JSON request;
 * it is sent at once while the session is loaded, otherwise it waits in the request queue. The
 * optional metadata travels with the request to its response listeners, and the callback gets
 * the server's answer.
 */
public interface ChatApi {

    /**
     * Takes no metadata map, unlike most requests here, so listeners get nothing extra with a
     * typing answer.
     */
    void sendTyping(String channel, String nick, boolean isTyping, ResponseCallback responseCallback);

    void sendChatInvite(String visitorName, Map<String, String> customMetadata, ResponseCallback responseCallback);

    void getTags(Map<String, String> customMetadata, ResponseCallback responseCallback);

    void enablePush(ResponseCallback responseCallback);

    /**
     * regId is registered together with four switches, one for each push category: incoming
     * visitors, incoming chats, triggers and operating-hours transitions.
     */
    void registerPush(String regId, boolean pushIncomingVisitors, boolean pushIncomingChats, boolean pushTriggered, boolean pushOperatingHoursTransition, ResponseCallback responseCallback);

    void unregisterPush(ResponseCallback responseCallback);

    void serveNextChat(ResponseCallback responseCallback);

    /**
     * Works on a batch of session ids and sends the result to the given emails, like
     * emailChatHistoryTranscripts below.
     */
    void exportSessionInfo(List<String> emails, List<String> sessionIds, Map<String, String> customMetadata, ResponseCallback responseCallback);

    void emailChatHistoryTranscripts(List<String> emails, List<String> sessionIds, Map<String, String> customMetadata, ResponseCallback responseCallback);

    /**
     * Like setChatHistoryStatus, this works on a list of session ids, so one call covers several
     * history sessions.
     */
    void deleteChatHistory(List<String> sessionIds, Map<String, String> customMetadata, ResponseCallback responseCallback);

    void setChatHistoryStatus(List<String> sessionIds, boolean unread, Map<String, String> customMetadata, ResponseCallback responseCallback);

    /**
     * dateFrom and dateTo are boxed Longs, so either bound can be passed as null; start and rows
     * are plain ints and always given.
     */
    void searchChatHistory(int start, int rows, String q, String sender, List<String> tags, Long dateFrom, Long dateTo, HistorySort sort, Map<String, String> customMetadata, ResponseCallback responseCallback);

    void fetchChatHistorySession(String sessionId, Map<String, String> customMetadata, ResponseCallback responseCallback);

    void updateVisitorNotes(String id, String visitorNotes, Map<String, String> customMetadata, ResponseCallback responseCallback);

    void updateVisitorProfile(String id, String visitorName, String email, String phone, String visitorNotes, Map<String, String> customMetadata, ResponseCallback responseCallback);

    void inviteAgent(String nick, Map<String, String> customMetadata, ResponseCallback responseCallback);

    void sendAgentInviteToJoin(String channel, String targetAgent, String visitor, Map<String, String> customMetadata, ResponseCallback responseCallback);

    /**
     * currentTime is a boxed Long that may be null, while clientId is a primitive long that every
     * message must carry.
     */
    void sendChatMessage(String message, String channel, Long currentTime, String displayName, String senderNickname, long clientId, String from, String to, ResponseCallback responseCallback);

    /**
     * Builds the local "livechat.channels" update that shows an agent message before the server
     * confirms it.
     */
    JSONObject buildLogUpdate(String message, String channel, String rawOptions, Long currentTime, String displayName, String senderNickname, long clientId, int status) throws JSONException;

    void setChatTags(String channel, String[] visitorTags, Map<String, String> customMetadata, ResponseCallback responseCallback);

    void listenToChat(String channel, String visitorNick, Map<String, String> customMetadata, ResponseCallback responseCallback);

    void emailChatTranscript(String channel, String email, Map<String, String> customMetadata, ResponseCallback responseCallback);

    void banVisitor(String visitorNick, String reason, Map<String, String> customMetadata, ResponseCallback responseCallback);

    void leaveChat(String channelId, Map<String, String> customMetadata, ResponseCallback responseCallback);

    /**
     * Takes only a callback, like unregisterPush and enablePush; there is no metadata for
     * listeners.
     */
    void logout(ResponseCallback responseCallback);

    /**
     * Takes an AgentStatus value rather than a string, and no metadata map.
     */
    void setDashboardStatus(AgentStatus status, ResponseCallback responseCallback);

    void saveAgentPreferences(String displayName, String email, String title, Map<String, String> customMetadata, ResponseCallback responseCallback);

    void requestChatRating(String agentNick, String channel, Map<String, String> customMetadata, ResponseCallback responseCallback);

    /**
     * subjects is a map of strings, so several texts can go in one translation request.
     */
    void translateChat(Map<String, String> subjects, String channel, String from, String to, ResponseCallback responseCallback);

    /**
     * Attaches the API to a new connection and its request queue.
     */
    void init(ChatConnection connection, RequestQueue requestSink);

    /**
     * Switches between sending at once (true) and queueing (false).
     */
    void setSessionLoaded(boolean sessionLoaded);

    /**
     * Returns lists of LogEntry per string key; restoreUnsentMessages takes the same shape, so a
     * map read here can be handed to another instance.
     */
    Map<String, List<LogEntry>> getUnsentMessages();

    void restoreUnsentMessages(Map<String, List<LogEntry>> unsentMessages);
}
