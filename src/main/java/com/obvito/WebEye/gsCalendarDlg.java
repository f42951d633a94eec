/*
 * Shows a title-less dialog that hosts a month calendar, built by the inner myCalendar subclass
 * inside the layout's calendar LinearLayout. The constructor gives the calendar its text views,
 * buttons, colors, a size taken from the screen or from the caller, and a log map, then calls
 * initCalendar. When a day is clicked, myClickEvent stores it in selectedCalendar, selectedTime
 * and isDaySelect. It then hands the dialog to the listener saved by setOnDismissListener, which
 * reads the result through getTime, getCalendar and getSelect.
 */
package com.obvito.WebEye;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;

public class gsCalendarDlg extends Dialog{

	TextView[] tvs;
	Button[] btns;
	myCalendar cal;
	
	/**
	 * Millis of the last clicked day; stays 0 until a click arrives while a listener is set.
	 */
	long selectedTime = 0;
	/**
	 * 1 once a day has been picked, otherwise 0.
	 */
	int isDaySelect = 0;
	Calendar selectedCalendar = null;
	
	public class myCalendar extends gsCalendar {
		public myCalendar(Context context, LinearLayout mainView)
		{
			super(context,mainView);
		}
		
		/**
		 * MM goes straight into Calendar.set, so it is the zero-based Calendar month, and the time
		 * of day stays the current one from getInstance. The pick is stored only when a listener
		 * is set, but the base handler runs either way.
		 */
		public void myClickEvent(int YYYY,int MM,int DD){ 
			Log.d("년 월 일은~",YYYY+"년 "+MM+"월 "+DD+"일");
			
			if(_listener != null) {
				Calendar c = Calendar.getInstance();				
				c.set(YYYY, MM, DD);
				selectedCalendar = c;
				selectedTime = c.getTimeInMillis();		
				isDaySelect = 1;
				// Passing the outer dialog lets the listener read the pick through getTime,
				// getCalendar and getSelect.
				_listener.onDismiss(gsCalendarDlg.this);
			}
			super.myClickEvent(YYYY, MM, DD);
		}
	}
	
	private 	DialogInterface.OnDismissListener _listener;
	/**
	 * Overrides Dialog's setter without calling super, so the listener is not registered with
	 * Dialog and runs only from myClickEvent.
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		_listener = onDismissListener;
	}

	public long getTime() {
		return selectedTime;
	}
	
	public Calendar getCalendar() {
		return selectedCalendar;
	}
	
	public int getSelect() {
		return isDaySelect;
	}

	private 	DialogInterface.OnCancelListener _listener2;
	HashMap myMonLog;
	
	/**
	 * Both calwidth and calheight must be negative to fall back to screen size; monLog goes to the
	 * calendar before initCalendar.
	 */
	public gsCalendarDlg(final Context context, HashMap monLog, int calwidth, int calheight) {
		super(context);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calendar);
		
		// 달력 생성의 주체가 되는 LinearLayout
		LinearLayout mainView =(LinearLayout) findViewById(R.id.calendar_lLayout);
		
		// 연월, 요일 구분선, 날자 및 요일의 (위치정보,높이) 가 맞춰진 TextView 
		tvs = new TextView[3];
		tvs[0] =(TextView) findViewById(R.id.tv1);
		tvs[1] =(TextView) findViewById(R.id.tv2);
		tvs[2] = null;
		
		// 해당달에 일수에 따라 visible 결정된 Button
		btns = new Button[4];
		btns[0] =null;
		btns[1] =null;
		btns[2] =(Button) findViewById(R.id.Button03);
		btns[3] =(Button) findViewById(R.id.Button04);

		cal = new myCalendar(context,mainView);
		
		// Colors are ARGB ints: alpha 0 leaves day cells transparent, while all text is opaque
		// white.
		gsCalendar.gsCalendarColorParam cp = new gsCalendar.gsCalendarColorParam();
		cp.m_cellColor = 0x00000000;
		cp.m_textColor = 0xFFFFFFFF;
		cp.m_saturdayTextColor = 0xFFFFFFFF;
		cp.m_sundayTextColor = 0xFFFFFFFF;
		cp.m_lineColor = 0x99999999;
		
		cp.m_topCellColor = 0xFF003333;
		cp.m_topTextColor = 0xFFFFFFFF;
		cp.m_topSundayTextColor = 0xFFFFFFFF;
		cp.m_topSaturdatTextColor = 0xFFFFFFFF;
		
		cal.setColorParam(cp);
		
		Context myContext = context.getApplicationContext();
		Resources res = myContext.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		// Screen pixel size; the height also picks the margin in both sizing branches.
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;

		int calHeight = findViewById(R.id.calendar_main).getHeight();
		int calWidth = findViewById(R.id.calendar_main).getWidth();
		int dlgHeight = getWindow().getDecorView().getHeight();
		int dlgWidth = getWindow().getDecorView().getWidth();
		// 요기 width, height 는 해상도.
		int nMinusValue = 200;
		
		// Example: a 1080x1920 screen gives 1069 by 1520 (1920 minus 2*200) with top cells of 274,
		// while a screen exactly 1080 high takes the else branch and gets 880.
		if(calwidth < 0 && calheight < 0) {
			if(height > 1080)
				cal.setCalendarSize((int)(width * (0.99)),height-nMinusValue*2);
			else
				cal.setCalendarSize((int)(width * (0.99)),height-nMinusValue);
			
			cal.setTopCellSize(height/7);
		} else {
			// Caller sizes are used, but the margin still depends on screen height, so calheight
			// 1000 on a 1920-high screen leaves 600.
			if(height > 1080)
				cal.setCalendarSize(calwidth * (1),calheight-nMinusValue*2);
			else
				cal.setCalendarSize(calwidth * (1),calheight-nMinusValue);
			
			cal.setTopCellSize(calheight/7);
		}
		
		// Controls, views and log map are all set before initCalendar runs.
		cal.setControl(btns);
		cal.setViewTarget(tvs);

		//LOG把握
		cal.setLog(monLog);
		
		cal.initCalendar();

		// getSelect reports 0 until a day is clicked.
		isDaySelect = 0;
		
		calHeight = findViewById(R.id.calendar_main).getHeight();
		calWidth = findViewById(R.id.calendar_main).getWidth();
		dlgHeight = getWindow().getDecorView().getHeight();
		dlgWidth = getWindow().getDecorView().getWidth();
	}
	
	/**
	 * Only stores the map in myMonLog; the calendar keeps the map given in the constructor.
	 */
	public void setLog(HashMap myLog) {
		myMonLog = myLog;
	}
}
