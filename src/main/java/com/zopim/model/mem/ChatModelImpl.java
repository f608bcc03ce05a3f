/*
 * Receives batches of JSON text frames from the chat server and routes each one to the in-memory
 * manager that owns that part of the data (connection, settings, profile, visitors, chats, agents,
 * shortcuts, tags or history). parse() hands each batch to a single background thread, where
 * parseNow() sorts the frames into one update queue per manager by their dot-separated path and
 * then passes each non-empty queue to its manager in a fixed order. Frames carrying a raw object
 * go straight to the response listener instead. The model also answers permission questions
 * (visible, join, listen) by combining the current profile's role and departments with the visitor
 * manager. init() must run before any other call, because it creates the executor and every
 * manager.
 */
package com.zopim.model.mem;

import com.zopim.model.AgentsManager;
import com.zopim.model.ChatHistoryManager;
import com.zopim.model.ChatModel;
import com.zopim.model.ChatsManager;
import com.zopim.model.ConnectionManager;
import com.zopim.model.Dispatcher;
import com.zopim.model.Manager;
import com.zopim.model.NodeUpdate;
import com.zopim.model.ProfileManager;
import com.zopim.model.ServerResponse;
import com.zopim.model.SettingsManager;
import com.zopim.model.ShortcutManager;
import com.zopim.model.TagManager;
import com.zopim.model.VisitorManager;
import com.zopim.model.dto.Chat;
import com.zopim.model.dto.Profile;
import com.zopim.model.dto.Role;
import com.zopim.model.dto.Visitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.support.Logger;
import app.support.LoggerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of the ChatModel
 * that receives JSON data frames from the chat server to update
 * the underlying data structures.
 *
 */
public class ChatModelImpl implements ChatModel {

    private static final Logger LOG = LoggerFactory.getLogger(ChatModelImpl.class);

    /**
     * The dot is wrapped in a character class because split() takes a regex, where a bare "."
     * would match any character; "livechat.history.sessions" splits into three segments.
     */
    private static final String PATH_DELIMITER = "[.]"; // regex needs escaping
    private static final String PATH_SETTINGS = "settings";
    private static final String PATH_PROFILE = "profile";
    private static final String PATH_LIVECHAT = "livechat";
    private static final String PATH_VISITORS = "visitors";
    private static final String PATH_CHATS = "channels";
    private static final String PATH_HISTORY = "history";
    private static final String PATH_HISTORY_MESSAGES = "sessions";
    private static final String PATH_CONNECTION = "connection";
    private static final String PATH_AGENTS = "agents";
    private static final String PATH_SHORTCUTS = "shortcuts";
    private static final String PATH_TAGS = "tags";

    /**
     * A frame either carries a "raw" object, which is passed to the response listener, or both
     * "path" and "update", which are routed to a manager; frames with neither are ignored.
     */
    private static final String KEY_PATH = "path";
    private static final String KEY_UPDATE = "update";
    private static final String KEY_RAW = "raw";

    /**
     * Single-threaded, so batches are parsed one at a time, in the order parse() was called.
     */
    private ExecutorService mExecutor;

    private Dispatcher mDispatcher;
    private ProfileManager mProfile;
    private VisitorManager mVisitors;
    private ChatsManager mChats;
    private ChatHistoryManager mChatsHistory;
    private ConnectionManager mConnection;
    private AgentsManager mAgents;
    private SettingsManager mSettings;
    private ShortcutManager mShortcuts;
    private TagManager mTags;

    /**
     * May be null, in which case raw frames are read and then dropped.
     */
    private ServerResponse.ResponseListener mResponseListener;

    /**
     * Marks this model and its managers as reset pending.
     */
    @Override
    public void reset() {
        LOG.verbose("Mark ChatModel as reset pending");

        // Needs init() to have run first; every manager field is null until then.
        mConnection.reset();
        mProfile.reset();
        mVisitors.reset();
        mChats.reset();
        mChatsHistory.reset();
        mAgents.reset();
        mSettings.reset();
        mShortcuts.reset();
        mTags.reset();
    }

