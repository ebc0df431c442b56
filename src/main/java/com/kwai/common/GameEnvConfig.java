/*
 * getKanasAgent always returns the same default Agent, which gives fixed answers: an empty user
 * id, a null scene, a new empty map and a null position. Position is a mutable value holder whose
 * isChange compares a snapshot of all its fields with the previous call's snapshot.
 */
package com.kwai.common;

import java.util.HashMap;
import java.util.Map;

/**
 * What the game tells the SDK's statistics about itself: user, extension, scene, A/B values and
 * position. Nothing in the game sets an agent, so the default one (all empty) is always there and
 * the crash callbacks that read it never find null.
 */
public class GameEnvConfig {

    /**
     * Created once at class load and never replaced, since the field is final and has no setter.
     */
    private static final Agent sAgent = new Agent();

    private GameEnvConfig() {
    }

    public static Agent getKanasAgent() {
        return sAgent;
    }

    /**
     * The game's side of the statistics: each value is empty until a game subclass answers it.
     */
    public static class Agent {
        /**
         * Free text the game adds to each statistics record.
         */
        public String extension;

        public String userId() {
            return "";
        }

        /**
         * The scene the game is in (a crash record carries it); null when the game names none.
         */
        public String getScenes() {
            return null;
        }

        public Map<String, String> abTestConfig() {
            // A new map on each call, so callers can modify it without affecting later calls.
            return new HashMap<>();
        }

        public Position position() {
            return null;
        }
    }

    /**
     * The player's position as the game knows it.
     */
    public static class Position {
        public String mAddress;
        public String mCountry;
        public String mProvince;
        public String mCity;
        public String mCounty;
        public String mStreet;
        public double mLatitude;
        public double mLongitude;

        /**
         * The previous snapshot string; null until isChange first runs.
         */
        private String mLastRead;

        /**
         * True on the first call and whenever a field differs from what the previous call saw.
         */
        public synchronized boolean isChange() {
            // Null fields appear as "null" and doubles in their string form. For example, city
            // going from null to "X" changes the snapshot.
            String now = mAddress + "|" + mCountry + "|" + mProvince + "|" + mCity + "|" + mCounty + "|"
                    + mStreet + "|" + mLatitude + "|" + mLongitude;
            // On the first call mLastRead is null, so equals fails and true is returned. Reading
            // and storing the snapshot happen under one lock, but the public fields themselves are
            // written without it.
            boolean changed = !now.equals(mLastRead);
            mLastRead = now;
            return changed;
        }
    }
}
