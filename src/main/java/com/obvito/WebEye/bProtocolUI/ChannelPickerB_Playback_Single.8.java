package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.ActionItem;
import com.obvito.WebEye.AiOverlayDetect;
import com.obvito.WebEye.AiOverlayScroll;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.ImageDecoder;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.PlaybackInterface;
import com.obvito.WebEye.QuickAction;
import com.obvito.WebEye.R;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.ZoomableTextureView;
import com.obvito.WebEye.bProtocol.LayerPlaybackParser;
import com.obvito.WebEye.gsCalendarDlg;
import java.util.Calendar;

public class ChannelPickerB_Playback_Single extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener, GestureDetector.OnGestureListener, SurfaceHolder.Callback, DiscoveryInterface, LifecycleEventObserver
{
	private AiOverlayDetect aiBindingBoxView;
	private Button btnAi;
	Canvas drawCanvas;
	private double display_height;
	private double display_width;
	private double distance;
	SurfaceHolder holder1;
	private double img_height;
	private double img_width;
	private double img_x;
	private double img_y;
	private QuickAction menuAI;
	private QuickAction menuRange;
	private TextView myTV;
	private long startMSec;
	private double x_pos;
	private double y_pos;
	private ImageView aiLeft_arrow = null;
	private ImageView aiRight_arrow = null;
	private AiOverlayScroll aiOverlay_scroll = null;
	private int maxScrollX = 0;
	private boolean bAiOrientationChange = false;
	private byte[] displayAiData = null;
	private boolean bUseAi = false;
	Rect src1 = null;
	Rect dst1 = null;
	private JWebEyeParm parm = null;
	private Bitmap image = null;
	private int division = 4;
	private ChannelPickerB_Playback_Single mypoint = this;
	private GestureDetector geustureScanner = null;
	private boolean dZoom_useable = false;
	private boolean is_zoomed = false;
	private int dZoom_mode = 10;
	private int dZoom_fling = 20;
	private long img_time = 0L;
	public Calendar playback_time = Calendar.getInstance();
	private LinearLayout singleTitleBar = null;
	private int use_hw_decoder = 0;
	ZoomableTextureView textureView1 = null;
	int playspeed = 0;
	private boolean single_load = false;
	Display display = null;
	int nCheck = 0;
	private float startX = -1.0F;
	private float startY = -1.0F;
	private boolean bMaximum = false;
	final Handler connectionfailhandler;

