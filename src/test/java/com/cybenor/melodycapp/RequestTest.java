/*
 * Checks how ApiRequest forms its URL from AppConfig, and that ApiRequest and SimpleRequest fetch
 * on their own threads and report through DownloadListener.onComplete. Each result is caught in a
 * CompletableFuture that the test waits on for up to 20 seconds.
 */
package com.cybenor.melodycapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    /**
     * Ignores progress and keeps the first onComplete as {message, error}; a CompletableFuture
     * completes only once, so any later call is dropped.
     */
    static DownloadListener recorder(CompletableFuture<Object[]> result) {
        return new DownloadListener() {
            public void onProgress(int percentage) {
            }

            public void onComplete(String message, boolean error, String errorMessage) {
                result.complete(new Object[] {message, error});
            }
        };
    }

    @Test
    public void apiRequestBuildsItsUrlFromAppConfig() {
        AppConfig.baseUrl = "http://127.0.0.1/";
        AppConfig.vpnStatus = "0";
        AppConfig.tid = "7";
        AppConfig.packageName = "com.cybenor.melodycapp";
        // Traced: the words a b&c become V=a%20b-c. The space is percent-encoded and the ampersand
        // is turned into a hyphen so it cannot split the query. NW, TID and P come from vpnStatus,
        // tid and packageName, and WWW is 300.
        assertEquals("http://127.0.0.1/apis/melodycapp.php?WWW=300&V=a%20b-c&NW=0&TID=7&P=com.cybenor.melodycapp",
                new ApiRequest("a b&c").requestUrl);
    }

    @Test
    public void requestsHandTheFetchedTextOrANullMessageToListeners() throws Exception {
        ScreenDriver.useServer();
        String songUrl = AppConfig.baseUrl + "files/s06-river-song.mp3";
        CompletableFuture<Object[]> api = new CompletableFuture<>();
        // A catalogue path given as the words makes the music API answer with that song's download
        // URL as plain text.
        ApiRequest apiRequest = new ApiRequest("s06-river-song");
        apiRequest.addListener(recorder(api));
        apiRequest.start();
        assertArrayEquals(new Object[] {songUrl, false}, api.get(20, TimeUnit.SECONDS));

        CompletableFuture<Object[]> simple = new CompletableFuture<>();
        SimpleRequest simpleRequest = new SimpleRequest();
        // Reusing the ApiRequest's URL makes SimpleRequest fetch the same text, so both must hand
        // over the same message.
        simpleRequest.requestUrl = apiRequest.requestUrl;
        simpleRequest.addListener(recorder(simple));
        simpleRequest.start();
        assertArrayEquals(new Object[] {songUrl, false}, simple.get(20, TimeUnit.SECONDS));

        CompletableFuture<Object[]> failed = new CompletableFuture<>();
        // With no requestUrl set, the request still reports through its listener, with a null
        // message and error true.
        SimpleRequest unset = new SimpleRequest();
        unset.addListener(recorder(failed));
        unset.start();
        assertArrayEquals(new Object[] {null, true}, failed.get(20, TimeUnit.SECONDS));
    }
}
