/*
 * Fields only: a char buffer with integer position, bounds and bit-count values.
 */
package com.obvito.WebEye;

class BS
{
	int p;
	int start;
	int end;
	char bitStream[];
	int bits_left;
}
