/*
 * Mirrors the connection's current-chat list into Chat objects for the chat list screen. A
 * listener on that list creates a Chat for each added node and binds three further listeners to
 * it: one on the display name, one on the chat log and one on the member agents. Removing the node
 * unbinds them. Each log entry becomes a ChatItem stored by numeric key in chatIds. postProcessLog
 * then rebuilds the display list and unread count, and markRead decides which notification to fire
 * depending on whether the pager is showing that chat. change() forwards every update to the
 * registered ChatListFragment.
 */
package com.zopim.android.service;

import com.zopim.android.activity.ChatPagerActivity;
import com.zopim.android.app.ZopBindings;
import com.zopim.android.app.ZopManager;
import com.zopim.android.fragment.ChatListFragment;
import com.zopim.android.util.Commons;
import com.zopim.datanode.DataNodeMap;
import com.zopim.datanode.DataNodeValue;
import com.zopim.datanode.KeyListener;
import com.zopim.datanode.NodeMapInterface;
import com.zopim.datanode.ValueUpdateListener;
import com.zopim.webio.BackgroundConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;

public class ZopChats {
	protected static final String TAG = ZopChats.class.getSimpleName();
	public ArrayList<Chat> chats = new ArrayList<Chat>();
	/**
	 * Lets onKeyRemove find the Chat that was created for a given chat-list node.
	 */
	HashMap<DataNodeValue, Chat> nodeToChat = new HashMap<DataNodeValue, Chat>();
	static ZopChats instance;
	/**
	 * Guards chats and nodeToChat in the chat-list add and remove handlers and in
	 * getTotalUnreadCount.
	 */
	Object mLock = new Object();
	
	/**
	 * Creates the shared instance on first call. Constructing it subscribes to the connection's
	 * chat list.
	 */
	public static ZopChats getInstance2() {
		if (instance == null) { instance = new ZopChats(); }
		return instance;
	}
	
	/**
	 * Holds only the chat-list listener. Per-chat listeners live in each Chat's own bindings.
	 */
	ZopBindings mainBindings = new ZopBindings();
	
