package com.zendesk.toolkit.android.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.zendesk.util.StringUtils;

import java.util.UUID;

final class DeviceInformation {
    private static final String DEVICE_ID_KEY = "deviceId";
    private static final String DEVICE_NAME_FORMAT = "%s %s";
    /**
     * Built once at class load from the build brand and model, e.g. "Google Pixel".
     */
    private static final String DEVICE_NAME = String.format(DEVICE_NAME_FORMAT, Build.BRAND, Build.MODEL);

    private DeviceInformation() {
        // Static utility class.
    }

    private static String generateDeviceId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Retrieves a UUID for unique identification of the device running this Application.
     * A new id will be created and stored if none is available.
     *
     * @param context Context of the running Application.
     * @return A String containing a UUID for this device.
     */
    static String getDeviceId(Context context) {
        String deviceId = loadDeviceId(context);

        // Null or empty stored values both trigger a new random UUID, which is then persisted.
        if (!StringUtils.hasLength(deviceId)) {
            deviceId = generateDeviceId();
            storeDeviceId(context, deviceId);
        }

        return deviceId;
    }

    /**
     * Retrieves a human readable name for this device, including the device brand and model.
     *
     * @return Device name as String
     */
    static String getDeviceName() {
        return DEVICE_NAME;
    }

    private static String loadDeviceId(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(DEVICE_ID_KEY, null);
    }

    private static void storeDeviceId(Context context, String deviceId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() writes asynchronously; a second call before it lands still reads the in-memory
        // value, so the id stays stable.
        sp.edit().putString(DEVICE_ID_KEY, deviceId).apply();
    }
}
