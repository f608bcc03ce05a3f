/*
 * Wraps another queue and caps its length: before adding, it drops the oldest message when the
 * delegate holds exactly limit items, and all other calls pass straight through.
 */
package io.rollout.analytics.queue;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class QueueWithLimit implements Queue {
    private Queue delegate;
    private int limit;

    public QueueWithLimit(Queue delegate, int limit) {
        this.delegate = delegate;
        this.limit = limit;
    }

    @Override
    public void add(byte[] stuff) throws IOException {
        // Example: with limit 3 and three queued messages, one is removed from the head and the
        // new one is appended, leaving three.
        if (delegate.size() == limit) {
            delegate.remove(1);
        }
        delegate.add(stuff);
    }


    @Override
    public Iterator<byte[]> iterator() {
        return delegate.iterator();
    }

    @Override
    public List remove(int i) throws IOException {
        return delegate.remove(i);
    }

    @Override
    public int size() {
        return delegate.size();
    }
}
