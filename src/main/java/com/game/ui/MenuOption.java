package com.game.ui;

import java.util.Comparator;

/** One popup-menu option: the command id and its label. */
public final class MenuOption {
	/** Orders options by label. */
	public static final Comparator COMPARATOR = new Comparator() {
		public int compare(Object a, Object b) {
			return ((MenuOption) a).label.compareTo(((MenuOption) b).label);
		}
	};
	public int id;
	public String label;

	public MenuOption(int id, String label) {
		this.id = id;
		this.label = label;
	}
}
