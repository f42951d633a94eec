package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.ActionItem;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MyGridItemAdapter;
import com.obvito.WebEye.PlaybackInterface;
import com.obvito.WebEye.QuickAction;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.WebEye;
import com.obvito.WebEye.bProtocol.LayerPlaybackParser;
import java.util.Calendar;
import java.util.Date;

/**
 * Playback screen for channel-picker playback: swipe-based channel switching, a digital zoom
 * overview, a seek bar over a chosen time range, and playback controls.
 */
public class ChannelPickerB_Playback extends Activity
			implements PlaybackInterface,
			DialogInterface.OnDismissListener,
			SurfaceHolder.Callback,
			LifecycleEventObserver
{
	private Button btnRange;
	int cnt_channel;
	private double display_width;
	public JWebEyeParm[] eachParm;
	MyGridItemAdapter gia;
	private Bitmap image;
	private double img_height;
	private double img_width;
	private double img_x;
	private double img_y;
	private LayerPlaybackParser layerPlaybackCtrl;
	String mDivisionText;
	private QuickAction menuRange;
	JWebEyeParm parm;
	private TextView textEnd;
	private TextView textStart;
	int cur_page = 0;
	int cnt_channel_onepage = 0;
	private int single_channel = 0;
	private float startX;
	private float startY;
	private int current_channel_number;
	private boolean bDraw;
	Rect src;
	Rect dst;
	private boolean dZoom_useable;
	private boolean is_zoomed;
	private int dZoom_mode;
	private int dZoom_fling;
	private int PTZmode;
	private boolean swipe_YN;
	private long g_ui_current_time;
	SeekBar mySeekbar;
	int playspeed;
	private String str_speed;
	int play_mode;
	private long seek_start_time;
	private long seek_range;
	private int curDivIndex;
	int hw_columnCount;
	private int hw_currOnepageCount;
	private int hw_maxOnepageCount;
	private boolean bUseHWDecode;
	private QuickAction.OnActionItemClickListener menuRange_Clicked;

	public void dZoom_onFling(MotionEvent e)
	{
		if(!dZoom_useable)		return;

		if(!is_zoomed)
		{
			// Horizontal travel in pixels, times 1000, for a per-second speed.
			float deltaX = (e.getX() - startX) * 1000;
			float v_x;
			long current_time = System.currentTimeMillis();
			try
			{
				// deltaX was scaled by 1000, so v_x is pixels per second. Example: 150 px in 300
				// ms gives 500. Float division means zero elapsed time yields Infinity, not an
				// exception.
				v_x = deltaX / (current_time - startMSec);
				// Mostly vertical drags are not channel swipes.
				if(Math.abs(startY - e.getY()) > 250)
				{
					return;
				}

				//방법 1 : e.getX() 사용
				if((startX - e.getX()) > 120.0f && Math.abs(v_x) > 200)
				{
					// next channel
					if(PTZmode == 3)
					{
						parm.channelNum ++;
						if(parm.channelNum > cnt_channel)	parm.channelNum = 1;

						audioOnCheck(true);

						if(parm.win_dvr == 2)
						{
							int tempChNum = parm.channelNum;
							while(!ChannelEnable(tempChNum))
							{
								tempChNum++;

								if(tempChNum > cnt_channel)	// 전채널이 disable된 경우 FAIL
								{
									// Every channel from here to the end is disabled, so the
									// increment is stepped back and the channel is kept.
									parm.channelNum--;
									dZoom_fling = 20;
									return;
								}
							}
							parm.channelNum = tempChNum;
						}

						if(single_channel == 1)
						{
							int channel_mapNum = 0;
							// Wrapping past the last channel while on a later page lands on that
							// page's first channel.
							if(cur_page > 0 && parm.channelNum == 1)
							{
								channel_mapNum = 1;
								parm.channelNum = cur_page * cnt_channel_onepage + 1;
							}
							else if(((cur_page + 1) * cnt_channel_onepage) < parm.channelNum)
							{
								// Passing the page's last channel wraps to the page's first
								// channel, keeping the page.
								channel_mapNum = parm.channelNum - (cur_page + 1) * cnt_channel_onepage;
								parm.channelNum = cur_page * cnt_channel_onepage + 1;
							}
							else
								channel_mapNum = cnt_channel_onepage - ((cur_page + 1) * cnt_channel_onepage - parm.channelNum);

							current_channel_number = parm.channelNum;
							mDivisionText = String.format("CH %d", parm.channelNum);

			    			swipe_YN = true;
							if(Utility.this_pkname.equals("WG_KPS"))
							{
								displayServiceChannel(null, true, current_channel_number, 0, 0, false);
							}
							else
								displayServiceChannel(gia.myImage[channel_mapNum - 1], true,
											current_channel_number, 0, 0, false);

							startSingleChannel(parm.channelNum);

							Log.e("WebEye_ActChannelPicker_PB", "PCW_V44 : dZoom_onFling");
						}

						closeStreamMenu();

						dZoom_fling = 20;
					}

				}
				else if (e.getX() - startX > 120.0f && Math.abs(v_x) > 200)	// previous channel
				{
					if(PTZmode == 3)
					{
						parm.channelNum --;
						if(parm.channelNum <= 0)	parm.channelNum = cnt_channel;

						audioOnCheck(true);

						if(parm.win_dvr == 2)
						{
							int tempChNum = parm.channelNum;
							while(!ChannelEnable(tempChNum))
							{
								tempChNum--;

								if(tempChNum <= 0)	// 전채널이 disable된 경우 FAIL
								{
									// Every channel from here down to 1 is disabled, so the
									// decrement is stepped back.
									parm.channelNum++;
									dZoom_fling = 20;
									return;
								}
							}
							parm.channelNum = tempChNum;
						}

						if(single_channel == 1)
						{
							int channel_mapNum = 0;
							// Wrapping below channel 1 on page 0 selects page 0's last slot.
							if(cur_page == 0 && cnt_channel == parm.channelNum)
							{
								channel_mapNum = cnt_channel_onepage;
								parm.channelNum = channel_mapNum;
							}
							else if(((cur_page * cnt_channel_onepage) + 1) > parm.channelNum)
							{
								channel_mapNum = cnt_channel_onepage;
								parm.channelNum = cur_page * cnt_channel_onepage + channel_mapNum;
							}
							else
								channel_mapNum = cnt_channel_onepage - ((cur_page + 1) * cnt_channel_onepage - parm.channelNum);

							current_channel_number = parm.channelNum;
							mDivisionText = String.format("CH %d", parm.channelNum);

			    			swipe_YN = true;
							if(Utility.this_pkname.equals("WG_KPS"))
							{
								displayServiceChannel(null, true, current_channel_number, 0, 0, false);
							}
							else
								displayServiceChannel(gia.myImage[channel_mapNum - 1], true,
											current_channel_number, 0, 0, false);

							startSingleChannel(parm.channelNum);

							Log.e("WebEye_ActChannelPicker_PB", "PCW_V44 : dZoom_onFling 2");
						}

						closeStreamMenu();

						dZoom_fling = 20;

					}

					// Runs only when the fling state is 21 or 22; a handled PTZ swipe has already
					// set it to 20.
					if(dZoom_fling == 21 || dZoom_fling == 22)
					{
						audioOnCheck(true);
					}
				}
			}
			catch (Exception ex)
			{
				WebEye.NSLog.e("WebEye_ActChannelPicker_PB", "dZoom onFling Exception", ex);
			}
		}
	}

	public void drawZoomMap(Canvas canvas)
	{
		try
		{
			// Mode 10 draws no overview.
			if(dZoom_mode != 10)
			{
				int topbar_margin = (int)(display_width / 100.0);
				Paint paint = new Paint();
				paint.setAntiAlias(true);

				if (canvas == null)		{
					return;
				}

				paint.setStyle(Paint.Style.STROKE);
				// The overview is partly transparent; the red box drawn next is opaque.
				paint.setAlpha(153);
				// Overview at a quarter of the picture size, inset by 1% of the display width.
				Rect dst2 = new Rect
					(
							dst.left + topbar_margin,
							dst.top + topbar_margin,
							dst.left + dst.width() / 4 + topbar_margin,
							dst.top  + dst.height() / 4 + topbar_margin
					);

				canvas.drawBitmap(image, src, dst2, paint);

				paint.setARGB(255, 0xff, 0, 0);
				// Scales the zoomed area's source coordinates onto the quarter-size overview.
				// Example: src width 1280, dst2 width 480, img_x 640 puts the box 240 px in.
				int zoom_left = (int)(dst2.left + img_x * dst2.width()/ src.width());
				int zoom_top = (int)(dst2.top  + img_y * dst2.height()/ src.height());
				canvas.drawRect(new Rect
								(
										zoom_left,
										zoom_top,
										(int)(img_width * dst.width()/ src.width() / 4) + zoom_left,
										(int)(img_height * dst.height()/ src.height() / 4) + zoom_top
								)
								, paint);
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onFrameStart()
	{
		if (!bDraw) {
			bDraw = true;
		}
		// The Thread is only a Runnable here: runOnUiThread calls its run() and no new thread
		// starts.
		runOnUiThread(new Thread(new Runnable() {
			public void run() {
				setStreamBtnTxt();
			}
		}));
		if(single_channel == 1)
		{
			mDivisionText = String.format("CH %d", parm.channelNum);
		}
	}

	private void initializeRangeMenu()
	{
		if(menuRange == null)
			menuRange = new QuickAction(this, 1);

		// The item ids 1 to 7 are the pos values that changeSeekRange switches on.
		ActionItem play = new ActionItem(1 , "5m", null);
		menuRange.addActionItem(play);

		play = new ActionItem(2 , "10m", null);
		menuRange.addActionItem(play);

		play = new ActionItem(3 , "30m", null);
		menuRange.addActionItem(play);

		play = new ActionItem(4 , "1h", null);
		menuRange.addActionItem(play);

		play = new ActionItem(5 , "6h", null);
		menuRange.addActionItem(play);

		play = new ActionItem(6 , "12h", null);
		menuRange.addActionItem(play);

		play = new ActionItem(7 , "24h", null);
		menuRange.addActionItem(play);

		menuRange.setOnActionItemClickListener(menuRange_Clicked);
	}

	private void changeSeekRange(int pos, boolean bTime)
	{
		String menuLabel;
		switch(pos)
		{
			case 1:
				seek_range = (long)(1*5*60);
				menuLabel = "5m";
				break;
			case 2:
				seek_range = (long)(1*10*60);
				menuLabel = "10m";
				break;
			case 3:
				seek_range = (long)(1*30*60);
				menuLabel = "30m";
				break;
			case 4:
				seek_range = (long)(1*60*60);
				menuLabel = "1h";
				break;
			case 5:
				seek_range = (long)(1*6*60*60);
				menuLabel = "6h";
				break;
			case 6:
				seek_range = (long)(1*12*60*60);
				menuLabel = "12h";
				break;
			case 7:
				seek_range = (long)(1*24*60*60);
				menuLabel = "24h";
				break;
			default:
				seek_range = 0;
				menuLabel = "";
				break;
		}
		// seek_range is in seconds and the start is in milliseconds, centred on the current time.
		// Example: 30m is 1800 s, so the start is 900000 ms earlier. The 24h choice uses start 0
		// to mean the whole day.
		if(pos < 7)
			seek_start_time = g_ui_current_time - ((seek_range*1000)/2);
		else
			seek_start_time = 0;

		if(bTime)
		{
			mySeekbar.setMax((int)seek_range);
			mySeekbar.setProgress(setSeekbarTimeValue());
			btnRange.setText(menuLabel);
			setSeekRangeText();
		}
	}

	private void changeNextTimeRange()
	{
		// Moves the window by one full range; the labels are refreshed on the UI thread.
		seek_start_time = seek_start_time + (seek_range*1000);
		runOnUiThread(new Thread(new Runnable() {
			public void run() {
				setSeekRangeText();
			}}));
	}

	private void changePrevTimeRange()
	{
		seek_start_time = seek_start_time - (seek_range*1000);
		runOnUiThread(new Thread(new Runnable() {
			public void run() {
				setSeekRangeText();
			}}));
	}

	private void setSeekRangeText()
	{
		// A start of 0 marks the whole-day range set for 24h.
		if(seek_start_time == 0)
		{
			textStart.setText("00:00:00");
			textEnd.setText("23:59:59");
			return;
		}
		Date date_s = new Date(seek_start_time);
		Date date_e = new Date(seek_start_time + (seek_range*1000));
		Calendar cal_s = Calendar.getInstance();
		Calendar cal_e = Calendar.getInstance();
		cal_s.setTime(date_s);
		cal_e.setTime(date_e);
		textStart.setText(String.format("%02d:%02d:%02d", cal_s.get(Calendar.HOUR_OF_DAY),cal_s.get(Calendar.MINUTE),cal_s.get(Calendar.SECOND)));
		textEnd.setText(String.format("%02d:%02d:%02d", cal_e.get(Calendar.HOUR_OF_DAY),cal_e.get(Calendar.MINUTE),cal_e.get(Calendar.SECOND)));
	}

	private int setSeekbarTimeValue()
	{
		Date date = new Date(g_ui_current_time);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);				// 입력된 날짜로 날짜/시간을 설정
		int timeSec = calendar.get(Calendar.HOUR_OF_DAY)*60*60;
		timeSec += calendar.get(Calendar.MINUTE)*60;
		timeSec += calendar.get(Calendar.SECOND);

		// Seconds from the window start to the current time, from clock fields only, so the date
		// is ignored. Example: 10:15:00 with a 10:00:00 start gives 900. With no start, the
		// whole-day count is kept.
		if(seek_start_time != 0)
		{
			Date date2 = new Date(seek_start_time);
			Calendar calendar2 = Calendar.getInstance();
			calendar2.setTime(date2);				// 입력된 날짜로 날짜/시간을 설정
			timeSec -= calendar2.get(Calendar.HOUR_OF_DAY)*60*60;
			timeSec -= calendar2.get(Calendar.MINUTE)*60;
			timeSec -= calendar2.get(Calendar.SECOND);
		}

		if(play_mode == 35
			|| play_mode == 42)
		{	// PAUSE TIME은 계속 업데이트
			runOnUiThread(new Thread(new Runnable() {
				@Override
				public void run() {
					settimeText(String.valueOf(current_channel_number), img_time);
				}}));
		}
		return timeSec;
	}

	///////////////////////////////////////////////////////////////////////
	// Slower playback / step back one frame while paused					//
	public void btnBottom1(View v)
	{
		if(layerPlaybackCtrl == null)									{ return; }
		layerPlaybackCtrl.binit = false;

		// Modes 34 and 41 are playing, 35 and 42 paused; the first of each pair is single-channel,
		// layout 30, the other multi-channel, layout 40.
		if( play_mode == 34
			|| play_mode == 41)
		{
			layerPlaybackCtrl.mPlayMode = 1;
			// Slowing down keeps the index in 0 to 6, so one press from normal play switches to
			// the slowest reverse entry.
			if(playspeed-1 < 0)	{ playspeed = 0; }
			else				{ playspeed --; }
			if(playspeed >= 7)	playspeed = 6;

			current_speed = speed[playspeed];
			str_speed = "" + current_speed;

			if(current_speed == -1)
			{
				layerPlaybackCtrl.clearQueue();
			}

			if(layerPlaybackCtrl.isChannelPicker)
				layerPlaybackCtrl.playTime = (int)(img_time / 1000);

			layerPlaybackCtrl.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode, false, current_speed);
		}
		else if(play_mode == 35
				|| play_mode == 42)
		{
			layerPlaybackCtrl.mPlayMode = 0;
			layerPlaybackCtrl.preserveQueue(false);
			layerPlaybackCtrl.clearQueue();
			// Asks for the frame just before the shown second. Example: img_time 12345678 asks for
			// 12344 s and 900 ms.
			layerPlaybackCtrl.playTime = (int)(img_time / 1000) - 1;
			layerPlaybackCtrl.mplayTime = 900;
			if(single_channel == 1)			{ setLayout(30); }
			else							{ setLayout(40); }
			layerPlaybackCtrl.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode, false);
			Log.e("WebEye_ActChannelPicker_PB", "req backward one");
		}
	}

	private int speed[];
	private int current_speed;
	private long startMSec;
	///////////////////////////////////////////////////////////////////////
	// Pause / resume playback												//
	public void btnBottom2(View v)
	{
		if(layerPlaybackCtrl == null)									{ return; }

		if( play_mode == 34
			|| play_mode == 41)
		{
			layerPlaybackCtrl.binit = false;
			layerPlaybackCtrl.mPlayMode = 0;
			layerPlaybackCtrl.playTime = 0;

			if(single_channel == 1)
			{
				play_mode = 35;
				setLayout(30);									// 레이아웃을 refresh하도록
			}
			else
			{
				play_mode = 42;
				setLayout(40);									// 레이아웃을 refresh하도록
			}

			layerPlaybackCtrl.preserveQueue(false);
			layerPlaybackCtrl.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode, false);
		}
		else if(play_mode == 35
				|| play_mode == 42)
		{
			layerPlaybackCtrl.mPlayMode = 1;
			layerPlaybackCtrl.binit = true;
			// Frames still queued let playback continue from the queue; otherwise it resumes at
			// the shown frame, split into seconds and milliseconds.
			if(    (layerPlaybackCtrl.image_decoder[0] != null)
					&& (layerPlaybackCtrl.image_decoder[0].QueueSize() > 0))
			{
				layerPlaybackCtrl.playTime = 0;
			}
			else
			{
				layerPlaybackCtrl.playTime = (int)(img_time / 1000);
				layerPlaybackCtrl.mplayTime = (int)(img_time % 1000);
			}

			// Index 7 is the first forward entry in the table btnBottom3 uses.
			playspeed = 7;
			current_speed = speed[playspeed];
			str_speed = "" + current_speed;

			if(single_channel == 1)
			{
				play_mode = 34;
				setLayout(30);
			}
			else
			{
				play_mode = 41;
				setLayout(40);									// 레이아웃을 refresh하도록
			}

			layerPlaybackCtrl.preserveQueue(false);
			layerPlaybackCtrl.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode, false, current_speed);
		}
	}

	private long img_time;
	///////////////////////////////////////////////////////////////////////
	// Layer Move Forward handling											//
	public void btnBottom3(View v)
	{
		if(layerPlaybackCtrl == null)									{ return; }

		if( play_mode == 34
			|| play_mode == 41)
		{
			int speed[] = { -64, -32, -16, -8, -4, -2, -1, 1, 2, 4, 8, 16, 32, 64 };
			// The index stays within the table, from 0 to 13.
			if(playspeed+1 > (speed.length-1))	{ playspeed = speed.length-1; }
			else								{ playspeed ++; }
			layerPlaybackCtrl.mPlayMode = 1;
			// Any reverse speed jumps straight to index 7, the 1x forward entry.
			if(playspeed <= 6)					{ playspeed = 7; }
			current_speed = speed[playspeed];
			str_speed = "" + current_speed;

			if(current_speed == 1)
			{
				layerPlaybackCtrl.clearQueue();
			}

			if(layerPlaybackCtrl.isChannelPicker)
				layerPlaybackCtrl.playTime = (int)(img_time / 1000);

			layerPlaybackCtrl.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode, false, current_speed);
		}
		else if(play_mode == 35
				|| play_mode == 42)
		{
			layerPlaybackCtrl.preserveQueue(false);
			if(    (layerPlaybackCtrl.image_decoder[0] != null)
					&& (layerPlaybackCtrl.image_decoder[0].QueueSize() > 0))
			{
				layerPlaybackCtrl.mPlayMode = 0;
				layerPlaybackCtrl.clearQueue();

				// While paused, a step forward asks for the next second after the shown frame.
				layerPlaybackCtrl.playTime = (int)(img_time / 1000) + 1;
				layerPlaybackCtrl.mplayTime = (int)(img_time % 1000);

				layerPlaybackCtrl.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode, false);
			}
			else
			{
				layerPlaybackCtrl.mPlayMode = 0;
				layerPlaybackCtrl.playTime = (int)(img_time / 1000) + 1;
				layerPlaybackCtrl.mplayTime = (int)(img_time % 1000);
				layerPlaybackCtrl.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode, false);
			}
		}

		if(single_channel == 1)		{ setLayout(30); }
		else						{ setLayout(40); }									// 레이아웃을 refresh하도록
	}

	public void btnBottomShot(View v)
	{
		if (single_channel == 1)
		{
			createExternalStoragePublicPicture(true);
		}
		else
		{
			if(bUseHWDecode)
			{
				// Slots are numbered as if every row held four; with 2 or 3 columns the slots past
				// the last column are skipped, and idx1 is pulled back by the skipped count.
				// Example with 2 columns: slot 5 gives idx1 = _idx + 4, minus 2 = the third
				// channel of the page.
				int _idx = curDivIndex * hw_currOnepageCount;
				int div = (hw_currOnepageCount > cnt_channel_onepage) ? cnt_channel_onepage : hw_currOnepageCount;
				int slot = 0;

				for(int i = 0; i < hw_maxOnepageCount; i++)
				{
					int idx1, idx2, mod;
					slot = i + 1;
					idx1 = _idx + i;
					mod = (idx1 % div);
					// Stops at the first slot with no matching channel, so a partly filled last
					// page saves only the channels it has.
					if (eachParm.length <= idx1 || mod < 0 || mod >= div)
					{
						return;
					}

					if(hw_columnCount == 2)
					{
						if (slot  == 1 || slot  ==  2)
						{
							createExternalStoragePublicPicture_Multi_Texture(true, eachParm[idx1], i);
						}
						if (slot  == 5 || slot  ==  6)
						{
							createExternalStoragePublicPicture_Multi_Texture(true, eachParm[idx1 - 2], i);
						}
					}
					else if(hw_columnCount == 3)
					{
						if (slot  == 1 || slot  ==  2 || slot  ==  3)
						{
							createExternalStoragePublicPicture_Multi_Texture(true, eachParm[idx1], i);
						}
						if (slot  == 5 || slot  ==  6 || slot  ==  7)
						{
							createExternalStoragePublicPicture_Multi_Texture(true, eachParm[idx1 - 1], i);
						}
						if (slot  == 9 || slot  == 10 || slot  == 11)
						{
							createExternalStoragePublicPicture_Multi_Texture(true, eachParm[idx1 - 2], i);
						}
					}
					else if(hw_columnCount == 4)		// 4x4인경우
					{
						createExternalStoragePublicPicture_Multi_Texture(true, eachParm[idx1], i);
					}
				}
			}
			else
			{
				for (int i = 0; i < cnt_channel_onepage; i++)
					{ createExternalStoragePublicPicture_Multi(true, eachParm[i], i); }
			}
		}
	}
}
