package com.kwai.opensdk.kwaigame.internal.task;

import android.text.TextUtils;

import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.utils.DataUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the device's ids (device id, advertising id when known, model, system) once the player
 * agreed to the privacy terms; the advertising id is sent once per install.
 */
public class DeviceReportTask extends TaskDespatchManager.Task {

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
        if (mReported || !PermissionRemindManager.getInstance().getPrivacyAgreeState()) {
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
    }
}
