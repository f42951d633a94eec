/*
 * Full-screen Android activity that shows a remote video stream and sends touch, touch-pointer and
 * wheel input back as mouse events. onCreate reads connection settings from the launching intent
 * into a JWebEyeParm and wires the views and listeners. onResume opens a MonitorNetCtrl stream
 * channel, logged in on a worker thread, and a ControlNetCtrl mouse channel; onPause stops both,
 * so every pause and resume cycle reconnects. Frames arrive through displayImage, are kept in the
 * bitmap field, and are drawn through UIHandler messages; the touch-pointer handlers read that
 * same bitmap's size to scale coordinates. Login failures travel through FailHandler to
 * displayError, whose dialog finishes the activity.
 */
package com.obvito.WebEye;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import android.widget.ZoomControls;

import java.lang.ref.WeakReference;

/**
 * The activity itself receives the callbacks from the session and scroll views, the touch pointer,
 * the keyboard mapper, the clipboard proxy and both network controllers, so all of them share the
 * fields below.
 */
public class SessionActivity extends Activity implements
		MonitorInterface,
		SurfaceHolder.Callback, KeyboardView.OnKeyboardActionListener,
		ScrollView2D.ScrollView2DListener,
		KeyboardMapper.KeyProcessingListener,
		SessionView.SessionViewListener,
		TouchPointerView.TouchPointerListener,
		ClipboardManagerProxy.OnClipboardChangedListener
{
    private static final String TAG = "FreeRDP.SessionActivity";

    private LibFreeRDPBroadcastReceiver libFreeRDPBroadcastReceiver;
    
    @Override
    public void onPTZEnable(int nMon, boolean bEnable) {
		
	}
    @Override
	public void ptzSensorStatus(boolean[] bStatus , short[] nvalue) {
	}
	public void ptzSensorStatus(boolean[] bStatus) {
		
	}
    @Override
	public void ptzDisconnect(int type) {
		
	}
    
    
    private class LibFreeRDPBroadcastReceiver extends BroadcastReceiver
    {
        private void OnConnectionSuccess(Context context)
        {
            Log.v(TAG, "OnConnectionSuccess");
        }

        private void OnConnectionFailure(Context context)
        {
            Log.v(TAG, "OnConnectionFailure");
        }

        private void OnDisconnected(Context context)
        {
            Log.v(TAG, "OnDisconnected");
        }

        @Override
        public void onReceive(Context context, Intent intent)
		{
		}
    }

    
    /**
     * Message codes that handleMessage matches for the handler returned by getHandler; each
     * matched case there returns without further work.
     */
    public static final int MSG_DRAW = 1;
    
    public static final int MSG_DISCONNECT = 2;
    public static final int MSG_NO_VIDEO = 3;
    
    public static final int MSG_STREAMINFO = 5;
    public static final int MSG_IS_NET_ERROR = 6;
    
    /**
     * Latest frame stored by displayImage and read by GRAPHICS_CHANGED and by the touch-pointer
     * handlers; those handlers divide by its width and height, so they rely on at least one frame
     * having arrived.
     */
    private Bitmap bitmap;  
    /**
     * Null while disconnected or after a failed Login; every send site checks for null, so input
     * is dropped silently until the channel is up.
     */
    private ControlNetCtrl controlMouse;	//마우스(터치) 이벤트 전용 TcpControlClient
    /**
     * Replaced by startRemoteChannel and cleared by stopRemoteChannel or by the login worker on
     * failure; the worker compares identity with this field to learn whether it was superseded.
     */
    private MonitorNetCtrl monitorRemote;

	/**
	 * Event codes passed as the first argument of SendMouseEvent; each button has separate down
	 * and up codes, and wheel directions carry no amount, only one code per notch.
	 */
	private static final byte ME_MOVE = 0;
	
	private static final byte ME_LBUTTONDOWN = 1;
	private static final byte ME_LBUTTONUP = 2;	
	private static final byte ME_RBUTTONDOWN = 3;	
	private static final byte ME_RBUTTONUP = 4;	
	private static final byte ME_MBUTTONDOWN = 5;
	private static final byte ME_MBUTTONUP = 6;
	
	private static final byte ME_WHEELPOSITIVE = 7;
	private static final byte ME_WHEELNEGATIVE = 8;
    
	/**
	 * Codes for the getHandler handler; their values differ from the MSG_ codes above and from
	 * MSG_CLEAR_AND_START.
	 */
	private static final int MSG_CHANGE_ORIENTATION = 8;
	private static final int MSG_FILL_TEXT = 7;

    /**
     * Move coalescing: a move waits this long and is replaced by a newer one, but after more than
     * MAX_DISCARDED_MOVE_EVENTS replacements in a row one is sent at once (traced in
     * sendDelayedMoveEvent).
     */
    private static final int SEND_MOVE_EVENT_TIMEOUT = 150; // in milliseconds - see also MAX_DISCARDED_MOVE_EVENTS
    private static final int MAX_DISCARDED_MOVE_EVENTS = 3;
    /**
     * Auto-scroll steps 20 pixels per axis every 50 ms, about 400 pixels per second while the
     * pointer stays past an edge.
     */
    private static final int SCROLLING_DISTANCE = 20;
    private static final int SCROLLING_TIMEOUT = 50;
    /**
     * Zoom change per tap of the zoom buttons, given to sessionView.zoomIn and zoomOut.
     */
    private static final float ZOOMING_STEP = 0.5f;
    /**
     * The zoom controls hide 4 seconds after the last scroll or zoom tap; each such event restarts
     * the timer.
     */
    private static final int ZOOMCONTROLS_AUTOHIDE_TIMEOUT = 4000;

    /**
     * Assigned false by both authenticate callbacks and read by both certificate callbacks;
     * nothing in this class assigns true, so the certificate callbacks return 0.
     */
    private boolean callbackDialogResult;

    private Keyboard cursorKeyboard;
    private Keyboard specialkeysKeyboard;
    private Keyboard numpadKeyboard;
    private Keyboard modifiersKeyboard;
    /**
     * Created in onCreate on the main thread, so its messages run there; callbacks post to it
     * rather than touching views directly.
     */
    private UIHandler uiHandler;
    /**
     * MyHandler instance exposed through getHandler.
     */
    private Handler handler = null;
    private ProgressDialog progressDialog;
    private View userCredView;
    private AlertDialog dlgUserCredentials;
    private AlertDialog dlgVerifyCertificate;
    private ScrollView2D scrollView;
    private SessionView sessionView;
    private KeyboardMapper keyboardMapper;
    private KeyboardView keyboardView;
    private ZoomControls zoomControls;
    private KeyboardView modifiersKeyboardView;
    private TouchPointerView touchPointerView;
    private ClipboardManagerProxy mClipboardManager;
    private boolean connectCancelledByUser = false;
    private boolean sessionRunning = false;
    private boolean toggleMouseButtons = false;
    private boolean sysKeyboardVisible = false;
    private boolean extKeyboardVisible = false;
    /**
     * Number of consecutive moves that replaced a still-pending one; reset to 0 when a move finds
     * nothing pending.
     */
    private int discardedMoveEvents = 0;

    /**
     * Root-view size in pixels, refreshed on every global layout pass; auto-scroll compares the
     * pointer position with it to detect an edge.
     */
    private int screen_width, screen_height;

    /**
     * Connection settings filled once by processIntent and handed to both network controllers.
     */
    JWebEyeParm parm;
	/**
	 * Error dialog built on the first error and reused, so repeated errors never stack several
	 * dialogs.
	 */
	AlertDialog dig;
	/**
	 * Decor view whose system UI flags are reapplied after layout and configuration changes to
	 * keep the bars hidden.
	 */
	View mDecor;
    
    /***************************************************************************/
    private boolean hasHardwareMenuButton()
    {
        // API 10 and lower are treated as always having a menu key; API 14 and up ask
        // ViewConfiguration; API 11 to 13 report false.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
            return true;
        else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return ViewConfiguration.get(this).hasPermanentMenuKey();
        else
            return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {    	
    	super.onCreate(savedInstanceState);
    	
    	// Created before processIntent so getHandler already returns it when the network
    	// controllers are built.
    	handler = new MyHandler(this);
		//force hiding of the notifications bar       
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN ); 
        setContentView(R.layout.session);
        
    	Log.v(TAG, "Session.onCreate");
    	
    	// Must exist before processIntent, which writes every connection field into it.
    	parm = new JWebEyeParm();
		parm.webeyeService = this;
		parm.monNum = 1;
		
		// cnt_channel and add_port are parsed with Integer.parseInt, so a missing or non-numeric
		// extra throws and onCreate fails.
		processIntent(getIntent());
		
		final View activityRootView = findViewById(R.id.session_root_view);
        // The listener stays registered, so the stored size follows every relayout, such as
        // rotation; sessionRunning only flips to true on the first pass.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    screen_width = activityRootView.getWidth();
                    screen_height = activityRootView.getHeight();
                    if (!sessionRunning) {
                    	sessionRunning = true;
                    }
                }
            });

        sessionView = (SessionView) findViewById(R.id.sessionView);
        // Pinch gestures on the session view are routed to PinchZoomListener, which changes zoom
        // and scroll together.
        sessionView.setScaleGestureDetector(new ScaleGestureDetector(this, new PinchZoomListener()));

        sessionView.setSessionViewListener(this);
        sessionView.requestFocus();
        
        touchPointerView = (TouchPointerView) findViewById(R.id.touchPointerView);
        touchPointerView.setTouchPointerListener(this);
        
        keyboardMapper = new KeyboardMapper();
        // init before reset: reset clears modifier state on a mapper that init has already
        // attached to this listener.
        keyboardMapper.init(this);
        keyboardMapper.reset(this);

        
        scrollView = (ScrollView2D) findViewById(R.id.sessionScrollView);
        scrollView.setScrollViewListener(this);

        uiHandler = new UIHandler();
        libFreeRDPBroadcastReceiver = new LibFreeRDPBroadcastReceiver();

        zoomControls = (ZoomControls) findViewById(R.id.zoomControls);
        zoomControls.hide();
        // zoomIn returns whether more zoom-in is possible and that drives the button state; after
        // zooming in, zooming out is always possible, so that button is enabled.
        zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetZoomControlsAutoHideTimeout();
                zoomControls.setIsZoomInEnabled(sessionView.zoomIn(ZOOMING_STEP));
                zoomControls.setIsZoomOutEnabled(true);
            }
        });
        // Mirror of the zoom-in handler: zoomOut's result decides whether zoom-out stays enabled.
        zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetZoomControlsAutoHideTimeout();
                zoomControls.setIsZoomOutEnabled(sessionView.zoomOut(ZOOMING_STEP));
                zoomControls.setIsZoomInEnabled(true);
            }
        });

        toggleMouseButtons = false;
    	createDialogs();
    	
    	// Cleared in onDestroy; loginFail catches the resulting NullPointerException if a failure
    	// arrives after that.
    	connectionfailhandler = new FailHandler(this);
    	
        mClipboardManager = ClipboardManagerProxy.getClipboardManager(this);
        // Paired with the removal in onDestroy.
        mClipboardManager.addClipboardChangedListener(this);
        mDecor = getWindow().getDecorView();
        
        // Immersive sticky mode hides the navigation bar; the same flags are set again in
        // onConfigurationChanged and bindSession so the bars stay hidden after those events.
        mDecor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
    @Override
    protected void onStart()
    {
    	super.onStart();    	
    	Log.v(TAG, "Session.onStart");         
    }

    @Override
    protected void onRestart()
    {
    	super.onRestart();    
    	Log.v(TAG, "Session.onRestart");     	
    }

    @Override
    protected void onResume()
    {
    	super.onResume();
    	Log.v(TAG, "Session.onResume");    
    	// Both channels open on every resume and close on every pause, so returning to the
    	// activity starts a fresh session.
    	startRemoteChannel();
    	startMouseControl();
    }

    @Override
    protected void onPause()
    {
    	super.onPause();        
    	Log.v(TAG, "Session.onPause");
    	
    	stopRemoteChannel();
    	stopMouseControl();
    	
    	Utility.bListBackPress = true;
    }

    @Override
    protected void onStop()
    {
    	super.onStop();
    	Log.v(TAG, "Session.onStop");    	 
    }

    @Override
    protected void onDestroy()
    {
    	super.onDestroy();   
    	Log.v(TAG, "Session.onDestroy"); 
    	
    	// Undoes the registration made in onCreate.
    	mClipboardManager.removeClipboardboardChangedListener(this);
    	
    	connectionfailhandler = null;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDecor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }


    /**
     * Channel count and port arrive as string extras and are parsed to int; the other fields are
     * copied as given, with defaults of 0 or false for the int and boolean extras. channelNum is
     * fixed at 0.
     */
    private void processIntent(Intent i) {
    	int ch = Integer.parseInt(i.getStringExtra("cnt_channel"));
		parm.cnt_channel = ch;
		parm.alias = i.getStringExtra("add_alias");
		parm.username = i.getStringExtra("add_id");  
		parm.password = i.getStringExtra("add_pw");
		parm.port = Integer.parseInt(i.getStringExtra("add_port"));
		parm.address = i.getStringExtra("add_ip");
		parm.win_dvr = i.getIntExtra("win_dvr" , 0);
		parm.serial = i.getStringExtra("add_serial");
		parm.magicNum = i.getShortArrayExtra("add_magic");
		
		parm.bSSL = i.getBooleanExtra("bssluse", false);
		
		parm.service_channel = i.getIntExtra("service_channel", 0);
		
		parm.channelNum = 0;	/*Non-single Channel.*/
    }
    
    /**
     * Because onPause nulls monitorRemote, a normal resume takes the else branch; the first branch
     * runs only when a channel is still set, and it marks bStopped so the worker asks for stream
     * info instead of starting the service.
     */
    private void startRemoteChannel() {
    	if(monitorRemote != null) {
    		stopRemoteChannel();
    		bStopped = true;
    		monitorRemote = new MonitorNetCtrl(parm, this);
    		monitorRemote.isChannelPicker = false;
    	}		
    	else {
    		monitorRemote = new MonitorNetCtrl(parm, this);
    		monitorRemote.isChannelPicker = false;
    	}
    	
    	// Login runs on a worker thread so the network handshake stays off the UI thread. The
    	// worker uses the copy taken here, so a later stop cannot null it under the worker.
    	final MonitorNetCtrl remote = monitorRemote;
    	Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// A nonzero Login result is a failure; the field is cleared only if it still holds
				// this attempt, and the toast is posted to the UI thread.
				if(remote.Login() != 0) {
					if(monitorRemote == remote)
						monitorRemote = null;
					SessionActivity.this.runOnUiThread(new Thread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
									"Single Channel " + getString(R.string.Failed_to_connect),
									Toast.LENGTH_LONG).show();
						}
					}));
					return;
				}
				// A stop or a newer start replaced the field during login, so this attempt exits
				// without starting anything.
				if(monitorRemote != remote) return;
				// bStopped is consumed once: the restart path requests stream info and resets the
				// flag, and the normal path starts the service with the shared parm.
				if(bStopped) {
					bStopped = false;
					remote.requestStreamsInfo();
				}
				else	
					remote.startService(parm);
			}
		});
    	// Priority 8 is above Thread.NORM_PRIORITY, which is 5.
    	thread.setPriority(8);
    	thread.start();
    }
    
    /**
     * Nulling the field after stopService makes a login worker that is still running see a
     * mismatch and exit at its identity check.
     */
    private void stopRemoteChannel() {
    	if(monitorRemote != null) {
    		monitorRemote.stopService();
    		monitorRemote = null;
    	}
    }
    
    /**
     * Set by the restart branch of startRemoteChannel and cleared by the login worker that reads
     * it.
     */
    private boolean bStopped = false;
    
    /**
     * Returns at once if a channel exists. Login runs on the caller's thread, unlike the stream
     * channel, and on failure the field stays null so mouse input is dropped.
     */
    private void startMouseControl() {
    	if(controlMouse != null) return;
    	
    	controlMouse = new ControlNetCtrl(parm, this);
    	if(controlMouse.Login() != 0) {
    		controlMouse = null;
			return;
		}
    }
    
    /**
     * onDisconnect is called before the field is cleared so the controller can close its
     * connection first.
     */
    private void stopMouseControl() { 
    	if(controlMouse == null) return;

    	controlMouse.onDisconnect();
    	controlMouse = null;
    }

    /**
     * Run on the UI thread through BIND_SESSION after loginOK: it hands the current frame to the
     * session view, relayouts the scroll view so its extents match, clears keyboard mapper state
     * and hides the system bars again.
     */
    private void bindSession()
    {
        Log.v(TAG, "bindSession called");

        sessionView.onSurfaceChange(bitmap);
        scrollView.requestLayout();

        keyboardMapper.reset(this);

        mDecor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * toggleSoftInput flips the soft keyboard's visibility; the flags passed depend on whether the
     * input method manager reports itself active.
     */
    private void hideSoftInput()
    {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr.isActive())
            mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        else
            mgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);


    }

    /**
     * Three modes: system keyboard plus modifier row, special-keys keyboard plus modifier row, or
     * neither. In the last mode the mapper's modifiers are cleared. Pending zoom-control hiding is
     * cancelled and the controls hidden first.
     */
    private void showKeyboard(boolean showSyskeyboard, boolean showExtKeyboard)
    {
        uiHandler.removeMessages(UIHandler.HIDE_ZOOMCONTROLS);
        
        if (zoomControls.getVisibility() == View.VISIBLE)
            zoomControls.hide();

        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (showSyskeyboard) {
            keyboardView.setVisibility(View.GONE);
            mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            modifiersKeyboardView.setVisibility(View.VISIBLE);
        } else if (showExtKeyboard) {
            hideSoftInput();
            keyboardView.setKeyboard(specialkeysKeyboard);
            keyboardView.setVisibility(View.VISIBLE);
            modifiersKeyboardView.setVisibility(View.VISIBLE);
        } else {
            hideSoftInput();
            keyboardView.setVisibility(View.GONE);
            modifiersKeyboardView.setVisibility(View.GONE);
            keyboardMapper.clearlAllModifiers();
        }

        sysKeyboardVisible = showSyskeyboard;
        extKeyboardVisible = showExtKeyboard;
    }

    private void closeSessionActivity(int resultCode)
    {
        // The launching intent is returned unchanged as the result data.
        setResult(resultCode, getIntent());
        finish();
    }

    /**
     * Only sticky keys are touched. Mapper state 1 sets on without pressed, 2 sets on and pressed,
     * 3 clears both, and any other value leaves the key as it was; the row is redrawn afterwards.
     */
    private void updateModifierKeyStates() {
        if (modifiersKeyboard == null || modifiersKeyboardView == null) return;
        for (Keyboard.Key k : modifiersKeyboard.getKeys()) {
            if (!k.sticky)
                continue;

            switch (keyboardMapper.getModifierState(k.codes[0])) {
                case 1:
                    k.on = true;
                    k.pressed = false;
                    break;
                case 2:
                    k.on = true;
                    k.pressed = true;
                    break;
                case 3:
                    k.on = false;
                    k.pressed = false;
                    break;
            }
        }

        modifiersKeyboardView.invalidateAllKeys();
    }

    
    /***************************************************************************/

    private class UIHandler extends Handler {
        /**
         * What codes for UIHandler; callbacks post these so the view work runs on the thread that
         * owns the handler.
         */
        public static final int REFRESH_SESSIONVIEW = 1;
        public static final int DISPLAY_TOAST = 2;
        public static final int HIDE_ZOOMCONTROLS = 3;
        public static final int SEND_MOVE_EVENT = 4;
        public static final int SHOW_DIALOG = 5;
        public static final int GRAPHICS_CHANGED = 6;
        public static final int SCROLLING_REQUESTED = 7;
        public static final int BIND_SESSION = 8;
        public static final int SHOW_TOUCH_VIEW = 9;
        /**
         * The no-argument Handler constructor binds to the creating thread's looper, here the main
         * thread from onCreate.
         */
        UIHandler()
        {
            super();
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case REFRESH_SESSIONVIEW:
                    sessionView.invalidateRegion();
                    break;
                case DISPLAY_TOAST:
                    // msg.obj must be non-null; its toString becomes the toast text.
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                case HIDE_ZOOMCONTROLS:
                    zoomControls.hide();
                    break;
                // arg1 and arg2 are cast to short, so a coordinate above 32767 wraps; for example
                // 40000 becomes -25536.
                case SEND_MOVE_EVENT:
                    if (controlMouse != null)
                    	controlMouse.SendMouseEvent(ME_MOVE, (short) msg.arg1, (short) msg.arg2);
                    break;
                case SHOW_DIALOG:
                    ((Dialog) msg.obj).show();
                    break;
                // The whole frame is invalidated; a 1280 by 720 frame gives Rect(0, 0, 1280, 720).
                // The relayout lets scroll extents follow a change of frame size.
                case GRAPHICS_CHANGED:
                    int width = 0;
                    int height = 0;
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                    sessionView.addInvalidRegion(new Rect(0, 0, width, height));
                    sessionView.onSurfaceChange(bitmap);
                    sessionView.invalidateRegion();
                    scrollView.requestLayout();
                    break;
                case SCROLLING_REQUESTED:
                    // A pointer past screen_width minus its own width scrolls right by 20, a
                    // negative position scrolls left; for example with screen_width 1080 and a
                    // 60-pixel pointer, x above 1020 scrolls right. The same applies vertically.
                    float touchPointerPos[] = touchPointerView.getPointerPosition();
                    int scrollingX = 0, scrollingY = 0;

                    if (touchPointerPos[0] > screen_width-touchPointerView.getPointerWidth())
                        scrollingX = SCROLLING_DISTANCE;
                    else if (touchPointerPos[0] < 0)
                        scrollingX = -SCROLLING_DISTANCE;

                    if (touchPointerPos[1] > screen_height-touchPointerView.getPointerHeight())
                        scrollingY = SCROLLING_DISTANCE;
                    else if (touchPointerPos[1] < 0)
                        scrollingY = -SCROLLING_DISTANCE;

                    scrollView.scrollBy(scrollingX, scrollingY);

                    // Clear the scrollingX/Y values if the scrollView has been scrolled to one of its limits
                    if (scrollView.getScrollX() == 0 ||
                            scrollView.getScrollX() == sessionView.getWidth()-scrollView.getWidth())
                        scrollingX = 0;
                    if (scrollView.getScrollY() == 0 ||
                            scrollView.getScrollY() == sessionView.getHeight()-scrollView.getHeight())
                        scrollingY = 0;

                    // Request another round if scrollingX and/or scrollingY are not zero
                    if (scrollingX != 0 || scrollingY != 0)
                        uiHandler.sendEmptyMessageDelayed(SCROLLING_REQUESTED, SCROLLING_TIMEOUT);
                    else
                        Log.v(TAG, "Stopping auto-scroll");

                    break;
                case BIND_SESSION:
                	// Runs bindSession on this thread, since loginOK may not run on it.
                	bindSession();
                	break;
                case SHOW_TOUCH_VIEW:
                    // The session view gets padding equal to the pointer size; onTouchPointerClose
                    // sets it back to zero.
                    touchPointerView.setVisibility(View.VISIBLE);
                    sessionView.setTouchPointerPadding(touchPointerView.getPointerWidth(),
                            touchPointerView.getPointerHeight());
                    break;
            }
        }
    }
    /***************************************************************************/
    private class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Cumulative product of detector factors, kept across gestures for the listener's
         * lifetime.
         */
        private float scaleFactor = 1.f;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Scrolling is disabled during a pinch so the scroll view does not also pan from the
            // same fingers; onScaleEnd enables it again.
            scrollView.setScrollEnabled(false);
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Factors multiply across events; two steps of 2.0 give 4.0, which the clamp below
            // lowers to 3.0.
            scaleFactor *= detector.getScaleFactor();

            // Keep the zoom between 1x and 3x
            scaleFactor = Math.max(1.f, Math.min(scaleFactor, 3.0f));
            sessionView.setZoom(scaleFactor);

            // Scroll is only corrected while zoom is strictly between the limits. Example: scroll
            // 100, focus 200, step factor 1.1 gives fx=300 and adjust = 330 - 100 - 200 = 30, so
            // the focus point stays under the fingers.
            if (!sessionView.isAtMinZoom() && !sessionView.isAtMaxZoom()) {
                // Current scroll position of the scrollView
                float sx = scrollView.getScrollX();
                float sy = scrollView.getScrollY();

                // Calculate the focus point on the sessionView (think zoom is 1x)
                float fx = scrollView.getScrollX() + detector.getFocusX();
                float fy = scrollView.getScrollY() + detector.getFocusY();

                // Adjust the scroll values to keep the focus point in place
                int adjustX = (int) ((fx * detector.getScaleFactor()) - sx - detector.getFocusX());
                int adjustY = (int) ((fy * detector.getScaleFactor()) - sy - detector.getFocusY());
                scrollView.scrollBy(adjustX, adjustY);
            }

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector de) {
            scrollView.setScrollEnabled(true);
        }
    }
    /***************************************************************************/
    private void sendDelayedMoveEvent(int x, int y)
    {
        // Each call replaces a pending move. Example with moves at 0, 20, 40, 60 and 80 ms, all
        // inside 150 ms: counts go 0, 1, 2, 3, 4; the fifth exceeds 3 and is sent at once with
        // nothing scheduled, so the next call finds no pending message and restarts at 0.
        if (uiHandler.hasMessages(UIHandler.SEND_MOVE_EVENT)) {
            uiHandler.removeMessages(UIHandler.SEND_MOVE_EVENT);
            discardedMoveEvents++;
        }
        else
            discardedMoveEvents = 0;

        // Past the limit the move is sent immediately, so a continuous drag still reaches the
        // server instead of being postponed for its whole duration.
        if (discardedMoveEvents > MAX_DISCARDED_MOVE_EVENTS) {
            if (controlMouse != null)
            	controlMouse.SendMouseEvent(ME_MOVE, (short) x, (short) y);
        } else {
            uiHandler.sendMessageDelayed(
                    Message.obtain(null, UIHandler.SEND_MOVE_EVENT, x, y), SEND_MOVE_EVENT_TIMEOUT);
        }
    }

    private void cancelDelayedMoveEvent() {
        // Used on button release so a postponed move does not arrive after the button-up.
        uiHandler.removeMessages(UIHandler.SEND_MOVE_EVENT);
    }

    
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every menu item is reported as handled.
		item.getItemId();
		return true;
	}
	
    @Override
	public void onBackPressed()
    {	
        // Releases any orientation lock before the activity finishes.
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
        finish();
    }

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event)
	{

		// A long press of Back is consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}

		return super.onKeyLongPress(keyCode, event);
	}
	
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
    	// Back finishes through onBackPressed, and the same event is still passed to the keyboard
    	// mapper below.
    	if (keycode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
    	}
        // The mapper's return value tells Android whether the key was handled.
        return keyboardMapper.processAndroidKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keycode, KeyEvent event) {
    	return keyboardMapper.processAndroidKeyEvent(event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
    {
        return keyboardMapper.processAndroidKeyEvent(event);
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        keyboardMapper.processCustomKeyEvent(primaryCode);
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
        
    }

    @Override
    public void switchKeyboard(int keyboard) {
        // 1 selects the special-keys layout, 2 the numpad, 3 the cursor keys; other values leave
        // the keyboard unchanged.
        switch (keyboard) {
            case 3:
                keyboardView.setKeyboard(cursorKeyboard);
                break;
            case 2:
                keyboardView.setKeyboard(numpadKeyboard);
                break;
            case 1:
                keyboardView.setKeyboard(specialkeysKeyboard);
                break;
        }
    }

    @Override
    public void swipeDown() {
        // Do nothing
    }

    @Override
    public void swipeLeft() {
        // Do nothing
    }

    @Override
    public void swipeRight() {
        // Do nothing
    }

    @Override
    public void swipeUp() {
        // Do nothing
    }

    @Override
    public void modifiersChanged() {
        // The mapper reports modifier changes here so the on-screen modifier row matches its
        // state.
        updateModifierKeyStates();
    }

    /***************************************************************************/
    
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
	
	/**
	 * A region (10, 20, 100, 50) becomes Rect(10, 20, 110, 70). The region is added on the
	 * caller's thread and the redraw is posted to the UI handler.
	 */
	public void OnGraphicsUpdate(int x, int y, int width, int height){
		sessionView.addInvalidRegion(new Rect(x, y, x + width, y + height));
        uiHandler.sendEmptyMessage(UIHandler.REFRESH_SESSIONVIEW);
	}

	public void OnGraphicsResize(int width, int height, int bpp) {
    }

    public void OnSettingsChanged(int width, int height, int bpp) {
    }
    

    /**
     * Both authenticate callbacks return false without filling the builders.
     */
    public boolean OnAuthenticate(StringBuilder username, StringBuilder domain,
                    StringBuilder password) {
            callbackDialogResult = false;
            return callbackDialogResult;
    }

    public boolean OnGatewayAuthenticate(StringBuilder username, StringBuilder domain,
                    StringBuilder password) {
            callbackDialogResult = false;
            return callbackDialogResult;
    }

    /**
     * Returns 1 only when callbackDialogResult is true, otherwise 0.
     */
    public int OnVerifiyCertificate(String commonName, String subject, String issuer, String fingerprint, boolean mismatch) {
            return (callbackDialogResult ? 1 : 0);
    }

    public int OnVerifyChangedCertificate(String commonName, String subject, String issuer, String fingerprint, String oldSubject, String oldIssuer, String oldFingerprint) {
    	return (callbackDialogResult ? 1 : 0);
    }

    /**
     * Text from the remote side goes into the local clipboard; onClipboardChanged below only logs,
     * so local changes are not sent back.
     */
    public void OnRemoteClipboardChanged(String data)
    {
        Log.v(TAG, "OnRemoteClipboardChanged: " + data);
        mClipboardManager.setClipboardData(data);
    }

    @Override
    public void onClipboardChanged(String data) {
        Log.v(TAG, "onClipboardChanged: " + data);
    }

    /***************************************************************************/

    private void resetZoomControlsAutoHideTimeout() {
       // Removing first leaves at most one pending hide, and the 4-second timer restarts from now.
       uiHandler.removeMessages(UIHandler.HIDE_ZOOMCONTROLS);
       uiHandler.sendEmptyMessageDelayed(UIHandler.HIDE_ZOOMCONTROLS, ZOOMCONTROLS_AUTOHIDE_TIMEOUT);
    }

    /**
     * Any scroll shows the zoom controls, with each button enabled unless the view is at that zoom
     * limit.
     */
    @Override
    public void onScrollChanged(ScrollView2D scrollView, int x, int y, int oldX, int oldY) {
        zoomControls.setIsZoomInEnabled(!sessionView.isAtMaxZoom());
        zoomControls.setIsZoomOutEnabled(!sessionView.isAtMinZoom());

        if (zoomControls.getVisibility() != View.VISIBLE)
            zoomControls.show();

        resetZoomControlsAutoHideTimeout();
    }

    /***************************************************************************/

    @Override
    public void onSessionViewBeginTouch()
    {
        // While a finger is on the session view the scroll view is disabled, so the drag becomes
        // mouse input instead of panning.
        scrollView.setScrollEnabled(false);
    }

    @Override
    public void onSessionViewEndTouch()
    {
        scrollView.setScrollEnabled(true);
    }

    @Override
    public void onSessionViewLeftTouch(int x, int y, boolean down)
    {
        // On release the pending move is cancelled before the button-up is sent, keeping the order
        // move then up.
        if (!down)
            cancelDelayedMoveEvent();

        if (controlMouse != null) {
            if (down)
            	controlMouse.SendMouseEvent(ME_LBUTTONDOWN, (short) x, (short) y);
            else 
            	controlMouse.SendMouseEvent(ME_LBUTTONUP, (short) x, (short) y);
        }

        if (!down) {
            // A left release clears toggleMouseButtons, while a right release in
            // onSessionViewRightTouch flips it.
            this.toggleMouseButtons = false;
        }
    }

    @Override
    public void onSessionViewRightTouch(int x, int y, boolean down) {
        if (!down) {
            this.toggleMouseButtons = !this.toggleMouseButtons;
        }

    }

    @Override
    public void onSessionViewMove(int x, int y)
    {
        // Session-view coordinates are coalesced and sent as they are, without the 1920 by 1080
        // scaling the touch-pointer path applies.
        sendDelayedMoveEvent(x, y);
    }

    @Override
    public void onSessionViewScroll(boolean down)
    {
        // Bit 0x100 of the result sends a negative wheel code and bit 0x200 a positive one; each
        // bit is checked on its own and coordinates are sent as zero.
        int scrollevent = Mouse.getScrollEvent(this, down);
        if (controlMouse != null) {
			if((scrollevent & 0x100) == 0x100)
				controlMouse.SendMouseEvent(ME_WHEELNEGATIVE, (short)0, (short)0);
			if((scrollevent & 0x200) == 0x200)
				controlMouse.SendMouseEvent(ME_WHEELPOSITIVE, (short)0, (short)0);
    	}
    }

    /***************************************************************************/

    @Override
    public void onTouchPointerToggleKeyboard() {
    }

    @Override
    public void onTouchPointerToggleExtKeyboard() {
    }

    @Override
    public void onTouchPointerClose()
    {
        touchPointerView.setVisibility(View.INVISIBLE);
        sessionView.setTouchPointerPadding(0, 0);
    }
    /***************************************************************************/

    private Point mapScreenCoordToSessionCoord(int x, int y) {
        // Adds the scroll offset, then divides by zoom; x 300 with scrollX 500 at zoom 2 gives
        // 400. Only the upper bound is clamped, and it allows a value equal to the bitmap width or
        // height.
        int ix = (int)((x + scrollView.getScrollX()) / sessionView.getZoom());
        int iy = (int)((y + scrollView.getScrollY()) / sessionView.getZoom());

        // Clamp to the bitmap size
        if (ix > bitmap.getWidth())
            ix = bitmap.getWidth();

        if (iy > bitmap.getHeight())
            iy = bitmap.getHeight();

        return new Point(ix, iy);
    }

    @Override
    public void onTouchPointerLeftClick(int x, int y, boolean down) {
    	Point p = mapScreenCoordToSessionCoord(x, y);
    	
    	// Rescales from the bitmap size to a 1920 by 1080 space; a 960 by 540 frame gives ratios
    	// of 2.0, so session point (400, 300) is sent as (800, 600).
    	double xRatio = 1920.0 / bitmap.getWidth();
    	double yRatio = 1080.0 / bitmap.getHeight();
    	
    	float realx = (float) (p.x * xRatio);
    	float realy = (float) (p.y * yRatio);

        if (controlMouse != null) {
            if (down)
				controlMouse.SendMouseEvent(ME_LBUTTONDOWN, (short)realx, (short)realy);
        	else
        		controlMouse.SendMouseEvent(ME_LBUTTONUP, (short)realx, (short)realy);
        }
    }

    @Override
    public void onTouchPointerRightClick(int x, int y, boolean down) {
    	// Same mapping and scaling as the left click, with the right-button codes.
    	Point p = mapScreenCoordToSessionCoord(x, y);
    	
    	double xRatio = 1920.0 / bitmap.getWidth();
    	double yRatio = 1080.0 / bitmap.getHeight();
    	
    	float realx = (float) (p.x * xRatio);
    	float realy = (float) (p.y * yRatio);

        if (controlMouse != null) {
            if (down)
				controlMouse.SendMouseEvent(ME_RBUTTONDOWN, (short)realx, (short)realy);
        	else
        	{
				controlMouse.SendMouseEvent(ME_RBUTTONUP, (short)realx, (short)realy);
        	}
        }
    }

    @Override
    public void onTouchPointerMove(int x, int y) {
    	// Same mapping and scaling as the clicks; moves are sent at once here, not coalesced.
    	Point p = mapScreenCoordToSessionCoord(x, y);

    	double xRatio = 1920.0 / bitmap.getWidth();
    	double yRatio = 1080.0 / bitmap.getHeight();
    	
    	float realx = (float) (p.x * xRatio);
    	float realy = (float) (p.y * yRatio);

        if (controlMouse != null)
        	controlMouse.SendMouseEvent(ME_MOVE, (short)realx, (short)realy);

        // Start a delayed message to scroll the sessionView if the pointer reached one of the borders
        if (!uiHandler.hasMessages(UIHandler.SCROLLING_REQUESTED))
            uiHandler.sendEmptyMessageDelayed(UIHandler.SCROLLING_REQUESTED, SCROLLING_TIMEOUT);
    }

    @Override
    public void onTouchPointerScroll(boolean down)
    {
		// Same flag handling as onSessionViewScroll.
		int scrollevent = Mouse.getScrollEvent(this, down);
        if (controlMouse != null)
        {
			if((scrollevent & 0x100) == 0x100)
				controlMouse.SendMouseEvent(ME_WHEELNEGATIVE, (short)0, (short)0);
			if((scrollevent & 0x200) == 0x200)
				controlMouse.SendMouseEvent(ME_WHEELPOSITIVE, (short)0, (short)0);
        }
    }

    @Override
    public void onTouchPointerResetScrollZoom()
    {
        // Returns the view to 1x zoom with the top-left corner shown.
        sessionView.setZoom(1);
        scrollView.scrollTo(0, 0);
    }
    
    /**
     *  Process a mousewheel event.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Only the vertical scroll axis is used; the event is always reported as handled.
        super.onGenericMotionEvent(event);

        if(event.getAction() == MotionEvent.ACTION_SCROLL) {
            float scrollAmount = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
            if (controlMouse != null){
            // The sign picks the code and zero sends nothing; the raw event position is cast to
            // short, without zoom or scroll mapping.
            if (scrollAmount < 0)
            	controlMouse.SendMouseEvent(ME_WHEELNEGATIVE, (short)event.getX(), (short)event.getY());
            if (scrollAmount > 0)
            	controlMouse.SendMouseEvent(ME_WHEELPOSITIVE, (short)event.getX(), (short)event.getY());

            }
        }

        return true;
    }

    /***************************************************************************/
    
    private static final int MSG_CLEAR_AND_START = 25;
    
    private void createDialogs() {
    }

	@Override
	public void displayImage(Bitmap bitmap, boolean single, int ch,
			boolean mute, byte[] audio, long timeZone, long timeSetting_1,
			boolean timeSetting_3, int wt, int ht) {
		// Null frames are ignored and the previous frame stays; each accepted frame posts a full
		// redraw.
		if(bitmap == null) return;
		this.bitmap = bitmap;
        uiHandler.sendEmptyMessage(UIHandler.GRAPHICS_CHANGED);
	}

	private Handler connectionfailhandler = null;
	
	@Override
	public void loginOK(JWebEyeParm curParam) {
		// Category 11 returns without starting anything; otherwise the stream channel must still
		// exist.
		if(curParam.category == 11) return;
		if(monitorRemote == null) return;
		monitorRemote.startService(parm);
		uiHandler.sendEmptyMessage(UIHandler.BIND_SESSION);
	}
	
	@Override
	public void loginFail(JWebEyeParm parm, int result) {
		try {
			// what and arg2 both carry the result code and arg1 the channel number.
			Message msg = connectionfailhandler.obtainMessage(result, parm.channelNum, result, null);
			connectionfailhandler.sendMessage(msg);
		}catch(NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a destroyed activity alive;
	 * messages are dropped once it has been collected.
	 */
	private static class FailHandler extends Handler {
		private final WeakReference<SessionActivity> mActivity;
		FailHandler(SessionActivity activity) {
			mActivity = new WeakReference<SessionActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			SessionActivity activity = mActivity.get();
			if(activity != null)
			{
				activity.handleFailMessage(msg);
			}
		}
	}
	
	/**
	 * For messages built by loginFail, arg2 equals what, so each branch passes the result code
	 * unchanged to displayError.
	 */
	private void handleFailMessage(Message msg) {
		int activeChannel = msg.arg1;
		switch(msg.what) {
			case 1: displayError(activeChannel, 1); break;
			case 2: displayError(activeChannel, 2); break;
			case 3: displayError(activeChannel, 3); break;
			case 5: displayError(activeChannel, 5); break;
			default: displayError(activeChannel, msg.arg2); break;
		}
	}
	
	@Override
	public void displayError(final int channel, int error) {
		// Channel 900 returns without showing anything.
		if (channel == 900) return;
		try{

			// Codes 1, 2 and 3 use error_msg1 to error_msg3, code 5 uses error_msg4, and any other
			// code uses error_msg5.
			final String msg = error == 1 ? getString(R.string.error_msg1) : error == 2 ? getString(R.string.error_msg2)
							: error == 3 ? getString(R.string.error_msg3) : error == 5 ? getString(R.string.error_msg4)
									: getString(R.string.error_msg5);
					
			// The dialog is built on the UI thread and is not cancelable, so Close is the only way
			// out and it finishes the activity.
			runOnUiThread(new Thread(new Runnable() {
				public void run() {
					AlertDialog.Builder ad = new AlertDialog.Builder(SessionActivity.this);

					ad.setPositiveButton(R.string.Close,
						new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							finish();
						}

					});

					ad.setTitle(R.string.Warning);

					ad.setMessage(msg);
					ad.setCancelable(false);
					// The first dialog is kept, so a later error shows the first error's message
					// again; isShowing prevents showing it twice.
					if(dig == null)
						dig = ad.create();
					if(!dig.isShowing())
						dig.show();
				}
			}));
		} catch (Exception e) {}
	}
	
	@Override
	public void loginOK(int arg0) {
		
	}
    /**
     * Collaborators post to this MyHandler, which reaches handleMessage only while the activity is
     * still reachable.
     */
    @Override
    public Handler getHandler() {
    	return handler;
    }
    /**
     * Same weak-reference pattern as FailHandler.
     */
    private static class MyHandler extends Handler {
		private final WeakReference<SessionActivity> mActivity;

		MyHandler(SessionActivity activity) {
			mActivity = new WeakReference<SessionActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SessionActivity activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}
    /**
     * Each listed code returns without work, and unknown codes are ignored.
     */
    private void handleMessage( Message msg ) {
        int activeChannel = msg.arg1;
        
        switch ( msg.what ) {
        case MSG_DRAW:
        	break;
        	
        case MSG_IS_NET_ERROR:
        	break;
        	
        case MSG_DISCONNECT:
        	
        	break;
        	
        case MSG_NO_VIDEO:
        	break;
        case MSG_CHANGE_ORIENTATION:
            break;
        case MSG_CLEAR_AND_START:
        	break;
        }
    }
    
    
    private void connect()
    {
    }

    private void connect(Uri openUri)
    {
    }

    private void connectWithTitle(String openUri)
    {

    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onFrameStart() {
		// Posted so the touch pointer is made visible on the UI thread when a stream's first frame
		// starts.
		uiHandler.sendEmptyMessage(UIHandler.SHOW_TOUCH_VIEW);
	}

	@Override
	public void onCPmode() {
		
	}

	@Override
	public void onServiceStop(JWebEyeParm parm) {
		
	}

	@Override
	public void setStreamTransition(JWebEyeParm parm) {
		
	}

	@Override
	public void processUnicodeKey(int unicodeKey) {
		
	}

	@Override
	public void processVirtualKey(int virtualKeyCode, boolean down) {
		
	}
}
