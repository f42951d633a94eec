/*
 * Shows a full-screen alert over the lock screen with the message from the launching intent, and
 * keeps signalling until the alert closes. onCreate registers a receiver that tracks screen on and
 * off, starts a looping custom sound if a path is saved, and schedules a timer that vibrates every
 * two seconds. When no custom path is saved, the timer also plays the default notification sound
 * on each tick. The button, leaving the app, or certain pauses finish the activity, and onDestroy
 * stops the timer, the player and the receiver.
 */
package com.obvito.WebEye;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class AlertDialogActivity extends Activity {
    private Timer mTimer = null;
    private ScreenReceiver screenReceiver = null;
    private MediaPlayer mMediaPlayer = null;
    private String mSoundPath = null;
    private Bundle notiBundle;
    private String notiMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // activity 타이틀바 없애기
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 화면이 켜지게
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Get the message from the intent
        setContentView(R.layout.alertdialog);
        // getExtras returns null when the intent has no extras, so the launcher must pass a
        // notiMessage string or the next line throws.
        notiBundle = getIntent().getExtras();
        notiMessage = notiBundle.getString("notiMessage");

        // Screen off listener
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, filter);

        // Capture the layout's TextView and set the string as its text
        TextView textView = (TextView) findViewById(R.id.message);
        textView.setText(notiMessage);

        // 사운드 파일 경로 가져옴
        mSoundPath = SharedPreference.getSharedPreference(AlertDialogActivity.this, "NOTI_SOUND_PATH", "");

        // An empty saved path means no custom sound, so each timer tick plays the default
        // notification ringtone instead.
        if (mSoundPath.length() > 0) {
            playCustomNotiSound(mSoundPath);
        }

        //벨소리 재생
        if (mTimer == null) {
            mTimer = new Timer();
            // The first tick comes after 2000 ms and then every 2000 ms on the Timer's own
            // background thread, until onDestroy cancels it.
            mTimer.schedule(new MyTimer(), 2000, 2000);
        }

        Button submitButton1 = (Button) findViewById(R.id.submit);
        submitButton1.setOnClickListener(new SubmitOnClickListener());
    }

    private void playSoundAndVibrate() {
        try {
            // With a custom path the looping MediaPlayer already supplies the sound, so each tick
            // here only vibrates for 500 ms.
            if (mSoundPath.length() == 0) {
                Uri defAlarm = RingtoneManager.getActualDefaultRingtoneUri
                        (getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
                Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), defAlarm);
                if (ringtone != null)
                    ringtone.play();
            }

            Vibrator vibrate = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (vibrate != null)
                vibrate.vibrate(500);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playCustomNotiSound(String strSoundPath) {
        if (mMediaPlayer == null)
            mMediaPlayer = new MediaPlayer();

        try {
            // A started player is stopped and reset back to idle, because setDataSource below
            // fails on a player in any other state.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any failure to load or start the file is only logged, and the alarm then goes on with
        // vibration alone, since the default ringtone is used only for an empty path.
        try {
            mMediaPlayer.setDataSource(strSoundPath);
            mMediaPlayer.prepare();    //prepare: 실제로 재생하기 전에 미디어와 관련한 메모리 공간을 확보하는 등의 초기화 작업. MediaPlayer의 상태가 Initialized 혹은 Stopped일 때만 수행할 수 있다.
            mMediaPlayer.setLooping(true);    //반복재생.
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        if (!screenReceiver.wasScreenOn) {
            // this is when onResume() is called due to a screen state change
            Log.d("AlertDialogActivity", "SCREEN TURNED ON");
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (screenReceiver != null) {
            // If the last broadcast seen was screen-on, or none has arrived yet, the activity
            // stays open; after a screen-off broadcast, a pause finishes it.
            if (screenReceiver.wasScreenOn) {
                // this is the case when onPause() is called by the system due to a screen state change
                Log.d("AlertDialogActivity", "SCREEN TURNED OFF");
            } else {
                finish();
                // this is when onPause() is called when the screen state has not changed
            }
        }
        Utility.bListBackPress = true;
        super.onPause();
    }

    @Override
    protected void onUserLeaveHint() {
        Log.d("AlertDialogActivity", "onUserLeaveHint()");
        finish();
        super.onUserLeaveHint();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops any further ticks, though a tick already running on the timer thread
        // may still finish.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mMediaPlayer != null) {
            try {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                    mMediaPlayer.reset();
                }

                // release runs whether or not the player was playing, and nulling the field keeps
                // later code from touching the released player.
                mMediaPlayer.release();
                mMediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        super.onDestroy();
    }

    private class SubmitOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }

    private class ScreenReceiver extends BroadcastReceiver {

        /**
         * Starts true, so until a screen broadcast arrives the activity acts as if the screen is
         * on.
         */
        public boolean wasScreenOn = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                wasScreenOn = false;
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                wasScreenOn = true;
            }
            Log.d("ScreenReceiver", "wasScreenOn " + wasScreenOn);
        }
    }

    class MyTimer extends TimerTask {
        @Override
        public void run() {
            playSoundAndVibrate();
        }
    }
}
