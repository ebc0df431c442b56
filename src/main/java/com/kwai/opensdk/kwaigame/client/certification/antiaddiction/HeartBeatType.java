/*
 * Enum of the two heartbeat kinds, sent when the game moves to the front or to the back. getValue
 * gives the exact string sent, which here matches each constant's name.
 */
package com.kwai.opensdk.kwaigame.client.certification.antiaddiction;

/**
 * The "type" of a user-status heartbeat: sent when the game comes to the front or goes to the
 * back. The values are the strings the action task sends.
 */
public enum HeartBeatType {
    FOR_FRONT("FOR_FRONT"),
    FOR_BACKEND("FOR_BACKEND");

    private final String value;

    HeartBeatType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
