/*
 * Converts a value of type T to and from its stored object form.
 */
package io.rollout.io;

public interface StorageEntrySerializer<T> {
  T deserialize(Object obj);
  Object serialize(T value);
}
