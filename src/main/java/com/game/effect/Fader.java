package com.game.effect;

import com.app.GameApp;
import com.app.graphics.CanvasRenderer;
import com.g.screen.ScreenHost;

/**
 * Fade to black over the boot screen: once active it darkens by 1% a frame, so it is black when
 * the 100-frame exit countdown ends.
 */
public final class Fader {
	private boolean active;
	private int alpha;

	/** The screen it darkens is drawn by its owner first; it is not kept. */
	public Fader(ScreenHost owner) {
	}

	public final void setActive(boolean active) {
		this.active = active;
		this.alpha = 0;
	}

	public final void update() {
		if (this.active && this.alpha < 100) {
			++this.alpha;
		}
	}

	public final void draw(CanvasRenderer g) {
		if (this.alpha <= 0) {
			return;
		}
		g.setAlpha(this.alpha);
		g.setSolidColor(0);
		g.scissorFill(0, 0, GameApp.getInstance().screenWidth, GameApp.getInstance().screenHeight);
		g.resetAlpha();
	}
}
