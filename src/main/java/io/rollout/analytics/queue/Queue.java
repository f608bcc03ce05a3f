/*
 * Defines a first-in-first-out store of byte-array messages; Builder hands out a new, unbounded
 * in-memory queue on each call.
 */
package io.rollout.analytics.queue;

import java.io.IOException;
import java.util.List;

public interface Queue extends Iterable<byte[]> {

    void add(byte[] stuff) throws IOException;

    List remove(int i) throws IOException;

    int size();

    class Builder {
        public Queue memoryQueue() {
            return new MemoryQueue();
        }
    }
}
