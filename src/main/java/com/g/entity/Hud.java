package com.g.entity;

/** The hotbar's current entry: what it holds (type; 2 is an item) and the item id. */
public final class Hud {
	public int type;
	public int itemId;
}
