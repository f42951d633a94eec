/*
 * Turns numeric event codes into display text. A caller first hands over an Android Context
 * through setContext. translate then looks each code up in a switch and builds the text from that
 * Context's string resources, adding a channel or sensor number for the events that carry one.
 * isValidEventCode accepts exactly the codes that translate has a case for, so callers can screen
 * a code before translating it. The code values are the static constants at the end of the class.
 */
package com.obvito.WebEye;

import android.content.Context;

/**
 * The only state is the Context, so one instance can translate any number of codes once the
 * Context is set.
 */
public class EventTranslator {
    /**
     * Leaves myContext null, so translate returns an empty string until setContext is called.
     */
    public EventTranslator (){
    }

    /**
     * Replaces any earlier Context. Passing null puts the object back into the state where
     * translate returns an empty string.
     */
    public void setContext (Context cont){
        myContext = cont;
    }

    /**
     * Builds the text for one event: a code with a case gets its resource string, optionally
     * prefixed or combined with nCh, and any other code gets an "Unknown Code" text. nCh is read
     * only by the per-channel cases; controller-wide events such as power on, password or disk
     * errors ignore it.
     */
    public String translate(int EventCode, int nCh){
        String out = new String ();

        // Every case but the network and default ones calls getString on the Context, so without
        // this check a missing Context would throw a NullPointerException. An empty result here
        // does not mean the code is unknown.
        if (myContext == null)
            return "";

        // The case labels must be compile-time constants with distinct values. Giving a new
        // constant the same value as one already used here stops the class from compiling.
        switch (EventCode){

            // Resource-only text; nCh is not shown for this event.
            case WESPEVT_PASS_FAIL:
                out = "" + myContext.getString (R.string.event_Password_is_not_correct);
                break;

            case WESPEVT_WRS_FAIL:
                // The resource is chosen by comparing the app_staticname resource against a fixed
                // literal, so the same code 0x0304 reads differently depending on which build's
                // resources are packaged.
                if (myContext.getString(R.string.app_staticname).equals("WG_KPS"))
                    out = "" + myContext.getString(R.string.event_CLOUD_Registration_fails);
                else
                    out = "" + myContext.getString(R.string.event_WRS_Registration_fails);
                break;

            case WESPEVT_HDD_NOT_FOUND:    // 790 : HDD is not found.
                out = "" + myContext.getString(R.string.event_HDD_is_not_found_Error);
                break;

            case WESPEVT_HDD_FULL:  // 798 : HDD is almost full!
                out = "" + myContext.getString(R.string.event_HDD_is_almost_full);
                break;

            case WESPEVT_FTP_ERROR:    // 804 : FTP Error
                out = "" + myContext.getString(R.string.event_FTP_Error);
                break;

            case WESPEVT_FAN_FAIL:    // 819 : Fan does not working
                out = "" + myContext.getString(R.string.event_FAN_does_not_working);
                break;
            case WESPEVT_RECORDING_FAIL:    // 889 : Recording Fail
                out = "" + myContext.getString(R.string.event_Recording_Fail);
                break;

        case WESPEVT_MIRROR_DISK_FULL:    // 890 : Mirror Disk Full
            out = "" + myContext.getString(R.string.event_Mirror_Disk_Full);
            break;

        case WESPEVT_FTP_UPLOAD_ERROR:    // 891 : FTP Upload Error
            out = "" + myContext.getString(R.string.event_FTP_Upload_Error);
            break;

            case WESPEVT_DISK_TEMPERATURE:    // 892 : Disk Temperature
                out = "" + myContext.getString(R.string.event_Disk_Temperature);
                break;

            case WESPEVT_HDD_NOT_RESPONSE:    // 893 : HDD Not Response
                out = "" + myContext.getString(R.string.event_HDD_Not_Response);
                break;

            case WESPEVT_HDD_DISABLED:    // 894 : HDD Disabled
                out = "" + myContext.getString(R.string.event_HDD_Disabled);
                break;

            case WESPEVT_HDD_FAIL:    // 895 : HDD Fail
                out = "" + myContext.getString(R.string.event_HDD_Fail);
                break;

            case WESPEVT_RAID_FAIL:   // 896 : RAID Fail RAID_Fail
                out = "" + myContext.getString(R.string.event_RAID_Fail);
                break;

            case WESPEVT_NTP_SYNC_FAIL:   // 897 : NTP_SYNC_FAIL Fail
                out = "" + myContext.getString(R.string.event_NTP_SYNC_Fail);
                break;

            // Power on is reported without a channel, whatever nCh holds.
            case WESPEVT_POWER_ON:  // 0x0300 : Power On Event
                out = "" + myContext.getString(R.string.event_DVR_Power_is_on);
                break;

            case WESPEVT_AI_LINE_CROSS_ON:
                // Per-channel format is "CH" + number + space + resource text, with the number
                // printed exactly as passed and no offset added. For example, nCh = 3 gives "CH3 "
                // followed by the line-cross text, and nCh = 0 gives "CH0 ...".
                out = "CH" + Integer.toString(nCh) + " " + myContext.getString(R.string.event_AI_Line_Cross_On);
                break;

            case WESPEVT_AI_LINE_CROSS_OFF:
                out = "CH" + Integer.toString(nCh) + " " + myContext.getString(R.string.event_AI_Line_Cross_Off);
                break;

            case WESPEVT_AI_TARGET_COUNT_ON:
                out = "CH" + Integer.toString(nCh) + " " + myContext.getString(R.string.event_AI_Target_Count_On);
                break;

            case WESPEVT_AI_TARGET_COUNT_OFF:
                out = "CH" + Integer.toString(nCh) + " " + myContext.getString(R.string.event_AI_Target_Count_Off);
                break;

            case WESPEVT_AI_INTRUSION_ON:
                out = "CH" + Integer.toString(nCh) + " " + myContext.getString(R.string.event_AI_Intrusion_On);
                break;

            case WESPEVT_AI_INTRUSION_OFF:
                out = "CH" + Integer.toString(nCh) + " " + myContext.getString(R.string.event_AI_Intrusion_Off);
                break;

            case WESPEVT_AI_FACE_DETECT_ON:
                out = "CH" + Integer.toString(nCh) + " " + myContext.getString(R.string.event_AI_Face_Detect_On);
                break;

            case WESPEVT_AI_FACE_DETECT_OFF:
                out = "CH" + Integer.toString(nCh) + " " + myContext.getString(R.string.event_AI_Face_Detect_Off);
                break;

            case WESPEVT_AI_FALL_DOWN_ON:
                out = "CH" + Integer.toString(nCh) + " " + myContext.getString(R.string.event_AI_Fall_Down_On);
                break;

            case WESPEVT_AI_FALL_DOWN_OFF:
                out = "CH" + Integer.toString(nCh) + " " + myContext.getString(R.string.event_AI_Fall_Down_Off);
                break;

            case WESPEVT_AI_FIRE_SMOKE_ON:
                out = "CH" + Integer.toString(nCh) + " " + myContext.getString(R.string.event_AI_FireSmoke_On);
                break;

            case WESPEVT_AI_FIRE_SMOKE_OFF:
                out = "CH" + Integer.toString(nCh) + " " + myContext.getString(R.string.event_AI_FireSmoke_Off);
                break;

            case WESPEVT_AI_LOITERING_ON:
                out = "CH" + Integer.toString(nCh) + " " + myContext.getString(R.string.event_AI_Loitering_On);
                break;

            case WESPEVT_AI_LOITERING_OFF:
                out = "CH" + Integer.toString(nCh) + " " + myContext.getString(R.string.event_AI_Loitering_Off);
                break;

            case WESPEVT_THERMAL_DETECT_ON:
                // Two resources are joined with spaces. For example, nCh = 1 gives "CH1 " +
                // Thermal text + " " + on text. The off case below swaps in the off resource.
                out = "CH" + Integer.toString(nCh) + " " + myContext.getString(R.string.event_Thermal) + " " + myContext.getString(R.string.event_on);
                break;

            case WESPEVT_THERMAL_DETECT_OFF:
                out = "CH" + Integer.toString(nCh) + " " + myContext.getString(R.string.event_Thermal) + " " + myContext.getString(R.string.event_off);
                break;

            case WESPEVT_NET_EVENT_ON:
                // These two texts are fixed English literals rather than resources, so they do not
                // follow the device locale as the other cases do.
                out = "CH" + Integer.toString(nCh) + " Network Event On";
                break;

            case WESPEVT_NET_EVENT_OFF:
                out = "CH" + Integer.toString(nCh) + " Network Event Off";
                break;

            case WESPEVT_SITE_CONNECTED: // DVR connected to Site Master
                // Site connection events keep the channel prefix even though they describe the
                // unit's link rather than a camera.
                out = "CH" + Integer.toString(nCh) + " " + myContext.getString(R.string.event_Site_Connected);
                break;

            case WESPEVT_SITE_DISCONNECTED: // DVR disconnected from Site Master
                out = "CH" + Integer.toString(nCh) + " " + myContext.getString(R.string.event_Site_Disconnected);
                break;

            case WESPEVT_SITE_DISCONNECTED_CONT: // DVR continues to disconnect
                out = "CH" + Integer.toString(nCh) + " " + myContext.getString(R.string.event_Site_Disconnected_cont);
                break;

            case WESPEVT_PREALARM_START: // Pre Alarm Recording Start
                out = "CH" + Integer.toString(nCh) + " " + myContext.getString(R.string.event_Pre_Alarm_Start);
                break;

            case WESPEVT_MANUAL_REC_START:
                // Manual recording start and stop ignore nCh and show only the resource text.
                out = "" + myContext.getString(R.string.event_Post_Manual_Recording_Start);
                break;

            case WESPEVT_MANUAL_REC_STOP:
                out = "" + myContext.getString(R.string.event_Manual_Recording_Stop);
                break;

            case WESPEVT_REC_START:  // 0x0100
                // Plain recording start and stop also carry no channel, unlike pre-alarm start and
                // post-alarm stop, which do.
                out = "" + myContext.getString(R.string.event_Recording_Start);
                break;

            case WESPEVT_REC_STOP:   // 0x0101
                out = "" + myContext.getString(R.string.event_Recording_Stop);
                break;

            case WESPEVT_POSTALARM_STOP: // Alarm Recording Stop
                out = "CH" + Integer.toString(nCh) + " " + myContext.getString(R.string.event_Post_Alarm_Stop);
                break;

            case WESPEVT_NO_VIDEO: // Video signal loss
                out = "CH" + Integer.toString(nCh) + " " + myContext.getString(R.string.event_No_Video);
                break;

            case WESPEVT_VIDEO_DETECTED: // you have normal video
                out = "CH" + Integer.toString(nCh) + " " + myContext.getString(R.string.event_Video_Detected);
                break;

            case WESPEVT_TEXT_INPUT:    // Input string from ATM or POS system
                // Starts empty so that the channel prefix below is optional and the resource text
                // is always appended.
                out = "";
                // Both 0 and 0xFF (255) suppress the prefix. For example, nCh = 4 gives "CH4 " +
                // text input, while nCh = 255 or 0 gives the resource text alone.
                if (nCh != 0 && nCh != 0xFF)
                    out = "CH" + Integer.toString(nCh) + " ";

                out += myContext.getString(R.string.event_Text_Input);
                break;

            case WESPEVT_BOOKMARK:
                out = "" + myContext.getString(R.string.event_Bookmark);
                break;

            case WESPEVT_FIREALARM: // Firealarm detection
                // Flame text and detection text are joined with a space after the channel prefix,
                // and the off case below reuses the same Flame text with the off resource.
                out = "CH" + Integer.toString(nCh) + " " + myContext.getString(R.string.event_Flame) + " "
                        + myContext.getString(R.string.event_detection);
                break;

            case WESPEVT_FIREALARM_OFF: // Firealarm off
                out = "CH" + Integer.toString(nCh) + " " + myContext.getString(R.string.event_Flame) + " "
                        + myContext.getString(R.string.event_off);
                break;

        case WESPEVT_SENSOR_ON: // Sensor on
            // Sensors use a different layout from channels: there is no "CH", and the number sits
            // between two resources. For example, nCh = 5 gives Sensor text + " 5 " + on text.
            out = myContext.getString(R.string.event_Sensor) + " " + Integer.toString(nCh) + " " + myContext.getString(R.string.event_on);
            break;

        case WESPEVT_SENSOR_OFF:    // Sensor off
            out = myContext.getString(R.string.event_Sensor) + " " + Integer.toString(nCh) + " " + myContext.getString(R.string.event_off);
            break;

        case WESPEVT_MOTION_DETECT_ON:  // Motion event on
            // Motion on shows only the MD text after the channel, while motion off appends " " +
            // off text. So nCh = 2 gives "CH2 " + MD for on and "CH2 " + MD + " " + off for off.
            out = "CH" + Integer.toString(nCh) + " " + myContext.getString(R.string.event_MD);
            break;

            case WESPEVT_MOTION_DETECT_OFF: // Moition event off
                out = "CH" + Integer.toString(nCh) + " " + myContext.getString(R.string.event_MD) + " " + myContext.getString(R.string.event_off);
                break;

            case WESPEVT_IOT_COMMUNICATION_ERROR:    // 901 : IOT Communication Error
                // IoT cases other than the emergency bell show only their resource text and ignore
                // nCh.
                out = "" + myContext.getString(R.string.event_Iot_Communication_Error);
                break;

            case WESPEVT_IOT_ZONE_STATUS_ERROR:    // 902 : IOT Zone Status error
                out = "" + myContext.getString(R.string.event_Iot_Zone_Error);
                break;

            case WESPEVT_IOT_EMERGENCY_BELL:    // 903 : IOT Emergency Bell
                // The number is joined straight onto the resource with no "CH" and no space. For
                // example, nCh = 2 gives "2" followed by the bell text.
                out = Integer.toString(nCh) + myContext.getString(R.string.event_Iot_Emergency_Bell);
                break;

            case WESPEVT_IOT_FIRE_DETECTED:    // 904 : IOT Fire Detected
                out = "" + myContext.getString(R.string.event_Iot_Fire_Detected);
                break;

            case WESPEVT_IOT_ZONE_BATTERY_ERROR:    // 906 : IOT ZONE Battery Error
                out = "" + myContext.getString(R.string.event_Iot_Zone_Battery_Error);
                break;

            case WESPEVT_IOT_KIOSK_ERRORS:    // 907 : IOT Device Kiosk Errors
                out = "" + myContext.getString(R.string.event_Iot_Device_Kiosk_Error);
                break;

            case WESPEVT_IOT_INVALID_TEMP:    // 912 : IOT Device Invalid Temp.
                out = "" + myContext.getString(R.string.event_Iot_Device_Invalid_Temp);
                break;

            case WESPEVT_IOT_SWITCH_ON:    // 913 : IOT Switch On
                out = "" + myContext.getString(R.string.event_Iot_Switch_On);
                break;

            case WESPEVT_IOT_SWITCH_OFF:    // 914 : IOT Switch Off
                out = "" + myContext.getString(R.string.event_Iot_Switch_Off);
                break;

            case WESPEVT_IOT_CONCENT_ON:    // 915 : IOT Concent on
                out = "" + myContext.getString(R.string.event_Iot_PowerSocket_On);
                break;

            case WESPEVT_IOT_CONCENT_OFF:    // 916 : IOT Concent Off
                out = "" + myContext.getString(R.string.event_Iot_PowerSocket_Off);
                break;

            case WESPEVT_IOT_GUARD_ON:    // 917 : IOT Guard on
                out = "" + myContext.getString(R.string.event_Iot_Guard_On);
                break;

            case WESPEVT_IOT_GUARD_OFF:    // 918 : IOT Guard Off
                out = "" + myContext.getString(R.string.event_Iot_Guard_Off);
                break;

            case WESPEVT_IOT_MAGNET_SENSOR_ON:    // 919 : IOT Magnet Sensor on
                out = "" + myContext.getString(R.string.event_Iot_Magnet_On);
                break;

            case WESPEVT_IOT_MAGNET_SENSOR_OFF:    // 920 : IOT Magnet Sensor Off
                out = "" + myContext.getString(R.string.event_Iot_Magnet_Off);
                break;

            // Reached for any code without a case, including the declared NO_VIDEO_CONTINUE,
            // BACKUP and THERMAL_DETECTION_PASS/FAIL. For example, 898 gives "Unknown Code: 898".
            // The text is a literal, so it is not localized, and it is returned even though the
            // Context is set.
            default:
                out = "Unknown Code: " + Integer.toString(EventCode);
                break;
        }

        return out;
    }

