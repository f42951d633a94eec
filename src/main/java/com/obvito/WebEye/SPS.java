package com.obvito.WebEye;

/**
 * Fields follow the H.264 sequence parameter set syntax element names; the VUI part is its own
 * holder.
 */
class SPS {
	int profile_idc;
	int constraint_set0_flag;
	int constraint_set1_flag;
	int constraint_set2_flag;
	int level_idc;
	int seq_parameter_set_id;
	int chroma_format_idc;
	int log2_max_frame_num_minus4;
	int pic_order_cnt_type;
	int log2_max_pic_order_cnt_lsb_minus4;
	int num_ref_frames;
	int gaps_in_frame_num_value_allowed_flag;
	int pic_width_in_mbs_minus1;
	int pic_height_in_map_units_minus1;
	int frame_mbs_only_flag;
	int direct_8x8_inference_flag;
	int frame_cropping_flag;
	int vui_parameters_present_flag;
	VUI vui;
}
