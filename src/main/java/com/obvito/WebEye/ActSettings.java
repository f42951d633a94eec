/*
 * Runs a settings screen that stores each choice through SharedPreference and shows the stored
 * values in its switches, labels and single-choice dialogs. onCreate builds the choice labels,
 * then calls initialzieControls to find views, attach listeners and hide rows according to
 * Utility.this_pkname, then calls applySettingsValue to push stored values into the controls.
 * Because applySettingsValue calls setChecked after the listeners exist, loading values also runs
 * the listeners' side effects. Several switches constrain each other: passcode against
 * fingerprint, alarm against flame highlight, and hardware decoding against service channel, video
 * output and division. In the WG_KPS package it also calls a REST backend through RestAPI to check
 * or add an admin and to log out, recovering from a missing or rejected token by logging in again
 * or refreshing the token and then repeating the original call.
 */
package com.obvito.WebEye;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.google.gson.JsonObject;
import com.obvito.WebEye.FingerAuth.AppFingerAuth;
import com.obvito.WebEye.kpsmodule.KpsAdminInfo;
import com.obvito.WebEye.kpsmodule.KpsLogin;
import com.obvito.WebEye.kpsmodule.KpsUtilCheck.ByteLengthFilter;
import com.obvito.WebEye.kpsmodule.KpsUtilCheck.RestAPI;
import com.obvito.WebEye.kpsmodule.KpsUtilCheck.Res_AdminCheck;
import com.obvito.WebEye.kpsmodule.KpsUtilCheck.Res_Api;
import com.obvito.WebEye.kpsmodule.KpsUtilCheck.Res_Login;
import com.obvito.WebEye.kpsmodule.KpsUtilCheck.Res_OneBody;
import com.obvito.WebEye.kpsmodule.KpsUtilCheck.Res_TokenUpdate;
import com.obvito.WebEye.kpsmodule.KpsUtilCheck.statusProgress;
import com.obvito.WebEye.passcode.PasscodePreference;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.obvito.WebEye.Utility.webEyePackageName;
import static com.obvito.WebEye.kpsmodule.KpsUtilCheck.did;
import static com.obvito.WebEye.kpsmodule.KpsUtilCheck.nonceGbn;
import static com.obvito.WebEye.kpsmodule.KpsUtilCheck.resNonce;
import static com.obvito.WebEye.kpsmodule.KpsUtilCheck.sendPassEncrypt;
import static com.obvito.WebEye.kpsmodule.KpsUtilCheck.setLoginInfo;
import static com.obvito.WebEye.kpsmodule.KpsUtilCheck.setSaveLoginInfo;
import static com.obvito.WebEye.kpsmodule.KpsUtilCheck.setToken;

/**
 * The index fields below are updated on every tap inside a dialog, but only the OK button writes
 * them to preferences. Reopening a dialog preselects whatever index the field holds at that
 * moment.
 */
public class ActSettings extends Activity {
	private final static String TAG = "Webeye_ActSettings";

	/**
	 * Set to this in onCreate and used as the Context inside anonymous listeners, where a bare
	 * this would refer to the listener object.
	 */
	ActSettings actSettings;
	/**
	 * Switch fields are normally looked up in initialzieControls. Some package branches assign
	 * switchServiceChannel, switchHWDecoding and switchFlameNoti earlier in that method, so the
	 * later null checks skip the lookup but still attach listeners.
	 */
	Switch checkAlarmNoti;
	Switch switchServiceChannel;
	Switch switchHWDecoding;
	Switch switchLastUnitUse;
	Switch switchFlameNoti;
	Switch switchPasscode;
	Switch switchFingerAuth;

	/**
	 * Labels that show the current choice of each dialog. Each is found lazily, either in
	 * applySettingsValue or in a dialog's OK handler.
	 */
	TextView txtVibration;
	TextView txtPickerDivision;
	TextView txtLiveResolution;
	TextView txtPlaybackResolution;
	TextView txtVideoOutput;
	TextView txtAdmin;
	TextView txtlogout;

	ImageButton btnVibration;
	ImageButton btnVersionInfo;
	ImageButton btnResetSettings;
	ImageButton btnLogout;
	ImageButton btnAdmin;
	ImageButton btnPickerDivision;
	ImageButton btnLiveResolution;
	ImageButton btnPlaybackResolution;
	ImageButton btnSelectNotiSound;
	ImageButton btn_spinner_VideoOutput_Select;
	ImageButton btnPasscodeChange;
	ImageButton btnContactInfo;
	ImageButton btn_Menual;
	ImageButton btn_Backup;

	TextView textSoundFileName;

	/**
	 * Title labels that only forward taps to the matching button through callOnClick.
	 */
	TextView txtTitle_Vibration;
	TextView txtTitle_VideoOutput;
	TextView txtTitle_Live_Resolution;
	TextView txtTitle_Playback_Resolution;
	TextView txtTitle_Division;
	TextView txtTitle_versioninfo;
	TextView txtTitle_resetsettings;
	TextView txtTitle_Custom_Sound;
	TextView txtTitle_passcode_set;
	TextView txtTitle_contactinfo;
	TextView txtTitle_Menualtext;
	TextView txtTitle_backup;

	/**
	 * Index into Vibration_items (0 to 2), persisted as VIBRATION_SETTING.
	 */
	int nVibrationSelect = 0;
	CharSequence Vibration_items[] = null;
	/**
	 * Index into PickerDivision_items (0 to 3). For example, the stored default 1 shows the label
	 * that starts with "2 ".
	 */
	int nVPickerDivisionSelect = 0;
	CharSequence PickerDivision_items[] = null;
	/**
	 * Index into LiveResolution_items (0 to 2), where 2 is the JPEG entry. Persisted as
	 * LIVE_RESOLUTION_SETTING.
	 */
	int nLiveResolutionSelect = 0;
	CharSequence LiveResolution_items[] = null;
	/**
	 * Index into PlaybackResolution_items (0 to 1), persisted as PLAYBACK_RESOLUTION_SETTING.
	 */
	int nVPlaybackResolutionSelect = 0;
	CharSequence PlaybackResolution_items[] = null;

	/**
	 * 0 opens the backup unit list and any other value opens the restore list. It is never
	 * persisted.
	 */
	int nVBackupRestoreSelect = 0;
	CharSequence BackupRestore_items[] = null;

	/**
	 * Created after applySettingsValue and handed the passcode switch and change button. onResume
	 * and onActivityResult ask it to refresh their state.
	 */
	PasscodePreference passcodePreference;

	/**
	 * Notification sound picker, configured in onCreate to select a single audio file.
	 */
	private FilePickerDialog fileSelectDialog;
	
	/**
	 * Index into VideoOutput_items (0 to 1), persisted as VIDEO_OUTPUT_SELECT.
	 */
	int nVideoOutputnSelect = 0;
	CharSequence VideoOutput_items[] = null;
	
	/**
	 * Stored PASSCODE value, where 0 means the passcode switch is unchecked and any other value
	 * means checked.
	 */
	int passcodeSelect = 0;
	/**
	 * While this is 0, the fingerprint listener ignores the result of its check. It becomes 1
	 * after the first checked event, or in applySettingsValue when FINGER_AUTH is stored false. So
	 * restoring a stored true does not revert the switch or show a toast.
	 */
	int fingerMsgShow = 0;

	BackPressCloseHandler backPressHandler;
	private ContactDialog mContactDialog;
	private ContactDialogEN mContactDialogEN;
	private VersionDialog mVersionDialog;

	/**
	 * Last admin id entered in addAdmin. It is kept so that a retry after re-login or token
	 * refresh (index 4) can resend the same value.
	 */
	private String kps_addadmintext = "";
	/**
	 * Authorization header value in the form "type token". For example, tokenType "T" and token
	 * "x" give "T x". It is rebuilt in onCreate, onResume and after a refresh or re-login.
	 */
	private String kps_atoken = "";
	/**
	 * Refresh-token header in the same "type token" form. updateAccessToken sends it, and only
	 * onCreate, onResume and reqLogin rebuild it.
	 */
	private String kps_rtoken = "";
	/**
	 * Admin details copied from a successful adminCheck response and passed to KpsAdminInfo by
	 * editAdmin. A 400 response clears all four.
	 */
	private String kps_adminid = "";
	private String kps_adminnm = "";
	private String kps_adminphone = "";
	private String kps_adminaccess = "";

	/**
	 * Progress message, kept so that later calls to isProgress(false, ...) can pass the same text.
	 */
	private String dlgMsg = "";
	/**
	 * Created only for WG_KPS in onCreate. reqNonce and reqLogin open and close it, and onStop
	 * closes it.
	 */
	private statusProgress kpsProgress;
	/**
	 * Obtained only for WG_KPS and used by addAdmin to show the keyboard.
	 */
	InputMethodManager inputMethodManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Assigned first so that every listener created below can use actSettings as a Context.
		actSettings = this;
		backPressHandler = new BackPressCloseHandler(this);
		
