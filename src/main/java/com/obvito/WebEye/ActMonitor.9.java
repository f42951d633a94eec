package com.obvito.WebEye;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;
import java.io.File;
import java.util.ArrayList;

public class ActMonitor extends Activity implements MonitorInterface, OnGestureListener, SurfaceHolder.Callback, LifecycleEventObserver{

//지능형
	private ImageView aiLeft_arrow=null;
	private ImageView aiRight_arrow=null;

	private AiOverlayScroll aiOverlay_scroll=null;
	private AiOverlayDetect aiBindingBoxView;
	private int maxScrollX=0;
	private boolean bAiOrientationChange=false;


	private Button btnAi;
	private QuickAction menuAI;
	private boolean bUseAi=false;

	Rect src1=null;
	Rect dst1=null;


	//Monitoring 관련 공통변수
	private android.view.GestureDetector geustureScanner;
	private JWebEyeParm[] parms=null;
	private boolean single_load;
	private boolean dZoom_useable;  //digital zoom 사용 가능해?
	private int dZoom_mode;
	private int dZoom_fling;

	private boolean is_zoomed;
	private double distance;

    private double x_pos;
    private double y_pos;
    private float startX;
    private float startY;
    private long startMSec;

	private double img_x;
	private double img_y;
	private double img_width;
	private double img_height;
	private double display_width;
	private double display_height;
	private Bitmap zoomed_image;

    private boolean bMaximum;
    Display display;
	private boolean[] MonNums;
	private static long progress_show_time=0;
	private Handler connectionfailhandler;
    private Handler Progresshandler;
    private Dialog mDialog;
    private static boolean progressing = false;

	TextView myTV;
	String mDivText;

	TextView divText;
	private Handler handler;
	private MonitorNetCtrl[] MonCtrls;
	private int cnt_channel;
	private int division;
	private int channel_picker;

	private int use_hw_decoder;
	private int layout_mode;
	private int PTZmode;
	private boolean bLiveSubUnitConnectAuth;
	private boolean bLiveRdsSubUnitPushLive;

	private Bitmap image;

	Canvas c1,c2,c3,c4;
	SurfaceHolder holder1,holder2,holder3,holder4;
	private LinearLayout singleTitleBar;
	private LinearLayout tableJoystick = null;
	private ArrayList<String> email_file;

	public MonitorNetCtrl GetMonCtrl(int monNum){
		// monNum is 1-based; monitor 1 lives in slot 0, and 0 or a number past the array length
		// throws.
		return MonCtrls[monNum-1];
	}

	public MonitorNetCtrl SetMonCtrl(JWebEyeParm curParam){
		// Replaces whatever controller occupied the slot.
		MonCtrls[curParam.monNum-1] = new MonitorNetCtrl(curParam, this);
		return MonCtrls[curParam.monNum-1];
	}

    public void btnAi (View v){
	    try {
            if ( !bUseAi ) {
                Toast.makeText(getApplicationContext(), getString(R.string.TitleAiNotUseText), Toast.LENGTH_LONG).show();
                return;
            }

            if ( this.aiBindingBoxView != null ) {
                if ( !this.menuAI.IsShow() )
                    this.menuAI.show(v);
                else
                    this.menuAI.close();
            }
        }
	    catch (NullPointerException e){
	        e.printStackTrace();
        }
        catch (IllegalStateException e){
	        e.printStackTrace();
        }
	    catch (Exception e) {
	        e.printStackTrace();
        }
    }/////btnAi(View v)

