/*
 * Signs a user in through two chained requests: a nonce request and then, only after an HTTP 200,
 * a login request carrying the user ID, the encoded password and the device key. A successful
 * login saves the returned account data and token, then opens a password-change, SMS-auth, tab or
 * main screen. Other failures of either request share one error counter, and reConnectApi restarts
 * from the nonce step until the third failure. Every edit to the ID and password fields is
 * mirrored into shared preferences. One progress dialog, driven by statusProgress, displays
 * whatever the title and msg fields hold when it is shown.
 */
package com.obvito.WebEye.ebell;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obvito.WebEye.ArchiveDbAdapter;
import com.obvito.WebEye.BackPressCloseHandler;
import com.obvito.WebEye.NotiDbAdapter;
import com.obvito.WebEye.R;
import com.obvito.WebEye.SharedPreference;
import com.obvito.WebEye.StartTabView;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.onMyClickListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Ebell_nonce API, Login API 처리 로그인 작업 진행
 */
public class EbellLogin extends Activity {
	private static final String TAG = "EBELL_LOGIN";
	/**
	 * Set to this activity in onCreate and used as the Context in every callback, toast and
	 * preference call below.
	 */
	public static Context mypoint;

	private LinearLayout			layoutTop 								= null;
	EditText 							edtId											= null;
	EditText 							edtPw											= null;
	CheckBox  							chkLogin 									= null;
	CheckBox  							chkSave 									= null;
	Button 								btnLogin 									= null;
	TextView 							txtVersion 								= null;

	//NOTI 정보
	private boolean						ebell_autochk 						= false;
	/**
	 * Read from the launching intent; when true, the stored ID and password are restored into the
	 * fields and auto-login may start.
	 */
	private boolean 					ebell_saveInputIdPw 			= false;
	/**
	 * Chooses StartTabView instead of EbellMain after a normal login and is passed on as the NOTI
	 * extra; onNewIntent refreshes it.
	 */
	private boolean 					ebell_notiflag 						= false;

	// errorcount 설정
	AlertDialog							dialog										= null;
	private boolean 					sendChecker 							= false;
	/**
	 * Shared by nonce and login failures; only reConnectApi resets it, and only when it reaches 3.
	 */
	private int 							loginErrorCount 					= 0;

	BackPressCloseHandler 		backPressHandler;// 뒤로버튼 클릭이벤트 클래스
	InputMethodManager 				inputMethodManager;
	/**
	 * Created lazily by the first statusProgress(false) and reused afterwards, so later calls only
	 * retitle and reshow it.
	 */
	private ProgressDialog 		mdig 											= null;
	/**
	 * msg and title are read by statusProgress when the dialog is shown; failure paths overwrite
	 * them just before calling reConnectApi.
	 */
	private String 						msg 											= "환경 구성중 입니다.";
	private String 						title 										= "서버 접속중..";
	/**
	 * Tracks whether the password is currently shown in plain text; the eye icon tap flips it.
	 */
	private boolean 					bEye 											= false;

	//Last ID/PW
	private String 						lastid										= "";
	private String 						lastpw										= "";

