package com.obvito.WebEye;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChannelPicker_MartEye extends Activity implements MonitorInterface {
	public MonitorNetCtrl[] MonCtrl;
	int cur_page = 0;
	int cnt_channel_onepage = 0;
	int cnt_channel;
	ChannelPicker_MartEye mypoint = this;
	private int channel_enable = 0;
	private int channel_picker = 0;
	private int single_channel = 0;
	private StreamInfo[] streams = null;
	private boolean single_load = false;
	public JWebEyeParm[] eachParm;
	JWebEyeParm parm;
	private static SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC,0);// soundpool
	private int sound_id = -1;// SoundPool sound id

	private boolean bStreamChanged = false;
	private boolean bLandscape = false;
	private Toast mToast;
	private int current_channel_number;
	private int curDivIndex;
	private int stream_num;
	private TextView[] hwVideoChText;
	private TextureView[] hwVideoView;
	private int hw_columnCount;
	private int hw_maxOnepageCount;
	private int hw_currOnepageCount;

	public void setStreamInfoHandle(StreamInfo[] s, int length, int channel) {
		try {

			// Once a stream list is held and bStreamChanged is set, later calls are ignored and
			// the first list stays in use.
			if (this.streams != null && bStreamChanged == true)
				return;

			this.streams = s;

			int idx = 0, maxWidth = -1, low_resolution = -1;
			String low, high;
			single_load = false;
			int page_channel;
			// Single-channel mode: page_channel is the 1-based slot on the current page, capped at
			// cnt_channel_onepage and forced to 1 when negative.
			if (single_channel == 1) {
				page_channel = current_channel_number;
				if (cur_page > 0) {
					page_channel = page_channel - (cur_page * cnt_channel_onepage);
				}
				if (page_channel >= cnt_channel_onepage) {
					page_channel = cnt_channel_onepage;
				}
  
				if( page_channel < 0 )
					page_channel=1; 
				if (MonCtrl[page_channel - 1] == null)
					return;
 
				// Among encoding type 6 streams, playbackstream1 ends as the highest resolution.
				// Every stream also passes the second test, so playbackstream2 is always the last
				// type 6 stream in the array. For example, 1920 then 640 gives 1920/640, while 640
				// then 1920 gives 1920/1920.
				for (idx = 0; idx < streams.length; idx++) {
					if (streams[idx] != null) {
 
						if (streams[idx].encoding_type == 6) {
 
							if (streams[idx].resolution > maxWidth) {
								parm.playbackstream1 = streams[idx];
								maxWidth = streams[idx].resolution;
							}
							if (streams[idx].resolution <= maxWidth) {
								parm.playbackstream2 = streams[idx];
								low_resolution = streams[idx].resolution;
							}
						}
					}
				}

				// Matches each resolution, as a decimal string, against the pair's second value
				// and takes its first value as the stream name. With no type 6 stream both strings
				// are "-1".
				if (MonCtrl[page_channel - 1].isResolutionMap == 1) {
					high = "" + maxWidth;
					low = "" + low_resolution;
					for (int i = 0; i < MonCtrl[page_channel - 1].resolutionlist.size(); i++) {
						if (MonCtrl[page_channel - 1].resolutionlist.get(i).second.equalsIgnoreCase(high)) {
							parm.playbackstream1.stream_name = MonCtrl[page_channel - 1].resolutionlist.get(i).first;
						}
						if (MonCtrl[page_channel - 1].resolutionlist.get(i).second.equalsIgnoreCase(low)) {
							parm.playbackstream2.stream_name = MonCtrl[page_channel - 1].resolutionlist.get(i).first;
						}
					}
				}

				// With one or two streams, a nLiveResolution of 2 or past the end falls back to
				// the last stream and shows MsgNoJpeg. With three or more, nLiveResolution is used
				// as the index unchecked.
				if (streams.length <= 2) {
					if (nLiveResolution == 2 || streams.length <= nLiveResolution) {
						stream_num = streams.length - 1;
						parm.setStreamInfo(streams[streams.length - 1]);
						Toast.makeText(mypoint, getResources().getString(R.string.MsgNoJpeg), Toast.LENGTH_SHORT).show();
					} else {
						stream_num = nLiveResolution;
						parm.setStreamInfo(streams[stream_num]);
					}
				} else {
					stream_num = nLiveResolution;
					parm.setStreamInfo(streams[stream_num]);
				}
				MonCtrl[page_channel - 1].startService(parm);
			} else {
				// channel is 1-based. With hardware decoding the slot wraps by page size, e.g.
				// channel 7 with 4 per page gives 6 % 4 = 2. Otherwise the page offset is
				// subtracted, e.g. page 1 gives 6 - 4 = 2.
				int parmIdx = channel - 1;
				int ctrlIdx;
				if (bUseHWDecode) {
					ctrlIdx = parmIdx % (cnt_channel_onepage);
				} else {
					ctrlIdx = parmIdx - (cur_page * cnt_channel_onepage);
				}

				// Clamps the slot to 0..cnt_channel_onepage-1 before MonCtrl is indexed.
				if (ctrlIdx >= cnt_channel_onepage) {
					ctrlIdx = cnt_channel_onepage - 1;
				}

				if (ctrlIdx < 0)
					ctrlIdx = 0;

				if (MonCtrl[ctrlIdx] == null)
					return;

				if (s != null) {
					for (idx = 0; idx < streams.length; idx++) {
						if (streams[idx] != null) {
							if (streams[idx].encoding_type == 6) {

								if (streams[idx].resolution > maxWidth) {
									parm.playbackstream1 = streams[idx];
									maxWidth = streams[idx].resolution;
								}
								if (streams[idx].resolution <= maxWidth) {
									parm.playbackstream2 = streams[idx];
									low_resolution = streams[idx].resolution;
								}
							}
						}
					}

					if (MonCtrl[ctrlIdx].isResolutionMap == 1) {
						high = "" + maxWidth;
						low = "" + low_resolution;
						for (int i = 0; i < MonCtrl[ctrlIdx].resolutionlist.size(); i++) {
							if (MonCtrl[ctrlIdx].resolutionlist.get(i).second.equalsIgnoreCase(high)) {
								parm.playbackstream1.stream_name = MonCtrl[ctrlIdx].resolutionlist.get(i).first;
							}
							if (MonCtrl[ctrlIdx].resolutionlist.get(i).second.equalsIgnoreCase(low)) {
								parm.playbackstream2.stream_name = MonCtrl[ctrlIdx].resolutionlist.get(i).first;
							}
						}
					}
					// index of the first stream with encoding type 3, or -1 if none
					idx = -1;
					for (int i = 0; i < streams.length; i++) {
						if (streams[i] != null) {
							if (streams[i].encoding_type == 3) {
								idx = i;
								break;
							}
						}
					}
					// With TextureView, a list without a type 3 stream plays the last stream. A
					// list with any type 3 stream plays index 1, whatever idx was found.
					if (bUseTextureView) {

						if (idx == -1) {
							eachParm[parmIdx].setStreamInfo(streams[streams.length - 1]);
							MonCtrl[ctrlIdx].startService(eachParm[parmIdx]);

						} else {
							eachParm[parmIdx].setStreamInfo(streams[1]);
							MonCtrl[ctrlIdx].startService(eachParm[parmIdx]);
						}
						return;
					}
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Snapshots every channel of the current division. count is the 0-based index of its first
	 * channel.
	 */
	public void btnBottomShot(View layout) {
		try {
			int pageCount = hw_currOnepageCount;
			int count = curDivIndex * pageCount;
			if (pageCount > cnt_channel_onepage)
				pageCount = cnt_channel_onepage;
			// View slots are laid out four per row, and only the first hw_columnCount of each row
			// show a channel. Slot i therefore maps back past the unused slots. For example, with
			// 2 columns slot 5 reads eachParm[count + 3]. The loop stops at the first index beyond
			// eachParm, so a short last page saves only real channels.
			for (int i = 0; i < hw_maxOnepageCount; i++) {
				int k = (count + i) % pageCount;
				if (eachParm.length <= (count + i) || k < 0 || k >= pageCount)
					return;

				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					if (hw_columnCount == 1) {
						if (i + 1 == 1)
							createExternalStoragePublicPicture_Multi_Texture(true, eachParm[count + i], i);
						if (i + 1 == 2)
							createExternalStoragePublicPicture_Multi_Texture(true, eachParm[count + i], 4);
					} else if (hw_columnCount == 2) {
						if (i + 1 == 1 || i + 1 == 2)
							createExternalStoragePublicPicture_Multi_Texture(true, eachParm[count + i], i);
						if (i + 1 == 5 || i + 1 == 6)
							createExternalStoragePublicPicture_Multi_Texture(true, eachParm[count + i - 2], i);
						if (i + 1 == 9 || i + 1 == 10)
							createExternalStoragePublicPicture_Multi_Texture(true, eachParm[count + i - 4], i);
						if (i + 1 == 13 || i + 1 == 14)
							createExternalStoragePublicPicture_Multi_Texture(true, eachParm[count + i - 6], i);

					}
				} else {
					if (hw_columnCount == 2) {
						if (i + 1 == 1 || i + 1 == 2)
							createExternalStoragePublicPicture_Multi_Texture(true, eachParm[count + i], i);
						if (i + 1 == 5 || i + 1 == 6)
							createExternalStoragePublicPicture_Multi_Texture(true, eachParm[count + i - 2], i);
					} else if (hw_columnCount == 3) {
						if (i + 1 == 1 || i + 1 == 2 || i + 1 == 3)
							createExternalStoragePublicPicture_Multi_Texture(true, eachParm[count + i], i);
						if (i + 1 == 5 || i + 1 == 6 || i + 1 == 7)
							createExternalStoragePublicPicture_Multi_Texture(true, eachParm[count + i - 1], i);
						if (i + 1 == 9 || i + 1 == 10 || i + 1 == 11)
							createExternalStoragePublicPicture_Multi_Texture(true, eachParm[count + i - 2], i);
					} else if (hw_columnCount == 4) {
						createExternalStoragePublicPicture_Multi_Texture(true, eachParm[count + i], i);

					}
				}
			}
		} catch (IllegalStateException e) {

		} catch (ArithmeticException a) {

		} catch (ArrayIndexOutOfBoundsException arrOut) {

		}
	}
	  
	private Button btnPlayback;
	public void btnPlayback(View v){   
		// A magicNum whose second byte is 0x10 shows ipcam_pb instead of opening playback.
		if(parm.magicNum!=null && parm.magicNum[1] == (byte)0x10){
			Toast.makeText(getApplicationContext(), R.string.ipcam_pb, Toast.LENGTH_LONG ).show();
		}else{
			Intent intent = new Intent(ChannelPicker_MartEye.this, ChannelPicker_MartEye_Playback.class);		 
			intent.putExtra("bssluse",parm.bSSL);
			intent.putExtra("add_alias", parm.alias);
			intent.putExtra("add_ip", parm.address);
			intent.putExtra("add_port", Integer.toString(parm.port));
			intent.putExtra("add_id", parm.username);
			intent.putExtra("add_pw", parm.password);
			intent.putExtra("win_dvr", parm.win_dvr);
			intent.putExtra("add_serial", parm.serial);
			intent.putExtra("cnt_channel", Integer.toString(cnt_channel));
			intent.putExtra("channel_enable", channel_enable);
			intent.putExtra("channel_picker",  channel_picker);
			intent.putExtra("bLandScape",bLandscape);
			intent.putExtra("channelNum", parm.channelNum);
			
			Bundle b = new Bundle();
			b.putParcelable("playbackStream1", parm.playbackstream1);
			b.putParcelable("playbackStream2", parm.playbackstream2);
			intent.putExtra("bundle", b);
			if(parm.magicNum!=null){			
				intent.putExtra("add_magic",  parm.magicNum );	
			}else{
				Log.w("Listener","magic number is null"); 
			}
			// Reuses an existing playback activity on top instead of stacking another one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
			startActivityForResult(intent, 9999); 
		}
	}
	
	/**
	 * Saves the TextureView in slot jpeg_changel as a JPEG under Pictures/<app_name> and returns
	 * the path, even when writing failed.
	 */
	private String createExternalStoragePublicPicture_Multi_Texture(boolean bTotal,
			JWebEyeParm parm, int jpeg_changel) {
		// Create a path where we will place our picture in the user's
		// public pictures directory.
		File path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		// Second-resolution timestamp, so two shots of one channel within the same second share a
		// name and the later overwrites the earlier.
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		Date curDate = new Date();
		StringBuffer sb = new StringBuffer();
		sdf.format(curDate, sb, new FieldPosition(0));

		String snapShotFile;
		// win_dvr 0 names the file by address, any other value by alias.
		if(parm.win_dvr == 0){
			snapShotFile = parm.address.trim()+"_Ch"+ parm.channelNum+"_"+
				sb.toString()+".jpg";
		}else{
			snapShotFile = parm.alias.trim()+"_Ch"+ parm.channelNum+"_"+
					sb.toString()+".jpg";
		}

		File dir = new File(path.getAbsolutePath() + "/"+mypoint.getString(R.string.app_name));
		path.mkdirs();
		
		dir.mkdir(); 
		File file = new File(dir,snapShotFile);

		Bitmap bt = Bitmap.createBitmap(hwVideoView[jpeg_changel].getBitmap());

		FileOutputStream os;
		try {
			os = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(os);
			try {
			   synchronized (bt) { 
				 int width = bt.getWidth();
				 int nHeight = bt.getHeight();
				 boolean bScale = false;
				 // Frames wider than twice their height get double height, e.g. 1920x540 saves as
				 // 1920x1080. Taller-than-wide frames get double width, e.g. 360x640 saves as
				 // 720x640. Both rules never apply to the same frame.
				 if (width > nHeight*2) {
					 bScale = true;
					 nHeight = nHeight*2;
				 }
		
				 if (width < nHeight) {
					 bScale = true;
					 width = width*2;
				 }
				if (bScale == true) {
					Bitmap sbt = Bitmap.createScaledBitmap(bt, width, nHeight, true);
					sbt.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				} else {
					bt.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				}
				  
			      bos.flush();
			      bos.close();
			      if(bTotal==true){
			    	  // shutter sound
			    	  pool.play(sound_id, 1, 1, 0, 0, 1);
			       
			    	  // toast
	          		String toast_message = getString(R.string.The_screen_is_saved_in_the_photo_album)
	     				+ "\n" + file; 
	         			
	     			// One toast is created and reused, and its text is replaced on every shot. It
	     			// is shown only for the last channel of the page, e.g. division 1 with 4 per
	     			// page reads "5~8" and shows on channel 8. This gives one toast per
	     			// multi-shot.
	     			if (mToast == null) {			 
	     			    mToast = Toast.makeText(getApplicationContext(), toast_message+0, Toast.LENGTH_LONG);
	     			}
	     			int col = (curDivIndex*hw_currOnepageCount) + 1;
	     			int cot = (int)(hw_currOnepageCount + (curDivIndex*hw_currOnepageCount));
	     			mToast.setText(toast_message+" "+ getString(R.string.Channel_)+" "+ col + "~" +cot);
	     		 
					if(parm.channelNum == (int)(hw_currOnepageCount + (curDivIndex*hw_currOnepageCount))){
						mToast.show();}
			      } 
			      //update android gallery
			      Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));  
			      // Both the broadcast and scanFile ask the media scanner to index the new file so
			      // it appears in the gallery.
			      sendBroadcast(intent);
			      MediaScannerConnection.scanFile(this,  
			            new String[] { file.getAbsolutePath() }, null,  
			              new MediaScannerConnection.OnScanCompletedListener() {  
			              public void onScanCompleted(String path, Uri uri) {  
			              }  
			             });  
				   }
			} catch (NullPointerException e) {
				Log.e("WebEye_ActChannelPicker", "Exception : ", e);
				// The buffered stream is closed on failure. An IOException from opening the file
				// is only logged below.
				bos.close();
			} catch (Exception e) {
				Log.e("WebEye_ActChannelPicker", "Exception : ", e);
				bos.close();
			}
		} catch (IOException e) {
			Log.e("ExternalStorage", "Error writing " + file, e);
		}

		return file.toString();
	}

	private boolean bDraw;

	@Override
	public void onFrameStart() {
		// Records that at least one frame has arrived. Nothing ever resets it here.
		if (bDraw == false ) {
			bDraw = true;
		}
	}
	

	private boolean bUseTextureView, bUseHWDecode, bOsd;
	private int nLiveResolution;

	@SuppressWarnings("static-access")
	private void FillChannelText(int channel, int showit) {
		if (channel <= 0)
			return;
		try {
			int tChannel = channel;
			channel = channel - curDivIndex * hw_currOnepageCount;

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (hw_columnCount == 1) {
					if (channel == 1) {
						channel -= 1;
					}
					if (channel == 2) {
						channel += 2;
					}
				} else if (hw_columnCount == 2) {
					if (channel == 1 || channel == 2) {
						channel -= 1;
					} else if (channel == 3 || channel == 4) {
						channel += 1;
					} else if (channel == 5 || channel == 6) {
						channel += 3;
					} else if (channel == 7 || channel == 8) {
						channel += 5;
					}
				}

			} else {
				if (hw_columnCount == 2) {
					if (channel == 1 || channel == 2) {
						channel -= 1;
					} else if (channel == 3 || channel == 4) {
						channel += 1;
					}
				} else if (hw_columnCount == 3) {
					if (channel == 1 || channel == 2 || channel == 3) {
						channel -= 1;
					} else if (channel == 4 || channel == 5 || channel == 6) {
						channel += 0;
					} else if (channel == 7 || channel == 8 || channel == 9) {
						channel += 1;
					}
				} else if (hw_columnCount == 4) {
					channel -= 1;
				}
			}

			int loc_name;
			TextView text = null;
			loc_name = tChannel - 1;

			if (channel < 0)
				return;

			if (hwVideoChText != null && channel < hwVideoChText.length && hwVideoChText != null
					&& hwVideoChText[channel] != null) {
				text = hwVideoChText[channel];
				if (text != null) {
					String tmpChname; // Default Tag(Video channel Name or Video Channel number)
					// The label comes from Utility.aryChname by absolute channel, falling back to
					// Channel_ plus the number when the entry is absent or empty.
					if (loc_name >= 0) {
						if (Utility.aryChname.length > loc_name && Utility.aryChname[loc_name] != null) {
							tmpChname = Utility.aryChname[loc_name].toString();
							if (tmpChname.equals("")) {
								tmpChname = mypoint.getString(R.string.Channel_) + tChannel;
							}
						} else {
							tmpChname = mypoint.getString(R.string.Channel_) + tChannel;
						}
					} else {
						tmpChname = "";
					}

					getIDName(text, R.id.class);
					hwdecodeNovideo(tChannel, showit);

					text.setText(tmpChname);
					// With OSD off the label is blanked after being set.
					if (!bOsd) {
						text.setText("");
					}
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the name of the first Integer field of clz equal to the view's id, or "" when none
	 * matches. Fields are read with a null receiver, so clz must hold only static fields, as R.id
	 * does.
	 */
	public static String getIDName(View v, final Class<?> clz) throws Exception {

	    Integer id = v.getId();

	    Field[] fields = clz.getFields();

	    for (int i = 0; i < fields.length; i++) {
	        Object idVal = fields[i].get(null);

	        if (idVal != null && idVal instanceof Integer) {
	            if (((Integer)idVal).intValue() == id.intValue()) {
	                return fields[i].getName();
	            }
	        }
	    }

	    return "";
	}

	private void clearChannelText() {
		try {
			for (int i = 0; i < hw_maxOnepageCount; i++) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					if (hw_columnCount == 1) {
						hwVideoChText[i].setTextSize(18);
					} else if (hw_columnCount == 2) {
						hwVideoChText[i].setTextSize(15);
					}
					// When the device has fewer channels than slots, only that many slots show
					// loading. Otherwise the current page count decides.
					if (cnt_channel_onepage < hw_maxOnepageCount) { 
						if (i + 1 <= cnt_channel_onepage) { 
							hwVideoChText[i].setText(getString(R.string.loading));
						} else { 
							hwVideoChText[i].setText("");
						}
					} else {
						if (i + 1 <= hw_currOnepageCount) {
							hwVideoChText[i].setText(getString(R.string.loading));
						} else {
							hwVideoChText[i].setText("");
						}
					}
				} else { 
					if (hw_columnCount == 2) {
						hwVideoChText[i].setTextSize(14);
					} else if (hw_columnCount == 3) {
						hwVideoChText[i].setTextSize(12);
					} else {
						hwVideoChText[i].setTextSize(10);
					}
					if (cnt_channel_onepage < hw_maxOnepageCount) { 
						if (i + 1 <= cnt_channel_onepage) {
							hwVideoChText[i].setText(getString(R.string.loading));
						} else {
							hwVideoChText[i].setText("");
						}
					} else {
						if (i + 1 <= hw_currOnepageCount) {
							hwVideoChText[i].setText(getString(R.string.loading));
						} else {
							hwVideoChText[i].setText("");
						}
					}
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * i is the 1-based channel number. The single view always opens with channel_picker 1 and
	 * use_hw_decoder 0.
	 */
	private void openSinalgeChannelActivity(int i) {
		if (eachParm.length <= (i - 1)) {
			return;
		}

		Intent intent = new Intent(mypoint, ActMonitor.class);
		intent.putExtra("bssluse", eachParm[i - 1].bSSL);
		intent.putExtra("add_alias", eachParm[i - 1].alias);
		intent.putExtra("add_ip", eachParm[i - 1].address);
		intent.putExtra("add_port", Integer.toString(parm.port));
		intent.putExtra("add_id", eachParm[i - 1].username);
		intent.putExtra("add_pw", eachParm[i - 1].password);
		intent.putExtra("win_dvr", eachParm[i - 1].win_dvr);
		intent.putExtra("add_serial", eachParm[i - 1].serial);
		intent.putExtra("cnt_channel", Integer.toString(cnt_channel));
		intent.putExtra("channel_enable", channel_enable);
		intent.putExtra("channel_picker", 1);
		intent.putExtra("channelNum", i);
		intent.putExtra("use_hw_decoder", 0);
		intent.putExtra("bLandScape", bLandscape);
		if (eachParm[i - 1].magicNum != null) {
			intent.putExtra("add_magic", eachParm[i - 1].magicNum);
		} else {
			WebEye.NSLog.w("WebEye_ActChannelPicker", "magic number is null");
		}
		intent.setPackage(Utility.webEyePackageName(getApplicationContext()));
		startActivity(intent); // Activity Start
	}
}
