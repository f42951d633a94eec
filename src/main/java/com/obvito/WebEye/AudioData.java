/*
 * Holds one audio frame with its timing fields, error code and channel number. The constructor
 * sizes the reserved block by signature version and allocates the frame buffer, and printData
 * dumps the first DataSize bytes in binary.
 */
package com.obvito.WebEye;

public class AudioData implements Cloneable {

    static String TAG = "AudioData";
    public byte DST;
    public short CurrentTimeMSec;
    public int error_code = 0;
    public char[] reserved;
    public int TimeZoneMin;
    public int CurrentTimeSec;
    public int DataSize;
    public byte[] Frame;
    public boolean Enable;
    public int channel_num;

    public AudioData(int AVSIGNATURE_VERSION, int frameSize) {

        if (AVSIGNATURE_VERSION == 0) {
            reserved = new char[9];
        } else if (AVSIGNATURE_VERSION >= 1) {
            reserved = new char[21];
        } else {
            reserved = new char[-1];
        }
        Frame = new byte[frameSize];
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so a clone shares the same Frame and reserved
        // arrays.
        return super.clone();
    }

    // 프레임 데이터를 8자리 2진수로 출력
    public void printData() {

        System.out.println("=============");
        int len = DataSize;
        for (int idx = 0; idx < len; idx++) {
            int byteValue = Frame[idx];
            String tmp = Integer.toBinaryString(byteValue);
            String result = null;

            // The byte is sign-extended to int, so 5 gives "101", padded to "00000101", while -3
            // gives 32 bits whose last 8 are "11111101".
            if (tmp.length() < 8) {
                result = "000000000".substring(0, 8 - tmp.length()).concat(tmp);
            } else {
                int beginIndex = tmp.length() - 8;
                result = tmp.substring(beginIndex);
            }

            System.out.print(result + " ");
        }
        System.out.println("=============");
    }
}
