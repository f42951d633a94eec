package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MyGridItemAdapter;
import com.obvito.WebEye.PlaybackInterface;
import com.obvito.WebEye.R;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.bProtocol.LayerPlaybackParser;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Playback screen for one or several channels. Software decoding shows channels in a GridView
 * sized by column_size; hardware decoding pages channels hw_columnCount by hw_rowCount at a time.
 */
public class ChannelPickerB_Playback extends Activity implements PlaybackInterface , DialogInterface.OnDismissListener, SurfaceHolder.Callback, LifecycleEventObserver {
	/**
	 * Static, so the last chosen column count is shared by every instance in the process and
	 * survives activity recreation.
	 */
	static int column_size = 2;
	private int single_channel  = 0;
	public int image_width = 16;
	public int image_height = 9;
	private LayerPlaybackParser layerPlaybackCtrl;	// interface  class reference

    private ImageButton btnCol1,btnCol2,btnCol3,btnCol4;
	private Bitmap l2oading;
	private Bitmap scaled_l2oading;
	SurfaceView imageView;		// 다중채널 유저정의
	private LinearLayout gridLayout;
	private ImageButton btn1, btn2, btn3, btn4, btn5;
	Rect src, dst;
	private int current_channel_number;                // 현재 채널 번호 : 1부터 시작
	private String str_speed;
	private long g_ui_current_time;
	private long img_time;
	int play_mode;
	private boolean bOsd;
	private boolean dZoom_useable;
	private boolean is_zoomed;
	boolean bReconnect = true;
	int cnt_channel;
	int cur_page = 0;
	int cnt_channel_onepage = 0;
	ChannelPickerB_Playback mypoint = this;
	int hw_columnCount;
	int hw_rowCount;
	private int hw_currOnepageCount;						// 한화면에 보여줄 채널수 지정
	private int curDivIndex;			// 현재 화면 영역 page index
	private int maxDivIndex;			// 최대 화면 page index count.

	private int initHwActiveLayout_index;
	private int initHwVisibleLayout_index;
	MyGridItemAdapter gia;
	GridView myGV;
	TextView txtTimestr;
	private boolean bReceiveErr;
	private boolean bUseHWDecode;
	private boolean bUseTextureView = false;
	private boolean bRotationClick;
	private boolean finish_toast = false;


	public void stopService() {
		if (layerPlaybackCtrl != null) {
			layerPlaybackCtrl.stopService();
			// Clearing the reference makes repeated calls do nothing, and the g_ui_current_time
			// branch of settimeText then skips its updates.
			layerPlaybackCtrl = null;
		}
	}

