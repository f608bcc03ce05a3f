/*
 * Closes an Okio BufferedSource while tolerating null, and logs any IOException rather than
 * letting it reach the caller.
 */
package com.zendesk.api2.util;

import com.zendesk.logger.Logger;

import okio.BufferedSource;

import java.io.IOException;

public class IoUtil {
    private static final String TAG = "IoUtil";

    public static void closeBufferedSource(BufferedSource bufferedSource){
        if (bufferedSource != null){
            try {
                bufferedSource.close();
            } catch (IOException e) {
                Logger.e(TAG,e.getLocalizedMessage());
            }
        }
    }
}
