/*
 * Shows an upgrade prompt as a Dialog built from a layout found by name, fills its text from a
 * VersionInfo and sends download clicks and user closes to a DefaultApkUpgradeListener.
 * setVersionInfo has to come before show, because show reads versionInfo to pick the text and
 * whether the prompt can be closed. The constructor registers an SDK lifecycle listener that
 * re-shows the dialog when its activity resumes, and the dialog's dismiss and cancel listeners
 * unregister it. dismiss marks the close as coming from code, so only closes by the user report
 * cancelDownloadApk.
 */
package com.kwai.common.internal.upgrade.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwai.common.ActivityLifeCycleListenerImpl;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.internal.log.Flog;
import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.upgrade.DefaultApkUpgradeListener;
import com.kwai.common.internal.upgrade.model.VersionInfo;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.allin.ad.base.ResUtil;

public class UpdateTipDialog {
    private Activity activity;
    private Dialog alertDialog;
    private TextView gotoDownloadTv;
    private TextView tipTv;
    private ImageView closeIv;
    private DefaultApkUpgradeListener listener;

    private VersionInfo versionInfo;
    private ActivityLifeCycleListenerImpl activityLifeCycleListener;
    /**
     * Set only by dismiss(); the dismiss listener calls cancelDownloadApk only while it is false.
     */
    private boolean dismissBySystem;

    public UpdateTipDialog(Activity activity) {
        this.activity = activity;
        activityLifeCycleListener = new ActivityLifeCycleListenerImpl() {
            @Override
            public void onResume(Activity activity) {
                super.onResume(activity);
                // 回到该Activity时重新显示Dialog
                if (UpdateTipDialog.this.activity == activity) {
                    // Only a resume of the activity this dialog was created with reaches here, and
                    // the re-show is skipped once dismiss() has cleared alertDialog.
                    if (alertDialog != null) {
                        // The dialog is hidden and shown again so it comes back into view. Hiding
                        // does not fire the dismiss listener, so this lifecycle listener stays
                        // registered until the dialog is dismissed.
                        alertDialog.hide();
                        alertDialog.show();
                    }
                }
            }
        };
        KwaiGameSDK.addActivityLifeCycleListener(activityLifeCycleListener);
    }

    /**
     * Returns true when writing external storage is allowed: always below API 23, otherwise only
     * when the permission is granted. When it is denied, it builds a PermissionWaringTipDialog on
     * the main activity with the version info, the listener and a task that clicks the download
     * button again. It then starts the runtime permission request and returns false, so the click
     * listener skips the download.
     */
    private boolean check() {
        //6.0以前默认拥有该权限，6.0以后需要用户授权
        if (Build.VERSION.SDK_INT >= 23) {
            //检查是否有读写存储权限
            int checkCallPhonePermission = activity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);//检查读写权限
            if (checkCallPhonePermission == PackageManager.PERMISSION_DENIED) {//表示没有读写权限，动态申请权限
                PermissionWaringTipDialog dialog = new PermissionWaringTipDialog(GlobalData.getMainActivity());
                dialog.setVersionInfo(versionInfo, listener);
                dialog.setDelayTask(new Runnable() {
                    @Override
                    public void run() {
                        Flog.w("TipDialog", "get storage permission  so start update");
                        // performClick re-enters the download click listener, so check runs again
                        // and the download starts only if the permission is now granted.
                        gotoDownloadTv.performClick();
                    }
                });
                //动态申请读写权限
                PermissionUtil.requestPermissions(activity, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PermissionUtil.PermissionType.READ_WRITE_EXTERNAL_STORAGE);
                Flog.w("TipDialog", "no storage permission  so request");
                return false;
            }
        }
        return true;
    }

    /**
     * The flag is set before dismissing so the dismiss listener sees a close from code and skips
     * the cancel report; clearing alertDialog makes a repeated call leave the dialog alone.
     */
    public void dismiss() {
        dismissBySystem = true;
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    public UpdateTipDialog setVersionInfo(VersionInfo versionInfo, DefaultApkUpgradeListener listener) {
        this.versionInfo = versionInfo;
        this.listener = listener;
        return this;
    }

    /**
     * Views are found by tag, so the layout must contain views tagged bottom_tv, tip_tv and
     * close_btn. The dialog is shown first, and its text, cancel rules and listeners are applied
     * to the already visible dialog.
     */
    public UpdateTipDialog show() {
        final View view = activity.getLayoutInflater().inflate(ResourceManager.findLayoutByName(activity, "allin_update_tip_alert_dialog"), null);
        gotoDownloadTv = view.findViewWithTag("bottom_tv");
        gotoDownloadTv.setText(ResourceManager.getString(activity, "allin_goto_download"));
        tipTv = view.findViewWithTag("tip_tv");
        closeIv = view.findViewWithTag("close_btn");
        closeIv.setImageResource(ResourceManager.findDrawableByName(activity, "allin_icon_close"));
        alertDialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
        alertDialog.setContentView(view);

        Window dialogWindow = alertDialog.getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        alertDialog.show();
        gotoDownloadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调用下载方法
                if (check()) {
                    if (listener != null) {
                        listener.gotoDownloadApk(versionInfo);
                    }
                } else {
                    Flog.w("update", "check fail show tip");
                }
            }
        });
        if (versionInfo != null) {
            if (TextUtils.isEmpty(versionInfo.getDescription())) {
                // Without a description, the tip is the string resource formatted with the size
                // text from DataUtil.getFileSizeStr as its argument.
                String tip = activity.getResources().getString(ResUtil.getString(activity, "allin_update_tip_message"), DataUtil.getFileSizeStr(versionInfo.getSize()));
                tipTv.setText(tip);
            } else {
                tipTv.setText(versionInfo.getDescription());
            }
            // A forced upgrade cannot be closed by the user: the back key and outside taps are
            // ignored, the close icon is hidden and the root view loses its click listener.
            if (versionInfo.isForce()) {
                alertDialog.setCancelable(false);
                closeIv.setVisibility(View.GONE);
                alertDialog.setCanceledOnTouchOutside(false);
                view.setOnClickListener(null);
            } else {
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(true);
                closeIv.setVisibility(View.VISIBLE);
                // The close icon gets no listener of its own; taps on the root layout close the
                // dialog here, and the dismiss listener below then reports a cancel.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            }
        }
        // Back key, outside taps and root-view taps arrive here with dismissBySystem false and
        // report cancelDownloadApk, while a close through dismiss() does not. Every close passes
        // through this listener, so it also unregisters the lifecycle listener.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!dismissBySystem) {
                    if (listener != null) {
                        listener.cancelDownloadApk();
                    }
                }
                if (activityLifeCycleListener != null) {
                    KwaiGameSDK.removeActivityLifeCycleListener(activityLifeCycleListener);
                    activityLifeCycleListener = null;
                }
            }
        });
        // Dialog.cancel also dismisses, so on a cancel both this and the dismiss listener run; the
        // null check lets only the first one unregister.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (activityLifeCycleListener != null) {
                    KwaiGameSDK.removeActivityLifeCycleListener(activityLifeCycleListener);
                    activityLifeCycleListener = null;
                }
            }
        });
        return this;
    }
}
