/*
 * Creates a typed storage entry, located by directory and entry name, that uses a serializer.
 */
package io.rollout.io;

public interface StorageEntryFactory {
  <T> StorageEntry<T> createEntry(String directoryName, String entryName, StorageEntrySerializer<T> serializer);
}
