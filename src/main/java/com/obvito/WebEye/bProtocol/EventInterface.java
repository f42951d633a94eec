/*
 * Declares callbacks that report a firmware progress validity flag and progress data as ints.
 */
package com.obvito.WebEye.bProtocol;

import com.obvito.WebEye.JWebEyeInterface;

public interface EventInterface extends JWebEyeInterface {

    void FwProgressValid(int valid);

    void FwProgressData(int data);

}
