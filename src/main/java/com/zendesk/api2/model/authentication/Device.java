package com.zendesk.api2.model.authentication;

/**
 * The device a session is opened for, sent with sign-in requests.
 */
public class Device {
    /**
     * Nested as the device object in sign-in request bodies; there are no getters, so only
     * serialization reads these fields.
     */
    private final String name;
    private final String id;

    public Device(String name, String id) {
        this.name = name;
        this.id = id;
    }
}
