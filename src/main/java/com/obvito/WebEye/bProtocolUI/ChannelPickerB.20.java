package com.obvito.WebEye.bProtocolUI;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.GridView;
import androidx.lifecycle.LifecycleEventObserver;
import com.obvito.WebEye.CustomViewActionInterface;
import com.obvito.WebEye.DiscoveryInterface;
import com.obvito.WebEye.MonitorInterface;
import com.obvito.WebEye.MyGridItemAdapter;
import com.obvito.WebEye.bProtocol.EventInterface;
import java.lang.ref.WeakReference;

/**
 * Grid of channel views with pinch-to-resize columns. Each nested Handler forwards messages
 * through a weak reference to one of this activity's handle methods.
 */
public class ChannelPickerB extends Activity
    implements
        DiscoveryInterface,
        MonitorInterface,
        EventInterface,
        CustomViewActionInterface,
        SurfaceHolder.Callback,
        LifecycleEventObserver {

    GridView myGV;
    MyGridItemAdapter gia;
    /**
     * Static, so the column count is shared by every instance and kept for the life of the
     * process. Pinch gestures keep it between 1 and 4.
     */
    static int column_size = 2;
    private float mScaleFactor, mPrevScaleFactor;
    /**
     * Keeps one SurfaceTexture per channel across TextureView recreation, so the decoder surface
     * is handed out only once until the texture is destroyed or stop() is called.
     */
    private static class VideoViewManager implements TextureView.SurfaceTextureListener {
        public VideoViewManager(TextureView view, int channel, SurfaceTextureCallback callback) {
            LTAG = "WebEye_ActChannelPicker_B" + channel;
            Log.d(LTAG, "VideoViewManager: view=" + view);
            mChannel = channel;
            mCallback = callback;
            recreateView(view);
        }

        public void setChannel(int channel) {
            mChannel = channel;
        }

        public void recreateView(TextureView view) {
            Log.d(LTAG, "recreateView: " + view);
            // TextureView may be destroyed by the framework. Surface may also be destroyed. Use saved object here
            mTextureView = view;
            view.setSurfaceTextureListener(this);
            // Reattaching the saved texture lets the new view show the same stream.
            // onSurfaceTextureAvailable then sees a saved texture and skips the callback.
            if (mSavedSurfaceTexture != null) {
                Log.d(LTAG, "using saved st=" + mSavedSurfaceTexture);
                view.setSurfaceTexture(mSavedSurfaceTexture);
            }
        }

        public void stop() {
            Log.d(LTAG, "stopPlayback");
            // Clearing the saved texture lets the next onSurfaceTextureAvailable deliver a fresh
            // Surface to the callback.
            mSavedSurfaceTexture = null;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
            Log.d(LTAG, "onSurfaceTextureAvailable size=" + width + "x" + height + ", st=" + st);
            // The callback fires only while no texture is saved, so repeated availability events
            // do not create another Surface for the same channel.
            if (mSavedSurfaceTexture == null) {
                // avoid creating another surface
                mSavedSurfaceTexture = st;
                mCallback.onSurfaceAvailable(new Surface(st), mChannel);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
            Log.d(LTAG, "onSurfaceTextureSizeChanged size=" + width + "x" + height + ", st=" + st);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
            Log.d(LTAG, "onSurfaceTextureDestroyed st=" + st);
            // Returning true lets the TextureView release the texture, so the saved reference must
            // not be reused afterwards.
            mSavedSurfaceTexture = null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture st) {
        }

        // our view
        private TextureView mTextureView;

        // saved SurfaceTexture object
        private SurfaceTexture mSavedSurfaceTexture;

        // current channel ID
        private int mChannel;

        private SurfaceTextureCallback mCallback;

        // define an interface
        public interface SurfaceTextureCallback{
            void onSurfaceAvailable(Surface s, int channel);
        }

        private final String LTAG;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private int nScaleMethod = 0;
        private boolean bScaleStart = false;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            bScaleStart = true;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scale events are ignored unless onScaleBegin ran for this gesture.
            if (bScaleStart == false) return true;
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 100.0f));

            // A shrinking factor (pinch in) selects 1, which adds columns. A growing or
            // clamped-equal factor selects 2, which removes them. For example, 1.0 to 0.8 gives 1,
            // and column_size goes from 2 to 3.
            if (mPrevScaleFactor > mScaleFactor ) nScaleMethod = 1;
            else nScaleMethod = 2;
            mPrevScaleFactor = mScaleFactor;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // grid view scaling
            try {
                if (bScaleStart == false) return;
                //set column size to grid view
                final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                // nScaleMethod keeps the direction of the last onScale in any gesture. Before the
                // first scale it is 0, so the count stays unchanged but the adapter is still
                // resized.
                if (nScaleMethod == 1){
                    if( column_size < 4 ) column_size++;
                }
                else if (nScaleMethod == 2) {
                    if( column_size > 1 ) column_size--;
                }
                // The adapter's item size must be updated before the grid's column count so the
                // cells fit the new layout.
                gia.setSize(column_size, display);
                gia.notifyDataSetChanged();
                myGV.setNumColumns(column_size);
                bScaleStart = false;
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Activity activity;

    public class PTZCmdParm {
        public byte relayNumber, relayAction;

        public PTZCmdParm (byte _number, byte _action){
            relayNumber = _number;
            relayAction = _action;
        }
    }

    /**
     * The weak reference keeps queued messages from holding the activity alive. Messages that
     * arrive after it is collected are dropped.
     */
    private static class WaitHandler extends Handler {
        private final WeakReference<ChannelPickerB> mActivity;

        WaitHandler(ChannelPickerB activity) {
            mActivity = new WeakReference<ChannelPickerB>(activity);
        }
        @Override
        public void handleMessage(Message param) {
            ChannelPickerB activity = mActivity.get();
            if (activity != null) {
                activity.handleWaitMessage(param);
            }
        }
    }

    private static class PTZStartHandler extends Handler {
        private final WeakReference<ChannelPickerB> mActivity;

        PTZStartHandler(ChannelPickerB activity) {
            mActivity = new WeakReference<ChannelPickerB>(activity);
        }

        @Override
        public void handleMessage(Message param) {
            ChannelPickerB activity = mActivity.get();
            if (activity != null) {
                activity.handlePTZStartMessage(param);
            }
        }
    }

    private static class FailHandler extends Handler {
        private final WeakReference<ChannelPickerB> mActivity;

        FailHandler(ChannelPickerB activity) {
            mActivity = new WeakReference<ChannelPickerB>(activity);
        }

        @Override
        public void handleMessage(Message param) {
            ChannelPickerB activity = mActivity.get();
            if (activity != null) {
                activity.handleFailMessage(param);
            }
        }
    }

    private static class PTZHandler extends Handler {
        private final WeakReference<ChannelPickerB> mActivity;

        PTZHandler(ChannelPickerB activity) {
            mActivity = new WeakReference<ChannelPickerB>(activity);
        }

        @Override
        public void handleMessage(Message param) {
            ChannelPickerB activity = mActivity.get();
            if (activity != null) {
                activity.handlePTZMessage(param);
            }
        }
    }

    private static class StreamHandler extends Handler {
        private final WeakReference<ChannelPickerB> mActivity;

        StreamHandler(ChannelPickerB activity) {
            mActivity = new WeakReference<ChannelPickerB>(activity);
        }

        @Override
        public void handleMessage(Message param) {
            ChannelPickerB activity = mActivity.get();
            if (activity != null) {
                activity.handleStreamMessage(param);
            }
        }
    }

    private static class MyHandler extends Handler {
        private final WeakReference<ChannelPickerB> mActivity;

        MyHandler(ChannelPickerB activity) {
            mActivity = new WeakReference<ChannelPickerB>(activity);
        }

        @Override
        public void handleMessage(Message param) {
            ChannelPickerB activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(param);
            }
        }
    }

    private static class PTZStopHandler extends Handler {
        private final WeakReference<ChannelPickerB> mActivity;

        PTZStopHandler(ChannelPickerB activity) {
            mActivity = new WeakReference<ChannelPickerB>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            ChannelPickerB activity = mActivity.get();
            if (activity != null) {
                activity.handlePTZStopMessage(msg);
            }
        }
    }

}
