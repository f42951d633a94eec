/*
 * Converts positions on a 720×486 video frame into pan, tilt and zoom targets for a set of camera
 * models, using per-model tables that pair zoom positions with view angles. SetModel picks the
 * active table by storing iModel in static state, so it must run before either calculation; until
 * then iModel is 0. getMovePT turns a screen offset at a given pan, tilt and zoom into a new pan
 * and tilt. getZoomIn reuses it at zero pan and tilt to measure the angle that half a selection
 * box spans, then looks that angle up in reverse to get a zoom. All state is static, including two
 * scratch points that both methods overwrite.
 */
package com.obvito.WebEye;

public class JPtzAreaZoomRule {
	/**
	 * Frame size in pixels that screen offsets are scaled against; an offset of SCR_X maps to the
	 * full horizontal span RZaxis computed in getMovePT.
	 */
	public static final double SCR_X = 720;
	public static final double SCR_Y = 486;

	/**
	 * Values of the video-type bit (bit 0 of SetModel's option), added to twice the model type to
	 * form iModel.
	 */
	public static final int NTSC = 0;
	public static final int PAL = 1;

	/**
	 * Model type codes; each selects a pair of consecutive ang_table rows, at index type*2 and
	 * type*2+1.
	 */
	public static final int SPD250 = 0;
	public static final int SPD160 = 1;
	public static final int SPD180 = 2;
	public static final int SPD250Z = 3;
	public static final int B101T = 4;
	public static final int B101Z = 5;
	public static final int SPD260 = 6;
	public static final int SPD3000 = 7;
	public static final int SPD250M = 8;
	public static final int SPD180M = 9;
	public static final int SPD260M = 10;
	public static final int SPD350M = 11;
	public static final int SPD100M = 12;
	public static final int SPD350MH = 13;

	/**
	 * Set only by SetModel. iModel indexes ang_table, table_size, dzoom_line and xy_ratio_table,
	 * so it must stay within 0..27.
	 */
	public static int iModel, iModelType, iVideoType;

	/**
	 * Mutable pan/tilt/zoom triple used both as input and as an output that callers pass in to be
	 * filled.
	 */
	public static class PtzPos {
		public double t, p, z;

		/**
		 * Arguments come in pan, tilt, zoom order, unlike the field declaration.
		 */
		public PtzPos(double pos, double til, double zoo) {
			this.p = pos;
			this.t = til;
			this.z = zoo;
		}

		/**
		 * Pan and tilt start at -1 and zoom at 0.
		 */
		public PtzPos() {
			t = p = -1;
			z = 0;
		}
	}

	/**
	 * Mutable 2D point, used for screen offsets and for the interpolation endpoints fed to
	 * JPtzMath.getMiddle.
	 */
	public static class DPoint {
		public double x, y;

		public DPoint(double _x, double _y) {
			this.x = _x;
			this.y = _y;
		}

		public DPoint() {
			this.x = this.y = 0;
		}
	}

