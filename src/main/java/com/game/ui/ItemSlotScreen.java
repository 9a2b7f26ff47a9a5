package com.game.ui;

import com.g.entity.Effect;
import com.g.entity.ItemStack;
import com.g.screen.ScreenHost;
import com.game.text.Packet;

/**
 * Slotting screen: the item in main slot 0 takes one material of each kind; previewItem is the
 * stack the preview is built from (ItemActionMenu 150 to 152).
 */
public final class ItemSlotScreen extends SlotScreen {
	public ItemStack[] mainSlots = new ItemStack[2];
	public ItemStack[] materialSlots = new ItemStack[16];
	public ItemStack previewItem;
	/** Cell picked last: 0 the material grid. */
	public int pickedSlot;
	/** Set with effect 114 when the server's result comes in (GameScreen.applyInventoryUpdate). */
	public Effect effect;
	public boolean refresh;

	public ItemSlotScreen(ScreenHost host, String[] labels) {
		super(host, labels);
	}

	public ItemSlotScreen(ScreenHost host, Packet packet) {
		this(host, readLabels(packet));
	}

	public final void refreshPreview(ItemStack stack) {
		previewItem = stack;
	}
}