	public ZopChats() {
		final ConnectionController controller = BackgroundConnection.getInstance();
		NodeMapInterface currentChats = controller.getCurrentChatList();
		
		KeyListener chatHandler = new KeyListener() {
			@Override
			public void onKeyRemove(String key, DataNodeValue node) {
				synchronized (mLock) {
					// Unbinding the chat's bindings stops its name, log and member listeners from
					// updating a Chat that is no longer listed.
					Chat chat = nodeToChat.remove(node);
					chats.remove(chat);
					chat.bindings.unbindListeners();
					ZopChats.this.change();
				}
			}
			
			@Override
			public void onKeyAdd(String key, DataNodeValue node) {
				synchronized (mLock) {
					final Chat chat = new Chat();
					chats.add(chat);
					nodeToChat.put(node, chat);
					chat.key = key;
					
					final DataNodeMap chatNode = node.getMap();
					String nick = chatNode.getNode("nick$string").toString();
					// Keys starting with "#support" are visitor chats, whose nick is looked up
					// under the visitors node. Other chats resolve the nick under the agents node.
					boolean support = key.startsWith("#support");
					DataNodeMap map;
	
					if (support) {
						map = controller.getVisitorsNode().getNode(nick).getMap();
					} else {
						// agent nicks carry a 6-character prefix before the id
						map = controller.getAgentsNode().getNode(nick.substring(6)).getMap();
					}
					chat.support = support;
					
					// The visitor's or agent's display name becomes vistorName, formatted the same
					// way as visitor names elsewhere.
					chat.bindings.bindUpdateListener(map.getKey("display_name$string"), new ValueUpdateListener() {
						
						@Override
						public void onUpdate(Object newValue, Object oldValue, DataNodeValue node) {
							chat.vistorName = Commons.formatVisitorName((String) newValue);
							ZopChats.this.change();
						}
					});
					
					final DataNodeMap chatLogs = chatNode.getNode("log").getMap();
					// Each added log key is converted and merged by newChatLog. Each removed one
					// is handled by removeChatLog.
					chat.bindings.bindKeyListener(chatLogs, new KeyListener() {
	
						@Override
						public void onKeyAdd(String key, DataNodeValue node) {
							newChatLog(chat, chatLogs, key, node);
						}
	
						@Override
						public void onKeyRemove(String key, DataNodeValue node) {
							ZopChats.this.removeChatLog(chat, chatLogs, key, node);
						}
					});
					
					// The member list is read from the visitor or agent node resolved above, not
					// from the chat node.
					final DataNodeMap members = map.getNode("agents").getMap();
					KeyListener agentsListener = new KeyListener() {
						
						@Override
						public void onKeyRemove(String key, DataNodeValue node) {
							// The agent id is the part of the key before the first "$". For
							// example, key "42$x" gives id "42".
							String id = key.substring(0, key.indexOf("$"));
							
							Agent agent = chat.agents.remove(id);
							// Detaching needs the exact listener instance stored on the Agent when
							// it was added.
							controller.getAgentsNode().getNode(id + ".display_name$string").removeUpdateListener(agent.listener);
							
							ZopChats.this.change();
						}
						
						@Override
						public void onKeyAdd(String key, DataNodeValue node) {
							String id = key.substring(0, key.indexOf("$"));
								
							final Agent agent = new Agent();
							agent.listener = new ValueUpdateListener() {
								
								@Override
								public void onUpdate(Object newValue, Object oldValue, DataNodeValue node) {
									agent.name = (String) newValue;
									ZopChats.this.change();
								}
							};
							// This name listener is registered directly on the agents node,
							// outside chat.bindings. The member onKeyRemove above is where it is
							// removed.
							controller.getAgentsNode().getNode(id + ".display_name$string").addUpdateListener(agent.listener);
							chat.agents.put(id, agent);
							ZopChats.this.change();
						}
					};
					chat.bindings.bindKeyListener(members, agentsListener);
					ZopChats.this.change();
				}
			}
		};
		
		
		mainBindings.bindKeyListener(currentChats, chatHandler);
		
	}

	public void release() {
		mainBindings.unbindListeners();
	}
	
	/**
	 * Sums the unreadCount values last computed by postProcessLog for each chat.
	 */
	public int getTotalUnreadCount() {
		synchronized (mLock) {
			int unread = 0;
			for (Chat chat : chats) {
				unread += chat.unreadCount;
			}
			return unread;
		}
	}

	/**
	 * The item must be in chatIds before markRead runs, so that a chat on screen marks it read. It
	 * must also be there before postProcessLog, so that it appears in chatItems and the unread
	 * count. Log keys are parsed as longs, so the key order is numeric.
	 */
	private void newChatLog(final Chat chat, final DataNodeMap chatLogs, String key, DataNodeValue node) {
		DataNodeMap item = node.getMap();
		ChatItem chatItem = new ChatItem();
		long keyId = Long.parseLong(key);
		
		boolean notMe = convertNodeToChatItem(item, chatItem);
		
		chat.chatIds.put(keyId, chatItem);

		int result = markRead(chat, notMe);
		postProcessLog(chat);
		
		notifications(result, chat);
	}

	/**
	 * Turns a markRead result into an action. SILENT_UPDATE clears the message notification.
	 * NEW_INCOMING_MESSAGE posts one only while appState is LOGGEDIN_LOADED. SOUND_ONLY just plays
	 * the message sound.
	 */
	private void notifications(int result, Chat chat) {
		switch (result) {
		case SILENT_UPDATE:
			ZopService.mService.clearIncomingMessageNotification();
			break;
		case NEW_INCOMING_MESSAGE:
			if (ZopService.appState == ZopService.AppState.LOGGEDIN_LOADED)
				ZopService.mService.addIncomingMessageNotification(chat.vistorName, chat.lastMessage);
			break;
		case SOUND_ONLY:
			ZopService.mService.soundIncomingChatMessage();
			break;
		case DONT_NOTIFY:
		default:
			break;
		}
	}
	