    /**
     * Uses the {@link java.util.concurrent.ExecutorService} to queue the given
     * frame to be parsed.
     *
     * @param frame to parse
     */
    @Override
    public void parse(final String[] frame) {
        // Returns at once, before any parsing happens. The array is captured as it is, so changes
        // the caller makes to it before the task runs are what parseNow sees.
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                parseNow(frame);
            }
        });
    }

    @Override
    public void setResponseListener(ServerResponse.ResponseListener responseListener) {
        this.mResponseListener = responseListener;
    }

    @Override
    public void init(Dispatcher dispatcher) {
        LOG.verbose("Initialising ChatModel");

        this.mDispatcher = dispatcher;
        // Each call to init() creates a fresh executor and fresh managers, replacing all earlier
        // state.
        this.mExecutor = Executors.newSingleThreadExecutor();

        this.mVisitors = new VisitorManagerImpl(this.mDispatcher);
        this.mConnection = new ConnectionManagerImpl(this.mDispatcher);
        this.mProfile = new ProfileManagerImpl(this.mDispatcher);
        this.mChats = new ChatsManagerImpl(this.mDispatcher);
        this.mChatsHistory = new ChatHistoryManagerImpl(this.mDispatcher);
        this.mAgents = new AgentsManagerImpl(this.mDispatcher);
        // Unlike the other managers, the settings manager is built without the dispatcher.
        this.mSettings = new SettingsManagerImpl();
        this.mShortcuts = new ShortcutManagerImpl(this.mDispatcher);
        this.mTags = new TagManagerImpl(this.mDispatcher);
    }

    @Override
    public boolean visitorIsVisible(Visitor visitor, Role.Permission permission) {
        // A missing permission means no restriction, so the visitor is shown.
        if(permission == null) return true;

        switch (permission) {
            case NONE:
                return false;
            case DEPARTMENT:
                return isInMyDepartments(visitor) || isServedByMe(visitor);
            case OWN:
                return isServedByMe(visitor);
            default:
                return true;
        }
    }

    @Override
    public boolean canJoin(Visitor visitor) {
        Profile mine = getProfileManager().getProfile();

        // Same rules as visitorIsVisible, but the permission comes from the current profile's role
        // rather than from the caller.
        switch (mine.getRole().canJoinChats()) {
            case NONE:
                return false;
            case DEPARTMENT:
                return isServedByMe(visitor)
                        || isInMyDepartments(visitor);
            case OWN:
                return isServedByMe(visitor);
            default:
                return true;
        }
    }

    @Override
    public boolean canListen(Visitor visitor) {
        Profile mine = getProfileManager().getProfile();

        switch (mine.getRole().canListenToChats()) {
            case NONE:
                return false;
            case DEPARTMENT:
                return isServedByMe(visitor)
                        || isInMyDepartments(visitor);
            case OWN:
                return isServedByMe(visitor);
            default:
                return true;
        }
    }

    @Override
    public boolean isServedByMe(Visitor visitor) {
        // Delegates to the visitor manager, comparing the visitor with the current profile.
        return mVisitors.isServedByMe(visitor, mProfile.getProfile());
    }

    @Override
    public boolean isServedByMe(Chat chat) {
        // Agent-to-agent chats always count as served by me. Any other chat is resolved to its
        // visitor, which is then checked against my profile.
        if (chat.isAgentChat()) {
            return true;
        } else {
            return isServedByMe(mVisitors.getVisitor(chat));
        }
    }

    @Override
    public boolean isInMyDepartments(Visitor visitor) {
        return isInMyDepartments(visitor, getProfileManager().getProfile().getDepartments());
    }

    boolean isInMyDepartments(Visitor visitor, Long[] myDepartments) {
        if (visitor == null || visitor.getChannelDepartmentId() == null || myDepartments == null) {
            return false;
        } else {
            // Membership uses Long.equals; for example, departments {3, 7} and a visitor
            // department of 7 give true.
            List<Long> departments = Arrays.asList(myDepartments);
            return departments.contains(visitor.getChannelDepartmentId());
        }
    }

    /**
     * Loops through the frames and parses each into matching update.
     * In case parse for one of the frames failed, logs the error.
     *
     * @param frames to parse
     */
    private void parseNow(String[] frames) {
        // One queue per manager, each left null until a frame in this batch adds to it. A queue
        // that stays null means that manager's parse is skipped.
        List<NodeUpdate> updatesVisitor = null;
        List<NodeUpdate> updatesChat = null;
        List<NodeUpdate> updatesSettings = null;
        List<NodeUpdate> updatesProfile = null;
        List<NodeUpdate> updatesAgent = null;
        List<NodeUpdate> updatesConnection = null;
        List<NodeUpdate> updatesHistory = null;
        List<NodeUpdate> updatesShortcut = null;
        List<NodeUpdate> updatesTag = null;

        for (String frame : frames) {
            LOG.debug("<<< %s", frame);

            try {
                // Malformed text throws JSONException, which is logged below; the loop then moves
                // on to the next frame.
                JSONObject o = new JSONObject(frame);
                JSONObject rawUpdates = o.optJSONObject(KEY_RAW);

                if (rawUpdates != null) {
                    if (mResponseListener != null) {
                        mResponseListener.responseReceived(new ServerResponse(rawUpdates));
                    }

                } else if (o.has(KEY_PATH) && o.has(KEY_UPDATE)) {
                    // path key array
                    String pathString = o.getString(KEY_PATH);
                    String[] path = pathString.split(PATH_DELIMITER);

                    // update message
                    JSONObject updates = o.optJSONObject(KEY_UPDATE);

                    // optJSONObject gives null when "update" is not an object, so such a frame is
                    // skipped.
                    if (path == null || updates == null) {
                        continue;
                    }

                    // A single segment names a top-level node. For "livechat", each sub-object
                    // present in the update goes to its own queue.
                    if (path.length == 1) {
                        String key = path[0];

                        if (key.equals(PATH_CONNECTION)) {
                            updatesConnection = process(key, null, updates, updatesConnection);

                        } else if (key.equals(PATH_SETTINGS)) {
                            updatesSettings = process(key, null, updates, updatesSettings);

                        } else if (key.equals(PATH_PROFILE)) {
                            updatesProfile = process(key, null, updates, updatesProfile);

                        } else if (key.equals(PATH_LIVECHAT)) {
                            // For example, an update {"visitors":{…},"channels":{…}} queues the
                            // visitors object and the channels object, each tagged with root key
                            // "livechat". Queues for agents, shortcuts and tags are left unchanged
                            // because those keys are absent.
                            updatesVisitor = process(key, PATH_VISITORS, updates, updatesVisitor);
                            updatesChat = process(key, PATH_CHATS, updates, updatesChat);
                            updatesAgent = process(key, PATH_AGENTS, updates, updatesAgent);
                            updatesShortcut = process(key, PATH_SHORTCUTS, updates, updatesShortcut);
                            updatesTag = process(key, PATH_TAGS, updates, updatesTag);
                        }
                    } else {
                        // Longer paths are only handled under "livechat". The second segment picks
                        // the queue, and the whole update is tagged with that segment.
                        if (path.length >= 2 && path[0].equals(PATH_LIVECHAT)) {
                            String key = path[1];

                            if (PATH_VISITORS.equals(key)) {
                                updatesVisitor = process(key, null, updates, updatesVisitor);

                            } else if (PATH_CHATS.equals(key)) {
                                updatesChat = process(key, null, updates, updatesChat);

                            } else if (PATH_AGENTS.equals(key)) {
                                updatesAgent = process(key, null, updates, updatesAgent);

                            } else if (PATH_SHORTCUTS.equals(key)) {
                                updatesShortcut = process(key, null, updates, updatesShortcut);

                            } else if (PATH_TAGS.equals(key)) {
                                updatesTag = process(key, null, updates, updatesTag);

                            } else if (PATH_HISTORY.equals(key)) {
                                // History takes both "livechat.history" and
                                // "livechat.history.sessions". Either one is queued under the key
                                // "history"; any other history path is dropped.
                                if (path.length == 3 && PATH_HISTORY_MESSAGES.equals(path[2])) {
                                    updatesHistory = process(key, null, updates, updatesHistory);
                                } else if (path.length == 2) {
                                    updatesHistory = process(key, null, updates, updatesHistory);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A failure affects only the current frame. Updates already queued from earlier
                // frames in the batch are still handed to the managers.
                LOG.errorThrowable(e, "Error parsing message");

            } catch (Throwable e) {
                LOG.infoThrowable(e, "Error parsing frame");

            }
        }

        // call parse after all updates have queued up
        parseUpdates(updatesSettings, mSettings);
        // Together with the settings call above, managers always receive their batches in this
        // fixed order: settings, profile, agents, visitors, chats, connection, shortcuts, tags,
        // history.
        parseUpdates(updatesProfile, mProfile);
        parseUpdates(updatesAgent, mAgents);
        parseUpdates(updatesVisitor, mVisitors);
        parseUpdates(updatesChat, mChats);
        parseUpdates(updatesConnection, mConnection);
        parseUpdates(updatesShortcut, mShortcuts);
        parseUpdates(updatesTag, mTags);
        parseUpdates(updatesHistory, mChatsHistory);
    }

    private void parseUpdates(List<NodeUpdate> updates, Manager model) {
        // NOTE updates can be null
        if (updates != null) {
            try {
                // Passes this model so that the manager can query other managers and permissions
                // while it applies the updates. An exception here is logged and does not stop the
                // remaining managers.
                model.parse(updates, ChatModelImpl.this);
            } catch (Throwable e) {
                LOG.infoThrowable(e, "Error parsing frames.");
            }
        }
    }

    private List<NodeUpdate> process(String rootKey, String nextKey, JSONObject updates, List<NodeUpdate> queue) {
        // With no nextKey, the whole update is queued. Otherwise an entry is queued only if the
        // update contains that key, and a missing key leaves the queue as it was, possibly still
        // null.
        if (nextKey == null || updates.has(nextKey)) {
            if (queue == null) {
                queue = new ArrayList<NodeUpdate>();
            }

            if (nextKey == null) {
                queue.add(new NodeUpdate(rootKey, updates));
            } else {
                // optJSONObject returns null when the value under nextKey is not an object, so the
                // queued update may carry a null body.
                queue.add(new NodeUpdate(rootKey, updates.optJSONObject(nextKey)));
            }
        }

        return queue;
    }

    @Override
    public void clear() {
        LOG.verbose("Reset ChatModel if reset pending");

        // Unlike reset(), this does not call the profile manager.
        mConnection.clear();
        mVisitors.clear();
        mChats.clear();
        mChatsHistory.clear();
        mAgents.clear();
        mSettings.clear();
        mShortcuts.clear();
        mTags.clear();
    }

    @Override
    public AgentsManager getAgentsManager() {
        return mAgents;
    }

    @Override
    public ChatHistoryManager getChatHistoryManager() {
        return mChatsHistory;
    }

    @Override
    public ChatsManager getChatsManager() {
        return mChats;
    }

    @Override
    public Collection<Chat> getChatsServedByMe() {
        // Builds a new list on each call, filtered from the chats manager's current list, so later
        // changes to the chats are not reflected in it.
        Collection<Chat> chats = new ArrayList<Chat>();

        for (Chat chat : mChats.getChatsList()) {
            if (isServedByMe(chat)) {
                chats.add(chat);
            }
        }

        return chats;
    }

    @Override
    public ConnectionManager getConnectionManager() {
        return mConnection;
    }

    @Override
    public ProfileManager getProfileManager() {
        return mProfile;
    }

    @Override
    public SettingsManager getSettingsManager() {
        return mSettings;
    }

    @Override
    public ShortcutManager getShortcutsManager() {
        return mShortcuts;
    }

    @Override
    public TagManager getTagsManager() {
        return mTags;
    }

    @Override
    public VisitorManager getVisitorManager() {
        return mVisitors;
    }

}
