/*
 * Opens the app's SQLite file and, on first use, creates two tables: one row per stored device,
 * and snapshot rows keyed by device UID. Each write method opens the writable database, runs one
 * statement and closes it, so callers hold no connection between calls. Inserts and updates build
 * their values through one shared helper, so both write the same eight columns and never set
 * snapshot or ask_format_sdcard. A new row therefore gets ask_format_sdcard 1 and snapshot null.
 */
package com.ralrino.p2pcms.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the stored devices (table device) and their snapshots (table snapshot).
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "p2pcms.db";
    /**
     * Raising this number runs onUpgrade on existing installs, and as shown that method alters no
     * tables.
     */
    private static final int DB_VERSION = 1;

    public static final String TABLE_DEVICE = "device";
    public static final String TABLE_SNAPSHOT = "snapshot";

    private static final String CREATE_DEVICE = "CREATE TABLE " + TABLE_DEVICE + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, dev_nickname TEXT, dev_uid TEXT, dev_name TEXT, "
            + "dev_pwd TEXT, view_acc TEXT, view_pwd TEXT, event_notification INTEGER, "
            + "camera_channel INTEGER, snapshot BLOB, ask_format_sdcard INTEGER DEFAULT 1)";
    private static final String CREATE_SNAPSHOT = "CREATE TABLE " + TABLE_SNAPSHOT + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, dev_uid TEXT, file_path TEXT, time INTEGER)";

    public DatabaseManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_DEVICE);
        db.execSQL(CREATE_SNAPSHOT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores a device and returns its new row id.
     */
    public long addDevice(String dev_nickname, String dev_uid, String dev_name, String dev_pwd, String view_acc,
                          String view_pwd, int event_notification, int camera_channel) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = deviceValues(dev_nickname, dev_uid, dev_name, dev_pwd, view_acc, view_pwd,
                event_notification, camera_channel);
        // SQLiteDatabase.insert returns -1 when the row cannot be written, and that value goes
        // straight back to the caller.
        long id = db.insert(TABLE_DEVICE, null, values);
        db.close();
        return id;
    }

    public void updateDeviceInfoByDBID(long db_id, String dev_uid, String dev_nickname, String dev_name, String dev_pwd,
                                       String view_acc, String view_pwd, int event_notification, int camera_channel) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = deviceValues(dev_nickname, dev_uid, dev_name, dev_pwd, view_acc, view_pwd,
                event_notification, camera_channel);
        // Matches on the row id, so the UID in the values is rewritten too; when no row matches,
        // nothing changes and nothing is reported.
        db.update(TABLE_DEVICE, values, "_id = ?", new String[]{String.valueOf(db_id)});
        db.close();
    }

    public void removeSnapshotByUID(String dev_uid) {
        SQLiteDatabase db = getWritableDatabase();
        // UID matching here uses SQLite's default case-sensitive comparison, unlike the
        // case-insensitive DID checks in the live view.
        db.delete(TABLE_SNAPSHOT, "dev_uid = ?", new String[]{dev_uid});
        db.close();
    }

    public void removeDeviceByUID(String dev_uid) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_DEVICE, "dev_uid = ?", new String[]{dev_uid});
        db.close();
    }

    private ContentValues deviceValues(String dev_nickname, String dev_uid, String dev_name, String dev_pwd,
                                       String view_acc, String view_pwd, int event_notification, int camera_channel) {
        ContentValues values = new ContentValues();
        values.put("dev_nickname", dev_nickname);
        values.put("dev_uid", dev_uid);
        values.put("dev_name", dev_name);
        values.put("dev_pwd", dev_pwd);
        values.put("view_acc", view_acc);
        values.put("view_pwd", view_pwd);
        values.put("event_notification", event_notification);
        values.put("camera_channel", camera_channel);
        return values;
    }
}
