package com.cybenor.melodycapp;

/**
 * Starts the file download for the tapped row once its URL has been resolved.
 */
class ResolveTask implements Runnable {
    final ResolveListener resolveListener;
    final String url;

    ResolveTask(ResolveListener resolveListener, String url) {
        this.resolveListener = resolveListener;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            // The title is looked up by position again, so it reflects the list as it is now. If
            // that fails, nothing is started or listed.
            FileDownloader downloader = new FileDownloader(this.url, songFileName(AppConfig.songs.get(this.resolveListener.clickListener.position).getTitle()));
            downloader.setLabel(AppConfig.songs.get(this.resolveListener.clickListener.position).getTitle());
            downloader.addListener(new RetryDownloadListener(this, downloader));
            downloader.start();
            AppConfig.downloads.add(downloader);
            this.resolveListener.clickListener.adapter.activity.refreshDownloads();
        } catch (Exception e) {
        }
    }

    /**
     * FileDownloader.sanitize then writes '-' for '&', a backslash and an apostrophe.
     * SongListAdapter must check that same name on disk, or finished songs will not show as
     * present.
     */
    static String songFileName(String title) {
        return title.replace('/', '_') + ".mp3";
    }
}
