/*
 * Pins the behaviour of AppUtils' text, XML, file listing and network helpers, so a change to a
 * parsing or naming rule shows up here first.
 */
package com.cybenor.melodycapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void formatDurationShowsHoursOnlyWhenNonZeroAndPadsSeconds() {
        // Durations are milliseconds. 125000 is 2 min 5 s, giving 2:05, and 3725000 is 1 h 2 min 5
        // s, giving 1:2:05 with the minutes unpadded.
        assertEquals("2:05", AppUtils.formatDuration(125000));
        assertEquals("1:2:05", AppUtils.formatDuration(3725000));
    }

    @Test
    public void unescapeHtmlReplacesLongEntitiesBeforeTheirBareTails() {
        assertEquals("Salt & Pepper", AppUtils.unescapeHtml("Salt &amp; Pepper"));
        // A bare "amp;" also becomes an ampersand, so "&amp;" must be replaced first; otherwise
        // its tail would turn it into "&&".
        assertEquals("Salt & Pepper", AppUtils.unescapeHtml("Salt amp; Pepper"));
        // The accented e comes out as a plain e, while the tilde n keeps its accent.
        assertEquals("España cafe", AppUtils.unescapeHtml("Espa&ntilde;a caf&eacute;"));
    }

    @Test
    public void removeExtensionDropsAThreeLetterExtensionOnly() {
        assertEquals("song", AppUtils.removeExtension("song.mp3"));
        assertEquals("song", AppUtils.removeExtension("song"));
    }

    @Test
    public void nodeTextIsTheFirstDirectTextOrCdataChildAndChildTextSearchesDescendants() {
        // In a, the first direct text child is x; the b element and the text inside c are skipped.
        // Unparsable input gives null rather than an exception.
        Document doc = AppUtils.parseXml("<r><a><b/>x<c>y</c></a><s><t><![CDATA[A & B]]></t></s><e/></r>");
        assertEquals("x", AppUtils.getNodeText(doc.getElementsByTagName("a").item(0)));
        assertEquals("A & B", AppUtils.getChildText(doc.getDocumentElement(), "t"));
        assertEquals("", AppUtils.getChildText(doc.getDocumentElement(), "e"));
        assertEquals("", AppUtils.getChildText(doc.getDocumentElement(), "missing"));
        assertNull(AppUtils.parseXml("not xml"));
    }

    @Test
    public void listMp3FilesFiltersIgnoringCaseAndSorts() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Music");
        folder.mkdirs();
        for (String name : new String[] {"b.MP3", "a Song.mp3", "c.txt", "x.mp3.part"}) {
            new File(folder, name).createNewFile();
        }
        // The mp3 match ignores case and is not tied to the end of the name, so x.mp3.part passes.
        // Results come sorted, and the folder is relative to external storage.
        assertArrayEquals(new String[] {"a Song.mp3", "b.MP3", "x.mp3.part"}, AppUtils.listMp3Files("/Music/", ""));
        assertArrayEquals(new String[] {"a Song.mp3"}, AppUtils.listMp3Files("/Music/", "SONG"));
        assertNull(AppUtils.listMp3Files("/Missing/", ""));
    }

    @Test
    public void fetchTextJoinsLinesAndGivesNullOnFailure() throws Exception {
        File file = File.createTempFile("lines", ".txt");
        Files.writeString(file.toPath(), "a\nb\n");
        // Lines are joined without separators, and an unreachable port gives null.
        assertEquals("ab", AppUtils.fetchText(file.toURI().toString()));
        assertNull(AppUtils.fetchText("http://127.0.0.1:1/"));
    }

    @Test
    public void openUrlStartsAViewerInANewTaskAndOnlyLogsABadUrl() {
        AppUtils.openUrl(RuntimeEnvironment.getApplication(), "http://127.0.0.1/x");
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("http://127.0.0.1/x", viewer.getDataString());
        // Starting an activity from the application context rather than an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, viewer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.openUrl(RuntimeEnvironment.getApplication(), null);
    }
}
