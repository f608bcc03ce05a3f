/*
 * Delivers events of one type to listeners registered under a string event name. addListener
 * creates each name's copy-on-write set lazily, and the double-checked lock makes two threads
 * registering a new name share one set. publish looks up that set and calls each listener in turn
 * on the publishing thread.
 */
package io.rollout.events;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class Pubsub<T> {
    private Map<String, Set<Listener<T>>> listenersByEvent = new ConcurrentHashMap<String, Set<Listener<T>>>();

    public void addListener(String eventName, Listener<T> listener) {
        Set<Listener<T>> eventListeners = this.listenersByEvent.get(eventName);
        
        if (eventListeners == null) {
            synchronized (this) {
                eventListeners = this.listenersByEvent.get(eventName);
                if (eventListeners == null) {
                    eventListeners = new CopyOnWriteArraySet<Listener<T>>();
                    this.listenersByEvent.put(eventName, eventListeners);
                }
            }
        }
        // The add runs outside the lock because the set is itself thread-safe, and a listener
        // already in the set is not added twice.
        eventListeners.add(listener);
    }

    public void publish(String eventName, T event) {
        // If a name has no listener set, the event is dropped.
        Set<Listener<T>> eventListeners = this.listenersByEvent.get(eventName);
        if (eventListeners != null) {
            if (eventListeners.size() >= 0) {
                for (Listener<T> listener : eventListeners) {
                    listener.onEventReceived(eventName, event);
                }
            }
        }
    }

    public interface Listener<T> {
        void onEventReceived(String eventName, T event);
    }
}
