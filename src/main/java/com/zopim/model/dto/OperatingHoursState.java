package com.zopim.model.dto;

public enum OperatingHoursState {
    /**
     * The state of the operating hours when the account is operating inside of the
     * defined hours.
     */
    ACTIVE("active"),
    /**
     * The state of the operating hours when the account is outside of the defined
     * operating hours
     */
    INACTIVE("inactive"),
    /**
     * The state of the operating hours when the account has not defined operating hours.
     */
    DISABLED("disabled"),
    /**
     * Undefined state of the operating hours.
     */
    UNDEFINED("");

    private final String mValue;

    OperatingHoursState(String value) {
        this.mValue = value;
    }

    /**
     * Exact, case-sensitive match against the wire values. Null or an unknown value gives
     * UNDEFINED, and so does the empty string, because that is UNDEFINED's own value.
     */
    public static OperatingHoursState fromValue(String value) {
        for (OperatingHoursState oh : OperatingHoursState.values()) {
            if (oh.mValue.equals(value)) return oh;
        }
        return UNDEFINED;
    }

    public String value() {
        return this.mValue;
    }

}
