/*
 * Shows the live status of the IoT devices behind one supercode, in one of two layouts picked by
 * the "category" byte from the launching intent. Category 1 requests the light list, 2 the power
 * socket list and 3 the temperature list, which also gets its own layout with a detail panel.
 * onCreate builds the views and an EbellExpandAdapter. Each onResume rebuilds the shared Retrofit
 * client and progress helper, then requests DVR details and the category's list. List responses
 * are turned into rows in arrExpandData, a list that this activity and the adapter share. A 401
 * response starts a token refresh, and its numeric index decides whether the list request runs
 * again afterwards.
 */
package com.obvito.WebEye.ebell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.obvito.WebEye.R;
import com.obvito.WebEye.ebell.EbellUtilCheck.RestAPI;
import com.obvito.WebEye.onMyClickListener;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EbellIotPlug extends Activity {
    /**
     * The activity itself, used as the Context for strings, toasts and the progress helper, and
     * the handle the anonymous callbacks use to reach it.
     */
    protected EbellIotPlug mypoint = this;
    private static final String TAG = "EbellIotPlug";
    /**
     * Read from the intent with a default of 0. Only the values 1, 2 and 3 match a branch in
     * onResume and setRefresh, so any other value shows the non-temperature layout and sends no
     * list request.
     */
    private byte iotCategory; 	  // iot plug ( 1 : light, 2 : powersocket, 3 : temperature )
    private ImageButton btnRefresh = null;			/* 새로고침 버튼 */
    private ImageButton btn_logout = null;			/* 로그아웃 */
    private ImageButton btn_back = null; 			/* 백버튼 */
    private TextView txtCnt = null; 	 			/* 카운트 */
    private TextView text_title = null; 	 	 	/* 타이틀 */
    /**
     * Set to the searching text at the start of each list request. It goes to every progress call,
     * and is also written into txtCnt when a list request gets a non-200 response.
     */
    private String dlgMsg = "";						//확인 메세지
    private EbellExpandAdapter expandableListAdapter;		// 리스트 어댑터
    /**
     * One list instance for the life of the activity: each builder method clears and refills it,
     * then assigns it to the adapter's mArrExpandData.
     */
    private ArrayList<EbellExpandDataList> arrExpandData = new ArrayList<>();
    /**
     * Sent with the DVR and every status request; it is null when the intent carries no
     * "supercode" extra.
     */
    private String superCode = ""; 		/* SuperCode */

    /**
     * Replaced on every onResume after the old helper is closed, so the list and token callbacks
     * use whichever helper is current when they run.
     */
    private EbellUtilCheck.statusProgress ebellProgress;

    private LinearLayout layoutNonTemperature = null;
    private LinearLayout layoutTemperature = null;
    private ExpandableListView expandableTemperatureListView;
    private TextView lblNameValue = null;
    private TextView lblBatteryValue = null;
    private TextView lblRssiValue = null;
    private TextView lbltimeValue = null;
    private TextView lblLastTimeValue = null;
    private ExpandableListView expandableListView;
    private int previousGroup = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);     // 타이틀바 제거
        setContentView(R.layout.ebell_iot_plug);	// 리소스 위치 지정 activity

        // 프로그래스 바
        ebellProgress = new EbellUtilCheck.statusProgress(mypoint);

        // Must run before either layout-specific init, because those toggle layoutTemperature and
        // layoutNonTemperature, which are looked up here.
        initInflate();
        Intent getIntent = getIntent();
        // getStringExtra returns null when the extra is missing, and that null is then sent as the
        // supercode.
        superCode = getIntent.getStringExtra("supercode");
        //Category 종류에 따라 활성화할 플로그 바뀜..
        iotCategory = getIntent.getByteExtra("category", (byte)0);
        // Only one of the two list views is looked up and given an adapter. In the non-temperature
        // path, expandableTemperatureListView and the five detail labels stay null.
        if (iotCategory != 3) //센서가 아닐경우
            initNonTemperatureInflate();
        else //센서일경우
            initTemperatureInflate();

        // onMyClickListener also declares OnRelease, which this button, like the other two below,
        // leaves empty.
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
                onBackPressed();
            }

            @Override
            public void OnRelease() {

            }
        });

        // Refresh repeats only the category list request; the DVR details are fetched again only
        // in onResume.
        btnRefresh.setOnClickListener(new onMyClickListener() {
            @Override
            public void onClick(View v) {
                setRefresh();
            }

            @Override
            public void OnRelease() {

            }
        });

    }

    @Override
    protected void onResume() {

        // RetroFit 객체 초기화
        EbellUtilCheck.RestAPI.getInstance();
        // Drops any existing client so that createRetrofit below builds a fresh one. As a result,
        // every resume, including the first, runs against a newly created client.
        if (EbellUtilCheck.RestAPI.restApitClient != null) {
            // Retrofit 객체 재생성을 위해 Retrofit 객체 NULL 처리
            EbellUtilCheck.RestAPI.getInstance();
            EbellUtilCheck.RestAPI.restApitClient = null;
        }

        // RetroFit 객체 재생성
        EbellUtilCheck.RestAPI.getInstance();
        EbellUtilCheck.RestAPI.createRetrofit();

        // A new progress helper on each resume; the earlier one is closed before it is dropped.
        if (ebellProgress != null) {
            // Closing before the reference is dropped releases whatever the old helper still shows
            // before a new one replaces it.
            ebellProgress.close();
            ebellProgress = null;
        }

        // 프로그래스 바 재 생성
        ebellProgress = new EbellUtilCheck.statusProgress(mypoint);

        // The DVR request and the category list request are queued one after another and finish
        // independently. Their callbacks can arrive in either order.
        getDvrStatus();

        // 타이틀'전원소켓,스위치' 텍스트 설정
        if(iotCategory == 2)
        {
            // Titles and requests follow the same category mapping as setRefresh: 2 power socket,
            // 1 auto switch, 3 temperature.
            text_title.setText(mypoint.getString(R.string.ebell_power_socket));
            // 전원소켓 데이터 요청
            getIotPowerSocketList();
        }
        else if(iotCategory == 1)
        {
            text_title.setText(mypoint.getString(R.string.ebell_auto_switch));

            // 오토 스위치 데이터 요청
            getIotLightList();
        }
        else if(iotCategory == 3)
        {
            text_title.setText(mypoint.getString(R.string.ebell_temperature));
            getIotTemperatureList();
        }

        if(expandableListAdapter != null){
            // Both layout paths create the adapter in onCreate, so here it gets the same category
            // value it was built with.
            expandableListAdapter.mControlCategoryId = iotCategory;
        }

        // The Android contract only requires that super.onResume is called, not that it comes
        // first. Here the requests are queued before it.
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
    protected void onDestroy(){

        // Retrofit 객체 재생성을 위해 Retrofit 객체 NULL 처리
        EbellUtilCheck.RestAPI.getInstance();
        // Clearing the shared client makes the next request method that checks restApitClient ==
        // null rebuild it.
        if (EbellUtilCheck.RestAPI.restApitClient != null) {
            EbellUtilCheck.RestAPI.getInstance();
            EbellUtilCheck.RestAPI.restApitClient = null;
        }

        if(ebellProgress != null){
            // Unlike onResume, the reference is kept after closing; the activity is going away.
            ebellProgress.close();
        }

        super.onDestroy();
    }


    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    /**
     * Fetches the DVR connection details for superCode and copies them into the adapter's dvr_
     * fields. No progress indicator is shown for this request.
     */
    public void getDvrStatus()
    {
        try{
            // RetroFit 객체 초기화
            RestAPI.getInstance();
            // Lazily builds the client when onDestroy or another screen has cleared it. The same
            // guard opens every request method here.
            if (RestAPI.restApitClient == null) {
                RestAPI.getInstance();
                RestAPI.createRetrofit();
            }

            // The Authorization value is the token type and the access token joined by one space;
            // for example, type "Bearer" and token "abc" give "Bearer abc".
            String strBearerToken = RestAPI.tokenType  + " " + RestAPI.token;
            RestAPI.getInstance();
            Call<EbellUtilCheck.Res_DvrStatus> call = RestAPI.retrofitExService.getDvrStatus(strBearerToken, superCode);
            // enqueue returns at once and the callback runs later. The surrounding try/catch
            // therefore covers only building and queuing the call, not the response handling.
            call.enqueue(new Callback<EbellUtilCheck.Res_DvrStatus>() {

                @Override
                public void onResponse(Call<EbellUtilCheck.Res_DvrStatus> call, Response<EbellUtilCheck.Res_DvrStatus> response)
                {
                    EbellUtilCheck.Res_DvrStatus data = response.body();
                    // The HTTP status of the raw response picks the branch. With Retrofit, body()
                    // is null for non-2xx statuses, so only the 200 branch reads data.
                    int responseCode = response.raw().code();

                    // 조회 성공 시,
                    if(responseCode == 200)
                    {

                        // 기기 정보 세팅
                        if (expandableListAdapter != null) {
                            try {
                                // A null body or a null from any getter throws inside this block
                                // and ends in the device info toast. Fields assigned before the
                                // throw keep their new values.
                                expandableListAdapter.dvr_serial = data.getResultSerial();
                                expandableListAdapter.dvr_id = data.getResultDvrId();
                                expandableListAdapter.dvr_ip = data.getResultDvrIp();
                                expandableListAdapter.dvr_pw = data.getResultDvrPw();
                                // The port arrives as a string, for example "8000" becomes 8000. A
                                // non-numeric string ends in the device info message below.
                                expandableListAdapter.dvr_port = Integer.parseInt(data.getResultDvrPort());
                                // A case-sensitive comparison: only the exact string "true" sets
                                // TLS, so "TRUE" or "1" give false.
                                expandableListAdapter.dvr_istls = data.getResultDvrtls().equals("true");
                            } catch (RuntimeException e) {
                                Toast.makeText(getApplicationContext(), mypoint.getString(R.string.ebell_dvr_info), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.ebell_dvr_info), Toast.LENGTH_SHORT).show();
                        }

                        // The call has already completed here, so cancel marks it finished rather
                        // than stopping a transfer. Every branch in this file's callbacks does the
                        // same.
                        call.cancel();
                    }
                    // 통신은 성공했으나 실패 응답 시,
                    else if(responseCode == 400)	{
                        // A 400 also passes the non-200 check below, so the user sees two toasts:
                        // this one and the device info message.
                        Toast.makeText(getApplicationContext(),  mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    }
                    // 토큰 만료 시,
                    else if(responseCode == 401)	{
                        call.cancel();
                        // 토큰 재발행
                        updateAccessToken(14);
                    }
                    // 통신은 성공했으나 오류 응답 시,
                    else	{
                        Toast.makeText(getApplicationContext(),  mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    }

                    if (responseCode != 200) {
                        // Runs after any status other than 200, on top of the status-specific
                        // toast above.
                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.ebell_dvr_info), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Call<EbellUtilCheck.Res_DvrStatus> call, Throwable t) {
                    // 통신 오류
                    Toast.makeText(getApplicationContext(),  mypoint.getString(R.string.kps_error_server), Toast.LENGTH_SHORT).show();
                    call.cancel();
                }
            });
        }
        catch(IllegalArgumentException e){
            // Both catch blocks do the same thing; the IllegalArgumentException case is simply
            // matched first.
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }

    }

    // 전원 소켓 상태 데이터 요청
    public void getIotPowerSocketList()
    {
        try{
            // Refreshed before every request, so the progress text and the non-200 label below
            // show the searching message.
            dlgMsg = mypoint.getString(R.string.ebell_searching);

            // 프로그래스 표시
            ebellProgress.isProgress(true, dlgMsg);

            // RetroFit 객체 초기화
            RestAPI.getInstance();
            if (RestAPI.restApitClient == null) {
                RestAPI.getInstance();
                RestAPI.createRetrofit();
            }

            String strBearerToken = RestAPI.tokenType  + " " + RestAPI.token;
            RestAPI.getInstance();
            // The same header format as getDvrStatus, here for the power socket status of
            // superCode.
            Call<EbellUtilCheck.Res_IotPowerSocketList> call = RestAPI.retrofitExService.getIotPowerSocketStatus(strBearerToken, superCode);
            call.enqueue(new Callback<EbellUtilCheck.Res_IotPowerSocketList>() {

                @Override
                public void onResponse(Call<EbellUtilCheck.Res_IotPowerSocketList> call, Response<EbellUtilCheck.Res_IotPowerSocketList> response)
                {
                    EbellUtilCheck.Res_IotPowerSocketList data = response.body();
                    int responseCode = response.raw().code();

                    // 조회 성공 시,
                    if(responseCode == 200)
                    {
                        // 결과 데이터 개수가 있을 경우,
                        if(data.mDatalist.size() > 0)
                        {
                            // 전원소켓 데이터 설정
                            PowerSocketDataList(data);
                        }
                        // 결과 데이터 개수가 없을 경우,
                        else
                        {
                            // An empty list leaves the previous rows and count text as they were;
                            // only the toast reports it.
                            ebellProgress.isProgress(false, dlgMsg);
                            // 데이터 없음 메세지 알림
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.ebell_user_search_nodata), Toast.LENGTH_SHORT).show();
                        }
                        call.cancel();
                    }
                    // 통신은 성공했으나 실패 응답 시,
                    else if(responseCode == 400)	{
                        Toast.makeText(getApplicationContext(),  mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    }
                    // 토큰 만료 시,
                    else if(responseCode == 401)	{
                        call.cancel();
                        // 토큰 재발행 후, 조회 재시도
                        updateAccessToken(11);
                    }
                    // 통신은 성공했으나 오류 응답 시,
                    else	{
                        Toast.makeText(getApplicationContext(),  mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    }

                    if (responseCode != 200) {
                        // Also runs for 401, because enqueue in updateAccessToken returns
                        // immediately. The retry then shows progress again.
                        ebellProgress.isProgress(false, dlgMsg);
                        // Writes the searching text into the count label, so after an error the
                        // label reads as if a search were still running.
                        txtCnt.setText(dlgMsg);
                    }
                }

                @Override
                public void onFailure(Call<EbellUtilCheck.Res_IotPowerSocketList> call, Throwable t) {
                    // 통신 오류
                    ebellProgress.isProgress(false, dlgMsg);
                    // Unlike the non-200 path, a transport failure shows the empty-data text in
                    // the count label.
                    txtCnt.setText(mypoint.getString(R.string.ebell_event_empty));
                    Toast.makeText(getApplicationContext(),  mypoint.getString(R.string.kps_error_server), Toast.LENGTH_SHORT).show();
                    call.cancel();
                }
            });
        }
        catch(IllegalArgumentException e){
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            // Only failures while building or queuing the call end up here; exceptions in the
            // callback are outside this try.
            ebellProgress.isProgress(false, dlgMsg);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            ebellProgress.isProgress(false, dlgMsg);
        }
    }

    // 조명 소켓 상태 데이터 요청
    public void getIotLightList()
    {
        try{
            // Mirrors getIotPowerSocketList step for step, but fetches light status, fills rows
            // through LightDataList and uses retry index 12.
            dlgMsg = mypoint.getString(R.string.ebell_searching);

            // 프로그래스 표시
            ebellProgress.isProgress(true, dlgMsg);

            // RetroFit 객체 초기화
            RestAPI.getInstance();
            if (RestAPI.restApitClient == null) {
                RestAPI.getInstance();
                RestAPI.createRetrofit();
            }

            String strBearerToken = RestAPI.tokenType  + " " + RestAPI.token;
            RestAPI.getInstance();
            Call<EbellUtilCheck.Res_IotLightList> call = RestAPI.retrofitExService.getIotLightStatus(strBearerToken, superCode);
            call.enqueue(new Callback<EbellUtilCheck.Res_IotLightList>() {

                @Override
                public void onResponse(Call<EbellUtilCheck.Res_IotLightList> call, Response<EbellUtilCheck.Res_IotLightList> response)
                {
                    EbellUtilCheck.Res_IotLightList data = response.body();
                    int responseCode = response.raw().code();

                    // 조회 성공 시,
                    if(responseCode == 200)
                    {
                        // 결과 데이터 개수가 있을 경우,
                        if(data.mDatalist.size() > 0)
                        {
                            // 조명소켓 데이터 설정
                            LightDataList(data);
                        }
                        // 결과 데이터 개수가 없을 경우,
                        else
                        {
                            ebellProgress.isProgress(false, dlgMsg);
                            // 데이터 없음 메세지 알림
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.ebell_user_search_nodata), Toast.LENGTH_SHORT).show();
                        }
                        call.cancel();
                    }
                    // 통신은 성공했으나 실패 응답 시,
                    else if(responseCode == 400)	{
                        Toast.makeText(getApplicationContext(),  mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    }
                    // 토큰 만료 시,
                    else if(responseCode == 401)	{
                        call.cancel();
                        // 토큰 재발행 후, 조회 재시도
                        updateAccessToken(12);
                    }
                    // 통신은 성공했으나 오류 응답 시,
                    else	{
                        Toast.makeText(getApplicationContext(),  mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    }

                    if (responseCode != 200) {
                        ebellProgress.isProgress(false, dlgMsg);
                        txtCnt.setText(dlgMsg);
                    }

                }

                @Override
                public void onFailure(Call<EbellUtilCheck.Res_IotLightList> call, Throwable t) {
                    // 통신 오류
                    ebellProgress.isProgress(false, dlgMsg);
                    txtCnt.setText(mypoint.getString(R.string.ebell_event_empty));
                    Toast.makeText(getApplicationContext(),  mypoint.getString(R.string.kps_error_server), Toast.LENGTH_SHORT).show();
                    call.cancel();
                }
            });
        }
        catch(IllegalArgumentException e){
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            ebellProgress.isProgress(false, dlgMsg);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            ebellProgress.isProgress(false, dlgMsg);
        }
    }

    public void getIotTemperatureList()
    {
        try{
            // Mirrors the other list requests, but fetches temperature status, fills rows through
            // TemperatureDataList and uses retry index 13.
            dlgMsg = mypoint.getString(R.string.ebell_searching);

            // 프로그래스 표시
            ebellProgress.isProgress(true, dlgMsg);

            // RetroFit 객체 초기화
            RestAPI.getInstance();
            if (RestAPI.restApitClient == null) {
                RestAPI.getInstance();
                RestAPI.createRetrofit();
            }

            String strBearerToken = RestAPI.tokenType  + " " + RestAPI.token;
            RestAPI.getInstance();
            Call<EbellUtilCheck.Res_IotTemperatureList> call = RestAPI.retrofitExService.getIotTemperatureStatus(strBearerToken, superCode);
            call.enqueue(new Callback<EbellUtilCheck.Res_IotTemperatureList>() {

                @Override
                public void onResponse(Call<EbellUtilCheck.Res_IotTemperatureList> call, Response<EbellUtilCheck.Res_IotTemperatureList> response)
                {
                    EbellUtilCheck.Res_IotTemperatureList data = response.body();
                    int responseCode = response.raw().code();

                    // 조회 성공 시,
                    if(responseCode == 200)
                    {
                        // 결과 데이터 개수가 있을 경우,
                        if(data.mDatalist.size() > 0)
                        {
                            // 온도센서 데이터 설정
                            TemperatureDataList(data);
                        }
                        // 결과 데이터 개수가 없을 경우,
                        else
                        {
                            ebellProgress.isProgress(false, dlgMsg);
                            // 데이터 없음 메세지 알림
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.ebell_user_search_nodata), Toast.LENGTH_SHORT).show();
                        }
                        call.cancel();
                    }
                    // 통신은 성공했으나 실패 응답 시,
                    else if(responseCode == 400)	{
                        Toast.makeText(getApplicationContext(),  mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    }
                    // 토큰 만료 시,
                    else if(responseCode == 401)	{
                        call.cancel();
                        // 토큰 재발행 후, 조회 재시도
                        updateAccessToken(13);
                    }
                    // 통신은 성공했으나 오류 응답 시,
                    else	{
                        Toast.makeText(getApplicationContext(),  mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    }

                    if (responseCode != 200) {
                        ebellProgress.isProgress(false, dlgMsg);
                        txtCnt.setText(dlgMsg);
                    }

                }

                @Override
                public void onFailure(Call<EbellUtilCheck.Res_IotTemperatureList> call, Throwable t) {
                    // 통신 오류
                    ebellProgress.isProgress(false, dlgMsg);
                    txtCnt.setText(mypoint.getString(R.string.ebell_event_empty));
                    Toast.makeText(getApplicationContext(),  mypoint.getString(R.string.kps_error_server), Toast.LENGTH_SHORT).show();
                    call.cancel();
                }
            });
        }
        catch(IllegalArgumentException e){
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            ebellProgress.isProgress(false, dlgMsg);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            ebellProgress.isProgress(false, dlgMsg);
        }
    }

    // 토큰 재발행
    public void updateAccessToken(final int reCallIdx) {
        // Gets a new access token using the refresh token. reCallIdx says which request to repeat
        // once the token is stored: 11 power socket, 12 light, 13 temperature. Any other value
        // repeats nothing.
        try {
            // RetroFit 객체 초기화
            RestAPI.getInstance();
            if (RestAPI.restApitClient == null) {
                RestAPI.getInstance();
                RestAPI.createRetrofit();
            }

            JsonObject jsonBody = new JsonObject();
            jsonBody.addProperty("userid", RestAPI.loginOkId);  			// 가입 ID
            // The device key is EbellUtilCheck.nonceGbn and EbellUtilCheck.did joined with no
            // separator.
            jsonBody.addProperty("devicekey", EbellUtilCheck.nonceGbn + EbellUtilCheck.did);			// 기기 키

            // This request is authorized with the refresh token, not the expired access token.
            String strBearerToken = RestAPI.tokenType + " " + RestAPI.tokenRefresh;
            RestAPI.getInstance();
            Call<EbellUtilCheck.Res_TokenUpdate> call = RestAPI.retrofitExService.updateToken(strBearerToken, jsonBody);
            call.enqueue(new Callback<EbellUtilCheck.Res_TokenUpdate>() {

                @Override
                public void onResponse(Call<EbellUtilCheck.Res_TokenUpdate> call, Response<EbellUtilCheck.Res_TokenUpdate> response)
                {
                    EbellUtilCheck.Res_TokenUpdate data = response.body();
                    int responseCode = response.raw().code();

                    // 재발행 성공
                    if(responseCode == 200)
                    {
                        // 토큰 저장
                        EbellUtilCheck.setToken(mypoint, data.getResultAccessToken(), data.getResultTokenType(), data.getResultExpires(), data.getResultRefreshToken());
                        // The new token is saved through setToken before the retry below, so the
                        // repeated request builds its header from the new RestAPI token fields.
                        call.cancel();

                        // 전원 소켓 데이터 재조회
                        if (reCallIdx == 11) {
                            // The three checks are separate ifs, but reCallIdx can match at most
                            // one, so no more than one request is repeated.
                            getIotPowerSocketList();
                        }
                        // 조명 소켓 데이터 재조회
                        if (reCallIdx == 12) {
                            getIotLightList();
                        }
                        // 온도 센서 데이터 재조회
                        if (reCallIdx == 13) {
                            getIotTemperatureList();
                        }

                    }
                    // 재발행 실패
                    else if(responseCode == 400)	{
                        // A rejected refresh shows no toast of its own. The progress hide below
                        // still runs, and the list stays as it was.
                        call.cancel();
                    }
                    else	{
                        Toast.makeText(getApplicationContext(),  mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    }

                    // Runs on every response outcome except when a retry has been enqueued.
                    if (responseCode != 200 || reCallIdx < 11 || reCallIdx > 13) {
                        // For example, reCallIdx 14 with a 200 response takes this branch through
                        // the > 13 test, while 11 with a 200 skips it and leaves the hide to the
                        // repeated request.
                        ebellProgress.isProgress(false, dlgMsg);
                    }
                }

                @Override
                public void onFailure(Call<EbellUtilCheck.Res_TokenUpdate> call, Throwable t) {
                    // A transport failure during the refresh ends the flow: no retry is made,
                    // whatever the index.
                    ebellProgress.isProgress(false, dlgMsg);
                    Toast.makeText(getApplicationContext(),  mypoint.getString(R.string.kps_error_server), Toast.LENGTH_SHORT).show();
                    call.cancel();
                }
            });
        } catch (IllegalArgumentException e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            ebellProgress.isProgress(false, dlgMsg);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            ebellProgress.isProgress(false, dlgMsg);
        }
    }

    // 전원 소켓 상태 데이터 설정
    private void PowerSocketDataList(EbellUtilCheck.Res_IotPowerSocketList data)
    {
        // Turns each power socket entry into one adapter row, with its sub-sockets as children. It
        // ends by hiding progress, whether the rows were built or an exception was caught.
        try{
            if(data.mDatalist.size() > 0)
            {
                // Rows from the previous load are removed first, so a refresh replaces the list
                // instead of adding to it.
                arrExpandData.clear();

                for(int i = 0 ; i < data.mDatalist.size() ; i++)
                {
                    EbellExpandDataList eList = new EbellExpandDataList();

                    eList.parentCode = data.mDatalist.get(i).getIotPowerSocket_num();
                    eList.parentName = data.mDatalist.get(i).getIotPowerSocket_name();
                    eList.parentDataTime = data.mDatalist.get(i).getIotPowerSocket_time();

                    // The sub-socket count arrives as a string: "3" gives 3, and null or "" give
                    // 0. A non-numeric value throws, is caught below, and leaves the rows built so
                    // far in the list without notifying the adapter.
                    if(data.mDatalist.get(i).getIotPowerSocket_subnum() != null && !data.mDatalist.get(i).getIotPowerSocket_subnum().equals(""))
                        eList.childCount = Integer.parseInt(data.mDatalist.get(i).getIotPowerSocket_subnum());
                    else
                        eList.childCount = 0;

                    if (eList.childCount > 0)
                    {
                        // These fresh arrays are replaced on the next two lines by the arrays from
                        // the response. The lengths the adapter sees are therefore the response's
                        // own, which can differ from childCount.
                        eList.childName = new String[eList.childCount];
                        eList.childFlag = new String[eList.childCount];

                        eList.childName = data.mDatalist.get(i).getIotPowerSocket_subname();
                        eList.childFlag = data.mDatalist.get(i).getIotPowerSocket_onoff();
                    }
                    else
                    {
                        // No children means both arrays stay null, which also skips the flag scan
                        // below.
                        eList.childName = null;
                        eList.childFlag = null;
                    }

                    // A row is marked "1" when any child flag equals "1": for example,
                    // {"0","1","0"} gives "1". When no child is on, parentFlag keeps whatever the
                    // new EbellExpandDataList holds.
                    if (eList.childFlag != null) {
                        for (int j = 0; j < eList.childFlag.length;j++ ) {
                            if (eList.childFlag[j].equals("1")) {
                                eList.parentFlag = "1";
                                break;
                            }
                        }
                    }

                    // Power, leakage current and current are filled in only for power socket rows;
                    // LightDataList leaves these fields unset.
                    eList.parentPower = data.mDatalist.get(i).getIotPowerSocket_power();
                    eList.parentLeakageCurrentPower = data.mDatalist.get(i).getIotPowerSocket_leakage_current();
                    eList.parentCurrentPower = data.mDatalist.get(i).getIotPowerSocket_current();
                    eList.parentRssi = data.mDatalist.get(i).getIotPowerSocket_rssi();
                    eList.parentLastTime = data.mDatalist.get(i).getIotPowerSocket_last_time();

                    // After the loop, the adapter gets the list and is notified, and the count
                    // label reads the count text, the row count and " 건"; for example, 4 rows give
                    // "<count text> 4 건".
                    arrExpandData.add(eList);
                }

                // 어댑터에 데이터 전달
                expandableListAdapter.mArrExpandData = arrExpandData;
                // 데이터 리스트 설정
                expandableListAdapter.notifyDataSetChanged();

                // 카운트 텍스트 설정
                txtCnt.setText(mypoint.getString(R.string.ebell_event_cnt) + " " + String.valueOf(arrExpandData.size()) + " 건");
            }
            // 데이터 미존재 시,
            else
            {
                // Both callers call this method only for a non-empty list, so this branch is
                // reached only through some other caller.
                Toast.makeText(mypoint, mypoint.getString(R.string.ebell_event_empty), Toast.LENGTH_SHORT).show();
                txtCnt.setText(mypoint.getString(R.string.ebell_event_empty));
            }
        }
        catch(NullPointerException e)
        {
            // The three catch blocks act the same way: each shows the exception text in a toast.
            // Which one runs does not change the outcome.
            Toast.makeText(mypoint, e.toString(), Toast.LENGTH_SHORT).show();
        }
        catch(IllegalStateException e)
        {
            Toast.makeText(mypoint, e.toString(), Toast.LENGTH_SHORT).show();
        }
        catch(Exception e)
        {
            Toast.makeText(mypoint, e.toString(), Toast.LENGTH_SHORT).show();
        }
        // Sits outside the try, so progress is hidden after both success and any caught exception.
        ebellProgress.isProgress(false, dlgMsg);
    }

    // 조명 소켓 상태 데이터 설정
    private void LightDataList(EbellUtilCheck.Res_IotLightList data)
    {
        // Builds rows the same way as PowerSocketDataList, using the light getters. It fills only
        // RSSI and last time beyond the shared fields, and ends by hiding progress.
        try{
            if(data.mDatalist.size() > 0)
            {
                arrExpandData.clear();

                for(int i = 0 ; i < data.mDatalist.size() ; i++)
                {
                    EbellExpandDataList eList = new EbellExpandDataList();

                    eList.parentCode = data.mDatalist.get(i).getIotLight_num();
                    eList.parentName = data.mDatalist.get(i).getIotLight_name();
                    eList.parentDataTime = data.mDatalist.get(i).getIotLight_time();

                    // Same parsing as the power socket version: null or "" give 0 children, and a
                    // non-numeric value aborts the loop through the catches below.
                    if(data.mDatalist.get(i).getIotLight_subnum() != null && !data.mDatalist.get(i).getIotLight_subnum().equals(""))
                        eList.childCount = Integer.parseInt(data.mDatalist.get(i).getIotLight_subnum());
                    else
                        eList.childCount = 0;

                    if (eList.childCount > 0)
                    {
                        eList.childName = new String[eList.childCount];
                        eList.childFlag = new String[eList.childCount];

                        eList.childName = data.mDatalist.get(i).getIotLight_subname();
                        eList.childFlag = data.mDatalist.get(i).getIotLight_onoff();
                    }
                    else
                    {
                        eList.childName = null;
                        eList.childFlag = null;
                    }

                    // The parent is marked on when any light channel flag equals "1"; the scan
                    // stops at the first match.
                    if (eList.childFlag != null) {
                        for (int j = 0; j < eList.childFlag.length;j++ ) {
                            if (eList.childFlag[j].equals("1")) {
                                eList.parentFlag = "1";
                                break;
                            }
                        }
                    }

                    // Light rows carry no power or current values; only signal strength and last
                    // time are added.
                    eList.parentRssi = data.mDatalist.get(i).getIotLight_rssi();
                    eList.parentLastTime = data.mDatalist.get(i).getIotLight_last_time();

                    arrExpandData.add(eList);
                }

                // 어댑터에 데이터 전달
                expandableListAdapter.mArrExpandData = arrExpandData;
                // 데이터 리스트 설정
                expandableListAdapter.notifyDataSetChanged();

                // 카운트 텍스트 설정
                txtCnt.setText(mypoint.getString(R.string.ebell_event_cnt) + " " + String.valueOf(arrExpandData.size()) + " 건");
            }
            // 데이터 미존재 시,
            else
            {
                Toast.makeText(mypoint, mypoint.getString(R.string.ebell_event_empty), Toast.LENGTH_SHORT).show();
                txtCnt.setText(mypoint.getString(R.string.ebell_event_empty));
            }
        }
        catch(NullPointerException e)
        {
            Toast.makeText(mypoint, e.toString(), Toast.LENGTH_SHORT).show();
        }
        catch(IllegalStateException e)
        {
            Toast.makeText(mypoint, e.toString(), Toast.LENGTH_SHORT).show();
        }
        catch(Exception e)
        {
            Toast.makeText(mypoint, e.toString(), Toast.LENGTH_SHORT).show();
        }
        // Hides progress for every outcome of the try above, as in the other two builders.
        ebellProgress.isProgress(false, dlgMsg);
    }

    // 온도 센서 상태 데이터 설정
    private void TemperatureDataList(EbellUtilCheck.Res_IotTemperatureList data)
    {
        // Builds flat rows with no children: each temperature sensor becomes one group holding its
        // readings, which the detail panel shows when the group is clicked.
        try{
            if(data.mDatalist.size() > 0)
            {
                arrExpandData.clear();

                for(int i = 0 ; i < data.mDatalist.size() ; i++)
                {
                    EbellExpandDataList eList = new EbellExpandDataList();

                    eList.parentCode = data.mDatalist.get(i).getIotTemperature_num();
                    eList.parentName = data.mDatalist.get(i).getIotTemperature_name();
                    eList.parentDataTime = data.mDatalist.get(i).getIotTemperature_time();
                    // Sign, temperature, humidity and battery are copied as the getters return
                    // them, with no parsing. The adapter and the detail panel handle display.
                    eList.parentSign = data.mDatalist.get(i).getIotTemperature_sign();
                    eList.parentTemperature = data.mDatalist.get(i).getIotTemperature_temperature();
                    eList.parentHumidity = data.mDatalist.get(i).getIotTemperature_humidity();
                    eList.parentBattery = data.mDatalist.get(i).getIotTemperature_battery();
                    eList.parentRssi = data.mDatalist.get(i).getIotTemperature_rssi();
                    eList.parentLastTime = data.mDatalist.get(i).getIotTemperature_last_time();

                    // After the loop the rows go to the adapter, which is notified, and a
                    // first-row click is posted to the main looper.
                    arrExpandData.add(eList);
                }

                // 어댑터에 데이터 전달
                expandableListAdapter.mArrExpandData = arrExpandData;
                // 데이터 리스트 설정
                expandableListAdapter.notifyDataSetChanged();

                //첫 아이템 자동 클릭
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted rather than run at once, so the click happens after the adapter
                        // change has been processed. Flat position 0 is the first group, which
                        // goes through the group click listener and fills the detail panel.
                        expandableTemperatureListView.performItemClick(null, 0, 0L);
                        expandableTemperatureListView.requestFocusFromTouch();
                    }
                });


                // 카운트 텍스트 설정
                txtCnt.setText(mypoint.getString(R.string.ebell_event_cnt) + " " + String.valueOf(arrExpandData.size()) + " 건");
            }
            // 데이터 미존재 시,
            else
            {
                Toast.makeText(mypoint, mypoint.getString(R.string.ebell_event_empty), Toast.LENGTH_SHORT).show();
                txtCnt.setText(mypoint.getString(R.string.ebell_event_empty));
            }
        }
        catch(NullPointerException e)
        {
            Toast.makeText(mypoint, e.toString(), Toast.LENGTH_SHORT).show();
        }
        catch(IllegalStateException e)
        {
            Toast.makeText(mypoint, e.toString(), Toast.LENGTH_SHORT).show();
        }
        catch(Exception e)
        {
            Toast.makeText(mypoint, e.toString(), Toast.LENGTH_SHORT).show();
        }
        // Hides progress after the posted click was queued, or after a caught exception.
        ebellProgress.isProgress(false, dlgMsg);
    }


    /**
     * Builds the adapter for the light and power socket list. Group clicks return false, so the
     * list expands and collapses groups itself. Child clicks return true, so they are consumed
     * with no further action.
     */
    private void expandListViewSet() {

        // The adapter is given the shared arrExpandData and the category; the builders later
        // reassign its mArrExpandData to the same list.
        expandableListAdapter = new EbellExpandAdapter(mypoint, arrExpandData, iotCategory);
        // 리스트 뷰에 어댑터 설정
        expandableListView.setAdapter(expandableListAdapter);

        //그룹이 펼쳐질때 리스너
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });

        //그룹이 접힐때 리스너
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });

        //그룹 리스너
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false lets ExpandableListView run its own expand or collapse for the
                // tapped group.
                return false;
            }
        });

        //차일드 리스너
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning true marks child taps as handled, so nothing else reacts to them.
                return true;
            }
        });

    }

    /**
     * Builds the adapter for the temperature list. Group taps are taken over to select a sensor
     * and fill the detail panel instead of expanding it.
     */
    private void expandListViewTemperatureSet () {

        expandableListAdapter = new EbellExpandAdapter(mypoint, arrExpandData, iotCategory);
        // 리스트 뷰에 어댑터 설정
        expandableTemperatureListView.setAdapter(expandableListAdapter);

        //그룹이 펼쳐질때 리스너
        expandableTemperatureListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });

        //그룹이 접힐때 리스너
        expandableTemperatureListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });

        //그룹 리스너
        expandableTemperatureListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // The selected index is stored in the adapter, and the notify redraws the rows so
                // the adapter can show the selection.
                expandableListAdapter.selectGroupPosition = groupPosition;
                expandableListAdapter.notifyDataSetChanged();
                //하단 데이타 정보 갱신
                setDataDetailSearch(groupPosition);
                // Returning true stops the list from expanding the group; the sensor rows have no
                // children to show anyway.
                return true;
            }
        });

        //차일드 리스너
        expandableTemperatureListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return true;
            }
        });

    }

    // 공통 뷰 초기화
    private void initInflate()
    {
        // Looks up the views both layouts use. The category-specific init methods depend on the
        // two layout containers found here.
        btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
        btn_logout = (ImageButton) findViewById(R.id.btn_logout);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        txtCnt = (TextView) findViewById(R.id.txtCnt);
        text_title = (TextView) findViewById(R.id.text_title);
        layoutNonTemperature = (LinearLayout) findViewById(R.id.layoutNonTemperature);
        layoutTemperature = (LinearLayout) findViewById(R.id.layoutTemperature);
    }

    /**
     * Hides the temperature container and shows the expandable list used for categories other than
     * 3.
     */
    private void initNonTemperatureInflate() //일반 Iot 셋팅
    {
        layoutTemperature.setVisibility(View.GONE); //temperature
        layoutNonTemperature.setVisibility(View.VISIBLE); //nontemperature
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        expandListViewSet();
    }

    private void initTemperatureInflate() //Temperature 센서 셋팅
    {
        layoutTemperature.setVisibility(View.VISIBLE); //temperature
        layoutNonTemperature.setVisibility(View.GONE); //nontemperature

        // Removing the group indicator hides the expand arrow, since sensor groups never expand.
        expandableTemperatureListView = (ExpandableListView) findViewById(R.id.expandableTemperatureListView);
        expandableTemperatureListView.setGroupIndicator(null);
        // These labels exist only in the temperature path; setDataDetailSearch writes to them.
        lblNameValue = (TextView) findViewById(R.id.lblNameValue);
        lblBatteryValue = (TextView) findViewById(R.id.lblBatteryValue);
        lblRssiValue = (TextView) findViewById(R.id.lblRssiValue);
        lbltimeValue = (TextView) findViewById(R.id.lbltimeValue);
        lblLastTimeValue = (TextView) findViewById(R.id.lblLastTimeValue);
        expandListViewTemperatureSet();
    }

    /**
     * Re-runs only the current category's list request; the count label shows the searching text
     * until a response replaces it.
     */
    private void setRefresh()
    {
        // 검색 중 텍스트 설정
        txtCnt.setText(mypoint.getString(R.string.ebell_search_ing));

        // 전원소켓 새로고침
        if(iotCategory == 2)
            getIotPowerSocketList();
        // 오토스위치 새로고침
        else if(iotCategory == 1)
            getIotLightList();
        else if(iotCategory == 3)
            getIotTemperatureList();
    }

    /**
     * Fills the detail panel from the row at groupPosition of the adapter's list. An empty name is
     * replaced by the empty-name text followed by the sensor code.
     */
    private void setDataDetailSearch (int groupPosition) {
        if (expandableListAdapter.mArrExpandData.get(groupPosition).parentName.equals("")) {
            lblNameValue.setText(mypoint.getString(R.string.ebell_event_name_empty)+ " "+ expandableListAdapter.mArrExpandData.get(groupPosition).parentCode);
        } else {
            lblNameValue.setText(expandableListAdapter.mArrExpandData.get(groupPosition).parentName);
        }
        lblBatteryValue.setText(expandableListAdapter.mArrExpandData.get(groupPosition).parentBattery);
        lblRssiValue.setText(expandableListAdapter.mArrExpandData.get(groupPosition).parentRssi);
        lbltimeValue.setText(expandableListAdapter.mArrExpandData.get(groupPosition).parentDataTime);
        // The last-time value is parsed as an int and picks one of three suffixes: 0 shows only
        // message 1; up to 254, for example "30", gives "30 " plus message 2; above 254, for
        // example "300", gives "300 " plus message 3. Negative values take the middle branch.
        int dateTimeNum = Integer.parseInt(expandableListAdapter.mArrExpandData.get(groupPosition).parentLastTime);
        if (dateTimeNum == 0) {
            lblLastTimeValue.setText(""+mypoint.getString(R.string.ebell_iot_temp_msg1));
        } else if (dateTimeNum <= 254) {
            lblLastTimeValue.setText(expandableListAdapter.mArrExpandData.get(groupPosition).parentLastTime + " "+ mypoint.getString(R.string.ebell_iot_temp_msg2) );
        } else if (dateTimeNum > 254 ) {
            lblLastTimeValue.setText(expandableListAdapter.mArrExpandData.get(groupPosition).parentLastTime + " "+ mypoint.getString(R.string.ebell_iot_temp_msg3) );
        }

    }

}
