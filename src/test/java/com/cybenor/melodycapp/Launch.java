/*
 * Drives the main screen once with a query given on the command line. It prints each result row's
 * title, description and size, then the playing title, the downloads and the file list.
 */
package com.cybenor.melodycapp;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric plays the device. It opens the main screen against the music API
 * stand-in, searches for -Dquery and prints what the screen shows. Surefire's default includes
 * skip it; run it with `mvn -q test -Dtest=Launch -Dquery=WORDS`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        MainActivity activity = ScreenDriver.start();
        System.out.println("Music API stand-in at " + AppConfig.baseUrl);
        // Without -Dquery the search runs with an empty string.
        ListView results = ScreenDriver.search(activity, System.getProperty("query", ""));
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            View row = results.getAdapter().getView(i, null, results);
            System.out.println("row " + (i + 1) + ": " + text(row, R.id.result_title) + " | "
                    + text(row, R.id.result_description) + " | " + text(row, R.id.result_size));
        }
        // findViewById on a view returns that view itself when its id matches, so nowPlaying is
        // read directly.
        System.out.println("now playing: " + text(activity.nowPlaying, R.id.nowPlaying));
        System.out.println("downloads: " + items(activity.downloadList.getAdapter()));
        System.out.println("files: " + items(activity.fileList.getAdapter()));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Joins the items with commas; an empty adapter gives an empty string, which other tests
     * compare against.
     */
    static String items(ListAdapter adapter) {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.append(i > 0 ? ", " : "").append(adapter.getItem(i));
        }
        return items.toString();
    }
}
