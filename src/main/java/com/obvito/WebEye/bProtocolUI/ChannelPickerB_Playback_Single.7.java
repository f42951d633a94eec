package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.SurfaceHolder;
import android.widget.ImageButton;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.PlaybackInterface;
import com.obvito.WebEye.R;
import com.obvito.WebEye.SharedPreference;
import com.obvito.WebEye.StreamInfo;
import com.obvito.WebEye.WebEye;
import com.obvito.WebEye.ZoomableTextureView;
import com.obvito.WebEye.bProtocol.LayerPlaybackParser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChannelPickerB_Playback_Single extends Activity implements PlaybackInterface,
        DialogInterface.OnDismissListener,
        GestureDetector.OnGestureListener,
        SurfaceHolder.Callback, DiscoveryInterface, LifecycleEventObserver {

    /**
     * A single pool is shared by all instances and plays one sound at a time.
     */
    private static SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

    private LayerPlaybackParser layerPlaybackCtrl;

    public String str_message;
    boolean bClearView = false;

    Rect src1 = null;

    private JWebEyeParm parm = null;

    private Bitmap image = null;
    private ChannelPickerB_Playback_Single mypoint = this;

    private int sound_id = -1;

    private StreamInfo[] streams1 = null;

    private boolean dZoom_useable = false;

    private int channel_picker = 0;

    public boolean hasSecondStream = false;
    public int currentStream = 0;
    private boolean applyStreamSelect = false;

    private long img_time = 0;
    private long seek_start_time = 0;
    private long seek_range = 0;
    private long timezone = 0;
    private boolean isDstnow = false;

    private ImageButton btn1 = null;
    private ImageButton btn2 = null;
    private ImageButton btn3 = null;

    private int use_hw_decoder = 0;

    ZoomableTextureView textureView1 = null;

    private int nhwState = 0;

    int playspeed = 0;

    private int playTime = 0;
    private short playTime_msec = 0;

    int play_mode = 35;

    /**
     * This handler is created on the activity's thread, so setStreamBtnTxt runs there whatever
     * thread posts to it.
     */
    private Handler streamHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setStreamBtnTxt();
        }
    };


    private int getDefaultStreamInfo(int monNum) {

        int ch = 0;

        // This is the same AddedFunction test as the first clause in loginOK. This branch walks
        // indexes downward and the last match wins, so it returns the lowest qualifying index; the
        // other branch walks upward over 1 and 2 and returns the highest.
        if (((layerPlaybackCtrl.AddedFunction >> 0) & 0x01) == 0 &&
                ((layerPlaybackCtrl.AddedFunction >> 1) & 0x01) == 1) {
            if (streams1 != null && streams1.length > 0) {
                // The boundary is at least 3, so indexes 2 and 1 are always tried. The bounds
                // check below skips indexes past a shorter array, and a longer array is scanned in
                // full.
                int boundary = streams1.length < 3 ? 3 : streams1.length;
                for (int i = boundary - 1; i >= 1; i--) {
                    if (i < streams1.length && streams1[i] != null) {
                        // A stream qualifies when its resolution does not exceed stream 0's and
                        // its encoding_type is not 3; with no match the result stays 0.
                        if (streams1[0].resolution >= streams1[i].resolution && streams1[i].encoding_type != 3)
                            ch = i;
                    }
                }
            }

        } else {
            if (streams1 != null && streams1.length > 0) {
                for (int i = 1; i < streams1.length && i < 3; i++) {
                    if (streams1[i] != null) {
                        if (streams1[0].resolution >= streams1[i].resolution && streams1[i].encoding_type != 3)
                            ch = i;
                    }
                }
            }
        }

        return ch;
    }


    private String createExternalStoragePublicPicture(boolean bShowToast) {
        String ret = "";
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        java.util.Date date = new java.util.Date();
        StringBuffer str = new StringBuffer();
        sdf.format(date, str, new FieldPosition(0));

        String filename = "";
        // The file name starts with the address when win_dvr is 0 and with the alias otherwise,
        // followed by the channel and a yyMMddHHmmss timestamp.
        if (parm.win_dvr == 0) {
            filename = parm.address.trim() + "_Ch" + parm.channelNum + "_" + str.toString() + ".jpg";
        } else {
            filename = parm.alias.trim() + "_Ch" + parm.channelNum + "_" + str.toString() + ".jpg";
        }
        File parentFolder = new File(path.getAbsolutePath() + "/" + mypoint.getString(R.string.app_name));

        path.mkdirs();
        parentFolder.mkdir();
        final File file = new File(parentFolder, filename);


        try {
            final FileOutputStream fos = new FileOutputStream(file);
            final BufferedOutputStream bos = new BufferedOutputStream(fos);
            try {
                // The display callbacks lock the same bitmap before recycling and replacing it.
                synchronized (image) {
                    int expandImageWidth = image.getWidth();
                    int ImageHeight = image.getHeight();
                    int baseImageHeight = ImageHeight * 2;
                    boolean expanded = false;
                    // Height is corrected before width, and the width test uses the corrected
                    // height. For example, 1920x540 becomes 1920x1080, 352x480 becomes 704x480,
                    // and 640x480 is written unchanged.
                    if (expandImageWidth > baseImageHeight) {
                        ImageHeight = baseImageHeight;
                        expanded = true;
                    }
                    if (expandImageWidth < ImageHeight) {
                        expandImageWidth *= 2;
                        expanded = true;
                    }

                    if (expanded) {
                        Bitmap pic = Bitmap.createScaledBitmap(image, expandImageWidth, ImageHeight, true);
                        pic.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    } else {
                        image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    }

                    bos.flush();
                    bos.close();

                    if (bShowToast) {
                        pool.play(sound_id, 1, 1, 0, 0, 1);
                        String str_toast = getString(R.string.The_screen_is_saved_in_the_photo_album) + "\n" + parentFolder;
                        Toast.makeText(getApplicationContext(), str_toast, Toast.LENGTH_LONG).show();
                    }
                    // The new file is announced to the media scanner every time here, whether or
                    // not the toast is shown.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
                    sendBroadcast(intent);
                    MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

                }
            } catch (Exception e) {
                Log.e("WebEye_ActPlayback", "Exception : ", e);
                bos.close();
            }
        } catch (IOException e) {
            WebEye.NSLog.w("ExternalStorage", "Error writing " + file, e);
        }

        // The path is returned even when opening or writing the file failed.
        ret = file.toString();
        return ret;
    }

    private String createExternalStoragePublicPictureHwdecode(boolean bShowToast) {
        String ret = "";
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        java.util.Date date = new java.util.Date();
        StringBuffer str = new StringBuffer();
        sdf.format(date, str, new FieldPosition(0));

        String filename = "";
        if (parm.win_dvr == 0) {
            filename = parm.address.trim() + "_Ch" + parm.channelNum + "_" + str.toString() + ".jpg";
        } else {
            filename = parm.alias.trim() + "_Ch" + parm.channelNum + "_" + str.toString() + ".jpg";
        }
        File parentFolder = new File(path.getAbsolutePath() + "/" + mypoint.getString(R.string.app_name));

        path.mkdirs();
        parentFolder.mkdir();
        final File file = new File(parentFolder, filename);


        try {
            final FileOutputStream fos = new FileOutputStream(file);
            final BufferedOutputStream bos = new BufferedOutputStream(fos);


            Bitmap tmpsnap;
            // The frame is read back from the texture view and copied, so the lock below is on a
            // bitmap no other method holds.
            tmpsnap = Bitmap.createBitmap(textureView1.getBitmap());

            try {
                synchronized (tmpsnap) {
                    int expandImageWidth = tmpsnap.getWidth();
                    int ImageHeight = tmpsnap.getHeight();
                    int baseImageHeight = ImageHeight * 2;
                    boolean expanded = false;
                    if (expandImageWidth > baseImageHeight) {
                        ImageHeight = baseImageHeight;
                        expanded = true;
                    }
                    if (expandImageWidth < ImageHeight) {
                        expandImageWidth *= 2;
                        expanded = true;
                    }

                    if (expanded) {
                        Bitmap pic = Bitmap.createScaledBitmap(tmpsnap, expandImageWidth, ImageHeight, true);
                        pic.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    } else {
                        tmpsnap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    }

                    bos.flush();
                    bos.close();

                    // Unlike the software-decoder snapshot, the media scan is requested only when
                    // the toast is shown.
                    if (bShowToast) {
                        pool.play(sound_id, 1, 1, 0, 0, 1);
                        String str_toast = getString(R.string.The_screen_is_saved_in_the_photo_album) + "\n" + parentFolder;
                        Toast.makeText(getApplicationContext(), str_toast, Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
                        sendBroadcast(intent);
                        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                    }

                }
            } catch (Exception e) {
                WebEye.NSLog.e("WebEye_ActPlayback", "Exception : ", e);
                bos.close();
            }
        } catch (IOException e) {
            WebEye.NSLog.w("ExternalStorage", "Error writing " + file, e);
        }

        return file.toString();
    }


    /**
     * The activity handler receives arg1 2 with arg2 1 when the service stops.
     */
    public void onServiceStop() {
        Message msg = handler.obtainMessage();
        msg.arg1 = 2;
        msg.arg2 = 1;
        handler.sendMessage(msg);
    }

    @Override
    public void onCPmode() {
        WebEye.NSLog.d("WebEye_ActPlayback", "CP mode");

        // CP mode restarts the service in mode 1 with the current parm, and does nothing before
        // the controller exists.
        if (layerPlaybackCtrl != null) {
            layerPlaybackCtrl.startService(parm, 1, 1);
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }


    @Override
    public synchronized void loginOK(final JWebEyeParm curParam) {

        // Operator precedence groups this as (bit 0 clear and bit 1 set) or bit 19 set; either
        // case means the device offers a second playback stream.
        if (((layerPlaybackCtrl.AddedFunction >> 0) & 0x01) == 0 &&
                ((layerPlaybackCtrl.AddedFunction >> 1) & 0x01) == 1 ||
                ((layerPlaybackCtrl.AddedFunction >> 19) & 0x01) == 1) {

            hasSecondStream = true;
            // The saved resolution choice is read only once per activity, defaulting to 1 when
            // nothing is saved; later logins keep whatever currentStream holds by then.
            if (!applyStreamSelect) {
                applyStreamSelect = true;
                currentStream = SharedPreference.getIntSharedPreference(mypoint, "PLAYBACK_RESOLUTION_SETTING", 1);
            }

            // Stream choice 1 pairs playbackstream2 with targetStream 0; any other value pairs
            // playbackstream1 with targetStream 1, so the two settings must change together.
            if (currentStream == 1) {
                curParam.setStreamInfo(curParam.playbackstream2);
                layerPlaybackCtrl.targetStream = 0;
            } else {
                curParam.setStreamInfo(curParam.playbackstream1);
                layerPlaybackCtrl.targetStream = 1;

            }
        } else {
            curParam.setStreamInfo(curParam.playbackstream1);
            layerPlaybackCtrl.targetStream = 1;
        }


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The display rectangle is set only for hardware decoding, and digital zoom is
                // usable only once src1 is set.
                if (use_hw_decoder != 0) {
                    setRect(parm);
                }
                if (src1 != null) {
                    dZoomInit();
                } else {
                    dZoom_useable = false;
                }
            }
        });


        // img_time is in milliseconds and playTime in seconds, so 125400 resumes at 125. A zero
        // img_time keeps the previous playTime.
        if (img_time > 0) {
            playTime = (int) (img_time / 1000);
        }

        // channel_picker 2 starts in mode 0, and 100 starts in mode 1 at speed 7. Otherwise
        // play_mode 34 resumes in mode 1, and with software decoding any other play_mode is first
        // switched to 34, mode 1 and speed 7.
        if (channel_picker == 2) {
            layerPlaybackCtrl.playTime = playTime;
            layerPlaybackCtrl.mplayTime = 0;
            layerPlaybackCtrl.mPlayMode = 0;
            layerPlaybackCtrl.startService(curParam, 0, 1);

        } else if(channel_picker == 100) {
            Log.d("WebEye_ActPlayback", "Login OK from NOTI"+curParam.channelNum);
            playspeed = 7;
            layerPlaybackCtrl.playTime = playTime;
            layerPlaybackCtrl.mplayTime = 0;
            layerPlaybackCtrl.startService(curParam, 1, 1);
        } else {

            if (play_mode == 34) {

                layerPlaybackCtrl.playTime = playTime;
                layerPlaybackCtrl.mplayTime = 0;
                layerPlaybackCtrl.startService(curParam, 1, 1);
            } else {

                if (use_hw_decoder == 0) {
                    layerPlaybackCtrl.mPlayMode = 1;
                    layerPlaybackCtrl.playTime = playTime;
                    layerPlaybackCtrl.mplayTime = playTime_msec;
                    play_mode = 34;
                    playspeed = 7;
                    runOnUiThread(new Thread(new Runnable() {
                        public void run() {
                            btn1.setImageResource(R.drawable.btn_speed_down);
                            btn2.setImageResource(R.drawable.btn_pb_pause);
                            btn3.setImageResource(R.drawable.btn_speed_up);
                        }
                    }));
                }

                // With hardware decoding and play_mode not 34, whatever mPlayMode already holds is
                // sent unchanged.
                layerPlaybackCtrl.startService(curParam, layerPlaybackCtrl.mPlayMode, 1);
            }
        }

        // Play buttons are enabled only after startService has been called.
        runOnUiThread(new Thread(new Runnable() {
            public void run() {
                mypoint.enablePlayButtons(true);
            }
        }));

    }

    @Override
    public void setStreamTransition(JWebEyeParm parm) {
        // The button text update is posted to streamHandle so it can be triggered from any thread;
        // the error log follows every call.
        Message stream_msg = streamHandle.obtainMessage(0, 0, parm.monNum);
        stream_msg.sendToTarget();

        WebEye.NSLog.e("WebEye_ActPlayback", "Error : Stream info not found");
    }

    @Override
    public void displayImage(int pbState, long tempTime, int temp1) {
        try {
            if (bClearView) {
                bClearView = false;
            }

            if (image != null) {
                clearImageView();
            }

            Message msg = handler.obtainMessage();
            str_message = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date(tempTime));

            // pbState 0 leaves img_time alone. Otherwise tempTime is whole seconds and temp1 is
            // milliseconds, so 5 and 250 give 5250.
            if (pbState != 0) {
                img_time = 1000 * tempTime + temp1;
            }

            switch (pbState) {
                case 0:
                    msg.arg1 = 10;
                    handler.sendMessage(msg);
                    break;

                case 1:
                    // When play_mode is 34, reaching state 1 or 2 drops back to play_mode 35 and
                    // mode 0, flushes queued frames and requests video again from the reported
                    // position.
                    if (play_mode == 34) {
                        play_mode = 35;
                        layerPlaybackCtrl.mPlayMode = 0;
                        layerPlaybackCtrl.playTime = (int) tempTime;
                        layerPlaybackCtrl.mplayTime = temp1;
                        layerPlaybackCtrl.clearQueue();
                        setLayout(30);
                        layerPlaybackCtrl.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode, false);

                    }
                    msg.arg1 = 8;
                    handler.sendMessage(msg);
                    break;

                case 2:
                    if (play_mode == 34) {
                        play_mode = 35;
                        layerPlaybackCtrl.mPlayMode = 0;
                        layerPlaybackCtrl.playTime = (int) tempTime;
                        layerPlaybackCtrl.mplayTime = temp1;
                        layerPlaybackCtrl.clearQueue();
                        setLayout(30);
                        layerPlaybackCtrl.sendVideoRequestBody(layerPlaybackCtrl.mPlayMode, false);
                    }
                    msg.arg1 = 9;
                    handler.sendMessage(msg);
                    break;
            }

        } catch (Exception e) {
            WebEye.NSLog.e("WebEye_ActPlayback", "Exception : ", e);
        }
    }

    @Override
    public void displayImage(Bitmap img, boolean life, int ch) {

        if (bClearView) {
            bClearView = false;
            clearImageView();
            return;
        }

        try {
            Message msg = handler.obtainMessage();

            // Frames for another channel, or with life false, still send a message, but with arg1
            // left at 0.
            if (life) {
                if (ch == parm.channelNum) {

                    if (img == null) {
                        msg.arg1 = 3;
                    } else if (img.getWidth() > img.getHeight() * 2) {
                        if (image == null) {
                            image = Bitmap.createScaledBitmap(img, img.getWidth(), img.getHeight() * 2, false);

                        } else {
                            // The old bitmap is recycled inside its own lock so that a snapshot
                            // already holding it finishes first.
                            synchronized (image) {
                                image.recycle();
                                image = null;
                                image = Bitmap.createScaledBitmap(img, img.getWidth(), img.getHeight() * 2, false);
                            }
                        }
                        msg.arg1 = 1;

                    } else {
                        if (image != null) {
                            synchronized (image) {
                                image.recycle();
                                image = null;
                                image = img.copy(Bitmap.Config.RGB_565, true);
                            }
                        } else {
                            image = Bitmap.createBitmap(img);
                        }
                        msg.arg1 = 1;
                    }
                }
            }
            if (img != null) {
                // Bitmap.createBitmap may return img itself; copying here keeps image from sharing
                // the caller's bitmap.
                if (image.equals(img)) {
                    image = img.copy(Bitmap.Config.RGB_565, true);
                }
            }
            handler.sendMessage(msg);
        } catch (Exception e) {
            WebEye.NSLog.e("WebEye_ActPlayback", "Exception : ", e);
        }
    }


    @Override
    public void displayImage(Bitmap img, boolean life, int ch, long tempTime, long mbtimezone, boolean dstnow, byte[] aiData) {

        // AI data is passed on before the decoder check so both paths receive it.
        setAiData(aiData);

        // With software decoding this overload only records the time, seek window and timezone and
        // posts message 151 with the channel; it never touches image.
        if (use_hw_decoder == 0) {//case of not-hardware-decoding.

            int pbState;
            if (life)
                pbState = 0;
            else
                pbState = 4;
            // nhwState is 0 for live frames and 4 otherwise.
            nhwState = pbState;

            img_time = tempTime;

            // A seek_start_time of 0 disables range switching. tempTime and seek_start_time are in
            // milliseconds and seek_range is in seconds, so a start of 100000 with a range of 60
            // gives a window from 100000 to 160000.
            if (seek_start_time != 0) {
                long currentLimitTime = tempTime;

                if (currentLimitTime > (seek_start_time + (seek_range * 1000))) {
                    changeNextTimeRange();
                } else if (currentLimitTime < (seek_start_time)) {
                    changePrevTimeRange();
                }
            }

            timezone = mbtimezone;
            isDstnow = dstnow;

            Message msg = handler.obtainMessage();
            msg.arg1 = 151;
            msg.arg2 = ch;

            handler.sendMessage(msg);
            return;
        }


        if (bClearView) {
            bClearView = false;
            clearImageView();
            return;
        }

        try {
            Message msg = handler.obtainMessage();

            if (life) {
                if (ch == parm.channelNum) {

                    if (img == null) {
                        msg.arg1 = 3;
                    } else if (img.getWidth() > img.getHeight() * 2) {
                        if (image == null) {
                            image = Bitmap.createScaledBitmap(img, img.getWidth(), img.getHeight() * 2, false);

                        } else {
                            synchronized (image) {
                                image.recycle();
                                image = null;
                                image = Bitmap.createScaledBitmap(img, img.getWidth(), img.getHeight() * 2, false);
                            }
                        }
                        msg.arg1 = 1;

                    } else {
                        if (image != null) {
                            synchronized (image) {
                                image.recycle();
                                image = null;
                                image = Bitmap.createScaledBitmap(img, img.getWidth(), img.getHeight(), false);
                            }
                        } else {
                            image = Bitmap.createBitmap(img);
                        }
                        msg.arg1 = 1;
                    }
                }
            }
            if (img != null) {
                if (image.equals(img)) {
                    image = img.copy(Bitmap.Config.RGB_565, true);
                }
            }
            handler.sendMessage(msg);
        } catch (Exception e) {
            WebEye.NSLog.e("WebEye_ActPlayback", "Exception : ", e);
        }

        img_time = tempTime;

        // The seek window check here repeats the software path's check after the bitmap handling;
        // it also runs when that handling threw.
        if (seek_start_time != 0) {
            long currentLimitTime = tempTime;

            if (currentLimitTime > (seek_start_time + (seek_range * 1000))) {
                changeNextTimeRange();
            } else if (currentLimitTime < (seek_start_time)) {
                changePrevTimeRange();
            }
        }

        timezone = mbtimezone;
        isDstnow = dstnow;
    }

    @Override
    public void displayImage(Bitmap img, boolean life, int ch, long tempTime) {

        if (bClearView) {
            bClearView = false;
            clearImageView();
            return;
        }

        try {
            Message msg = handler.obtainMessage();

            if (life) {
                if (ch == parm.channelNum) {

                    if (img == null) {
                        msg.arg1 = 3;
                    } else if (img.getWidth() > img.getHeight() * 2) {
                        if (image == null) {
                            image = Bitmap.createScaledBitmap(img, img.getWidth(), img.getHeight() * 2, false);

                        } else {
                            synchronized (image) {
                                image.recycle();
                                image = null;
                                image = img.copy(Bitmap.Config.RGB_565, true);
                            }
                        }
                        msg.arg1 = 1;

                    } else {
                        if (image != null) {
                            synchronized (image) {
                                image.recycle();
                                image = null;
                                image = img.copy(Bitmap.Config.RGB_565, true);
                            }
                        } else {
                            image = Bitmap.createBitmap(img);
                        }
                        msg.arg1 = 1;
                    }
                }
            }
            if (img != null) {
                if (image.equals(img)) {
                    image = img.copy(Bitmap.Config.RGB_565, true);
                }
            }
            handler.sendMessage(msg);
        } catch (Exception e) {
            WebEye.NSLog.e("WebEye_ActPlayback", "Exception : ", e);
        }

        img_time = tempTime;
    }
}
