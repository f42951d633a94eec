package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MyGridItemAdapter;
import com.obvito.WebEye.PlaybackInterface;
import com.obvito.WebEye.R;
import com.obvito.WebEye.SharedPreference;
import com.obvito.WebEye.Utility;

public class ChannelPickerB_Playback extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener, SurfaceHolder.Callback, androidx.lifecycle.LifecycleEventObserver {
	
	// Public Variable
	public static ChannelPickerB_Playback myChannelPicker;
	public JWebEyeParm[] eachParm;

	GridView myGV;
	MyGridItemAdapter gia;
	String mDivisionText;
	int cnt_channel;
	int cur_page = 0;
	int cnt_channel_onepage = 0;

	// Channel enable
	private int channel_enable = 0x00000000;

	private int single_channel = 0;
	private int channel_picker = 0;

	// Image width
	public int image_width = 16;
	public int image_height = 9;

	private Bitmap l2oading;
	private TextView titletext;

	JWebEyeParm parm;
	static int column_size = 2;

	private GestureDetector myGestDetector;

	Display display;

	private int current_channel_number;
	private boolean dZoom_useable;
	private boolean is_zoomed;
	private int dZoom_fling;
	private ScaleGestureDetector mScaleDetector;


	private LinearLayout gridLayout;
	private Button btnToOriginalView;
	private boolean bIsFling;
	private int PTZmode;
	private boolean bMaximum;
	private boolean swipe_YN;
	private int select_gv_item_idx;

	// Hardware Video Decoder
	private FrameLayout[] hwVideoParentlayout;
	private TextureView[] hwVideoView;
	private FrameLayout[] hwVideolayout;
	private ImageView[] hwVideoimageView;
	private VideoViewManager[] videoView;

	private TextView[] hwVideoChText;
	private TextView[] hwVideoSpace;

	private int maxDivIndex;
	private int curDivIndex;
	private int initHwActiveLayout_index;
	private int initHwVisibleLayout_index;

	int hw_columnCount;
	int hw_rowCount;
	private int hw_currOnepageCount;
	private int hw_maxOnepageCount;
	private boolean bUseHWDecode;

	private void setupGridView() {
		// set column count
		if (bUseHWDecode) {
			if (cnt_channel > 16 && cnt_channel <= 36)
				cnt_channel_onepage = 16;
			else if (cnt_channel > 36)
				cnt_channel_onepage = 16;
			else
				cnt_channel_onepage = cnt_channel;

			// hw_currOnepageCount is taken from the 4x4 grid here, before the grid shrinks below,
			// so it stays 16 whatever the channel count.
			hw_rowCount = hw_columnCount = 4;
			hw_currOnepageCount = hw_columnCount * hw_rowCount;
			// The integer division truncates. For example, 40 channels at 16 per page gives 2, not
			// 3.
			if (cnt_channel <= cnt_channel_onepage)
				maxDivIndex = 1;
			else
				maxDivIndex = (int) (cnt_channel / cnt_channel_onepage);
			curDivIndex = initHwActiveLayout_index = initHwVisibleLayout_index = 0;

			// These arrays are sized by hw_maxOnepageCount, not by the per-page channel count.
			hwVideoParentlayout = new FrameLayout[hw_maxOnepageCount];

			hwVideoChText = new TextView[hw_maxOnepageCount];
			hwVideoView = new TextureView[hw_maxOnepageCount];
			hwVideoSpace  = new TextView[hw_maxOnepageCount];
			hwVideolayout = new FrameLayout[hw_maxOnepageCount];
			hwVideoimageView = new ImageView[hw_maxOnepageCount];

			videoView = new VideoViewManager[hw_maxOnepageCount];

			if (cnt_channel <= 4) 		{ hw_columnCount = hw_rowCount = 2; }
			else if (cnt_channel > 4 && cnt_channel <= 9) 	{ hw_columnCount = hw_rowCount = 3; }
			else 					 	{ hw_columnCount = hw_rowCount = 4; }
			curDivIndex = 0;
		} else {
			// Exactly 36 channels are paged 12 at a time, giving 3 pages. From 17 to 32 and above
			// 36, pages hold 16. All other counts, including 33 to 35, show every channel on one
			// page.
			if (cnt_channel == 36){ cnt_channel_onepage = 12; }
			else if (cnt_channel > 16 && cnt_channel <= 32) { cnt_channel_onepage = 16; }
			else if (cnt_channel > 36){ cnt_channel_onepage = 16; }
			else { cnt_channel_onepage = cnt_channel; }

			// set Adapter
			gia = new MyGridItemAdapter(getApplicationContext(), parm, cnt_channel_onepage, image_width, image_height, channel_enable);

			gia.setSize(column_size, display);
			myGV.setNumColumns(column_size);
			myGV.setAdapter(gia);

			myGV.setOnItemClickListener(new GridView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
										int position, long id) {
					// A fling sets bIsFling so that the item click produced by the same gesture is
					// swallowed once.
					if (bIsFling) { bIsFling = false; return; }

					// Stores a 1-based channel number. For example, position 3 on page 1 at 16 per
					// page gives 20. A value of 0 means nothing has been picked yet, and double
					// tap then does nothing.
					if (cur_page == 0)
						select_gv_item_idx = position + 1;
					else
						select_gv_item_idx = position + (cur_page * cnt_channel_onepage) + 1;

					Log.d("WebEye_ActChannelPicker_PB", " select_gv_item_idx " + select_gv_item_idx);
				}
			});

