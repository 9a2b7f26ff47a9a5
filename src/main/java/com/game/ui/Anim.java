package com.game.ui;

import com.g.screen.ScreenHost;
import com.game.text.Packet;

/**
 * Display-only item screen: the item menu shows expiry as a date on it.
 */
public final class Anim extends InventoryScreen {
	public Anim(ScreenHost host, String[] labels) {
		super(host, labels);
	}

	public Anim(ScreenHost host, Packet packet) {
		this(host, readLabels(packet));
	}

	/** Shows the first tab again with the hero's items as they are now. */
	public final void play() {
		this.selectTab(0);
		this.refreshItems();
	}
}
