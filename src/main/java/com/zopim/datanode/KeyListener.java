package com.zopim.datanode;

/**
 * callback listener for add or remove operation on DataNodeMap.
 *
 */
public interface KeyListener {

    /**
     * callback function when key added to the node map
     * @param key the key to be added
     * @param node the node to be added
     */
    void onKeyAdd(String key, DataNodeValue node);

    /**
     * callback function when key deleted from the node map
     * @param key key to be deleted
     * @param node node to be deleted
     */
    void onKeyRemove(String key, DataNodeValue  node);

}
