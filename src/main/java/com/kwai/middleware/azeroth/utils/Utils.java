/*
 * Other objects, such as an empty list, pass once they are non-null, and " " passes because only
 * the length counts.
 */
package com.kwai.middleware.azeroth.utils;

/**
 * Argument checks of the event builders: a null, an empty string or an empty byte array is refused.
 */
public final class Utils {
    private Utils() {
    }

    public static void checkNotNullOrEmpty(Object value) {
        if (value == null) {
            throw new NullPointerException("value must not be null");
        }
        if ((value instanceof CharSequence && ((CharSequence) value).length() == 0)
                || (value instanceof byte[] && ((byte[]) value).length == 0)) {
            throw new IllegalArgumentException("value must not be empty");
        }
    }

    public static void checkAllNotNullOrEmpty(Object... values) {
        // Values are checked in order and the first bad one throws, so later ones are not looked
        // at; calling with no arguments checks nothing.
        for (Object value : values) {
            checkNotNullOrEmpty(value);
        }
    }
}
