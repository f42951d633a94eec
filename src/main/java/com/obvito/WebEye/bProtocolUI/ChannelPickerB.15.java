package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.AiOverlayDetect;
import com.obvito.WebEye.Controller;
import com.obvito.WebEye.CustomViewActionInterface;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.MyGridItemAdapter;
import com.obvito.WebEye.R;
import com.obvito.WebEye.StreamInfo;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.bProtocol.EventInterface;
import com.obvito.WebEye.bProtocol.LayerLiveParser;

public class ChannelPickerB extends Activity implements DiscoveryInterface, MonitorInterface, EventInterface, CustomViewActionInterface, SurfaceHolder.Callback, LifecycleEventObserver {
    private static final int MSG_DRAW_IMAGE    = 1;
    private static final int MSG_DISCONNECT    = 2;
    private static final int MSG_NO_VIDEO      = 3;
    private static final int MSG_STREAM_INFO   = 5;
    private static final int MSG_IS_NET_ERROR  = 6;
    private static final int MSG_SINGLE_CHANNEL = 7;
    private static final int MSG_START         = 8;
    private static final int MSG_UPDATE_ALL = 16;    // gridview draw
    private static final int MSG_ADJUST_SIZE = 17;
    private static final int MSG_UPDATE_ORIENTATION = 18;
    private static final int MSG_FILLTEXT = 19;
    private static final int MSG_CLEAR_AND_START = 20;
    private static final int MSG_START_ONE = 21;
    private static final int MSG_NET_RECONNECT = 22;

    private static final String TAG = "WebEye_ActChannelPicker_B";

    /**
     * Shared by every instance. A value of 1 selects the smaller width trim in both scaling
     * methods.
     */
    static int column_size = 2;

    // currentPage
    int cur_page = 0;
    /**
     * Slots per grid page. Page and slot arithmetic divides by this, so it must be set before any
     * channel message arrives.
     */
    int cnt_channel_onepage = 0;

    String mDivisionText;

    JWebEyeParm parm;
    ChannelPickerB mypoint = this;
    public JWebEyeParm[] eachParm;
    MyGridItemAdapter gia;

    public LayerLiveParser[] layerliveCtrl;

    SurfaceView imageView;


    public LayerLiveParser layerliveCtrlSingle;
    public LayerLiveParser layerliveCtrlService;
    public int service_channel = 0;
    public int single_channel = 0;
    boolean bReconnect = true;


    private StreamInfo[] streams = null;
    private int current_channel_number;

    Rect src;
    Rect dst;


    private boolean dZoom_Novideo;
    private ImageButton btn1;
    private int stream_num;
    private VideoViewManager[] videoView;
    private TextureView[] hwVideoView;
    private static int nVideoout = 0;
    private ImageView imgview_single;
    private int PTZmode;
    private boolean bUseTextureView;
    private Bitmap displayimage;
    private byte[] displayAiData;
    private AiOverlayDetect aiBindingBoxView;
    private boolean bOsd;

    private Handler handlerptz;
    private Handler streamHandle;
    private Handler handler;

    /**
     * Per-slot stream width and height used as the frame size when scaling.
     */
    private int[] ratioCX;
    private int[] ratioCY;

