/*
 * The connection extras received are copied into a JWebEyeParm and, on a tap, passed on to
 * ActMonitorP2P together with channel_picker 1 and the tapped channel. The adapter is given the
 * unit parameters, the channel count and the parm's width and height, and onDestroy calls its
 * destroyImages.
 */
package com.obvito.WebEye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Channel list of a legacy P2P unit (started by WebEye with ChannelPicker's extras): one row per
 * channel from MyGridItemAdapterP2P; a tap opens that channel's live view, ActMonitorP2P, which
 * carries one channel over the unit's P2P monitor line.
 */
public class ChannelPickerP2P extends Activity implements AdapterView.OnItemClickListener {
	private JWebEyeParm parm;
	private MyGridItemAdapterP2P adapter;
	private int channel_enable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_picker_p2p);

		Intent intent = getIntent();
		parm = new JWebEyeParm();
		parm.alias = intent.getStringExtra("add_alias");
		parm.address = intent.getStringExtra("add_ip");
		parm.port = Integer.parseInt(intent.getStringExtra("add_port"));
		parm.username = intent.getStringExtra("add_id");
		parm.password = intent.getStringExtra("add_pw");
		parm.win_dvr = intent.getIntExtra("win_dvr", 0);
		parm.serial = intent.getStringExtra("add_serial");
		parm.magicNum = intent.getShortArrayExtra("add_magic");
		channel_enable = intent.getIntExtra("channel_enable", 0);
		// cnt_channel and add_port must be decimal strings; a missing extra gives null and
		// Integer.parseInt throws.
		int cnt_channel = Integer.parseInt(intent.getStringExtra("cnt_channel"));
		setTitle(parm.alias);

		adapter = new MyGridItemAdapterP2P(this, parm, cnt_channel, parm.getWidth(), parm.getHeight(), channel_enable, false);
		GridView grid = (GridView) findViewById(R.id.p2p_channel_grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ActMonitorP2P.class);
		intent.putExtra("add_alias", parm.alias);
		intent.putExtra("add_ip", parm.address);
		intent.putExtra("add_port", Integer.toString(parm.port));
		intent.putExtra("add_id", parm.username);
		intent.putExtra("add_pw", parm.password);
		intent.putExtra("win_dvr", parm.win_dvr);
		intent.putExtra("add_serial", parm.serial);
		intent.putExtra("cnt_channel", Integer.toString(parm.cnt_channel));
		intent.putExtra("channel_enable", channel_enable);
		intent.putExtra("channel_picker", 1);
		// Positions count from 0 and channels from 1: the first cell opens channel 1.
		intent.putExtra("channelNum", position + 1);
		if (parm.magicNum != null)
			intent.putExtra("add_magic", parm.magicNum);
		intent.setPackage(Utility.webEyePackageName(this));
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		adapter.destroyImages();
		super.onDestroy();
	}
}
