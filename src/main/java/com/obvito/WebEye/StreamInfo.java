package com.obvito.WebEye;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One stream of a channel as the unit's stream-info reply describes it. The constructor takes the
 * fields in wire order: stream number, encoding, frame rate, resolution, quality, alarm encoding,
 * alarm frame rate, alarm resolution, alarm quality, signal type (0 NTSC, else PAL), four reserved
 * bytes, then the resolution's display name.
 */
public class StreamInfo implements Parcelable {
	public byte stream_no;
	public byte encoding_type;
	public int frame_rate;
	public byte resolution;
	public byte quality;
	public int alarm_frame_rate;
	public byte alarm_resolution;
	public byte signal_type;
	public String stream_name;

	public StreamInfo(byte streamIndex, byte encodingType, int frameRate, byte resolution, byte attr1, byte attr2,
			int alarmFrameRate, byte alarmResolution, byte attr3, byte attr4, byte attr5, byte attr6, byte attr7,
			byte attr8, String streamName) {
		this.stream_no = streamIndex;
		this.encoding_type = encodingType;
		this.frame_rate = frameRate;
		this.resolution = resolution;
		this.quality = attr1;
		this.alarm_frame_rate = alarmFrameRate;
		this.alarm_resolution = alarmResolution;
		this.signal_type = attr4;
		this.stream_name = streamName;
	}

	private StreamInfo(Parcel in) {
		stream_no = in.readByte();
		encoding_type = in.readByte();
		frame_rate = in.readInt();
		resolution = in.readByte();
		quality = in.readByte();
		alarm_frame_rate = in.readInt();
		alarm_resolution = in.readByte();
		signal_type = in.readByte();
		stream_name = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeByte(stream_no);
		out.writeByte(encoding_type);
		out.writeInt(frame_rate);
		out.writeByte(resolution);
		out.writeByte(quality);
		out.writeInt(alarm_frame_rate);
		out.writeByte(alarm_resolution);
		out.writeByte(signal_type);
		out.writeString(stream_name);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<StreamInfo> CREATOR = new Parcelable.Creator<StreamInfo>() {
		public StreamInfo createFromParcel(Parcel in) {
			return new StreamInfo(in);
		}

		public StreamInfo[] newArray(int size) {
			return new StreamInfo[size];
		}
	};
}
