package com.game.ui;

import com.g.screen.ScreenHost;

/**
 * Stash: side 0 lists the stashed items (remove, opcode 114), the other side the inventory (put,
 * opcode 115).
 * Nothing builds it: the bag window ItemListScreen is the stash, and the item menu's take (107) and
 * put (106) buttons serve that window.
 */
public final class StashScreen extends InventoryScreen {
	public int side;

	public StashScreen(ScreenHost host, String[] labels) {
		super(host, labels);
	}
}
