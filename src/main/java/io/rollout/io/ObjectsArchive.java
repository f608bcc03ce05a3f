/*
 * Stores objects as Java-serialized maps, one file per name, in a directory named archiveName
 * under rootPath that the constructor creates if it is absent. An ObjectMapper turns each value
 * into a map before writing and rebuilds it after reading, so only the map and its contents need
 * to be serializable. Write failures are logged at debug level. Any failure while reading returns
 * null, so callers get the same null for a missing entry and an unreadable one.
 */
package io.rollout.io;

import io.rollout.logging.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

public class ObjectsArchive implements IArchive {

    private String rootPath;
    private String archiveName;

    public ObjectsArchive(String archiveName, String rootPath) {
        this.rootPath = rootPath;
        this.archiveName = archiveName;
        File file = new File(this.rootPath, this.archiveName);
        if (!file.exists()) {
            // Also creates missing parent directories; the result is not checked, so a failure
            // shows up only later as write errors.
            file.mkdirs();
        }
    }

    @Override
    public <E> void archiveObject(E object, ObjectMapper<E> objectMapper, String name) {
        // Locking on the name string only orders callers that pass the same String instance; equal
        // but distinct strings do not share a lock, though interned literals do.
        synchronized (name) {
            FileOutputStream fileOutputStream = null;
            ObjectOutputStream objectOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(archivedPath(name));
                objectOutputStream = new ObjectOutputStream(fileOutputStream);
                objectOutputStream.writeObject(objectMapper.toMap(object));
            } catch (Exception ex) {
                Logging.getLogger().debug("error while archiving object", ex);
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (Exception ex) {
                        Logging.getLogger().warn("failed to close input stream", ex);
                    }
                }
                if (objectOutputStream != null) {
                    try {
                        objectOutputStream.close();
                    } catch (Exception ex) {
                        Logging.getLogger().warn("failed to close input stream", ex);
                    }
                }
            }
        }
    }

    public File archivedFile(String name) {
        // The directory path is rebuilt from rootPath and archiveName on every call, and the name
        // is used as a file name inside it.
        File archiveDirectory = new File(this.rootPath, this.archiveName);
        return new File(archiveDirectory.getAbsolutePath(), name);
    }

    public String archivedPath(String name) {
        return archivedFile(name).getAbsolutePath();
    }

    @Override
    public void removeArchivedObject(String name) {
        synchronized (name) {
            File file = archivedFile(name);
            // The result of delete is ignored, so removing a missing entry does nothing and
            // reports nothing.
            file.delete();
        }
    }

    @Override
    public <E> E unarchiveObject(ObjectMapper<E> objectMapper, String name) {
        synchronized (name) {
            FileInputStream fileInputStream = null;
            ObjectInputStream objectInputStream = null;
            E result = null;
            try {
                fileInputStream = new FileInputStream(archivedPath(name));
                objectInputStream = new ObjectInputStream(fileInputStream);
                // A stored object that is not a map raises ClassCastException, which the catch
                // below handles like any other read failure.
                result = objectMapper.fromMap((Map<String, Object>) objectInputStream.readObject());
            } catch (Throwable ex) {
                // a missing or unreadable archive yields null
            } finally {
                if (objectInputStream != null) {
                    try {
                        objectInputStream.close();
                    } catch (Exception ex) {
                        Logging.getLogger().warn("failed to close input stream", ex);
                    }
                }
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (Exception ex) {
                        Logging.getLogger().warn("failed to close input stream", ex);
                    }
                }
            }
            return result;
        }
    }
}
