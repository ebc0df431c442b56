/*
 * Asks the user for storage write permission before an update download and reacts to the
 * permission result. The constructor registers the instance as an SDK activity lifecycle listener
 * so that onRequestPermissionsResult receives grant results. When WRITE_EXTERNAL_STORAGE is
 * granted, it runs the task set by setDelayTask, unregisters and closes the dialog. When it is
 * denied, the dialog is shown again. The bottom button opens the app's system settings page for a
 * forced update and reports cancelDownloadApk otherwise. Closing the dialog unregisters the
 * instance and drops the delayed task.
 */
package com.kwai.common.internal.upgrade.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwai.common.ActivityLifeCycleListenerImpl;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.internal.upgrade.DefaultApkUpgradeListener;
import com.kwai.common.internal.upgrade.model.VersionInfo;
import com.kwai.common.utils.DataUtil;
import com.kwai.allin.ad.base.ResUtil;

public class PermissionWaringTipDialog extends ActivityLifeCycleListenerImpl {

    private VersionInfo versionInfo;
    private DefaultApkUpgradeListener listener;

    private TextView tipTv;
    private ImageView closeIv;
    private TextView bottomTv;

    private Dialog alertDialog;

    private Activity activity;
    private boolean dimissBySystem;
    /**
     * Work to run once storage permission is granted. It is cleared after every permission result
     * and on dismissal, so each setDelayTask runs at most once.
     */
    private Runnable mDelayTask;
    public PermissionWaringTipDialog(Activity activity) {
        KwaiGameSDK.addActivityLifeCycleListener(this);
        this.activity = activity;
    }

    public void dismiss(){
        dimissBySystem = true;
        if(alertDialog != null){
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (permissions != null && permissions.length>0) {
            for (int i = 0; i < permissions.length; i++) {
                if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])){
                    if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                        // Unregisters before running the task, so the instance no longer takes
                        // part in lifecycle callbacks once permission is in hand.
                        KwaiGameSDK.removeActivityLifeCycleListener(this);
                        if(mDelayTask != null){
                            mDelayTask.run();
                        }
                        dismiss();
                    }else {
                        // A denial inflates fresh views and builds a new dialog in place of
                        // alertDialog. The task is cleared below, so a later grant does not run it
                        // unless setDelayTask is called again.
                        show();
                    }
                }
            }
        }
        // Cleared whether or not the permission was granted, which enforces the run-at-most-once
        // rule.
        mDelayTask = null;
    }

    public void setDelayTask(Runnable task){
        mDelayTask = task;
    }

    public PermissionWaringTipDialog setVersionInfo(VersionInfo versionInfo, DefaultApkUpgradeListener listener) {
        this.versionInfo = versionInfo;
        this.listener = listener;
        return this;
    }

    public PermissionWaringTipDialog show(){
        View contentView = activity.getLayoutInflater().inflate(ResUtil.getLayout(activity,"allin_update_tip_alert_dialog"),null);
        bottomTv = (TextView) contentView.findViewWithTag("bottom_tv");
        tipTv = (TextView) contentView.findViewWithTag("tip_tv");
        closeIv = (ImageView) contentView.findViewWithTag("close_btn");
        closeIv.setImageResource(ResUtil.getDrawable(activity,"allin_icon_close"));
        bottomTv.setText(ResUtil.getString(activity,"allin_update_permission_i_set"));

        alertDialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
        alertDialog.setContentView(contentView);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        alertDialog.show();
        bottomTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first. Once its dismiss listener runs, this instance is unregistered and
                // later permission results no longer reach it.
                alertDialog.dismiss();
                if(listener != null){
                    // versionInfo is read here without a check, so setVersionInfo must supply one
                    // whenever a listener is given.
                    if(versionInfo.isForce()){
                        Intent mIntent = new Intent();
                        // The intent starts from the application context rather than an activity,
                        // and a non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an
                        // activity.
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        mIntent.setData(Uri.fromParts("package", GlobalData.getContext().getPackageName(), null));
                        GlobalData.getContext().startActivity(mIntent);
                    }else{
                        listener.cancelDownloadApk();
                    }
                }
            }
        });
        if(versionInfo != null) {
            // The message format receives the update's size as formatted by
            // DataUtil.getFileSizeStr.
            String waringText = activity.getResources().getString(ResUtil.getString(activity,"allin_update_permission_need"),DataUtil.getFileSizeStr(versionInfo.getSize()));
            tipTv.setText(waringText);
            if(versionInfo.isForce()){
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(true);
                closeIv.setVisibility(View.GONE);
                contentView.setOnClickListener(null);
            }else{
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(true);
                closeIv.setVisibility(View.VISIBLE);
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            }
        }
        // This listener reports nothing to the upgrade listener. It only detaches the instance
        // from lifecycle callbacks and drops the pending task.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KwaiGameSDK.removeActivityLifeCycleListener(PermissionWaringTipDialog.this);
                mDelayTask = null;
            }
        });
        return this;
    }
}
