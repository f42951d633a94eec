/*
 * Shows the users registered under a supercode, fetched from a REST service, in a searchable list,
 * with buttons that open the supervisor, event, add-user and user-detail screens. onCreate binds
 * the views, reads the intent extras, attaches the adapter and wires the listeners; onResume
 * rebuilds the shared Retrofit client and calls getUserList. getUserList sends the request with
 * the stored token, hands a non-empty 200 result to populateList, and on 401 calls
 * updateAccessToken(2), which stores fresh tokens and calls getUserList again. The progress dialog
 * ebellProgress and its message dlgMsg are shared by these calls: the fetch opens the dialog and
 * each response branch closes it.
 */
package com.obvito.WebEye.ebell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.obvito.WebEye.R;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.onMyClickListener;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EbellUserCareList extends Activity {
	protected EbellUserCareList mypoint = this;

	private static final String TAG = EbellUserCareList.class.getSimpleName();
	/**
	 * Passed to the adapter when it is created but never assigned in this class; the rows shown
	 * come from adapter.list and adapter.arrayList, which populateList fills.
	 */
	ArrayList<HashMap> list;
	EbellListviewAdapter adapter = null;

	private ImageButton btn_logout = null;
	private ImageButton btn_back = null;
	private EditText txtSearch = null;
	private TextView txtCnt = null;
	private LinearLayout layoutMain = null;
	private ListView lview = null;

	private Button btnSuperInfo = null;
	private Button btnUserInfo = null;
	private Button btnEventInfo = null;
	private Button btnAddUser = null;
	private LinearLayout layoutBottomBar = null;

	private EbellUtilCheck.statusProgress ebellProgress;
	/**
	 * Set by getUserList and reused in every later isProgress(false, ...) call, including those in
	 * the token-refresh callbacks.
	 */
	private String dlgMsg = "";

	/**
	 * Read from the "activitymode" extra, and -1 when the extra is absent.
	 */
	private int activityMode = -1;
	/**
	 * Read from the "supercode" extra; it is sent with every user-list request and passed on to
	 * each screen this one opens.
	 */
	private String superCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);   //제목줄 없애기
		setContentView( R.layout.ebell_user_care_list );

		ebellProgress = new EbellUtilCheck.statusProgress(mypoint);

		// Must run before the listener setup below, because each listener is attached through a
		// view field that this call assigns.
		initInflate();

		Intent i = getIntent();
		superCode = i.getStringExtra("supercode");
		activityMode = i.getIntExtra("activitymode", -1);

		// Places the search icon inside the field; the touch listener below treats a tap on that
		// icon area as a search command.
		EbellUtilCheck.editWithIcon(mypoint, txtSearch, R.drawable.unit_add_search, 25);
		adapter = new EbellListviewAdapter(this, list);
		lview.setAdapter(adapter);

		txtSearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				
				adapter.filter(text);
				// The count reflects the filtered rows, so three matches show the label followed
				// by " 3 건".
				txtCnt.setText(mypoint.getString(R.string.ebell_user_search_cnt) + " " + String.valueOf(adapter.getCount()) + " 건");
			}
		});

		txtSearch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A release whose x lies in the right padding, where the icon is drawn, counts as
				// a tap on the icon: with width 600 and total right padding 80, any x of 520 or
				// more reloads the list. Returning true consumes that tap; other touches fall
				// through to the field.
				if ((event.getAction() == MotionEvent.ACTION_UP) &&
						(event.getX() >= (txtSearch.getWidth() - txtSearch.getTotalPaddingRight()))) {

					getUserList();
					return true;
				}

				return false;
			}
		});

		txtSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter only hides the keyboard. Returning false lets the field handle the key as
				// usual.
				if(keyCode == KeyEvent.KEYCODE_ENTER) {
					if(txtSearch != null && txtSearch.isFocusable()) {
						EbellUtilCheck.hideKeyboard(mypoint, txtSearch);
					}
				}
				return false;
			}
		});

		btn_logout.setOnClickListener(new onMyClickListener() {
			@Override
			public void onClick(View view) {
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

		btnSuperInfo.setOnClickListener(new onMyClickListener() {
			@Override
			public void onClick(View v) {
					// Mode 22 goes with the supercode, and finish() removes this screen so it is
					// not left on the back stack.
					Intent usrlist = new Intent(mypoint, EbellSuperListDetail.class);
					usrlist.putExtra("supercode", superCode);
					usrlist.putExtra("activitymode", 22);
					startActivity(usrlist);
					finish();
			}

			@Override
			public void OnRelease() {}
		});

		btnUserInfo.setOnClickListener(new onMyClickListener() {
			@Override
			public void onClick(View v) {

			}

			@Override
			public void OnRelease() {}
		});

		btnEventInfo.setOnClickListener(new onMyClickListener() {
			@Override
			public void onClick(View v) {
				// Only the supercode is passed on, and this screen is finished as well.
				Intent eventlist = new Intent(mypoint, EbellEventList.class);
				eventlist.putExtra("supercode", superCode);
				startActivity(eventlist);
				finish();
			}

			@Override
			public void OnRelease() {}
		});

		btnAddUser.setOnClickListener(new onMyClickListener() {
			@Override
			public void onClick(View v) {
				// An empty select_userid with mode 24 opens the detail screen with no user
				// selected. This screen is not finished, so onResume reloads the list when the
				// user comes back.
				Intent addusr = new Intent(mypoint, EbellUserCareListDetail.class);
				addusr.putExtra("supercode", superCode);
				addusr.putExtra("select_userid", "");
				addusr.putExtra("activitymode", 24);
				startActivity(addusr);
			}

			@Override
			public void OnRelease() {}
		});

		lview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// FirstText holds the "First" value that populateList stores, which is the user
				// id. Rows with an empty id are ignored.
				TextView txtvTemp = (TextView) view.findViewById(R.id.FirstText);

				if (!txtvTemp.getText().equals("")) {
					// This dialog is closed by onStop once the detail screen covers this one.
					ebellProgress.isProgress(true, mypoint.getString(R.string.ebell_user_admin_move_msg));

					Intent usrdetail = new Intent(mypoint, EbellUserCareListDetail.class);
					usrdetail.putExtra("supercode", superCode);
					usrdetail.putExtra("select_userid", txtvTemp.getText().toString());
					usrdetail.putExtra("activitymode", 25);
					startActivity(usrdetail);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// Clears the static client on every resume and then builds Retrofit again, so getUserList
		// always finds a client to use.
		EbellUtilCheck.RestAPI.getInstance();
		if(EbellUtilCheck.RestAPI.restApitClient != null) {
			EbellUtilCheck.RestAPI.getInstance();
			EbellUtilCheck.RestAPI.restApitClient = null;
		}
		EbellUtilCheck.RestAPI.getInstance();
		EbellUtilCheck.RestAPI.createRetrofit();
		// When the login authority is "3004", the bottom bar with the navigation and add buttons
		// is hidden.
		if(EbellUtilCheck.RestAPI.loginOkIdAuth.equals("3004")) if (layoutBottomBar != null) layoutBottomBar.setVisibility(View.GONE);

		// Runs on every resume, so the list is refreshed after returning from the add or detail
		// screens.
		getUserList();

		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Closes any dialog left open by the fetch or the item click before the activity stops
		// being visible.
		if(ebellProgress != null) {
			ebellProgress.close();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Drops the shared client when this screen goes away; onResume and the request methods
		// create it again when needed.
		EbellUtilCheck.RestAPI.getInstance();
		if(EbellUtilCheck.RestAPI.restApitClient != null) {
			EbellUtilCheck.RestAPI.getInstance();
			EbellUtilCheck.RestAPI.restApitClient = null;
		}
		if(ebellProgress != null) {
			ebellProgress.close();
		}
		super.onDestroy();
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	/* 전체 사용자 리스트 */
	public void getUserList() {
		// Opens the dialog before the request is queued. Both the response and failure callbacks
		// run after this method has returned.
		try {
			dlgMsg = mypoint.getString(R.string.ebell_searching);
			ebellProgress.isProgress(true, dlgMsg);

			EbellUtilCheck.RestAPI.getInstance();
			if(EbellUtilCheck.RestAPI.restApitClient == null) {
				EbellUtilCheck.RestAPI.getInstance();
				EbellUtilCheck.RestAPI.createRetrofit();
			}

			// The Authorization value is the type and the token joined by a space, so type
			// "Bearer" and token "abc" give "Bearer abc".
			String tmpToken = EbellUtilCheck.RestAPI.tokenType + " " + EbellUtilCheck.RestAPI.token;
			EbellUtilCheck.RestAPI.getInstance();
			EbellUtilCheck.RestAPI.retrofitExService.getUserList( tmpToken, superCode ).enqueue( new Callback<EbellUtilCheck.Res_UserList>() {
				@Override
				public void onResponse( Call<EbellUtilCheck.Res_UserList> call, Response<EbellUtilCheck.Res_UserList> response ) {
					EbellUtilCheck.Res_UserList retVal = response.body();
					int tmpRes = response.raw().code();

					if( tmpRes == 200 ) {
						// A non-empty list goes to populateList, which closes the dialog. An empty
						// list clears both adapter lists, so the count shows 0, then closes the
						// dialog itself and shows a no-data toast.
						if (retVal.mDatalist.size() > 0) {
							populateList(retVal);
						} else {
							adapter.list = new ArrayList<HashMap>();
							adapter.arrayList.clear();
							adapter.notifyDataSetChanged();
							txtCnt.setText(mypoint.getString(R.string.ebell_user_search_cnt) + " " + String.valueOf(adapter.getCount()) + " 건");
							ebellProgress.isProgress(false, dlgMsg);
							Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.ebell_user_search_nodata), 0);
						}
						call.cancel();
					} else if( tmpRes == 400 ) {
						Utility.showToast( mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT );
						call.cancel();
					} else if( tmpRes == 401 ) {
						call.cancel();
						// An expired access token is refreshed with index 2, so a successful
						// refresh runs this request again.
						updateAccessToken(2);
					} else {
						Utility.showToast( mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT );
						call.cancel();
					}
					// Covers every code other than 200, including 401. The retry that follows a
					// refresh opens the dialog again.
					if(tmpRes != 200) ebellProgress.isProgress(false, dlgMsg);
				}

				@Override
				public void onFailure( Call<EbellUtilCheck.Res_UserList> call, Throwable t ) {
					// Reached when no HTTP response arrives, for example when the network or the
					// host is unreachable.
					ebellProgress.isProgress(false, dlgMsg);
					Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_server), 0);
					call.cancel();
				}
			} );
		} catch (IllegalArgumentException e) {
			Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(), 0);
			ebellProgress.isProgress(false, dlgMsg);
		} catch (Exception e) {
			Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(), 0);
			ebellProgress.isProgress(false, dlgMsg);
		}
	}

	/**
	 * Sends the refresh token as the Authorization value, along with the logged-in user id and a
	 * device key. reCallIdx selects the request to repeat after a successful refresh; only 2, the
	 * user list, is handled here.
	 */
	public void updateAccessToken(final int  reCallIdx) {
		try {
			EbellUtilCheck.RestAPI.getInstance();
			if(EbellUtilCheck.RestAPI.restApitClient == null) {
				EbellUtilCheck.RestAPI.getInstance();
				EbellUtilCheck.RestAPI.createRetrofit();
			}

			JsonObject params = new JsonObject();
			params.addProperty("userid", EbellUtilCheck.RestAPI.loginOkId);
			// The device key is nonceGbn and did concatenated with no separator.
			params.addProperty("devicekey", EbellUtilCheck.nonceGbn + EbellUtilCheck.did);

			String tmpToken = EbellUtilCheck.RestAPI.tokenType + " " + EbellUtilCheck.RestAPI.tokenRefresh;
			EbellUtilCheck.RestAPI.getInstance();
			EbellUtilCheck.RestAPI.retrofitExService.updateToken( tmpToken, params ).enqueue( new Callback<EbellUtilCheck.Res_TokenUpdate>() {
				@Override
				public void onResponse( Call<EbellUtilCheck.Res_TokenUpdate> call, Response<EbellUtilCheck.Res_TokenUpdate> response ) {
					EbellUtilCheck.Res_TokenUpdate retVal = response.body();
					int tmpRes = response.raw().code();

					if( tmpRes == 200 ) {
						// Stores the new access token, type, expiry and refresh token, which the
						// next getUserList then reads to build its header.
						EbellUtilCheck.setToken(mypoint, retVal.getResultAccessToken(), retVal.getResultTokenType(), retVal.getResultExpires(), retVal.getResultRefreshToken());
						call.cancel();
						if (reCallIdx == 2) getUserList();
					} else if( tmpRes == 400 ) {
						// A 400 response closes the dialog but shows no message.
						call.cancel();
					} else {
						Utility.showToast( mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT );
						call.cancel();
					}
					// After a successful refresh with index 2 the reloaded list closes the dialog.
					if( tmpRes != 200 || reCallIdx != 2 ) ebellProgress.isProgress(false, dlgMsg);
				}

				@Override
				public void onFailure( Call<EbellUtilCheck.Res_TokenUpdate> call, Throwable t ) {
					ebellProgress.isProgress(false, dlgMsg);
					Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_server), 0);
					call.cancel();
				}
			} );
		} catch (IllegalArgumentException e) {
			Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(), 0);
			ebellProgress.isProgress(false, dlgMsg);
		} catch (Exception e) {
			Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(), 0);
			ebellProgress.isProgress(false, dlgMsg);
		}
	}

	/* 사용자 리스트 만들기 */
	private void populateList(EbellUtilCheck.Res_UserList ja) {
		// Turns each user record into one row map. The row layout reads the keys First to Fifth,
		// and FirstText is the view that holds First.
		try {
			String tmpUserid = "", tmpUsernm = "", tmpAdminChk = "", tmpSmsChk = "", tmpVideoChk = "";
			String tmpAdmin = "", tmpVideo = "", tmpSmsCheck = "";

			if( ja.mDatalist.size() > 0 ) {
				adapter.list = new ArrayList<HashMap>();
				adapter.list.clear();

				for( int p = 0; p < ja.mDatalist.size(); p++ ) {
					tmpUserid = ja.mDatalist.get(p).getResultUserid();
					tmpUsernm = ja.mDatalist.get(p).getResultUsernm();
					tmpAdminChk = ja.mDatalist.get(p).getResultAdminChk();
					tmpSmsChk = ja.mDatalist.get(p).getResultSmsChk();
					tmpVideoChk = ja.mDatalist.get(p).getResultVideoChk();

					// Only the exact string "true" gives the on text. Anything else, such as
					// "True" or "1", gives the off text.
					tmpAdmin = tmpAdminChk.equals("true") ? mypoint.getString(R.string.ebell_user_msg_on) : mypoint.getString(R.string.ebell_user_msg_off);
					tmpSmsCheck = tmpSmsChk.equals("true") ? mypoint.getString(R.string.ebell_user_msg_on) : mypoint.getString(R.string.ebell_user_msg_off);
					tmpVideo = tmpVideoChk.equals("true") ? mypoint.getString(R.string.ebell_user_msg_on) : mypoint.getString(R.string.ebell_user_msg_off);

					HashMap<String, String> temp = new HashMap<String, String>();
					temp.put("First", tmpUserid);
					temp.put("Second", tmpUsernm);
					temp.put("Third", tmpAdmin);
					// The video flag goes under Fourth and the SMS flag under Fifth. So admin
					// "true", sms "false" and video "true" give Third on, Fourth on and Fifth off.
					temp.put("Fourth", tmpVideo);
					temp.put("Fifth", tmpSmsCheck);

					adapter.list.add(temp);
				}

				// arrayList is refilled with the same rows, then the current search text is
				// applied again, so a reload keeps the list narrowed to the query.
				adapter.arrayList.clear();
				adapter.arrayList.addAll(adapter.list);
				if (txtSearch.length() > 0) adapter.filter(txtSearch.getText().toString());
				adapter.notifyDataSetChanged();

				ebellProgress.isProgress(false, dlgMsg);
			}

			// Runs even when the list is empty, so the count label always matches the adapter
			// after each call.
			txtCnt.setText(mypoint.getString(R.string.ebell_user_search_cnt) + " " + String.valueOf(adapter.getCount()) + " 건");

		} catch (NullPointerException e) {
			Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(), 0);
		} catch (IllegalStateException e) {
			Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(), 0);
		} catch (Exception e) {
			Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(), 0);
		}
	}

	/**
	 * Assigns every view field from the layout. onCreate calls it right after setContentView,
	 * before anything reads these fields.
	 */
	private void initInflate() {
		layoutMain = (LinearLayout) findViewById(R.id.layoutMain);
		btn_logout = (ImageButton) findViewById(R.id.btn_logout);
		btn_back = (ImageButton) findViewById(R.id.btn_back);

		txtCnt = (TextView) findViewById(R.id.txtCnt);
		txtSearch = (EditText) findViewById(R.id.txtSearch);
		lview = (ListView) findViewById(R.id.listview);

		layoutBottomBar = (LinearLayout) findViewById(R.id.layoutBottomBar);
		btnSuperInfo = (Button) findViewById(R.id.btnSuperInfo);
		btnUserInfo = (Button) findViewById(R.id.btnUserInfo);
		btnEventInfo = (Button) findViewById(R.id.btnEventInfo);
		btnAddUser = (Button) findViewById(R.id.btnAddUser);
	}
}
