/*
 * Draws a cursor sprite that shifts one pixel diagonally every few frames, toggled by show and
 * hide and placed by setPosition.
 */
package com.g.entity;

public final class BlinkCursor {

	private boolean visible;
	private int drawX, drawY;

	public BlinkCursor() { visible = true; }
	
	public final void show() { visible = true; }
	
	public final void setPosition(final int x, final int y) { drawX = x; drawY = y; }
	
	public final void draw(final com.app.graphics.CanvasRenderer g) {
		if (visible) {
			if (com.game.screen.GameScreen.getInstance().isIdle()) {
				final int animStep = com.app.GameApp.getInstance().frameCount;
				// Frames 0-2 of each six-frame cycle draw at the set position, frames 3-5 one
				// pixel right and below.
				if ((animStep % 6) >= 3) { com.game.text.TileCache.drawEffect(g, 419, 0, drawX + 1, drawY + 1, 20); }
				else { com.game.text.TileCache.drawEffect(g, 419, 0, drawX, drawY, 20); }
			}
		}
	}

	public final void hide() { visible = false; }

}
