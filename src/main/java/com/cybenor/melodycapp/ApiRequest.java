package com.cybenor.melodycapp;

import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

/**
 * Fetches the API endpoint once on its own thread and hands the response body to listeners.
 */
public class ApiRequest extends Thread {

    ArrayList<DownloadListener> listeners = new ArrayList<>();
    public String requestUrl = "";
    public String response;

    public ApiRequest(String param) {
        // Ampersands in param become '-' and the rest is percent-encoded, so "a b&c" is sent as
        // "V=a%20b-c". The other fields are appended from AppConfig unescaped.
        this.requestUrl = AppConfig.baseUrl + AppConfig.melodycappPath + "?WWW=" + AppConfig.timeout
                            + "&V=" + Uri.encode(param.replace("&","-"))
                            + "&NW=" + AppConfig.vpnStatus
                            + "&TID=" + AppConfig.tid
                            + "&P=" + AppConfig.packageName;
        Log.e("GETURL", this.requestUrl);
    }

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
            // fetchText returns null instead of throwing, so a failed fetch reaches listeners as a
            // null message with error=true.
            notifyListeners(this.response, this.response == null, "");
        } catch (Exception e) {
            notifyListeners("<result>E</result>", true, e.getMessage());
        }
    }
}
