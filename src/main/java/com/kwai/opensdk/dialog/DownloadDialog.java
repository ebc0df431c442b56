/*
 * Shows a non-cancelable dialog with a title and a progress bar for a download. show builds the
 * views and the dialog. resetProgress and updateProgress only post tasks to a handler on the main
 * looper, so they can be called from any thread.
 */
package com.kwai.opensdk.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kwai.allin.ad.view.ResourceManager;

public class DownloadDialog {
    AppDialog dialog;
    ProgressBar progressBar;
    TextView titleView;
    private Handler handler = new Handler(Looper.getMainLooper());

    public void show(Context context) {
        View view = LayoutInflater.from(context).
                inflate(ResourceManager.findLayoutByName(context, "sogame_download_dialog"), null);
        titleView = (TextView) ResourceManager.findViewByName(context, view, "tv_dialog_title");
        progressBar = (ProgressBar) ResourceManager.findViewByName(context, view, "progress_bar");
        titleView.setText(ResourceManager.getString(context, "sogame_downloading_new_apk"));
        dialog = new AppDialog.AppDialogBuilder(context)
                .setView(view)
                .setCancelable(false).create();
        dialog.show();
    }

    public void resetProgress() {
        handler.post(new ResetProgressTask(this));
    }

    public void updateProgress(final int progress) {
        handler.post(new UpdateProgressTask(this, progress));
    }

    /**
     * Nulls the dialog after dismissing, so a second call, or a call before show, does nothing.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

}
