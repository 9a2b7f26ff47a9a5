/*
 * Keeps one shared list of rising labels. show adds a label, updateAll, called once per tick, ages
 * each one and drops it after 20 ticks, and paintAll draws each above its target's current
 * position, so the text follows a moving unit.
 */
package com.g.entity;

import com.app.graphics.CanvasRenderer;
import com.g.screen.GameObject;
import com.game.text.FontSet;
import java.util.Vector;

/** Numbers that rise from a unit for 20 ticks, height above its foot, coloured by style. */
public final class FloatText {
	private static final Vector all = new Vector();
	/**
	 * Indexed by style; a style outside 0 to 12 falls back to -1.
	 */
	private static final int[] COLORS = {-65536, -65536, -1, -1, -1, -16733953, -16711936, -37888, -16711681, -2560, -2560, -1, -6487297};
	private final String text;
	private final GameObject target;
	private final int height;
	private final int color;
	private int ticks;

	private FloatText(final String text, final GameObject target, final int height, final int style) {
		this.text = text;
		this.target = target;
		this.height = height;
		this.color = style >= 0 && style < COLORS.length ? COLORS[style] : -1;
	}

	public static void show(final String text, final GameObject target, final int height, final int style) {
		all.addElement(new FloatText(text, target, height, style));
	}

	public static void updateAll() {
		// Walks backwards so that removing an entry does not skip the one after it.
		for (int i = all.size() - 1; i >= 0; i--) {
			if (++((FloatText) all.elementAt(i)).ticks >= 20) {
				all.removeElementAt(i);
			}
		}
	}

	public static void paintAll(final CanvasRenderer g) {
		for (int i = 0; i < all.size(); i++) {
			final FloatText t = (FloatText) all.elementAt(i);
			// The text rises one pixel per tick: with height 30 at tick 5 it sits 35 above the
			// target's posY.
			FontSet.drawTextLevel(FontSet.first, g, t.text, t.target.posX, t.target.posY - t.height - t.ticks, 2, t.color, -16777216);
		}
	}

	public static void clearAll() {
		all.removeAllElements();
	}
}
