/*
 * Stand-in recorder (stubs/dvr): one WESP 1.0 message as the app's BaseNetCtrl reads and writes it:
 * a 12-byte big-endian header (version 0xA and transmit type in the first byte, category, 16-bit
 * command, 32-bit error code, 32-bit body size) and its body. Also the protocol's numbers that the
 * base uses and small helpers to write fixed-size fields.
 */
package standin.dvr;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public class Frame {
	public static final int HEADER_SIZE = 12;

	public static final int TRANSMIT_REQ = 0;
	public static final int TRANSMIT_RES = 1;
	public static final int TRANSMIT_SVR = 2;
	public static final int TRANSMIT_CLI = 3;

	public static final int LOGIN = 1;
	public static final int DISCONNECT = 2;
	public static final int KEEPALIVE = 3;
	public static final int OPENSITE = 0x1003;

	public static final int ERR_UNAUTH_USER = 2;
	public static final int ERR_INVALID_CONTENT = 0x00010001;
	public static final int ERR_INVALID_CMD = 0x08000000;

	public static final Charset EUC_KR = Charset.forName("EUC-KR");

	public int transmit;
	public int category;
	public int command;
	public int error;
	public byte[] body;

	/** Reads one message; throws EOFException when the peer has closed. */
	public static Frame read(DataInputStream in) throws IOException {
		Frame f = new Frame();
		int first = in.readUnsignedByte();
		f.transmit = first & 0x0f;
		f.category = in.readUnsignedByte();
		f.command = in.readUnsignedShort();
		f.error = in.readInt();
		int size = in.readInt();
		if (size < 0)
			throw new IOException("bad body size " + size);
		f.body = new byte[size];
		in.readFully(f.body);
		return f;
	}

	public DataInputStream data() {
		return new DataInputStream(new ByteArrayInputStream(body));
	}

	public static void writeHeader(DataOutputStream out, int transmit, int category, int command, int error, int size) throws IOException {
		out.writeByte(0xa0 | transmit);
		out.writeByte(category);
		out.writeShort(command);
		out.writeInt(error);
		out.writeInt(size);
	}

	/** Writes s into a zero-padded field of len bytes. */
	public static void writeFixed(DataOutputStream out, String s, int len, Charset cs) throws IOException {
		byte[] field = new byte[len];
		byte[] b = (s == null ? "" : s).getBytes(cs);
		System.arraycopy(b, 0, field, 0, Math.min(b.length, len - 1));
		out.write(field);
	}

	public static void writeFixed(DataOutputStream out, String s, int len) throws IOException {
		writeFixed(out, s, len, Charset.forName("US-ASCII"));
	}

	/** Reads a zero-padded field of len bytes. */
	public static String readFixed(DataInputStream in, int len) throws IOException {
		byte[] b = new byte[len];
		in.readFully(b);
		int n = 0;
		while (n < len && b[n] != 0)
			n++;
		return new String(b, 0, n, EUC_KR);
	}
}
