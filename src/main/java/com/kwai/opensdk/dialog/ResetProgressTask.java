/*
 * Runnable that zeroes the download dialog's progress bar. It reads the dialog's progressBar field
 * when it runs, not when it is posted.
 */
package com.kwai.opensdk.dialog;

/**
 * Sets the download dialog's progress back to 0 (posted to the main looper).
 */
class ResetProgressTask implements Runnable {
    final DownloadDialog outer;

    ResetProgressTask(DownloadDialog outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // The bar may not exist yet, so a null bar is skipped instead of throwing.
        if (outer.progressBar != null) {
            outer.progressBar.setProgress(0);
        }
    }
}
