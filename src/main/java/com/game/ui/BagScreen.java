package com.game.ui;

import com.g.screen.ScreenHost;
import com.game.text.Packet;

/**
 * Bag: equippable items take the main slot, others the material slots (ItemActionMenu 157/158).
 */
public final class BagScreen extends MaterialSlotScreen {
	public BagScreen(ScreenHost host, String[] labels) {
		super(host, labels, 65);
	}

	public BagScreen(ScreenHost host, Packet packet) {
		this(host, readLabels(packet));
	}
}
