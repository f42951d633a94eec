package com.obvito.WebEye.bProtocolUI;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvito.WebEye.R;
import com.obvito.WebEye.bProtocol.LayerPlaybackParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;

/** Playback of a B-protocol unit's recordings, opened from its live grid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelPickerB_PlaybackTest {
	private BUnit unit;
	private ActivityController<ChannelPickerB> grid;
	private ActivityController<ChannelPickerB_Playback> playback;

	@Before
	public void setUp() throws Exception {
		// nothing recorded today: the screen opens on the last recorded moment
		unit = new BUnit("--recorded", LocalDate.now().minusDays(3) + ".." + LocalDate.now().minusDays(1));
		grid = Robolectric.buildActivity(ChannelPickerB.class, unit.intent(ChannelPickerB.class)).setup();
		ChannelPickerB live = grid.get();
		assertTrue(BUnit.await(() -> live.gia != null && BUnit.shows(live.gia.myImage[0], 1)));
		live.btnPlayback(null);
		Intent opened = shadowOf(live).getNextStartedActivity();
		grid.pause().stop();
		playback = Robolectric.buildActivity(ChannelPickerB_Playback.class, opened).setup();
	}

	@After
	public void tearDown() {
		playback.pause().stop().destroy();
		grid.destroy();
		unit.close();
	}

	@Test
	public void playsTheTimeChosenInTheCalendar() throws Exception {
		ChannelPickerB_Playback screen = playback.get();
		long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		assertTrue(BUnit.await(() -> screen.gia != null && BUnit.shows(screen.gia.myImage[0], 1)
				&& (long) ReflectionHelpers.getField(screen, "img_time") >= today - 1000));
		assertTrue((long) ReflectionHelpers.getField(screen, "img_time") < today);
		// noon two days ago: a day in the calendar, then the time
		Calendar chosen = Calendar.getInstance();
		chosen.add(Calendar.DAY_OF_MONTH, -2);
		chosen.set(Calendar.HOUR_OF_DAY, 12);
		chosen.set(Calendar.MINUTE, 0);
		chosen.set(Calendar.SECOND, 0);
		chosen.set(Calendar.MILLISECOND, 0);
		LayerPlaybackParser parser = ReflectionHelpers.getField(screen, "layerPlaybackCtrl");
		assertTrue(BUnit.await(() -> parser.monLog.size() > 0));
		screen.btnBottom5(null);
		Dialog calendar = ShadowDialog.getLatestDialog();
		if (chosen.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH))
			calendar.findViewById(R.id.Button03).performClick(); // the month before
		dayCell(calendar.getWindow().getDecorView(), "" + chosen.get(Calendar.DAY_OF_MONTH)).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(12, 0);
		time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		long from = chosen.getTimeInMillis();
		assertTrue(BUnit.await(() -> {
			long shown = ReflectionHelpers.getField(screen, "img_time");
			return shown >= from && shown < from + 60_000 && BUnit.shows(screen.gia.myImage[0], 1);
		}));
	}

	/** The calendar's clickable cell of day, inside v. */
	public static View dayCell(View v, String day) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(day) && v.hasOnClickListeners())
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = dayCell(((ViewGroup) v).getChildAt(i), day);
				if (found != null)
					return found;
			}
		return null;
	}
}
