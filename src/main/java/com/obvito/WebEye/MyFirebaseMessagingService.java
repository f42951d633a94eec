/*
 * Turns push messages from Firebase Cloud Messaging into alerts. Each message carries a
 * colon-separated payload under the "price" data key, and the code resolves which registered unit
 * sent it, then posts a system notification and stores a row in the notification database. Control
 * runs from onMessageReceived to generateNotification, which looks the unit up in the unit table
 * and falls back to the sub-unit table, and then to processNotiMessage, which removes duplicates,
 * plays sound and vibration, updates the badge, notifies and stores the row. Static fields carry
 * state between these steps, so notiContext, notiString and notiUnitName must be set before
 * processNotiMessage runs. arrUnitData holds the unit list that GetUnitListDB loads and that the
 * discovery callbacks update, and a WakeUpHandler releases the wake lock taken for each alert five
 * seconds later.
 */
package com.obvito.WebEye;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obvito.WebEye.FingerAuth.FingerAuthActivity;
import com.obvito.WebEye.ebell.EbellLogin;
import com.obvito.WebEye.kpsmodule.KpsLogin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.Iterator;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Among the DiscoveryInterface callbacks, only FindUnit, FindUnitList, FindSubUnitSerialList and
 * FindSubUnitList have bodies; the login and PTZ callbacks do nothing.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService implements DiscoveryInterface {

    /**
     * Most recently constructed instance. It is passed as the callback to GetUnitListNetCtrl and
     * used as the context for the preference read in notiLog, and it stays null until the
     * constructor runs.
     */
    private static MyFirebaseMessagingService service = null;
    private static final String TAG = "MyFMS";
    /**
     * Notification history database. processNotiMessage opens it at the start and closes it on
     * each of its return paths.
     */
    private static NotiDbAdapter dbAdapter;
    private static UnitDbAdapter UNITdbAdapter;
    /**
     * Shared unit list: rows loaded by GetUnitListDB plus sub-units appended by FindSubUnitList,
     * searched by getUnitName and updated in place by the discovery callbacks.
     */
    private static ArrayList<unitData> arrUnitData = new ArrayList<>();
    /**
     * Set from the first message received and kept from then on; processNotiMessage, notiLog and
     * FindSubUnitList read it instead of taking a context parameter.
     */
    private static Context notiContext;
    /**
     * Raw payload of the latest message. FindSubUnitList re-reads it to resolve the unit name
     * again after sub-units arrive, so it must be set by generateNotification first.
     */
    private static String notiString;
    /**
     * Display name resolved for the current payload, used as the second half of the notification
     * title.
     */
    private static String notiUnitName;

    private static MediaPlayer mMediaPlayer = null;

    private static Controller aController = null;
    /**
     * Local copy of the controller's counter after each increment, used for both the launcher
     * badge and the notification number.
     */
    private static int noti_count = 0;
    /**
     * Reloaded from the NOTI_SOUND_PATH preference, with an empty-string default, every time
     * createNotificationChannel runs.
     */
    private static String strSoundPath = "";

    /**
     * Holds the service only through a weak reference, so a pending delayed message does not keep
     * the instance reachable; if the instance has been collected, the message is ignored.
     */
    private static class WakeUpHandler extends Handler {
        private final WeakReference<MyFirebaseMessagingService> mActivity;
        WakeUpHandler(MyFirebaseMessagingService activity) {
            mActivity = new WeakReference<MyFirebaseMessagingService>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyFirebaseMessagingService activity = mActivity.get();
            if (activity != null) {
                activity.handleWakeUpMessage(msg);
            }
        }
    }
    /**
     * Replaced in every constructor call; processNotiMessage posts the delayed release message to
     * it.
     */
    private static Handler wakeUpHandler = null;
    /**
     * Ignores the message contents: any message delivered here releases the alarm wake lock.
     */
    private void handleWakeUpMessage(Message msg) {
        AlarmWakeLock.releaseWakeLock();
    }

    /**
     * Publishes this instance to the static fields, so a later instance replaces an earlier one
     * for every static caller.
     */
    public MyFirebaseMessagingService() {

        service = this;
        wakeUpHandler = new WakeUpHandler(this);
    }

    /**
     * Appends one line describing a received payload to a text file. The payload must have at
     * least seven colon fields with a numeric seventh, because fields 3 to 6 are read before the
     * try block and a shorter payload throws to the caller.
     */
    private static void notiLog(String recvMsg, String mesaageState) {

        String[] infos = recvMsg.split(":");
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        String timetmp = sdfNow.format(new Date(System.currentTimeMillis()));

        FileOutputStream fos = null;

        // Read through the static service instance, with alarms on as the default when the
        // preference is missing.
        boolean bAlarmNoti = SharedPreference.getBooleanSharedPreference(service, "ALARM_NOTI", true);

        String strRecvMessage = mesaageState+" recvTime: " + timetmp + " eventCode: " + Integer.parseInt(infos[6]) + " serial:" + infos[3] + " chNum:" + infos[4] + " currentTime:" + infos[5] + " bAlarmNoti " + bAlarmNoti;
        strRecvMessage = strRecvMessage.replace("\n", System.getProperty("line.separator"));//(/n)을 파일에 개행문자 사용이 적용되도록 변경해주어야 한다. "line.separator" 를 사용하던가 "\r\n"를 사용해야 한다.

        // 로그 기록
        try {
            File dir;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                dir = notiContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            }else{
                dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            }
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            File CacheDir = dir;
            String dataDirName = "/";
            // The file name comes from the device model, OS release and brand, so each device
            // writes to one fixed file.
            String fileNameDate = "Noti_NOTI_Log_" + Build.MODEL + "_" + Build.VERSION.RELEASE + "_" + Build.BRAND + ".txt";

            // Records go into a sub-folder named after the app's name resource.
            dataDirName = "/" + notiContext.getString(R.string.app_name) + "/";

            CacheDir = new File(dir + dataDirName);
            // The folder must exist before the append stream below can open the file inside it.
            if(!CacheDir.isDirectory()){
                CacheDir.mkdirs();
            }

            // The second argument opens the file in append mode, so each call adds to earlier
            // records instead of overwriting them.
            fos = new FileOutputStream(dir + dataDirName + fileNameDate, true);

            if (recvMsg.length() > 0) {
                fos.write(strRecvMessage.getBytes());
                fos.flush();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Entry point for each push message. It sets the shared context and controller once, reads the
     * payload from the "price" key and hands it to generateNotification.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        if(notiContext == null) notiContext = this;

        // The application object is cast to Controller; it later supplies the shared notification
        // counter.
        if(aController == null) aController = (Controller) getApplicationContext();

        String message = remoteMessage.getData().get("price");

        // Creating a channel that already exists does not change its importance on Android, so
        // repeating this for every message only refreshes the name and the sound path field.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createNotificationChannel(notiContext);

        generateNotification(message);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        Log.e(TAG, "onDeletedMessages ");
    }

    /**
     * Passes the refreshed registration token to TokenFetcher.tokenRefreshed.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "WebEye_deviceToken onNewToken");
        TokenFetcher.tokenRefreshed(this);
    }

    /**
     * Create our Notification Channel, required since Android Oreo
     *
     * @param context {@link Context} to access to our required resources
     */
    private static void createNotificationChannel(final Context context) {

        // The sound path preference is cached in the static field here, once per channel creation.
        strSoundPath = SharedPreference.getSharedPreference(context, "NOTI_SOUND_PATH", "");

        String channelId = context.getString(R.string.notification_channel_id);
        // The channel name resource depends on the package variant in Utility.this_pkname; the
        // channel id stays the same for all variants.
        String channelName = (Utility.this_pkname.equals("WG_KPS") || Utility.this_pkname.equals("WG_EBELL"))?context.getString(R.string.kps_notification_channel_name):context.getString(R.string.notification_channel_name);

        NotificationChannel firebaseService = new NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_HIGH
        );

        firebaseService.enableLights(true);
        firebaseService.enableVibration(true);
        // A pattern with a single zero entry has no vibrating segment, so the channel itself does
        // not vibrate; processNotiMessage drives the Vibrator directly instead.
        firebaseService.setVibrationPattern(new long[]{0});

        firebaseService.setShowBadge(true);

        getNotificationManager(context).createNotificationChannel(firebaseService);
    }

    /**
     * Build a default notification on the app's notification channel.
     */
    final NotificationCompat.Builder getNotificationBuilder(Context context, RemoteMessage message) {

        // On Oreo and later, the channel must exist before a builder posts under its id, so it is
        // created here first.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createNotificationChannel(context);
        return new NotificationCompat.Builder(context, context.getString(R.string.notification_channel_id))
                .setSmallIcon(R.drawable.ic_notifications_none_24dp)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setLocalOnly(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory("msg");
    }

    /**
     * Looks up the system notification service through the given context.
     */
    private static NotificationManager getNotificationManager(final Context context) {
        return (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * Rebuilds arrUnitData from the unit table, reading columns 0 to 15 in a fixed order. Every
     * exception and OutOfMemoryError is swallowed, so a row with a non-numeric port or count ends
     * loading at that row and leaves the earlier rows in the list.
     */
    private static void GetUnitListDB(Context context) throws SQLException {

        try {
            UNITdbAdapter = new UnitDbAdapter(context);
            UNITdbAdapter.open();
            Cursor c = UNITdbAdapter.fetchAllNotes();

            unitData tmpData = null;

            // Clearing first makes a reload replace the list rather than append duplicates.
            arrUnitData.clear();

            // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop is skipped and
            // the list stays empty.
            c.moveToFirst();
            while (c.isAfterLast() == false) {
                tmpData = new unitData();
                tmpData.dbId = c.getString(0);
                tmpData.str_ip = c.getString(1);
                tmpData.str_alias = c.getString(2);
                tmpData.num_port = Integer.parseInt(c.getString(3));
                tmpData.str_id = c.getString(4);
                tmpData.str_pw = c.getString(5);
                tmpData.str_model = c.getString(6);
                // Each unit gets its own four-element array of 0xff values, so changing magic[1]
                // for one model does not touch the others.
                tmpData.magic = new short[]{(short) 0xff, (short) 0xff, (short) 0xff, (short) 0xff}.clone();
                // Models whose name contains one of the three listed substrings get 0x10 in the
                // second magic byte.
                if (tmpData.str_model != null && (tmpData.str_model.contains("N1080") == true || tmpData.str_model.contains("G1080") == true||tmpData.str_model.contains("C1080") == true)) {
                    tmpData.magic[1] = 0x10;
                }
                tmpData.str_name = c.getString(7);
                tmpData.str_serial = c.getString(8);
                tmpData.cnt_channel = Integer.parseInt(c.getString(9));
                tmpData.wrs_server = c.getString(10);
                tmpData.wrs_group = c.getString(11);
                tmpData.discovery_type = c.getString(12);
                tmpData.win_dvr = Integer.parseInt(c.getString(13));
                tmpData.Expand = Integer.parseInt(c.getString(14));
                tmpData.NotiReceive = Integer.parseInt(c.getString(15));
                // Every loaded unit starts with bFind 2; the discovery callbacks later set it to
                // 1, or to whatever value they report, and getUnitName prefers units with bFind 1.
                tmpData.bFind = 2;
                arrUnitData.add(tmpData);

                // Only units with win_dvr 1 start a sub-unit query. Its results come back through
                // FindSubUnitSerialList and FindSubUnitList with this service as the callback.
                if (tmpData.win_dvr == 1) {
                    GetUnitListNetCtrl UNITlist = new GetUnitListNetCtrl(tmpData, service);
                    UNITlist.GetUnitList();
                } else {
                    Log.w("NotiList", "none...");
                }
                c.moveToNext();
            }
            if (c != null && !c.isClosed()) {
                c.close();
            }

            UNITdbAdapter.close();

        } catch (OutOfMemoryError e) {

        } catch (Exception e) {
        }
    }

    /**
     * Discovery callback that copies the found state onto the first unit in arrUnitData matching
     * the reported unit, then stops.
     */
    public void FindUnit(unitData unitinfo)
    {
        int array_cnt = arrUnitData.size();
        for(int i=0;i<array_cnt;i++)
        {
            unitData tmp = arrUnitData.get(i);

            // Non-p2p units must match on both IP and port, skip win_dvr 2 entries, and copy the
            // channel count as well. P2p units match on IP alone and copy only bFind.
            if(unitinfo.discovery_type.equals("p2p") == false)
            {
                if(tmp==null || tmp.str_ip.equals(unitinfo.str_ip)==false || tmp.num_port!=unitinfo.num_port ||tmp.win_dvr==2) continue;
                tmp.bFind = unitinfo.bFind;
                tmp.cnt_channel =unitinfo.cnt_channel;
                break;
            }
            else
            {
                if(tmp==null || tmp.str_ip.equals(unitinfo.str_ip)==false ) continue;
                tmp.bFind = unitinfo.bFind;
                break;
            }
        }

    }

    public void loginOK(int channel_cnt)
    {

    }

    public void loginOK(JWebEyeParm tmpParm)
    {

    }

    @Override
    public void ptzSensorStatus(boolean[] bStatus, short[] nvalue) {

    }

    @Override
    public void ptzDisconnect(int m_type) {

    }

    @Override
    public void loginFail(JWebEyeParm tmpParm, int msg_id) {

    }

    /**
     * Discovery callback matching a result to a unit by serial, ignoring case. Units with an empty
     * or null serial are never matched, and only the first match is updated.
     */
    public void FindUnitList(DiscoveryNetCtrl.DiscoveryInfo item)
    {
        if(item==null) return;

        int array_cnt = arrUnitData.size();
        for (int i = 0; i < array_cnt; i++) {
            unitData tmp = arrUnitData.get(i);

            if (tmp.str_serial == null || tmp.str_serial.length() == 0 || tmp.str_serial.compareToIgnoreCase(item.SerialNum) != 0)
                continue;
            // For "wrs" units, the first result with wrsFlag 0 only copies the address, port, name
            // and model and sets wrsFlag to 1; a later result for the same unit marks it found.
            // Other discovery types are marked found at once.
            if (tmp.discovery_type.compareToIgnoreCase("wrs") == 0) {
                if (tmp.wrsFlag == 0) {
                    tmp.wrsFlag = 1;
                    tmp.str_ip = item.IPAddr;
                    tmp.num_port = item.HttpdPort;

                    tmp.str_name = item.Name;
                    tmp.str_model = item.Model;
                } else {
                    tmp.bFind = 1;
                }
            } else {
                tmp.bFind = 1;
            }
            break;
        }
    }

    /**
     * Answers the serial-list callback by asking the same controller for site information again.
     */
    @Override
    public void FindSubUnitSerialList(GetUnitListNetCtrl netCtrl) {
        //Site정보 다시읽어오기
        netCtrl.RequestSiteInfo();
    }
    /**
     * Attaches the sub-units to their parent recorder, then tries again to name the unit of the
     * pending payload and shows the alert if a name is now found. If no payload has arrived yet,
     * notiString is null and the resulting NullPointerException is caught, so nothing is shown.
     */
    @Override
    public void FindSubUnitList(String dbID, ArrayList<unitData> subUnitDataList) {
        try {
            // The size is re-read on each pass, but the appends happen inside the matched branch
            // and the loop breaks right after them, so the new entries are not scanned.
            for (int i = 0; i < arrUnitData.size(); i++) {
                unitData tmpData = arrUnitData.get(i);
                if(tmpData.win_dvr != 1) continue;
                if(tmpData.dbId != dbID) continue;

                tmpData.sitelist = subUnitDataList;
                for (unitData data : tmpData.sitelist) {
                    // Each sub-unit gets a back link to its parent and is also added to the flat
                    // list, so getUnitName can find it by IP or serial.
                    data.parent = tmpData;
                    arrUnitData.add(data);
                }
                break;
            }

            String[] infos = notiString.split(":");
            notiUnitName = null;
            // Payload field 7 equal to 1 means the source is identified by field 0 and matched by
            // IP; any other value means field 3 is matched by serial.
            if (Integer.parseInt(infos[7]) == 1) {
                notiUnitName = getUnitName(infos[0], 1, arrUnitData);
            } else {
                notiUnitName = getUnitName(infos[3], 2, arrUnitData);
            }


            if (notiUnitName != null) {
                processNotiMessage();
            }

        }catch(NullPointerException e){
            e.printStackTrace();
        }catch(IndexOutOfBoundsException e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Returns the alias of a unit in the list whose IP (type 1) or serial (any other type) equals
     * the key. With no match it returns null, and with one match it returns that unit's alias;
     * with several matches it prefers the first unit whose bFind is 1.
     */
    private static String getUnitName(String serial, int type, ArrayList<unitData> parentUnits){
        String name = null;

        try {
            int childCount = 0;
            Iterator iterator = parentUnits.iterator();
            while (iterator.hasNext()) {
                unitData parent = (unitData) iterator.next();
                if (type == 1) {
                    if (parent.str_ip == null || parent.str_ip.equals(serial) == false) continue;
                    name = parent.str_alias;
                } else {
                    if (parent.str_serial == null || parent.str_serial.equals(serial) == false)
                        continue;
                    name = parent.str_alias;
                }
                childCount += 1;
            }
            // childCount 0 gives null and 1 gives the single alias, so the second pass runs only
            // when the key is shared.
            if (childCount <= 1) return name;

            name = null;

            String[] getNotiUnitArray = new String[childCount];
            int[] getFlagArray = new int[childCount];
            String chooseUnitName = null;

            // The second pass fills parallel arrays of aliases and found flags in list order. For
            // example, three units with serial S1 and bFind values 2, 1 and 2 give flags [0, 1,
            // 0].
            iterator = parentUnits.iterator();
            int i = 0;
            while (iterator.hasNext()) {
                unitData parent = (unitData) iterator.next();
                if (type == 1) {
                    if (parent.str_ip == null || parent.str_ip.equals(serial) == false) continue;
                    if (parent.bFind == 1) {
                        getFlagArray[i] = 1;
                    } else {
                        getFlagArray[i] = 0;
                    }
                    getNotiUnitArray[i] = parent.str_alias;

                } else {
                    if (parent.str_serial == null || parent.str_serial.equals(serial) == false)
                        continue;
                    if (parent.bFind == 1) {
                        getFlagArray[i] = 1;
                    } else {
                        getFlagArray[i] = 0;
                    }
                    getNotiUnitArray[i] = parent.str_alias;
                }
                i = i + 1;
            }

            // The first alias whose flag is 1 is chosen, so the example above returns the second
            // unit's alias; if no unit has flag 1, the first matching alias is used.
            for (int j = 0; j < i; j++) {
                if (getFlagArray[j] == 1) {
                    chooseUnitName = getNotiUnitArray[j];
                    break;
                }
            }

            if (chooseUnitName != null) return chooseUnitName;
            else return getNotiUnitArray[0];
        }catch(ConcurrentModificationException e){
            e.printStackTrace();
        }catch(NullPointerException e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }

        // Reached only after an exception; when that happens after name was cleared at the start
        // of the second pass, the result is null.
        return name;
    }

    /**
     * Stores the payload and resolves its unit name. A unit that exists but has notifications
     * disabled ends processing silently, and a source found in neither the unit table nor the
     * sub-unit table is dropped before anything is shown or stored. The payload needs at least
     * eight colon fields, because field 7 is parsed here.
     */
    private static void generateNotification(String message) {
        notiString = message;
        String[] infos = message.split(":");

        String getUnitName = null;
        String subUnitName = null;

        UNITdbAdapter = new UnitDbAdapter(notiContext);
        UNITdbAdapter.open();

        if (Integer.parseInt(infos[7]) == 1) {
            getUnitName = UNITdbAdapter.getUnitName(infos[0], 2);
            // The enabled check applies only to a unit found in the main table; units found in the
            // sub-unit table are not checked for being enabled.
            if ((getUnitName != null) && (!UNITdbAdapter.isNotiEnabledUnit(infos[0], 2))) {
                if(UNITdbAdapter != null)
                    UNITdbAdapter.close();
                return;
            }
        } else {
            getUnitName = UNITdbAdapter.getUnitName(infos[3], 1);
            if ((getUnitName != null) && (!UNITdbAdapter.isNotiEnabledUnit(infos[3], 1))) {
                if(UNITdbAdapter != null)
                    UNITdbAdapter.close();
                return;
            }
        }

        // The main adapter is closed before the sub-unit adapter opens, and it is closed again
        // further down only through its null check.
        if(getUnitName==null) {
            if(UNITdbAdapter != null)
                UNITdbAdapter.close();
            UnitRdsSubDbAdapter subUNITdbAdapter = null;
            subUNITdbAdapter = new UnitRdsSubDbAdapter(notiContext);
            subUNITdbAdapter.open();
            if (Integer.parseInt(infos[7]) == 1) {
                subUnitName = subUNITdbAdapter.getUnitName(infos[0], 2);
            } else {
                subUnitName = subUNITdbAdapter.getUnitName(infos[3], 1);
            }
            subUNITdbAdapter.close();
            // Unknown sources return here, so no notification, badge change or history row is
            // produced for them.
            if(subUnitName == null) return;
        }
        if(UNITdbAdapter != null)
            UNITdbAdapter.close();

        // A name from the main table takes precedence over one from the sub-unit table.
        notiUnitName = (getUnitName != null)?getUnitName:subUnitName;

        processNotiMessage();
    }

    /**
     * Shows and records the pending payload held in notiString, using notiUnitName as the title.
     * Fields used: 0 address, 1 port, 3 serial, 4 channel, 5 time in seconds, 6 event code and an
     * optional Base64 text in field 8.
     */
    private static void processNotiMessage() {
        String unitName;
        Context context = notiContext;
        String[] notiInfos = notiString.split(":");
        Date Mydate = null;
        AudioManager audioManager = null;
        Vibrator vibrator = null;
        unitName = notiUnitName;

        dbAdapter = new NotiDbAdapter(context);
        dbAdapter.open();

        // A payload with the same serial, channel, time and code as a stored record ends here,
        // without sound, notification or a new row.
        if (dbAdapter.isDuplicatedData(notiInfos[3], notiInfos[4], notiInfos[5], notiInfos[6])) {
            dbAdapter.close();
            return;
        }

        Intent mIntent;
        long notiCurTime = 0;
        if (notiInfos.length >= 5) {
            notiCurTime = Long.parseLong(notiInfos[5]);
        }
        String message;
        String messageKPS = "";


        // Defaults when unset: alarms on, vibration setting 0, highlight mode 1.
        boolean notiFlag = SharedPreference.getBooleanSharedPreference(context, "ALARM_NOTI", true);
        int vibrationSetting = SharedPreference.getIntSharedPreference(context, "VIBRATION_SETTING", 0);
        int notiHighlight = SharedPreference.getIntSharedPreference(context, "FLAME_NOTI_HIGHLIGHT", 1);

        // In this variant, processing continues only when the stored auth equals "3004" and the
        // camera state is not "false". A camera state of "true" with alarms off also returns, so
        // in that case nothing is stored either.
        if(context.getString(R.string.app_staticname).equals("WG_EBELL")){
            String ebellAuth = SharedPreference.getSharedPreference(context,"EBELL_OK_LOGIN_AUTH","");
            String ebellCamState = SharedPreference.getSharedPreference(context,"EBELL_OK_LOGIN_VIDEO_AUTH","");

            if(!ebellAuth.equals("3004") || ebellCamState.equals("false")
                    || (ebellAuth.equals("3004") && ebellCamState.equals("true") && !notiFlag)){
                dbAdapter.close();
                return;
            }
        }

        // With alarms on, the alert is shown and then stored; with alarms off, the else branch
        // only decodes the text field so that the stored row still carries it.
        if (notiFlag) { //noti 기본 설정값이 ON 이면 진행

            // Highlight mode 1 plays sound and vibration here, mode 0 opens a dialog after
            // notifying, and any other value does neither.
            if(notiHighlight == 1){
                audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
                // Only the normal ringer mode plays the user's default notification ringtone;
                // silent and vibrate modes skip sound.
                switch (audioManager.getRingerMode()) {
                    case AudioManager.RINGER_MODE_NORMAL:

                        try {
                            Uri defaultNotiSound = RingtoneManager.getActualDefaultRingtoneUri(context.getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
                            Ringtone defaultRt = RingtoneManager.getRingtone(context.getApplicationContext(), defaultNotiSound);
                            if (defaultRt != null) defaultRt.play();
                        }catch (NullPointerException e) {
                            e.printStackTrace();
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }

                // Setting 0 always vibrates for 1000 ms, setting 1 vibrates only in vibrate ringer
                // mode, and setting 2 cancels vibration below Oreo. audioManager is non-null here
                // because it was assigned just above in the same branch.
                switch (vibrationSetting) {
                    case 0:
                        vibrator = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
                        if (vibrator != null) vibrator.vibrate(1000);
                        break;
                    case 1:
                        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                            vibrator = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
                            if (vibrator != null) vibrator.vibrate(1000);
                        }
                        break;
                    case 2:
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            vibrator = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
                            if (vibrator != null) vibrator.cancel();
                        }
                        break;
                }
            }

            // CPU 웨이크 라킹
            AlarmWakeLock.wakeLock(context);

            // The thread only posts a message with a 5000 ms delay, so the wake lock taken just
            // above is released about five seconds later through WakeUpHandler.
            new Thread(new Runnable(){
                public void run() {
                    wakeUpHandler.sendEmptyMessageDelayed(0, 5000);
                }
            }).start();

            // The counter is increased before it is read back, so the first alert shows badge 1.
            aController.noti_count_increase();
            noti_count = aController.get_noti_count();

            try {
                ShortcutBadger.applyCount(context, noti_count);
            }catch(Exception e){
                Log.e(TAG, "ShortCut Badger Error : "+e.getMessage());
            }

            // The small icon is chosen by the variant string; an unlisted variant leaves id at 0.
            int id = 0;
            if(context.getString(R.string.app_staticname).equals("WG_KPS"))
                id = R.drawable.icon_kps;
            else if(context.getString(R.string.app_staticname).equals("WG_WEB"))
                id = R.drawable.icon_webeye;
            else if(context.getString(R.string.app_staticname).equals("WG_CCTV"))
                id = R.drawable.icon_mycctv3;
            else if(context.getString(R.string.app_staticname).equals("WG_SMART"))
                id = R.drawable.icon_smartcop;
            else if(context.getString(R.string.app_staticname).equals("WG_EBELL"))
                id = R.drawable.icon_ebell;
            else if(context.getString(R.string.app_staticname).equals("WG_MARTEYE"))
                id = R.drawable.icon_marteye;

            // Field 5 holds seconds, so it is multiplied by 1000; a value of 60 becomes 60000 ms
            // before formatting as month, day and time.
            Mydate = new Date(notiCurTime * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat("MM.dd HH:mm:ss");
            message = sdf.format(Mydate);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            EventTranslator eventTranslator = new EventTranslator();
            eventTranslator.setContext(context);
            // When field 8 exists and is not empty, it is Base64-decoded to UTF-8 text. API 28 and
            // up uses the JDK URL-safe decoder, and earlier versions use commons-codec.
            if(notiInfos.length > 8){
                if(!notiInfos[8].equals("")){
                    byte[] messageKPSToByte = "".getBytes();

                    if(Build.VERSION.SDK_INT < 28){
                        messageKPSToByte = org.apache.commons.codec.binary.Base64.decodeBase64(notiInfos[8].getBytes());
                        messageKPS = new String(messageKPSToByte, StandardCharsets.UTF_8);
                    }else{
                        messageKPSToByte = java.util.Base64.getUrlDecoder().decode(notiInfos[8]);
                        messageKPS = new String(messageKPSToByte, StandardCharsets.UTF_8);
                    }
                }

                // Codes 902, 903, 904 and 906 add the channel number in parentheses, and 901 adds
                // only the translated event. Any other code adds the decoded text in brackets,
                // which are empty when field 8 is blank. For example, code 903 on channel 2 gives
                // the time, then "(번호2)", then the translated text.
                if (Integer.parseInt(notiInfos[6]) == 903 || Integer.parseInt(notiInfos[6]) == 904 ||
                        Integer.parseInt(notiInfos[6]) == 902 || Integer.parseInt(notiInfos[6]) == 906 ) {
                    message = message + " :  (번호" + notiInfos[4] + ") " + eventTranslator.translate(Integer.parseInt(notiInfos[6]),Integer.parseInt(notiInfos[4]));
                } else if (Integer.parseInt(notiInfos[6]) == 901) {
                    message = message + " : " + eventTranslator.translate(Integer.parseInt(notiInfos[6]),Integer.parseInt(notiInfos[4]));
                } else {
                    message = message + " :  [" + messageKPS + "] " + eventTranslator.translate(Integer.parseInt(notiInfos[6]),Integer.parseInt(notiInfos[4]));
                }

            }else{
                // Payloads with eight fields or fewer always get the plain time and
                // translated-event form.
                message = message + " : " + eventTranslator.translate(Integer.parseInt(notiInfos[6]),Integer.parseInt(notiInfos[4]));
            }
            String model_name = "";
            if(context.getString(R.string.app_staticname).equals("WG_EBELL")){
                 model_name = context.getString(R.string.app_name_kr);
            }else{
                model_name = context.getString(R.string.app_name);
            }

            // Only lights come from the defaults, because sound and vibration were handled above;
            // setAutoCancel(false) keeps the notification after it is tapped.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context,context.getString(R.string.notification_channel_id));
            builder.setSmallIcon(id)
                    .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                    .setContentTitle(model_name + " : " + unitName)
                    .setContentText(message)                    // 메세지 표시
                    .setAutoCancel(false)
                    .setTicker(context.getString(R.string.app_name) + " Alarm Event")  // 상태바에 표시할 텍스트
                    .setNumber(noti_count);

            // The tap target depends on the variant and on whether the app is already running.
            // With no package or tab view, the splash screen opens; otherwise the saved login flag
            // picks the tab view or the variant's login screen.
            if(context.getString(R.string.app_staticname).equals("WG_KPS")){
                boolean notiLoginFlag = SharedPreference.getBooleanSharedPreference(notiContext,"NOTI_LOGIN_FLAG",false);
                if(Utility.this_pkname.equals("")||StartTabView.startTabView == null){
                    mIntent = new Intent(context, SplashActivity.class);
                }else{
                    if(notiLoginFlag){
                        mIntent = new Intent(notiContext,StartTabView.class);
                    }else{
                        mIntent = new Intent(notiContext,KpsLogin.class);
                    }
                }
                mIntent.setAction(Intent.ACTION_MAIN);
                mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }else if(context.getString(R.string.app_staticname).equals("WG_EBELL")){
                boolean ebellNotiLoginFlag = SharedPreference.getBooleanSharedPreference(notiContext,"EBELL_NOTI_LOGIN_FLAG",false);
                if(Utility.this_pkname.equals("")){
                    mIntent = new Intent(context, SplashActivity.class);
                }else{
                    if(ebellNotiLoginFlag){
                        mIntent = new Intent(notiContext,StartTabView.class);
                    }else{
                        mIntent = new Intent(notiContext,EbellLogin.class);
                    }
                }
                mIntent.setAction(Intent.ACTION_MAIN);
                mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }else {
                // With fingerprint lock enabled, the fingerprint screen opens when the app is not
                // running or is currently showing that screen. The extra tells it to continue to
                // the tab view afterwards.
                if (SharedPreference.getBooleanSharedPreference(context, "FINGER_AUTH", false)) {
                    if (Utility.this_pkname.equals("") || StartTabView.startTabView == null) {
                        // 지문인식 앱으로, ok 작동으로 시작
                        mIntent = new Intent(notiContext, FingerAuthActivity.class);
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        String activity = Utility.fingerAuthCheck(notiContext);
                        if (activity.equals("FingerAuth.FingerAuthActivity")) {          // finger lock 화면
                            mIntent = new Intent(notiContext, FingerAuthActivity.class);
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        } else {                                                        // startTab
                            mIntent = new Intent(notiContext, StartTabView.class);
                        }
                    }
                    // once the finger is recognised FingerAuthActivity opens the tab host
                    mIntent.putExtra("ActivityFingerFlag", "StartTabView");
                } else {
                    mIntent = new Intent(notiContext, StartTabView.class);
                }
            }

                // The extras carry payload fields 0, 1 and 3 to 6 to the opened screen; field 2 is
                // not passed.
                mIntent.putExtra("NOTI", true);
                mIntent.putExtra("IP", notiInfos[0]);
                mIntent.putExtra("PORT", notiInfos[1]);
                mIntent.putExtra("SERIAL", notiInfos[3]);
                mIntent.putExtra("CHANNEL", notiInfos[4]);
                mIntent.putExtra("TIME", notiInfos[5]);
                mIntent.putExtra("CODE", notiInfos[6]);

            // Request code 0 with FLAG_CANCEL_CURRENT replaces the previous pending intent, and
            // the notification id below is fixed. Each new alert therefore replaces the visible
            // one and carries only the latest extras.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(contentIntent);

            // id값은
            // 정의해야하는 각 알림의 고유한 int값
            notificationManager.notify(R.id.app_notification_id, builder.build());

            //추가 기능 아이템 선정 부분의 다이얼로그 알림
            if(notiHighlight == 0){
                // In highlight mode 0, the alert also opens a dialog screen immediately, carrying
                // the formatted message and the same payload fields.
                Bundle dialogBundle = new Bundle();
                dialogBundle.putString("notiMessage", message);
                dialogBundle.putString("IP", notiInfos[0]);
                dialogBundle.putString("PORT", notiInfos[1]);
                dialogBundle.putString("SERIAL", notiInfos[3]);
                dialogBundle.putString("CHANNEL", notiInfos[4]);
                dialogBundle.putString("TIME", notiInfos[5]);
                dialogBundle.putString("CODE", notiInfos[6]);

                Intent intent = new Intent(context.getApplicationContext(), AlertDialogActivity.class);
                intent.putExtras(dialogBundle);
                // FLAG_ONE_SHOT allows this pending intent to be sent only once, and it is sent
                // right away.
                PendingIntent sendIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_IMMUTABLE);

                try{
                    sendIntent.send();
                } catch (PendingIntent.CanceledException e){
                    e.printStackTrace();
                }
            }


        } else {  //noti 기본 설정값이 OFF 이면 DB에 저장

            // Same decoding as the display path, so the stored row keeps the text even when no
            // alert is shown.
            if(notiInfos.length > 8) {
                if (!notiInfos[8].equals("")) {
                    byte[] messageKPSToByte = "".getBytes();

                    if (Build.VERSION.SDK_INT < 28) {
                        messageKPSToByte = org.apache.commons.codec.binary.Base64.decodeBase64(notiInfos[8].getBytes());
                        messageKPS = new String(messageKPSToByte, StandardCharsets.UTF_8);
                    } else {
                        messageKPSToByte = java.util.Base64.getUrlDecoder().decode(notiInfos[8]);
                        messageKPS = new String(messageKPSToByte, StandardCharsets.UTF_8);
                    }
                }
            }
        }

        // History is capped at 300 rows: at 300 or more, one row chosen by removeLastRecord is
        // removed before inserting, so a full table of 300 stays at 300.
        if(dbAdapter.sizeOfDb() >= 300){
            dbAdapter.removeLastRecord();
            dbAdapter.createNote(notiInfos[0], notiInfos[1], null, null, notiInfos[3], notiInfos[4], notiInfos[5], notiInfos[6] ,"0", messageKPS);
        }else{
            dbAdapter.createNote(notiInfos[0], notiInfos[1], null, null, notiInfos[3], notiInfos[4], notiInfos[5], notiInfos[6], "0", messageKPS);
        }

        // When the tab view exists and is on top, message 1001 is sent to the notification list
        // handler so it reloads the new row.
        if(StartTabView.startTabView != null){
            String currentTopActivity = Utility.fingerAuthCheck(notiContext);

            if(currentTopActivity != null && currentTopActivity.equals("StartTabView")) {
                Message msg = ActNotiList.handler.obtainMessage(1001);
                ActNotiList.handler.sendMessage(msg);
            }
        }

        // Closed last, because the duplicate check, the cap and the insert above all use this
        // adapter.
        dbAdapter.close();
    }

    /**
     * Returns true when any unit in the list matches the key with NotiReceive equal to 1. Flag 1
     * matches by IP and other values by serial; the whole list is scanned with no early exit.
     */
    private static boolean isNotiEnabledUnit(String serial, int RdsOptionFlag, ArrayList<unitData> parentUnits) {
        boolean res = false;
        Iterator itr = parentUnits.iterator();
        while (itr.hasNext()) {
            unitData parent = (unitData)itr.next();
            if (RdsOptionFlag == 1) {
                if (parent.str_ip == null ||
                        parent.str_ip.equals(serial) == false ||
                        parent.NotiReceive != 1) continue;
                res = true;
            } else {
                if (parent.str_serial == null ||
                        parent.str_serial.equals(serial) == false ||
                        parent.NotiReceive != 1) continue;
                res = true;
            }
        }

        return res;
    }

    /**
     * Reuses one static MediaPlayer, stopping and resetting it if it is playing. It then loads the
     * file path, prepares synchronously and plays it once; any failure is printed and playback is
     * skipped.
     */
    private static void playCustomNotiSound(String strSoundPath){
        if(mMediaPlayer == null){
            mMediaPlayer = new MediaPlayer();
        }

        try{
            if (mMediaPlayer.isPlaying()){
                mMediaPlayer.stop();
                mMediaPlayer.reset();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mMediaPlayer.setDataSource(strSoundPath);
            mMediaPlayer.prepare();
            mMediaPlayer.setLooping(false);
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
