package com.game.ui;

import com.g.screen.ScreenHost;

/**
 * Chest: equippable items take the main slot, others the material slots (ItemActionMenu 143/144).
 */
public final class ChestScreen extends MaterialSlotScreen {
	public ChestScreen(ScreenHost host, String[] labels) {
		super(host, labels, 76);
	}
}
