/*
 * Plugin contract for anti-addiction: the game registers its AllInAntiAddictDelegate, chooses
 * custom UI and asks for a status sync.
 */
package com.kwai.common.plugins.interfaces;

import com.kwai.common.antiaddict.AllInAntiAddictDelegate;

public interface IAddicted {

    void registerAntiAddictDelegate(AllInAntiAddictDelegate allInAntiAddictDelegate);

    void enableCustomUI(boolean enable);

    void syncAntiAddictStatus();
}
