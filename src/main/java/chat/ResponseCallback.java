/*
 * Callback a single request reports to, with the server response on either path.
 */
package chat;

import com.zopim.model.ServerResponse;

/**
 * Gets the server's answer to one request.
 */
public interface ResponseCallback {

    void onSuccess(ServerResponse response);

    void onFailure(ServerResponse response);
}