    /**
     * Needs no Context. The cases listed below are the same set translate handles, so a code that
     * passes here never reaches translate's "Unknown Code" branch. A code added to one switch has
     * to be added to the other to keep them in step.
     */
    public boolean isValidEventCode (int code){
        switch (code){
            case WESPEVT_SENSOR_ON:
            case WESPEVT_SENSOR_OFF:
            case WESPEVT_MOTION_DETECT_ON:
            case WESPEVT_MOTION_DETECT_OFF:
            case WESPEVT_THERMAL_DETECT_ON:
            case WESPEVT_THERMAL_DETECT_OFF:
            case WESPEVT_AI_LINE_CROSS_ON:
            case WESPEVT_AI_LINE_CROSS_OFF:
            case WESPEVT_AI_TARGET_COUNT_ON:
            case WESPEVT_AI_TARGET_COUNT_OFF:
            case WESPEVT_AI_INTRUSION_ON:
            case WESPEVT_AI_INTRUSION_OFF:
            case WESPEVT_AI_FACE_DETECT_ON:
            case WESPEVT_AI_FACE_DETECT_OFF:
            case WESPEVT_AI_FALL_DOWN_ON:
            case WESPEVT_AI_FALL_DOWN_OFF:
            case WESPEVT_AI_FIRE_SMOKE_ON:
            case WESPEVT_AI_FIRE_SMOKE_OFF:
            case WESPEVT_AI_LOITERING_ON:
            case WESPEVT_AI_LOITERING_OFF:
            case WESPEVT_NET_EVENT_ON:
            case WESPEVT_NET_EVENT_OFF:
            case WESPEVT_SITE_CONNECTED:
            case WESPEVT_SITE_DISCONNECTED:
            case WESPEVT_SITE_DISCONNECTED_CONT:
            case WESPEVT_PREALARM_START:
            case WESPEVT_POSTALARM_STOP:
            case WESPEVT_NO_VIDEO:
            case WESPEVT_VIDEO_DETECTED:
            case WESPEVT_TEXT_INPUT:
            case WESPEVT_REC_START:
            case WESPEVT_REC_STOP:
            case WESPEVT_BOOKMARK:

            case WESPEVT_POWER_ON:
            case WESPEVT_PASS_FAIL:
            case WESPEVT_WRS_FAIL:
            case WESPEVT_HDD_NOT_FOUND:
            case WESPEVT_HDD_FULL:
            case WESPEVT_FTP_ERROR:
            case WESPEVT_FAN_FAIL:

            case WESPEVT_MANUAL_REC_START:
            case WESPEVT_MANUAL_REC_STOP:
            case WESPEVT_FIREALARM:
            case WESPEVT_FIREALARM_OFF:

            case WESPEVT_RECORDING_FAIL:
            case WESPEVT_MIRROR_DISK_FULL:
            case WESPEVT_FTP_UPLOAD_ERROR:
            case WESPEVT_DISK_TEMPERATURE:
            case WESPEVT_HDD_NOT_RESPONSE:
            case WESPEVT_HDD_DISABLED:
            case WESPEVT_HDD_FAIL:
            case WESPEVT_RAID_FAIL:
            case WESPEVT_NTP_SYNC_FAIL:

            case WESPEVT_IOT_COMMUNICATION_ERROR:
            case WESPEVT_IOT_ZONE_STATUS_ERROR:
            case WESPEVT_IOT_EMERGENCY_BELL:
            case WESPEVT_IOT_FIRE_DETECTED:
            case WESPEVT_IOT_ZONE_BATTERY_ERROR:
            case WESPEVT_IOT_KIOSK_ERRORS:
            case WESPEVT_IOT_INVALID_TEMP:
            case WESPEVT_IOT_SWITCH_ON:
            case WESPEVT_IOT_SWITCH_OFF:
            case WESPEVT_IOT_CONCENT_ON:
            case WESPEVT_IOT_CONCENT_OFF:
            case WESPEVT_IOT_GUARD_ON:
            case WESPEVT_IOT_GUARD_OFF:
            case WESPEVT_IOT_MAGNET_SENSOR_ON:
            case WESPEVT_IOT_MAGNET_SENSOR_OFF:

                // All labels above fall through to this single return, and the blank lines only
                // group them.
                return true;
            // Covers undeclared values and the four declared constants that translate also leaves
            // to its default: NO_VIDEO_CONTINUE, BACKUP, THERMAL_DETECTION_PASS and
            // THERMAL_DETECTION_FAIL.
            default :
                return false;
        }
    }

