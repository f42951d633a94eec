/*
 * Declares four callbacks through which implementers receive unitData,
 * DiscoveryNetCtrl.DiscoveryInfo and GetUnitListNetCtrl results.
 */
package com.obvito.WebEye;

import java.util.ArrayList;

public interface DiscoveryInterface extends JWebEyeInterface {
	void FindSubUnitList(String serial, ArrayList<unitData> subUnitData);
	void FindSubUnitSerialList(GetUnitListNetCtrl data);
	void FindUnitList(DiscoveryNetCtrl.DiscoveryInfo data);
    void FindUnit(unitData unit);
}
