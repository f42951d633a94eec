package com.obvito.WebEye;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.lifecycle.LifecycleEventObserver;
import java.util.Calendar;

// 화면 표시를 위해 widget을 그린다.
public class ChannelPicker_Playback extends Activity implements PlaybackInterface,
        DialogInterface.OnDismissListener, SurfaceHolder.Callback, LifecycleEventObserver {

	JWebEyeParm parm;
	
	private TextureView[] hwVideoView;	// hw decode

	Surface[] arySurface;		// sw decode
    private PlaybackNetCtrl MonCtrl;
	ChannelPicker_Playback mypoint = this;
	
	private TextView[] hwVideoSpace;	// hw decode
	private TextView[] hwVideoChText;	// hw decode text

	private int channel_enable = 0;
	private int single_channel = 0;         // single channel check
	private boolean single_load = false;
	/**
	 * Indexed by channel number minus one.
	 */
	private int[] signalFlag = null;

	private boolean is_sub_view = false;
	private boolean bOsd;

	private boolean bLandscape = false;

	private int current_channel_number;
	private Bitmap novideo_text;
	private Bitmap scaled_l2oading;

	private ImageView imgview_single;
	public JWebEyeParm[] eachParm;

	int cnt_channel;
	int cnt_channel_onepage =0;

	private LinearLayout gridLayout;	// grid layout
	SurfaceView imageView;

	private Handler connectionfailhandler;

	private Button btnDivisionMenu;


    private QuickAction menuDivision;

	private ImageButton btnCol1;
	private ImageButton btnCol2;
	private ImageButton btnCol3;
	private ImageButton btnCol4;
	
	private boolean breStart;
	boolean isAudioOn;
	int playspeed;
	private String str_speed;
	int play_mode;
	// 타임체크 관련 전역변수 시작
	
	private int playTime;
    private long img_time;
	public Calendar playback_time;
    public Calendar playback_time_temp;
	int nCheck;
	
	private FrameLayout[] hwVideolayout;				// hw decode video layout
	private FrameLayout[] hwVideoParentlayout;		// decode video parent layout
	private FrameLayout.LayoutParams param;
	private boolean[] bvideoDraw;
	private ImageView[] hwVideoimageView;
	
	/**
	 * 0-based page index used to offset channel indexes per page.
	 */
	private int curDivIndex;
	private int initHwActiveLayout_index;
	int hw_columnCount;
	private int hw_currOnepageCount;
	private int hw_maxOnepageCount;
	private LinearLayout videolayout1;
	private LinearLayout videolayout2;
	private LinearLayout videolayout3;
	private LinearLayout videolayout4;
	private int hwSelectedChannel;
	private LinearLayout hwParent;
	
	/**
	 * A recycled or missing bitmap is skipped. Drawing is synchronized on the bitmap so it is not
	 * used concurrently. single_load is cleared only after a draw.
	 */
	private void drawL2oading(SurfaceHolder mHolder, Canvas canvas, JWebEyeParm parameter){
		WebEye.NSLog.d("WebEye_ActChannelPicker_PB","drawL2oading()");
		if(scaled_l2oading != null && !scaled_l2oading.isRecycled()){
			synchronized (scaled_l2oading) {
				setBitmapSingle(scaled_l2oading,mHolder, canvas, parameter);
				single_load = false;
		  }
		}
	}
	
	public void singleDrawNovideo(){
		try{
			Bitmap draw_novideo = null;
			// With one channel, the image is built only when that channel's signalFlag entry is 1.
			// Otherwise a null bitmap is set, which clears the view.
			if(Controller.current_channel_count == 1 ){
				if(signalFlag[current_channel_number-1] == 1){
					draw_novideo = Bitmap.createScaledBitmap(novideo_text, novideo_text.getWidth(), novideo_text.getHeight(), false);
				}
			}else{
				draw_novideo = Bitmap.createScaledBitmap(novideo_text, novideo_text.getWidth(), novideo_text.getHeight(), false);
			}
			if(imgview_single.getVisibility() == View.GONE){
				imgview_single.setVisibility(View.VISIBLE);
			}
			imgview_single.setImageBitmap(draw_novideo);
		}catch(Exception e){
			Log.e("WebEye_ActChannelPicker_PB", "creating bitmap image failed",e);
		}
	}
	
	/**
	 * channel is 1-based, and values of 0 or below are ignored. Errors 1, 2 and 3 cover the
	 * overlay with the no-video image; any other value hides it.
	 */
	public void hwdecodeNovideo(int channel, int error){
		if(channel <= 0)
			return;
		int textSpace = (int)hwVideoSpace[0].getTextSize();
		TextureView videoView =  hwVideoView[channel - 1];
		ImageView imgVideo = hwVideoimageView[channel - 1];
		// Sizes the overlay below the channel label. A label text size of 30 gives topMargin 35,
		// and the height becomes the view height minus 35.
		if(bvideoDraw[channel - 1]){
			param.width = videoView.getWidth();
			param.height = videoView.getHeight() - (textSpace + 5);
			param.topMargin = (textSpace + 5);
		}

		if(videoView != null){
			// no signal or video loss check
			if(error == 1 || error == 2 || error == 3 ){
				if(imgVideo.getVisibility() == View.INVISIBLE)
					imgVideo.setVisibility(View.VISIBLE);
				
				imgVideo.setScaleType(ImageView.ScaleType.FIT_XY);
				imgVideo.setLayoutParams(param);
				// bvideoDraw is cleared in both branches, so the overlay is resized only on the
				// first call after it is set again.
				bvideoDraw[channel - 1] = false;
				imgVideo.setImageBitmap(novideo_text);
				
			}else{
				if(imgVideo.getVisibility() == View.VISIBLE)
					imgVideo.setVisibility(View.INVISIBLE);
				bvideoDraw[channel -1] = false;
			}
		}
	}	
	
	public void btnLog(View button)
	{
        // Marks that a sub view is open before dialog 0 is shown.
        is_sub_view = true;
        showDialog(0);

	}
	
	public void btnOsd(View button)
	{
		if(bOsd == true){
			bOsd = false;
		}else{
			bOsd = true;
		}
	}
	// Time Picker
	@Override
	protected void onPrepareDialog(int id, Dialog dialog){
		switch (id)
        {
            case 1:
            	DatePickerDialog datadialog = (DatePickerDialog) dialog;
            	// The positive button may not exist before the dialog is first shown, so it is
            	// checked for null.
            	if(datadialog.getButton(DatePickerDialog.BUTTON_POSITIVE) != null ){
                	datadialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setText(getString(R.string.time_picker_save));
                }
            	nCheck = 0;
            	// Calendar.MONTH is 0-based, matching what DatePickerDialog expects.
            	datadialog.updateDate(playback_time.get(Calendar.YEAR), playback_time.get(Calendar.MONTH), playback_time.get(Calendar.DAY_OF_MONTH));
            	break;
            case 2:
            	TimePickerDialog dialog2 = (TimePickerDialog) dialog;
            	if(dialog2.getButton(TimePickerDialog.BUTTON_POSITIVE) != null ){
                	dialog2.getButton(TimePickerDialog.BUTTON_POSITIVE).setText(getString(R.string.time_picker_save));
                }
            	nCheck = 0;
            	// The time dialog reads from playback_time_temp, not from playback_time.
            	dialog2.updateTime(playback_time_temp.get(Calendar.HOUR_OF_DAY), playback_time_temp.get(Calendar.MINUTE));
            	break;
        }
	}
	
	
	/**
	 * Starts in divided mode, so the single-view button and division menu button are hidden. Only
	 * the 4, 9 and 16 layouts are offered.
	 */
	private void setupBottomButtonLayout(){
		btnCol1.setImageResource(R.drawable.dis_one);
		btnCol2.setImageResource(R.drawable.dis_four);
		btnCol3.setImageResource(R.drawable.dis_nine);
		btnCol4.setImageResource(R.drawable.dis_sixteen);
		btnCol1.setVisibility(View.GONE);
		btnCol2.setVisibility(View.VISIBLE);
		btnCol3.setVisibility(View.VISIBLE);
		btnCol4.setVisibility(View.VISIBLE);
		btnDivisionMenu.setVisibility(View.GONE);
		Initialize4DivisionMenu();
	}
	
	public void btnDivision(View button)
	{
		try{
		    if(menuDivision != null){
				// The first tap only builds the menu; later taps toggle it open and closed.
				if(!menuDivision.IsShow()){
					menuDivision.show(button);
				}else{
					menuDivision.close();
				}
			}else{
				Initialize4DivisionMenu();
			}
		    
		} catch(Exception e){
		}
	}

    public void startService(int indx, Surface surface){
        int channelNumOfPage = (hw_currOnepageCount > cnt_channel_onepage) ? cnt_channel_onepage : hw_currOnepageCount;
        // Converts the absolute index to a slot on the current page. With 4 channels per page on
        // page 1 (curDivIndex 1), index 5 is slot 1. Indexes off this page are ignored.
        int iCh = indx - (curDivIndex * channelNumOfPage);
        if (iCh < 0 || iCh >= channelNumOfPage) return;

        // Single-channel mode forces a one-channel page and starts with the first surface.
        if (single_channel == 1) {
            cnt_channel_onepage = 1;
            MonCtrl.isChannelPicker = false;
            arySurface[iCh] = surface;
        }
        else {
            if (iCh + 1 <= channelNumOfPage && eachParm.length > indx) {
                arySurface[iCh] = surface;
                // wait until every surface of the page is ready
                if ((iCh + 1) != channelNumOfPage) return;
            }
        }

        // The software view and grid are hidden before playback starts on the texture views.
        imageView.setVisibility(View.GONE);
        gridLayout.setVisibility(View.GONE);

        if (!breStart) {
            if (MonCtrl == null) {
                MonCtrl = new PlaybackNetCtrl(parm);
                MonCtrl.isChannelPicker = true;
                MonCtrl.curr_page = curDivIndex;
                MonCtrl.onepage_ch_count = channelNumOfPage;
                MonCtrl.image_decoder = new ImageDecoder[channelNumOfPage];
                MonCtrl.eachParm = new JWebEyeParm[cnt_channel];
                MonCtrl.eachParm = this.eachParm;
                MonCtrl.callActivity = this;
                MonCtrl.setSurface(arySurface);
                int result = MonCtrl.Login();
                // If login fails, the activity finishes. Only a single-channel connection also
                // posts message 3 with the monitor number to connectionfailhandler.
                if (result != 0) {
                    if (parm.channelNum == 1) {
                        MonCtrl.image_decoder = null;
                        MonCtrl.eachParm = null;
                        arySurface = null;
                        Message msg = connectionfailhandler.obtainMessage(3, parm.monNum, -1, null);
                        connectionfailhandler.sendMessage(msg);
                    }
                    MonCtrl = null;
                    finish();
                    return;
                }
            }
            else {
                // Reusing the running controller resets mode, layout and speed to normal before
                // restarting on the new page's surfaces. Audio is stopped first.
                play_mode = 41;
                setLayout(40);
                playspeed = 7;
                str_speed = "1";
                runOnUiThread(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        settimeText(String.valueOf(current_channel_number), img_time);
                    }
                }));
                if (isAudioOn) {
                    stopAudio();
                    setAudioIcon(0);
                }
                MonCtrl.stopService();
                MonCtrl.mPlayMode = 1;
                // Resumes at the last frame time, split into seconds and milliseconds. For
                // example, img_time 12345 gives playTime 12 and mplayTime 345.
                if (img_time > 0) {
                    MonCtrl.playTime = (int) (img_time / 1000);
                    MonCtrl.mplayTime = (int) (img_time % 1000);
                }
                else {
                    MonCtrl.playTime = 0;
                }
                MonCtrl.isChannelPicker = true;
                MonCtrl.curr_page = curDivIndex;
                MonCtrl.image_decoder = new ImageDecoder[channelNumOfPage];
                MonCtrl.onepage_ch_count = channelNumOfPage;
                MonCtrl.preserveQueue(false);
                MonCtrl.setSurface(arySurface);
                MonCtrl.startService(parm, MonCtrl.mPlayMode, 1);
            }
        }
        else {
            if (MonCtrl != null) stopService();
            MonCtrl = new PlaybackNetCtrl(parm);
            MonCtrl.isChannelPicker = true;
            MonCtrl.curr_page = curDivIndex;
            MonCtrl.onepage_ch_count = channelNumOfPage;
            MonCtrl.image_decoder = new ImageDecoder[channelNumOfPage];
            MonCtrl.eachParm = new JWebEyeParm[cnt_channel];
            MonCtrl.eachParm = this.eachParm;
            MonCtrl.callActivity = this;
            MonCtrl.setSurface(arySurface);
            if (MonCtrl.Login() != 0) {
                if (parm.channelNum == 1) {
                    MonCtrl.image_decoder = null;
                    MonCtrl.eachParm = null;
                    Message msg = connectionfailhandler.obtainMessage(3, parm.monNum, -1, null);
                    connectionfailhandler.sendMessage(msg);
                }
                MonCtrl = null;
                finish();
                return;
            }
            breStart = false;
        }
    }

	/**
	 * channelNum is 1-based. The call returns when it is beyond eachParm.
	 */
	private void openSinalgeChannelActivity(int channelNum){
		if(eachParm.length <= channelNum - 1)
			return;
		// Speed is reset to normal (7, shown as "1") before switching screens.
		playspeed = 7;
		str_speed = "1";
		Intent intent = new Intent(mypoint, ActPlayback.class);
		intent.putExtra("bssluse", eachParm[channelNum - 1].bSSL);
		intent.putExtra("add_alias", eachParm[channelNum - 1].alias);
		intent.putExtra("add_ip", eachParm[channelNum - 1].address);
		// The port always comes from parm, not from the selected channel.
		intent.putExtra("add_port", Integer.toString(parm.port));
		intent.putExtra("add_id", eachParm[channelNum - 1].username);
		intent.putExtra("add_pw", eachParm[channelNum - 1].password);
		intent.putExtra("win_dvr", eachParm[channelNum - 1].win_dvr);
		intent.putExtra("add_serial", eachParm[channelNum - 1].serial);
		intent.putExtra("cnt_channel",Integer.toString(cnt_channel));
		intent.putExtra("channel_enable", channel_enable);
		intent.putExtra("channel_picker", 200);
		intent.putExtra("channelNum",channelNum);
		intent.putExtra("use_hw_decoder", 0);
		intent.putExtra("bLandScape", bLandscape);
		// The single-channel screen receives the position in whole seconds with 0 ms. For example,
		// img_time 12345 is sent as 12.
		intent.putExtra("playTime", (int)(img_time/1000));
		intent.putExtra("playTime_msec", 0);
		Bundle bundle = new Bundle();
        bundle.putParcelable("playbackStream1", eachParm[channelNum - 1].playbackstream1);
        bundle.putParcelable("playbackStream2", eachParm[channelNum - 1].playbackstream2);
        intent.putExtra("bundle", bundle);
		if(parm.magicNum != null){
			intent.putExtra("add_magic", eachParm[channelNum - 1].magicNum);
		}else{
			WebEye.NSLog.w("Listener","magic number is null");
		}
		// CLEAR_TOP reuses an existing playback screen instead of stacking another one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
		startActivity(intent);

	}
	

	/**
	 * index is the 1-based suffix of the layout resource names. The array slot comes from
	 * initHwActiveLayout_index, which is not reset here and advances by one per call, so calls
	 * must be made in slot order.
	 */
	private void initHwActiveLayout(int index){
		videolayout1 = (LinearLayout)findViewById(R.id.video_layout1);
		videolayout2 = (LinearLayout)findViewById(R.id.video_layout2);
		videolayout3 = (LinearLayout)findViewById(R.id.video_layout3);
		videolayout4 = (LinearLayout)findViewById(R.id.video_layout4);
		
		String Id = "frame" + index + "videoParent" ;
		int layoutId = getResources().getIdentifier(Id, "id", mypoint.getPackageName());
        hwVideoParentlayout[initHwActiveLayout_index] = (FrameLayout)findViewById(layoutId);

        Id = "ChannelText" + index;
        int channelTextId = getResources().getIdentifier(Id, "id", mypoint.getPackageName());
        hwVideoChText[initHwActiveLayout_index] = (TextView)findViewById(channelTextId);

		Id = "video" + index ;
		int videoId = getResources().getIdentifier(Id, "id", mypoint.getPackageName());
		hwVideoView[initHwActiveLayout_index] = (TextureView)findViewById(videoId);

		Id = "video" + index + "space";
		int videoSpaceId = getResources().getIdentifier(Id, "id", mypoint.getPackageName());
		hwVideoSpace[initHwActiveLayout_index] = (TextView)findViewById(videoSpaceId);

		Id = "frame" + index + "video";
		int videoFrameId = getResources().getIdentifier(Id, "id", mypoint.getPackageName());
		hwVideolayout[initHwActiveLayout_index] = (FrameLayout)findViewById(videoFrameId);

        // Captures the 1-based slot number for the touch listener. The slot-to-channel mapping
        // itself is done at touch time, because the column count can change later.
        final int finalSelectCh = initHwActiveLayout_index + 1;
		hwVideolayout[initHwActiveLayout_index].setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // map the layout slot to the channel shown in it
                if (hw_columnCount == 2) {
                    switch (finalSelectCh) {
                        case 5:		// 2행 1열
                        case 6:		// 2행 2열
                            hwSelectedChannel = finalSelectCh - 2;
                            break;

                        default:
                            hwSelectedChannel = finalSelectCh;
                            break;
                    }
                }
                else if (hw_columnCount == 3) {
                    // With 3 columns the rows are slots 1-3, 5-7 and 9-11. Slot 7 maps to channel
                    // 6 (7-1) and slot 11 to channel 9 (11-2).
                    switch (finalSelectCh) {
                        case 5:		// 2행 1열
                        case 6:		// 2행 2열
                        case 7:		// 2행 3열
                            hwSelectedChannel = finalSelectCh - 1;
                            break;

                        case 9:		// 3행 1열
                        case 10:	// 3행 2열
                        case 11:	// 3행 3열
                            hwSelectedChannel = finalSelectCh - 2;
                            break;

                        default:
                            hwSelectedChannel = finalSelectCh;
                            break;
                    }
                }
                else {
                    hwSelectedChannel = finalSelectCh;
                }

                return hwTouchEvent.onTouchEvent(event); // delegate to the gesture detector
            }
        });

    	// For this package name only, each slot gets an added ImageView overlay that starts
    	// hidden. hwdecodeNovideo uses these views to show the no-video image.
    	if(Utility.this_pkname.equals("WG_KPS")){
    		String videoImageId = "imgview_video" + index;
    		int videoImageid = getResources().getIdentifier(videoImageId, "id", "com.obvito.WebEye");
    		hwVideoimageView[initHwActiveLayout_index] = (ImageView)findViewById(videoImageid);
    		hwVideoimageView[initHwActiveLayout_index] =  new ImageView(this);
    		hwVideolayout[initHwActiveLayout_index].addView(hwVideoimageView[initHwActiveLayout_index]);
    		hwVideoimageView[initHwActiveLayout_index].setVisibility(View.INVISIBLE);
    	}
		
		initHwActiveLayout_index += 1;
	
	}

    final GestureDetector hwTouchEvent;
	
	private void initHwLayout(){
		try{
			
			for(int index = 0; index < hw_maxOnepageCount; index++)
				initHwActiveLayout(index + 1);
	
		    hwDivisionLayout();
			clearChannelText();
		}catch(NullPointerException e){
			e.printStackTrace();
		}catch(IndexOutOfBoundsException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		   
	}
	
	/**
	 * Shows only the slots and rows that belong to the current column count, using the same
	 * four-per-row numbering. With 4 columns every slot is shown. Nothing changes when there are
	 * no channels.
	 */
	private void hwDivisionLayout(){
		int targetIndex = 1;
		if(cnt_channel <= 0)
			return;
		
		for(int index = 0; index < hw_maxOnepageCount; index++){
			targetIndex = index + 1;
			if(hw_columnCount == 2){	// 4division
				switch(targetIndex){
				case 1:	// 1행 1열
				case 2:	// 1행 2열
				case 5: 	// 2행 1열
				case 6:	// 2행 2열
					if(hwVideoParentlayout[index].getVisibility() == View.GONE)
						hwVideoParentlayout[index].setVisibility(View.VISIBLE);
					break;
				
				default:
					hwVideoParentlayout[index].setVisibility(View.GONE);
					break;	
				}
			}else if(hw_columnCount == 3){		// 9divsion
				switch(targetIndex){
				case 1: // 1행 1열
				case 2: // 1행 2열
				case 3: // 1행 3열
				case 5:	// 2행 1열
				case 6:	// 2행 2열
				case 7:	// 2행 3열
				case 9: // 3행 1열
				case 10: // 3행 2열
				case 11: // 3행 3열
					if(hwVideoParentlayout[index].getVisibility() == View.GONE)
						hwVideoParentlayout[index].setVisibility(View.VISIBLE);			
					break;
				default:
					hwVideoParentlayout[index].setVisibility(View.GONE);
					break;	
				}
			}else if(hw_columnCount == 4){		//16division
				if(hwVideoParentlayout[index].getVisibility() == View.GONE)
					hwVideoParentlayout[index].setVisibility(View.VISIBLE);
			}
		}
		
		
		if(hw_columnCount == 2){
			if(videolayout1.getVisibility() == View.GONE)
				videolayout1.setVisibility(View.VISIBLE);
		
			if(videolayout2.getVisibility() == View.GONE)
				videolayout2.setVisibility(View.VISIBLE);
		
			videolayout3.setVisibility(View.GONE);
			videolayout4.setVisibility(View.GONE);
		}
		else if(hw_columnCount == 3){
			if(videolayout1.getVisibility() == View.GONE)
				videolayout1.setVisibility(View.VISIBLE);
			
			if(videolayout2.getVisibility() == View.GONE)
				videolayout2.setVisibility(View.VISIBLE);
	
			if(videolayout3.getVisibility() == View.GONE)
				videolayout3.setVisibility(View.VISIBLE);
			
			videolayout4.setVisibility(View.GONE);
		}
		else if(hw_columnCount == 4){
			if(videolayout1.getVisibility() == View.GONE)
				videolayout1.setVisibility(View.VISIBLE);
		    
			if(videolayout2.getVisibility() == View.GONE)
				videolayout2.setVisibility(View.VISIBLE);
			
			if(videolayout3.getVisibility() == View.GONE)
				videolayout3.setVisibility(View.VISIBLE);
			
			if(videolayout4.getVisibility() == View.GONE)
				videolayout4.setVisibility(View.VISIBLE);
		}
		
		setGridAnimation(hwParent);
	}
	
	private void setGridAnimation(final LinearLayout layout){		
		// Posted to the UI thread because this may be called from elsewhere. The Runnable's run()
		// is invoked directly; no thread is started.
		runOnUiThread(new Thread(new Runnable() {
			@Override
			public void run() {
				Animation animation= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow_from_topright_to_bottomleft);
				animation.setDuration(620);
				layout.setAnimation(animation);
			}
		}));
	}

	/**
	 * Returns 0 when the platform has no status bar height resource.
	 */
	private int getStatusBarHeight(){
		int statusBarHeight = 0;
	    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if (resourceId > 0) {
	        statusBarHeight = getResources().getDimensionPixelSize(resourceId);
	    }
	    return statusBarHeight;
	}
	
	private void ShowTextureView(boolean dividedFlag){
		if(dividedFlag){
			hwParent.setVisibility(View.VISIBLE);
		}else{
			// Surfaces are cleared before the divided view is hidden.
			clearTextureView();
			hwParent.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Null or out-of-range slots are caught and printed, so the loop stops at the first bad slot.
	 */
	private void clearTextureView(){
		try{
			for(int index = 0; index < hw_maxOnepageCount; index++){	// destroy textureview
				if(hwVideoView[index].getSurfaceTexture() != null)
					clearSurface(hwVideoView[index].getSurfaceTexture());
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}catch(IndexOutOfBoundsException e){
			e.printStackTrace();
		}
	}
    
}
