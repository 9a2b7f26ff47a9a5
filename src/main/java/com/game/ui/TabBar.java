package com.game.ui;

import com.app.graphics.CanvasRenderer;
import com.elrarel.keyboard.PixmapUtils;
import com.g.entity.Bounds;
import com.g.entity.Definition;
import com.g.entity.ScrollArea;
import com.g.screen.Entity;
import com.g.screen.Panel;
import com.g.screen.PositionedSprite;
import com.game.text.FontSet;

import java.util.Vector;

/**
 * Horizontal tab strip inside a panel. model.flags is the open tab; only its widgets are in the
 * owner's widgets (and in the owner's page vector, when one is set).
 */
public final class TabBar extends Entity {
	public Definition model;
	public ScrollArea scrollArea;
	private Vector[] items;
	private Vector page;
	private Panel owner;

	public TabBar(Definition model, int x, int y, int width, int height, int tabWidth, Panel owner) {
		setPosition(x, y);
		setSize(width, height);
		this.model = model;
		this.owner = owner;
		this.scrollArea = new ScrollArea((byte) 0, x, y, width, height, tabWidth, model.labels.length);
		this.items = new Vector[model.labels.length];
		for (int i = 0; i < items.length; i++)
			items[i] = new Vector();
	}

	public final void addItem(PositionedSprite item, int tab) {
		items[tab].addElement(item);
	}

	/** The owner's page vector holding this strip; select keeps it in step with the open tab. */
	public final void setItems(Vector page) {
		this.page = page;
	}

	public final void select(int tab) {
		model.flags = tab;
		for (int i = 0; i < items.length; i++)
			for (int k = 0; k < items[i].size(); k++) {
				owner.widgets.removeElement(items[i].elementAt(k));
				if (page != null)
					page.removeElement(items[i].elementAt(k));
			}
		for (int k = 0; k < items[tab].size(); k++) {
			owner.widgets.addElement(items[tab].elementAt(k));
			if (page != null)
				page.addElement(items[tab].elementAt(k));
		}
	}

	public final void update() {
		scrollArea.updatePosition();
	}

	public final void paint(CanvasRenderer g) {
		owner.renderTo(g, scrollArea);
		int w = scrollArea.cellSize - 2;
		for (int i = 0; i < model.labels.length; i++) {
			int x = i * scrollArea.cellSize;
			// The open tab uses sprite 78, the others 76; a touched label moves one pixel.
			PixmapUtils.drawScaledGlyph(g, i == model.flags ? 78 : 76, 0, x, 0, w, height - 4);
			int d = i == scrollArea.touchIndex ? 1 : 0;
			FontSet.drawTextWithStyle(FontSet.second, g, model.labels[i], x + w / 2 + d, (height - 4) / 2 + d, 2, i == model.flags ? -2560 : -1, 0);
		}
		owner.paintOrigin(g);
	}

	public final Bounds getBounds() {
		return scrollArea.createEntry(model.kind, owner);
	}

	public final int getBottom() {
		return posY + height;
	}
}
