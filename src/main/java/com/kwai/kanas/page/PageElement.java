/*
 * Immutable pair of an element's action and params strings.
 */
package com.kwai.kanas.page;

/**
 * The last element shown on a page, reported as the refer element of the page that follows.
 */
public class PageElement {
    public final String action;
    public final String params;

    public PageElement(String action, String params) {
        this.action = action;
        this.params = params;
    }

    @Override
    public String toString() {
        // Both fields are printed inside quotes; a null field prints as 'null'.
        return "PageElement{action='" + action + "', params='" + params + "'}";
    }
}
