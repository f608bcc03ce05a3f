/*
 * Opens a server-sent events stream to the push URL for this app key as soon as it is constructed.
 * Each event goes to the listeners registered for its type. The closed flag records that the
 * stream ended or failed. close cancels the stream and shuts down the client's dispatcher
 * executor.
 */
package io.rollout.networking;

import io.rollout.client.IEnvironment;
import io.rollout.client.Settings;
import io.rollout.logging.Logging;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;
import okhttp3.sse.EventSources;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class NotificationListener {

  private final OkHttpClient httpClient;
  private EventSource eventSource;

  public interface Listener {

    void onEvent();
  }

  /**
   * Maps an event type to the listeners called, in registration order, for events of that type.
   */
  private final ConcurrentHashMap<String, ArrayList<Listener>> listeners;
  /**
   * Set when the stream closes or fails and never reset; nothing here reopens the stream.
   */
  private boolean closed = false;

  public NotificationListener(OkHttpClient httpClient,
                              IEnvironment environment,
                              Settings settings) {

    this.httpClient = httpClient;
    listeners = new ConcurrentHashMap<>();

    // The stream URL is the environment's push URL, then "/", then the app key from settings.
    Request request = new Request.Builder()
            .get()
            .url(environment.getPushURL().toString() + "/" + settings.getRoxKey())
            .build();

    EventSource.Factory factory = EventSources.createFactory(httpClient);
    eventSource = factory.newEventSource(request, new EventSourceListener() {
      @Override
      public void onClosed(EventSource eventSource) {
        closed = true;
        Logging.getLogger().debug("Push updates connection closed");
        super.onClosed(eventSource);
      }

      @Override
      public void onEvent(EventSource eventSource, String id, String type, String data) {
        super.onEvent(eventSource, id, type, data);
        // An event whose type has no registered listeners is dropped.
        ArrayList<Listener> listenersForType = listeners.get(type);
        if (listenersForType != null) {
          for (Listener listener : listenersForType) {
            listener.onEvent();
          }
        }
      }

      @Override
      public void onFailure(EventSource eventSource, Throwable t, okhttp3.Response response) {
        closed = true;
        Logging.getLogger().error("Push updates connection failed", t);
        super.onFailure(eventSource, t, response);
      }

      @Override
      public void onOpen(EventSource eventSource, okhttp3.Response response) {
        Logging.getLogger().debug("Push updates connection is on!");
        super.onOpen(eventSource, response);
      }
    });
  }

  public void close() {
    if (eventSource != null) {
      eventSource.cancel();
      // After this the same client's dispatcher can no longer run asynchronous calls.
      httpClient.dispatcher().executorService().shutdown();
    }
  }

  public boolean isConnectionClosed() {
    return closed;
  }

  public void on(String type, Listener listener) {
    if (!listeners.containsKey(type)) {
      // putIfAbsent keeps any list another thread stored after the containsKey check, so no
      // registration is lost to a replaced list.
      listeners.putIfAbsent(type, new ArrayList<>());
    }
    listeners.get(type).add(listener);
  }
}