    /**
     * Public, so it can also be assigned directly without setContext. translate reads it on each
     * call, so the latest assignment is the one used.
     */
    public Context myContext;

    /**
     * Package-private compile-time constants, which is what lets both switches use them as case
     * labels. Values are mixed decimal and hex, but none repeats.
     */
    static final int WESPEVT_SENSOR_ON      = 16;    // Alarm Event Sensor Recording Start
    static final int WESPEVT_SENSOR_OFF     = 17;    // Alarm Event Sensor Recording Stop
    static final int WESPEVT_MOTION_DETECT_ON   = 18;   // Alarm Event Motion Detection Recording Start
    static final int WESPEVT_MOTION_DETECT_OFF  = 19;   // Alarm Event Motion Detection Recording Stop
    /**
     * 0x76 and 0x77 are 118 and 119.
     */
    static final int WESPEVT_THERMAL_DETECT_ON   = 0x76;   // Thermal Detect Recording Start
    static final int WESPEVT_THERMAL_DETECT_OFF  = 0x77;   // Thermal Detect Recording Stop
    /**
     * AI codes come in on/off pairs with one unused value between pairs: 0x82, 0x85, 0x88, 0x8b,
     * 0x8e and 0x91 have no constant, so both methods treat them as unknown.
     */
    static final int WESPEVT_AI_LINE_CROSS_ON   = 0x80;
    static final int WESPEVT_AI_LINE_CROSS_OFF  = 0x81;
    static final int WESPEVT_AI_TARGET_COUNT_ON = 0x83;
    static final int WESPEVT_AI_TARGET_COUNT_OFF = 0x84;
    static final int WESPEVT_AI_INTRUSION_ON    = 0x86;
    static final int WESPEVT_AI_INTRUSION_OFF   = 0x87;
    static final int WESPEVT_AI_FACE_DETECT_ON  = 0x89;
    static final int WESPEVT_AI_FACE_DETECT_OFF = 0x8a;
    static final int WESPEVT_AI_FALL_DOWN_ON    = 0x8c;
    static final int WESPEVT_AI_FALL_DOWN_OFF   = 0x8d;
    static final int WESPEVT_AI_FIRE_SMOKE_ON   = 0x8f;
    static final int WESPEVT_AI_FIRE_SMOKE_OFF  = 0x90;
    static final int WESPEVT_AI_LOITERING_ON    = 0x92;
    static final int WESPEVT_AI_LOITERING_OFF   = 0x93;
    static final int WESPEVT_NET_EVENT_ON   =22; // NET Event Recording Start
    static final int WESPEVT_NET_EVENT_OFF  =23; // NET Event Recording Stop
    static final int WESPEVT_SITE_CONNECTED =24; // DVR Connected to Site Master
    static final int WESPEVT_SITE_DISCONNECTED =25;  // DVR Disconnected from Site Master
    static final int WESPEVT_SITE_DISCONNECTED_CONT =26; // DVR continues to disconnect
    static final int WESPEVT_PREALARM_START =32; // Pre Alarm Recording Start
    static final int WESPEVT_POSTALARM_STOP =34; // Post Alarm Recording Stop
    static final int WESPEVT_NO_VIDEO   =48; // Video detection -- you have video signal loss
    static final int WESPEVT_VIDEO_DETECTED =50; // Video detection -- you have normal video
    static final int WESPEVT_TEXT_INPUT     =96; // Input string from ATM or POS system.
    /**
     * Declared but absent from both switches, so code 100 is rejected by isValidEventCode and
     * translated as "Unknown Code: 100".
     */
    static final int WESPEVT_NO_VIDEO_CONTINUE=100; //No Video continue

