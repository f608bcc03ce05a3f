package com.zendesk.toolkit.android.signin;

import com.zendesk.util.StringUtils;

import java.io.Serializable;

/**
 * Wrapper for the information returned by the Zendesk backend when requesting an Application token.
 */
public class ApplicationToken implements Serializable {

    private final String subdomain;
    private final String token;

    ApplicationToken(String subdomain, String token) {
        // Null input is stored as an empty string, so the getters never return null.
        this.subdomain = StringUtils.ensureEmpty(subdomain);
        this.token = StringUtils.ensureEmpty(token);
    }

    /**
     * Provides the subdomain associated with the token.
     *
     * @return the subdomain information for the Application token.
     */
    public String getSubdomain() {
        return subdomain;
    }

    /**
     * Provides the application token value requested from the Zendesk backend.
     *
     * @return the actual Application token at the Zendesk domain.
     */
    public String getToken() {
        return token;
    }

    /**
     * Since the data received from the Zendesk backend could be null or empty,
     * this method can be used to check if the data is valid. It applies a simple check for both
     * subdomain and token with length check (not null + not empty)
     *
     * @return true if subdomain and token are both not empty, false otherwise.
     */
    public boolean isValid() {
        // Both must be non-empty; a token without a subdomain is invalid.
        return StringUtils.hasLength(subdomain) && StringUtils.hasLength(token);
    }
}
