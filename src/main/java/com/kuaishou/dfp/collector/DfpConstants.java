/*
 * Shared constants: millisecond durations for an hour and a day, plus string event codes sent with
 * reports (DfpCallback passes EVENT_CODE_900100).
 */
package com.kuaishou.dfp.collector;

public class DfpConstants {

    /**
     * 60 × 60 × 1000 = 3,600,000 ms.
     */
    public static final int ONE_HOUR_MILLIS = 60 * 60 * 1000;
    /**
     * 3,600,000 × 24 = 86,400,000 ms, which still fits in an int.
     */
    public static final int ONE_DAY_MILLIS = ONE_HOUR_MILLIS * 24;

    public static final String EVENT_CODE_100101 = "100101";
    public static final String EVENT_CODE_100102 = "100102";
    public static final String EVENT_CODE_100103 = "100103";
    public static final String EVENT_CODE_100104 = "100104";
    public static final String EVENT_CODE_100105 = "100105";
    public static final String EVENT_CODE_100106 = "100106";
    public static final String EVENT_CODE_100107 = "100107";
    public static final String EVENT_CODE_100108 = "100108";
    public static final String EVENT_CODE_100109 = "100109";
    public static final String EVENT_CODE_100000 = "100000";
    public static final String EVENT_CODE_900122 = "900122";
    public static final String EVENT_CODE_900100 = "900100";
    public static final String EVENT_CODE_900105 = "900105";
    public static final String EVENT_CODE_100111 = "100111";

}
