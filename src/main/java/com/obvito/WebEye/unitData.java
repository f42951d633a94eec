/*
 * Mutable record for one device entry: connection settings, credentials, channel flags, a parent
 * link and sitelist children for nesting, notification, connection and update fields. It carries
 * integer code sets for unit type, expand state, notification and connection state. Every field is
 * public and read and written directly; the class itself only logs a summary.
 */
package com.obvito.WebEye;

import android.util.Log;

import java.util.ArrayList;

public class unitData {
	
    /**
     * Unit type codes chained from 0: Normal 0, Windvrs 1, Sub 2, P2P 3.
     */
    public static final int typeUnit_Normal = 0;
    public static final int typeUnit_Windvrs = typeUnit_Normal + 1;
    public static final int typeUnit_Sub = typeUnit_Windvrs + 1;
    public static final int typeUnit_P2P = typeUnit_Sub + 1;

    /**
     * Expand codes: Collapse 0, Expand 1.
     */
    public static final int typeExpand_Collapse = 0;
    public static final int typeExpand_Expand = typeExpand_Collapse + 1;

    public static final int typeNoti_Receive = 1;

    /**
     * Connection state codes run from 1 to 5; connectStatus defaults to -1, which matches none of
     * them.
     */
    public static final int typeState_Connect = 1;
    public static final int typeState_NONE = 2;
    public static final int typeState_DiscoveryFail = 3;
    public static final int typeState_LoginFail = 4;
    public static final int typeState_WRSSearchFail = 5;
    
	public String str_id = null;
	public String str_name = null;
	public String str_alias = null;		//디바이스 이름
	public String str_model = null;
	public int cnt_channel;
	public String str_ip  = null;
	public String str_pw  = null;
	public int num_port;
	public String wrs_server;
	public String wrs_group;
	public String str_serial;
	public String mac;
	public String fw_ver;
	public String discovery_type;
	public String str_last_ok_ip;
	public boolean bProtocol = false;
	public boolean str_last_ok_ip_use = false;
	/**
	 * Fixed at 4 entries, all starting at 0.
	 */
	public int[]   ChannelEnable = new int[4];
	public int	win_dvr;
	/**
	 * Link to the enclosing entry; null unless set by other code.
	 */
	public unitData	parent;
	public int		Expand;
	public int		noti_receive;
	public String	dbId;
	/**
	 * Starts at 2.
	 */
	public byte	bFind = 2;
	public short[] magic = null;
	public int wrsFlag=0;
	public int connectStatus = -1;
	public int serviceChannel = 0;
	public int remoteDVR = 0;
	public boolean bsubUnitConnectAuth = true;
	public boolean bUseRdsSubUnitPushLive = false;
	public boolean bUseRdsPushAuth = false;
	public int	useRdsPushEventTime = 0;
	/**
	 * Child entries; null until assigned, so callers must create the list before adding.
	 */
	public ArrayList<unitData>	sitelist;
	public int		NotiReceive;
	public boolean istls = false;
	
	public boolean lg_update_check = false;
	public boolean lg_update_confirm = false;
	public String lg_update_super_code = "";
	public String lg_update_update_primary_key = "";
	public int lg_update_flag = 0;
	public boolean lg_update_complet = false;
	public String lg_update_date = "";
	public String lg_update_p_date = "";
	/**
	 * The count is kept as text, starting at "0", unlike the other numeric fields.
	 */
	public String lg_update_count = "0";
	
	private static final String TAG = "WebEye_unitData";

	/**
	 * Writes one debug log line under TAG with a subset of the fields. Unset String fields print
	 * as "null".
	 */
	public void Print() {
		Log.d(TAG, "====< unitData Info >==== " 
                + "DB id : " + dbId
				+ " IP : " + str_ip
                + " alias : " + str_alias
				+ " Port : " + num_port
				+ " model : " + str_model
				+ " name : " + str_name
                + " serial : " + str_serial
				+ " count channel : " + cnt_channel
				+ " server : " + wrs_server
				+ " group : " + wrs_group
				+ " discovery type : " + discovery_type
				+ " win dvr : " + win_dvr
				+ " Expand : " + Expand
				+ " Find : " + bFind
		        + " NotiReceive : " + NotiReceive
				+ "=========================");
	}
}
