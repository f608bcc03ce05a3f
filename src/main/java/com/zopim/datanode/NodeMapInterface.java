package com.zopim.datanode;

/**
 * general interface for node collection.
 * Mutable methods is provided.
 * it is only used for internal use.
 * @hide
 */
public interface NodeMapInterface {

    /**
     * add keylistener for all operations.
     * @param listener notification callback
     */
    void addKeyListener(KeyListener listener);

    /**
     * remove keylistener
     * @param listener notification callback
     */
    void removeKeyListener(KeyListener listener);

    /**
     * add node to the collection
     * @param node child node
     */
    void add(DataNodeValue node);

    /**
     *  remove node from the collection
     * @param node child node
     */
    void remove(DataNodeValue node);

    /**
     * the size of collection
     * @return size of collection
     */
    int getSize();
}