	/**
	 * Each row is {zoom position, angle, third value}; only columns 0 and 1 are read here.
	 * getMovePT searches column 0 expecting ascending values, and getZoomIn searches column 1
	 * expecting descending ones.
	 */
	public static double[][][] ang_table = {
			{ { 0, 21.0, 21 * 0.675 }, { 1024, 19.0, 19 * 0.675 },
					{ 2048, 17.0, 17 * 0.675 }, { 3072, 15.0, 15 * 0.675 },
					{ 4096, 13.5, 13.5 * 0.675 }, { 5120, 11.74420243, 11.74420243 * 0.675 },
					{ 6144, 10.23318033, 10.23318033 * 0.675 }, { 7168, 8.862260105, 8.862260105 * 0.675 },
					{ 8192, 7.58476683, 7.58476683 * 0.675 }, { 9216, 6.359222215, 6.359222215 * 0.675 },
					{ 10240, 5.225015655, 5.225015655 * 0.675 }, { 11264, 4.229174649, 4.229174649 * 0.675 },
					{ 12288, 3.350992637, 3.350992637 * 0.675 }, { 13312, 2.621712318, 2.621712318 * 0.675 },
					{ 14336, 1.92170326, 1.92170326 * 0.675 }, { 15360, 1.371820945, 1.371820945 * 0.675 },
					{ 16384, 0.942279834, 0.942279834 * 0.675 }, { 19904, 0.700, 0.5025 },
					{ 23424, 0.5025, 0.375 }, { 26944, 0.3150, 0.2 },
					{ 30464, 0.1000, 0.1000 * 0.750 } },
			{ { 0, 21.0, 21 * 0.675 }, { 1024, 19.0, 19 * 0.675 },
					{ 2048, 17.0, 17 * 0.675 }, { 3072, 15.0, 15 * 0.675 },
					{ 4096, 13.5, 13.5 * 0.675 }, { 5120, 11.74420243, 11.74420243 * 0.675 },
					{ 6144, 10.23318033, 10.23318033 * 0.675 }, { 7168, 8.862260105, 8.862260105 * 0.675 },
					{ 8192, 7.58476683, 7.58476683 * 0.675 }, { 9216, 6.359222215, 6.359222215 * 0.675 },
					{ 10240, 5.225015655, 5.225015655 * 0.675 }, { 11264, 4.229174649, 4.229174649 * 0.675 },
					{ 12288, 3.350992637, 3.350992637 * 0.675 }, { 13312, 2.621712318, 2.621712318 * 0.675 },
					{ 14336, 1.92170326, 1.92170326 * 0.675 }, { 15360, 1.371820945, 1.371820945 * 0.675 },
					{ 16384, 0.942279834, 0.942279834 * 0.675 }, { 19904, 0.700, 0.5025 },
					{ 23424, 0.5025, 0.375 }, { 26944, 0.3150, 0.2 },
					{ 30464, 0.1000, 0.1000 * 0.750 } },
			{ { 0, 26.1, 16 }, { 118, 22.1, 13.8 }, { 236, 19.0, 11.5 },
					{ 354, 15.5, 9.6 }, { 472, 12.5, 7.7 }, { 590, 9.8, 6.2 },
					{ 708, 7.5, 4.7 }, { 826, 5.5, 3.4 }, { 944, 3.9, 2.3 },
					{ 1062, 3.1, 1.68 }, { 1180, 1.7, 1.08 }, { 1236, 1.3, 0.78 },
					{ 1292, 0.9, 0.54 }, { 1348, 0.6, 0.36 }, { 1404, 0.2, 0.12 } },
			{ { 0, 26.1, 16 }, { 118, 22.1, 13.8 }, { 236, 19.0, 11.5 },
					{ 354, 15.5, 9.6 }, { 472, 12.5, 7.7 }, { 590, 9.8, 6.2 },
					{ 708, 7.5, 4.7 }, { 826, 5.5, 3.4 }, { 944, 3.9, 2.3 },
					{ 1062, 3.1, 1.68 }, { 1180, 1.7, 1.08 }, { 1236, 1.3, 0.78 },
					{ 1292, 0.9, 0.54 }, { 1348, 0.6, 0.36 }, { 1404, 0.2, 0.12 } },
			{ { 0, 24.1, 17.0 }, { 1024, 21.8, 15.96 }, { 2048, 19.6, 14.92 },
					{ 3072, 17.6, 13.881 }, { 4096, 15.7, 12.84 }, { 5120, 13.8, 11.8 },
					{ 6144, 12.3, 10.76 }, { 7168, 10.5, 9.72 }, { 8192, 9.2, 8.68 },
					{ 9216, 8.0, 7.64 }, { 10240, 6.6, 6.6 }, { 11264, 5.3, 5.56 },
					{ 12288, 4.4, 4.52 }, { 13312, 3.5, 3.48 }, { 14336, 2.7, 2.44 },
					{ 15360, 2.0, 1.4 }, { 16384, 1.5, 1.0 }, { 20144, 1.2, 0.0 },
					{ 23904, 0.8, 0.0 }, { 27664, 0.5, 0.0 }, { 31424, 0.2, 0.0 } },
			{ { 0, 24.1, 17.0 }, { 1024, 21.8, 15.96 }, { 2048, 19.6, 14.92 },
					{ 3072, 17.6, 13.881 }, { 4096, 15.7, 12.84 }, { 5120, 13.8, 11.8 },
					{ 6144, 12.3, 10.76 }, { 7168, 10.5, 9.72 }, { 8192, 9.2, 8.68 },
					{ 9216, 8.0, 7.64 }, { 10240, 6.6, 6.6 }, { 11264, 5.3, 5.56 },
					{ 12288, 4.4, 4.52 }, { 13312, 3.5, 3.48 }, { 14336, 2.7, 2.44 },
					{ 15360, 2.0, 1.4 }, { 16384, 1.5, 1.0 }, { 20144, 1.2, 0.0 },
					{ 23904, 0.8, 0.0 }, { 27664, 0.5, 0.0 }, { 31424, 0.2, 0.0 } },

			{ { 0, 14.1, 0.0 }, { 1024, 12.7, 0.0 }, { 2048, 11.4, 0.0 },
					{ 3072, 10.2, 0.0 }, { 4096, 9.0, 0.0 }, { 5120, 7.9, 0.0 },
					{ 6144, 6.9, 0.0 }, { 7168, 5.9, 0.0 }, { 8192, 5.1, 0.0 },
					{ 9216, 4.3, 0.0 }, { 10240, 3.5, 0.0 }, { 11264, 2.8, 0.0 },
					{ 12288, 2.28, 0.0 }, { 13312, 1.73, 0.0 }, { 14336, 1.3, 0.0 },
					{ 15360, 0.95, 0.0 }, { 16384, 0.6, 0.0 }, { 19904, 0.45, 0.00 },
					{ 23424, 0.3, 0.0 }, { 26944, 0.2, 0.0 }, { 30464, 0.1, 0.0 } },
			{ { 0, 14.1, 0.0 }, { 1024, 12.7, 0.0 }, { 2048, 11.4, 0.0 },
					{ 3072, 10.2, 0.0 }, { 4096, 9.0, 0.0 }, { 5120, 7.9, 0.0 },
					{ 6144, 6.9, 0.0 }, { 7168, 5.9, 0.0 }, { 8192, 5.1, 0.0 },
					{ 9216, 4.3, 0.0 }, { 10240, 3.5, 0.0 }, { 11264, 2.8, 0.0 },
					{ 12288, 2.28, 0.0 }, { 13312, 1.73, 0.0 }, { 14336, 1.3, 0.0 },
					{ 15360, 0.95, 0.0 }, { 16384, 0.6, 0.0 }, { 19904, 0.45, 0.00 },
					{ 23424, 0.3, 0.0 }, { 26944, 0.2, 0.0 }, { 30464, 0.1, 0.0 } },

			{ { 0, 29.4, 0.0 }, { 100, 26.5, 0.0 }, { 200, 24.0, 0.0 },
					{ 300, 21.6, 0.0 }, { 400, 19.0, 0.0 }, { 500, 17.1, 0.0 },
					{ 600, 15.0, 0.0 }, { 700, 13.1, 0.0 }, { 800, 11.3, 0.0 },
					{ 900, 9.7, 0.0 }, { 1000, 8.2, 0.0 }, { 1100, 6.6, 0.0 },
					{ 1200, 5.3, 0.0 }, { 1300, 4.2, 0.0 }, { 1400, 3.3, 0.0 },
					{ 1500, 2.6, 0.0 }, { 1600, 2.0, 0.0 }, { 1700, 1.5, 0.0 },
					{ 1770, 1.0, 0.0 } },

			{ { 0, 28.4, 0.0 }, { 100, 25.6, 0.0 }, { 200, 23.1, 0.0 },
					{ 300, 20.6, 0.0 }, { 400, 18.9, 0.0 }, { 500, 16.8, 0.0 },
					{ 600, 15.0, 0.0 }, { 700, 13.1, 0.0 }, { 800, 11.5, 0.0 },
					{ 900, 9.9, 0.0 }, { 1000, 8.5, 0.0 }, { 1100, 7.1, 0.0 },
					{ 1200, 5.8, 0.0 }, { 1300, 4.8, 0.0 }, { 1400, 3.9, 0.0 },
					{ 1500, 3.2, 0.0 }, { 1600, 2.7, 0.0 }, { 1700, 2.3, 0.0 },
					{ 1770, 2.0, 0.0 } },

			{ { 0, 14.6, 0.0 }, { 198, 12.3, 0.0 }, { 298, 11.2, 0.0 },
					{ 398, 9.7, 0.0 }, { 498, 8.6, 0.0 }, { 598, 7.65, 0.0 },
					{ 698, 6.5, 0.0 }, { 798, 5.9, 0.0 }, { 898, 4.8, 0.0 },
					{ 998, 4.0, 0.0 }, { 1098, 3.3, 0.0 }, { 1198, 2.65, 0.0 },
					{ 1298, 2.1, 0.0 }, { 1398, 1.6, 0.0 }, { 1498, 1.3, 0.0 },
					{ 1598, 0.95, 0.0 }, { 1698, 0.7, 0.0 }, { 1770, 0.5, 0.0 } },

			{ { 0, 14.6, 0.0 }, { 198, 12.3, 0.0 }, { 298, 11.2, 0.0 },
					{ 398, 9.7, 0.0 }, { 498, 8.6, 0.0 }, { 598, 7.65, 0.0 },
					{ 698, 6.5, 0.0 }, { 798, 5.9, 0.0 }, { 898, 4.8, 0.0 },
					{ 998, 4.0, 0.0 }, { 1098, 3.3, 0.0 }, { 1198, 2.65, 0.0 },
					{ 1298, 2.1, 0.0 }, { 1398, 1.6, 0.0 }, { 1498, 1.3, 0.0 },
					{ 1598, 0.95, 0.0 }, { 1698, 0.7, 0.0 }, { 1770, 0.5, 0.0 } },

			{ { 0, 21.0, 0.0 }, { 1024, 19.0, 0.0 }, { 2048, 17.4, 0.0 },
					{ 3072, 15.5, 0.0 }, { 4096, 13.5, 0.0 }, { 5120, 12.2, 0.0 },
					{ 6144, 10.8, 0.0 }, { 7168, 9.2, 0.0 }, { 8192, 7.7, 0.0 },
					{ 9216, 6.6, 0.0 }, { 10240, 5.4, 0.0 }, { 11264, 4.4, 0.0 },
					{ 12288, 3.4, 0.0 }, { 13312, 2.6, 0.0 }, { 14336, 1.9, 0.0 },
					{ 15360, 1.4, 0.0 }, { 16384, 0.9, 0.0 }, { 19904, 0.7, 0.00 },
					{ 23424, 0.5, 0.0 }, { 26944, 0.3, 0.0 }, { 30464, 0.1, 0.0 } },

			{ { 0, 21.0, 0.0 }, { 1024, 19.0, 0.0 }, { 2048, 17.4, 0.0 },
					{ 3072, 15.5, 0.0 }, { 4096, 13.5, 0.0 }, { 5120, 12.2, 0.0 },
					{ 6144, 10.8, 0.0 }, { 7168, 9.2, 0.0 }, { 8192, 7.7, 0.0 },
					{ 9216, 6.6, 0.0 }, { 10240, 5.4, 0.0 }, { 11264, 4.4, 0.0 },
					{ 12288, 3.4, 0.0 }, { 13312, 2.6, 0.0 }, { 14336, 1.9, 0.0 },
					{ 15360, 1.4, 0.0 }, { 16384, 0.9, 0.0 }, { 19904, 0.7, 0.00 },
					{ 23424, 0.5, 0.0 }, { 26944, 0.3, 0.0 }, { 30464, 0.1, 0.0 } },

			{ { 0, 28.8, 0.0 }, { 198, 23.8, 0.0 }, { 298, 21.5, 0.0 },
					{ 398, 19.0, 0.0 }, { 498, 17.0, 0.0 }, { 598, 15.0, 0.0 },
					{ 698, 13.3, 0.0 }, { 798, 11.5, 0.0 }, { 898, 9.7, 0.0 },
					{ 998, 8.2, 0.0 }, { 1098, 6.8, 0.0 }, { 1198, 5.5, 0.0 },
					{ 1298, 4.5, 0.0 }, { 1398, 3.5, 0.0 }, { 1498, 2.7, 0.0 },
					{ 1598, 2.1, 0.0 }, { 1698, 1.6, 0.0 }, { 1770, 1.2, 0.0 },
					{ 1812, 1.0, 0.0 }, { 1854, 0.8, 0.0 }, { 1898, 0.6, 0.0 } },

			{ { 0, 0.0, 0.0 }, { 198, 0.0, 0.0 }, { 298, 0.0, 0.0 },
					{ 398, 0.0, 0.0 }, { 498, 0.0, 0.0 }, { 598, 0.0, 0.0 },
					{ 698, 0.0, 0.0 }, { 798, 0.0, 0.0 }, { 898, 0.0, 0.0 },
					{ 998, 0.0, 0.0 }, { 1098, 0.0, 0.0 }, { 1198, 0.0, 0.0 },
					{ 1298, 0.0, 0.0 }, { 1398, 0.0, 0.0 }, { 1498, 0.0, 0.0 },
					{ 1598, 0.0, 0.0 }, { 1698, 0.0, 0.0 }, { 1770, 0.0, 0.0 } },

			{ { 0, 25.8, 0.0 }, { 320, 21.7, 0.0 }, { 640, 17.7, 0.0 },
					{ 960, 14.3, 0.0 }, { 1280, 11.2, 0.0 }, { 1600, 8.5, 0.0 },
					{ 1920, 6.1, 0.0 }, { 2240, 4.1, 0.0 }, { 2560, 2.6, 0.0 },
					{ 2880, 1.7, 0.0 }, { 3089, 1.2, 0.0 } },

			{ { 0, 25.8, 0.0 }, { 320, 21.7, 0.0 }, { 640, 17.7, 0.0 },
					{ 960, 14.3, 0.0 }, { 1280, 11.2, 0.0 }, { 1600, 8.5, 0.0 },
					{ 1920, 6.1, 0.0 }, { 2240, 4.1, 0.0 }, { 2560, 2.6, 0.0 },
					{ 2880, 1.7, 0.0 }, { 3089, 1.2, 0.0 } },

			{ { 0, 24.0, 0.0 }, { 1024, 21.6, 0.0 }, { 2048, 19.0, 0.0 },
					{ 3072, 17.3, 0.0 }, { 4096, 15.5, 0.0 }, { 5120, 13.7, 0.0 },
					{ 6144, 12.1, 0.0 }, { 7168, 10.5, 0.0 }, { 8192, 9.1, 0.0 },
					{ 9216, 7.8, 0.0 }, { 10240, 6.6, 0.0 }, { 11264, 5.3, 0.0 },
					{ 12288, 4.4, 0.0 }, { 13312, 3.5, 0.0 }, { 14336, 2.7, 0.0 },
					{ 15360, 2.1, 0.0 }, { 16384, 1.5, 0.0 }, { 20144, 1.15, 0.0 },
					{ 23904, 0.8, 0.0 }, { 27664, 0.65, 0.0 }, { 31424, 0.15, 0.0 } },

			{ { 0, 24.0, 0.0 }, { 1024, 21.6, 0.0 }, { 2048, 19.0, 0.0 },
					{ 3072, 17.3, 0.0 }, { 4096, 15.5, 0.0 }, { 5120, 13.7, 0.0 },
					{ 6144, 12.1, 0.0 }, { 7168, 10.5, 0.0 }, { 8192, 9.1, 0.0 },
					{ 9216, 7.8, 0.0 }, { 10240, 6.6, 0.0 }, { 11264, 5.3, 0.0 },
					{ 12288, 4.4, 0.0 }, { 13312, 3.5, 0.0 }, { 14336, 2.7, 0.0 },
					{ 15360, 2.1, 0.0 }, { 16384, 1.5, 0.0 }, { 20144, 1.15, 0.0 },
					{ 23904, 0.8, 0.0 }, { 27664, 0.65, 0.0 }, { 31424, 0.15, 0.0 } },

			{ { 0, 21.0, 0.0 }, { 1024, 18.7, 0.0 }, { 2048, 17.0, 0.0 },
					{ 3072, 15.3, 0.0 }, { 4096, 13.5, 0.0 }, { 5120, 12.0, 0.0 },
					{ 6144, 10.5, 0.0 }, { 7168, 9.1, 0.0 }, { 8192, 7.8, 0.0 },
					{ 9216, 6.4, 0.0 }, { 10240, 5.3, 0.0 }, { 11264, 4.2, 0.0 },
					{ 12288, 3.3, 0.0 }, { 13312, 2.6, 0.0 }, { 14336, 2.0, 0.0 },
					{ 15360, 1.5, 0.0 }, { 16384, 1.0, 0.0 }, { 19904, 0.8, 0.0 },
					{ 23424, 0.6, 0.0 }, { 26944, 0.3, 0.0 }, { 30464, 0.1, 0.0 } },

			{ { 0, 21.0, 0.0 }, { 1024, 18.7, 0.0 }, { 2048, 17.0, 0.0 },
					{ 3072, 15.3, 0.0 }, { 4096, 13.5, 0.0 }, { 5120, 12.0, 0.0 },
					{ 6144, 10.5, 0.0 }, { 7168, 9.1, 0.0 }, { 8192, 7.8, 0.0 },
					{ 9216, 6.4, 0.0 }, { 10240, 5.3, 0.0 }, { 11264, 4.2, 0.0 },
					{ 12288, 3.3, 0.0 }, { 13312, 2.6, 0.0 }, { 14336, 2.0, 0.0 },
					{ 15360, 1.5, 0.0 }, { 16384, 1.0, 0.0 }, { 19904, 0.8, 0.0 },
					{ 23424, 0.6, 0.0 }, { 26944, 0.3, 0.0 }, { 30464, 0.1, 0.0 } },

			{ { 0, 28.3, 0.0 }, { 1720, 21.2, 0.0 }, { 2744, 17.0, 0.0 },
					{ 3768, 13.2, 0.0 }, { 4792, 9.8, 0.0 }, { 5816, 6.9, 0.0 },
					{ 6840, 4.5, 0.0 }, { 7864, 2.6, 0.0 }, { 8888, 1.45, 0.0 },
					{ 9208, 1.3, 0.0 }, { 9318, 0.9, 0.0 }, { 9428, 0.7, 0.0 },
					{ 9538, 0.4, 0.0 }, { 9670, 0.2, 0.0 } },

			{ { 0, 28.3, 0.0 }, { 1720, 21.2, 0.0 }, { 2744, 17.0, 0.0 },
					{ 3768, 13.2, 0.0 }, { 4792, 9.8, 0.0 }, { 5816, 6.9, 0.0 },
					{ 6840, 4.5, 0.0 }, { 7864, 2.6, 0.0 }, { 8888, 1.45, 0.0 },
					{ 9208, 1.3, 0.0 }, { 9318, 0.9, 0.0 }, { 9428, 0.7, 0.0 },
					{ 9538, 0.4, 0.0 }, { 9670, 0.2, 0.0 } },

			{ { 0, 26.0, 0.0 }, { 100, 22.8, 0.0 }, { 200, 20.0, 0.0 },
					{ 300, 17.3, 0.0 }, { 400, 14.8, 0.0 }, { 500, 12.7, 0.0 },
					{ 600, 10.7, 0.0 }, { 700, 8.8, 0.0 }, { 800, 7.2, 0.0 },
					{ 900, 5.8, 0.0 }, { 1000, 4.6, 0.0 }, { 1100, 3.6, 0.0 },
					{ 1174, 3.0, 0.0 } },

			{ { 0, 26.0, 0.0 }, { 100, 22.8, 0.0 }, { 200, 20.0, 0.0 },
					{ 300, 17.3, 0.0 }, { 400, 14.8, 0.0 }, { 500, 12.7, 0.0 },
					{ 600, 10.7, 0.0 }, { 700, 8.8, 0.0 }, { 800, 7.2, 0.0 },
					{ 900, 5.8, 0.0 }, { 1000, 4.6, 0.0 }, { 1100, 3.6, 0.0 },
					{ 1174, 3.0, 0.0 } },

			{ { 0, 24.3, 0.0 }, { 250, 22.7, 0.0 }, { 500, 19.8, 0.0 },
					{ 750, 16.8, 0.0 }, { 1000, 14.2, 0.0 }, { 1250, 11.8, 0.0 },
					{ 1500, 9.5, 0.0 }, { 1750, 7.6, 0.0 }, { 2000, 5.8, 0.0 },
					{ 2250, 4.2, 0.0 }, { 2500, 2.4, 0.0 }, { 2865, 1.2, 0.0 } },

			{ { 0, 28.3, 0.0 }, { 0, 21.2, 0.0 }, { 0, 17.0, 0.0 },
					{ 0, 13.2, 0.0 }, { 0, 9.8, 0.0 }, { 0, 6.9, 0.0 },
					{ 0, 4.5, 0.0 }, { 0, 2.6, 0.0 }, { 0, 1.45, 0.0 },
					{ 0, 1.3, 0.0 }, { 0, 0.9, 0.0 }, { 0, 0.7, 0.0 },
					{ 0, 0.4, 0.0 }, { 0, 0.2, 0.0 } } };

