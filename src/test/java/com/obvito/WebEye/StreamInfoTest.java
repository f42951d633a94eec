/*
 * Checks that a StreamInfo comes back field by field after a round trip through an Intent written
 * to and read from a Parcel, and that JWebEyeParm.setStreamInfo accepts the result. The extras
 * class loader is set before getParcelableExtra, because an Intent rebuilt from a raw Parcel has
 * no loader that knows StreamInfo.
 */
package com.obvito.WebEye;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StreamInfoTest {

    @Test
    public void survivesAParcelInAnIntentAndFeedsTheParm() {
        // The asserted fields carry distinct values (2, 6, 15, 9, 7, 30, 11, 1), so a swap between
        // two of them in the parcel order shows up as a mismatch.
        StreamInfo sent = new StreamInfo((byte) 2, (byte) 6, 15, (byte) 9, (byte) 7, (byte) 6, 30, (byte) 11,
                (byte) 7, (byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 0, "720P");
        Intent intent = new Intent().putExtra("playbackStream1", sent);
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // Rewinds to the start; without this, createFromParcel would begin reading past the
        // written data.
        p.setDataPosition(0);
        Intent back = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        back.setExtrasClassLoader(StreamInfo.class.getClassLoader());

        StreamInfo got = back.getParcelableExtra("playbackStream1");
        assertEquals(2, got.stream_no);
        assertEquals(6, got.encoding_type);
        assertEquals(15, got.frame_rate);
        assertEquals(9, got.resolution);
        assertEquals(7, got.quality);
        assertEquals(30, got.alarm_frame_rate);
        assertEquals(11, got.alarm_resolution);
        assertEquals(1, got.signal_type);
        assertEquals("720P", got.stream_name);

        JWebEyeParm parm = new JWebEyeParm();
        parm.setStreamInfo(got);
        // The parm is expected to report the PAL region after taking this stream.
        assertEquals(true, parm.isShowPalRegion());
    }
}
