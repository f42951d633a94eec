/*
 * Stand-in recorder (stubs/dvr): the system log (Recordings.system) as the app's ConfigNetCtrl asks
 * for it (SNI wesp.config, category 3): WESP10_SYSTEM_LOG 531 answers every entry (time, source,
 * index, level, category, channel, code), WESP10_SYSTEM_LOG_TEXT 578 the entries of one day as
 * text lines (asked when the login's function bit 18 is set, see --functions), and
 * WESP10_SYSTEM_LOG_TIME_RANGE_GET 579 the first and last logged second.
 */
package standin.dvr;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SystemLogService implements Service {
	static final int SYSTEM_LOG = 531, SYSTEM_LOG_TEXT = 578, TIME_RANGE = 579;

	@Override
	public String sni() {
		return "wesp.config";
	}

	@Override
	public int category() {
		return 3;
	}

	@Override
	public boolean handle(Session s, Frame f) throws IOException {
		if (f.command != SYSTEM_LOG && f.command != SYSTEM_LOG_TEXT && f.command != TIME_RANGE)
			return false;
		List<Recordings.Log> logs = new Recordings(s.recorder, s.unit).system();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(body);
		if (f.command == TIME_RANGE) {
			o.writeInt(logs.isEmpty() ? 0 : logs.get(0).time);
			o.writeInt(logs.isEmpty() ? 0 : logs.get(logs.size() - 1).time);
		} else if (f.command == SYSTEM_LOG) {
			o.writeInt(logs.size());
			for (Recordings.Log l : logs) {
				o.writeInt(l.time);
				o.writeShort(0); // source
				o.writeShort(0); // index
				o.writeByte(0); // level
				o.writeByte(l.category);
				o.writeShort(l.channel);
				o.writeInt(l.code);
			}
		} else {
			DataInputStream d = f.data();
			int from = d.readInt(), to = d.readInt(), max = d.readUnsignedShort();
			logs.removeIf(l -> l.time < from || l.time >= to);
			List<Recordings.Log> day = logs.subList(0, Math.min(max, logs.size()));
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			o.writeInt(day.size());
			for (Recordings.Log l : day) {
				String text = fmt.format(new Date(l.time * 1000L)) + " Power on";
				byte[] b = text.getBytes(StandardCharsets.UTF_8);
				o.writeInt(b.length);
				o.write(b);
			}
		}
		s.reply(f, 0, body.toByteArray());
		return true;
	}
}
