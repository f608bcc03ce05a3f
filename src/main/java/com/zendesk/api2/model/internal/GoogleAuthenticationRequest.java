package com.zendesk.api2.model.internal;

import com.zendesk.api2.model.authentication.Device;

/**
 * Request body of the Google sign-in endpoints.
 */
public class GoogleAuthenticationRequest {
    private final String clientId;
    private final String email;
    private final String token;
    private final Device device;

    /**
     * Built once per attempt and serialized by Gson. The constructor folds the separate device
     * name and id into a nested Device, so the body carries client_id, email, token and device.
     */
    public GoogleAuthenticationRequest(String clientId, String email, String token, String deviceName, String deviceId) {
        this.clientId = clientId;
        this.email = email;
        this.token = token;
        this.device = new Device(deviceName, deviceId);
    }
}
