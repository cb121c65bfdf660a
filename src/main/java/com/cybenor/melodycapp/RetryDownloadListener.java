/*
 * Download callbacks for files started by ResolveTask. Each callback moves onto the UI thread, and
 * completion goes to RetryDownloadRunnable, which chooses between retrying and giving up.
 */
package com.cybenor.melodycapp;

class RetryDownloadListener implements DownloadListener {
    final ResolveTask resolveTask;
    final FileDownloader downloader;

    RetryDownloadListener(ResolveTask resolveTask, FileDownloader downloader) {
        this.resolveTask = resolveTask;
        this.downloader = downloader;
    }

    @Override
    public void onProgress(int percentage) {
        this.resolveTask.resolveListener.clickListener.adapter.activity.runOnUiThread(new NoOpRunnable(this));
    }

    @Override
    public void onComplete(String message, boolean error, String errorMessage) {
        // Only the error flag is passed on.
        this.resolveTask.resolveListener.clickListener.adapter.activity.runOnUiThread(new RetryDownloadRunnable(this, error));
    }
}
