/*
 * Wraps a SQLite database with four tables: folder, folderfile (folder-to-file pairs), newfiles
 * and features (name/value pairs). Each insert method first runs an exists-check built on
 * countRows and skips the insert if a row matches, so repeated inserts leave one row. Insert and
 * delete methods return true whenever they don't throw. The query methods return open cursors,
 * which the caller must close.
 */
package com.cybenor.melodycapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper{
    public DatabaseHelper(Context applicationContext) {
        // With version 18, a database stored at a lower version makes onUpgrade run onCreate
        // again.
        super(applicationContext, "melodycapp.db", null, 18);

    }

    /**
     * Any exception during the lookup is swallowed and reported as false, so insertFeature would
     * then go on to insert.
     */
    public boolean hasFeature(String name) {
        boolean r = false;
        try {
            String query = "Select * from features where name = ?";
            int c = countRows(query, new String[]{String.valueOf(name)});
            if (c > 0) {
                r = true;
            }
        } catch (Exception e) {

        }
        return r;
    }

    public boolean hasFolderFile(String folder, String filename) {
        boolean r = false;
        // String.valueOf turns a null argument into the text "null", and that text is what gets
        // matched.
        int c = countRows("Select * from folderfile where foldername = ? and filename = ?",
                new String[]{String.valueOf(folder), String.valueOf(filename)});

        if (c > 0)
            r = true;

        return r;
    }

    public boolean folderExists(String folderName) {
        int c = countRows("Select * from folder where name = ?", new String[]{String.valueOf(folderName)});
        Log.e("FolderExists", folderName + " -> " + c);
        if (c > 0)
            return true;
        else
            return false;
    }

    public boolean newFileExists(String filename) {
        return countRows("Select * from newfiles where name = ?", new String[]{String.valueOf(filename)}) > 0;
    }

    public boolean deleteFile(String filename) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes the name from newfiles and from every folder that lists it. Only database rows
        // change here.
        db.execSQL("delete from newfiles where name = ?", new Object[]{String.valueOf(filename)});
        db.execSQL("delete from folderfile where filename = ?", new Object[]{String.valueOf(filename)});
        return true;
    }

    public boolean deleteFolderFile(String folder, String filename) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from folderfile where foldername = ? and filename = ?",
                new Object[]{String.valueOf(folder), String.valueOf(filename)});
        return true;
    }

    public boolean deleteFolder(String folderName) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Membership rows are deleted before the folder row, so no folderfile row is left naming a
        // deleted folder.
        db.execSQL("delete from folderfile where foldername = ?", new Object[]{String.valueOf(folderName)});
        db.execSQL("delete from folder where name = ?", new Object[]{String.valueOf(folderName)});

        return true;
    }

    public boolean deleteNewFile(String filename) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from newfiles where name = ?", new Object[]{String.valueOf(filename)});
        return true;
    }

    public Cursor queryFolderFiles(String folderName, String filter) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select foldername, filename from folderfile where foldername = ? and filename like ? order by filename";
        // The filter is wrapped in %, so LIKE does a substring match and an empty filter lists the
        // whole folder. SQLite's LIKE ignores case for ASCII letters, and a % or _ typed into the
        // filter acts as a wildcard.
        return db.rawQuery(query, new String[]{String.valueOf(folderName), "%" + filter + "%"});
    }

    public Cursor queryFolders() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select name from folder order by name";
        return db.rawQuery(query, null);
    }

    public Cursor queryNewFiles(String filter) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns at most the 30 highest ids, newest first, because autoincrement ids only grow.
        String query = "select id, name from newfiles where name like ? order by id desc limit 30";
        return db.rawQuery(query, new String[]{"%" + filter + "%"});
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table is created in its own try, so a table that already exists, as when onUpgrade
        // calls this, doesn't block the rest. Existing tables keep their old columns.
        try {
            db.execSQL("create table folder (id integer primary key autoincrement, name text)");
        } catch (Exception e) {
        }

        try {
            db.execSQL("create table folderfile (foldername text, filename text)");
        } catch (Exception e) {
        }

        try {
            db.execSQL("create table newfiles (id integer primary key autoincrement, name text, artista text, thumb text, album text duracion text)");
        } catch (Exception e) {
        }
        try {
            db.execSQL("create table features (name text, value text)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean insertFeature(String name, String value) {
        // Check then insert: an existing feature keeps its old value, because nothing here updates
        // it.
        if (!hasFeature(name)) { // la feature no existe, cargarla
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("value", value);
            db.insert("features", null, values);
        }
        return true;
    }

    public boolean insertFolderFile(String folder, String filename) {
        if (!hasFolderFile(folder, filename)) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("foldername", folder);
            values.put("filename", filename);
            db.insert("folderfile", null, values);
        }
        return true;
    }

    public boolean insertNewFile(String filename) {
        if (!newFileExists(filename)) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("name", filename);
            db.insert("newfiles", null, values);
        }
        return true;
    }

    public boolean insertFolder(String folderName) {
        if (!folderExists(folderName)) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("name", folderName);
            db.insert("folder", null, values);
        }
        return true;
    }

    public int countRows(String q) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(q, null);
        int c = cursor.getCount();
        cursor.close();
        return c;
    }

    /**
     * Counts by loading the result set into a cursor and reading its size, then closes the cursor.
     */
    public int countRows(String q, String[] args) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(q, args);
        int c = cursor.getCount();
        cursor.close();
        return c;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
