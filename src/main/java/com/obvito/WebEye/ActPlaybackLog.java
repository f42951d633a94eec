/*
 * Shows a device's system log or event log on one screen. The first list shown depends on the
 * "add_action" extra, and two buttons switch between the lists through a view flipper. System logs
 * come through a ConfigNetCtrl and event logs through a PlaybackNetCtrl; each controller is
 * created and logged in the first time its list is opened, and later changes to the date or time
 * only send new requests on it. The replies come back as PlaybackInterface callbacks (loginOK,
 * onSystemLogRange, onHDDStatus, onSystemLog, onPlaybackLog), which fill the lists and post
 * messages to mHandler to redraw them and remove the progress overlay. mfrom_Cal and mto_Cal hold
 * the requested window and mfirstCal and mlastCal the recorded range that bounds every date and
 * time move.
 */
package com.obvito.WebEye;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The instance is handed to both controllers inside parm as webeyeService, and the
 * PlaybackInterface callbacks below are the only way rows reach the two lists.
 */
public class ActPlaybackLog extends Activity implements ConfigInterface, PlaybackInterface, AdapterView.OnItemLongClickListener {
	private static final String TAG = "Webeye_ActLog";
	
	/**
	 * Upper bound on rows kept in either list: onSystemLog stops copying at this count, and
	 * onPlaybackLog asks the controller to stop sending once the event list holds this many.
	 */
	public static final int LOG_ITEM_MAX = 1000;

	/* WebEye Event */
	static final int WESPEVT_SENSOR_ON = 16;
	static final int WESPEVT_SENSOR_OFF = 17;
	static final int WESPEVT_MOTION_DETECT_ON = 18;
	static final int WESPEVT_MOTION_DETECT_OFF = 19;
	static final int WESPEVT_NET_EVENT_ON = 22;
	static final int WESPEVT_NET_EVENT_OFF = 23;
	static final int WESPEVT_SITE_CONNECTED = 24;
	static final int WESPEVT_SITE_DISCONNECTED = 25;
	static final int WESPEVT_SITE_DISCONNECTED_CONT = 26;
	static final int WESPEVT_MANUAL_REC_START = 112;
	static final int WESPEVT_MANUAL_REC_STOP = 113;
	static final int WESPEVT_BOOKMARK = 114;
	static final int WESPEVT_PREALARM_START = 0x20;				// 32
	static final int WESPEVT_POSTALARM_STOP = 0x22;				// 34
	static final int WESPEVT_TEXT_INPUT = 0x60;					// 96
	static final int WESPEVT_VIDEO_DETECTED = 0x32;				// 50 
	static final int WESPEVT_NO_VIDEO = 0x30;					// 48
	static final int WESPEVT_NO_VIDEO_CONTINUE = 100;
	
	static final int WESPEVT_REC_START = 0x100;
	static final int WESPEVT_REC_STOP = 0x101;
	
	
	/* Log view type */
	static final int SYSTEM_LOG = 3;
	/**
	 * These two values are stored in both category and parm.category; loginOK reads parm.category
	 * back to decide what to request, and printTime compares category with the literal 3 for the
	 * system log.
	 */
	static final int EVENT_LOG = 4;
	
	/* Handler handlemessage what value */
	private static final int MSG_DELETE_PROGRESS_TIME_OUT = 1;
	/**
	 * Codes handled by handleMessage; it also handles a literal code 1000 that has no name here.
	 */
	private static final int MSG_DELETE_PROGRESS_LOGIN_FAIL = 2;
	private static final int MSG_CONNECTION_FAILED = 3;
	private static final int MSG_SET_DATE_TIME = 4;
	private static final int MSG_PLAYBACK_LOG_MAX = 5;
	private static final int MSG_PLAYBACK_LOG_RECEIVE_FINISH = 6;
	private static final int MSG_CONFIG_LOG_RECEIVE_FINISH = 7;
	private static final int MSG_EVENT_LISTVIEW_CLEAR = 8;
	private static final int MSG_SYSTEM_LISTVIEW_CLEAR = 9;

	/* date and time picker type */
	private static final int	DATE_DIALOG_ID = 0;
    /**
     * Ids for showDialog: onCreateDialog builds each dialog the first time it is asked for, and
     * onPrepareDialog refreshes the pickers before every later showing.
     */
    private static final int	CATEGORY_DIALOG_ID = 1;
    private static final int	FROM_TIME_DIALOG_ID = 2;
    private static final int	TO_TIME_DIALOG_ID = 3;    
    private static final int	DIALOG_YES_NO_MESSAGE = 4;
    private static final int	DIALOG_POP_UP_LOG_ITEM_TEXT = 5;
   
    Button btn_category;
    Button btn_calendar;
    Button btn_beforeday;
    Button btn_nextday;
    Button btn_fromtime;
    Button btn_totime;
    Button btn_beforetime;
    Button btn_nexttime;
    ImageButton btn_systemlog;
    ImageButton btn_eventlog;
    TextView txt_title;
    ListView system_listview;
    ListView event_listview;
    /**
     * Backing lists of the two adapters; they are only changed in place and the adapter notified,
     * so each adapter keeps working on the same list object.
     */
    ArrayList<LogItem> system_list = null;
    ArrayList<LogItem> event_list = null;
    LogArrayAdapter system_adapter;
    LogArrayAdapter event_adapter;
    
    private boolean no_logtext = false;
    
    private FrameLayout progress_layout;
    
    /**
     * btnSystemLog moves off child 1 and btnEventLog off child 0, so with two children the system
     * list is child 0 and the event list child 1.
     */
    ViewFlipper flipper;
    
    /* date and time */
    public Calendar mfrom_Cal = null;
    /**
     * mfrom_Cal and mto_Cal bound the requested window (one hour by default), while mfirstCal and
     * mlastCal hold the earliest and latest recorded times, which clamp every navigation; all four
     * stay null until setDefaultDateTime runs.
     */
    public Calendar mto_Cal = null;
    public Calendar mfirstCal = null;
    public Calendar mlastCal = null;
    private ConfigNetCtrl configCtrl = null;
    private PlaybackNetCtrl pbCtrl = null;
    public JWebEyeParm parm = null;
    /**
     * Starts at -1 so the first call to btnSystemLog or btnEventLog always passes its "not already
     * shown" check.
     */
    public int category = -1; /* SYSTEM_LOG or EVENT_LOG */
    /**
     * Index picked in the category dialog; 0 keeps every event entry and 1 to 4 narrow the entries
     * in onPlaybackLog.
     */
    public int filter = 0;
    
    /**
     * True between showProgress and deleteProgress; the delayed timeout message acts only while it
     * is set.
     */
    private boolean onProgress = false;
    /**
     * Set in onDestroy so a late loginFail does not post connection-failure messages.
     */
    private boolean isDestroy = false;
    /**
     * Row last long-pressed in the system list; the pop-up dialog takes its text from it.
     */
    private LogItem selected = null;
    
    /**
     * Kept because showDialog reuses a dialog once created, so onItemLongClick must replace its
     * message for each newly pressed row.
     */
    private AlertDialog pop_up_dialog = null;
    
    private Handler mHandler = null;
    
    /**
     * Milliseconds (15 s) between showProgress and the MSG_DELETE_PROGRESS_TIME_OUT it schedules.
     */
    private static final int MAX_WAITING_TIME = 15000;
    
