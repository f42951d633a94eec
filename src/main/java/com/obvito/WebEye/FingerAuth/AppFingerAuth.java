/*
 * Checks through BiometricManager whether the device can run biometric authentication right now,
 * showing a short toast that names the reason when it cannot and returning true only when the
 * check reports success.
 */
package com.obvito.WebEye.FingerAuth;

import android.content.Context;
import android.widget.Toast;

import androidx.biometric.BiometricManager;

import com.obvito.WebEye.R;

public class AppFingerAuth {
    public static final String TAG = "FingerPrint";

    private Context mContext;

    /******************
     * 지문인식 팝업 및 동작 상태 boolean 값
     ******************/
	public boolean bAuth = false;

	/******************
	 * 지문인식 생성자
	 ******************/

	public AppFingerAuth(Context context) {
        this.mContext = context;
    }

	/******************
	 * 지문인식지원 설정 확인
	 ******************/

	public boolean fingerCheck(){
		// The result stays false on every path except BIOMETRIC_SUCCESS, including when an
		// exception is caught below.
		boolean bSetCheck = false;

		try {

				// Each branch calls canAuthenticate() again, so one check can query the manager up
				// to four times. HW_UNAVAILABLE and NO_HARDWARE show the same no-hardware message.
				BiometricManager biometricManager = BiometricManager.from(mContext);
				if( biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS){		//지문인식 설정 확인
					bSetCheck = true;
				}else if( biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE ){ //지문인식 불가 설정
					Toast.makeText( mContext, R.string.finger_auth_error_no_hw_msg, Toast.LENGTH_SHORT).show();
				}else if( biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE ){ //지문인식 장치 지원여부 확인
					Toast.makeText( mContext, R.string.finger_auth_error_no_hw_msg, Toast.LENGTH_SHORT).show();
				}else if( biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED ){ //지문(등록) 설정 확인
					Toast.makeText( mContext, R.string.finger_auth_error_no_finger_msg, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText( mContext, R.string.finger_auth_error_no_msg, Toast.LENGTH_SHORT).show();
				}

		}catch (SecurityException e){
			// On any exception the stack trace is printed, no toast is shown and false is
			// returned.
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
		return bSetCheck;
	}

}
