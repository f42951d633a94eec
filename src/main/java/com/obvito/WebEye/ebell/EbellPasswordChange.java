package com.obvito.WebEye.ebell;

import static com.obvito.WebEye.ebell.EbellUtilCheck.did;
import static com.obvito.WebEye.ebell.EbellUtilCheck.nonceGbn;
import static com.obvito.WebEye.ebell.EbellUtilCheck.setToken;
import static com.obvito.WebEye.ebell.EbellUtilCheck.RestAPI.loginOkId;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.obvito.WebEye.R;
import com.obvito.WebEye.SharedPreference;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.onMyClickListener;
import com.obvito.WebEye.ebell.EbellUtilCheck.Res_Fail;
import com.obvito.WebEye.ebell.EbellUtilCheck.Res_TokenUpdate;
import com.obvito.WebEye.ebell.EbellUtilCheck.RestAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EbellPasswordChange extends Activity {

	private final static String TAG = "EBELL_PW_RESET";
	/**
	 * The activity itself, used as the Context inside the anonymous listeners and callbacks, where
	 * this would refer to the listener.
	 */
	protected EbellPasswordChange mypoint = this;

	//Elements
	EditText txtpw = null;
	EditText txtpw2 = null;
	Button btnok = null;
	Button btncancel = null;

	/**
	 * True while both fields show plain text and the open-eye icon is displayed; each tap on the
	 * icon flips it.
	 */
	private boolean bEye = false;
	/**
	 * Login ID sent as "userid" in the request body; read from the launching intent in onCreate.
	 */
	private String userid = "";
	/**
	 * Selects the endpoint: exactly "Temp" uses changePwTemp, any other value uses changePw. If
	 * the extra is missing this stays null, and the equals check in the OK handler throws; the
	 * catch there only prints it.
	 */
	private String change_index = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ebell_password_change);
		
		txtpw = (EditText)findViewById(R.id.txtpw);
		txtpw2 = (EditText)findViewById(R.id.txtpw2);
		btnok = (Button)findViewById(R.id.btnok);
		btncancel = (Button)findViewById(R.id.btncancel);
		
		final Drawable ic_pw = this.getResources().getDrawable(R.drawable.eye_slash);
		final Drawable ic_pw_on = this.getResources().getDrawable(R.drawable.eye);
		// Both icons are 25dp converted to pixels. setBounds is required because
		// setCompoundDrawables draws with the bounds already set on the drawable.
		int w = EbellUtilCheck.dpToPx(mypoint, 25);
		int h = EbellUtilCheck.dpToPx(mypoint, 25);	
		ic_pw.setBounds(0, 0, w, h);		
		ic_pw_on.setBounds(0, 0, w, h);

		txtpw2.setCompoundDrawables(null, null, ic_pw, null);
		// Reacts only to ACTION_UP inside the right padding area that holds the icon. For example,
		// a 300px-wide field with 60px total right padding reacts when x >= 240. Every other touch
		// returns false, so normal cursor placement and typing still work.
		txtpw2.setOnTouchListener(new View.OnTouchListener() {					
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				if (event.getAction()==MotionEvent.ACTION_UP) {
					if (event.getX() >= txtpw2.getWidth()-txtpw2
							.getTotalPaddingRight()) {
						if(!bEye){
							bEye = true;							
							txtpw2.setCompoundDrawables(null, null, ic_pw_on, null);
							// Both fields switch together, although only the second field carries
							// the icon.
							txtpw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
									InputType.TYPE_CLASS_TEXT);
							txtpw2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
									InputType.TYPE_CLASS_TEXT);						
						}else{
							bEye = false;							
							txtpw2.setCompoundDrawables(null, null, ic_pw, null);
							txtpw.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
									InputType.TYPE_CLASS_TEXT);
							txtpw2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
									InputType.TYPE_CLASS_TEXT);							
						}
						// After the input type changes, the cursor is placed at the end of each
						// field's text.
						txtpw.setSelection(txtpw.getText().length());
						txtpw2.setSelection(txtpw2.getText().length());
						return true;
					}
				}
				return false;
			}
		});
		
		Intent intent = getIntent();
		userid = intent.getStringExtra("userid");
		change_index = intent.getStringExtra("change_index");

		//취소
		btncancel.setOnClickListener(new onMyClickListener(){
			@Override
			public void OnRelease() {}
			@Override
			public void onClick(View v) {
				loginMenuShow();
			}			
		});
		
		//확인
		btnok.setOnClickListener(new onMyClickListener(){
			@Override
			public void OnRelease() {}
			@Override
			public void onClick(View v) {
				
				// On a mismatch, focus moves to the second field, a toast is shown and no request
				// is sent. Two empty fields count as equal and pass this check.
				if(!txtpw.getText().toString().equals(txtpw2.getText().toString())){
					txtpw2.setFocusableInTouchMode(true);
					txtpw2.requestFocus();
					Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_pass_dup), Toast.LENGTH_SHORT).show();
					return;
				}				
				
				try {
										
					// A client is created only if none exists, for example after another screen's
					// onDestroy set it to null.
					RestAPI.getInstance();
					if (RestAPI.restApitClient == null) {
						RestAPI.getInstance();
						RestAPI.createRetrofit();
					}
					
					// Header value is the token type, a space, then the access token; a type "T"
					// and token "abc" give "T abc".
					String tokenAccess = RestAPI.tokenType + " " + RestAPI.token;
					
					JsonObject jsonObject = new JsonObject();
					jsonObject.addProperty("userid", userid);
					jsonObject.addProperty("password", EbellUtilCheck.sendPass64Encrypt(txtpw.getText().toString()));

					final Call<Res_Fail> callUserPwUpdate;
					
					if (change_index.equals("Temp")) {
						RestAPI.getInstance();
						callUserPwUpdate = RestAPI.retrofitExService.changePwTemp(tokenAccess, jsonObject);
					} else {
						RestAPI.getInstance();
						callUserPwUpdate = RestAPI.retrofitExService.changePw(tokenAccess, jsonObject);
					}
					
					callUserPwUpdate.enqueue(new Callback<Res_Fail>() {						
						@Override
						public void onResponse(Call<Res_Fail> call, Response<Res_Fail> response) {
							
							Res_Fail res_fail = response.body();
							// The branch is chosen from the raw HTTP code. The body is read only
							// in the 201 case, so other codes do not depend on it being present.
							int statusCode = response.raw().code();

							if (statusCode == 200) {
								
								Utility.showToast(mypoint, Gravity.CENTER,mypoint.getString(R.string.ebell_user_password_change_ok_msg), Toast.LENGTH_SHORT);
								call.cancel();
								//데이터 확인 후 로그인 화면으로 이동
								loginMenuShow();
							} else if (statusCode==400) {
								
								Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT);
								call.cancel();
								
							} else if (statusCode==401) {
								
								call.cancel();
								// After a successful refresh, index 15 makes updateAccessToken
								// click OK again. The match check and the request then run once
								// more with the new token.
								updateAccessToken(15);
								
							} else if (statusCode==201) {
								
								// A 201 carries a result message, compared after toUpperCase
								// against three known texts. Any other message shows no toast.
								String resultMessage = res_fail.getResultMsg();
								
								call.cancel();
								
								if (resultMessage.toUpperCase().equals("PASSWORD ERROR")) {
									Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.ebell_password_error), Toast.LENGTH_SHORT);
								}
								else if (resultMessage.toUpperCase().equals("SAME PASSWORD")) {
									Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.ebell_password_same_error), Toast.LENGTH_SHORT);
								}
								else if (resultMessage.toUpperCase().equals("SAME PATTERN")) {
									Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.ebell_password_pattern_error), Toast.LENGTH_SHORT);
								}

							} else if (statusCode==500) {

								Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT);
								call.cancel();
							}
						}
						
						@Override
						public void onFailure(Call<Res_Fail> call, Throwable t) {
							// Network or parsing failure: a generic server-error toast is shown
							// and the user stays on this screen.
							Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.kps_error_server), Toast.LENGTH_SHORT);
							call.cancel();
						}
					});
					
				} catch(IllegalArgumentException ex) {
					// Errors raised while building the request are printed only; the user sees no
					// message.
					ex.printStackTrace();
				} catch(Exception ex) {
					ex.printStackTrace();
				}				
			}			
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onResume() {
		RestAPI.getInstance();
		if (RestAPI.restApitClient != null) {
			RestAPI.getInstance();
			RestAPI.restApitClient = null;
		}
		RestAPI.getInstance();
		RestAPI.createRetrofit();
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		RestAPI.getInstance();
		if (RestAPI.restApitClient != null) {
			RestAPI.getInstance();
			RestAPI.restApitClient = null;
		}
		
		super.onDestroy();
	}
		
	@Override	
    public void onBackPressed() {
		// Starts the login screen and finishes this one, then lets the default back handling run
		// as well.
		loginMenuShow();
		super.onBackPressed();
	}
	
	/**
	 * Sends the refresh token in the header, along with the login ID and a device key made by
	 * joining nonceGbn and did. On 200 it saves the returned tokens, and if reCallIdx is 15 it
	 * repeats the password request.
	 */
	public void updateAccessToken(final int reCallIdx) {
		
		try {
			
			RestAPI.getInstance();
			if (RestAPI.restApitClient == null) {
				RestAPI.getInstance();
				RestAPI.createRetrofit();
			}
			
			JsonObject tokenObject = new JsonObject();
			tokenObject.addProperty("userid", loginOkId);
			tokenObject.addProperty("devicekey", nonceGbn+did);
			String tokenAccess = RestAPI.tokenType + " " + RestAPI.tokenRefresh;
			
			RestAPI.getInstance();
			RestAPI.retrofitExService.updateToken(tokenAccess, tokenObject).enqueue(new Callback<Res_TokenUpdate>() {						
				@Override
				public void onResponse(Call<Res_TokenUpdate> call, Response<Res_TokenUpdate> response) {
					Res_TokenUpdate res_tokenfail = response.body();
					int statusCode = response.raw().code();
					
					if (statusCode == 200) {
						// Stores the new access token, type, expiry and refresh token. This must
						// happen before the re-click so the retried request builds its header from
						// the new values.
						setToken(mypoint, res_tokenfail.getResultAccessToken(), res_tokenfail.getResultTokenType(),
								res_tokenfail.getResultExpires(), res_tokenfail.getResultRefreshToken());
						call.cancel();
						//재처리 필요한 콜 수행
						if (reCallIdx==15) {
							btnok.callOnClick();
						}						
					} else if (statusCode==400) {
						// A 400 from the refresh is dropped without a message, and the password
						// request is not repeated.
						call.cancel();
					} else {
						Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT);
						call.cancel();
					}
				}
				
				@Override
				public void onFailure(Call<Res_TokenUpdate> call, Throwable t) {
					Utility.showToast(mypoint, Gravity.CENTER, mypoint.getString(R.string.kps_error_server), Toast.LENGTH_SHORT);
					call.cancel();
				}
			});			
			
		} catch(IllegalArgumentException ex) {
			// Exceptions here are shown to the user as a bottom toast holding the exception text.
			Utility.showToast(mypoint, Gravity.BOTTOM, ex.toString(), Toast.LENGTH_SHORT);
		} catch(Exception ex) {
			Utility.showToast(mypoint, Gravity.BOTTOM, ex.toString(), Toast.LENGTH_SHORT);
		}
	}
	
	//로그인 화면으로 이동
	private void loginMenuShow() {
		
		// Both auto-login flags default to false when unset and are passed to EbellLogin. finish
		// removes this screen from the back stack.
		boolean user_ebell_autoflag = SharedPreference.getBooleanSharedPreference(mypoint, "EBELL_AUTO_LOGIN", false);
		boolean user_ebell_autoflag_idpw = SharedPreference.getBooleanSharedPreference(mypoint, "EBELL_AUTO_SAVEID", false);
    	
		Intent intent = new Intent(mypoint, EbellLogin.class);
		intent.putExtra("ebell_autoflag", user_ebell_autoflag);
		intent.putExtra("ebell_autoflagidpw", user_ebell_autoflag_idpw);
		startActivity(intent);
    	finish();
	}
}
