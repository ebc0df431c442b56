/*
 * Sends the device report at most once per task instance. It runs on whichever of app start or
 * privacy consent first finds consent given; without consent, app start returns and the consent
 * callback does the work later. The oaid is sent only when it is non-empty and not yet marked as
 * uploaded, and it is marked after the report call so later starts leave it out.
 */
package com.kwai.opensdk.kwaigame.internal.task;

import android.text.TextUtils;

import com.kuaishou.dfp.KDfp;
import com.kuaishou.dfp.ResponseDfpCallback;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.utils.DataUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Once DataUtil.isPrivacyAgreed(): reports the device's ids (device id, advertising id
 * when known, model, system; the advertising id once per install) and asks the device-fingerprint
 * module (started by IdentifierCollectionTask) for the egid, which becomes the SDK's global id.
 */
public class DeviceReportTask extends TaskDespatchManager.Task {

    private static final String TAG = "DeviceReportTask";

    /**
     * Guarded by the synchronized report, so concurrent lifecycle calls still send only one
     * report.
     */
    private boolean mReported;

    @Override
    public void onAppStartMainProcess() {
        report();
    }

    @Override
    public void onPrivacyAgree() {
        report();
    }

    private synchronized void report() {
        if (mReported || !DataUtil.isPrivacyAgreed()) {
            return;
        }
        mReported = true;
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", DataUtil.getDeviceId());
        params.put("device_model", DataUtil.getDeviceModel());
        params.put("system_version", DataUtil.getSystemVersion());
        String oaid = DataUtil.getOaId();
        boolean sendOaid = !TextUtils.isEmpty(oaid) && !DataUtil.hasUploadOAID();
        if (sendOaid) {
            params.put("oaid", oaid);
        }
        SDKReport.report(SDKReport.ALLIN_SDK_UPLOAD_DEVICEID, params);
        if (sendOaid) {
            DataUtil.markUploadOAIDSuccess();
        }
        // the full fingerprint is collected only after consent, and the egid asked once a process
        KDfp.requestEgid(new ResponseDfpCallback() {
            @Override
            public void onSuccess(String egid) {
                // On success, the egid becomes the global id; on failure the error is only logged
                // and the global id stays as it was.
                DataUtil.setGlobalId(egid);
            }

            @Override
            public void onFailed(int code, String message) {
                Flog.e(TAG, "egid failed " + code + " " + message);
            }
        });
    }
}
