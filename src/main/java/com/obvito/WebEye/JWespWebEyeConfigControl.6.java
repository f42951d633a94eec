package com.obvito.WebEye;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class JWespWebEyeConfigControl extends Thread
{
    DataInputStream inStream;
    public int lastErrorCode;
    DataOutputStream outStream;

    class JWESP10Header {
        int bodySize;
        byte categoryId;
        short commandId;
        int errorCode;
        byte transmitType;
        byte version;
    }

    public class SerialDeviceInfo {
        public byte buadrate;
        public byte databit;
        public int index;
        public byte interfaceType;
        public byte paritybit;
        public byte stopbit;
    }

    public class ModemDeviceInfo {
        public String init_command;
    }

    ModemDeviceInfo modemDeviceInfo = null;

    public synchronized boolean setSerialDeviceInfo(byte serialNumber, SerialDeviceInfo deviceInfo) {
        flushInStream();

        JWESP10Header recvHeader = new JWESP10Header();
        try {
            byte[] encPacket = new byte[12];
            encodeHeader(encPacket, 0, (short) 21, 0xd);
            outStream.write(encPacket, 0, 12);
            outStream.writeByte(3);
            outStream.writeByte(3);
            outStream.writeInt(0x7);
            outStream.writeByte(serialNumber);
            outStream.writeByte(deviceInfo.index);
            outStream.writeByte(deviceInfo.interfaceType);
            outStream.writeByte(deviceInfo.paritybit);
            outStream.writeByte(deviceInfo.stopbit);
            outStream.writeByte(deviceInfo.databit);
            outStream.writeByte(deviceInfo.buadrate);
            outStream.flush();

            if(readWesp10Header(recvHeader)==false) {
                lastErrorCode = -3;
                return false;
            } else if(recvHeader.errorCode!=0) {
                lastErrorCode = recvHeader.errorCode;
                return false;
            }

            int dummy = inStream.readInt();
        }
        catch (IOException ex) {
            lastErrorCode = -3;
            return false;
        }
        return true;
    }

    public synchronized ModemDeviceInfo getModemDevieInfo() {
        flushInStream();

        JWESP10Header recvHeader = new JWESP10Header();
        try {
            byte[] encPacket = new byte[12];
            encodeHeader(encPacket, 0, (short) 21, 6);
            outStream.write(encPacket, 0, 12);
            outStream.writeByte(6);
            outStream.writeByte(0);
            outStream.writeInt(0);
            outStream.flush();

            if(readWesp10Header(recvHeader)==false) {
                lastErrorCode = -3;
                return null;
            } else if(recvHeader.errorCode!=0) {
                lastErrorCode = recvHeader.errorCode;
                return null;
            }

            int dummy = inStream.readInt();
            modemDeviceInfo = new ModemDeviceInfo();
            byte[] buf = new byte[20];
            inStream.read(buf, 0, 20);
            modemDeviceInfo.init_command = new String(buf, 0, getStringLength(buf, 20));
        }
        catch (IOException ex) {
            lastErrorCode = -3;
            return null;
        }
        return modemDeviceInfo;
    }

    public synchronized boolean setModemDeviceInfo(ModemDeviceInfo modemDeviceInfo) {
        flushInStream();

        JWESP10Header recvHeader = new JWESP10Header();
        try {
            byte[] encPacket = new byte[12];
            encodeHeader(encPacket, 0, (short) 21, 0x1a);
            outStream.write(encPacket, 0, 12);
            outStream.writeByte(6);
            outStream.writeByte(1);
            outStream.writeInt(0x14);
            byte[] buf = new byte[20];
            byte[] buf2 = modemDeviceInfo.init_command.getBytes();
            System.arraycopy(buf2, 0, buf, 0, buf2.length);
            outStream.write(buf, 0, 20);
            outStream.flush();

            if(readWesp10Header(recvHeader)==false) {
                lastErrorCode = -3;
                return false;
            } else if(recvHeader.errorCode!=0) {
                lastErrorCode = recvHeader.errorCode;
                return false;
            }

            int dummy = inStream.readInt();
        }
        catch (IOException ex) {
            lastErrorCode = -3;
            return false;
        }
        return true;
    }

    public class KeyboardDeviceInfo {
        public int BaseAddress;
    }

    KeyboardDeviceInfo keyboardDeviceInfo = null;

    public synchronized KeyboardDeviceInfo getKeyboardDevieInfo() {
        flushInStream();

        JWESP10Header recvHeader = new JWESP10Header();
        try {
            byte[] encPacket = new byte[12];
            encodeHeader(encPacket, 0, (short) 21, 6);
            outStream.write(encPacket, 0, 12);
            outStream.writeByte(7);
            outStream.writeByte(0);
            outStream.writeInt(0);
            outStream.flush();

            if(readWesp10Header(recvHeader)==false) {
                lastErrorCode = -3;
                return null;
            } else if(recvHeader.errorCode!=0) {
                lastErrorCode = recvHeader.errorCode;
                return null;
            }

            int dummy = inStream.readInt();
            if(dummy != 4) return null;

            keyboardDeviceInfo = new KeyboardDeviceInfo();
            keyboardDeviceInfo.BaseAddress = inStream.readInt();
        }
        catch (IOException ex) {
            lastErrorCode = -3;
            return null;
        }
        return keyboardDeviceInfo;
    }

    public class AudioDeviceInfo {
        public byte channel;
        public boolean enable20db;
        public boolean enableChannel;
        public boolean enableRecord;
        public byte level;
    }

    AudioDeviceInfo[] audioDeviceInfo = null;

    public synchronized AudioDeviceInfo[] getAudioDevieInfo() {
        flushInStream();

        JWESP10Header recvHeader = new JWESP10Header();
        try {
            byte [] encPacket = new byte [12];
            encodeHeader(encPacket, 0, (short) 21, 6);
            outStream.write(encPacket, 0, 12);
            outStream.writeByte(4);
            outStream.writeByte(4);
            outStream.writeInt(0);

            if(readWesp10Header(recvHeader)==false) {
                lastErrorCode = -3;
                return null;
            }

            int dummy = inStream.readInt();
            if(dummy!=1) return null;

            byte audioNum = inStream.readByte();
            if(audioNum<=0) return null;
            audioDeviceInfo = new AudioDeviceInfo[audioNum];
            for(int i=0; i<audioNum; i++) {
                encodeHeader(encPacket, 0, (short) 21, 7);
                outStream.write(encPacket, 0, 12);
                outStream.writeByte(4);
                outStream.writeByte(2);
                outStream.writeInt(1);

                // Audio channel 번호
                outStream.writeByte(i+1);

                outStream.flush();

                if(readWesp10Header(recvHeader)==false) {
                    lastErrorCode = -3;
                    return null;
                } else if(recvHeader.errorCode!=0) {
                    lastErrorCode = recvHeader.errorCode;
                    return null;
                }

                dummy = inStream.readInt();
                if(dummy!=4) return null;

                audioDeviceInfo[i] = new AudioDeviceInfo();
                short value = inStream.readShort();
                audioDeviceInfo[i].enable20db = (value&0x01) > 0 ? true : false;
                audioDeviceInfo[i].enableChannel = (value&0x02) > 0 ? true : false;
                audioDeviceInfo[i].enableRecord = (value&0x04) > 0 ? true : false;
                audioDeviceInfo[i].level = inStream.readByte();
                audioDeviceInfo[i].channel = inStream.readByte();
            }
        }
        catch (IOException ex) {
            lastErrorCode = -3;
            return null;
        }
        return audioDeviceInfo;
    }

    public synchronized AudioDeviceInfo[] setAudioDeviceInfo(AudioDeviceInfo[] audioDeviceInfo) {
        flushInStream();
        JWESP10Header recvHeader = new JWESP10Header();
        try {
            for(int i=0; i<audioDeviceInfo.length; i++) {
                byte[] encPacket = new byte[12];

                encodeHeader(encPacket, 0, (short) 21, 11);
                outStream.write(encPacket, 0, 12);
                outStream.writeByte(4);
                outStream.writeByte(3);
                outStream.writeInt(0x5);
                outStream.writeByte(1);
                int value = 0;
                value += (audioDeviceInfo[i].enable20db == true ? 0x01 : 0);
                value += (audioDeviceInfo[i].enableChannel == true ? 0x02 : 0);
                value += (audioDeviceInfo[i].enableRecord == true ? 0x04 : 0);
                outStream.writeShort(value);
                outStream.writeByte(audioDeviceInfo[i].level);
                outStream.writeByte(audioDeviceInfo[i].channel);
                outStream.flush();

                if(readWesp10Header(recvHeader)==false) {
                    lastErrorCode = -3;
                    return null;
                }

                int k = inStream.readInt();
                if(k != 0) return null;
            }
        }
        catch (IOException ex) {
            lastErrorCode = -3;
            return null;
        }
        return this.audioDeviceInfo;
    }

    public synchronized boolean setKeyboardDeviceInfo(KeyboardDeviceInfo keyboardDeviceInfo) {
        flushInStream();

        JWESP10Header recvHeader = new JWESP10Header();
        try {
            byte[] encPacket = new byte[12];
            encodeHeader(encPacket, 0, (short) 21, 10);
            outStream.write(encPacket, 0, 12);
            outStream.writeByte(7);
            outStream.writeByte(1);
            outStream.writeInt(0x4);
            outStream.writeInt(keyboardDeviceInfo.BaseAddress);
            outStream.flush();

            if(readWesp10Header(recvHeader)==false) {
                lastErrorCode = -3;
                return false;
            } else if(recvHeader.errorCode!=0) {
                lastErrorCode = recvHeader.errorCode;
                return false;
            }

            int dummy = inStream.readInt();
        }
        catch (IOException ex) {
            lastErrorCode = -3;
            return false;
        }
        return true;
    }

    public class SensorMode {
        public int mode;
        public int sensorCount;
    }

    public synchronized boolean setSensorMode(SensorMode sensorMode) {
        flushInStream();

        JWESP10Header recvHeader = new JWESP10Header();
        try {
            byte[] encPacket = new byte[12];
            encodeHeader(encPacket, 0, (short) 21, 10);
            outStream.write(encPacket, 0, 12);
            outStream.writeByte(2);
            outStream.writeByte(3);
            outStream.writeInt(0x4);
            outStream.writeInt(sensorMode.mode);
            outStream.flush();

            if(readWesp10Header(recvHeader)==false) {
                lastErrorCode = -3;
                return false;
            } else if(recvHeader.errorCode!=0) {
                lastErrorCode = recvHeader.errorCode;
                return false;
            }

            recvHeader.errorCode = inStream.readInt();

            int dummy = inStream.readByte();
            int sensorCount = inStream.readInt();
        }
        catch (IOException ex) {
            lastErrorCode = -3;
            return false;
        }
        return true;
    }

    public class PtzPresetInfo {
        public String name;
        public boolean isEnable;
    }

    public class PtzGroupInfo {
        public String name;
        public boolean isEnable;
        public int waitTime;
        public byte[] bySeq;
        public boolean preset[];
    }

    public class PtzAuxInfo {
        public String name;
        public boolean isUse;
        public int value;
    }

    public class PtzInfo {
        public boolean bHasBlcMode;
        public boolean isBlcMode;

        public boolean bHasFlikerlessMode;
        public boolean isFlikerlessMode;

        public boolean isPanReverseMode;
        public boolean isTiltReverseMode;

        public byte ptzMode;

        public boolean isGiveTakeMode;
        public int timeoutGiveTake;

        public PtzPresetInfo preset[];
        public byte byEnabledGroup;
        public PtzGroupInfo group[];
        public PtzAuxInfo auxInfo[];
    }

    PtzInfo[] ptzinfo = null;

    synchronized void getPtzAddributeInfo() {
        flushInStream();

        JWESP10Header recvHeader = new JWESP10Header();
        try {
            byte[] encPacket = new byte[12];
            encodeHeader(encPacket, 0, (short) 22, 6);
            outStream.write(encPacket, 0, 12);
            outStream.writeByte(1);
            outStream.writeByte(0);
            outStream.writeInt(0);
            outStream.flush();

            if(readWesp10Header(recvHeader)==false) {
                lastErrorCode = -3;
                return;
            } else if(recvHeader.errorCode!=0) {
                lastErrorCode = recvHeader.errorCode;
                return;
            }

            int dummy = inStream.readInt();

            byte ptzCount = inStream.readByte();
            if(ptzCount < 0) {
                lastErrorCode = -3;
                return;
            }
            if(ptzinfo==null || ptzinfo.length != ptzCount) {
                ptzinfo = new PtzInfo[ptzCount];
            }

            for(int i=0; i<ptzCount; i++) {
                ptzinfo[i] = new PtzInfo();

                int value = inStream.readByte();
                ptzinfo[i].bHasBlcMode = (value&0x80)!=0 ? true : false;
                ptzinfo[i].isBlcMode = (value&0x01)!=0 ? true : false;

                value = inStream.readByte();
                ptzinfo[i].bHasFlikerlessMode = (value&0x80)!=0 ? true : false;
                ptzinfo[i].isFlikerlessMode = (value&0x01)!=0 ? true : false;

                value = inStream.readByte();
                ptzinfo[i].isPanReverseMode = value==0 ? false : true;

                value = inStream.readByte();
                ptzinfo[i].isTiltReverseMode = value==0 ? false : true;

                ptzinfo[i].ptzMode = inStream.readByte();

                value = inStream.readByte();
                ptzinfo[i].isGiveTakeMode = value==0 ? false : true;
                ptzinfo[i].timeoutGiveTake = inStream.readInt();
            }
        }
        catch (IOException ex) {
            lastErrorCode = -3;
        }
    }

    synchronized void getPtzPresetInfo(byte channel) {
        flushInStream();

        JWESP10Header recvHeader = new JWESP10Header();
        try {
            byte[] encPacket = new byte[12];
            encodeHeader(encPacket, 0, (short) 22, 7);
            outStream.write(encPacket, 0, 12);
            outStream.writeByte(2);
            outStream.writeByte(0);
            outStream.writeInt(1);
            outStream.writeByte(channel);
            outStream.flush();

            if(readWesp10Header(recvHeader)==false) {
                lastErrorCode = -3;
                return;
            } else if(recvHeader.errorCode!=0) {
                lastErrorCode = recvHeader.errorCode;
                return;
            }

            int length = inStream.readInt();
            if(length < 0) {
                lastErrorCode = -3;
                return;
            }

            int presetCount = length/28;

            ArrayList<PtzPresetInfo> presets = new ArrayList<PtzPresetInfo>();
            for(int i=0; i<presetCount; i++) {
                PtzPresetInfo preset = new PtzPresetInfo();

                byte[] buf = new byte[24];
                inStream.read(buf, 0, 24);
                preset.name = new String(buf, 0, getStringLength(buf, 24));

                int value = inStream.readInt();
                preset.isEnable = (value&0x80000000)!=0 ? true : false;
                presets.add(preset);
            }
            ptzinfo[channel-1].preset = presets.toArray(new PtzPresetInfo[presets.size()]);
        }
        catch (IOException ex) {
            lastErrorCode = -3;
            return;
        }
    }

    synchronized PtzPresetInfo[] getPtzPresetInfo2(byte channel) {
        flushInStream();

        JWESP10Header recvHeader = new JWESP10Header();
        try {
            byte[] encPacket = new byte[12];
            encodeHeader(encPacket, 0, (short) 22, 7);
            outStream.write(encPacket, 0, 12);
            outStream.writeByte(2);
            outStream.writeByte(0);
            outStream.writeInt(1);
            outStream.writeByte(channel);
            outStream.flush();

            if(readWesp10Header(recvHeader)==false) {
                lastErrorCode = -3;
                return null;
            } else if(recvHeader.errorCode!=0) {
                lastErrorCode = recvHeader.errorCode;
                return null;
            }

            int length = inStream.readInt();
            if(length < 0) {
                lastErrorCode = -3;
                return null;
            }

            int presetCount = length/28;

            ArrayList<PtzPresetInfo> presets = new ArrayList<PtzPresetInfo>();
            for(int i=0; i<presetCount; i++) {
                PtzPresetInfo preset = new PtzPresetInfo();

                byte[] buf = new byte[24];
                inStream.read(buf, 0, 24);
                preset.name = new String(buf, 0, getStringLength(buf, 24));

                int value = inStream.readInt();
                preset.isEnable = (value&0x80000000)!=0 ? true : false;
                presets.add(preset);
            }
            PtzPresetInfo[] presetInfo = presets.toArray(new PtzPresetInfo[presets.size()]);
            return presetInfo;
        }
        catch (IOException ex) {
            lastErrorCode = -3;
            return null;
        }
    }

    synchronized void getPtzGroupInfo(byte channel) {
        flushInStream();

        JWESP10Header recvHeader = new JWESP10Header();
        try {
            byte[] encPacket = new byte[12];
            encodeHeader(encPacket, 0, (short) 22, 7);
            outStream.write(encPacket, 0, 12);
            outStream.writeByte(3);
            outStream.writeByte(0);
            outStream.writeInt(1);
            outStream.writeByte(channel);
            outStream.flush();

            if(readWesp10Header(recvHeader)==false) {
                lastErrorCode = -3;
                return;
            } else if(recvHeader.errorCode!=0) {
                lastErrorCode = recvHeader.errorCode;
                return;
            }

            int length = inStream.readInt();

            int groupCount = 3;
            ptzinfo[channel-1].byEnabledGroup = 0;
            ptzinfo[channel-1].group = new PtzGroupInfo[groupCount];
            for(int i=0; i<groupCount; i++) {
                ptzinfo[channel-1].group[i] = new PtzGroupInfo();

                byte[] buf = new byte[24];
                inStream.read(buf, 0, 24);
                ptzinfo[channel-1].group[i].name = new String(buf, 0, getStringLength(buf, 24));

                int value = inStream.readInt();
                ptzinfo[channel-1].group[i].isEnable = value==0x80000000 ? true:false;
                if(ptzinfo[channel-1].group[i].isEnable) ptzinfo[channel-1].byEnabledGroup = (byte)(i+1);

                ptzinfo[channel-1].group[i].waitTime = inStream.readInt();
                ptzinfo[channel-1].group[i].bySeq = new byte[16];
                inStream.read(ptzinfo[channel-1].group[i].bySeq, 0, 16);
            }
        }
        catch (IOException ex) {
            lastErrorCode = -3;
            return;
        }
    }

    synchronized void getPtzAuxInfo(byte channel) {
        flushInStream();

        JWESP10Header recvHeader = new JWESP10Header();
        try {
            byte[] encPacket = new byte[12];
            encodeHeader(encPacket, 0, (short) 22, 7);
            outStream.write(encPacket, 0, 12);
            outStream.writeByte(6);
            outStream.writeByte(0);
            outStream.writeInt(1);
            outStream.writeByte(channel);
            outStream.flush();

            if(readWesp10Header(recvHeader)==false) {
                lastErrorCode = -3;
                return;
            } else if(recvHeader.errorCode!=0) {
                lastErrorCode = recvHeader.errorCode;
                return;
            }

            int length = inStream.readInt();

            if(length < 0) {
                lastErrorCode = -3;
                return;
            }

            int auxCount = length/32;

            ArrayList<PtzAuxInfo> auxList = new ArrayList<PtzAuxInfo>();
            for(int i=0; i<auxCount; i++) {
                PtzAuxInfo aux = new PtzAuxInfo();

                byte[] buf = new byte[24];
                inStream.read(buf, 0, 24);
                aux.name = new String(buf, 0, getStringLength(buf, 24));

                int value = inStream.readInt();
                aux.isUse = (value&0x80000000)!=0 ? true : false;
                aux.value = inStream.readInt();
                auxList.add(aux);
            }
            ptzinfo[channel-1].auxInfo = auxList.toArray(new PtzAuxInfo[auxList.size()]);
        }
        catch (IOException ex) {
            lastErrorCode = -3;
            return;
        }
    }

    public synchronized PtzInfo[] getPtzInfo() {
        getPtzAddributeInfo();
        if(ptzinfo==null) return null;

        for(int i=0; i<ptzinfo.length; i++) {
            byte j = (byte)(i+1);
            getPtzPresetInfo(j);
            getPtzGroupInfo(j);
            getPtzAuxInfo(j);
        }
        return ptzinfo;
    }

    synchronized boolean setPtzAttributeInfo(byte channel, PtzInfo ptzInfo) {
        flushInStream();

        JWESP10Header recvHeader = new JWESP10Header();
        try {
            byte[] encPacket = new byte[12];
            encodeHeader(encPacket, 0, (short) 22, 17);
            outStream.write(encPacket, 0, 12);
            outStream.writeByte(1);
            outStream.writeByte(1);
            outStream.writeInt(11);
            outStream.writeByte(channel);

            int value = 0;
            if(ptzInfo.bHasBlcMode) value|=0x80;
            if(ptzInfo.isBlcMode) value |= 0x01;
            outStream.writeByte(value);

            value = 0;
            if(ptzInfo.bHasFlikerlessMode) value|=0x80;
            if(ptzInfo.isFlikerlessMode) value |= 0x01;
            outStream.writeByte(value);

            value = 0;
            if(ptzInfo.isPanReverseMode) value = 1;
            outStream.writeByte(value);

            value = 0;
            if(ptzInfo.isTiltReverseMode) value = 1;
            outStream.writeByte(value);

            outStream.writeByte(ptzInfo.ptzMode);

            value = 0;
            if(ptzInfo.isGiveTakeMode) value = 1;
            outStream.writeByte(value);

            outStream.writeInt(ptzInfo.timeoutGiveTake);

            outStream.flush();

            if(readWesp10Header(recvHeader)==false) {
                lastErrorCode = -3;
                return false;
            } else if(recvHeader.errorCode!=0) {
                lastErrorCode = recvHeader.errorCode;
                return false;
            }

            int dummy = inStream.readInt();
        }
        catch (IOException ex) {
            lastErrorCode = -3;
            return false;
        }
        return true;
    }

    synchronized boolean setPtzGroupInfo(byte channel, PtzGroupInfo[]groupInfo) {
        flushInStream();

        JWESP10Header recvHeader = new JWESP10Header();
        try {
            byte[] encPacket = new byte[12];
            encodeHeader(encPacket, 0, (short) 22, groupInfo.length*48+7);
            outStream.write(encPacket, 0, 12);
            outStream.writeByte(3);
            outStream.writeByte(1);
            outStream.writeInt(groupInfo.length*48+1);
            outStream.writeByte(channel);

            for(int i=0; i<groupInfo.length; i++) {
                byte[] buf = new byte[24];
                byte[] buf2 = groupInfo[i].name.getBytes();
                System.arraycopy(buf2, 0, buf, 0, buf2.length);

                outStream.write(buf, 0, 24);

                int value = groupInfo[i].isEnable ? 0x80000000 : 0;
                outStream.writeInt(value);
                outStream.writeInt(groupInfo[i].waitTime);
                outStream.write(groupInfo[i].bySeq, 0, groupInfo[i].bySeq.length);

                int j = 0;
                for(j=0; j<groupInfo[i].bySeq.length; j++) {
                    if(groupInfo[i].bySeq[j]==(byte)0xaa) break;
                }
            }

            outStream.flush();

            if(readWesp10Header(recvHeader)==false) {
                lastErrorCode = -3;
                return false;
            } else if(recvHeader.errorCode!=0) {
                lastErrorCode = recvHeader.errorCode;
                return false;
            }

            int dummy = inStream.readInt();
        }
        catch (IOException ex) {
            lastErrorCode = -3;
            return false;
        }
        return true;
    }

}
