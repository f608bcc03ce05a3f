/*
 * Callback receiving a push sender, its key/value data and a context.
 */
package push;

import android.content.Context;

import java.util.Map;

public interface PushHandler {
    void onMessage(String from, Map<String, String> data, Context context);
}
