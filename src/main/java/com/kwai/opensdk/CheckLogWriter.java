/*
 * Check-log sink that writes every message at debug level under the "check-allin" tag through
 * Flog.
 */
package com.kwai.opensdk;

import com.kwai.allin.annotation.Check;
import com.kwai.common.internal.log.Flog;

class CheckLogWriter implements Check.ILog {

    CheckLogWriter(SdkClient outer) {
        this.outer = outer;
    }

    final SdkClient outer;

    @Override
    public void writeCheckLog(String msg) {
        Flog.d("check-allin", msg);
    }
}