    /**
     * Sizes a frame for slot chidx from the stored stream size in ratioCX/ratioCY and the current
     * bounds of iv. A negative chidx uses slot 0. Before iv is laid out, the frame is scaled to
     * 1x1.
     */
    public Bitmap scalebitmap(Bitmap img, ImageView iv, int chidx) {
        Bitmap bmp = null;
        if(iv.getHeight() > 0 && iv.getWidth() > 0 && img != null) {
            int[] ImgSize = new int[2];
            int[] FrameSize = new int[2];
            double[] RectScale = new double[2];
            int RectWidth = -1;
            int RectHeight = -1;

            if(chidx < 0) {
                chidx = 0;
            }
            // Step-1 StreamSize
            FrameSize[0] = ratioCX[chidx];
            FrameSize[1] = ratioCY[chidx];

            // Step-2 get imageRectangle wxh
            ImgSize[0] = iv.getRight() - iv.getLeft();
            ImgSize[1] = iv.getBottom() - iv.getTop();

            // Step-3 get scale factor
            RectScale[0] = (double)ImgSize[0] / FrameSize[0];
            RectScale[1] = (double)ImgSize[1] / FrameSize[1];
            // A one-column grid trims a fifth of the view width from the fitted frame. Other
            // layouts trim an eighth.
            int maxScale = (column_size == 1) ? 5 : 8;

            // when resize byzoomIn
            if (FrameSize[0] < ImgSize[0] && FrameSize[1] < ImgSize[1]){
                // Frame 640x480 in a 1000x800 view with two columns (maxScale 8) is scaled by
                // height, 800/480 ≈ 1.667. That gives 1066x800, and the width is then cut by
                // 1000/8 = 125 to 941.
                RectWidth = (int)((double)FrameSize[0] * RectScale[1]) - (ImgSize[0]/maxScale);
                RectHeight = (int)((double)FrameSize[1] * RectScale[1]);
            } else if(FrameSize[0] < ImgSize[0] && FrameSize[1] > ImgSize[1]){
                RectWidth = (int)((double)FrameSize[0] * RectScale[1]) - (ImgSize[0]/maxScale);
                RectHeight = (int)((double)FrameSize[1] * RectScale[0]);
            } else if(FrameSize[0] > ImgSize[0] && FrameSize[1] < ImgSize[1]){
                RectWidth = (int)((double)FrameSize[0] * RectScale[0]);
                RectHeight = (int)((double)FrameSize[1] * RectScale[0]);
            } else {
                RectWidth = (int)((double)FrameSize[0] * RectScale[1]) - (ImgSize[0]/maxScale);
                RectHeight = (int)((double)FrameSize[1] * RectScale[0]);
            }
            bmp = Bitmap.createScaledBitmap(img, RectWidth, RectHeight, true);
        } else {
            bmp = Bitmap.createScaledBitmap(img, 1, 1, true);
        }
        return bmp;
    }


    public Rect scalebitmapSingle(){

        // current_channel_number is 1-based across all pages. It is turned into a 0-based slot on
        // the current page: with cur_page 1, 4 channels per page and channel 6, chkpage is 2 and
        // chidx is 1. A negative result falls back to slot 0.
        int chkpage = 1;
        if(cur_page > 0){
            chkpage = current_channel_number - (cur_page * cnt_channel_onepage);
        }else{
            chkpage = current_channel_number;
        }
        int chidx = chkpage - 1;
        if(chidx < 0){
            chidx = 0;
        }

        Rect bmpres = null;
        // Returns null until imageView has been laid out with a non-zero size.
        if(imageView.getHeight() > 0 && imageView.getWidth() > 0) {
            int[] ImgSize = new int[2];
            int[] FrameSize = new int[2];
            double[] RectScale = new double[2];
            int RectWidth = -1;
            int RectHeight = -1;

            // Step-1 StreamSize
            FrameSize[0] = ratioCX[chidx];
            FrameSize[1] = ratioCY[chidx];

            // Step-2 get imageRectangle wxh
            ImgSize[0] = dst.right - dst.left;
            ImgSize[1] = dst.bottom - dst.top;

            // Step-3 get scale factor
            RectScale[0] = (double)ImgSize[0] / FrameSize[0];
            RectScale[1] = (double)ImgSize[1] / FrameSize[1];
            int maxScale = (column_size == 1) ? 5 : 8;

            // when resize byzoomIn
            if (FrameSize[0] < ImgSize[0] && FrameSize[1] < ImgSize[1]){
                RectWidth = (int)((double)FrameSize[0] * RectScale[1]) - (ImgSize[0]/maxScale);
                RectHeight = (int)((double)FrameSize[1] * RectScale[1]);
            } else if(FrameSize[0] < ImgSize[0] && FrameSize[1] > ImgSize[1]){
                RectWidth = (int)((double)FrameSize[0] * RectScale[1]) - (ImgSize[0]/maxScale);
                RectHeight = (int)((double)FrameSize[1] * RectScale[0]);
            } else if(FrameSize[0] > ImgSize[0] && FrameSize[1] < ImgSize[1]){
                RectWidth = (int)((double)FrameSize[0] * RectScale[0]);
                RectHeight = (int)((double)FrameSize[1] * RectScale[0]);
            } else {
                RectWidth = (int)((double)FrameSize[0] * RectScale[1]) - (ImgSize[0]/maxScale);
                RectHeight = (int)((double)FrameSize[1] * RectScale[0]);
            }
            // Centres the fitted frame inside dst by splitting the spare width and height evenly
            // on both sides. For dst 1000x800 and a 941x800 fit, divW is 29 and divH is 0.
            int divW = (ImgSize[0] - RectWidth)/2;
            int divH = (ImgSize[1] - RectHeight)/2;
            // dst itself is moved and resized and then returned, so no new Rect is made. A later
            // call measures ImgSize from the rectangle this call already centred.
            bmpres = dst;
            if(bmpres == null) {
                bmpres = new Rect();
            }
            bmpres.set(dst.left + divW, dst.top + divH, dst.left + divW + RectWidth, dst.top + divH + RectHeight);
        }
        return bmpres;
    }


