package com.g.entity;

import com.app.graphics.CanvasRenderer;
import com.g.screen.GameObject;
import com.game.screen.GameScreen;
import com.game.text.TileCache;

/**
 * A placed object of the scene's draw list: type is its kind (the index of its map Cell), placed
 * at originX/originY, and it is drawn through its sprite (a monster, pet or summon, which it
 * takes its bounds from) or else its tile's image, and its effect. Without a sprite its depth is
 * zOrder (a map object's: its Cell's layer, kind).
 */
public final class Bullet extends GameObject {
	public short type;
	public short originX;
	public short originY;
	public byte variant;
	/** Region kind read by GameScreen.loadMapData; 7 = mirrored outline. */
	public byte kind;
	public Building sprite;
	public Effect effect;

	public Bullet(final int type) {
		this.type = (short) type;
	}

	public final Cell getCell() {
		return GameScreen.getInstance().slots[this.type];
	}

	@Override
	public final void draw2(final CanvasRenderer g) {
		if (this.sprite != null) {
			this.sprite.draw2(g);
		} else {
			// a map object: its tile's image, anchored at its bottom centre
			TileCache.drawTree(g, this.type, 0, this.posX, this.posY, this.getCell().width, this.getCell().height);
		}
		if (this.effect != null) {
			this.effect.draw2(g);
		}
	}

	@Override
	public final void paint(final CanvasRenderer g) {
	}

	@Override
	public final int getLeft() {
		return this.sprite != null ? this.sprite.getLeft() : this.posX - this.width / 2;
	}

	@Override
	public final int getRight() {
		return this.sprite != null ? this.sprite.getRight() : this.posX + this.width / 2;
	}

	@Override
	public final int getTop() {
		return this.sprite != null ? this.sprite.getTop() : this.posY - this.height;
	}

	@Override
	public final int getBottom() {
		return this.sprite != null ? this.sprite.getBottom() : this.posY;
	}

	@Override
	public final int getZ() {
		return this.sprite != null ? this.sprite.getZ() : this.zOrder;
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
