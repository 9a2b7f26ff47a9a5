package com.game.ui;

/**
 * Whether selling an item asks for confirmation; the item menu turns it off once the player has
 * confirmed a sale.
 */
public final class SellOptions {
	private static SellOptions instance;
	private boolean confirmEnabled = true;

	public static SellOptions getInstance() {
		if (instance == null) {
			instance = new SellOptions();
		}
		return instance;
	}

	public final boolean isConfirmEnabled() {
		return confirmEnabled;
	}

	public final void setConfirmEnabled(boolean enabled) {
		confirmEnabled = enabled;
	}
}