		// Must run before setContentView, because Android rejects window feature requests after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //액션바 감추기 
		setContentView(R.layout.settings);

		// The label arrays must exist before applySettingsValue, which indexes them directly with
		// stored values.
		Vibration_items = new CharSequence[3];
		Vibration_items[0] = (CharSequence) getResources().getString(R.string.settings_Vibration_Always); //항상
		Vibration_items[1] = (CharSequence) getResources().getString(R.string.settings_Vibration_Manner); //무음
		Vibration_items[2] = (CharSequence) getResources().getString(R.string.settings_Vibration_Off); //끄기

		VideoOutput_items = new CharSequence[2];
		VideoOutput_items[0] = (CharSequence)getResources().getString(R.string.settings_fullsize_videoutput);
		VideoOutput_items[1] = (CharSequence)getResources().getString(R.string.settings_framesize_videoutput);

		PickerDivision_items = new CharSequence[4];
		// Each entry is a count plus the division label, so the labels run from "1 " up to "4 ".
		PickerDivision_items[0] = (CharSequence)"1 " + getResources().getString(R.string.ChDiv);
		PickerDivision_items[1] = (CharSequence)"2 " + getResources().getString(R.string.ChDiv);
		PickerDivision_items[2] = (CharSequence)"3 " + getResources().getString(R.string.ChDiv);
		PickerDivision_items[3] = (CharSequence)"4 " + getResources().getString(R.string.ChDiv);

		LiveResolution_items = new CharSequence[3];
		LiveResolution_items[0] = (CharSequence)getResources().getString(R.string.Stream_high);
		LiveResolution_items[1] = (CharSequence)getResources().getString(R.string.Stream_low);
		// The third live option is the literal text "JPEG" rather than a string resource.
		LiveResolution_items[2] = (CharSequence)"JPEG";

		PlaybackResolution_items = new CharSequence[2];
		PlaybackResolution_items[0] = (CharSequence)getResources().getString(R.string.Stream_high);
		PlaybackResolution_items[1] = (CharSequence)getResources().getString(R.string.Stream_low);

		//백업/복원
		BackupRestore_items = new CharSequence[2];
		BackupRestore_items[0] = (CharSequence)getResources().getString(R.string.Backup);
		BackupRestore_items[1] = (CharSequence)getResources().getString(R.string.Restore);

		// Controls must be found and wired before values are applied. Otherwise applySettingsValue
		// would see null fields, and its setChecked calls would not run the listeners' side
		// effects.
		initialzieControls();
		applySettingsValue();

		passcodePreference = new PasscodePreference(this);
		passcodePreference.setPreferenceButtons(switchPasscode, btnPasscodeChange);