	/**
	 * Number of rows each ang_table entry has; used as the loop bound for both bracket searches
	 * and, minus one, as the index of the last row.
	 */
	private static int[] table_size = { 21, 21, 15, 15, 21, 21, 21, 21, 19, 19,
			18, 18, 21, 21, 21, 18, 11, 11, 21, 21, 21, 21, 14, 14, 13, 13, 12,
			12 };
	/**
	 * One-based row number whose zoom value getZoomIn will not step past from below in a single
	 * call; for iModel 0, 17 gives zoom 16384.
	 */
	private static int[] dzoom_line = { 17, 17, 11, 11, 17, 17, 17, 17, 19, 19,
			18, 18, 17, 17, 18, 18, 11, 11, 17, 17, 17, 17, 10, 10, 13, 13, 12,
			12 };
	/**
	 * Shared scratch endpoints, reused by both methods; getZoomIn's call to getMovePT overwrites
	 * them before getZoomIn fills them again.
	 */
	private static DPoint dt1 = new DPoint();
	private static DPoint dt2 = new DPoint();

	/**
	 * Per-iModel factor that turns the horizontal span RZaxis into the vertical span DZaxis.
	 */
	private static double[] xy_ratio_table = { 0.75, 0.73, 0.60, 0.71, 0.74, 0.73, 0.75, 0.63, 0.74, 0.61, 
		0.75, 0.63, 0.75, 0.73, 0.75, 0.63, 0.73, 0.73, 0.72, 0.69, 0.74, 0.69, 0.74,0.69, 0.61, 0.58, 0.73, 0.69};
	
