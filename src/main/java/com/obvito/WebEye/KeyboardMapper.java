package com.obvito.WebEye;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.KeyEvent;

/**
 * Turns Android key events and the keys of the on-screen keyboards into Windows virtual key codes
 * (keys with a code of their own) or Unicode characters (everything else typed). Keys of the
 * on-screen keyboards carry virtual key codes; -1, -2 and -3 switch to the function-key, numpad and
 * cursor keyboard. Their modifiers are sticky: a first press holds one for the next key (state 1),
 * a second locks it (2), a third releases it (3).
 */
public class KeyboardMapper {

	public interface KeyProcessingListener {
		void processVirtualKey(int virtualKeyCode, boolean down);
		void processUnicodeKey(int unicodeKey);
		void switchKeyboard(int keyboardType);
		void modifiersChanged();
	}

	public static final int KEYSTATE_ON = 1;
	public static final int KEYSTATE_LOCKED = 2;
	public static final int KEYSTATE_OFF = 3;

	private static final int VK_SHIFT = 0x10, VK_CONTROL = 0x11, VK_MENU = 0x12, VK_LWIN = 0x5B;
	private static final int[] MODIFIERS = { VK_SHIFT, VK_CONTROL, VK_MENU, VK_LWIN };

	private final SparseIntArray virtualKeys = new SparseIntArray();
	private final SparseIntArray modifierStates = new SparseIntArray();
	private KeyProcessingListener listener;

	public void init(Context context) {
		for (int i = 0; i < 26; i++)
			virtualKeys.put(KeyEvent.KEYCODE_A + i, 0x41 + i);
		for (int i = 0; i < 10; i++) {
			virtualKeys.put(KeyEvent.KEYCODE_0 + i, 0x30 + i);
			virtualKeys.put(KeyEvent.KEYCODE_NUMPAD_0 + i, 0x60 + i);
		}
		for (int i = 0; i < 12; i++)
			virtualKeys.put(KeyEvent.KEYCODE_F1 + i, 0x70 + i);
		int[][] keys = {
			{ KeyEvent.KEYCODE_DEL, 0x08 }, { KeyEvent.KEYCODE_TAB, 0x09 }, { KeyEvent.KEYCODE_ENTER, 0x0D },
			{ KeyEvent.KEYCODE_NUMPAD_ENTER, 0x0D }, { KeyEvent.KEYCODE_ESCAPE, 0x1B }, { KeyEvent.KEYCODE_SPACE, 0x20 },
			{ KeyEvent.KEYCODE_PAGE_UP, 0x21 }, { KeyEvent.KEYCODE_PAGE_DOWN, 0x22 }, { KeyEvent.KEYCODE_MOVE_END, 0x23 },
			{ KeyEvent.KEYCODE_MOVE_HOME, 0x24 }, { KeyEvent.KEYCODE_DPAD_LEFT, 0x25 }, { KeyEvent.KEYCODE_DPAD_UP, 0x26 },
			{ KeyEvent.KEYCODE_DPAD_RIGHT, 0x27 }, { KeyEvent.KEYCODE_DPAD_DOWN, 0x28 }, { KeyEvent.KEYCODE_INSERT, 0x2D },
			{ KeyEvent.KEYCODE_FORWARD_DEL, 0x2E }, { KeyEvent.KEYCODE_SHIFT_LEFT, VK_SHIFT }, { KeyEvent.KEYCODE_SHIFT_RIGHT, VK_SHIFT },
			{ KeyEvent.KEYCODE_CTRL_LEFT, VK_CONTROL }, { KeyEvent.KEYCODE_CTRL_RIGHT, VK_CONTROL }, { KeyEvent.KEYCODE_ALT_LEFT, VK_MENU },
			{ KeyEvent.KEYCODE_ALT_RIGHT, VK_MENU }, { KeyEvent.KEYCODE_META_LEFT, VK_LWIN }, { KeyEvent.KEYCODE_CAPS_LOCK, 0x14 },
		};
		for (int[] k : keys)
			virtualKeys.put(k[0], k[1]);
	}

	/** A new listener; every sticky modifier is released without telling the old one. */
	public void reset(KeyProcessingListener l) {
		listener = l;
		modifierStates.clear();
	}

	public boolean processAndroidKeyEvent(KeyEvent event) {
		switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
			case KeyEvent.ACTION_UP: {
				boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
				int vk = virtualKeys.get(event.getKeyCode());
				if (vk != 0) {
					listener.processVirtualKey(vk, down);
					if (!down && !isModifier(vk))
						releaseHeldModifiers();
					return true;
				}
				int unicode = event.getUnicodeChar();
				if (unicode == 0)
					return false;
				if (down) {
					listener.processUnicodeKey(unicode);
					releaseHeldModifiers();
				}
				return true;
			}
			case KeyEvent.ACTION_MULTIPLE: {
				String text = event.getCharacters();
				if (text == null)
					return false;
				for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1))
					listener.processUnicodeKey(text.codePointAt(i));
				return true;
			}
		}
		return false;
	}

	/** A key of the on-screen keyboards. */
	public void processCustomKeyEvent(int keycode) {
		if (keycode < 0) {
			listener.switchKeyboard(-keycode);
			return;
		}
		if (isModifier(keycode)) {
			int state = getModifierState(keycode);
			if (state == KEYSTATE_OFF)
				listener.processVirtualKey(keycode, true);
			else if (state == KEYSTATE_LOCKED)
				listener.processVirtualKey(keycode, false);
			modifierStates.put(keycode, state == KEYSTATE_OFF ? KEYSTATE_ON : state == KEYSTATE_ON ? KEYSTATE_LOCKED : KEYSTATE_OFF);
			listener.modifiersChanged();
			return;
		}
		listener.processVirtualKey(keycode, true);
		listener.processVirtualKey(keycode, false);
		releaseHeldModifiers();
	}

	public int getModifierState(int keycode) {
		return modifierStates.get(keycode, KEYSTATE_OFF);
	}

	public void clearlAllModifiers() {
		boolean changed = false;
		for (int vk : MODIFIERS) {
			if (getModifierState(vk) != KEYSTATE_OFF) {
				listener.processVirtualKey(vk, false);
				modifierStates.put(vk, KEYSTATE_OFF);
				changed = true;
			}
		}
		if (changed)
			listener.modifiersChanged();
	}

	/** After a key, the modifiers held for one key only are released. */
	private void releaseHeldModifiers() {
		boolean changed = false;
		for (int m : MODIFIERS) {
			if (getModifierState(m) == KEYSTATE_ON) {
				listener.processVirtualKey(m, false);
				modifierStates.put(m, KEYSTATE_OFF);
				changed = true;
			}
		}
		if (changed)
			listener.modifiersChanged();
	}

	private static boolean isModifier(int vk) {
		return vk == VK_SHIFT || vk == VK_CONTROL || vk == VK_MENU || vk == VK_LWIN;
	}
}
