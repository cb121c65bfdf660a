/*
 * Decides on the UI thread what follows a ResolveTask download. A valid file is filed and
 * reported. An error or an invalid file makes the same downloader retry until its retry count
 * reaches the limit. Only final outcomes drop the downloader from AppConfig.downloads.
 */
package com.cybenor.melodycapp;

class RetryDownloadRunnable implements Runnable {
    final RetryDownloadListener retryListener;
    final boolean error;

    RetryDownloadRunnable(RetryDownloadListener retryListener, boolean error) {
        this.retryListener = retryListener;
        this.error = error;
    }

    @Override
    public void run() {
        boolean removeDownload = false;
        // A failed or invalid download is retried up to 25 times before it is dropped
        if (!this.error) {
            // Without an error and with a file that validates, the download is treated as finished.
            // The file is kept and filed, and the entry is removed.
            if (this.retryListener.downloader.isValidFile()) {
                this.retryListener.resolveTask.resolveListener.clickListener.adapter.activity.deleteSongFile(this.retryListener.downloader.getFileName());
                if (this.retryListener.resolveTask.resolveListener.clickListener.adapter.activity.folderFilterIndex > 1) {
                    this.retryListener.resolveTask.resolveListener.clickListener.adapter.activity.addSongToFolder(this.retryListener.downloader.getFileName(), this.retryListener.resolveTask.resolveListener.clickListener.adapter.activity.folderFilter);
                }
                this.retryListener.resolveTask.resolveListener.clickListener.adapter.activity.showToast(this.retryListener.resolveTask.resolveListener.clickListener.adapter.activity.getResources().getString(R.string.string_download_complete));
                this.retryListener.resolveTask.resolveListener.clickListener.adapter.activity.refreshFileList();
                removeDownload = true;
            } else if (++this.retryListener.downloader.retryCount < 25) {
                this.retryListener.downloader.retry();
            } else {
                this.retryListener.downloader.deleteFile();
                removeDownload = true;
            }
        } else if (++this.retryListener.downloader.retryCount < 25) {
            this.retryListener.downloader.retry();
        } else {
            this.retryListener.resolveTask.resolveListener.clickListener.adapter.activity.showToast(this.retryListener.resolveTask.resolveListener.clickListener.adapter.activity.getResources().getString(R.string.string_download_error));
            this.retryListener.downloader.deleteFile();
            removeDownload = true;
        }
        // Retries keep the entry in AppConfig.downloads, so one listed download covers all its
        // attempts.
        if (removeDownload) {
            try {
                AppConfig.downloads.remove(this.retryListener.downloader);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs on every path so the downloads view shows retries as well as removals.
        this.retryListener.resolveTask.resolveListener.clickListener.adapter.activity.refreshDownloads();
    }
}