	/**
	 * Matches model exactly and case-sensitively via compareTo, so a null model throws
	 * NullPointerException. For every branch, option bit 0 becomes the video type. Example:
	 * ("SPD250", 3) gives type SPD250Z (3), video 1, iModel 7.
	 */
	public static void SetModel(String model, int option) {
		System.out.println("model : " + model + "  option : " + option);
		if (model.compareTo("B101T") == 0) {
			iVideoType = option & 1;
			iModelType = B101T;
			// For B101T, bit 1 selects B101Z, and bit 2 then overrides either choice with SPD3000;
			// e.g. option 6 yields SPD3000 with video 0, iModel 14.
			if ((option & 2) == 2)
				iModelType = B101Z;
			if ((option & 4) == 4)
				iModelType = SPD3000;

		} else if (model.compareTo("B101MT") == 0) {
			iVideoType = option & 1;
			iModelType = SPD3000;

		} else if (model.compareTo("SPD160") == 0
				|| model.compareTo("SPD160T") == 0) {
			iModelType = SPD160;
			iVideoType = option & 1;

		} else if (model.compareTo("SPD250") == 0
				|| model.compareTo("SPD250T") == 0) {
			// Bit 1 picks the SPD250Z tables instead of SPD250.
			if ((option & 2) == 2)
				iModelType = SPD250Z;
			else
				iModelType = SPD250;

			iVideoType = option & 1;

		} else if (model.compareTo("SPD180") == 0
				|| model.compareTo("SPD180T") == 0) {
			iModelType = SPD180;
			iVideoType = option & 1;

		} else if (model.compareTo("SPD260") == 0
				|| model.compareTo("SPD260T") == 0) {
			iModelType = SPD260;
			iVideoType = option & 1;

		} else if (model.compareTo("SPD250M") == 0) {
			iModelType = SPD250M;
			iVideoType = option & 1;

		} else if (model.compareTo("SPD260M") == 0) {
			iModelType = SPD260M;
			iVideoType = option & 1;

		} else if (model.compareTo("SPD350MH") == 0) {
			iModelType = SPD350MH;
			iVideoType = option & 1;

		} else if (model.compareTo("SPD350M") == 0) {
			iModelType = SPD350M;
			iVideoType = option & 1;

		} else if (model.compareTo("SPD180M") == 0) {
			iModelType = SPD180M;
			iVideoType = option & 1;

		} else if (model.compareTo("SPD100M") == 0) {
			iModelType = SPD100M;
			iVideoType = option & 1;

		}else{
			// Unrecognised names fall back to type 0, which shares its tables with SPD250.
			iModelType = NTSC;
			iVideoType = option & 1;
		}
		
		
		// Pairs the model type with the video bit: type 5 with video 1 gives row 11.
		iModel = iVideoType + iModelType * 2;
	}

