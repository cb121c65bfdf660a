/*
 * Receives the resolved url for the current song and starts its download on the UI thread through
 * SongDownloadStarter; progress is ignored.
 */
package com.cybenor.melodycapp;

class SongRequestListener implements DownloadListener {
    final MainActivity activity;

    SongRequestListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(int percentage) {
    }

    @Override
    public void onComplete(String url, boolean error, String errorMessage) {
        this.activity.runOnUiThread(new SongDownloadStarter(this, url));
    }
}