    /**
     * Reads the connection details from the launching intent into parm and attaches both list
     * views to their adapters. It then opens the first list by calling the matching button handler
     * directly, which shows the progress overlay and starts the network login.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so both requests come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// set Progressbar
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		setContentView(R.layout.log);
		
		// Created before any handler below runs, because showProgress and the initial btnSystemLog
		// or btnEventLog post to it.
		mHandler = new MyHandler(this);

		// Log Activity control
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
		
		// Log Activity
		Intent i = getIntent();
		final String begin_page = i.getStringExtra("add_action");

		// Add DVR config
		parm = new JWebEyeParm();
		parm.username = i.getStringExtra("add_id");
		parm.password = i.getStringExtra("add_pw");
		// Integer.parseInt throws if the "add_port" extra is missing or not a number.
		parm.port = Integer.parseInt ( i.getStringExtra("add_port") );
		parm.address = i.getStringExtra("add_ip");
		parm.win_dvr = i.getIntExtra ( "win_dvr" , 0);
		parm.serial = i.getStringExtra("serial");
		parm.bSSL = i.getBooleanExtra("bssluse",false);
		parm.webeyeService = this;

		// Category Button(System Log / Event Log)
		final String[] logtype = getResources().getStringArray(R.array.logtype);

		// System log list manage array
		system_list = new ArrayList<LogItem>();
		event_list = new ArrayList<LogItem>();
		system_adapter = new LogArrayAdapter(system_list);
		event_adapter = new LogArrayAdapter(event_list);

		system_listview.setAdapter(system_adapter);
		// Only the system list reacts to long presses; event rows have no pop-up.
		system_listview.setOnItemLongClickListener(this);
		event_listview.setAdapter(event_adapter);
			
				
		// If add_action equals the first entry of R.array.logtype the system log opens, any other
		// value opens the event log; a missing extra leaves begin_page null and compareTo throws.
		if(begin_page.compareTo(logtype[0]) == 0)
			btnSystemLog(btn_systemlog);
    	else
    		btnEventLog(btn_eventlog);
		
		Button btn = (Button)findViewById(R.id.ccbtn_cancel);
		btn.setVisibility(View.INVISIBLE);
	}
   
	
	/**
	 * Marks the activity destroyed first so late loginFail calls skip their failure messages, then
	 * disconnects whichever controllers were created and drops the references.
	 */
	@Override
    protected void onDestroy() {
    	isDestroy = true;
    			
		if ( pbCtrl != null ) {
			pbCtrl.onDisconnect();
			pbCtrl = null;
		}
		if ( configCtrl != null ) {
			configCtrl.onDisconnect();
			configCtrl = null;
		}		
		super.onDestroy();
	}

	/**
	 * Shows the whole text of a long-pressed system row in a dialog, putting each piece separated
	 * by four spaces on its own line. For example, "A    B" becomes "A", a line break, then "B".
	 * Rows without msg (entries drawn from a code) and the no-results placeholder open nothing. It
	 * returns false, so the long click is not consumed.
	 */
	public boolean onItemLongClick(AdapterView<?> av, View v, int position, long id) {
    	WebEye.NSLog.d(TAG, "Item " + position + " Long Clicked");
    	
    	// Checked against system_list because only the system list has this listener.
    	if ( position >= 0 && position < system_list.size() ) {
        	selected = system_list.get(position);
        	WebEye.NSLog.d(TAG, "Item  : " + selected.msg);
        	
        	if ( selected.msg != null && selected.msg.equals(getString(R.string.No_search_results)) == false ) {
            	// On the first long press the dialog does not exist yet and onCreateDialog builds
            	// it from selected; on later presses the cached dialog is shown, so its message is
            	// replaced here.
            	if ( pop_up_dialog != null ) {
            		String[] alllog = selected.msg.split("    ");
            		String showall = "";
            		for(int itr=0; itr< alllog.length; itr++) {
            			if(itr>0)
            				showall = showall + "\n";
            			showall = showall + alllog[itr];
            		}
            		
            		pop_up_dialog.setMessage(showall);
            		
            	}
            	showDialog(DIALOG_POP_UP_LOG_ITEM_TEXT);
        	}
    	}
    	return false;
    }
     
	/**
	 * Covers the screen with a clickable overlay that swallows touches and restarts the 15-second
	 * timeout. Removing the pending message first leaves only the newest timeout in the queue.
	 */
	public void showProgress() {	
		WebEye.NSLog.d(TAG, "showProgress");
		progress_layout.setVisibility( View.VISIBLE );
		progress_layout.setClickable( true );
		onProgress = true;
		mHandler.removeMessages(MSG_DELETE_PROGRESS_TIME_OUT);
		mHandler.sendMessageDelayed( mHandler.obtainMessage(MSG_DELETE_PROGRESS_TIME_OUT), MAX_WAITING_TIME);
	}

	/**
	 * Progress를 제거할 때는 이 루틴을 거치도록 한다.
	 * 이 루틴은 Progress를 제거하지만, 그 전에 onProgress를 false로 한다.
	 */
	 public void deleteProgress() {
		WebEye.NSLog.d(TAG, "delete Progress");
		// The date and time buttons are redrawn before the overlay goes, so they reflect the
		// mfirstCal and mlastCal values set by the last reply.
		setDateTime();
		
		onProgress = false;
		
		progress_layout.setVisibility( View.GONE );
		progress_layout.setClickable( false );
	 }
		    
