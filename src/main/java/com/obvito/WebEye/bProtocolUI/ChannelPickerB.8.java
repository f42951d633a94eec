package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.CustomViewActionInterface;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.MyGridItemAdapter;
import com.obvito.WebEye.R;
import com.obvito.WebEye.StreamInfo;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.bProtocol.EventInterface;
import com.obvito.WebEye.bProtocol.LayerLiveParser;
import com.obvito.WebEye.bProtocol.LayerP2P;
import com.obvito.WebEye.bProtocol.LayerPtzParser;
import com.obvito.WebEye.bProtocol.LayerWespEnum;
import java.util.Queue;

/**
 * Activity that shows live channels as a grid, as a single channel or as one service channel, and
 * drives PTZ control. Connections are stopped in onStop and restarted in onResume.
 */
public class ChannelPickerB extends Activity implements DiscoveryInterface,MonitorInterface,EventInterface,CustomViewActionInterface,SurfaceHolder.Callback, LifecycleEventObserver {
	// channel stuff
	static int column_size = 2;
	MyGridItemAdapter gia;
	int cnt_channel = 0;	// 總channel數
	int cnt_channel_onepage = 0;
	ChannelPickerB mypoint = this;
	public int service_channel = 0;
	public int single_channel = 0;
	JWebEyeParm parm;
	public JWebEyeParm[] eachParm;
	boolean bReconnect = true;
	private Bitmap scaled_l2oading;					// 載入連線圖
	private Bitmap l2oading, novideo_text, cannot_use_text;	//進行連線的圖，無訊號圖
	private Bitmap bmpDisabledChannel;
	private Bitmap displayimage;
	private Bitmap zoomed_image;
	Button btnList;
	private ImageButton btnCol1, btnCol2, btnCol3, btnCol4;
	private StreamInfo[] streams = null;
	private int[] signalFlag 		= null;
	private int[] cannotUseFlag 	= null;
	private int[] disabledFlag = null;
	private int[] channelNumber 	= null;			// channel[]的資料
	private boolean[] sensorStatus = null;
	private int[] unAuthRightFlagCount = null;
	private Handler waitingHandler;
	private boolean readyToGo;
	// PTZ stuff,
	private int current_channel_number;	// 目前顯示在螢幕上
	private LinearLayout tableJoystick;
	private Button btnPtzCLOSE;
	Context pickerContext;
	// Lifecycle stuff
	private boolean bResume;
	private boolean bResumePtz;
	private ImageButton btn1;
	private int ptzButtonClicked;
	private int changeChannelNum;
	private boolean channelPickerFirstTime;

	private boolean bUseTextureView;
	private boolean bUseHWDecode;

	private LinearLayout aiScroll_layout;
	private int initHwActiveLayout_index;
	private int initHwVisibleLayout_index;

	private int PTZmode;

	private FrameLayout[] hwVideoParentlayout;
	private TextView[] hwVideoChText;
	private TextView[] hwVideoSpace;
	private TextureView[] hwVideoView;
	private FrameLayout[] hwVideolayout;
	private ImageView[] hwVideoimageView;
	private VideoViewManager[] videoView;

	private Queue relayCmdQueue;
	private ContentObserver rotationObserver;


	public LayerLiveParser layerliveCtrlService;
	public LayerLiveParser layerliveCtrlSingle;

	public LayerLiveParser layerliveCtrl[];
	public LayerLiveParser layerliveCtrl_M;


	public LayerPtzParser layerPtzCtrl;

	/**
	 * Only drops the references to the per-channel arrays and views so they can be collected.
	 * Called from onDestroy after destroyBitmap.
	 */
	private void destroyArray(){
		if(streams!=null)				streams = null;
		if(signalFlag!=null)			signalFlag = null;
		if(cannotUseFlag!=null)			cannotUseFlag = null;
		if(unAuthRightFlagCount!=null)	unAuthRightFlagCount = null;
		if(disabledFlag!=null)			disabledFlag = null;
		if(channelNumber!=null)			channelNumber = null;
		if(sensorStatus!=null)			sensorStatus = null;
		if(videoView!=null)				videoView = null;
		if(hwVideoParentlayout!=null)	hwVideoParentlayout = null;
		if(hwVideoChText!=null)			hwVideoChText =null;
		if(hwVideoSpace!=null)			hwVideoSpace = null;
		if(hwVideoView!=null)			hwVideoView = null;
		if(hwVideolayout!=null)			hwVideolayout = null;
		if(hwVideoimageView!=null)		hwVideoimageView = null;
	}

