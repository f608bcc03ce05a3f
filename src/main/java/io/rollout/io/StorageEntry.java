/*
 * Contract for one stored value that can be read, written or removed.
 */
package io.rollout.io;

public interface StorageEntry<T> {
  T read();
  void remove();
  void write(T value);
}
