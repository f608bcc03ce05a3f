/*
 * Turns a seed string into an int taken from its MD5 digest, for bucketing.
 */
package io.rollout.hashing;

import io.rollout.utils.MD5Generator;

/**
 * Hash used for percentage bucketing of experiment seeds.
 */
public final class MD5 {
    private MD5() {
    }

    /**
     * The first four bytes of the seed's MD5, read as a little-endian int (callers mask it to an
     * unsigned value).
     */
    public static int hashAsInt(String seed) {
        byte[] digest = MD5Generator.md5(seed);
        // Each byte is masked to 0..255 before shifting so sign bits don't spread; digest bytes 01
        // 02 03 04 give 0x04030201.
        return (digest[0] & 0xff)
                | (digest[1] & 0xff) << 8
                | (digest[2] & 0xff) << 16
                | (digest[3] & 0xff) << 24;
    }
}
