package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.ActionItem;
import com.obvito.WebEye.AiOverlayDetect;
import com.obvito.WebEye.AiOverlayScroll;
import com.obvito.WebEye.Controller;
import com.obvito.WebEye.JWebEyeParm;
import com.obvito.WebEye.MyGridItemAdapter;
import com.obvito.WebEye.PlaybackInterface;
import com.obvito.WebEye.QuickAction;
import com.obvito.WebEye.R;
import com.obvito.WebEye.Utility;
import com.obvito.WebEye.WebEye;

public class ChannelPickerB_Playback extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener, SurfaceHolder.Callback,
		LifecycleEventObserver {
	MyGridItemAdapter gia;
	int cur_page = 0, cnt_channel_onepage = 0;

	private Bitmap image;
	SurfaceHolder holder;
	Canvas c;
	private Bitmap novideo_text;

	JWebEyeParm parm;
	static int column_size = 2;

	private QuickAction menuAI;
	private Button btnAi;
	private QuickAction.OnActionItemClickListener menuAI_Clicked;

	ChannelPickerB_Playback mypoint = this;

	private int single_channel = 0;
	private boolean single_load = false;
	private int current_channel_number;
	private boolean bStreamChanged = false;
	static private int nVideoout = 0;

	private AiOverlayDetect aiBindingBoxView;
	private double display_width, display_height;

	Rect src, dst;
	private boolean dZoom_useable;
	private boolean is_zoomed;
	
	private int dZoom_mode;
	private boolean bIsFling;

	boolean bClearView;
	private long g_ui_current_time;

	private ImageView aiLeft_arrow;
	private ImageView aiRight_arrow;
	private AiOverlayScroll aiOverlay_scroll;

	private int maxScrollX;
	private boolean bAiOrientationChange;
	private byte[] displayAiData;
	private boolean bUseAi;
	int playspeed;
	private long img_time;
	private long seek_start_time;
	private long seek_range;
	private boolean isDstnow;
	private long timezone;
	private boolean bOsd;

	private Handler streamHandle;
	private Handler handler;
	private boolean bUseTextureView;
	private boolean bUseHWDecode;

	@Override
	public void displayImage(Bitmap img, boolean life, int ch, long current_time) {
		if (bClearView) {
			bClearView = false;
			clearImageView();
			return;
		}

		try {
			Message message = handler.obtainMessage();
			if (life) {
				if (ch == parm.channelNum) {
					if (img == null) {
						message.arg1 = 3;
					} else {
						// A frame more than twice as wide as it is tall gets its height doubled,
						// so a 1920x540 frame is stored as 1920x1080.
						if (img.getWidth() > (img.getHeight() * 2)) {
							if (image == null) // image resize
								image = Bitmap.createScaledBitmap(img, img.getWidth(), img.getHeight() * 2, false);
							else {
								// The lock is held on the old bitmap, the object drawImage also
								// locks, while it is recycled and replaced.
								synchronized (image) {
									image.recycle();
									image = null;
									image = img.copy(Bitmap.Config.RGB_565, true);
								}
							}
						} else {
							if (image != null)  {
								synchronized (image) {
									image.recycle();
									image = null;
									image = img.copy(Bitmap.Config.RGB_565, true);
								}
							}
							else
								image = Bitmap.createBitmap(img);
						}
						message.arg1 = 1;
					}
				}
			}

			if (img != null) {
				// Bitmap.createBitmap(src) may hand back the same object, so a stored bitmap that
				// is the caller's own frame is swapped for a private mutable RGB_565 copy.
				if (image.equals(img)) {
					image = img.copy(Bitmap.Config.RGB_565, true);
				}
			}

			handler.sendMessage(message);

		} catch (Exception e) {
			WebEye.NSLog.e("WebEye_ActChannelPicker_PB", "Exception : ", e);
		}
		this.img_time = current_time;
	}


	@Override
	public void displayImage(Bitmap img, boolean running, int ch, long current_time, long current_timezone, boolean current_dstnow, byte[] aiData) {
		if(bIsFling)
			bIsFling = false;

		if (bStreamChanged) {
			bStreamChanged = false;
		}

		if (single_channel == 1) {
			timeLineWithTextUpdate(current_time, current_timezone, current_dstnow);
			displayServiceChannel(img, running, ch, g_ui_current_time, current_timezone, current_dstnow);

			if (running) {
				aiBindingBoxView.setVisibility(View.VISIBLE);
				setAiData(aiData);
			} else {
				aiBindingBoxView.setVisibility(View.INVISIBLE);
				setAiClose();
				}
		} else {
			int set_channel_num = 0;
			// Maps a channel number to its slot on the page. Hardware decode wraps: channel 6 with
			// 4 per page gives slot 1. Software decode subtracts the page offset: channel 6 on
			// page 1 with 4 per page also gives slot 1, and channels on other pages fall outside
			// 0..cnt_channel_onepage-1.
			if (bUseHWDecode)
				set_channel_num = (ch - 1) % cnt_channel_onepage;
			else
				set_channel_num = ch - (cur_page * cnt_channel_onepage) - 1;



			//GL GRID TextureView
			if(bUseTextureView){
				// The texture view path only passes the channel and a state (4 when stopped, 0
				// when running) to the handler, and returns before any grid bitmap is touched.
				int nVideo = 0;
				if(!running)
					nVideo = 4;
				timeLineWithTextUpdate(current_time, current_timezone, current_dstnow);
				Message message = Message.obtain(handler, 19, ch, nVideo);
				handler.sendMessage(message);
				return;
			}
			// GL GRID END



			if (refresh_count >= 5) {
				refresh_count = 0;
			}

			// Frames for channels not on the current page are logged and dropped.
			if (set_channel_num >= 0 && set_channel_num < cnt_channel_onepage) {
				Message message;

				seekTimeClearCheck(g_ui_current_time);


				try {

					message = handler.obtainMessage();

					if (img == null) {
						if (gia.myImage[set_channel_num] != null) {

							synchronized (gia.myImage[set_channel_num]) {
								gia.myImage[set_channel_num] = null;
								// When the stream is not running the slot is left null, and no
								// placeholder is drawn.
								if (running) {
									if (nVideoout == 1) {
										// With nVideoout 1 the placeholder is shrunk by the column
										// count, so a 640x480 image becomes 320x240 with 2
										// columns.
										Bitmap novideo = Bitmap.createScaledBitmap(novideo_text,
												(novideo_text.getWidth() / column_size),
												(novideo_text.getHeight() / column_size), false);
										gia.myImage[set_channel_num] = novideo
												.copy(Bitmap.Config.RGB_565, true);
									} else
										gia.myImage[set_channel_num] = novideo_text;

								}
							}
						} else {
							if (running) {
								if (nVideoout == 1) {
									Bitmap novideo = Bitmap.createScaledBitmap(novideo_text,
											(novideo_text.getWidth() / column_size),
											(novideo_text.getHeight() / column_size), false);
									gia.myImage[set_channel_num] = novideo
											.copy(Bitmap.Config.RGB_565, true);
								} else
									gia.myImage[set_channel_num] = novideo_text;

							}
						}

					} else {

						if (img.getWidth() > (img.getHeight() * 2)) {
							if (gia.myImage[set_channel_num] == null) // image resize
								gia.myImage[set_channel_num] = Bitmap.createScaledBitmap(img, img.getWidth(),
										img.getHeight() * 2, false);
							else {
								synchronized (gia.myImage[set_channel_num]) {
									gia.myImage[set_channel_num] = Bitmap
											.createScaledBitmap(img, img.getWidth(), img.getHeight() * 2, false);
								}
							}
						} else {
							if (gia.myImage[set_channel_num] != null) {
								synchronized (gia.myImage[set_channel_num]) {

									if (nVideoout == 1) {
										Bitmap scale_image = scalebitmap(img,
												gia.myViewItem[set_channel_num], set_channel_num);
										gia.myImage[set_channel_num] = scale_image.copy(Bitmap.Config.RGB_565,
												true);
									} else if (((float) img.getWidth() / (float) img.getHeight()) < 1.7f
											&& cnt_channel > 1) {

										int w = gia.myViewItem[set_channel_num].getWidth();
										int h = gia.myViewItem[set_channel_num].getHeight();

										// Before the cell is laid out its size is 0, so the frame
										// keeps its own size.
										if (w <= 0 || h <= 0) {
											w = img.getWidth();
											h = img.getHeight();
										}

										Bitmap scale_image = Bitmap.createScaledBitmap(img, w, h, false);
										gia.myImage[set_channel_num] = scale_image.copy(Bitmap.Config.RGB_565,
												true);
										// The scaled bitmap is only a temporary; the slot keeps
										// the copy made from it.
										scale_image.recycle();
									} else {
										gia.myImage[set_channel_num] = img.copy(Bitmap.Config.RGB_565, true);
									}
								}
							} else {
								gia.myImage[set_channel_num] = Bitmap.createBitmap(img);

							}

						}
					}

					// Records the time of the last frame for this slot, for the seek time checks.
					seek_compare_ch_lasttime[set_channel_num] = current_time;

					if (set_channel_num >= 0) {
						if (Utility.aryChname[set_channel_num] != null && Utility.aryChname.length >= set_channel_num) {

							// A slot with no channel name ends here, so no refresh message is sent
							// for this frame.
							if (gia.myChannelName[set_channel_num] == null)
								return;

							if (bOsd) {
								gia.myChannelName[set_channel_num] = Utility.aryChname[set_channel_num];

								// An empty name is shown as the localized "Channel" text followed
								// by the channel number.
								if (gia.myChannelName[set_channel_num].equals(""))
									gia.myChannelName[set_channel_num] = mypoint
											.getString(R.string.Channel_) + ch;
							} else
								gia.myChannelName[set_channel_num] = "";
						}

					}

					message.what = 1;
					handler.sendMessage(message);

				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The timeline is updated only for frames that land on the current page.
				timeLineWithTextUpdate(current_time, current_timezone, current_dstnow);

			} else {
				Log.e("WebEye_ActChannelPicker_PB",
						"!!!!!!!!!!Display Image : Channel Picker PB" + ch + " error =====");
				return;
			}
		}
	}			







	private void displayServiceChannel(Bitmap img, boolean running, int ch, long current_time, long current_timezone, boolean current_dstnow) {
		if (bClearView) {
			bClearView = false;
			clearImageView();
			return;
		}

		try {
			Message message = handler.obtainMessage();

			// Only the current channel updates the single view; frames from other channels still
			// send an empty message.
			if (ch == current_channel_number) {
				if (img == null) {
					message.what = 3;
					message.arg1 = ch;

					// A stopped stream in a single-channel view marks its channel, indexed from
					// channel 1, as unusable.
					if (!running && (single_channel == 1 || Controller.current_channel_count == 1)) {
						cannotUseFlag[ch - 1] = 1;
					}
				} else {
					if (img.getWidth() > (img.getHeight() * 2)) {
						if (image == null) // image resize
							image = Bitmap.createScaledBitmap(img, img.getWidth(), img.getHeight() * 2, false);
						else {
							synchronized (image) {
								image.recycle();
								image = null;
								image = Bitmap.createScaledBitmap(img, img.getWidth(), img.getHeight() * 2, false);
							}
						}
					} else {
						if (image != null) {
							synchronized (image) {
								image.recycle();
								image = null;
								image = img.copy(Bitmap.Config.RGB_565, true);
							}
						} else
							image = Bitmap.createBitmap(img);
					}
					message.what = 1;
				}
			}

			if (img != null) {
				if (image.equals(img)) {
					image = img.copy(Bitmap.Config.RGB_565, true);
				}
			}

			handler.sendMessage(message);

		} catch (Exception e) {
			Log.e("WebEye_ActChannelPicker_PB", "Exception : ", e);
		}

		this.img_time = current_time;

		// Move the time range when the current time leaves the seek window
		if(seek_start_time != 0) {
			// seek_range is in seconds and times are in milliseconds. With a start of 1,000,000
			// and a range of 60, the next range loads after 1,060,000. A time before the start
			// loads the previous range, and a start of 0 turns this off.
			if(current_time > (seek_start_time + (seek_range*1000))) {
				changeNextTimeRange();
			}else if(current_time < seek_start_time) {
				changePrevTimeRange();
			}
		}
		this.timezone = current_timezone;
		this.isDstnow = current_dstnow;
	}


	// Display the rtsp image
	@Override
	public void displayImage(Bitmap img, boolean running, int ch) {
		int set_channel_num = 0;
		// The grid slot is only computed for the WG_KPS package; elsewhere it stays 0 and is not
		// used.
		if (Utility.this_pkname.equals("WG_KPS")) {
			if (bUseHWDecode)
				set_channel_num = (ch - 1) % cnt_channel_onepage;
			else
				set_channel_num = ch - (cur_page * cnt_channel_onepage) - 1;
		}

		if (single_channel == 1) {

			if (bClearView) {
				bClearView = false;
				clearImageView();
				return;
			}

			try {

				Message message = handler.obtainMessage();

				if (img == null) {
					message.arg1 = 3;
				} else {
					if (img.getWidth() > (img.getHeight() * 2)) {
						if (image == null) // image resize
							image = Bitmap.createScaledBitmap(img, img.getWidth(), img.getHeight() * 2, false);
						else {
							synchronized (image) {
								image.recycle();
								image = null;
								image = Bitmap.createScaledBitmap(img, img.getWidth(), img.getHeight() * 2, false);
							}
						}
					} else {
						if (image != null) {
							synchronized (image) {
								image.recycle();
								image = null;
								image = img.copy(Bitmap.Config.RGB_565, true);
							}
						} else
							image = Bitmap.createBitmap(img);
					}
					message.arg1 = 1;
				}

				if (img != null) {
					if (image.equals(img)) {
						image = img.copy(Bitmap.Config.RGB_565, true);
					}
				}

				handler.sendMessage(message);

			} catch (Exception e) {
				WebEye.NSLog.e("WebEye_ActChannelPicker_PB", "Exception : ", e);
			}
		} else {
			// In grid mode the clear request is dropped without clearing the view.
			bClearView = false;
			if (Utility.this_pkname.equals("WG_KPS")) {
				gia.myImage[set_channel_num] = novideo_text;
			}

			gia.notifyDataSetChanged();
		}
	}

	/**
	 * AI 데이터 백업
	 */
	private void setAiData(byte[] aiData) {
		try {
			if (aiData != null) {
				if (this.displayAiData != null) {
					this.displayAiData = null;
				}
				this.displayAiData = new byte[aiData.length];
				// Keeps the caller's array itself, so later writes to it show in the stored AI
				// data.
				this.displayAiData = aiData;

			} else {
				this.displayAiData = null;
			}
		} catch (NullPointerException n ) {
			n.printStackTrace();

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * AI 박스 그리기
	 */
	private void setAiDataDraw(byte[] aiData) {
		try {
			if (!bUseHWDecode) {
				if (single_channel == 1) {
					if (aiData != null) {

						if (aiBindingBoxView.bAiBindingShow) {
							if (aiBindingBoxView != null) {
								// Boxes are drawn only when the overlay is shown, the view is not
								// zoomed and playspeed is 7; otherwise the overlay is closed.
								if (is_zoomed) {
									setAiClose();
									return;
								} else if (playspeed != 7) {
									setAiClose();
									return;
								}
								if (aiBindingBoxView.bDrawImage == true) {
									if (aiBindingBoxView.data != null) {
										aiBindingBoxView.data = null;
									}
									aiBindingBoxView.data = new byte[aiData.length];
									aiBindingBoxView.data = aiData;
									if (dst == null) {
										aiBindingBoxView.recvInformation(null, display_width, display_height);
									} else {
										aiBindingBoxView.recvInformation(dst, display_width, display_height);
									}

								}
							}
						} else {
							setAiClose();
						}

						// bUseAi tracks whether the last single-channel software-decoded frame
						// carried AI data; btnAi reads it.
						bUseAi = true;
					} else {
						bUseAi = false;
						setAiClose();
					}
				} else {
					bUseAi = false;
					setAiClose();
				}
			} else
				{
				bUseAi = false;
				setAiClose();
				}
		} catch (NullPointerException n ) {
			n.printStackTrace();

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * AI 박스 닫기
	 */
	private void setAiClose() {
		// The close is posted to the UI thread, and only when the overlay is open in the single
		// view.
		if (aiBindingBoxView != null && !aiBindingBoxView.bClose && single_channel == 1) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					aiBindingBoxView.close();
					closeAiMenu();
				}
			});
		}
	}

	private void closeAiMenu() {
		if (menuAI != null) {
			if (menuAI.IsShow()) {
				menuAI.close();
			}
		}
	}

	private void initializeAiMenu() {
		if (menuAI != null) {
			// The menu is rebuilt on each call so the two items are added to a fresh menu.
			menuAI = null;
		}

		ActionItem menu_ai_text_show = new ActionItem(0, mypoint.getString(R.string.TitleAiTextShow), null);
		ActionItem menu_ai_text_hide = new ActionItem(1, mypoint.getString(R.string.TitleAiTextHide), null);

		if (menuAI == null) {
			menuAI = new QuickAction(ChannelPickerB_Playback.this, 1);
		}

		menuAI.addActionItem(menu_ai_text_show);
		menuAI.addActionItem(menu_ai_text_hide);

		if (menuAI != null) {
			menuAI.setOnActionItemClickListener(menuAI_Clicked);
		}
	}

	/**
	 * AI 박스 on/off 선택 버튼
	 */
	public void btnAi(View v) {
		try {
			// Without AI data on recent frames the button only shows a notice.
			if (!bUseAi) {
				Toast.makeText(getApplicationContext(), getString(R.string.TitleAiNotUseText), Toast.LENGTH_LONG).show();
				return;
			}

			if (!(aiBindingBoxView == null || single_channel != 1)) {
				if (!menuAI.IsShow())
					menuAI.show(v);
				else
					menuAI.close();
			}
		} catch (NullPointerException n) {
			n.printStackTrace();

		} catch (IllegalStateException i) {
			i.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param orientation
	 * doc : ai off scroll
	 */
	private void setAiScroll(final int orientation) {
		runOnUiThread(new Thread(new Runnable() {

			@Override
			public void run() {
				// maxScrollX is the content width minus the visible width; 900 minus 600 leaves
				// 300 to scroll. At 0 or less nothing overflows.
				maxScrollX = aiOverlay_scroll.getChildAt(0).getMeasuredWidth()
						- aiOverlay_scroll.getMeasuredWidth();

				// After an orientation change the scroll returns to the start. Landscape then
				// counts as no overflow (0), portrait as overflowing (10).
				if (bAiOrientationChange && orientation == Configuration.ORIENTATION_LANDSCAPE) {
					maxScrollX = 0;
					aiOverlay_scroll.scrollTo(0, 0);
					bAiOrientationChange = false;
				} else if (bAiOrientationChange && orientation == Configuration.ORIENTATION_PORTRAIT) {
					maxScrollX = 10;
					aiOverlay_scroll.scrollTo(0, 0);
					bAiOrientationChange = false;
				}

				if (maxScrollX > 0) {
					// Scrolling occurred.
					if (aiOverlay_scroll.getScrollX() == 0) {
						if(aiLeft_arrow.getVisibility() == View.VISIBLE) {
							aiLeft_arrow.setVisibility(View.GONE);
						}
						if(aiRight_arrow.getVisibility() == View.GONE) {
							aiRight_arrow.setVisibility(View.VISIBLE);
						}
					} else if (aiOverlay_scroll.getScrollX() == maxScrollX) {
						// Scroll check end.
						if(aiLeft_arrow.getVisibility() == View.GONE) {
							aiLeft_arrow.setVisibility(View.VISIBLE);
						}
						if(aiRight_arrow.getVisibility() == View.VISIBLE) {
							aiRight_arrow.setVisibility(View.GONE);
						}
					} else {
						// Scroll check center.
						if(aiLeft_arrow.getVisibility() == View.GONE) {
							aiLeft_arrow.setVisibility(View.VISIBLE);
						}
						if(aiRight_arrow.getVisibility() == View.GONE) {
							aiRight_arrow.setVisibility(View.VISIBLE);
						}
					}
				} else {
					if(aiLeft_arrow.getVisibility() == View.VISIBLE) {
						aiLeft_arrow.setVisibility(View.GONE);
					}
					if(aiRight_arrow.getVisibility() == View.VISIBLE) {
						aiRight_arrow.setVisibility(View.GONE);
					}
				}
			}
		}));
	}

	
	private void drawImage() {
	
		try {
			if (single_channel == 1) {
				if (image != null) {
					synchronized (image) {
						// The single view redraws only when dZoom_mode is 10.
						if (dZoom_mode == 10) {
							setBitmapSingle(image, holder, c, parm);
							single_load = true;
						}

						// Digital zoom is set up once, on the first drawn frame, and is usable
						// only if a source rect exists.
						if (!single_load) {
							single_load = true;

							if (src != null) dZoomInit();
							else dZoom_useable = false;
						}
					}
				} else
					drawL2oading(holder, c, parm);
			} else {
				long now_time = System.currentTimeMillis();
				// Grid redraws are throttled to one per 200 ms, at most 5 per second.
				if (now_time - refresh_timer > 200) { // 200 Fixed
					refresh_timer = now_time;
					gia.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
		}
	}
	
	public static int refresh_count = 0;
	public long refresh_timer;
	private long[] seek_compare_ch_lasttime;
	int cnt_channel;
	private int[] cannotUseFlag = null;

	@Override
	public void setStreamTransition(JWebEyeParm parm_info) {
		// Sends what 0, arg1 0 and arg2 the monitor number to the stream handler.
		Message message = streamHandle.obtainMessage(0, 0, parm_info.monNum);
		message.sendToTarget();
		Log.e("WebEye_ActChannelPicker_PB", "Error : Stream info not found");
	}

	private void handleStreamMessage(Message message) {
		setStreamBtnTxt();
	}


    @Override
    public Handler getHandler()
    {
        return handler;
    }

}
