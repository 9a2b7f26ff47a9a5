package com.g.entity;

/** A row of a table that only has a name, such as a character class or an item option. */
public final class NamedEntry {
	public String name;
}
