/*
 * Drives the device-fingerprint module and the IMEI upload from lifecycle callbacks. At
 * main-process start it initialises the module with the channel, the SDK device id and the current
 * consent, then requests the did, whose answer is only logged. On consent it tells the module. The
 * IMEI upload in collect is tried at start, on consent, after each config sync and when
 * READ_PHONE_STATE is granted, and it stops once one upload has been marked.
 */
package com.kwai.opensdk.kwaigame.internal.task;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.kuaishou.dfp.KDfp;
import com.kuaishou.dfp.ResponseDidCallback;
import com.kwai.common.GlobalData;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.PermissionUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the device-fingerprint module at start (with the SDK's own device id as the did it falls
 * back to and corrects) and asks it for the cloud did; tells it of the privacy consent. Also
 * collects the phone identifier (IMEI) when the server config asks for it and the player agreed
 * to the privacy terms (or the config asks for no privacy dialog): it is saved and reported once,
 * at start, on consent, or as soon as the phone-state permission is granted.
 */
public class IdentifierCollectionTask extends TaskDespatchManager.Task {

    private static final String TAG = "IdentifierCollection";

    @Override
    public void onAppStartMainProcess() {
        Context context = GlobalData.getContext();
        // Without an application context the module is neither started nor told of consent, but
        // collect still runs.
        if (context != null) {
            KDfp.init(context, CommonConfig.getInstance().getChannel(), DataUtil.getDeviceId(),
                    DataUtil.isPrivacyAgreed());
            KDfp.requestDid(new ResponseDidCallback() {
                @Override
                public void onGetDid(String did, int tag, String decision) {
                    Flog.d(TAG, "did tag " + tag + " decision " + decision);
                }

                @Override
                public void onError(int code, String message) {
                    Flog.e(TAG, "did error " + code + " " + message);
                }
            });
        }
        collect();
    }

    @Override
    public void onPrivacyAgree() {
        Context context = GlobalData.getContext();
        if (context != null) {
            KDfp.onPrivacyAgreed(context);
        }
        collect();
    }

    @Override
    public void onConfigSync() {
        collect();
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Only the phone-state request code is handled, and only a granted first result triggers
        // collect. After a denial, the upload is left to another trigger.
        if (requestCode != PermissionUtil.PermissionType.READ_PHONE_STATE.getRequestCode()) {
            return;
        }
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            collect();
        }
    }

    /**
     * Synchronized so two triggers at the same moment cannot both report. It returns early unless
     * the config asks for collection, consent is given and no IMEI upload has been marked.
     */
    private synchronized void collect() {
        if (!CommonConfigManager.needIdentifierCollection()
                || !DataUtil.isPrivacyAgreed()
                || DataUtil.hasUploadIMEI()) {
            return;
        }
        // The IMEI is saved first and then read back. An empty value returns without marking the
        // upload, so later triggers try again.
        DataUtil.saveIMEI();
        String imei = DataUtil.getIMEI();
        if (TextUtils.isEmpty(imei)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("imei", imei);
        params.put("device_id", DataUtil.getDeviceId());
        SDKReport.report(SDKReport.ALLIN_SDK_UPLOAD_DEVICEID, params);
        // The upload is marked only after the report call, and the check at the top then stops
        // every later attempt.
        DataUtil.markUploadIMEISuccess();
    }
}
