/*
 * Runs each dispatched Runnable later on the Android main thread by posting it to a Handler bound
 * to the main looper.
 */
package chat;

import android.os.Handler;
import android.os.Looper;

import com.zopim.model.Dispatcher;

public class MainThreadDispatcher implements Dispatcher {

    private final Handler mainHandler;

    public MainThreadDispatcher() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void dispatch(Runnable r) {
        mainHandler.post(r);
    }
}
