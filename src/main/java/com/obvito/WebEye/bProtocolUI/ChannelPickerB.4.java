package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import com.obvito.WebEye.ActionItem;
import com.obvito.WebEye.CustomViewActionInterface;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.QuickAction;
import com.obvito.WebEye.R;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.bProtocol.EventInterface;
import com.obvito.WebEye.bProtocol.LayerPtzParser;

public class ChannelPickerB extends Activity implements DiscoveryInterface, MonitorInterface, EventInterface, CustomViewActionInterface, SurfaceHolder.Callback, LifecycleEventObserver {

    private ProgressDialog mProgressDialog;
    private LinearLayout tableJoystick;
    private TextView txtzoom, txtfocus;
    private TableRow ptzrow1, ptzrow2;
    private Button  btnPtz1, btnPtz2, btnPtz3, btnPtz4,
                    btnPtzZF, btnPtzPopup, btnPtzPopup1, btnPtzPopup2, btnPtzPRESET, btnPtzAUX, btnPtzCLOSE;
    private QuickAction menuPreset, menuAux;
    /**
     * ptzAlias picks the PTZ mode: 1 is zoom/focus, 2 is presets, 3 is aux. The select ids are
     * 1-based, and 0 means nothing has been picked yet.
     */
    private int ptzAlias, auxselectid, presetselectid;
    Context    pickerContext;

    private LinearLayout singleBottomBar;
    private boolean[] sensorStatus = null;

    // special ptz vars
    private LinearLayout specialPtzlayout, single_bottom_special_layer_bottom;
    private EditText specialedit1, specialedit2;
    private ImageButton  btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9;
    private TextView text1, text2, text3, text4, text5, text6, text7, text8, text9;

    private int ptzButtonClicked;
    private boolean bMaximum;

    public  LayerPtzParser layerPtzCtrl;

    /**
     * The loading dialogs are only built here and are shown elsewhere. readyToGo gates when the
     * wait dialog may be dismissed.
     */
    AlertDialog pendingAlert = null;
    ProgressDialog pendingDialog = null;
    private boolean readyToGo = false;

    private QuickAction.OnActionItemClickListener menuAux_Clicked;
    private QuickAction.OnActionItemClickListener menuPreset_Clicked;

