/*
 * Static trigonometry helpers that take and return degrees, plus line interpolation and
 * one-decimal rounding. The two-argument inverse forms turn a ratio into an angle and then shift
 * it by the signs of a and b. No state is shared between the methods.
 */
package com.obvito.WebEye;

public class JPtzMath {

	/**
	 * Returns the y on the line through p1 and p2 at the given x, e.g. p1 (0,0), p2 (2,4), x 1
	 * gives 2*1+0 = 2.
	 */
	public static double getMiddle(JPtzAreaZoomRule.DPoint p1, JPtzAreaZoomRule.DPoint p2, double x)
	{
		return getLean(p1, p2) * (x - p1.x) + p1.y;
	}
		
	/**
	 * When p1.x equals p2.x the floating division yields infinity or NaN instead of throwing.
	 */
	static double getLean(JPtzAreaZoomRule.DPoint p1, JPtzAreaZoomRule.DPoint p2)
	{
		return (double)(p2.y - p1.y) / (p2.x - p1.x);
	}
	
	/**
	 * Results within 0.01 degrees of 180 and 360 snap to exactly 0, where Math.sin would return a
	 * tiny nonzero value.
	 */
	public static double dsin(double p)
	{
		if(179.99 < p && p < 180.01)
			return 0;
		else if(359.99 < p && p < 360.01)
			return 0;
		else
			return Math.sin((double)(p / 180 * Math.PI));
	}
	
	/**
	 * The zero window around 90 is ±0.1 degrees, wider than the ±0.01 window around 270.
	 */
	public static double dcos(double p)
	{
		if(89.90 < p && p < 90.10)
			return 0;
		else if(269.99 < p && p < 270.01)
			return 0;
		else
			return Math.cos((double)(p / 180 * Math.PI));
	}
	
	public static double dtan(double p)
	{
		if(179.99 < p && p < 180.01)
			return 0;
		else if(359.99 < p && p < 360.01)
			return 0;
		else
			return Math.tan((double)(p / 180 * Math.PI));
	}
	/**
	 * Inputs outside [-1, 1] give NaN, as Math.asin does.
	 */
	public static double dasin(double p)
	{
		return (double)(Math.asin(p) / Math.PI * 180); 
	}
	public static double dasin(double a, double b)
	{
		double dasin = (double)(dasin(b / a));
		if(a < 0 && b > 0)
			dasin = 180 - dasin;
		if(a < 0 && b < 0)
			dasin = 180 - dasin;
		if(a > 0 && b < 0)
			dasin = (dasin + 360);
		return dasin;
	}
	
	public static double dacos(double p)
	{
		return (double)(Math.acos(p) / Math.PI * 180); 
	}

	public static double dacos(double a, double b)
	{
		double d = (double)(a / b);
		return (double)(dacos(d));
	}
	public static double datan(double p)
	{
		return Math.atan(p) / Math.PI * 180; 
	}
	
	/**
	 * The axis cases are answered first so that b / a never divides by zero, e.g. a 0 and b -2
	 * gives 270.
	 */
	public static double datan(double a, double b)
	{
		if(a == 0)
		{
			if(b > 0)
				return 90;
			else if(b < 0)
				return 270;
			else if(b == 0)
				return 0;
		}

		if(b == 0)
		{
			if(a > 0)
				return 0;
			else if(a < 0)
				return 180;
		}
		
		double datan = datan(b / a);
		// For example, a -1 and b 1 gives datan(-1) = -45, shifted to 135.
		if(a < 0 && b >= 0)
			datan += 180;
		if(a < 0 && b < 0)
			datan += 180;
		// For example, a 1 and b -1 gives -45 + 360 = 315.
		if(a >= 0 && b < 0)
			datan += 360;
		return datan;
	}
	
	
	/**
	 * The int cast truncates toward zero, so -1.46 gives -14.1, then -14, then -1 + (-4 * 0.1) =
	 * -1.4.
	 */
	public static double roundToDouble(float p)
	{
		// 7-> 0.7
		// 15 -> 1.5
		int X = (int)(p * 10 + 0.5);
		// 7 -> 0
		// 15 -> 1
		int x_10 = (int)(X / 10);
		
		//7 -> 7
		//15 -> 5
		int x_1 = (int)(X % 10);
		return (x_10 + (x_1 * 0.1));
	}
	public static double roundToDouble(double p)
	{
		// 7-> 0.7
		// 15 -> 1.5
		int X = (int)(p * 10 + 0.5);
		// 7 -> 0
		// 15 -> 1
		int x_10 = (int)(X / 10);
		
		//7 -> 7
		//15 -> 5
		int x_1 = (int)(X % 10);
		return (x_10 + (x_1 * 0.1));
	}
	
	public static double abs(double p)
	{
		if(p < 0)
			return -p;
		else
			return p;
	}
	
	public static double angToRad(double a)
	{
		return a / 180 * Math.PI;
	}
	
	public static double max(double a, double b)
	{
		if(b > a)
			return b;
		else
			return a;
	}

}
