package com.g.entity;

import java.util.Vector;

/** A party: its member cards (slots, leader first), member count, marked and locked flags, net (online). */
public final class Inventory {
	public static final int MAX_MEMBERS = 5;
	public boolean marked;
	public int count;
	public boolean net;
	public boolean locked;
	public Vector slots = new Vector();

	public final boolean hasItems() {
		return this.slots.size() > 0;
	}

	public final boolean isEmpty() {
		return this.slots.size() == 0;
	}

	public final boolean hasRoom() {
		return !this.isFull();
	}

	/** The local hero leads it. */
	public final boolean isOpen() {
		return this.slots.size() > 0 && ((Goods) this.slots.elementAt(0)).name.equals(Hero.getInstance().name);
	}

	public final boolean isFull() {
		return this.count >= MAX_MEMBERS;
	}

	public final boolean contains(final String name) {
		for (int i = 0; i < this.slots.size(); i++) {
			if (((Goods) this.slots.elementAt(i)).name.equals(name)) {
				return true;
			}
		}
		return false;
	}
}
