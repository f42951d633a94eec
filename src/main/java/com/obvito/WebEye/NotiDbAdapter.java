package com.obvito.WebEye;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Database access helper for the notification table. Defines the basic CRUD
 * operations and gives the ability to list all notes as well as retrieve or
 * modify a specific note. Queries return a Cursor.
 */
public class NotiDbAdapter {

    public static final String KEY_ROWID = "_id";

    private static final String TAG = "WebEye_NotiDbAdapter";
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * Column order is fixed. The fetch queries put _id first, so DATABASE_COL[i] sits at cursor
     * index i + 1 (str_serial, at [4], is index 5). isDuplicatedData depends on this layout.
     */
    private static final String[] DATABASE_COL = { "str_ip", "num_port",
            "str_id", "str_pw", "str_serial", "str_channel", "str_time",
            "str_code", "first_check", "str_channel_name" };

    /**
     * Database creation sql statement
     */

    private static final String DATABASE_CREATE = "create table IF NOT EXISTS notification "
            + "(_id integer primary key autoincrement, "
            + DATABASE_COL[0]
            + " text not null,"
            + DATABASE_COL[1]
            + " text,"
            + DATABASE_COL[2]
            + " text,"
            + DATABASE_COL[3]
            + " text,"
            + DATABASE_COL[4]
            + " text,"
            + DATABASE_COL[5]
            + " text,"
            + DATABASE_COL[6]
            + " text,"
            + DATABASE_COL[7]
            + " text,"
            + DATABASE_COL[8]
            + " text,"
            + DATABASE_COL[9] + " text" + ");";

    private static final String DATABASE_NAME = "mobileviewer";
    private static final String DATABASE_TABLE = "notification";
    /**
     * Raising this runs onUpgrade, which drops every stored notification unless the old version is
     * 1, 2 or 4.
     */
    private static final int DATABASE_VERSION = 11;

    private final Context mCtx;

    /**
     * Only open(), close(), createDB() and dropDB() check this flag. Every other method uses mDb
     * directly, so open() must be called first.
     */
    private boolean isOpened = false;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // IF NOT EXISTS makes repeated calls from open() and createDB() harmless.
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.e(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion);

            ArrayList<String> pidlist = new ArrayList<String>();

