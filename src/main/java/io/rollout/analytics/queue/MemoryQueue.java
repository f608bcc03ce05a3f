/*
 * Holds queued byte-array messages in an unbounded linked list, first in first out, adding at the
 * tail and removing from the head.
 */
package io.rollout.analytics.queue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MemoryQueue implements Queue {
    private final LinkedList<byte[]> items = new LinkedList<>();

    @Override
    public void add(byte[] message) throws IOException {
        items.add(message);
    }

    @Override
    public Iterator<byte[]> iterator() {
        return items.iterator();
    }

    /**
     * Takes i messages from the head in queue order; asking for more than are queued makes
     * LinkedList.remove throw NoSuchElementException, and i of zero or less returns an empty list.
     */
    @Override
    public List remove(int i) throws IOException {
        final List<byte[]> results = new ArrayList<>();
        for (int j = 0; j < i; j++) {
            results.add(items.remove());
        }
        return results;
    }

    @Override
    public int size() {
        return items.size();
    }
}
