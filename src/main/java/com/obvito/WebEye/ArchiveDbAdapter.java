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
 * Database access helper for the notification archive. Defines the basic CRUD
 * operations, and gives the ability to list all records as well as retrieve
 * or modify a specific record.
 */
public class ArchiveDbAdapter {

    public static final String KEY_ROWID = "_id";
    /**
     * Order fixes cursor positions. Queries put KEY_ROWID at index 0, so DATABASE_COL[i] sits at
     * index i+1. isDuplicatedData depends on this: serial 5, channel 6, time 7, code 8.
     */
    private static final String[] DATABASE_COL = {
            "str_ip", "num_port", "str_id", "str_pw", "str_serial", "str_channel", "str_time", "str_code", "first_check", "str_channel_name"
    };
    private static final String TAG = "WebEye_ArchiveDbAdapter";
    private static final String DATABASE_NAME = "notiarchive";
    private static final String DATABASE_TABLE = "notification";

    /**
     * Any version change runs onUpgrade, which drops the table and all stored notifications.
     */
    private static final int DATABASE_VERSION = 11;
    /**
     * Ten columns plus _id. createDB treats a table that returns exactly 10 columns as the older
     * layout.
     */
    private static final String DATABASE_CREATE =
            "create table IF NOT EXISTS notification (_id integer primary key autoincrement, "
                    + "str_ip text not null,"
                    + "num_port text,"
                    + "str_id text,"
                    + "str_pw text,"
                    + "str_serial text,"
                    + "str_channel text,"
                    + "str_time text,"
                    + "str_code text,"
                    + "first_check text,"
                    + "str_channel_name text" + ");";
    private final Context mCtx;
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    /**
     * Makes repeated open and close calls no-ops. Every query method assumes open() has been
     * called.
     */
    private boolean isOpened = false;

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     *
     * @param ctx the Context within which to work
     */
    public ArchiveDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    public void createDB() throws SQLException {
        if (isOpened == true) {
            // The column count comes from the query, not the rows, so the check also works on an
            // empty table.
            Cursor mCursor = mDb.rawQuery("select * from " + DATABASE_TABLE, null);
            mCursor.moveToFirst();
            int columnCount = mCursor.getColumnCount();
            mCursor.close();
            // 10개 컬럼의 예전 테이블이면 지우고 다시 생성
            if (columnCount == 10) {
                // All rows of the old layout are lost; the CREATE below rebuilds the table with 11
                // columns.
                dropDB();
            }
            // IF NOT EXISTS makes this a no-op when the table already exists.
            mDb.execSQL(DATABASE_CREATE);
        }
    }

    public void dropDB() throws SQLException {
        if (isOpened == true) {
            mDb.execSQL("DROP TABLE IF EXISTS" + " " + DATABASE_TABLE);
        }
    }

    /**
     * Open the notes database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     *
     * @return this (self reference, allowing this to be chained in an
     * initialization call)
     * @throws SQLException if the database could be neither opened or created
     */
    public ArchiveDbAdapter open() throws SQLException {
        if (isOpened == false) {
            mDbHelper = new DatabaseHelper(mCtx);
            mDb = mDbHelper.getWritableDatabase();
            // Recreates the table when the file exists but the table was dropped, a case the
            // helper's onCreate does not cover.
            mDb.execSQL(DATABASE_CREATE);
            isOpened = true;
        }

        return this;
    }

    public void close() {
        if (isOpened == true) {
            // Closing the helper also closes mDb; open() must be called again before any query.
            mDbHelper.close();
            isOpened = false;
        }
    }

