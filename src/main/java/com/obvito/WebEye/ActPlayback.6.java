package com.obvito.WebEye;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Button;
import android.widget.ImageButton;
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

public class ActPlayback extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener,
        android.view.GestureDetector.OnGestureListener, SurfaceHolder.Callback, LifecycleEventObserver {

    /**
     * Static, so all instances share one SoundPool that plays at most one sound at a time.
     */
    private static android.media.SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    private PlaybackNetCtrl MonCtrl;
    private TextView myTV;
    public String str_message;
    boolean bClearView = false;
    Rect src1 = null;
    private JWebEyeParm parm = null;
    private Bitmap image = null;
    private int division = 4;
    private ActPlayback mypoint = this;
    private int sound_id = -1;
    private StreamInfo[] streams1 = null;
    private boolean dZoom_useable = false;
    private int channel_picker = 0;
    public boolean hasSecondStream = false;
    public int currentStream = 0;
    private boolean applyStreamSelect = false;
    private long img_time = 0L;
    private Button[] encTypeBtn = new Button[3];
    private boolean bRotationClick = false;
    private ImageButton btn1 = null;
    private ImageButton btn2 = null;
    private ImageButton btn3 = null;
    private int use_hw_decoder = 0;
    ZoomableTextureView textureView1 = null;
    boolean isAudioOn = false;
    int playspeed = 0;
    private int playTime = 0;
    private short playTime_msec = 0;
    int play_mode = 35;
    /**
     * Bound to the looper of the thread that constructs the activity, so setStreamBtnTxt runs
     * there.
     */
    private Handler streamHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setStreamBtnTxt();
        }
    };
    private boolean bMaximum = false;
    boolean bRefresh;

    private void requestOrientationChange() {

        // While system auto-rotate is on, a requested orientation is not applied here.
        if (Settings.System.getInt(ActPlayback.this.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            // bRotationClick is set only by a user action, so the startup call stays silent.
            // Clearing it shows the toast once per click.
            if (bRotationClick) // Do not show toast at startup
            {
                bRotationClick = false;
                Toast.makeText(getApplicationContext(), getString(R.string.manual_rotation_not_available), Toast.LENGTH_LONG).show();
            }
            return;
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ActPlayback.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else {
            ActPlayback.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void streamChange(StreamInfo spinnerInfo, int modeParm) {
        bRefresh = false;
        // The button of the stream now playing is shown disabled and the other one enabled.
        if (currentStream == 0) {
            encTypeBtn[0].setBackgroundResource(R.drawable.gradientbutton_disable);
            encTypeBtn[1].setBackgroundResource(R.drawable.gradientbutton);
        } else {
            encTypeBtn[1].setBackgroundResource(R.drawable.gradientbutton_disable);
            encTypeBtn[0].setBackgroundResource(R.drawable.gradientbutton);
        }
        // The stream is switched only in single-view layout. In any other division, only the
        // buttons change.
        if (division == 1) {
            synchronized (MonCtrl) {
                MonCtrl.stopService();
            }
            parm.setStreamInfo(spinnerInfo);
            setStreamBtnTxt();
            if (!bMaximum) {
                String title = getString(R.string.Channel_) + parm.channelNum;
                myTV.setText(title);
            }
            setRect(parm);
            if (currentStream == 1) {
                MonCtrl.targetStream = 0;
                parm.setStreamInfo(parm.playbackstream2);
            } else {
                MonCtrl.targetStream = 1;
                parm.setStreamInfo(parm.playbackstream1);
            }
            // Audio is stopped before the restart so it does not keep playing on the old stream.
            if (isAudioOn) {
                stopAudio();
                setAudioIcon(0);
            }
            MonCtrl.startService(parm, modeParm);
            // Digital zoom can be used only once setRect has produced src1.
            if (src1 != null) {
                dZoomInit();
            } else {
                dZoom_useable = false;
            }
        }

    }

    private void ServiceStopAll() {
        if (MonCtrl != null) {
            MonCtrl.stopService();
        }
        // The channel title is restored unless the view is maximized.
        if (!bMaximum) {
            String title = getString(R.string.Channel_) + parm.channelNum;
            myTV.setText(title);
        }
    }

    private int getDefaultStreamInfo(int play_mode2) {

        int a = 0;
        // Bit 0 of AddedFunction is clear and bit 1 is set. The loop runs from high index to low,
        // so the lowest index that qualifies wins. A stream qualifies if it is not larger than
        // stream 0 and its encoding_type is not 3. The result is 0 when no stream qualifies.
        if ((MonCtrl.AddedFunction >> 0 & 1) == 0 && (MonCtrl.AddedFunction >> 1 & 1) == 1) {
            if (streams1 != null && streams1.length > 0) {

                int i = 1;
                if (streams1.length >= 3) {
                    i = streams1.length;
                } else {
                    i = 3;
                }

                for (; i >= 1; i--) {

                    if (streams1[i] != null) {
                        if (streams1[0].resolution >= streams1[i].resolution) {
                            if (streams1[i].encoding_type != 3) {
                                a = i;
                            }
                        }
                    }
                }
            }
        } else {
            if (streams1 != null && streams1.length > 0) {
                // Only indices 1 and 2 are checked, from low to high, so the higher qualifying
                // index wins.
                for (int i = 1; i < streams1.length && i < 3; i++) {
                    if (streams1[i] != null) {
                        if (streams1[0].resolution >= streams1[i].resolution) {
                            if (streams1[i].encoding_type != 3) {
                                a = i;
                            }
                        }
                    }
                }
            }
        }

        return a;

    }

    private String createExternalStoragePublicPicture(boolean bShowToast) {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMddHHmmss");
        Date date = new Date();
        StringBuffer stringBuffer = new StringBuffer();
        simpleDateFormat.format(date, stringBuffer, new FieldPosition(0));
        String picFileName = "";
        if (parm.win_dvr == 0) {
            picFileName = parm.address.trim() + "_Ch" + parm.channelNum + "_" + stringBuffer.toString() + ".jpg";
        } else {
            picFileName = parm.alias.trim() + "_Ch" + parm.channelNum + "_" + stringBuffer.toString() + ".jpg";
        }

        File file = new File(path.getAbsolutePath() + "/" + mypoint.getString(R.string.app_name));
        path.mkdirs();
        file.mkdir();
        File newFile = new File(file, picFileName);

        try {
            FileOutputStream fos = new FileOutputStream(newFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);

            try {
                // displayImage(Bitmap, ...) recycles and replaces the bitmap while holding this
                // same monitor, so compress never works on a bitmap that is being recycled.
                synchronized (image) {
                    int bw = image.getWidth();
                    int bh = image.getHeight();
                    boolean need_resize = false;
                    // A frame more than twice as wide as it is tall gets double height, e.g.
                    // 704x240 becomes 704x480. The second check then sees the new height, so
                    // 704x480 is not widened as well.
                    if (bw > bh * 2) {
                        need_resize = true;
                        bh = bh * 2;
                    }
                    // A frame taller than it is wide gets double width, e.g. 240x320 becomes
                    // 480x320.
                    if (bw < bh) {
                        need_resize = true;
                        bw = bw * 2;
                    }
                    if (need_resize) {
                        Bitmap newbm = Bitmap.createScaledBitmap(image, bw, bh, true);
                        newbm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    } else {
                        image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    }

                    bos.flush();
                    bos.close();

                    if (bShowToast) {
                        pool.play(sound_id, 1, 1, 0, 0, 1);
                        String message = getString(R.string.The_screen_is_saved_in_the_photo_album) + "\n" + file;
                        Toast.makeText(getApplicationContext(), message,
                                Toast.LENGTH_LONG).show();
                    }

                    // The broadcast and the MediaScannerConnection scan both ask the media store
                    // to index the new file, so it shows up in the gallery.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile)));
                    MediaScannerConnection.scanFile(ActPlayback.this, new String[]{newFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                }

            } catch (Exception e) {
                Log.e("WebEye_ActPlayback", "Exception : ", e);
                bos.close();
            }
        } catch (IOException e) {
            WebEye.NSLog.w("ExternalStorage", "Error writing " + newFile, e);
        }

        // The path is returned even when writing failed, so callers cannot use it as proof that
        // the file exists.
        return newFile.toString();
    }

    private String createExternalStoragePublicPictureHwdecode(boolean bShowToast) {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMddHHmmss");
        Date date = new Date();
        StringBuffer stringBuffer = new StringBuffer();
        simpleDateFormat.format(date, stringBuffer, new FieldPosition(0));
        String picFileName = "";
        if (parm.win_dvr == 0) {
            picFileName = parm.address.trim() + "_Ch" + parm.channelNum + "_" + stringBuffer.toString() + ".jpg";
        } else {
            picFileName = parm.alias.trim() + "_Ch" + parm.channelNum + "_" + stringBuffer.toString() + ".jpg";
        }

        File file = new File(path.getAbsolutePath() + "/" + mypoint.getString(R.string.app_name));
        path.mkdirs();
        file.mkdir();
        File newFile = new File(file, picFileName);

        try {
            FileOutputStream fos = new FileOutputStream(newFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);

            // The snapshot comes from the TextureView, because with hardware decoding no frame is
            // kept in image.
            Bitmap newbm = Bitmap.createBitmap(textureView1.getBitmap());

            try {
                synchronized (newbm) {
                    int bw = newbm.getWidth();
                    int bh = newbm.getHeight();
                    boolean need_resize = false;
                    // Uses the same resize rules as the software path, e.g. 704x240 becomes
                    // 704x480.
                    if (bw > bh * 2) {
                        need_resize = true;
                        bh = bh * 2;
                    }
                    if (bw < bh) {
                        need_resize = true;
                        bw = bw * 2;
                    }
                    if (need_resize) {
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(newbm, bw, bh, true);
                        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    } else {
                        newbm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    }
                    bos.flush();
                    bos.close();

                    if (bShowToast) {
                        pool.play(sound_id, 1, 1, 0, 0, 1);
                        String message = getString(R.string.The_screen_is_saved_in_the_photo_album) + "\n" + file;
                        Toast.makeText(getApplicationContext(), message,
                                Toast.LENGTH_LONG).show();

                        // Unlike the software path, the gallery scan here runs only when
                        // bShowToast is set.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile)));
                        MediaScannerConnection.scanFile(ActPlayback.this, new String[]{newFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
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
            WebEye.NSLog.w("ExternalStorage", "Error writing " + newFile, e);
        }

        return newFile.toString();
    }

    public void onServiceStop() {
        // arg1 2 with arg2 1 is handled on the handler's thread.
        Message msg = handler.obtainMessage();
        msg.arg1 = 2;
        msg.arg2 = 1;
        handler.sendMessage(msg);
    }

    @Override
    public void onCPmode() {
        WebEye.NSLog.d("WebEye_ActPlayback", "CP mode");
        if (MonCtrl != null) {
            MonCtrl.startService(parm, true);
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    synchronized public void loginOK(final JWebEyeParm curParam) {
        if (MonCtrl == null)
            return;

        // A second playback stream exists either when bit 0 is clear and bit 1 is set, or when bit
        // 19 is set. Both cases pick the stream the same way.
        if (((MonCtrl.AddedFunction >> 0) & 1L) == 0L && ((MonCtrl.AddedFunction >> 1) & 1L) == 1L) {
            hasSecondStream = true;
            // The saved preference (default 1) is read only once. Later logins keep whatever
            // stream the user chose in the meantime.
            if (!applyStreamSelect) {
                applyStreamSelect = true;
                currentStream = SharedPreference.getIntSharedPreference(mypoint, "PLAYBACK_RESOLUTION_SETTING", 1);
            }
            // targetStream is always the opposite of currentStream. currentStream 1 plays
            // playbackstream2 with targetStream 0.
            if (currentStream == 1) {
                curParam.setStreamInfo(curParam.playbackstream2);
                MonCtrl.targetStream = 0;
            } else {
                curParam.setStreamInfo(curParam.playbackstream1);
                MonCtrl.targetStream = 1;
            }
        } else if (((MonCtrl.AddedFunction >> 19) & 1L) == 1L) {
            hasSecondStream = true;
            if (!applyStreamSelect) {
                applyStreamSelect = true;
                currentStream = SharedPreference.getIntSharedPreference(mypoint, "PLAYBACK_RESOLUTION_SETTING", 1);
            }
            if (currentStream == 1) {
                curParam.setStreamInfo(curParam.playbackstream2);
                MonCtrl.targetStream = 0;
            } else {
                curParam.setStreamInfo(curParam.playbackstream1);
                MonCtrl.targetStream = 1;
            }
        } else {
            curParam.setStreamInfo(curParam.playbackstream1);
            MonCtrl.targetStream = 1;
        }

        // View work is posted with runOnUiThread so it runs on the UI thread whatever thread calls
        // loginOK.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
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

        // img_time is in milliseconds and playTime in seconds, e.g. 90500 ms resumes at 90 s. The
        // milliseconds part is dropped.
        if (img_time > 0) {
            playTime = (int) (img_time / 1000);
        }
        // 기기별로 재생 방식 다르게 설정하는 부분
        if (channel_picker == 2) {
            // Switches to play_mode 34 at speed 7 and resumes from the last shown frame time, with
            // its milliseconds.
            MonCtrl.mPlayMode = 1;
            MonCtrl.playTime = this.playTime;
            MonCtrl.mplayTime = this.playTime_msec;
            play_mode = 34;
            playspeed = 7;
            this.runOnUiThread(new Thread(new Runnable() {
                public void run() {
                    btn1.setImageResource(R.drawable.btn_speed_down);
                    btn2.setImageResource(R.drawable.btn_pb_pause);
                    btn3.setImageResource(R.drawable.btn_speed_up);
                }
            }));
            MonCtrl.startService(curParam, MonCtrl.mPlayMode);
        } else if (channel_picker == 100) {
            Log.d("WebEye_ActPlayback", "Login OK from NOTI" + curParam.channelNum);
            playspeed = 7;
            MonCtrl.playTime = this.playTime;
            MonCtrl.mplayTime = 0;
            // With audio on, the audio queue is emptied and mode 1000 is used instead of 1, so
            // stale audio is not played after the restart.
            if (!isAudioOn) {
                MonCtrl.startService(curParam, 1);
            } else {
                MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
                MonCtrl.startService(curParam, 1000);
            }
        } else if (play_mode == 34) {
            MonCtrl.playTime = this.playTime;
            MonCtrl.mplayTime = 0;
            if (!isAudioOn) {
                MonCtrl.startService(curParam, 1);
            } else {
                MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
                MonCtrl.startService(curParam, 1000);
            }
        } else {
            // Only the software decoder is moved to play_mode 34 here. With the hardware decoder,
            // the current mPlayMode is kept.
            if (use_hw_decoder == 0) {
                MonCtrl.mPlayMode = 1;
                MonCtrl.playTime = this.playTime;
                MonCtrl.mplayTime = this.playTime_msec;
                play_mode = 34;
                playspeed = 7;
                this.runOnUiThread(new Thread(new Runnable() {
                    public void run() {
                        btn1.setImageResource(R.drawable.btn_speed_down);
                        btn2.setImageResource(R.drawable.btn_pb_pause);
                        btn3.setImageResource(R.drawable.btn_speed_up);
                    }
                }));
            }

            MonCtrl.startService(curParam, MonCtrl.mPlayMode);
        }

        // Play buttons are enabled only after startService has been called.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mypoint.enablePlayButtons(true);
            }
        });
    }

    @Override
    public void setStreamTransition(JWebEyeParm p) {
        // Only passes monNum as arg2. The message just refreshes the stream button text.
        Message msg1 = streamHandle.obtainMessage(0, 0, p.monNum);
        msg1.sendToTarget();
        WebEye.NSLog.e("WebEye_ActPlayback", "Error : Stream info not found");
    }

    @Override
    public void displayImage(final int flag, final long sec, final int msec) {
        try {
            if (bClearView) {
                bClearView = false;
            }
            if (image != null) {
                clearImageView();
            }
            Message msg = handler.obtainMessage();

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            Date date = new Date(sec);
            str_message = simpleDateFormat.format(date);

            // flag 0 leaves img_time unchanged, so a later loginOK still resumes from the last
            // frame that carried a time.
            if (flag != 0) {
                img_time = sec * 1000 + msec;
            }

            switch (flag) {
                case 0:
                    msg.arg1 = 10;
                    handler.sendMessage(msg);
                    break;
                case 1:
                    // A flag 1 or 2 frame received in play_mode 34 ends that mode. Mode 35 is set,
                    // queued data is cleared and a new request is sent from this frame's time.
                    if (play_mode == 34) {
                        play_mode = 35;
                        MonCtrl.mPlayMode = 0;
                        MonCtrl.playTime = (int) sec;
                        MonCtrl.mplayTime = msec;
                        MonCtrl.clearQueue();
                        setLayout(30);
                        MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
                    }
                    msg.arg1 = 8;
                    handler.sendMessage(msg);
                    break;
                case 2:
                    if (play_mode == 34) {
                        play_mode = 35;
                        MonCtrl.mPlayMode = 0;
                        MonCtrl.playTime = (int) sec;
                        MonCtrl.mplayTime = msec;
                        MonCtrl.clearQueue();
                        setLayout(30);
                        MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
                    }
                    msg.arg1 = 9;
                    handler.sendMessage(msg);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            WebEye.NSLog.e("WebEye_ActPlayback", "Exception : ", e);
            return;
        }
    }

    @Override
    public void displayImage(Bitmap tmp, boolean isOnlyPrefetch, int monNum) {
        // A pending clear consumes this frame instead of showing it.
        if (bClearView) {
            bClearView = false;
            clearImageView();
            return;
        }
        try {
            Message msg = handler.obtainMessage();
            // A frame is stored only for prefetch on the shown channel. Otherwise msg.arg1 stays 0
            // and the message is still sent.
            if (isOnlyPrefetch && monNum == parm.channelNum) {
                if (tmp == null) {
                    msg.arg1 = 3;
                } else if (tmp.getWidth() > tmp.getHeight() * 2) {
                    if (image == null) {
                        image = Bitmap.createScaledBitmap(
                                tmp, tmp.getWidth(),
                                tmp.getHeight() * 2, false);
                    } else {
                        synchronized (image) {
                            image.recycle();
                            image = null;
                            image = Bitmap.createScaledBitmap(
                                    tmp, tmp.getWidth(),
                                    tmp.getHeight() * 2, false);
                        }
                    }
                    msg.arg1 = 1;
                } else {
                    if (image != null) {
                        synchronized (image) {
                            image.recycle();
                            image = null;
                            // The frame is copied as RGB_565, so image does not keep a reference
                            // to the caller's bitmap.
                            image = tmp.copy(Bitmap.Config.RGB_565, true);
                        }
                    } else {
                        image = Bitmap.createBitmap(tmp);
                    }
                    msg.arg1 = 1;
                }
            }
            if (tmp != null) {
                if (image.equals(tmp))
                    image = tmp.copy(Bitmap.Config.RGB_565, true);
            }

            handler.sendMessage(msg);
        } catch (Exception e) {
            WebEye.NSLog.e("WebEye_ActPlayback", "Exception : ", e);
            return;
        }
    }
}
