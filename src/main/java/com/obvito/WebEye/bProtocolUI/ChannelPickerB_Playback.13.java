package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.Controller;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MyGridItemAdapter;
import com.obvito.WebEye.PlaybackInterface;
import com.obvito.WebEye.QuickAction;
import com.obvito.WebEye.R;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.WebEye;
import com.obvito.WebEye.bProtocol.LayerPlaybackParser;
import com.obvito.WebEye.gsCalendarDlg;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChannelPickerB_Playback extends Activity implements PlaybackInterface,DialogInterface.OnDismissListener,SurfaceHolder.Callback,LifecycleEventObserver{
    ChannelPickerB_Playback mypoint = this;

    private ImageButton btnCol1,btnCol2,btnCol3,btnCol4;
    private LayerPlaybackParser layerPlaybackCtrl;
    private Toast mToast;

	private int channel_enable = 0;
	private int channel_picker = 0;

    private boolean single_load = false;
    private int[] signalFlag = null;

	JWebEyeParm parm;
    private Bitmap image;

    MyGridItemAdapter gia;

    private Bitmap novideo_text;
    private Bitmap scaled_l2oading;

    private int sound_id = -1;
    private static SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

	private long img_time;

    //for sub view
    private boolean is_sub_view = false;

    private QuickAction menuDivision;

    private int current_channel_number;
    int cnt_channel_onepage = 0;

	boolean isCalenderOn;
	int play_mode;
	Dialog tempDialog;

    public Calendar playback_time;
    public Calendar playback_time_temp;

    boolean autoCalendarRefresh;
    
    private boolean bOsd;

    private Button  btnDivisionMenu;


    //hw_decode
    private TextureView[] hwVideoView;
    private TextView[] hwVideoSpace;
    private ImageView[] hwVideoimageView;
    private ImageView imgview_single;
    private int curDivIndex;
    private boolean[] bvideoDraw;
    private FrameLayout.LayoutParams param;
    int nCheck = 0;
    
    private int hw_currOnepageCount = 0;

    /**
     * Disconnects playback before any branch, so channel_picker 2 also drops the stream even
     * though it stays on this screen.
     */
    public void btnBottom4(View v) throws IOException {
        if( layerPlaybackCtrl != null ) {
            layerPlaybackCtrl.onDisconnect();
            layerPlaybackCtrl = null;
        }

        if(this.channel_picker == 2){
            Toast.makeText(getApplicationContext(), getString(R.string.unsupporting_returning), Toast.LENGTH_LONG).show();
            return;
        }
        audioOnCheck(true);

        // Mode 100 hands the current connection parameters to ChannelPickerB_Single and closes
        // this activity; port and cnt_channel travel as strings.
        if(this.channel_picker == 100){
            Intent intent = null;

            if(parm.win_dvr==3){
                intent = new Intent(mypoint, ChannelPickerB_Single.class);
            }
            intent.putExtra("bssluse", parm.bSSL);
            intent.putExtra("add_alias", parm.alias);
            intent.putExtra("add_ip", parm.address);
			intent.putExtra("add_port", Integer.toString(parm.port));
			intent.putExtra("add_id", parm.username);
			intent.putExtra("add_pw", parm.password);
            intent.putExtra("win_dvr", parm.win_dvr);
            intent.putExtra("add_serial", parm.serial);
            intent.putExtra("channelNum", parm.channelNum);
            intent.putExtra("channel_enable", this.channel_enable);
            intent.putExtra("cnt_channel", Integer.toString(parm.cnt_channel));
            intent.putExtra("channel_picker", 100);
            if(parm.magicNum != null){
                intent.putExtra("add_magic", parm.magicNum);
            }else{
            	WebEye.NSLog.w("Listener", "magic number is null");
            }
            startActivity(intent);
            finish();
        }
        else if(this.channel_picker == 1 || this.channel_picker == 3){
            onBackPressed();
        }
    }

    public void btnBottom5(View v) {

        // img_time is 0 while loading, positive once playback time is known, and negative when
        // there is none.
        if(img_time==0){
            Utility.showWebEyeToast(mypoint, getString(R.string.loading));
            return;
        }
        if(img_time > 0) {
			// The calendar needs at least one log entry to mark, so an empty log stops here.
			if(layerPlaybackCtrl.monLog.size() == 0){
				Utility.showWebEyeToast(mypoint, getString(R.string.empty_pb_log));
				return;
			}
            int x = -1;
            int y = -1;
            // Below API 17 x and y stay -1, so the dialog receives -101, -101.
            if (Build.VERSION.SDK_INT >= 17) {
                DisplayMetrics display = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(display);
                int w_height;
                int w_width;
                int scr_height = display.heightPixels;
                int scr_width = display.widthPixels;
                // getMetrics gave the usable area without system bars; getRealMetrics overwrites
                // the same object with the full screen, so the difference is the bar size.
                getWindowManager().getDefaultDisplay().getRealMetrics(display);
                w_height = display.heightPixels;
                w_width = display.widthPixels;

					// shrink the calendar by the size of the system bars
					if(w_height != scr_height || w_width != scr_width) {
						int window_height = w_height-scr_height;
						int window_width = w_width-scr_width;
						
						// A zero width difference means the bars take height only. For example, a
						// real 1080x2340 screen with 1080x2214 usable gives 126, so x = 1080 - 63
						// = 1017 and y = 2214 - 126 = 2088, and the dialog gets 917, 1988.
						if(window_width == 0) {
							x = scr_width - (window_height/2);
							y = scr_height - window_height;
						}
						else {
							x = scr_width - (window_width/2);
							y = scr_height - window_width;
						}
					}                
            }
            // Reset so that onDismiss accepts the next date choice.
            nCheck = 0;
            Dialog dlg = new gsCalendarDlg(this, this.layerPlaybackCtrl.monLog, x -100, y -100);
			dlg.setOnDismissListener(mypoint);
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					// A cancel during an automatic refresh keeps the calendar flagged as open and
					// clears the refresh flag once.
					if(!autoCalendarRefresh) {
						isCalenderOn = false;
					}
						else {
							autoCalendarRefresh = false;
						}
					}
				});
			dlg.show();
			tempDialog = dlg;
			isCalenderOn = true;
        }else{
            Utility.showWebEyeToast(mypoint, getString(R.string.empty_playtime));
        }
    }

	@SuppressWarnings("deprecation")
    private String createExternalStoragePublicPicture(boolean bShowToast) {
	    // Create a path where we will place our picture in the user's
	    // public pictures directory.
	    File path = Environment.getExternalStoragePublicDirectory(
	            Environment.DIRECTORY_PICTURES);
	    // Twelve digits, to the second, so names differ only when captures of one channel are a
	    // second or more apart.
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
	   
	    Date date = new Date();
	    StringBuffer sbDate = new StringBuffer();
	    FieldPosition fp = new FieldPosition(0);
	    
	    dateFormat.format(date, sbDate, fp);
	    
	    String filename = "";
	    
	    // win_dvr 0 names the file by address; any other value uses the alias.
	    if(this.parm.win_dvr == 0) {
	    	filename = this.parm.address.trim() + "_Ch" + this.parm.channelNum + "_" + sbDate.toString() + ".jpg";
	    }
	    else {
	    	filename = this.parm.alias.trim() + "_Ch" + this.parm.channelNum + "_" + sbDate.toString() + ".jpg";
	    }
	    File getValue =  new File(path.getAbsolutePath() + "/"+mypoint.getString(R.string.app_name));
	    path.mkdirs();
	    getValue.mkdir();
	    File file = new File(getValue, filename);
		
	    try {
	    	FileOutputStream fout = new FileOutputStream(file);
	    	BufferedOutputStream bos = new BufferedOutputStream(fout);
	    	try {
	    		// Holds the bitmap's monitor for the whole encode, so other code synchronizing on
	    		// the same bitmap cannot swap it mid-write.
	    		synchronized(image){
		            int nWidth = image.getWidth();
		            int nHeight = image.getHeight();
		            boolean isResize = false;
		            // Aspect correction: a frame more than twice as wide as tall gets double
		            // height (704x240 saves as 704x480), and a frame taller than wide gets double
		            // width (352x576 saves as 704x576). Once the height is doubled the width is
		            // still the larger side, so at most one branch applies.
		            if(nWidth > nHeight *2 )
		            {
		            	nHeight = nHeight *2;
		            	isResize = true;
		            }
		            if(nWidth < nHeight )
		            {
		            	nWidth =nWidth * 2;
		            	isResize = true;
		            }
		            // Save a resized picture
		            if (isResize == true) {
		            	Bitmap resized = Bitmap.createScaledBitmap(image, nWidth, nHeight, true);
		            	resized.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		            }
		            else {
		            	image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		            }
		            bos.flush();
		            bos.close();
					if(bShowToast){
						pool.play(sound_id, 1, 1, 0, 0, 1);
						String toast_message = getString(R.string.The_screen_is_saved_in_the_photo_album)+"\n"+getValue;
						Toast.makeText(getApplicationContext(), toast_message, Toast.LENGTH_LONG).show();
					}

                    // Both the broadcast and the scanner connection are used so that the gallery
                    // indexes the new file.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    MediaScannerConnection.scanFile(this, new String[] { file.getAbsolutePath() }, null,new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
			    }
			} catch (Exception e) {
					// The outer catch covers failure to open the file. Either way the path is
					// returned, even if nothing was written.
					Log.e("WebEye_ActChannelPicker_PB", "Exception : ", e);
	                bos.close();
			}
	    } catch (IOException e) {
	    	WebEye.NSLog.w("ExternalStorage", "Error writing " + file, e);
	    }

	    return file.toString();
	}

	@SuppressWarnings("deprecation")
    private String createExternalStoragePublicPicture_Multi(boolean bShowToast, JWebEyeParm curparm, int idx) {
	    // Create a path where we will place our picture in the user's
	    // public pictures directory.
	    File path = Environment.getExternalStoragePublicDirectory(
	            Environment.DIRECTORY_PICTURES);
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
	   
	    Date date = new Date();
	    StringBuffer sbDate = new StringBuffer();
	    FieldPosition fp = new FieldPosition(0);
	    
	    dateFormat.format(date, sbDate, fp);
	    
	    String filename = "";
	    
	    if(curparm.win_dvr == 0) {
	    	filename = curparm.address.trim() + "_Ch" + curparm.channelNum + "_" + sbDate.toString() + ".jpg";
	    }
	    else {
	    	filename = curparm.alias.trim() + "_Ch" + curparm.channelNum + "_" + sbDate.toString() + ".jpg";
	    }
	    File getValue =  new File(path.getAbsolutePath() + "/"+mypoint.getString(R.string.app_name));
	    path.mkdirs();
	    getValue.mkdir();
	    File file = new File(getValue, filename);
		
	    try {
	    	FileOutputStream fout = new FileOutputStream(file);
	    	BufferedOutputStream bos = new BufferedOutputStream(fout);
	    	try {
	    		synchronized(gia.myImage[idx]){
		            int nWidth = gia.myImage[idx].getWidth();
		            int nHeight = gia.myImage[idx].getHeight();
		            boolean isResize = false;
		            if(nWidth > nHeight *2 )
		            {
		            	nHeight = nHeight *2;
		            	isResize = true;
		            }
		            if(nWidth < nHeight )
		            {
		            	nWidth =nWidth * 2;
		            	isResize = true;
		            }
		            // Save a resized picture
		            if (isResize == true) {
		            	Bitmap resized = Bitmap.createScaledBitmap(gia.myImage[idx], nWidth, nHeight, true);
		            	resized.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		            }
		            else {
		            	gia.myImage[idx].compress(Bitmap.CompressFormat.JPEG, 100, bos);
		            }
		            bos.flush();
		            bos.close();
					if(bShowToast){
						pool.play(sound_id, 1, 1, 0, 0, 1);
						String toast_message = getString(R.string.The_screen_is_saved_in_the_photo_album)+"\n"+getValue;

                        // One Toast is reused, so saves of several channels update a single
                        // message rather than stacking.
                        if(mToast == null) {
                            mToast = Toast.makeText(getApplicationContext(), toast_message + (int) 0, Toast.LENGTH_LONG);
                        }

                        // only the last channel of the page shows the toast
                        mToast.setText(toast_message + " " + curparm.channelNum + " / " + this.cnt_channel_onepage);
                        if(curparm.channelNum == this.cnt_channel_onepage) {
                            mToast.show();
                        }
                    }

                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    MediaScannerConnection.scanFile(this, new String[] { file.getAbsolutePath() }, null,new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
			    }
			} catch (Exception e) {
					Log.e("WebEye_ActChannelPicker_PB", "Exception : ", e);
	                bos.close();
			}
	    } catch (IOException e) {
	    	WebEye.NSLog.w("ExternalStorage", "Error writing " + file, e);
	    }

	    return file.toString();
	}    

	@SuppressWarnings("deprecation")
    private String createExternalStoragePublicPicture_Multi_Texture(boolean bShowToast, JWebEyeParm curparm, int idx) {
		// Create a path where we will place our picture in the user's
		// public pictures directory.
		File path = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
		
		Date date = new Date();
		StringBuffer sbDate = new StringBuffer();
		FieldPosition fp = new FieldPosition(0);
		
		dateFormat.format(date, sbDate, fp);
		
		String filename = "";
		
		if(curparm.win_dvr == 0) {
			filename = curparm.address.trim() + "_Ch" + curparm.channelNum + "_" + sbDate.toString() + ".jpg";
		}
		else {
			filename = curparm.alias.trim() + "_Ch" + curparm.channelNum + "_" + sbDate.toString() + ".jpg";
		}
		File getValue =  new File(path.getAbsolutePath() + "/"+mypoint.getString(R.string.app_name));
		path.mkdirs();
		getValue.mkdir();
		File file = new File(getValue, filename);
	    
		// getBitmap takes the texture's current frame; the copy is what gets encoded.
		Bitmap tempbmp = Bitmap.createBitmap(this.hwVideoView[idx].getBitmap());
		try {
			FileOutputStream fout = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fout);
			try {
				synchronized(tempbmp){
					int nWidth = tempbmp.getWidth();
					int nHeight = tempbmp.getHeight();
					boolean isResize = false;
					if(nWidth > nHeight *2 )
					{
						nHeight = nHeight *2;
						isResize = true;
					}
					if(nWidth < nHeight )
					{
						nWidth =nWidth * 2;
						isResize = true;
					}
					// Save a resized picture
					if (isResize == true) {
						Bitmap resized = Bitmap.createScaledBitmap(tempbmp, nWidth, nHeight, true);
						resized.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					}
					else {
						tempbmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					}
					bos.flush();
					bos.close();
					if(bShowToast){
						pool.play(sound_id, 1, 1, 0, 0, 1);
						String toast_message = getString(R.string.The_screen_is_saved_in_the_photo_album)+"\n"+getValue;
						
						if(mToast == null) {
							mToast = Toast.makeText(getApplicationContext(), toast_message + (int) 0, Toast.LENGTH_LONG);
						}

						// Pages are zero-based. With page 1 and 4 channels per page this gives
						// channels 5~8, and the toast shows only when channel 8 is saved.
						int startCH = this.curDivIndex * this.hw_currOnepageCount;
						mToast.setText(toast_message + " " + getString(R.string.Channel_) + " " + (startCH + 1) + "~" + (this.hw_currOnepageCount + startCH));
						if(curparm.channelNum == (startCH + this.hw_currOnepageCount)) {
							mToast.show();
						}
					}
	
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
					MediaScannerConnection.scanFile(this, new String[] { file.getAbsolutePath() }, null,new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
						}
					});
				}
			} catch (Exception e) {
					Log.e("WebEye_ActChannelPicker_PB", "Exception : ", e);
					bos.close();
			}
		} catch (IOException e) {
			WebEye.NSLog.w("ExternalStorage", "Error writing " + file, e);
		}
	
	    return file.toString();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		
		gsCalendarDlg gsDlg = (gsCalendarDlg)dialog;
		gsDlg.getTime();
		int flag = gsDlg.getSelect();

		Calendar cal = gsDlg.getCalendar();
		
		if(flag == 1) {
			// nCheck guards against handling the same date selection twice before the time picker
			// resets it.
			if (nCheck != 0) return;
			
			nCheck = 1;
			// The deprecated Date constructor takes year minus 1900. The temp value keeps the
			// chosen date with the previous hour and minute so that the time picker opens on them.
			Date time = new Date(cal.get(Calendar.YEAR)-1900, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), this.playback_time.get(Calendar.HOUR_OF_DAY), this.playback_time.get(Calendar.MINUTE));
			// playback_time becomes midnight of the chosen date.
			Date time2 = new Date(cal.get(Calendar.YEAR)-1900, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			
            this.playback_time_temp.setTime(time);
			this.playback_time.setTime(time2);
			Log.e("WebEye_ActChannelPicker_PB", "onTime TIME = " + this.playback_time.getTimeInMillis());
			// open the time picker
			showDialog(2);
		}
		gsDlg.cancel();
		isCalenderOn = false;
		tempDialog = null;
	}

	private void drawL2oading(SurfaceHolder mHolder, Canvas canvas,JWebEyeParm parameter){
		WebEye.NSLog.d("WebEye_ActChannelPicker_PB", "drawL2oading()");
		// single_load is cleared only when the loading bitmap actually drew.
		if(scaled_l2oading != null && !scaled_l2oading.isRecycled()){
			synchronized(scaled_l2oading){
				this.setBitmapSingle(scaled_l2oading,mHolder,canvas,parameter);
				single_load = false;
			}
		}
	}

    public void singleDrawNovideo() {
        try {
            Bitmap drawBmp = null;
            // With one channel, the no-video image is drawn only if that channel's signal flag is
            // 1. Otherwise drawBmp stays null and the view is cleared.
            if (Controller.current_channel_count == 1) {
                // current_channel_number is 1-based.
                if (signalFlag[current_channel_number - 1] == 1) {
                    drawBmp = Bitmap.createScaledBitmap(novideo_text, novideo_text.getWidth(), novideo_text.getHeight(), false);
                }
            }else drawBmp = Bitmap.createScaledBitmap(novideo_text, novideo_text.getWidth(), novideo_text.getHeight(), false);

            if(this.imgview_single.getVisibility() == View.GONE) {
                this.imgview_single.setVisibility(View.VISIBLE);
            }

            this.imgview_single.setImageBitmap(drawBmp);
        } catch ( Exception e) {
            Log.e("WebEye_ActChannelPicker_PB", "creating bitmap image failed", e);
        }
    }

    /**
     * ch is 1-based, and values of 0 or below are ignored. Codes 1-3 show the no-video overlay;
     * any other code hides it.
     */
    public void hwdecodeNovideo(int ch, int code){
        if(ch <= 0)	return;
        int textsize = (int) this.hwVideoSpace[0].getTextSize();
        TextureView textureView = this.hwVideoView[ch-1];
        ImageView imgview = this.hwVideoimageView[ch-1];

        // The shared layout params are recomputed only while video was drawing. The overlay starts
        // below the label text plus 5 pixels, so the channel caption stays visible.
        if(bvideoDraw[ch-1]) {
            param.width = (int)textureView.getWidth();
            param.height = (int)textureView.getHeight()-(textsize+5);
            param.topMargin = textsize +5;
        }
		if(textureView != null){
			switch(code){
				case 1:
				case 2:
				case 3:
					if(imgview.getVisibility() == View.INVISIBLE) {
						imgview.setVisibility(View.VISIBLE);
					}
					imgview.setScaleType(ImageView.ScaleType.FIT_XY);
					imgview.setLayoutParams(param);
					// Cleared so that the next call keeps the current params instead of measuring
					// again.
					bvideoDraw[ch-1] = false;
					imgview.setImageBitmap(novideo_text);
				break;
				default:
					if(imgview.getVisibility() == View.VISIBLE) {
						imgview.setVisibility(View.INVISIBLE);
					}
					bvideoDraw[ch-1] = false;
				break;
			}
		}
    }

	public void btnLog(View v){
		is_sub_view = true;
        showDialog(0);
	}

    public void btnOsd(View v){
        if(this.bOsd) {
            this.bOsd = false;
        }
        else {
            this.bOsd = true;            
        }
    }

    /**
     * Both dialogs relabel the positive button when it exists, since it can be null before the
     * dialog is first shown. Both reset nCheck so that a later calendar choice is handled.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if(id == 1) {
			DatePickerDialog dateDlg = (DatePickerDialog)dialog;
			if(dateDlg.getButton(DatePickerDialog.BUTTON_POSITIVE) != null) {
				dateDlg.getButton(DatePickerDialog.BUTTON_POSITIVE).setText(getString(R.string.time_picker_save));
			}
			nCheck = 0;
			// Id 1 is the date picker, preloaded from playback_time.
			dateDlg.updateDate(this.playback_time.get(Calendar.YEAR), this.playback_time.get(Calendar.MONTH), this.playback_time.get(Calendar.DAY_OF_MONTH));			
		}
		else if(id == 2){
			TimePickerDialog timeDial = (TimePickerDialog)dialog;
			if(timeDial.getButton(TimePickerDialog.BUTTON_POSITIVE) != null) {
				timeDial.getButton(TimePickerDialog.BUTTON_POSITIVE).setText(getString(R.string.time_picker_save));
			}
			
			nCheck = 0;
			
			// Id 2 is the time picker, preloaded from the hour and minute kept in
			// playback_time_temp.
			timeDial.updateTime(this.playback_time_temp.get(Calendar.HOUR_OF_DAY), this.playback_time_temp.get(Calendar.MINUTE));
		}
	}

	private void setupBottomButtonLayout() {
		btnCol1.setImageResource(R.drawable.dis_one);
		btnCol2.setImageResource(R.drawable.dis_four);
		btnCol3.setImageResource(R.drawable.dis_nine);
        btnCol4.setImageResource(R.drawable.dis_sixteen);
        // The one-division button and the division menu button are hidden; the four, nine and
        // sixteen buttons are shown.
        btnCol1.setVisibility( View.GONE);
        btnCol2.setVisibility( View.VISIBLE);
        btnCol3.setVisibility( View.VISIBLE);
        btnCol4.setVisibility( View.VISIBLE);
        btnDivisionMenu.setVisibility(View.GONE);
        Initialize4DivisionMenu();
    }

	public void btnDivision(View v)
	{
		try{
			// The first tap only builds the menu; later taps toggle it open or closed.
			if(menuDivision != null ) {
				if(menuDivision.IsShow() == false) {
					menuDivision.show(v);
				}
				else {
					menuDivision.close();
				}
			}
			else {
				Initialize4DivisionMenu();
			}
        }
		catch (Exception e){

        }
    }

}
