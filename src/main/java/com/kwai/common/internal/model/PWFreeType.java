/*
 * Names the three carriers, each with a fixed number.
 */
package com.kwai.common.internal.model;

/**
 * The carriers of the password-free (one-click) phone login. The value is the key of each carrier
 * in the served "communication_operator" config and the "operator"/"type" sent to the server.
 */
public enum PWFreeType {
    CMCC(1),
    CUCC(2),
    CTCC(3);

    /**
     * Set per constant, not derived from the ordinal, so reordering the constants keeps each
     * number.
     */
    private final int value;

    PWFreeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
