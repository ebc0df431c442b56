/*
 * Drives a camera QR-code scan that ends in a QR login. scanQRCode starts the scanner at once when
 * the camera permission is held, otherwise requests it, and registers one shared static lifecycle
 * listener. That listener retries the scan 200 ms after a permission result; on the scanner's
 * activity result it unregisters itself, strips the "qr_token=" prefix and passes the remaining
 * token to qrCodeLogin. qrCodeLogin sends the token with the current game id and token to
 * KwaiQRLoginModel and relays the answer to the caller's listener, and each end of the flow is
 * reported through SDKReport.
 */
package com.kwai.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.kwai.common.ActivityLifeCycleListenerImpl;
import com.kwai.common.AllInServer;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.login.qrlogin.KwaiQRLoginModel;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.AllinScanQRCodeListener;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.allin.ad.base.ResUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.sdk.qrcode.android.CaptureActivity;

import java.util.HashMap;

public class QRCodeManager {

  private static final String TAG = QRCodeManager.class.getSimpleName();

  /**
   * Shared between scanQRCode and the activity callbacks; it is set to null once a scan result
   * arrives or the permission is refused, so the next scanQRCode call builds a new listener bound
   * to its own callback.
   */
  private static ActivityLifeCycleListenerImpl activityLifeCycleListener;

  /**
   * Scanned text must start with this prefix; everything after it is the login token.
   */
  private static final String KEY_QR_TOKEN = "qr_token=";

  /**
   * Opens the scanner and reports the show event; it does nothing when the main activity is
   * missing or finishing, and a failure is only logged, so the caller's listener gets no result.
   */
  private static void doScanQRCode() {
    Activity mainActivity = GlobalData.getMainActivity();
    if (mainActivity != null && !mainActivity.isFinishing()) {
      Flog.d(TAG, "scanQRCode:" + mainActivity);
      try {
        CaptureActivity.start(mainActivity);
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", DataUtil.getAppId());
        params.put("gameId", KwaiUserDispatcher.getInstance().getGameId());
        SDKReport.report("allin_sdk_QRcode_scan_show", params);
      } catch (Throwable e) {
        e.printStackTrace();
        Flog.d(TAG, e.getMessage());
      }
    }
  }

