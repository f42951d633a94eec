/*
 * Holds the connection, login and stream settings for one device and derives the source frame size
 * from the stream settings. setStreamInfo, setEncType and setResolutionName each end by calling
 * setSrc. setSrc maps the resolution code, resolution_name, the PAL/NTSC flag and, for code 11,
 * magicNum onto src_width and src_height. setResolution and setScreenSize do not call setSrc. So a
 * size set by setScreenSize lasts only until one of those three setters runs next, and a new
 * resolution code changes the size only then. Most other fields are public and are read or written
 * directly by callers.
 */
package com.obvito.WebEye;

import android.util.Log;

public class JWebEyeParm {

	private static final String TAG			= "WebEye_JWebEyeParm";

	public JWebEyeInterface webeyeService;

	public int connectionNumber				= 1;
	public int ptz_connectionNumber			= -1;
	public int event_connectionNumber		= 129;
	public int pb_connectionNumber			= -1;
	public int discover_connectionNumber	= 0;
	public int control_connectionNumber		= -1;
	public int	audio_connectionNumber		= 130;
	public int	mic_connectionNumber		= 131;

	public String passwordType				= "0";
	public int index						= -1;
	public int state						= 1;
	public int streamNo						= 2;
	public boolean bProtocol				= false;
	public StreamInfo playbackstream1, playbackstream2;
	public String alias						= "";
	public String username					= "guest";
	public String password					= "guest";
	public String address					= "192.168.0.11";
	public int port							= 80;
	public int cnt_channel					= 1;
	public int channelNum					= 1;
	public int isSecondStream;
	public int requestMode					= 0;
	public int frameRate					= 30;
	public int resolution					= 2;
	public int alarmFrameRate				= 8;
	public int alarmResolution				= 2;
	public int alarmMask_upper				= -1;
	public int alarmMask_lower				= -1;
	public int alarmDuration				= 0;
	/**
	 * Only changed through setEncType or setStreamInfo; setSrc does not read it.
	 */
	private int encType						= 6;
	public int encQuality					= 10;
	public int category						= -1;
	/**
	 * When non-null, setSrc reads indexes 2 and 3 for resolution code 11, so the array needs at
	 * least four entries.
	 */
	public short[] magicNum					= null;
	public String resolution_name			= "CIF";

	// true for PAL signal, false for NTSC
	private boolean isShowPalRegion				= false;
	public int win_dvr						= 0;
	public String serial					= "";
	public int enable_ch					= 0;
	public int monNum						= -1;
	/**
	 * These defaults equal the NTSC size that setSrc gives for the default resolution code 2
	 * (352x240), which fits the default false value of isShowPalRegion.
	 */
	private int src_width					= 352;
	private int src_height					= 240;
	public int sizeSet						= 0;
	public int service_channel				= 0;
	public boolean bSSL						= false;

	/**
	 * Compared with magicNum[2] and magicNum[3] in setSrc; a matching pair turns the resolution-11
	 * size from 1920x1088 into 1920x1080.
	 */
	static public final short MAGIC3_HD400MX = 0x103D;
	static public final short MAGIC4_HD400MX = 0xE8;
	static public final short MAGIC3_HD401MX = 0x1040;
	static public final short MAGIC4_HD401MX = 0xEB;

	/**
	 * Returns the same values as getSrc_width and getSrc_height.
	 */
	public int  getWidth() { return src_width; }
	public int  getHeight() { return src_height; }


	/**
	 * Set the source frame size
	 * @param width
	 * @param height
	 */
	public void setScreenSize(int width, int height) {
		// Writes the size directly; the next call to setStreamInfo, setEncType or
		// setResolutionName recomputes both values through setSrc and replaces these.
		src_width = width;
		src_height = height;
	}

	/**
	 * set StreamInfo
	 * @param info
	 */
	public void setStreamInfo(StreamInfo info) {
		// A null info leaves every field, including the frame size, unchanged.
		if(null == info)
		return;
		this.encType = info.encoding_type;
		this.frameRate = info.frame_rate;
		this.resolution = info.resolution;
		this.resolution_name= info.stream_name;
		this.encQuality = info.quality;
		this.alarmFrameRate = info.alarm_frame_rate;
		this.alarmResolution = info.alarm_resolution;
		// Signal type 0 selects the NTSC table in setSrc; any other value selects the PAL table.
		if(info.signal_type == 0x00)
			isShowPalRegion = false;
		else
			isShowPalRegion = true;

	    // Runs last because setSrc reads the resolution, resolution_name and PAL flag copied
	    // above.
	    setSrc();
	}

