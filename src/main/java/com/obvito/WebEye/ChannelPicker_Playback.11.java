package com.obvito.WebEye;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChannelPicker_Playback extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener, SurfaceHolder.Callback, LifecycleEventObserver {
    public JWebEyeParm[] eachParm;
    /**
     * Static and shared by all instances. With one stream, a new shutter sound replaces one still
     * playing.
     */
    private static SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    Dialog tempDialog;
    private boolean bLandscape = false;
    /**
     * Sent back as cnt_channel when returning to ChannelPicker.
     */
    private int ori_cnt_channel;

    /**
     * Saves the visible picture(s) as JPEG files. Single-channel mode writes one file. Software
     * decoding writes one file per grid slot. Hardware decoding copies frames from the
     * TextureViews of the current page.
     */
    public void btnBottomShot(View v) {

        if (single_channel == 1) // single_channel
            createExternalStoragePublicPicture(true);
        else {
            if (!bUseHWDecode) {
                // Index i selects both eachParm[i] and gia.myImage[i], so both arrays need at
                // least cnt_channel_onepage entries.
                for (int i = 0; i < cnt_channel_onepage; i++)
                    createExternalStoragePublicPicture_Multi(true, eachParm[i], i);
            } else {
                int channelCount = cnt_channel_onepage;
                // Index of this page's first channel. Example: page 1 with 4 per page starts at
                // channel 4.
                int startPosition = curDivIndex * hw_currOnepageCount;
                int onePageCount = hw_currOnepageCount;

                // the per-page count is capped at cnt_channel_onepage
                if (onePageCount > channelCount)
                    onePageCount = channelCount;

                // Loops over view slots, not channels. The slot index i is passed as the
                // TextureView index.
                int page = hw_maxOnepageCount;
                for (int i = 0; i < page; i++) {
                    int channel = startPosition + i;
                    // onePageCount must be above zero here, since a zero count makes the modulo
                    // throw ArithmeticException.
                    int position = channel % onePageCount;
                    int current_num = i + 1;

                    // Capture stops at the first slot whose channel is past the end of eachParm.
                    if (eachParm.length > channel && position >= 0 && position < onePageCount) {
                        // 2 split
                        if (hw_columnCount == 2) {
                            // With 2 columns only views 0, 1, 4 and 5 are captured. Views 4 and 5
                            // pair with the channel two lower. Example: on page 0, view 4 saves
                            // eachParm[2].
                            if (current_num == 1 || current_num == 2) {
                                createExternalStoragePublicPicture_Multi_Texture(true, eachParm[channel], i);
                            }
                            if (current_num == 5 || current_num == 6) {
                                createExternalStoragePublicPicture_Multi_Texture(true, eachParm[channel - 2], i);
                            }
                        }
                        // 3 split
                        else if (hw_columnCount == 3) {
                            // With 3 columns every fourth view is skipped. Views 4-6 shift back
                            // one channel and views 8-10 shift back two. Example: on page 0, view
                            // 8 saves eachParm[6] and view 10 saves eachParm[8].
                            if (current_num == 1 || current_num == 2 || current_num == 3) {
                                createExternalStoragePublicPicture_Multi_Texture(true, eachParm[channel], i);
                            }
                            if (current_num == 5 || current_num == 6 || current_num == 7) {
                                createExternalStoragePublicPicture_Multi_Texture(true, eachParm[channel - 1], i);
                            }
                            if (current_num == 9 || current_num == 10 || current_num == 11) {
                                createExternalStoragePublicPicture_Multi_Texture(true, eachParm[channel - 2], i);
                            }
                        }
                        // 4 split
                        else if (hw_columnCount == 4) {
                            // With 4 columns each view maps straight to its channel.
                            createExternalStoragePublicPicture_Multi_Texture(true, eachParm[channel], i);
                        }
                    } else
                        break;
                }
            }
        }
    }

    public void btnBottom4(View v) {
        // Disconnect and audio stop run before the channel_picker check, so they also take effect
        // when the return is refused for value 2.
        if (MonCtrl != null)
            MonCtrl.onDisconnect();
        if (isAudioOn) {
            removeAudio();
            setAudioIcon(0);
        }

        if (channel_picker == 2) {
            Toast.makeText(getApplicationContext(), getString(R.string.unsupporting_returning),
                    Toast.LENGTH_LONG).show();
            return;
        } else if (channel_picker == 100) { // Monitor로 복귀
            Intent returnIntent = null;
            // win_dvr 3 returns to the P2P monitor. Two builds picked by R.string.app_staticname
            // return to ChannelPicker instead.
            if (parm.win_dvr == 3)
                returnIntent = new Intent(mypoint, ActMonitorP2P.class);
            else {
                if (getString(R.string.app_staticname).equals("WG_EBELL") ||
                        getString(R.string.app_staticname).equals("WG_MARTEYE")) {
                    returnIntent = new Intent(mypoint, ChannelPicker.class);
                    returnIntent.putExtra("startFlag", 1);
                } else
                    returnIntent = new Intent(mypoint, ActMonitor.class);
            }
            returnIntent.putExtra("bssluse", parm.bSSL);

            returnIntent.putExtra("add_alias", parm.alias);
            returnIntent.putExtra("add_ip", parm.address);
            returnIntent.putExtra("add_port", Integer.toString(parm.port));
            returnIntent.putExtra("add_id", parm.username);
            returnIntent.putExtra("add_pw", parm.password);
            returnIntent.putExtra("win_dvr", parm.win_dvr);
            returnIntent.putExtra("add_serial", parm.serial);
            returnIntent.putExtra("channelNum", parm.channelNum);
            returnIntent.putExtra("channel_enable", channel_enable);
            returnIntent.putExtra("cnt_channel", Integer.toString(parm.cnt_channel));
            returnIntent.putExtra("channel_picker", 100);
            // add_magic is left out when null; only a warning is logged.
            if (parm.magicNum != null)
                returnIntent.putExtra("add_magic", parm.magicNum);
            else
                WebEye.NSLog.w("Listener", "magic number is null");
            returnIntent.setPackage(Utility.webEyePackageName(getApplicationContext()));

            startActivity(returnIntent);
            this.finish();
        } else if (channel_picker == 1 || channel_picker == 3) // channelpicker로 복귀
        {
            Intent returnIntent = new Intent(this, ChannelPicker.class);

            returnIntent.putExtra("bssluse", parm.bSSL);
            returnIntent.putExtra("add_alias", parm.alias);
            returnIntent.putExtra("add_ip", parm.address);
            returnIntent.putExtra("add_port", Integer.toString(parm.port));
            returnIntent.putExtra("add_id", parm.username);
            returnIntent.putExtra("add_pw", parm.password);
            returnIntent.putExtra("win_dvr", parm.win_dvr);
            returnIntent.putExtra("add_serial", parm.serial);
            // The channel picker gets the original channel count, not parm.cnt_channel.
            returnIntent.putExtra("cnt_channel", Integer.toString(ori_cnt_channel));
            returnIntent.putExtra("channel_enable", channel_enable);
            // Sent as 1 even when this screen was opened with 3.
            returnIntent.putExtra("channel_picker", 1);

            Bundle bundle = new Bundle();
            bundle.putParcelable("playbackStream1", parm.playbackstream1);
            bundle.putParcelable("playbackStream2", parm.playbackstream2);
            returnIntent.putExtra("bundle", bundle);
            returnIntent.putExtra("bLandScape", bLandscape);
            returnIntent.putExtra("channelNum", parm.channelNum);

            if (parm.magicNum != null)
                returnIntent.putExtra("add_magic", parm.magicNum);
            else
                WebEye.NSLog.w("Listener", "magic number is null");
            returnIntent.putExtra("startFlag", 1);
            // 0 means the setting is unset; it is sent as 1, so 0 is never forwarded.
            int service_channel = SharedPreference.getIntSharedPreference(mypoint, "SERVICE_CHANNEL_SETTING", 0);
            if (service_channel == 0)
                returnIntent.putExtra("service_channel", 1);
            else
                returnIntent.putExtra("service_channel", service_channel);

            // Reuses an existing ChannelPicker in the task and removes the activities above it,
            // instead of stacking a new copy.
            returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            returnIntent.setPackage(Utility.webEyePackageName(getApplicationContext()));
            startActivity(returnIntent);
            this.finish();
        }
    }

    public void btnBottom5(View v) {

        // Opens the date picker, but only when a play time is known and the log has at least one
        // day with recordings.
        if (play_mode != 34)
            {}
        if (img_time < 0)
            {
                Toast.makeText(getApplicationContext(), R.string.empty_playtime, Toast.LENGTH_LONG)
                        .show();
                return;
            }

        if (MonCtrl.monLog.size() == 0)		// 재생날자 없으면 사용 불가능
        {
            Toast.makeText(getApplicationContext(), R.string.empty_pb_log, Toast.LENGTH_LONG).show();
            return;
        }

        // -1 is passed to the dialog when no offset is computed, either below SDK 17 or when there
        // is no system bar difference.
        int x = -1, y = -1;

        if (Build.VERSION.SDK_INT >= 17) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The _WIDTH_ variables hold heightPixels and the _HEIGHT_ variables hold widthPixels.
            // Keep this swap in mind in the math below.
            int MY_SCREEN_WIDTH_Temp = dm.heightPixels;
            int MY_SCREEN_HEIGHT_Temp = dm.widthPixels;

            // Real metrics include the system bars. The difference from the usable size is the
            // soft key bar.
            getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            int MY_SCREEN_WIDTH_Temp1 = dm.heightPixels;
            int MY_SCREEN_HEIGHT_Temp1 = dm.widthPixels;

            int FixW = 0;
            int FixH = 0;

            if (MY_SCREEN_WIDTH_Temp1 != MY_SCREEN_WIDTH_Temp || MY_SCREEN_HEIGHT_Temp1 != MY_SCREEN_HEIGHT_Temp) {
                FixW = MY_SCREEN_WIDTH_Temp1 - MY_SCREEN_WIDTH_Temp;
                FixH = MY_SCREEN_HEIGHT_Temp1 - MY_SCREEN_HEIGHT_Temp;

                // Example: real height 2400, usable height 2280, width 1080. Then FixW = 120 and
                // FixH = 0, so x = 1080 - 60 = 1020 and y = 2280 - 120 = 2160.
                if (FixH == 0) { // 소프트키 아래쪽
                    x = MY_SCREEN_HEIGHT_Temp - (FixW / 2);
                    y = MY_SCREEN_WIDTH_Temp - FixW;
                } else {
                    x = MY_SCREEN_HEIGHT_Temp - (FixH / 2);
                    y = MY_SCREEN_WIDTH_Temp - FixH;
                }
            }
        }
        // Reset so that onDismiss acts on only one selection per opened dialog.
        nCheck = 0;
        gsCalendarDlg calDlg = new gsCalendarDlg(this, MonCtrl.monLog, x, y);
        calDlg.setOnDismissListener(mypoint);
        calDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // A cancel raised for an automatic refresh keeps isCalenderOn set and uses up the
                // flag once.
                if (!autoCalendarRefresh) {
                    isCalenderOn = false; // for calendar dlg
                } else {
                    autoCalendarRefresh = false;
                }
            }
        });

        calDlg.show();
        tempDialog = calDlg;
        isCalenderOn = true; // for calendar dlg
    }

    /**
     * Writes the current picture to Pictures/<app_name>. The name is address or alias + channel +
     * a yyMMddHHmmss stamp. Two shots of one channel in the same second overwrite each other. The
     * path is returned even when writing failed.
     */
    private String createExternalStoragePublicPicture(boolean bShowToast) {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
        Date date = new Date();
        StringBuffer filename = new StringBuffer();

        dateFormat.format(date, filename, new FieldPosition(0));

        String fileName = null;
        if (parm.win_dvr == 0)
            fileName = parm.address.trim() + "_Ch" + parm.channelNum + "_" + filename.toString() + ".jpg";
        else
            fileName = parm.alias.trim() + "_Ch" + parm.channelNum + "_" + filename.toString() + ".jpg";
        File folder = new File(path.getAbsolutePath() + "/" + mypoint.getString(R.string.app_name));

        // The parent must exist before mkdir. Failures are not checked here; they surface as an
        // IOException when the stream opens, which is caught below.
        path.mkdirs();
        folder.mkdir();
        File myFile = new File(folder, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(myFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);

            try {

                boolean bScaling = false;
                // Holds the bitmap's monitor while reading and compressing it, which keeps out any
                // code locking the same object.
                synchronized (image) {
                    int w = image.getWidth();
                    int h = image.getHeight();

                    // At most one correction applies. Example: 704x240 becomes 704x480, and
                    // 352x576 becomes 704x576.
                    if (w > (h * 2)) {
                        h = h * 2;
                        bScaling = true;
                    }
                    if (w < h) {
                        w = w * 2;
                        bScaling = true;
                    }
                    if (bScaling == true) {
                        Bitmap.createScaledBitmap(image, w, h, true)
                                .compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    } else
                        image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    // The stream is closed here on success. On an exception it is closed again in
                    // the catch, and any IOException from that close falls through to the outer
                    // catch.
                    bos.close();
                    if (bShowToast == true) {
                        pool.play(sound_id, 1, 1, 0, 0, 1);
                        String temp = getString(R.string.The_screen_is_saved_in_the_photo_album) + "\n" + folder;
                        Toast.makeText(getApplicationContext(), temp, Toast.LENGTH_LONG).show();
                    }
                    // Both the broadcast and the scanner connection ask for the file to be
                    // indexed. The scan callback does nothing.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(myFile);
                    mediaScanIntent.setData(contentUri);
                    this.sendBroadcast(mediaScanIntent);

                    MediaScannerConnection.scanFile(this, new String[]{myFile.getAbsolutePath()},
                            null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                }
            } catch (Exception e) {
                Log.e("WebEye_ActChannelPicker_PB", "Exception : ", e);
                bos.close();
            }
        } catch (IOException e) {
            WebEye.NSLog.w("ExternalStorage", "Error writing " + myFile, e);
        }
        return myFile.toString();
    }


    private Toast mToast;

    /**
     * Same as the single version, but reads gia.myImage[multi_count] and names the file from
     * curparm.
     */
    private String createExternalStoragePublicPicture_Multi(boolean bShowToast, JWebEyeParm curparm, int multi_count) {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
        Date date = new Date();
        StringBuffer filename = new StringBuffer();

        dateFormat.format(date, filename, new FieldPosition(0));

        String fileName = null;
        if (curparm.win_dvr == 0)
            fileName = curparm.address.trim() + "_Ch" + curparm.channelNum + "_" + filename.toString() + ".jpg";
        else
            fileName = curparm.alias.trim() + "_Ch" + curparm.channelNum + "_" + filename.toString() + ".jpg";
        File folder = new File(path.getAbsolutePath() + "/" + mypoint.getString(R.string.app_name));

        path.mkdirs();
        folder.mkdir();
        File myFile = new File(folder, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(myFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);

            try {

                boolean bScaling = false;
                synchronized (gia.myImage[multi_count]) {
                    int w = gia.myImage[multi_count].getWidth();
                    int h = gia.myImage[multi_count].getHeight();

                    if (w > (h * 2)) {
                        h = h * 2;
                        bScaling = true;
                    }
                    if (w < h) {
                        w = w * 2;
                        bScaling = true;
                    }
                    if (bScaling == true) {
                        Bitmap.createScaledBitmap(gia.myImage[multi_count], w, h, true)
                                .compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    } else
                        gia.myImage[multi_count].compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
                    if (bShowToast == true) {
                        pool.play(sound_id, 1, 1, 0, 0, 1);
                        String temp = getString(R.string.The_screen_is_saved_in_the_photo_album) + "\n" + folder;

                        // One toast is kept and reused, so saving a whole page updates a single
                        // toast instead of stacking one per file.
                        if (mToast == null)
                            mToast = Toast.makeText(getApplicationContext(), temp + "0", Toast.LENGTH_LONG);

                        mToast.setText(temp + " " + curparm.channelNum + " / " + cnt_channel_onepage);
                        // Shown only for the channel whose number equals the page count. Example:
                        // with 4 per page it shows on channel 4. If no channel has that number,
                        // nothing is shown.
                        if (curparm.channelNum == cnt_channel_onepage) {
                            mToast.show();
                        }
                    }

                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(myFile);
                    mediaScanIntent.setData(contentUri);
                    this.sendBroadcast(mediaScanIntent);

                    MediaScannerConnection.scanFile(this, new String[]{myFile.getAbsolutePath()},
                            null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                }
            } catch (Exception e) {
                Log.e("WebEye_ActChannelPicker_PB", "Exception : ", e);
                bos.close();
            }
        } catch (IOException e) {
            WebEye.NSLog.w("ExternalStorage", "Error writing " + myFile, e);
        }
        return myFile.toString();
    }

    /**
     * Hardware-decode variant: takes the frame from hwVideoView[multi_count] instead of a stored
     * bitmap.
     */
    private String createExternalStoragePublicPicture_Multi_Texture(boolean bShowToast, JWebEyeParm curparm, int multi_count) {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
        Date date = new Date();
        StringBuffer filename = new StringBuffer();

        dateFormat.format(date, filename, new FieldPosition(0));

        String fileName = null;
        if (curparm.win_dvr == 0)
            fileName = curparm.address.trim() + "_Ch" + curparm.channelNum + "_" + filename.toString() + ".jpg";
        else
            fileName = curparm.alias.trim() + "_Ch" + curparm.channelNum + "_" + filename.toString() + ".jpg";
        File folder = new File(path.getAbsolutePath() + "/" + mypoint.getString(R.string.app_name));

        path.mkdirs();
        folder.mkdir();
        File myFile = new File(folder, fileName);
        // The frame is copied once before the file opens, so later rendering does not change what
        // gets saved.
        Bitmap source = Bitmap.createBitmap(hwVideoView[multi_count].getBitmap());

        try {
            FileOutputStream fos = new FileOutputStream(myFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);

            try {
                boolean bScaling = false;
                synchronized (source) {
                    int w = source.getWidth();
                    int h = source.getHeight();

                    if (w > (h * 2)) {
                        h = h * 2;
                        bScaling = true;
                    }
                    if (w < h) {
                        w = w * 2;
                        bScaling = true;
                    }
                    if (bScaling == true) {
                        Bitmap.createScaledBitmap(source, w, h, true)
                                .compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    } else
                        source.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
                    if (bShowToast) {
                        pool.play(sound_id, 1, 1, 0, 0, 1);

                        String temp = getString(R.string.The_screen_is_saved_in_the_photo_album) + "\n" + folder;

                        if (mToast == null)
                            mToast = Toast.makeText(getApplicationContext(), temp + "0", Toast.LENGTH_LONG);

                        // Channel label range for this page. Example: page 2 with 9 per page gives
                        // sChan 18, eChan 27 and the text "19~27".
                        int sChan = (curDivIndex * hw_currOnepageCount);
                        int eChan = sChan + hw_currOnepageCount;

                        mToast.setText(temp + " " + getString(R.string.Channel_) + " " + (sChan + 1) + "~" + eChan);
                        // The toast shows only when the saved channel number equals the page's
                        // last channel number.
                        if (curparm.channelNum == eChan) {
                            mToast.show();
                        }

                    }

                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(myFile);
                    mediaScanIntent.setData(contentUri);
                    this.sendBroadcast(mediaScanIntent);

                    MediaScannerConnection.scanFile(this, new String[]{myFile.getAbsolutePath()},
                            null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                }
            } catch (Exception e) {
                Log.e("WebEye_ActChannelPicker_PB", "Exception : ", e);
                bos.close();
            }
        } catch (IOException e) {
            WebEye.NSLog.w("ExternalStorage", "Error writing " + myFile, e);
        }
        return myFile.toString();
    }


    private int sound_id = -1;
    private int single_channel = 0;
    private int channel_picker = 0; // 1, 3: return to channel picker, 100: return to monitor

    private int current_channel_number;

    private ImageButton btn6;
    boolean isAudioOn;
    int playspeed;
    boolean isCalenderOn;
    private PlaybackNetCtrl MonCtrl;
    int play_mode;
    private long img_time;
    public Calendar playback_time;
    public Calendar playback_time_temp;
    boolean autoCalendarRefresh;
    MyGridItemAdapter gia;
    int cnt_channel_onepage = 0;
    ChannelPicker_Playback mypoint = this;
    private int channel_enable = 0;
    JWebEyeParm parm;
    private Bitmap image;



    //TextureView Param
    private TextureView[] hwVideoView;

    private int curDivIndex;//当前页面在当前布局的第几页
    int hw_columnCount;     //当前布局是几几形布局，2*2，3*3，4*4
    private int hw_currOnepageCount;    //当前页面最多能显示多少通道
    /**
     * Number of view slots walked by btnBottomShot in hardware mode.
     */
    private int hw_maxOnepageCount;
    private boolean bUseHWDecode;       //判断是否使用硬解码

    /**
     * Order: mark audio on, ask the device for a stream with audio, clear stale queued audio, then
     * start playback.
     */
    public void startAudio() {
        if (MonCtrl != null) {
            isAudioOn = true;
            MonCtrl.sendVideoRequestBodyAudio(MonCtrl.mPlayMode, false);
            MonCtrl.myAudioPlayer.resetQueue();
            MonCtrl.myAudioPlayer.PlayPB();
        }
    }

    /**
     * Stops the player first, then asks for the stream without audio.
     */
    public void stopAudio() {
        if (MonCtrl != null) {
            isAudioOn = false;
            MonCtrl.myAudioPlayer.Stop_PB();
            MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
        }
    }

    /**
     * Only stops the player and sends no request. It is used on the way out, after disconnecting.
     */
    public void removeAudio() {
        if (MonCtrl != null) {
            isAudioOn = false;
            MonCtrl.myAudioPlayer.Stop();
        }
    }

    /**
     * 1 shows the "on" icon; any other value shows "off".
     */
    public void setAudioIcon(int checker) {
        if (checker == 1) {
            btn6.setImageResource(R.drawable.btn_sound_on);

        } else {
            btn6.setImageResource(R.drawable.btn_sound_off);
        }
    }

    /**
     * Audio works only in play_mode 34. Starting needs a support flag of exactly 1, but stopping
     * works whatever the flag is.
     */
    public void btnBottom6(View v) {
        int temp = 0;
        if (play_mode == 34) {
            if (single_channel == 1) { // Single Model
                if (MonCtrl == null)
                    return;
                else if (MonCtrl.isSoundAble == 0)
                    return;
                else
                    temp = MonCtrl.isSoundAble;
            } else { // Multi Model
                if (MonCtrl == null)
                    return;
                else if (MonCtrl.soundSurport.size() == 0)
                    return;

                for (int i = 0; i < MonCtrl.soundSurport.size(); i++) {
                    // Each entry holds channel and flag as strings; a non-numeric value throws
                    // NumberFormatException.
                    if (Integer.parseInt(MonCtrl.soundSurport.get(i).first) == current_channel_number) {
                        temp = Integer.parseInt(MonCtrl.soundSurport.get(i).second);
                        break;
                    }
                }
            }

            if (temp == 1 && !isAudioOn) {
                // 7 is the default speed.
                if (playspeed != 7) { // audio only at the default play speed
                    Toast.makeText(getApplicationContext(), R.string.default_play_speed, Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(getApplicationContext(), R.string.audio_start, Toast.LENGTH_SHORT).show();
                startAudio();
                setAudioIcon(1);
            } else if (isAudioOn) {
                Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_SHORT).show();
                stopAudio();
                setAudioIcon(0);
            }

        } else if (play_mode == 35)
            Toast.makeText(getApplicationContext(), R.string.play_mode_only, Toast.LENGTH_SHORT).show();
    }

    int nCheck;

    // 달력이 Dismiss될 때 호출되는 부분
    @Override
    public void onDismiss(DialogInterface arg0) {
        gsCalendarDlg calDlg = (gsCalendarDlg) arg0;
        calDlg.getTime();
        int selection = calDlg.getSelect();
        // 1 시간 확인하고 재생하세요.
        // 2 cancel 했습니다.
        Calendar cal = calDlg.getCalendar();

        // 1 means a time was confirmed, 2 means canceled. nCheck lets only the first confirmation
        // per dialog start playback.
        if (selection == 1) {
            if (nCheck != 0)
                return;
            nCheck = 1;
            // Hour and minute are read from playback_time before it is overwritten below, so this
            // order must stay. Date takes year - 1900, and its month is 0-based like
            // Calendar.MONTH.
            Date date = new Date((cal.get(Calendar.YEAR) - 1900), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), playback_time.get(Calendar.HOUR_OF_DAY), playback_time.get(Calendar.MINUTE));
            Date date2 = new Date((cal.get(Calendar.YEAR) - 1900), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            playback_time_temp.setTime(date);
            // playback_time becomes midnight of the chosen day; playback_time_temp carries the
            // full date and time.
            playback_time.setTime(date2);
            Log.e("WebEye_ActChannelPicker_PB", "onTime TIME = " + playback_time.getTimeInMillis()); //Timestamp

            showDialog(2);
        }

        // cancel() also runs the cancel listener set in btnBottom5, unless the dialog was already
        // canceled.
        calDlg.cancel();
        isCalenderOn = false; // for calendar dlg
        tempDialog = null;
    }

}
