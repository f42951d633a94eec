package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.R;
import com.obvito.WebEye.SharedPreference;
import com.obvito.WebEye.StreamInfo;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.WebEye;
import com.obvito.WebEye.ZoomableTextureView;
import com.obvito.WebEye.bProtocol.LayerLiveParser;
import com.obvito.WebEye.bProtocol.LayerPtzParser;

public class ChannelPickerB_Single extends Activity implements MonitorInterface, DiscoveryInterface, GestureDetector.OnGestureListener, SurfaceHolder.Callback, LifecycleEventObserver {

    private LayerLiveParser[] layerliveCtrl;
    private LayerPtzParser layerPtzCtrl = null;
    TextView myTV;
    private int use_hw_decoder;

    private ChannelPickerB_Single mypoint;

    Rect src1 = null;
    Rect src2 = null;
    Rect src3 = null;
    Rect src4 = null;
    Rect dst1 = null;
    Rect dst2 = null;
    Rect dst3 = null;
    Rect dst4 = null;

    private JWebEyeParm[] parms = null;
    private int division;
    private boolean bMaximum;
    private int PTZmode;
    private boolean bReconnect;
    private int nLiveResolution;
    private StreamInfo[] streams1, streams2, streams3, streams4;

    private boolean dZoom_useable;

    private boolean bLandscape;
    private boolean bOsd;

    //추가된 컨트롤 버튼들
    private LinearLayout single_bottom_special_layer_bottom;
    private LinearLayout specialPtzlayout;
    private EditText specialedit1;
    private EditText specialedit2;
    private Button[] encTypeBtn;

    ZoomableTextureView textureView1;

    private boolean single_load;
    private boolean bRotationClick;

