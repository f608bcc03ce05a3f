/*
 * Supplies the two persisted entries the client uses: a cached configuration Response and a list
 * of target group link strings. Each getter asks the injected factory for a new entry under a
 * fixed directory and entry name. It passes an anonymous MapSerializer that moves the value into
 * and out of a single map key.
 */
package io.rollout.io;

import io.rollout.internal.MapSerializer;
import io.rollout.networking.Response;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StorageImpl implements Storage {
  private final StorageEntryFactory entryFactory;

  public StorageImpl(StorageEntryFactory entryFactory) {
    this.entryFactory = entryFactory;
  }

  @Override
  public final StorageEntry<Response> getConfigurationStorage() {
    return entryFactory.createEntry(
            "io.rollout.configuration",
            "cache_config",
            new MapSerializer() {
              @Override
              protected final Object deserializeFrom(Map obj) {
                // Only the payload bytes are stored, so a restored Response always reports status
                // 200 and has null headers.
                return new Response(HttpURLConnection.HTTP_OK, null, (byte[]) obj.get("data"));
              }

              @Override
              protected final void serializeInto(Object obj, Map map) {
                map.put("data", ((Response) obj).getData());
              }

              @Override
              protected final Map<String, Object> createMap() {
                // The configuration entry builds its map as a ConcurrentHashMap. The target group
                // serializer below does not override this method.
                return new ConcurrentHashMap<>();
              }
            });
  }

  @Override
  public final StorageEntry<List<String>> getTargetGroupStorage() {
    return entryFactory.createEntry(
            "io.rollout.targetGroupLinks",
            "target_group_links",
            new MapSerializer() {
              @Override
              protected final Object deserializeFrom(Map obj) {
                // The list is stored and returned as-is under the "list" key, and its element type
                // is not checked here.
                return (List) obj.get("list");
              }

              @Override
              protected final void serializeInto(Object obj, Map map) {
                map.put("list", (List) obj);
              }
            });
  }
}
