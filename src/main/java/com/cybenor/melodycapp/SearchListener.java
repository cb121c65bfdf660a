/*
 * Receives the search request's completion and posts SearchResultRunnable, because showResults
 * changes views and must run on the main thread.
 */
package com.cybenor.melodycapp;

/**
 * Ignores progress. On completion it shows the search reply on the main thread.
 */
class SearchListener implements DownloadListener {
    final MainActivity activity;

    SearchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(int percentage) {
    }

    @Override
    public void onComplete(String reply, boolean error, String errorMessage) {
        this.activity.runOnUiThread(new SearchResultRunnable(this, reply));
    }
}
