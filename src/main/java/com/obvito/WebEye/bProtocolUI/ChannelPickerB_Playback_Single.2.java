package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.AiOverlayDetect;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.PlaybackInterface;
import com.obvito.WebEye.R;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.ZoomableTextureView;
import com.obvito.WebEye.bProtocol.LayerP2P;
import com.obvito.WebEye.bProtocol.LayerPlaybackParser;
import com.obvito.WebEye.bProtocol.LayerWespEnum;
import com.obvito.WebEye.unitData;

public class ChannelPickerB_Playback_Single extends Activity implements PlaybackInterface,
        DialogInterface.OnDismissListener, GestureDetector.OnGestureListener, SurfaceHolder.Callback, DiscoveryInterface, LifecycleEventObserver
{
	private AiOverlayDetect aiBindingBoxView;
	Canvas drawCanvas;
    TextView divText;
	SurfaceHolder holder1;
    private Bitmap l2oading;
	private LayerPlaybackParser layerPlaybackCtrl;
    private ProgressDialog mProgressDialog;
    private TextView myTV;
	public String str_message;
	private byte[] displayAiData = null;

	private JWebEyeParm parm = null;
	private Bitmap image = null;

	private	int ori_cnt_channel = 0;
	/**
	 * Handed to LayerP2P as its context in RequestP2PDiscover.
	 */
	private ChannelPickerB_Playback_Single mypoint = this;
	private boolean bReconnect = true;
	/**
	 * dZoom_mode 10 is the only value that lets case 1 draw frames.
	 */
	private int dZoom_mode = 10, channel_picker = 0, use_hw_decoder = 0;

	private VideoManager videoView = null;
	private FrameLayout videoLayout1 = null;
	ZoomableTextureView textureView1 = null;
	private boolean bLandscape = false;

	private int nhwState = 0;

	String mDivText = "";
	private ImageView imgview_single = null;
	private boolean single_load = false;
	private boolean finish_toast = false;
	private int playTime = 0;

	int play_mode = 35;
	private boolean readyToGo = false;

	public Activity activity = this;
	public unitData deviceInfo = new unitData();

	// Messages are dispatched on arg1
	final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int what = msg.arg1;

			switch (what)
			{
			case 1:

			// Frames are drawn only while dZoom_mode is 10. Without an image, the loading bitmap
			// is drawn instead.
			if (dZoom_mode == 10)
			{
				if (image != null)
				{
					// Drawing holds the bitmap's monitor. Any code that also locks image waits
					// until the frame is drawn.
					synchronized (image)
					{
						setBitmap(image, holder1, drawCanvas, parm);
						single_load = true;
					}
				}
				else
				{
					drawL2oading(holder1, drawCanvas, parm);
				}
			}

			if(aiBindingBoxView != null)
			{
				aiBindingBoxView.bDrawImage = true;
				setAiDataDraw(displayAiData);
			}

				break;

            case 2:
            {
                if(bReconnect==true)
                {
                    int ret = layerPlaybackCtrl.startService(parm, 0, 1);
                    drawL2oading(holder1, drawCanvas, parm);
                    // A failed start clears the controller. After that, case 6 no longer
                    // reconnects, and case 153 starts a new service instead of reusing this one.
                    if(ret != 0) layerPlaybackCtrl = null;
                }
                break;
            }
            case 3:
            {
                // Acts only when hardware decoding is on. For any other package, it writes "No
                // Video" on the surface.
                if(Utility.this_pkname.equals("WG_KPS"))
                {
                    if(use_hw_decoder != 0)
                    {
                        singleDrawNovideo(1);
                    }
                }
                else
                {
                    if(use_hw_decoder != 0)
                    {
                        setText("No Video", holder1, drawCanvas, parm);
                    }
                }
                break;
            }
            case 6:
            {
					if(bReconnect==true)
					{
						if(layerPlaybackCtrl != null)
						{
							// The controller is dropped before restarting. Software decoding waits
							// 200 ms and then posts 153. With the controller now null, 153 builds
							// a fresh Surface from textureView1 and starts a new service. Hardware
							// decoding restarts straight away.
							layerPlaybackCtrl.onDisconnect();
							layerPlaybackCtrl = null;

							if(use_hw_decoder == 0)
							{
								Message msg1 = handler.obtainMessage();
								msg1.arg1 = 153;
								msg1.arg2 = parm.channelNum;
								handler.sendMessageDelayed(msg1, 200);
							}
							else
							{
								startService(parm);
							}
						}
					}
					break;
				}

				case 7:
					streamChanged(msg.arg2);
					break;
				case 8:
					setText(str_message, holder1, drawCanvas, parm);
					break;
                case 9:
                    setText(str_message, holder1, drawCanvas, parm);
                    break;
                case 10:
                    setText(str_message, holder1, drawCanvas, parm);
                    break;

                case 11:
                    if (image != null) {
                        synchronized (image) {
                            Bitmap tempBitmap = Bitmap.createScaledBitmap(image, image.getWidth(), image.getHeight(), false);
                            setRect(parm);
                            RefreshRect(tempBitmap.getWidth(), tempBitmap.getHeight());
                            displayImage(tempBitmap, true, parm.channelNum);
                        }
                    }
                    break;
				case 151:
				{
					int nCh = msg.arg2;
					String result = String.valueOf(nCh);
					FillChannelText(nCh, nhwState);

					if(aiBindingBoxView != null && nhwState == 0)
					{
						aiBindingBoxView.bDrawImage = true;
						setAiDataDraw(displayAiData);
					}
					break;
				}

				case 153:
				{
					((TextView)findViewById(R.id.singleChannelText)).setText("");
					clearSurface(textureView1.getSurfaceTexture());

					String cnt = String.valueOf(getResources().getString(R.string.Channel_)+parm.channelNum);
					myTV.setText(cnt);

					setAiClose();

					if(Utility.this_pkname.equals("WG_KPS"))
					{
						singleDrawNovideo(1);
					}

					if(Utility.this_pkname.equals("WG_MARTEYE"))
					{
						// Example: channel 3 of 16 shows "    3 / 16ch".
						mDivText = "    "+parm.channelNum+" / "+ori_cnt_channel+"ch";
						divText.setText(mDivText);
					}

					if(layerPlaybackCtrl != null)
					{
						// An existing controller is reused only after login. It restarts with its
						// play time set to 0 and mode 1. If it is not logged in, nothing restarts
						// here.
						if(layerPlaybackCtrl.chkLogin == true)
						{
							play_mode = 34;
							layerPlaybackCtrl.playTime = 0;
							layerPlaybackCtrl.mPlayMode = 1;
							layerPlaybackCtrl.startService(parm, layerPlaybackCtrl.mPlayMode, 0);
						}
					}
					else
					{
						startService(parm, new Surface(textureView1.getSurfaceTexture()));
					}
					break;

				}

				case 152:
        {
            int nOrientation = getResources().getConfiguration().orientation;
            changeTextureViewSize(videoLayout1, nOrientation);
            break;
        }
        default:
        {
            break;
        }

        }

        }

	};

	/**
	 * Any message refreshes the stream button text, whatever it carries.
	 */
	private Handler streamHandle = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			setStreamBtnTxt();
		}
	};

    private boolean bPauseDraw = false;

    private float startX = -1;
	private float startY = -1;

	private boolean bMaximum = false;

    private final int TOUCH_TIME_LIMIT = 5000;
    private final int TOUCH_RANGE_LIMIT = 30;

	final Handler connectionfailhandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
            // The AI overlay is closed for every failure code, including unknown ones that keep
            // the activity open.
            setAiClose();

			switch (msg.what)
			{
			case 1:
				// finish_toast allows one failure toast per activity. Later failure codes still
				// finish the activity, but without a second toast.
				if(!finish_toast)
				{
					Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
					finish_toast = true;
				}
				break;

			case 2:

				if(!finish_toast)
				{
					Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_login), Toast.LENGTH_LONG).show();
					finish_toast = true;
				}
				break;
			case 3:
				if(!finish_toast)
				{
					Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
					finish_toast = true;
				}
				break;
            case 5:
                setText("Covert Channel",  holder1, drawCanvas, parm);
                if(!finish_toast)
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.unAuthorized), Toast.LENGTH_LONG).show();
                    finish_toast = true;
                }
                break;

			case 69635:
					if(!finish_toast)
					{
						Toast.makeText(getApplicationContext(), getString(R.string.connection_full), Toast.LENGTH_LONG).show();
						finish_toast = true;
					}

				break;

			// Unknown codes only log and show text. The early return skips finish(), so the screen
			// stays up.
			default:
				Log.e("WebEye_ActPlayback", "Received Error : " + msg.arg1);
				setText("ConnectionFailure : "+msg.what,  holder1, drawCanvas, parm);

				return;
			}

			// Reached only for codes 1, 2, 3, 5 and 69635.
			finish();
		}
	};

	boolean bRefresh = false;
	private boolean bAUdioPlay = false;

	public void singleDrawNovideo(int nosignal)
	{
		Bitmap newImage = null;

		// Codes 1 to 3 all show the same bitmap. Any other code gives a null bitmap, which empties
		// the image view. On the hardware path it also restores the texture view and re-enables
		// zoom.
		if(use_hw_decoder == 1)
		{
			if(imgview_single.getVisibility() == View.GONE)
			{
				textureView1.setVisibility(View.INVISIBLE);
				imgview_single.setVisibility(View.VISIBLE);
			}

			if(nosignal == 1)
			{
				textureView1.mSupportsZoom = false;

				newImage = Bitmap.createScaledBitmap(l2oading, l2oading.getWidth(), l2oading.getHeight(), false);
			}
			else if(nosignal == 2)
			{
				textureView1.mSupportsZoom = false;

				newImage = Bitmap.createScaledBitmap(l2oading, l2oading.getWidth(), l2oading.getHeight(), false);
			}
			else if(nosignal == 3)
			{
				textureView1.mSupportsZoom = false;

				newImage = Bitmap.createScaledBitmap(l2oading, l2oading.getWidth(), l2oading.getHeight(), false);
			}
			else
			{
				textureView1.mSupportsZoom = true;
				if(imgview_single.getVisibility() == View.VISIBLE)
				{
					textureView1.setVisibility(View.VISIBLE);
					imgview_single.setVisibility(View.GONE);
				}
			}

			imgview_single.setImageBitmap(newImage);
		}
		else
		{
			if(imgview_single.getVisibility() == View.GONE)
				imgview_single.setVisibility(View.VISIBLE);

			if(nosignal == 1)
				newImage = Bitmap.createScaledBitmap(l2oading, l2oading.getWidth(), l2oading.getHeight(), false);
			else if(nosignal == 2)
				newImage = Bitmap.createScaledBitmap(l2oading, l2oading.getWidth(), l2oading.getHeight(), false);
			else if(nosignal == 3)
				newImage = Bitmap.createScaledBitmap(l2oading, l2oading.getWidth(), l2oading.getHeight(), false);

			imgview_single.setImageBitmap(newImage);
			if(!single_load)
				single_load = true;
		}
	}

	private void handleWaitMessage(final Message msg)
	{
		// The dialog is dismissed only once readyToGo is set. Before that, it stays up.
		if(this.mProgressDialog != null && this.mProgressDialog.isShowing() && readyToGo){
			this.mProgressDialog.dismiss();
		}
	}

	public void RequestP2PDiscover()
	{
		Log.d("WebEye_ActPlayback", ">>>>>>>>>>> RequestP2PDiscover ");
		deviceInfo.str_ip = parm.address;
        deviceInfo.num_port = parm.port;
        deviceInfo.cnt_channel = 1;

		// 기존 Discovery 가 있으면.. Remove 처리..
		if(LayerP2P.getInstance() != null)
		{
			LayerP2P.getInstance().Deinitialize("PB RequestP2PDiscover");
			// Cleared here so the flag is true only after FindUnit reports a p2p find.
			LayerWespEnum.bDiscover = false;
		}

		LayerP2P.getInstance().Initialize();

		LayerP2P.getInstance().addDiscoveryItem(deviceInfo, parm);
		LayerP2P.getInstance().context = mypoint;
	}

	@Override
	public void FindUnit(unitData data)
	{
		// A null result or bFind 3 is a failure and clears the discovery flag. Only bFind 1 with
		// type "p2p" starts playback. Any other result leaves the flag as it is and does nothing.
		if(data != null && data.bFind != 3)
		{
			if(data.bFind == 1 && data.discovery_type.equals("p2p"))
			{
				Log.d("WebEye_ActPlayback", ">>>>>>>>>>>PCW LIVESTART DISCOVER_ P2P OK!! ");
				LayerWespEnum.bDiscover = true;

				if(use_hw_decoder != 0)
				{
					startService(parm);
					displayImage(null, false, parm.channelNum);
				}
				else
				{
					try
					{
						// A live saved surface texture lets playback start at once. Otherwise a
						// new VideoManager is built on the texture view.
						Utility.try2SleepMilliSec(10);
						if(videoView != null && videoView.mSavedSurfaceTexture != null)
						{
							startService(parm, new Surface(textureView1.getSurfaceTexture()));
						}
						else
						{
							setupTextureView();
						}
					}
					catch(NullPointerException e)
					{
						e.printStackTrace();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}

				// Dialog dismissal and toasts are posted to the main thread, whatever thread
				// delivers FindUnit.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// The mode toast appears only when channel_picker is 100. Status 1 means
						// P2P, 2 means relay, and anything else reports a connection failure.
						if(activity instanceof ChannelPickerB_Playback_Single && channel_picker == 100)
						{
							if(mProgressDialog != null)
							{
								mProgressDialog.dismiss();
							}

							if(LayerP2P.getInstance().connectStatus == 1)
							{
								Toast.makeText(getApplicationContext(), getString(R.string.P2PMode), Toast.LENGTH_LONG).show();
							}
							else if(LayerP2P.getInstance().connectStatus == 2)
							{
								Toast.makeText(getApplicationContext(), getString(R.string.RelayMode), Toast.LENGTH_LONG).show();
							}
							else
							{
								Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
							}
						}
					}
				});
			}
		}
		else
		{
			LayerWespEnum.bDiscover = false;
			Log.d("WebEye_ActPlayback", ">>>>>>>>>>>PCW LIVESTART DISCOVER_ FAIL!! ");
		}
	}

	private void changeTextureViewSize(FrameLayout layout, int nOrientation)
	{
		TextView vv1 = (TextView)findViewById(R.id.videospaceTop);
		TextView vv2 = (TextView)findViewById(R.id.videospaceBottom);
		int spSt = 0;
		if(nOrientation == Configuration.ORIENTATION_PORTRAIT)
		{
			// Pad above and below a 16:9 video area
			int vw = ((TextureView)findViewById(R.id.single_video)).getWidth();
			// Integer division happens before multiplying. Example: a width of 1080 gives 67*9 =
			// 603, not 607. With a layout height of 1800, each spacer gets (1800-603)/2 = 598.
			int vh = (vw/16)*9;
			int remainHeight = layout.getMeasuredHeight() - vh;
			int spSize = remainHeight / 2;
			vv1.setHeight(spSize);
			vv2.setHeight(spSize);
		}
		else
		{
			vv1.setHeight(spSt);
			vv2.setHeight(spSt);
			// The landscape flag is set once and never cleared in this class.
			if(bLandscape == false)
				bLandscape = true;
		}
	}

	private void setupTextureView()
	{
		textureView1 = (ZoomableTextureView)findViewById(R.id.single_video);

		// This replaces both textureView1 and videoView, so a second call drops the earlier
		// VideoManager reference.
		videoView = new VideoManager(textureView1, parm.channelNum, surfaceCB);
	}
}