    /**
     * Holds the activity weakly so queued messages, such as the delayed timeout, do not keep a
     * finished activity alive; messages that arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ActPlaybackLog> mActivity;

        MyHandler(ActPlaybackLog activity) {
        	mActivity = new WeakReference<ActPlaybackLog>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
        	ActPlaybackLog activity = mActivity.get();
        	if (activity != null) {
        		activity.handleMessage(msg);
        	}
        }
    }
    
    /**
     * Every list redraw and progress change posted by the callbacks and button handlers is applied
     * here, on the handler's thread.
     */
    private void handleMessage(Message msg) {
		switch ( msg.what ) {
		case MSG_DELETE_PROGRESS_TIME_OUT:
			// Each showProgress replaces any pending timeout with its own, so this acts only
			// while a progress is still shown. deleteProgress clears onProgress, which makes later
			// timeouts do nothing.
			if ( onProgress == true ) {
				switch ( category ) {
				case EVENT_LOG:
					// The placeholder is added only when the controller reports no request in
					// flight; otherwise the list is left as it is and only the overlay is removed.
					if ( pbCtrl != null && pbCtrl.bRequestLog == false ) {
					
						if (event_list.size() == 0)
		  				{
							LogItem logitem = new LogItem();
							logitem.msg = getString(R.string.No_search_results);
		  					
		  					event_list.add(logitem);
		  				}
						
						event_adapter.notifyDataSetChanged();
						WebEye.NSLog.e(TAG, "Progress Time Out~!! (Default : 10sec)");
					}
					break;
				case SYSTEM_LOG:
					if ( configCtrl != null && configCtrl.bRequestLog == false ) {
						
						if (system_list.size() == 0)
		  				{
		  					LogItem logitem = new LogItem();
		  					logitem.msg = getString(R.string.No_search_results);
		  					
		  					system_list.add(logitem);
		  				}
						
						system_adapter.notifyDataSetChanged();
						WebEye.NSLog.e(TAG, "Progress Time Out~!! (Default : 10sec)");
					}	
				}
				deleteProgress();
			}
			break;
			
		case MSG_DELETE_PROGRESS_LOGIN_FAIL:
			deleteProgress();
			break;
			
		case MSG_CONNECTION_FAILED:
			WebEye.NSLog.d(TAG, "receive connectionfailedhandler");
			// arg1 is 1 only for ConnectionFailed(true); any other failure is only logged and the
			// screen stays open.
			if ( msg.arg1 == 1 ){
				Toast.makeText(getApplicationContext(), R.string.Failed_to_connect, Toast.LENGTH_LONG).show();
				finish();
			}
			break;
		
		case MSG_SET_DATE_TIME:
			setDateTime();
			break;
			
		case MSG_PLAYBACK_LOG_MAX:
			// Ignored if the user has switched to the system log since the cap was reached.
			if(category != EVENT_LOG)
				break;
			
			Toast.makeText(getApplicationContext(), R.string.Too_many_logs_here_only_1000_logs_can_be_shown, Toast.LENGTH_LONG).show();
			// falls through: show the logs received so far
		
		case MSG_PLAYBACK_LOG_RECEIVE_FINISH:
			WebEye.NSLog.d(TAG, "MSG_PLAYBACK_LOG_RECEIVE_FINISH");
			if(category==EVENT_LOG){
					// A leading text row (such as the "no results" placeholder) is dropped once
					// real rows follow it.
					if(event_list.size()>1 && event_list.get(0).msg != null)
						event_list.remove(0);
						
					event_adapter.notifyDataSetChanged();
					
					deleteProgress();
			}
			break;
			
		case MSG_CONFIG_LOG_RECEIVE_FINISH:
			System.currentTimeMillis(); 
			
			WebEye.NSLog.d(TAG, "MSG_CONFIG_LOG_RECEIVE_FINISH");
					
			if(category == SYSTEM_LOG){
				// Same leading text-row removal as for the event list, applied after onSystemLog
				// has filled system_list.
				if(system_list.size()>1 && system_list.get(0).msg != null)
					system_list.remove(0);
				
				system_adapter.notifyDataSetChanged();
				deleteProgress();
			}
			
			break;
			
		case MSG_EVENT_LISTVIEW_CLEAR:
			// Empties the list before a new request; the button handlers post this message just
			// before they re-request.
			event_list.clear();
			event_adapter.notifyDataSetChanged();
			break;
		
		case MSG_SYSTEM_LISTVIEW_CLEAR:
			system_list.clear();
			system_adapter.notifyDataSetChanged();
			break;
		// Shows a socket-timeout toast, with a separate string when Utility.this_pkname matches
		// one package name, and closes the screen.
		case 1000:
			if(Utility.this_pkname.equals("WG_KPS"))
				Toast.makeText(getApplicationContext(), getString(R.string.kps_socket_timeout), Toast.LENGTH_LONG).show();
			else
				Toast.makeText(getApplicationContext(), getString(R.string.socket_timeout), Toast.LENGTH_LONG).show();
			
			finish();
			break;
		}
	}
    
    /**
     * Only posts MSG_CONNECTION_FAILED; a true argument becomes arg1 = 1, so the handler toasts
     * and finishes.
     */
    public void ConnectionFailed(boolean msg) {
    	WebEye.NSLog.d(TAG, "ConnectionFailed");
		Message m = mHandler.obtainMessage(MSG_CONNECTION_FAILED);
		m.arg1 = (msg != false)? 1 : 0;
		mHandler.sendMessage(m);
	}
	
	/**
	 * 날짜/시간 컨트롤과 현재 날짜/시간과의 관계를 설정하고, 요청한 시각을 화면에 뿌려준다.
	 */
	@SuppressWarnings("deprecation")
	private void setDefaultDateTime() {

		// All four calendars start at the current time, and mfirstCal and mlastCal stay there
		// until the device reports its recorded range.
		mfrom_Cal = Calendar.getInstance();
		mto_Cal = Calendar.getInstance();
		mfirstCal = Calendar.getInstance();
		mlastCal = Calendar.getInstance();
	
		// The default window is the last hour: from = now - 3,600,000 ms, to = now.
		mfrom_Cal.setTimeInMillis(mto_Cal.getTimeInMillis()-1*60*60*1000);

		switch ( category ) {
		case SYSTEM_LOG:
			setDateBar();
			break;
		
		case EVENT_LOG:
			setTimeBar();
			setDateBar();
			break;
		}
	}

	private void setDateTime() {
		setDateBar();
		setTimeBar();
	}

	/**
	 * Writes mfrom_Cal's date as year-month-day with a 1-based month and no zero padding (month
	 * index 3, day 7 prints as 4-7 after the year), then enables the day arrows by comparing
	 * packed day numbers.
	 */
	@SuppressWarnings("deprecation")
	private void setDateBar() {

		String Day = Integer.toString(mfrom_Cal.get(Calendar.YEAR)) + "-"
				+ Integer.toString(mfrom_Cal.get(Calendar.MONTH) + 1) + "-"
				+ Integer.toString(mfrom_Cal.get(Calendar.DAY_OF_MONTH));

		btn_calendar.setText(Day);

		// Packs a date as year*10000 + month*100 + day with Calendar's 0-based month, so days
		// compare as plain numbers; year Y, month index 3, day 7 gives Y*10000 + 307.
		long fromday = (mfrom_Cal.get(Calendar.YEAR) *10000
				+ mfrom_Cal.get(Calendar.MONTH) *100
				+ mfrom_Cal.get(Calendar.DAY_OF_MONTH));
		
		long lastday = 0;
		if(mlastCal != null)
			lastday = (mlastCal.get(Calendar.YEAR) *10000
					+ mlastCal.get(Calendar.MONTH) *100
					+ mlastCal.get(Calendar.DAY_OF_MONTH));
		
		long firstday = 0;
		if(mfirstCal != null)
			firstday = (mfirstCal.get(Calendar.YEAR) *10000
					+ mfirstCal.get(Calendar.MONTH) *100
					+ mfirstCal.get(Calendar.DAY_OF_MONTH));
	
		btn_beforeday.setEnabled(true);
		btn_beforeday.setTextColor(Color.parseColor("#ffffff"));
		btn_nextday.setEnabled(true);
		btn_nextday.setTextColor(Color.parseColor("#ffffff"));
		
		// Next is disabled when the window's day is at or after the last recorded day and previous
		// when at or before the first; a null calendar leaves its packed value at 0.
		if(fromday >= lastday){
			btn_nextday.setEnabled(false);
			btn_nextday.setTextColor(Color.parseColor("#777777"));
		}
		if(fromday <= firstday ){
			btn_beforeday.setEnabled(false);
			btn_beforeday.setTextColor(Color.parseColor("#777777"));
		}
	}
	
