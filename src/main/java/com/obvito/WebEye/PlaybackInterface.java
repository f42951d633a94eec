/*
 * Declares the callbacks a playback screen implements on top of JWebEyeInterface: showing frames,
 * receiving the recording log list and disk status, and taking stream-transition parameters.
 */
package com.obvito.WebEye;

import android.graphics.Bitmap;
import android.os.Handler;

import java.util.ArrayList;

public interface PlaybackInterface extends JWebEyeInterface {

	Handler getHandler();

	/**
	 * The overloads add a timestamp, play-time limits or raw video data to the same frame display.
	 */
	void displayImage( Bitmap bitmap, boolean isBackup, int size_of_data );
	void displayImage( Bitmap bitmap, boolean isBackup, int size_of_data, long timestamp, long len_play_time, boolean isOverLimitPlayTime, byte[] vetor_video_data );
	void displayImage( Bitmap bitmap, boolean isBackup, int size_of_data, long timestamp );
    void displayImage( int j, long timestamp, int size_of_data );

	void onPlaybackLog(ArrayList<LogItem> list, int total_count );

	void onHDDStatus( int total, int media_size, int capacity );

	void onCPmode();

	void setStreamTransition(JWebEyeParm parm);
}
