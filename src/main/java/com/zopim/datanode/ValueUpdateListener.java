package com.zopim.datanode;

/**
 * Fired only for the node whose own value changed, with the previous value for comparison.
 */
public interface ValueUpdateListener {
    /**
     * Abstract callback for value changes
     * @param newValue the value to be updated to
     * @param oldValue old value replaced.
     * @param node the node that value was changed.
     */
    void onUpdate(Object newValue, Object oldValue, DataNodeValue node);
}
