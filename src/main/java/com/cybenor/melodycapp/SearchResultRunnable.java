/*
 * Posted by SearchListener, it carries the raw reply to showResults, which itself deals with a
 * null or unreadable reply.
 */
package com.cybenor.melodycapp;

/**
 * Runs on the main thread with the search reply and fills the result list from it.
 */
class SearchResultRunnable implements Runnable {
    final SearchListener searchListener;
    final String reply;

    SearchResultRunnable(SearchListener searchListener, String reply) {
        this.searchListener = searchListener;
        this.reply = reply;
    }

    @Override
    public void run() {
        this.searchListener.activity.showResults(this.reply);
    }
}
