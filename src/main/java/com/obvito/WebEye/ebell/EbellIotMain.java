/*
 * Activity that lists today's events for the "supercode" received in its Intent and opens the IoT
 * plug and guard screens from four menu tiles. Each onResume and each refresh recomputes the date
 * string, then getEventList queries the events with that date as both range ends and fills the
 * adapter through populateList. On a 401 reply, updateAccessToken sends the refresh token and,
 * when called with reCallIdx 10, calls getEventList again. All requests go through the static
 * RestAPI fields (client, service, token, tokenType, tokenRefresh), which this Activity shares
 * with other screens and clears on resume and destroy.
 */
package com.obvito.WebEye.ebell;

import static com.obvito.WebEye.ebell.EbellUtilCheck.did;
import static com.obvito.WebEye.ebell.EbellUtilCheck.nonceGbn;
import static com.obvito.WebEye.ebell.EbellUtilCheck.setToken;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.obvito.WebEye.R;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.onMyClickListener;
import com.obvito.WebEye.ebell.EbellUtilCheck.RestAPI;
import com.obvito.WebEye.ebell.EbellUtilCheck.Res_EventList;
import com.obvito.WebEye.ebell.EbellUtilCheck.Res_TokenUpdate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// IoT 메인 화면 Activity 클래스 (오늘의 이벤트 목록과 IoT 메뉴)

public class EbellIotMain extends Activity {

    /**
     * Holds this Activity so that the anonymous listeners and Retrofit callbacks can pass it as
     * the Context for toasts, strings, Intents and setToken.
     */
    protected EbellIotMain mypoint = this;

    // _TAG는 오류를 체크하기 위한 문구
    private static final String TAG = "EbellMain";

    private ImageButton btn_logout = null;
    private ImageButton btn_back = null;

    private LinearLayout layouttempper = null;
    private LinearLayout layoutautoswitch = null;
    private LinearLayout layoutsocket = null;
    private LinearLayout layoutguard = null;

    private ListView lview = null;
    private TextView txtCnt = null;

    // 이벤트 정보
    private String superCode = "";

    // 오늘 날짜 정보
    private String setDate = "";

    // 변수로 객체 잡아두기
    private EbellListviewAdapter adapter = null;

    ArrayList<HashMap> list;

