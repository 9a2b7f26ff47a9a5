package com.game.ui;

import com.app.ui.Checkbox;
import com.g.entity.Hero;
import com.g.entity.Strings;
import com.g.entity.Unit2;
import com.g.screen.ScreenHost;
import com.game.text.Packet;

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

	public EquipmentScreen(ScreenHost host, String[] labels) {
		super(host, labels);
		instance = this;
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
