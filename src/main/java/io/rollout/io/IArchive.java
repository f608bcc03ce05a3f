/*
 * Contract for storing objects under a name. Each ObjectMapper converts a value to and from a
 * string-keyed map, which is the form ObjectsArchive writes to disk.
 */
package io.rollout.io;

import java.util.Map;

public interface IArchive {

    <E> void archiveObject(E object, ObjectMapper<E> objectMapper, String name);

    void removeArchivedObject(String name);

    <E> E unarchiveObject(ObjectMapper<E> objectMapper, String name);

    interface ObjectMapper<E> {
        Map<String, Object> toMap(E object);

        E fromMap(Map<String, Object> map);
    }
}
