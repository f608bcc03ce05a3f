/*
 * Turns JSON visitor updates into Visitor objects, keeps a map of every visitor and a map of those
 * in the INCOMING state, and tells registered callbacks what changed. parse collects one batch
 * into fresh maps and builds each changed visitor from a copy of its current or earlier-in-batch
 * version. It then compares the batch with the stored visitors to find state transitions and
 * merges the batch into a copy of the visitor map. A Runnable handed to the dispatcher swaps both
 * maps in and runs the callbacks, while parse waits on a lock until that Runnable finishes.
 */
package com.zopim.model.mem;

import app.support.Comparisons;

import com.zopim.model.Callback;
import com.zopim.model.ChatModel;
import com.zopim.model.Dispatcher;
import com.zopim.model.NodeUpdate;
import com.zopim.model.VisitorManager;
import com.zopim.model.VisitorState;
import com.zopim.model.dto.Chat;
import com.zopim.model.dto.ListUpdate;
import com.zopim.model.dto.Profile;
import com.zopim.model.dto.Visitor;
import com.zopim.model.dto.Visitor.WebPath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mVisitors and mIncoming are replaced with new maps on each parse rather than edited, so a map
 * handed out earlier keeps its old contents.
 */
public class VisitorManagerImpl extends ManagerImpl implements VisitorManager {

	/**
	 * Only NodeUpdates whose path equals this value are read as visitor data; other paths matter
	 * only when their payload is null.
	 */
	private static final String PATH_VISITORS = "visitors";

	/**
	 * Replacing the nick prefix with the channel prefix derives the channel name, e.g.
	 * "visitor:abc" becomes "#supportchat:abc".
	 */
	private static final String VISITOR_NICK_PREFIX = "visitor:";
	private static final String CHANNEL_PREFIX = "#supportchat:";
	/**
	 * Key under which the referrer entry is seeded into a visitor's web path map.
	 */
	private static final String REFERRER_PATH_KEY = "0";

	/**
	 * Type suffixes stripped from agent and skill keys, e.g. "12$bool" becomes "12".
	 */
	private static final String SUFFIX_BOOL = "$bool";
	private static final String SUFFIX_STRING = "$string";

	/**
	 * Scheme and host prefixes stripped from the referrer to build the short site label of the
	 * referrer web path.
	 */
	private static final String WWW = "www.";
	private static final String HTTPS = "https://";
	private static final String HTTP = "http://";

	/**
	 * Keys with a type suffix name scalar fields; the keys without one name nested objects.
	 */
	private static final String KEY_AGENTS = "agents";
	private static final String KEY_AUTH = "auth";
	private static final String KEY_AVATAR = "avatar$string";
	private static final String KEY_BROWSER = "browser$string";
	private static final String KEY_CHANNEL_DEPARTMENT_ID = "channel_department_id$int";
	private static final String KEY_CITY = "city$string";
	private static final String KEY_COUNTRY_CODE = "country_code$string";
	private static final String KEY_COUNTRY_NAME = "country_name$string";
	private static final String KEY_DETECTED_SKILLS = "detected_skills";
	private static final String KEY_DISPLAY_NAME = "display_name$string";
	private static final String KEY_EMAIL = "email$string";
	private static final String KEY_HOSTNAME = "hostname$string";
	private static final String KEY_IP = "ip$string";
	private static final String KEY_LAST_VISITOR_MSG = "last_visitor_msg";
	private static final String KEY_MSG = "msg$string";
	private static final String KEY_MSG_ID = "msg_id$string";
	private static final String KEY_NOTES = "notes$string";
	private static final String KEY_PAGE_TITLE = "page_title$string";
	private static final String KEY_PAGE_URL = "page_url$string";
	private static final String KEY_PHONE = "phone$string";
	private static final String KEY_PLATFORM = "platform$string";
	private static final String KEY_PREVIOUS_CONVERSATION_COUNT = "previous_conversation_count$int";
	private static final String KEY_REFERRER_LINK = "referrer$string";
	private static final String KEY_REGION = "region$string";
	private static final String KEY_REPEAT_VISITOR_COUNT = "repeat_visitor_count$int";
	private static final String KEY_REQUEST_INFO = "request_info";
	private static final String KEY_SERVED_PRETTY = "served_pretty$string";
	private static final String KEY_START = "start$time";
	private static final String KEY_STATE = "state$string";
	private static final String KEY_TRIGGER_ACTIVATED = "trigger_activated$bool";
	private static final String KEY_TYPE = "type$string";
	private static final String KEY_UNREAD_MESSAGE_COUNT = "unread$int";
	private static final String KEY_USER_AGENT = "user_agent$string";
	private static final String KEY_WEB_PATH = "webpath";