    /**
     * Create a new note using the values provided. If the note is
     * successfully created return the new rowId for that note, otherwise return
     * a -1 to indicate failure.
     *
     * @return rowId or -1 if failed
     */
    public long createNote(String str_ip, String num_port, String str_id, String str_pw, String str_serialKey, String
            str_channel, String str_time, String str_code, String firstcheck, String str_channel_name) throws SQLException {
        ContentValues initialValues = new ContentValues();

        initialValues.put(DATABASE_COL[0], str_ip);
        initialValues.put(DATABASE_COL[1], num_port);
        initialValues.put(DATABASE_COL[2], str_id);
        initialValues.put(DATABASE_COL[3], str_pw);
        initialValues.put(DATABASE_COL[4], str_serialKey);
        initialValues.put(DATABASE_COL[5], str_channel);
        initialValues.put(DATABASE_COL[6], str_time);
        initialValues.put(DATABASE_COL[7], str_code);
        initialValues.put(DATABASE_COL[8], firstcheck);
        initialValues.put(DATABASE_COL[9], str_channel_name);

        // insert returns -1 on failure instead of throwing. str_ip is NOT NULL, so a null str_ip
        // fails this way.
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * Delete the note with the given rowId
     *
     * @param rowId id of note to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteNote(String rowId) {
        WebEye.NSLog.d(TAG, "value__" + rowId);
        // rowId is placed into the SQL as-is, so it must be a plain number. For example, "12"
        // gives "_id=12".
        return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Return a Cursor over the list of all notes in the database
     *
     * @return Cursor over all notes
     */
    public Cursor fetchAllNotes() throws SQLException {

        // Newest first, because _id only grows under AUTOINCREMENT.
        return mDb.query(DATABASE_TABLE, new String[]{KEY_ROWID,
                        DATABASE_COL[0], DATABASE_COL[1], DATABASE_COL[2], DATABASE_COL[3], DATABASE_COL[4], DATABASE_COL[5], DATABASE_COL[6], DATABASE_COL[7], DATABASE_COL[8], DATABASE_COL[9]},
                null, null, null, null, KEY_ROWID + " DESC");
    }

    // 같은 History 인지 체크
    public boolean isDuplicatedData(String serialKey, String channel, String time, String code) {
        // Scans every row on each call, so the cost grows with the archive size.
        Cursor cursor = fetchAllNotes();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // All four arguments must be non-null. Matching ignores case, and a NULL column value
            // never matches.
            if (serialKey.equalsIgnoreCase(cursor.getString(5)) && time.equalsIgnoreCase(cursor.getString(7)) &&
                    code.equalsIgnoreCase(cursor.getString(8)) && channel.equalsIgnoreCase(cursor.getString(6))) {
                cursor.close();
                return true;
            }

            cursor.moveToNext();
        }

        cursor.close();
        return false;
    }

    // 필터 (필터링된 값만 보이게)
    public Cursor fetchNotesWithFilter(int filter) throws SQLException {
        // This code-96 default survives only for cases 6 and 13. Unknown values reach default and
        // return every row. str_code has TEXT affinity, so each literal is compared as text: '16'
        // matches, '016' does not.
        String strFilter = DATABASE_COL[7] + " = 96";
        switch (filter) {
            case 1:
                // motion detection
                strFilter = DATABASE_COL[7] + " = 16" + " or " + DATABASE_COL[7] + " = 17";
                break;
            case 2:
                // H/W Alarm
                strFilter = DATABASE_COL[7] + " = 18" + " or " + DATABASE_COL[7] + " = 19";
                break;
            case 3:
                // Connect
                strFilter = DATABASE_COL[7] + " = 48" + " or " + DATABASE_COL[7] + " = 100";
                break;
            case 4:
                // Disconnected
                strFilter = DATABASE_COL[7] + " = 50";
                break;
            case 5:
                // Master UnReachable
                strFilter = DATABASE_COL[7] + " = 115" + " or " + DATABASE_COL[7] + " = 116";
                break;
            // Cases 6 and 13 fall through and keep the initial code-96 filter.
            case 6:
            case 13:
                break;
            case 7:
                //Elevator
                strFilter = DATABASE_COL[7] + " = 895";
                break;
            case 8:
                //BCS
                strFilter = DATABASE_COL[7] + " = 798";
                break;
            case 9:
                //Accelerometer
                strFilter = DATABASE_COL[7] + " = 819";
                break;
            case 10:
                //Pir
                strFilter = DATABASE_COL[7] + " = 770";
                break;
            case 11:
                //Tamper
                strFilter = DATABASE_COL[7] + " = 772";
                break;
            case 12:
                //Motion
                strFilter = DATABASE_COL[7] + " = 768";
                break;
            case 14:
                //Battery
                strFilter = DATABASE_COL[7] + " = 118 or " + DATABASE_COL[7] + " = 119";
                break;
            case 15:
                //HDD
                strFilter = DATABASE_COL[7] + " = 897";
                break;
            case 16:
                //System
                strFilter = DATABASE_COL[7] + " = 889";
                break;
            case 17:
                //Memory
                strFilter = DATABASE_COL[7] + " = 901";
                break;
            case 18:
                //CPU
                strFilter = DATABASE_COL[7] + " = 902";
                break;
            case 19:
                //Video Loss
                strFilter = DATABASE_COL[7] + " = 903";
                break;
            case 20:
                //Flash
                strFilter = DATABASE_COL[7] + " = 904";
                break;
            case 21:
                //Temp
                strFilter = DATABASE_COL[7] + " = 906";
                break;
            case 22:
                //Capacity
                strFilter = DATABASE_COL[7] + " = 912";
                break;
            case 23:
                //Drain
                strFilter = DATABASE_COL[7] + " = 913 or " + DATABASE_COL[7] + " = 914";
                break;
            case 24:
                //Flooding
                strFilter = DATABASE_COL[7] + " = 915 or " + DATABASE_COL[7] + " = 916";
                break;
            case 25:
                //Fire
                strFilter = DATABASE_COL[7] + " = 917 or " + DATABASE_COL[7] + " = 918";
                break;
            case 26:
                //Control Switch
                strFilter = DATABASE_COL[7] + " = 919 or " + DATABASE_COL[7] + " = 920";
                break;
            case 27:
                //WIFI
                strFilter = DATABASE_COL[7] + " = 907";
                break;
            case 28:
                //Input Sensor 01
                strFilter = DATABASE_COL[7] + " = 128 or " + DATABASE_COL[7] + " = 129";
                break;
            case 29:
                //Input Sensor 02
                strFilter = DATABASE_COL[7] + " = 131 or " + DATABASE_COL[7] + " = 132";
                break;
            case 30:
                //Input Sensor 03
                strFilter = DATABASE_COL[7] + " = 134 or " + DATABASE_COL[7] + " = 135";
                break;
            case 31:
                //Input Sensor 04
                strFilter = DATABASE_COL[7] + " = 137 or " + DATABASE_COL[7] + " = 138";
                break;
            case 32:
                //Input Sensor 05
                strFilter = DATABASE_COL[7] + " = 140 or " + DATABASE_COL[7] + " = 141";
                break;
            case 33:
                //Input Sensor 06
                strFilter = DATABASE_COL[7] + " = 143 or " + DATABASE_COL[7] + " = 144";
                break;
            case 34:
                //Input Sensor 07
                strFilter = DATABASE_COL[7] + " = 146 or " + DATABASE_COL[7] + " = 147";
                break;
            default:
                // 필터 없음 (전체)
                strFilter = null;
                break;
        }

        return mDb.query(DATABASE_TABLE, new String[]{KEY_ROWID,
                        DATABASE_COL[0], DATABASE_COL[1], DATABASE_COL[2], DATABASE_COL[3], DATABASE_COL[4], DATABASE_COL[5], DATABASE_COL[6], DATABASE_COL[7], DATABASE_COL[8], DATABASE_COL[9]},
                strFilter, null, null, null, KEY_ROWID + " DESC");
    }

    // 필터 (필터링된 값만 보이게)
    public Cursor fetchNotesWithFilterGroup(int filter) throws SQLException {
        // A null filter returns all rows; this applies to 1 and to any unlisted value. The
        // numbering differs from fetchNotesWithFilter: here 2 is code 96 and 4 is codes 16/17.
        String strFilter = null;
        switch (filter) {
            case 1:
                //전체
                break;
            case 2:
                // Motion detection
                strFilter = DATABASE_COL[7] + " = 96";
                break;
            case 3:
                // H/W Alarm
                strFilter = DATABASE_COL[7] + " = 18 or " + DATABASE_COL[7] + " = 19";
                break;
            case 4:
                strFilter = DATABASE_COL[7] + " = 16 or " + DATABASE_COL[7] + " = 17";
                break;
            case 5:
                // Master Unreachable
                strFilter = DATABASE_COL[7] + " = 115 or " + DATABASE_COL[7] + " = 116";
                break;
            case 6:
                //Battery
                strFilter = DATABASE_COL[7] + " = 118 or " + DATABASE_COL[7] + " = 119";
                break;
            case 7:
                //Sensor
                strFilter = DATABASE_COL[7] + " = 134 or " + DATABASE_COL[7] + " = 135" +
                        " or " + DATABASE_COL[7] + " = 128 or " + DATABASE_COL[7] + " = 129" +
                        " or " + DATABASE_COL[7] + " = 131 or " + DATABASE_COL[7] + " = 132" +
                        " or " + DATABASE_COL[7] + " = 137 or " + DATABASE_COL[7] + " = 138" +
                        " or " + DATABASE_COL[7] + " = 143 or " + DATABASE_COL[7] + " = 144" +
                        " or " + DATABASE_COL[7] + " = 146 or " + DATABASE_COL[7] + " = 147" +
                        " or " + DATABASE_COL[7] + " = 140 or " + DATABASE_COL[7] + " = 141";
                break;
            case 8:
                //SYSINFO
                strFilter = DATABASE_COL[7] + " = 913 or " + DATABASE_COL[7] + " = 914" +
                        " or " + DATABASE_COL[7] + " = 915 or " + DATABASE_COL[7] + " = 916" +
                        " or " + DATABASE_COL[7] + " = 917 or " + DATABASE_COL[7] + " = 918" +
                        " or " + DATABASE_COL[7] + " = 919 or " + DATABASE_COL[7] + " = 920" +
                        " or " + DATABASE_COL[7] + " = 901 or " + DATABASE_COL[7] + " = 902" +
                        " or " + DATABASE_COL[7] + " = 903 or " + DATABASE_COL[7] + " = 904" +
                        " or " + DATABASE_COL[7] + " = 906 or " + DATABASE_COL[7] + " = 912" +
                        " or " + DATABASE_COL[7] + " = 907";
                break;
        }

        return mDb.query(DATABASE_TABLE, new String[]{KEY_ROWID,
                        DATABASE_COL[0], DATABASE_COL[1], DATABASE_COL[2], DATABASE_COL[3], DATABASE_COL[4], DATABASE_COL[5], DATABASE_COL[6], DATABASE_COL[7], DATABASE_COL[8], DATABASE_COL[9]},
                strFilter, null, null, null, KEY_ROWID + " DESC");
    }

    /**
     * Return a Cursor positioned at the note that matches the given rowId
     *
     * @param rowId id of note to retrieve
     * @return Cursor positioned to matching note, if found
     * @throws SQLException if note could not be found/retrieved
     */
    public Cursor fetchNote(long rowId) throws SQLException {

        Cursor mCursor =

                mDb.query(true, DATABASE_TABLE, new String[]{KEY_ROWID,
                                DATABASE_COL[0], DATABASE_COL[1], DATABASE_COL[2], DATABASE_COL[3], DATABASE_COL[4], DATABASE_COL[5], DATABASE_COL[6], DATABASE_COL[7], DATABASE_COL[8], DATABASE_COL[9]}, KEY_ROWID + "="
                                + rowId, null,
                        null, null, null, null);
        if (mCursor != null) {
            // moveToFirst returns false when no row matches. Callers must check getCount before
            // reading columns.
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    /**
     * Update the note using the details provided. The note to be updated is
     * specified using the rowId, and it is altered to use the values passed in
     *
     * @param rowId id of note to update
     * @return true if the note was successfully updated, false otherwise
     */
    public boolean updateNote(long rowId, String str_ip, String num_port, String str_id, String str_pw, String str_serialKey, String str_channel,
                              String str_time, String str_code, String firstcheck, String str_channel_name) {

        ContentValues args = new ContentValues();
        String temp;
        // str_ip is NOT NULL, so null becomes an empty string. The other columns accept null.
        if (str_ip == null)
            temp = "";
        else
            temp = str_ip;

        args.put(DATABASE_COL[0], temp);
        args.put(DATABASE_COL[1], num_port);
        args.put(DATABASE_COL[2], str_id);
        args.put(DATABASE_COL[3], str_pw);
        args.put(DATABASE_COL[4], str_serialKey);
        args.put(DATABASE_COL[5], str_channel);
        args.put(DATABASE_COL[6], str_time);
        args.put(DATABASE_COL[7], str_code);
        args.put(DATABASE_COL[8], firstcheck);
        args.put(DATABASE_COL[9], str_channel_name);

        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public int sizeOfDb() throws SQLException {

        // count(*) always returns exactly one row, so getInt(0) works on an empty table and
        // returns 0.
        Cursor mCursor = mDb.rawQuery("select count(*) from " + DATABASE_TABLE, null);
        mCursor.moveToFirst();
        int count = mCursor.getInt(0);
        mCursor.close();
        return count;
    }

    public void changeNotiState(long rowID) throws SQLException {

        String query = "update " + DATABASE_TABLE + " SET " + DATABASE_COL[8] + " = 1" + " WHERE " + KEY_ROWID + " = " + rowID + ";";
        // rawQuery runs the statement only when the cursor is moved, so the moveToFirst below is
        // what applies the update.
        Cursor mCursor = mDb.rawQuery(query, null);
        mCursor.moveToFirst();
        mCursor.close();
    }

    public void deleteNotiRecord(long rowID) throws SQLException {
        String query = "delete from " + DATABASE_TABLE + " WHERE " + KEY_ROWID + " = " + rowID + ";";
        // As in changeNotiState, moveToFirst is what executes the delete.
        Cursor mCursor = mDb.rawQuery(query, null);
        mCursor.moveToFirst();
        mCursor.close();
    }

    public void removeLastRecord() throws SQLException {
        // Removes the row with the smallest _id, which under AUTOINCREMENT is the oldest
        // insertion. Does nothing on an empty table.
        String query = "DELETE FROM " + DATABASE_TABLE + " WHERE " + KEY_ROWID + " IN (SELECT " + KEY_ROWID + " FROM " + DATABASE_TABLE + " ORDER BY " + KEY_ROWID + " ASC LIMIT 1)";
        Cursor c = mDb.rawQuery(query, null);
        // Moving the cursor executes the delete; the empty block is all that is needed.
        if (c.moveToFirst()) {

        }
        c.close();
    }

    public void clearTable() throws SQLException {
        // Rows are removed but the AUTOINCREMENT counter is kept, so new ids continue after the
        // old ones.
        String query = "delete from " + DATABASE_TABLE;
        Cursor c = mDb.rawQuery(query, null);
        c.moveToFirst();
        c.close();
    }

    /**
     * This class helps open, create, and upgrade the database file.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        DatabaseHelper(Context context, String oldDB) {
            super(context, oldDB, null, DATABASE_VERSION);
        }

        //최초에 DB가 존재하지 않았을 경우 호출(Table 생성)
        @Override
        public void onCreate(SQLiteDatabase db) {
            // DATABASE_CREATE uses IF NOT EXISTS, so running it again from open() or createDB is
            // harmless.
            db.execSQL(DATABASE_CREATE);
        }

        //버전을 바꿨을 때 호출. 기존 Table을 Drop 후 다시 생성
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.e(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);

            ArrayList<String> strUpgradeQuery = new ArrayList<String>();

            WebEye.NSLog.d(TAG, "Deleted old database~!!!");
            // There is no migration: every upgrade discards all archived notifications.
            db.execSQL("DROP TABLE IF EXISTS" + " " + DATABASE_TABLE);
            onCreate(db);
        }

    }
}