	private void setAiScroll(final int orientation) {
		runOnUiThread(new Thread(new Runnable() {
			public void run() {
				// Width by which the scrolled content overflows the viewport, e.g. 900 content in
				// a 600 view gives 300; zero or less means everything fits.
				maxScrollX = (aiOverlay_scroll.getChildAt(0).getMeasuredWidth() - aiOverlay_scroll.getMeasuredWidth());
				// Right after an orientation change the measured widths may be stale, so landscape
				// forces 0 (arrows hidden) and portrait forces 10 so the arrow logic still runs,
				// both from scroll position 0.
				if (bAiOrientationChange && orientation == Configuration.ORIENTATION_LANDSCAPE) {
					maxScrollX = 0;
					aiOverlay_scroll.scrollTo(0, 0);
					bAiOrientationChange = false;
				} else if (bAiOrientationChange && orientation == Configuration.ORIENTATION_PORTRAIT) {
					maxScrollX = 10;
					aiOverlay_scroll.scrollTo(0, 0);
					bAiOrientationChange = false;
				}
				if (maxScrollX <= 0) {
					if (aiLeft_arrow.getVisibility() == View.VISIBLE) {
						aiLeft_arrow.setVisibility(View.GONE);
					}
					if (aiRight_arrow.getVisibility() == View.VISIBLE) {
						aiRight_arrow.setVisibility(View.GONE);
					}
				} else {
					// At the left edge only the right arrow shows, at the right edge only the left
					// one, and in between both.
					if (aiOverlay_scroll.getScrollX() == 0) {
						if (aiLeft_arrow.getVisibility() == View.VISIBLE) {
							aiLeft_arrow.setVisibility(View.GONE);
						}
						if (aiRight_arrow.getVisibility() == View.GONE) {
							aiRight_arrow.setVisibility(View.VISIBLE);
						}
					} else if (aiOverlay_scroll.getScrollX() == maxScrollX) {
						if (aiLeft_arrow.getVisibility() == View.GONE) {
							aiLeft_arrow.setVisibility(View.VISIBLE);
						}
						if (aiRight_arrow.getVisibility() == View.VISIBLE) {
							aiRight_arrow.setVisibility(View.GONE);
						}
					} else {
						if (aiLeft_arrow.getVisibility() == View.GONE) {
							aiLeft_arrow.setVisibility(View.VISIBLE);
						}
						if (aiRight_arrow.getVisibility() == View.GONE) {
							aiRight_arrow.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}));
	}


    /**
     * what 1..4 marks that monitor (1-based) as loaded; what -1 is a timeout tick that clears
     * still-waiting windows once at least 1000 ms have passed since progress_show_time, otherwise
     * re-posts itself every second while progressing.
     */
    private void handleProgressMessage(Message msg) {
        // With no dialog, nothing is updated, not even MonNums.
        if ( mDialog == null ) return;
        if ( msg.what > 0 && msg.what <= 4 )
            MonNums[msg.what-1] = false;
        else if ( msg.what == -1 ) {
            if ( progress_show_time+1000 <= System.currentTimeMillis() ) {
                // clear the loading text of every window still waiting
                for ( int i = 0; i < MonNums.length; i ++ ) {
                    if ( MonNums[i] ) {
                        switch ( i ) {
                            case 0:
                                setText("", holder1, c1, parms[i]);
                                break;
                            case 1:
                                setText("", holder2, c2, parms[i]);
                                break;
                            case 2:
                                setText("", holder3, c3, parms[i]);
                                break;
                            case 3:
                                setText("", holder4, c4, parms[i]);
                                break;
                        }
                        MonNums[i] = false;
                    }
                }
            }
            else if ( progressing )
                Progresshandler.sendEmptyMessageDelayed(-1, 1000);
        }
        // The dialog is dismissed only when no window is still waiting.
        boolean bNotExist = true;
        for ( int i = 0; i < MonNums.length; i ++ ) {
            if ( MonNums[i] ) {
                bNotExist = false;
                break;
            }
        }
        if ( bNotExist ) {
            if ( progressing ) {
                synchronized(mDialog) {
                    mDialog.dismiss();
                    WebEye.NSLog.d("WebEye_ActMonitor", "Hide Progress " + mDialog.isShowing());
                    // Cleared under the dialog's own lock so later messages return at the null
                    // check above.
                    mDialog = null;
                    progressing = false;
                }
            }
        }
    }
	public synchronized void ShowProgress(int division) {
    }


    public void startService(JWebEyeParm curParam ) {
        // An existing controller for this monitor is stopped before a new one takes its slot.
        if ( GetMonCtrl(curParam.monNum) != null )
            stopService(curParam, true);
        MonitorNetCtrl MonCtrl = SetMonCtrl(curParam);
        if (MonCtrl.Login() != 0) {
			// Only channel 1 reports the failure (what 3, arg1 = monitor number), but any failed
			// login closes the activity.
			if ( curParam.channelNum == 1 ) {
				Message connectfailmsg = connectionfailhandler.obtainMessage(3, curParam.monNum, -1, null);
				connectionfailhandler.sendMessage(connectfailmsg);
			}
			finish();
		}
	}

    public void startService(JWebEyeParm curParam, Surface surface) {
        // Without a surface no connection is made; the texture view is set up instead.
        if ( surface != null ) {
            if ( GetMonCtrl(curParam.monNum) != null )
                stopService(curParam, true);
            if ( Utility.this_pkname.equals("WG_MARTEYE") ) {
                mDivText = "    " + curParam.channelNum + " / " + cnt_channel + "ch";
                divText.setText(mDivText);
            }
            MonitorNetCtrl MonCtrl = SetMonCtrl(curParam);
            MonCtrl.setSurface(surface);
            if (MonCtrl.Login() != 0) {
                if ( curParam.channelNum == 1 ) {
                    Message connectfailmsg = connectionfailhandler.obtainMessage(3, curParam.monNum, -1, null);
                    connectionfailhandler.sendMessage(connectfailmsg);
                }
                finish();
            }
        }
        else
            setupTextureView();
    }

	public void stopService(JWebEyeParm curParam, boolean bPTZstop) {
		MonitorNetCtrl MonCtrl = GetMonCtrl(curParam.monNum);
		if ( MonCtrl != null && bPTZstop )
			MonCtrl = null;
		if ( MonCtrl != null )
			MonCtrl.stopService();
	}

	public void MaximumWindow(boolean bForce) {
		// Four-way split has no maximized state.
		if ( division == 4 ) return;
		if ( PTZmode == 4 ) {
			if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
				// In PTZ mode 4, landscape toggles the title bar and joystick, and bForce always
				// hides them; portrait always shows them.
				if ( bForce || bMaximum ) {//숨기기
					bMaximum = false;
					singleTitleBar.setVisibility(View.GONE);
					tableJoystick.setVisibility(View.GONE);
				}
				else {
					bMaximum = true;
					singleTitleBar.setVisibility(View.VISIBLE);
					tableJoystick.setVisibility(View.VISIBLE);
				}
			}
			else {
				bMaximum = false;
				singleTitleBar.setVisibility(View.VISIBLE);
				tableJoystick.setVisibility(View.VISIBLE);
			}
		}
		else {
			if ( bForce || bMaximum ) {//숨기기
				bMaximum = false;
				// Layout 30 hides the bars and 33 shows them; hiding also restores the channel
				// caption.
				setLayout(30);
				String s = getString(R.string.Channel_) + parms[0].channelNum;
				myTV.setText(s);
			}
			else {
				bMaximum = true;
				setLayout(33);
			}
		}
		if ( use_hw_decoder == 0 ) {
			// Only with software decoding is message 8 posted, 300 ms later.
			handler.sendMessageDelayed(handler.obtainMessage(8), 300);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		if ( single_load && dZoom_useable ) {
			double temp_distance;
			switch (me.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// dZoom_mode: 11 is one-finger pan, 12 is two-finger pinch, 10 is neither.
					dZoom_mode = 11;
					x_pos = me.getX();
					y_pos = me.getY();

					startX = (float) x_pos;
					startY = (float) y_pos;
					startMSec = System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_POINTER_2_UP:
					dZoom_mode = 10;
					if (image != null) {
						synchronized (image) {
							setBitmap(image, holder1, c1, parms[0]);
						}
					}
					break;
				case MotionEvent.ACTION_POINTER_2_DOWN:
					dZoom_mode = 12;

					temp_distance = Math.sqrt((me.getX(0) - me.getX(1)) * (me.getX(0) - me.getX(1)) + (me.getY(0) - me.getY(1)) * (me.getY(0) - me.getY(1)));
					distance = temp_distance;
					// The midpoint between the fingers is the anchor the pinch zooms around.
					x_pos = (me.getX(0) + me.getX(1)) / 2;
					y_pos = (me.getY(0) + me.getY(1)) / 2;
					break;
				case MotionEvent.ACTION_MOVE:
					if (image != null && src1 != null) {
						//x_pos, y_pos 는 처음 눌린 mouse point 임.
						synchronized (image) {
							// The frame size no longer matches src1, so the stale zoom rectangle
							// is not applied; the event is still consumed.
							if (image.getWidth() != src1.width() || image.getHeight() != src1.height()) {
								return true;
							}
							if (dZoom_mode == 12 && me.getPointerCount() >= 2) {
								temp_distance = Math.sqrt((me.getX(0) - me.getX(1)) * (me.getX(0) - me.getX(1)) + (me.getY(0) - me.getY(1)) * (me.getY(0) - me.getY(1)));
								// Ratios are only used with fingers over 50 px apart. Spreading
								// from 100 to 200 px halves the visible source width, e.g. 640 to
								// 320.
								if (temp_distance > 50) {
									double new_width = img_width / (temp_distance / distance);
									double new_height = img_height / (temp_distance / distance);
									// Zooming out past the full frame snaps back to the whole
									// image and counts as unzoomed.
									if (new_width > src1.width() || new_height > src1.height()) {
										img_width = src1.width();
										img_height = src1.height();
										is_zoomed = false;
									} else {
										// Shifts the origin so the point under the anchor stays
										// put: shrinking 640 to 320 with the anchor mid-screen
										// moves img_x right by 160.
										img_x -= (new_width - img_width) * x_pos / display_width;
										img_y -= (new_height - img_height) * y_pos / display_height;

										img_width = new_width;
										img_height = new_height;
										is_zoomed = true;
									}
									synchronized (image) {
										if (image != null)
											setBitmap(image, holder1, c1, parms[0]);
									}
								}
								// Updated even under the threshold so the next step measures from
								// the latest spread.
								distance = temp_distance;
							} else if (dZoom_mode == 11) {
								double new_x_pos = me.getX();
								double new_y_pos = me.getY();
								// Screen drag is scaled to source pixels: 100 px across a 1000 px
								// destination showing 320 source px moves 32 px, opposite to the
								// finger.
								img_x -= (new_x_pos - x_pos) * img_width / dst1.width();
								img_y -= (new_y_pos - y_pos) * img_height / dst1.height();
								x_pos = new_x_pos;
								y_pos = new_y_pos;

								// At 95% of the full frame or more, the pan is tracked but not
								// redrawn.
								if (img_width >= src1.width() * 0.95 && img_height >= src1.height() * 0.95) {
									// almost unzoomed: nothing to redraw
								} else {
									synchronized (image) {
										if (image != null)
											setBitmap(image, holder1, c1, parms[0]);
									}
								}
							}
						}/////synchronized (image)
					}/////if (image != null && src1 != null)
					break;
				case MotionEvent.ACTION_UP:
					// A tap is under 5 s with both axes moving less than 30 px.
					if (me.getEventTime() - me.getDownTime() < 5000) { // 대략 5초 이내에 클릭 이벤트가 발생한 경우
						// 마우스가 일정 거리만큼도 안움직였다면 기존 클릭 작업한다.
						if (startX != -1 && startY != -1 && (Math.abs(me.getX() - startX) < 30) && (Math.abs(me.getY() - startY) < 30)) {
							MaximumWindow(false);
						}
					}
					if ( src1 != null ) {
						// A pan that reaches the left or right edge of the frame becomes a channel
						// swipe; with picker 100 and win_dvr 2, only when sub-unit auth is set or
						// push-live is off.
						if (dZoom_mode == 11 && (this.img_x <= 0 || this.img_x + img_width >= src1.width())) {
							if ( channel_picker == 100 && parms[0].win_dvr == 2 ) {
								if ( bLiveSubUnitConnectAuth || !bLiveRdsSubUnitPushLive )
									dZoom_onFling(me);
							}
							else
								dZoom_onFling(me);
						}
						else {
							dZoom_fling = 20;
							if (image != null) {
								synchronized (image) {
									setBitmap(image, holder1, c1, parms[0]);
								}/////synchronized (image)
							}
						}
					}
					dZoom_mode = 10;
					break;
			}/////switch (me.getAction())
			return true;
		}/////if ( single_load && dZoom_useable )

		if (me.getAction() == MotionEvent.ACTION_DOWN) { // 클릭 이벤트의 시작
			startX = me.getX();
			startY = me.getY();
		} else if (me.getAction() == MotionEvent.ACTION_UP) {
			if (me.getEventTime() - me.getDownTime() < 5000) { // 대략 5초 이내에 클릭 이벤트가 발생한 경우
				// 마우스가 일정 거리만큼도 안움직였다면 기존 클릭 작업한다.
				if (startX != -1 && startY != -1 && (Math.abs(me.getX() - startX) < 30) && (Math.abs(me.getY() - startY) < 30)) {
					if (division == 1)
						MaximumWindow(false);
					if (division == 4) {
						int pos=0;
						int width = display.getWidth();
						int height = display.getHeight();

						if ( division == 4 ) {
							// In the quad view, right half adds 1 and bottom half adds 2 to the
							// first channel: first channel 5, bottom-right tap opens 8.
							pos = parms[0].channelNum;
							if (width / 2 < me.getX()) {
								pos++;
							}
							if (height / 2 < me.getY()) {
								pos += 2;
							}
							if (parms[0].win_dvr == 2 && !ChannelEnable(pos))
								return true;
						}
						ShowProgress(1);
						ChangeOneDivision(pos);
					}
					return true;
				}/////startX,startY
			}
		}/////if (me.getAction() == MotionEvent.ACTION_UP) {}
		// Events not handled here reach the gesture detector, which calls onFling.
		return geustureScanner.onTouchEvent(me);
	}/////public boolean onTouchEvent(MotionEvent me)

	/**
	 * setRect must set src1 before its size is read; the view starts unzoomed at the full frame.
	 */
	public void dZoomInit() {
		img_x = 0;
		img_y = 0;
		setRect(parms[0]);
		img_width = src1.width();
		img_height = src1.height();
		display_width = display.getWidth();
		display_height = display.getHeight();
		dZoom_useable = true;
		is_zoomed = false;
		zoomed_image = null;
	}

	public boolean dZoom_onFling(MotionEvent e) {
		if ( !dZoom_useable || layout_mode == 31 ) return false;
		if (!is_zoomed) {
			// Horizontal speed in px/s, e.g. 300 px in 500 ms gives 600.
			float speed = (e.getX()-startX)*1000/(System.currentTimeMillis()-startMSec);
			Log.d("WebEye_ActMonitor", "zDoom_onFling " + speed);
			try {
				// A swipe drifting over 250 px vertically is not a channel change.
				if ( Math.abs(startY-e.getY()) > 250 ) return false;
				// Swiping left over 120 px at over 200 px/s moves forward one page of division
				// channels, wrapping to 1 past the last; only in PTZ mode 3.
				if ( startX - e.getX() > 120 && Math.abs(speed) > 200 ) {
					if ( PTZmode == 3 ) {
						parms[0].channelNum += division;
						if (parms[0].channelNum > cnt_channel)
							parms[0].channelNum = 1;
						audioOnCheck(true);
						micOnCheck(true);
						ShowProgress(division);
						if (division == 1) {//single mode
							if ( parms[0].win_dvr == 2 ) {
								int idx = parms[0].channelNum;
								// With win_dvr 2, disabled channels are skipped upward; if none
								// remains, the page step is undone and the progress hidden.
								while (!ChannelEnable(idx)) {
									idx++;
									if (idx > cnt_channel) {
										parms[0].channelNum -= division;
										dZoom_fling = 20;
										HideProgress(-1);
										return true;
									}
								}
								parms[0].channelNum = idx;
								String s = getString(R.string.Channel_) + parms[0].channelNum;
								myTV.setText(s);
							}
							setAiClose();
							startService(parms[0]);
							String s = getString(R.string.Channel_) + parms[0].channelNum;
							myTV.setText(s);
						} else {
							ServiceStopAll();
						}
						dZoom_fling = 20;
					}
				} else if ( e.getX() - startX > 120  && Math.abs(speed) > 200 && PTZmode == 3 ) {
					parms[0].channelNum -= division;
					if (parms[0].channelNum <= 0)
						parms[0].channelNum = cnt_channel;
					audioOnCheck(true);
					micOnCheck(true);
					ShowProgress(division);
					if (division == 1) {
						if ( parms[0].win_dvr == 2 ) {
							int idx = parms[0].channelNum;
							// Same skip, downward; reaching 0 undoes the step.
							while (!ChannelEnable(idx)) {
								if (--idx <= 0) {
									parms[0].channelNum += division;
									dZoom_fling = 20;
									HideProgress(-1);
									return true;
								}
							}
							parms[0].channelNum = idx;
							String s = getString(R.string.Channel_) + parms[0].channelNum;
							myTV.setText(s);
						}
						setAiClose();
						startService(parms[0]);
						String s = getString(R.string.Channel_) + parms[0].channelNum;
						myTV.setText(s);
					} else {
						ServiceStopAll();
					}
					dZoom_fling = 20;
				}

				if ( dZoom_fling == 21 || dZoom_fling == 22 ) {
					audioOnCheck(true);
					micOnCheck(true);
				}
			}
			catch ( Exception e1 ) {
				WebEye.NSLog.e("WebEye_ActMonitor", "dZoom onFling Exception", e1);
			}
		}
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.d("WebEye_ActMonitor", "onFling ");
		try{
			// Swipes are blocked under the same sub-unit condition that gates edge panning.
			if ( channel_picker == 100 && parms[0].win_dvr == 2 && !bLiveSubUnitConnectAuth && bLiveRdsSubUnitPushLive ) return false;
			if ( Math.abs(e1.getY()-e2.getY()) > 250 ) return false;

			if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) { //Fling left
				if ( PTZmode == 3 ) {
					int pos = division;
					audioOnCheck(true);
					micOnCheck(true);

					parms[0].channelNum += division;
					if (parms[0].channelNum > cnt_channel) {
						parms[0].channelNum = 1;
					}
					ShowProgress(pos);

					setAiClose();
					startService(parms[0]);

					// Caption is updated on the UI thread.
					runOnUiThread(new Thread(new Runnable() {
						public void run() {
							String s = getString(R.string.Channel_) + parms[0].channelNum;
							myTV.setText(s);
						}
					}));
				}
			}
			else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200 && PTZmode == 3) { //Fling right
				int pos = division;
				audioOnCheck(true);
				micOnCheck(true);
				parms[0].channelNum -= division;
				if (parms[0].channelNum <= 0){
					// Wraps by adding the channel count: 16 channels, channel 1, division 4 gives
					// 13.
					parms[0].channelNum += cnt_channel;
				}
				ShowProgress(pos);

				setAiClose();
				startService(parms[0]);

				runOnUiThread(new Thread(new Runnable() {
					public void run() {
						String s = getString(R.string.Channel_) + parms[0].channelNum;
						myTV.setText(s);
					}
				}));
			}
		}
		catch(Exception e){
		}
		return true;
	}

	private void DeleteEmailFile() {
		// Deletes each listed file, ignoring the delete result, then empties the list.
		if ( email_file.size() != 0 ) {
			for(int i=0;i<email_file.size();i++)
				new File(email_file.get(i)).delete();
			email_file.clear();
		}
	}

	private void handlePTZMessage(Message msg) {
		boolean bEnable=false;
		// arg1 of 1 enables the PTZ button; any other value disables it.
		if ( msg.arg1 == 1 ) bEnable = true;
		ImageButton PTZ = (ImageButton) findViewById(R.id.Button01);
		// The button is only changed in PTZ mode 3.
		if ( PTZ != null && PTZmode == 3 ) {
			PTZ.setEnabled(bEnable);
			if (bEnable) {
				PTZ.setImageResource(R.drawable.btn_ptz);
			} else {
				PTZ.setImageResource(R.drawable.btn_ptz_disable);
			}
		}
	}

	private void DisconnectAll() {
		for ( int i = 0; i < 1; i ++ ) {
			if ( MonCtrls[i] != null ) {
				MonCtrls[i].onDisconnect();
				MonCtrls[i] = null;
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
}
