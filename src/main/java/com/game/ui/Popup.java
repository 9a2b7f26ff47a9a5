/*
 * Offer list window that reads its own rows from a packet and rebuilds its scroll list; drawing,
 * the row menu and the row actions go through Sound's static helpers, so it looks and behaves like
 * Sound.
 */
package com.game.ui;

import com.app.graphics.CanvasRenderer;
import com.g.entity.Bounds;
import com.g.entity.ScrollArea;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;
import com.game.text.Packet;

import java.io.IOException;
import java.util.Vector;

/**
 * Offer list GameScreen.openDialog opens; message -55 refreshes it while it is on top. Drawn and
 * handled like Sound.
 */
public final class Popup extends SimpleScreen {
	public Offer[] offers = new Offer[0];
	private ScrollArea list;

	public Popup(ScreenHost host) {
		this.content = host;
		positionPage(316, 213);
		ready = false;
		rebuild();
	}

	/** Fixes the row count: call it after replacing offers. */
	public final void rebuild() {
		// Rows are 18 pixels high in a 144-pixel view, so 8 show at once; the row count is fixed
		// here, so offers must be set before this runs.
		list = new ScrollArea((byte) 1, 4, getRowHeight() + 28, width - 8, 144, 18, offers.length);
	}

	/** New rows in openDialog's layout. */
	public final void handlePacket(Packet p) throws IOException {
		p.readFlag();
		// The row count is an unsigned byte, 0 to 255; each row skips one byte before its name,
		// and percentText is left unset.
		Offer[] items = new Offer[p.readUnsignedByte()];
		for (int i = 0; i < items.length; i++) {
			items[i] = new Offer();
			p.readByte();
			items[i].name = p.readString();
			items[i].level = p.readShort();
			items[i].cost = p.readUnsignedShort();
			items[i].quantity = p.readByte();
			items[i].description = p.readString();
		}
		// The whole array is replaced and rebuild runs, so the list's count matches the new rows.
		offers = items;
		rebuild();
	}

	@Override
	public final void update() {
		list.updatePosition();
	}

	@Override
	public final void handleKey(int key) {}

	@Override
	public final void dispatchEvent(int id, Object data, Panel2 sender) {
		Sound.nameAction(id, offers, data);
	}

	@Override
	public final void paint(CanvasRenderer g) {
		Sound.paintList(this, g, list, offers);
	}

	@Override
	public final void onAreaSelected(Bounds area, int x, int y) {
		// Only a hovered row of the list area (type 1003, added in buildAreas) opens the name
		// menu.
		if (area.type == 1003 && area.owner.hoverIndex >= 0) {
			selected = Sound.nameMenu(this, area, x, y);
		}
	}

	@Override
	public final Vector buildAreas() {
		Vector areas = super.buildAreas();
		areas.addElement(list.createEntry(1003, this));
		return areas;
	}
}
