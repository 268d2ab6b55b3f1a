/*
 * Trims and lowercases a string, then returns its SHA-256 digest as lowercase hex; null input,
 * blank input or any thrown error yields an empty string.
 */
package com.dalneLio.dating.core.security;

import java.security.MessageDigest;

public final class DeviceHasher {

    private DeviceHasher() {}

    public static String sha256(String input) {
        if (input == null || input.trim().isEmpty()) return "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(input.trim().toLowerCase().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                String h = Integer.toHexString(0xff & b);
                // toHexString drops leading zeros, so 0x0a becomes "a"; padding keeps each byte at
                // two digits.
                if (h.length() == 1) hex.append('0');
                hex.append(h);
            }
            return hex.toString();
        } catch (Throwable e) {
            return "";
        }
    }
}
