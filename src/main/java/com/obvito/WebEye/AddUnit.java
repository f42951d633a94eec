/*
 * Adds a new camera unit or edits a stored one, using one of three connection modes: a direct
 * address and port (TCP), a relay-server lookup by group ID or serial (WRS), or peer-to-peer by
 * UID (P2P). onCreate reads the unit's stored values from the launching Intent and picks the
 * layout for the mode. The mode buttons swap the layout at runtime and re-run initButton. Find and
 * Test go through chkDiscover, which starts a DiscoveryNetCtrl or P2PConnector probe and a
 * 5-second FindTimeoutTask. Results reach FindUnit and the login callbacks, which post messages to
 * MyHandler so that handleMessage updates the views. Save validates the form, rejects duplicates
 * found in WebEye.arrUnitData, and returns the unit's fields to the caller as Intent extras.
 */
package com.obvito.WebEye;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements DiscoveryInterface so the discovery and login layers can report back. Only FindUnit,
 * loginFail and loginOK(int) act on a result; loginOK(JWebEyeParm) only logs, and the other
 * callbacks are empty.
 */
public class AddUnit extends Activity implements DiscoveryInterface
{
	private static final String TAG = "WebEye_AddUnit";
	
	/**
	 * Set to this at the end of onCreate and handed to each FindTimeoutTask.
	 */
	public AddUnit me = null;
	/**
	 * Working copy of the unit. It is filled from the Intent, the form fields and FindUnit
	 * results, then copied into the result Intent on save.
	 */
	public unitData curData = new unitData();
	/**
	 * Connection parameters passed to DiscoveryNetCtrl and P2PConnector. RequestTCP and
	 * RequestTCP_P2P refresh them from curData or the form before each probe.
	 */
	public JWebEyeParm parm = new JWebEyeParm();
	private AddUnit mypoint = this;
	private WebEye main = null;	
	
	public Spinner spinnerSelectID = null;
	/**
	 * 0 when the relay ID field holds a group ID and 1 when it holds a serial. It follows the
	 * spinner position.
	 */
	public int SELECT_ID_TYPE = 0;
	private FrameLayout progress_layout;
	
	public ImageButton btnSave = null;
	public ImageButton btnConnTest = null;
	
	// discovery modes
	static final int MODE_TCP = 0;
	static final int MODE_WRS = 1;
	static final int MODE_P2P = 2;	
	
	/**
	 * Defaults to TCP when discovery_type is missing or unrecognised.
	 */
	private int mDiscoveryMode = MODE_TCP;

	/**
	 * -1 means a new unit; otherwise it is the index passed in add_edit_num and echoed back on
	 * save. The duplicate check in Save runs only while it is -1.
	 */
	private int mDbNum = -1;
	/**
	 * Only the value 1 enables Save's unchanged-entry shortcut.
	 */
	private int mEditFlag = 0;
	/**
	 * The address, port and relay ID as they were on entry. Save compares the form against them to
	 * decide whether an edited unit is unchanged and needs no fresh probe.
	 */
	private String mPrevAddress = "";
	private int mPrevPort = 0;
	private String mPrevID = "";	
	
	/**
	 * True for the Test button and false for Find and Save. It decides whether a progress dialog
	 * is shown, which toast wording is used, and whether FindUnit goes on to a login attempt.
	 */
	private boolean chkDiscover = false;
	
	/**
	 * Set to 1 once a probe has been started, a search result has been accepted, or an edited
	 * entry matches its stored address. Any text change and any layout switch reset it to 0, and
	 * Save refuses relay and P2P units while it is 0.
	 */
	private int find_click_checker;
	private boolean findWrs = false;
	private boolean chkwrs = false;
	public DiscoveryNetCtrl netCtrl = null;	

	private InputMethodManager imm;
	private ProgressDialog dialog;
	
	/**
	 * Find-timeout timer, cancelled in chkDiscover, FindUnit and onDestroy. A cancelled
	 * java.util.Timer cannot take new tasks, so every cancel also nulls the timer to force a new
	 * one.
	 */
	private Timer mTimer;
	private FindTimeoutTask mTask;
	
	private String serial = null;
	ArrayList<String> arrUnitName = new ArrayList<String>();
	private TextView txtTitleText = null;
	private Handler handler = null;
	
	/**
	 * Holds the activity through a WeakReference so a queued message does not keep it reachable.
	 * Messages that arrive after the activity has been collected are dropped.
	 */
	private static class MyHandler extends Handler {
	    private final WeakReference<AddUnit> mActivity; 

	    MyHandler(AddUnit activity) { 
	      mActivity = new WeakReference<AddUnit>(activity); 
	    } 

	    @Override 
	    public void handleMessage(Message msg) { 
	    	AddUnit activity = mActivity.get(); 
	    	if (null != activity) 
	    	{ 
	    		activity.handleMessage(msg);	    		
	    	} 
	    } 
	  }
	
    /**
     * Disconnects the probe, cancels both timers and clears pending P2P discovery entries, so
     * neither timer posts into this screen after it is gone.
     */
    @Override
    protected void onDestroy() 
    {
        if (netCtrl != null) {
        	netCtrl.onDisconnect();
        	netCtrl = null;
        }
        if (mTimer != null) {
        	mTimer.cancel();
        	mTimer = null;
        	mTask = null;
        }
        if (mP2PTimer != null) {
        	mP2PTimer.cancel();
        	mP2PTimer = null;
        	mP2PTask = null;
        }
        P2PConnector.getInstance().removeAllDiscoveryItem();
        super.onDestroy();
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
    }
	 
    @Override
    protected void onPause()
    {
    	// Sets the shared flag Utility.bListBackPress on every pause, including the one caused by
    	// finish() after Save.
    	Utility.bListBackPress = true;
        super.onPause();
    }
    
	@Override
	protected void onStop() 
	{
		super.onStop();
	}
	
