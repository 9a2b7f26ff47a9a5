package com.g.entity;

import com.app.GameApp;
import com.app.graphics.CanvasRenderer;
import com.game.screen.LoginMenu;
import com.game.screen.Screen;
import com.game.text.FontSet;
import java.util.Vector;

/**
 * A server notice that replaces every screen: the title and the wrapped text. A tap goes back to
 * the login screen, or for kind 1 leaves the game.
 */
public final class Broadcast extends Screen {
	private final byte kind;
	private final String title;
	private final String[] lines;

	public Broadcast(final byte kind, final String title, final String text) {
		this.kind = kind;
		this.title = title;
		this.lines = FontSet.wrapToArray(FontSet.first, text, this.width - 40);
	}

	@Override
	public final void draw(final CanvasRenderer g) {
		int y = this.height / 2 - (this.lines.length + 2) * 8;
		FontSet.drawTextLevel(FontSet.first, g, this.title, this.width / 2, y, 2, -2560, -16777216);
		for (int i = 0; i < this.lines.length; i++) {
			FontSet.drawTextLevel(FontSet.first, g, this.lines[i], this.width / 2, y += 16, 2, -1, -16777216);
		}
	}

	@Override
	public final void onAreaSelected(final Bounds area, final int x, final int y) {
		if (this.kind == 1) {
			GameApp.exit();
		} else {
			GameApp.getInstance().setScreen(LoginMenu.create());
		}
	}

	@Override
	public final Vector buildAreas() {
		final Vector areas = new Vector();
		areas.addElement(new Bounds(0, 0, 0, this.width, this.height, null, this));
		return areas;
	}
}
