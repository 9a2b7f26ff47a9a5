/*
 * Shows a wrapped message in a scrolling area with a close button and a confirm button. Confirm
 * hands the dialog to parent.paintOrigin and then calls onConfirm on the parent. When p is true,
 * the confirm button is focused, so buildAreas gives it no touch area, and the dialog is 18 px
 * shorter.
 */
package com.game.itemmenu;

import com.app.ui.Button;
import com.app.graphics.CanvasRenderer;
import com.g.screen.Panel;
import com.g.screen.SpriteGroup;
import com.game.text.FontSet;
import com.g.entity.Bounds;
import com.g.entity.ScrollArea;
import com.g.entity.Strings;
import com.game.ui.DialogHostPanel;

import java.util.Vector;

public final class TextDialog extends SpriteGroup {

	private ScrollArea list;
	private ScrollArea[] lists;
	private Button[] buttons = new Button[2];
	private String[] lines;

	public TextDialog(int x, int y, int w, Panel parent, String msg, boolean p) {
		this.parent = parent;
		setPosition(x, y);
		lines = FontSet.wrapToArray(FontSet.first, msg, w - 20);
		int h = (lines.length <= (byte) 10 ? lines.length : 10) * 13;
		// For example, 4 lines give h = 52, so the height is 62 when p is true and 80 otherwise.
		setSize(w, p ? h + 10 : h + 28);
		buttons[0] = new Button(w - 17, 3, "", parent, 2001, 52);
		// The confirm button is placed from height, so setSize must come first.
		buttons[1] = new Button(w - 55, height - 26, Strings.confirmButtonLabel, parent, 3001, 7);
		buttons[1].setSize(50, 20);
		buttons[1].setFocused(p);
		lists = createTabs(buttons);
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
	}

	@Override
	public final void onAreaSelected(Bounds b, int offsetX, int offsetY) {
		switch (b.type) {
		case 3001:
			// The parent must be a DialogHostPanel, or the cast throws ClassCastException. It is
			// handed the dialog before onConfirm runs.
			parent.paintOrigin(this);
			((DialogHostPanel) parent).onConfirm();
			break;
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
		for (int i = 0; i < buttons.length; i++) {
			// Focused or pressed buttons get no area, which is how p keeps confirm from being
			// tapped.
			if (buttons[i] != null && !buttons[i].focused && !buttons[i].pressed) {
				areas.addElement(lists[i].createEntry(buttons[i].code, this));
			}
		}
		areas.add(list.createEntry(2000, this));
		areas.addElement(new Bounds(1011, 0, 0, width, height, list, this));
		return areas;
	}
}
