package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.Controller;
import com.obvito.WebEye.CustomViewActionInterface;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.MyGridItemAdapter;
import com.obvito.WebEye.R;
import com.obvito.WebEye.StreamInfo;
import com.obvito.WebEye.bProtocol.EventInterface;
import com.obvito.WebEye.bProtocol.LayerLiveAudioParser;
import com.obvito.WebEye.bProtocol.LayerLiveParser;
import com.obvito.WebEye.bProtocol.LayerPtzParser;

/**
 * Live view activity for one device. It runs in service-channel mode (service_channel == 1),
 * single-channel mode (single_channel == 1) or as a multi-channel grid, and service_channel is
 * checked first wherever both flags are read.
 */
@SuppressWarnings("deprecation")
public class ChannelPickerB extends Activity implements DiscoveryInterface, MonitorInterface, EventInterface, CustomViewActionInterface, SurfaceHolder.Callback, LifecycleEventObserver {
    JWebEyeParm parm;
    public JWebEyeParm[] eachParm;
    int cur_page = 0;
    int cnt_channel;
    int cnt_channel_onepage = 0;
    int ptz_buffer;
    private int channel_enable = 0;
    public int service_channel = 0;
    public int single_channel = 0;
    /**
     * One-based channel number; PTZ code indexes eachParm with current_channel_number - 1.
     */
    private int current_channel_number;
    ChannelPickerB mypoint = this;
    SurfaceHolder holder;
    Canvas c;
    Context pickerContext;
    MyGridItemAdapter gia;

    Rect src;
    private boolean dZoom_useable;
    private int dZoom_mode;

    private StreamInfo[] streams=null;
    private boolean single_load = false;
    private int[] channelNumber = null;
    private boolean bStreamChanged = false;
    private boolean bLandscape = false;
    public long refresh_timer;

    private boolean bDraw;
    /**
     * Besides holding the frame, this bitmap is the lock that drawing code takes, so replacing the
     * field while a draw holds the old object does not block.
     */
    private Bitmap displayimage;

    private boolean readyToGo;

    private LinearLayout specialPtzlayout;

    private boolean bResumePtz;
    private int curDivIndex;

    private Button btnPlayback;

    private int stream_num=0;
    private int ptzButtonClicked;

    private int hw_columnCount;
    private int hw_maxOnepageCount;
    private int hw_currOnepageCount;

    private int PTZmode;
    private int PTZ_range;

    private boolean bMaximum;

    private boolean bUseTextureView;
    private boolean bUseHWDecode;
    private Handler handlerPTZ1;
    public boolean bNewWespProtocol;

    public LayerLiveParser layerliveCtrl_M;
    private int nLiveResolution;
    public LayerLiveParser[] layerliveCtrl;
    public LayerLiveParser layerliveCtrlSingle;
    public LayerLiveParser layerliveCtrlService;
    public LayerPtzParser layerPtzCtrl;
    private LayerLiveAudioParser layerLiveAudioParser;

    /**
     * Posts to handlerPTZ1 only if a PTZ session was opened by btnBottom1, then clears the flag.
     * Later disconnects post nothing until another successful login sets it again.
     */
    @Override
    public void ptzDisconnect(int type)
    {
        if (ptzButtonClicked != 0)
        {
            (new Thread() {
                public void run() {
                    Message m;

                    m = handlerPTZ1.obtainMessage();
                    handlerPTZ1.sendMessage(m);
                }
            }).start();
        }

        ptzButtonClicked = 0;
    }

