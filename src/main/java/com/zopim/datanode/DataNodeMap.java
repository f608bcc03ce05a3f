/*
 * Reactive tree node that keeps child DataNodeValue entries in an insertion-ordered map keyed by
 * each child's key. Keys containing '$' hold leaf values and other keys hold nested maps, both
 * created on first lookup. setJSON merges Gson objects into the tree. It fires KeyListeners when a
 * child turns non-null and KeyUpdateListeners when an existing child changes. Removed children are
 * marked null and removing instead of being dropped while listeners still observe them. keySet and
 * getSize hide those entries, and canDetach and release decide when they are finally pruned.
 */
package com.zopim.datanode;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DataNodeMap
 * Reactive java map for datanode.
 * It will fire ValueDescendListener to all children and their's child nodes.
 * This is the default tree structure for the datanode library.
 */
public class DataNodeMap extends DataNodeValue implements NodeMapInterface {

    private static final String TAG = DataNodeMap.class.getSimpleName();
    /**
     * internal backed up map
     */
    private Map<String, DataNodeValue> map = new LinkedHashMap<>();
    /**
     * listeners.
     */
    private ArrayList<KeyListener> keyListeners;
    private ArrayList<KeyUpdateListener> keyUpdateListeners;
    /**
     * Guards iteration and mutation in release, setNull, remove, keySet, addKeyListener and
     * setJSON.
     */
    Object mLock = new Object();

    public DataNodeMap(){
        super();
    }


    public DataNodeMap(String key) {
        this();
        this.mKey = key;
    }

    /**
     * add node to the map.
     *
     * @param node a {@link DataNodeValue} to be added to map
     */
    public void add(DataNodeValue node) {
        // Any existing entry with the same key is replaced by this node.
        String key = node.getKey();
        node.setParent(this);
        map.put(key, node);
        // The map stays null only while every added child is null; adding one non-null child makes
        // it non-null for good.
        if(isNull){
            isNull = node.isNull();
        }
        // Clearing the flag lets a node that was removed and then added again show in keySet.
        node.removing = false;
        notifyKeyListenersAdd(key, node);
        node.notifyDescendUpdate();
    }

    /**
     * try release the null node in map
     */
    public void release(){
        synchronized (mLock) {
            Iterator<Map.Entry<String, DataNodeValue>> iter = map.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry<String, DataNodeValue> entry = iter.next();
                DataNodeValue node = entry.getValue();
                if (node.isNull() && node.canDetach()) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * canRelease is taken before nulling, and canDetach requires isNull, so a map that held data
     * returns false here and keeps its own entry in its parent.
     */
    public boolean setNull(){
        boolean canRelease = this.canDetach();
        super.setNull();
        synchronized (mLock) {
            Iterator<Map.Entry<String, DataNodeValue>> iter = map.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry<String, DataNodeValue> entry = iter.next();
                String key = entry.getKey();
                DataNodeValue node = entry.getValue();
                // Marking each child removing hides it from keySet at once; only children that
                // were non-null produce onKeyRemove.
                node.removing = true;
                if(!node.isNull() && keyListeners != null){
                    for (KeyListener l : keyListeners) {
                        l.onKeyRemove(key, node);
                    }
                }
                // Children that are still observed stay in the map as null nodes, and any such
                // child makes this map report that it cannot be released.
                if(node.setNull()){
                    iter.remove();
                }else{
                    canRelease = false;
                }
            }
            notifyDestory();
            return canRelease;
        }
    }


    public void remove(DataNodeValue node ) {
        if(node != null){
            synchronized (mLock) {
                node.removing = true;
                // A node that is already null and unobserved is simply dropped, and if this map is
                // itself null it removes itself from its parent in turn.
                if (node.isNull() && node.canDetach()) {
                    map.remove(node.getKey());
                    if (isNull && parent != null) {
                        parent.remove(this);
                    }
                } else {
                    if(keyListeners != null){
                        for (KeyListener l : keyListeners) {
                            l.onKeyRemove(node.mKey, node);
                        }
                    }
                    // Otherwise listeners hear the removal first, and the entry is dropped only if
                    // nulling left it detachable.
                    if(node.setNull()){
                        map.remove(node.mKey);
                    }
                }
            }
        }
    }

    /**
     * remove key from the map
     *
     * @param key remove node from map
     */
    public void removeKey(String key) {
        // For a missing key the node is null, and remove ignores it.
        DataNodeValue node = getOptKey(key);
        remove(node);
    }

    public Map<String, DataNodeValue> getValue() {
        return map;
    }

    /**
     * return a copy of the keyset, without null or removing nodes
     *
     * @return copy of keyset
     */
    public Set<String> keySet() {
        synchronized (mLock) {
            // Works on a copy, so callers may iterate while the map changes.
            Set<String> keys = new HashSet<>(map.keySet());
            Iterator<Map.Entry<String, DataNodeValue>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, DataNodeValue> entry = iter.next();
                String tkey = entry.getKey();
                DataNodeValue node = entry.getValue();
                if (node.isNull() || node.removing) {
                    keys.remove(tkey);
                }
            }
            return keys;
        }
    }

