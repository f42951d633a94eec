package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.obvito.WebEye.AiOverlayDetect;
import com.obvito.WebEye.AiOverlayScroll;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MyGridItemAdapter;
import com.obvito.WebEye.PlaybackInterface;
import com.obvito.WebEye.QuickAction;
import com.obvito.WebEye.R;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.bProtocol.LayerPlaybackParser;
import com.obvito.WebEye.bProtocol.LayerWespEnum;
import java.util.Calendar;
import java.util.Date;

public class ChannelPickerB_Playback extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener,
        SurfaceHolder.Callback, LifecycleEventObserver {
    private AiOverlayDetect aiBindingBoxView;
    private Button btnAi;
    private Context context;

    public JWebEyeParm[] eachParm;

    MyGridItemAdapter gia;
    private Bitmap l2oading;
    private LayerPlaybackParser layerPlaybackCtrl;

    int cnt_channel_onepage = 0;
    ChannelPickerB_Playback mypoint = this;

    private boolean bLandscape = false;

    private final int TOUCH_TIME_LIMIT = 5000;
    private final int TOUCH_RANGE_LIMIT = 30;
    private float startX = -1.0f;
    private float startY = -1.0f;

    boolean bRefresh = false;
    Display display = null;

    TextView txtTimestr = null;
    private int channel_sequence = 0;
    private int service_stop_checker = -1;
    private int current_channel_number = 1;
    /**
     * Index 7 holds 1; indices 0-6 are the negative entries and 8-13 the positive multiples.
     */
    private int[] speed = new int[]{ -64, -32, -16, -8, -4, -2, -1, 1, 2, 4, 8, 16, 32, 64 };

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

    private float mScaleFactor = 50.f;
    private float mPrevScaleFactor = 50.f;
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

    private Button btnPlayback;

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
     * Starts at speed[7], which is 1.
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
    public Calendar playback_time = Calendar.getInstance();
    public Calendar playback_time_temp = Calendar.getInstance();
    boolean autoCalendarRefresh = false;
    private boolean bOsd = true;

    private Handler connectionfailhandler = null;
    private Handler streamHandle = null;
    private Handler handler = null;

    private int select_gv_item_idx = 0;

    private int nPlaybackResolution = 0;

    // 하드웨어디코딩
    private VideoViewManager[] videoView = null;
    private FrameLayout[] hwVideoParentlayout = null;
    private TextView[] hwVideoChText = null;
    private TextView[] hwVideoSpace = null;
    private TextureView[] hwVideoView = null;
    private FrameLayout[] hwVideolayout = null;
    private ImageView[] hwVideoimageView = null;
    private int hwSelectedChannel = 0; // 현제 선택된 영상
    private LinearLayout hwParent = null;
    private FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

    /**
     * One flag per tile, 16 in all, matching hw_maxOnepageCount.
     */
    private boolean[] bvideoDraw = new boolean[]{ true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true };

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
    private LinearLayout videolayout4 = null;

    /**
     * Only fields and listener objects are set up here; the views and parser the listeners use are
     * read when they fire, so those fields must be assigned before any callback runs.
     */
    public ChannelPickerB_Playback() {
        statusBarHeight = 0;
        first_height = 3000;
        lastTouchTime = -1;
        bUseTextureView = false;
        // 하드웨어디코딩 - 플레이백
        bUseHWDecode = false;
        videoTextspace = null;

        // Follow the system auto-rotate setting
        rotationObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                // 10 is SCREEN_ORIENTATION_FULL_SENSOR and 5 is SCREEN_ORIENTATION_NOSENSOR, so
                // rotation follows the system auto-rotate switch each time it changes.
                if (Settings.System.getInt(getContentResolver(), "accelerometer_rotation", 0) == 1) {
                    setRequestedOrientation(10);
                } else {
                    setRequestedOrientation(5);
                }
            }
        };

        menuDivision_Clicked = new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                Log.i("WebEye_ActChannelPicker_PB", "MenuDivision Item " + actionId + " was clicked");
                // actionId is 1-based, while curDivIndex is 0-based.
                curDivIndex = actionId - 1;
                sendDivChangeMsg();
                closeStreamMenu();
            }
        };

        menuStream_Clicked = new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                Log.i("WebEye_ActChannelPicker_PB", "MenuStream Item " + actionId + " was clicked");
                // The stream index passed on is 0-based, one less than actionId.
                streamChange(actionId - 1, true);
            }
        };

        menuAI_Clicked = new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                Log.i("WebEye_ActChannelPicker_PB", "MenuAi Item " + actionId + " was clicked");
                if (aiBindingBoxView == null) return;

                // actionId 0 shows the boxes and 1 hides them and closes the AI view; any other id
                // only closes the menu.
                if (actionId == 0) {
                    aiBindingBoxView.bAiBindingShow = true;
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

        mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only the first callback is handled until nCheck is set back to 0; repeated
                // callbacks return here.
                if(nCheck != 0) return;
                nCheck = 1;

                // java.util.Date takes the year minus 1900 and a 0-based month, which matches
                // DatePicker's monthOfYear.
                int date_year = year - 1900;
                Date date = new Date(date_year, monthOfYear, dayOfMonth,
                        playback_time.get(Calendar.HOUR_OF_DAY), playback_time.get(Calendar.MINUTE));
                // playback_time is truncated to midnight of the picked day so onTimeSet can add
                // the picked hour and minute to it; playback_time_temp keeps the previous hour and
                // minute on the new day.
                Date date_day = new Date(date_year, monthOfYear, dayOfMonth);

                playback_time_temp.setTime(date);
                playback_time.setTime(date_day);

                showDialog(2);
            }
        };

        mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                try {
                    if(nCheck != 0) return;
                    nCheck = 1;
                    playback_time.add(Calendar.HOUR_OF_DAY, hourOfDay);
                    playback_time.add(Calendar.MINUTE, minute);
                    playback_time.add(Calendar.SECOND, 0);
                    playback_time.add(Calendar.MILLISECOND, 0);
                    long timestamp =  playback_time.getTimeInMillis();

                    img_time = timestamp;
                    bCarendarChange = true;
                    gCarendarChangeTime = timestamp;

                    // Splits the epoch milliseconds into whole seconds and the remainder, e.g.
                    // 1700000000123 gives playTime 1700000000 and mplayTime 123.
                    layerPlaybackCtrl.playTime = (int) (timestamp / 1000);
                    layerPlaybackCtrl.mplayTime = (int) (timestamp % (1000));

                    // playspeed below 7 selects mPlayMode 5, otherwise 1; in the speed table,
                    // indices below 7 hold the negative speeds.
                    if (play_mode == 34 || play_mode == 41) {
                        if (playspeed < 7) layerPlaybackCtrl.mPlayMode = 5;
                        else layerPlaybackCtrl.mPlayMode = 1;
                    } else if (play_mode == 35 || play_mode == 42) {
                        layerPlaybackCtrl.mPlayMode = 0;
                    }

                    mySeekbar.setProgress(setSeekbarTimeValue());

                    // Mode 34 also sets bClearView, mode 35 clears images only for software
                    // decoding, and modes 41 and 42 reset either the texture views or the grid
                    // tiles.
                    if (play_mode == 34) {
                        layerPlaybackCtrl.preserveQueue(false);
                        layerPlaybackCtrl.clearQueue();
                        bClearView = true;
                    } else if (play_mode == 35) {
                        layerPlaybackCtrl.clearQueue();
                        // 하드웨어디코딩 - 플레이백
                        if (!bUseHWDecode)
                            clearImageView();
                    } else if (play_mode == 42 || play_mode == 41) {
                        layerPlaybackCtrl.preserveQueue(false);
                        layerPlaybackCtrl.clearQueue();

                        // 하드웨어디코딩 - 플레이백
                        if (bUseHWDecode) {
                            clearChannelText();
                            clearTextureView();
                        }
                        else {
                            // Every tile on the current page shows l2oading until frames from the
                            // new position arrive.
                            for(int i=0; i < cnt_channel_onepage; i++) {
                                gia.myImage[i] = l2oading;
                            }
                            gia.notifyDataSetChanged();
                        }
                    }

                    // The request is sent only after the seek bar, queues and views are reset for
                    // the new position.
                    layerPlaybackCtrl.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode, false, 1);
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
                // 0 is MotionEvent.ACTION_DOWN.
                if (e.getAction() == 0) {
                    // In landscape, a single tap toggles the bars
                    if (bLandscape) {
                        // 0 is VISIBLE and 8 is GONE; the three bars are always toggled together,
                        // keyed off the title bar.
                        if (singleTitleBar.getVisibility() == 0) {
                            singleTailBar.setVisibility(8);
                            singleTitleBar.setVisibility(8);
                            singleBottomBar.setVisibility(8);
                        } else {
                            singleTailBar.setVisibility(0);
                            singleTitleBar.setVisibility(0);
                            singleBottomBar.setVisibility(0);
                        }
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (e.getAction() == 0) {
                    // Rejects a selection whose 0-based index, hwSelectedChannel - 1, lies past
                    // the end of eachParm.
                    if (eachParm.length <= hwSelectedChannel - 1) return false;
                    Log.d("WebEye_ActChannelPicker_PB", "onDoubleTap select ch : " + hwSelectedChannel);
                    textureViewSelected(hwSelectedChannel);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean swiped = false;
                // Swipe-to-change-channel is enabled only for these package names; otherwise the
                // fling is never consumed.
                if (Utility.this_pkname.equals("WG_WEB") || Utility.this_pkname.equals("WG_CCTV")
                        || Utility.this_pkname.equals("WG_SMART")) {
                    try {
                        float diffY = e2.getY() - e1.getY();
                        float diffX = e2.getX() - e1.getX();
                        // Horizontal swipe longer than 120px
                        if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > 120.0f) {
                            if (diffX > 0.0f) {
                                processRightSwipe();
                            } else {
                                processLeftSwipe();
                            }
                            // The fling is consumed only when it moved to another channel; short
                            // or mostly vertical flings return false.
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
                // Returning true from onDown is needed for the detector to go on and report taps,
                // double taps and flings for the gesture.
                return true;
            }
        });

        surfaceCB = new VideoViewManager.SurfaceTextureCallback() {
            @Override
            public void onSurfaceAvailable(Surface surface, int channel) {
                try {
                    if (LayerWespEnum.bDiscover) {
                        Log.d("WebEye_ActChannelPicker_PB", "onSurfaceAvailable() = " + channel);
                        // channel is 1-based, so i is the index into hwVideoView and videoView.
                        int i = channel - 1;
                        // The texture is cleared before any stream is attached to it.
                        clearSurface(hwVideoView[i].getSurfaceTexture());
                        // Map the view position in the 4-column layout to the channel index for the current column count
                        if (hw_columnCount == 2) {
                            if (channel == 1 || channel == 2) {
                                startService(i, new Surface(videoView[i].mSavedSurfaceTexture));
                            }
                            if (channel == 5 || channel == 6) {
                                // With two columns, views 1 and 2 start streams 0 and 1, and views
                                // 5 and 6 (second row of the 4-wide grid) start streams 4-2=2 and
                                // 5-2=3; views in unused columns start nothing.
                                startService(i - 2, new Surface(videoView[i].mSavedSurfaceTexture));
                            }
                        } else if (hw_columnCount == 3) {
                            if (channel == 1 || channel == 2 || channel == 3) {
                                startService(i, new Surface(videoView[i].mSavedSurfaceTexture));
                            }
                            if (channel == 5 || channel == 6 || channel == 7) {
                                // With three columns, views 5, 6, 7 map to streams 3, 4, 5 and
                                // views 9, 10, 11 map to streams 6, 7, 8; the fourth-column views
                                // are skipped.
                                startService(i - 1, new Surface(videoView[i].mSavedSurfaceTexture));
                            }
                            if (channel == 9 || channel == 10 || channel == 11) {
                                startService(i - 2, new Surface(videoView[i].mSavedSurfaceTexture));
                            }
                        } else if (hw_columnCount == 4) {
                            startService(i, new Surface(videoView[i].mSavedSurfaceTexture));
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        };

        bAUdioPlay = false;
    }
}
