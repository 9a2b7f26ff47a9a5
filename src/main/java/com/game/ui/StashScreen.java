package com.game.ui;

import com.g.screen.ScreenHost;

/**
 * Stash: side 0 lists the stashed items (remove, opcode 114), the other side the inventory (put,
 * opcode 115).
 */
public final class StashScreen extends InventoryScreen {
	public int side;

	public StashScreen(ScreenHost host, String[] labels) {
		super(host, labels);
	}
}