		// select file Type 설정
		DialogProperties properties = new DialogProperties();
		properties.selection_mode = DialogConfigs.SINGLE_MODE;	// 파일선택모드
		properties.selection_type = DialogConfigs.FILE_SELECT;	// 파일 선택
		properties.extensions = new String[] {"m4a", "mp3", "wav", "ogg"};
		fileSelectDialog = new FilePickerDialog(this, properties);
		fileSelectDialog.setTitle(getString(R.string.settings_Sound_Select_Title));
		// 파일 선택(확인)
		fileSelectDialog.setDialogSelectionListener(new DialogSelectionListener() {
			@Override
			public void onSelectedFilePaths(String[] files) {
				// An empty selection leaves the stored path and the label unchanged.
				if(files.length <= 0){
					return;
				}
				 
				// An existing file's path is stored under NOTI_SOUND_PATH and its name is shown. A
				// path that no longer exists only resets the label to the default name and leaves
				// the stored path untouched.
				for(String path : files) {
					File file = new File(path);

					if(file.exists()) {
						// preference 저장
						SharedPreference.putSharedPreference(actSettings, "NOTI_SOUND_PATH", path);
						// text 보여주기
						textSoundFileName.setText(file.getName());
					}
					else {
						// text 보여주기
						String fileName = getResources().getString(R.string.settings_Sound_Filename_Default);
						textSoundFileName.setText(fileName);
					}
				}
				// The path is already saved at this point. When flame highlighting is off, an
				// alert with package-specific text is shown, and its only button closes it.
				if(!switchFlameNoti.isChecked()){
					String msg;
					if (Utility.this_pkname.equals("WG_KPS"))
						msg = getResources().getString(R.string.kps_settings_Custom_Sound_Alert_Msg);
					else
						msg = getResources().getString(R.string.settings_Custom_Sound_Alert_Msg);
					AlertDialog.Builder dialog = new AlertDialog.Builder(actSettings);
					dialog.setPositiveButton(getResources().getString(R.string.Confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.setMessage(msg);
					dialog.show();
				}
			}
		});
		// WG_KPS only: build both header strings from RestAPI's static token fields and prepare
		// the IME manager and the progress dialog that the admin flow needs.
		if (Utility.this_pkname.equals("WG_KPS")){
			kps_atoken = RestAPI.tokenType + " " + RestAPI.token;
			kps_rtoken = RestAPI.tokenType + " " + RestAPI.tokenRefresh;
			inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			kpsProgress = new statusProgress(actSettings);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the passcode controls on every return, because passcode screens opened from
		// here can change that state.
		if(passcodePreference != null){
			passcodePreference.refreshPreferenceState();
		}

		// WG_KPS drops the Retrofit client, rebuilds it and rereads both headers, so the calls
		// made on this screen use whatever tokens RestAPI holds now.
		if (Utility.this_pkname.equals("WG_KPS")){
			if (RestAPI.getInstance().restApitClient != null)
				RestAPI.getInstance().restApitClient = null;
			RestAPI.getInstance().createRetrofit();
			kps_atoken = RestAPI.tokenType + " " +  RestAPI.token;
			kps_rtoken = RestAPI.tokenType + " " +  RestAPI.tokenRefresh;
		}
	}

	@Override
	protected void onStop() {
		// Stopping resets the Retrofit client in the same way and closes any open progress dialog,
		// so it does not stay up behind other screens.
		if (Utility.this_pkname.equals("WG_KPS")) {
			if (RestAPI.getInstance().restApitClient != null)
				RestAPI.getInstance().restApitClient = null;
			RestAPI.getInstance().createRetrofit();

			if (kpsProgress != null)
				kpsProgress.close();
		}
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		Log.e(TAG, "ActSettings - onBackPressed()");
		// Back presses are handled by BackPressCloseHandler instead of the default finish.
		backPressHandler.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult:::" + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Results with request codes 10, 11 or 12 re-sync the passcode switch and button. Other
		// codes are ignored here.
		if(requestCode == 10 || requestCode == 11 || requestCode == 12){
			passcodePreference.refreshPreferenceState();
		}
	}
	
	/**
	 * Public entry point that reloads every control from preferences.
	 */
	public void onDialogSelected(){
		this.applySettingsValue(); //설정값 UI 연동
	}

	/**
	 * Looks up each view only if its field is still null, then attaches listeners and hides rows
	 * by package. It must run once before applySettingsValue, and the WG_KPS text tweaks inside
	 * the null checks apply only on the first lookup.
	 */
	private void initialzieControls(){
		//fingerprint authentication switch
		if(this.switchFingerAuth==null)	{
			this.switchFingerAuth = (Switch) this.findViewById(R.id.switch_fingerAuth);
		}
		this.switchFingerAuth.setOnCheckedChangeListener (new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The flag is stored before the fingerprint check, so a failed check below has to
				// overwrite it with false.
				SharedPreference.putSharedPreference(actSettings, "FINGER_AUTH", isChecked);
				if (isChecked) {
					// Fingerprint and passcode are mutually exclusive. Unchecking the passcode
					// switch here also fires its listener, which stores PASSCODE 0.
					if (switchPasscode != null) {
						switchPasscode.setEnabled(false);
						switchPasscode.setChecked(false);
					}
					boolean chkFinger = true;
					chkFinger = new AppFingerAuth(actSettings).fingerCheck();
					// The result is acted on only after the first event. On failure,
					// setChecked(false) re-enters this listener through the else branch, which
					// re-enables the passcode switch.
					if (fingerMsgShow > 0) {
						if (!chkFinger) {
							SharedPreference.putSharedPreference(actSettings, "FINGER_AUTH", chkFinger);
							switchFingerAuth.setChecked(chkFinger);
							switchPasscode.setEnabled(true);
						} else {
							Toast.makeText(actSettings, getString(R.string.finger_auth_success_msg2), Toast.LENGTH_SHORT).show();
						}
					}
					fingerMsgShow = 1;
				} else if (switchPasscode != null)
					switchPasscode.setEnabled(true);
			}
		});

		//passcode switch
		if(this.switchPasscode==null)	{
			this.switchPasscode = (Switch) this.findViewById(R.id.switch_passcode);
		}
		this.switchPasscode.setOnCheckedChangeListener (new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Enabling the passcode unchecks and disables the fingerprint switch. That fires
				// its listener, which stores FINGER_AUTH false and re-enables this switch.
				if (isChecked) {
					if (switchFingerAuth != null) {
						switchFingerAuth.setEnabled(false);
						switchFingerAuth.setChecked(false);
					}
					// PASSCODE is stored as an int, 1 for on and 0 for off, which matches the
					// check in applySettingsValue.
					SharedPreference.putSharedPreference(actSettings, "PASSCODE", 1);
				} else {
					if (switchFingerAuth != null)
						switchFingerAuth.setEnabled(true);
					SharedPreference.putSharedPreference(actSettings, "PASSCODE",0);
				}
			}
		});

		//passcode change button
		if(this.btnPasscodeChange==null){
			this.btnPasscodeChange = (ImageButton) this.findViewById(R.id.btnPasscodeChange);
		}

		if(this.btnContactInfo==null){
			this.btnContactInfo = (ImageButton) this.findViewById(R.id.btnContactInfo);
		}
		btnContactInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A Korean locale opens ContactDialog and any other language opens
				// ContactDialogEN. A new dialog is created on each tap.
				if (getResources().getConfiguration().locale.getLanguage().compareToIgnoreCase("ko") == 0) {
					mContactDialog = new ContactDialog(actSettings);
					mContactDialog.show();
				}else{
					mContactDialogEN = new ContactDialogEN(actSettings);
					mContactDialogEN.show();
				}
			}
		});

		// Rows are hidden by package. WG_CCTV and WG_SMART hide the confirm-center, logout and
		// admin rows. WG_WEB hides logout and admin. WG_KPS hides passcode, fingerprint, backup,
		// service channel and HW decoding. WG_EBELL and WG_MARTEYE hide most rows.
		if (Utility.this_pkname.equals("WG_CCTV") || Utility.this_pkname.equals("WG_SMART")){
			((LinearLayout) findViewById(R.id.llyconfirmcenter)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.llyconfirmcenterline1)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.layoutLogout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.layoutAdmin)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.llyconfirmcenterline6)).setVisibility(View.GONE);
		}
		else if (Utility.this_pkname.equals("WG_WEB")) {
			((LinearLayout) findViewById(R.id.layoutLogout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.layoutAdmin)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.llyconfirmcenterline6)).setVisibility(View.GONE);
		}else if (Utility.this_pkname.equals("WG_KPS")) {
			this.switchPasscode.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.layoutpasscode)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.context_bottom_btn_layout85)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.context_bottom_btn_layout89)).setVisibility(View.GONE);
			this.switchFingerAuth.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.layoutbackup)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.llyconfirmcenter)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.llyconfirmcenterline1)).setVisibility(View.GONE);

			((LinearLayout) findViewById(R.id.context_bottom_btn_layout10)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.context_bottom_btn_layout1)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.context_bottom_btn_layout2)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.context_bottom_btn_layout_cont)).setVisibility(View.GONE);
			// Assigning the switch here lets the generic block below skip its lookup. The listener
			// is still attached, even though the row is hidden.
			switchServiceChannel = (Switch) this.findViewById(R.id.switch_service_channel);
			switchServiceChannel.setVisibility(View.GONE);
			findViewById(R.id.view_service_channel).setVisibility(View.GONE);
			switchHWDecoding = (Switch) this.findViewById(R.id.switch_hw_decoding);
			switchHWDecoding.setVisibility(View.GONE);
			findViewById(R.id.viewHwdecode).setVisibility(View.GONE);
		}else if (Utility.this_pkname.equals("WG_EBELL") || Utility.this_pkname.equals("WG_MARTEYE")) {
			((LinearLayout) findViewById(R.id.layout_check_noti)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.context_bottom_btn_layout3)).setVisibility(View.GONE);
			switchFlameNoti = (Switch) this.findViewById(R.id.switch_flame_noti_highlighting);
			switchFlameNoti.setVisibility(View.GONE);
			findViewById(R.id.view_switch_flame_noti_highlighting).setVisibility(View.GONE);
			switchServiceChannel = (Switch) this.findViewById(R.id.switch_service_channel);
			switchServiceChannel.setVisibility(View.GONE);
			findViewById(R.id.view_service_channel).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.context_bottom_btn_layout5)).setVisibility(View.GONE);

			this.switchPasscode.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.layoutpasscode)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.context_bottom_btn_layout85)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.context_bottom_btn_layout89)).setVisibility(View.GONE);
			this.switchFingerAuth.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.context_bottom_btn_layout_cont)).setVisibility(View.GONE);

			((LinearLayout) findViewById(R.id.llyconfirmcenter)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.llyconfirmcenterline1)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.llyconfirmcenterline2)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.layoutmenual)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.llyconfirmcenterline)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.layoutbackup)).setVisibility(View.GONE);

			((LinearLayout) findViewById(R.id.context_bottom_btn_layout10)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.layoutAdmin)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.layoutLogout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.llyconfirmcenterline52)).setVisibility(View.GONE);

			((LinearLayout) findViewById(R.id.context_bottom_btn_layout1)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.context_bottom_btn_layout2)).setVisibility(View.GONE);

			((LinearLayout) findViewById(R.id.layout_resetsettings)).setVisibility(View.GONE);
			switchHWDecoding = (Switch) this.findViewById(R.id.switch_hw_decoding);
			switchHWDecoding.setVisibility(View.GONE);
			findViewById(R.id.viewHwdecode).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.layoutVideoOutput)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.context_bottom_btn_layout6)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.layoutDivision)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.context_bottom_btn_layout7)).setVisibility(View.GONE);

			((LinearLayout) findViewById(R.id.llyconfirmcenterline6)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.layout_txtTitle_Live_Resolution)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.layout_txtTitle_Playback_Resolution)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.context_bottom_btn_layout8)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.context_bottom_btn_layout9)).setVisibility(View.GONE);
		}

		// The version row is hidden only for WG_EBELL. Its button is still wired below.
		if (Utility.this_pkname.equals("WG_EBELL"))
			((LinearLayout) findViewById(R.id.layout_versioninfo)).setVisibility(View.GONE);

		if (this.btnVersionInfo == null) {
			this.btnVersionInfo = (ImageButton) this.findViewById(R.id.btnVersionInfo);
		}
		btnVersionInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mVersionDialog = new VersionDialog(actSettings);
				mVersionDialog.show();
			}
		});

		//경보설정 초기화
		if (this.btnResetSettings == null) {
			this.btnResetSettings = (ImageButton) this.findViewById(R.id.btnResetSettings);
		}
		btnResetSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset only opens a confirmation dialog. The defaults are written after OK.
				processReset();
			}
		});

		// Logout and admin controls are wired only for WG_KPS. In other packages those fields stay
		// null.
		if (Utility.this_pkname.equals("WG_KPS")) {
			if (this.btnLogout == null) {
				this.btnLogout = (ImageButton) this.findViewById(R.id.btnLogout);
			}
			btnLogout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					processLogout();
				}
			});
			if (this.txtlogout == null) {
				this.txtlogout = (TextView) this.findViewById(R.id.txtlogout);
			}
			// Appends the logged-in id in parentheses, so a label "L" with id "u1" becomes "L
			// (u1)". A null or empty id appends a fixed not-logged-in suffix instead.
			String LogoutId = RestAPI.loginOkId;
			if (LogoutId != null && !LogoutId.equals("")) {
				LogoutId = txtlogout.getText().toString() + " " + "(" + RestAPI.loginOkId + ")";
			} else {
				LogoutId = txtlogout.getText().toString() + " " + "(로그인 되지 않음)";
			}
			txtlogout.setText(LogoutId);

			if (this.btnAdmin == null) {
				this.btnAdmin = (ImageButton) this.findViewById(R.id.btnAdmin);
			}
			btnAdmin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getAdminCheck();
				}
			});
			if (this.txtAdmin == null) {
				this.txtAdmin = (TextView) this.findViewById(R.id.txtAdmin);
			}
		}
		if (this.textSoundFileName == null) {
			this.textSoundFileName = (TextView) this.findViewById(R.id.textSoundFileName);
		}
		if (this.btnSelectNotiSound == null) {
			this.btnSelectNotiSound = (ImageButton) this.findViewById(R.id.btnNotiSoundChange);
		}
		btnSelectNotiSound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sound picker opens only while flame highlighting is checked. Otherwise the
				// tap does nothing.
				if (switchFlameNoti != null) {
					if (switchFlameNoti.isChecked()) {
						Log.d(TAG, "btnSelectNotiSound Clicked!!!");
						showSoundSelectDialog();
					}
				}
			}
		});
		// Unlike most controls, the alarm listener is attached only when this field was null on
		// entry.
		if (this.checkAlarmNoti == null) {
			this.checkAlarmNoti = (Switch) this.findViewById(R.id.check_noti);
			//kps 경보설정 수정된 text 처리
			if (Utility.this_pkname.equals("WG_KPS"))
				checkAlarmNoti.setText(R.string.kps_settings_Alarm_Setting);
			this.checkAlarmNoti.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
					int btnId = btn.getId();
					// The id check matches the one switch this listener is attached to.
					if (btnId == R.id.check_noti) {
						SharedPreference.putSharedPreference(actSettings, "ALARM_NOTI", isChecked);
						// The vibration and sound buttons are enabled only while alarms are on.
						if (isChecked) {
							if (btnVibration != null)
								btnVibration.setEnabled(true);
							if (btnSelectNotiSound != null)
								btnSelectNotiSound.setEnabled(true);
						} else {
							if (btnVibration != null)
								btnVibration.setEnabled(false);
							if (btnSelectNotiSound != null)
								btnSelectNotiSound.setEnabled(false);

							// Turning alarms off also forces highlighting off. setChecked(false)
							// re-enters the highlight listener, which stores 1 again.
							SharedPreference.putSharedPreference(actSettings, "FLAME_NOTI_HIGHLIGHT", 1);
							switchFlameNoti.setChecked(false);
						}
					}
				}
			});
		}
		if (this.btnVibration == null) {
			this.btnVibration = (ImageButton) findViewById(R.id.btnVibration);
		}
		btnVibration.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBivration();
			}
		});
		if (this.btnPickerDivision == null) {
			this.btnPickerDivision = (ImageButton) findViewById(R.id.btnPicker_Division);
		}
		btnPickerDivision.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPickerDivision();
			}
		});
		if (this.btnLiveResolution == null) {
			this.btnLiveResolution = (ImageButton) findViewById(R.id.btnLive_Resolution);
		}
		btnLiveResolution.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLiveResolution();
			}
		});
		if (this.btnPlaybackResolution == null) {
			this.btnPlaybackResolution = (ImageButton) findViewById(R.id.btnPlayback_Resolution);
		}
		btnPlaybackResolution.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPlayResolution();
			}
		});
		if (this.switchServiceChannel == null) {
			this.switchServiceChannel = (Switch) this.findViewById(R.id.switch_service_channel);
		}
		switchServiceChannel.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// The stored value is inverted: checked stores 0 and unchecked stores 1, which
				// matches applySettingsValue treating 0 as checked.
				if (isChecked) {
					SharedPreference.putSharedPreference(actSettings, "SERVICE_CHANNEL_SETTING", 0);
				} else {
					SharedPreference.putSharedPreference(actSettings, "SERVICE_CHANNEL_SETTING", 1);
				}
			}
		});

		if (this.switchHWDecoding == null) {
			this.switchHWDecoding = (Switch) this.findViewById(R.id.switch_hw_decoding);
		}
		switchHWDecoding.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// Inverted like the service channel, with 0 meaning hardware decoding is on.
				if (isChecked) {
					//HW Decoding Setting
					SharedPreference.putSharedPreference(actSettings, "HW_DECODING_SETTING", 0);
				} else {
					SharedPreference.putSharedPreference(actSettings, "HW_DECODING_SETTING", 1);
				}

				// Runs on every change, including the setChecked calls made while loading values,
				// so the dependent rows always follow this switch.
				setSwitchHWdecodeWithDisableSetting(isChecked);
			}
		});
		// 그리드 최종 사용 유닛 선택
		if (this.switchLastUnitUse == null) {
			switchLastUnitUse = (Switch) this.findViewById(R.id.switch_last_unit);
			//kps 최종유닛선택 수정된 text 처리
			if (Utility.this_pkname.equals("WG_KPS"))
				switchLastUnitUse.setText(R.string.kps_settings_Use_Unit);
			if (Utility.this_pkname.equals("WG_EBELL"))
				switchLastUnitUse.setText(R.string.kps_settings_Use_Unit);
		}
		switchLastUnitUse.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// Inverted as well: checked stores 0.
				if (isChecked) {
					SharedPreference.putSharedPreference(actSettings, "UNIT_CONN_USE", 0);
				} else {
					SharedPreference.putSharedPreference(actSettings, "UNIT_CONN_USE", 1);
				}
			}
		});
		// 화염감지 알람시 강조
		if (this.switchFlameNoti == null) {
			switchFlameNoti = (Switch) this.findViewById(R.id.switch_flame_noti_highlighting);
			//kps 화염감지 알람시 강조 수정된 text 처리
			if (Utility.this_pkname.equals("WG_KPS"))
				switchFlameNoti.setText(R.string.kps_settings_flame_noti_highlighting);
			if (Utility.this_pkname.equals("WG_EBELL"))
				switchFlameNoti.setText(R.string.kps_settings_flame_noti_highlighting);
		}
		switchFlameNoti.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// Highlighting stays on only while alarms are on. Otherwise it stores 1 and
				// unchecks itself, which re-enters this listener's else branch.
				if (isChecked) {
					if (checkAlarmNoti.isChecked()) {
						SharedPreference.putSharedPreference(actSettings, "FLAME_NOTI_HIGHLIGHT", 0);

						// 권한이 없으면 권한 요청 필수
						if (switchFlameNoti.isChecked() && !android.provider.Settings.canDrawOverlays(getApplicationContext())) {
							checkOverlayPermission();
						}
					}
					else {
						SharedPreference.putSharedPreference(actSettings, "FLAME_NOTI_HIGHLIGHT", 1);
						switchFlameNoti.setChecked(false);
					}
				}
				else {
					SharedPreference.putSharedPreference(actSettings, "FLAME_NOTI_HIGHLIGHT", 1);
				}
			}
		});


		if (this.btn_spinner_VideoOutput_Select == null) {
			this.btn_spinner_VideoOutput_Select = (ImageButton) findViewById(R.id.btnspinner_VideoOutput_Select);
		}
		btn_spinner_VideoOutput_Select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showVideoOutput();
			}
		});

		if (this.btn_Menual == null) {
			this.btn_Menual = (ImageButton) this.findViewById(R.id.btnMenual);
		}
		btn_Menual.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The manual screen is launched with an explicit class and a package restricted
				// through webEyePackageName.
				Intent intent = new Intent(getApplicationContext(), webMenual.class);
				intent.setPackage(webEyePackageName(getApplicationContext()));
				startActivity(intent);
			}
		});

		//백업
		if (this.btn_Backup == null) {
			this.btn_Backup = (ImageButton) this.findViewById(R.id.btnBackup);
		}
		btn_Backup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBackupRestore();
			}
		});
		// callOnClick runs the target button's click listener, so tapping a title behaves like
		// tapping its button.
		if (txtTitle_backup == null)
			txtTitle_backup = (TextView) findViewById(R.id.txtTitle_backup);
		txtTitle_backup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_Backup.callOnClick();
			}
		});

		if (this.txtTitle_Vibration == null)
			this.txtTitle_Vibration = (TextView) findViewById(R.id.txtTitle_Vibration);
		txtTitle_Vibration.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnVibration.callOnClick();
			}
		});
		if (this.txtTitle_VideoOutput == null)
			this.txtTitle_VideoOutput = (TextView) findViewById(R.id.txtTitle_VideoOutput);
		txtTitle_VideoOutput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_spinner_VideoOutput_Select.callOnClick();
			}
		});
		if (this.txtTitle_Division == null) {
			this.txtTitle_Division = (TextView) findViewById(R.id.txtTitle_Division);
			//kps 화면분할 text 처리
			if (Utility.this_pkname.equals("WG_KPS"))
				txtTitle_Division.setText(R.string.kps_settings_Picker_Division);
			if (Utility.this_pkname.equals("WG_EBELL"))
				txtTitle_Division.setText(R.string.kps_settings_Picker_Division);
		}
		txtTitle_Division.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnPickerDivision.callOnClick();
			}
		});
		if (this.txtTitle_Live_Resolution == null)
			this.txtTitle_Live_Resolution = (TextView) findViewById(R.id.txtTitle_Live_Resolution);
		txtTitle_Live_Resolution.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnLiveResolution.callOnClick();
			}
		});
		if (this.txtTitle_Playback_Resolution == null)
			this.txtTitle_Playback_Resolution = (TextView) findViewById(R.id.txtTitle_Playback_Resolution);
		txtTitle_Playback_Resolution.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnPlaybackResolution.callOnClick();
			}
		});
		if (this.txtTitle_passcode_set == null)
			this.txtTitle_passcode_set = (TextView) findViewById(R.id.txtTitle_passcode_set);
		txtTitle_passcode_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The passcode title opens the change screen only while the passcode switch is
				// checked.
				if (switchPasscode.isChecked())
					btnPasscodeChange.callOnClick();
			}
		});
		if (this.txtTitle_contactinfo == null)
			this.txtTitle_contactinfo = (TextView) findViewById(R.id.txtTitle_contactinfo);
		txtTitle_contactinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnContactInfo.callOnClick();
			}
		});

		if (this.txtTitle_versioninfo == null)
			this.txtTitle_versioninfo = (TextView) findViewById(R.id.txtTitle_versioninfo);
		txtTitle_versioninfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnVersionInfo.callOnClick();
			}
		});

		if (this.txtTitle_Menualtext == null)
			this.txtTitle_Menualtext = (TextView) findViewById(R.id.txtTitle_Menualtext);
		txtTitle_Menualtext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_Menual.callOnClick();
			}
		});

		if (this.txtTitle_resetsettings == null)
			this.txtTitle_resetsettings = (TextView) findViewById(R.id.txtTitle_resetsettings);
		txtTitle_resetsettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// callOnClick only shows the reset confirmation. DISCOVER_UNITLIST_100 is written
				// as 0 straight away, whether or not the reset is later confirmed.
				btnResetSettings.callOnClick();
				SharedPreference.putSharedPreference(actSettings, "DISCOVER_UNITLIST_100", 0);
			}
		});

		// Already found earlier in this method, so only the click forwarding is added here.
		if (this.textSoundFileName == null)
			this.textSoundFileName = (TextView) findViewById(R.id.textSoundFileName);
		textSoundFileName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnSelectNotiSound.callOnClick();
			}
		});
		if (this.txtTitle_Custom_Sound == null)
			this.txtTitle_Custom_Sound = (TextView) findViewById(R.id.txtTitle_Custom_Sound);
		txtTitle_Custom_Sound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnSelectNotiSound.callOnClick();
			}
		});

		// The logout and admin title forwarding exists only in WG_KPS, matching the buttons wired
		// above.
		if (Utility.this_pkname.equals("WG_KPS")) {
			if (this.txtlogout == null)
				this.txtlogout = (TextView) findViewById(R.id.txtlogout);
			txtlogout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnLogout.callOnClick();
				}
			});

			if (this.txtAdmin == null)
				this.txtAdmin = (TextView) findViewById(R.id.txtAdmin);
			txtAdmin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnAdmin.callOnClick();
				}
			});
		}
	}

	/**
	 * Opens the system overlay-permission page for this package. Any exception, for example no
	 * activity to handle the intent, is shown as a toast.
	 */
	private void checkOverlayPermission(){
		try {
			Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
			intent.setData(Uri.parse("package:" + getPackageName()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch(Exception e){
			Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * bDisable is the HW decoding checked state. Only the direct children of the two layouts are
	 * toggled, and re-enabling does not restore the service channel's checked state.
	 */
	private void setSwitchHWdecodeWithDisableSetting(boolean bDisable){
		LinearLayout layoutVideoOutput = (LinearLayout) this.findViewById(R.id.layoutVideoOutput);
		LinearLayout layoutDivision = (LinearLayout) this.findViewById(R.id.layoutDivision);
		if(bDisable){
			// setChecked(false) fires the service channel listener, which stores 1. The explicit
			// put below stores the same value again.
			this.switchServiceChannel.setChecked(false);
			this.switchServiceChannel.setEnabled(false);
			SharedPreference.putSharedPreference(this.actSettings, "SERVICE_CHANNEL_SETTING", 1);
			for(int i=0; i < layoutVideoOutput.getChildCount(); i++){
				View child = layoutVideoOutput.getChildAt(i);
				child.setEnabled(false);
			}
			for(int i=0; i < layoutDivision.getChildCount(); i++){
				View child = layoutDivision.getChildAt(i);
				child.setEnabled(false);
			}
		}else{
			this.switchServiceChannel.setEnabled(true);
			for(int i=0; i < layoutVideoOutput.getChildCount(); i++){
				View child = layoutVideoOutput.getChildAt(i);
				child.setEnabled(true);
			}
			for(int i=0; i < layoutDivision.getChildCount(); i++){
				View child = layoutDivision.getChildAt(i);
				child.setEnabled(true);
			}
		}
	}

	/**
	 * Non-cancelable single-choice dialog, so only OK or Cancel can close it. OK persists the
	 * index and updates the label.
	 */
	private void showBivration() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(Vibration_items, nVibrationSelect, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				nVibrationSelect = whichButton;
			}
		}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(txtVibration==null)
					txtVibration = (TextView) findViewById(R.id.txtVibration);
				SharedPreference.putSharedPreference(actSettings, "VIBRATION_SETTING", nVibrationSelect);
				txtVibration.setText(Vibration_items[nVibrationSelect]);
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.setCancelable(false).create().show();
	}

	/**
	 * Same pattern as showBivration, for VIDEO_OUTPUT_SELECT and its label.
	 */
	private void showVideoOutput(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(VideoOutput_items, nVideoOutputnSelect, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				nVideoOutputnSelect = whichButton;
			}
		}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(txtVideoOutput==null)
					txtVideoOutput = (TextView) findViewById(R.id.txtVideoOutput_Select);
				SharedPreference.putSharedPreference(actSettings, "VIDEO_OUTPUT_SELECT", nVideoOutputnSelect);
				txtVideoOutput.setText(VideoOutput_items[nVideoOutputnSelect]);
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();				
			}
		});
		builder.setCancelable(false).create().show();
	}

	/**
	 * Same pattern as showBivration, for PICKER_DIVISION_SETTING.
	 */
	private void showPickerDivision() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(PickerDivision_items, nVPickerDivisionSelect, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				nVPickerDivisionSelect = whichButton;
			}
		}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(txtPickerDivision==null)
					txtPickerDivision = (TextView) findViewById(R.id.txtPicker_Division);
				SharedPreference.putSharedPreference(actSettings, "PICKER_DIVISION_SETTING", nVPickerDivisionSelect);
				txtPickerDivision.setText(PickerDivision_items[nVPickerDivisionSelect]);
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.setCancelable(false).create().show();
	}

	//백업
	private void showBackupRestore() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(BackupRestore_items, nVBackupRestoreSelect, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				nVBackupRestoreSelect = whichButton;
			}
		}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				if (nVBackupRestoreSelect == 0) {
					// 백업유닛선택
					Intent intent = new Intent(getApplicationContext(), UnitListBackup.class);
					intent.setPackage(webEyePackageName(getApplicationContext()));
					startActivity(intent);
					dialog.cancel();
				}
				else {
					// 복원유닛선택
					Intent intent = new Intent(getApplicationContext(), UnitListRestore.class);
					intent.setPackage(webEyePackageName(getApplicationContext()));
					startActivity(intent);
					dialog.cancel();
				}
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.setCancelable(false).create().show();
	}

	/**
	 * Same pattern as showBivration, for LIVE_RESOLUTION_SETTING with three options.
	 */
	private void showLiveResolution() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(LiveResolution_items, nLiveResolutionSelect, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				nLiveResolutionSelect = whichButton;
			}
		}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(txtLiveResolution==null)
					txtLiveResolution = (TextView) findViewById(R.id.txtLive_Resolution);
				SharedPreference.putSharedPreference(actSettings, "LIVE_RESOLUTION_SETTING", nLiveResolutionSelect);
				txtLiveResolution.setText(LiveResolution_items[nLiveResolutionSelect]);
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.setCancelable(false).create().show();
	}

	/**
	 * Same pattern as showBivration, for PLAYBACK_RESOLUTION_SETTING with two options.
	 */
	private void showPlayResolution() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(PlaybackResolution_items, nVPlaybackResolutionSelect, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				nVPlaybackResolutionSelect = whichButton;
			}
		}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(txtPlaybackResolution==null)
					txtPlaybackResolution = (TextView) findViewById(R.id.txtPlayback_Resolution);
				SharedPreference.putSharedPreference(actSettings, "PLAYBACK_RESOLUTION_SETTING", nVPlaybackResolutionSelect);
				txtPlaybackResolution.setText(PlaybackResolution_items[nVPlaybackResolutionSelect]);
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.setCancelable(false).create().show();
	}

	private void showSoundSelectDialog() {
		fileSelectDialog.show();
	}

	/**
	 * Only the positive button acts. Cancel simply closes the dialog.
	 */
	private void processReset() {
		AlertDialog.Builder popup = new AlertDialog.Builder(this);
		popup.setMessage(getString(R.string.noti_reset))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setDefaultValues();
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

	/**
	 * The message depends on whether loginOkId is empty. OK sends a logout request, clears local
	 * login state and switches to KpsLogin.
	 */
	private void processLogout() {
		String logoutTxt;
		if (RestAPI.loginOkId.equals(""))
			logoutTxt = actSettings.getString(R.string.kps_logout_msg1);
		else
			logoutTxt = actSettings.getString(R.string.kps_logout_msg2);

		AlertDialog.Builder popup = new AlertDialog.Builder(this);
		popup.setMessage(logoutTxt)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (RestAPI.getInstance().restApitClient == null) {
								RestAPI.getInstance().createRetrofit();
							}
							JsonObject jsonParams = new JsonObject();
							jsonParams.addProperty("userid", RestAPI.loginOkId);
							// Built directly from RestAPI's refresh fields rather than from
							// kps_rtoken.
							String logoutToken = RestAPI.tokenType + " " + RestAPI.tokenRefresh;
							// The logout call is asynchronous and its result is not used. The
							// clearing below runs immediately, without waiting for it.
							RestAPI.getInstance().retrofitExService.getLogout(logoutToken, jsonParams).enqueue(new Callback<Res_Api>() {
								@Override
								public void onResponse(Call<Res_Api> call, Response<Res_Api> response) {
									final Res_Api res = response.body();
									if (response.raw().code() == 200) {
									}
									call.cancel();
								}
								@Override
								public void onFailure(Call<Res_Api> call, Throwable t) {
									call.cancel();
								}
							});
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}

						//토큰 삭제
						setToken(actSettings,"", "", "", "");

						//최종 pw 항목 clear
						SharedPreference.putSharedPreference(actSettings, "KPS_OK_LOGIN_PW", "");
						//자동로그인 FLAG 설정
						SharedPreference.putSharedPreference(actSettings, "KPS_AUTO_LOGIN", false);
						//자동로그인용 pw text
						RestAPI.loginOkPw = "";
						//자동로그인용 id text clear
						SharedPreference.putSharedPreference(actSettings, "KPS_LAST_LOGIN_ID", "");
						//자동로그인용 pw text clear
						SharedPreference.putSharedPreference(actSettings, "KPS_LAST_LOGIN_PW", "");
						SharedPreference.putSharedPreference(actSettings, "NOTI_LOGIN_FLAG", false);

						// finish() follows the start, so Back from the login screen does not
						// return here.
						Intent intent = new Intent(actSettings, KpsLogin.class);
						intent.setPackage(webEyePackageName(getApplicationContext()));
						startActivity(intent);
						finish();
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

	/**
	 * Prompts for an admin id in a one-line field and passes non-empty input to setAdminApi.
	 */
	private void addAdmin() {
		final EditText adminName = new EditText(actSettings);
		adminName.setFocusableInTouchMode(true);
		adminName.requestFocus();
		adminName.setInputType(InputType.TYPE_CLASS_TEXT);
		adminName.setSingleLine(true);
		FrameLayout layout = new FrameLayout(actSettings);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Converts 40dp to pixels for all four margins. For example, a display density of 2.0
		// gives 80 px.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		lp.leftMargin = margin;
		lp.rightMargin = margin;
		lp.topMargin = margin;
		lp.bottomMargin = margin;
		adminName.setLayoutParams(lp);
		layout.addView(adminName);
		// ByteLengthFilter caps input by encoded length, using a limit of 30 with the KSC5601
		// charset, rather than by character count.
		adminName.setFilters(new InputFilter[]{new ByteLengthFilter(30, "KSC5601", "id")});
		adminName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				// Posting defers showSoftInput until the view is attached. Flag 1 is
				// InputMethodManager.SHOW_IMPLICIT.
				adminName.post(new Runnable() {
					   @Override
					   public void run() {
						   inputMethodManager.showSoftInput(adminName, 1);
					   }
					  });
				}
		});
		adminName.requestFocus();

		AlertDialog.Builder popup = new AlertDialog.Builder(this);
		popup.setIcon(R.drawable.icon_kps)
				.setTitle(actSettings.getString(R.string.kps_input_admin_text))
				.setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Empty input shows a toast and skips the API call. The dialog still
						// closes, because AlertDialog buttons dismiss by default.
						if (adminName.getText().toString().equals("")) {
							Toast.makeText(getApplicationContext(), actSettings.getString(R.string.kps_input_admin_text), Toast.LENGTH_SHORT).show();
							return;
						} else
							kps_addadmintext = adminName.getText().toString();

						// The value is stored in kps_addadmintext before the call, because the
						// retry paths resend that field.
						setAdminApi(kps_addadmintext);
						dialog.cancel();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setCancelable(false)
				.create()
				.show();
	}

	/**
	 * Passes the four admin fields from the last adminCheck to KpsAdminInfo, and adds single-top
	 * and clear-task flags to the intent.
	 */
	private void editAdmin() {
		Intent intent = new Intent(actSettings, KpsAdminInfo.class);
		intent.putExtra("adminid", kps_adminid);
		intent.putExtra("adminname", kps_adminnm);
		intent.putExtra("adminphone", kps_adminphone);
		intent.putExtra("restricted_access", kps_adminaccess);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.setPackage(webEyePackageName(getApplicationContext()));
		startActivity(intent);

	}

	/**
	 * Adds an admin for the logged-in user. Without an access token it takes the nonce and
	 * re-login path with index 4 and returns. A 200 response re-runs getAdminCheck, and a 401
	 * refreshes the token with index 4.
	 */
	private void setAdminApi(String setAdminTxt) {
		try {
			if (RestAPI.token.equals("")) {
				int getrefix = 4;
				reqNonce(getrefix);
				return;
			}
			if (RestAPI.getInstance().restApitClient == null) {
				RestAPI.getInstance().createRetrofit();
			}

			// Login info is loaded only when the id is still null or empty, before it goes into
			// the body.
			if (RestAPI.loginOkId == null || RestAPI.loginOkId.equals(""))
				setLoginInfo(actSettings);

			JsonObject jsonParams = new JsonObject();
			jsonParams.addProperty("userid", RestAPI.loginOkId);
			jsonParams.addProperty("adminid", setAdminTxt);
			RestAPI.getInstance().retrofitExService.adminAdd(kps_atoken, jsonParams).enqueue(new Callback<Res_Api>() {
				@Override
				public void onResponse(Call<Res_Api> call, Response<Res_Api> response) {
					final Res_Api res = response.body();
					int ErrorCode = response.raw().code();
					if (ErrorCode == 200) {
						Toast.makeText(getApplicationContext(), actSettings.getString(R.string.kps_ok_admin), Toast.LENGTH_SHORT).show();
						call.cancel();
						getAdminCheck();
					} else if (ErrorCode == 400) {
						Toast.makeText(getApplicationContext(), actSettings.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
						call.cancel();
					} else if (ErrorCode == 401) {
						call.cancel();
						updateAccessToken(4);
					} else if (ErrorCode == 500) {
						Toast.makeText(getApplicationContext(), actSettings.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
						call.cancel();
					} else {
						Toast.makeText(getApplicationContext(), actSettings.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
						call.cancel();
					}
				}

				@Override
				public void onFailure(Call<Res_Api> call, Throwable t) {
					Toast.makeText(getApplicationContext(), actSettings.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
					call.cancel();
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks whether the user has an admin. With no access token it takes the re-login path with
	 * index 3. A 200 response opens editAdmin, a 400 offers addAdmin, and a 401 refreshes the
	 * token and retries with index 3.
	 */
	private void getAdminCheck() {
		try {
			if (RestAPI.token.equals("")) {
				int getrefix = 3;
				reqNonce(getrefix);
				return;
			}

			if (RestAPI.getInstance().restApitClient == null) {
				RestAPI.getInstance().createRetrofit();
			}

			if (RestAPI.loginOkId == null || RestAPI.loginOkId.equals(""))
				setLoginInfo(actSettings);
			JsonObject jsonParams = new JsonObject();
			jsonParams.addProperty("userid", RestAPI.loginOkId);
			RestAPI.getInstance().retrofitExService.adminCheck(kps_atoken, jsonParams).enqueue(new Callback<Res_AdminCheck>() {
				@Override
				public void onResponse(Call<Res_AdminCheck> call, Response<Res_AdminCheck> response) {
					final Res_AdminCheck res = response.body();
					int ErrorCode = response.raw().code();
					if (ErrorCode == 200) {
						// The admin fields must be set before editAdmin, which copies them into
						// the intent.
						kps_adminid = res.getResultAdminid();
						kps_adminnm = res.getResultAdminname();
						kps_adminphone = res.getResultAdminphone();
						kps_adminaccess = res.getResultRestricted_access();
						call.cancel();

						editAdmin();
					} else if (ErrorCode == 400) {
						// A 400 response clears the admin fields and asks whether to add one. OK
						// opens the addAdmin prompt.
						kps_adminid = "";
						kps_adminnm = "";
						kps_adminphone = "";
						kps_adminaccess = "";
						call.cancel();

						AlertDialog.Builder popup = new AlertDialog.Builder(actSettings);
						popup.setTitle(actSettings.getString(R.string.kps_noti))
								.setMessage(actSettings.getString(R.string.kps_no_admin) + "\r\n" + actSettings.getString(R.string.kps_confirm_admin))
								.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
										addAdmin();
									}
								})
								.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								})
								.setCancelable(false)
								.create()
								.show();
					} else if (ErrorCode == 401) {
						call.cancel();
						updateAccessToken(3);
					} else if (ErrorCode == 500) {
						Toast.makeText(getApplicationContext(), actSettings.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
						call.cancel();
					} else {
						Toast.makeText(getApplicationContext(), actSettings.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
						call.cancel();
					}
				}

				@Override
				public void onFailure(Call<Res_AdminCheck> call, Throwable t) {
					Toast.makeText(getApplicationContext(), actSettings.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
					call.cancel();
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the refresh header to obtain a new access token. On 200 it persists the token, updates
	 * RestAPI's statics and kps_atoken, then repeats getAdminCheck for index 3 or setAdminApi for
	 * index 4. Other codes end the flow without a retry.
	 */
	private void updateAccessToken(final int reCallIdx) {
		try {
			if (RestAPI.getInstance().restApitClient == null) {
				RestAPI.getInstance().createRetrofit();
			}

			if (RestAPI.loginOkId == null || RestAPI.loginOkId.equals(""))
				setLoginInfo(actSettings);

			JsonObject jsonParams = new JsonObject();
			jsonParams.addProperty("userid", RestAPI.loginOkId);
			// The device key is nonceGbn concatenated with did, the same form that reqNonce and
			// reqLogin send.
			jsonParams.addProperty("devicekey", nonceGbn + did);
			RestAPI.getInstance().retrofitExService.updateToken(kps_rtoken, jsonParams).enqueue(new Callback<Res_TokenUpdate>() {
				@Override
				public void onResponse(Call<Res_TokenUpdate> call, Response<Res_TokenUpdate> response) {
					final Res_TokenUpdate res = response.body();
					int ErrorCode = response.raw().code();
					if (ErrorCode == 200) {
						SharedPreference.putSharedPreference(actSettings, "KPS_ACCESS_TOKEN", res.getResultAccessToken());
						SharedPreference.putSharedPreference(actSettings, "KPS_ACCESS_TOKEN_TYPE", res.getResultTokenType());
						SharedPreference.putSharedPreference(actSettings, "KPS_ACCESS_TOKEN_TIME", res.getResultExpires());

						RestAPI.token = res.getResultAccessToken();
						RestAPI.tokenType = res.getResultTokenType();
						RestAPI.tokenTime = res.getResultExpires();

						// Only the access header is rebuilt. kps_rtoken keeps the refresh token it
						// already held.
						kps_atoken = RestAPI.tokenType + " " + RestAPI.token;
						call.cancel();
						if (reCallIdx == 3)
							getAdminCheck();
						else if (reCallIdx == 4)
							setAdminApi(kps_addadmintext);
					} else if (ErrorCode == 400) {
						call.cancel();
					} else if (ErrorCode == 500) {
						call.cancel();
					} else {
						Toast.makeText(getApplicationContext(), actSettings.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
						call.cancel();
					}
				}

				@Override
				public void onFailure(Call<Res_TokenUpdate> call, Throwable t) {
					call.cancel();
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * First step of the silent re-login. It shows progress, clears resNonce and requests a nonce.
	 * A 200 response stores the nonce and continues in reqLogin with the same callidx, leaving the
	 * progress open. Any failure closes it with a toast.
	 */
	public void reqNonce(final int callidx) {
		try {
			dlgMsg = actSettings.getString(R.string.kps_reconnect_msg);
			kpsProgress.isProgress(true, dlgMsg);

			if (RestAPI.getInstance().restApitClient == null) {
				RestAPI.getInstance().createRetrofit();
			}

			// Cleared first so that a stale nonce cannot feed reqLogin.
			resNonce = "";
			JsonObject jsonParams = new JsonObject();
			jsonParams.addProperty("devicekey", nonceGbn + did);
			RestAPI.getInstance().retrofitExService.nonce(jsonParams).enqueue(new Callback<Res_OneBody>() {
				@Override
				public void onResponse(Call<Res_OneBody> call, Response<Res_OneBody> response) {
					final Res_OneBody res = response.body();
					if (response.raw().code() == 200) {
						resNonce = res.getResultDetail();
						call.cancel();
						reqLogin(callidx);
					} else {
						kpsProgress.isProgress(false, dlgMsg);
						Toast.makeText(getApplicationContext(), actSettings.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
						call.cancel();

					}
				}

				@Override
				public void onFailure(Call<Res_OneBody> call, Throwable t) {
					kpsProgress.isProgress(false, dlgMsg);
					Toast.makeText(getApplicationContext(), actSettings.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
					call.cancel();
				}
			});
		} catch (IllegalArgumentException e) {
			kpsProgress.isProgress(false, dlgMsg);
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			kpsProgress.isProgress(false, dlgMsg);
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Logs in again with the last saved id and password and needs resNonce from reqNonce. A 200
	 * response stores the new tokens and repeats getAdminCheck for 3 or setAdminApi for 4. A 400
	 * or 401 sends the user to KpsLogin.
	 */
	public void reqLogin(final int callidx) {
		final String reLoginId = SharedPreference.getSharedPreference(actSettings, "KPS_LAST_LOGIN_ID", "");
		final String reLoginPw = SharedPreference.getSharedPreference(actSettings, "KPS_LAST_LOGIN_PW", "");

		try {
			if(RestAPI.getInstance().restApitClient==null) {
				RestAPI.getInstance().createRetrofit();
			}

			JsonObject jsonParams = new JsonObject();
			jsonParams.addProperty("userid", reLoginId);
			// The stored password goes through sendPassEncrypt, and the result is passed through
			// sendPassEncrypt again with the nonce prefixed to it.
			String Epw = sendPassEncrypt(reLoginPw);
			jsonParams.addProperty("password", sendPassEncrypt(resNonce + Epw));
			jsonParams.addProperty("devicekey", nonceGbn + did);
			RestAPI.getInstance().retrofitExService.login(jsonParams).enqueue(new Callback<Res_Login>() {
				@Override
				public void onResponse(Call<Res_Login> call, Response<Res_Login> response) {
					final Res_Login res = response.body();
					int ErrorCode = response.raw().code();
					if (ErrorCode == 200) {
						// Headers are reread from RestAPI after setToken, so the retried call uses
						// the new tokens.
						setSaveLoginInfo(actSettings, reLoginId, reLoginPw);
						setToken(actSettings, res.getResultAccessToken(), res.getResultTokenType(), res.getResultExpires(), res.getResultRefreshToken());

						// 토큰 정보 다시 읽기
						kps_atoken = RestAPI.tokenType + " " + RestAPI.token;
						kps_rtoken = RestAPI.tokenType + " " + RestAPI.tokenRefresh;
						call.cancel();

						if (callidx == 3)
							getAdminCheck();
						else if (callidx == 4)
							setAdminApi(kps_addadmintext);
					} else if (ErrorCode == 400) {
						kpsProgress.isProgress(false, dlgMsg);
						Toast.makeText(getApplicationContext(), actSettings.getString(R.string.kps_login_rewind_error), Toast.LENGTH_LONG).show();

						call.cancel();

						// This screen stays on the stack under KpsLogin because finish is not
						// called.
						Intent intent = new Intent(ActSettings.this, KpsLogin.class);
						intent.setPackage(webEyePackageName(getApplicationContext()));
						startActivity(intent);
					} else if (ErrorCode == 401) {
						kpsProgress.isProgress(false, dlgMsg);
						Toast.makeText(getApplicationContext(), actSettings.getString(R.string.kps_login_rewind_error), Toast.LENGTH_LONG).show();

						call.cancel();

						Intent intent = new Intent(ActSettings.this, KpsLogin.class);
						intent.setPackage(webEyePackageName(getApplicationContext()));
						startActivity(intent);
					} else {
						Toast.makeText(getApplicationContext(), actSettings.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
						call.cancel();
					}
					// Every response branch ends by closing the progress dialog.
					kpsProgress.isProgress(false, dlgMsg);
				}

				@Override
				public void onFailure(Call<Res_Login> call, Throwable t) {
					kpsProgress.isProgress(false, dlgMsg);
					Toast.makeText(getApplicationContext(), actSettings.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
					call.cancel();
				}
			});
		} catch (IllegalArgumentException e) {
			// The nested try repeats the same handling if showing the first toast itself throws.
			try {
				kpsProgress.isProgress(false, dlgMsg);
				Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
			} catch (Exception e2) {
				kpsProgress.isProgress(false, dlgMsg);
				Toast.makeText(getApplicationContext(), e2.toString(), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			try {
				kpsProgress.isProgress(false, dlgMsg);
				Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
			} catch (Exception e2) {
				kpsProgress.isProgress(false, dlgMsg);
				Toast.makeText(getApplicationContext(), e2.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Writes the default for every setting, then reloads the screen. These defaults match the
	 * fallbacks that applySettingsValue uses for the same keys.
	 */
	private void setDefaultValues() {
		SharedPreference.putSharedPreference(actSettings, "ALARM_NOTI", true);
		SharedPreference.putSharedPreference(actSettings, "ALARM_SOUND", true);
		SharedPreference.putSharedPreference(actSettings, "VIBRATION_SETTING", 0);
		SharedPreference.putSharedPreference(actSettings, "PICKER_DIVISION_SETTING", 1);
		SharedPreference.putSharedPreference(actSettings, "LIVE_RESOLUTION_SETTING", 0);
		SharedPreference.putSharedPreference(actSettings, "PLAYBACK_RESOLUTION_SETTING", 1);
		SharedPreference.putSharedPreference(actSettings, "SERVICE_CHANNEL_SETTING", 0);
		SharedPreference.putSharedPreference(actSettings, "FLAME_NOTI_HIGHLIGHT", 1);
		SharedPreference.putSharedPreference(actSettings, "DO_NOT_SHOW_MOBILE_ALERT", 0);
		SharedPreference.putSharedPreference(actSettings, "NOTI_SOUND_PATH", "");
		SharedPreference.putSharedPreference(actSettings, "VIDEO_OUTPUT_SELECT", 0);
		SharedPreference.putSharedPreference(actSettings, "UNIT_CONN_USE", 1);
		SharedPreference.putSharedPreference(actSettings, "PASSCODE", 0);
		SharedPreference.putSharedPreference(actSettings, "PASSCODE_FINISH", 0);
		SharedPreference.putSharedPreference(actSettings, "HW_DECODING_SETTING", 1);
		SharedPreference.putSharedPreference(actSettings, "FINGER_AUTH", false);

		// Reloading through setChecked fires the listeners, so side effects such as re-enabling
		// the passcode switch and the HW decoding cascade run again.
		applySettingsValue();
	}

	/**
	 * Reads each key with a fallback and pushes it into the controls. Stored indexes must stay
	 * within the label arrays (vibration 0–2, division 0–3, live 0–2, playback 0–1, output 0–1),
	 * because they index those arrays directly.
	 */
	private void applySettingsValue() {
		boolean alarmNoti = true;
		alarmNoti = SharedPreference.getBooleanSharedPreference(actSettings, "ALARM_NOTI", true);
		nVibrationSelect = SharedPreference.getIntSharedPreference(actSettings, "VIBRATION_SETTING", 0);
		nVPickerDivisionSelect = SharedPreference.getIntSharedPreference(actSettings, "PICKER_DIVISION_SETTING", 1);
		nLiveResolutionSelect = SharedPreference.getIntSharedPreference(actSettings, "LIVE_RESOLUTION_SETTING", 0);
		nVPlaybackResolutionSelect = SharedPreference.getIntSharedPreference(actSettings, "PLAYBACK_RESOLUTION_SETTING", 1);
		int serviceChannel = SharedPreference.getIntSharedPreference(actSettings, "SERVICE_CHANNEL_SETTING", 0);
		int hwDecode = SharedPreference.getIntSharedPreference(actSettings, "HW_DECODING_SETTING", 1);
		int flameNotiHighlight = SharedPreference.getIntSharedPreference(actSettings, "FLAME_NOTI_HIGHLIGHT", 1);
		nVideoOutputnSelect = SharedPreference.getIntSharedPreference(actSettings, "VIDEO_OUTPUT_SELECT", 0);
		int lastUnitUseSetting = SharedPreference.getIntSharedPreference(actSettings, "UNIT_CONN_USE", 1);
		String notiSoundPath = SharedPreference.getSharedPreference(actSettings, "NOTI_SOUND_PATH", "");
		passcodeSelect = SharedPreference.getIntSharedPreference(actSettings, "PASSCODE", 0);
		SharedPreference.getIntSharedPreference(actSettings, "PASSCODE_FINISH", 0);
		boolean fingerAuth = SharedPreference.getBooleanSharedPreference(actSettings, "FINGER_AUTH", false);

		// fingerMsgShow is set before setChecked. A stored false makes later user toggles act,
		// while a stored true on first load runs the check but ignores its outcome.
		if (this.switchFingerAuth != null) {
			if (!fingerAuth)
				fingerMsgShow = 1;
			this.switchFingerAuth.setChecked(fingerAuth);
		}

		// These packages force hardware decoding on every load. The switch then shows checked, and
		// its listener disables the service channel, video output and division rows.
		if (Utility.this_pkname.equals("WG_EBELL") || Utility.this_pkname.equals("WG_KPS")  || Utility.this_pkname.equals("WG_MARTEYE")) {
			SharedPreference.putSharedPreference(actSettings, "HW_DECODING_SETTING", 0);
			hwDecode = SharedPreference.getIntSharedPreference(actSettings, "HW_DECODING_SETTING", 0);
		}

		// Shows the stored file's name only if that path still exists. An empty or missing path
		// shows the default label.
		if(notiSoundPath.length() > 0){
			File file = new File(notiSoundPath);
			if(file.exists()){
				String fileName = file.getName();
				this.textSoundFileName.setText(fileName);
			}else{
				this.textSoundFileName.setText(R.string.settings_Sound_Filename_Default);
			}
		}else{
			this.textSoundFileName.setText(R.string.settings_Sound_Filename_Default);
		}

		AudioManager am;
		am = (AudioManager)actSettings.getSystemService(Context.AUDIO_SERVICE);

		// Changing the alarm switch here fires its listener. A false value disables the vibration
		// and sound buttons and turns highlighting off.
		if(this.checkAlarmNoti != null){
			this.checkAlarmNoti.setChecked(alarmNoti);
		}

		if(txtVibration==null)
			txtVibration = (TextView) findViewById(R.id.txtVibration);
		txtVibration.setText(Vibration_items[nVibrationSelect]);

		if(txtPickerDivision==null)
			txtPickerDivision = (TextView) findViewById(R.id.txtPicker_Division);
		txtPickerDivision.setText(PickerDivision_items[nVPickerDivisionSelect]);

		if(txtLiveResolution==null)
			txtLiveResolution = (TextView) findViewById(R.id.txtLive_Resolution);
		txtLiveResolution.setText(LiveResolution_items[nLiveResolutionSelect]);

		if(txtPlaybackResolution==null)
			txtPlaybackResolution = (TextView) findViewById(R.id.txtPlayback_Resolution);
		txtPlaybackResolution.setText(PlaybackResolution_items[nVPlaybackResolutionSelect]);

		// For service channel, HW decoding, last unit and flame highlight, a stored 0 means
		// checked. HW decoding is applied after the service channel, so its cascade gets the last
		// word.
		if(this.switchServiceChannel != null){
			if(serviceChannel == 0){
				this.switchServiceChannel.setChecked(true);
			}else{
				this.switchServiceChannel.setChecked(false);
			}
		}

		if(this.switchHWDecoding != null){
			if(hwDecode == 0){
				this.switchHWDecoding.setChecked(true);
			}else{
				this.switchHWDecoding.setChecked(false);
			}
		}

		if(this.switchLastUnitUse != null) {
			if(lastUnitUseSetting == 0) {
				this.switchLastUnitUse.setChecked(true);
			} else {
				this.switchLastUnitUse.setChecked(false);
			}
		}

		if(this.switchFlameNoti != null) {
			if(flameNotiHighlight == 0) {
				this.switchFlameNoti.setChecked(true);
			} else {
				this.switchFlameNoti.setChecked(false);
			}
		}

		if(txtVideoOutput==null)
			txtVideoOutput = (TextView) findViewById(R.id.txtVideoOutput_Select);
		txtVideoOutput.setText(VideoOutput_items[nVideoOutputnSelect]);
		// A nonzero stored value checks the passcode switch, and its listener then unchecks and
		// disables the fingerprint switch.
		if (this.switchPasscode != null) {
			if (passcodeSelect == 0)
				this.switchPasscode.setChecked(false);
			else
				this.switchPasscode.setChecked(true);
		}
	}
}
