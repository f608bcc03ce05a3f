package com.zendesk.api2.util;

import com.zendesk.logger.Logger;

import d.s;

import java.io.IOException;

public class IoUtil {
    private static final String TAG = "IoUtil";

    public static void closeBufferedSource(s bufferedSource){
        if (bufferedSource != null){
            try {
                bufferedSource.close();
            } catch (IOException e) {
                Logger.e(TAG,e.getLocalizedMessage());
            }
        }
    }
}
