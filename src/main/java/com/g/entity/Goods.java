package com.g.entity;

import com.app.GameApp;

/** A member card of a party list: avatar (slot), class (typeIndex), level (price) and name. */
public final class Goods {
	public byte slot;
	public byte typeIndex;
	public short price;
	public String name;

	public final void setCount(final int classIndex) {
		this.typeIndex = (byte) classIndex;
	}

	public final short getIcon() {
		return GameApp.getInstance().avatars[this.slot].imageId;
	}
}
