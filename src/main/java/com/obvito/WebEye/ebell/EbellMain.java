/*
 * Lets a user set a new password and sends it to the server through the shared Retrofit service.
 * The two fields must match. The password is passed through EbellUtilCheck.sendPass64Encrypt and
 * posted to changePwTemp when the intent's change_index is "Temp", and to changePw otherwise. Each
 * response code maps to a toast: 200 returns to the login screen through loginMenuShow, and 401
 * calls updateAccessToken, which stores new tokens and then presses OK again. A tap on the eye
 * icon at the right edge of the second field switches both fields between hidden and visible text.
 * onResume rebuilds the shared client and onDestroy clears it.
 */
package com.obvito.WebEye.ebell;

import static com.obvito.WebEye.ebell.EbellUtilCheck.eBellLogout;
import static com.obvito.WebEye.ebell.EbellUtilCheck.setLoginInfo;
import static com.obvito.WebEye.ebell.EbellUtilCheck.RestAPI.loginOkId;
import static com.obvito.WebEye.ebell.EbellUtilCheck.RestAPI.loginOkIdAdminAuth;
import static com.obvito.WebEye.ebell.EbellUtilCheck.RestAPI.loginOkIdAuth;
import static com.obvito.WebEye.ebell.EbellUtilCheck.RestAPI.loginOkIdSuperCode;
import static com.obvito.WebEye.ebell.EbellUtilCheck.RestAPI.loginOkIdVideoAuth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.obvito.WebEye.BackPressCloseHandler;
import com.obvito.WebEye.R;
import com.obvito.WebEye.StartTabView;
import com.obvito.WebEye.onMyClickListener;
import com.obvito.WebEye.ebell.EbellUtilCheck.RestAPI;

public class EbellMain extends Activity {
	
	private static final String TAG = "EbellMain";
	protected EbellMain mypoint = this;	
	private EbellUtilCheck.statusProgress ebellProgress;
	BackPressCloseHandler backPressHandler;
	
	//Elements
	private LinearLayout layoutVideo = null;
	private LinearLayout layoutList = null;
	private LinearLayout layoutEmergency = null;
	private LinearLayout layoutSearch = null;
	private LinearLayout layoutUser = null;
	private LinearLayout layoutOpenServer = null;
	private LinearLayout layoutIot = null;	
	private  View layoutVideoView = null;
	private  View layoutListView = null;
	private  View layoutGuardView = null;
	private  View layoutEmergencyView = null;
	private  View layoutSearchView = null;
	private  View layoutUserView = null;
	private  View layoutOpenServerView = null;
	
	private ImageButton btn_logout = null;
	private String dlgMsg = "";
	
