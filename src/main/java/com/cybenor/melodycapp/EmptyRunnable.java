/*
 * Runnable posted for each progress callback; it does nothing when run and only holds its
 * listener.
 */
package com.cybenor.melodycapp;

class EmptyRunnable implements Runnable {
    final DownloadStateListener stateListener;

    EmptyRunnable(DownloadStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public void run() {
    }
}
