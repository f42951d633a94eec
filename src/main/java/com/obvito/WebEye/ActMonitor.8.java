package com.obvito.WebEye;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector.OnGestureListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 이 Activity는 실시간 영상 표시를 담당합니다.
 */
public class ActMonitor extends Activity implements MonitorInterface, OnGestureListener, SurfaceHolder.Callback,
        LifecycleEventObserver {

    /**
     * Server 주소, 채널 같은 정보를 표현합니다.
     */
    private JWebEyeParm[] parms = null;

    /**
     * 이 Array는 Client(NetCam)과 Network통신을 하게 됩니다.
     */
    private MonitorNetCtrl[] MonCtrls;

    /**
     * 스트림의 정보를 설정합니다.
     */
    private StreamInfo[] streams1, streams2, streams3, streams4;

    /**
     * PTZ 모드입니다.
     */
    private int PTZmode;

    /**
     * 최신 영상 프레임입니다.
     */
    private Bitmap image;

    /**
     * 하나의 이미지를 표시하는 이미지 뷰입니다.
     */
    private ImageView imgview_single;

    /**
     * 캔버스입니다.
     */
    Canvas c1;

    /**
     * 사운드풀입니다.
     */
    private static SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

    private int sound_id;

    public boolean first_login = false;

    /**
     * AI 정보입니다.
     */
    private byte[] displayAiData = null;

    /**
     * AI 서비스를 사용할지 여부입니다.
     */
    private boolean bUseAi = false;

    /**
     * AI 메뉴입니다.
     */
    private QuickAction menuAI;

    /**
     * AI 이미지 제어 목적 입니다.
     */
    private AiOverlayDetect aiBindingBoxView;

    private ActMonitor mypoint;

    /**
     * 영상의 목적지입니다.
     */
    Rect dst1 = null;

    /**
     * 현재 표시된 채널 텍스트 입니다.
     */
    TextView myTV, timeText;

    private double display_width;

    private double display_height;

    private boolean is_zoomed;

    private int dZoom_mode;

    private boolean single_load;

    private boolean bReconnect;

    private int use_hw_decoder;

    private boolean bLivebUseRdsPushAuth;
    private boolean bLiveSubUnitConnectAuth;
    private boolean bLiveRdsSubUnitPushLive;

    private int channel_picker;
    private boolean bResume;

    private FrameLayout videoLayout1;
    ZoomableTextureView textureView1;
    SurfaceHolder holder1;

    /**
     * 화면 분할 모드를 정의하는 버튼입니다.
     */
    private ImageButton btndivision;

    /**
     * 화면 갱신 메시지를 처리하는 핸들러입니다.
     */
    private Handler handler;

    private Handler PTZStarthandler;

    private Handler Progresshandler;

    private Handler streamHandle;

    private QuickAction.OnActionItemClickListener menuAI_Clicked;

    /**
     * 마지막으로 표시한 시간입니다.
     */
    private long prevTime = 0;

    /**
     * Saves the picture currently in textureView1 as a JPEG at full quality, under Pictures/<app
     * name>. The name is built from the address or alias, the channel and a yyMMddHHmmss stamp.
     * The path is returned even if writing failed.
     */
    private String createExternalStoragePublicPictureHwdecode(boolean bShowToast) {
        File file = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        Date d = new Date();
        FieldPosition fpos = new FieldPosition(0);
        StringBuffer pt_time = new StringBuffer();
        sdf.format(d, pt_time, fpos);

        String filename = "";

        // win_dvr 0 names the file by address and any other value names it by alias.
        if (parms[0].win_dvr == 0) {
            filename = parms[0].address.trim() + "_" + "Ch" + parms[0].channelNum + "_" + pt_time.toString() + ".jpg";
        } else {
            filename = parms[0].alias.trim() + "_" + "Ch" + parms[0].channelNum + "_" + pt_time.toString() + ".jpg";
        }

        File dir = new File(file.getAbsolutePath() + "/" + mypoint.getString(R.string.app_name));

        // The Pictures folder is created first, because mkdir only makes the last folder and fails
        // when its parent is absent.
        file.mkdirs();
        dir.mkdir();

        // Get a file.
        File textureViewFile = new File(dir, filename);
        try {
            FileOutputStream out = new FileOutputStream(textureViewFile);
            BufferedOutputStream bos = new BufferedOutputStream(out);
            Bitmap bitmap = Bitmap.createBitmap(textureView1.getBitmap());
            try {
                synchronized (bitmap) {
                    final int width = bitmap.getWidth();
                    final int height = bitmap.getHeight();
                    boolean enableStretch = false;

                    int newWidth = width;
                    int newHeight = height;

                    // At most one of these two checks can fire, because the second compares
                    // against newHeight. For example, 1920x480 becomes 1920x960, 480x1080 becomes
                    // 960x1080, and 1280x720 is saved unchanged.
                    if (width > height * 2) {
                        newHeight = height * 2;
                        enableStretch = true;
                    }

                    if (width < newHeight) {
                        newWidth = width * 2;
                        enableStretch = true;
                    }

                    if (enableStretch) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    }
                    // The stream is closed here on success and in the catch below on failure.
                    bos.flush();
                    bos.close();

                    if (bShowToast) {
                        pool.play(sound_id, 1.0f, 1.0f, 0, 0, 1.0f);
                        String message = getString(R.string.The_screen_is_saved_in_the_photo_album) + "\n" + dir;
                        Toast.makeText(getApplicationContext(), message,
                                Toast.LENGTH_LONG).show();
                        // The file is announced to the media scanner by broadcast and by a scan
                        // request, so it shows up in the gallery. The scan result is not used.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(textureViewFile)));
                        MediaScannerConnection.scanFile(this,
                                new String[]{textureViewFile.getAbsolutePath()}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                    }
                                });
                    }
                }
            } catch (Exception e) {
                WebEye.NSLog.e("WebEye_ActMonitor", "Exception : ", e);
                bos.close();
            }
        } catch (IOException e) {
            WebEye.NSLog.w("ExternalStorage", "Error writing " + textureViewFile, e);
        }
        return textureViewFile.toString();
    }


    @Override
    public void onCPmode() {
        Log.d("WebEye_ActMonitor", "CP mode - startService");
        if (MonCtrls[0] != null) {
            MonCtrls[0].startService(parms[0], true);
        }
    }

    /**
     * 스트림이 교체될 때 호출합니다.
     *
     * @param parm
     */
    @Override
    public void setStreamTransition(JWebEyeParm parm) {
        StreamInfo[] streams;

        // Monitor numbers 1 to 4 pick their own stream list. Any other value is logged and
        // ignored.
        switch (parm.monNum) {
            case 1:
                streams = streams1;
                break;
            case 2:
                streams = streams2;
                break;
            case 3:
                streams = streams3;
                break;
            case 4:
                streams = streams4;
                break;
            default:
                WebEye.NSLog.e("WebEye_ActMonitor", "Error : Monitor number found");
                return;
        }
        boolean foundit = false;
        // Only the first stream whose encoding and resolution both match is used. Its index goes
        // in arg1 and the monitor number in arg2 of a what -1 message.
        for (int i = 0; i < streams.length; i++) {
            if (streams[i].encoding_type == parm.getEncType() &&
                    streams[i].resolution == parm.getResolution()) {
                streamHandle.obtainMessage(-1, i, parm.monNum).sendToTarget();
                foundit = true;
                break;
            }
        }

        if (foundit == false) {
            WebEye.NSLog.e("WebEye_ActMonitor", "Error : Stream info not found");
        }
    }


    private void handleMessage(Message msg) {
        int channel;

        // arg1 carries a 1-based monitor number, so channel is its index into parms and MonCtrls.
        channel = msg.arg1 - 1;
        switch (msg.what) {
            case 1:
                if (Utility.this_pkname.equals("WG_KPS")) {
                    if (imgview_single.getVisibility() == View.VISIBLE) {
                        imgview_single.setVisibility(View.GONE);
                    }
                }
                // Only zoom mode 10 draws here. The latest stored frame is drawn, or the loading
                // screen if no frame is stored yet.
                if (dZoom_mode == 10) {
                    if (this.image != null) {
                        synchronized (image) {
                            setBitmap(this.image, holder1, c1, parms[channel]);
                            single_load = true;
                        }
                    } else {
                        drawL2oading(holder1, c1, parms[channel]);
                    }
                }
                if (aiBindingBoxView != null) {
                    aiBindingBoxView.bDrawImage = true;
                    setAiDataDraw(displayAiData);
                }
                break;
            case 2:
                // 재접속을 시도함.
                if (bReconnect) {
                    Log.d("WebEye_ActMonitor", "disconnected restart - startService");
                    // A nonzero result from startService drops the controller, so later messages
                    // for this channel see null.
                    int ret = MonCtrls[channel].startService(parms[channel]);
                    drawL2oading(holder1, c1, parms[msg.arg1 - 1]);
                    if (ret != 0) {
                        MonCtrls[msg.arg1 - 1] = null;
                    }
                }
                break;
            case 3:
                // 화면에 에러메시지를 표시한다.
                if (Utility.this_pkname.equals("WG_KPS")) {
                    // WG_KPS shows code 1 the same way as code 2. The other builds map 1, 2 and 3
                    // to NoVideo, CannotUse and DisableCh, and ignore any other value.
                    singleDrawNovideo(msg.arg2 == 1 ? 2 : msg.arg2);
                } else {
                    if (msg.arg2 == 1) {
                        setText(getString(R.string.NoVideo), holder1, c1 , parms[0]);
                    } else if (msg.arg2 == 2) {
                        setText(getString(R.string.CannotUse), holder1, c1 , parms[0]);
                    } else if (msg.arg2 == 3) {
                        setText(getString(R.string.DisableCh), holder1, c1 , parms[0]);
                    }
                }
                break;
            case 5:
                // Stream lists are only applied for monitor 1.
                if (msg.arg1 != 1) break;
                setStreamInfo((StreamInfo[]) msg.obj, msg.arg2, msg.arg1);
                break;
            case 6:
                try {
                    // A negative channel means arg1 was 0, and nothing is torn down then. The
                    // controller is disconnected and cleared before any restart.
                    if ((bReconnect == true) && (channel >= 0)) {
                        if ((MonCtrls[channel] != null)) {
                            MonCtrls[channel].onDisconnect();
                            MonCtrls[channel] = null;
                            if (use_hw_decoder == 0) {
                                Message msg_dl = handler.obtainMessage();
                                msg_dl.arg1 = 25;
                                msg_dl.arg2 = parms[channel].channelNum;
                                handler.sendMessageDelayed(msg_dl, 200);
                            } else {
                                startService(parms[channel]);
                            }
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                // arg2 2 means the last frame arrived while not logged in, so the service is
                // restarted on a fresh Surface. new Surface throws IllegalArgumentException when
                // the texture is not available yet, and the restart is then skipped.
                if (msg.arg2 == 2) {
                    try {
                        startService(parms[0], new Surface(textureView1.getSurfaceTexture()));
                    } catch (IllegalArgumentException e) {
                    }
                }

                FillChannelText(msg.arg1, msg.arg2);

                // The AI overlay is only refreshed for a logged-in frame with no error.
                if (aiBindingBoxView != null && msg.arg2 == 0) {
                    aiBindingBoxView.bDrawImage = true;
                    setAiDataDraw(displayAiData);
                }
                break;
            case 8:
                //방향전환에 따른 TextureView 사이즈 조절
                int orientation = getResources().getConfiguration().orientation;
                changeTextureViewSize(videoLayout1, orientation);
                break;
            // This resets the channel title, clears the old picture and closes the AI overlay
            // before starting the stream again on a new Surface.
            case 25:
                TextView title = (TextView) findViewById(R.id.singleChannelText);
                title.setText("");
                clearSurface(textureView1.getSurfaceTexture());
                String strChannel = getString(R.string.Channel_) + parms[0].channelNum;
                myTV.setText(strChannel);
                setAiClose();

                // In this case the old controller for parms[0] is dropped before the restart.
                if (channel_picker != 100 && parms[0].win_dvr == 2 && bLivebUseRdsPushAuth) {
                    if (MonCtrls[0] != null) {
                        MonCtrls[0] = null;
                    }
                    startService(parms[0], new Surface(textureView1.getSurfaceTexture()));
                } else {
                    startService(parms[0], new Surface(textureView1.getSurfaceTexture()));
                }

                break;
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }


    private void handlePTZStartMessage(Message msg) {
        // PTZ view uses layout 32, and PTZmode 4 marks it as active.
        setLayout(32);

        String strChannel = getString(R.string.Channel_) + parms[0].channelNum + " - " + getString(R.string.PTZ);
        myTV.setText(strChannel);
        PTZmode = 4;
    }


    @Override
    synchronized public void loginOK(JWebEyeParm curParam) {
        // Category 5 logins switch to PTZ mode and close the progress display instead of starting
        // a video stream.
        if (curParam.category == 5) {
            Message startmsg = PTZStarthandler.obtainMessage();
            PTZStarthandler.sendMessage(startmsg);
            Message finishmsg = Progresshandler.obtainMessage();
            Progresshandler.sendMessage(finishmsg);
        } else {
            MonitorNetCtrl ctrl = GetMonCtrl(curParam.monNum);
            if (ctrl == null) {
                System.err.println("ctrlWebEye" + " : is null");
                return;
            }

            // The last content state is requested only once after a resume, and only in picker
            // mode 100 with a real channel. Clearing bResume stops later logins from asking again.
            if (bResume && (channel_picker == 100) && (curParam.channelNum >= 1)) { //마지막 상태 복구
                bResume = false;
                ctrl.requestContentInfo();
            }

            // Stream info is requested before the service starts. The resolution map is requested
            // only when the controller reports isResolutionMap == 1.
            ctrl.requestStreamsInfo();
            ctrl.startService(curParam); // 이 부분은 강제로 호출합니다.

            if (ctrl.isResolutionMap == 1) {
                ctrl.requestResolutionMap();
            }

            // Set after the first non-PTZ login has started its service.
            first_login = true;

            if (ctrl != null) {
                if (ctrl.isPTZSupported == 0) {
                    Log.v("WebEye_ActMonitor", "isPTZSupported == 0");
                } else {
                    Log.v("WebEye_ActMonitor", "isPTZSupported == 1");
                }
            }
        }
    }


    private void handleStreamMessage(Message msg) {
        streamChange(msg.arg1, msg.arg2, false);
    }


    @Override
    public void displayError(int nMonID, int errorcode) {
        try {
            setAiClose();
            Log.e("WebEye_ActMonitor", "displayError" + nMonID + "=====" + Integer.toString(errorcode, 16));
            // Error codes 0x11002 and 0x10001 are shown with arg2 3, and 0x05 with arg2 2. The
            // software decoder path reports them through message 7 and the hardware path through
            // message 3.
            if ((errorcode == 0x11002) ||
                    (errorcode == 0x10001)) {
                // In this mode nothing is shown when sub-unit connect auth is off while RDS
                // sub-unit push live is on.
                if ((channel_picker == 100 && parms[0].win_dvr == 2)) {
                    if (bLiveSubUnitConnectAuth == false && bLiveRdsSubUnitPushLive == true) {
                        return;
                    } else {
                        if (use_hw_decoder == 0) {
                            Message message = Message.obtain(handler, 7, nMonID, 3);
                            handler.sendMessage(message);
                        } else {
                            Message message = Message.obtain(handler, 3, nMonID, 3);
                            handler.sendMessage(message);
                        }
                    }
                } else if (channel_picker != 100 && parms[0].win_dvr == 2 && bLivebUseRdsPushAuth == true) {
                    if (use_hw_decoder == 0) {
                        Message message = Message.obtain(handler, 7, nMonID, 3);
                        handler.sendMessage(message);
                    } else {
                        Message message = Message.obtain(handler, 3, nMonID, 3);
                        handler.sendMessage(message);
                    }

                    if (MonCtrls[0] != null) {
                        MonCtrls[0].stopService();
                        MonCtrls[0].onDisconnect();
                    }
                } else {
                    if (use_hw_decoder == 0) {
                        Message message = Message.obtain(handler, 7, nMonID, 3);
                        handler.sendMessage(message);
                    } else {
                        Message message = Message.obtain(handler, 3, nMonID, 3);
                        handler.sendMessage(message);
                    }
                }
            } else if (errorcode == 0x05) {
                if ((channel_picker == 100 && parms[0].win_dvr == 2)) {
                    if (bLiveSubUnitConnectAuth == false && bLiveRdsSubUnitPushLive == true) {
                        return;
                    } else {
                        if (use_hw_decoder == 0) {
                            Message message = Message.obtain(handler, 7, nMonID, 2);
                            handler.sendMessage(message);
                        } else {
                            Message message = Message.obtain(handler, 3, nMonID, 2);
                            handler.sendMessage(message);
                        }
                    }
                } else if (channel_picker != 100 && parms[0].win_dvr == 2 && bLivebUseRdsPushAuth == true) {
                    if (use_hw_decoder == 0) {
                        Message message = Message.obtain(handler, 7, nMonID, 2);
                        handler.sendMessage(message);
                    } else {
                        Message message = Message.obtain(handler, 3, nMonID, 2);
                        handler.sendMessage(message);
                    }

                    if (MonCtrls[0] != null) {
                        MonCtrls[0].stopService();
                        MonCtrls[0].onDisconnect();
                    }
                } else {
                    if (use_hw_decoder == 0) {
                        Message message = Message.obtain(handler, 7, nMonID, 2);
                        handler.sendMessage(message);
                    } else {
                        Message message = Message.obtain(handler, 3, nMonID, 2);
                        handler.sendMessage(message);
                    }
                }
            } else if (errorcode == 0x0a) { //push live timeout
                if ((channel_picker == 100 && parms[0].win_dvr == 2)) {
                    if (bLiveSubUnitConnectAuth == false) {
                        runOnUiThread(new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ActMonitor.this.getApplicationContext(), getString(R.string.error_msg_push_live_play_timeout), Toast.LENGTH_LONG).show();
                            }
                        }));
                        btndivision.callOnClick();
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //텍스트뷰 - 수신시간 갱신
    private void settimeText(final long unix_time) {
        if (prevTime == 0) {
            prevTime = unix_time;
        }
        // The display only changes when the whole-second part of the time moves forward. On the
        // first call prevTime was just set to the same value, so that first time is never shown.
        // For example, 12,345 ms starts the count, 12,900 ms is skipped, and 13,001 ms is shown.
        if ((prevTime / 1000) >= (unix_time / 1000)) {
            return;
        }

        String pt_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(unix_time));

        try {
            // The view is looked up again if the reference was lost, so the time can still be
            // shown.
            if (timeText == null) { //보유안할 경우 다시 셋팅 시도 중요함
                timeText = (TextView) findViewById(R.id.text_timeText);
            }

            timeText.setText(pt_time);
            timeText.invalidate();
            prevTime = unix_time;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void displayImage(final Bitmap b, boolean logedIn, int nMonID, boolean hasError,
                             byte[] aiData,
                             final long current_time,
                             final long current_timezone,
                             final boolean current_dstnow,
                             final int width,
                             final int height) {
        Message message;

        setAiData(aiData);

        // With use_hw_decoder == 0 no frame is kept here. Only a code 7 status is posted: what 0
        // is logged in, 1 is logged in with an error, and 2 is not logged in.
        if (use_hw_decoder == 0) {
            if (Utility.this_pkname.equals("WG_MARTEYE")) {
                runOnUiThread(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        settimeText(current_time);
                    }
                }));
            }
            int what;
            if (logedIn) {
                what = 0;
                if (hasError) {
                    what = 1;
                }
            } else {
                what = 2;
            }

            message = Message.obtain(handler, 7, nMonID, what);
            handler.sendMessage(message);
        } else {
            // Only the hardware decoder path keeps a copy of the frame, and only for the channel
            // in parms[0]. arg1 is always 1 and arg2 is 0 when logged in. message.what is set to 1
            // for a stored frame or 3 for a missing one.
            try {
                message = handler.obtainMessage();

                if (logedIn) {
                    if (nMonID == parms[0].channelNum) {
                        if (b == null) {
                            message.what = 3; // 에러화면 표시
                        } else {
                            // Frames more than twice as wide as tall are stored with their height
                            // doubled, so 1920x540 is kept as 1920x1080. The same rule is applied
                            // when saving a picture.
                            if (b.getWidth() > (b.getHeight() * 2)) {
                                // 최신을 저장한다.
                                if (image == null) {
                                    image = Bitmap.createScaledBitmap(b, b.getWidth(), b.getHeight() * 2, false);
                                } else {
                                    synchronized (image) {
                                        this.image.recycle();
                                        this.image = null;
                                        image = Bitmap.createScaledBitmap(b, b.getWidth(), b.getHeight() * 2, false);
                                    }
                                }
                            } else {
                                // 최신을 저장한다.
                                if (image != null) {
                                    synchronized (image) {
                                        this.image.recycle();
                                        this.image = null;
                                        image = b.copy(Bitmap.Config.RGB_565, true);
                                    }
                                } else {
                                    image = Bitmap.createBitmap(b);
                                }
                            }
                            message.what = 1;
                        }
                    }
                }
                // Bitmap.createBitmap can hand back the source bitmap itself. If it did, a private
                // RGB_565 copy is taken so that image does not share the decoder's bitmap.
                if (b != null) {
                    if (image.equals(b)) {
                        image = b.copy(Bitmap.Config.RGB_565, true);
                    }
                }

                message.arg1 = 1;
                message.arg2 = logedIn ? 0 : 1;
                handler.sendMessage(message);
            } catch (Exception e) {
                WebEye.NSLog.e("WebEye_ActMonitor", "Exception : ", e);
            }
        }
    }

    /**
     * Keeps a reference to the caller's array, not a copy. Null clears the stored AI data.
     */
    private void setAiData(byte[] aiData) {
        try {
            if (aiData != null) {
                if (displayAiData != null) {
                    displayAiData = null;
                }
                displayAiData = new byte[aiData.length];
                displayAiData = aiData;
            } else {
                displayAiData = null;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws only while the overlay is shown and bDrawImage is set. A zoomed view closes the
     * overlay instead, because the boxes would not line up. bUseAi follows whether data arrived,
     * even when showing is off.
     */
    private void setAiDataDraw(byte[] aiData) {
        try {
            if (aiData != null) { // AI draw on
                if (aiBindingBoxView.bAiBindingShow) {
                    if (aiBindingBoxView != null) {
                        if (!aiBindingBoxView.bDrawImage) return;
                        if (aiBindingBoxView.data != null) {
                            aiBindingBoxView.data = null;
                        }
                        aiBindingBoxView.data = new byte[aiData.length];
                        aiBindingBoxView.data = aiData;

                        // The texture view path passes the view's on-screen bounds. The other path
                        // passes dst1, or null before a destination exists.
                        if (use_hw_decoder == 0) { //textureView
                            if (textureView1 != null) {
                                if (textureView1.bIsZoom) {
                                    setAiClose();
                                    return;
                                }
                                Rect textureViewDimension = new Rect();
                                textureViewDimension.left = textureView1.getLeft();
                                textureViewDimension.top = textureView1.getTop();
                                textureViewDimension.right = textureView1.getRight();
                                textureViewDimension.bottom = textureView1.getBottom();

                                aiBindingBoxView.recvInformation(textureViewDimension, display_width, display_height);
                            } else {
                                aiBindingBoxView.recvInformation(null, display_width, display_height);
                            }
                        } else {
                            if (is_zoomed) { //ZoomableView
                                setAiClose();
                                return;
                            }
                            if (dst1 == null) {
                                aiBindingBoxView.recvInformation(null, display_width, display_height);
                            } else {
                                aiBindingBoxView.recvInformation(dst1, display_width, display_height);
                            }
                        }
                    }
                } else { // AI draw off
                    setAiClose();
                }
                bUseAi = true;
            } else { // AI data null
                bUseAi = false;
                setAiClose();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the overlay is already closed. The close is posted to the UI thread so
     * callers on other threads can use it.
     */
    private void setAiClose() {
        if (aiBindingBoxView != null) {
            if (!aiBindingBoxView.bClose) {
                runOnUiThread(new Runnable() {
                    @Override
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
     * Rebuilds the AI menu on every call, with item 0 to show the AI text and item 1 to hide it,
     * and attaches menuAI_Clicked.
     */
    private void initializeAiMenu() {
        //ai menu
        if (menuAI != null) {
            menuAI = null;
        }
        ActionItem aiTextShowItem = new ActionItem(0, mypoint.getString(R.string.TitleAiTextShow), null);
        ActionItem aiTextHideItem = new ActionItem(1, mypoint.getString(R.string.TitleAiTextHide), null);
        if (menuAI == null) {
            menuAI = new QuickAction(this, 1);
        }
        menuAI.addActionItem(aiTextShowItem);
        menuAI.addActionItem(aiTextHideItem);
        if (menuAI != null) {
            menuAI.setOnActionItemClickListener(menuAI_Clicked);
        }
    }
}
