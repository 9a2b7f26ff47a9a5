package com.game.ui;

import com.g.screen.ScreenHost;

/**
 * Character view: equippable items get no use or bind button in the item menu.
 */
public final class CharacterScreen extends InventoryScreen {

	public CharacterScreen(ScreenHost host, String[] labels) {
		super(host, labels);
	}
}