	public void setEncType(int encType) {
		this.encType = encType;
	    setSrc();
	}
	/**
	 * Does not call setSrc, so src_width and src_height keep the old size until a setter that does
	 * call it runs.
	 */
	public void setResolution(int resol) {
		this.resolution = resol;
	}
	public void setResolutionName(String str) {
		this.resolution_name = str;
		setSrc();
	}
	public int getSrc_width() {
		return this.src_width;
	}
	public int getSrc_height() {
		return this.src_height;
	}
	public int getResolution() {
		return this.resolution;
	}
	public String getResolutionName() {
		return this.resolution_name;
	}
	public int getEncType() {
		return this.encType;
	}
	public boolean isShowPalRegion() {
		return isShowPalRegion;
	}
	// Derive the source frame size from resolution code, stream name and signal type
	private void setSrc() {
	    // Both tables are keyed by the same resolution codes. PAL heights are larger for most
	    // codes: code 2 gives 352x288 here and 352x240 in the NTSC table, while codes 9 and 10
	    // give the same size in both. resolution_name must be non-null for codes 3, 4, 5, 6, 8 and
	    // 11, because equals is called on it.
	    if(isShowPalRegion) {
	        switch(resolution) {
	        case 0:
	            src_width = 92;
	            src_height = 72;
	            break;
	        case 1:
	        case 2:
	            src_width = 352;
	            src_height = 288;
	            break;
	        case 3:
	            // The name picks between sizes within one code: code 3 with "QHD" gives 320x180,
	            // "180p" gives 320x176, and any other name gives 704x288.
	            if(resolution_name.equals("QHD")){
	                src_width = 320;
	                src_height = 180;
	            }
	            else if(resolution_name.equals("180p")) {
					src_width = 320;
					src_height = 176;
				}
	            else {
	                src_width = 704;
					src_height = 288;
	            }
	            break;
			case 4:
				if(resolution_name.equals("QFHD")) {
					src_width = 480;
					src_height = 270;
				}
				else {
					src_width = 704;
					src_height = 576;
				}
				break;
			case 5:
				if(resolution_name.equals("q960H")) {
					src_width = 480;
					src_height = 288;
				}
				else {
					src_width = 176;
					src_height = 144;
				}
				break;
	        case 6:
	            if(resolution_name.equals("nHD")){        // 640x360
	                src_width = 640;
				    src_height = 360;
	            }
	            else {
	                src_width = 352;
	                src_height = 288;
	            }
	            break;
	        case 7:
	            src_width = 720;
	            src_height = 288;
	            break;
	        case 8:
	            if(resolution_name.equals("qHD")){
	                src_width = 960;
	                src_height = 540;
	            }
	            else if(resolution_name.equals("960H")) {
	                src_width = 960;
				    src_height = 576;
	            }
	            else {
	                src_width = 720;
	                src_height = 576;
	            }
	            break;
	        case 9:
	            src_width = 1280;
	            src_height = 720;
	            break;
	        case 10:
	            src_width = 1280;
	            src_height = 1024;
	            break;
	        case 11:
				if(resolution_name.equals("FHD")) {
					src_width = 1920;
		            src_height = 1080;
				}
				else if(magicNum != null && magicNum[2] == MAGIC3_HD400MX && magicNum[3] == MAGIC4_HD400MX) {
					src_width = 1920;
		            src_height = 1080;
				}
				else if(magicNum != null && magicNum[2] == MAGIC3_HD401MX && magicNum[3] == MAGIC4_HD401MX) {
					src_width = 1920;
		            src_height = 1080;
				}
				else {
					src_width = 1920;
		            src_height = 1088;
				}
				break;
	        // An unknown code only logs; src_width and src_height keep whatever they held before.
	        default :
	            Log.i(TAG, "Codec Init Error, resolution : " +resolution);
	            break;
	        }
	    }else {
	        // NTSC table, used when the last StreamInfo had signal type 0 or when no StreamInfo
	        // has been applied.
	        switch(resolution) {
	        case 0:
	            src_width = 90;
	            src_height = 60;
	            break;
	        case 1:
	        case 2:
	            src_width = 352;
	            src_height = 240;
	            break;
	        case 3:
	            if(resolution_name.equals("QHD")){
	                src_width = 320;
	                src_height = 180;
	            }
	            else if(resolution_name.equals("180p")) {
					src_width = 320;
					src_height = 176;
				}
	            else {
	                src_width = 704;
					src_height = 240;
	            }
	            break;
			case 4:
				if(resolution_name.equals("QFHD")) {
					src_width = 480;
					src_height = 270;
				}
				else {
					src_width = 704;
					src_height = 480;
				}
				break;
			case 5:
				if(resolution_name.equals("q960H")) {
					src_width = 480;
					src_height = 240;
				}
				else {
					src_width = 176;
					src_height = 120;
				}
				break;
	        case 6:
	            if(resolution_name.equals("nHD")){		// 640x360
	                src_width = 640;
				    src_height = 360;
	            }
	            else {
	                src_width = 352;
	                src_height = 240;
	            }
	            break;
	        case 7:
	            src_width = 720;
	            src_height = 240;
	            break;
	        case 8:
	            if(resolution_name.equals("qHD")){
	                src_width = 960;
	                src_height = 540;
	            }
	            else if(resolution_name.equals("960H")) {
	                src_width = 960;
				    src_height = 480;
	            }
	            else {
	                src_width = 720;
	                src_height = 480;
	            }
	            break;
	        case 9:
	            src_width = 1280;
	            src_height = 720;
	            break;
	        case 10:
	            src_width = 1280;
	            src_height = 1024;
	            break;
	        case 11:
				if(resolution_name.equals("FHD")) {
					src_width = 1920;
		            src_height = 1080;
				}
				else if(magicNum != null && magicNum[2] == MAGIC3_HD400MX && magicNum[3] == MAGIC4_HD400MX) {
					src_width = 1920;
		            src_height = 1080;
				}
				else if(magicNum != null && magicNum[2] == MAGIC3_HD401MX && magicNum[3] == MAGIC4_HD401MX) {
					src_width = 1920;
		            src_height = 1080;
				}
				else {
					src_width = 1920;
		            src_height = 1088;
				}
				break;
	        default :
	            Log.i(TAG, "Codec Init Error, resolution : " +resolution);
	            break;
	        }
	    }
	    Log.i(TAG, "Jwebparam src_width : " +src_width +" resolution " +resolution);
	}
}
