package com.game.ui;

import com.g.entity.Hero;
import com.g.screen.ScreenHost;

/**
 * Equipment of a hero: slotType 0 is the equipped set, 1 the secondary set; on tab 0 the item
 * menu offers apply (ItemActionMenu 105/128) and counts the set bonuses of hero.
 */
public final class EquipmentScreen extends InventoryScreen {
	public Hero hero = Hero.getInstance();
	public int slotType;

	public EquipmentScreen(ScreenHost host, String[] labels) {
		super(host, labels);
	}
}
