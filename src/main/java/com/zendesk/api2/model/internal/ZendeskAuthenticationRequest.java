package com.zendesk.api2.model.internal;

import com.zendesk.api2.model.authentication.Device;

/**
 * Request body of the email and password sign-in.
 */
public class ZendeskAuthenticationRequest {
    private final String clientId;
    private final String email;
    private final String password;
    private final Device device;

    /**
     * Same shape as the token request, but with a password. The body carries client_id, email,
     * password and a nested device that is built here from the name and id.
     */
    public ZendeskAuthenticationRequest(String clientId, String email, String password, String deviceName, String deviceId) {
        this.clientId = clientId;
        this.email = email;
        this.password = password;
        this.device = new Device(deviceName, deviceId);
    }
}
