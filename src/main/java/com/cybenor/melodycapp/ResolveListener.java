/*
 * Receives the result of the path request made by DownloadClickListener and, whatever the error
 * flag says, hands the returned url to a ResolveTask on the UI thread.
 */
package com.cybenor.melodycapp;

class ResolveListener implements DownloadListener {
    final DownloadClickListener clickListener;

    ResolveListener(DownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onProgress(int percentage) {
    }

    @Override
    public void onComplete(String url, boolean error, String errorMessage) {
        this.clickListener.adapter.activity.runOnUiThread(new ResolveTask(this, url));
    }
}
