package com.g.entity;

/**
 * A named group of item entries.
 */
public final class ItemGroup
{
	public String key;
	/**
	 * key and items stay null until assigned.
	 */
	public ItemEntry[] items;
}