            // versions 1, 2 and 4 keep their table; any other one is recreated
            switch (oldVersion) {
            case 1:
                break;
            case 2:
                break;
            case 4:
                break;
            // The drop loses all rows, and onCreate rebuilds the table empty.
            default:
                WebEye.NSLog.d(TAG, "Deleted old database~!!!");
                db.execSQL("DROP TABLE IF EXISTS notification");
                onCreate(db);
                break;
            }
        }
    }

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     * 
     * @param ctx
     *            the Context within which to work
     */
    public NotiDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Create the notification table using the provided SQL in DATABASE_CREATE.
     * An existing table with only 10 columns is dropped first.
     * 
     */
    public void createDB() throws SQLException {

        try {
            // Before open() this does nothing.
            if (isOpened) {
                String sql = "select * from notification";
                Cursor c = mDb.rawQuery(sql, null);
                c.moveToFirst();
                int columnCount = c.getColumnCount();
                c.close();

                // The column count comes from the query metadata, so the check also works on an
                // empty table. A current table has 11 columns: _id plus the 10 in DATABASE_COL.
                if (columnCount == 10) {
                    dropDB();
                }
                // A no-op when the table already has 11 columns. After dropDB() it recreates the
                // table empty.
                mDb.execSQL(DATABASE_CREATE);
            }
        } catch (NullPointerException e) {
            // Failures are printed and swallowed, so callers never see an exception from here.
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void dropDB() throws SQLException {

        // Removes the table and all its rows. Any query before createDB() or a reopen will fail.
        if (isOpened)
            mDb.execSQL("DROP TABLE IF EXISTS notification");
    }

    /**
     * Open the notification database. If it cannot be opened, try to create a
     * new instance of the database. If it cannot be created, throw an exception
     * to signal the failure
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException
     *             if the database could be neither opened or created
     */
    public NotiDbAdapter open() throws SQLException {
        // Idempotent: a second open() reuses the existing mDb.
        if (!isOpened) {
            mDbHelper = new DatabaseHelper(mCtx);
            mDb = mDbHelper.getWritableDatabase();
            // getWritableDatabase only runs onCreate for a new file. This also creates the table
            // when an existing file at the current version lacks it.
            mDb.execSQL(DATABASE_CREATE);
            isOpened = true;
        }
        return this;
    }

    public void close() {
        if (isOpened) {
            // Closing the helper closes mDb, which stays assigned but unusable until the next
            // open().
            mDbHelper.close();
            isOpened = false;
        }
    }

    /**
     * Create a new note from the provided values. If the note is successfully
     * created return the new rowId for that note, otherwise return a -1 to
     * indicate failure.
     * 
     * @return rowId or -1 if failed
     */
    public long createNote(String ip, String port, String id, String pw,
            String serial, String channel, String time, String code,
            String first_check, String channel_name) throws SQLException {
        // -1 is also what SQLiteDatabase.insert returns on failure, so both paths report alike.
        long data = -1;
        try {
            ContentValues initialValues = new ContentValues();

            initialValues.put(DATABASE_COL[0], ip);
            initialValues.put(DATABASE_COL[1], port);
            initialValues.put(DATABASE_COL[2], id);
            initialValues.put(DATABASE_COL[3], pw);
            initialValues.put(DATABASE_COL[4], serial);
            initialValues.put(DATABASE_COL[5], channel);
            initialValues.put(DATABASE_COL[6], time);
            initialValues.put(DATABASE_COL[7], code);
            initialValues.put(DATABASE_COL[8], first_check);
            initialValues.put(DATABASE_COL[9], channel_name);

            // str_ip is NOT NULL, so a null ip makes the insert fail and return -1.
            data = mDb.insert(DATABASE_TABLE, null, initialValues);
        } catch (Exception e) {
            // a failed insert leaves -1
        }

        return data;
    }

    /**
     * Delete the note with the given rowId
     * 
     * @param rowId
     *            id of note to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteNote(String rowId) throws SQLException {
        WebEye.NSLog.d(TAG, "value__" + rowId);
        // Logged before the check, so a null id is logged too.
        if (rowId == null)
            return false;
        // Bound as an argument rather than concatenated. True only if at least one row was
        // removed.
        return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=?", new String[] { rowId }) > 0;
    }

    /**
     * Return a Cursor over the list of all notifications in the database
     * 
     * @return Cursor over all notifications
     */
    public Cursor fetchAllNotes() throws SQLException {

        // Newest first, since _id is autoincrement.
        return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID,
                DATABASE_COL[0], DATABASE_COL[1], DATABASE_COL[2],
                DATABASE_COL[3], DATABASE_COL[4], DATABASE_COL[5],
                DATABASE_COL[6], DATABASE_COL[7], DATABASE_COL[8],
                DATABASE_COL[9] }, null, null, null, null, "_id DESC");
    }

    /**
     * Linear scan of every row, comparing serial, channel, time and code without regard to case. A
     * null argument throws inside the try and yields false. A null column never matches. The
     * cursor is closed in finally, also on the early true return.
     */
    public boolean isDuplicatedData(String str_serial, String str_channel,
            String str_time, String str_code) throws SQLException {
        Cursor c = null;
        try {
            c = fetchAllNotes();
            c.moveToFirst();

            while (!c.isAfterLast()) {

                // Indexes are DATABASE_COL positions plus one for _id: serial 5, channel 6, time
                // 7, code 8.
                if (str_serial.equalsIgnoreCase(c.getString(5))
                        && str_time.equalsIgnoreCase(c.getString(7))
                        && str_code.equalsIgnoreCase(c.getString(8))
                        && str_channel.equalsIgnoreCase(c.getString(6))) {
                    return true;
                }
                c.moveToNext();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }

        return false;
    }

    /**
     * Return a Cursor over the notifications matching the given filter; an
     * unknown filter returns all of them.
     * 
     * @return Cursor over the matching notifications
     */
    public Cursor fetchNotesWithFilter(int _code) throws SQLException {

        // filter index -> notification codes
        String where_data = "";
        // str_code has TEXT affinity, so SQLite compares the literal as text ('96'). Padded stored
        // codes would not match. Filters 6 and 13 select the same code.
        switch (_code) {
        case 6:
        case 13:
            where_data = "str_code = 96";
            break;
        case 1:
            where_data = "str_code = 16 or str_code = 17";
            break;
        case 2:
            where_data = "str_code = 18 or str_code = 19";

            break;
        case 3:
            where_data = "str_code = 48 or str_code = 100";

            break;
        case 4:
            where_data = "str_code = 50";
            break;
        case 5:
            where_data = "str_code = 115 or str_code = 116";
            break;

        case 7:
            where_data = "str_code = 895";
            break;

        case 8:
            where_data = "str_code = 798";

            break;

        case 9:
            where_data = "str_code = 819";
            break;
        case 10:
            where_data = "str_code = 770";
            break;
        case 11:
            where_data = "str_code = 772";
            break;
        case 12:
            where_data = "str_code = 768";
            break;

        case 14:
            where_data = "str_code = 118 or str_code = 119";
            break;

        case 15:
            where_data = "str_code = 897";

            break;
        case 16:
            where_data = "str_code = 889";

            break;
        case 17:
            where_data = "str_code = 901";

            break;
        case 18:
            where_data = "str_code = 902";

            break;

        case 19:
            where_data = "str_code = 903";

            break;
        case 20:
            where_data = "str_code = 904";

            break;
        case 21:
            where_data = "str_code = 906";

            break;
        case 22:
            where_data = "str_code = 912";

            break;
        case 23:
            where_data = "str_code = 913 or str_code = 914";

            break;

        case 24:
            where_data = "str_code = 915 or str_code = 916";
            break;
        case 25:
            where_data = "str_code = 917 or str_code = 918";
            break;
        case 26:
            where_data = "str_code = 919 or str_code = 920";
            break;

        case 27:
            where_data = "str_code = 907";
            break;

        case 28:
            where_data = "str_code = 128 or str_code = 129";
            break;
        case 29:
            where_data = "str_code = 131 or str_code = 132";
            break;
        case 30:
            where_data = "str_code = 134 or str_code = 135";
            break;
        case 31:
            where_data = "str_code = 137 or str_code = 138";
            break;
        case 32:
            where_data = "str_code = 140 or str_code = 141";
            break;

        case 33:
            where_data = "str_code = 143 or str_code = 144";
            break;
        case 34:
            where_data = "str_code = 146 or str_code = 147";
            break;
        }

        return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID,
                DATABASE_COL[0], DATABASE_COL[1], DATABASE_COL[2],
                DATABASE_COL[3], DATABASE_COL[4], DATABASE_COL[5],
                DATABASE_COL[6], DATABASE_COL[7], DATABASE_COL[8],
                DATABASE_COL[9] }, where_data, null, null, null, "_id DESC");
    }

    public Cursor fetchNotesWithFilterGroup(int _code) throws SQLException {

        // filter group index -> notification codes
        String where_data = "";
        // Group numbers differ from fetchNotesWithFilter: group 3 is filter 2's codes and group 4
        // is filter 1's. Group 7 joins filters 28 to 34, and group 8 joins filters 17 to 27. Group
        // 1 or an unknown group leaves the selection empty and returns every row.
        switch (_code) {
        case 2:
            where_data = "str_code = 96";
            break;
        case 3:
            where_data = "str_code = 18 or str_code = 19";

            break;
        case 4:
            where_data = "str_code = 16 or str_code = 17";
            break;
        case 5:
            where_data = "str_code = 115 or str_code = 116";
            break;

        case 6:
            where_data = "str_code = 118 or str_code = 119";
            break;

        case 7:
            where_data = "str_code = 134 or str_code = 135 or str_code = 128 or str_code = 129 or str_code = 131 "
                    + "or str_code = 132 or str_code = 137 or str_code = 138 or str_code = 143 or str_code = 144 "
                    + "or str_code = 146 or str_code = 147 or str_code = 140 or str_code = 141";
            break;

        case 8:
            where_data = "str_code = 913 or str_code = 914 or str_code = 915 or str_code = 916 or str_code = 917 " +
                    "or str_code = 918 or str_code = 919 or str_code = 920 or str_code = 901 or str_code = 902 or str_code = 903 " +
                    "or str_code = 904 or str_code = 906 or str_code = 912 or str_code = 907";
            break;

        }

        return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID,
                DATABASE_COL[0], DATABASE_COL[1], DATABASE_COL[2],
                DATABASE_COL[3], DATABASE_COL[4], DATABASE_COL[5],
                DATABASE_COL[6], DATABASE_COL[7], DATABASE_COL[8],
                DATABASE_COL[9] }, where_data, null, null, null, "_id DESC");
    }

    /**
     * Return a Cursor positioned at the note that matches the given rowId
     * 
     * @param rowId
     *            id of note to retrieve
     * @return Cursor positioned to matching note, if found
     * @throws SQLException
     *             if note could not be retrieved
     */
    public Cursor fetchNote(long rowId) throws SQLException {

        // With no matching row the cursor is empty, not an exception. Callers must check it before
        // reading.
        Cursor mCursor =

        mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID,
                DATABASE_COL[0], DATABASE_COL[1], DATABASE_COL[2],
                DATABASE_COL[3], DATABASE_COL[4], DATABASE_COL[5],
                DATABASE_COL[6], DATABASE_COL[7], DATABASE_COL[8],
                DATABASE_COL[9] }, KEY_ROWID + "=" + rowId, null, null, null,
                null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    /**
     * Update the note using the details provided. The note to be updated is
     * specified using the rowId, and its content is replaced by the values
     * provided (a null ip is stored as an empty string). Return true if the
     * note was successfully updated, otherwise return a false value.
     * 
     * @param rowId
     *            id of note to update
     * @return true if the note was successfully updated, false otherwise
     */
    public boolean updateNote(long rowId, String ip, String port, String id,
            String pw, String serial, String channel, String time,
            String code, String first_check, String channel_name) {
        ContentValues args = new ContentValues();
        try {
            String ip__ = ip;

            // str_ip is NOT NULL, so the empty string lets the update succeed.
            if (ip__ == null)
                ip__ = "";

            args.put(DATABASE_COL[0], ip__);
            args.put(DATABASE_COL[1], port);
            args.put(DATABASE_COL[2], id);
            args.put(DATABASE_COL[3], pw);
            args.put(DATABASE_COL[4], serial);
            args.put(DATABASE_COL[5], channel);
            args.put(DATABASE_COL[6], time);
            args.put(DATABASE_COL[7], code);
            args.put(DATABASE_COL[8], first_check);
            args.put(DATABASE_COL[9], channel_name);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // True only if at least one row changed.
        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public int sizeOfDb() throws SQLException {

        // Any failure returns 0, which cannot be told apart from an empty table.
        String sql = "select count(*) from notification";
        int count = 0;
        try {
            Cursor c = mDb.rawQuery(sql, null);
            c.moveToFirst();
            count = c.getInt(0);
            c.close();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public void changeNotiState(long rowID) throws SQLException {
        String sql = "update notification SET first_check = 1 WHERE _id = "
                + rowID + ";";

        // rawQuery runs the statement only when the cursor is first stepped, so the moveToFirst
        // below is what applies the update.
        Cursor c = mDb.rawQuery(sql, null);
        c.moveToFirst();
        c.close();
    }

    public void deleteNotiRecord(long rowID) throws SQLException {
        String sql = "delete from notification WHERE _id = " + rowID + ";";

        // As in changeNotiState, the delete happens on moveToFirst.
        Cursor c = mDb.rawQuery(sql, null);
        c.moveToFirst();
        c.close();
    }

    public void removeLastRecord() throws SQLException {
        try {
            // Removes the row with the smallest _id, the oldest under autoincrement. On an empty
            // table it deletes nothing.
            String sql = "DELETE FROM notification WHERE _id IN (SELECT _id FROM notification ORDER BY _id ASC LIMIT 1)";

            Cursor c = mDb.rawQuery(sql, null);
            // Stepping the cursor runs the delete. A DELETE yields no rows, so this returns false.
            boolean hasRow = c.moveToFirst();
            c.close();
            if (hasRow) {
                return;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearTable() throws SQLException {
        String sql = "delete from notification";
        // Deletes every row but keeps the table. AUTOINCREMENT does not reuse ids, so new rows
        // continue above the previous highest _id.
        Cursor c = mDb.rawQuery(sql, null);

        c.moveToFirst();
        c.close();
    }
}
