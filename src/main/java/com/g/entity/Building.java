package com.g.entity;

import com.app.GameApp;
import com.app.graphics.CanvasRenderer;
import com.g.screen.GameObject;
import com.game.text.TileCache;

/**
 * A sprite drawn from a LevelData template: a monster on the map, or a companion (mode 1) that
 * walks after targetX/targetY, as a hero's pet or a summon. direction 3 mirrors it.
 */
public final class Building extends GameObject {
	public short typeId;
	public byte mode;
	public int animSpeed = 1;
	public short targetX;
	public short targetY;
	private int ticks;

	public final LevelData getTemplate() {
		return GameApp.getInstance().levels[this.typeId];
	}

	public final void placeAt(final int x, final int y) {
		this.setPosition(x, y);
		this.targetX = (short) x;
		this.targetY = (short) y;
		this.setSize(this.getTemplate().width, this.getTemplate().height);
	}

	/** Advances the animation, and in mode 1 closes a fifth of the gap to a spot 35 beside the target. */
	public final void update() {
		if (++this.ticks >= this.animSpeed) {
			this.ticks = 0;
			final byte[] seq = this.getTemplate().frames[this.state3 < this.getTemplate().frames.length ? this.state3 : 0];
			this.frame = (byte) ((this.frame + 1) % seq.length);
		}
		if (this.mode == 1) {
			final int destX = this.targetX + (this.posX < this.targetX ? -35 : 35);
			if (Util.abs(destX - this.posX) > 5) {
				this.posX += (destX - this.posX) / 5;
			}
			if (Util.abs(this.targetY - this.posY) > 5) {
				this.posY += (this.targetY - this.posY) / 5;
			}
		}
	}

	@Override
	public final void draw2(final CanvasRenderer g) {
		try {
			final LevelData t = this.getTemplate();
			final byte[] seq = t.frames[this.state3 < t.frames.length ? this.state3 : 0];
			final AnimSet a = t.sprites[seq[this.frame % seq.length]];
			for (int i = 0; i < a.parts.length; i++) {
				final FramePart2 p = a.parts[i];
				if (this.direction == 3) {
					TileCache.drawCharIcon(g, p.spriteId, Util.mirrorTransform(p.rotation), this.posX - p.dx, this.posY + p.dy, 33);
				} else {
					TileCache.drawCharIcon(g, p.spriteId, Util.plainTransform(p.rotation), this.posX + p.dx, this.posY + p.dy, 33);
				}
			}
		} catch (Exception e) {
			Util.logError();
		}
	}

	@Override
	public final void paint(final CanvasRenderer g) {
	}

	@Override
	public final int getLeft() {
		return this.posX - this.width / 2;
	}

	@Override
	public final int getRight() {
		return this.posX + this.width / 2;
	}

	@Override
	public final int getTop() {
		return this.posY - this.height;
	}

	@Override
	public final int getBottom() {
		return this.posY;
	}

	@Override
	public final int getZ() {
		return this.zOrder;
	}

	@Override
	public final String getName() {
		return this.getTemplate().text;
	}

	@Override
	public final String getLabel() {
		return this.getTemplate().hint;
	}

	@Override
	public final String getTexturePath() {
		return null;
	}
}
