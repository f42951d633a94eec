package com.obvito.WebEye;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebEye extends Activity implements DiscoveryInterface, DragAndDropListView.DragListener,
		DragAndDropListView.DropListener {
	private boolean bDiscoverUnitClick;
	
	public static ArrayList<unitData> arrUnitData = new ArrayList<unitData>();
	public static int curr_unit_count = 0;
	
	public ArrayList<DiscoveryNetCtrl> arrNetCtrl = new ArrayList<DiscoveryNetCtrl>();
	public ArrayList<EfficientAdapter> arrAdpater = new ArrayList<EfficientAdapter>();
	public WebEye mypoint = this;
	private int networkStatus = 0;
	private boolean bCurrUnitConnect = false;
	private int selectUnitIndex = 0;	//ClickUnit
	
	private MonitorNetCtrl chkpam;
	private ProgressDialog prgdialog;
	private Handler createhandler = null;
	private Handler handler = null;
	private Handler wrshandler = null;
	private Handler defaultRefreshHandler = null;
	private JWebEyeParm lastUnitParm = null;
	private boolean bShow3G = true;
	private String deviceToken;

	/** Appends a notification log line to a text file in the documents directory */
	private void notiLog(String msg, String catecory) {
		String logText = (catecory + " recvTime: "
				+ new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date(System.currentTimeMillis())) + " msg: "
				+ msg).replace("\n", System.getProperty("line.separator"));
		if (Build.VERSION.SDK_INT >= 29) {
			mypoint.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
		} else {
			Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
		}
		File docDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
		String subDir = "/" + mypoint.getString(R.string.app_name) + "/";
		String fileName = "NotiPrevTest_UNIT_Log_" + Build.MODEL + "_" + Build.VERSION.RELEASE + "_" + Build.BRAND + ".txt";
		String dirPath = docDir + subDir;
		try {
			File dir = new File(dirPath);
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}
			FileOutputStream stream = new FileOutputStream(dirPath + fileName, true);
			if (msg.length() > 0) {
				stream.write(logText.getBytes());
				stream.flush();
				stream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/********************* Device List GCM Noti *************************/
	private UnitDbAdapter dbAdapter;
	public void SendUnitListToServer() {
		final String regId = deviceToken;
		if (regId == null || regId.equals("")) {
			Log.e("WebEye(UnitList)", "Token 존재하지 않음");
		} else {
			Thread thread = new Thread() {
				@Override
				public void run() {
					Looper.prepare();

					HttpClient httpClient = new DefaultHttpClient();
				
					HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);	//타임아웃 설정 최대 10초.
					HttpPost postRequest;
					HttpResponse response;
		
					// json array 생성 {regID:xxx, ip:xxx, port:xxx ...}
					JSONArray jsonarray = new JSONArray();
					try {
						JSONObject reg = new JSONObject();
						reg.put("regID", regId);
						reg.put("FCM" , 1);
						jsonarray.put(reg);
					} catch (Exception e) {
						Log.e("JSON Combine Error : ", e.toString());
					}
					
					for (int i = 0; i < arrUnitData.size(); i++) {
						try {
							JSONObject Serial = new JSONObject();

							unitData unit_recv = arrUnitData.get(i);
							if (unit_recv.win_dvr == 1) {
								Serial.put("ip", unit_recv.str_ip);
								Serial.put("port", unit_recv.num_port);
								Serial.put("id", "dummy");
								Serial.put("pass", "dummy");
								Serial.put("serial", unit_recv.str_serial);
								Serial.put("noti", unit_recv.NotiReceive);
								jsonarray.put(Serial);

								String rdsIP = unit_recv.str_ip;
								int rdsPort = unit_recv.num_port;
								int rdsNoti = unit_recv.NotiReceive;

								ArrayList<unitData> rdsSite = new ArrayList<unitData>();
								rdsSite = RdsSubUnitDatabaseSearch(unit_recv.dbId);
								if (rdsSite == null || rdsSite.size() <= 0) {

								} else {
									// RDS 하부 정보 확인
									for (int j = 0; j < rdsSite.size(); j++) {
										JSONObject rdsSerial = new JSONObject();
										rdsSerial.put("ip", rdsSite.get(j).str_ip);
										rdsSerial.put("port", rdsSite.get(j).num_port);
										rdsSerial.put("id", "dummy");
										rdsSerial.put("pass", "dummy");
										rdsSerial.put("serial", rdsSite.get(j).str_serial);
										rdsSerial.put("noti", rdsNoti);
										jsonarray.put(rdsSerial);				
									}
								}
							} else if (unit_recv.win_dvr == 2) {

							} else {
								Serial.put("ip", unit_recv.str_ip);
								Serial.put("port", unit_recv.num_port);
								Serial.put("id", "dummy");
								Serial.put("pass", "dummy");
								Serial.put("serial", unit_recv.str_serial);
								Serial.put("noti", unit_recv.NotiReceive);
								jsonarray.put(Serial);
							}
						} catch(NullPointerException e){
							Log.e(" NullPointerException Error : ", e.toString());
						} catch (Exception e) {
							Log.e("JSON Combine Error : ", e.toString());
						}
					}

					try {
						// Get the server's response
						postRequest = new HttpPost(
								       "http://ns.notify-host.example/NOTIFICATION/unitlist_receive.php");

						// Timeout 설정
						HttpParams params = httpClient.getParams();
						HttpConnectionParams.setConnectionTimeout(params, 3000);
						HttpConnectionParams.setSoTimeout(params, 3000);

						StringEntity se = new StringEntity(jsonarray.toString());
						se.setContentEncoding(new BasicHeader(
								"Content-Type", "application/json"));
						postRequest.setEntity(se);
						response = httpClient.execute(postRequest);

						// Response
						BufferedReader r = new BufferedReader(
								new InputStreamReader(response.getEntity()
										.getContent(), "utf-8"));
						String line = "";
						String sResponse = "";
						while ((line = r.readLine()) != null) {
							sResponse = sResponse + line;
						}
					} catch (SocketTimeoutException e) {
						e.printStackTrace();
						httpClient.getConnectionManager().shutdown();
					} catch (Exception e) {
						e.printStackTrace();
						httpClient.getConnectionManager().shutdown();
					}
					Looper.loop();
				}
			};
			thread.start();
		}
	}
	/********************* Device List GCM Noti *************************/
	
	/******************** P2P Server Device Discovery *******************/
	@Override
	public void FindUnit(unitData xunit_data) {
		try{
			int i = 0;
			if (xunit_data.bFind == 5 && xunit_data.discovery_type.equals("wrs") &&
					xunit_data.discovery_type != null) {
				// WRS 경유시도를 하도록 한다.
				String address = xunit_data.str_ip;
				int port = xunit_data.num_port;
				JWebEyeParm parm = new JWebEyeParm();
				parm.webeyeService = this;
				parm.address = address;
				parm.port = port;
				parm.username = xunit_data.str_id;
				parm.password = xunit_data.str_pw;
				parm.win_dvr = xunit_data.win_dvr;
				parm.serial = xunit_data.str_serial;					
				
				DiscoveryNetCtrl netCtrl = new DiscoveryNetCtrl(xunit_data, parm);
				netCtrl.requestTCPDiscovery((short) 0xFF, (short) 0xFF, (short) 0xFF, (short) 0xFF);
				arrNetCtrl.add(netCtrl);
				return;
			}
			
			int count = arrUnitData.size();
			for (; i < count; i++) {
				unitData unit_data_temp = arrUnitData.get(i);  
				if (unit_data_temp.bFind == 3                        // mycam.to 로만 등록된 유닛(현재 이경우는 없을 수 있음)
						&& unit_data_temp.str_ip.indexOf("mycam.to") >= 0) {
					// mycam.to로 등록된 유닛이면 IP 획득해 온다
					unit_data_temp.str_last_ok_ip_use = true;
					Log.d("WebEye(UnitList)", "str_last_ok_ip_use 2" + unit_data_temp.str_last_ok_ip_use + " address " + unit_data_temp.str_ip);
					this.DiscoveryUnit(unit_data_temp, true);
					if (unit_data_temp.win_dvr == 1) {
						GetUnitListNetCtrl ctrl = new GetUnitListNetCtrl(unit_data_temp, this);
						Log.d("WebEye(UnitList)", "str_last_ok_ip_use 3" + unit_data_temp.str_last_ok_ip_use + " address " + unit_data_temp.str_ip);
						ctrl.GetUnitList();
					}
				}
				
				if (xunit_data.discovery_type == null || xunit_data.discovery_type.equals("p2p")) {
					if( unit_data_temp !=null && unit_data_temp.str_ip.equals(xunit_data.str_ip)){
						arrUnitData.get(i).bFind = xunit_data.bFind;
						arrUnitData.get(i).remoteDVR = xunit_data.remoteDVR;
						UnitDbAdapter op = dbAdapter;   
						long dbid = Long.parseLong(arrUnitData.get(i).dbId);
						op.updateNote(
								dbid,
								arrUnitData.get(i).str_ip,
								arrUnitData.get(i).str_alias,
								"" + arrUnitData.get(i).num_port,
								arrUnitData.get(i).str_id,
								arrUnitData.get(i).str_pw,
								arrUnitData.get(i).str_model,
								arrUnitData.get(i).str_name,
								arrUnitData.get(i).str_serial,
								"" + arrUnitData.get(i).cnt_channel,
								arrUnitData.get(i).wrs_server,
								arrUnitData.get(i).wrs_group,
								arrUnitData.get(i).discovery_type,
								"" + arrUnitData.get(i).win_dvr,
								"" + arrUnitData.get(i).Expand,
								"" + arrUnitData.get(i).NotiReceive,
								arrUnitData.get(i).fw_ver,
								arrUnitData.get(i).mac,
								String.valueOf(arrUnitData.get(i).bProtocol),
								arrUnitData.get(i).str_last_ok_ip,
								String.valueOf(arrUnitData.get(i).remoteDVR));
						Message message = handler.obtainMessage();
						message.arg1 = i;
						handler.sendMessage(message);
					} 
				} else {
					if(unit_data_temp !=null && unit_data_temp.str_ip.equals(xunit_data.str_ip) && unit_data_temp.num_port == xunit_data.num_port
							&& unit_data_temp.win_dvr != 2){
						arrUnitData.get(i).bFind = xunit_data.bFind;
						arrUnitData.get(i).cnt_channel = xunit_data.cnt_channel;
						arrUnitData.get(i).connectStatus = xunit_data.connectStatus;
						arrUnitData.get(i).serviceChannel = xunit_data.serviceChannel;
						arrUnitData.get(i).remoteDVR = xunit_data.remoteDVR;
						UnitDbAdapter op = dbAdapter;
						long dbid = Long.parseLong(arrUnitData.get(i).dbId);
						op.updateNote(
								dbid,
								arrUnitData.get(i).str_ip,
								arrUnitData.get(i).str_alias,
								"" + arrUnitData.get(i).num_port,
								arrUnitData.get(i).str_id,
								arrUnitData.get(i).str_pw,
								arrUnitData.get(i).str_model,
								arrUnitData.get(i).str_name,
								arrUnitData.get(i).str_serial,
								"" + arrUnitData.get(i).cnt_channel,
								arrUnitData.get(i).wrs_server,
								arrUnitData.get(i).wrs_group,
								arrUnitData.get(i).discovery_type,
								"" + arrUnitData.get(i).win_dvr,
								"" + arrUnitData.get(i).Expand,
								"" + arrUnitData.get(i).NotiReceive,
								arrUnitData.get(i).fw_ver,
								arrUnitData.get(i).mac,
								String.valueOf(arrUnitData.get(i).bProtocol),
								arrUnitData.get(i).str_last_ok_ip,
								String.valueOf(arrUnitData.get(i).remoteDVR));
						Message message = handler.obtainMessage();
						message.arg1 = i;
						handler.sendMessage(message);
					}
				}
			}

			// 선택했던 블록위치로 강제이동 하는 문제가 있어 유닛이 100개를 넘을 때만 실행되도록 함.
			if (curr_unit_count > 100) {
				bCurrUnitConnect = true;
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						// 유닛 클릭이 요청된 경우 기존 선택 됐었던 Unit index로 호출
						if(bDiscoverUnitClick) {
							ClickUnit(selectUnitIndex);
						}
					}
				});
				runOnUiThread(thread);
			}
		}catch(IndexOutOfBoundsException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
	}

	private void handleMessage(Message msg) {
		arrAdpater.get(0).notifyDataSetChanged();  
	}

	private void handleWRSMessage(Message msg) {  
		unitData unitdata = arrUnitData.get(msg.arg1);
		String address = unitdata.str_ip;
		int port = unitdata.num_port;
		JWebEyeParm parm = new JWebEyeParm();
		parm.webeyeService = mypoint;
		parm.address = address;
		parm.port = port;
		parm.username = unitdata.str_id;
		parm.password = unitdata.str_pw;
		parm.win_dvr = unitdata.win_dvr;
		parm.serial = unitdata.str_serial;					
		
		DiscoveryNetCtrl netCtrl = new DiscoveryNetCtrl(unitdata, parm);
		netCtrl.requestTCPDiscovery((short) 0xFF, (short) 0xFF, (short) 0xFF, (short) 0xFF);
	}
	
	/******************** P2P Server Device Discovery *******************/

	/*********************** WRS server Discovery ***********************/
	/**
	 * Called when a unit is found by the discovery module.
	 * @param xunitData     the found discovery info, contains IP address, port, name, model and serial.
	 */
	@Override
	public void FindUnitList(DiscoveryNetCtrl.DiscoveryInfo xunitData) {
		try {
			Log.d("WebEye(UnitList)", "PCW___ FindUnitList :28 ");
			if (xunitData == null)
				return;
			
			int count = arrUnitData.size();
			
			for (int i = 0; i < count; i++) {
				unitData unit_data_temp = arrUnitData.get(i);
				
				if ((unit_data_temp.discovery_type == null || unit_data_temp.discovery_type.isEmpty() ) && unit_data_temp.wrs_server != null) {					
					if (unit_data_temp.wrs_server .equals("mycam.to") ) {				
						unit_data_temp.discovery_type = "wrs"; //mycam.to가 wrs더라도 discovery_type 이 설정되어 있지 않아서 if문 안에 안걸림
					}
				}
				
				if(unit_data_temp.discovery_type != null && unit_data_temp.discovery_type.compareToIgnoreCase("wrs") == 0 && unit_data_temp.str_serial.isEmpty() == false &&	unit_data_temp.str_serial.equals(xunitData.SerialNum)) {
					unit_data_temp.str_ip = xunitData.IPAddr;
					unit_data_temp.num_port = xunitData.HttpdPort;
					unit_data_temp.str_name = xunitData.Name;
					unit_data_temp.str_model = xunitData.Model;
				}
				
				if (unit_data_temp.str_serial != null
						&& unit_data_temp.str_serial.length() != 0 && unit_data_temp.str_serial
						.compareToIgnoreCase(xunitData.SerialNum) == 0
						&& unit_data_temp.str_ip.compareToIgnoreCase(xunitData.IPAddr) == 0) {
					// wds server redirection
					
					if (unit_data_temp.discovery_type.compareToIgnoreCase("wrs") == 0) {

						unit_data_temp.wrsFlag = 1;
						unit_data_temp.str_ip = xunitData.IPAddr;
						unit_data_temp.num_port = xunitData.HttpdPort;
						unit_data_temp.str_name = xunitData.Name;
						unit_data_temp.str_model = xunitData.Model;

						UnitDbAdapter op = dbAdapter;
						long dbid = Long.parseLong(unit_data_temp.dbId);
						op.updateNote(dbid,
								unit_data_temp.str_ip,
								unit_data_temp.str_alias,
								"" + Integer.toString(unit_data_temp.num_port),
								unit_data_temp.str_id, unit_data_temp.str_pw,
								unit_data_temp.str_name,
								unit_data_temp.str_model,
								unit_data_temp.str_serial,
								"" + Integer.toString(unit_data_temp.cnt_channel),
								unit_data_temp.wrs_server,
								unit_data_temp.wrs_group,
								unit_data_temp.discovery_type,
								Integer.toString(unit_data_temp.win_dvr),
								Integer.toString(unit_data_temp.Expand),
								Integer.toString(unit_data_temp.NotiReceive),
								unit_data_temp.fw_ver,
								unit_data_temp.mac,
								String.valueOf(unit_data_temp.bProtocol),
								unit_data_temp.str_last_ok_ip,
								String.valueOf(unit_data_temp.remoteDVR));
						Message message = wrshandler.obtainMessage();
						message.arg1 = i;
						wrshandler.sendMessage(message);
						return;
					}

					if (unit_data_temp.discovery_type.compareToIgnoreCase("tcp") == 0) {
						unit_data_temp.bFind = 1;
						Message message = handler.obtainMessage();
						message.arg1 = i;
						handler.sendMessage(message);
						return;
					}
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Get Sub Unit List from Main Unit */
	@Override
	public void FindSubUnitSerialList(GetUnitListNetCtrl ctrl) {
		ctrl.RequestSiteInfo();
	}

	/** Set Sub Unit List */
	@Override
	public void FindSubUnitList(String db_id, ArrayList<unitData> list) {
		for (int i = 0; i < arrUnitData.size(); i++) {
			unitData unit_data_temp = arrUnitData.get(i);
			// 대상 Unit을  Sub Unit 리스트에 setting
			if (unit_data_temp.win_dvr == 1 && unit_data_temp.dbId == db_id) {
				unit_data_temp.sitelist = list;
				RdsSubUnitDatabaseManage(false, db_id, list);
				defaultRefreshHandler.obtainMessage().sendToTarget();
				break;
			} 
		}
	}

	/** Save, edit and delete Sub Unit to database */
	public void RdsSubUnitDatabaseManage(boolean bDelete, String dbid, ArrayList<unitData> list) {
		try {
			UnitRdsSubDbAdapter op = new UnitRdsSubDbAdapter(this);
			op.open();
			// Delete
			if (bDelete) {
				op.deleteNote(dbid);
			} else { // Add
				op.deleteNote(dbid);
				for (int i = 0; i < list.size(); i++) {
					op.createNote(
							list.get(i).str_ip,
							list.get(i).str_alias,
							"" + Integer.toString(list.get(i).num_port),
							list.get(i).str_id,
							list.get(i).str_pw,
							list.get(i).str_model,
							list.get(i).str_name,
							list.get(i).str_serial,
							"" + Integer.toString(list.get(i).cnt_channel),
							list.get(i).wrs_server,
							list.get(i).wrs_group,
							list.get(i).discovery_type,
							dbid,
							Integer.toString(list.get(i).Expand),
							Integer.toString(list.get(i).NotiReceive));
				}
			}
			op.close();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Search RDS Subunit from database  */
	public ArrayList<unitData> RdsSubUnitDatabaseSearch(String dbid) {
		ArrayList<unitData> xlist = new ArrayList<unitData>();
		try {
			UnitRdsSubDbAdapter op = new UnitRdsSubDbAdapter(this);
			op.open();
			Cursor c = op.fetchNote(dbid); 
			c.moveToFirst(); 
			while (c.isAfterLast() == false) {
				unitData data = new unitData();
				data.str_ip = c.getString(1);
				data.num_port = Integer.parseInt(c.getString(3));
				data.str_serial = c.getString(8);
				data.win_dvr = 2;
				xlist.add(data);
				c.moveToNext();
			}
			op.close();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xlist;
	}

	@Override
	public void loginOK(JWebEyeParm parm) {
		if(lastUnitParm != null && lastUnitParm.address.equals(parm.address)){
			if (chkpam != null) {
				if(prgdialog != null){
					if(prgdialog.isShowing()) 
						prgdialog.cancel();
				}
				chkpam.onDisconnect();
				chkpam = null;
				resumeUnit(lastUnitParm);
				Message message = createhandler.obtainMessage();
				createhandler.sendMessage(message);
			}
		}
	}

	@Override
	public void loginFail(JWebEyeParm parm, int result) {
		try{
			if(lastUnitParm != null && lastUnitParm.address == parm.address && chkpam != null){
				if(prgdialog != null){
					if(prgdialog.isShowing()) 
						prgdialog.cancel();
				}
				chkpam.onDisconnect();
				chkpam = null;
				if(networkStatus!= 1){ /*wifi가 아닌경우*/
					if(bShow3G){
						Message message = createhandler.obtainMessage();
						createhandler.sendMessage(message);
					}
				}
			}else{
				Log.e("WebEye(UnitList)", "Login Fail~!! " + result);
				for(int i = 0; i < arrUnitData.size(); i++)
				{
					unitData unitData = arrUnitData.get(i);
					if(unitData != null){
						if(unitData.win_dvr == 1 && unitData.dbId.equals(""+result)){
							arrUnitData.get(i).bFind = 4;
							arrUnitData.get(i).Expand = 0;
							arrUnitData.get(i).sitelist = null;
							defaultRefreshHandler.obtainMessage().sendToTarget();
							break;
						}
					}
				}
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}catch(ArrayIndexOutOfBoundsException e){
			e.printStackTrace();
		}catch(IndexOutOfBoundsException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
