/*
 * Shows a splash image chosen by the build's static app name, then after a 700 ms delay moves on
 * to a login screen or the main tab view and closes itself. onCreate sets Utility.this_pkname from
 * a string resource and picks the image. For the KPS and EBELL variants it also clears a close
 * flag, starts a close service and reads the NOTI extra. A StartHandler holding only a weak
 * reference delivers the delayed message to handleStartMessage. That method loads saved tokens
 * into the matching module's static RestAPI fields and starts the next activity.
 */
package com.obvito.WebEye;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.obvito.WebEye.ebell.EbellCloseService;
import com.obvito.WebEye.ebell.EbellLogin;
import com.obvito.WebEye.ebell.EbellUtilCheck;
import com.obvito.WebEye.kpsmodule.KpsCloseService;
import com.obvito.WebEye.kpsmodule.KpsLogin;
import com.obvito.WebEye.kpsmodule.KpsUtilCheck;

import java.lang.ref.WeakReference;

public class SplashActivity extends Activity {
	Context mParentContext;
	/**
	 * Set only by the KPS and EBELL branches of onCreate and forwarded to the login activity as
	 * the "NOTI" extra; every other variant keeps false.
	 */
	private boolean notiflag = false;

	/**
	 * The weak reference keeps the pending delayed message from holding the activity alive after
	 * it is destroyed.
	 */
	private static class StartHandler extends Handler {
		private final WeakReference<SplashActivity> mActivity;

		StartHandler(SplashActivity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has already been collected, the message is dropped and no navigation
			// happens.
			SplashActivity activity = mActivity.get();
			if (activity != null) {
				activity.handleStartMessage(msg);
			}
		}
	}

	private void handleStartMessage(Message msg){
		// The handler is only posted after onCreate has assigned this_pkname, so these comparisons
		// see the resource value.
		if(Utility.this_pkname.equals("WG_KPS")) {
			// 로그인 페이지로 이동
			KpsUtilCheck.RestAPI.getInstance();
			KpsUtilCheck.RestAPI.createRetrofit();
			// Missing preferences come back as the empty-string default, so a first launch leaves
			// every token field empty rather than null.
			KpsUtilCheck.RestAPI.token = SharedPreference.getSharedPreference(this,"KPS_ACCESS_TOKEN" , "");
			KpsUtilCheck.RestAPI.tokenType = SharedPreference.getSharedPreference(this, "KPS_ACCESS_TOKEN_TYPE", "");
			KpsUtilCheck.RestAPI.tokenTime = SharedPreference
					.getSharedPreference(this, "KPS_ACCESS_TOKEN_TIME", "");
			KpsUtilCheck.RestAPI.tokenRefresh = SharedPreference.getSharedPreference(this, "KPS_REFRESH_TOKEN" , "");
			// Any exception in this block is only printed, so finish is skipped and the splash
			// stays on screen.
			try {
				KpsUtilCheck.did = Settings.Secure.getString(this.getContentResolver(),
						Settings.Secure.ANDROID_ID);
				boolean kpsautoflag = SharedPreference.getBooleanSharedPreference(this, "KPS_AUTO_LOGIN", false);
				KpsUtilCheck.setLoginInfo(this);
				Intent intent = new Intent(this, KpsLogin.class);
				intent.putExtra("k_autoflag", kpsautoflag);
				intent.putExtra("NOTI", notiflag);
				intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
				startActivity(intent);
				finish();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(Utility.this_pkname.equals("WG_EBELL")) {
			EbellUtilCheck.RestAPI.getInstance();
			EbellUtilCheck.RestAPI.createRetrofit();
			EbellUtilCheck.RestAPI.token = SharedPreference.getSharedPreference(this,"EBELL_ACCESS_TOKEN" , "");
			EbellUtilCheck.RestAPI.tokenType = SharedPreference.getSharedPreference(this, "EBELL_ACCESS_TOKEN_TYPE", "");
			EbellUtilCheck.RestAPI.tokenTime = SharedPreference
					.getSharedPreference(this, "EBELL_ACCESS_TOKEN_TIME", "");
			EbellUtilCheck.RestAPI.tokenRefresh = SharedPreference.getSharedPreference(this, "EBELL_REFRESH_TOKEN" , "");
			try {
				EbellUtilCheck.did = Settings.Secure.getString(this.getContentResolver(),
						Settings.Secure.ANDROID_ID);
				boolean ebellautoflag = SharedPreference.getBooleanSharedPreference(this, "EBELL_AUTO_LOGIN", false);
				// The EBELL login also receives the saved-ID flag, which the KPS login does not
				// get.
				boolean ebellautoflagidpw = SharedPreference
						.getBooleanSharedPreference(this, "EBELL_AUTO_SAVEID", false);
				EbellUtilCheck.setLoginInfo(this);
				Intent intent = new Intent(this, EbellLogin.class);
				intent.putExtra("ebell_autoflag", ebellautoflag);
				intent.putExtra("ebell_autoflagidpw", ebellautoflagidpw);
				intent.putExtra("NOTI", notiflag);
				intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
				startActivity(intent);
				finish();
			}  catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Only the WEB and CCTV variants read fingerprint auth, and this code sets
			// bFingerState to true but never back to false.
			if (Utility.this_pkname.equals("WG_WEB") || Utility.this_pkname.equals("WG_CCTV")) {
				boolean finger = SharedPreference.getBooleanSharedPreference(this, "FINGER_AUTH", false);
				if (finger) Utility.bFingerState = true;
			}
			// All remaining variants, including SMART and MARTEYE, go straight to StartTabView.
			Intent intent = new Intent(SplashActivity.this, StartTabView.class);
			intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
			startActivity(intent);
			finish();
		}
	}

	private Handler handler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.splash);
			// This must run before every branch below, because both onCreate and
			// handleStartMessage compare against this static value.
			Utility.this_pkname = getString(R.string.app_staticname);

			ImageView imageView = (ImageView) findViewById(R.id.imageView1);

			if (Utility.this_pkname.equals("WG_WEB")) {
				imageView.setBackgroundResource(R.drawable.splash_webeye);
			} else if (Utility.this_pkname.equals("WG_CCTV")) {
				imageView.setBackgroundResource(R.drawable.splash_mycctv);
			} else if (Utility.this_pkname.equals("WG_SMART")) {
				imageView.setBackgroundResource(R.drawable.splash_smartcop);
			} else if (Utility.this_pkname.equals("WG_KPS")) {
				imageView.setBackgroundResource(R.drawable.splash_kps);
				// The close flag is reset to false on each launch before the close service starts.
				SharedPreference.putSharedPreference(this, "APP_CLOSE_FLAG", false);
				Intent newintent = new Intent(this, KpsCloseService.class);
				startService(newintent);
				notiflag = getIntent().getBooleanExtra("NOTI", false);
			} else if (Utility.this_pkname.equals("WG_EBELL")) {
				imageView.setBackgroundResource(R.drawable.splash_ebell2);
				SharedPreference.putSharedPreference(this, "APP_EBELL_CLOSE_FLAG", false);
				Intent newintent = new Intent(this, EbellCloseService.class);
				startService(newintent);
				notiflag = getIntent().getBooleanExtra("NOTI", false);
			} else if (Utility.this_pkname.equals("WG_MARTEYE")) {
				imageView.setBackgroundResource(R.drawable.splash_marteye);
			}

			// Message code 0 carries no meaning, because the handler ignores msg and only uses the
			// delay.
			handler = new StartHandler(this);
			handler.sendEmptyMessageDelayed(0, 700);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}  catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false here skips the superclass handling for the back key, so back does not go
		// through it while the splash delay runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
