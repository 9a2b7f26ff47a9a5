/*
 * A short-lived flame kept in its owner's children list: it rises 2 pixels per update, removes
 * itself on the tenth and is drawn at the owner's depth.
 */
package com.g.entity;

import com.app.graphics.CanvasRenderer;
import com.g.screen.GameObject;
import com.game.text.TileCache;

/** A flame that rises from a burning unit for 10 updates and then leaves its owner's children. */
public final class Hint extends GameObject {
	private final GameObject owner;
	private int ticks;

	public Hint(final GameObject owner) {
		this.owner = owner;
		// Starts up to 8 pixels left or right of the owner's posX, half the owner's height above
		// its foot.
		this.setPosition(owner.posX + Util.randomInt(-8, 8), owner.posY - owner.height / 2);
		this.setSize(10, 10);
	}

	public final void update() {
		this.posY -= 2;
		if (++this.ticks >= 10) {
			// By this point it has risen 20 pixels from where it started.
			this.owner.children.removeElement(this);
		}
	}

	@Override
	public final void draw2(final CanvasRenderer g) {
		// ticks % 3 cycles through three consecutive effect frames starting at 41, one per update.
		TileCache.drawEffect(g, 41 + this.ticks % 3, 0, this.posX, this.posY, 33);
	}

	@Override
	public final void paint(final CanvasRenderer g) {
	}

	@Override
	public final int getLeft() {
		return this.posX - 5;
	}

	@Override
	public final int getRight() {
		return this.posX + 5;
	}

	@Override
	public final int getTop() {
		return this.posY - 10;
	}

	@Override
	public final int getBottom() {
		return this.posY;
	}

	@Override
	public final int getZ() {
		// Takes the owner's depth so the flame sorts with the unit it burns on.
		return this.owner.getZ();
	}

	@Override
	public final String getName() {
		return null;
	}

	@Override
	public final String getLabel() {
		return null;
	}

	@Override
	public final String getTexturePath() {
		return null;
	}
}
