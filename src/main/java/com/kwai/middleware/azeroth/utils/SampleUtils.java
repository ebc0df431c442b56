/*
 * Random sampling from one shared Random; since nextFloat lies in [0, 1), a ratio above 1 always
 * passes and a negative one never does.
 */
package com.kwai.middleware.azeroth.utils;

import java.util.Random;

public final class SampleUtils {
    private static final Random RANDOM = new Random();

    private SampleUtils() {
    }

    /**
     * True for about ratio of the calls: 1 keeps all, 0 none.
     */
    public static boolean sample(float ratio) {
        return RANDOM.nextFloat() < ratio;
    }
}