	/**
	 * Sets newPos.z to the zoom at which half the box width spans the table angle, and leaves
	 * newPos pan and tilt untouched. Returns -1 when the box is empty and 0 otherwise; may widen
	 * scrBox in place.
	 */
	public static double getZoomIn(PtzPos curPos, PtzPos newPos, DPoint scrBox) {
		PtzPos rptz, bptz;
		double tiltDeg;
		DPoint sz;
		int nzIdx = 1;
		int table_size_idx = table_size[iModel];

		// Only when both sides are non-positive is the box treated as empty; the zoom is kept
		// unchanged.
		if (scrBox.x <= 0 && scrBox.y <= 0) {
			newPos.z = curPos.z;
			return -1;
		}

		// 1.4814814814814814 equals SCR_X / SCR_Y. A box narrower than the frame is widened to
		// that aspect, e.g. 100×100 becomes 148.15×100, so height governs the zoom.
		if ((scrBox.x / scrBox.y) < 1.4814814814814814) {
			scrBox.x = scrBox.y * 1.4814814814814814;
		}

		// Zero pan and tilt make getMovePT's result depend only on the offset and the current
		// zoom.
		rptz = new PtzPos(0, 0.0, curPos.z);

		bptz = new PtzPos(0, 0, 0);

		// Half the box width, measured as an offset from centre, is the point whose angle is
		// measured.
		sz = new DPoint(scrBox.x / 2, 0);
		getMovePT(rptz, bptz, sz);
		tiltDeg = bptz.p;

		// Clamps the measured angle to the table's range, from the first row's angle down to the
		// last, so the search below always finds a bracket.
		if (tiltDeg >= ang_table[iModel][0][1])
			bptz.p = ang_table[iModel][0][1];
		if (bptz.p <= ang_table[iModel][table_size_idx - 1][1])
			bptz.p = ang_table[iModel][table_size_idx - 1][1];

		// Finds the first pair of rows whose angles enclose bptz.p. For iModel 0, an angle of 8.0
		// stops at nzIdx 8, between 8.862 (zoom 7168) and 7.585 (zoom 8192).
		for (nzIdx = 1; nzIdx < table_size_idx; nzIdx++) {
			if (ang_table[iModel][nzIdx][1] <= bptz.p
					&& bptz.p <= ang_table[iModel][nzIdx - 1][1])
				break;
		}

		// Angle goes in x and zoom in y here, the reverse of getMovePT, so getMiddle yields a zoom
		// for an angle.
		dt1.x = ang_table[iModel][nzIdx - 1][1];
		dt1.y = ang_table[iModel][nzIdx - 1][0];
		dt2.x = ang_table[iModel][nzIdx][1];
		dt2.y = ang_table[iModel][nzIdx][0];
		newPos.z = JPtzMath.roundToDouble(JPtzMath.getMiddle(dt1, dt2, bptz.p));

		// Zoom values of the last row and of the dzoom_line row; for iModel 0 these are 30464 and
		// 16384.
		double df_zlimit = ang_table[iModel][table_size[iModel] - 1][0];
		double df_dzlimit = ang_table[iModel][dzoom_line[iModel] - 1][0];

		// Stops a zoom-in at the dzoom_line boundary when it starts below it: from 10000, a result
		// of 20000 becomes 16384, while from 17000 it stays 20000.
		if ((curPos.z < df_dzlimit) && (newPos.z > df_dzlimit))
			newPos.z = df_dzlimit;
		// Upper bound: the result never exceeds the last table zoom.
		if (newPos.z > df_zlimit)
			newPos.z = df_zlimit;
		return 0;
	}

