package com.zopim.datanode;

import android.os.Handler;

/**
 * A key listener wrapper using the handler.
 * Each call is posted to the handler with a short delay.
 */
public class HandledKeyListener implements KeyListener {

    /**
     * Callbacks are delayed 200 ms on this handler's thread, so the wrapped listener sees the node
     * as it stands then, not at the time of the event.
     */
    Handler mHandler;
    KeyListener mListener;

    public HandledKeyListener(Handler handler, KeyListener listener) {
        this.mHandler = handler;
        this.mListener = listener;
    }

    public void onKeyAdd(final String key,final DataNodeValue node) {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mListener.onKeyAdd(key, node);
            }
        }, 200);
    }

    public void onKeyRemove(final String key, final DataNodeValue node) {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mListener.onKeyRemove(key, node);
            }
        }, 200);
    }

}
