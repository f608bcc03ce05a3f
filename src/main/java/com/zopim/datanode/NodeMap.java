package com.zopim.datanode;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * NodeMap
 * A map wrapper
 */
public class NodeMap implements NodeMapInterface {
    private static final String TAG = NodeMap.class.getSimpleName();

    /**
     * Created lazily on the first addKeyListener.
     */
    private ArrayList<KeyListener> keyListeners;
    String mKey = null;
    Object mLock = new Object();

    public NodeMap(String key) {
        this.mKey = key;
    }

    /**
     * Plain list: the same node can be added twice and remove drops only its first occurrence.
     */
    private ArrayList<DataNodeValue> list = new ArrayList<DataNodeValue>();


    /**
     * Add a listener which defined how the node will be added and removed from the Collection
     *
     * @param listener the key listener to be added.
     */
    @Override
    public void addKeyListener(KeyListener listener) {
        synchronized (mLock) {
            if (keyListeners == null) {
                keyListeners = new ArrayList<>();
            }
            if (!keyListeners.contains(listener)) {
                keyListeners.add(listener);
                // A new listener gets onKeyAdd replayed for every node already in the list.
                Iterator<DataNodeValue> iter = list.iterator();

                while (iter.hasNext()) {
                    DataNodeValue node = iter.next();
                    listener.onKeyAdd(node.getKey(), node);
                }
            }
        }
    }

    /**
     * remove a listener {@link KeyListener}
     * @param listener key listener to be removed
     */
    @Override
    public void removeKeyListener(KeyListener listener) {
        synchronized (mLock) {
            if (keyListeners != null) {
                keyListeners.remove(listener);
            }
        }
    }

    /**
     * add node to the collection
     * @param child node
     */
    @Override
    public void add(DataNodeValue child) {
        synchronized (mLock) {
            list.add(child);
            notifyKeyListenersAdd(child);
        }
    }

    /**
     * notifications when a node added
     * @param child node
     */
    private void notifyKeyListenersAdd(DataNodeValue child) {
        if (keyListeners != null) {
            for (KeyListener l : keyListeners) {
                l.onKeyAdd(child.getKey(), child);
            }
        }

    }

    /**
     * notification when a node removed
     * @param child node
     */
    private void notifyKeyListenersRemove(DataNodeValue child) {
        if (keyListeners != null) {
            for (KeyListener l : keyListeners) {
                l.onKeyRemove(child.getKey(), child);
            }
        }
    }

    /**
     * remover a node from the collection
     * @param child node
     */
    @Override
    public void remove(DataNodeValue child) {
        synchronized (mLock) {
            list.remove(child);
            // Listeners are notified even when the node was not in the list.
            notifyKeyListenersRemove(child);
        }
    }

    /**
     * the size of collection
     * @return size
     */
    public int getSize() {
        return list.size();
    }


}
