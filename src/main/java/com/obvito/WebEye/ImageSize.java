/*
 * Mutable holder of an integer width and height.
 */
package com.obvito.WebEye;

public class ImageSize {
	public int  width;
	public int height;
}
