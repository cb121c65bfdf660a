/*
 * Progress and completion callbacks for a download started by SongDownloadStarter; each one is
 * passed to the UI thread through runOnUiThread.
 */
package com.cybenor.melodycapp;

class DownloadStateListener implements DownloadListener {
    final SongDownloadStarter downloadStarter;
    final FileDownloader downloader;

    DownloadStateListener(SongDownloadStarter downloadStarter, FileDownloader downloader) {
        this.downloadStarter = downloadStarter;
        this.downloader = downloader;
    }

    @Override
    public void onProgress(int percentage) {
        this.downloadStarter.requestListener.activity.runOnUiThread(new EmptyRunnable(this));
    }

    @Override
    public void onComplete(String message, boolean error, String errorMessage) {
        // Only the error flag is carried on; the message strings are not passed along.
        this.downloadStarter.requestListener.activity.runOnUiThread(new DownloadFinishedRunnable(this, error));
    }
}
