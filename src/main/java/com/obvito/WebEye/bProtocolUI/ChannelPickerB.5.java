package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.CustomViewActionInterface;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.MyGridItemAdapter;
import com.obvito.WebEye.R;
import com.obvito.WebEye.SharedPreference;
import com.obvito.WebEye.bProtocol.EventInterface;
import com.obvito.WebEye.bProtocol.LayerLiveParser;
import java.util.Timer;

/**
 * Multi-channel picker activity: shows a page of live channel thumbnails, switches pages or
 * channels by fling and opens a channel's monitor page on tap.
 */
public class ChannelPickerB extends Activity implements DiscoveryInterface, MonitorInterface, EventInterface,
        CustomViewActionInterface, SurfaceHolder.Callback, LifecycleEventObserver {
	TextView myTV;
	GridView myGV;
	/**
	 * Used as the Context for reading the picker division setting in setupGridView.
	 */
	public static ChannelPickerB myChannelPicker;

	public LayerLiveParser[] layerliveCtrl;
	public LayerLiveParser layerliveCtrlSingle;
	public LayerLiveParser layerliveCtrl_M;
	JWebEyeParm parm;
	public JWebEyeParm[] eachParm;
	MyGridItemAdapter gia;

	int cnt_channel;
	int cur_page = 0;
	int cnt_channel_onepage = 0;
	private int channel_enable = 0;

	public int single_channel = 0;	// detail mode

	public int image_width = 16;
	public int image_height = 9;

	Display display;
	Context pickerContext;
	String mDivisionText;
	
	private boolean is_zoomed;
	private boolean dZoom_useable;

	private int dZoom_fling;

	private int maxDivIndex;
	private int curDivIndex;
	private int initHwActiveLayout_index;
	private int initHwVisibleLayout_index;
	private int hw_columnCount;
	private int hw_rowCount;
	private int hw_maxOnepageCount;
	private int hw_currOnepageCount;

	private boolean bIsFling;
	private boolean bUseHWDecode;
	private boolean swipe_YN;
	private boolean bIsFlingChk;

	private VideoViewManager[] videoView;

	private FrameLayout[] hwVideoParentlayout;
	private TextView[] hwVideoChText;
	private TextureView[] hwVideoView;
	private TextView[] hwVideoSpace;
	private FrameLayout[] hwVideolayout;
	private ImageView[] hwVideoimageView;



	private MyTimerTaskB[] mTask;
	private Timer[] mTimer;

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector myGestDetector;


	static int column_size = 2;

	private Bitmap l2oading;
	public boolean bNewWespProtocol;
	private int PTZmode;

	private int current_channel_number;

	private int[] ratioCY;
	private int[] ratioCX;

	/**
	 * Sets up the multi-channel view (hardware decode layouts or the channel GridView)
	 * and prepares the per-channel connection parameters.
	 */
	private void setupGridView() {

		if (bUseHWDecode) {
			if (cnt_channel <= 16)
				cnt_channel_onepage = cnt_channel;
			else if ((cnt_channel > 16) && (cnt_channel <= 36))
				cnt_channel_onepage = 16;
			else if (cnt_channel > 36) {
				cnt_channel_onepage = 16;
			}
			
			// hw_currOnepageCount is taken from 4x4 before the grid size is narrowed below, so it
			// stays 16.
			hw_columnCount = 4;
			hw_rowCount = 4;
			hw_currOnepageCount = hw_columnCount * hw_rowCount;
			// Integer division. For example, 32 channels at 16 per page gives 2 pages.
			if (cnt_channel <= cnt_channel_onepage)
				maxDivIndex = 1;
			else
				maxDivIndex = (int) (cnt_channel / cnt_channel_onepage);
			
			initHwActiveLayout_index = 0;
			initHwVisibleLayout_index = 0;
			
			hwVideoParentlayout = new FrameLayout[hw_maxOnepageCount];
			hwVideoChText = new TextView[hw_maxOnepageCount];
			hwVideoView = new TextureView[hw_maxOnepageCount];
			hwVideoSpace = new TextView[hw_maxOnepageCount];
			hwVideolayout = new FrameLayout[hw_maxOnepageCount];
			hwVideoimageView = new ImageView[hw_maxOnepageCount];
			videoView = new VideoViewManager[hw_maxOnepageCount];

			// The grid follows the channel count: up to 4 channels use 2x2, 5 to 9 use 3x3, and
			// more use 4x4.
			if(cnt_channel <= 4) {
				hw_columnCount = 2;
				hw_rowCount = 2;
			} else if(cnt_channel > 4 && cnt_channel <= 9){
				hw_columnCount = 3;
				hw_rowCount = 3;
			} else {
				hw_columnCount = 4;
				hw_rowCount = 4;
			}
			curDivIndex = 0;
		} else {
			// M Channel Initialize
			if (cnt_channel == 36)
				cnt_channel_onepage = 12;
			else if ((cnt_channel > 16) && (cnt_channel<=32))
				cnt_channel_onepage = 16;
			else if (cnt_channel > 36) {
				cnt_channel_onepage = 16;
			} else {
				// Reached for 1 to 16 and for 33 to 35 channels, which then all show on one page.
				cnt_channel_onepage = cnt_channel;
			}
			gia = new MyGridItemAdapter(pickerContext, parm,
					cnt_channel_onepage, image_width, image_height, channel_enable);

			// Every cell starts with a 16:9 aspect ratio.
			ratioCX =new int[cnt_channel_onepage];
			ratioCY =new int[cnt_channel_onepage];
			for(int i =0 ;i<cnt_channel_onepage; i++)
			{
				ratioCX[i] = 16;
				ratioCY[i] = 9;
			}

			// The stored division setting plus one gives the column count, so the default of 1
			// means 2 columns. A lone channel always gets 1 column.
			column_size = SharedPreference.getIntSharedPreference(myChannelPicker,"PICKER_DIVISION_SETTING",1) + 1;
			if(cnt_channel < 2 ) column_size = 1;
			gia.setSize(column_size,display);
			myGV.setNumColumns(column_size);
			myGV.setAdapter(gia);

			myGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// A page fling sets bIsFling; the first tap after it is swallowed so that
					// releasing the fling does not open a channel.
					if(bIsFling)
					{
						bIsFling = false;
						return;
					}
					// Converts the 0-based grid position to a 1-based channel number. For example,
					// position 3 on page 1 with 16 per page gives channel 20.
					int midx = position + 1 + (cur_page * cnt_channel_onepage) ;
					// On the old protocol a channel opens only once the single connection is
					// logged in. If that connection is missing, it is started and the tap goes no
					// further.
					if (!bNewWespProtocol) {
						if (layerliveCtrlSingle != null) {
							if (!layerliveCtrlSingle.chkLogin) {
								Toast.makeText(pickerContext, "CH " + String.valueOf(midx) + "  " + getString(R.string.Failed_to_login), Toast.LENGTH_LONG).show();
								return;
							}
						} else {
							if (layerliveCtrlSingle == null) {
								Log.d("WebEye_ActChannelPicker_B", "MonCtrl null == single video idx = " + position + " current_channel_number = " + current_channel_number);
								startSingleChannel_Conn();
								return;
							}
						}
						startMonitorPage(midx);
					} else {
						// On the new protocol the M connection is dropped before the monitor page
						// opens.
						if (layerliveCtrl_M != null) {
							layerliveCtrl_M.onDisconnect();
							layerliveCtrl_M = null;
						}
						startMonitorPage(midx);
					}
				}
			});

			// setOnTouchListener
			mScaleDetector = new ScaleGestureDetector(this, new ScaleListener());
			myGestDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
				private static final int SWIPE_MIN_DISTANCE = 120;
				private static final int SWIPE_MAX_OFF_PATH = 250;
				private static final int SWIPE_THRESHOLD_VELOCITY = 200;
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					Log.d("WebEye_ActChannelPicker_B","onFling");
					try {
						// A fling that drifts more than 250 px vertically is ignored.
						if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
							return false;

						// right left
						if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
							// In the zoomed-out single view with PTZ mode 3, a left fling moves to
							// the next channel and wraps from the last channel back to 1.
							if((single_channel == 1) && (is_zoomed==false) && (dZoom_useable==true))
							{
								// control mode 3: switch channel by fling
								if(PTZmode == 3)
								{
									parm.channelNum++;
									if(parm.channelNum > cnt_channel)
										parm.channelNum = 1;
									audioOnCheck(true);
									micOnCheck(true);
									// skip disabled channels
									if(parm.win_dvr == 2)
									{
										int t  = parm.channelNum;
										while(ChannelEnable(t) == false)
										{
											t++;
											if(t> cnt_channel)
											{
												parm.channelNum--;
												dZoom_fling = 20;
												return false;
											}
										}
										parm.channelNum = t;
									}
									// midx is the 1-based slot on the current page used to pick
									// the thumbnail. For example, on page 0 with 16 per page,
									// channel 5 gives 16 - (16 - 5) = 5.
									int midx=1;
									if(cur_page > 0 && parm.channelNum == 1) {
										parm.channelNum = cur_page*cnt_channel_onepage + 1;
										midx = 1;
									} else if((cur_page + 1) * cnt_channel_onepage < parm.channelNum) {
										midx = parm.channelNum-(cur_page+1) * cnt_channel_onepage;
										parm.channelNum = (cur_page * cnt_channel_onepage) + 1;
									} else {
										midx = (cnt_channel_onepage - ((cur_page + 1)* cnt_channel_onepage - parm.channelNum));
									}
									Log.d("WebEye_ActChannelPicker_B"," midx - " +midx);
									current_channel_number = parm.channelNum;
									mDivisionText = String.format("CH %d", parm.channelNum);
									swipe_YN = true;
									bIsFlingChk = false;
									displayServiceChannel(gia.myImage[midx - 1], true, current_channel_number);
									startMonitorPage(parm.channelNum);
									closeStreamMenu();
									dZoom_fling = 20;
								}
							} else {
								// Page flings apply only to the grid view with more than 16
								// channels.
								if(single_channel == 1)
									return false;
								if(cnt_channel <= 16)
									return false;
								bIsFling = true;
								bIsFlingChk = true;
								cur_page++;
								// Pages run from 0 to cnt_channel / cnt_channel_onepage - 1. For
								// example, 36 channels at 12 per page gives pages 0 to 2.
								if ( cur_page >= ( cnt_channel / cnt_channel_onepage))
									cur_page = 0;
								// Thumbnails are reset to the loading image before the new page's
								// streams start.
								runOnUiThread(new Thread(() -> {
                                    for ( int i = 0; i < cnt_channel_onepage; i++) {
                                        gia.myImage[i] = Bitmap.createBitmap(l2oading);
                                    }
                                    gia.notifyDataSetChanged();
                                }));

								startService();
								String strname = parm.alias;
								// Title shows the page's channel range. For example, page 1 at 16
								// per page gives "(17-32)".
								strname = parm.alias + " " +  getString(R.string.Channel_) + " " + "("
										+ Integer.toString(cur_page *cnt_channel_onepage + 1)  + "-"
										+ Integer.toString((cur_page *cnt_channel_onepage) + cnt_channel_onepage) + ")";
								myTV.setText(strname);
							}
						} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
							if((single_channel == 1) && (is_zoomed==false) && (dZoom_useable==true))
							{
								int midx = 1;
								// control mode 3: switch channel by fling
								if( PTZmode == 3)
								{
									// A right fling steps back and wraps from channel 1 to the
									// last channel.
									parm.channelNum--;
									if(parm.channelNum <= 0)
										parm.channelNum = cnt_channel;
									audioOnCheck(true);
									micOnCheck(true);
									// skip disabled channels
									if(parm.win_dvr == 2)
									{
										int t  = parm.channelNum;
										while(ChannelEnable(t) == false)
										{
											t--;
											if(t <= 0)
											{
												parm.channelNum++;
												dZoom_fling = 20;
												return false;
											}
										}
										parm.channelNum = t;
									}
									// A wrap to the last channel from page 0 maps to the last slot
									// of the page.
									if((cur_page == 0) && (cnt_channel == parm.channelNum)) {
										midx = parm.channelNum = cnt_channel_onepage;
									} else if(cur_page * cnt_channel_onepage + 1 > parm.channelNum) {
										midx = cnt_channel_onepage;
										parm.channelNum = cur_page * cnt_channel_onepage + cnt_channel_onepage;
									} else {
										midx = cnt_channel_onepage - ((cur_page + 1)* cnt_channel_onepage - parm.channelNum);
									}

									Log.d("WebEye_ActChannelPicker_B"," midx - " +midx);
									current_channel_number = parm.channelNum;
									mDivisionText = String.format("CH %d", parm.channelNum);

									swipe_YN = true;
									bIsFlingChk = false;
									displayServiceChannel(gia.myImage[midx - 1], true, current_channel_number);
									startMonitorPage(parm.channelNum);
									Log.e("WebEye_ActChannelPicker_B","PCW_V44 : onFling Left");
									closeStreamMenu();
									dZoom_fling = 20;
								}
							} else {
								if(single_channel == 1)
									return false;
								if(cnt_channel <= 16)
									return false;
								bIsFling = true;
								bIsFlingChk = true;
								cur_page--;
								if(cur_page < 0)
									cur_page = (int) (cnt_channel/cnt_channel_onepage) - 1;
								runOnUiThread(new Thread(() -> {
                                    for ( int i = 0; i < cnt_channel_onepage; i++) {
                                        gia.myImage[i] = Bitmap.createBitmap(l2oading);
                                    }
                                    gia.notifyDataSetChanged();
                                }));
								startService();
								String strname = parm.alias;
								strname = parm.alias + " " + getString(R.string.Channel_) + " " + "("
										+ Integer.toString(cur_page*cnt_channel_onepage + 1) + "-"
										+ Integer.toString(	(cur_page*cnt_channel_onepage) + cnt_channel_onepage) + ")";
								myTV.setText(strname);
							}
						}
					} catch (Exception e) {
						Log.e("WebEye_ActChannelPicker_B", e.toString());
					}
					return false;
				}
			});
			myGV.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mScaleDetector.onTouchEvent(event);
					myGestDetector.onTouchEvent(event);
					// Returns false so the GridView still receives taps and scrolls.
					return false;
				}
			});
		}

		// M Channel Connect
		layerliveCtrl = new LayerLiveParser[cnt_channel_onepage];
		
		eachParm = new JWebEyeParm[cnt_channel];
		single_channel = 0;
		mTimer = new Timer[cnt_channel_onepage];
		mTask = new MyTimerTaskB[cnt_channel_onepage];
		for(int i = 0; i<cnt_channel; i++)
		{
			eachParm[i] = new JWebEyeParm();
			eachParm[i].monNum = parm.monNum;
			eachParm[i].channelNum = i+1;
			eachParm[i].alias = parm.alias;
			eachParm[i].username = parm.username;
			eachParm[i].password = parm.password;
			eachParm[i].port = parm.port;
			eachParm[i].address = parm.address;
			eachParm[i].win_dvr = parm.win_dvr;
			eachParm[i].serial = parm.serial;
			eachParm[i].magicNum = parm.magicNum;

			eachParm[i].frameRate = 30;

			eachParm[i].setEncType(6);
			eachParm[i].webeyeService = this;
			eachParm[i].bSSL = parm.bSSL;
			eachParm[i].requestMode = (bNewWespProtocol ? 2 : 0);
			// Connection numbers must not overlap. For 16 channels, channel 3 uses live 3 and PTZ
			// 19, playback uses 33 and control uses 35.
			eachParm[i].connectionNumber = eachParm[i].channelNum;
			eachParm[i].ptz_connectionNumber = cnt_channel + eachParm[i].channelNum;
			eachParm[i].pb_connectionNumber = cnt_channel*2 + 1;
			eachParm[i].control_connectionNumber = cnt_channel*2 + 3;// control command
			// Parsers and timer slots exist only for the first page of channels, while eachParm
			// covers every channel.
			if(i < cnt_channel_onepage)
			{
				layerliveCtrl[i] = new LayerLiveParser(eachParm[i], 1, this);
				layerliveCtrl[i].isChannelPicker = true;

				mTimer[i] = null;
				mTask[i] = null;
			}
		}
	}
}