    public int getSize() {
        return keySet().size();
    }


    public DataNodeValue getKey(String key) {
        // A '$' anywhere in the key makes a leaf, for example "name$", and other keys such as
        // "profile" make a nested map. The new node starts null, so add fires no onKeyAdd.
        if (! containsKey(key)) {
            if(key.lastIndexOf('$') > -1){
                add(new DataNodeValue(key));
            } else {
                add(new DataNodeMap(key));
            }
        }
        return getOptKey(key);
    }

    public DataNodeValue getOptKey(String key) {
        return map.get(key);
    }

    public boolean containsKey(String key) {
        return map.containsKey(key);
    }


    /**
     * get related node
     *
     * @param key the node identifier
     * @return node
     */
    public DataNodeValue getNode(String key) {
        DataNodeValue node = this;
        // Each dot-separated segment is fetched or created in turn, so "a.b" yields getKey("a")
        // then getKey("b"). A leaf segment before the end fails the cast.
        String[] paths = key.split("[.]");
        for (int i = 0; i < paths.length; i++) {
            String currentPath = paths[i];
            node = ((DataNodeMap) node).getKey(currentPath);
        }
        return node;
    }


    public void notifyDestory() {
    }

    /**
     * checks if the node can be detach from its parent
     *
     * @return if can detach from its parent
     */
    public boolean canDetach(){
        // A map is detachable only when it is null, has no key listeners or value listeners, and
        // every child is detachable, checked recursively.
        if(!super.canDetach() || (keyListeners != null && keyListeners.size() > 0)){
            return false;
        }
        for(DataNodeValue node: map.values()){
            if(!node.canDetach()){
                return false;
            }
        }
        return true;
    }

    /**
     * add a key listener to this node
     *
     * @param listener
     */
    @Override
    public void addKeyListener(KeyListener listener) {
        synchronized (mLock) {
            if (keyListeners == null) {
                keyListeners = new ArrayList<KeyListener>();
            }
            // A duplicate listener is ignored; a new one is replayed onKeyAdd for each existing
            // non-null child.
            if (!keyListeners.contains(listener)) {
                keyListeners.add(listener);
                Iterator<String> iter = map.keySet().iterator();

                while (iter.hasNext()) {
                    String key = iter.next();
                    DataNodeValue value = getOptKey(key);
                    if(value == null){
                        Log.i("Oh","/..");
                    }
                    if(!value.isNull()){
                        listener.onKeyAdd(key, value);
                    }
                }
            }
        }
    }

    public void clearKeyListeners() {
        if (keyListeners != null) {
            keyListeners.clear();
        }
    }

    public void removeKeyListener(KeyListener listener) {
        if (keyListeners != null) {
            keyListeners.remove(listener);
        }
    }

    /**
     * add a key update listener to this node
     *
     * @param listener key update listener
     */
    public void addKeyUpdateListener(KeyUpdateListener listener) {
        addKeyUpdateListener(listener,false);
    }

    /**
     * add a keyUpdateListener to this map node
     * @param listener listener
     * @param triggerOnAdd whether to trigger when registered
     */
    public void addKeyUpdateListener(KeyUpdateListener listener, boolean triggerOnAdd) {
        if (keyUpdateListeners == null) {
            keyUpdateListeners = new ArrayList<KeyUpdateListener>();
        }
        if (!keyUpdateListeners.contains(listener)) {
            keyUpdateListeners.add(listener);
            if (triggerOnAdd) {
                // The callback receives this map itself, not any child.
                listener.onKeyValueChanged(this);
            }

        }
    }

