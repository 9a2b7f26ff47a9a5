/*
 * Workbench window: tab 0 shows the main item cell, the result cell and a 4x4 material grid, each
 * a GridScrollArea that is registered as a clickable area only while tab 0 is open. Clicking a
 * cell records it in pickedSlot, moves the highlight there and opens the item card for that slot's
 * stack. The confirm button goes straight to commit, which sends the main item and every placed
 * material and then empties those slots. onStart returns whatever is still placed to the hero.
 */
package com.game.ui;

import com.app.GameApp;
import com.app.graphics.CanvasRenderer;
import com.app.ui.Button;
import com.g.entity.Bounds;
import com.g.entity.GridScrollArea;
import com.g.entity.Hero;
import com.g.entity.ItemStack;
import com.g.entity.ScrollArea;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.g.screen.ScreenHost;
import com.game.text.FontSet;
import com.game.text.Packet;

import java.util.Vector;

/**
 * Workbench: item type 13 goes to the main slot, other items are materials (ItemActionMenu 118/119).
 * Confirm sends the placed items, main slot first: [byte n, n x (byte container, short slot)], wrapped
 * as the window's own number (83); the server's answer (S60) puts the result into the hero's items.
 */
public final class WorkbenchScreen extends SlotScreen {
	/** Slot 0 holds the equippable item; the rest of the items go to the material slots. */
	public ItemStack[] mainSlots = new ItemStack[2];
	/**
	 * With 4 columns the grid index runs 0 to 15, one slot per cell.
	 */
	public ItemStack[] materialSlots = new ItemStack[16];
	/** Cell picked last: 1 main slot, 2 material grid, 0 the result slot or none. */
	public int pickedSlot;

	/**
	 * Index 0 is the main item, 1 the result, 2 the material grid; buildAreas maps them to area
	 * types 1001 to 1003.
	 */
	private GridScrollArea[] cells;
	private Button confirmButton;

	public WorkbenchScreen(ScreenHost host, String[] labels) {
		super(host, labels);
		this.cells = new GridScrollArea[3];
		this.cells[0] = new GridScrollArea((byte) 1, 162, this.getRowHeight() + 20, 30, 30, 30, 1, 1);
		this.cells[1] = new GridScrollArea((byte) 1, 242, this.getRowHeight() + 20, 30, 30, 30, 1, 1);
		this.cells[2] = new GridScrollArea((byte) 1, 14, this.getRowHeight() + 20, 128, 128, 32, 4, 4);
		this.confirmButton = this.addButton(this.width - 70, this.height - 33, Strings.confirmLabel, this, 0, -8);
		this.addItem(this.confirmButton, 0);
	}

	/**
	 * Clears the hover index of all three cells before setting the picked one, so only one cell
	 * shows a highlight at a time.
	 */
	private void selectCell(ScrollArea cell, int index) {
		for (int i = 0; i < this.cells.length; ++i) {
			this.cells[i].hoverIndex = -1;
		}
		cell.hoverIndex = index;
	}

	private void commit() {
		try {
			if (this.mainSlots[0] == null) {
				GameApp.getInstance().getScreenHost().showBannerLevel(Strings.missingItemMessage, -65536);
				return;
			}
			// Starts at 1 to count the main item: a main item plus 3 materials writes n = 4, then
			// four (byte, short) pairs, 13 bytes in all.
			int count = 1;
			for (int i = 0; i < this.materialSlots.length; ++i) {
				if (this.materialSlots[i] != null) {
					++count;
				}
			}
			Packet packet = Packet.newPacketC((byte) 83);
			packet.writeByte(count);
			packet.writeByte(this.mainSlots[0].tradeLimit);
			packet.writeShort(this.mainSlots[0].sortKey);
			for (int i = 0; i < this.materialSlots.length; ++i) {
				if (this.materialSlots[i] != null) {
					packet.writeByte(this.materialSlots[i].tradeLimit);
					packet.writeShort(this.materialSlots[i].sortKey);
				}
			}
			packet.send();
			// The placed items now belong to the server, whose answer returns the result.
			this.mainSlots[0] = null;
			for (int i = 0; i < this.materialSlots.length; ++i) {
				this.materialSlots[i] = null;
			}
		} catch (Exception e) {
			Util.logError();
		}
	}

