/*
 * A two-valued enum naming a rate-app dialog button: positive or negative.
 */
package com.zendesk.toolkit.android.rateapp;

public enum RateAppActionButton {
    POSITIVE,
    NEGATIVE
}
