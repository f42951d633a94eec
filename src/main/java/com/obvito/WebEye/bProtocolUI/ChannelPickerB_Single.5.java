package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;

import com.obvito.WebEye.ActLog;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.JWespWebEyeConfigControl;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.MonitorNetCtrl_Audio;
import com.obvito.WebEye.MonitorNetCtrl_Mic;
import com.obvito.WebEye.R;
import com.obvito.WebEye.StreamInfo;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.WebEye;
import com.obvito.WebEye.ZoomableTextureView;
import com.obvito.WebEye.bProtocol.LayerP2P;
import com.obvito.WebEye.bProtocol.LayerPtzParser;
import com.obvito.WebEye.bProtocol.LayerWespEnum;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/*
 * Single-channel live monitor activity.
 */
@SuppressWarnings("deprecation")
public class ChannelPickerB_Single extends Activity implements MonitorInterface, DiscoveryInterface , GestureDetector.OnGestureListener,SurfaceHolder.Callback,LifecycleEventObserver {
    private ChannelPickerB_Single mypoint;

    private static long progress_show_time = 0;

    private int channel_picker;
    private int cnt_channel;
    private boolean bLandscape;
    private int channel_enable;
    private int stream_num;
    private boolean is_sub_view;

    private JWebEyeParm parms[] = null;
    private boolean bResume;
    private boolean bResumePtz;

    private boolean bOsd;
    private LinearLayout total_bottom_layer = null;
    private LinearLayout aiScroll_layout = null;
    private ImageButton btndivision;
    private LinearLayout specialPtzlayout;

    int ptz_buffer = 10;
    private int PTZmode;
    private int PTZ_range = 20;
    private LayerPtzParser layerPtzCtrl = null;
    private int ptzButtonClicked;
    private boolean bMaximum;

    private Bitmap image = null;
    private Bitmap scaled_l2oading = null;
    private Bitmap zoomed_image;
    private Bitmap novideo_text;
    private Bitmap cannot_use_text;
    private Bitmap bmpDisabledChannel;

    private ProgressDialog mProgressDialog;

    private int use_hw_decoder;

    private MonitorNetCtrl_Audio myAudio;
    private int audio_check;

    private MonitorNetCtrl_Mic myMic;
    private int mic_check;

    private StreamInfo[] streams1;
    private int division;

    JWespWebEyeConfigControl configControl;
    private ContentObserver rotationObserver;

