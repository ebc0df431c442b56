/*
 * Extends the common Response with the certification state and the list of bound accounts. Those
 * two are filled by setters or by Gson, which sets fields directly, while fromBundle restores only
 * the error code and message from intent extras and leaves the other two untouched.
 */
package com.kwai.opensdk.allin.internal.bind;

import android.os.Bundle;

import com.kwai.common.antiaddict.CertificationInfo;
import com.kwai.common.login.Response;
import com.kwai.common.mock.user.bean.PlatformAccountBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of binding the game account to a partner account: error code (1 = bound) and
 * message, the accounts now bound, and the certification state the server sent. It also travels
 * as Gson JSON through the router (VIEW_BIND) and as intent extras ("kwai.bind.success").
 */
public class GameBindKwaiResponse extends Response {
    private static final String KEY_ERROR_CODE = "kwai_response_error_code";
    private static final String KEY_ERROR_MSG = "kwai_response_error_msg";

    private CertificationInfo certificationInfo;
    private List<PlatformAccountBean> platformAccountBeans = new ArrayList<>();

    public void fromBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // A bundle without the code key gives 0, which is not the bound value 1.
        setErrorCode(bundle.getInt(KEY_ERROR_CODE, 0));
        setErrorMsg(bundle.getString(KEY_ERROR_MSG));
    }

    public CertificationInfo getCertificationInfo() {
        return certificationInfo;
    }

    public void setCertificationInfo(CertificationInfo certificationInfo) {
        this.certificationInfo = certificationInfo;
    }

    /** Never null; empty when the server listed no account. */
    public List<PlatformAccountBean> getPlatformAccountBeans() {
        // setPlatformAccountBeans(null) leaves the list null, so it is recreated here; the
        // returned list is the stored one, so changes made to it persist.
        if (platformAccountBeans == null) {
            platformAccountBeans = new ArrayList<>();
        }
        return platformAccountBeans;
    }

    public void setPlatformAccountBeans(List<PlatformAccountBean> platformAccountBeans) {
        this.platformAccountBeans = platformAccountBeans;
    }
}
