/*
 * Shows a titled 240 by 155 text window centred on screen, with a close button. The lines start
 * empty; a LineSplitter on a new thread fills items and replaces list and scrollbar. The scrollbar
 * is a one-cell area laid exactly over the close button: touching it marks the button active, and
 * selecting its area (type 1001) closes the window through parent.paintOrigin. All other touches
 * are ignored.
 */
package com.game.itemmenu;

import com.app.ui.Button;
import com.app.graphics.CanvasRenderer;
import com.g.screen.Panel;
import com.g.screen.SpriteGroup;
import com.game.text.FontSet;
import com.app.GameApp;
import com.g.entity.Bounds;
import com.g.entity.ScrollArea;

import java.util.Vector;

public final class TextViewer extends SpriteGroup {

	private String title;
	ScrollArea list;
	Button button;
	ScrollArea scrollbar;
	Vector items;

	public TextViewer(Panel parent, String text, String title) {
		this.title = title;
		this.setSize(240, 155);
		// The screen centre is converted to parent coordinates. For example, screenWidth 800 with
		// parent.posX 100 gives x = 400 - 120 - 100 = 180.
		this.setPosition(GameApp.getInstance().screenWidth / 2 - this.width / 2 - parent.posX, GameApp.getInstance().screenHeight / 2 - this.height / 2 - parent.posY);
		this.parent = parent;
		this.button = new Button(this.width - 19, 5, "", parent, 1001, 52);
		this.items = new Vector();
		// This is an empty placeholder so update and paint work before the background thread
		// replaces it.
		this.list = new ScrollArea((byte) 1, 5, 30, this.width - 10, 120, 12, this.items.size());
		// One cell exactly covering the close button, used only to track touches on it.
		this.scrollbar = new ScrollArea((byte) 1, this.button.posX, this.button.posY, this.button.width, this.button.height, this.button.height, 1);
		// the text is split into lines on a background thread
		(new Thread(new LineSplitter(this, text))).start();
	}

	@Override
	public final void update() {
		this.list.updatePosition();
		this.scrollbar.updatePosition();
		// The button shows as active only while its area is being touched.
		this.button.active = this.scrollbar.touchIndex != -1;
	}

	@Override
	public final void paint(CanvasRenderer g) {
		int offsetX = g.getOffsetX();
		int offsetY = g.getOffsetY();
		drawPanelFrame(g, 0, 0, this.width, this.height, -11, 55, 56);
		g.setSolidColor(16577687);
		g.drawLine(3, 25, this.width - 3, 1);
		FontSet.drawTextLevel(FontSet.fourth, g, this.title, this.width / 2, 13, 2, -2560, -16777216);
		this.renderTo(g, this.list);

		// The row y step of 12 matches the list cell size, and only visible indexes are drawn.
		for (int i = 0; i < this.items.size(); ++i) {
			if (this.list.isIndexVisible(i)) {
				FontSet.drawText(FontSet.first, g, this.items.elementAt(i).toString(), 5, i * 12 + 6, 0, -1);
			}
		}

		this.paintOrigin(g);
		// The saved offset is restored before moving to the button's position and again after
		// painting it.
		this.applyOffset(g, offsetX, offsetY);
		g.translate(this.button.posX, this.button.posY);
		this.button.paint(g);
		this.applyOffset(g, offsetX, offsetY);
	}

	@Override
	public final void onAreaSelected(Bounds bounds, int offsetX, int offsetY) {
		// Type 1000 (the list and the whole panel) and any unknown type do nothing.
		switch (bounds.type) {
			case 1000:
			default:
				return;
			case 1001:
				this.parent.paintOrigin(this);
				return;
		}
	}

	@Override
	public final Vector buildAreas() {
		Vector areas = new Vector();
		areas.addElement(new Bounds(1000, this.list.posX, this.list.posY, this.list.posX + this.list.width, this.list.posY + this.list.height, this.list, this));
		areas.addElement(new Bounds(1001, this.scrollbar.posX, this.scrollbar.posY, this.scrollbar.posX + this.scrollbar.width, this.scrollbar.posY + this.scrollbar.height, this.scrollbar, this));
		// This full-panel area comes last and carries no scroll area.
		areas.addElement(new Bounds(1000, 0, 0, this.width, this.height, null, this));
		return areas;
	}
}