	/**
	 * A non-empty add_edit_num switches to edit mode and supplies the stored fields;
	 * discovery_type picks the p2p, wrs or default tcp layout. Each branch calls setContentView
	 * before its findViewById calls, because the views exist only in the chosen layout.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		find_click_checker = 0;
		handler = new MyHandler(this);
		Intent intent = getIntent();
		String add_edit_num = intent.getStringExtra("add_edit_num");
		if(add_edit_num != null && add_edit_num.length() != 0) 
		{		
			// Must be numeric, or parseInt throws and onCreate fails.
			mDbNum = Integer.parseInt(add_edit_num);

			String cnt_channel = intent.getStringExtra("cnt_channel");
			if(cnt_channel != null && cnt_channel.length() != 0)
			{
				parm.cnt_channel = Integer.parseInt(cnt_channel);
				curData.cnt_channel = parm.cnt_channel;
			}
		}
	
		progress_layout = (FrameLayout)findViewById(R.id.progress_layout);
		
		// A missing noti_flag turns notifications on (1); otherwise the extra must parse as a
		// number.
		String strNotiFlag = intent.getStringExtra("noti_flag");
		if(strNotiFlag == null)
			curData.NotiReceive = 1;
		else
			curData.NotiReceive = Integer.parseInt(strNotiFlag);
		
		mEditFlag = intent.getIntExtra("edit_flag", 0);
		
		String discovery_type = intent.getStringExtra("discovery_type");
		
		// compareTo returning 0 means exact, case-sensitive equality with "p2p".
		if (discovery_type != null && discovery_type.compareTo("p2p") == 0)
		{
			mDiscoveryMode = MODE_P2P;
			setContentView(R.layout.p2p_add_unit);

			if(add_edit_num != null && add_edit_num.length() != 0)
			{
				curData.str_ip = intent.getStringExtra("add_ip");				
				// In edit mode, add_port must be present and numeric here. The tcp branch, by
				// contrast, tolerates a missing port.
				curData.num_port = Integer.parseInt(intent.getStringExtra("add_port"));
				mPrevAddress = curData.str_ip;
				serial = intent.getStringExtra("add_serial");						
				
				((Button)findViewById(R.id.Btn_Static)).setVisibility(View.GONE);
				((Button)findViewById(R.id.Btn_Dynamic)).setVisibility(View.GONE);
				((EditText)findViewById(R.id.add_alias_p2p)).setText(intent.getStringExtra("add_alias"));
				((EditText)findViewById(R.id.add_ip_p2p)).setText(intent.getStringExtra("add_ip"));
				((EditText)findViewById(R.id.add_pw_p2p)).setText(intent.getStringExtra("add_pw"));					
				((EditText)findViewById(R.id.add_id_p2p)).setText(intent.getStringExtra("add_id"));
				((EditText)findViewById(R.id.add_ip_p2p)).addTextChangedListener(mKeyListener);																		
				
				// p2p status set
				int connect_status = intent.getIntExtra("connect_status", -1);
				
				TextView txtView = (TextView)findViewById(R.id.unit_status);
				// connect_status 1 and 2 select the fast and slow labels. Any other value,
				// including the -1 default, leaves the layout's own text. The null check lets this
				// run against a layout without a unit_status view.
				if (txtView != null) {
					if (connect_status == 1) {	// fast
						txtView.setText(R.string.status_fast);
					}
					else if (connect_status == 2) {	// slow
						txtView.setText(R.string.status_slow);
					}															
				}																			
			}										
		}
		else if (discovery_type != null && discovery_type.compareTo("wrs") == 0)
		{
			mDiscoveryMode = MODE_WRS;
			chkwrs = true;
			
			setContentView(R.layout.wrs_add_unit);
			
			if(add_edit_num != null && add_edit_num.length() != 0)
			{
				curData.str_ip = intent.getStringExtra("add_ip");
				curData.num_port = Integer.parseInt(intent.getStringExtra("add_port"));
				curData.wrs_server = intent.getStringExtra("wrs_server");
				serial = intent.getStringExtra("add_serial");
														
				// Falls back to a string resource when the caller stored no relay server.
				if (curData.wrs_server == null)
					curData.wrs_server = this.getString(R.string.www_webgateinc_com);
				curData.wrs_group = intent.getStringExtra("wrs_group");
				setLayoutSelectSpinner();
				((Button)findViewById(R.id.Btn_Static)).setVisibility(View.GONE);
				((Button)findViewById(R.id.Btn_P2P)).setVisibility(View.GONE);
				// A non-empty stored group means the unit was saved by group ID, so the spinner
				// starts at 0. An empty group matches what Save writes in serial mode, so the
				// serial is shown in the ID field and the spinner starts at 1.
				if(curData.wrs_group.equals("") == false) {
					mPrevID = intent.getStringExtra("wrs_group");
					SELECT_ID_TYPE = 0;	// ID
				}
				else {
					mPrevID = serial;
					SELECT_ID_TYPE = 1;	// Serial
				}
				
				// An empty alias falls back to the group ID or serial so the alias field is not
				// left blank.
				if(intent.getStringExtra("add_alias").equals("") == false)					
					((EditText)findViewById(R.id.add_alias_wrs)).setText(intent.getStringExtra("add_alias"));
				else
					((EditText)findViewById(R.id.add_alias_wrs)).setText(mPrevID);
				// In edit mode the server field is shown read-only, with a literal default host
				// when none was stored.
				if(intent.getStringExtra("wrs_server") != null && intent.getStringExtra("wrs_server").equals("") == false)
					((EditText)findViewById(R.id.add_wrs_server_wrs)).setText(intent.getStringExtra("wrs_server"));
				else
					((EditText)findViewById(R.id.add_wrs_server_wrs)).setText("mycam.to");
					
				((EditText)findViewById(R.id.add_wrs_server_wrs)).setEnabled(false);
				((EditText)findViewById(R.id.add_wrs_server_wrs)).setFocusable(false);
				((EditText)findViewById(R.id.add_wrs_server_wrs)).setClickable(false);
				
				((EditText)findViewById(R.id.add_group_id_wrs)).setText(mPrevID);			
				((EditText)findViewById(R.id.add_id_wrs)).setText(intent.getStringExtra("add_id"));
				((EditText)findViewById(R.id.add_pw_wrs)).setText(intent.getStringExtra("add_pw"));
				((EditText)findViewById(R.id.add_group_id_wrs)).addTextChangedListener(mKeyListener);
			}			
		}
		else
		{
			mDiscoveryMode = MODE_TCP;			
			setContentView(R.layout.layout_table_sub1);
			
			if (add_edit_num != null && add_edit_num.length() != 0) {
				((Button)findViewById(R.id.Btn_Dynamic)).setVisibility(View.GONE);
				((Button)findViewById(R.id.Btn_P2P)).setVisibility(View.GONE);
				
				((EditText)findViewById(R.id.add_ip_tcp)).setText(intent.getStringExtra("add_ip"));
				((EditText)findViewById(R.id.add_alias_tcp)).setText(intent.getStringExtra("add_alias"));
				((EditText)findViewById(R.id.add_port_tcp)).setText(intent.getStringExtra("add_port"));
				((EditText)findViewById(R.id.add_id_tcp)).setText(intent.getStringExtra("add_id"));
				((EditText)findViewById(R.id.add_pw_tcp)).setText(intent.getStringExtra("add_pw"));

				curData.str_ip = intent.getStringExtra("add_ip");
				// The port is parsed only if the extra exists; otherwise num_port keeps its prior
				// value.
				if(intent.getStringExtra("add_port") != null) {
				    curData.num_port = Integer.parseInt(intent.getStringExtra("add_port"));
				}
				// These stored values feed the unchanged-address shortcut in Save.
				mPrevAddress = curData.str_ip;
				mPrevPort = curData.num_port;
			}				
			((EditText)findViewById(R.id.add_ip_tcp)).addTextChangedListener(mKeyListener);
			((EditText)findViewById(R.id.add_port_tcp)).addTextChangedListener(mKeyListener);			
		}

		boolean is_noti = curData.NotiReceive != 0;
		CheckBox chk2 = (CheckBox) findViewById(R.id.check_noti_flag);
		chk2.setChecked(is_noti);				
		
		if(add_edit_num != null && add_edit_num.length() != 0)
		{
			String add_model = intent.getStringExtra("add_model");
			String add_name = intent.getStringExtra("add_name");
			String fw_ver = intent.getStringExtra("fw_ver");
			String mac = intent.getStringExtra("mac");
			String bProtocol = intent.getStringExtra("bProtocol");			
			String last_ok_ip = intent.getStringExtra("str_last_ok_ip");
			
			// Model and name both present means the unit was probed before. initButton(true) then
			// keeps these info labels instead of clearing them.
			if(add_model != null && add_model.length() != 0 && add_name != null && add_name.length() != 0)
			{
				((TextView)findViewById(R.id.unit_model)).setText(intent.getStringExtra("add_model"));
				((TextView)findViewById(R.id.unit_name)).setText(intent.getStringExtra("add_name"));
				((TextView)findViewById(R.id.unit_fwVersion)).setText(intent.getStringExtra("fw_ver"));

				curData.str_model = add_model;
				curData.str_name = add_name;
				curData.fw_ver = fw_ver;
				curData.mac = mac;
				curData.bProtocol = Boolean.parseBoolean(bProtocol);
				curData.str_last_ok_ip = last_ok_ip;
																
				initButton(true);
			}
			else 
			{
				initButton(false);				
			}
			
			curData.str_id = intent.getStringExtra("add_id");
			curData.str_pw = intent.getStringExtra("add_pw");
			curData.str_alias = intent.getStringExtra("add_alias");
			curData.str_serial = intent.getStringExtra("add_serial");
			// Both win_dvr and expand are required in edit mode; a missing or non-numeric value
			// makes parseInt throw.
			curData.win_dvr = Integer.parseInt(intent.getStringExtra("win_dvr"));
			curData.Expand = Integer.parseInt(intent.getStringExtra("expand"));							
			curData.discovery_type = discovery_type;		
			
			txtTitleText = (TextView)findViewById(R.id.txtTitleText);
			txtTitleText.setText(getString(R.string.Unit_Update));		
		}
		else {			
			initButton(false);
			txtTitleText = (TextView)findViewById(R.id.txtTitleText);
			txtTitleText.setText(getString(R.string.Unit_Input));
		}					
		mTimer = null;
		mTask = null;
		me = this;
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    
    /**
     * Fills the relay-mode spinner with Group ID at position 0 and Serial at position 1. These
     * positions are the values stored in SELECT_ID_TYPE, and the selection listener keeps that
     * field and the ID field's hint in step.
     */
    private void setLayoutSelectSpinner()
	{
    	spinnerSelectID = (Spinner) findViewById(R.id.spinner_SelectID);
    	
    	ArrayList<String> listitems = new ArrayList<String>();
    	listitems.add(this.getResources().getString(R.string.Group_ID));
    	listitems.add(this.getResources().getString(R.string.Serial));
    	
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listitems);
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	
    	spinnerSelectID.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				try 
				{
					((TextView)arg0.getChildAt(0)).setTextColor(Color.BLACK);
					
					SELECT_ID_TYPE = arg2;
					
					if(SELECT_ID_TYPE == 0)
						((EditText)findViewById(R.id.add_group_id_wrs)).setHint(getResources().getString(R.string.Input_Group_ID));
					else if(SELECT_ID_TYPE == 1 )
						((EditText)findViewById(R.id.add_group_id_wrs)).setHint(getResources().getString(R.string.Input_Serial_Number));
				}
				catch (NullPointerException ex) {}
				catch (IndexOutOfBoundsException ex) {}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{

			}
		});
    	spinnerSelectID.setAdapter(adapter);    	
	}
    
    /**
     * Binds every button of the current layout to mClickListener and sets the button images for
     * the device language. It must run after each setContentView, because the old views and their
     * listeners go away with the old layout. It also re-enables Save and resets
     * find_click_checker; isWebEye false clears the model, name and firmware labels.
     */
    private void initButton(boolean isWebEye)
    {
		boolean is_noti = curData.NotiReceive != 0;
		CheckBox chk2 = (CheckBox) findViewById(R.id.check_noti_flag);
		chk2.setChecked(is_noti);

    	((ImageButton) findViewById(R.id.ccbtn_find)).setOnClickListener(mClickListener);   
    	((ImageButton) findViewById(R.id.ccbtn_save)).setOnClickListener(mClickListener);
    	
    	btnSave = ((ImageButton) findViewById(R.id.ccbtn_save));
    	((ImageButton) findViewById(R.id.ccbtn_discover)).setOnClickListener(mClickListener);
    	btnConnTest =  ((ImageButton) findViewById(R.id.ccbtn_discover));
    	
    	String language = getResources().getConfiguration().locale.getLanguage();
    	// Korean and Japanese locales get their own images; every other language gets the English
    	// set.
    	if (language.compareToIgnoreCase("ko") == 0) {
    		((ImageButton) findViewById(R.id.ccbtn_find)).setImageResource(R.drawable.unit_add_search_kr);
    		((ImageButton) findViewById(R.id.ccbtn_discover)).setImageResource(R.drawable.bottom_menu_test_kr);
    		((ImageButton) findViewById(R.id.ccbtn_save)).setImageResource(R.drawable.bottom_menu_save_kr);
    	}
    	else if (language.compareToIgnoreCase("ja") == 0) {
    		((ImageButton) findViewById(R.id.ccbtn_find)).setImageResource(R.drawable.unit_add_search_jp);
    		((ImageButton) findViewById(R.id.ccbtn_discover)).setImageResource(R.drawable.bottom_menu_test_jp);
    		((ImageButton) findViewById(R.id.ccbtn_save)).setImageResource(R.drawable.bottom_menu_save_jp);
    	}
    	else {    	
    		((ImageButton) findViewById(R.id.ccbtn_find)).setImageResource(R.drawable.unit_add_search_en);
    		((ImageButton) findViewById(R.id.ccbtn_discover)).setImageResource(R.drawable.bottom_menu_test_en);
    		((ImageButton) findViewById(R.id.ccbtn_save)).setImageResource(R.drawable.bottom_menu_save_en);
    	}
    	
    	btnSave.setEnabled(true);
    	// Any fresh layout counts as an unprobed entry.
    	find_click_checker = 0;
    	
    	if(!isWebEye) 
    	{
    		((TextView)findViewById(R.id.unit_name)).setText("");
    		((TextView)findViewById(R.id.unit_model)).setText("");
    		((TextView)findViewById(R.id.unit_fwVersion)).setText("");
    	}

    	((Button)findViewById(R.id.Btn_Dynamic)).setOnClickListener(mClickListener);                
    	((Button)findViewById(R.id.Btn_Static)).setOnClickListener(mClickListener);
    	((Button)findViewById(R.id.Btn_P2P)).setOnClickListener(mClickListener);
    	
    	// Only the P2P layout has a QR button and only the relay layout has the ID spinner, so
    	// each is touched only in its own mode.
    	if (mDiscoveryMode == MODE_P2P)
    		((ImageButton) findViewById(R.id.Btn_QRCode)).setOnClickListener(mClickListener);
    	else if (mDiscoveryMode == MODE_WRS) {
			setLayoutSelectSpinner();			
			spinnerSelectID.setSelection(SELECT_ID_TYPE);
    	}  	
    }
    
    /**
     * Dispatches on view ID. The three mode buttons replace the layout and call initButton, which
     * rebinds this same listener to the new views.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() 
    {

        public void onClick(View v) 
        {
            switch (v.getId()) 
            {
	            case R.id.Btn_Dynamic:
	            {
	            	setContentView(R.layout.wrs_add_unit);
	            	mDiscoveryMode = MODE_WRS;
	            	// The relay server field starts with the stored server, or with a literal
	            	// default host if none is set.
	            	if (curData.wrs_server == null)
	            		curData.wrs_server = "mycam.to";
	            	((EditText)findViewById(R.id.add_wrs_server_wrs)).setText(curData.wrs_server);
	            	initButton(false);
	            	break;
	            }
	            case R.id.Btn_P2P:
	            {
	            	mDiscoveryMode = MODE_P2P;
	            	setContentView(R.layout.p2p_add_unit);
	            	initButton(false);
	            	break;
	            }
	            case R.id.Btn_QRCode:
	            	// Starts the barcode scanner; its result comes back in onActivityResult under
	            	// IntentIntegrator.REQUEST_CODE.
	            	new IntentIntegrator(mypoint).initiateScan();
	            	break;
	            case R.id.Btn_Static:
	            {
	            	mDiscoveryMode = MODE_TCP;
	            	setContentView(R.layout.layout_table_sub1);
	            	initButton(false);
	            	break;
	            }
	            case R.id.ccbtn_find:
	            {
	            	if (mDiscoveryMode == MODE_TCP) martEyeSetMycamTo();	// join @ mycam.to

	            	// Find runs a plain search: no progress dialog and no login attempt in
	            	// FindUnit.
	            	chkDiscover = false;     
	            	if(mDiscoveryMode != MODE_WRS) 	Toast.makeText(getApplicationContext(), mypoint.getText(R.string.Search_by_Group_ID) + "...", Toast.LENGTH_LONG).show();
	            	chkDiscover();
	            	break;
	            }
	            case R.id.ccbtn_discover:
	            {
	            	if (mDiscoveryMode == MODE_TCP) martEyeSetMycamTo();	// join @ mycam.to
	            	// Test shows a progress dialog, and FindUnit follows a successful find with a
	            	// login attempt.
	            	chkDiscover = true;            	
	            	chkDiscover();            	
	            	break;
	            }
	            case R.id.ccbtn_save:
	            {	            	
	            	// In edit mode an unchanged entry counts as already probed. Otherwise TCP
	            	// input is validated and probed here, while relay and P2P units must already
	            	// have been found with Find. New units are then checked against the list
	            	// before the fields are returned.
	            	try {
		            	if (mDiscoveryMode == MODE_TCP) martEyeSetMycamTo();	// join @ mycam.to
	            		chkDiscover = false;
		            	
						if(mEditFlag == 1 )
						{
							if(mDiscoveryMode == MODE_TCP) {																																
								String tmpAddress = ((EditText)findViewById(R.id.add_ip_tcp)).getText().toString();
			                	String strPort = ((EditText)findViewById(R.id.add_port_tcp)).getText().toString();
			                	if(strPort.equals("")) strPort = "80";
			                	
			                	int tmpPort = Integer.parseInt(strPort);
			                	
			                	if(tmpAddress.equalsIgnoreCase(mPrevAddress) && tmpPort == mPrevPort)
			                	{
			                		find_click_checker = 1;
			                	}								
							}
							else if(mDiscoveryMode == MODE_WRS) {
								String tmpID = ((EditText)findViewById(R.id.add_group_id_wrs)).getText().toString();

			                	if(tmpID.equals(mPrevID))
			                	{
			                		find_click_checker = 1;
			                	}
							}
							else if(mDiscoveryMode == MODE_P2P) {
								String tmpAddress = ((EditText)findViewById(R.id.add_ip_p2p)).getText().toString();
								
			                	if(tmpAddress.equalsIgnoreCase(mPrevAddress))
			                	{
			                		find_click_checker = 1;
			                	}								
							}							
						}			
						
			    		// Drops any pending P2P discovery entries before saving.
			    		P2PConnector.getInstance().removeAllDiscoveryItem();
						// The checker is 0 here only if nothing was found since the last edit and
						// the entry is not an unchanged stored one.
						if(find_click_checker != 1)
						{
							// Relay and P2P units cannot be probed from Save. An empty field
							// prompts for input; otherwise the user is told to search first.
							// Either way Save stops.
							if(mDiscoveryMode != MODE_TCP)
							{
								if(mDiscoveryMode == MODE_P2P)
								{
									if (((EditText)findViewById(R.id.add_ip_p2p)).getText().toString().length() == 0)
									{
										Toast.makeText(getApplicationContext(), mypoint.getText(R.string.Input_UID), 0).show();
										((EditText) findViewById(R.id.add_ip_p2p)).setFocusableInTouchMode(true);
										((EditText) findViewById(R.id.add_ip_p2p)).requestFocus();
										imm.showSoftInput(((EditText) findViewById(R.id.add_ip_p2p)), 0);
										return;
									}
									Toast.makeText(getApplicationContext(), mypoint.getText(R.string.wrs_find_warning), 0).show();
									return;
								}
								if (((EditText)findViewById(R.id.add_group_id_wrs)).getText().toString().length() == 0)
								{
									Toast.makeText(getApplicationContext(), mypoint.getText(R.string.Input_group_ID), 0).show();
									((EditText)findViewById(R.id.add_group_id_wrs)).setFocusableInTouchMode(true);
									((EditText)findViewById(R.id.add_group_id_wrs)).requestFocus();
									imm.showSoftInput(((EditText)findViewById(R.id.add_group_id_wrs)), 0);
									return;
								}
								Toast.makeText(getApplicationContext(), mypoint.getText(R.string.wrs_find_warning), 0).show();
								return;
							}

							ImageButton btnFind = (ImageButton) mypoint.findViewById(R.id.ccbtn_find);      
							imm.hideSoftInputFromWindow(btnFind.getWindowToken(), 0);
					        // move input data from UI to cur_data
							curData.str_ip = ((EditText)findViewById(R.id.add_ip_tcp)).getText().toString();
							parm.address = curData.str_ip;
					        String tmpPort = ((EditText)findViewById(R.id.add_port_tcp)).getText().toString();
					        // An empty port, or one longer than 6 characters, becomes 80; other
					        // text is parsed and range-checked below. For example, "70000" parses
					        // but fails the 1..65535 check, while "1234567" skips parsing and
					        // becomes 80.
					        if((tmpPort != null) && tmpPort.length() != 0 && tmpPort.length() <= 6 ) {
					        	curData.num_port = Integer.parseInt(tmpPort);
					        	parm.port = curData.num_port;
					        }
					        else {
					        	curData.num_port = 80;
					        }	                	
						
		    				if (curData.str_ip.length() == 0) 
		                	{ 
		                		Toast.makeText(getApplicationContext(), mypoint.getText(R.string.Input_ip_address1), 0).show();                                		
		                		((EditText) findViewById(R.id.add_ip_tcp)).setFocusableInTouchMode(true);
		                		((EditText) findViewById(R.id.add_ip_tcp)).requestFocus();
		                		imm.showSoftInput(((EditText) findViewById(R.id.add_ip_tcp)), 0);
		                		// break leaves the switch, so Save stops without returning a
		                		// result.
		                		break;
		                	}
		                	if (curData.num_port <1 || curData.num_port > 65535) 
		                	{
		                		Toast.makeText(getApplicationContext(), mypoint.getText(R.string.Port_number_should_be_1_65535), 0).show();                                		
		                		((EditText) findViewById(R.id.add_port_tcp)).setFocusableInTouchMode(true);
		                		((EditText) findViewById(R.id.add_port_tcp)).requestFocus();
		                		imm.showSoftInput(((EditText) findViewById(R.id.add_port_tcp)), 0);
	                			break;
		                	}
		                	
		                	// FindUnit copies the found name and model into curData, and the wait
		                	// below polls for those two fields.
		                	RequestTCP(curData.str_ip, curData.num_port, true);
						}
						// reject units that are already on the list
						if (mDbNum == -1) {
							ArrayList<unitData> list = WebEye.arrUnitData;
							if(list != null){
								int size = list.size();		        
								for (int i = 0; i < size; i++) { 	        	
									unitData data = list.get(i);
									if(data != null && data.str_ip.equals(curData.str_ip) && data.num_port == curData.num_port && data.win_dvr != 2)
									{
										Toast.makeText(getApplicationContext(), R.string.This_unit_is_already_on_the_list,Toast.LENGTH_LONG).show();
										return;
									}
									
									if(data != null && data.discovery_type != null && data.discovery_type.equals("p2p") 
											&& data.str_ip.equals(curData.str_ip))
									{
										Toast.makeText(getApplicationContext(), R.string.This_unit_is_already_on_the_list,Toast.LENGTH_LONG).show();
										return;
									}		        	
								}
							}
						}
						try
						{
							// wait up to 500 ms for the unit name and model
							long before = System.currentTimeMillis();
							// nowtime starts at 0, so the first test is negative and never breaks.
							// The loop then ends at the first check after 500 ms, or once name and
							// model are both non-null, and the save goes ahead either way.
							long nowtime = 0;
							do {
								if (nowtime - before >= 500) break;
								nowtime = System.currentTimeMillis();
							} while (curData.str_name == null || curData.str_model == null);
						}catch (Exception e) {
							e.printStackTrace();
						}	
						
						
			        	// Reuses the launching Intent, so extras not overwritten below go back to
			        	// the caller unchanged.
			        	Intent newIntent = getIntent();
			        	// Echoes the list index, or -1 for a new unit.
			        	newIntent.putExtra("add_edit_num", Integer.toString(mDbNum));
			            newIntent.putExtra("unit_model", curData.str_model);
			            newIntent.putExtra("unit_name", curData.str_name);
			            newIntent.putExtra("fw_ver", curData.fw_ver);
			            newIntent.putExtra("mac", curData.mac);
			            newIntent.putExtra("bProtocol", curData.bProtocol);
						newIntent.putExtra("str_last_ok_ip", curData.str_last_ok_ip);
			        	newIntent.putExtra("cnt_channel", Integer.toString(curData.cnt_channel));
			        	newIntent.putExtra("unit_serial", serial);        	        	
			        	newIntent.putExtra("add_ip", curData.str_ip);
			        	newIntent.putExtra("add_port", Integer.toString(curData.num_port));		                	
		
			        	CheckBox check_noti = (CheckBox) findViewById(R.id.check_noti_flag);
			        	// The checkbox state at save time overrides the value read in onCreate.
			        	curData.NotiReceive = check_noti.isChecked() ? 1 : 0;
		                	
			        	newIntent.putExtra("noti_flag", Integer.toString(curData.NotiReceive));

		                if(mDiscoveryMode == MODE_TCP) {		                		
		                	newIntent.putExtra("discovery_type", "tcp");
		            		newIntent.putExtra("add_alias", ((EditText)findViewById(R.id.add_alias_tcp)).getText().toString());	                		
		            		newIntent.putExtra("add_id", ((EditText)findViewById(R.id.add_id_tcp)).getText().toString());
		            		newIntent.putExtra("add_pw", ((EditText)findViewById(R.id.add_pw_tcp)).getText().toString());
		                }
		            	else if(mDiscoveryMode == MODE_P2P) {
		            		newIntent.putExtra("discovery_type", "p2p");
		            		newIntent.putExtra("add_alias", ((EditText)findViewById(R.id.add_alias_p2p)).getText().toString());
		            		newIntent.putExtra("add_id", ((EditText)findViewById(R.id.add_id_p2p)).getText().toString());
		            		newIntent.putExtra("add_pw", ((EditText)findViewById(R.id.add_pw_p2p)).getText().toString());
		            		P2PConnector.getInstance().EndDiscovery();
		            	}
		            	else if(mDiscoveryMode == MODE_WRS) {		                		
			        		newIntent.putExtra("add_alias", ((EditText)findViewById(R.id.add_alias_wrs)).getText().toString());
			        		newIntent.putExtra("add_id", ((EditText)findViewById(R.id.add_id_wrs)).getText().toString());
			        		newIntent.putExtra("add_pw", ((EditText)findViewById(R.id.add_pw_wrs)).getText().toString());
			        		
		            		newIntent.putExtra("discovery_type", "wrs");
		            		newIntent.putExtra("wrs_server", ((EditText)findViewById(R.id.add_wrs_server_wrs)).getText().toString());
		            		
		            		// Group ID mode stores the typed ID. Serial mode stores an empty
		            		// group, which onCreate reads back as serial mode.
		            		if(SELECT_ID_TYPE == 0)
		            			newIntent.putExtra("wrs_group", ((EditText)findViewById(R.id.add_group_id_wrs)).getText().toString());
		            		else
		            			newIntent.putExtra("wrs_group", "");
		            		
		            		newIntent.putExtra("saved", 0);
		            	}
		                			                
		                newIntent.putExtra("win_dvr", curData.win_dvr + "");
		                // An Expand of 0 is stored as 1.
		                if (curData.Expand == 0)
		                	curData.Expand = 1;                
		                newIntent.putExtra("expand", curData.Expand + "");

		                Utility.try2SleepMilliSec(30);
		                setResult(RESULT_OK, newIntent);
		                finish();
	            	}
	            	catch (NumberFormatException e) {
	            		e.printStackTrace();
					} 
	            	catch (Exception e) {
						e.printStackTrace();
					}	            		            	
		        }       
            }
        }
    };
	    
    private void martEyeSetMycamTo() {
		try {
	    	EditText edit_view = (EditText) findViewById(R.id.add_ip_tcp);
	    	if (!edit_view.getText().toString().contains(".")) {
	    		edit_view.setText(edit_view.getText().toString() + ".mycam.to");
	        
	    		Log.d(TAG, " martEyeSetMycamTo  text " + edit_view.getText().toString());    	
	    	}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Runs through MyHandler: what 10 means failure and any other value means success. It first
     * cancels the P2P login timer, because any result, including that timer's own message, ends
     * the wait. Both outcomes re-enable Find and Save.
     */
    private void handleMessage(Message msg) 
    {
		
        if(mP2PTimer != null) {
        	mP2PTimer.cancel();
        	mP2PTimer = null;
        	mP2PTask = null;
        }    	
    	
		if(msg.what == 10)
		{			
			// The progress dialog exists only for Test, so only that path dismisses it. Nulling
			// the field lets the next Test open a new dialog.
			if (chkDiscover) {						
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				Toast.makeText(getApplicationContext(), mypoint.getText(R.string.DiscoveryFailed), Toast.LENGTH_SHORT).show();	
			}				
			else {
				Toast.makeText(getApplicationContext(), mypoint.getText(R.string.Search_by_Group_ID) + " " + mypoint.getText(R.string.Failed), Toast.LENGTH_SHORT).show();
			}
        	
			// Only a failed Find clears the info labels; a failed Test keeps what an earlier Find
			// showed.
			if (!chkDiscover) {
				((TextView)findViewById(R.id.unit_name)).setText("");
				((TextView)findViewById(R.id.unit_model)).setText("");
				((TextView)findViewById(R.id.unit_fwVersion)).setText("");
			}

        	ImageButton btnFind = (ImageButton) mypoint.findViewById(R.id.ccbtn_find);          	
			btnFind.setEnabled(true);          
			btnSave.setEnabled(true);             
		}
		else
		{			
			if (chkDiscover) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				Toast.makeText(getApplicationContext(), mypoint.getText(R.string.DiscoverySuccess), Toast.LENGTH_SHORT).show();             			
			}
			else {
				Toast.makeText(getApplicationContext(), mypoint.getText(R.string.Search_by_Group_ID) + " " + mypoint.getText(R.string.Success), Toast.LENGTH_SHORT).show();             
			}
				
			((TextView)findViewById(R.id.unit_name)).setText(curData.str_name);
			((TextView)findViewById(R.id.unit_model)).setText(curData.str_model);
			((TextView)findViewById(R.id.unit_fwVersion)).setText(curData.fw_ver);			
			
			// p2p status set
			TextView txtView = (TextView)findViewById(R.id.unit_status);
			if (txtView != null) {
				if (curData.connectStatus == 1) {	// fast
					txtView.setText(R.string.status_fast);
				}
				else if (curData.connectStatus == 2) {	// slow
					txtView.setText(R.string.status_slow);
				}															
			}																														
			
        	ImageButton btnFind = (ImageButton) mypoint.findViewById(R.id.ccbtn_find);
			btnFind.setEnabled(true); 
			btnSave.setEnabled(true); 
		}
    }
    
    /**
     * A clickable overlay consumes touches, so the form beneath cannot be used while it is
     * visible.
     */
    public void showProgress() {
    	WebEye.NSLog.d(TAG, "showProgress");
    	progress_layout.setVisibility(View.VISIBLE);
    	progress_layout.setClickable(true);
    }
    
    /**
     * Hides the overlay and lets touches reach the form again.
     */
    public void deleteProgress() {
    	WebEye.NSLog.d(TAG, "delete Progress");
    	progress_layout.setVisibility(View.GONE);
    	progress_layout.setClickable(false);
    }

    /**
     * Copies the target address and the login from curData into parm, then replaces any running
     * DiscoveryNetCtrl with a new one, so only the latest probe stays connected. bCheckLogin is
     * stored on the new probe before the request starts.
     */
    protected void RequestTCP(String _ip, int _port, boolean bCheckLogin)
    {
    	curData.str_ip = _ip;
    	parm.address = _ip;
    	curData.num_port = _port;
    	parm.port = _port;
    	parm.webeyeService = mypoint;
    	parm.username = curData.str_id;
    	parm.password = curData.str_pw;
    	parm.win_dvr = curData.win_dvr;
    	parm.serial = curData.str_serial;
    	
    	if(netCtrl != null) {
    		netCtrl.onDisconnect();
    		netCtrl = null;
    	}

    	netCtrl = new DiscoveryNetCtrl(curData, parm);
    	netCtrl.checkLogin = bCheckLogin;
    	netCtrl.requestTCPDiscovery((short)0xff, (short)0xff, (short)0xff, (short)0xff);
    }
    
    /**
     * 15-second P2P login timeout. It is created in FindUnit and cancelled by handleMessage on any
     * result and by onDestroy.
     */
    private Timer mP2PTimer;
    private TimerTask mP2PTask;

    /**
     * Unlike RequestTCP, reads the user and password straight from the P2P form, then registers
     * curData and parm with the shared P2PConnector before starting its discovery. The port is not
     * set here; FindUnit copies it from the found unit before logging in.
     */
    protected void RequestTCP_P2P(String _uid)
    {
    	curData.str_ip = _uid;
    	parm.address = _uid;
    	parm.webeyeService = mypoint;
    	parm.username = ((EditText)findViewById(R.id.add_id_p2p)).getText().toString();
    	parm.password = ((EditText)findViewById(R.id.add_pw_p2p)).getText().toString();
    	
    	P2PConnector.getInstance().addDiscoveryItem(curData, parm);
    	P2PConnector.getInstance().startDiscovery(0);
    }    
    
    /**
     * Returns true when any listed unit has the same address or UID. Entries with a null address
     * never match, and port and discovery type are ignored.
     */
    private boolean isDuplicatedUnit(String _ip, ArrayList<unitData> list){
    	boolean chk = false;
        for (unitData temp : list) {
        	if (temp.str_ip != null && temp.str_ip.equals(_ip)) {
        		chk = true;
        		break;
        	}
        	else
        		continue;
        }
        
        return chk;	
    }
    
    /**
     * Opens a non-cancelable dialog only when none is open, so repeated Test taps do not stack
     * dialogs.
     */
    public void showProgressDiscover()
    {
		if(dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setCancelable(false);			
			dialog.setMessage(mypoint.getText(R.string.DiscoveryConnect) + "..");
			dialog.show();
		}    	
    }
    
    /**
     * Validates the current mode's form and starts a search. TCP and P2P start a probe and a
     * 5-second FindTimeoutTask. Relay mode either probes directly (Test) or opens ActWRSSearchList
     * to pick a unit (Find). Any exception is swallowed, so bad input such as a non-numeric port
     * leaves the screen unchanged.
     */
    private void chkDiscover() 
    {
    	try {
	    	// Each search starts with a fresh Timer, because a cancelled Timer cannot take new
	    	// tasks.
	    	if (mTimer != null) {
	    		mTimer.cancel();
	    		mTimer = null;
	    		mTask = null;
	    	}
	    	
	    	if(mDiscoveryMode == MODE_TCP)
	    	{
	            // move input data from UI to cur_data
		    	ImageButton btnFind = (ImageButton) mypoint.findViewById(R.id.ccbtn_find);            
				imm.hideSoftInputFromWindow(btnFind.getWindowToken(), 0);		    	
	        	
				curData.str_ip = ((EditText)findViewById(R.id.add_ip_tcp)).getText().toString();
	    	            
				parm.address = curData.str_ip;
	            String tmpPort = ((EditText)findViewById(R.id.add_port_tcp)).getText().toString();
	            
	            // An empty port becomes 0 here, unlike Save, which uses 80. A Find with no port
	            // therefore fails the range check below.
	            if((tmpPort != null) && tmpPort.length() != 0 ) {
	            	curData.num_port = Integer.parseInt(tmpPort);
	            	parm.port = curData.num_port;
	            }
	            else {
	            	curData.num_port = 0;
	            }	                	
				if (curData.str_ip.length() == 0) 
	        	{ 
	        		Toast.makeText(getApplicationContext(), mypoint.getText(R.string.Input_ip_address1), 0).show();                                		
	        		((EditText) findViewById(R.id.add_ip_tcp)).setFocusableInTouchMode(true);
	        		((EditText) findViewById(R.id.add_ip_tcp)).requestFocus();
	        		imm.showSoftInput(((EditText) findViewById(R.id.add_ip_tcp)), 0);
	        		return;
	        	}
	        	if (curData.num_port <1 || curData.num_port > 65535) 
	        	{
	        		Toast.makeText(getApplicationContext(), mypoint.getText(R.string.Port_number_should_be_1_65535), 0).show();                                		
	        		((EditText) findViewById(R.id.add_port_tcp)).setFocusableInTouchMode(true);
	        		((EditText) findViewById(R.id.add_port_tcp)).requestFocus();
	        		imm.showSoftInput(((EditText) findViewById(R.id.add_port_tcp)), 0);
	        		return;
	        	}
	        	
	        	if(chkDiscover)	showProgressDiscover();
            	
            	// The typed login is stored in curData so RequestTCP can copy it into parm.
            	curData.str_id = ((EditText)findViewById(R.id.add_id_tcp)).getText().toString();
            	curData.str_pw = ((EditText)findViewById(R.id.add_pw_tcp)).getText().toString();
    			
    			// Keeps a discovery_type already set in edit mode.
    			if (curData.discovery_type == null || curData.discovery_type.equals(""))
    				curData.discovery_type = "tcp";
    			
            	if (mTimer == null) {
            		mTimer = new Timer();
            		mTask = new FindTimeoutTask(me);
            	}
            	// The timeout task runs after 5000 ms unless FindUnit cancels mTimer first.
            	mTimer.schedule(mTask, 5000L);

            	RequestTCP(curData.str_ip, curData.num_port, true);

           		find_click_checker = 1;			// check exist find url
	    	}
	    	else if(mDiscoveryMode == MODE_P2P)
	    	{
		    	ImageButton btnFind = (ImageButton) mypoint.findViewById(R.id.ccbtn_find);
				imm.hideSoftInputFromWindow(btnFind.getWindowToken(), 0);
				
			    // A UID already on the list blocks Find but not Test.
			    if(isDuplicatedUnit(((EditText) findViewById(R.id.add_ip_p2p)).getText().toString(), WebEye.arrUnitData) == true && !chkDiscover){
		    		Toast.makeText(getApplicationContext(), mypoint.getText(R.string.This_unit_is_already_on_the_list), Toast.LENGTH_SHORT).show();   
		    		return;		
	    		}
			    
	            curData.str_ip = ((EditText)findViewById(R.id.add_ip_p2p)).getText().toString();
				parm.address = curData.str_ip;
		        
		        curData.num_port = 0;
		        
				if (curData.str_ip.length() == 0) 
	        	{ 
	        		Toast.makeText(getApplicationContext(), mypoint.getText(R.string.Input_UID), 0).show();                                		
	        		((EditText) findViewById(R.id.add_ip_p2p)).setFocusableInTouchMode(true);
	        		((EditText) findViewById(R.id.add_ip_p2p)).requestFocus();
	        		imm.showSoftInput(((EditText) findViewById(R.id.add_ip_p2p)), 0);
	        		return;
	        	}								
				if(chkDiscover)	showProgressDiscover();
            	if (mTimer == null) {
            		mTimer = new Timer();
            		mTask = new FindTimeoutTask(me);
            	}
            	mTimer.schedule(mTask, 5000L);
	        	
	        	RequestTCP_P2P(curData.str_ip);
	        	
           		find_click_checker = 1;			// check exist find url
            	// Find stays disabled until handleMessage re-enables it with a result.
            	btnFind.setEnabled(false);
            	
            	find_click_checker = 1;			// check exist find url
	    	}
	    	else if(mDiscoveryMode == MODE_WRS) 
	    	{	    	    	    	    	
	    		String tmp_wrs_add = ((EditText)findViewById(R.id.add_wrs_server_wrs)).getText().toString();
	    		String tmp_wrs_group = ((EditText)findViewById(R.id.add_group_id_wrs)).getText().toString();
	    		
	        	// An empty server field is rejected only when the checker is already 1 from an
	        	// earlier search or an unchanged edit.
	        	if(find_click_checker == 1 && tmp_wrs_add.length() == 0)
	        	{
	        		Toast.makeText(getApplicationContext(), mypoint.getText(R.string.Failed_to_login_to_WRS_Server), 0).show();
	        		((EditText)findViewById(R.id.add_wrs_server_wrs)).setFocusableInTouchMode(true);
	        		((EditText)findViewById(R.id.add_wrs_server_wrs)).requestFocus();
	        		imm.showSoftInput(((EditText)findViewById(R.id.add_wrs_server_wrs)),0); 
	        		return;
	        	}
	        	
	        	if(tmp_wrs_group.length() == 0)
	        	{
	        		// SELECT_ID_TYPE is compared with the mode constants. Their values 0 and 1
	        		// coincide with the spinner's Group ID and Serial positions.
	        		if(SELECT_ID_TYPE == MODE_TCP)
	        		{
	        			Toast.makeText(getApplicationContext(), mypoint.getText(R.string.Input_group_ID), 0).show();
	        			((EditText)findViewById(R.id.add_group_id_wrs)).setFocusableInTouchMode(true);
	        			((EditText)findViewById(R.id.add_group_id_wrs)).requestFocus();
	        			imm.showSoftInput(((EditText)findViewById(R.id.add_group_id_wrs)),0);
	        			return;
	        		}
	        		else if(SELECT_ID_TYPE == MODE_WRS)
	        		{
		        		Toast.makeText(getApplicationContext(), mypoint.getText(R.string.Input_serial_number), 0).show();
		        		((EditText)findViewById(R.id.add_group_id_wrs)).setFocusableInTouchMode(true);
		        		((EditText)findViewById(R.id.add_group_id_wrs)).requestFocus();
		        		imm.showSoftInput(((EditText)findViewById(R.id.add_group_id_wrs)),0); 
		        		return;
	        		}	                		           		
	        	}
	        	else
	        	{
	        		// Test probes the address and port already held in curData, from edit mode or
	        		// an earlier search-list result, not values typed into the form.
	        		if (chkDiscover)
	        		{
	            		showProgressDiscover();
            			curData.str_id = ((EditText)findViewById(R.id.add_id_wrs)).getText().toString();
            			curData.str_pw = ((EditText)findViewById(R.id.add_pw_wrs)).getText().toString();
            			
            			if (curData.discovery_type == null || curData.discovery_type.equals(""))
            				curData.discovery_type = "wrs";	    			
            				
            			if (mTimer == null) {
            				mTimer = new Timer();
            				mTask = new FindTimeoutTask(me);
            			}
            			mTimer.schedule(mTask, 5000L);
            							            			
            			RequestTCP(curData.str_ip, curData.num_port, true);
	        		}
	        		else
	        		{
            			// Find passes the server, ID type and ID to ActWRSSearchList. The chosen
            			// unit comes back in onActivityResult with request code 1.
            			Intent newIntent = new Intent(mypoint, ActWRSSearchList.class);
                		
            			String sn = ((EditText)findViewById(R.id.add_wrs_server_wrs)).getText().toString();
            			int type = SELECT_ID_TYPE;
            			String ID = ((EditText)findViewById(R.id.add_group_id_wrs)).getText().toString();
                    	
                    	newIntent.putExtra("wrs_server", sn);
                    	newIntent.putExtra("select_type", type);
                    	newIntent.putExtra("wrs_group", ID);
                    	newIntent.putExtra("saved", 1);
                    	newIntent.setPackage(Utility.webEyePackageName(getApplicationContext()));
                    	startActivityForResult(newIntent, 1);
	        		}
	        	}	    		    	
	    	}    
    	}catch (Exception e) {}
    }    
    
    /**
     * Handles the relay search list (request code 1) and the QR scanner. A non-OK result from
     * either clears the checker and the info labels and shows the search-failed toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    { 
    	super.onActivityResult(requestCode, resultCode, intent);
    	if (resultCode == Activity.RESULT_OK)
    	{
    		if(requestCode == 1)
    		{
        		String ip = intent.getStringExtra("add_ip");
        		String port = intent.getStringExtra("add_port"); 
        		serial = intent.getStringExtra("unit_serial");
        		
        		// Address and port are filled only if curData has none yet, but the probe below
        		// always uses the returned values.
        		if ((curData.str_ip == null) || curData.str_ip.equals("")) curData.str_ip = ip;   		
        		if (curData.num_port == 0) curData.num_port = Integer.parseInt(port);
        						
        		RequestTCP(ip, Integer.parseInt(port), false);
        		            		
        		// The unit counts as found only when address, port and serial all differ from the
        		// empty string.
        		if(!"".equals(ip) && !"".equals(port) && !"".equals(serial))
        			find_click_checker = 1;
        		else
        			find_click_checker = 0;
    		}
    		else if (requestCode == IntentIntegrator.REQUEST_CODE)
    		{
    			IntentResult scanResult = IntentIntegrator.parseActivityResult(resultCode, intent);   
    			if(scanResult.getContents() != null)
    			{
    				String text = scanResult.getContents();
    				// Accepts only a 9-character text with a dash at index 4, for example
    				// "ABCD-1234"; anything else is rejected with a toast.
    				if( (text.length() == 9) && (text.charAt(4) == '-') ) {
    					((EditText)findViewById(R.id.add_ip_p2p)).setText(scanResult.getContents());
    				}
    				else {
    					Toast.makeText(getApplicationContext(), R.string.add_unit_name_qr_invalid, Toast.LENGTH_SHORT).show();   
    				}
    			}
    		}
    	}
    	else
    	{
    		find_click_checker = 0;
    		
    		((TextView)findViewById(R.id.unit_name)).setText("");
    		((TextView)findViewById(R.id.unit_model)).setText("");
    		((TextView)findViewById(R.id.unit_fwVersion)).setText("");

    		Toast.makeText(getApplicationContext(), mypoint.getText(R.string.Search_by_Group_ID) + " " + mypoint.getText(R.string.Failed), Toast.LENGTH_SHORT).show();    		
    	}
    }
    
	/**
	 * Watches the address and port, UID or ID field. Any edit invalidates the last search: it
	 * resets find_click_checker and clears the info labels, so Save needs a new probe. onCreate
	 * attaches it after filling the fields, so loading stored values does not trigger it.
	 */
	TextWatcher mKeyListener = new TextWatcher() 
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			 // btnSave stays null until initButton has run.
			 if (btnSave != null)
					 btnSave.setEnabled(true);
			find_click_checker = 0;
			
			((TextView)findViewById(R.id.unit_name)).setText("");
			((TextView)findViewById(R.id.unit_model)).setText("");
			((TextView)findViewById(R.id.unit_fwVersion)).setText("");
		}
		
		@Override
		public void afterTextChanged(Editable s) 
		{
		
		}		

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		{

		}
	};

	/**
	 * Stops the find timeout first. A null result or bFind 3 posts failure. bFind 1 copies the
	 * found details into curData, then posts success for Find. For Test, a non-P2P unit is logged
	 * into and the outcome posted; otherwise P2PConnector starts a login, reported through
	 * loginOK(int) or loginFail and guarded by a 15-second timer. Other bFind values post nothing.
	 */
	@Override
	public void FindUnit(unitData data) 
	{
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
			mTask = null;
		}        		
		
		if(data == null || data.bFind == 3) {
			// Results go through handler so the view updates run in handleMessage rather than on
			// the calling thread.
			Message msg = handler.obtainMessage();
			msg.what = 10;  
			handler.sendMessage(msg);
			return;
		}
		
		if(data.bFind == 1) // data is valid
		{
			curData.str_serial = data.str_serial;
			curData.str_model = data.str_model;
			curData.str_name = data.str_name;
			curData.cnt_channel = data.cnt_channel;
			curData.win_dvr = data.win_dvr;
			curData.connectStatus = data.connectStatus;
			curData.serviceChannel = data.serviceChannel;
			curData.remoteDVR = data.remoteDVR;			
			// A null serial keeps the one already known from the Intent or the search list.
			if (data.str_serial != null) 
				serial = data.str_serial;
			if (chkDiscover == false) {
				Message msg = handler.obtainMessage();
				msg.what = 0;
				handler.sendMessage(msg);
			}
			else {
				// A unit with no discovery_type also takes the P2P branch below.
				if (data.discovery_type != null && !data.discovery_type.equals("p2p")) {
					// Logs in synchronously and disconnects right away; only whether the login
					// succeeded is used.
					JWespWebEyeConfigControl configControl = new JWespWebEyeConfigControl(data.str_id, data.str_pw, data.str_ip, data.num_port, data.istls);
					boolean isLogin = configControl.loginMonitor(data.win_dvr, data.str_serial);				
					configControl.disconnect();
					
					Message msg = handler.obtainMessage();
					
					if (isLogin) {					
						msg.what = 0;					
					} else {			
						msg.what = 10;					
					}
					handler.sendMessage(msg);
				}
				else 
				{	// p2p
					parm.port = data.num_port;
					EditText user = (EditText) findViewById(R.id.add_id_p2p);
					EditText pw = (EditText) findViewById(R.id.add_pw_p2p);
					// Without the P2P form, a fixed built-in login is used.
					if(user == null) 
					{
						parm.username = "admin";
						parm.password = "12345";
					}
					else 
					{
						parm.username = user.getText().toString();
						parm.password = pw.getText().toString();
					}
					
					P2PConnector.getInstance().ConnectLogin(parm);
					
					// Only one login timer runs at a time; a second result while it runs does not
					// reschedule it.
					if(mP2PTimer == null) {
						mP2PTimer = new Timer();
						mP2PTask = new TimerTask() 
						{
							@Override
							public void run() {
							
								// mP2PTimer time out.. if loginOK() call cancel mP2PTimer
								Message msg = handler.obtainMessage();
								msg.what = 10;
								handler.sendMessage(msg);
							}
						};
						// If no login result arrives within 15000 ms, the task posts the failure
						// message.
						mP2PTimer.schedule(mP2PTask, 15000L);
					}			
				}				
			}					
		}
	}

	@Override
	public void loginOK(JWebEyeParm param) {
		Log.e(TAG, "loginOK:" + param.serial);
		
	}

	@Override
	public void loginFail(JWebEyeParm param, int iError) {
		Log.e(TAG, "loginFail:" + param.serial);					
		
		Message msg = handler.obtainMessage();
		msg.what = 10;
		handler.sendMessage(msg);
		
		P2PConnector.getInstance().DisconnectLogin();
	}

	@Override
	public void FindSubUnitList(String db_id, ArrayList<unitData> site_list) {

		
	}

	@Override
	public void FindUnitList(DiscoveryNetCtrl.DiscoveryInfo item_list) {
	}

	@Override
	public void FindSubUnitSerialList(GetUnitListNetCtrl netCtrl) {
	}

	@Override
	public void loginOK(int channel_id) {
    	Log.e(TAG, "loginOK:" + channel_id);
		Message msg = handler.obtainMessage();
		msg.what = 0;
		handler.sendMessage(msg);
		
		P2PConnector.getInstance().DisconnectLogin();
	}
	
	@Override
	public void ptzSensorStatus(boolean[] bStatus, short[] nvalue) {
	}	
	
	@Override
	public void ptzDisconnect(int channel_id) {
	}	
}
