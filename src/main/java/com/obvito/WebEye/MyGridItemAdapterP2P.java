/*
 * Supplies one cell per channel in one of two shapes, chosen once at construction. In grid mode,
 * an image view sized to a share of the screen width shows the channel's bitmap and the name is
 * hidden. Otherwise, a name-only row from a separate layout is shown and the image view is hidden.
 * The constructor allocates per-channel bitmaps, names, listeners, holder slots and error flags.
 * setSize must supply the column count and display before grid-mode views are requested, and
 * destroyImages releases the bitmaps afterwards.
 */
package com.obvito.WebEye;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MyGridItemAdapterP2P extends BaseAdapter {

	private static final String TAG = "WebEye_ActChannelPickerP2P";
	
	public static final int MSG_DRAW = 1;  
	public static final int MSG_DISCONNECT = 2;  
	public static final int MSG_NO_VIDEO = 3;
	public static final int MSG_STREAMINFO = 5;
	public static final int MSG_IS_NET_ERROR = 6;
	public static final int MSG_CHANNEL_POSITION = 7;
	
	Context context = null;
	JWebEyeParm parm = null;
	/**
	 * Fixed at construction; getView checks it on every call to pick the layout.
	 */
	boolean bGridView = false;
	
	int MaxChannelNum = 0;
	ImageView myViewItem[];
	SurfaceHolder myItemHolder[];
	Canvas myCanvas[];
	TextView myViewItemText[];
	Bitmap myImage[];
	String myChannelName[];
	MyItemClickListener myMICL[];
	
	 /**
	  * One flag per channel, all false after construction.
	  */
	 boolean myErrorStatus[];
	boolean bReconnect = true;
	
	private boolean finish_toast = false;
	private Lock lock = new ReentrantLock();
	Rect imageSize_src, imageSize_dst;
	
	int image_width, image_height, channel_enable, column_num;
	Display display;
	float image_ratio;
	boolean heightFirst;
	LayoutInflater inflater;
	
	public MyGridItemAdapterP2P(Context c, JWebEyeParm p, 
			int max_c, int w, int h, int channel, boolean bGV) {
		bGridView = bGV;
		image_width = w;
		image_height = h;
		context = c;
		parm = p;
		MaxChannelNum = max_c;
		parm.channelNum = 1;
		parm.monNum = 1;
		channel_enable = channel;
		heightFirst = false;
		
		inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		
		myViewItem = new ImageView[MaxChannelNum];
		myItemHolder = new SurfaceHolder[MaxChannelNum];
		myCanvas = new Canvas[MaxChannelNum];
		myViewItemText = new TextView[MaxChannelNum];
		myImage = new Bitmap[MaxChannelNum];
		myChannelName = new String[MaxChannelNum];
		myMICL = new MyItemClickListener[MaxChannelNum];
		myErrorStatus = new boolean[MaxChannelNum];
		
		// Width over height; for 1280x720 this is about 1.778, so a 640-pixel cell gets a
		// 360-pixel image height.
		image_ratio = (float)image_width/(float)image_height;
		
		for(int i = 0;i < MaxChannelNum;i++) {
			myImage[i] = Bitmap.createBitmap(image_width, image_height, Bitmap.Config.RGB_565);
			myChannelName[i] = context.getString(R.string.Channel_) + (i+1);
			myViewItem[i] = new ImageView(context);
			myViewItemText[i] = new TextView(context);
			myCanvas[i] = new Canvas();
			myErrorStatus[i] = false;
			
			// parm is one shared object, so each pass overwrites channelNum, and after the loop it
			// holds MaxChannelNum.
			parm.channelNum = i+1;
			parm.cnt_channel = MaxChannelNum;
			myMICL[i] = new MyItemClickListener(parm, channel_enable);
		}
	}

	public void setSize(int width, Display disp){
		column_num = width;
		display = disp;
	}
	
	public void HeightFirst(boolean f){
		heightFirst = f;
	}

	@Override
	public int getCount() {
		return MaxChannelNum;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// A fresh layout is inflated on every call because convertView is never reused.
		if(bGridView)
		{
			view = inflater.inflate(R.layout.channel_item, parent, false);
			myViewItemText[position] = (TextView) view.findViewById(R.id.ChannelName);
			myViewItemText[position].setVisibility(View.GONE);
			myViewItem[position] = (ImageView) view.findViewById(R.id.channel_item);
			LayoutParams lp = myViewItem[position].getLayoutParams();
			Point getSize = new Point();
			display.getSize(getSize);			
			int x = getSize.x;
			int y = getSize.y;
			if(!heightFirst)
			{
				// Two columns on a 1080-pixel display give a 540-pixel width, and a 4:3 source
				// then gives a 405-pixel height.
				lp.width = x/column_num;
				lp.height = (int)((float)lp.width / image_ratio);
			}		
			else {
				Context app = context.getApplicationContext();
				Resources res = app.getResources();
				int resId = res.getIdentifier("status_bar_height", "dimen", "android");

				// status bar height is looked up but not applied to the item size
				int status = res.getDimensionPixelSize(resId);
				
				lp.width = x/column_num;
				lp.height = ((int)((float)lp.width / image_ratio));
			}
		    // The bitmap is attached only in grid mode.
		    myViewItem[position].setImageBitmap(myImage[position]);
		    myViewItemText[position].setText((CharSequence)myChannelName[position]);
		}
		else 
		{
			// List mode never attaches the bitmap; the image view is hidden and only the channel
			// name shows.
			view = inflater.inflate(R.layout.channel_item_p2p, parent, false);
			myViewItemText[position] = (TextView) view.findViewById(R.id.ChannelName);
			myViewItem[position] = (ImageView) view.findViewById(R.id.channel_item);
	    	myViewItem[position].setVisibility(View.GONE);
			myViewItemText[position].setText((CharSequence)myChannelName[position]);		
		}
		// Applied in both modes, even though the list-mode image view is hidden; setting 1 centers
		// the unscaled bitmap, and anything else stretches it to the view bounds.
		if(SharedPreference.getIntSharedPreference(context, "VIDEO_OUTPUT_SELECT", 0) == 1)
		{
			myViewItem[position].setAdjustViewBounds(true);
			myViewItem[position].setScaleType(ScaleType.CENTER);
		}
		else
		{
			myViewItem[position].setScaleType(ScaleType.FIT_XY);	
		}			
		return view;
	}

	public void destroyImages() {		 
		for(int i=0; i<MaxChannelNum; i++) {			 
			// Clearing the view first keeps it from drawing a bitmap after it is recycled.
			myViewItem[i].setImageBitmap(null);			 
			myImage[i].recycle();
			myImage[i] = null;
		}
	}
}
