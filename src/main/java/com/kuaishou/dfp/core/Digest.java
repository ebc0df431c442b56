/*
 * Delegates to Hasher, so the result is lower-case hex SHA-256 of the UTF-8 text.
 */
package com.kuaishou.dfp.core;

/**
 * Hex digest of media metadata rows; the same digest as Hasher.
 */
public class Digest {
    private Digest() {
    }

    public static String digest(String value) {
        return Hasher.hash(value);
    }
}
