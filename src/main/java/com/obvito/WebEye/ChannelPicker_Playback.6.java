package com.obvito.WebEye;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;

// This file is an excerpt of a larger class. It holds the channel picker's login handling,
// back-key handling, service start-up for single and multi-channel playback, and the
// column layout buttons. The members below are declared elsewhere in the class and are used here:
//   private void setLayout(int mode)
//   private int settimeText(String ch, long currTime)
//   public void setRect(JWebEyeParm parameter)
//   public void setRectServiceChannel(JWebEyeParm parameter)
//   private void setAiClose()
//   public void setStreamInfo(int streamNum)
//   public void dZoomInit()
//   public void stopAudio()
//   public void removeAudio()
//   public void setAudioIcon(int checker)
//   public void singleDrawNovideo()
//   public void startService(int indx, Surface surface)
//   private void ShowTextureView(boolean bShow)
//   private void sendDivChangeMsg()
//   private void setupTextureView()
//   private void setupTextureViewOne(int idx)
//   private static class VideoViewManager implements TextureView.SurfaceTextureListener
public class ChannelPicker_Playback extends Activity
    implements PlaybackInterface,
    DialogInterface.OnDismissListener,
    SurfaceHolder.Callback,
    LifecycleEventObserver {
  /**
   * Static, so the count is shared by all instances of this activity.
   */
  public static int refresh_count = 0;

  private boolean bReceiveErr;
  int cur_page = 0;
  int cnt_channel_onepage = 0;
  ChannelPicker_Playback mypoint = this;
  private PlaybackNetCtrl MonCtrl;
  private int channel_enable = 0;
  private int single_channel = 0;
  private int channel_picker = 0;
  static int column_size = 2;

  private ImageButton btnCol1, btnCol2, btnCol3, btnCol4;

  private TextView titletext;

  SurfaceHolder holder;
  int cnt_channel;
  public JWebEyeParm[] eachParm;
  JWebEyeParm parm;
  private Bitmap image;
  SurfaceView imageView;
  GridView myGV;

  MyGridItemAdapter gia;
  Surface[] arySurface;

  Canvas c;
  boolean bReconnect = true;

  private int current_channel_number;

  Rect src;
  public boolean hasSecondStream;
  public int currentStream;
  private boolean applyStreamSelect;
  private boolean dZoom_useable;
  private boolean is_zoomed;

  private LinearLayout gridLayout;

  private ImageButton btn1, btn2, btn3, btn4, btn5, btn6;
  private boolean bRotationClick;
  private boolean breStart;
  boolean isAudioOn;

  int play_mode;

  int playspeed;
  private int playTime;
  private long img_time;
  private int current_speed;
  private String str_speed;
  private int maxDivIndex;
  private int curDivIndex;
  private int initHwActiveLayout_index;
  private int initHwVisibleLayout_index;
  int hw_columnCount;
  int hw_rowCount;
  private int hw_currOnepageCount;
  private int hw_maxOnepageCount;

  private boolean bUseHWDecode;
  private Handler connectionfailhandler;

  private VideoViewManager[] videoView;

  private boolean bUseTextureView;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void loginOK(JWebEyeParm curParam) {
    if (MonCtrl == null) {
      System.err.println("ctrlWebEye : is null");
      return;
    }
    // current_channel_number is 1-based. A value of 0 or below falls back to index 0.
    final int chIndx = (current_channel_number > 0) ? current_channel_number - 1 : 0;

    // && binds tighter than ||, so a second stream exists when (bit 0 clear and bit 1 set) or bit
    // 19 is set. For example, 0b10 qualifies, but 0b11 only qualifies if bit 19 is also set.
    if ( ((MonCtrl.AddedFunction >> 0) & 1) == 0 && ((MonCtrl.AddedFunction >> 1) & 1) == 1 ||
         ((MonCtrl.AddedFunction >> 19) & 1) == 1) {
      hasSecondStream = true;
      if (!applyStreamSelect) applyStreamSelect = true;

      if (currentStream == 1)
        eachParm[chIndx].setStreamInfo(curParam.playbackstream2);
      else
        eachParm[chIndx].setStreamInfo(curParam.playbackstream1);
    } else {
      eachParm[chIndx].setStreamInfo(curParam.playbackstream1);
    }

    // setRect and dZoomInit touch views, so they are posted to the UI thread. The startService
    // calls below do not wait for them to run.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (single_channel == 1) {
          setRectServiceChannel(parm);
        } else {
          for (int i = 0; i < cnt_channel_onepage; i++) {
            setRect(eachParm[i]);
          }
        }

        // Without a source rect, digital zoom stays disabled.
        if (src != null) dZoomInit();
        else dZoom_useable = false;
      }
    });

    // When img_time is zero or negative, playTime keeps its previous value.
    if (img_time > 0) playTime = (int) (img_time / 1000);

    if (channel_picker == 2) {
      MonCtrl.playTime = playTime;
      MonCtrl.mplayTime = 0;
      MonCtrl.mPlayMode = 0;
      if (!isAudioOn) {
        MonCtrl.startService(eachParm[chIndx], 0);
      } else {
        // The audio queue is emptied before restarting, so buffered audio from the previous
        // position is not replayed.
        MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
        MonCtrl.startService(eachParm[chIndx], 1000);
      }
    }
    else if (channel_picker == 100) {
      Log.d("WebEye_ActChannelPicker_PB", "Login OK from NOTI"+eachParm[chIndx].channelNum);
      playspeed = 7;
      MonCtrl.playTime = playTime;
      MonCtrl.mplayTime = 0;
      if (!isAudioOn) {
        MonCtrl.startService(eachParm[chIndx], 1);
      } else {
        MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
        MonCtrl.startService(eachParm[chIndx], 1000);
      }
    } else {
      if (play_mode == 34 || play_mode == 41) {
        MonCtrl.playTime = playTime;
        MonCtrl.mplayTime = 0;
        if (!isAudioOn) {
          MonCtrl.startService(eachParm[chIndx], 1);
        } else {
          MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
          MonCtrl.startService(eachParm[chIndx], 1000);
        }

      } else {
        // Any other mode is forced into play mode 41 / mPlayMode 1, and the buttons are switched
        // to the playing set before the service starts.
        playspeed = 7;
        MonCtrl.mPlayMode = 1;
        play_mode = 41;

        runOnUiThread(new Runnable() {
          public void run() {
            btn1.setImageResource(R.drawable.btn_speed_down);
            btn2.setImageResource(R.drawable.btn_pb_pause);
            btn3.setImageResource(R.drawable.btn_speed_up);
          }
        });

        MonCtrl.startService(eachParm[chIndx], MonCtrl.mPlayMode);
      }
    }

    // Play buttons are enabled only after a start request has been issued, on every branch above.
    runOnUiThread(new Thread(new Runnable() {
      public void run() {
        mypoint.enablePlayButtons(true);
      }
    }));
  }

  @Override
  public void loginFail(JWebEyeParm curParam, int err) {

    // The handler gets the error code as both what and arg2, and the channel number as arg1.
    Message msg = connectionfailhandler.obtainMessage(err, curParam.channelNum,
        err, null);
    connectionfailhandler.sendMessage(msg);
  }

  @Override
  public void onBackPressed() {
    try {
      if (isAudioOn) {
        removeAudio();
        setAudioIcon(0);
      }

      // In single-channel view, back returns to the grid by replaying the last chosen column
      // button. A column_size outside 1-4 does nothing.
      if (single_channel == 1) {
        if (column_size == 1)
          btnCol1.callOnClick();
        else if (column_size == 2)
          btnCol2.callOnClick();
        else if (column_size == 3)
          btnCol3.callOnClick();
        else if (column_size == 4)
          btnCol4.callOnClick();
      } else {
        // Cases 3 and default disconnect before finishing. Cases 1, 2 and 100 leave MonCtrl
        // connected and use the default back handling.
        switch (channel_picker) {
          default:
            if (MonCtrl != null)
              MonCtrl.onDisconnect();
            finish();
            break;
          case 1:
            super.onBackPressed();
            break;
          case 2:
            super.onBackPressed();
            break;
          case 3:
            if (MonCtrl != null)
              MonCtrl.onDisconnect();
            finish();
            break;
          case 100:
            super.onBackPressed();
            break;
        }
      }
    } catch (NullPointerException e) {
      e.printStackTrace();
    } catch (RuntimeException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void DisconnectAll() {
    if (MonCtrl != null) {
      MonCtrl.onDisconnect();
    }
  } // DisconnectAll()

  private boolean ChannelEnable(int ch) {
    // ch is 1-based, so ch 3 tests bit 2. For ch 0, Java masks the shift of -1 to 31, so bit 31 is
    // tested.
    return ((channel_enable >> (ch - 1)) & 1) == 1;
  }

  private void clearImageView() {
    // The bitmap is recycled even when lockCanvas returns null, so image is always null after this
    // call.
    c = holder.lockCanvas();

    if (image != null) {
      image.recycle();
      image = null;
    }

    if (c == null) {
      Log.e("WebEye_ActChannelPicker_PB", "lockCanvas fail");
      return;
    }
    c.drawColor(Color.BLACK);
    holder.unlockCanvasAndPost(c);

    if (Utility.this_pkname.equals("WG_KPS")) {
      singleDrawNovideo();
    }
  }

  public void startService() {
    if (bUseHWDecode) {
      try {
        if (videoView[0] != null &&
            videoView[0].mSavedSurfaceTexture != null) {
          // First channel index of the current page. For example, page 1 with 4 per page gives 4,
          // and the title shows "(5-8)". The range is added only when there are at least a full
          // page of channels.
          int nCurrIdx = curDivIndex*hw_currOnepageCount;
          String title = parm.alias;
          if (cnt_channel >= hw_currOnepageCount) {
            title += " " + getString(R.string.Channel_);
            title += " (" + (nCurrIdx + 1) + "-" + (hw_currOnepageCount + nCurrIdx) + ")";
          }
          titletext.setText(title);

          // The surface array is rebuilt only if one already exists; a null array stays null.
          if (arySurface != null) {
            arySurface = null;
            arySurface = new Surface[hw_currOnepageCount];
          }

          // Start a service for each visible grid cell of the current page.
          for (int i = 0; i < hw_maxOnepageCount; i++, nCurrIdx++) {
            int nService = i+1;
            if (videoView[i] != null && videoView[i].mSavedSurfaceTexture != null) {
              if (hw_columnCount == 2) { // 2*2
                if (nService == 1 || nService == 2)
                  startService(nCurrIdx, new Surface(videoView[i].mSavedSurfaceTexture));

                if (nService == 5 || nService == 6) // 2*2에서 시작 채널번호 2개 건너뛴다.
                  startService(nCurrIdx-2, new Surface(videoView[i].mSavedSurfaceTexture));
              } else if (hw_columnCount == 3) { // 3x3
                if (nService == 1 || nService == 2 || nService == 3)
                  startService(nCurrIdx, new Surface(videoView[i].mSavedSurfaceTexture));

                if (nService == 5 || nService == 6 || nService == 7)
                  startService(nCurrIdx-1, new Surface(videoView[i].mSavedSurfaceTexture));

                if (nService == 9 || nService == 10 || nService == 11)
                  startService(nCurrIdx-2, new Surface(videoView[i].mSavedSurfaceTexture));
              } else if (hw_columnCount == 4) { // 4x4
                startService(nCurrIdx, new Surface(videoView[i].mSavedSurfaceTexture));
              }
            } else {
              setupTextureViewOne(i);
            }
          }
        } else {
          setupTextureView();
        }
      } catch (Exception e) {
      }
    } else {
      refresh_count = 0;
      startService_multi();
    }
  } // startService()

  public void startService_multi() {
    imageView.setVisibility(View.GONE);
    gridLayout.setVisibility(View.VISIBLE);

    // Without a restart request, an existing controller is reused and reconfigured instead of
    // logging in again.
    if (!breStart) {
      if (MonCtrl == null) {
        MonCtrl = new PlaybackNetCtrl(parm);
        MonCtrl.isChannelPicker = true;
        MonCtrl.curr_page = cur_page;
        MonCtrl.onepage_ch_count = cnt_channel_onepage;
        MonCtrl.image_decoder = new ImageDecoder[cnt_channel_onepage];
        MonCtrl.eachParm = new JWebEyeParm[cnt_channel];
        // MonCtrl and this activity share one eachParm array, so updates are seen by both.
        MonCtrl.eachParm = eachParm;
        MonCtrl.callActivity = this;

        // On login failure, only channel 1 reports through the handler. The activity always
        // finishes and MonCtrl is cleared.
        if (MonCtrl.Login() != 0) {
          // if connect fail
          if (parm.channelNum == 1) {
            MonCtrl.image_decoder = null;
            MonCtrl.eachParm = null;
            Message msg = connectionfailhandler.obtainMessage(3, parm.monNum, -1, null);

            connectionfailhandler.sendMessage(msg);
          }

          MonCtrl = null;

          finish();
          return;
        }
      } else {
        if (isAudioOn) {
          stopAudio();
          setAudioIcon(0);
        }

        // The running service is stopped before page and queue settings change.
        MonCtrl.stopService();
        MonCtrl.isChannelPicker = true;
        MonCtrl.curr_page = cur_page;
        MonCtrl.onepage_ch_count = cnt_channel_onepage;
        MonCtrl.preserveQueue(false);

        // Outside modes 34/41, playback restarts in mode 42 from time 0.
        if (play_mode != 34 && play_mode != 41) {
          play_mode = 42;
          setLayout(40);
          MonCtrl.mPlayMode = 0;
          MonCtrl.playTime = 0;
          MonCtrl.startService(parm, MonCtrl.mPlayMode);
        } else {
          play_mode = 41;
          MonCtrl.mPlayMode = 1;

          if (img_time > 0) {
            // Splits img_time into units of 1000 and a remainder. For example, 12345 gives
            // playTime 12 and mplayTime 345.
            MonCtrl.playTime = (int) (img_time / 1000);
            MonCtrl.mplayTime = (int) (img_time % 1000);
          } else {
            MonCtrl.playTime = 0;
          }

          // When channels span more than one page, speed resets to 1 (playspeed 7). Otherwise the
          // current speed is kept.
          if (cnt_channel_onepage < cnt_channel) {
            playspeed = 7;
            str_speed = "1";
            MonCtrl.startService(parm, MonCtrl.mPlayMode, 1);
          } else if (cnt_channel_onepage >= cnt_channel) {
            MonCtrl.startService(parm, MonCtrl.mPlayMode, current_speed);
          }
        }

        runOnUiThread(new Thread(new Runnable() {
          public void run() {
            settimeText(String.valueOf(current_channel_number), img_time);
          }
        }));
      }
    } else {
      // A restart always discards the controller and logs in again. breStart is cleared only when
      // login succeeds.
      if (breStart) {
        if (MonCtrl != null) stopService();

        MonCtrl = new PlaybackNetCtrl(parm);
        MonCtrl.isChannelPicker = true;
        MonCtrl.curr_page = cur_page;
        MonCtrl.onepage_ch_count = cnt_channel_onepage;
        MonCtrl.image_decoder = new ImageDecoder[cnt_channel_onepage];
        MonCtrl.eachParm = new JWebEyeParm[cnt_channel];
        MonCtrl.eachParm = eachParm;
        MonCtrl.callActivity = this;

        if (MonCtrl.Login() != 0) {
          // if connect fail
          if (parm.channelNum == 1) {
            MonCtrl.image_decoder = null;
            MonCtrl.eachParm = null;
            Message msg = connectionfailhandler.obtainMessage(3, parm.monNum, -1, null);

            connectionfailhandler.sendMessage(msg);
          }

          MonCtrl = null;

          finish();
          return;
        }

        breStart = false;
      }
    }
  }

  /**
   * Clearing MonCtrl makes the next startService_multi create and log in a new controller.
   */
  public void stopService() {
    if (MonCtrl != null) {
      MonCtrl.stopService();
      MonCtrl = null;
    }
  }

  /**
   * MonCtrl must be non-null here, since stopService is called on it unconditionally.
   */
  private void startMultiChannel() {
    if (is_zoomed) dZoomInit();

    // The single-channel surface is blanked before it is hidden, so stale video is not shown when
    // it reappears.
    clearImageView();

    imageView.setVisibility(View.GONE);

    if (bUseTextureView) {
      ShowTextureView(true);
      bUseHWDecode = true;
    } else {
      gridLayout.setVisibility(View.VISIBLE);
      bUseHWDecode = false;
    }

    MonCtrl.stopService();

    setLayout(40);
    bReconnect = true;
    startService();
  }
  ///////////////////////////////////////////////////////////////////////////////////////////////
  // Button Listener
  ///////////////////////////////////////////////////////////////////////////////////////////////

  public void btnCol1(View v) {
    // In hardware decode mode, only the page layout changes and the method returns. Nothing
    // happens if the layout is already 1x1, which is the only layout that sets single_channel to
    // 1.
    setAiClose();

    if (bUseHWDecode) {
      if (hw_columnCount != 1) {
        curDivIndex = 0;
        single_channel = 1;
        hw_columnCount = 1;
        hw_rowCount = 1;

        initHwActiveLayout_index = 0;
        initHwVisibleLayout_index = 0;
        hw_currOnepageCount = hw_columnCount * hw_rowCount;

        // With one channel per page this yields one page per channel. For example, 5 channels give
        // 5.
        if (cnt_channel <= hw_currOnepageCount)
          maxDivIndex = 1;
        else
          maxDivIndex = cnt_channel/hw_currOnepageCount;

        bReceiveErr = false;
        sendDivChangeMsg();
      }
      return;
    }

    // Leaving single-channel view restarts multi-channel playback before the grid is resized.
    if (single_channel == 1) {
      single_channel = 0;

      if (isAudioOn) stopAudio();
      startMultiChannel();
    }

    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

    // column_size is static, so the choice survives into later instances and is used by
    // onBackPressed.
    column_size = 1;

    gia.setSize(column_size, display);
    gia.notifyDataSetChanged();

    myGV.setNumColumns(column_size);
  }

  public void btnCol2(View v) {
    setAiClose();

    if (bUseHWDecode) {
      if (hw_columnCount != 2) {
        curDivIndex = 0;
        single_channel = 0;
        hw_columnCount = 2;
        hw_rowCount = 2;

        initHwActiveLayout_index = 0;
        initHwVisibleLayout_index = 0;
        hw_currOnepageCount = hw_columnCount * hw_rowCount;

        // Page count rounds up. For example, 9 channels at 4 per page give 3, 8 give 2, and
        // anything up to one page (including 0) gives 1.
        if (cnt_channel <= hw_currOnepageCount)
          maxDivIndex = 1;
        else {
          if (cnt_channel%hw_currOnepageCount > 0)
            maxDivIndex = cnt_channel/hw_currOnepageCount + 1;
          else
            maxDivIndex = cnt_channel/hw_currOnepageCount;
        }

        bReceiveErr = false;
        sendDivChangeMsg();
      }
      return;
    }

    if (single_channel == 1) {
      single_channel = 0;

      if (isAudioOn) stopAudio();
      startMultiChannel();
    }

    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

    column_size = 2;

    gia.setSize(column_size, display);
    gia.notifyDataSetChanged();

    myGV.setNumColumns(column_size);
  }

  public void btnCol3(View v) {
    setAiClose();

    if (bUseHWDecode) {
      if (hw_columnCount != 3) {
        curDivIndex = 0;
        single_channel = 0;
        hw_columnCount = 3;
        hw_rowCount = 3;

        initHwActiveLayout_index = 0;
        initHwVisibleLayout_index = 0;
        hw_currOnepageCount = hw_columnCount * hw_rowCount;

        if (cnt_channel <= hw_currOnepageCount)
          maxDivIndex = 1;
        else {
          if (cnt_channel%hw_currOnepageCount > 0)
            maxDivIndex = cnt_channel/hw_currOnepageCount + 1;
          else
            maxDivIndex = cnt_channel/hw_currOnepageCount;
        }

        bReceiveErr = false;
        sendDivChangeMsg();
      }
      return;
    }

    if (single_channel == 1) {
      single_channel = 0;

      if (isAudioOn) stopAudio();
      startMultiChannel();
    }

    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

    column_size = 3;

    gia.setSize(column_size, display);
    gia.notifyDataSetChanged();

    myGV.setNumColumns(column_size);
  }

  public void btnCol4(View v) {
    setAiClose();

    if (bUseHWDecode) {
      if (hw_columnCount != 4) {
        curDivIndex = 0;
        single_channel = 0;
        hw_columnCount = 4;
        hw_rowCount = 4;

        initHwActiveLayout_index = 0;
        initHwVisibleLayout_index = 0;
        hw_currOnepageCount = hw_columnCount * hw_rowCount;

        if (cnt_channel <= hw_currOnepageCount)
          maxDivIndex = 1;
        else {
          if (cnt_channel%hw_currOnepageCount > 0)
            maxDivIndex = cnt_channel/hw_currOnepageCount + 1;
          else
            maxDivIndex = cnt_channel/hw_currOnepageCount;
        }

        bReceiveErr = false;
        sendDivChangeMsg();
      }
      return;
    }

    if (single_channel == 1) {
      single_channel = 0;

      if (isAudioOn) stopAudio();
      startMultiChannel();
    }

    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

    column_size = 4;

    gia.setSize(column_size, display);
    gia.notifyDataSetChanged();

    myGV.setNumColumns(column_size);
  }

  private void requestOrientationChange(){
    // While auto-rotate is on, manual rotation is refused. The toast shows only for a user click,
    // and that flag is then cleared.
    int rotationMode = Settings.System.getInt(getContentResolver(),
        Settings.System.ACCELEROMETER_ROTATION, 0);

    if ( rotationMode == 1 ) {
      if (bRotationClick) {
        bRotationClick = false;
        Toast.makeText(getApplicationContext(), getString(R.string.manual_rotation_not_available), Toast.LENGTH_LONG).show();
      }
      return;
    }

    int orientation = getResources().getConfiguration().orientation;

    // Any orientation other than portrait, including undefined or square, switches to portrait.
    if (orientation == Configuration.ORIENTATION_PORTRAIT)
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    else
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  /**
   * Buttons that are not yet bound are skipped.
   */
  private void enablePlayButtons(boolean bEnable) {
    if (btn1 != null) btn1.setEnabled(bEnable);
    if (btn2 != null) btn2.setEnabled(bEnable);
    if (btn3 != null) btn3.setEnabled(bEnable);

    if (btn4 != null) btn4.setEnabled(bEnable);
    if (btn5 != null) btn5.setEnabled(bEnable);
    if (btn6 != null) btn6.setEnabled(bEnable);
  }
}