	/**
	 * Labels the from and to buttons with the clock part of printTime, then sets the hour arrows
	 * by comparing packed minute values.
	 */
	private void setTimeBar() {
		
		// printTime returns "yy/MM/dd HH:mm:ss"; the date and its trailing space take 9
		// characters, so substring(9) keeps "HH:mm:ss".
		String from = "From " + printTime(mfrom_Cal.getTimeInMillis()).substring(9);
		btn_fromtime.setText(from);

		String to = "To " + printTime(mto_Cal.getTimeInMillis()).substring(9);
		btn_totime.setText(to);
		
		// Packs year*100000000 + month*1000000 + day*10000 + hour*100 + minute, so minutes compare
		// as plain numbers.
		long fromminute = (mfrom_Cal.get(Calendar.YEAR) *100000000
						+mfrom_Cal.get(Calendar.MONTH) *1000000
						+mfrom_Cal.get(Calendar.DAY_OF_MONTH) *10000
						+mfrom_Cal.get(Calendar.HOUR_OF_DAY) *100
						+mfrom_Cal.get(Calendar.MINUTE));
		
		long lastminute = 0;
		if(mlastCal != null)
			lastminute = (mlastCal.get(Calendar.YEAR) *100000000
						+mlastCal.get(Calendar.MONTH) *1000000
						+mlastCal.get(Calendar.DAY_OF_MONTH) *10000
						+(mlastCal.get(Calendar.HOUR_OF_DAY) - 1) *100
						+mlastCal.get(Calendar.MINUTE));
		
		long firstminute = 0;
		if(mfirstCal != null)
			firstminute = (mfirstCal.get(Calendar.YEAR) *100000000
							+mfirstCal.get(Calendar.MONTH) *1000000
							+mfirstCal.get(Calendar.DAY_OF_MONTH) *10000
							+mfirstCal.get(Calendar.HOUR_OF_DAY) *100
							+mfirstCal.get(Calendar.MINUTE));
		
		// Exactly one of three states applies: at the end only previous is enabled, at the start
		// only next, and otherwise both.
		if(fromminute >= lastminute){
			btn_beforetime.setEnabled(true);
			btn_beforetime.setTextColor(Color.parseColor("#ffffff"));
			btn_nexttime.setEnabled(false);
			btn_nexttime.setTextColor(Color.parseColor("#777777"));
		}else if(fromminute <= firstminute ){
			btn_beforetime.setEnabled(false);
			btn_beforetime.setTextColor(Color.parseColor("#777777"));
			btn_nexttime.setEnabled(true);
			btn_nexttime.setTextColor(Color.parseColor("#ffffff"));
		}else{
			btn_beforetime.setEnabled(true);
			btn_beforetime.setTextColor(Color.parseColor("#ffffff"));
			btn_nexttime.setEnabled(true);
			btn_nexttime.setTextColor(Color.parseColor("#ffffff"));			
		}	
	}
	
	/**
	 * True only when the controller holds a last range (neither end is -1) and check lies inside
	 * it, both ends included; with no controller it is false. onPlaybackLog keeps only entries for
	 * which this holds.
	 */
	private boolean checktime(long check){
		if(pbCtrl != null){
			if((pbCtrl.lastfromtime != -1) && (pbCtrl.lasttotime != -1)){
				if(check >= pbCtrl.lastfromtime && check <= pbCtrl.lasttotime)
					return true;
				else
					return false;
			}
			else
				return false;
		}
		else
			return false;
	}
	
