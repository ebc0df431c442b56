/*
 * Shows a one-button dialog saying a downloaded update is ready to install. A tap on the button
 * goes to the listener's install callback. A dismissal the user causes goes to its cancel
 * callback. Callers construct it with an activity, call setVersionInfo, then show, and may later
 * close it with dismiss. The dimissBySystem flag set by dismiss lets the dismiss listener tell a
 * programmatic close from a user one. When the version info marks a forced update, back and
 * outside taps cannot close the dialog and the close icon is hidden.
 */
package com.kwai.common.internal.upgrade.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwai.common.internal.upgrade.DefaultApkUpgradeListener;
import com.kwai.common.internal.upgrade.model.VersionInfo;
import com.kwai.allin.ad.base.ResUtil;

public class DownloadCompleteInstallTipDialog {

    private VersionInfo versionInfo;
    private DefaultApkUpgradeListener listener;

    private TextView tipTv;
    private ImageView closeIv;
    private TextView gotoInstallTv;

    private Dialog alertDialog;

    private Activity activity;
    /**
     * Set only by dismiss() and never reset. Once it is true, the dismiss listener skips
     * cancelInstallApk, so a programmatic close is not reported as the user declining.
     */
    private boolean dimissBySystem;

    public DownloadCompleteInstallTipDialog(Activity activity) {
        this.activity = activity;
    }

    public void dismiss(){
        dimissBySystem = true;
        if(alertDialog != null){
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    public DownloadCompleteInstallTipDialog setVersionInfo(VersionInfo versionInfo, DefaultApkUpgradeListener listener) {
        this.versionInfo = versionInfo;
        this.listener = listener;
        return this;
    }

    /**
     * Call setVersionInfo first. With null version info the tip text keeps its layout default, no
     * cancel rules are applied, and the button does nothing unless a listener was set.
     */
    public DownloadCompleteInstallTipDialog show(){
        View contentView = activity.getLayoutInflater().inflate(ResUtil.getLayout(activity,"allin_update_tip_alert_dialog"),null);
        // Views are found by tag, so the layout must tag them "bottom_tv", "tip_tv" and
        // "close_btn". A missing tag gives null and fails on the calls just below.
        gotoInstallTv = (TextView) contentView.findViewWithTag("bottom_tv");
        tipTv = (TextView) contentView.findViewWithTag("tip_tv");
        closeIv = (ImageView) contentView.findViewWithTag("close_btn");
        closeIv.setImageResource(ResUtil.getDrawable(activity,"allin_global_pop_close"));
        gotoInstallTv.setText(ResUtil.getString(activity,"allin_goto_install"));

        alertDialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
        alertDialog.setContentView(contentView);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        alertDialog.show();
        // The install button only calls the listener; it does not close the dialog itself.
        gotoInstallTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.gotoInstallApk(versionInfo);
                }
            }
        });
        if(versionInfo != null) {
            tipTv.setText(ResUtil.getString(activity, "allin_install_tip_message"));
            if(versionInfo.isForce()){
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                closeIv.setVisibility(View.GONE);
                contentView.setOnClickListener(null);
            }else{
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(true);
                closeIv.setVisibility(View.VISIBLE);
                // In the optional case, a tap anywhere on the content closes the dialog. Because
                // dimissBySystem is still false, the dismiss listener then reports
                // cancelInstallApk.
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            }
        }

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Reached after back presses, outside taps and content taps as well as after
                // dismiss(). Only the dismiss() path is filtered out here.
                if(!dimissBySystem && listener != null){
                    listener.cancelInstallApk();
                }
            }
        });
        return this;
    }
}
