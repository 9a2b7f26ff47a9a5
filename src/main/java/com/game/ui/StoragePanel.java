package com.game.ui;

import com.g.entity.ItemStack;
import com.g.screen.ScreenHost;

/**
 * Storage: inventory items fill the first free main slot (ItemActionMenu 129/130).
 */
public final class StoragePanel extends InventoryScreen {
	public ItemStack[] mainSlots = new ItemStack[16];

	public StoragePanel(ScreenHost host, String[] labels) {
		super(host, labels);
	}
}
