package com.obvito.WebEye;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector.OnGestureListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class ActMonitor extends Activity implements MonitorInterface, OnGestureListener, SurfaceHolder.Callback, LifecycleEventObserver {
	private static long progress_show_time = 0;
	private static boolean progressing = false;

	public void btnPtzPRESET(View v)
	{
		// ptzAlias is 2 for preset and 3 for aux.
		ptzAlias = 2;
		
		ptzrow1.setVisibility(View.GONE);
		ptzrow2.setVisibility(View.VISIBLE);
		
		if(!btnPtz3.equals(getString(R.string.ptzCtrl_goto)))
		{
			btnPtzPopup.setText(getString(R.string.ptzCtrl_select));
			btnPtzPopup1.setText(getString(R.string.ptzCtrl_goto));
			btnPtzPopup2.setText(getString(R.string.ptzCtrl_save));
			txtfocus.setVisibility(View.GONE);
			txtzoom.setText(getText(R.string.ptzCtrl_preset));
			btnPtzZF.setTextColor(Color.parseColor("#eeeeee"));
			btnPtzPRESET.setTextColor(Color.BLUE);
			btnPtzAUX.setTextColor(Color.parseColor("#eeeeee"));	
		}
	}
	public void btnPtzAUX(View v)
	{		
		ptzAlias = 3;
		
		ptzrow1.setVisibility(View.GONE);
		ptzrow2.setVisibility(View.VISIBLE);
		
		if(!btnPtz3.equals(getString(R.string.ptzCtrl_auxon)))
		{
			btnPtzPopup.setText(getString(R.string.ptzCtrl_select));
			btnPtzPopup1.setText(getString(R.string.ptzCtrl_auxon));
			btnPtzPopup2.setText(getString(R.string.ptzCtrl_auxoff));
			txtfocus.setVisibility(View.GONE);
			txtzoom.setText(getText(R.string.ptzCtrl_aux));
			btnPtzZF.setTextColor(Color.parseColor("#eeeeee"));
			btnPtzPRESET.setTextColor(Color.parseColor("#eeeeee"));
			btnPtzAUX.setTextColor(Color.BLUE);
		}	
	}
	
	/**
	 * Hides the PTZ panel, clears the click and maximum state, then stops PTZ.
	 */
	public void btnPtzCLOSE(View v)
	{
		setPtzLayout(false);	
		this.ptzButtonClicked = 0;
		this.bMaximum = false;
		PTZStop();
	}
	
	//AUX List_Up
	private void InitPtzAux(int max)
	{
		// Action item ids are 1-based (index + 1). The menu is created when the first item is
		// added. max must not exceed the list length.
		for (int i = 0; i < max; i++)
		{		
			String title = PTZCtrl.auxList[i].name;
			ActionItem nextItem = new ActionItem((i+1), title, null);
			
			if(menuAux == null)
			{
				menuAux = new QuickAction(this, 1);	
			}
			
			menuAux.addActionItem(nextItem);
		}	
		
		//Quick메뉴 항목 클릭시 이벤트 처리
		 menuAux.setOnActionItemClickListener(
				 menuAux_Clicked);
	}
	
	//PreSet List_Up
	private void InitPtzPreset(int max)
	{
		for (int i = 0; i < max; i++)
		{		
			String title = PTZCtrl.presetList[i].name;			
			ActionItem nextItem = new ActionItem((i+1), title, null);
			
			if(menuPreset == null)
			{
				menuPreset = new QuickAction(this, 1);	
			}
			
			menuPreset.addActionItem(nextItem);
		}	
		
		//Quick메뉴 항목 클릭시 이벤트 처리
		menuPreset.setOnActionItemClickListener(
				menuPreset_Clicked);
	}
	/**
	 * A dropped PTZ connection is closed and logged in again before the move. When action is
	 * false, stage 0 is sent before stage 1. Any nonzero result resets PTZ and leaves the
	 * timestamp unchanged.
	 */
	private void Joystick_PenTilt(boolean action, int x, int y) {
		if (PTZCtrl==null) return;
		if (!PTZCtrl.isConnected) {
			PTZCtrl.onDisconnect();
			PTZCtrl.Login();
		}
		if (!action) {
			if(PTZCtrl.doAction(1, 0, x, y) != 0)
			{
				ptzReset();
				return;
			}
	    }
		if(PTZCtrl.doAction(1, 1, x, y) != 0)
		{
			ptzReset();
			return;
		}
		// Holds the time of the last joystick move that succeeded.
		ptzAngleInterval_prev = System.currentTimeMillis();
	}

	/**
	 * Does nothing unless PTZ is connected. For INOS-V900 the button number is a 1-based preset
	 * index, and sensorStatus[btnNum-1] picks mode 1 or 0. Buttons 1-4 send a two-value action 1,
	 * and buttons 5 and up send a one-value action 2. In each case stage 0 goes first and stage 1
	 * follows. A failure resets PTZ and skips the rest.
	 */
	private void switchPTZ_control(int btnNum, int value1, int value2) {
		if (PTZCtrl!=null && PTZCtrl.isConnected) {
			if (PTZCtrl.modelName.compareToIgnoreCase("INOS-V900")==0) {
				// this model uses the buttons as sensor presets
				if (sensorStatus[btnNum-1]) {
					if (PTZCtrl.gotosavePreset((byte)btnNum, 1)!=0) {
						ptzReset();
						return;
					}
				}else {
					if (PTZCtrl.gotosavePreset((byte)btnNum, 0)!=0) {
						ptzReset();
						return;
					}
				}
			}else if (btnNum<5) {
				if (PTZCtrl.doAction(1, 0, value1, value2)!=0) {
					ptzReset();
					return;
				}
				if (PTZCtrl.doAction(1, 1, value1, value2)!=0) {
					ptzReset();
					return;
				}
			}else if (btnNum>=5) {
				if (PTZCtrl.doAction(2, 0, value1)!=0) {
					ptzReset();
					return;
				}
				if (PTZCtrl.doAction(2, 1, value1)!=0) {
					ptzReset();
				}
			}
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		WebEye.NSLog.d("WebEye_ActMonitor", "onRestart");
	}
	
	/**
	 * Returns 0 when the platform has no status_bar_height dimension.
	 */
	private int getStatusBarHeight() {
	      int result = 0;
	      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	      if (resourceId > 0) {
	          result = getResources().getDimensionPixelSize(resourceId);
	      }
	      return result;
	}

	ZoomableTextureView textureView1;

	private VideoManager videoView;
	
	JWespWebEyeConfigControl configControl;

	VideoManager.SurfaceTextureCallback surfaceCB;

	private int PTZ_range = 20;
	private PTZNetCtrl PTZCtrl = null;
	private JWebEyeParm[] parms = null;
	private LinearLayout total_bottom_layer = null;
	private TableRow ptzrow1 = null;
	private TableRow ptzrow2 = null;
	private Button btnPtz3 = null;
	private Button btnPtzZF = null;
	private Button btnPtzPopup = null;
	private Button btnPtzPopup1 = null;
	private Button btnPtzPopup2 = null;
	private Button btnPtzPRESET = null;
	private Button btnPtzAUX = null;
	private Button btnPtzCLOSE = null;
	private TextView txtfocus;
	private TextView txtzoom;
	private QuickAction menuPreset=null;
	private QuickAction menuAux=null;
	private QuickAction.OnActionItemClickListener menuAux_Clicked;
	private QuickAction.OnActionItemClickListener menuPreset_Clicked;
	private int ptzAlias = 0;
	int ptz_buffer = 10;
	private long ptzAngleInterval_prev = 0;
	private int ptzButtonClicked;
	private boolean bMaximum;
	private ImageButton btndivision = null;
	private Bitmap image;
	private int cnt_channel;
	private Bitmap zoomed_image;
	private int division;
	private Bitmap scaled_l2oading;
	private ActMonitor mypoint;
	private int PTZmode;
	private boolean bReconnect;
	private boolean is_sub_view;
	private int channel_enable;
	private int channel_picker;	
	private int use_hw_decoder;
	private boolean bLiveSubUnitConnectAuth;
	private boolean bLiveRdsSubUnitPushLive;
	private boolean bLivebUseRdsPushAuth;
	private LinearLayout specialPtzlayout;
	private boolean bResume;
	private boolean bResumePtz;
	private boolean[] sensorStatus;
	@Override
	protected void onResume() {
		super.onResume();
		// Channel picker 100 clears the back-press flag here; btnDivision sets it again before
		// finishing.
		if(channel_picker == 100)
		{
			Utility.bListBackPress = false;
		}
		if (Utility.isFingerAuth(mypoint)) {
			Utility.bFingerState = true;
			Intent intent = new Intent(mypoint, StartTabView.class);
			intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
			startActivity(intent);
		}
		if (parms[0].win_dvr==2) { // subunit
			bLiveSubUnitConnectAuth = SharedPreference.getBooleanSharedPreference(mypoint, "bsubUnitConnectAuth", true);
			bLiveRdsSubUnitPushLive = SharedPreference.getBooleanSharedPreference(mypoint, "bUseRdsSubUnitPushLive", false);
			bLivebUseRdsPushAuth = SharedPreference.getBooleanSharedPreference(mypoint, "bUseRdsPushAuth", false);
		}
		bResume = true;
		bResumePtz = true;
		is_sub_view = false;
		bReconnect = true;
		if (!progressing) ShowProgress(division);
		// The PTZ connection exists only in single-channel PTZ mode 4. It is made here and dropped
		// in onPause, so every resume logs in again.
		if (division==1 && this.PTZmode==4) {
			if (PTZCtrl==null) 
				PTZCtrl = new PTZNetCtrl(parms[0]);
			PTZCtrl.Login();
		}
		// With a hardware decoder the service starts without a surface. Otherwise frames go to the
		// texture view's surface, which is built on the first resume.
		if (use_hw_decoder!=0) {
			startService(parms[0]);
			displayImage(null, true, parms[0].channelNum, false, null, 0, 0, false, 0, 0);
		}else {
			try {
				// mSavedSurfaceTexture is checked for the resume case.
				// This code is used in a case that the display is turned off and turned on again.
				if (videoView != null && videoView.mSavedSurfaceTexture != null) {
					startService(parms[0], new Surface(textureView1.getSurfaceTexture()));
				}else {
					setupTextureView();
				}
			}catch (NullPointerException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The RDS controls are disabled only when subunit connect auth is off and RDS push live is
		// on.
		if (channel_picker == 100 && parms[0].win_dvr == 2){ // subunit
			if(!bLiveSubUnitConnectAuth && bLiveRdsSubUnitPushLive){
				setRdsUiControl(false);
			}else{
				setRdsUiControl(true);
			}
		}
	}
	
	@Override
	protected void onUserLeaveHint(){
		// Saves the connection parameters when the user leaves with the Home button.
		Utility.saveParamToFile(this, parms[0]);
		Log.d("WebEye_ActMonitor", "Home Button Touch");
		super.onUserLeaveHint();
	}

	@Override
	protected void onPause() {
		try {
			MaximumWindow(true);
			bResume = false;
			bResumePtz = false;
			audioOnCheck(false);
			micOnCheck(false);
			if (division==1 && PTZmode==4) {
				if (PTZCtrl!=null) {
					PTZCtrl.onDisconnect();
					PTZCtrl = null;
				}
			}
			// Reconnecting is switched off before the services and connections are stopped;
			// onResume turns it on again.
			bReconnect = false;
			ServiceStopAll();
			DisconnectAll();
			setAiClose();
			progress_show_time = 0;
			HideProgress(-1);
			// Each bitmap is recycled while holding its lock, and the field is cleared so later
			// code finds null instead of a recycled bitmap.
			synchronized (this.image) {
				Bitmap image = this.image;
				if (image!=null) {
					synchronized (image) {
						this.image.recycle();
						this.image = null;
					}
				}
			}
			synchronized (this.scaled_l2oading) {
				Bitmap scaled_l2oading = this.scaled_l2oading;
				if (scaled_l2oading!=null) {
					synchronized (scaled_l2oading) {
						this.scaled_l2oading.recycle();
						this.scaled_l2oading = null;
					}
				}
			}
			synchronized (this.zoomed_image) {
				Bitmap zoomed_image = this.zoomed_image;
				if (zoomed_image!=null) {
					synchronized (zoomed_image) {
						this.zoomed_image.recycle();
						this.zoomed_image = null;
					}
				}
			}
			if (Utility.this_pkname.equals("WG_KPS")) {
				synchronized (this.novideo_text) {
					Bitmap novideo_text = this.novideo_text;
					if (novideo_text!=null) {
						synchronized (novideo_text) {
							this.novideo_text.recycle();
							this.novideo_text = null;
						}
					}
				}
				synchronized (this.cannot_use_text) {
					Bitmap cannot_use_text = this.cannot_use_text;
					if (cannot_use_text!=null) {
						synchronized (cannot_use_text) {
							this.cannot_use_text.recycle();
							this.cannot_use_text = null;
						}
					}
				}
				synchronized (this.bmpDisabledChannel) {
					Bitmap bmpDisabledChannel = this.bmpDisabledChannel;
					if (bmpDisabledChannel!=null) {
						synchronized (bmpDisabledChannel) {
							this.bmpDisabledChannel.recycle();
							this.bmpDisabledChannel = null;
						}
					}
				}
			}
			// The activity finishes on pause unless btnLog has opened a sub view; onResume sets
			// is_sub_view back to false.
			if (!is_sub_view) {
				finish();
			}
		}catch (NullPointerException e) {
			e.printStackTrace();
		}catch (RuntimeException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The rotation observer is unregistered here. configControl is disconnected under its own
		// lock and then cleared.
		getContentResolver().unregisterContentObserver(rotationObserver);
		if (configControl!=null) {
			synchronized (configControl) {
				configControl.disconnect();
				configControl = null;
			}
		}
		DeleteEmailFile();
		super.onDestroy();
	}

	private boolean bLandscape;
	private boolean bOsd;
	private ImageButton btn3;
	private ImageButton btn5;
	private Button btnPlayback;

	private void setupTextureView()
	{
		textureView1 = (ZoomableTextureView)findViewById(R.id.single_video);
		videoView = new VideoManager(textureView1, parms[0].channelNum, surfaceCB);
	}

	private Bitmap cannot_use_text;
	private Bitmap novideo_text;

	private ContentObserver rotationObserver;
	/**
	 * Clears the given SurfaceTexture to opaque black with a short-lived EGL context. Everything
	 * created here is destroyed before returning, so nothing stays attached to the surface. A null
	 * surface does nothing.
	 */
	private void clearSurface(SurfaceTexture surface) {
		if (surface == null) return;
		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		egl.eglInitialize(display, null);

		// Asks for an 8-bit RGBA config that can render OpenGL ES 2.0. Only the first matching
		// config is requested and used.
		int[] attribList = {
				EGL10.EGL_RED_SIZE, 8,
				EGL10.EGL_GREEN_SIZE, 8,
				EGL10.EGL_BLUE_SIZE, 8,
				EGL10.EGL_ALPHA_SIZE, 8,
				EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL10.EGL_NONE, 0,
				EGL10.EGL_NONE
		};

		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		egl.eglChooseConfig(display, attribList, configs, configs.length, numConfigs);
		EGLConfig config = configs[0];
		EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, new int[]{
				EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
				EGL14.EGL_NONE
		});

		EGLSurface eglSurface = egl.eglCreateWindowSurface(display, config, surface, new int[]{
				EGL14.EGL_NONE
		});

		// The surface must be current before glClear; eglSwapBuffers then pushes the cleared frame
		// to the SurfaceTexture.
		egl.eglMakeCurrent(display, eglSurface, eglSurface, context);
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		egl.eglSwapBuffers(display, eglSurface);
		egl.eglDestroySurface(display, eglSurface);
		egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		egl.eglDestroyContext(display, context);
		egl.eglTerminate(display);
	}

	@Override
	public void onBackPressed() {
		// Runs the division button's handler, which finishes this activity, before the default
		// back handling.
		btndivision.callOnClick();
		super.onBackPressed();
	}

	public void btnDivision(View v)
	{
			// The Thread object is only used as a Runnable and is never started, so run() executes
			// on the UI thread.
			runOnUiThread(new Thread(new Runnable() {
                public void run() {
				if (total_bottom_layer != null)
					total_bottom_layer.setVisibility(View.GONE);
				audioOnCheck(true);
				micOnCheck(true);
                }
			}));
		if(channel_picker == 100)
		{
			Utility.bListBackPress = true;
		}
		finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 9999:
			// Result code 1 from playback also closes this monitor through onBackPressed.
			if(resultCode==1) {
				onBackPressed();
			}
			break;

		default:
			break;
		}
	}
	private Bitmap bmpDisabledChannel;
	public void btnBottom1(View v)
	{
		if (this.PTZmode==3) {
			ShowProgress(this.division);
			// bResumePtz is set by onResume, so the first press after a resume always makes a new
			// PTZNetCtrl.
			if (bResumePtz) {
				bResumePtz = false;
				if (PTZCtrl!=null) PTZCtrl = null;
				PTZCtrl = new PTZNetCtrl(parms[0]);
			}
			if (PTZCtrl==null) {
				PTZCtrl = new PTZNetCtrl(parms[0]);
			}
			// If login fails the controller is dropped and ptzButtonClicked stays unchanged.
			if (PTZCtrl.Login()!=0){
				PTZCtrl = null;
				Toast.makeText(this.getApplicationContext(), R.string.Failed_to_connect, Toast.LENGTH_LONG).show();
				return;
			}
			this.ptzButtonClicked=1;
			this.bMaximum = true;
		}
		else if (this.PTZmode==4) {
			if (PTZCtrl!=null && PTZCtrl.specialPTZ) {
				if (specialPtzlayout.getVisibility()==View.GONE)
					specialPtzlayout.setVisibility(View.VISIBLE);
				// Offsets are taken from 64. With PTZ_range 20 this sends 64 and 84; buttons 2-4
				// send (64,44), (44,64) and (84,64).
				switchPTZ_control(1, 64, 64+this.PTZ_range);
			}
		}
	}	

	public void btnBottom2(View v) {
		if (this.PTZmode==3) {
			if (use_hw_decoder==0) {
				createExternalStoragePublicPictureHwdecode(true);
			}else {
				createExternalStoragePublicPicture(true);
			}
		}else if (PTZmode==4) {
			switchPTZ_control(2, 64, 64-PTZ_range);
		}
	}
	
	private MonitorNetCtrl_Mic myMic;
	private MonitorNetCtrl_Audio myAudio;
	private int audio_check;
	private int mic_check;
	
	public void btnBottom3(View v) {
		if (PTZmode==4) {
			switchPTZ_control(3, 64-PTZ_range, 64);
		}else {
			if (mic_check==0) {
				if (myMic==null) {
					myMic = new MonitorNetCtrl_Mic(parms[0], this, "wesp.monitor");
					if (myMic.Login()!=0) {
						myMic = null;
						Toast.makeText(getApplicationContext(), R.string.mic_connection_fail, Toast.LENGTH_LONG).show();
					}
				}
				mic_check = 1;
				Toast.makeText(getApplicationContext(), R.string.mic_start, Toast.LENGTH_SHORT).show();
				btn3.setImageResource(R.drawable.btn_mic_on);
			}else {
				micOnCheck(true);
			}
		}
	}
	
	public void btnBottom4(View v) {
		if (PTZmode==4) {
			switchPTZ_control(4, PTZ_range+64, 64);
		}
	}

	public void btnBottom5(View v) {
		if (PTZmode==4) {
			// With ptz_buffer 10 this sends 84; button 6 sends 44.
			switchPTZ_control(5, ptz_buffer*2+64, 0);
		}else {
			// The same magicNum check blocks both audio and playback for this device type.
			if (parms[0].magicNum!=null && parms[0].magicNum[1]==16) {
				Toast.makeText(getApplicationContext(), R.string.ipcam_audio, Toast.LENGTH_LONG).show();
				return;
			}
			if (audio_check==0) {
				if (myAudio==null) {
					myAudio = new MonitorNetCtrl_Audio(parms[0], this, "wesp.monitor");
					if (myAudio.Login()!=0) {
						myAudio = null;
						Toast.makeText(getApplicationContext(), R.string.audio_connection_fail, Toast.LENGTH_LONG).show();
					}
				}
				audio_check = 1;
				Toast.makeText(getApplicationContext(), R.string.audio_start, Toast.LENGTH_SHORT).show();
				btn5.setImageResource(R.drawable.btn_sound_on);
			}else {
				audioOnCheck(true);
			}
		}
	}

	public void btnBottom6(View v) {
		if (PTZmode==4) {
			switchPTZ_control(6, 64-ptz_buffer*2, 0);
		}
	}
	
	public void btnBottom7(View v) {
		if (PTZmode==4) {
			switchPTZ_control(7, 0, 0);
		}
	}
	
	public void btnBottom8(View v) {
		if (PTZmode==4) {
			switchPTZ_control(8, 0, 0);
		}
	}

	public void btnBottom9(View v) {
		if (PTZmode==4) {
			switchPTZ_control(9, 0, 0);
		}
	}
	
	public void btnPlayback(View v) {
		if (parms[0].magicNum!=null && parms[0].magicNum[1]==16) {
			Toast.makeText(getApplicationContext(), R.string.ipcam_pb, Toast.LENGTH_LONG).show();
			return;
		}
		// Leaving PTZ mode 4 for playback switches to mode 3 and restores the normal layout first.
		if (PTZmode==4) {
			setPtzLayout(false);
			PTZmode=3;
			if (specialPtzlayout!=null) {
				setLayout(30);
				specialPtzlayout.setVisibility(View.GONE);
			}
		}
		// Audio and mic are turned off before the playback screen opens.
		audioOnCheck(true);
		micOnCheck(true);
		Intent pb;
		if(use_hw_decoder == 0)
		{
			if(Utility.this_pkname.equals("WG_MARTEYE"))
			{
				pb = new Intent(this, ChannelPicker_MartEye_Playback.class);
			}
			else
			{
				pb = new Intent(this,ChannelPicker_Playback.class);
			}
		}
		else	//hardware playback
		{
			pb = new Intent(this,ActPlayback.class);
		}
		
		pb.putExtra("bssluse", parms[0].bSSL);
		pb.putExtra("add_alias", parms[0].alias);
		pb.putExtra("add_ip", parms[0].address);
		// Port and channel count are sent as strings, while win_dvr and channelNum are sent as
		// ints.
		pb.putExtra("add_port", Integer.toString(parms[0].port));
		pb.putExtra("add_id", parms[0].username);
		pb.putExtra("add_pw", parms[0].password);
		pb.putExtra("win_dvr", parms[0].win_dvr);
		pb.putExtra("add_serial", parms[0].serial);
		pb.putExtra("cnt_channel", Integer.toString(cnt_channel));
		
		pb.putExtra("channel_enable", channel_enable);
		if(channel_picker == 100)
		{
			pb.putExtra("channel_picker", 100);
		}
		else
		{
			pb.putExtra("channel_picker", 3);		
		}
		pb.putExtra("bLandScape", bLandscape);
		pb.putExtra("channelNum", parms[0].channelNum);

        Bundle bundle = new Bundle();
        bundle.putParcelable("playbackStream1", parms[0].playbackstream1);
        bundle.putParcelable("playbackStream2", parms[0].playbackstream2);
        pb.putExtra("bundle", bundle);

		if (parms[0].magicNum!=null) pb.putExtra("add_magic", parms[0].magicNum);
		else WebEye.NSLog.w("Listener", "magic number is null");
		pb.setPackage(Utility.webEyePackageName(getApplicationContext()));
		// Request code 9999 is matched in onActivityResult.
		startActivityForResult(pb, 9999);
	}

	public void btnOsd(View v) {
		if (bOsd) {
			bOsd = false;
		}else {
			bOsd = true;
		}
	}
	
	public void btnLog(View v) {
		this.is_sub_view = true;
		showDialog(0);
	}

	/**
	 * In mode 3 this changes the layout; in mode 4 it clears the PTZ click state and stops PTZ.
	 */
	public void btnStream(View v) {
		if (this.PTZmode==3) {
			setLayout(31);
		}else if (this.PTZmode==4) {
			ptzButtonClicked=0;
			PTZStop();
		}
	}
}
