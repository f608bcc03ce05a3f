/*
 * Listener that gets each response together with the request it answered, on both success and
 * failure.
 */
package chat.connection;

import com.zopim.model.ServerResponse;

/**
 * Told about every answered or expired request; the request is null when the response matches no
 * tracked request.
 */
public interface ResponseListener {

    void onSuccess(ServerResponse response, PendingRequest request);

    void onFailure(ServerResponse response, PendingRequest request);
}
