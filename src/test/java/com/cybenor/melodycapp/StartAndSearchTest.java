/*
 * Checks what opening MainActivity sets up and how search results appear in the list. The first
 * test looks at the views, the static AppConfig fields, the started service, the notification and
 * the folders made on external storage. The second searches the music API's catalogue and reads
 * the texts of the rows the adapter builds.
 */
package com.cybenor.melodycapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartAndSearchTest {

    @Test
    public void startOpensTheScreenPostsTheNotificationAndStartsTheService() throws Exception {
        MainActivity activity = ScreenDriver.start();

        assertNotNull(activity.findViewById(R.id.searchButton));
        assertNotNull(activity.findViewById(R.id.fileList));
        // The activity registers itself as the listener that MediaPlayerService's commands go to.
        assertSame(activity, AppConfig.listener);
        assertEquals(MediaPlayerService.class.getName(), AppConfig.intent.getComponent().getClassName());
        // The service is started with the very intent kept in AppConfig.intent, which the exit
        // control later stops.
        assertEquals(AppConfig.intent, shadowOf(activity).getNextStartedService());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted at launch.
        assertEquals(1, shadowOf(manager).size());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Melodycapp/MelodycappFeatures").isDirectory());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Melodycapp/Thumb").isDirectory());
        assertEquals("com.cybenor.melodycapp", AppConfig.packageName);
    }

    @Test
    public void searchListsTheMatchingSongsWithTitleArtistAndAlbum() throws Exception {
        MainActivity activity = ScreenDriver.start();
        ListView list = ScreenDriver.search(activity, "blue");

        // blue matches only the titles Blue Morning and Blue Lantern, since no artist holds it,
        // and the rows keep catalogue order.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Blue Morning", text(list, 0, R.id.result_title));
        assertEquals("The Harbor Lights", text(list, 0, R.id.result_description));
        // result_description shows the artist and result_size shows the album.
        assertEquals("Coastline", text(list, 0, R.id.result_size));
        assertEquals("Blue Lantern", text(list, 1, R.id.result_title));

        // The same ListView is reused. The ampersand reaches the server as a hyphen, so salt -
        // pepper matches no title or artist, and the only row is the server's No results message,
        // which echoes the words as its artist.
        ScreenDriver.search(activity, "salt & pepper");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("No results", text(list, 0, R.id.result_title));
        assertEquals("salt - pepper", text(list, 0, R.id.result_description));
    }

    static String text(ListView list, int row, int id) {
        // Builds a fresh row with no view to recycle, so rows that are not laid out can be read
        // too.
        return Launch.text(list.getAdapter().getView(row, null, list), id);
    }
}
