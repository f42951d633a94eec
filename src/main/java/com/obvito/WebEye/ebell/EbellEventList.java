/*
 * Shows a searchable list of events for the code passed in the launching intent, limited to a date
 * range that the user can change. onCreate wires up the views, fills the range with yesterday and
 * today as yyyy-MM-dd, and calls getEventList. getEventList sends the token, code and both dates
 * through the shared RestAPI client and hands a non-empty result to populateList. populateList
 * rebuilds the adapter's lists as First/Second maps. Typing in the search box only filters rows
 * that were already loaded. A 401 reply leads to updateAccessToken, which stores new tokens and
 * runs getEventList again.
 */
package com.obvito.WebEye.ebell;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obvito.WebEye.R;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.onMyClickListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EbellEventList extends Activity {
    /**
     * Self-reference used as the Context inside the anonymous listeners and callbacks below, where
     * plain this would mean the listener object.
     */
    protected EbellEventList mypoint = this;
    private static final String TAG = "EbellEventList";
    ArrayList<HashMap> list;
    EbellListviewAdapter adapter = null;
    /**
     * Created in onCreate and cleared in onResume. setPopupCarender creates a fresh instance on
     * each call to seed the picker with the current date.
     */
    Calendar calender = null;
    private ImageButton btn_logout = null;
    private ImageButton btn_back = null;
    private Button btnSuperInfo = null;
    private Button btnUserInfo = null;
    private Button btnEventInfo = null;
    private LinearLayout layoutBottomBar = null;
    private ListView lview = null;
    private EditText txtSearch = null;
    private TextView txtCnt = null;
    private EditText edtSuperOpenDateFrom = null;
    private EditText edtSuperOpenDateTo = null;
    /**
     * Progress-dialog message. It is set when a search starts and passed again each time the
     * dialog is hidden.
     */
    private String dlgMsg = "";
    private int activityMode = -1;

    /**
     * Read from the "supercode" extra in onCreate. It is sent with every event search and
     * forwarded to both screens opened from the bottom buttons.
     */
    private String superCode = "";

    /**
     * Progress dialog shared by the search and token-refresh flows. onStop and onDestroy close it.
     */
    private EbellUtilCheck.statusProgress ebellProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ebell_event_list);
        // Must exist before getEventList runs at the end of onCreate, because that call shows the
        // dialog at once.
        ebellProgress = new EbellUtilCheck.statusProgress(mypoint);
        calender = Calendar.getInstance();

        // Binds every view field. It must run before any of the listeners below are attached to
        // them.
        initInflate();

        superCode = getIntent().getStringExtra("supercode");

        // Places the search icon in the field. The touch listener below treats the right-hand
        // padding area as that icon.
        EbellUtilCheck.editWithIcon(mypoint, txtSearch, R.drawable.unit_add_search, 25);

        adapter = new EbellListviewAdapter(this, list);
        lview.setAdapter(adapter);

        EbellUtilCheck.editWithIcon(mypoint, edtSuperOpenDateFrom, R.drawable.timeselector, 23);
        EbellUtilCheck.editWithIcon(mypoint, edtSuperOpenDateTo, R.drawable.timeselector, 23);

        Date nowdate = Calendar.getInstance().getTime();

        // The three formatters each take the same nowdate, so year, month and day all describe one
        // instant. MM and dd already give two digits.
        SimpleDateFormat simpleDateFormatYear = new SimpleDateFormat("yyyy", Locale.getDefault());
        String year = simpleDateFormatYear.format(nowdate);

        SimpleDateFormat simpleDateFormatMonth = new SimpleDateFormat("MM", Locale.getDefault());
        String month = simpleDateFormatMonth.format(nowdate);

        SimpleDateFormat simpleDateFormatDay = new SimpleDateFormat("dd", Locale.getDefault());
        String day = simpleDateFormatDay.format(nowdate);

        String beforeDay = "";

        if (month.length() == 1) {
            month = "0" + month;
        }

        if (day.length() == 1) {
            day = "0" + day;
        }

                try {
                    beforeDay = prvDate(year + month + day);                            //원하는 날짜(시작일, 마지막 날과 상관 없이 하루 전 날짜로 반환)
                    // prvDate returns yyyyMMdd. Splitting it at offsets 4 and 6 turns it into the
                    // yyyy-MM-dd form that the date fields use.
                    beforeDay =  beforeDay.substring(0, 4) + "-" + beforeDay.substring(4, 6) + "-" + beforeDay.substring(6, 8);
                } catch (ParseException e) {
                    // If parsing fails, beforeDay stays empty, so the From field starts blank and
                    // the first search sends that empty text.
                    e.printStackTrace();
                }

        // The default range runs from yesterday through today. It uses the same yyyy-MM-dd form
        // that the date picker writes.
        edtSuperOpenDateFrom.setText(beforeDay);
        edtSuperOpenDateTo.setText(year + "-" + month + "-" + day);

        // The tag string only decides which title the picker dialog shows.
        editTextEventAdd(edtSuperOpenDateFrom, "edtSuperOpenDateFrom");
        editTextEventAdd(edtSuperOpenDateTo, "edtSuperOpenDateTo");

        txtSearch.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Filtering works only on rows already held by the adapter. No server request is
                // made while typing.
                adapter.filter(text);

                // The counter is rebuilt after each edit from adapter.getCount(), so it follows
                // the filtered result.
                txtCnt.setText(mypoint.getString(R.string.ebell_event_cnt) + " " + String.valueOf(adapter.getCount()) + " 건");
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }
        });

        txtSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Touching the search icon at the right edge starts a search
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The icon sits in the right padding, so a release at x ≥ width − total right
                    // padding counts as an icon tap. For example, width 600 with padding 80
                    // triggers from x = 520. Returning true consumes that touch.
                    if (event.getX() >= (txtSearch.getWidth() - txtSearch.getTotalPaddingRight())) {
                        getEventList();
                        return true;
                    }
                }

                // Any other touch returns false, so normal cursor placement and editing still
                // happen.
                return false;
            }
        });

        txtSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // There is no action check, so this runs for both the press and the release of
                // Enter. Returning false lets the field still process the key itself.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        if (txtSearch != null && txtSearch.isFocusable()) {
                            EbellUtilCheck.hideKeyboard(mypoint, txtSearch);
                        }
                        break;
                }

                return false;
            }
        });

        btn_logout.setOnClickListener(new onMyClickListener() {
            @Override
            public void OnRelease() {

            }

            @Override
            public void onClick(View v) {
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

        btnSuperInfo.setOnClickListener(new onMyClickListener() {
            @Override
            public void OnRelease() {

            }

            @Override
            public void onClick(View v) {
                // Opens the detail screen with activitymode 22. finish() removes this screen, so
                // back does not return here.
                Intent intent = new Intent(mypoint, EbellSuperListDetail.class);
                intent.putExtra("supercode", superCode);
                intent.putExtra("activitymode", 22);
                startActivity(intent);
                finish();
            }
        });

        btnUserInfo.setOnClickListener(new onMyClickListener() {
            @Override
            public void OnRelease() {

            }

            @Override
            public void onClick(View v) {
                Intent intent;
                // Passes the logged-in id, the "ADMIN" context and the code under the key
                // "superCode" with a capital C. Then this screen finishes.
                intent = new Intent(mypoint, EbellSmsAuth.class);
                intent.putExtra("userid", EbellUtilCheck.RestAPI.loginOkId);
                intent.putExtra("context", "ADMIN");
                intent.putExtra("superCode", superCode);
                startActivity(intent);
                finish();
            }
        });

        btnEventInfo.setOnClickListener(new onMyClickListener() {
            @Override
            public void OnRelease() {

            }

            @Override
            public void onClick(View v) {

            }
        });

        // The first search runs immediately with the default yesterday-to-today range.
        getEventList();
    }

    @Override
    protected void onResume() {
        // Any existing client is dropped and createRetrofit is called again on every resume, so
        // requests after a resume use a newly built client.
        EbellUtilCheck.RestAPI.getInstance();
        if (EbellUtilCheck.RestAPI.restApitClient != null) {
            EbellUtilCheck.RestAPI.getInstance();
            EbellUtilCheck.RestAPI.restApitClient = null;
        }

        EbellUtilCheck.RestAPI.getInstance();
        EbellUtilCheck.RestAPI.createRetrofit();

        // For this auth value the bottom bar is hidden. Nothing in this class makes it visible
        // again.
        if (EbellUtilCheck.RestAPI.loginOkIdAuth.equals("3004")) {
            if (layoutBottomBar != null) {
                layoutBottomBar.setVisibility(View.GONE);
            }
        }

        // Clearing this does not affect the picker, because setPopupCarender assigns a new
        // instance before reading it.
        if (calender != null) {
            calender = null;
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        // Closes the dialog when the screen stops being visible, so a pending request does not
        // leave it up over another screen.
        if (ebellProgress != null) {
            ebellProgress.close();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared client on destroy. getEventList and updateAccessToken recreate it when
        // they find it null.
        EbellUtilCheck.RestAPI.getInstance();
        if (EbellUtilCheck.RestAPI.restApitClient != null) {
            EbellUtilCheck.RestAPI.getInstance();
            EbellUtilCheck.RestAPI.restApitClient = null;
        }

        if (ebellProgress != null) {
            ebellProgress.close();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Reads both date fields as plain text and sends them unchecked, so a From later than To
     * reaches the server as typed. The reply is handled asynchronously in the callback.
     */
    public void getEventList() {
        try {
            dlgMsg = mypoint.getString(R.string.ebell_searching);
            // Shows the dialog. The response branches, the failure callback and the catch blocks
            // each hide it, except the non-empty 200 path, which leaves that to populateList.
            ebellProgress.isProgress(true, dlgMsg);

            EbellUtilCheck.RestAPI.getInstance();
            // Lazily rebuilds the client if onDestroy or another path set it to null.
            if (EbellUtilCheck.RestAPI.restApitClient == null) {
                EbellUtilCheck.RestAPI.getInstance();
                EbellUtilCheck.RestAPI.createRetrofit();
            }

            // Builds the header value as token type, a space, then the access token.
            String token = EbellUtilCheck.RestAPI.tokenType + " " + EbellUtilCheck.RestAPI.token;
            String searchDateFrom = edtSuperOpenDateFrom.getText().toString();
            String searchDateTo = edtSuperOpenDateTo.getText().toString();

            EbellUtilCheck.RestAPI.getInstance();
            Call<EbellUtilCheck.Res_EventList> getCon;
            // enqueue sends the call on a background thread. Retrofit delivers onResponse and
            // onFailure on the Android main thread, so the views can be touched there.
            getCon = EbellUtilCheck.RestAPI.retrofitExService.getEventSearch(token, superCode, searchDateFrom, searchDateTo);

            getCon.enqueue(new Callback<EbellUtilCheck.Res_EventList>() {
                @Override
                public void onResponse(Call<EbellUtilCheck.Res_EventList> call, Response<EbellUtilCheck.Res_EventList> response) {
                    EbellUtilCheck.Res_EventList resource = response.body();
                    // Branches on the raw HTTP status. The body is only read inside the 200
                    // branch, where Retrofit has parsed it.
                    int resCode = response.raw().code();

                    if (resCode == 200) {
                        if (resource.mDatalist.size() > 0) {
                            populateList(resource);
                        } else {
                            // An empty result clears both adapter lists, so rows from an earlier
                            // search do not remain, and the counter drops to 0.
                            if (adapter != null && adapter.list != null && adapter.arrayList != null) {
                                adapter.list.clear();
                                adapter.arrayList.clear();

                                txtCnt.setText(mypoint.getString(R.string.ebell_event_cnt) + " " + String.valueOf(adapter.getCount()) + " 건");
                                adapter.notifyDataSetChanged();
                            }

                            ebellProgress.isProgress(false, dlgMsg);

                            Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.ebell_user_search_nodata), 0);
                        }

                        call.cancel();
                    } else if (resCode == 400) {
                        Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_400), 0);

                        call.cancel();
                    } else if (resCode == 401) {
                        // A 401 starts a refresh with code 10, which tells updateAccessToken to
                        // run this search again afterwards.
                        call.cancel();
                        updateAccessToken(10);
                    } else {
                        Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_500), 0);

                        call.cancel();
                    }

                    // For a 401 this closes the dialog while the refresh is pending. The retried
                    // getEventList then opens it again.
                    if (resCode != 200) {
                        ebellProgress.isProgress(false, dlgMsg);
                    }
                }

                @Override
                public void onFailure(Call<EbellUtilCheck.Res_EventList> call, Throwable t) {
                    // Reached on network errors or when the reply cannot be converted.
                    ebellProgress.isProgress(false, dlgMsg);

                    Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_server), 0);

                    call.cancel();
                }
            });
        } catch (IllegalArgumentException e) {
            // These catch exceptions thrown while building or enqueuing the request, before any
            // callback runs.
            Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(), 0);
            ebellProgress.isProgress(false, dlgMsg);
        } catch (Exception e) {
            Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(), 0);
            ebellProgress.isProgress(false, dlgMsg);
        }
    }

    /**
     * reCallIdx picks the request to repeat after a successful refresh. Only 10 is handled, and it
     * reruns getEventList. Any other value just refreshes.
     */
    public void updateAccessToken(final int reCallIdx) {
        try {
            EbellUtilCheck.RestAPI.getInstance();
            if (EbellUtilCheck.RestAPI.restApitClient == null) {
                EbellUtilCheck.RestAPI.getInstance();
                EbellUtilCheck.RestAPI.createRetrofit();
            }

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("userid", EbellUtilCheck.RestAPI.loginOkId);
            // Sends the login id and a device key formed by joining nonceGbn and did.
            jsonObject.addProperty("devicekey", EbellUtilCheck.nonceGbn + EbellUtilCheck.did);

            // The refresh token goes in the header here, not the access token used by
            // getEventList.
            String token = EbellUtilCheck.RestAPI.tokenType + " " + EbellUtilCheck.RestAPI.tokenRefresh;
            EbellUtilCheck.RestAPI.getInstance();
            Call<EbellUtilCheck.Res_TokenUpdate> getCon;
            getCon = EbellUtilCheck.RestAPI.retrofitExService.updateToken(token, jsonObject);

            getCon.enqueue(new Callback<EbellUtilCheck.Res_TokenUpdate>() {
                @Override
                public void onResponse(Call<EbellUtilCheck.Res_TokenUpdate> call, Response<EbellUtilCheck.Res_TokenUpdate> response) {
                    EbellUtilCheck.Res_TokenUpdate resource = response.body();
                    int resCode = response.raw().code();

                    if (resCode == 200) {
                        // Hands the new access token, type, expiry and refresh token to setToken
                        // before any retry is started.
                        EbellUtilCheck.setToken(mypoint, resource.getResultAccessToken(), resource.getResultTokenType(), resource.getResultExpires(), resource.getResultRefreshToken());

                        call.cancel();

                        // Retry the request that failed with 401
                        if (reCallIdx == 10) {
                            getEventList();
                        }
                    } else if (resCode == 400) {
                        // A 400 reply shows no message. The check below still closes the dialog.
                        call.cancel();
                    } else {
                        Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error), 0);

                        call.cancel();
                    }
                    // Skipped after a successful refresh with a retry, so the dialog reopened by
                    // the retried getEventList stays up until that request finishes.
                    if (resCode != 200 || reCallIdx != 10) {
                        ebellProgress.isProgress(false, dlgMsg);
                    }
                }

                @Override
                public void onFailure(Call<EbellUtilCheck.Res_TokenUpdate> call, Throwable t) {
                    // The dialog is closed here, and no retry is attempted after a transport
                    // failure.
                    ebellProgress.isProgress(false, dlgMsg);

                    Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_server), 0);

                    call.cancel();
                }
            });
        } catch (IllegalArgumentException e) {
            Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(), 0);
            ebellProgress.isProgress(false, dlgMsg);
        } catch (Exception e) {
            Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(), 0);
            ebellProgress.isProgress(false, dlgMsg);
        }
    }

    /**
     * Turns the reply into row maps: First holds the event name and Second holds the event time.
     * Each search replaces the list with a new ArrayList rather than merging into the old one.
     */
    private void populateList(EbellUtilCheck.Res_EventList mResource) {
        String strName = "", strPhone = "";

        try {
            // getEventList only calls this with a non-empty list, so this block runs on every call
            // from there.
            if (mResource.mDatalist.size() > 0) {
                adapter.list = new ArrayList<>();
                adapter.list.clear();

                for (int i = 0; i < mResource.mDatalist.size(); i++) {
                    strName = mResource.mDatalist.get(i).getEvent_name();
                    strPhone = mResource.mDatalist.get(i).getEvent_time();

                    HashMap<String, String> temp = new HashMap<>();
                    temp.put("First", strName);
                    temp.put("Second", strPhone);
                    adapter.list.add(temp);
                }

                // Copies the row references into arrayList, so the two lists remain separate
                // containers with the same rows.
                adapter.arrayList.clear();
                adapter.arrayList.addAll(adapter.list);

                // Re-applies the current search text, so new results appear already filtered,
                // matching what the box shows.
                if (txtSearch.length() > 0) {
                    adapter.filter(txtSearch.getText().toString());
                }

                adapter.notifyDataSetChanged();

                // Success path of a search: the dialog opened in getEventList is closed here.
                ebellProgress.isProgress(false, dlgMsg);
            }

            // The counter uses getCount() after the optional filter, so it shows filtered rows,
            // not the total received.
            txtCnt.setText(mypoint.getString(R.string.ebell_event_cnt) + " " + String.valueOf(adapter.getCount()) + " 건");
        } catch (NullPointerException e) {
            // Errors here only produce a toast with the exception text.
            Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(), 0);
        } catch (IllegalStateException e) {
            Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(), 0);
        } catch (Exception e) {
            Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(), 0);
        }
    }

    private void initInflate() {
        // Every lookup must succeed before onCreate attaches listeners, because each field is used
        // without a null check.
        btn_logout = findViewById(R.id.btn_logout);
        btn_back = findViewById(R.id.btn_back);
        btnSuperInfo = findViewById(R.id.btnSuperInfo);
        btnUserInfo = findViewById(R.id.btnUserInfo);
        btnEventInfo = findViewById(R.id.btnEventInfo);
        layoutBottomBar = findViewById(R.id.layoutBottomBar);

        txtCnt = findViewById(R.id.txtCnt);
        txtSearch = findViewById(R.id.txtSearch);
        lview = findViewById(R.id.listview);
        edtSuperOpenDateFrom = findViewById(R.id.edtSuperOpenDateFrom);
        edtSuperOpenDateTo = findViewById(R.id.edtSuperOpenDateTo);
    }

    private void editTextEventAdd(final EditText obj, final String tag) {
        // A plain click and a tap on the calendar icon both open the picker. The tag only selects
        // the title, and unknown tags do nothing.
        obj.setOnClickListener(new onMyClickListener() {
            @Override
            public void OnRelease() {

            }

            @Override
            public void onClick(View v) {
                if (tag.equals("edtSuperOpenDateFrom")) {
                    setPopupCarender(obj, mypoint.getString(R.string.ebell_event_from));
                } else if (tag.equals("edtSuperOpenDateTo")) {
                    setPopupCarender(obj, mypoint.getString(R.string.ebell_event_to));
                }
            }
        });

        obj.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Touching the calendar icon at the right edge opens the date picker
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Uses the same right-padding hit test as the search field. Returning true
                    // stops the touch from also reaching the click listener.
                    if (event.getX() >= (obj.getWidth() - obj.getTotalPaddingRight())) {
                        if (tag.equals("edtSuperOpenDateFrom")) {
                            setPopupCarender(obj, mypoint.getString(R.string.ebell_event_from));
                        } else if (tag.equals("edtSuperOpenDateTo")) {
                            setPopupCarender(obj, mypoint.getString(R.string.ebell_event_to));
                        }

                        return true;
                    }
                }

                return false;
            }
        });
    }

    private void setPopupCarender(final EditText obj, String listName) {
        // The picker always starts at today's date, not at the date already in the field.
        calender = Calendar.getInstance();

        DatePickerDialog dlg = new DatePickerDialog(mypoint, android.R.style.Theme_Holo_Light_Dialog_MinWidth, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                try {
                    String strYear = String.valueOf(year);
                    // DatePicker months are zero-based, so picking the third month gives 2, which
                    // becomes "3" and is padded to "03".
                    String strMonth = String.valueOf(monthOfYear + 1);
                    String strDay = String.valueOf(dayOfMonth);

                    if (strMonth.length() == 1) {
                        strMonth = "0" + strMonth;
                    }

                    if (strDay.length() == 1) {
                        strDay = "0" + strDay;
                    }

                    // Writes only the field text. A new search starts only from the search icon.
                    obj.setText(strYear + "-" + strMonth + "-" + strDay);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DATE));

        if (!dlg.isShowing()) {
            // Back and outside taps do not dismiss the dialog, so it closes only through its own
            // buttons.
            dlg.setCancelable(false);
            dlg.setTitle(listName);
            // Hides the calendar grid and leaves only the spinner controls.
            dlg.getDatePicker().setCalendarViewShown(false);
            dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dlg.show();
        }
    }

    private String prvDate(String todayStr) throws ParseException {
        // Parses with the default time zone. Calendar.add rolls over month and year borders, so
        // the first day of a month gives the last day of the previous one. Input that cannot be
        // parsed throws ParseException, which onCreate catches.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(format.parse(todayStr));
        cal.add(Calendar.DATE, -1);

        return format.format(cal.getTime());
    }
}
