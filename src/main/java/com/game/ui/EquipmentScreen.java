package com.game.ui;

import com.app.GameApp;
import com.app.graphics.CanvasRenderer;
import com.app.ui.Checkbox;
import com.g.entity.Bounds;
import com.g.entity.GridScrollArea;
import com.g.entity.Hero;
import com.g.entity.ItemStack;
import com.g.entity.Strings;
import com.g.entity.Unit2;
import com.g.entity.Util;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.game.text.Packet;

import java.util.Vector;

/**
 * Equipment of a hero: slotType 0 is the equipped set, 1 the secondary set; on tab 0 the item
 * menu offers apply (ItemActionMenu 105/128) and counts the set bonuses of hero.
 */
public final class EquipmentScreen extends InventoryScreen {
	public Hero hero = Hero.getInstance();
	public int slotType;
	// the shown hero's skills (GameScreen's menuItems, or another player's)
	public Unit2[] mapItems;
	// cleared when the hero's items change; update() then takes them again
	public boolean loaded = true;
	/** Shown as the server sets them: the slot list (message -109) and the hidden costume (-58). */
	public Checkbox slotsList;
	public Checkbox hideToggle;
	private static EquipmentScreen instance;
	/** The 16 equip slots of the shown set on tab 0, four to a row, slot = row * 4 + column. */
	private GridScrollArea grid;

	public EquipmentScreen(ScreenHost host, String[] labels) {
		super(host, labels);
		instance = this;
		this.grid = new GridScrollArea((byte) 1, this.width - 135, this.getRowHeight() + 3, 128, 128, 32, 4, 4);
	}

	/** The character screen of a hero: the equipment tab, then the inventory. */
	public EquipmentScreen(ScreenHost host, Hero hero, Unit2[] skills) {
		this(host, new String[] {Strings.infoTitles[2]});
		this.hero = hero;
		this.mapItems = skills;
		this.slotsList = new Checkbox(10, this.height - 60, Strings.slotListLabel, this, 0);
		this.hideToggle = new Checkbox(10, this.height - 42, Strings.hideCostumeLabel, this, 0);
		this.hideToggle.setToggled(hero.altWeapon);
		this.paint(this.slotsList);
		this.paint(this.hideToggle);
		// both belong to the equipment tab
		this.addItem(this.slotsList, 0);
		this.addItem(this.hideToggle, 0);
	}

	/** The set shown on tab 0: the equipped pieces, or the secondary set. */
	private ItemStack[] shownSlots() {
		return this.slotType == 0 ? this.hero.equipped : this.hero.secondaryEquip;
	}

	@Override
	public void paint(CanvasRenderer g) {
		super.paint(g);
		if (this.isPending() || this.getSelectedIndex() != 0) {
			return;
		}
		ItemStack[] slots = this.shownSlots();
		this.renderTo(g, this.grid);
		for (int a = 0; a < this.grid.count; ++a) {
			for (int b = 0; b < this.grid.visibleColumns; ++b) {
				if (this.grid.isIndexVisible(a)) {
					drawEntityFrame(g, this.grid.cellSize * b, this.grid.cellSize * a, slots[this.grid.visibleColumns * a + b], this.grid.visibleColumns * a + b == this.grid.hoverIndex);
				}
			}
		}
		// the hero wearing the shown set, left of the slots
		this.paintOrigin(g);
		this.applyOffset(g, this.posX, this.posY);
		try {
			this.hero.drawVisuals(g, 80, 120, this.hero.buildRenderList(slots), (GameApp.getInstance().frameCount / 8) % 2, this.hero.frame, false);
			this.hero.drawNameLabel(g, 80, 68, 2);
		} catch (Exception e) {
			Util.logError();
		}
	}

	@Override
	public Vector buildAreas() {
		Vector areas = super.buildAreas();
		if (this.getSelectedIndex() == 0) {
			areas.addElement(this.grid.createEntry(5010, this));
		}
		return areas;
	}

	@Override
	public void onAreaSelected(Bounds area, int index, int event) {
		super.onAreaSelected(area, index, event);
		// an equipped piece opens the item menu, whose apply button takes it off
		if (this.getSelectedIndex() == 0 && area.type == 5010 && area.owner.hoverIndex >= 0) {
			this.selected = placeCardFromCell(area, this, this.shownSlots()[area.owner.hoverIndex]);
		}
	}

	/** The two checkboxes ask the server to change the setting; it answers with -109 / -58. */
	@Override
	public void dispatchEvent(int eventId, Object src, Panel2 target) {
		if (target != this.slotsList && target != this.hideToggle) {
			super.dispatchEvent(eventId, src, target);
			return;
		}
		try {
			Packet packet = Packet.newPacketC((byte) (target == this.slotsList ? -109 : -58));
			packet.writeBoolean(((Boolean) src).booleanValue());
			packet.send();
		} catch (Exception e) {
			Util.logError();
		}
	}

	public final void onNpcPacket(Packet packet) {
		this.reload();
	}

	public final void onNpcReply(Packet packet) {
		this.reload();
	}

	/** The confirm dialog's first choice shows the equipped set, the second the secondary set. */
	public final void onPrimaryChoice() {
		this.slotType = 0;
		this.reload();
	}

	public final void onSecondaryChoice() {
		this.slotType = 1;
		this.reload();
	}

	@Override
	public void update() {
		if (!this.loaded) {
			this.loaded = true;
			this.refreshItems();
		}
		super.update();
		if (this.getSelectedIndex() == 0) {
			this.grid.updatePosition();
		}
	}

	/** Takes the items again and redraws the shown tab. */
	public final void reload() {
		this.loaded = false;
		this.selectTab(this.getSelectedIndex());
	}

	/** The last character screen built. */
	public static EquipmentScreen getInstance() {
		return instance;
	}
}
