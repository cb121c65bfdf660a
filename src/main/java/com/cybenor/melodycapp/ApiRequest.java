package com.cybenor.melodycapp;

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
        // Only spaces and ampersands in param are escaped, so "a b&c" is sent as "V=a%20b-c". The
        // other fields are appended from AppConfig unescaped.
        this.requestUrl = AppConfig.baseUrl + AppConfig.melodycappPath + "?WWW=" + AppConfig.timeout
                            + "&V=" + param.replace(" ","%20").replace("&","-")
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
            // fetchText returns null instead of throwing, so listeners can receive a null message
            // with error=false.
            notifyListeners(this.response, false, "");
        } catch (Exception e) {
            notifyListeners("<result>E</result>", true, e.getMessage());
        }
    }
}
