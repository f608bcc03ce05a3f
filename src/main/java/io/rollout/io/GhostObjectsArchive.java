/*
 * Archive that stores nothing: writes and removals are discarded and every read returns null, so
 * callers see an empty store.
 */
package io.rollout.io;

public class GhostObjectsArchive implements IArchive {
    @Override
    public <E> void archiveObject(E object, ObjectMapper<E> objectMapper, String name) {

    }

    @Override
    public void removeArchivedObject(String name) {

    }

    @Override
    public <E> E unarchiveObject(ObjectMapper<E> objectMapper, String name) {
        return null;
    }
}
