/*
 * Shows the event notifications stored in the archive database as a list, matches each event to a
 * registered unit, and lets the user open live view or playback for it, filter the list, or delete
 * entries. onCreate loads the units (GetUnitListDB) and then the events (GetEventListDB), which
 * binds EfficientAdapter to arrEventData. RefreshNotiList later refills that same list in place;
 * the static handler can also trigger it through mInterface. Row selection for deletion lives in
 * mylistChkData, bSelectAllCheckd, bLongClick and the visibility of layoutChk, and getView reads
 * all of them on every redraw. Discovery callbacks update this activity's own arrUnitData, but
 * opening an event looks units up in WebEye.arrUnitData.
 */
package com.obvito.WebEye;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obvito.WebEye.FingerAuth.FingerAuthActivity;
import com.obvito.WebEye.bProtocolUI.ChannelPickerB_Playback_Single;
import com.obvito.WebEye.bProtocolUI.ChannelPickerB_Single;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Implements DiscoveryInterface so that the GetUnitListNetCtrl instances started here can report
 * back through FindSubUnitSerialList and FindSubUnitList; the login and ptz callbacks do nothing.
 */
public class ActArchiveList extends Activity implements DiscoveryInterface {
	/**
	 * Units read by GetUnitListDB, plus the sub-units that FindSubUnitList appends; FindUnit,
	 * FindUnitList and getName search this list, while getUnitName and GetSelectedUnit are given
	 * WebEye.arrUnitData.
	 */
	private ArrayList<unitData> arrUnitData = new ArrayList<unitData>();
	/**
	 * The same list object is the adapter's mylist, so every reload clears and refills it in place
	 * and then calls notifyDataSetChanged; assigning a new list here would leave the adapter
	 * showing the old one.
	 */
	private ArrayList<EventInfo> arrEventData = new ArrayList<EventInfo>();
	/**
	 * Created once in GetEventListDB and then opened and closed around each query, so
	 * RefreshNotiList and the delete paths depend on onCreate having run first.
	 */
	private ArchiveDbAdapter myDB = null;
	private UnitDbAdapter myUnitDB = null;
	protected ListView listView;
	protected ActArchiveList mypoint = this;
	private EfficientAdapter List_ar;

