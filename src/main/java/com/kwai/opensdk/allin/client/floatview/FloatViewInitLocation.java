/*
 * The corners are numbered 0 to 3 in the order left top, right top, left bottom, right bottom; the
 * number lives in a final field, not in ordinal().
 */
package com.kwai.opensdk.allin.client.floatview;

/**
 * Where the floating button first appears; getLocation is the number the developer config
 * (kwai_float_view_location) uses.
 */
public enum FloatViewInitLocation {
    LEFT_TOP(0),
    RIGHT_TOP(1),
    LEFT_BOTTOM(2),
    RIGHT_BOTTOM(3);

    private final int location;

    FloatViewInitLocation(int location) {
        this.location = location;
    }

    public int getLocation() {
        return location;
    }
}
