/*
 * Sorts the child maps of one DataNodeMap into NodeMap buckets, keyed by the string form of each
 * child's mFilterBy field. The constructor registers as a key listener, which replays the children
 * already present through onKeyAdd. Later adds and removals put children into or take them out of
 * their bucket. onKeyValueChanged moves a child when its field string no longer matches the one
 * stored in objectKey. release must be called to stop receiving events from the source map.
 */
package com.zopim.datanode;

import java.util.HashMap;

/**
 * a filter wrapper for a datanodemap object.
 * now it only filter out by the string value
 */
public class DataNodeFilter implements KeyListener, KeyUpdateListener {

    private DataNodeMap mNode;
    private String mFilterBy;
    /**
     * Records the bucket each child was last filed under, so a later change can be taken out of
     * the old bucket.
     */
    private HashMap<DataNodeValue, String> objectKey = new HashMap<DataNodeValue, String>();
    private HashMap<String, NodeMap> filteredLists = new HashMap<String, NodeMap>();

    public DataNodeFilter(DataNodeMap node, String filterBy) {

        this.mNode = node;
        this.mFilterBy = filterBy;
        node.addKeyListener(this);
        // With triggerOnAdd the source map passes itself, which has no entry in objectKey, so that
        // first callback does nothing.
        node.addKeyUpdateListener(this, true);
    }

    public void release() {
        mNode.removeKeyListener(this);
        mNode.removeKeyUpdateListener(this);
    }

    @Override
    public void onKeyAdd(String key, DataNodeValue node) {

        DataNodeMap child = (DataNodeMap) node;
        // The source's getKey creates the field when it is missing, so a child without it is still
        // filed, under an empty or map-form string.
        DataNodeValue filteredNode = child.getKey(this.mFilterBy);
        String filteredKey = filteredNode.toString();
        getOrCreate(filteredKey).add(child);
        objectKey.put(node, filteredKey);

    }

    @Override
    public void onKeyRemove(String key, DataNodeValue node) {
        DataNodeMap child = (DataNodeMap) node;
        DataNodeValue filteredNode = child.getKey(this.mFilterBy);
        String filteredKey = filteredNode.toString();
        getOrCreate(filteredKey).remove(child);
        objectKey.remove(node);
    }

    @Override
    public void onKeyValueChanged(DataNodeValue node) {

        String previousTag = objectKey.get(node);
        // Only children already filed by onKeyAdd are moved; any other updated node is ignored.
        if (previousTag != null) {
            DataNodeMap child = (DataNodeMap) node;
            DataNodeValue filteredNode = child.getKey(this.mFilterBy);
            String filteredKey = filteredNode.toString();
            if (!previousTag.equals(filteredKey)) {
                getOrCreate(previousTag).remove(child);
                getOrCreate(filteredKey).add(child);
                objectKey.put(node, filteredKey);
            }
        }
    }

    /**
     * Creates an empty bucket on demand, so callers can listen to a bucket before any child has
     * that value.
     */
    public NodeMapInterface getKey(String key) {
        return getOrCreate(key);
    }

    private NodeMapInterface getOrCreate(String filteredKey) {
        if (!filteredLists.containsKey(filteredKey)) {
            filteredLists.put(filteredKey, new NodeMap(filteredKey));
        }
        return filteredLists.get(filteredKey);
    }


}
