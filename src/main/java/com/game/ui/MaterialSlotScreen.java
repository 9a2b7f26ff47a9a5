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
import com.game.text.FontSet;
import com.game.text.Packet;
import com.game.text.TileCache;

import java.util.Vector;

/**
 * The material windows (BagScreen, ChestScreen, Group, VaultScreen): equippable items take the main
 * slot, others the material slots; each confirms under its own window number.
 */
public abstract class MaterialSlotScreen extends SlotScreen {
	/** Slot 0 holds the equippable item; the rest of the items go to the material slots. */
	public ItemStack[] mainSlots = new ItemStack[2];
	public ItemStack[] materialSlots = new ItemStack[16];
	/** Cell picked last: 1 the main slot, 2 the material grid, 0 the result slot. */
	public int pickedSlot;
	/** Result shown after the server's answer (GameScreen): effect 114 over the slots, a countdown, the done flag. */
	public Effect effect;
	public int cost;
	public boolean confirmed;

	/** Tab 0: the main slot, the result slot and the 4x4 material grid, laid out as the fusion window's. */
	private GridScrollArea[] cells;
	private Button confirmButton;
	/** The window's own number, which wraps its confirm. */
	private final byte window;

	protected MaterialSlotScreen(ScreenHost host, String[] labels, int window) {
		super(host, labels);
		this.window = (byte) window;
		this.cells = new GridScrollArea[3];
		this.cells[0] = new GridScrollArea((byte) 1, 162, this.getRowHeight() + 20, 30, 30, 30, 1, 1);
		this.cells[1] = new GridScrollArea((byte) 1, 242, this.getRowHeight() + 20, 30, 30, 30, 1, 1);
		this.cells[2] = new GridScrollArea((byte) 1, 14, this.getRowHeight() + 20, 128, 128, 32, 4, 4);
		this.confirmButton = this.addButton(this.width - 70, this.height - 33, Strings.confirmButtonText, this, 0, -8);
		this.addItem(this.confirmButton, 0);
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
		this.drawEntityLabel(g, this.cells[0].posX, this.cells[0].posY, this.mainSlots[0], this.pickedSlot == 1, Strings.baseItem);
		this.drawEntityLabel(g, this.cells[1].posX, this.cells[1].posY, this.mainSlots[1], this.pickedSlot == 0 && this.cells[1].hoverIndex >= 0, Strings.resultItem);
		TileCache.drawEffect(g, 95, 0, 210 - GameApp.getInstance().frameCount / 3 % 3, this.getRowHeight() + 25, 20);
		if (this.cost > 0) {
			FontSet.drawTextLevel(FontSet.first, g, "- " + Util.formatNumber(this.cost), 150, this.getRowHeight() + 60, 0, -2560, -16777216);
		}
		this.renderTo(g, this.cells[2]);
		for (int y = 0; y < this.cells[2].count; ++y) {
			for (int x = 0; x < this.cells[2].visibleColumns; ++x) {
				int index = y * this.cells[2].visibleColumns + x;
				drawEntityFrame(g, x * this.cells[2].cellSize, y * this.cells[2].cellSize, this.materialSlots[index], this.pickedSlot == 2 && index == this.cells[2].hoverIndex);
			}
		}
		this.paintOrigin(g);
		if (this.effect != null) {
			this.effect.renderAt(g, this.cells[1].posX + this.cells[1].cellSize / 2, this.cells[1].posY + this.cells[1].cellSize / 2);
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
		case 5012:
		case 5013:
			// the item menu's remove button shows for the main slot (1) and the materials (2)
			this.pickedSlot = area.type == 5011 ? 1 : area.type == 5013 ? 2 : 0;
			ItemStack stack = area.type == 5013 ? (area.owner.hoverIndex >= 0 ? this.materialSlots[area.owner.hoverIndex] : null) : this.mainSlots[area.type - 5011];
			this.selected = placeCardFromCell(area, this, stack);
			break;
		}
	}

	/**
	 * Sends the main item and the materials: [byte container, short slot, byte n, n x short
	 * inventory slot], wrapped as the window's own number; the server answers with S60 (chest) or S100.
	 */
	private void confirm(boolean ask) {
		try {
			if (this.mainSlots[0] == null) {
				GameApp.getInstance().getScreenHost().showBannerLevel(Strings.noMaterialsMessage, -65536);
				return;
			}
			if (ask) {
				GameApp.getInstance().getScreenHost().showChoice(Strings.menuConfirmMessage, 2001, this);
				return;
			}
			Packet packet = Packet.newPacketC(this.window);
			packet.writeByte(this.mainSlots[0].tradeLimit);
			packet.writeShort(this.mainSlots[0].sortKey);
			int count = 0;
			for (int i = 0; i < this.materialSlots.length; ++i) {
				if (this.materialSlots[i] != null) {
					++count;
				}
			}
			packet.writeByte(count);
			for (int i = 0; i < this.materialSlots.length; ++i) {
				if (this.materialSlots[i] != null) {
					packet.writeShort(this.materialSlots[i].sortKey);
				}
			}
			packet.send();
		} catch (Exception e) {
			Util.logError();
		}
	}

	/** Closing gives the placed items back to the hero's arrays they came from. */
	@Override
	public void onStart() {
		super.onStart();
		if (this.mainSlots[0] != null) {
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
