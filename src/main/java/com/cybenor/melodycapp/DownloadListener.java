/*
 * Receives a download's percentage for each chunk and its final outcome.
 */
package com.cybenor.melodycapp;

public interface DownloadListener {
    public void onProgress(int percentage);
    public void onComplete(String message, boolean error, String errorMessage);
}
