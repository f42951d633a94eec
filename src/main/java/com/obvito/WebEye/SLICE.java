package com.obvito.WebEye;

/**
 * Fields follow the H.264 slice header syntax element names; the prediction weight table and the
 * reference picture marking are their own holders.
 */
class SLICE {
	int first_mb_in_slice;
	int slice_type;
	int pic_parameter_set_id;
	int frame_num;
	int idr_pic_id;
	int pic_order_cnt_lsb;
	int num_ref_idx_active_override_flag;
	int slice_qp_delta;
	int disable_deblocking_filter_idc;
	PWT pwt;
	DRPM drpm;
}
