package com.zendesk.toolkit.android.signin;

import java.io.Serializable;

/**
 * The host application as the sign-in toolkit sees it. It travels in intents, so it must be
 * Serializable.
 */
public interface AppConfiguration extends Serializable {
    /**
     * OAuth client id sent with sign-in requests.
     */
    String getClientId();

    /**
     * The Zendesk product id of the application (used for token exchange and sign-up).
     */
    String getId();

    /**
     * Display name; its lowercase form names the integration in the tracking headers.
     */
    String getName();

    /**
     * URL scheme of the OAuth redirect; must equal the host app's toolkit_oauth_scheme string.
     */
    String getOAuthScheme();

    /**
     * Whether a successful sign-in is exchanged for an application token before returning to the
     * caller.
     */
    boolean requiresTokenExchange();
}