	/**
	 * Passes notMe as false and discards the result, so removing a log entry never raises a
	 * notification. It still marks the chat read if it is on screen and rebuilds the list.
	 */
	private void removeChatLog(final Chat chat, final DataNodeMap chatLogs, String key, DataNodeValue node) {
		long keyId = Long.parseLong(key);
		
		chat.chatIds.remove(keyId);
		
		markRead(chat, false);
		
		postProcessLog(chat);
	}

	
	/**
	 * Passing a null chat works here because markRead with notMe false never returns
	 * NEW_INCOMING_MESSAGE, the only case that reads the chat.
	 */
	public void markCurrentRead() {
		for (Chat chat : chats) {
			int result = markRead(chat, false);
			notifications(result, null);
		}
		ZopChats.this.change();
	}
	
	/**
	 * Result codes returned by markRead and consumed by notifications.
	 */
	final static int DONT_NOTIFY = 0;
	final static int NEW_INCOMING_MESSAGE = 1;
	final static int SOUND_ONLY = 2;
	final static int SILENT_UPDATE = -1;

	/**
	 * The chat counts as viewed only when ChatPagerActivity is current and its channel equals
	 * chat.key. A message (notMe true) in a chat that is not viewed gives NEW_INCOMING_MESSAGE. If
	 * the chat is viewed and marking it read cleared someone else's item, a message gives
	 * SOUND_ONLY and a non-message gives SILENT_UPDATE. Otherwise the result is DONT_NOTIFY. For
	 * example, your own new message in the open chat with nothing else unread makes chat.markRead
	 * return false, so the result is DONT_NOTIFY.
	 */
	private int markRead(Chat chat, boolean notMe) {
		ChatPagerActivity pager = (ChatPagerActivity) ZopManager.getCurrentActivity(ChatPagerActivity.class);
		final boolean currentViewing;
		if (pager != null && chat.key.equals(pager.getCurrentChanel())) {
			currentViewing = true;
		} else {
			currentViewing = false;
		}
				
		boolean change = false;
		
		if (currentViewing) {
			change = chat.markRead();
		}
		
		if (!notMe || currentViewing) {
			if (notMe && change) {
				return SOUND_ONLY;
			} else {
				if (change) {
					return SILENT_UPDATE;
				} else {
					return DONT_NOTIFY;
				}
			}
		} else {
			return NEW_INCOMING_MESSAGE;
		}
		
	}
	
	/**
	 * View types chosen in convertNodeToChatItem: CHAT_TYPE for chat.msg and STATUS_TYPE for
	 * everything else.
	 */
	final static int CHAT_TYPE = 0;
	final static int STATUS_TYPE = 1;
	
	/**
	 * A single log entry, or a merged block of messages in chatItems. The read flag is set by
	 * Chat.markRead.
	 */
	static class ChatItem {
		String type;
		String displayName = "";
		String message = "";
		String date = "";
		String nick;
		int viewType;
		boolean read = false;
		boolean processed = false;
	}
	
	/**
	 * Walks chatIds in ascending key order. Consecutive chat.msg entries from the same nick are
	 * merged into one newly created item, with their texts joined by newlines, so the stored
	 * entries in chatIds keep their own text. A non-message entry is added as is and ends the
	 * current block. For example, keys 1 (A "hi"), 2 (A "there"), 3 (join) and 4 (A "x") give
	 * three rows: "hi\nthere", the join line and "x". Unread is counted for each original message,
	 * and lastMessage ends as the text of the last chat.msg.
	 */
	private void postProcessLog(Chat chat) {
		HashMap<Long, ChatItem> map = chat.chatIds;
		SortedSet<Long> keys = new TreeSet<Long>(map.keySet());
		
		ChatItem lastItem = null;
		chat.unreadCount = 0;
		chat.chatItems.clear();
		for (Long key : keys) {
			ChatItem chatItem = map.get(key);
			if (chatItem.type.equals("chat.msg")) {
				boolean sameblock = lastItem != null && lastItem.nick.equals(chatItem.nick) && lastItem.type.equals("chat.msg") && chatItem.type.equals("chat.msg");
				chat.lastMessage = chatItem.message;
				if (!chatItem.read) {
					chat.unreadCount++;
				}
				
				if (!sameblock) {
					lastItem = new ChatItem();
					lastItem.type = chatItem.type;
					lastItem.displayName = chatItem.displayName;
					lastItem.date = chatItem.date;
					lastItem.message = chatItem.message;
					lastItem.nick = chatItem.nick;
					chat.chatItems.add(lastItem);
				} else {
					String message = lastItem.message;
					lastItem.message = message + "\n" + chatItem.message;
				}
			} else {
				chat.chatItems.add(chatItem);
				lastItem = chatItem;
			}
		}
		ZopChats.this.change();
	}
	
