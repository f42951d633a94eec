/*
 * Runs an Android service around a native P2P call library loaded as "ntil" when the class is
 * first used. onCreate calls CPlatformInitial and onDestroy calls CPlatformRelease, so the native
 * platform's setup and teardown follow the service's lifetime. The native methods place and stop
 * calls, send audio and send protocol commands. The inner MessageDefinition turns numeric
 * call-event, reason and connection-mode codes into display strings.
 */
package com.obvito.WebEye;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class P2PService extends Service  {

    /**
     * Non-static inner class, so an instance can only be created through a P2PService instance.
     */
    public class MessageDefinition {
        //CallEvent Defined
        public final int CALL_EVENT_OUTGOING_STARTED= 1;
        public final int CALL_EVENT_OUTGOING_PROCESSING= 2;
        public final int CALL_EVENT_OUTGOING_RESP= 3;
        public final int CALL_EVENT_OUTGOING_ERROR= 4;
    
        public final int CALL_EVENT_INCOMING_STARTED= 5;
        public final int CALL_EVENT_INCOMING_ERROR= 6;
    
        public final int CALL_EVENT_CALL_CANCELED= 7;
        public final int CALL_EVENT_CALL_CONNECTED= 8;
        public final int CALL_EVENT_REMOTE_BUSY= 9;
        public final int CALL_EVENT_REMOTE_OFFLINE= 10;
        public final int CALL_EVENT_REMOTE_NO_RESP= 11;
        public final int CALL_EVENT_CALL_TERMINATED= 12;
        public final int CALL_EVENT_REGISTER_DONE= 13;
        public final int CALL_EVENT_REGISTER_FAIL= 14;
        public final int CALL_EVENT_PACKET_LOSS= 15;
    
        //Connection Mode Defined
        public final int CONN_MODE_P2P= 1;
        public final int CONN_MODE_TCP_RELAY= 2;
    
        //Reason Defined
        public final int REASON_AAA_FAIL= 1;
        public final int REASON_SVR_NO_RESP= 2;
        public final int REASON_SVR_DISCONN= 3;
        public final int REASON_MEDIA_UNSUPPORTED= 4;
        public final int REASON_LOCAL_ERROR= 5;
        public final int REASON_REMOTE_ERROR= 6;
    
        public MessageDefinition() {                }
    
        /**
         * Returns a status text for a call event, for example 9 gives "Remote Busy". Codes 1, 5, 6
         * and 7, and any unknown code, give an empty string.
         */
        public  String getMessageString( int messageID ) {
            String value = "";
    
            switch( messageID ) {
            case CALL_EVENT_OUTGOING_PROCESSING:
                value= "Connect Network";
                break;
            case CALL_EVENT_OUTGOING_RESP:
                value= "Search Best Route";
                break;
            case CALL_EVENT_OUTGOING_ERROR:
                value= "Please Retry";
                break;
    
            case CALL_EVENT_CALL_CANCELED:
                break;
            case CALL_EVENT_CALL_CONNECTED:
                value= "Remote Answered";
                break;
            case CALL_EVENT_REMOTE_BUSY:
                value= "Remote Busy";
                break;
            case CALL_EVENT_REMOTE_OFFLINE:
                value= "Remote Offline";
                break;
            case CALL_EVENT_REMOTE_NO_RESP:
                value= "No Response";
                break;
            case CALL_EVENT_CALL_TERMINATED:
                value= "Disconnect";
                break;
            case CALL_EVENT_REGISTER_DONE:
                value= "Register Done";
                break;
            case CALL_EVENT_REGISTER_FAIL:
                value= "Wait Server Response";
                break;
            case CALL_EVENT_PACKET_LOSS:
                value= "Packet Loss";
                break;
            case CALL_EVENT_OUTGOING_STARTED:
            case CALL_EVENT_INCOMING_STARTED:
            case CALL_EVENT_INCOMING_ERROR:
            default:
                value= "";
                break;
            }
            return value;
        }
    
    
        /**
         * Unknown reasons give an empty string; for example 3 gives "Server Disconnected".
         */
        public  String getReasonString( int reason ) {
            String value = "";
    
            switch( reason ) {
            case REASON_AAA_FAIL:
                value= "Unauthorized";
                break;
            case REASON_SVR_NO_RESP:
                value= "Server No Response";
                break;
            case REASON_SVR_DISCONN:
                value= "Server Disconnected";
                break;
            case REASON_MEDIA_UNSUPPORTED:
                value= "Unsupported Media";
                break;
            case REASON_LOCAL_ERROR:
                value= "Local Error";
                break;
            case REASON_REMOTE_ERROR:
                value= "Remote Error";
                break;
            default:
                value= "";
                break;
            }
            return value;
        }
    
        /**
         * 1 gives "Connection OK" and 2 gives "Connected". Any other mode falls out of the switch
         * and gives "Connected (default)".
         */
        public  String getConnectionModeString( int mode ) {
            switch( mode ) {
            case CONN_MODE_P2P:
                return "Connection OK";
            case CONN_MODE_TCP_RELAY:
                return "Connected";
            default:
                break;
            }
            return "Connected (default)";
        }
    
    }
    
    
    private static String server_url = "relay01.p2p.example";
    private static String uid_append = "@vendor.p2p.example";
    private static String uid_password = "YOUR_UID_PASSWORD";
    MessageDefinition Message;
    static {
        // Runs once when the class initializes; if the library cannot be found, loading the class
        // throws UnsatisfiedLinkError.
        System.loadLibrary("ntil");
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        this.CPlatformInitial();
    }
    

    public int JPushFFMPEGAudio( byte[] pData, int length, int payload_type, int frame_type, int frame_id ) {
       
        return 0;
    }
    
    public int JPushFFMPEGVideo( byte[] pData, int length, int data_type, int payload_type, int frame_type, int index, int codec_id ) {
        return 0;
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }
    
    @Override
    public void onDestroy() {
        // The native platform is released before the framework tears the service down.
        this.CPlatformRelease();
        super.onDestroy();
    }
    
    public native int CPlatformInitial();
    public native int CPlatformRelease();
    public native int CPlatformCallOut( String origin_id, String uid_password, String device_id, String server_url, String svr_option, String server_name );
    

    public native int CPlatformCallStop( int mChannel );
    public native int CPlatformSendAudio( int channel, byte[] data, int size, int sampling_rate, int channels, int sample_size);
    public native int CPlatformSendProtocolCommand( String device_id, String cmd, String url, String parameter );
    
    
    public int JPushMessage( int channel, int message ) {
        return -1;
    }
    
    private int JPushCommandAck( int channel, String device_id, String cmd ) {
        return 0;
    }
    
    
    /**
     * alert_type 0 builds "MOTION Alert"; any other value builds "AUDIO Alert".
     */
    void JRecvAlert( int alert_type, int intra_frame_count ) {
        String message = "";
        
        message += (alert_type == 0) ? "MOTION" : "AUDIO";
        message += " Alert";
    }
}
