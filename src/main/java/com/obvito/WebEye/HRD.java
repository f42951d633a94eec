/*
 * Holds H.264 hypothetical reference decoder parameters as plain fields; each of the three per-CPB
 * arrays holds 32 entries.
 */
package com.obvito.WebEye;

class HRD {
    int bit_rate_scale;
    int cpb_size_scale;
    int cpb_cnt_minus1;
    int[] bit_rate_value_minus1 = new int[32];
    int[] cpb_size_value_minus1 = new int[32];
    int[] cbr_flag = new int[32];
    int initial_cpb_removal_delay_length_minus1;
    int cpb_removal_delay_length_minus1;
    int dpb_output_delay_length_minus1;
    int time_offset_length;
};