	private void startMultiChannel() {
		if(is_zoomed){
			dZoomInit();
		}
		clearImageView();
		imageView.setVisibility(View.GONE);
		if(bUseTextureView){
			ShowTextureView(true);
			bUseHWDecode = true;
		}else{
			gridLayout.setVisibility(View.VISIBLE);
			bUseHWDecode = false;
		}
		// This stops the parser but keeps the reference, because startService() below reuses it;
		// layerPlaybackCtrl must be non-null here.
		layerPlaybackCtrl.stopService();
		setLayout(40);
		bReconnect = true;
		startService();
	}

	
    public void btnCol1(View view) {
		setAiClose();
		// In hardware mode, pressing the layout already shown does nothing. In software mode,
		// leaving single-channel view first restarts the multichannel stream and then regrids.
		if(bUseHWDecode){
			if(hw_columnCount != 1) {
				curDivIndex = 0;
				single_channel = 1;
				hw_columnCount = 1;
				hw_rowCount = 1;
				initHwActiveLayout_index = 0;
				initHwVisibleLayout_index = 0;
				hw_currOnepageCount = hw_columnCount * hw_rowCount;
				if(cnt_channel <= hw_currOnepageCount){
					maxDivIndex = 1;
				}else{
					// With one channel per page the remainder is always zero, so plain division is
					// the page count; 5 channels give 5 pages.
					maxDivIndex = (cnt_channel/hw_currOnepageCount);
				}
				bReceiveErr = false;
				sendDivChangeMsg();
			}
		}else{
			if (single_channel == 1) {
				single_channel = 0;
				audioOnCheck(false);
				startMultiChannel();
			}

			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			column_size = 1;
			gia.setSize(column_size, display);
			gia.notifyDataSetChanged();
			myGV.setNumColumns(column_size);
		}
    }
    public void btnCol2(View view) {
		setAiClose();
		if(bUseHWDecode){
			if(hw_columnCount != 2) {
				curDivIndex = 0;
				single_channel = 0;
				hw_columnCount = 2;
				hw_rowCount = 2;
				initHwActiveLayout_index = 0;
				initHwVisibleLayout_index = 0;
				hw_currOnepageCount = hw_columnCount * hw_rowCount;
				if(cnt_channel <= hw_currOnepageCount){
					maxDivIndex = 1;
				}else{
					// Rounds up so a partial last page still counts: 10 channels at 4 per page
					// give 3 pages, and 8 give 2.
					if(cnt_channel%hw_currOnepageCount > 0){
						maxDivIndex = (cnt_channel/hw_currOnepageCount) + 1;
					}else{
						maxDivIndex = (cnt_channel/hw_currOnepageCount);
					}
				}
				bReceiveErr = false;
				sendDivChangeMsg();
			}
		}else{
			if (single_channel == 1) {
				single_channel = 0;
				audioOnCheck(false);
				startMultiChannel();
			}
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			column_size = 2;
			gia.setSize(column_size, display);
			gia.notifyDataSetChanged();
			myGV.setNumColumns(column_size);
		}
    }
	public void btnCol3(View view) {
		setAiClose();
		if(bUseHWDecode){
			if(hw_columnCount != 3) {
				curDivIndex = 0;
				single_channel = 0;
				hw_columnCount = 3;
				hw_rowCount = 3;
				initHwActiveLayout_index = 0;
				initHwVisibleLayout_index = 0;
				hw_currOnepageCount = hw_columnCount * hw_rowCount;
				if(cnt_channel <= hw_currOnepageCount){
					maxDivIndex = 1;
				}else{
					if(cnt_channel%hw_currOnepageCount > 0){
						maxDivIndex = (cnt_channel/hw_currOnepageCount) + 1;
					}else{
						maxDivIndex = (cnt_channel/hw_currOnepageCount);
					}
				}
				bReceiveErr = false;
				sendDivChangeMsg();
			}
		}else{
			if (single_channel == 1) {
				single_channel = 0;
				audioOnCheck(false);
				startMultiChannel();
			}
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			column_size = 3;
			gia.setSize(column_size, display);
			gia.notifyDataSetChanged();
			myGV.setNumColumns(column_size);
		}
	}

	public void btnCol4(View view) {
		setAiClose();
		if(bUseHWDecode){
			if(hw_columnCount != 4) {
				curDivIndex = 0;
				single_channel = 0;
				hw_columnCount = 4;
				hw_rowCount = 4;
				initHwActiveLayout_index = 0;
				initHwVisibleLayout_index = 0;
				hw_currOnepageCount = hw_columnCount * hw_rowCount;
				if(cnt_channel <= hw_currOnepageCount){
					maxDivIndex = 1;
				}else{
					if(cnt_channel%hw_currOnepageCount > 0){
						maxDivIndex = (cnt_channel/hw_currOnepageCount) + 1;
					}else{
						maxDivIndex = (cnt_channel/hw_currOnepageCount);
					}
				}
				bReceiveErr = false;
				sendDivChangeMsg();
			}
		}else{
			if (single_channel == 1) {
				single_channel = 0;
				audioOnCheck(false);
				startMultiChannel();
			}
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			column_size = 4;
			gia.setSize(column_size, display);
			gia.notifyDataSetChanged();
			myGV.setNumColumns(column_size);
		}
	}
	