    @Override
    protected void onPause() {
        try {
        	// Leaves the maximised view before anything is released.
        	MaximumWindow(true);
        	bResume = false;
        	bResumePtz = false;

        	// Passing false turns audio and mic off when leaving the screen; the buttons pass true
        	// for the same check.
        	audioOnCheck(false);
        	micOnCheck(false);

        	// A PTZ connection exists only in single view (division 1) with PTZ mode 4 active, so
        	// only that case needs a disconnect here.
        	if ((division == 1) && (PTZmode == 4)) {
        		if (layerPtzCtrl != null) {
        			layerPtzCtrl.Disconnect();
        			layerPtzCtrl = null;
        		}

        	}

        	// Cleared before ServiceStopAll and DisconnectAll so the closing connections do not
        	// trigger a reconnect.
        	bReconnect = false;

        	ServiceStopAll();

        	DisconnectAll(false);

        	setAiClose();

        	// progress_show_time is static and shared by every instance, so it is reset before the
        	// progress dialog is hidden.
        	progress_show_time = 0;
        	HideProgress(-1);

        	// Each bitmap is recycled and then set to null, so later code sees null rather than a
        	// recycled bitmap.
        	if (image != null) {
        		synchronized (image) {
        			if (image != null) {
        				synchronized (image) {
        					image.recycle();
        					image = null;
        				}
        			}
        		}
        	}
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
        	// The text and disabled-channel bitmaps are released only for the WG_KPS package.
        	if (Utility.this_pkname.equals("WG_KPS")) {
        		synchronized (novideo_text) {
        			if (novideo_text != null) {
        				synchronized (novideo_text) {
        					novideo_text.recycle();
        					novideo_text = null;
        				}
        			}
        		}
        		synchronized (cannot_use_text) {
        			if (cannot_use_text != null) {
        				synchronized (cannot_use_text) {
        					cannot_use_text.recycle();
        					cannot_use_text = null;
        				}
        			}
        		}
        		synchronized (bmpDisabledChannel) {
        			if (bmpDisabledChannel != null) {
        				synchronized (bmpDisabledChannel) {
        					bmpDisabledChannel.recycle();
        					bmpDisabledChannel = null;
        				}
        			}
        		}
        	}

        	// is_sub_view is set by btnLog, so opening the log screen pauses this activity without
        	// finishing it. Every other pause ends it.
        	if(!is_sub_view) finish();

        } catch (NullPointerException e) {
        	e.printStackTrace();

        } catch (RuntimeException e) {
        	e.printStackTrace();

        } catch (Exception e) {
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
        // Undoes the rotation observer registration.
        getContentResolver().unregisterContentObserver(rotationObserver);
        if(configControl != null) {
            // Locks on the object so that disconnect and the null assignment happen together.
            synchronized (configControl) {
                configControl.disconnect();
                configControl = null;
            }
        }
        DeleteEmailFile();
        // channel_picker 100 marks the path where this screen owns the P2P layer. Only that path
        // shuts the singleton down and clears discovery.
        if (channel_picker == 100) {

            DisconnectAll(true);

            synchronized (LayerP2P.getInstance()) {
                LayerP2P.getInstance().Deinitialize("Live Single onDestroy");
                LayerWespEnum.bDiscover = false;
            }
        }

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        // Timers are stopped per channel, so a cnt_channel of 0 stops none.
        stopAllTimer();

        super.onDestroy();
    }

    /**
     * Passing true with null arguments stops the timer of channel i.
     */
    private void stopAllTimer() {
    	for (int i = 0; i < cnt_channel; i++) {
    		singleChannelTaskTimer(i, true, null, null, null);
    	}
    }

    /**
     * Returns 0 when the platform has no status_bar_height dimension.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = this.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private VideoManager videoView;
    ZoomableTextureView textureView1;
    private boolean bReconnect;

    VideoManager.SurfaceTextureCallback surfaceCB;

    private void setupTextureView() {
        // Needs parms[0] to be set. The view binds to that entry's channel number.
        videoView = new VideoManager(textureView1, parms[0].channelNum,surfaceCB);
    }

    /**
     * Back button.
     * @param v
     */
    public void btnDivision(View v) {
        // The Thread is used only as a Runnable. runOnUiThread calls its run() on the UI thread,
        // and no new thread starts.
        runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {

                if (total_bottom_layer != null) {
                    total_bottom_layer.setVisibility(View.GONE);
                }

                if (aiScroll_layout != null) {
                    aiScroll_layout.setVisibility(View.GONE);
                }
            }
        }));

        // On the channel_picker 100 path, tells the list screen that it was reached by going back.
        if (channel_picker == 100) {
        	Utility.bListBackPress = true;
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9999 is the request code used by btnPlayback. A result code of 1 from playback closes
        // this screen as well.
        if (requestCode == 9999) {
            if (resultCode == 1) {
                onBackPressed();
            }
        }
    }

    @Override
    public void onBackPressed() {
		if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
			mProgressDialog.dismiss();
		}
		// Runs the click handler of the division button first so the bottom bars are hidden before
		// the normal back handling.
		btndivision.callOnClick();
		super.onBackPressed();
	}

    /**
     * Starts PTZ control, or sends a PTZ command in PTZ mode.
     *
     * @param view
     */
    public void btnBottom1(View view) {
        // PTZ mode 3 is the normal view and 4 is PTZ control. In mode 3 this button logs in for
        // PTZ. After a resume, bResumePtz forces a new parser.
        if (PTZmode == 3) {
        	ShowProgress(division);
        	if (bResumePtz) {
        		bResumePtz = false;
        		if (layerPtzCtrl != null) layerPtzCtrl = null;
        		layerPtzCtrl = new LayerPtzParser(parms[0], 1);
        	}
        	if (layerPtzCtrl == null) layerPtzCtrl = new LayerPtzParser(parms[0], 1);
        	// A non-zero Login result drops the parser and returns, so ptzButtonClicked and
        	// bMaximum stay unchanged.
        	if (layerPtzCtrl.Login() != 0) {
        		layerPtzCtrl = null;
        		Toast.makeText(getApplicationContext(), R.string.Failed_to_connect, Toast.LENGTH_LONG).show();
        		return;
        	}
        	ptzButtonClicked = 1;
        	bMaximum = true;
        } else if (PTZmode == 4) {
            // In mode 4 this button works only when the parser reports specialPTZ.
            if (layerPtzCtrl != null && layerPtzCtrl.specialPTZ) {
                if (specialPtzlayout.getVisibility() == View.GONE) {
                    specialPtzlayout.setVisibility(View.VISIBLE);
                }
                // Axis values are centred on 64 and offset by PTZ_range. With a range of 20 this
                // sends (64, 84), and button 2 sends (64, 44).
                switchPTZ_control(1, 64, 64 + PTZ_range);
            }
        }
    }

    /**
     * Snapshot, or a PTZ command in PTZ mode.
     *
     * @param view
     */
    public void btnBottom2(View view) {
        if (PTZmode == 3) {
            if(use_hw_decoder==0)
            {
                createExternalStoragePublicPictureHwdecode(true);
            }else{
                createExternalStoragePublicPicture(true);
            }
        } else if (PTZmode == 4) {
            switchPTZ_control(2, 64, 64 - PTZ_range);
        }
    }

    /**
     * Microphone toggle, or a PTZ command in PTZ mode.
     *
     * @param view
     */
    public void btnBottom3(View view) {
        if (PTZmode == 4) {
            // With PTZ_range 20 this sends (44, 64), and button 4 sends (84, 64).
            switchPTZ_control(3, 64 - PTZ_range, 64);
        } else {
            // If a mic client already exists it is reused. Otherwise a new one logs in, and on a
            // failed login it is discarded.
            if (mic_check == 0) {
                // mic start and turn it on
                if (myMic == null) {
                    myMic = new MonitorNetCtrl_Mic(parms[0], this, "wesp.monitor");
                    if (myMic.Login() != 0) {
                        myMic = null;
                        Toast.makeText(getApplicationContext(), R.string.mic_connection_fail, Toast.LENGTH_LONG).show();
                    }
                }
                mic_check = 1;
                Toast.makeText(getApplicationContext(), R.string.mic_start, Toast.LENGTH_SHORT).show();
                btn3.setImageResource(R.drawable.btn_mic_on);
            } else {
                micOnCheck(true);
            }
        }
    }

    /**
     * PTZ command in PTZ mode.
     *
     * @param view
     */
    public void btnBottom4(View view) {
        if (PTZmode == 3) {
        } else if (PTZmode == 4) {
            switchPTZ_control(4, 64 + PTZ_range, 64);
        }
    }


    private ImageButton btn3;
    private ImageButton btn5;

    /**
     * Audio toggle, or a PTZ command in PTZ mode.
     *
     * @param view
     */
    public void btnBottom5(View view) {
        if (PTZmode == 4) {
            // With ptz_buffer 10 this sends (84, 0), and button 6 sends (44, 0).
            switchPTZ_control(5, 64 + ptz_buffer*2, 0);
        } else {
            // When magicNum[1] is 0x10, audio is refused. This check reads index 1, so magicNum
            // must hold at least two bytes. Playback uses the same check.
            if ((parms[0].magicNum != null) && (parms[0].magicNum[1] == 0x10)) {
                Toast.makeText(getApplicationContext(), R.string.ipcam_audio, Toast.LENGTH_LONG).show();
                return;
            }

            if (audio_check == 0) {
                // audio start and turn it on
                if (myAudio == null) {
                    myAudio = new MonitorNetCtrl_Audio(parms[0], this, "wesp.monitor");

                    if (myAudio.Login() != 0) {
                        myAudio = null;
                        Toast.makeText(getApplicationContext(), R.string.audio_connection_fail, Toast.LENGTH_LONG).show();
                    }
                }

                audio_check = 1;
                Toast.makeText(getApplicationContext(), R.string.audio_start, Toast.LENGTH_SHORT).show();
                btn5.setImageResource(R.drawable.btn_sound_on);
            } else {
                audioOnCheck(true);
            }
        }
    }

    /**
     * PTZ command in PTZ mode.
     * @param view
     */
    public void btnBottom6(View view) {
        if (PTZmode == 4) {
            switchPTZ_control(6, 64 - ptz_buffer*2, 0);
        }
    }

    /**
     * PTZ command in PTZ mode.
     * @param view
     */
    public void btnBottom7(View view) {
        if (PTZmode == 4) {
            switchPTZ_control(7, 0, 0);
        }
    }

    /**
     * PTZ command in PTZ mode.
     * @param view
     */
    public void btnBottom8(View view) {
        if (PTZmode == 4) {
            switchPTZ_control(8, 0, 0);
        }
    }

    /**
     * PTZ command in PTZ mode.
     * @param view
     */
    public void btnBottom9(View view) {
        if (PTZmode == 4) {
            switchPTZ_control(9, 0, 0);
        }
    }

    private Button btnPlayback;

    /**
     * Playback.
     *
     * @param view
     */
    public void btnPlayback(View view) {
        if ((parms[0].magicNum != null) && (parms[0].magicNum[1] == 0x10)) {
            Toast.makeText(getApplicationContext(), R.string.ipcam_pb, Toast.LENGTH_LONG).show();
            return;
        }

        // PTZ mode is left before playback starts, which restores layout 30 and hides the special
        // PTZ panel.
        if (PTZmode == 4) {
            setPtzLayout(false);
            PTZmode = 3;
            if (specialPtzlayout != null) {
                setLayout(30);
                specialPtzlayout.setVisibility(View.GONE);
            }
        }
        // true turns off any running audio or mic before the playback screen opens.
        audioOnCheck(true);
        micOnCheck(true);
        Intent intent;
        if (use_hw_decoder == 0) {
            // Software decode playback
            if (Utility.this_pkname.equals("WG_MARTEYE")) {
                intent = new Intent(this, ChannelPickerB_Playback.class);
            } else {
                intent = new Intent(this, ChannelPickerB_Playback.class);
            }
        } else {
            // Hardware decode playback
            intent = new Intent(this, ChannelPickerB_Playback_Single.class);
        }
        intent.putExtra("bssluse", parms[0].bSSL);
        intent.putExtra("add_alias", parms[0].alias);
        intent.putExtra("add_ip", parms[0].address);
        // Port and channel count are sent as strings, while channel_enable and channelNum are sent
        // as ints.
        intent.putExtra("add_port", Integer.toString(parms[0].port));
        intent.putExtra("add_id", parms[0].username);
        intent.putExtra("add_pw", parms[0].password);
        intent.putExtra("win_dvr", parms[0].win_dvr);
        intent.putExtra("add_serial", parms[0].serial);
        intent.putExtra("cnt_channel", Integer.toString(cnt_channel));
        intent.putExtra("channel_enable", channel_enable);
        // Any channel_picker value other than 100 reaches playback as 3.
        if (channel_picker == 100) {
            intent.putExtra("channel_picker", 100);
        } else {
            intent.putExtra("channel_picker", 3);
        }
        intent.putExtra("bLandScape", bLandscape);
        intent.putExtra("channelNum", parms[0].channelNum);
        Bundle mbundle = new Bundle();
        mbundle.putParcelable("playbackStream1", parms[0].playbackstream1);
        mbundle.putParcelable("playbackStream2", parms[0].playbackstream2);
        intent.putExtra("bundle", mbundle);
        if (parms[0].magicNum != null) {
            intent.putExtra("add_magic", parms[0].magicNum);
        } else {
            WebEye.NSLog.w("Listener", "magic number is null");
        }

        // The request code must match the 9999 checked in onActivityResult.
        startActivityForResult(intent,9999);
    }

    /**
     * Toggles the OSD flag.
     * @param view
     */
    public void btnOsd(View view) {
        if (bOsd == true) {
            bOsd = false;
        } else {
            bOsd = true;
        }
    }

    /**
     * Log
     * @param view
     */

    public void btnLog(View view){
        // Set before the dialog opens so that the coming pause does not finish this activity.
        is_sub_view = true;
        showDialog(0);
    }

    /**
     * Creates the log type selection dialog.
     * @param id
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only dialog id 0 exists. Any other id returns null.
        if (id == 0) {
            return new AlertDialog.Builder(mypoint)
                    .setItems(R.array.logtype, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String[] items = getResources().getStringArray(R.array.logtype);
                            Intent intent = new Intent(ChannelPickerB_Single.this.mypoint, ActLog.class);
                            intent.putExtra("add_ip", parms[0].address);
                            intent.putExtra("add_port", Integer.toString(parms[0].port));
                            intent.putExtra("add_id", parms[0].username);
                            intent.putExtra("add_pw", parms[0].password);
                            intent.putExtra("win_dvr", parms[0].win_dvr);
                            intent.putExtra("serial", parms[0].serial);
                            // Sends the display text of the chosen log type, not its index.
                            intent.putExtra("add_action",items[which]);
                            startActivity(intent);
                        }

                    }).create();
        }

        return null;
    }

    /**
     * Opens the stream selection, or stops PTZ in PTZ mode.
     * @param view
     */
    public void btnStream(View view) {
        // In mode 3 this opens the stream selector (layout 31). In mode 4 it stops PTZ movement.
        if (PTZmode == 3) {
        	setLayout(31);
        } else if (PTZmode == 4) {
            ptzButtonClicked = 0;
            PTZStop();
        }
    }


    public void btnEncType1(View view) {
        // Stream 0 can be selected only in single view, outside PTZ mode, when it exists and is
        // not already the current stream.
        if (division != 1 || PTZmode != 3
        		|| streams1 == null || streams1.length <= 0 || streams1[0] == null ||
        		stream_num == 0) {
    		WebEye.NSLog.e("WebEye_ActMonitor", "bad event~!!");
    		AlertDialog.Builder alert_dialog = new AlertDialog.Builder(mypoint);
    		alert_dialog.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    			}
    		});
    		alert_dialog.setMessage(getResources().getString(R.string.msg_stream_not_available));
    		alert_dialog.show();

        } else {
        	ShowProgress(division);
        	streamChange(0, 1, true);
        }
        // The selector closes in both cases, including after the error dialog.
        btnStreamCancel(null);
    }

    public void btnEncType2(View view) {
        // Same rules as btnEncType1, for index 1. streams1 must hold at least two entries.
        if (division != 1 || PTZmode != 3
        		|| streams1 == null || streams1.length <= 1 || streams1[1] == null ||
        		stream_num == 1) {
    		WebEye.NSLog.e("WebEye_ActMonitor", "bad event~!!");
    		AlertDialog.Builder alert_dialog = new AlertDialog.Builder(mypoint);
    		alert_dialog.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    			}
    		});
    		alert_dialog.setMessage(getResources().getString(R.string.msg_stream_not_available));
    		alert_dialog.show();

        } else {
        	ShowProgress(division);
        	streamChange(1, 1, true);
        }
        btnStreamCancel(null);
    }

    public void btnEncType3(View view) {
    	// Stream 3 needs the hardware decoder. This path returns early and leaves the selector
    	// open.
    	if (use_hw_decoder == 0) {
            AlertDialog.Builder alert_dialog = new AlertDialog.Builder(mypoint);
    		alert_dialog.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    			}
    		});
    		alert_dialog.setMessage(getResources().getString(R.string.msg_stream_not_available_hw));
    		alert_dialog.show();
    		return;

    	} else {
    		 // Same rules as the other stream buttons, for index 2.
    		 if (division != 1 || PTZmode != 3
    		        		|| streams1 == null || streams1.length <= 2 || streams1[2] == null ||
    		        		stream_num == 2) {
    		        		WebEye.NSLog.e("WebEye_ActMonitor", "bad event~!!");
    		        		AlertDialog.Builder alert_dialog = new AlertDialog.Builder(mypoint);
    		        		alert_dialog.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
    		        			@Override
    		        			public void onClick(DialogInterface dialog, int which) {
    		        				dialog.dismiss();
    		        			}
    		        		});
    		        		alert_dialog.setMessage(getResources().getString(R.string.msg_stream_not_available));
    		        		alert_dialog.show();

    		        } else {
    		        	ShowProgress(division);
    		        	streamChange(2, 1, true);
    		        }

    	}

        btnStreamCancel(null);
    }


    public void btnStreamCancel(View view) {
        // Layout 30 is the normal view, and btnPlayback restores it as well.
        setLayout(30);
    }

    /**
     * Fills the given surface with black through a temporary EGL context.
     */
    private void clearSurface(SurfaceTexture surfaceTexture) {
        // Without a texture there is nothing to clear.
        if (surfaceTexture == null) return;

        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        EGLConfig[] configs = new EGLConfig[1];
        // Asks for an RGBA 8888 config that can render OpenGL ES 2.0. The list ends at the first
        // EGL_NONE.
        int[] configSpec =
                new int[]{
                        EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                        EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE, 0, EGL10.EGL_NONE
                };
        egl.eglInitialize(eglDisplay, null);
        egl.eglChooseConfig(eglDisplay, configSpec, configs, 1, new int[1]);
        EGLConfig eglConfig = configs[0];
        // Client version 2 matches the GLES20 calls below.
        int[] contextAttrs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        EGLContext eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttrs);

        int[] surfaceAttrs = {EGL14.EGL_NONE};
        EGLSurface eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, surfaceTexture, surfaceAttrs);
        // The context must be current on this surface for glClear to act on it.
        egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);

        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // The swap shows the black frame. The surface is then destroyed and the context released
        // before it is itself destroyed.
        egl.eglSwapBuffers(eglDisplay, eglSurface);
        egl.eglDestroySurface(eglDisplay, eglSurface);
        egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroyContext(eglDisplay, eglContext);
        egl.eglTerminate(eglDisplay);
    }

}
