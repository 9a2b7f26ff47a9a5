package com.game.ui;

import com.g.entity.Effect;
import com.g.entity.ItemStack;
import com.g.screen.ScreenHost;
import com.game.text.Packet;

/**
 * Bag: equippable items take the main slot, others the material slots (ItemActionMenu 157/158).
 */
public final class BagScreen extends SlotScreen {
	/** Slot 0 holds the equippable item; the rest of the items go to the material slots. */
	public ItemStack[] mainSlots = new ItemStack[2];
	public ItemStack[] materialSlots = new ItemStack[16];
	/** Cell picked last: 1 main slot, 2 preview slot, 0 none. */
	public int pickedSlot;
	/** Result shown after the server's answer (GameScreen): effect 114 over the slots, a countdown, the done flag. */
	public Effect effect;
	public int cost;
	public boolean confirmed;

	public BagScreen(ScreenHost host, String[] labels) {
		super(host, labels);
	}

	public BagScreen(ScreenHost host, Packet packet) {
		this(host, readLabels(packet));
	}
}
