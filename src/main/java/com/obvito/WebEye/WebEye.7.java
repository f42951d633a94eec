package com.obvito.WebEye;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.obvito.WebEye.bProtocolUI.ChannelPickerB;
import java.util.ArrayList;

/**
 * Unit list screen. It opens a channel picker for a tapped unit, expands and collapses group units
 * (win_dvr 1), and writes add/edit results back to the unit database. Pickers are started through
 * getParent(), so this Activity must run inside a parent Activity.
 */
public class WebEye extends Activity implements DiscoveryInterface, DragAndDropListView.DragListener,
        DragAndDropListView.DropListener {

    /**
     * Static list that backs the unit rows. ClickUnit positions index into it. Sub units (win_dvr
     * 2) sit directly after their expanded group unit.
     */
    public static ArrayList<unitData> arrUnitData = new ArrayList<unitData>();//Unit构造体

    private UnitDbAdapter dbAdapter;

    public ArrayList<EfficientAdapter> arrAdpater = new ArrayList<EfficientAdapter>();

    public WebEye mypoint = this;

    private int Status = 0;

    private boolean bCurrUnitConnect = false;

    /**
     * At 100 or less, ClickUnit checks the stored discovery result. Above 100, the first click
     * runs discovery for that unit before connecting.
     */
    public static int curr_unit_count = 0;
    private int selectUnitIndex = 0;


    public boolean isRefresh = false;

    public unitData tempUnit = null;

    private String kps_qrSerial = "";
    private String kps_qrMac = "";

    private boolean bDiscoverUnitClick;

    /**
     * position must be a valid index into arrUnitData. Nothing happens unless Status is 0.
     */
    public void ClickUnit(int position)
    {
        if(Status==0) {
            final unitData u_item = arrUnitData.get(position);
            /* Check ID & PW */
            if( u_item.win_dvr != 2 && (u_item.str_id.length() == 0 || u_item.str_pw.length() == 0))
            {
                // Kept so that dialog 3 can work on this unit.
                tempUnit = u_item;
                // A unit with bFind 3 gets the discovery failure toast instead of the credentials
                // dialog.
                if (u_item.bFind != 3) {
                    showDialog(3);
                }
                else {
                    Toast.makeText(getApplicationContext(), R.string.Failed_to_discovery_the_device,
                            Toast.LENGTH_LONG).show();
                }
                return;
            }
            /* Check DiscoveryResult */
            bDiscoverUnitClick = false;
            if( curr_unit_count <= 100 )
            {
                // A unit with a null discovery_type skips the status check and goes straight to
                // connecting.
                if( u_item.discovery_type != null )
                {
                    byte unitStatus = u_item.bFind;
                    switch(unitStatus) {
                        case 1:
                            /* OK */
                            break;
                        case 4:
                            /* Failed to login */
                            Toast.makeText(getApplicationContext(),
                                    R.string.Failed_to_login,
                                    Toast.LENGTH_LONG).show();
                            return;
                        default:
                            /* Failed to discovery */
                            Toast.makeText(getApplicationContext(),
                                    R.string.Failed_to_discovery_the_device,
                                    Toast.LENGTH_LONG).show();
                            return;
                    }
                }
            }
            else
            {
                // On the first click, discovery starts and the method returns. A later call with
                // bCurrUnitConnect set skips this and moves on to connecting.
                if(bCurrUnitConnect==false) {
                    // Records which row and which click started discovery.
                    selectUnitIndex = position;
                    bDiscoverUnitClick = true;

                    // Sub units are not discovered. They fall through and connect at once with
                    // their parent's data.
                    if (u_item.win_dvr != 2) {
                        DiscoveryUnit(u_item, false);
                        // A group unit also asks for its sub unit list.
                        if (u_item.win_dvr == 1) {
                            GetUnitListNetCtrl tempCtl = new GetUnitListNetCtrl(u_item, this);
                            tempCtl.GetUnitList();
                        }
                        return;
                    }
                }
                else
                {
                    // Cleared so that the next click starts discovery again.
                    bCurrUnitConnect = false;
                    if( u_item.discovery_type != null )
                    {
                        byte unitStatus = u_item.bFind;
                        switch(unitStatus) {
                            case 1:
                                /* OK */
                                break;
                            case 4:
                                /* Failed to login */
                                Toast.makeText(getApplicationContext(),
                                        R.string.Failed_to_login,
                                        Toast.LENGTH_LONG).show();
                                return;
                            default:
                                /* Failed to discovery */
                                Toast.makeText(getApplicationContext(),
                                        R.string.Failed_to_discovery_the_device,
                                        Toast.LENGTH_LONG).show();
                                return;
                        }
                    }
                }
            }

            Intent intent = null;
            // A non-zero SERVICE_CHANNEL_SETTING forces service_channel 0 in the intents below.
            // Zero passes the unit's own serviceChannel.
            int service_channel = SharedPreference.getIntSharedPreference(mypoint,
                    "SERVICE_CHANNEL_SETTING", 0);
            // Old resume data is deleted before this unit's parameters are saved with
            // saveParamToFile2.
            Utility.deleteResumeFile(this);
            JWebEyeParm param = new JWebEyeParm();
            param.alias = u_item.str_alias;
            // Sub units connect with the parent's address, port and credentials. Only alias,
            // serial and channel data come from the sub unit itself.
            if( u_item.win_dvr == 2 )
            {
                param.username = u_item.parent.str_id;
                param.password = u_item.parent.str_pw;
                param.port = u_item.parent.num_port;
                param.enable_ch = u_item.ChannelEnable[0];
                // When str_last_ok_ip_use is set, the last address that worked replaces the stored
                // one.
                if( u_item.parent.str_last_ok_ip_use == false )
                {
                    param.address = u_item.parent.str_ip;
                }
                else
                {
                    param.address = u_item.parent.str_last_ok_ip;
                }
            }
            else
            {
                param.username = u_item.str_id;
                param.password = u_item.str_pw;
                param.port = u_item.num_port;
                param.bSSL = u_item.istls;
                if( u_item.str_last_ok_ip_use == false )
                {
                    param.address = u_item.str_ip;
                }
                else
                {
                    param.address = u_item.str_last_ok_ip;
                }
            }
            param.cnt_channel = u_item.cnt_channel;
            param.channelNum = u_item.serviceChannel;
            param.magicNum = u_item.magic;
            param.win_dvr = u_item.win_dvr;
            param.serial = u_item.str_serial;
            param.service_channel = u_item.serviceChannel;
            param.bProtocol = u_item.bProtocol;
            Utility.saveParamToFile2(mypoint, param);
            switch( u_item.win_dvr )
            {
                case 0:
                    if( u_item.discovery_type.equals("p2p") )
                    {
                        // p2p units with bProtocol set use ChannelPickerB. All other p2p units use
                        // ChannelPickerP2P.
                        if(  u_item.bProtocol )
                        {
                            intent = new Intent(mypoint, ChannelPickerB.class);
                        }
                        else
                        {
                            intent = new Intent(mypoint, ChannelPickerP2P.class);
                        }
                    }
                    else
                    {
                        if(Utility.this_pkname.equals("WG_MARTEYE"))
                        {
                            intent = new Intent(mypoint, ChannelPicker_MartEye.class);
                        } else {
                            intent = new Intent(mypoint, ChannelPicker.class);
                        }
                        intent.putExtra("bssluse", u_item.istls);
                    }
                    intent.putExtra("bssluse", u_item.istls);
                    intent.putExtra("add_alias", u_item.str_alias);
                    if( u_item.str_last_ok_ip_use == false )
                    {
                        intent.putExtra("add_ip", u_item.str_ip);
                    }
                    else
                    {
                        intent.putExtra("add_ip", u_item.str_last_ok_ip);
                    }
                    // Port and channel count are passed as strings. win_dvr is passed as an int.
                    intent.putExtra("add_port", Integer.toString(u_item.num_port) );
                    intent.putExtra("add_id", u_item.str_id);
                    intent.putExtra("add_pw", u_item.str_pw);
                    intent.putExtra("win_dvr", u_item.win_dvr);
                    intent.putExtra("cnt_channel", Integer.toString(u_item.cnt_channel));
                    intent.putExtra("channel_enable", u_item.ChannelEnable[0]);

                    if( service_channel == 0 )
                    {
                        intent.putExtra("service_channel", u_item.serviceChannel);
                    }
                    else
                    {
                        intent.putExtra("service_channel", 0);
                    }

                    if(u_item.magic!=null)
                    {
                        intent.putExtra("add_magic", u_item.magic);
                    }
                    else
                    {
                        Log.w("WebEye(UnitList)", "magic number is null");
                    }

                    intent.putExtra("startFlag", 1);

                    // With CLEAR_TOP plus SINGLE_TOP, a picker already on the task stack is
                    // brought forward instead of a second one being stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Started through the parent Activity with request code 0.
                    getParent().startActivityForResult(intent, 0);
                    break;
                case 1:
                    // Toggles the expansion of a group unit. The new Expand value is stored by
                    // updateNote below.
                    if(u_item.Expand==0)
                    {
                        unitData i_item = null;
                        i_item = arrUnitData.get(position);
                        u_item.Expand=1;
                        i_item.Expand=1;

                        // The sub unit list is fetched only while sitelist is null. Later
                        // expansions reuse it and only refresh the rows.
                        if(u_item.sitelist==null)
                        {
                            GetUnitListNetCtrl tempCtl = new GetUnitListNetCtrl(arrUnitData.get(position), this);
                            tempCtl.GetUnitList();
                        }
                        else
                        {
                            refreshList(false, false);
                        }
                    }
                    else
                    {
                        unitData i_item = null;
                        i_item = arrUnitData.get(position);
                        u_item.Expand=0;
                        i_item.Expand=0;

                        if(u_item.sitelist!=null)
                        {
                            /* Remove the expanded sub units that follow this unit */
                            for( int i=0; i<u_item.sitelist.size(); i++)
                            {
                                // Removes at most sitelist.size() rows. It stops at the first row
                                // that is not a sub unit, or at the end of the list. Example: a
                                // group at row 3 with 4 sub units removes index 4 four times,
                                // deleting the old rows 4 to 7.
                                if( arrUnitData.size() > position + 1 )	{
                                    i_item = arrUnitData.get(position + 1);

                                    if(i_item.win_dvr == 2) {
                                        arrUnitData.remove(position + 1);
                                    }
                                    else break;
                                }
                                else break;
                            }
                            // The last adapter in arrAdpater is the one notified of the change.
                            EfficientAdapter adapter = arrAdpater.get(arrAdpater.size()-1);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // Writes the whole row back so that only the toggled Expand value changes.
                    // dbId must parse as a long, and numeric fields are stored as strings.
                    dbAdapter.updateNote(Long.parseLong(u_item.dbId), u_item.str_ip, u_item.str_alias,
                            u_item.num_port+"", u_item.str_id, u_item.str_pw, u_item.str_model,
                            u_item.str_name, u_item.str_serial, u_item.cnt_channel+"",
                            u_item.wrs_server, u_item.wrs_group, u_item.discovery_type,
                            u_item.win_dvr+"", u_item.Expand+"", u_item.NotiReceive+"",
                            u_item.fw_ver, u_item.mac, String.valueOf(u_item.bProtocol),
                            u_item.str_last_ok_ip, String.valueOf(u_item.remoteDVR));
                    break;
                case 2: {
                    if(Utility.this_pkname.equals("WG_MARTEYE"))
                    {
                        intent = new Intent(mypoint, ChannelPicker_MartEye.class);
                    } else {
                        intent = new Intent(mypoint, ChannelPicker.class);
                    }

                    intent.putExtra("bssluse", u_item.istls);
                    intent.putExtra("add_alias", u_item.str_alias);
                    // Like the win_dvr 2 parameters above, the address, port and credentials come
                    // from the parent unit.
                    if( u_item.parent.str_last_ok_ip_use == false )
                    {
                        intent.putExtra("add_ip", u_item.parent.str_ip);
                    }
                    else
                    {
                        intent.putExtra("add_ip", u_item.parent.str_last_ok_ip);
                    }
                    intent.putExtra("add_port", Integer.toString(u_item.parent.num_port) );
                    intent.putExtra("add_id", u_item.parent.str_id);
                    intent.putExtra("add_pw", u_item.parent.str_pw);
                    intent.putExtra("win_dvr", u_item.win_dvr);
                    intent.putExtra("add_serial", u_item.str_serial);
                    intent.putExtra("cnt_channel", Integer.toString(u_item.cnt_channel));
                    intent.putExtra("channel_enable", u_item.ChannelEnable[0]);
                    if( service_channel == 0 )
                    {
                        intent.putExtra("service_channel", u_item.serviceChannel);
                    }
                    else
                    {
                        intent.putExtra("service_channel", 0);
                    }
                    if(u_item.magic!=null)
                    {
                        intent.putExtra("add_magic", u_item.magic);
                    }
                    else
                    {
                        Log.w("WebEye(UnitList)", "magic number is null");
                    }

                    // These three flags are passed through shared preferences, not as intent
                    // extras.
                    SharedPreference.putSharedPreference(mypoint, "bsubUnitConnectAuth",
                            u_item.bsubUnitConnectAuth);
                    SharedPreference.putSharedPreference(mypoint, "bUseRdsSubUnitPushLive",
                            u_item.bUseRdsSubUnitPushLive);
                    SharedPreference.putSharedPreference(mypoint, "bUseRdsPushAuth",
                            u_item.bUseRdsPushAuth);

                    intent.putExtra("startFlag", 1);

                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    getParent().startActivityForResult(intent, 0);
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Scans every stored unit for a row matching ip (case-insensitive), port and win_dvr, and
     * returns null if none matches. Columns are read by index 0 to 20, so this order must match
     * the stored table layout. Numeric columns go through Integer.parseInt, which throws
     * NumberFormatException on a non-numeric value. One unitData object is reused and overwritten
     * for every row.
     */
    private unitData findUnitData( String ip, int port, int win_dvr )
    {
        unitData od_item = new unitData();
        Cursor mCursor = dbAdapter.fetchAllNotes();
        mCursor.moveToFirst();
        while( mCursor.isAfterLast() == false )
        {
            od_item.dbId = mCursor.getString(0);
            od_item.str_ip = mCursor.getString(1);
            od_item.str_alias = mCursor.getString(2);
            od_item.num_port = Integer.parseInt(mCursor.getString(3));
            od_item.str_id = mCursor.getString(4);
            od_item.str_pw = mCursor.getString(5);
            od_item.str_model = mCursor.getString(6);
            od_item.str_name = mCursor.getString(7);
            od_item.str_serial = mCursor.getString(8);
            od_item.cnt_channel = Integer.parseInt(mCursor.getString(9));
            od_item.wrs_server = mCursor.getString(10);
            od_item.wrs_group = mCursor.getString(11);
            od_item.discovery_type = mCursor.getString(12);
            od_item.win_dvr = Integer.parseInt(mCursor.getString(13));

            /* A stored type 10 is handled as type 0 */
            if( od_item.win_dvr == 10)
            {
                od_item.win_dvr = 0;
            }

            od_item.Expand = Integer.parseInt(mCursor.getString(14));
            od_item.NotiReceive = Integer.parseInt(mCursor.getString(15));
            od_item.fw_ver = mCursor.getString(16);
            od_item.mac = mCursor.getString(17);
            // Every unit loaded here starts with bFind 2.
            od_item.bFind = 2;
            od_item.bProtocol = Boolean.parseBoolean(mCursor.getString(18));
            od_item.str_last_ok_ip = mCursor.getString(19);
            od_item.remoteDVR = Integer.parseInt(mCursor.getString(20));
            // Compared after the type 10 mapping above, so a stored 10 matches a requested win_dvr
            // of 0.
            if( od_item.str_ip.compareToIgnoreCase(ip) == 0 &&
                    od_item.num_port == port &&
                    od_item.win_dvr == win_dvr )
            {
                return od_item;
            }
            mCursor.moveToNext();
        }
        return null;
    }

    /**
     * Reopens the picker for a resumed unit. Sub units open at once with the resume_unit flag.
     * Other units must match a stored row by address, port and win_dvr, or nothing opens.
     */
    public void resumeUnit( JWebEyeParm param )
    {
        if( param.win_dvr == 2 )
        {
            Intent intent;
            if(Utility.this_pkname.equals("WG_MARTEYE"))
            {
                intent = new Intent(mypoint, ChannelPicker_MartEye.class);
            } else {
                intent = new Intent(mypoint, ChannelPicker.class);
            }
            intent.putExtra("resume_unit", 1);
            intent.putExtra("service_channel", 0);
            intent.putExtra("channel_enable", param.enable_ch);
            intent.putExtra("startFlag", 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getParent().startActivityForResult(intent, 0);
            return;
        }
        unitData od_item = findUnitData( param.address, param.port, param.win_dvr );
        if( od_item == null )
            return;

        Intent intent = null;
        // p2p units get full connection extras from the stored row. Other units get the
        // resume_unit flag and the SSL flag from param instead.
        if( od_item.discovery_type.equals("p2p") )
        {
            if( param.bProtocol )
            {
                intent = new Intent(mypoint, ChannelPickerB.class);
            }
            else
            {
                intent = new Intent(mypoint, ChannelPickerP2P.class);
            }

            intent.putExtra("add_alias", od_item.str_alias);
            intent.putExtra("add_ip", od_item.str_ip);
            intent.putExtra("add_port", Integer.toString(od_item.num_port) );
            intent.putExtra("add_id", od_item.str_id);
            intent.putExtra("add_pw", od_item.str_pw);
            intent.putExtra("win_dvr", od_item.win_dvr);
            intent.putExtra("cnt_channel", Integer.toString(od_item.cnt_channel));
            intent.putExtra("channel_enable", od_item.ChannelEnable[0]);
        }
        else
        {
            if(Utility.this_pkname.equals("WG_MARTEYE"))
            {
                intent = new Intent(mypoint, ChannelPicker_MartEye.class);
            } else {
                intent = new Intent(mypoint, ChannelPicker.class);
            }
            intent.putExtra("resume_unit", 1);
            intent.putExtra("channel_enable", od_item.ChannelEnable[0]);
            intent.putExtra("startFlag", 1);
            intent.putExtra("bssluse", param.bSSL);
        }
        int service_channel = SharedPreference.getIntSharedPreference(mypoint,
                "SERVICE_CHANNEL_SETTING", 0);
        if( service_channel == 0 )
        {
            intent.putExtra("service_channel", param.service_channel);
        }
        else
        {
            intent.putExtra("service_channel", 0);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getParent().startActivityForResult(intent, 0);
    }

    /**
     * Handles request code 1 the same way as onActivityResult. The difference is that exceptions
     * are caught and logged here, and refreshList is always called with discovery on.
     */
    public void onActivityResult2(int requestCode, int resultCode, Intent data)
    {
        long new_id = -1;
        boolean bRefresh = false;
        String alias;
        try {
            if (resultCode == RESULT_OK && requestCode == 1)
            {
                String str_num = data.getStringExtra("add_edit_num");
                new_id = Long.parseLong(str_num);
                alias = data.getStringExtra("add_alias");
                // An empty alias falls back to the group name, then to the address.
                if( alias.length() == 0 )
                {
                    String wrs_gname = data.getStringExtra("wrs_group");
                    if( wrs_gname != null )
                    {
                        alias = data.getStringExtra("wrs_group");
                    }
                    else
                    {
                        alias = data.getStringExtra("add_ip");
                    }
                }
                str_num = data.getStringExtra("add_edit_num");
                // An id of -1 means a new unit. Any other id updates the matching row.
                if(new_id == -1)
                {
                    Cursor mCursor = dbAdapter.fetchAllNotes();
                    // A new row is created only while fewer than 512 rows are stored. Otherwise
                    // the limit toast is shown.
                    if(mCursor.getCount()<512)
                    {
                        dbAdapter.createNote(data.getStringExtra("add_ip"), alias, data.getStringExtra("add_port"), data.getStringExtra("add_id"),
                                data.getStringExtra("add_pw"), data.getStringExtra("unit_model"), data.getStringExtra("unit_name"), data.getStringExtra("unit_serial"), data.getStringExtra("cnt_channel"),
                                data.getStringExtra("wrs_server"), data.getStringExtra("wrs_group"), data.getStringExtra("discovery_type"), data.getStringExtra("win_dvr"), data.getStringExtra("expand"),
                                data.getStringExtra("noti_flag"), data.getStringExtra("fw_ver"), data.getStringExtra("mac"),
                                data.getStringExtra("bProtocol"), data.getStringExtra("str_last_ok_ip"), data.getStringExtra("remoteDVR"));
                    }
                    else
                    {
                        Toast.makeText(this, R.string.You_are_allowed_to_register_up_to_20_units, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    // The database is written only if a listed unit carries that id.
                    for(unitData i_item:arrUnitData){
                        if(i_item.dbId != null && i_item.dbId.equals(""+new_id)) {
                            dbAdapter.updateNote(Long.parseLong(i_item.dbId), data.getStringExtra("add_ip"), alias, data.getStringExtra("add_port"),
                                    data.getStringExtra("add_id"), data.getStringExtra("add_pw"), data.getStringExtra("unit_model"), data.getStringExtra("unit_name"), data.getStringExtra("unit_serial"),
                                    data.getStringExtra("cnt_channel"), data.getStringExtra("wrs_server"), data.getStringExtra("wrs_group"), data.getStringExtra("discovery_type"), data.getStringExtra("win_dvr"),
                                    data.getStringExtra("expand"), data.getStringExtra("noti_flag"), data.getStringExtra("fw_ver"), data.getStringExtra("mac"),
                                    data.getStringExtra("bProtocol"), data.getStringExtra("str_last_ok_ip"), data.getStringExtra("remoteDVR"));
                            break;
                        }
                    }
                }

                bRefresh = true;
            }
            isRefresh = true;
            refreshList(bRefresh, true);
        }
        catch (NullPointerException e)
        {
            Log.e("WebEye(UnitList)", e.toString());
        }
        catch (RuntimeException e)
        {
            Log.e("WebEye(UnitList)", e.toString());
        }
        catch (Exception e)
        {
            Log.e("WebEye(UnitList)", e.toString());
        }
    }

    /**
     * Handles two kinds of results. 0xC0DE is a QR scan, and only for the WG_KPS package. 1 is the
     * add/edit screen. After an add/edit is saved, the list refreshes without discovery. Every
     * other result refreshes with discovery.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        long new_id = -1;
        boolean bRefresh = false;
        boolean bDiscover = true;
        String alias;

        if (resultCode == RESULT_OK)
        {
            // 0xC0DE is the request code that zxing's IntentIntegrator starts the scanner with.
            if( Utility.this_pkname.equals("WG_KPS") &&
                    requestCode == 0xC0DE )
            {
                IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);
                if (result.getContents() != null)
                {
                    try
                    {
                        String barcode = result.getContents();
                        // The QR content must split into exactly two comma-separated parts, serial
                        // then MAC. For example, "S1,M1" gives serial S1 and MAC M1. Any other
                        // number of parts shows kps_error_400.
                        String[] datas = barcode.split(",");
                        if( datas == null )
                        {
                            Toast.makeText(getApplicationContext(),
                                    mypoint.getString(R.string.kps_error_400),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        if( datas.length != 2 )
                        {
                            Toast.makeText(getApplicationContext(),
                                    mypoint.getString(R.string.kps_error_400),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The scanned serial and MAC are stored in fields before addQrcodeUnit is
                        // called.
                        kps_qrSerial = "";
                        kps_qrSerial = datas[0];
                        kps_qrMac = datas[1];
                        addQrcodeUnit();
                    }
                    catch (NullPointerException e)
                    {
                        // Each failure path returns early, so the list is not refreshed after a
                        // failed scan.
                        Toast.makeText(getApplicationContext(),
                                e.toString(),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    catch (IndexOutOfBoundsException e)
                    {
                        Toast.makeText(getApplicationContext(),
                                e.toString(),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(getApplicationContext(),
                                e.toString(),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }
            // requestCode 1 must carry add_edit_num as a long string and a non-null add_alias.
            // Otherwise parsing or length() throws here, because this method has no catch.
            if (requestCode == 1) {
                String str_num = data.getStringExtra("add_edit_num");
                new_id = Long.parseLong(str_num);
                alias = data.getStringExtra("add_alias");
                if( alias.length() == 0 )
                {
                    String wrs_gname = data.getStringExtra("wrs_group");
                    if( wrs_gname != null )
                    {
                        alias = data.getStringExtra("wrs_group");
                    }
                    else
                    {
                        alias = data.getStringExtra("add_ip");
                    }
                }
                str_num = data.getStringExtra("add_edit_num");
                if(new_id == -1)
                {
                    Cursor mCursor = dbAdapter.fetchAllNotes();
                    if(mCursor.getCount()<512)
                    {
                        dbAdapter.createNote(data.getStringExtra("add_ip"), alias, data.getStringExtra("add_port"), data.getStringExtra("add_id"),
                                data.getStringExtra("add_pw"), data.getStringExtra("unit_model"), data.getStringExtra("unit_name"), data.getStringExtra("unit_serial"), data.getStringExtra("cnt_channel"),
                                data.getStringExtra("wrs_server"), data.getStringExtra("wrs_group"), data.getStringExtra("discovery_type"), data.getStringExtra("win_dvr"), data.getStringExtra("expand"),
                                data.getStringExtra("noti_flag"), data.getStringExtra("fw_ver"), data.getStringExtra("mac"),
                                data.getStringExtra("bProtocol"), data.getStringExtra("str_last_ok_ip"), data.getStringExtra("remoteDVR"));
                    }
                    else
                    {
                        Toast.makeText(this, R.string.You_are_allowed_to_register_up_to_20_units, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    for(unitData i_item:arrUnitData){
                        if(i_item.dbId != null && i_item.dbId.equals(""+new_id)) {
                            dbAdapter.updateNote(Long.parseLong(i_item.dbId), data.getStringExtra("add_ip"), alias, data.getStringExtra("add_port"),
                                    data.getStringExtra("add_id"), data.getStringExtra("add_pw"), data.getStringExtra("unit_model"), data.getStringExtra("unit_name"), data.getStringExtra("unit_serial"),
                                    data.getStringExtra("cnt_channel"), data.getStringExtra("wrs_server"), data.getStringExtra("wrs_group"), data.getStringExtra("discovery_type"), data.getStringExtra("win_dvr"),
                                    data.getStringExtra("expand"), data.getStringExtra("noti_flag"), data.getStringExtra("fw_ver"), data.getStringExtra("mac"),
                                    data.getStringExtra("bProtocol"), data.getStringExtra("str_last_ok_ip"), data.getStringExtra("remoteDVR"));
                            break;
                        }
                    }
                }

                bRefresh = true;
                bDiscover = false;
            }
        }
        // Runs for every result, including cancelled ones, with bDiscover still true.
        refreshList(bRefresh, bDiscover);
    }

}
