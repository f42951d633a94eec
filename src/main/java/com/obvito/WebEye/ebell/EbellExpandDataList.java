/*
 * Holds one parent entry: its code, name, flag, time and status readings, all kept as strings,
 * plus a child count and parallel arrays of child names and flags that stay null until assigned.
 */
package com.obvito.WebEye.ebell;

public class EbellExpandDataList {
	
	public String parentCode  = "";
	public String parentName  = "";
	public String parentFlag  = "0";
	public String parentDataTime  = "0";
	public int childCount  = 0;
	public String[] childName;
	public String[] childFlag;

	public String parentPower = "";
	public String parentLeakageCurrentPower = "";
	public String parentCurrentPower = "";
	public String parentRssi = "";
	public String parentLastTime = "";
	public String parentSign  = "";
	public String parentTemperature = "";
	public String parentHumidity = "";
	public String parentBattery = "";


}
