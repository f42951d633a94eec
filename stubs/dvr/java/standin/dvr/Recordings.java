/*
 * Stand-in recorder (stubs/dvr): what the recorder has on its disk, worked out from its options:
 * the days it recorded (--recorded DATE[..DATE][,...], dates as yyyy-MM-dd in the JVM's time zone;
 * default the last 7 days up to today), each recorded day from midnight to midnight (today up to
 * now), and the logs it wrote while recording: every 10 minutes a motion event on the next channel
 * (on, then off 30 s later), every hour at :05 sensor 1 on and at :06 off, and "recording start"
 * at the start of each recorded day (all category 2, the alarm events, except recording start,
 * category 1). The system log holds "power on" (0x300, a code of the app's system-log table) at the
 * start of each recorded day, the recorder being switched on for each. PlaybackService and
 * SystemLogService read it.
 */
package standin.dvr;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class Recordings {
	/** Log codes as the app reads them: the event id above the low 8 bits. */
	public static final int SENSOR_ON = 16 << 8, SENSOR_OFF = 17 << 8, MOTION_ON = 18 << 8, MOTION_OFF = 19 << 8;
	public static final int REC_START = 0x100 << 8, POWER_ON = 0x300 << 8;

	/** One log entry: time (s), category, channel (1-based, or the sensor) and code. */
	public static class Log {
		public final int time, category, channel, code;

		Log(long time, int category, int channel, int code) {
			this.time = (int) time;
			this.category = category;
			this.channel = channel;
			this.code = code;
		}
	}

	private final ZoneId zone = ZoneId.systemDefault();
	private final TreeSet<LocalDate> days = new TreeSet<>();
	private final int channels;

	public Recordings(Recorder r, Unit unit) {
		channels = unit.channels;
		String spec = r.option("recorded", null);
		if (spec == null) {
			for (int i = 0; i < 7; i++)
				days.add(LocalDate.now(zone).minusDays(i));
			return;
		}
		for (String part : spec.split(",")) {
			String[] ends = part.trim().split("\\.\\.");
			LocalDate from = LocalDate.parse(ends[0]);
			LocalDate to = ends.length > 1 ? LocalDate.parse(ends[1]) : from;
			for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1))
				days.add(d);
		}
	}

	private long startOf(LocalDate d) {
		return d.atStartOfDay(zone).toInstant().toEpochMilli();
	}

	/** The first recorded moment (ms), or 0 when nothing is recorded. */
	public long first() {
		return days.isEmpty() ? 0 : startOf(days.first());
	}

	/** The last recorded moment (ms): the end of the last recorded day, or now. */
	public long last() {
		return days.isEmpty() ? 0 : Math.min(System.currentTimeMillis(), startOf(days.last().plusDays(1)) - 1);
	}

	public boolean recorded(long t) {
		LocalDate d = java.time.Instant.ofEpochMilli(t).atZone(zone).toLocalDate();
		return days.contains(d) && t <= System.currentTimeMillis();
	}

	/** t itself when recorded, else the nearest recorded moment after it (forward) or before it; -1 when there is none. */
	public long seek(long t, boolean forward) {
		if (recorded(t))
			return t;
		LocalDate d = java.time.Instant.ofEpochMilli(t).atZone(zone).toLocalDate();
		if (forward) {
			LocalDate next = days.higher(d);
			return next == null || startOf(next) > System.currentTimeMillis() ? -1 : startOf(next);
		}
		if (days.contains(d))
			return last();
		LocalDate prev = days.lower(d);
		return prev == null ? -1 : Math.min(startOf(prev.plusDays(1)) - 1, last());
	}

	/**
	 * Where a play asked from t starts: seek(t, forward), or where nothing is recorded that way, the
	 * nearest recorded moment the other way; -1 when nothing is recorded.
	 */
	public long start(long t, boolean forward) {
		long s = seek(t, forward);
		return s >= 0 ? s : seek(t, !forward);
	}

	/** Bit d-1 set for each recorded day d of year/month (month 1-12). */
	public int monthMask(int year, int month) {
		int bits = 0;
		for (LocalDate d : days)
			if (d.getYear() == year && d.getMonthValue() == month)
				bits |= 1 << (d.getDayOfMonth() - 1);
		return bits;
	}

	/** The event log between from and to (s, both included), in time order. */
	public List<Log> events(long from, long to) {
		List<Log> list = new ArrayList<>();
		long now = System.currentTimeMillis() / 1000;
		for (LocalDate d : days) {
			long start = startOf(d) / 1000;
			if (start + 86400 <= from || start > to)
				continue;
			for (long t = start; t < start + 86400 && t <= now; t += 600) {
				if (t == start)
					list.add(new Log(t, 1, 0, REC_START));
				int ch = (int) ((t - start) / 600) % channels + 1;
				list.add(new Log(t, 2, ch, MOTION_ON));
				if (t + 30 <= now)
					list.add(new Log(t + 30, 2, ch, MOTION_OFF));
				if ((t - start) % 3600 == 0 && t + 300 <= now)
					list.add(new Log(t + 300, 2, 1, SENSOR_ON));
				if ((t - start) % 3600 == 0 && t + 360 <= now)
					list.add(new Log(t + 360, 2, 1, SENSOR_OFF));
			}
		}
		list.removeIf(l -> l.time < from || l.time > to);
		list.sort((a, b) -> Integer.compare(a.time, b.time));
		return list;
	}

	/** The whole system log, in time order. */
	public List<Log> system() {
		List<Log> list = new ArrayList<>();
		for (LocalDate d : days) {
			long start = startOf(d) / 1000;
			if (start * 1000 > System.currentTimeMillis())
				break;
			list.add(new Log(start, 1, 0, POWER_ON));
		}
		return list;
	}
}
