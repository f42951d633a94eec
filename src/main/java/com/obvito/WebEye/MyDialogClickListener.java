/*
 * Turns a dialog choice into an Activity launch for one device channel. Item 0 opens ActMonitor
 * and item 1 opens ActPlayback, and each gets the same connection extras copied from the
 * JWebEyeParm, the two playback StreamInfo parcels in a Bundle, and the channel index. Any other
 * item does nothing. The constructor records the channel index and also writes it into
 * parm.channelNum when the listener is built, not when it is clicked.
 */
package com.obvito.WebEye;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class MyDialogClickListener implements DialogInterface.OnClickListener {
    int channel_enable, channel_position;
    Context context;
    JWebEyeParm parm;
    ImageSize myImageSize;
    
    public MyDialogClickListener(Context context, JWebEyeParm parm, int position, int channel_enable){
        this.context = context; this.parm = parm; 
        this.channel_enable = channel_enable;
        
        // Changes the caller's shared parm object; other holders of the same JWebEyeParm see the
        // new channelNum even if the dialog is never clicked.
        parm.channelNum = position;
        this.channel_position = position;
    }

    @Override
    public void onClick(DialogInterface d, int n) {
        Intent myIntent;
        switch(n){
          case 0: 	// Live monitor
        	myIntent = new Intent(context, ActMonitor.class);
            myIntent.putExtra("add_alias",parm.alias);
            myIntent.putExtra("add_ip",parm.address);
            // Port and channel count are sent as strings, while win_dvr, channel_enable and
            // channelNum are sent as ints.
            myIntent.putExtra("add_port", Integer.toString(parm.port));
            myIntent.putExtra("add_id", parm.username);
            myIntent.putExtra("add_pw", parm.password);
            myIntent.putExtra("win_dvr", parm.win_dvr);
            myIntent.putExtra("add_serial", parm.serial);
            myIntent.putExtra("cnt_channel", Integer.toString(parm.cnt_channel));
            myIntent.putExtra("channel_enable", this.channel_enable);
            myIntent.putExtra("channel_picker", 1);
            
            // The StreamInfo values go in as Parcelables inside a nested Bundle under the key
            // "bundle", not as top-level extras.
            Bundle bundle = new Bundle();
            bundle.putParcelable("playbackStream1", parm.playbackstream1);
            bundle.putParcelable("playbackStream2", parm.playbackstream2);
            myIntent.putExtra("bundle", bundle);
            myIntent.putExtra("channelNum", channel_position);
            
            // "add_magic" is left out when magicNum is null, so the receiving activity must cope
            // with the extra being absent.
            if(parm.magicNum != null) {
            	myIntent.putExtra("add_magic", parm.magicNum);
            }else {
                WebEye.NSLog.w("Listener", "magic number is null");
            }
            // Limits the intent to the package name returned by Utility.webEyePackageName.
            myIntent.setPackage(Utility.webEyePackageName(context));
            context.startActivity(myIntent);
            break;
          case 1: 	// PlayBack
    		// Playback gets the same extras as live monitor, in a different order.
    		myIntent = new Intent(context, ActPlayback.class);
    		myIntent.putExtra("add_alias",parm.alias);
    		myIntent.putExtra("add_ip",parm.address);
            myIntent.putExtra("add_port", Integer.toString(parm.port));
            myIntent.putExtra("add_id", parm.username);
            myIntent.putExtra("add_pw", parm.password);
            myIntent.putExtra("win_dvr", parm.win_dvr);
            myIntent.putExtra("add_serial", parm.serial);
            myIntent.putExtra("cnt_channel", Integer.toString(parm.cnt_channel));
            myIntent.putExtra("channel_enable", this.channel_enable);
            myIntent.putExtra("channel_picker", 1);
            myIntent.putExtra("channelNum", channel_position);
            
            bundle = new Bundle();
            bundle.putParcelable("playbackStream1", parm.playbackstream1);
            bundle.putParcelable("playbackStream2", parm.playbackstream2);
            myIntent.putExtra("bundle", bundle);
            
            if(parm.magicNum != null) {
            	myIntent.putExtra("add_magic", parm.magicNum);
            }else {
                WebEye.NSLog.w("Listener", "magic number is null");
              }
            myIntent.setPackage(Utility.webEyePackageName(context));
            context.startActivity(myIntent);
            break;
        }
    }
}
