/*
 * Shows a recorder's system log and event log in two lists that a ViewFlipper swaps, for one
 * connection described by the launching intent's extras. A tab, date or time control calls
 * showProgress, posts a list-clear message and opens a fresh connection through requestSystemLog
 * or requestEventLog. The login and log callbacks (loginOK, onSystemLogRange, onSystemLog,
 * onHDDStatus, onPlaybackLog) fill the lists and post a finish message. The handler then sorts the
 * list, hides the progress overlay and disconnects. The four calendars, category, filter and
 * progress flags are shared by all of these, and a 20-second timeout ends the wait when no reply
 * arrives.
 */
package com.obvito.WebEye;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.lang.ref.WeakReference;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ActLog extends Activity
		implements ConfigInterface, PlaybackInterface, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
	/**
	 * Cap on entries kept in either list; both onPlaybackLog and onSystemLog stop adding at this
	 * count.
	 */
	public static final int LOG_ITEM_MAX = 1000;
	private static final int MAX_WAITING_TIME = 1000 * 20;
	private static final int DATE_DIALOG_ID = 0;
	private static final int CATEGORY_DIALOG_ID = 1;
	private static final int FROM_TIME_DIALOG_ID = 2;
	private static final int TO_TIME_DIALOG_ID = 3;
	private static final int DIALOG_YES_NO_MESSAGE = 4;
	private static final int DIALOG_POP_UP_LOG_ITEM_TEXT = 5;
	/**
	 * Values of category and parm.category that select the system tab or the event tab.
	 */
	static final int SYSTEM_LOG = 3;
	static final int EVENT_LOG = 4;
	
    private static final String TAG = "Webeye_ActLog";
    
	/**
	 * Message codes handled by handleMessage on the UI thread; network callbacks post these
	 * instead of touching views directly.
	 */
	private static final int MSG_DELETE_PROGRESS_TIME_OUT = 1;
	private static final int MSG_DELETE_PROGRESS_LOGIN_FAIL = 2;
	private static final int MSG_CONNECTION_FAILED = 3;
	private static final int MSG_SET_DATE_TIME = 4;
	private static final int MSG_PLAYBACK_LOG_MAX = 5;
	private static final int MSG_PLAYBACK_LOG_RECEIVE_FINISH = 6;
	private static final int MSG_CONFIG_LOG_RECEIVE_FINISH = 7;
	private static final int MSG_EVENT_LISTVIEW_CLEAR = 8;
	private static final int MSG_SYSTEM_LISTVIEW_CLEAR = 9;
	private static final int MSG_CALL_SYSTEM_LOG = 10;
	private static final int MSG_CALL_EVENT_LOG = 11;
	
	static final int WESPEVT_SENSOR_ON = 16;
	static final int WESPEVT_SENSOR_OFF = 17;
	static final int WESPEVT_MOTION_DETECT_ON = 18;
	static final int WESPEVT_MOTION_DETECT_OFF = 19;
	static final int WESPEVT_NET_EVENT_ON = 22;
	static final int WESPEVT_NET_EVENT_OFF = 23;
	static final int WESPEVT_SITE_CONNECTED = 24;
	static final int WESPEVT_SITE_DISCONNECTED = 25;
	static final int WESPEVT_SITE_DISCONNECTED_CONT = 26;
	static final int WESPEVT_PREALARM_START = 32;
	static final int WESPEVT_POSTALARM_STOP = 34;
	static final int WESPEVT_NO_VIDEO = 48;
	static final int WESPEVT_VIDEO_DETECTED = 50;
	static final int WESPEVT_TEXT_INPUT = 96;
	static final int WESPEVT_NO_VIDEO_CONTINUE = 100;
	static final int WESPEVT_MANUAL_REC_START = 112;
	static final int WESPEVT_MANUAL_REC_STOP = 113;
	static final int WESPEVT_BOOKMARK = 114;
	static final int WESPEVT_FIREALARM = 115;
	static final int WESPEVT_FIREALARM_OFF = 116;
	static final int WESPEVT_REC_START = 256;
	static final int WESPEVT_REC_STOP = 257;
	
	Button btn_category;
	Button btn_calendar;
	Button btn_beforeday;
	Button btn_nextday;
	Button btn_fromtime;
	Button btn_totime;
	Button btn_beforetime;
	Button btn_nexttime;
	ListView system_listview;
	ListView event_listview;
	ViewFlipper flipper;
	ImageButton btn_systemlog;
	ImageButton btn_eventlog;
	
	LogArrayAdapter system_adapter;
	LogArrayAdapter event_adapter;
	ArrayList<LogItem> system_list = null;
	ArrayList<LogItem> event_list = null;
	
	/**
	 * Requested window: mfrom_Cal is the start and mto_Cal the end of the span sent with each log
	 * request.
	 */
	public Calendar mfrom_Cal = null;
	public Calendar mto_Cal = null;
	/**
	 * Bounds of the recorded data as reported by the device; the date, time and day-step controls
	 * clamp the window to them.
	 */
	public Calendar mfirstCal = null;
	public Calendar mlastCal = null;
	
	private ConfigNetCtrl configCtrl = null;
	private PlaybackNetCtrl pbCtrl = null;
	public JWebEyeParm parm = null;
	
	private FrameLayout progress_layout;
	/**
	 * Starts at -1 so the first call to btnSystemLog or btnEventLog passes its "not already
	 * selected" check; set to 0 before jumping to playback so the tab is reloaded on return.
	 */
	public int category = -1;	// SYSTEM_LOG or EVENT_LOG
	/**
	 * Index chosen in the category dialog; 0 keeps every event, and other values select code
	 * groups in onPlaybackLog.
	 */
	public int filter = 0;	// filter event log
	/**
	 * onProgress and isFinish together decide whether a pending timeout message still has anything
	 * to do.
	 */
	private boolean onProgress = false;
	private boolean isDestroy = false;
	private boolean isFinish = false;
	/**
	 * Item last clicked; the pop-up dialog code reads its text, channel and time.
	 */
	private LogItem selected = null; // clicked item
	private AlertDialog pop_up_dialog = null;
	/**
	 * Replaced by the clicked view's root context on each item click, and used for string lookups
	 * and for starting playback.
	 */
	Context	myContext = this;
	
	private int channel_enable = 0;
	private int channel_picker = 0;
	private int cnt_channel = 0;
	public String startTabSelector;
	/**
	 * True while the event list holds only the "no text" placeholder, so onItemClick then opens no
	 * pop-up.
	 */
	private boolean no_logtext = false;
	
	/**
	 * Set when the user jumps to playback; on the next event-tab load it suppresses the progress
	 * overlay and the list clear, and loginOK or loginFail reset it.
	 */
	private boolean isFromPlabackPage = false;
	
	EventTranslator translator = null;
	
	private Handler mHandler = null;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	//Set not to display title	
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	//Progress bar in the title
    	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    	
    	//Set View
    	setContentView(R.layout.log);
    	// The handler holds the activity only weakly, so messages still pending after destruction
    	// are dropped.
    	mHandler = new MyHandler(this);
    	
    	translator = new EventTranslator();
    	translator.setContext(getApplicationContext());
    	
    	txt_title = (TextView) findViewById(R.id.log_txt_title);
    	
    	btn_category = (Button) findViewById(R.id.btn_category);
    	btn_calendar = (Button) findViewById(R.id.btn_calander);
    	btn_beforeday = (Button) findViewById(R.id.btn_beforeday);
    	btn_nextday = (Button) findViewById(R.id.btn_nextday);
    	btn_fromtime = (Button) findViewById(R.id.btn_fromtime);
    	btn_totime = (Button) findViewById(R.id.btn_totime);
    	btn_beforetime = (Button) findViewById(R.id.btn_beforetime);
    	btn_nexttime = (Button) findViewById(R.id.btn_nexttime);
    	
    	system_listview = (ListView) findViewById(R.id.systemlist);
    	event_listview = (ListView) findViewById(R.id.eventlist);
    	
    	flipper = (ViewFlipper) findViewById(R.id.log_flipper);
    	btn_systemlog = (ImageButton) findViewById(R.id.Btn_SysLog);
    	btn_eventlog = (ImageButton) findViewById(R.id.Btn_EvntLog);
    	progress_layout = (FrameLayout) findViewById(R.id.progress_layout);
    	 
    	//Receive information from Intent
    	Intent intent = this.getIntent();
    	final JWebEyeParm tmpparm;
    	parm = new JWebEyeParm();
    	final String alias = intent.getStringExtra("add_action");
    	// cnt_channel and add_port arrive as strings; Integer.parseInt throws
    	// NumberFormatException if either is missing or not numeric.
    	cnt_channel = Integer.parseInt(intent.getStringExtra("cnt_channel"));
    	tmpparm = parm;
    	tmpparm.alias = intent.getStringExtra("add_alias");
    	tmpparm.username = intent.getStringExtra("add_id");
    	tmpparm.password = intent.getStringExtra("add_pw");
    	tmpparm.port = Integer.parseInt(intent.getStringExtra("add_port"));
    	tmpparm.address = intent.getStringExtra("add_ip");
    	tmpparm.win_dvr = intent.getIntExtra("win_dvr", 0);
    	tmpparm.serial = intent.getStringExtra("add_serial");
    	tmpparm.magicNum = intent.getShortArrayExtra("add_magic");
    	tmpparm.cnt_channel = cnt_channel;
    	tmpparm.bSSL = intent.getBooleanExtra("bssluse", false);
    	channel_enable = intent.getIntExtra("channel_enable", 0);
    	channel_picker = intent.getIntExtra("channel_picker", 0);

    	// The class loader is set before the bundle is read so that its StreamInfo parcelables can
    	// be resolved.
    	intent.setExtrasClassLoader(StreamInfo.class.getClassLoader());
    	
    	Bundle playbackStreams = intent.getBundleExtra("bundle");
    	tmpparm.playbackstream1 = playbackStreams == null ? null : (StreamInfo) playbackStreams.getParcelable("playbackStream1");
    	tmpparm.playbackstream2 = playbackStreams == null ? null : (StreamInfo) playbackStreams.getParcelable("playbackStream2");
    	
    	// The activity registers itself on the parameter object so the network controllers built
    	// from parm can call back into it.
    	tmpparm.webeyeService = this;
    	
    	final String[] str_item_logtype = getResources().getStringArray(R.array.logtype);
    	
		system_list = new ArrayList<LogItem>();
		event_list = new ArrayList<LogItem>();
		// Each adapter wraps the same list object kept in the field, so adding to system_list or
		// event_list and then calling notifyDataSetChanged updates the screen.
		system_adapter = new LogArrayAdapter(system_list);
		event_adapter = new LogArrayAdapter(event_list);
		system_listview.setAdapter(system_adapter);
		system_listview.setOnItemLongClickListener(this);
		event_listview.setAdapter(event_adapter);
		event_listview.setOnItemLongClickListener(this);
		event_listview.setOnItemClickListener(this);
		
		// The add_action extra names which tab to open first; onResume compares it with the
		// logtype array.
		this.startTabSelector = alias;
	
		//Cancel Button
		findViewById(R.id.ccbtn_cancel).setVisibility(View.INVISIBLE);
    }	
    
    @Override
	protected void onResume() {
		super.onResume();
		
		final String[] str_item_logtype = getResources().getStringArray(R.array.logtype);
		
		// The tab is opened through a posted message, so it loads after onResume returns. Because
		// the tab methods ignore a tab that is already current, resuming again does not reload
		// unless category was reset.
		if(this.startTabSelector.compareTo(str_item_logtype[0]) == 0) {
    		mHandler.obtainMessage(MSG_CALL_SYSTEM_LOG).sendToTarget();
    	}
    	else {	// for Event_Log
    		mHandler.obtainMessage(MSG_CALL_EVENT_LOG).sendToTarget();
    	}
	}
    
	@Override
	protected void onDestroy() {
		// Set before the controllers are torn down so that a loginFail arriving during teardown
		// does not post ConnectionFailed.
		isDestroy = true;
		if(pbCtrl != null) {
			pbCtrl.onDisconnect();
			pbCtrl = null;
		}
		if(configCtrl != null) {
			configCtrl.onDisconnect();
			configCtrl = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View view, int index, long id) {
		// Later string lookups and the playback launch use this context.
		myContext = view.getRootView().getContext();
		if( category == EVENT_LOG ) {
			WebEye.NSLog.d(TAG, "Item " + index + " Long Clicked");
			// The index is range-checked against the list because the adapter may be showing a
			// list the handler has just cleared.
			if( index >= 0 && index < event_list.size() ) {
			selected = event_list.get(index);
			WebEye.NSLog.d(TAG, "Item " + " : " + selected.msg);
		    	if( selected != null )
		    		showDialog(DIALOG_POP_UP_LOG_ITEM_TEXT);
			}
    	}
    	else {	// system log
    		WebEye.NSLog.d(TAG, "Item " + index + " Long Clicked");
			if( index >= 0 && index < system_list.size() ) {
			selected = system_list.get(index);
			WebEye.NSLog.d(TAG, "Item " + " : " + selected.msg);
			// The "no search results" placeholder opens no dialog; every other message is split on
			// runs of four spaces and each piece is put on its own line, so "a    b" shows as "a"
			// then "b".
			if( selected.msg != null
					&& !selected.msg.equals(getString(R.string.No_search_results))) {
				String strr = "";
				String stra[] = selected.msg.split("    ");
				for(int i=0; i<stra.length; i++) {
					if( i > 0 ) strr += "\n";
					strr += stra[i];
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setPositiveButton(R.string.Confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing except close the dialog box
                                dialog.dismiss();
                            }
                        });
				builder.setMessage(strr);
				builder.show();
			}
			}
		}
	    // Returning false leaves the long press unconsumed.
	    return false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int index, long id) {
		myContext = view.getRootView().getContext();
		if( category == EVENT_LOG ) {
			WebEye.NSLog.d(TAG, "Item " + index + " Long Clicked");
			if( index >= 0 && index < event_list.size() ) {
				selected = event_list.get(index);
				WebEye.NSLog.d(TAG, "Item " + " : " + selected.msg);
				// The pop-up is skipped while the list holds only the no-text placeholder.
				if( !no_logtext ) showDialog(DIALOG_POP_UP_LOG_ITEM_TEXT);
			}
		}
		else {	// system log
			WebEye.NSLog.d(TAG, "Item " + index + " Long Clicked");
			if( index >= 0 && index < system_list.size() ) {
				selected = system_list.get(index);
				WebEye.NSLog.d(TAG, "Item " + " : " + selected.msg);
				if( selected.msg != null
						&& !selected.msg.equals(getString(R.string.No_search_results))) {
					// A managed dialog is built only once per id, so when it already exists its
					// message is replaced here with the newly selected item's text before it is
					// shown again.
					if( pop_up_dialog != null ) {
						String strr = "";
						String stra[] = selected.msg.split("    ");
						for(int i=0; i<stra.length; i++) {
							if( i > 0 ) strr += "\n";
							strr += stra[i];
						}
						pop_up_dialog.setMessage(strr);
					}
					showDialog(DIALOG_POP_UP_LOG_ITEM_TEXT);
				}
			}
		}
	}

	/**
	 * Covers the screen with a clickable overlay so other controls take no input while a request
	 * is pending; isFinish is cleared so the timeout can act for this request.
	 */
	public void showProgress() {
		WebEye.NSLog.d(TAG, "showProgress");
		progress_layout.setVisibility(View.VISIBLE);
		progress_layout.setClickable(true);
		onProgress = true;
		isFinish = false;
		// Arms the timeout: after MAX_WAITING_TIME (20 000 ms) the handler removes the progress
		// even if no reply has arrived. An earlier request's pending timeout is dropped first.
		mHandler.removeMessages(MSG_DELETE_PROGRESS_TIME_OUT);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_DELETE_PROGRESS_TIME_OUT), MAX_WAITING_TIME);
	}
	
	/**
	 * Ends the wait from any path: timeout, login failure or a finished log. The str argument is
	 * only logged. An empty event list gets the "no text" placeholder whatever tab is open, and
	 * the date and time bars are refreshed from the calendars.
	 */
	public void deleteProgress(String str) {
		Log.d(TAG, ">>>event log count delete Progress : " + str + " size " + event_list.size());
		if( event_list.size() == 0 ) {
			LogItem _item = new LogItem();
			_item.msg = getString(R.string.EventLog_NoText);
			event_list.add(_item);
			no_logtext = true;
		}
		setDateTime();
		onProgress = false;
		progress_layout.setVisibility(View.GONE);
		progress_layout.setClickable(false);
	}
	
	/**
	 * The result is posted to the handler because this may run off the UI thread. An arg1 of 1
	 * makes the handler show a toast and finish the activity, and 0 does nothing there.
	 */
	public void ConnectionFailed(boolean bServerDown) {
		Log.d(TAG, "ConnectionFailed");
		Message msg = mHandler.obtainMessage(MSG_CONNECTION_FAILED);
		msg.arg1 = (bServerDown) ? 1 : 0;
		mHandler.sendMessage(msg);
	}
	/**
	 * Applies a new start time, clamps it to the recorded range, pushes the end time past it, and
	 * then asks whether to reload.
	 */
	private TimePickerDialog.OnTimeSetListener mfromTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// 23:59 becomes 23:58 so that the end time can still be set one minute later on the
			// same day.
			if( ((hourOfDay) == 23) && ((minute) == 59) ) minute -= 1;
			mfrom_Cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			mfrom_Cal.set(Calendar.MINUTE, minute);
			long from = mfrom_Cal.getTimeInMillis();
			long first = mfirstCal.getTimeInMillis();
			long last = mlastCal.getTimeInMillis();
			// A start at or after the last record gives the last hour before it: from = last minus
			// one hour, to = last. A start before the first record is moved up to the first
			// record.
			if (from >= last) {
				mfrom_Cal = (Calendar)mlastCal.clone();
				mto_Cal = (Calendar)mlastCal.clone();
				mfrom_Cal.add(Calendar.HOUR_OF_DAY, -1);
			}
			else if (from < first) {
				mfrom_Cal = (Calendar)mfirstCal.clone();
			}
			// keep the to time at least one minute after the from time
			if ((mto_Cal.get(Calendar.HOUR_OF_DAY) < mfrom_Cal.get(Calendar.HOUR_OF_DAY)) ||
				((mto_Cal.get(Calendar.HOUR_OF_DAY) == mfrom_Cal.get(Calendar.HOUR_OF_DAY) ) &&
				(mto_Cal.get(Calendar.MINUTE) <= mfrom_Cal.get(Calendar.MINUTE)))) {
				mto_Cal.set(Calendar.HOUR_OF_DAY, mfrom_Cal.get(Calendar.HOUR_OF_DAY));
				mto_Cal.set(Calendar.MINUTE, mfrom_Cal.get(Calendar.MINUTE));
				mto_Cal.add(Calendar.MINUTE, 1);
			}
			// Only the calendars change here; the confirm dialog decides whether the new window is
			// loaded now or only shown.
			showDialog(DIALOG_YES_NO_MESSAGE);
		}
	};
	private TimePickerDialog.OnTimeSetListener mtoTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// 00:00 becomes 00:01 so that the start time can still be set one minute earlier on
			// the same day.
			if( ((hourOfDay) == 0) && ((minute) == 0) ) minute += 1;
			mto_Cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			mto_Cal.set(Calendar.MINUTE, minute);
			long to = mto_Cal.getTimeInMillis();
			long first = mfirstCal.getTimeInMillis();
			long last = mlastCal.getTimeInMillis();
			// An end at or before the first record gives the first hour: from = first, to = first
			// plus one hour. An end after the last record is cut back to the last record.
			if (to <= first) {
				mfrom_Cal = (Calendar)mfirstCal.clone();
				mto_Cal = (Calendar)mfirstCal.clone();
				mto_Cal.add(Calendar.HOUR_OF_DAY, 1);
			}
			else if (to > last) {
				mto_Cal = (Calendar)mlastCal.clone();
			}
			// keep the from time at least one minute before the to time
			if ((mfrom_Cal.get(Calendar.HOUR_OF_DAY) > mto_Cal.get(Calendar.HOUR_OF_DAY))
				|| ((mfrom_Cal.get(Calendar.HOUR_OF_DAY) == mto_Cal.get(Calendar.HOUR_OF_DAY)) &&
				(mfrom_Cal.get(Calendar.MINUTE) >= mto_Cal.get(Calendar.MINUTE)))) {
				mfrom_Cal.set(Calendar.HOUR_OF_DAY, mto_Cal.get(Calendar.HOUR_OF_DAY));
				mfrom_Cal.set(Calendar.MINUTE, mto_Cal.get(Calendar.MINUTE));
				mfrom_Cal.add(Calendar.MINUTE, -1);
			}
			showDialog(DIALOG_YES_NO_MESSAGE);
		}
	};
	
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				WebEye.NSLog.d(TAG, "onDateSet");
				
	            // Both calendars move to the picked day and keep their hours and minutes;
	            // out-of-range days snap to the first or last hour of the records.
	            mfrom_Cal.set(year, monthOfYear, dayOfMonth);
	            mto_Cal.set(year, monthOfYear, dayOfMonth);
	            long from = mfrom_Cal.getTimeInMillis();
	            long first = mfirstCal.getTimeInMillis();
				long last = mlastCal.getTimeInMillis();
				if (from < first) {
					mfrom_Cal = (Calendar)mfirstCal.clone();
					mto_Cal = (Calendar)mfirstCal.clone();
					mto_Cal.add(Calendar.HOUR_OF_DAY, 1);
				}
				else if (from > last) {
					mfrom_Cal = (Calendar)mlastCal.clone();
	            	mto_Cal = (Calendar)mlastCal.clone();
					mfrom_Cal.add(Calendar.HOUR_OF_DAY, -1);
				}
	            showDialog(DIALOG_YES_NO_MESSAGE);
			}
		};	 
	
	/**
	 * Resets the window to the last hour: with now at 14:30 the range is 13:30 to 14:30. Both
	 * bounds start at now and are later widened by the device's reply.
	 */
	private void setDefaultDateTime() {
		mfrom_Cal = Calendar.getInstance();
		mto_Cal = Calendar.getInstance();
		mfirstCal = Calendar.getInstance();
		mlastCal = Calendar.getInstance();
		mfrom_Cal.setTimeInMillis(mto_Cal.getTimeInMillis()-(60*60*1000));
		
		// The event-log case falls through so the event tab refreshes the time bar and the date
		// bar, while the system tab refreshes only the date bar.
		switch (category) {
		case EVENT_LOG:
			setTimeBar();
		case SYSTEM_LOG:
			setDateBar();
			break;
		}
	}
	
	private void setDateTime() {
		setDateBar();
		setTimeBar();
	}
	
	private void setDateBar() {
		// Month is shown one-based because Calendar.MONTH counts from 0.
		String from_date = Integer.toString(mfrom_Cal.get(Calendar.YEAR)) + "-" +
    		Integer.toString(mfrom_Cal.get(Calendar.MONTH) + 1) + "-" +
    		Integer.toString(mfrom_Cal.get(Calendar.DAY_OF_MONTH));
		
    	btn_calendar.setText(from_date);
    	// Dates are packed as year*10000 + month*100 + day so that a single number comparison
    	// orders them; month index 4, day 7 gives year*10000 + 407. The same packing is applied to
    	// both bounds.
    	long from = mfrom_Cal.get(Calendar.YEAR)*10000 +
    				mfrom_Cal.get(Calendar.MONTH)*100 +
    				mfrom_Cal.get(Calendar.DAY_OF_MONTH);
    	long last = 0, first = 0;
    	if(mlastCal != null) last = mlastCal.get(Calendar.YEAR)*10000 +
    				mlastCal.get(Calendar.MONTH)*100 +
    				mlastCal.get(Calendar.DAY_OF_MONTH);
    	if (mfirstCal != null) first = mfirstCal.get(Calendar.YEAR)*10000 +
    				mfirstCal.get(Calendar.MONTH)*100 + 
    				mfirstCal.get(Calendar.DAY_OF_MONTH);
    	btn_beforeday.setEnabled(true);
    	btn_beforeday.setTextColor(Color.parseColor("#ffffff"));
    	btn_nextday.setEnabled(true);
    	btn_nextday.setTextColor(Color.parseColor("#ffffff"));
		// Next-day is greyed out when the shown day is on or after the last record's day, and
		// previous-day when it is on or before the first record's day; both start enabled.
		if(from >= last) {
			btn_nextday.setEnabled(false);
			btn_nextday.setTextColor(Color.parseColor("#777777"));
		}
		if(from <= first) {
			btn_beforeday.setEnabled(false);
			btn_beforeday.setTextColor(Color.parseColor("#777777"));
		}
	}
	
	private void setTimeBar() {
		// printTime gives "yy/MM/dd HH:mm:ss"; the eight date characters and the space make nine,
		// so substring(9) keeps only "HH:mm:ss".
		String from = printTime(mfrom_Cal).substring(9);
    	btn_fromtime.setText(from);

    	String to = printTime(mto_Cal).substring(9);
    	btn_totime.setText(to);
    	long fromtime = mfrom_Cal.get(Calendar.YEAR)*100000000 +
					mfrom_Cal.get(Calendar.MONTH)*1000000 + 
					mfrom_Cal.get(Calendar.DAY_OF_MONTH)*10000 +
					mfrom_Cal.get(Calendar.HOUR_OF_DAY)*100 + 
					mfrom_Cal.get(Calendar.MINUTE);
		long last = 0, first = 0;
		if(mlastCal != null) last = mlastCal.get(Calendar.YEAR)*100000000 +
					mlastCal.get(Calendar.MONTH)*1000000 + 
					mlastCal.get(Calendar.DAY_OF_MONTH)*10000 + 
					(mlastCal.get(Calendar.HOUR_OF_DAY)-1)*100 +
					mlastCal.get(Calendar.MINUTE);
		if(mfirstCal != null) first = mfirstCal.get(Calendar.YEAR)*100000000 +
					mfirstCal.get(Calendar.MONTH)*1000000 + 
					mfirstCal.get(Calendar.DAY_OF_MONTH)*10000 + 
					mfirstCal.get(Calendar.HOUR_OF_DAY)*100 +
					mfirstCal.get(Calendar.MINUTE);
		// Three cases on the start time: at or past the upper key only previous-hour stays active,
		// at or before the first key only next-hour stays active, and anywhere between both are
		// active.
		if(fromtime >= last) {
			btn_beforetime.setEnabled(true);
			btn_beforetime.setTextColor(Color.parseColor("#ffffff"));
			btn_nexttime.setEnabled(false);
			btn_nexttime.setTextColor(Color.parseColor("#777777"));
		} else if(fromtime <= first) {
			btn_beforetime.setEnabled(false);
			btn_beforetime.setTextColor(Color.parseColor("#777777"));
			btn_nexttime.setEnabled(true);
			btn_nexttime.setTextColor(Color.parseColor("#ffffff"));
		} else {
			btn_beforetime.setEnabled(true);
			btn_beforetime.setTextColor(Color.parseColor("#ffffff"));
			btn_nexttime.setEnabled(true);
			btn_nexttime.setTextColor(Color.parseColor("#ffffff"));
		}
	
	}
	
	/**
	 * Accepts a time only when the playback controller holds a range with neither bound equal to
	 * -1 and the time lies inside it, ends included; with no controller every item is rejected.
	 */
	private boolean checktime(long fromtime) {
		if(pbCtrl != null && pbCtrl.lastfromtime != -1 && pbCtrl.lasttotime != -1
			&& fromtime >= pbCtrl.lastfromtime && fromtime <= pbCtrl.lasttotime)
			return true;
		return false;
	}
	
	/**
	 * Each request tears down the previous connection and logs in again on a new controller. A
	 * nonzero Login result is treated as the server being down, which finishes the activity.
	 */
	private void requestSystemLog() {
		if( configCtrl != null ) {
			configCtrl.onDisconnect();
			configCtrl = null;
		}
		if( configCtrl == null ) {
			// monNum is set to 1 on the shared parm before each new controller is built from it.
			parm.monNum = 1;
			configCtrl = new ConfigNetCtrl(parm);
			configCtrl.sni = "wesp.config";
			if (0 != configCtrl.Login()) {
				Log.e(TAG, "requestSystemLog : connection failed");
				ConnectionFailed(true);
			}
		}
	}
	private void requestEventLog() {
		// The event log uses the same reconnect-per-request scheme with a playback controller; the
		// actual log request is sent from onHDDStatus.
		if( pbCtrl != null ) {
			pbCtrl.onDisconnect();
			pbCtrl = null;
		}
		if( pbCtrl == null ) {
			parm.monNum = 1;
			pbCtrl = new PlaybackNetCtrl(parm);
			if (0 != pbCtrl.Login()) {
				ConnectionFailed(true);
			}
		}
	}
	
	/**
	 * Works only when switching away from another tab. It flips the view to the system list, marks
	 * the tab buttons, clears the list through the handler, resets the window to the last hour and
	 * reconnects.
	 */
	public void btnSystemLog(View v) {
		Log.d(TAG, "btnSystemLog");
		if (this.category != SYSTEM_LOG) {
			// parm.category is set before the controller is built so loginOK can tell which log
			// the login belongs to.
			parm.category = SYSTEM_LOG;
			this.category = SYSTEM_LOG;
			showProgress();
		
			if(flipper.getDisplayedChild() == 1) flipper.showNext();
			txt_title.setText(R.string.System_Log);
			btn_category.setVisibility(View.INVISIBLE);
			btn_systemlog.setBackgroundResource(R.drawable.gradientbutton_push);
			btn_eventlog.setBackgroundResource(R.drawable.gradientbutton);
			
			mHandler.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR).sendToTarget();
			setDefaultDateTime();
			requestSystemLog();
		}
	}
	public void btnEventLog(View v) {
		Log.d(TAG, "btnEventLog");
		if (this.category != EVENT_LOG) {
			parm.category = EVENT_LOG;
			this.category = EVENT_LOG;
			if(flipper.getDisplayedChild() == 0) flipper.showPrevious();
			txt_title.setText(R.string.Event_Log);
			btn_category.setVisibility(View.VISIBLE);
			btn_systemlog.setBackgroundResource(R.drawable.gradientbutton);
			btn_eventlog.setBackgroundResource(R.drawable.gradientbutton_push);
			
			// After returning from playback the overlay and the list clear are skipped for this
			// one load.
			if( !isFromPlabackPage ) {
				showProgress();
				mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR).sendToTarget();
			}
			setDefaultDateTime();
			requestEventLog();
		}
	}
	/**
	 * Moves the whole window back by one day. If the end then falls before the first record, the
	 * window becomes the first hour of the records.
	 */
	public void btnBeforeDay(View v) {
		showProgress();
		mfrom_Cal.add(Calendar.DATE, -1);
		mto_Cal.add(Calendar.DATE, -1);
		if(mto_Cal.getTimeInMillis() < mfirstCal.getTimeInMillis()) {
			mfrom_Cal = (Calendar)mfirstCal.clone();
			mto_Cal = (Calendar)mfirstCal.clone();
			mto_Cal.add(Calendar.HOUR_OF_DAY, 1);
		}
		setDateTime();
		
		switch (category) {
		case SYSTEM_LOG:
			mHandler.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR).sendToTarget();
			requestSystemLog();
			break;
		case EVENT_LOG:
			mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR).sendToTarget();
			requestEventLog();
			break;
		}
	}
	/**
	 * Moves the whole window forward by one day. If the start then passes the last record, the
	 * window becomes the last hour before it.
	 */
	public void btnNextDay(View v) {
		showProgress();
		mfrom_Cal.add(Calendar.DATE, 1);
		mto_Cal.add(Calendar.DATE, 1);
		if(mfrom_Cal.getTimeInMillis() > mlastCal.getTimeInMillis()) {
			mfrom_Cal = (Calendar)mlastCal.clone();
			mto_Cal = (Calendar)mlastCal.clone();
			mfrom_Cal.add(Calendar.HOUR_OF_DAY, -1);
		}
		setDateTime();
		
		switch (category) {
		case SYSTEM_LOG:
			mHandler.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR).sendToTarget();
			requestSystemLog();
			break;
		case EVENT_LOG:
			mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR).sendToTarget();
			requestEventLog();
			break;
		}
	}
	public void btnCalendar(View v) {
		showDialog(DATE_DIALOG_ID);
	}
	
	public void btnCategory(View v) {
		showDialog(CATEGORY_DIALOG_ID);
	}
	
	public void btnFromTime(View v) {
		showDialog(FROM_TIME_DIALOG_ID);
	}
	
	public void btnToTime(View v) {
		showDialog(TO_TIME_DIALOG_ID);
	}
	
	/**
	 * The new window is the hour ending at the old start: 10:20–10:50 becomes 09:20–10:20. No
	 * clamping to the recorded range is done here.
	 */
	public void btnBeforeTime(View v) {
		showProgress();
		mto_Cal = (Calendar)mfrom_Cal.clone();
		mfrom_Cal.add(Calendar.HOUR_OF_DAY, -1);
		setDateTime();
		
		switch (category) {
		case SYSTEM_LOG:
			mHandler.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR).sendToTarget();
			requestSystemLog();
			break;
		case EVENT_LOG:
			mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR).sendToTarget();
			requestEventLog();
			break;
		}
	}
	
	/**
	 * The new window is the hour starting one hour after the old start: 10:20–10:50 becomes
	 * 11:20–12:20.
	 */
	public void btnNextTime(View v) {
		showProgress();
		mfrom_Cal.add(Calendar.HOUR_OF_DAY, 1);
		mto_Cal = (Calendar)mfrom_Cal.clone();
		mto_Cal.add(Calendar.HOUR_OF_DAY, 1);
		
		setDateTime();
		
		switch (category) {
		case SYSTEM_LOG:
			mHandler.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR).sendToTarget();
			requestSystemLog();
			break;
		case EVENT_LOG:
			mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR).sendToTarget();
			requestEventLog();
			break;
		}
	}
	
	/**
	 * Managed dialogs are reused, so the pickers are reloaded here from the current calendars each
	 * time they are shown rather than keeping the values from when they were first built.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
		    ((DatePickerDialog)dialog).updateDate(mfrom_Cal.get(Calendar.YEAR), 
		    									  mfrom_Cal.get(Calendar.MONTH),
		    									  mfrom_Cal.get(Calendar.DAY_OF_MONTH));
			break;
		case CATEGORY_DIALOG_ID:
			break;
		case FROM_TIME_DIALOG_ID:
			((TimePickerDialog)dialog).updateTime(mfrom_Cal.get(Calendar.HOUR_OF_DAY), mfrom_Cal.get(Calendar.MINUTE));
			break;
		case TO_TIME_DIALOG_ID:
			((TimePickerDialog)dialog).updateTime(mto_Cal.get(Calendar.HOUR_OF_DAY), mto_Cal.get(Calendar.MINUTE));
			break;
		case DIALOG_YES_NO_MESSAGE:
			break;
		case DIALOG_POP_UP_LOG_ITEM_TEXT:
			// For the event tab the message and both buttons are replaced on each showing, so they
			// act on the item selected now and not on the one present when the dialog was built.
			if( category == EVENT_LOG ) {
				final AlertDialog alertDialog = (AlertDialog) dialog;
				
				if( selected != null ) {
			    	final short ch = selected.channel;
			    	final int tt = selected.time;
			    	final short tt_msec = selected.mtime;
			    	alertDialog.setMessage(getString(R.string.move_to_playback));
			    	alertDialog.setButton(getString(R.string.OK),
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if( pbCtrl != null ) {
							pbCtrl.onDisconnect();
							pbCtrl = null;
						}
						// Resetting category lets btnEventLog run its full switch again when this
						// activity resumes after playback.
						ActLog.this.category = 0;
						isFromPlabackPage = true;
						Intent i = new Intent(myContext, ActPlayback.class);
						i.putExtra("bssluse", parm.bSSL);
						i.putExtra("add_alias",parm.alias);
						i.putExtra("add_ip",parm.address);
						i.putExtra("add_port", Integer.toString(parm.port));
						i.putExtra("add_id",parm.username);
						i.putExtra("add_pw",parm.password);
						i.putExtra("win_dvr", parm.win_dvr);
						i.putExtra("add_serial",parm.serial);
						i.putExtra("cnt_channel", Integer.toString(parm.cnt_channel));
						i.putExtra("channel_enable", channel_enable);
						// Playback is opened with the picker set to 2 and with the selected
						// event's channel, second and millisecond, so it starts at that event.
						i.putExtra("channel_picker", 2);
						i.putExtra("playTime", tt);
						i.putExtra("playTime_msec", tt_msec);
						i.putExtra("channelNum", (int)ch);
						Bundle bundle = new Bundle();
						bundle.putParcelable("playbackStream1", parm.playbackstream1);
						bundle.putParcelable("playbackStream2", parm.playbackstream2);
						i.putExtra("bundle", bundle);
						i.putExtra("use_hw_decoder", 1);
						if (parm.magicNum != null) {
			    			i.putExtra("add_magic", parm.magicNum);
			    		} else {
			    			WebEye.NSLog.w("Listener", "magic number is null");
			    		}
						
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The intent is limited to this application's package.
						i.setPackage(Utility.webEyePackageName(getApplicationContext()));
						myContext.startActivity(i);
						
						dialog.dismiss();
						}
					});
			    	
			    	alertDialog.setButton2(getString(R.string.Cancel),
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
			}
			else {
				// nothing should be done
			}
			break;
		}
	}
	
	
    protected Dialog onCreateDialog(int id) {

        switch (id) {
        case DATE_DIALOG_ID:
        	return new DatePickerDialog(this, mDateSetListener, mfrom_Cal.get(Calendar.YEAR), 
        													mfrom_Cal.get(Calendar.MONTH), 
        													mfrom_Cal.get(Calendar.DAY_OF_MONTH));
        // Picking a category stores its index as the filter and reloads the event log over the
        // current window.
        case CATEGORY_DIALOG_ID:
        	return new AlertDialog.Builder(this)
        		.setTitle("Select category")
        		.setItems(R.array.categorytype, new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				filter = which;
        				showProgress();
        				mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR).sendToTarget();
        				requestEventLog();
        		}})
        		.create();
        case FROM_TIME_DIALOG_ID:
        	return new TimePickerDialog(this,mfromTimeSetListener,mfrom_Cal.get(Calendar.HOUR_OF_DAY), mfrom_Cal.get(Calendar.MINUTE), true);
        case TO_TIME_DIALOG_ID:
        	return new TimePickerDialog(this,mtoTimeSetListener,mto_Cal.get(Calendar.HOUR_OF_DAY), mto_Cal.get(Calendar.MINUTE), true);
        // Confirms a range picked in a date or time dialog. "Ok" refreshes the bars and reloads
        // the current tab; "Later" only refreshes the bars, and the new window is used by the next
        // reload.
        case DIALOG_YES_NO_MESSAGE:
        	return new AlertDialog.Builder(this)
				.setIcon(null)
				.setTitle(R.string.apply)
				
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						/* User clicked OK: apply the range and request the log again */
						setDateTime();
	            		showProgress();
	            		
	            		switch (category) {
            			case SYSTEM_LOG:
            				mHandler.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR).sendToTarget();
            				requestSystemLog();
            				break;
            			case EVENT_LOG:
            				mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR).sendToTarget();
            				requestEventLog();
            				break;
            			}
	            		
					}

				})

				.setNegativeButton("Later", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						setDateTime();
						
					}

				})
				.create();
        // The event-tab version is only a shell: its empty OK handler is replaced in
        // onPrepareDialog before every showing. When no item is selected nothing is built here and
        // the call goes to the superclass.
        case DIALOG_POP_UP_LOG_ITEM_TEXT:
        	if( category == EVENT_LOG ) {
        		if( selected != null ) {
		        	final short ch = selected.channel;
		        	final int tt = selected.time;
		        	final short tt_msec = selected.mtime;
		        	return pop_up_dialog = new AlertDialog.Builder(this)
		               .setMessage("Move to PlayBack?")
		               .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int which) {
		                }
		               })
		               .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int which) {
		                	dialog.dismiss();
		                   }
		               }).create();
        		}
        	}
        	else {
        		// The system-tab text uses the same four-space-to-newline split as the click
        		// handlers; later clicks update the message through pop_up_dialog.
        		if( selected != null && selected.msg != null ) {
        			String strr = "";
        			String stra[] = selected.msg.split("    ");
        			for(int i=0; i<stra.length; i++) {
        				if( i > 0 ) strr += "\n";
        				strr += stra[i];
        			}
        			return pop_up_dialog = new AlertDialog.Builder(this)
        				.setMessage(strr)
        				.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
        					public void onClick(DialogInterface dialog, int which) {
        						dialog.dismiss();
        					}
        				}).create();
        		}
        	}
        }
        return super.onCreateDialog(id);
    }
    
	@Override
	public void loginOK(int channel_id) {}

	@Override
	public void loginOK(final JWebEyeParm tmpParm) {
		Log.d(TAG, "loginOK");
		// On the system tab, a device with function bit 18 set is first asked for its time range,
		// and onSystemLogRange then asks for the log. Otherwise the log is asked for directly with
		// the start day.
		if (tmpParm.category == SYSTEM_LOG) {
			category = SYSTEM_LOG;
			
			if(configCtrl.isAddedFunctionBit18()) {
				configCtrl.requestTimeRange();
			}
			else {
				configCtrl.requestSystemLog(mfrom_Cal);
			}
        }
        else if (tmpParm.category == EVENT_LOG) {
        	category = EVENT_LOG;
        }
        
        // The date and time bars are refreshed through the handler, except for the first login
        // after returning from playback.
        if( !isFromPlabackPage ) {
        	mHandler.obtainMessage(MSG_SET_DATE_TIME).sendToTarget();
        }
        isFromPlabackPage = false;
	}

	@Override
	public void loginFail(final JWebEyeParm tmpParm, int error) {
		WebEye.NSLog.d(TAG, "loginFail");
		// The overlay is removed on every login failure. An error value of 1 is reported as the
		// server being down, which closes the activity; other errors only toast nothing and keep
		// the screen open.
		Message msg = mHandler.obtainMessage(MSG_DELETE_PROGRESS_LOGIN_FAIL);
		mHandler.sendMessage(msg);
		
		if (!isDestroy) {
			if (1 == error)
				ConnectionFailed(true);
			else
				ConnectionFailed(false);
		}
		isFromPlabackPage = false;
	}

	@Override
	public void onHDDStatus(int RecStartSec, int RecEndSec, int RecEndMSec) {
		// The device's recording start becomes the lower bound. The log request then covers the
		// current window, converted from milliseconds to whole seconds.
		mfirstCal.setTimeInMillis(RecStartSec * 1000L);
		if (mlastCal.getTimeInMillis() <= (long) RecEndSec)
			mlastCal.setTimeInMillis(RecEndSec * 1000L);
		Log.d(TAG, "requestLog first " + mfirstCal.getTime().toString() + " last " + mlastCal.getTime().toString());
		pbCtrl.requestLog((int) (mfrom_Cal.getTimeInMillis() / 1000L), (int) (mto_Cal.getTimeInMillis() / 1000L));
	}

	@Override
	public void displayImage(Bitmap img, boolean native_playback, int fps) {}

	@Override
	public void onCPmode() {}

	@Override
	public void ptzDisconnect(int retval) {}

	@Override
	public void ptzSensorStatus(boolean[] sensor, short[] alarm) {}

	@Override
	public void setStreamTransition(JWebEyeParm tmpParm) {}

	@Override
	public void onPlaybackLog(ArrayList<LogItem> logList, int noSendMore) {
		// logNo counts the entries already kept, so the cap of 1000 holds across several batches
		// of the same request.
		int logNo = event_list.size();
		
		for (int i = 0; i < logList.size(); i++) {
			if (logNo < LOG_ITEM_MAX) {
				LogItem item = logList.get(i);
				
				if (item.code >= 0x7300)
					Log.e(TAG, "item.code = " + item.code);
				
				// The event group is the code shifted right by 8 bits, so 0x1203 is group 0x12.
				// Groups 0x40, 0x50 and 0x21 are never listed.
				if (((item.code>>8) == 0x40 || (item.code>>8) == 0x50 || (item.code>>8) == 0x21)
						&& (item.code>>8) != 0x73 && (item.code>>8) != 0x74)
					continue;
				
				// Filters 1 to 6 keep one group each: 1 keeps items of category 3, 2 keeps group
				// 0x60, 3 keeps 0x12 and 0x13, 4 keeps 0x10 and 0x11, 5 keeps 0x73 and 0x74, and 6
				// keeps 0x76 and 0x77.
				if (filter != 0) {
					if ((filter == 3) && ((item.code>>8)!=0x12 && (item.code>>8)!=0x13)) continue;
					if ((filter == 1) && (item.category!=3)) continue;
					if ((filter == 2) && ((item.code>>8)!=0x60)) continue;
					if ((filter == 4) && ((item.code>>8)!=0x10 && (item.code>>8)!=0x11)) continue;
					if ((filter == 5) && ((item.code >> 8) != 0x73 && (item.code >> 8) != 0x74))
						continue;
					if ((filter == 6) && ((item.code >> 8) != 0x76 && (item.code >> 8) != 0x77))
						continue;
					if( ( (filter == 7) && ((item.code >> 8) != 0x86 && (item.code >> 8) != 0x87) )
						&& ((item.code >> 8) != 0x80 && (item.code >> 8) != 0x81)
						&& ((item.code >> 8) != 0x8F && (item.code >> 8) != 0x90)
						&& ((item.code >> 8) != 0x92 && (item.code >> 8) != 0x93)
						&& ((item.code >> 8) != 0x83 && (item.code >> 8) != 0x84)
						&& ((item.code >> 8) != 0x89 && (item.code >> 8) != 0x8a)
						&& ((item.code >> 8) != 0x8c && (item.code >> 8) != 0x8d))
						continue;
					if( ( (filter == 8) && ((item.code >> 8) != 0x391 && (item.code >> 8) != 0x392) )
						&& ((item.code >> 8) != 0x393 && (item.code >> 8) != 0x394)
						&& ((item.code >> 8) != 0x395 && (item.code >> 8) != 0x396)
						&& ((item.code >> 8) != 0x397 && (item.code >> 8) != 0x398)
						&& ((item.code >> 8) != 0x385 && (item.code >> 8) != 0x386) 
						&& ((item.code >> 8) != 0x387 && (item.code >> 8) != 0x388) 
						&& ((item.code >> 8) != 0x38A && (item.code >> 8) != 0x390) 
						&& ((item.code >> 8) != 0x38B))
						continue;
				}

				// An item is kept only if its time lies within the range the controller last
				// requested and the translator knows its group.
				if (checktime(item.time) && translator.isValidEventCode(item.code >> 8)) {
					event_list.add(item);
					logNo++;
				}
			} 
			else {
				// At the cap the device is told to stop sending and the handler shows the "only
				// 1000 logs" toast, which then falls through to the finish handling.
				if (pbCtrl != null) pbCtrl.requestStopLog();
				mHandler.obtainMessage(MSG_PLAYBACK_LOG_MAX).sendToTarget();
				break;
			}
		}
		
		no_logtext = false;
		// The batch is final when the device flags no more data or the controller has stopped
		// requesting. An empty list then gets the placeholder before the finish message is posted.
		if( noSendMore == 1 || !pbCtrl.bRequestLog ) {
			if( event_list.size() == 0 ) {
				LogItem _item = new LogItem();
				_item.msg = getString(R.string.EventLog_NoText);
				event_list.add(_item);
				no_logtext = true;
			}
			mHandler.obtainMessage(MSG_PLAYBACK_LOG_RECEIVE_FINISH).sendToTarget();
		}
		
		Log.d(TAG, ">>>event log count " + event_list.size() + " last " + noSendMore + " bRequestLog " + pbCtrl.bRequestLog);
	}
	
	@Override
	public void onSystemLogRange(int first, int last) {
		// The device's range is stored, and the system log is then asked for the start day.
		mfirstCal.setTimeInMillis(first * 1000L);
		if (mlastCal.getTimeInMillis() <= (long) last)
			mlastCal.setTimeInMillis(last * 1000L);
		configCtrl.requestSystemLog(mfrom_Cal);
	}

	@Override
	public void onSystemLog(ArrayList<LogItem> logList) {
		if (logList.size() > 0) {
			// When the first and last received entries carry a positive time, they narrow the
			// bounds that the day buttons and pickers clamp to.
			if (logList.get(0).time > 0) {
				mfirstCal.setTime(new Date((long)logList.get(0).time*1000));
			}
			if (logList.get(logList.size()-1).time > 0) {
				mlastCal.setTime(new Date((long)logList.get(logList.size()-1).time*1000));
			}
		}
		
		OUTER_FOR:for (LogItem item : logList) {
			if (system_list.size() < LOG_ITEM_MAX) {
				if (item.msg == null || item.msg.length() <= 0) {
					// Date.getYear counts from 1900 and getMonth from 0, so this key packs the
					// same way as the mfrom_Cal key below and the two compare directly.
					long itemDay = (1900 + new Date((long)item.time*1000).getYear())*10000 +
							new Date((long)item.time*1000).getMonth()*100 + new Date((long)item.time*1000).getDate();
					long logDay = mfrom_Cal.get(Calendar.YEAR)*10000 + mfrom_Cal.get(Calendar.MONTH)*100 + mfrom_Cal.get(Calendar.DAY_OF_MONTH);
					// The first entry after the chosen day ends the scan; on the system tab,
					// entries from earlier days are skipped. Entries that carry their own msg text
					// are kept without a day check.
					if (itemDay > logDay) break OUTER_FOR;
					if (category == SYSTEM_LOG && itemDay != logDay) continue OUTER_FOR;
				}
				system_list.add(item);
			}
			else {
				break OUTER_FOR;
			}
		}
		// An empty result shows the "no search results" placeholder, which the finish handler
		// removes only if other entries follow it.
		if( system_list.size() == 0 ) {
			LogItem _item = new LogItem();
			_item.msg = getString(R.string.No_search_results);
			system_list.add(_item);
		}
		
		Log.d(TAG, "system log count : " + system_list.size() + "/" + logList.size());
		mHandler.obtainMessage(MSG_CONFIG_LOG_RECEIVE_FINISH).sendToTarget();
	}
	
	
   
    /**
     * Static, with a weak reference, so delayed messages such as the 20-second timeout do not keep
     * a finished activity in memory.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ActLog> mActivity;

        MyHandler(ActLog activity) {
            mActivity = new WeakReference<ActLog>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
        	ActLog ins = mActivity.get();
            if (ins != null) {
                ins.handleMessage(msg);
            }
        }
    }
    
    private void handleMessage(Message msg) {
        int msgCode = 0;
        
        try{
            
            msgCode = msg.what;
            
            switch (msgCode) {
                case MSG_DELETE_PROGRESS_TIME_OUT:
        			// A timeout left over from a request that already finished, or from before the
        			// overlay was removed, does nothing.
        			if( !onProgress || isFinish )
        				break;
        			switch (category) {
        			case SYSTEM_LOG:
        				// On the system tab, the placeholder is added and the list redrawn only
        				// when the controller exists and is no longer requesting; the overlay is
        				// removed in either case.
        				if( configCtrl != null && !configCtrl.bRequestLog) {
	        				if( system_list.size() == 0 ) {
	        					LogItem _item = new LogItem();
	        					_item.msg = getString(R.string.No_search_results);
	        					system_list.add(_item);
	        				}
	        				system_adapter.notifyDataSetChanged();
	        				WebEye.NSLog.e(TAG, "Progress Time Out~!! (Default : 10sec)");
        				}
        				break;
        			case EVENT_LOG:
        				Log.e(TAG, ">>>event log count Progress Time Out~!! bRequestLog " + pbCtrl.bRequestLog);
        				if( event_list.size() == 0 ) {
        					LogItem _item = new LogItem();
        					_item.msg = getString(R.string.No_search_results);
        					event_list.add(_item);
        				}
        				event_adapter.notifyDataSetChanged();
        				Log.e(TAG, ">>>event log count Progress Time Out~!! (Default : 10sec)");
        				break;
        			}
        			deleteProgress("1");
        			break;
                case MSG_DELETE_PROGRESS_LOGIN_FAIL:
                	Log.e(TAG, ">>>event log count MSG_DELETE_PROGRESS_LOGIN_FAIL");
                	deleteProgress("2");
                	break;
                case MSG_CONNECTION_FAILED:
                	// Only a server-down failure closes the activity, after a toast.
                	if (msg.arg1 == 1) {
                		Toast.makeText(getApplicationContext(), R.string.Failed_to_connect, Toast.LENGTH_LONG).show();
                		finish();
                	}
                	break;
                case MSG_SET_DATE_TIME:
                	setDateTime();
                	break;
                case MSG_PLAYBACK_LOG_MAX:
                	if (category != EVENT_LOG)
                		break;
                	Toast.makeText(	getApplicationContext(), R.string.Too_many_logs_here_only_1000_logs_can_be_shown, Toast.LENGTH_LONG).show();
                case MSG_PLAYBACK_LOG_RECEIVE_FINISH:
                	// Also reached by fall-through from the cap message, so both paths sort,
                	// remove the overlay and disconnect.
                	if (category != EVENT_LOG)
                		break;
                	Log.d(TAG, "MSG_PLAYBACK_LOG_RECEIVE_FINISH");
					isFinish = true;
	            	// A head entry that carries its own text, such as an earlier placeholder, is
	            	// dropped once real entries follow it.
	            	if (event_list.size() > 1 && event_list.get(0).msg != null) event_list.remove(0);
	            	// Sorts newest first by time; equal times compare as equal.
	            	event_adapter.sort(new Comparator<LogItem>() {
						public int compare(LogItem body1, LogItem body2)
						{
							if (body1!=null && body2!=null && body1.time>=body2.time)
								return body1.time==body2.time ? 0 : -1;
							return 1;
						}
					});
	            	event_adapter.notifyDataSetChanged();
	            	deleteProgress("3");
	        		
	        		// The connection is closed on a worker thread once the list is final, so the
	        		// UI thread does not wait for the disconnect.
	        		new Thread() {
		                public void run() {
		            		if( pbCtrl != null ) {
		        				pbCtrl.onDisconnect();
		        				pbCtrl = null;
		        			}	
		                }
		            }.start();
                	break;
                case MSG_CONFIG_LOG_RECEIVE_FINISH:
                	if (category != SYSTEM_LOG)
                		break;
                	Log.d(TAG, "MSG_CONFIG_LOG_RECEIVE_FINISH");
					isFinish = true;
					// Same head-placeholder removal as for the event list, guarded against a
					// failing remove.
					if (system_list.size() > 1 && system_list.get(0).msg != null) {
						try {
							system_list.remove(0);
						}
						catch (Exception e) {
							Log.e(TAG, "system log has error");
						}
					}
        			system_adapter.sort(new Comparator<LogItem>() {
						public int compare(LogItem body1, LogItem body2)
						{
							// Sorts newest first by time; equal times compare as equal.
							if (body1!=null && body2!=null && body1.time >= body2.time)
								return body1.time==body2.time ? 0 : -1;
							return 1;
						}
					});
					system_adapter.notifyDataSetChanged();
					deleteProgress("4");
	        		
	        		// The configuration connection is closed off the UI thread once the system
	        		// list is shown.
	        		new Thread() {
		                public void run() {
		            		if( configCtrl != null ) {
		        				configCtrl.onDisconnect();
		        				configCtrl = null;
		        			}	
		                }
		            }.start();
                	break;
                case MSG_EVENT_LISTVIEW_CLEAR:
                	event_list.clear();
            		event_adapter.notifyDataSetChanged();
                	break;
                case MSG_SYSTEM_LISTVIEW_CLEAR:
                	system_list.clear();
            		system_adapter.notifyDataSetChanged();
                	break;
                case MSG_CALL_SYSTEM_LOG:
                	btnSystemLog(btn_systemlog);
                	break;
                case MSG_CALL_EVENT_LOG:
                	btnEventLog(btn_eventlog);
                	break;
            }
        }
        catch(Exception e){
            
        }
    }
    
    /**
     * The date part is formatted from the instant by SimpleDateFormat, and the time part is taken
     * from the calendar's own fields with two digits each, for example " 13:05:09".
     */
    String printTime(Calendar time) {
        final long val = time.getTimeInMillis();

            Date date = new Date(val);

            StringBuffer strDate = new StringBuffer();
            FieldPosition whatsThis = new FieldPosition( 0 );

            // date part, then " HH:mm:ss" taken from the calendar
            SimpleDateFormat sdf_tmp = new SimpleDateFormat( "yy/MM/dd" );
            strDate =  sdf_tmp.format( date, strDate, whatsThis ).append( String.format(" %02d:%02d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.SECOND)) );

            return strDate.toString();
    }
    
    /**
     * Takes milliseconds and works on a clone of mfirstCal, so the first-record bound is left
     * unchanged.
     */
    String printTime(long time) {
    	Calendar mCal = (Calendar)mfirstCal.clone();
		mCal.setTimeInMillis(time);
		return printTime(mCal);
    }
    
    /**
     * Renders both lists. An entry with no msg is formatted from its time in seconds and its code;
     * an entry with msg, such as a placeholder, shows that text as is.
     */
    private class LogArrayAdapter extends ArrayAdapter<LogItem>{
        private List<LogItem> logItems;
        
        public LogArrayAdapter(List<LogItem> objects) {
            super(ActLog.this,0, objects);	//(Context ct, int textViewResourceId, java.util.List<LogItem> objects)
            this.logItems = objects;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = null;
            View v;
            // The row's TextView is stored as the tag when the row is first inflated, so recycled
            // rows skip findViewById.
            if(convertView==null)
            {
                final LayoutInflater inflater = LayoutInflater.from(ActLog.this);
                v = inflater.inflate(R.layout.unitlistitem, null);
                tv = (TextView)v.findViewById(R.id.log_item_txt);
                v.setTag(tv);
            }
            else
            {
                v = convertView;
                tv = (TextView)v.getTag();
            }
            
            final LogItem log_item = logItems.get(position);
            
            if(log_item.msg == null) {
            	final String tt = printTime(log_item.time*1000L);
            	// The current tab chooses the text: system codes go through GetSystemLogString,
            	// and event codes with their channel go through GetEventLogString.
            	tv.setText( (category == SYSTEM_LOG) ? (tt + " - " + GetSystemLogString(log_item.code)) : (tt + " - " + GetEventLogString(log_item.code, log_item.channel)) );
            }
            else
            	tv.setText(log_item.msg);
            
            return v;
        }
    }
    /**
     * Maps a full system-log code to its string resource; any code not listed gives the "Unknown"
     * string.
     */
    private String GetSystemLogString(long nID)
	{
		String strMsg = "";
		switch((int) nID) 
		{
		    case 0x300: strMsg = myContext.getString(R.string.n0x300);	break;	
		    case 0x301: strMsg = myContext.getString(R.string.n0x301);	break;	
		    case 0x302: strMsg = myContext.getString(R.string.n0x302);	break;	
            case 0x310: strMsg = myContext.getString(R.string.n0x310);	break;	
            case 0x316: strMsg = myContext.getString(R.string.n0x316);	break;	
            case 0x317: strMsg = myContext.getString(R.string.n0x317);	break;	
            case 0x318: strMsg = myContext.getString(R.string.n0x318);	break;	
            case 0x319: strMsg = myContext.getString(R.string.n0x319);	break;	
            case 0x31C: strMsg = myContext.getString(R.string.n0x31C);	break;	
            case 0x31D: strMsg = myContext.getString(R.string.n0x31D);	break;	
            case 0x320: strMsg = myContext.getString(R.string.n0x320);	break;	
            case 0x321: strMsg = myContext.getString(R.string.n0x321);	break;	
            case 0x32A: strMsg = getString(R.string.n0x32A);	break;	
            case 0x330: strMsg = myContext.getString(R.string.n0x330);	break;	
            case 0x331: strMsg = myContext.getString(R.string.n0x331);	break;	
            case 0x351: strMsg = myContext.getString(R.string.n0x351);	break;	
            case 0x352: strMsg = myContext.getString(R.string.n0x352);	break;	
            case 0x353: strMsg = myContext.getString(R.string.n0x353);	break;	
		    case 0x362: strMsg = myContext.getString(R.string.n0x362);	break;	
		    case 0x364: strMsg = myContext.getString(R.string.n0x364);	break;	
            case 0x366: strMsg = myContext.getString(R.string.n0x366);	break;
            case 0x368: strMsg = myContext.getString(R.string.n0x368);	break;	
            case 0x370: strMsg = myContext.getString(R.string.n0x370);	break;	
            case 0x372: strMsg = myContext.getString(R.string.n0x372);	break;	
            case 0x374: strMsg = myContext.getString(R.string.n0x374);	break;	
            case 0x375: strMsg = myContext.getString(R.string.n0x375);	break;	
            case 0x376: strMsg = myContext.getString(R.string.n0x376);	break;	
            case 0x377: strMsg = myContext.getString(R.string.n0x377);	break;	
            case 0x378: strMsg = myContext.getString(R.string.n0x378);	break;	
		    case 0x380: strMsg = myContext.getString(R.string.n0x380);	break;
		    case 0x390: strMsg = myContext.getString(R.string.n0x390);	break;
            case 0x392: strMsg = myContext.getString(R.string.n0x392);	break;
            case 0x395: strMsg = myContext.getString(R.string.n0x395);	break;
		    case 0x3A0: strMsg = myContext.getString(R.string.n0x3A0);	break;
		    case 0x3A2: strMsg = myContext.getString(R.string.n0x3A2);	break;
            case 0x3B0: strMsg = myContext.getString(R.string.n0x3B0);	break;
            case 0x3B1: strMsg = myContext.getString(R.string.n0x3B1);	break;
            case 0x3B2: strMsg = myContext.getString(R.string.n0x3B2);	break;
            case 0x3B3: strMsg = myContext.getString(R.string.n0x3B3);	break;
            case 0x3B4: strMsg = myContext.getString(R.string.n0x3B4);	break;
            case 0x3B5: strMsg = myContext.getString(R.string.n0x3B5);	break;
            case 0x3C0: strMsg = myContext.getString(R.string.n0x3C0);	break;
            case 0x3C1: strMsg = myContext.getString(R.string.n0x3C1);	break;
            case 0x404: strMsg = myContext.getString(R.string.n0x404);	break;
		    case 0x405: strMsg = myContext.getString(R.string.n0x405);	break;
            case 0x406: strMsg = myContext.getString(R.string.n0x406);	break;
            case 0x407: strMsg = myContext.getString(R.string.n0x407);	break;
            case 0xFAF: strMsg = myContext.getString(R.string.n0xfaf);	break;
		    default: strMsg = myContext.getString(R.string.Unknown);    break;
		}
		return strMsg;
	}
	private String GetEventLogString(int nID, int nCh)
	{
		// Only the group (code shifted right by 8 bits) and the channel go to the translator, so
		// codes differing only in their low byte give the same text. A new translator is built on
		// each call.
		int nBaseID = nID>>8;
		String strMsg = new String();
		EventTranslator translator = new EventTranslator();
		translator.setContext(getApplicationContext());
		strMsg = translator.translate(nBaseID, nCh);
		return strMsg;
	}
    
    private TextView txt_title;
    
	@Override
	public Handler getHandler() {
		// Each call returns a new Handler tied to the calling thread's looper, not the activity's
		// mHandler.
		return new Handler();
	}

	@Override
	public void displayImage(Bitmap img, boolean bSwapCoded, int fps, long timeStm) {
		
	}

	@Override
	public void displayImage(Bitmap img, boolean bSwapCoded, int fps, long current_time, long current_timezone, boolean current_dstnow, byte[] aiData) {
	}

	@Override
	public void displayImage(int error_code, long current_time, int current_timezone) {
		
	}

}
