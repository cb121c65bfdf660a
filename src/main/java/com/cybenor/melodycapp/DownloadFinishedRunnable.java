/*
 * Runs on the UI thread when a download started by SongDownloadStarter ends. It reports the
 * outcome with a toast, then drops the downloader from the shared list of active downloads. Unlike
 * RetryDownloadRunnable, this path never retries.
 */
package com.cybenor.melodycapp;

class DownloadFinishedRunnable implements Runnable {
    final DownloadStateListener stateListener;
    final boolean error;

    DownloadFinishedRunnable(DownloadStateListener stateListener, boolean error) {
        this.stateListener = stateListener;
        this.error = error;
    }

    @Override
    public void run() {
        // Without an error, the file is handed to the song library and filed under the active
        // folder filter. Otherwise only a toast is shown.
        if (!this.error) {
            this.stateListener.downloadStarter.requestListener.activity.showToast(this.stateListener.downloadStarter.requestListener.activity.getResources().getString(R.string.string_download_complete));
            // Both activity calls take the downloader's file name, and a folderFilterIndex of 1 or
            // less skips the folder step.
            this.stateListener.downloadStarter.requestListener.activity.deleteSongFile(this.stateListener.downloader.getFileName());
            if (this.stateListener.downloadStarter.requestListener.activity.folderFilterIndex > 1) {
                this.stateListener.downloadStarter.requestListener.activity.addSongToFolder(this.stateListener.downloader.getFileName(), this.stateListener.downloadStarter.requestListener.activity.folderFilter);
            }
            this.stateListener.downloadStarter.requestListener.activity.refreshFileList();
        } else {
            this.stateListener.downloadStarter.requestListener.activity.showToast(this.stateListener.downloadStarter.requestListener.activity.getResources().getString(R.string.string_download_error));
        }
        // Both outcomes remove the entry and refresh the downloads view, so a finished download
        // never stays listed.
        AppConfig.downloads.remove(this.stateListener.downloader);
        this.stateListener.downloadStarter.requestListener.activity.refreshDownloads();
    }
}
