/*
 * Builds file-backed storage entries. Each entry lives at basePath/directoryName/entryName and is
 * wrapped in a FileStorageEntry along with the serializer that converts its value.
 */
package io.rollout.io;

import io.rollout.internal.FileStorageEntry;

import java.io.File;

public final class FileStorageEntryFactory implements StorageEntryFactory {
  private final String basePath;

  public FileStorageEntryFactory(String basePath) {
    this.basePath = basePath;
  }

  @Override
  public final <T> StorageEntry<T> createEntry(
          String directoryName, String entryName, StorageEntrySerializer<T> serializer) {
    File directory = new File(basePath, directoryName);
    File file = new File(directory, entryName);
    return new FileStorageEntry<>(file, serializer);
  }
}