    /**
     * Category codes sent as byte extras to EbellIotPlug. putExtra stores them as bytes, so the
     * receiving screen must read "category" as a byte.
     */
    private static final byte IOT_SWITCH = 1;
    private static final byte IOT_PLUG = 2;
    private static final byte IOT_TEMPERATURE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ebell_iot_main);

        // Must run after setContentView, because findViewById only finds views once the layout is
        // inflated, and before the listeners below are attached.
        initInflate();

        Intent intent = getIntent();
        // 이벤트 정보
        superCode = intent.getStringExtra("supercode");

        // The adapter is built once here. Later loads replace adapter.list and notify it rather
        // than creating a new adapter.
        adapter = new EbellListviewAdapter(this, list);
        lview.setAdapter(adapter);

        // onMyClickListener also requires OnRelease, which has no work to do here.
        btn_logout.setOnClickListener(new onMyClickListener() {
            @Override
            public void onClick(View v) {
                EbellUtilCheck.eBellLogout(mypoint);
            }
            @Override
            public void OnRelease() {}
        });

        btn_back.setOnClickListener(new onMyClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
            @Override
            public void OnRelease() {}
        });

        // All four tiles share one listener, which chooses the target screen by view id.
        layouttempper.setOnClickListener(layoutClickListener);
        layoutautoswitch.setOnClickListener(layoutClickListener);
        layoutsocket.setOnClickListener(layoutClickListener);
        layoutguard.setOnClickListener(layoutClickListener);
    }

    /**
     * Assigned when the Activity object is constructed, so it already exists when onCreate
     * registers it on the tiles.
     */
    View.OnClickListener layoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;

            switch (v.getId()) {
                // The temperature, switch and socket tiles open the same EbellIotPlug screen and
                // differ only in the category byte. The guard tile opens EbellGuard with the
                // supercode only.
                case R.id.layouttempper:
                    intent = new Intent(mypoint, EbellIotPlug.class);
                    intent.putExtra("supercode", superCode);
                    intent.putExtra("category", IOT_TEMPERATURE);
                    startActivity(intent);
                    break;
                case R.id.layoutautoswitch:
                    intent = new Intent(mypoint, EbellIotPlug.class);
                    intent.putExtra("supercode", superCode);
                    intent.putExtra("category", IOT_SWITCH);
                    startActivity(intent);
                    break;
                case R.id.layoutsocket:
                    intent = new Intent(mypoint, EbellIotPlug.class);
                    intent.putExtra("supercode", superCode);
                    intent.putExtra("category", IOT_PLUG);
                    startActivity(intent);
                    break;
                case R.id.layoutguard:
                    intent = new Intent(mypoint, EbellGuard.class);
                    intent.putExtra("supercode", superCode);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    // 화면이 다시 보일 때 실행
    @Override
    protected void onResume() {
        // 초기화
        RestAPI.getInstance();
        // The shared client reference is cleared before createRetrofit is called, so it is rebuilt
        // each time the screen becomes visible again.
        if(RestAPI.restApitClient != null) {
            RestAPI.getInstance();
            RestAPI.restApitClient = null;
        }
        RestAPI.getInstance();
        RestAPI.createRetrofit();

        // The date must be set before the request, because getEventList sends setDate as both the
        // start and the end of the search.
        setCurrDate();

        getEventList();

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
        // 초기화
        RestAPI.getInstance();
        // Clearing the shared reference leaves it null, which makes the next getEventList or
        // updateAccessToken call createRetrofit before using the service.
        if(RestAPI.restApitClient != null) {
            RestAPI.getInstance();
            RestAPI.restApitClient = null;
        }
        super.onDestroy();
    }

    // 백버튼 눌렀을때
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // 이벤트 정보 요청
    public void getEventList() {
        try {
            // singleton으로 생성된 Retrofit 생성
            RestAPI.getInstance();
            // Covers calls such as btnRefresh that can arrive after onDestroy, or from another
            // screen, has cleared the client.
            if(RestAPI.restApitClient == null) {
                RestAPI.getInstance();
                RestAPI.createRetrofit();
            }
            // Authorization value is the token type and the access token joined by one space. For
            // example, type "T" and token "X" give "T X".
            String auth = RestAPI.tokenType + " " + RestAPI.token;
            RestAPI.getInstance();
            Call<Res_EventList> call = RestAPI.retrofitExService.getEventSearch(auth, superCode, setDate, setDate);
            call.enqueue(new Callback<Res_EventList>() {
                @Override
                public void onResponse(Call<Res_EventList> call, Response<Res_EventList> response) {
                    Res_EventList receivedata = response.body();
                    // The status is taken from the raw HTTP response.
                    int status = response.raw().code();
                    if (status == 200) {
                        // The body is read only on 200. When the list is empty, the adapter is
                        // cleared and the count text shows zero.
                        if (receivedata.mDatalist.size() > 0) {
                            populateList(receivedata);
                        } else {
                            adapter.list = new ArrayList<HashMap>();
                            adapter.notifyDataSetChanged();
                            txtCnt.setText(mypoint.getString(R.string.ebell_event_cnt) + " 0 건");
                        }
                        call.cancel();
                    }
                    else if (status == 400) {
                        Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT);
                        call.cancel();
                    }
                    else if(status == 401) { // 만료된 token
                        // 토큰 교체(reCall=10)
                        call.cancel();
                        // 10 tells updateAccessToken to call getEventList again after it stores
                        // the new token.
                        updateAccessToken(10);
                    }
                    else {
                        Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT);
                        call.cancel();
                    }
                }
                @Override
                public void onFailure(Call<Res_EventList> call, Throwable t) {
                    Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_server), Toast.LENGTH_SHORT);
                    call.cancel();
                }
            });
        } catch (IllegalArgumentException ex1) {
            Utility.showToast(mypoint, Gravity.BOTTOM, ex1.toString(), Toast.LENGTH_SHORT);
        } catch (Exception ex2) {
            Utility.showToast(mypoint, Gravity.BOTTOM, ex2.toString(), Toast.LENGTH_SHORT);
        }
    }

    // token 교환(getEventList 연동)
    public void updateAccessToken(final int reCallIdx) {
        try {
            // singleton으로 생성된 Retrofit 생성
            RestAPI.getInstance();
            if(RestAPI.restApitClient == null) {
                RestAPI.getInstance();
                RestAPI.createRetrofit();
            }
            JsonObject paramObject = new JsonObject();
            paramObject.addProperty("userid", RestAPI.loginOkId);
            // The device key is nonceGbn and did joined with no separator.
            paramObject.addProperty("devicekey", (nonceGbn + did));
            // The refresh request is authorized with the refresh token, not the expired access
            // token.
            String auth = RestAPI.tokenType + " " + RestAPI.tokenRefresh;
            RestAPI.getInstance();
            Call<Res_TokenUpdate> call = RestAPI.retrofitExService.updateToken(auth, paramObject);
            call.enqueue(new Callback<Res_TokenUpdate>() {
                @Override
                public void onResponse(Call<Res_TokenUpdate> call, Response<Res_TokenUpdate> response) {
                    Res_TokenUpdate receivedata = response.body();
                    int status = response.raw().code();
                    if (status == 200) {
                        // token 설정
                        setToken(mypoint,receivedata.getResultAccessToken(),
                                receivedata.getResultTokenType(),
                                receivedata.getResultExpires(),
                                receivedata.getResultRefreshToken());
                        call.cancel();
                        // reCall=10->getEventList 실행
                        if(reCallIdx == 10) {
                            getEventList();
                        }
                    }
                    else if(status == 400) {
                        call.cancel();
                    }
                    else {
                        Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT);
                        call.cancel();
                    }
                }

                @Override
                public void onFailure(Call<Res_TokenUpdate> call, Throwable t) {
                    Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_server), Toast.LENGTH_SHORT);
                    call.cancel();
                }
            });
        } catch (IllegalArgumentException ex1) {
            Utility.showToast(mypoint, Gravity.BOTTOM, ex1.toString(), Toast.LENGTH_SHORT);
        } catch (Exception ex2) {
            Utility.showToast(mypoint, Gravity.BOTTOM, ex2.toString(), Toast.LENGTH_SHORT);
        }
    }

    // 날짜 설정
    private void setCurrDate() {
        // The three fields come from one captured instant, so year, month and day always belong to
        // the same moment.
        Date currentTime = Calendar.getInstance().getTime();
        String strToYear = new SimpleDateFormat("yyyy", Locale.getDefault()).format(currentTime);
        String strToMonth = new SimpleDateFormat("MM", Locale.getDefault()).format(currentTime);
        String strToDay = new SimpleDateFormat("dd", Locale.getDefault()).format(currentTime);
        setDate = "";
        // "MM" and "dd" already give two digits, so the zero padding leaves them unchanged, and
        // the result has the form yyyy-MM-dd.
        setDate = strToYear + "-" + ((strToMonth.length() == 1) ? "0" + strToMonth : strToMonth) + "-" + ((strToDay.length() == 1) ? "0" + strToDay : strToDay);
    }

    // 이벤트 목록 표시
    private void populateList(Res_EventList receivedata) {
        try {
            if (receivedata.mDatalist.size() > 0) {
                // 리스트 초기화
                adapter.list = new ArrayList<HashMap>();
                adapter.list.clear();
                for (int i = 0; i < receivedata.mDatalist.size(); i++) {
                    String first = receivedata.mDatalist.get(i).getEvent_name();
                    String second = receivedata.mDatalist.get(i).getEvent_time();
                    HashMap map = new HashMap();
                    map.put("First", first);
                    map.put("Second", second);
                    adapter.list.add(map);
                }
                adapter.notifyDataSetChanged();
            }
            // The count comes from the adapter after the update, so three events show the label
            // followed by " 3 건".
            txtCnt.setText(mypoint.getString(R.string.ebell_event_cnt) + " " + String.valueOf(adapter.getCount()) + " 건");

        } catch (NullPointerException ex1) {
            Utility.showToast(this, Gravity.BOTTOM, ex1.toString(), Toast.LENGTH_SHORT);
        } catch (IllegalStateException ex2) {
            Utility.showToast(this, Gravity.BOTTOM, ex2.toString(), Toast.LENGTH_SHORT);
        } catch (Exception ex3) {
            Utility.showToast(this, Gravity.BOTTOM, ex3.toString(), Toast.LENGTH_SHORT);
        }
    }

    private void initInflate() {
        btn_logout = findViewById(R.id.btn_logout);
        btn_back = findViewById(R.id.btn_back);

        layouttempper = findViewById(R.id.layouttempper);
        layoutautoswitch = findViewById(R.id.layoutautoswitch);
        layoutsocket = findViewById(R.id.layoutsocket);
        layoutguard = findViewById(R.id.layoutguard);

        lview = findViewById(R.id.listview);
        txtCnt = findViewById(R.id.txtCnt);
    }

    /**
     * The public method taking a View is the form that android:onClick in a layout can call. The
     * text shows the searching label until the response replaces it. Recomputing the date first
     * means a screen left open past midnight queries the new day.
     */
    public void btnRefresh(View v) {
        txtCnt.setText(mypoint.getString(R.string.ebell_search_ing));
        setCurrDate();
        getEventList();
    }
}
