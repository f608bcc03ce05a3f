/*
 * Thin wrapper over android.util.Base64.decode; the SDK's callers pass flags 0, and malformed
 * input makes the Android decoder throw IllegalArgumentException.
 */
package io.rollout.utils;

/**
 * Base64 decoding for the SDK (embedded configuration, the roxx b64d operator).
 */
public final class Base64 {
    private Base64() {
    }

    /**
     * @param flags android.util.Base64 flags; 0 for the default alphabet with line breaks allowed
     */
    public static byte[] decode(String input, int flags) {
        return android.util.Base64.decode(input, flags);
    }
}
