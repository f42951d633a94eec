/*
 * Shows a searchable list of codes fetched from a REST service for the logged-in id, and opens a
 * detail, video or IoT screen when a row is tapped, chosen by the integer mode in the starting
 * intent. onCreate binds the views, adapter and listeners, then calls getSuperList. A 200 response
 * either fills the adapter through populateList or clears it. A 401 calls updateAccessToken, which
 * stores the new token and, for index 7, calls getSuperList again. One progress dialog is shared
 * by these steps, and the RestAPI singleton's client is reset on resume and destroy and rebuilt
 * before a request whenever it is null.
 */
package com.obvito.WebEye.ebell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.obvito.WebEye.R;
import com.obvito.WebEye.SharedPreference;
import com.obvito.WebEye.StartTabView;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.onMyClickListener;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EbellSuperList extends Activity {
    private static final String TAG = "EbellSuperList";
    /**
     * Reference to this activity, used as the Context inside the anonymous listeners and Retrofit
     * callbacks below.
     */
    protected EbellSuperList mypoint = this; // 현재 화면 View
    EbellListviewAdapter adapter = null; // 어댑터 선언
    ArrayList<HashMap> hlist;
    private ImageButton btn_logout = null, btn_back = null;
    private EditText txtSearch = null;
    private TextView txtCnt = null;
    private LinearLayout layoutMain = null;
    private ListView lview = null;
    private TextView text_title = null;
    /**
     * Single progress dialog shared by the fetch, the token refresh and the screen changes; it is
     * opened with isProgress(true, ...) and closed with isProgress(false, ...) or close().
     */
    private EbellUtilCheck.statusProgress ebellProgress;
    /**
     * Holds the message last given to the dialog; every later close call passes the same text
     * back.
     */
    private String dlgMsg = "";
    private boolean bCurrFlag = false;
    /**
     * Stays -1 when the intent has no "activitymode" extra. Modes 23 and 26 change the title,
     * modes 22, 23 and 26 choose where a tapped row leads, and 21 or any other value does nothing
     * on tap.
     */
    private int activityMode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ebell_super_list);

        ebellProgress = new EbellUtilCheck.statusProgress(mypoint);
        initInflate();

        activityMode = getIntent().getIntExtra("activitymode", -1);

        // For example, mode 23 gives the title "<search text> (<video text>)" and mode 26 gives
        // "<search text> (<iot text>)".
        if (activityMode == 23) {
            text_title.setText(mypoint.getString(R.string.ebell_super_search) + " (" + mypoint.getString(R.string.ebell_show_video) + ")");
        } else if (activityMode == 26) {
            text_title.setText(mypoint.getString(R.string.ebell_super_search) + " (" + mypoint.getString(R.string.ebell_iot) + ")");
        } else {
            text_title.setText(mypoint.getString(R.string.ebell_super_search));
        }

        // The touch listener below treats a tap inside the field's right-hand padding as a tap on
        // this icon.
        EbellUtilCheck.editWithIcon(mypoint, txtSearch, R.drawable.unit_add_search, 25);

        //Adapter 생성
        adapter = new EbellListviewAdapter(this, hlist);
        //리스트뷰 참조 및 Adapter달기
        lview.setAdapter(adapter);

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

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Filtering runs on every edit. The count label reads adapter.getCount() after the
                // filter, so it shows the matching rows: if 3 of 10 rows match, the label ends in
                // "3 건".
                String filterText = arg0.toString();
                adapter.filter(filterText);
                txtCnt.setText(mypoint.getString(R.string.ebell_super_super_cnt) + " " + adapter.getCount() + " 건");
            }
        });


        txtSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP is checked, so one tap reloads once. getX is measured from the
                // view's left edge: with a width of 500 and total right padding of 60, a release
                // at x of 440 or more reloads. Returning true consumes that tap.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 오른쪽 검색 아이콘을 누르면 목록 재조회
                    if (event.getX() >= txtSearch.getWidth() - txtSearch.getTotalPaddingRight()) {
                        getSuperList();
                        return true;
                    }
                }
                return false;
            }
        });

        txtSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Enter only hides the keyboard. Both branches return false, so the EditText still
                // handles the key itself.
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (txtSearch != null && txtSearch.isFocusable()) {
                        EbellUtilCheck.hideKeyboard(mypoint, txtSearch);
                    }
                    return false;
                }
                return false;
            }
        });

        //리스트뷰의 아이템 누를때
        lview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The code is read from the row's FirstText view, not looked up by position, so it
                // is exactly the text shown in the tapped row.
                TextView supercodetext = view.findViewById(R.id.FirstText);

                Log.d(TAG, "select text: " + supercodetext.getText());

                // Rows showing "unselected" or an empty code lead nowhere, whatever the mode.
                if (supercodetext.getText().equals("unselected") || supercodetext.getText().equals("")) {
                    // 미선택
                } else if (activityMode == 21) {
                    // 처리 없음
                } else if (activityMode == 22) {
                    // The dialog is opened before leaving; onStop closes it once the next activity
                    // covers this one.
                    ebellProgress.isProgress(true, mypoint.getString(R.string.ebell_super_detail_info_move));

                    Intent intent = new Intent(mypoint, EbellSuperListDetail.class);
                    intent.putExtra("supercode", supercodetext.getText());
                    intent.putExtra("activitymode", activityMode);
                    startActivity(intent);

                } else if (activityMode == 23) {
                    ebellProgress.isProgress(true, mypoint.getString(R.string.ebell_super_detail_video_info_move));

                    Intent intent = new Intent(mypoint, StartTabView.class);
                    // In mode 23 the code travels through shared preferences under
                    // EBELL_OK_SELECT_SUPERCODE instead of as an intent extra, and the screen is
                    // started for a result with request code 911.
                    SharedPreference.putSharedPreference(mypoint, "EBELL_OK_SELECT_SUPERCODE", supercodetext.getText().toString());
                    startActivityForResult(intent, 911);

                } else if (activityMode == 26) {
                    ebellProgress.isProgress(true, mypoint.getString(R.string.ebell_iot_main_info_move));

                    Intent intent = new Intent(mypoint, EbellIotMain.class);
                    intent.putExtra("supercode", supercodetext.getText());
                    startActivity(intent);


                }
            }
        });

        // First load; the same method runs again when the search icon is tapped or after a
        // successful refresh with index 7.
        getSuperList();
    }

    @Override
    protected void onResume() {
        // Whenever a client exists it is cleared, and a new one is then built, so every resume
        // works with a freshly created Retrofit client.
        EbellUtilCheck.RestAPI restAPI;
        restAPI = EbellUtilCheck.RestAPI.getInstance();
        if (restAPI.restApitClient != null) {
            restAPI = EbellUtilCheck.RestAPI.getInstance();
            restAPI.restApitClient = null;
        }
        restAPI = EbellUtilCheck.RestAPI.getInstance();
        restAPI.createRetrofit();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Closing here keeps the dialog from outliving the visible screen, including a dialog
        // opened just before starting another activity.
        if (ebellProgress != null) ebellProgress.close();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The singleton's client is cleared here; getSuperList and updateAccessToken rebuild it
        // when they find it null.
        EbellUtilCheck.RestAPI restAPI;
        restAPI = EbellUtilCheck.RestAPI.getInstance();
        if (restAPI.restApitClient != null) {
            restAPI = EbellUtilCheck.RestAPI.getInstance();
            restAPI.restApitClient = null;
        }

        if (ebellProgress != null) ebellProgress.close();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void getSuperList() {
        try {
            // Stored in the field so that every callback path that closes the dialog uses the same
            // message.
            dlgMsg = mypoint.getString(R.string.ebell_searching);
            ebellProgress.isProgress(true, dlgMsg);

            EbellUtilCheck.RestAPI restAPI = EbellUtilCheck.RestAPI.getInstance();
            // The client can be null after the lifecycle methods clear it, so it is rebuilt before
            // the service is used.
            if (restAPI.restApitClient == null) {
                restAPI = EbellUtilCheck.RestAPI.getInstance();
                restAPI.createRetrofit();
            }

            // Authorization value is the token type, a space, then the access token: type "T" and
            // token "X" give "T X".
            String tokenString = EbellUtilCheck.RestAPI.tokenType + " " + EbellUtilCheck.RestAPI.token;

            restAPI = EbellUtilCheck.RestAPI.getInstance();
            // enqueue returns at once; the result arrives in one of the two callbacks, which
            // Retrofit on Android delivers on the main thread, so they can touch the views
            // directly.
            restAPI.retrofitExService.getSuperList(tokenString, EbellUtilCheck.RestAPI.loginOkId).enqueue(new Callback<EbellUtilCheck.Res_SuperList>() {
                @Override
                public void onResponse(Call<EbellUtilCheck.Res_SuperList> call, Response<EbellUtilCheck.Res_SuperList> response) {

                    EbellUtilCheck.Res_SuperList mContent = response.body();
                    // The status comes from the raw HTTP response. Only the 200 branch reads
                    // mContent, since Retrofit leaves body() null for error codes.
                    int status = response.raw().code();
                    if (status == 200) {
                        // An empty result clears the rows already in the adapter, updates the
                        // count and shows a toast. populateList is not called.
                        if (mContent.mDatalist.size() > 0) {
                            populateList(mContent);
                        } else {
                            // Replacing list and clearing arrayList empties both collections, so
                            // getCount() gives 0 for the label below.
                            adapter.list = new ArrayList<HashMap>();
                            adapter.arrayList.clear();
                            adapter.notifyDataSetChanged();
                            txtCnt.setText(mypoint.getString(R.string.ebell_super_super_cnt) + " " + adapter.getCount() + " 건");
                            ebellProgress.isProgress(false, dlgMsg);
                            Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.ebell_user_search_nodata), Toast.LENGTH_SHORT);
                        }

                        // Every branch cancels the call once its response has been handled.
                        call.cancel();
                    } else if (status == 400) {
                        Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT);
                        call.cancel();

                    } else if (status == 401) {
                        // 토큰 만료: 갱신 후 목록 재조회
                        call.cancel();
                        // Index 7 tells updateAccessToken to repeat this list request after a
                        // successful refresh.
                        updateAccessToken(7);
                    } else {
                        Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT);
                        call.cancel();
                    }

                    // For a 401 this closes the dialog before the refresh finishes; after a
                    // successful refresh getSuperList opens it again.
                    if (status != 200) {
                        ebellProgress.isProgress(false, dlgMsg);
                    }
                }

                @Override
                public void onFailure(Call<EbellUtilCheck.Res_SuperList> call, Throwable t) {
                    // Runs when no usable response arrives, for example on a network error; the
                    // dialog is closed and a server error toast is shown.
                    ebellProgress.isProgress(false, dlgMsg);
                    Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_server), Toast.LENGTH_SHORT);
                    call.cancel();
                }
            });

        } catch (IllegalArgumentException e) {
            Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(), Toast.LENGTH_SHORT);
            ebellProgress.isProgress(false, dlgMsg);
        } catch (Exception e) {
            Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(), Toast.LENGTH_SHORT);
            ebellProgress.isProgress(false, dlgMsg);
        }
    }

    /**
     * reCallIdx names the request to repeat after the token is renewed; only 7, the list fetch, is
     * handled here.
     */
    public void updateAccessToken(final int reCallIdx) {
        try {
            EbellUtilCheck.RestAPI restAPI = EbellUtilCheck.RestAPI.getInstance();
            if (restAPI.restApitClient == null) {
                restAPI = EbellUtilCheck.RestAPI.getInstance();
                restAPI.createRetrofit();
            }

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("userid", EbellUtilCheck.RestAPI.loginOkId);
            // The device key is nonceGbn followed directly by did, with no separator.
            jsonObject.addProperty("devicekey", EbellUtilCheck.nonceGbn + EbellUtilCheck.did);

            // This request sends the refresh token, not the access token, with the same "type
            // token" layout.
            String tokenString = EbellUtilCheck.RestAPI.tokenType + " " + EbellUtilCheck.RestAPI.tokenRefresh;

            restAPI = EbellUtilCheck.RestAPI.getInstance();
            restAPI.retrofitExService.updateToken(tokenString, jsonObject).enqueue(new Callback<EbellUtilCheck.Res_TokenUpdate>() {
                @Override
                public void onResponse(Call<EbellUtilCheck.Res_TokenUpdate> call, Response<EbellUtilCheck.Res_TokenUpdate> response) {

                    EbellUtilCheck.Res_TokenUpdate mContent = response.body();
                    int status = response.raw().code();
                    if (status == 200) {
                        // The new values are stored before getSuperList runs, so the reload builds
                        // its header from what setToken recorded.
                        EbellUtilCheck.setToken(mypoint, mContent.getResultAccessToken(),
                                mContent.getResultTokenType(),
                                mContent.getResultExpires(),
                                mContent.getResultRefreshToken());

                        call.cancel();

                        if (reCallIdx == 7) {
                            getSuperList();
                        }
                    } else if (status == 400) {
                        // A 400 from the refresh gives no toast; the check below still closes the
                        // dialog.
                        call.cancel();
                    } else {
                        Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT);
                        call.cancel();
                    }

                    // This runs after every token response except a success with index 7, where the
                    // reload has reopened the dialog and closes it when it finishes.
                    if (status != 200 || reCallIdx != 7) {
                        ebellProgress.isProgress(false, dlgMsg);
                    }
                }

                @Override
                public void onFailure(Call<EbellUtilCheck.Res_TokenUpdate> call, Throwable t) {
                    ebellProgress.isProgress(false, dlgMsg);
                    Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_server), Toast.LENGTH_SHORT);
                    call.cancel();
                }
            });

        } catch (IllegalArgumentException e) {
            Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(), Toast.LENGTH_SHORT);
            ebellProgress.isProgress(false, dlgMsg);
        } catch (Exception e) {
            Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(), Toast.LENGTH_SHORT);
            ebellProgress.isProgress(false, dlgMsg);
        }
    }

    /**
     * Turns each entry into a map with keys First, Second and Third for code, name and owner. Both
     * adapter collections end up with the full set before the current query is applied.
     */
    private void populateList(EbellUtilCheck.Res_SuperList mContent) {
        try {
            // Repeats the caller's size check. If the list is empty, only the count label is
            // updated here.
            if (mContent.mDatalist.size() > 0) {

                adapter.list = new ArrayList<HashMap>();
                adapter.list.clear();

                for (int i = 0; i < mContent.mDatalist.size(); i++) {

                    String getSuperCode = mContent.mDatalist.get(i).getConv_code();
                    String getSuperName = mContent.mDatalist.get(i).getConv_name();
                    String getSuperOwner = mContent.mDatalist.get(i).getConv_owner();

                    HashMap hmap = new HashMap();
                    hmap.put("First", getSuperCode);
                    hmap.put("Second", getSuperName);
                    hmap.put("Third", getSuperOwner);
                    adapter.list.add(hmap);
                }

                // arrayList is refilled with a copy of every row, so a later filter with shorter
                // text can bring rows back.
                adapter.arrayList.clear();
                adapter.arrayList.addAll(adapter.list);

                // Reapplies the typed query, so a reload from the search icon keeps showing only
                // matching rows; with "A1" typed and 20 rows loaded, only the matches stay
                // visible.
                if (txtSearch.length() > 0) {
                    adapter.filter(txtSearch.getText().toString());
                }

                adapter.notifyDataSetChanged();
                ebellProgress.isProgress(false, dlgMsg);
            }
            // Written after any filtering, so the number matches the visible rows.
            txtCnt.setText(mypoint.getString(R.string.ebell_super_super_cnt) + " " + adapter.getCount() + " 건");
        } catch (NullPointerException e) {
            // Exceptions are reported as a toast with the exception's text and are not rethrown.
            Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(), Toast.LENGTH_SHORT);
        } catch (IllegalStateException e) {
            Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(), Toast.LENGTH_SHORT);
        } catch (Exception e) {
            Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(), Toast.LENGTH_SHORT);
        }
    }


    /**
     * Must run after setContentView and before onCreate uses any of these fields; findViewById
     * returns null for views not in the inflated layout.
     */
    private void initInflate() {
        layoutMain = findViewById(R.id.layoutMain);
        btn_logout = findViewById(R.id.btn_logout);
        btn_back = findViewById(R.id.btn_back);
        txtCnt = findViewById(R.id.txtCnt);
        txtSearch = findViewById(R.id.txtSearch);
        lview = findViewById(R.id.listview);
        text_title = findViewById(R.id.text_title);
    }

}