	@Override
	public final void update() {
		super.update();
		// The cells scroll only while tab 0 is shown.
		if (this.getSelectedIndex() == 0) {
			for (int i = 0; i < this.cells.length; ++i) {
				this.cells[i].updatePosition();
			}
		}
	}

	@Override
	public final void paint(CanvasRenderer renderer) {
		super.paint(renderer);
		// Nothing past the frame is drawn while pending, and the cells and grid show only on tab
		// 0.
		if (this.isPending()) {
			return;
		}
		if (this.getSelectedIndex() == 0) {
			FontSet.drawTextLevel(FontSet.first, renderer, Strings.materialLabel, 14, this.getRowHeight() + 9, 0, -10831436, -16777216);
			this.drawEntityLabel(renderer, this.cells[0].posX, this.cells[0].posY, this.mainSlots[0], this.cells[0].hoverIndex >= 0, Strings.itemLabel);
			this.drawEntityLabel(renderer, this.cells[1].posX, this.cells[1].posY, this.mainSlots[1], this.cells[1].hoverIndex >= 0, Strings.resultLabel);
			this.renderTo(renderer, this.cells[2]);
			// Grid cells are drawn at col * cellSize, row * cellSize from the origin renderTo sets
			// for the grid, which paintOrigin restores; row 2, col 3 is material index 11.
			for (int row = 0; row < this.cells[2].count; ++row) {
				for (int col = 0; col < this.cells[2].visibleColumns; ++col) {
					int index = this.cells[2].visibleColumns * row + col;
					this.drawAvatarLabel(renderer, col * this.cells[2].cellSize, row * this.cells[2].cellSize, this.materialSlots[index], index == this.cells[2].hoverIndex, "");
				}
			}
			this.paintOrigin(renderer);
		}
	}

	@Override
	public final void onAreaSelected(Bounds area, int x, int y) {
		super.onAreaSelected(area, x, y);
		if (this.getSelectedIndex() == 0) {
			switch (area.type) {
				case 0:
					// The confirm button (area type 0) calls commit with no confirm dialog in
					// between.
					this.commit();
					break;
				case 1001:
					this.pickedSlot = 1;
					this.selectCell(area.owner, area.owner.hoverIndex);
					this.selected = this.placeCardFromCell(area, this, this.mainSlots[0]);
					// While the main slot is still empty, clicking it switches to the tab
					// getLastIndex returns.
					if (this.mainSlots[0] == null) {
						this.selectTab(this.getLastIndex());
					}
					break;
				case 1002:
					this.pickedSlot = 0;
					this.selectCell(area.owner, area.owner.hoverIndex);
					this.selected = this.placeCardFromCell(area, this, this.mainSlots[1]);
					break;
				case 1003:
					this.pickedSlot = 2;
					this.selectCell(area.owner, area.owner.hoverIndex);
					this.selected = this.placeCardFromCell(area, this, this.materialSlots[area.owner.hoverIndex]);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public final Vector buildAreas() {
		Vector list = super.buildAreas();
		// Areas are added only on tab 0, so clicks on other tabs never reach the cell cases.
		if (this.getSelectedIndex() == 0) {
			for (int i = 0; i < this.cells.length; ++i) {
				list.addElement(this.cells[i].createEntry(i + 1001, this));
			}
		}
		return list;
	}

	@Override
	public final void onStart() {
		super.onStart();
		// Placed items go back where they came from, once.
		if (this.mainSlots[0] != null) {
			// The main item goes back into the equip array picked by its tradeLimit, at index
			// sortKey; materials go to inventory[sortKey].
			Hero.getInstance().getEquipSlots(this.mainSlots[0].tradeLimit)[this.mainSlots[0].sortKey] = this.mainSlots[0];
			this.mainSlots[0] = null;
		}
		for (int i = 0; i < this.materialSlots.length; ++i) {
			if (this.materialSlots[i] != null) {
				Hero.getInstance().inventory[this.materialSlots[i].sortKey] = this.materialSlots[i];
				this.materialSlots[i] = null;
			}
		}
	}
}
