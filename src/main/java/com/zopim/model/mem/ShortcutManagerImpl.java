/*
 * Keeps an in-memory map of shortcuts keyed by node key and tells listeners what changed. parse
 * gathers a batch into a pending map in which a null value means removal. It builds add, change
 * and remove records against the committed map and merges the pending map into a copy. Then, on
 * the dispatcher, it swaps in the copy and runs the listener callbacks while the calling thread
 * waits on a lock that the task signals. Each parsed shortcut is a copy, so the committed objects
 * are not changed during parsing.
 */
package com.zopim.model.mem;

import com.zopim.model.Callback;
import com.zopim.model.ChatModel;
import com.zopim.model.Dispatcher;
import com.zopim.model.NodeUpdate;
import com.zopim.model.ShortcutManager;
import com.zopim.model.dto.ListUpdate;
import com.zopim.model.dto.Shortcut;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;


import org.json.JSONException;
import org.json.JSONObject;

public class ShortcutManagerImpl extends ManagerImpl implements ShortcutManager {

    /**
     * Suffix stripped from tag keys, which arrive as names like "vip$bool".
     */
    private static final String SUFFIX_BOOL = "$bool";

    private static final String KEY_ACCOUNT_ID = "account_id$int";

    private static final String KEY_MESSAGE = "msg$string";

    private static final String KEY_OPTIONS = "options$string";

    private static final String KEY_SHORTCUT = "shortcut$string";

    private static final String KEY_TAGS = "tags";

    private Dispatcher mDispatcher;

    private List<Callback<List<ListUpdate<Shortcut, String>>>> mShortcutListeners;

    /**
     * Replaced as a whole in clear and parse, never mutated in place, so a values view from
     * getShortcutsList keeps showing the map it came from.
     */
    private Map<String, Shortcut> mShortcuts;

    public ShortcutManagerImpl(Dispatcher dispatcher){
        mDispatcher = dispatcher;
        mShortcuts = new HashMap<>();
        mShortcutListeners = new ArrayList<>();
    }

    @Override
    public void clear() {
        if (mResetDue) {
            mShortcuts = new HashMap<>();
            mResetDue = false;
        }
    }

    @Override
    public Shortcut getShortcut(String key){
        return mShortcuts.get(key);
    }

    @Override
    public Collection<Shortcut> getShortcutsList() {
        return mShortcuts.values();
    }

    @Override
    public void listenToShortcuts(Callback<List<ListUpdate<Shortcut, String>>> callback){
        // Duplicate registrations are ignored, so each callback is notified once per batch.
        if (!mShortcutListeners.contains(callback)) {
            mShortcutListeners.add(callback);
        }
    }

    @Override
    public void removeListener(Callback<?> callback) {
        mShortcutListeners.remove(callback);
    }

    @Override
    public void parse(List<NodeUpdate> updates, ChatModel model) throws JSONException {
        clear();

        final Map<String, Shortcut> shortcutUpdates = new HashMap<>();

        for (NodeUpdate update : updates) {
            JSONObject updateDataJSON = update.getUpdate();

            // A null or JSON null update marks every committed shortcut for removal; keys added
            // earlier in this batch that are not committed keep their pending values.
            if (updateDataJSON != null && !updateDataJSON.equals(JSONObject.NULL)) {
                parseShortcutUpdate(update.getUpdate(), shortcutUpdates);

            } else {
                for (Shortcut shortcut : mShortcuts.values()) {
                    shortcutUpdates.put(shortcut.getKey(), null);
                }
            }
        }

        final Map<String, Shortcut> updatedShortcutMap = new HashMap<>(mShortcuts);
        // Computed before the merge, so the records compare the pending changes with the committed
        // map.
        final List<ListUpdate<Shortcut, String>> updateList = generateListUpdates(shortcutUpdates, mShortcuts);
        mergeUpdates(shortcutUpdates, updatedShortcutMap);

        final DispatchLock lock = new DispatchLock();
        // The swap and the callbacks run together in one dispatched task, so listeners see
        // mShortcuts already updated; waitForDispatch follows, and the task signals the lock when
        // done.
        mDispatcher.dispatch(new Runnable() {
            @Override
            public void run() {
                mShortcuts = updatedShortcutMap;
                new CallbackRunner<>(mShortcutListeners, updateList).run();
                dispatchCompleted(lock);
            }
        });
        waitForDispatch(lock);
    }

