package com.g.entity;

import com.app.GameApp;
import com.app.graphics.CanvasRenderer;
import com.g.screen.GameObject;
import com.g.screen.Point;
import com.game.text.Packet;
import com.game.text.TileCache;
import java.io.IOException;
import java.util.Vector;

/**
 * A sprite drawn from a LevelData template: a monster on the map, or a companion (mode 1) that
 * walks after targetX/targetY, as a hero's pet or a summon. direction 3 mirrors it. Its state 4
 * is dead, 6 hidden. effects holds its timed Enemy effects, children its Hints.
 */
public final class Building extends GameObject {
	public short typeId;
	public byte mode;
	public int animSpeed = 1;
	public short targetX;
	public short targetY;
	public int hp;
	public int maxHp;
	public int armor;
	public byte variant;
	public byte stage;
	public short kind;
	public byte timeB;
	public byte tier;
	public int events;
	public int lifetime;
	public int timer;
	public int action;
	public int itemId;
	public short gridX;
	public short gridY;
	public short shadowX;
	public short shadowY;
	public boolean built;
	public boolean changed;
	public boolean active = true;
	public String ownerName = "";
	public GameObject owner;
	public Bubble bubble;
	public Vector effects = new Vector();
	public Vector queue = new Vector();
	public Vector animations = new Vector();
	private int ticks;

	/** Field order of the server's monster record. */
	public final void read(final Packet p) throws IOException {
		this.id = p.readShort();
		this.typeId = p.readShort();
		this.posX = this.gridX = this.targetX = p.readShort();
		this.posY = this.gridY = this.targetY = p.readShort();
		this.hp = p.readInt();
		this.maxHp = p.readInt();
		this.state = p.readByte();
		this.kind = p.readShort();
		this.timeB = p.readByte();
		this.tier = p.readByte();
		this.events = p.readInt();
		this.ownerName = p.readString();
		this.setSize(this.getTemplate().width, this.getTemplate().height);
	}

	public final LevelData getTemplate() {
		return GameApp.getInstance().levels[this.typeId];
	}

	public final boolean isActive() {
		return this.state != 4 && this.state != 6;
	}

	public final boolean isHidden() {
		return this.state == 6;
	}

	public final boolean isReady() {
		return this.isActive() && this.hp > 0;
	}

	public final boolean isOwned() {
		return this.ownerName.equals(Hero.getInstance().name);
	}

	public final boolean isFriendly() {
		return this.isOwned() || this.mode == 1 && this.owner == Hero.getInstance();
	}

	public final boolean isAttackable() {
		return this.isReady() && !this.isFriendly();
	}

	/** Modes 9 to 11 are the ones a tap talks to rather than attacks. */
	public final boolean isInteractive() {
		return this.getTemplate().mode >= 9 && this.getTemplate().mode <= 11;
	}

	public final int scaledHp(final int width) {
		return this.maxHp <= 0 ? 0 : Math.min(width, this.hp * width / this.maxHp);
	}

	/** From now on it follows target (mode 1). */
	public final void bindTo(final GameObject target) {
		this.owner = target;
		this.mode = 1;
	}

	public final void die(final GameObject killer) {
		this.state = 4;
		this.hp = 0;
		this.owner = killer;
	}

	/** Stands on the ground under its map spot once the map is there. */
	public final void onMapLoaded() {
		final Point ground = Hero.getTileAt(this.gridX, this.gridY);
		if (ground != null) {
			this.setPosition(ground.posX, ground.posY);
		}
	}

	public final void placeAt(final int x, final int y) {
		this.setPosition(x, y);
		this.targetX = (short) x;
		this.targetY = (short) y;
		this.setSize(this.getTemplate().width, this.getTemplate().height);
	}

	/** Advances the animation, and in mode 1 closes a fifth of the gap to a spot 35 beside the target. */
	public final void step() {
		if (this.owner != null && this.mode == 1) {
			this.targetX = (short) this.owner.getCenterX();
			this.targetY = (short) this.owner.getCenterY();
		}
		if (++this.ticks >= this.animSpeed) {
			this.ticks = 0;
			final byte[] seq = this.getTemplate().frames[this.state < this.getTemplate().frames.length ? this.state : 0];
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
			final byte[] seq = t.frames[this.state < t.frames.length ? this.state : 0];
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
		// The target panel's second line (as Hero's "mp/maxMp"): here the hit points.
		return this.hp + "/" + this.maxHp;
	}
}