	public long temp_time = 0;
	/**
	 * Does nothing if the system log is already shown. Otherwise it shows progress, flips to the
	 * system list, clears it and resets the window to the last hour. It then either logs in a new
	 * ConfigNetCtrl, in which case the request comes later from loginOK, or asks the existing
	 * controller for the log right away.
	 */
	public void btnSystemLog(View v) {
		WebEye.NSLog.d(TAG, "btnSystemLog");
		// System Log 항목을 선택한 경우
		if (category != SYSTEM_LOG) {
			showProgress();
			// parm.category has to be set before Login, because loginOK chooses what to request
			// from mCurParm.category.
			category = parm.category = SYSTEM_LOG;
			
			if(flipper.getDisplayedChild() == 1)
				flipper.showNext();
			
			txt_title.setText(R.string.System_Log);
			btn_category.setVisibility(View.INVISIBLE);
			btn_systemlog.setBackgroundResource(R.drawable.gradientbutton_push);
			btn_eventlog.setBackgroundResource(R.drawable.gradientbutton);

			mHandler.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR).sendToTarget();
			setDefaultDateTime();

			if (configCtrl == null) {
				configCtrl = new ConfigNetCtrl(parm);
				configCtrl.sni = "wesp.config";
				int ret = configCtrl.Login();
				temp_time = System.currentTimeMillis();

				// A non-zero Login result posts a connection failure with arg1 = 1, which shows a
				// toast and finishes the activity.
				if (ret != 0) {
					WebEye.NSLog.e(TAG, "btnSystemLog : connection failed");
					ConnectionFailed(true); ///< connection failed
				}
				
				
			} else {
				WebEye.NSLog.e(TAG, "btnSystemLog : send request");
				if ( configCtrl.requestSystemLog(mfrom_Cal) < 0 ) {
					WebEye.NSLog.e(TAG, "System log request fail");
				}
			}
		}
	}

	/**
	 * A win_dvr value of 2 only shows a not-supported toast. Otherwise it works like btnSystemLog,
	 * except that an existing controller is asked for its recording range with requestHddStatus.
	 * The reply to that, onHDDStatus, then requests the entries for the window. Here
	 * setDefaultDateTime runs after the login or request call.
	 */
	public void btnEventLog(View v) {
		WebEye.NSLog.d(TAG, "btnEventLog");
		if ( parm.win_dvr == 2 ) {
			Toast.makeText(getApplicationContext(), R.string.Not_Supported, Toast.LENGTH_LONG).show();
		} else if (category != EVENT_LOG) {	
			showProgress();
			category = parm.category = EVENT_LOG;
			
			if(flipper.getDisplayedChild() == 0)
				flipper.showPrevious();
			
			txt_title.setText(R.string.Event_Log);
			btn_category.setVisibility(View.VISIBLE);

			btn_systemlog.setBackgroundResource(R.drawable.gradientbutton);
			btn_eventlog.setBackgroundResource(R.drawable.gradientbutton_push);

			mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR).sendToTarget();

			if (pbCtrl == null) {
				pbCtrl = new PlaybackNetCtrl(parm);
				int ret = pbCtrl.Login();
				if ( ret != 0 ){
					ConnectionFailed(true); ///< connection failed
				}
			} else
				pbCtrl.requestHddStatus();

			setDefaultDateTime();
		}
	}

	/**
	 * Moves the window back one day. If its end would fall before the first recording, the window
	 * snaps to the first recorded hour (first to first + 1 h). The list is then cleared and
	 * re-requested: the system log directly for mfrom_Cal, the event log through requestHddStatus.
	 */
	public void btnBeforeDay(View v) {
		showProgress();
		mfrom_Cal.add(Calendar.DAY_OF_MONTH, -1);
		mto_Cal.add(Calendar.DAY_OF_MONTH, -1);
		
		if ( mto_Cal.getTimeInMillis() < mfirstCal.getTimeInMillis() ) {
			mfrom_Cal = (Calendar) mfirstCal.clone();
			mto_Cal = (Calendar) mfirstCal.clone();
			mto_Cal.add(Calendar.HOUR_OF_DAY, +1);
		}

		setDateTime();
		
		switch ( category ) {
		case SYSTEM_LOG:
			mHandler.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR).sendToTarget();
			temp_time = System.currentTimeMillis();
			
			configCtrl.requestSystemLog(mfrom_Cal);
			break;
		
		case EVENT_LOG:
			mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR).sendToTarget();
			pbCtrl.requestHddStatus();
			break;
		}
	}

	/**
	 * Moves the window forward one day. If its start would fall after the last recording, the
	 * window snaps to the last recorded hour (last - 1 h to last), then the list is cleared and
	 * re-requested as in btnBeforeDay.
	 */
	public void btnNextDay(View v) {
		showProgress();	
		mfrom_Cal.add(Calendar.DAY_OF_MONTH, +1);
		mto_Cal.add(Calendar.DAY_OF_MONTH, +1);
		
		if ( mfrom_Cal.getTimeInMillis() > mlastCal.getTimeInMillis() ) {
			mfrom_Cal = (Calendar) mlastCal.clone();
			mto_Cal = (Calendar) mlastCal.clone();
			mfrom_Cal.add(Calendar.HOUR_OF_DAY, -1);
		}
		
		setDateTime();
		
		switch ( category ) {
		case SYSTEM_LOG:
			mHandler.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR).sendToTarget();
			configCtrl.requestSystemLog(mfrom_Cal);
			break;
		
		case EVENT_LOG:
			mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR).sendToTarget();
			pbCtrl.requestHddStatus();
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
	 * Moves to the hour before the current start, so 10:00-11:00 becomes 09:00-10:00. There is no
	 * clamping here; setTimeBar disables this button at the first recorded minute.
	 */
	public void btnBeforeTime(View v) {
		showProgress();
		// Cloned so mto_Cal keeps the old start while mfrom_Cal moves; sharing one object would
		// move both ends.
		mto_Cal = (Calendar) mfrom_Cal.clone();
		mfrom_Cal.add(Calendar.HOUR_OF_DAY, -1);

		setDateTime();

		switch ( category ) {
		case SYSTEM_LOG:
			mHandler.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR).sendToTarget();
			configCtrl.requestSystemLog(mfrom_Cal);
			temp_time = System.currentTimeMillis();
			break;
		
		case EVENT_LOG:
			mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR).sendToTarget();
			pbCtrl.requestHddStatus();
			break;
		}
	}

	/**
	 * The start moves one hour later and the end is set one hour after the new start, so
	 * 10:00-11:00 becomes 11:00-12:00 whatever the old length of the window was.
	 */
	public void btnNextTime(View v) {
		showProgress();
		mfrom_Cal.add(Calendar.HOUR_OF_DAY, 1);
		mto_Cal = (Calendar) mfrom_Cal.clone();
		mto_Cal.add(Calendar.HOUR_OF_DAY, 1);

		setDateTime();

		switch ( category ) {
		case SYSTEM_LOG:
			mHandler.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR).sendToTarget();
			configCtrl.requestSystemLog(mfrom_Cal);
			break;
		
		case EVENT_LOG:
			mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR).sendToTarget();
			pbCtrl.requestHddStatus();
			break;
		}
	}
	/**
	 * Applies a picked start time on the window's current day, turning 23:59 into 23:58 so a
	 * one-minute window still fits before midnight. The start is clamped to the recorded range. If
	 * the end is not after the start, the end becomes start + 1 minute, so start 14:30 with end
	 * 14:10 gives end 14:31. The window is requested only if the user confirms.
	 */
	private TimePickerDialog.OnTimeSetListener mfromTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		
		@SuppressWarnings("deprecation")
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			if(hourOfDay == 23 && minute == 59)
				minute = minute -1;
			
			mfrom_Cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			mfrom_Cal.set(Calendar.MINUTE,minute);
			
			long fromsec = mfrom_Cal.getTimeInMillis();
			long firstsec = mfirstCal.getTimeInMillis();
			long lastsec = mlastCal.getTimeInMillis();
			
			if(fromsec >= lastsec){
				// A start at or past the last recording sets the window to the final hour (last -
				// 1 h to last).
				mfrom_Cal = (Calendar) mlastCal.clone();
				mto_Cal = (Calendar) mlastCal.clone();
				mfrom_Cal.add(Calendar.HOUR_OF_DAY, -1);
			}else if(fromsec < firstsec){
				// Before the first recording only the start moves; the end is fixed by the check
				// below if needed.
				mfrom_Cal = (Calendar) mfirstCal.clone();
			}
			if( (mto_Cal.get(Calendar.HOUR_OF_DAY) < mfrom_Cal.get(Calendar.HOUR_OF_DAY))
					|| ((mto_Cal.get(Calendar.HOUR_OF_DAY) == mfrom_Cal.get(Calendar.HOUR_OF_DAY))&&(mto_Cal.get(Calendar.MINUTE) <= mfrom_Cal.get(Calendar.MINUTE)))){
				mto_Cal.set(Calendar.HOUR_OF_DAY, mfrom_Cal.get(Calendar.HOUR_OF_DAY));
				mto_Cal.set(Calendar.MINUTE,mfrom_Cal.get(Calendar.MINUTE));
				mto_Cal.add(Calendar.MINUTE, +1);
				
			}
			showDialog(DIALOG_YES_NO_MESSAGE);
		}
	};

	/**
	 * Mirrors the start listener. 00:00 becomes 00:01 so a minute stays before it. An end at or
	 * before the first recording sets the window to the first hour, and an end past the last
	 * recording clamps only the end. A start that is not before the end becomes end - 1 minute.
	 */
	private TimePickerDialog.OnTimeSetListener mtoTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		
		@SuppressWarnings("deprecation")
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) { 
			if(hourOfDay == 0 && minute == 0)
				minute = minute +1;
			
			mto_Cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			mto_Cal.set(Calendar.MINUTE,minute);
			
			long tosec = mto_Cal.getTimeInMillis();
			long firstsec = mfirstCal.getTimeInMillis();
			long lastsec = mlastCal.getTimeInMillis();
			
			if(tosec <= firstsec){
				mfrom_Cal = (Calendar) mfirstCal.clone();
				mto_Cal = (Calendar) mfirstCal.clone();
				mto_Cal.add(Calendar.HOUR_OF_DAY, 1);
			}else if(tosec > lastsec){
				mto_Cal = (Calendar) mlastCal.clone();
			}
			if( (mfrom_Cal.get(Calendar.HOUR_OF_DAY) > mto_Cal.get(Calendar.HOUR_OF_DAY))
					|| ((mfrom_Cal.get(Calendar.HOUR_OF_DAY) == mto_Cal.get(Calendar.HOUR_OF_DAY))&&(mfrom_Cal.get(Calendar.MINUTE) >= mto_Cal.get(Calendar.MINUTE)))){
				mfrom_Cal.set(Calendar.HOUR_OF_DAY, mto_Cal.get(Calendar.HOUR_OF_DAY));
				mfrom_Cal.set(Calendar.MINUTE,mto_Cal.get(Calendar.MINUTE));
				mfrom_Cal.add(Calendar.MINUTE, -1);
			}
			
			showDialog(DIALOG_YES_NO_MESSAGE);
		}
	};

	/**
	 * Moves both ends to the picked day and keeps their times of day. If the new start lies
	 * outside the recorded range, the window snaps to the first or last recorded hour, and then
	 * the user is asked to confirm.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		
		@SuppressWarnings("deprecation")
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			WebEye.NSLog.d(TAG, "onDateSet");
			mfrom_Cal.set(year, monthOfYear, dayOfMonth);
			mto_Cal.set(year, monthOfYear, dayOfMonth);
			
			long presentsec = mfrom_Cal.getTimeInMillis();
			long firstsec = mfirstCal.getTimeInMillis();
			long lastsec = mlastCal.getTimeInMillis();
			
			if(presentsec < firstsec){
				mfrom_Cal = (Calendar) mfirstCal.clone();
				mto_Cal = (Calendar) mfirstCal.clone();
				mto_Cal.add(Calendar.HOUR_OF_DAY, 1);
			}else if(presentsec > lastsec){
				mfrom_Cal = (Calendar) mlastCal.clone();
				mto_Cal = (Calendar) mlastCal.clone();
				mfrom_Cal.add(Calendar.HOUR_OF_DAY, -1);
			}
			
			showDialog(DIALOG_YES_NO_MESSAGE);
		}
	};

	/**
	 * Runs before every showing, so reused pickers show the current window rather than the values
	 * they were built with.
	 */
	@SuppressWarnings("deprecation")
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case FROM_TIME_DIALOG_ID:
			((TimePickerDialog) dialog).updateTime(mfrom_Cal
					.get(Calendar.HOUR_OF_DAY), mfrom_Cal.get(Calendar.MINUTE));	
			break;

		case TO_TIME_DIALOG_ID:
			((TimePickerDialog) dialog).updateTime(mto_Cal
					.get(Calendar.HOUR_OF_DAY), mto_Cal.get(Calendar.MINUTE));
			break;

		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mfrom_Cal
					.get(Calendar.YEAR), mfrom_Cal.get(Calendar.MONTH),
					mfrom_Cal.get(Calendar.DAY_OF_MONTH));
			break;
		}
	}

	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case FROM_TIME_DIALOG_ID:
			// Hour and minute come from epoch seconds shifted by pbCtrl.timezone minutes, as in
			// printTime: 3,600 s with timezone 540 gives 36,000 s, hour 10, minute 0. pbCtrl is
			// created only in btnEventLog.
			int hours = (int)( (mfrom_Cal.getTimeInMillis()/1000 + pbCtrl.timezone * 60 )%86400L/3600 );
			int min = (int)( (mfrom_Cal.getTimeInMillis()/1000 + pbCtrl.timezone * 60 )%3600L/60 );
			
			return new TimePickerDialog(this, mfromTimeSetListener, hours, min, true);

		case TO_TIME_DIALOG_ID:
			int to_hours = (int)( (mto_Cal.getTimeInMillis()/1000 + pbCtrl.timezone * 60 )%86400L/3600 );
			int to_min = (int)( (mto_Cal.getTimeInMillis()/1000 + pbCtrl.timezone * 60 )%3600L/60 );
			
			return new TimePickerDialog(this, mtoTimeSetListener, to_hours, to_min, true);
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, mfrom_Cal
					.get(Calendar.YEAR),
					mfrom_Cal.get(Calendar.MONTH),
					mfrom_Cal.get(Calendar.DAY_OF_MONTH));
		// Picking an entry stores its index as filter, clears the event list and re-requests
		// through requestHddStatus; onPlaybackLog applies the filter to each arriving entry.
		case CATEGORY_DIALOG_ID:
			AlertDialog ls = new AlertDialog.Builder(ActPlaybackLog.this).setTitle(
					"Select category").setItems(R.array.categorytype,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							filter = which;
							showProgress();
							
							mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR).sendToTarget();
							pbCtrl.requestHddStatus();
						}
					}).create();
			return ls;
			
		// Shared by all three pickers. Ok redraws the bars and requests the new window for the
		// current log type. Later only redraws the bars, so the changed calendars stay for the
		// next request.
		case DIALOG_YES_NO_MESSAGE:
			return new AlertDialog.Builder(ActPlaybackLog.this)
			.setIcon(null)
			.setTitle("Do you want to apply?")
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// ok
					setDateTime();
					showProgress();
					
					switch ( category ) {
					case SYSTEM_LOG:
						mHandler.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR).sendToTarget();
						if ( configCtrl.requestSystemLog(mfrom_Cal) < 0 ) {
							WebEye.NSLog.e(TAG, "System log request fail");
						}
						break;
						
					case EVENT_LOG:
						mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR).sendToTarget();
						pbCtrl.requestHddStatus();
						break;
					}
				}
			})
			.setNegativeButton("Later", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
					/* User clicked Cancel */
					setDateTime();
					
				}
			})
			.create();
			
		// Built from the row selected at the first long press, split on four spaces as in
		// onItemLongClick; with no selected text it falls through to the default, which gives no
		// dialog.
		case DIALOG_POP_UP_LOG_ITEM_TEXT:
			if ( selected != null && selected.msg != null ) {
				String[] alllog = selected.msg.split("    ");
				String showall = "";
				for(int itr=0; itr< alllog.length; itr++) {
					if(itr>0)
						showall = showall + "\n";
					showall = showall + alllog[itr];
				}
				
				pop_up_dialog = new AlertDialog.Builder(this)
				.setMessage(showall)
				.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.create();
				return pop_up_dialog;
			}
		}
		
		return super.onCreateDialog(id);
	}

	/* log trans & rendering */
	private class LogArrayAdapter extends ArrayAdapter<LogItem> {
		/**
		 * Resource id 0 is passed because getView below inflates its own row layout.
		 */
		public LogArrayAdapter(List<LogItem> objects) {
			
			super(ActPlaybackLog.this, 0, objects);
		}

		/**
		 * Reuses the TextView stored as the row's tag. Rows with msg (placeholders and text
		 * entries) show that text. Other rows show printTime of item.time, given in seconds and
		 * multiplied by 1000, followed by the code's text. Whether the code is looked up as a
		 * system or an event code depends on the current category.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text_view;
			if (convertView == null) {
				convertView = LayoutInflater.from(ActPlaybackLog.this).inflate(
						R.layout.unitlistitem, null);
				text_view = (TextView) convertView.findViewById(R.id.log_item_txt);
				convertView.setTag(text_view);
			} else {
				text_view = (TextView) convertView.getTag();
			}

			LogItem item = getItem(position);

			if(item.msg == null){
				long tmpTime=0;

				tmpTime = item.time*1000L;
			
				String time_single = printTime(tmpTime);
				String system_list_string = category == SYSTEM_LOG ?
						time_single + " - " + GetSystemLogString(item.code) : 
							(time_single + " - " + GetEventLogString(item.code, item.channel));

				text_view.setText(system_list_string);
			}
			else {
				text_view.setText(item.msg);
			}
			
			return convertView;
		}
	}

	/* Formats a log time as "yy/MM/dd HH:mm:ss" using the server timezone (in minutes). */
	String printTime(long tm){
		
		// Uses the timezone offset of the controller for the current category (3 being
		// SYSTEM_LOG), or 0 if that controller does not exist yet.
		long timezone = 0;
		
		Date date = new Date(tm);
		if(category == 3){
			if(configCtrl == null)
				timezone=0;
			else
				timezone = configCtrl.timezone;
		}
		else{
			if(pbCtrl == null)
				timezone=0;
			else
				timezone = pbCtrl.timezone;
		}
			
		// Shifts the UTC milliseconds by timezone minutes at 60,000 ms each; an offset of 540 adds
		// 32,400,000 ms.
		tm += timezone*60000;
		
		StringBuffer sb = new StringBuffer();
		// The date part is formatted from the shifted value in UTC, like the clock part
		// below.
		date = new Date(tm);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yy/MM/dd");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		sb = dateFormat.format(date,sb, new FieldPosition(0));
		
		// Clock fields come straight from the shifted value: with tm/1000 = 86,400 + 3,723, hours
		// = 3723/3600 = 1, minute = 123/60 = 2, sec = 3, printed as 01:02:03.
		long hours = (tm/1000)%86400L/3600L;
		long minute = (tm/1000)%3600L/60L;
		long sec = (tm/1000)%60L;
		
		return String.format("%s %02d:%02d:%02d", sb.toString(), hours, minute, sec);		
	}

	// System Log Description Here!!
	private String GetSystemLogString(long code) {
		// Maps a system log code to its string resource, and any code not listed to
		// R.string.Unknown; the long is narrowed to int before the switch.
		String temp =null;
		switch((int)code){
				
		case 0x300:		// 768
		  temp = getString(R.string.n0x300);
			break;
			
		case 0x301:		// 769
			temp = getString(R.string.n0x301);
			break;
		
		case 0x302:		// 770
			temp = getString(R.string.n0x302);
			break;

		case 0x310:		// 784
			temp = getString(R.string.n0x310);
			break;
		case 0x316:		// 790
			temp = getString(R.string.n0x316);
			break;
			
			
		case 0x317:		// 791
			temp = getString(R.string.n0x317);
			break;
		case 0x318:		// 792
			temp = getString(R.string.n0x318);
			break;
		case 0x319:		// 793
			temp = getString(R.string.n0x319);
			break;
		case 0x31C:		// 796
			temp = getString(R.string.n0x31C);
			break;
		case 0x31D:		// 797
			temp = getString(R.string.n0x31D);
			break;
		case 0x320:		// 800
			temp = getString(R.string.n0x320);
		  break;
		case 0x321:		// 801
			temp = getString(R.string.n0x321);
		  break;
		
		case 0x32A:		// 810
			temp = getString(R.string.n0x32A);
			break;
		 
		case 0x330:		// 816
			temp = getString(R.string.n0x330);
			break;
		case 0x331:		// 817
			temp = getString(R.string.n0x331);
			break;
			
		case 0x351:		// 849
			temp = getString(R.string.n0x351);
			break;
		case 0x352:		// 850
			temp = getString(R.string.n0x352);
		  break;
		case 0x353:		// 851
			temp = getString(R.string.n0x353);
		  break;

		case 0x362:		// 866
			temp = getString(R.string.n0x362);
		  break;

		case 0x364:		// 868
			temp = getString(R.string.n0x364);
			break;
		case 0x366:		// 870
			temp = getString(R.string.n0x366);
			break;
		case 0x368:		// 872
			temp = getString(R.string.n0x368);
			break;
		case 0x370:		// 880
			temp = getString(R.string.n0x370);
			break;
		case 0x372:		// 882
			temp = getString(R.string.n0x372);
			break;
			
		case 0x374:		// 884
			temp = getString(R.string.n0x374);
		  break;

		case 0x375:		// 885
			temp = getString(R.string.n0x375);
			break;
		case 0x376:		// 886
			temp = getString(R.string.n0x376);
			break;
		case 0x377:		// 887
			temp = getString(R.string.n0x377);
			break;
		case 0x378:		// 888
			temp = getString(R.string.n0x378);
			break;
		case 0x380:		// 896
			temp = getString(R.string.n0x380);
		  break;

		case 0x390:		// 912
			temp = getString(R.string.n0x390);
			break;
		case 0x392:		// 914
			temp = getString(R.string.n0x392);
			break;
		case 0x395:		// 917
			temp = getString(R.string.n0x395);
			break;
			
		case 0x3A0:		// 928
			temp = getString(R.string.n0x3A0);
			break;
		case 0x3A2:		// 930
			temp = getString(R.string.n0x3A2);
			break;
			
		case 0x3B0:		// 944
			temp = getString(R.string.n0x3B0);
			break;
		case 0x3B1:		// 945
			temp = getString(R.string.n0x3B1);
			break;
		case 0x3B2:		// 946
			temp = getString(R.string.n0x3B2);
			break;
		case 0x3B3:		// 947
			temp = getString(R.string.n0x3B3);
			break;
		case 0x3B4:		// 948
			temp = getString(R.string.n0x3B4);
			break;
		case 0x3B5:		// 949
			temp = getString(R.string.n0x3B5);
			break;
			
		case 0x3C0:		// 960
			temp = getString(R.string.n0x3C0);
			break;
		case 0x3C1:		// 961
			temp = getString(R.string.n0x3C1);
			break;
			
		case 0x404:		// 1028
			temp = getString(R.string.n0x404);
			break;
		case 0x405:		// 1029
			temp = getString(R.string.n0x405);
			break;
		case 0x406:		// 1030
			temp = getString(R.string.n0x406);
			break;
		case 0x407:		// 1031
			temp = getString(R.string.n0x407);
			break;
		default:
			temp = getString(R.string.Unknown);
			break;
		}
		
		return temp;
	}

	/**
	 * Builds a new EventTranslator for each row and passes it the code shifted right by 8 bits.
	 * The event number sits in the upper bits of the code, so code 0x1205 is translated as event
	 * 0x12.
	 */
	private String GetEventLogString(int code, int nCh){
		String temp = new String();
		
		EventTranslator evtrans = new EventTranslator();
		evtrans.setContext(getApplicationContext());
		
		return evtrans.translate(code >> 8, nCh);
	}
	
	/* On PlaybackInterface */
	@Override
	public void loginFail(JWebEyeParm mCurParm, int error) {
		// Always removes the progress overlay. Unless the activity is destroyed, error 1 then
		// leads to a toast and finish, and any other error only to a logged failure.
		WebEye.NSLog.d(TAG, "loginFail");
		Message msg = mHandler.obtainMessage(MSG_DELETE_PROGRESS_LOGIN_FAIL);
		mHandler.sendMessage(msg);
		
		if ( !isDestroy ) {
			if ( error == 1 ) {
				ConnectionFailed(true);
			} else {
				ConnectionFailed(false);
			}
		}
	}

	@Override
	public void loginOK(JWebEyeParm mCurParm) {
		// For the system log, a controller with added function bit 18 is first asked for its
		// recorded range, and its reply in onSystemLogRange requests the log; otherwise the log is
		// requested at once. For the event log nothing is requested here. In both cases the bars
		// are redrawn through the handler.
		WebEye.NSLog.d(TAG, "loginOK");
		if(mCurParm.category == SYSTEM_LOG){
			category = SYSTEM_LOG;

			if ( configCtrl.isAddedFunctionBit18() ) {
				timeRangeRequestStart = System.currentTimeMillis();
				configCtrl.requestTimeRange();
			} else {
				configCtrl.requestSystemLog(mfrom_Cal);
			}
		}
		else if(mCurParm.category == EVENT_LOG){
			category = EVENT_LOG;
		}
		
		mHandler.obtainMessage(MSG_SET_DATE_TIME).sendToTarget();
	}

	/**
	 * The PTZ, stream and mode callbacks are not used by the log screen and do nothing.
	 */
	@Override
	public void ptzDisconnect(int index) { }

	@Override
	public void ptzSensorStatus(boolean[] bSensorStatus, short[] nSensorStatusPtz) { }

	@Override
	public void setStreamTransition(JWebEyeParm mCurParm) { }

	@Override
	public void onCPmode() { }

	@Override
	public void onHDDStatus(int RecStartSec, int RecEndSec, int RecEndMSec) {	
		// Takes the recording range in epoch seconds. The first time is always replaced, while the
		// last time only moves forward, so a reply with an earlier end never pulls mlastCal back.
		// The entries for the window are then requested in seconds, and they arrive in
		// onPlaybackLog.
		mfirstCal.setTimeInMillis(RecStartSec*1000L);
		
		if (mlastCal.getTimeInMillis() <= RecEndSec*1000L) {
			mlastCal.setTimeInMillis(RecEndSec*1000L);
		}
		
		WebEye.NSLog.d(TAG, "requestLog first " + mfirstCal.getTime().toString() + " last " + mlastCal.getTime().toString());
		
		WebEye.NSLog.d(TAG, "onHDDStatus mfrom_Cal Time : " + mfrom_Cal.getTime().toString());
		WebEye.NSLog.d(TAG, "onHDDStatus mfrom_Cal Time milli : " + mfrom_Cal.getTimeInMillis());
		pbCtrl.requestLog( (int) (mfrom_Cal.getTimeInMillis()/1000), (int) (mto_Cal.getTimeInMillis()/1000) );
	}

	long timeRangeRequestStart = 0;
	long timeRangeElapsed = 0;
	
	@Override
	public void onSystemLogRange(int start_sec, int finish_sec) {
		// Same first/last update as onHDDStatus, then the system log is requested for mfrom_Cal.
		timeRangeElapsed = System.currentTimeMillis() - timeRangeRequestStart;

		mfirstCal.setTimeInMillis(start_sec * 1000L);
		
		if (mlastCal.getTimeInMillis() <= finish_sec * 1000L) {
			mlastCal.setTimeInMillis(finish_sec * 1000L);
		}
		
		configCtrl.requestSystemLog(mfrom_Cal);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onSystemLog(ArrayList<LogItem> list) {
		// The first and last entries, when their time is positive, reset mfirstCal and mlastCal,
		// which treats the batch as ordered by time.
		if (list.size() > 0 ) {
			if (list.get(0).time > 0) {
				Date date = new Date(list.get(0).time * 1000L);
				mfirstCal.setTime(date);
			}
			
			if (list.get(list.size()-1).time > 0) {
				Date date = new Date(list.get(list.size()-1).time * 1000L);
				mlastCal.setTime(date);
			}
		}
		
		// Copies entries until LOG_ITEM_MAX. Text entries are always kept. A timed entry (no msg)
		// on a later day than mfrom_Cal ends the copy, and one on an earlier day is skipped while
		// the system log is shown.
		for(LogItem item : list) {
			if ( system_list.size() >= LOG_ITEM_MAX )
				break;
			
			if ( item.msg == null || item.msg.length() <= 0 ) {
				Date date = new Date(item.time * 1000L);
				
				// Packs the entry's local date in the same way as setDateBar (Date's month is also
				// 0-based), so the two numbers compare directly.
				long nLogDate = ( (date.getYear()+1900) *10000 + date.getMonth()*100 + date.getDate() );
				long nSelectedDate = ( mfrom_Cal.get(Calendar.YEAR) *10000
						+ mfrom_Cal.get(Calendar.MONTH) *100
						+ mfrom_Cal.get(Calendar.DAY_OF_MONTH) );
				
				if ( nLogDate > nSelectedDate ) break;
				if ( category == SYSTEM_LOG && nLogDate != nSelectedDate ) continue;
			}
			
			system_list.add(item);	
		}
		
		// An empty result gets a placeholder row; MSG_CONFIG_LOG_RECEIVE_FINISH removes a leading
		// text row only when more rows follow it.
		if (system_list.size()==0)
		{
			LogItem logitem = new LogItem();
			logitem.msg = getString(R.string.No_search_results);
			
			system_list.add(logitem);
		}
		
		WebEye.NSLog.d(TAG, "system log count : " + system_list.size() + "/" + list.size() );
		mHandler.obtainMessage(MSG_CONFIG_LOG_RECEIVE_FINISH).sendToTarget();
	}

	/**
	 * Receives event entries in batches; finish == 1, or a controller that is no longer
	 * requesting, marks the end of the transfer. Each entry must pass three bit-mask checks, the
	 * category filter and checktime before it is added. MSG_PLAYBACK_LOG_RECEIVE_FINISH is posted
	 * at most once per call, with an EventLog_NoText row when nothing was kept.
	 */
	@Override
	public void onPlaybackLog(ArrayList<LogItem> list, int finish) {
		// Counts the rows already held, so the cap covers all batches and not just this one.
		int curSize = event_list.size();
		boolean posted = false;
		if ( curSize >= LOG_ITEM_MAX )
			return;
		
		// The cap is checked before each item is taken and after a batch's last item. Once 1000 rows are held, the server is
		// told to stop sending and MSG_PLAYBACK_LOG_MAX is posted; later batches return at the top
		// without adding anything.
		for(int itr=0; itr<list.size(); itr++) {
			
			if ( curSize >= LOG_ITEM_MAX ) {
				if (pbCtrl != null)
					pbCtrl.requestStopLog();
				mHandler.obtainMessage(MSG_PLAYBACK_LOG_MAX).sendToTarget();
				posted = true;
				break;
			}
			
			LogItem log = list.get(itr);
			
			// Entries whose code has every bit of 0x4000, 0x5000 or 0x2100 set are dropped.
			if ( (log.code & 0x4000 ) == 0x4000 ) continue;
			if ( (log.code & 0x5000 ) == 0x5000 ) continue;	
			if ( (log.code & 0x2100 ) == 0x2100 ) continue;
			
			// Filter 3 keeps log.category 1, filter 1 keeps category 3, filter 2 keeps category 2
			// without the sensor on/off codes, and filter 4 keeps only the sensor on/off codes
			// (event number = code >> 8).
			if ( filter != 0 ) {
				if ( filter == 3 && log.category != 1 ) continue;
				if ( filter == 1 && log.category != 3 ) continue;
				if ( filter == 2 && ((log.category != 2) || (log.code>>8) == WESPEVT_SENSOR_ON || (log.code>>8) == WESPEVT_SENSOR_OFF) ) continue;
				if ( filter == 4 && ((log.code>>8) != WESPEVT_SENSOR_ON && (log.code>>8) != WESPEVT_SENSOR_OFF) ) continue;
			}
			
			if ( checktime(log.time) ) {
				
				event_list.add(log);
				no_logtext = false;		
				
				curSize++;
				// Hitting the cap on a batch's last item while more is expected stops the transfer
				// now; otherwise the next batch would return at the top without ever posting a
				// finish.
				if ( curSize >= LOG_ITEM_MAX && itr == list.size() - 1 && finish != 1 && pbCtrl.bRequestLog ) {
					pbCtrl.requestStopLog();
					mHandler.obtainMessage(MSG_PLAYBACK_LOG_MAX).sendToTarget();
					posted = true;
					break;
				}
				
				if ( finish != 1 && pbCtrl.bRequestLog ) {
					continue;
				}
				
				if ( event_list.size() == 0 ) {
						LogItem logitem = new LogItem();
						logitem.msg = getString(R.string.EventLog_NoText);
						
						event_list.add(logitem);
						no_logtext = true;
				}
				
				mHandler.obtainMessage(MSG_PLAYBACK_LOG_RECEIVE_FINISH).sendToTarget();
				posted = true;
				
				break;
			}
			
		}
		// If this batch posted nothing, the end of the transfer still posts the finish, so an
		// empty final batch also removes the progress overlay.
		if ( !posted && ( finish == 1 || (pbCtrl != null && !pbCtrl.bRequestLog) ) ) {
			if ( event_list.size() == 0 ) {
				LogItem logitem = new LogItem();
				logitem.msg = getString(R.string.EventLog_NoText);
				
				event_list.add(logitem);
				no_logtext = true;
			}
			mHandler.obtainMessage(MSG_PLAYBACK_LOG_RECEIVE_FINISH).sendToTarget();
		}
		WebEye.NSLog.d(TAG, "event log count : " + event_list.size() );
	}

	/**
	 * Returns a new Handler on each call, bound to the calling thread's Looper, not mHandler.
	 */
	@Override
	public Handler getHandler() { return new Handler(); }

	/**
	 * The image callbacks have no use on the log screen and do nothing.
	 */
	@Override
	public void displayImage(Bitmap image, boolean dis, int i) { }

	@Override
	public void displayImage(Bitmap image, boolean dis, int i, long capture_time) { }

	@Override
	public void displayImage(int cur, long uid, int ch) { }

	@Override
	public void displayImage(Bitmap image, boolean dis, int i, long capture_time,
			long tz, boolean dst, byte[] aiData) {
	}

	/**
	 * This overload is ignored; the JWebEyeParm overload drives the requests.
	 */
	@Override
	public void loginOK(int i) { }

}
