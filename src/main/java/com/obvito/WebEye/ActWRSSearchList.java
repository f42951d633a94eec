/*
 * Screen that runs a WRS discovery for the server and group or serial given in its launch intent,
 * collects each unit reported, and lets the user pick one to return to the caller.
 * DiscoveryNetCtrl reports units through the DiscoveryInterface callbacks, and FindUnitList
 * buffers them in arrUnitData until a null unit marks the end. A message to MyHandler then either
 * fills the list or, if nothing arrived, shows a failure toast and closes. A tap goes through
 * ClickHandler, which puts the chosen unit's address, port, serial, name and model into the
 * result.
 */
package com.obvito.WebEye;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ActWRSSearchList extends Activity implements DiscoveryInterface {
	
	/**
	 * Units reported so far, in arrival order; stays null until the first one arrives, and is the
	 * same list object the adapter shows.
	 */
	private ArrayList<DiscoveryNetCtrl.DiscoveryInfo> arrUnitData = null;
	private DiscoveryNetCtrl netCtrl = null;
	protected ListView listView;
	/**
	 * Self reference used from the adapter's click listener and the message handlers to reach this
	 * activity.
	 */
	protected ActWRSSearchList mypoint = this;
	
	/**
	 * Both handlers are created in onCreate, so their messages run on that thread, whatever thread
	 * the discovery callbacks arrive on.
	 */
	private Handler handlerclick = null;
	private Handler handler = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.wrs_list);
		
		handlerclick = new ClickHandler(this);
		handler = new MyHandler(this);
		listView = (ListView) findViewById(R.id.list);
		
		Intent intent = getIntent();
		unitData curUnit = new unitData();
		int search_type = intent.getIntExtra("select_type", 0);
		curUnit.wrs_server = intent.getStringExtra("wrs_server");
		// str_serial gets the wrs_group value for every search type; type 0 also copies that value
		// into wrs_group.
		curUnit.str_serial = intent.getStringExtra("wrs_group");
		
		if (search_type==0){
			curUnit.wrs_group = intent.getStringExtra("wrs_group");
		}else{
			curUnit.str_serial = intent.getStringExtra("wrs_group");
		}
		
		// A saved value of 0 (the default is 1) sends the passed unit fields straight back as the
		// result, with discovery_type set to wrs, and closes the screen.
		int saved = intent.getIntExtra("saved", 1);
		if(saved == 0){
			Intent t = new Intent();
			t.putExtra("add_edit_num", intent.getStringExtra("add_edit_num"));
			t.putExtra("add_alias", intent.getStringExtra("add_alias"));
			t.putExtra("add_id", intent.getStringExtra("add_id"));
			t.putExtra("add_pw", intent.getStringExtra("add_pw"));
			t.putExtra("unit_model", intent.getStringExtra("unit_model"));
			t.putExtra("unit_name", intent.getStringExtra("unit_name"));
			t.putExtra("cnt_channel", intent.getStringExtra("cnt_channel"));
			t.putExtra("unit_serial", intent.getStringExtra("unit_serial"));
			t.putExtra("add_ip", intent.getStringExtra("add_ip"));
			t.putExtra("add_port", intent.getStringExtra("add_port"));
			t.putExtra("discovery_type", "wrs");
			t.putExtra("wrs_server", intent.getStringExtra("wrs_server"));
			t.putExtra("wrs_group", intent.getStringExtra("wrs_group"));
			t.putExtra("win_dvr", intent.getStringExtra("win_dvr"));
			t.putExtra("expand", intent.getStringExtra("expand"));
			setResult(RESULT_OK, t);
			finish();			
		}
		
		netCtrl = new DiscoveryNetCtrl(curUnit, this);
		
		// Request codes: 4097 for type 0 and 16 for type 1; any other type sends no discovery
		// request from here.
		if (search_type==0){
			netCtrl.requestWRSDiscovery(4097);
		}else if(search_type==1){
			netCtrl.requestWRSDiscovery(16);
		}
	}

	@Override
	protected void onDestroy() {
		
		// Closes the discovery connection and drops the reference to the controller before the
		// activity is destroyed.
		if ( netCtrl != null ) {
			netCtrl.onDisconnect();
			netCtrl = null;
		}		
		
		super.onDestroy();
	}
	
	/**
	 * Static with a weak reference, so a queued message does not keep a finished activity alive;
	 * if the activity has been collected the message is dropped.
	 */
	private static class MyHandler extends Handler {
	    private final WeakReference<ActWRSSearchList> mActivity;

	    MyHandler(ActWRSSearchList activity) {
	    	mActivity = new WeakReference<ActWRSSearchList>(activity);
	    }

		@Override
		public void handleMessage(Message msg) {
			ActWRSSearchList activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}
	
	/**
	 * Same weak-reference pattern as MyHandler, but routes tap messages to handleClickMessage.
	 */
	private static class ClickHandler extends Handler {
	    private final WeakReference<ActWRSSearchList> mActivity;

	    ClickHandler(ActWRSSearchList activity) {
	    	mActivity = new WeakReference<ActWRSSearchList>(activity);
	    }

		@Override
		public void handleMessage(Message msg) {
			ActWRSSearchList activity = mActivity.get();
			if (activity != null) {
				activity.handleClickMessage(msg);
			}
		}
	}

	/**
	 * Single-unit results are ignored; this screen is filled only through FindUnitList.
	 */
	@Override // DiscoveryInterface
	public void FindUnit(unitData unitInfo) { }


	/**
	 * Reuses row views through ViewHolder tags; each row shows IP and port on the main line and
	 * the model on the sub line.
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<DiscoveryNetCtrl.DiscoveryInfo> mylist = null;
		public EfficientAdapter(Context context, ArrayList<DiscoveryNetCtrl.DiscoveryInfo> list) {
			super();
			mInflater = LayoutInflater.from(context);
			mylist = list;
		}
		public int getCount() { return mylist.size(); }
		/**
		 * Returns the position itself rather than the DiscoveryInfo; the click path also works by
		 * position.
		 */
		public Object getItem(int position) { return position; }
		public long getItemId(int position) { return position; }

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_2text, null);
				holder = new ViewHolder();
				holder.maintext = (TextView) convertView.findViewById(R.id.maintext);
                holder.subtext = (TextView) convertView.findViewById(R.id.subtext);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
            String tempMaintext = new String();

            String tempMain = ActWRSSearchList.this.getString(R.string.IP_Address) + ": " + mylist.get(position).IPAddr + ", " + ActWRSSearchList.this.getString(R.string.Port) + ": " + Integer.toString(mylist.get(position).HttpdPort);
            holder.maintext.setText(tempMain );
            tempMain = ActWRSSearchList.this.getString(R.string.Model) + ": " + mylist.get(position).Model;
            holder.subtext.setText(tempMain);
            System.out.println("find unit--"+mylist.get(position).IPAddr);
            // Both text views carry the row position as their tag, which the shared listener reads
            // back to pick the unit.
            holder.maintext.setOnClickListener(m_onLvItemClickListener);
            holder.maintext.setTag(position);
            holder.subtext.setOnClickListener(m_onLvItemClickListener);
            holder.subtext.setTag(position);
			return convertView;
		}

		/**
		 * One listener for every row; it unboxes the Integer tag and forwards the position to
		 * ClickUnit.
		 */
		private android.view.View.OnClickListener m_onLvItemClickListener 
										= new View.OnClickListener() {
			public void onClick(View v) {
				int pos =(Integer)v.getTag();
				mypoint.ClickUnit(pos);
			}
		};
		

		
		class ViewHolder {
			TextView maintext;
	        TextView subtext;
		}
	} // end Adapter	
	
    /**
     * Posts the tapped position as arg1 rather than acting on it directly, so the selection runs
     * from the click handler's queue.
     */
    public void ClickUnit(int pos) {
        Message msg = handlerclick.obtainMessage();
        msg.arg1 = pos;
        handlerclick.sendMessage(msg);
    }
    
    
    /**
     * Writes into the activity's own launch intent, so the result carries every extra the caller
     * passed in plus the selected unit's fields; the port goes back as a decimal string.
     */
    private void handleClickMessage(Message msg) {
        // arg1 is a row position of the adapter built over this same list, so it indexes the unit
        // that was shown in that row.
        DiscoveryNetCtrl.DiscoveryInfo unitInfo = arrUnitData.get(msg.arg1);
        
        Intent t = mypoint.getIntent();
        
        t.putExtra("add_ip", unitInfo.IPAddr);
        t.putExtra("add_port", Integer.toString(unitInfo.HttpdPort));
        t.putExtra("unit_serial", unitInfo.SerialNum);
        t.putExtra("unit_name", unitInfo.Name);
        t.putExtra("unit_model", unitInfo.Model);
        mypoint.setResult(Activity.RESULT_OK, t);
        mypoint.finish();
    }

	/**
	 * Runs when discovery ends (arg1 2) or login fails (arg1 1). With no units collected it shows
	 * the matching toast and closes; otherwise it shows every collected unit, even after a login
	 * failure.
	 */
	private void handleMessage(Message msg) {
		if(arrUnitData == null || arrUnitData.size() == 0) {
            if(msg.arg1 == 1) {
                Toast msgToast = Toast.makeText(getApplicationContext(), R.string.Failed_to_connect_to_server_please_check_your_server_status_or_configuration, Toast.LENGTH_LONG);
                msgToast.show();
            } else {
                Toast msgToast = Toast.makeText(getApplicationContext(), R.string.Failed_to_discovery_the_device, Toast.LENGTH_LONG);
                msgToast.show();
            }
            mypoint.finish();
			return;
		}
		EfficientAdapter adapter;
		adapter = new EfficientAdapter(mypoint, arrUnitData);
		listView.setAdapter(adapter);
	}

	@Override
	public void FindUnitList(DiscoveryNetCtrl.DiscoveryInfo unitInfo) {
		// A null unit marks the end of the results and triggers the list or failure handling.
		if(unitInfo == null) {
			Message msg = handler.obtainMessage();
			msg.arg1 = 2;
			handler.sendMessage(msg);
		}else{
			// Created lazily, so arrUnitData stays null when discovery finds nothing, which
			// handleMessage treats the same as an empty list.
			if ( arrUnitData == null )
				arrUnitData = new ArrayList<DiscoveryNetCtrl.DiscoveryInfo>();
			arrUnitData.add(unitInfo);
		}
		
	}

	@Override
	public void loginOK(int nResult) { }

	@Override
	public void loginFail(JWebEyeParm curparam, int nResult) {
		// arg1 1 selects the server-connection failure toast in handleMessage.
		Message msg = handler.obtainMessage();
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}

	@Override
	public void loginOK(JWebEyeParm curParam) { }

	/**
	 * The remaining DiscoveryInterface callbacks are not used by this screen.
	 */
	@Override
	public void FindSubUnitList(String subnum, ArrayList<unitData> unitList) { }

	@Override
	public void FindSubUnitSerialList(
			GetUnitListNetCtrl getUnitListNetCtrl) { }

	@Override
	public void ptzSensorStatus(boolean[] bStatus, short[] nvalue) { }

	@Override
	public void ptzDisconnect(int confirm) { }
}