	private void requestOrientationChange() {
		int orientation = Settings.System.getInt(
                this.getContentResolver(),Settings.System.ACCELEROMETER_ROTATION, 0);
        // When the auto-rotate setting is 1, manual rotation is refused, with a toast only if
        // bRotationClick was set. Otherwise the orientation flips between portrait and landscape.
        if(orientation == 1) {
           if (bRotationClick) {
        	   bRotationClick = false;
        	   Toast.makeText(getApplicationContext(), getString(R.string.manual_rotation_not_available), Toast.LENGTH_LONG).show();
           }
        }else{
        	Configuration configuration = getResources().getConfiguration();
            if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
	}

	private void enablePlayButtons(boolean bEnable) {
		if (btn1 != null) btn1.setEnabled(bEnable);
		if (btn2 != null) btn2.setEnabled(bEnable);
		if (btn3 != null) btn3.setEnabled(bEnable);
		if (btn4 != null) btn4.setEnabled(bEnable);
		if (btn5 != null) btn5.setEnabled(bEnable);
	}

	private void handleFailMessage(Message msg) {
		int errNum = 0;
		try {
			errNum = msg.arg1;
			// Maps the 1-based channel number in arg1 to a slot on the current page. Channel 7 on
			// page 1 with 4 per page gives index 2. Numbers off the current page fail the range
			// check and are ignored.
			int channelIndex = errNum - ((cur_page) * cnt_channel_onepage) - 1;
			if(!bUseHWDecode){
				if(single_channel == 1){
					setAiClose();
				}
			}
            // Slots whose name is still null are never relabelled.
            if ((channelIndex >= 0 && channelIndex < cnt_channel_onepage) && gia!=null && gia.myChannelName[channelIndex]!=null) {
				switch (msg.what) {
					case 1:
						gia.myChannelName[channelIndex] = errNum + " Blocked_IP";
						break;
					case 2:
						if (errNum == 1) {
							// finish_toast limits the login-failure and connection-full toasts to
							// one per activity instance, even when several channels report them.
							if(!finish_toast){
								Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_login), Toast.LENGTH_LONG).show();
								finish_toast = true;
							}
							gia.myChannelName[channelIndex] = errNum + " No_USER";
							// Only a login failure on channel 1 closes the screen; other channels
							// just get the label.
							ChannelPickerB_Playback.this.finish();
						} else {
							gia.myChannelName[channelIndex] = errNum + " No_USER";
						}
						break;
					case 3:
						gia.myChannelName[channelIndex] = "Invalid";
						break;
					case 5:
						// In single-channel view the message goes to the time text instead of a
						// grid label.
						if(single_channel == 1){
							txtTimestr.setText("Convert Channel");
						}else{
							gia.myChannelName[channelIndex] = "Convert Channel";
						}
						break;
					case 69635:
						if(!finish_toast){
							Toast.makeText(getApplicationContext(), getString(R.string.connection_full), Toast.LENGTH_LONG).show();
							finish_toast = true;
						}
						break;
					default:
						Log.e("WebEye_ActChannelPicker_PB","Received Error : "+msg.arg1);
						if(single_channel == 1){
							txtTimestr.setText("data error");
						}else{
							gia.myChannelName[channelIndex] = "data error";
						}
						break;
				}
            }
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int settimeText(String ch, long currTime) {
		String str_chname = "", ch_str_time="";
		SimpleDateFormat ch_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ch_str_time = ch_date.format(new Date(currTime));

		try {
			// A positive img_time takes precedence over g_ui_current_time. Either value is split
			// into seconds and leftover milliseconds, so 1234567 ms gives playTime 1234 and
			// mplayTime 567.
			if(img_time > 0){
				layerPlaybackCtrl.playTime = (int)(img_time/1000);
				layerPlaybackCtrl.mplayTime= (int)(img_time%1000);
				if(single_channel == 1){
					// Speed text is added for modes 34/35 in single-channel view and for 41/42 in
					// the grid.
					if(play_mode == 34){
						ch_str_time = ch_str_time+String.format("  %sx", str_speed);
					}
					if(play_mode == 35){
						ch_str_time = ch_str_time+String.format("  %s", "");
					}
					int channelIndex = current_channel_number-1;
					if(channelIndex >=0){
						if((Utility.aryChname.length > channelIndex) && (Utility.aryChname[channelIndex]!=null)){
							str_chname = Utility.aryChname[channelIndex].toString();
						}else{
							str_chname = mypoint.getString(R.string.Channel_)+current_channel_number;
						}
						// Order matters: an empty stored name is replaced only with OSD on, and
						// OSD off then blanks the name in every case.
						if (bOsd && str_chname.equals("")) {
							str_chname = mypoint.getString(R.string.Channel_)+current_channel_number;
						}
						if(bOsd == false){
							str_chname = "";
						}
					}else{
						str_chname = ch;
					}
					if(dZoom_useable && is_zoomed){
						txtTimestr.setText(str_chname+"   "+ch_str_time);
					}else{
						txtTimestr.setText(str_chname+"   "+ch_str_time);
					}
				}else{
					if(play_mode == 41){
						ch_str_time = ch_str_time+String.format("  %sx", str_speed);
					}
					if(play_mode == 42){
						ch_str_time = ch_str_time+String.format("  %s", "");
					}
					// Only the grid branches look up txtTimestr lazily; the single-channel
					// branches expect it to be set already.
					if(txtTimestr == null){
						txtTimestr = (TextView)findViewById(R.id.text_picker_time);
					}
					txtTimestr.setText(ch_str_time);
				}
			}else{			
				if(layerPlaybackCtrl!= null){
					layerPlaybackCtrl.playTime = (int)(g_ui_current_time/1000);
					layerPlaybackCtrl.mplayTime= (int)(g_ui_current_time%1000);
					
					ch_str_time = ch_date.format(new Date(g_ui_current_time));
					if(single_channel == 1){
						if(play_mode == 35){
							ch_str_time = ch_str_time+String.format("  %s", "");
						}
						if(dZoom_useable && is_zoomed){
							txtTimestr.setText("CH "+ch+"   "+ch_str_time);
						}else{
							txtTimestr.setText("CH "+ch+"   "+ch_str_time);
						}
					}else{
						if(play_mode == 42){
							ch_str_time = ch_str_time+String.format("  %s", "");
						}
						if(txtTimestr == null){
							txtTimestr = (TextView)findViewById(R.id.text_picker_time);
						}
						txtTimestr.setText(ch_str_time);
					}
				}
				
			}


			txtTimestr.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The return value is always 0.
		return 0;
	}
	
    public void RefreshRect(int width, int height){
    	// Returns until the view is laid out, so the maths below never works from a zero-sized
    	// view.
    	if(imageView.getWidth() == 0){
    		return;
    	}
    	
		// Frames wider than 2:1 get double height and portrait-shaped frames get double width.
		// 704x240 becomes 704x480, and 352x480 becomes 704x480.
		if (width > 2 * height) {
			height = 2 * height;
		}

		if (width < height) {
			width = 2 * width;
		}
		int magWidth = 0;
		int magHeight = 0;
		int delW = 0;
		int delH = 0;
		
		// In landscape the frame is stretched over the whole view. In portrait it keeps its aspect
		// ratio: it is fitted to the width, fitted to the height if too tall, then centred.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	magWidth = imageView.getWidth();
        	magHeight = imageView.getHeight();
        } else {
        	magWidth = imageView.getWidth();
        	// For a 1080x1920 view and a 704x480 frame, magHeight is 736 and delH is (1920-736)/2
        	// = 592.
        	magHeight = (int)((double)magWidth / width * height);
        							
			if (magHeight > imageView.getHeight()) {
				magHeight = imageView.getHeight();
				magWidth = (int)((double)magHeight / height  * width);
			}
        	
        	if (magWidth == imageView.getWidth()) {
        		delW = 0;
        		delH = (imageView.getHeight() - magHeight) / 2;
        	} else if (magHeight == imageView.getHeight()) {
        		delW = (imageView.getWidth() - magWidth) / 2;
        		delH = 0;
        	}
        }
		src = new Rect(0, 0, width, height);
		dst = new Rect(delW, delH, magWidth + delW, magHeight + delH);
        try {
           // The loading bitmap is scaled once and reused until recycled; a failure is only
           // logged.
           if(scaled_l2oading == null || scaled_l2oading.isRecycled()) {
	           scaled_l2oading = Bitmap.createScaledBitmap(l2oading, 320, 240, false);
           }
	     } catch(Exception e) {
	         Log.e("WebEye_ActChannelPicker_PB", "loading image create failed", e);
	     }
    }
    public void setRect(JWebEyeParm ParmCheck){
    	int nWidth	= ParmCheck.getSrc_width();
    	int nHeight	= ParmCheck.getSrc_height();
    	int cur_resolution = ParmCheck.getResolution();
    	if(cur_resolution == 3 || cur_resolution == 7){
    		// For resolutions 3 and 7, an empty or "HALF" resolution_name doubles the source
    		// height.
    		if(ParmCheck.resolution_name.length() == 0 || ParmCheck.resolution_name.equals("HALF")){
    			nHeight = nHeight * 2;
    		}
    	}
    	// Fits into image_width by image_height rather than the view. For 640x480 at 16x9, the
    	// height 12 is too tall, so the result is 12x9 with delW 2.
    	int magWidth = image_width;
		int magHeight = (int)((double)image_width / nWidth * nHeight);
		
		if(magHeight > image_height){
			magWidth = (int)((double)image_height / nHeight * nWidth);
			magHeight = image_height;
		}
		int delW = 0;
		int delH = 0;
		if(magWidth == image_width){
			delW = 0;
			delH = (int) ((image_height - magHeight)/2);
		}else if(magHeight == image_height){
			delW = (int) ((image_width - magWidth)/2);
			delH = 0;
		}

		src = new Rect(0, 0, nWidth, nHeight);
		dst = new Rect(delW, delH, magWidth + delW, magHeight + delH);
    	
    	try {
            if(scaled_l2oading == null || scaled_l2oading.isRecycled()) {
            	// Here the loading bitmap takes the source size, not 320x240.
            	scaled_l2oading = Bitmap.createScaledBitmap(l2oading,nWidth,  nHeight, false);
            }
    	} catch(Exception e) {
    	}
    }

	public void setRectServiceChannel(JWebEyeParm ParmCheck){
		int nWidth	= ParmCheck.getSrc_width();
		int nHeight	= ParmCheck.getSrc_height();
		int magHeight = 0;
		int delW = 0;
		int delH = 0;

		// The layout check runs before the resolution adjustment, so nothing changes while the
		// view is unmeasured.
		if(imageView.getWidth() == 0){
			return;
		}
		int cur_resolution = ParmCheck.getResolution();
		if(cur_resolution == 3 || cur_resolution == 7){
			if(ParmCheck.resolution_name.length() == 0 || ParmCheck.resolution_name.equals("HALF")){
				nHeight = nHeight * 2;
			}
		}

		int magWidth=nWidth;
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			magWidth = imageView.getWidth();
			magHeight = imageView.getHeight();
			dst = new Rect(0, 0, magWidth, magHeight);
			src = new Rect(0, 0, nWidth, nHeight);
		}else{
			magWidth = imageView.getWidth();
			magHeight = (int)((double)magWidth / nWidth * nHeight);
			if (magHeight > imageView.getHeight()) {
				magHeight = imageView.getHeight();
				magWidth = (int)((double)magHeight / nHeight  * nWidth);
			}
			if (magWidth == imageView.getWidth()) {
				delW = 0;
				delH = (imageView.getHeight() - magHeight) / 2;
			} else if (magHeight == imageView.getHeight()) {
				delW = (imageView.getWidth() - magWidth) / 2;
				delH = 0;
			}
			src = new Rect(0, 0, nWidth, nHeight);
			dst = new Rect(delW, delH, magWidth + delW, magHeight + delH);
		}
		try {
			if(scaled_l2oading == null || scaled_l2oading.isRecycled()) {
				Log.e("WebEye_ActChannelPicker_PB","when the memory allocaion fails width="+nWidth+", height = "+nHeight);
				scaled_l2oading = Bitmap.createScaledBitmap(l2oading,  320,  240, false);
			}
		} catch(Exception e) {
			Log.e("WebEye_ActChannelPicker_PB", "loading image create failed", e);
		}
	}
}
