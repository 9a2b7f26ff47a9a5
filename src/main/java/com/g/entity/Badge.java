package com.g.entity;

/** Title shown above a hero's name; tiers 3 to 5 get a prefix. */
public final class Badge {
	public String text;
	public byte tier;
}
