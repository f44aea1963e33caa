/*
 * Holds the downloads table name and column names that DownloadDbHelper uses for its schema,
 * deletes and inserts.
 */
package com.sollario.readersdk.components.downloads.db;

import android.provider.BaseColumns;

/**
 * Database for holding information about the downloads
 */
public final class DownloadContract {

    /**
     * _ID comes from BaseColumns and serves as the table's primary key.
     */
    public static abstract class DownloadEntry implements BaseColumns {

        public static final String TABLE_NAME = "entry";

        public static final String COLUMN_FILENAME = "fileName";
        public static final String COLUMN_URI = "uri";
        public static final String COLUMN_STATUS = "status";
        public static final int STATUS_READY = 7;

    }
}
