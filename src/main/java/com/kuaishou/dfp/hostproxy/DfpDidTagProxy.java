/*
 * Implemented by the host; getDidTag returns the tag string for the host's current device id.
 */
package com.kuaishou.dfp.hostproxy;

/**
 * Gives the tag of the host app's own device id ("2" clone, "3" server or odid, "4" app).
 */
public interface DfpDidTagProxy {
    String getDidTag();
}
