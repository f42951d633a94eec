package com.obvito.WebEye;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;

@SuppressWarnings("deprecation")
public class ChannelPicker_Playback extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener,
		SurfaceHolder.Callback, LifecycleEventObserver {
	private static int nVideoout = 0;
	int cur_page = 0;
	int     cnt_channel_onepage = 0;
	ChannelPicker_Playback mypoint = this;
	public JWebEyeParm[]	    eachParm;
	SurfaceView imageView ;
	private int single_channel = 0; //0 multi 1 single
	boolean bReconnect = true;
	private boolean single_load = false;	
	JWebEyeParm parm ;
	private PlaybackNetCtrl MonCtrl;
	TextView txtTimestr;
	private int current_channel_number;

	public int currentStream;

	MyGridItemAdapter gia;
	private LinearLayout gridLayout;
	String mDivisionText;

	public long refresh_timer;

	Rect src;
	
	private AiOverlayDetect aiBindingBoxView;
	
	private int[] speed;

	private boolean dZoom_useable;
	private int dZoom_mode;
	SurfaceHolder holder;
	Canvas c;
	private boolean dZoom_Novideo;
	private boolean swipe_YN;
	public long bMultitoSingle_timer;

	private long g_ui_current_time;

	private int current_speed;
	private Button btnAi;
	private ImageView aiLeft_arrow, aiRight_arrow;
	private AiOverlayScroll aiOverlay_scroll;
	private int maxScrollX;
	private boolean bAiOrientationChange;
	boolean isAudioOn;
	private byte[] displayAiData;
	private boolean bUseAi;
	int playspeed;
	private int playTime;
	private String str_speed;
	int play_mode;
	private long img_time;
	private Bitmap image;
	private Handler connectionfailhandler;
	private Handler streamHandle;

	private TextureView[] hwVideoView;
	private ImageView imgview_single;
	private int bLoadtext = 0;
	private boolean bReceiveErr = false;
	private QuickAction menuAI;
	private Handler handler;
	private boolean bUseTextureView = false;
	private boolean bUseHWDecode = false;
	private VideoViewManager[] videoView;

	/**
	 * The menu is rebuilt on each call. Item id 0 is show and id 1 is hide.
	 */
	private void initializeAiMenu() {
		if(menuAI != null) {
			menuAI = null;
		}
		ActionItem menuOptShow = new ActionItem(0, mypoint.getString(R.string.TitleAiTextShow), null);
		ActionItem menuOptHide = new ActionItem(1, mypoint.getString(R.string.TitleAiTextHide), null);
		
		if(menuAI == null) {
			menuAI = new QuickAction(this, 1);
		}
		menuAI.addActionItem(menuOptShow);
		menuAI.addActionItem(menuOptHide);
		
		if(menuAI != null) {
			menuAI.setOnActionItemClickListener(menuAI_Clicked);
		}			
	}
	private QuickAction.OnActionItemClickListener menuAI_Clicked;

	public void btnAi(View v) {
		try {	
			if(!bUseAi) {
				Toast.makeText(getApplicationContext(), getString(R.string.TitleAiNotUseText), Toast.LENGTH_LONG).show();
				return;
			}
			if(aiBindingBoxView == null)
				return;
			
			// The AI menu only toggles in single-channel mode. In multi mode the click does
			// nothing.
			if(single_channel == 1) {
				if(!menuAI.IsShow()) {
					menuAI.show(v);
				}
				else {
					menuAI.close();
				}
			}
			else {
				return;
			}
		}catch(NullPointerException e) {
			e.printStackTrace();
		}
		catch(IllegalStateException e) {
			e.printStackTrace();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setAiScroll(final int orientation) {		
		// Arrow visibility must change on the UI thread.
		runOnUiThread(new Thread(new Runnable() {
			@Override
			public void run() {
				// ai 스크롤 표시
				maxScrollX = aiOverlay_scroll.getChildAt(0).getMeasuredWidth() - aiOverlay_scroll.getMeasuredWidth();
				
				// 가로일 때 왼쪽 화살표
				if(bAiOrientationChange && orientation == Configuration.ORIENTATION_LANDSCAPE) {
					maxScrollX = 0;
					aiOverlay_scroll.scrollTo(0, 0);
					bAiOrientationChange = false;
				}
				else if(bAiOrientationChange && orientation == Configuration.ORIENTATION_PORTRAIT) {
					maxScrollX = 10;
					aiOverlay_scroll.scrollTo(0, 0);
					bAiOrientationChange = false;
				}
				
				// 가로 스크롤 크기가 0보다 작으면 화살표 둘다 비표시
				if(maxScrollX <= 0) {
					if (aiLeft_arrow.getVisibility() == View.VISIBLE)
				    	aiLeft_arrow.setVisibility(View.GONE);
				    if (aiRight_arrow.getVisibility() == View.VISIBLE)
				    	aiRight_arrow.setVisibility(View.GONE);
				    return;
				}
				
				// 스크롤 값에 따른 좌우 화살표 처리
			    if (aiOverlay_scroll.getScrollX() == 0) {
			    	if (aiLeft_arrow.getVisibility() == View.VISIBLE)
			    		aiLeft_arrow.setVisibility(View.GONE);
			        if (aiRight_arrow.getVisibility() == View.GONE)
			        	aiRight_arrow.setVisibility(View.VISIBLE);
			    } else if (aiOverlay_scroll.getScrollX() == maxScrollX) {
			    	if (aiLeft_arrow.getVisibility() == View.GONE)
			    		aiLeft_arrow.setVisibility(View.VISIBLE);
			        if (aiRight_arrow.getVisibility() == View.VISIBLE)
			        	aiRight_arrow.setVisibility(View.GONE);
			    } else {
			    	if (aiLeft_arrow.getVisibility() == View.GONE)
			    		aiLeft_arrow.setVisibility(View.VISIBLE);
			        if (aiRight_arrow.getVisibility() == View.GONE)
			        	aiRight_arrow.setVisibility(View.VISIBLE);
			    }
			}
		}));
	}
	
	private void drawImage() {
		try {
			if (single_channel == 1) {
				if (image != null) {
					// Locks the bitmap also locked by the redraw in case 11.
					synchronized (image) {
						if (dZoom_mode == 10) {
							setBitmapSingle(image, holder, c, parm);
							single_load = true;
						}
						// The first frame in single mode sets up digital zoom once. Without a
						// source rect, zoom stays disabled.
						if (!single_load) {
							single_load = true;
							if (src != null) {
								dZoomInit();
							} else {
								dZoom_useable = false;
							}
						}
					}
				} else {
					drawL2oading(holder, c, parm);
				}
			} else {
				long current_time = System.currentTimeMillis();
				long diff = current_time - refresh_timer;
				// The multi-channel grid is redrawn at most once per 200 ms, whatever the frame
				// rate.
				if (diff <= 200) {
					;
				} else {
					refresh_timer = current_time;
					gia.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {}
	}

	@Override
	public void setStreamTransition(final JWebEyeParm mParm) {
		// arg2 carries the monitor number. The stream handler only refreshes the stream button
		// text.
		streamHandle.obtainMessage(0, 0, mParm.monNum).sendToTarget();
		Log.e("WebEye_ActChannelPicker_PB", "Error : Stream info not found");
	}

	private void handleStreamMessage(Message msg) {
		setStreamBtnTxt();
	}
	@Override
	public Handler getHandler() {
		return handler;
	}
	private void handleMessage(Message msg) {		
		// Any message clears the no-video zoom flag, including ones that only redraw text.
		dZoom_Novideo = false;

		switch(msg.what){
			case -1: {
				// stream header could not be read
				playspeed = 7;
				str_speed = "1";
				if(bUseHWDecode) {
					// Marks the receive error so that case 20 skips hwDivisionLayout when the
					// division is rebuilt.
					bReceiveErr = true;
					sendDivChangeMsg();
					closeStreamMenu();
				}
				else {
					if(single_channel == 0) {
						// Java's remainder keeps the dividend's sign, so arg2 of 0 gives -1 and is
						// rejected below. Example: arg2 5 with 4 channels per page gives idx 0.
						int idx = ((msg.arg2 - 1) % cnt_channel_onepage);
						if(idx < 0 || idx >= cnt_channel_onepage) {
							return;
						}
						if(MonCtrl != null) {
							MonCtrl.onDisconnect();
							MonCtrl = null;
							
							startService();	
							if(gia != null) {
								gia.notifyDataSetChanged();
							}
						}
					}
					else {
						startSingleChannel_Conn();
						Log.e("WebEye_ActChannelPicker_PB","MULTIPB : readHeader fail");
					}
				}
				// Only this case and 16 break out of the switch to refresh the grid at the end;
				// every other case returns.
				break;
			}
			case 24:
				processStartMsg();
				return;
			case 1: {
				if(Utility.this_pkname.equals("WG_KPS") && imgview_single.getVisibility() == View.VISIBLE) {
					imgview_single.setVisibility(View.GONE);
				}
				drawImage();
				if(aiBindingBoxView != null && single_channel == 1) {
					aiBindingBoxView.bDrawImage = true;
					setAiDataDraw(displayAiData);
				}
				return;
			}
			case 2:
				if(bReconnect && MonCtrl.startService(parm, 0) != 0) {
					MonCtrl = null;
				}
				return;
			case 3: {
				// no video on the single channel
				if(single_channel == 1) {
					final int msg_channel = msg.arg1;
					if(Utility.this_pkname.equals("WG_KPS")) {
						singleDrawNovideo();
						// For WG_KPS, no-video messages alternate: the first shows the loading
						// text and returns, the next shows "No Video" and resets the counter.
						if(bLoadtext == 0) {
							txtTimestr.setText("Ch " + msg_channel +" " + getString(R.string.Video_Loading));
							bLoadtext++;
							return;
						}
						else {
							bLoadtext = 0;
						}
						txtTimestr.setText("Ch " + msg_channel +" " + "No Video");
					}
					else {
						txtTimestr.setText("Ch " + msg_channel +" " + "No Video");
					}
				}
				return;
			}
			case 6: {
				if(!bReconnect) {
					return;
				}
				if(single_channel == 0) {
					int idx = ((msg.arg2 - 1) % cnt_channel_onepage);
					if(idx < 0 || idx >= cnt_channel_onepage) {
						return;
					}
					if(MonCtrl != null) {
						MonCtrl.onDisconnect();
						MonCtrl = null;
						if(bUseTextureView) {
							int pid_index = msg.arg2 - 1;
							// pid_index 0 maps to tile 0. Example: pid_index 5 with 4 channels per
							// page maps to tile 1. Case 21 reopens that tile after 200 ms.
							int mon_index = (pid_index == 0) ? 0 : pid_index % cnt_channel_onepage;
							Message tmpMsg = Message.obtain(handler, 21, pid_index, mon_index);
							handler.sendMessageDelayed(tmpMsg, 200);
						}
						else {
							startService();
							gia.notifyDataSetChanged();
						}
					}
				}
				else {
					startSingleChannel_Conn();
					Log.e("WebEye_ActChannelPicker_PB", "PCW_V44 : MSG_IS_NET_ERROR");
				}
				// falls through to the reconnect handling
			}
			case 22: {
				if(single_channel == 0) {
					int idx = ((msg.arg2 - 1) % cnt_channel_onepage);
					if(idx >= 0 && idx < cnt_channel_onepage && MonCtrl != null) {
						// Locks the controller so it is stopped and disconnected as one step
						// before the reference is dropped.
						synchronized(MonCtrl) {
							stopService();
							MonCtrl.onDisconnect();
						}
						MonCtrl = null;
						if(bUseTextureView) {
							int pid_index = msg.arg2 - 1;
							int mon_index = (pid_index != 0) ? pid_index % cnt_channel_onepage : 0;
							Message tmpMsg = Message.obtain(handler, 21, pid_index, mon_index);
							handler.sendMessageDelayed(tmpMsg, 200);
							return;
						}
						startService();
						gia.notifyDataSetChanged();
					}
					return;
				}
				startSingleChannel_Conn();
				Log.e("WebEye_ActChannelPicker_PB", "PCW_V44 : MSG_NET_RECONNECT");
				return;
			}
			case 7:
				changeSingleChannel(msg.arg1);
				return;
			case 8:
			case 9:
			case 10:
				settimeText(String.valueOf(current_channel_number), img_time);
				return;
			case 11: {
				if(this.image != null) {
					Log.d("WebEye_ActChannelPicker_PB", "MSG_REDRAW");
					if(Utility.this_pkname.equals("WG_KPS")) {
						if(imgview_single.getVisibility() == View.VISIBLE) {
							imgview_single.setVisibility(View.GONE);
						}
					}

					synchronized (image) {
						Bitmap tmpBitmap = Bitmap.createScaledBitmap(image, image.getWidth(), image.getHeight(), false);
						if(single_channel == 1) {
							setRectServiceChannel(parm);
							RefreshRect(tmpBitmap.getWidth(), tmpBitmap.getHeight() );
							displayImage(tmpBitmap, false, parm.channelNum, g_ui_current_time, 0, true, null);
						}
						else {
							for(int i = 0; i < cnt_channel_onepage; i++) {
								setRect(eachParm[i]);
								RefreshRect(tmpBitmap.getWidth(), tmpBitmap.getHeight() );
								displayImage(tmpBitmap, false, eachParm[i].channelNum, g_ui_current_time, 0, true, null);
							}
						}
					}
				}
				return;
			}
			case 16:
				break;
			case 17: {
				if (image != null) {
					RefreshRect(image.getWidth(), image.getHeight());
				}
				if (msg.arg1 == 1) {
					dZoomInit();
				}
				return;
			}
			case 18:
				changeTextureViewSize(getResources().getConfiguration().orientation);
				return;
			case 19:
				FillChannelText(msg.arg1, msg.arg2);
				return;
			case 20: {
				clearChannelText();	
				clearTextureView();	
				if(Utility.this_pkname.equals("WG_KPS")) {
					changeTextureViewSize(getResources().getConfiguration().orientation);
				}
				startService();
				if(!bReceiveErr) {
					hwDivisionLayout();	
				}
				return;
			}
			case 21: {
				int pid_index = msg.arg1;
				int mon_index = msg.arg2;
				try {
				// mon_index must be within both hwVideoView and videoView. A saved surface texture
				// is reused, and otherwise the tile's TextureView is set up again.
				if(hwVideoView != null && hwVideoView[mon_index] != null) {
					clearSurface(hwVideoView[mon_index].getSurfaceTexture());			        
					if(videoView[mon_index] != null &&
					  (videoView[mon_index].mSavedSurfaceTexture != null)) {
						startService(pid_index, new Surface(videoView[mon_index].mSavedSurfaceTexture));
					}
					else
					    setupTextureViewOne(mon_index);
					}
				}
				catch(NullPointerException e) {
					e.printStackTrace();
				}
				catch(IllegalArgumentException e) {
					e.printStackTrace();
				}
				catch(RuntimeException e) {
					e.printStackTrace();
				}
				catch(Exception e) {
					e.printStackTrace();
				}	
				return;
			}
			default:
				return;
		}
		if(gia != null) {
			gia.notifyDataSetChanged();
		}
	}
	
	private void startMonitorPage(int channelid) {
		if(isAudioOn) {
			stopAudio();
		}
		
		// Stops the running stream before the channel changes. Message 7 then runs
		// changeSingleChannel.
		if(MonCtrl != null) {
			MonCtrl.stopService();		
		}
		
		current_channel_number = channelid;
		
		if(MonCtrl == null) {
			startSingleChannel_Conn();
		}

		MonCtrl.isChannelPicker = false;
		swipe_YN = false;

		Message tmpMsg1 = handler.obtainMessage(7, current_channel_number, 0);
		handler.sendMessage(tmpMsg1);
	}

	private void changeSingleChannel(int channelid) {
		single_channel = 1;
		int ch = current_channel_number;
		// ch is taken from the previous channel before it is replaced below. It is that channel's
		// 1-based slot on the current page. Example: page 1, 4 per page, channel 6 gives slot 2,
		// so myImage[1].
		if(cur_page > 0) ch = current_channel_number - cur_page * cnt_channel_onepage;
		if(ch >= cnt_channel_onepage) ch = cnt_channel_onepage;
		if(ch < 0) ch = 1;
		
		bMultitoSingle_timer = System.currentTimeMillis();
		// The TextureView path opens a separate single-channel view and leaves the grid untouched.
		if(bUseTextureView) {
			closeDivisionMenu();
			openSinalgeChannelActivity(channelid);
			return;
		}
		
		gridLayout.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);
		clearImageView();
		parm.channelNum = channelid;
		current_channel_number = channelid;
		
		mDivisionText = String.format("CH %d", channelid);
		
		if(Utility.this_pkname.equals("WG_KPS")) {
			displayServiceChannel(null, true, current_channel_number, 0, 0, false);
		}
		else {
			displayServiceChannel(gia.myImage[ch-1], true, current_channel_number, 0, 0, false);
		}
		startSingleChannel(current_channel_number);
	}

	private void startSingleChannel(int select_ch) {
		
		setAiClose();
		setAiScroll(Configuration.ORIENTATION_UNDEFINED);
		
		current_channel_number = select_ch;

		if(MonCtrl == null) {
			startSingleChannel_Conn();
		}
		else {
			if(!MonCtrl.chkLogin) {
				startSingleChannel_Conn();
			}
			else {
				// The target stream is always the opposite of currentStream: 1 gives 0, any other
				// value gives 1.
				if(currentStream == 1) MonCtrl.targetStream = 0;
				else MonCtrl.targetStream = 1;

				if (nVideoout == 1){
					processStartMsg();
				}

				MonCtrl.isChannelPicker = false;
				MonCtrl.curr_page = cur_page;
				MonCtrl.onepage_ch_count = 1;
				MonCtrl.preserveQueue(false);
				// Only modes 34 and 41 resume at the last frame time. Every other mode switches to
				// 35 and starts at time 0.
				if (play_mode != 34 && play_mode != 41) {
					play_mode = 35;
					MonCtrl.mPlayMode = 0;
					MonCtrl.playTime = 0;
					// eachParm is indexed by the 1-based channel number minus one.
					MonCtrl.startService(eachParm[current_channel_number - 1], MonCtrl.mPlayMode);
				} else {
					play_mode = 34;
					MonCtrl.mPlayMode = 1;
					if (img_time > 0) {
						// img_time is in milliseconds. Example: 12345 gives playTime 12 and
						// mplayTime 345.
						MonCtrl.playTime = (int) (img_time / 1000);
						MonCtrl.mplayTime = (int) (img_time % 1000);
					}
					else
						MonCtrl.playTime = 0;
					
					// playspeed indexes speed, and case -1 resets it to 7.
					current_speed = speed[playspeed];
					MonCtrl.startService(eachParm[current_channel_number - 1], MonCtrl.mPlayMode, current_speed);
				}
				setLayout(30);
			}
			runOnUiThread(new Thread(new Runnable() {
				@Override
				public void run() {
					settimeText(String.valueOf(current_channel_number), img_time);
				}
			}));
		}
	}

	private void startSingleChannel_Conn() {	
		if(MonCtrl != null) {
			stopService();
		}
		// Builds a controller for a single channel over parm. It covers one channel on the current
		// page.
		MonCtrl = new PlaybackNetCtrl(parm);
		PlaybackNetCtrl currMonCtrl = MonCtrl;
		currMonCtrl.onepage_ch_count = 1;
		currMonCtrl.curr_page = cur_page;
		currMonCtrl.image_decoder = new ImageDecoder[currMonCtrl.onepage_ch_count];
		currMonCtrl.eachParm = new JWebEyeParm[currMonCtrl.onepage_ch_count];
		currMonCtrl.eachParm[0] = parm;
		currMonCtrl.callActivity = this;
		// On login failure the controller is dropped and the activity finishes. Channel 1 also
		// reports the failure through connectionfailhandler.
		if(currMonCtrl.Login() != 0){
			MonCtrl = null;
			if(eachParm[current_channel_number].channelNum == 1){
				connectionfailhandler.obtainMessage(3, eachParm[current_channel_number].channelNum, -1, null).sendToTarget();
			}
			finish();
		}
	}

	private void processStartMsg(){
		if(this.single_channel == 1) {
			// Picks the same inverted stream as startSingleChannel and loads the matching playback
			// stream info into parm.
			if(currentStream == 1) {
				MonCtrl.targetStream = 0;
				parm.setStreamInfo(parm.playbackstream2);
			} else {
				MonCtrl.targetStream = 1;
				parm.setStreamInfo(parm.playbackstream1);
			}
			setStreamBtnTxt();
			setRectServiceChannel(parm);
		}
	}
	
	public void setStreamInfo(int stream_mode) {
		// Any non-zero mode selects stream 1.
		if(stream_mode == 0) {
			streamChange(0, false);
		} else {
			streamChange(1, false);
		}
	}
	
}
