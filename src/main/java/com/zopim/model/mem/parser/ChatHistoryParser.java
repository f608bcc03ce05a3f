/*
 * Turns chat-history JSON into ChatHistory objects in two layouts. In the flat layout, visitor
 * fields, message counts and the country sit at the top level; in the log layout they are nested
 * under visitor, count and session objects. Fields are read through the inherited Parser helpers,
 * which give the supplied default for a missing key and null for an explicit JSON null. Both
 * builders, and the in-place update used for later log records, finish by attaching ticket
 * metadata through one shared MetadataParser.
 */
package com.zopim.model.mem.parser;

import com.zopim.model.dto.ChatHistory;
import com.zopim.model.dto.LogEntry;
import com.zopim.model.dto.Meta;
import com.zopim.model.mem.ParseConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ChatHistoryParser extends Parser implements ParseConstants {

    /**
     * Created once in the constructor and reused for every parse in this instance.
     */
    private MetadataParser mMetadataParser;

    public ChatHistoryParser() {
        mMetadataParser = new MetadataParser();
    }

    /**
     * The node's keys are the values themselves and its values are ignored, so a name mapped to
     * false is still listed. For example, {"sales$bool": true, "vip$bool": false} gives [sales,
     * vip] in the JSONObject's iteration order, unsorted.
     */
    private List<String> getStringsFromNode(JSONObject stringsNode) {

        List<String> anArray = new ArrayList<>();

        for (Iterator anIter = stringsNode.keys(); anIter.hasNext(); ) {
            String aKey = anIter.next().toString();
            aKey = aKey.replace("$bool", "");
            anArray.add(aKey);
        }
        return anArray;
    }

    /**
     * The meta is set only when parseMetaObject returns one, so a record without qualifying
     * metadata keeps any meta already on chatLog, which matters for updateChatHistoryFromLogs.
     */
    private void parseMetaObject(ChatHistory chatLog, JSONObject logData) {

        if (logData == null || chatLog == null) {
            return;
        }

        Meta metaObj = mMetadataParser.parseMetaObject(logData);
        if (null != metaObj) {
            chatLog.setMeta(metaObj);
        }
    }

    /**
     * The names are replaced only when an agent_names object exists; otherwise the field keeps its
     * current value.
     */
    private void setAgentNames(JSONObject chatLog, ChatHistory history) {
        JSONObject agentNamesNode = chatLog.optJSONObject("agent_names");
        if (agentNamesNode != null) {
            history.setAgentNames(getStringsFromNode(agentNamesNode));
        }
    }

    /**
     * The tags are replaced only when a tags object exists; an absent or non-object tags entry
     * leaves them unchanged.
     */
    private void setTags(JSONObject chatLog, ChatHistory history) {
        JSONObject tagsNode = chatLog.optJSONObject("tags");
        if (null != tagsNode) {
            history.setTags(getStringsFromNode(tagsNode));
        }
    }

    /**
     * Reads the flat layout, taking the id from chatId rather than from the JSON. chatHistory must
     * be non-null, because optJSONObject is called on it directly for the counts.
     */
    public ChatHistory parseChatHistory(String chatId, JSONObject chatHistory) {

        ChatHistory chatHistoryObj = new ChatHistory();
        chatHistoryObj.setId(chatId);
        chatHistoryObj.setComment(jsonString(chatHistory, "comment$string", null));
        chatHistoryObj.setUpdateTimestamp(jsonString(chatHistory, "update_ts$string", null));
        // enumForApiValue may receive null here, when the key is absent or null.
        chatHistoryObj.setFinalRating(LogEntry.Rating.enumForApiValue(jsonString(chatHistory, "rating$string", null)));
        chatHistoryObj.setVisitorName(jsonString(chatHistory, "visitor_name$string", null));
        chatHistoryObj.setChatStatus(ChatHistory.ChatStatus.enumForApiValue(
                jsonString(chatHistory, "chat_status$string", null)));
        chatHistoryObj.setLastMessage(jsonString(chatHistory, "preview$string", null));
        chatHistoryObj.setUnread(jsonBool(chatHistory, "unread$bool", false));
        // The ids default to null, so a missing id stays distinguishable from zero.
        chatHistoryObj.setDepartmentId(jsonLong(chatHistory, "department_id$int", null));
        setAgentNames(chatHistory, chatHistoryObj);
        chatHistoryObj.setVisitorId(jsonString(chatHistory, "visitor_id$string", null));
        chatHistoryObj.setVisitorEmail(jsonString(chatHistory, "visitor_email$string", null));
        chatHistoryObj.setVisitorNotes(jsonString(chatHistory, "visitor_notes$string", null));
        // When msgs is missing or is not an object, optJSONObject gives null and jsonInt then
        // returns the default 0 for each count.
        chatHistoryObj.setVisitorMsgCount(jsonInt(chatHistory.optJSONObject("msgs"), "visitor$int", 0));
        chatHistoryObj.setAgentMsgCount(jsonInt(chatHistory.optJSONObject("msgs"), "agent$int", 0));
        chatHistoryObj.setTotalMsgCount(jsonInt(chatHistory.optJSONObject("msgs"), "total$int", 0));
        chatHistoryObj.setCountryCode(jsonString(chatHistory, "country_code$string", null));
        chatHistoryObj.setDuration(jsonInt(chatHistory, "duration$int", 0));
        chatHistoryObj.setEndTimestamp(jsonString(chatHistory, "end_ts$string", null));
        // Values in seconds are scaled to milliseconds, so 1500000000 becomes 1500000000000; a
        // missing ts gives 0.
        chatHistoryObj.setTimestamp(jsonTimestamp(chatHistory, "ts$int", 0L));
        chatHistoryObj.setAccountId(jsonLong(chatHistory, "account_id$int", null));
        chatHistoryObj.setTriggerId(jsonString(chatHistory, "trigger_id$string", null));
        chatHistoryObj.setStartedBy(ChatHistory.StartedBy.enumForApiValue(
                jsonString(chatHistory, "started_by$string", null)));
        chatHistoryObj.setTriggered(jsonBool(chatHistory, "triggered$bool", false));
        chatHistoryObj.setType(ChatHistory.Type.enumForApiValue(
                jsonString(chatHistory, "type$string", null)));
        chatHistoryObj.setDeleted(jsonBool(chatHistory, "deleted$bool", false));
        setTags(chatHistory, chatHistoryObj);
        parseMetaObject(chatHistoryObj, chatHistory);

        return chatHistoryObj;
    }

    /**
     * Reads the log layout, where the timestamp and the last message use different keys and the
     * visitor, count and session details are nested. When a nested object is absent, its fields
     * are left as a new ChatHistory sets them, not defaulted.
     */
    public ChatHistory parseChatHistoryFromLogs(String chatId, JSONObject chatHistory) {
        ChatHistory chatHistoryObj = new ChatHistory();
        chatHistoryObj.setId(chatId);
        chatHistoryObj.setComment(jsonString(chatHistory, "comment$string", null));
        chatHistoryObj.setFinalRating(LogEntry.Rating.enumForApiValue(jsonString(chatHistory, "rating$string", null)));
        chatHistoryObj.setUnread(jsonBool(chatHistory, "unread$bool", false));
        // The default is null here, so a record without timestamp$int gets a null timestamp
        // instead of the 0 used by the flat layout.
        chatHistoryObj.setTimestamp(jsonTimestamp(chatHistory, "timestamp$int", null));
        chatHistoryObj.setLastMessage(jsonString(chatHistory, "message$string", null));
        setAgentNames(chatHistory, chatHistoryObj);
        JSONObject visitorNode = chatHistory.optJSONObject("visitor");
        if (null != visitorNode) {
            chatHistoryObj.setVisitorName(jsonString(visitorNode, "name$string", null));
            chatHistoryObj.setVisitorEmail(jsonString(visitorNode, "email$string", null));
            chatHistoryObj.setVisitorNotes(jsonString(visitorNode, "notes$string", null));
        }
        JSONObject msgCountNode = chatHistory.optJSONObject("count");
        if (null != msgCountNode) {
            // Each count is read as an integer directly from the count node under its own key.
            chatHistoryObj.setVisitorMsgCount(jsonInt(msgCountNode, "visitor$int", 0));
            chatHistoryObj.setAgentMsgCount(jsonInt(msgCountNode, "agent$int", 0));
            chatHistoryObj.setTotalMsgCount(jsonInt(msgCountNode, "total$int", 0));
        }
        JSONObject sessionNode = chatHistory.optJSONObject("session");
        if (null != sessionNode) {
            // The country code is read from the session node, under the key the flat layout uses.
            chatHistoryObj.setCountryCode(jsonString(sessionNode, "country_code$string", null));
        }
        chatHistoryObj.setDuration(jsonInt(chatHistory, "duration$int", 0));
        chatHistoryObj.setAccountId(jsonLong(chatHistory, "account_id$int", null));
        chatHistoryObj.setStartedBy(ChatHistory.StartedBy.enumForApiValue(
                jsonString(chatHistory, "started_by$string", null)));
        chatHistoryObj.setTriggered(jsonBool(chatHistory, "triggered$bool", false));
        chatHistoryObj.setDeleted(jsonBool(chatHistory, "deleted$bool", false));
        parseMetaObject(chatHistoryObj, chatHistory);

        return chatHistoryObj;
    }

    /**
     * Refreshes an existing ChatHistory from a newer log record and returns the same instance. The
     * last message keeps its current value when message$string is absent, but the timestamp is
     * always overwritten, becoming null when timestamp$int is absent.
     */
    public ChatHistory updateChatHistoryFromLogs(ChatHistory chat, JSONObject chatHistory) {

        chat.setLastMessage(jsonString(chatHistory, "message$string", chat.getLastMessage()));
        chat.setTimestamp(jsonTimestamp(chatHistory, "timestamp$int", null));
        parseMetaObject(chat, chatHistory);

        return chat;
    }
}
