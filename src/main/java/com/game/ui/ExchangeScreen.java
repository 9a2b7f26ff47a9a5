package com.game.ui;

import com.g.entity.ItemStack;
import com.g.screen.ScreenHost;

/**
 * Exchange of type 11 items: one material slot per item kind (ItemActionMenu 138/139).
 */
public final class ExchangeScreen extends SlotScreen {
	public ItemStack[] materialSlots = new ItemStack[16];
	/** 1 while a placed material is picked. */
	public int pickedSlot;

	public ExchangeScreen(ScreenHost host, String[] labels) {
		super(host, labels);
	}
}
