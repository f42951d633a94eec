package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.CustomViewActionInterface;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.QuickAction;
import com.obvito.WebEye.R;
import com.obvito.WebEye.RepeatListener;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.bProtocol.EventInterface;
import com.obvito.WebEye.bProtocol.LayerLiveParser;
import com.obvito.WebEye.bProtocol.LayerPtzParser;
import com.obvito.WebEye.onMyClickListener;

/**
 * Activity for live view that switches between the main, PTZ and hidden bar layouts and drives PTZ
 * movement through the PTZ parser.
 */
public class ChannelPickerB extends Activity implements  DiscoveryInterface, MonitorInterface, EventInterface, CustomViewActionInterface,
														SurfaceHolder.Callback,LifecycleEventObserver {

	/**
	 * These two page fields give the channel offset of the current page, which is the page number
	 * times the channels per page.
	 */
	int cur_page = 0;
	int cnt_channel_onepage = 0;

	public int service_channel = 0;
	public int single_channel = 0;
	private int current_channel_number;

	private TextView txtfocus;
	private TextView txtzoom;
	private ImageButton btnLEFT;
	private ImageButton btnUP;
	private ImageButton btnRIGHT;
	private ImageButton    btnDOWN;
	private ImageButton btnUPLEFT;
	private ImageButton btnUPRIGHT;
	private ImageButton btnDOWNLEFT;
	private ImageButton btnDOWNRIGHT;

	//ptz layout setting

	private Button btnPtz1;
	private Button btnPtz2;
	private Button btnPtz3;
	private Button btnPtz4;
	private Button btnPtzZF;
	private Button btnPtzPRESET;
	private Button btnPtzAUX;

	/**
	 * This alias decides which sub-panel is reopened and which labels are restored on release.
	 */
	private int ptzAlias; // 1 = ZF , 2 = PRESET, 3 = AUX
	/**
	 * Zoom and focus speed offset from the centre value 64. It is reset to 10 on every release.
	 */
	int ptz_buffer;
	private Button btnstream;
	private Button btnAi;
	private QuickAction menuPreset;
	private QuickAction menuAux;
	/**
	 * Each flag is true from the first successful step of a press until its release. It tells the
	 * command code whether a step is the start or a repeat.
	 */
	private boolean bPTZCmdLeft;
	private boolean bPTZCmdUp;
	private boolean bPTZCmdRight;
	private  boolean bPTZCmdDown;
	private  boolean bPTZCmdUpleft;
	private  boolean bPTZCmdUpright;
	private  boolean bPTZCmdDownleft;
	private  boolean bPTZCmdDownright;
	private  boolean bPTZCmdTele;
	private  boolean bPTZCmdWide;
	private  boolean bPTZCmdNear;
	private  boolean bPTZCmdFar;

	private LinearLayout singleBottomBar;
	private LinearLayout singleHeaderBar;
	private LinearLayout singleTailBar;
	private LinearLayout specialPtzlayout;
	private ImageButton btn1,btn2,btn3,btn4,btn5,btn6;
	private  ImageButton btn7,btn8,btn9;
	private TextView text1,text2,text3;
	private  TextView text4,text5,text6;
	private TextView text7,text8,text9;
	private LinearLayout buttonLayout1,buttonLayout4,buttonLayout6;
	private LinearLayout buttonLayout7,buttonLayout8,buttonLayout9;
	private Button btnPlayback;


	private int layout_mode;
	/**
	 * Joystick speed offset from the centre value 64, kept at or below 64 and reset to 20 on every
	 * release.
	 */
	private int PTZ_range;

	private int mic_check;
	private int audio_check;

	private LinearLayout aiScroll_layout;

	public LayerLiveParser layerliveCtrlSingle;
	public LayerLiveParser layerliveCtrlService;
	public LayerPtzParser layerPtzCtrl;

	/**
	 * Switches the bars between layout modes: 30 is the main layout, 32 the PTZ layout and 33
	 * hides every bar. The PTZ case also installs the press-and-hold listeners on the direction,
	 * zoom and focus buttons.
	 */
	private void setLayout(int layoutMsgTmp) {
		// Asking for the mode already shown does nothing. Listeners and visibility are not
		// rebuilt, so a refresh of the same mode needs a switch to another mode first.
		if (layout_mode == layoutMsgTmp)
			return;

		// Orientation is read only here. A rotation while the PTZ layout is shown does not re-run
		// this code, because of the early return above.
		int orientation = getResources().getConfiguration().orientation;

		switch (layoutMsgTmp) {
			case 32: // PTZ layout
			{
				//ptz layout specification
				if (layerPtzCtrl.specialPTZ){
					singleTailBar.setVisibility(View.GONE);
					singleBottomBar.setVisibility(View.VISIBLE);
					aiScroll_layout.setVisibility(View.VISIBLE);
					specialPtzlayout.setVisibility(View.VISIBLE);

					if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						specialPTZUiset(false);
					} else {
						specialPTZUiset(true);
					}

					buttonLayout4.setVisibility(View.VISIBLE);
					buttonLayout6.setVisibility(View.VISIBLE);
					btn1.setEnabled(true);

					// Preset names 0 to 5 are read unconditionally, so this layout needs at least
					// six presets. The model tested below also needs entries 6 to 8.
					text1.setText(layerPtzCtrl.presetList[0].name);
					text2.setText(layerPtzCtrl.presetList[1].name);
					text3.setText(layerPtzCtrl.presetList[2].name);
					text4.setText(layerPtzCtrl.presetList[3].name);
					text5.setText(layerPtzCtrl.presetList[4].name);
					text6.setText(layerPtzCtrl.presetList[5].name);

					btn1.setImageResource(R.drawable.w_1);
					btn2.setImageResource(R.drawable.w_2);
					btn3.setImageResource(R.drawable.w_3);
					btn4.setImageResource(R.drawable.w_4);
					btn5.setImageResource(R.drawable.w_5);
					btn6.setImageResource(R.drawable.w_6);

					btn1.setVisibility(View.VISIBLE);
					btn2.setVisibility(View.VISIBLE);
					btn3.setVisibility(View.VISIBLE);
					btn4.setVisibility(View.VISIBLE);
					btn5.setVisibility(View.VISIBLE);
					btn6.setVisibility(View.VISIBLE);

					// The model name match ignores case. For other models, rows 7 to 9 keep
					// whatever visibility they had; the main layout leaves them hidden.
					if (layerPtzCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0)
					{
						buttonLayout7.setVisibility(View.VISIBLE);
						buttonLayout8.setVisibility(View.VISIBLE);
						buttonLayout9.setVisibility(View.VISIBLE);
						text7.setText(layerPtzCtrl.presetList[6].name);
						text8.setText(layerPtzCtrl.presetList[7].name);
						text9.setText(layerPtzCtrl.presetList[8].name);

						btn7.setImageResource(R.drawable.w_7);
						btn8.setImageResource(R.drawable.w_8);
						btn9.setImageResource(R.drawable.w_9);
					}

					// Landscape shows the text controls and portrait hides them, matching the
					// portrait or landscape variant picked above.
					if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
						if (layerPtzCtrl.specialPTZ) {
							showPTZTextControl(true, layerPtzCtrl.modelName, orientation);
						}
					} else {
						showPTZTextControl(false, layerPtzCtrl.modelName, orientation);
					}

					btnstream.setText(R.string.Close);
				}else{
					setPtzLayout(true);
					btnPtzZF.callOnClick();
					// The sub-panel chosen last time is reopened: 1 for zoom and focus, 2 for
					// presets, 3 for aux.
					if (ptzAlias == 1) {
						btnPtzZF.callOnClick();
					}else if(ptzAlias ==  2) {
						btnPtzPRESET.callOnClick();
					}else if(ptzAlias ==  3) {
						btnPtzAUX.callOnClick();
					}

					singleBottomBar.setVisibility(View.GONE);
					aiScroll_layout.setVisibility(View.GONE);
					singleTailBar.setVisibility(View.GONE);

					// Both menus are dropped and rebuilt from the current lists, so entries from a
					// previous connection are not kept. A null or empty list leaves its menu null.
					if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
						menuPreset = null;
						if ((layerPtzCtrl.presetList != null)
								&& (layerPtzCtrl.presetList.length > 0)) {
							InitPtzPreset(layerPtzCtrl.presetList.length);
						}

						menuAux = null;
						if ((layerPtzCtrl.auxList != null)
								&& (layerPtzCtrl.auxList.length > 0)) {
							InitPtzAux(layerPtzCtrl.auxList.length);
						}
					}


					// Each listener has a repeating step (onClick) and a release step (OnRelease).
					// The step returns early with no camera or no connection, so nothing is sent
					// and no flag changes.
					btnLEFT.setOnTouchListener(new RepeatListener(500, 500,
							new onMyClickListener() {
								public void onClick(View v) {
									if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
										return;

									// The speed ramps up by 4 per repeat and is clamped at 64.
									// After a release it restarts at 20, so a held press sends 24,
									// 28, … 64, reaching the cap after eleven repeats.
									if (PTZ_range >= 64) {
										PTZ_range = 64;
									} else {
										PTZ_range += 4;
									}
									// The flag is passed before it is set, so Joystick_PenTilt
									// sees false on the first step of a press and true on every
									// repeat. Setting it earlier would make the first step look
									// like a repeat.
									Joystick_PenTilt(bPTZCmdLeft, (64 - PTZ_range), 64);
									bPTZCmdLeft = true;
									// runOnUiThread only calls run() on this Thread object, which
									// is used as a plain Runnable, so no new thread is started and
									// the text updates happen on the UI thread.
									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											txtzoom.setText("←");
											txtzoom.setTextColor(Color.BLUE);
											txtfocus.setVisibility(View.VISIBLE);
											txtfocus.setText(getText(R.string.ptzCtrl_speed)+" : "+PTZ_range+"/64");
										}
									}));
								}

								// The stop is sent only while connected, but the speed and flag
								// are always reset, so the next press starts clean even after a
								// disconnect.
								public void OnRelease() {
									if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
										// The stop carries the speed reached during the press, so
										// it must run before PTZ_range is reset below. Every
										// direction sends the same stop arguments.
										layerPtzCtrl.doAction_stop(1, 2, 64, 64 + PTZ_range);
									}

									// This is the starting speed for the next press. The +4 ramp
									// is tuned to start from this value.
									PTZ_range = 20;
									bPTZCmdLeft = false;

									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											// The labels are restored for the sub-panel in use.
											// For presets and aux the speed line is hidden,
											// because only zoom and focus show it.
											if (ptzAlias == 1) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_zoom));
												txtfocus.setText(getText(R.string.ptzCtrl_focus));
											}else if(ptzAlias ==  2) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_preset));
												txtfocus.setVisibility(View.GONE);
											}else if(ptzAlias ==  3) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_aux));
												txtfocus.setVisibility(View.GONE);
											}

										}
									}));

								}
							}));

					btnUP.setOnTouchListener(new RepeatListener(500, 500,
							new onMyClickListener() {

								public void onClick(View v) {
									if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
										return;

									if (PTZ_range >= 64) {
										PTZ_range = 64;
									} else {
										PTZ_range += 4;
									}
									Joystick_PenTilt(bPTZCmdUp, 64, (64 + PTZ_range));
									bPTZCmdUp = true;
									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											txtzoom.setText("↑");
											txtzoom.setTextColor(Color.BLUE);
											txtfocus.setVisibility(View.VISIBLE);
											txtfocus.setText(getText(R.string.ptzCtrl_speed)+" : "+PTZ_range+"/64");
										}
									}));
								}

								public void OnRelease() {
									if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
										layerPtzCtrl.doAction_stop(1, 2, 64, 64 + PTZ_range);
									}

									PTZ_range = 20;
									bPTZCmdUp = false;
									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											if (ptzAlias == 1) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_zoom));
												txtfocus.setText(getText(R.string.ptzCtrl_focus));
											}else if(ptzAlias ==  2) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_preset));
												txtfocus.setVisibility(View.GONE);
											}else if(ptzAlias ==  3) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_aux));
												txtfocus.setVisibility(View.GONE);
											}
										}
									}));
								}
							}));

					btnRIGHT.setOnTouchListener(new RepeatListener(500, 500,
							new onMyClickListener() {

								public void onClick(View v) {
									if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
										return;

									if (PTZ_range >= 64) {
										PTZ_range = 64;
									} else {
										PTZ_range += 4;
									}
									Joystick_PenTilt(bPTZCmdRight, (64 + PTZ_range), 64);
									bPTZCmdRight = true;
									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											txtzoom.setText("→");
											txtzoom.setTextColor(Color.BLUE);
											txtfocus.setVisibility(View.VISIBLE);
											txtfocus.setText(getText(R.string.ptzCtrl_speed)+" : "+PTZ_range+"/64");
										}
									}));
								}

								public void OnRelease() {
									if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
										layerPtzCtrl.doAction_stop(1, 2, 64, 64 + PTZ_range);
									}

									PTZ_range = 20;
									bPTZCmdRight = false;
									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											if (ptzAlias == 1) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_zoom));
												txtfocus.setText(getText(R.string.ptzCtrl_focus));
											}else if(ptzAlias ==  2) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_preset));
												txtfocus.setVisibility(View.GONE);
											}else if(ptzAlias ==  3) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_aux));
												txtfocus.setVisibility(View.GONE);
											}
										}
									}));
								}
							}));

					btnDOWN.setOnTouchListener(new RepeatListener(500, 500,
							new onMyClickListener() {

								public void onClick(View v) {
									if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
										return;

									if (PTZ_range >= 64) {
										PTZ_range = 64;
									} else {
										PTZ_range += 4;
									}

									Joystick_PenTilt(bPTZCmdDown, 64, (64 - PTZ_range));
									bPTZCmdDown = true;

									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											txtzoom.setText("↓");
											txtzoom.setTextColor(Color.BLUE);
											txtfocus.setVisibility(View.VISIBLE);
											txtfocus.setText(getText(R.string.ptzCtrl_speed)+" : "+PTZ_range+"/64");
										}
									}));
								}

								public void OnRelease() {
									if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
										layerPtzCtrl.doAction_stop(1, 2, 64, 64 + PTZ_range);
									}

									PTZ_range = 20;
									bPTZCmdDown = false;
									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											if (ptzAlias == 1) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_zoom));
												txtfocus.setText(getText(R.string.ptzCtrl_focus));
											}else if(ptzAlias ==  2) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_preset));
												txtfocus.setVisibility(View.GONE);
											}else if(ptzAlias ==  3) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_aux));
												txtfocus.setVisibility(View.GONE);
											}
										}
									}));
								}
							}));

					btnUPLEFT.setOnTouchListener(new RepeatListener(500, 500,
							new onMyClickListener() {

								public void onClick(View v) {
									if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
										return;

									if (PTZ_range >= 64) {
										PTZ_range = 64;
									} else {
										PTZ_range += 4;
									}

									Joystick_PenTilt(bPTZCmdUpleft, (64 - PTZ_range), (64 + PTZ_range));
									bPTZCmdUpleft = true;
									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											txtzoom.setText("↖");
											txtzoom.setTextColor(Color.BLUE);
											txtfocus.setVisibility(View.VISIBLE);
											txtfocus.setText(getText(R.string.ptzCtrl_speed)+" : "+PTZ_range+"/64");
										}
									}));
								}

								public void OnRelease() {
									if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
										layerPtzCtrl.doAction_stop(1, 2, 64, 64 + PTZ_range);
									}
									PTZ_range = 20;
									bPTZCmdUpleft = false;
									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											if (ptzAlias == 1) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_zoom));
												txtfocus.setText(getText(R.string.ptzCtrl_focus));
											}else if(ptzAlias ==  2) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_preset));
												txtfocus.setVisibility(View.GONE);
											}else if(ptzAlias ==  3) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_aux));
												txtfocus.setVisibility(View.GONE);
											}
										}
									}));
								}
							}));

					btnUPRIGHT.setOnTouchListener(new RepeatListener(500, 500,
							new onMyClickListener() {

								public void onClick(View v) {
									if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
										return;

									if (PTZ_range >= 64) {
										PTZ_range = 64;
									} else {
										PTZ_range += 4;
									}

									Joystick_PenTilt(bPTZCmdUpright, (64 + PTZ_range), (64 + PTZ_range));
									bPTZCmdUpright = true;
									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											txtzoom.setText("↗");
											txtzoom.setTextColor(Color.BLUE);
											txtfocus.setVisibility(View.VISIBLE);
											txtfocus.setText(getText(R.string.ptzCtrl_speed)+" : "+PTZ_range+"/64");
										}
									}));
								}

								public void OnRelease() {
									if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
										layerPtzCtrl.doAction_stop(1, 2, 64, 64 + PTZ_range);
									}

									PTZ_range = 20;
									bPTZCmdUpright = false;
									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											if (ptzAlias == 1) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_zoom));
												txtfocus.setText(getText(R.string.ptzCtrl_focus));
											}else if(ptzAlias ==  2) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_preset));
												txtfocus.setVisibility(View.GONE);
											}else if(ptzAlias ==  3) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_aux));
												txtfocus.setVisibility(View.GONE);
											}
										}
									}));
								}
							}));

					btnDOWNLEFT.setOnTouchListener(new RepeatListener(500, 500,
							new onMyClickListener() {

								public void onClick(View v) {
									if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
										return;

									if (PTZ_range >= 64) {
										PTZ_range = 64;
									} else {
										PTZ_range += 4;
									}

									Joystick_PenTilt(bPTZCmdDownleft, (64 - PTZ_range), (64 - PTZ_range));
									bPTZCmdDownleft = true;
									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											txtzoom.setText("↙");
											txtzoom.setTextColor(Color.BLUE);
											txtfocus.setVisibility(View.VISIBLE);
											txtfocus.setText(getText(R.string.ptzCtrl_speed)+" : "+PTZ_range+"/64");
										}
									}));
								}

								public void OnRelease() {
									if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
										layerPtzCtrl.doAction_stop(1, 2, 64, 64 + PTZ_range);
									}
									PTZ_range = 20;
									bPTZCmdDownleft = false;
									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											if (ptzAlias == 1) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_zoom));
												txtfocus.setText(getText(R.string.ptzCtrl_focus));
											}else if(ptzAlias ==  2) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_preset));
												txtfocus.setVisibility(View.GONE);
											}else if(ptzAlias ==  3) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_aux));
												txtfocus.setVisibility(View.GONE);
											}
										}
									}));
								}
							}));

					btnDOWNRIGHT.setOnTouchListener(new RepeatListener(500, 500,
							new onMyClickListener() {

								public void onClick(View v) {
									if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
										return;

									if (PTZ_range >= 64) {
										PTZ_range = 64;
									} else {
										PTZ_range += 4;
									}
									Joystick_PenTilt(bPTZCmdDownright, (64 + PTZ_range), (64 - PTZ_range));
									bPTZCmdDownright = true;
									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											txtzoom.setText("↘");
											txtzoom.setTextColor(Color.BLUE);
											txtfocus.setVisibility(View.VISIBLE);
											txtfocus.setText(getText(R.string.ptzCtrl_speed)+" : "+PTZ_range+"/64");
										}
									}));
								}

								public void OnRelease() {
									if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
										layerPtzCtrl.doAction_stop(1, 2, 64, 64 + PTZ_range);
									}
									PTZ_range = 20;
									bPTZCmdDownright = false;
									runOnUiThread(new Thread(new Runnable() {
										public void run() {
											if (ptzAlias == 1) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_zoom));
												txtfocus.setText(getText(R.string.ptzCtrl_focus));
											}else if(ptzAlias ==  2) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_preset));
												txtfocus.setVisibility(View.GONE);
											}else if(ptzAlias ==  3) {
												txtzoom.setTextColor(Color.WHITE);
												txtzoom.setText(getText(R.string.ptzCtrl_aux));
												txtfocus.setVisibility(View.GONE);
											}
										}
									}));
								}
							}));


					// zoom tele
					btnPtz1.setOnTouchListener(new RepeatListener(500, 500, new onMyClickListener() {
						public void onClick(View v) {
							if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
								return;

							// Zoom speed grows by 8 per repeat and focus speed by 2, both starting
							// from 10 after a release. For example, zoom goes 10, 18, 26. Once the
							// value is at or above 64 it is held at 64.
							if (ptz_buffer >= 64)
								ptz_buffer = 64;
							else
								ptz_buffer += 8;

							// Only the first step of a press sends the start action (second
							// argument 0). Every step then sends the continue action (1). If
							// either call returns nonzero, the reset runs and the flag stays
							// false, so the next repeat sends the start action again.
							if( !bPTZCmdTele) {
								// Axis 2 is zoom and axis 3 is focus. Tele and near send 64 plus
								// the speed, and wide and far send 64 minus it. With a speed of
								// 18, tele sends 82 and wide sends 46.
								if (layerPtzCtrl.doAction(2, 0, 64 + ptz_buffer) != 0) {
									ptzReset();
									return;
								}
							}
							if (layerPtzCtrl.doAction(2, 1, 64 + ptz_buffer) != 0) {
								ptzReset();
								return;
							}

							bPTZCmdTele = true;
							runOnUiThread(new Thread(new Runnable() {
								public void run() {
									// While the button is held, the label shows the pressed
									// button's own text in blue, with the current speed below it.
									txtzoom.setText(btnPtz1.getText());
									txtzoom.setTextColor(Color.BLUE);
									txtfocus.setVisibility(View.VISIBLE);
									txtfocus.setText(getText(R.string.ptzCtrl_speed)+" : "+ptz_buffer+"/64");
								}
							}));

						}

						public void OnRelease() {
							if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
								layerPtzCtrl.doAction_stop(2, 2, 64, 64 + ptz_buffer);
							}
							// This is the starting value for the next zoom or focus press.
							ptz_buffer = 10;
							bPTZCmdTele = false;
							runOnUiThread(new Thread(new Runnable() {
								public void run() {
									txtzoom.setTextColor(Color.WHITE);
									txtzoom.setText(getText(R.string.ptzCtrl_zoom));
									txtfocus.setText(getText(R.string.ptzCtrl_focus));
								}
							}));
						}
					}));

					// zoom wide
					btnPtz2.setOnTouchListener(new RepeatListener(500, 500, new onMyClickListener() {
						public void onClick(View view) {
							if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
								return;

							if (ptz_buffer >= 64)
								ptz_buffer = 64;
							else
								ptz_buffer += 8;

							if( !bPTZCmdWide) {
								if (layerPtzCtrl.doAction(2, 0, 64 - ptz_buffer) != 0) {
									ptzReset();
									return;
								}
							}
							if (layerPtzCtrl.doAction(2, 1, 64 - ptz_buffer) != 0) {
								ptzReset();
								return;
							}

							bPTZCmdWide = true;
							runOnUiThread(new Thread(new Runnable() {
								public void run() {
									txtzoom.setText(btnPtz2.getText());
									txtzoom.setTextColor(Color.BLUE);
									txtfocus.setVisibility(View.VISIBLE);
									txtfocus.setText(getText(R.string.ptzCtrl_speed)+" : "+ptz_buffer+"/64");
								}
							}));

						}

						public void OnRelease() {
							if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
								layerPtzCtrl.doAction_stop(2, 2 ,64, 64 - ptz_buffer);
							}
							ptz_buffer = 10;
							bPTZCmdWide = false;

							runOnUiThread(new Thread(new Runnable() {
								public void run() {
									txtzoom.setTextColor(Color.WHITE);
									txtzoom.setText(getText(R.string.ptzCtrl_zoom));
									txtfocus.setText(getText(R.string.ptzCtrl_focus));
								}
							}));
						}
					}));

					// focus near
					btnPtz3.setOnTouchListener(new RepeatListener(500, 500, new onMyClickListener() {
						public void onClick(View v) {
							if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
								return;

							if (ptz_buffer >= 64)
								ptz_buffer = 64;
							else
								ptz_buffer += 2;

							if( !bPTZCmdNear) {
								if (layerPtzCtrl.doAction(3, 0, 64 + ptz_buffer) != 0) {
									ptzReset();
									return;
								}
							}
							if (layerPtzCtrl.doAction(3, 1, 64 + ptz_buffer) != 0) {
								ptzReset();
								return;
							}

							bPTZCmdNear = true;
							runOnUiThread(new Thread(new Runnable() {
								public void run() {
									txtzoom.setText(btnPtz3.getText());
									txtzoom.setTextColor(Color.BLUE);
									txtfocus.setVisibility(View.VISIBLE);
									txtfocus.setText(getText(R.string.ptzCtrl_speed)+" : "+ptz_buffer+"/64");
								}
							}));

						}

						public void OnRelease() {
							if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
								layerPtzCtrl.doAction_stop(3, 2, 64, 64 + ptz_buffer);
							}
							ptz_buffer = 10;
							bPTZCmdNear = false;
							runOnUiThread(new Thread(new Runnable() {
								public void run() {
									txtzoom.setTextColor(Color.WHITE);
									txtzoom.setText(getText(R.string.ptzCtrl_zoom));
									txtfocus.setText(getText(R.string.ptzCtrl_focus));
								}
							}));
						}
					}));

					// focus far
					btnPtz4.setOnTouchListener(new RepeatListener(500, 500, new onMyClickListener() {
						public void onClick(View view) {
							if (layerPtzCtrl == null || !layerPtzCtrl.isConnected)
								return;

							if (ptz_buffer >= 64)
								ptz_buffer = 64;
							else
								ptz_buffer += 2;

							if( !bPTZCmdFar) {
								if (layerPtzCtrl.doAction(3, 0, 64 - ptz_buffer) != 0) {
									ptzReset();
									return;
								}
							}
							if (layerPtzCtrl.doAction(3, 1, 64 - ptz_buffer) != 0) {
								ptzReset();
								return;
							}

							bPTZCmdFar = true;

							runOnUiThread(new Thread(new Runnable() {
								public void run() {
									txtzoom.setText(btnPtz4.getText());
									txtzoom.setTextColor(Color.BLUE);
									txtfocus.setVisibility(View.VISIBLE);
									txtfocus.setText(getText(R.string.ptzCtrl_speed)+" : "+ptz_buffer+"/64");
								}
							}));

						}

						public void OnRelease() {
							if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
								layerPtzCtrl.doAction_stop(3, 2 ,64, 64 - ptz_buffer);
							}
							ptz_buffer = 10;
							bPTZCmdFar = false;
							runOnUiThread(new Thread(new Runnable() {
								public void run() {
									txtzoom.setTextColor(Color.WHITE);
									txtzoom.setText(getText(R.string.ptzCtrl_zoom));
									txtfocus.setText(getText(R.string.ptzCtrl_focus));
								}
							}));
						}
					}));

				}
			}
			break;
			// The PTZ button reflects PTZ support of the active stream. The single-channel stream
			// is checked first, then the service stream. With neither active, the button is
			// disabled.
			case 30: // main layout
			{
				singleBottomBar.setVisibility(View.VISIBLE);
				aiScroll_layout.setVisibility(View.VISIBLE);
				singleHeaderBar.setVisibility(View.VISIBLE);
				singleTailBar.setVisibility(View.VISIBLE);
				specialPtzlayout.setVisibility(View.GONE);
				btnstream.setVisibility(View.VISIBLE);
				btnAi.setVisibility(View.VISIBLE);

				btnPlayback.setVisibility(View.VISIBLE);

				text1.setVisibility(View.GONE);
				text2.setVisibility(View.GONE);
				text3.setVisibility(View.GONE);
				text5.setVisibility(View.GONE);
				text7.setVisibility(View.GONE);
				text8.setVisibility(View.GONE);
				text9.setVisibility(View.GONE);

				if (single_channel==1) {
					int quad_channel =(cur_page > 0) ? ((current_channel_number- (cur_page * cnt_channel_onepage))):(current_channel_number);
					if(quad_channel>=cnt_channel_onepage);
					{
					}
					// With no parser yet, the button keeps its previous enabled state and icon.
					if (layerliveCtrlSingle != null) {
						btn1.setEnabled(layerliveCtrlSingle.bSupportPTZ);
						if (layerliveCtrlSingle.bSupportPTZ) {
							// For this package name the icon is a switch drawn centred without
							// bound adjustment. Other builds use the PTZ icon fitted to the view.
							if (Utility.this_pkname.equals("WG_SMART")) {
								btn1.setImageResource(R.drawable.switch_on);
								btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
								btn1.setAdjustViewBounds(false);
							}else{
								btn1.setImageResource(R.drawable.btn_ptz);
								btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
								btn1.setAdjustViewBounds(true);
							}
						} else {
							if (Utility.this_pkname.equals("WG_SMART")){
								btn1.setImageResource(R.drawable.switch_off);
								btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
								btn1.setAdjustViewBounds(false);
							}else{
								btn1.setImageResource(R.drawable.btn_ptz_disable);
								btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
								btn1.setAdjustViewBounds(true);
							}
						}
					}
				} else {
					if (service_channel==1){
						if (layerliveCtrlService != null) {
							btn1.setEnabled(layerliveCtrlService.bSupportPTZ);
							if (layerliveCtrlService.bSupportPTZ) {
								if (Utility.this_pkname.equals("WG_SMART")) {
									btn1.setImageResource(R.drawable.switch_on);
									btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
									btn1.setAdjustViewBounds(false);
								}else{
									btn1.setImageResource(R.drawable.btn_ptz);
									btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
									btn1.setAdjustViewBounds(true);
								}
							} else {
								if (Utility.this_pkname.equals("WG_SMART")){
									btn1.setImageResource(R.drawable.switch_off);
									btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
									btn1.setAdjustViewBounds(false);
								}else{
									btn1.setImageResource(R.drawable.btn_ptz_disable);
									btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
									btn1.setAdjustViewBounds(true);
								}
							}
						}
					}else {
						btn1.setEnabled(false);

						if (Utility.this_pkname.equals("WG_SMART")){
							btn1.setImageResource(R.drawable.switch_off);
							btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							btn1.setAdjustViewBounds(false);
						}else{
							btn1.setImageResource(R.drawable.btn_ptz_disable);
							btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
							btn1.setAdjustViewBounds(true);
						}
					}
				}

				btn2.setImageResource(R.drawable.btn_snapshot);

				// Only the value 1 shows the on icon; any other value shows off. The same applies
				// to the sound icon below.
				if (mic_check == 1){
					btn3.setImageResource(R.drawable.btn_mic_on);
				}else{
					btn3.setImageResource(R.drawable.btn_mic_off);
				}

				btn4.setImageResource(R.drawable.btn_live_pb);
				// Rows 4 and 6 are hidden in the main layout; the special PTZ layout shows them
				// again.
				buttonLayout4.setVisibility(View.GONE);

				if (audio_check == 1){
					btn5.setImageResource(R.drawable.btn_sound_on);
				}else{
					btn5.setImageResource(R.drawable.btn_sound_off);
				}
				btn5.setVisibility(View.VISIBLE);
				buttonLayout6.setVisibility(View.GONE);

				buttonLayout7.setVisibility(View.GONE);
				buttonLayout8.setVisibility(View.GONE);
				buttonLayout9.setVisibility(View.GONE);

				// setStreamBtnTxt runs last so it sets the stream button text after the layout
				// changes above.
				buttonLayout1.setEnabled(true);
				setStreamBtnTxt();
			}
			break;
			// Only this mode hides the header bar. It also closes the stream menu so it is not
			// left open over a view with no bars.
			case 33: // hide all bars
				specialPtzlayout.setVisibility(View.GONE);
				singleBottomBar.setVisibility(View.GONE);
				aiScroll_layout.setVisibility(View.GONE);
				singleHeaderBar.setVisibility(View.GONE);
				singleTailBar.setVisibility(View.GONE);
				closeStreamMenu();
				break;
		}

		// The mode is recorded after the switch for any value, even one with no matching case. A
		// later call with that value then returns early.
		layout_mode = layoutMsgTmp;
	}
}
