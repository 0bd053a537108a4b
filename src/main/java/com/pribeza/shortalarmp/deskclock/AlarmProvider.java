/*
 * Keeps the alarms in one SQLite table, which a DatabaseHelper creates on first open. Query,
 * insert, update and delete each reach the database through that helper and hand the caller's
 * selection and arguments straight to SQLiteDatabase, so the selection picks the rows and the URI
 * does not.
 */
package com.pribeza.shortalarmp.deskclock;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the alarms in one SQLite table behind content://com.pribeza.shortalarmp.deskclock/alarm;
 * callers pick rows with a selection and its arguments.
 */
public class AlarmProvider extends ContentProvider {

    /**
     * Alarms sends every query, update and delete here, and insert builds the row URI it returns
     * from this base.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.pribeza.shortalarmp.deskclock/alarm");

    private static final String TABLE = "alarms";
    private SQLiteOpenHelper mOpenHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // The file is alarms.db at version 1; SQLiteOpenHelper calls onUpgrade only when this
            // number is raised above the one stored in the file.
            super(context, "alarms.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The column order matches the indexes Alarms.readAlarm reads, 0 for _id through 7 for
            // label; declaring _id as INTEGER PRIMARY KEY makes it SQLite's row id, so insert's
            // returned id is the alarm's id.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, enabled INTEGER, hour INTEGER, "
                    + "minutes INTEGER, daysofweek INTEGER, vibrate INTEGER, alert TEXT, label TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mOpenHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = mOpenHelper.getWritableDatabase().insert(TABLE, null, values);
        // Row 7 gives .../alarm/7, which Alarms.addAlarm turns back into the alarm's id with
        // ContentUris.parseId.
        return ContentUris.withAppendedId(CONTENT_URI, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
