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

/**
 * Playback screen that shows recorded channels in a grid or single view. It drives the seek,
 * speed, stream, division and AI menus and feeds hardware-decoded channels into TextureViews.
 */
public class ChannelPicker_Playback extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener, SurfaceHolder.Callback, LifecycleEventObserver {
private PlaybackNetCtrl MonCtrl;
private AiOverlayDetect aiBindingBoxView;
private Button btnAi;
private Context context;
public JWebEyeParm[] eachParm;
MyGridItemAdapter gia;
private Bitmap l2oading;
int cnt_channel_onepage = 0;
ChannelPicker_Playback mypoint = this;
private boolean bLandscape = false;
private final int TOUCH_TIME_LIMIT = 5000;
private final int TOUCH_RANGE_LIMIT = 30;
private float startX = -1.0F;
private float startY = -1.0F;
boolean bRefresh = false;
Display display = null;
TextView txtTimestr = null;
private int channel_sequence = 0;
private int service_stop_checker = -1;
private int current_channel_number = 1;
/**
 * Playback rates by index. Index 7 is normal speed, lower indices run backwards, and higher ones
 * run faster.
 */
private int[] speed = {-64, -32, -16, -8, -4, -2, -1, 1, 2, 4, 8, 16, 32, 64};
public long refresh_timer = 0;
public long textview_update_time = 0;
TableLayout tableRelayControl = null;
boolean isRelayMenuShow = false;
private boolean bDraw = true;
private int ori_cnt_channel = 0;
private int division = 4;
Rect src = null;
Rect dst = null;
Rect rcVideo = null;
public boolean hasSecondStream = false;
public int currentStream = -1;
private float mScaleFactor = 50.0F;
private float mPrevScaleFactor = 50.0F;

// 싱글 모드시 x,y 위치값을 저장하는 변수
private Point ptTouch = null;
private boolean dZoom_useable = false;
private boolean is_zoomed = false;
private int dZoom_mode = 10;
private int dZoom_fling = 20;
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
private boolean bIsFling = false;
private int PTZmode = 3;
boolean bClearView = false;
private boolean bMaximum = false;
private boolean swipe_YN = false;
public long bMultitoSingle_timer = 0;
private long g_ui_current_time = 0;
private boolean bCarendarChange = false;
private long gCarendarChangeTime = 0;
private boolean breStart = false;
/**
 * Index into speed; 7 is 1x.
 */
private int current_speed = 7;
private LinearLayout aiScroll_layout = null;
private ImageView aiLeft_arrow = null;
private ImageView aiRight_arrow = null;
private AiOverlayScroll aiOverlay_scroll = null;
private int maxScrollX = 0;
private boolean bAiOrientationChange = false;
private byte[] displayAiData = null;
private boolean bUseAi = false;
private boolean bRotationClick = false;
SeekBar mySeekbar = null;
TextView currentTimeTextView = null;
boolean isAudioOn = false;
int playspeed = 0;
boolean isCalenderOn = false;
private int playTime = 0;
private short playTime_msec = 0;
private long playTime_replay = -1;
private String str_speed = "1";
int play_mode = 35;
private boolean applyStreamSelect = false;
private int prevTimeValue = 0;
private long img_time = 0;
private long seek_start_time = 0;
private long seek_range = 0;
private long timezone = 0;
private boolean isDstnow = false;
/**
 * Both calendars start at the current time until a date is picked.
 */
public Calendar playback_time = Calendar.getInstance();
public Calendar playback_time_temp = Calendar.getInstance();
boolean autoCalendarRefresh = false;
private boolean bOsd = true;
private Handler connectionfailhandler = null;
private Handler streamHandle = null;
private Handler handler = null;
private int select_gv_item_idx = 0;
private int nPlaybackResolution = 0;
private VideoViewManager[] videoView = null;
private FrameLayout[] hwVideoParentlayout = null;
private TextView[] hwVideoChText = null;
private TextView[] hwVideoSpace = null;
private TextureView[] hwVideoView = null;
private FrameLayout[] hwVideolayout = null;
private ImageView[] hwVideoimageView = null;
private int hwSelectedChannel = 0;
private LinearLayout hwParent = null;
private FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
/**
 * One draw flag for each of the 16 cells of the largest grid, matching hw_maxOnepageCount.
 */
private boolean[] bvideoDraw = {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
private ImageView imgview_single = null;
private int bLoadtext = 0;
private int maxDivIndex = 0;
private int curDivIndex = 0;
private int initHwActiveLayout_index = 0;
private int initHwVisibleLayout_index = 0;
int hw_columnCount = 4;
int hw_rowCount = 4;
private int hw_currOnepageCount = 4;
private int hw_maxOnepageCount = 16;
private boolean bReceiveErr = false;
private LinearLayout videolayout1 = null;
private LinearLayout videolayout2 = null;
private LinearLayout videolayout3 = null;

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
                // A missing setting reads as 0, so rotation is locked.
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
                Log.i("WebEye_ActChannelPicker_PB", "MenuDivision Item " + actionId + " was clicked");
                // Menu ids start at 1 and the division index starts at 0.
                curDivIndex = actionId - 1;
                sendDivChangeMsg();
                closeStreamMenu();
            }
        };

        menuStream_Clicked = new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                Log.i("WebEye_ActChannelPicker_PB", "MenuStream Item " + actionId + " was clicked");
                // Stream ids are converted the same way. Range ids are passed unchanged below.
                streamChange(actionId - 1, true);
            }
        };

        menuAI_Clicked = new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                Log.i("WebEye_ActChannelPicker_PB", "MenuAi Item " + actionId + " was clicked");
                if (aiBindingBoxView == null) {
                    return;
                }
                // Action 0 shows the AI boxes and action 1 hides them. Any other id only closes
                // the menu.
                if (actionId == 0) {
                    aiBindingBoxView.bAiBindingShow = true;
                    // Only the Runnable's run() executes, on the UI thread; the Thread object is
                    // never started.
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

        nCheck = 0;
        saveCount = 0;

        menuRange_Clicked = new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                Log.i("WebEye_ActChannelPicker_PB", "menuRange Item " + actionId + " was clicked");
                changeSeekRange(actionId, true);
            }
        };

        // The chosen date is kept at midnight; the time dialog adds hours and minutes afterwards
        mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // nCheck is shared with the time listener, and each one acts only while it is 0.
                // It must be back at 0 before the time dialog reports, or the chosen time is
                // ignored.
                if (nCheck != 0) {
                    return;
                }
                nCheck = 1;
                int yearOffset;
                // The deprecated Date constructor takes the year minus 1900 and a 0-based month,
                // which matches DatePicker's monthOfYear.
                Date date = new Date(yearOffset = year - 1900, monthOfYear, dayOfMonth,
                        playback_time.get(Calendar.HOUR_OF_DAY),
                        playback_time.get(Calendar.MINUTE));
                Date dateOnly = new Date(yearOffset, monthOfYear, dayOfMonth);
                // The temp copy keeps the old hour and minute on the new day, while playback_time
                // is reset to midnight so the time listener's additions give an absolute time,
                // e.g. midnight plus 14 and 30 gives 14:30.
                playback_time_temp.setTime(date);
                playback_time.setTime(dateOnly);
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
                    // These are additions, not assignments, so they are correct only when
                    // playback_time starts at midnight, as the date listener leaves it.
                    playback_time.add(Calendar.HOUR_OF_DAY, hourOfDay);
                    playback_time.add(Calendar.MINUTE, minute);
                    playback_time.add(Calendar.SECOND, 0);
                    playback_time.add(Calendar.MILLISECOND, 0);
                    long timeInMillis = playback_time.getTimeInMillis();
                    img_time = timeInMillis;
                    bCarendarChange = true;
                    gCarendarChangeTime = timeInMillis;
                    // The time is split into whole seconds and a millisecond remainder, e.g. 5,250
                    // ms gives 5 and 250. The seconds are cast to int, so they overflow past 2^31
                    // seconds.
                    MonCtrl.playTime = (int) (timeInMillis / 1000L);
                    MonCtrl.mplayTime = (int) (timeInMillis % 1000L);
                    // Entries below index 7 in speed are the negative rates, so with modes 34 and
                    // 41 a playspeed under 7 selects mode 5 and any other value selects mode 1.
                    // Modes 35 and 42 reset to 0, and other modes keep the current mPlayMode.
                    if (play_mode != 34 && play_mode != 41) {
                        if (play_mode == 35 || play_mode == 42) {
                            MonCtrl.mPlayMode = 0;
                        }
                    } else if (playspeed < 7) {
                        MonCtrl.mPlayMode = 5;
                    } else {
                        MonCtrl.mPlayMode = 1;
                    }
                    // The seek bar is moved before the request so it already shows the new time.
                    mySeekbar.setProgress(setSeekbarTimeValue());
                    if (play_mode == 34) {
                        // For modes 34, 41 and 42, queue preservation is turned off before the
                        // clear.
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
                            // Without hardware decoding, every grid cell shows the loading bitmap
                            // until new frames arrive.
                            for (int i = 0; i < cnt_channel_onepage; i++) {
                                gia.myImage[i] = l2oading;
                            }
                            gia.notifyDataSetChanged();
                        }
                    }
                    // With audio on, queued audio is dropped first so old sound does not play over
                    // the new position.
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

        hwTouchEvent = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Visibility is decided by the title bar alone, and all three bars always switch
                // together.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    // In landscape a single tap toggles the bars
                    if (bLandscape) {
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
                    // hwSelectedChannel is 1-based, so a channel past the end of eachParm is not
                    // handled here.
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
                boolean isWgWeb = Utility.this_pkname.equals("WG_WEB");
                boolean swiped = false;
                if (isWgWeb || Utility.this_pkname.equals("WG_CCTV") || Utility.this_pkname.equals("WG_SMART")) {
                    try {
                        float deltaY = e2.getY() - e1.getY();
                        float deltaX = e2.getX() - e1.getX();
                        // A swipe counts only when the horizontal movement dominates and exceeds
                        // 120 px. A positive delta is a rightward swipe.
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
                // Returning false for an unhandled fling leaves the event to other handlers.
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
                // Returning true from onDown keeps the detector receiving the rest of the gesture,
                // including taps and flings.
                return true;
            }
        });

        surfaceCB = new VideoViewManager.SurfaceTextureCallback() {
            @Override
            public void onSurfaceAvailable(Surface surface, int channel) {
                try {
                    Log.d("WebEye_ActChannelPicker_PB", "onSurfaceAvailable() = " + channel);
                    // Channels arrive 1-based, while the view arrays are 0-based.
                    int index = channel - 1;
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
                        startService(index, new Surface(videoView[index].mSavedSurfaceTexture));
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
