package com.obvito.WebEye;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.Queue;
import java.util.Timer;

public class ChannelPicker_MartEye extends Activity implements MonitorInterface {

	/**
	 * Static, so the chosen column count is kept across instances of this activity.
	 */
	static int column_size = 2;
	int cur_page = 0, cnt_channel_onepage = 0;
	TextView myTV;
	TextView divText;
	Button btnList;
	private Bitmap zoomed_image, l2oading, novideo_text, cannot_use_text, scaled_l2oading, displayimage;
	JWebEyeParm parm;
	public MonitorNetCtrl[] MonCtrl;
	public JWebEyeParm[] eachParm;
	int cnt_channel;
	String mDivText = "";
	private boolean bResume = false;
	ChannelPicker_MartEye mypoint = this;
	private int single_channel = 0;
	private StreamInfo[] streams = null;
	private int[] signalFlag = null;
	private int[] cannotUseFlag = null;
	private int[] disabledFlag = null;
	private int[] channelNumber = null;
	private boolean[] sensorStatus = null;
	private Bitmap bmpDisabledChannel;
	private int[] unAuthRightFlagCount = null;
	private TextView[] hwVideoChText;
	JWespWebEyeConfigControl configControl = null;
	private boolean bLiveSubUnitConnectAuth = true;
	private boolean bLiveRdsSubUnitPushLive = false;
	private boolean bLivebUseRdsPushAuth = false;
	private boolean bStopped = false;
	private LinearLayout singleHeaderBar;
	private EventMonitorThread eventMonitorThread;
	private Queue relayCmdQueue;
	private TextureView[] hwVideoView;
	private ImageView[] hwVideoimageView;
	private FrameLayout[] hwVideoParentlayout;
	private FrameLayout[] hwVideolayout;
	private boolean swipe_YN;
	private int current_channel_number;

	public VideoViewManager[] videoView;
	private boolean bUseTextureView;
	private boolean bMaximum;

	private Handler handler; // 핸들러
	private LinearLayout singleHeaderBar2;
	private int curDivIndex;
	private int initHwActiveLayout_index;
	private int initHwVisibleLayout_index;
	private boolean bLandscape;
	private int hw_maxOnepageCount;
	private int hw_currOnepageCount;
	private int hw_columnCount;

	private ImageButton btnCol1, btnCol2, btnCol3, btnCol4;
	private ContentObserver rotationObserver;
	private Timer[] mTimer;
	private MyTimerTask_MartEye[] mTask;