    /**
     * remove a key update listener.
     *
     * @param listener the listener which to be remove
     */
    public void removeKeyUpdateListener(KeyUpdateListener listener) {
        if (keyUpdateListeners != null) {
            keyUpdateListeners.remove(listener);
        }
    }


    /**
     * update a node by path from a json data
     *
     * @param path   the node
     * @param update json data
     * @throws Exception
     */
    public void update(String path, JsonObject update) throws Exception {
        DataNodeMap node = (DataNodeMap) getNode(path);
        node.setJSON(update);
        // notifyParent marks the node non-null and passes the update to descend listeners on the
        // way up to the root.
        node.notifyParent(null, node);
    }


    /**
     * notify all the key listeners
     *
     * @param key    key
     * @param child
     */
    private void notifyKeyListenersAdd(String key, DataNodeValue child) {
        if (!child.isNull() && keyListeners != null) {
            for (KeyListener l : keyListeners) {
                l.onKeyAdd(key, child);
            }
        }
    }

    /**
     * load data from json node.
     * @param update json node
     * @throws JSONException
     */
    public void setJSON(JsonObject update) throws JSONException {
        if(update != null){
            isNull = false;
        }
        synchronized (mLock) {
            for (Map.Entry<String, JsonElement> entry : update.entrySet()) {
                String tkey = entry.getKey();
                JsonElement element = entry.getValue();

                // Keys starting with "__" are skipped, and a JSON null removes the key.
                if (!tkey.startsWith("__")) {
                    if (element.isJsonNull()) {
                        removeKey(tkey);
                    } else {
                        int index = tkey.lastIndexOf('$');
                        DataNodeValue value = getKey(tkey);
                        // Read before writing, so a node that getKey has just created counts as
                        // new.
                        boolean keyExists = !value.isNull();
                        if (index > -1) {
                            JsonPrimitive primitive = element.getAsJsonPrimitive();
                            // Numbers, booleans and other primitives are stored as Number, Boolean
                            // and String. A new leaf was added while still null, so its onKeyAdd
                            // is fired here.
                            value.setValue((primitive.isNumber()) ? primitive.getAsNumber() :
                                    (primitive.isBoolean()) ? primitive.getAsBoolean() : primitive.getAsString());
                            if (keyExists) {
                                notifyKeyUpdateListeners(value);
                            } else {
                                notifyKeyListenersAdd(tkey, value);
                            }
                        } else {
                            JsonObject child = element.getAsJsonObject();
                            ((DataNodeMap) value).setJSON(child);
                            if (!keyExists) {
                                add(value);
                            } else {
                                notifyKeyUpdateListeners(value);
                            }
                        }
                    }

                }
            }
        }
    }

    private void notifyKeyUpdateListeners(DataNodeValue value) {
        // Null nodes never reach update listeners.
        if (!value.isNull() && keyUpdateListeners != null) {
            for (KeyUpdateListener k : keyUpdateListeners) {
                k.onKeyValueChanged(value);
            }
        }
    }

    @Override
    public String toString() {
        // Shows only the key, for example "nodemap: profile", not the contents.
        return "nodemap: " + getKey();
    }


    public String toJSONString() {
        String result;
        try {
            result = toJSONObject(this).toString();
        } catch (JSONException e) {
            // A failure is returned as its message in parentheses rather than thrown.
            result = "(" + e.toString() + ")";
        }

        return result;
    }

    public JSONObject toJSONObject(DataNodeMap reference) throws JSONException {
        JSONObject o = new JSONObject();

        // Reads from reference, not this, and only from visible keys, so null and removing entries
        // are left out. Nested maps recurse, and leaves contribute getValue.
        Iterator<String> iter = reference.keySet().iterator();

        while (iter.hasNext()) {
            String key = iter.next();
            DataNodeValue t = reference.getKey(key);

            o.put(key, (t instanceof DataNodeMap) ? toJSONObject((DataNodeMap) t): t.getValue());

        }

        return o;

    }


}