  private static void qrCodeLogin(String qrToken, AllinScanQRCodeListener listener) {
    String gameId = KwaiUserDispatcher.getInstance().getGameId();
    String gameToken = KwaiUserDispatcher.getInstance().getGameToken();
    // Without a game id and token the failure goes to AllInServer.onLoginFail with code 2004, and
    // the caller's listener is not called.
    if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameToken)) {
      AllInServer.getInstance().onLoginFail(2004, "not login");
      return;
    }
    KwaiQRLoginModel.getInstance().qrLogin(DataUtil.getAppId(), qrToken, gameId, gameToken,
        new KwaiQRLoginModel.QRLoginListener() {
          @Override
          public void onResponse(int code, final String msg) {
            Flog.d(TAG, "qrCodeLogin: code: " + code + " msg: " + msg);
            if (listener == null) {
              return;
            }
            String realMsg;
            // Response code 1 is passed to the listener as 0 with a fixed success text, and any
            // other code goes through with its message unchanged: code 1 gives onResult(0, ...),
            // code 5 gives onResult(5, msg).
            if (code == 1) {
              realMsg = "扫码登录成功";
              listener.onResult(0, "扫码登录成功");
            } else {
              realMsg = msg;
              listener.onResult(code, msg);
            }
            reportScanResult(realMsg);
          }
        });
  }

  private static void reportScanResult(String result) {
    HashMap<String, String> params = new HashMap<>();
    params.put("appId", DataUtil.getAppId());
    params.put("gameId", KwaiUserDispatcher.getInstance().getGameId());
    params.put("result", result);
    SDKReport.report("allin_sdk_QRcode_scan_result", params);
  }

  public static void scanQRCode(final AllinScanQRCodeListener listener) {
    final Activity mainActivity = GlobalData.getMainActivity();
    if (mainActivity != null && !mainActivity.isFinishing()) {
      Flog.d(TAG, "scanQRCode:" + mainActivity);
      // With the permission held the scan starts now; otherwise it starts from
      // onRequestPermissionsResult in the listener registered below.
      if (PermissionUtil.checkPermission(Manifest.permission.CAMERA)) {
        doScanQRCode();
      } else {
        PermissionUtil.requestPermissions(mainActivity, new String[] {Manifest.permission.CAMERA},
            PermissionUtil.PermissionType.CAMERA_PERMISSION);
      }
      // Read on each call, but only the call that creates the listener has its message captured.
      final String qrErrorMsg = mainActivity
          .getString(ResUtil.getString(mainActivity, "kwai_qr_error_msg"));
      // While a listener from an earlier call is still registered, it is reused as is, with that
      // call's callback and activity.
      if (activityLifeCycleListener == null) {
        activityLifeCycleListener = new ActivityLifeCycleListenerImpl() {
          @Override
          public void onActivityResult(Activity activity, int requestCode, int resultCode,
              Intent data) {
            super.onActivityResult(activity, requestCode, resultCode, data);
            // request code used by CaptureActivity for scan results
            if (requestCode == 10000) {
              if (activityLifeCycleListener != null) {
                KwaiGameSDK.removeActivityLifeCycleListener(activityLifeCycleListener);
                activityLifeCycleListener = null;
              }
              // A null intent skips every callback, so the caller hears nothing.
              String qrcode = "";
              if (data != null) {
                qrcode = data.getStringExtra("codedContent");
                Flog.d(TAG, "qrcode: " + qrcode);
                // Example: "qr_token=abc" yields token "abc"; text without the prefix, null or
                // empty fails here, and "qr_token=" alone fails at the next check.
                if (TextUtils.isEmpty(qrcode) || !qrcode.startsWith(KEY_QR_TOKEN)) {
                  // With a null listener the toast and the report are skipped as well.
                  if (listener != null) {
                    listener.onResult(-1, qrErrorMsg);
                    ToastManager.showToast(mainActivity, qrErrorMsg);
                    reportScanResult(qrErrorMsg);
                  }
                  return;
                }
                qrcode = qrcode.substring(KEY_QR_TOKEN.length());
                if (TextUtils.isEmpty(qrcode)) {
                  if (listener != null) {
                    listener.onResult(-1, qrErrorMsg);
                    ToastManager.showToast(mainActivity, qrErrorMsg);
                    reportScanResult(qrErrorMsg);
                  }
                  return;
                }
                qrCodeLogin(qrcode, listener);
              }
            }
          }

          @Override
          public void onRequestPermissionsResult(Activity activity, int requestCode,
              String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            if (PermissionUtil.PermissionType.CAMERA_PERMISSION.getRequestCode() == requestCode) {
              // The permission is checked again after 200 ms instead of reading grantResults; a
              // refusal shows a hint and unregisters the listener, so no scan result follows.
              ThreadUtil.executeUIDelay(new Runnable() {
                @Override
                public void run() {
                  if (PermissionUtil.checkPermission(Manifest.permission.CAMERA)) {
                    doScanQRCode();
                  } else {
                    ToastManager
                        .showToast(mainActivity, mainActivity
                            .getString(ResUtil.getString(mainActivity, "kwai_permission_cammera_hint")));
                    if (activityLifeCycleListener != null) {
                      KwaiGameSDK.removeActivityLifeCycleListener(activityLifeCycleListener);
                      activityLifeCycleListener = null;
                    }
                  }
                }
              }, 200);
            }
          }
        };
      }
      KwaiGameSDK.addActivityLifeCycleListener(activityLifeCycleListener);
    }
  }
}
