package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;

import com.obvito.WebEye.ActPlaybackLog;
import com.obvito.WebEye.ActionItem;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.PlaybackInterface;
import com.obvito.WebEye.QuickAction;
import com.obvito.WebEye.R;
import com.obvito.WebEye.WebEye;
import com.obvito.WebEye.bProtocol.LayerPlaybackParser;
import com.obvito.WebEye.gsCalendarDlg;
import java.util.Calendar;
import java.util.Date;

/**
 * Single-channel playback screen with a date/time picker, seek-range menu, speed controls and
 * snapshot. play_mode drives every control.
 */
public class ChannelPickerB_Playback_Single extends Activity implements PlaybackInterface,
		DialogInterface.OnDismissListener, GestureDetector.OnGestureListener,
		SurfaceHolder.Callback,
		DiscoveryInterface, LifecycleEventObserver {

	private Button btnRange;
	SurfaceHolder holder1;
	Canvas drawCanvas;
	private LayerPlaybackParser layerPlaybackCtrl;
	private QuickAction menuRange;
	private TextView textEnd;
	private TextView textStart;
	private boolean bAiOrientationChange = false;
	private JWebEyeParm parm = null;
	private Bitmap image = null;
	private ChannelPickerB_Playback_Single mypoint = this;
	private boolean is_zoomed = false;
	private int channel_picker = 0;
	public int currentStream = 0;
	private long img_time = 0;
	private long seek_start_time = 0;
	private long seek_range = 0;
	public Calendar playback_time = Calendar.getInstance();
	public Calendar playback_time_temp = Calendar.getInstance();

	private ImageButton btn5 = null;

	SeekBar mySeekbar = null;
	Dialog tempDialog;

	private int use_hw_decoder = 0;
	private FrameLayout videoLayout1 = null;
	private boolean bLandscape = false;

	int playspeed = 0;
	boolean isCalenderOn = false;
	private String str_speed = "1";

	// 35: paused / single step, 34: continuous play
	int play_mode = 35;
	int nCheck = 0;
	boolean autoCalendarRefresh = false;

	@Override
	public void onDismiss(DialogInterface dialog) {
		gsCalendarDlg gsCal = (gsCalendarDlg) dialog;
		gsCal.getTime();
		int what = gsCal.getSelect();
		Calendar tempCalendar = gsCal.getCalendar();
		if (what == 1)
		{
			// nCheck goes to 0 when a picker is prepared and to 1 once handled or cancelled, so a
			// second dismiss is ignored.
			if (nCheck != 0)
				return;
			nCheck = 1;

			// The Date constructor takes year minus 1900 and a 0-based month, which matches
			// Calendar.MONTH. This keeps the old hour and minute on the new day for the time
			// picker to start from.
			Date date = new Date(tempCalendar.get(Calendar.YEAR) - 1900, tempCalendar.get(Calendar.MONTH), tempCalendar.get(Calendar.DATE), playback_time.get(Calendar.HOUR_OF_DAY), playback_time.get(Calendar.MINUTE));
			// playback_time is set to midnight of the chosen day; the time picker fills in the
			// hour and minute later.
			Date date2 = new Date(tempCalendar.get(Calendar.YEAR) - 1900, tempCalendar.get(Calendar.MONTH), tempCalendar.get(Calendar.DATE));

			playback_time_temp.setTime(date);
			playback_time.setTime(date2);

			Log.e("WebEye_ActPlayback", "onTime TIME = " + playback_time.getTimeInMillis());
			// time picker dialog
			showDialog(2);

		}
		gsCal.cancel();
		isCalenderOn = false;
		tempDialog = null;
	}

	@Override
	public void onBackPressed() {
		// Audio is removed before any exit path.
		removeAudio();
		switch (channel_picker) {
		case 1:
			super.onBackPressed();
			break;
		case 2:
			super.onBackPressed();
			break;
		case 3:
			// Only picker mode 3 reports RESULT_CANCELED to the caller.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case 200:
			super.onBackPressed();
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			case 0:
				/* log type dialog: nothing to prepare */
				break;
	
			case 1:
				{
					DatePickerDialog dateDlg = (DatePickerDialog) dialog;
	
					// The button can be null before the dialog has been shown once, so its label
					// is set only when it exists.
					if (dateDlg.getButton(DatePickerDialog.BUTTON_POSITIVE) != null)
						dateDlg.getButton(DatePickerDialog.BUTTON_POSITIVE).setText(getString(R.string.time_picker_save));
					// Re-arms the dismiss guard each time the picker is shown again.
					nCheck = 0;
					dateDlg.updateDate(playback_time.get(Calendar.YEAR), playback_time.get(Calendar.MONTH), playback_time.get(Calendar.DATE));
				}
				break;
	
			case 2:
				{
					TimePickerDialog timeDlg = (TimePickerDialog) dialog;
					if (timeDlg.getButton(TimePickerDialog.BUTTON_POSITIVE) != null)
						timeDlg.getButton(TimePickerDialog.BUTTON_POSITIVE).setText(getString(R.string.time_picker_save));
					nCheck = 0;
					timeDlg.updateTime(playback_time_temp.get(Calendar.HOUR_OF_DAY), playback_time_temp.get(Calendar.MINUTE));
				}
				break;
			default:
				{
			        break;
				}
		}
	}

	// dialog ids: 0 log type, 1 date picker, 2 time picker
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case 0:

			dialog = new AlertDialog.Builder(mypoint)
					.setItems(R.array.logtype,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// For win_dvr 2, log type 1 is refused, and type 0 is refused
									// for the two listed magicNum values. Other log types open
									// ActPlaybackLog with the connection details.
									if (parm.win_dvr == 2 && which == 1) {
										Toast.makeText(getApplicationContext(),
												R.string.Not_Supported,
												Toast.LENGTH_LONG).show();
										return;
									} else if (parm.win_dvr == 2 && which == 0) {
										if (parm.magicNum != null
												&& parm.magicNum[2] == 0x103D
												&& parm.magicNum[3] == 0xE8) {

											Toast.makeText(
													getApplicationContext(),
													R.string.Not_Supported,
													Toast.LENGTH_LONG).show();
											return;
										}
										if (parm.magicNum != null
												&& parm.magicNum[2] == 0x1040
												&& parm.magicNum[3] == 0xEB) {

											Toast.makeText(
													getApplicationContext(),
													R.string.Not_Supported,
													Toast.LENGTH_LONG).show();
											return;
										}
									}
									String[] logtype = getResources()
											.getStringArray(R.array.logtype);
									Intent intnt = new Intent(mypoint, ActPlaybackLog.class);
									intnt.putExtra("bssluse", parm.bSSL);
									intnt.putExtra("add_ip", parm.address);

									intnt.putExtra("add_port",
											Integer.toString(parm.port));
									intnt.putExtra("add_id", parm.username);
									intnt.putExtra("add_pw", parm.password);
									intnt.putExtra("win_dvr", parm.win_dvr);
									intnt.putExtra("serial", parm.serial);
									intnt.putExtra("add_action", logtype[which]);
									startActivity(intnt);
								}
							}).create();
			return dialog;

		case 2:

			dialog = new TimePickerDialog(this, mTimeSetListener,
					playback_time.get(Calendar.HOUR_OF_DAY),
					playback_time.get(Calendar.MINUTE), false);
			// Every way out of the time picker (cancel, negative button, back) sets nCheck to 1.
			// Removing the dialog forces it to be rebuilt on next use.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog1) {
					nCheck = 1;
					removeDialog(2);
				}
			});
			((TimePickerDialog) dialog).setButton(
					TimePickerDialog.BUTTON_NEGATIVE,
					getString(R.string.time_picker_cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							nCheck = 1;
							removeDialog(2);
						}
					});

			dialog.setOnKeyListener(new TimePickerDialog.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int key,
						KeyEvent event) {
					if (key == KeyEvent.KEYCODE_BACK) {
						nCheck = 1;
					}
					// Returning false lets the dialog still handle the back key, so it is
					// cancelled as usual.
					return false;
				}
			});

			break;

		case 1:

			dialog = new DatePickerDialog(this, mDateSetListener,
					playback_time.get(Calendar.YEAR),
					playback_time.get(Calendar.MONTH),
					playback_time.get(Calendar.DATE));
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog1) {
					nCheck = 1;
					removeDialog(1);
				}
			});

			((DatePickerDialog) dialog).setButton(
					TimePickerDialog.BUTTON_NEGATIVE,
					getString(R.string.time_picker_cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							nCheck = 1;
							removeDialog(1);
						}
					});

			dialog.setOnKeyListener(new DatePickerDialog.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int key,
						KeyEvent event) {
					if (key == KeyEvent.KEYCODE_BACK) {
						nCheck = 1;
					}
					return false;

				}
			});
			break;

		default:
			return null;
		}
		return dialog;
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		bAiOrientationChange = true;
		setAiScroll(newConfig.orientation);
		if (use_hw_decoder == 0) {
			// Orientation 1 is portrait. Leaving landscape posts message 152 after 300 ms instead
			// of resizing the view right away.
			if (bLandscape && newConfig.orientation == 1) {
				Message msg1 = handler.obtainMessage();
				msg1.arg1 = 152;
				msg1.arg2 = 0;
				handler.sendMessageDelayed(msg1, 300);
				bLandscape = false;
			} else
				changeTextureViewSize(videoLayout1, newConfig.orientation);
		} else {
			if (is_zoomed) {
				dZoomInit();

			}
		}

		// While paused, message 11 is posted after 500 ms.
		if (play_mode == 35) {
			Message msg1 = handler.obtainMessage();
			msg1.arg1 = 11;

			handler.sendMessageDelayed(msg1, 500);
		}

		if (isCalenderOn == false) {
			super.onConfigurationChanged(newConfig);
			WebEye.NSLog.d("WebEye_ActPlayback", "onConfigurationChanged " + newConfig.orientation);
			return;
		} else if (tempDialog != null) {
			// reopen the calendar so it is laid out for the new orientation
			autoCalendarRefresh = true;
			tempDialog.cancel();
			btn5.performClick();
		}

		super.onConfigurationChanged(newConfig);
	}

	private void clearImageView() {
		// lockCanvas returns null when the surface is not ready. The bitmap is still released in
		// that case.
		drawCanvas = holder1.lockCanvas();
		if (image != null) {
			image.recycle();
			image = null;
		}

		if (drawCanvas == null) {
			Log.e("WebEye_ActPlayback", "lockCanvas fail");
			return;
		}
		drawCanvas.drawColor(Color.BLACK);
		holder1.unlockCanvasAndPost(drawCanvas);
	}

	private void initializeRangeMenu() {
		if (menuRange == null)
			menuRange = new QuickAction(this, 1);
		// Item ids 1 to 7 are the menuIndex values that changeSeekRange reads.
		ActionItem quickAction1 = new ActionItem(1, "5m", null);
		menuRange.addActionItem(quickAction1);
		ActionItem quickAction2 = new ActionItem(2, "10m", null);
		menuRange.addActionItem(quickAction2);
		ActionItem quickAction3 = new ActionItem(3, "30m", null);
		menuRange.addActionItem(quickAction3);
		ActionItem quickAction4 = new ActionItem(4, "1h", null);
		menuRange.addActionItem(quickAction4);
		ActionItem quickAction5 = new ActionItem(5, "6h", null);
		menuRange.addActionItem(quickAction5);
		ActionItem quickAction6 = new ActionItem(6, "12h", null);
		menuRange.addActionItem(quickAction6);
		ActionItem quickAction7 = new ActionItem(7, "24h", null);
		menuRange.addActionItem(quickAction7);

		menuRange.setOnActionItemClickListener(menuRange_Clicked);
	}

	/**
	 * seek_range is in seconds and seek_start_time in milliseconds. For example, 10m gives 600 s
	 * and a start of img_time minus 300,000 ms, and the seek bar max is 600.
	 */
	private void changeSeekRange(int menuIndex, boolean redraw) {
		String range_text = "";
		switch (menuIndex) {
		case 1:
			seek_range = 300;
			range_text = "5m";
			break;
		case 2:
			seek_range = 600;
			range_text = "10m";
			break;
		case 3:
			seek_range = 1800;
			range_text = "30m";
			break;
		case 4:
			seek_range = 3600;
			range_text = "1h";
			break;
		case 5:
			seek_range = 21600;
			range_text = "6h";
			break;
		case 6:
			seek_range = 43200;
			range_text = "12h";
			break;
		case 7:
			seek_range = 86400;
			range_text = "24h";
			break;
		default:
			seek_range = 0;
			break;
		}

		// Unknown indexes give a range of 0 and start at img_time.
		if (menuIndex < 7) {
			// range centered on the current image time
			seek_start_time = img_time
					- (seek_range * 1000l / 2);
		} else {
			// 24h: the whole day, 00:00:00 ~ 23:59:59
			seek_start_time = 0;
		}

		if (redraw) {
			mySeekbar.setMax((int) seek_range);

			mySeekbar.setProgress(setSeekbarTimeValue());
			btnRange.setText(range_text);

			setSeekRangeText();
		}

	}

	private void changeNextTimeRange() {
		// Moves the window forward by one full range. runOnUiThread only calls run() here; no
		// thread is started.
		seek_start_time += (seek_range * 1000);

		runOnUiThread(new Thread(new Runnable() {
			@Override
			public void run() {
				setSeekRangeText();
			}
		}));
	}

	private void changePrevTimeRange() {
		seek_start_time -= (seek_range * 1000);

		runOnUiThread(new Thread(new Runnable() {
			@Override
			public void run() {
				setSeekRangeText();
			}
		}));
	}

	private void setSeekRangeText() {
		// 0 means the whole day. Otherwise the end is start plus range: a start of 10:25:00 with
		// 600 s shows 10:35:00.
		if (seek_start_time == 0) {
			textStart.setText("00:00:00");
			textEnd.setText("23:59:59");
		} else {
			Date start = new Date(seek_start_time);
			Date end = new Date(seek_start_time + (seek_range * 1000));

			Calendar start_time = Calendar.getInstance();
			Calendar end_time = Calendar.getInstance();

			start_time.setTime(start);
			end_time.setTime(end);

			textStart.setText(String.format("%02d:%02d:%02d",
					start_time.get(Calendar.HOUR_OF_DAY),
					start_time.get(Calendar.MINUTE),
					start_time.get(Calendar.SECOND)));
			
			textEnd.setText(String.format("%02d:%02d:%02d",
					end_time.get(Calendar.HOUR_OF_DAY),
					end_time.get(Calendar.MINUTE),
					end_time.get(Calendar.SECOND)));
		}
	}

	public void streamReset(int serviceType) {
		// Stream 0 selects playbackstream1; any other value selects playbackstream2.
		if (currentStream == 0) {
			streamChange(parm.playbackstream1, serviceType);
		} else {
			streamChange(parm.playbackstream2, serviceType);
		}
	}

	////////////////////// play control function ////////////////////////////////

	public void btnBottom1(View v) { // rew
		if (play_mode == 34) {
			// Index 7 is 1x. Lower indexes play in reverse and higher ones play forward.
			int[] speedIndex = new int[] { -64, -32, -16, -8, -4, -2, -1, 1, 2, 4, 8, 16, 32, 64 };
			// Steps one slower, then caps at index 6 so rewind always plays in reverse. From 4x
			// (index 9), index 8 is capped to 6, which gives -1x. At index 0 the speed stays -64.
			if ((playspeed - 1) < 0)
				playspeed = 0;
			else
				playspeed = playspeed - 1;
			if (playspeed >= 7)
				playspeed = 6;
			int speedvalue = speedIndex[playspeed];

			str_speed = speedvalue + "";

			// -1 is the first reverse speed reached from forward play, so frames still queued from
			// forward play are dropped.
			if (speedvalue == -1)
				layerPlaybackCtrl.clearQueue();

			audioOnCheck(true);
			layerPlaybackCtrl.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode,
					false, speedvalue);

		} else if (play_mode == 35) {
			layerPlaybackCtrl.mPlayMode = 0;

			// 이전 화면 Save 버퍼 비움
			layerPlaybackCtrl.preserveQueue(false);
			layerPlaybackCtrl.clearQueue();

			// Paused: steps back one second. For img_time 12345 ms, playTime is 11 and mplayTime
			// is 345.
			layerPlaybackCtrl.playTime = ((int) (img_time / 1000)) - 1;
			layerPlaybackCtrl.mplayTime = ((int) (img_time % 1000));
			setLayout(30);
			layerPlaybackCtrl
					.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode, false);

			Log.e("WebEye_ActPlayback", "req backward one");
		}
	}

	public void btnBottom2(View v) { // play
		if (play_mode == 34) {

			// Playing to paused: the request starts again with playTime 0.
			layerPlaybackCtrl.binit = false;
			play_mode = 35;
			layerPlaybackCtrl.mPlayMode = 0;
			layerPlaybackCtrl.playTime = 0;

			setLayout(30);

			layerPlaybackCtrl.preserveQueue(false);
			audioOnCheck(true);
			layerPlaybackCtrl
					.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode, false);
		} else if (play_mode == 35) {

			play_mode = 34;
			layerPlaybackCtrl.mPlayMode = 1;
			// Paused to playing: frames already queued in the last decoder slot are played out
			// (playTime 0). Otherwise play resumes at img_time, always at 1x.
			if (layerPlaybackCtrl.image_decoder[(layerPlaybackCtrl.onepage_ch_count - 1)] != null) {
				if (layerPlaybackCtrl.image_decoder[layerPlaybackCtrl.onepage_ch_count - 1]
						.QueueSize() > 0)
					layerPlaybackCtrl.playTime = 0;
				else {
					layerPlaybackCtrl.playTime = (int) (img_time / 1000);
					layerPlaybackCtrl.mplayTime = ((int) (img_time % 1000));
				}
			} else {
				layerPlaybackCtrl.playTime = (int) (img_time / 1000);
				layerPlaybackCtrl.mplayTime = ((int) (img_time % 1000));
			}
			int speedValue;
			playspeed = 7;
			int[] speedIndex = new int[] { -64, -32, -16, -8, -4, -2, -1, 1, 2, 4, 8, 16, 32, 64 };
			speedValue = speedIndex[playspeed];

			str_speed = speedValue + "";

			setLayout(30);

			layerPlaybackCtrl.preserveQueue(false);

			audioOnCheck(true);

			layerPlaybackCtrl.sendVideoRequestBody(
					layerPlaybackCtrl.mPlayMode, false, speedValue);
		}
	}

	public void btnBottom3(View v) { // ffw
		if (play_mode == 34) {
			int speedValue;
			int[] speedIndex = new int[] { -64, -32, -16, -8, -4, -2, -1, 1, 2, 4, 8, 16, 32, 64 };
			// Steps one faster, then raises to at least index 7 so fast-forward always plays
			// forward. From -8x (index 3), index 4 is raised to 7, which gives 1x.
			if ((playspeed + 1) > 13)
				playspeed = 13;
			else
				playspeed = playspeed + 1;
			if (playspeed <= 6)
				playspeed = 7;
			speedValue = speedIndex[playspeed];

			str_speed = speedValue + "";

			// 1x is first reached when leaving reverse, so queued reverse frames are dropped.
			if (speedValue == 1)
				layerPlaybackCtrl.clearQueue();

			audioOnCheck(true);

			layerPlaybackCtrl.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode, false, speedValue);
		} else if (play_mode == 35) {

			// Paused: steps forward one second from img_time. Any queued frames are cleared first.
			layerPlaybackCtrl.preserveQueue(false);
			if (layerPlaybackCtrl.image_decoder[(layerPlaybackCtrl.onepage_ch_count - 1)] != null) {
				if (layerPlaybackCtrl.image_decoder[(layerPlaybackCtrl.onepage_ch_count - 1)]
						.QueueSize() > 0) {
					// frames are still queued: drop them first
					layerPlaybackCtrl.mPlayMode = 0;
					layerPlaybackCtrl.clearQueue();

					// 다시 한번 보내고..
					layerPlaybackCtrl.playTime = ((int) (img_time / 1000)) + 1;
					layerPlaybackCtrl.mplayTime = ((int) (img_time % 1000));
					layerPlaybackCtrl.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode, false);
				} else {
					// IDLE 상태. 다시한번 보낸다,
					layerPlaybackCtrl.mPlayMode = 0;
					layerPlaybackCtrl.playTime = ((int) (img_time / 1000)) + 1;
					layerPlaybackCtrl.mplayTime = ((int) (img_time % 1000));
					layerPlaybackCtrl.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode, false);
				}
			} else {
				layerPlaybackCtrl.mPlayMode = 0;
				layerPlaybackCtrl.playTime = ((int) (img_time / 1000)) + 1;
				layerPlaybackCtrl.mplayTime = ((int) (img_time % 1000));
				layerPlaybackCtrl.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode, false);
			}
		}
		// Runs in both play modes.
		setLayout(30);
	}

	public void btnBottomShot(View v) { // snapshot
		if (use_hw_decoder == 0) // hw
			createExternalStoragePublicPictureHwdecode(true);
		else
			createExternalStoragePublicPicture(true); // sw
	}

}
