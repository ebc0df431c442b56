/*
 * Holds integer ids stored in the "event" field of CloudIdReporter entries. They fall in three
 * runs of consecutive values: 0 to 30, 1000 to 1008, and the named steps from 2000. Each field is
 * the one before it plus one, so inserting a field shifts every id after it. The fields are static
 * but not final, so code can reassign them at runtime.
 */
package com.kuaishou.dfp.cloudid.report;

// Event ids written into the cloud id log entries
public class CloudIdEvent {
    public static int EVENT_0 = 0;
    public static int EVENT_1 = EVENT_0 + 1;
    public static int EVENT_2 = EVENT_1 + 1;
    public static int EVENT_3 = EVENT_2 + 1;
    public static int EVENT_4 = EVENT_3 + 1;
    public static int EVENT_5 = EVENT_4 + 1;
    public static int EVENT_6 = EVENT_5 + 1;
    public static int EVENT_7 = EVENT_6 + 1;
    public static int EVENT_8 = EVENT_7 + 1;
    public static int EVENT_9 = EVENT_8 + 1;
    public static int EVENT_10 = EVENT_9 + 1;
    public static int EVENT_11 = EVENT_10 + 1;
    public static int EVENT_12 = EVENT_11 + 1;
    public static int EVENT_13 = EVENT_12 + 1;
    public static int EVENT_14 = EVENT_13 + 1;
    public static int EVENT_15 = EVENT_14 + 1;
    public static int EVENT_16 = EVENT_15 + 1;
    public static int EVENT_17 = EVENT_16 + 1;
    public static int EVENT_18 = EVENT_17 + 1;
    public static int EVENT_19 = EVENT_18 + 1;
    public static int EVENT_20 = EVENT_19 + 1;
    public static int EVENT_21 = EVENT_20 + 1;
    public static int EVENT_22 = EVENT_21 + 1;
    public static int EVENT_23 = EVENT_22 + 1;
    public static int EVENT_24 = EVENT_23 + 1;
    public static int EVENT_25 = EVENT_24 + 1;
    public static int EVENT_26 = EVENT_25 + 1;
    public static int EVENT_27 = EVENT_26 + 1;
    public static int EVENT_28 = EVENT_27 + 1;
    public static int EVENT_29 = EVENT_28 + 1;
    /**
     * Evaluates to 30; the callbacks log failed replies under this id.
     */
    public static int EVENT_30 = EVENT_29 + 1;

    /**
     * The second run starts fresh at 1000 and ends with EVENT_1008 = 1008.
     */
    public static int EVENT_1000 = 1000;
    public static int EVENT_1001 = EVENT_1000 + 1;
    public static int EVENT_1002 = EVENT_1001 + 1;
    public static int EVENT_1003 = EVENT_1002 + 1;
    public static int EVENT_1004 = EVENT_1003 + 1;
    public static int EVENT_1005 = EVENT_1004 + 1;
    public static int EVENT_1006 = EVENT_1005 + 1;
    public static int EVENT_1007 = EVENT_1006 + 1;
    public static int EVENT_1008 = EVENT_1007 + 1;

    /**
     * Named steps of the cloud id flow, a third range from 2000: the lite factors collected one by
     * one (LITE_K*), then the fetch and correct requests and their retries.
     */
    public static int LITE_K64 = 2000;
    /**
     * Evaluates to 2001: the number in a LITE_K name is not its offset, and LITE_K97 comes out as
     * 2016.
     */
    public static int LITE_K27 = LITE_K64 + 1;
    public static int LITE_K5 = LITE_K27 + 1;
    public static int LITE_K46 = LITE_K5 + 1;
    public static int LITE_K39 = LITE_K46 + 1;
    public static int LITE_K101 = LITE_K39 + 1;
    public static int LITE_K102 = LITE_K101 + 1;
    public static int LITE_K22 = LITE_K102 + 1;
    public static int LITE_K105 = LITE_K22 + 1;
    public static int LITE_K31 = LITE_K105 + 1;
    public static int LITE_K66 = LITE_K31 + 1;
    public static int LITE_K57 = LITE_K66 + 1;
    public static int LITE_K68 = LITE_K57 + 1;
    public static int LITE_K86 = LITE_K68 + 1;
    public static int LITE_K83 = LITE_K86 + 1;
    public static int LITE_K93 = LITE_K83 + 1;
    public static int LITE_K97 = LITE_K93 + 1;
    /**
     * LITE_DONE is 2017, one past the last lite factor.
     */
    public static int LITE_DONE = LITE_K97 + 1;
    /**
     * The request steps follow: FETCH_START 2018, FETCH_RETRY 2019, CORRECT_START 2020,
     * CORRECT_RETRY 2021.
     */
    public static int FETCH_START = LITE_DONE + 1;
    public static int FETCH_RETRY = FETCH_START + 1;
    public static int CORRECT_START = FETCH_RETRY + 1;
    public static int CORRECT_RETRY = CORRECT_START + 1;

}
