/*
 * Shows and toggles the guard setting of the device named by the "supercode" intent extra. Each
 * resume rebuilds the REST client and sends two asynchronous Retrofit requests: one for the DVR
 * connection details (serial, id, address, password, port, TLS) and one for the current guard
 * state. A 401 reply makes updateAccessToken fetch new tokens with the refresh token and then
 * repeat the failed request, chosen by a retry index. Tapping the switch starts a worker thread
 * that logs into the DVR and writes the new guard state. The thread reports back through
 * MyHandler, which keeps the switch's new position or restores the last confirmed one in
 * bPrevSwitchValue.
 */
package com.obvito.WebEye.ebell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.obvito.WebEye.JWespWebEyeConfigControl;
import com.obvito.WebEye.R;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.onMyClickListener;
import com.obvito.WebEye.ebell.EbellUtilCheck.RestAPI;
import com.obvito.WebEye.ebell.EbellUtilCheck.Res_DvrStatus;
import com.obvito.WebEye.ebell.EbellUtilCheck.Res_GuardStatus;
import com.obvito.WebEye.ebell.EbellUtilCheck.Res_TokenUpdate;
import com.obvito.WebEye.ebell.EbellUtilCheck.statusProgress;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EbellGuard extends Activity{
	
	private static final String TAG = "EbellGuard";
	/**
	 * Used as the Context inside anonymous listeners and callbacks, where a bare this would mean
	 * the listener.
	 */
	protected EbellGuard mypoint = this;
	
	private ImageButton btn_logout = null;
	private ImageButton btn_back = null;
	private ImageView imgList = null;
	private TextView txtGuard = null;
	private TextView txtGuardDescription = null;
	private Switch switch_gurad = null;
	/**
	 * The same text is passed to every isProgress call, both when the indicator opens and when it
	 * closes.
	 */
	private String dlgMsg = "";
	private int activityMode = -1;

	private String superCode = "";
	private String dvr_id = "";
	private String dvr_ip = "";
	private String dvr_pw = "";
	private String dvr_serial = "";
	private int dvr_port = 80;
	private boolean dvr_istls = false;
	/**
	 * Set false before each DVR status request and true only after a 200 reply.
	 */
	private boolean bDvrInfo = false;
	/**
	 * Holds the switch's newest checked state, which the click handler sends to the DVR.
	 */
	private boolean bChangeSwitchValue = false;
	/**
	 * Last guard state confirmed by the server or the DVR; the switch returns to it when setting
	 * the guard fails.
	 */
	private boolean bPrevSwitchValue = false;
	
	private Handler handler = null;
	private static final int GUARD_FAIL = 0;
	private static final int GUARD_SUCCESS = 1;
	private statusProgress ebellProgress;
	private boolean bLastSwitchValue;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.ebell_guard);
		ebellProgress = new statusProgress(mypoint);
		initInflate();
		
		Intent intent = getIntent();
		superCode = intent.getStringExtra("supercode");
		
		// Built here on the main thread, so messages from the worker thread in setWespGruad are
		// handled on the UI thread, where views may be changed.
		handler = new MyHandler(this);
		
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
				EbellGuard.this.onBackPressed();
			}

			@Override
			public void OnRelease() {}
		});
		
		switch_gurad.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// CompoundButton toggles its checked state before it runs the click listener, so
				// this value is already the new position when the click handler below reads it.
				bChangeSwitchValue = isChecked;
			}
		});
		
		switch_gurad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The indicator opened here is closed by handleMessage once the worker thread
				// posts GUARD_SUCCESS or GUARD_FAIL.
				dlgMsg = mypoint.getString(R.string.ebell_guard_set);
				ebellProgress.isProgress(true, dlgMsg);
				setWespGruad(bChangeSwitchValue);
			}
		});
	}

	@Override
	protected void onResume() {
		
		// Dropping the old client and building a new one means each resume starts with a fresh
		// Retrofit setup and the current token values.
		if(RestAPI.getInstance().restApitClient != null)		RestAPI.getInstance().restApitClient = null;
		
		RestAPI.getInstance().createRetrofit();
		getDvrStatus();
		
		// Taken from the switch before the guard status reply arrives; a 200 reply later replaces
		// it with the server value.
		bPrevSwitchValue = switch_gurad.isChecked();
		getGuardStatus();
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		// Closes any open progress indicator so it does not stay up over another screen.
		if(ebellProgress != null)	ebellProgress.close();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		if(RestAPI.getInstance().restApitClient != null)		RestAPI.getInstance().restApitClient = null;
		if(ebellProgress != null)	ebellProgress.close();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}
	
	//////// inflate ////////
	private void initInflate() {
		
		btn_logout = (ImageButton)findViewById(R.id.btn_logout);
		btn_back = (ImageButton)findViewById(R.id.btn_back);
		imgList = (ImageView)findViewById(R.id.imgList);
		txtGuard = (TextView)findViewById(R.id.txtGuard);
		txtGuardDescription = (TextView)findViewById(R.id.txtGuardDescription);
		switch_gurad = (Switch)findViewById(R.id.switch_gurad);
		
		// The switch can only be changed when the stored login authority equals "3004"; for any
		// other value the guard state is shown but cannot be changed.
		if(RestAPI.loginOkIdAuth.equals("3004")) switch_gurad.setEnabled(true);
		else switch_gurad.setEnabled(false);
		
	}
	
	/**
	 * Reads the switch, not a stored flag, so callers must set the switch before calling this.
	 */
	private void setUiChange() {

		if(switch_gurad.isChecked()) {
			imgList.setImageResource(R.drawable.ebell_guard_on);
			txtGuard.setText(mypoint.getString(R.string.ebell_guard_on));
			txtGuard.setTextColor(mypoint.getResources().getColor(R.color.red));
			txtGuardDescription.setText(mypoint.getString(R.string.ebell_guard_descript_2));
		}else {
			imgList.setImageResource(R.drawable.ebell_guard_off);
			txtGuard.setText(mypoint.getString(R.string.ebell_guard_off));
			txtGuard.setTextColor(mypoint.getResources().getColor(R.color.blue));
			txtGuardDescription.setText(mypoint.getString(R.string.ebell_guard_descript_1));
		}
	}

	private void handleMessage(Message msg) {

		switch(msg.what) {

			case GUARD_FAIL:
				ebellProgress.isProgress(false, dlgMsg);
				Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.ebell_guard_error), Toast.LENGTH_LONG);
				// setChecked also runs the checked-change listener, so bChangeSwitchValue falls
				// back to the restored value too.
				switch_gurad.setChecked(bPrevSwitchValue);
				break;

			case GUARD_SUCCESS:
				// On success the switch's current position becomes the new confirmed state.
				bPrevSwitchValue = switch_gurad.isChecked();
				setUiChange();
				ebellProgress.isProgress(false, dlgMsg);
				break;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	//// restAPI
	///////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	public void getDvrStatus() {

		try {

			bDvrInfo = false;
			if(RestAPI.getInstance().restApitClient == null)	RestAPI.getInstance().createRetrofit();

			// Header value is the token type, a space and the access token; for type "Bearer" and
			// token "abc" it is "Bearer abc".
			String authtoken = RestAPI.tokenType + " " + RestAPI.token;

			Call<Res_DvrStatus> call = RestAPI.getInstance().retrofitExService.getDvrStatus( authtoken, superCode );
			call.enqueue(new Callback<Res_DvrStatus>() {

				@Override
				public void onResponse(Call<Res_DvrStatus> call, Response<Res_DvrStatus> response) {

					Res_DvrStatus res = response.body();
					// The status is read from the raw HTTP response; the body is only read in the
					// 200 branch.
					int statusCode = response.raw().code();

					if (statusCode == 200) {

						bDvrInfo= true;
						dvr_serial = res.getResultSerial();
						dvr_id = res.getResultDvrId();
						dvr_ip = res.getResultDvrIp();
						dvr_pw = res.getResultDvrPw();
						dvr_port = Integer.parseInt(res.getResultDvrPort());
						// TLS is on only when the server sends exactly the string "true".
						dvr_istls = res.getResultDvrtls().equals("true");
						call.cancel();

					} else if (statusCode == 400) {

						Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT);
						call.cancel();

					} else if (statusCode == 401) {

						call.cancel();
						// Index 14 tells updateAccessToken to run getDvrStatus again once the
						// token has been renewed.
						updateAccessToken(14);

					} else {

						Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT);
						call.cancel();

					}

					// Every non-200 reply, 401 included, adds this second toast to the branch's
					// own message.
					if(statusCode != 200)	Utility.showToast(mypoint, Gravity.BOTTOM , mypoint.getString(R.string.ebell_dvr_info), Toast.LENGTH_SHORT);

				}

				@Override
				public void onFailure(Call<Res_DvrStatus> call, Throwable t) {

					// 통신자체가 안될때 
					Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_server), Toast.LENGTH_SHORT );
					call.cancel();

				}
				
			});

		} catch (IllegalArgumentException e) {
			Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(), Toast.LENGTH_SHORT);
			
		} catch (Exception e) {
			Utility.showToast(mypoint, Gravity.BOTTOM, e.toString(), Toast.LENGTH_SHORT);
		}
	}
	
	public void getGuardStatus() {
		try {

			dlgMsg = mypoint.getString(R.string.ebell_guard_set);
			// Opened before the request; every outcome below (reply, failure or thrown exception)
			// closes it again.
			ebellProgress.isProgress(true, dlgMsg);

			if(RestAPI.getInstance().restApitClient == null)	RestAPI.getInstance().createRetrofit();

			String authtoken = RestAPI.tokenType + " " + RestAPI.token;
			Call<Res_GuardStatus> call = RestAPI.getInstance().retrofitExService.getGuardStatus(authtoken, superCode);
			call.enqueue(new Callback<Res_GuardStatus>() {

				@Override
				public void onResponse(Call<Res_GuardStatus> call, Response<Res_GuardStatus> response) {

					Res_GuardStatus res = response.body();
					int statusCode = response.raw().code();

					if (statusCode == 200) {

						// The guard is treated as on only when the server sends exactly "true";
						// the switch and the screen then follow that value.
						bPrevSwitchValue = res.getResultConv().equals("true");
						switch_gurad.setChecked(bPrevSwitchValue);
						setUiChange();
						ebellProgress.isProgress(false, dlgMsg);
						call.cancel();

					} else if (statusCode == 400) {

						Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT);
						call.cancel();

					} else if (statusCode == 401) {
						call.cancel();
						// Index 10 makes updateAccessToken run getGuardStatus again after renewal.
						updateAccessToken(10);

					} else {

						Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT);
						call.cancel();

					}

					// A 401 reply also closes the indicator here; the retried getGuardStatus opens
					// it again.
					if(statusCode != 200)	ebellProgress.isProgress(false, dlgMsg);
				}

				@Override
				public void onFailure(Call<Res_GuardStatus> call, Throwable t) {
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
	 * reCallIdx picks the request to repeat after a successful renewal: 10 runs getGuardStatus and
	 * 14 runs getDvrStatus. Any other value only stores the new tokens.
	 */
	public void updateAccessToken( final int reCallIdx ) {

		try {

			if(RestAPI.getInstance().restApitClient == null)	RestAPI.getInstance().createRetrofit();

			JsonObject params = new JsonObject();
			params.addProperty("userid", 	RestAPI.loginOkId );
			// The device key joins two EbellUtilCheck values with no separator.
			params.addProperty("devicekey", EbellUtilCheck.nonceGbn + EbellUtilCheck.did );

			// Renewal is authorized with the refresh token, not the access token.
			String authtoken = RestAPI.tokenType + " " + RestAPI.tokenRefresh;
			Call<Res_TokenUpdate> call = RestAPI.getInstance().retrofitExService.updateToken( authtoken, params );

			call.enqueue(new Callback<Res_TokenUpdate>() {

				@Override
				public void onResponse(Call<Res_TokenUpdate> call, Response<Res_TokenUpdate> response) {

					Res_TokenUpdate res = response.body();
					int statusCode 		= response.raw().code();

					if (statusCode == 200) {

						// New tokens are stored before the retry, so the repeated request builds
						// its header from them.
						EbellUtilCheck.setToken(mypoint, res.getResultAccessToken(), res.getResultTokenType(), res.getResultExpires(), res.getResultRefreshToken());
						call.cancel();
						// retry the request that failed with 401
						if(reCallIdx == 10)		getGuardStatus();
						if(reCallIdx == 14)		getDvrStatus();

					} else if (statusCode == 400) {

						call.cancel();

					} else {

						Utility.showToast(mypoint, Gravity.BOTTOM , mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT);
						call.cancel();

					}


					// Only a renewal that goes on to getGuardStatus leaves the indicator open,
					// because that method closes it itself; the getDvrStatus retry never touches
					// it, so it is closed here.
					if(!(statusCode == 200 && reCallIdx == 10))	ebellProgress.isProgress(false, dlgMsg);

				}

				@Override
				public void onFailure(Call<Res_TokenUpdate> call, Throwable t) {

					// Proceeding when communication is impossible
					ebellProgress.isProgress(false, dlgMsg);
					Utility.showToast(mypoint, Gravity.BOTTOM, mypoint.getString(R.string.kps_error_server), Toast.LENGTH_SHORT );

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

	public void setWespGruad(final boolean ischeck) {

		try {

			// The DVR login and the setting change run on a separate thread; results come back
			// only as handler messages, because views may be changed only on the UI thread.
			Thread loginThread = new Thread(new Runnable() {

				@Override
				public void run() {

					try {

						// Uses the connection details from the last getDvrStatus reply; before a
						// 200 reply they keep their starting values (empty strings, port 80, no
						// TLS).
						JWespWebEyeConfigControl web = new JWespWebEyeConfigControl(dvr_id, dvr_pw, dvr_ip, dvr_port, dvr_istls);
						
						boolean flagLogin = web.loginevent(0, dvr_serial);
						
						// A failed login reports GUARD_FAIL and returns before
						// setGuardRegistration or disconnect is called.
						if (flagLogin == false ) {	
							Message message = Message.obtain(handler, GUARD_FAIL );
							handler.sendMessage(message);
							return;	
						}
						boolean bOkResetMode = web.setGuardRegistration(ischeck);	
						
						web.disconnect();
						
						// Success is reported only when the DVR accepts the new guard state;
						// otherwise the switch is restored.
						Message message = Message.obtain(handler, bOkResetMode ? GUARD_SUCCESS : GUARD_FAIL );
						handler.sendMessage(message);
						
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception on the worker thread is reported as GUARD_FAIL, so the
						// indicator still closes and the switch is restored.
						handler.sendMessage(Message.obtain(handler, GUARD_FAIL));
					}

				}
			});

			loginThread.start();

		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Holds the activity through a weak reference, so pending messages do not keep a finished
	 * activity in memory.
	 */
	private static class MyHandler extends Handler {

		private final WeakReference<EbellGuard> mActivity;

		MyHandler(EbellGuard activity) {
			mActivity = new WeakReference<EbellGuard>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			EbellGuard activity = mActivity.get();
			// When the activity has already been collected, the message is dropped.
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}
	
}
