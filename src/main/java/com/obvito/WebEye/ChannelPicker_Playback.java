package com.obvito.WebEye;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.lifecycle.LifecycleEventObserver;
import java.util.Calendar;
import java.util.Date;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import java.lang.ref.WeakReference;
import android.view.ScaleGestureDetector;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.graphics.Color;
import android.annotation.SuppressLint;
import java.text.SimpleDateFormat;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.FieldPosition;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.ViewGroup;
import java.util.ArrayList;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

@SuppressWarnings("deprecation")
public class ChannelPicker_Playback extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener, SurfaceHolder.Callback, LifecycleEventObserver {
/**
 * The one network controller for whatever is on screen. It is created on login and replaced when
 * switching between grid and single view or after onRestart. It is set to null when a login fails
 * or a reconnect starts, so the button handlers and callbacks check it for null before use.
 */
private PlaybackNetCtrl MonCtrl;
/**
 * AI overlay drawn over the single-channel view; setAiDataDraw hands it boxes and setAiClose hides
 * it on the main thread.
 */
private AiOverlayDetect aiBindingBoxView;
private Button btnAi;
private Context context;
/**
 * One parameter set per channel at index channel number minus 1, copied from parm in
 * setupGridView. It is handed to the controller so each tile, or the single view, can start its
 * own stream with its own channel number.
 */
public JWebEyeParm[] eachParm;
/**
 * Grid adapter used only on the software path, so it stays null when hardware decoding is on. Its
 * myImage and myChannelName arrays hold the bitmap and the label for each tile of the current
 * page, indexed from 0, and notifyDataSetChanged repaints them.
 */
MyGridItemAdapter gia;
/**
 * Bitmap put into tiles while a page or a seek is loading, and scaled into scaled_loading for the
 * single view; destroyBitmap recycles it.
 */
private Bitmap loading;
/**
 * Tiles per page, fixed by setupGridView from the channel count. Page-relative tile indexes are
 * computed throughout as channel minus cur_page times this value, minus 1.
 */
int cnt_channel_onepage = 0;
/**
 * Reference to the activity for use inside anonymous listeners and runnables, where this means the
 * inner object.
 */
ChannelPicker_Playback mypoint = this;
private boolean bLandscape = false;
/**
 * These two values match the literals in onSingleChannelTouchEvent: a press shorter than 5000 ms
 * that moves less than 30 px in each direction counts as a tap.
 */
private final int TOUCH_TIME_LIMIT = 5000;
private final int TOUCH_RANGE_LIMIT = 30;
/**
 * Press origin for tap and swipe detection. -1 means no press has been recorded yet, and the tap
 * check rejects that value.
 */
private float startX = -1.0F;
private float startY = -1.0F;
boolean bRefresh = false;
Display display = null;
TextView txtTimestr = null;
private int channel_sequence = 0;
private int service_stop_checker = -1;
private int current_channel_number = 1;
/**
 * Speed table indexed by playspeed. Index 7 is normal 1x, indices 0 to 6 are the reverse speeds
 * -64x to -1x, and 8 to 13 are 2x to 64x. Stale-frame and clock-jump thresholds are |speed| times
 * 3000 ms, so at index 9 (4x) a gap of 12 s counts.
 */
private int[] speed = {-64, -32, -16, -8, -4, -2, -1, 1, 2, 4, 8, 16, 32, 64};
/**
 * Time drawImage last repainted the grid; further repaints wait until 200 ms have passed.
 */
public long refresh_timer = 0;
public long textview_update_time = 0;
TableLayout tableRelayControl = null;
boolean isRelayMenuShow = false;
private boolean bDraw = true;
private int ori_cnt_channel = 0;
private int division = 4;
/**
 * Source rectangle in image pixels and destination rectangle on the SurfaceView. setRect,
 * setRectServiceChannel and RefreshRect compute them, and every single-channel draw reads them.
 * They are null until the first computation, which setBitmapSingle checks for.
 */
Rect src = null;
Rect dst = null;
Rect rcVideo = null;
/**
 * Set in loginOK when the recorder reports a second stream; setStreamBtnTxt enables the stream
 * button only when it is set.
 */
public boolean hasSecondStream = false;
/**
 * Stream index chosen by the user: 0 is labelled high and 1 low in InitializeStreamMenu. Each
 * assignment of the controller's targetStream here uses the opposite index.
 */
public int currentStream = -1;
/**
 * Running pinch factor for the grid, kept between 0.1 and 100 by ScaleListener. Only its direction
 * of change compared with mPrevScaleFactor is used, to decide whether to add or remove a column.
 */
private float mScaleFactor = 50.0F;
private float mPrevScaleFactor = 50.0F;

// 싱글 모드시 x,y 위치값을 저장하는 변수
private Point ptTouch = null;
/**
 * True once dZoomInit has set up a crop covering the whole frame. Single-view drag, pinch and
 * channel swipes depend on it.
 */
private boolean dZoom_useable = false;
/**
 * True while the crop is smaller than the whole frame. While it is set, channel swipes are refused
 * and AI boxes are closed.
 */
private boolean is_zoomed = false;
/**
 * Gesture state for single-view zoom: 10 idle, 11 one-finger drag and 12 two-finger pinch, as the
 * touch handler's switch shows. drawImage draws new frames only while it is 10.
 */
private int dZoom_mode = 10;
/**
 * Reset to 20 after each channel swipe; dZoom_onFling starts audio only when it holds 21 or 22.
 */
private int dZoom_fling = 20;
/**
 * When true, onTouchEvent skips zoom handling; every message handled by handleMessage sets it back
 * to false.
 */
private boolean dZoom_Novideo = false;

private LinearLayout singleBottomBar = null;
private LinearLayout singleTailBar = null;
private LinearLayout gridLayout = null;

private LinearLayout stream_btn_layout = null;

private LinearLayout singleTitleBar = null;
private LinearLayout stream_cancel_layout = null;

private LinearLayout ChannelPickerHeader_time = null;
private LinearLayout total_bottom_layer = null;
private long firstNovideotime = 0;

/**
 * Per-tile aspect ratio (16:9 or 4:3 from bitmapResolution) and the last frame size seen per tile.
 * onCreate allocates them only when the video output preference nVideoout is 1, and only the
 * scaling code for that mode reads them.
 */
private int[] ratioCX = null;
private int[] ratioCY = null;
private int[] prevImagewidth = null;
private int[] prevImageheight = null;

private ImageButton btn1 = null;
private ImageButton btn2 = null;
private ImageButton btn3 = null;
private ImageButton btn4 = null;
private ImageButton btn5 = null;
private ImageButton btn6 = null;
private Button btnToOriginalView = null;

private TextView text1 = null;
private TextView text2 = null;
private TextView text3 = null;
private TextView text4 = null;
private TextView text5 = null;
private TextView text6 = null;

private LinearLayout buttonLayout1 = null;
private LinearLayout buttonLayout2 = null;
private LinearLayout buttonLayout3 = null;
private LinearLayout buttonLayout4 = null;
private LinearLayout buttonLayout5 = null;
private LinearLayout buttonLayout6 = null;

private Button btnPlayback = null;

private String StreamStr = "";
private int changeChannelNum = 0;
private boolean bUseFPS = false;
private int nFrameCount = 0;
private long lPrevTick = 0;
/**
 * Set by a page swipe so that the grid item click arriving for the same gesture is ignored. That
 * click or the next frame clears it.
 */
private boolean bIsFling = false;
/**
 * Only 3 is ever assigned here. Channel swipes require 3, and MaximumWindow does nothing when it
 * is 4.
 */
private int PTZmode = 3;
/**
 * When set, the next frame callback blanks the single view instead of drawing, so no frame from
 * before a seek appears. The callback clears it.
 */
boolean bClearView = false;
/**
 * True while MaximumWindow has hidden the bars.
 */
private boolean bMaximum = false;
private boolean swipe_YN = false;
public long bMultitoSingle_timer = 0;
/**
 * Playback clock in milliseconds since the epoch that drives the time text and the seekbar.
 * timeLineWithTextUpdate moves it only in the direction of play, or jumps it when frames are far
 * away.
 */
private long g_ui_current_time = 0;
/**
 * After a date and time jump these hold the requested time. Once frames within 1 s of it arrive,
 * timeLineWithTextUpdate makes it the new seekbar window start and clears the flag.
 */
private boolean bCarendarChange = false;
private long gCarendarChangeTime = 0;
/**
 * Set by onRestart. The startService paths then build a fresh controller and log in again instead
 * of reusing the old one, and clear the flag afterwards.
 */
private boolean breStart = false;
/**
 * Signed speed last sent to the controller, one entry of speed[].
 */
private int current_speed = 7;
private LinearLayout aiScroll_layout = null;
private ImageView aiLeft_arrow = null;
private ImageView aiRight_arrow = null;
private AiOverlayScroll aiOverlay_scroll = null;
private int maxScrollX = 0;
private boolean bAiOrientationChange = false;
/**
 * AI data from the latest single-channel frame; it is drawn when handleMessage processes the
 * redraw message.
 */
private byte[] displayAiData = null;
/**
 * Set once a single-view frame arrives with AI data; btnAi refuses to open its menu until then.
 */
private boolean bUseAi = false;
private boolean bRotationClick = false;
SeekBar mySeekbar = null;
TextView currentTimeTextView = null;
boolean isAudioOn = false;
/**
 * Index into speed[], where 7 is 1x.
 */
int playspeed = 0;
boolean isCalenderOn = false;
/**
 * Start time in seconds passed by the launching intent, -1 when missing. loginOK replaces it with
 * img_time in seconds once a frame time is known.
 */
private int playTime = 0;
private short playTime_msec = 0;
private long playTime_replay = -1;
private String str_speed = "1";
/**
 * Playback mode. 34 and 35 are used with the single view (layout 30), 41 and 42 with the grid
 * (layout 40). 34 and 41 show speed buttons and a pause icon and send controller mode 1 or 5. 35
 * and 42 show step buttons and a play icon and send mode 0.
 */
int play_mode = 35;
private boolean applyStreamSelect = false;
/**
 * Seekbar position last posted; a new position is posted only when it differs from this one.
 */
private int prevTimeValue = 0;
/**
 * Time in milliseconds of the last frame or seek target. The controller's playTime and mplayTime
 * are derived from it as whole seconds and remainder, e.g. 1000250 ms gives 1000 and 250.
 */
private long img_time = 0;
/**
 * Start of the seekbar window in milliseconds. 0 means the whole day from midnight, which the 24h
 * range uses.
 */
private long seek_start_time = 0;
/**
 * Seekbar window length in seconds, set by changeSeekRange: 300 for 5m up to 86400 for 24h.
 */
private long seek_range = 0;
private long timezone = 0;
private boolean isDstnow = false;
/**
 * The date dialog stores the chosen day at midnight in playback_time, and the day with the
 * previous hour and minute in playback_time_temp, which the time dialog uses as its default. The
 * time listener then adds the picked hour and minute to midnight.
 */
public Calendar playback_time = Calendar.getInstance();
public Calendar playback_time_temp = Calendar.getInstance();
/**
 * Set just before a rotation recreates the calendar dialog, so the cancel caused by that does not
 * clear isCalenderOn.
 */
boolean autoCalendarRefresh = false;
/**
 * Whether channel names are drawn; btnOsd toggles it.
 */
private boolean bOsd = true;
/**
 * Three handlers created in onCreate through weak-reference subclasses: one for login and
 * connection failures, one for stream changes, and one for everything else.
 */
private Handler connectionfailhandler = null;
private Handler streamHandle = null;
private Handler handler = null;
/**
 * 1-based channel of the grid tile last tapped; a double tap opens it in single view.
 */
private int select_gv_item_idx = 0;
private int nPlaybackResolution = 0;
/**
 * Views for hardware decoding, one entry per tile slot. The arrays have 16 entries, and slot i
 * uses the layout ids numbered i+1.
 */
private VideoViewManager[] videoView = null;
private FrameLayout[] hwVideoParentlayout = null;
private TextView[] hwVideoChText = null;
private TextView[] hwVideoSpace = null;
private TextureView[] hwVideoView = null;
private FrameLayout[] hwVideolayout = null;
private ImageView[] hwVideoimageView = null;
/**
 * 1-based channel picked by the last touch on a hardware tile, after the slot is mapped through
 * the grid shape.
 */
private int hwSelectedChannel = 0;
private LinearLayout hwParent = null;
private FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
/**
 * One flag per tile slot. hwdecodeNovideo sizes that slot's overlay only while its flag is true
 * and then clears it; changeTextureViewSize sets the flags again.
 */
private boolean[] bvideoDraw = {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
private ImageView imgview_single = null;
/**
 * Counts no-video messages for one package name: the first message shows a loading text and the
 * next shows the no-video text.
 */
private int bLoadtext = 0;
/**
 * Number of pages and the current page for the hardware grid; paging wraps in both directions.
 */
private int maxDivIndex = 0;
private int curDivIndex = 0;
private int initHwActiveLayout_index = 0;
private int initHwVisibleLayout_index = 0;
/**
 * Hardware grid shape: 2, 3 or 4 columns, or 1 in single view, with as many rows as columns.
 * hw_currOnepageCount is their product, and hw_maxOnepageCount is the 16 tile slots the layout
 * always has.
 */
int hw_columnCount = 4;
int hw_rowCount = 4;
private int hw_currOnepageCount = 4;
private int hw_maxOnepageCount = 16;
/**
 * Set by a stream-header failure; message 20 then reloads the stream but skips rebuilding the grid
 * layout.
 */
private boolean bReceiveErr = false;
private LinearLayout videolayout1 = null;
private LinearLayout videolayout2 = null;
private LinearLayout videolayout3 = null;
private int first_height;
private long lastTouchTime;
int saveCount;

    /**
     * Creates the listener objects used later: the rotation observer, the four popup-menu
     * handlers, the date and time dialog listeners, the hardware-tile gesture detector and the
     * surface callback. None of them runs until a view or system event calls it. The views they
     * read are bound in onCreate through setLayout(3).
     */
    public ChannelPicker_Playback() {
        videolayout4 = null;
        statusBarHeight = 0;
        first_height = 3000;
        lastTouchTime = -1L;
        bUseTextureView = false;
        bUseHWDecode = false;
        videoTextspace = null;

        // Follow the system auto-rotate setting
        rotationObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                // onCreate registers this observer and onDestroy unregisters it. With system
                // auto-rotate on, the screen follows the sensor in every orientation; otherwise
                // the sensor is ignored.
                if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                }
            }
        };

        menuDivision_Clicked = new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                // Item ids start at 1, so id 2 selects page index 1. sendDivChangeMsg stops the
                // stream and reloads that page after a short delay.
                Log.i("WebEye_ActChannelPicker_PB", "MenuDivision Item " + actionId + " was clicked");
                curDivIndex = actionId - 1;
                sendDivChangeMsg();
                closeStreamMenu();
            }
        };

        menuStream_Clicked = new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                // Ids 1 and 2 are the high and low stream, giving stream index 0 or 1.
                Log.i("WebEye_ActChannelPicker_PB", "MenuStream Item " + actionId + " was clicked");
                streamChange(actionId - 1, true);
            }
        };

        menuAI_Clicked = new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                Log.i("WebEye_ActChannelPicker_PB", "MenuAi Item " + actionId + " was clicked");
                // Ids 0 and 1 come from initializeAiMenu: 0 shows the AI boxes, and 1 hides them
                // and closes the overlay. The button text is changed on the main thread.
                if (aiBindingBoxView == null) {
                    return;
                }
                if (actionId == 0) {
                    aiBindingBoxView.bAiBindingShow = true;
                    // runOnUiThread only calls this object's run method on the main thread; no new
                    // thread is started.
                    runOnUiThread(new Thread(new Runnable() {
                        @Override
                        public void run() {
                            btnAi.setText(mypoint.getString(R.string.TitleAiTextShow));
                        }
                    }));
                } else if (actionId == 1) {
                    aiBindingBoxView.bAiBindingShow = false;
                    setAiClose();
                    runOnUiThread(new Thread(new Runnable() {
                        @Override
                        public void run() {
                            btnAi.setText(mypoint.getString(R.string.TitleAiTextHide));
                        }
                    }));
                }
                closeAiMenu();
            }
        };

        // nCheck is 0 while a date or time choice may still be applied, and 1 once a choice has
        // been applied or the dialog was closed. Each dialog therefore applies at most one choice;
        // onPrepareDialog and btnBottom5 reset it to 0.
        nCheck = 0;
        saveCount = 0;

        menuRange_Clicked = new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                Log.i("WebEye_ActChannelPicker_PB", "menuRange Item " + actionId + " was clicked");
                // Ids 1 to 7 are the ranges built in initializeRangeMenu, from 5m to 24h.
                changeSeekRange(actionId, true);
            }
        };

        // The chosen date is kept at midnight; the time dialog adds hours and minutes afterwards
        mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Second and later calls for the same showing of the dialog are ignored.
                if (nCheck != 0) {
                    return;
                }
                nCheck = 1;
                int yearOffset;
                // java.util.Date takes years counted from 1900. Both dates use the chosen day: the
                // first keeps the current hour and minute as the time dialog's default, and the
                // second is midnight, to which the time listener adds hours and minutes.
                Date date = new Date(yearOffset = year - 1900, monthOfYear, dayOfMonth,
                        playback_time.get(Calendar.HOUR_OF_DAY),
                        playback_time.get(Calendar.MINUTE));
                Date dateOnly = new Date(yearOffset, monthOfYear, dayOfMonth);
                playback_time_temp.setTime(date);
                playback_time.setTime(dateOnly);
                // Dialog 2 is the time picker built in onCreateDialog; its listener finishes the
                // jump.
                showDialog(2);
            }
        };

        mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                try {
                    if (nCheck != 0) {
                        return;
                    }
                    nCheck = 1;
                    // playback_time holds midnight of the chosen day, so adding the picked hour
                    // and minute gives the target; 14 and 30 give 14:30 that day.
                    playback_time.add(Calendar.HOUR_OF_DAY, hourOfDay);
                    playback_time.add(Calendar.MINUTE, minute);
                    playback_time.add(Calendar.SECOND, 0);
                    playback_time.add(Calendar.MILLISECOND, 0);
                    // The target becomes the frame time, the calendar jump target and the
                    // controller start time, split into whole seconds and milliseconds.
                    long timeInMillis = playback_time.getTimeInMillis();
                    img_time = timeInMillis;
                    bCarendarChange = true;
                    gCarendarChangeTime = timeInMillis;
                    MonCtrl.playTime = (int) (timeInMillis / 1000L);
                    MonCtrl.mplayTime = (int) (timeInMillis % 1000L);
                    // Running modes 34 and 41 use controller mode 5 for reverse speeds (index
                    // below 7) and 1 otherwise, and step modes 35 and 42 use 0. With playspeed 3
                    // (-4x), mode 5 is sent.
                    if (play_mode != 34 && play_mode != 41) {
                        if (play_mode == 35 || play_mode == 42) {
                            MonCtrl.mPlayMode = 0;
                        }
                    } else if (playspeed < 7) {
                        MonCtrl.mPlayMode = 5;
                    } else {
                        MonCtrl.mPlayMode = 1;
                    }
                    mySeekbar.setProgress(setSeekbarTimeValue());
                    // Old frames are discarded per mode. Single running sets bClearView so the
                    // next frame blanks the view, and single step blanks it now. Grid modes either
                    // clear the texture tiles and their labels or reset every tile to the loading
                    // image.
                    if (play_mode == 34) {
                        MonCtrl.preserveQueue(false);
                        MonCtrl.clearQueue();
                        bClearView = true;
                    } else if (play_mode == 35) {
                        MonCtrl.clearQueue();
                        if (!bUseHWDecode) {
                            clearImageView();
                        }
                    } else if (play_mode == 42 || play_mode == 41) {
                        MonCtrl.preserveQueue(false);
                        MonCtrl.clearQueue();
                        if (bUseHWDecode) {
                            clearChannelText();
                            clearTextureView();
                        } else {
                            for (int i = 0; i < cnt_channel_onepage; i++) {
                                gia.myImage[i] = loading;
                            }
                            gia.notifyDataSetChanged();
                        }
                    }
                    // With audio on, the audio queue is emptied and the audio variant of the
                    // request is sent, so sound restarts at the new time.
                    if (!isAudioOn) {
                        MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
                    } else {
                        MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
                        MonCtrl.sendVideoRequestBodyAudio(MonCtrl.mPlayMode, false);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Gesture handling for hardware tiles. Each tile's touch listener sets hwSelectedChannel
        // before passing the event here.
        hwTouchEvent = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    // In landscape a single tap toggles the bars
                    if (bLandscape) {
                        // The bars are shown or hidden together, based on the title bar's state.
                        if (singleTitleBar.getVisibility() == View.VISIBLE) {
                            singleTailBar.setVisibility(View.GONE);
                            singleTitleBar.setVisibility(View.GONE);
                            singleBottomBar.setVisibility(View.GONE);
                        } else {
                            singleTailBar.setVisibility(View.VISIBLE);
                            singleTitleBar.setVisibility(View.VISIBLE);
                            singleBottomBar.setVisibility(View.VISIBLE);
                        }
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    // hwSelectedChannel is 1-based; a slot past the last channel is ignored.
                    if (eachParm.length <= hwSelectedChannel - 1) {
                        return false;
                    }
                    Log.d("WebEye_ActChannelPicker_PB", "onDoubleTap select ch : " + hwSelectedChannel);
                    textureViewSelected(hwSelectedChannel);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Swipe paging is limited to three package names. A fling counts when its
                // horizontal travel exceeds 120 px and also exceeds its vertical travel; rightward
                // goes to the previous page and leftward to the next.
                boolean isWgWeb = Utility.this_pkname.equals("WG_WEB");
                boolean swiped = false;
                if (isWgWeb || Utility.this_pkname.equals("WG_CCTV") || Utility.this_pkname.equals("WG_SMART")) {
                    try {
                        float deltaY = e2.getY() - e1.getY();
                        float deltaX = e2.getX() - e1.getX();
                        if (Math.abs(deltaX) > Math.abs(deltaY) && Math.abs(deltaX) > 120.0F) {
                            if (deltaX > 0.0F) {
                                processRightSwipe();
                            } else {
                                processLeftSwipe();
                            }
                            swiped = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return swiped;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });

        // Called by each VideoViewManager the first time its TextureView has a surface; channel is
        // the 1-based tile slot. Tiles sit in a 4x4 layout, so smaller grids map the slot to a
        // stream index: in 2x2, slots 1, 2, 5 and 6 give 0, 1, 2 and 3; in 3x3, slot 9 (index 8)
        // gives 6.
        surfaceCB = new VideoViewManager.SurfaceTextureCallback() {
            @Override
            public void onSurfaceAvailable(Surface surface, int channel) {
                try {
                    Log.d("WebEye_ActChannelPicker_PB", "onSurfaceAvailable() = " + channel);
                    int index = channel - 1;
                    // The surface is painted black before use, so no earlier picture shows while
                    // the stream starts.
                    clearSurface(hwVideoView[index].getSurfaceTexture());
                    // Map the texture slot to its stream index for the current grid width
                    if (hw_columnCount == 2) {
                        if (channel == 1 || channel == 2) {
                            startService(index, new Surface(videoView[index].mSavedSurfaceTexture));
                        }
                        if (channel == 5 || channel == 6) {
                            startService(index - 2, new Surface(videoView[index].mSavedSurfaceTexture));
                        }
                    } else if (hw_columnCount == 3) {
                        if (channel == 1 || channel == 2 || channel == 3) {
                            startService(index, new Surface(videoView[index].mSavedSurfaceTexture));
                        }
                        if (channel == 5 || channel == 6 || channel == 7) {
                            startService(index - 1, new Surface(videoView[index].mSavedSurfaceTexture));
                        }
                        if (channel == 9 || channel == 10 || channel == 11) {
                            startService(index - 2, new Surface(videoView[index].mSavedSurfaceTexture));
                        }
                    } else if (hw_columnCount == 4) {
                        // In 4x4 every slot is used and the slot index is the stream index.
                        startService(index, new Surface(videoView[index].mSavedSurfaceTexture));
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        };
    }



	/**
	 * Bit mask of channels the user may view: bit ch-1 set means channel ch is allowed, so 5
	 * (binary 101) allows channels 1 and 3.
	 */
	private int channel_enable=0;

	/**
	 * Code of the screen that launched this one, read from the intent. The values 1, 2, 3 and 100
	 * take different branches in loginOK, onBackPressed and btnBottom4.
	 */
	private int channel_picker=0;
	/**
	 * Channel count on the recorder. It fixes the page size and the length of eachParm.
	 */
	int cnt_channel;
	JWebEyeParm parm;
	/**
	 * Static sound pool with one stream for the snapshot sound. onCreate loads the sound once on a
	 * background thread into sound_id.
	 */
	private static SoundPool pool=new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	/**
	 * Static pointer to the live instance. onCreate sets it, and onDestroy clears it only if it
	 * still points to this instance.
	 */
	public static ChannelPicker_Playback myChannelPicker;
	/**
	 * Gate for reconnect messages. onPause clears it, so reconnects already queued do nothing.
	 */
	boolean bReconnect = true;
	
	/**
	 * Per-channel flags for up to 128 channels, indexed by channel minus 1. signalFlag starts at 1
	 * and gates drawing on single-channel devices. cannotUseFlag is set when a single-view
	 * callback brings no frame with isPassword false.
	 */
	private int [] signalFlag;
	private int [] cannotUseFlag;
	private int [] disabledFlag;
	/**
	 * Channel numbers filled by SetChannelNumbers.
	 */
	private int [] channelNumber;
	private int sound_id = -1;


	private int audio_check;
	private int mic_check;

	/**
	 * Popup menus. dispatchTouchEvent closes any of them that is open on the next touch.
	 */
	private QuickAction menuDivision;
	private QuickAction menuRange;
	private QuickAction menuStream;
	private QuickAction menuAI;
	/**
	 * Video output preference read in setLayout(3). A value of 1 turns on aspect-ratio scaling for
	 * the tiles and the single view.
	 */
	private static int nVideoout=0;

	/**
	 * Per-tile time of the last frame. seekTimeClearCheck uses it to find tiles that stopped
	 * updating.
	 */
	private long [] seek_compare_ch_lasttime;                               

	/**
	 * Holds the activity weakly, so a queued message does not keep a finished activity alive.
	 * Messages that arrive after the activity is gone are dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<ChannelPicker_Playback> mActivity;
	
		MyHandler(ChannelPicker_Playback activity) {
		mActivity = new WeakReference<ChannelPicker_Playback>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChannelPicker_Playback activity = mActivity.get();
			if(activity != null){
				activity.handleMessage(msg);
			}
		}
	}
	
    /**
     * Same pattern as MyHandler, forwarding to handleStreamMessage.
     */
    private static class StreamHandler extends Handler{
		private final WeakReference<ChannelPicker_Playback> mActivity;
	
		StreamHandler(ChannelPicker_Playback activity) {
		  mActivity = new WeakReference<ChannelPicker_Playback>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChannelPicker_Playback activity = mActivity.get();
			if(activity != null){
				activity.handleStreamMessage(msg);
			}
		}
	}
	
	/**
	 * Same pattern, forwarding login and connection failures to handleFailMessage.
	 */
	private static class FailHandler extends Handler{
		private final WeakReference<ChannelPicker_Playback> mActivity;
	
		FailHandler(ChannelPicker_Playback activity) {
		  mActivity = new WeakReference<ChannelPicker_Playback>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChannelPicker_Playback activity = mActivity.get();
			if(activity != null){
				activity.handleFailMessage(msg);
			}
		}
	}	
	
	private ContentObserver rotationObserver;


	/**
	 * The handlers are created first because later setup may post to them. The intent then fills
	 * parm, setLayout(3) binds the views and builds the grid, and the channel count picks the
	 * single view (layout 30) or the grid (layout 40). Streaming itself starts in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connectionfailhandler = new FailHandler(this);
		streamHandle = new StreamHandler(this);
		handler = new MyHandler(this);
	
		this.audio_check =0;
		this.mic_check =0;

		StreamStr = getString(R.string.loading);
		parm=new JWebEyeParm();
		parm.webeyeService = this;
		parm.monNum=1;
		applyStreamSelect=false;
		parm.channelNum=1;
		this.channel_sequence=1;
		this.refresh_timer=System.currentTimeMillis();
		this.textview_update_time=System.currentTimeMillis();
		// Auto-rotate changes are watched for the whole life of the activity.
		getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);		

		Intent intent = getIntent();
		// The channel count and the port arrive as strings and are parsed.
		ori_cnt_channel = Integer.parseInt(intent.getStringExtra("cnt_channel"));
		parm.alias = intent.getStringExtra("add_alias");
		parm.username =intent.getStringExtra("add_id"); 
		parm.password = intent.getStringExtra("add_pw");
		parm.port = Integer.parseInt(intent.getStringExtra("add_port"));
		parm.address  =intent.getStringExtra("add_ip");
		parm.win_dvr = intent.getIntExtra("win_dvr", 0);
		parm.serial = intent.getStringExtra("add_serial");
		parm.magicNum = intent.getShortArrayExtra("add_magic");
		parm.cnt_channel = ori_cnt_channel;
		parm.bSSL = intent.getBooleanExtra("bssluse", false);
		this.channel_enable = intent.getIntExtra("channel_enable", 0);
		this.channel_picker = intent.getIntExtra("channel_picker", 1);
		this.bLandscape = intent.getBooleanExtra("bLandScape", false);
		
		// Except with launch code 100, both stream descriptors come from a parcel bundle, so the
		// class loader must be set before reading it. With code 100 they are built here from fixed
		// values.
		if(this.channel_picker!=100)
		{
			intent.setExtrasClassLoader(StreamInfo.class.getClassLoader());
			parm.playbackstream1=(StreamInfo)intent.getBundleExtra("bundle").getParcelable("playbackStream1");
			parm.playbackstream2=(StreamInfo)intent.getBundleExtra("bundle").getParcelable("playbackStream2");		
		}
		else
		{
			parm.playbackstream1=new StreamInfo((byte)1,(byte)parm.getEncType(),30,(byte)5, (byte)7,(byte)30,0,(byte)5, (byte)7,(byte)0,(byte)1,(byte)0,(byte)0,(byte)0,"temp");
			parm.playbackstream2=new StreamInfo((byte)1,(byte)parm.getEncType(),30,(byte)5, (byte)7,(byte)30,0,(byte)5, (byte)7,(byte)0,(byte)1,(byte)0,(byte)0,(byte)0,"temp");			
		}
		
		// Start time from the caller in seconds plus milliseconds; -1 when absent.
		this.playTime= intent.getIntExtra("playTime", -1);
		this.playTime_msec= intent.getShortExtra("playTime_msec", (short)0);
		parm.frameRate=30;
		parm.channelNum = intent.getIntExtra("channelNum", 1);

		// Every channel starts with a signal and no restriction flags.
		this.signalFlag = new int[128];
		this.cannotUseFlag = new int[128];
		this.disabledFlag = new int[128];
		for ( int i = 0; i < 128; i++ ){
			this.signalFlag[i] = 1;
			this.cannotUseFlag[i] = 0;
			this.disabledFlag[i] = 0;
		}

		this.channelNumber = new int[128];

		// The shared channel count is set only while it is still zero, and the channel number list
		// is filled once from it.
		if ( Controller.current_channel_count == 0){
			Controller.current_channel_count = this.ori_cnt_channel;
			this.SetChannelNumbers(1, Controller.current_channel_count);
		}	

		// The no-title feature must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	 

		ChannelPicker_Playback.myChannelPicker = this;
		
		setContentView(R.layout.channel_picker_playback);

		// Range 7 is 24h, so seek_start_time becomes 0. With bApplyUI false no view is touched,
		// because the views are not bound yet.
		this.initializeRangeMenu();

		InitializeStreamMenu();		
		this.changeSeekRange(7, false);	
		{
			cnt_channel=this.ori_cnt_channel;		
	    	setLayout(3);
	    	// One channel: single view with layout 30, and launch code 100 starts in running mode
	    	// 34. Any old connection is dropped and the rectangles cleared, so the first frame
	    	// computes them again.
	    	if(cnt_channel==1)
	    	{
	    		division=1;
	    		if(channel_picker==100)
	    			play_mode=34;
	    		setLayout(30);
	    		bReconnect = true;
	    		if(MonCtrl != null)
	    		{
	    			DisconnectAll();
	    		}

	    		src=null;
	    		dst=null;
	    	}
	    	else
	    	{
	    		// Several channels: grid with layout 40, in running mode 41 for launch code 100
	    		// and step mode 42 otherwise.
	    		if(channel_picker==100)
	    			play_mode=41;
	    		else
	    			play_mode=42;
	    		setLayout(40);
	    	}
		}

		// The sound loads off the main thread; sound_id stays -1 until it finishes.
		if ( this.sound_id == -1 ){
	 		Thread t = new Thread( new Runnable(){
	 			public void run(){
	 				sound_id = pool.load( ChannelPicker_Playback.this, R.raw.sound_camera, 1 );}
	 			});
	 		t.start();
	 	}

		// nVideoout was read in setLayout(3). The aspect arrays exist only for mode 1 and default
		// to 16:9.
		if(nVideoout==1)
		{
			ratioCX = new int[cnt_channel_onepage];
			ratioCY = new int[cnt_channel_onepage];
			prevImagewidth = new int[cnt_channel_onepage];
			prevImageheight = new int[cnt_channel_onepage];
	
			for(int i=0;i<cnt_channel_onepage;i++)
			{
				ratioCX[i]=16;
				ratioCY[i]=9;
				prevImagewidth[i]=0;
				prevImageheight[i]=0;
			}
		}
		
		// Sized here because setLayout(3) has just set cnt_channel_onepage.
		this.seek_compare_ch_lasttime = new long[cnt_channel_onepage];				 

		// Observes the whole app's lifecycle; onDestroy removes the observer.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
	}
	
	/**
	 * When the whole app goes to the background, the shared fingerprint flag is cleared; onResume
	 * sets it again when fingerprint authentication applies.
	 */
	@Override
	public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
		Log.d("tag_lc", "targetState : " + event.getTargetState() + " event : " + event);

		if(event == Lifecycle.Event.ON_STOP) { // 앱이 백그라운드로 전환시
			Utility.bFingerState=false;
			
			Log.d("tag_lc", "앱이 백그라운드로 전환");
		}else if(event == Lifecycle.Event.ON_START) {
			Log.d("tag_lc", "앱이 포그라운드로 전환");
		}
	}
	
	/**
	 * Events reach the views first. Then every open popup menu is closed, so a touch anywhere
	 * dismisses it. The method always reports the event as consumed.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) { // 터치 이벤트 콜백 함수
		super.dispatchTouchEvent(ev);
		if(this.menuDivision!=null && this.menuDivision.IsShow())
		{
			this.menuDivision.close();
		}		
		if(this.menuRange!=null && this.menuRange.IsShow())
		{
			this.menuRange.close();
		}
		if(this.menuStream!=null && this.menuStream.IsShow())
		{
			this.menuStream.close();
		}
		if(this.menuAI!=null && this.menuAI.IsShow())
		{
			this.menuAI.close();
		}
		return true;
	}

    /**
     * Static, so the column count carries over to the next instance; setupGridView reloads it from
     * preferences.
     */
    static int column_size=2;  //Grid의 설정 Column숫자 (멀티뷰 분할수)


    GridView myGV;
    int cur_page=0;
    private ScaleGestureDetector mScaleDetector;
    private android.view.GestureDetector myGestDetector;
    private TextView titletext;
    /**
     * 1 while one channel fills the screen, 0 for the grid.
     */
    private int single_channel=0;
    /**
     * Grid tile size used by setRect; the defaults describe a 16:9 box.
     */
    public int image_width=16;
    public int image_height=9;
    String mDivisionText;
    /**
     * True when the tiles are TextureViews with hardware decoding. setLayout(3) sets it from
     * preferences, and startMultiChannel sets it again from bUseTextureView.
     */
    private boolean bUseHWDecode;

    /**
     * Decides paging and builds the per-channel parameters. Hardware: up to 16 tiles per page,
     * with a 2x2, 3x3 or 4x4 shape chosen from the channel count. Software: 36 channels get 12 per
     * page, 17 to 32 and more than 36 get 16, and any other count, 33 to 35 included, puts all
     * channels on one page; 36 channels give 3 pages of 12. The software branch also wires the
     * GridView for tap, double tap, fling and pinch.
     */
    private void setupGridView() {
        if (bUseHWDecode) {
            if (cnt_channel > 16 && cnt_channel <= 36) {
                cnt_channel_onepage = 16;
            } else if (cnt_channel > 36) {
                cnt_channel_onepage = 16;
            } else {
                cnt_channel_onepage = cnt_channel;
            }
            // The 4x4 shape is set first so hw_currOnepageCount becomes 16. The shape is then
            // reduced for small channel counts, but that count stays 16 until a column button
            // changes it.
            hw_columnCount = 4;
            hw_rowCount = 4;
            hw_currOnepageCount = hw_columnCount * hw_rowCount;

            // Page count for hardware decoding, rounded up: 32 channels at 16 per page give 2,
            // 20 give 2.
            if (cnt_channel <= cnt_channel_onepage)
                maxDivIndex = 1;
            else
                maxDivIndex = (cnt_channel + cnt_channel_onepage - 1) / cnt_channel_onepage;

            initHwActiveLayout_index = 0;
            initHwVisibleLayout_index = 0;

            // All 16 slots get array entries regardless of the channel count, since the layout
            // always has 16 tiles.
            hwVideoParentlayout = new FrameLayout[hw_maxOnepageCount];
            hwVideoChText = new TextView[hw_maxOnepageCount];
            hwVideoView = new TextureView[hw_maxOnepageCount];
            hwVideoSpace = new TextView[hw_maxOnepageCount];
            hwVideolayout = new FrameLayout[hw_maxOnepageCount];
            hwVideoimageView = new ImageView[hw_maxOnepageCount];
            videoView = new VideoViewManager[hw_maxOnepageCount];
            // Shape from the channel count: up to 4 gives 2x2, 5 to 9 gives 3x3, and more gives
            // 4x4.
            if (cnt_channel <= 4) {
                hw_columnCount = 2;
                hw_rowCount = 2;
            } else if (cnt_channel > 4 && cnt_channel <= 9) {
                hw_columnCount = 3;
                hw_rowCount = 3;
            } else {
                hw_columnCount = 4;
                hw_rowCount = 4;
            }
            curDivIndex = 0;
        } else {
            if (cnt_channel == 36) {
                cnt_channel_onepage = 12;
            } else if (cnt_channel > 16 && cnt_channel <= 32) {
                cnt_channel_onepage = 16;
            } else if (cnt_channel > 36) {
                cnt_channel_onepage = 16;
            } else {
                cnt_channel_onepage = cnt_channel;
            }
            // Setup adapter
            gia = new MyGridItemAdapter(getApplicationContext(), parm, cnt_channel_onepage, image_width, image_height, channel_enable);
            // The adapter sizes its tiles for the column count and screen, and owns the bitmaps
            // and labels for one page.
            gia.setSize(column_size, display);
            myGV.setNumColumns(column_size);
            myGV.setAdapter(gia);
            myGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    if(bIsFling) {
                        bIsFling = false;
                        return;
                    }
                    // The page-relative position becomes a 1-based channel; position 2 on page 1
                    // with 16 per page gives 19.
                    if(cur_page == 0) {
                        select_gv_item_idx = position + 1;
                    } else {
                        select_gv_item_idx = position + cur_page * cnt_channel_onepage + 1;
                    }
                    Log.d("WebEye_ActChannelPicker_PB", " select_gv_item_idx " + select_gv_item_idx);
                }
            });
            mScaleDetector = new ScaleGestureDetector(this, new ScaleListener());
            myGestDetector = new android.view.GestureDetector(this, new android.view.GestureDetector.SimpleOnGestureListener() {


                // Fling rules: at least 120 px sideways, at most 250 px vertical drift, and over
                // 200 px/s horizontally.
                private static final int SWIPE_MIN_DISTANCE = 120;
                private static final int SWIPE_MAX_OFF_PATH = 250;
                private static final int SWIPE_THRESHOLD_VELOCITY = 200;

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                       float velocityY) {
                    Log.d("WebEye_ActChannelPicker_PB", "onFling");
                    try {
                        if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                            return false;

                        // Finger moved left: next channel in single view, next page in the grid.
                        // Audio stops first in both cases.
                        if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                            if(isAudioOn) {
                            	stopAudio();
                            	setAudioIcon(0);
                            	Toast.makeText(getApplicationContext(), R.string.audio_stop,Toast.LENGTH_LONG).show();
                            }
                            if(single_channel == 1) {
                                if(!is_zoomed && dZoom_useable) //확대중이 아니고 동작모드일때만 아래구문 수행하도록.
                                {
                                    // The channel wraps from the last one back to 1.
                                    parm.channelNum++;
                                    
                                    if(parm.channelNum > cnt_channel)//(1~cnt_channel)
                                    {
                                        parm.channelNum=1;
                                    }
            
									// 최대 채널 보다 작으면서 동시에 권한이 모니터링 가능한 채널을 가져오고..
									// 만일 끝까지 권한이 없는 채널이 있을 경우 권한이 있는 채널로 채널 번호를 되돌린다.
                                    if(parm.win_dvr == 2) {
                                        int i = parm.channelNum;
                                        while (!ChannelEnable(i)) {
                                            i++;
                                            if (i > cnt_channel) {
                                                parm.channelNum -= 1;
                                                dZoom_fling = 20;
                                                return false;
                                            }
                                        }
                                        parm.channelNum = i;
                                    }

									// Maps the new channel to a 1-based tile on the current page,
									// whose cached image is shown while the stream starts;
									// channels stay on this page. With page 1 and 16 per page,
									// channel 33 gives tile 1 and becomes channel 17, and channel
									// 20 gives tile 4.
									int index = 0;
									if (cur_page > 0 && parm.channelNum == 1 ) { // 첫번째 페이지가 아닌 상태에서 채널번호 1번
                                        parm.channelNum = cur_page * cnt_channel_onepage + 1;
                                        index = 1;
                                    } else if((cur_page + 1) * cnt_channel_onepage < parm.channelNum) {
										index = parm.channelNum - (cur_page + 1) * cnt_channel_onepage;
										parm.channelNum = cur_page * cnt_channel_onepage + 1;
									} else {
										index = cnt_channel_onepage - ((cur_page + 1) * cnt_channel_onepage - parm.channelNum);
									}
                                    current_channel_number = parm.channelNum;
                                    mDivisionText = String.format("CH %d",current_channel_number);
                                    swipe_YN=true;

                                    // The view is blanked, then the tile's cached image is drawn.
                                    // For one package name nothing is drawn, and the no-video path
                                    // runs instead.
                                    clearImageView();
                                    if(Utility.this_pkname.equals("WG_KPS")) {
                                        displayServiceChannel(null, true, current_channel_number, 0, 0, false);
                                    } else {
                                        displayServiceChannel(gia.myImage[index - 1], true, current_channel_number, 0, 0, false);
                                    }

                                    startSingleChannel(parm.channelNum);
                                    closeStreamMenu();

                                    dZoom_fling=20;
                                }
                                return false;
                            }

                            if(single_channel == 1) {
                                return false;
                            }

                            // Grid paging needs more than 16 channels.
                            if(cnt_channel<=16) return false;
                            bIsFling=true;
                            cur_page++;
                            // Page count rounds cnt_channel / cnt_channel_onepage up, so 36 channels at
                            // 12 per page gives pages 0 to 2 before wrapping to 0.
                            if(cur_page>=(cnt_channel+cnt_channel_onepage-1)/cnt_channel_onepage) cur_page=0;

                            // Every tile shows the loading image until the new page streams.
                            for(int i=0;i<cnt_channel_onepage;i++){gia.myImage[i]=loading;}
                            gia.notifyDataSetChanged();
                            startService();

                            // The title lists the page's channel range; page 2 with 12 per page
                            // gives (25-36).
                            String title = parm.alias+" "+getString(R.string.Channel_)+" (" + (cur_page * cnt_channel_onepage + 1)+"-"+(cur_page * cnt_channel_onepage + cnt_channel_onepage)+")";
                            titletext.setText(title);
                        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                            if(isAudioOn) {
                            	stopAudio();
                            	setAudioIcon(0);
                            	Toast.makeText(getApplicationContext(), R.string.audio_stop,Toast.LENGTH_LONG).show();
                            }

                            if(single_channel == 1) {
                            	if(!is_zoomed && dZoom_useable) //확대중이 아니고 동작모드일때만 아래구문 수행하도록.
                            	{
                                    if (PTZmode != 3) return false;
                                    // The channel wraps from 1 to the last one.
                                    parm.channelNum--;
                                    if (parm.channelNum <= 0) {
                                        parm.channelNum = cnt_channel;
                                    }

									// 최대 채널 보다 작으면서 동시에 권한이 모니터링 가능한 채널을 가져오고..
									// 만일 끝까지 권한이 없는 채널이 있을 경우 권한이 있는 채널로 채널 번호를 되돌린다.
                                    if(parm.win_dvr == 2) {
                                        int i = parm.channelNum;

                                        while (!ChannelEnable(i)) {
                                            if ((--i) <= 0) {
                                                parm.channelNum += 1;
                                                dZoom_fling = 20;
                                                return false;
                                            }
                                        }
                                        parm.channelNum = i;
                                    }

                                    // Mirror of the forward mapping. On page 0, wrapping to the
                                    // last channel instead picks the last tile of the page; with
                                    // 20 channels and 16 per page that is channel 16, tile 16. A
                                    // channel before this page also picks the page's last tile.
                                    int index =0;
                                    if(cur_page==0 && cnt_channel ==parm.channelNum){
                                        index=cnt_channel_onepage;
                                        parm.channelNum=cnt_channel_onepage;
                                    } else if(cur_page * cnt_channel_onepage +1 > parm.channelNum) {
                                        index = cnt_channel_onepage;
                                        parm.channelNum = cur_page * cnt_channel_onepage + cnt_channel_onepage;
                                    } else {
                                        index = cnt_channel_onepage - ((cur_page + 1) * cnt_channel_onepage - parm.channelNum);
                                    }
                                    current_channel_number = parm.channelNum;
                                    mDivisionText = String.format("CH %d",current_channel_number);
                                    swipe_YN=true;
                                    clearImageView();
                                    if(Utility.this_pkname.equals("WG_KPS")) {
                                        displayServiceChannel(null, true, current_channel_number, 0, 0, false);
                                    } else {
                                        displayServiceChannel(gia.myImage[index - 1], true, current_channel_number, 0, 0, false);
                                    }

                                    startSingleChannel(parm.channelNum);
                                    closeStreamMenu();

                                    dZoom_fling = 20;
                                }
                            }else {
                                if(single_channel == 1) {
                                    return false;
                                }
                                if(cnt_channel<=16) return false;
                                bIsFling=true;
                                cur_page--;
                                // Going back from page 0 lands on the last page; 36 channels at 12
                                // per page give page 2.
                                if(cur_page<0) cur_page=(cnt_channel+cnt_channel_onepage-1)/cnt_channel_onepage-1;

                                for(int i=0;i<cnt_channel_onepage;i++){gia.myImage[i]=loading;}
                                gia.notifyDataSetChanged();
                                startService();

                                String title = parm.alias+" "+getString(R.string.Channel_)+" (" + (cur_page * cnt_channel_onepage + 1)+"-"+(cur_page * cnt_channel_onepage + cnt_channel_onepage)+")";
                                titletext.setText(title);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("WebEye_ActChannelPicker_PB", e.toString());
                    }
                    return false;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // A single tap maximizes or restores the grid; MaximumWindow(true) always
                    // restores.
                    if(e.getAction() == MotionEvent.ACTION_DOWN) {

                        if(gridLayout.getVisibility() == View.VISIBLE) {
                            if(bMaximum) {
                                MaximumWindow(true);
                            } else {
                                MaximumWindow(false);
                            }
                        }

                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if(e.getAction() == MotionEvent.ACTION_DOWN) {
                        // A double tap opens the last tapped tile in single view.
                        if(single_channel != 1 && select_gv_item_idx > 0) {
                            startMonitorPage(select_gv_item_idx);
                        }
                    }
                    return true;
                }
            });

            myGV.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Both detectors see every event, and returning false lets the GridView
                    // deliver item clicks too.
                    mScaleDetector.onTouchEvent(event);
                    myGestDetector.onTouchEvent(event);
                    return false;
                }
            });
        }
        // Each channel gets its own copy of the connection details, with its own 1-based channel
        // number.
        eachParm = new JWebEyeParm[cnt_channel];
        single_channel = 0;
        for (int i = 0; i < cnt_channel; i++) {
            eachParm[i] = new JWebEyeParm();
            eachParm[i].monNum = parm.monNum;
            eachParm[i].channelNum = i + 1;
            eachParm[i].alias = parm.alias;
            eachParm[i].username = parm.username;
            eachParm[i].password = parm.password;
            eachParm[i].port = parm.port;
            eachParm[i].address = parm.address;
            eachParm[i].win_dvr = parm.win_dvr;
            eachParm[i].serial = parm.serial;
            eachParm[i].magicNum = parm.magicNum;
            eachParm[i].bSSL = parm.bSSL;
            eachParm[i].alarmFrameRate = parm.alarmFrameRate;
            eachParm[i].setEncType(parm.getEncType());
            eachParm[i].webeyeService = this;
        }
        // The stored preference is the column count minus 1, so 1 gives 2 columns; a single
        // channel always uses 1 column.
        column_size = SharedPreference.getIntSharedPreference(myChannelPicker,"PICKER_DIVISION_SETTING",1)+1;
        if(cnt_channel<2) column_size=1;
    }
     // Click the return button
    public void btnToOriginalView(View v) {
        // Disconnects, then goes back the way the screen was launched: code 100 uses the back
        // action, and other codes call the channel picker screen's static instance. The screen
        // then finishes. Null-pointer and state errors are only printed.
        try {
            DisconnectAll();
            if(channel_picker==100) onBackPressed();
            else {
                ChannelPicker.myChannelPicker.btnToOriginalView(v);
            }

            finish();

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }




	
    

	
    FrameLayout timeLayout;

    
    
    
	/**
	 * Target for single-channel drawing; this activity is its holder callback.
	 */
	SurfaceView  imageView;
	SurfaceHolder holder;
    
	private ImageButton btnCol1;
	private ImageButton btnCol2;
	private ImageButton btnCol3;
	private ImageButton btnCol4;
    private Button btnRange;
    private ImageButton btnRotation;
    private Button btnstream;
    private Button btnDivisionMenu;
    
    private TextView textStart;
    private TextView textEnd;
    /*loading image*/
    private Bitmap novideo_text;
    /*no video image text*/
        
    
	
	
   
    
    int targetHour; 
    /**
     * Time under the seekbar thumb, together with targetHour above. onProgressChanged sets these
     * fields and onStopTrackingTouch reads them.
     */
    int targetMinute;
    int targetSecond;

    
    //Video Decoding
    Surface[] arySurface;
	private int statusBarHeight;
    
    /**
     * Selects TextureView tiles over the GridView; setLayout(3) sets it together with
     * bUseHWDecode.
     */
    private boolean bUseTextureView;
    
	private TextView videoTextspace;

    
	/*******************************************************************
	 * setLayout()
	 *******************************************************************/
	private void setLayout(int requestedLayout) {
		// Switches the screen between layouts. 3 binds every view once, builds the grid and sets
		// up the seekbar, AI strip and hardware views. 30 is the single view with bars, 31 shows
		// the stream selection bar, 33 and 34 hide all bars for the single view and the grid, and
		// 40 is the grid with bars. Within 30 and 40 the play mode picks the running or step
		// icons, and unknown values are logged and handled as 30.
		int orientation = getResources().getConfiguration().orientation;
		
		switch(requestedLayout){
		case 3:
			//init
	        txtTimestr                  = (TextView)findViewById(R.id.text_picker_time);
			stream_btn_layout   = (LinearLayout)findViewById(R.id.stream_btn_layout);
			singleTitleBar      = (LinearLayout)  findViewById(R.id.ChannelPickerHeader);
			stream_cancel_layout= (LinearLayout)  findViewById(R.id.stream_cancel_layout);
			singleBottomBar     = (LinearLayout) findViewById(R.id.single_bottom_layer);
			singleTailBar = (LinearLayout) findViewById(R.id.ChannelPickerTail);
			timeLayout = (FrameLayout) findViewById(R.id.timeLayout);
			statusBarHeight = getStatusBarHeight();
			ChannelPickerHeader_time = (LinearLayout) findViewById(R.id.ChannelPickerHeader_time);

			total_bottom_layer = (LinearLayout) findViewById(R.id.total_bottom_layer);

			btnCol1 = (ImageButton)  findViewById(R.id.btnCol1);
	        btnCol2 = (ImageButton)  findViewById(R.id.btnCol2);
	        btnCol3 = (ImageButton)  findViewById(R.id.btnCol3);
	        btnCol4 = (ImageButton)  findViewById(R.id.btnCol4);
	        btnDivisionMenu = (Button) findViewById(R.id.btnDivision);
	        // The page popup button is hidden; texture grids use the column buttons and swipes
	        // instead.
	        btnDivisionMenu.setVisibility(View.GONE);
	        
			gridLayout = (LinearLayout) findViewById(R.id.grid_layout);
			
			// Title (common, channel picker)
			titletext = (TextView) findViewById(R.id.text_montitle);
			
			btnstream = (Button) findViewById(R.id.btnstream);	
			btnRange = (Button) findViewById(R.id.btnRange);
	    	btnRotation = (ImageButton) findViewById(R.id.btnRotation);
	    	
			textStart = (TextView) findViewById(R.id.textView1);
			textEnd = (TextView) findViewById(R.id.textView2);
			
			// Marks a user request, so requestOrientationChange can explain when auto-rotate
			// blocks it.
			btnRotation.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					bRotationClick = true;
					requestOrientationChange();
				}
			});
	    	
			// Each press opens the popup, or closes it when it is already showing.
			btnRange.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View view) {
			        if (!menuRange.IsShow() ) {
			            menuRange.show (view);
			        } else {
			            menuRange.close();
			        }
			    }
			});
	 
			btnstream.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View view) {
				    Log.d("WebEye_ActChannelPicker_PB", "btnstream Clicked!!!");
			        if (!menuStream.IsShow() ) {
			            menuStream.show (view);
			        } else {
			        	menuStream.close();
			        }
			    }
			});
	    	
			/******************************************
			 * SeekBar - current time / seekbar / time range
			*******************************************/
			currentTimeTextView = (TextView) findViewById(R.id.textCurrentTime);
			// The time bubble shows only while the thumb is dragged. The timeline updater checks
			// its visibility so it does not move the thumb under the user's finger.
			currentTimeTextView.setVisibility(View.GONE);
			mySeekbar = (SeekBar) findViewById(R.id.seekBar1);
			// Seekbar units are seconds from the window start, and the maximum is the range
			// length.
			mySeekbar.setMax((int) seek_range);
			mySeekbar.setProgress(setSeekbarTimeValue());
			setSeekRangeText();
			mySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				int current_speed = 7;

				/*******************************************
				 * onStopTrackingTouch, onStartTrackingTouch, onProgressChanged
				********************************************/
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

					// Kept so that a failed request can restore the clock and the thumb.
					long prevImgTime = img_time;
					long prevUiTime = g_ui_current_time;
					try{
						currentTimeTextView.setVisibility(View.GONE);
				        // The target is the day of the current frame, with the hour, minute and
				        // second under the thumb.
				        Date date = new Date(img_time);
				        Calendar c = Calendar.getInstance();
				        c.setTime(date);
				        c.set(Calendar.HOUR_OF_DAY, targetHour);
				        c.set(Calendar.MINUTE, targetMinute);
				        c.set(Calendar.SECOND, targetSecond);
				        long nConvertedTime = c.getTimeInMillis();

				        long currentTime = System.currentTimeMillis();
				        // A target later than one second before now is dropped and img_time is
				        // kept, so dragging past the present leaves playback where it was.
				        if(nConvertedTime < currentTime - 1000){
				        	img_time = nConvertedTime;
				        }
						g_ui_current_time = img_time;

				        MonCtrl.playTime = (int) (img_time / 1000);
				        MonCtrl.mplayTime = (int) (img_time % 1000);
				        // Same mode choice as the time dialog: running modes use 5 for reverse
				        // speeds and 1 otherwise, and step modes use 0.
				        if(play_mode == 34 || play_mode == 41){
				        	if(playspeed < 7){
				        		MonCtrl.mPlayMode = 5;
				        	}else{
					        	MonCtrl.mPlayMode = 1;
				        	}
				        }else if(play_mode == 35 || play_mode == 42){
				        	MonCtrl.mPlayMode = 0;
				        }
				        
				        mySeekbar.setProgress(setSeekbarTimeValue());	    
						// Queues are cleared per mode so that no frame from before the seek is
						// shown.
						if (play_mode == 34){
							MonCtrl.preserveQueue(false);
							MonCtrl.clearQueue();
			                bClearView = true;
						}else if(play_mode == 35){
							MonCtrl.clearQueue();
			                clearImageView();
						}else if (play_mode == 41){
							MonCtrl.preserveQueue(false);
							MonCtrl.clearQueue();
			                bClearView = true;
			                
			                if(bUseHWDecode){
			                	clearChannelText();
				                clearTextureView();
			                }
						} else if (play_mode == 42){
							MonCtrl.clearQueue();
							if(!bUseHWDecode){
								gia.notifyDataSetChanged();
							}
						}	
				        
						if (isAudioOn == false) {			//in playback, change image timestamp
							MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
						} else {
							MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
							MonCtrl.sendVideoRequestBodyAudio(MonCtrl.mPlayMode, false);
						}    
					}catch(Exception e){
						// On failure the clock and the thumb return to their earlier values.
						Log.e("WebEye_ActChannelPicker_PB", "seek request failed", e);
						img_time = prevImgTime;
						g_ui_current_time = prevUiTime;
						mySeekbar.setProgress(setSeekbarTimeValue());
					}
				}

				// Shows the time under the thumb when dragging starts.
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					currentTimeTextView.setVisibility(View.VISIBLE);
					String currenttime = "";
					// Full-day window: progress is seconds since midnight, so 3725 shows 01:02:05.
					if(seek_start_time == 0){	//0부터 시작
						int progress = mySeekbar.getProgress();
				        int hour = progress / 3600;
				        int min = (progress%3600) / 60;
				        int sec = progress % 60;
				        currenttime = String.format("%02d:%02d:%02d", hour, min, sec);
					}else{	//현재 0 이상부터 시작
						// Otherwise the progress seconds are added to the window start.
						Date date = new Date(seek_start_time + (mySeekbar.getProgress()*1000));
				        Calendar c = Calendar.getInstance();
				        c.setTime(date);
						currenttime = String.format("%02d:%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
					}
					currentTimeTextView.setText(currenttime);
				}

				// Keeps the target fields in step with the thumb, using the same two cases as
				// onStartTrackingTouch; onStopTrackingTouch uses them.
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					String currenttime = "";
					if(seek_start_time == 0){	//0부터 시작
						int progress2 = mySeekbar.getProgress();
						targetHour = progress2 / 3600;
						targetMinute = (progress2%3600) / 60;
						targetSecond = progress2 % 60;
					}else{	//현재 0 이상부터 시작
						Date date = new Date(seek_start_time + (mySeekbar.getProgress()*1000));
						Calendar c = Calendar.getInstance();
				        c.setTime(date);
				        targetHour = c.get(Calendar.HOUR_OF_DAY);
				        targetMinute = c.get(Calendar.MINUTE);
				        targetSecond = c.get(Calendar.SECOND);
					}
				    currenttime = String.format("%02d:%02d:%02d", targetHour, targetMinute, targetSecond);
					currentTimeTextView.setText(currenttime);
				}      	
				
	         });
	        
			//Control button
			btn1 = (ImageButton) findViewById(R.id.Button01);		
			btn2 = (ImageButton) findViewById(R.id.Button02);
			btn3 = (ImageButton) findViewById(R.id.Button03);
			btn4 = (ImageButton) findViewById(R.id.Button04);				
			btn5 = (ImageButton) findViewById(R.id.Button05);
			btn6 = (ImageButton) findViewById(R.id.Button06);
			btnToOriginalView = (Button) findViewById(R.id.btnToOriginalView);
			if(channel_picker == 100)
				btnToOriginalView.setText("<<");
			
			// The play buttons stay disabled until loginOK enables them.
			runOnUiThread(new Thread(new Runnable() {
				public void run() {
					mypoint.enablePlayButtons(false);
				}
			}));
			
			/************************************************************* 
			 * Display Video
			 * *************************************************************/			
			myGV = (GridView) findViewById(R.id.channel_picker);			
			display = ((WindowManager) getSystemService(this.WINDOW_SERVICE)).getDefaultDisplay();

			// Required to receive callback messages from surfaceView
			imageView = (SurfaceView) findViewById(R.id.imageView);
			holder = imageView.getHolder();
			holder.addCallback(this);
			
	        aiBindingBoxView = (AiOverlayDetect) findViewById(R.id.aiOverlayView); 
			/*****************************************************
			 * AI 
			 * ****************************************************/
	        btnAi = (Button) findViewById(R.id.btnAi);
	        initializeAiMenu();
	        
	        aiScroll_layout = (LinearLayout) findViewById(R.id.scroll_layout);
	        aiLeft_arrow = (ImageView) findViewById(R.id.leftArrow);
	        aiRight_arrow = (ImageView) findViewById(R.id.rightArrow);
	        aiOverlay_scroll = (AiOverlayScroll) findViewById(R.id.overlay_scroll);
	        
	        // Measured once after layout, then the listener is removed. maxScrollX is how far the
	        // AI strip can scroll; 900 px of content in a 600 px view gives 300.
	        aiOverlay_scroll.getViewTreeObserver().addOnGlobalLayoutListener(
	                new ViewTreeObserver.OnGlobalLayoutListener() {
	                    @Override
	                    public void onGlobalLayout() {
	                    	aiOverlay_scroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	                        int contentWidth = aiOverlay_scroll.getChildAt(0).getMeasuredWidth();
	                        int scrollViewWidth = aiOverlay_scroll.getMeasuredWidth();
	                        maxScrollX = contentWidth - scrollViewWidth;
	                        setAiScroll(0);
	                    }
	                }
	        );
	        // Every touch on the strip refreshes the arrows.
	        aiOverlay_scroll.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                setAiScroll(0);
	                return false;
	            }
	        });
	        
	        /******************************************************************* 
			 * Hardware Decoder
	         * *******************************************************************/
	        hwParent = (LinearLayout) findViewById(R.id.parent_video);
	        hwParent.setVisibility(View.GONE);
	
	        // Video output preference, read before setupGridView.
	        nVideoout = SharedPreference.getIntSharedPreference(mypoint, "VIDEO_OUTPUT_SELECT", 0);
	        // Hardware decoding is used only when its preference is 0 and there is more than one
	        // channel.
	        if(SharedPreference.getIntSharedPreference(mypoint, "HW_DECODING_SETTING", 1) == 0 
	        		&& cnt_channel != 1 ){
	        	bUseTextureView = true;
	        	bUseHWDecode = true;
	        }
	        // The single view starts hidden.
	        imageView.setVisibility(View.GONE);
	
			// Must follow the decoding choice, which setupGridView reads.
			setupGridView();
	        
			// One package name uses its own loading and no-video images, plus a text view or an
			// image view for the no-video state.
			if (Utility.this_pkname.equals("WG_KPS")) {
				loading = BitmapFactory.decodeResource(this.getResources(), R.drawable.nochannel);
				novideo_text = BitmapFactory.decodeResource(this.getResources(), R.drawable.novideo_kps_kor);
				
				//TEXT VIEW
				if(bUseHWDecode){
					videoTextspace = (TextView)findViewById(R.id.video1space);
				}else{
					imgview_single = (ImageView) findViewById(R.id.imgviewsingle);
					imgview_single.setVisibility(View.GONE);
				}
				
			} else {
				// Other builds pick the no-video image and the live button by language: Korean,
				// Japanese, otherwise English.
				String languageToLoad = getResources().getConfiguration().locale.getLanguage();
	
				loading = BitmapFactory.decodeResource(this.getResources(), R.drawable.l2oading);
				if (languageToLoad.compareToIgnoreCase("ko") == 0) {
					novideo_text = BitmapFactory.decodeResource(this.getResources(), R.drawable.novideo_kor);
					btn4.setImageResource(R.drawable.btn_pb_live_kr);
				} else if (languageToLoad.compareToIgnoreCase("ja") == 0) {
					novideo_text = BitmapFactory.decodeResource(this.getResources(), R.drawable.novideo_jp);
					btn4.setImageResource(R.drawable.btn_pb_live_jp);
				} else {
					novideo_text = BitmapFactory.decodeResource(this.getResources(), R.drawable.novideo_eng);
					btn4.setImageResource(R.drawable.btn_pb_live);
				}
			}
	
			// Texture path: the GridView is hidden, all 16 tiles are bound, and their sizes are
			// set once the first tile has been measured.
			if(bUseTextureView){		//텍스쳐 사용
				arySurface = new Surface[cnt_channel_onepage];					
		
				gridLayout.setVisibility(View.GONE);
				hwParent.setVisibility(View.VISIBLE);	
				initHwLayout();
		
				hwVideolayout[0].getViewTreeObserver().addOnGlobalLayoutListener(
		            new ViewTreeObserver.OnGlobalLayoutListener() {
		            	@Override
		                public void onGlobalLayout() {
		                    // One-shot: the listener removes itself before sizing so it runs once.
		                    // A landscape launch also flips the orientation.
		                    hwVideolayout[0].getViewTreeObserver().removeOnGlobalLayoutListener(this);
		                    
		        			int orientation = getResources().getConfiguration().orientation;
		    				if(bLandscape == true){				//변수로 결정
		    					orientation = Configuration.ORIENTATION_LANDSCAPE;
		    					requestOrientationChange();
		    				}
		    				changeTextureViewSize(orientation);
		                }
		        });
				
				// Creates the texture managers, whose callbacks start streaming.
				setupTextureView();
				setupBottomButtonLayout();
			
			}else{
				hwParent.setVisibility(View.GONE);
				gridLayout.setVisibility(View.VISIBLE);
				
				btnDivisionMenu.setVisibility(View.GONE);
				btnCol1.setVisibility(View.VISIBLE);
				btnCol2.setVisibility(View.VISIBLE);
				btnCol3.setVisibility(View.VISIBLE);
				btnCol4.setVisibility(View.VISIBLE);
				
		        // Software path: the rectangles are computed and each tile is given an empty image
		        // or the loading image.
		        if (single_channel == 1) {
		        	setRectServiceChannel(parm);
					if (Utility.this_pkname.equals("WG_KPS")) {
			        	displayImage(loading, false, parm.channelNum);
					} else {
						displayImage(null, false, parm.channelNum);
					}
		        }else{
					for(int i = 0 ; i < cnt_channel_onepage ; i++){
						setRect(eachParm[i]);
						if (Utility.this_pkname.equals("WG_KPS")) {
				        	displayImage(loading, false, eachParm[i].channelNum);
						} else {
							displayImage(null, false, eachParm[i].channelNum);
						}
					}		
		        }
			}
	
			/*Set title name for specified channel count*/
			String channel_title = parm.alias;
			// The title shows the first page's channel range when paging is in use or on the
			// hardware path.
			if(cnt_channel > cnt_channel_onepage || bUseHWDecode){	
				channel_title += (" " + mypoint.getString(R.string.Channel_) + " (1-" + cnt_channel_onepage + ")");
			}
			
			titletext.setText(channel_title);		
			if(channel_picker == 2)
				btn4.setEnabled(false);
			
    		// The stream choice comes from preferences.
    		currentStream = nPlaybackResolution = SharedPreference.getIntSharedPreference(mypoint, "PLAYBACK_RESOLUTION_SETTING", 1);
    		break;

		case 4:
			break;

		case 31:
			// Stream selection bar over the single view, other bars hidden.
			stream_btn_layout.setVisibility(View.VISIBLE);
			singleTitleBar.setVisibility(View.GONE);
			stream_cancel_layout.setVisibility(View.VISIBLE);
			singleBottomBar.setVisibility(View.GONE);
			singleTailBar.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			gridLayout.setVisibility(View.GONE);
			setStreamBtnTxt();
			break;

		case 33:
			stream_btn_layout.setVisibility(View.GONE);
			singleTitleBar.setVisibility(View.GONE);
			stream_cancel_layout.setVisibility(View.GONE);
			singleBottomBar.setVisibility(View.GONE);
			singleTailBar.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			gridLayout.setVisibility(View.GONE);
			closeStreamMenu();
			break;

		case 34:
			// Full-screen grid: every bar hidden.
			stream_btn_layout.setVisibility(View.GONE);
			singleTitleBar.setVisibility(View.GONE);
			stream_cancel_layout.setVisibility(View.GONE);
			singleBottomBar.setVisibility(View.GONE);
			singleTailBar.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
			if(bUseHWDecode){
				gridLayout.setVisibility(View.GONE);
			}else{
				gridLayout.setVisibility(View.VISIBLE);
			}
			closeStreamMenu();
			break;

		// Grid with bars. The stream, AI and arrow controls belong to the single view and are
		// hidden, and the audio button is disabled in the grid.
		case 40:
			btnstream.setVisibility(View.GONE);
			btnAi.setVisibility(View.GONE);
			aiLeft_arrow.setVisibility(View.GONE);
			aiRight_arrow.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
			if(bUseHWDecode){
				gridLayout.setVisibility(View.GONE);
			}else{
				gridLayout.setVisibility(View.VISIBLE);
			}
			if(play_mode == 41){
				stream_btn_layout.setVisibility(View.GONE);
				singleTitleBar.setVisibility(View.VISIBLE);
				stream_cancel_layout.setVisibility(View.GONE);
				singleBottomBar.setVisibility(View.VISIBLE);
				if (Utility.this_pkname.equals("WG_MARTEYE")) {
					singleTailBar.setVisibility(View.GONE);
				} else {
					singleTailBar.setVisibility(View.VISIBLE);
				}
				// Running grid: speed down, pause and speed up icons.
				btn1.setImageResource(R.drawable.btn_speed_down);
				btn2.setImageResource(R.drawable.btn_pb_pause);
				btn3.setImageResource(R.drawable.btn_speed_up);
				mySeekbar.setVisibility(View.VISIBLE);
				if(channel_picker == 2)
					btn4.setImageResource(R.drawable.btn_null);
				btn5.setImageResource(R.drawable.btn_timeselector);
				if(isAudioOn){
					btn6.setImageResource(R.drawable.btn_sound_on);
				}else{
					btn6.setImageResource(R.drawable.btn_sound_off);
				}
				btn6.setEnabled(false);
				setStreamBtnTxt();
			}else if(play_mode == 42){
				stream_btn_layout.setVisibility(View.GONE);
				singleTitleBar.setVisibility(View.VISIBLE);
				stream_cancel_layout.setVisibility(View.GONE);
				singleBottomBar.setVisibility(View.VISIBLE);
				if (Utility.this_pkname.equals("WG_MARTEYE")) {
					singleTailBar.setVisibility(View.GONE);
				} else {
					singleTailBar.setVisibility(View.VISIBLE);
				}
				// Step grid: back, play and forward icons.
				btn1.setImageResource(R.drawable.btn_pb_backward);
				btn2.setImageResource(R.drawable.btn_pb_play);
				btn3.setImageResource(R.drawable.btn_pb_forward);
				if(channel_picker == 2)
					btn4.setImageResource(R.drawable.btn_null);
				btn2.setVisibility(View.VISIBLE);
				btn3.setVisibility(View.VISIBLE);
				btn5.setImageResource(R.drawable.btn_timeselector);
				if(isAudioOn){
					btn6.setImageResource(R.drawable.btn_sound_on);
				}else{
					btn6.setImageResource(R.drawable.btn_sound_off);
				}
				btn6.setEnabled(false);
				setStreamBtnTxt();
			}
			break;

		default:
			WebEye.NSLog.e("WebEye_ActChannelPicker_PB", "setLayout : wrong argument~!! " + requestedLayout);
			// unknown layouts are logged and then handled like 30
		case 30:
			// Single view: stream and AI controls shown, audio button enabled.
			btnstream.setVisibility(View.VISIBLE);
			btnAi.setVisibility(View.VISIBLE);
			aiLeft_arrow.setVisibility(View.VISIBLE);
			aiRight_arrow.setVisibility(View.VISIBLE);
			if(play_mode == 34){
				stream_btn_layout.setVisibility(View.GONE);
				singleTitleBar.setVisibility(View.VISIBLE);
				stream_cancel_layout.setVisibility(View.GONE);
				singleBottomBar.setVisibility(View.VISIBLE);
				singleTailBar.setVisibility(View.VISIBLE);
				btn1.setImageResource(R.drawable.btn_speed_down);
				btn2.setImageResource(R.drawable.btn_pb_pause);
				btn3.setImageResource(R.drawable.btn_speed_up);
				mySeekbar.setVisibility(View.VISIBLE);
				if(channel_picker == 2)
					btn4.setImageResource(R.drawable.btn_null);
				btn5.setImageResource(R.drawable.btn_timeselector);
				if(isAudioOn){
					btn6.setImageResource(R.drawable.btn_sound_on);
				}else{
					btn6.setImageResource(R.drawable.btn_sound_off);
				}
				btn6.setEnabled(true);
				setStreamBtnTxt();
			}else if(play_mode == 35){
				stream_btn_layout.setVisibility(View.GONE);
				singleTitleBar.setVisibility(View.VISIBLE);
				stream_cancel_layout.setVisibility(View.GONE);
				singleBottomBar.setVisibility(View.VISIBLE);
				singleTailBar.setVisibility(View.VISIBLE);
				btn1.setImageResource(R.drawable.btn_pb_backward);
				btn2.setImageResource(R.drawable.btn_pb_play);
				btn3.setImageResource(R.drawable.btn_pb_forward);
				if(channel_picker == 2)
					btn4.setImageResource(R.drawable.btn_null);
				btn2.setVisibility(View.VISIBLE);
				btn3.setVisibility(View.VISIBLE);
				btn5.setImageResource(R.drawable.btn_timeselector);
				if(isAudioOn){
					btn6.setImageResource(R.drawable.btn_sound_on);
				}else{
					btn6.setImageResource(R.drawable.btn_sound_off);
				}
				btn6.setEnabled(true);
				setStreamBtnTxt();
			}
			break;
		}			
	}

	/**
	 * Current single-view frame, owned here. A replaced frame is recycled, and drawing and zoom
	 * code lock on this object.
	 */
	private Bitmap image;
	/**
	 * Crop of image used while zoomed; it is recycled after each draw.
	 */
	private Bitmap zoomed_image;
	Dialog tempDialog;
	private StreamInfo []streams = null;
	/**
	 * True once a real frame has been drawn in single view. drawL2oading clears it, so the next
	 * frame sets up zoom again.
	 */
	private boolean single_load = false;
	/**
	 * Zoom crop in image pixels: origin img_x, img_y and size img_width by img_height. A crop
	 * equal to the whole frame means not zoomed.
	 */
	private double img_width;
	private double img_height;
	private double img_x;
	private double img_y;
	/**
	 * Last finger position, or pinch midpoint, in screen pixels.
	 */
	private double x_pos;
	private double y_pos;
	/**
	 * Screen size recorded by dZoomInit and used to keep the pinch midpoint in place.
	 */
	private double display_width;
	private double display_height;
	/**
	 * Loading image scaled for the single view, created once by the rectangle methods.
	 */
	private Bitmap scaled_loading;
	private boolean []sensorStatus=null;

	/**
	 * Press time, used by dZoom_onFling to compute the fling speed.
	 */
	private long startMSec;
	/**
	 * Finger distance at the last pinch step.
	 */
	private double distance;
	Canvas c;




	private QuickAction.OnActionItemClickListener menuStream_Clicked;
	private void closeStreamMenu()
	{
		if( menuStream != null) {
			if(menuStream.IsShow() == true)
				menuStream.close();
		}
	}
	/**
	 * Fills nCount consecutive channel numbers starting at nStart; (1, 4) gives 1, 2, 3 and 4.
	 */
	private void SetChannelNumbers(int nStart, int nCount) {
		int nIndex = 0;
		for (int index = 0; index < nCount; index++)
		{
			channelNumber[nIndex] = nStart;
			nIndex++;
			nStart++;
		}
	}
	/**
	 * Builds a two-item stream menu, id 1 high and id 2 low; the click handler subtracts 1.
	 */
	private void InitializeStreamMenu()
	{
		if( menuStream != null) {
			menuStream = null;
		}

		for (int index = 0; index < 2; index++)
		{
			String menuName;
			switch (index) {
				case 0:
					menuName = getString(R.string.Stream_high);
					break;
				case 1:
					menuName = getString(R.string.Stream_low);
					break;
				default:
					menuName = "UNKNOWN";
					break;
			}

			ActionItem menuStreamItem = new ActionItem(index + 1, menuName, null);
			if (menuStream == null) {
				menuStream = new QuickAction(this, 1);
			}

			menuStream.addActionItem(menuStreamItem);
		}

		if( menuStream != null) {
			menuStream.setOnActionItemClickListener(menuStream_Clicked);
		}
	}
	// Toggles between the normal and the maximized layout.
	public void MaximumWindow(boolean bForce)
	{
		// Does nothing when PTZmode is 4. With bForce, or when already maximized, the bars come
		// back; otherwise they are hidden. The software single view uses layouts 30 and 33, and
		// everything else uses 40 and 34.
		if(PTZmode==4) return;
		if( bForce || bMaximum)
		{
			bMaximum = false;
			if (!bUseHWDecode && (single_channel == 1))
				setLayout(30);
			else
				setLayout(40);
		}
		else
		{
			bMaximum = true;
			if (!bUseHWDecode && (single_channel == 1))
				setLayout(33);
			else
				setLayout(34);
		}
	}
	/**
	 * Single-view touch. With a frame loaded and zoom ready, it tracks drag and pinch and returns
	 * true. Otherwise only a tap (under 5 s, moving under 30 px) is handled, which toggles the
	 * bars.
	 */
	public boolean onSingleChannelTouchEvent(MotionEvent e)
	{
		if((single_load == true) && dZoom_useable) {
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// One finger down starts a drag from this point.
				dZoom_mode = 11;
				x_pos = e.getX();
				y_pos = e.getY();

				startX = (float) x_pos;
				startY = (float) y_pos;

				startMSec = System.currentTimeMillis();
				break;

			case MotionEvent.ACTION_POINTER_2_DOWN:
				// A second finger down starts a pinch from the finger distance and midpoint.
				dZoom_mode = 12;
				double xx = e.getX(0) - e.getX(1);
				double yy = e.getY(0) - e.getY(1);
				distance = Math.sqrt(xx * xx + yy * yy);

				x_pos = (e.getX(0) + e.getX(1)) / 2;
				y_pos = (e.getY(0) + e.getY(1)) / 2;
				break;

			case MotionEvent.ACTION_UP:
				// A short press that barely moved toggles the bars even while zoom is active.
				if( e.getEventTime() - e.getDownTime() < 5000 ) {
					if( startX != -1 && startY != -1 && Math.abs(e.getX() - startX) < 30 && Math.abs(e.getY() - startY) < 30 ) {
						MaximumWindow(false);
					}
				}

				if (src != null) {
					// Redraws on release, except after a drag whose crop lies away from both side
					// edges.
					if (dZoom_mode != 11 || ((img_x <= 0) || (img_x + img_width >= src.width()))) {
						dZoom_fling = 20;
						if( image != null ) {
							  synchronized (image) {
								  if (single_channel == 1) {
									  setBitmapSingle(image, holder, c, parm);
								  }
							  }
						}
					}
				}
				// Back to idle, so drawImage draws new frames again.
				dZoom_mode = 10;
				break;

			case MotionEvent.ACTION_POINTER_2_UP:
				dZoom_mode = 10;
				if( image != null ) {
					synchronized (image) {
						if (single_channel == 1) {
							setBitmapSingle(image, holder, c, parm);
						}
					}
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (image != null && src != null) {
					  synchronized (image) {
						  // Works only while the frame matches the src size, so crop coordinates
						  // and frame pixels agree.
						  if ((image.getWidth() == src.width()) && (image.getHeight() == src.height())) {
							  switch (dZoom_mode) {
							  case 11: // Dragging
								  double x = e.getX();
								  double y = e.getY();
								  // Screen motion is converted to image pixels by the
								  // crop-to-destination ratio and applied in the opposite
								  // direction, so the picture follows the finger. With a 640 px
								  // crop shown 1280 px wide, 100 px of motion moves the crop 50
								  // px.
								  img_x -= (x - x_pos) * img_width / dst.width();
								  img_y -= (y - y_pos) * img_height / dst.height();
								  x_pos = x;
								  y_pos = y;

								  // At 95% or more of the frame in both directions the view counts
								  // as unzoomed, and nothing is redrawn.
								  if ((img_width >= src.width() * 0.95) && (img_height >= src.height() * 0.95)) {
									  break;
								  }

								  synchronized (image) {
									  if (single_channel == 1) {
										  setBitmapSingle(image, holder, c, parm);
									  }
								  }
								  break;
							  case 12: // Zooming
								  if (e.getPointerCount() >= 2) {
									  double xx1 = e.getX(0) - e.getX(1);
									  double yy1 = e.getY(0) - e.getY(1);
									  double newDist = Math.sqrt(xx1 * xx1 + yy1 * yy1);
									  // Fingers closer than 50 px are ignored. The crop size is
									  // divided by the spread ratio, so fingers going from 200 to
									  // 300 px apart turn a 1920 px wide crop into 1280. A crop
									  // larger than the frame resets to full size with zoom off;
									  // otherwise the origin moves so the point under the midpoint
									  // stays in place.
									  if (newDist > 50.0) {
										  double new_img_width = img_width / (newDist / distance);
										  double new_img_height = img_height / (newDist / distance);

										  if ((new_img_width > src.width()) || (new_img_height > src.height())) {
											  img_width = src.width();
											  img_height = src.height();
											  is_zoomed = false;
										  } else {
											  img_x -= (new_img_width - img_width) * x_pos / display_width;
											  img_y -= (new_img_height - img_height) * y_pos / display_height;
											  img_width = new_img_width;
											  img_height = new_img_height;
											  is_zoomed = true;
										  }
										  synchronized (image) {
											  if (single_channel == 1) {
												  setBitmapSingle(image, holder, c, parm);
											  }
										  }
									  }
									  // The distance is updated on each move, so each step uses
									  // the ratio since the previous step.
									  distance = newDist;
								  }
								  break;
							  }
						  }
					  }
				}
				break;
			}

			return true;
		}
		else {
			if( e.getAction() == MotionEvent.ACTION_DOWN) {
				startX = e.getX();
				startY = e.getY();
			}
			else if( e.getAction() == MotionEvent.ACTION_UP) {
				if( e.getEventTime() - e.getDownTime() < 5000 ) {
					if( startX != -1 && startY != -1 && Math.abs(e.getX() - startX) < 30 && Math.abs(e.getY() - startY) < 30 ) {
						MaximumWindow(false);
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Drops the references to the arrays and views when the screen is destroyed.
	 */
	private void destroyArray()
	{
		if(streams != null) {
			streams = null;
		}
		if(signalFlag != null) {
			signalFlag = null;
		}
		if(cannotUseFlag != null) {
			cannotUseFlag = null;
		}
		if(disabledFlag != null) {
			disabledFlag = null;
		}
		if(channelNumber != null) {
			channelNumber = null;
		}
		if(sensorStatus != null) {
			sensorStatus = null;
		}
		if (videoView != null) {
			videoView = null;
		}
		if (hwVideoParentlayout != null) {
			hwVideoParentlayout = null;
		}
		if (hwVideoChText != null) {
			hwVideoChText = null;
		}
		if (hwVideoSpace != null) {
			hwVideoSpace = null;
		}
		if (hwVideoView != null) {
			hwVideoView = null;
		}
		if (hwVideolayout != null) {
			hwVideolayout = null;
		}
		if (hwVideoimageView != null) {
			hwVideoimageView = null;
		}
	}

	/**
	 * Recycles each bitmap it owns and clears the field; errors are only printed. onDestroy calls
	 * it after the controller is disconnected.
	 */
	private void destroyBitmap()
	{
		try {
			if(scaled_loading != null) {
				synchronized (scaled_loading) {
					if (scaled_loading != null) {
						synchronized (scaled_loading) {
							scaled_loading.recycle();
							scaled_loading = null;
						}

					}
				}
			}
			if(loading != null) {
				synchronized (loading) {
					if (loading != null) {
						synchronized (loading) {
							loading.recycle();
							loading = null;
						}

					}
				}

			}

			if( novideo_text != null) {
				synchronized (novideo_text ) {
					if (novideo_text  != null) {
						synchronized (novideo_text ) {
							novideo_text.recycle();
							novideo_text = null;
						}

					}
				}
			}
			if( image != null) {
				synchronized (image) {
					if (image != null) {
						synchronized (image) {
							image.recycle();
							image = null;
						}

					}
				}
			}
			if(zoomed_image != null) {
				synchronized (zoomed_image) {
					if (zoomed_image != null) {
						synchronized (zoomed_image) {
							zoomed_image.recycle();
							zoomed_image = null;
						}

					}
				}
			}
		}catch (java.lang.NullPointerException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 옵션 메뉴가 최초로 만들어 질 때 호출된다.
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Ids 1 to 4 are column counts and 5 is refresh; onOptionsItemSelected relies on these
		// ids.
		menu.add(Menu.NONE, 1, 0, "1 column");
		menu.add(Menu.NONE, 2, 0, "2 columns");
		menu.add(Menu.NONE, 3, 0, "3 columns");
		menu.add(Menu.NONE, 4, 0, "4 columns");
		menu.add(Menu.NONE, 5, 0, "refresh");

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Teardown order: stop the observers, stop audio while the controller still exists,
	 * disconnect, release the adapter images and the static pointer, then free the bitmaps and
	 * arrays.
	 */
	@Override
	protected void onDestroy() {
		this.getContentResolver().unregisterContentObserver(rotationObserver);
		ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
		stopAudio();
		if (MonCtrl != null) MonCtrl.onDisconnect();

		if (gia != null) {
			gia.destroyImages();
			gia = null;
		}

		if (myChannelPicker == this)
			myChannelPicker = null;
		destroyBitmap();
		destroyArray();
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// When fingerprint authentication applies, the start screen is opened on top.
		if(Utility.isFingerAuth(mypoint)) {
			Utility.bFingerState = true;
			Intent intent = new Intent(mypoint, StartTabView.class);
			intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
			startActivity(intent);
		}

		// Texture path: the slot counters are reset and every tile is restarted.
		if(bUseTextureView)
		{
			if(cnt_channel==1)
				single_channel = 1;
			else
				single_channel = 0;

			initHwActiveLayout_index = 0;
			initHwVisibleLayout_index = 0;
			startService();
		}
		else
		{
			// Software path: one channel opens the single view; the grid restarts with reconnects
			// allowed and tiles resized; a single view reconnects.
			if( cnt_channel== 1)
			{
				if(changeChannelNum==0)
				{
					startMonitorPage(1);
				}
				else
				{
					startSingleChannel_Conn();
					Log.e("WebEye_ActChannelPicker_PB", "PCW_V44 : onResume1");
				}
			}
			else
			{
				if( single_channel == 0 )
				{
					bReconnect=true;
					startService();

					if( bUseTextureView == false  ) {
						Display display = getWindowManager().getDefaultDisplay();

						gia.setSize(column_size, display);
					}
				}
				else
				{
					startSingleChannel_Conn();
					Log.e("WebEye_ActChannelPicker_PB", "PCW_V44 : onResume2");
				}
			}

			// Layout is applied again for the current system configuration, because it may have
			// changed while the screen was paused.
			onConfigurationChanged(Resources.getSystem().getConfiguration());
		}

	}


	@Override
	protected void onUserLeaveHint()
	{
		// Saves the connection parameters when the user leaves with the home button.
		Utility.saveParamToFile(this, parm);
		Log.d("WebEye_ActChannelPicker_PB", "Home Button Touch");
		super.onUserLeaveHint();
	}

	@Override
	protected void onPause()
	{
		try {
			// Stops reconnects, audio and the connection, then frees the single frame. Any
			// exception is printed.
			bReconnect=false;
			stopAudio();
			DisconnectAll();
			synchronized (image) {
				if (image != null) {
					synchronized (image) {
						image.recycle();
						image = null;
					}
				}
			}
			if(bUseHWDecode == false) {
				if (single_channel == 1)
					setAiClose();
			}
		} catch (java.lang.NullPointerException e) {
			e.printStackTrace();
		} catch (java.lang.RuntimeException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();

	}

	@Override
	protected void onStop()
	{
		super.onStop();

	}

	@Override
	protected void onRestart()
	{
		super.onRestart();  // Always call the superclass method first
		// Marks a restart, so the next start creates a new controller.
		breStart = true;
		Log.d("WebEye_ActChannelPicker_PB", "onRestart");
	}

	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		// The hardware grid ignores touches at activity level, because its tiles have their own
		// listeners.
		if(bUseHWDecode)
			return false;

		if( single_channel == 1)
		{
			Log.d("WebEye_ActChannelPicker_PB","==str=="+dZoom_Novideo);
			// Single view: zoom handling unless it is disabled, then the swipe and tap detector.
			if( dZoom_Novideo == false)
				onSingleChannelTouchEvent(e);
			myGestDetector.onTouchEvent(e);
			return true;
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// An orientation change refreshes the AI strip arrows.
		bAiOrientationChange = true;
		this.setAiScroll(newConfig.orientation);

		// These play modes get a delayed refresh message
		if(play_mode == 35 || play_mode == 42)
		{
			handler.obtainMessage().what = 11;
			handler.sendMessageDelayed(handler.obtainMessage(11), 500);
		}
		// While the calendar is open, the dialog is cancelled and reopened by clicking the
		// calendar button, so it is rebuilt for the new screen; autoCalendarRefresh keeps
		// isCalenderOn set during that cancel. Otherwise the texture or grid sizes follow the new
		// orientation.
		if (!isCalenderOn) {
			super.onConfigurationChanged(newConfig);
			WebEye.NSLog.d("WebEye_ActChannelPicker_PB","onConfigurationChanged " +newConfig.orientation);

			if (bUseTextureView) {
				// The resize from landscape to portrait is delayed 300 ms through message 18.
				if (bLandscape && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					handler.sendMessageDelayed(handler.obtainMessage(18), 300);
					bLandscape = false;
				}
				else {
					changeTextureViewSize(newConfig.orientation);
				}

			} else {
				Display display = getWindowManager().getDefaultDisplay();
				gia.setSize(column_size, display);

				// Checks the orientation of the screen
				if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// The adapter is told whether to size tiles by height first.
					bLandscape = true;
					gia.HeightFirst(true);
					gia.notifyDataSetChanged();

				} else {
					bLandscape = false;
					gia.HeightFirst(false);
					gia.notifyDataSetChanged();

				}
			}
		} else {
			if ( tempDialog != null) {
				autoCalendarRefresh = true;
				tempDialog.cancel();
				btn5.performClick();
			}
			super.onConfigurationChanged(newConfig);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Display display = getWindowManager().getDefaultDisplay();

		// Ids 1 to 4 set the column count, and any other id restarts the stream.
		int itemId = item.getItemId();
		if (itemId <= 4) {
			column_size = itemId;
			gia.setSize(itemId, display);
			gia.notifyDataSetChanged();
			myGV.setNumColumns(column_size);
		} else {
			stopService();
			bReconnect=true;
			startService();
		}

		return super.onOptionsItemSelected(item);
	}


	private DatePickerDialog.OnDateSetListener mDateSetListener;

	private TimePickerDialog.OnTimeSetListener mTimeSetListener;

	int nCheck;
	/**
	 * Builds the three dialogs: 0 is the log type list, 1 the date picker and 2 the time picker.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch( id ) {
			case 0:			//logtype
				return new AlertDialog.Builder(mypoint)
						.setItems(R.array.logtype, new DialogInterface.OnClickListener() {
							public void onClick (DialogInterface dialog, int which)
							{

								// Item 1 is refused for win_dvr 2, and so is item 0 for two
								// specific magicNum pairs.
								if(parm.win_dvr == 2 && which ==1) {
									Toast.makeText(getApplicationContext(), R.string.Not_Supported, Toast.LENGTH_LONG).show();
									return;
								}

								else if(parm.win_dvr == 2 && which == 0)
								{
									if( parm.magicNum != null && parm.magicNum[2] == 0x103D && parm.magicNum[3] == 0xe8){
										Toast.makeText(getApplicationContext(), R.string.Not_Supported, Toast.LENGTH_LONG).show();
										return;
									}
									else if( parm.magicNum != null && parm.magicNum[2] == 0x1040 && parm.magicNum[3] == 0xeb){
										Toast.makeText(getApplicationContext(), R.string.Not_Supported, Toast.LENGTH_LONG).show();
										return;
									}
								}

								// Opens the log screen with the connection details and the chosen
								// item's text.
								String tempstr[] = getResources().getStringArray(R.array.logtype);

								Intent d_intent = new Intent(mypoint,ActPlaybackLog.class);
								d_intent.putExtra("add_ip", parm.address);
								d_intent.putExtra("add_port", Integer.toString(parm.port));
								d_intent.putExtra("add_id", parm.username);
								d_intent.putExtra("add_pw", parm.password);
								d_intent.putExtra("win_dvr", parm.win_dvr);
								d_intent.putExtra("serial", parm.serial);
								d_intent.putExtra("add_action", tempstr[which]);
								d_intent.putExtra("bssluse", parm.bSSL);

								d_intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
								startActivity(d_intent);


								}
						})
						 .create();
			case 1:			//date
				DatePickerDialog dpDialog =  new DatePickerDialog(this, mDateSetListener,
						playback_time.get(Calendar.YEAR),
						playback_time.get(Calendar.MONTH),
						playback_time.get(Calendar.DATE));

				// Every way of closing without choosing sets nCheck, so a late set callback is
				// ignored, and removes the dialog, so it is built again next time.
				dpDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						nCheck=1;
						removeDialog(1);
					}
				});
				dpDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.time_picker_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which)
							{
								nCheck=1;
								removeDialog(1);
							}
						});

				dpDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Key code 4 is KEYCODE_BACK.
						if( keyCode == 4 ) {
							nCheck=1;
						}
						return false;
					}
				});
				return dpDialog;
			case 2:			//time
				TimePickerDialog tpDialog =  new TimePickerDialog(this, mTimeSetListener,
						playback_time.get(Calendar.HOUR_OF_DAY),
						playback_time.get(Calendar.MINUTE),
						false);

				tpDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						nCheck=1;
						removeDialog(2);
					}
				});
				tpDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.time_picker_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which)
							{
								nCheck=1;
								removeDialog(2);
							}
						});

				tpDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if( keyCode == 4 ) {
							nCheck=1;
						}
						return false;
					}
				});
				return tpDialog;
		}
		return null;
	}

  /**
   * Reset by startService, and by displayImage when it reaches 5.
   */
  public static int refresh_count = 0;
















  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Controller callback after login. It picks the stream descriptor, recomputes rectangles and
   * zoom on the main thread, and starts streaming in a mode chosen by the launch code. A second
   * stream exists when feature bit 0 is clear and bit 1 is set, or when bit 19 is set;
   * AddedFunction 2 qualifies.
   */
  @Override
  public void loginOK(JWebEyeParm curParam) {
    if (MonCtrl == null) {
      System.err.println("ctrlWebEye : is null");
      return;
    }
    // Index of the current channel, 0 when none is set.
    final int chIndx = (current_channel_number > 0) ? current_channel_number - 1 : 0;

    if ( ((MonCtrl.AddedFunction >> 0) & 1) == 0 && ((MonCtrl.AddedFunction >> 1) & 1) == 1 ||
         ((MonCtrl.AddedFunction >> 19) & 1) == 1) {
      hasSecondStream = true;
      if (!applyStreamSelect) applyStreamSelect = true;

      if (currentStream == 1)
        eachParm[chIndx].setStreamInfo(curParam.playbackstream2);
      else
        eachParm[chIndx].setStreamInfo(curParam.playbackstream1);
    } else {
      eachParm[chIndx].setStreamInfo(curParam.playbackstream1);
    }

    // Rectangle and zoom setup touch views, so they run on the main thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (single_channel == 1) {
          setRectServiceChannel(parm);
        } else {
          for (int i = 0; i < cnt_channel_onepage; i++) {
            setRect(eachParm[i]);
          }
        }

        if (src != null) dZoomInit();
        else dZoom_useable = false;
      }
    });

    // A known frame time takes over from the intent's start time.
    if (img_time > 0) playTime = (int) (img_time / 1000);

    // Launch code 2 starts with controller mode 0 and code 100 with 1 at 1x. With audio on, the
    // audio queue is emptied and 1000 is passed instead of the mode.
    if (channel_picker == 2) {
      MonCtrl.playTime = playTime;
      MonCtrl.mplayTime = 0;
      MonCtrl.mPlayMode = 0;
      if (!isAudioOn) {
        MonCtrl.startService(eachParm[chIndx], 0);
      } else {
        MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
        MonCtrl.startService(eachParm[chIndx], 1000);
      }
    }
    else if (channel_picker == 100) {
      Log.d("WebEye_ActChannelPicker_PB", "Login OK from NOTI"+eachParm[chIndx].channelNum);
      playspeed = 7;
      MonCtrl.playTime = playTime;
      MonCtrl.mplayTime = 0;
      if (!isAudioOn) {
        MonCtrl.startService(eachParm[chIndx], 1);
      } else {
        MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
        MonCtrl.startService(eachParm[chIndx], 1000);
      }
    } else {
      // Running modes continue from playTime. Step modes switch to running grid mode 41 at 1x,
      // with the running icons.
      if (play_mode == 34 || play_mode == 41) {
        MonCtrl.playTime = playTime;
        MonCtrl.mplayTime = 0;
        if (!isAudioOn) {
          MonCtrl.startService(eachParm[chIndx], 1);
        } else {
          MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
          MonCtrl.startService(eachParm[chIndx], 1000);
        }

      } else {
        playspeed = 7;
        MonCtrl.mPlayMode = 1;
        play_mode = 41;

        runOnUiThread(new Runnable() {
          public void run() {
            btn1.setImageResource(R.drawable.btn_speed_down);
            btn2.setImageResource(R.drawable.btn_pb_pause);
            btn3.setImageResource(R.drawable.btn_speed_up);
          }
        });

        MonCtrl.startService(eachParm[chIndx], MonCtrl.mPlayMode);
      }
    }

    // The play buttons are enabled once streaming has been requested.
    runOnUiThread(new Thread(new Runnable() {
      public void run() {
        mypoint.enablePlayButtons(true);
      }
    }));
  }

  /**
   * Forwards the error code (as what and arg2) and the channel (as arg1) to the fail handler, so
   * the UI reacts on the main thread.
   */
  @Override
  public void loginFail(JWebEyeParm curParam, int err) {

    Message msg = connectionfailhandler.obtainMessage(err, curParam.channelNum,
        err, null);
    connectionfailhandler.sendMessage(msg);
  }

  /**
   * From single view, back returns to the grid by clicking the column button that matches
   * column_size. From the grid it leaves according to the launch code, disconnecting first for
   * code 3 and unknown codes.
   */
  @Override
  public void onBackPressed() {
    try {
      if (isAudioOn) {
        removeAudio();
        setAudioIcon(0);
      }

      if (single_channel == 1) {
        if (column_size == 1)
          btnCol1.callOnClick();
        else if (column_size == 2)
          btnCol2.callOnClick();
        else if (column_size == 3)
          btnCol3.callOnClick();
        else if (column_size == 4)
          btnCol4.callOnClick();
      } else {
        switch (channel_picker) {
          default:
            if (MonCtrl != null)
              MonCtrl.onDisconnect();
            finish();
            break;
          case 1:
            super.onBackPressed();
            break;
          case 2:
            super.onBackPressed();
            break;
          case 3:
            if (MonCtrl != null)
              MonCtrl.onDisconnect();
            finish();
            break;
          case 100:
            super.onBackPressed();
            break;
        }
      }
    } catch (NullPointerException e) {
      e.printStackTrace();
    } catch (RuntimeException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void DisconnectAll() {
    if (MonCtrl != null) {
      MonCtrl.onDisconnect();
    }
  } // DisconnectAll()

  /**
   * Tests bit ch-1 of the mask; channel 3 with mask 4 is enabled.
   */
  private boolean ChannelEnable(int ch) {
    return ((channel_enable >> (ch - 1)) & 1) == 1;
  }

  /**
   * Frees the single frame first so nothing redraws it, then paints the surface black. lockCanvas
   * returns null while the surface does not exist, which is logged. One package name then shows
   * its no-video image.
   */
  private void clearImageView() {
    c = holder.lockCanvas();

    if (image != null) {
      image.recycle();
      image = null;
    }

    if (c == null) {
      Log.e("WebEye_ActChannelPicker_PB", "lockCanvas fail");
      return;
    }
    c.drawColor(Color.BLACK);
    holder.unlockCanvasAndPost(c);

    if (Utility.this_pkname.equals("WG_KPS")) {
      singleDrawNovideo();
    }
  }

  /**
   * Hardware path: once slot 0 has a surface, the title shows the page range and each visible slot
   * passes its surface to startService(int, Surface). A slot without a surface gets a manager
   * whose callback does that later, and without slot 0's surface all managers are created. The
   * software path resets the redraw counter and restarts the grid.
   */
  public void startService() {
    if (bUseHWDecode) {
      try {
        if (videoView[0] != null &&
            videoView[0].mSavedSurfaceTexture != null) {
          // Stream index of slot 0 on this page. Indexes follow the slots, skipping the slots that
          // the 2x2 and 3x3 shapes hide: on page 1 of a 2x2 grid, slots 1, 2, 5 and 6 get 4, 5, 6
          // and 7.
          int nCurrIdx = curDivIndex*hw_currOnepageCount;
          String title = parm.alias;
          if (cnt_channel >= hw_currOnepageCount) {
            title += " " + getString(R.string.Channel_);
            title += " (" + (nCurrIdx + 1) + "-" + (hw_currOnepageCount + nCurrIdx) + ")";
          }
          titletext.setText(title);

          // A fresh surface array sized for the page.
          if (arySurface != null) {
            arySurface = null;
            arySurface = new Surface[hw_currOnepageCount];
          }

          // Start a service for each visible grid cell of the current page.
          for (int i = 0; i < hw_maxOnepageCount; i++, nCurrIdx++) {
            int nService = i+1;
            if (videoView[i] != null && videoView[i].mSavedSurfaceTexture != null) {
              if (hw_columnCount == 2) { // 2*2
                if (nService == 1 || nService == 2)
                  startService(nCurrIdx, new Surface(videoView[i].mSavedSurfaceTexture));

                if (nService == 5 || nService == 6) // 2*2에서 시작 채널번호 2개 건너뛴다.
                  startService(nCurrIdx-2, new Surface(videoView[i].mSavedSurfaceTexture));
              } else if (hw_columnCount == 3) { // 3x3
                if (nService == 1 || nService == 2 || nService == 3)
                  startService(nCurrIdx, new Surface(videoView[i].mSavedSurfaceTexture));

                if (nService == 5 || nService == 6 || nService == 7)
                  startService(nCurrIdx-1, new Surface(videoView[i].mSavedSurfaceTexture));

                if (nService == 9 || nService == 10 || nService == 11)
                  startService(nCurrIdx-2, new Surface(videoView[i].mSavedSurfaceTexture));
              } else if (hw_columnCount == 4) { // 4x4
                startService(nCurrIdx, new Surface(videoView[i].mSavedSurfaceTexture));
              }
            } else {
              // A slot without a surface gets a manager, whose callback starts it once the surface
              // exists.
              setupTextureViewOne(i);
            }
          }
        } else {
          setupTextureView();
        }
      } catch (Exception e) {
      }
    } else {
      refresh_count = 0;
      startService_multi();
    }
  } // startService()

  /**
   * Three cases. With no controller, a new one logs in. An existing one is stopped and restarted
   * for the current page, keeping the play state. After onRestart, a new one replaces the old one.
   */
  public void startService_multi() {
    imageView.setVisibility(View.GONE);
    gridLayout.setVisibility(View.VISIBLE);

    if (!breStart) {
      if (MonCtrl == null) {
        MonCtrl = new PlaybackNetCtrl(parm);
        MonCtrl.isChannelPicker = true;
        MonCtrl.curr_page = cur_page;
        MonCtrl.onepage_ch_count = cnt_channel_onepage;
        MonCtrl.image_decoder = new ImageDecoder[cnt_channel_onepage];
        MonCtrl.eachParm = new JWebEyeParm[cnt_channel];
        MonCtrl.eachParm = eachParm;
        MonCtrl.callActivity = this;

        // On a failed login only channel 1 reports it, then the activity finishes.
        if (MonCtrl.Login() != 0) {
          // if connect fail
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
      } else {
        // Restart of an existing controller: step modes restart at time 0 in grid step mode, and
        // running modes continue from img_time in grid running mode.
        if (isAudioOn) {
          stopAudio();
          setAudioIcon(0);
        }

        MonCtrl.stopService();
        MonCtrl.isChannelPicker = true;
        MonCtrl.curr_page = cur_page;
        MonCtrl.onepage_ch_count = cnt_channel_onepage;
        MonCtrl.preserveQueue(false);

        if (play_mode != 34 && play_mode != 41) {
          play_mode = 42;
          setLayout(40);
          MonCtrl.mPlayMode = 0;
          MonCtrl.playTime = 0;
          MonCtrl.startService(parm, MonCtrl.mPlayMode);
        } else {
          play_mode = 41;
          MonCtrl.mPlayMode = 1;

          if (img_time > 0) {
            MonCtrl.playTime = (int) (img_time / 1000);
            MonCtrl.mplayTime = (int) (img_time % 1000);
          } else {
            MonCtrl.playTime = 0;
          }

          // When the channels span several pages the speed resets to 1x; otherwise the current
          // speed is kept.
          if (cnt_channel_onepage < cnt_channel) {
            playspeed = 7;
            str_speed = "1";
            MonCtrl.startService(parm, MonCtrl.mPlayMode, 1);
          } else if (cnt_channel_onepage >= cnt_channel) {
            MonCtrl.startService(parm, MonCtrl.mPlayMode, current_speed);
          }
        }

        runOnUiThread(new Thread(new Runnable() {
          public void run() {
            settimeText(String.valueOf(current_channel_number), img_time);
          }
        }));
      }
    } else {
      if (breStart) {
        if (MonCtrl != null) stopService();

        MonCtrl = new PlaybackNetCtrl(parm);
        MonCtrl.isChannelPicker = true;
        MonCtrl.curr_page = cur_page;
        MonCtrl.onepage_ch_count = cnt_channel_onepage;
        MonCtrl.image_decoder = new ImageDecoder[cnt_channel_onepage];
        MonCtrl.eachParm = new JWebEyeParm[cnt_channel];
        MonCtrl.eachParm = eachParm;
        MonCtrl.callActivity = this;

        if (MonCtrl.Login() != 0) {
          // if connect fail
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
  }

  /**
   * Stops streaming and drops the controller, so the next start logs in again.
   */
  public void stopService() {
    if (MonCtrl != null) {
      MonCtrl.stopService();
      MonCtrl = null;
    }
  }

  /**
   * Back from single view to the grid: zoom is reset, the view blanked, the grid or texture tiles
   * shown, and the stream restarted with layout 40.
   */
  private void startMultiChannel() {
    if (is_zoomed) dZoomInit();

    clearImageView();

    imageView.setVisibility(View.GONE);

    if (bUseTextureView) {
      ShowTextureView(true);
      bUseHWDecode = true;
    } else {
      gridLayout.setVisibility(View.VISIBLE);
      bUseHWDecode = false;
    }

    MonCtrl.stopService();

    setLayout(40);
    bReconnect = true;
    startService();
  }
  ///////////////////////////////////////////////////////////////////////////////////////////////
  // Button Listener
  ///////////////////////////////////////////////////////////////////////////////////////////////

  public void btnCol1(View v) {
    // Column button 1. Hardware: switches to single view with one page per channel, so 10 channels
    // give 10 pages, and reloads page 0. Software: leaves single view if shown and sets one grid
    // column.
    setAiClose();

    if (bUseHWDecode) {
      if (hw_columnCount != 1) {
        curDivIndex = 0;
        single_channel = 1;
        hw_columnCount = 1;
        hw_rowCount = 1;

        initHwActiveLayout_index = 0;
        initHwVisibleLayout_index = 0;
        hw_currOnepageCount = hw_columnCount * hw_rowCount;

        // Page count with one tile per page.
        if (cnt_channel <= hw_currOnepageCount)
          maxDivIndex = 1;
        else
          maxDivIndex = cnt_channel/hw_currOnepageCount;

        bReceiveErr = false;
        sendDivChangeMsg();
      }
      return;
    }

    if (single_channel == 1) {
      single_channel = 0;

      if (isAudioOn) stopAudio();
      startMultiChannel();
    }

    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

    column_size = 1;

    gia.setSize(column_size, display);
    gia.notifyDataSetChanged();

    myGV.setNumColumns(column_size);
  }

  /**
   * Column button 2. Hardware: 2x2 pages with the page count rounded up, so 10 channels give 3
   * pages. Software: two grid columns.
   */
  public void btnCol2(View v) {
    setAiClose();

    if (bUseHWDecode) {
      if (hw_columnCount != 2) {
        curDivIndex = 0;
        single_channel = 0;
        hw_columnCount = 2;
        hw_rowCount = 2;

        initHwActiveLayout_index = 0;
        initHwVisibleLayout_index = 0;
        hw_currOnepageCount = hw_columnCount * hw_rowCount;

        if (cnt_channel <= hw_currOnepageCount)
          maxDivIndex = 1;
        else {
          if (cnt_channel%hw_currOnepageCount > 0)
            maxDivIndex = cnt_channel/hw_currOnepageCount + 1;
          else
            maxDivIndex = cnt_channel/hw_currOnepageCount;
        }

        bReceiveErr = false;
        sendDivChangeMsg();
      }
      return;
    }

    if (single_channel == 1) {
      single_channel = 0;

      if (isAudioOn) stopAudio();
      startMultiChannel();
    }

    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

    column_size = 2;

    gia.setSize(column_size, display);
    gia.notifyDataSetChanged();

    myGV.setNumColumns(column_size);
  }

  /**
   * Column button 3. Hardware: 3x3 pages, so 10 channels give 2. Software: three columns.
   */
  public void btnCol3(View v) {
    setAiClose();

    if (bUseHWDecode) {
      if (hw_columnCount != 3) {
        curDivIndex = 0;
        single_channel = 0;
        hw_columnCount = 3;
        hw_rowCount = 3;

        initHwActiveLayout_index = 0;
        initHwVisibleLayout_index = 0;
        hw_currOnepageCount = hw_columnCount * hw_rowCount;

        if (cnt_channel <= hw_currOnepageCount)
          maxDivIndex = 1;
        else {
          if (cnt_channel%hw_currOnepageCount > 0)
            maxDivIndex = cnt_channel/hw_currOnepageCount + 1;
          else
            maxDivIndex = cnt_channel/hw_currOnepageCount;
        }

        bReceiveErr = false;
        sendDivChangeMsg();
      }
      return;
    }

    if (single_channel == 1) {
      single_channel = 0;

      if (isAudioOn) stopAudio();
      startMultiChannel();
    }

    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

    column_size = 3;

    gia.setSize(column_size, display);
    gia.notifyDataSetChanged();

    myGV.setNumColumns(column_size);
  }

  /**
   * Column button 4. Hardware: 4x4 pages, so 20 channels give 2. Software: four columns.
   */
  public void btnCol4(View v) {
    setAiClose();

    if (bUseHWDecode) {
      if (hw_columnCount != 4) {
        curDivIndex = 0;
        single_channel = 0;
        hw_columnCount = 4;
        hw_rowCount = 4;

        initHwActiveLayout_index = 0;
        initHwVisibleLayout_index = 0;
        hw_currOnepageCount = hw_columnCount * hw_rowCount;

        if (cnt_channel <= hw_currOnepageCount)
          maxDivIndex = 1;
        else {
          if (cnt_channel%hw_currOnepageCount > 0)
            maxDivIndex = cnt_channel/hw_currOnepageCount + 1;
          else
            maxDivIndex = cnt_channel/hw_currOnepageCount;
        }

        bReceiveErr = false;
        sendDivChangeMsg();
      }
      return;
    }

    if (single_channel == 1) {
      single_channel = 0;

      if (isAudioOn) stopAudio();
      startMultiChannel();
    }

    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

    column_size = 4;

    gia.setSize(column_size, display);
    gia.notifyDataSetChanged();

    myGV.setNumColumns(column_size);
  }

  /**
   * With system auto-rotate on, manual rotation is refused, with a toast only after a button
   * press. Otherwise portrait and landscape are swapped.
   */
  private void requestOrientationChange(){
    int rotationMode = Settings.System.getInt(getContentResolver(),
        Settings.System.ACCELEROMETER_ROTATION, 0);

    if ( rotationMode == 1 ) {
      if (bRotationClick) {
        bRotationClick = false;
        Toast.makeText(getApplicationContext(), getString(R.string.manual_rotation_not_available), Toast.LENGTH_LONG).show();
      }
      return;
    }

    int orientation = getResources().getConfiguration().orientation;

    if (orientation == Configuration.ORIENTATION_PORTRAIT)
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    else
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  private void enablePlayButtons(boolean bEnable) {
    if (btn1 != null) btn1.setEnabled(bEnable);
    if (btn2 != null) btn2.setEnabled(bEnable);
    if (btn3 != null) btn3.setEnabled(bEnable);

    if (btn4 != null) btn4.setEnabled(bEnable);
    if (btn5 != null) btn5.setEnabled(bEnable);
    if (btn6 != null) btn6.setEnabled(bEnable);
  }









    /**
     * 디지털 줌 최대 확장 비율
     */
    private static int DZOOM_MAX = 4;

    /**
     * Limits the login-failure and connection-full toasts to one each for this screen.
     */
    private boolean finish_toast = false;





    /**
     * Handles controller failures posted by loginFail and the startService paths, with arg1 as the
     * channel and what as the error. The label of that channel's tile on the current page shows
     * the error, and a login failure on channel 1 closes the screen.
     */
    private void handleFailMessage(Message msg) {
        try {
            // 현재 페이지 안에서의 채널 인덱스
            int err_chnum_idx = msg.arg1 - cur_page * cnt_channel_onepage;
            int err_chnum = err_chnum_idx - 1;

            if(!bUseHWDecode && single_channel == 1) {
                setAiClose();
            }

            if(err_chnum >= 0 && err_chnum < cnt_channel_onepage && gia != null && gia.myChannelName[err_chnum] != null) {

                switch (msg.what) {
                    case 2: // Login fail
                        if (msg.arg1 == 1) {
                            if(!finish_toast) {
                                Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_login),
                                        Toast.LENGTH_LONG).show();
                                finish_toast = true;
                            }
                            gia.myChannelName[err_chnum] = msg.arg1 + " "
                                    + "No_USER";
                            this.finish();
                        } else {
                            gia.myChannelName[err_chnum] = msg.arg1 + " "
                                    + "No_USER";
                        }
                        break;

                    case 1: //Blocked IP
                        gia.myChannelName[err_chnum] = msg.arg1 + " "
                                + "Blocked_IP";
                        break;

                    case 3: //Invalid
                        gia.myChannelName[err_chnum] = "Invalid";
                        break;

                    case 5: //Convert Channel
                        if(single_channel == 1){
                            txtTimestr.setText("Convert Channel");
                        }else{
                            gia.myChannelName[err_chnum] = "Convert Channel";
                        }
                        break;

                    case 69635: // 접속 수 초과
                        if (!finish_toast) {
                            Toast.makeText(getApplicationContext(), getString(R.string.connection_full),
                                    Toast.LENGTH_LONG).show();
                            finish_toast = true;
                        }
                        break;

                    default:
                        Log.e("WebEye_ActChannelPicker_PB", "Received Error : " + msg.arg1);

                        if(single_channel == 1){
                            txtTimestr.setText("data error");
                        }else{
                            gia.myChannelName[err_chnum] = "data error";
                        }
                        break;
                }
            }
        }catch(NullPointerException npe){
            npe.printStackTrace();
        }catch(ArrayIndexOutOfBoundsException AIOOBe){
            AIOOBe.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * @param ch 채널 이름
     * @param currTime 현재 시간
     * @return 에러 코드
     */
    @SuppressLint({"SimpleDateFormat", "DefaultLocale"})
    private int settimeText(final String ch, long currTime){
        SimpleDateFormat sdfUtcPlus = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String timestring = sdfUtcPlus
                .format(new Date(currTime));


        try{
            // A positive img_time means a frame time is known.
            if (img_time > 0) {
                MonCtrl.playTime = (int) (img_time / 1000);
                MonCtrl.mplayTime = (int) (img_time % 1000);

                if(single_channel == 1) {
                    if (play_mode == 34) {
                        // str_speed -4 gives the suffix -4x.
                        timestring += String.format("  %sx", str_speed);
                    }

                    if (play_mode == 35) {
                        timestring += String.format("  %s", "");
                    }
                    String name = "";
                    int num = current_channel_number - 1;
					if (num >= 0) {
                        // The name comes from the shared channel name list, otherwise Channel_
                        // plus the number; it is blank when names are turned off.
                        if(Utility.aryChname.length > num && Utility.aryChname[num] != null) {
                            name = Utility.aryChname[num].toString();

                        } else {
                            name = mypoint.getString(R.string.Channel_) + current_channel_number;
                        }

                        if (bOsd && name.equals("")) {
                            name = mypoint.getString(R.string.Channel_) + current_channel_number;
                        }
                        if (bOsd == false) {
                            name = "";
                        }

					} else {
						name = ch;
                    }
                    if (dZoom_useable && is_zoomed) {
                        txtTimestr.setText(name + "   " + timestring);
                    }
                    else {
                        txtTimestr.setText(name + "   " + timestring);
                    }
                }else{
                    if (play_mode == 41) {
                        timestring += String.format("  %sx", str_speed);
                    }
                    if (play_mode == 42) {
                        timestring += String.format("  %s", "");
                    }
                    if(txtTimestr == null)
                        txtTimestr = (TextView) findViewById(R.id.text_picker_time);
                    txtTimestr.setText(timestring);
                }

            } else {
                // No frame time yet, so the UI clock is used.
                MonCtrl.playTime = (int) (g_ui_current_time / 1000);
                MonCtrl.mplayTime = (int) (g_ui_current_time % 1000);
                sdfUtcPlus = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String timestring1 = (sdfUtcPlus.format(new Date(g_ui_current_time)));

                if(single_channel == 1){
                    if (play_mode == 35) {
                        timestring1 += String.format("  %s", "");
                    }
                    txtTimestr.setText("CH "+ch + "   " + timestring1);
                }else{
                    if (play_mode == 42) {
                        timestring1 += String.format("  %s", "");
                    }
                    if(txtTimestr == null)
                        txtTimestr = (TextView) findViewById(R.id.text_picker_time);
                    txtTimestr.setText(timestring1);
                }
            }

            txtTimestr.invalidate();

        }catch(Exception ex){
            ex.printStackTrace();
        }

        return 0;
    }

    /**
     * Fits a frame of width by height into the single view. Frames more than twice as wide as high
     * get double height, and portrait frames double width, so 704x240 becomes 704x480. Landscape
     * fills the view; portrait keeps the ratio and centres it, so 1280x720 in a 1080x1920 view
     * gives 1080x607 at y offset 656.
     */
    public void RefreshRect(int width, int height) {
        if (imageView.getWidth() == 0) {
            return;
        }

        int srcWidth = width;
        int srcHeight = height;
        if (width > (height * 2)) {
            srcHeight *= 2;
        }
        if (width < height) {
            srcWidth *= 2;
        }

        Rect src = new Rect(0, 0, srcWidth, srcHeight);
        Rect dst;
        int offset_x = 0;
        int offset_y = 0;
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dst = new Rect(0, 0, imageView.getWidth(), imageView.getHeight());
        } else{
            int dstWidth = imageView.getWidth();
            int dstHeight = (int) ((double) dstWidth / srcWidth * srcHeight);
            if (dstHeight > imageView.getHeight()) {
                dstHeight = imageView.getHeight();
                dstWidth =  (int)((double)dstHeight / srcHeight * srcWidth);
            }
            if (dstWidth == imageView.getWidth()) {
                offset_y = (imageView.getHeight() - dstHeight) / 2;

            } else if (dstHeight == imageView.getHeight()) {
                offset_x = (imageView.getWidth() - dstWidth) / 2;

            }
            dst = new Rect(offset_x, offset_y, offset_x
                    + dstWidth, offset_y + dstHeight);
        }

        this.src = src;
        this.dst = dst;
        try{
            // The scaled loading image is made once, at 320x240.
            if (this.scaled_loading == null || this.scaled_loading.isRecycled()) {
                this.scaled_loading = Bitmap.createScaledBitmap(loading, 320, 240, false);
            }
        }catch(Exception ex){
            Log.e("WebEye_ActChannelPicker_PB", "loading image create failed", ex);
        }
    }

    /**
     * Same fit for a grid tile of image_width by image_height. Resolution codes 3 and 7 with an
     * empty or HALF name get double height, so 704x240 becomes 704x480. In a 16x9 tile that fits
     * as 13x9, offset 1 across.
     */
    public void setRect(JWebEyeParm parm){
        // 출력 크기 계산
        int srcWidth2		= parm.getSrc_width();
        int srcHeight2	= parm.getSrc_height();
        int resolution2 = parm.getResolution();

        if (resolution2 == 3
                || resolution2 == 7) {
            if (parm.resolution_name.length() == 0
                    || parm.resolution_name.equals("HALF")) {
                srcHeight2 *= 2;
            }
        }

        int dstWidth		= image_width;
        int dstHeight	= (int) (((double) dstWidth / srcWidth2) * srcHeight2);
        if (dstHeight > image_height) {
            dstHeight	= image_height;
            dstWidth	= (int) (((double) dstHeight / srcHeight2) * srcWidth2);
        }
        int offset_x = 0, offset_y = 0;
        if (dstWidth == image_width) {
            offset_y = (image_height - dstHeight) / 2;
        } else if (dstHeight == image_height) {
            offset_x = (image_width - dstWidth) / 2;
        }

        src = new Rect(0, 0, srcWidth2, srcHeight2);
        dst = new Rect(offset_x, offset_y, offset_x + dstWidth, offset_y + dstHeight);
        // Loading image scaled to the source size, made once.
        try{
            if (this.scaled_loading == null || this.scaled_loading.isRecycled()) {
                this.scaled_loading = Bitmap.createScaledBitmap(loading, srcWidth2, srcHeight2, false);
            }
        }catch(Exception ex){

        }
    }

    /**
     * Single-view fit from the channel's reported size: landscape fills the view, and portrait
     * keeps the ratio and centres it. Before the view is measured (width 0) nothing changes.
     */
    public void setRectServiceChannel(JWebEyeParm parm){
        // 출력 크기 계산
        int srcWidth2		= parm.getSrc_width();
        int srcHeight2	= parm.getSrc_height();

        if(imageView.getWidth() == 0)
            return;

        int resolution2 = parm.getResolution();

        if (resolution2 == 3
                || resolution2 == 7) {
            if (parm.resolution_name.length() == 0
                    || parm.resolution_name.equals("HALF")) {
                srcHeight2 *= 2;
            }
        }

        int dstWidth;
        int dstHeight;

        int offset_x = 0, offset_y = 0;

        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dstWidth	=	imageView.getWidth();
            dstHeight	=	imageView.getHeight();
        }else{
            dstWidth		=	imageView.getWidth();
            dstHeight	=	(int) (((double) dstWidth / srcWidth2) * srcHeight2);
            if (dstHeight > imageView.getHeight()) {
                dstHeight	= imageView.getHeight();
                dstWidth	= (int) (((double) dstHeight / srcHeight2) * srcWidth2);
            }

            if (dstWidth == imageView.getWidth()) {
                offset_y = (imageView.getHeight() - dstHeight) / 2;
            } else if (dstHeight == imageView.getHeight()) {
                offset_x = (imageView.getWidth() - dstWidth) / 2;
            }
        }

        src = new Rect(0, 0, srcWidth2, srcHeight2);
        dst = new Rect(offset_x, offset_y, offset_x + dstWidth, offset_y + dstHeight);
        try{
            if (this.scaled_loading == null || this.scaled_loading.isRecycled()) {
                Log.e("WebEye_ActChannelPicker_PB", "when the memory allocaion fails width="+srcWidth2+", height = "+srcHeight2);
                this.scaled_loading = Bitmap.createScaledBitmap(loading, 320, 240, false);
            }
        }catch(Exception ex){
            Log.e("WebEye_ActChannelPicker_PB", "loading image create failed", ex);
        }
    }

    /**
     * Draws one frame into the single view. Missing rectangles are computed and the frame is
     * skipped. A change in view size recomputes them, and a change in frame size refreshes them
     * and skips this frame. While zoomed, only the crop is drawn, along with the time text and the
     * minimap.
     */
    public void setBitmapSingle(final Bitmap img, SurfaceHolder mHolder, Canvas c, JWebEyeParm parm){
        if(img == null ){
            Log.e("WebEye_ActChannelPicker_PB", "Bitmap image not valid");
            return;
        } else if(img.isRecycled()) {
            Log.e("WebEye_ActChannelPicker_PB", "Bitmap image not valid");
            return;
        }

        Rect src = this.src;
        Rect dst = this.dst;

        if (src == null || dst == null) {
            setRectServiceChannel(parm);
            return;
        }

        // When both view dimensions differ, the rectangles are recomputed and drawing continues.
        // When both frame dimensions differ, they are refreshed and this frame is skipped.
        if (imageView.getWidth() != dst.width() && imageView.getHeight() != dst.height()) {
            setRectServiceChannel(parm);
        } else if (img.getWidth() != src.width() && img.getHeight() != src.height()) {
            RefreshRect(img.getWidth(), img.getHeight());
            return;
        }
        c = mHolder.lockCanvas();
        if(c == null){
            Log.e("WebEye_ActChannelPicker_PB", "lockCanvas fail");
            return;
        }

        final Canvas cp = c;
        // 확대가 된 상태인경우, 이미지를 잘라서 사용합니다.
        if(dZoom_useable && is_zoomed) {
            // The crop never gets smaller than a quarter of the source width or height, so
            // 1920x1080 stops at 480x270. The crop is then moved back inside the frame.
            if(img_width < (src.width() / DZOOM_MAX) || img_height < (src.height() / DZOOM_MAX)){
                img_width = (src.width() / DZOOM_MAX);
                img_height = (src.height() / DZOOM_MAX);
            }

            if(img_x < 0)
                img_x = 0;

            if(img_y < 0)
                img_y = 0;

            if(img_x + img_width > img.getWidth())
                img_x = img.getWidth() - img_width;

            if(img_y + img_height > img.getHeight())
                img_y = img.getHeight() - img_height;

            // This can only happen when the crop is larger than the frame.
            if(img_x < 0 || img_y < 0){
                WebEye.NSLog.e("WebEye_ActChannelPicker_PB", "Image Zoom In/Out Failed~!!!");
                mHolder.unlockCanvasAndPost(cp);
                return;
            }

            // 이전 bitmap image free
            if(zoomed_image != null){
                zoomed_image.recycle();
                zoomed_image = null;
            }

            // 확대된 만큼만 가져온다
            try{
                zoomed_image = Bitmap.createBitmap(img, (int)img_x, (int)img_y, (int)img_width, (int)img_height);
            }catch(Exception oe){
                WebEye.NSLog.e("WebEye_ActChannelPicker_PB", "Exception : ", oe);
                zoomed_image = null;
            }

            if(zoomed_image != null){
                src = new Rect(0, 0, zoomed_image.getWidth(), zoomed_image.getHeight());
                c.drawColor(Color.BLACK);

                // The crop fills the whole destination, which enlarges it on screen.
                c.drawBitmap(zoomed_image, src, this.dst, null);
                if(img_time > 0)
                    runOnUiThread(new Thread(new Runnable() {
                        @Override
                        public void run() {
                            settimeText(mDivisionText, img_time);
                        }
                    }));

                drawZoomMap(c);

                // The canvas is posted before the crop is recycled.
                mHolder.unlockCanvasAndPost(cp);

                if(zoomed_image != null){
                    zoomed_image.recycle();
                    zoomed_image = null;
                }

                return;
            }else{
                WebEye.NSLog.e("WebEye_ActChannelPicker_PB", "Error : Zoomed Image is null");
                // 확대 이미지가 없으면 원본 이미지로 그린다
            }
        }

        int width, height;
        if (img.isRecycled() == false) {
            width = img.getWidth();
            height = img.getHeight();
        } else {
            mHolder.unlockCanvasAndPost(cp);
            Log.e("WebEye_ActChannelPicker_PB", "bitmap image is recycled!!!");
            return;
        }

        c.drawColor(Color.BLACK);
        try {
            // The source rectangle follows this frame's size.
            if (src.width() != width || src.height() != height) {
                src.right = width;
                src.bottom = height;
            }
            // On a single-channel device, drawing requires the current channel's signal flag.
            if(Controller.current_channel_count == 1 ){
                if(signalFlag[current_channel_number-1] == 1){
                    // Video output mode 1 draws into the aspect-corrected rectangle from
                    // scalebitmapSingle.
                    if (nVideoout == 1) {
                        this.src = new Rect(0, 0, img.getWidth(), img.getHeight());
                        c.drawBitmap(img, src, scalebitmapSingle(), null);
                    } else {
                        c.drawBitmap(img, src, dst, null);
                    }
                }
            }else {
                if (nVideoout == 1) {
                    this.src = new Rect(0, 0, img.getWidth(), img.getHeight());
                    c.drawBitmap(img, src, scalebitmapSingle(), null);
                } else {
                    c.drawBitmap(img, src, dst, null);
                }
            }


            mHolder.unlockCanvasAndPost(c);
        }catch(IllegalArgumentException ae){
            Log.e("WebEye_ActChannelPicker_PB", "creating bitmap image failed", ae);

        } catch (Exception e) {
            Log.e("WebEye_ActChannelPicker_PB", "creating bitmap image failed", e);
        }
    }

    /**
     * GridView의 표현에 대한 대응 값 설정
     * @param chidx 채널 인덱스
     * @param img_width 수신된 이미지의 너비
     * @param img_height 수신된 이미지의 높이
     */
    private void bitmapResolution(int chidx, int img_width, int img_height){

        if (chidx >= cnt_channel_onepage) // 초과하지 않는 값으로 대체한다
            chidx = cnt_channel_onepage - 1;
        if (chidx < 0)
            chidx = 0;

        // 해상도로 화면 비율을 정한다
        if( chidx >= 0 && MonCtrl != null) {
            // The listed sizes count as 16:9 and every other size as 4:3, so 704x480 gives 4:3.
            if ((img_width == 1280 && img_height == 720) ||
                    (img_width == 640 && img_height == 360) ||
                    (img_width == 320 && img_height == 180) ||
                    (img_width == 1440 && img_height == 1080) ||
                    (img_width == 1920 && img_height == 1080) ||
                    (img_width == 1920 && img_height == 540) ||
                    (img_width == 480 && img_height == 270) ||
                    (img_width == 320 && img_height == 180) ||
                    (img_width == 320 && img_height == 176) ||
                    (img_width == 480 && img_height == 288) ||
                    (img_width == 960 && img_height == 1080) || // 960P 이미지
                    (img_width == 1920 && img_height == 2160) ||
                    (img_width == 1280 && img_height == 1440)) {
                ratioCX[chidx] = 16;
                ratioCY[chidx] = 9;
            } else {
                ratioCX[chidx] = 4;
                ratioCY[chidx] = 3;
            }
            Log.d("WebEye_ActChannelPicker_PB", "playback bitmapResolution chidx " + chidx + " img width " + img_width + " img height " + img_height);
        }
    }
    /**
     * GridView에 표현되는 이미지의 비율 조정
     * @param img 수신된 이미지
     * @param iv GridView에 지정된 ImageView
     * @param chidx 표현할 채널
     * @return 크기 조정된 이미지
     */
    public Bitmap scalebitmap(Bitmap img, ImageView iv, int chidx) {
        // Tile image size from the tile's aspect ratio. When the ratio is smaller than the view,
        // height fills the view, and width is the ratio times the same unit minus a fifth (1
        // column) or an eighth of the view width. A 320x180 view at 16:9 gives 280x180 in 2
        // columns and 256x180 in 1 column.
        Bitmap scaledBitmap = null;
        if (iv.getHeight() > 0 && iv.getWidth() > 0 && img != null) {
            if (chidx < 0)
                chidx = 0;

            int layout_width = iv.getRight() - iv.getLeft();
            int layout_height = iv.getBottom() - iv.getTop();

            int scaleWidth;
            int scaleHeight;

            // The ratio is recomputed only when both frame dimensions change.
            if (prevImagewidth[chidx] != img.getWidth() && prevImageheight[chidx] != img.getHeight()) {
                bitmapResolution(chidx, img.getWidth(), img.getHeight());

                prevImagewidth[chidx] = img.getWidth();
                prevImageheight[chidx] = img.getHeight();
            }

            double basewidth = (double)layout_width / (double)ratioCX[chidx];
            double base = (double)layout_height / (double)ratioCY[chidx];

            int minus_width = (column_size==1)?(layout_width/5):(layout_width/8);

            if (ratioCX[chidx] < layout_width && ratioCY[chidx] < layout_height) {
                scaleWidth = (int) (ratioCX[chidx] * base) - minus_width;
                scaleHeight = (int) (ratioCY[chidx] * base);

            } else if (ratioCX[chidx] < layout_width && ratioCY[chidx] > layout_height) {
                double baseheight = (double)layout_height / (double)ratioCY[chidx];
                scaleWidth = (int) (ratioCX[chidx] * baseheight) - minus_width;
                scaleHeight = (int) (ratioCY[chidx] * basewidth);

            } else if (ratioCX[chidx] > layout_width && ratioCY[chidx] < layout_height) {
                scaleWidth = (int) (ratioCX[chidx] * basewidth);
                scaleHeight = (int) (ratioCY[chidx] * basewidth);

            } else { // 둘다 더큰경우

                scaleWidth = (int) (ratioCX[chidx] * base) - minus_width;
                scaleHeight = (int) (ratioCY[chidx] * basewidth);
            }

            scaledBitmap = Bitmap.createScaledBitmap(img, scaleWidth, scaleHeight, true);
        } else {
            scaledBitmap = Bitmap.createScaledBitmap(img, 1, 1, true);
        }

        return scaledBitmap;
    }

    /**
     * ImageView에 표현된 이미지의 비율 조정
     * @return ImageView의 비율 설정된 이미지 정보
     */
    public Rect scalebitmapSingle() {
        // Single-view version of scalebitmap, measured against dst and centred in it. The returned
        // rectangle is dst itself, updated in place, so later draws use the smaller box: dst
        // 1280x720 at 16:9 in 2 columns becomes 80,0 to 1200,720. Returns null before the view is
        // measured. The tile offset of channel 20 on page 1 with 16 per page is 3.
        int channel_offset = (cur_page > 0 ? current_channel_number - (cur_page * cnt_channel_onepage) : current_channel_number) - 1;

        if (channel_offset < 0)
            channel_offset = 0;

        if (imageView.getHeight() <= 0 || imageView.getWidth() <= 0 )
            return null;


        int layout_width = dst.right - dst.left;
        int layout_height = dst.bottom - dst.top;

        int scaleWidth;
        int scaleHeight;

        // 비트맵 이미지 비율 조정 알고리즘 항상돈다.
        double basewidth = (double)layout_width / (double)ratioCX[channel_offset];
        double base = (double)layout_height / (double)ratioCY[channel_offset];

        int minus_width = (column_size==1)?(layout_width/5):(layout_width/8);

        if (ratioCX[channel_offset] < layout_width && ratioCY[channel_offset] < layout_height) {
            scaleWidth = (int) (ratioCX[channel_offset] * base) - minus_width;
            scaleHeight = (int) (ratioCY[channel_offset] * base);

        } else if (ratioCX[channel_offset] < layout_width && ratioCY[channel_offset] > layout_height) {
            double baseheight = (double)layout_height / (double)ratioCY[channel_offset];
            scaleWidth = (int) (ratioCX[channel_offset] * baseheight) - minus_width;
            scaleHeight = (int) (ratioCY[channel_offset] * basewidth);

        } else if (ratioCX[channel_offset] > layout_width && ratioCY[channel_offset] < layout_height) {
            scaleWidth = (int) (ratioCX[channel_offset] * basewidth);
            scaleHeight = (int) (ratioCY[channel_offset] * basewidth);

        } else { // 둘다 더큰경우

            scaleWidth = (int) (ratioCX[channel_offset] * base) - minus_width;
            scaleHeight = (int) (ratioCY[channel_offset] * basewidth);
        }

        // 이미지가 센터에 오도록 생성
        int width_position = (layout_width - scaleWidth)/2;
        int height_position = (layout_height - scaleHeight)/2;

        Rect result = dst;
        if (result == null)
            result = new Rect();
        result.set(dst.left + width_position, dst.top + height_position, dst.left + width_position + scaleWidth, dst.top + height_position + scaleHeight);

        return result;
    }

    /**
     * 프레임 수신 지연 시 이미지를 덮기 위한 로딩 화면으로 이미지 교체
     * @param currTime 현재 시간
     */
    private void seekTimeClearCheck(long currTime) {
        try {
            // Running modes only. A tile, or the single view, is stale when its last frame is
            // |speed| times 3000 ms older than currTime, e.g. 12 s at 4x; stale tiles get the
            // loading image.
            if (play_mode == 34
                    || play_mode == 41) {
                if(single_channel != 1){
                    for (int i = 0; i < cnt_channel_onepage; i++) {
                        if (seek_compare_ch_lasttime[i] != 0) {
                            if ((Math.abs(currTime - seek_compare_ch_lasttime[i])) >= (Math.abs(speed[playspeed]) * 3000)) {
                                Bitmap cleaning_image = loading;

                                gia.myImage[i] = cleaning_image;
                            }
                        }
                    }
                }else{
                    if((Math.abs(currTime - img_time)) >= (Math.abs(speed[playspeed]) * 3000)) {
                        if(image != null){
                            clearImageView();
                            displayServiceChannel(loading,false,parm.channelNum, g_ui_current_time, 0,true);
                        }
                    }
                }
            }

        }catch(NullPointerException n){
            n.printStackTrace();
        }catch(IndexOutOfBoundsException i){
            i.printStackTrace();
        }catch(RuntimeException r){
            r.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Set by streamChange and cleared by the next frame.
     */
    private boolean bStreamChanged = false;







    /**
     * Formatted time of the last state callback.
     */
    public String str_message;

    /**
     * Reconciles a frame's time with the UI clock, then pages the seekbar window and moves the
     * thumb. The clock follows frames only in the playing direction, or jumps when they are far
     * away, so frames that arrive out of order do not move it backwards. At the end img_time
     * equals the clock.
     */
    private void timeLineWithTextUpdate(long current_time, long current_timezone, boolean current_dstnow) {
        long seek_current_time = img_time / 1000;
        long mView_time = current_time / 1000;
        if (g_ui_current_time <= 0)
            g_ui_current_time = current_time;

        // At -64x a later frame refreshes the text and img_time.
        if (playspeed == 0) {
            if (seek_current_time < mView_time) {
                runOnUiThread(new Thread(new Runnable() {
                    public void run() {
                        settimeText(String.valueOf(current_channel_number), g_ui_current_time);
                    }
                }));
                img_time = current_time;
            }
        }

        if (play_mode == 35 || play_mode == 42) {
            // Step modes: controller mode 2 follows only earlier frames, and mode 3 only later
            // ones.
            if (MonCtrl.mPlayMode == 2) {
                if (seek_current_time > mView_time) {
                    runOnUiThread(new Thread(new Runnable() {
                        public void run() {
                            settimeText(String.valueOf(current_channel_number), g_ui_current_time);
                        }
                    }));
                    img_time = current_time;
                }
            } else if (MonCtrl.mPlayMode == 3) {
                if (seek_current_time < mView_time) {
                    runOnUiThread(new Thread(new Runnable() {
                        public void run() {
                            settimeText(String.valueOf(current_channel_number), g_ui_current_time);
                        }
                    }));
                    img_time = current_time;
                }
            }

        } else {
            // Running modes: a gap larger than |speed| times 3000 ms moves the clock straight to
            // the frame, e.g. a gap over 3 s at 1x.
            if (Math.abs(current_time - g_ui_current_time) > (Math.abs(speed[playspeed]) * 3000)) {
                runOnUiThread(new Thread(new Runnable() {
                    public void run() {
                        settimeText(String.valueOf(current_channel_number), g_ui_current_time);
                    }
                }));
                g_ui_current_time = current_time;
                img_time = current_time;
            }

            // Reverse speeds move the clock only backwards, and forward speeds only forwards.
            if (playspeed < 7) {
                if (g_ui_current_time / 1000 > mView_time) {
                    runOnUiThread(new Thread(new Runnable() {
                        public void run() {
                            settimeText(String.valueOf(current_channel_number), g_ui_current_time);
                        }
                    }));
                    g_ui_current_time = current_time;
                    img_time = current_time;
                }
            } else {
                if (g_ui_current_time / 1000 < mView_time) {
                    runOnUiThread(new Thread(new Runnable() {
                        public void run() {
                            settimeText(String.valueOf(current_channel_number), g_ui_current_time);
                        }
                    }));
                    g_ui_current_time = current_time;
                    img_time = current_time;
                }
            }
        }


        img_time = g_ui_current_time;

        // Window paging: past the end the window moves forward by its length, and before the start
        // it moves back; a 5 minute window from 10:00 to 10:05 becomes 10:05 to 10:10 at 10:05:01.
        // After a calendar jump, paging waits until the clock is within 1 s of the chosen time,
        // which then becomes the start.
        if (seek_start_time != 0) {
            if (bCarendarChange) {
                if (Math.abs(gCarendarChangeTime - g_ui_current_time) <= 1000) {
                    bCarendarChange = false;

                    seek_start_time = gCarendarChangeTime;

                    if (g_ui_current_time > seek_start_time + (seek_range * 1000))
                        changeNextTimeRange();
                    else if (g_ui_current_time < seek_start_time)
                        changePrevTimeRange();
                }
            } else {
                if (g_ui_current_time > seek_start_time + (seek_range * 1000))
                    changeNextTimeRange();
                else if (g_ui_current_time < seek_start_time)
                    changePrevTimeRange();
            }
        }

        timezone = current_timezone;
        isDstnow = current_dstnow;

        // The thumb moves only on a change, and not while the user drags it (the time bubble is
        // shown then).
        int currentTimeValue = setSeekbarTimeValue();
        if (prevTimeValue != 0 && prevTimeValue != currentTimeValue) {
            mySeekbar.post(new Runnable() {
                public void run() {
                    if (!currentTimeTextView.isShown()) {
                        mySeekbar.setProgress(currentTimeValue);
                    }
                }
            });
            prevTimeValue = currentTimeValue;
        } else {
            prevTimeValue = currentTimeValue;
        }
    }

    /**
     * Recorder status callback: the controller start time is set to two minutes before now, with
     * mode 0.
     */
    @Override
    public void onHDDStatus(int RecStartSec, int RecEndSec, int RecEndMSec) {
        MonCtrl.playTime = (int) (System.currentTimeMillis() / 1000) - (60 * 2);
        MonCtrl.mplayTime = (int) (System.currentTimeMillis() % 1000);
        MonCtrl.mPlayMode = 0;
    }

    /**
     * Controller state callback without a picture. msec combines seconds and milliseconds, so 1000
     * and 250 give 1000250. States 1 and 2 while running switch to the matching step mode at that
     * time and request it. Each call posts a message carrying 8, 9 or 10 in arg1.
     */
    @Override
    public void displayImage(int state_info, long current_time, int mSecond) {
        try {
            if (bClearView) {
                bClearView = false;
            }

            long msec = current_time * 1000L + (long) mSecond;
            seekTimeClearCheck(msec);
            Message msg = handler.obtainMessage();
            SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(msec);
            str_message = simpleFormat.format(curDate);

            if (state_info != 0) {
                img_time = msec;
            }

            switch (state_info) {
                case 0:
                    msg.arg1 = 10;
                    break;
                case 1:
                    if (play_mode == 34) {
                        play_mode = 35;

                        MonCtrl.mPlayMode = 0;
                        MonCtrl.playTime = (int) current_time;
                        MonCtrl.mplayTime = mSecond;
                        MonCtrl.clearQueue();
                        setLayout(30);

                        MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);

                    } else if (play_mode == 41) {
                        play_mode = 42;
                        MonCtrl.mPlayMode = 0;
                        MonCtrl.playTime = (int) current_time;
                        MonCtrl.mplayTime = mSecond;
                        MonCtrl.clearQueue();
                        setLayout(40);

                        MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
                    }

                    msg.arg1 = 8;
                    break;
                case 2:
                    if (play_mode == 34) {
                        play_mode = 35;
                        MonCtrl.mPlayMode = 0;
                        MonCtrl.playTime = (int) current_time;
                        MonCtrl.mplayTime = mSecond;
                        MonCtrl.clearQueue();
                        setLayout(30);
                        MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
                    } else if (play_mode == 41) {
                        play_mode = 42;
                        MonCtrl.mPlayMode = 0;
                        MonCtrl.playTime = (int) current_time;
                        MonCtrl.mplayTime = mSecond;
                        MonCtrl.clearQueue();
                        setLayout(40);
                        MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
                    }

                    msg.arg1 = 9;
                    break;
            }

            handler.sendMessage(msg);

        } catch (Exception exp) {
            WebEye.NSLog.e("WebEye_ActChannelPicker_PB", "Exception : ", exp);
        }
    }

    /**
     * Single-view frame callback without time zone. It copies the frame into image, with wide
     * frames at double height, and posts a redraw. A pending bClearView blanks the view and drops
     * this frame.
     */
    @Override
    public void displayImage(Bitmap my_image, boolean isPassword, int nNumber,
                             long current_time) {
        if (bClearView) {
            bClearView = false;
            clearImageView();
            return;
        }

        try {
            Message msg = handler.obtainMessage();
            if (isPassword && nNumber == parm.channelNum) {
                if (my_image == null) {
                    msg.arg1 = 3;
                } else {
                    // Frames more than twice as wide as high get double height, so 704x240 becomes
                    // 704x480.
                    if (my_image.getWidth() > my_image.getHeight() * 2) {
                        if (image == null) {
                            image = Bitmap.createScaledBitmap(my_image, my_image.getWidth(), my_image.getHeight() * 2, false);
                        } else {
                            synchronized (image) {
                                image.recycle();
                                image = null;
                                image = my_image.copy(Bitmap.Config.RGB_565, true);
                            }
                        }

                        msg.arg1 = 1;
                    } else {
                        if (image != null) {
                            synchronized (image) {
                                image.recycle();
                                image = null;

                                image = my_image.copy(Bitmap.Config.RGB_565, true);
                            }
                        } else {
                            image = Bitmap.createBitmap(my_image);
                        }

                        msg.arg1 = 1;
                    }
                }
            }
            // When image is the same object as the caller's bitmap, a copy is taken instead.
            if (my_image != null && image.equals(my_image))
                image = my_image.copy(Bitmap.Config.RGB_565, true);

            handler.sendMessage(msg);
        } catch (Exception exp) {
            WebEye.NSLog.e("WebEye_ActChannelPicker_PB", "Exception : ", exp);
        }

        img_time = current_time;
    }

    /**
     * Main frame callback from the controller, called for each frame of each channel. Single view:
     * clock update, frame stored into image, AI data. Texture grid: clock update and message 19
     * for the channel label. Software grid: a copy sized for the tile goes into the adapter, and
     * message 1 triggers the redraw.
     */
    @Override
    public void displayImage(Bitmap my_image, boolean isPassword, int nNumber,
                             long current_time, long timezone, boolean dstnow, byte[] data) {
        if (bIsFling) {
            bIsFling = false;
        }
        if (bStreamChanged) {
            bStreamChanged = false;
        }

        if (single_channel == 1) {
            timeLineWithTextUpdate(current_time, timezone, dstnow);
            displayServiceChannel(my_image, isPassword, nNumber, g_ui_current_time, timezone, dstnow);
            if (isPassword) {
                aiBindingBoxView.setVisibility(View.VISIBLE);
                setAiData(data);
            } else {
                aiBindingBoxView.setVisibility(View.INVISIBLE);
                setAiClose();
            }

            return;
        }

        int nNumberConv;

        // Channel to tile index. Hardware takes the position within a page, so channel 20 with 16
        // per page gives 3. Software subtracts the current page, so channel 20 on page 1 gives 3.
        if (bUseHWDecode == true) {
            nNumberConv = (nNumber - 1) % cnt_channel_onepage;
        } else {
            nNumberConv = nNumber - (cur_page * cnt_channel_onepage) - 1;
        }

        if (bUseTextureView) {
            // arg2 carries View.VISIBLE when isPassword is true and View.INVISIBLE otherwise.
            int visibility = !isPassword ? View.INVISIBLE : View.VISIBLE;
            timeLineWithTextUpdate(current_time, timezone, dstnow);
            Message msg = Message.obtain(handler, 19, nNumber, visibility);
            handler.sendMessage(msg);
            return;
        }

        if (refresh_count >= 5)
            refresh_count = 0;

        // Only channels on the current page are stored.
        if ((nNumberConv >= 0) && (nNumberConv < cnt_channel_onepage)) {
            seekTimeClearCheck(g_ui_current_time);

            try {
                Message msg = handler.obtainMessage();
                // No picture: the tile shows the no-video image when isPassword is true, and
                // nothing otherwise. In output mode 1 the image is scaled down by the column
                // count, to half size in 2 columns.
                if (my_image == null) {
                    if (gia.myImage[nNumberConv] != null) {
                        synchronized (gia.myImage[nNumberConv]) {
                            gia.myImage[nNumberConv] = null;

                            if (isPassword)
                                if (nVideoout == 1) {
                                    Bitmap novideo_Bitmap = novideo_text;
                                    Bitmap resized = Bitmap.createScaledBitmap(novideo_Bitmap, novideo_Bitmap.getWidth() / column_size, novideo_text.getHeight() / column_size, false);
                                    gia.myImage[nNumberConv] = resized.copy(Bitmap.Config.RGB_565, true);
                                } else
                                    gia.myImage[nNumberConv] = novideo_text;
                            else
                                gia.myImage[nNumberConv] = null;
                        }
                    } else {
                        if (isPassword)
                            if (nVideoout == 1) {
                                Bitmap novideo_Bitmap = novideo_text;
                                Bitmap resized = Bitmap.createScaledBitmap(novideo_Bitmap, novideo_Bitmap.getWidth() / column_size, novideo_text.getHeight() / column_size, false);
                                gia.myImage[nNumberConv] = resized.copy(Bitmap.Config.RGB_565, true);
                            } else
                                gia.myImage[nNumberConv] = novideo_text;
                        else
                            gia.myImage[nNumberConv] = null;
                    }
                } else {
                    // Wide frames get double height.
                    if (my_image.getWidth() > my_image.getHeight() * 2) {
                        if (gia.myImage[nNumberConv] == null)
                            gia.myImage[nNumberConv] = Bitmap.createScaledBitmap(my_image, my_image.getWidth(), my_image.getHeight() * 2, false);
                        else {
                            synchronized (gia.myImage[nNumberConv]) {
                                gia.myImage[nNumberConv] = Bitmap.createScaledBitmap(my_image, my_image.getWidth(), my_image.getHeight() * 2, false);
                            }
                        }
                    } else {
                        if (gia.myImage[nNumberConv] != null) {
                            synchronized (gia.myImage[nNumberConv]) {
                                // Output mode 1 uses scalebitmap. Otherwise, in a multi-channel
                                // grid, frames narrower than 1.7:1 (4:3 is 1.33) are stretched to
                                // the tile view, and wider frames are copied unchanged.
                                if (nVideoout == 1) {
                                    Bitmap resized = scalebitmap(my_image, gia.myViewItem[nNumberConv], nNumberConv);
                                    gia.myImage[nNumberConv] = resized.copy(Bitmap.Config.RGB_565, true);
                                } else if (((float) my_image.getWidth() / (float) my_image.getHeight()) < 1.7f && cnt_channel > 1) {
                                    int w = gia.myViewItem[nNumberConv].getWidth();
                                    int h = gia.myViewItem[nNumberConv].getHeight();

                                    // Before the tile is measured, the frame size is used.
                                    if ((w <= 0) || (h <= 0)) {
                                        w = my_image.getWidth();
                                        h = my_image.getHeight();
                                    }

                                    Bitmap resized = Bitmap.createScaledBitmap(my_image, w, h, false);
                                    gia.myImage[nNumberConv] = resized.copy(Bitmap.Config.RGB_565, true);
                                    resized.recycle();

                                    resized = null;
                                } else
                                    gia.myImage[nNumberConv] = my_image.copy(Bitmap.Config.RGB_565, true);
                            }
                        } else {
                            gia.myImage[nNumberConv] = Bitmap.createBitmap(my_image);
                        }
                    }
                }

                // The tile's last frame time, for seekTimeClearCheck.
                seek_compare_ch_lasttime[nNumberConv] = current_time;

                // The tile label comes from the shared channel names, or Channel_ plus the number
                // when that is empty, and is blank when names are off. A tile without a label slot
                // returns before the redraw message is sent.
                if ((nNumberConv >= 0) && (Utility.aryChname[nNumberConv] != null) && (Utility.aryChname.length >= nNumberConv)) {
                    if (gia.myChannelName[nNumberConv] == null)
                        return;

                    if (bOsd) {
                        gia.myChannelName[nNumberConv] = Utility.aryChname[nNumberConv].toString();

                        if (gia.myChannelName[nNumberConv].equals("")) {
                            gia.myChannelName[nNumberConv] = mypoint.getString(R.string.Channel_) + nNumber;
                        }
                    } else {
                        gia.myChannelName[nNumberConv] = "";
                    }
                }
                // Message 1 makes handleMessage redraw.
                msg.what = 1;
                handler.sendMessage(msg);
            } catch (RuntimeException exp) {
                exp.printStackTrace();
            } catch (Exception exp2) {
                exp2.printStackTrace();
            }

            timeLineWithTextUpdate(current_time, timezone, dstnow);
        } else {
            Log.e("WebEye_ActChannelPicker_PB", "!!!!!!!!!!Display Image : Channel Picker PB" + nNumber + " error =====");
        }
    }

    /**
     * Stores a single-view frame for the main callback and for channel switches, taking only the
     * current channel. A missing picture posts message 3 (the no-video text) and, when isPassword
     * is false, marks the channel as unusable. Afterwards the frame time becomes img_time, and the
     * seekbar window pages if the time has left it.
     */
    private void displayServiceChannel(
            Bitmap my_image,
            boolean isPassword,
            int nNumber,
            long current_time,
            long timezone,
            boolean dstnow) {
        if (bClearView) {
            bClearView = false;
            clearImageView();
            return;
        }

        try {
            Message msg = handler.obtainMessage();
            if (nNumber == current_channel_number) {
                if (my_image == null) {
                    msg.what = 3;
                    msg.arg1 = nNumber;
                    if (!isPassword) {
                        if (single_channel == 1 || Controller.current_channel_count == 1) {
                            cannotUseFlag[nNumber - 1] = 1;
                        }
                    }
                } else {
                    // Wide frames get double height.
                    if (my_image.getWidth() > my_image.getHeight() * 2) {
                        if (image == null) {
                            image = Bitmap.createScaledBitmap(my_image, my_image.getWidth(), my_image.getHeight() * 2, false);
                        } else {
                            synchronized (image) {
                                image.recycle();
                                image = null;
                                image = Bitmap.createScaledBitmap(my_image, my_image.getWidth(), my_image.getHeight() * 2, false);
                            }
                        }
                        msg.what = 1;
                    } else {
                        if (image != null) {
                            synchronized (image) {
                                image.recycle();
                                image = null;
                                image = my_image.copy(Bitmap.Config.RGB_565, true);
                            }
                        } else {
                            image = Bitmap.createBitmap(my_image);
                        }
                        msg.what = 1;
                    }
                }
            }
            if (my_image != null && image.equals(my_image))
                image = my_image.copy(Bitmap.Config.RGB_565, true);

            handler.sendMessage(msg);
        } catch (Exception exp) {
            Log.e("WebEye_ActChannelPicker_PB", "Exception : ", exp);
        }

        img_time = current_time;

        // Window paging as in timeLineWithTextUpdate, without the calendar wait.
        if (seek_start_time != 0) {
            if (current_time > seek_start_time + (seek_range * 1000))
                changeNextTimeRange();
            else if (current_time < seek_start_time)
                changePrevTimeRange();
        }

        this.timezone = timezone;
        isDstnow = dstnow;
    }

    /**
     * Frame callback without time. The single view copies the frame like the other callbacks. The
     * grid only repaints, and for one package name the tile shows the no-video image.
     */
    @Override
    public void displayImage(Bitmap my_image, boolean isPassword, int nNumber) {
        int nNumberConv = 0;
        if (Utility.this_pkname.equals("WG_KPS")) {
            if (bUseHWDecode == true) {
                nNumberConv = (nNumber - 1) % cnt_channel_onepage;
            } else {
                nNumberConv = nNumber - (cur_page * cnt_channel_onepage) - 1;
            }
        }

        if (single_channel == 1) {
            if (bClearView) {
                bClearView = false;
                clearImageView();
                return;
            }

            try {
                Message msg = handler.obtainMessage();
                if (my_image == null) {
                    msg.arg1 = 3;
                } else {
                    if (my_image.getWidth() > my_image.getHeight() * 2) {
                        if (image == null) {
                            image = Bitmap.createScaledBitmap(my_image, my_image.getWidth(), my_image.getHeight() * 2, false);
                        } else {
                            synchronized (image) {
                                image.recycle();
                                image = null;
                                image = Bitmap.createScaledBitmap(my_image, my_image.getWidth(), my_image.getHeight() * 2, false);
                            }
                        }

                        msg.arg1 = 1;
                    } else {
                        if (image != null) {
                            synchronized (image) {
                                image.recycle();
                                image = null;
                                image = my_image.copy(Bitmap.Config.RGB_565, true);
                            }
                        } else {
                            image = Bitmap.createBitmap(my_image);
                        }

                        msg.arg1 = 1;
                    }
                }
                if (my_image != null && image.equals(my_image))
                    image = my_image.copy(Bitmap.Config.RGB_565, true);

                handler.sendMessage(msg);
            } catch (Exception exp) {
                WebEye.NSLog.e("WebEye_ActChannelPicker_PB", "Exception : ", exp);
            }
        } else {
            bClearView = false;

            if (Utility.this_pkname.equals("WG_KPS"))
                gia.myImage[nNumberConv] = novideo_text;
            gia.notifyDataSetChanged();
        }
    }


    /**
     * Keeps the frame's AI data; null clears it.
     */
    private void setAiData(byte[] data) {
        try {
            if (data != null) {
                if (displayAiData != null) {
                    displayAiData = null;
                }
                displayAiData = new byte[data.length];
                displayAiData = data;
            } else {
                displayAiData = null;
            }
        } catch (NullPointerException exp) {
            exp.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException exp) {
            exp.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    /**
     * Sends AI boxes to the overlay, only for the software single view at 1x and when not zoomed,
     * and only while the overlay is shown and ready for an image. In every other case the overlay
     * is closed. bUseAi records whether frames carry AI data, which btnAi checks.
     */
    private void setAiDataDraw(byte[] data) {
        try {
            if (bUseHWDecode || single_channel != 1) {
                bUseAi = false;
                setAiClose();
                return;
            }
            if (data != null) {
                if (aiBindingBoxView.bAiBindingShow && aiBindingBoxView != null) {
                    if (is_zoomed) {
                        setAiClose();
                        return;
                    }
                    if (playspeed != 7) {
                        setAiClose();
                        return;
                    }
                    if (!aiBindingBoxView.bDrawImage) {
                        return;
                    }
                    if (aiBindingBoxView.data != null) {
                        aiBindingBoxView.data = null;
                    }
                    aiBindingBoxView.data = new byte[data.length];
                    aiBindingBoxView.data = data;

                    // The overlay gets the destination rectangle and the screen size to place the
                    // boxes.
                    if (dst == null) {
                        aiBindingBoxView.recvInformation(null, display_width, display_height);
                    } else {
                        aiBindingBoxView.recvInformation(dst, display_width, display_height);
                    }

                } else {
                    setAiClose();
                }
                bUseAi = true;
            } else {
                bUseAi = false;
                setAiClose();
            }
        } catch (NullPointerException exp) {
            exp.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException exp) {
            exp.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    /**
     * Closes the overlay and its menu on the main thread, only in single view and only when the
     * overlay is not already closed.
     */
    private void setAiClose() {
        if (aiBindingBoxView != null && !aiBindingBoxView.bClose) {
            if (single_channel == 1) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        aiBindingBoxView.close();
                        closeAiMenu();
                    }
                });
            }
        }
    }

    private void closeAiMenu() {
        if (menuAI != null) {
            if (menuAI.IsShow()) {
                menuAI.close();
            }
        }
    }





	
	





	/**
	 * Two-item AI menu: id 0 shows the boxes and id 1 hides them.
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

	/**
	 * Opens or closes the AI menu in single view, once AI data has been seen.
	 */
	public void btnAi(View v) {
		try {	
			if(!bUseAi) {
				Toast.makeText(getApplicationContext(), getString(R.string.TitleAiNotUseText), Toast.LENGTH_LONG).show();
				return;
			}
			if(aiBindingBoxView == null)
				return;
			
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
	
	/**
	 * Updates the AI strip arrows on the main thread. After an orientation change the strip
	 * scrolls back to the start, and landscape hides both arrows. Otherwise, at the start only the
	 * right arrow shows, at maxScrollX only the left, and in between both.
	 */
	private void setAiScroll(final int orientation) {		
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
	
	/**
	 * Draws after message 1. The single view draws the frame only when no gesture is running, and
	 * its first frame sets up zoom; with no frame it draws the loading image. The grid repaints at
	 * most once every 200 ms.
	 */
	private void drawImage() {
		try {
			if (single_channel == 1) {
				if (image != null) {
					synchronized (image) {
						if (dZoom_mode == 10) {
							setBitmapSingle(image, holder, c, parm);
							single_load = true;
						}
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
				if (diff <= 200) {
					;
				} else {
					refresh_timer = current_time;
					gia.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Posts a stream change to the stream handler, which refreshes the stream button on the main
	 * thread.
	 */
	@Override
	public void setStreamTransition(final JWebEyeParm mParm) {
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
	/**
	 * Main-thread dispatcher for messages posted by callbacks and delayed reloads. Cases that
	 * return do their own work; cases that break also repaint the grid at the end.
	 */
	private void handleMessage(Message msg) {		
		dZoom_Novideo = false;

		switch(msg.what){
			case -1: {
				// stream header could not be read
				playspeed = 7;
				str_speed = "1";
				// The speed resets to 1x. Hardware reloads the page without rebuilding the layout,
				// the software grid reconnects when the channel is on this page, and a single view
				// reconnects.
				if(bUseHWDecode) {
					bReceiveErr = true;
					sendDivChangeMsg();
					closeStreamMenu();
				}
				else {
					if(single_channel == 0) {
						// arg2 is the channel; only channels on the current page count.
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
				// Restart request: a restart that fails drops the controller.
				if(bReconnect && MonCtrl != null && MonCtrl.startService(parm, 0) != 0) {
					MonCtrl = null;
				}
				return;
			case 3: {
				// no video on the single channel
				if(single_channel == 1) {
					final int msg_channel = msg.arg1;
					if(Utility.this_pkname.equals("WG_KPS")) {
						singleDrawNovideo();
						// For one package name, the first no-video message shows a loading text
						// and the next one shows the no-video text, alternating.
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
				// Network error, ignored after onPause. The grid drops the controller. Texture
				// tiles restart that channel after 200 ms through message 21, carrying the stream
				// index and the slot index (channel 18 with 16 per page gives 17 and 1); the
				// software grid restarts the page.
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
				// Reconnect request: handled like the network error, but the controller is stopped
				// while its lock is held.
				if(single_channel == 0) {
					int idx = ((msg.arg2 - 1) % cnt_channel_onepage);
					if(idx >= 0 && idx < cnt_channel_onepage && MonCtrl != null) {
						synchronized(MonCtrl) {
							MonCtrl.stopService();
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
				// Posted by startMonitorPage: switches to the single view.
				changeSingleChannel(msg.arg1);
				return;
			case 8:
			case 9:
			case 10:
				settimeText(String.valueOf(current_channel_number), img_time);
				return;
			case 11: {
				// Redraw: a copy of the frame goes through the main callback, which replaces
				// image, for the single view or for each tile.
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
				// Size refresh; arg1 1 also resets zoom.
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
				// Page change from sendDivChangeMsg: labels and surfaces are cleared, streaming
				// restarts, and the layout is rebuilt unless a header error happened.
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
				// Restarts one texture tile: its surface is cleared and passed to startService, or
				// its manager is created when it has no surface yet.
				int pid_index = msg.arg1;
				int mon_index = msg.arg2;
				try {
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
	
	/**
	 * Opens channelid in single view: audio and the stream stop, a connection is made when none
	 * exists, and message 7 performs the switch on the handler.
	 */
	private void startMonitorPage(int channelid) {
		if(isAudioOn) {
			stopAudio();
		}
		
		if(MonCtrl != null) {
			MonCtrl.stopService();		
		}
		
		current_channel_number = channelid;
		
		if(MonCtrl == null) {
			startSingleChannel_Conn();
		}

		if(MonCtrl == null) return;
		MonCtrl.isChannelPicker = false;
		swipe_YN = false;

		Message tmpMsg1 = handler.obtainMessage(7, current_channel_number, 0);
		handler.sendMessage(tmpMsg1);
	}

	/**
	 * Switches to single view. ch is the channel's tile on this page, clamped to the page, and its
	 * cached image is shown while the stream starts. The texture path opens a separate playback
	 * screen instead.
	 */
	private void changeSingleChannel(int channelid) {
		single_channel = 1;
		int ch = current_channel_number;
		if(cur_page > 0) ch = current_channel_number - cur_page * cnt_channel_onepage;
		if(ch >= cnt_channel_onepage) ch = cnt_channel_onepage;
		if(ch < 0) ch = 1;
		
		bMultitoSingle_timer = System.currentTimeMillis();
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

	/**
	 * Starts the single view of select_ch. When not logged in it logs in again; otherwise it
	 * restarts the stream for one channel. Step modes go to single step mode at time 0, and
	 * running modes continue from img_time at the current speed.
	 */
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
				if(currentStream == 1) MonCtrl.targetStream = 0;
				else MonCtrl.targetStream = 1;

				if (nVideoout == 1){
					processStartMsg();
				}

				MonCtrl.isChannelPicker = false;
				MonCtrl.curr_page = cur_page;
				MonCtrl.onepage_ch_count = 1;
				MonCtrl.preserveQueue(false);
				if (play_mode != 34 && play_mode != 41) {
					play_mode = 35;
					MonCtrl.mPlayMode = 0;
					MonCtrl.playTime = 0;
					MonCtrl.startService(eachParm[current_channel_number - 1], MonCtrl.mPlayMode);
				} else {
					play_mode = 34;
					MonCtrl.mPlayMode = 1;
					if (img_time > 0) {
						MonCtrl.playTime = (int) (img_time / 1000);
						MonCtrl.mplayTime = (int) (img_time % 1000);
					}
					else
						MonCtrl.playTime = 0;
					
					// The speed is sent as the signed table value, so index 9 sends 4.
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

	/**
	 * Replaces the controller with one for a single channel using parm. A failed login is reported
	 * for channel 1 and closes the screen.
	 */
	private void startSingleChannel_Conn() {	
		if(MonCtrl != null) {
			stopService();
		}
		MonCtrl = new PlaybackNetCtrl(parm);
		PlaybackNetCtrl currMonCtrl = MonCtrl;
		currMonCtrl.onepage_ch_count = 1;
		currMonCtrl.curr_page = cur_page;
		currMonCtrl.image_decoder = new ImageDecoder[currMonCtrl.onepage_ch_count];
		currMonCtrl.eachParm = new JWebEyeParm[currMonCtrl.onepage_ch_count];
		currMonCtrl.eachParm[0] = parm;
		currMonCtrl.callActivity = this;
		if(currMonCtrl.Login() != 0){
			MonCtrl = null;
			if(eachParm[current_channel_number - 1].channelNum == 1){
				connectionfailhandler.obtainMessage(3, eachParm[current_channel_number - 1].channelNum, -1, null).sendToTarget();
			}
			finish();
		}
	}

	/**
	 * Single view only: applies the stream descriptor that matches currentStream and recomputes
	 * the rectangle.
	 */
	private void processStartMsg(){
		if(this.single_channel == 1) {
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
	
	/**
	 * 0 picks the high stream, any other value the low one.
	 */
	public void setStreamInfo(int stream_mode) {
		if(stream_mode == 0) {
			streamChange(0, false);
		} else {
			streamChange(1, false);
		}
	}


    /**
     * Stream button for the single view only: disabled and grey when there is no second stream,
     * otherwise labelled with the current stream. Hidden in the grid.
     */
    private void setStreamBtnTxt() {
        btnstream = (Button) findViewById(R.id.btnstream);
        if (single_channel == 1) {
            if (!hasSecondStream) {
                btnstream.setText(R.string.Stream_high);
                btnstream.setEnabled(false);
                btnstream.setTextColor(Color.parseColor("#828282"));
            } else {
                btnstream.setEnabled(true);
                btnstream.setTextColor(Color.parseColor("#FFFFFF"));
                if (currentStream == 1)
                    btnstream.setText(R.string.Stream_low);
                else
                    btnstream.setText(R.string.Stream_high);
            }
        } else {
            btnstream.setVisibility(View.GONE);
        }
    }

    /**
     * Switches streams; the grid is forced to stream 1. The controller is stopped, the rectangles
     * recomputed, the descriptor applied and audio stopped. Streaming then restarts in the same
     * mode and zoom is reset.
     */
    private void streamChange(int stream_info, boolean b) {

        int targetStream = 0;

        Log.d("WebEye_ActChannelPicker_PB", "streamChange [" + stream_info + "]");

        bStreamChanged = true;

        if (stream_info >= 0) {
            try {
                currentStream = stream_info;
                if (currentStream == -1)
                    return;

                if (single_channel == 1) {
                    targetStream = currentStream;
                } else {
                    targetStream = 1;
                    currentStream = 1;
                }

                MonCtrl.stopService();

                setStreamBtnTxt();

                if (single_channel == 1) {
                    setRectServiceChannel(parm);
                } else {
                    for (int i = 0; i < cnt_channel_onepage; i++) {
                        setRect(eachParm[i]);
                    }
                }

                if (currentStream == 1) {
                    MonCtrl.targetStream = 0;
                    parm.setStreamInfo(parm.playbackstream2);
                } else {
                    MonCtrl.targetStream = 1;
                    parm.setStreamInfo(parm.playbackstream1);
                }

                if (isAudioOn == true) {
                    stopAudio();
                    setAudioIcon(0);
                }
                MonCtrl.startService(parm, MonCtrl.mPlayMode);

                if (src != null)
                    dZoomInit();
                else
                    dZoom_useable = false;

            } catch (Exception e) {
                Log.e("WebEye_ActChannelPicker_PB", "empty monitor : 이건 아마도 actMonitor가 없어졌는데, 이쪽으로 콜백이 들어오는 경우 같음");
            }
        }
    }


    /**
     * Resets zoom to the whole frame and records the screen size. It reads src, so callers check
     * src for null first.
     */
    public void dZoomInit() {
        Log.d("WebEye_ActChannelPicker_PB", "dZoomInit()");
        img_x = 0;
        img_y = 0;
        setRectServiceChannel(parm);
        img_width = src.width();
        img_height = src.height();

        display_width = display.getWidth();
        display_height = display.getHeight();
        dZoom_useable = true;
        is_zoomed = false;
        zoomed_image = null;
    }

    /**
     * Single-view swipe between channels while not zoomed: horizontal travel over 120 px, vertical
     * under 250 px, and speed over 200 px per second (travel times 1000 divided by elapsed ms).
     * Left goes to the next channel and right to the previous, wrapping around and skipping
     * disabled channels.
     */
    public void dZoom_onFling(MotionEvent event) {
        if (dZoom_useable == false)
            return;

        if (!is_zoomed) {
            int fling_sens = 120;
            int speed_sens = 200;
            int y_move_sens = 250;
            float speed;
            float dist = (event.getX() - startX) * 1000;
            float time = System.currentTimeMillis() - startMSec;

            try {
                speed = dist / time;
                if (Math.abs(startY - event.getY()) <= y_move_sens) {
                    if (startX - event.getX() > fling_sens && Math.abs(speed) > speed_sens) {// Left drag
                        if (PTZmode == 3) {
                            parm.channelNum++;
                            if (parm.channelNum > cnt_channel)
                                parm.channelNum = 1;

                            if (isAudioOn == true) {
                                stopAudio();
                                setAudioIcon(0);
                                Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_LONG).show();
                            }

                            if (parm.win_dvr == 2) {
                                int tmp_ch = parm.channelNum;
                                while (ChannelEnable(tmp_ch) != true) {
                                    tmp_ch++;
                                    if (tmp_ch > cnt_channel) {
                                        parm.channelNum--;
                                        dZoom_fling = 20;
                                        return;
                                    }
                                }
                                parm.channelNum = tmp_ch;
                            }

                            // Tile mapping as in the grid fling handler.
                            int cntDisplayChannel = 0;
                            if (single_channel == 1) {
                                if (cur_page > 0 && 1 == parm.channelNum) {
                                    cntDisplayChannel = 1;
                                    parm.channelNum = cur_page * cnt_channel_onepage + 1;
                                } else if ((cur_page + 1) * cnt_channel_onepage < parm.channelNum) {
                                    cntDisplayChannel = (parm.channelNum) - (cur_page + 1) * cnt_channel_onepage;
                                    parm.channelNum = cur_page * cnt_channel_onepage + 1;
                                } else {
                                    cntDisplayChannel = cnt_channel_onepage - ((cur_page + 1) * cnt_channel_onepage - parm.channelNum);
                                }
                                current_channel_number = parm.channelNum;
                                mDivisionText = String.format("CH %d", parm.channelNum);
                                swipe_YN = true;

                                if (Utility.this_pkname.equals("WG_KPS"))
                                    displayServiceChannel(null, true, current_channel_number, 0, 0, false);
                                else
                                    displayServiceChannel(gia.myImage[cntDisplayChannel - 1], true, current_channel_number, 0, 0, false);

                                startSingleChannel(parm.channelNum);
                                Log.e("WebEye_ActChannelPicker_PB", "PCW_V44 : dZoom_onFling");
                            }
                            closeStreamMenu();

                            dZoom_fling = 20;
                        }

                    } else if (event.getX() - startX > fling_sens && Math.abs(speed) > speed_sens) {// right drag
                        if (PTZmode == 3) {
                            parm.channelNum--;
                            if (parm.channelNum <= 0)
                                parm.channelNum = cnt_channel;

                            if (isAudioOn == true) {
                                stopAudio();
                                setAudioIcon(0);
                                Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_LONG).show();
                            }
                            if (parm.win_dvr == 2) {
                                int tmp_ch = parm.channelNum;
                                while (ChannelEnable(tmp_ch) != true) {
                                    tmp_ch--;
                                    if (tmp_ch <= 0) {
                                        parm.channelNum++;
                                        dZoom_fling = 20;
                                        return;
                                    }
                                }
                                parm.channelNum = tmp_ch;
                            }

                            int cntDisplayChannel = 1;
                            if (single_channel == 1) {
                                if (cur_page == 0 && cnt_channel == parm.channelNum) {
                                    cntDisplayChannel = cnt_channel_onepage;
                                    parm.channelNum = cntDisplayChannel;
                                } else if (cur_page * cnt_channel_onepage + 1 > parm.channelNum) {
                                    cntDisplayChannel = cnt_channel_onepage;
                                    parm.channelNum = cur_page * cntDisplayChannel + cntDisplayChannel;
                                } else {
                                    cntDisplayChannel = cnt_channel_onepage - ((cur_page + 1) * cnt_channel_onepage - parm.channelNum);
                                }

                                current_channel_number = parm.channelNum;
                                mDivisionText = String.format("CH %d", parm.channelNum);
                                swipe_YN = true;

                                if (Utility.this_pkname.equals("WG_KPS"))
                                    displayServiceChannel(null, true, current_channel_number, 0, 0, false);
                                else
                                    displayServiceChannel(gia.myImage[cntDisplayChannel - 1], true, current_channel_number, 0, 0, false);

                                startSingleChannel(parm.channelNum);
                                Log.e("WebEye_ActChannelPicker_PB", "PCW_V44 : dZoom_onFling 2");
                            }
                            closeStreamMenu();
                            dZoom_fling = 20;
                        }
                    }

                    if (dZoom_fling == 21 || dZoom_fling == 22)
                        startAudio();
                }

            } catch (Exception e) {
                WebEye.NSLog.e("WebEye_ActChannelPicker_PB", "dZoom onFling Exception", e);
            }
        }
    }

    /**
     * Zoom minimap, shown during gestures: the whole frame at quarter size in the top-left of dst,
     * inset by 1% of the screen width, with a red box around the crop. For dst 1280x720 and a
     * 960x540 crop at 480,270 of a 1920x1080 frame, the box is 160x90 at 80,45 inside the minimap.
     */
    public void drawZoomMap(Canvas canvas) {
        try {

            if (dZoom_mode == 10)
                return;

            int gap = (int) (display_width/100);
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            if( canvas == null ){return;}
            paint.setStyle(Paint.Style.STROKE);
            paint.setAlpha(153); // 60% of 255
            Rect destImageCopy = new Rect(dst.left+gap, dst.top+gap, dst.width()/4 + dst.left+gap, dst.height()/4+dst.top+gap);
            canvas.drawBitmap(image, src, destImageCopy, paint);
            paint.setARGB(255, 255, 0, 0);
            int i = (int)(destImageCopy.left + img_x * destImageCopy.width() / src.width()); // left
            int j = (int)(destImageCopy.top + img_y * destImageCopy.height() / src.height()); // top
            int k = (int)(img_width * dst.width()/ src.width() / 4);
            int l =  (int)(img_height * dst.height() / src.height() / 4);
            canvas.drawRect(new Rect(i, j, i+k, j+l), paint); // up_left
        }catch(NullPointerException e){
            e.printStackTrace();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stream start callback: refreshes the stream button and the single view's channel text.
     */
    public void onFrameStart() {
        if (bDraw == false)
            bDraw = true;

        this.runOnUiThread(new Thread(new Runnable() {
            public void run() {
                setStreamBtnTxt();
            }
        }));
        if (single_channel == 1)
            mDivisionText = String.format("CH %d", parm.channelNum);
    }


    /**
     * Range menu ids 1 to 7: 5m, 10m, 30m, 1h, 6h, 12h and 24h.
     */
    private void initializeRangeMenu() {

        if (menuRange == null) {
            menuRange = new QuickAction(ChannelPicker_Playback.this, 1);
        }

        ActionItem nextItem = new ActionItem(1, "5m", null);
        menuRange.addActionItem(nextItem);
        ActionItem prevItem = new ActionItem(2, "10m", null);
        menuRange.addActionItem(prevItem);
        ActionItem editItem = new ActionItem(3, "30m", null);
        menuRange.addActionItem(editItem);
        ActionItem deleteItem = new ActionItem(4, "1h", null);
        menuRange.addActionItem(deleteItem);
        ActionItem edit = new ActionItem(5, "6h", null);
        menuRange.addActionItem(edit);
        ActionItem delete = new ActionItem(6, "12h", null);
        menuRange.addActionItem(delete);
        ActionItem day = new ActionItem(7, "24h", null);
        menuRange.addActionItem(day);
        menuRange.setOnActionItemClickListener(menuRange_Clicked);
    }


    private QuickAction.OnActionItemClickListener menuRange_Clicked;

    /**
     * Sets the window length in seconds. Ranges under 24h are centred on the clock, so 5m starts
     * 150 s before it; 24h or an unknown id gives start 0, the whole day. With bApplyUI false the
     * views are left alone.
     */
    private void changeSeekRange(final int actionId, final boolean bApplyUI) {
        String range_text = "";
        switch (actionId) {
            case 1:
                seek_range = 300;
                range_text = "5m";
                break;
            case 2:
                seek_range = 600;
                range_text = "10m";
                break;
            case 3:
                seek_range = 1800;
                range_text = "30m";
                break;
            case 4:
                seek_range = 3600;
                range_text = "1h";
                break;
            case 5:
                seek_range = 21600;
                range_text = "6h";
                break;
            case 6:
                seek_range = 43200;
                range_text = "12h";
                break;
            case 7:
                seek_range = 86400;
                range_text = "24h";
                break;
            default:
                seek_range = 0;
                break;
        }

        if (actionId < 7) {
            seek_start_time = g_ui_current_time - (seek_range * 1000 / 2);
        } else {
            seek_start_time = 0;
        }

        if (bApplyUI == false)
            return;

        mySeekbar.setMax((int) seek_range);
        mySeekbar.setProgress(setSeekbarTimeValue());
        btnRange.setText(range_text);
        setSeekRangeText();
    }

    /**
     * Moves the window forward by its length and updates the labels on the main thread.
     */
    private void changeNextTimeRange() {
        seek_start_time += (seek_range * 1000);
        this.runOnUiThread(new Thread(new Runnable() {
            public void run() {
                setSeekRangeText();
            }
        }));
    }

    private void changePrevTimeRange() {
        seek_start_time -= (seek_range * 1000);
        this.runOnUiThread(new Thread(new Runnable() {
            public void run() {
                setSeekRangeText();
            }
        }));
    }

    /**
     * Labels both ends of the window, or 00:00:00 and 23:59:59 for the whole day.
     */
    private void setSeekRangeText() {
        int startHour = 0;
        int endHour = 0;
        int startMin = 0;
        int endMin = 0;
        int startSec = 0;
        int endSec = 0;

        if (seek_start_time == 0) {
            textStart.setText("00:00:00");
            textEnd.setText("23:59:59");
        } else {
            Date startTime = new Date(seek_start_time);
            Date endTime = new Date(seek_start_time + (seek_range * 1000));
            Calendar calStart = Calendar.getInstance();
            Calendar calEnd = Calendar.getInstance();

            calStart.setTime(startTime);
            calEnd.setTime(endTime);
            startHour = calStart.get(Calendar.HOUR_OF_DAY);
            endHour = calEnd.get(Calendar.HOUR_OF_DAY);
            startMin = calStart.get(Calendar.MINUTE);
            endMin = calEnd.get(Calendar.MINUTE);
            startSec = calStart.get(Calendar.SECOND);
            endSec = calEnd.get(Calendar.SECOND);
            textStart.setText(String.format("%02d:%02d:%02d", startHour, startMin, startSec));
            textEnd.setText(String.format("%02d:%02d:%02d", endHour, endMin, endSec));
        }

    }

    /**
     * Thumb position in seconds: the clock's seconds since midnight minus the window start's
     * seconds since midnight, so 10:03:00 with start 10:00:00 gives 180. In step modes it also
     * refreshes the time text.
     */
    private int setSeekbarTimeValue() {
        int startHour = 0;
        int startMin = 0;
        int startSec = 0;
        int currHour = 0;
        int currMin = 0;
        int currSec = 0;
        int progressSecond = 0;

        Date currTime = new Date(g_ui_current_time);
        Calendar calCurrTime = Calendar.getInstance();
        calCurrTime.setTime(currTime);
        currHour = calCurrTime.get(Calendar.HOUR_OF_DAY);
        currMin = calCurrTime.get(Calendar.MINUTE);
        currSec = calCurrTime.get(Calendar.SECOND);

        progressSecond = (currHour * 60 * 60) + (currMin * 60) + currSec;

        if (seek_start_time != 0) {
            Date startTime = new Date(seek_start_time);
            Calendar calStart = Calendar.getInstance();
            calStart.setTime(startTime);

            startHour = calStart.get(Calendar.HOUR_OF_DAY);
            startMin = calStart.get(Calendar.MINUTE);
            startSec = calStart.get(Calendar.SECOND);

            progressSecond = progressSecond - ((startHour * 60 * 60) + (startMin * 60) + startSec);
        }

        if (play_mode == 35 || play_mode == 42) {
            this.runOnUiThread(new Thread(new Runnable() {
                public void run() {
                    settimeText(String.valueOf(current_channel_number), img_time);
                }
            }));
        }

        return progressSecond;
    }


    /**
     * Left button. Running: one speed index slower, except that any forward speed drops straight
     * to -1x (index 6); 4x goes to -1x and -2x to -4x, and reaching -1x clears the queue. Step:
     * requests one step back, at 900 ms into the previous second.
     */
    public void btnBottom1(View v) {
        if (MonCtrl == null)
            return;

        MonCtrl.binit = false;
        if (play_mode == 34 || play_mode == 41) {
            if (playspeed - 1 < 0) {
                playspeed = 0;
            } else {
                playspeed = playspeed - 1;
            }

            if (playspeed >= 7) {
                playspeed = 6;
            }

            current_speed = speed[playspeed];
            str_speed = current_speed + "";

            if (current_speed == -1) {
                MonCtrl.clearQueue();
            }

            if (isAudioOn) {
                stopAudio();
                setAudioIcon(0);
            }

            if (MonCtrl.isChannelPicker == true)
                MonCtrl.playTime = (int) (img_time / 1000);

            MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false, current_speed);

        } else if (play_mode == 35 || play_mode == 42) {

            MonCtrl.mPlayMode = 0;
            MonCtrl.preserveQueue(false);
            MonCtrl.clearQueue();

            MonCtrl.playTime = (int) (img_time / 1000) - 1;
            MonCtrl.mplayTime = 900;

            if (single_channel == 1)
                setLayout(30);
            else
                setLayout(40);

            MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
            Log.e("WebEye_ActChannelPicker_PB", "req backward one");

        }

    }

    /**
     * Middle button, toggling between running and step. To step: mode 0 at time 0. To running:
     * mode 1 at 1x from img_time, or from time 0 while the decoder still holds frames.
     */
    public void btnBottom2(View v) {
        if (MonCtrl == null)
            return;

        if (play_mode == 34 || play_mode == 41) {
            MonCtrl.binit = false;
            MonCtrl.mPlayMode = 0;
            MonCtrl.playTime = 0;

            if (single_channel == 1) {
                play_mode = 35;
                setLayout(30);
            } else {
                play_mode = 42;
                setLayout(40);
            }

            MonCtrl.preserveQueue(false);
            if (isAudioOn) {
                stopAudio();
                setAudioIcon(0);
            }

            MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);

        } else if (play_mode == 35 || play_mode == 42) {
            MonCtrl.mPlayMode = 1;

            MonCtrl.binit = true;

            if (MonCtrl.image_decoder[0] != null && MonCtrl.image_decoder[0].QueueSize() > 0) {
                MonCtrl.playTime = 0;
            } else {
                MonCtrl.playTime = (int) (img_time / 1000);
                MonCtrl.mplayTime = (int) (img_time % 1000);
            }

            playspeed = 7;
            current_speed = speed[playspeed];
            str_speed = current_speed + "";

            if (single_channel == 1) {
                play_mode = 34;
                setLayout(30);
            } else {
                play_mode = 41;
                setLayout(40);
            }

            MonCtrl.preserveQueue(false);
            if (isAudioOn) {
                stopAudio();
                setAudioIcon(0);
            }

            MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false, current_speed);
        }
    }


    /**
     * Right button. Running: one index faster, except that any reverse speed jumps to 1x (index
     * 7), capped at 64x; reaching 1x clears the queue. Step: requests the next second.
     */
    public void btnBottom3(View v) {
        if (MonCtrl == null)
            return;

        MonCtrl.binit = false;
        if (play_mode == 34 || play_mode == 41) {
            int[] speed = {-64, -32, -16, -8, -4, -2, -1, 1, 2, 4, 8, 16, 32, 64};
            if (playspeed + 1 > 13) {
                playspeed = 13;
            } else {
                playspeed = playspeed + 1;
            }
            if (playspeed <= 6) {
                playspeed = 7;
            }
            current_speed = speed[playspeed];
            str_speed = current_speed + "";

            if (current_speed == 1)
                MonCtrl.clearQueue();

            if (isAudioOn) {
                stopAudio();
                setAudioIcon(0);
            }

            if (MonCtrl.isChannelPicker == true)
                MonCtrl.playTime = (int) (img_time / 1000);

            MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false, current_speed);

        } else if (play_mode == 35 || play_mode == 42) {

            MonCtrl.preserveQueue(false);
            if (MonCtrl.image_decoder[0] != null && MonCtrl.image_decoder[0].QueueSize() > 0) {
                MonCtrl.mPlayMode = 0;
                MonCtrl.clearQueue();

                MonCtrl.playTime = (int) (img_time / 1000) + 1;
                MonCtrl.mplayTime = 0;

                MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
            } else {
                MonCtrl.mPlayMode = 0;
                MonCtrl.playTime = (int) (img_time / 1000) + 1;
                MonCtrl.mplayTime = 0;

                MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
            }
        }


        if (single_channel == 1)
            setLayout(30);
        else
            setLayout(40);
    }


    /**
     * Snapshot of what is on screen: the single frame, each grid tile, or each visible texture
     * tile. Texture slots map to channels as in startService, and the loop stops at the first
     * channel past the last one.
     */
    public void btnBottomShot(View v) {

        if (single_channel == 1) // single_channel
            createExternalStoragePublicPicture(true);
        else {
            if (!bUseHWDecode) {
                for (int i = 0; i < cnt_channel_onepage; i++)
                    createExternalStoragePublicPicture_Multi(true, eachParm[i], i);
            } else {
                int channelCount = cnt_channel_onepage;
                int startPosition = curDivIndex * hw_currOnepageCount;
                int onePageCount = hw_currOnepageCount;

                // the per-page count is capped at cnt_channel_onepage
                if (onePageCount > channelCount)
                    onePageCount = channelCount;

                int page = hw_maxOnepageCount;
                for (int i = 0; i < page; i++) {
                    int channel = startPosition + i;
                    int position = channel % onePageCount;
                    int current_num = i + 1;

                    if (eachParm.length > channel && position >= 0 && position < onePageCount) {
                        // 2 split
                        if (hw_columnCount == 2) {
                            if (current_num == 1 || current_num == 2) {
                                createExternalStoragePublicPicture_Multi_Texture(true, eachParm[channel], i);
                            }
                            if (current_num == 5 || current_num == 6) {
                                createExternalStoragePublicPicture_Multi_Texture(true, eachParm[channel - 2], i);
                            }
                        }
                        // 3 split
                        else if (hw_columnCount == 3) {
                            if (current_num == 1 || current_num == 2 || current_num == 3) {
                                createExternalStoragePublicPicture_Multi_Texture(true, eachParm[channel], i);
                            }
                            if (current_num == 5 || current_num == 6 || current_num == 7) {
                                createExternalStoragePublicPicture_Multi_Texture(true, eachParm[channel - 1], i);
                            }
                            if (current_num == 9 || current_num == 10 || current_num == 11) {
                                createExternalStoragePublicPicture_Multi_Texture(true, eachParm[channel - 2], i);
                            }
                        }
                        // 4 split
                        else if (hw_columnCount == 4) {
                            createExternalStoragePublicPicture_Multi_Texture(true, eachParm[channel], i);
                        }
                    } else
                        break;
                }
            }
        }
    }

    /**
     * Leaves playback for the live screen chosen by the launch code: 2 is refused, 100 reopens a
     * monitor screen, and 1 and 3 reopen the channel picker, clearing the screens above it.
     */
    public void btnBottom4(View v) {
        if (MonCtrl != null)
            MonCtrl.onDisconnect();
        if (isAudioOn) {
            removeAudio();
            setAudioIcon(0);
        }

        if (channel_picker == 2) {
            Toast.makeText(getApplicationContext(), getString(R.string.unsupporting_returning),
                    Toast.LENGTH_LONG).show();
            return;
        } else if (channel_picker == 100) { // Monitor로 복귀
            Intent returnIntent = null;
            if (parm.win_dvr == 3)
                returnIntent = new Intent(mypoint, ActMonitorP2P.class);
            else {
                if (getString(R.string.app_staticname).equals("WG_EBELL") ||
                        getString(R.string.app_staticname).equals("WG_MARTEYE")) {
                    returnIntent = new Intent(mypoint, ChannelPicker.class);
                    returnIntent.putExtra("startFlag", 1);
                } else
                    returnIntent = new Intent(mypoint, ActMonitor.class);
            }
            returnIntent.putExtra("bssluse", parm.bSSL);

            returnIntent.putExtra("add_alias", parm.alias);
            returnIntent.putExtra("add_ip", parm.address);
            returnIntent.putExtra("add_port", Integer.toString(parm.port));
            returnIntent.putExtra("add_id", parm.username);
            returnIntent.putExtra("add_pw", parm.password);
            returnIntent.putExtra("win_dvr", parm.win_dvr);
            returnIntent.putExtra("add_serial", parm.serial);
            returnIntent.putExtra("channelNum", parm.channelNum);
            returnIntent.putExtra("channel_enable", channel_enable);
            returnIntent.putExtra("cnt_channel", Integer.toString(parm.cnt_channel));
            returnIntent.putExtra("channel_picker", 100);
            if (parm.magicNum != null)
                returnIntent.putExtra("add_magic", parm.magicNum);
            else
                WebEye.NSLog.w("Listener", "magic number is null");
            returnIntent.setPackage(Utility.webEyePackageName(getApplicationContext()));

            startActivity(returnIntent);
            this.finish();
        } else if (channel_picker == 1 || channel_picker == 3) // channelpicker로 복귀
        {
            Intent returnIntent = new Intent(this, ChannelPicker.class);

            returnIntent.putExtra("bssluse", parm.bSSL);
            returnIntent.putExtra("add_alias", parm.alias);
            returnIntent.putExtra("add_ip", parm.address);
            returnIntent.putExtra("add_port", Integer.toString(parm.port));
            returnIntent.putExtra("add_id", parm.username);
            returnIntent.putExtra("add_pw", parm.password);
            returnIntent.putExtra("win_dvr", parm.win_dvr);
            returnIntent.putExtra("add_serial", parm.serial);
            returnIntent.putExtra("cnt_channel", Integer.toString(ori_cnt_channel));
            returnIntent.putExtra("channel_enable", channel_enable);
            returnIntent.putExtra("channel_picker", 1);

            Bundle bundle = new Bundle();
            bundle.putParcelable("playbackStream1", parm.playbackstream1);
            bundle.putParcelable("playbackStream2", parm.playbackstream2);
            returnIntent.putExtra("bundle", bundle);
            returnIntent.putExtra("bLandScape", bLandscape);
            returnIntent.putExtra("channelNum", parm.channelNum);

            if (parm.magicNum != null)
                returnIntent.putExtra("add_magic", parm.magicNum);
            else
                WebEye.NSLog.w("Listener", "magic number is null");
            returnIntent.putExtra("startFlag", 1);
            int service_channel = SharedPreference.getIntSharedPreference(mypoint, "SERVICE_CHANNEL_SETTING", 0);
            if (service_channel == 0)
                returnIntent.putExtra("service_channel", 1);
            else
                returnIntent.putExtra("service_channel", service_channel);

            returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            returnIntent.setPackage(Utility.webEyePackageName(getApplicationContext()));
            startActivity(returnIntent);
            this.finish();
        }
    }

    /**
     * Opens the recording calendar; it needs a known time and a non-empty recording log. When the
     * real display is larger than the app area, the dialog position is offset: app 1080x1794 on a
     * real 1080x1920 display gives x 1017 and y 1668.
     */
    public void btnBottom5(View v) {

        if (play_mode != 34)
            {}
        if (img_time < 0)
            {
                Toast.makeText(getApplicationContext(), R.string.empty_playtime, Toast.LENGTH_LONG)
                        .show();
                return;
            }

        if (MonCtrl.monLog.size() == 0)		// 재생날자 없으면 사용 불가능
        {
            Toast.makeText(getApplicationContext(), R.string.empty_pb_log, Toast.LENGTH_LONG).show();
            return;
        }

        int x = -1, y = -1;

        if (Build.VERSION.SDK_INT >= 17) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int MY_SCREEN_WIDTH_Temp = dm.heightPixels;
            int MY_SCREEN_HEIGHT_Temp = dm.widthPixels;

            getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            int MY_SCREEN_WIDTH_Temp1 = dm.heightPixels;
            int MY_SCREEN_HEIGHT_Temp1 = dm.widthPixels;

            int FixW = 0;
            int FixH = 0;

            if (MY_SCREEN_WIDTH_Temp1 != MY_SCREEN_WIDTH_Temp || MY_SCREEN_HEIGHT_Temp1 != MY_SCREEN_HEIGHT_Temp) {
                FixW = MY_SCREEN_WIDTH_Temp1 - MY_SCREEN_WIDTH_Temp;
                FixH = MY_SCREEN_HEIGHT_Temp1 - MY_SCREEN_HEIGHT_Temp;

                if (FixH == 0) { // 소프트키 아래쪽
                    x = MY_SCREEN_HEIGHT_Temp - (FixW / 2);
                    y = MY_SCREEN_WIDTH_Temp - FixW;
                } else {
                    x = MY_SCREEN_HEIGHT_Temp - (FixH / 2);
                    y = MY_SCREEN_WIDTH_Temp - FixH;
                }
            }
        }
        nCheck = 0;
        gsCalendarDlg calDlg = new gsCalendarDlg(this, MonCtrl.monLog, x, y);
        calDlg.setOnDismissListener(mypoint);
        calDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (!autoCalendarRefresh) {
                    isCalenderOn = false; // for calendar dlg
                } else {
                    autoCalendarRefresh = false;
                }
            }
        });

        calDlg.show();
        tempDialog = calDlg;
        isCalenderOn = true; // for calendar dlg
    }

    /**
     * Saves the single frame as a JPEG under Pictures/<app name>, named address or alias, _Ch and
     * the channel, then _yyMMddHHmmss. The shape is corrected as in RefreshRect, then the sound
     * plays, a toast shows and the media scanner is told. The file path is returned either way.
     */
    private String createExternalStoragePublicPicture(boolean bShowToast) {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
        Date date = new Date();
        StringBuffer filename = new StringBuffer();

        dateFormat.format(date, filename, new FieldPosition(0));

        String fileName = null;
        if (parm.win_dvr == 0)
            fileName = parm.address.trim() + "_Ch" + parm.channelNum + "_" + filename.toString() + ".jpg";
        else
            fileName = parm.alias.trim() + "_Ch" + parm.channelNum + "_" + filename.toString() + ".jpg";
        File folder = new File(path.getAbsolutePath() + "/" + mypoint.getString(R.string.app_name));

        path.mkdirs();
        folder.mkdir();
        File myFile = new File(folder, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(myFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);

            try {

                boolean bScaling = false;
                synchronized (image) {
                    int w = image.getWidth();
                    int h = image.getHeight();

                    if (w > (h * 2)) {
                        h = h * 2;
                        bScaling = true;
                    }
                    if (w < h) {
                        w = w * 2;
                        bScaling = true;
                    }
                    if (bScaling == true) {
                        Bitmap.createScaledBitmap(image, w, h, true)
                                .compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    } else
                        image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
                    if (bShowToast == true) {
                        pool.play(sound_id, 1, 1, 0, 0, 1);
                        String temp = getString(R.string.The_screen_is_saved_in_the_photo_album) + "\n" + folder;
                        Toast.makeText(getApplicationContext(), temp, Toast.LENGTH_LONG).show();
                    }
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(myFile);
                    mediaScanIntent.setData(contentUri);
                    this.sendBroadcast(mediaScanIntent);

                    MediaScannerConnection.scanFile(this, new String[]{myFile.getAbsolutePath()},
                            null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                }
            } catch (Exception e) {
                Log.e("WebEye_ActChannelPicker_PB", "Exception : ", e);
                bos.close();
            }
        } catch (IOException e) {
            WebEye.NSLog.w("ExternalStorage", "Error writing " + myFile, e);
        }
        return myFile.toString();
    }


    private Toast mToast;

    /**
     * Grid tile version. The toast appears only for the tile whose channel equals the page size,
     * e.g. channel 16 with 16 per page.
     */
    private String createExternalStoragePublicPicture_Multi(boolean bShowToast, JWebEyeParm curparm, int multi_count) {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
        Date date = new Date();
        StringBuffer filename = new StringBuffer();

        dateFormat.format(date, filename, new FieldPosition(0));

        String fileName = null;
        if (curparm.win_dvr == 0)
            fileName = curparm.address.trim() + "_Ch" + curparm.channelNum + "_" + filename.toString() + ".jpg";
        else
            fileName = curparm.alias.trim() + "_Ch" + curparm.channelNum + "_" + filename.toString() + ".jpg";
        File folder = new File(path.getAbsolutePath() + "/" + mypoint.getString(R.string.app_name));

        path.mkdirs();
        folder.mkdir();
        File myFile = new File(folder, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(myFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);

            try {

                boolean bScaling = false;
                synchronized (gia.myImage[multi_count]) {
                    int w = gia.myImage[multi_count].getWidth();
                    int h = gia.myImage[multi_count].getHeight();

                    if (w > (h * 2)) {
                        h = h * 2;
                        bScaling = true;
                    }
                    if (w < h) {
                        w = w * 2;
                        bScaling = true;
                    }
                    if (bScaling == true) {
                        Bitmap.createScaledBitmap(gia.myImage[multi_count], w, h, true)
                                .compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    } else
                        gia.myImage[multi_count].compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
                    if (bShowToast == true) {
                        pool.play(sound_id, 1, 1, 0, 0, 1);
                        String temp = getString(R.string.The_screen_is_saved_in_the_photo_album) + "\n" + folder;

                        if (mToast == null)
                            mToast = Toast.makeText(getApplicationContext(), temp + "0", Toast.LENGTH_LONG);

                        mToast.setText(temp + " " + curparm.channelNum + " / " + cnt_channel_onepage);
                        if (curparm.channelNum == cnt_channel_onepage) {
                            mToast.show();
                        }
                    }

                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(myFile);
                    mediaScanIntent.setData(contentUri);
                    this.sendBroadcast(mediaScanIntent);

                    MediaScannerConnection.scanFile(this, new String[]{myFile.getAbsolutePath()},
                            null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                }
            } catch (Exception e) {
                Log.e("WebEye_ActChannelPicker_PB", "Exception : ", e);
                bos.close();
            }
        } catch (IOException e) {
            WebEye.NSLog.w("ExternalStorage", "Error writing " + myFile, e);
        }
        return myFile.toString();
    }

    /**
     * Texture tile version, capturing the tile with TextureView.getBitmap; the toast lists the
     * page's channel range.
     */
    private String createExternalStoragePublicPicture_Multi_Texture(boolean bShowToast, JWebEyeParm curparm, int multi_count) {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
        Date date = new Date();
        StringBuffer filename = new StringBuffer();

        dateFormat.format(date, filename, new FieldPosition(0));

        String fileName = null;
        if (curparm.win_dvr == 0)
            fileName = curparm.address.trim() + "_Ch" + curparm.channelNum + "_" + filename.toString() + ".jpg";
        else
            fileName = curparm.alias.trim() + "_Ch" + curparm.channelNum + "_" + filename.toString() + ".jpg";
        File folder = new File(path.getAbsolutePath() + "/" + mypoint.getString(R.string.app_name));

        path.mkdirs();
        folder.mkdir();
        File myFile = new File(folder, fileName);
        Bitmap source = Bitmap.createBitmap(hwVideoView[multi_count].getBitmap());

        try {
            FileOutputStream fos = new FileOutputStream(myFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);

            try {
                boolean bScaling = false;
                synchronized (source) {
                    int w = source.getWidth();
                    int h = source.getHeight();

                    if (w > (h * 2)) {
                        h = h * 2;
                        bScaling = true;
                    }
                    if (w < h) {
                        w = w * 2;
                        bScaling = true;
                    }
                    if (bScaling == true) {
                        Bitmap.createScaledBitmap(source, w, h, true)
                                .compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    } else
                        source.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
                    if (bShowToast) {
                        pool.play(sound_id, 1, 1, 0, 0, 1);

                        String temp = getString(R.string.The_screen_is_saved_in_the_photo_album) + "\n" + folder;

                        if (mToast == null)
                            mToast = Toast.makeText(getApplicationContext(), temp + "0", Toast.LENGTH_LONG);

                        int sChan = (curDivIndex * hw_currOnepageCount);
                        int eChan = sChan + hw_currOnepageCount;

                        mToast.setText(temp + " " + getString(R.string.Channel_) + " " + (sChan + 1) + "~" + eChan);
                        if (curparm.channelNum == eChan) {
                            mToast.show();
                        }

                    }

                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(myFile);
                    mediaScanIntent.setData(contentUri);
                    this.sendBroadcast(mediaScanIntent);

                    MediaScannerConnection.scanFile(this, new String[]{myFile.getAbsolutePath()},
                            null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                }
            } catch (Exception e) {
                Log.e("WebEye_ActChannelPicker_PB", "Exception : ", e);
                bos.close();
            }
        } catch (IOException e) {
            WebEye.NSLog.w("ExternalStorage", "Error writing " + myFile, e);
        }
        return myFile.toString();
    }









    /**
     * Audio on: sends the audio request, resets the player's queue and plays.
     */
    public void startAudio() {
        if (MonCtrl != null) {
            isAudioOn = true;
            MonCtrl.sendVideoRequestBodyAudio(MonCtrl.mPlayMode, false);
            MonCtrl.myAudioPlayer.resetQueue();
            MonCtrl.myAudioPlayer.PlayPB();
        }
    }

    /**
     * Audio off: stops the player and sends the video-only request again.
     */
    public void stopAudio() {
        if (MonCtrl != null) {
            isAudioOn = false;
            MonCtrl.myAudioPlayer.Stop_PB();
            MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
        }
    }

    /**
     * Stops the player without sending a request, used when leaving the screen.
     */
    public void removeAudio() {
        if (MonCtrl != null) {
            isAudioOn = false;
            MonCtrl.myAudioPlayer.Stop();
        }
    }

    public void setAudioIcon(int checker) {
        if (checker == 1) {
            btn6.setImageResource(R.drawable.btn_sound_on);

        } else {
            btn6.setImageResource(R.drawable.btn_sound_off);
        }
    }

    /**
     * Audio toggle, only in single running mode 34. Sound support comes from the controller, per
     * channel in the multi case, and audio starts only at 1x.
     */
    public void btnBottom6(View v) {
        int temp = 0;
        if (play_mode == 34) {
            if (single_channel == 1) { // Single Model
                if (MonCtrl == null)
                    return;
                else if (MonCtrl.isSoundAble == 0)
                    return;
                else
                    temp = MonCtrl.isSoundAble;
            } else { // Multi Model
                if (MonCtrl == null)
                    return;
                else if (MonCtrl.soundSurport.size() == 0)
                    return;

                // Each entry pairs a channel with its sound support, both as strings.
                for (int i = 0; i < MonCtrl.soundSurport.size(); i++) {
                    if (Integer.parseInt(MonCtrl.soundSurport.get(i).first) == current_channel_number) {
                        temp = Integer.parseInt(MonCtrl.soundSurport.get(i).second);
                        break;
                    }
                }
            }

            if (temp == 1 && !isAudioOn) {
                if (playspeed != 7) { // audio only at the default play speed
                    Toast.makeText(getApplicationContext(), R.string.default_play_speed, Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(getApplicationContext(), R.string.audio_start, Toast.LENGTH_SHORT).show();
                startAudio();
                setAudioIcon(1);
            } else if (isAudioOn) {
                Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_SHORT).show();
                stopAudio();
                setAudioIcon(0);
            }

        } else if (play_mode == 35)
            Toast.makeText(getApplicationContext(), R.string.play_mode_only, Toast.LENGTH_SHORT).show();
    }


    // 달력이 Dismiss될 때 호출되는 부분
    @Override
    public void onDismiss(DialogInterface arg0) {
        gsCalendarDlg calDlg = (gsCalendarDlg) arg0;
        calDlg.getTime();
        int selection = calDlg.getSelect();
        // 1 시간 확인하고 재생하세요.
        // 2 cancel 했습니다.
        Calendar cal = calDlg.getCalendar();

        // Selection 1 applies the day: midnight goes into playback_time, and the old hour and
        // minute into playback_time_temp. The time dialog then finishes the jump.
        if (selection == 1) {
            if (nCheck != 0)
                return;
            nCheck = 1;
            Date date = new Date((cal.get(Calendar.YEAR) - 1900), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), playback_time.get(Calendar.HOUR_OF_DAY), playback_time.get(Calendar.MINUTE));
            Date date2 = new Date((cal.get(Calendar.YEAR) - 1900), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            playback_time_temp.setTime(date);
            playback_time.setTime(date2);
            Log.e("WebEye_ActChannelPicker_PB", "onTime TIME = " + playback_time.getTimeInMillis()); //Timestamp

            showDialog(2);
        }

        calDlg.cancel();
        isCalenderOn = false; // for calendar dlg
        tempDialog = null;
    }


	

	


	private boolean is_sub_view = false;










	
	// 타임체크 관련 전역변수 시작
	
	
	
	private LinearLayout videolayout4;
	
	/**
	 * Draws the loading image and clears single_load, so the next frame sets up zoom again.
	 */
	private void drawL2oading(SurfaceHolder mHolder, Canvas canvas, JWebEyeParm parameter){
		WebEye.NSLog.d("WebEye_ActChannelPicker_PB","drawL2oading()");
		if(scaled_loading != null && !scaled_loading.isRecycled()){
			synchronized (scaled_loading) {
				setBitmapSingle(scaled_loading,mHolder, canvas, parameter);
				single_load = false;
		  }
		}
	}
	
	/**
	 * Shows the no-video image over the single view; on a single-channel device, only when the
	 * channel has a signal.
	 */
	public void singleDrawNovideo(){
		try{
			Bitmap draw_novideo = null;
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
	 * channel is the 1-based tile slot, and values of 0 or below are ignored. Errors 1, 2 and 3 cover the
	 * overlay with the no-video image; any other value hides it.
	 */
	public void hwdecodeNovideo(int channel, int error){
		if(channel <= 0)
			return;
		int textSpace = (int)hwVideoSpace[0].getTextSize();
		TextureView videoView =  hwVideoView[channel - 1];
		ImageView imgVideo = hwVideoimageView[channel - 1];
		// The shared layout params are sized to fit below the label, only on the first call after
		// changeTextureViewSize.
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
        is_sub_view = true;
        showDialog(0);

	}
	
	/**
	 * Toggles channel names; the change shows at the next label update.
	 */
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
		// Before showing, nCheck resets so one choice can be applied, and the pickers show
		// playback_time's day or playback_time_temp's time.
		switch (id)
        {
            case 1:
            	DatePickerDialog datadialog = (DatePickerDialog) dialog;
            	if(datadialog.getButton(DatePickerDialog.BUTTON_POSITIVE) != null ){
                	datadialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setText(getString(R.string.time_picker_save));
                }
            	nCheck = 0;
            	datadialog.updateDate(playback_time.get(Calendar.YEAR), playback_time.get(Calendar.MONTH), playback_time.get(Calendar.DAY_OF_MONTH));
            	break;
            case 2:
            	TimePickerDialog dialog2 = (TimePickerDialog) dialog;
            	if(dialog2.getButton(TimePickerDialog.BUTTON_POSITIVE) != null ){
                	dialog2.getButton(TimePickerDialog.BUTTON_POSITIVE).setText(getString(R.string.time_picker_save));
                }
            	nCheck = 0;
            	dialog2.updateTime(playback_time_temp.get(Calendar.HOUR_OF_DAY), playback_time_temp.get(Calendar.MINUTE));
            	break;
        }
	}
	
	
	/**
	 * Texture grid buttons: 1x1 is hidden and 2x2, 3x3 and 4x4 are shown, then the page menu is
	 * built.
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
	
	/**
	 * Opens or closes the page menu, building it the first time.
	 */
	public void btnDivision(View button)
	{
		try{
		    if(menuDivision != null){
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

    /**
     * Collects tile surfaces and starts streaming once a page is complete. indx is the stream
     * index and iCh its position on the page, so indx 6 on page 1 with 4 per page gives 2. In the
     * grid only the page's last slot triggers the start. Then a first start logs in, an existing
     * controller restarts in running grid mode at 1x, and after onRestart a new controller logs
     * in.
     */
    public void startService(int indx, Surface surface){
        // The page size is capped at the tiles per page.
        int channelNumOfPage = (hw_currOnepageCount > cnt_channel_onepage) ? cnt_channel_onepage : hw_currOnepageCount;
        int iCh = indx - (curDivIndex * channelNumOfPage);
        if (iCh < 0 || iCh >= channelNumOfPage) return;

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
	 * Opens the separate playback screen for one channel with launch code 200, starting at
	 * img_time in seconds at 1x.
	 */
	private void openSinalgeChannelActivity(int channelNum){
		if(eachParm.length <= channelNum - 1)
			return;
		playspeed = 7;
		str_speed = "1";
		Intent intent = new Intent(mypoint, ActPlayback.class);
		intent.putExtra("bssluse", eachParm[channelNum - 1].bSSL);
		intent.putExtra("add_alias", eachParm[channelNum - 1].alias);
		intent.putExtra("add_ip", eachParm[channelNum - 1].address);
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
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
		startActivity(intent);

	}
	

	/**
	 * Binds tile slot initHwActiveLayout_index to the views named by index (frame<n>videoParent,
	 * ChannelText<n>, video<n>, video<n>space and frame<n>video) and installs the touch mapping.
	 * It is called once per slot, in order, and advances the slot counter.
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

    	// For one package name, a new hidden image view is added to the tile for the no-video
    	// overlay.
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
	
	/**
	 * Binds all 16 slots, then shows the current shape and resets the labels.
	 */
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
	 * The layout has 4 rows of 4 tiles. 2x2 shows slots 1, 2, 5 and 6 in rows 1 and 2; 3x3 shows
	 * slots 1 to 3, 5 to 7 and 9 to 11 in rows 1 to 3; 4x4 shows everything. The method ends with
	 * a grow animation.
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
	
	/**
	 * Plays the grow animation on the texture grid for 620 ms, on the main thread.
	 */
	private void setGridAnimation(final LinearLayout layout){		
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
	 * Reads the system status bar height resource; 0 when the resource is missing.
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
			clearTextureView();
			hwParent.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Paints every tile surface black.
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





	/**
	 * A SurfaceTexture that is detached from any GL context when it is created.
	 */
	public class MySurfaceTexture extends SurfaceTexture {
		public MySurfaceTexture(int texName)
		{
			super(texName);
			init();
		}

		private void init()
		{
			super.detachFromGLContext() ;
		}
	}






	// Clears the given SurfaceTexture to black through a temporary EGL context
	private void clearSurface(SurfaceTexture st)
	{
		if (st == null) {
			return;
		}

		// A temporary EGL context is made current on the SurfaceTexture, the surface is cleared
		// and swapped, and everything is torn down again.
		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		egl.eglInitialize(dpy, null);
		// An RGBA 8888 config that OpenGL ES 2 can render to.
		int[] configAttribs = {
				EGL10.EGL_RED_SIZE, 8,
				EGL10.EGL_GREEN_SIZE, 8,
				EGL10.EGL_BLUE_SIZE, 8,
				EGL10.EGL_ALPHA_SIZE, 8,
				EGL10.EGL_RENDERABLE_TYPE, 4 /* EGL_OPENGL_ES2_BIT */,
				EGL10.EGL_NONE, 0,
				EGL10.EGL_NONE
		};

		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		egl.eglChooseConfig(dpy, configAttribs, configs, 1, numConfigs);
		EGLConfig config = configs[0];

		int contextAttributes[] = {
				0x3098 /* EGL_CONTEXT_CLIENT_VERSION */, 2,
				EGL10.EGL_NONE
		};

		EGLContext context = egl.eglCreateContext(dpy, config, EGL10.EGL_NO_CONTEXT,
				contextAttributes);
		EGLSurface eglSurface =
				egl.eglCreateWindowSurface(dpy, config, st, new int[]{ EGL10.EGL_NONE });
		egl.eglMakeCurrent(dpy, eglSurface, eglSurface, context);
		GLES20.glClearColor(0, 0, 0, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		// The swap delivers the black frame to the texture's consumer.
		egl.eglSwapBuffers(dpy, eglSurface);
		egl.eglDestroySurface(dpy, eglSurface);
		egl.eglMakeCurrent(dpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
				EGL10.EGL_NO_CONTEXT);
		egl.eglDestroyContext(dpy, context);
		egl.eglTerminate(dpy);
	}
	//=======================================================================
	private void Initialize4DivisionMenu()
	{
		// One page menu item per page, with its channel range; page 2 at 16 per page is ( CH 17 ~
		// CH 32 ). Ids start at 1.
		for(int idx=0; idx<maxDivIndex; idx++) {
			String title_tmp= String.format("( CH %d ~ CH %d )", (cnt_channel_onepage*idx)+1, (cnt_channel_onepage*idx)+ cnt_channel_onepage) ;
			ActionItem actionItem = new ActionItem(idx + 1, title_tmp, null);
			if (menuDivision == null) {
				menuDivision = new QuickAction(this, 1);
			}
			menuDivision.addActionItem(actionItem);
		}
		menuDivision.setOnActionItemClickListener(menuDivision_Clicked);
	}
	private void closeDivisionMenu()
	{
		if(menuDivision==null)
			return;
		if(menuDivision.IsShow())
			menuDivision.close();
	}

	private QuickAction.OnActionItemClickListener menuDivision_Clicked;
	//=======================================================================
	private void changeTextureViewSize(int nOrientation) {
		
		// Sizes the texture grid. Portrait: each row gets a 16:9 height from the first tile's
		// width, so 270 px gives (270/16)*9 = 144 with integer division, and the bars show.
		// Landscape: the height is the screen height minus the top of the visible frame, and the
		// bars are hidden.
		try {
			Rect rectgle = new Rect();
			Window window = getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectgle);

			int i;
			if (nOrientation == Configuration.ORIENTATION_PORTRAIT) {
				TextureView tv1 = findViewById(R.id.video1);
				int tw = tv1.getWidth();
				int th = (tw / 16) * 9;			
				for (i = 0; i < hw_maxOnepageCount; i++) {
					if(hwVideoSpace[i]!=null)
						hwVideoSpace[i].setHeight(0);
				}
				
				ViewGroup.LayoutParams lp = hwParent.getLayoutParams();
				lp.height = hw_rowCount * th;
				
				singleTailBar.setVisibility(View.VISIBLE);
				singleTitleBar.setVisibility(View.VISIBLE);
				singleBottomBar.setVisibility(View.VISIBLE);				
			}
			else {
				for (i = 0; i < hw_maxOnepageCount; i++) {
					if(hwVideoSpace[i]!=null)
						hwVideoSpace[i].setHeight(0);				
				}								
				
				ViewGroup.LayoutParams lp = hwParent.getLayoutParams();
				lp.height = display.getHeight() - rectgle.top;
							
				singleTailBar.setVisibility(View.GONE);
				singleTitleBar.setVisibility(View.GONE);
				singleBottomBar.setVisibility(View.GONE);

				if (!bLandscape)
					bLandscape = true;				
			}			
			
			// One package name posts a no-video code for each tile from the flags: unusable gives
			// 2, and disabled only gives 3.
			if (Utility.this_pkname.equals("WG_KPS")) {
				for(i=0; i<hw_maxOnepageCount; i++) {
					bvideoDraw[i]= true;
									
					int ch = (curDivIndex*hw_maxOnepageCount)+i+1;
					if (cannotUseFlag[ch-1] == 1 && disabledFlag[ch-1]==1) {
						Message msg = Message.obtain(handler, 19, ch,2);
						handler.sendMessage(msg);					
					}
					else if (cannotUseFlag[ch-1] == 0 && disabledFlag[ch-1]==1) {
						Message msg = Message.obtain(handler, 19, ch,3);
						handler.sendMessage(msg);						
					}
					else if (cannotUseFlag[ch-1] == 1 && disabledFlag[ch-1]==0) {
						Message msg = Message.obtain(handler, 19, ch,2);
						handler.sendMessage(msg);					
					}				
				}
			}
			clearChannelText();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}






	/**
	 * Stops streaming, dropping a controller that is not logged in, and reloads after 200 ms
	 * through message 20.
	 */
	private void sendDivChangeMsg() {
		if(MonCtrl!=null)
		{
			MonCtrl.stopService();
			if(MonCtrl.chkLogin==false)
			{
				DisconnectAll();
				stopService();
			}
		}
		Message msg = Message.obtain(handler, 20, 0, 0);
		handler.sendMessageDelayed(msg, 200);
	}


	/**
	 * Next hardware page, wrapping to 0.
	 */
	public void processLeftSwipe()
	{
		if (maxDivIndex == 1)
			return;
		
		bReceiveErr = false;

		curDivIndex++;
		if(curDivIndex==maxDivIndex)
			curDivIndex = 0;			
		sendDivChangeMsg();		

		closeStreamMenu();
		closeDivisionMenu();
	}

	/**
	 * Previous hardware page, wrapping to the last one.
	 */
	public void processRightSwipe() {
		if (maxDivIndex == 1)
			return;

		bReceiveErr = false;

		curDivIndex--;
		if(curDivIndex<0)
			curDivIndex = maxDivIndex-1;
		sendDivChangeMsg();

		closeStreamMenu();
		closeDivisionMenu();
	}

	/**
	 * Opens the tile's channel in single view; slot 2 on page 1 with 4 per page is channel 6.
	 */
	public void textureViewSelected(int v_id){
		int ch;
		ch = (curDivIndex * hw_currOnepageCount) + v_id;
		startMonitorPage(ch);
	}
	/**
	 * Creates a texture manager for each slot, numbered from the page start in blocks of 16.
	 */
	private void setupTextureView() {

		try {

			if (cnt_channel <= 0)
				return;
			for (int i = 0; i < hw_maxOnepageCount; i++) {
				videoView[i] = new VideoViewManager(hwVideoView[i], (curDivIndex * hw_maxOnepageCount) + i + 1, surfaceCB);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	private void setupTextureViewOne(int idx) {
		try {

			if (cnt_channel <= 0)
				return;
			
			if (idx < 0)
				return;
			videoView[idx] = new VideoViewManager(hwVideoView[idx], (curDivIndex * hw_maxOnepageCount) + idx + 1, surfaceCB);			
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Label text size depends on the shape and the orientation. Slots within the page show the
	 * loading text, and the rest are blank.
	 */
	private void clearChannelText() {
		try {
			for (int i = 0; i < hw_maxOnepageCount; i++) {

				if (bLandscape) {
					if (hw_columnCount == 2)
						hwVideoChText[i].setTextSize(14);
					else if (hw_columnCount == 3)
						hwVideoChText[i].setTextSize(12);
					else
						hwVideoChText[i].setTextSize(10);
				} else {
					if (hw_columnCount == 2)
						hwVideoChText[i].setTextSize(12);
					else if (hw_columnCount == 3)
						hwVideoChText[i].setTextSize(9);
					else
						hwVideoChText[i].setTextSize(7);
				}
				
				if(cnt_channel_onepage<hw_maxOnepageCount) {
					if(i+1<=cnt_channel_onepage)
						hwVideoChText[i].setText(getString(R.string.loading));
					else
						hwVideoChText[i].setText("");
				}				
				else {
					if(i+1<=hw_currOnepageCount)
						hwVideoChText[i].setText(getString(R.string.loading));
					else
						hwVideoChText[i].setText("");				
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Writes a channel label with its no-video code: 1 no video, 2 cannot use, 3 disabled. pos
	 * maps the channel to its slot: in 2x2, channels 3 and 4 sit at indexes 4 and 5 (slots 5 and
	 * 6); in 3x3, channels 4 to 6 sit at indexes 4 to 6 and channels 7 to 9 at 8 to 10.
	 */
	private void FillChannelText(int ch, int nosignal) {
		if (ch <= 0)
			return;
		try {
			int ch_no = ch - 1;
			// position of the channel label on the current page
			int pos = ch - (curDivIndex * hw_currOnepageCount);

            if(hw_columnCount==2) {
                if(pos==1 || pos==2)
                    pos-=1;
                else if(pos==3 || pos==4)
                    pos+=1;
            }
            else if(hw_columnCount==3) {
                if(pos==1 || pos==2 || pos==3)
                    pos-=1;
                else if(pos==4 || pos==5 || pos==6)
                    pos+=0;
                else if(pos==7 || pos==8 || pos==9)
                    pos+=1;
            }
            else if(hw_columnCount==4) {        	
                pos-=1;
            }

			if (pos < 0)
				return;
			if (hwVideoChText == null || pos >= hwVideoChText.length)
				return;
			if (hwVideoChText == null || hwVideoChText[pos] == null)
				return;
			TextView tv = hwVideoChText[pos];
			if (tv != null) {
				String process_txt="";
				if (ch_no >= 0) {
					if (Utility.aryChname[ch_no] == null || Utility.aryChname.length < ch_no) {
						process_txt = mypoint.getString(R.string.Channel_) + ch;
					} else {
						process_txt = Utility.aryChname[ch_no].toString();
					}
					
					if(process_txt.equals(""))
						process_txt = mypoint.getString(R.string.Channel_) + ch;					
				}

				if (Utility.this_pkname.equals("WG_KPS")) {
					hwdecodeNovideo(pos + 1,nosignal);
					tv.setText(process_txt);
				} else {
					if (nosignal == 1) {
						tv.setText(process_txt + " / " + getString(R.string.NoVideo));
					} else if (nosignal == 2) {
						tv.setText(process_txt + " / " + getString(R.string.CannotUse));
					} else if (nosignal == 3) {
						tv.setText(process_txt + " / " + getString(R.string.settings_disabled));						
					}
					else {
						tv.setText(process_txt);
					}			
				}
				
				if(!bOsd)
				{
					tv.setText("");
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handlePTZMessage(Message msg) {
	}
	
	@Override
	public void ptzDisconnect(int value) {
	}	
	@Override
	public void onCPmode() {
	}

	@Override
	public void onPlaybackLog(ArrayList<LogItem> list, int size) {
		
	}

	public void onServiceStop(JWebEyeParm parm) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
	}

	
	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
	}	


	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}	


	@Override
	public void loginOK(int value) {
		
	}
	
	
	@Override
	public void ptzSensorStatus(boolean[] arg0, short[] arg1) {
		
	}
	VideoViewManager.SurfaceTextureCallback surfaceCB;

	/**
	 * Connects one TextureView slot to the activity. The first SurfaceTexture is kept and reported
	 * once through the callback, and a recreated view reuses it. The destroy callback returns true
	 * so the texture is released, and the saved texture is dropped.
	 */
	private static class VideoViewManager implements TextureView.SurfaceTextureListener
	{
		public interface SurfaceTextureCallback
		{
			void onSurfaceAvailable(Surface surface, int channel);
		}

		private final String LTAG;
		private int mChannel;
		private SurfaceTextureCallback mCallback;
		private TextureView mTextureView;

		private SurfaceTexture mSavedSurfaceTexture;
 
		public VideoViewManager(TextureView tv, int channel, SurfaceTextureCallback callback)
		{
			LTAG = "WebEye_ActChannelPicker_PB" + channel;
			Log.d(LTAG, "VideoViewManager: view=" + tv);
			mChannel = channel;
			mCallback = callback;
			recreateView(tv);
		}

		public void setChannel(int channel)
		{
			mChannel = channel;
		}

		public void recreateView(TextureView tv)
		{
			Log.d(LTAG, "recreateView: " + tv);
			mTextureView = tv;
			mTextureView.setSurfaceTextureListener(this);
			if (mSavedSurfaceTexture != null) {
				Log.d(LTAG, "using saved st=" + mSavedSurfaceTexture);
				mTextureView.setSurfaceTexture(mSavedSurfaceTexture);
			}
		}

		public void stop()
		{
			Log.d(LTAG, "stopPlayback");
			mSavedSurfaceTexture = null;
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height)
		{
			Log.d(LTAG, "onSurfaceTextureAvailable size=" + width + "x" + height + ", st=" + st);
			if (mSavedSurfaceTexture == null) {
				mSavedSurfaceTexture = st;
				mCallback.onSurfaceAvailable(new Surface(st), mChannel);
			}
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height)
		{
			Log.d(LTAG, "onSurfaceTextureSizeChanged size=" + width + "x" + height + ", st=" + st);
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture st)
		{
			Log.d(LTAG, "onSurfaceTextureDestroyed st=" + st);
			mSavedSurfaceTexture = null;
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture st)
		{
		}
	}

	/**
	 * A pinch on the software grid changes the column count once the pinch ends: closing the
	 * fingers adds a column up to 4, and spreading them removes one down to 1.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		private boolean bScaleStart = false;
		private int nScaleMethod = 0;
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			bScaleStart = true;
			return true;
		}
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (!bScaleStart)
				return true;
			mScaleFactor *= detector.getScaleFactor();

			// Don't let the object get too small or too large.
			mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 100.0f));

			if (mPrevScaleFactor > mScaleFactor)
				nScaleMethod = 1;//ZOOM OUT
			else
				nScaleMethod = 2;//ZOOM IN

			mPrevScaleFactor = mScaleFactor;
			
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			if (!bScaleStart)
				return;

			WindowManager mWm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display disp = mWm.getDefaultDisplay();

			if (nScaleMethod == 1) {
				if (column_size < 4)
					column_size++;
			}
			else if(nScaleMethod == 2) {
				if (column_size > 1)
					column_size--;
			}


			gia.setSize(column_size, disp);
			gia.notifyDataSetChanged();
			myGV.setNumColumns(column_size);

			bScaleStart = false;
		}
	}
}
