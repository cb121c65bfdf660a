/*
 * Test helpers that run MainActivity the way a device would, against the local music API. start
 * resets the static AppConfig state and keeps the activity's ActivityController in controller, so
 * tests can later hand it intents. search and waitFor drive the screen and pump the main looper in
 * short steps, because the app's network requests finish on real background threads and post back
 * to it. The server is started once and shared by every test in the JVM.
 */
package com.cybenor.melodycapp;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import musicapi.MusicApiServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs MainActivity under Robolectric against the music API stand-in, as a device would.
 */
class ScreenDriver {
    /**
     * Started on first use and never stopped, so later tests reuse the same port.
     */
    static MusicApiServer server;
    /**
     * Controller of the activity opened by the latest start; PlaybackTest delivers intents through
     * it.
     */
    static ActivityController<MainActivity> controller;

    /**
     * Points the app at the stand-in, clears the shared state a previous test left, lets the
     * device's player accept any source, and opens the main screen.
     */
    static MainActivity start() throws Exception {
        useServer();
        AppConfig.songs = new ArrayList<>();
        AppConfig.downloads.clear();
        AppConfig.player = new MediaPlayer();
        // Every source reports 180000 ms of audio and no preparation delay, so preparing completes
        // as soon as the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // setup takes the activity through create, start, resume and visible before the test
        // touches its views.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * Points AppConfig.baseUrl at the music API stand-in, started once for all tests.
     */
    static void useServer() throws Exception {
        if (server == null) {
            // Port 0 lets the system choose a free port, which baseUrl then carries.
            server = MusicApiServer.start(0);
        }
        AppConfig.baseUrl = server.baseUrl;
    }

    static ListView results(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.resultList);
    }

    /**
     * Types the words, taps Search and waits for the rows.
     */
    static ListView search(MainActivity activity, String words) {
        ListView list = results(activity);
        // The adapter is compared by identity so that a second search does not pass on the
        // previous search's rows; this relies on each search installing a new adapter.
        Object before = list.getAdapter();
        ((EditText) activity.findViewById(R.id.searchText)).setText(words);
        activity.findViewById(R.id.searchButton).performClick();
        waitFor(() -> list.getAdapter() != before && list.getChildCount() > 0);
        return list;
    }

    /**
     * Runs the main looper until the condition holds; the app's requests run on real threads.
     */
    static void waitFor(BooleanSupplier condition) {
        // Twenty seconds in all; the deadline is checked before each step, so the condition is
        // always tested after at least one idle.
        long deadline = System.currentTimeMillis() + 20000;
        do {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            idle();
        } while (!condition.getAsBoolean());
    }

    /**
     * Runs what the main looper holds for the next 50 ms, layout passes included.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            // The short real sleep gives the app's background threads time to post their results
            // before the next check.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