    /**
     * ON_STOP clears Utility.bFingerState each time the activity leaves the foreground. ON_START
     * only logs.
     */
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
    	Log.d("tag_lc", "targetState : "+event.getTargetState()+" event : "+event);
        //ON_STOP 일 때
        if(event == Lifecycle.Event.ON_STOP)
        {
            Utility.bFingerState = false;
            Log.d("tag_lc", "앱이 백그라운드로 전환");
        }
        //ON_START 일 때
        else if(event == Lifecycle.Event.ON_START)
        {
            Log.d("tag_lc", "앱이 포그라운드로 전환");
        }

    }

    /**
     * The dialog is not cancelable, so OK is the only way out. OK dismisses it and then leaves the
     * screen through onBackPressed.
     */
    private void composeLoadingFailedDialog() {

        pendingAlert = new android.app.AlertDialog.Builder(pickerContext)
                .setTitle("")
                .setMessage( getString(R.string.retry_after_completed_connecting) )
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        onBackPressed();
                    }
                })
                .setCancelable(false)
                .create();

    }

    /**
     * The back key is overridden on the dialog itself. Back then closes only the progress dialog,
     * even though setCancelable(false) is set below, and the activity stays open.
     */
    private void composeLoadingProgress() {
        pendingDialog = new ProgressDialog(this){
            @Override
            public void onBackPressed() {
                pendingDialog.dismiss();
            }
        };
        pendingDialog.setMessage("loading ..");
        pendingDialog.setCancelable(false);

    }

    /**
     * The message content is ignored. The wait dialog is only dismissed once readyToGo is set.
     */
    private void handleWaitMessage(Message msg) {
        if((mProgressDialog!=null) && mProgressDialog.isShowing() && readyToGo){
            mProgressDialog.dismiss();
        }
    }
    /**
     * Showing resets the panel to the mode selector: the four direction buttons and their labels
     * are hidden until a mode is chosen. Hiding uses GONE, so the panel takes no layout space.
     */
    private void setPtzLayout(boolean bShow) {
        if( bShow ) {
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

        } else {
            tableJoystick.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the preset or aux list depending on ptzAlias. In mode 1 nothing happens. A null menu
     * means no items were loaded, so a toast is shown instead.
     */
    public void btnPtzpopup(View w) {
        if(ptzAlias ==2) {
            if(menuPreset == null) {
                Toast.makeText(pickerContext, getString(R.string.NoPreest), Toast.LENGTH_SHORT).show();
                return;
            }

            if(menuPreset.IsShow() == false) {
                // The popup height limit is measured at tap time from the joystick panel plus the
                // bottom bar. For example, 300 px plus 120 px gives 420.
                int row1H = tableJoystick.getHeight();
                int NavigationH = singleBottomBar.getHeight();
                menuPreset.maxHeight = row1H + NavigationH;

                int popuH = menuPreset.maxHeight;
                int btnH = btnPtz1.getHeight();
                menuPreset.show(w);
                menuPreset.close();
                menuPreset.mWindow.showAsDropDown(btnPtzPopup);
            }
            else {
                menuPreset.mWindow.dismiss();
            }

        }
        else if(ptzAlias ==3) {
            if(menuAux == null) {
                Toast.makeText(pickerContext, getString(R.string.NoAux), Toast.LENGTH_SHORT).show();
                return;
            }
            if(menuAux.IsShow() == false) {
                int row1H = tableJoystick.getHeight();
                int NavigationH = singleBottomBar.getHeight();
                menuAux.maxHeight = row1H + NavigationH;

                int popuH = menuAux.maxHeight;
                int btnH = btnPtz1.getHeight();
                menuAux.show(w);
                menuAux.close();
                menuAux.mWindow.showAsDropDown(btnPtzPopup);
            }
            else {
                menuAux.mWindow.dismiss();
            }

        }
    }

    /**
     * For presets this sends the selected id with 0. For aux it sends the id with 1. btnPtzCotl2
     * uses the opposite values.
     */
    public void btnPtzCotl1(View w) {
        if(ptzAlias ==2) {
            // Id 0 means no preset was chosen, because list items are numbered from 1.
            if(presetselectid == 0) {
                Toast.makeText(pickerContext, getString(R.string.SelectPreest), Toast.LENGTH_SHORT).show();
                return;
            }

            if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
                // The id is sent as a single byte, so ids above 127 turn negative after the cast.
                // Any nonzero result resets the PTZ state.
                int res = layerPtzCtrl.gotosavePreset((byte) presetselectid, 0);
                if(res!=0) {
                    ptzReset();
                    return;
                }
            }
        }
        else if(ptzAlias ==3) {
            if(auxselectid == 0) {
                Toast.makeText(pickerContext, getString(R.string.SelectAux), Toast.LENGTH_SHORT).show();
                return;
            }

            if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
                int res = layerPtzCtrl.auxonoffPreset((byte) auxselectid, 1);
                if(res!=0) {
                    ptzReset();
                    return;
                }
            }
        }
    }

    /**
     * This mirrors btnPtzCotl1: presets get 1 and aux gets 0.
     */
    public void btnPtzCotl2(View w) {
        if(ptzAlias ==2) {
            if(presetselectid == 0) {
                Toast.makeText(pickerContext, getString(R.string.SelectPreest), Toast.LENGTH_SHORT).show();
                return;
            }

            if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
                int res = layerPtzCtrl.gotosavePreset((byte) presetselectid, 1);
                if(res!=0) {
                    ptzReset();
                    return;
                }
            }
        }
        else if(ptzAlias ==3) {
            if(auxselectid == 0) {
                Toast.makeText(pickerContext, getString(R.string.SelectAux), Toast.LENGTH_SHORT).show();
                return;
            }

            if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
                int res = layerPtzCtrl.auxonoffPreset((byte) auxselectid, 0);
                if(res!=0) {
                    ptzReset();
                    return;
                }
            }

        }
    }

    /**
     * Mode 1 shows the zoom/focus row and hides the preset/aux row. The active mode button is
     * drawn blue and the other two #eeeeee.
     */
    public void btnPtzZF(View w) {
        ptzAlias =1;
        ptzrow1.setVisibility(View.VISIBLE);
        ptzrow2.setVisibility(View.GONE);

        if(!btnPtz1.equals(getString(R.string.ptzCtrl_tele))) {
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
    /**
     * Mode 2 reuses the popup row with goto/save labels and hides the focus caption.
     */
    public void btnPtzPRESET(View w) {
        ptzAlias =2;
        ptzrow1.setVisibility(View.GONE);
        ptzrow2.setVisibility(View.VISIBLE);

        if(!btnPtz3.equals(getString(R.string.ptzCtrl_goto))) {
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
    /**
     * Mode 3 reuses the same popup row with aux on/off labels.
     */
    public void btnPtzAUX(View w) {
        ptzAlias =3;
        ptzrow1.setVisibility(View.GONE);
        ptzrow2.setVisibility(View.VISIBLE);

        if(!btnPtz3.equals(getString(R.string.ptzCtrl_auxon))) {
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

    /**
     * Closing the panel also clears the pressed button and the maximum flag, then stops any motion
     * still running.
     */
    public void btnPtzCLOSE(View w) {
        setPtzLayout(false);
        ptzButtonClicked = 0;
        bMaximum = false;

        PTZStop();
    }
    /**
     * Item ids are i+1, so id 0 stays free for "nothing selected". auxList must hold at least
     * auxcount entries.
     */
    private void InitPtzAux(int auxcount) {

        String auxstr;
        for (int i=0; i < auxcount; i++) {
            auxstr = layerPtzCtrl.auxList[i].name;
            ActionItem auxitem = new ActionItem( i+1, auxstr, null);

            // The menu is created with the first item, so it stays null while auxcount is 0. Items
            // are appended, so a second call adds the list again onto an existing menu.
            if(menuAux == null) {
                menuAux = new QuickAction(this, 1);
            }
            menuAux.addActionItem(auxitem);
        }
        menuAux.setOnActionItemClickListener(menuAux_Clicked);

    }

    private void InitPtzPreset(int presetcount) {
        String presetstr;

        for (int i=0; i < presetcount; i++) {
            presetstr = layerPtzCtrl.presetList[i].name;
            ActionItem presetitem = new ActionItem( i+1, presetstr, null);

            // The preset menu follows the same lazy creation and append rules as the aux menu.
            if(menuPreset == null) {
                menuPreset = new QuickAction(this, 1);
            }
            menuPreset.addActionItem(presetitem);
        }
        menuPreset.setOnActionItemClickListener(menuPreset_Clicked);
    }

    /**
     * On a lost connection this tries one Disconnect and Login before sending. Unlike the other
     * senders, it goes on even if the login did not reconnect.
     */
    private void Joystick_PenTilt(boolean startcmd, int penData, int TiltData) {
        if (layerPtzCtrl == null) return;
        // retry login when the PTZ connection was lost
        if (!layerPtzCtrl.isConnected) {
            layerPtzCtrl.Disconnect();
            layerPtzCtrl.Login();
        }

        // When startcmd is false, a type-1 command with 0 is sent before the one with 1. When
        // startcmd is true, only the one with 1 is sent.
        if(startcmd==false) {
            int ret = layerPtzCtrl.doAction(1, 0, penData, TiltData);
            if(ret !=0) {
                ptzReset();
                return;
            }
        }

        int ret = layerPtzCtrl.doAction(1, 1, penData, TiltData);

        if(ret !=0) {
            ptzReset();
        }
    }

    /**
     * btnNum is 1-based. Nothing is sent unless the PTZ link is connected.
     */
    private void switchPTZ_control(int btnNum, int penData, int TiltData) {

        if (layerPtzCtrl != null && layerPtzCtrl.isConnected) {
            // On INOS-V900 the buttons act as preset numbers. sensorStatus must be non-null and
            // hold at least btnNum entries.
            if (layerPtzCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0) {
                if (sensorStatus[btnNum - 1]) {
                    int res = layerPtzCtrl.gotosavePreset((byte) btnNum, 1);
                    if(res!=0) {
                        ptzReset();
                        return;
                    }
                } else {
                    int res = layerPtzCtrl.gotosavePreset((byte) btnNum, 0);
                    if(res!=0) {
                        ptzReset();
                        return;
                    }
                }
            } else {
                // Buttons 1 to 4 send type-1 commands with both pan and tilt, first with 0 and
                // then with 1.
                if (btnNum < 5) {
                    int ret = layerPtzCtrl.doAction(1, 0, penData, TiltData);
                    if(ret !=0) {
                        ptzReset();
                        return;
                    }
                    ret = layerPtzCtrl.doAction(1, 1, penData, TiltData);
                    if(ret !=0) {
                        ptzReset();
                    }

                } else if (btnNum >= 5) {

                    // Buttons 5 and up send type-2 commands with penData only, and TiltData is not
                    // used. The 0 command must succeed before the 1 command is sent.
                    int ret;
                    ret = layerPtzCtrl.doAction(2, 0, penData);
                    if(ret!=0) {
                        ptzReset();
                        return;
                    }

                    ret = layerPtzCtrl.doAction(2, 1, penData);
                    if(ret!=0) {
                        ptzReset();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Mode 2 turns off adjustViewBounds on all nine buttons. Any other mode turns it on, except
     * btn1 in the WG_SMART package, which keeps its bounds and scales with CENTER_INSIDE.
     */
    private void showPTZTextControl(boolean bshow, String modelname, int mode) {
        if(mode == 2) {
            btn1.setAdjustViewBounds(false);
            btn2.setAdjustViewBounds(false);
            btn3.setAdjustViewBounds(false);
            btn4.setAdjustViewBounds(false);
            btn5.setAdjustViewBounds( false);
            btn6.setAdjustViewBounds(false);
            btn7.setAdjustViewBounds(false);
            btn8.setAdjustViewBounds(false);
            btn9.setAdjustViewBounds(false);
        }
        else {
            if(Utility.this_pkname.equals("WG_SMART")) {
                btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                btn1.setAdjustViewBounds(false);
            }
            else btn1.setAdjustViewBounds(true);
            btn2.setAdjustViewBounds(true);
            btn3.setAdjustViewBounds(true);
            btn4.setAdjustViewBounds(true);
            btn5.setAdjustViewBounds( true);
            btn6.setAdjustViewBounds(true);
            btn7.setAdjustViewBounds(true);
            btn8.setAdjustViewBounds(true);
            btn9.setAdjustViewBounds(true);
        }

        if(bshow) {
            text1.setVisibility(View.VISIBLE);
            text2.setVisibility(View.VISIBLE);
            text3.setVisibility(View.VISIBLE);
            text4.setVisibility(View.VISIBLE);
            text5.setVisibility(View.VISIBLE);
            text6.setVisibility(View.VISIBLE);
            // A null model name still updates labels 1 to 6. Labels 7 to 9 are only touched for
            // INOS-V900.
            if(modelname == null) return;
            if (modelname.compareToIgnoreCase("INOS-V900") == 0) {
                text7.setVisibility(View.VISIBLE);
                text8.setVisibility(View.VISIBLE);
                text9.setVisibility(View.VISIBLE);
            }
        }
        else {
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);
            text3.setVisibility(View.GONE);
            text4.setVisibility(View.GONE);
            text5.setVisibility(View.GONE);
            text6.setVisibility(View.GONE);
            if(modelname == null) return;
            if (modelname.compareToIgnoreCase("INOS-V900") == 0) {
                text7.setVisibility(View.GONE);
                text8.setVisibility(View.GONE);
                text9.setVisibility(View.GONE);
            }
        }
    }

    private void specialPTZUiset(boolean bspecialLandscape) {
        // This does nothing unless the special PTZ layout is visible. Landscape lays it out
        // horizontally and hides the bottom layer.
        if (specialPtzlayout.getVisibility() != View.VISIBLE) return;
        if(bspecialLandscape) {
            single_bottom_special_layer_bottom.setVisibility(View.GONE);
            specialPtzlayout.setOrientation(LinearLayout.HORIZONTAL);
        }
        else {
            single_bottom_special_layer_bottom.setVisibility(View.VISIBLE);
            specialPtzlayout.setOrientation(LinearLayout.VERTICAL);
        }

    }
    /**
     * Absolute positioning is only sent to INOS-V900 on a connected link.
     */
    public void btnSpecialPtzSet(View w) {
        if (layerPtzCtrl == null || !layerPtzCtrl.isConnected) return;
        if (layerPtzCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0) {
            int ret;

            int penData;
            String pendata = specialedit1.getText().toString();
            // Only these four spellings are rejected. Text such as "0" or "1." passes and is
            // parsed.
            if(pendata.equals("") || pendata.equals(".") || pendata.equals(".0") || pendata.equals("0.0")) {
                Toast.makeText(
                        pickerContext,
                        getString(R.string.ptzCtrl_invalid),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // The value is scaled by 10 and truncated toward zero: "12.34" gives 123 and "-1.25"
            // gives -12. Text that is not a number throws NumberFormatException here.
            penData = (int) (Float.valueOf(pendata)* 10);

            int tiltData;
            String tiltdata = specialedit2.getText().toString();
            if(tiltdata.equals("") || tiltdata.equals(".") || tiltdata.equals(".0") || tiltdata.equals("0.0")) {
                Toast.makeText(
                        pickerContext,
                        getString(R.string.ptzCtrl_invalid),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            tiltData = (int) (Float.valueOf(tiltdata)* 10);
            // Pan and tilt are sent together, and only after both fields pass the checks.
            ret = layerPtzCtrl.requestSetPos(penData, tiltData);
            if(ret!=0) {
                ptzReset();
            }
        }
    }

}
