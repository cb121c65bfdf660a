/*
 * Exercises DatabaseHelper's folder, folder file, new file and feature tables through its calls
 * and raw SQL. It checks duplicate handling, cascading deletes, query limits, order and name
 * filters.
 */
package com.cybenor.melodycapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    /**
     * Reads one column from every row. Folder names are column 0 and file names column 1 in the
     * queries used here.
     */
    static List<String> column(Cursor cursor, int index) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(index));
        }
        return values;
    }

    @Test
    public void insertsAddNoDuplicateRowsAndAFeatureKeepsItsFirstValue() {
        db.insertFolder("Road");
        db.insertFolder("Road");
        db.insertFolderFile("Road", "a.mp3");
        db.insertFolderFile("Road", "a.mp3");
        db.insertNewFile("a.mp3");
        db.insertNewFile("a.mp3");
        db.insertFeature("dark", "1");
        // The second value for the same feature is ignored, so the stored value stays "1".
        db.insertFeature("dark", "0");
        assertEquals(List.of("Road"), column(db.queryFolders(), 0));
        assertEquals(List.of("a.mp3"), column(db.queryFolderFiles("Road", ""), 1));
        assertEquals(List.of("a.mp3"), column(db.queryNewFiles(""), 1));
        assertEquals(List.of("1"), column(db.getReadableDatabase().rawQuery("select value from features", null), 0));
        assertTrue(db.hasFeature("dark"));

        // With the table gone, hasFeature answers false instead of throwing.
        db.getWritableDatabase().execSQL("drop table features");
        assertFalse(db.hasFeature("dark"));
    }

    @Test
    public void deletesRemoveTheirRowsOnly() {
        db.insertFolder("Road");
        db.insertFolder("Home");
        for (String file : new String[] {"a.mp3", "b.mp3"}) {
            db.insertNewFile(file);
            db.insertFolderFile("Road", file);
            db.insertFolderFile("Home", file);
        }
        // deleteFile clears a name from the new files and from every folder at once.
        db.deleteFile("a.mp3");
        assertEquals(List.of("b.mp3"), column(db.queryNewFiles(""), 1));
        assertEquals(List.of("b.mp3"), column(db.queryFolderFiles("Road", ""), 1));
        assertEquals(List.of("b.mp3"), column(db.queryFolderFiles("Home", ""), 1));

        db.deleteFolderFile("Road", "b.mp3");
        assertEquals(List.of(), column(db.queryFolderFiles("Road", ""), 1));
        assertEquals(List.of("b.mp3"), column(db.queryFolderFiles("Home", ""), 1));

        db.deleteFolder("Home");
        assertEquals(List.of("Road"), column(db.queryFolders(), 0));
        // Deleting a folder also removes its folder file rows.
        assertEquals(0, db.countRows("select * from folderfile where foldername = 'Home'"));
    }

    @Test
    public void queriesLimitOrderAndFilter() {
        for (int i = 1; i <= 32; i++) {
            db.insertNewFile("song" + i + ".mp3");
        }
        List<String> newFiles = column(db.queryNewFiles(""), 1);
        // Of 32 inserts only 30 come back, newest first, so song32 leads and song1 and song2 are
        // left out.
        assertEquals(30, newFiles.size());
        assertEquals("song32.mp3", newFiles.get(0));

        db.insertFolderFile("Road", "Blue Morning.mp3");
        db.insertFolderFile("Road", "Paper Boats.mp3");
        db.insertFolderFile("Home", "Blue Lantern.mp3");
        // The filter matches case-insensitively within one folder: "blue" finds Blue Morning in
        // Road but not Blue Lantern, which is in Home.
        assertEquals(List.of("Blue Morning.mp3"), column(db.queryFolderFiles("Road", "blue"), 1));
    }
}
