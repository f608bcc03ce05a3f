/*
 * Keeps a profile and rebuilds it from batches of node updates, notifying two groups of listeners.
 * parse applies each update to a copy of the held profile on the calling thread. It covers plain
 * fields, status, settings with avatar and chat distribution, departments, role permissions and
 * operating hours. A dispatched task then swaps in the copy. It runs the name-and-status listeners
 * only when name or status changed, and the profile listeners after every parse, while the caller
 * blocks until the task marks the shared lock done.
 */
package com.zopim.model.mem;

import com.zopim.model.AgentStatus;
import com.zopim.model.Callback;
import com.zopim.model.ChatModel;
import com.zopim.model.Dispatcher;
import com.zopim.model.NodeUpdate;
import com.zopim.model.ProfileManager;
import com.zopim.model.dto.ChatDistribution;
import com.zopim.model.dto.OperatingHoursState;
import com.zopim.model.dto.Profile;
import com.zopim.model.dto.Role;
import com.zopim.model.dto.Role.Permission;
import com.zopim.model.mem.parser.ChatDistributionParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.support.Comparisons;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileManagerImpl extends ManagerImpl implements ProfileManager {

    /**
     * From here on down is a batch of parse constants to support nested parses
     * of deeper JSON objects, organized towards the top of this list should be
     * a list of those constants from parent objects which we support in this
     * partial JSON file.
     */
    private static final String KEY_DISPLAY_NAME = "display_name$string";
    private static final String KEY_LAST_NAME = "last_name$string";
    private static final String KEY_FIRST_NAME = "first_name$string";
    private static final String KEY_NAME = "name$string";
    /**
     * The nick key supplies the profile id.
     */
    private static final String KEY_NICK = "nick$string";
    private static final String KEY_TYPE = "type$string";
    private static final String KEY_EMAIL = "email$string";
    private static final String KEY_STATUS = "status$string";
    private static final String KEY_TITLE = "title$string";
    private static final String KEY_ACCOUNT_KEY = "account_key$string";
    /**
     * Read through jsonTimestamp rather than jsonString, matching its $time suffix.
     */
    private static final String KEY_LAST_LOGIN = "last_login$time";
    private static final String KEY_AVATAR_PATH = "avatar_path$string";
    /**
     * Bare keys name nested objects: departments has one key per department id with a $bool
     * suffix, and settings holds the avatar path and chat distribution.
     */
    private static final String KEY_DEPARTMENTS = "departments";
    private static final String KEY_SETTINGS = "settings";
    private static final String KEY_PHONE = "phone$string";
    private static final String KEY_OPERATING_HOURS_STATE = "operating_hours_state$string";

    /**
     * Permissions deeper indent.
     */
    private static final String KEY_ROLE = "role";
    /**
     * Keys below are looked up inside the role object at the nesting levels parseRole walks;
     * KEY_LIST, KEY_EDIT and KEY_DELETE are reused at more than one level.
     */
    private static final String KEY_NOTE = "note$string";
    private static final String KEY_PERMISSIONS = "permissions";
    private static final String KEY_VISITOR = "visitor";
    private static final String KEY_LIST = "list$string";
    private static final String KEY_EDIT = "edit";
    private static final String KEY_BAN = "ban$string";
    private static final String KEY_JOIN = "join$string";
    private static final String KEY_LISTEN = "listen$string";
    private static final String KEY_TRANSCRIPT = "transcript";
    private static final String KEY_READ = "read$string";
    private static final String KEY_DELETE = "delete$string";
    /**
     * Read under transcript.edit, where it sets the chat-history state permission.
     */
    private static final String KEY_STATE = "unread$string";
    private static final String KEY_EXPORT = "export";
    private static final String KEY_META = "meta$string";
    private static final String KEY_BULK = "bulk$string";
    private static final String KEY_TAG = "tag";
    private static final String KEY_CREATE = "create$string";
    /**
     * Suffix of boolean keys.
     */
    private static final String SUFFIX_BOOL = "$bool";

    /**
     * Read directly on the role object, not under permissions.
     */
    private static final String KEY_ENABLED = "enabled" + SUFFIX_BOOL;

    private Dispatcher mDispatcher;

    /**
     * Replaced as a whole inside the dispatched task; parse itself works on a copy.
     */
    private Profile mProfile;
    private List<Callback<Profile>> mNameAndStatusListeners;
    private List<Callback<Profile>> mProfileListeners;

    /**
     * Created once and reused for every settings object parsed.
     */
    private ChatDistributionParser mChatDistributionParser;

    public ProfileManagerImpl(Dispatcher dispatcher) {
        mDispatcher = dispatcher;
        mProfile = new Profile();
        mNameAndStatusListeners = new ArrayList<Callback<Profile>>();
        mProfileListeners = new ArrayList<Callback<Profile>>();
        mChatDistributionParser = new ChatDistributionParser();
    }

    /**
     * Discards the profile at once, unlike the connection manager, which waits for a pending
     * reset; parse does not call this.
     */
    @Override
    public void clear() {
        mProfile = new Profile();
    }

    @Override
    public Profile getProfile() {
        return mProfile;
    }

    @Override
    public void listenToNameAndStatus(Callback<Profile> callback) {
        // A duplicate registration by equals is ignored, so a callback fires once per
        // notification.
        if (!mNameAndStatusListeners.contains(callback)) {
            mNameAndStatusListeners.add(callback);
        }
    }

    @Override
    public void listenToProfile(Callback<Profile> callback) {
        if (!mProfileListeners.contains(callback)) {
            mProfileListeners.add(callback);
        }
    }

    @Override
    public void parse(List<NodeUpdate> updates, ChatModel model) throws JSONException {
        // Each update builds on the copy left by earlier ones, and the held profile is not
        // replaced until the dispatched swap.
        Profile workingCopy = mProfile.copy();
        for (NodeUpdate update : updates) {
            JSONObject jsonObj = update.getUpdate();
            // Unlike the connection parser, a null update is skipped rather than resetting the
            // profile.
            if (jsonObj == null || jsonObj.equals(JSONObject.NULL)) {
                // invalid json object
            } else {
                // The id is overwritten only with a non-empty value, so an empty nick string keeps
                // the earlier id.
                String id = jsonString(jsonObj, KEY_NICK, workingCopy.getId());
                if (id != null && !id.isEmpty()) {
                    workingCopy.setId(id);
                }
                // Each setter gets the copy's current value passed in, so keys missing from the
                // update leave the field as it was.
                workingCopy.setLastName(jsonString(jsonObj, KEY_LAST_NAME,
                        workingCopy.getLastName()));
                workingCopy.setFirstName(jsonString(jsonObj, KEY_FIRST_NAME,
                        workingCopy.getFirstName()));
                workingCopy.setDisplayName(jsonString(jsonObj, KEY_DISPLAY_NAME,
                        workingCopy.getDisplayName()));
                workingCopy.setName(jsonString(jsonObj, KEY_NAME, workingCopy.getName()));
                workingCopy.setType(jsonString(jsonObj, KEY_TYPE, workingCopy.getType()));
                workingCopy.setLastLogin(jsonTimestamp(jsonObj, KEY_LAST_LOGIN,
                        workingCopy.getLastLogin()));
                workingCopy.setEmail(jsonString(jsonObj, KEY_EMAIL, workingCopy.getEmail()));
                workingCopy.setTitle(jsonString(jsonObj, KEY_TITLE, workingCopy.getTitle()));
                workingCopy.setAccountKey(jsonString(jsonObj, KEY_ACCOUNT_KEY, workingCopy.getAccountKey()));

                // Status is set only when the key exists, mapped from its API string through
                // AgentStatus.
                if (jsonObj.has(KEY_STATUS)) {
                    workingCopy.setStatus(
                            AgentStatus.enumForApiValue(jsonObj.optString(KEY_STATUS)));
                }

                // A settings value that is not an object is ignored; otherwise the avatar path and
                // the chat distribution are read from it.
                if (jsonObj.has(KEY_SETTINGS)) {
                    JSONObject settings = jsonObj.optJSONObject(KEY_SETTINGS);
                    if (settings != null) {
                        workingCopy.setAvatarUrl(
                                jsonString(settings, KEY_AVATAR_PATH, workingCopy.getAvatarUrl())
                        );
                        parseChatDistribution(settings, workingCopy);
                    }
                }

                // An explicit null clears the list; otherwise the whole list is replaced by the
                // object's keys and never merged with the old one.
                if (explicitlyNull(jsonObj, KEY_DEPARTMENTS)) {
                    workingCopy.setDepartments(null);
                } else {
                    JSONObject depts = jsonObj.optJSONObject(KEY_DEPARTMENTS);
                    if (depts != null) {
                        List<Long> deptList = new ArrayList<Long>();
                        Iterator<String> iterator = depts.keys();
                        while (iterator.hasNext()) {
                            String deptId = iterator.next();
                            // Only keys are read: the $bool suffix is stripped and the rest parsed
                            // as a Long, so keys 12$bool and 40$bool give [12, 40]. A non-numeric
                            // key throws NumberFormatException out of parse, and the order follows
                            // the object's key iteration.
                            deptList.add(Long.valueOf(deptId.replace(SUFFIX_BOOL, "")));
                        }
                        workingCopy.setDepartments(deptList.toArray(new Long[deptList.size()]));
                    }
                }

                // An explicit null resets every permission to a fresh Role; an object updates the
                // existing role in place, field by field.
                if (explicitlyNull(jsonObj, KEY_ROLE)) {
                    workingCopy.setRole(new Role());
                } else {
                    JSONObject roleJson = jsonObj.optJSONObject(KEY_ROLE);
                    if (roleJson != null) {
                        parseRole(roleJson, workingCopy);
                    }
                }

                // Runs for every non-null update, whether or not the key is present.
                parseOperatingHours(workingCopy, jsonObj);
            }
        }

        // Computed before the swap, while mProfile still holds the previous state.
        final boolean nameChanged = !Comparisons.equalsNullSafe(mProfile.getName(), workingCopy.getName());
        final boolean statusChanged = !Comparisons.equalsNullSafe(mProfile.getStatus(), workingCopy.getStatus());

        final Profile updatedProfile = workingCopy;
        final DispatchLock lock = new DispatchLock();
        // CallbackRunner snapshots each list and catches callback errors, so dispatchCompleted at
        // the end of this task is still reached.
        mDispatcher.dispatch(() -> {
            mProfile = updatedProfile;

            if (nameChanged || statusChanged) {
                new CallbackRunner<Profile>(mNameAndStatusListeners, updatedProfile).run();
            }

            // Profile listeners run after every parse, even one whose updates changed nothing or
            // were all null.
            new CallbackRunner<Profile>(mProfileListeners, updatedProfile).run();

            dispatchCompleted(lock);
        });
        // Sleeps in short steps until dispatchCompleted clears the lock, so parse returns only
        // after the listeners have run.
        waitForDispatch(lock);
    }

    @Override
    public void removeListener(Callback<Profile> callback) {
        mProfileListeners.remove(callback);
        mNameAndStatusListeners.remove(callback);
    }

    /**
     * Chat distribution model is serialized in x.settings
     */
    private void parseChatDistribution(JSONObject settings, Profile profile) throws JSONException {
        // A null result keeps the profile's current distribution instead of clearing it.
        ChatDistribution distribution = mChatDistributionParser
                .parseDistributionFrom(settings);
        if (distribution != null) {
            profile.setChatDistribution(distribution);
        }
    }

    private void parseOperatingHours(Profile profile, JSONObject jsonObject) {
        // An explicit null leaves the state unchanged; otherwise the current state's value is
        // passed in, so fromValue maps either the new string or the old one.
        if (!explicitlyNull(jsonObject, KEY_OPERATING_HOURS_STATE)) {
            profile.setOperatingHoursState(
                    OperatingHoursState.fromValue(
                            jsonString(jsonObject,
                                    KEY_OPERATING_HOURS_STATE,
                                    profile.getOperatingHoursState().value())
                    )
            );
        }
    }

    /**
     * Parse permissions from object with key "role".
     * @throws JSONException
     */
    private void parseRole(JSONObject roleJson, Profile profile) throws JSONException {
        // Read with the role's current value passed in, so a missing enabled key keeps it.
        profile.getRole().setEnabled(
                jsonBool(roleJson, KEY_ENABLED, profile.getRole().enabled()));
        // Nested parts use getJSONObject and getString, which throw JSONException when the value
        // has another type; the exception propagates out of parse before the dispatch, so no swap
        // or notification happens.
        if (roleJson.has(KEY_PERMISSIONS)) {
            JSONObject permissions = roleJson.getJSONObject(KEY_PERMISSIONS);
            // Each permission is set only when its key is present, through
            // Permission.enumForApiValue; all others keep their earlier value.
            if (permissions.has(KEY_VISITOR)) {
                JSONObject visitor = permissions.getJSONObject(KEY_VISITOR);
                if (visitor.has(KEY_EDIT)) {
                    // Visitor Edit Permissions
                    JSONObject edit = visitor.getJSONObject(KEY_EDIT);
                    if (edit.has(KEY_NOTE)) {
                        profile.getRole().setCanEditVisitorNotes(
                                Permission.enumForApiValue(edit.getString(KEY_NOTE))
                        );
                    }
                    if (edit.has(KEY_PHONE)) {
                        profile.getRole().setCanEditVisitorPhone(
                                Permission.enumForApiValue(edit.getString(KEY_PHONE))
                        );
                    }
                    if (edit.has(KEY_NAME)) {
                        profile.getRole().setCanEditVisitorName(
                                Permission.enumForApiValue(edit.getString(KEY_NAME))
                        );
                    }
                    if (edit.has(KEY_EMAIL)) {
                        profile.getRole().setCanEditVisitorEmail(
                                Permission.enumForApiValue(edit.getString(KEY_EMAIL))
                        );
                    }
                }

                if (visitor.has(KEY_BAN)) {
                    profile.getRole().setCanBanVisitors(
                            Permission.enumForApiValue(visitor.getString(KEY_BAN))
                    );
                }

                if (visitor.has(KEY_LIST)) {
                    profile.getRole().setCanListVisitors(
                            Permission.enumForApiValue(visitor.getString(KEY_LIST))
                    );
                }

                if (visitor.has(KEY_JOIN)) {
                    profile.getRole().setCanJoinChats(
                            Permission.enumForApiValue(visitor.getString(KEY_JOIN))
                    );
                }

                if (visitor.has(KEY_LISTEN)) {
                    profile.getRole().setCanListenToChats(
                            Permission.enumForApiValue(visitor.getString(KEY_LISTEN))
                    );
                }
            }

            // permissions.tag holds the create and delete rights for tags.
            if (permissions.has(KEY_TAG)) {
                JSONObject tag = permissions.getJSONObject(KEY_TAG);
                if (tag.has(KEY_CREATE)) {
                    profile.getRole().setCanCreateTags(
                            Permission.enumForApiValue(tag.getString(KEY_CREATE))
                    );
                }

                if (tag.has(KEY_DELETE)) {
                    profile.getRole().setCanDeleteTags(
                            Permission.enumForApiValue(tag.getString(KEY_DELETE))
                    );
                }
            }

            // TRANSCRIPT permissions.
            if (permissions.has(KEY_TRANSCRIPT)) {
                // Under transcript, list and delete reuse the keys read under visitor and tag but
                // set rights for past chats.
                JSONObject transcript = permissions.getJSONObject(KEY_TRANSCRIPT);
                if (transcript.has(KEY_READ)) {
                    profile.getRole().setCanReadPastChats(
                            Permission.enumForApiValue(transcript.getString(KEY_READ))
                    );
                }
                if (transcript.has(KEY_LIST)) {
                    profile.getRole().setCanListPastChats(
                            Permission.enumForApiValue(transcript.getString(KEY_LIST))
                    );
                }
                if (transcript.has(KEY_DELETE)) {
                    profile.getRole().setCanDeleteChatHistory(
                            Permission.enumForApiValue(transcript.getString(KEY_DELETE))
                    );
                }
                if (transcript.has(KEY_EDIT)) {
                    // transcript.edit and transcript.export are further objects one level deeper.
                    JSONObject edit = transcript.getJSONObject(KEY_EDIT);
                    if (edit.has(KEY_STATE)) {
                        profile.getRole().setCanUpdateChatHistoryState(
                                Permission.enumForApiValue(edit.getString(KEY_STATE))
                        );
                    }
                }
                if (transcript.has(KEY_EXPORT)) {
                    JSONObject export = transcript.getJSONObject(KEY_EXPORT);
                    // meta and bulk under export set the rights to email chat-history details and
                    // transcripts.
                    if (export.has(KEY_META)) {
                        profile.getRole().setCanEmailChatHistoryDetails(
                                Permission.enumForApiValue(export.getString(KEY_META))
                        );
                    }
                    if (export.has(KEY_BULK)) {
                        profile.getRole().setCanEmailChatHistoryTranscript(
                                Permission.enumForApiValue(export.getString(KEY_BULK))
                        );
                    }
                }
            }
        }
    }

}
