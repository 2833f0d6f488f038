/*
 * Stores the alarms in one SQLite table, reached through content://com.android.mideskclock/alarm
 * for all of them and .../alarm/<id> for one. COLUMNS lists them in the order Alarm(Cursor)
 * reads.
 */
package com.android.mideskclock;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class AlarmProvider extends ContentProvider {
    static final Uri CONTENT_URI = Uri.parse("content://com.android.mideskclock/alarm");
    /**
     * Each name matches a column created in DatabaseHelper.onCreate, so using this array as the
     * projection returns every stored field.
     */
    static final String[] COLUMNS = {"_id", "hour", "minutes", "daysofweek", "alarmtime", "enabled", "vibrate", "message", "alert"};
    private static final String TABLE = "alarms";
    /**
     * Match code for a uri ending in a numeric id. The collection uri matches as 1, and a uri that
     * matches neither gives NO_MATCH, which where and whereArgs treat like the collection.
     */
    private static final int ALARM_ID = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("com.android.mideskclock", "alarm", 1);
        // The "#" wildcard matches only a numeric path segment, so .../alarm/abc is not treated as
        // an id.
        MATCHER.addURI("com.android.mideskclock", "alarm/#", ALARM_ID);
    }
    /**
     * Set in onCreate. Every query, insert, update and delete opens the database through it on
     * first use.
     */
    private SQLiteOpenHelper helper;

    private static final class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // One database file at schema version 1, with the default cursor factory because the
            // factory argument is null.
            super(context, "alarms.db", null, 1);
        }

        public void onCreate(SQLiteDatabase db) {
            // An INTEGER PRIMARY KEY column aliases SQLite's rowid, so insert returns the new _id.
            db.execSQL("CREATE TABLE alarms (_id INTEGER PRIMARY KEY, hour INTEGER, minutes INTEGER, daysofweek INTEGER,"
                    + " alarmtime INTEGER, enabled INTEGER, vibrate INTEGER, message TEXT, alert TEXT)");
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Narrows the selection to the uri's id when it names one; the id goes in as a parameter.
     */
    private static String where(Uri uri, String selection) {
        return MATCHER.match(uri) == ALARM_ID ? DatabaseUtils.concatenateWhere(selection, "_id=?") : selection;
    }

    /**
     * Appends the uri's id after the caller's arguments so that it lines up with the "_id=?" that
     * where adds last. For example, selection "enabled=?" with {"1"} on .../alarm/7 becomes
     * "(enabled=?) AND (_id=?)" with {"1", "7"}.
     */
    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (MATCHER.match(uri) != ALARM_ID) {
            return selectionArgs;
        }
        return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
    }

    public boolean onCreate() {
        // Building the helper does not open the database. The first getReadableDatabase or
        // getWritableDatabase does, and on a new file it runs DatabaseHelper.onCreate.
        this.helper = new DatabaseHelper(getContext());
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return this.helper.getReadableDatabase().query(TABLE, projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    public String getType(Uri uri) {
        // An id uri names one row, so it gets the item type, and any other uri gets the directory
        // type.
        return MATCHER.match(uri) == ALARM_ID ? "vnd.android.cursor.item/alarms" : "vnd.android.cursor.dir/alarms";
    }

    public Uri insert(Uri uri, ContentValues values) {
        // The uri is not consulted, so every insert adds a new row to the table.
        long id = this.helper.getWritableDatabase().insert(TABLE, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(CONTENT_URI, id);
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed. With an id uri it is at most one, because _id is the
        // primary key.
        return this.helper.getWritableDatabase().update(TABLE, values, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return this.helper.getWritableDatabase().delete(TABLE, where(uri, selection), whereArgs(uri, selectionArgs));
    }
}
