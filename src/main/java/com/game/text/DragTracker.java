package com.game.text;

import java.util.Vector;

/**
 * Key and pointer state of a panel. Held keys (the directions) stay until released or cleared;
 * the last key and character are one-shot and are dropped by reset after each tick. Game key codes come from
 * GameInputProcessor: -1..-4 up, down, left, right; 15..18 hotkeys; 19 auto; -16 enter; 32 select.
 */
public final class DragTracker {
	private Vector held = new Vector();
	private int lastKey;
	private char lastChar;
	public boolean pressed;

	public final void keyPressed(int key) {
		Integer k = Integer.valueOf(key);
		if (!this.held.contains(k)) {
			this.held.addElement(k);
		}
		this.lastKey = key;
	}

	public final void keyReleased(int key) {
		this.held.removeElement(Integer.valueOf(key));
	}

	public final void keyTyped(char ch) {
		this.lastChar = ch;
	}

	public final void setPressed(boolean pressed) {
		this.pressed = pressed;
	}

	public final void reset() {
		this.lastKey = 0;
		this.lastChar = '\u0000';
	}

	public final void clear() {
		this.held.removeAllElements();
		reset();
	}

	public final int nextKey() {
		return this.lastKey;
	}

	public final char nextChar() {
		return this.lastChar;
	}

	private boolean isHeld(int key) {
		return this.held.contains(Integer.valueOf(key));
	}

	public final boolean isForwardPressed() { return isHeld(-2); }
	public final boolean isBackPressed() { return isHeld(-1); }
	public final boolean isLeftPressed() { return isHeld(-3); }
	public final boolean isRightPressed() { return isHeld(-4); }
	public final boolean isHotkey1Pressed() { return this.lastKey == 15; }
	public final boolean isHotkey2Pressed() { return this.lastKey == 16; }
	public final boolean isHotkey3Pressed() { return this.lastKey == 17; }
	public final boolean isHotkey4Pressed() { return this.lastKey == 18; }
	public final boolean isAutoPressed() { return this.lastKey == 19; }
	public final boolean isEnterPressed() { return this.lastKey == -16; }
	public final boolean isSelectPressed() { return this.lastKey == 32; }
}
