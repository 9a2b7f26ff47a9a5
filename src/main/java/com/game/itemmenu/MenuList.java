/*
 * Shows wrapped text in a 120 px wide scrolling list with no buttons and no touch areas. At most 8
 * rows are visible at once, and update only advances the scroll position.
 */
package com.game.itemmenu;

import com.app.graphics.CanvasRenderer;
import com.g.screen.Panel;
import com.g.screen.SpriteGroup;
import com.game.text.FontSet;
import com.g.entity.Bounds;
import com.g.entity.ScrollArea;

import java.util.Vector;

public final class MenuList extends SpriteGroup {
	private ScrollArea list;
	private String[] lines;

	public MenuList(int x, int y, Panel parent, String text) {
		this.parent = parent;
		setPosition(x, y);
		// Text wraps to 106 px, leaving room inside the 120 px frame for the 8 px left margin.
		this.lines = FontSet.wrapToArray(FontSet.first, text, 106);
		// For example, 12 lines cap at 8 visible rows, giving a size of 120 by 8 * 13 + 10 = 114.
		int h = lines.length > 8 ? 8 : this.lines.length;
		setSize(120, (this.lines.length <= (byte) 8 ? this.lines.length : 8) * 13 + 10);
		this.list = new ScrollArea((byte) 1, 0, 5, this.width, h * 13, 13, this.lines.length);
	}

	@Override
	public final void update() {
		this.list.updatePosition();
	}

	@Override
	public final void paint(CanvasRenderer g) {
		drawPanelFrame(g, 0, 0, this.width, this.height, -12, 380, -12);
		renderTo(g, this.list);
		for (int i = 0; i < this.lines.length; i++) {
			FontSet.drawTextWithStyle(FontSet.first, g, this.lines[i], 8, this.list.cellSize * i + 5, 0, -16777216, 0);
		}
		paintOrigin(g);
	}

	@Override
	public final void onAreaSelected(Bounds b, int offsetX, int offsetY) {
	}

	@Override
	public final Vector buildAreas() {
		// Because the Vector is empty, no touch ever reaches onAreaSelected.
		return new Vector();
	}

}