	//Noti DB
	private NotiDbAdapter			notidbAdapter							= null;
	/**
	 * Kept as fields so onDestroy and the catch in deleteNotiData can close whichever adapter was
	 * opened.
	 */
	private ArchiveDbAdapter	notiArchdbAdapter  				= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ebell_login);

		// Must be assigned before dpToPx and the preference calls below, which receive it as their
		// Context.
		mypoint = this;

		//Back Button Handler
		backPressHandler = new BackPressCloseHandler(this);

		//Login UI 변수 연결
		initInflate();

		//Eye(보기)를 위한 아이콘설정
		final Drawable ic_pw = getResources().getDrawable(R.drawable.eye_slash);
		final Drawable ic_pw_on = getResources().getDrawable(R.drawable.eye);
		final int  iconWidth 	= EbellUtilCheck.dpToPx(mypoint,25);
		final int  iconHeight = EbellUtilCheck.dpToPx(mypoint,25);

		//아이콘 사이즈 적용
		ic_pw.setBounds(0, 0, iconWidth, iconHeight);
		ic_pw_on.setBounds(0, 0, iconWidth, iconHeight);
		edtPw.setCompoundDrawables(null, null, ic_pw, null);

		//백그라운드 여부 플래그 flase 설정
		SharedPreference.putSharedPreference(mypoint, "EBELL_NOTI_LOGIN_FLAG", false);

		//노티여부 획득
		Intent intent 								= getIntent();
		ebell_autochk 								= intent.getBooleanExtra("ebell_autoflag",false);
		ebell_saveInputIdPw 					= intent.getBooleanExtra("ebell_autoflagidpw",false);
		ebell_notiflag 								= intent.getBooleanExtra("NOTI",false);

		//Get App version
		try {
			PackageInfo i = getPackageManager().getPackageInfo(getPackageName(), 0);
			txtVersion.setText("Ver " + i.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		//ID PW 입력값 제한(ID 30byte, PW 20byte, KSC5601)
		InputFilter[] FilterArrayID 					= new InputFilter[1];
		FilterArrayID[0] 											= new EbellUtilCheck.ByteLengthFilter(30, "KSC5601", "id");
		edtId.setFilters(FilterArrayID);

		InputFilter[] FilterArrayPW 					= new InputFilter[1];
		FilterArrayPW[0] 											= new EbellUtilCheck.ByteLengthFilter(20, "KSC5601", "pw");
		edtPw.setFilters(FilterArrayPW);

		chkLogin.setChecked(ebell_autochk);
		chkSave.setChecked(ebell_saveInputIdPw);
		// Fetched before the auto-login branch because statusProgress(false) uses it to hide the
		// keyboard, and on the UI thread runOnUiThread runs that code at once.
		inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
		//아이디 저장여부가 설정되어 있다면~
		if(ebell_saveInputIdPw) {
			//최근 ID/PW 설정
			lastid  = SharedPreference.getSharedPreference(mypoint, "EBELL_LAST_LOGIN_ID", "");
			lastpw  = SharedPreference.getSharedPreference(mypoint, "EBELL_LAST_LOGIN_PW", "");
			// These setText calls run before the text watchers are attached further down, so
			// restoring the fields does not write the same values back to preferences.
			edtId.setText(lastid);
			edtPw.setText(lastpw);
			//자동로그인 설정시 바로 로그인
			if(ebell_autochk == true && !lastid.equals("") && !lastpw.equals("") ) {
				statusProgress(false);
				reqNonce();
			}
		}

		edtPw.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// getTotalPaddingRight includes the compound drawable, so only taps over the
					// eye icon count; for example with width 600 and total right padding 90, a tap
					// at x 510 or more toggles visibility.
					if (event.getX() >= (edtPw.getWidth() - edtPw.getTotalPaddingRight())) {
						if(!bEye) {
							bEye = true;
							edtPw.setCompoundDrawables(null, null, ic_pw_on, null);
							edtPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						} else {
							bEye = false;
							edtPw.setCompoundDrawables(null, null, ic_pw, null);
							edtPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
						// Changing the input type can move the cursor, so it is put back at the
						// end of the text.
						edtPw.setSelection(edtPw.getText().length());
						// Returning true consumes the release so an icon tap is not also handled
						// as an ordinary tap on the text.
						return true;
					}
				}
				return false;
			}
		});

		edtId.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable arg0) {
				// The latest ID is stored on every change, whatever the save-ID checkbox says.
				SharedPreference.putSharedPreference(mypoint, "EBELL_LAST_LOGIN_ID", arg0.toString());
			}
		});

		edtPw.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable arg0) {
				SharedPreference.putSharedPreference(mypoint, "EBELL_LAST_LOGIN_PW", arg0.toString());
			}
		});

		//"아이디 저장"옵션 클릭시
		chkSave.setOnClickListener(new onMyClickListener() {
			@Override
			public void onClick(View v) {
				// The save-ID option changes only its preference flag; the field contents are
				// stored by the text watchers regardless.
				if(chkSave.isChecked()) {
					SharedPreference.putSharedPreference(mypoint, "EBELL_AUTO_SAVEID", true);
				} else  {
					SharedPreference.putSharedPreference(mypoint, "EBELL_AUTO_SAVEID", false);
				}
			}
			@Override
			public void OnRelease() { }
		});

		//자동로그인 "자동로그인"옵션 클릭시
		chkLogin.setOnClickListener(new onMyClickListener() {
			@Override
			public void onClick(View v) {
				// Checking auto-login also forces save-ID on, and unchecking it clears both, so
				// auto-login never stays on while save-ID is off.
				if(chkLogin.isChecked()) {
					SharedPreference.putSharedPreference(mypoint, "EBELL_AUTO_LOGIN", true);
					chkSave.setChecked(true);
					SharedPreference.putSharedPreference(mypoint, "EBELL_AUTO_SAVEID", true);
				} else  {
					SharedPreference.putSharedPreference(mypoint, "EBELL_AUTO_LOGIN", false);
					chkSave.setChecked(false);
					SharedPreference.putSharedPreference(mypoint, "EBELL_AUTO_SAVEID", false);
				}
			}
			@Override
			public void OnRelease() { }
		});
		//Login Button Click Listener
		btnLogin.setOnClickListener(new onMyClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog shows whatever title and msg currently hold, which is the setup text
				// until a failure replaces it.
				statusProgress(false);
				reqNonce();
			}
			@Override
			public void OnRelease() { }
		});
	}//end oncreate

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the notification flag is refreshed; the fields and checkboxes keep their current
		// state.
		ebell_notiflag = intent.getBooleanExtra("NOTI",false);
	}
	
	@Override 
	public void onBackPressed() { backPressHandler.onBackPressed(); }
	
	@Override
	protected void onResume() {
		//retrofit generation
		EbellUtilCheck.RestAPI.getInstance();
		// Each resume discards any existing client and builds a new one with createRetrofit, so
		// requests after a resume use a fresh client.
		if(EbellUtilCheck.RestAPI.restApitClient != null){
			// RetrofitExService diposose
			EbellUtilCheck.RestAPI.getInstance();
			EbellUtilCheck.RestAPI.restApitClient = null;
		}
		EbellUtilCheck.RestAPI.getInstance();
		EbellUtilCheck.RestAPI.createRetrofit();
		if(layoutTop != null) {
			layoutTop.setFocusable(true);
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
		EbellUtilCheck.RestAPI.getInstance();
        if(EbellUtilCheck.RestAPI.restApitClient != null){
			// RetrofitExService diposose
			EbellUtilCheck.RestAPI.getInstance();
			EbellUtilCheck.RestAPI.restApitClient = null;
		}
		// The adapters are non-null only if deleteNotiData ran on this activity.
		if(notidbAdapter != null) notidbAdapter.close();
		if(notiArchdbAdapter != null) notiArchdbAdapter.close();
		if(mdig != null) {
			mdig.dismiss();
			mdig = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Starts one login attempt: validates the fields, stores them, clears the saved token and
	 * nonce, then asks for a nonce whose successful response triggers reqLogin.
	 */
	public void reqNonce() {
		try{
			// CheckVaild hides the dialog and shows its own toast on an empty field, so returning
			// here needs no further cleanup.
			if(!CheckVaild()) return;
			SharedPreference.putSharedPreference(mypoint, "EBELL_LAST_LOGIN_ID", edtId.getText().toString());
			SharedPreference.putSharedPreference(mypoint, "EBELL_LAST_LOGIN_PW", edtPw.getText().toString());
			// Empty strings clear the saved token before a new one is requested.
			EbellUtilCheck.setToken(mypoint, "", "", "", "");
			// retrofit null이면 새로 만들기.
			EbellUtilCheck.RestAPI.getInstance();
			if (EbellUtilCheck.RestAPI.restApitClient == null) {
				EbellUtilCheck.RestAPI.getInstance();
				EbellUtilCheck.RestAPI.createRetrofit();
			}
			// The nonce from an earlier attempt is cleared so a failed request cannot leave a
			// stale value in place.
			EbellUtilCheck.resNonce = "";
			// Nonce BODY : "devicekey"
			JsonObject nonceObject 				= new JsonObject();
			// The device key is nonceGbn followed by did, concatenated the same way in the login
			// body.
			nonceObject.addProperty("devicekey", EbellUtilCheck.nonceGbn + EbellUtilCheck.did);
			EbellUtilCheck.RestAPI.getInstance();
			EbellUtilCheck.RestAPI.retrofitExService.nonce(nonceObject).enqueue(new Callback<EbellUtilCheck.Res_OneBody>() {
				@Override
				public void onResponse(Call<EbellUtilCheck.Res_OneBody> call, Response<EbellUtilCheck.Res_OneBody> response) {
					EbellUtilCheck.Res_OneBody resonebody = response.body();
					int code = response.raw().code();
					// Only status 200 continues; its result detail becomes the shared nonce before
					// reqLogin runs.
					if(code == 200) {
						EbellUtilCheck.resNonce = resonebody.getResultDetail();
						call.cancel();
						reqLogin();
					} else {
						call.cancel();
						loginErrorCount++;
						msg = "";
						title = "Fail Message";
						// On the third failure the message becomes kps_serverGetUnit; otherwise
						// the retry count is appended, so the first failure ends with the digit 1.
						if(loginErrorCount == 3) {
							msg = mypoint.getString(R.string.kps_serverGetUnit);
						} else {
							msg = mypoint.getString(R.string.kps_error_500) + mypoint.getString(R.string.kps_trytext) + loginErrorCount;
						}
						reConnectApi(loginErrorCount);
					}
				}
				@Override
				public void onFailure(Call<EbellUtilCheck.Res_OneBody> call, Throwable t) {
					call.cancel();
					loginErrorCount++;
					msg = "";
					title = "Fail Message";
					if(loginErrorCount == 3) {
						msg = mypoint.getString(R.string.kps_serverGetUnit);
					} else {
						// A transport failure gets the retry text without the kps_error_500 prefix
						// that a non-200 status receives.
						msg = mypoint.getString(R.string.kps_trytext) + loginErrorCount;
					}
					reConnectApi(loginErrorCount);
				}
			});
		}catch(IllegalArgumentException e) {
			Utility.showToast(mypoint, 80, e.toString(), 0);
			statusProgress(true);
		} catch(Exception e) {
			Utility.showToast(mypoint, 80, e.toString(), 0);
			statusProgress(true);
		}
	}

	public void reqLogin() {
		try {
			// The fields are checked again because the user can edit them while the nonce request
			// is running.
			if (!CheckVaild()) return;
			try {
				//retrofit null이면 새로 만들기.
				EbellUtilCheck.RestAPI.getInstance();
				if (EbellUtilCheck.RestAPI.restApitClient == null) {
					EbellUtilCheck.RestAPI.getInstance();
					EbellUtilCheck.RestAPI.createRetrofit();
				}
				// Login BODY : "userid", "password", "devicekey"
				JsonObject loginObject 				= new JsonObject();
				loginObject.addProperty("userid", edtId.getText().toString());
				// The password is sent only after sendPass64Encrypt encodes it; the plain text is
				// what goes to setSaveLoginInfo below.
				loginObject.addProperty("password", EbellUtilCheck.sendPass64Encrypt(edtPw.getText().toString()));
				loginObject.addProperty("devicekey", EbellUtilCheck.nonceGbn + EbellUtilCheck.did);
				EbellUtilCheck.RestAPI.getInstance();
				EbellUtilCheck.RestAPI.retrofitExService.login(loginObject).enqueue(new Callback<EbellUtilCheck.Res_Login>() {
					@Override
					public void onResponse(Call<EbellUtilCheck.Res_Login> call, Response<EbellUtilCheck.Res_Login> response) {
						EbellUtilCheck.Res_Login reslogin = response.body();
						int code = response.raw().code();
						if (code == 200) {
							// Runs before the new ID is saved, so it still compares against the
							// previously logged-in ID.
							deleteNotiData();
							EbellUtilCheck.setSaveLoginInfo(mypoint,
										edtId.getText().toString(), edtPw.getText().toString(),
										reslogin.getResultAdminCompany(),
										reslogin.getResultAdminAuth(), reslogin.getResultConvCode(),
										reslogin.getResultVideoCheck(), reslogin.getResultAdminCheck());
							EbellUtilCheck.setToken(mypoint,
										reslogin.getResultAccessToken(),
										reslogin.getResultTokenType(),
										reslogin.getResultExpires(),
										reslogin.getResultRefreshToken());
							call.cancel();
							// The temporary-password case is checked first, so when both flags are
							// "TRUE" the Temp change screen wins; both comparisons ignore case
							// through toUpperCase.
							if (reslogin.getResultTempPw().toUpperCase().equals("TRUE")) {
								Intent intent = new Intent(mypoint, EbellPasswordChange.class);
								intent.putExtra("userid", edtId.getText().toString());
								intent.putExtra("change_index", "Temp");
								startActivity(intent);
								finish();
							} else if (reslogin.getResultPwTimeOver().toUpperCase().equals("TRUE")) {
								Intent intent = new Intent(mypoint, EbellPasswordChange.class);
								intent.putExtra("userid", edtId.getText().toString());
								intent.putExtra("change_index", "NotTemp");
								startActivity(intent);
								finish();
							} else {
								Intent intent = null;
								if (ebell_notiflag) {
									intent = new Intent(mypoint, StartTabView.class);
								} else {
									intent = new Intent(mypoint, EbellMain.class);
								}
								intent.putExtra("NOTI", ebell_notiflag);
								startActivity(intent);
								finish();
							}
						} else if (code == 400) {
							statusProgress(true);
							Utility.showToast(mypoint, 80, mypoint.getString(R.string.kps_input_ap), 0);
							call.cancel();
						} else if (code == 201) {
							String code_msg = reslogin.getResultMsg();
							call.cancel();
							if (code_msg.toUpperCase().equals("LOCKED")) {
								Intent intent = new Intent(mypoint, EbellSmsAuth.class);
								intent.putExtra("userid", edtId.getText().toString());
								intent.putExtra("context", "LOGIN");
								intent.putExtra("superCode", "");
								startActivity(intent);
								finish();
							} else {
								statusProgress(true);
								Utility.showToast(mypoint, 80, code_msg, 0);
							}
						} else {
							// Any other status counts as a failure and retries from the nonce
							// step, exactly like a failed nonce request.
							call.cancel();
							loginErrorCount++;
							msg = "";
							title = "Fail Message";
							if (loginErrorCount == 3) {
								msg = mypoint.getString(R.string.kps_serverGetUnit);
							} else {
								msg = mypoint.getString(R.string.kps_error_500) + mypoint.getString(R.string.kps_trytext) + loginErrorCount;
							}
							reConnectApi(loginErrorCount);
						}
					}
					@Override
					public void onFailure(Call<EbellUtilCheck.Res_Login> call, Throwable t) {
						call.cancel();
						loginErrorCount++;
						msg = "";
						title = "Fail Message";
						if (loginErrorCount == 3) {
							msg = mypoint.getString(R.string.kps_serverGetUnit);
						} else {
							msg = mypoint.getString(R.string.kps_trytext) + loginErrorCount;
						}
						reConnectApi(loginErrorCount);
					}
				});
			} catch (IllegalArgumentException e) {
				Utility.showToast(mypoint, 80, e.toString(), 0);
				statusProgress(true);
			} catch (Exception e) {
				Utility.showToast(mypoint, 80, e.toString(), 0);
				statusProgress(true);
			}
		} catch (Exception e) {
			Utility.showToast(mypoint, 80, e.toString(), 0);
		}
	}

	// 3회 실패 전까지 nonce 요청부터 재시도
	private void reConnectApi(int count) {
		// Shows the dialog with the failure msg and title just set by the caller.
		statusProgress(false);
		// Counts 1 and 2 restart at reqNonce, and 3 resets the counter to 0 and stops, so one
		// cycle makes at most three attempts.
		if (count == 3) {
			// When loginOkId is null or empty, setLoginInfo is called before the checks below read
			// loginOkId, loginOkIdAuth and loginOkIdVideoAuth.
			if (EbellUtilCheck.RestAPI.loginOkId == null || EbellUtilCheck.RestAPI.loginOkId.equals("")) {
				EbellUtilCheck.setLoginInfo(mypoint);
			}
			loginErrorCount = 0;
			// These strings are what the dialog shows the next time statusProgress(false) runs.
			msg = mypoint.getString(R.string.ebell_set_server);
			title = mypoint.getString(R.string.ebell_connect_server);
			// The main screen opens without a server login only when the stored ID equals the
			// typed ID, the stored auth is "3004" and the video flag is "true"; otherwise only the
			// error toast appears.
			if (EbellUtilCheck.RestAPI.loginOkId != null && EbellUtilCheck.RestAPI.loginOkId.equals(edtId.getText().toString()) && EbellUtilCheck.RestAPI.loginOkIdAuth != null && EbellUtilCheck.RestAPI.loginOkIdAuth.equals("3004") &&
					EbellUtilCheck.RestAPI.loginOkIdVideoAuth != null && EbellUtilCheck.RestAPI.loginOkIdVideoAuth.equals("true")) {
				// INFO : 관리자메뉴 관리자 & 영상감시체크 true일시 오프라인 진입
				Utility.showToast(mypoint, 80, mypoint.getString(R.string.kps_error_server), 0);
				statusProgress(true);
				Intent intent = new Intent(mypoint, EbellMain.class);
				startActivity(intent);
				finish();
			} else {
				Utility.showToast(mypoint, 80, mypoint.getString(R.string.kps_error_server), 0);
				statusProgress(true);
			}
		} else {
			reqNonce();
		}
	}

	/**
	 * Passing true hides the dialog; false hides the keyboard for both fields and shows the dialog
	 * with the current title and msg. The work runs through runOnUiThread, so any thread may call
	 * it.
	 */
	private void statusProgress(final boolean bhide) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(bhide) {
					if (mdig != null && mdig.isShowing()) mdig.dismiss();
				} else {
					inputMethodManager.hideSoftInputFromWindow(edtPw.getWindowToken(), 0);
					inputMethodManager.hideSoftInputFromWindow(edtId.getWindowToken(), 0);
					if (mdig == null) {
						mdig = EbellUtilCheck.setupProgressDialog(mypoint);
						mdig.setTitle(title);
						mdig.setMessage(msg);
						if (!mdig.isShowing()) mdig.show();
					} else if (mdig != null) {
						mdig.setTitle(title);
						mdig.setMessage(msg);
						if (!mdig.isShowing()) mdig.show();
					}
				}
			}
		});
	}
	/**
	 * The ID is checked before the password, so only one toast appears and focus goes to the first
	 * empty field.
	 */
	private boolean CheckVaild() {
		//ID
		if(edtId.getText().toString().equals("")) {
			statusProgress(true);
			edtId.setFocusableInTouchMode(true);
			edtId.requestFocus();
			Utility.showToast(mypoint,80, mypoint.getString(R.string.kps_input_admin), 0);
			return false;
		}
		//PW
		if(edtPw.getText().toString().equals("")) {
			statusProgress(true);
			edtPw.setFocusableInTouchMode(true);
			edtPw.requestFocus();
			Utility.showToast(mypoint,80, mypoint.getString(R.string.kps_input_pass), 0);
			return false;
		}
		return true;
	}
	
	/**
	 *  Init UI
	 */
	private void initInflate() {
		edtId 										= (EditText)findViewById(R.id.txtid);
		edtPw 										= (EditText)findViewById(R.id.txtpw);
		chkLogin 									= (CheckBox)findViewById(R.id.chklogin);
		chkSave 									= (CheckBox)findViewById(R.id.chksave);
		btnLogin 									= (Button)findViewById(R.id.btnlogin);
		txtVersion									= (TextView)findViewById(R.id.txtversion);
		// Looked up here so onResume can make it focusable.
		layoutTop 									= (LinearLayout)findViewById(R.id.layoutTop);
	}

	/**
	 * 현재 로그인한 ID로 접속
	 * 다른 로그인 ID 정보를 보여주는 이벤트 차단.
	 */
	private void deleteNotiData() {
		try {
			// Both tables are cleared only when a different ID is logging in; if loginOkId is null
			// the call throws, the catch runs and nothing is cleared.
			if (!EbellUtilCheck.RestAPI.loginOkId.equals(edtId.getText().toString())) {
				// NOTI 수신 데이터 및 아카이빙 테이블 삭제
				notidbAdapter 						= new NotiDbAdapter(mypoint);
				notidbAdapter.open();
				notidbAdapter.clearTable();
				notidbAdapter.close();
				// A 100 millisecond pause separates closing the notification table from opening
				// the archive table.
				Utility.try2SleepMilliSec(100);

				notiArchdbAdapter 				= new ArchiveDbAdapter(mypoint);
				notiArchdbAdapter.open();
				notiArchdbAdapter.clearTable();
				notiArchdbAdapter.close();
			}
		} catch(Exception e) {
			e.printStackTrace();
			// Closes whichever adapter was created if opening or clearing threw partway through.
			if(notidbAdapter != null) notidbAdapter.close();
			if(notiArchdbAdapter != null) notiArchdbAdapter.close();
		}
	}
}
