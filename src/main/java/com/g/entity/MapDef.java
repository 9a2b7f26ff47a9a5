package com.g.entity;

/** A map of the world table: id, name and its access state. */
public final class MapDef {
	public short id;
	public String name;
	public boolean unlocked;
	public boolean blocked;
	public boolean open;

	public final boolean isUnlocked() { return this.unlocked; }

	public final boolean isBlocked() { return this.blocked; }

	public final boolean isOpen() { return this.open; }
}
