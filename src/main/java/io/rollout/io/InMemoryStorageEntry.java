/*
 * Keeps one value in a memory field. After remove, read returns null until the next write.
 */
package io.rollout.io;

public final class InMemoryStorageEntry<T> implements StorageEntry<T> {
  private T value;

  @Override
  public final T read() {
    return value;
  }

  @Override
  public final void remove() {
    value = null;
  }

  @Override
  public final void write(T value) {
    this.value = value;
  }
}
