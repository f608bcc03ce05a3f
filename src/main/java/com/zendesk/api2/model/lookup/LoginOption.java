/*
 * Gson fills service through the enum's serialized names, so an unknown service string leaves it
 * null. zendeskUrl comes from the zendesk_url key.
 */
package com.zendesk.api2.model.lookup;

import com.zendesk.api2.model.enums.LoginType;

/**
 * One way agents of an account can sign in, with the URL that starts it.
 */
public class LoginOption {
    private LoginType service;
    private String url;
    private String zendeskUrl;

    public LoginType getService() {
        return service;
    }

    public String getUrl() {
        return url;
    }

    public String getZendeskUrl() {
        return zendeskUrl;
    }
}