	/**
	 * Latest created instance, which lets the static handler reach a live activity; onDestroy
	 * clears it only if a newer instance has not already replaced it.
	 */
	private static ActArchiveList mInterface;
	public static final int ENUM_RequestRefresh = 1001;
	/**
	 * Runs on the main looper, so a refresh requested from any thread with ENUM_RequestRefresh
	 * touches the views on the UI thread; the message is dropped when no instance is alive.
	 */
	public static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ENUM_RequestRefresh:
				if (mInterface != null)
					mInterface.RefreshNotiList();
				break;
			}
		}
	};

	/**
	 * Unit resolved by the last ClickUnit; the dialog callbacks read it, and FindSubUnitList
	 * copies fresh permission flags into it.
	 */
	private unitData clickSelectedUnit = null;

	private Dialog mDialog = null;
	/**
	 * Static, so it is shared across instances; together with mDialog it keeps ShowProgress from
	 * showing the dialog twice.
	 */
	private static boolean progressing = false;
	private static long progress_show_time;
	/**
	 * Created in onCreate; HideProgress posts to it, so calling HideProgress before onCreate would
	 * throw.
	 */
	private Handler Progresshandler = null;

	ImageButton btn_refresh;

	private boolean bFinger = false;

	private TextView txttitle = null;
	private TextView txtListCount = null;
	private LinearLayout layoutChk = null;
	private CheckBox chkAllCheck = null;
	private TextView txtCancel = null;
	private boolean bSelectAllCheckd = false;
	/**
	 * When true, getView restores each row's check from mylistChkData; when false it applies
	 * bSelectAllCheckd to every row.
	 */
	private boolean bLongClick = false;
	/**
	 * Position picked in the filter dialog; -1 means nothing picked, and then Find leaves the list
	 * unchanged.
	 */
	private int selectedFilter = -1;
	/**
	 * Rows marked for deletion, identified by their time and channel pair rather than by position,
	 * so marks survive a reload as long as the same rows come back.
	 */
	private ArrayList<chkData> mylistChkData = new ArrayList<chkData>();

	/**
	 * Builds the dialog only when none exists and shows it only when not already showing;
	 * progress_show_time is updated on every call.
	 */
	public synchronized void ShowProgress() {
		if (mDialog == null) {
			mDialog = new Dialog(mypoint, R.style.NewDialog);
			mDialog.setContentView(R.layout.progress);
			mDialog.setCancelable(false);
		}

		if (!progressing) {
			synchronized (mDialog) {
				mDialog.show();
				progressing = true;
			}
		}
		progress_show_time = System.currentTimeMillis();

	}

	/**
	 * Posts an empty message (what = -1) with a 1000 ms delay. Because the refresh between
	 * ShowProgress and HideProgress runs synchronously on the UI thread, the dialog stays up for
	 * about a second after the reload ends.
	 */
	public void HideProgress() {
		long lTime = 1000;
		Progresshandler.sendEmptyMessageDelayed(-1, lTime);
	}

	/**
	 * Ignores the message contents. It dismisses the dialog and drops the reference, so the next
	 * ShowProgress builds a new dialog.
	 */
	private void handleMessage(Message msg) {
		if (mDialog != null && progressing) {
			synchronized (mDialog) {
				mDialog.dismiss();
				mDialog = null;
				progressing = false;
			}
		}
	}

	/**
	 * Holds the activity weakly so a pending delayed message does not keep a finished activity
	 * alive; the message is ignored once the activity has been collected.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<ActArchiveList> mActivity;

		MyHandler(ActArchiveList activity) {
			mActivity = new WeakReference<ActArchiveList>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			ActArchiveList activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}

	/**
	 * Maps columns 0 to 18 of each unit row into unitData by index. The numeric columns go through
	 * Integer.parseInt, so a null or non-numeric value throws; the catch only closes the database,
	 * and arrUnitData keeps the rows read up to that point.
	 */
	private void GetUnitListDB() {
		try {
			myUnitDB = new UnitDbAdapter(this);
			myUnitDB.open();

			Cursor cursor = myUnitDB.fetchAllNotes();
			arrUnitData.clear();

			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				unitData d = new unitData();
				d.dbId = cursor.getString(0);
				d.str_ip = cursor.getString(1);
				d.str_alias = cursor.getString(2);
				d.num_port = Integer.parseInt(cursor.getString(3));
				d.str_id = cursor.getString(4);
				d.str_pw = cursor.getString(5);
				d.str_model = cursor.getString(6);
				// All four magic values start at 0x00FF; only models whose name contains one of
				// the three listed substrings get 0x0010 in slot 1. ClickUnit tests that slot to
				// pick the button-style dialog, which has no Playback entry.
				d.magic = new short[] { 0x00FF, 0x00FF, 0x00FF, 0x00FF };
				if (d.str_model != null
						&& (d.str_model.contains("N1080")
								|| d.str_model.contains("G1080") || d.str_model
									.contains("C1080"))) {
					d.magic[1] = 0x0010;
				}
				d.str_name = cursor.getString(7);
				d.str_serial = cursor.getString(8);

				d.cnt_channel = Integer.parseInt(cursor.getString(9));
				d.wrs_server = cursor.getString(10);
				d.wrs_group = cursor.getString(11);
				d.discovery_type = cursor.getString(12);
				d.win_dvr = Integer.parseInt(cursor.getString(13));
				d.Expand = Integer.parseInt(cursor.getString(14));
				d.NotiReceive = Integer.parseInt(cursor.getString(15));
				d.fw_ver = cursor.getString(16);
				d.mac = cursor.getString(17);
				d.bProtocol = Boolean
						.parseBoolean(cursor.getString(18));
				arrUnitData.add(d);

				// A unit with win_dvr 1 starts a network fetch of its sub-units, which answers
				// through FindSubUnitSerialList and then FindSubUnitList on this activity.
				if (d.win_dvr == 1) {
					GetUnitListNetCtrl Ctrl = new GetUnitListNetCtrl(d, this);
					Ctrl.GetUnitList();
				} else {
					WebEye.NSLog.w("NotiList", "none...");
				}

				cursor.moveToNext();
			}

			cursor.close();
			myUnitDB.close();
		} catch (NullPointerException e) {
			if (myUnitDB != null)
				myUnitDB.close();
		} catch (Exception e) {
			if (myUnitDB != null)
				myUnitDB.close();
		}

	}

	/**
	 * Must run after listView is looked up, because it binds the new adapter to it. Column 0
	 * becomes notiID and columns 1 to 10 fill the remaining fields; RefreshNotiList and the filter
	 * dialog use the same mapping.
	 */
	private void GetEventListDB() {
		myDB = new ArchiveDbAdapter(this);
		arrEventData.clear();

		myDB.open();
		// createDB runs before the first fetch on this adapter; the later reloads only open it.
		myDB.createDB();
		Cursor cursor = myDB.fetchAllNotes();
		cursor.moveToFirst(); // Sets the cursor to the first record
		while (cursor.isAfterLast() == false) {

			EventInfo elem = new EventInfo();
			elem.ip = cursor.getString(1);
			elem.port = cursor.getString(2);
			elem.id = cursor.getString(3);
			elem.password = cursor.getString(4);
			elem.serial = cursor.getString(5);
			elem.channel = cursor.getString(6);
			elem.time = cursor.getString(7);
			elem.code = cursor.getString(8);
			elem.first_check = cursor.getString(9);
			elem.channel_name = cursor.getString(10);
			elem.notiID = cursor.getString(0);
			arrEventData.add(elem);

			cursor.moveToNext();
		}
		cursor.close();
		myDB.close();

		List_ar = new EfficientAdapter(this, arrEventData);
		listView.setAdapter(List_ar);
	}

	/**
	 * Reuses the existing adapter instead of creating one, so it needs myDB, List_ar and
	 * txtListCount from onCreate. The counter shows the row count against 300, for example 12 rows
	 * gives "12/300".
	 */
	public void RefreshNotiList() {

		myDB.open();
		arrEventData.clear();
		Cursor cursor = myDB.fetchAllNotes();
		cursor.moveToFirst(); // Sets the cursor to the first record
		while (cursor.isAfterLast() == false) {
			EventInfo elem = new EventInfo();
			elem.ip = cursor.getString(1);
			elem.port = cursor.getString(2);
			elem.id = cursor.getString(3);
			elem.password = cursor.getString(4);
			elem.serial = cursor.getString(5);
			elem.channel = cursor.getString(6);
			elem.time = cursor.getString(7);
			elem.code = cursor.getString(8);
			elem.first_check = cursor.getString(9);
			elem.channel_name = cursor.getString(10);
			elem.notiID = cursor.getString(0);
			arrEventData.add(elem);

			cursor.moveToNext();
		}
		cursor.close();
		myDB.close();

		List_ar.dummychecker(0);
		List_ar.notifyDataSetChanged();
		txtListCount.setText(List_ar.getCount() + "/300");
	}

	/**
	 * mInterface and Progresshandler are set before anything can post to them. The list is loaded
	 * before the checkbox bar views are looked up; this works because rows are only laid out after
	 * onCreate returns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInterface = this;
		Progresshandler = new MyHandler(this);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.archive_list);
		listView = (ListView) this.findViewById(R.id.archive_list);
		GetUnitListDB();
		GetEventListDB();
		
		ImageButton btn_archivefilter = (ImageButton) mypoint.findViewById(R.id.btn_archivefilter);

		View.OnClickListener btn_archivefilter_listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.this_pkname.equals("WG_KPS");
				
				LayoutInflater inflater = mypoint.getLayoutInflater();
				View layoutview = inflater.inflate(R.layout.noti_search_custom_rario, null);
				RadioButton rg_btn1 = (RadioButton) layoutview.findViewById(R.id.rg_btn1);
				RadioButton rg_btn2 = (RadioButton) layoutview.findViewById(R.id.rg_btn2);
				final ListView listSearch = (ListView) layoutview.findViewById(R.id.listSearch);
				
				TextView mSearchTitle = new TextView(mypoint);
				mSearchTitle.setText(R.string.noti_filter);
				mSearchTitle.setPadding(10, 40, 10, 40);
				mSearchTitle.setGravity(Gravity.LEFT);
				mSearchTitle.setTextSize(18);
				
				// Index 0 holds the group categories used by rg_btn1, index 1 the notification
				// categories used by rg_btn2; the list opens with index 1.
				final ArrayAdapter<?> adapters[] = {
						ArrayAdapter.createFromResource(mypoint, R.array.categorytype, android.R.layout.simple_list_item_1),
						ArrayAdapter.createFromResource(mypoint, R.array.categorytype_noti, android.R.layout.simple_list_item_1) };

				listSearch.setAdapter(adapters[1]);
				
				rg_btn1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						adapters[0].notifyDataSetChanged();
						listSearch.setAdapter(adapters[0]);
					}
				});
				rg_btn2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						adapters[1].notifyDataSetChanged();
						listSearch.setAdapter(adapters[1]);
					}
				});
				listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Only records the position; the query runs when the Find button is
						// pressed. The field keeps its value between openings of the dialog.
						selectedFilter = position;
					}
				});

				AlertDialog.Builder builder = new AlertDialog.Builder(mypoint);
				// The positive button carries the cancel label and only dismisses; the negative
				// button carries the Find label and runs the query.
				builder = builder.setIcon(null)
					.setPositiveButton(R.string.cancel_button_label, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
					.setNegativeButton(R.string.Find, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if(selectedFilter >= 0) {
									myDB.open();
									arrEventData.clear();
									Cursor cursor = null;
									// rg_btn2 filters by a single category position and rg_btn1 by
									// a group position; the rows are then read with the same
									// column mapping as the full load.
									if (rg_btn2.isChecked()) {
										cursor = myDB.fetchNotesWithFilter(selectedFilter);
									} else if (rg_btn1.isChecked()) {
										cursor = myDB.fetchNotesWithFilterGroup(selectedFilter);
									}
									cursor.moveToFirst(); // Sets the cursor to the first record
									while (cursor.isAfterLast() == false) {
										EventInfo elem = new EventInfo();
										elem.ip = cursor.getString(1);
										elem.port = cursor.getString(2);
										elem.id = cursor.getString(3);
										elem.password = cursor.getString(4);
										elem.serial = cursor.getString(5);
										elem.channel = cursor.getString(6);
										elem.time = cursor.getString(7);
										elem.code = cursor.getString(8);
										elem.first_check = cursor.getString(9);
										elem.channel_name = cursor.getString(10);
										elem.notiID = cursor.getString(0);
										arrEventData.add(elem);

										cursor.moveToNext();
									}
									cursor.close();
									myDB.close();

									// After filtering, the all-check box is cleared and the
									// checkbox bar hidden; the next getView then finds the bar
									// hidden and empties mylistChkData.
									List_ar.dummychecker(0);
									List_ar.notifyDataSetChanged();
									txtListCount.setText(List_ar.getCount() + "/300");
									if (chkAllCheck != null) {
										chkAllCheck.setChecked(false);
									}
									if(layoutChk != null) {
										layoutChk.setVisibility(View.INVISIBLE);
									}
								}
								dialog.dismiss();
							}
						})
					.setView(layoutview)
					.setCustomTitle(mSearchTitle);

				AlertDialog alert = builder.create();
				alert.show();

				// Runs after show() so the window exists. The dialog is sized to 90% of the
				// visible width and 70% of the visible height; a 1080 x 1920 frame gives 972 x
				// 1344.
				Rect displayRectangle = new Rect();
				Window window = mypoint.getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
				alert.getWindow().setLayout((int) (displayRectangle.width() * 0.9f),
						(int) (displayRectangle.height() * 0.7f));
			}
		};
		btn_archivefilter.setOnClickListener(btn_archivefilter_listener);
		
		ImageButton btn_archivelistClear = (ImageButton) mypoint.findViewById(R.id.btn_archivelistClear);
		// Acts in steps: a first press with the bar hidden only reveals the checkboxes; a later
		// press with nothing marked shows a toast; with the all-check box set it asks to delete
		// everything; otherwise it asks before deleting the marked rows.
		View.OnClickListener btn_archivelistClearListioner = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					if (arrEventData.size() > 0) {

						if (layoutChk.getVisibility() == View.INVISIBLE) {
							layoutChk.setVisibility(View.VISIBLE);
							bSelectAllCheckd = false;
							bLongClick = true;
							chkAllCheck.setChecked(bSelectAllCheckd);
							List_ar.notifyDataSetChanged();
							return;
						}
						if (!chkAllCheck.isChecked() && mylistChkData != null && mylistChkData.size() == 0) {
							Toast.makeText(getApplicationContext(), R.string.msg_delete_noti_nodata, Toast.LENGTH_SHORT)
									.show();
							return;
						}

						if (chkAllCheck.isChecked()) {
							deleteAll();
						} else {

							AlertDialog.Builder alt_bld = new AlertDialog.Builder(mypoint);
							alt_bld.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// arrEventData is not changed inside the loop, so index i
									// stays valid while deleteNotRegUnit removes the database row.
									// Each matched mark is removed so it cannot match again.
									// Example: marks {(t1, c2)} and rows [(t0, c1), (t1, c2)]
									// delete only row 1.
									for (int i = 0; i < arrEventData.size(); i++) {
										if (mylistChkData.size() > 0) {
											for (int j = 0; j < mylistChkData.size(); j++) {
												if (arrEventData.get(i).time.equals(mylistChkData.get(j).time)
														&& arrEventData.get(i).channel
																.equals(mylistChkData.get(j).channel)) {
													deleteNotRegUnit(i);

													mylistChkData.remove(j);
													break;
												}
											}
										}
									}

									// With bLongClick set, the reloaded rows take their checks
									// from whatever marks are left in mylistChkData.
									bLongClick = true;
									RefreshNotiList();
								}
							});

							alt_bld.setNegativeButton(R.string.time_picker_cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});

							alt_bld.setMessage(getResources().getString(R.string.msg_delete_noti_confirm));

							alt_bld.show();

						}
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		btn_archivelistClear.setOnClickListener(btn_archivelistClearListioner);

		btn_refresh = (ImageButton) mypoint.findViewById(R.id.btn_archiverefresh);

		View.OnClickListener btnReflashListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reload runs synchronously between ShowProgress and the delayed HideProgress;
				// afterwards selection mode is left, and the next redraw clears mylistChkData.
				ShowProgress();
				RefreshNotiList();
				HideProgress();
				chkAllCheck.setChecked(false);
				layoutChk.setVisibility(View.INVISIBLE);
			}
		};

		btn_refresh.setOnClickListener(btnReflashListener);

		txttitle = (TextView) findViewById(R.id.txttitle);
		txtListCount = (TextView) findViewById(R.id.txtListCount);
		layoutChk = (LinearLayout) findViewById(R.id.layoutChk);
		layoutChk.setVisibility(View.INVISIBLE);
		chkAllCheck = (CheckBox) findViewById(R.id.chkAllCheck);
		chkAllCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing bLongClick makes getView apply bSelectAllCheckd to every row. With the
				// box checked it also rebuilds mylistChkData from every row; otherwise it empties
				// it.
				if (chkAllCheck.isChecked()) {
					bSelectAllCheckd = true;
				} else {
					bSelectAllCheckd = false;
				}
				bLongClick = false;
				List_ar.notifyDataSetChanged();
			}
		});

		txtCancel = (TextView) findViewById(R.id.txtCancel);
		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves selection mode. With the bar hidden, the next redraw unchecks all rows
				// and empties mylistChkData.
				bSelectAllCheckd = false;
				chkAllCheck.setChecked(bSelectAllCheckd);
				layoutChk.setVisibility(View.INVISIBLE);
				bLongClick = false;
				List_ar.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onResume() {
		// onResume runs on the UI thread, so runOnUiThread calls this Runnable straight away;
		// wrapping it in a Thread only supplies run(), and no new thread is started. Any open
		// selection mode is closed before the reload.
		runOnUiThread(new Thread(new Runnable() {
			public void run() {
				try {
					if (layoutChk.getVisibility() == View.VISIBLE) {
						chkAllCheck.setChecked(false);
						layoutChk.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {
				}
				RefreshNotiList();
			}
		}));
		super.onResume();

		// Applies only for the two package names listed. When the FINGER_AUTH preference is on and
		// onPause flagged a trip to the background, the flag is consumed and fingerprint
		// authentication opens once.
		if (Utility.this_pkname.equals("WG_WEB") || Utility.this_pkname.equals("WG_CCTV")) {
			bFinger = SharedPreference.getBooleanSharedPreference(mypoint, "FINGER_AUTH", false);

			if (bFinger && Utility.bFingerStateNoti) {
				Utility.bFingerStateNoti = false;

				Intent i = new Intent(mypoint, FingerAuthActivity.class);
				i.putExtra("ActivityFingerFlag", "ArchiveList");
				i.setPackage(Utility.webEyePackageName(getApplicationContext()));
				startActivity(i);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Utility.bListBackPress = true;
		
		// Setting Utility.bFingerStateNoti here is what makes the next onResume ask for
		// fingerprint authentication.
		if(Utility.isApplicationSentToBackground(mypoint)) Utility.bFingerStateNoti = true;
	}

	@Override
	protected void onDestroy() {
		if (mInterface == this)
			mInterface = null;
		super.onDestroy();
	}

	/**
	 * Draws one row per element of mylist, the same list object as arrEventData; getItem and
	 * getItemId both return the position.
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<EventInfo> mylist = null;
		private int dummy = 0;

		public EfficientAdapter(Context context, ArrayList<EventInfo> list) {
			mInflater = LayoutInflater.from(context);
			mylist = list;
		}

		/**
		 * Only stores the argument in dummy.
		 */
		public void dummychecker(int input) {
			dummy = input;
		}

		@Override
		public int getCount() {

			return mylist.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the ViewHolder stored in the view's tag when a recycled row view is passed
			// in; otherwise it inflates the row and caches its four child views.
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_2text, null);

				holder = new ViewHolder();
				holder.maintext = (TextView) convertView.findViewById(R.id.maintext);
				holder.subtext = (TextView) convertView.findViewById(R.id.subtext);
				holder.chk = (CheckBox) convertView.findViewById(R.id.chk);
				holder.subLayout2 = (LinearLayout) convertView.findViewById(R.id.subLayout2);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String maintext = new String();

			// name1 is looked up by serial (type 2) and name2 by IP (type 1). The serial name is
			// used unless it is missing or the not-registered text; then the IP name takes its
			// place, and if that is also unusable the two values are joined with null read as
			// empty.
			String name1 = getUnitName(mylist.get(position).serial, 2, WebEye.arrUnitData);
			String name2 = getUnitName(mylist.get(position).ip, 1, WebEye.arrUnitData);

			if (name1 == null && name2 == null) {
				if (Utility.this_pkname.equals("WG_KPS")) {
					name1 = getString(R.string.kps_InvalidUnit);
				} else {
					name1 = getString(R.string.InvalidUnit);
				}
			} else {
				if (name1 == null || name1.equals(getString(R.string.msg_not_registered_unit))) {
					if (name2 == null || name2.equals(getString(R.string.msg_not_registered_unit))) {
						if (name1 == null) {
							name1 = "";
						}
						name1 = name1 + (name2 == null ? "" : name2);
					} else
						name1 = name2;
				}
			}

			maintext = name1;

			holder.maintext.setText(maintext);

			// Display time
			SimpleDateFormat dayTime = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
			// The stored time is in seconds; multiplying by 1000 gives the milliseconds Date
			// expects, for example "60" becomes 60000 ms. A non-numeric time throws.
			Date date = new Date(Long.parseLong(mylist.get(position).time) * 1000);
			String str_time = dayTime.format(date);

			EventTranslator translator = new EventTranslator();
			translator.setContext(getApplicationContext());

			String subtext = new String();
			// 채널명 및 이벤트명
			if (mylist.get(position).channel_name != null && !mylist.get(position).channel_name.equals("")) {
				if (Integer.parseInt(mylist.get(position).code) == 903
						|| Integer.parseInt(mylist.get(position).code) == 904
						|| Integer.parseInt(mylist.get(position).code) == 902
						|| Integer.parseInt(mylist.get(position).code) == 906) {
					subtext = str_time + " :  (번호" + mylist.get(position).channel + ") "
							+ translator.translate(Integer.parseInt(mylist.get(position).code),
									Integer.parseInt(mylist.get(position).channel));
				} else if (Integer.parseInt(mylist.get(position).code) == 901) {
					subtext = str_time + " : " + translator.translate(Integer.parseInt(mylist.get(position).code),
							Integer.parseInt(mylist.get(position).channel));
				} else {
					subtext = str_time + " :  (" + mylist.get(position).channel_name + ") "
							+ translator.translate(Integer.parseInt(mylist.get(position).code),
									Integer.parseInt(mylist.get(position).channel));
				}
			} else {
				subtext = str_time + " : "
						+ translator.translate(Integer.parseInt(mylist.get(position).code),
								Integer.parseInt(mylist.get(position).channel));
			}

			// 롱클릭 하면 체크박스 표시되도록처리
			if (layoutChk.getVisibility() == View.VISIBLE) {
				holder.chk.setVisibility(View.VISIBLE);
				holder.chk.setPadding(15, 0, 0, 0);
				if (bLongClick) {
					if (mylistChkData != null) {
						if (mylistChkData.size() > 0) {
							// Finds the mark with the same time and channel and shows its stored
							// state; if nothing matches, the row ends up unchecked.
							for (int k = 0; k < mylistChkData.size(); k++) {
								if (mylistChkData.get(k).time.equals(mylist.get(position).time)
										&& mylistChkData.get(k).channel.equals(mylist.get(position).channel)) {
									holder.chk.setChecked(mylistChkData.get(k).bCheck);
									break;
								} else {
									holder.chk.setChecked(false);
								}
							}
						} else {
							holder.chk.setChecked(false);
						}
					}
				} else {
					holder.chk.setChecked(bSelectAllCheckd);
					if (chkAllCheck.isChecked()) {
						if (mylistChkData != null) {
							synchronized (mylistChkData) {
								mylistChkData.clear();
								for (int j = 0; j < mylist.size(); j++) {
									chkData data = new chkData();
									data.time = mylist.get(j).time;
									data.channel = mylist.get(j).channel;
									data.bCheck = true;
									mylistChkData.add(data);
								}
							}
						}
					} else {
						if (mylistChkData != null) {
							mylistChkData.clear();
						}
					}
				}

			} else {
				// With the bar hidden, every bind empties mylistChkData, so hiding the bar and
				// redrawing throws away the selection.
				holder.chk.setChecked(false);
				holder.chk.setVisibility(View.INVISIBLE);
				// 전체 해제했을때 초기화...
				if (mylistChkData != null)
					mylistChkData.clear();
			}

			// Views are recycled, so the position tags and the listeners are set again on every
			// bind; the listeners read the position back from the tag.
			holder.chk.setTag(position);
			holder.chk.setPadding(15, 50, 0, 10);
			holder.chk.setOnClickListener(m_onLvItemCheckBoxClickListener);

			holder.maintext.setTag(position);
			holder.maintext.setTextSize(15);
			holder.maintext.setPadding(15, 25, 0, 10);
			holder.maintext.setOnClickListener(m_onLvItemClickListener);
			holder.maintext.setOnLongClickListener(m_onLvItemLongClickListener);

			holder.subtext.setText(subtext);
			holder.subtext.setTag(position);
			holder.subtext.setPadding(75, 0, 0, 25);
			holder.subtext.setTextColor(Color.parseColor("#666666"));
			holder.subtext.setOnClickListener(m_onLvItemClickListener);
			holder.subtext.setOnLongClickListener(m_onLvItemLongClickListener);

			// first_check "0" gives the row a tinted background and any other number gives white;
			// ClickUnit sets it to "1" after recording the change in the database. A non-numeric
			// value throws.
			if (Integer.parseInt(mylist.get(position).first_check) == 0) {
				holder.maintext.setBackgroundColor(Color.parseColor("#CCECF5"));
				holder.subtext.setBackgroundColor(Color.parseColor("#CCECF5"));
				holder.subLayout2.setBackgroundColor(Color.parseColor("#CCECF5"));
			} else {
				holder.maintext.setBackgroundColor(Color.parseColor("#FFFFFF"));
				holder.subtext.setBackgroundColor(Color.parseColor("#FFFFFF"));
				holder.subLayout2.setBackgroundColor(Color.parseColor("#FFFFFF"));
			}
			return convertView;
		}

		/**
		 * Type 1 compares the argument with str_serial and any other type with str_ip. It returns
		 * the alias of the first match, or the not-registered text when there is no match or the
		 * alias is null.
		 */
		private String getName(String serial, int type) {
			unitData selecteUnit = null;

			for (Iterator<unitData> iter = arrUnitData.iterator(); iter.hasNext();) {
				unitData d = iter.next();
				if (type == 1) {
					if (d.str_serial != null && d.str_serial.equals(serial)) {
						selecteUnit = d;
						break;
					}
				} else {
					if (d.str_ip != null && d.str_ip.equals(serial)) {
						selecteUnit = d;
						break;
					}
				}
			}

			String Name = null;
			if (selecteUnit != null) {
				Name = selecteUnit.str_alias;
			}

			return (Name == null) ? getString(R.string.msg_not_registered_unit) : Name;
		}

		/**
		 * Unchecking removes this row's mark; checking adds a mark only if none exists yet. The
		 * all-check box is then synced by count, for example 3 marks on 3 rows checks it and 2 of
		 * 3 clears it.
		 */
		private View.OnClickListener m_onLvItemCheckBoxClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					int glob_position = (Integer) v.getTag();

					if (mylistChkData != null) {
						boolean bExist = false;

						if (!((CheckBox) v).isChecked()) {
							for (int i = 0; i < mylistChkData.size(); i++) {
								if (mylistChkData.get(i).time.equals(mylist.get(glob_position).time)
										&& mylistChkData.get(i).channel.equals(mylist.get(glob_position).channel)) {
									mylistChkData.remove(i);
									break;
								}
							}
						} else if (mylistChkData.size() != 0) {
							for (int i = 0; i < mylistChkData.size(); i++) {
								if (mylistChkData.get(i).time.equals(mylist.get(glob_position).time)
										&& mylistChkData.get(i).channel.equals(mylist.get(glob_position).channel)) {
									bExist = true;
									break;
								}
							}
							if (!bExist) {
								chkData data = new chkData();
								data.time = mylist.get(glob_position).time;
								data.channel = mylist.get(glob_position).channel;
								data.bCheck = ((CheckBox) v).isChecked();
								mylistChkData.add(data);
							}
						} else {
							chkData data = new chkData();
							data.time = mylist.get(glob_position).time;
							data.channel = mylist.get(glob_position).channel;
							data.bCheck = ((CheckBox) v).isChecked();
							mylistChkData.add(data);
						}

						if (mylistChkData.size() == mylist.size()) {
							chkAllCheck.setChecked(true);
						} else if (mylistChkData.size() < mylist.size()) {
							chkAllCheck.setChecked(false);
						}
					}

				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (ClassCastException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		/**
		 * Opens the event dialog for the tagged row and then redraws, so the background change
		 * from ClickUnit shows up.
		 */
		private View.OnClickListener m_onLvItemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					int glob_position = (Integer) v.getTag();
					mypoint.ClickUnit(glob_position);
					runOnUiThread(new Thread(new Runnable() {
						public void run() {
							notifyDataSetChanged();
						}
					}));
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
			}
		};

		/**
		 * Enters selection mode and marks the pressed row. For the main text, the first child of
		 * its parent is assumed to be the row checkbox and is checked directly. Returning true
		 * consumes the press, so no click follows.
		 */
		private View.OnLongClickListener m_onLvItemLongClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				try {
					layoutChk.setVisibility(View.VISIBLE);
					bSelectAllCheckd = false;
					chkAllCheck.setChecked(bSelectAllCheckd);
					bLongClick = true;
					boolean bExist = false;

					int glob_position = (Integer) v.getTag();

					// 리스트 길게 눌러서 삭제관련 처리
					if (v.getId() == R.id.maintext) {
						ViewGroup layout = (ViewGroup) v.getParent();
						CheckBox chk = (CheckBox) layout.getChildAt(0);
						chk.setChecked(true);
					}

					if (mylistChkData != null) {
						if (mylistChkData.size() != 0) {
							for (int i = 0; i < mylistChkData.size(); i++) {
								if (mylistChkData.get(i).time.equals(mylist.get(glob_position).time)
										&& mylistChkData.get(i).channel.equals(mylist.get(glob_position).channel)) {
									bExist = true;
									break;
								}
							}
						}

						if (!bExist) {
							chkData data = new chkData();
							data.time = mylist.get(glob_position).time;
							data.channel = mylist.get(glob_position).channel;
							data.bCheck = true;
							mylistChkData.add(data);
						}

						if (mylistChkData.size() == mylist.size()) {
							chkAllCheck.setChecked(true);
						} else if (mylistChkData.size() < mylist.size()) {
							chkAllCheck.setChecked(false);
						}
					}

					runOnUiThread(new Thread(new Runnable() {
						public void run() {
							notifyDataSetChanged();
						}
					}));
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (ClassCastException e) {
					e.printStackTrace();
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		};

		class ViewHolder {
			TextView maintext;
			LinearLayout subLayout2;
			TextView subtext;
			CheckBox chk;
		}

	}

	/**
	 * Same lookup as the adapter's getName: type 1 matches str_serial, any other type matches
	 * str_ip, and the not-registered text stands in when there is no alias.
	 */
	private String getName(String port, int type) {
		unitData selecteUnit = null;

		for (Iterator<unitData> iter = arrUnitData.iterator(); iter.hasNext();) {
			unitData d = iter.next();
			if (type == 1) {
				if (d.str_serial != null && d.str_serial.equals(port)) {
					selecteUnit = d;
					break;
				}
			} else {
				if (d.str_ip != null && d.str_ip.equals(port)) {
					selecteUnit = d;
					break;
				}
			}
		}

		String Name = null;
		if (selecteUnit != null) {
			Name = selecteUnit.str_alias;
		}

		return (Name == null) ? getString(R.string.msg_not_registered_unit) : Name;
	}

	/**
	 * Type 1 matches the argument against str_ip, any other type against str_serial. With more
	 * than one match, the alias of the first unit whose bFind is 1 wins, otherwise the first
	 * match; that alias may be null. Example: two units share a serial and only the second has
	 * bFind 1, so the second alias is returned.
	 */
	private String getUnitName(String serial, int type, ArrayList<unitData> arrList) {
		unitData selecteUnit = null;
		int unit_count = 0;
		String Name = null;

		for (unitData d : arrList) {
			if (type == 1) {
				if (d.str_ip != null && d.str_ip.equals(serial)) {
					selecteUnit = d;
					unit_count++;
				}
			} else {
				if (d.str_serial != null && d.str_serial.equals(serial)) {
					selecteUnit = d;
					unit_count++;
				}
			}
		}

		// Only in this branch can null come back, when the chosen unit's alias is null; the
		// single-match path falls back to the not-registered text.
		if (unit_count > 1) {
			if (selecteUnit == null) {
				selecteUnit = null;
			}
			String[] str_name = new String[unit_count];
			int[] bFindList = new int[unit_count];
			int position = 0;
			for (unitData d : arrList) {
				if (type == 1) {
					if (d.str_ip != null && d.str_ip.equals(serial)) {
						if (d.bFind == 1)
							bFindList[position] = 1;
						else
							bFindList[position] = 0;
						str_name[position] = d.str_alias;
						position++;
					}
				} else {
					if (d.str_serial != null && d.str_serial.equals(serial)) {
						if (d.bFind == 1)
							bFindList[position] = 1;
						else
							bFindList[position] = 0;
						str_name[position] = d.str_alias;
						position++;
					}
				}
			}

			for (int i = 0; i < position; i++) {
				if (bFindList[i] == 1) {
					selecteUnit = null;
					Name = str_name[i];
					break;
				}
			}

			if (Name == null)
				Name = str_name[0];

			return Name;

		} else {
			if (selecteUnit != null) {
				Name = selecteUnit.str_alias;
			}

			return (Name == null) ? getString(R.string.msg_not_registered_unit) : Name;
		}

	}

	/**
	 * The matching rule depends on win_dvr: 0 matches the serial or the IP plus port, 2 matches
	 * the serial only, 3 matches the IP plus port; units with any other win_dvr are never chosen.
	 * Returns null when nothing matches.
	 */
	private unitData GetSelectedUnit(EventInfo item) {
		unitData selecteUnit = null;
		unitData find_unit = null;
		int unit_count = 0;

		for (int i = 0; i < WebEye.arrUnitData.size(); i++) {
			unitData d = WebEye.arrUnitData.get(i);
			if (d.win_dvr == 0) {
				if (d.str_serial != null && d.str_serial.equals(item.serial)
						|| (d.str_ip.equals(item.ip) && d.num_port == Integer.parseInt(item.port))) {
					selecteUnit = d;
					unit_count++;
				}
			} else if (d.win_dvr == 2) {
				if (d.str_serial.equals(item.serial)) {
					selecteUnit = d;
					unit_count++;
				}
			} else if (d.win_dvr == 3) {
				if (d.str_ip.equals(item.ip) && d.num_port == Integer.parseInt(item.port)) {
					selecteUnit = d;
					unit_count++;
				}
			}
		}

		// When several units match, the first one with bFind 1 wins and otherwise the first match,
		// the same choice getUnitName makes for names.
		if (unit_count > 1) {
			if (selecteUnit == null) {
				selecteUnit = null;
			}
			unitData[] selecteUnit_tmp = new unitData[unit_count];
			int position = 0;

			for (int i = 0; i < WebEye.arrUnitData.size(); i++) {
				unitData d = WebEye.arrUnitData.get(i);
				if (d.win_dvr == 0) {
					if ((d.str_serial != null && d.str_serial.equals(item.serial))
							|| (d.str_ip.equals(item.ip) && d.num_port == Integer.parseInt(item.port))) {
						selecteUnit_tmp[position] = d;
						position++;
					}
				} else if (d.win_dvr == 2) {
					if (d.str_serial.equals(item.serial)) {
						selecteUnit_tmp[position] = d;
						position++;
					}
				} else if (d.win_dvr == 3) {
					if (d.str_ip.equals(item.ip) && d.num_port == Integer.parseInt(item.port)) {
						selecteUnit_tmp[position] = d;
						position++;
					}
				}
			}

			for (int i = 0; i < position; i++) {
				if (selecteUnit_tmp[i].bFind == 1) {
					find_unit = selecteUnit_tmp[i];
					selecteUnit = null;
					break;
				}
			}
			if (find_unit == null)
				find_unit = selecteUnit_tmp[0];

			return find_unit;
		} else {
			return selecteUnit;
		}
	}

	/**
	 * type 0 opens live view and type 1 opens playback. The target screen depends on
	 * discovery_type, bProtocol and app_staticname, and the unit's connection details travel as
	 * intent extras.
	 */
	private void StartActivity(int type, EventInfo item, unitData unit) {

		boolean bInvalidUnit = false;
		Intent i;

		// 이 앱들에서는 시스템 이벤트로 화면을 열지 않음
		if ((Utility.this_pkname.equals("WG_WEB") || Utility.this_pkname.equals("WG_CCTV")
				|| Utility.this_pkname.equals("WG_SMART"))
				&& IsSystemEventCode(Integer.parseInt(item.code))) {
			Toast.makeText(getApplicationContext(), R.string.noti_fail_noChannel, Toast.LENGTH_LONG).show();

			return;
		}

		// Since && binds tighter than ||, this reads as (no parent and no id) or no IP or no
		// serial; any of these blocks the launch.
		if (unit.parent == null && unit.str_id == null || unit.str_ip == null || unit.str_serial == null) {
			if (Utility.this_pkname.equals("WG_KPS")) {
				Toast.makeText(getApplicationContext(), R.string.kps_incomplete_unit_info, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(), R.string.incomplete_unit_info, Toast.LENGTH_LONG).show();
			}
			bInvalidUnit = true;
		}

		if (!bInvalidUnit) {
			if (unit.discovery_type.equals("p2p")) {
				if (type == 0) { // real time
					if (unit.bProtocol) {
						i = new Intent(mypoint, ChannelPickerB_Single.class);
					} else {
						i = new Intent(mypoint, ActMonitorP2P.class);
					}
				} else { // archive
					if (unit.bProtocol) {
						i = new Intent(mypoint, ChannelPickerB_Playback_Single.class);
					} else {
						i = new Intent(mypoint, ActPlaybackP2P.class);
					}

				}
			} else {
				if (this.getString(R.string.app_staticname).equals("WG_EBELL")) {
					if (type == 0) { // real time
						i = new Intent(mypoint, ChannelPicker.class);
					} else { // archive
						i = new Intent(mypoint, ChannelPicker_Playback.class);
					}
					i.putExtra("startFlag", 1);
					i.putExtra("channel_enable", unit.ChannelEnable[0]);

				} else if (this.getString(R.string.app_staticname).equals("WG_MARTEYE")) {
					if (type == 0) { // real time
						i = new Intent(mypoint, ChannelPicker_MartEye.class);
					} else { // archive
						i = new Intent(mypoint, ChannelPicker_Playback.class);
					}
					i.putExtra("startFlag", 1);
					i.putExtra("channel_enable", unit.ChannelEnable[0]);

				} else {
					if (type == 0) { // real time
						i = new Intent(mypoint, ActMonitor.class);
					} else { // archive
						i = new Intent(mypoint, ActPlayback.class);
					}

				}
			}

			i.putExtra("add_alias", unit.str_alias);
			// Sub-units (win_dvr 2) are reached through their parent, so the parent's address,
			// port and credentials are sent instead of their own.
			if (unit.win_dvr == 2) {
				i.putExtra("add_ip", unit.parent.str_ip);
				i.putExtra("add_port", Integer.toString(unit.parent.num_port));
				i.putExtra("add_id", unit.parent.str_id);
				i.putExtra("add_pw", unit.parent.str_pw);
			} else {
				i.putExtra("add_ip", unit.str_ip);
				i.putExtra("add_port", Integer.toString(unit.num_port));
				i.putExtra("add_id", unit.str_id);
				i.putExtra("add_pw", unit.str_pw);
			}

			i.putExtra("bssluse", unit.istls);
			i.putExtra("win_dvr", unit.win_dvr);
			i.putExtra("add_serial", unit.str_serial);
			int ch = Integer.parseInt(item.channel);
			i.putExtra("channelNum", ch);
			i.putExtra("cnt_channel", Integer.toString(unit.cnt_channel));
			i.putExtra("channel_picker", 100);

			String str_time = item.time;
			// Playback starts a little before the event: 10 s for code 0x0030 and 5 s for every
			// other code, so time 1000 gives 990 or 995. A non-positive time gives -1.
			if (type == 1) { // archive
				double playTime = Double.parseDouble(str_time);
				if (playTime > 0) {
					if (Integer.parseInt(item.code) == 0x0030) {
						playTime -= 10;
					} else {
						playTime -= 5;
					}
				} else {
					playTime = -1;
				}

				i.putExtra("playTime", (int) playTime);
			}

			if (unit.magic != null)
				i.putExtra("add_magic", unit.magic);
			else
				WebEye.NSLog.w("Listener", "magic number is null");

			// For sub-units, the permission flags are stored in shared preferences for the started
			// screen.
			if (unit.win_dvr == 2) {
				// 구독장비에 대한 권한정보 쉐어드에 저장
				SharedPreference.putSharedPreference(mypoint, "bsubUnitConnectAuth", unit.bsubUnitConnectAuth);
				// 구독장비푸쉬채널정보
				SharedPreference.putSharedPreference(mypoint, "bUseRdsSubUnitPushLive", unit.bUseRdsSubUnitPushLive);
				SharedPreference.putSharedPreference(mypoint, "bUseRdsPushAuth", unit.bUseRdsPushAuth);
			}
			
			i.setPackage(Utility.webEyePackageName(getApplicationContext()));
			startActivity(i);
		}
	}

	/**
	 * Deletes only the database row whose id is the notiID of that position; the in-memory list is
	 * left alone, so callers reload with RefreshNotiList. Errors such as a bad position or a
	 * non-numeric id are swallowed.
	 */
	private void deleteNotRegUnit(final int position) {
		try {
			final EventInfo eventInfo = arrEventData.get(position);
			if (eventInfo == null) {
				return;
			}

			myDB.open();
			myDB.deleteNotiRecord(Long.parseLong(eventInfo.notiID));
			myDB.close();
		} catch (Exception e) {
		}
	}

	/**
	 * After OK, empties the table and the shown list, resets the counter to "0/300" and leaves
	 * selection mode; Cancel and back-out do nothing.
	 */
	private void deleteAll() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mypoint);
		builder.setIcon(null).setTitle(R.string.msg_delete_noti_confirm)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						myDB.open();
						myDB.clearTable();
						arrEventData.clear();
						List_ar.notifyDataSetChanged();
						myDB.close();

						txtListCount.setText("0/300");
						bSelectAllCheckd = false;
						chkAllCheck.setChecked(bSelectAllCheckd);
						layoutChk.setVisibility(View.INVISIBLE);
					}
				}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
		builder.create().show();
	}

	/**
	 * Resolves the event's unit and keeps it in clickSelectedUnit for the dialog callbacks. It
	 * checks that the unit is usable and that the event has a channel, marks the event as read,
	 * then shows either a button dialog or a list of Live, Playback, Delete and Cancel.
	 */
	public void ClickUnit(final int position) {
		final EventInfo sel_unit = arrEventData.get(position);

		unitData selectedUnit = null;
		selectedUnit = GetSelectedUnit(sel_unit);
		clickSelectedUnit = selectedUnit;

		// Sub-units that use push permission get their parent's sub-unit list fetched again;
		// FindSubUnitList then updates this unit's flags while the dialog is up.
		if (clickSelectedUnit != null && clickSelectedUnit.win_dvr == 2 && clickSelectedUnit.bUseRdsPushAuth) {
			// RDS 푸쉬 구독장비 인증을 위해
			GetUnitListNetCtrl Ctrl = new GetUnitListNetCtrl(clickSelectedUnit.parent, this);
			Ctrl.GetUnitList();
		}

		// With a resolved unit and more than 100 units, the availability check is skipped;
		// otherwise a missing unit or any bFind other than 1 shows an alert and stops.
		if (clickSelectedUnit != null && WebEye.curr_unit_count > 100) {
		} else {
			if (clickSelectedUnit == null || clickSelectedUnit.bFind == 0 || clickSelectedUnit.bFind != 1) {
				String strmsg = "";
				if (Utility.this_pkname.equals("WG_KPS"))
					strmsg = getResources().getString(R.string.kps_msg_selected_unit_not_available);
				else
					strmsg = getResources().getString(R.string.msg_selected_unit_not_available);

				AlertDialog.Builder alt_bld = new AlertDialog.Builder(mypoint);
				alt_bld.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alt_bld.setMessage(strmsg);
				alt_bld.show();
				return;
			}
		}

		String ip = sel_unit.ip;
		int port_n = Integer.parseInt(sel_unit.port);
		String unit_serial = sel_unit.serial;
		int channel_n = Integer.parseInt(sel_unit.channel);
		String strChannel_name = sel_unit.channel_name;
		String tmpTime = sel_unit.time;
		double playTime = Double.parseDouble(tmpTime);
		if (!(playTime > 0))
			playTime = -1;

		int eventCode = Integer.parseInt(sel_unit.code);

		// A channel of zero or less cannot be opened, so only a toast is shown and the event stays
		// unread.
		if (channel_n <= 0) {

			EventTranslator translator = new EventTranslator();
			Toast.makeText(getApplicationContext(), R.string.noti_fail_noChannel, Toast.LENGTH_LONG).show();

			return;
		}

		// The read state is saved to the database and copied into the in-memory row, so the redraw
		// after the click removes the highlight without a reload.
		myDB.open();
		myDB.changeNotiState(Long.parseLong(sel_unit.notiID));
		myDB.close();
		sel_unit.first_check = "1";

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String eventMessasge = null;
		String unitName = getUnitName(unit_serial, 2, WebEye.arrUnitData);
		String unitName2 = getUnitName(ip, 1, WebEye.arrUnitData);
		String moduleName;

		// The serial name is preferred, then the IP name; not-registered results count as empty.
		// Example: "Front" by serial and not-registered by IP gives "Front"; two not-registered
		// results give an empty name.
		if (unitName == null && unitName2 == null) {
			if (Utility.this_pkname.equals("WG_KPS")) {
				moduleName = getString(R.string.kps_InvalidUnit);
			} else {
				moduleName = getString(R.string.InvalidUnit);
			}

		} else {
			if (unitName == null || unitName.equals(getString(R.string.msg_not_registered_unit))) {
				unitName = "";
			}
			if (unitName2 == null || unitName2.equals(getString(R.string.msg_not_registered_unit))) {
				unitName2 = "";
			}
			moduleName = unitName.length() > 0 ? unitName : unitName2;
		}

		SimpleDateFormat dayTime = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		Date date = new Date(((long) (playTime * 1000)));
		String str_time = dayTime.format(date);

		EventTranslator translator = new EventTranslator();
		translator.setContext(getApplicationContext());
		if (strChannel_name.equals("")) {
			eventMessasge = translator.translate(eventCode, channel_n) + " at " + str_time;
		} else {
			if (eventCode == 903 || eventCode == 904 || eventCode == 902 || eventCode == 906) {
				eventMessasge = str_time + " :  (번호" + channel_n + ") "
						+ translator.translate(eventCode, channel_n);
			} else if (eventCode == 901) {
				eventMessasge = str_time + " : " + translator.translate(eventCode, channel_n);
			} else {

				eventMessasge = " (" + strChannel_name + ") " + translator.translate(eventCode, channel_n) + " at "
						+ str_time;
			}
		}

		// The title is the unit name in brackets followed by the event text, for example "[Front]"
		// plus the message.
		builder.setTitle(String.format("[%s]", moduleName).concat(eventMessasge));

		CharSequence[] ArrayChoice = { getString(R.string.Live), getString(R.string.Playback),
				getString(R.string.Delete), getString(R.string.time_picker_cancel) };

		// Units with no magic or with 0x0010 in slot 1 get only Live, Delete and Cancel buttons;
		// all other units get the four-item list, which includes Playback.
		if (clickSelectedUnit.magic == null || clickSelectedUnit.magic[1] == 0x0010) {
			builder.setCancelable(true).setPositiveButton(R.string.Live, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					StartActivity(0, sel_unit, clickSelectedUnit);
				}
			}).setNeutralButton(R.string.Delete, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					AlertDialog.Builder alt_bld = new AlertDialog.Builder(mypoint);
					alt_bld.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							deleteNotRegUnit(position);
							RefreshNotiList();
						}
					});

					alt_bld.setNegativeButton(R.string.time_picker_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});

					alt_bld.setMessage(getResources().getString(R.string.msg_delete_noti_confirm));

					alt_bld.show();

				}
			}).setNegativeButton(R.string.time_picker_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		} else {
			builder.setCancelable(true).setItems(ArrayChoice, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {

					switch (item) {
					case 0: {
						// Live view of a sub-unit with push permission is refused when it has
						// neither connect permission nor push-live permission. With push-live
						// permission only, it is allowed while the event is still inside the
						// unit's allowed time window.
						if (clickSelectedUnit.win_dvr == 2 && clickSelectedUnit.bUseRdsPushAuth) {
							if (!clickSelectedUnit.bsubUnitConnectAuth
									&& !clickSelectedUnit.bUseRdsSubUnitPushLive) {
								Toast.makeText(getApplicationContext(), getString(R.string.rds_live_noti_auth),
										Toast.LENGTH_LONG).show();
								return;
							} else {
								if (!checkRdsPushLiveInvalidTime(sel_unit.time, clickSelectedUnit.useRdsPushEventTime)
										&& !clickSelectedUnit.bsubUnitConnectAuth) {
									Toast.makeText(getApplicationContext(),
											getString(R.string.error_msg_push_live_invalid_timeout),
											Toast.LENGTH_LONG).show();
									return;
								}
							}
						}
						StartActivity(0, sel_unit, clickSelectedUnit);
					}
						break;
					case 1: {
						// Playback of a sub-unit always needs connect permission.
						if (clickSelectedUnit.win_dvr == 2 && !clickSelectedUnit.bsubUnitConnectAuth) {
							Toast.makeText(getApplicationContext(), getString(R.string.rds_live_noti_auth),
									Toast.LENGTH_LONG).show();
							return;
						}
						StartActivity(1, sel_unit, clickSelectedUnit);
					}
						break;
					case 2: {

						AlertDialog.Builder alt_bld = new AlertDialog.Builder(mypoint);
						alt_bld.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								deleteNotRegUnit(position);
								RefreshNotiList();
							}
						});

						alt_bld.setNegativeButton(R.string.time_picker_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						alt_bld.setMessage(getResources().getString(R.string.msg_delete_noti_confirm));
						alt_bld.show();
					}
						break;
					case 3:
						dialog.cancel();
						break;
					default:

					}
				}
			});
		}

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Elapsed seconds are (now in ms - eventTime x 1000) / 1000, compared with delayMs in the same
	 * units. Example: an event 30 s old with delayMs 60 gives true. A time that cannot be parsed
	 * gives false.
	 */
	private boolean checkRdsPushLiveInvalidTime(String eventTime, int delayMs) {
		int alarm_after_time = 0;
		try {

			alarm_after_time = (int) ((System.currentTimeMillis() - Long.parseLong(eventTime) * 1000) / 1000);

			if (alarm_after_time <= delayMs) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void loginOK(JWebEyeParm curParam) {

	}

	@Override
	public void loginFail(JWebEyeParm curParam, int error) {
		
	}

	@Override
	public void loginOK(int channel_id) {

	}

	/**
	 * p2p units match on IP alone; other units need the same IP and port and must not be
	 * sub-units. Only the first match takes the reported bFind.
	 */
	@Override
	public void FindUnit(unitData item) {
		int size = arrUnitData.size();

		for (int i = 0; i < size; i++) {
			unitData d = arrUnitData.get(i);
			if (item.discovery_type.equals("p2p")) {
				if (d != null) {
					if (d.str_ip.equals(item.str_ip)) {
						d.bFind = item.bFind;
						return;
					}
				}
			} else {
				if (d != null && d.str_ip.equals(item.str_ip) && d.num_port == item.num_port && d.win_dvr != 2) {
					d.bFind = item.bFind;
					return;
				}
			}
		}
	}

	/**
	 * Marks as found the first unit whose non-empty serial equals the reported serial, ignoring
	 * case.
	 */
	@Override
	public void FindUnitList(DiscoveryNetCtrl.DiscoveryInfo item) {
		if (item == null)
			return;

		int size = arrUnitData.size();

		for (int i = 0; i < size; i++) {
			unitData d = arrUnitData.get(i);

			if (d.str_serial != null && d.str_serial.length() != 0
					&& d.str_serial.compareToIgnoreCase(item.SerialNum) == 0) {
				d.bFind = 1;
				break;
			}
		}
	}

	/**
	 * Asks the controller for site information; its answer arrives through FindSubUnitList.
	 */
	@Override
	public void FindSubUnitSerialList(GetUnitListNetCtrl Ctrl) {
		Ctrl.RequestSiteInfo();
	}

	/**
	 * Finds the parent with win_dvr 1 whose dbId is the same String object as parentDbID and
	 * stores the sub-unit list on it. It then swaps that parent's old children in arrUnitData for
	 * the new ones and redraws the list.
	 */
	@Override
	public void FindSubUnitList(String parentDbID, ArrayList<unitData> sublist) {
		int size = arrUnitData.size();

		for (int i = 0; i < size; i++) {
			unitData d = arrUnitData.get(i);
			if (d.win_dvr == 1) {
				if (d.dbId == parentDbID) {
					d.sitelist = sublist;
					// 권한체크
					if (clickSelectedUnit != null && clickSelectedUnit.bUseRdsPushAuth) {
						if (sublist != null || sublist.size() > 0) {
							for (int j = 0; j < sublist.size(); j++) {
								if (clickSelectedUnit.str_serial.equals(sublist.get(j).str_serial)) {
									clickSelectedUnit.bsubUnitConnectAuth = sublist.get(j).bsubUnitConnectAuth;
									clickSelectedUnit.bUseRdsSubUnitPushLive = sublist.get(j).bUseRdsSubUnitPushLive;
									clickSelectedUnit.bUseRdsPushAuth = sublist.get(j).bUseRdsPushAuth;
									clickSelectedUnit.useRdsPushEventTime = sublist.get(j).useRdsPushEventTime;
									break;
								}
							}
						}
					}

					// Walks backwards so that removing an entry does not shift the entries still
					// to be checked.
					for (int k = arrUnitData.size() - 1; k >= 0; k--) {
						if (arrUnitData.get(k).parent == d)
							arrUnitData.remove(k);
					}

					// Each new child is linked to the parent and tagged as win_dvr 2, which is how
					// GetSelectedUnit and StartActivity recognise sub-units. The outer loop breaks
					// right after, so growing the list does not disturb it.
					for (unitData element : d.sitelist) {
						element.win_dvr = 2;
						element.parent = d;
						arrUnitData.add(element);
					}

					break;
				}
			}
		}

		// The callback may arrive off the UI thread, so the redraw is posted to it.
		runOnUiThread(new Thread(new Runnable() {
			public void run() {
				List_ar.dummychecker(0);
				List_ar.notifyDataSetChanged();
			}
		}));
	}

	/**
	 * Returns true only for the codes listed; StartActivity refuses to open these events for three
	 * of the package names.
	 */
	private boolean IsSystemEventCode(int evtCode) {
		int code = evtCode;

		if (code == 0x0300 || code == 0x0302 || code == 0x0304 || code == 0x0316 || code == 0x031e || code == 0x0324
				|| code == 0x0333) // 시스템 메시지
		{
			return true;
		}

		if (code == 0x0070 || code == 0x0071 || code == 0x0072)
		{
			return true;
		}

		if (code == 0x0379 || code == 0x037A || code == 0x037B || code == 0x037C || code == 0x037D || code == 0x037E
				|| code == 0x037F || code == 0x0380 || code == 0x0381) {
			return true;
		}

		return false;
	}

	@Override
	public void ptzSensorStatus(boolean[] sensorEn, short[] sensorVal) {
		
	}

	@Override
	public void ptzDisconnect(int errorType) {
		
	}

	/**
	 * One notification row as read from the archive table. Every field is the raw column string,
	 * and callers parse port, channel, time, code and first_check when they need them.
	 */
	public class EventInfo {
		String ip;
		String port;
		String id;
		String password;
		String serial;
		String channel;
		String time;
		String code;
		String first_check;
		String channel_name;
		String notiID;

		/**
		 * Returns 1 when port, channel and code parse as integers and time parses as a double,
		 * otherwise 0.
		 */
		public int checkValidation() {

			try {
				int num = Integer.parseInt(port);
				num = Integer.parseInt(channel);
				Double d_time = Double.parseDouble(time);
				num = Integer.parseInt(code);

			} catch (Exception e) {
				return 0;
			}
			return 1;
		}
	}

	/**
	 * Marks a row for deletion by its time and channel; bCheck is the state getView shows in
	 * selection mode.
	 */
	class chkData {
		String time;
		String channel;
		boolean bCheck;
	}
}
