/*
 * Computes MD5 digests. createMD5 and createMD5FromObjects pick map values by property type in
 * array order, join them with a pipe and return upper-case hex, while md5Hex gives lower-case hex
 * for any string.
 */
package io.rollout.utils;

import io.rollout.reporting.DeviceProperties;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * MD5 digests of selected device/state properties (BUID, state hash) and of plain strings.
 */
public final class MD5Generator {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private MD5Generator() {
    }

    /**
     * Joins the values of the given properties, in the given order, with "|" and hashes them.
     */
    public static String createMD5(Map<String, String> properties, DeviceProperties.PropertyType[] generators) {
        List<String> values = new ArrayList<>();
        for (DeviceProperties.PropertyType type : generators) {
            // Properties are looked up by the type's toString. A missing one contributes the text
            // null, so absent values and values that are literally null hash alike. Example: the
            // values a and b hash the string a|b.
            values.add(String.valueOf(properties.get(type.toString())));
        }
        return md5Hex(StringUtils.join("|", values)).toUpperCase();
    }

    /**
     * Like createMD5, with values of any type (JSON arrays are hashed as their JSON text).
     */
    public static String createMD5FromObjects(Map<String, Object> properties, DeviceProperties.PropertyType[] generators) {
        List<String> values = new ArrayList<>();
        for (DeviceProperties.PropertyType type : generators) {
            // Joins the same way as createMD5; String.valueOf turns each value into text, whatever
            // its type.
            values.add(String.valueOf(properties.get(type.toString())));
        }
        return md5Hex(StringUtils.join("|", values)).toUpperCase();
    }

    public static byte[] md5(String value) {
        try {
            // MD5 is among the digests every Java platform must provide, so the checked exception
            // is rethrown as unchecked rather than declared.
            return MessageDigest.getInstance("MD5").digest(value.getBytes(UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String md5Hex(String value) {
        StringBuilder sb = new StringBuilder();
        for (byte b : md5(value)) {
            // Masking with 0xff stops sign extension, so byte -1 prints as ff. %02x pads, so 10
            // prints as 0a, giving 32 hex characters in all.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
