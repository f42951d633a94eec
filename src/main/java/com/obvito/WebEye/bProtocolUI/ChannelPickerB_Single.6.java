package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.R;
import com.obvito.WebEye.StreamInfo;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.WebEye;
import com.obvito.WebEye.bProtocol.LayerLiveParser;
import com.obvito.WebEye.bProtocol.LayerPtzParser;
import java.util.ArrayList;

/**
 * Single-channel live view. It reacts to rotation, stream info, the stream button and the relay
 * switch table.
 */
public class ChannelPickerB_Single extends Activity implements MonitorInterface, DiscoveryInterface, GestureDetector.OnGestureListener, SurfaceHolder.Callback, LifecycleEventObserver {

    private LayerLiveParser[] layerliveCtrl;
    public String[] strRes;
    public boolean first_login = false;
    private boolean bAiOrientationChange = false;
    private LayerPtzParser layerPtzCtrl = null;
    private JWebEyeParm[] parms = null;
    private LinearLayout tableJoystick = null;
    private int division;
    private ChannelPickerB_Single mypoint;
    private int PTZmode;
    private String StreamStr;

    private StreamInfo[] streams1;
    private StreamInfo[] streams2;
    private StreamInfo[] streams3;
    private StreamInfo[] streams4;

    private int stream_num;
    private boolean is_zoomed;

    private int channel_picker;
    private int use_hw_decoder;

    private boolean bLiveSubUnitConnectAuth;
    private boolean bLiveRdsSubUnitPushLive;

    private LinearLayout singleTitleBar;
    private Button[] encTypeBtn;
    private FrameLayout videoLayout1;
    private boolean bLandscape;

    ArrayList<Switch> switchArray;
    TableLayout tableRelayControl;
    boolean isRelayMenuShow;
    private int relayCount;

    private long relayFlag;

    private byte relayNumber;
    private byte relayAction;
    private boolean skipSwitchEvent;

    private Handler handler;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {//screen orientation change
        // Any exception here is only printed, so super.onConfigurationChanged below still runs on
        // every rotation.
        try {
            bAiOrientationChange = true;
            setAiScroll(newConfig.orientation);
            // With the software decoder (use_hw_decoder == 0), going from landscape back to
            // portrait posts message 8 after 300 ms. Every other change resizes the texture view
            // at once.
            if(use_hw_decoder == 0){
                if(bLandscape && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
                    handler.sendMessageDelayed(handler.obtainMessage(8),300);
                    // Clearing bLandscape means later portrait changes take the direct resize
                    // path.
                    bLandscape = false;
                }else{
                    changeTextureViewSize(videoLayout1, newConfig.orientation);
                }
            }else{
                // The hardware decoder path only resets digital zoom, and only while zoomed.
                if(is_zoomed) {
                    dZoomInit();
                }
            }


            // PTZ text controls are touched only in PTZmode 4. Landscape shows the text control
            // only for specialPTZ models. Portrait always restores the title bar.
            if( PTZmode == 4 ){
                if ( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ){
                    if(layerPtzCtrl.specialPTZ){
                        showPTZTextControl( true , layerPtzCtrl.modelName , newConfig.orientation );
                        specialPTZUiset(true);
                    }else
                        showPTZTextControl( false , layerPtzCtrl.modelName , newConfig.orientation );
                }
                else{
                    showPTZTextControl( false , layerPtzCtrl.modelName , newConfig.orientation );
                    singleTitleBar.setVisibility(View.VISIBLE);

                    if(!layerPtzCtrl.specialPTZ)
                        tableJoystick.setVisibility(View.VISIBLE);
                    else
                        specialPTZUiset(false);
                }
            }
        }catch ( NullPointerException e ){
            e.printStackTrace();
        }catch ( Exception e){
            e.printStackTrace();
        }
        super.onConfigurationChanged(newConfig);
    }

