package com.g.entity;

/** Map tile template read by GameScreen.loadMapData; regions place copies of its outlines. */
public final class Cell {
	public short width;
	public short height;
	public byte kind;
	public short depth;
	/** Outlines of the tile, null when it has none. */
	public CollisionChecker shape;
}