    private List<ListUpdate<Shortcut, String>> generateListUpdates(Map<String, Shortcut> updates,
                                                                   Map<String, Shortcut> original) {
        List<ListUpdate<Shortcut, String>> listUpdateList = new ArrayList<>();

        for (Map.Entry<String, Shortcut> entry : updates.entrySet()) {
            if (entry.getValue() == null) {
                Shortcut old = original.get(entry.getKey());
                // A removal for a key that was never committed yields no record.
                if (old != null) {
                    // shortcut removed
                    listUpdateList.add(new ListUpdate<>(old, old.getKey(), null));
                }
            } else if (original.containsKey(entry.getKey())) {
                Shortcut old = original.get(entry.getKey());
                // Both keys equal the map key set in parseShortcutUpdate, so an update to an
                // existing shortcut is always reported as a change.
                listUpdateList.add(new ListUpdate<>(entry.getValue(), old.getKey(), entry.getValue().getKey()));
            } else { // added
                // Added shortcuts have a null old key, and removals have a null new key.
                listUpdateList.add(new ListUpdate<>(entry.getValue(), null, entry.getValue().getKey()));
            }
        }
        return listUpdateList;
    }

    /**
     * Applies pending values to the copy: null removes the key, and anything else inserts or
     * replaces it.
     */
    private void mergeUpdates(Map<String, Shortcut> updates, Map<String, Shortcut> merged) {
        for (Map.Entry<String, Shortcut> entry : updates.entrySet()) {
            if (entry.getValue() == null) {
                merged.remove(entry.getKey());
            } else {
                merged.put(entry.getKey(), entry.getValue());
            }
        }

    }

    private void parseShortcutUpdate(JSONObject updates, Map<String, Shortcut> shortcutUpdates) {
        Iterator<String> updatedKeys = updates.keys();

        while(updatedKeys.hasNext()) {
            String updatedKey = updatedKeys.next();
            // optJSONObject gives null for a missing or non-object value, so such a key is treated
            // as a removal.
            JSONObject updatedJson = updates.optJSONObject(updatedKey);

            if (updatedJson != null && !updatedJson.equals(JSONObject.NULL)) {
                Shortcut shortcut = shortcutUpdates.get(updatedKey);
                // Starts from this batch's pending version if there is one; a key pending as
                // removed is present with a null value, so it is rebuilt from a new Shortcut
                // instead of the committed one.
                if (shortcut == null && !shortcutUpdates.containsKey(updatedKey)) {
                    shortcut = getShortcut(updatedKey);
                }

                if (shortcut == null) {
                    shortcut = new Shortcut();
                } else {
                    // Copied so the committed shortcut stays unchanged until the merged map is
                    // swapped in.
                    shortcut = shortcut.copy();
                }

                shortcut.setKey(updatedKey);

                // Each field falls back to its previous value when its key is absent, so a partial
                // update keeps the rest.
                shortcut.setAccountId(jsonInt(updatedJson, KEY_ACCOUNT_ID, shortcut.getAccountId()));
                shortcut.setMessage(jsonString(updatedJson, KEY_MESSAGE, shortcut.getMessage()));
                shortcut.setOptions(jsonString(updatedJson, KEY_OPTIONS, shortcut.getOptions()));
                shortcut.setName(jsonString(updatedJson, KEY_SHORTCUT, shortcut.getName()));

                // Stored before the tags are set; the tag changes below still apply because the
                // same object is in the map.
                shortcutUpdates.put(updatedKey, shortcut);

                if (explicitlyNull(updatedJson, KEY_TAGS)) {
                    shortcut.setTags(null);
                } else {
                    JSONObject tagsJson = updatedJson.optJSONObject(KEY_TAGS);
                    if (tagsJson != null) {
                        List<String> tags = new ArrayList<>();
                        Iterator<String> tagIterator = tagsJson.keys();
                        // Tag names are the object's keys, so {"vip$bool": true, "new$bool": true}
                        // gives [vip, new] in iteration order; the values are not read.
                        while (tagIterator.hasNext()) {
                            tags.add(tagIterator.next().replace(SUFFIX_BOOL, ""));
                        }

                        shortcut.setTags(tags);
                    }
                }
            } else {
                shortcutUpdates.put(updatedKey, null);
            }
        }
    }
}
