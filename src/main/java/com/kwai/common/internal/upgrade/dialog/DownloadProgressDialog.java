/*
 * Shows download progress for an update package and switches to a retry state when the download
 * fails. Callers may use updateProgress, downloadPending and downloadFailed from any thread,
 * because each only posts work to a main-looper Handler, and that work then touches the views. The
 * progress value lives in a shared field that the posted runnables read. show must run first,
 * since it inflates and binds every view those runnables use. Both dismiss and the dialog's
 * dismiss listener clear queued handler work. The dismissBySystem flag keeps programmatic closes
 * silent, while user closes report cancelDownloadApk.
 */
package com.kwai.common.internal.upgrade.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kwai.common.internal.upgrade.DefaultApkUpgradeListener;
import com.kwai.common.internal.upgrade.model.VersionInfo;
import com.kwai.allin.ad.base.ResUtil;

public class DownloadProgressDialog {

    Dialog alertDialog;
    DefaultApkUpgradeListener listener;
    View view;
    Activity activity;
    VersionInfo versionInfo;
    /**
     * Bound to the main looper, so everything posted here runs on the UI thread whichever thread
     * posts it.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Last value given to updateProgress. Runnables read it when they run, not when they are
     * posted, so they always show the newest value.
     */
    int progress;
    TextView progressTv;
    ProgressBar progressBar;
    TextView continueDownloadTv;
    View placeHolderView;
    View splitLine;
    ImageView closeIv;
    boolean dismissBySystem;
    /**
     * Restores the downloading layout: it hides the retry button, divider and close icon, shows
     * the placeholder and turns off tap-to-dismiss. This undoes downloadFailed, so progress
     * arriving after a retry brings the normal look back. For a progress of 42, the format string
     * receives "42%".
     */
    private Runnable progressRunnable = new Runnable(){
        @Override
        public void run() {
            continueDownloadTv.setVisibility(View.GONE);
            splitLine.setVisibility(View.GONE);
            placeHolderView.setVisibility(View.VISIBLE);
            closeIv.setVisibility(View.GONE);
            view.setOnClickListener(null);

            progressBar.setProgress(progress);
            String tipString = activity.getResources().getString(ResUtil.getString(activity,"allin_downloading_process"),progress+"%");
            progressTv.setText(tipString);
        }
    };

    /**
     * Refreshes only the percentage text and leaves the rest of the layout as it is.
     */
    private Runnable penddingRunnable = new Runnable(){
        @Override
        public void run() {
            String tipString = activity.getResources().getString(ResUtil.getString(activity,"allin_downloading_process"),progress+"%");
            progressTv.setText(tipString);
        }
    };

    public void dismiss(){
        dismissBySystem = true;
        // Drops queued progress, pending and failure updates so none of them touches views after
        // the dialog is closed.
        handler.removeCallbacksAndMessages(null);
        if(alertDialog != null){
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Posted rather than run inline so that a download thread can call it. It stays in effect
     * until a later updateProgress posts progressRunnable.
     */
    public void downloadFailed(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(versionInfo.isForce()){
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    view.setOnClickListener(null);
                }else{
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.setCancelable(true);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                }
                if(versionInfo != null && !versionInfo.isForce()){
                    closeIv.setVisibility(View.VISIBLE);
                }
                // Shows "continue download", whose click handler asks the listener for
                // gotoDownloadApk.
                continueDownloadTv.setVisibility(View.VISIBLE);
                splitLine.setVisibility(View.VISIBLE);
                placeHolderView.setVisibility(View.GONE);
                progressTv.setText(ResUtil.getString(activity,"allin_download_fail"));
            }
        });
    }

    public void downloadPending(){
        handler.post(penddingRunnable);
    }

    public void show(VersionInfo versionInfo, Activity activity, final DefaultApkUpgradeListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.versionInfo = versionInfo;
        view = activity.getLayoutInflater().inflate(ResUtil.getLayout(activity,"allin_downloading_dialog"), null);
        alertDialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
        alertDialog.setContentView(view);
        progressTv = (TextView) view.findViewWithTag("progress_tv");
        progressBar = (ProgressBar) view.findViewWithTag("progress_bar");
        progressBar.setProgressDrawable(activity.getResources().getDrawable(ResUtil.getDrawable(activity,"allin_progressbar")));
        continueDownloadTv = (TextView) view.findViewWithTag("bottom_tv");
        continueDownloadTv.setText(ResUtil.getString(activity,"allin_continue_download"));

        placeHolderView = view.findViewWithTag("place_holder_view");
        splitLine = view.findViewWithTag("split_line");
        closeIv = (ImageView) view.findViewWithTag("close_btn");
        closeIv.setImageResource(ResUtil.getDrawable(activity,"allin_global_pop_close"));
        // The starting text uses "0%", which matches the default value of progress.
        String tipString = activity.getResources().getString(ResUtil.getString(activity,"allin_downloading_process"),"0%");
        progressTv.setText(tipString);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        alertDialog.show();

        continueDownloadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.gotoDownloadApk(versionInfo);
                }
            }
        });
        // Runs for every close. Only closes that did not come through dismiss() report
        // cancelDownloadApk, such as content or outside taps in the non-forced failure state.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(!dismissBySystem){
                    if(listener != null){
                        listener.cancelDownloadApk();
                    }
                }
                handler.removeCallbacksAndMessages(null);
                // The activity is cleared only after queued work is removed, so no posted runnable
                // reads it once it is null.
                DownloadProgressDialog.this.activity = null;
            }
        });
        // With version info present, the dialog starts out non-cancellable. Only downloadFailed on
        // a non-forced update makes it cancellable.
        if(this.versionInfo != null) {
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
        }
    }

    public void updateProgress(int progress) {
        this.progress = progress;
        // Cancels a queued downloadPending refresh, because progressRunnable redraws the same text
        // along with the bar.
        handler.removeCallbacks(penddingRunnable);
        handler.post(progressRunnable);
    }
}
