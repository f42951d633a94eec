/*
 * Supplies one grid cell per channel. Each cell is an inflated layout with a name label and an
 * image view showing that channel's preallocated RGB_565 bitmap. The constructor allocates the
 * per-channel arrays and bitmaps. setSize must supply the column count and display before the grid
 * asks for views, because getView divides by one and reads the other. getView sizes each image to
 * an even share of the screen width at the source aspect ratio, and it overwrites the public
 * arrays with the views it inflates, so they point at the latest views for each position.
 * destroyImages detaches and recycles the bitmaps.
 */
package com.obvito.WebEye;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MyGridItemAdapter extends BaseAdapter {

	private static final String TAG = "WebEye_ActChannelPicker";
	
	public static final int MSG_DRAW = 1;  
	public static final int MSG_DISCONNECT = 2;  
	public static final int MSG_NO_VIDEO = 3;
	public static final int MSG_STREAMINFO = 5;
	public static final int MSG_IS_NET_ERROR = 6;
	public static final int MSG_CHANNEL_POSITION = 7;
	
	Context context = null;
	JWebEyeParm parm = null;
	
	
	int MaxChannelNum = 0;
	public ImageView myViewItem[];
	public Canvas myCanvas[];
	public TextView myViewItemText[];
	public Bitmap myImage[];
	public String myChannelName[];
	MyItemClickListener myMICL[];
	
	boolean bReconnect = true;
	
	private boolean finish_toast = false;
	private Lock lock = new ReentrantLock();
	Rect imageSize_src, imageSize_dst;
	
	int image_width, image_height, channel_enable, column_num;
	Display display;
	float image_ratio;
	boolean heightFirst;
	LayoutInflater inflater;
	  
	/**
	 * All listeners receive the same parm object, so the loop leaves parm.channelNum at
	 * MaxChannelNum and parm.cnt_channel at the channel count; a max_c of 0 leaves every array
	 * empty.
	 */
	public MyGridItemAdapter(Context c, JWebEyeParm p, int max_c, int w, int h, int channel) {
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
		myCanvas = new Canvas[MaxChannelNum];
		myViewItemText = new TextView[MaxChannelNum];
		myImage = new Bitmap[MaxChannelNum];
		myChannelName = new String[MaxChannelNum];
		myMICL = new MyItemClickListener[MaxChannelNum];
		
		// Width over height, e.g. 640x480 gives about 1.333, which getView uses to derive each
		// cell's height.
		image_ratio = (float)image_width/(float)image_height;
		
		for(int i = 0;i < MaxChannelNum;i++)
		{
			myImage[i] = Bitmap.createBitmap(image_width, image_height, Bitmap.Config.RGB_565);
			myChannelName[i] = context.getString(R.string.Channel_) + (i+1);
			myViewItem[i] = new ImageView(context);
			myViewItemText[i] = new TextView(context);
			myCanvas[i] = new Canvas();
			
			parm.channelNum = i+1;
			parm.cnt_channel = MaxChannelNum;
			myMICL[i] = new MyItemClickListener(parm, channel_enable);
		}
	}
	
	public void HeightFirst(boolean f){
		heightFirst = f;
	}
	
	public void setSize(int width, Display disp){
		column_num = width;
		display = disp;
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
		// convertView is ignored, so every call inflates a fresh layout and rebinds the arrays for
		// this position.
		View view = inflater.inflate(R.layout.channel_item, parent, false);
		myViewItemText[position] = (TextView) view.findViewById(R.id.ChannelName);
		myViewItemText[position].setVisibility(View.VISIBLE);
		
		myViewItem[position] = (ImageView) view.findViewById(R.id.channel_item);
		LayoutParams lp = myViewItem[position].getLayoutParams();
		Point getSize = new Point();
			display.getSize(getSize);			

			int x = getSize.x;
			int y = getSize.y;
			if(!heightFirst) {
				// Example: a 1080-pixel-wide display with 3 columns gives a 360-pixel cell, and a
				// 1.333 ratio gives a height of 270.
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

				lp.height = (int)((float)lp.width / image_ratio);
			}
		
		myViewItemText[position].setText((CharSequence)myChannelName[position]);
		 // Sizes step down 15, 13, 11, 9 for one to four columns; any other count keeps the
		 // layout's text size.
		 if(column_num == 1)
		 {
			myViewItemText[position].setTextSize(15);
		 }
		 else if(column_num == 2) {
			 myViewItemText[position].setTextSize(13);
		 }
		 else if(column_num ==3){
	   		 myViewItemText[position].setTextSize(11);
	   	 }
	   	 else if(column_num ==4){
	   		 myViewItemText[position].setTextSize(9);
	   	 }
	    	
	     
	    	  BitmapDrawable myImg = (BitmapDrawable) myViewItem[position].getDrawable();
	    	  
	    	  // The bitmap is attached unless the current drawable exists but holds no bitmap.
	    	  if(myImg != null) {
	    		  if(myImg.getBitmap() != null)
	    			myViewItem[position].setImageBitmap(myImage[position]);
	    	  }
	    	  else
	    		  myViewItem[position].setImageBitmap(myImage[position]);
	    	  
	    	  // Setting 1 shows the bitmap unscaled in the middle of the cell; any other value
	    	  // stretches it to the computed cell size.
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
			 
			  // The view lets go of the bitmap before it is recycled, since drawing a recycled
			  // bitmap throws.
			  myViewItem[i].setImageBitmap(null);
			  
			  if(myImage[i] != null) {		  
				myImage[i].recycle();
				myImage[i] = null;
			  }
		  }
	}
	  
}
