package com.obvito.WebEye;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.obvito.WebEye.bProtocol.LayerP2P;
import com.obvito.WebEye.bProtocolUI.ChannelPickerB;
import com.obvito.WebEye.ebell.EbellUtilCheck;
import com.obvito.WebEye.kpsmodule.KpsUtilCheck;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class WebEye extends Activity  implements DiscoveryInterface, DragAndDropListView.DragListener, DragAndDropListView.DropListener {

    private UnitDbAdapter               dbAdapter;
    public ArrayList<EfficientAdapter> 	arrAdpater 		= new ArrayList<EfficientAdapter>();
    public static ArrayList<unitData>   arrUnitData     = new ArrayList<unitData>();
    public WebEye						mypoint			= this;
    private String           			deviceToken;
    private boolean						isShowAddunitPage = false;
    private boolean                     isShowAlert     = false;
    public boolean                      isRefresh       = false;

    private boolean                     isPaused        = false;
    public  unitData                    tempUnit        = null;

    public EditText EditTextAccountID;
    public EditText EditTextAccountPW;
    public Button   btnAccountDialog_OK;
    public Button   btnAccountDialog_Cancel;

    public int activityIdx = 0;

    private static int                  nunituse = 0;
    private Handler                     showNotiHandler = null;
    private Handler                     createhandler = null;
    private String                      kps_serial = "";
    private int                         kps_deletePosition = -1;
    private String                      kps_atoken = "";
    private String                      kps_rtoken = "";

    private String                      selected_superCode = "";
    private String                      ebell_atoken = "";
    private String                      ebell_rtoken = "";

    private int                         passcode = 0;
    private boolean						bFingerAuth = false;
    private JWebEyeParm                 lastUnitParm = null;

    private PresenceEventListener       presenceEventListener;

    @Override
    protected void onResume() {
        LayerP2P.getInstance().context = mypoint;
        Controller.current_channel_count = 0;
        isPaused = false;

        WebEyeRestAPIUtil.RestAPI.getInstance();
        if (WebEyeRestAPIUtil.RestAPI.restApitClient != null) {
            WebEyeRestAPIUtil.RestAPI.getInstance();
            WebEyeRestAPIUtil.RestAPI.restApitClient = null;
        }

        WebEyeRestAPIUtil.RestAPI.getInstance();
        WebEyeRestAPIUtil.RestAPI.createRetrofit();
        WebEyeRestAPIUtil.bModel_Lgu = false;

        if (Utility.this_pkname.equals("WG_KPS")) {
            KpsUtilCheck.RestAPI.getInstance();
            if (KpsUtilCheck.RestAPI.restApitClient != null) {
                KpsUtilCheck.RestAPI.getInstance();
                KpsUtilCheck.RestAPI.restApitClient = null;
            }

            KpsUtilCheck.RestAPI.getInstance();
            KpsUtilCheck.RestAPI.createRetrofit();
            kps_atoken = KpsUtilCheck.RestAPI.tokenType + " " + KpsUtilCheck.RestAPI.token;
            kps_rtoken = KpsUtilCheck.RestAPI.tokenType + " " + KpsUtilCheck.RestAPI.tokenRefresh;

            if (isRefresh) {
                isRefresh = false;
            } else {
                if (activityIdx == 1) {
                    refreshList(true, true);
                } else {
                    if (lastUnitParm == null) {
                        refreshList(false, true);
                    } else {
                        refreshList(true, true);
                    }
                }
            }
            if (isShowAddunitPage) {
                isShowAddunitPage = false;
            }
        }

        if (Utility.this_pkname.equals("WG_EBELL")) {
            EbellUtilCheck.RestAPI.getInstance();
            if (EbellUtilCheck.RestAPI.restApitClient != null) {
                EbellUtilCheck.RestAPI.getInstance();
                EbellUtilCheck.RestAPI.restApitClient = null;
            }

            EbellUtilCheck.RestAPI.getInstance();
            EbellUtilCheck.RestAPI.createRetrofit();
            ebell_atoken = EbellUtilCheck.RestAPI.tokenType + " " + EbellUtilCheck.RestAPI.token;
            ebell_rtoken = EbellUtilCheck.RestAPI.tokenType + " " + EbellUtilCheck.RestAPI.tokenRefresh;

            if (EbellUtilCheck.RestAPI.loginOkIdAuth.equals("3004")) {
                selected_superCode = EbellUtilCheck.RestAPI.loginOkIdSuperCode;
            } else {
                selected_superCode = SharedPreference.getSharedPreference(mypoint, "EBELL_OK_SELECT_SUPERCODE", "");
            }

            if (isRefresh) {
                isRefresh = false;
            } else {
                getUnitList_ebell();

                if (activityIdx == 1) {
                    refreshList(true, true);
                } else {
                    if (lastUnitParm == null) {
                        refreshList(false, true);
                    } else {
                        refreshList(true, true);
                    }
                }
            }
            if (isShowAddunitPage) {
                isShowAddunitPage = false;
            }
        } else {
            boolean booleanFingerFin = SharedPreference.getBooleanSharedPreference(mypoint, "FINGER_FINISH", false);
            int intPasscodeFin = SharedPreference.getIntSharedPreference(mypoint, "PASSCODE_FINISH", 0);

            if ((passcode == 1 && intPasscodeFin == 1) || (bFingerAuth && booleanFingerFin)) {
                SharedPreference.putSharedPreference(mypoint, "PASSCODE_FINISH", 0);
                SharedPreference.putSharedPreference(mypoint, "FINGER_FINISH", false);

                if(StartTabView.chkNoti == false)
                {
                    if(!isShowAlert)
                    {
                        lastUnitConnect();
                    }
                }
                else
                {
                    if (isRefresh) {
                        isRefresh = false;
                    } else {
                        if (activityIdx == 1) {
                            refreshList(false, true);
                        } else {
                            if (lastUnitParm == null) {
                                refreshList(false, true);
                            } else {
                                refreshList(true, true);
                            }
                        }
                    }

                    if (isShowAddunitPage) {
                        isShowAddunitPage = false;
                    }
                    Message msgerror = ActNotiList.handler.obtainMessage(1002);
                    ActNotiList.handler.sendMessage(msgerror);
                }
            } else {
                if (isRefresh) {
                    isRefresh = false;
                } else {
                    if (activityIdx == 1) {
                        refreshList(false, true);
                    } else {
                        if (lastUnitParm == null) {
                            refreshList(false, true);
                        } else {
                            refreshList(true, true);
                        }
                    }
                }
                if (isShowAddunitPage) {
                    isShowAddunitPage = false;
                }
            }
        }

        if (WebEyeRestAPIUtil.bModel_Lgu) {
            if (!WebEyeRestAPIUtil.bNoti_FWUpdateShow) {
                WebEyeRestAPIUtil.bNoti_FWUpdateShow = true;
            }
        }

        if (btn_cancel != null) {
            btn_cancel.callOnClick();
        }

        super.onResume();
    }

    public Button btn_cancel = null;

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                refreshList(true, true);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void processTerminate(boolean bNetworkInvalid) {
        try {
            if (bNetworkInvalid == false) {
                P2PConnector.getInstance().Deinitialize();
                LayerP2P.getInstance().Deinitialize("processTerminate");
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateToken();
        }
    };

    private BroadcastReceiver presenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateToken();
        }
    };

    private void registerReceivers() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.registerReceiver(tokenReceiver, TokenFetcher.INTENT_FILTER);
        manager.registerReceiver(presenceReceiver, PresenceEventListener.INTENT_FILTER);

        presenceEventListener = new PresenceEventListener(this);
        presenceEventListener.register();
    }

    private void unregisterReceivers() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.unregisterReceiver(tokenReceiver);
        manager.unregisterReceiver(presenceReceiver);

        presenceEventListener.unregister();
    }

    private void updateToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w("WebEye(UnitList)", "Fetching FCM registration token failed", task.getException());
                    return;
                }

                String refreshedToken = task.getResult();
                deviceToken = refreshedToken;
                SharedPreference.putSharedPreference(mypoint, "NotiToken", deviceToken);
                SendUnitListToServer();
            }
        });
    }

    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog alertDialog;
        isShowAlert = true;
        switch (id) {
            case 101:
            {
                LayoutInflater adbInflater = LayoutInflater.from(WebEye.this);
                View eulaLayout = adbInflater.inflate(R.layout.showchecker_2, null);
                alertDialog = new AlertDialog.Builder(WebEye.this).setIcon(null)
                        .setView(eulaLayout)
                        .setMessage(R.string.Your_device_isnt_connected_with_3G_or_WiFi_Please_Check_your_connection)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Message msg = createhandler.obtainMessage();
                                createhandler.sendMessage(msg);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                Message msg = createhandler.obtainMessage();
                                createhandler.sendMessage(msg);
                            }
                        })
                        .create();

                return alertDialog;
            }
            case 1:
            {
                LayoutInflater adbInflater = LayoutInflater.from(WebEye.this);
                View eulaLayout = adbInflater.inflate(R.layout.showchecker, null);
                final CheckBox skip = (CheckBox) eulaLayout.findViewById(R.id.skip);

                alertDialog = new AlertDialog.Builder(WebEye.this).setIcon(null)
                        .setView(eulaLayout)
                        .setMessage(R.string.Your_device_is_connected_with_3G_You_can_be_charged_data_fees)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (skip.isChecked()) {
                                    SharedPreference.putSharedPreference(mypoint, "DO_NOT_SHOW_MOBILE_ALERT", 1);
                                }

                                if (lastUnitParm != null) {
                                    if (nunituse == 0) {
                                        lastUnitConnect();
                                    } else {
                                        Message msg = createhandler.obtainMessage();
                                        createhandler.sendMessage(msg);
                                    }
                                } else {
                                    Message msg = createhandler.obtainMessage();
                                    createhandler.sendMessage(msg);
                                }
                            }
                        })
                        .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                processTerminate(false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                processTerminate(false);
                            }
                        })
                        .create();

                return alertDialog;
            }
            case 2:
            {
                int title;
                if (Utility.this_pkname.equals("WG_KPS")) {
                    title = R.string.kps_unit_delete;
                } else {
                    title = R.string.unit_delete;
                }

                alertDialog = new AlertDialog.Builder(WebEye.this).setIcon(null)
                        .setTitle(title)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (Utility.this_pkname.equals("WG_KPS")) {
                                    if (deletePosition != -1) {
                                        unitData data = arrUnitData.get(deletePosition);
                                        kps_deletePosition = deletePosition;
                                        kps_serial = data.str_serial;
                                        deletePosition = -1;
                                    }

                                    setUnitList();
                                } else {
                                    if (deletePosition != -1) {
                                        unitData data = arrUnitData.get(deletePosition);
                                        deletePosition = -1;

                                        dbAdapter.deleteNote(data.dbId);

                                        if (data.win_dvr == 1) {
                                            RdsSubUnitDatabaseManage(true, data.dbId, arrUnitData);
                                        }

                                        refreshList(true, false);
                                    }
                                }
                            }
                        })
                        .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                            }
                        })
                        .create();

                return alertDialog;
            }
            case 3:
            {
                AccountDialog = new Dialog(WebEye.this);
                AccountDialog.setContentView(R.layout.alert_ask_id);
                AccountDialog.setTitle(R.string.Please_Login);
                // 버튼생성
                this.btnAccountDialog_OK = (Button) AccountDialog.findViewById(R.id.okdialogbutton);
                this.btnAccountDialog_OK.setOnClickListener(btnAccountDialog_OKOnClickListener);
                this.btnAccountDialog_Cancel = (Button) AccountDialog.findViewById(R.id.canceldialogbutton);
                this.btnAccountDialog_Cancel.setOnClickListener(btnAccountDialog_CancelOnClickListener);
                EditTextAccountID 	= (EditText) AccountDialog.findViewById(R.id.username_edit);
                EditTextAccountPW 	= (EditText) AccountDialog.findViewById(R.id.password_edit);
                EditTextAccountID.setText(tempUnit.str_id);
                EditTextAccountPW.setText(tempUnit.str_pw);

                return AccountDialog;
            }
            default:
            {
                dialog = null;
            }
        }

        return dialog;
    }

    private View.OnClickListener btnAccountDialog_CancelOnClickListener = new Button.OnClickListener() {
        public void onClick(View v) {
            AccountDialog.dismiss();
            removeDialog(3);
        }
    };

    private void handleMonitorMessage(Message msg) {
        dbAdapter.updateNote(Long.parseLong(tempUnit.dbId), tempUnit.str_ip, tempUnit.str_alias, Integer.toString(tempUnit.num_port), tempUnit.str_id, tempUnit.str_pw, tempUnit.str_name, tempUnit.str_model, tempUnit.str_serial, Integer.toString(tempUnit.cnt_channel), tempUnit.wrs_server, tempUnit.wrs_group, tempUnit.discovery_type, Integer.toString(tempUnit.win_dvr), Integer.toString(tempUnit.Expand), Integer.toString(tempUnit.NotiReceive), tempUnit.fw_ver, tempUnit.mac, String.valueOf(tempUnit.bProtocol), tempUnit.str_last_ok_ip, String.valueOf(tempUnit.remoteDVR));
        removeDialog(3);
        AccountDialog = null;

        switch (tempUnit.win_dvr) {
            case 0:
                dbAdapter.updateNote(Long.parseLong(tempUnit.dbId), tempUnit.str_ip, tempUnit.str_alias, Integer.toString(tempUnit.num_port), tempUnit.str_id, tempUnit.str_pw, tempUnit.str_name, tempUnit.str_model, tempUnit.str_serial, Integer.toString(tempUnit.cnt_channel), tempUnit.wrs_server, tempUnit.wrs_group, tempUnit.discovery_type, Integer.toString(tempUnit.win_dvr), Integer.toString(tempUnit.Expand), Integer.toString(tempUnit.NotiReceive), tempUnit.fw_ver, tempUnit.mac, String.valueOf(tempUnit.bProtocol), tempUnit.str_last_ok_ip, String.valueOf(tempUnit.remoteDVR));
                Intent intent;
                if (tempUnit.discovery_type.equals("p2p") == true) {
                    if (tempUnit.bProtocol == true) {
                        intent = new Intent(mypoint, ChannelPickerB.class);
                    } else {
                        intent = new Intent(mypoint, ChannelPickerP2P.class);
                    }
                } else {
                    if (Utility.this_pkname.equals("WG_MARTEYE")) {
                        intent = new Intent(mypoint, ChannelPicker_MartEye.class);
                    } else {
                        intent = new Intent(mypoint, ChannelPicker.class);
                    }
                }

                int serviceChannelSetting = SharedPreference.getIntSharedPreference(mypoint, "SERVICE_CHANNEL_SETTING", 0);

                intent.putExtra("bssluse", tempUnit.istls);
                intent.putExtra("add_alias", tempUnit.str_alias);
                intent.putExtra("add_ip", tempUnit.str_ip);
                intent.putExtra("add_port", Integer.toString(tempUnit.num_port));
                intent.putExtra("add_id", tempUnit.str_id);
                intent.putExtra("add_pw", tempUnit.str_pw);
                intent.putExtra("win_dvr", tempUnit.win_dvr);
                intent.putExtra("cnt_channel", Integer.toString(tempUnit.cnt_channel));
                intent.putExtra("channel_enable", tempUnit.ChannelEnable[0]);
                if (serviceChannelSetting == 0) {
                    intent.putExtra("service_channel", tempUnit.serviceChannel);
                } else {
                    intent.putExtra("service_channel", 0);
                }
                if (tempUnit.magic != null) {
                    intent.putExtra("add_magic", tempUnit.magic);
                } else {
                    Log.w("WebEye(UnitList)", "magic number is null");
                }
                intent.putExtra("startFlag", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
                ((Activity) getParent()).startActivityForResult(intent, 0);
                break;

            case 1:
                if (tempUnit.Expand == 0) {
                    tempUnit.Expand = 1;
                    if (tempUnit.sitelist == null) {
                        new GetUnitListNetCtrl(tempUnit, this).GetUnitList();
                    } else {
                        refreshList(false, false);
                    }
                } else {
                    tempUnit.Expand = 0;
                    if (tempUnit.sitelist != null) {
                        arrAdpater.get(arrAdpater.size() - 1).notifyDataSetChanged();
                    }
                }
                dbAdapter.updateNote(Long.parseLong(tempUnit.dbId), tempUnit.str_ip, tempUnit.str_alias, Integer.toString(tempUnit.num_port), tempUnit.str_id, tempUnit.str_pw, tempUnit.str_name, tempUnit.str_model, tempUnit.str_serial, Integer.toString(tempUnit.cnt_channel), tempUnit.wrs_server, tempUnit.wrs_group, tempUnit.discovery_type, Integer.toString(tempUnit.win_dvr), Integer.toString(tempUnit.Expand), Integer.toString(tempUnit.NotiReceive), tempUnit.fw_ver, tempUnit.mac, String.valueOf(tempUnit.bProtocol), tempUnit.str_last_ok_ip, String.valueOf(tempUnit.remoteDVR));
                break;
        }
    }

    private void handleShowNotiMessage(Message msg) {
        if(mNotiInfo.length() <= 0) return;
        long nextNotiTime = SharedPreference.getLongSharedPreference(mypoint, "NEXT_NOTI_TIME", 0L);
        if(nextNotiTime != 0) {
            if(System.currentTimeMillis()/1000L < nextNotiTime) return;
        }

        try {
            JSONObject jObject = new JSONObject(mNotiInfo);
            if(jObject.getInt("enable") == 0) return;
            String enStr = jObject.getString("en");
            String koStr = jObject.getString("ko");
            String jaStr = jObject.getString("ja");
            String szLang = this.getResources().getConfiguration().locale.getLanguage();
            if(szLang.compareToIgnoreCase("ko") == 0) {
                enStr = koStr;
            } else if(szLang.compareToIgnoreCase("ja") == 0) {
                if(jaStr.length() > 0) {
                    enStr = "";
                }
            }
            if(enStr.length() > 0) {
                WebviewDialog dlg = new WebviewDialog(mypoint, enStr, true, true);
                dlg.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)  {
        super.onConfigurationChanged(newConfig);
    }

    private String convertInputStreamToString(InputStream inputStream) throws IOException{
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;
    }

    private String  mNotiInfo;
    private String GET(String url){
        InputStream inputStream = null;
        String result = "";
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse httpResponse = httpclient.execute(new HttpGet(url));
            inputStream = httpResponse.getEntity().getContent();

            if(inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "inputStream not valid";

            mNotiInfo = result;
        } catch (Exception e) {
            mNotiInfo = "";
            e.printStackTrace();
        }

        Message msg = showNotiHandler.obtainMessage();
        showNotiHandler.sendMessage(msg);
        return result;
    }

    protected int deletePosition = -1;

    public Dialog AccountDialog;
}
