/*
 * Gathers the app's static helpers in one class: background and fingerprint checks, hex and
 * byte-order conversions, time-zone arithmetic for recorder timestamps, and saving and restoring
 * connection parameters. Two private files hold connection parameters: fileName for resume and
 * fileName2 for auto-connect. Each save builds a JSON object and writes its text as a serialized
 * String; the matching read rebuilds a JWebEyeParm and returns null if any required key is
 * missing. Several fields are plain static state shared by every caller, such as currActivity, the
 * cached DVR time zone and the last toast shown. The nested AesUtil and ZipUtils group AES/ECB hex
 * round-tripping and single-entry zip and unzip.
 */
package com.obvito.WebEye;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class Utility {
    /**
     * Name of the top activity class, written only by isAppIsInBackground when the app's own
     * package is in front.
     */
    public static String currActivity = "";
    /**
     * Private file name passed to openFileOutput and openFileInput, so it is a bare name with no
     * path; saveToFile and readFromFile use it for the resume parameters.
     */
    public static String fileName = "resumeParam.dat";
    /**
     * Separate private file for the auto-connect parameters, written by saveToFile2 and read by
     * readFromFile2.
     */
    public static String fileName2 = "autoConnParam.dat";
    /**
     * Compared against two fixed values in isFingerAuth; with the empty default, isFingerAuth
     * returns false.
     */
    public static String this_pkname = "";
    private static Toast mmToast;
    public static Long FingerAuthTime = 0L;
    public static boolean bFingerState = false;
    public static boolean bFingerStateNoti = false;
    public static boolean bListBackPress = false;
    /**
     * Captured once when the class loads, so getTimeDiffDVRtoPCMili uses this zone even if the
     * device zone changes later.
     */
    public static java.util.TimeZone pcTimeZone = java.util.TimeZone.getDefault();
    /**
     * One hour in milliseconds (3,600,000), added to a zone offset or timestamp when daylight
     * saving applies.
     */
    public static int ONE_HOUR_MILI = 3600*1000;
    private static SimpleDateFormat pcDateFormat = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );

    static {
        // Static initializers run in text order, so pcDateFormat above is already built when its
        // zone is set here.
        pcDateFormat.setTimeZone( pcTimeZone );
    }

    /**
     * Its zone is replaced by updateDVRTimeZone whenever getDVRLocalTime sees a new offset, so it
     * stays tied to that cache.
     */
    private static SimpleDateFormat dvrDateFormat = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );
    /**
     * Stays null until the first getDVRLocalTime call runs updateDVRTimeZone.
     */
    private static java.util.TimeZone dvrTimeZone = null;

    public final static int MAX_SUPPORT_CHANNEL = 128;

    /**
     * Holds one name slot per supported channel, and every slot starts as null.
     */
    public static String[] aryChname = new String[MAX_SUPPORT_CHANNEL];

    //==============================================================
    // 핑거 관련 체크
    //==============================================================
    public static boolean isFingerAuth(Context context){
        // Returns true only when three things hold: this_pkname is one of the two names, the
        // FINGER_AUTH preference (default false) is set, and bFingerState is still false.
        boolean ret = false;
        if(this_pkname.equals("WG_WEB") || this_pkname.equals("WG_CCTV")) {
            if(SharedPreference.getBooleanSharedPreference(context, "FINGER_AUTH", false)) {
                if(bFingerState == false) {
                    ret = true;
                    Log.d("TAG", "onResume_Cnt_Channel " + bFingerState);
                }
            }
        }
        return ret;
    }

    //==============================================================
    // 앱이 백그라운드에 있는지 판단
    //==============================================================
    public static boolean isAppIsInBackground(Context context) {
        // Reads the single most recent task and compares its top activity's package with this
        // app's. get(0) assumes the list is non-empty; an empty list throws here.
        // isApplicationSentToBackground instead treats an empty list as foreground.
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
        isInBackground = (runningTaskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName())) ? false : true;
        // The class name is recorded only for the foreground case, so currActivity keeps its last
        // value while the app is in the background.
        if(!isInBackground)
            currActivity = runningTaskInfo.get(0).topActivity.getClassName();
        return isInBackground;
    }
    //==============================================================

    //==============================================================
    // Hex 코드
    //==============================================================
    private static final char[] hexchar =
            {
                    '0', '1', '2', '3',
                    '4', '5', '6', '7',
                    '8', '9', 'A', 'B',
                    'C', 'D', 'E', 'F',
            };

    /**
     * Gives two uppercase digits for one byte. The unsigned shift plus the 0x0F mask picks the
     * high nibble even for negative bytes, so (byte)0xAB gives "AB".
     */
    public static String toHexString( byte b )
    {
        StringBuffer sb = new StringBuffer();
        sb.append( hexchar[ ( b >>> 4 ) & 0x0F ] );
        sb.append( hexchar[ b & 0x0F ] );
        return sb.toString();
    }//end toHexString()

    public static String bytesToHexString(byte[] bytes) {
        // Gives lowercase hex, two digits per byte; masking with 0xff keeps negative bytes from
        // printing as sign-extended ints, so {-1, 10} gives "ff0a".
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b&0xff));
        }
        return sb.toString();
    }
    //==============================================================

    //==============================================================
    // ## DVR 시간 정보 : DVR이 있는 지역을 기준으로 GMT 시간을 의미한다.
    // getDVRLocalTimeMili() : DVR의 GMT 기준(밀리초) 시간을 DVR 지역 시간(밀리초) 기준으로 변경한다.
    // 파라미터 :
    // 	dvrGMTMili - DVR의 GMT 기준 시간(밀리초)
    // 	dvrTimeZoneMili - DVR 지역의 TimeZone
    // 	isDVRDST - DVR 지역의 DaylightSavingTime 해당 여부
    //==============================================================
    public static long getDVRLocalTimeMili( long dvrGMTMili, long dvrTimeZoneMili, boolean isDVRDST) {
        long ret = 0;
        // Adds the DVR-to-phone offset difference to the GMT time. For example, with a difference
        // of +8 hours, a GMT value of 0 becomes 28,800,000.
        long msTimeDiff = getTimeDiffDVRtoPCMili( dvrTimeZoneMili, isDVRDST);

        ret = dvrGMTMili + msTimeDiff;
        return ret;
    }

    public static long getTimeDiffDVRtoPCMili( long dvrTimeZoneMili, boolean isDVRDST) {
        long ret = 0;

        // With daylight saving, one hour is added to the DVR zone offset before the subtraction.
        if( isDVRDST) {
            dvrTimeZoneMili += ONE_HOUR_MILI;
        }

        // The phone offset is taken at the current instant, so it already includes the phone's own
        // daylight saving. Example: DVR +9h with DST is 36,000,000; phone +1h is 3,600,000; the
        // result is 32,400,000.
        int localTimeZoneMs = pcTimeZone.getOffset(System.currentTimeMillis());
        ret = dvrTimeZoneMili - localTimeZoneMs;
        return ret;
    }
    //=============================================

    //=============================================
    // MetaData 값 BASE64 Decode 함수
    //===========
    public static String getBase64decode(String encodedValue) throws UnsupportedEncodingException {
        // Returns "" for null input; the decoded bytes become a String in the platform default
        // charset.
        if(encodedValue == null)
            return "";
        byte[] decodeBytes = org.apache.commons.codec.binary.Base64.decodeBase64(encodedValue.getBytes("UTF-8"));
        return new String(decodeBytes);
    }
    //=============================================
    public static String byteArrayToHex(byte[] a) {
        // With %02x, a byte is printed as its unsigned value, so -1 gives "ff" and every byte
        // gives two lowercase digits, the same output as bytesToHexString.
        StringBuilder sb = new StringBuilder(a.length * 2);
        for(byte c : a){
            sb.append(String.format("%02x", c));
        }

        return  sb.toString();
    }



    //=============================================
    // DVR 시간 변환을 위한 변수
    //===========
    private static int prevDVRTimeZoneMili = -100;

    // getDVRLocalTime() : DVR 시간(밀리초) 을 파라미터로 입력받은 TimeZone 값으로 변경한 시간을 얻어온다.
    // 파라미터 :
    //	dvrGMTMs - DVR 월드타임(밀리초) 시간
    //	tzms - DVR의 TimeZone (밀리초) 값
    //	isDVRDST - DaylightSavingTime 유무
    public static String getDVRLocalTime( long dvrGMTMs, int tzms, boolean isDVRDST) {
        // prevDVRTimeZoneMili caches the last offset seen, starting at the sentinel -100, so the
        // time-zone lookup runs on the first call and again only when tzms changes. The offset
        // itself is added to the timestamp, and the formatter shows that shifted instant as wall
        // time. Example: tzms 32,400,000 with DST off gives a time nine hours after the GMT wall
        // time.
        if( prevDVRTimeZoneMili != tzms || prevDVRTimeZoneMili == -100) {
            prevDVRTimeZoneMili = tzms;
            updateDVRTimeZone( 0); // tzms : JAVA TimeZone 적용 위해 사용하지 않음
        }
        return getDVRLocalTime( dvrGMTMs + prevDVRTimeZoneMili, isDVRDST);
    }

    // updateDVRTimeZone() : JAVA TimeZone을 갱신한다. TimeZone이 변경될 경우에만 동작
    // 파라미터 :
    //	tzms - DVR의 TimeZone (밀리초) 값
    private static void updateDVRTimeZone( int tzms) {
        // getAvailableIDs(0) lists the zones whose raw offset is zero, and the first one is taken.
        // Because the caller has already added the DVR offset to the timestamp, the formatter must
        // not shift it again.
        String[] tzIds = java.util.TimeZone.getAvailableIDs( tzms);
        dvrTimeZone = java.util.TimeZone.getTimeZone( tzIds[0]); // tzms : JAVA TimeZone 적용 위해 사용하지 않음.

        dvrDateFormat.setTimeZone( dvrTimeZone);
    }

    // getDVRLocalTime() :
    //	DVR 월드타임(밀리초) 시간을 DVR의 TimeZone 을 적용한 DVR 지역 시간(밀리초) 으로 변경한다. ( DVR 설정 시간대에 따른 함수 )
    // 파라미터 :
    //	dvrGMTMs - DVR 월드타임(밀리초) 시간
    //	isDVRDST - DaylightSavingTime 유무
    // 반환 : 변환된 시간
    private static String getDVRLocalTime( long dvrGMTMs, boolean isDVRDST) {
        // Both branches format the same way; the DST branch adds one hour first. For example,
        // 32,400,000 becomes 36,000,000 before formatting.
        String ret;

        if( isDVRDST) {
            dvrGMTMs += ONE_HOUR_MILI;
            ret = dvrDateFormat.format( new Date( dvrGMTMs));
        }
        else {
            ret = dvrDateFormat.format( new Date( dvrGMTMs));
        }

        return ret;
    }
    //=============================================

    public static int getStrLength( byte[] buf, int len) {
        // Gives the index of the first NUL within the first len bytes, or len if there is none.
        // For example, {'a','b',0,'c'} with len 4 gives 2. The caller must make sure len does not
        // pass buf.length.
        int ret=-1;
        for( int i=0; i < len; i++) {
            if( buf[i] == '\0') {
                ret = i;
                break;
            }
        }
        if( ret == -1) ret = len;
        return ret;
    }
    //==============================================================

    //==============================================================
    // int to byte
    //==============================================================
    public static byte[] intTobyte(int value, ByteOrder byteOrder) {
        // Lets the caller pick the byte order. For example, 258 gives {0,0,1,2} with BIG_ENDIAN
        // and {2,1,0,0} with LITTLE_ENDIAN.
        ByteBuffer buf = ByteBuffer.allocate(4);
        buf.order(byteOrder);
        buf.putInt(value);
        return buf.array();
    }
    //==============================================================

    //==============================================================
    // int to byte
    //==============================================================
    public static void intToByte(byte[] buf, int offset, int data) {
        // Writes little-endian: the low byte goes to buf[offset]. For example, 258 writes 2, 1, 0,
        // 0 from offset onward. Four bytes from offset must fit in buf.
        for(int i=0; i < 4; i++) {
            buf[i+offset] = (byte)((data >> (i*8)) & 0xff);
        }
    }
    //==============================================================


    //==============================================================
    // byte to int
    //==============================================================
    public static int byteToInt(byte[] buf, int offset) {
        // Reads little-endian, matching intToByte. Each byte is masked to 0..255 before shifting
        // so a negative byte does not spread sign bits; {2,1,0,0} gives 258.
        int ret=0;
        for(int i=0; i < 4; i++) {
            int temp = ((int)buf[i+offset]) & 0x000000ff;
            ret += temp << (i*8);
        }
        return ret;
    }
    //==============================================================

    //==============================================================
    // byte insert
    //==============================================================
    public static void insertBuf_int( byte[] sendBuf, int[] nIndex, int value) {
        // Writes big-endian, unlike intToByte. nIndex is a one-element array so the caller's write
        // position moves forward by four, which lets calls be chained to fill a buffer in order.
        sendBuf[nIndex[0] + 0] = (byte)((value >> 24) & 0x000000ff);
        sendBuf[nIndex[0] + 1] = (byte)((value >> 16) & 0x000000ff);
        sendBuf[nIndex[0] + 2] = (byte)((value >> 8) & 0x000000ff);
        sendBuf[nIndex[0] + 3] = (byte)((value) & 0x000000ff);
        nIndex[0] += 4;
    }

    public static void insertBuf_short( byte[] sendBuf, int[] nIndex, short value) {
        // Writes the high byte first and then advances the shared cursor by two.
        sendBuf[nIndex[0] + 0] = (byte)((value >>  8) & 0x00ff);
        sendBuf[nIndex[0] + 1] = (byte)((value) & 0x00ff);
        nIndex[0] += 2;
    }

    public static void insertBuf_byte( byte[] sendBuf, int[] nIndex, byte value) {
        // Stores the byte unchanged, since masking and casting back leaves it the same, and
        // advances the cursor by one.
        sendBuf[nIndex[0] + 0] = (byte)((value) & 0x00ff);
        nIndex[0]++;
    }

    public static byte gen_key( ) {
        // Whole seconds mod 127 plus 1, so the result is always in 1..127. For example, 1,000,000
        // ms is 1000 s; 1000 % 127 = 111, giving 112.
        byte key = (byte)(System.currentTimeMillis()/1000%127+1);
        return key;
    }
    //==============================================================

    //==============================================================
    // 문자배열에서 String 얻기
    //==============================================================
    public static String byteToString(char[] chars, int startIndex, int size) {
        // Shrinks size to the first NUL inside the window, so the result stops before the
        // terminator. For example, {'h','i',0,'x'} from 0 with size 4 gives "hi". The window must
        // lie inside chars.
        for (int i = 0; i < size; i++) {
            if (chars[startIndex + i] == 0) {
                size = i;
                break;
            }
        }
        char[] temp = new char[size];
        for (int i = 0; i < size; i++) temp[i] = chars[i + startIndex];

        String ret = new String(temp);
        return ret;
    }
    //==============================================================

    public static byte binaryStringToByte(String s) {
        // The character at index 7-i sets bit i, so index 0 is the most significant bit.
        // Characters other than '1' count as 0. "00000101" gives 5 and "10000000" gives -128.
        // Strings shorter than eight characters throw.
        byte ret = 0, total = 0;
        for (int i = 0; i < 8; ++i) {
            ret = s.charAt(7-i) == '1' ? (byte)(1 << i) : 0;
            total = (byte) (ret | total);
        }
        return total;
    }

    public static String byteToBinaryString(byte n) {
        // Starts from eight zeros and sets position 7-bit for each set bit. Only the low eight
        // bits are tested, so sign extension from the shift does not matter and -1 gives
        // "11111111".
        StringBuilder sb = new StringBuilder("00000000");
        for (int bit = 0; bit < 8; bit++) {
            if (((n >> bit) & 1) > 0) {
                sb.setCharAt(7 - bit, '1');
            }
        }
        return sb.toString();
    }


    public static String convertStringArrayToString(String[] stringArray) {
        StringBuilder sb = new StringBuilder();
        // Missing elements are padded with "0", and the eight slots are joined from index 7 down
        // to 0. For example, {"1","0","1"} gives "00000101". More than eight elements throws
        // ArrayIndexOutOfBoundsException.
        String[] tempArray = {"0", "0", "0", "0", "0", "0", "0", "0"};
        for (int i=0; i<stringArray.length; i++) {
            tempArray[i] = stringArray[i];
        }
        // append array in reverse order
        for (int i=7; i>=0; i--) {
            sb.append(tempArray[i]);
        }
        Log.d("convertStringArrayToString", "sb.toString() : "+ sb.toString());
        return sb.toString();
    }

    //==============================================================
    // Thread sleep
    //==============================================================
    public static void try2SleepMilliSec( long sleepTimeoutMs) {
        // Catches every failure so the caller never sees an exception. On interruption the
        // interrupt flag is set again so code further up can still notice it. A negative timeout
        // is caught and printed as a RuntimeException.
        try {
            Thread.sleep(sleepTimeoutMs);
        } catch (InterruptedException ie) {
            ie.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (RuntimeException re) {
            re.printStackTrace();
        } catch (OutOfMemoryError oe) {
            oe.printStackTrace();
        } catch( Exception e) {
            e.printStackTrace();
        }
    }
    //======
    public static void ThreadYield() {
        // Only hints to the scheduler; the current thread may keep running right away.
        Thread.yield();
    }
    //==============================================================

    //==============================================================
    // 화면 capture를 jpeg 파일로 저장
    //==============================================================
    public static void saveBitmaptoJpeg(Bitmap bitmap, String folder, String name) {

        // Builds <external storage>/<folder>/<name>.jpg by plain concatenation; an existing file
        // with that name is overwritten.
        String ex_storage = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Get Absolute Path in External Sdcard
        String folder_name = "/" + folder + "/";
        String file_name = name + ".jpg";
        String string_path = ex_storage + folder_name;

        try {
            File file_path;
            file_path = new File(string_path);
            // The result of mkdirs is not checked; if the folder cannot be made, the
            // FileOutputStream below fails and the FileNotFoundException branch logs it.
            if (!file_path.isDirectory()) {
                file_path.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(string_path + file_name);

        /* 100 to keep full quality of the image */
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                // The finally block closes the stream even when compress throws.
                out.close();
            }

        } catch (FileNotFoundException e) {
            Log.e("FileNotFoundException", e.getMessage());
        } catch (IOException e) {
            Log.e("IOException", e.getMessage());
        }

    }

    //==============================================================
    // dp to px
    //==============================================================
    public static int dpToPx(int dp) {
        // Uses the system display density and truncates toward zero. For example, 10 dp at density
        // 2.625 gives 26.
        return (int)( dp * Resources.getSystem().getDisplayMetrics().density );
    }
    //==============================================================


    //====================================
    // PrintProcessMemory : 메모리 표시
    //====================================
    public static void PrintProcessMemory( Context context, String strProcessName)
    {
        // Logs the native heap only; "use" is total minus free. The context and process name are
        // not read.
        long lTotal = Debug.getNativeHeapSize();
        long lFree = Debug.getNativeHeapFreeSize();
        long lAlloc = Debug.getNativeHeapAllocatedSize();

        Log.d("WebEye", "total(" + lTotal + "), free(" + lFree + "), alloc(" + lAlloc +")");
        Log.d("WebEye", "use " + (lTotal - lFree) + "/" + lTotal);
    }
    //====================================


    //====================================
    // saveParamToFile : 리줌용 파라미터 쓰기
    //====================================
    public static void saveParamToFile(Context context, JWebEyeParm param) {
        // The JSON keys here must match those read in readJsonParam; every key except serial is
        // required there. Serial is written only when it is non-empty, which readJsonParam allows
        // through its isNull check. Any exception, including one from saveToFile's caller path, is
        // only printed, so the file may be left as it was.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("alias", param.alias);
            jsonObject.put("username", param.username);
            jsonObject.put("password", param.password);
            jsonObject.put("address", param.address);
            jsonObject.put("port", param.port);
            jsonObject.put("cnt_channel", param.cnt_channel);
            jsonObject.put("channelNum", param.channelNum);
            jsonObject.put("requestMode", param.requestMode);
            jsonObject.put("frameRate", param.frameRate);
            jsonObject.put("resolution", param.resolution);
            jsonObject.put("alarmFrameRate", param.alarmFrameRate);
            jsonObject.put("alarmResolution", param.alarmResolution);
            jsonObject.put("alarmMask_upper", param.alarmMask_upper);
            jsonObject.put("alarmMask_lower", param.alarmMask_lower);
            jsonObject.put("alarmDuration", param.alarmDuration);
            jsonObject.put("encType", param.getEncType());
            jsonObject.put("encQuality", param.encQuality);
            jsonObject.put("category", param.category);
            // The four magicNum entries go into four flat keys; readJsonParam reads them back into
            // a new short[4], so magicNum must have at least four elements.
            jsonObject.put("magicNum0", param.magicNum[0]);
            jsonObject.put("magicNum1", param.magicNum[1]);
            jsonObject.put("magicNum2", param.magicNum[2]);
            jsonObject.put("magicNum3", param.magicNum[3]);
            jsonObject.put("resolution_name", param.resolution_name);
            jsonObject.put("win_dvr", param.win_dvr);
            if(param.serial != null && param.serial.length() > 0)
                jsonObject.put("serial", param.serial);
            jsonObject.put("src_width", param.getWidth());
            jsonObject.put("src_height", param.getHeight());
            jsonObject.put("sizeSet", param.sizeSet);
            jsonObject.put("service_channel", param.service_channel);

            // The parameters, including username and password, are stored as JSON text inside a
            // serialized String.
            saveToFile(context, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //========================================================================================================
    // deleteResumeFile : 리줌용 파라미터 파일을 삭제
    //========================================================================================================
    public static void deleteResumeFile(Context context) {
        try {
            // A missing file is not an error here; deleteFile just returns false.
            context.deleteFile(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MODE_PRIVATE replaces any earlier content. The JSON goes through writeObject, so the file
     * holds a Java-serialized String rather than plain text, and readFromFile must read it back
     * with ObjectInputStream.
     */
    private static void saveToFile(Context context, String obj) {
        try {
            FileOutputStream fos = context.openFileOutput( fileName, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(obj);
                os.close();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //====================================
    // readFromFile : 리줌용 파라미터 읽기
    //====================================
    public static JWebEyeParm readFromFile(Context context) {
        // Returns null when the file is missing or unreadable, or when readJsonParam rejects the
        // content. When the context implements JWebEyeInterface, it is attached to the result as
        // webeyeService.
        JWebEyeParm param = null;
        try {
            FileInputStream fis = context.openFileInput(fileName);
            try {
                ObjectInputStream ois = new ObjectInputStream(fis);
                param = readJsonParam((String)ois.readObject());
                if(param != null && context instanceof JWebEyeInterface)
                    param.webeyeService = (JWebEyeInterface) context;
                ois.close();
            } finally {
                fis.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return param;
    }

    private static JWebEyeParm readJsonParam(String jsonString) {
        // All or nothing: a missing key or wrong type makes getString or getInt throw, and the
        // whole result becomes null rather than a half-filled object.
        JWebEyeParm param = new JWebEyeParm();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            param.alias = jsonObject.getString("alias");
            param.username = jsonObject.getString("username");
            param.password = jsonObject.getString("password");
            param.address = jsonObject.getString("address");
            param.port = jsonObject.getInt("port");
            param.cnt_channel = jsonObject.getInt("cnt_channel");
            param.channelNum = jsonObject.getInt("channelNum");
            param.requestMode = jsonObject.getInt("requestMode");
            param.frameRate = jsonObject.getInt("frameRate");
            param.resolution = jsonObject.getInt("resolution");
            param.alarmFrameRate = jsonObject.getInt("alarmFrameRate");
            param.alarmResolution = jsonObject.getInt("alarmResolution");
            param.alarmMask_upper = jsonObject.getInt("alarmMask_upper");
            param.alarmMask_lower = jsonObject.getInt("alarmMask_lower");
            param.alarmDuration = jsonObject.getInt("alarmDuration");
            param.setEncType(jsonObject.getInt("encType"));
            param.encQuality = jsonObject.getInt("encQuality");
            param.category = jsonObject.getInt("category");
            // A fresh array of four is created, and each stored int is narrowed to short.
            param.magicNum = new short[4];
            param.magicNum[0] = (short)jsonObject.getInt("magicNum0");
            param.magicNum[1] = (short)jsonObject.getInt("magicNum1");
            param.magicNum[2] = (short)jsonObject.getInt("magicNum2");
            param.magicNum[3] = (short)jsonObject.getInt("magicNum3");
            param.resolution_name = jsonObject.getString("resolution_name");
            param.win_dvr = jsonObject.getInt("win_dvr");
            if(!jsonObject.isNull("serial"))
                param.serial = jsonObject.getString("serial");
            // Width and height go back through setScreenSize, as they came out through getWidth
            // and getHeight.
            param.setScreenSize(jsonObject.getInt("src_width"), jsonObject.getInt("src_height"));
            param.sizeSet = jsonObject.getInt("sizeSet");
            param.service_channel = jsonObject.getInt("service_channel");

        } catch ( Exception e ) {
            e.printStackTrace();
            return null;
        }

        return param;
    }


    //====================================
    // deleteResumeFile2 : 리줌용 파라미터 파일을 삭제
    //====================================
    public static void deleteResumeFile2(Context context) {
        // Removes only the auto-connect file; the resume file is left as it is.
        try {
            context.deleteFile(fileName2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //====================================
    // saveParamToFile2 : 리줌용 파라미터 쓰기 ( 웹아이 클릭 자동연결용 )
    //====================================
    public static void saveParamToFile2(Context context, JWebEyeParm param) {
        // Stores a smaller set than saveParamToFile, plus the SSL flag and the enabled-channel
        // value. The keys must match readJsonParam2, where bssluse and channel_enable are
        // required.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("alias", param.alias);
            jsonObject.put("username", param.username);
            jsonObject.put("password", param.password);
            jsonObject.put("address", param.address);
            jsonObject.put("port", param.port);
            jsonObject.put("cnt_channel", param.cnt_channel);
            jsonObject.put("bssluse", param.bSSL);
            jsonObject.put("magicNum0", param.magicNum[0]);
            jsonObject.put("magicNum1", param.magicNum[1]);
            jsonObject.put("magicNum2", param.magicNum[2]);
            jsonObject.put("magicNum3", param.magicNum[3]);
            jsonObject.put("win_dvr", param.win_dvr);
            jsonObject.put("channel_enable", param.enable_ch);
            if(param.serial != null && param.serial.length() > 0)
                jsonObject.put("serial", param.serial);
            jsonObject.put("service_channel", param.service_channel);

            saveToFile2(context, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same format as saveToFile, a serialized JSON String, but written to fileName2.
     */
    private static void saveToFile2(Context context, String obj) {
        try {
            FileOutputStream fos = context.openFileOutput( fileName2, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(obj);
                os.close();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //====================================
    // readFromFile2 : 리줌용 파라미터 읽기 ( 웹아이 클릭 자동연결용 )
    //====================================
    public static JWebEyeParm readFromFile2(Context context) {
        // Same flow as readFromFile but for fileName2; FileNotFoundException falls under the
        // IOException branch, so a missing file also gives null.
        JWebEyeParm param = null;
        try {
            FileInputStream fis = context.openFileInput(fileName2);
            try {
                ObjectInputStream ois = new ObjectInputStream(fis);
                param = readJsonParam2((String)ois.readObject());
                if(param != null && context instanceof JWebEyeInterface)
                    param.webeyeService = (JWebEyeInterface) context;
                ois.close();
            } finally {
                fis.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return param;
    }

    /**
     * Any missing required key, including bssluse as a boolean and channel_enable as an int, makes
     * the method return null. Serial stays unset when absent or null.
     */
    private static JWebEyeParm readJsonParam2(String jsonString) {
        JWebEyeParm param = new JWebEyeParm();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            param.alias = jsonObject.getString("alias");
            param.username = jsonObject.getString("username");
            param.password = jsonObject.getString("password");
            param.address = jsonObject.getString("address");
            param.port = jsonObject.getInt("port");
            param.cnt_channel = jsonObject.getInt("cnt_channel");
            param.magicNum = new short[4];
            param.magicNum[0] = (short)jsonObject.getInt("magicNum0");
            param.magicNum[1] = (short)jsonObject.getInt("magicNum1");
            param.magicNum[2] = (short)jsonObject.getInt("magicNum2");
            param.magicNum[3] = (short)jsonObject.getInt("magicNum3");
            param.win_dvr = jsonObject.getInt("win_dvr");
            param.bSSL = jsonObject.getBoolean("bssluse");
            param.enable_ch = jsonObject.getInt("channel_enable");

            if(!jsonObject.isNull("serial"))
                param.serial = jsonObject.getString("serial");
            param.service_channel = jsonObject.getInt("service_channel");
        } catch ( Exception e ) {
            e.printStackTrace();
            return null;
        }

        return param;
    }

    //====================================
    // isApplicationSentToBackground : 앱이 백그라운드에 내려가 있는가?
    //====================================
    public static boolean isApplicationSentToBackground(final Context context) {
        // Unlike isAppIsInBackground, an empty task list counts as foreground here (false), and
        // currActivity is not changed.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * setCancelable(false) blocks dismissal by the back key. The only way out provided here is the
     * Cancel button, whose listener dismisses the dialog if it is still showing. The dialog is
     * returned unshown, so the caller must call show().
     */
    public static ProgressDialog setupProgressDialog(Context context) {
        final ProgressDialog progress;
        progress = new ProgressDialog(context);

        progress.setCancelable(false);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 프로그레스 다이얼로그 타입
        progress.setButton(context.getText(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });
        return progress;
    }

    //====================================
    // 지문인증 체크
    //====================================
    public static String fingerAuthCheck(Context context)
    {
        // getShortClassName starts with a dot for classes in the app's package, and substring(1)
        // removes it. Any failure, such as an empty task list, is printed, and "" is returned.
        String fingerAuthActivityName = "";

        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List taskInfo = am.getRunningTasks(1);

            ActivityManager.RunningTaskInfo task = (ActivityManager.RunningTaskInfo) taskInfo.get(0);
            fingerAuthActivityName = task.topActivity.getShortClassName().substring(1);
        }
        catch ( NullPointerException e )
        {
            e.printStackTrace();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

        return fingerAuthActivityName;
    }
    //====================================
    // showToast : 토스트 메세지
    //====================================
    public static void showToast(Context mContext, int locationFlag, String msg, int duration)
    {
        // Uses the application context so the toast does not hold the caller's activity. The x and
        // y offsets are zero, so only the gravity decides placement.
        Toast toast = Toast.makeText(mContext.getApplicationContext(), msg, duration);
        toast.setGravity(locationFlag, 0, 0);
        toast.show();
    }

    //====================================
    // Sha256 해시
    //====================================
    public static byte[] sha256(String s) {
        // Returns the 32-byte SHA-256 of the string's bytes in the platform default charset. If
        // anything fails, it returns an empty array instead of throwing.
        byte[] eb = {};
        MessageDigest digest ;

        try{
            digest  = MessageDigest.getInstance("SHA-256");
            digest.update(s.getBytes());

            return digest.digest();
        } catch (Exception ex) {}
        return eb;
    }

    //====================================
    // Hex String to byte array
    //====================================

    public static byte[] hexStringToByteArray(String s)
    {
        // Each pair of characters becomes one byte, high nibble first. For example, "0aFF" gives
        // {10, -1}. An odd length throws on the last charAt, and a non-hex character makes
        // Character.digit return -1, which corrupts that byte.
        int len = s.length();
        byte[] data = new byte[len/2];
        for(int i = 0; i < len; i += 2)
        {
            data[i/2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i+1), 16));
        }

        return data;
    }

    //====================================
    //   현재 시간 포멧 변환
    //====================================
    public static String getDateFormat(){
        // A new formatter is made on each call in the default zone. format accepts the long
        // because DateFormat.format formats any Number as epoch milliseconds.
        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);

        return simpleDateFormat.format(System.currentTimeMillis());
    }


    //====================================
    //    현재시간 로거
    //====================================
    public static int currDateLogger(String TAG, Object msg){
        // Returns the value from Log.d, with the current time put between the tag and the value.
        return Log.d("CurrDateLogger", TAG + " : " + getDateFormat() + ", value : " + msg);
    }

    //====================================
   //  패지키명 가져오기
   //====================================
    public static String webEyePackageName(Context mContext){
        String pkgNm = mContext.getPackageName();
        return pkgNm;
    }

    //====================================
    //  토스트 중복 출력 제한
    //====================================
    public static void showWebEyeToast(Context mContext, String message) {
        // Cancels the toast shown before so rapid calls replace each other instead of queueing.
        // mmToast is static, so this works across every caller.
        if (mmToast != null) {
            mmToast.cancel();
        }
        mmToast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
        mmToast.show();
    }

    //====================================
    //  String Nullto NullEntry
    //====================================
    public static String NVL(String s){
        // Turns null into "" and returns any other string as it is.
        return s == null? "":s;
    }

    //====================================
    //  BigEndian 변환
    //====================================


    public static byte[] convertToBigEndian(int n) {

        // Most significant byte first. For example, 258 gives {0,0,1,2}, the same as intTobyte
        // with BIG_ENDIAN.
        return new byte[]{
                (byte) (n >> 24),
                (byte) (n >> 16),
                (byte) (n >> 8),
                (byte) n
        };
    }

    //====================================
    //  AES 암호화
    //====================================

    public static class AesUtil {
        /**
         * Its bytes in the default charset become the AES key, so its byte length must be 16, 24
         * or 32; otherwise cipher.init throws InvalidKeyException.
         */
        public static String key ="AES_KEY_16_BYTES";

        /**
         * Null or empty input gives null. The length is halved by integer division, so a trailing
         * odd character is ignored; for example, "0a1" gives {10}. Non-hex pairs throw
         * NumberFormatException.
         */
        public static byte[] hexToByteArray(String hex) {
            byte[] ret ;
            if (hex == null || hex.length() == 0) {
                return null;
            }

            ret = new byte[hex.length() / 2];
            for (int i = 0; i < ret.length; i++) {
                ret[i] = (byte) Integer.parseInt(hex.substring(i*2, (i+1)*2), 16);
            }
            return ret;
        }

        /**
         * Null or empty gives null. Putting "0" in front and keeping the last two characters pads
         * single digits: 0x5 gives "05", and 0xab gives "0ab", then "ab".
         */
        public static String byteArrayToHex(byte[] ba) {
            if (ba == null || ba.length == 0) {
                return null;
            }

            StringBuffer sb = new StringBuffer(ba.length * 2);
            String hexNumber;
            for (int x = 0; x < ba.length; x++) {
                hexNumber = "0" + Integer.toHexString(0xff & ba[x]);
                sb.append(hexNumber.substring(hexNumber.length() - 2));
            }
            return sb.toString();
        }

        /**
         * ECB with PKCS5 padding always adds padding, so the ciphertext is the next multiple of 16
         * above the input length. A 5-byte text gives 16 bytes, or 32 hex characters; a 16-byte
         * text gives 32 bytes. The text is encoded with the platform default charset.
         */
        public static String encrypt(String clear) throws Exception {
            byte[] raw      = key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher  = Cipher.getInstance("AES/ECB/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encrypted = cipher.doFinal(clear.getBytes());
            return byteArrayToHex(encrypted);
        }

        /**
         * Reverses encrypt: hex goes back to bytes, then decryption and unpadding. Input not made
         * by encrypt with the same key usually fails the padding check, and the exception goes to
         * the caller.
         */
        public static String decrypt(String encrypted) throws Exception {
            byte[] raw      = key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher  = Cipher.getInstance("AES/ECB/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] enc = hexToByteArray(encrypted);
            byte[] decrypted = cipher.doFinal(enc);
            return new String(decrypted);
        }

    }


    public static class ZipUtils {
        /**
         * Size of the copy buffer used while zipping.
         */
        public static final int MAX_SIZE =1024;

        /**
         * The archive path is packageName+userid and the source is packageName+webType, joined
         * with no separator, so packageName must end with a path separator if it names a folder.
         * The zip holds one entry named after the source file's name. Read and write errors are
         * only printed, which can leave a partial archive.
         */
        public static void zip(String packageName, String webType, String userid) {
            try (FileOutputStream fos = new FileOutputStream(packageName+userid)) {
                byte[] buffer = new byte[MAX_SIZE];
                ZipOutputStream zos = null;
                // On SDK 23 and below the constructor without a charset is used; newer versions
                // name UTF-8 explicitly for entry names.
                if(Build.VERSION.SDK_INT <= 23)
                    zos = new ZipOutputStream(fos);
                else
                    zos = new ZipOutputStream(fos, Charset.forName("UTF-8"));

                File file = new File(packageName+webType);

                try (FileInputStream fis = new FileInputStream(packageName+webType)) {

                zos.putNextEntry(new ZipEntry(file.getName()));

                int length;

                while ((length = fis.read(buffer)) > 0) {
                    zos.write(buffer, 0, length);
                }

                zos.closeEntry();

                //close the InputStream
                fis.close();
                } finally {
                    // Closing the zip stream writes the central directory and also closes fos;
                    // without it the archive would not be readable.
                    zos.close();
                }

            } catch (IOException ioe) {
                System.out.println("Error creating zip file" + ioe);
            }
        }


        /**
         * Reads only the first entry as text and joins its lines with no separators, so "a\nb"
         * gives "ab". If there is no entry, the stream is already at its end and the result is "".
         * Any exception is swallowed, and whatever text was read so far is returned.
         */
        public static String unzip(InputStream lstile){
            StringBuilder output = new StringBuilder();

            try {
                ZipInputStream in = new ZipInputStream(lstile);
                final int MAX_NUMBER_OF_FILES_SUPPORTED = 1;

                final ZipEntry zipEntry[] = new ZipEntry[MAX_NUMBER_OF_FILES_SUPPORTED];
                zipEntry[0] = in.getNextEntry();

                BufferedInputStream bis = new BufferedInputStream(in);

                BufferedReader in1 = null;
                // SDK 23 and below decode with the platform default charset; newer versions decode
                // as UTF-8.
                if(android.os.Build.VERSION.SDK_INT <= 23)
                    in1 = new BufferedReader(new InputStreamReader(Objects.requireNonNull(bis)));
                else
                    in1 = new BufferedReader(new InputStreamReader(Objects.requireNonNull(bis), Charset.forName("UTF-8")));

                String line=null;
                while( (line=in1.readLine()) != null) {
                    output.append(line);

                }

                // Closing the ZipInputStream also closes the InputStream passed in, so the caller
                // must not reuse it.
                in.closeEntry();
                in.close();

            } catch (Exception  e) {
                // Do nothing

            } return output.toString();
        }


    }
}
