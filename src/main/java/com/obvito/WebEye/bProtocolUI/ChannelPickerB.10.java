package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.GridView;
import androidx.lifecycle.LifecycleEventObserver;

import com.obvito.WebEye.ActLog;
import com.obvito.WebEye.CustomViewActionInterface;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.ImageDecoder;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.MyGridItemAdapter;
import com.obvito.WebEye.R;
import com.obvito.WebEye.StreamInfo;
import com.obvito.WebEye.WebEye;
import com.obvito.WebEye.bProtocol.EventInterface;
import com.obvito.WebEye.bProtocol.LayerLiveParser;
import com.obvito.WebEye.unitData;
import java.util.Timer;

public class ChannelPickerB extends Activity implements DiscoveryInterface, MonitorInterface, EventInterface, CustomViewActionInterface,
		SurfaceHolder.Callback, LifecycleEventObserver {
	int cnt_channel;
	
	private Bitmap l2oading;
	private Bitmap scaled_l2oading;
	private int hw_currOnepageCount = 0;
	private boolean bUseHWDecode = false;
	private Timer[] mTimer;
	SurfaceView imageView;
	
	private int curDivIndex;
	Rect src;
	Rect dst;
	private boolean bIsFlingChk = false;
	private StreamInfo[] streams = null;
	public int image_width = 16, image_height = 9;
	
    private Handler connectionfailhandler;
    public boolean bNewWespProtocol;
    public boolean bProtocolDisConnect;
    public LayerLiveParser layerliveCtrl_M; 
    public LayerLiveParser[] layerliveCtrl;
    public unitData deviceInfo;
	public int[] charyList;
	private int service_stop_checker;
    
	public void startService_M(int idx, Surface _surface) {
		try{
			bProtocolDisConnect = false;
			// A page holds at most cnt_channel_onepage slots, fewer when hw_currOnepageCount is
			// smaller. With 4 per page and curDivIndex 1, idx 5 maps to slot 1.
			int onePageChannel = (hw_currOnepageCount > cnt_channel_onepage)? cnt_channel_onepage : hw_currOnepageCount;
			int localIdx = idx - (curDivIndex * onePageChannel);
			if(localIdx < 0 || localIdx >= onePageChannel){
				return;
			}
			// Collect surfaces until the last one of the page arrives
			if((single_channel != 1) && (localIdx+1 <= onePageChannel) && (eachParm.length > idx)) {
				arySurface[localIdx] = _surface;
				// Each call for an earlier slot only stores its surface and returns. Only the call
				// that fills the last slot goes on to build the parser, so every surface in
				// arySurface is set before setSurface runs.
				if(localIdx+1 != onePageChannel)
					return;
			}
			if (layerliveCtrl_M != null) {
				layerliveCtrl_M = null;
			}
			if (layerliveCtrl_M == null) {
				layerliveCtrl_M = new LayerLiveParser(eachParm[0], 1, mypoint);
				this.bNewWespProtocol = true;
				layerliveCtrl_M.bNewWespProtocol = true;
				layerliveCtrl_M.image_decoder_M = new ImageDecoder[deviceInfo.cnt_channel];
				layerliveCtrl_M.eachParm_M = new JWebEyeParm[deviceInfo.cnt_channel];
			}
			layerliveCtrl_M.currChannelList_M = new int[charyList.length];
			// The parser ends up holding charyList itself, so later changes to charyList are seen
			// by the parser.
			layerliveCtrl_M.currChannelList_M = charyList;
			layerliveCtrl_M.isChannelPicker = true;
			layerliveCtrl_M.eachParm_M = eachParm;
			if(bUseHWDecode)
				layerliveCtrl_M.setSurface(arySurface);
			eachParm[0].category = 1;
			if (layerliveCtrl_M != null && layerliveCtrl_M.chkLogin) {
				if(streams != null) {
					// This needs eachParm to have at least charyList.length entries and streams to
					// have at least two. A shorter array throws ArrayIndexOutOfBoundsException,
					// which the catch below only logs.
					for(int i=0; i<charyList.length; i++) {
						eachParm[i].setStreamInfo(streams[1]);
					}
				}
				layerliveCtrl_M.startService_M();
			} else {
				int result = layerliveCtrl_M.Login();
				Log.e("WebEye_ActChannelPicker_B", ">>>>>>>>>>> LIVESTART requestStartLive_M setChannelList Login error :" + result);
				// On a failed login the parser is dropped and message 3 is sent with the first
				// channel number as arg1.
				if(result != 0) {
					layerliveCtrl_M = null;
					Message msg = connectionfailhandler.obtainMessage(3, eachParm[0].channelNum, -1, null);
					connectionfailhandler.sendMessage(msg);
				}
			}
		}catch (NullPointerException e) {
			Log.e("WebEye_ActChannelPicker_B", ">>>>>>>>>>> NullPointerException :" + e.toString() + " ch length " + charyList.length);
		}catch (ArrayIndexOutOfBoundsException e){
			Log.e("WebEye_ActChannelPicker_B", ">>>>>>>>>>> ArrayIndexOutOfBoundsException :" + e.toString() + " ch length " + charyList.length);
		}catch (Exception e) {
			Log.e("WebEye_ActChannelPicker_B", ">>>>>>>>>>> Exception :" + e.toString() + " ch length " + charyList.length);
		}
	}

	public void startService(int idx, Surface _surface) {
		Log.d("WebEye_ActChannelPicker_B", "PPPstartService ["+ idx + ", " + _surface+ "]");
		int local_idx;
		if(bUseHWDecode) {
			// cnt_channel_onepage must be nonzero, or % throws ArithmeticException. In hardware
			// mode idx is already a global index. Otherwise it is page-relative: 4 per page,
			// cur_page 2 and idx 1 give slot 1 and channel 9.
			local_idx = idx % cnt_channel_onepage;
		}
		else {
			local_idx = idx % cnt_channel_onepage;
			idx = idx + (cur_page * cnt_channel_onepage);
		}
		
		if(eachParm.length <= idx){ 
		 return;
		}
		if(local_idx < 0 || local_idx >= cnt_channel_onepage) return;
		
		// Here an existing parser is disconnected and reused. It is only created when the slot is
		// empty.
		if (layerliveCtrl[local_idx] != null)
			layerliveCtrl[local_idx].onDisconnect();
        if (layerliveCtrl[local_idx] == null) {
            layerliveCtrl[local_idx] = new LayerLiveParser(eachParm[idx], 1, this);
        }

		this.bNewWespProtocol = true;
        layerliveCtrl[local_idx].bNewWespProtocol = true;
        layerliveCtrl[local_idx].isChannelPicker = true;
        layerliveCtrl[local_idx].setSurface(_surface);
        layerliveCtrl[local_idx].category = 1;
    	// The slot timer is scheduled only when Login returns 0.
    	if(layerliveCtrl[local_idx].Login() ==0)
    		singleChannelTaskTimer(local_idx, idx, false);
     }

    public void startService(int idx) {
        Log.d("WebEye_ActChannelPicker_B", "startService_indx " + idx);
        
		int local_idx;
		if(bUseHWDecode) {
			local_idx = idx % cnt_channel_onepage;
		}
		else {
			local_idx = idx % cnt_channel_onepage;
			idx = idx + (cur_page * cnt_channel_onepage);
		}
        // Unlike the Surface overload, this one always replaces the slot's parser. It schedules
        // the timer whatever the login result.
        if (local_idx < 0 || local_idx >= cnt_channel_onepage) return;

		if (bIsFlingChk) {
			if (layerliveCtrl[local_idx] != null) {
				layerliveCtrl[local_idx].chkLogin = false;
				layerliveCtrl[local_idx].onDisconnect();
			}
			layerliveCtrl[local_idx] = new LayerLiveParser(eachParm[idx], 1, this);
		} 
		else {
			if (layerliveCtrl[local_idx] != null) {
				layerliveCtrl[local_idx].chkLogin = false;
				layerliveCtrl[local_idx].onDisconnect();
			}
			layerliveCtrl[local_idx] = new LayerLiveParser(eachParm[idx], 1, this);
		}
		layerliveCtrl[local_idx].isChannelPicker = true;
		layerliveCtrl[local_idx].category = 1;
		// A parser that is already logged in starts streaming at once. Otherwise only a login is
		// attempted here.
		if (layerliveCtrl[local_idx].chkLogin) {
			layerliveCtrl[local_idx].startService(eachParm[idx]);
		} else
			layerliveCtrl[local_idx].Login();		
            
        singleChannelTaskTimer(local_idx, idx, false);
     }



    private void stopAllTimer() {
		for (int i = 0; i < cnt_channel_onepage; i++) {
			singleChannelTaskTimer(i, 0, true);
		}
	}

    public void stopService(int ctr_num) {
		try {
			// ctr_num is a page slot, and slots past the page size are ignored.
			if (ctr_num >= cnt_channel_onepage)
				return;
			if (layerliveCtrl[ctr_num] != null) {
				synchronized (layerliveCtrl[ctr_num]) {
					// Checked again inside the lock because the slot can be cleared between the
					// outer test and the lock.
					if (layerliveCtrl[ctr_num] != null)
						service_stop_checker = layerliveCtrl[ctr_num].stopService();
				}
			}
			// The timer call runs even when the slot has no parser.
			singleChannelTaskTimer(ctr_num, 0, true);

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * channel indexes both layerliveCtrl and eachParm, and stream_cmd indexes streams. The order
     * is disconnect, new stream info, new rects, then restart.
     */
    private void streamChange(int stream_cmd, int channel, boolean bfling) {
    	WebEye.NSLog.d("WebEye_ActChannelPicker_B", "streamChange " + channel);

		layerliveCtrl[channel].setDivision(1);
		synchronized (layerliveCtrl) {
			layerliveCtrl[channel].onDisconnect();
		}
		eachParm[channel].setStreamInfo(streams[stream_cmd]);
		setRect(eachParm[channel]);
		layerliveCtrl[channel].startService(eachParm[channel]);
    }


	public void setRectServiceChannel(JWebEyeParm parm) {
		int _width = parm.getSrc_width();
		int _height = parm.getSrc_height();

		// Before layout the width is 0. src and dst then keep their previous values.
		if (imageView.getWidth() == 0)
			return;

		int Resol = parm.getResolution();
		// Resolutions 3 and 7 with an empty or "HALF" name double the source height.
		if( (Resol == 3 || Resol == 7) && (parm.resolution_name.length() == 0 || parm.resolution_name.equals("HALF")) )
			_height *= 2;

		int off_x = 0, off_y = 0, now_w = 0, now_h = 0;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			now_w = imageView.getWidth();
			now_h = imageView.getHeight();
		} else {
			now_w = imageView.getWidth();
			// Portrait fits the source to the view width, falling back to the height, and centres
			// it. For a 1080x1920 view and a 1280x720 source, now_h is 607 and off_y is 656.
			now_h = (int) ((double) now_w / (double) _width * (double) _height);
			if (now_h > imageView.getHeight()) {
				now_h = imageView.getHeight();
				now_w = (int) ((double) now_h / (double) _height * (double) _width);
			}
			if (now_w == imageView.getWidth()) {
				off_y = (imageView.getHeight() - now_h) / 2;
			} else if (now_h == imageView.getHeight()) {
				off_x = (imageView.getWidth() - now_w) / 2;
			}
		}
		Rect src = new Rect(0, 0, _width, _height);
		Rect dst = new Rect(off_x, off_y, now_w + off_x, now_h + off_y);

		this.src = src;
		this.dst = dst;
		
		try {
			if (scaled_l2oading == null || scaled_l2oading.isRecycled() ) {
				Log.e("WebEye_ActChannelPicker_B", "when the memory allocaion fails width="+_width+", height = "+_height);
				// Here the placeholder is always 320x240, and it is made only when missing or
				// recycled.
				scaled_l2oading = Bitmap.createScaledBitmap(l2oading, 320, 240, false);
			}
		} catch (Exception e) {
			WebEye.NSLog.e("WebEye_ActChannelPicker_B", "loading image create failed", e);
		}
	}

	public void RefreshRect(int _width, int _height) {

		if (imageView.getWidth() == 0)
			return;

		// 704x240 becomes 704x480. The second test sees the already doubled height.
		if (_width > _height * 2)
			_height = _height * 2;

		if (_width < _height) {
			_width = _width * 2;
		}

		int off_x = 0, off_y = 0, now_w = 0, now_h = 0;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			now_w = imageView.getWidth();
			now_h = imageView.getHeight();
		} else {
			now_w = imageView.getWidth();
			now_h = (int) ((double) now_w / (double) _width * (double) _height);
			if (now_h > imageView.getHeight()) {
				now_h = imageView.getHeight();
				now_w = (int) ((double) now_h / (double) _height * (double) _width);
			}
			if (now_w == imageView.getWidth()) {
				off_y = (imageView.getHeight() - now_h) / 2;
			} else if (now_h == imageView.getHeight()) {
				off_x = (imageView.getWidth() - now_w) / 2;
			}
		}
		Rect src = new Rect(0, 0, _width, _height);
		Rect dst = new Rect(off_x, off_y, now_w + off_x, now_h + off_y);

		this.src = src;
		this.dst = dst;
		
		try {
			if (scaled_l2oading == null || scaled_l2oading.isRecycled() ) {
				scaled_l2oading = Bitmap.createScaledBitmap(l2oading, 320, 240, false);
			}
		} catch (Exception e) {
			WebEye.NSLog.e("WebEye_ActChannelPicker_B", "loading image create failed", e);
		}
	}
    
    public void setRect(JWebEyeParm parm) {
		int _width = parm.getSrc_width();
		int _height = parm.getSrc_height();
		int Resol = parm.getResolution();

		if( (Resol == 3 || Resol == 7) && (parm.resolution_name.length() == 0 || parm.resolution_name.equals("HALF")) ) {
			_height *= 2;
		}

		// Fits the source inside image_width x image_height, not the view. For 16x9 and a 640x480
		// source, the width-fit height is 12, which is over 9. That gives now_h 9, now_w 12 and
		// off_x 2, so dst is (2,0,14,9).
		int now_w = image_width, now_h = image_height;
		if ((int) ((double) image_width / (double) _width * (double) _height) > image_height) {
			now_h = image_height;
			now_w = (int) ((double) image_height / (double) _height * (double) _width);
		} else {
			now_w = image_width;
			now_h = (int) ((double) image_width / (double) _width * (double) _height);
		}

		int off_x = 0, off_y = 0;
		if (now_w == image_width) {
			off_y = (image_height - now_h) / 2;
		} else if (now_h == image_height) {
			off_x = (image_width - now_w) / 2;
		}
		Rect src = new Rect(0, 0, _width, _height);
		Rect dst = new Rect(off_x, off_y, now_w + off_x, now_h + off_y);

		this.src = src;
		this.dst = dst;
		
		Log.d("WebEye_ActChannelPicker_B", "_width = " + _width+", _height = "+_height);

		try {
			if (scaled_l2oading == null || scaled_l2oading.isRecycled() ) {
				scaled_l2oading = Bitmap.createScaledBitmap(l2oading, _width, _height, false);
			} else if (scaled_l2oading != null && !scaled_l2oading.isRecycled()) {
				synchronized (scaled_l2oading) {
					if (scaled_l2oading != null && !scaled_l2oading.isRecycled()) {
						if (scaled_l2oading.getWidth() != _width || scaled_l2oading.getHeight() != _height) {
							// The replacement is built before the old bitmap is recycled. If
							// creation throws, the old one stays in use.
							Bitmap resetting = Bitmap.createScaledBitmap(l2oading, _width, _height, false);
							scaled_l2oading.recycle();
							scaled_l2oading = null;
							scaled_l2oading = resetting;
						}
					}
				}
			}
		} catch (Exception e) {
			WebEye.NSLog.e("WebEye_ActChannelPicker_B", "loading image create failed", e);
		}
	}

	int cur_page = 0;
	int cnt_channel_onepage = 0;

	public void auto_refresh() {

		Log.e("WebEye_ActChannelPicker_B", "~~~~~~~~~~~~auto refresh activated");

		// Every slot is stopped, disconnected and emptied before the restart. mTimer must have at
		// least cnt_channel_onepage entries.
		for(int i=0; i<cnt_channel_onepage; i++) {
			if(this.layerliveCtrl[i] != null) {
				stopService(i);
					
				if(layerliveCtrl[i] != null) {
			    	layerliveCtrl[i].onDisconnect();
				}
				layerliveCtrl[i] = null;
			}
		}
		
		for(int i=0; i<cnt_channel_onepage; i++) {
			mTimer[i] = new Timer();
		}		
		// bReconnect has to be set before startService() runs.
		bReconnect = true;
		startService();
	}

	MyGridItemAdapter gia;
	GridView myGV;
	static int column_size = 2;


	public JWebEyeParm eachParm[];

	JWebEyeParm parm;

	public Surface[] arySurface;

	private int channel_enable = 0;
	public int single_channel = 0;
	boolean bReconnect = true;

    private boolean ChannelEnable(int ch) {
    	// ch is 1-based and tests bit ch-1, so channel_enable 0b101 enables channels 1 and 3. Java
    	// masks int shift counts to 5 bits, so ch 33 tests bit 0 again.
    	if( ((channel_enable >> (ch-1)) & 0x01) == 1)  {
    		return true;
    	}
    	else {
    		return false;
    	}
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int itemId = item.getItemId();
		// Larger ids stop every slot, renew the timers and restart the page.
		if (itemId <= 4) {
			// Item ids up to 4 select the grid column count
			column_size = itemId;
			gia.setSize(column_size, display);
			gia.notifyDataSetChanged();
			myGV.setNumColumns(column_size);
		} else {
			for (int current_position = 0; current_position < cnt_channel_onepage; current_position++) {
				stopService(current_position);
			}
			for(int i=0; i<cnt_channel_onepage; i++) {
				mTimer[i] = new Timer();
			}			
			bReconnect = true;
			startService();
		}
		return super.onOptionsItemSelected(item);
	}

	ChannelPickerB mypoint = this;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Only dialog id 0 is built, and any other id returns null.
		case 0:
			dialog = new AlertDialog.Builder(mypoint)
					.setItems(R.array.logtype, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int position) {
							String arr[] = getResources().getStringArray(R.array.logtype);
							Intent in = new Intent(mypoint, ActLog.class);
							in.putExtra("bssluse", parm.bSSL);
							in.putExtra("add_alias", parm.alias);
							in.putExtra("add_ip", parm.address);
							in.putExtra("add_port", Integer.toString(parm.port));
							in.putExtra("add_id", parm.username);
							in.putExtra("add_pw", parm.password);
							in.putExtra("win_dvr", parm.win_dvr);
							in.putExtra("add_serial", parm.serial);
							in.putExtra("cnt_channel", Integer.toString(parm.cnt_channel));
							in.putExtra("channel_enable", channel_enable);
							in.putExtra("channel_picker", 1);
							Bundle pBundle = new Bundle();
							pBundle.putParcelable("playbackStream1", parm.playbackstream1);
							pBundle.putParcelable("playbackStream2", parm.playbackstream2);
							in.putExtra("bundle", pBundle);
							// Without a magic number ActLog receives no "add_magic" extra.
							if(parm.magicNum != null) {
								in.putExtra("add_magic", parm.magicNum);
							} else {
								WebEye.NSLog.w("Listener", "magic number is null");
							}
							// position indexes the same logtype array that filled the list.
							in.putExtra("add_action", arr[position]);
							startActivityForResult(in, 1);
						}
					}).create();
			break;
		}
		return dialog;
	}
}
