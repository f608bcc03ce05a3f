/*
 * Each constant carries the five values AppConfiguration asks for, fixed at compile time. Being an
 * enum, it is Serializable as the interface requires and travels in intents by name.
 */
package com.zendesk.toolkit.android.signin;

/**
 * The Zendesk applications that use the sign-in toolkit.
 */
public enum DefaultApplication implements AppConfiguration {
    /**
     * Zendesk Chat: the product "chat", redirect scheme "zendeskchat" (the app's
     * toolkit_oauth_scheme), and the flow returns an application token for the chat server.
     */
    CHAT("zendesk_chat_android", "chat", "Chat", "zendeskchat", true);

    private final String clientId;
    private final String id;
    /**
     * Returned by getName even though the field has a different name from the getter.
     */
    private final String displayName;
    private final String oAuthScheme;
    private final boolean requiresTokenExchange;

    /**
     * Arguments come in the order clientId, id, display name, scheme, exchange flag. The first
     * four are all Strings, so swapping two of them still compiles and would go unnoticed.
     */
    DefaultApplication(String clientId, String id, String displayName, String oAuthScheme, boolean requiresTokenExchange) {
        this.clientId = clientId;
        this.id = id;
        this.displayName = displayName;
        this.oAuthScheme = oAuthScheme;
        this.requiresTokenExchange = requiresTokenExchange;
    }

    @Override
    public String getClientId() {
        return clientId;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return displayName;
    }

    @Override
    public String getOAuthScheme() {
        return oAuthScheme;
    }

    @Override
    public boolean requiresTokenExchange() {
        // Read as given from the constant; there is no override at run time.
        return requiresTokenExchange;
    }
}
