/*
 * Shows a form for adding or editing one user under a code received from the caller, and sends the
 * changes to a REST service through the shared EbellUtilCheck.RestAPI singleton. The activity mode
 * picks the behaviour: in add mode Save posts a new user with an encoded password, then switches
 * to modify mode and reloads the record through getSearchUser. In modify mode Save posts an
 * update, and delete and password change each go through a confirmation dialog first. Every
 * request builds its Authorization header from the singleton's token type and token. A 401 reply
 * calls updateAccessToken with an index that reissues the original method after the token is
 * refreshed. activityMode, selectUserid, dlgMsg and bLoadFlag are shared between the request
 * callbacks and the form-filling code.
 */
package com.obvito.WebEye.ebell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.obvito.WebEye.R;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.kpsmodule.KpsUtilCheck;
import com.obvito.WebEye.onMyClickListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EbellUserCareListDetail extends Activity {

    /**
     * Reference to this activity, used as the Context inside the anonymous listeners and
     * callbacks, where a bare this would mean the listener object instead.
     */
    protected EbellUserCareListDetail mypoint = this;
    private static final String TAG ="EbellUserCareListDetail";

    private LinearLayout layoutMain = null, layoutBottom1 = null;
    private ImageButton btn_logout = null, btn_back = null;
    private EditText edtUserid = null, edtUserPw =null, edtUserName =null, edtUserPhone =null,
            edtUserLvl =null;
    private Switch switchVideoYN = null, switchSmsYN = null, switchAdminYN = null;
    private Button btnSave = null, btnDelete = null;
    /**
     * Progress dialog shared by save, delete and token refresh. Every path that shows it must hide
     * it on each outcome: success, error code, failure callback or caught exception.
     */
    private EbellUtilCheck.statusProgress ebellProgress;
    /**
     * Message last passed to the progress dialog. Hiding calls pass the same text back, so it is
     * set just before each isProgress(true).
     */
    private String dlgMsg = "";
    /**
     * True only while a modify-mode save is in flight. setUserRecvValue reads it to decide whether
     * to show the "updated" toast and move focus away from the fields. It is reset in onResume and
     * in the add branch of setUser.
     */
    private boolean bLoadFlag = false;
    /**
     * Value of the "supercode" extra. It is sent as conv_code in every request body and as the
     * first query value of getSearchUser.
     */
    private String superCode = "";
    /**
     * User id that getSearchUser asks the server for. It comes from the "select_userid" extra and
     * is replaced by the typed id after a successful save.
     */
    private String selectUserid = "";
    /**
     * When the "activitymode" extra is absent the value stays -1, which matches neither mode
     * branch in onCreate or setUser.
     */
    private int     activityMode = -1; // 24:add, 25:modify



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, otherwise Android throws, so the
        // order of these two calls must be kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //On Activity 사용중
        setContentView(R.layout.ebell_user_care_list_detail);

        //프로그래스 바 생성
        ebellProgress = new EbellUtilCheck.statusProgress(mypoint);

        //뷰 객체 생성
        initInflate();

        //슈퍼키 전달
        Intent intent = getIntent();
        // The three extras are read after initInflate, so the views already exist when the
        // mode-dependent UI setup below uses them.
        superCode = intent.getStringExtra("supercode");
        activityMode = intent.getIntExtra("activitymode", -1);
        selectUserid = intent.getStringExtra("select_userid");

        // All three switches start switched on. In add mode a new user therefore defaults to
        // admin, SMS and video enabled. In modify mode setUserRecvValue overwrites each switch
        // only when the server returns a non-empty value for it.
        switchVideoYN.setChecked(true);
        switchSmsYN.setChecked(true);
        switchAdminYN.setChecked(true);

        // The touch handler further down treats an ACTION_UP inside this field's right-hand total
        // padding as a request to change the password.
        EbellUtilCheck.editWithIcon(mypoint, edtUserPw, R.drawable.password_cgange, 26);
        InputFilter[] user_id_filter = new InputFilter[1];
        // The id and password fields each get a single KpsUtilCheck.ByteLengthFilter, with a limit
        // of 24 for the id and 20 for the password. setFilters replaces any input filters declared
        // in the layout, such as a maxLength.
        user_id_filter[0] = new KpsUtilCheck.ByteLengthFilter( 24, "KSC5601", "id");
        edtUserid.setFilters(user_id_filter);
        InputFilter[] user_pw_filter = new InputFilter[1];
        user_pw_filter[0] = new KpsUtilCheck.ByteLengthFilter( 20, "KSC5601", "pw");
        edtUserPw.setFilters(user_pw_filter);

        //셋리스너
        btn_logout.setOnClickListener(new onMyClickListener() {
            @Override
            public void onClick(View v) {
                EbellUtilCheck.eBellLogout(mypoint);
            }
            @Override
            public void OnRelease() {
            }
        });

        btn_back.setOnClickListener(new onMyClickListener() {
            @Override
            public void onClick(View v) {
                // Routing through onBackPressed hides the soft keyboard of each field before the
                // activity closes.
                onBackPressed();
            }
            @Override
            public void OnRelease() {
            }
        });

        btnSave.setOnClickListener(new onMyClickListener() {
            @Override
            public void onClick(View v) {
                // One Save button serves both modes. setUser validates the form and then chooses
                // the add or update request from activityMode.
                setUser();
            }
            @Override
            public void OnRelease() {
            }
        });

        btnDelete.setOnClickListener(new onMyClickListener() {
            @Override
            public void onClick(View v) {
                // Delete never runs directly; seDeletetUserConfirm shows a dialog in modify mode
                // and only a toast in add mode.
                seDeletetUserConfirm();
            }
            @Override
            public void OnRelease() {
            }
        });

        // The watcher inserts separators while the user types, so the length checked in checkVaild
        // counts those separators as well as the digits.
        edtUserPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        edtUserPw.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // Compares the tap's x position with the start of the right compound padding.
                    // For example, a field 600 px wide with 80 px of total right padding reacts to
                    // taps at x 520 or more; returning true consumes the tap, so no cursor move
                    // happens.
                    if(event.getX() >= (edtUserPw.getWidth() - edtUserPw.getTotalPaddingRight())) {
                        seDPasswordChangeConfirm();
                        return true;
                    }
                }
                // Any other touch returns false, so normal text editing still works.
                return false;
            }
        });

        //UI 상태셋팅
        if(activityMode == 24) {
            // Add mode hides the bottom layout. Modify mode shows it and loads the existing
            // record, so the form starts filled from the server.
            if(layoutBottom1 != null) layoutBottom1.setVisibility(View.GONE);
        }
        else if(activityMode == 25){
            if(layoutBottom1 != null) layoutBottom1.setVisibility(View.VISIBLE);
            getSearchUser();
        }
    }

    @Override
    protected void onResume() {
        // Every resume drops the singleton's client and calls createRetrofit, so later requests
        // use a freshly built retrofitExService.
        if (EbellUtilCheck.RestAPI.getInstance().restApitClient != null) {
            EbellUtilCheck.RestAPI.getInstance().restApitClient = null;
        }
        EbellUtilCheck.RestAPI.getInstance().createRetrofit();

        // Clearing the flag means a reload only shows the "updated" toast when a new modify-mode
        // save sets it again.
        bLoadFlag = false;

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
        // Dropping the shared client here makes the next screen's null check rebuild it. Closing
        // the progress dialog keeps it from outliving the activity window, which matters after a
        // successful delete leaves it open.
        if (EbellUtilCheck.RestAPI.getInstance().restApitClient != null) {
            EbellUtilCheck.RestAPI.getInstance().restApitClient = null;
        }
        if (ebellProgress != null) ebellProgress.close();

        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        try {
            // Keyboard hiding is attempted for every focusable field in turn; exceptions are only
            // printed, so super.onBackPressed below always runs.
            if(edtUserid != null) { if(edtUserid.isFocusable()) EbellUtilCheck.hideKeyboard(mypoint, edtUserid); }
            if(edtUserPw != null) { if(edtUserPw.isFocusable()) EbellUtilCheck.hideKeyboard(mypoint, edtUserPw); }
            if(edtUserName != null) { if(edtUserName.isFocusable()) EbellUtilCheck.hideKeyboard(mypoint, edtUserName); }
            if(edtUserPhone != null) { if(edtUserPhone.isFocusable()) EbellUtilCheck.hideKeyboard(mypoint, edtUserPhone); }
            if(edtUserLvl != null) { if(edtUserLvl.isFocusable()) EbellUtilCheck.hideKeyboard(mypoint, edtUserLvl); }
        }
        catch (NullPointerException npe){
            npe.printStackTrace();
        }
        catch (RuntimeException run){
            run.printStackTrace();
        }
        super.onBackPressed();
    }


    //*********************************************************
    // for User add, modify
    public void setUser() {

        try {
            // Validation runs before the progress dialog is shown, so a rejected form returns
            // without anything to hide.
            if(checkVaild() == false) return;

            // dlgMsg is set before showing the dialog so that every later hide in the callbacks
            // passes the same text.
            dlgMsg = mypoint.getString(R.string.ebell_super_open_save_msg);
            ebellProgress.isProgress(true, dlgMsg);
            /////////////////////////////////////////////////////////////////////////////////////////////////

            if (EbellUtilCheck.RestAPI.getInstance().restApitClient == null) {
                // The client may have been cleared by onResume or onDestroy of this or another
                // screen, so it is rebuilt before the service is used.
                EbellUtilCheck.RestAPI.getInstance().createRetrofit();
            }
            // Header value is the token type, a space, then the access token, e.g. type T and
            // token X give "T X". It is rebuilt on each call, so a reissue after a refresh picks
            // up the current static values.
            String httpRequestHeaderString = EbellUtilCheck.RestAPI.tokenType + " " + EbellUtilCheck.RestAPI.token;

            // JSONObject 생성
            JsonObject postParams = new JsonObject();
            // Fields common to add and update. The password is added only in the add branch; in
            // modify mode passwords change only through seDPasswordChange.
            postParams.addProperty("conv_code", superCode);
            postParams.addProperty("userid", edtUserid.getText().toString());

            postParams.addProperty("username", edtUserName.getText().toString());
            postParams.addProperty("phone_number", edtUserPhone.getText().toString());
            postParams.addProperty("position", edtUserLvl.getText().toString());
            // The switch states go into the body as JSON booleans, while setUserRecvValue reads
            // them back from the server as strings compared with "true".
            postParams.addProperty("admin_check", switchAdminYN.isChecked());
            postParams.addProperty("sms_check", switchSmsYN.isChecked());
            postParams.addProperty("video_check", switchVideoYN.isChecked());

            // Call<Res_Fail> 생성 (with Header & Body) / data 는 서버로 보낼 data
            // res 는 응답을 받기위한 변수
            if(activityMode == 24){
                // Keeping the flag false makes the reload after a successful add skip the
                // "updated" toast, since the insert toast is shown instead.
                bLoadFlag = false;
                // In add mode only, the password is passed through sendPass64Encrypt before it is
                // put in the body.
                postParams.addProperty("password", EbellUtilCheck.sendPass64Encrypt(edtUserPw.getText().toString()));

                EbellUtilCheck.RestAPI.getInstance().retrofitExService.setuser(httpRequestHeaderString, postParams).enqueue(new Callback<EbellUtilCheck.Res_Fail>() {
                    @Override
                    public void onResponse(Call<EbellUtilCheck.Res_Fail> call, Response<EbellUtilCheck.Res_Fail> response) {

                        // The body is used only in the 201 branch. For non-2xx codes Retrofit
                        // leaves body() null, which the other branches never touch.
                        EbellUtilCheck.Res_Fail data = response.body();
                        int responseCode = response.raw().code();

                        // On success the screen turns into modify mode for the new record. The
                        // typed id becomes selectUserid, the password field is cleared, and
                        // getSearchUser reloads the record; setUserRecvValue then locks the id
                        // field because the mode is now 25.
                        if (responseCode == 200) {
                            ebellProgress.isProgress(false, dlgMsg);

                            //add 이후 modify 모드로 전환환
                            activityMode = 25;
                            selectUserid = edtUserid.getText().toString();
                            Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.ebell_super_open_insert_msg), Toast.LENGTH_SHORT);
                            edtUserPw.setText("");
                            call.cancel();
                            getSearchUser();
                        }
                        else if (responseCode == 201) {
                            String msgJoin = data.getResultMsg();
                            call.cancel();
                            if (msgJoin.toUpperCase().equals("PASSWORD ERROR")) {
                                Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.ebell_password_error), Toast.LENGTH_SHORT);
                            }
                            else if (msgJoin.toUpperCase().equals("SAME PASSWORD")) {
                                Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.ebell_password_same_error), Toast.LENGTH_SHORT);
                            }
                            else if (msgJoin.toUpperCase().equals("SAME PATTERN")) {
                                Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.ebell_password_pattern_error), Toast.LENGTH_SHORT);
                            }
                        }
                        else if (responseCode == 400) {
                            Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.ebell_super_open_save_fail_msg1), Toast.LENGTH_SHORT);
                            call.cancel();
                        }
                        else if (responseCode == 401) {
                            // After a successful refresh, index 8 calls setUser again, which
                            // rereads and revalidates the form and shows the progress dialog anew.
                            call.cancel();
                            updateAccessToken(8);
                        }
                        else if (responseCode == 417) {
                            Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.ebell_user_admin_add_fail_msg), Toast.LENGTH_SHORT);
                            call.cancel();
                        }
                        else {
                            Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT);
                            call.cancel();
                        }
                        // Single place that hides the progress for every non-200 code, so the
                        // branches above only show toasts and cancel.
                        if (responseCode != 200) {
                            ebellProgress.isProgress(false, dlgMsg);
                        }
                    }

                    @Override
                    public void onFailure(Call<EbellUtilCheck.Res_Fail> call, Throwable t) {
                        ebellProgress.isProgress(false, dlgMsg);
                        Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_server), Toast.LENGTH_SHORT);
                        call.cancel();
                    }
                });

            }
            else if(activityMode == 25){
                // Set before sending so that the reload after a successful update shows the
                // "updated" toast and moves focus to the main layout.
                bLoadFlag = true;

                // The update reply uses Res_Api and has no 201 branch, so a 201 here falls through
                // to the generic error toast.
                EbellUtilCheck.RestAPI.getInstance().retrofitExService.setuserUpdate(httpRequestHeaderString, postParams).enqueue(new Callback<EbellUtilCheck.Res_Api>() {
                    @Override
                    public void onResponse(Call<EbellUtilCheck.Res_Api> call, Response<EbellUtilCheck.Res_Api> response) {
                        EbellUtilCheck.Res_Api data = response.body();
                        int responseCode = response.raw().code();
                        if (responseCode == 200) {
                            ebellProgress.isProgress(false, dlgMsg);

                            //add 이후 modify 모드로 전환환
                            activityMode = 25;
                            // selectUserid is refreshed from the id field, which is disabled in
                            // modify mode, so the reload asks for the same record that was just
                            // saved.
                            selectUserid = edtUserid.getText().toString();
                            edtUserPw.setText("");
                            call.cancel();
                            getSearchUser();
                        }
                        else if (responseCode == 400) {
                            Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.ebell_super_open_save_fail_msg1), Toast.LENGTH_SHORT);
                            call.cancel();
                        }
                        else if (responseCode == 401) {
                            // 토큰 업데이트 후 콜 다시
                            call.cancel();
                            updateAccessToken(8);
                        }
                        else if (responseCode == 417) {
                            Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.ebell_user_admin_add_fail_msg), Toast.LENGTH_SHORT);
                            call.cancel();
                        }
                        else {
                            Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT);
                            call.cancel();
                        }
                        if (responseCode != 200) {
                            ebellProgress.isProgress(false, dlgMsg);
                        }
                    }

                    @Override
                    public void onFailure(Call<EbellUtilCheck.Res_Api> call, Throwable t) {
                        ebellProgress.isProgress(false, dlgMsg);
                        Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_server), Toast.LENGTH_SHORT);
                        call.cancel();
                    }
                });
            }

        }catch (IllegalArgumentException iae){
            // Only exceptions thrown while building or enqueueing the request land here.
            // Exceptions inside the callbacks happen later on the main thread and are not caught
            // by this try.
            Utility.showToast(mypoint, Gravity.BOTTOM, iae.toString(), Toast.LENGTH_SHORT);
            ebellProgress.isProgress(false, dlgMsg);
        } catch (Exception e){
            Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(), Toast.LENGTH_SHORT);
            ebellProgress.isProgress(false, dlgMsg);
        }
    }


    //*********************************************************
    // for User get
    public void getSearchUser() {

        // Loads one user record without a progress dialog. It is called from onCreate in modify
        // mode, after a successful add or update, and again after a token refresh with index 3.
        try {

            if (EbellUtilCheck.RestAPI.getInstance().restApitClient == null) {
                EbellUtilCheck.RestAPI.getInstance().createRetrofit();
            }
            String httpRequestHeaderString = EbellUtilCheck.RestAPI.tokenType + " " + EbellUtilCheck.RestAPI.token;

            // Call<Res_Api> 생성 (with Header & Body) / data 는 서버로 보낼 data
            // res 는 응답을 받기위한 변수 (<Res_Api>  <== 리턴 데이터)
            EbellUtilCheck.RestAPI.getInstance().retrofitExService.getUserSearch(httpRequestHeaderString, superCode, selectUserid).enqueue(new Callback<EbellUtilCheck.Res_UserSearch>() {
                @Override
                public void onResponse(Call<EbellUtilCheck.Res_UserSearch> call, Response<EbellUtilCheck.Res_UserSearch> response) {

                    EbellUtilCheck.Res_UserSearch data = response.body();
                    int responseCode = response.raw().code();

                    if (responseCode == 200) {
                        // setUserRecvValue tolerates a null body: it skips filling the fields but
                        // still applies the modify-mode id lock.
                        setUserRecvValue(data);
                        call.cancel();
                    }
                    else if (responseCode == 400) {
                        Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.ebell_user_admin_fail_msg), Toast.LENGTH_SHORT);
                        call.cancel();
                    }
                    else if (responseCode == 401) {
                        // 토큰 업데이트 후 콜 다시
                        call.cancel();
                        // Index 3 makes updateAccessToken reissue this lookup once a new token is
                        // stored.
                        updateAccessToken(3);
                    }
                    else {
                        Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT);
                        call.cancel();
                    }
                }

                @Override
                public void onFailure(Call<EbellUtilCheck.Res_UserSearch> call, Throwable t) {
                    Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_server), Toast.LENGTH_SHORT);
                    call.cancel();
                }
            });

        }catch (IllegalArgumentException iae){
            Utility.showToast(mypoint, Gravity.BOTTOM, iae.toString(), Toast.LENGTH_SHORT);
        } catch (Exception e){
            Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(), Toast.LENGTH_SHORT);
        }
    }


    //*********************************************************
    // for User delete
    public void seDeletetUser() {

        // Deletes the user whose id is in the id field. It is reached from the confirmation dialog
        // or from a token refresh with index 6, and the refresh path skips the dialog.
        try {

            dlgMsg = mypoint.getString(R.string.ebell_super_open_delete_msg);
            ebellProgress.isProgress(true, dlgMsg);
            /////////////////////////////////////////////////////////////////////////////////////////////////

            if (EbellUtilCheck.RestAPI.getInstance().restApitClient == null) {
                EbellUtilCheck.RestAPI.getInstance().createRetrofit();
            }
            String httpRequestHeaderString = EbellUtilCheck.RestAPI.tokenType + " " + EbellUtilCheck.RestAPI.token;

            // JSONObject 생성
            JsonObject postParams = new JsonObject();
            postParams.addProperty("conv_code", superCode);
            postParams.addProperty("userid", edtUserid.getText().toString());


            // Call<Res_Api> 생성 (with Header & Body) / data 는 서버로 보낼 data
            // res 는 응답을 받기위한 변수 (<Res_Api>  <== 리턴 데이터)
            EbellUtilCheck.RestAPI.getInstance().retrofitExService.setDeleteUser(httpRequestHeaderString, postParams).enqueue(new Callback<EbellUtilCheck.Res_Api>() {
                @Override
                public void onResponse(Call<EbellUtilCheck.Res_Api> call, Response<EbellUtilCheck.Res_Api> response) {

                    EbellUtilCheck.Res_Api data = response.body();
                    int responseCode = response.raw().code();

                    if (responseCode == 200) {
                        // On success the progress is not hidden here. The list screen is started
                        // with the code and mode 25, and finish() leads to onDestroy, which closes
                        // the dialog.
                        call.cancel();
                        Intent eBellUserCareList = new Intent(mypoint, EbellUserCareList.class);
                        eBellUserCareList.putExtra("supercode", superCode);
                        eBellUserCareList.putExtra("activitymode", 25);
                        startActivity(eBellUserCareList);
                        finish();

                    }
                    else if (responseCode == 400) {
                        Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT);
                        call.cancel();
                    }
                    else if (responseCode == 401) {
                        // 토큰 업데이트 후 콜 다시
                        call.cancel();
                        // After the refresh, delete is reissued directly; the user is not asked to
                        // confirm a second time.
                        updateAccessToken(6);
                    }
                    else {
                        Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT);
                        call.cancel();
                    }

                    // Hides the progress for every code except 200, which leaves the screen
                    // instead.
                    if (responseCode != 200) {
                        ebellProgress.isProgress(false, dlgMsg);
                    }
                }

                @Override
                public void onFailure(Call<EbellUtilCheck.Res_Api> call, Throwable t) {
                    ebellProgress.isProgress(false, dlgMsg);
                    Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_server), Toast.LENGTH_SHORT);
                    call.cancel();
                }
            });

        }catch (IllegalArgumentException iae){
            Utility.showToast(mypoint, Gravity.BOTTOM, iae.toString(), Toast.LENGTH_SHORT);
            ebellProgress.isProgress(false, dlgMsg);
        } catch (Exception e){
            Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(), Toast.LENGTH_SHORT);
            ebellProgress.isProgress(false, dlgMsg);
        }
    }

    //*********************************************************
    // for User password change
    public void seDPasswordChange() {

        try {

            // The length is counted in characters, not bytes: 7 characters are rejected, 8 are
            // accepted. This check runs before any request and shows no progress dialog.
            if(edtUserPw.getText().toString().length() < 8){
                edtUserPw.setFocusableInTouchMode(true);
                edtUserPw.requestFocus();
                Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.kps_input_pass_check), Toast.LENGTH_SHORT);
                return;
            }


            /////////////////////////////////////////////////////////////////////////////////////////////////

            if (EbellUtilCheck.RestAPI.getInstance().restApitClient == null) {
                EbellUtilCheck.RestAPI.getInstance().createRetrofit();
            }
            String httpRequestHeaderString = EbellUtilCheck.RestAPI.tokenType + " " + EbellUtilCheck.RestAPI.token;

            // JSONObject 생성
            JsonObject postParams = new JsonObject();
            postParams.addProperty("conv_code", superCode);
            postParams.addProperty("userid", edtUserid.getText().toString());
            // The body holds only the code, the id from the disabled id field and the encoded new
            // password; the other form fields are not sent.
            postParams.addProperty("password", EbellUtilCheck.sendPass64Encrypt(edtUserPw.getText().toString()));


            // Call<Res_Api> 생성 (with Header & Body) / data 는 서버로 보낼 data
            // res 는 응답을 받기위한 변수 (<Res_Api>  <== 리턴 데이터)
            EbellUtilCheck.RestAPI.getInstance().retrofitExService.setuserPwUpdate(httpRequestHeaderString, postParams).enqueue(new Callback<EbellUtilCheck.Res_Fail>() {
                @Override
                public void onResponse(Call<EbellUtilCheck.Res_Fail> call, Response<EbellUtilCheck.Res_Fail> response) {

                    EbellUtilCheck.Res_Fail data = response.body();
                    int responseCode = response.raw().code();

                    // On success the password field is cleared so the new password is not left on
                    // screen or sent by a later update.
                    if (responseCode == 200) {
                        Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.ebell_user_password_change_ok_msg), Toast.LENGTH_SHORT);
                        edtUserPw.setText("");
                        call.cancel();
                    }
                    else if (responseCode == 201) {
                        // Same three-message mapping as the add reply; unknown texts produce no
                        // toast.
                        String msgJoin = data.getResultMsg();
                        call.cancel();
                        if (msgJoin.toUpperCase().equals("PASSWORD ERROR")) {
                            Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.ebell_password_error), Toast.LENGTH_SHORT);
                        }
                        else if (msgJoin.toUpperCase().equals("SAME PASSWORD")) {
                            Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.ebell_password_same_error), Toast.LENGTH_SHORT);
                        }
                        else if (msgJoin.toUpperCase().equals("SAME PATTERN")) {
                            Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.ebell_password_pattern_error), Toast.LENGTH_SHORT);
                        }
                    }
                    else if (responseCode == 400) {
                        Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT);
                        call.cancel();
                    }
                    else if (responseCode == 401) {
                        // 토큰 업데이트 후 콜 다시
                        call.cancel();
                        // Index 9 reissues this method after the refresh, which rereads the
                        // password field and repeats the length check.
                        updateAccessToken(9);
                    }
                    else {
                        Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT);
                        call.cancel();
                    }
                }

                @Override
                public void onFailure(Call<EbellUtilCheck.Res_Fail> call, Throwable t) {
                    Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.kps_error_server), Toast.LENGTH_SHORT);
                    call.cancel();
                }
            });

        }catch (IllegalArgumentException iae){
            Utility.showToast(mypoint, Gravity.BOTTOM, iae.toString(), Toast.LENGTH_SHORT);
        } catch (Exception e){
            Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(), Toast.LENGTH_SHORT);
        }
    }

    //*********************************************************
    // for Token refresh ...
    //*********************************************************
    public void updateAccessToken(final int reCallIdx){

        // Exchanges the refresh token for new tokens and then repeats the call that got a 401. The
        // reCallIdx values 3, 6, 8 and 9 map to getSearchUser, seDeletetUser, setUser and
        // seDPasswordChange.
        try{

            if(EbellUtilCheck.RestAPI.getInstance().restApitClient == null){
                EbellUtilCheck.RestAPI.getInstance().createRetrofit();
            }

            // 처리 후 200일 경우에만 값 받아후 처리
            // JSONObject 생성(body에 들어갈 Json)
            JsonObject postParams = new JsonObject();
            // The body identifies the logged-in id and a device key made by joining nonceGbn and
            // did, with no separator.
            postParams.addProperty("userid", EbellUtilCheck.RestAPI.loginOkId);
            postParams.addProperty("devicekey", EbellUtilCheck.nonceGbn + EbellUtilCheck.did);

            // Unlike the other requests, this header carries tokenRefresh instead of the access
            // token.
            String httpRequestHeaderString = EbellUtilCheck.RestAPI.tokenType + " " + EbellUtilCheck.RestAPI.tokenRefresh;


            EbellUtilCheck.RestAPI.getInstance().retrofitExService.updateToken(httpRequestHeaderString, postParams).enqueue(new Callback<EbellUtilCheck.Res_TokenUpdate>() {
                @Override
                public void onResponse(Call<EbellUtilCheck.Res_TokenUpdate> call, Response<EbellUtilCheck.Res_TokenUpdate> response) {

                    EbellUtilCheck.Res_TokenUpdate updateData = response.body();
                    int responseCode = response.raw().code();

                    // The new tokens are stored through setToken before the reissue. The reissued
                    // method rebuilds its header from RestAPI.tokenType and RestAPI.token when it
                    // runs.
                    if (responseCode == 200) {
                        //업데이트 된 토큰값을 다시 셋팅
                        EbellUtilCheck.setToken(mypoint, updateData.getResultAccessToken(), updateData.getResultTokenType(), updateData.getResultExpires(), updateData.getResultRefreshToken());
                        call.cancel();

                        //다시 호출
                        if(reCallIdx == 6){
                            seDeletetUser();
                        }
                        else if(reCallIdx == 3){
                            getSearchUser();
                        }
                        else if(reCallIdx == 8){
                            setUser();
                        }
                        else if(reCallIdx == 9){
                            seDPasswordChange();
                        }
                    }
                    else if (responseCode == 400) {
                        // A 400 from the refresh only cancels the call, with no toast; the
                        // progress is still hidden below.
                        call.cancel();
                    }
                    else {
                        Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT);
                        call.cancel();
                    }
                    // Runs for every response code except 200; on 200 the repeated request
                    // manages its own progress.
                    if (responseCode != 200) {
                        ebellProgress.isProgress(false, dlgMsg);
                    }
                }

                @Override
                public void onFailure(Call<EbellUtilCheck.Res_TokenUpdate> call, Throwable t) {
                    ebellProgress.isProgress(false, dlgMsg);
                    Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.kps_error_server), Toast.LENGTH_SHORT);
                    call.cancel();
                }
            });

        }catch (IllegalArgumentException iae){
            Utility.showToast(mypoint, Gravity.BOTTOM, iae.toString(), Toast.LENGTH_SHORT);
            // Hides the progress in case the refresh was started from a save or delete that had
            // shown it.
            ebellProgress.isProgress(false, dlgMsg);
        } catch (Exception e){
            Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(), Toast.LENGTH_SHORT);
            ebellProgress.isProgress(false, dlgMsg);
        }
    }	//updateAccessToken





    //================================================
    private void initInflate() {

        // Must run after setContentView and before any field is touched. The casts assume each id
        // in the layout has the matching widget type.
        layoutBottom1 = (LinearLayout)findViewById(R.id.layoutBottom1);
        layoutMain = (LinearLayout)findViewById(R.id.layoutMain);
        btn_logout= (ImageButton)findViewById(R.id.btn_logout);
        btn_back= (ImageButton)findViewById(R.id.btn_back);
        btnSave = (Button)findViewById(R.id.btnSave);
        btnDelete = (Button)findViewById(R.id.btnDelete);
        switchVideoYN = (Switch)findViewById(R.id.switchVideoYN);
        switchSmsYN = (Switch)findViewById(R.id.switchSmsYN);
        switchAdminYN = (Switch)findViewById(R.id.switchAdminYN);
        edtUserid= (EditText)findViewById(R.id.edtUserid);
        edtUserPw= (EditText)findViewById(R.id.edtUserPw);
        edtUserName= (EditText)findViewById(R.id.edtUserName);
        edtUserPhone= (EditText)findViewById(R.id.edtUserPhone);
        edtUserLvl= (EditText)findViewById(R.id.edtUserLvl);

    }


    /**
     * Copies the server record into the form, then applies the modify-mode state.
     */
    private void setUserRecvValue(EbellUtilCheck.Res_UserSearch data) {

        if(data != null){

            edtUserid.setText(data.getResultUserId());
            edtUserName.setText(data.getResultUserName());
            edtUserPhone.setText(data.getResultUserPhone());
            edtUserLvl.setText(data.getResultUserPosition());
            // Each switch changes only when the server string is non-null and non-empty. The check
            // is exact and case-sensitive: "true" switches it on, while any other text such as
            // "false" or "TRUE" switches it off. An empty or null value keeps the switch's current
            // state.
            if(data.getResultUserChk() != null && !data.getResultUserChk().equals("")){
                if(data.getResultUserChk().equals("true") ) switchAdminYN.setChecked(true);
                else switchAdminYN.setChecked(false);
            }

            if(data.getResultUserSmsChk() != null && !data.getResultUserSmsChk().equals("")){
                if(data.getResultUserSmsChk().equals("true") ) switchSmsYN.setChecked(true);
                else switchSmsYN.setChecked(false);
            }

            if(data.getResultUserVideoChk() != null && !data.getResultUserVideoChk().equals("")){
                if(data.getResultUserVideoChk().equals("true") ) switchVideoYN.setChecked(true);
                else switchVideoYN.setChecked(false);
            }
        }

        // In modify mode the id field is disabled and greyed, because update, delete and password
        // change all take the user id from this field.
        if(activityMode == 25){
            edtUserid.setEnabled(false);
            edtUserid.setTextColor(mypoint.getResources().getColor(R.color.gray));

            // Only a reload that follows a modify-mode save has the flag set. Focusing the main
            // layout takes focus off the edited field.
            if(bLoadFlag) {
                Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.ebell_super_open_update_msg), Toast.LENGTH_SHORT);
                layoutMain.setFocusableInTouchMode(true);
                layoutMain.requestFocus();
            }
        }

    }


    /**
     * Returns false at the first failed rule, after focusing the offending field and showing a
     * toast. Id and password lengths are checked only in add mode; the name and phone rules apply
     * in both modes.
     */
    private boolean checkVaild() {

        if(activityMode == 24){
            // The id must be at least 4 characters, so "abc" fails and "abcd" passes; the byte
            // filter set in onCreate caps the upper end.
            if(edtUserid.getText().toString().length() < 4){
                edtUserid.setFocusableInTouchMode(true);
                edtUserid.requestFocus();
                Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.kps_input_userid_check), Toast.LENGTH_SHORT);
                return false;
            }

            if(edtUserPw.getText().toString().length() < 8){
                edtUserPw.setFocusableInTouchMode(true);
                edtUserPw.requestFocus();
                Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.kps_input_pass_check), Toast.LENGTH_SHORT);
                return false;
            }
        }


        // The name may be any non-empty text; a single space passes.
        if(edtUserName.getText().toString().equals("")){
            ebellProgress.isProgress(false, dlgMsg);
            edtUserName.setFocusableInTouchMode(true);
            edtUserName.requestFocus();
            Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.ebell_user_admin_add_name_chk_msg), Toast.LENGTH_SHORT);
            return false;
        }


        // The phone length is checked only when SMS is switched on. With SMS on, a 10-character
        // number is rejected; with SMS off, any phone value, including an empty one, passes.
        if(edtUserPhone.getText().equals("") ||  edtUserPhone.getText().length() < 11){
            if(switchSmsYN.isChecked()){
                ebellProgress.isProgress(false, dlgMsg);
                edtUserPhone.setFocusableInTouchMode(true);
                edtUserPhone.requestFocus();
                Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.ebell_user_admin_add_sms_chk_msg), Toast.LENGTH_SHORT);
                return false;
            }
        }

        return true;
    }


    /**
     * Shows a non-cancelable warning dialog, so the user must pick OK or Cancel. On OK, category 6
     * runs the delete and category 9 runs the password change; these are the same codes that
     * updateAccessToken uses for its reissue.
     */
    private void confirmMsg(final int category, String Msg){
        new AlertDialog.Builder(mypoint)
                .setTitle(mypoint.getString(R.string.Warning))
                .setMessage(Msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The dialog is cancelled before the action starts, so it is already gone
                        // when the progress dialog or toasts appear.
                        dialog.cancel();

                        if (category == 6) seDeletetUser();
                        else if (category == 9) seDPasswordChange();

                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }



    /**
     * Delete is offered only in modify mode. In add mode there is no saved record to delete, so a
     * toast is shown instead.
     */
    private void seDeletetUserConfirm() {
        if(activityMode == 25){
            confirmMsg(6, mypoint.getString(R.string.ebell_user_admin_delete_chk_msg));
        }
        else{
            Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.ebell_password_msg_1), Toast.LENGTH_SHORT);
        }
    }


    /**
     * The password-change dialog is offered only in modify mode. In add mode the password is typed
     * with the rest of the form and sent by setUser.
     */
    private void seDPasswordChangeConfirm() {

        if(activityMode == 25) {
            confirmMsg(9, mypoint.getString(R.string.ebell_user_admin_change_pw_msg));
        }
        else{
            Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.ebell_user_password_change_msg), Toast.LENGTH_SHORT);
        }
    }




}
