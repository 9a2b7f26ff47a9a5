/*
 * Shows a wrapped message in a scrolling area, with a close button and, when s is true, two choice
 * buttons. Touch areas come from buildAreas, and onAreaSelected dispatches on their type codes. A
 * choice that is not pressed calls EquipmentScreen first and then hands the dialog to
 * parent.paintOrigin, the same call the close button makes.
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
import com.game.ui.EquipmentScreen;

import java.util.Vector;

/**
 * Dialog with a close button and two choice buttons that report to EquipmentScreen. When s is false,
 * only close is kept.
 */
public final class ConfirmDialog extends SpriteGroup {

	private ScrollArea list;
	private ScrollArea[] lists;
	private Button[] buttons = new Button[3];
	private String[] lines;

	public ConfirmDialog(int x, int y, int w, Panel parent, String msg, boolean p, boolean p2, boolean s) {
		this.parent = parent;
		setPosition(x, y);
		lines = FontSet.wrapToArray(FontSet.first, msg, w - 20);
		// At most 10 lines count toward the height, at 13 px each. For example, 4 lines give h =
		// 52, and the size becomes max(52 + 10, 100) = 100.
		int h = (lines.length <= (byte) 10 ? lines.length : 10) * 13;
		setSize(w, h + 10 < 100 ? 100 : h + 10);
		buttons[0] = new Button(w - 17, 3, "", parent, 2001, 52);
		// The choice buttons are placed from height, so setSize must run before they are built.
		buttons[1] = new Button(w - 45, height - 26, Strings.primaryButtonLabel, parent, 3001, 7);
		buttons[1].setSize(40, 20);
		buttons[1].setPressed(p2);
		buttons[2] = new Button(w - 90, height - 26, Strings.secondaryButtonLabel, parent, 3000, 7);
		buttons[2].setSize(40, 20);
		buttons[2].setPressed(p);
		// createTabs runs while all three buttons exist, so lists keeps one entry per slot even
		// after the choices are dropped below.
		lists = createTabs(buttons);
		list = new ScrollArea((byte) 1, 0, 5, w, h - 26, 13, lines.length);
		// Without choices, both choice slots are nulled and the 26 px button row is cut from the
		// height.
		if (!s) {
			buttons[1] = null;
			buttons[2] = null;
			setSize(w, height - 26);
		}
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
		applyOffset(g, offsetX, offsetY);
		list.setDrawOffset(g, -21, 0);
		drawAll(g, buttons, offsetX, offsetY);
	}

	@Override
	public final void onAreaSelected(Bounds b, int offsetX, int offsetY) {
		switch (b.type) {
		case 3001:
			// A pressed choice button ignores the touch, so nothing is reported and the dialog
			// stays open.
			if (buttons[1].pressed)
				break;
			EquipmentScreen.getInstance().onPrimaryChoice();
			parent.paintOrigin(this);
			break;
		case 3000:
			if (buttons[2].pressed)
				break;
			EquipmentScreen.getInstance().onSecondaryChoice();
			parent.paintOrigin(this);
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
			// Null slots and buttons that are focused or pressed get no touch area.
			if (buttons[i] != null && !buttons[i].focused && !buttons[i].pressed) {
				areas.addElement(lists[i].createEntry(buttons[i].code, this));
			}
		}
		areas.add(list.createEntry(2000, this));
		areas.addElement(new Bounds(1011, 0, 0, width, height, list, this));
		return areas;
	}
}
