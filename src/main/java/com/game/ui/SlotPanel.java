/*
 * Shows four items read from a server packet in a row of cells, each given a fixed charges value
 * by its position. Choosing a cell highlights it and opens a card for a copy of that item with
 * charges cleared. The bottom button returns to the menu and restarts the app. buildAreas supplies
 * one area per cell, carrying the cell index as data, plus a background area.
 */
package com.game.ui;

import com.g.entity.Bounds;
import com.g.entity.FollowScrollArea;
import com.g.entity.ItemStack;
import com.g.entity.ScrollArea;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;
import com.app.GameApp;
import com.app.graphics.CanvasRenderer;
import com.game.screen.GameScreen;
import com.game.text.Packet;
import com.game.text.TileCache;

import java.util.Vector;

public final class SlotPanel extends SimpleScreen {
	private ScrollArea[] slots;
	/**
	 * Filled in packet order; each index matches its slot cell.
	 */
	private ItemStack[] items;
	/**
	 * Index of the highlighted cell, or -1 for none; reset on every selection.
	 */
	private int selected2;
	
	public SlotPanel(final ScreenHost host, final Packet packet) {
		super();
		this.slots = new ScrollArea[4];
		this.items = new ItemStack[4];
		this.selected2 = -1;
		this.content = host;
		this.layer = 2;
		this.positionPage(269, 170);
		this.recenterPage();
		this.createPage().setPosition(this.width - 22, 20);
		// Button id 1000 triggers the return and restart in onAreaSelected.
		this.addButton(this.width / 2 - 33, this.height - 33, "", this, 1000, 672);
		this.background = new FollowScrollArea((byte)0, 0, 0, this.width, this.height, 1, 1);
		this.background.setTarget(this);
		for (int i = 0; i < this.slots.length; ++i) {
			// Cells are 34 pixels apart from x 20, giving 20, 54, 88 and 122, all at y 100.
			this.slots[i] = new ScrollArea((byte)1, 20 + i * 34, 100, 30, 30, 1, 1);
		}
		try {
			for (int j = 0; j < this.items.length; ++j) {
				(this.items[j] = new ItemStack()).read(packet);
				// Indexes 0 to 3 get charges 8, 12, 14 and 16.
				switch (j) {
				case 0: {
					final ItemStack itemStack = this.items[j];
					itemStack.charges = 8;
					continue;
				}
				case 1: {
					final ItemStack itemStack2 = this.items[j];
					itemStack2.charges = 12;
					continue;
				}
				case 2: {
					final ItemStack itemStack3 = this.items[j];
					itemStack3.charges = 14;
					continue;
				}
				case 3: {
					final ItemStack itemStack4 = this.items[j];
					itemStack4.charges = 16;
					continue;
				}
				}
			}
		}
		catch (final Exception ex) {}
	}
	
	@Override
	public final void update() {
		for (int i = 0; i < this.slots.length; ++i) {
			this.slots[i].updatePosition();
		}
	}
	
	@Override
	public final void handleKey(final int key) {
	}
	
	@Override
	public final void dispatchEvent(final int event, final Object data, final Panel2 src) {
	}
	
	@Override
	public final void paint(final CanvasRenderer g) {
		TileCache.drawEffect(g, 671, 0, 0, 0, 20);
		for (int i = 0; i < this.slots.length; ++i) {
			// selected2 picks the one cell drawn highlighted.
			this.drawAvatar(g, this.slots[i].posX, this.slots[i].posY, this.items[i], this.selected2 == i);
		}
	}
	
	@Override
	public final void onAreaSelected(final Bounds bounds, final int px, final int py) {
		this.selected2 = -1;
		super.onAreaSelected(bounds, px, py);
		switch (bounds.type) {
		case 1000: {
			this.returnToMenu();
			GameScreen.getInstance();
			GameApp.restart();
			return;
		}
		case 300: {
			// bounds.data is the Integer index added in buildAreas.
			this.selected2 = (int)bounds.data;
			// The card shows a copy with charges 0, so the stored item keeps its preset value; the
			// card is placed 32 pixels right of the cell.
			final ItemStack item = this.items[this.selected2].copy();
			item.charges = 0;
			this.selected = placeCard(this, this.slots[this.selected2].posX + 32, this.slots[this.selected2].posY, 30, item);
		}
		}
	}
	
	@Override
	public final Vector buildAreas() {
		final Vector areas = new Vector();
		for (int i = 0; i < this.slots.length; ++i) {
			final ScrollArea slot = this.slots[i];
			final Integer n = i;
			areas.addElement(new Bounds(300, slot.posX, slot.posY, slot.posX + slot.width, slot.posY + slot.height, slot, this, n));
		}
		// The background area comes after the cells and has type -9999.
		areas.addElement(this.background.createEntry(-9999, this));
		return areas;
	}
}
