/*
 * Warns that there is not enough storage for an update package and shows the size it needs.
 * Callers construct it with an activity, call setVersionInfo, then show, and may close it with
 * dismiss. dismiss sets the dimissBySystem flag so the dismiss listener stays silent. For a forced
 * update, the dialog cannot be cancelled and its button ends the app process. Otherwise, both the
 * button and any user dismissal report cancelDownloadApk.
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
import com.kwai.common.utils.DataUtil;
import com.kwai.allin.ad.base.ResUtil;

public class SdcardSpeaceWaringTipDialog {

    private VersionInfo versionInfo;
    private DefaultApkUpgradeListener listener;

    private TextView tipTv;
    private ImageView closeIv;
    private TextView bottomTv;

    private Dialog alertDialog;

    private Activity activity;
    /**
     * Set only by dismiss(). Once it is true, the dismiss listener no longer reports
     * cancelDownloadApk.
     */
    private boolean dimissBySystem;

    public SdcardSpeaceWaringTipDialog(Activity activity) {
        this.activity = activity;
    }

    public void dismiss(){
        dimissBySystem = true;

        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    public SdcardSpeaceWaringTipDialog setVersionInfo(VersionInfo versionInfo, DefaultApkUpgradeListener listener) {
        this.versionInfo = versionInfo;
        this.listener = listener;
        return this;
    }

    public SdcardSpeaceWaringTipDialog show() {
        View contentView = activity.getLayoutInflater().inflate(ResUtil.getLayout(activity, "allin_update_tip_alert_dialog"), null);
        bottomTv = (TextView) contentView.findViewWithTag("bottom_tv");
        tipTv = (TextView) contentView.findViewWithTag("tip_tv");
        closeIv = (ImageView) contentView.findViewWithTag("close_btn");
        closeIv.setImageResource(ResUtil.getDrawable(activity,"allin_global_pop_close"));
        // The button label depends on whether the update is forced, in line with the click handler
        // below, which quits the process in that case.
        if (versionInfo != null && versionInfo.isForce()) {
            bottomTv.setText(ResUtil.getString(activity, "allin_sdcard_space_i_know_quit"));
        } else {
            bottomTv.setText(ResUtil.getString(activity, "allin_sdcard_space_i_know"));
        }
        alertDialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
        alertDialog.setContentView(contentView);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        alertDialog.show();
        bottomTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (listener != null) {
                    // versionInfo is read here without a check, so a listener must only be set
                    // together with version info.
                    if(versionInfo.isForce()){
                        // Ends the app's own process. For a forced update the user has no way to
                        // carry on without the space.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }else{
                        listener.cancelDownloadApk();
                    }
                }
            }
        });
        if(versionInfo != null) {
            // The message format receives the update's size as formatted by
            // DataUtil.getFileSizeStr.
            String waringText = activity.getResources().getString(ResUtil.getString(activity,"allin_sdcard_space_notenough"), DataUtil.getFileSizeStr(versionInfo.getSize()));
            tipTv.setText(waringText);
            if(versionInfo.isForce()){
                // Forced: back and outside taps do nothing, the close icon is hidden and content
                // taps are ignored, which leaves the quit button as the only way out.
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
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
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Reached after back presses, outside taps and content taps. A close made through
                // dismiss() is suppressed by the flag.
                if(!dimissBySystem && listener != null){
                    listener.cancelDownloadApk();
                }
            }
        });
        return this;
    }
}
