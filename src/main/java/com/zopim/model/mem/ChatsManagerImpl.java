/*
 * Keeps an in-memory map of chats keyed by channel and rebuilds it from JSON node updates. parse
 * walks each update and hands every chat key to parseChatUpdate, which records changes in a
 * ChatUpdates accumulator and per-channel LogEntryUpdates. That step parses chat fields, typing,
 * tags, log entries, past sessions, last-read time and metadata. The changes are merged into a
 * copy of the map, the copy is swapped in on the dispatcher, and the list, log and typing
 * listeners are then notified while the parsing thread blocks on a DispatchLock. A pending agent
 * message starts a Timer, and if the timer fires before a later update resolves the entry, log
 * listeners receive it as UNSENT.
 */
package com.zopim.model.mem;

import com.zopim.model.Callback;
import com.zopim.model.ChatModel;
import com.zopim.model.ChatsManager;
import com.zopim.model.Dispatcher;
import com.zopim.model.NodeUpdate;
import com.zopim.model.dto.Chat;
import com.zopim.model.dto.ListUpdate;
import com.zopim.model.dto.LogEntry;
import com.zopim.model.dto.LogEntry.Status;
import com.zopim.model.dto.LogEntry.Type;
import com.zopim.model.dto.Meta;
import com.zopim.model.dto.PastSession;
import com.zopim.model.dto.Visitor;
import com.zopim.model.mem.parser.LogEntryParser;
import com.zopim.model.mem.parser.MetadataParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.support.Logger;
import app.support.LoggerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatsManagerImpl extends ManagerImpl implements ChatsManager, ParseConstants {

   private static final Logger LOG = LoggerFactory.getLogger(ChatsManagerImpl.class);

   /**
    * Default delay in milliseconds before a pending message is reported unsent; setSendTimeout
    * clamps later values between the minimum and maximum below.
    */
   private static final long MSG_SEND_TIMEOUT = 5000L;
   private static final long MAX_MSG_SEND_TIMEOUT = 300000L;
   private static final long MIN_MSG_SEND_TIMEOUT = 250;

   private ChatModel mModel;
   private Dispatcher mDispatcher;
   /**
    * Channel to chat. parse replaces the whole map on the dispatcher thread, and clear replaces it
    * when a reset is due.
    */
   private Map<String, Chat> mChats;
   private List<Callback<ChatUpdates>> mChatListListeners;
   private List<Callback<Map<String, LogEntryUpdates>>> mChatLogListeners;
   private List<TypingCallback> mChatTypingListeners;
   /**
    * One Timer per pending log entry id, so a later update or deletion of that entry can cancel
    * its unsent notification.
    */
   private Map<Long, Timer> mSendTimers;
   private long mSendTimeout;
   private LogEntryParser mLogEntryParser;
   private MetadataParser mMetadataParser;

   public ChatsManagerImpl(Dispatcher dispatcher) {
      mDispatcher = dispatcher;
      mChats = new HashMap<String, Chat>();
      mChatListListeners = new ArrayList<Callback<ChatUpdates>>();
      mChatLogListeners = new ArrayList<Callback<Map<String, LogEntryUpdates>>>();
      mChatTypingListeners = new ArrayList<TypingCallback>();
      mSendTimers = new HashMap<Long, Timer>();
      mSendTimeout = MSG_SEND_TIMEOUT;
      mLogEntryParser = new LogEntryParser();
      mMetadataParser = new MetadataParser();
   }

   @Override
   public Chat getChat(String channel) {
      return mChats.get(channel);
   }

   @Override
   public Chat getChat(Visitor visitor) {
      if (visitor == null) {
         return null;
      }
      return mChats.get(visitor.getChannel());
   }

   @Override
   public void clear() {
      // mResetDue comes from ManagerImpl; the map is replaced only while the flag is set, and the
      // flag is reset so the reset happens once.
      if (mResetDue) {
         mChats = new HashMap<String, Chat>();
         mResetDue = false;
      }
   }

   @Override
   public Collection<Chat> getChatsList() {
      // Returns a live view of the current map object, so a view obtained before parse swaps the
      // map keeps showing the old chats.
      return mChats.values();
   }

   @Override
   public Map<String, List<LogEntry>> getUnsentMessages() {
      Map<String, List<LogEntry>> list = new HashMap<String, List<LogEntry>>();
      for (Chat chat : mChats.values()) {
         for (LogEntry entry : chat.getChatLog()) {
            if (Status.CONFIRMED != entry.getStatus()) {
               List<LogEntry> messageList = list.get(chat.getChannel());
               if (messageList == null) {
                  messageList = new ArrayList<LogEntry>();
                  list.put(chat.getChannel(), messageList);
               }
               entry.setStatus(Status.UNSENT);
               messageList.add(entry);
            }
         }
      }
      return list;
   }

   @Override
   public Map<String, String> getVisitorMessages(Chat chat) {
      Map<String, String> visitorLog = new HashMap<String, String>();
      for (LogEntry entry : chat.getChatLog()) {
         if (Type.VISITOR_MSG == entry.getType()) {
            if (entry.getId() == null) {
               LOG.warn("Log entry found with no Id");
               continue;
            }
            visitorLog.put(Long.toString(entry.getId()), entry.getMessage());
         }
      }
      return visitorLog;
   }

   @Override
   public void listenToChatList(Callback<ChatUpdates> callback) {
      // Registration is ignored when an equal callback is already listed, so each listener is
      // notified at most once per parse.
      if (!mChatListListeners.contains(callback)) {
         mChatListListeners.add(callback);
      }
   }

   @Override
   public void listenToChatLogs(Callback<Map<String, LogEntryUpdates>> callback) {
      if (!mChatLogListeners.contains(callback)) {
         mChatLogListeners.add(callback);
      }
   }

   @Override
   public void listenToChatTyping(TypingCallback callback) {
      if (!mChatTypingListeners.contains(callback)) {
         mChatTypingListeners.add(callback);
      }
   }

   @Override
   public void parse(List<NodeUpdate> updates, ChatModel model) throws JSONException {
      mModel = model;
      clear();

      // These accumulators are filled on the calling thread and published only inside the
      // dispatched runnable.
      final ChatUpdates chatUpdates = new ChatUpdates(mChats);
      final Map<String, LogEntryUpdates> logEntryUpdates = new HashMap<String, LogEntryUpdates>();
      final Map<String, List<String>> typingUpdates = new HashMap<String, List<String>>();

      for (NodeUpdate update : updates) {
         // Parsing starts at Chat level
         JSONObject chatsJson = update.getUpdate();
         // An update with no JSON clears the current map directly; changes accumulated from
         // earlier updates in the same list are still merged afterwards.
         if (chatsJson == null || chatsJson.equals(JSONObject.NULL)) {
            mChats.clear();
         } else {
            parseChatUpdate(update.getUpdate(), chatUpdates, logEntryUpdates, typingUpdates);
         }
      }

      // The merge works on a copy, so mChats stays unchanged until the dispatcher thread assigns
      // the copy.
      final Map<String, Chat> updatedChatList = new HashMap<String, Chat>(mChats);
      mergeUpdates(chatUpdates, updatedChatList);

      // waitForDispatch blocks until the runnable calls dispatchCompleted, so parse returns only
      // after every listener has run.
      final DispatchLock lock = new DispatchLock();
      mDispatcher.dispatch(new Runnable() {

         @SuppressWarnings("unchecked")
         @Override
         public void run() {
            mChats = updatedChatList;

            if (chatUpdates.getUpdates().size() > 0) {
               new CallbackRunner<ChatUpdates>(mChatListListeners, chatUpdates).run();
            }

            if (logEntryUpdates.size() > 0) {
               new CallbackRunner<Map<String, LogEntryUpdates>>(mChatLogListeners, logEntryUpdates).run();
            }

            if (typingUpdates.size() > 0) {
               for (TypingCallback callback : mChatTypingListeners) {
                  // Typing callbacks are matched by their own channel. A channel whose members
                  // were explicitly null maps to null, so that callback is not invoked.
                  List<String> typingNicks = typingUpdates.get(callback.getChannel());
                  if (typingNicks != null) {
                     try {
                        callback.response(typingNicks);
                     } catch (Throwable t) {
                        LOG.debugThrowable(t, "Error during callback.");
                     }
                  }
               }
            }
            dispatchCompleted(lock);
         }
      });
      waitForDispatch(lock);
   }

   @Override
   public void removeListener(Callback<?> callback) {
      mChatListListeners.remove(callback);
      mChatLogListeners.remove(callback);
      mChatTypingListeners.remove(callback);
   }

   @Override
   public void setSendTimeout(long timeout) {
      // Clamps to the range 250 to 300000 ms, e.g. 1000000 becomes 300000, 100 becomes 250 and
      // 2000 stays 2000.
      if (timeout > MAX_MSG_SEND_TIMEOUT) {
         mSendTimeout = MAX_MSG_SEND_TIMEOUT;
      } else if (timeout < MIN_MSG_SEND_TIMEOUT) {
         mSendTimeout = MIN_MSG_SEND_TIMEOUT;
      } else {
         mSendTimeout = timeout;
      }
   }

   private void mergeUpdates(ChatUpdates chatUpdates, Map<String, Chat> list) {
      Collection<ListUpdate<Chat, String>> updates = chatUpdates.getUpdates();
      for (ListUpdate<Chat, String> update : updates) {
         // A null new state means the chat was removed, so it is dropped by channel; otherwise the
         // parsed chat replaces the entry.
         if (update.getNewState() == null) {
            list.remove(update.getObject().getChannel());
         } else {
            list.put(update.getObject().getChannel(), update.getObject());
         }
      }
   }

   /**
    * Runs on the Timer thread when a pending message times out; it builds a single-channel log
    * update for the entry and marks it UNSENT.
    */
   private void notifyUnsent(final Chat chat, final LogEntry entry) {
      final Map<String, LogEntryUpdates> chatLogUpdates = new HashMap<String, LogEntryUpdates>();
      LogEntryUpdates chatLog = new LogEntryUpdates(chat);
      chatLogUpdates.put(chat.getChannel(), chatLog);
      LogEntry toModify = chatLog.getEntryForUpdate(entry.getId());
      toModify.setStatus(LogEntry.Status.UNSENT);

      final DispatchLock lock = new DispatchLock();
      mDispatcher.dispatch(new Runnable() {
         @Override
         public void run() {
            // dispatch failed update
            new CallbackRunner<Map<String, LogEntryUpdates>>(mChatLogListeners, chatLogUpdates).run();
            dispatchCompleted(lock);
         }
      });
      // Blocks the timer thread until log listeners have received the UNSENT entry.
      waitForDispatch(lock);
   }

   private void parseChatUpdate(final JSONObject updateJson, final ChatUpdates chatUpdates, final Map<String, LogEntryUpdates> chatLogUpdates,
               Map<String, List<String>> typingUpdates) throws JSONException {
      Iterator<String> keys = updateJson.keys();
      while (keys.hasNext()) {
         String key = keys.next();
         // A value that is not a JSON object, JSON null included, removes the chat, but only when
         // the current map already knows that channel.
         JSONObject json = updateJson.optJSONObject(key);
         Chat chat;
         if (json == null || json.equals(JSONObject.NULL)) {
            if (getChat(key) != null) {
               chatUpdates.removeUpdate(key);
            }
         } else {
            // Each field below passes the chat's current value as the fallback, so a field missing
            // from this update keeps its old value.
            chat = chatUpdates.getEntryForUpdate(key);
            chat.setChannel(key);
            // The visitor nick is derived from the channel, e.g. "#supportchat:abc" becomes
            // "visitor:abc".
            chat.setVisitorNick(key.replace("#supportchat:", "visitor:"));
            chat.setAgentId(jsonString(json, "nick$string", chat.getAgentId()));
            chat.setDepartmentId(jsonLong(json, "department_id$int", chat.getDepartmentId()));
            chat.setDepartmentName(jsonString(json, "department_name$string", chat.getDepartmentName()));
            chat.setChatting(jsonBool(json, "chatting$bool", chat.isChatting()));
            // typing:
            processTyping(json, chat, typingUpdates);
            // tags
            if (explicitlyNull(json, "tags")) {
               // An explicit null removes all tags, while a tags object changes them one key at a
               // time.
               chat.setTags(null);
            } else {
               JSONObject tags = json.optJSONObject("tags");
               if (tags != null) {
                  parseTags(tags, chat);
               }
            }
            // log
            if (explicitlyNull(json, "log")) {
               // When no log update exists yet for this channel and the previous version had
               // entries, one is created from that version and cleared so log listeners see the
               // clearing. An already empty log emits nothing.
               chat.getChatLog().clear();

               LogEntryUpdates chatLog = chatLogUpdates.get(chat.getChannel());
               if (chatLog == null) {
                  Chat oldVersion = mChats.get(chat.getChannel());
                  if (oldVersion != null && oldVersion.getChatLog().size() > 0) {
                     chatLog = new LogEntryUpdates(oldVersion);
                     chatLogUpdates.put(chat.getChannel(), chatLog);
                     chatLog.clearLog();
                  }
               } else {
                  chatLog.clearLog();
               }
            } else {
               JSONObject log = json.optJSONObject("log");
               if (log != null) {
                  parseLog(log, chat, chatLogUpdates);
               }
            }
            // sessions
            JSONObject sessions = json.optJSONObject("sessions");
            if (sessions != null) {
               parsePastSessions(sessions, chat);
            }
            // last_read
            JSONObject lastRead = json.optJSONObject("last_read");
            // last_read is keyed by the visitor nick; optLong yields 0 when the timestamp is
            // missing.
            if (lastRead != null && chat.getVisitorNick() != null) {
               JSONObject visitor = lastRead.optJSONObject(chat.getVisitorNick());
               if (visitor != null) {
                  chat.setLastRead(visitor.optLong("timestamp$int"));
               }
            }
            // metadata
            parseMetaObject(chat, json);
         }
      }
   }

   private void parseLog(JSONObject log, Chat chat, Map<String, LogEntryUpdates> logUpdates) {
      // One LogEntryUpdates per channel per parse, based on the chat currently in the map if there
      // is one, otherwise on the chat being built.
      LogEntryUpdates logUpdate = logUpdates.get(chat.getChannel());
      if (logUpdate == null) {
         Chat oldVersion = mChats.get(chat.getChannel());
         logUpdate = new LogEntryUpdates(oldVersion == null ? chat : oldVersion);
         logUpdates.put(chat.getChannel(), logUpdate);
      }

      Iterator<String> keys = log.keys();
      while (keys.hasNext()) {
         String key = keys.next();
         // Log keys must be numeric ids; any other key throws NumberFormatException out of the
         // parse.
         Long id = new Long(key);

         if (explicitlyNull(log, key)) {
            // A deleted entry is dropped from the update, its send timer is cancelled, and it is
            // removed from the chat.
            logUpdate.removeUpdate(id);
            if (mSendTimers.containsKey(id)) {
               mSendTimers.remove(id).cancel();
            }
            LogEntry toDelete = chat.getChatEvent(id);
            if (toDelete != null && toDelete.getId() != null) {
               chat.removeChatEvent(toDelete);
            }
            continue;
         }

         JSONObject eventJson = log.optJSONObject(key);
         LogEntry entry = logUpdate.getEntryForUpdate(id);
         entry.setId(id);

         entry = mLogEntryParser.parseLogEntryCoreData(eventJson, entry);

         // Tag changes from the entry are applied before the type check, so they remain even when
         // the entry is dropped below.
         updateChatWithTagsFromLog(entry, chat);

         if (entry.getType() == null) {
            LOG.info("Log entry type is null [enventJson=%s]", eventJson.toString());
            logUpdate.removeUpdate(id);
            continue;
         }

         boolean isPending = false;
         // Only the presence of local$bool marks the entry pending, whatever its value. A
         // status$int below overrides that status as an ordinal of Status.
         if (eventJson.has("local$bool")) {
            isPending = true;
            entry.setStatus(Status.PENDING);
         }

         if (eventJson.has("status$int")) {
            int value = eventJson.optInt("status$int");
            entry.setStatus(LogEntry.Status.values()[value]);
         }

         // The start time comes from the first entry reached while it is unset. Key order is not
         // sorted, so this need not be the earliest entry.
         if (chat.getStart() == null) {
            chat.setStart(entry.getTimestamp());
         }

         // In agent chats, agent messages also count as the last visitor message. Each qualifying
         // entry overwrites it in parse order, not by timestamp.
         if (entry.getType() == LogEntry.Type.VISITOR_MSG || (entry.getType() == LogEntry.Type.AGENT_MSG && chat.isAgentChat())) {
            chat.setLastVisitorMsg(entry.getMessage());
            chat.setLastVisitorMsgTimestamp(entry.getTimestamp());
         }

         // The entry is added before post-processing because rating comment handling sorts the
         // chat log, which must include it.
         chat.addChatEvent(entry);
         postProcessLogEntry(chat, entry, isPending, logUpdate);
      }
   }

   private void parseMetaObject(Chat chat, JSONObject json) {
      if (json == null || chat == null) {
         return;
      }
      // When the parser returns null, the existing metadata is kept.
      Meta meta = mMetadataParser.parseMetaObject(json);
      if (meta != null) {
         chat.setMeta(meta);
      }
   }

   private void parsePastSessionEntries(JSONObject sessionJson, PastSession pastSession) {
      // An absent log leaves the session's entries unchanged.
      JSONObject log = sessionJson.optJSONObject("log");

      if (log == null) {
         return;
      }

      if (log.equals(JSONObject.NULL)) {
         pastSession.clearChatEvents();
         return;
      }

      Iterator<String> keys = log.keys();
      // These trackers cover only the entries in this update. They decide which message and rating
      // from it are newest.
      Long latestTime = null;
      Long latestRatingTime = null;
      String lastMessage = null;
      LogEntry.Rating finalRating = null;

      while (keys.hasNext()) {
         String key = keys.next();
         Long id = Long.valueOf(key);
         if (explicitlyNull(log, key)) {
            pastSession.removeChatEvent(id);
         } else {
            JSONObject eventJson = log.optJSONObject(key);
            LogEntry entry = pastSession.getChatEvent(id);
            if (entry == null) {
               entry = new LogEntry();
               entry.setId(id);
               pastSession.addChatEvent(entry);
            }

            entry = mLogEntryParser.parseLogEntryCoreData(eventJson, entry);

            // Last Activity monitoring to detect "last_message" attribute value
            if (entry.getType() == LogEntry.Type.AGENT_MSG || entry.getType() == LogEntry.Type.VISITOR_MSG) {
               // Update Last Activity date and message text
               if (entry.getTimestamp() != null) {
                  // Only the newest timestamped message sets lastMessage, and only the newest
                  // rating sets finalRating. An update holding neither keeps the previous ones.
                  if (latestTime == null || entry.getTimestamp() > latestTime) {
                     latestTime = entry.getTimestamp();
                     lastMessage = entry.getMessage();
                  }
               }
            } else if (entry.getType() == LogEntry.Type.RATING && entry.getTimestamp() != null) {
               if (latestRatingTime == null || entry.getTimestamp() > latestRatingTime) {
                  latestRatingTime = entry.getTimestamp();
                  finalRating = entry.getRating();
               }
            }
         }
      }
      if (latestTime != null) {
         pastSession.setLastMessage(lastMessage);
      }
      if (latestRatingTime != null) {
         pastSession.setFinalRating(finalRating);
      }

      // Requires mModel, which parse sets before any parsing, because the state check reads the
      // agent profile.
      processPastChatState(pastSession);
   }

   private void parsePastSessions(JSONObject sessionsJson, Chat chat) {
      Iterator<String> keys = sessionsJson.keys();
      while (keys.hasNext()) {
         String key = keys.next();
         JSONObject json = sessionsJson.optJSONObject(key);
         PastSession pastSession;
         // A non-object value removes the session; otherwise the session is created on first sight
         // with the key as its id.
         if (json == null || json.equals(JSONObject.NULL)) {
            chat.removePastSession(key);
         } else {
            pastSession = chat.getPastSesion(key);
            if (pastSession == null) {
               pastSession = new PastSession();
               pastSession.setId(key);
               chat.addPastSession(pastSession);
            }

            pastSession.setTimestamp(jsonTimestamp(json, "start$time", pastSession.getTimestamp()));
            pastSession.setAgents(jsonString(json, "agents$string", pastSession.getAgents()));

            parsePastSessionEntries(json, pastSession);

            // A type 2 session without any log entries: use its message as a visitor message
            if (Integer.valueOf(json.optInt("type$int")) == 2 && pastSession.getChatLog().size() == 0 && pastSession.getLastMessage() == null) {
               String message = json.optString("message$string", null);
               if (message != null) {
                  pastSession.setLastMessage(message);

                  LogEntry entry = new LogEntry();
                  entry.setType(Type.VISITOR_MSG);
                  // A synthesized entry has no log key, so the session timestamp serves as both
                  // its id and its time.
                  entry.setId(pastSession.getTimestamp());
                  entry.setTimeStamp(pastSession.getTimestamp());
                  entry.setMessage(message);
                  entry.setNickname(chat.getVisitorNick());
                  pastSession.addChatEvent(entry);
               }
            }
         }
      }
   }

   private void parseTags(JSONObject jsonTags, Chat chat) {
      if (chat.getTags() == null) {
         chat.setTags(new HashSet<String>());
      }
      Iterator<String> tags = jsonTags.keys();
      while (tags.hasNext()) {
         String tagKey = tags.next();
         // Tag keys drop their "$bool" suffix. A numeric value of 0, or a missing or non-numeric
         // one, removes the tag; e.g. "vip$bool": 1 adds "vip" and "vip$bool": 0 removes it.
         String tagName = tagKey.replace("$bool", "");
         boolean removeKey = (jsonTags.optInt(tagKey, 0) == 0);
         if (removeKey) {
            chat.getTags().remove(tagName);
         } else {
            chat.getTags().add(tagName);
         }
      }
   }

   private void postProcessLogEntry(final Chat chat, final LogEntry entry, boolean isPending, LogEntryUpdates chatLogUpdates) {
      // Only agent messages and rating comments are tracked for delivery or linked to ratings.
      if (entry.getType() == Type.AGENT_MSG || entry.getType() == Type.RATING_COMMENT) {
         if (isPending && LogEntry.Status.PENDING == entry.getStatus()) {
            // Any earlier timer for the same id is cancelled first, so a repeated pending update
            // restarts the countdown instead of adding a second one.
            terminateSendTimer(entry);
            Timer timer = new Timer();
            mSendTimers.put(entry.getId(), timer);
            timer.schedule(new TimerTask() {
               @Override
               public void run() {
                  notifyUnsent(chat, entry);
                  mSendTimers.remove(entry.getId());
               }
            }, mSendTimeout);
         } else {
            // A non-pending state resolves the message, so its unsent notification is cancelled.
            terminateSendTimer(entry);
            // The sort works on a copy, which leaves the chat's own log order untouched.
            List<LogEntry> sortedList = new ArrayList<LogEntry>(chat.getChatLog());
            Collections.sort(sortedList, new LogEntry.Comparator());

            if (entry.getType() == Type.RATING_COMMENT) {
               // Takes the second-to-last entry in sorted order, on the expectation that the
               // rating comment follows the rating it belongs to. With fewer than two entries in
               // the log there is no such entry.
               LogEntry ratingEntry = sortedList.size() > 1 ? sortedList.get(sortedList.size() - 2) : null;
               if (ratingEntry != null && ratingEntry.getType() == Type.RATING && ratingEntry.getRatingComment() == null) {
                  // The comment is folded into the rating: the comment's update and log event are
                  // removed, and the rating gets an update entry pointing at the modified rating.
                  ratingEntry.setRatingComment(entry.getRatingComment());

                  chatLogUpdates.getUpdates().remove(chatLogUpdates.getUpdate(entry.getId()));
                  chat.removeChatEvent(entry);

                  chatLogUpdates.getEntryForUpdate(ratingEntry.getId());
                  ListUpdate<LogEntry, Long> update = chatLogUpdates.getUpdate(ratingEntry.getId());
                  update.setObject(ratingEntry);
               } else {
                  // Otherwise the comment inherits the rating of the latest entry in sorted order
                  // that has one.
                  for (int i = sortedList.size() - 1; i >= 0; i--) {
                     LogEntry s = sortedList.get(i);
                     if (s.getRating() != null) {
                        entry.setRating(s.getRating());
                        break;
                     }
                  }
               }
            }
         }
      }
   }

   private void processPastChatState(PastSession session) {
      // Detect and set flag if session has been marked as served by me or
      // not
      String agentId = mModel.getProfileManager().getProfile().getId();
      Long[] myDepartmentIds = mModel.getProfileManager().getProfile().getDepartments();
      String agentNick = "agent:" + agentId;
      for (LogEntry event : session.getChatLog()) {
         // Check if the event was initially sent in one of my departments
         // only if not already flagged as belonging to one of my
         // departments
         if (!session.wasInMyDepartments() && myDepartmentIds != null && myDepartmentIds.length > 0) {
            for (Long myDepartmentId : myDepartmentIds) {
               if (event.getDepartmentId() != null && event.getDepartmentId().equals(myDepartmentId)) {
                  session.setInMyDepartments(true);
                  // Stop detection if both inMyDepartments and servedByMe flags are set
                  if (session.wasServedByMe() == true) {
                     // Returns early once both flags are set, since later events cannot change the
                     // result.
                     return;
                  } else {
                     break;
                  }
               }
            }
         }

         // Check if past session was served by me only if not already
         // flagged as served by me
         if (agentId != null && !session.wasServedByMe()) {
            if (event.getType() == Type.MEMBER_JOIN && agentNick.equals(event.getNickname())) { // AGENT_JOINED
               session.setServedByMe(true);
               // Stop detection if both inMyDepartments and servedByMe flags are set
               if (session.wasInMyDepartments() == true) {
                  return;
               }
            }
         }
      }
   }

   private void processTyping(JSONObject json, Chat chat, Map<String, List<String>> typingUpdates) throws JSONException {
      JSONObject members = json.optJSONObject("members");
      // A missing members key leaves typing untouched and records no typing update for the
      // channel.
      if (members == null && !explicitlyNull(json, "members")) {
         return;
      }

      if (members == null) {
         // An explicit null clears the typing users and records null for the channel.
         chat.setTypingUsers(null);
         typingUpdates.put(chat.getChannel(), null);
         return;
      }

      Iterator<String> keys = members.keys();
      List<String> typing = new ArrayList<String>();
      while (keys.hasNext()) {
         String key = keys.next();
         // Each member value must be an object, or getJSONObject throws a JSONException that
         // propagates out of parse.
         String typingStr = members.getJSONObject(key).optBoolean("typing$bool") ? "true" : "false";
         if (Boolean.valueOf(typingStr) == true) {
            typing.add(key);
         }
      }

      chat.setTypingUsers(typing);
      typingUpdates.put(chat.getChannel(), typing);
   }

   private void terminateSendTimer(LogEntry entry) {
      // Cancels and forgets the timer for the entry's id; nothing happens when no timer exists.
      Timer sendTimer = mSendTimers.get(entry.getId());
      if (sendTimer != null) {
         sendTimer.cancel();
         mSendTimers.remove(entry.getId());
      }
   }

   private void updateChatWithTagsFromLog(LogEntry entry, Chat chat) {
      // Log entries can carry tag additions and removals, and these are applied to the chat's tag
      // set, which is created when absent.
      if (chat.getTags() == null) {
         chat.setTags(new HashSet<String>());
      }
      if (entry.getAddedTags() != null) {
         chat.getTags().addAll(Arrays.asList(entry.getAddedTags()));
      }
      if (entry.getRemovedTags() != null) {
         chat.getTags().removeAll(Arrays.asList(entry.getRemovedTags()));
      }
   }

   /**
    * Listener for typing changes on one channel. The channel is fixed at construction, and parse
    * uses it to pick which typing list to deliver.
    */
   public static abstract class TypingCallback implements Callback<List<String>> {

      private String mChannel;

      public TypingCallback(String channel) {
         mChannel = channel;
      }

      public String getChannel() {
         return mChannel;
      }
   }
}