    /**
     * 0x73 and 0x74 are 115 and 116, next to the manual-recording and bookmark codes 112 to 114.
     */
    static final int WESPEVT_FIREALARM          = 0x73; // Fire alarm detection
    static final int WESPEVT_FIREALARM_OFF       = 0x74; // Fire alarm off

    /**
     * 256 and 257 are 0x0100 and 0x0101, matching the notes in translate.
     */
    static final int WESPEVT_REC_START      = 256;
    static final int WESPEVT_REC_STOP       = 257;
    static final int WESPEVT_POWER_ON   = 0x0300;   // 768 Power On Event
    static final int WESPEVT_PASS_FAIL  = 0x0302;   // 770 Password is fail
    static final int WESPEVT_WRS_FAIL   = 0x0304;   // 772 WRS fail
    static final int WESPEVT_HDD_NOT_FOUND= 0x0316; // 790 : HDD is not found
    static final int WESPEVT_HDD_FULL   = 0x031E;   // 798 : HDD is almost full
    static final int WESPEVT_FTP_ERROR  =0x0324;      // 804 : FTP Error
    static final int WESPEVT_FAN_FAIL   = 0x0333;   // 819 : FAN is failed

    /**
     * Written in hex but in the same low range as the alarm codes, not the 0x03xx controller
     * range.
     */
    static final int WESPEVT_MANUAL_REC_START   = 0x0070;   // 112 : Manual Recording Start
    static final int WESPEVT_MANUAL_REC_STOP    =   0x0071;   // 113 : Manual Recording Stop
    static final int WESPEVT_BOOKMARK   = 0x0072;   // 114 : Bookmark Event
    static final int WESPEVT_RECORDING_FAIL    =   0x0379;   // 889 : Recording Fail
    static final int WESPEVT_MIRROR_DISK_FULL    =   0x037A;   // 890 : Mirror Disk full
    static final int WESPEVT_FTP_UPLOAD_ERROR    =   0x037B;   // 891 : FTP Upload Error
    static final int WESPEVT_DISK_TEMPERATURE    =   0x037C;   // 892 : Disk Temperature
    static final int WESPEVT_HDD_NOT_RESPONSE    =   0x037D;   // 893 : HDD Not Response
    static final int WESPEVT_HDD_DISABLED        =   0x037E;   // 894 : HDD Disabled
    static final int WESPEVT_HDD_FAIL            =   0x037F;   // 895 : HDD Fail
    static final int WESPEVT_RAID_FAIL           =   0x0380;   // 896 : RAID Fail RAID_Fail
    static final int WESPEVT_NTP_SYNC_FAIL       =   0x0381;   // 897 : NTP_SYNC_FAIL Fail
    /**
     * No case handles BACKUP in either switch.
     */
    static final int WESPEVT_BACKUP              =   0x0382;   // 898 : Backup

