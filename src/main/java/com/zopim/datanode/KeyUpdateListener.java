package com.zopim.datanode;

/**
 * callback listener for value update event
 */
public interface KeyUpdateListener {

    /** callback event for value updates
     *  will call this function,
     *  When addKeyUpdateListener was called with triggerOnAdd
     *  or an existing node is updated
     *
     * @param node node
     */
    void onKeyValueChanged(DataNodeValue node);
}
