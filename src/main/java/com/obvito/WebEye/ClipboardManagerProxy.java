/*
 * Listeners are kept in a plain list, and the wrapper registers with the system clipboard only
 * while that list is non-empty. Each primary clip change is turned into the first item's text and
 * passed to every listener.
 */
package com.obvito.WebEye;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The device clipboard as the remote session uses it: text put on it, and its changes reported as
 * text to the listeners added.
 */
public abstract class ClipboardManagerProxy {

	public interface OnClipboardChangedListener {
		void onClipboardChanged(String data);
	}

	public static ClipboardManagerProxy getClipboardManager(Context ctx) {
		return new SystemClipboardManager((ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE));
	}

	public abstract void addClipboardChangedListener(OnClipboardChangedListener listener);

	public abstract void removeClipboardboardChangedListener(OnClipboardChangedListener listener);

	public abstract void setClipboardData(String data);

	private static class SystemClipboardManager extends ClipboardManagerProxy
			implements ClipboardManager.OnPrimaryClipChangedListener {
		private final ClipboardManager clipboard;
		private final List<OnClipboardChangedListener> listeners = new ArrayList<OnClipboardChangedListener>();

		SystemClipboardManager(ClipboardManager clipboard) {
			this.clipboard = clipboard;
		}

		@Override
		public void addClipboardChangedListener(OnClipboardChangedListener listener) {
			// Registering only on the first listener keeps one system registration however many
			// listeners are added.
			if (listeners.isEmpty())
				clipboard.addPrimaryClipChangedListener(this);
			listeners.add(listener);
		}

		@Override
		public void removeClipboardboardChangedListener(OnClipboardChangedListener listener) {
			listeners.remove(listener);
			// The system registration is dropped once the last listener is gone.
			if (listeners.isEmpty())
				clipboard.removePrimaryClipChangedListener(this);
		}

		@Override
		public void setClipboardData(String data) {
			clipboard.setPrimaryClip(ClipData.newPlainText("text", data));
		}

		@Override
		public void onPrimaryClipChanged() {
			ClipData clip = clipboard.getPrimaryClip();
			// A clip that is missing, empty or has no text in its first item is reported as the
			// empty string.
			String text = "";
			if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null)
				text = clip.getItemAt(0).getText().toString();
			// A copy of the list is iterated so a listener may add or remove itself during the
			// callback without a ConcurrentModificationException.
			for (OnClipboardChangedListener l : new ArrayList<OnClipboardChangedListener>(listeners))
				l.onClipboardChanged(text);
		}
	}
}