    /**
     * chkpage is the 1-based channel number and indexes Utility.aryChname as chkpage-1. chidx is
     * the grid slot whose name is written. In service mode a name is set only when
     * Controller.current_channel_count is 1. With OSD off the text is empty. An empty stored name
     * becomes the Channel_ string plus the number. Lookup errors are printed and ignored.
     */
    private void getChannelName(int chidx, int chkpage){
        int chname = chkpage-1;

        if(chname < 0){
            return;
        }

        if(chidx < 0){
            return;
        }

        try{
            if(service_channel == 1){
                if(Controller.current_channel_count == 1) {
                    if(Utility.aryChname[chname] != null && Utility.aryChname.length >= chname) {
                        if(bOsd){
                            mDivisionText = Utility.aryChname[chname].toString();
                            if(mDivisionText.equals(""))
                                mDivisionText = mypoint.getString(R.string.Channel_) + chkpage;
                        }else{
                            mDivisionText = "";
                        }
                    }
                }
            }else{
                if(Utility.aryChname[chname] != null && Utility.aryChname.length >= chname) {
                    if (single_channel == 1) {
                        if(bOsd){
                            mDivisionText = Utility.aryChname[chname].toString();
                            if(mDivisionText.equals(""))
                                mDivisionText = mypoint.getString(R.string.Channel_) + chkpage;
                        }else {
                            mDivisionText = "";
                        }
                    } else {
                        // A slot with no name yet is left unchanged.
                        if (gia.myChannelName[chidx] == null) {
                            return;
                        }
                        if (bOsd){
                            gia.myChannelName[chidx] = Utility.aryChname[chname].toString();
                            if (gia.myChannelName[chidx].equals(""))
                                gia.myChannelName[chidx] = mypoint.getString(R.string.Channel_) + chkpage;
                        }
                        else
                            gia.myChannelName[chidx] = "";
                    }
                }
            }
        }catch(NullPointerException e) {
            e.printStackTrace();
        }catch(IndexOutOfBoundsException e) {
            e.printStackTrace();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only while btn1 is shown and PTZmode is 3, and only when the requested state differs
     * from the button's current one. WG_SMART uses switch icons with CENTER_INSIDE, the others PTZ
     * icons with FIT_CENTER.
     */
    private void handlePTZMessage(Message msg){
        boolean bEnable = (msg.arg1 == 1) ? true : false;
        if(btn1 != null && btn1.isShown() == true && PTZmode == 3) {
            if (btn1.isEnabled() == true) {
                if (bEnable == false) {
                    btn1.setEnabled(false);
                    if(Utility.this_pkname.equals("WG_SMART")){
                        btn1.setImageResource(R.drawable.switch_off);
                        btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        btn1.setAdjustViewBounds(false);
                    }else{
                        btn1.setImageResource(R.drawable.btn_ptz_disable);
                        btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        btn1.setAdjustViewBounds(true);
                    }
                }
            } else {
                if (bEnable == true) {
                    btn1.setEnabled(true);
                    if(Utility.this_pkname.equals("WG_SMART")){
                        btn1.setImageResource(R.drawable.switch_on);
                        btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        btn1.setAdjustViewBounds(false);
                    }else{
                        btn1.setImageResource(R.drawable.btn_ptz);
                        btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        btn1.setAdjustViewBounds(true);
                    }
                }
            }
        }
    }
    @Override
    public void onPTZEnable (int nMon, boolean bEnable){
        if(PTZmode == 3) {
            // The button is changed from handlerptz rather than from the caller's thread. arg1 is
            // 1 for enable, 0 for disable.
            Message dmsg = handlerptz.obtainMessage();
            dmsg.arg1 = (bEnable == true) ? 1 : 0;
            handlerptz.sendMessage(dmsg);
        }
    }


    @Override
    public void setStreamTransition(JWebEyeParm param){
        // The first stream matching both encoding type and resolution wins. Its index goes in arg1
        // and the channel number in arg2. With no match only an error is logged.
        for(int i = 0; i < streams.length; i++){
            if( streams[i].encoding_type == param.getEncType()
                    && streams[i].resolution == param.getResolution()){
                streamHandle.obtainMessage(-1, i, param.channelNum).sendToTarget();
                return;
            }
        }
        Log.e(TAG, "Error : Stream info not found");
    }
    private void handleStreamMessage(Message msg){
        streamChange(msg.arg1, msg.arg2, false);
    }

    @Override
    public Handler getHandler(){return handler;}
    @Override
    public void viewPendingCount(boolean onPending){
        viewPendingCounter(onPending,30000);
    }
    private void handleMessage(Message msg) {
        // Reset on every message. Only MSG_NO_VIDEO sets it back to true.
        dZoom_Novideo = false;
        switch (msg.what) {
            case MSG_START:
                processStartMsg();
                break;
            case MSG_DRAW_IMAGE:
                if (Utility.this_pkname.equals("WG_KPS"))
                    if (imgview_single.getVisibility() == View.VISIBLE)
                        imgview_single.setVisibility(View.GONE);

                drawImage();

                if (aiBindingBoxView != null) {
                    if(single_channel == 1){
                        aiBindingBoxView.bDrawImage = true;
                        setAiDataDraw(displayAiData);
                    }
                }

                break;

            case MSG_DISCONNECT:

                Log.e(TAG, "PICKER MSG_DISCONNECT");
                if (service_channel == 0) {
                    if (single_channel == 0) {
                        int recharidx = msg.arg2;
                        int recdatidx = recharidx - (cur_page * cnt_channel_onepage) - 1;
                        // recchidx is the grid slot, channel modulo the page size, and picks the
                        // parser. recdatidx is the page-relative 0-based index and picks the
                        // parameters. With 4 per page on page 1 and channel 6, recdatidx is 1 and
                        // recchidx is 2.
                        int recchidx = recharidx % cnt_channel_onepage;
                        if(recchidx >= 0 && recchidx < cnt_channel_onepage) {
                            if(bReconnect == true) {
                                int err = layerliveCtrl[recchidx].startService(eachParm[recdatidx]);
                                if(err != 0) {
                                    // A failed restart empties the slot, so later messages treat
                                    // this channel as having no parser.
                                    layerliveCtrl[recchidx] = null;
                                }
                            }
                            gia.notifyDataSetChanged();
                        }
                    } else {
                        int err;
                        if(bReconnect == true){
                            int channelmsg = 1;
                            if(cur_page > 0){
                                channelmsg = current_channel_number - (cur_page * cnt_channel_onepage);
                            }else{
                                channelmsg = current_channel_number;
                            }

                            // The page-relative channel is capped at the page size before it
                            // becomes a 0-based parser index.
                            if(channelmsg >= cnt_channel_onepage){channelmsg = cnt_channel_onepage;}
                            if(channelmsg < 0){channelmsg = 1;}

                            err = layerliveCtrl[channelmsg - 1].startService(parm);
                            if (err != 0) {
                                layerliveCtrl[channelmsg - 1] = null;
                            }
                        }
                    }
                } else {
                    if(bReconnect == true){
                        int err = layerliveCtrlService.startService(parm);
                        if (err != 0) {
                            layerliveCtrlService = null;
                        }
                    }
                }
                break;
            case MSG_IS_NET_ERROR:
                Log.e(TAG, "PICKER MSG_IS_NET_ERROR");
                int number = msg.arg2;
                if (bReconnect == true) {
                    if (service_channel == 0) {
                        if (single_channel == 0) {
                            // Channel 7 with 4 per page gives singleidx 6 and slot charidx 2.
                            // charmsg is the page-relative 0-based index given to startService on
                            // the SurfaceView path.
                            int charidx = msg.arg2 - 1;
                            int singleidx = charidx;
                            charidx = charidx % cnt_channel_onepage;
                            int charmsg = msg.arg2;
                            if(cur_page > 0){
                                charmsg = number - (cur_page * cnt_channel_onepage);
                            }
                            charmsg--;
                            if(charidx >= 0 && charidx < cnt_channel_onepage) {
                                if(layerliveCtrl[charidx] != null) {
                                    layerliveCtrl[charidx].onDisconnect();
                                    layerliveCtrl[charidx] = null;
                                    if(bUseTextureView == true) {
                                        Message dmsg = null;
                                        // The TextureView path restarts through MSG_START_ONE
                                        // after 200 ms. arg1 carries the absolute 0-based channel
                                        // and arg2 the slot.
                                        int strmod = (singleidx != 0) ? singleidx % cnt_channel_onepage : 0;
                                        dmsg = Message.obtain(handler, MSG_START_ONE, singleidx, strmod);
                                        handler.sendMessageDelayed(dmsg, 200);
                                    }else{
                                        startService(charmsg);
                                        gia.notifyDataSetChanged();
                                    }
                                }
                            }
                        } else if (single_channel == 1) {
                            startSingleChannel_Conn();
                        }
                    } else {
                        if(layerliveCtrlService != null)
                            layerliveCtrlService.stopService();

                        // The service parser is reused if present, else created. Both flags are
                        // set before startServiceChannel runs.
                        if(layerliveCtrlService == null)
                            layerliveCtrlService = new LayerLiveParser(parm, 1, this);
                        layerliveCtrlService.isChannelPicker = false;
                        layerliveCtrlService.category = 1;
                        startServiceChannel();
                    }
                }
                break;
            case MSG_STREAM_INFO:
                setStreamInfoHandle((StreamInfo[]) msg.obj, msg.arg2, msg.arg1);
                if (nVideoout == 1 && service_channel == 0) {
                    if(cur_page == 0){
                        // arg1 is a 1-based absolute channel, made page-relative and 0-based for
                        // bitmapResolution.
                        bitmapResolution(msg.arg1 - 1);
                    }else {
                        bitmapResolution(msg.arg1 - (cur_page * cnt_channel_onepage) - 1);
                    }
                }
                break;
            case MSG_UPDATE_ALL:
                gia.notifyDataSetChanged();
                break;

            case MSG_NO_VIDEO:
                if (single_channel == 1 || service_channel == 1) {
                    if (Utility.this_pkname.equals("WG_KPS")) {
                        dZoom_Novideo = true;
                        if (src != null && dst != null ) {
                            // WG_KPS draws the no-video image into the single view. Other packages
                            // clear the surface instead. arg1 == 1 is passed through as the second
                            // flag.
                            singleDrawNovideo(true, msg.arg1 == 1 ? true : false);
                            onFrameStart();
                        } else {
                            singleDrawNovideo(true, msg.arg1 == 1 ? true : false);
                            onFrameStart();
                        }
                    } else {
                        dZoom_Novideo = true;
                        if (src != null && dst != null ) {
                            clearSurfaceView(true, msg.arg1 == 1 ? true : false);
                            onFrameStart();
                        } else {
                            clearSurfaceView(true, msg.arg1 == 1 ? true : false);
                            onFrameStart();
                        }
                    }
                }
                break;
            case MSG_SINGLE_CHANNEL:
                changeSingleChannel(msg.arg1);
                break;

            case MSG_ADJUST_SIZE:
                if (displayimage != null)
                    RefreshRect(displayimage.getWidth(), displayimage.getHeight());
                // arg1 == 1 also calls dZoomInit after the rectangle refresh. The refresh itself
                // needs a decoded image.
                if (msg.arg1 == 1)
                    dZoomInit();
                break;
            case MSG_FILLTEXT:
                FillChannelText(msg.arg1, msg.arg2);
                break;
            case MSG_UPDATE_ORIENTATION:
                int nOrientation = getResources().getConfiguration().orientation;
                changeTextureViewSize(nOrientation);
                break;
            case MSG_CLEAR_AND_START:
                Log.e(TAG,"PICKER MSG_CLEAR_AND_START");
                // Channel text and texture views are cleared before the streams restart, and the
                // layout is rebuilt only after startService.
                clearChannelText();
                clearTextureView();
                startService();
                hwDivisionLayout();
                break;
            case MSG_START_ONE: {
                int chcal = msg.arg1;
                int chid = msg.arg2;
                // Any failure for one slot is printed and swallowed so the handler keeps
                // processing messages.
                try {
                    if (hwVideoView != null)
                        if (hwVideoView[chid] != null) {
                            clearSurface(hwVideoView[chid].getSurfaceTexture());
                            // A SurfaceTexture kept from an earlier session is reused for the new
                            // Surface. Without one the texture view for this slot is set up again.
                            if (videoView[chid] != null && videoView[chid].mSavedSurfaceTexture != null) {
                                startService(chcal, new Surface(videoView[chid].mSavedSurfaceTexture));
                            }else{
                                setupTextureViewOne(chid);
                            }
                        }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (RuntimeException e){
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case MSG_NET_RECONNECT:
                Log.e(TAG,"PICKER MSG_NET_RECONNECT");
                if(service_channel == 0) {
                    if (this.single_channel == 0) {
                        int charidx = msg.arg2 - (cur_page * cnt_channel_onepage) - 1;
                        int singleidx = msg.arg2 - 1;
                        singleidx = singleidx % cnt_channel_onepage;
                        if(singleidx >= 0 && singleidx < cnt_channel_onepage) {
                            if(layerliveCtrl[singleidx] != null) {
                                // The null check is repeated inside the lock because another
                                // thread may clear the slot between the outer check and taking the
                                // monitor. The slot is emptied after the lock is released.
                                synchronized (layerliveCtrl[singleidx]) {
                                    if (layerliveCtrl[singleidx] != null) {
                                        stopService(singleidx);
                                        layerliveCtrl[singleidx].onDisconnect();
                                    }
                                }
                                layerliveCtrl[singleidx] = null;
                                if (bUseTextureView == true) {
                                    Message dmsg = null;
                                    // Same index pair as MSG_IS_NET_ERROR. arg1 is the 0-based
                                    // absolute channel, arg2 the slot on this page, and the
                                    // restart waits 200 ms.
                                    int chid = (msg.arg2 - 1) != 0 ? (msg.arg2 - 1) % cnt_channel_onepage : 0;
                                    dmsg = Message.obtain(handler, MSG_START_ONE, (msg.arg2 - 1), chid);
                                    handler.sendMessageDelayed(dmsg, 200);
                                } else {
                                    startService(charidx);
                                    if (gia != null) gia.notifyDataSetChanged();
                                }
                            }
                        }
                    } else {
                        startSingleChannel_Conn();
                    }
                }
                break;
        }
    }

    /**
     * Same page-relative channel as scalebitmapSingle, capped at the page size.
     * streams[stream_num] is applied to parm before the single or service parser starts, and the
     * division is set to 1 first.
     */
    private void processStartMsg() {
        int channelmsg = 1;
        if(cur_page > 0){
            channelmsg = current_channel_number - (cur_page * cnt_channel_onepage);
        }else{
            channelmsg = current_channel_number;
        }

        if(channelmsg >= cnt_channel_onepage){channelmsg = cnt_channel_onepage;}
        if(channelmsg < 0){channelmsg = 1;}

        if (nVideoout == 1 && service_channel == 0) {
            bitmapResolution(channelmsg - 1);
        }

        if (single_channel == 1) {
            parm.setStreamInfo(streams[stream_num]);
            setStreamBtnTxt();
            setRectServiceChannel(parm);
            layerliveCtrlSingle.setDivision(1);
            layerliveCtrlSingle.startService(parm);
        } else if (service_channel == 1) {
            layerliveCtrlService.setDivision(1);
            parm.setStreamInfo(streams[stream_num]);
            setRectServiceChannel(parm);
            layerliveCtrlService.startService(parm);
        }
    }


}
