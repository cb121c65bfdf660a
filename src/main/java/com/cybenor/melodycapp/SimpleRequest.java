package com.cybenor.melodycapp;

import java.util.ArrayList;

/**
 * Same fetch-and-notify flow as ApiRequest, but requestUrl must be set before start(). Left at "",
 * the fetch fails and listeners get a null message with error=true.
 */
public class SimpleRequest extends Thread {

    ArrayList<DownloadListener> listeners = new ArrayList<>();
    public String requestUrl = "";
    public String response;

    void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    void notifyListeners(String message, boolean error, String errorMessage) {
        for (DownloadListener listener : listeners) {
            listener.onComplete(message, error, errorMessage);
        }
    }

    @Override
    public void run() {
        try {
            this.response = AppUtils.fetchText(requestUrl);
            notifyListeners(this.response, this.response == null, "");
        } catch (Exception e) {
            notifyListeners("<result>E</result>", true, e.getMessage());
        }
    }
}
