/*
 * Walks the download and library flow through the real screen. A finished download lands on disk,
 * in the new files and in the file list, while repeated failures drop it. The folder spinner
 * switches the list's source, and pressing a row's result_play image tints it and selects the
 * title.
 */
package com.cybenor.melodycapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Reads from the laid-out child at that position, so it works only for rows the list has
     * drawn.
     */
    static ImageView downloadIcon(ListView list, int row) {
        return (ImageView) list.getChildAt(row).findViewById(R.id.result_play);
    }

    static int image(ImageView view) {
        // Compares icons by the drawable resource they were created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static String files(MainActivity activity) {
        return Launch.items(activity.fileList.getAdapter());
    }

    @Test
    public void tappingTheDownloadIconSavesFilesAndMarksTheRow() throws Exception {
        MainActivity activity = ScreenDriver.start();
        ListView list = ScreenDriver.search(activity, "mara");
        downloadIcon(list, 0).performClick();
        assertEquals(R.drawable.downloads, image(downloadIcon(list, 0)));
        // The toast marks completion; ScreenDriver.idle then runs before the row icon and the
        // lists are read.
        ScreenDriver.waitFor(() -> "Download complete".equals(ShadowToast.getTextOfLatestToast()));
        ScreenDriver.idle();

        // More than 3000 bytes shows real content arrived; the saved name carries FileDownloader's
        // hyphen replacements.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Melodycapp/Don-t Wait Up.mp3").length() > 3000);
        assertEquals(R.drawable.ok, image(downloadIcon(list, 0)));
        assertTrue(AppConfig.downloads.isEmpty());
        assertEquals(0, activity.downloadList.getAdapter().getCount());
        assertEquals("Don-t Wait Up", files(activity));
        Cursor newFiles = activity.databaseHelper.queryNewFiles("");
        assertTrue(newFiles.moveToFirst());
        assertEquals("Don-t Wait Up.mp3", newFiles.getString(1));
    }

    @Test
    public void aDownloadThatKeepsFailingIsDroppedAfter25Tries() throws Exception {
        MainActivity activity = ScreenDriver.start();
        ListView list = ScreenDriver.search(activity, "river");
        // Changed after the search, so only the download requests hit the unreachable port.
        AppConfig.baseUrl = "http://127.0.0.1:1/";
        downloadIcon(list, 0).performClick();
        ScreenDriver.waitFor(() -> "Download error".equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(AppConfig.downloads.isEmpty());
        assertEquals(0, activity.downloadList.getAdapter().getCount());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Melodycapp/River Song.mp3").exists());
    }

    @Test
    public void foldersFilterTheFileList() throws Exception {
        MainActivity activity = ScreenDriver.start();
        ((EditText) activity.findViewById(R.id.folderText)).setText("Road");
        activity.findViewById(R.id.addFolderButton).performClick();
        Spinner spinner = (Spinner) activity.findViewById(R.id.folderSpinner);
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("Road", spinner.getAdapter().getItem(2));
        spinner.setSelection(2);
        // Waits until onItemSelected has stored the new position before reading the list.
        ScreenDriver.waitFor(() -> activity.folderFilterIndex == 2);
        assertEquals("", files(activity));

        ListView list = ScreenDriver.search(activity, "harbor");
        downloadIcon(list, 1).performClick();
        ScreenDriver.waitFor(() -> "Download complete".equals(ShadowToast.getTextOfLatestToast()));
        // With Road selected, the finished download appears in that folder's list, so the test
        // expects it to be filed into the spinner's folder. The ampersand in the name became a
        // hyphen.
        assertEquals("Salt - Pepper", files(activity));

        new File(Environment.getExternalStorageDirectory(), "Melodycapp/Old Tune.mp3").createNewFile();
        spinner.setSelection(0);
        ScreenDriver.waitFor(() -> activity.folderFilterIndex == 0);
        // A file made directly on disk shows under all songs, sorted by name, but not under new
        // files, which lists only recorded names.
        assertEquals("Old Tune, Salt - Pepper", files(activity));
        spinner.setSelection(1);
        ScreenDriver.waitFor(() -> activity.folderFilterIndex == 1);
        assertEquals("Salt - Pepper", files(activity));
    }

    @Test
    public void pressingTheDownloadIconTintsItAndSelectsTheRow() throws Exception {
        MainActivity activity = ScreenDriver.start();
        ListView list = ScreenDriver.search(activity, "june");
        downloadIcon(list, 1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // ACTION_DOWN puts a color filter on the drawable, and ACTION_UP below clears it.
        assertNotNull(downloadIcon(list, 1).getDrawable().getColorFilter());
        ScreenDriver.idle();

        TextView title = (TextView) list.getChildAt(1).findViewById(R.id.result_title);
        // The selected state with marquee ellipsizing is what scrolls the title, and only the
        // pressed row gets it.
        assertTrue(title.isSelected());
        assertEquals(TextUtils.TruncateAt.MARQUEE, title.getEllipsize());
        assertFalse(list.getChildAt(0).findViewById(R.id.result_title).isSelected());
        downloadIcon(list, 1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertNull(downloadIcon(list, 1).getDrawable().getColorFilter());
    }
}
