package com.g.entity;

/** Map tile template read by GameScreen.loadMapData; regions place copies of its outlines. */
public final class Cell {
	public short width;
	public short height;
	/** 7 to 10: parallax layers that scroll slower than the camera. */
	public byte kind;
	/** Ambient effect shown on the tile, -1 for none. */
	public short effectId;
	/** Outlines of the tile, null when it has none. */
	public CollisionChecker shape;
}
