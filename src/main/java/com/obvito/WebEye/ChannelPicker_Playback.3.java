package com.obvito.WebEye;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;

public class ChannelPicker_Playback extends Activity implements PlaybackInterface,
    DialogInterface.OnDismissListener, SurfaceHolder.Callback, LifecycleEventObserver {
    static int column_size=2;  //Grid의 설정 Column숫자 (멀티뷰 분할수)

    public static ChannelPicker_Playback myChannelPicker;

    MyGridItemAdapter gia;
    int cnt_channel;
    // 멀티뷰연결을 위한 변수들
    public JWebEyeParm[] eachParm;
    JWebEyeParm parm;
    GridView myGV;
    int cur_page=0;
    private Bitmap l2oading;
    int cnt_channel_onepage =0;
    private ScaleGestureDetector mScaleDetector;
    private android.view.GestureDetector myGestDetector;
    private TextView titletext;
    private int channel_enable = 0;
    private int single_channel=0;
    private int channel_picker = 0;
    public int image_width=16;
    public int image_height=9;
    Display display;
    String mDivisionText;
    private int current_channel_number;
    private boolean dZoom_useable;
    private boolean is_zoomed;
    private int dZoom_fling;
    private LinearLayout gridLayout;
    private Button btnToOriginalView;
    private boolean bIsFling;
    private int PTZmode;
    private boolean bMaximum;
    private boolean swipe_YN;
    boolean isAudioOn;
    private int select_gv_item_idx;
    private VideoViewManager[] videoView;
    private FrameLayout[] hwVideoParentlayout;
    private TextView[] hwVideoChText;
    private TextView[] hwVideoSpace;
    private TextureView[] hwVideoView;
    private FrameLayout[] hwVideolayout;
    private ImageView[] hwVideoimageView;
    private int maxDivIndex;
    private int curDivIndex;
    private int initHwActiveLayout_index;
    private int initHwVisibleLayout_index;
    int hw_columnCount;
    int hw_rowCount;
    private int hw_currOnepageCount;
    private int hw_maxOnepageCount;
    private boolean bUseHWDecode;

    private void setupGridView() {
        if (bUseHWDecode) {
            // Above 16 channels a page holds 16; otherwise every channel fits on one page.
            if (cnt_channel > 16 && cnt_channel <= 36) {
                cnt_channel_onepage = 16;
            } else if (cnt_channel > 36) {
                cnt_channel_onepage = 16;
            } else {
                cnt_channel_onepage = cnt_channel;
            }
            hw_columnCount = 4;
            hw_rowCount = 4;
            hw_currOnepageCount = hw_columnCount * hw_rowCount;

            // Page count for hardware decoding: 32 channels at 16 per page gives 2.
            if (cnt_channel <= cnt_channel_onepage)
                maxDivIndex = 1;
            else
                maxDivIndex = cnt_channel / cnt_channel_onepage;

            initHwActiveLayout_index = 0;
            initHwVisibleLayout_index = 0;

            hwVideoParentlayout = new FrameLayout[hw_maxOnepageCount];
            hwVideoChText = new TextView[hw_maxOnepageCount];
            hwVideoView = new TextureView[hw_maxOnepageCount];
            hwVideoSpace = new TextView[hw_maxOnepageCount];
            hwVideolayout = new FrameLayout[hw_maxOnepageCount];
            hwVideoimageView = new ImageView[hw_maxOnepageCount];
            videoView = new VideoViewManager[hw_maxOnepageCount];
            // Grid shape follows the channel count: up to 4 gives 2x2, 5 to 9 gives 3x3, more
            // gives 4x4.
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
            // 36 channels show 12 per page, 17 to 32 and above 36 show 16, and 33 to 35 or up to
            // 16 all fit on one page.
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
            gia.setSize(column_size, display);
            myGV.setNumColumns(column_size);
            myGV.setAdapter(gia);
            myGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    // A page fling sets bIsFling, and this swallows the item click that comes with
                    // it so no tile is selected.
                    if(bIsFling) {
                        bIsFling = false;
                        return;
                    }
                    // select_gv_item_idx is a 1-based channel number: on page 1 with 16 per page,
                    // position 3 gives 20. 0 means nothing is selected.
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


                private static final int SWIPE_MIN_DISTANCE = 120;
                private static final int SWIPE_MAX_OFF_PATH = 250;
                private static final int SWIPE_THRESHOLD_VELOCITY = 200;

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                       float velocityY) {
                    Log.d("WebEye_ActChannelPicker_PB", "onFling");
                    try {
                        // A drag that drifts more than 250 px vertically is not taken as a
                        // horizontal swipe.
                        if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                            return false;

                        // Right-to-left swipe: next channel in single view, next page in the grid.
                        if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                            // Audio is stopped before switching, so it never carries over to
                            // another channel or page.
                            if(isAudioOn) {
                            	stopAudio();
                            	setAudioIcon(0);
                            	Toast.makeText(getApplicationContext(), R.string.audio_stop,Toast.LENGTH_LONG).show();
                            }
                            if(single_channel == 1) {
                                if(!is_zoomed && dZoom_useable) //확대중이 아니고 동작모드일때만 아래구문 수행하도록.
                                {
                                    parm.channelNum++;
                                    
                                    if(parm.channelNum > cnt_channel)//(1~cnt_channel)
                                    {
                                        parm.channelNum=1;
                                    }
            
									// 최대 채널 보다 작으면서 동시에 권한이 모니터링 가능한 채널을 가져오고..
									// 만일 끝까지 권한이 없는 채널이 있을 경우 권한이 있는 채널로 채널 번호를 되돌린다.
                                    if(parm.win_dvr == 2) {
                                        // Scan upward for a channel ChannelEnable allows; if none
                                        // is found up to cnt_channel, undo the step and stay put.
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

									int index = 0;
									// index is the 1-based tile on the current page whose last
									// image seeds the single view; channel 1 reached by wrapping
									// is moved to the page's first channel.
									if (cur_page > 0 && parm.channelNum == 1 ) { // 첫번째 페이지가 아닌 상태에서 채널번호 1번
                                        parm.channelNum = cur_page * cnt_channel_onepage + 1;
                                        index = 1;
                                    } else if((cur_page + 1) * cnt_channel_onepage < parm.channelNum) {
										// Next channel is past the current page, so it wraps
										// within the page: with page 0 and 16 per page, channel 17
										// gives index 1 and channel 1.
										index = parm.channelNum - (cur_page + 1) * cnt_channel_onepage;
										parm.channelNum = cur_page * cnt_channel_onepage + 1;
									} else {
										// Same as channelNum minus cur_page times
										// cnt_channel_onepage: on page 1 with 16 per page, channel
										// 20 gives index 4.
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

                                    dZoom_fling=20;
                                }
                                return false;
                            }

                            if(single_channel == 1) {
                                return false;
                            }

                            // Paging is only done for more than 16 channels.
                            if(cnt_channel<=16) return false;
                            bIsFling=true;
                            cur_page++;
                            // Page count is cnt_channel / cnt_channel_onepage, so 36 channels at
                            // 12 per page gives pages 0 to 2 before wrapping to 0.
                            if(cur_page>=cnt_channel/cnt_channel_onepage) cur_page=0;

                            // Every tile shows the loading image until the restarted service
                            // delivers frames for the new page.
                            for(int i=0;i<cnt_channel_onepage;i++){gia.myImage[i]=l2oading;}
                            gia.notifyDataSetChanged();
                            startService();

                            // Title shows the channel range of the page, e.g. page 1 with 16 per
                            // page gives "(17-32)".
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
                                    // Going back to an earlier channel is only done when PTZmode
                                    // is 3.
                                    if (PTZmode != 3) return false;
                                    parm.channelNum--;
                                    if (parm.channelNum <= 0) {
                                        parm.channelNum = cnt_channel;
                                    }

									// 최대 채널 보다 작으면서 동시에 권한이 모니터링 가능한 채널을 가져오고..
									// 만일 끝까지 권한이 없는 채널이 있을 경우 권한이 있는 채널로 채널 번호를 되돌린다.
                                    if(parm.win_dvr == 2) {
                                        // Scan downward for an enabled channel; if none is found
                                        // down to 1, undo the step and stay put.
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

                                    int index =0;
                                    // Wrapping from channel 1 to cnt_channel on page 0 lands on
                                    // the page's last tile and channel instead.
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
                                // Moving back from page 0 wraps to the last page, as for forward
                                // paging.
                                if(cur_page<0) cur_page=cnt_channel/cnt_channel_onepage-1;

                                for(int i=0;i<cnt_channel_onepage;i++){gia.myImage[i]=l2oading;}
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
                        // Double tap opens the monitor page only in the grid view and only after a
                        // tile was clicked.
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
                    // Returning false leaves the event to the grid, so item clicks still reach
                    // onItemClick.
                    mScaleDetector.onTouchEvent(event);
                    myGestDetector.onTouchEvent(event);
                    return false;
                }
            });
        }
        // One parameter set per channel, numbered from 1, copying the connection settings from
        // parm.
        eachParm = new JWebEyeParm[cnt_channel];
        // Setup always starts in the grid view, not in single view.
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
        // Stored division setting plus one, so the default of 1 gives 2 columns; the adapter and
        // grid above were sized with the value held on entry.
        column_size = SharedPreference.getIntSharedPreference(myChannelPicker,"PICKER_DIVISION_SETTING",1)+1;
        // A single channel always uses one column.
        if(cnt_channel<2) column_size=1;
    }
     // Click the return button
    public void btnToOriginalView(View v) {
        try {
            // Streams are disconnected before leaving the screen.
            DisconnectAll();
            // channel_picker 100 goes back; otherwise the ChannelPicker screen handles the return.
            // This screen is finished either way.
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

}
