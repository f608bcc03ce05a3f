package com.zendesk.toolkit.android.signin;

import com.zendesk.util.StringUtils;

public enum TwoFactorAuthenticationChannel {
    APP("app"),
    SMS("sms"),
    EMAIL("email");

    private final String name;

    TwoFactorAuthenticationChannel(String name) {
        this.name = name;
    }

    /**
     * Parse a raw channel string ("sms", "app", "email") and get the backing enum
     * @param name The channel string to parse
     * @return An {@link TwoFactorAuthenticationChannel} enum type or null if the channel is empty or an unknown
     * type
     */
    public static TwoFactorAuthenticationChannel getAuthenticationChannelByName(String name) {
        if (StringUtils.isEmpty(name)) {
            return null;
        }

        for (TwoFactorAuthenticationChannel authenticationChannel : values()) {
            if (authenticationChannel.name.equalsIgnoreCase(name)) {
                return authenticationChannel;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    /**
     * Only EMAIL counts as two-step verification; this value is passed to
     * sendVerificationCodeForTwoFactorAuthentication.
     */
    public Boolean isTwoStepVerification() {
        return this == EMAIL;
    }
}
