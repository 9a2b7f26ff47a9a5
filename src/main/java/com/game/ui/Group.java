package com.game.ui;

import com.g.screen.ScreenHost;

/**
 * Group: equippable items take the main slot, others the material slots (ItemActionMenu 159/160).
 */
public final class Group extends MaterialSlotScreen {
	public Group(ScreenHost host, String[] labels) {
		super(host, labels, 66);
	}
}
