package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.Controller;
import com.obvito.WebEye.CustomViewActionInterface;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.MyGridItemAdapter;
import com.obvito.WebEye.QuickAction;
import com.obvito.WebEye.R;
import com.obvito.WebEye.StartTabView;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.bProtocol.EventInterface;
import com.obvito.WebEye.bProtocol.LayerLiveParser;
import com.obvito.WebEye.bProtocol.LayerPtzParser;
import java.util.ArrayList;
import java.util.Queue;

/**
 * Live-view screen for the B protocol: a channel grid in software mode, or paged hardware-decoded
 * layouts. It also hosts PTZ, relay switches and the service-channel division menus.
 */
public class ChannelPickerB extends Activity implements DiscoveryInterface,
        MonitorInterface, EventInterface, CustomViewActionInterface,
        SurfaceHolder.Callback, LifecycleEventObserver {

    /**
     * One relay command as queued by the relay switches: the 1-based relay number and the action
     * (0x01 on, 0x00 off).
     */
    public class PTZCmdParm {
        public byte relayNumber;
        public byte relayAction;


        public PTZCmdParm(byte _relayNumber, byte _relayAction) {
            relayNumber = _relayNumber;
            relayAction = _relayAction;
        }
    }

    // Variable Declare
    static int column_size = 2;
    MyGridItemAdapter gia;
    JWebEyeParm parm;
    int cur_page = 0;
    int cnt_channel_onepage = 0;
    ChannelPickerB mypoint = this;
    int cnt_channel;

    private ImageButton btnCol1, btnCol2, btnCol3, btnCol4;
    private QuickAction menu1, menu4, menu9, menuStream;

    /*
     * Button Click Event
     */
    public void btnCol1(View v) {
        setAiClose();

        // The hardware-decode path only re-pages and returns early. PTZ stop, audio/mic shutdown
        // and menus never run here. Nothing happens when the chosen column count is already
        // active.
        if (bUseHWDecode) {
            if (hw_columnCount != 1) {
                curDivIndex = 0;
                // Only the 1x1 layout marks single-channel mode; the 2x2, 3x3 and 4x4 handlers
                // clear it.
                single_channel = 1;

                hw_columnCount = 1;
                hw_rowCount = 1;
                initHwActiveLayout_index = 0;
                initHwVisibleLayout_index = 0;
                hw_currOnepageCount = hw_columnCount * hw_rowCount;
                if (cnt_channel <= hw_currOnepageCount) {
                    maxDivIndex = 1;
                } else {
                    // One channel per page, so the page count equals the channel count (10
                    // channels give 10 pages).
                    maxDivIndex = cnt_channel / hw_currOnepageCount;
                }
                sendDivChangeMsg();
            }
            return;
        }

        // The PTZ window must be stopped and hidden before the layout changes. PTZmode itself is
        // left at 4.
        if (PTZmode == 4) {
            // 화면에서 PTZWindow 가 사라지면 ptzStop() 호출함
            ptzButtonClicked = 0;
            PTZStop();
            setPtzLayout(false);
        }

        bIsFlingChk = false;

        // In normal mode the grid is rebuilt with the new column count. In service-channel mode
        // the button instead toggles its division menu and closes the others, so only one is open.
        if (service_channel == 0) {
            // When leaving single-channel view, audio and mic are switched off before the
            // multi-channel streams restart.
            if (single_channel == 1) {
                single_channel = 0;
                audioOnCheck(false);
                micOnCheck(false);
                startMultiChannel();
            }

            Display display = ((WindowManager) this
                    .getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();

            column_size = 1;
            // The adapter is resized against the current display and notified before the grid's
            // column count changes, so the cells redraw at the new size.
            gia.setSize(column_size, display);
            gia.notifyDataSetChanged();

            myGV.setNumColumns(column_size);

            setLayout(0);

        } else {
            if (menu9.IsShow()) {
                menu9.close();
            }
            if (menu4.IsShow()) {
                menu4.close();
            }
            // menuStream may be null; the other three menus are used without a check.
            if ((menuStream != null) && menuStream.IsShow()) {
                menuStream.close();
            }

            if (!menu1.IsShow()) {
                menu1.show(v);
            } else {
                menu1.close();
            }
        }
    }

    public void btnCol2(View v) {
        setAiClose();

        if (bUseHWDecode) {
            if (hw_columnCount != 2) {
                curDivIndex = 0;
                single_channel = 0;

                hw_columnCount = 2;
                hw_rowCount = 2;
                initHwActiveLayout_index = 0;
                initHwVisibleLayout_index = 0;
                hw_currOnepageCount = hw_columnCount * hw_rowCount;
                if (cnt_channel <= hw_currOnepageCount) {
                    maxDivIndex = 1;
                } else {
                    // Ceiling division for the page count: 10 channels at 4 per page give 10/4 = 2
                    // with remainder 2, so 3 pages. 8 channels give exactly 2.
                    if ((cnt_channel % hw_currOnepageCount) > 0) {
                        maxDivIndex = (cnt_channel / hw_currOnepageCount) + 1;
                    } else {
                        maxDivIndex = cnt_channel / hw_currOnepageCount;
                    }
                }
                sendDivChangeMsg();
            }
            return;
        }

        if (PTZmode == 4) {
            // 화면에서 PTZWindow 가 사라지면 ptzStop() 호출함
            ptzButtonClicked = 0;
            PTZStop();
            setPtzLayout(false);
        }

        bIsFlingChk = false;

        if (service_channel == 0) {
            if (single_channel == 1) {
                single_channel = 0;
                audioOnCheck(false);
                micOnCheck(false);
                startMultiChannel();
            }

            Display display = ((WindowManager) this
                    .getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();

            column_size = 2;
            gia.setSize(column_size, display);
            gia.notifyDataSetChanged();

            myGV.setNumColumns(column_size);

            setLayout(0);
        } else {
            if (menu1.IsShow()) {
                menu1.close();
            }
            if (menu9.IsShow()) {
                menu9.close();
            }
            if ((menuStream != null) && menuStream.IsShow()) {
                menuStream.close();
            }

            if (!menu4.IsShow()) {
                menu4.show(v);
            } else {
                menu4.close();
            }
        }
    }

    public void btnCol3(View v) {
        setAiClose();

        if (bUseHWDecode) {
            if (hw_columnCount != 3) {
                curDivIndex = 0;
                single_channel = 0;

                hw_columnCount = 3;
                hw_rowCount = 3;
                initHwActiveLayout_index = 0;
                initHwVisibleLayout_index = 0;
                hw_currOnepageCount = hw_columnCount * hw_rowCount;
                if (cnt_channel <= hw_currOnepageCount) {
                    maxDivIndex = 1;
                } else {
                    // Same ceiling rule for 9 per page: 10 channels give 1 with remainder 1, so 2
                    // pages.
                    if ((cnt_channel % hw_currOnepageCount) > 0) {
                        maxDivIndex = (cnt_channel / hw_currOnepageCount) + 1;
                    } else {
                        maxDivIndex = cnt_channel / hw_currOnepageCount;
                    }
                }
                sendDivChangeMsg();
            }
            return;
        }

        if (PTZmode == 4) {
            // 화면에서 PTZWindow 가 사라지면 ptzStop() 호출함
            ptzButtonClicked = 0;
            PTZStop();
            setPtzLayout(false);
        }

        bIsFlingChk = false;

        if (service_channel == 0) {

            if (single_channel == 1) {
                single_channel = 0;
                audioOnCheck(false);
                micOnCheck(false);
                startMultiChannel();
            }
            Display display = ((WindowManager) this
                    .getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();

            column_size = 3;
            gia.setSize(column_size, display);
            gia.notifyDataSetChanged();

            myGV.setNumColumns(column_size);

            setLayout(0);

        } else {
            if (menu1.IsShow()) {
                menu1.close();
            }
            if (menu4.IsShow()) {
                menu4.close();
            }
            if ((menuStream != null) && menuStream.IsShow()) {
                menuStream.close();
            }

            if (!menu9.IsShow()) {
                menu9.show(v);
            } else {
                menu9.close();
            }
        }
    }

    public void btnCol4(View v) {
        setAiClose();

        if (bUseHWDecode) {
            if (hw_columnCount != 4) {
                curDivIndex = 0;
                single_channel = 0;

                hw_columnCount = 4;
                hw_rowCount = 4;
                initHwActiveLayout_index = 0;
                initHwVisibleLayout_index = 0;
                hw_currOnepageCount = hw_columnCount * hw_rowCount;
                if (cnt_channel <= hw_currOnepageCount) {
                    maxDivIndex = 1;
                } else {
                    // Same ceiling rule for 16 per page: 20 channels give 2 pages, 32 channels
                    // give 2, 33 give 3.
                    if ((cnt_channel % hw_currOnepageCount) > 0) {
                        maxDivIndex = (cnt_channel / hw_currOnepageCount) + 1;
                    } else {
                        maxDivIndex = cnt_channel / hw_currOnepageCount;
                    }
                }
                sendDivChangeMsg();
            }
            return;
        }

        if (PTZmode == 4) {
            // 화면에서 PTZWindow 가 사라지면 ptzStop() 호출함
            ptzButtonClicked = 0;
            PTZStop();
            setPtzLayout(false);
        }

        bIsFlingChk = false;

        if (service_channel == 0) {

            if (single_channel == 1) {
                single_channel = 0;
                audioOnCheck(false);
                micOnCheck(false);
                startMultiChannel();
            }

            Display display = ((WindowManager) this
                    .getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();

            column_size = 4;
            gia.setSize(column_size, display);
            gia.notifyDataSetChanged();

            myGV.setNumColumns(column_size);

            setLayout(0);

        } else {
            // 16개 채널 미만이면 4x4 분할하지 않음
            if (cnt_channel < 16) {
                String strDoesntMeetDivisionRequirement = getString(R.string.Exceed_Division_Channel);
                Toast.makeText(pickerContext, strDoesntMeetDivisionRequirement, Toast.LENGTH_LONG).show();
                return;
            }


            if (menu1.IsShow()) {
                menu1.close();
            }
            if (menu4.IsShow()) {
                menu4.close();
            }
            if (menu9.IsShow()) {
                menu9.close();
            }
            if ((menuStream != null) && menuStream.IsShow()) {
                menuStream.close();
            }
            // Service mode has no 4x4 menu; the division is requested directly, and only once the
            // service parser exists.
            if (layerliveCtrlService != null) {
                ChangeDivision(1, 16);
            }
        }
    }

    public void btnCol5(View v) {
        showRelayMenu();
    }


    public void btnRotation(View v) {
        bRotationClick = true;
        requestOrientationChange();

    }

    private void requestOrientationChange(){
        int autoRotationOn = Settings.System.getInt(getContentResolver(),Settings.System.ACCELEROMETER_ROTATION, 0);


        // When system auto-rotate is on, no orientation is forced. The toast appears only for a
        // button press, and the click flag is cleared.
        if(autoRotationOn == 1){//자동회전 켜져있는 경우. -> 화면 회전 시도하지 않음
            if(bRotationClick){
                bRotationClick = false;
                String strManualRotationNotAvailable = getString(R.string.manual_rotation_not_available);
                Toast.makeText(pickerContext, strManualRotationNotAvailable, Toast.LENGTH_LONG).show();
            }
            return;

        }else{// 자동회전 꺼져있는 경우 -> 화면 회전 시도(가로 <-> 세로 변환)
            // Any orientation other than portrait, including undefined, flips to portrait.
            if(this.getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private boolean isRelayOn(int nRelayIndex) {
        // Relay N is tested against bit N-1 of relayFlag; relay 3 checks bit 2 (value 4).
        long nRelayValue = 1 << nRelayIndex;
        if((relayFlag & nRelayValue) == nRelayValue){
            return true;
        }else{
            return false;
        }

    }

    private void showRelayMenu() {

        /********************************************************************************************************************
         *      Function Description : Relay Menu 띄우기
         *      ---------------------------------------------------------------------------------------------------------
         *      : 릴레이 개수와 상태를 가져와 Relay 설정 화면 띄우기
         **********************************************************************************************************************/


        if (this.relayCount == 0) {
            String strMsgCantRelayControl = "";
            if (Utility.this_pkname.equals("WG_KPS")) {
                strMsgCantRelayControl = getResources().getString(R.string.kps_msg_cant_relay_control);
            }
            else{
                strMsgCantRelayControl = getResources().getString(R.string.msg_cant_relay_control);
            }
            Log.e("WebEye_ActChannelPicker_B", "configControl relayCount is 0 !!!");
            AlertDialog.Builder builder = new AlertDialog.Builder(mypoint);
            builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.setMessage(strMsgCantRelayControl);
            builder.show();
            return;
        }


        // A second call hides an open relay table, so the button works as a toggle.
        if (isRelayMenuShow) {
            isRelayMenuShow = false;
            tableRelayControl.setVisibility(View.GONE);
            // textureview일 때만 해당 사항임
            if (bUseTextureView) {
                // In TextureView mode, message 18 is posted 300 ms after the table's visibility
                // changes.
                handler.sendMessageDelayed(handler.obtainMessage(18), 300);
            }

            return;
        }

        TableRow tr = null;
        TextView labelText = null;
        Switch switchButton = null;
        // The rows are built only on the first call. Later calls reuse the existing switches, so
        // their state is not re-read from relayFlag here.
        if (tableRelayControl == null) {
            switchArray.clear();
            tableRelayControl = (TableLayout) findViewById(R.id.relayTableLayout);
            tableRelayControl.setStretchAllColumns(true);
            tableRelayControl.setShrinkAllColumns(true);
            tableRelayControl.setBackgroundColor(Color.WHITE);

            // 한 줄에 릴레이 2개씩, 홀수이면 마지막 줄은 1개
            int nRelayTemp = this.relayCount;
            // Two relays per row. An odd count adds one row whose last row holds a single relay: 5
            // relays give 3 rows, 4 relays give 2. A single relay gives one row with one switch.
            int column = 1;
            if (this.relayCount >= 2) {
                if (this.relayCount % 2 == 1) {
                    nRelayTemp = (this.relayCount / 2) + 1;
                    column = 1;
                } else {
                    nRelayTemp = this.relayCount / 2;
                    column = 0;
                }

            }
            for (int i = 0; i < nRelayTemp; i++) {
                tr = new TableRow(this);
                tr.setGravity(Gravity.CENTER);
                TableLayout.LayoutParams layParm = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT);
                layParm.setMargins(0, 10, 0, 10);
                tr.setLayoutParams(layParm);
                tr.setBackgroundColor(Color.WHITE);

                int loop_end_num = 2;
                if (i == nRelayTemp - 1 && column == 1) {
                    loop_end_num = 1;
                }
                for (int j = 0; j < loop_end_num; j++) {
                    labelText = new TextView(this);
                    int nRelayIndex = 0;
                    if (j == 1) {
                        // Row i holds relays 2i+1 (left) and 2i+2 (right); row 2 shows relays 5
                        // and 6.
                        nRelayIndex = (i + 1) * (j + 1);
                    } else {
                        nRelayIndex = ((i + 1) * 2) - 1;
                    }
                    labelText.setText(getString(R.string.Relay) + " " + String.valueOf(nRelayIndex));
                    labelText.setLayoutParams(new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT));
                    labelText.setTextColor(Color.BLACK);
                    labelText.setPadding(Utility.dpToPx(20), 0, 0, 0);
                    tr.addView(labelText);

                    boolean checkedOpt;
                    checkedOpt = isRelayOn(nRelayIndex-1);

                    switchButton = new Switch(this);
                    switchButton
                            .setLayoutParams(new TableRow.LayoutParams(
                                    TableRow.LayoutParams.WRAP_CONTENT,
                                    TableRow.LayoutParams.WRAP_CONTENT));
                    switchButton.setChecked(checkedOpt);
                    // The view id carries the 1-based relay number, which the listener reads back
                    // as the command's relay number.
                    switchButton.setId(nRelayIndex);
                    switchButton.setPadding(0,0,Utility.dpToPx(20),0);
                    switchButton
                            .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(
                                        CompoundButton buttonView, boolean isChecked) {

                                    // When skipSwitchEvent is set, exactly one change is swallowed
                                    // without sending a command, and the flag is cleared.
                                    if (skipSwitchEvent) {
                                        skipSwitchEvent = false;
                                        return;
                                    }

                                    int nIndex = buttonView.getId();

                                    Log.v("WebEye_ActChannelPicker_B", "nIndex = " + nIndex);
                                    relayNumber = (byte) nIndex;

                                    if(isChecked) {
                                        relayAction = 0x01;
                                    }else{
                                        relayAction = 0x00;
                                    }

                                    PTZCmdParm thisCmd = new PTZCmdParm(relayNumber, relayAction);
                                    // With no queue the command is dropped silently. A refused
                                    // offer is only logged; the switch stays toggled.
                                    if(relayCmdQueue != null) {
                                        if (!relayCmdQueue.offer(thisCmd)) {
                                            Log.d("WebEye_ActChannelPicker_B", "relayCmdQueue.offer Fail");
                                        }
                                    }

                                }
                            });
                    tr.addView(switchButton);
                    switchArray.add(switchButton);
                }


                tableRelayControl.addView(tr);
            }


        }
        tableRelayControl.setVisibility(View.VISIBLE);
        isRelayMenuShow = true;
        // textureview일 때만 해당 사항임
        if (bUseTextureView) {
            handler.sendMessageDelayed(handler.obtainMessage(18), 300);
        }
    }

    public void btnLog(View v) {
        // Every slot on the current page is stopped before dialog 0 is shown.
        for (int i = 0; i < cnt_channel_onepage; i++) {
            stopService(i);
        }
        showDialog(0);
    }

    public void btnOsd(View v) {
        if (bOsd) {
            bOsd = false;
        } else {
            bOsd = true;
        }
    }

    public void btnToOriginalView(View v) {
        // The P2P layer is deactivated first. In hardware-decode mode the tab screen is started
        // before this activity finishes.
        deactivateLayerP2P("Live btnToOriginalView");

        if (bUseHWDecode) {
            startActivity(new Intent(mypoint, StartTabView.class));
        }
        Utility.bListBackPress = true;

        finish();

    }
    // Var
    GridView myGV;

    public int service_channel = 0;
    public int single_channel = 0;
    private int[] channelNumber = null;

    ArrayList<Switch> switchArray = new ArrayList<Switch>();

    TableLayout tableRelayControl;
    boolean isRelayMenuShow;
    private int current_channel_number;
    private int relayCount;
    private long relayFlag;
    private byte relayNumber;
    private byte relayAction;
    private boolean skipSwitchEvent;
    private boolean bRotationClick;
    Context pickerContext;
    private boolean bResume;
    private int maxDivIndex;
    private int curDivIndex;
    private int ptzButtonClicked;
    private int initHwActiveLayout_index;
    private int initHwVisibleLayout_index;
    private int hw_columnCount;
    private int hw_rowCount;
    private int hw_currOnepageCount;
    private int PTZmode;
    private boolean bUseTextureView;
    private boolean bUseHWDecode;
    private boolean bIsFlingChk;
    private boolean bOsd;
    private Handler PTZStarthandler;
    private Handler connectionfailhandler;
    private Handler handler;
    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
    }

    @Override
    public void loginOK(JWebEyeParm curParam) {
        Log.e("WebEye_ActChannelPicker_B", "STEP2 Login OK " + curParam.channelNum);

        // Category 5 is the PTZ login. It marks the PTZ parser connected, posts an empty message
        // to PTZStarthandler and skips all live-stream setup.
        if(curParam.category == 5) {
            layerPtzCtrl.isConnected = true;
            Message msg1 = PTZStarthandler.obtainMessage();
            PTZStarthandler.sendMessage(msg1);

            return;
        }

        if (service_channel == 0) {
            if (single_channel == 0) {
                int position = 0;
                if(bUseHWDecode){
                    // Slot on the page. Hardware mode wraps by page size (channel 6 at 4 per page
                    // gives slot 1). Software mode subtracts the page offset (page 1, 4 per page,
                    // channel 6 gives 6-4-1 = 1).
                    position = (curParam.channelNum - 1) % cnt_channel_onepage;
                }else {
                    position = (curParam.channelNum - (cur_page * cnt_channel_onepage) - 1);
                }

                // The slot range is checked only for the per-slot parsers. The newer protocol uses
                // the single layerliveCtrl_M for all channels.
                if(!bNewWespProtocol){
                    if ((position < 0) || (position >= cnt_channel_onepage)) {
                        return;
                    } else if (layerliveCtrl[position] == null) {
                        System.err.println("ctrlWebEye : is null");
                        return;
                    }

                }else {
                    if(layerliveCtrl_M == null){
                        System.err.println("ctrlWebEye : is null");
                        return;
                    }
                }

                if(bUseHWDecode) {
                    if(!bNewWespProtocol) {
                        if (layerliveCtrl[position].isResolutionMap == 1) {
                            layerliveCtrl[position].requestResolutionMap();
                        }
                    }else{
                        if (layerliveCtrl_M.isResolutionMap == 1) {
                            layerliveCtrl_M.requestResolutionMap();
                        }
                    }

                    if(!bNewWespProtocol) {
                        layerliveCtrl[position].requestStreamsInfo();
                    }else{
                        layerliveCtrl_M.requestStreamsInfo_M(request_chList);
                    }

                }else {
                    if(!bNewWespProtocol){
                        if (layerliveCtrl[position].isResolutionMap == 1) {
                            layerliveCtrl[position].requestResolutionMap();
                        }
                    }else{
                        if (layerliveCtrl_M.isResolutionMap == 1) {
                            layerliveCtrl_M.requestResolutionMap();
                        }
                    }

                    // A stream service is started only when win_dvr is non-zero.
                    if (curParam.win_dvr != 0) {
                        layerliveCtrl[position].startService(curParam);
                    }
                    if(!bNewWespProtocol) {
                        layerliveCtrl[position].requestStreamsInfo();
                    }else{
                        layerliveCtrl_M.requestStreamsInfo_M(request_chList);
                    }
                }
            } else {

                int position = 0;
                if(cur_page > 0){
                    position = current_channel_number - (cur_page * cnt_channel_onepage);
                }else{
                    position = current_channel_number;
                }
                if(position >= cnt_channel_onepage) {
                }

                if (layerliveCtrlSingle == null) {
                    return;
                }

                layerliveCtrlSingle.requestStreamsInfo();

                // Content info is requested only on the first login after a resume; the flag is
                // cleared here.
                if (bResume) {
                    bResume = false;

                    layerliveCtrlSingle.requestContentInfo();
                }

                if (layerliveCtrlSingle.isResolutionMap == 1) {
                    layerliveCtrlSingle.requestResolutionMap();
                }

            }
        } else {
            if (layerliveCtrlService == null) {
                return;
            }
            layerliveCtrlService.startServiceChannel(parm,channelNumber,Controller.current_channel_count);
            if (layerliveCtrlService.isResolutionMap == 1) {
                layerliveCtrlService.requestResolutionMap();
            }
            layerliveCtrlService.requestStreamsInfo();
        }
    }

    @Override
    public void loginFail(JWebEyeParm curParam, int error) {
        // Login failures are ignored in service-channel mode. Software decoding routes them
        // through a handler, with the error in what and arg2 and the channel in arg1. Hardware
        // decoding shows them at once.
        if (service_channel == 0) {
            Log.d("WebEye_ActChannelPicker_B", "loginFail error " + error + " channelNum " + curParam.channelNum);

            if (!bUseHWDecode) {
                Message msg1 =
                        connectionfailhandler.obtainMessage(error, curParam.channelNum, error, null);
                connectionfailhandler.sendMessage(msg1);
            } else {
                displayError(curParam.channelNum, error);
            }
        }
    }

    private void handleFailMessage(Message msg) {
        int thisChannelNumber = msg.arg1;

        // Same page mapping as the software slot in loginOK; failures for channels off the current
        // page are dropped.
        int channelIndex = thisChannelNumber
                - (cur_page * cnt_channel_onepage) - 1;
        if (channelIndex >= cnt_channel_onepage || channelIndex < 0) {
            return;
        }


        // Only software mode needs a grid name slot, so only there does a missing adapter or name
        // abort.
        if (!bUseHWDecode) {
            if (gia == null) {
                return;
            } else if (gia.myChannelName[channelIndex] == null) {
                return;
            }
        }

        switch (msg.what) {
            case 1:
                // Blocked IP
                if(!bUseHWDecode) {
                    gia.myChannelName[channelIndex] = thisChannelNumber + " " + "Blocked_IP";
                }
                break;
            case 2:
                // Max Connection , No User
                if(!bUseHWDecode) {
                    // Error 2 leaves channel 1's name unchanged.
                    if (thisChannelNumber != 1) {
                        gia.myChannelName[channelIndex] = thisChannelNumber + " " + "No_USER";
                    }
                }
                break;
            case 3:
                // Invalid Parameter. Monitor Fail
                if(!bUseHWDecode) {
                    gia.myChannelName[channelIndex] = "Invalid";
                }
                break;
            // Error 5 in single-channel view also stops PTZ before the error is shown.
            case 5:
                if (single_channel == 1) {
                    ptzButtonClicked = 0;
                    PTZStop();
                }
                displayError(thisChannelNumber, 5);
                break;
            default:
                displayError(thisChannelNumber, msg.what);
                break;
        }

    }

    /**
     * PTZmode 4 is what the column buttons test to tear the PTZ window down.
     */
    private void handlePTZStartMessage(Message msg) {
        setLayout(32);
        PTZmode = 4;
    }

    public boolean bNewWespProtocol = false;

    public LayerLiveParser layerliveCtrl_M;
    public ArrayList<Integer> request_chList;

    public LayerLiveParser[] layerliveCtrl;

    public LayerLiveParser layerliveCtrlSingle;

    public LayerLiveParser layerliveCtrlService;
    public LayerPtzParser layerPtzCtrl;
    private Queue relayCmdQueue;
}
