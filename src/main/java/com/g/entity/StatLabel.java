package com.g.entity;

/** Label put in place of "@" in an item effect text of the given stat and level. */
public final class StatLabel {
	public byte level;
	public byte stat;
	public String label;
}
