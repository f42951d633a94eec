/*
 * Stores the app's list of units in one SQLite table, "units", inside the "mobileviewer" database,
 * with twenty text columns per unit next to an autoincrement _id. DATABASE_COL gives the order of
 * the columns, and the same order is used by the create statement, the twenty-argument createNote
 * and updateNote, and the cursor positions that the fetch methods return. Callers must call open()
 * before anything that uses mDb and close() when they are done. Upgrades from older schema
 * versions read each old row into a unitData object, drop the table, create the current schema and
 * re-insert the rows through createNote.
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

public class UnitDbAdapter {
	/**
	 * Autoincrement primary key. It is always column 0 of the cursors built here, so each
	 * DATABASE_COL[k] appears at cursor index k + 1.
	 */
	public static final String KEY_ROWID = "_id";

	/**
	 * The order of this array is the schema contract. The upgrade queries select prefixes of it
	 * (COL[0..11], COL[0..12], and so on), so a new column has to be appended at the end, or old
	 * tables would be read from the wrong positions.
	 */
	private static final String DATABASE_COL[]={
														"str_ip",
														"str_alias",
														"num_port",
														"str_id",
														"str_pw",
														"str_model",					
														"str_name",
														"str_serial",
														"cnt_channel",		
														"wrs_server",
														"wrs_group",
														"discovery_type",
														"win_dvr",
														"expand",
														"noti_receive",
														"fw_ver",
														"mac",
														"bProtocol",
														"str_last_ip",
														"remoteDVR"
																				};
	private static final String TAG = "WebEye_UnitDbAdapter";
	/**
	 * Created in open() and closed in close(). The database it hands out is kept in mDb.
	 */
	private DatabaseHelper mDbHelper;
	/**
	 * Set by open() and also by onUpgrade, because createNote writes through this field while the
	 * upgrade is still running.
	 */
	private SQLiteDatabase mDb;

	private static final String DATABASE_NAME = "mobileviewer";
	private static final String DATABASE_TABLE = "units";
	/**
	 * Each older value from 1 to 10 has a matching case in onUpgrade. Raising this number needs a
	 * new case that reads the columns of the current layout.
	 */
	private static final int DATABASE_VERSION = 11;

	/**
	 * Every column is text, so numbers such as port or channel are stored as strings and parsed
	 * back with Integer.parseInt during upgrades. IF NOT EXISTS lets open() run the same statement
	 * again without failing. Only str_ip, str_alias, str_id and str_pw are NOT NULL.
	 */
	private static final String DATABASE_CREATE =
			"create table IF NOT EXISTS " + DATABASE_TABLE + 
			" (" + KEY_ROWID + " integer primary key autoincrement, " +
			DATABASE_COL[0] + " text not null," +//str_ip
			DATABASE_COL[1] + " text not null," +//str_alias
			DATABASE_COL[2] + " text," +//num_port
			DATABASE_COL[3] + " text not null," +//id
			DATABASE_COL[4] + " text not null," +//pwd
			DATABASE_COL[5] + " text," +//str_model
			DATABASE_COL[6] + " text," +//str_name
			DATABASE_COL[7] + " text," +//str_serial
			DATABASE_COL[8] + " text," +//cnt_channel
			DATABASE_COL[9] + " text," +//wrs_server
			DATABASE_COL[10] + " text," +//wrs_group
			DATABASE_COL[11] + " text," +//discovery_type
			DATABASE_COL[12] + " text," +//win_dvr
			DATABASE_COL[13] + " text," +//expand
			DATABASE_COL[14] + " text," +//noti_receive
			DATABASE_COL[15] + " text," +//FW_VERSION
			DATABASE_COL[16] + " text," +//mac
			DATABASE_COL[17] + " text," +//Protocol
			DATABASE_COL[18] + " text," +//last_good_addr
			DATABASE_COL[19] + " text" +//remoteDVR
			");";

	private final Context mCtx;
	/**
	 * Guards open(), close() and dropDB(), so repeated calls do nothing and a closed adapter never
	 * touches mDb.
	 */
	private boolean isOpened = false;
	
	/**
	 * A non-static inner class so that onUpgrade can assign the outer mDb and call the outer
	 * createNote to re-insert migrated rows.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			WebEye.NSLog.w(TAG,"Upgrading database from version " + oldVersion + " to "
					+ newVersion);		
			// Upgrades go from any old version straight to the current 20-column layout in one
			// step. There is no chain of smaller steps, so each case has to know the full column
			// set of its version.
			int version = oldVersion;
			ArrayList<unitData> old_items = new ArrayList<unitData>();
			
			// Each old version: read the columns it had, recreate the table and re-insert the rows
			switch(version)				
			{
			case 1:
			{
				// Selects only the columns that a version-1 table has. Because _id sits at index
				// 0, DATABASE_COL[k] is read from index k + 1. For example, discovery_type
				// (COL[11]) is read from index 12.
				Cursor c2_mCursor = db.query(DATABASE_TABLE, new String[] {
						KEY_ROWID, 
						DATABASE_COL[0],
						DATABASE_COL[1],
						DATABASE_COL[2],
						DATABASE_COL[3],
						DATABASE_COL[4],
						DATABASE_COL[5],
						DATABASE_COL[6],
						DATABASE_COL[7],
						DATABASE_COL[8],
						DATABASE_COL[9],
						DATABASE_COL[10],
						DATABASE_COL[11]
				}, null, null, null, null, null);
		
				while(c2_mCursor.moveToNext())
				{
					unitData tempData = new unitData();
		
					tempData.str_ip = c2_mCursor.getString(1);		//ip
					tempData.str_alias = c2_mCursor.getString(2);		//name
					// A port or channel that is null or not a number makes Integer.parseInt throw.
					// The exception leaves onUpgrade, which is run inside the helper's upgrade
					// transaction, so the upgrade is rolled back and the stored version is not
					// raised.
					tempData.num_port = Integer.parseInt(c2_mCursor.getString(3));  //port
					tempData.str_id = c2_mCursor.getString(4); 			//id
					tempData.str_pw = c2_mCursor.getString(5); 			//pwd
					tempData.str_model = c2_mCursor.getString(6);
					tempData.str_name = c2_mCursor.getString(7);
					tempData.str_serial = c2_mCursor.getString(8);
					tempData.cnt_channel = Integer.parseInt(c2_mCursor.getString(9));  //channel
					tempData.wrs_server = c2_mCursor.getString(10);
					tempData.wrs_group = c2_mCursor.getString(11);
					tempData.discovery_type = c2_mCursor.getString(12);
		
					old_items.add(tempData);
				}
				
				// The cursor has to be fully read into old_items and closed before the DROP,
				// because the rows only survive in memory from this point on.
				c2_mCursor.close();
				db.execSQL("DROP TABLE IF EXISTS units");
				// Recreates the table with all twenty current columns, so the re-insert below can
				// fill every column.
				onCreate(db);
				// getWritableDatabase has not returned to open() yet, so mDb would not point at
				// this database. Without this assignment, createNote would have no usable handle
				// to insert the rows.
				mDb = db;
				for(unitData old_item : old_items)
				{
					// Fields that a version-1 table did not have are passed from the unitData
					// defaults, and the notification column is written as "1" for every
					// re-inserted row. The numeric fields are turned back into text with +"", to
					// match the text schema.
					createNote(old_item.str_ip, old_item.str_alias, 
							old_item.num_port+"", old_item.str_id,old_item.str_pw,
							old_item.str_model,old_item.str_name,old_item.str_serial,
							old_item.cnt_channel+"",old_item.wrs_server,old_item.wrs_group,old_item.discovery_type,
							old_item.win_dvr+"", old_item.Expand+"","1",old_item.fw_ver+"",old_item.mac+"",
							String.valueOf(old_item.bProtocol)+"",old_item.str_last_ok_ip+"",old_item.remoteDVR+"");
				}
				break;
			}
			case 2:
			{
				// Version 2 adds win_dvr (COL[12]), which is read from index 13 and parsed as an
				// integer.
				Cursor c2_mCursor = db.query(DATABASE_TABLE, new String[] {
						KEY_ROWID, 
						DATABASE_COL[0],
						DATABASE_COL[1],
						DATABASE_COL[2],
						DATABASE_COL[3],
						DATABASE_COL[4],
						DATABASE_COL[5],
						DATABASE_COL[6],
						DATABASE_COL[7],
						DATABASE_COL[8],
						DATABASE_COL[9],
						DATABASE_COL[10],
						DATABASE_COL[11],
						DATABASE_COL[12]
				}, null, null, null, null, null);
		
				while(c2_mCursor.moveToNext())
				{
					unitData tempData = new unitData();
		
					tempData.str_ip = c2_mCursor.getString(1);		//ip
					tempData.str_alias = c2_mCursor.getString(2);		//name
					tempData.num_port = Integer.parseInt(c2_mCursor.getString(3));  //port
					tempData.str_id = c2_mCursor.getString(4); 			//id
					tempData.str_pw = c2_mCursor.getString(5); 			//pwd
					tempData.str_model = c2_mCursor.getString(6);
					tempData.str_name = c2_mCursor.getString(7);
					tempData.str_serial = c2_mCursor.getString(8);
					tempData.cnt_channel = Integer.parseInt(c2_mCursor.getString(9));  //channel
					tempData.wrs_server = c2_mCursor.getString(10);
					tempData.wrs_group = c2_mCursor.getString(11);
					tempData.discovery_type = c2_mCursor.getString(12);
					tempData.win_dvr = Integer.parseInt(c2_mCursor.getString(13));
		
					old_items.add(tempData);
				}
				c2_mCursor.close();
		
				db.execSQL("DROP TABLE IF EXISTS units");
				onCreate(db);
				mDb = db;
				for(unitData old_item : old_items)
				{
					createNote(old_item.str_ip, old_item.str_alias, 
							old_item.num_port+"", old_item.str_id,old_item.str_pw,
							old_item.str_model,old_item.str_name,old_item.str_serial,
							old_item.cnt_channel+"",old_item.wrs_server,old_item.wrs_group,old_item.discovery_type,
							old_item.win_dvr+"", old_item.Expand+"","1",old_item.fw_ver+"",old_item.mac+"",
							String.valueOf(old_item.bProtocol)+"",old_item.str_last_ok_ip+"",old_item.remoteDVR+"");
				}
					
				break;
			}
			// Versions 3, 4 and 5 are read with the same 14 data columns, which end at expand
			// (COL[13], index 14). All three therefore share this block.
			case 3:
			case 4:
			case 5:
			{
				Cursor c2_mCursor = db.query(DATABASE_TABLE, new String[] {
						KEY_ROWID, 
						DATABASE_COL[0],
						DATABASE_COL[1],
						DATABASE_COL[2],
						DATABASE_COL[3],
						DATABASE_COL[4],
						DATABASE_COL[5],
						DATABASE_COL[6],
						DATABASE_COL[7],
						DATABASE_COL[8],
						DATABASE_COL[9],
						DATABASE_COL[10],
						DATABASE_COL[11],
						DATABASE_COL[12],
						DATABASE_COL[13]
				}, null, null, null, null, null);

				while(c2_mCursor.moveToNext())
				{
					unitData tempData = new unitData();

					tempData.str_ip = c2_mCursor.getString(1);		//ip
					tempData.str_alias = c2_mCursor.getString(2);		//name
					tempData.num_port = Integer.parseInt(c2_mCursor.getString(3));  //port
					tempData.str_id = c2_mCursor.getString(4); 			//id
					tempData.str_pw = c2_mCursor.getString(5); 			//pwd
					tempData.str_model = c2_mCursor.getString(6);
					tempData.str_name = c2_mCursor.getString(7);
					tempData.str_serial = c2_mCursor.getString(8);
					tempData.cnt_channel = Integer.parseInt(c2_mCursor.getString(9));  //channel
					tempData.wrs_server = c2_mCursor.getString(10);
					tempData.wrs_group = c2_mCursor.getString(11);
					tempData.discovery_type = c2_mCursor.getString(12);
					tempData.win_dvr = Integer.parseInt(c2_mCursor.getString(13));

					// Expand is parsed as an integer, so a null or non-numeric expand value aborts
					// the upgrade the same way a bad port does.
					tempData.Expand = Integer.parseInt(c2_mCursor.getString(14));

		
					old_items.add(tempData);
				}
				c2_mCursor.close();

				db.execSQL("DROP TABLE IF EXISTS units");
				onCreate(db);
				mDb = db;
				for(unitData old_item : old_items)
				{
					createNote(old_item.str_ip, old_item.str_alias, 
							old_item.num_port+"", old_item.str_id,old_item.str_pw,
							old_item.str_model,old_item.str_name,old_item.str_serial,
							old_item.cnt_channel+"",old_item.wrs_server,old_item.wrs_group,old_item.discovery_type,
							old_item.win_dvr+"", old_item.Expand+"","1",old_item.fw_ver+"",old_item.mac+"",
							String.valueOf(old_item.bProtocol)+"",old_item.str_last_ok_ip+"",old_item.remoteDVR+"");
				}
					
				break;
			}
			// Version 6 also has noti_receive at index 15. The re-insert below still writes "1"
			// into that column.
			case 6:
			{
				Cursor c2_mCursor = db.query(DATABASE_TABLE, new String[] {
						KEY_ROWID, 
						DATABASE_COL[0],
						DATABASE_COL[1],
						DATABASE_COL[2],
						DATABASE_COL[3],
						DATABASE_COL[4],
						DATABASE_COL[5],
						DATABASE_COL[6],
						DATABASE_COL[7],
						DATABASE_COL[8],
						DATABASE_COL[9],
						DATABASE_COL[10],
						DATABASE_COL[11],
						DATABASE_COL[12],
						DATABASE_COL[13],
						DATABASE_COL[14]
				}, null, null, null, null, null);

				while(c2_mCursor.moveToNext())
				{
					unitData tempData = new unitData();

					tempData.str_ip = c2_mCursor.getString(1);		//ip
					tempData.str_alias = c2_mCursor.getString(2);		//name
					tempData.num_port = Integer.parseInt(c2_mCursor.getString(3));  //port
					tempData.str_id = c2_mCursor.getString(4); 			//id
					tempData.str_pw = c2_mCursor.getString(5); 			//pwd
					tempData.str_model = c2_mCursor.getString(6);
					tempData.str_name = c2_mCursor.getString(7);
					tempData.str_serial = c2_mCursor.getString(8);
					tempData.cnt_channel = Integer.parseInt(c2_mCursor.getString(9));  //channel
					tempData.wrs_server = c2_mCursor.getString(10);
					tempData.wrs_group = c2_mCursor.getString(11);
					tempData.discovery_type = c2_mCursor.getString(12);
					tempData.win_dvr = Integer.parseInt(c2_mCursor.getString(13));

					tempData.Expand = Integer.parseInt(c2_mCursor.getString(14));
					tempData.noti_receive = Integer.parseInt(c2_mCursor.getString(15));

					old_items.add(tempData);
				}
				c2_mCursor.close();

				db.execSQL("DROP TABLE IF EXISTS units");
				onCreate(db);
				mDb = db;
				for(unitData old_item : old_items)
				{
					createNote(old_item.str_ip, old_item.str_alias, 
							old_item.num_port+"", old_item.str_id,old_item.str_pw,
							old_item.str_model,old_item.str_name,old_item.str_serial,
							old_item.cnt_channel+"",old_item.wrs_server,old_item.wrs_group,old_item.discovery_type,
							old_item.win_dvr+"", old_item.Expand+"","1",old_item.fw_ver+"",old_item.mac+"",
							String.valueOf(old_item.bProtocol)+"",old_item.str_last_ok_ip+"",old_item.remoteDVR+"");
				}

				break;
			}
			// Versions 7 and 8 share one layout, which adds fw_ver (COL[15]) as a plain string at
			// index 16.
			case 7:
			case 8:
			{
				Cursor c2_mCursor = db.query(DATABASE_TABLE, new String[] {
						KEY_ROWID, 
						DATABASE_COL[0],
						DATABASE_COL[1],
						DATABASE_COL[2],
						DATABASE_COL[3],
						DATABASE_COL[4],
						DATABASE_COL[5],
						DATABASE_COL[6],
						DATABASE_COL[7],
						DATABASE_COL[8],
						DATABASE_COL[9],
						DATABASE_COL[10],
						DATABASE_COL[11],
						DATABASE_COL[12],
						DATABASE_COL[13],
						DATABASE_COL[14],
						DATABASE_COL[15]
				}, null, null, null, null, null);

				while(c2_mCursor.moveToNext())
				{
					unitData tempData = new unitData();

					tempData.str_ip = c2_mCursor.getString(1);		//ip
					tempData.str_alias = c2_mCursor.getString(2);		//name
					tempData.num_port = Integer.parseInt(c2_mCursor.getString(3));  //port
					tempData.str_id = c2_mCursor.getString(4); 			//id
					tempData.str_pw = c2_mCursor.getString(5); 			//pwd
					tempData.str_model = c2_mCursor.getString(6);
					tempData.str_name = c2_mCursor.getString(7);
					tempData.str_serial = c2_mCursor.getString(8);
					tempData.cnt_channel = Integer.parseInt(c2_mCursor.getString(9));  //channel
					tempData.wrs_server = c2_mCursor.getString(10);
					tempData.wrs_group = c2_mCursor.getString(11);
					tempData.discovery_type = c2_mCursor.getString(12);
					tempData.win_dvr = Integer.parseInt(c2_mCursor.getString(13));
					tempData.Expand = Integer.parseInt(c2_mCursor.getString(14));
					tempData.noti_receive = Integer.parseInt(c2_mCursor.getString(15));
					tempData.fw_ver = c2_mCursor.getString(16);

					old_items.add(tempData);
				}
				c2_mCursor.close();

				db.execSQL("DROP TABLE IF EXISTS units");
				onCreate(db);
				mDb = db;
				for(unitData old_item : old_items)
				{
					createNote(old_item.str_ip, old_item.str_alias, 
							old_item.num_port+"", old_item.str_id,old_item.str_pw,
							old_item.str_model,old_item.str_name,old_item.str_serial,
							old_item.cnt_channel+"",old_item.wrs_server,old_item.wrs_group,old_item.discovery_type,
							old_item.win_dvr+"", old_item.Expand+"","1",old_item.fw_ver+"",old_item.mac+"",
							String.valueOf(old_item.bProtocol)+"",old_item.str_last_ok_ip+"",old_item.remoteDVR+"");
				}

				break;
			}
			case 9:
			{
				// Version 9 adds the mac column (COL[16]), so this query ends at index 17.
				Cursor c2_mCursor = db.query(DATABASE_TABLE, new String[] {
						KEY_ROWID, 
						DATABASE_COL[0],
						DATABASE_COL[1],
						DATABASE_COL[2],
						DATABASE_COL[3],
						DATABASE_COL[4],
						DATABASE_COL[5],
						DATABASE_COL[6],
						DATABASE_COL[7],
						DATABASE_COL[8],
						DATABASE_COL[9],
						DATABASE_COL[10],
						DATABASE_COL[11],
						DATABASE_COL[12],
						DATABASE_COL[13],
						DATABASE_COL[14],
						DATABASE_COL[15],
						DATABASE_COL[16]
				}, null, null, null, null, null);

				while(c2_mCursor.moveToNext())
				{
					unitData tempData = new unitData();

					tempData.str_ip = c2_mCursor.getString(1);		//ip
					tempData.str_alias = c2_mCursor.getString(2);		//name
					tempData.num_port = Integer.parseInt(c2_mCursor.getString(3));  //port
					tempData.str_id = c2_mCursor.getString(4); 			//id
					tempData.str_pw = c2_mCursor.getString(5); 			//pwd
					tempData.str_model = c2_mCursor.getString(6);
					tempData.str_name = c2_mCursor.getString(7);
					tempData.str_serial = c2_mCursor.getString(8);
					tempData.cnt_channel = Integer.parseInt(c2_mCursor.getString(9));  //channel
					tempData.wrs_server = c2_mCursor.getString(10);
					tempData.wrs_group = c2_mCursor.getString(11);
					tempData.discovery_type = c2_mCursor.getString(12);
					tempData.win_dvr = Integer.parseInt(c2_mCursor.getString(13));
					tempData.Expand = Integer.parseInt(c2_mCursor.getString(14));
					tempData.noti_receive = Integer.parseInt(c2_mCursor.getString(15));
					tempData.fw_ver = c2_mCursor.getString(16);
					// Index 17 holds mac; version 9 has no protocol column, so bProtocol keeps its
					// default. createNote stores the value back as "true" or
					// "false".
					tempData.mac = c2_mCursor.getString(17);

					old_items.add(tempData);
				}
				c2_mCursor.close();

				db.execSQL("DROP TABLE IF EXISTS units");
				onCreate(db);
				mDb = db;
				for(unitData old_item : old_items)
				{
					createNote(old_item.str_ip, old_item.str_alias, 
							old_item.num_port+"", old_item.str_id,old_item.str_pw,
							old_item.str_model,old_item.str_name,old_item.str_serial,
							old_item.cnt_channel+"",old_item.wrs_server,old_item.wrs_group,old_item.discovery_type,
							old_item.win_dvr+"", old_item.Expand+"","1",old_item.fw_ver+"",old_item.mac+"",
							String.valueOf(old_item.bProtocol)+"",old_item.str_last_ok_ip+"",old_item.remoteDVR+"");
				}

				break;
			}
			case 10:
			{
				// Version 10 adds the protocol column (COL[17]) at index 18. It is the last layout
				// before str_last_ip and remoteDVR.
				Cursor c2_mCursor = db.query(DATABASE_TABLE, new String[] {
						KEY_ROWID, 
						DATABASE_COL[0],
						DATABASE_COL[1],
						DATABASE_COL[2],
						DATABASE_COL[3],
						DATABASE_COL[4],
						DATABASE_COL[5],
						DATABASE_COL[6],
						DATABASE_COL[7],
						DATABASE_COL[8],
						DATABASE_COL[9],
						DATABASE_COL[10],
						DATABASE_COL[11],
						DATABASE_COL[12],
						DATABASE_COL[13],
						DATABASE_COL[14],
						DATABASE_COL[15],
						DATABASE_COL[16],
						DATABASE_COL[17]
				}, null, null, null, null, null);

				while(c2_mCursor.moveToNext())
				{
					unitData tempData = new unitData();

					tempData.str_ip = c2_mCursor.getString(1);		//ip
					tempData.str_alias = c2_mCursor.getString(2);		//name
					tempData.num_port = Integer.parseInt(c2_mCursor.getString(3));  //port
					tempData.str_id = c2_mCursor.getString(4); 			//id
					tempData.str_pw = c2_mCursor.getString(5); 			//pwd
					tempData.str_model = c2_mCursor.getString(6);
					tempData.str_name = c2_mCursor.getString(7);
					tempData.str_serial = c2_mCursor.getString(8);
					tempData.cnt_channel = Integer.parseInt(c2_mCursor.getString(9));  //channel
					tempData.wrs_server = c2_mCursor.getString(10);
					tempData.wrs_group = c2_mCursor.getString(11);
					tempData.discovery_type = c2_mCursor.getString(12);
					tempData.win_dvr = Integer.parseInt(c2_mCursor.getString(13));
					tempData.Expand = Integer.parseInt(c2_mCursor.getString(14));
					tempData.noti_receive = Integer.parseInt(c2_mCursor.getString(15));
					tempData.fw_ver = c2_mCursor.getString(16);
					tempData.mac = c2_mCursor.getString(17);
					// Boolean.parseBoolean returns true only for "true" in any letter case. Null
					// or any other text becomes false, and it is written back as "false".
					tempData.bProtocol = Boolean.parseBoolean(c2_mCursor.getString(18));

					old_items.add(tempData);
				}
				c2_mCursor.close();

				db.execSQL("DROP TABLE IF EXISTS units");
				onCreate(db);
				mDb = db;
				for(unitData old_item : old_items)
				{
					createNote(old_item.str_ip, old_item.str_alias, 
							old_item.num_port+"", old_item.str_id,old_item.str_pw,
							old_item.str_model,old_item.str_name,old_item.str_serial,
							old_item.cnt_channel+"",old_item.wrs_server,old_item.wrs_group,old_item.discovery_type,
							old_item.win_dvr+"", old_item.Expand+"","1",old_item.fw_ver+"",old_item.mac+"",
							String.valueOf(old_item.bProtocol)+"",old_item.str_last_ok_ip+"",old_item.remoteDVR+"");
				}

				break;
			}
			// Version 11 is the current layout, so there is nothing to migrate.
			case 11:
			{
				break;
			}
			// Any other old version, for example 0, is handled by dropping the table and creating
			// an empty one. Its stored units are not carried over.
			default:
			{
				WebEye.NSLog.d(TAG,"Deleted old database~!!!");
				db.execSQL("DROP TABLE IF EXISTS units");
				onCreate(db);
				break;
			}
			}
		}    
	}

	/**
	 * Only keeps the context. No database is opened until open() is called.
	 */
	public UnitDbAdapter(Context ctx) 
	{
		this.mCtx = ctx;
	}

	/**
	 * Removes the table only while the adapter is open. The next open() after close() creates the
	 * table again, because the database version stays 11 and onCreate would not run again.
	 */
	public void dropDB() throws SQLException
	{
		if(isOpened)
			mDb.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE);
	}
	
	/**
	 * Calling it more than once does nothing while the adapter is open. getWritableDatabase may
	 * run onCreate or onUpgrade first. The tableExists check then recreates the table if it is
	 * missing, for example after dropDB(), because the helper only calls onCreate for a brand-new
	 * database file.
	 */
	public UnitDbAdapter open() throws SQLException 
	{
		if(!isOpened)
		{
			mDbHelper = new DatabaseHelper(mCtx);
			mDb = mDbHelper.getWritableDatabase();
			
			if (!tableExists(mDb, DATABASE_TABLE)) 
				mDb.execSQL(DATABASE_CREATE);
			isOpened = true;
		}
		return this;
	}

	/**
	 * Counts the rows in sqlite_master with type "table" and the given name. The result is true
	 * only when that count is above zero. A null argument, a closed database, an empty or closed
	 * cursor, or any exception leaves ret_value at 0, so every failure is reported as false.
	 */
	public boolean tableExists (SQLiteDatabase p_db, String p_table_name) 
	{
		boolean is_exist = false;
		
		if (p_table_name == null || p_db == null) 
		{
			return is_exist;
		}
		
		Cursor c_cursor = null;
		int ret_value = 0;
		
		try 
		{
			if(!p_db.isOpen())
				return is_exist;
			
			// The table name is passed as a bound argument, so it is compared as plain text and
			// not spliced into the SQL.
			c_cursor = p_db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?" ,
					new String[]  {"table", p_table_name} );
			
			if(c_cursor == null || c_cursor.isClosed())
			{
				if(c_cursor != null && !c_cursor.isClosed())
					c_cursor.close();
				return false;
			}
			
			if (!(c_cursor.moveToFirst())) 
			{
				c_cursor.close();
				return false;
			}
			
			ret_value = c_cursor.getInt( 0 );
			c_cursor.close();
		} 
		catch (SQLException e)
		{
			if(c_cursor != null && !c_cursor.isClosed())
				c_cursor.close();
			e.printStackTrace();
		}
		catch (Exception e)
		{
			if(c_cursor != null && !c_cursor.isClosed())
				c_cursor.close();
			e.printStackTrace();
		}
		
		if (ret_value > 0) 
		{
			is_exist = true;
		}
		
		return is_exist;
	}
	
	/**
	 * Looks for a unit whose serial (type 1, COL[7]) or IP (type 2, COL[0]) matches str and whose
	 * noti_receive is exactly '1'. It returns true if at least one row matches. Any other type
	 * leaves the cursor null, which returns false.
	 */
	public boolean isNotiEnabledUnit(String str, int type) throws SQLException
	{
		Cursor c_mCursor = null;
		String sQuery = "";
		if(type == 1) {
			sQuery = "select " + DATABASE_COL[1] + " from " +  DATABASE_TABLE +" WHERE " + DATABASE_COL[7] + " LIKE ? AND " + DATABASE_COL[14]+ " = '1'";// serial
			// The value is matched with LIKE, so % and _ inside str act as wildcards and ASCII
			// letters match regardless of case. String.valueOf turns a null str into the text
			// "null".
			c_mCursor = mDb.rawQuery(sQuery, new String[] {String.valueOf(str)});
		} else if(type == 2) {
			sQuery = "select " + DATABASE_COL[1] + " from " +  DATABASE_TABLE +" WHERE " + DATABASE_COL[0] + " LIKE ? AND " + DATABASE_COL[14]+ " = '1'";// ip
			c_mCursor = mDb.rawQuery(sQuery, new String[] {String.valueOf(str)});
		}
		
		// With an empty result, the cursor is closed before returning false, so no cursor is left
		// open on that path.
		if((c_mCursor == null) || (c_mCursor.getCount() == 0))
		{
			if(c_mCursor != null)
				c_mCursor.close();
			return false;
		}
		String alias_name = null;
		while(c_mCursor.moveToFirst())
		{
			alias_name = c_mCursor.getString(0);
			break;
		}
		c_mCursor.close();
		return true;
	}
	
	/**
	 * Returns the str_alias of the first unit whose serial (type 1) or IP (type 2) matches str by
	 * LIKE. When no unit matches, it returns null. Every exception, including OutOfMemoryError, is
	 * swallowed, so a type other than 1 or 2, or a closed adapter, also yields null.
	 */
	public String getUnitName(String str, int type) throws SQLException
	{
		Cursor c_mCursor = null;
		try {
			String sQuery = "";
			if(type == 1) {
				sQuery = "select " + DATABASE_COL[1] + " from " +  DATABASE_TABLE +" WHERE " + DATABASE_COL[7] + " LIKE ?";// serial
				c_mCursor = mDb.rawQuery(sQuery, new String[] {String.valueOf(str)});
			} else if(type == 2) {
				sQuery = "select " + DATABASE_COL[1] + " from " +  DATABASE_TABLE +" WHERE " + DATABASE_COL[0] + " LIKE ?";// ip
				c_mCursor = mDb.rawQuery(sQuery, new String[] {String.valueOf(str)});
			}
			
			if((c_mCursor != null) && (c_mCursor.getCount() != 0))
			{
				// Without ORDER BY, the first row follows SQLite's scan order, so with several
				// matches, which alias is returned is not fixed by this query.
				c_mCursor.moveToFirst();
				String alias_name = c_mCursor.getString(0);
				
				if(c_mCursor != null && !c_mCursor.isClosed()) {
					c_mCursor.close();					
				}	
				return alias_name;
			}
			else if(c_mCursor.getCount() == 0)
			{
				Log.e("UnitDbAdapter", "검색 결과가 0임");
			}
			else
				Log.e("UnitDbAdapter", "잘못된 질의");
			if(c_mCursor != null && !c_mCursor.isClosed()) {
				c_mCursor.close();
			}
		} catch (OutOfMemoryError e) {
		} catch(Exception e) {
		}
		

		return null;
	}

	/**
	 * Closing the helper also closes the database that mDb points to. Resetting isOpened lets a
	 * later open() build a fresh helper.
	 */
	public void close() 
	{
		if(isOpened)
		{
			mDbHelper.close();
			isOpened = false;
		}
	}

	/**
	 * Inserts one unit, with the arguments in DATABASE_COL order from ip to remoteDVR. It returns
	 * the new _id, or -1 when SQLiteDatabase.insert fails. For example, a null ip, alias, id or pw
	 * breaks a NOT NULL column and gives -1. It needs mDb to be set, either by open() or by the
	 * assignment in onUpgrade.
	 */
	public long createNote(String ip, String alias, String port, String id, String pw, String model,String name,String serial, String channel,
			String wrs_server,String wrs_group,String discovery_type,String win_dvr,String expand,String noti_flag,String fw_ver,String mac,
			String bProtocol,String last_ip,String remoteDVR) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(DATABASE_COL[0], ip);
		initialValues.put(DATABASE_COL[1], alias);
		initialValues.put(DATABASE_COL[2], port);
		initialValues.put(DATABASE_COL[3], id);
		initialValues.put(DATABASE_COL[4], pw);
		initialValues.put(DATABASE_COL[5], model);
		initialValues.put(DATABASE_COL[6], name);
		initialValues.put(DATABASE_COL[7], serial);
		initialValues.put(DATABASE_COL[8],	channel);
		initialValues.put(DATABASE_COL[9], wrs_server );
		initialValues.put(DATABASE_COL[10], wrs_group);
		initialValues.put(DATABASE_COL[11], discovery_type);
		initialValues.put(DATABASE_COL[12], win_dvr);
		initialValues.put(DATABASE_COL[13], expand);
		initialValues.put(DATABASE_COL[14], noti_flag);
		initialValues.put(DATABASE_COL[15], fw_ver);	
		initialValues.put(DATABASE_COL[16], mac);
		initialValues.put(DATABASE_COL[17], bProtocol);
		initialValues.put(DATABASE_COL[18], last_ip);
		initialValues.put(DATABASE_COL[19], remoteDVR);
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Returns true when at least one row was removed. Because _id is the primary key, a numeric
	 * rowId removes at most one row.
	 */
	public boolean deleteNote(String rowId) 
	{
		WebEye.NSLog.d(TAG,"value__"+rowId);
		// rowId is concatenated into the WHERE clause, so it has to be the plain number of an _id.
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Returns every unit with _id at index 0 and DATABASE_COL[k] at index k + 1. For example, the
	 * serial is read with getString(8) and remoteDVR with getString(20). There is no ordering
	 * clause, and the caller owns the cursor and must close it.
	 */
	public Cursor fetchAllNotes() throws SQLException 
	{
		return mDb.query(DATABASE_TABLE, new String[] {KEY_ROWID, 
				DATABASE_COL[0],//ip
				DATABASE_COL[1],//alias
				DATABASE_COL[2],//port
				DATABASE_COL[3],//id
				DATABASE_COL[4],//pwd
				DATABASE_COL[5],//str_model
				DATABASE_COL[6],//Caption, Name
				DATABASE_COL[7],//str_serial
				DATABASE_COL[8],//cnt_channel
				DATABASE_COL[9],//wrs_server
				DATABASE_COL[10],//wrs_group
				DATABASE_COL[11],//discovery_type
				DATABASE_COL[12],//win_dvr
				DATABASE_COL[13],//expand
				DATABASE_COL[14],//noti_receive
				DATABASE_COL[15],//fw_ver
				DATABASE_COL[16],//mac
				DATABASE_COL[17],//bProtoCol
				DATABASE_COL[18],//str_last_ip
				DATABASE_COL[19] // remoteDVR
		},
		null, null, null, null, null);
	}

	/**
	 * Uses the same column layout as fetchAllNotes, filtered by _id. The cursor is already moved
	 * to its first row. If no unit has this id, the cursor is empty and moveToFirst has returned
	 * false, so callers have to check it before reading.
	 */
	public Cursor fetchNote(long rowId) throws SQLException
	{
		Cursor c_mCursor = mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, 
				DATABASE_COL[0],//ip
				DATABASE_COL[1],//alias
				DATABASE_COL[2],//port
				DATABASE_COL[3],//id
				DATABASE_COL[4],//pwd
				DATABASE_COL[5],//str_model
				DATABASE_COL[6],//Caption, Name
				DATABASE_COL[7],//str_serial
				DATABASE_COL[8],//cnt_channel
				DATABASE_COL[9],//wrs_server
				DATABASE_COL[10],//wrs_group
				DATABASE_COL[11],//discovery_type
				DATABASE_COL[12],//win_dvr
				DATABASE_COL[13],//expand
				DATABASE_COL[14],//noti_receive
				DATABASE_COL[15],//fw_ver
				DATABASE_COL[16],//mac
				DATABASE_COL[17],//bProtoCol
				DATABASE_COL[18],//str_last_ip
				DATABASE_COL[19] // remoteDVR
		}, 							
		KEY_ROWID + "=" + rowId, null, null, null, null, null);
		if (c_mCursor != null) {
			c_mCursor.moveToFirst();
		}
		return c_mCursor; 
	}

	/**
	 * Overwrites all twenty columns of the row with the given _id, so callers must pass the
	 * current values for every field they do not mean to change. It returns true when a row was
	 * updated.
	 */
	public boolean updateNote(long rowId, String ip,String alias,String port, String id,String pw,String model,String name,String serial, String cnt_channel,String wrs_server_str,
			String wrs_group_str,String discovery_type,String win_dvr,String expand,String noti_flag,String fw_ver,String mac,
			String bProtocol,String last_ip,String remoteDVR) 
	{
		ContentValues args = new ContentValues();
		// A null ip is stored as "" to satisfy the NOT NULL rule on str_ip. The other columns are
		// written exactly as passed.
		if(ip != null)
			args.put(DATABASE_COL[0], ip);
		else
			args.put(DATABASE_COL[0], "");
			
		args.put(DATABASE_COL[1], alias);
		args.put(DATABASE_COL[2], port);
		args.put(DATABASE_COL[3], id );
		args.put(DATABASE_COL[4], pw);
		args.put(DATABASE_COL[5],	model );
		args.put(DATABASE_COL[6], name);
		args.put(DATABASE_COL[7], serial);
		args.put(DATABASE_COL[8], cnt_channel);
		args.put(DATABASE_COL[9], wrs_server_str);
		args.put(DATABASE_COL[10], wrs_group_str);
		args.put(DATABASE_COL[11], discovery_type);
		args.put(DATABASE_COL[12], win_dvr);
		args.put(DATABASE_COL[13], expand);
		args.put(DATABASE_COL[14], noti_flag);
		args.put(DATABASE_COL[15], fw_ver);
		args.put(DATABASE_COL[16], mac);
		args.put(DATABASE_COL[17], bProtocol);
		args.put(DATABASE_COL[18], last_ip);	
		args.put(DATABASE_COL[19], remoteDVR);			

		// As in deleteNote, rowId is placed straight into the WHERE clause. Here it is a long, so
		// only a number can appear.
		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}
}
