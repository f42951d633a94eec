/*
 * Plain data record for one log entry; msg starts out null.
 */
package com.obvito.WebEye;

public class LogItem
{
	public byte category;
	public int	time;
	public short mtime;
	public int	code;
	public short channel;
	public String msg = null;
}
