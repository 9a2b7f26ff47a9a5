package com.game.ui;

import com.g.screen.ScreenHost;

/**
 * Display-only item screen: the item menu shows expiry as a date on it.
 */
public final class Anim extends InventoryScreen {
	public Anim(ScreenHost host, String[] labels) {
		super(host, labels);
	}
}
