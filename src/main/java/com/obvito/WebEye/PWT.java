/*
 * Holds an H.264 slice's prediction weight table, with 64 reference-index slots per list.
 */
package com.obvito.WebEye;

class PWT {
	int chroma_log2_weight_denom;
	int luma_log2_weight_denom;
	int luma_weight_l0_flag;
	int[] luma_weight_l0 = new int[64];
	int[] luma_offset_l0 = new int[64];
	int chroma_weight_l0_flag;
	/**
	 * The second index selects one of the two chroma components.
	 */
	int[][] chroma_weight_l0 = new int[64][2];
	int[][] chroma_offset_l0 = new int[64][2];
	int chroma_weight_l1_flag;
	int luma_weight_l1_flag;
	int[] luma_weight_l1 = new int[64];
	int[] luma_offset_l1 = new int[64];
	int[][] chroma_weight_l1 = new int[64][2];
	int[][] chroma_offset_l1 = new int[64][2];
}
