package com.g.entity;

import com.game.screen.GameScreen;
import com.g.screen.GameObject;
import com.g.screen.Point;
import com.app.graphics.CanvasRenderer;
import com.elrarel.keyboard.PixmapUtils;

/**
 * Floating icon drawn for another {@link GameObject}.
 *
 * {@link #draw2} picks the glyph, vertical offset and scale from the target's
 * type and state and draws it at this object's position.
 */
public final class IconDrawable extends GameObject
{
	/** Target object whose type and state select the icon. */
	private GameObject target;

	/**
	 * @param enabled unused
	 * @param x x-position of the icon
	 * @param y y-position of the icon
	 * @param target object whose type and state select the icon
	 */
	public IconDrawable(final boolean enabled, final int x, final int y, final GameObject target)
	{
		this.setPosition(x, y);
		this.target = target;
	}

	/**
	 * The icon reports empty bounds and a null name, label and texture path.
	 */
	@Override
	public final int getLeft()
	{
		return 0;
	}

	/**
	 * Draws the icon for the current target.
	 *
	 * @param g graphics target receiving the icon
	 */
	@Override
	public final void draw2(final CanvasRenderer g)
	{
		// Nothing is drawn while the overlay is hidden, for a non-local ghost hero, or for a hero
		// with a blocking effect.
		if (Util.isOverlayHidden()) return;
		if (this.target instanceof Hero)
		{
			final Hero h = (Hero)this.target;
			if (!h.isLocalPlayer() && h.ghost || h.hasBlockingEffect()) return;
		}
		// u is the glyph id passed to drawGlyphStyled. Targets other than Building keep glyph 642
		// at scale 100.
		int u = 642;
		int offsetY = 0;
		int scale = 100;
		if (this.target instanceof Building)
		{
			final Building b = (Building)this.target;
			// Branch order matters. state 8 wins over any timeA, and timeA 178 also appears in a
			// later branch but always takes scale 70 here.
			if (b.state == 8 || b.typeId == 265 || b.typeId == 266 || b.typeId == 263)
			{
				u = 642;
				scale = 120;
			}
			else if (b.typeId == 163)
			{
				u = 21;
				offsetY = -5;
				scale = 62;
			}
			else if (b.typeId == 188)
			{
				u = 21;
				offsetY = -2;
				scale = 100;
			}
			else if (b.typeId == 179 || b.typeId == 173 || b.typeId == 183 || b.typeId == 273)
			{
				u = 21;
				scale = 52;
			}
			else if (b.typeId == 180 || b.typeId == 120 || b.typeId == 66 || b.typeId == 176 || b.typeId == 121
					 || b.typeId == 182 || b.typeId == 262)
			{
				u = 21;
				offsetY = -2;
				scale = 62;
			}
			else if (b.typeId == 166 || b.typeId == 178 || b.typeId == 185 || b.typeId == 97 || b.typeId == 264)
			{
				u = 21;
				scale = 70;
			}
			else if (b.typeId == 189)
			{
				u = 21;
				scale = 88;
			}
			else if (b.typeId == 190)
			{
				u = 21;
				scale = 130;
			}
			else if (b.typeId == 192)
			{
				u = 21;
				scale = 110;
			}
			else if (b.typeId == 193)
			{
				u = 21;
				scale = 115;
			}
			else if (b.typeId == 172 || b.typeId == 178 || b.typeId == 236
					 || b.getTemplate().mode == 3
						 && (!GameScreen.getInstance().canAttack()
							 || GameScreen.getInstance().getActiveMenu().code == 16))
			{
				u = 21;
				scale = 100;
			}
			else
			{
				u = 642;
				scale = 100;
			}
		}
		final Point tile = Hero.getTileAt(this.posX, this.posY);
		if (tile != null)
		{
			// Writes the tile's y back into posY, so the snapped position persists after drawing.
			this.posY = tile.posY;
		}
		PixmapUtils.drawGlyphStyled(g, u, 0, this.posX, this.posY + offsetY, scale, (byte)3);
	}

	/**
	 * Draws nothing.
	 *
	 * @param g graphics target ignored by this implementation
	 */
	@Override
	public final void paint(final CanvasRenderer g)
	{
	}

	@Override
	public final int getRight()
	{
		return 0;
	}

	@Override
	public final int getTop()
	{
		return 0;
	}

	@Override
	public final int getBottom()
	{
		return 0;
	}

	@Override
	public final int getZ()
	{
		// Fixed draw layer 4.
		return 4;
	}

	@Override
	public final String getName()
	{
		return null;
	}

	@Override
	public final String getLabel()
	{
		return null;
	}

	@Override
	public final String getTexturePath()
	{
		return null;
	}
}
