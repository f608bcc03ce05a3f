/*
 * Maps distribution type strings to constants. fromValue needs an exact match and falls back to
 * UNDEFINED for null or unknown strings instead of throwing.
 */
package com.zopim.model.dto;

public enum ChatDistributionType {
    ACCOUNT("account"), AGENT("agent"), UNDEFINED("");

    public static ChatDistributionType fromValue(String value) {
        for (ChatDistributionType type : ChatDistributionType.values()) {
            if (type.value().equals(value)) {
                return type;
            }
        }
        return ChatDistributionType.UNDEFINED;
    }

    private final String mValue;

    ChatDistributionType(String value) {
        mValue = value;
    }

    public String value() {
        return mValue;
    }
}
