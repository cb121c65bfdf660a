/*
 * Runnable posted for each retry-download progress callback; running it has no effect.
 */
package com.cybenor.melodycapp;

class NoOpRunnable implements Runnable {
    final RetryDownloadListener retryListener;

    NoOpRunnable(RetryDownloadListener retryListener) {
        this.retryListener = retryListener;
    }

    @Override
    public void run() {
    }
}