    public void setStreamInfo(StreamInfo[] info, int count, int monNum) {
        if(info != null) {
            // The default branch takes monNum 1 and any value other than 2, 3 or 4.
            switch(monNum) {
                default:
                    streams1 = info;
                    break;
                case 2:
                    streams2 = info;
                    break;
                case 3:
                    streams3 = info;
                    break;
                case 4:
                    streams4 = info;
                    break;
            }
        }

        synchronized(info) {
            // Stream buttons are filled only in single-division view with PTZmode 3. At most the
            // first three streams are used, so encTypeBtn needs at least three buttons.
            if(division == 1){
                if(PTZmode == 3 && info != null){
                    for (int i = 0; (i < info.length && i < 3); i++) {
                        if (info[i] != null) {
                            String strResolution;
                            // use the stream name when a resolution map is present
                            if(layerliveCtrl[0] != null && layerliveCtrl[0].isResolutionMap == 1) {
                                strResolution = info[i].stream_name;
                            }else{
                                // info[i].resolution is used directly as an index into strRes, so
                                // it must be in range.
                                strResolution = strRes[info[i].resolution];
                            }
                            String encType = "";
                            if(info[i].encoding_type == 3){
                                encType = "JPEG " + strResolution + " " + info[i].frame_rate + "fps";
                            }else{
                                encType = strResolution + " " + info[i].frame_rate + "fps";
                            }
                            encTypeBtn[i].setText(encType);
                            encTypeBtn[i].refreshDrawableState();
                            // Only stream_no 1 and 2 are kept on parms[0] as playback streams.
                            // Other numbers are ignored.
                            if (info[i].stream_no == 1) {
                                parms[0].playbackstream1 = info[i];
                            } else if (info[i].stream_no == 2) {
                                parms[0].playbackstream2 = info[i];
                            }
                        }
                        else
                            WebEye.NSLog.e("WebEye_ActMonitor", "Button init fail : NullPoint");

                    }
                    encTypeBtn[0].setText(R.string.Stream_high);
                    encTypeBtn[1].setText(R.string.Stream_low);
                    encTypeBtn[2].setText("JPEG");
                }
            }
        }

        if(division == 1){
            // The default stream is picked only on the first call after login. Later calls keep
            // the user's current stream_num.
            if(first_login == true){
                stream_num = getDefaultStreamInfo(monNum);
                streamChange(stream_num, monNum, true);
                first_login = false;
            }else{
                streamChange(stream_num, monNum, true);
            }
        }else{
            // In multi-division view each monitor always gets its own default stream.
            streamChange(getDefaultStreamInfo(monNum), monNum, true);
        }
    }

