package com.obvito.WebEye;

import java.util.ArrayList;

/**
 * Callbacks that receive the unit's system log: its time range and the log items.
 */
public interface ConfigInterface extends JWebEyeInterface {
	void onSystemLogRange(int firstSec, int lastSec);
	void onSystemLog(ArrayList<LogItem> logList);
}