			// Gesture detection
			mScaleDetector = new ScaleGestureDetector(this, new ScaleListener());
			myGestDetector = new GestureDetector(this,
					new GestureDetector.SimpleOnGestureListener() {

						private static final int SWIPE_MIN_DISTANCE = 120;
						private static final int SWIPE_MAX_OFF_PATH = 250;
						private static final int SWIPE_THRESHOLD_VELOCITY = 200;

						@Override
						public boolean onFling(MotionEvent e1, MotionEvent e2,
                                               float velocityX, float velocityY) { // SWIPE Control
							int select_ch;
							Log.d("WebEye_ActChannelPicker_PB", "onFling");
							try {
								// Swipes that drift more than 250 px vertically are not treated as
								// horizontal swipes.
								if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) return false;

								if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
										&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

									if (single_channel == 1 && !is_zoomed && dZoom_useable) {
										parm.channelNum++;
										if (parm.channelNum > cnt_channel) parm.channelNum = 1;

										audioOnCheck(true);

										// Dvr
										if (parm.win_dvr == 2) {
											int channelNum = parm.channelNum;
											while(!ChannelEnable(channelNum)){
												channelNum++;
												if(channelNum > cnt_channel){
													parm.channelNum--;
													dZoom_fling = 20;
													return false;
												}
											}
											parm.channelNum = channelNum;
										}

										// Keeps the single view inside the current page. A wrap to
										// channel 1 from a later page, or a channel past the page
										// end, snaps to the page's first channel.
										if(cur_page > 0 && parm.channelNum == 1){
											select_ch = 1;
											parm.channelNum = (cur_page * cnt_channel_onepage) + 1;
										}
										else if ((cur_page + 1) * cnt_channel_onepage < parm.channelNum){
											select_ch = parm.channelNum - ((cur_page + 1) * cnt_channel_onepage);
											parm.channelNum = (cur_page * cnt_channel_onepage) + 1;
										}
										else{
											// select_ch is the 1-based tile position on the
											// current page. For example, with page 1, 16 per page
											// and channel 20, it is 16 - (32 - 20) = 4. It indexes
											// gia.myImage, so it must stay within
											// 1..cnt_channel_onepage.
											select_ch = cnt_channel_onepage - (((cur_page + 1) * cnt_channel_onepage) - parm.channelNum);
										}

										current_channel_number = parm.channelNum;
										mDivisionText = String.format("CH %d", parm.channelNum);
										swipe_YN = true;

										clearImageView();
										if (Utility.this_pkname.equals("WG_KPS")) {
											displayServiceChannel(null, true, current_channel_number, 0, 0, false);
										} else {
											displayServiceChannel(gia.myImage[select_ch - 1], true, current_channel_number, 0, 0, false);
										}

										startSingleChannel(parm.channelNum);
										closeStreamMenu();
										dZoom_fling = 20;
									}
									else{
										if (single_channel == 1) 	return false;

										// Paging only applies with more than 16 channels.
										if (cnt_channel <= 16) 	return false; // left
										else bIsFling = true;

										cur_page++;
										// The page count is cnt_channel / cnt_channel_onepage, and
										// the index wraps to 0 after the last page. For example,
										// 36/12 gives pages 0..2.
										if (cur_page >= cnt_channel / cnt_channel_onepage)
											cur_page = 0;

									    // The Thread is only used as a Runnable and is never
									    // started, so the loop runs on the UI thread. Tiles show
									    // the loading bitmap until the restarted service delivers
									    // frames.
									    runOnUiThread(new Thread(() -> {
                                            for (int i = 0; i < cnt_channel_onepage; i++)
                                                gia.myImage[i] = l2oading;
                                            gia.notifyDataSetChanged();
                                        }));

										startService();
										// The title shows the page's channel range. For example,
										// page 1 at 16 per page reads "(17-32)".
										String mTitle = parm.alias + " "
												+ getString(R.string.Channel_)
												+ " ("
												+ ((cur_page * cnt_channel_onepage) + 1)
												+ "-"
												+ ((cur_page * cnt_channel_onepage) + cnt_channel_onepage)
												+ ")";
										titletext.setText(mTitle);
									}

								} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
										&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

									if (single_channel == 1 && !is_zoomed && dZoom_useable) {
										// In single view, a backward swipe only changes channel
										// when PTZmode is 3.
										if (PTZmode == 3) {

											parm.channelNum--;
											if (parm.channelNum <= 0)
												parm.channelNum = cnt_channel;

											audioOnCheck(true);

											// Dvr
											if (parm.win_dvr == 2) {
												int channelNum = parm.channelNum;
												while(!ChannelEnable(channelNum)){
													channelNum--;
													if(channelNum <= 0){
														parm.channelNum++;
														dZoom_fling = 20;
														return false;
													}
												}
												parm.channelNum = channelNum;
											}

											// A backward wrap on page 0 lands on the last channel
											// of page 0, not on cnt_channel. For example, 32
											// channels at 16 per page gives 16.
											if (cur_page == 0
													&& cnt_channel == parm.channelNum){
												select_ch = cnt_channel_onepage;
												parm.channelNum = cnt_channel_onepage;
											}
											else if (cur_page * cnt_channel_onepage + 1 > parm.channelNum) {
												select_ch = cnt_channel_onepage;
												parm.channelNum = (cur_page * cnt_channel_onepage) + cnt_channel_onepage;
											}
											else {
												select_ch = cnt_channel_onepage - (((cur_page + 1) * cnt_channel_onepage) - parm.channelNum);
											}

											current_channel_number = parm.channelNum;
											mDivisionText = String.format("CH %d", parm.channelNum);
											swipe_YN = true;

											clearImageView();
											if (Utility.this_pkname.equals("WG_KPS")) {
												displayServiceChannel(null, true, current_channel_number, 0, 0, false);
											} else {
												displayServiceChannel(gia.myImage[select_ch - 1], true, current_channel_number, 0, 0, false);
											}

											startSingleChannel(parm.channelNum);
											closeStreamMenu();
											dZoom_fling = 20;
										}

									} // right
									else{
										if (single_channel == 1) return false;
										if (cnt_channel <= 16) return false;
										else bIsFling = true;

										cur_page--;
										if (cur_page < 0)
											cur_page = (cnt_channel / cnt_channel_onepage) - 1;

										runOnUiThread(new Thread(() -> {
                                            for (int i = 0; i < cnt_channel_onepage; i++)
                                                gia.myImage[i] = l2oading;
                                            gia.notifyDataSetChanged();
                                        }));

										startService();
										String mTitle = parm.alias + " "
												+ getString(R.string.Channel_)
												+ " ("
												+ ((cur_page * cnt_channel_onepage) + 1)
												+ "-"
												+ ((cur_page * cnt_channel_onepage) + cnt_channel_onepage)
												+ ")";
										titletext.setText(mTitle);
									}
								}
							} catch (Exception e) {
								Log.e("WebEye_ActChannelPicker_PB", e.toString());
							}
							// Always returns false, so the fling is never reported as consumed.
							return false;
						}

						@Override
						public boolean onSingleTapConfirmed(MotionEvent e) { // Click
							if (e.getAction() == MotionEvent.ACTION_DOWN) { // Down
								if (gridLayout.getVisibility() == View.VISIBLE) {
									if (bMaximum) {
										MaximumWindow(true);
									} else {
										MaximumWindow(false);
									}
								} return true;
							} return false;
						}

						@Override
						public boolean onDoubleTap(MotionEvent e) { // Double Click
							if (e.getAction() == MotionEvent.ACTION_DOWN) {
								if (single_channel == 1) return true;
								if (select_gv_item_idx > 0) {startMonitorPage(select_gv_item_idx);}
							} return true;
						}

					});

			// Touch Event
			myGV.setOnTouchListener(new GridView.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Both detectors see every event. Returning false lets GridView still deliver
					// item clicks.
					mScaleDetector.onTouchEvent(event);
					myGestDetector.onTouchEvent(event);
					return false;
				}
			});
		}

		// Connection numbers are laid out per channel count: live streams use 1..n, PTZ uses
		// n+1..2n, and playback and control are shared at 2n+1 and 2n+3. For 16 channels that
		// gives live 1-16, PTZ 17-32, playback 33 and control 35.
		eachParm = new JWebEyeParm[cnt_channel];
		single_channel = 0;

		for (int i = 0; i < cnt_channel; i++) {
			eachParm[i] = new JWebEyeParm();
			eachParm[i].monNum = parm.monNum;
			eachParm[i].channelNum = i + 1;
			eachParm[i].alias = parm.alias;
			eachParm[i].username = parm.username;
			eachParm[i].password = parm.password;
			eachParm[i].port = parm.port;
			eachParm[i].address = parm.address;
			eachParm[i].win_dvr = parm.win_dvr;
			eachParm[i].serial = parm.serial;
			eachParm[i].magicNum = parm.magicNum;
			eachParm[i].bSSL = parm.bSSL;
			eachParm[i].alarmFrameRate = parm.alarmFrameRate;
			eachParm[i].setEncType(parm.getEncType());
			eachParm[i].webeyeService = this;

			eachParm[i].connectionNumber				= (eachParm[i].channelNum);
			eachParm[i].ptz_connectionNumber 			= cnt_channel + eachParm[i].channelNum;
			eachParm[i].pb_connectionNumber 			= cnt_channel * 2 + 1;
			eachParm[i].control_connectionNumber		= cnt_channel * 2 + 3;

			parm.pb_connectionNumber					= cnt_channel * 2 + 1;

		}

		// The preference value plus one gives the column count, so the default 1 means 2 columns.
		// The adapter was sized with the earlier column_size, so this value applies on the next
		// setup.
		column_size = SharedPreference.getIntSharedPreference(myChannelPicker, "PICKER_DIVISION_SETTING", 1) + 1;
		if (cnt_channel < 2) column_size = 1;
	}

	/**
	 * Streams are disconnected before leaving. If the delegate call throws, finish() is skipped
	 * and the exception is only printed.
	 */
	public void btnToOriginalView(View v) {
		try {
			DisconnectAll();
			if (channel_picker == 100) {
				onBackPressed();
			} else {
				ChannelPickerB.myChannelPicker.btnToOriginalView(v);
			}
			finish();
		} catch (NullPointerException ne) {
			ne.printStackTrace();
		} catch (IllegalStateException ie) {
			ie.printStackTrace();
		}
	}

}