    private void setStreamBtnTxt() {
        Button btnStream = (Button)findViewById(R.id.btnstream);
        if (btnStream != null) {
            // A negative stream_num shows StreamStr on a disabled button.
            if (stream_num >= 0) {
                switch (stream_num) {
                    case 0:
                        btnStream.setText(R.string.Stream_high);
                        break;
                    case 1:
                        btnStream.setText(R.string.Stream_low);
                        break;
                    case 2:
                        btnStream.setText("JPEG");
                        break;
                    default:
                        btnStream.setText("UNKNOWN");
                        break;
                }



                // The button is disabled only for channel_picker 100 on a win_dvr 2 unit, when
                // sub-unit auth is false and RDS push live is on.
                if(channel_picker == 100 && parms[0].win_dvr == 2) {
                    if (bLiveSubUnitConnectAuth == false && bLiveRdsSubUnitPushLive)
                        btnStream.setEnabled(false);
                    else
                        btnStream.setEnabled(true);
                }
                else
                    btnStream.setEnabled(true);
            }
            else {
                btnStream.setText(StreamStr);//default stream
                btnStream.setEnabled(false);
            }
        }
    }
    /**
     * nRelayIndex is zero-based. For example, index 2 gives flag 4, and relayFlag 0b0101 reports
     * relay 2 as on.
     */
    private boolean isRelayOn(int nRelayIndex) {
        long flag = 1 << nRelayIndex;
        return (relayFlag & flag) == flag;
    }
    /**
     * Each call toggles the menu. With no relays it only shows a dialog and returns.
     */
    private void showRelayMenu() {
        if (relayCount == 0) {
            String msg = "";
            if(Utility.this_pkname.equals("WG_KPS")){
                msg = getResources().getString(R.string.kps_msg_cant_relay_control);
            }
            else{
                msg = getResources().getString(R.string.msg_cant_relay_control);
            }
            Log.e("WebEye_ActMonitor", "configControl relayCount is 0 !!!");
            AlertDialog.Builder builder = new AlertDialog.Builder(mypoint);

            builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setMessage(msg);
            builder.show();

            return;
        }

        // A second call hides the table instead of rebuilding it.
        if (isRelayMenuShow ) {
            isRelayMenuShow = false;
            tableRelayControl.setVisibility(View.GONE);
            // The software decoder gets message 8 after 300 ms whenever the table is shown or
            // hidden.
            if(use_hw_decoder == 0) {
                handler.sendMessageDelayed(handler.obtainMessage(8),300);
            }
            return;
        }

        Log.i("WebEye_ActMonitor", "showRelayMenu()");

        // The table is built only once. Later calls reuse its switches, so their initial checked
        // state comes from relayFlag at that first build.
        if (tableRelayControl == null) {
            // Cleared so switchArray holds exactly the switches of this table.
            switchArray.clear();
            tableRelayControl = findViewById(R.id.relayTableLayout);
            tableRelayControl.setStretchAllColumns(true);
            tableRelayControl.setShrinkAllColumns(true);
            tableRelayControl.setBackgroundColor(Color.WHITE);
            // two relays per row; an odd count leaves a single item in the last row
            boolean isSingleItem = false;
            int layoutCount;
            {
                if (relayCount < 2) {
                    layoutCount = relayCount;
                    isSingleItem = true;
                } else {
                    // For example, 5 relays give 3 rows, and the last row holds only relay 5. 4
                    // relays give 2 full rows.
                    if (relayCount % 2 == 1) {
                        layoutCount = relayCount / 2;
                        layoutCount += 1;
                        isSingleItem = true;
                    } else {
                        layoutCount = relayCount / 2;
                        isSingleItem = false;
                    }
                }
            }

            for (int i = 0; i < layoutCount; i++) {
                TableRow tableRow = new TableRow(this);
                tableRow.setGravity(Gravity.CENTER);
                TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams
                        (TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                tableRowParams.setMargins(0, 10, 0, 10);
                tableRow.setLayoutParams(tableRowParams);
                tableRow.setBackgroundColor(Color.WHITE);
                int repeat;
                if (isSingleItem) {
                    if ((i + 1) == layoutCount) {
                        repeat = 1;
                    } else {
                        repeat = 2;
                    }
                } else
                    repeat = 2;
                for (int j = 0; j < repeat; j++) {
                    TextView relayLbl = new TextView(this);
                    int nRelayIndex = 1;
                    // Relay numbers are 1-based: j 0 gives 2(i+1)-1 and j 1 gives 2(i+1). Row i =
                    // 1 holds relays 3 and 4.
                    if(j == 1)
                        nRelayIndex = ((i + 1) * (j + 1)) ;
                    else
                        nRelayIndex = ( (i + 1) * 2 ) - 1;
                    relayLbl.setText(getString(R.string.Relay) + " " + nRelayIndex);
                    relayLbl.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                    relayLbl.setTextColor(Color.BLACK);
                    relayLbl.setPadding(Utility.dpToPx(20), 0, 0, 0);
                    tableRow.addView(relayLbl);

                    // isRelayOn takes a zero-based index, hence the minus one.
                    boolean relayStatus = isRelayOn(nRelayIndex - 1);

                    Switch switchControl = new Switch(this);
                    switchControl.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                    switchControl.setChecked(relayStatus);
                    // The view id carries the 1-based relay number for the listener.
                    switchControl.setId(nRelayIndex);
                    switchControl.setPadding(0,0,Utility.dpToPx(20),0);
                    switchControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            // skipSwitchEvent drops exactly one change event, then resets itself.
                            if (skipSwitchEvent == true) {
                                skipSwitchEvent = false;
                                return;
                            }
                            int nIndex = buttonView.getId();
                            Log.v("WebEye_ActMonitor", "nIndex = " + nIndex);
                            // The listener only stores the relay number and the action (1 on, 0
                            // off). Nothing is sent from here.
                            relayNumber = (byte)nIndex;
                            if (isChecked) {
                                relayAction = 1;
                            } else {
                                relayAction = 0;
                            }
                        }
                    });
                    tableRow.addView(switchControl);
                    switchArray.add(switchControl);
                }

                tableRelayControl.addView(tableRow);
            }
        }
        tableRelayControl.setVisibility(View.VISIBLE);
        isRelayMenuShow = true;
        if(use_hw_decoder == 0) {
            handler.sendMessageDelayed(handler.obtainMessage(8),300);
        }

    }
}