	/**
	 * A null argument clears the stored AI data.
	 */
	private void setAiData(byte[] aiData){
		try{
			if(aiData != null){
				if(displayAiData != null)
					displayAiData = null;
				
				displayAiData = new byte[aiData.length];
				displayAiData = aiData;
			}
			else{
				displayAiData = null;
			}
			
		}catch(NullPointerException e){
			e.printStackTrace();
		}catch(ArrayIndexOutOfBoundsException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Boxes are drawn only when playspeed is 7 and the view is not zoomed. Otherwise the overlay
	 * is closed. bUseAi follows only whether data arrived, so the AI button still opens its menu
	 * while boxes are hidden.
	 */
	private void setAiDataDraw(byte[] aiData){
	    try{
			if(aiData != null){
				if(aiBindingBoxView.bAiBindingShow){
					if(aiBindingBoxView != null){
					    if(playspeed != 7){
					        setAiClose();
					        return;
					    }
					    else{
					        if(!aiBindingBoxView.bDrawImage){
                                return;
                            }
                            if(aiBindingBoxView.data != null){
                                aiBindingBoxView.data = null;
                            }
                            aiBindingBoxView.data = new byte[aiData.length];
                            aiBindingBoxView.data = aiData;

                            // When use_hw_decoder is 0, boxes are placed from the texture view
                            // bounds. Otherwise they come from dst1, the rect the bitmap was last
                            // drawn into. When either is unavailable, null is passed together with
                            // the display size.
                            if(use_hw_decoder == 0){
                                if(textureView1 != null){
                                    if(textureView1.bIsZoom){
                                        setAiClose();
                                        return;
                                    }

                                    Rect bindingrect = new Rect(textureView1.getLeft(), textureView1.getTop(), textureView1.getRight(), textureView1.getBottom());
                                    aiBindingBoxView.recvInformation(bindingrect, display_width, display_height);
                                }
                                else{
                                    aiBindingBoxView.recvInformation(null, display_width, display_height);
                                }
                            }
                            else{
                                if(is_zoomed){    //화면 확대시 AI는 쉬겠숩니다.
                                    setAiClose();
                                    return;
                                }
                                if(dst1 == null){
                                    aiBindingBoxView.recvInformation(null, display_width, display_height);
                                }
                                else{
                                    aiBindingBoxView.recvInformation(dst1, display_width, display_height);
                                }
                            }
                        }
					}
				}else{
					setAiClose();
				}
				bUseAi = true;
			}
			else{
				bUseAi = false;
				setAiClose();
			}
		} catch(NullPointerException e){
			e.printStackTrace();
		} catch(ArrayIndexOutOfBoundsException e){
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Overlay and menu changes are posted to the UI thread. Nothing is posted once the overlay
	 * reports bClose.
	 */
	private void setAiClose(){
		if(aiBindingBoxView != null){
			if(!aiBindingBoxView.bClose){
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						aiBindingBoxView.close();
						closeAiMenu();
					}
				});
			}
		}
	}
	private void closeAiMenu(){
		if(menuAI != null){
			if(menuAI.IsShow()){
				menuAI.close();
			}
		}
	}
	/**
	 * Builds a new menu on each call, with item id 0 for show and id 1 for hide.
	 */
	private void initializeAiMenu(){
		if(menuAI != null)
			menuAI = null;
		
		ActionItem aiShow = new ActionItem(0, mypoint.getString(R.string.TitleAiTextShow), null);
		ActionItem aiHide = new ActionItem(1, mypoint.getString(R.string.TitleAiTextHide), null);
		if(menuAI == null)
			menuAI = new QuickAction(ChannelPickerB_Playback_Single.this, 1);
		
		menuAI.addActionItem(aiShow);
		menuAI.addActionItem(aiHide);
		if(menuAI != null)
			menuAI.setOnActionItemClickListener(menuAI_Clicked);
	}
	/**
	 * Without received AI data, a toast is shown instead of the menu.
	 */
	public void btnAi(View v){
		try{
			if(bUseAi){
				
				if(aiBindingBoxView != null){
					if(!menuAI.IsShow()){
						menuAI.show(v);
					}
					else{
						menuAI.close();
					}
				}
			}
			else{
				Toast.makeText(getApplicationContext(), getString(R.string.TitleAiNotUseText), Toast.LENGTH_LONG).show();
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}catch(IllegalStateException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * maxScrollX is content width minus viewport width. The arrows show which directions can still
	 * scroll. After an orientation change the scroll returns to the start. Landscape forces 0,
	 * which hides both arrows. Portrait forces 10, which shows the right arrow.
	 */
	private void setAiScroll(int orientation){
		runOnUiThread(new Thread(new Runnable(){
			@Override
			public void run() {
				maxScrollX = aiOverlay_scroll.getChildAt(0).getMeasuredWidth() - aiOverlay_scroll.getMeasuredWidth();
				if(bAiOrientationChange && orientation == Configuration.ORIENTATION_LANDSCAPE){
					maxScrollX = 0;
					aiOverlay_scroll.scrollTo(0, 0);
					bAiOrientationChange = false;
				}
				else if(bAiOrientationChange && orientation == Configuration.ORIENTATION_PORTRAIT){
					maxScrollX = 10;
					aiOverlay_scroll.scrollTo(0, 0);
					bAiOrientationChange = false;
				}
				
				if(maxScrollX <= 0){
					if(aiLeft_arrow.getVisibility() == View.VISIBLE)
						aiLeft_arrow.setVisibility(View.GONE);
					
					if(aiRight_arrow.getVisibility() == View.VISIBLE)
						aiRight_arrow.setVisibility(View.GONE);
				}
				else{
					if(aiOverlay_scroll.getScrollX() == 0){
						if(aiLeft_arrow.getVisibility() == View.VISIBLE)
							aiLeft_arrow.setVisibility(View.GONE);
						
						if(aiRight_arrow.getVisibility() == View.GONE)
							aiRight_arrow.setVisibility(View.VISIBLE);
					}
					else if(aiOverlay_scroll.getScrollX() == maxScrollX){
						if(aiLeft_arrow.getVisibility() == View.GONE)
							aiLeft_arrow.setVisibility(View.VISIBLE);
						
						if(aiRight_arrow.getVisibility() == View.VISIBLE)
							aiRight_arrow.setVisibility(View.GONE);
					}
					else{
						if(aiLeft_arrow.getVisibility() == View.GONE)
							aiLeft_arrow.setVisibility(View.VISIBLE);
						
						if(aiRight_arrow.getVisibility() == View.GONE)
							aiRight_arrow.setVisibility(View.VISIBLE);
					}
				}
			}
			
		}));
	}
	/**
	 * Any running session is stopped first. If Login returns non-zero, the controller is dropped
	 * and the activity finishes. The failure message is sent only for channel 1.
	 */
	public void startService(JWebEyeParm curParam){
		if(Utility.this_pkname.equals("WG_KPS"))
            singleDrawNovideo(1);

		if(layerPlaybackCtrl!=null) stopService(curParam, true);

		layerPlaybackCtrl = new LayerPlaybackParser(curParam, 1);
		layerPlaybackCtrl.onepage_ch_count = 1;
		layerPlaybackCtrl.isChannelPicker = false;
		layerPlaybackCtrl.image_decoder = new ImageDecoder[layerPlaybackCtrl.onepage_ch_count];
		layerPlaybackCtrl.eachParm = new JWebEyeParm[layerPlaybackCtrl.onepage_ch_count];
		layerPlaybackCtrl.eachParm[0]=curParam;
		layerPlaybackCtrl.callActivity = mypoint;

		int errno_login = layerPlaybackCtrl.Login();
		if(errno_login != 0){
			layerPlaybackCtrl = null;

			if(curParam.channelNum == 1){
				Message msg = connectionfailhandler.obtainMessage(0x03, curParam.monNum, -1, null);
				connectionfailhandler.sendMessage(msg);
			}
			finish();
		}
	}
	/**
	 * With bPtzUse true the reference is dropped without calling stopService on the parser.
	 */
	public void stopService(JWebEyeParm curParam, boolean bPtzUse){
		if(layerPlaybackCtrl != null)
		{
			if(bPtzUse){
				layerPlaybackCtrl = null;
			}
			if(layerPlaybackCtrl != null)
			{
				layerPlaybackCtrl.stopService();
				layerPlaybackCtrl = null;
			}
		}
	}
	private LayerPlaybackParser layerPlaybackCtrl;
	/**
	 * forceSet always returns to the normal layout and restores the channel title. Otherwise each
	 * call toggles between the two layouts.
	 */
	public void MaximumWindow(boolean forceSet){
		if(forceSet || bMaximum){
			bMaximum = false;
			setLayout(30);
			String text = getString(R.string.Channel_) + parm.channelNum;
			myTV.setText(text);
		}
		else{
			bMaximum = true;
			setLayout(33);
		}

		// Only when use_hw_decoder is 0 is a handler message posted, after a 300 ms delay.
		if (use_hw_decoder == 0) {
			Message msg = handler.obtainMessage();
			msg.arg1 = 152;
			msg.arg2 = 0;
			handler.sendMessageDelayed(msg, 300);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent me)
	{
	    if(menuRange != null){
			if(menuRange.IsShow()){
	            menuRange.close();
        	}
        }
		// While the single view is loaded and digital zoom is enabled, every touch is consumed
		// here and never reaches the gesture detector.
		if(single_load && dZoom_useable){
			switch(me.getAction()){
			case MotionEvent.ACTION_POINTER_2_DOWN:
				dZoom_mode = 12;
				double dx1 = me.getX(0) - me.getX(1);
				double dy1 = me.getY(0) - me.getY(1);
				distance = Math.sqrt(dx1*dx1 + dy1*dy1);
				x_pos = (me.getX(0) + me.getX(1))/2;
				y_pos = (me.getY(0) + me.getY(1))/2;
				break;
			case MotionEvent.ACTION_POINTER_2_UP:
				dZoom_mode = 10;
				if(image != null){
					synchronized(image){
						setBitmap(image, holder1, drawCanvas, parm);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(image != null && src1 != null){
					synchronized(image){
						// If the frame size no longer matches src1, the zoom coordinates belong to
						// the old size, so this move is ignored.
						if(image.getWidth() != src1.width()
						|| image.getHeight() != src1.height())
						{
							break;
						}
						if(dZoom_mode == 11){
							double dst_x = me.getX();
							double dst_y = me.getY();
							// A finger movement on screen is converted to source pixels and
							// subtracted, so the image follows the finger. Example: img_width 400
							// shown in a dst1 1200 wide, dragged 60 px right, lowers img_x by 20.
							img_x -= (dst_x - x_pos) * img_width/dst1.width();
							img_y -= (dst_y - y_pos) * img_height/dst1.height();
							x_pos = dst_x;
							y_pos = dst_y;
							// Redraw while panning only when the view is zoomed, meaning either
							// visible dimension is below 95% of the source.
							if(!(img_width >= src1.width()*0.95 && img_height >= src1.height()*0.95)){
								setBitmap(image, holder1, drawCanvas, parm);
							}
						}
						else if(dZoom_mode == 12 && me.getPointerCount() >= 2){
							double dx = me.getX(0) - me.getX(1);
							double dy = me.getY(0) - me.getY(1);
							double current_dist = Math.sqrt(dx*dx + dy*dy);
							// While the fingers are 50 px apart or less the frame is not rescaled,
							// but distance is still updated below.
							if(current_dist > 50){
								// A finger spread ratio above 1 shrinks the visible source area,
								// which zooms in. Because distance is updated after every move,
								// each event applies only the change since the previous one.
								double img_width_tmp = img_width/(current_dist/distance);
								double img_height_tmp = img_height/(current_dist/distance);
								// Zooming out past the full frame in either dimension snaps the
								// view to the whole source size and clears is_zoomed.
								if(img_width_tmp > src1.width() || img_height_tmp > src1.height()){
									img_width = src1.width();
									img_height = src1.height();
									is_zoomed = false;
								}else{
									// Zoom is anchored at the pinch midpoint. The visible area
									// shrinks in proportion to where the midpoint sits on the
									// display. Example: img_width 800 becomes 400, with x_pos 500
									// on a display 1000 wide. Then img_x grows by 200, so the
									// centre stays in place.
									img_x -= (img_width_tmp-img_width)*x_pos/display_width;
									img_y -= (img_height_tmp-img_height)*y_pos/display_height;
									img_width = img_width_tmp;
									img_height = img_height_tmp;
									is_zoomed = true;
								}
								setBitmap(image, holder1, drawCanvas, parm);
							}
							distance = current_dist;
						}
					}
				}
				break;
			case MotionEvent.ACTION_DOWN:
				dZoom_mode = 11;
				startX = (float) (x_pos = me.getX());
				startY = (float) (y_pos = me.getY());
				startMSec = System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_UP:
				// A tap is an up event less than 5 s after the down, within 30 px of it on both
				// axes. The start point must also have been set, since -1 means it was not.
				if (me.getEventTime() - me.getDownTime() < 5000L
						&& startX != -1 && startY != -1
						&& Math.abs(me.getX() - startX) < 30 && Math.abs(me.getY() - startY) < 30) {
					// In this zoom path, a tap in the band 50 to 150 px below the title bar on the
					// left half of the screen opens the calendar. A tap anywhere else toggles the
					// maximized layout.
					if (me.getX() > 50 && me.getX() < ((android.view.WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth()/2
							&& me.getY() > singleTitleBar.getHeight()+50 && me.getY() < singleTitleBar.getHeight()+150) {
						if (img_time >= 0) {
							playback_time.setTimeInMillis(img_time);
							// An empty playback log shows a toast instead of the calendar.
							if (layerPlaybackCtrl.monLog.size() == 0) {
								Toast.makeText(getApplicationContext(), R.string.empty_pb_log, Toast.LENGTH_LONG).show();
							} else {
                                int calendar_x = -1;
                                int calendar_y = -1;
								if(android.os.Build.VERSION.SDK_INT >= 17) {
									DisplayMetrics dm = new DisplayMetrics();
									getWindowManager().getDefaultDisplay().getMetrics(dm);
									int w1 = dm.heightPixels;
									int h1 = dm.widthPixels;
									getWindowManager().getDefaultDisplay().getRealMetrics(dm);
									int realwidth = dm.heightPixels;
									int realheight = dm.widthPixels;
									// The gap between real and usable display size offsets the
									// calendar. Note that w1 and realwidth hold the height values
									// here. Example: usable 1080x2160, real 1080x2280. Then
									// boundary_h is 120, calendar_x is 2100 and calendar_y is 960.
									// With no gap, or below API 17, both stay -1.
									if (realwidth != w1 || realheight != h1) {
										int boundary_w = realwidth - w1;
										int boundary_h = realheight - h1;
										if (boundary_h == 0) {
	                                        calendar_x = h1 - boundary_w/2;
	                                        calendar_y = w1 - boundary_w;
	                                    } else {
	                                        calendar_x = h1 - boundary_h/2;
	                                        calendar_y = w1 - boundary_h;
	                                    }
									}
								}
                                nCheck = 0;
								gsCalendarDlg dlg = new gsCalendarDlg(ChannelPickerB_Playback_Single.this, layerPlaybackCtrl.monLog, calendar_x, calendar_y);
								dlg.setOnDismissListener(mypoint);
								dlg.show();
							}
						}
					}
					else
						MaximumWindow(false);
				}
				if(src1 != null){
					if(dZoom_mode == 11 && (img_x <= 0 || img_x + img_width >= src1.width())){ // dragged to an edge: hand over to fling
						dZoom_onFling(me);
					}else{
						// Ending away from an edge resets the fling state and redraws the current
						// frame once.
						dZoom_fling = 20;
						if(image != null){
							synchronized(image){
								setBitmap(image, holder1, drawCanvas, parm);
							}
						}
					}
				}
				// Back to the idle mode after every release.
				dZoom_mode = 10;
				break;
			}
			return true;
		}
        if(me.getAction() == MotionEvent.ACTION_DOWN){
            startX = me.getX();
            startY = me.getY();
            startMSec = System.currentTimeMillis();
        }else if(me.getAction() == MotionEvent.ACTION_UP){
            if (me.getEventTime() - me.getDownTime() < 5000L
                && startX != -1 && startY != -1
                && Math.abs(me.getX() - startX) < 30 && Math.abs(me.getY() - startY) < 30) {
				if(division == 1){
					if(me.getX() > 50 && me.getX() < ((android.view.WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth()
							&& me.getY() > singleTitleBar.getHeight()+50 && me.getY() < singleTitleBar.getHeight()+150){
						if (img_time >= 0) {
							playback_time.setTimeInMillis(img_time);
							if (layerPlaybackCtrl.monLog.size() == 0) {
								Toast.makeText(getApplicationContext(), R.string.empty_pb_log, Toast.LENGTH_LONG).show();
							} else {
                                int calendar_x = -1;
                                int calendar_y = -1;
								if(android.os.Build.VERSION.SDK_INT >= 17) {
									DisplayMetrics dm = new DisplayMetrics();
									getWindowManager().getDefaultDisplay().getMetrics(dm);
									int w1 = dm.heightPixels;
									int h1 = dm.widthPixels;
									getWindowManager().getDefaultDisplay().getRealMetrics(dm);
									int realwidth = dm.heightPixels;
									int realheight = dm.widthPixels;
									if (realwidth != w1 || realheight != h1) {
										int boundary_w = realwidth - w1;
										int boundary_h = realheight - h1;
										if (boundary_h == 0) {
											calendar_x = h1 - boundary_w/2;
											calendar_y = w1 - boundary_w;
										} else {
											calendar_x = h1 - boundary_h/2;
											calendar_y = w1 - boundary_h;
										}
									}
								}
                                nCheck = 0;
								gsCalendarDlg dlg = new gsCalendarDlg(ChannelPickerB_Playback_Single.this, layerPlaybackCtrl.monLog, calendar_x, calendar_y);
    							dlg.setOnDismissListener(mypoint);
    							dlg.show();
							}
						}
					}
					else
						MaximumWindow(false);
				}
				// Example: with channelNum 5, a touch in the bottom-right quarter gives 5 + 1 + 2
				// = 8.
				if(division == 4){
					// channel under the touched quarter of the screen
			        int x = display.getWidth()/2;
			        int y = display.getHeight()/2;

			        int touchedCH = parm.channelNum;
			        if(x < me.getX()){
			        	touchedCH += 1;
                    }
                    if(y < me.getY()){
                    	touchedCH += 2;
                    }
				    if (parm.win_dvr == 2){
                        if(!ChannelEnable(touchedCH)){
							return true;
						}
                    }
				}
				// A tap is consumed here. Up events that are not taps fall through to the gesture
				// detector.
				return true;
			}
        }
		// Touches outside the zoom path that are not consumed above go to the gesture detector.
		return geustureScanner.onTouchEvent(me);
	}
}
