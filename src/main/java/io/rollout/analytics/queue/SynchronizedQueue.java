/*
 * Serializes access to a shared queue so that producers adding raw bytes and a consumer draining
 * items never interleave. Every add, remove and size call holds the same monitor, the instance
 * itself. Draining turns each removed byte array into a T through the Serializer passed to remove.
 */
package io.rollout.analytics.queue;

import io.rollout.analytics.serialization.Serializer;
import io.rollout.logging.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SynchronizedQueue<T> {
    private final Queue queue;
    private final Object object;
    private Logger logger;

    public SynchronizedQueue(Queue queue, Logger logger) {
        this.queue = queue;
        this.object = this;
        this.logger = logger;
    }

    public void add(byte[] message) throws IOException {
        synchronized (object) {
            queue.add(message);
        }
    }

    public List<T> remove(Serializer<T> serializer, int num) throws IOException {
            synchronized (object){
                List<T> results = new ArrayList<>();
                try {
                    // Clamps the request to what is queued: asking for 10 with 4 queued removes 4.
                    // Calling size() here re-enters the monitor this thread already holds.
                    int itemsToDump = size() < num ? size() : num;

                    List<byte[]> eventsBytes = queue.remove(itemsToDump);
                    for (int i = 0; i < eventsBytes.size(); i++) {
                        byte[] bytes = eventsBytes.get(i);
                        results.add(serializer.fromJson(bytes));
                    }
                } catch (JSONException e) {
                    logger.error("Failed to parse event from queue", e);
                }
                return results;
            }
    }

    public int size() {
        synchronized (object) {
            return queue.size();
        }
    }
}
