/*
 * Guards entry to another screen behind a biometric prompt. Each onResume rebuilds the
 * BiometricPrompt and its PromptInfo (setinit, then setPopup) and shows it (setAuth). On success
 * it stores the time in Utility.FingerAuthTime, shows a loading dialog, opens StartTabView or
 * ActArchiveList according to the "ActivityFingerFlag" extra, and finishes. On a too-many-attempts
 * error it runs a 31-second countdown on the retry button. On hardware errors it turns off the
 * FINGER_AUTH preference and shows a closing dialog, and FingerHandler restarts the whole app 3
 * seconds later. Back and the cancel text send the user to the home screen without finishing this
 * activity.
 */
package com.obvito.WebEye.FingerAuth;

import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.obvito.WebEye.ActArchiveList;
import com.obvito.WebEye.BackPressCloseHandler;
import com.obvito.WebEye.R;
import com.obvito.WebEye.SharedPreference;
import com.obvito.WebEye.StartTabView;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.kpsmodule.KpsUtilCheck;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class FingerAuthActivity extends AppCompatActivity {

    private static final String TAG = "FingerAuth";
    private static final int COUNT_DOWN_INTERVAL = 1000; //초마다 카운트
    /**
     * 31 s rather than 30 s, so the first tick (about 30999 ms left) still shows "00 : 30".
     */
    private static final int MILLISINFUTURE = 31 * 1000;   //31초동안 카운트

    /**************************************************************************
     * 지문인식 class
     ***************************************************************************/
    private Executor executor;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    private BackPressCloseHandler backPressHandler;

    Button btnReTry = null;
    TextView txtCancel = null;

    /**
     * Alias of this, used as the Context and Activity inside the anonymous callbacks and the
     * handler.
     */
    public FingerAuthActivity mypoint = this;

    /**
     * Created in onCreate on the main thread; its only job is to deliver the delayed restart
     * message queued by setFingerAuth.
     */
    private Handler fingerhandler = null;

    /**
     * Progress dialog created lazily by statusProgress and reused after that; onDestroy dismisses
     * it and clears it.
     */
    private ProgressDialog mdig = null;
    private CountDownTimer authtimer = null;

    /**
     * Chooses the activity opened after success. It is null when the launching intent has no
     * "ActivityFingerFlag" extra.
     */
    private String strActivity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.finger_auth );

        getSupportActionBar().hide();

        strActivity = getIntent().getStringExtra("ActivityFingerFlag");

        // PromptInfo is built only in setPopup, which setinit calls, so setAuth must not run
        // before setinit.
        promptInfo = null;
        fingerhandler = new FingerHandler(mypoint);

        backPressHandler = new BackPressCloseHandler(mypoint);
        btnReTry = (Button) findViewById(R.id.btnReTry);
        txtCancel = (TextView) findViewById(R.id.txtCancel);
        // Adds the underline flag to whatever paint flags the cancel text already has, so it looks
        // like a link.
        txtCancel.setPaintFlags(txtCancel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The prompt and PromptInfo are rebuilt on every resume, so coming back from the home
        // screen or background shows a fresh prompt. setinit must come first because authenticate
        // needs the PromptInfo it builds.
        setinit();
        setAuth();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Every finish, including the one reached through finishAfterTransition after success, first
     * stores FINGER_FINISH=true and sets Utility.bFingerState before the activity closes.
     */
    public void finish(){
        SharedPreference.putSharedPreference(mypoint, "FINGER_FINISH", true);
        Utility.bFingerState = true;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // 백그라운드 종료시 지문인식 해제
        if( executor != null ){
            // Only the references are dropped here; the prompt is not cancelled explicitly.
            executor = null;
        }

        if( biometricPrompt != null ){
            biometricPrompt = null;
        }

        if( promptInfo != null ){
            promptInfo = null;
        }

        if( mdig != null ){
            mdig.dismiss();
            mdig = null;
        }

        // Stops any running lockout countdown so its callbacks stop touching btnReTry after
        // destruction.
        stop_reTryTimer();
        statusProgress(true, "");

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        //뒤로가기 버튼 호출
        //지문인식 취소버튼 호출
        stop_reTryTimer();
        // super.onBackPressed() is not called, so back never closes this activity. It runs the
        // cancel text's click handler instead.
        txtCancel.callOnClick();
    }

    /******************
     * PinCode 잠금 설정부분
     ******************/
    public void setPinCode() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if( keyguardManager.inKeyguardRestrictedInputMode() ){
            // KeyGuard 가 적용된 상태 즉, 잠금 화면이 설정되어 있으면
        }else{
            // 잠금 화면이 설정되어 있지 않으면
        }
    }

    /******************
     * 지문인식 재시작
     ******************/
    public void setBtnReTry(View v){
        // Takes a View, the signature of an XML onClick handler. It resets the button and
        // countdown, then rebuilds the prompt and shows it again, the same order onResume uses.
        stop_reTryTimer();
        setinit();
        setAuth();
    }

    /******************
     * 지문인식 종료 => 홈 화면으로 이동
     ******************/

    public void settxtCancel(View v){
        // 홈버튼 호출
        try{
            stop_reTryTimer();

            // Opens the launcher's home screen as a new task. This activity is not finished, so it
            // stays in its task and prompts again on the next resume.
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);

        }catch(NullPointerException e){
            e.printStackTrace();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
    /******************
     * 지문인식 시작
     ******************/

    public void setinit(){
        // The main executor delivers every callback below on the UI thread, so toasts, dialogs and
        // button changes are made there.
        executor = ContextCompat.getMainExecutor( mypoint );
        // A new BiometricPrompt is built on each call, replacing the previous instance and its
        // callback.
        biometricPrompt = new BiometricPrompt( mypoint, executor,
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError( int errorCode, @NonNull CharSequence errString) {
                        super.onAuthenticationError( errorCode, errString );
                        if( errorCode == 13 ){ 		//취소 버튼 선택
                            Toast.makeText( mypoint, R.string.finger_auth_info_msg, Toast.LENGTH_SHORT ).show();
                            // After the toast, cancelAuthentication makes sure the prompt is
                            // dismissed; nothing else happens, so the user stays on this screen
                            // with the retry button.
                            setCancel();
                        }else if( errorCode == 5 ){ 	//지문인식 취소됨

                        }else if( errorCode == 12 ){ 	//지문인식 장치여부 확인	: 지문 인식 사용되지 않는 모델 : 0xC/12 BIOMETRIC_ERROR_NO_HARDWARE
                            Toast.makeText( mypoint, R.string.finger_auth_error_no_hw_msg, Toast.LENGTH_SHORT ).show();
                            // Both hardware error codes lead to the same path: the preference is
                            // turned off, a closing dialog is shown, and the app restarts 3 s
                            // later.
                            setFingerAuth();
                        }else if( errorCode == 1 ){ 	//지문인식 사용 불가	: BIOMETRIC_ERROR_HW_UNAVAILABLE
                            Toast.makeText( mypoint, R.string.finger_auth_error_no_hw_msg, Toast.LENGTH_SHORT ).show();
                            setFingerAuth();
                        }else if( errorCode == 7) {		//지문인식 시도 횟수 초과			: 재시도 타이머 시작
                            // Lockout: the retry button is disabled and shows the remaining time
                            // for 31 s, then is re-enabled.
                            start_reTryTimer();
                        }else if( errorCode == 11 ){	//지문인식 등록 여부 확인			: 설정에서 지문등록 부탁드립니다.!!!
                            Toast.makeText( mypoint, R.string.finger_auth_error_no_finger_msg, Toast.LENGTH_SHORT ).show();

                        }else if( errorCode == 14 ){
                            // Code 14 shows the no-PIN message; like codes 11 and 3, it only shows
                            // a toast and leaves the screen as it is.
                            Toast.makeText( mypoint, R.string.finger_auth_error_no_pin_msg, Toast.LENGTH_SHORT ).show();

                        }else if( errorCode == 3 ){
                            Toast.makeText( mypoint, R.string.finger_auth_error_time_msg, Toast.LENGTH_SHORT ).show();

                        }else if( errorCode == 2 || errorCode == 10 ){	//처리 불가 또는 사용자 취소

                        }else{	//확인되지 않는 경우
                            // Any code not listed above gets the generic error message.
                            Toast.makeText( mypoint, R.string.finger_auth_error_no_msg, Toast.LENGTH_SHORT ).show();

                        }
                    }

                    @Override
                    public void onAuthenticationSucceeded( BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded( result );

                        try{
                            // Shows the loading dialog before the next activity starts, so it
                            // stays visible during the switch.
                            statusProgress(false, getString(R.string.loading));
                            // Stores the success time in epoch milliseconds in a shared static
                            // field for other code to read.
                            Utility.FingerAuthTime = System.currentTimeMillis();
                            Toast.makeText( mypoint, R.string.finger_auth_success_msg, Toast.LENGTH_SHORT ).show();

                            // With a null strActivity, equals throws; the catch below swallows it,
                            // so no screen is opened, but the activity still finishes.
                            if( strActivity.equals("StartTabView") ){
                                Intent activityIntent = new Intent( mypoint, StartTabView.class );
                                // setFlags replaces any flags while addFlags adds to them; on a
                                // freshly built intent both leave only CLEAR_TOP. CLEAR_TOP
                                // removes the activities above an existing instance of the target.
                                activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity( activityIntent );
                            }else if( strActivity.equals( "ArchiveList") ){
                                Intent activityIntent = new Intent( mypoint, ActArchiveList.class );
                                activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity( activityIntent );
                            }
                        }catch (Exception e){

                        }

                        // Runs even if starting the target activity threw, so a successful scan
                        // always closes this screen.
                        mypoint.finishAfterTransition();
                    }
                    @Override
                    public void onAuthenticationFailed() {
                        // A single non-matching scan; the prompt stays open and the library keeps
                        // counting attempts toward lockout.
                        super.onAuthenticationFailed();
                    }
                });
        setPopup();
    }

    /******************
     * 지문인식 취소
     ******************/

    public void setCancel(){
        try{
            // If setinit has not run yet, biometricPrompt is null and the resulting exception is
            // caught and printed.
            biometricPrompt.cancelAuthentication();
        }catch(NullPointerException e){
            e.printStackTrace();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /******************
     * 지문인식 기능실행
     ******************/

    public void setAuth(){
        try{
            // Shows the system prompt built from promptInfo. With a null prompt or info the
            // exception is caught, and no prompt appears until retry or the next resume.
            biometricPrompt.authenticate( promptInfo );
        }catch(NullPointerException e){
            e.printStackTrace();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /******************
     * 지문인식 팝업창 설정
     ******************/
    public void setPopup(){
        try{
            // With device credential disallowed, the library's builder requires the negative
            // button text; without it build throws, the exception is caught here and promptInfo
            // stays as it was.
            promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle( mypoint.getString( R.string.finger_auth_title ) ) 	//타이틀 설정
                    .setSubtitle( mypoint.getString( R.string.finger_auth_info_msg ) )	//자세한 설명 설정
                    .setNegativeButtonText( mypoint.getString( R.string.Cancel ) )	//취소버튼 설정
                    .setDeviceCredentialAllowed( false ) // false : cancel 버튼은 setNegativeButtonText()로 설정, true : 지문인식 실패시 디바이스 계정 패턴 사용할 때
                    .setConfirmationRequired( false ) 	//지문인식 이후 확인받을지 여부 지정 설정시 팝업창이 다시 나오므로 다시 인식을 해야함.
                    .build();
        }catch(NullPointerException e){
            e.printStackTrace();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /******************
     * progressDialog 설정
     ******************/

    public void statusProgress(final boolean bhide , final String title){
        // Posts to the UI thread so it can be called from any thread. bhide=true only dismisses a
        // showing dialog; false creates the dialog on first use or reuses it, sets the title, and
        // shows it if hidden.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if( bhide ){
                    if( mdig != null ){
                        if( mdig.isShowing() ){
                            mdig.dismiss();
                        }
                    }
                }else{
                    if( mdig == null ){
                        mdig = KpsUtilCheck.setupProgressDialog( mypoint );
                        mdig.setTitle(title);
                        if( !mdig.isShowing() ){
                            mdig.show();
                        }
                    }else if( mdig != null ){
                        mdig.setTitle(title);
                        if( !mdig.isShowing() ){
                            mdig.show();
                        }
                    }
                }
            }
        });
    }

    /******************
     * 지문 설정 해제
     ******************/
    public void setFingerAuth(){
        // Order: dismiss the prompt, store FINGER_AUTH=false, show the closing message, then queue
        // an empty message 3000 ms later that FingerHandler turns into restart().
        setCancel();
        SharedPreference.putSharedPreference( mypoint, "FINGER_AUTH", false);
        statusProgress( false, getString(R.string.finger_auth_close_msg) );
        fingerhandler.sendMessageDelayed(fingerhandler.obtainMessage(), 3000);
    }

    /******************
     * 앱 재시작
     ******************/
    private void restart() {
        // Builds an intent that starts the package's launcher activity in a cleared task, starts
        // it, then ends the process with exit(0), so the app comes back in a fresh process.
        Intent i = Intent.makeRestartActivityTask( mypoint.getPackageManager().getLaunchIntentForPackage( mypoint.getPackageName() ).getComponent() );
        mypoint.startActivity(i);
        Runtime.getRuntime().exit(0);
    }

    /**
     * The message content is ignored; any message delivered here restarts the app.
     */
    private void handleFingerMessage(Message msg) {
        restart();
    }


    /**
     * Static with a WeakReference, so a pending delayed message does not keep a destroyed activity
     * alive. If the activity has already been collected, the message is dropped and no restart
     * happens.
     */
    private static class FingerHandler extends Handler {
        private final WeakReference<FingerAuthActivity> mActivity;

        FingerHandler(FingerAuthActivity activity) {
            mActivity = new WeakReference<FingerAuthActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FingerAuthActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleFingerMessage(msg);
            }
        }
    }


    private void start_reTryTimer(){
            // Cancels any earlier countdown first, so only one timer writes to the button at a
            // time.
            if (authtimer != null) {
                authtimer.cancel();
            }
            authtimer = new CountDownTimer(MILLISINFUTURE, COUNT_DOWN_INTERVAL) {
                @Override
                public void onTick(long millisUntilFinished) {
                        // millisUntilFinished : 남은시간
                        long mminute = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                        // Seconds left within the current minute: total seconds minus the whole
                        // minutes converted back to seconds. For example, 30999 ms gives 0 min and
                        // 30 s, shown as "00 : 30"; with a 31 s limit the minute part is always
                        // 00.
                        long sminute = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
                        String strTime = String.format("%02d : %02d", mminute, sminute);
                        btnReTry.setText(strTime);
                        // The button is disabled again on every tick, so a retry cannot start
                        // during lockout.
                        btnReTry.setEnabled(false);
                        }

                @Override
                public void onFinish() {
                        // When the countdown ends, the label and enabled state go back to what
                        // stop_reTryTimer sets.
                        btnReTry.setText( String.valueOf( mypoint.getString( R.string.finger_auth_retry ) ) );
                        btnReTry.setEnabled(true);
                        }
            }.start();

    }

    private void stop_reTryTimer(){
        try{
            if (authtimer != null) {
                authtimer.cancel();
                authtimer = null;
            }
            // The retry label and enabled state are restored even when no timer was running;
            // exceptions, for example from a null btnReTry, are only printed.
            btnReTry.setText( String.valueOf( mypoint.getString( R.string.finger_auth_retry ) ) );
            btnReTry.setEnabled(true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
