package com.obvito.WebEye;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;
import com.google.gson.JsonObject;
import com.obvito.WebEye.ebell.EbellUtilCheck;
import com.obvito.WebEye.ebell.EbellUtilCheck.RestAPI;
import com.obvito.WebEye.kpsmodule.KpsLogin;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WebEye extends Activity implements DiscoveryInterface
, DragAndDropListView.DragListener, DragAndDropListView.DropListener{

	/**
	 * Reference to this activity used inside the anonymous callbacks.
	 */
	public WebEye mypoint = this;
	private UnitDbAdapter dbAdapter;

	public boolean isRefresh = false;

	/**
	 * -1 means no unit is pending cloud registration. Any other value must be a valid index into
	 * arrUnitData when setWespCloud runs.
	 */
	private int kps_deletePosition = -1;
	private String kps_name = "";
	private int kps_selectUnitIdx = -1;

	private String dlgMsg = "";
	private String selected_superCode = "";

	/**
	 * Static, so the list is shared by every instance. All the selection indices in this class
	 * refer into it.
	 */
	public static ArrayList<unitData> arrUnitData = new ArrayList<unitData>();
	
	private String ebell_serial = "";
	private String ebell_name = "";
	private int ebell_selectUnitIdx = -1;
	private String ebell_atoken = "";
	private String ebell_rtoken = "";

    private EbellUtilCheck.statusProgress ebellProgress;
	
	InputMethodManager inputMethodManager;

	private void setServerNameUpdate(){

		try{
			unitData uData = arrUnitData.get(kps_selectUnitIdx);
			
			Cursor c = dbAdapter.fetchNote(Long.parseLong(uData.dbId));
			
			if(uData.dbId != null && c != null ){
				// Every column is copied back from the current row except column 2, which is
				// replaced with kps_name. The row is found by dbId, so only the name changes.
				dbAdapter.updateNote(Long.parseLong(uData.dbId),
						c.getString(1),
						kps_name,
						c.getString(3),
						c.getString(4),
						c.getString(5),
						c.getString(6),
						c.getString(7),
						c.getString(8),
						c.getString(9), 
						c.getString(10), 
						c.getString(11), 
						c.getString(12), 
						c.getString(13),
						c.getString(14), 
						c.getString(15), 
						c.getString(16), 
						c.getString(17), 
						c.getString(18), 
						c.getString(19), 
						c.getString(20));
			}
			
		    // The toast and list refresh run even when the cursor was null and no row was updated.
		    Toast.makeText(getApplicationContext(),mypoint.getString(R.string.kps_update_ok), Toast.LENGTH_SHORT).show();
		    isRefresh = true;
		    refreshList(true, true);

		}catch(IndexOutOfBoundsException e){
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();

		}catch(Exception e){
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();

		}
	}

	// Registers the pending unit with the cloud on a background thread
	public void setWespCloud(){

		// These catches only cover creating and starting the thread. Exceptions inside run() are
		// printed there and never reach the user.
		try{
			new Thread(new Runnable(){
				@Override
				public void run() {
					try{
						if(kps_deletePosition != -1){
							unitData uData = arrUnitData.get(kps_deletePosition);
							// The position is consumed before the network work starts, so a later
							// call without a newly set position only logs instead of registering
							// the same unit again.
							kps_deletePosition = -1;

							JWespWebEyeConfigControl control = new JWespWebEyeConfigControl(uData.str_id, uData.str_pw,
									uData.str_ip, uData.num_port, uData.istls);
							control.cloudReg();
							control.disconnect();

						}else{
							Log.e("WebEye(UnitList)", "not registration.");
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}).start();

		}catch(IndexOutOfBoundsException e){
			e.printStackTrace();

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void setServerNameUpdate_ebell(){

		try{
			unitData uData = arrUnitData.get(ebell_selectUnitIdx);
			
			Cursor c = dbAdapter.fetchNote(Long.parseLong(uData.dbId));
			
			if(uData.dbId != null && c != null ){
				dbAdapter.updateNote(Long.parseLong(uData.dbId),
						c.getString(1),
						ebell_name,
						c.getString(3),
						c.getString(4),
						c.getString(5),
						c.getString(6),
						c.getString(7),
						c.getString(8),
						c.getString(9), 
						c.getString(10), 
						c.getString(11), 
						c.getString(12), 
						c.getString(13),
						c.getString(14), 
						c.getString(15), 
						c.getString(16), 
						c.getString(17), 
						c.getString(18), 
						c.getString(19), 
						c.getString(20));
			}
			
		    Toast.makeText(getApplicationContext(),mypoint.getString(R.string.kps_update_ok), Toast.LENGTH_SHORT).show();
		    isRefresh = true;
		    refreshList(true, true);

		}catch(IndexOutOfBoundsException e){
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();

		}catch(Exception e){
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();

		}
	}

    /**
     * Starts the nonce-then-login chain. callidx names the request to resume after login: 0
     * reloads the unit list and 1 resends the rename. Only 0 refreshes the list on failure. The
     * progress dialog opened here stays up through the chain and is closed on each error path.
     */
    public void reqNonce_ebell(final int callidx){

        try{
            dlgMsg = mypoint.getString(R.string.kps_reconnect_msg);
            ebellProgress.isProgress(true, dlgMsg);

            if(RestAPI.getInstance().restApitClient == null) RestAPI.getInstance().createRetrofit();
            // Cleared first so a nonce from an earlier exchange is not left in place if this
            // request fails.
            EbellUtilCheck.resNonce = "";

            JsonObject params = new JsonObject();
            params.addProperty("devicekey", EbellUtilCheck.nonceGbn + EbellUtilCheck.did);

            RestAPI.getInstance().retrofitExService.nonce(params).enqueue(new Callback<EbellUtilCheck.Res_OneBody>() {

                @Override
                public void onResponse(Call<EbellUtilCheck.Res_OneBody> call, Response<EbellUtilCheck.Res_OneBody> response) {
                    EbellUtilCheck.Res_OneBody res = response.body();
                    int iRet = response.raw().code();

                    if(iRet == 200){
                        EbellUtilCheck.resNonce = res.getResultDetail();
                        call.cancel();
                        // The progress dialog is left open, because reqLogin_ebell or the request
                        // it resumes still has to run.
                        reqLogin_ebell(callidx);

                    }else{
                        ebellProgress.isProgress(false, dlgMsg);
                        if(callidx == 0) refreshList(false, true);
                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    }
                }

                @Override
                public void onFailure(Call<EbellUtilCheck.Res_OneBody> call, Throwable t) {
                    ebellProgress.isProgress(false, dlgMsg);
                    if(callidx == 0) refreshList(false, true);
                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                    call.cancel();
                }
            });

        }catch (IllegalArgumentException e){
            ebellProgress.isProgress(false, dlgMsg);
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            ebellProgress.isProgress(false, dlgMsg);
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    public void reqLogin_ebell(final int callidx){

        // Credentials saved from the last login. Both default to an empty string when none were
        // stored.
        final String reLoginId = SharedPreference.getSharedPreference(mypoint, "EBELL_LAST_LOGIN_ID", "");
        final String reLoginPw = SharedPreference.getSharedPreference(mypoint, "EBELL_LAST_LOGIN_PW", "");

        try{

            if(RestAPI.getInstance().restApitClient == null) RestAPI.getInstance().createRetrofit();

            JsonObject params = new JsonObject();
            params.addProperty("userid", reLoginId);
            params.addProperty("password", EbellUtilCheck.sendPass64Encrypt(reLoginPw));
            params.addProperty("devicekey", EbellUtilCheck.nonceGbn + EbellUtilCheck.did);

            RestAPI.getInstance().retrofitExService.login(params).enqueue(new Callback<EbellUtilCheck.Res_Login>(){

                @Override
                public void onResponse(Call<EbellUtilCheck.Res_Login> call, Response<EbellUtilCheck.Res_Login> response) {
                    EbellUtilCheck.Res_Login res = response.body();
                    int iRet = response.raw().code();

                    if(iRet == 200){
                        EbellUtilCheck.setSaveLoginInfo(mypoint, reLoginId, reLoginPw, res.getResultAdminCompany(), res.getResultAdminAuth(),
                                res.getResultConvCode(), res.getResultVideoCheck(), res.getResultAdminCheck());
                        EbellUtilCheck.setToken(mypoint, res.getResultAccessToken(), res.getResultTokenType(),
                                res.getResultExpires(), res.getResultRefreshToken());

                        // token
                        ebell_atoken = RestAPI.tokenType + " " + RestAPI.token;
                        // Header values are built from the RestAPI fields read right after
                        // setToken, joining type and token with one space: type "T" and token "X"
                        // give "T X". ebell_atoken is the value the unit-list and rename requests
                        // send.
                        ebell_rtoken = RestAPI.tokenType + " " + RestAPI.tokenRefresh;

                        call.cancel();

                        // Any callidx other than 0 or 1 stops here with nothing resumed.
                        if(callidx == 0){
                            getUnitList_ebell();
                        }else if(callidx == 1){
                            setDvrName_ebell();
                        }

                    }else if(iRet == 400){
                        // 400 and 401 are handled the same way: the saved credentials are
                        // rejected, so the user is sent to KpsLogin to log in again.
                        ebellProgress.isProgress(false, dlgMsg);
                        if(callidx == 0) refreshList(false, true);
                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_login_rewind_error), Toast.LENGTH_LONG).show();
                        call.cancel();

                        Intent intent = new Intent(WebEye.this, KpsLogin.class);
                        intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
                        startActivity(intent);

                    }else if(iRet == 401){
                        ebellProgress.isProgress(false, dlgMsg);
                        if(callidx == 0) refreshList(false, true);
                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_login_rewind_error), Toast.LENGTH_LONG).show();
                        call.cancel();

                        Intent intent = new Intent(WebEye.this, KpsLogin.class);
                        intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
                        startActivity(intent);

                    }else if(iRet == 423){
                        // 423 Locked: no action

                    }else{
                        ebellProgress.isProgress(false, dlgMsg);
                        if(callidx == 0) refreshList(false, true);
                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    }
                }

                @Override
                public void onFailure(Call<EbellUtilCheck.Res_Login> call, Throwable t) {
                    ebellProgress.isProgress(false, dlgMsg);
                    if(callidx == 0) refreshList(false, true);
                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                    call.cancel();
                }
            });
        }catch (IllegalArgumentException e){
            ebellProgress.isProgress(false, dlgMsg);
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            ebellProgress.isProgress(false, dlgMsg);
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

	/**
	 * Loads the server's unit list into the local database. With no access token it goes through
	 * reqNonce_ebell(0), whose successful login calls back into this method.
	 */
	private void getUnitList_ebell(){

		try{
			
			// NoToken
			if(RestAPI.token.equals("")){
				reqNonce_ebell(0);
				return;
			}

			if(RestAPI.getInstance().restApitClient == null) RestAPI.getInstance().createRetrofit();
			RestAPI.getInstance().retrofitExService.getUnitList(ebell_atoken, selected_superCode).enqueue(new Callback<EbellUtilCheck.Res_UnitList>() {

				@Override
				public void onResponse(Call<EbellUtilCheck.Res_UnitList> call, Response<EbellUtilCheck.Res_UnitList> response) {
					EbellUtilCheck.Res_UnitList res = response.body();
					int iRet = response.raw().code();

					if (iRet == 200) {
						Log.d("WebEye(UnitList)", "mDatalist.size() " + res.mDatalist.size());

						if(res.mDatalist.size() > 0){
							EbellUtilCheck.UnitRestore(res, dbAdapter, mypoint);
							
						}else{
							Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_empty_list), Toast.LENGTH_SHORT).show();
							
							// Auth 3004 keeps the stored unit list even when the server returns
							// none. Every other account has it cleared.
							if(RestAPI.loginOkIdAuth.equals("3004") == false) EbellUtilCheck.DeleteDb(dbAdapter, mypoint);
							refreshList(true, false);
						}
						
						ebellProgress.isProgress(false, dlgMsg);
						call.cancel();
						
					}else if(iRet == 400){
                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
                        call.cancel();
						
						// accounts with auth 3004 keep their stored unit list
						if(RestAPI.loginOkIdAuth.equals("3004") == false) EbellUtilCheck.DeleteDb(dbAdapter, mypoint);
						refreshList(false, true);
						
					}else if(iRet == 401){
						call.cancel();
						// An expired token is renewed with index 0, the same one the unit-list
						// path passes to reqNonce_ebell.
						updateAccessToken_ebell(0);

					}else if(iRet == 500){
                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
                        call.cancel();

                        // accounts with auth 3004 keep their stored unit list
                        if(RestAPI.loginOkIdAuth.equals("3004") == false) EbellUtilCheck.DeleteDb(dbAdapter, mypoint);

                        refreshList(false, true);

                    }else{
						Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
						call.cancel();
						
						if(RestAPI.loginOkIdAuth.equals("3004") == false) EbellUtilCheck.DeleteDb(dbAdapter, mypoint);
						refreshList(false, true);
					}
				}

				@Override
				public void onFailure(Call<EbellUtilCheck.Res_UnitList> call, Throwable t) {
					Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
					call.cancel();
					
					EbellUtilCheck.DeleteDb(dbAdapter, mypoint);
					refreshList(false, true);
				}
			});

		}catch (IllegalArgumentException e){
			refreshList(false, true);
			e.printStackTrace();
			
		}catch (Exception e){
			refreshList(false, true);
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends ebell_name for ebell_serial to the server. ebell_selectUnitIdx must point at the same
	 * unit in arrUnitData, since a 200 reply writes the name into that unit's local row.
	 */
	public void setDvrName_ebell(){

		try{
			
			// NoToken
			if(RestAPI.token.equals("")){
				// Index 1 makes the login chain call this method again once a token exists.
				reqNonce_ebell(1);
				return;
			}

			// restApitClient = null
			if(RestAPI.getInstance().restApitClient == null) RestAPI.getInstance().createRetrofit();
			
			// loginId = null
			if(RestAPI.loginOkId == null || RestAPI.loginOkId.equals("")) EbellUtilCheck.setLoginInfo(mypoint);

			JsonObject params = new JsonObject();
			params.addProperty("serial", ebell_serial);
			params.addProperty("unit_name", ebell_name);
			RestAPI.getInstance().retrofitExService.changeName(ebell_atoken, params).enqueue(new Callback<EbellUtilCheck.Res_Api>() {

				@Override
				public void onResponse(Call<EbellUtilCheck.Res_Api> call, Response<EbellUtilCheck.Res_Api> response) {
					EbellUtilCheck.Res_Api res = response.body();
					int iRet = response.raw().code();

					if (iRet == 200) {
						setServerNameUpdate_ebell();
						
					}else if(iRet == 400){ 
						Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();

					}else if(iRet == 401){
						updateAccessToken_ebell(1);
						
					}else if(iRet == 500){
                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();

                    }else{
						Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
					}
					// Runs for every status code, so each branch above only reports the result.
					call.cancel();
				}

				@Override
				public void onFailure(Call<EbellUtilCheck.Res_Api> call, Throwable t) {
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

	private void editDvrName_ebell(){

		final EditText editText = new EditText(mypoint);
		editText.setText(ebell_name);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		editText.setSingleLine(true);

		FrameLayout container = new FrameLayout(mypoint);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// 40 dp in pixels for the current screen: at density 2.0 this is 80 px on every side.
		int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f, getResources().getDisplayMetrics() );
		params.leftMargin = margin;
		params.rightMargin = margin;
		params.topMargin = margin;
		params.bottomMargin = margin;
		editText.setLayoutParams(params);
		container.addView(editText);

		editText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Posted so the keyboard request runs after the view is attached.
				// inputMethodManager must already be set when focus changes.
				editText.post(new Runnable(){
					@Override
					public void run() {
						inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
					}
				});
			}
		});

		editText.requestFocus();

		// Not cancelable, so only the OK or Cancel buttons close it.
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.icon_ebell)
		.setTitle(mypoint.getString(R.string.kps_update_unit_name))
		.setView(container)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The text is not trimmed, so only a completely empty name is refused. The dialog
				// still closes and the rename is not sent.
				if(editText.getText().toString().equals("")){
					Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_add_unit_name), Toast.LENGTH_SHORT).show();

				}else{
					ebell_name = editText.getText().toString();
					setDvrName_ebell();
				}
			}

		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})

		.setCancelable(false)

		.create()
		.show();
	}

}
