/*
 * Plugin contract that KwaiCashDispatcher forwards withdraw and cash-list calls to.
 */
package com.kwai.common.plugins.interfaces;

import android.app.Activity;

public interface ICash {

    void cash(Activity activity, String accountGroupKey, int step);

    void showCashList(Activity activity, String accountGroupKey);
}