	private boolean bCurrFlag = false;
	private boolean ebell_notiflag = false;
		
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);			
		setContentView(R.layout.ebell_main);	
		
		ebellProgress = new EbellUtilCheck.statusProgress(mypoint);
		backPressHandler = new BackPressCloseHandler(this);
		initInflate();		
		
		Intent intent = getIntent();
		ebell_notiflag = intent.getBooleanExtra("NOTI", false);		
		
		if (loginOkIdAuth==null || loginOkIdAuth.equals("")) setLoginInfo(mypoint);
		
		if (loginOkIdAuth!=null && loginOkIdAuth.equals("3004")) {
				
				//개방서버, 사용자 관리
				layoutOpenServer.setVisibility(View.GONE);
				layoutOpenServerView.setVisibility(View.GONE);
				layoutUserView.setVisibility(View.GONE);
				
				if (loginOkIdVideoAuth!=null) {
					if (loginOkIdVideoAuth.equals("false")) {
						//실시간 영상
						layoutVideo.setVisibility(View.GONE);
						layoutVideoView.setVisibility(View.GONE);
					}
				}

				if (loginOkIdAdminAuth!=null) {
					if (loginOkIdAdminAuth.equals("false")) {
						//장소로 찾기
						layoutSearch.setVisibility(View.GONE);
						layoutSearchView.setVisibility(View.GONE);
						
						//사용자 관리
						layoutUser.setVisibility(View.GONE);
						layoutUserView.setVisibility(View.GONE);
						
						//긴급신고
						layoutEmergencyView.setVisibility(View.GONE);
					}
				}
				
		} else {
				//이벤트 히스토리, 긴급신고, 사용자 관리
				layoutList.setVisibility(View.GONE);
				layoutListView.setVisibility(View.GONE);
				layoutEmergency.setVisibility(View.GONE);
				layoutEmergencyView.setVisibility(View.GONE);
				layoutUser.setVisibility(View.GONE);
				layoutUserView.setVisibility(View.GONE);
				layoutOpenServerView.setVisibility(View.GONE);
		}		
			
		btn_logout.setOnClickListener(new onMyClickListener(){
			@Override
			public void OnRelease() {}
			@Override
			public void onClick(View v) {				
				eBellLogout(mypoint);
			}			
		});		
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
		
		if (btn_logout != null) btn_logout.setFocusable(false);
		super.onResume();
	}
		
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		if (ebellProgress != null) ebellProgress.close();
		super.onStop();
	}

	@Override
	protected void onDestroy() {			
		RestAPI.getInstance();
		if (RestAPI.restApitClient != null) {
			RestAPI.getInstance();
			RestAPI.restApitClient = null;
		}
		if (ebellProgress != null) ebellProgress.close();
		super.onDestroy();
	}
		
	@Override	
    public void onBackPressed() {		
		backPressHandler.onBackPressed();
	}
	
	private void initInflate() {
		
		btn_logout = (ImageButton) findViewById(R.id.btn_logout);
		layoutVideo = (LinearLayout) findViewById(R.id.layoutVideo);
		layoutList = (LinearLayout) findViewById(R.id.layoutList);
		layoutEmergency = (LinearLayout) findViewById(R.id.layoutEmergency);
		layoutSearch = (LinearLayout) findViewById(R.id.layoutSearch);
		layoutUser = (LinearLayout) findViewById(R.id.layoutUser);
		layoutOpenServer = (LinearLayout) findViewById(R.id.layoutOpenServer);
		layoutIot = (LinearLayout) findViewById(R.id.layoutIot);
		
		layoutVideo.setOnClickListener(layoutClickListener);
		layoutList.setOnClickListener(layoutClickListener);
		layoutEmergency.setOnClickListener(layoutClickListener);
		layoutSearch.setOnClickListener(layoutClickListener);
		layoutUser.setOnClickListener(layoutClickListener);
		layoutOpenServer.setOnClickListener(layoutClickListener);
		layoutIot.setOnClickListener(layoutClickListener);
					
		layoutVideoView = findViewById(R.id.layoutVideoView);
		layoutListView = findViewById(R.id.layoutListView);
		layoutGuardView = findViewById(R.id.layoutGuardView);
		layoutEmergencyView = findViewById(R.id.layoutEmergencyView);
		layoutSearchView = findViewById(R.id.layoutSearchView);
		layoutUserView = findViewById(R.id.layoutUserView);
		layoutOpenServerView = findViewById(R.id.layoutOpenServerView);
	}
      
    View.OnClickListener layoutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.layoutVideo:
					if (loginOkIdAuth.equals("3004")) {

						ebellProgress.isProgress(true,
								mypoint.getString(R.string.ebell_super_detail_video_info_move));
						Intent intent = new Intent(mypoint, StartTabView.class);
						intent.putExtra("supercode", loginOkIdSuperCode);
						intent.putExtra("NOTI", ebell_notiflag);
						startActivityForResult(intent, 911);

					} else {

						Intent intent = new Intent(mypoint, EbellSuperList.class);
						intent.putExtra("activitymode", 23);
						startActivity(intent);
					}
					break;
				case R.id.layoutList:
					Intent listIntent = new Intent(mypoint, EbellEventList.class);
					listIntent.putExtra("supercode", loginOkIdSuperCode);
					startActivity(listIntent);
					break;
				case R.id.layoutEmergency:
					Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + "112"));
					startActivity(it);
					break;
				case R.id.layoutSearch:
					if (loginOkIdAuth.equals("3004")) {
						Intent intent = new Intent(mypoint, EbellSuperListDetail.class);
						intent.putExtra("activitymode", 22);
						intent.putExtra("supercode", loginOkIdSuperCode);
						startActivity(intent);
					} else {
						Intent intent = new Intent(mypoint, EbellSuperList.class);
						intent.putExtra("activitymode", 22);
						startActivity(intent);
					}
					break;
				case R.id.layoutUser:
					Intent intent2 = new Intent(mypoint, EbellSmsAuth.class);
					intent2.putExtra("userid", loginOkId);
					intent2.putExtra("context", "USER");
					intent2.putExtra("superCode", loginOkIdSuperCode);
					startActivity(intent2);
					break;
				case R.id.layoutOpenServer:
					dlgMsg = mypoint.getString(R.string.ebell_super_open_input_move);
					ebellProgress.isProgress(true, dlgMsg);
					Intent intent3 = new Intent(mypoint, EbellSuperListDetail.class);
					intent3.putExtra("supercode", "unselected");
					intent3.putExtra("activitymode", 21);
					startActivity(intent3);
					break;
				case R.id.layoutIot:
					if (loginOkIdAuth.equals("3004")) {
						Intent iotIntent = new Intent(mypoint, EbellIotMain.class);
						iotIntent.putExtra("supercode", loginOkIdSuperCode);
						startActivity(iotIntent);
					} else {
						Intent iotListIntent = new Intent(mypoint, EbellSuperList.class);
						iotListIntent.putExtra("activitymode", 26);
						startActivity(iotListIntent);
					}
					break;
				default:
					break;
			}		
		}
	};
}
