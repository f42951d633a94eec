/*
 * Byte constants identifying video encoding types, numbered 0x1 through 0x7.
 */
package com.obvito.WebEye;

interface IEncType {

		byte ENC_Deferential_WAVLET	= 0x2;
		
		byte ENC_WAVLET				= 0x1;

		byte ENC_JPEG						= 0x3;

		byte ENC_MPEG4					= 0x4;
		
		byte ENC_MPEG4P 					= 0x5;
		
		byte ENC_H264						= 0x06;
		
		byte ENC_H265						= 0x07;
	

}
