package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.Controller;
import com.obvito.WebEye.CustomViewActionInterface;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.MyGridItemAdapter;
import com.obvito.WebEye.R;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.WebEye;
import com.obvito.WebEye.bProtocol.EventInterface;
import com.obvito.WebEye.bProtocol.LayerLiveParser;
import com.obvito.WebEye.bProtocol.LayerPtzParser;

/**
 * It's a channel list with thumbnail images using b protocol
 */
public class ChannelPickerB extends Activity implements DiscoveryInterface, MonitorInterface,
        EventInterface, CustomViewActionInterface, SurfaceHolder.Callback, LifecycleEventObserver {

    public JWebEyeParm[] eachParm;
    JWebEyeParm parm;
    int cnt_channel;
    int cur_page = 0, cur_div_index = 1;
    int cnt_channel_onepage = 0;

    ChannelPickerB mypoint = this;

    MyGridItemAdapter gia;

    private int channel_enable = 0;
    public int service_channel = 0, single_channel = 0;
    private boolean[] sensorStatus = null;
    private boolean bLandscape = false;

    private float startX, startY;

    private int current_channel_number;
    private boolean bDraw;

    Rect src;
    Rect dst;
    private Bitmap displayimage;
    private double img_x, img_y, img_width, img_height;
    private double display_width;
    private boolean dZoom_useable;
    private boolean is_zoomed;
    private int dZoom_mode;

    private long startMSec;
    private int dZoom_fling;

    private TextView specialView1, specialView2, specialView3, specialView4;
    private EditText specialedit1, specialedit2;
    private boolean bResume;

    private int maxDivIndex, curDivIndex;

    private ImageButton btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9;
    private TextView[] hwVideoChText;
    private int hw_columnCount, hw_maxOnepageCount, hw_currOnepageCount;
    private int PTZmode;
    private boolean swipe_YN;
    private boolean bOsd;
    private Handler handler;

    public boolean bNewWespProtocol;
    public LayerLiveParser layerliveCtrl_M;
    public LayerPtzParser layerPtzCtrl;
    String mDivisionText;

    public void dZoom_onFling(MotionEvent e) {
        if(dZoom_useable == false)
            return;
        if(!is_zoomed) {
            try {
                final float distance_min = 120;
                final float threshold = 200;

                // Scaling by 1000 turns the time in milliseconds into a speed in pixels per
                // second. For example, 300 px in 500 ms gives 600, which passes the threshold of
                // 200.
                float diff = (e.getX() - startX) * 1000;
                long now = System.currentTimeMillis();
                float Vx = diff / (float)(now - startMSec);

                // A drag that drifts more than 250 px vertically is not treated as a horizontal
                // swipe.
                if(Math.abs(startY - e.getY()) > 250) {
                    return;
                }

                if(startX - e.getX() > distance_min && Math.abs(Vx) > threshold) {
                    if(PTZmode == 3) {
                        parm.channelNum++;
                        if(parm.channelNum > cnt_channel) {
                            parm.channelNum = 1;
                        }

                        audioOnCheck(true);
                        micOnCheck(true);

                        if(parm.win_dvr == 2) {
                            int loop = parm.channelNum;
                            // On win_dvr 2, disabled channels are skipped. If none is enabled
                            // before the last channel, channelNum is decremented and no channel
                            // switch is made.
                            while(ChannelEnable(loop) == false) {
                                loop++;
                                if(loop > cnt_channel) {
                                    parm.channelNum--;
                                    dZoom_fling = 20;
                                    return;
                                }
                            }
                            parm.channelNum = loop;
                        }

                        int midx;
                        if(service_channel == 1) {
                            cur_div_index = parm.channelNum;
                            ChangeDivision(cur_div_index, Controller.current_channel_count);
                        } else if(single_channel == 1) {
                            // channelNum 1 on a later page means it wrapped from cnt_channel, so
                            // the swipe goes back to the first channel of the current page.
                            if(cur_page > 0 && parm.channelNum == 1) {
                                midx = 1;
                                parm.channelNum = cur_page * cnt_channel_onepage + 1;
                            } else if((cur_page + 1) * cnt_channel_onepage < parm.channelNum) {
                                // Swiping stays on the current page: when the new channel passes
                                // the page end, it wraps to the page's first channel at slot 1.
                                // With 4 per page and cur_page 1, channel 9 gives midx 1 and
                                // channel 5.
                                midx = parm.channelNum - (cur_page + 1) * cnt_channel_onepage;
                                parm.channelNum = cur_page * cnt_channel_onepage + 1;
                            } else {
                                // midx is the 1-based slot on the current page. With 4 per page
                                // and cur_page 1, channel 7 gives 4 - (8 - 7) = 3.
                                midx = cnt_channel_onepage - (((cur_page + 1) * cnt_channel_onepage) - parm.channelNum);
                            }
                            current_channel_number = parm.channelNum;
                            mDivisionText = String.format("CH %d", parm.channelNum);
                            swipe_YN = true;

                            displayServiceChannel(gia.myImage[midx - 1], true, current_channel_number);
                            startSingleChannel(parm.channelNum);
                        }
                        closeStreamMenu();
                        // 20 marks the fling as handled. Only 21 and 22 trigger the extra audio
                        // and mic check below.
                        dZoom_fling = 20;
                    }
                } else if(e.getX() - startX > distance_min && Math.abs(Vx) > threshold) {
                    if(PTZmode == 3) {
                        int midx = 0;
                        parm.channelNum--;
                        if(parm.channelNum <= 0) {
                            parm.channelNum = cnt_channel;
                        }

                        audioOnCheck(true);
                        micOnCheck(true);

                        if(parm.win_dvr == 2) {
                            int loop = parm.channelNum;
                            // If no channel is enabled down to 1, channelNum is incremented and no
                            // channel switch is made.
                            while(ChannelEnable(loop) == false) {
                                loop--;
                                if(loop <= 0) {
                                    parm.channelNum++;
                                    dZoom_fling = 20;
                                    return;
                                }
                            }
                            parm.channelNum = loop;
                        }

                        if(service_channel == 1) {
                            cur_div_index = parm.channelNum;
                            ChangeDivision(cur_div_index, Controller.current_channel_count);
                        } else if(single_channel == 1) {
                            // At channel 1 on page 0, the decrement wrapped to cnt_channel, so the
                            // swipe moves to the last slot of page 0 instead.
                            if(cur_page == 0 && cnt_channel == parm.channelNum) {
                                midx = cnt_channel_onepage;
                                parm.channelNum = midx;
                            } else if((cur_page * cnt_channel_onepage) + 1 > parm.channelNum) {
                                midx = cnt_channel_onepage;
                                parm.channelNum = (cur_page * midx) + midx;
                            } else {
                                midx = cnt_channel_onepage - (((cur_page + 1) * cnt_channel_onepage) - parm.channelNum);
                            }
                            Log.d("WebEye_ActChannelPicker_B", " midx - " + midx);
                            current_channel_number = parm.channelNum;
                            mDivisionText = String.format("CH %d", parm.channelNum);
                            swipe_YN = true;

                            displayServiceChannel(gia.myImage[midx - 1], true, current_channel_number);
                            startSingleChannel(parm.channelNum);
                            Log.e("WebEye_ActChannelPicker_B", "PCW_V44 : dZoom_onFling 2");
                        }
                        closeStreamMenu();
                        dZoom_fling = 20;
                    }
                }
                if(dZoom_fling == 21 || dZoom_fling == 22) {
                    audioOnCheck(true);
                    micOnCheck(true);
                }
            } catch(Exception e1) {
                WebEye.NSLog.e("WebEye_ActChannelPicker_B", "dZoom onFling Exception", e1);
            }
        }
    }

    public void drawZoomMap(Canvas canvas) {
        try {
            if(dZoom_mode == 10)
                return;
            final double IMG_SIZE_RATIO = 100; // 100 :1
            int marginSize = (int)(display_width / IMG_SIZE_RATIO);

            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            if(canvas == null)
                return;

            if(displayimage == null)
                return;

            mPaint.setStyle(Paint.Style.STROKE);
            // 153 of 255 draws the minimap at 60% opacity. setARGB below resets the alpha to 255
            // for the red frame.
            mPaint.setAlpha(153);

            // The minimap is a quarter of dst in each direction, inset by marginSize, which is
            // display_width / 100. For example, 1080 px gives 10 px.
            Rect myDst = new Rect(dst.left + marginSize, dst.top + marginSize, dst.left + marginSize + (dst.width() / 4), dst.top + marginSize + (dst.height() / 4));
            if(displayimage != null) {
                synchronized(displayimage) {
                    if(displayimage != null)
                        canvas.drawBitmap(displayimage, src, myDst, mPaint);
                }
            }
            mPaint.setARGB(255, 255, 0, 0);
            // The visible zoom region, stored in src coordinates, is scaled into the minimap.
            // Width and height use dst / 4, which matches myDst up to integer rounding.
            int x = (int)(myDst.left + (img_x * myDst.width()) / src.width());
            int y = (int)(myDst.top + (img_y * myDst.height()) / src.height());
            int w = (int)(((img_width * dst.width()) / (double)src.width()) / 4);
            int h = (int)(((img_height * dst.height()) / (double)src.height()) / 4);
            canvas.drawRect(new Rect(x, y, x + w, y + h), mPaint);
        } catch(NullPointerException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFrameStart() {
        // bDraw records that at least one frame has arrived.
        if(!bDraw) {
            bDraw = true;
        }

        // A Thread passed to runOnUiThread is only used as a Runnable, so run() executes on the UI
        // thread and no new thread is started.
        this.runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {
                setStreamBtnTxt();
            }
        }));

        if(service_channel == 1) {
            // The single-channel label is set here only when one channel is shown. Multi-channel
            // divisions keep their current text.
            if(Controller.current_channel_count == 1) {
                mDivisionText = String.format("CH %d", current_channel_number);
            }
        } else if(single_channel == 1) {
            mDivisionText = String.format("CH %d", parm.channelNum);
        }
    }

    @Override
    public void ptzSensorStatus(boolean[] bStatus, final short[] nvalue) {
        if(layerPtzCtrl == null) {
            return;
        }
        if(bStatus == null) {
            return;
        }

        if(PTZmode == 4 && layerPtzCtrl.specialPTZ == true) {
            // The array size is chosen on the first call, 9 for INOS-V900 and 6 otherwise. bStatus
            // must hold at least that many entries, or arraycopy throws.
            if(sensorStatus == null) {

                if(layerPtzCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0) {
                    sensorStatus = new boolean[9];
                    System.arraycopy(bStatus, 0, sensorStatus, 0, 9);
                } else {
                    sensorStatus = new boolean[6];
                    System.arraycopy(bStatus, 0, sensorStatus, 0, 6);
                }
            } else {
                if(layerPtzCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0) {
                    System.arraycopy(bStatus, 0, sensorStatus, 0, 9);
                } else {
                    System.arraycopy(bStatus, 0, sensorStatus, 0, 6);
                }
            }

            this.runOnUiThread(new Thread(new Runnable() {
                float svalue1 = 0, svalue2 = 0;

                @Override
                public void run() {
                    if(sensorStatus[0] == true) {
                        btn1.setImageResource(R.drawable.r_1);
                        btn1.setAdjustViewBounds(true);
                        btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else {
                        btn1.setImageResource(R.drawable.w_1);
                        btn1.setAdjustViewBounds(true);
                        btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                    if(sensorStatus[1] == true)
                        btn2.setImageResource(R.drawable.r_2);
                    else
                        btn2.setImageResource(R.drawable.w_2);
                    if(sensorStatus[2] == true)
                        btn3.setImageResource(R.drawable.r_3);
                    else
                        btn3.setImageResource(R.drawable.w_3);
                    if(sensorStatus[3] == true)
                        btn4.setImageResource(R.drawable.r_4);
                    else
                        btn4.setImageResource(R.drawable.w_4);
                    if(sensorStatus[4] == true)
                        btn5.setImageResource(R.drawable.r_5);
                    else
                        btn5.setImageResource(R.drawable.w_5);
                    if(sensorStatus[5] == true)
                        btn6.setImageResource(R.drawable.r_6);
                    else
                        btn6.setImageResource(R.drawable.w_6);

                    if(layerPtzCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0) {
                        if(sensorStatus[6] == true)
                            btn7.setImageResource(R.drawable.r_7);
                        else
                            btn7.setImageResource(R.drawable.w_7);
                        if(sensorStatus[7] == true)
                            btn8.setImageResource(R.drawable.r_8);
                        else
                            btn8.setImageResource(R.drawable.w_8);
                        if(sensorStatus[8] == true)
                            btn9.setImageResource(R.drawable.r_9);
                        else
                            btn9.setImageResource(R.drawable.w_9);

                        if(nvalue != null) {
                            svalue1 = 0;
                            svalue2 = 0;
                            // Values arrive in tenths, so 235 displays as 23.5. Zero or negative
                            // values display as 0. nvalue must hold at least 4 entries.
                            if(nvalue[0] > 0) {
                                svalue1 = nvalue[0] / 10.0f;
                            }
                            if(nvalue[1] > 0) {
                                svalue2 = nvalue[1] / 10.0f;
                            }

                            specialView1.setText(String.valueOf(svalue1) + "\u2103");
                            specialView2.setText(String.valueOf(svalue2) + "%");
                            specialView3.setText(String.valueOf(nvalue[2]));
                            specialView4.setText(String.valueOf(nvalue[3]));
                            // The edit fields are filled only on the first update after bResume is
                            // set, so later updates leave them unchanged.
                            if(bResume == true) {
                                bResume = false;
                                specialedit1.setText(String.valueOf(svalue1));
                                specialedit2.setText(String.valueOf(svalue2));
                            }
                        }
                    }
                }
            }));
        }
    }

    private void FillChannelText(int channel_number, int nosignal) {
        if(channel_number <= 0)
            return;

        try {
            int nChannelIndex = channel_number - 1;
            // offset is the 1-based position of the channel on the current page. For example,
            // curDivIndex 1 with 4 per page puts channel 7 at 3.
            int offset = channel_number - (curDivIndex * hw_currOnepageCount);
            // The position is remapped to the hwVideoChText index. With 2 columns, 1,2 become 0,1
            // and 3,4 become 4,5. With 3 columns, rows map to 0-2, 4-6 and 8-10.
            if(hw_columnCount == 2) {
                if(offset == 1 || offset == 2)
                    offset--;
                else if(offset == 3 || offset == 4)
                    offset++;
            } else if(hw_columnCount == 3) {
                if(offset == 1 || offset == 2 || offset == 3)
                    offset--;
                else if(offset == 4 || offset == 5 || offset == 6)
                    offset += 0;
                else if(offset == 7 || offset == 8 || offset == 9)
                    offset++;
            } else if(hw_columnCount == 4) {
                offset -= 1; // 1,2,3,4 : -1
            }

            if(offset < 0)
                return;
            if(hwVideoChText == null || offset >= hwVideoChText.length)
                return;

            if(hwVideoChText == null || offset >= hwVideoChText.length || hwVideoChText[offset] == null)
                return;

            TextView TView = hwVideoChText[offset];
            if(TView != null) {
                String displayStr = "";
                if(nChannelIndex >= 0) {
                    // Falls back to the localized "Channel" label plus the number when no name
                    // exists or the name is empty.
                    if(Utility.aryChname.length <= nChannelIndex || Utility.aryChname[nChannelIndex] == null) {
                        displayStr = mypoint.getString(R.string.Channel_) + channel_number;
                    } else {
                        displayStr = Utility.aryChname[nChannelIndex].toString();
                    }
                    if(displayStr.equals(""))
                        displayStr = mypoint.getString(R.string.Channel_) + channel_number;
                }

                // This package shows only the name and leaves the no-signal display to
                // hwdecodeNovideo. Other packages append a suffix for nosignal codes 1, 2 and 3.
                if(Utility.this_pkname.equals("WG_KPS")) {
                    hwdecodeNovideo(channel_number, nosignal);
                    TView.setText(displayStr);
                } else if(nosignal == 1)
                    TView.setText(displayStr + " / " + getString(R.string.NoVideo));
                else if(nosignal == 2)
                    TView.setText(displayStr + " / " + getString(R.string.CannotUse));
                else if(nosignal == 3) {
                    TView.setText(displayStr + " / " + getString(R.string.settings_disabled));
                } else
                    TView.setText(displayStr);

                // With OSD off, the label is cleared after it has been set, so the rule applies to
                // every nosignal code.
                if(bOsd == false)
                    TView.setText("");
            }
        } catch(NullPointerException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void clearChannelText() {
        try {
            for(int i = 0; i < hw_maxOnepageCount; i++) {
                // Text shrinks as the column count grows, and portrait uses smaller sizes than
                // landscape.
                if(bLandscape == true) {
                    if(hw_columnCount == 2)
                        hwVideoChText[i].setTextSize(14.0f);
                    else if(hw_columnCount == 3)
                        hwVideoChText[i].setTextSize(12.0f);
                    else
                        hwVideoChText[i].setTextSize(10.0f);
                } else {
                    if(hw_columnCount == 2)
                        hwVideoChText[i].setTextSize(12.0f);
                    else if(hw_columnCount == 3)
                        hwVideoChText[i].setTextSize(9.0f);
                    else
                        hwVideoChText[i].setTextSize(7.0f);
                }
                // When the page has fewer channels than slots, only those slots show "loading".
                // Otherwise hw_currOnepageCount decides, and the remaining slots are blanked.
                if(cnt_channel_onepage < hw_maxOnepageCount) {
                    if(i + 1 <= cnt_channel_onepage)
                        hwVideoChText[i].setText(getString(R.string.loading));
                    else
                        hwVideoChText[i].setText("");
                } else {
                    if(i + 1 <= hw_currOnepageCount)
                        hwVideoChText[i].setText(getString(R.string.loading));
                    else
                        hwVideoChText[i].setText("");
                }
            }
        } catch(NullPointerException e) {
            e.printStackTrace();
        } catch(IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void openSinalgeChannelActivity(int midx) {
        // midx is 1-based. Out-of-range indexes return without opening anything.
        if(eachParm.length <= midx - 1)
            return;
        int arrayidx = midx - 1;
        // With the new protocol, the multi-channel live connection is closed and dropped before
        // the single-channel screen starts.
        if(bNewWespProtocol == true) {
            if(layerliveCtrl_M != null) {
                layerliveCtrl_M.onDisconnect();
                layerliveCtrl_M = null;
            }
        }
        Intent notify = new Intent(mypoint, ChannelPickerB_Single.class);
        notify.putExtra("bssluse", eachParm[arrayidx].bSSL);
        notify.putExtra("add_alias", eachParm[arrayidx].alias);
        notify.putExtra("add_ip", eachParm[arrayidx].address);
        // The port comes from parm, while the other connection fields come from the selected
        // eachParm entry.
        notify.putExtra("add_port", Integer.toString(parm.port));
        notify.putExtra("add_id", eachParm[arrayidx].username);
        notify.putExtra("add_pw", eachParm[arrayidx].password);
        notify.putExtra("win_dvr", eachParm[arrayidx].win_dvr);
        notify.putExtra("add_serial", eachParm[arrayidx].serial);
        notify.putExtra("cnt_channel", Integer.toString(cnt_channel));
        notify.putExtra("channel_enable", channel_enable);
        notify.putExtra("channel_picker", 1);
        notify.putExtra("channelNum", midx);
        notify.putExtra("use_hw_decoder", 0);
        notify.putExtra("bLandScape", bLandscape);
        // add_magic is passed only when it is non-null. Otherwise only a warning is logged.
        if(eachParm[arrayidx].magicNum != null)
            notify.putExtra("add_magic", eachParm[arrayidx].magicNum);
        else
            WebEye.NSLog.w("WebEye_ActChannelPicker_B", "magic number is null");
        startActivity(notify);
    }

    public void processLeftSwipe() {
        // With a single division there is nothing to page through.
        if(maxDivIndex == 1)
            return;
        // curDivIndex wraps within 0..maxDivIndex-1 in both directions.
        if(++curDivIndex == maxDivIndex)
            curDivIndex = 0;
        sendDivChangeMsg();
        closeStreamMenu();
        closeDivisionMenu();
    }

    public void processRightSwipe() {
        if(maxDivIndex == 1)
            return;
        if(--curDivIndex < 0)
            curDivIndex = maxDivIndex - 1;
        sendDivChangeMsg();
        closeStreamMenu();
        closeDivisionMenu();
    }

    public void textureViewSelected(int offset) {
        // Converts a slot on the current division to an absolute channel. For example, division 1
        // with 4 per page and offset 2 gives 6.
        offset = (curDivIndex * hw_currOnepageCount) + offset;
        startMonitorPage(offset);
    }

    private void sendDivChangeMsg() {
        // All streams are disconnected before the division-change message is posted.
        DisconnectAll(true);
        // message 20: division changed, handled after a short delay
        Message message = Message.obtain(handler, 20, 0, 0);
        handler.sendMessageDelayed(message, 200L);
    }
}
