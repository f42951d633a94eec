/*
 * Plain holder of integer fields with no methods; callers set and read the fields directly.
 */
package com.obvito.WebEye;

class DRPM {
	int no_output_of_prior_pics_flag, long_term_frame_idx;
	int max_long_term_frame_idx_plus1, difference_of_pic_nums_minus1, long_term_pic_num, long_term_reference_flag;
	int memory_management_control_operation;
	int adaptive_ref_pic_marking_mode_flag;
}
