/*
 * Shows one record on a form, either to register a new one (activitymode 21) or to view and update
 * an existing one (activitymode 22) keyed by the supercode extra. Form values go into a JSON body
 * sent by setSuperOpen, and server values come back through getSearchSuper into setSuperRecvValue.
 * Both requests build their auth header from the static token fields of EbellUtilCheck.RestAPI. A
 * 401 reply goes to updateAccessToken, which refreshes the token and then sends the original
 * request again. The DVR fields are filled by a QR scan whose result returns in onActivityResult,
 * and the two date fields are filled from a date picker.
 */
package com.obvito.WebEye.ebell;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.obvito.WebEye.R;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.onMyClickListener;
import com.obvito.WebEye.ebell.EbellUtilCheck.Res_Api;
import com.obvito.WebEye.ebell.EbellUtilCheck.Res_SuperSearch;
import com.obvito.WebEye.ebell.EbellUtilCheck.Res_TokenUpdate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EbellSuperListDetail extends Activity {

    /**
     * Context handed to toasts, dialogs and intents; the anonymous listeners use it where a plain
     * this would mean the listener itself.
     */
    protected EbellSuperListDetail mypoint = this;
    /**
     * Progress dialog for a save: shown in setSuperOpen, hidden on each reply, failure or
     * validation error, and closed in onDestroy.
     */
    private EbellUtilCheck.statusProgress ebellProgress;
    /**
     * Reassigned by setPopupCarender to seed the picker with today's date, and released in
     * onDestroy.
     */
    Calendar calender = null;
    private final static String TAG = "EbellSuperListDetail";

    private LinearLayout layoutMain = null;
    private Switch switchPoliceYN = null;
    private ImageButton btn_logout = null, btn_back = null;
    private Button btnSave = null;

    private EditText edtSuperCode = null, edtSuperName = null, edtSuperPhone = null, edtSuperAddr = null;
    private EditText edtSuperOwnerName = null, edtSuperOwnerPhone = null, edtSuperOwnerNickName = null;
    private EditText edtDvr1 = null, edtDvr2 = null, edtDvr3 = null, edtPolicePhoneNumber = null;
    private EditText edtSuperOpenUser = null, edtSuperOpenUserComp = null, edtSuperOpenUserPhone = null,edtSuperOpenDateStart = null, edtSuperOpenDate = null;

    private Button btnSuperInfo = null;
    private Button btnUserInfo = null;
    private Button btnEventInfo = null;
    private LinearLayout layoutBottomBar = null;
    private TextView text_title = null;
    private IntentIntegrator qrcodeObj = null;

    /**
     * Progress message kept in a field so the callbacks and checkVaild pass the same text when
     * they hide the dialog.
     */
    private String dlgMsg = "";
    /**
     * Set to true only by an update save in mode 22, so the reload that follows shows the update
     * toast; onResume and a mode 21 save set it back to false.
     */
    private boolean bLoadFlag = false;

    /**
     * Which DVR field (0, 1 or 2) receives the next QR scan result; set before each scan and read
     * in onActivityResult.
     */
    private int currDvrSelectIdx = 0;
    /**
     * Record key from the intent; setSuperOpen overwrites it with the code field's text, so later
     * reloads and tab navigation use the saved value.
     */
    private String superCode = "";
    /**
     * 21 runs the registration branches and 22 the detail/update branches; -1 when the extra is
     * missing, and then neither branch in onCreate runs.
     */
    private int activityMode = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ebell_super_list_detail);

        // Created before any request so that setSuperOpen and its callbacks can show and hide it.
        ebellProgress = new EbellUtilCheck.statusProgress(mypoint);
        calender = Calendar.getInstance();

        // Views must be bound before any listener or value below touches them.
        initInflate();

        Intent data = getIntent();
        // Read before any request is made, because getSearchSuper queries with superCode.
        superCode = data.getStringExtra("supercode");
        activityMode = data.getIntExtra("activitymode",-1);

        // Police SMS starts switched on; a loaded record may turn it off in setSuperRecvValue.
        switchPoliceYN.setChecked(true);

        // The QR and calendar icons are added to these fields only when the login auth value
        // differs from "3004".
        if(!EbellUtilCheck.RestAPI.loginOkIdAuth.equals("3004")){
            EbellUtilCheck.editWithIcon(mypoint, edtDvr1, R.drawable.qrcode, 20);
            EbellUtilCheck.editWithIcon(mypoint, edtDvr2, R.drawable.qrcode, 20);
            EbellUtilCheck.editWithIcon(mypoint, edtDvr3, R.drawable.qrcode, 20);
            EbellUtilCheck.editWithIcon(mypoint, edtSuperOpenDate, R.drawable.timeselector, 23);
            EbellUtilCheck.editWithIcon(mypoint, edtSuperOpenDateStart, R.drawable.timeselector, 23);
        }

        // Both a plain click and a tap on the right edge of these five fields start a QR scan or
        // open a date picker, as chosen by the tag string.
        editTextEventAdd(edtDvr1, "edtDvr1");
        editTextEventAdd(edtDvr2, "edtDvr2");
        editTextEventAdd(edtDvr3, "edtDvr3");
        editTextEventAdd(edtSuperOpenDate, "edtSuperOpenDate");
        editTextEventAdd(edtSuperOpenDateStart, "edtSuperOpenDateStart");

        btn_logout.setOnClickListener(new onMyClickListener() {
            @Override
            public void OnRelease() {
            }

            @Override
            public void onClick(View v) {
                // Logout is handed to EbellUtilCheck.eBellLogout with this activity as context.
                EbellUtilCheck.eBellLogout(mypoint);
            }
        });

        btn_back.setOnClickListener(new onMyClickListener() {
            @Override
            public void OnRelease() {
            }
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnSave.setOnClickListener(new onMyClickListener() {
            @Override
            public void OnRelease() {
            }

            @Override
            public void onClick(View v) {
                // Validation and the choice between registration and update both happen inside
                // setSuperOpen.
                setSuperOpen();
            }
        });

        //하단 탭 메뉴 이벤트
        btnSuperInfo.setOnClickListener(new onMyClickListener() {
            @Override
            public void OnRelease() {}
            @Override
            public void onClick(View v) {}
        });

        btnUserInfo.setOnClickListener(new onMyClickListener() {
            @Override
            public void OnRelease() {}
            @Override
            public void onClick(View v) {
                // Opens the SMS auth screen in ADMIN context for the logged-in user and the
                // current superCode, then finishes this screen.
                Intent intent = new Intent(mypoint, EbellSmsAuth.class);
                intent.putExtra("userid", EbellUtilCheck.RestAPI.loginOkId);
                intent.putExtra("context", "ADMIN");
                intent.putExtra("superCode", superCode);
                startActivity(intent);
                finish();
            }
        });

        btnEventInfo.setOnClickListener(new onMyClickListener() {
            @Override
            public void OnRelease() {}
            @Override
            public void onClick(View v) {
                // Opens the event list for the current superCode and finishes this screen, so it
                // is not kept on the back stack.
                Intent intent = new Intent(mypoint, EbellEventList.class);
                intent.putExtra("supercode", superCode);
                startActivity(intent);
                finish();
            }
        });

        // Formats the four phone fields as the user types; checkVaild measures this formatted
        // text, including any separators it adds.
        edtSuperPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        edtSuperOwnerPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        edtPolicePhoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        edtSuperOpenUserPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        // The scanner intent settings are made once here and reused by every scanQRcode call.
        setQRcode();

        // Registration fills in today's date as yyyy-MM-dd for the setup date, the next day from
        // nextDate for the service start date, and the logged-in id as the opener.
        if(activityMode == 21){         //등록
            if(!EbellUtilCheck.RestAPI.loginOkIdAuth.equals("3004")){
                text_title.setText(mypoint.getString(R.string.ebell_open_ok));
            }
            Date currTime = Calendar.getInstance().getTime();
            String tmpYear = new SimpleDateFormat("yyyy", Locale.getDefault()).format(currTime);
            String tmpMonth = new SimpleDateFormat("MM", Locale.getDefault()).format(currTime);
            String tmpDay = new SimpleDateFormat("dd", Locale.getDefault()).format(currTime);
            if(tmpMonth.length() == 1) tmpMonth = "0" + tmpMonth;
            if(tmpDay.length() == 1) tmpDay = "0" + tmpDay;
            edtSuperOpenDate.setText(tmpYear + "-" + tmpMonth + "-" + tmpDay);
            try {
                // nextDate takes the compact yyyyMMdd form and returns the same form, which is
                // split back into dashed parts; the length check protects the substring calls.
                String strNextDate = nextDate(tmpYear + tmpMonth + tmpDay);
                if(strNextDate.length() == 8){
                    edtSuperOpenDateStart.setText(strNextDate.substring(0,4) + "-" + strNextDate.substring(4,6) + "-" + strNextDate.substring(6,8));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            edtSuperOpenUser.setText(EbellUtilCheck.RestAPI.loginOkId);
        }else if(activityMode == 22){   //상세
            if(EbellUtilCheck.RestAPI.loginOkIdAuth.equals("3004")){
                edtDvr1.setHint(mypoint.getString(R.string.ebell_dvr_insert_hint_notdvr));
                edtDvr2.setHint(mypoint.getString(R.string.ebell_dvr_insert_hint_notdvr));
                edtDvr3.setHint(mypoint.getString(R.string.ebell_dvr_insert_hint_notdvr));
            }
            getSearchSuper();
        }
    }

    @Override
    protected void onResume() {
        // The REST client is dropped and rebuilt on every resume, so each visit to the screen
        // starts with a fresh Retrofit instance.
        if (EbellUtilCheck.RestAPI.getInstance().restApitClient != null) {
            EbellUtilCheck.RestAPI.getInstance().restApitClient = null;
        }
        EbellUtilCheck.RestAPI.getInstance().createRetrofit();
        // Clears the update flag so that a reload not triggered by a save shows no update toast.
        bLoadFlag = false;

        // The bottom tab bar is hidden in registration mode and for auth "3004"; in every other
        // case it stays visible.
        if(EbellUtilCheck.RestAPI.loginOkIdAuth.equals("3004") || activityMode == 21){
            if(layoutBottomBar != null){
                layoutBottomBar.setVisibility(View.GONE);
            }
        }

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

        // Clears the shared client reference so the next createRetrofit starts anew, and closes
        // the progress dialog before the activity goes away.
        if(EbellUtilCheck.RestAPI.getInstance().restApitClient != null){
            EbellUtilCheck.RestAPI.getInstance().restApitClient = null;
        }

        if (ebellProgress != null) ebellProgress.close();
        if(calender != null) calender = null;

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled; a cancelled scan leaves every field unchanged.
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == IntentIntegrator.REQUEST_CODE){
                IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);
                String getQRcodeStr = "";
                if(result.getContents() != null){
                    try{
                        getQRcodeStr = result.getContents();
                        // The scanned text must split on commas into exactly two parts, and only
                        // the first part is written: "A,B" puts "A" into the DVR field chosen by
                        // currDvrSelectIdx, while "A" or "A,B,C" shows an error toast instead.
                        String[] getTmpSplit = getQRcodeStr.split(",");
                        if(getTmpSplit == null || getTmpSplit.length != 2){
                            Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_400),0);
                            return;
                        }
                        if(currDvrSelectIdx == 0){
                            edtDvr1.setText(getTmpSplit[0]);
                        }else if(currDvrSelectIdx == 1){
                            edtDvr2.setText(getTmpSplit[0]);
                        }else if(currDvrSelectIdx == 2){
                            edtDvr3.setText(getTmpSplit[0]);
                        }
                    }catch (NullPointerException e){
                        Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(),0);
                        return;
                    }catch(IndexOutOfBoundsException e) {
                        Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(),0);
                        return;
                    }catch(Exception e){
                        Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(),0);
                        return;
                    }
                }
            }
            // Logged for every successful result, whatever its request code.
            Log.e(TAG, "requestCode = " + requestCode);
        }
    }

    /*슈퍼 왼료 등록*/
    public void setSuperOpen(){
        try {
            // On failure checkVaild has already hidden the dialog, focused the first bad field and
            // shown its message, so this just returns.
            if(!checkVaild()){
                return;
            }
            dlgMsg = mypoint.getString(R.string.ebell_super_open_save_msg);
            ebellProgress.isProgress(true,dlgMsg);

            // Rebuilds the client if onDestroy or another screen has cleared it.
            if (EbellUtilCheck.RestAPI.getInstance().restApitClient == null) {
                EbellUtilCheck.RestAPI.getInstance().createRetrofit();
            }

            // The auth header is the token type and the access token joined by a single space.
            String auth = EbellUtilCheck.RestAPI.tokenType + " " + EbellUtilCheck.RestAPI.token;
            JsonObject param = new JsonObject();

            // The code field becomes the new superCode, so the reload after an update queries the
            // code that was just saved.
            superCode = edtSuperCode.getText().toString();
            param.addProperty("conv_code",  superCode);
            param.addProperty("dvr_code1",  edtDvr1.getText().toString());
            param.addProperty("dvr_code2",  edtDvr2.getText().toString());
            param.addProperty("dvr_code3",  edtDvr3.getText().toString());
            param.addProperty("conv_name",  edtSuperName.getText().toString());
            param.addProperty("conv_phone",  edtSuperPhone.getText().toString());
            param.addProperty("conv_address",  edtSuperAddr.getText().toString());
            param.addProperty("master_name",  edtSuperOwnerName.getText().toString());
            param.addProperty("master_phone",  edtSuperOwnerPhone.getText().toString());
            param.addProperty("conv_nickname",  edtSuperOwnerNickName.getText().toString());
            param.addProperty("policy_sms_phone",  edtPolicePhoneNumber.getText().toString());
            // Sent as a JSON boolean; all other values are the fields' raw strings, including
            // phone separators and dashed dates.
            param.addProperty("policy_sms_check",  switchPoliceYN.isChecked());
            param.addProperty("admin_name",  edtSuperOpenUser.getText().toString());
            param.addProperty("admin_company_name",  edtSuperOpenUserComp.getText().toString());
            param.addProperty("admin_phone",  edtSuperOpenUserPhone.getText().toString());
            param.addProperty("setup_time",  edtSuperOpenDate.getText().toString());
            param.addProperty("service_start_time", edtSuperOpenDateStart.getText().toString());

            Call<EbellUtilCheck.Res_Api> resApiCall = null;
            // Mode 21 posts a new record and mode 22 sends an update; bLoadFlag marks the update
            // so that the reload shows its toast.
            if(activityMode == 21){
                bLoadFlag = false;
                resApiCall = EbellUtilCheck.RestAPI.getInstance().retrofitExService.superopen(auth, param);
            }else if(activityMode == 22){
                bLoadFlag = true;
                resApiCall = EbellUtilCheck.RestAPI.getInstance().retrofitExService.superopenUpdate(auth, param);
            }
            resApiCall.enqueue(new Callback<Res_Api>() {
                @Override
                public void onResponse(Call<Res_Api> call, Response<Res_Api> response) {
                    Res_Api rs = response.body();
                    int statusCode = response.raw().code();
                    // On 200 a registration shows a toast, opens EbellMain and closes this screen,
                    // while an update reloads the form through getSearchSuper.
                    if(statusCode == 200) {
                        ebellProgress.isProgress(false, dlgMsg);
                        call.cancel();

                        if(activityMode == 21){
                            Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.ebell_super_open_insert_msg), 0);
                            Intent intent = new Intent(mypoint, EbellMain.class);
                            startActivity(intent);
                            finish();
                        }else{
                            getSearchSuper();
                        }
                    }else if(statusCode == 400){
                        Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.ebell_super_open_save_fail_msg), 0);
                        call.cancel();
                    }else if(statusCode == 401){
                        // Refreshes the token with recall index 5, which makes updateAccessToken
                        // call setSuperOpen again with the form's current values.
                        call.cancel();
                        updateAccessToken(5);
                    }else {
                        Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_500),0);
                        call.cancel();
                    }

                    // Each non-200 branch ends with the progress dialog hidden here.
                    if(statusCode != 200) ebellProgress.isProgress(false, dlgMsg);
                }
                @Override
                public void onFailure(Call<Res_Api> call, Throwable t) {
                    ebellProgress.isProgress(false, dlgMsg);
                    Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_server),0);
                    call.cancel();
                }
            });
        }catch (IllegalArgumentException e) {
            Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(),0);
            ebellProgress.isProgress(false, dlgMsg);
        }catch (Exception e) {
            Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(),0);
            ebellProgress.isProgress(false, dlgMsg);
        }
    }

    /*슈퍼 왼료 검색*/
    public void getSearchSuper() {
        // Fetches the record for superCode and passes the body to setSuperRecvValue on 200. A 401
        // refreshes the token with recall index 4 so that this method runs again, and other codes
        // only show a toast. No progress dialog is opened here.
        try {
            if (EbellUtilCheck.RestAPI.getInstance().restApitClient == null) {
                EbellUtilCheck.RestAPI.getInstance().createRetrofit();
            }

            String auth = EbellUtilCheck.RestAPI.tokenType + " " + EbellUtilCheck.RestAPI.token;
            EbellUtilCheck.RestAPI.getInstance().retrofitExService.getSuperSearch(auth, superCode).enqueue(new Callback<Res_SuperSearch>() {
                @Override
                public void onResponse(Call<Res_SuperSearch> call, Response<Res_SuperSearch> response) {
                    Res_SuperSearch rs = response.body();
                    int statusCode = response.raw().code();
                    if(statusCode == 200){
                        setSuperRecvValue(rs);
                        call.cancel();
                    }else if(statusCode == 400){
                        Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.ebell_super_open_save_fail_msg), 0);
                        call.cancel();
                    }else if(statusCode == 401){
                        call.cancel();
                        updateAccessToken(4);
                    }else {
                        Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_500),0);
                        call.cancel();
                    }
                }
                @Override
                public void onFailure(Call<Res_SuperSearch> call, Throwable t) {
                    Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_server),0);
                    call.cancel();
                }
            });
        }catch (IllegalArgumentException e) {
            Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(),0);
        }catch (Exception e) {
            Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(), 0);
        }
    }

    /*토큰 만료*/
    public void updateAccessToken(final int reCallIdx) {
        // Puts the refresh token, not the access token, in the auth header, and sends the user id
        // with a device key joined from EbellUtilCheck.nonceGbn and did.
        try {
            if (EbellUtilCheck.RestAPI.getInstance().restApitClient == null) {
                EbellUtilCheck.RestAPI.getInstance().createRetrofit();
            }

            JsonObject param = new JsonObject();
            param.addProperty("userid",             EbellUtilCheck.RestAPI.loginOkId);
            param.addProperty("devicekey",          EbellUtilCheck.nonceGbn + EbellUtilCheck.did);
            String auth = EbellUtilCheck.RestAPI.tokenType + " " + EbellUtilCheck.RestAPI.tokenRefresh;
            EbellUtilCheck.RestAPI.getInstance().retrofitExService.updateToken(auth, param).enqueue(new Callback<Res_TokenUpdate>() {
                @Override
                public void onResponse(Call<Res_TokenUpdate> call, Response<Res_TokenUpdate> response) {
                    Res_TokenUpdate rs = response.body();
                    int statusCode =  response.raw().code();
                    if(statusCode == 200){
                        // New tokens are stored before the original request is sent again: index 5
                        // repeats setSuperOpen and index 4 repeats getSearchSuper; any other index
                        // only stores the tokens.
                        EbellUtilCheck.setToken(mypoint, rs.getResultAccessToken(), rs.getResultTokenType(), rs.getResultExpires(), rs.getResultRefreshToken());
                        call.cancel();
                        if(reCallIdx == 5){
                            setSuperOpen();
                        }else if(reCallIdx == 4){
                            getSearchSuper();
                        }
                    }else if(statusCode == 400){
                        // A 400 shows no message; the dialog is still hidden below.
                        call.cancel();
                    }else{
                        Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error),0);
                        call.cancel();
                    }
                    // The dialog stays up only when a save is being retried, because setSuperOpen
                    // shows it again and hides it on its own reply; every other outcome hides it
                    // here.
                    if(statusCode != 200 || reCallIdx != 5) ebellProgress.isProgress(false, dlgMsg);
                }
                @Override
                public void onFailure(Call<Res_TokenUpdate> call, Throwable t) {
                    ebellProgress.isProgress(false, dlgMsg);
                    Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_server),0);
                    call.cancel();
                }
            });
        }catch (IllegalArgumentException e) {
            Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(),0);
            ebellProgress.isProgress(false, dlgMsg);
        }catch (Exception e) {
            Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(),0);
            ebellProgress.isProgress(false, dlgMsg);
        }
    }

    /**
     * Binds every view field from the layout; onCreate calls this before any field is used.
     */
    private void initInflate(){
        layoutMain = (LinearLayout)findViewById(R.id.layoutMain);

        switchPoliceYN = (Switch) findViewById(R.id.switchPoliceYN);
        btn_logout = (ImageButton) findViewById(R.id.btn_logout);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btnSave = (Button) findViewById(R.id.btnSave);

        edtSuperCode = (EditText) findViewById(R.id.edtSuperCode);
        edtSuperName = (EditText) findViewById(R.id.edtSuperName);
        edtSuperPhone = (EditText) findViewById(R.id.edtSuperPhone);
        edtSuperAddr = (EditText) findViewById(R.id.edtSuperAddr);

        edtSuperOwnerName = (EditText) findViewById(R.id.edtSuperOwnerName);
        edtSuperOwnerPhone = (EditText) findViewById(R.id.edtSuperOwnerPhone);
        edtSuperOwnerNickName = (EditText) findViewById(R.id.edtSuperOwnerNickName);

        edtDvr1 = (EditText) findViewById(R.id.edtDvr1);
        edtDvr2 = (EditText) findViewById(R.id.edtDvr2);
        edtDvr3 = (EditText) findViewById(R.id.edtDvr3);


        edtPolicePhoneNumber = (EditText) findViewById(R.id.edtPolicePhoneNumber);

        edtSuperOpenUser = (EditText) findViewById(R.id.edtSuperOpenUser);
        edtSuperOpenUserComp = (EditText) findViewById(R.id.edtSuperOpenUserComp);
        edtSuperOpenUserPhone = (EditText) findViewById(R.id.edtSuperOpenUserPhone);
        edtSuperOpenDate = (EditText) findViewById(R.id.edtSuperOpenDate);
        edtSuperOpenDateStart = (EditText) findViewById(R.id.edtSuperOpenDateStart);

        layoutBottomBar = (LinearLayout) findViewById(R.id.layoutBottomBar);

        text_title = (TextView) findViewById(R.id.text_title);

        btnSuperInfo = (Button) findViewById(R.id.btnSuperInfo);
        btnUserInfo = (Button) findViewById(R.id.btnUserInfo);
        btnEventInfo = (Button) findViewById(R.id.btnEventInfo);
    }

    /**
     * Adds one calendar day to a yyyyMMdd string and returns yyyyMMdd, rolling over month and year
     * ends, e.g. year Y, month 12, day 31 becomes year Y+1, month 01, day 01. Throws
     * ParseException when the text does not parse, and onCreate catches it.
     */
    private String nextDate(String strSelectDate) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Calendar cal = Calendar.getInstance();

        cal.setTime(dateFormat.parse(strSelectDate));
        cal.add(Calendar.DATE, 1); //하루 더하기
        return dateFormat.format(cal.getTime());
    }

    /*EditText*/
    private void editTextEventAdd(final EditText obj, final String tag) {
        // Both listeners on a field run the same tag dispatch: the DVR tags record which field a
        // scan fills and start the scanner, with fields 2 and 3 gated by checkQRadd, and the date
        // tags open the picker with their own title.
        obj.setOnClickListener(new onMyClickListener() {
            @Override
            public void OnRelease() {
            }

            @Override
            public void onClick(View v) {
                // scan_code qrcode camera
                if(tag.equals("edtDvr1")){
                    currDvrSelectIdx = 0;
                    scanQRcode();
                }else if(tag.equals("edtDvr2")){
                    currDvrSelectIdx = 1;
                    if(checkQRadd())scanQRcode();
                }else if(tag.equals("edtDvr3")){
                    currDvrSelectIdx = 2;
                    if(checkQRadd())scanQRcode();
                }else if(tag.equals("edtSuperOpenDate")){
                    setPopupCarender(obj, mypoint.getString(R.string.ebell_super_open_date_select), "DATE_CURR");
                }else if(tag.equals("edtSuperOpenDateStart")){
                    setPopupCarender(obj, mypoint.getString(R.string.ebell_super_open_service_date_select), "DATE_NEXT");
                }
            }
        });

        // Acts on a finger lifted over the right edge, whose width getTotalPaddingRight gives
        // including any right drawable, and runs the same dispatch. Returning true consumes that
        // touch; touches elsewhere return false so normal editing goes on.
        obj.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent rawEvent) {
                if(rawEvent.getAction() == MotionEvent.ACTION_UP){
                    if(rawEvent.getX() >= obj.getWidth() - obj.getTotalPaddingRight()){
                        if(tag.equals("edtDvr1")){
                            currDvrSelectIdx = 0;
                            scanQRcode();
                        }else if(tag.equals("edtDvr2")){
                            currDvrSelectIdx = 1;
                            if(checkQRadd())scanQRcode();
                        }else if(tag.equals("edtDvr3")){
                            currDvrSelectIdx = 2;
                            if(checkQRadd())scanQRcode();
                        }else if(tag.equals("edtSuperOpenDate")){
                            setPopupCarender(obj, mypoint.getString(R.string.ebell_super_open_date_select),"DATE_CURR");
                        }else if(tag.equals("edtSuperOpenDateStart")){
                            setPopupCarender(obj, mypoint.getString(R.string.ebell_super_open_service_date_select), "DATE_NEXT");
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Enforces fill order for scans: field 2 needs field 1 filled and field 3 needs field 2
     * filled, and each failure focuses the empty field and shows a message. Index 0 always passes.
     */
    private boolean checkQRadd(){
        if(currDvrSelectIdx != 1){
            if(currDvrSelectIdx == 2 && edtDvr2.getText().toString().equals("")){
                edtDvr2.setFocusableInTouchMode(true);
                edtDvr2.requestFocus();
                Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.ebell_super_open_dvr3_qr_check_msg), 0);
                return false;
            }
        }else if(currDvrSelectIdx == 1){
            if(edtDvr1.getText().toString().equals("")){
                edtDvr1.setFocusableInTouchMode(true);
                edtDvr1.requestFocus();
                Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.ebell_super_open_dvr2_qr_check_msg), 0);
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure: a code of at least 5
     * characters, name, address, owner name, an owner phone of at least 11 characters, the first
     * DVR code, then the police rule. Each failure hides the progress dialog, focuses that field
     * and shows a toast.
     */
    private boolean checkVaild(){
        // supercode
        if(edtSuperCode.getText().toString().equals("") || edtSuperCode.getText().toString().length() < 5){
            ebellProgress.isProgress(false, dlgMsg);
            edtSuperCode.setFocusableInTouchMode(true);
            edtSuperCode.requestFocus();
            Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.ebell_super_open_code_fail_msg), 0);
            return false;
        }else if(edtSuperName.getText().toString().equals("")){
            ebellProgress.isProgress(false, dlgMsg);
            edtSuperName.setFocusableInTouchMode(true);
            edtSuperName.requestFocus();
            Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.ebell_super_open_name_fail_msg), 0);
            return false;
        }else if(edtSuperAddr.getText().toString().equals("")){
            ebellProgress.isProgress(false, dlgMsg);
            edtSuperAddr.setFocusableInTouchMode(true);
            edtSuperAddr.requestFocus();
            Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.ebell_super_open_addr_fail_msg), 0);
            return false;
        }else if(edtSuperOwnerName.getText().toString().equals("")){
            ebellProgress.isProgress(false, dlgMsg);
            edtSuperOwnerName.setFocusableInTouchMode(true);
            edtSuperOwnerName.requestFocus();
            Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.ebell_super_open_oname_fail_msg), 0);
            return false;
        }else if(edtSuperOwnerPhone.getText().toString().equals("") || edtSuperOwnerPhone.getText().toString().length() < 11){
            ebellProgress.isProgress(false, dlgMsg);
            edtSuperOwnerPhone.setFocusableInTouchMode(true);
            edtSuperOwnerPhone.requestFocus();
            Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.ebell_super_open_phone_fail_msg), 0);
            return false;
        }else if(edtDvr1.getText().toString().equals("")){
            ebellProgress.isProgress(false, dlgMsg);
            edtDvr1.setFocusableInTouchMode(true);
            edtDvr1.requestFocus();
            Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.ebell_super_open_dvr1_fail_msg), 0);
            return false;
        }else if((!edtPolicePhoneNumber.getText().equals("") && edtPolicePhoneNumber.getText().length() >= 11) || switchPoliceYN.isChecked() == false){
            // police number given, or police SMS turned off
        }else{
            ebellProgress.isProgress(false, dlgMsg);
            edtPolicePhoneNumber.setFocusableInTouchMode(true);
            edtPolicePhoneNumber.requestFocus();
            Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.ebell_super_open_police_fail_msg), 0);
            return false;
        }
        return true;
    }

    /*qr code*/
    private void setQRcode(){
        // Sets up the scanner once, with rotation unlocked and the prompt text taken from
        // resources.
        qrcodeObj = new IntentIntegrator(EbellSuperListDetail.this);
        qrcodeObj.setOrientationLocked(false);
        qrcodeObj.setPrompt((String) mypoint.getText(R.string.kps_qr_text));  //문구
    }

    private void scanQRcode(){
        // The result arrives in onActivityResult under IntentIntegrator.REQUEST_CODE, so
        // currDvrSelectIdx must be set before this call.
        startActivityForResult(qrcodeObj.createScanIntent(), IntentIntegrator.REQUEST_CODE);
    }

    /*JSON Recv setValue*/
    private void setSuperRecvValue(Res_SuperSearch rs){
        // Copies each response value into its field; a null body fills nothing but still applies
        // the mode 22 locking below.
        try{
            if(rs != null){
                edtSuperCode.setText(rs.getResultSuperCode());
                edtSuperName.setText(rs.getResultSuperName());
                edtSuperPhone.setText(rs.getResultSuperPhone());
                edtSuperAddr.setText(rs.getResultSuperAddr());

                edtSuperOwnerName.setText(rs.getResultOwnerName());
                edtSuperOwnerPhone.setText(rs.getResultOwnerPhone());
                edtSuperOwnerNickName.setText(rs.getResultSuperNick());

                edtDvr1.setText(rs.getResultDvrCode1());
                edtDvr2.setText(rs.getResultDvrCode2());
                edtDvr3.setText(rs.getResultDvrCode3());

                edtPolicePhoneNumber.setText(rs.getResultPolicePhone());

                edtSuperOpenUser.setText(rs.getResultOpenUser());
                edtSuperOpenUserComp.setText(rs.getResultOpenUserComp());
                edtSuperOpenUserPhone.setText(rs.getResultOpenUserPhone());
                edtSuperOpenDate.setText(rs.getResultCurrTime());
                edtSuperOpenDateStart.setText(rs.getResultCurrTimeStart());

                // For the police switch, the string "true" turns it on, any other non-empty value
                // turns it off, and a null or empty value keeps the current state.
                if(rs.getResultPolicePhoneChk() == null || rs.getResultPolicePhoneChk().equals("")){

                }else {
                    if(rs.getResultPolicePhoneChk().equals("true")){
                        switchPoliceYN.setChecked(true);
                    }else{
                        switchPoliceYN.setChecked(false);
                    }
                }
            }
            // Detail mode greys out and disables the code, opener and date fields for all users;
            // auth "3004" also locks the name, phone, address, police and DVR fields and the
            // switch.
            if (activityMode == 22) {
                if(EbellUtilCheck.RestAPI.loginOkIdAuth.equals("3004")){
                    edtSuperName.setEnabled(false);
                    edtSuperPhone.setEnabled(false);
                    edtSuperAddr.setEnabled(false);
                    edtPolicePhoneNumber.setEnabled(false);
                    edtDvr1.setEnabled(false);
                    edtDvr2.setEnabled(false);
                    edtDvr3.setEnabled(false);
                    switchPoliceYN.setEnabled(false);

                    edtSuperName.setTextColor(mypoint.getResources().getColor(R.color.gray));
                    edtSuperPhone.setTextColor(mypoint.getResources().getColor(R.color.gray));
                    edtSuperAddr.setTextColor(mypoint.getResources().getColor(R.color.gray));
                    edtPolicePhoneNumber.setTextColor(mypoint.getResources().getColor(R.color.gray));
                    edtDvr1.setTextColor(mypoint.getResources().getColor(R.color.gray));
                    edtDvr2.setTextColor(mypoint.getResources().getColor(R.color.gray));
                    edtDvr3.setTextColor(mypoint.getResources().getColor(R.color.gray));
                }
                edtSuperCode.setEnabled(false);
                edtSuperOpenUser.setEnabled(false);
                edtSuperOpenUserComp.setEnabled(false);
                edtSuperOpenUserPhone.setEnabled(false);
                edtSuperOpenDate.setEnabled(false);
                edtSuperOpenDateStart.setEnabled(false);
                edtSuperCode.setTextColor(mypoint.getResources().getColor(R.color.gray));
                edtSuperOpenUser.setTextColor(mypoint.getResources().getColor(R.color.gray));
                edtSuperOpenUserComp.setTextColor(mypoint.getResources().getColor(R.color.gray));
                edtSuperOpenUserPhone.setTextColor(mypoint.getResources().getColor(R.color.gray));
                edtSuperOpenDate.setTextColor(mypoint.getResources().getColor(R.color.gray));
                edtSuperOpenDateStart.setTextColor(mypoint.getResources().getColor(R.color.gray));
                // Only after an update save: shows the update toast and moves focus onto the main
                // layout.
                if(bLoadFlag){
                    Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.ebell_super_open_update_msg), 0);
                    layoutMain.setFocusableInTouchMode(true);
                    layoutMain.requestFocus();
                }
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }


    private void setPopupCarender(final EditText obj, String strTit, final String strAddDate){
        // A fresh Calendar seeds the picker with today's date each time it opens.
        calender = Calendar.getInstance();
        DatePickerDialog popupCaldender = new DatePickerDialog(mypoint, android.R.style.Theme_Holo_Light_Dialog_MinWidth, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                try{
                    String yymmdd,strYear, strMonth, strDay;
                    strYear = String.valueOf(year);
                    // DatePicker months are zero-based, so month 2 and day 5 become "03" and "05",
                    // giving the yyyy-MM-dd form that onCreate also writes.
                    strMonth = String.valueOf(month + 1);
                    strDay = String.valueOf(day);

                    if(strMonth.length() == 1){
                        strMonth = "0" + strMonth;
                    }
                    if(strDay.length() == 1){
                        strDay = "0" + strDay;
                    }
                    yymmdd = strYear + "-" + strMonth + "-" + strDay;
                    obj.setText(yymmdd);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DAY_OF_MONTH));
        // The dialog cannot be closed by back or an outside touch, shows only the date spinners
        // without the calendar view, and has a transparent window background.
        if(popupCaldender.isShowing() == false){
            popupCaldender.setCancelable(false);
            popupCaldender.setTitle(strTit);
            popupCaldender.getDatePicker().setCalendarViewShown(false);
            popupCaldender.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            popupCaldender.show();
        }
    }
}
