/*
 * SerializedName ties each constant to its exact lowercase JSON value, so a value not listed here
 * deserializes as null.
 */
package com.zendesk.api2.model.enums;

import com.google.gson.annotations.SerializedName;

/**
 * How agents of an account can sign in (the "service" of a login option).
 */
public enum LoginType {
    @SerializedName("google")
    GOOGLE,
    @SerializedName("office_365")
    OFFICE_365,
    @SerializedName("remote")
    REMOTE,
    @SerializedName("zendesk")
    ZENDESK
}
