package com.g.entity;

/** A map's name label on the world map, at x, y in world-map pixels. */
public final class MapLabel {
	public short mapId;
	public short x;
	public short y;
	public byte iconType;
}
