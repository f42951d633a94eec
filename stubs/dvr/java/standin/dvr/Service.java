/*
 * Stand-in recorder (stubs/dvr): one service of the recorder, keyed by its WESP service name (the
 * TLS SNI the app's NetCtrl classes send, e.g. "wesp.monitor") and its message category.
 *
 * To add a service, put one class implementing this interface (public, with a no-argument
 * constructor) in package standin.dvr under stubs/dvr/java: the Recorder finds it by itself and
 * gives every connection its own instance, so fields may hold per-connection state. A session
 * hands each message that the base (login, keep-alive, disconnect, open site) does not handle to
 * the services whose sni() and category() match it, in name order, until one returns true.
 * Over plain TCP there is no SNI, so only the category selects.
 */
package standin.dvr;

import java.io.IOException;

public interface Service {
	/** "wesp.xxx" as the app sends it, or "*" for every service name. */
	String sni();

	/** The WESP category byte, or -1 for every category. */
	int category();

	/** Handles one message from the app; returns false when the command is not this service's. */
	boolean handle(Session s, Frame f) throws IOException;

	/** True when the service answers before login (discovery does). */
	default boolean open() {
		return false;
	}

	/** The connection is closing: stop what the service runs for it. */
	default void close(Session s) {
	}
}
