package com.g.entity;

import java.util.Comparator;

/** A row of the enemy list: name and value (online). */
public final class Reward {
	public static final Comparator BY_NAME = new Comparator() {
		@Override
		public final int compare(final Object a, final Object b) {
			return ((Reward) a).name.compareToIgnoreCase(((Reward) b).name);
		}
	};
	public String name;
	public boolean value;
}
