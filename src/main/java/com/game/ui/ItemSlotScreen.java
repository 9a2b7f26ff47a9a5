package com.game.ui;

import com.app.GameApp;
import com.app.graphics.CanvasRenderer;
import com.app.ui.Button;
import com.g.entity.Bounds;
import com.g.entity.Effect;
import com.g.entity.GridScrollArea;
import com.g.entity.Hero;
import com.g.entity.ItemStack;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.g.screen.ScreenHost;
import com.game.text.Packet;

import java.util.Vector;

/**
 * Slotting screen: the item in main slot 0 takes one material of each kind; previewItem is the
 * stack the preview is built from (ItemActionMenu 150 to 152).
 */
public final class ItemSlotScreen extends SlotScreen {
	public ItemStack[] mainSlots = new ItemStack[2];
	public ItemStack[] materialSlots = new ItemStack[16];
	public ItemStack previewItem;
	/** Cell picked last: 0 the material grid, 1 the result slot. */
	public int pickedSlot;
	/** Set with effect 114 when the server's result comes in (GameScreen.applyInventoryUpdate). */
	public Effect effect;
	public boolean refresh;
	/** Tab 0: the preview / result slot and the 4x4 material grid. */
	private GridScrollArea[] cells;
	private Button confirmButton;

	public ItemSlotScreen(ScreenHost host, String[] labels) {
		super(host, labels);
		this.cells = new GridScrollArea[2];
		this.cells[0] = new GridScrollArea((byte) 1, 202, this.getRowHeight() + 20, 30, 30, 30, 1, 1);
		this.cells[1] = new GridScrollArea((byte) 1, 14, this.getRowHeight() + 20, 128, 128, 32, 4, 4);
		this.confirmButton = this.addButton(this.width - 70, this.height - 33, Strings.confirmButtonText, this, 0, -8);
		this.addItem(this.confirmButton, 0);
	}

	public ItemSlotScreen(ScreenHost host, Packet packet) {
		this(host, readLabels(packet));
	}

	public final void refreshPreview(ItemStack stack) {
		previewItem = stack;
	}

	@Override
	public void update() {
		super.update();
		if (this.getSelectedIndex() == 0) {
			for (int i = 0; i < this.cells.length; ++i) {
				this.cells[i].updatePosition();
			}
		}
		if (this.effect != null) {
			this.effect.update();
			if (this.effect.isDone()) {
				this.effect = null;
			}
		}
	}

	@Override
	public void paint(CanvasRenderer g) {
		super.paint(g);
		if (this.isPending() || this.getSelectedIndex() != 0) {
			return;
		}
		this.drawEntityLabel(g, this.cells[0].posX, this.cells[0].posY, this.previewItem, this.pickedSlot == 1, Strings.resultItem);
		this.renderTo(g, this.cells[1]);
		for (int y = 0; y < this.cells[1].count; ++y) {
			for (int x = 0; x < this.cells[1].visibleColumns; ++x) {
				int index = y * this.cells[1].visibleColumns + x;
				drawEntityFrame(g, x * this.cells[1].cellSize, y * this.cells[1].cellSize, this.materialSlots[index], this.pickedSlot == 0 && index == this.cells[1].hoverIndex);
			}
		}
		this.paintOrigin(g);
		if (this.effect != null) {
			this.effect.renderAt(g, this.cells[0].posX + this.cells[0].cellSize / 2, this.cells[0].posY + this.cells[0].cellSize / 2);
		}
	}

	@Override
	public Vector buildAreas() {
		Vector areas = super.buildAreas();
		if (this.getSelectedIndex() == 0) {
			for (int i = 0; i < this.cells.length; ++i) {
				areas.addElement(this.cells[i].createEntry(5011 + i, this));
			}
		}
		return areas;
	}

	@Override
	public void onAreaSelected(Bounds area, int x, int y) {
		super.onAreaSelected(area, x, y);
		if (this.getSelectedIndex() != 0) {
			return;
		}
		switch (area.type) {
		case 0:
			this.confirm(true);
			break;
		case 2001:
			this.confirm(false);
			break;
		case 5011:
			this.pickedSlot = 1;
			this.selected = placeCardFromCell(area, this, this.previewItem);
			break;
		case 5012:
			// the item menu's remove and preview buttons show for the material grid (0)
			this.pickedSlot = 0;
			if (area.owner.hoverIndex >= 0) {
				this.selected = placeCardFromCell(area, this, this.materialSlots[area.owner.hoverIndex]);
			}
			break;
		}
	}

	/**
	 * Sends the materials: [byte n, n x (byte container, short slot)], wrapped as the window's
	 * own number (91); the server answers with S56.
	 */
	private void confirm(boolean ask) {
		try {
			int count = 0;
			for (int i = 0; i < this.materialSlots.length; ++i) {
				if (this.materialSlots[i] != null) {
					++count;
				}
			}
			if (count == 0) {
				GameApp.getInstance().getScreenHost().showBannerLevel(Strings.noMaterialsMessage, -65536);
				return;
			}
			if (ask) {
				GameApp.getInstance().getScreenHost().showChoice(Strings.menuConfirmMessage, 2001, this);
				return;
			}
			Packet packet = Packet.newPacketC((byte) 91);
			packet.writeByte(count);
			for (int i = 0; i < this.materialSlots.length; ++i) {
				if (this.materialSlots[i] != null) {
					packet.writeByte(this.materialSlots[i].tradeLimit);
					packet.writeShort(this.materialSlots[i].sortKey);
				}
			}
			packet.send();
		} catch (Exception e) {
			Util.logError();
		}
	}

	/** Closing gives the placed materials back to the hero's arrays they came from. */
	@Override
	public void onStart() {
		super.onStart();
		for (int i = 0; i < this.materialSlots.length; ++i) {
			if (this.materialSlots[i] != null) {
				Hero.getInstance().getEquipSlots(this.materialSlots[i].tradeLimit)[this.materialSlots[i].sortKey] = this.materialSlots[i];
				this.materialSlots[i] = null;
			}
		}
	}
}
