package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.ActionItem;
import com.obvito.WebEye.AiOverlayDetect;
import com.obvito.WebEye.AiOverlayScroll;
import com.obvito.WebEye.Controller;
import com.obvito.WebEye.CustomViewActionInterface;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.QuickAction;
import com.obvito.WebEye.R;
import com.obvito.WebEye.StreamInfo;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.WebEye;
import com.obvito.WebEye.bProtocol.EventInterface;
import com.obvito.WebEye.bProtocol.LayerLiveParser;

public class ChannelPickerB extends Activity implements DiscoveryInterface, MonitorInterface, EventInterface,
        CustomViewActionInterface, SurfaceHolder.Callback, LifecycleEventObserver
{
	/**
	 * Largest digital zoom factor per side.
	 */
	private static int		 		DZOOM_MAX		= 4;
	private static int				nVideoout 		= 0;

	private LinearLayout			singleHeaderBar;
	private ImageView 				aiLeft_arrow;
	private ImageView 				aiRight_arrow;
	private Button 					btnAi;
	private AiOverlayScroll			aiOverlay_scroll;

	SurfaceView						imageView;

	ChannelPickerB					mypoint			= this;
	Rect							src, dst;
	Context							pickerContext;

	private Bitmap 					displayimage;			// copy of bitmap for single channel (for oom)
	private byte[]					displayAiData;			// copy of AI data for single channel (for oom)
	private Bitmap 					zoomed_image;			// bitmap for Digital Zoom Picted in Single Mode

	private StreamInfo[] 			streams			= null;
	public LayerLiveParser[]		layerliveCtrl;			// bproto object of each channel

	private AiOverlayDetect 		aiBindingBoxView;																// view for AI Binding Box

	private double					img_x, img_y;
	private double					img_width, img_height;
	private double					display_width, display_height; 															// display size(screen size)

	private int						maxScrollX;

	public int						single_channel	= 0;

	// variable for Resolution
	private int[]					ratioCX;																// Ratio of each channel
	private int[]					ratioCY;

	private int 					stream_num;

	private boolean 				bUseHWDecode;
	private boolean					bUseFPS;
	private int						nFrameCount;
	private long					lPrevTick;
	
	private boolean 				bUseAi;
	private boolean					bAiOrientationChange;
	private QuickAction				menuAI;				// AI Action (Show/Hide)
	private QuickAction.OnActionItemClickListener menuAI_Clicked;
	
	public long						bMultitoSingle_timer;

	String							mDivisionText;

	private Handler					handler;

	private int						current_channel_number;/* 1 base channel */
	private boolean					is_zoomed;
	private boolean					dZoom_useable;   /***** digital zoom *****/
	int cur_page = 0;
	public int service_channel = 0;
	int cnt_channel_onepage = 0;

	private int[] signalFlag = null;
	private int[] cannotUseFlag = null;

	public void setBitmapSingle( Bitmap img,
								 SurfaceHolder mHolder, Canvas canvas, JWebEyeParm param )
	{

		if( ( img == null ) || ( img != null && img.isRecycled( ) ) )
		{
			Log.e( "WebEye_ActChannelPicker_B", "Bitmap image not valid" );
			return;
		}
		/* rects as they were when this frame arrived */
		Rect src = this.src;
		Rect dst = this.dst;
		// With no rects yet, this frame is only used to build them and is not drawn.
		if( src == null || dst == null )
		{
			setRectServiceChannel( param );
			return;
		}
		else if( imageView.getWidth( ) != dst.width( ) && imageView.getHeight( ) != dst.height( ) )
		{ /* surface size change, ex) Orientation changed */
			setRectServiceChannel( param );
		}
		else if( img.getWidth( ) != src.width( ) && img.getHeight( ) != src.height( ) )
		{ /* Source bitmap size changed. ex) Multi to single */
			long currentTimeMillis = System.currentTimeMillis( );
			// For 1500 ms after bMultitoSingle_timer, frames of the new size are drawn with the
			// old rects rather than rebuilding them on every frame.
			if( ( currentTimeMillis - bMultitoSingle_timer ) > 1500 )
			{
				Log.d( "WebEye_ActChannelPicker_B", "bMultitoSingle_timer : " + ( currentTimeMillis - bMultitoSingle_timer ) );
				RefreshRect( img.getWidth( ), img.getHeight( ) );
				return;
			}
		}
		Canvas c = mHolder.lockCanvas( );
		if( null == c )
		{
			Log.e( "WebEye_ActChannelPicker_B", "lockCanvas fail" );
			return;
		}
		getChannelName( 0, current_channel_number );
		TextPaint paintTxt = new TextPaint( Paint.ANTI_ALIAS_FLAG
				| Paint.DEV_KERN_TEXT_FLAG );
		DisplayMetrics metrics = new DisplayMetrics( );
		getWindowManager( ).getDefaultDisplay( ).getMetrics( metrics );
		// Text size is picked per exact density bucket. Any density not listed, including tvdpi
		// and xxxhdpi, falls to 40.
		switch( metrics.densityDpi )
		{
			case 120: // for LDPI-Devices
				paintTxt.setTextSize( 10 );
				break;
			case 160: // for MDPI-Devices
				paintTxt.setTextSize( 15 );
				break;
			case 240: // for HDPI-Devices
				paintTxt.setTextSize( 20 );
				break;
			case 320: // for XHDPI-Devices
				paintTxt.setTextSize( 25 );
				break;
			case 480: // for XXHDPI-Devices
				paintTxt.setTextSize( 35 );
				break;
			default:
				paintTxt.setTextSize( 40 );
		}
		paintTxt.setARGB( 255, 255, 255, 255 );
		paintTxt.setTypeface( Typeface.DEFAULT );
		paintTxt.setStyle( Paint.Style.FILL );
		if( dZoom_useable && is_zoomed )
		{
			/* for Zoomed Image */
			if( img_width < ( src.width( ) / ChannelPickerB.DZOOM_MAX )
					|| img_height < ( src.height( ) / ChannelPickerB.DZOOM_MAX ) )
			{
				img_width = src.width( ) / ChannelPickerB.DZOOM_MAX;
				img_height = src.height( ) / ChannelPickerB.DZOOM_MAX;
			}
			if( img_x < 0 )
				img_x = 0;
			if( img_y < 0 )
				img_y = 0;
			if( ( img_x + img_width ) > img.getWidth( ) )
				img_x = img.getWidth( ) - img_width;
			if( ( img_y + img_height ) > img.getHeight( ) )
				img_y = img.getHeight( ) - img_height;
			// A window larger than the bitmap still leaves a negative origin after clamping, so
			// the frame is dropped. The canvas must still be posted so the surface stays unlocked.
			if( img_x < 0 || img_y < 0 )
			{
				WebEye.NSLog.e( "WebEye_ActChannelPicker_B", "Image Zoom In/Out Failed~!!!" );
				mHolder.unlockCanvasAndPost( c );
				return;
			}
			if( zoomed_image != null )
			{
				zoomed_image.recycle( );
				zoomed_image = null;
			}

			try
			{
				zoomed_image = Bitmap.createBitmap( img, (int) img_x,
						(int) img_y, (int) img_width, (int) img_height );
			}
			catch( Exception e )
			{
				WebEye.NSLog.e( "WebEye_ActChannelPicker_B", "Exception : ", e );
				zoomed_image = null;
			}

			if( zoomed_image != null )
			{
				Rect picted_src = new Rect( 0, 0, zoomed_image.getWidth( ),
						zoomed_image.getHeight( ) );
				c.drawColor( Color.BLACK );
				c.drawBitmap( zoomed_image, picted_src, this.dst, null );
				c.drawText( mDivisionText, Utility.dpToPx( 5 ),
						singleHeaderBar.getHeight( ) + 50, paintTxt );
				/* draw zoomed map */
				drawZoomMap( c );
				mHolder.unlockCanvasAndPost( c );
				// The zoomed crop is drawn and posted before it is recycled, and it is rebuilt
				// from img on every frame.
				zoomed_image.recycle( );
				zoomed_image = null;
				return;
			}
			/* no zoomed image: fall back to the full image */
			WebEye.NSLog.e( "WebEye_ActChannelPicker_B", "Error : Zoomed Image is null" );
		}
		// Reached either without zoom or when the zoomed crop could not be created. In the second
		// case the full image is drawn.
		int img_w = 0;
		int img_h = 0;
		img_w = img.getWidth( );
		img_h = img.getHeight( );
		c.drawColor( Color.BLACK );
		try
		{
			if( src.width( ) != img_w || src.height( ) != img_h )
			{
				src.right = img_w;
				src.bottom = img_h;

			}

			if( Controller.current_channel_count == 1 )
			{
				// signalFlag is indexed by the 1-based channel number minus one. Without signal,
				// only the black fill and the text are drawn.
				if( signalFlag[current_channel_number - 1] == 1 )
				{
					// With nVideoout 1 the bitmap is drawn into the rect from scalebitmapSingle()
					// instead of dst.
					if( nVideoout == 1)
					{
						this.src = new Rect( 0, 0, img.getWidth( ), img.getHeight( ) );
						c.drawBitmap( img, src, scalebitmapSingle( ), null );
					}
					else
							c.drawBitmap( img, src, dst, null );
				}
			}
			else
			{
				if( nVideoout == 1 )
				{
					this.src = new Rect( 0, 0, img.getWidth( ), img.getHeight( ) );
					c.drawBitmap( img, src, scalebitmapSingle( ), null );
				}
				else
					c.drawBitmap( img, src, dst, null );
			}
			if( bUseFPS )
			{
				if( lPrevTick == 0 )
				{
					lPrevTick = System.currentTimeMillis( );
				}
				++nFrameCount;
				if( System.currentTimeMillis( ) - lPrevTick >= 1000 )
				{
					Log.i( "WebEye_ActChannelPicker_B", String.format( "%dDisplay Single fps", nFrameCount ) );
					nFrameCount = 0;
					lPrevTick = System.currentTimeMillis( );
				}
				c.drawText( mDivisionText, Utility.dpToPx( 5 ), singleHeaderBar.getHeight( ) + 50, paintTxt );
			}
			else
				c.drawText( mDivisionText, Utility.dpToPx( 5 ), singleHeaderBar.getHeight( ) + 50, paintTxt );
		}
		catch( Exception e )
		{
			Log.e( "WebEye_ActChannelPicker_B", "creating bitmap image failed", e );
		}
		// This is outside the try block, so the canvas is posted even when drawing throws.
		mHolder.unlockCanvasAndPost( c );
	}

	private void displayServiceChannel( Bitmap img, boolean isClosing, int index )
	{
		try
		{
			if( img != null && !img.isRecycled( ) )
			{
				if( service_channel == 1 ){
					index = current_channel_number;
					singleChannelTaskTimer( 0, 0, true );
				}
				else
				{
					// This is a slot number within the current page. With HW decoding, index 6 and
					// 4 channels per page give (6-1)%4 = 1. Otherwise, channel 6 on page 1 gives
					// 6-1*4 = 2.
					int g_channel;
					if( bUseHWDecode == true )
						g_channel = ( index - 1 ) % cnt_channel_onepage;
					else
					{
						if( cur_page > 0 )
							g_channel = current_channel_number - cur_page * cnt_channel_onepage;
						else
							g_channel = current_channel_number;
					}
					singleChannelTaskTimer( g_channel, g_channel, true );
				}
				// Only the channel currently shown continues to build displayimage and post a
				// message.
				if( index != current_channel_number )
					return;
				Message msg = handler.obtainMessage( );
				if( img == null )
				{
					msg.what = 3;

					if( !isClosing ){
						if( single_channel == 1 ||
								( service_channel == 1 && Controller.current_channel_count == 1 ) )
						{
							cannotUseFlag[index - 1] = 1;
						}
					}
				}
				else
				{ /*
					 * create displayimage
					 */
					if( img.getWidth( ) > img.getHeight( ) * 2 )
					{
						if( displayimage == null )
						{
							displayimage = Bitmap.createScaledBitmap( img,
									img.getWidth( ), img.getHeight( ) * 2, false );
						}
						else
						{
							// The old bitmap is locked while it is recycled and replaced, so code
							// that locks on it does not see it mid-recycle.
							synchronized( displayimage )
							{
								displayimage.recycle( );
								displayimage = null;
								displayimage = Bitmap.createScaledBitmap(
										img, img.getWidth( ),
										img.getHeight( ) * 2, false );
							}
						}
						msg.what = 1;
					}
					else
					{
						if( displayimage != null )
						{
							synchronized( displayimage )
							{
								displayimage.recycle( );
								displayimage = null;
								displayimage = img.copy(
										Bitmap.Config.RGB_565, true );
							}
						}
						else
						{
							displayimage = Bitmap.createBitmap( img );
						}
						msg.what = 1;
					}

					if( img != null )
					{
						/*
						 * if displayimage and img are the same bitmap, then
						 * make displayimage in another bitmap
						 */
						if( displayimage.equals( img ) )
						{
							displayimage = img.copy( Bitmap.Config.RGB_565, true );
						}
					}
				}
				handler.sendMessage( msg );
			}
		}
		catch( NullPointerException e2 )
		{
			Log.e( "WebEye_ActChannelPicker_B", "NullPointerException : ", e2 );
		}
		catch( Exception e3 )
		{
			Log.e( "WebEye_ActChannelPicker_B", "Exception : ", e3 );
		}
	}

	private void setAiData( byte[] Data )
	{
		try
		{
			if( Data != null )
			{
				if( displayAiData != null )
					displayAiData = null;
				displayAiData = new byte[Data.length];
				// displayAiData ends up referring to the caller's array, so later changes by the
				// caller are visible here.
				displayAiData = Data;
			}
			else
			{
				displayAiData = null;
			}
		}
		catch( NullPointerException e2 )
		{
			e2.printStackTrace( );
		}
		catch( ArrayIndexOutOfBoundsException e1 )
		{
			e1.printStackTrace( );
		}
		catch( Exception e3 )
		{
			e3.printStackTrace( );
		}
	}

	private void setAiDataDraw( byte[] Data )
	{
		try
		{

			// The AI overlay is drawn only for software-decoded single-channel display. Every
			// other path clears bUseAi and closes the overlay.
			if( !bUseHWDecode )										/* if HW-decoding, no AI overlay */
			{
				if( single_channel == 1 )
				{
					if( Data != null )
					{
						if( aiBindingBoxView.bAiBindingShow == true
								&& aiBindingBoxView != null )
						{
							// While zoomed, boxes would not line up with the cropped image, so the
							// overlay is closed instead.
							if( is_zoomed ){
								setAiClose( );
								return;
							}
							if( !aiBindingBoxView.bDrawImage )
								return;
							if( aiBindingBoxView.data != null )
								aiBindingBoxView.data = null;
							aiBindingBoxView.data = new byte[Data.length];
							aiBindingBoxView.data = Data;
							if( dst == null )
								aiBindingBoxView.recvInformation( null,
										display_width, display_height );
							else
								aiBindingBoxView.recvInformation( dst,
										display_width, display_height );

						}
						else
							setAiClose( );

						// bUseAi is set whenever AI data arrives, even with the overlay hidden, so
						// the AI button opens the menu rather than showing the toast.
						bUseAi = true;
					}
					else
					{
						bUseAi = false;
						setAiClose( );
					}
				}
				else
				{
					bUseAi = false;
					setAiClose( );
				}
			}
			else
			{
				bUseAi = false;
				setAiClose( );
			}
		}
		catch( NullPointerException e2 )
		{
			e2.printStackTrace( );
		}
		catch( ArrayIndexOutOfBoundsException e1 )
		{
			e1.printStackTrace( );
		}
		catch( Exception e3 )
		{
			e3.printStackTrace( );
		}
	}

	/**
	 * The close runs on the UI thread and only when the overlay is not already closed and one
	 * channel is shown.
	 */
	private void setAiClose( )
	{
		if( aiBindingBoxView != null  )
		{
			if( aiBindingBoxView.bClose == false && single_channel == 1 )
				runOnUiThread( new Runnable( )
				{
					@Override
					public void run( )
					{
						aiBindingBoxView.close( );
						closeAiMenu( );
					}
				} );
		}
	}

	private void closeAiMenu( )
	{
		if( menuAI != null )
		{
			if( menuAI.IsShow( ) )
				menuAI.close( );
		}
	}

	private void initializeAiMenu( )
	{
		if( menuAI != null )
			menuAI = null;

		// Item id 0 shows the overlay and id 1 hides it. The listener set below receives these
		// ids.
		ActionItem menu_show = new ActionItem(0, mypoint.getString( R.string.TitleAiTextShow ), null );
		ActionItem menu_close = new ActionItem(1, mypoint.getString( R.string.TitleAiTextHide ), null );

		if( menuAI == null )
			menuAI = new QuickAction( this, 1 );
		menuAI.addActionItem( menu_show );
		menuAI.addActionItem( menu_close );
		if( menuAI != null )
			menuAI.setOnActionItemClickListener( menuAI_Clicked );
	}

	public void btnAi( View v )
	{
		try
		{
			// Without AI data received, pressing the button only shows a toast.
			if( !bUseAi )
			{
				Toast.makeText(pickerContext, getString(R.string.TitleAiNotUseText), Toast.LENGTH_LONG).show();
				return;
			}
			if( aiBindingBoxView != null )
			{
				if( single_channel == 1 )
				{
					if( !menuAI.IsShow( ) )
					{
						menuAI.show( v );
					}
					else
					{
						menuAI.close( );
					}
				}
			}
		}
		catch( NullPointerException e2 )
		{
			e2.printStackTrace( );
		}
		catch( IllegalStateException e1 )
		{
			e1.printStackTrace( );
		}
		catch( Exception e )
		{
			e.printStackTrace( );
		}
	}

	private void setAiScroll( final int orientation ){
		runOnUiThread( new Thread( new Runnable( ){
			@Override
			public void run( )
			{
					// This is the scrollable overflow, content width minus viewport width. A value
					// of 0 or less means everything fits and both arrows are hidden.
					maxScrollX = aiOverlay_scroll.getChildAt( 0 ).getMeasuredWidth( ) - aiOverlay_scroll.getMeasuredWidth( );
					// After an orientation change the scroll returns to the start. Landscape
					// forces no scrolling, and the flag is cleared so this happens once.
					if( bAiOrientationChange && orientation == Configuration.ORIENTATION_LANDSCAPE )
					{
						maxScrollX = 0;
						aiOverlay_scroll.scrollTo( 0, 0 );
						bAiOrientationChange = false;
					}
					else if(bAiOrientationChange && orientation == Configuration.ORIENTATION_PORTRAIT)
					{
						maxScrollX = 10;
						aiOverlay_scroll.scrollTo( 0, 0 );
						bAiOrientationChange = false;
					}
					if( maxScrollX <= 0 ){
						if( aiLeft_arrow.getVisibility( ) == View.VISIBLE )
							aiLeft_arrow.setVisibility( View.GONE );
						if( aiRight_arrow.getVisibility( ) == View.VISIBLE )
							aiRight_arrow.setVisibility( View.GONE );
						return;
					}
					// The left arrow is hidden at the start and the right arrow at the end. In
					// between, both are shown.
					if( aiOverlay_scroll.getScrollX( ) == 0 ){
						if( aiLeft_arrow.getVisibility( ) == View.VISIBLE )
							aiLeft_arrow.setVisibility( View.GONE );
						if( aiRight_arrow.getVisibility( ) == View.GONE )
							aiRight_arrow.setVisibility( View.VISIBLE );
					}
					else if( aiOverlay_scroll.getScrollX() == maxScrollX ){
						if( aiLeft_arrow.getVisibility( ) == View.GONE )
							aiLeft_arrow.setVisibility( View.VISIBLE );
						if( aiRight_arrow.getVisibility( ) == View.VISIBLE )
							aiRight_arrow.setVisibility( View.GONE );
					}
					else {
						if( aiLeft_arrow.getVisibility( ) == View.GONE )
							aiLeft_arrow.setVisibility( View.VISIBLE );
						if( aiRight_arrow.getVisibility( ) == View.GONE )
							aiRight_arrow.setVisibility( View.VISIBLE );
				}
			}
		} ) );
	}

	private void bitmapResolution( int index )
	{
		int idx = 0;
		int resolution = 0;
		try
		{
			idx = index;
			// The index is clamped into the page. For example, index 5 with 4 per page uses slot
			// 3. With 0 per page, the result is slot 0.
			if( idx >= cnt_channel_onepage )
				idx = cnt_channel_onepage - 1;
			if( idx < 0 )
				idx = 0;
			// layerlive Object link
			if( idx >= 0 )
			{
				// Resolution Setting
				if( layerliveCtrl != null
						&& layerliveCtrl[idx] != null
						&& layerliveCtrl[idx].resolutionlist_ratio != null )
				{
					if( layerliveCtrl[idx].ch_streamlist != null
							&& layerliveCtrl[idx].ch_streamlist.size( ) > 0 )
					{
						// The resolution code comes from the channel's stream list when it has
						// one, otherwise from streams. Both are indexed by stream_num.
						resolution = Integer.parseInt( layerliveCtrl[idx].ch_streamlist.get( stream_num ).first );
					}
					else
					{
						if( streams[stream_num] != null )
							resolution = (int) streams[stream_num].resolution;
					}
					if(  layerliveCtrl[idx].resolutionlist != null
							&& layerliveCtrl[idx].resolutionlist.size( ) > 0 )
					{
						// resolutionlist and resolutionlist_ratio are read as parallel lists. The
						// last entry matching the code sets the ratio.
						for( int i = 0 ; i < layerliveCtrl[idx].resolutionlist_ratio.size( ) ;i++ ){
							if( resolution == Integer.parseInt( layerliveCtrl[idx].resolutionlist.get( i ).second ) )
							{
								ratioCX[idx] = Integer.parseInt(
										layerliveCtrl[idx].resolutionlist_ratio
										.get( i ).first );
								ratioCY[idx] = Integer.parseInt(
										layerliveCtrl[idx].resolutionlist_ratio
												.get( i ).second );
							}
						}
					}
				}
			}
		}
		catch( ArrayIndexOutOfBoundsException err )
		{
			err.printStackTrace( );
		}
		catch( IndexOutOfBoundsException err )
		{
			err.printStackTrace( );
		}
		catch( Exception err )
		{
			err.printStackTrace( );
		}
	}
}
