/*
 * Creates and opens a local SQLite database with one table of downloads, each row keyed by a
 * download id and holding a file name, a URI and an integer status. The schema is built from the
 * DownloadContract names, and any version change, up or down, drops the table and recreates it
 * empty. Writes go through two synchronized methods, so calls on the same helper run one at a
 * time. Each write catches and prints any exception instead of passing it to the caller.
 */
package com.sollario.readersdk.components.downloads.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database Helper to use when accessing Database
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

    private static final String COMMA_SEP = ",";
    private static final String TYPE_TEXT = " TEXT";
    private static final String TYPE_INT = " INTEGER";

    /**
     * Table with an integer primary key _ID, fileName and uri as text, and status as an integer.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + DownloadContract.DownloadEntry.TABLE_NAME + " (" +
                    DownloadContract.DownloadEntry._ID + " INTEGER PRIMARY KEY," +
                    DownloadContract.DownloadEntry.COLUMN_FILENAME + TYPE_TEXT + COMMA_SEP +
                    DownloadContract.DownloadEntry.COLUMN_URI + TYPE_TEXT + COMMA_SEP +
                    DownloadContract.DownloadEntry.COLUMN_STATUS + TYPE_INT +
                    " )";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + DownloadContract.DownloadEntry.TABLE_NAME;

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "DownloadEntries.db";

    public DownloadDbHelper(Context context) {
        // Passing DATABASE_VERSION here makes SQLiteOpenHelper call onUpgrade or onDowngrade when
        // the stored version differs from it.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Discard the data and start over
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    /**
     * Reuses the upgrade path, so a downgrade also discards every stored row.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Method to delete an entry from the download database by the database id
     * id the database id of the entry
     */
    public synchronized void deleteDownloadEntry(long id) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                // The id is bound as a string argument, and the returned count of deleted rows is
                // ignored.
                db.delete(DownloadContract.DownloadEntry.TABLE_NAME, DownloadContract.DownloadEntry._ID + " LIKE ?", new String[]{String.valueOf(id)});
            }
        } catch (Exception se) {
            se.printStackTrace();
        }
    }

    /**
     * Method to add a download item into the database
     */
    public synchronized void savedDownloadEntry(long downloadId, String requestUrl, String issueId, int status) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                ContentValues values = new ContentValues();
                // The download id becomes the row id, so saving the same id again replaces the
                // earlier row under CONFLICT_REPLACE instead of adding a second one.
                values.put(DownloadContract.DownloadEntry._ID, downloadId);
                values.put(DownloadContract.DownloadEntry.COLUMN_URI, requestUrl);
                // The issueId argument is stored in the fileName column.
                values.put(DownloadContract.DownloadEntry.COLUMN_FILENAME, issueId);
                values.put(DownloadContract.DownloadEntry.COLUMN_STATUS, status);
                db.insertWithOnConflict(DownloadContract.DownloadEntry.TABLE_NAME, DownloadContract.DownloadEntry.COLUMN_FILENAME, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception se) {
            se.printStackTrace();
        }
    }

}
