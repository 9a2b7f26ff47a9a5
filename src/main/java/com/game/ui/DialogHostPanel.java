package com.game.ui;

/**
 * A panel that opens a TextDialog and is told when its confirm button is pressed.
 */
public interface DialogHostPanel {
	void onConfirm();
}
