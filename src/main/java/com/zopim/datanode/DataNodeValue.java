package com.zopim.datanode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The default basic node for datanode library.
 * It will have a key, and value.
 * Node by itself will not have any child.
 * All {@link DataNodeValue} must have a parent.
 *  so that notifications of value update can be propergate to its parent.
 *
 * if the Node is removed, it must call (@link setNull).
 * In this way, we can free from locking, and checking with null key.
 * if the parent is not reachable, the value will still be notified with children
 *
 */
public class DataNodeValue {

    /**
     * Separator for path strings built by getPath and notifyParent.
     */
    final String DELIMITER = ".";
    /**
     * internal update listener
     */
    private List<ValueUpdateListener> updateListeners;
    /**
     * Set while a removal is under way, which hides the node from keySet; cleared by setValue or
     * by being re-added.
     */
    boolean removing = false;
    /**
     * internal cache for the value
     */
    private Object mValue;
    /**
     * internal parent node
     */
    DataNodeMap parent;
    /**
     * A new node starts null and becomes non-null on the first setValue, JSON load or parent
     * notification.
     */
    boolean isNull = true;
    String mKey;
    /**
     * internal listeners to notify its children
     */
    ArrayList<ValueDescendListener> valueDescendListeners;
    // guards the value update listeners
    private static final Object mlock = new Object();

    /**
     * default constructor, for lazy loading by parent nodemap.
     * when constructed as this, must provide a parent by calling setParent method.
     */
    public DataNodeValue() {

    }

    /**
     * crate a node with value
     * @param value
     */
    public DataNodeValue(Object value) {
        setValue(value);
    }

    /**
     * must set value object and set parent node before using
     * @param key
     */
    public DataNodeValue(String key) {
        mKey = key;
    }

    public DataNodeValue(String key, Object value) {
        this.mKey = key;
        setValue(value);
    }


    /**
     * notify all listeners when node value is updated.
     *
     * @param value
     */
    public void setValue(Object value) {
        Object oldValue = mValue;
        Object newValue = value;
        // Setting any value, even Java null, makes the node non-null.
        isNull = false;
        mValue = value;
        removing = false;
        notifyDescendUpdate();
        notifyUpdateListeners(newValue, oldValue);
    }

    public DataNodeMap getMap() {
        return this instanceof DataNodeMap ? (DataNodeMap)this : null;
    }

    /**
     * Notify all value update listeners
     *
     * @param newValue
     * @param oldValue
     */
    private void notifyUpdateListeners(Object newValue, Object oldValue) {
        synchronized (mlock) {
            if (updateListeners != null) {
                Iterator<ValueUpdateListener> it = new ArrayList<>(updateListeners).iterator();
                while (it.hasNext()) {
                    ValueUpdateListener l = it.next();
                    l.onUpdate(newValue, oldValue, this);
                }
            }
        }
    }


    /**
     * notify all desendent listeners.
     */
    public void notifyDescendUpdate() {
        notifyDescendUpdate(null, "");
    }

    /**
     * notify children listeners.
     *
     * @param node   the node to return in listener, normally is this, update is from children node,
     *               it will be children node
     * @param reMap  the relative path between current node to the value updated node
     */
    public void notifyDescendUpdate(DataNodeValue node, String reMap) {
        if (node == null) {
            node = this;
        }
        if (valueDescendListeners != null) {
            Iterator<ValueDescendListener> it = valueDescendListeners.iterator();
            while (it.hasNext()) {
                ValueDescendListener listener = it.next();
                // The reMap argument is not forwarded; listeners always receive an empty path.
                listener.onValueUpdate(node, "");
            }
        }
    }

    /**
     * set related parent node.
     * @param parent
     */
    public void setParent(DataNodeMap parent) {
        this.parent = parent;
    }

    void detachFromParent() {
        if (parent != null) {
            parent.remove(this);
        }
    }

    public Object getValue() {
        if (isNull) {
            return null;
        }
        return mValue;
    }

    /**
     * check if it is null
     * @return is the inner value is null
     */
    public boolean isNull() {
        return isNull;
    }

    /**
     * because once a node is set as null.
     * the object must be detach from parent.
     * @return if it can gc after
     */
    public boolean setNull(){
        // A nulled node reports whether it may be dropped, which is true only if no listeners
        // remain.
        isNull = true;
        mValue = null;
        return canDetach();
    }

    /**
     * check if can remove this node from parent
     * @return if null, and no listeners attached.
     */
    public boolean canDetach(){
        return isNull && (valueDescendListeners == null || valueDescendListeners.size() <= 0)
                && (updateListeners == null || updateListeners.size() <= 0);
    }

    /**
     * recursive function. notify parent node that some of its children's value has updated.
     *
     * @param reMap the relative path between current node to the value updated node
     * @param node  the updated node listened.
     */
    public void notifyParent(String reMap, DataNodeValue node) {
        // Marks every ancestor on the way up as non-null.
        isNull = false;
        if (reMap != null) {
            if (parent != null) {
                // Paths grow toward the root, e.g. leaf "x$" under map "b" under "a" reaches the
                // top as "a.b.x$"; a parentless node with a path prefixes "root.".
                reMap = this.mKey + DELIMITER + reMap;
            } else {
                reMap = "root." + reMap;
            }
        } else {
            reMap = this.mKey;
        }
        notifyDescendUpdate(node, reMap);
        if (parent != null) {
            parent.notifyParent(reMap, node);
        }
    }

    public String getPath() {
        DataNodeValue node = this;
        String relativePath = this.mKey;
        while (node.parent != null) {
            node = node.parent;
            // Keyless ancestors, such as a root built without a key, add no segment.
            if (node.mKey != null) {
                relativePath = node.mKey + DELIMITER + relativePath;
            }
        }
        return relativePath;
    }

    public String getKey() {
        return mKey;
    }

    @Override
    public String toString() {
        // Prints the stored value even when the node is null, so a null node shows "".
        return mValue != null ? mValue.toString() : "";
    }


    /**
     * add a value descend listener to the node
     * @param listener
     */
    public void addValueDescendListener(ValueDescendListener listener) {
        if (valueDescendListeners == null) {
            valueDescendListeners = new ArrayList<>();
        }
        if (!valueDescendListeners.contains(listener)) {
            valueDescendListeners.add(listener);
            // A listener added to a live node gets one immediate callback.
            if(!isNull){
                listener.onValueUpdate(this, "");
            }
        }
    }

    public void removeValueListener(ValueDescendListener listener) {
        if (valueDescendListeners != null) {
            valueDescendListeners.remove(listener);
            // Removing the last listener from a null node lets its parent drop it.
            if(canDetach()){
                detachFromParent();
            }
        }
    }

    /**
     * add a value update listener only for current node.
     * @param listener
     */
    public void addUpdateListener(ValueUpdateListener listener) {
        synchronized (mlock) {
            if (updateListeners == null) {
                // Synchronized list as well as the shared lock, since both notify and add go
                // through it.
                updateListeners = Collections.synchronizedList(new ArrayList<ValueUpdateListener>());
            }
            if (! updateListeners.contains(listener)) {
                updateListeners.add(listener);
                // Replays the current value with a null old value.
                if(!isNull){
                    listener.onUpdate(mValue, null, this);
                }
            }
        }
    }

    public void removeUpdateListener(ValueUpdateListener listener) {
        synchronized (mlock) {
            if (updateListeners != null){
                updateListeners.remove(listener);
                if(canDetach()){
                    detachFromParent();
                }
            }
        }
    }


}
