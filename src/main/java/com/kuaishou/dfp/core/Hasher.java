/*
 * Lower-case hex SHA-256 of the UTF-8 text via ConfigGate; null gives "".
 */
package com.kuaishou.dfp.core;

/**
 * Hex digest used for long collected lists (props, SIM entries, package lists).
 */
public class Hasher {
    private Hasher() {
    }

    public static String hash(String value) {
        return ConfigGate.hashValue(value);
    }
}
