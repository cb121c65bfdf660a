/*
 * Downloads one URL into the music folder on external storage and reports progress and the outcome
 * to DownloadListener callbacks. start() runs run(), which launches a DownloadTask. Its
 * doInBackground only spawns a separate transfer thread and returns, so the copy and the listener
 * calls happen on that thread. The transfer writes percent, status and totalSize, which the
 * getters expose to other threads, and it checks the volatile cancelled flag once per chunk.
 * Through the shared worker field, a retried transfer joins the previous one before it connects.
 */
package com.cybenor.melodycapp;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class FileDownloader extends Thread {

    private long percent;
    private String fileName = "";
    /**
     * Volatile because cancel() is called on another thread while the transfer thread reads it
     * between chunks.
     */
    private volatile boolean cancelled = false;
    /**
     * 0 before any transfer, -1 while connecting or waiting to restart, 1 once a chunk has been
     * reported.
     */
    private int status = 0;
    private String label = "";
    private String url; // file url
    public int retryCount = 0;

    /**
     * -2 until the transfer connects; after that it holds the server's content length, which
     * HttpURLConnection gives as -1 when unknown.
     */
    private int totalSize = -2;
    ArrayList<DownloadListener> listeners = new ArrayList<>();
    DownloadTask task;
    private Thread worker; // the transfer thread of the latest task

    public FileDownloader(String url, String fileName) {
        this.fileName = sanitize(fileName);
        this.url = url;
    }

    /**
     * Each slash, backslash, ampersand and apostrophe becomes '-', so "AC/DC & 'x'" is stored as
     * "AC-DC - -x-", which keeps the name a single path segment.
     */
    static String sanitize(String filename) {
        return filename.replace("/", "-").replace("&", "-").replace("\\", "-").replace("'", "-");
    }

    void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    /**
     * Only sets the flag: the transfer sees it after its next read, skips writing that chunk and
     * deletes the file.
     */
    public void cancel() {
        cancelled = true;
    }

    public void deleteFile() {
        try {
            File file = new File(Environment.getExternalStorageDirectory() + AppConfig.musicFolder + fileName);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getFileSize() {
        long r = 0;
        try {
            File file = new File(Environment.getExternalStorageDirectory() + AppConfig.musicFolder + fileName);
            if (file.exists()) {
                r = file.length();
            }
        } catch (Exception e) {
        }
        return r;
    }

    public long getPercent() {
        return this.percent;
    }

    public int getStatus() {
        return this.status;
    }

    public String getLabel() {
        return this.label;
    }

    public String getFileName() {
        return this.fileName;
    }

    /**
     * Accepts a file larger than 150 bytes whose first 15 bytes don't contain " HTML", so a saved
     * page starting "<!DOCTYPE HTML>" is rejected. A missing or small file is invalid.
     */
    public boolean isValidFile() {
        if (this.getFileSize() > 150) {
            String s = this.readFileHead(15);
            return !s.contains(" HTML");
        }
        return false;
    }

    @Override
    public void run() {
        try {
            task = new DownloadTask();
            task.execute(url);
        } catch (Exception e) {
        }
    }

    void notifyComplete(String message, boolean error, String errorMessage) {
        for (DownloadListener listener : listeners) {
            listener.onComplete(message, error, errorMessage);
        }
    }

    /**
     * Any progress report sets status to 1. size is ignored, and percentage is cast to int for the
     * callback.
     */
    void notifyProgress(long size, long total, long percentage) {
        status = 1;
        for (DownloadListener listener : listeners) {
            listener.onProgress((int) percentage);
        }
    }

    /**
     * Status stays -1 until the new task reports progress. The old task's transfer thread stops
     * after its current chunk, and the new one waits for it before it writes. If run() has not
     * created a task yet, cancel throws, the exception is swallowed, and nothing restarts.
     */
    public void retry() {
        try {
            status = -1; // waiting for restart
            cancelled = false;
            task.cancel(true);
            task = new DownloadTask();
            task.execute(url);
        } catch (Exception e) {
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Reads up to size bytes from the start of the saved file and decodes them with the platform
     * charset. Unfilled bytes stay zero, and any error, such as a missing file, returns "".
     */
    public String readFileHead(int size) {
        try {
            byte[] buffer = new byte[size];
            InputStream inputStream = new FileInputStream(
                    new File(Environment.getExternalStorageDirectory() + AppConfig.musicFolder + fileName));
            inputStream.read(buffer);
            String s = new String(buffer);
            inputStream.close();
            return s;
        } catch (Exception e) {
        }
        return "";
    }

    private class DownloadTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final String... sUrl) {

            // cancel(true) on the AsyncTask does not stop this thread. The cancelled flag and
            // isCancelled(), checked once per chunk, end the copy loop.
            final Thread previous = worker;
            Thread transfer = new Thread(new Runnable() {
                public void run() {
                    status = -1; // No responde
                    try {
                        // The join makes a retried download wait until the old transfer has
                        // finished before it connects.
                        if (previous != null) {
                            previous.join();
                        }
                        String urlToConnect = sUrl[0];
                        URL url = new URL(urlToConnect);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setInstanceFollowRedirects(true);
                        urlConnection.setConnectTimeout(1000 * 60 * 20); // 20 min
                        urlConnection.setReadTimeout(1000 * 60 * 2); // 2 min
                        urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.111 Safari/537.36");

                        File previousFile = new File(Environment.getExternalStorageDirectory() + AppConfig.musicFolder + fileName);

                        // Si existe el fichero, tratar de reanudar descarga
                        if (previousFile.exists()) {
                            // A non-empty existing file makes the request ask the server only for
                            // the bytes after its current length.
                            if (previousFile.length() > 0) {
                                urlConnection.setRequestProperty("Range", "bytes=" + previousFile.length() + "-");
                            }
                        }

                        // Redirecciones
                        for (int i = 0; i < 10; i++) {
                            // Handles at most 10 permanent or temporary (301/302) redirects by
                            // hand. Any other response code ends the loop.
                            int responseCode = urlConnection.getResponseCode();
                            boolean redirect = false;

                            if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
                                    || responseCode == HttpURLConnection.HTTP_MOVED_TEMP)
                                redirect = true;

                            if (redirect) {
                                // the Location read here is opened on the next pass
                                url = new URL(urlToConnect);
                                urlToConnect = urlConnection.getHeaderField("Location");
                                urlConnection = (HttpURLConnection) url.openConnection();
                            } else {
                                break;
                            }
                        }
                        urlConnection.connect();
                        int fileLength = urlConnection.getContentLength();
                        totalSize = fileLength;

                        InputStream input = new BufferedInputStream(url.openStream(), 2048);
                        OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory()
                                + AppConfig.musicFolder + fileName);
                        byte data[] = new byte[2048];
                        long total = 0;
                        int count;
                        while ((count = input.read(data)) != -1) {
                            total += count;

                            // --------- Calcular todo ----------------
                            percent = (int) (total * 100 / fileLength);

                            // --------- Notificar a todo tirisome ---------------
                            publishProgress("" + percent);

                            notifyProgress(0, fileLength, percent);

                            // The check comes after the progress report but before the write, so
                            // the chunk read when cancel arrives is reported but not saved.
                            if (cancelled || isCancelled()) {
                                break;
                            }
                            output.write(data, 0, count);

                            status = 1; // Tamaño actualizado
                        }
                        output.flush();
                        output.close();
                        input.close();


                        // An empty body counts as a server error. Setting cancelled here means
                        // only this error result is sent, and the next step deletes the file
                        // instead of reporting success.
                        if (total <= 0) {
                            cancelled = true;
                            notifyComplete("" + total, true, "Error del servidor");
                        }

                        if (cancelled || isCancelled()) {
                            new File(Environment.getExternalStorageDirectory()
                                    + AppConfig.musicFolder + fileName).delete();
                        } else {
                            notifyComplete("" + total, false, "");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // On an exception, listeners get an empty message plus the exception text,
                        // and any partial file stays on disk.
                        notifyComplete("", true, ex.getMessage());
                    }
                    if(cancelled)
                        Thread.currentThread().interrupt();
                }
            });

            // Stored before start so that the next task's transfer can join this one.
            worker = transfer;
            transfer.start();

            // Returns at once, so onPostExecute runs while the transfer is still going.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {

        }

        @Override
        protected void onPostExecute(String result) {

        }
    }


}
