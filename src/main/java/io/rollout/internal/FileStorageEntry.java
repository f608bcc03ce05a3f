/*
 * Persists one value per file: write turns the value into the serializer's form and writes it as a
 * single Java-serialized object, and read reverses that. Methods synchronize on the instance, so
 * calls through one entry don't interleave; separate entries on the same file are not coordinated.
 */
package io.rollout.internal;

import io.rollout.io.StorageEntry;
import io.rollout.io.StorageEntrySerializer;
import io.rollout.logging.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A storage entry kept in one file, written with Java serialization of the serializer's form.
 */
public class FileStorageEntry<T> implements StorageEntry<T> {
    private final File file;
    private final StorageEntrySerializer<T> serializer;

    public FileStorageEntry(File file, StorageEntrySerializer<T> serializer) {
        this.file = file;
        this.serializer = serializer;
    }

    /**
     * Null when nothing was written or the file can't be read.
     */
    @Override
    public synchronized T read() {
        // A missing file means nothing was written yet and reads as null without logging.
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // I/O errors, class errors and anything the serializer throws are all caught and
            // turned into null.
            return serializer.deserialize(in.readObject());
        } catch (Exception e) {
            Logging.getLogger().debug("Could not read " + file, e);
            return null;
        }
    }

    @Override
    public synchronized void remove() {
        // Removing a missing file does nothing, and a failed delete is only logged.
        if (file.exists() && !file.delete()) {
            Logging.getLogger().warn("Could not delete " + file);
        }
    }

    @Override
    public synchronized void write(T value) {
        File directory = file.getParentFile();
        if (directory != null && !directory.exists()) {
            // The result is not checked; if the directory still doesn't exist, opening the stream
            // fails and that is logged below.
            directory.mkdirs();
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(serializer.serialize(value));
        } catch (Exception e) {
            // Failures are logged, not thrown, so callers can't tell that a write failed.
            Logging.getLogger().warn("Could not write " + file, e);
        }
    }
}
