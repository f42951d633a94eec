package com.obvito.WebEye;

import android.util.Log;

import java.io.IOException;
import java.net.Socket;

class SocketOpener implements Runnable {
	private String host;
	private int port;
	private Socket socket = null;
	private boolean abandoned = false;

	public SocketOpener(String _host, int _port) {
		this.host = _host;
		this.port = _port;
	}

	// Returns null if the connection was not established within the timeout
	public static Socket openSocket(String _host, int _port, int timeout) {
		// The connection attempt runs on its own thread so the wait can be bounded. After a
		// timeout that thread is not stopped and may still connect later; it then closes that socket.
		SocketOpener opener = new SocketOpener(_host, _port);
		Thread thread = new Thread(opener);
		thread.start();
		try {
			// A timeout of 0 makes join wait until the connect finishes. An interrupt is swallowed
			// and whatever socket exists is returned.
			thread.join(timeout);
		} catch (InterruptedException e) {
		}
		synchronized (opener) {
			opener.abandoned = opener.socket == null;
			return opener.getSocket();
		}
	}

	@Override
	public void run() {
		try {
			Socket s = new Socket(host, port);
			synchronized (this) {
				if (abandoned) {
					s.close();
				} else {
					socket = s;
				}
			}
		} catch (IOException e) {
			Log.e("SocketOpener", e.toString());
		}
	}

	public Socket getSocket() {
		return socket;
	}
}