    /**
     * These differ from THERMAL_DETECT_ON/OFF (0x76/0x77), which both switches handle; these two
     * are handled by neither.
     */
    static final int WESPEVT_THERMAL_DETECTION_PASS     =   0x0383;   // 899 : Thermal Detection Pass
    static final int WESPEVT_THERMAL_DETECTION_FAIL     =   0x0384;   // 900 : Thermal Detection Fail
    static final int WESPEVT_IOT_COMMUNICATION_ERROR     =   0x0385;   // 901 : IOT Communication Error
    static final int WESPEVT_IOT_ZONE_STATUS_ERROR       =   0x0386;   // 902 : IOT Zone Status error
    static final int WESPEVT_IOT_EMERGENCY_BELL          =   0x0387;   // 903 : IOT Emergency bell
    static final int WESPEVT_IOT_FIRE_DETECTED           =   0x0388;   // 904 : IOT Fire Detected

    /**
     * 0x0389 (905) and 0x038C to 0x038F (908 to 911) have no constant and fall to the default
     * branch.
     */
    static final int WESPEVT_IOT_ZONE_BATTERY_ERROR      =   0x038A;   // 906 : IOT ZONE Battery Error
    static final int WESPEVT_IOT_KIOSK_ERRORS            =   0x038B;   // 907 : IOT Device Kiosk Errors
    static final int WESPEVT_IOT_INVALID_TEMP            =   0x0390;   // 912 : IOT Device Invalid Temp.
    static final int WESPEVT_IOT_SWITCH_ON               =   0x0391;   // 913 : IOT Switch On
    static final int WESPEVT_IOT_SWITCH_OFF              =   0x0392;   // 914 : IOT Switch Off
    static final int WESPEVT_IOT_CONCENT_ON              =   0x0393;   // 915 : IOT Concent on
    static final int WESPEVT_IOT_CONCENT_OFF             =   0x0394;   // 916 : IOT Concent Off
    static final int WESPEVT_IOT_GUARD_ON                =   0x0395;   // 917 : IOT Guard on
    static final int WESPEVT_IOT_GUARD_OFF               =   0x0396;   // 918 : IOT Guard Off
    static final int WESPEVT_IOT_MAGNET_SENSOR_ON        =   0x0397;   // 919 : IOT Magnet Sensor on
    static final int WESPEVT_IOT_MAGNET_SENSOR_OFF       =   0x0398;   // 920 : IOT Magnet Sensor Off
}
