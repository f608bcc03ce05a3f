/*
 * Holds the set of predefined tags and notifies listeners when a batch of updates arrives. parse
 * builds a new set from the comma-separated predefined value of each non-null update. Then, on the
 * dispatcher, it replaces the held set with it and passes that same set to the callbacks, while
 * the caller waits on a lock.
 */
package com.zopim.model.mem;

import com.zopim.model.Callback;
import com.zopim.model.ChatModel;
import com.zopim.model.Dispatcher;
import com.zopim.model.NodeUpdate;
import com.zopim.model.TagManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Tag Manager
 */
public class TagManagerImpl extends ManagerImpl implements TagManager {

    private static final String KEY_PREDEFINED = "predefined$string";

    private static final String TAG_SPLIT_CHAR = ",";

    private Dispatcher mDispatcher;

    private List<Callback<Set<String>>> mTagListeners;

    private Set<String> mTags;

    public TagManagerImpl(Dispatcher dispatcher) {
        mDispatcher = dispatcher;
        mTags = new HashSet<>();
        mTagListeners = new ArrayList<>();
    }

    @Override
    public void clear() {
        if (mResetDue) {
            this.mTags = new HashSet<>();
            mResetDue = false;
        }
    }

    @Override
    public Set<String> getTagSet() {
        return mTags;
    }

    @Override
    public void listenToTags(Callback<Set<String>> callback){
        if (!mTagListeners.contains(callback)) {
            mTagListeners.add(callback);
        }
    }

    @Override
    public void removeListener(Callback<?> callback) {
        mTagListeners.remove(callback);
    }

    @Override
    public void parse(List<NodeUpdate> updates, ChatModel model){
        clear();

        // Starts empty rather than from mTags, so the result holds only tags from this batch, and
        // tags absent from it are dropped.
        final HashSet<String> tagUpdates = new HashSet<>();

        for (NodeUpdate update : updates) {
            if (update.getUpdate() != null) {
                parseTagUpdate(update.getUpdate(), tagUpdates);
            }
        }

        final DispatchLock lock = new DispatchLock();
        mDispatcher.dispatch(new Runnable() {
            @Override
            public void run() {
                // Listeners receive the same instance that getTagSet returns afterward.
                mTags = tagUpdates;

                // Notify listeners about updates
                new CallbackRunner<>(mTagListeners, tagUpdates).run();

                dispatchCompleted(lock);
            }
        });
        waitForDispatch(lock);
    }

    private void parseTagUpdate(JSONObject update, Set<String> tags) {
        // Entries from every update are combined into one set: "billing,sales" adds billing and
        // sales, and a repeated tag is kept once.
        String tagPreString = jsonString(update, KEY_PREDEFINED, "");

        if (tagPreString != null) {

            // parse the list of pre-defined tags
            String[] tagPreList = tagPreString.split(TAG_SPLIT_CHAR);

            if (tagPreList.length > 0) {
                // add tags to list
                for (String tag : tagPreList) {
                    tags.add(tag);
                }
            }
        }
    }

}
