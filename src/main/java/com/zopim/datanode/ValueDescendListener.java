package com.zopim.datanode;

/**
 * listener will be notified for value changes of their children nodes.
 * whenever a value node is updated, all of its parent DataNodeMap will be
 * called by its listens. And its children. Whole tree will be notified.
 *
 * Removal of child node will be notified by (@link KeyListener)
 *
 */
public interface ValueDescendListener {

    /**
     * Abstract callback for value changes.
     * @param current the node where the update is called.
     * @param reMap the related node's name.
     */
    void onValueUpdate(DataNodeValue current, String reMap );

}
