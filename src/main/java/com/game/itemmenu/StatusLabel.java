/*
 * A Button2 that draws a scaled glyph background, then the button itself, then a formatted value
 * with a suffix chosen by the stored mode. Nothing is printed inside a CompactPanel.
 */
package com.game.itemmenu;

import com.elrarel.keyboard.PixmapUtils;
import com.app.ui.Button2;
import com.app.graphics.CanvasRenderer;
import com.g.screen.Panel;
import com.game.text.FontSet;
import com.g.entity.SteppedScrollArea;
import com.g.entity.Strings;
import com.g.entity.Util;

public final class StatusLabel extends Button2 {

	private byte mode;

	public StatusLabel(int x, int y, int w, String name, Panel parent, int mode, int playerId, int ss) {
		super(x, y, w, name, parent, 0, 2);
		this.style = 8;
		// The stored mode comes from ss, not from the mode parameter.
		this.mode = (byte) ss;
		this.scrollArea = new SteppedScrollArea((byte) 0, 5, 2, width - 10 - 22, height - 4, width, 0);
	}

	@Override
	public final void paint(CanvasRenderer g) {
		PixmapUtils.drawScaledGlyph(g, 305, 0, 0, 2, width, (height << 1) - 6);
		super.paint(g);

		// Inside a CompactPanel only the background and the button are drawn.
		if (parent instanceof CompactPanel)
			return;
		applyOffset(g, parent.posX + posX, parent.posY + posY);

		// Modes 2 and 3 use suffixes 0 and 1 with one colour. Mode 0 uses suffix 2 and mode 1 uses
		// suffix 3 with another colour. Any other mode draws no text.
		if (mode == 2) {
			FontSet.drawTextLevel(FontSet.first, g, Util.formatNumber(getValue()) + " " + Strings.modeSuffixes[0], 5, 29, 0, -2560, -16777216);
			return;
		} else if (mode == 3) {
			FontSet.drawTextLevel(FontSet.first, g, Util.formatNumber(getValue()) + " " + Strings.modeSuffixes[1], 5, 29, 0, -2560, -16777216);
			return;
		} else if (mode != 0) {

			if (mode == 1) {
				FontSet.drawTextLevel(FontSet.first, g, Util.formatNumber(getValue()) + " " + Strings.modeSuffixes[3], 5, 29, 0, -3089954, -16777216);
				return;
			}
			return;
		}
		FontSet.drawTextLevel(FontSet.first, g, Util.formatNumber(getValue()) + " " + Strings.modeSuffixes[2], 5, 29, 0, -3089954, -16777216);

	}

	@Override
	public final void onTick() {
		super.onTick();
		Util.formatNumber(getValue());
	}

}