	private void startMonitorPage(int channel) {
		try {
			current_channel_number = channel;
			for (int i = 0; i < cnt_channel_onepage; i++) {
				if (MonCtrl[i] != null) {
					// Slots already logged in are stopped. The others get a new controller, and a
					// failed login leaves the slot null.
					if (MonCtrl[i].chkLogin) {
						MonCtrl[i].isChannelPicker = false;
						MonCtrl[i].serviceFlag = false;
						stopService(i);
					} else {
						MonCtrl[i] = new MonitorNetCtrl(parm, this);
						MonCtrl[i].serviceFlag = true;
						MonCtrl[i].isChannelPicker = false;
						if (MonCtrl[i].Login() != 0) {
							MonCtrl[i] = null;
							Toast.makeText(getApplicationContext(),
									"Channel " + i + getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
						}
					}
				} else {
					MonCtrl[i] = new MonitorNetCtrl(parm, this);
					MonCtrl[i].serviceFlag = true;
					MonCtrl[i].isChannelPicker = false;
					if (MonCtrl[i].Login() != 0) {
						MonCtrl[i] = null;
						Toast.makeText(getApplicationContext(),
								"Channel " + i + getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
					}
				}
			}
			swipe_YN = false;
			// what 7 carries the current channel number in arg1
			Message message = handler.obtainMessage(7, current_channel_number, 0);
			handler.sendMessage(message);
		} catch (Exception e) {
			Log.e("WebEye_ActChannelPicker", e.getLocalizedMessage());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Going back to portrait from landscape resets hw_columnCount, so the portrait column
		// layout is built fresh.
		if (bLandscape && (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)) {
			changeTextureViewSize(newConfig.orientation);
			hw_columnCount = 0;
			bLandscape = false;
		} else {
			changeTextureViewSize(newConfig.orientation);
		}
		// Header bars come back only outside landscape and only when the view is not maximized.
		if ((newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) && !bMaximum) {
			singleHeaderBar.setVisibility(View.VISIBLE);
			singleHeaderBar2.setVisibility(View.VISIBLE);
		}
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait always switches to the four-column layout through the button's own click
			// handler.
			btnCol4.callOnClick();
		} else {
			setLandscapeLayout();
		}
		super.onConfigurationChanged(newConfig);
	}

	// 소멸자
	private void destroyArray() {
		if (streams != null)
			streams = null;
		if (signalFlag != null)
			signalFlag = null;
		if (cannotUseFlag != null)
			cannotUseFlag = null;
		if (unAuthRightFlagCount != null)
			unAuthRightFlagCount = null;
		if (disabledFlag != null)
			disabledFlag = null;
		if (channelNumber != null)
			channelNumber = null;
		if (sensorStatus != null)
			sensorStatus = null;
		if (videoView != null)
			videoView = null;
		if (hwVideoParentlayout != null)
			hwVideoParentlayout = null;
		if (hwVideoChText != null)
			hwVideoChText = null;
		if (hwVideoView != null)
			hwVideoView = null;
		if (hwVideolayout != null)
			hwVideolayout = null;
		if (hwVideoimageView != null)
			hwVideoimageView = null;
	}

	private void destroyBitmap() {
		try {
			// Each bitmap is set to null after recycle, so a second call skips it.
			if (scaled_l2oading != null) {
				synchronized (scaled_l2oading) {
					if (scaled_l2oading != null) {
						synchronized (scaled_l2oading) {
							scaled_l2oading.recycle();
							scaled_l2oading = null;
						}
					}
				}
			}
			if (l2oading != null) {
				synchronized (l2oading) {
					if (l2oading != null) {
						synchronized (l2oading) {
							l2oading.recycle();
							l2oading = null;
						}
					}
				}
			}
			if (novideo_text != null) {
				synchronized (novideo_text) {
					if (novideo_text != null) {
						synchronized (novideo_text) {
							novideo_text.recycle();
							novideo_text = null;
						}
					}
				}
			}
			if (cannot_use_text != null) {
				synchronized (cannot_use_text) {
					if (cannot_use_text != null) {
						synchronized (cannot_use_text) {
							cannot_use_text.recycle();
							cannot_use_text = null;
						}
					}
				}
			}
			if (bmpDisabledChannel != null) {
				synchronized (bmpDisabledChannel) {
					if (bmpDisabledChannel != null) {
						synchronized (bmpDisabledChannel) {
							bmpDisabledChannel.recycle();
							bmpDisabledChannel = null;
						}
					}
				}
			}
			if (displayimage != null) {
				synchronized (displayimage) {
					if (displayimage != null) {
						synchronized (displayimage) {
							displayimage.recycle();
							displayimage = null;
						}
					}
				}
			}
			if (zoomed_image != null) {
				synchronized (zoomed_image) {
					if (zoomed_image != null) {
						synchronized (zoomed_image) {
							zoomed_image.recycle();
							zoomed_image = null;
						}
					}
				}
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "1 column");
		menu.add(0, 2, 0, "2 columns");
		menu.add(0, 3, 0, "3 columns");
		menu.add(0, 4, 0, "4 columns");
		menu.add(0, 5, 0, "refresh");
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		try {
			getContentResolver().unregisterContentObserver(rotationObserver);

			if (configControl != null) {
				configControl.disconnect();
				configControl = null;
			}

			if (eventMonitorThread != null) {
				eventMonitorThread.StopThread();
				eventMonitorThread = null;
			}

			if (relayCmdQueue != null) {
				relayCmdQueue = null;
			}

			if (videoView != null) {
				videoView = null;
			}

			destroyBitmap();
			destroyArray();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} catch (RuntimeException rte) {
			rte.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Auth and push settings are only reloaded from preferences when win_dvr is 2.
		if (parm.win_dvr == 2) {
			bLiveSubUnitConnectAuth = SharedPreference.getBooleanSharedPreference(mypoint, "bsubUnitConnectAuth", true);
			bLiveRdsSubUnitPushLive = SharedPreference.getBooleanSharedPreference(mypoint, "bUseRdsSubUnitPushLive",
					false);
			bLivebUseRdsPushAuth = SharedPreference.getBooleanSharedPreference(mypoint, "bUseRdsPushAuth", false);
		}
		bResume = true;

		if (bUseTextureView) {
			// Layout indexes restart at 0 because onStop disconnected every controller.
			initHwActiveLayout_index = 0;
			initHwVisibleLayout_index = 0;

			startService();
		}
		// Applies the layout for the current orientation, since a rotation while stopped is not
		// delivered.
		onConfigurationChanged(android.content.res.Resources.getSystem().getConfiguration());
	}

	@Override
	public void onBackPressed() {
		try {
			// From a single channel this returns to the grid with the last column count. Otherwise
			// it goes to the list.
			if (single_channel == 1) {
				if (column_size == 1) {
					btnCol1.callOnClick();
				} else if (column_size == 2) {
					btnCol2.callOnClick();
				} else if (column_size == 3) {
					btnCol3.callOnClick();
				} else if (column_size == 4) {
					btnCol4.callOnClick();
				}
			} else {
				btnList.callOnClick();
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} catch (RuntimeException rte) {
			rte.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onUserLeaveHint() {
		// Parameters are saved when the user leaves with Home.
		Utility.saveParamToFile(this, parm);
		android.util.Log.d("WebEye_ActChannelPicker", "Home Button Touch");
		super.onUserLeaveHint();
	}

	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		try {
			if (bUseTextureView) {
				// Streams are torn down on stop and rebuilt in onResume.
				DisconnectAll();
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} catch (RuntimeException rte) {
			rte.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onStop();
	}

	private void DisconnectAll() {
		try {
			// Timers go first because each timer task holds a controller that is disconnected
			// below.
			stopAllTimer();
			for (int i = 0; i < cnt_channel_onepage; i++) {
				if (MonCtrl[i] != null) {
					synchronized (MonCtrl[i]) {
						if (MonCtrl[i] != null) {
							MonCtrl[i].onDisconnect();
							MonCtrl[i] = null;
						}
					}
				}
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} catch (RuntimeException rte) {
			rte.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void startService() {
		try {
			stopAllTimer();
			if (videoView[0] != null && videoView[0].mSavedSurfaceTexture != null) {

				// Slot numbers run across a four-wide grid, so currentChNum equals the first
				// channel of the page plus i. Example: curDivIndex 1 and hw_currOnepageCount 4
				// give 4.
				int currentChNum = curDivIndex * hw_currOnepageCount;
				String IPName = parm.alias;

				myTV.setText(IPName);

				int currentChNum_end = currentChNum + hw_currOnepageCount;
				// Example: first channel 4, 4 per page, cnt_channel 6 gives "(5~6) / 6ch"; the
				// upper bound is capped at cnt_channel.
				mDivText = "   " + "(" + (currentChNum + 1) + "~"
						+ ((currentChNum_end >= cnt_channel) ? cnt_channel : currentChNum_end) + ")" + " / "
						+ cnt_channel + "ch";
				divText.setText(mDivText);
				for (int i = 0; i < hw_maxOnepageCount; i++, currentChNum++) {
					if (videoView[i] != null && videoView[i].mSavedSurfaceTexture != null) {
						if (this.getResources().getConfiguration().orientation == 1) // portrait
						{
							if (hw_columnCount == 1)
							{
								if (i + 1 == 1) {
									// One column uses slot 0 and slot 4. At i == 1, currentChNum
									// is first + 1, and that channel is drawn on surface 4.
									startService(currentChNum, new Surface(videoView[i].mSavedSurfaceTexture), i);
								}
								if (i + 1 == 2) {
									startService(currentChNum, new Surface(videoView[4].mSavedSurfaceTexture), 4);
								}
							} else if (hw_columnCount == 2)
							{
								// Two columns use slots 0,1 / 4,5 / 8,9 / 12,13. Subtracting 2 per
								// row skips the unused slots, e.g. i 4 gives first + 4 - 2 = first
								// + 2.
								if (i + 1 == 1 || i + 1 == 2) {
									startService(currentChNum, new Surface(videoView[i].mSavedSurfaceTexture), i);
								}
								if (i + 1 == 5 || i + 1 == 6) {
									startService(currentChNum - 2, new Surface(videoView[i].mSavedSurfaceTexture), i);
								}
								if (i + 1 == 9 || i + 1 == 10) {
									startService(currentChNum - 4, new Surface(videoView[i].mSavedSurfaceTexture), i);
								}
								if (i + 1 == 13 || i + 1 == 14) {
									startService(currentChNum - 6, new Surface(videoView[i].mSavedSurfaceTexture), i);
								}
							}
						} else {
							if (hw_columnCount == 2)
							{
								if (i + 1 == 1 || i + 1 == 2) {
									startService(currentChNum, new Surface(videoView[i].mSavedSurfaceTexture), i);
								}
								if (i + 1 == 5 || i + 1 == 6) {
									startService(currentChNum - 2, new Surface(videoView[i].mSavedSurfaceTexture), i);
								}
							} else if (hw_columnCount == 3) {
								// Three columns use slots 0-2 / 4-6 / 8-10. The offset grows by 1
								// per row, e.g. i 8 gives first + 8 - 2 = first + 6.
								if (i + 1 == 1 || i + 1 == 2 || i + 1 == 3) {
									startService(currentChNum, new Surface(videoView[i].mSavedSurfaceTexture), i);
								}
								if (i + 1 == 5 || i + 1 == 6 || i + 1 == 7) {
									startService(currentChNum - 1, new Surface(videoView[i].mSavedSurfaceTexture), i);
								}
								if (i + 1 == 9 || i + 1 == 10 || i + 1 == 11) {
									startService(currentChNum - 2, new Surface(videoView[i].mSavedSurfaceTexture), i);
								}
							} else if (hw_columnCount == 4) {
								// This is true for every i, so four columns map each slot to its
								// own channel.
								if (i + 1 >= 0) {
									startService(currentChNum, new Surface(videoView[i].mSavedSurfaceTexture), i);
								}
							}
						}
					} else {
						// A slot whose surface texture is not ready yet gets its view set up
						// instead of a stream.
						setupTextureViewOne(i);
					}
				}
			} else {
				// Until the first view has a surface texture, the texture views are set up and
				// nothing is streamed.
				setupTextureView();
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
		} catch (IndexOutOfBoundsException ioob) {
			ioob.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startServiceOneChannel(int idx, int surfaceIdx) {
		try {
			if (videoView[surfaceIdx] != null && videoView[surfaceIdx].mSavedSurfaceTexture != null) {
				Log.e("WebEye_ActChannelPicker", "startServiceOneChannel idx " + idx + " surfaceIdx " + surfaceIdx);

				// Maps a global channel to its slot on the page, e.g. 4 per page and idx 6 give
				// slot 2. cnt_channel_onepage must be above 0.
				int monIdx = idx % cnt_channel_onepage;

				if (MonCtrl[monIdx] != null) {
					stopService(monIdx);
					MonCtrl[monIdx].onDisconnect();
					MonCtrl[monIdx] = null;
					// The old controller is stopped and disconnected before its slot gets a new
					// one built from the channel's own parameters.
					MonCtrl[monIdx] = new MonitorNetCtrl(eachParm[idx], this);
				}
				MonCtrl[monIdx].isChannelPicker = true;
				MonCtrl[monIdx].setSurface(new Surface(videoView[surfaceIdx].mSavedSurfaceTexture));
				MonCtrl[monIdx].Login();
			} else {
				setupTextureViewOne(surfaceIdx);
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
		} catch (IndexOutOfBoundsException ioob) {
			ioob.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void singleChannelTaskTimer(int mCtrlIdx, int eachParmIdxmCtrlIdx, boolean stopFlag, int surfaceIdx) {
		// Negative indexes are ignored, so callers may pass -1 for "no slot".
		if (mCtrlIdx < 0 || eachParmIdxmCtrlIdx < 0)
			return;

		try {
			if (stopFlag) {
				if (mTask[mCtrlIdx] != null) {
					mTimer[mCtrlIdx].cancel();
					mTimer[mCtrlIdx] = null;
					mTask[mCtrlIdx].cancel();
					mTask[mCtrlIdx] = null;
				}
			} else {
				if (mTimer[mCtrlIdx] != null) {
					if (mTask[mCtrlIdx] != null) {
						mTask[mCtrlIdx].cancel();
						mTask[mCtrlIdx] = null;
					}
					mTimer[mCtrlIdx].cancel();
					mTimer[mCtrlIdx] = null;
				}
				// A cancelled Timer cannot be scheduled again, so every start builds a new one.
				// Each slot keeps at most one timer.
				mTimer[mCtrlIdx] = new Timer();
				mTask[mCtrlIdx] = new MyTimerTask_MartEye(MonCtrl[mCtrlIdx], eachParm[eachParmIdxmCtrlIdx], this,
						eachParmIdxmCtrlIdx, surfaceIdx);
				// The first run comes after 5 s, then one every 7 s.
				mTimer[mCtrlIdx].schedule(mTask[mCtrlIdx], 5000, 7000);
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} catch (IndexOutOfBoundsException ioob) {
			ioob.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void startSingleChannel_Conn() {
		int midx = 0;
		if (cur_page > 0) {
			// Turns the channel number into a 1-based slot, e.g. 4 per page, page 1, channel 6
			// gives midx 2 and slot 1.
			midx = (int) (current_channel_number - (cur_page * cnt_channel_onepage));
		} else {
			midx = (int) current_channel_number;
		}
		if (midx >= cnt_channel_onepage)
			midx = cnt_channel_onepage;
		if (midx < 0)
			midx = 1;
		Log.d("WebEye_ActChannelPicker", "midx" + midx);
		if (MonCtrl[midx - 1] != null) {
			MonCtrl[midx - 1].stopService();
			MonCtrl[midx - 1] = null;
			// Records that a controller was stopped here, so that after login only the stream info
			// is requested again.
			bStopped = true;
		}
		MonCtrl[midx - 1] = new MonitorNetCtrl(parm, this);
		MonCtrl[midx - 1].isChannelPicker = false;
		int res = MonCtrl[midx - 1].Login();
		if (res != 0) {
			MonCtrl[midx - 1] = null;
			// runOnUiThread puts the toast on the UI thread whatever thread this runs on.
			runOnUiThread(new Thread(new Runnable() {
				public void run() {
					android.widget.Toast
							.makeText(getApplicationContext(),
									"Single" + " Channel " + getString(R.string.Failed_to_connect),
									android.widget.Toast.LENGTH_LONG)
							.show();
				};
			}));
		} else {
			if (bStopped) {
				bStopped = false;
				MonCtrl[midx - 1].requestStreamsInfo();
			} else
				MonCtrl[midx - 1].startService(parm);
			MonCtrl[midx - 1].serviceFlag = true;
		}
	}
}
