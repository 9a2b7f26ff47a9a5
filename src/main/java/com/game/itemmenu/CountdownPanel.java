/*
 * Shows a 190 by 90 box at the right screen edge with two countdowns read from GameScreen and
 * three note lines. It closes itself by calling parent.paintOrigin once 5 seconds pass without a
 * selection, and any selection restarts that wait.
 */
package com.game.itemmenu;

import com.app.graphics.CanvasRenderer;
import com.g.screen.Panel;
import com.g.screen.SpriteGroup;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.TileCache;
import com.g.entity.Bounds;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.game.screen.GameScreen;

import java.util.Vector;

public final class CountdownPanel extends SpriteGroup {

	private long startTime;

	public CountdownPanel(int y, Panel parent) {
		this.parent = parent;
		setSize(190, 90);
		// The panel is right-aligned: x = screenWidth - 190.
		setPosition(GameApp.getInstance().screenWidth - width, y);
		startTime = Util.now();
	}

	@Override
	public final void update() {
		// This is 5000 ms since construction or since the last selection.
		if (Util.now() - startTime >= 5000L) {
			parent.paintOrigin(this);
		}
	}

	@Override
	public final void paint(CanvasRenderer g) {
		drawBox(g, 0, 0, width, height, 314, -11657441, -9490898);
		TileCache.drawEffect(g, 366, 0, this.width - 50, 0, 36);
		// Remaining time is level minus the time since elapsedTime. For example, level 60000 with
		// 65000 ms gone gives -5000.
		long level = GameScreen.getInstance().level - (Util.now() - GameScreen.getInstance().elapsedTime);
		if (level < 0) {
			// the overrun of the first timer is taken from the second one
			long o = 0 - level;
			level = 0;
			// Continuing the example, an overrun of 5000 with levelIndex 30000 leaves 25000, shown
			// as formatTime(25). Both values are clamped at zero.
			long level2 = GameScreen.getInstance().levelIndex - o;
			if (level2 < 0)
				level2 = 0;
			FontSet.drawTextCount(FontSet.first, g, Strings.mainTimerLabel + Util.formatTime((int) (level / 1000L)), 6, 15, 0, -1, -16777216);
			FontSet.drawTextCount(FontSet.first, g, Strings.extraTimerLabel + Util.formatTime((int) (level2 / 1000L)), 6, 30, 0, -1, -16777216);
			FontSet.drawTextCount(FontSet.first, g, Strings.timerNoteTop, 6, 45, 0, -1, -16777216);
			FontSet.drawTextCount(FontSet.first, g, Strings.timerNoteMiddle, 6, 60, 0, -1, -16777216);
			FontSet.drawTextCount(FontSet.first, g, Strings.timerNoteBottom, 6, 75, 0, -1, -16777216);
		} else {
			// While the first timer still runs, the second is shown unchanged, only clamped at
			// zero.
			long level2 = GameScreen.getInstance().levelIndex - 0;
			if (level2 < 0)
				level2 = 0;
			FontSet.drawTextCount(FontSet.first, g, Strings.mainTimerLabel + Util.formatTime((int) (level / 1000L)), 6, 15, 0, -1, -16777216);
			FontSet.drawTextCount(FontSet.first, g, Strings.extraTimerLabel + Util.formatTime((int) (level2 / 1000L)), 6, 30, 0, -1, -16777216);
			FontSet.drawTextCount(FontSet.first, g, Strings.timerNoteTop, 6, 45, 0, -1, -16777216);
			FontSet.drawTextCount(FontSet.first, g, Strings.timerNoteMiddle, 6, 60, 0, -1, -16777216);
			FontSet.drawTextCount(FontSet.first, g, Strings.timerNoteBottom, 6, 75, 0, -1, -16777216);
		}
	}

	@Override
	public final void onAreaSelected(Bounds bounds, int offsetX, int offsetY) {
		// Any selection pushes the automatic close back by another 5 seconds.
		startTime = Util.now();
	}

	@Override
	public final Vector buildAreas() {
		// Returns null rather than an empty Vector.
		return null;
	}

}
