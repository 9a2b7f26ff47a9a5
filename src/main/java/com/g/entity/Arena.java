package com.g.entity;

import java.util.Vector;

/**
 * Where the hero is sent: a map (mapId, x, y), and there an NPC (npcId) or a target of kind
 * targetType and id targetId. -1 means not given. route caches the gateways to walk through.
 */
public final class Arena {
	public int npcId;
	public int targetId;
	public int targetType;
	public int mapId;
	public short x;
	public short y;
	public Vector route;

	public Arena(final int mapId, final int x, final int y) {
		this(-1, -1, -1, mapId, x, y);
	}

	public Arena(final int npcId, final int targetId, final int targetType, final int mapId, final int x, final int y) {
		this.npcId = npcId;
		this.targetId = targetId;
		this.targetType = targetType;
		this.mapId = mapId;
		this.x = (short) x;
		this.y = (short) y;
	}

	/** The target is itself the action GameScreen.queueAction runs. */
	public final Arena toAction() {
		return this;
	}
}
