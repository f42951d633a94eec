/*
 * Stores unit records in the SQLite table "units" of the database "mobileviewer_rds" and looks
 * them up. open() builds the helper, gets a writable database into mDb and makes sure the table
 * exists; every other data method then uses that shared mDb, so open() must come first. close()
 * releases it and allows a later open(). Inserts and updates write the fifteen DATABASE_COL
 * columns by index. Lookups match a serial or an IP with LIKE and return the alias, or whether the
 * notification column is '1'. Rows are updated by _id but deleted and fetched singly by the
 * win_dvr column.
 */
package com.obvito.WebEye;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class UnitRdsSubDbAdapter 
{ 
	/**
	 * Autoincrement primary key; both fetch methods put it first, so in their cursors column 0 is
	 * _id and DATABASE_COL[n] sits at column n+1.
	 */
	public static final String KEY_ROWID = "_id";
	private static final String TAG = "WebEye_UnitRdsSubDbAdapter";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * Every method addresses columns by their index here (create, insert, update, fetch, lookups),
	 * so reordering entries silently changes what each DATABASE_COL[n] means; index 12 is the
	 * delete/fetch key and index 14 the notification flag.
	 */
	private static final String[] DATABASE_COL = {
		"str_ip","str_alias","num_port"
		,"str_id","str_pw"
		,"str_model","str_name"
		,"str_serial","cnt_channel"
		,"wrs_server","wrs_group"
		,"discovery_type"
		,"win_dvr"
		,"expand"
		,"noti_receive"
	};

	private static final String DATABASE_TABLE = "units";
	/**
	 * All columns are text, so ports and channel counts are stored as strings; only str_alias is
	 * declared not null. IF NOT EXISTS lets open() run this again without error.
	 */
	private static final String DATABASE_CREATE =
			"create table IF NOT EXISTS " + DATABASE_TABLE + " ("
					+ KEY_ROWID + " integer primary key autoincrement, "
					+ DATABASE_COL[0] + " text ,"
					+ DATABASE_COL[1] + " text not null,"
					+ DATABASE_COL[2] + " text,"
					+ DATABASE_COL[3] + " text ,"
					+ DATABASE_COL[4] + " text ,"
					+ DATABASE_COL[5] + " text,"
					+ DATABASE_COL[6] + " text,"
					+ DATABASE_COL[7] + " text,"
					+ DATABASE_COL[8] + " text,"
					+ DATABASE_COL[9] + " text,"
					+ DATABASE_COL[10] + " text,"
					+ DATABASE_COL[11] + " text,"
					+ DATABASE_COL[12] + " text,"
					+ DATABASE_COL[13] + " text,"
					+ DATABASE_COL[14] + " text"
					+ ");";

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade with
	 * the stored number when it is lower.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "mobileviewer_rds";

	private final Context mCtx;

	/**
	 * Guards open, close and dropDB so that repeated calls do nothing.
	 */
	private boolean isOpened = false;
	
	private class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion);

			ArrayList<Long> list_index = new ArrayList<Long>();

			// Only stored versions 1, 5 and 6 keep their rows; any other old version loses all
			// units.
			if (oldVersion == 1 || oldVersion == 5 || oldVersion == 6)
			{
				// these versions keep their table
			}
			else 
			{
				Log.d(TAG, "Deleted old database~!!!");
				// The drop must come first: onCreate uses IF NOT EXISTS, so calling it alone would
				// leave an old table in place.
				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
				onCreate(db);
			}
		}
	}

	public UnitRdsSubDbAdapter(Context ctx) 
	{
		this.mCtx = ctx;
	}
	

	/**
	 * Runs only while opened. The table is not rebuilt here, and open() skips its check while
	 * isOpened is true, so other calls find no table until close() and open() run again.
	 */
	public void dropDB() throws SQLException
	{
		if(isOpened)
		{
			mDb.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
		}
	}
	
	public UnitRdsSubDbAdapter open() throws SQLException
	{
		if(!isOpened){
			mDbHelper = new DatabaseHelper(mCtx);
			mDb = mDbHelper.getWritableDatabase();
			// Needed because dropDB removes the table without changing the stored version, so the
			// helper's onCreate would not run again on its own.
			if(false==tableExists(mDb, DATABASE_TABLE)) {
					mDb.execSQL(DATABASE_CREATE);
			}
			isOpened = true;
		}
		return this;
	}
	/**
	 * Counts sqlite_master entries of type table with the given name; true only when the count is
	 * above 0. A null name, a null or closed database, an empty cursor or any exception gives
	 * false, and the cursor is closed on each path.
	 */
	public boolean tableExists(SQLiteDatabase db, String table) {
		boolean isExist = false;
		Cursor c = null;
		int cnt = 0;
		String sql;

		try {	
			if ((null != table) && (null != db) && (db.isOpen())) {

                sql="SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?";

                c = db.rawQuery(sql, new String[] {"table", table} );

                if ((null == c) || (c.isClosed())) {
                    if ((null != c) && !(c.isClosed())) {
                        c.close();
                        c = null;
                    }
                    return false;
                }

                if (!c.moveToFirst()) {
                    c.close();
                    return false;
                } else {
                    cnt = c.getInt(0);
                    c.close();
                }
            }
		} catch (SQLException e) {
			if ((null != c) && !(c.isClosed())) {
				c.close();
				c = null;
			}

			e.printStackTrace();
		} catch (Exception e) {
			if ((null != c) && !(c.isClosed())) {
				c.close();
				c = null;
			}

			e.printStackTrace();
		}

		if (0 < cnt) {
			isExist = true;
		}

		return isExist;
	}
	
	/**
	 * keymode 1 matches str_serial and keymode 2 matches str_ip, returning the alias of the first
	 * matching row. LIKE makes % and _ in strKey wildcards and, in SQLite, ignores ASCII case. Any
	 * other keymode leaves the cursor null, the resulting exception is caught, and null comes
	 * back, as it does for no match or an OutOfMemoryError.
	 */
	public String getUnitName(String strKey, int keymode) throws SQLException
	{
		String unitname = null;
		try {

			Cursor cursor = null;
			if(keymode == 1){
				String strQuery = "select "+DATABASE_COL[1]/*str_alias*/+" from "+DATABASE_TABLE+" WHERE "+DATABASE_COL[7]/*str_serial*/+" LIKE ?";
				cursor = mDb.rawQuery(strQuery, new String[] {String.valueOf(strKey)});

			}else if(keymode == 2){

				String strQuery = "select "+DATABASE_COL[1]/*str_alias*/+" from "+DATABASE_TABLE+" WHERE "+DATABASE_COL[0]/*str_ip*/+" LIKE ?";
				cursor = mDb.rawQuery(strQuery, new String[] {String.valueOf(strKey)});
			}
			if(cursor == null || (cursor.getCount() == 0)){
				if(cursor.getCount() == 0){
					Log.e("UnitDbAdapter", "RDS_SUB_검색 결과가 0임");
				}else{
					Log.e("UnitDbAdapter", "잘못된 질의");
				}

				if(cursor != null){
					if(cursor.isClosed() == false){
						cursor.close();
					}
				}
				return null;
			}

			// With several matches, the first row the query yields wins.
			cursor.moveToFirst();
			unitname = cursor.getString(0);

			if(cursor != null){
				if(cursor.isClosed() == false){
					cursor.close();
				}
			}
		} catch (OutOfMemoryError e) {
			return null;
		} catch (Exception e) {
			return null;		
		}
		return unitname;

	}

    /**
     * Same lookup as getUnitName with an extra noti_receive = '1' condition; true when at least
     * one row matches. Unlike getUnitName it catches nothing, so query errors reach the caller.
     */
    public boolean isNotiEnabledUnit(String strKey, int keymode) throws SQLException
    {
        boolean isEnabled = true;
        String unitname = null;

        Cursor cursor = null;
        if(keymode == 1){
            String strQuery = "select "+DATABASE_COL[1]/*str_alias*/+" from "+DATABASE_TABLE+" WHERE "+DATABASE_COL[7]/*str_serial*/+" LIKE ?"+" AND "+DATABASE_COL[14]+" = " + "'1'";
            cursor = mDb.rawQuery(strQuery, new String[] {String.valueOf(strKey)});

        }else if(keymode == 2){
            String strQuery = "select "+DATABASE_COL[1]/*str_alias*/+" from "+DATABASE_TABLE+" WHERE "+DATABASE_COL[0]/*str_ip*/+" LIKE ?"+" AND "+DATABASE_COL[14]+" = " + "'1'";
            cursor = mDb.rawQuery(strQuery, new String[] {String.valueOf(strKey)});
        }

        if(cursor == null || (cursor.getCount() == 0)){

            if(cursor.getCount() == 0){
                Log.e("UnitDbAdapter", "RDS_SUB_검색 결과가 0임");
            }else{
                Log.e("UnitDbAdapter", "잘못된 질의");

            }
            isEnabled = false;
        }else {
            cursor.moveToFirst();
            unitname = cursor.getString(0);

            isEnabled = true;
        }

        if(cursor != null && !cursor.isClosed()){
            cursor.close();
        }
        return isEnabled;

    }
	
	public void close() 
	{
		if(isOpened){
			mDbHelper.close();
			isOpened = false;
		}
	}
	
	/**
	 * Each argument goes to the column of the same position; zip_flag fills expand and noti_flag
	 * fills noti_receive. Returns the new _id, or -1 when the insert fails, for example on a null
	 * alias.
	 */
	public long createNote(String str_ip, String str_alias, String num_port, String str_id, String str_pw
			, String str_model, String str_name, String str_serial, String cnt_channel, String wrs_server, String wrs_group
			, String discovery_type, String win_dvr, String zip_flag, String noti_flag)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(DATABASE_COL[0], str_ip);
		initialValues.put(DATABASE_COL[1], str_alias);
		initialValues.put(DATABASE_COL[2], num_port);
		initialValues.put(DATABASE_COL[3], str_id);
		initialValues.put(DATABASE_COL[4], str_pw);
		initialValues.put(DATABASE_COL[5], str_model);
		initialValues.put(DATABASE_COL[6], str_name);
		initialValues.put(DATABASE_COL[7], str_serial);
		initialValues.put(DATABASE_COL[8], cnt_channel);
		initialValues.put(DATABASE_COL[9], wrs_server);
		initialValues.put(DATABASE_COL[10], wrs_group);
		initialValues.put(DATABASE_COL[11], discovery_type);
		initialValues.put(DATABASE_COL[12], win_dvr);
		initialValues.put(DATABASE_COL[13], zip_flag);
		initialValues.put(DATABASE_COL[14], noti_flag);
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}



	public boolean deleteNote(String value) 
	{
		Log.d(TAG, "value__" + value);
		// value is pasted into the where clause against win_dvr, so it must already be a valid SQL
		// literal; a bare 3 meets the column's TEXT affinity and matches rows storing '3'. True
		// when at least one row was removed.
		return mDb.delete(DATABASE_TABLE, DATABASE_COL[12]+"=" + value, null) > 0;
	}

	public Cursor fetchAllNotes() throws SQLException
	{
		// All rows in no set order; the caller owns the cursor and must close it.
		return mDb.query(DATABASE_TABLE, new String[] {KEY_ROWID,
				DATABASE_COL[0], DATABASE_COL[1], DATABASE_COL[2], DATABASE_COL[3], 
				DATABASE_COL[4], DATABASE_COL[5], DATABASE_COL[6], DATABASE_COL[7], 
				DATABASE_COL[8], DATABASE_COL[9], DATABASE_COL[10], DATABASE_COL[11],
				DATABASE_COL[12], DATABASE_COL[13], DATABASE_COL[14]},
				null, null, null, null, null);
	}
	
	public Cursor fetchNote(String number) throws SQLException 
	{
		// Distinct rows whose win_dvr equals number, which is pasted in under the same rule as
		// deleteNote.
		return mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID,
					DATABASE_COL[0], DATABASE_COL[1], DATABASE_COL[2], DATABASE_COL[3], 
					DATABASE_COL[4], DATABASE_COL[5], DATABASE_COL[6], DATABASE_COL[7], 
					DATABASE_COL[8], DATABASE_COL[9], DATABASE_COL[10], DATABASE_COL[11],
					DATABASE_COL[12], DATABASE_COL[13], DATABASE_COL[14]}, DATABASE_COL[12]+"=" + number, null,
                                null, null, null, null);
	}

	public boolean updateNote(long rowId, String str_ip, String str_alias, String num_port, String str_id, String str_pw
			, String str_model, String str_name, String str_serial, String cnt_channel, String wrs_server, String wrs_group
			, String discovery_type, String win_dvr, String zip_flag, String noti_flag) {
		ContentValues args = new ContentValues();
		// A null IP is stored as an empty string; other null arguments are stored as NULL.
		args.put(DATABASE_COL[0], str_ip == null ? "" : str_ip);
		args.put(DATABASE_COL[1], str_alias);
		args.put(DATABASE_COL[2], num_port);
		args.put(DATABASE_COL[3], str_id);
		args.put(DATABASE_COL[4], str_pw);
		args.put(DATABASE_COL[5], str_model);
		args.put(DATABASE_COL[6], str_name);
		args.put(DATABASE_COL[7], str_serial);
		args.put(DATABASE_COL[8], cnt_channel);
		args.put(DATABASE_COL[9], wrs_server);
		args.put(DATABASE_COL[10], wrs_group);
		args.put(DATABASE_COL[11], discovery_type);
		args.put(DATABASE_COL[12], win_dvr);
		args.put(DATABASE_COL[13], zip_flag);
		args.put(DATABASE_COL[14], noti_flag);
		// True only when a row with this _id existed and was rewritten.
		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

}
