/*
 * Shows a recorder's system log or event log for a chosen time window, fetched through the shared
 * P2PConnector singleton and listed in two ListViews inside a flipper. A tab button resets the
 * window to the last hour, clears its list, shows a progress overlay with a timeout and sends a
 * request. The answers arrive in the interface callbacks (onSystemLogRange, onSystemLog,
 * onHDDStatus, onPlaybackLog), which fill system_list or event_list and post a finish message; the
 * handler then sorts the rows newest first and hides the overlay. Day, hour, date and time
 * controls move mfrom_Cal and mto_Cal within the bounds mfirstCal and mlastCal, and then reload.
 * Tapping an event row offers to open playback at that event's time.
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

public class ActLogP2P extends Activity implements ConfigInterface, PlaybackInterface, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "Webeye_ActLogP2P";
    /**
     * Delay in milliseconds (15 s) before a queued MSG_DELETE_PROGRESS_TIME_OUT fires if no finish
     * message has arrived by then.
     */
    private static final int MAX_WAITING_TIME 	= 15*1000;	

    /**
     * Category values. They are also copied into parm.category so that loginOK can tell which
     * request to send once a line has logged in.
     */
    static final int SYSTEM_LOG = 3;
    static final int EVENT_LOG = 4;

    /**
     * Values of Message.what for mHandler. Each one has its own case in handleMessage.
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
    
    /**
     * Ids passed to showDialog. The Activity builds each dialog once through onCreateDialog and
     * then calls onPrepareDialog before every show, including the first.
     */
    private static final int DIALOG_YES_NO_MESSAGE = 4;
    private static final int DIALOG_POP_UP_LOG_ITEM_TEXT = 5;
    private static final int DATE_DIALOG_ID = 0;
    private static final int CATEGORY_DIALOG_ID = 1;
    private static final int FROM_TIME_DIALOG_ID = 2;
    private static final int TO_TIME_DIALOG_ID = 3;

    static final int WESPEVT_BOOKMARK = 114;
    static final int WESPEVT_FIREALARM = 115;
    static final int WESPEVT_FIREALARM_OFF = 116;
    static final int WESPEVT_MANUAL_REC_START = 112;
    static final int WESPEVT_MANUAL_REC_STOP = 113;
    static final int WESPEVT_MOTION_DETECT_OFF = 19;
    static final int WESPEVT_MOTION_DETECT_ON = 18;
    static final int WESPEVT_NET_EVENT_OFF = 23;
    static final int WESPEVT_NET_EVENT_ON = 22;
    static final int WESPEVT_NO_VIDEO = 48;
    static final int WESPEVT_NO_VIDEO_CONTINUE = 100;
    static final int WESPEVT_POSTALARM_STOP = 34;
    static final int WESPEVT_PREALARM_START = 32;
    static final int WESPEVT_REC_START = 256;
    static final int WESPEVT_REC_STOP = 257;
    static final int WESPEVT_SENSOR_OFF = 17;
    static final int WESPEVT_SENSOR_ON = 16;
    static final int WESPEVT_SITE_CONNECTED = 24;
    static final int WESPEVT_SITE_DISCONNECTED = 25;
    static final int WESPEVT_SITE_DISCONNECTED_CONT = 26;
    static final int WESPEVT_TEXT_INPUT = 96;
    static final int WESPEVT_VIDEO_DETECTED = 50;
    
    /**
     * Cap on the rows kept in either list. onPlaybackLog and onSystemLog stop adding rows at this
     * count.
     */
    public static final int LOG_ITEM_MAX = 1000;
    /**
     * mfrom_Cal and mto_Cal hold the window being requested. mfirstCal and mlastCal are the bounds
     * that the day and time buttons and the pickers clamp that window to. setDefaultDateTime
     * creates all four, so none may be read before a tab method has run.
     */
    public Calendar mfrom_Cal;
    public Calendar mto_Cal;
    public Calendar mfirstCal;
    public Calendar mlastCal;
	
    /**
     * True from the end of onCreate until onPause.
     */
    public boolean onCreateChecker = false;
    /**
     * Value of the add_action extra. onResume opens the system tab when it equals the first
     * logtype entry, and the event tab otherwise.
     */
    public String startTabSelector;
    /**
     * Connection parameters built from the launching intent. They are handed to the connector and
     * copied into the intent that opens playback.
     */
    public JWebEyeParm parm=null;
    /**
     * Starts at -1, matching neither category, so the first tab call always runs.
     */
    public int category=-1;			//3 : system log, 4 : event log
    /**
     * Index picked in the category dialog. 0 lists every event row; other values make
     * onPlaybackLog keep only the matching codes.
     */
    public int filter=0;
    
    /**
     * onProgress is true while the overlay is shown. isFinish is set by a finish message, so that
     * a later timeout leaves the list alone.
     */
    private boolean onProgress = false;
    private boolean isDestroy = false;
    private boolean isFinish = false;
    /**
     * Row last tapped. The pop-up dialog builders read its channel, time and text.
     */
    private LogItem selected = null;
    private AlertDialog pop_up_dialog = null;
    
    Context myContext = null;
    /**
     * Channel settings from the launching intent. They are passed back out when playback is
     * opened.
     */
    private int channel_enable = 0;
    private int channel_picker = 0;
    private int cnt_channel = 0;	
    /**
     * True while event_list holds only the EventLog_NoText placeholder. While it is true, taps on
     * the list offer no playback.
     */
    private boolean no_logtext = false;

    ArrayList<LogItem> system_list = null;							// System Log list
    ArrayList<LogItem> event_list = null;							// Event Log list
    /**
     * Each adapter wraps its list object directly. Code changes the list and then calls
     * notifyDataSetChanged to redraw.
     */
    LogArrayAdapter system_adapter=null;
    LogArrayAdapter event_adapter=null;

    private FrameLayout progress_layout;	
    TextView txt_title;
    Button btn_category, btn_calendar;
    Button btn_nextday, btn_beforeday;
    Button btn_fromtime, btn_totime;
    Button btn_nexttime, btn_beforetime;
    ListView system_listview;
    ListView event_listview;
    ViewFlipper flipper;
    ImageButton btn_systemlog;
    ImageButton btn_eventlog;

    EventTranslator translator = null;
    private Handler mHandler = null;
    
    /**
     * Holds the activity through a WeakReference, so queued messages do not keep it reachable.
     * Once the activity has been collected, later messages are dropped without effect.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ActLogP2P> mActivity;

        MyHandler(ActLogP2P activity) {
        	mActivity = new WeakReference<ActLogP2P>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
        	ActLogP2P activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
	}

    /**
     * Handles the messages posted to mHandler. Tab and navigation methods also call it directly
     * with a clear message, so the list empties at once instead of after queued work. The finish
     * cases ignore a message whose category is no longer the one shown.
     */
    private void handleMessage(Message msg) {
        switch(msg.what) {
        case MSG_CONFIG_LOG_RECEIVE_FINISH:
            System.currentTimeMillis();
            WebEye.NSLog.d(TAG,"MSG_CONFIG_LOG_RECEIVE_FINISH");
            // A system finish that arrives after the user switched to events changes nothing.
            if(category != SYSTEM_LOG) break;
            
            // Marks this request as done, so a timeout still in the queue does nothing.
            isFinish = true;
            
            // Drops a leading text row, such as the No_search_results placeholder that the timeout
            // case adds when data then arrives late. When the list has only one row, the
            // placeholder stays.
            if(system_list.size() > 1 && system_list.get(0).msg != null)
                system_list.remove(0);
            
            // Sorts newest first: lhs time 100 against rhs time 200 returns 1, so the item at 100
            // goes after the one at 200; equal times return 0. A null item on either side returns 1.
            system_adapter.sort(new Comparator<LogItem>() {
                @Override
                public int compare(LogItem lhs,LogItem rhs) {
                    if(lhs == null || rhs == null || lhs.time < rhs.time) return 1;
                    if(lhs.time > rhs.time) return -1;
                    return 0;
                }
            });
            
            system_adapter.notifyDataSetChanged();
            deleteProgress();
            break;
        // Posted when onPlaybackLog reaches LOG_ITEM_MAX. It shows the limit toast and then falls
        // through into the normal finish handling below.
        case MSG_PLAYBACK_LOG_MAX:
            if(category != EVENT_LOG) break;
            Toast.makeText(getApplicationContext(), R.string.Too_many_logs_here_only_1000_logs_can_be_shown, Toast.LENGTH_LONG).show();
        case MSG_PLAYBACK_LOG_RECEIVE_FINISH:
            WebEye.NSLog.d(TAG, "MSG_PLAYBACK_LOG_RECEIVE_FINISH");
            if(category != EVENT_LOG) break;  	
            isFinish = true;
            // Same leading placeholder removal as the system case, here for the EventLog_NoText
            // row.
            if(event_list.size() > 1 && event_list.get(0).msg != null)
                event_list.remove(0);
            
            // Same newest-first order as the system list.
            event_adapter.sort(new Comparator<LogItem>() {
                @Override
                public int compare(LogItem lhs,LogItem rhs) {
                    if(lhs == null || rhs == null || lhs.time < rhs.time) return 1;
                    if(lhs.time > rhs.time) return -1;
                    return 0;
                }
            });
            
            event_adapter.notifyDataSetChanged();
            deleteProgress();
            break;
        // Only the list is emptied; the adapter sees the change through the shared list after
        // notify.
        case MSG_EVENT_LISTVIEW_CLEAR:
            event_list.clear();
            event_adapter.notifyDataSetChanged();
            break;
        case MSG_SYSTEM_LISTVIEW_CLEAR:
            system_list.clear();
            system_adapter.notifyDataSetChanged();
            break;
        // Posted by onResume. btnSystemLog does nothing when the system category is already
        // current, and likewise btnEventLog for events.
        case MSG_CALL_SYSTEM_LOG:
            btnSystemLog(btn_systemlog);
            break;
        case MSG_CALL_EVENT_LOG:
            btnEventLog(btn_eventlog);
            break;
        case MSG_DELETE_PROGRESS_LOGIN_FAIL:
            deleteProgress();
            break;
        // Acts only while the overlay is up and no finish has arrived. When the connector's
        // bRequestLog flag is false, an empty list gets a placeholder row. The overlay is removed
        // in either case, so rows still in flight can arrive afterwards and be shown by the later
        // finish message.
        case MSG_DELETE_PROGRESS_TIME_OUT:	//time out
            if(onProgress == true && isFinish == false) {
                switch(category) {
                case SYSTEM_LOG:
                    if(P2PConnector.getInstance().bRequestLog == false) {
                        if(system_list.size() == 0){
                            LogItem li = new LogItem();
                            li.msg = getString(R.string.No_search_results);
                            system_list.add(li);
                        }
                        system_adapter.notifyDataSetChanged();
                        WebEye.NSLog.e(TAG,"Progress Time Out~!! (Default : 10sec)");
                    }                          
                    break;
                case EVENT_LOG:
                    // Cleared first and set again only when the placeholder is the sole row.
                    no_logtext = false;
                    if(P2PConnector.getInstance().bRequestLog == false) {
                        if(event_list.size() == 0) {
                            LogItem li = new LogItem();
                            li.msg = getString(R.string.EventLog_NoText);
                            event_list.add(li);
                            no_logtext = true;
                        }
                        event_adapter.notifyDataSetChanged();
                        WebEye.NSLog.e(TAG, "Progress Time Out~!! (Default : 10sec)");
                    }                         
                    break;
                }       
                deleteProgress();  
            }
            break;
        // arg1 is 1 when ConnectionFailed received true; the screen then shows a toast and closes.
        // With 0 nothing further happens here.
        case MSG_CONNECTION_FAILED:
            int mode = msg.arg1;
            Log.i(TAG,"receive connectionfailedhandler");
            if(mode == 1) {
                Toast.makeText(getApplicationContext(), R.string.Failed_to_connect, Toast.LENGTH_LONG).show();
                finish();
            }
            break;
        // Posted by loginOK to redraw the date and time buttons from the handler.
        case MSG_SET_DATE_TIME:
            setDateTime();
            break;
        }    
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.log);
        // Created before any code that posts messages runs.
        mHandler = new MyHandler(this);
        
        translator = new EventTranslator();
        translator.setContext(getApplicationContext());

        txt_title = (TextView)findViewById(R.id.log_txt_title);
        btn_category = (Button)findViewById(R.id.btn_category);
        btn_calendar = (Button)findViewById(R.id.btn_calander);
        btn_beforeday= (Button)findViewById(R.id.btn_beforeday);
        btn_nextday= (Button)findViewById(R.id.btn_nextday);
        btn_fromtime = (Button)findViewById(R.id.btn_fromtime);
        btn_totime = (Button)findViewById(R.id.btn_totime);
        btn_beforetime = (Button)findViewById(R.id.btn_beforetime);
        btn_nexttime = (Button)findViewById(R.id.btn_nexttime);
        system_listview = (ListView)findViewById(R.id.systemlist);
        event_listview = (ListView)findViewById(R.id.eventlist);
        flipper = (ViewFlipper)findViewById(R.id.log_flipper);
        btn_systemlog = (ImageButton)findViewById(R.id.Btn_SysLog);
        btn_eventlog = (ImageButton)findViewById(R.id.Btn_EvntLog);
        progress_layout = (FrameLayout)findViewById(R.id.progress_layout);
        
        Intent intent = getIntent();
        parm = new JWebEyeParm();
        String startTabSelector = intent.getStringExtra("add_action");
        // add_port and cnt_channel arrive as strings. A missing or non-numeric value makes
        // parseInt throw, and onCreate fails.
        cnt_channel = Integer.parseInt(intent.getStringExtra("cnt_channel"));
        
        parm.alias = intent.getStringExtra("add_alias");
        parm.username = intent.getStringExtra("add_id");
        parm.password = intent.getStringExtra("add_pw");
        parm.port = Integer.parseInt(intent.getStringExtra("add_port"));
        parm.address = intent.getStringExtra("add_ip");
        parm.win_dvr = intent.getIntExtra("win_dvr", 0);
        parm.serial = intent.getStringExtra("add_serial");
        parm.magicNum = intent.getShortArrayExtra("add_magic");
        channel_enable = intent.getIntExtra("channel_enable", 0);
        channel_picker = intent.getIntExtra("channel_picker", 0);	
        parm.cnt_channel = cnt_channel;	
        
        // Sets the class loader so that the StreamInfo parcelables can be read back from the
        // extras.
        intent.setExtrasClassLoader(StreamInfo.class.getClassLoader());
        parm.playbackstream1 = (StreamInfo) intent.getParcelableExtra("playbackStream1");
        parm.playbackstream2 = (StreamInfo) intent.getParcelableExtra("playbackStream2");
        // The parameters carry this activity as the target for connector callbacks.
        parm.webeyeService = this;
        
        getResources().getStringArray(R.array.logtype); 

        system_list = new ArrayList<LogItem>();
        event_list = new ArrayList<LogItem>();
        
        system_adapter = new LogArrayAdapter(system_list);
        event_adapter = new LogArrayAdapter(event_list);
        system_listview.setAdapter(system_adapter);
        // Both lists take long clicks; only the event list also takes single taps.
        system_listview.setOnItemLongClickListener(this);
        event_listview.setAdapter(event_adapter);
        event_listview.setOnItemLongClickListener(this);
        event_listview.setOnItemClickListener(this);
        
        onCreateChecker = true;
        // The local read from the intent is copied into the field that onResume compares.
        // add_action must be present, or compareTo there throws.
        this.startTabSelector = startTabSelector;
        
        ((Button)findViewById(R.id.ccbtn_cancel)).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG , "onResume");
        // Every resume closes both connector lines before the tab call is posted. The tab methods
        // check the line numbers and connect again when needed.
        P2PConnector.getInstance().DisconnectConfig();
        P2PConnector.getInstance().DisconnectPlayback(false);

        String[] logtype = getResources().getStringArray(R.array.logtype); 
        // Compares with the first R.array.logtype entry; any other value, including a different
        // case, selects the event tab.
        if(startTabSelector.compareTo(logtype[0]) == 0)	
          mHandler.obtainMessage(MSG_CALL_SYSTEM_LOG).sendToTarget();	
        else 
            mHandler.obtainMessage(MSG_CALL_EVENT_LOG).sendToTarget();
    }

    @Override
    protected void onPause() {
        // Both lines are closed while the screen is paused.
        onCreateChecker = false;
        P2PConnector.getInstance().DisconnectConfig();
        P2PConnector.getInstance().DisconnectPlayback(false);
        super.onPause();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Keeps a context taken from the tapped view's root; the dialog's OK button uses it to
        // start playback.
        myContext = view.getRootView().getContext();
        if(category == EVENT_LOG) {
            WebEye.NSLog.d(TAG,"Item " + position + " Long Clicked");
            
            if(position >= 0 && position < event_list.size()) {
                selected = event_list.get(position);
                WebEye.NSLog.d(TAG,"Item  : " + selected.msg);
                
                // No playback dialog appears while only the placeholder row is shown.
                if(selected != null && !no_logtext)
                	showDialog(DIALOG_POP_UP_LOG_ITEM_TEXT);
            }
        } else {
            WebEye.NSLog.d(TAG,"Item " + position + " Long Clicked");
            
            if(position >= 0 && position < system_list.size()) {
                selected = system_list.get(position);
                WebEye.NSLog.d(TAG,"Item  : " + selected.msg);
                // The placeholder row and rows without text open no dialog.
                if(selected.msg == null || selected.msg.equals(getString(R.string.No_search_results))) return false;
                
                // Fields in a system message are separated by four spaces, and each field goes on
                // its own line: "A    B" is shown as A and B on two lines.
                String[] list = selected.msg.split("    ");
                String msg = "";
                
                for(int i=0;i<list.length;i++) {
                    if(i > 0) msg += "\n";
                    msg += list[i];
                }
                
                // Built fresh on each long click, so it always shows the row just tapped.
                AlertDialog.Builder builder = new AlertDialog.Builder(ActLogP2P.this);
                builder.setPositiveButton(R.string.Confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                
                builder.setMessage(msg);
                builder.show();
            }
        }
        
        return false;
    }

    /**
     * Shows the progress overlay and starts a new request cycle. While shown, the overlay is
     * clickable, so it takes the taps that land on it.
     */
    public void showProgress() {
        WebEye.NSLog.d(TAG,"showProgress");
        progress_layout.setVisibility(View.VISIBLE);
        progress_layout.setClickable(true);
        // These two flags are reset together because the timeout and finish cases both test them.
        onProgress = true;
        isFinish = false;

        // Arms the timeout for this request. Any earlier pending timeout is dropped first, so only
        // the latest request's message can act.
        mHandler.removeMessages(MSG_DELETE_PROGRESS_TIME_OUT);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_DELETE_PROGRESS_TIME_OUT), MAX_WAITING_TIME);
    }

    /**
     * Redraws the date and time buttons before hiding the overlay, which needs mfrom_Cal and
     * mto_Cal to exist. A timeout still queued is not removed; when it fires it sees onProgress
     * false and does nothing.
     */
    public void deleteProgress() {
        WebEye.NSLog.d(TAG,"delete Progress");
        setDateTime();
        onProgress = false;
        progress_layout.setVisibility(View.GONE);
        progress_layout.setClickable(false);
    }

    /**
     * Posts instead of acting directly, so the toast and finish run on the handler's thread.
     */
    public void ConnectionFailed(boolean vertype) {
        Log.i(TAG,">>>ConnectionFailed");
        Message msg = mHandler.obtainMessage(MSG_CONNECTION_FAILED);
        msg.arg1 = (vertype==true)?1:0;
        mHandler.sendMessage(msg);
    }

    /**
     * Resets all four calendars to the current moment, then redraws the buttons for the current
     * category. The bounds stay at now until a range callback widens them.
     */
    private void setDefaultDateTime() {
        mfrom_Cal=Calendar.getInstance();
        mto_Cal=Calendar.getInstance();
        mfirstCal=Calendar.getInstance();
        mlastCal=Calendar.getInstance();
        
        // The window becomes the hour ending now: from is 3,600,000 ms before to.
        mfrom_Cal.setTimeInMillis(mto_Cal.getTimeInMillis()-1000*60*60); // 1 hour
        
        // The system log needs only the date bar, while the event log also draws the time bar. Any
        // other category returns before either bar is touched.
        switch(category) {
        case SYSTEM_LOG:
            break;
        case EVENT_LOG:
            setTimeBar();
            break;
        default:
            return;
        }
        setDateBar();
    };

    private void setDateTime() {
        setDateBar();
        setTimeBar();
    }

    private void setDateBar() {
        // The label shows a 1-based month without padding; month index 2 and day 5 give "-3-5"
        // after the year.
        String time=Integer.toString(mfrom_Cal.get(Calendar.YEAR))+"-"+Integer.toString(mfrom_Cal.get(Calendar.MONTH)+1)+"-"+Integer.toString(mfrom_Cal.get(Calendar.DAY_OF_MONTH));
        btn_calendar.setText(time);

        // A day key is year*10000 + zero-based month*100 + day; month index 2 and day 5 add 205,
        // so keys order by calendar day. A null bound leaves its key at 0.
        long fromcal=(long) mfrom_Cal.get(Calendar.YEAR)*10000+(long) mfrom_Cal.get(Calendar.MONTH)* 100+(long) mfrom_Cal.get(Calendar.DAY_OF_MONTH);
        long firstcal=0;
        long lastcal=0;
        if(mlastCal != null)
            lastcal = (long) (mlastCal.get(Calendar.YEAR)*10000+mlastCal.get(Calendar.MONTH)* 100+mlastCal.get(Calendar.DAY_OF_MONTH));
        if(mfirstCal != null)
            firstcal = (long) (mfirstCal.get(Calendar.YEAR)*10000+mfirstCal.get(Calendar.MONTH)* 100+mfirstCal.get(Calendar.DAY_OF_MONTH));

        // Both buttons are enabled first, and each is then greyed out (#777777) when its edge has
        // been reached.
        btn_beforeday.setEnabled(true);
        btn_beforeday.setTextColor(Color.parseColor("#ffffff"));
        btn_nextday.setEnabled(true);
        btn_nextday.setTextColor(Color.parseColor("#ffffff"));
        // Next-day is disabled when from's day is on or after the last day, and previous-day when
        // it is on or before the first day. After setDefaultDateTime, when from lies on the same
        // day as both bounds, both buttons are disabled.
        if(fromcal >= lastcal)
        {
            btn_nextday.setEnabled(false);
            btn_nextday.setTextColor(Color.parseColor("#777777"));
        }
        if(fromcal <= firstcal)
        {
            btn_beforeday.setEnabled(false);
            btn_beforeday.setTextColor(Color.parseColor("#777777"));
        }
    }

    private void setTimeBar() {
        // printTime returns "yy/MM/dd HH:mm:ss". Skipping its first 9 characters, "yy/MM/dd ",
        // leaves HH:mm:ss.
        String fromtime = "From "+printTime(mfrom_Cal).substring(9);
        btn_fromtime.setText(fromtime);
        String totime = "To "+printTime(mto_Cal).substring(9);
        btn_totime.setText(totime);
        
        long fromcal=0;
        // Stacks year, month, day, hour and minute into one key, with two decimal places each
        // below the year.
        fromcal = (long) (mfrom_Cal.get(Calendar.YEAR)*100000000+mfrom_Cal.get(Calendar.MONTH)* 1000000+mfrom_Cal.get(Calendar.DAY_OF_MONTH)*10000+mfrom_Cal.get(Calendar.HOUR_OF_DAY)*100+mfrom_Cal.get(Calendar.MINUTE));
        
        long firstcal=0;
        long lastcal=0;
        if(mlastCal!=null)
            lastcal = (long) (mlastCal.get(Calendar.YEAR)*100000000+mlastCal.get(Calendar.MONTH)* 1000000+mlastCal.get(Calendar.DAY_OF_MONTH)*10000+(mlastCal.get(Calendar.HOUR_OF_DAY)-1)*100+mlastCal.get(Calendar.MINUTE));
        if(mfirstCal!=null)
            firstcal = (long) (mfirstCal.get(Calendar.YEAR)*100000000+mfirstCal.get(Calendar.MONTH)* 1000000+mfirstCal.get(Calendar.DAY_OF_MONTH)*10000+mfirstCal.get(Calendar.HOUR_OF_DAY)*100+mfirstCal.get(Calendar.MINUTE));

        // Three states: at or past the last key only previous-hour is enabled, at or before the
        // first key only next-hour is enabled, and in between both are enabled.
        if(fromcal>=lastcal)
        {
            btn_beforetime.setEnabled(true);
            btn_beforetime.setTextColor(Color.parseColor("#ffffff"));
            btn_nexttime.setEnabled(false);
            btn_nexttime.setTextColor(Color.parseColor("#777777"));
        }else if(fromcal<=firstcal)
        {
            btn_beforetime.setEnabled(false);
            btn_beforetime.setTextColor(Color.parseColor("#777777"));
            btn_nexttime.setEnabled(true);
            btn_nexttime.setTextColor(Color.parseColor("#ffffff"));
        }else
        {
            btn_beforetime.setEnabled(true);
            btn_beforetime.setTextColor(Color.parseColor("#ffffff"));
            btn_nexttime.setEnabled(true);
            btn_nexttime.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    // 가져 온 time이 min ~ max 사이에 있으면 true 아니면 false를 반환 함.
    private boolean checktime(long time) {
        // -1 in either of the connector's lastfromtime and lasttotime means no range has been set,
        // so no time passes. Both bounds are inclusive.
        if(P2PConnector.getInstance().lastfromtime == -1 || P2PConnector.getInstance().lasttotime == -1) return false;
        if(time >= P2PConnector.getInstance().lastfromtime && time <= P2PConnector.getInstance().lasttotime) return true;
        return false;
    }

    /**
     * Applies a picked start time on the current day, clamps it to the record bounds, keeps the
     * end after it, and then asks whether to reload.
     */
    private TimePickerDialog.OnTimeSetListener mfromTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // 23:59 becomes 23:58, so the end can still be one minute later on the same day.
            if(hourOfDay==23&&minute==59) minute-=1;
            mfrom_Cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            mfrom_Cal.set(Calendar.MINUTE, minute);

            long fromcal=(long) mfrom_Cal.getTimeInMillis();
            long firstcal=mfirstCal.getTimeInMillis();
            long lastcal=mlastCal.getTimeInMillis();

            // A start at or past mlastCal turns the window into the final hour up to mlastCal. A
            // start before mfirstCal moves from to mfirstCal, and to is left unchanged.
            if(fromcal >= lastcal ) {
                mfrom_Cal = (Calendar) mlastCal.clone();
                mto_Cal = (Calendar) mlastCal.clone();
                mfrom_Cal.add(Calendar.HOUR_OF_DAY, -1);
            } else if(fromcal < firstcal) {
                mfrom_Cal = (Calendar) mfirstCal.clone();
            }

            // Only hour and minute are compared. An end that is not after the start becomes start
            // plus one minute: from 10:30 with to 10:15 gives to 10:31.
            if(mto_Cal.get(Calendar.HOUR_OF_DAY) < mfrom_Cal.get(Calendar.HOUR_OF_DAY) ||
            (mto_Cal.get(Calendar.HOUR_OF_DAY) == mfrom_Cal.get(Calendar.HOUR_OF_DAY)&& mto_Cal.get(Calendar.MINUTE) <= mfrom_Cal.get(Calendar.MINUTE))) {
                mto_Cal.set(Calendar.HOUR_OF_DAY, mfrom_Cal.get(Calendar.HOUR_OF_DAY));
                mto_Cal.set(Calendar.MINUTE, mfrom_Cal.get(Calendar.MINUTE));
                mto_Cal.add(Calendar.MINUTE, 1);
            }

            // The picked window is already stored in the calendars; the dialog only decides
            // whether to reload now.
            showDialog(DIALOG_YES_NO_MESSAGE);
        }
    };

    /**
     * Applies a picked end time, clamps it to the record bounds, keeps the start before it, and
     * then asks whether to reload.
     */
    private TimePickerDialog.OnTimeSetListener mtoTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // 00:00 becomes 00:01, so the start can still be one minute earlier on the same day.
            if(hourOfDay==0&&minute==0) minute+=1;
            mto_Cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            mto_Cal.set(Calendar.MINUTE, minute);

            long tocal=(long) mto_Cal.getTimeInMillis();
            long firstcal=mfirstCal.getTimeInMillis();
            long lastcal=mlastCal.getTimeInMillis();

            // An end at or before mfirstCal turns the window into the first hour after mfirstCal.
            // An end past mlastCal moves to back to mlastCal.
            if(tocal <= firstcal) {
                mfrom_Cal = (Calendar) mfirstCal.clone();
                mto_Cal = (Calendar) mfirstCal.clone();
                mto_Cal.add(Calendar.HOUR_OF_DAY, 1);
            } else if(tocal > lastcal) {
                mto_Cal = (Calendar) mlastCal.clone();
            }

            // A start that is not before the end becomes end minus one minute: to 09:00 with from
            // 09:20 gives from 08:59.
            if(mfrom_Cal.get(Calendar.HOUR_OF_DAY) > mto_Cal.get(Calendar.HOUR_OF_DAY) ||
            (mfrom_Cal.get(Calendar.HOUR_OF_DAY) == mto_Cal.get(Calendar.HOUR_OF_DAY)&& mfrom_Cal.get(Calendar.MINUTE) >= mto_Cal.get(Calendar.MINUTE))) {
                mfrom_Cal.set(Calendar.HOUR_OF_DAY, mto_Cal.get(Calendar.HOUR_OF_DAY));
                mfrom_Cal.set(Calendar.MINUTE, mto_Cal.get(Calendar.MINUTE));
                mfrom_Cal.add(Calendar.MINUTE, -1);
            }

            showDialog(DIALOG_YES_NO_MESSAGE);
        }
    };

    private DatePickerDialog.OnDateSetListener   mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
        	WebEye.NSLog.d(TAG,"onDateSet");
        	// Both ends move to the picked day and keep their hour and minute.
        	mfrom_Cal.set(year, monthOfYear, dayOfMonth);
			mto_Cal.set(year, monthOfYear, dayOfMonth);

            long cal= mfrom_Cal.getTimeInMillis();
            long lastcal=mlastCal.getTimeInMillis();
            // Only the start is checked. Before mfirstCal the window becomes the first hour of
            // records; after mlastCal it becomes the last hour.
            if(cal < mfirstCal.getTimeInMillis()) {
				mfrom_Cal = (Calendar) mfirstCal.clone();
                mto_Cal = (Calendar) mfirstCal.clone();
                mto_Cal.add(Calendar.HOUR_OF_DAY, 1);
			} else if(cal>lastcal) {
				mfrom_Cal = (Calendar) mlastCal.clone();
				mto_Cal = (Calendar) mlastCal.clone();
				mfrom_Cal.add(Calendar.HOUR_OF_DAY, -1);
			}

            showDialog(DIALOG_YES_NO_MESSAGE);
        }
    };

    /**
     * Switches to the system tab and does nothing if that tab is already current. The request goes
     * out in one of three ways. Without a config line it connects first, and loginOK asks later.
     * When function bit 18 is reported, it asks for the time range, and onSystemLogRange then asks
     * for the log. Otherwise it asks for the log of mfrom_Cal's day directly.
     */
    public void btnSystemLog(View v) {
        WebEye.NSLog.d(TAG,"btnSystemLog");
        if(category != SYSTEM_LOG) {
            showProgress();
            parm.category = SYSTEM_LOG;
            category = SYSTEM_LOG;
            // The two tab methods move the flipper between child 0 and the other child, each only
            // when the flipper shows the other tab's child.
            if(flipper.getDisplayedChild() == 1)
                flipper.showNext();
            txt_title.setText(R.string.System_Log);  // System Log str
            btn_category.setVisibility(View.INVISIBLE);
            btn_systemlog.setBackgroundResource(R.drawable.gradientbutton_push);
            btn_eventlog.setBackgroundResource(R.drawable.gradientbutton);
            // The clear runs here, before the request goes out, so an answer that comes back
            // before the next posted message is not emptied away.
            handleMessage(mHandler.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR));
            // The window is reset to the last hour before any request reads mfrom_Cal.
            setDefaultDateTime();
            if(P2PConnector.getInstance().myConfigLine < 0){
              P2PConnector.getInstance().ConnectConfig(parm);
            }else{
              if(P2PConnector.getInstance().isAddedFunctionBit18()) {
	              P2PConnector.getInstance().requestTimeRange();
              } else {
            	  P2PConnector.getInstance().requestSystemLog(mfrom_Cal);
			  } 
            }
        }	
    }

    /**
     * Switches to the event tab and does nothing if that tab is already current.
     */
    public void btnEventLog(View v) {
        Log.i(TAG,">>> btnEventLog");
        if(category != EVENT_LOG) {
            showProgress();

            parm.category = EVENT_LOG;
            category = EVENT_LOG;
            if(flipper.getDisplayedChild() == 0)
                flipper.showPrevious();
            txt_title.setText(R.string.Event_Log);  // Event Log str
            btn_category.setVisibility(View.VISIBLE);
            btn_systemlog.setBackgroundResource(R.drawable.gradientbutton);
            btn_eventlog.setBackgroundResource(R.drawable.gradientbutton_push);
            handleMessage(mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR));
            // Without a playback line it connects first, and loginOK asks for the disk status;
            // otherwise it asks now. The status answer reaches onHDDStatus, which requests the log
            // for mfrom_Cal to mto_Cal.
            if(P2PConnector.getInstance().myPlaybackLine < 0)
                P2PConnector.getInstance().ConnectPlayback(parm, false);
            else
                P2PConnector.getInstance().requestHddStatus();
            // The calendars are reset after the request is sent; onHDDStatus reads them when the
            // answer comes.
            setDefaultDateTime();
        }
    }

    public void btnBeforeDay(View v) {
        showProgress();

        // Calendar class sets the before day
        mfrom_Cal.add(Calendar.DAY_OF_MONTH, -1);
        mto_Cal.add(Calendar.DAY_OF_MONTH, -1);

        // Only the end is compared with mfirstCal. A shifted window that ends before the first
        // record becomes the first hour of records.
        if(mto_Cal.getTimeInMillis() < mfirstCal.getTimeInMillis()) {
            mfrom_Cal = (Calendar) mfirstCal.clone();
            mto_Cal = (Calendar) mfirstCal.clone();
            mto_Cal.add(Calendar.HOUR_OF_DAY, 1);
        }

        // The buttons are redrawn before the list is cleared and the request is sent.
        setDateTime();
        // The system log asks the same way btnSystemLog does on an open line. The event log asks
        // for the disk status, whose callback then requests the shifted window.
        switch(category) {
        case SYSTEM_LOG:
            handleMessage(mHandler.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR));
            if(P2PConnector.getInstance().isAddedFunctionBit18()) {
                P2PConnector.getInstance().requestTimeRange();
            } else {
            	P2PConnector.getInstance().requestSystemLog(mfrom_Cal);
            }

            break;

        case EVENT_LOG:
            handleMessage(mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR));
            P2PConnector.getInstance().requestHddStatus();
            break;
        }
    }

    public void btnNextDay(View v) {
        showProgress();
        mfrom_Cal.add(Calendar.DAY_OF_MONTH, 1);
        mto_Cal.add(Calendar.DAY_OF_MONTH, 1);
        // Only the start is compared with mlastCal. A window that starts after the last record
        // becomes the final hour up to it.
        if(mfrom_Cal.getTimeInMillis() > mlastCal.getTimeInMillis()) {
            mfrom_Cal = (Calendar) mlastCal.clone();
            mto_Cal = (Calendar) mlastCal.clone();
            mfrom_Cal.add(Calendar.HOUR_OF_DAY, -1);
        }
        setDateTime();
        switch(category) {
        case SYSTEM_LOG:
            handleMessage(mHandler.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR));
            if(P2PConnector.getInstance().isAddedFunctionBit18()) {
                P2PConnector.getInstance().requestTimeRange();
            } else {
                P2PConnector.getInstance().requestSystemLog(mfrom_Cal);
            }

            break;

        case EVENT_LOG:
            handleMessage(mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR));
            P2PConnector.getInstance().requestHddStatus();
            break;
        }
    }

    /**
     * These four only open their dialogs. onPrepareDialog loads the current window into the
     * pickers each time.
     */
    public void btnCalendar(View v){
        showDialog(DATE_DIALOG_ID);
    }

    public void btnCategory(View v){
        showDialog(CATEGORY_DIALOG_ID);
    }
    
    public void btnFromTime(View v){
        showDialog(FROM_TIME_DIALOG_ID);
    }
    
    public void btnToTime(View v){
        showDialog(TO_TIME_DIALOG_ID);
    }

    /**
     * Steps back one hour, and the old start becomes the new end: 10:00 to 10:20 becomes 09:00 to
     * 10:00. No bound check is made here.
     */
    public void btnBeforeTime(View v){
        showProgress();
        mto_Cal = (Calendar) (mfrom_Cal.clone());
        mfrom_Cal.add(Calendar.HOUR_OF_DAY, -1);
        setDateTime();
        switch(category) {
        case SYSTEM_LOG:
            handleMessage(mHandler.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR));
            if(P2PConnector.getInstance().isAddedFunctionBit18()) {
                P2PConnector.getInstance().requestTimeRange();
            } else {
                P2PConnector.getInstance().requestSystemLog(mfrom_Cal);
            }

            break;

        case EVENT_LOG:
            handleMessage(mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR));
            P2PConnector.getInstance().requestHddStatus();
            break;
        }
    }

    /**
     * Moves the start forward one hour and sets the end a full hour after it: 10:00 to 10:20
     * becomes 11:00 to 12:00.
     */
    public void btnNextTime(View v){
        showProgress();
        mfrom_Cal.add(Calendar.HOUR_OF_DAY, 1);
        mto_Cal = (Calendar) (mfrom_Cal.clone());
        mto_Cal.add(Calendar.HOUR_OF_DAY, 1);
        setDateTime();
        switch(category) {
        case SYSTEM_LOG:
            handleMessage(mHandler.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR));
            if(P2PConnector.getInstance().isAddedFunctionBit18()) {
                P2PConnector.getInstance().requestTimeRange();
            } else {
                P2PConnector.getInstance().requestSystemLog(mfrom_Cal);
            }

            break;

        case EVENT_LOG:
            handleMessage(mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR));
            P2PConnector.getInstance().requestHddStatus();
            break;
        }
    }

    /**
     * Runs before every showDialog, including when a cached dialog is reused, so the pickers show
     * the current window instead of the values from when they were built.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) 
    {
        switch(id){
            case DATE_DIALOG_ID:        
                ((DatePickerDialog)dialog).updateDate(mfrom_Cal.get(Calendar.YEAR), mfrom_Cal.get(Calendar.MONTH), mfrom_Cal.get(Calendar.DAY_OF_MONTH));
                break; 
                
            case FROM_TIME_DIALOG_ID:
                ((TimePickerDialog)dialog).updateTime(mfrom_Cal.get(Calendar.HOUR_OF_DAY), mfrom_Cal.get(Calendar.MINUTE));
                break;
                
            case TO_TIME_DIALOG_ID:
                ((TimePickerDialog)dialog).updateTime(mto_Cal.get(Calendar.HOUR_OF_DAY), mto_Cal.get(Calendar.MINUTE));
                break;
                
            case DIALOG_POP_UP_LOG_ITEM_TEXT:
                // The cached event dialog still carries the values of the row it was built for, so
                // its message and OK button are rebound here to the row now in selected.
                if(category == EVENT_LOG) {
                    // playback event log
                    AlertDialog pop_up_dialog = (AlertDialog)dialog; 
                    if(selected != null) {
                        short log_channel = selected.channel;
                        int p_time = selected.time;
                        short p_msec = selected.mtime;					
                        pop_up_dialog.setMessage(getString(R.string.move_to_playback));
                        pop_up_dialog.setButton(getString(R.string.OK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens playback with the same connection extras this
                                        // screen was started with. Port and channel count are sent
                                        // as strings, the form onCreate here reads them in. The
                                        // row's time goes as playTime, its milliseconds as
                                        // playTime_msec, and its channel as channelNum.
                                        Intent in = new Intent(myContext, ActPlaybackP2P.class);
                                        in.putExtra("add_alias", parm.alias);
                                        in.putExtra("add_ip", parm.address);
                                        in.putExtra("add_port", Integer.toString(parm.port));
                                        in.putExtra("add_id", parm.username);
                                        in.putExtra("add_pw", parm.password);
                                        in.putExtra("win_dvr", parm.win_dvr);
                                        in.putExtra("add_serial", parm.serial);
                                        in.putExtra("cnt_channel", Integer.toString(parm.cnt_channel));
                                        in.putExtra("channel_enable", channel_enable);
                                        in.putExtra("channel_picker", 2);
                                        in.putExtra("playTime", p_time);
                                        in.putExtra("playTime_msec", p_msec);
                                        in.putExtra("channelNum", (int)log_channel);
                                        Bundle bd = new Bundle();
                                        bd.putParcelable("playbackStream1", parm.playbackstream1);
                                        bd.putParcelable("playbackStream2", parm.playbackstream2);
                                        in.putExtra("bundle", bd);
                                        if(parm.magicNum != null) in.putExtra("add_magic",parm.magicNum);
                                        else WebEye.NSLog.w("Listener","magic number is null");

                                        // Limits the intent to the package that
                                        // Utility.webEyePackageName returns.
                                        in.setPackage(Utility.webEyePackageName(getApplicationContext()));
                                        myContext.startActivity(in);
                                    }
                                });
            
                        pop_up_dialog.setButton2(getString(R.string.Cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                    }
                }
                break;   
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id){
            case DATE_DIALOG_ID:
                // Seeded once from mfrom_Cal; later shows are refreshed by onPrepareDialog.
                dialog =  new DatePickerDialog(this,mDateSetListener, mfrom_Cal.get(Calendar.YEAR), mfrom_Cal.get(Calendar.MONTH), mfrom_Cal.get(Calendar.DAY_OF_MONTH));
                break;
                
            case CATEGORY_DIALOG_ID:
                dialog = new AlertDialog.Builder(ActLogP2P.this)
                                .setTitle("Select category")
                                 .setItems(R.array.categorytype,  
                                       new DialogInterface.OnClickListener() {
                                          
                                           public void onClick(DialogInterface dialog, int which) {
                                              // which is the tapped index in R.array.categorytype.
                                              // It becomes the filter that onPlaybackLog applies,
                                              // and the event list reloads for the current window.
                                              filter = which;
                                              showProgress();
                                              handleMessage(mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR));
                                              P2PConnector.getInstance().requestHddStatus();
                                           }
                                     })
                                   .create();
                break;

            case FROM_TIME_DIALOG_ID:
                dialog = new TimePickerDialog(this,mfromTimeSetListener, mfrom_Cal.get(Calendar.HOUR_OF_DAY), mfrom_Cal.get(Calendar.MINUTE), true);  
                break;

            case TO_TIME_DIALOG_ID:
                dialog = new TimePickerDialog(this,mtoTimeSetListener, mto_Cal.get(Calendar.HOUR_OF_DAY), mto_Cal.get(Calendar.MINUTE), true);  
                break;
                
            // Confirms a date or time that was picked in one of the picker dialogs.
            case DIALOG_YES_NO_MESSAGE:
                dialog = new AlertDialog.Builder(ActLogP2P.this)
                    .setIcon(null)
                    .setTitle(R.string.apply)
                    .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Ok redraws the buttons and reloads. Here the system log calls
                                // requestSystemLog directly, without the time-range step, and a
                                // negative return is only logged.
                                setDateTime();
                                showProgress();
                                switch(category) {
                                case SYSTEM_LOG:
                                    handleMessage(mHandler.obtainMessage(MSG_SYSTEM_LISTVIEW_CLEAR));
                                    int ret = P2PConnector.getInstance().requestSystemLog(mfrom_Cal);
                                    if(ret < 0) WebEye.NSLog.e(TAG,"System log request fail");
                                    break;

                                case EVENT_LOG:
                                    handleMessage(mHandler.obtainMessage(MSG_EVENT_LISTVIEW_CLEAR));
                                    P2PConnector.getInstance().requestHddStatus();
                                    break;
                                }
                            }
                        })
                    .setNegativeButton("Later",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Later keeps the picked window in the calendars and only
                                    // redraws the buttons, so the list still shows the rows of the
                                    // previous window.
                                    setDateTime();
                                }
                            })
                    .create();
                
                break;

            case DIALOG_POP_UP_LOG_ITEM_TEXT:
                // For event rows the dialog is built from the row selected when it is first shown,
                // and onPrepareDialog updates it after that. With no selection, dialog stays null
                // and the result of super.onCreateDialog is returned.
                if(category == EVENT_LOG) {
                    // playback event log
                    if(selected != null) {
                        final short log_channel = selected.channel;
                        final int p_time = selected.time;
                        final short p_msec = selected.mtime;
                        
                        dialog = new AlertDialog.Builder(this)
                                     .setMessage("Move to PlayBack?") 
                                     .setPositiveButton(getString(R.string.OK),
                                         new DialogInterface.OnClickListener() {
                                           public void onClick(DialogInterface dialog, int which) {
                                            Intent in = new Intent(myContext, ActPlaybackP2P.class);
                                            in.putExtra("add_alias", parm.alias);
                                            in.putExtra("add_ip", parm.address);
                                            in.putExtra("add_port", Integer.toString(parm.port));
                                            in.putExtra("add_id", parm.username);
                                            in.putExtra("add_pw", parm.password);
                                            in.putExtra("win_dvr", parm.win_dvr);
                                            in.putExtra("add_serial", parm.serial);	
                                            in.putExtra("cnt_channel", Integer.toString(parm.cnt_channel));
                                            in.putExtra("channel_enable", channel_enable);
                                            in.putExtra("channel_picker", 2);
                                            in.putExtra("playTime", p_time);
                                            in.putExtra("playTime_msec", p_msec);
                                            in.putExtra("channelNum", (int)log_channel);			
                                            Bundle bd = new Bundle();
                                            bd.putParcelable("playbackStream1", parm.playbackstream1);
                                            bd.putParcelable("playbackStream2", parm.playbackstream2);							
                                            in.putExtra("bundle", bd);				
                                            // The stream infos go both inside the bundle and as
                                            // top-level extras.
                                            in.putExtra("playbackStream1", parm.playbackstream1);
                                            in.putExtra("playbackStream2", parm.playbackstream2);
                                            in.setPackage(Utility.webEyePackageName(getApplicationContext()));
                                            if(parm.magicNum != null) {
                                                in.putExtra("add_magic",parm.magicNum);
                                            } else {
                                                WebEye.NSLog.w("Listener","magic number is null");
                                            }
                                            myContext.startActivity(in);
                                         }
                                     })
                                     .setNegativeButton(getString(R.string.Cancel),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                }
                                     }).create();
                    }
                	
                } else {
                    //parsing - text 
                    if(selected != null && selected.msg != null) {
                        String[] list = selected.msg.split("    ");
                        String msg = "";
                        
                        for(int i=0;i<list.length;i++) {
                            if(i > 0) msg += "\n";
                            msg += list[i];
                        }
                            
                        dialog = new AlertDialog.Builder(this)
                                     .setMessage(msg)
                                     .setPositiveButton(getString(R.string.OK),
                                                new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                     }).create();       		
                    }
                }
                break;
         }  
                
         if(dialog!=null)
             return dialog;
        
         return super.onCreateDialog(id);
    }

    /**
     * Called after a line logs in. It sends the request for the category stored in the parameters
     * that logged in, then posts MSG_SET_DATE_TIME so the buttons are redrawn through the handler.
     */
    @Override
    public void loginOK(JWebEyeParm curParam) {
        WebEye.NSLog.d(TAG,"loginOK");
        if(curParam.category == SYSTEM_LOG) {
            category = SYSTEM_LOG;
            if(P2PConnector.getInstance().isAddedFunctionBit18()) {
                P2PConnector.getInstance().requestTimeRange();
            } else {
                P2PConnector.getInstance().requestSystemLog(mfrom_Cal);
            }

        } else if(curParam.category == EVENT_LOG) {
            category = EVENT_LOG;
            P2PConnector.getInstance().requestHddStatus();
        }

        mHandler.obtainMessage(MSG_SET_DATE_TIME).sendToTarget();
    }

    @Override
    public void loginFail(JWebEyeParm curParam, int error) {
        WebEye.NSLog.d(TAG, "loginFail");
        // Error -100 ends the screen at once with a library-failure toast. Any other error posts
        // overlay removal and, unless the screen is flagged destroyed, calls ConnectionFailed;
        // only error 1 closes the screen from there.
        if(error == -100) {
            deleteProgress();
            Toast.makeText(getApplicationContext(), R.string.Library_Failed_to_connect, Toast.LENGTH_LONG).show();
            finish();
        } else {
            mHandler.obtainMessage(MSG_DELETE_PROGRESS_LOGIN_FAIL).sendToTarget();
            
            if(!isDestroy) {
                if(error == 1)
                    ConnectionFailed(true);
                else
                    ConnectionFailed(false);
            }
        }
    }
	
    /**
     * Passes 0 as the resource because getView inflates unitlistitem itself. It keeps the list to
     * read rows by position.
     */
    private class LogArrayAdapter extends ArrayAdapter<LogItem>{
        private List<LogItem> logItems;
        
        public LogArrayAdapter(List<LogItem> objects) {
            super(ActLogP2P.this, 0, objects);
            this.logItems = objects;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            
            // The row's TextView is stored as the view's tag, so a recycled row skips
            // findViewById.
            if (convertView == null) {
                LayoutInflater vi = LayoutInflater.from(ActLogP2P.this); 
                convertView = vi.inflate(R.layout.unitlistitem, null);
                
                v = convertView;
                TextView tv = (TextView)v.findViewById(R.id.log_item_txt);
                v.setTag(tv);
            } else {
                v = convertView;
            }
            
            TextView tv = (TextView) v.getTag();
            LogItem item = logItems.get(position);
            
            // A row without msg is a data row: its time in seconds is scaled by 1000 to
            // milliseconds and printed, followed by its code text. A row with msg, such as a
            // placeholder or system text, shows that text instead.
            if(item.msg == null) {
                long ex = 1000;
                String time = printTime(item.time*ex);
                // Picks the translation by the current category rather than by the list this
                // adapter serves.
                if(ActLogP2P.this.category == SYSTEM_LOG) {
                    tv.setText(time+" - "+ GetSystemLogString(item.code));
                } else {
                    tv.setText(time+" - "+ GetEventLogString(item.code, item.channel));
                }
            } else {
                tv.setText(item.msg);
            }			
                        
            return v;
        }
    }  	

    /**
     * Disk-status answer in seconds. The start becomes mfirstCal, while mlastCal only moves later,
     * so it never ends up before the moment set by setDefaultDateTime. The log is then requested
     * for the current window in whole seconds: 1,000,999 ms is sent as 1000.
     */
    @Override
    public void onHDDStatus(int RecStartSec, int RecEndSec, int RecEndMSec) {
        mfirstCal.setTimeInMillis(RecStartSec*1000L);
        if(mlastCal.getTimeInMillis()<=RecEndSec*1000L)
            mlastCal.setTimeInMillis(RecEndSec*1000L);

        WebEye.NSLog.d(TAG, "requestLog first " + mfirstCal.getTime().toString() + " last " + mlastCal.getTime().toString());
        WebEye.NSLog.d(TAG, "onHDDStatus mfrom_Cal Time : " + mfrom_Cal.getTime().toString());
        WebEye.NSLog.d(TAG, "onHDDStatus mfrom_Cal Time milli : " + mfrom_Cal.getTimeInMillis());
        P2PConnector.getInstance().requestLog((int)(mfrom_Cal.getTimeInMillis()/1000), (int)(mto_Cal.getTimeInMillis()/1000), false);
    }

    /**
     * Receives event rows in batches, with finish equal to 1 on the last batch. Rows are appended
     * until the list holds LOG_ITEM_MAX; at that point the connector's log is stopped and the
     * limit message is posted.
     */
    @Override
    public void onPlaybackLog(ArrayList<LogItem> data, int finish) {
        int size = event_list.size();
        // A batch that arrives after the cap adds nothing and posts nothing.
        if(size >= LOG_ITEM_MAX) return;
        LogItem item;
         
        for(int i=0;i<data.size();i++) {
            if(size >= LOG_ITEM_MAX) {
                P2PConnector.getInstance().requestStopLog();
                mHandler.obtainMessage(MSG_PLAYBACK_LOG_MAX).sendToTarget();
                break;
            }
            item = data.get(i);
            // Codes at or above 0x7300 are only logged; they still go through the checks below.
            if(item.code >= 0x7300)
                    Log.e(TAG , "item.code = " + item.code);

            // The bits above the low byte (code>>8) select the event type, so code 0x6005 gives
            // 0x60. Types 0x40, 0x50 and 0x21 are never listed.
            if((item.code>>8) == 0x40 || (item.code>>8) == 0x50 || (item.code>>8) == 0x21 )
                continue;
            
            // filter is the index from the category dialog. 1 keeps item.category 3, 3 keeps
            // item.category 1, and 2 and 4 to 8 keep only the code>>8 values listed for them. Any
            // other value keeps every row.
            if(filter != 0) {
			if((filter == 3 && item.category != 1)
			   || (filter == 1 && item.category != 3)
				|| (filter == 2 && (item.code>>8)!= 0x60)
				|| (filter == 4 && ((item.code>>8) != 0x10 && (item.code>>8) != 0x11))
				|| (filter == 5 && ((item.code>>8)!= 0x73 && (item.code>>8)!= 0x74)) // firealarm
				|| (filter == 6 && ((item.code>>8)!= 0x76 && (item.code>>8)!= 0x77))
				|| (filter == 7 && 
					((item.code>>8) != 0x86
						&& (item.code>>8) != 0x87
						&& (item.code>>8) != 0x80
						&& (item.code>>8) != 0x81
						&& (item.code>>8) != 0x8f
						&& (item.code>>8) != 0x90
						&& (item.code>>8) != 0x92
						&& (item.code>>8) != 0x93						
						&& (item.code>>8) != 0x83
						&& (item.code>>8) != 0x84						
						&& (item.code>>8) != 0x89
						&& (item.code>>8) != 0x8a
						&& (item.code>>8) != 0x8c
						&& (item.code>>8) != 0x8d
					))
				|| (filter == 8
					&&((item.code>>8) != 0x391
							&& (item.code>>8) != 0x392
							&& (item.code>>8) != 0x393
							&& (item.code>>8) != 0x394
							&& (item.code>>8) != 0x395
							&& (item.code>>8) != 0x396
							&& (item.code>>8) != 0x397
							&& (item.code>>8) != 0x398
							&& (item.code>>8) != 0x385
							&& (item.code>>8) != 0x386
							&& (item.code>>8) != 0x387
							&& (item.code>>8) != 0x388
							&& (item.code>>8) != 0x38a
							&& (item.code>>8) != 0x390
							&& (item.code>>8) != 0x38b
							)
							)
			) 
				continue;
    		}
            
            // Rows outside the connector's last requested range, or of a type the translator
            // rejects, are dropped. size counts only the rows that were added.
            if(checktime(item.time)) {
                if(translator.isValidEventCode(item.code>>8)) {
                    event_list.add(item);
                    size++;
                }
            }	
        }
    
        // On the last batch, or once the connector's bRequestLog is false, an empty list gets the
        // placeholder and the finish message is posted. Earlier batches post nothing.
        no_logtext = false;
        if(finish == 1 || P2PConnector.getInstance().bRequestLog == false) {
            if(event_list.size() == 0) {
                item = new LogItem();
                item.msg = getString(R.string.EventLog_NoText);
                event_list.add(item);
                no_logtext = true;
            }
    	
        mHandler.obtainMessage(MSG_PLAYBACK_LOG_RECEIVE_FINISH).sendToTarget();
        }
    }

    /**
     * Answer to requestTimeRange, in seconds. It sets the bounds, moving mlastCal only later, and
     * then asks for the system log of mfrom_Cal's day.
     */
    @Override
    public void onSystemLogRange(int first, int last) {
        mfirstCal.setTimeInMillis(first*1000L);
        if(mlastCal.getTimeInMillis()<=last*1000L)
            mlastCal.setTimeInMillis(last*1000L);
        P2PConnector.getInstance().requestSystemLog(mfrom_Cal);
    }

    @Override
    public void onSystemLog(ArrayList<LogItem> data) {
        if(data.size() > 0) { // user can't select date after mlastCal date
            // A time of 0 or less leaves that bound unchanged.
            if(data.get(0).time > 0) {
                Date date = new Date((long) (data.get(0).time*(long)1000));
                mfirstCal.setTime(date);
            }
            if(data.get(data.size() - 1).time > 0) {
                Date date = new Date((long)(data.get(data.size()-1).time*(long)1000));
                mlastCal.setTime(date);				
            }
        }
 	  
        for(LogItem it : data) {
            if(system_list.size() >= LOG_ITEM_MAX) break;
            // Only data rows without text are checked against the day; text rows are always added
            // until the cap.
            if(it.msg == null || it.msg.length() <= 0) {
                long logday;
                long reqday;
                Date date = new Date((long) (it.time*(long)1000));
                // Both keys use year*10000 + zero-based month*100 + day, so they compare directly;
                // Date.getYear counts from 1900, hence the +1900.
                logday = (long)(date.getYear()+1900)*10000 + (long)date.getMonth()*100 + (long)date.getDate();
                reqday = (long)(mfrom_Cal.get(Calendar.YEAR))*10000 + (long)mfrom_Cal.get(Calendar.MONTH)*100 + (long)mfrom_Cal.get(Calendar.DAY_OF_MONTH);
                
                // A row after the requested day ends the scan. A row on any other day is skipped
                // while the system category is current.
                if(logday > reqday) break;
                if(category == SYSTEM_LOG && logday != reqday) continue;
            }
            
            system_list.add(it);
        }
        
        // An empty result gets the No_search_results row, so the finish handler's removal of a
        // leading text row keeps it.
        if(system_list.size() == 0) {
            LogItem li = new LogItem();
            li.msg = getString(R.string.No_search_results);
            system_list.add(li);
         }
        
        WebEye.NSLog.d(TAG,"system log count : " + system_list.size() + "/" +data.size());
        mHandler.obtainMessage(MSG_CONFIG_LOG_RECEIVE_FINISH).sendToTarget();
    }

    /**
     * Formats as yy/MM/dd HH:mm:ss. The date part comes from SimpleDateFormat in the default time
     * zone, and the time part from the calendar's own fields.
     */
    String printTime(Calendar cal) {
        long time = cal.getTimeInMillis();
        Date d = new Date(time);
        StringBuffer sb = new StringBuffer();
        return String.format("%s %02d:%02d:%02d", new SimpleDateFormat("yy/MM/dd").format(d, sb, new FieldPosition(0)).toString(),
                cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE),(cal.get(Calendar.SECOND)));
    }

    /**
     * Clones mfirstCal to reuse its time zone and settings. tm is in milliseconds.
     */
    String printTime(long tm) {
        Calendar cal = (Calendar)mfirstCal.clone();
        cal.setTimeInMillis(tm); 
        return printTime(cal);
    }

    /**
     * Maps the whole system code, not shifted as event codes are, to its string resource. Any code
     * not listed gives the Unknown string.
     */
    private String GetSystemLogString(long code)
    {
        String str;
        switch((int)code)
        {
            case 0x300:
                str = getString(R.string.n0x300);
                break;
            case 0x301:
                str = getString(R.string.n0x301);
                break;
            case 0x302:
                str = getString(R.string.n0x302);
                break;
            case 0x310:
                str = getString(R.string.n0x310);
                break;
            case 0x316:
                str = getString(R.string.n0x316);
                break;
            case 0x317:
                str = getString(R.string.n0x317);
                break;
            case 0x318:
                str = getString(R.string.n0x318);
                break;
            case 0x319:
                str = getString(R.string.n0x319);
                break;
            case 0x31C:
                str = getString(R.string.n0x31C);
                break;
            case 0x31D:
                str = getString(R.string.n0x31D);
                break;
            case 0x320:
                str = getString(R.string.n0x320);
                break;
            case 0x321:
                str = getString(R.string.n0x321);
                break;
            case 0x32A:
                str = getString(R.string.n0x32A);
                break;
            case 0x330:
                str = getString(R.string.n0x330);
                break;
            case 0x331:
                str = getString(R.string.n0x331);
                break;
            case 0x351:
                str = getString(R.string.n0x351);
                break;
            case 0x352:
                str = getString(R.string.n0x352);
                break;
            case 0x353:
                str = getString(R.string.n0x353);
                break;
            case 0x362:
                str = getString(R.string.n0x362);
                break;
            case 0x364:
                str = getString(R.string.n0x364);
                break;
            case 0x366:
                str = getString(R.string.n0x366);
                break;
            case 0x368:
                str = getString(R.string.n0x368);
                break;
            case 0x370:
                str = getString(R.string.n0x370);
                break;
            case 0x372:
                str = getString(R.string.n0x372);
                break;
            case 0x374:
                str = getString(R.string.n0x374);
                break;
            case 0x375:
                str = getString(R.string.n0x375);
                break;
            case 0x376:
                str = getString(R.string.n0x376);
                break;
            case 0x377:
                str = getString(R.string.n0x377);
                break;
            case 0x378:
                str = getString(R.string.n0x378);
                break;
            case 0x380:
                str = getString(R.string.n0x380);
                break;
            case 0x390:
                str = getString(R.string.n0x390);
                break;
            case 0x392:
                str = getString(R.string.n0x392);
                break;
            case 0x395:
                str = getString(R.string.n0x395);
                break;
            case 0x3A0:
                str = getString(R.string.n0x3A0);
                break;
            case 0x3A2:
                str = getString(R.string.n0x3A2);
                break;
            case 0x3B0:
                str = getString(R.string.n0x3B0);
                break;
            case 0x3B1:
                str = getString(R.string.n0x3B1);
                break;
            case 0x3B2:
                str = getString(R.string.n0x3B2);
                break;
            case 0x3B3:
                str = getString(R.string.n0x3B3);
                break;
            case 0x3B4:
                str = getString(R.string.n0x3B4);
                break;
            case 0x3B5:
                str = getString(R.string.n0x3B5);
                break;
            case 0x3C0:
                str = getString(R.string.n0x3C0);
                break;
            case 0x3C1:
                str = getString(R.string.n0x3C1);
                break;
            case 0x404:
                str = getString(R.string.n0x404);
                break;
            case 0x405:
                str = getString(R.string.n0x405);
                break;
            case 0x406:
                str = getString(R.string.n0x406);
                break;
            case 0x407:
                str = getString(R.string.n0x407);
                break;
            default:
                str = getString(R.string.Unknown);
                break;
        }

        return str;
    }

    /**
     * Translates the event type code>>8 for the given channel, using a new EventTranslator on each
     * call.
     */
    private String GetEventLogString(int code, int nCh)
    {
        String str = new String();
        EventTranslator evtrans = new EventTranslator();
        evtrans.setContext(getApplicationContext());
        str = evtrans.translate(code>>8, nCh);

        return str;
    }

    /**
     * Callbacks that this screen has no use for are left empty.
     */
    @Override
    public void ptzSensorStatus(boolean[] alarm, short[] status) {}

    /**
     * Returns a new Handler on each call, bound to the calling thread's Looper. On a thread
     * without a Looper the constructor throws.
     */
    @Override
    public Handler getHandler() {
        return new Handler();
    }

    @Override
    public void ptzDisconnect(int type) {
    }

    @Override
    public void setStreamTransition(JWebEyeParm parm) {
    }
    
    @Override
    public void onCPmode() {
        
    }

    /**
     * A single tap on an event row offers playback, unless only the placeholder is shown. A tap on
     * a system row with text opens the text dialog.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        myContext = view.getRootView().getContext();
        if(category == EVENT_LOG)
        {
          WebEye.NSLog.d(TAG,"Item " + position + " Long Clicked");
      	
          if(position >= 0 && position < event_list.size())
          {
            selected = event_list.get(position);
            WebEye.NSLog.d(TAG,"Item  : " + selected.msg);

            if(!no_logtext) showDialog(DIALOG_POP_UP_LOG_ITEM_TEXT);
          }
        }
        else
        {
          WebEye.NSLog.d(TAG,"Item " + position + " Long Clicked");
          
          if(position >= 0 && position < system_list.size())
          {
            selected = system_list.get(position);
            WebEye.NSLog.d(TAG,"Item  : " + selected.msg);
            // The placeholder row and rows without text open nothing.
            if(selected.msg == null || selected.msg.equals(getString(R.string.No_search_results))) return;
            
            if(pop_up_dialog != null)
            {						
              //parsing - text 
              String[] list = selected.msg.split("    ");
              String msg = "";
              for(int i=0;i<list.length;i++)
              {
                if(i > 0) msg += "\n";
                msg += list[i];
              }
              pop_up_dialog.setMessage(msg);	
            }
            showDialog(DIALOG_POP_UP_LOG_ITEM_TEXT);
          }
        }
    }

    /**
     * The image callbacks draw nothing on this screen.
     */
    @Override
    public void displayImage(Bitmap img, boolean initalize, int datetime) {
    }

    @Override
    public void displayImage(Bitmap img, boolean bExistent,
            int channel, long time) {
    }  	
    
    @Override
    public void displayImage(Bitmap img, boolean bExistent,
            int channel, long time, long timezone, boolean DstNow, byte[] aiData) {
    }
    
    @Override
    public void displayImage(int state, long curtime, int cnt_channel) {
        
    }

    /**
     * This loginOK overload takes no action here; requests are sent from the overload that
     * receives JWebEyeParm.
     */
    @Override
    public void loginOK(int ver) {  
    }
}
