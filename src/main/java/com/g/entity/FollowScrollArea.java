/*
 * Uses drags to move another screen rather than to scroll content. scrollBy adds the offsets to
 * the followed screen's current position, clamps the result and applies it through setPosition.
 * setTarget has to be called before scrollBy, which reads the followed screen's fields.
 */
package com.g.entity;

import com.g.screen.BaseScreen;
import com.app.GameApp;

public final class FollowScrollArea extends ScrollArea
{
	private BaseScreen followed;

	public FollowScrollArea(final byte orientation, final int x, final int y, final int width, final int height, final int cellSize, final int count)
	{
		// Only width and height reach the base; the position is 0,0 with orientation 0 and a
		// one-pixel, single-cell layout.
		super((byte)0, 0, 0, width, height, 1, 1);
	}

	public final void setTarget(final BaseScreen b)
	{
		this.followed = b;
	}

	@Override
	public final void scrollBy(final int dx, final int dy)
	{
		int newX = this.followed.posX + dx;
		int newY = this.followed.posY + dy;
		// Keeps at least 50 pixels of the followed screen inside screenWidth and screenHeight.
		if (newX < 50 - this.followed.width) newX = 50 - this.followed.width;
		if (newX > GameApp.getInstance().screenWidth - 50) newX = GameApp.getInstance().screenWidth - 50;
		if (newY < 50 - this.followed.height) newY = 50 - this.followed.height;
		if (newY > GameApp.getInstance().screenHeight - 50) newY = GameApp.getInstance().screenHeight - 50;
		this.followed.setPosition(newX, newY);
		// Because it is applied after setPosition, this floor overrides the 50-pixel rule at the
		// top edge.
		if (this.followed.posY < -10) this.followed.posY = -10;
	}
}
