package com.obvito.WebEye;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;
import com.google.gson.JsonObject;
import com.obvito.WebEye.ebell.EbellUtilCheck;
import com.obvito.WebEye.kpsmodule.KpsUtilCheck;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WebEye extends Activity implements DiscoveryInterface, DragAndDropListView.DragListener, DragAndDropListView.DropListener {

	public static ArrayList<unitData> arrUnitData = new ArrayList<>();
	/**
	 * Row count from the last database load; it sets the 100-unit limits.
	 */
	public static int curr_unit_count = 0;
	ArrayList<unitData> Searchlist;
    private UnitDbAdapter dbAdapter;
    private KpsUtilCheck.statusProgress kpsProgress;
    private EbellUtilCheck.statusProgress ebellProgress;

    /* Timer */
    TimerTask mTask;
    Timer     mTimer;
    
	public ArrayList<DiscoveryNetCtrl> arrNetCtrl = new ArrayList<>();
    public ArrayList<EfficientAdapter>  arrAdpater = new ArrayList<>();
    public  WebEye mypoint = this;
    private boolean isShowAddunitPage = false;
    private int  Status = 0;
    /**
     * Counts loaded rows, or only top-level units after a rebuild.
     */
    private int  unit_count = 0;
    private boolean bMsgshow = true;
    private String dlgMsg = "";
    private String ebell_rtoken = "";

    /**
	 * The main list and it's adapter
	 */
	EfficientAdapter  List_ar = null;
	DragAndDropListView listView;
	
	/**
	 * Keyed by IP, so units sharing an IP share one flag.
	 */
	public HashMap<String, Boolean> hashRediscoverFlag = new HashMap<>();		// ip, rediscover flag
    
    /**
	 * Refreshes the eBell access token, then repeats the call chosen by reCallIdx.
	 */
	@SuppressWarnings("static-access") 
	public void updateAccessToken_ebell(final int reCallIdx){
		try {
		EbellUtilCheck.RestAPI.getInstance();
		if(EbellUtilCheck.RestAPI.restApitClient == null) {
			EbellUtilCheck.RestAPI.getInstance();		EbellUtilCheck.RestAPI.createRetrofit();
		}

		// Login info is loaded only when no user id is held yet.
		if(EbellUtilCheck.RestAPI.loginOkId ==null || EbellUtilCheck.RestAPI.loginOkId.equals("")) {
				EbellUtilCheck.setLoginInfo(mypoint);
         }
		
		   JsonObject jsonDeviceToken = new JsonObject();
		   jsonDeviceToken.addProperty("userid", EbellUtilCheck.RestAPI.loginOkId);
		   jsonDeviceToken.addProperty("devicekey", EbellUtilCheck.nonceGbn + EbellUtilCheck.did);
		   EbellUtilCheck.RestAPI.getInstance();		   
		   EbellUtilCheck.RestAPI.retrofitExService.updateToken(ebell_rtoken, jsonDeviceToken).enqueue(new Callback<EbellUtilCheck.Res_TokenUpdate>()
				                                                        {
				                                                        @Override
		           		                                                public void onResponse(Call<EbellUtilCheck.Res_TokenUpdate> call, Response<EbellUtilCheck.Res_TokenUpdate> response)
				                                                        {
				                                                        	EbellUtilCheck.Res_TokenUpdate data = response.body();
				                                                        	int statusCode = response.raw().code();
				                                                        	
				                                                        	// Only a 200 stores the new token, and the repeated
				                                                        	// call runs after it so it uses that token.
				                                                        	if(statusCode == 200) {
				                                                        	    EbellUtilCheck.setToken(mypoint, data.getResultAccessToken(), data.getResultTokenType(), data.getResultExpires(), data.getResultRefreshToken());
					
				                                                        	    call.cancel();
					
				                                                        	    if(reCallIdx ==0) getUnitList_ebell();
				                                                        	    else if(reCallIdx == 1) setDvrName_ebell();
				                                                        	}
				                                                        	else if(statusCode == 400) {
				                                                        		call.cancel();
					
				                                                        		// For reCallIdx 0, any failure falls back to a pull
				                                                        		// rediscovery. For reCallIdx 1, failures do nothing.
				                                                        		if(reCallIdx ==0) refreshList(false, true);
				                                                        	}
				                                                        	else if(statusCode == 500) {
				                                                        		call.cancel();
					
				                                                        		if(reCallIdx ==0) refreshList(false, true);
				                                                        	}
				                                                        	else {
				                                                        		// Only status codes other than 200, 400 and 500 show
				                                                        		// a toast.
				                                                        		Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
				                                                        		call.cancel();
					
				                                                        		if(reCallIdx ==0) refreshList(false, true);
				                                                            }
				                                                        }

				                                                        @Override
				                                                        public void onFailure(Call<EbellUtilCheck.Res_TokenUpdate> call, Throwable t)
		                                                                {
		                                                                call.cancel();
		
	                                                                    if(reCallIdx ==0) refreshList(false, true);
		                                                                }
				                                                         });		
		} 
		catch (IllegalArgumentException e) {  e.printStackTrace(); }
		catch(Exception e) { e.printStackTrace(); }
	}
	
    /**
	 * Opens the edit page for the unit at the given list position.
	 * @param index
	 */
	public void editUnit(long index)
	{
		try
		{
			// Editing is allowed only while Status is 0.
			if(Status ==0) 
			{	
				unitData dd = arrUnitData.get((int)index);
				Cursor cur_cursor =dbAdapter.fetchNote(Long.parseLong(dd.dbId));
				Intent intSub = new Intent(mypoint, AddUnit.class);
				// Cursor columns 0 to 19 are passed in the same order refreshList reads them when
				// loading.
				intSub.putExtra("add_edit_num", cur_cursor.getString(0));
				intSub.putExtra("add_ip", cur_cursor.getString(1));
				intSub.putExtra("add_alias", cur_cursor.getString(2));
				intSub.putExtra("add_port", cur_cursor.getString(3));
				intSub.putExtra("add_id", cur_cursor.getString(4));
				intSub.putExtra("add_pw", cur_cursor.getString(5));
				intSub.putExtra("add_model", cur_cursor.getString(6));
				intSub.putExtra("add_name", cur_cursor.getString(7));
				intSub.putExtra("add_serial", cur_cursor.getString(8));
				intSub.putExtra("cnt_channel", cur_cursor.getString(9));
				intSub.putExtra("wrs_server", cur_cursor.getString(10));
				intSub.putExtra("wrs_group", cur_cursor.getString(11));
				intSub.putExtra("discovery_type", cur_cursor.getString(12));
				intSub.putExtra("win_dvr", cur_cursor.getString(13));
				intSub.putExtra("expand", cur_cursor.getString(14));
				intSub.putExtra("noti_flag", cur_cursor.getString(15));
				intSub.putExtra("fw_ver", cur_cursor.getString(16));
				intSub.putExtra("mac", cur_cursor.getString(17));
				intSub.putExtra("bProtocol", cur_cursor.getString(18));
				intSub.putExtra("str_last_ok_ip", cur_cursor.getString(19));
				intSub.putExtra("connect_status", dd.connectStatus);
			
				intSub.putExtra("edit_flag", 1);
				// The result goes to the parent activity with request code 1, so this activity
				// must run inside one.
				getParent().startActivityForResult(intSub, 1);        
			}
		}
		 catch(IndexOutOfBoundsException e){ e.printStackTrace(); }
		 catch(Exception e){ e.printStackTrace(); }
	}
	
	
	/**
	 * Search LAN network, WAN network, P2P network.
	 * @param dd
	 */
	private void DiscoveryUnit(unitData dd,boolean bReDiscover)
	{
		DiscoveryNetCtrl	NetCtrl = null;
		JWebEyeParm param;	
		try
		{
		    param = new JWebEyeParm();
			param.webeyeService = this;
			param.port = dd.num_port;				
			param.username = dd.str_id;					
			param.password = dd.str_pw;
			param.win_dvr = dd.win_dvr;
			param.serial = dd.str_serial;			
						
			
			// Rediscovery uses the last address that worked instead of the stored one.
			if(bReDiscover==false)
				param.address = dd.str_ip;
			else
				param.address = dd.str_last_ok_ip;
			
			// Only KPS and EBELL use the TLS flag taken from the wrs_server column at load.
			if(Utility.this_pkname.equals("WG_KPS") || Utility.this_pkname.equals("WG_EBELL")) param.bSSL = dd.istls;
		}
	    catch(ArrayIndexOutOfBoundsException e){ e.printStackTrace(); return;}
		catch(Exception e){ e.printStackTrace();  return;}
		catch(OutOfMemoryError e){ e.printStackTrace();  return;} 
		
		try
		{
			if(bReDiscover==true)
			{	
				// rediscover once per unit, over the last address that worked
				if(!dd.str_last_ok_ip.equals("0"))
				{
					// Flags are set false per IP while loading and true after the first request,
					// so each IP is rediscovered at most once until the next reload clears the
					// map.
					if(hashRediscoverFlag!=null && hashRediscoverFlag.get(dd.str_ip)==false)	
					{	
						NetCtrl = new DiscoveryNetCtrl(dd, param);
						NetCtrl.requestTCPDiscovery((short)255, (short)255, (short)255, (short)255);
						hashRediscoverFlag.put(dd.str_ip, true);
						Log.d("WebEye(UnitList)", "DiscoveryUnit ip " + dd.str_ip + " port " + dd.num_port + " bReDiscover " + bReDiscover + " lastip " + dd.str_last_ok_ip);
					}
				}
			}
			else if(dd.discovery_type.compareTo("tcp") == 0)
			{
				Log.d("WebEye(UnitList)", "<<<requestTCPDiscover tcp  " + dd.str_ip + " str_alias " + dd.str_alias);

				NetCtrl = new DiscoveryNetCtrl(dd, param);
				NetCtrl.requestTCPDiscovery((short)255, (short)255, (short)255, (short)255);
			}
			else if(dd.discovery_type.compareTo("p2p") == 0)
			{				
				P2PConnector.getInstance().addDiscoveryItem(dd, param);
				// Above 100 units each P2P item starts discovery as it is added; at or below that,
				// items are only queued here.
				if( curr_unit_count > 100 ) P2PConnector.getInstance().startDiscovery(0);
			}
			else
			{
				if(dd.wrs_server==null || dd.wrs_server.isEmpty())	
					dd.wrs_server = "relay.example";
					
				Log.d("WebEye(UnitList)", "<<<requestTCPDiscover wrs " + dd.str_ip + " str_alias " + dd.str_alias);

				NetCtrl = new DiscoveryNetCtrl(dd, param);
				NetCtrl.requestWRSDiscovery(16);
			}
		
			// Only controllers made here are kept; P2P items are held by P2PConnector.
			if(NetCtrl != null)
					arrNetCtrl.add(NetCtrl);
    	}
		catch(ArrayIndexOutOfBoundsException e){ e.printStackTrace(); }
		catch(Exception e){ e.printStackTrace(); }
		catch(OutOfMemoryError e){ e.printStackTrace(); }
	}
	
	private void discover100MsgPopup() {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setMessage(R.string.discover_100_msg)
		.setCancelable(false)
		.setNegativeButton(android.R.string.ok, 
			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				SharedPreference.putSharedPreference(mypoint, "DISCOVER_UNITLIST_100", 1);
			}
		});

		AlertDialog alert1x = builder1.create();
		alert1x.show();
	}
	
	/**
	 * Updates the unit list without reloading or rediscovering.
	 */
	private void handleRefreshMessage(Message msg)
	{
		refreshList(false, false);
	}
	
	public int  refreshList(boolean initData, boolean bPullReDiscovery) 
    {
		if(listView == null) return -1;

		// Scroll offset is saved here and restored by setSelectionFromTop after the rebuild.
		int index = listView.getFirstVisiblePosition();
		View view = this.listView.getChildAt(index);
		int curPos =0;

		if(initData==true || bPullReDiscovery==true ) {
			// Reload and pull both queue their P2P items again through DiscoveryUnit, so the old
			// queue is emptied first.
			P2PConnector.getInstance().removeAllDiscoveryItem(); 
		}

		if(view!=null)
		   {
			int itemtop = view.getTop();
			curPos  = itemtop;
		   
			for(int i=0; i<index; i++) {
			   View item  = this.listView.getChildAt(i);
			   curPos -= item.getHeight();
		       }
		   }
		
		if(initData==false && bPullReDiscovery==true) {  
			   for(int i=0; i<arrUnitData.size(); i++) {
		    	   final unitData dd = arrUnitData.get(i);
		    	   	if(dd.bFind == 2) {
		    	   			DiscoveryUnit(dd, false);															
		    	   		}
			       	}		   
		}
		else if(initData == true) //load from sqlite
        {
	        try {	
	        	  unit_count =0;	        	  
		          Cursor cursor= dbAdapter.fetchAllNotes();
		          cursor.moveToFirst();
		          
		          // Every collection built from the rows is cleared together so a reload never
		          // duplicates entries. Clearing the rediscover map makes each IP eligible again.
		          arrUnitData.clear();
		          arrNetCtrl.clear();
		          arrAdpater.clear();
		          WebEyeRestAPIUtil.RestAPI.arrUnitDataLUD.clear();		           
		          hashRediscoverFlag.clear();
		          curr_unit_count= cursor.getCount();
		          
		          // A count of exactly 101 resets the flag to 0 so the popup shows; its OK button
		          // sets it back to 1. Loads at 102 or more then stay quiet until the count is
		          // exactly 101 again.
		          if(curr_unit_count==101)
		        	  SharedPreference.putSharedPreference(mypoint, "DISCOVER_UNITLIST_100", 0); 
	              
		          if(SharedPreference.getIntSharedPreference(mypoint, "DISCOVER_UNITLIST_100", 1)==0
		        		  && curr_unit_count>=100)
		        	  discover100MsgPopup();
		          
               while (!cursor.isAfterLast())
               {
                    unitData dd = new unitData();
                    dd.dbId = cursor.getString(0);
                    dd.str_ip = cursor.getString(1);
                    dd.str_alias = cursor.getString(2);
                    // A non-numeric value throws NumberFormatException, caught below, which ends
                    // the load with arrUnitData only partly filled and no adapter set.
                    dd.num_port = Integer.parseInt(cursor.getString(3));                 
                    dd.str_id = cursor.getString(4);
                    dd.str_pw = cursor.getString(5);
                    dd.str_model = cursor.getString(6);
                    dd.str_name = cursor.getString(7);
                    dd.str_serial = cursor.getString(8);  //<------------------------- serial no
                    dd.cnt_channel = Integer.parseInt(cursor.getString(9));
                    dd.wrs_server = cursor.getString(10);
                    dd.wrs_group = cursor.getString(11);
                    dd.discovery_type = cursor.getString(12);
                    dd.win_dvr = Integer.parseInt(cursor.getString(13));
                    // A stored win_dvr of 10 loads as 0, so the row passes the win_dvr 0/1 filter
                    // when the list is rebuilt.
                    if(dd.win_dvr==10) dd.win_dvr = 0;
                    dd.Expand = Integer.parseInt(cursor.getString(14));
                    dd.NotiReceive = Integer.parseInt(cursor.getString(15));
                    dd.bFind = 2;
                    dd.fw_ver = cursor.getString(16);
                    dd.mac = cursor.getString(17);
                    dd.bProtocol = Boolean.parseBoolean(cursor.getString(18));
                    dd.str_last_ok_ip = cursor.getString(19);
                   	// Column 20 may be null; that reads as remoteDVR 0.
                   	if(cursor.getString(20) == null) dd.remoteDVR = 0;
                   	else
                   	   dd.remoteDVR = Integer.parseInt(cursor.getString(20));
                   	          
                   	// The model must be longer than 3 characters, so "LUD" alone does not match.
                   	if(dd.str_model!= null && dd.str_model.length() > 3 && dd.str_model.substring(0, 3).equals("LUD")) {
                   	      WebEyeRestAPIUtil.bModel_Lgu = true;
                   	      WebEyeRestAPIUtil.RestAPI.arrUnitDataLUD.add(dd);
                   	   }
                   	
                   	hashRediscoverFlag.put(dd.str_ip, false);
                   	
                   	if(Utility.this_pkname.equals("WG_KPS") || Utility.this_pkname.equals("WG_EBELL")) {
                   	      // For these packages the wrs_server column holds the TLS flag as "true"
                   	      // or "false". It is cleared afterwards, so a unit that is neither tcp
                   	      // nor p2p falls back to the default relay host in DiscoveryUnit.
                   	      if(dd.wrs_server.equals("true"))   // tls
                   	    	 dd.istls = true;
                   	      else if(dd.wrs_server.equals("false"))  // no tls
                   	    	 dd.istls = false;
                   	      dd.wrs_server = "";    
                   	   }
                   	    
                    arrUnitData.add(dd);
                    
                    // Above 100 units, loading does no discovery and no NVR channel request; only
                    // the list is filled.
                    if(curr_unit_count <= 100)
                    {
                    	DiscoveryUnit(dd, false);

                    	if(dd.win_dvr==1)  // request to dvr for nvr channel info
                    	{       
                    		final GetUnitListNetCtrl NetCtrl = new GetUnitListNetCtrl(dd, WebEye.this);
            				Log.d("WebEye(UnitList)", "str_last_ok_ip_use 1" + dd.str_last_ok_ip_use + " address " + dd.str_ip);
            				NetCtrl.GetUnitList();
                    	}
                    	else
                    		Log.w("WebEye(UnitList)", "none...");
                    }
                    
                    cursor.moveToNext();
                    unit_count++;
               }
       			// A shallow copy: Searchlist shares the same unitData objects as arrUnitData.
       			Searchlist = new ArrayList<unitData>();
				Searchlist.clear();
				Searchlist.addAll(arrUnitData);
    					           
               // The adapter wraps arrUnitData itself, so in-place changes show after
               // notifyDataSetChanged.
               List_ar = new EfficientAdapter(this, arrUnitData); 
               arrAdpater.add(List_ar);
               listView.setAdapter(List_ar); 

               ImageButton addbtn = (ImageButton)findViewById(R.id.ccbtn_texts2);
            
		       // KPS and EBELL never get the empty-list prompt. Cancel sets bMsgshow false, which
		       // suppresses it for the rest of this activity's life.
		       if( (!Utility.this_pkname.equals("WG_KPS")) && (!Utility.this_pkname.equals("WG_EBELL")))	
		       {			    
		    	  if(unit_count <=0 && bMsgshow) {  	
		    	      // there is no unit list
		    		 Status = 0;        	  	    
		        	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        	 builder.setMessage(R.string.empty_list)
		                            .setCancelable(false)
		                            .setNegativeButton(android.R.string.ok, 
		        	new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		                 dialog.cancel();			               
		                 Intent intSub = new Intent(mypoint, AddUnit.class);
		                 
		                // P2P discovery is ended before the add page opens.
		                P2PConnector.getInstance().EndDiscovery();

		                isShowAddunitPage = true;
		                getParent().startActivityForResult(intSub, 1);
		            }
		        	})
		       	    .setPositiveButton(android.R.string.cancel, 
		        	new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
	                       bMsgshow = false;
	                       dialog.cancel();
		                }
		        	});
	
		        	AlertDialog alert1x = builder.create();
		        	alert1x.show();
		    	  }
		       }
	        }
            catch(SQLiteCantOpenDatabaseException e){ e.printStackTrace(); }
			catch(RuntimeException e){ e.printStackTrace(); }
            catch(Exception e){ e.printStackTrace(); }
        }
	    else
	   {
				// Rebuild in place: only entries with win_dvr 0 or 1 are kept and counted. Each
				// NVR's sitelist entries are then appended after it, so camera rows are
				// regenerated on every call rather than accumulating.
				unit_count =0;
				ArrayList<unitData> cl = (ArrayList<unitData>) arrUnitData.clone();
				arrUnitData.clear();

				for (unitData dd : cl) {
					if (dd.win_dvr == 0 || dd.win_dvr == 1) {
						arrUnitData.add(dd);
						unit_count++;
					}

					if (curr_unit_count <= 100)
					{
						// With 100 units or fewer, cameras are shown only once the NVR has bFind
						// 1. Above 100 they are shown whenever a sitelist exists.
						if (Status == 0 && dd.win_dvr == 1 && dd.bFind == 1 && dd.sitelist != null)
						{
							if (initData==false && bPullReDiscovery==true) {
							
								final GetUnitListNetCtrl NetCtrl = new GetUnitListNetCtrl(dd, WebEye.this);
								NetCtrl.GetUnitList();
							}
							else {
								for (unitData nvr_camera : dd.sitelist) {
									nvr_camera.parent = dd;
									arrUnitData.add(nvr_camera);
								}
							}
						}
					}
					else
					{
						if (Status == 0 && dd.win_dvr == 1&&  dd.sitelist!= null) {
							for (unitData nvr_camera : dd.sitelist) {
								nvr_camera.parent = dd;
								arrUnitData.add(nvr_camera);
							}
						}
					}
				}

				EfficientAdapter adapter = (EfficientAdapter) listView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
		  }
	   
	   // Items queued by DiscoveryUnit above are picked up by startDiscovery after the connector
	   // is reinitialized. Deinitialize must come first.
	   if(bPullReDiscovery==true )
	   {		   
		   P2PConnector.getInstance().Deinitialize();
		   P2PConnector.getInstance().Initialize(this);
		   P2PConnector.getInstance().startDiscovery(0);
	   }

	   this.listView.setSelectionFromTop(index, curPos);
	  
	   ImageButton addbtn = (ImageButton)findViewById(R.id.ccbtn_texts2);
	   if(unit_count <=0) Status = 0;
			
		// Refreshes are debounced: each call cancels any pending upload and schedules
		// SendUnitListToServer 1000 ms later, so five refreshes within a second upload once, one
		// second after the last. The task runs on the Timer thread, not the UI thread.
		if (mTimer == null) {
			mTimer = new Timer();

			if(mTask != null){
					mTask.cancel();
					mTask = null;
				}

			mTask = new TimerTask() {
				public void run()
				{
					SendUnitListToServer();
					mTimer.cancel();
					mTimer = null;
				}
			};

			mTimer.schedule(mTask, 1000);
		} else {
			mTimer.cancel();
			mTask.cancel();
			mTask = new TimerTask() {
				public void run()
				{
					SendUnitListToServer();
	 				mTimer.cancel();
					mTimer = null;
			    }
			};		
			// A cancelled java.util.Timer cannot schedule again, so a new Timer is made here.
			mTimer = new Timer();
			mTimer.schedule(mTask, 1000);
		}

		if(Utility.this_pkname.equals("WG_KPS") ) kpsProgress.isProgress(false, dlgMsg);
		if(Utility.this_pkname.equals("WG_EBELL") ) ebellProgress.isProgress(false, dlgMsg);

		// Returns -1 only when there is no list view.
		return index + curPos;
  }

}
