package com.obvito.WebEye;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.JsonObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.obvito.WebEye.ebell.EbellUtilCheck;
import com.obvito.WebEye.kpsmodule.KpsUtilCheck;
import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit2.Call;
import retrofit2.Response;

public class WebEye extends Activity implements DiscoveryInterface, DragAndDropListView.DragListener,
		DragAndDropListView.DropListener {
	
	public WebEye mypoint = this; 
	public static ArrayList<unitData> arrUnitData = new ArrayList<unitData>();
	
	private boolean isShowAddunitPage = false;	
	private int Status = 0;
	
	private boolean isShowAlert = false;
	
	Controller aController;
	private int unit_count = 0;
	
	DragAndDropListView listView;
	private String dlgMsg = "";
	private JWebEyeParm lastUnitParm = null;
	private EditText txtSearch = null;
	public Button btn_cancel = null;
	EfficientAdapter List_ar = null;
	private LinearLayout linearLayout02 = null;
   
   private IntentIntegrator qrcodeObj;
    
   private KpsUtilCheck.statusProgress kpsProgress;
   private EbellUtilCheck.statusProgress ebellProgress;
   
   private void handleCreateMessage(Message msg) {      
	   setContentView(R.layout.main);
	   
	   listView = (DragAndDropListView) findViewById(R.id.list);
	   listView.setDragListener(this);
	   listView.setDropListener(this);
	    
	    TextView ttt =(TextView)mypoint.findViewById(R.id.text_unitlist);
	    if (Utility.this_pkname.equals("WG_KPS")){
	    	ttt.setText(R.string.kps_Unit_List);
	    }
	    if (Utility.this_pkname.equals("WG_EBELL")){
	    	ttt.setText(R.string.kps_Unit_List);
	    }
	    if(lastUnitParm==null) refreshList(true, true);
		
	    new Thread(){
				public void run(){
					GET("http://ns.vendor.example/NOTIFICATION/check_noti.php");
				}
		}.start();
		
		
		txtSearch=(EditText)findViewById(R.id.txtSearch);
		linearLayout02=(LinearLayout)findViewById(R.id.LinearLayout02);
		
		txtSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String filterText = s.toString();
				if(List_ar!=null){
					List_ar.filter(filterText);
				}
			}
		});
		
		txtSearch.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if((keyCode==KeyEvent.KEYCODE_ENTER) && (txtSearch!=null))
				{
					if(txtSearch.isFocusable())
					{
						EbellUtilCheck.hideKeyboard(mypoint,txtSearch);
					}
				}
				return false;
			}
		});
		
		
	     txtSearch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageButton BtnEdit =(ImageButton)mypoint.findViewById(R.id.ccbtn_texts2); 
				BtnEdit.setEnabled(false);
				return false;
			}
		});
		
		btn_cancel = (Button)findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				txtSearch.setText("");
				txtSearch.clearFocus();
				if(v != null){
					InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(ttt.getWindowToken(), 0);
				}
				ImageButton BtnEdit =(ImageButton)mypoint.findViewById(R.id.ccbtn_texts2); 
				BtnEdit.setEnabled(true);
			}
		});
		
		final ImageButton btn_add = (ImageButton)mypoint.findViewById(R.id.Button01);
		if (Utility.this_pkname.equals("WG_EBELL")) btn_add.setVisibility(View.GONE);
		if (Utility.this_pkname.equals("WG_KPS"))
			btn_add.setImageDrawable(mypoint.getDrawable(R.drawable.unit_add_qrcode));
		else
		    btn_add.setImageDrawable(mypoint.getDrawable(R.drawable.bottom_unit_add));		
		btn_add.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (Utility.this_pkname.equals("WG_KPS"))
				{
					Intent intent = qrcodeObj.createScanIntent();		
					getParent().startActivityForResult(intent, 49374);				
				}
				else
				{
					if(isShowAddunitPage == true) return;
					if(unit_count < 512){
						Intent intent=new Intent(mypoint, AddUnit.class);
						if(Status != 0){
							ImageButton BtnEdit =(ImageButton)mypoint.findViewById(R.id.ccbtn_texts2);
							TextView TxtUnitList =(TextView)mypoint.findViewById(R.id.text_unitlist);
							Status = 0;
						}
						P2PConnector.getInstance().EndDiscovery();
						isShowAddunitPage = true;
						getParent().startActivityForResult(intent,1);
					}
					else
					{
						Toast.makeText(getApplicationContext(),R.string.You_are_allowed_to_register_up_to_20_units, Toast.LENGTH_LONG).show();
						return;
					}
				}
			}
		});	
		
		
	    ImageButton BtnEdit =(ImageButton)mypoint.findViewById(R.id.ccbtn_texts2);
	    if (Utility.this_pkname.equals("WG_EBELL")) BtnEdit.setVisibility(View.GONE);
	    BtnEdit.setImageDrawable(mypoint.getDrawable(R.drawable.bottom_unit_edit));
	    BtnEdit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(linearLayout02!=null)
				{
					linearLayout02.setVisibility(View.GONE);
				}
				
				if(btn_cancel!=null)
				{
					btn_cancel.callOnClick();
				}
				ImageButton BtnEdit =(ImageButton)mypoint.findViewById(R.id.ccbtn_texts2);
				ImageButton BtnDone =(ImageButton)mypoint.findViewById(R.id.btn_close);
				TextView TxtUnitList =(TextView)mypoint.findViewById(R.id.text_unitlist);
				
				// switch the list into edit mode
				if(Status == 0){
					BtnEdit.setVisibility(View.GONE);
					btn_add.setVisibility(View.GONE);
					
					BtnDone.setVisibility(View.VISIBLE);
					Status = 1;
				}
				refreshList(false, false);
			}
		});
		
	    ImageButton btn_close =(ImageButton)mypoint.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(linearLayout02!=null)
				{
					linearLayout02.setVisibility(View.VISIBLE);
				}

				if(btn_cancel!=null)
				{
					btn_cancel.callOnClick();
				}
				
				ImageButton BtnEdit =(ImageButton)mypoint.findViewById(R.id.ccbtn_texts2);
				ImageButton BtnDone =(ImageButton)mypoint.findViewById(R.id.btn_close);
				TextView TxtUnitList =(TextView)mypoint.findViewById(R.id.text_unitlist);

				BtnDone.setVisibility(View.INVISIBLE);
				BtnEdit.setVisibility(View.VISIBLE);
				btn_add.setVisibility(View.VISIBLE);
				Status = 0;
				
				refreshList(false, false);
			}
		});
	
		final ImageButton btn_refresh =(ImageButton)mypoint.findViewById(R.id.btn_refresh);	
		
		Intent intent = getIntent();
		Boolean fromNotification = false;
		fromNotification = (intent.getExtras()!=null)?intent.getExtras().getBoolean("NOTI"):false;
		if(fromNotification){
			aController.set_noti_count();
			try {
				NotificationManager nm =(NotificationManager)mypoint.getSystemService(NOTIFICATION_SERVICE);
				nm.cancel(R.id.app_notification_id);
				ShortcutBadger.removeCount(getApplicationContext());
			} catch (Exception e) {
				Log.e("WebEye(UnitList)", "ShortCut Badger Error : " + e.getMessage());
			}
			
			String tempIP = intent.getExtras().getString("IP"); 
			int tempPort = Integer.parseInt(intent.getExtras().getString("PORT")); 
			final String tempSerial = intent.getExtras().getString("SERIAL");
			final int tempChannel = Integer.parseInt(intent.getExtras().getString("CHANNEL"));
			final double tempTime = Double.parseDouble(intent.getExtras().getString("TIME"));
			Integer.parseInt(intent.getExtras().getString("CODE"));
			AlertDialog.Builder builder = new AlertDialog.Builder(mypoint);
			builder.setTitle("Your Title");
			builder.setMessage("Notification Event").setCancelable(true)
			.setPositiveButton("Live", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						int i=0;
						boolean bP2P = false;
						unitData mUnitData = null;
						// find the registered unit the notification belongs to
						for(i=0;i<arrUnitData.size();i++){
							mUnitData = arrUnitData.get(i);
							if(mUnitData.win_dvr == 0){
								if(mUnitData.str_serial == null || mUnitData.str_ip == null){
									if(mUnitData.str_serial == null && mUnitData.str_ip.equals(tempIP) && mUnitData.num_port==tempPort){
										bP2P = false;
										break;
									}
								}else if(mUnitData.str_serial.equals(tempSerial)){
									bP2P = false;
									break;
								} else if (mUnitData.str_ip.equals(tempIP) && mUnitData.num_port==tempPort){
									bP2P = false;
									break;
								}
								
							} else if(mUnitData.win_dvr == 2){
								if(mUnitData.str_serial.equals(tempSerial)) {
									bP2P = false;
									break;
								}
							} else if(mUnitData.win_dvr == 3) {
								if(mUnitData.str_ip.equals(tempIP) && mUnitData.num_port==tempPort){
									bP2P = true;
									break;
								}
							}else{
								Log.d("", "");
							}
						}
						
						if(i != arrUnitData.size() && mUnitData != null){
							boolean isErr=false;
							int discovery_type=0;
							
							if(mUnitData.discovery_type!=null)
							{
								discovery_type=mUnitData.bFind;
								switch (discovery_type) {
								case 1:

									break;
								case 4:
									Toast.makeText(getApplicationContext(), R.string.Failed_to_login, Toast.LENGTH_LONG).show();										
									isErr=true;
									break;
								default:

									Toast.makeText(getApplicationContext(), R.string.Failed_to_discovery_the_device, Toast.LENGTH_LONG).show();										
									isErr=true;
									break;
									
								}
							}
							
							if(isErr==false)
							{
								Intent intent=null;
								if(bP2P){
									intent = new Intent(mypoint, ActMonitorP2P.class);;
								}else{
									intent = new Intent(mypoint, ActMonitor.class);
								}
								
								intent.putExtra("bssluse", mUnitData.istls);
								intent.putExtra("add_alias", mUnitData.str_alias);
								intent.putExtra("add_ip", mUnitData.str_ip);
								intent.putExtra("add_port", Integer.toString(mUnitData.num_port));
								intent.putExtra("add_id", mUnitData.str_id);
								intent.putExtra("add_pw", mUnitData.str_pw);
								intent.putExtra("win_dvr", Integer.toString(mUnitData.win_dvr));
								intent.putExtra("add_serial", mUnitData.str_serial);
								intent.putExtra("channelNum", tempChannel);
								intent.putExtra("cnt_channel", Integer.toString(mUnitData.cnt_channel));
								intent.putExtra("channel_picker", 100); 
								intent.putExtra("playTime", (int)tempTime);
								if(mUnitData.magic != null) intent.putExtra("add_magic", mUnitData.magic);
								else Log.w("Listener","magic number is null");
								
								intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
								startActivity(intent);
							}
								
						}
						else{
							
							if (Utility.this_pkname.equals("WG_KPS")){
								Toast.makeText(getApplicationContext(), R.string.kps_no_matched_unit_for_notification, Toast.LENGTH_LONG).show();
							}else if(Utility.this_pkname.equals("WG_EBELL")){
								Toast.makeText(getApplicationContext(), R.string.kps_no_matched_unit_for_notification, Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(getApplicationContext(), R.string.no_matched_unit_for_notification, Toast.LENGTH_LONG).show();
							}
							
						}
						
					}
			})
			.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
			});
			
			AlertDialog alert = builder.create();
			alert.show();
		}else{
			aController.set_noti_count();
			try {
				ShortcutBadger.removeCount(getApplicationContext());
			} catch (Exception e) {
				Log.e("WebEye(UnitList)", "ShortCut Badger Error : " + e.getMessage());
			}
			
			if (Utility.this_pkname.equals("WG_KPS")){
				isShowAlert=true;
			}
			if (Utility.this_pkname.equals("WG_EBELL")){
				isShowAlert=true;
			}
			if(isShowAlert) refreshList(true, true);
		}
	}
	   
   public void btnAddUnit(View v){  
		if(isShowAddunitPage == true) return;
		
		if(unit_count < 512){
			Intent intent=new Intent(mypoint, AddUnit.class);
			if(Status != 0){
				TextView TxtUnitList =(TextView)mypoint.findViewById(R.id.text_unitlist);
				Status = 0;
			}
			P2PConnector.getInstance().EndDiscovery();
			isShowAddunitPage = true;
			getParent().startActivityForResult(intent,1);
		}
		else
		{
			Toast.makeText(getApplicationContext(),R.string.You_are_allowed_to_register_up_to_20_units, Toast.LENGTH_LONG).show();
			return;
		}
			
	}
   
   public void btnRefresh(View v)
   {
	   if (Utility.this_pkname.equals("WG_KPS"))
	    {
	    	dlgMsg=mypoint.getString(R.string.kps_update_unitlist_msg);
	    	kpsProgress.isProgress(true,dlgMsg);
	    	getUnitList();
	    } else if (Utility.this_pkname.equals("WG_EBELL"))
	    {
	    	dlgMsg=mypoint.getString(R.string.kps_update_unitlist_msg);
	    	ebellProgress.isProgress(true,dlgMsg);
	    	getUnitList_ebell();
	    }else {
	    	refreshList(true, true);
	    }
   }
   
	public void btnNotificationList(View v) {
		
		Intent intent = new Intent(mypoint, ActNotiList.class);
		intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
		startActivity(intent);
	}
	
	public void showSettingPage(int index) {
		unitData dvr = arrUnitData.get(index);
		if(dvr.bFind != 1) {
			Toast.makeText(getApplicationContext(), R.string.Failed_to_discovery_the_device, Toast.LENGTH_LONG).show();
			return;
		}
		String host;
		if(dvr.num_port == 80) {
			host = String.format("http://%s/#/cfgLogin?id=%s&pass=%s", dvr.str_ip, dvr.str_id, dvr.str_pw);
		} else {
			host = String.format("http://%s:%d/#/cfgLogin?id=%s&pass=%s", dvr.str_ip, dvr.num_port, dvr.str_id, dvr.str_pw);
		}
		WebviewDialog webview=new WebviewDialog(mypoint, host, true, false);
		webview.show();
	}
	
	public void showRemoteDVRActivity(int index) {
		unitData mUnitData = arrUnitData.get(index);
		Intent intent = new Intent(mypoint, SessionActivity.class);
		intent.putExtra("add_alias", mUnitData.str_alias);
		// devices behind a P2P DVR are reached through their parent
		if(mUnitData.win_dvr == 2) {
			intent.putExtra("add_ip", mUnitData.parent.str_ip);
			intent.putExtra("add_port", Integer.toString(mUnitData.parent.num_port));
			intent.putExtra("add_id", mUnitData.parent.str_id);
			intent.putExtra("add_pw", mUnitData.parent.str_pw);
			intent.putExtra("add_serial", mUnitData.str_serial);
		} else {
			intent.putExtra("add_ip", mUnitData.str_ip);
			intent.putExtra("add_port", Integer.toString(mUnitData.num_port));
			intent.putExtra("add_id", mUnitData.str_id);
			intent.putExtra("add_pw", mUnitData.str_pw);
		}
		intent.putExtra("bssluse", mUnitData.istls);
		intent.putExtra("win_dvr", mUnitData.win_dvr);
		intent.putExtra("cnt_channel", Integer.toString(mUnitData.cnt_channel));
		intent.putExtra("channel_enable", mUnitData.ChannelEnable[0]);
		if(mUnitData.magic != null) intent.putExtra("add_magic", mUnitData.magic);
		else Log.w("WebEye(UnitList)","magic number is null");
		intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
		getParent().startActivityForResult(intent, 0);
	}
    
    public void reqNonce(final int callidx)
    {
    	try{
    		dlgMsg=mypoint.getString(R.string.kps_reconnect_msg);
    		kpsProgress.isProgress(true,dlgMsg);
	    
	    	KpsUtilCheck.RestAPI.getInstance();
	    	if(KpsUtilCheck.RestAPI.restApitClient == null){
	    		KpsUtilCheck.RestAPI.getInstance();
	    		KpsUtilCheck.RestAPI.createRetrofit();
	    	} 	 
	    	KpsUtilCheck.resNonce="";
	    	JsonObject obj = new JsonObject();
	    	
	        obj.addProperty("devicekey", KpsUtilCheck.nonceGbn+KpsUtilCheck.did );      
	        KpsUtilCheck.RestAPI.getInstance();
	        KpsUtilCheck.RestAPI.retrofitExService.nonce(obj).enqueue(new retrofit2.Callback<KpsUtilCheck.Res_OneBody>() {
				@Override
				public void onResponse(Call<KpsUtilCheck.Res_OneBody> call, Response<KpsUtilCheck.Res_OneBody> response) {
					KpsUtilCheck.Res_OneBody result = response.body();
					if (response.raw().code() == 200) {
						KpsUtilCheck.resNonce = result.getResultDetail();
						call.cancel();			
						reqLogin(callidx);	
					}else{
						kpsProgress.isProgress(false,dlgMsg);
						if(callidx==0) refreshList(false, true);
						Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();	
						call.cancel();
					}					
				}			
				@Override
				public void onFailure(Call<KpsUtilCheck.Res_OneBody> call, Throwable t) {
					kpsProgress.isProgress(false,dlgMsg);
					if(callidx==0) refreshList(false, true);
					Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
					call.cancel();
				}
			});
	        
    	}catch(IllegalArgumentException e){
    		kpsProgress.isProgress(false,dlgMsg);
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		}catch(Exception e){
			kpsProgress.isProgress(false,dlgMsg);
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		}
    }	
	
}
