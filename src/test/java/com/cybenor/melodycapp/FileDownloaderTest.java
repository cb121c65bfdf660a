/*
 * Tests FileDownloader's file naming and its check of a saved file. It also tests its thread
 * handling against local HTTP servers. An empty body must surface as an error, and a retry, even
 * one made mid-transfer, must leave a complete file written by one thread only.
 */
package com.cybenor.melodycapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    /**
     * Builds the path inside the music folder and creates that folder so the downloader has
     * somewhere to write; some calls use it for that side effect alone.
     */
    static File musicFile(String name) {
        File folder = new File(Environment.getExternalStorageDirectory() + AppConfig.musicFolder);
        folder.mkdirs();
        return new File(folder, name);
    }

    @Test
    public void fileNamesLoseSlashesBackslashesAmpersandsAndApostrophes() {
        // Slash, apostrophe, ampersand and backslash each become a hyphen, so "a/b's & c\d.mp3"
        // turns into "a-b-s - c-d.mp3".
        assertEquals("a-b-s - c-d.mp3", new FileDownloader("http://127.0.0.1/", "a/b's & c\\d.mp3").getFileName());
    }

    @Test
    public void aFileIsValidAbove150BytesWithoutAnHtmlHead() throws Exception {
        FileDownloader downloader = new FileDownloader("http://127.0.0.1/", "song.mp3");
        Files.write(musicFile("song.mp3").toPath(), new byte[150]);
        // Exactly 150 bytes fails, so the size rule is strictly more than 150.
        assertFalse(downloader.isValidFile());
        Files.write(musicFile("song.mp3").toPath(), ("<!DOCTYPE HTML>" + " ".repeat(200)).getBytes());
        assertFalse(downloader.isValidFile());
        Files.write(musicFile("song.mp3").toPath(), ("ID3" + " ".repeat(200)).getBytes());
        // "ID3" plus 200 spaces is 203 bytes with no HTML head, so it passes.
        assertTrue(downloader.isValidFile());
    }

    @Test
    public void anEmptyBodyReachesListenersAsAnErrorAndLeavesNoFileAndARetryCanSucceed() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicBoolean empty = new AtomicBoolean(true);
        server.createContext("/", exchange -> {
            if (empty.get()) {
                // A length of -1 tells the JDK server to send no body, so the first download
                // receives nothing.
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(200, 300);
                try (OutputStream out = exchange.getResponseBody()) {
                    // Exactly 300 bytes, matching the declared length.
                    out.write(("ID3" + " ".repeat(297)).getBytes());
                }
            }
            exchange.close();
        });
        server.start();
        BlockingQueue<Boolean> errored = new LinkedBlockingQueue<>();
        FileDownloader downloader = new FileDownloader("http://127.0.0.1:" + server.getAddress().getPort() + "/empty.mp3", "empty.mp3");
        downloader.addListener(new DownloadListener() {
            public void onProgress(int percentage) {
            }

            public void onComplete(String message, boolean error, String errorMessage) {
                errored.add(error);
            }
        });
        musicFile("empty.mp3");
        downloader.start();
        // poll waits up to 20 seconds and returns null on timeout, which assertTrue then rejects.
        assertTrue(errored.poll(20, TimeUnit.SECONDS));
        // The file is deleted just after the listeners hear of the error.
        for (int i = 0; i < 100 && musicFile("empty.mp3").exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(musicFile("empty.mp3").exists());
        empty.set(false);
        downloader.retry();
        assertEquals(Boolean.FALSE, errored.poll(20, TimeUnit.SECONDS));
        assertTrue(downloader.isValidFile());
        server.stop(0);
    }

    @Test
    public void aRetryDuringATransferStopsTheOldThreadBeforeTheNewOneWrites() throws Exception {
        ScreenDriver.useServer();
        String url = AppConfig.baseUrl + "files/s06-river-song.mp3";
        Thread[] retried = new Thread[1];
        CompletableFuture<Thread> finished = new CompletableFuture<>();
        FileDownloader downloader = new FileDownloader(url, "river.mp3");
        downloader.addListener(new DownloadListener() {
            public void onProgress(int percentage) {
                // Only the first progress report retries, and it does so from inside the transfer
                // thread itself.
                if (retried[0] == null) {
                    retried[0] = Thread.currentThread();
                    downloader.retry();
                }
            }

            public void onComplete(String message, boolean error, String errorMessage) {
                finished.complete(error ? null : Thread.currentThread());
            }
        });
        musicFile("river.mp3");
        downloader.start();
        Thread finisher = finished.get(20, TimeUnit.SECONDS);
        assertNotNull(finisher);
        // Completion must come from a thread other than the one that called retry. The file must
        // match the served bytes exactly, so the stopped thread wrote nothing after the new one
        // began.
        assertNotSame(retried[0], finisher);
        assertArrayEquals(new URL(url).openStream().readAllBytes(), Files.readAllBytes(musicFile("river.mp3").toPath()));
    }
}
