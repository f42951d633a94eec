package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import com.obvito.WebEye.ActionItem;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.QuickAction;
import com.obvito.WebEye.R;
import com.obvito.WebEye.SharedPreference;
import com.obvito.WebEye.StartTabView;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.WebEye;
import com.obvito.WebEye.ZoomableTextureView;
import com.obvito.WebEye.bProtocol.LayerLiveParser;
import com.obvito.WebEye.bProtocol.LayerPtzParser;
import com.obvito.WebEye.bProtocol.LayerWespEnum;
import java.util.Timer;

public class ChannelPickerB_Single extends Activity implements MonitorInterface, DiscoveryInterface,
        GestureDetector.OnGestureListener, SurfaceHolder.Callback , LifecycleEventObserver {

    private static boolean progressing = false;
    private boolean channelPickerFirstTime;
    private ProgressDialog mProgressDialog;
    private MyTimerTaskB_single[] mTask ;
    private Timer[] mTimer ;
    private QuickAction menuAux ;
    private QuickAction menuPreset ;
    private TextView             txtfocus         = null;
    private TextView             txtzoom         = null;
    private LayerPtzParser layerPtzCtrl = null;
    private JWebEyeParm[] parms = null;
    private LinearLayout tableJoystick = null;
    private TableRow ptzrow1 = null;
    private TableRow ptzrow2 = null;
    private Button     btnPtz1     = null;
    private Button     btnPtz2    = null;
    private Button     btnPtz3         = null;
    private Button     btnPtz4         = null;
    private Button     btnPtzZF    = null;
    private Button     btnPtzPopup       = null;
    private Button     btnPtzPopup1       = null;
    private Button     btnPtzPopup2       = null;
    private Button     btnPtzPRESET    = null;
    private Button     btnPtzAUX    = null;
    private Button     btnPtzCLOSE    = null;
    private int                  ptzAlias        = 0;
    private int                  auxselectid;
    private int                  presetselectid;
    private long                 ptzAngleInterval_prev;
    private int division;
    private ChannelPickerB_Single mypoint;
    private int PTZmode;
    private boolean bReconnect;
    private boolean is_sub_view;
    private int channel_picker;
    private int use_hw_decoder;
    private boolean bLiveSubUnitConnectAuth;
    private boolean bLiveRdsSubUnitPushLive;
    private boolean bLivebUseRdsPushAuth;
    private boolean bResume;
    private boolean bResumePtz;
    private LinearLayout singleBottomBar;
    private boolean[] sensorStatus;
    private VideoManager videoView;
    ZoomableTextureView textureView1;
    private Handler waitingHandler;
    private boolean readyToGo;
    private int ptzButtonClicked;
    private QuickAction.OnActionItemClickListener menuAux_Clicked;
    private QuickAction.OnActionItemClickListener menuPreset_Clicked;
    private boolean bMaximum;

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        Log.d("tag_lc", "targetState : "+event.getTargetState()+" event : "+event);
        // Leaving the foreground clears the fingerprint state, so the next resume can ask for auth
        // again.
        if(event == Lifecycle.Event.ON_STOP) {
            Utility.bFingerState = false;
            Log.d("tag_lc","앱이 백그라운드로 전환");
        } else if(event == Lifecycle.Event.ON_START) {
            Log.d("tag_lc", "앱이 포그라운드로 전환");
        }
    }

    // 싱글 본체에서 사용하는 타이머
    // ch번째의 타이머와 타이머 task를 중지 또는 재 시작한다.
    private void singleChannelTaskTimer(int monIdx , boolean bStop ,  LayerLiveParser layerLiveParser, Surface whichSurfaceOI, final JWebEyeParm parm) {
        if (monIdx < 0) {
            return;
        }
        try {
            if (bStop) {
                if (this.mTimer[monIdx] != null) {
                    if (mTask[monIdx] != null) {
                        this.mTask[monIdx].cancel();
                        this.mTask[monIdx] = null;
                    }
                    this.mTimer[monIdx].cancel();
                    this.mTimer[monIdx] = null;
                }
            } else {
                if (this.mTimer[monIdx] != null) {
                    if (mTask[monIdx] != null) {
                        this.mTask[monIdx].cancel();
                        this.mTask[monIdx] = null;
                    }
                    this.mTimer[monIdx].cancel();
                    this.mTimer[monIdx] = null;
                }
                this.mTimer[monIdx] = new Timer();
                mTask[monIdx] = new MyTimerTaskB_single(layerLiveParser,parm, this, whichSurfaceOI);
                // The first run comes 5000 ms after scheduling, then every 7000 ms. A restart
                // always builds a fresh Timer and task, because a cancelled java.util.Timer cannot
                // schedule again.
                this.mTimer[monIdx].schedule(mTask[monIdx] , 5000 , 7000);
            }
        } catch (NullPointerException se) {
            se.printStackTrace();
        } catch (IndexOutOfBoundsException ine) {
            ine.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Showing the joystick hides the four direction buttons and their labels until a mode is
     * picked. Only the mode and close buttons stay visible.
     */
    private void setPtzLayout(boolean bShow) {
        if(bShow)
        {
            tableJoystick.setVisibility(View.VISIBLE);
            btnPtz1.setVisibility(View.INVISIBLE);
            btnPtz2.setVisibility(View.INVISIBLE);
            btnPtz3.setVisibility(View.INVISIBLE);
            btnPtz4.setVisibility(View.INVISIBLE);
            txtzoom.setVisibility(View.INVISIBLE);
            txtfocus.setVisibility(View.INVISIBLE);
            btnPtzZF.setVisibility(View.VISIBLE);
            btnPtzPRESET.setVisibility(View.VISIBLE);
            btnPtzAUX.setVisibility(View.VISIBLE);
            btnPtzCLOSE.setVisibility(View.VISIBLE);
        }
        else
        {
            tableJoystick.setVisibility(View.GONE);
        }
    }

    public void btnPtzpopup(View v) {

        if(ptzAlias == 2)
        {
            if(menuPreset == null)
                Toast.makeText(getApplicationContext(), getString(R.string.NoPreest), Toast.LENGTH_SHORT).show();
            else
            {
                if(!menuPreset.IsShow())
                {
                    int iHeight;

                    // The popup may be as tall as the joystick table plus the bottom bar.
                    menuPreset.maxHeight = tableJoystick.getHeight()+singleBottomBar.getHeight();
                    iHeight = menuPreset.maxHeight;
                    iHeight -= btnPtz1.getHeight();
                    menuPreset.show(v);
                    menuPreset.close();

                    // The window shows as a drop-down under btnPtzPopup, so where it appears does
                    // not depend on the tapped view v.
                    menuPreset.mWindow.showAsDropDown(btnPtzPopup);
                }
                else
                    menuPreset.mWindow.dismiss();
            }
        }
        else if(ptzAlias == 3)
        {
            if(menuAux == null)
                Toast.makeText(getApplicationContext(), getString(R.string.NoAux), Toast.LENGTH_SHORT).show();
            else
            {
                if(!menuAux.IsShow())
                {
                    int iHeight;

                    menuAux.maxHeight = tableJoystick.getHeight()+singleBottomBar.getHeight();
                    iHeight = menuAux.maxHeight;
                    iHeight -= btnPtz1.getHeight();
                    menuAux.show(v);
                    menuAux.close();
                    menuAux.mWindow.showAsDropDown(btnPtzPopup);
                }
                else
                    menuAux.mWindow.dismiss();
            }
        }
    }

    public void btnPtzCotl1(View v) {
        if(ptzAlias == 2)
        {
            if(presetselectid == 0)
                Toast.makeText(getApplicationContext(), getString(R.string.SelectPreest), Toast.LENGTH_SHORT).show();
            else
            {
                if(layerPtzCtrl != null && layerPtzCtrl.isConnected)
                {
                    // The select IDs come from InitPtzPreset and InitPtzAux and start at 1, so 0
                    // means nothing is selected. The byte cast wraps IDs above 127, for example
                    // (byte)200 is -56.
                    int iRet = layerPtzCtrl.gotosavePreset((byte)presetselectid, 0);
                    if(iRet != 0)
                        ptzReset();
                }
            }
        }
        else if(ptzAlias == 3)
        {
            if(auxselectid == 0)
                Toast.makeText(getApplicationContext(), getString(R.string.SelectAux), Toast.LENGTH_SHORT).show();
            else
            {
                if(layerPtzCtrl != null && layerPtzCtrl.isConnected)
                {
                    // Aux on sends 1 and aux off (btnPtzCotl2) sends 0, while preset goto and save
                    // pass 0 and 1. Any non-zero return resets the PTZ link.
                    int iRet = layerPtzCtrl.auxonoffPreset((byte)auxselectid, 1);
                    if(iRet != 0)
                        ptzReset();
                }
            }
        }
    }

    public void btnPtzCotl2(View v) {
        if(ptzAlias == 2)
        {
            if(presetselectid == 0)
                Toast.makeText(getApplicationContext(), getString(R.string.SelectPreest), Toast.LENGTH_SHORT).show();
            else
            {
                if(layerPtzCtrl != null && layerPtzCtrl.isConnected)
                {
                    int iRet = layerPtzCtrl.gotosavePreset((byte)presetselectid, 1);
                    if(iRet != 0)
                        ptzReset();
                }
            }
        }
        else if(ptzAlias == 3)
        {
            if(auxselectid == 0)
                Toast.makeText(getApplicationContext(), getString(R.string.SelectAux), Toast.LENGTH_SHORT).show();
            else
            {
                if(layerPtzCtrl != null && layerPtzCtrl.isConnected)
                {
                    int iRet = layerPtzCtrl.auxonoffPreset((byte)auxselectid, 0);
                    if(iRet != 0)
                        ptzReset();
                }
            }
        }
    }

    public void btnPtzZF(View v) {

        // ptzAlias selects the mode for the shared buttons: 1 is zoom/focus, 2 is preset, 3 is
        // aux. The popup and Cotl handlers act only for 2 and 3.
        ptzAlias = 1;

        ptzrow1.setVisibility(View.VISIBLE);
        ptzrow2.setVisibility(View.GONE);
        if(!btnPtz1.equals(getString(R.string.ptzCtrl_tele)))
        {
            btnPtz1.setText(getString(R.string.ptzCtrl_tele));
            btnPtz2.setText(getString(R.string.ptzCtrl_wide));
            btnPtz3.setText(getString(R.string.ptzCtrl_near));
            btnPtz4.setText(getString(R.string.ptzCtrl_far));

            btnPtz1.setVisibility(View.VISIBLE);
            btnPtz2.setVisibility(View.VISIBLE);
            btnPtz3.setVisibility(View.VISIBLE);
            btnPtz4.setVisibility(View.VISIBLE);
            txtzoom.setVisibility(View.VISIBLE);
            txtfocus.setVisibility(View.VISIBLE);
            txtzoom.setText(getText(R.string.ptzCtrl_zoom));
            txtfocus.setText(getText(R.string.ptzCtrl_focus));

            btnPtzZF.setTextColor(Color.BLUE);
            btnPtzPRESET.setTextColor(Color.parseColor("#eeeeee"));
            btnPtzAUX.setTextColor(Color.parseColor("#eeeeee"));
        }
    }

    public void btnPtzPRESET(View v) {

        // Preset mode swaps the direction row for the select/goto/save row.
        ptzAlias = 2;

        ptzrow1.setVisibility(View.GONE);
        ptzrow2.setVisibility(View.VISIBLE);

        if(!btnPtz3.equals(getString(R.string.ptzCtrl_goto)))
        {
            btnPtzPopup.setText(getString(R.string.ptzCtrl_select));
            btnPtzPopup1.setText(getString(R.string.ptzCtrl_goto));
            btnPtzPopup2.setText(getString(R.string.ptzCtrl_save));

            txtfocus.setVisibility(View.GONE);
            txtzoom.setText(getText(R.string.ptzCtrl_preset));

            btnPtzZF.setTextColor(Color.parseColor("#eeeeee"));
            btnPtzPRESET.setTextColor(Color.BLUE);
            btnPtzAUX.setTextColor(Color.parseColor("#eeeeee"));
        }
    }

    public void btnPtzAUX(View v) {

        // Aux mode reuses the preset row, relabelled for aux on/off.
        ptzAlias = 3;

        ptzrow1.setVisibility(View.GONE);
        ptzrow2.setVisibility(View.VISIBLE);

        if(!btnPtz3.equals(getString(R.string.ptzCtrl_auxon)))
        {
            btnPtzPopup.setText(getString(R.string.ptzCtrl_select));
            btnPtzPopup1.setText(getString(R.string.ptzCtrl_auxon));
            btnPtzPopup2.setText(getString(R.string.ptzCtrl_auxoff));

            txtfocus.setVisibility(View.GONE);
            txtzoom.setText(getText(R.string.ptzCtrl_aux));

            btnPtzZF.setTextColor(Color.parseColor("#eeeeee"));
            btnPtzPRESET.setTextColor(Color.parseColor("#eeeeee"));
            btnPtzAUX.setTextColor(Color.BLUE);
        }
    }

    public void btnPtzCLOSE(View v) {
        // Closing hides the joystick, clears the button and maximise state, then stops any PTZ
        // motion in progress.
        setPtzLayout(false);
        ptzButtonClicked = 0;
        bMaximum = false;
        this.PTZStop();
    }

    private void InitPtzAux(int auxcount) {

        for (int i = 0; i < auxcount; i++) {
            // Item IDs are i + 1 so that 0 stays free to mean "nothing selected". auxList must
            // hold at least auxcount entries.
            int ID = i + 1;
            String Title = layerPtzCtrl.auxList[i].name;
            ActionItem nextItem = new ActionItem(ID, Title, null);

            // The menu is created lazily on the first item. With a count of 0 it is never created
            // here.
            if (menuAux == null)
                menuAux = new QuickAction(this, 1);

            menuAux.addActionItem(nextItem);
        }

        menuAux.setOnActionItemClickListener(menuAux_Clicked);
    }

    private void InitPtzPreset(int presetcount) {

        for (int i = 0; i < presetcount; i++) {
            // Same ID rule as the aux menu. presetList must hold at least presetcount entries.
            int ID = i + 1;
            String Title = layerPtzCtrl.presetList[i].name;
            ActionItem nextItem = new ActionItem(ID, Title, null);

            if (menuPreset == null)
                menuPreset = new QuickAction(this, 1);

            menuPreset.addActionItem(nextItem);
        }

        menuPreset.setOnActionItemClickListener(menuPreset_Clicked);
    }

    private void Joystick_PenTilt(boolean startcmd, int valuePen, int valueTilt) {

        if( layerPtzCtrl == null)
            return;

        // A dropped link is torn down and logged in again before sending, so a joystick move is
        // never sent on a stale session.
        if(!layerPtzCtrl.isConnected)
        {
            layerPtzCtrl.Disconnect();
            layerPtzCtrl.Login();
        }

        // When this is not a start command, the 0 form goes out before the 1 form. A start command
        // sends only the 1 form.
        if(!startcmd)
        {
            int iRet = layerPtzCtrl.doAction(1, 0, valuePen , valueTilt);

            if(iRet!= 0)
            {
                ptzReset();
                return;
            }
        }
        int iRet = layerPtzCtrl.doAction(1, 1, valuePen , valueTilt);

        if(iRet!= 0)
        {
            ptzReset();
            return;
        }

        // The timestamp is taken only after every command succeeded, because any failure returns
        // early after ptzReset.
        ptzAngleInterval_prev = System.currentTimeMillis();
    }
    private void switchPTZ_control(int ButtonId, int buttonDir, int value)
    {
        if( layerPtzCtrl != null && layerPtzCtrl.isConnected)
        {
            // The model name is matched ignoring case. For this model, buttons drive presets
            // instead of movement, toggled by sensorStatus[ButtonId-1], so ButtonId must be at
            // least 1 and inside sensorStatus.
            if(layerPtzCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0)
            {
                int iRet;

                if(sensorStatus[ButtonId-1])
                {
                    iRet = layerPtzCtrl.gotosavePreset((byte)ButtonId, 1);
                    if (iRet != 0) //Error
                    {
                        ptzReset();
                        return;
                    }
                }
                else
                {
                    iRet = layerPtzCtrl.gotosavePreset((byte)ButtonId, 0);
                    if (iRet != 0) //Error
                    {
                        ptzReset();
                        return;
                    }
                }
            }
            else
            {
                int iRet;
                // Buttons 1 to 4 send action group 1 with a value, and buttons 5 and up send group
                // 2 without one. Each sends the 0 form and then the 1 form, and a failure stops
                // before the second call.
                if (ButtonId < 5)
                {
                    iRet = layerPtzCtrl.doAction(1, 0, buttonDir, value);

                    if (iRet != 0) //Error
                    {
                        ptzReset();
                        return;
                    }
                    iRet = layerPtzCtrl.doAction(1, 1, buttonDir, value);
                    if (iRet != 0) //Error
                    {
                        ptzReset();
                        return;
                    }
                }
                else if (ButtonId >= 5)
                {
                    iRet = layerPtzCtrl.doAction(2, 0, buttonDir);
                    if (iRet != 0) //Error
                    {
                        ptzReset();
                        return;
                    }
                    iRet = layerPtzCtrl.doAction(2, 1, buttonDir);
                    if (iRet != 0) //Error
                    {
                        ptzReset();
                        return ;
                    }
                }
            }
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        WebEye.NSLog.d("WebEye_ActMonitor","onRestart");
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The RDS and sub-unit preferences are re-read on every resume, and only for win_dvr 2.
        // The defaults are auth true, push-live false and push-auth false.
        if(parms[0].win_dvr == 2)
        {
            bLiveSubUnitConnectAuth = SharedPreference.getBooleanSharedPreference(mypoint, "bsubUnitConnectAuth",true);
            bLiveRdsSubUnitPushLive = SharedPreference.getBooleanSharedPreference(mypoint, "bUseRdsSubUnitPushLive",false);
            bLivebUseRdsPushAuth  = SharedPreference.getBooleanSharedPreference(mypoint, "bUseRdsPushAuth",false);
        }
        bResume = true;
        bResumePtz = true;
        is_sub_view = false;
        bReconnect = true;
        // Channel picker mode 100 goes through P2P discovery. Any other mode first checks
        // fingerprint auth and then starts the stream directly.
        if(channel_picker == 100) {
            LayerWespEnum.bDiscover = false;
            Utility.bListBackPress = false;
            if (false == LayerWespEnum.bDiscover) {
                // The loading dialog is shown only on the first resume. After 2000 ms it closes if
                // readyToGo is set, otherwise a message 0 goes to waitingHandler, which decides
                // what happens next.
                if(channelPickerFirstTime) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mProgressDialog = ProgressDialog.show(ChannelPickerB_Single.this, "",
                                    "loading ... ", true);
                            mProgressDialog.setCancelable(true);
                            waitingHandler.postDelayed(new Runnable() {
                                public void run() {
                                    try {
                                        if (mProgressDialog != null
                                                && mProgressDialog.isShowing()) {
                                            if (readyToGo == true) {
                                                mProgressDialog.dismiss();
                                            } else {
                                                waitingHandler
                                                        .sendEmptyMessageDelayed(
                                                                0, 1000);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 2000);
                        }
                    });
                    // The flag is cleared here, outside the Runnable, so a later resume never
                    // opens a second dialog.
                    channelPickerFirstTime = false;
                }
                RequestP2PDiscover();
            } else {
                if (division == 1) {
                    if (PTZmode == 4) {
                        if (layerPtzCtrl == null) {
                            layerPtzCtrl = new LayerPtzParser(parms[0], 1);
                        }
                        layerPtzCtrl.Login();
                    }
                }

                if (use_hw_decoder != 0) {
                    startService(parms[0]);
                    displayImage(null, true, parms[0].channelNum, false, null,0, 0, false, 0, 0);
                } else {
                    try {
                        if (videoView == null || videoView.mSavedSurfaceTexture == null)
                            setupTextureView();
                        else {
                            startService(parms[0], new Surface(textureView1.getSurfaceTexture()));
                        }
                    } catch (NullPointerException ne) {
                        ne.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else
        {
            if(Utility.isFingerAuth(mypoint))
            {
                // The flag is set before StartTabView launches. onStateChanged clears it again on
                // ON_STOP.
                Utility.bFingerState = true;
                Intent MovePage = new Intent(mypoint, StartTabView.class);
                // The intent is limited to the app's own package, so only its StartTabView can
                // receive it.
                MovePage.setPackage(Utility.webEyePackageName(getApplicationContext()));
                startActivity(MovePage);
            }

            // progressing is static, so one progress display is shared across instances of this
            // activity.
            if(!progressing) { ShowProgress(division); }


            if (division == 1) {
                // The PTZ link is used only in single-view division 1 with PTZmode 4. The parser
                // is created once and logged in again on each resume.
                if (PTZmode == 4) {
                    if (layerPtzCtrl == null) {
                        layerPtzCtrl = new LayerPtzParser(parms[0], 1);
                    }
                    layerPtzCtrl.Login();
                }
            }

            // The hardware decoder starts without a Surface. The software path needs the texture
            // view's SurfaceTexture and builds the view first if none is saved yet.
            if (use_hw_decoder != 0) {
                startService(parms[0]);
                displayImage(null, true, parms[0].channelNum,false, null, 0,0, false , 0, 0);
            } else {
                try {
                    if (videoView == null || videoView.mSavedSurfaceTexture == null)
                        setupTextureView();
                    else {
                        startService(parms[0], new Surface(textureView1.getSurfaceTexture()));
                    }
                } catch (NullPointerException ne) {
                    ne.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The RDS controls are disabled only when sub-unit auth is off and RDS push-live is on.
        // Both flags were refreshed above under the same win_dvr 2 condition.
        if(channel_picker == 100 && parms[0].win_dvr == 2)
        {
            if(!bLiveSubUnitConnectAuth && bLiveRdsSubUnitPushLive){
                setRdsUiControl(false);
            }else{
                setRdsUiControl(true);
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
        // The Home button saves the current parameters to file before the activity leaves the
        // foreground.
        Utility.saveParamToFile(this, parms[0]);
        Log.d("WebEye_ActMonitor", "Home Button Touch");
        super.onUserLeaveHint();
    }
}
