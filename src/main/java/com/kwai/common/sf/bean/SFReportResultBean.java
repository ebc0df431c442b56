/*
 * A missing result leaves the field at 0, which is not success.
 */
package com.kwai.common.sf.bean;

/**
 * Answer of the festival-task report; result 1 is success.
 */
public class SFReportResultBean {
    private int result;

    public int getResult() {
        return result;
    }
}
