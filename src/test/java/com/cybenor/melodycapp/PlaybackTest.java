/*
 * Drives MainActivity through ScreenDriver against the local music API to check song playback, the
 * notification's controls and the download button. The static helpers turn a notification tap into
 * what a device would do. press clicks a control on a fresh view inflated from the posted
 * notification and catches the service intent its PendingIntent starts. command then runs that
 * intent through a newly built MediaPlayerService and pumps the main looper. The activity, the
 * service and the tests share state through static AppConfig fields, which ScreenDriver.start
 * resets at the top of each test.
 */
package com.cybenor.melodycapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Process;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * The row index is a child index of the ListView, so the row must already be laid out; waitFor
     * fails with an AssertionError if the title does not appear within 20 seconds.
     */
    static void play(MainActivity activity, ListView list, int row, String title) {
        list.getChildAt(row).findViewById(R.id.result_preview).performClick();
        ScreenDriver.waitFor(() -> activity.nowPlaying.getText().toString().equals(title));
    }

    static Notification notification(Context context) {
        // Looks the notification up by the fixed id 548853; controls and playPauseImage assume one
        // has been posted under it.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(548853);
    }

    /**
     * Clicks a control of the posted notification and runs the service with the intent its
     * PendingIntent sends.
     */
    static void press(Context context, int id) {
        // Clearing first makes getNextStartedService return the intent from this click rather than
        // the one MainActivity started at launch.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        controls(context).findViewById(id).performClick();
        command(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    static void command(Intent intent) {
        // Each command gets a new service instance, created and then started with flags 0 and
        // start id 1, so nothing kept in its instance fields survives from one press to the next.
        Robolectric.buildService(MediaPlayerService.class, intent).create().startCommand(0, 1);
        // Lets the work the service posted to the main looper run before the caller asserts.
        ScreenDriver.idle();
    }

    static View controls(Context context) {
        // Applying the RemoteViews builds a new view tree on each call, so callers must call this
        // again after a state change to see updated images.
        return notification(context).contentView.apply(context, new FrameLayout(context));
    }

    @Test
    public void tappingPlayPlaysTheSongAndShowsIt() throws Exception {
        MainActivity activity = ScreenDriver.start();
        ListView list = ScreenDriver.search(activity, "blue");
        // Not waited on: the toast and the loading bar are checked right after the tap, before the
        // song has loaded.
        list.getChildAt(0).findViewById(R.id.result_preview).performClick();

        assertEquals("Loading Blue Morning ...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.loadingBar.getVisibility());
        ScreenDriver.waitFor(() -> AppConfig.player.isPlaying());
        // The player's source is the URL the music API answers for the row's path, here
        // s01-blue-morning.
        assertEquals(DataSource.toDataSource(AppConfig.baseUrl + "files/s01-blue-morning.mp3"), shadowOf(AppConfig.player).getDataSource());
        assertEquals(View.GONE, activity.loadingBar.getVisibility());
        assertEquals("Blue Morning", activity.nowPlaying.getText().toString());
        assertEquals("Blue Morning", notification(activity).tickerText);
        // Gives the list a layout pass so the rows show their new title colours.
        ScreenDriver.idle();
        assertEquals(activity.selectedColor, ((TextView) list.getChildAt(0).findViewById(R.id.result_title)).getCurrentTextColor());
        // Only the playing row takes selectedColor; row 1, Blue Lantern, keeps opaque white.
        assertEquals(0xFFFFFFFF, ((TextView) list.getChildAt(1).findViewById(R.id.result_title)).getCurrentTextColor());
    }

    static int playPauseImage(Context context) {
        // Reads which drawable resource the play/pause image was created from, so pause means
        // playing and play means paused.
        return shadowOf(((ImageView) controls(context).findViewById(R.id.imageRepPla)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void notificationControlsReachTheServiceAndThePlayer() throws Exception {
        MainActivity activity = ScreenDriver.start();
        ListView list = ScreenDriver.search(activity, "blue");
        play(activity, list, 0, "Blue Morning");
        assertEquals(R.drawable.pause, playPauseImage(activity));

        press(activity, R.id.imageRepPla);
        assertFalse(AppConfig.player.isPlaying());
        assertEquals(R.drawable.play, playPauseImage(activity));
        press(activity, R.id.imageRepPla);
        assertTrue(AppConfig.player.isPlaying());
        assertEquals(R.drawable.pause, playPauseImage(activity));

        // The control with id imageViewstop moves playback from row 0 to row 1, Blue Lantern, and
        // imageView brings it back to Blue Morning.
        press(activity, R.id.imageViewstop);
        ScreenDriver.waitFor(() -> activity.nowPlaying.getText().toString().equals("Blue Lantern"));
        press(activity, R.id.imageView);
        ScreenDriver.waitFor(() -> activity.nowPlaying.getText().toString().equals("Blue Morning"));

        // A listener that fails hands the command to MainActivity as the DO extra.
        AppConfig.listener = null;
        press(activity, R.id.imageRepPla);
        Intent forward = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("pause", forward.getStringExtra("DO"));
        // The service has not paused the player itself; only handing the forwarded intent to the
        // running activity through the controller does.
        assertTrue(AppConfig.player.isPlaying());
        ScreenDriver.controller.newIntent(forward);
        assertFalse(AppConfig.player.isPlaying());

        controls(activity).findViewById(R.id.txtViewClick).performClick();
        // txtViewClick opens MainActivity directly, while a DO of app sent to the service is
        // forwarded to the activity with the same extra.
        assertEquals(MainActivity.class.getName(), shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
        command(new Intent().putExtra("DO", "app"));
        assertEquals("app", shadowOf(activity.getApplication()).getNextStartedActivity().getStringExtra("DO"));
        press(activity, R.id.imgExit);
        // Exit stops the service started with AppConfig.intent, cancels every notification and
        // kills the process, which ShadowProcess only records, so the test goes on.
        assertEquals(AppConfig.intent, shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        assertEquals(0, shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void downloadButtonSavesTheSongNowPlaying() throws Exception {
        MainActivity activity = ScreenDriver.start();
        ListView list = ScreenDriver.search(activity, "night");
        // The slash in Night/Day becomes an underscore in the saved file name.
        play(activity, list, 0, "Night/Day");
        activity.findViewById(R.id.downloadButton).performClick();
        ScreenDriver.waitFor(() -> "Download complete".equals(ShadowToast.getTextOfLatestToast()));

        // The music API serves at least 3072 bytes for every song, so any complete download clears
        // this bound.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Melodycapp/Night_Day.mp3").length() > 3000);
        assertTrue(AppConfig.downloads.isEmpty());
        // Column 1 of the new-files query holds the file name, while downloadList still shows no
        // rows.
        Cursor newFiles = activity.databaseHelper.queryNewFiles("");
        assertTrue(newFiles.moveToFirst());
        assertEquals("Night_Day.mp3", newFiles.getString(1));
        assertEquals(0, activity.downloadList.getAdapter().getCount());
    }
}
