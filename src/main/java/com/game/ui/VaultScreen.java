package com.game.ui;

import com.g.screen.ScreenHost;

/**
 * Vault: equippable items take the main slot, others the material slots (ItemActionMenu 161/162).
 */
public final class VaultScreen extends MaterialSlotScreen {
	public VaultScreen(ScreenHost host, String[] labels) {
		super(host, labels, 67);
	}
}
