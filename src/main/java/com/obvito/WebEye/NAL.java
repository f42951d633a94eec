/*
 * Plain holder of three int fields; the empty constructor leaves each at zero.
 */
package com.obvito.WebEye;

class NAL {
	int forbidden_zero_bit;
	int nal_ref_idc;
	int nal_unit_type;	

	NAL(){}
}
