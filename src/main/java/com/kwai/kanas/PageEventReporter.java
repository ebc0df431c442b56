package com.kwai.kanas;

import com.kwai.kanas.page.PageRecord;

/**
 * Receives the page show and leave events of the page records.
 */
public interface PageEventReporter {
    /**
     * @param page        the page shown or left
     * @param showType    10 for an activity page, 11 for a sub-page
     * @param action      1 enter, 2 leave, 3 re-enter
     * @param actionType  how the user got there (may be null: the page's own)
     * @param status      show status (may be null: success)
     * @param cost        time the page took to show, ms (may be null: the measured create cost)
     * @param firstLoad   the first sub-page of its activity
     * @param singlePage  shown with no earlier page in its activity
     */
    void addPageShowEvent(PageRecord page, int showType, int action, Integer actionType, Integer status,
                          Long cost, boolean firstLoad, boolean singlePage);
}
