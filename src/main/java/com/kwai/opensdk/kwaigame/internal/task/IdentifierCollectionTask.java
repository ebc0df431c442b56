package com.kwai.opensdk.kwaigame.internal.task;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.PermissionUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the phone identifier (IMEI) when the server config asks for it and the player agreed
 * to the privacy terms: it is saved and reported once, at start, on consent, or as soon as the
 * phone-state permission is granted.
 */
public class IdentifierCollectionTask extends TaskDespatchManager.Task {

    @Override
    public void onAppStartMainProcess() {
        collect();
    }

    @Override
    public void onPrivacyAgree() {
        collect();
    }

    @Override
    public void onConfigSync() {
        collect();
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PermissionUtil.PermissionType.READ_PHONE_STATE.getRequestCode()) {
            return;
        }
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            collect();
        }
    }

    private synchronized void collect() {
        if (!CommonConfigManager.needIdentifierCollection()
                || !PermissionRemindManager.getInstance().getPrivacyAgreeState()
                || DataUtil.hasUploadIMEI()) {
            return;
        }
        DataUtil.saveIMEI();
        String imei = DataUtil.getIMEI();
        if (TextUtils.isEmpty(imei)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("imei", imei);
        params.put("device_id", DataUtil.getDeviceId());
        SDKReport.report(SDKReport.ALLIN_SDK_UPLOAD_DEVICEID, params);
        DataUtil.markUploadIMEISuccess();
    }
}
