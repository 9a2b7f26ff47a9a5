package com.g.entity;

import java.util.Comparator;

/** A friend or clan member row: name, kind, and progress (online). */
public final class Achievement {
	public static final Comparator BY_NAME = new Comparator() {
		@Override
		public final int compare(final Object a, final Object b) {
			return ((Achievement) a).name.compareToIgnoreCase(((Achievement) b).name);
		}
	};
	public String name;
	public byte kind;
	public boolean progress;
}
