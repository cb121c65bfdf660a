/*
 * Waits for the stream URL request and, on completion, posts PlayStarter so the song held here
 * starts playing on the main thread.
 */
package com.cybenor.melodycapp;

/**
 * Ignores progress. On completion it plays the resolved stream URL on the main thread.
 */
class PlayRequestListener implements DownloadListener {
    final MainActivity activity;
    final Song song;

    PlayRequestListener(MainActivity activity, Song song) {
        this.activity = activity;
        this.song = song;
    }

    @Override
    public void onProgress(int percentage) {
    }

    @Override
    public void onComplete(String url, boolean error, String errorMessage) {
        this.activity.runOnUiThread(new PlayStarter(this, url));
    }
}
