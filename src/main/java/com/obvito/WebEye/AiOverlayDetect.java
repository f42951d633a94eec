/*
 * Draws detection overlays on a transparent surface kept above other views. A caller fills the
 * public byte array data, then calls recvInformation with the video frame's on-screen rectangle
 * and the screen size; recvInformation checks them and runs drawBindingBox. drawBindingBox locks
 * the surface canvas, clears it, and parses data into polygon, line and rectangle zones followed
 * by object boxes. It scales their 0 to 10000 coordinates into the frame rectangle and posts the
 * canvas, and each line zone gets a perpendicular arrow from fillArrow. drawClear and close wipe
 * the surface, close also runs when the surface is destroyed, and configuration changes clear the
 * overlay and show or hide the system bars by orientation.
 */
package com.obvito.WebEye;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import java.nio.ByteBuffer;

/**
 * Registers itself as its own holder callback in initComponent, so surface lifecycle events arrive
 * through the three overrides at the end.
 */
public class AiOverlayDetect extends SurfaceView implements
        SurfaceHolder.Callback{
    private static final String TAG = "OverLayView";

    Configuration config;

    SurfaceHolder holder;

    /**
     * Upper bound of the normalized coordinate space used in data: a coordinate v maps to
     * frameRect.left + v * width / maxCordi, so with a 1000 px wide frame, v = 5000 lands 500 px
     * from the left edge.
     */
    private static final int maxCordi = 10000;
    private static final int WESP_INTRUSION = 26; /* 0x1A */
    private static final int WESP_LINECROSS_TARGET = 0xA;
    private static final int WESP_FACE = 0x8;

    private Paint boxPaintBlue = new Paint();
    private Paint boxPaintGreen = new Paint();
    private Paint boxPaintYellow = new Paint();
    private Paint boxPaintRed = new Paint();
    /**
     * Degrees added to a line's direction before rotating the arrowhead arms in fillArrow; it
     * places each arm 45 degrees off the shaft.
     */
    private static final int arrowHeadAngle = 45;
    private static final int[] COLORS = new int[] { Color.BLUE, Color.RED,
            Color.GREEN, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.WHITE };
    private Rect frameRect;
    /**
     * Normalized units per pixel, recomputed on every draw from frameRect; dividing a coordinate
     * by them converts it to pixels.
     */
    private float ratioX = 0.0f;
    private float ratioY = 0.0f;
    /**
     * Half-length in pixels of the perpendicular arrow; drawBindingBox resets it to frame width /
     * 35 on each draw, e.g. 30 px for a 1050 px frame.
     */
    private float arrowLineLength = 30.0f;
    /**
     * Scratch buffer reused for every rectangle and object box, so drawing allocates nothing per
     * box.
     */
    private float[] points = new float[4]; // left top right bottom

    private double screenWidth = 0.0;
    private double screenHeight = 0.0;

    /**
     * System bar heights in pixels, filled once in initComponent from platform resources.
     */
    private int bottomBarHeight = 0;
    private int statusBarHeight = 0;

    /**
     * Configuration orientation constant, refreshed in onConfigurationChanged.
     */
    private int sensorOrientation = 0;

    private Context aiContext = null;

    private int dataEventTypePositionLength = 0;
    private int dataObjectTypePositionLength = 9;

    /**
     * Both constructors keep the context for resource lookups and for the Activity cast in
     * statusbarVisibility, then run initComponent.
     */
    public AiOverlayDetect(Context context) {

        super(context);
        aiContext = context;
        initComponent();
    }

    public AiOverlayDetect(Context context, AttributeSet attrs) {

        super(context, attrs);
        aiContext = context;
        initComponent();
    }

    /**
     * setZOrderOnTop and the TRANSPARENT pixel format put the surface above the window and let
     * cleared pixels show what lies beneath, which the per-frame CLEAR in drawBindingBox relies
     * on.
     */
    public synchronized void initComponent (){

        config = aiContext.getResources().getConfiguration();
        sensorOrientation = config.orientation;

        holder = getHolder();
        holder.addCallback(this);//surfaceCreated call
        this.setZOrderOnTop(true);
        this.getHolder().setFormat(PixelFormat.TRANSPARENT);

        //object detect
        boxPaintBlue.setStrokeWidth(3);
        boxPaintBlue.setStyle(Paint.Style.STROKE);
        boxPaintBlue.setColor(COLORS[0]);

        boxPaintRed.setStrokeWidth(3);
        boxPaintRed.setStyle(Paint.Style.STROKE);
        boxPaintRed.setColor(COLORS[1]);


        boxPaintGreen.setStrokeWidth(3);
        boxPaintGreen.setStyle(Paint.Style.STROKE);
        boxPaintGreen.setColor(COLORS[2]);

        boxPaintYellow.setStrokeWidth(3);
        boxPaintYellow.setStyle(Paint.Style.STROKE);
        boxPaintYellow.setColor(COLORS[3]);


        // Looks up platform resources by name; when navigation_bar_height or status_bar_height is
        // not found, getIdentifier returns 0 and that height stays 0.
        int id = aiContext.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasBottomBar = aiContext.getResources().getBoolean(id);

        bottomBarHeight = 0;
        id = aiContext.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0)
            bottomBarHeight = aiContext.getResources().getDimensionPixelSize(id);

        if (hasBottomBar == false){ // no navigation bar shown
            bottomBarHeight = 0;
        }

        statusBarHeight = 0;
        id = aiContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0)
            statusBarHeight = aiContext.getResources().getDimensionPixelSize(id);
    }

    /**
     * Per-second rate counters; only the first pair is used in this class, and only while bUseFPS
     * is true.
     */
    private boolean bUseFPS = false;
    private int nFrameCount = 0;
    private long lPrevTick = 0;

    private int nFrameDataCount = 0;
    private long lPrevDataTick = 0;

    private int nFrameDataObjectCount = 0;
    private long lPrevDataObjectTick = 0;

    /**
     * Stores the geometry, stops on a frame rectangle with zero or negative width or height or on
     * nonpositive screen sizes, then redraws. The screen size serves only as this gate in the
     * shown code. Every exception is caught and printed, so a malformed data buffer never reaches
     * the caller.
     */
    public void recvInformation(Rect frameRect, Double screenWidth, Double screenHeight) {
        try {

            if (bUseFPS) {
                if (lPrevTick == 0) {
                    lPrevTick = System.currentTimeMillis();
                }
                nFrameCount++;

                // Logs and restarts the count once at least one second has passed since the window
                // began.
                if (System.currentTimeMillis() - lPrevTick >= 1000) { //1 sec
                    Log.i(TAG, String.format("%d fpsAi frame", nFrameCount));
                    nFrameCount = 0;
                    lPrevTick = System.currentTimeMillis();
                }
            }

            // Receiving a frame marks the view open again after an earlier close().
            bClose = false;
            this.frameRect = frameRect;

            // Unboxing a null Double here throws NullPointerException, which the catch below
            // handles.
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;

            if (frameRect != null){
                if ((frameRect.width() > 0) && (frameRect.height() > 0) ){
                } else {
                    return;
                }
            }

            if ((this.screenWidth <= 0) || (this.screenHeight <= 0)){
                return;
            }
            //bindingBox event draw
            drawBindingBox();

            
        } catch (ArrayIndexOutOfBoundsException ae) {
            ae.printStackTrace();
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    private Path path = new Path();
    /**
     * Packed big-endian buffer parsed by drawBindingBox: byte 0 is the zone count, then zone
     * records that each start with a 2-byte object index and a type byte, then one count byte and
     * the object box records. If it is null when drawing, the exception is caught and only a
     * cleared canvas is posted.
     */
    public byte[] data = null;
    private Canvas bindCanvas = null;
    public boolean bClose = false;

    public boolean bAiBindingShow = true;

    public boolean bDrawImage = false;
    /**
     * Redraws the whole overlay in one locked canvas. Any parse error, such as a truncated buffer
     * raising ArrayIndexOutOfBoundsException, is caught, and finally still posts whatever was
     * drawn before it, keeping lockCanvas and unlockCanvasAndPost paired.
     */
    public void drawBindingBox(){
        try {
            // Reset before locking so that, if lockCanvas throws, finally does not post a canvas
            // left over from an earlier call.
            bindCanvas = null;
            bindCanvas = holder.lockCanvas();

            // lockCanvas returns null while the surface is not valid, for example before it is
            // created or after it is destroyed.
            if (bindCanvas == null)
                return;


            // CLEAR wipes the previous frame's shapes to full transparency.
            bindCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // frameRect must have a positive size, which recvInformation checks; e.g. a width of
            // 1000 gives ratioX = 10.
            ratioX = (float)(maxCordi)/(float)frameRect.width();
            ratioY = (float)(maxCordi)/(float)frameRect.height();
            arrowLineLength = (float)frameRect.width()/35.0f;

            {
                // Counts are signed bytes, so a count byte of 0x80 or more reads as negative and
                // the loop does not run. idx always points one byte before the current record. A
                // type outside the three groups below moves idx by nothing.
                byte binding_object_cnt = data[0];
                int idx = 0;
                int arrowDirection = 0;
                for (int i = 0; i < binding_object_cnt; i++) {
                    int object_idx = byteToShort(data[idx + 1], data[idx + 2]);
                    int event_type = data[idx + 3];

                    //polygon events
                    if ((event_type == 1) || (event_type == 5) || (event_type == 7)) {
                        // Polygon record for types 1, 5 and 7: point count, color flag, then
                        // point_cnt x/y pairs of 2 bytes each starting at idx + 6.
                        int point_cnt = data[idx + 4];
                        int colorFlag = data[idx + 5]; //colorFlag == 1 : red , else blue

                        // Only polygons with four or more vertices are drawn; with fewer, idx
                        // moves past just the five header bytes (index, type, count, flag) and no
                        // point bytes.
                        if (point_cnt > 3){  //polygon points parsing
                            int new_points_length = point_cnt * 2;
                            short[] new_points = new short[new_points_length];

                            for (int k = 0, l = 6; k < new_points_length; k++, l += 2) {
                                new_points[k] = byteToShort(data[idx + l], data[idx + l + 1]);
                            }
                            // Skips the 5 header bytes plus 4 bytes per vertex; e.g. 4 vertices
                            // give 2 * 8 + 5 = 21, so the next record starts at the new idx + 1.
                            idx += 2 * new_points.length + 5; //pointer offset

                            if (new_points.length > point_cnt) {
                                // Vertex 0 starts the path, later vertices are appended through l,
                                // which walks x/y pairs from index 2, and after the last vertex a
                                // segment back to vertex 0 closes the outline.
                                for (int k = 0, l = 2; k < point_cnt; k++) {
                                    if (k == 0) {
                                        path.reset();
                                        path.moveTo(frameRect.left + (new_points[k]
                                                / ratioX), frameRect.top + (new_points[k + 1] / ratioY));
                                    } else {
                                        path.lineTo(frameRect.left + (new_points[l] / ratioX),
                                                frameRect.top + (new_points[l + 1] / ratioY));
                                        l += 2;
                                    }

                                    if (k + 1 == point_cnt) {
                                        path.lineTo(frameRect.left + (new_points[0] / ratioX),
                                                frameRect.top + (new_points[1] / ratioY));
                                        path.close();
                                    }
                                }

                                synchronized (holder){
                                    if (colorFlag == 1) { //alarm color
                                        bindCanvas.drawPath(path, boxPaintRed);
                                    } else {
                                        bindCanvas.drawPath(path, boxPaintBlue);
                                    }
                                }
                            }
                        } else {
                            idx += 5; //pointer offset
                        }
                    }

                    //line events
                    if ((event_type == 2) || (event_type == 3)) {
                        // Line record for types 2 and 3: direction byte, color flag, then start
                        // and end points as four 2-byte values, 13 bytes after idx in all.
                        float x0, y0, x1, y1, arrowStartX, arrowStartY, arrowEndX, arrowEndY;
                        double headLength, y, k;
                        arrowDirection = data[idx + 4]; // 0 : || ,  1:  <--- , 2 : ---->
                        int colorFlag = data[idx + 5]; //colorFlag == 1 : red , else blue
                        short LineSx = byteToShort(data[idx + 6], data[idx + 7]);
                        short LineSy = byteToShort(data[idx + 8], data[idx + 9]);
                        short LineEx = byteToShort(data[idx + 10], data[idx + 11]);
                        short LineEy = byteToShort(data[idx + 12], data[idx + 13]);

                        // Consumes exactly the record's bytes, idx + 1 through idx + 13.
                        idx += 13; //pointer offset

                        // A line whose four coordinates are all zero is not drawn; its bytes were
                        // still consumed above.
                        if (LineSx > 0 || LineSy > 0 || LineEx > 0 || LineEy > 0){
                            // x0 to y1 are pixels relative to the frame's top-left corner;
                            // frameRect.left and top are added only when drawing.
                            x0 = LineSx / ratioX;
                            y0 = LineSy / ratioY;
                            x1 = LineEx / ratioX;
                            y1 = LineEy / ratioY;

                            //right 90'
                            if (LineEy - LineSy  > LineEx - LineSx) {
                                if (LineEy > LineSy) {
                                    bReverse = true;
                                } else if (LineEy < LineSy) {
                                    bReverse = false;
                                }
                            } else if (LineEy - LineSy  < LineEx - LineSx) {
                                if (LineEx > LineSx) {
                                    bReverse = false;
                                } else if (LineEx < LineSx) {
                                    bReverse = true;
                                }
                            }

                            // perpendicular through the line's midpoint
                            k = -1.0 / ((y1 - y0) / (x1 - x0));
                            // Intercept that makes the perpendicular pass through the midpoint.
                            // For a vertical line the slope is infinite and k becomes zero, so the
                            // arrow comes out horizontal.
                            y = (y0 + y1) / 2 - k * ((x0 + x1) / 2);

                            // Solving dx squared plus (k dx) squared = L squared gives dx = L /
                            // sqrt(k squared + 1), so the arrow runs from midpoint + dx to
                            // midpoint - dx, L on each side. Example: a line from (0,0) to
                            // (100,100) with L = 30 gives k = -1, headLength = 450, dx about 21.2,
                            // start (71.2, 28.8) and end (28.8, 71.2). arrowStart is thus on the
                            // larger-x side.
                            headLength = arrowLineLength * arrowLineLength
                                    / (k * k + 1);
                            arrowStartX = (float) (Math.sqrt(headLength) + (x0 + x1) / 2);
                            arrowStartY = (float) (k * arrowStartX + y);
                            arrowEndX = (float) ((x0 + x1) / 2 - Math.sqrt(headLength));
                            arrowEndY = (float) (k * arrowEndX + y);
                            // k is infinite here, so the values above are replaced; the start
                            // point lies above the midpoint.
                            if (y1 == y0) { // horizontal line: the perpendicular is vertical
                                arrowStartX = arrowEndX = (x0 + x1) / 2;
                                arrowStartY = (y0 + y1) / 2 - arrowLineLength;
                                arrowEndY = (y0 + y1) / 2 + arrowLineLength;
                            }

                            // The same paint strokes both the zone line and its arrow.
                            synchronized (holder){
                                if (colorFlag == 1) { //alarm color
                                    bindCanvas.drawLine(frameRect.left + x0, frameRect.top + y0,  frameRect.left + x1, frameRect.top + y1, boxPaintRed);
                                    fillArrow(boxPaintRed, bindCanvas, frameRect.left + arrowStartX, frameRect.top + arrowStartY,  frameRect.left + arrowEndX, frameRect.top + arrowEndY, arrowDirection, bReverse);
                                } else {
                                    bindCanvas.drawLine(frameRect.left + x0, frameRect.top + y0, frameRect.left + x1, frameRect.top + y1, boxPaintBlue);
                                    fillArrow(boxPaintBlue, bindCanvas, frameRect.left + arrowStartX, frameRect.top + arrowStartY, frameRect.left + arrowEndX, frameRect.top + arrowEndY, arrowDirection, bReverse);
                                }
                            }
                        }
                    }

                    //rectangle case
                    if ((event_type == 4) || (event_type == 6)) {
                        // Rectangle record for types 4 and 6: one flag byte, then x1, y1, x2, y2
                        // as 2-byte values, 12 bytes after idx, drawn with the blue stroke.
                        int colorFlag = data[idx + 4];
                        short rect_x1 = byteToShort(data[idx + 5], data[idx + 6]);
                        short rect_y1 = byteToShort(data[idx + 7], data[idx + 8]);
                        short rect_x2 = byteToShort(data[idx + 9], data[idx + 10]);
                        short rect_y2 = byteToShort(data[idx + 11], data[idx + 12]);

                        idx += 12; //pointer offset
                        // All-zero rectangles are not drawn, though their bytes were consumed.
                        if (rect_x1 > 0 || rect_y1 > 0 || rect_x2 > 0 || rect_y2 > 0){
                            points[0] = frameRect.left + rect_x1 / ratioX;
                            points[1] = frameRect.top + rect_y1 / ratioY;
                            points[2] = frameRect.left + rect_x2 / ratioX;
                            points[3] = frameRect.top + rect_y2 / ratioY;

                            synchronized (holder){
                                bindCanvas.drawRect(points[0], points[1], points[2], points[3], boxPaintBlue);
                            }
                        }
                    }
                }
                //object box draw
                int cnt = data[idx+1];
                // Each box record is 13 bytes: index (2), type, zone, alarm flag and four 2-byte
                // coordinates. The first record starts at idx + 2 because of the count byte. After
                // it idx sits on its last byte, so obj_idx = 1 shifts later reads back by one.
                // E.g. with zones ending at E: count at E+1, box 0 at E+2 to E+14, box 1 at E+15
                // to E+27.
                for (int i = 0; i < cnt; i++) {
                    int obj_idx = (i > 0 ? 1 : 0);
                    int object_idx = byteToShort(data[idx + 2 - obj_idx], data[idx + 3 - obj_idx]);
                    int object_type = data[idx + 4 - obj_idx];
                    int zone_caution = data[idx + 5 - obj_idx];
                    int alarmFlag = data[idx + 6 - obj_idx]; //alarmFlag == 1 : yellow , else green

                    short rect_x1 = byteToShort(data[idx + 7 - obj_idx], data[idx + 8 - obj_idx]);
                    short rect_y1 = byteToShort(data[idx + 9 - obj_idx], data[idx + 10 - obj_idx]);
                    short rect_x2 = byteToShort(data[idx + 11 - obj_idx], data[idx + 12 - obj_idx]);
                    short rect_y2 = byteToShort(data[idx + 13 - obj_idx], data[idx + 14 - obj_idx]);

                    // Net advance is 14 for the first box and 13 for each later one, leaving idx
                    // on the last byte read.
                    idx += 14;
                    idx -= obj_idx; //pointer offset

                    // Boxes with all four coordinates zero are not drawn.
                    if (rect_x1 > 0 || rect_y1 > 0 || rect_x2 > 0 || rect_y2 > 0){
                        points[0] = frameRect.left + rect_x1 / ratioX;
                        points[1] = frameRect.top + rect_y1 / ratioY;
                        points[2] = frameRect.left + rect_x2 / ratioX;
                        points[3] = frameRect.top + rect_y2 / ratioY;
                        synchronized (holder){

                            if (alarmFlag == 1) {
                                bindCanvas.drawRect(points[0], points[1], points[2], points[3], boxPaintYellow);
                            } else {
                                bindCanvas.drawRect(points[0], points[1], points[2], points[3], boxPaintGreen);
                            }
                        }
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException ae) {
            ae.printStackTrace();
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bindCanvas != null) {
                holder.unlockCanvasAndPost(bindCanvas);
            }
        }
    }

    /**
     * Scratch state for fillArrow, rebuilt on each call: the head's pivot, its rotation and its
     * two arm segments. bReverse is written by drawBindingBox, while fillArrow reads its own
     * parameter of the same name.
     */
    private float centerX;
    private float centerY;
    private double angle;
    private Matrix rotateMat = new Matrix();
    private boolean bReverse = false;
    private float[] linePts = new float[4];
    private float[] linePts2 = new float[4];
    /**
     * Draws the shaft and one arrowhead, or one at each end for direction 0. A head is two arms of
     * length arrowLineLength / 3 meeting at the tip, one pointing left and one pointing down.
     * Rotating them about the tip by the shaft angle plus 45 degrees turns both arms back along
     * the shaft. Example: shaft (0,50) to (100,50) with the head at the end gives angle 45, and
     * arms (-10,0) and (0,10) map to about (-7.1,-7.1) and (-7.1,7.1). The Paint parameter carries
     * the caller's chosen color.
     */
    private void fillArrow(Paint boxPaintBlue, Canvas bindingCanvas, float startX, float startY, float endX, float endY, int arrowDirection, boolean bReverse) {

        // Truncated to int, e.g. 30 px gives 10 px arms.
        int arrowHead2 = (int) (arrowLineLength / 3.0f);


        // Direction 0 needs two heads: the end head is loaded into the shared fields for the
        // common code below, and the start head is drawn here with local arrays.
        if (arrowDirection == 0) { //Double arrow
            linePts[0] = endX - arrowHead2;
            linePts[1] = endY;
            linePts[2] = endX;
            linePts[3] = endY;
            linePts2[0] = endX;
            linePts2[1] = endY;
            linePts2[2] = endX;
            linePts2[3] = endY + arrowHead2;
            centerX = endX;
            centerY = endY;
            angle =  Math.atan2(endY - startY, endX - startX) * 180 / Math.PI
                    + arrowHeadAngle;

            // head at the start point, drawn here; the end head is drawn below
            float[] startPts = new float[] { startX - arrowHead2, startY, startX, startY };
            float[] startPts2 = new float[] { startX, startY, startX, startY + arrowHead2 };
            // Angle is taken from end toward start, so this head points outward past the start
            // point.
            double startAngle = Math.atan2(startY - endY, startX - endX) * 180 / Math.PI
                    + arrowHeadAngle;
            rotateMat.setRotate((float) startAngle, startX, startY);

            rotateMat.mapPoints(startPts);
            rotateMat.mapPoints(startPts2);

            bindingCanvas.drawLine(startPts[0], startPts[1], startPts[2], startPts[3],
                    boxPaintBlue);
            bindingCanvas.drawLine(startPts2[0], startPts2[1], startPts2[2],
                    startPts2[3], boxPaintBlue);
        } else if (arrowDirection == 1) { //Start arrow
            // Direction 1 heads the start end unless bReverse moves the head to the end; direction
            // 2 mirrors this.
            if (bReverse == false){
                linePts[0]= (startX - arrowHead2);
                linePts[1]= (startY);
                linePts[2]= (startX);
                linePts[3]= (startY);
                linePts2[0]= (startX);
                linePts2[1]= (startY);
                linePts2[2]= (startX);
                linePts2[3]= (startY + arrowHead2);
                centerX = startX;
                centerY = startY;
                angle = Math.atan2(startY - endY, startX - endX) * 180 / Math.PI
                        + arrowHeadAngle;
            } else {
                linePts[0] = endX - arrowHead2;
                linePts[1] = endY;
                linePts[2] = endX;
                linePts[3] = endY;
                linePts2[0] = endX;
                linePts2[1] = endY;
                linePts2[2] = endX;
                linePts2[3] = endY + arrowHead2;
                centerX = endX;
                centerY = endY;
                angle =  Math.atan2(endY - startY, endX - startX) * 180 / Math.PI
                        + arrowHeadAngle;
            }
        } else if (arrowDirection == 2) { //End arrow
            if (bReverse == false){
                linePts[0]= (endX - arrowHead2);
                linePts[1]= (endY);
                linePts[2]= (endX);
                linePts[3]= (endY);
                linePts2[0]= (endX);
                linePts2[1]= (endY);
                linePts2[2]= (endX);
                linePts2[3]= (endY + arrowHead2);
                centerX = endX;
                centerY = endY;
                angle =  Math.atan2(endY - startY, endX - startX) * 180 / Math.PI
                        + arrowHeadAngle;
            } else {
                linePts[0] = startX - arrowHead2;
                linePts[1] = startY;
                linePts[2] = startX;
                linePts[3] = startY;
                linePts2[0] = startX;
                linePts2[1] = startY;
                linePts2[2] = startX;
                linePts2[3] = startY + arrowHead2;
                centerX = startX;
                centerY = startY;
                angle = Math.atan2(startY - endY, startX - endX) * 180 / Math.PI
                        + arrowHeadAngle;
            }
        }

        // Matrix rotation by positive degrees turns clockwise on a y-down screen, matching atan2
        // on screen coordinates, so the arms end up trailing the tip.
        rotateMat.setRotate((float) angle, centerX, centerY);

        rotateMat.mapPoints(linePts);
        rotateMat.mapPoints(linePts2);
        bindingCanvas.drawLine(linePts[0], linePts[1], linePts[2], linePts[3],
                boxPaintBlue);
        bindingCanvas.drawLine(linePts2[0], linePts2[1], linePts2[2],
                linePts2[3], boxPaintBlue);
        // Shaft drawn last, over the arms.
        bindingCanvas.drawLine(startX, startY, endX, endY, boxPaintBlue);
    }

    /**
     * Locks, wipes to transparent and posts, synchronized on the view; exceptions are swallowed,
     * and a null canvas posts nothing.
     */
    public synchronized void drawClear(){
        try{
            bindCanvas = holder.lockCanvas();
            if (bindCanvas == null)
                return;

            bindCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        } catch (NullPointerException ne) {
        } catch (Exception e) {
        } finally {
            if (bindCanvas != null) {
                holder.unlockCanvasAndPost(bindCanvas);
            }
        }
    }

    /**
     * Marks the view closed, wipes the surface and drops the buffer, so a later recvInformation
     * posts only a cleared canvas until data is supplied again.
     */
    public void close(){
        try {
            bClose = true;
            bDrawImage =false;

            drawClear();

            if (data != null) {
                data = null;
            }
            if (bindCanvas != null) {
                bindCanvas = null;
            }

        } catch (Exception e) {

        }
    }

    // big-endian 16-bit value with the sign bit masked off
    private short byteToShort(byte b1, byte b2){
        // Example: bytes 0x13, 0x88 give 0x1388 = 5000; bytes 0x93, 0x88 also give 5000 because
        // the top bit is masked, so results run from 0 to 32767.
        short sVal;
        byte[] test = new byte[]{b1,b2};
        sVal =(short)((ByteBuffer.wrap(test).getShort()) & 0x7FFF);

        test = null;
        return sVal;
    }



    /**
     * aiContext must be an Activity, or the cast throws ClassCastException, which nothing here
     * catches. Below Jelly Bean the window FULLSCREEN flag toggles the status bar. From Jelly Bean
     * on, showing resets the decor view's system UI flags, and hiding requests sticky immersive
     * full screen with the navigation bar hidden too.
     */
    public void statusbarVisibility(boolean setVisibility) {
        if (setVisibility == true) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                ((Activity)aiContext).getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                ((Activity)aiContext).getWindow().getDecorView()
                        .setSystemUiVisibility(View.STATUS_BAR_VISIBLE);
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                ((Activity)aiContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                ((Activity)aiContext).getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Clears first because the shapes were placed for the old layout's frame rectangle;
        // landscape hides the system bars and any other orientation shows them.
        drawClear();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            statusbarVisibility(false);
        } else {
            statusbarVisibility(true);
        }
        sensorOrientation = newConfig.orientation;

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Left empty; drawing geometry comes from recvInformation, not from the surface size.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "===surfaceCreated ");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "===surfaceDestroyed ");
        // Clears the overlay and drops the buffer when the surface goes away.
        close();
    }
}