	/**
	 * Projects the screen offset scrXY at curPos's pan, tilt and zoom onto a 1000-unit sphere and
	 * writes the resulting pan and tilt into newPos; newPos.z is not touched. Always returns 0.
	 * Expects curPos.z between the first and last zoom of the active table.
	 */
	public static double getMovePT(PtzPos curPos, PtzPos newPos, DPoint scrXY) {
		int newZIdx = 1;
		double HFOV, AXis, AYis, RZaxis = 0.0, DZaxis = 0.0, PHT = 0.0, PHT2 = 0.0;
		double pan = 0.0, tilt = 0.0;
		double hi1, z, z1, x;
		int table_size_idx = table_size[iModel];

		pan = curPos.p;
		tilt = curPos.t;

		// Finds the rows whose zooms enclose curPos.z; for iModel 0, zoom 5000 stops at newZIdx 5,
		// between 4096 and 5120.
		for (newZIdx = 1; newZIdx < table_size_idx; newZIdx++) {
			if ((ang_table[iModel][newZIdx - 1][0] <= curPos.z)
					&& (curPos.z <= ang_table[iModel][newZIdx][0]))
				break;
		}

		// Zoom goes in x and angle in y, so getMiddle yields the angle for the current zoom.
		dt1.x = ang_table[iModel][newZIdx - 1][0];
		dt1.y = ang_table[iModel][newZIdx - 1][1];
		dt2.x = ang_table[iModel][newZIdx][0];
		dt2.y = ang_table[iModel][newZIdx][1];
		HFOV = JPtzMath.getMiddle(dt1, dt2, curPos.z);

		// Horizontal span at a distance of 2000 for the current angle; the vertical span is that
		// times the model's ratio.
		RZaxis = 2000 * Math.tan(JPtzMath.angToRad(HFOV));
		DZaxis = xy_ratio_table[iModel] * RZaxis;
		// Scales pixel offsets to the spans, so x = 360 gives half of RZaxis.
		AXis = RZaxis * scrXY.x / SCR_X;
		AYis = DZaxis * scrXY.y / SCR_Y;

		// Sine and cosine of the current tilt build the base point at radius 1000, and the offsets
		// are added along the rotated image axes.
		PHT2 = JPtzMath.dsin(tilt);
		PHT = JPtzMath.dcos(tilt);
		// With pan and tilt both 0 this reduces to hi1 = 1000 and z1 = AXis, which getZoomIn
		// relies on.
		hi1 = PHT * 1000 * JPtzMath.dcos(pan) + AXis * (-JPtzMath.dsin(pan))
				+ AYis * (-JPtzMath.dcos(pan)) * JPtzMath.dsin(tilt);
		z1 = PHT * 1000 * JPtzMath.dsin(pan) + AXis * (JPtzMath.dcos(pan))
				+ AYis * (-JPtzMath.dsin(pan)) * JPtzMath.dsin(tilt);
		// Vertical component; at zero tilt it equals AYis alone.
		z = PHT2 * 1000 + AYis * JPtzMath.dcos(tilt);

		// Keeping z non-negative keeps the resulting tilt at or above the horizon.
		if (z < 0)
			z = 0;

		// Length of the vector, passed with z to dasin to derive tilt.
		x = Math.sqrt(Math.pow(hi1, 2) + Math.pow(z1, 2) + Math.pow(z, 2));
		newPos.p = JPtzMath.datan(hi1, z1);
		newPos.t = JPtzMath.dasin(x, z);

		// Pan is clamped to 0..360 and tilt to 0..90 degrees.
		if (newPos.p < 0)
			newPos.p = 0;
		if (newPos.p > 360)
			newPos.p = 360;
		if (newPos.t < 0)
			newPos.t = 0;
		if (newPos.t > 90)
			newPos.t = 90;

		return 0;
	}
}
