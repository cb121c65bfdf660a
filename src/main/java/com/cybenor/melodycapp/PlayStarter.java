/*
 * Posted by PlayRequestListener, it hands the listener's song and the resolved URL to
 * MainActivity.startPlayback.
 */
package com.cybenor.melodycapp;

/**
 * Starts the player on the main thread once the song's stream URL has been resolved.
 */
class PlayStarter implements Runnable {
    final PlayRequestListener requestListener;
    final String url;

    PlayStarter(PlayRequestListener requestListener, String url) {
        this.requestListener = requestListener;
        this.url = url;
    }

    @Override
    public void run() {
        this.requestListener.activity.startPlayback(this.requestListener.song, this.url);
    }
}