	/**
	 * Each bitmap is recycled and its field cleared. An exception is only logged, but it skips the
	 * bitmaps after the one that failed.
	 */
	private void destroyBitmap(){
		try {
			if(scaled_l2oading!=null){
				synchronized (scaled_l2oading) {
					if(scaled_l2oading!=null){
						synchronized (scaled_l2oading) {
							scaled_l2oading.recycle();
							scaled_l2oading=null;
						}
					}
				}
			}

			if(l2oading!=null){
				synchronized (l2oading) {
					if(l2oading!=null){
						synchronized (l2oading) {
							l2oading.recycle();
							l2oading=null;
						}
					}
				}
			}

			if(novideo_text!=null){
				synchronized (novideo_text) {
					if(novideo_text!=null){
						synchronized (novideo_text) {
							novideo_text.recycle();
							novideo_text=null;
						}
					}
				}
			}

			if(cannot_use_text!=null){
				synchronized (cannot_use_text) {
					if(cannot_use_text!=null){
						synchronized (cannot_use_text) {
							cannot_use_text.recycle();
							cannot_use_text=null;
						}
					}
				}
			}

			if(bmpDisabledChannel!=null){
				synchronized (bmpDisabledChannel) {
					if(bmpDisabledChannel!=null){
						synchronized (bmpDisabledChannel) {
							bmpDisabledChannel.recycle();
							bmpDisabledChannel=null;
						}
					}
				}
			}
			if(this.displayimage!=null){
				synchronized (this.displayimage) {
					if(this.displayimage!=null){
						synchronized (this.displayimage) {
							this.displayimage.recycle();
							this.displayimage=null;
						}
					}
				}
			}

			if(this.zoomed_image!=null){
				synchronized (this.zoomed_image) {
					if(this.zoomed_image!=null){
						synchronized (this.zoomed_image) {
							this.zoomed_image.recycle();
							this.zoomed_image=null;
						}
					}
				}
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	private ProgressDialog mProgressDialog;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown in service-channel mode.
		if(service_channel ==1)
			return false;

		// Items 1 to 4 are labelled with the column count equal to their id; item 5 is refresh.
		menu.add(Menu.NONE, 1, Menu.NONE, "1 column");
		menu.add(Menu.NONE, 2, Menu.NONE, "2 columns");
		menu.add(Menu.NONE, 3, Menu.NONE, "3 columns");
		menu.add(Menu.NONE, 4, Menu.NONE, "4 columns");
		menu.add(Menu.NONE, 5, Menu.NONE, "refresh");
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Order matters: bitmaps and arrays are released first, then every parser is fully
	 * disconnected. The P2P layer is deinitialized last. super.onDestroy sits outside the try so
	 * it runs even if cleanup throws.
	 */
	@Override
	protected void onDestroy() {
		try {
            getContentResolver().unregisterContentObserver(rotationObserver);

			if (gia != null) {
				gia.destroyImages();
				gia = null;
			}
			if(this.relayCmdQueue!=null) this.relayCmdQueue=null;
			if(this.videoView!=null) this.videoView=null;

			destroyBitmap();
			destroyArray();

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			DisconnectAll(true);

			if (LayerP2P.getInstance() != null) {
				synchronized (LayerP2P.getInstance()) {
					// bDiscover is reset so the next onResume goes through discovery again.
					LayerP2P.getInstance().Deinitialize("Live Destroy");
					LayerWespEnum.bDiscover = false;
				}
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

    @Override
	protected void onResume() {
		super.onResume();
		Utility.bListBackPress = false;
		if (Utility.isFingerAuth(mypoint)) {
			Utility.bFingerState = true;
			finish();
		}
        // bDiscover false means discovery has not run yet, so the loading dialog is shown (only on
        // the first resume) and discovery is requested. Otherwise the existing connections are
        // restarted for the current view mode.
        if (!LayerWespEnum.bDiscover) {
            if (channelPickerFirstTime) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog = ProgressDialog.show(mypoint, "", "loading ... ", true);
                        mProgressDialog.setCancelable(true);

                        // dismiss the dialog once ready, otherwise check again later
                        waitingHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        if (readyToGo) {
                                            mProgressDialog.dismiss();
                                        } else {
                                            waitingHandler.sendEmptyMessageDelayed(0, 1000);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 2000);
                    }
                });
                channelPickerFirstTime = false;
            }
            bResume = true;
            bResumePtz = true;
            // Forces the layout to be recomputed from the current system configuration before
            // discovery starts.
            onConfigurationChanged(Resources.getSystem().getConfiguration());

            RequestP2PDiscover();
        } else {

            if (PTZmode == 4) {
                if( layerPtzCtrl == null ){
                    // current_channel_number is 1-based, so channel 1 uses eachParm[0].
                    layerPtzCtrl = new LayerPtzParser(eachParm[current_channel_number-1], 1);
                }
                layerPtzCtrl.Login();
            }

            // If the joystick was left open, closing it and clicking btn1 again rebuilds the PTZ
            // panel after the new login.
            if (PTZmode == 4 && tableJoystick.getVisibility() == View.VISIBLE) {
                btnPtzCLOSE.callOnClick();
                btn1.callOnClick();
            }

            if (service_channel == 0) {
                if (bUseTextureView) {
                    initHwActiveLayout_index = 0;
                    initHwVisibleLayout_index = 0;
                    if (aiScroll_layout != null) {
                        aiScroll_layout.setVisibility(View.GONE);
                    }

                    startService();
                } else {

                    if (cnt_channel == 1) {

                        if (changeChannelNum == 0) {
                            startMonitorPage(1);
                        } else {
                            startSingleChannel_Conn();
                        }
                    } else {
                        if (single_channel == 0) {
                            // onStop cleared bReconnect, so it is set again before the streams
                            // restart.
                            bReconnect = true;
                            startService();

                            if (!bUseTextureView) {
                                Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                                gia.setSize(column_size, display);
                            }

                            if (aiScroll_layout != null) {
                                aiScroll_layout.setVisibility(View.GONE);
                            }
                        } else {
                            startSingleChannel_Conn();
                        }

                    }
                }
            } else {
                startServiceChannel();
            }

            // Any loading dialog is dismissed once the reconnect has been started.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                }
            });
        }
	}