	/**
	 * Visitors whose parsed state is INCOMING, keyed by nickname.
	 */
	private Map<String, Visitor> mIncoming;
	/**
	 * Every known visitor, keyed by its nickname.
	 */
	private Map<String, Visitor> mVisitors;

	/**
	 * Each listener list holds an entry at most once, because the listenTo methods check contains
	 * before adding.
	 */
	private List<Callback<List<ListUpdate<Visitor, VisitorState>>>> mListUpdateListeners;
	private List<Callback<Map<String, Visitor>>> mVisitorListeners;
	private List<Callback<Map<String, Visitor>>> mIncomingListeners;
	private List<Callback<List<Visitor>>> mTriggerActivatedListeners;

	private Dispatcher mDispatcher;

	public VisitorManagerImpl(final Dispatcher dispatcher) {
		mDispatcher = dispatcher;
		mVisitors = new HashMap<String, Visitor>();
		mIncoming = new HashMap<String, Visitor>();
		mListUpdateListeners = new ArrayList<Callback<List<ListUpdate<Visitor, VisitorState>>>>();
		mIncomingListeners = new ArrayList<Callback<Map<String, Visitor>>>();
		mVisitorListeners = new ArrayList<Callback<Map<String, Visitor>>>();
		mTriggerActivatedListeners = new ArrayList<Callback<List<Visitor>>>();
	}

	/**
	 * Builds one entry per visitor whose state changes: a null update for a known visitor gives
	 * (visitor, old state, null), a visitor absent from sourceMap gives (new, null, new state),
	 * and a known visitor gives (new, old, new) only when the states differ. A null update for an
	 * unknown key and a change to other fields with the same state both add nothing.
	 */
	private List<ListUpdate<Visitor, VisitorState>> generateListUpdates(final Map<String, Visitor> updates,
																		final Map<String, Visitor> sourceMap) {
		List<ListUpdate<Visitor, VisitorState>> updateList = new ArrayList<ListUpdate<Visitor, VisitorState>>();

		for (Entry<String, Visitor> entry : updates.entrySet()) {
			if (entry.getValue() == null) {
				Visitor visitor = sourceMap.get(entry.getKey());
				if (visitor != null) {
					updateList.add(new ListUpdate<Visitor, VisitorState>(visitor, visitor.getState(), null));
				}
			} else if (sourceMap.containsKey(entry.getKey())) {
				Visitor visitor = sourceMap.get(entry.getKey());
				if (!Comparisons.equalsNullSafe(visitor.getState(), entry.getValue().getState()))
					updateList.add(new ListUpdate<Visitor, VisitorState>(entry.getValue(), visitor.getState(), entry.getValue().getState()));
			} else {
				updateList.add(new ListUpdate<Visitor, VisitorState>(entry.getValue(), null, entry.getValue().getState()));
			}
		}
		return updateList;
	}

