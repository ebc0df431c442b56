/*
 * Holds the single DfpManager, created when this class is first initialized.
 */
package com.kuaishou.dfp.collector;

class DfpManagerHolder {
    static final DfpManager INSTANCE = new DfpManager();

    private DfpManagerHolder() {
    }
}
