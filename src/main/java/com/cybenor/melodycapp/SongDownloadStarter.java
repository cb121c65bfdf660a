/*
 * Starts the file download for MainActivity's currentSong once SongRequestListener has the url,
 * then registers it in AppConfig.downloads; DownloadStateListener follows it to completion.
 */
package com.cybenor.melodycapp;

class SongDownloadStarter implements Runnable {
    final SongRequestListener requestListener;
    final String url;

    SongDownloadStarter(SongRequestListener requestListener, String url) {
        this.requestListener = requestListener;
        this.url = url;
    }

    @Override
    public void run() {
        // The title is read from currentSong when this runs, and ResolveTask.songFileName keeps
        // both download paths on the same file name.
        FileDownloader downloader = new FileDownloader(this.url, ResolveTask.songFileName(this.requestListener.activity.currentSong.getTitle()));
        downloader.setLabel(this.requestListener.activity.currentSong.getTitle());
        downloader.addListener(new DownloadStateListener(this, downloader));
        downloader.start();
        AppConfig.downloads.add(downloader);
        this.requestListener.activity.refreshDownloads();
    }
}