    /**
     * Sizes the spacers around the video. In portrait the video keeps 16:9 at full width, and in
     * landscape it fills the layout.
     */
    private void changeTextureViewSize(FrameLayout singleLayout, int orientation) {
        TextView textspaceTop = findViewById(R.id.videospaceTop);
        TextView textspaceBottom = findViewById(R.id.videospaceBottom);

        int nheight;
        int nmargin;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 영상전체가 나오게끔
            TextureView textureView = findViewById(R.id.single_video);
            // Integer division runs before the multiply, so this is the 16:9 height rounded down
            // to a multiple of 9. For example, a width of 1080 gives 1080/16 = 67, then 67*9 =
            // 603.
            nheight = (textureView.getWidth() / 16) * 9;
            // The leftover height is split evenly above and below the video. For example, a layout
            // height of 1920 with a video height of 603 gives (1920-603)/2 = 658 per spacer.
            nmargin = (singleLayout.getMeasuredHeight() - nheight) / 2;

            textspaceTop.setHeight(nmargin);
            textspaceBottom.setHeight(nmargin);
        } else {
            // Landscape uses no spacers. bLandscape is only set here, never cleared.
            nmargin = 0;
            textspaceTop.setHeight(nmargin);
            textspaceBottom.setHeight(nmargin);
            if(!bLandscape){
                bLandscape = true;
            }
        }
    }

    //Rotation button 대응
    private void requestOrientationChange() {

        // When system auto-rotate is on (1), a requested orientation would fight the sensor, so
        // nothing is requested. The toast appears only for a button press, and the flag is cleared
        // so it shows once per press.
        int autoRotateOn = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
        if (autoRotateOn == 1) {
            if (bRotationClick) {
                bRotationClick = false;
                Toast.makeText(getApplicationContext(), getString(R.string.manual_rotation_not_available), Toast.LENGTH_LONG).show();
            }
            return;
        }
        Configuration cfg = getResources().getConfiguration();

        //현재 수직화면
        if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //수평화면으로 요청
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        //수평화면
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    //#region : ptz_buttons
    private ImageButton btn1;
    private ImageButton btn2;
    private ImageButton btn3;
    private ImageButton btn4;
    private ImageButton btn5;
    private ImageButton btn6;
    private ImageButton btn7;
    private ImageButton btn8;
    private ImageButton btn9;

    private TextView text1, text2, text3, text4, text5, text6, text7, text8, text9;

    //1.text기반 ptz control
    private void showPTZTextControl(boolean bShow, String modelname, int Calculation_type) {
        try {
            // Type 2 lets the buttons stretch freely. Any other value keeps the image aspect
            // ratio.
            if(Calculation_type == 2) {
                btn1.setAdjustViewBounds(false);
                btn2.setAdjustViewBounds(false);
                btn3.setAdjustViewBounds(false);
                btn4.setAdjustViewBounds(false);
                btn5.setAdjustViewBounds(false);
                btn6.setAdjustViewBounds(false);
                btn7.setAdjustViewBounds(false);
                btn8.setAdjustViewBounds(false);
                btn9.setAdjustViewBounds(false);
            }else{
                btn1.setAdjustViewBounds(true);
                btn2.setAdjustViewBounds(true);
                btn3.setAdjustViewBounds(true);
                btn4.setAdjustViewBounds(true);
                btn5.setAdjustViewBounds(true);
                btn6.setAdjustViewBounds(true);
                btn7.setAdjustViewBounds(true);
                btn8.setAdjustViewBounds(true);
                btn9.setAdjustViewBounds(true);
            }
            if (bShow) {
                text1.setVisibility(View.VISIBLE);
                text2.setVisibility(View.VISIBLE);
                text3.setVisibility(View.VISIBLE);
                text4.setVisibility(View.VISIBLE);
                text5.setVisibility(View.VISIBLE);
                text6.setVisibility(View.VISIBLE);

                // With no model name, only the first six labels are changed.
                if (modelname == null) return;

               // Labels 7-9 are touched only for this model. For any other model they keep their
               // current visibility.
               if (modelname.compareToIgnoreCase("INOS-V900") == 0) {
                    text7.setVisibility(View.VISIBLE);
                    text8.setVisibility(View.VISIBLE);
                    text9.setVisibility(View.VISIBLE);
                }
            } else {
                text1.setVisibility(View.GONE);
                text2.setVisibility(View.GONE);
                text3.setVisibility(View.GONE);
                text4.setVisibility(View.GONE);
                text5.setVisibility(View.GONE);
                text6.setVisibility(View.GONE);

                if (modelname == null) return;

                if (modelname.compareToIgnoreCase("INOS-V900") == 0) {
                    text7.setVisibility(View.GONE);
                    text8.setVisibility(View.GONE);
                    text9.setVisibility(View.GONE);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //regionSpecialPtz
    private void specialPTZUiset(boolean bspecialLandscape) {
        // Layout changes apply only while the special PTZ panel is shown.
        if (specialPtzlayout.getVisibility() != View.VISIBLE) return;

        // In landscape the bottom row is hidden and the fields are laid out side by side.
        if (bspecialLandscape) {
            single_bottom_special_layer_bottom.setVisibility(View.GONE);
            specialPtzlayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            single_bottom_special_layer_bottom.setVisibility(View.VISIBLE);
            specialPtzlayout.setOrientation(LinearLayout.VERTICAL);
        }
    }


    public void btnSpecialPtzSet(View v) {
        if (layerPtzCtrl == null || !layerPtzCtrl.isConnected) return;
        // Only this model accepts an absolute position.
        if (layerPtzCtrl.modelName.compareToIgnoreCase("INOS-V900") != 0) return;
        String strX, strY;
        strX = specialedit1.getText().toString();
        // Empty and zero-like inputs are rejected before parsing.
        if (strX.equals("") || strX.equals(".") || strX.equals(".0") || strX.equals("0.0")) {
            Toast.makeText(getApplicationContext(), getString(R.string.ptzCtrl_invalid), Toast.LENGTH_SHORT).show();
            return;
        }
        float dispX = Float.valueOf(strX);
        // The position is sent in tenths, truncated toward zero. For example, "12.5" becomes 125
        // and "1.27" becomes 12.
        int xpos = (int) (dispX * 10);

        strY = specialedit2.getText().toString();
        if (strY.equals("") || strY.equals(".") || strY.equals(".0") || strY.equals("0.0")) {
            Toast.makeText(getApplicationContext(), getString(R.string.ptzCtrl_invalid), Toast.LENGTH_SHORT).show();
            return;
        }
        float dispY = Float.valueOf(strY);
        int ypos = (int) (dispY * 10);

        // A nonzero result from the position request resets the PTZ state.
        if (layerPtzCtrl.requestSetPos(xpos, ypos) != 0) {
            ptzReset();
        }
    }
    //endregion

    private void streamChange(int num, int monNum, boolean b_startSevice) {
        Log.d("WebEye_ActMonitor", "streamChange [" + monNum + "][" + num + "]");

        if (division == 4) {
            // 4대면 연결을 끊고?? 다시 서비스를 하는 방식으로 해보자.
            layerliveCtrl[0].onDisconnect();	// 모든 채널 연결 끊기

            // monNum is 1-based, so monitor 1 uses index 0.
            parms[monNum - 1].setStreamInfo(streams2[num]);
            layerliveCtrl[monNum - 1].setDivision(division);
            setRect(parms[monNum - 1]);

            if (b_startSevice)
                layerliveCtrl[monNum - 1].startService(parms[monNum - 1]);
            else
                layerliveCtrl[monNum - 1].changeService(parms[monNum - 1]);
        } else if (monNum == 1) {
            try {
                layerliveCtrl[0].setDivision(division);
                // num must index a stream button. Otherwise nothing changes.
                if (num < 0 || num >= encTypeBtn.length) return;
                if (use_hw_decoder == 0) {
                    // With software decoding and live resolution setting 2, any stream above 0 is
                    // capped to stream 1 when there are at least two buttons. For example, num 2
                    // becomes stream_num 1.
                    if (nLiveResolution == 2) {
                        if (encTypeBtn.length >= 2 && num > 0) {
                            stream_num = 1;
                        } else {
                            stream_num = num;
                        }
                    } else {
                        stream_num = num;
                    }
                } else {
                    stream_num = num;
                }

                // The selected stream's button is drawn disabled to mark it; all others are drawn
                // normal.
                for (int i = 0; i < encTypeBtn.length; i++) {
                    if (i == stream_num) encTypeBtn[i].setBackgroundResource(R.drawable.gradientbutton_disable);
                    else encTypeBtn[i].setBackgroundResource(R.drawable.gradientbutton);
                }

                if (stream_num == -1) return;
                // Clamps to the last available stream when there are more buttons than streams.
                if (stream_num >= streams1.length) stream_num = streams1.length - 1;
                // The stream restarts only in single view, with PTZmode 3 and a first stream
                // present. PTZStop is what sets that mode.
                if ((division == 1) && (streams1 != null) && (streams1.length > 0)
                        && (PTZmode == 0x03) && (streams1[0] != null)) {
                    parms[0].setStreamInfo(streams1[stream_num]);

                    setStreamBtnTxt();
                    if (!bMaximum) {
                        String strText = getString(R.string.Channel_) + parms[0].channelNum;
                        myTV.setText(strText);
                    }
                    setRect(parms[0]);
                    Log.d("WebEye_ActMonitor", "stream_change : startService " + parms[0].channelNum + " conn " + parms[0].connectionNumber );
                    layerliveCtrl[0].startService(parms[0]);
                    // Digital zoom is re-initialised only when a source rect exists. Otherwise it
                    // stays off until one is set.
                    if(src1 != null){
                        dZoomInit();
                    }else
                        dZoom_useable = false;
                }
            } catch (Exception e) {
                Log.e("WebEye_ActMonitor", "empty monitor : 이건 아마도 actMonitor가 없어졌는데, 이쪽으로 콜백이 들어오는 경우 같음");
            }
        }
    }

    private void FillChannelText(int chno, int nNovideo) {
        try {
            TextView ch_infobar = findViewById(R.id.singleChannelText);
            if (ch_infobar != null) {
                String strText;
                // Channel numbers are 1-based and aryChname is 0-based. chno 3 reads aryChname[2].
                // A chno below 1 always gets the generic label.
                if ((chno - 1) < 0) {
                    strText = mypoint.getString(R.string.Channel_)+chno;
                }else {

                    if ((Utility.aryChname.length > (chno - 1)) && (Utility.aryChname[chno - 1] != null)) {
                        strText = Utility.aryChname[chno - 1].toString();
                    } else {
                        strText = mypoint.getString(R.string.Channel_) + chno;
                    }
                    // An empty stored name falls back to the generic label as well.
                    if (strText.equals(""))
                        strText = mypoint.getString(R.string.Channel_) + chno;
                }
                // For this package the status is drawn as an image, and the text carries only the
                // name, with no status suffix.
                if(Utility.this_pkname.equals("WG_KPS")){
                    singleDrawNovideo(nNovideo);
                    ch_infobar.setText(strText);
                } else if (nNovideo == 1) {
                    strText += (" / " + getString(R.string.NoVideo));
                    ch_infobar.setText(strText);
                } else if (nNovideo == 2) {
                    strText += (" / " + getString(R.string.CannotUse));
                    ch_infobar.setText(strText);
                } else if (nNovideo == 3) {
                    strText += (" / " + getString(R.string.settings_disabled));
                    ch_infobar.setText(strText);
                } else{
                    ch_infobar.setText(strText);
                }
                // With OSD off the label is cleared after it has been built.
                if(!bOsd){ ch_infobar.setText(""); }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    private Bitmap cannot_use_text;
    private Bitmap bmpDisabledChannel;
    private Bitmap novideo_text;
    private ImageView imgview_single;
    public void singleDrawNovideo(int nNovideo) {

        Bitmap tempBMP = null;

        // With software decoding, the texture view is hidden while a status image shows and is
        // restored when video returns. With hardware decoding, the image view is only ever made
        // visible.
        if(use_hw_decoder == 0){
            if(imgview_single.getVisibility() == View.GONE){
                textureView1.setVisibility(View.INVISIBLE);
                imgview_single.setVisibility(View.VISIBLE);
            }
            if(nNovideo == 1) {
                textureView1.mSupportsZoom = false;
                tempBMP =  Bitmap.createScaledBitmap(novideo_text, novideo_text.getWidth(), novideo_text.getHeight(), false);
            } else if(nNovideo == 2) {
                textureView1.mSupportsZoom = false;
                tempBMP =  Bitmap.createScaledBitmap(cannot_use_text, cannot_use_text.getWidth(), cannot_use_text.getHeight(), false);
            } else if(nNovideo == 3) {
                textureView1.mSupportsZoom = false;
                tempBMP = Bitmap.createScaledBitmap(bmpDisabledChannel, bmpDisabledChannel.getWidth(), bmpDisabledChannel.getHeight(), false);
            } else {
                // Normal video: zoom is re-enabled, and tempBMP stays null, so the status image is
                // cleared below.
                textureView1.mSupportsZoom = true;
                if(imgview_single.getVisibility() == View.VISIBLE) {
                    textureView1.setVisibility(View.VISIBLE);
                    imgview_single.setVisibility(View.GONE);
                }
            }
            imgview_single.setImageBitmap(tempBMP);
        } else {
            if(imgview_single.getVisibility() == View.GONE){
                imgview_single.setVisibility(View.VISIBLE);
            }
            if(nNovideo == 1) {
                tempBMP =  Bitmap.createScaledBitmap(novideo_text, novideo_text.getWidth(), novideo_text.getHeight(), false);
            } else if(nNovideo == 2) {
                tempBMP =  Bitmap.createScaledBitmap(cannot_use_text, cannot_use_text.getWidth(), cannot_use_text.getHeight(), false);
            } else if(nNovideo == 3) {
                tempBMP = Bitmap.createScaledBitmap(bmpDisabledChannel, bmpDisabledChannel.getWidth(), bmpDisabledChannel.getHeight(), false);
            }
            // A status of 0 passes null here, clearing the overlay image while the image view
            // stays visible.
            imgview_single.setImageBitmap(tempBMP);
            if (single_load == false) {
                single_load = true;
            }
        }
    }

    private void ServiceStopAll() {
        // Only index 0 is disconnected.
        for (int i = 0; i < 1; i++)
        {
            if (layerliveCtrl[i] != null) {
                layerliveCtrl[i].onDisconnect();
            }
        }

        if (division == 4)
        {
            String strText =  getString(R.string.Channel_) + parms[0].channelNum + "-" + parms[0].channelNum;
            myTV.setText(strText);
        }
        else
        {
            if (!bMaximum)
            {
                String strText =  getString(R.string.Channel_) + parms[0].channelNum;
                myTV.setText(strText);
            }
        }
    }

    // 1분할과 4분할 사이를 전환
    void ChangeOneDivision(int selch)
    {
        ImageButton btn;
        Log.d("WebEye_ActMonitor", "ChangeOnDivision from " + division);

        // Quad to single: all streams are dropped with reconnect set before the single layout is
        // applied.
        if (division == 4)
        {
            division = 1;
            bReconnect = true;
            DisconnectAll(true);

            setLayout(0x1e);

            // Clearing the zoom rects leaves digital zoom without a source until they are set
            // again.
            src1 = null;
            src2 = null;
            src3 = null;
            src4 = null;
            dst1 = null;
            dst2 = null;
            dst3 = null;
            dst4 = null;

            // A selch of 0 keeps the current channel.
            if (selch != 0) parms[0].channelNum = selch;
            String strText =  getString(R.string.Channel_) + parms[0].channelNum;
            myTV.setText(strText);

            // PTZ is disabled right after leaving quad view.
            btn = findViewById(R.id.Button01);
            btn.setEnabled(false);
            btn.setImageResource(R.drawable.btn_ptz_disable);
        }
        else if (division == 1)
        {
            division = 4;
            dZoom_useable = false;
            if (layerliveCtrl[0] != null)
            {
                // Aligns the channel down to the first channel of its group of four. For example,
                // channel 7 becomes 7 - (6 % 4) = 5, and channel 4 becomes 4 - 3 = 1.
                parms[0].channelNum -= (parms[0].channelNum - 1) % 4;
                // Existing parameters mean a service was running, so it reconnects. Otherwise
                // stream info is fetched first.
                if (layerliveCtrl[0].webeyeParm != null) {
                    layerliveCtrl[0].onDisconnect();
                    startService(parms[0]);
                }
                else {
                    layerliveCtrl[0].requestStreamsInfo();
                }
            }
            else
            {
                WebEye.NSLog.w("WebEye_ActMonitor", "isNetError(null) : Reconnect~!!");
                startService(parms[0]);
            }

            setLayout(0x28);

            src1 = null;
            src2 = null;
            src3 = null;
            src4 = null;
            dst1 = null;
            dst2 = null;
            dst3 = null;
            dst4 = null;

            displayImage(null, true, parms[0].channelNum, false, null, 0, 0, false, 0, 0);

            // The range label reads parms[3], so parms must hold at least four entries here.
            String strText =  getString(R.string.Channel_) + parms[0].channelNum + "-" + parms[3].channelNum;
            myTV.setText(strText);
            // -1 marks no stream as selected while in quad view.
            stream_num = -1;
        }
    }


    /**
     * Picks the stream index for a monitor (1..4). For monitors 2-4 it is the highest index among
     * 1 and 2 whose resolution is not above stream 0's, else 0. For example, resolutions [1080,
     * 720, 480] give 2. Monitor 1 uses the saved preference. With no stream list yet, stream info
     * is requested and 0 is returned.
     */
    private int getDefaultStreamInfo(int monNum)
    {
        int r = 0;
        switch (monNum)
        {
            case 2:
                if ((streams2 != null) && (streams2.length > 0))
                {
                    for (int i=1; i<streams2.length; i++)
                    {
                        if (i < 3) {
                            if ((streams2[i] != null) && (streams2[0].resolution >= streams2[i].resolution)) r = i;
                        }
                    }
                }
                else
                {
                    layerliveCtrl[monNum - 1].requestStreamsInfo();
                }
                break;

            case 3:
                if ((streams3 != null) && (streams3.length > 0))
                {
                    for (int i=1; i<streams3.length; i++)
                    {
                        if (i < 3) {
                            if ((streams3[i] != null) &&(streams3[0].resolution >= streams3[i].resolution)) r = i;
                        }
                    }
                }
                else
                {
                    layerliveCtrl[monNum - 1].requestStreamsInfo();
                }
                break;

            case 4:
                if ((streams4 != null) && (streams4.length > 0))
                {
                    for (int i=1; i<streams4.length; i++)
                    {
                        if (i < 3) {
                            if ((streams4[i] != null) && (streams4[0].resolution >= streams4[i].resolution)) r = i;
                        }
                    }
                }
                else
                {
                    layerliveCtrl[monNum - 1].requestStreamsInfo();
                }
                break;

            default:
                if ((streams1 != null) && (streams1.length > 0))
                {
                    r = SharedPreference.getIntSharedPreference(mypoint, "LIVE_RESOLUTION_SETTING", 0);
                    nLiveResolution = r;
                }
                else
                {
                    layerliveCtrl[monNum - 1].requestStreamsInfo();
                }
                break;
        }
        return r;
    }

    private int stream_num;

    private void PTZStop()
    {
        // Mode 3 is the value streamChange requires before it will switch streams.
        PTZmode = 3;

        if (layerPtzCtrl != null) {
            layerPtzCtrl.Disconnect();
        }

        if (specialPtzlayout != null) {
            specialPtzlayout.setVisibility(View.GONE);
        }

        setLayout(0x1e);
        String strText =  getString(R.string.Channel_) + parms[0].channelNum;
        myTV.setText(strText);

    }
}
