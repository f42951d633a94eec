/*
 * Opens a choice dialog when a channel cell is clicked, handing the selected item to a
 * MyDialogClickListener along with the shared parameters and enabled-channel value.
 */
package com.obvito.WebEye;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

public class MyItemClickListener implements View.OnClickListener {

	JWebEyeParm parm;
	MyDialogClickListener mdcl;
	int channel_enable;
	
	public MyItemClickListener(JWebEyeParm p, int channel) {
		parm = p;
		channel_enable = channel;
	}
	
	public void setParm(JWebEyeParm p){
		parm = p;
	}
	
	public void setChannel(int ch){
		parm.channelNum = ch;
	}

	@Override
	public void onClick(View arg0) {
        // The dialog uses the root view's context and whatever parm.channelNum holds at click
        // time, which setChannel can change beforehand.
        Context context = arg0.getRootView().getContext();
        
        MyDialogClickListener listener = new MyDialogClickListener(context,parm,parm.channelNum,channel_enable);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
        .setTitle("View Select"+parm.channelNum)
        .setItems(R.array.viewtype1, listener);
        builder.show();
	}
}
