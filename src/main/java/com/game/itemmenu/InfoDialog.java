/*
 * Shows a wrapped message in a scrolling area with only a close button. Type 2001 closes the
 * dialog through parent.paintOrigin, and list touches (type 2000) do nothing.
 */
package com.game.itemmenu;

import com.app.ui.Button;
import com.app.graphics.CanvasRenderer;
import com.g.screen.Panel;
import com.g.screen.SpriteGroup;
import com.game.text.FontSet;
import com.g.entity.Bounds;
import com.g.entity.ScrollArea;

import java.util.Vector;

public final class InfoDialog extends SpriteGroup {

	private ScrollArea list;
	private ScrollArea[] lists;
	private Button[] buttons = new Button[1];
	private String[] lines;

	public InfoDialog(int x, int y, int w, Panel parent, String msg) {
		this.parent = parent;
		setPosition(x, y);
		lines = FontSet.wrapToArray(FontSet.first, msg, w - 20);
		// At most 10 lines set the height, at 13 px each, and the panel height is at least 100.
		int h = (lines.length <= (byte) 10 ? lines.length : 10) * 13;
		setSize(w, h + 10 < 100 ? 100 : h + 10);
		buttons[0] = new Button(w - 17, 3, "", parent, 2001, 52);
		lists = createTabs(buttons);
		// The list spans the full h, because no button row is reserved.
		list = new ScrollArea((byte) 1, 0, 5, w, h, 13, lines.length);
	}

	@Override
	public final void update() {
		list.updatePosition();
		syncSelection(buttons, lists);
	}

	@Override
	public final void paint(CanvasRenderer g) {
		drawPanelFrame(g, 0, 0, width, height, -11, 55, 56);
		int offsetX = g.getOffsetX();
		int offsetY = g.getOffsetY();
		renderTo(g, list);
		for (int i = 0; i < lines.length; i++) {
			FontSet.drawTextLevel(FontSet.first, g, lines[i], 8, list.cellSize * i + 5, 0, -1, -16777216);
		}
		paintOrigin(g);
		drawAll(g, buttons, offsetX, offsetY);
		applyOffset(g, offsetX, offsetY);
		list.setDrawOffset(g, -21, -5);
	}

	@Override
	public final void onAreaSelected(Bounds b, int offsetX, int offsetY) {
		switch (b.type) {
		case 2000:
			break;
		case 2001:
			parent.paintOrigin(this);
			break;
		}
	}

	@Override
	public final Vector buildAreas() {
		Vector areas = new Vector();
		// The close button's area is added without the focused or pressed checks used by the other
		// dialogs.
		areas.addElement(lists[0].createEntry(buttons[0].code, this));
		areas.add(list.createEntry(2000, this));
		return areas;
	}
}
