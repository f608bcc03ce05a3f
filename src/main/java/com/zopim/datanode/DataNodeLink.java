package com.zopim.datanode;

/**
 * A link node map, to reference another node map.
 */
public class DataNodeLink extends DataNodeMap {
    /**
     * Stored only; nothing in this class forwards calls to it.
     */
    DataNodeMap reference;

    public DataNodeLink(DataNodeMap reference) {
        this.reference = reference;
    }

}