	// when the back button is pressed, close the dialog
	@Override
	public void onBackPressed() {
		// A loading dialog still showing when back is pressed is treated as a failed connection.
		if(mProgressDialog!=null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
			Toast.makeText(pickerContext, R.string.Library_Failed_to_connect, Toast.LENGTH_LONG).show();
		}

		try {
			// From single-channel view, back returns to the grid by replaying the button for the
			// current column_size. Otherwise it acts as the list button. super.onBackPressed is
			// never called, so back does not finish the activity here.
			if(single_channel==1){
				if(column_size==1){
					btnCol1.callOnClick();
				}else if(column_size==2){
					btnCol2.callOnClick();
				}else if(column_size==3){
					btnCol3.callOnClick();
				}else if(column_size==4){
					btnCol4.callOnClick();
				}
			}
			else
				btnList.callOnClick();

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	@Override
	protected void onUserLeaveHint() {
		// Parameters are saved when the user leaves with the home button.
		Utility.saveParamToFile(this, parm);
		Log.d("WebEye_ActChannelPicker_B", "Home Button Touch");
		super.onUserLeaveHint();
	}

    @Override
    protected void onPause() {
        // Cleared so the loading poll cannot dismiss its dialog on stale readiness after a pause.
        readyToGo = false;
        super.onPause();
    }

	/**
	 * Sound and microphone are forced off and PTZ is stopped before streams are stopped. Every
	 * grid branch calls DisconnectAll(false), which keeps the parsers for onResume. The service
	 * channel is disconnected and released instead.
	 */
	@Override
    protected void onStop() {
        try {
            bResume = false;
            bResumePtz = false;
            bReconnect = false;
            // 進到其他頁面要強制關聲音
            audioOnCheck(true);
            micOnCheck(true);

            ptzButtonClicked = 0;
            PTZStop();
            if (service_channel == 0) {
                if (bUseTextureView) {
                    DisconnectAll(false);
                } else {
                    if (single_channel == 0) {
                        DisconnectAll(false);
                    } else {
                        DisconnectAll(false);
                    }
                }
            } else {
                stopServiceChannel();
                if (layerliveCtrlService != null) {
                    synchronized (layerliveCtrlService) {
                        layerliveCtrlService.onDisconnect();
                        layerliveCtrlService = null;
                    }
                }
            }
            if (!bUseHWDecode) {
                if (single_channel == 1) {
                    setAiClose();
                }
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
	}

    /**
     * With bDisconnect true, each parser is disconnected and released. With false, only its stream
     * is stopped via stopService(i) so the parser can be reused on resume. Only the first
     * cnt_channel_onepage slots are visited. layerliveCtrl_M and layerliveCtrlSingle are always
     * fully released, whatever the flag.
     */
    private void DisconnectAll(boolean bDisconnect) {
        try {
            stopAllTimer();
            for (int i = 0; i < cnt_channel_onepage; i++) {

                if (layerliveCtrl[i] != null) {
                    synchronized (layerliveCtrl[i]) {
                        // Checked again inside the lock because another thread may have cleared
                        // the slot between the outer check and acquiring the lock.
                        if (layerliveCtrl[i] != null) {
                            if (bDisconnect) {
                                layerliveCtrl[i].onDisconnect();
                                layerliveCtrl[i] = null;
                            } else {
                                stopService(i);
                            }
                        }
                    }
                }
            }

			if (layerliveCtrl_M != null) {
				layerliveCtrl_M.onDisconnect();
				layerliveCtrl_M = null;
			}

			if (layerliveCtrlSingle != null) {
				layerliveCtrlSingle.onDisconnect();
				layerliveCtrlSingle = null;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * An existing service parser is stopped and reused; otherwise a new one is made with
	 * isChannelPicker off. Login returns 0 on success. On any other value the parser is dropped,
	 * so the next call builds a fresh one.
	 */
	public void startServiceChannel() {
		try {

			if (layerliveCtrlService != null) {
				stopServiceChannel();
			} else {
				if (layerliveCtrlService == null) {
					layerliveCtrlService = new LayerLiveParser(parm, 1, this);
				}
				layerliveCtrlService.isChannelPicker = false;
			}

			int ret = layerliveCtrlService.Login();
			if (ret != 0) {
				layerliveCtrlService = null;
				// The toast is posted to the UI thread so this method can be called from a worker
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mypoint.pickerContext, "Service Channel " + getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
					}
				});
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
