package com.cybenor.melodycapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    static File musicFile(String name) {
        File folder = new File(Environment.getExternalStorageDirectory() + AppConfig.musicFolder);
        folder.mkdirs();
        return new File(folder, name);
    }

    @Test
    public void fileNamesLoseSlashesBackslashesAmpersandsAndApostrophes() {
        assertEquals("a-b-s - c-d.mp3", new FileDownloader("http://127.0.0.1/", "a/b's & c\\d.mp3").getFileName());
    }

    @Test
    public void aFileIsValidAbove150BytesWithoutAnHtmlHead() throws Exception {
        FileDownloader downloader = new FileDownloader("http://127.0.0.1/", "song.mp3");
        Files.write(musicFile("song.mp3").toPath(), new byte[150]);
        assertFalse(downloader.isValidFile());
        Files.write(musicFile("song.mp3").toPath(), ("<!DOCTYPE HTML>" + " ".repeat(200)).getBytes());
        assertFalse(downloader.isValidFile());
        Files.write(musicFile("song.mp3").toPath(), ("ID3" + " ".repeat(200)).getBytes());
        assertTrue(downloader.isValidFile());
    }

    @Test
    public void anEmptyBodyReachesListenersAsAnErrorAndLeavesNoFile() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        CompletableFuture<Boolean> errored = new CompletableFuture<>();
        FileDownloader downloader = new FileDownloader("http://127.0.0.1:" + server.getAddress().getPort() + "/empty.mp3", "empty.mp3");
        downloader.addListener(new DownloadListener() {
            public void onProgress(int value) {
            }

            public void onComplete(String message, boolean error, String err) {
                errored.complete(error);
            }
        });
        musicFile("empty.mp3");
        downloader.start();
        assertTrue(errored.get(20, TimeUnit.SECONDS));
        server.stop(0);
        // The file is deleted just after the listeners hear of the error.
        for (int i = 0; i < 100 && musicFile("empty.mp3").exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(musicFile("empty.mp3").exists());
    }
}
