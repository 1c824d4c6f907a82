/*
 * Hashes text with SHA-256 and returns the digest as lowercase hex.
 */
package com.cyratra.androidinternal.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtils {

    /** The SHA-256 digest of the text's UTF-8 bytes, in hexadecimal. */
    public static String getSHA256(String text) throws NoSuchAlgorithmException {
        // A null text throws NullPointerException.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x keeps the leading zero and prints each byte as unsigned, so the 32 bytes always
            // give 64 characters; for example, 0x0a gives "0a".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