	/**
	 * A null value deletes the key and any other value replaces the stored visitor, so sourceMap
	 * ends holding the complete new set.
	 */
	private void mergeUpdates(final Map<String, Visitor> updates, final Map<String, Visitor> sourceMap) {
		for (Entry<String, Visitor> entry : updates.entrySet()) {
			if (entry.getValue() == null) {
				sourceMap.remove(entry.getKey());
			} else {
				sourceMap.put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * An explicit null at either level clears message, id and unread count together, while a
	 * missing key leaves all three as they were. The unread count is read from request_info, yet
	 * only when last_visitor_msg is also present.
	 */
	private void parseLastMessage(final JSONObject source, final Visitor visitor) {
		final JSONObject requestInfoNode = source.optJSONObject(KEY_REQUEST_INFO);
		if (explicitlyNull(source, KEY_REQUEST_INFO)) {
			visitor.setLastMessage(null);
			visitor.setLastMessageId(null);
			visitor.setUnreadMessageCount(null);
		} else if (requestInfoNode != null) {
			final JSONObject lastMsgNode = requestInfoNode.optJSONObject(KEY_LAST_VISITOR_MSG);
			if (explicitlyNull(requestInfoNode, KEY_LAST_VISITOR_MSG)) {
				visitor.setLastMessage(null);
				visitor.setLastMessageId(null);
				visitor.setUnreadMessageCount(null);
			} else if (lastMsgNode != null) {
				visitor.setLastMessage(jsonString(lastMsgNode, KEY_MSG, visitor.getLastMessage()));
				visitor.setLastMessageId(jsonString(lastMsgNode, KEY_MSG_ID, visitor.getLastMessageId()));
				visitor.setUnreadMessageCount(jsonInt(requestInfoNode, KEY_UNREAD_MESSAGE_COUNT, visitor.getUnreadMessageCount()));
			}
		}
	}

	/**
	 * Only agent key names are kept, with their values ignored, and the resulting array replaces
	 * the previous one, e.g. {"a$bool":true,"b$bool":true} gives ["a","b"] in key iteration order.
	 */
	private void parseServedBy(final JSONObject source, final Visitor visitor) {
		final JSONObject agentsNode = source.optJSONObject(KEY_AGENTS);
		if (explicitlyNull(source, KEY_AGENTS)) {
			visitor.setServedBy(null);
		} else if (agentsNode != null) {
			final List<String> replyAgentIds = new ArrayList<String>();
			final Iterator<String> replyAgentKeys = agentsNode.keys();
			String key;
			while (replyAgentKeys.hasNext()) {
				key = replyAgentKeys.next();
				replyAgentIds.add(key.replace(SUFFIX_BOOL, ""));
			}
			visitor.setServedBy(replyAgentIds.toArray(new String[replyAgentIds.size()]));
		}
	}

	/**
	 * Skills are merged into the visitor's existing map rather than replacing it, e.g. key
	 * "5$string" with value "Sales" stores 5 to "Sales".
	 */
	private void parseSkills(final JSONObject source, final Visitor visitor) {
		final JSONObject skillsNode = source.optJSONObject(KEY_DETECTED_SKILLS);
		if (skillsNode == null) {
			return;
		} else if (explicitlyNull(source, KEY_DETECTED_SKILLS)) {
			if (visitor.getSkills() != null) {
				visitor.getSkills().clear();
			}
			return;
		}
		final Iterator<String> skillKeyIterator = skillsNode.keys();
		String key;
		while (skillKeyIterator.hasNext()) {
			key = skillKeyIterator.next();
			// Long.valueOf throws NumberFormatException if a key without its suffix is not a
			// decimal number.
			final long skillKey = Long.valueOf(key.replace(SUFFIX_STRING, ""));
			final String skillTitle = skillsNode.optString(key);
			if (skillTitle == null) {
				if (visitor.getSkills() != null) {
					visitor.getSkills().remove(skillKey);
				}
			} else {
				if (visitor.getSkills() == null) {
					visitor.setSkills(new HashMap<Long, String>());
				}
				visitor.getSkills().put(skillKey, skillTitle);
			}
		}

	}

	/**
	 * Handles one visitors node whose keys are visitor nicknames; each value is either an explicit
	 * null (removal) or a partial object whose present fields overwrite the visitor's earlier
	 * values.
	 */
	private void parseVisitorUpdate(final JSONObject update,
									final Map<String, Visitor> updates,
									final Map<String, Visitor> updatesIncoming,
									final List<Visitor> triggerActivated) throws JSONException {
		JSONObject visitorNode;
		final Iterator<String> keys = update.keys();
		String visitorKey;
		while (keys.hasNext()) {
			visitorKey = keys.next();
			visitorNode = update.optJSONObject(visitorKey);
			// A removal is recorded as a null entry so that generateListUpdates and mergeUpdates
			// treat it as a deletion.
			if (explicitlyNull(update, visitorKey)) {
				updates.put(visitorKey, null);
				updatesIncoming.remove(visitorKey);
			} else {
				Visitor visitor;
				// The batch is consulted first, so several updates for one visitor in the same
				// parse build on each other. The containsKey test makes a visitor removed earlier
				// in the batch start fresh rather than reviving the stored one.
				Visitor base = updates.get(visitorKey);
				if (base == null && !updates.containsKey(visitorKey))
					base = getVisitor(visitorKey);
				if (base == null) {
					visitor = new Visitor();
				} else {
					// Editing base.copy() instead of base leaves the stored visitor's state intact
					// for generateListUpdates to compare against.
					visitor = base.copy();
				}
				visitor.setNickname(visitorKey);
				visitor.setChannel(visitorKey.replace(VISITOR_NICK_PREFIX, CHANNEL_PREFIX));
				// The visitor is put in the map before its fields are parsed; the later setters
				// change that same object.
				updates.put(visitorKey, visitor);

				// Each field passes its current value as the fallback, so a key absent from
				// visitorNode keeps what the visitor already had.
				visitor.setType(jsonString(visitorNode, KEY_TYPE, visitor.getType()));
				visitor.setIpAddress(jsonString(visitorNode, KEY_IP, visitor.getIpAddress()));
				visitor.setUserAgent(jsonString(visitorNode, KEY_USER_AGENT, visitor.getUserAgent()));
				visitor.setHostName(jsonString(visitorNode, KEY_HOSTNAME, visitor.getHostName()));
				visitor.setCountryCode(jsonString(visitorNode, KEY_COUNTRY_CODE, visitor.getCountryCode()));
				visitor.setCountryName(jsonString(visitorNode, KEY_COUNTRY_NAME, visitor.getCountryName()));
				visitor.setCity(jsonString(visitorNode, KEY_CITY, visitor.getCity()));
				visitor.setRegion(jsonString(visitorNode, KEY_REGION, visitor.getRegion()));
				visitor.setBrowser(jsonString(visitorNode, KEY_BROWSER, visitor.getBrowser()));
				visitor.setPlatform(jsonString(visitorNode, KEY_PLATFORM, visitor.getPlatform()));
				visitor.setStart(jsonTimestamp(visitorNode, KEY_START, visitor.getStart()));
				visitor.setDisplayName(jsonString(visitorNode, KEY_DISPLAY_NAME, visitor.getDisplayName()));
				visitor.setEmail(jsonString(visitorNode, KEY_EMAIL, visitor.getEmail()));
				visitor.setPreviousConversationCount(jsonInt(visitorNode, KEY_PREVIOUS_CONVERSATION_COUNT, visitor.getPreviousConversationCount()));
				visitor.setNotes(jsonString(visitorNode, KEY_NOTES, visitor.getNotes()));
				visitor.setPhone(jsonString(visitorNode, KEY_PHONE, visitor.getPhone()));
				visitor.setPageUrl(jsonString(visitorNode, KEY_PAGE_URL, visitor.getPageUrl()));
				visitor.setPageTitle(jsonString(visitorNode, KEY_PAGE_TITLE, visitor.getPageTitle()));
				visitor.setServedPretty(jsonString(visitorNode, KEY_SERVED_PRETTY, visitor.getServedPretty()));
				visitor.setRepeatVisitorCount(jsonInt(visitorNode, KEY_REPEAT_VISITOR_COUNT, visitor.getRepeatVisitorCount()));
				// The state goes to its API string and back so that the same fallback rule applies
				// to the enum.
				visitor.setState(VisitorState.enumForApiValue(jsonString(visitorNode, KEY_STATE, visitor.getState() == null ? null : visitor.getState().getApiValue())));
				visitor.setReferrer(jsonString(visitorNode, KEY_REFERRER_LINK, visitor.getReferrer()));
				visitor.setChannelDepartmentId(jsonLong(visitorNode, KEY_CHANNEL_DEPARTMENT_ID, visitor.getChannelDepartmentId()));

				// The visitor is reported as trigger-activated only when the flag differs from its
				// earlier value and is now TRUE.
				final Boolean activated = visitor.getTriggerActivated();
				visitor.setTriggerActivated(jsonBool(visitorNode, KEY_TRIGGER_ACTIVATED, activated));
				if (activated != visitor.getTriggerActivated()) {
					if (Boolean.TRUE.equals(visitor.getTriggerActivated())) {
						triggerActivated.add(visitor);
					}
				}

				// An explicit null auth clears the avatar, while an auth object without an avatar
				// key leaves it unchanged.
				final JSONObject auth = visitorNode.optJSONObject(KEY_AUTH);
				if (explicitlyNull(visitorNode, KEY_AUTH)) {
					visitor.setAvatarUrl(null);
				} else if (auth != null && auth.has(KEY_AVATAR)) {
					visitor.setAvatarUrl(auth.optString(KEY_AVATAR));
				}

				// Membership in the incoming map follows the state just parsed, so a visitor
				// leaves it as soon as its state changes.
				if (visitor.getState() == VisitorState.INCOMING) {
					updatesIncoming.put(visitorKey, visitor);
				} else {
					updatesIncoming.remove(visitorKey);
				}

				// These helpers change the same object already stored in updates and
				// updatesIncoming, so both maps see their results.
				parseServedBy(visitorNode, visitor);
				parseLastMessage(visitorNode, visitor);
				parseWebPaths(visitorNode, visitor);
				parseSkills(visitorNode, visitor);
			}
		}
	}

	private void parseWebPaths(final JSONObject source, final Visitor visitor) throws JSONException {
		JSONObject pathNode;
		final JSONObject pathsNode = source.optJSONObject(KEY_WEB_PATH);
		if (pathsNode == null)
			return;
		else if (explicitlyNull(source, KEY_WEB_PATH)) {
			if (visitor.getWebPaths() != null) {
				visitor.getWebPaths().clear();
			}
			return;
		}
		// The cast requires any web path map already on the visitor to be a TreeMap, since
		// lastEntry is used below.
		TreeMap<String, WebPath> webPaths = (TreeMap<String, WebPath>) visitor.getWebPaths();
		if (webPaths == null) {
			webPaths = new TreeMap<String, WebPath>();
			visitor.setWebPaths(webPaths);
			if (visitor.getReferrer() != null && visitor.getReferrer().trim().length() > 0) {
				String site = visitor.getReferrer();
				if (site.startsWith(HTTPS)) {
					site = site.substring(8);
				} else if (site.startsWith(HTTP)) {
					site = site.substring(7);
				}
				if (site.startsWith(WWW)) {
					site = site.substring(4);
				}
				webPaths.put(REFERRER_PATH_KEY, new WebPath(site, visitor.getReferrer()));
			}
		}
		// last is the entry with the highest key, and it is refreshed after each insert, so a
		// repeated URL is compared against that entry rather than the one inserted most recently.
		Entry<String, WebPath> last = webPaths.lastEntry();
		final Iterator<String> keys = pathsNode.keys();
		String key;
		while (keys.hasNext()) {
			key = keys.next();
			if ((pathNode = pathsNode.optJSONObject(key)) != null && !pathNode.equals(JSONObject.NULL) && (last == null || !last.getValue().getPageUrl().equals(pathNode.getString(KEY_PAGE_URL)))) {
				webPaths.put(key, new WebPath(pathNode.getString(KEY_PAGE_TITLE), pathNode.getString(KEY_PAGE_URL)));
				last = webPaths.lastEntry();
			}
		}
	}

	/**
	 * Runs only when the inherited mResetDue flag is set, and it swaps in new empty maps so that
	 * maps handed out earlier keep their contents.
	 */
	@Override
	public void clear() {
		if (mResetDue) {
			mVisitors = new HashMap<String, Visitor>();
			mIncoming = new HashMap<String, Visitor>();
			mResetDue = false;
		}
	}

	@Override
	public Visitor getVisitor(final String id) {
		return mVisitors.get(id);
	}

	/**
	 * Looks the visitor up by the chat's visitor nick, the same key used in mVisitors.
	 */
	@Override
	public Visitor getVisitor(final Chat chat) {
		return mVisitors.get(chat.getVisitorNick());
	}

	/**
	 * Returns the live map, which parse replaces with a new one rather than editing.
	 */
	@Override
	public Map<String, Visitor> getIncomingVisitors() {
		return mIncoming;
	}

	/**
	 * The values view belongs to the current map, so it stops reflecting changes once a later
	 * parse swaps the map.
	 */
	@Override
	public Collection<Visitor> getVisitorList() {
		return mVisitors.values();
	}

	/**
	 * Returns true only for a visitor in the SERVED state whose servedBy array contains the
	 * profile's id.
	 */
	@Override
	public boolean isServedByMe(final Visitor visitor, final Profile profile) {
		if (visitor != null && visitor.getState() == VisitorState.SERVED && visitor.getServedBy() != null && visitor.getServedBy().length != 0) {
			for (String id : visitor.getServedBy()) {
				if (id.equals(profile.getId())) return true;
			}
		}
		return false;
	}

	@Override
	public void listenToIncoming(final Callback<Map<String, Visitor>> listener) {
		if (!mIncomingListeners.contains(listener)) {
			mIncomingListeners.add(listener);
		}
	}

	@Override
	public void listenToTrigger(final Callback<List<Visitor>> listener) {
		if (!mTriggerActivatedListeners.contains(listener)) {
			mTriggerActivatedListeners.add(listener);
		}
	}

	@Override
	public void listenToVisitorList(final Callback<List<ListUpdate<Visitor, VisitorState>>> listener) {
		if (!mListUpdateListeners.contains(listener)) {
			mListUpdateListeners.add(listener);
		}
	}

	@Override
	public void listenToVisitors(final Callback<Map<String, Visitor>> listener) {
		if (!mVisitorListeners.contains(listener)) {
			mVisitorListeners.add(listener);
		}
	}

	/**
	 * Parses one batch of node updates, then blocks until the dispatched Runnable has applied the
	 * result and run all callbacks.
	 */
	@Override
	public void parse(final List<NodeUpdate> updates, final ChatModel model) throws JSONException {

		// Runs clear before reading mVisitors and mIncoming, so a pending reset starts this batch
		// from empty maps.
		clear();

		final Map<String, Visitor> visitorUpdates = new HashMap<String, Visitor>();
		// incomingUpdates starts as a copy of the current set and ends as the full new incoming
		// map, while visitorUpdates holds only the changes.
		final Map<String, Visitor> incomingUpdates = new HashMap<String, Visitor>(mIncoming);
		final List<Visitor> triggerActivatedUpdates = new ArrayList<Visitor>();

		for (final NodeUpdate update : updates) {
			// A null update removes every known visitor
			if (update.getUpdate() == null || update.getUpdate().equals(JSONObject.NULL)) {
				// Only visitors already stored in mVisitors are marked removed; visitors parsed
				// earlier in this same batch keep their entries.
				for (Visitor visitor : mVisitors.values()) {
					visitorUpdates.put(visitor.getNickname(), null);
					incomingUpdates.remove(visitor.getNickname());
				}
				continue;
			}
			if (PATH_VISITORS.equals(update.getPath())) {
				parseVisitorUpdate(update.getUpdate(), visitorUpdates, incomingUpdates, triggerActivatedUpdates);
			}
		}

		// updateMap is a copy of the current map that mergeUpdates turns into the complete new
		// visitor map.
		final Map<String, Visitor> updateMap = new HashMap<String, Visitor>(mVisitors);
		// generateListUpdates must see mVisitors before the merge; the merge goes into the copy,
		// so mVisitors itself stays unchanged until dispatch.
		final List<ListUpdate<Visitor, VisitorState>> updateList = generateListUpdates(visitorUpdates, mVisitors);
		mergeUpdates(visitorUpdates, updateMap);
		// Incoming listeners are notified only if the new incoming map differs from the current
		// one under Map.equals.
		final boolean changed = !mIncoming.equals(incomingUpdates);

		// The same lock is passed to dispatchCompleted at the end of the Runnable and to
		// waitForDispatch after it is posted.
		final DispatchLock lock = new DispatchLock();

		// Dispatch update to callbacks
		mDispatcher.dispatch(new Runnable() {
			@Override
			public void run() {
				// Apply results.
				mVisitors = updateMap;
				// Both maps are swapped in before any callback runs, so callbacks that call
				// getVisitor or getIncomingVisitors already see the new state.
				mIncoming = incomingUpdates;

				// Callbacks run in a fixed order: state transitions, then the changed-visitor map
				// with null values for removals, then the full incoming map, then newly
				// trigger-activated visitors.
				if (updateList.size() > 0)
					new CallbackRunner<List<ListUpdate<Visitor, VisitorState>>>(mListUpdateListeners, updateList).run();
				if (mVisitorListeners.size() > 0 && visitorUpdates.size() > 0)
					new CallbackRunner<Map<String, Visitor>>(mVisitorListeners, visitorUpdates).run();
				if (changed)
					new CallbackRunner<Map<String, Visitor>>(mIncomingListeners, incomingUpdates).run();
				if (!triggerActivatedUpdates.isEmpty()) {
					new CallbackRunner<List<Visitor>>(mTriggerActivatedListeners, triggerActivatedUpdates).run();
				}
				// This runs only after every callback has returned.
				dispatchCompleted(lock);
			}
		});

		waitForDispatch(lock);
	}

	/**
	 * A listener may sit in any of the four lists, so it is removed from all of them.
	 */
	@Override
	public void removeListener(final Callback<?> listener) {
		mListUpdateListeners.remove(listener);
		mVisitorListeners.remove(listener);
		mIncomingListeners.remove(listener);
		mTriggerActivatedListeners.remove(listener);
	}
}