    private void drawImage()
    {
        if (service_channel == 0)
        {
            if (single_channel == 1)
            {
                if (displayimage != null) {
                    synchronized (displayimage) {
                        // The field is read again after the lock is taken, because it may have
                        // been cleared while this thread waited.
                        if (displayimage != null) {
                            if (dZoom_mode == 10)
                            {
                                setBitmapSingle(displayimage, holder, c, parm);
                            }
                            // single_load makes zoom setup run once per stream set;
                            // setStreamInfoHandle clears it, so new streams set zoom up again.
                            if (!single_load)
                            {
                                single_load = true;
                                    if (src != null)
                                    {
                                        dZoomInit();
                                    }
                                    else
                                    {
                                        // With no source rectangle the digital zoom stays off.
                                        dZoom_useable = false;
                                    }
                            }
                        }
                    }
                }
            }
            else
            {
                long now = System.currentTimeMillis();
                // The grid adapter is refreshed at most once per 1000 ms. With refresh_timer still
                // 0 the first call always refreshes.
                if (now - refresh_timer > 1000)
                {
                    refresh_timer = now;
                    if (gia != null)
                    {
                        gia.notifyDataSetChanged();
                    }
                }
            }
        }
        else
        {
            if (displayimage != null)
            {
                synchronized (displayimage)
                {
                    if (dZoom_mode == 10)
                    {
                        if (bDraw) {
                            setBitmap(displayimage, holder, c, parm);
                        }
                    }
                    if (Controller.current_channel_count == 1)
                    {
                        if (!single_load)
                        {
                            single_load = true;
                            if (src != null)
                            {
                                dZoomInit();
                            }
                            else
                            {
                                dZoom_useable = false;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Chooses the stream for the active mode and starts the matching parser. Every exception is
     * caught and printed, so a failure returns silently with streams already replaced and
     * single_load cleared.
     */
    public void setStreamInfoHandle(final StreamInfo[] _streams, final int callMode, final int _currentChannel) {
        try {

            int i;

            // Once streams are set and bStreamChanged is true, later stream lists are ignored.
            if (streams != null && bStreamChanged)
                return;
            streams = _streams;

            InitializeStreamMenu();
            single_load = false;

            setStreamBtnTxt();

            // Both stay -1 when no type-6 stream exists, and then playbackstream1 and
            // playbackstream2 keep their earlier values.
            byte sub_resolution = -1;
            byte main_resolution = -1;
            if (service_channel == 1)
            {
                if (layerliveCtrlService == null)
                {
                    return;
                }

                for (i = 0; i < streams.length; i++)
                {
                    if (streams[i] != null && streams[i].encoding_type == 6)
                    {
                        // A stream that raises the maximum also passes the second test, so it
                        // becomes playbackstream2 as well. For resolutions 2 then 1, main is 2 and
                        // sub is 1. For 1 then 2, both end on the resolution-2 stream.
                        if (streams[i].resolution > main_resolution) {
                            parm.playbackstream1 = streams[i];
                            main_resolution = streams[i].resolution;
                        }
                        if (streams[i].resolution <= main_resolution) {
                            parm.playbackstream2 = streams[i];
                            sub_resolution = streams[i].resolution;
                        }
                    }
                }

                // Resolutions are compared as decimal strings with the second element of each
                // pair; a match copies the first element into stream_name. A -1 resolution is
                // compared as "-1".
                if (layerliveCtrlService.isResolutionMap == 1)
                {
                    String strMainRes = main_resolution + "";
                    String strSubRes = sub_resolution + "";
                    for (i = 0; i < layerliveCtrlService.resolutionlist.size(); i++)
                    {
                        if (layerliveCtrlService.resolutionlist.get(i).second.equalsIgnoreCase(strMainRes))
                        {
                            parm.playbackstream1.stream_name = layerliveCtrlService.resolutionlist
                                    .get(i).first;
                        }
                        if (layerliveCtrlService.resolutionlist.get(i).second.equalsIgnoreCase(strSubRes))
                        {
                            parm.playbackstream2.stream_name = layerliveCtrlService.resolutionlist
                                    .get(i).first;
                        }
                    }
                }

                readyToGo = true;
                // A single-channel device uses the chosen live resolution as the index; otherwise
                // the first stream is used.
                if (Controller.current_channel_count == 1)
                {
                    parm.setStreamInfo(streams[nLiveResolution]);
                }
                else
                {
                    parm.setStreamInfo(streams[0]);
                }

                layerliveCtrlService.startServiceChannel(parm, channelNumber, Controller.current_channel_count);

            }
            else if (single_channel == 1)
            {
                int tempNum = 0;
                if (cur_page > 0)
                {
                    tempNum = current_channel_number - cur_page * cnt_channel_onepage;
                }
                else
                {
                    tempNum = current_channel_number;
                }

                if (tempNum >= cnt_channel_onepage)
                {
                }

                if (layerliveCtrlSingle == null)
                {
                    return;
                }

                for (i = 0; i < streams.length; i++) {
                    if (streams[i] != null && streams[i].encoding_type == 6) {
                        if (streams[i].resolution > main_resolution) {
                            parm.playbackstream1 = streams[i];
                            main_resolution = streams[i].resolution;
                        }
                        if (streams[i].resolution <= main_resolution) {
                            parm.playbackstream2 = streams[i];
                            sub_resolution = streams[i].resolution;
                        }
                    }
                }

                if (layerliveCtrlSingle.isResolutionMap == 1)
                {
                    String strMainRes = main_resolution + "";
                    String strSubRes = sub_resolution + "";
                    for (i = 0; i < layerliveCtrlSingle.resolutionlist.size(); i++)
                    {
                        if (layerliveCtrlSingle.resolutionlist.get(i).second.equalsIgnoreCase(strMainRes))
                        {
                            parm.playbackstream1.stream_name = layerliveCtrlSingle.resolutionlist
                                    .get(i).first;
                        }
                        if (layerliveCtrlSingle.resolutionlist.get(i).second.equalsIgnoreCase(strSubRes))
                        {
                            parm.playbackstream2.stream_name = layerliveCtrlSingle.resolutionlist
                                    .get(i).first;
                        }
                    }
                }
                // With two or fewer streams, a request for index 2 or for an index past the end
                // falls back to the last stream and shows MsgNoJpeg. Example: 2 streams with
                // nLiveResolution 2 use streams[1].
                if (streams.length <= 2 && (nLiveResolution == 2 || streams.length <= nLiveResolution))
                {
                    stream_num = streams.length - 1;
                    parm.setStreamInfo(streams[streams.length - 1]);
                    Toast.makeText(mypoint, getResources().getString(R.string.MsgNoJpeg), Toast.LENGTH_SHORT).show();
                }
                else
                {

                    stream_num = nLiveResolution;
                    parm.setStreamInfo(streams[nLiveResolution]);
                }

                layerliveCtrlSingle.startService(parm);

            }
            else
            {
                int idx;
                // _currentChannel is one-based. eachParm is indexed by this absolute channel, but
                // layerliveCtrl is indexed by the on-screen slot idx.
                int chIdx = _currentChannel - 1;
                // The unique channel index is mapped to one of the displayed slot indices.
                if (bUseHWDecode)
                {
                    // Example with 4 slots per page and channel 7: chIdx 6 gives slot 6 % 4 = 2.
                    // On page 1 the subtraction branch gives 6 - 4 = 2 too. A zero
                    // cnt_channel_onepage throws ArithmeticException here, and the generic catch
                    // absorbs it.
                    idx = chIdx % cnt_channel_onepage;
                }
                else
                {
                    idx = chIdx - cur_page * cnt_channel_onepage;
                }

                // The slot is clamped into 0 .. cnt_channel_onepage - 1, so a channel outside the
                // current page reuses an edge slot.
                if (idx >= cnt_channel_onepage)
                {
                    idx = cnt_channel_onepage - 1;
                }

                if (idx < 0)
                {
                    idx = 0;
                }

                if(!bNewWespProtocol)
                {
                    if(layerliveCtrl[idx] == null)
                    {
                        return;
                    }
                }
                else
                {
                    if(layerliveCtrl_M == null)
                    {
                        return;
                    }
                }

                if (streams != null)
                {
                    for (i = 0; i < streams.length; i++) {
                        if (streams[i] != null && streams[i].encoding_type == 6) {
                            if (streams[i].resolution > main_resolution) {
                                parm.playbackstream1 = streams[i];
                                main_resolution = streams[i].resolution;
                            }
                            if (streams[i].resolution <= main_resolution) {
                                parm.playbackstream2 = streams[i];
                                sub_resolution = streams[i].resolution;
                            }
                        }
                    }

                    if (!bNewWespProtocol)
                    {
                        if (layerliveCtrl[idx].isResolutionMap == 1)
                        {
                            String strMainRes = main_resolution + "";
                            String strSubRes = sub_resolution + "";
                            for (i = 0; i < layerliveCtrl[idx].resolutionlist.size(); i++)
                            {
                                if (layerliveCtrl[idx].resolutionlist.get(i).second.equalsIgnoreCase(strMainRes))
                                {
                                    parm.playbackstream1.stream_name = layerliveCtrl[idx].resolutionlist.get(i).first;
                                }
                                if (layerliveCtrl[idx].resolutionlist.get(i).second.equalsIgnoreCase(strSubRes))
                                {
                                    parm.playbackstream2.stream_name = layerliveCtrl[idx].resolutionlist.get(i).first;
                                }
                            }
                        }
                    }
                    else {
                        if (layerliveCtrl_M.isResolutionMap == 1)
                        {
                            String strMainRes = main_resolution + "";
                            String strSubRes = sub_resolution + "";
                            for (i = 0; i < layerliveCtrl_M.resolutionlist.size(); i++) {
                                if (layerliveCtrl_M.resolutionlist.get(i).second.equalsIgnoreCase(strMainRes)) {
                                    parm.playbackstream1.stream_name = layerliveCtrl_M.resolutionlist.get(i).first;
                                }

                                if (layerliveCtrl_M.resolutionlist.get(i).second.equalsIgnoreCase(strSubRes)) {
                                    parm.playbackstream2.stream_name = layerliveCtrl_M.resolutionlist.get(i).first;
                                }
                            }
                        }
                    }

                    readyToGo = true;

                    // Finds the first type-3 stream. i ends as its index, or as -1 when none
                    // exists.
                    for (i = 0; i < streams.length; i++)
                    {
                        if (streams[i] != null && streams[i].encoding_type == 3)
                        {
                            break;
                        }
                    }

                    if (i == streams.length)
                    {
                        i = -1;
                    }

                    if (bUseTextureView)
                    {
                        // The texture path uses the last stream when no type-3 stream exists;
                        // otherwise it always uses streams[1], not streams[i].
                        if (i == -1)
                        {
                            eachParm[chIdx].setStreamInfo(streams[streams.length - 1]);
                        }
                        else
                        {
                            eachParm[chIdx].setStreamInfo(streams[1]);
                        }

                        if(!bNewWespProtocol)
                        {
                            layerliveCtrl[idx].startService(eachParm[chIdx]);
                        }
                        else
                        {
                            // With the newer protocol, a start happens only when callMode is 99.
                            // Other calls just update eachParm.
                            if (callMode == 99)
                            {
                                layerliveCtrl_M.startService_M();
                            }
                        }
                    }
                    else
                    {
                        if (i == -1)
                        {
                            eachParm[chIdx].setStreamInfo(streams[streams.length - 1]);
                            if (!bNewWespProtocol)
                            {
                                layerliveCtrl[idx].startService(eachParm[chIdx]);

                            }
                            else
                            {
                                if (callMode == 99)
                                {
                                    layerliveCtrl_M.startService_M();
                                }
                            }
                        }
                        else
                        {
                            eachParm[chIdx].setStreamInfo(streams[i]);
                            if (!bNewWespProtocol)
                            {
                                // The extra true argument is passed only when a type-3 stream was
                                // found on the non-texture path.
                                layerliveCtrl[idx].startService(eachParm[chIdx], true);
                            }
                            else
                            {
                                if (callMode == 99)
                                {
                                    layerliveCtrl_M.startService_M();
                                }
                            }
                        }
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e2) {
            e2.printStackTrace();
        }catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void btnBottom1(View arg0)
    {
        if(PTZmode == 3)
        {
            if (bResumePtz)
            {
                bResumePtz = false;

                if (layerPtzCtrl != null)
                {
                    layerPtzCtrl = null;
                }

                // A pending resume always replaces the PTZ parser with a new one bound to the
                // current channel.
                layerPtzCtrl = new LayerPtzParser(eachParm[current_channel_number-1], 1);
            }

            if (layerPtzCtrl == null)
            {
                layerPtzCtrl = new LayerPtzParser(eachParm[current_channel_number-1], 1);
            }

            if (layerPtzCtrl.Login() != 0)
            {
                // After a failed login the parser is dropped, so the next press builds and logs in
                // a new one.
                layerPtzCtrl = null;
                Toast.makeText(pickerContext, R.string.Failed_to_connect, Toast.LENGTH_LONG).show();
                return;
            }

            ptzButtonClicked = 1;
            bMaximum = true;

            Log.d("WebEye_ActChannelPicker_B", "ptzButtonClicked");
        }
        else
        {
            if (layerPtzCtrl != null && layerPtzCtrl.specialPTZ)
            {
                if (this.specialPtzlayout.getVisibility() == LinearLayout.GONE)
                {
                    this.specialPtzlayout.setVisibility(LinearLayout.VISIBLE);
                }

                // Both values are offsets of PTZ_range from 64. With PTZ_range 16 this sends 64
                // and 80; btnBottom2 sends 64 and 48.
                switchPTZ_control(1, 64, 64 + PTZ_range);
            }
        }
    }

    public void btnBottom2(View arg0)
    {
        if(PTZmode == 3)
        {
            // Snapshots from a single view are refused under hardware decoding.
            if (bUseHWDecode)
            {
                Toast.makeText(pickerContext, R.string.msg_function_not_available_hw, Toast.LENGTH_LONG).show();
            }
            else
            {
                createExternalStoragePublicPicture(true);
            }
        }
        else
        {
            switchPTZ_control(2, 64, 64 - PTZ_range);
        }
    }

    public void btnBottomShot(View arg0)
    {
        int i;

        try
        {
            if (bUseHWDecode)
            {
                // Hardware grid snapshot. Screen positions run in rows of four, and only the first
                // hw_columnCount cells of each row hold a view. Position p in row r maps to
                // channel nIndex + r * hw_columnCount + column.
                int nIndex = curDivIndex * hw_currOnepageCount;

                int tempCnt = hw_currOnepageCount;
                if (tempCnt > cnt_channel_onepage) {
                    tempCnt = cnt_channel_onepage;
                }

                for (i = 0; i < hw_maxOnepageCount; i++) {
                    int j = nIndex + i;
                    // tempCnt is capped at cnt_channel_onepage, and a zero value ends up in the
                    // ArithmeticException catch.
                    int nDrawIndex = (j % tempCnt);
                    int nDrawPos = i + 1;

                    // The loop stops at the first position past the end of eachParm.
                    if ((eachParm.length <= j) || (nDrawIndex < 0) || (nDrawIndex >= tempCnt)) {
                        break;
                    }

                    if (hw_columnCount == 2)
                    {
                        // With 2 columns, i = 4 and 5 (positions 5 and 6) map to j - 2. With
                        // curDivIndex 0 those are channels 2 and 3. Positions 3 and 4 are skipped.
                        if (nDrawPos == 1 || nDrawPos == 2) {
                            createExternalStoragePublicPicture_Multi_Texture(true, eachParm[j], i);
                        }
                        if (nDrawPos == 5 || nDrawPos == 6) {
                            createExternalStoragePublicPicture_Multi_Texture(true, eachParm[j - 2], i);
                        }
                    }
                    else if(hw_columnCount == 3)
                    {
                        if (nDrawPos == 1 || nDrawPos == 2 || nDrawPos == 3) {
                            createExternalStoragePublicPicture_Multi_Texture(true, eachParm[j], i);
                        }
                        if (nDrawPos == 5 || nDrawPos == 6 || nDrawPos == 7) {
                            createExternalStoragePublicPicture_Multi_Texture(true, eachParm[j - 1], i);
                        }
                        // With 3 columns, position 9 (i = 8) maps to j - 2 = 6, so the third row
                        // holds channels 6 to 8.
                        if (nDrawPos == 9 || nDrawPos == 10 || nDrawPos == 11) {
                            createExternalStoragePublicPicture_Multi_Texture(true, eachParm[j - 2], i);
                        }
                    }
                    else if(hw_columnCount == 4)
                    {
                        createExternalStoragePublicPicture_Multi_Texture(true, eachParm[j], i);
                    }
                }
            }
            else
            {

                // The software path snapshots eachParm[0] through cnt_channel_onepage - 1,
                // whatever page is shown.
                for (i = 0; i < cnt_channel_onepage; i++) {
                    createExternalStoragePublicPicture_Multi(true, eachParm[i], i);
                }

            }

        }
        catch (IllegalStateException e)
        {
        }
        catch(ArithmeticException e2) {
        }
        catch (ArrayIndexOutOfBoundsException e1) {
        }
    }

    public void btnBottom3(View arg0)
    {
        if(PTZmode == 4) {
            switchPTZ_control(3, 64 - PTZ_range, 64);
        }
    }

    public void btnBottom4(View arg0)
    {
        if(PTZmode != 3) {
            switchPTZ_control(4, 64 + PTZ_range, 64);
        }
    }

    public void btnBottom5(View arg0)
    {
        if(PTZmode == 4) {
            // The offset here is twice ptz_buffer, and the second value is 0. With ptz_buffer 8
            // this sends 80; btnBottom6 sends 48.
            switchPTZ_control(5, 64 + ptz_buffer * 2, 0);
        }
    }

    public void btnBottom6(View arg0)
    {
        if(PTZmode == 4) {
            switchPTZ_control(6, 64 - ptz_buffer * 2, 0);
        }
    }

    public void btnBottom7(View arg0)
    {
        if(PTZmode == 4) {
            switchPTZ_control(7, 0, 0);
        }
    }

    public void btnBottom8(View arg0)
    {
        if(PTZmode == 4) {
            switchPTZ_control(8, 0, 0);
        }
    }

    public void btnBottom9(View arg0)
    {
        if(PTZmode == 4) {
            switchPTZ_control(9, 0, 0);
        }
    }



    public void btnPlayback(View arg0)
    {
        // When magicNum[1] is 0x10, playback is refused and only the ipcam_pb message is shown.
        if(!(parm.magicNum != null && parm.magicNum[1] == 0x10)){
            // All live connections are dropped before playback starts, and PTZ mode 4 is reset to
            // mode 3 so the layout is restored on return.
            DisconnectAll(true);

            if(PTZmode == 4)
            {
                setPtzLayout(false);
                PTZmode = 3;
                if(specialPtzlayout != null)
                {
                    setLayout(30);
                    specialPtzlayout.setVisibility(LinearLayout.GONE);
                }
            }

            audioOnCheck(true);
            micOnCheck(true);


            Intent preIntent=new Intent(ChannelPickerB.this,ChannelPickerB_Playback.class);
            preIntent.putExtra("bssluse",parm.bSSL);
            preIntent.putExtra("add_alias",parm.alias);
            preIntent.putExtra("add_ip",parm.address);
            // The port and the channel count are passed as strings, so the receiver must parse
            // them.
            preIntent.putExtra("add_port",Integer.toString(parm.port));
            preIntent.putExtra("add_id",parm.username);
            preIntent.putExtra("add_pw",parm.password);
            preIntent.putExtra("win_dvr",parm.win_dvr);
            preIntent.putExtra("add_serial", parm.serial);
            preIntent.putExtra("cnt_channel",Integer.toString(cnt_channel));
            preIntent.putExtra("channel_enable",channel_enable);
            preIntent.putExtra("channel_picker",3);
            preIntent.putExtra("bLandScape", bLandscape);
            preIntent.putExtra("channelNum",parm.channelNum);

            // Pass the stream info itself rather than its number.
            Bundle stbundle = new Bundle();
            stbundle.putParcelable("playbackStream1", parm.playbackstream1);
            stbundle.putParcelable("playbackStream2", parm.playbackstream2);
            preIntent.putExtra("bundle", stbundle);
            if(parm.magicNum != null)
                preIntent.putExtra("add_magic",parm.magicNum);
            else
                Log.w("Listener", "magic number is null");
            // CLEAR_TOP with SINGLE_TOP reuses a playback activity already in the task instead of
            // stacking a second one. The result comes back under request code 9999.
            preIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(preIntent, 9999);

        }
        else
        {
            Toast.makeText(pickerContext, R.string.ipcam_pb, Toast.LENGTH_LONG).show();
        }
    }




    /**
     * Only one audio parser exists at a time; a request made while one is active does nothing.
     * channel is one-based. A failed login leaves the field null, so the next request retries.
     */
    public void requestStartLiveAudio(int channel)
    {
        if (layerLiveAudioParser == null) {
            layerLiveAudioParser = new LayerLiveAudioParser(eachParm[channel-1], 1);
            if (layerLiveAudioParser.Login() != 0) {
                layerLiveAudioParser = null;
            }
        }
    }


    public void requestStopLiveAudio(int channel)
    {
        // The service is stopped first, then the player, then the connection. The field is cleared
        // afterwards so the next start creates a new parser.
        if (layerLiveAudioParser != null)
        {
            layerLiveAudioParser.stopService();
            layerLiveAudioParser.myAudioPlayer.Stop();
            layerLiveAudioParser.onDisconnect();

            layerLiveAudioParser = null;
        }
    }



}