	/**
	 * Per-conversation state. chatIds holds every log entry, and chatItems is derived from it and
	 * rebuilt by postProcessLog.
	 */
	public class Chat {
		public boolean support;
		public String key;
		public String vistorName;
		public String lastMessage;
		public HashMap<String, Agent> agents = new HashMap<String, Agent>();
		public ZopBindings bindings = new ZopBindings();
		public int unreadCount = 0;
		public boolean isVisitorOnline = false;
		
		public ArrayList<ChatItem> chatItems = new ArrayList<ChatItem>();
		public HashMap<Long, ChatItem> chatIds = new HashMap<Long, ChatItem>();
		
		Chat() {
			
		}
		
		/**
		 * Marks every entry read and zeroes unreadCount. It returns true only if at least one
		 * newly read entry came from a nick other than "agent:" plus the current user.
		 */
		public boolean markRead() {
			boolean dirty = false;
			for (ChatItem chat : chatIds.values()) {
				if (!chat.read) {
					if (!chat.nick.equals("agent:" + Commons.getMe())) {
						dirty = true;
					}
					chat.read = true;
				}
			}
			unreadCount = 0;
			return dirty;
		}
	}
	
	/**
	 * Keeps the name listener so the member onKeyRemove can detach it.
	 */
	public class Agent {
		public String name;
		ValueUpdateListener listener;
	}
	
	/**
	 * Returns true only for chat.msg entries. Other known types get a generated sentence, and
	 * unknown types show their type followed by the raw JSON.
	 */
	private boolean convertNodeToChatItem(DataNodeMap item, ChatItem chatItem) {
		boolean notMe = false;
		String type = item.getKey("type$string").toString();
		chatItem.type = type;
		chatItem.nick = item.getKey("nick$string").toString();
		chatItem.displayName = Commons.formatVisitorName(item.getKey("display_name$string").toString());
		chatItem.message = item.getKey("msg$string").toString();
		chatItem.viewType = type.equals("chat.msg") ? CHAT_TYPE : STATUS_TYPE;
		
		// The value of item.getKey() is parsed as a long and passed to toLocalTime for the
		// displayed date.
		Long timestamp = Long.parseLong(item.getKey());
		chatItem.date = BackgroundConnection.instance.toLocalTime(timestamp);
		if (type.equals("chat.memberjoin")) {
			chatItem.message = chatItem.displayName + " has joined the chat.";
		} else if (type.equals("chat.msg")) {
			notMe = true;
		} else if (type.equals("session.webpath")) {
			String path = item.getKey("page_url$string").toString();
			String title = item.getKey("page_title$string").toString();
			chatItem.message = "Viewing " + path + " - " + title;
		} else if (type.equals("chat.changename")) {
			chatItem.message = chatItem.displayName + " is now known as " + item.getKey("new_display_name$string");
		} else if (type.equals("chat.memberleave")) {
			chatItem.message = chatItem.displayName + " has left the chat.";
		} else {
			chatItem.message = type + " | " + item.toJSONString();
		}
		return notMe;
	}
	
	/**
	 * Has no effect until a fragment is registered through setChatListFragment.
	 */
	public void change() {
		if (mChatListFragment != null) {
			mChatListFragment.notifyChatUpdate();
		}
	}

	ChatListFragment mChatListFragment;
	public void setChatListFragment(ChatListFragment chatListFragment) {
		mChatListFragment = chatListFragment;
	}
	
}
