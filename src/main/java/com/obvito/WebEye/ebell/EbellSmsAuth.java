/*
 * Runs an SMS verification screen: the user's ID is shown prefilled, one button asks the server to
 * send a code and starts a two-minute countdown, and the other sends the typed code back for
 * checking. Both requests go through the shared EbellUtilCheck.RestAPI singleton with a header
 * built from tokenType and token and a device key built from nonceGbn and did, and their Retrofit
 * callbacks drive the UI updates. sendChecker, set by the send callback, and bAuthTimeFinish, set
 * by the timer, together gate the check button. The "context" extra decides where a successful
 * check or the back button leads: LOGIN goes to EbellLogin, and other values go to the user care
 * list, the admin detail screen or the main screen.
 */
package com.obvito.WebEye.ebell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.obvito.WebEye.R;
import com.obvito.WebEye.SharedPreference;
import com.obvito.WebEye.onMyClickListener;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//SMS 인증 화면
public class EbellSmsAuth extends Activity {

    private static final String TAG = "Ebell_SMS";
    ImageButton btn_close = null;
    EditText txtid = null;
    EditText txtvalidnum = null;

    Button btnidconfirm = null;
    Button btnok = null;

    private boolean sendChecker = false; //SMS가 발송되면 true
    /**
     * Refers to the activity itself, so the anonymous listeners, callbacks and timer below can use
     * it as the Context and for getString, where this would name the inner object.
     */
    protected EbellSmsAuth mypoint = this;
    CountDownTimer authtimer = null;
    private final static int COUNT_DOWN_INTERVAL = 1000; // 카운트 다운 인터벌
    /**
     * With a 1000 ms interval over 120000 ms, the user has two minutes to enter a received code.
     */
    private final static int MILLISINFUTURE = 2 * 60 * 1000; // 총 카운트 다운 시간
    /**
     * Set by the timer's onFinish and cleared on each tick; while it is true, the check button
     * refuses to send the code.
     */
    private boolean bAuthTimeFinish = false;
    private String userid = ""; //화면 상 정보제공 용
    /**
     * Holds the caller's mode, LOGIN, ADMIN or USER. It is uppercased before each comparison, so
     * any letter case works, but if it is null, toUpperCase throws NullPointerException.
     */
    private String context = "";
    private String superCode = ""; //리스트 화면으로 다시 갈때 필요한 정보
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ebell_sms_auth);

        txtid = findViewById(R.id.txtid);
        txtvalidnum = findViewById(R.id.txtvalidnum);
        btnidconfirm = findViewById(R.id.btnidconfirm);
        btnok = findViewById(R.id.btnok);
        btn_close = findViewById(R.id.btn_close);

        sendChecker = false; //기본 false 이어야 한다.

        //Edit item에 입력 갯 수 제한
        InputFilter[] firstnamefilter = {new EbellUtilCheck.ByteLengthFilter(24, "KSC5601", "id")};
        // The ID field gets a ByteLengthFilter with a limit of 24 and the code field one with a
        // limit of 6, both applied to typed input.
        txtid.setFilters(firstnamefilter);
        InputFilter[] lastnamefilter = {new EbellUtilCheck.ByteLengthFilter(6, "KSC5601", "")};
        txtvalidnum.setFilters(lastnamefilter);

        Intent intent = getIntent();
        userid = intent.getStringExtra("userid");     //아이디 정보 보여 주는 용
        context = intent.getStringExtra("context");  //LOGIN, ADMIN, USER
        superCode = intent.getStringExtra("superCode"); //리스트 화면으로 다시 갈때 필요한 정보

        txtid.setText(userid);

        btnidconfirm.setOnClickListener(new onMyClickListener() {
            @Override public void OnRelease() { }
            @Override
            public void onClick(View v) {
                //카운트 시작
                start_authTimer();
                // The countdown starts before the request is sent, and its first tick disables
                // this button. A non-200 reply or a failure stops the countdown again so the user
                // can retry.
                try {
                    // Rebuilds the shared Retrofit client if it has been cleared, so the service
                    // call below has one to use.
                    if(EbellUtilCheck.RestAPI.getInstance().restApitClient == null) {
                        EbellUtilCheck.RestAPI.getInstance().createRetrofit();
                    }
                    // The Authorization value is the token type and the token joined by a single
                    // space.
                    String strHeader = EbellUtilCheck.RestAPI.getInstance().tokenType + " " + EbellUtilCheck.RestAPI.getInstance().token;
                    String nonceGbn = EbellUtilCheck.nonceGbn;
                    String did = EbellUtilCheck.did;

                    JsonObject reqJsonObject = new JsonObject();
                    reqJsonObject.addProperty("userid", txtid.getText().toString());
                    // The device key is nonceGbn and did concatenated with no separator; the check
                    // request below builds it the same way.
                    reqJsonObject.addProperty("devicekey", nonceGbn+did);

                    EbellUtilCheck.RestAPI.getInstance().retrofitExService.smsAuth(strHeader, reqJsonObject).enqueue(new Callback<EbellUtilCheck.Res_Api>() {
                        @Override
                        public void onResponse(Call<EbellUtilCheck.Res_Api> call, Response<EbellUtilCheck.Res_Api> response) {
                            EbellUtilCheck.Res_Api api = response.body();
                            // The branches use the HTTP status from the raw response; the parsed
                            // body is read but not consulted.
                            int code = response.raw().code();
                            if(code==200) {
                                // Only a 200 from this request lets the check button send a code.
                                sendChecker = true;
                                Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_auth_msg), Toast.LENGTH_SHORT).show();
                                txtvalidnum.setFocusableInTouchMode(true);
                                txtvalidnum.requestFocus();
                            } else if (code==400) {
                                Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
                            }

                            // Any status other than 200, including ones that show no toast,
                            // cancels the countdown and restores the button's label.
                            if(code!=200) stop_authTimer();
                            call.cancel();
                        }
                        @Override
                        public void onFailure(Call<EbellUtilCheck.Res_Api> call, Throwable t) { // 에러
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                            call.cancel();
                            // A network or conversion failure likewise stops the countdown so the
                            // code can be requested again.
                            stop_authTimer();
                        }
                    });

                }catch (IllegalArgumentException e){
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        btnok.setOnClickListener(new onMyClickListener() {
            @Override public void OnRelease() { }
            @Override
            public void onClick(View v) {
                //인증 확인 - 중복 체크
                if(sendChecker == false) {
                    // When no code has been sent successfully, focus moves to the send button and
                    // the check is refused.
                    btnidconfirm.setFocusableInTouchMode(true);
                    btnidconfirm.requestFocus();
                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_authbofore), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Once the two minutes have run out, the user must request a new code; the first
                // tick of the new countdown clears this flag.
                if(bAuthTimeFinish == true) {
                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_auth_time), Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    if(EbellUtilCheck.RestAPI.getInstance().restApitClient == null) {
                        EbellUtilCheck.RestAPI.getInstance().createRetrofit();
                    }
                    String strHeader = EbellUtilCheck.RestAPI.getInstance().tokenType + " " + EbellUtilCheck.RestAPI.getInstance().token;
                    String nonceGbn = EbellUtilCheck.nonceGbn;
                    String did = EbellUtilCheck.did;

                    JsonObject reqJsonObject = new JsonObject();
                    // Sends the typed code together with the same devicekey and userid fields as
                    // the send request.
                    reqJsonObject.addProperty("smsnonce", txtvalidnum.getText().toString());
                    reqJsonObject.addProperty("devicekey", nonceGbn+did);
                    reqJsonObject.addProperty("userid", txtid.getText().toString());

                    EbellUtilCheck.RestAPI.getInstance().retrofitExService.smsAuthChk(strHeader, reqJsonObject).enqueue(new Callback<EbellUtilCheck.Res_Api>() {
                        @Override
                        public void onResponse(Call<EbellUtilCheck.Res_Api> call, Response<EbellUtilCheck.Res_Api> response) {
                            EbellUtilCheck.Res_Api api = response.body();
                            int code = response.raw().code();
                            if(code==200) {
                                Toast.makeText(getApplicationContext(), "인증이 완료 되었습니다.", Toast.LENGTH_SHORT).show();
                                call.cancel();
                                // After a successful check, LOGIN returns to EbellLogin, and any
                                // other context, ADMIN and USER included, opens the user care
                                // list; both paths finish this screen.
                                if(context.toUpperCase().equals("LOGIN")) loginMenuShow();
                                else userMenuShow();
                            } else if (code==400) {
                                Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
                            }
                            call.cancel();
                        }
                        @Override
                        public void onFailure(Call<EbellUtilCheck.Res_Api> call, Throwable t) { // 에러
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                            call.cancel();
                        }
                    });

                }catch (IllegalArgumentException e){
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        btn_close.setOnClickListener(new onMyClickListener() {
            @Override public void OnRelease() { }
            @Override
            public void onClick(View v) {
                // Routes through onBackPressed so that the close button and the system back key
                // navigate the same way.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        //레트로핏 클라이언트 새로 생성해야 하는 경우
        if(EbellUtilCheck.RestAPI.getInstance().restApitClient != null) {
            // Discards any existing client and builds a new one every time the screen comes to the
            // foreground.
            EbellUtilCheck.RestAPI.getInstance().restApitClient = null;
        }
        EbellUtilCheck.RestAPI.getInstance().createRetrofit();

        // Returning to this screen requires a new SMS request before the code can be checked,
        // unless a countdown for an earlier request has been started.
        if(authtimer == null) sendChecker = false; //기본 false 이어야 한다.
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so that no tick or finish callback touches views after
        // destruction, then drops the shared client reference.
        stop_authTimer();
        //레트로핏 클라이언트 정리
        if(EbellUtilCheck.RestAPI.getInstance().restApitClient != null) {
            EbellUtilCheck.RestAPI.getInstance().restApitClient = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // LOGIN leads back to EbellLogin, and other contexts go through userMenuBackShow.
        // super.onBackPressed then finishes this activity, which the called method may already
        // have done.
        if(context.toUpperCase().equals("LOGIN")) loginMenuShow();
        else userMenuBackShow();
        super.onBackPressed();
    }

    /**
     * Each call builds and starts a new timer and stores it in authtimer, replacing any earlier
     * reference.
     */
    private void start_authTimer() {
        //카운트 시작
        authtimer = new CountDownTimer(MILLISINFUTURE, COUNT_DOWN_INTERVAL) {
            //카운트 다운시
            @Override
            public void onTick(long millisUntilFinished) {
                long toMinute = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                // Splits the remaining time into minutes and the leftover seconds. For example,
                // 95000 ms gives 1 minute and 95 - 60 = 35 seconds, shown as "01 : 35".
                long toSecond = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
                String time = String.format("%02d : %02d", toMinute, toSecond);
                btnidconfirm.setText(time);
                // Disabling the button on every tick blocks another send request until the
                // countdown finishes or is stopped.
                btnidconfirm.setEnabled(false);
                bAuthTimeFinish = false;
            }
            //타이머 종료시
            @Override
            public void onFinish() {
                // Marks the code as expired and re-enables the send button with its request label.
                bAuthTimeFinish = true;
                btnidconfirm.setText(String.valueOf(mypoint.getString(R.string.kps_auth_text_recv)));
                btnidconfirm.setEnabled(true);
            } }.start();
    }

    /**
     * Cancels and clears the timer, then restores the send button's label and enables it; it
     * leaves bAuthTimeFinish and sendChecker unchanged.
     */
    private void stop_authTimer() {
        try {
            if(authtimer!= null) {
                authtimer.cancel();
                authtimer = null;
            }

            btnidconfirm.setText(String.valueOf(mypoint.getString(R.string.kps_auth_text_recv)));
            btnidconfirm.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loginMenuShow() {
        // Reads the two stored flags, each defaulting to false when unset, and hands them to the
        // login screen as extras.
        boolean autoflag = SharedPreference.getBooleanSharedPreference(mypoint, "EBELL_AUTO_LOGIN", false);     //true 이면 자동 로그인
        boolean autoflagidpw = SharedPreference.getBooleanSharedPreference(mypoint, "EBELL_AUTO_SAVEID", false);

        Intent logintintent = new Intent(mypoint, EbellLogin.class);
        logintintent.putExtra("ebell_autoflag", autoflag);
        logintintent.putExtra("ebell_autoflagidpw", autoflagidpw);
        startActivity(logintintent);
        // Finishing removes this screen, so back from the login screen does not return here.
        finish();
    }
    private void userMenuShow() {
        Intent intent = new Intent(mypoint, EbellUserCareList.class);
        intent.putExtra("supercode",superCode);
        // The care list receives the superCode that arrived with this screen under the key
        // "supercode", together with activitymode 22.
        intent.putExtra("activitymode", 22); //어떤 용도로 화면을 생성 시킬 것인가를 지정한다.
        startActivity(intent);
        finish();
    }

    private void userMenuBackShow() {
        // A context other than ADMIN or USER starts no screen here, and onBackPressed's default
        // then just closes this activity.
        if(context.toUpperCase().equals("ADMIN")) {
            Intent intent = new Intent(mypoint, EbellSuperListDetail.class);
            intent.putExtra("supercode",superCode);
            intent.putExtra("activitymode", 22); //어떤 용도로 화면을 생성 시킬 것인가를 지정한다.
            startActivity(intent);
            finish();
        } else if(context.toUpperCase().equals("USER")) {
            startActivity(new Intent(mypoint, EbellMain.class));
            finish();
        }
    }
}
