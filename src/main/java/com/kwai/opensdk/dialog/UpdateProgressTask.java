/*
 * Runnable that carries one progress value fixed at construction. When it runs, it sets the
 * download dialog's bar to that value.
 */
package com.kwai.opensdk.dialog;

/**
 * Shows a download percentage on the download dialog (posted to the main looper).
 */
class UpdateProgressTask implements Runnable {
    final DownloadDialog outer;
    final int progress;

    UpdateProgressTask(DownloadDialog outer, int progress) {
        this.outer = outer;
        this.progress = progress;
    }

    @Override
    public void run() {
        // Skipped while the dialog has no bar, so an early or late post does nothing.
        if (outer.progressBar != null) {
            outer.progressBar.setProgress(progress);
        }
    }
}
