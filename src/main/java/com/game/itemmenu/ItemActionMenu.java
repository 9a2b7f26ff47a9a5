/*
 * Shows one item stack in a popup with a header of name and upgrade stars, scrolling text lines of
 * requirements, prices and effects, and a row of action buttons chosen by the parent panel's type,
 * tab and mode. init builds the buttons and text once. update animates the stars and places the
 * tutorial cursor, paint draws everything, and buildAreas turns the buttons into touch areas. A
 * tapped code comes back to onAreaSelected, which sends a packet, opens a screen or dialog, or
 * moves the stack between the hero's arrays and the parent's slot arrays. Dialogs opened with this
 * menu as listener report back through codes 2000 and up.
 */
package com.game.itemmenu;

import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.Packet;
import com.game.text.Canvas;
import com.game.text.TileCache;
import com.g.entity.Attribute;
import com.g.entity.Bounds;
import com.g.entity.Hero;
import com.g.entity.ItemStack;
import com.g.entity.Notice;
import com.g.entity.ScrollArea;
import com.g.entity.Skill;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.app.graphics.CanvasRenderer;
import com.g.screen.Panel;
import com.g.screen.SpriteGroup;
import com.g.screen.TabScreen;
import com.app.ui.Button;
import com.game.screen.GameScreen;
import com.game.ui.Anim;
import com.game.ui.OfferDialog;
import com.game.ui.BagScreen;
import com.game.ui.CharacterScreen;
import com.game.ui.ChestScreen;
import com.game.ui.CountDialog;
import com.game.ui.DeckScreen;
import com.game.ui.DeployScreen;
import com.game.ui.UnitGridScreen;
import com.game.ui.EquipmentScreen;
import com.game.ui.ExchangeScreen;
import com.game.ui.ForgeWindow;
import com.game.ui.FusionWindow;
import com.game.ui.Group;
import com.game.ui.InventoryPanel;
import com.game.ui.ItemGridPanel;
import com.game.ui.ItemRow;
import com.game.ui.ItemScreen;
import com.game.ui.ItemShopPanel;
import com.game.ui.ItemSlotScreen;
import com.game.ui.InventoryScreen;
import com.game.ui.ItemListScreen;
import com.game.ui.Mails;
import com.game.ui.MissionScreen;
import com.game.ui.Popup;
import com.game.ui.ProductionPanel;
import com.game.ui.QuantityDialog;
import com.game.ui.RankingScreen;
import com.game.ui.ReforgeWindow;
import com.game.ui.SalvageWindow;
import com.game.ui.SellOptions;
import com.game.ui.SettingsScreen3;
import com.game.ui.SlotPanel;
import com.game.ui.Sound;
import com.game.ui.StashScreen;
import com.game.ui.StoragePanel;
import com.game.ui.TradeScreen;
import com.game.ui.UpgradeScreen;
import com.game.ui.VaultScreen;
import com.game.ui.WorkbenchScreen;

import java.util.Vector;

/**
 * Each add or remove action casts parent to the panel class whose branch in init created that
 * button. Changing a button code in init therefore means changing the matching case in
 * onAreaSelected too, or the cast there no longer fits the parent.
 */
public final class ItemActionMenu extends SpriteGroup {
	/**
	 * Index 0 is always the close button with code 100, placed at the top right. Every later
	 * button is resized and laid out from right to left along the bottom edge, in the order init
	 * added it.
	 */
	private Button[] buttons;
	/**
	 * Touch regions built from the buttons. buildAreas uses all of them normally, but only the
	 * first while the menu is expanded.
	 */
	private ScrollArea[] panels;
	/**
	 * Scroll state for the text lines. It always has one row more than lines, because row 0 sits
	 * under the item name and text starts at row 1.
	 */
	private ScrollArea scrollArea;
	/**
	 * The one stack every action in this menu reads, moves or reports. It is set by init and not
	 * replaced afterwards.
	 */
	private ItemStack item;
	/**
	 * Set only by expand(). While true, update shows every button but the close button as pressed,
	 * and buildAreas offers only the close area.
	 */
	private boolean expanded;
	/**
	 * Assigned only when addInventoryButtons adds the shortcut option. It is kept so init can drop
	 * exactly that button when the list grows too long.
	 */
	private Button shortcutButton;
	/**
	 * TextLine rows built once in init and painted in insertion order. paint finds the rarity 99
	 * image rows by counting back from the end of this list.
	 */
	private Vector lines = new Vector();
	/**
	 * Index of the star drawn faded in paint. It starts at -1 so no star is faded before update
	 * first advances it.
	 */
	private int shineCol = -1;
	/**
	 * Non-null only through the Notice constructor. It adds the select button with code 134,
	 * replaces the price line with source.width, and makes paint draw the owner's frame at the top
	 * right.
	 */
	private Notice source;

	/**
	 * Builds the menu for a stack shown in parent. The work is done by init, which does nothing if
	 * the stack is null.
	 */
	public ItemActionMenu(int x, int y, int flags, Panel parent, ItemStack item) {
		this.init(x, y, 1044, parent, item);
	}

	/**
	 * source is assigned before init runs because init checks it to add the select button and the
	 * price line. The stack itself is taken from source.owner.
	 */
	public ItemActionMenu(int x, int y, int flags, Panel parent, Notice source) {
		this.source = source;
		this.init(x, y, 1044, parent, source.owner);
	}

	/**
	 * assignSlots gives the array in which the item sits at its sortKey. That entry is cleared
	 * only after the item is placed, so a full panel leaves the item where it was. A non-equipable
	 * item takes the first free material slot: with materialSlots [A, null, null] it lands at
	 * index 1. An equipable item always takes main slot 0, and any stack already there is first
	 * written back into Hero.getEquipSlots for its own tradeLimit at its own sortKey.
	 */
	private void placeInEquipSlot() {
		try {
			Group group = (Group) this.parent;
			ItemStack[] sourceSlots = group.assignSlots(this.item);
			boolean placed = false;
			if (!this.item.isEquipable()) {
				for (int i = 0; i < group.materialSlots.length; ++i) {
					if (group.materialSlots[i] == null) {
						group.materialSlots[i] = this.item;
						placed = true;
						break;
					}
				}

				if (!placed) {
					// The early return skips clearing the source entry, so the item stays in the
					// hero's array.
					GameApp.getInstance().getScreenHost().showMessage(Strings.noFreeSlot, -65536);
					return;
				}
			} else {
				if (group.mainSlots[0] != null) {
					Hero.getInstance().getEquipSlots(group.mainSlots[0].tradeLimit)[group.mainSlots[0].sortKey] = group.mainSlots[0];
				}

				group.mainSlots[0] = this.item;
			}

			sourceSlots[this.item.sortKey] = null;
		} catch (Exception e) {
			Util.logError();
		}

	}

	/**
	 * Both arrays are searched with equals. A match in mainSlots goes back to Hero.getEquipSlots
	 * by the item's tradeLimit. The break only leaves the first loop, so the material scan still
	 * runs. A material match goes back to Hero.inventory at the item's sortKey.
	 */
	private void removeFromEquipSlot() {
		Group group = (Group) this.parent;
		ItemStack[] mainSlots = group.mainSlots;
		for (int i = 0; i < mainSlots.length; ++i) {
			if (mainSlots[i] != null && mainSlots[i].equals(this.item)) {
				Hero.getInstance().getEquipSlots(this.item.tradeLimit)[this.item.sortKey] = this.item;
				mainSlots[i] = null;
				break;
			}
		}

		ItemStack[] materialSlots = group.materialSlots;
		for (int i = 0; i < materialSlots.length; ++i) {
			if (materialSlots[i] != null && materialSlots[i].equals(this.item)) {
				Hero.getInstance().inventory[this.item.sortKey] = this.item;
				materialSlots[i] = null;
				return;
			}
		}

	}

	/**
	 * Same placement rules as the equip slot version, applied to the vault's arrays.
	 * Non-equipables fill the first free material slot or show the no-free-slot message.
	 * Equipables replace main slot 0 after the old occupant is written back to the hero's equip
	 * slots.
	 */
	private void placeInVault() {
		try {
			VaultScreen vault = (VaultScreen) this.parent;
			ItemStack[] sourceSlots = vault.assignSlots(this.item);
			boolean placed = false;
			if (!this.item.isEquipable()) {
				for (int i = 0; i < vault.materialSlots.length; ++i) {
					if (vault.materialSlots[i] == null) {
						vault.materialSlots[i] = this.item;
						placed = true;
						break;
					}
				}

				if (!placed) {
					GameApp.getInstance().getScreenHost().showMessage(Strings.noFreeSlot, -65536);
					return;
				}
			} else {
				if (vault.mainSlots[0] != null) {
					Hero.getInstance().getEquipSlots(vault.mainSlots[0].tradeLimit)[vault.mainSlots[0].sortKey] = vault.mainSlots[0];
				}

				vault.mainSlots[0] = this.item;
			}

			// Reached for both branches. By now the item is already in a vault slot, so clearing
			// the source entry leaves it in exactly one place.
			sourceSlots[this.item.sortKey] = null;
		} catch (Exception e) {
			Util.logError();
		}

	}

	/**
	 * Reverse of placeInVault. Main-slot items return to the equip slots chosen by tradeLimit, and
	 * material items return to Hero.inventory, both at the item's sortKey.
	 */
	private void removeFromVault() {
		VaultScreen vault = (VaultScreen) this.parent;
		ItemStack[] mainSlots = vault.mainSlots;
		for (int i = 0; i < mainSlots.length; ++i) {
			if (mainSlots[i] != null && mainSlots[i].equals(this.item)) {
				Hero.getInstance().getEquipSlots(this.item.tradeLimit)[this.item.sortKey] = this.item;
				mainSlots[i] = null;
				break;
			}
		}

		ItemStack[] materialSlots = vault.materialSlots;
		for (int i = 0; i < materialSlots.length; ++i) {
			if (materialSlots[i] != null && materialSlots[i].equals(this.item)) {
				Hero.getInstance().inventory[this.item.sortKey] = this.item;
				materialSlots[i] = null;
				return;
			}
		}

	}

	/**
	 * Deploy slots accept any stack here; the eligibility check happened in init, which offers the
	 * add button only for stacks passing isTypeTwentyOne. The stack goes to the first null slot
	 * and is then removed from Hero.inventory. If every slot is taken, the slots-full message is
	 * shown and the inventory is untouched.
	 */
	private void placeInDeploy() {
		try {
			DeployScreen deploy = (DeployScreen) this.parent;
			boolean placed = false;
			for (int i = 0; i < deploy.slots.length; ++i) {
				if (deploy.slots[i] == null) {
					deploy.slots[i] = this.item;
					placed = true;
					break;
				}
			}

			if (!placed) {
				GameApp.getInstance().getScreenHost().showMessage(Strings.slotsFull, -65536);
				return;
			}

			Hero.getInstance().inventory[this.item.sortKey] = null;
		} catch (Exception e) {
			Util.logError();
		}

	}

	/**
	 * A stack equal to deploy.selected5 is treated apart from the grid. setSelected receives its
	 * sortKey, selected5 is cleared, and the method returns without scanning the slots or touching
	 * Hero.inventory.
	 */
	private void removeFromDeploy() {
		DeployScreen deploy = (DeployScreen) this.parent;
		if (deploy.selected5 != null && this.item.equals(deploy.selected5)) {
			deploy.setSelected(this.item.sortKey);
			deploy.selected5 = null;
			return;
		}

		// Otherwise the first equal entry in the deploy slots is emptied and the stack is written
		// back to Hero.inventory at its sortKey.
		ItemStack[] materialSlots = deploy.slots;
		for (int i = 0; i < materialSlots.length; ++i) {
			if (materialSlots[i] != null && materialSlots[i].equals(this.item)) {
				Hero.getInstance().inventory[this.item.sortKey] = this.item;
				materialSlots[i] = null;
				return;
			}
		}

	}

	/**
	 * The first null deck slot receives the stack, which is then cleared from Hero.inventory. A
	 * full deck shows the deck-full message and changes nothing.
	 */
	private void placeInDeck() {
		try {
			DeckScreen deck = (DeckScreen) this.parent;
			boolean placed = false;
			for (int i = 0; i < deck.slots.length; ++i) {
				if (deck.slots[i] == null) {
					deck.slots[i] = this.item;
					placed = true;
					break;
				}
			}

			if (!placed) {
				GameApp.getInstance().getScreenHost().showMessage(Strings.deckFull, -65536);
				return;
			}

			Hero.getInstance().inventory[this.item.sortKey] = null;
		} catch (Exception e) {
			Util.logError();
		}

	}

	/**
	 * Only the first equal card is removed. The stack returns to Hero.inventory at its sortKey.
	 */
	private void removeFromDeck() {
		ItemStack[] cards = ((DeckScreen) this.parent).slots;
		for (int i = 0; i < cards.length; ++i) {
			if (cards[i] != null && cards[i].equals(this.item)) {
				Hero.getInstance().inventory[this.item.sortKey] = this.item;
				cards[i] = null;
				return;
			}
		}

	}

	/**
	 * Sends opcode 36 with the stack's sortKey as a short. It is reached directly from code 127
	 * for stacks needing no prompt, and from code 2002 after the bind prompt.
	 */
	private void sendItemConfirm() {
		try {
			Packet packet = new Packet((byte) 36);
			packet.writeShort(this.item.sortKey);
			packet.send();
		} catch (Exception e) {
			Util.logError();
		}

	}

	/**
	 * Fills the first free storage slot and then clears the stack from Hero.inventory. If the
	 * storage is full, the panel-full message is shown and nothing moves.
	 */
	private void placeInStorage() {
		try {
			StoragePanel storage = (StoragePanel) this.parent;
			boolean placed = false;
			for (int i = 0; i < storage.mainSlots.length; ++i) {
				if (storage.mainSlots[i] == null) {
					storage.mainSlots[i] = this.item;
					placed = true;
					break;
				}
			}

			if (!placed) {
				GameApp.getInstance().getScreenHost().showMessage(Strings.panelFull, -65536);
				return;
			}

			Hero.getInstance().inventory[this.item.sortKey] = null;
		} catch (Exception e) {
			Util.logError();
		}

	}

	/**
	 * Kinds 68 to 71 keep a single item in slots[0]: the old occupant returns to the hero's equip
	 * slots for its tradeLimit, and the new one replaces it. Every other kind fills the first free
	 * slot or shows the panel-full message. For example, a kind 60 panel with slots [X, null] puts
	 * the new stack at index 1.
	 */
	private void placeInPanelSlot() {
		try {
			UnitGridScreen enchant = (UnitGridScreen) this.parent;
			ItemStack[] sourceSlots = enchant.assignSlots(this.item);
			boolean placed = false;
			if (enchant.kind != 68 && enchant.kind != 69 && enchant.kind != 70 && enchant.kind != 71) {
				for (int i = 0; i < enchant.slots.length; ++i) {
					if (enchant.slots[i] == null) {
						enchant.slots[i] = this.item;
						placed = true;
						break;
					}
				}

				if (!placed) {
					GameApp.getInstance().getScreenHost().showMessage(Strings.panelFull, -65536);
					return;
				}
			} else {
				if (enchant.slots[0] != null) {
					Hero.getInstance().getEquipSlots(enchant.slots[0].tradeLimit)[enchant.slots[0].sortKey] = enchant.slots[0];
				}

				enchant.slots[0] = this.item;
			}

			sourceSlots[this.item.sortKey] = null;
		} catch (Exception e) {
			Util.logError();
		}

	}

	/**
	 * The stack takes the first free offer slot and leaves Hero.inventory. A full offer list shows
	 * the panel-full message instead.
	 */
	private void placeInItemScreen() {
		try {
			ItemScreen screen = (ItemScreen) this.parent;
			boolean placed = false;
			for (int i = 0; i < screen.offers.length; ++i) {
				if (screen.offers[i] == null) {
					screen.offers[i] = this.item;
					placed = true;
					break;
				}
			}

			if (!placed) {
				GameApp.getInstance().getScreenHost().showMessage(Strings.panelFull, -65536);
				return;
			}

			Hero.getInstance().inventory[this.item.sortKey] = null;
		} catch (Exception e) {
			Util.logError();
		}

	}

	/**
	 * The first equal offer goes back to Hero.inventory at its sortKey and its slot is emptied.
	 */
	private void removeFromItemScreen() {
		try {
			ItemStack[] mainSlots = ((ItemScreen) this.parent).offers;
			for (int i = 0; i < mainSlots.length; ++i) {
				if (mainSlots[i] != null && mainSlots[i].equals(this.item)) {
					Hero.getInstance().inventory[this.item.sortKey] = this.item;
					mainSlots[i] = null;
					return;
				}
			}
		} catch (Exception e) {
			Util.logError();
		}

	}

	/**
	 * Storage removals always return the stack to Hero.inventory, never to the equip slots.
	 */
	private void removeFromStorage() {
		try {
			ItemStack[] mainSlots = ((StoragePanel) this.parent).mainSlots;
			for (int i = 0; i < mainSlots.length; ++i) {
				if (mainSlots[i] != null && mainSlots[i].equals(this.item)) {
					Hero.getInstance().inventory[this.item.sortKey] = this.item;
					mainSlots[i] = null;
					return;
				}
			}
		} catch (Exception e) {
			Util.logError();
		}

	}

	/**
	 * Unlike storage, a panel-slot stack returns to Hero.getEquipSlots for its tradeLimit,
	 * matching where placeInPanelSlot put displaced items.
	 */
	private void removeFromPanelSlot() {
		try {
			ItemStack[] mainSlots = ((UnitGridScreen) this.parent).slots;
			for (int i = 0; i < mainSlots.length; ++i) {
				if (mainSlots[i] != null && mainSlots[i].equals(this.item)) {
					Hero.getInstance().getEquipSlots(this.item.tradeLimit)[this.item.sortKey] = this.item;
					mainSlots[i] = null;
					return;
				}
			}
		} catch (Exception e) {
			Util.logError();
		}

	}

	/**
	 * Non-basic stacks go into fusion.storage. Basic ones replace inputs[0], with the previous
	 * input written back to the hero's equip slots. The source entry from assignSlots is cleared
	 * once either branch has placed the stack.
	 */
	private void placeInFusion() {
		try {
			FusionWindow fusion = (FusionWindow) this.parent;
			ItemStack[] sourceSlots = fusion.assignSlots(this.item);
			boolean placed = false;
			if (!this.item.isBasicType()) {
				// materials of a different kind reset the material slots
				for (int i = 0; i < fusion.storage.length; ++i) {
					if (fusion.storage[i] != null && fusion.storage[i].itemId != this.item.itemId) {
						fusion.createGrids();
						break;
					}
				}

				// This free-slot search runs after any createGrids call above, so it sees the
				// storage array as that call leaves it.
				for (int i = 0; i < fusion.storage.length; ++i) {
					if (fusion.storage[i] == null) {
						fusion.storage[i] = this.item;
						placed = true;
						break;
					}
				}

				if (!placed) {
					GameApp.getInstance().getScreenHost().showMessage(Strings.slotsFull, -65536);
					return;
				}
			} else {
				if (fusion.inputs[0] != null) {
					Hero.getInstance().getEquipSlots(fusion.inputs[0].tradeLimit)[fusion.inputs[0].sortKey] = fusion.inputs[0];
				}

				fusion.inputs[0] = this.item;
			}

			sourceSlots[this.item.sortKey] = null;
		} catch (Exception e) {
			Util.logError();
		}

	}

	/**
	 * Scans inputs first, returning a match to the equip slots. It then scans storage, returning a
	 * match to Hero.inventory. Because the first loop only breaks, both scans run.
	 */
	private void removeFromFusion() {
		FusionWindow fusion = (FusionWindow) this.parent;
		ItemStack[] mainSlots = fusion.inputs;
		for (int i = 0; i < mainSlots.length; ++i) {
			if (mainSlots[i] != null && mainSlots[i].equals(this.item)) {
				Hero.getInstance().getEquipSlots(this.item.tradeLimit)[this.item.sortKey] = this.item;
				mainSlots[i] = null;
				break;
			}
		}

		ItemStack[] materialSlots = fusion.storage;
		for (int i = 0; i < materialSlots.length; ++i) {
			if (materialSlots[i] != null && materialSlots[i].equals(this.item)) {
				Hero.getInstance().inventory[this.item.sortKey] = this.item;
				materialSlots[i] = null;
				return;
			}
		}

	}

	/**
	 * The first null panel slot receives the stack and Hero.inventory loses it. When every slot is
	 * filled, the panel-full message appears instead.
	 */
	private void placeInInventoryPanel() {
		try {
			InventoryPanel panel = (InventoryPanel) this.parent;
			boolean placed = false;
			for (int i = 0; i < panel.slots.length; ++i) {
				if (panel.slots[i] == null) {
					panel.slots[i] = this.item;
					placed = true;
					break;
				}
			}

			if (!placed) {
				GameApp.getInstance().getScreenHost().showMessage(Strings.panelFull, -65536);
				return;
			}

			Hero.getInstance().inventory[this.item.sortKey] = null;
		} catch (Exception e) {
			Util.logError();
		}

	}

	/**
	 * The stack returns to Hero.inventory at its sortKey and the matching slot is emptied.
	 */
	private void removeFromInventoryPanel() {
		try {
			ItemStack[] mainSlots = ((InventoryPanel) this.parent).slots;
			for (int i = 0; i < mainSlots.length; ++i) {
				if (mainSlots[i] != null && mainSlots[i].equals(this.item)) {
					Hero.getInstance().inventory[this.item.sortKey] = this.item;
					mainSlots[i] = null;
					return;
				}
			}
		} catch (Exception e) {
			Util.logError();
		}

	}

	/**
	 * Thresholds are tested from the highest down, and the first one met picks the color. Level 9
	 * fails 17, 16, 14, 12 and 10, then meets 8 and returns -391263. Level 16 returns -2560. Any
	 * level of 0 or below returns -1. paint passes the stack's charges here for the name color.
	 */
	private static int rarityColor(int level) {
		if (level >= 17) {
			return -720386;
		} else if (level >= 16) {
			return -2560;
		} else if (level >= 14) {
			return -10618832;
		} else if (level >= 12) {
			return -16551185;
		} else if (level >= 10) {
			return -65024;
		} else if (level >= 8) {
			return -391263;
		} else if (level >= 4) {
			return -1602278;
		} else {
			return (level > 0) ? -16609665 : -1;
		}
	}

	/**
	 * type picks a pair of stat labels, and grade picks the level label statLevels[grade - 1]
	 * shown after both. Type 3 with grade 2 yields statNames[0] and statNames[4], each followed by
	 * statLevels[1] in brackets. A grade of 0 indexes -1 and throws; the catch logs it and returns
	 * an empty string, as does any type outside 0 to 9.
	 */
	private static String describeStat(int type, int grade) {
		try {
			switch (type) {
				case 0 :
					return Strings.statNames[3] + " (" + Strings.statLevels[grade - 1] + "), " + Strings.statNames[4] + " (" + Strings.statLevels[grade - 1] + ")";
				case 1 :
					return Strings.attackStatLabel + " (" + Strings.statLevels[grade - 1] + ") " + Strings.defenseStatLabel + " (" + Strings.statLevels[grade - 1] + ")";
				case 2 :
					return Strings.statNames[7] + " (" + Strings.statLevels[grade - 1] + "), " + Strings.statNames[8] + " (" + Strings.statLevels[grade - 1] + ")";
				case 3 :
					return Strings.statNames[0] + " (" + Strings.statLevels[grade - 1] + "), " + Strings.statNames[4] + " (" + Strings.statLevels[grade - 1] + ")";
				case 4 :
					return Strings.statNames[0] + " (" + Strings.statLevels[grade - 1] + "), " + Strings.statNames[3] + " (" + Strings.statLevels[grade - 1] + ")";
				case 5 :
					return Strings.statNames[6] + " (" + Strings.statLevels[grade - 1] + "), " + Strings.statNames[9] + " (" + Strings.statLevels[grade - 1] + ")";
				case 6 :
					return Strings.statNames[5] + " (" + Strings.statLevels[grade - 1] + "), " + Strings.statNames[9] + " (" + Strings.statLevels[grade - 1] + ")";
				case 7 :
					return Strings.statNames[2] + " (" + Strings.statLevels[grade - 1] + "), " + Strings.statNames[8] + " (" + Strings.statLevels[grade - 1] + ")";
				case 8 :
					return Strings.statNames[2] + " (" + Strings.statLevels[grade - 1] + "), " + Strings.statNames[7] + " (" + Strings.statLevels[grade - 1] + ")";
				case 9 :
					return Strings.statNames[6] + " (" + Strings.statLevels[grade - 1] + "), " + Strings.statNames[5] + " (" + Strings.statLevels[grade - 1] + ")";
				default :
					return "";
			}
		} catch (Exception e) {
			Util.logError();
			return "";
		}
	}

	/**
	 * A null stack skips everything, leaving buttons, panels and scrollArea unset. The order of
	 * steps matters: buttons are collected at the full 250 by 142 size, the size may then shrink,
	 * and only afterwards are the close button placed, the panels created and the description
	 * wrapped. All of these use the final width.
	 */
	private void init(int x, int y, int flags, Panel owner, ItemStack stack) {
		if (stack != null) {
			try {
				this.parent = owner;
				this.item = stack;
				this.setPosition(x, y);
				this.setSize(250, 142);

				Vector buttonList = new Vector();
				// The close button goes in first so it is always index 0. Layout and buildAreas
				// treat index 0 as the close button.
				buttonList.add(new Button(0, 3, "", owner, 100, 52));
				if (owner instanceof InventoryScreen) {
					InventoryScreen tabScreen = (InventoryScreen) owner;
					// Inventory actions such as use, sell and shortcut are offered only on the
					// last tab of an inventory screen.
					if (tabScreen.getSelectedIndex() == tabScreen.getLastIndex()) {
						this.addInventoryButtons(buttonList, owner, tabScreen);
					}
				}

				Button button;
				// The instanceof chain is ordered and only the first matching class gets its
				// branch. ItemGridPanel is also treated as an InventoryScreen elsewhere in this
				// class, so on the last tab it gets both the inventory buttons above and the
				// select or discard button here. In most branches, tab 0 lists items already
				// placed in the panel and offers remove. Other tabs offer add only in mode 0 and
				// only when the item passes that panel's eligibility check.
				if (owner instanceof ItemGridPanel) {
					ItemGridPanel grid = (ItemGridPanel) owner;
					if (grid.getSelectedIndex() == 0) {
						button = new Button(this.width - 51, this.height - 26, Strings.selectLabel, owner, 101, 15);
						buttonList.add(button);
					} else if (grid.getMode() == 0) {
						button = new Button(this.width - 51, this.height - 26, Strings.discardLabel, owner, 103, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof ItemShopPanel) {
					button = new Button(this.width - 51, this.height - 26, Strings.selectLabel, owner, 101, 15);
					buttonList.add(button);
				} else if (owner instanceof EquipmentScreen) {
					EquipmentScreen equipment = (EquipmentScreen) owner;
					if (equipment.getSelectedIndex() == 0) {
						// slotType 0 accepts only equipable stacks and uses code 105. slotType 1
						// accepts any stack and uses code 128. Both codes send the stack's rarity
						// to the server.
						if (equipment.slotType == 0 && stack.isEquipable()) {
							button = new Button(this.width - 51, this.height - 26, Strings.applyLabel, owner, 105, 15);
							buttonList.add(button);
						} else if (equipment.slotType == 1) {
							button = new Button(this.width - 51, this.height - 26, Strings.applyLabel, owner, 128, 15);
							buttonList.add(button);
						}
					}
				} else if (owner instanceof ItemListScreen) {
					// the bag window is the stash: take out of the bag (tab 0), put in from the inventory
					ItemListScreen stash = (ItemListScreen) owner;
					if (stash.getState() == 0) {
						button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 107, 15);
						buttonList.add(button);
					} else if (stash.getMode() == 0) {
						button = new Button(this.width - 51, this.height - 26, Strings.applyLabel, owner, 106, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof DeckScreen) {
					DeckScreen deck = (DeckScreen) owner;
					// Deck actions exist only on deck tab 0. Removal needs selectedGrid 1, and
					// adding skips stacks flagged noted.
					if (deck.tab == 0) {
						if (deck.getSelectedIndex() == 0) {
							if (deck.selectedGrid == 1) {
								button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 126, 15);
								buttonList.add(button);
							}
						} else if (deck.getMode() == 0 && !stack.noted) {
							button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 125, 15);
							buttonList.add(button);
						}
					}
				} else if (owner instanceof DeployScreen) {
					DeployScreen deploy = (DeployScreen) owner;
					if (deploy.getSelectedIndex() == 0) {
						button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 111, 15);
						buttonList.add(button);
					} else if (deploy.getMode() == 0 && stack.isTypeTwentyOne()) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 110, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof UpgradeScreen) {
					UpgradeScreen upgrade = (UpgradeScreen) owner;
					if (upgrade.getSelectedIndex() == 0) {
						// Removal is offered only in upgrade modes 1, 3 and 4. Adding needs mode 0
						// on a non-first tab and a stack passing isSpecialUsable.
						if (upgrade.mode == 1 || upgrade.mode == 3 || upgrade.mode == 4) {
							button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 113, 15);
							buttonList.add(button);
						}
					} else if (upgrade.getMode() == 0 && stack.isSpecialUsable()) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 112, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof SalvageWindow) {
					SalvageWindow salvage = (SalvageWindow) owner;
					if (salvage.getSelectedIndex() == 0) {
						if (salvage.selected4 == 1) {
							button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 115, 15);
							buttonList.add(button);
						}
					} else if (salvage.getMode() == 0 && stack.isCharged()) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 114, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof ReforgeWindow) {
					ReforgeWindow reforge = (ReforgeWindow) owner;
					if (reforge.getSelectedIndex() == 0) {
						if (reforge.selected3 == 1) {
							button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 148, 15);
							buttonList.add(button);
						}
					} else if (reforge.getMode() == 0 && stack.hasUpgradeEffect()) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 147, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof TradeScreen) {
					TradeScreen trade = (TradeScreen) owner;
					if (trade.getSelectedIndex() == 0) {
						button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 117, 15);
						buttonList.add(button);
					} else if (trade.getMode() == 0 && stack.isEquipable()) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 116, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof WorkbenchScreen) {
					WorkbenchScreen workbench = (WorkbenchScreen) owner;
					if (workbench.getSelectedIndex() == 0) {
						if (workbench.pickedSlot == 1 || workbench.pickedSlot == 2) {
							button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 119, 15);
							buttonList.add(button);
						}
					} else if (workbench.getMode() == 0 && stack.isAmmo()) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 118, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof FusionWindow) {
					FusionWindow fusion = (FusionWindow) owner;
					if (fusion.getSelectedIndex() == 0) {
						if (fusion.mode == 1 || fusion.mode == 3) {
							button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 146, 15);
							buttonList.add(button);
						}
					} else if (fusion.getMode() == 0 && stack.isCombined()) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 145, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof ChestScreen) {
					ChestScreen chest = (ChestScreen) owner;
					if (chest.getSelectedIndex() == 0) {
						if (chest.pickedSlot == 1 || chest.pickedSlot == 2) {
							button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 144, 15);
							buttonList.add(button);
						}
					} else if (chest.getMode() == 0 && stack.isTradeable()) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 143, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof BagScreen) {
					BagScreen bag = (BagScreen) owner;
					if (bag.getSelectedIndex() == 0) {
						if (bag.pickedSlot == 1 || bag.pickedSlot == 2) {
							button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 158, 15);
							buttonList.add(button);
						}
					} else if (bag.getMode() == 0 && stack.isTradeable()) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 157, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof Group) {
					Group group = (Group) owner;
					if (group.getSelectedIndex() == 0) {
						if (group.pickedSlot == 1 || group.pickedSlot == 2) {
							button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 160, 15);
							buttonList.add(button);
						}
					} else if (group.getMode() == 0 && stack.isTradeable()) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 159, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof VaultScreen) {
					VaultScreen vault = (VaultScreen) owner;
					if (vault.getSelectedIndex() == 0) {
						if (vault.pickedSlot == 1 || vault.pickedSlot == 2) {
							button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 162, 15);
							buttonList.add(button);
						}
					} else if (vault.getMode() == 0 && stack.isTradeable()) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 161, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof ProductionPanel) {
					ProductionPanel production = (ProductionPanel) owner;
					if (production.getSelectedIndex() == 0) {
						if (production.lastAction == 1 || production.lastAction == 2) {
							// With lastAction 1 or 2 the select button 122 is always added, and on
							// tab index 1 the auto button 132 follows. lastAction 3 offers removal
							// instead.
							buttonList.add(new Button(this.width - 51, this.height - 26, Strings.selectLabel, owner, 122, 15));
							if (production.getTabIndex() == 1) {
								button = new Button(this.width - 51, this.height - 26, Strings.autoLabel, owner, 132, 15);
								buttonList.add(button);
							}
						} else if (production.lastAction == 3) {
							button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 121, 15);
							buttonList.add(button);
						}
					} else if (production.getMode() == 0 && !stack.noted && stack.millisLeft == -1L) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 120, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof OfferDialog) {
					OfferDialog appraise = (OfferDialog) owner;
					// OfferDialog differs from the others: removal is on tab 1, and adding only on
					// its last tab.
					if (appraise.getSelectedIndex() == 1) {
						button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 124, 15);
						buttonList.add(button);
					} else if (appraise.getSelectedIndex() == appraise.getLastIndex() && appraise.getMode() == 0 && !stack.noted) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 123, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof StoragePanel) {
					StoragePanel storage = (StoragePanel) owner;
					if (storage.getSelectedIndex() == 0) {
						button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 130, 15);
						buttonList.add(button);
					} else if (storage.getMode() == 0) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 129, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof InventoryPanel) {
					InventoryPanel panel = (InventoryPanel) owner;
					if (panel.getSelectedIndex() == 0) {
						button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 156, 15);
						buttonList.add(button);
					} else if (panel.getMode() == 0) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 155, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof UnitGridScreen) {
					UnitGridScreen enchant = (UnitGridScreen) owner;
					if (enchant.getSelectedIndex() == 0) {
						button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 136, 15);
						buttonList.add(button);
					} else if (enchant.kind == 78 && enchant.getMode() == 0 && stack.getBonusPower() > 0) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 135, 15);
						buttonList.add(button);
					} else if ((enchant.kind == 61 || enchant.kind == 69) && enchant.getMode() == 0 && stack.isBodyArmour()
							|| (enchant.kind == 60 || enchant.kind == 68) && enchant.getMode() == 0 && stack.isWeapon()
							|| (enchant.kind == 62 || enchant.kind == 71) && enchant.getMode() == 0 && stack.isShieldLike()
							|| (enchant.kind == 63 || enchant.kind == 70) && enchant.getMode() == 0 && stack.isHelmetLike()) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 135, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof ItemScreen) {
					ItemScreen screen = (ItemScreen) owner;
					if (screen.getSelectedIndex() == 0) {
						button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 142, 15);
						buttonList.add(button);
					} else if (screen.getMode() == 0 && stack.itemId == 310) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 141, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof ExchangeScreen) {
					ExchangeScreen exchange = (ExchangeScreen) owner;
					if (exchange.getSelectedIndex() == 0) {
						if (exchange.pickedSlot == 1) {
							button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 139, 15);
							buttonList.add(button);
						}
					} else if (exchange.getMode() == 0 && stack.getDefinition().rarity == 11 && stack.isTradeable()) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 138, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof ItemSlotScreen) {
					ItemSlotScreen slotScreen = (ItemSlotScreen) owner;
					if (slotScreen.getSelectedIndex() == 0) {
						// pickedSlot 0 offers both removal and a preview that passes this stack to
						// refreshPreview.
						if (slotScreen.pickedSlot == 0) {
							buttonList.add(new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 151, 15));
							button = new Button(this.width - 51, this.height - 26, Strings.previewLabel, owner, 152, 15);
							buttonList.add(button);
						}
					} else if (slotScreen.getMode() == 0 && stack.isMaxedCharge()) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 150, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof ForgeWindow) {
					ForgeWindow forge = (ForgeWindow) owner;
					if (forge.getSelectedIndex() == 0) {
						if (forge.mode3 == 1) {
							button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 154, 15);
							buttonList.add(button);
						}
					} else if (forge.getMode() == 0 && stack.isActivatedCharge()) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 153, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof Mails && ((Mails) owner).mode == 5) {
					button = new Button(this.width - 51, this.height - 26, Strings.takeLabel, owner, 140, 15);
					buttonList.add(button);
				}

				if (this.source != null) {
					// Added after the parent-specific chain, so it always follows any button
					// chosen there in the bottom row.
					buttonList.add(new Button(this.width - 51, this.height - 26, Strings.selectLabel, owner, 134, 15));
				}

				// with too many buttons the shortcut button is left out
				if (buttonList.size() > 6 && this.shortcutButton != null) {
					buttonList.remove(this.shortcutButton);
				}

				// Button i from 1 on is sized 42 by 22 with x = width - 3 - 47 * i. At width 250,
				// button 1 sits at x 200 and button 2 at x 153, so the first added action is
				// rightmost.
				this.buttons = new Button[buttonList.size()];
				for (int i = 0; i < buttonList.size(); ++i) {
					this.buttons[i] = (Button) buttonList.elementAt(i);
					if (i > 0) {
						this.buttons[i].setSize(42, 22);
						this.buttons[i].setPosition(this.width - 3 - i * 47, this.height - 26);
					}
				}

				// The && binds tighter than ||. The menu shrinks to 220 by 120 for any ItemRow
				// parent, or when only the close button exists and the stack is not equipable.
				if (owner instanceof ItemRow || this.buttons.length <= 1 && !stack.isEquipable()) {
					this.setSize(220, 120);
				}

				// The close button is positioned after the final size is known, so it stays 17
				// pixels from the right edge at either width.
				this.buttons[0].setPosition(this.width - 17, 3);
				// The panels array is index-aligned with buttons; getTouchAreas pairs panels[i]
				// with buttons[i].code.
				this.panels = createTabs(this.buttons);
				// An empty first line keeps room for the star row paint draws at y 22, which
				// appears only for equipable or upgraded stacks.
				if (stack.isEquipable() || stack.charges > 0) {
					this.lines.addElement(new TextLine("", -1, -16777216));
				}

				// A millisLeft of 0 or more marks a timed stack. On ItemGridPanel, tab 0 uses
				// getFormattedTime and other tabs use getTimeText. The listed display-only parents
				// also use getFormattedTime, while every other parent uses getTimeText.
				if (stack.millisLeft >= 0L) {
					if (owner instanceof ItemGridPanel) {
						// Relies on ItemGridPanel also being an InventoryScreen.
						if (((InventoryScreen) owner).getSelectedIndex() == 0) {
							this.lines.addElement(new TextLine(Strings.expiryPrefix + stack.getFormattedTime(), -2560, -16777216));
						} else {
							this.lines.addElement(new TextLine(Strings.expiryPrefix + stack.getTimeText(), -2560, -16777216));
						}
					} else if (!(owner instanceof ItemRow) && !(owner instanceof ItemShopPanel) && !(owner instanceof Mails)
							&& !(owner instanceof SlotPanel) && !(owner instanceof MissionScreen) && !(owner instanceof Sound)
							&& !(owner instanceof Anim) && !(owner instanceof RankingScreen) && !(owner instanceof Popup)) {
						this.lines.addElement(new TextLine(Strings.expiryPrefix + stack.getTimeText(), -2560, -16777216));
					} else {
						this.lines.addElement(new TextLine(Strings.expiryPrefix + stack.getFormattedTime(), -2560, -16777216));
					}
				}

				// classId 0 means no class limit. The line appears only when the stack names
				// another class than the hero's, and it uses the same color as the failure
				// messages.
				if (stack.getDefinition().classId > 0 && stack.getDefinition().classId != Hero.getInstance().classType) {
					this.lines.addElement(new TextLine(Strings.classRequirementPrefix + GameApp.getInstance().classes[stack.getDefinition().classId].name, -65536, -16777216));
				}

				// The level line appears whenever a minimum level exists. Only its color tells
				// whether the hero's level falls short (-65536) or meets it (-1).
				if (stack.getDefinition().minLevel > 0) {
					if (Hero.getInstance().getLevel() < stack.getDefinition().minLevel) {
						this.lines.addElement(new TextLine(Strings.levelRequirementPrefix + (int) stack.getDefinition().minLevel, -65536, -16777216));
					} else {
						this.lines.addElement(new TextLine(Strings.levelRequirementPrefix + (int) stack.getDefinition().minLevel, -1, -16777216));
					}
				}

				String valueName;
				// The value line is added only for ItemRow and ItemGridPanel parents.
				// Currency types 32 to 35 pick a currency name; otherwise template types 0 to 9
				// pick a type name, and any other type leaves the name empty.
				if (stack.getBonusValue() > 0) {
					valueName = "";
					// ItemRow keys the currency name on its rank field, while ItemGridPanel below
					// keys it on its type field. The rarity switch is the same in both.
					if (owner instanceof ItemRow) {
						ItemRow info = (ItemRow) owner;
						if (info.rank == 32) {
							valueName = Strings.currencyName32;
						} else if (info.rank == 34) {
							valueName = Strings.currencyName34;
						} else if (info.rank == 33) {
							valueName = Strings.currencyName33;
						} else if (info.rank == 35) {
							valueName = Strings.currencyName35;
						} else {
							switch (stack.getDefinition().rarity) {
								case 0 :
									valueName = Strings.typeNames[0];
									break;
								case 1 :
									valueName = Strings.typeNames[1];
									break;
								case 2 :
									valueName = Strings.typeNames[2];
									break;
								case 3 :
									valueName = Strings.typeNames[3];
									break;
								case 4 :
									valueName = Strings.typeNames[4];
									break;
								case 5 :
									valueName = Strings.typeNames[5];
									break;
								case 6 :
									valueName = Strings.typeNames[6];
									break;
								case 7 :
									valueName = Strings.typeNames[7];
									break;
								case 8 :
									valueName = Strings.typeNames[8];
									break;
								case 9 :
									valueName = Strings.typeNames[9];
									break;
								default :
									break;
							}
						}

						this.lines.addElement(new TextLine(Strings.valuePrefix + valueName + ": " + Util.formatNumber(stack.getBonusValue()), -16711681, -16777216));
					} else if (owner instanceof ItemGridPanel) {
						ItemGridPanel grid = (ItemGridPanel) owner;
						if (grid.type == 32) {
							valueName = Strings.currencyName32;
						} else if (grid.type == 34) {
							valueName = Strings.currencyName34;
						} else if (grid.type == 33) {
							valueName = Strings.currencyName33;
						} else if (grid.type == 35) {
							valueName = Strings.currencyName35;
						} else {
							switch (stack.getDefinition().rarity) {
								case 0 :
									valueName = Strings.typeNames[0];
									break;
								case 1 :
									valueName = Strings.typeNames[1];
									break;
								case 2 :
									valueName = Strings.typeNames[2];
									break;
								case 3 :
									valueName = Strings.typeNames[3];
									break;
								case 4 :
									valueName = Strings.typeNames[4];
									break;
								case 5 :
									valueName = Strings.typeNames[5];
									break;
								case 6 :
									valueName = Strings.typeNames[6];
									break;
								case 7 :
									valueName = Strings.typeNames[7];
									break;
								case 8 :
									valueName = Strings.typeNames[8];
									break;
								case 9 :
									valueName = Strings.typeNames[9];
									break;
								default :
									break;
							}
						}

						this.lines.addElement(new TextLine(Strings.valuePrefix + valueName + ": " + Util.formatNumber(stack.getBonusValue()), -16711681, -16777216));
					}
				}

				// Compared against Hero.rankIcon. As with the level line, the text is the same
				// either way and only the color shows whether the hero falls short.
				if (stack.getDefinition().requiredRank > 0) {
					if (Hero.getInstance().rankIcon < stack.getDefinition().requiredRank) {
						this.lines.addElement(new TextLine(Strings.rankRequirementPrefix + stack.getDefinition().requiredRank, -65536, -16777216));
					} else {
						this.lines.addElement(new TextLine(Strings.rankRequirementPrefix + stack.getDefinition().requiredRank, -1, -16777216));
					}
				}

				// Gender 2 means no restriction, as addInventoryButtons also treats it. A value of
				// 0 or 1 that differs from the hero's gender adds the requirement line.
				if (stack.getDefinition().gender < 2 && stack.getDefinition().gender != Hero.getInstance().gender) {
					this.lines.addElement(new TextLine(Strings.genderRequirementPrefix + Strings.genderNames[stack.getDefinition().gender], -65536, -16777216));
				}

				String gradeText;
				// typeId 1 to 5 each add a grade line ending in the quantity text. Any other
				// typeId adds no grade line.
				switch (stack.typeId) {
					case 1 :
						gradeText = Strings.gradePrefix + android.support.c.a.g.b();
						this.lines.addElement(new TextLine(gradeText + stack.getQuantityText(), -1, -16777216));
						break;
					case 2 :
						gradeText = Strings.gradePrefix + android.support.c.a.g.c();
						this.lines.addElement(new TextLine(gradeText + stack.getQuantityText(), -1, -16777216));
						break;
					case 3 :
						gradeText = Strings.gradePrefix + android.support.c.a.g.d();
						this.lines.addElement(new TextLine(gradeText + stack.getQuantityText(), -1, -16777216));
						break;
					case 4 :
						gradeText = Strings.gradePrefix + android.support.c.a.g.e();
						this.lines.addElement(new TextLine(gradeText + stack.getQuantityText(), -1, -16777216));
						break;
					case 5 :
						gradeText = Strings.gradePrefix + android.support.c.a.g.f();
						this.lines.addElement(new TextLine(gradeText + stack.getQuantityText(), -1, -16777216));
						break;
					default :
						break;
				}

				// Exactly one of the two lines is always added. Noted stacks are shown as bound,
				// and addInventoryButtons offers no sell button for them.
				if (stack.noted) {
					this.lines.addElement(new TextLine(Strings.boundText, -1, -16777216));
				} else {
					this.lines.addElement(new TextLine(Strings.tradableText, -1, -16777216));
				}

				// Only the first matching category among weapon, body armour, shield-like and
				// helmet-like appends the name of its fixed definition. A stack in none of them
				// shows the enchant amount alone.
				if (stack.getBonusPower() > 0) {
					String enchantText = Util.format(Strings.enchantFormat, Util.formatNumber(stack.getBonusPower()));
					if (stack.isWeapon()) {
						enchantText = enchantText + Strings.enchantSeparator + GameApp.getInstance().definitions[353].name;
					} else if (stack.isBodyArmour()) {
						enchantText = enchantText + Strings.enchantSeparator + GameApp.getInstance().definitions[565].name;
					} else if (stack.isShieldLike()) {
						enchantText = enchantText + Strings.enchantSeparator + GameApp.getInstance().definitions[563].name;
					} else if (stack.isHelmetLike()) {
						enchantText = enchantText + Strings.enchantSeparator + GameApp.getInstance().definitions[567].name;
					}

					this.lines.addElement(new TextLine(enchantText + Strings.enchantSuffix, -4675551, -16777216));
				}

				if (stack.getDefinition().stackable) {
					this.lines.addElement(new TextLine(Strings.stackableText, -1, -16777216));
				}

				// The price line has a fixed priority: a notice's price in source.width, then the
				// stack's bonus value, and otherwise the definition's price under the sell-price
				// prefix.
				if (this.source != null) {
					this.lines.addElement(new TextLine(Strings.pricePrefix + Util.formatNumber(this.source.width), -2560, -16777216));
				} else if (stack.getBonusValue() > 0) {
					this.lines.addElement(new TextLine(Strings.pricePrefix + Util.formatNumber(stack.getBonusValue()), -1, -16777216));
				} else {
					this.lines.addElement(new TextLine(Strings.sellPricePrefix + Util.formatNumber(stack.getDefinition().price), -1, -16777216));
				}

				// Rarity 10 never shows a description. Rarity 34 shows the prefix and the item
				// name in place of the description text. Wrapping uses width - 30, so it follows
				// the size chosen above.
				if (stack.getDefinition().description.length() > 0 && stack.getDefinition().rarity != 10) {
					FontSet font = FontSet.last;
					String text;
					if (stack.getDefinition().rarity == 34) {
						text = Strings.descriptionPrefix + " " + stack.getDefinition().name;
					} else {
						text = stack.getDefinition().description;
					}

					String[] wrapped = FontSet.wrapToArray(font, text, this.width - 30);
					for (int i = 0; i < wrapped.length; ++i) {
						this.lines.addElement(new TextLine(wrapped[i], -1, -16777216));
					}
				}

				// activeBonuses is non-zero only when the menu was opened from the equipment
				// screen's first tab. It counts set pieces matching that slot type and hero, and
				// is spent one per stat 2 line, so the first N such lines get the highlight color.
				Skill[] skills = stack.parseEffects();
				if (skills != null) {
					int activeBonuses = 0;
					if (this.parent instanceof EquipmentScreen) {
						EquipmentScreen equipment = (EquipmentScreen) this.parent;
						if (equipment.getSelectedIndex() == 0) {
							activeBonuses = stack.countMatchingSet(equipment.slotType, equipment.hero);
						}
					}

					boolean bonusHeaderShown = false;
					boolean statHeaderShown = false;

					for (int i = 0; i < skills.length; ++i) {
						// Stats 3 to 7 and 10 share one header, added before the first of them.
						// Its text depends on whether the definition's rarity is 11.
						if (skills[i].getType().stat >= 3 && skills[i].getType().stat <= 7 || skills[i].getType().stat == 10) {
							if (!bonusHeaderShown) {
								if (stack.getDefinition().rarity == 11) {
									this.lines.addElement(new TextLine(Strings.gemBonusHeader, -1, -11184811));
								} else {
									this.lines.addElement(new TextLine(Strings.upgradeBonusHeader, -1, -11184811));
								}

								bonusHeaderShown = true;
							}

							// bonuses unlocked by the upgrade level are highlighted
							if (skills[i].getType().stat == 3 && stack.charges >= 4 || skills[i].getType().stat == 4 && stack.charges >= 8 || skills[i].getType().stat == 5 && stack.charges >= 12 || skills[i].getType().stat == 6 && stack.charges >= 14 || skills[i].getType().stat == 7 && stack.charges >= 16 || skills[i].getType().stat == 10 && stack.charges >= 17) {
								this.lines.addElement(new TextLine(skills[i].describeRange(), -2560, -16777216));
							} else {
								this.lines.addElement(new TextLine(skills[i].describeRange(), -7631732, -16777216));
							}
						} else if (skills[i].getType().stat == 2) {
							// The stat header is built from describeStat with the definition's
							// rarity as type and the stack's typeId as grade. It is added once,
							// before the first stat 2 line.
							if (!statHeaderShown) {
								this.lines.addElement(new TextLine(Strings.statHeader + describeStat(stack.getDefinition().rarity, stack.typeId), -1, -11184811));
								statHeaderShown = true;
							}

							if (activeBonuses > 0) {
								this.lines.addElement(new TextLine(skills[i].describeRange(), -7812062, -16777216));
								--activeBonuses;
							} else {
								this.lines.addElement(new TextLine(skills[i].describeRange(), -7631732, -16777216));
							}
						} else if (skills[i].getType().stat == 8) {
							// Stat 8 adds two lines: a requirement naming the definition at the
							// skill's slot code with its tier, then the skill's range.
							this.lines.addElement(new TextLine(
									Strings.requiresWord + " " + GameApp.getInstance().definitions[skills[i].getSlotCode()].name + " " + Strings.countWord + " " + skills[i]
											.getTier(), -1, -11184811));
							this.lines.addElement(new TextLine(skills[i].describeRange(), -2560, -16777216));
						} else if (skills[i].getType().stat == 14) {
							this.lines.addElement(new TextLine(skills[i].describeRange(), -16742145, -16777216));
						} else if (skills[i].getType().id >= 53 && skills[i].getType().id <= 62) {
							this.lines.addElement(new TextLine(skills[i].describeMax(), -10831436, -16777216));
						} else if (skills[i].getType().id == 128) {
							this.lines.addElement(new TextLine(skills[i].describeMax(), -2560, -16777216));
						} else {
							// Option 105 adds two lines, naming the option from optionTable at
							// data[1].
							if (skills[i].getIndex() == 105) {
								String optionText = Strings.optionPrefix + android.support.c.a.g.a();
								this.lines.addElement(new TextLine(optionText + GameApp.getInstance().optionTable[skills[i].data[1]].name, -1, -16777216));
								this.lines.addElement(new TextLine(Strings.optionNote, -1, -16777216));
							} else if (skills[i].getIndex() == 148) {
								this.lines.addElement(new TextLine(skills[i].describeRange(), -3407617, -16777216));
							} else if (skills[i].getIndex() == 159) {
								this.lines.addElement(new TextLine(skills[i].describeRange(), -196483, -16777216));
							} else if (skills[i].getIndex() == 163) {
								this.lines.addElement(new TextLine(skills[i].describeRange(), -48128, -16777216));
							} else if (skills[i].getIndex() == 164) {
								this.lines.addElement(new TextLine(skills[i].describeRange(), -4588032, -16777216));
							} else if (skills[i].getIndex() == 165) {
								this.lines.addElement(new TextLine(skills[i].describeRange(), -16712186, -16777216));
							} else {
								this.lines.addElement(new TextLine(skills[i].describeRange(), -10831436, -16777216));
							}
						}
					}
				}

				// two empty rows leave room for the image drawn in paint
				if (stack.getDefinition().rarity == 99 && stack.effectsData != null && stack.effectsData.length() > 0) {
					this.lines.addElement(new TextLine("", -10831436, -16777216));
					this.lines.addElement(new TextLine("", -10831436, -16777216));
				}

				// 105 pixels high with 15-pixel cells. The row count is the line count plus one
				// for the row under the name.
				this.scrollArea = new ScrollArea((byte) 1, 4, 4, this.width - 25, 105, 15, this.lines.size() + 1);
			} catch (Exception e) {
				Util.logError();
			}

		}
	}

	/**
	 * Use, register, bind and apply are offered only when the hero meets the level and gender
	 * limits. Sell, quantity and shortcut ignore those limits. In mode 0, rarity 12 stacks also
	 * need the hero's rank. Insertion order fixes the positions, so use always sits right of
	 * use-many and bind.
	 */
	private void addInventoryButtons(Vector buttonList, Panel listener, InventoryScreen tabScreen) {
		if (this.item.getDefinition().minLevel <= Hero.getInstance().getLevel() && (this.item.getDefinition().gender == 2 || this.item.getDefinition().gender == Hero.getInstance().gender)) {
			Button button;
			if (tabScreen.getMode() == 0) {
				if (this.item.getDefinition().rarity != 12 || Hero.getInstance().rankIcon >= this.item.getDefinition().requiredRank) {
					if (this.item.getDefinition().enabled) {
						// A rarity 99 stack without effect data gets register (131) in place of
						// use. Equipable stacks get no use button on CharacterScreen.
						if (this.item.getDefinition().rarity == 99 && (this.item.effectsData == null || this.item.effectsData.length() == 0)) {
							button = new Button(this.width - 51, this.height - 26, Strings.registerLabel, listener, 131, 15);
							buttonList.add(button);
						} else if (!this.item.isEquipable() || !(listener instanceof CharacterScreen)) {
							buttonList.add(new Button(this.width - 51, this.height - 26, Strings.useLabel, listener, 104, 15));
							// Use-many appears for stackable stacks with quantity above 1, except
							// rarity 24.
							if (this.item.getDefinition().stackable && this.item.getDefinition().rarity != 24 && this.item.getQuantity() > 1) {
								button = new Button(this.width - 51, this.height - 26, Strings.useManyLabel, listener, 149, 15);
								buttonList.add(button);
							}
						}
					}

					// Bind is not gated by the definition's enabled flag, only by being equipable
					// outside CharacterScreen.
					if (this.item.isEquipable() && !(listener instanceof CharacterScreen)) {
						button = new Button(this.width - 51, this.height - 26, Strings.bindLabel, listener, 127, 15);
						buttonList.add(button);
					}
				}
			} else if (tabScreen.getMode() == 1) {
				button = new Button(this.width - 51, this.height - 26, Strings.applyLabel, listener, 108, 15);
				buttonList.add(button);
			}
		}

		if (!this.item.noted) {
			buttonList.add(new Button(this.width - 51, this.height - 26, Strings.sellLabel, listener, 109, 15));
		}

		// The quantity dialog needs at least two in the stack.
		if (this.item.getQuantity() >= 2) {
			buttonList.add(new Button(this.width - 51, this.height - 26, Strings.quantityLabel, listener, 102, 15));
		}

		// The shortcut option is omitted for disabled definitions and for the item already set as
		// shortcut.
		if (this.item.getDefinition().enabled && this.item.itemId != GameScreen.getInstance().shortcutItem) {
			buttonList.add(this.shortcutButton = new Button(this.width - 51, this.height - 26, Strings.shortcutLabel, listener, 137, 15));
		}
	}

	/**
	 * Turning the confirm setting off before sending means later calls to confirmSell skip the
	 * prompt and sell at once. The request is opcode 111 with the stack's sortKey as a short.
	 */
	private void sendSellRequest() {
		SellOptions.getInstance().setConfirmEnabled(false);

		try {
			Packet packet = new Packet((byte) 111);
			packet.writeShort(this.item.sortKey);
			packet.send();
		} catch (Exception e) {
			Util.logError();
		}

	}

	/**
	 * With confirmation on, the menu reports 2006 on accept, which sells, or 2004, which
	 * onAreaSelected ignores.
	 */
	private void confirmSell() {
		if (!SellOptions.getInstance().isConfirmEnabled()) {
			this.sendSellRequest();
		} else {
			GameApp.getInstance().getScreenHost().showMenu(Strings.sellConfirmText, 2006, 2004, this);
		}

	}

	/**
	 * Hands this menu to the parent's paintOrigin. Every button code from 100 to 162 calls this
	 * first, while the dialog codes from 2000 do not.
	 */
	private void close() {
		this.parent.paintOrigin(this);
	}

	/**
	 * Two stacks with the same itemId are refused with a message naming the item, even when other
	 * slots are free. On success the preview is refreshed from mainSlots[0] before the source
	 * entry is cleared. A refusal or full panel leaves everything as it was.
	 */
	private void placeInCraftSlot() {
		try {
			ItemSlotScreen slotScreen = (ItemSlotScreen) this.parent;
			ItemStack[] sourceSlots = slotScreen.assignSlots(this.item);

			for (int i = 0; i < slotScreen.materialSlots.length; ++i) {
				if (slotScreen.materialSlots[i] != null && slotScreen.materialSlots[i].itemId == this.item.itemId) {
					GameApp.getInstance().getScreenHost().showMessage(this.item.getDefinition().name + " " + Strings.alreadyAdded, -65536);
					return;
				}
			}

			boolean placed = false;
			for (int i = 0; i < slotScreen.materialSlots.length; ++i) {
				if (slotScreen.materialSlots[i] == null) {
					slotScreen.materialSlots[i] = this.item;
					placed = true;
					break;
				}
			}

			if (!placed) {
				GameApp.getInstance().getScreenHost().showMessage(Strings.slotsFull, -65536);
				return;
			}

			slotScreen.refreshPreview(slotScreen.mainSlots[0]);
			sourceSlots[this.item.sortKey] = null;
		} catch (Exception e) {
			Util.logError();
		}

	}

	/**
	 * Returns the first equal material to the hero's equip slots. The preview is refreshed from
	 * previewItem even when nothing matched.
	 */
	private void removeFromCraftSlot() {
		ItemSlotScreen slotScreen = (ItemSlotScreen) this.parent;
		ItemStack[] materialSlots = slotScreen.materialSlots;

		for (int i = 0; i < materialSlots.length; ++i) {
			if (materialSlots[i] != null && materialSlots[i].equals(this.item)) {
				Hero.getInstance().getEquipSlots(this.item.tradeLimit)[this.item.sortKey] = this.item;
				materialSlots[i] = null;
				break;
			}
		}

		slotScreen.refreshPreview(slotScreen.previewItem);
	}

	/**
	 * The forge's input goes back to the equip slots chosen by its tradeLimit, at its sortKey.
	 */
	private void removeFromForge() {
		ItemStack[] mainSlots = ((ForgeWindow) this.parent).inputItems;

		for (int i = 0; i < mainSlots.length; ++i) {
			if (mainSlots[i] != null && mainSlots[i].equals(this.item)) {
				Hero.getInstance().getEquipSlots(this.item.tradeLimit)[this.item.sortKey] = this.item;
				mainSlots[i] = null;
				return;
			}
		}

	}

	/**
	 * itemId 162 always goes to slots[2]. A stack already there is written into the array from
	 * assignSlots, not into the equip slots. Other equipables replace slots[0], and non-equipables
	 * fill the first free material slot or stop with the slots-full message.
	 */
	private void placeInUpgrade() {
		try {
			UpgradeScreen upgrade = (UpgradeScreen) this.parent;
			ItemStack[] sourceSlots = upgrade.assignSlots(this.item);
			if (this.item.itemId == 162) {
				if (upgrade.slots[2] != null) {
					sourceSlots[upgrade.slots[2].sortKey] = upgrade.slots[2];
				}

				upgrade.slots[2] = this.item;
			} else {
				boolean placed = false;
				if (!this.item.isEquipable()) {
					for (int i = 0; i < upgrade.materials.length; ++i) {
						if (upgrade.materials[i] == null) {
							upgrade.materials[i] = this.item;
							placed = true;
							break;
						}
					}

					if (!placed) {
						GameApp.getInstance().getScreenHost().showMessage(Strings.slotsFull, -65536);
						return;
					}
				} else {
					if (upgrade.slots[0] != null) {
						Hero.getInstance().getEquipSlots(upgrade.slots[0].tradeLimit)[upgrade.slots[0].sortKey] = upgrade.slots[0];
					}

					upgrade.slots[0] = this.item;
				}
			}

			sourceSlots[this.item.sortKey] = null;
		} catch (Exception e) {
			Util.logError();
		}

	}

	/**
	 * slots includes index 2, so a stack placed there by itemId 162 also returns to the equip
	 * slots on removal. Material matches go back to Hero.inventory.
	 */
	private void removeFromUpgrade() {
		UpgradeScreen upgrade = (UpgradeScreen) this.parent;
		ItemStack[] mainSlots = upgrade.slots;
		for (int i = 0; i < mainSlots.length; ++i) {
			if (mainSlots[i] != null && mainSlots[i].equals(this.item)) {
				Hero.getInstance().getEquipSlots(this.item.tradeLimit)[this.item.sortKey] = this.item;
				mainSlots[i] = null;
				break;
			}
		}

		ItemStack[] materialSlots = upgrade.materials;
		for (int i = 0; i < materialSlots.length; ++i) {
			if (materialSlots[i] != null && materialSlots[i].equals(this.item)) {
				Hero.getInstance().inventory[this.item.sortKey] = this.item;
				materialSlots[i] = null;
				return;
			}
		}

	}

	/**
	 * Returns the first equal salvage input to the equip slots by tradeLimit and empties that
	 * input slot.
	 */
	private void removeFromSalvage() {
		ItemStack[] mainSlots = ((SalvageWindow) this.parent).inputItems;

		for (int i = 0; i < mainSlots.length; ++i) {
			if (mainSlots[i] != null && mainSlots[i].equals(this.item)) {
				Hero.getInstance().getEquipSlots(this.item.tradeLimit)[this.item.sortKey] = this.item;
				mainSlots[i] = null;
				return;
			}
		}

	}

	/**
	 * Same as the salvage removal, applied to the reforge window's inputs.
	 */
	private void removeFromReforge() {
		ItemStack[] mainSlots = ((ReforgeWindow) this.parent).inputItems;

		for (int i = 0; i < mainSlots.length; ++i) {
			if (mainSlots[i] != null && mainSlots[i].equals(this.item)) {
				Hero.getInstance().getEquipSlots(this.item.tradeLimit)[this.item.sortKey] = this.item;
				mainSlots[i] = null;
				return;
			}
		}

	}

	/**
	 * Any of the three trade offer slots can match. The stack returns to the equip slots by
	 * tradeLimit.
	 */
	private void removeFromTrade() {
		ItemStack[] mainSlots = ((TradeScreen) this.parent).offers;

		for (int i = 0; i < mainSlots.length; ++i) {
			if (mainSlots[i] != null && mainSlots[i].equals(this.item)) {
				Hero.getInstance().getEquipSlots(this.item.tradeLimit)[this.item.sortKey] = this.item;
				mainSlots[i] = null;
				return;
			}
		}

	}

	/**
	 * A stack with no same-itemId match takes the first free material slot. When none is free, the
	 * exchange-full message is shown and the source array is left as it was.
	 */
	private void placeInExchange() {
		try {
			ExchangeScreen exchange = (ExchangeScreen) this.parent;
			ItemStack[] sourceSlots = exchange.assignSlots(this.item);
			boolean placed = false;

			// an item of the same kind replaces the one already placed
			for (int i = 0; i < exchange.materialSlots.length; ++i) {
				if (exchange.materialSlots[i] != null && exchange.materialSlots[i].itemId == this.item.itemId) {
					// The displaced stack is written back into the same array the new stack came
					// from, at the old stack's sortKey, before the new one's entry is cleared.
					sourceSlots[exchange.materialSlots[i].sortKey] = exchange.materialSlots[i];
					exchange.materialSlots[i] = this.item;
					sourceSlots[this.item.sortKey] = null;
					return;
				}
			}

			for (int i = 0; i < exchange.materialSlots.length; ++i) {
				if (exchange.materialSlots[i] == null) {
					exchange.materialSlots[i] = this.item;
					placed = true;
					break;
				}
			}

			if (!placed) {
				GameApp.getInstance().getScreenHost().showMessage(Strings.exchangeFull, -65536);
				return;
			}

			sourceSlots[this.item.sortKey] = null;
		} catch (Exception e) {
		}

	}

	/**
	 * The first equal material returns to the equip slots by tradeLimit and its slot is emptied.
	 */
	private void removeFromExchange() {
		ItemStack[] materialSlots = ((ExchangeScreen) this.parent).materialSlots;

		for (int i = 0; i < materialSlots.length; ++i) {
			if (materialSlots[i] != null && materialSlots[i].equals(this.item)) {
				Hero.getInstance().getEquipSlots(this.item.tradeLimit)[this.item.sortKey] = this.item;
				materialSlots[i] = null;
				return;
			}
		}

	}

	/**
	 * Rarity 13 marks the workbench's main item, which replaces mainSlots[0]. The old main item
	 * goes back to the array from assignSlots. Every other rarity fills the first free material
	 * slot or shows the workbench-full message.
	 */
	private void placeInWorkbench() {
		try {
			WorkbenchScreen workbench = (WorkbenchScreen) this.parent;
			ItemStack[] sourceSlots = workbench.assignSlots(this.item);
			byte type = this.item.getDefinition().rarity;
			boolean placed = false;
			if (type != 13) {
				for (int i = 0; i < workbench.materialSlots.length; ++i) {
					if (workbench.materialSlots[i] == null) {
						workbench.materialSlots[i] = this.item;
						placed = true;
						break;
					}
				}

				if (!placed) {
					GameApp.getInstance().getScreenHost().showMessage(Strings.workbenchFull, -65536);
					return;
				}
			} else {
				if (workbench.mainSlots[0] != null) {
					sourceSlots[workbench.mainSlots[0].sortKey] = workbench.mainSlots[0];
				}

				workbench.mainSlots[0] = this.item;
				sourceSlots[this.item.sortKey] = null;
			}

			sourceSlots[this.item.sortKey] = null;
		} catch (Exception e) {
			Util.logError();
		}

	}

	/**
	 * Main-slot matches return to the equip slots and material matches to Hero.inventory. Both
	 * scans run because the first one only breaks.
	 */
	private void removeFromWorkbench() {
		WorkbenchScreen workbench = (WorkbenchScreen) this.parent;
		ItemStack[] mainSlots = workbench.mainSlots;
		for (int i = 0; i < mainSlots.length; ++i) {
			if (mainSlots[i] != null && mainSlots[i].equals(this.item)) {
				Hero.getInstance().getEquipSlots(this.item.tradeLimit)[this.item.sortKey] = this.item;
				mainSlots[i] = null;
				break;
			}
		}

		ItemStack[] materialSlots = workbench.materialSlots;
		for (int i = 0; i < materialSlots.length; ++i) {
			if (materialSlots[i] != null && materialSlots[i].equals(this.item)) {
				Hero.getInstance().inventory[this.item.sortKey] = this.item;
				materialSlots[i] = null;
				return;
			}
		}

	}

	/**
	 * Equipable stacks replace mainSlots[0], with the old one returned to the equip slots. Others
	 * take the first free material slot or stop with the no-free-slot message.
	 */
	private void placeInChest() {
		try {
			ChestScreen chest = (ChestScreen) this.parent;
			ItemStack[] sourceSlots = chest.assignSlots(this.item);
			boolean placed = false;
			if (!this.item.isEquipable()) {
				for (int i = 0; i < chest.materialSlots.length; ++i) {
					if (chest.materialSlots[i] == null) {
						chest.materialSlots[i] = this.item;
						placed = true;
						break;
					}
				}

				if (!placed) {
					GameApp.getInstance().getScreenHost().showMessage(Strings.noFreeSlot, -65536);
					return;
				}
			} else {
				if (chest.mainSlots[0] != null) {
					Hero.getInstance().getEquipSlots(chest.mainSlots[0].tradeLimit)[chest.mainSlots[0].sortKey] = chest.mainSlots[0];
				}

				chest.mainSlots[0] = this.item;
			}

			sourceSlots[this.item.sortKey] = null;
		} catch (Exception e) {
			Util.logError();
		}

	}

	/**
	 * Reverse of placeInChest, by equality. A main match returns to the equip slots, a material
	 * match to Hero.inventory.
	 */
	private void removeFromChest() {
		ChestScreen chest = (ChestScreen) this.parent;
		ItemStack[] mainSlots = chest.mainSlots;
		for (int i = 0; i < mainSlots.length; ++i) {
			if (mainSlots[i] != null && mainSlots[i].equals(this.item)) {
				Hero.getInstance().getEquipSlots(this.item.tradeLimit)[this.item.sortKey] = this.item;
				mainSlots[i] = null;
				break;
			}
		}

		ItemStack[] materialSlots = chest.materialSlots;
		for (int i = 0; i < materialSlots.length; ++i) {
			if (materialSlots[i] != null && materialSlots[i].equals(this.item)) {
				Hero.getInstance().inventory[this.item.sortKey] = this.item;
				materialSlots[i] = null;
				return;
			}
		}

	}

	/**
	 * Equipable stacks go to the bag's single main slot, replacing any previous one, which returns
	 * to the hero's equip slots. Other stacks fill the first free material slot.
	 */
	private void placeInBag() {
		try {
			BagScreen bag = (BagScreen) this.parent;
			ItemStack[] sourceSlots = bag.assignSlots(this.item);
			boolean placed = false;
			if (!this.item.isEquipable()) {
				for (int i = 0; i < bag.materialSlots.length; ++i) {
					if (bag.materialSlots[i] == null) {
						bag.materialSlots[i] = this.item;
						placed = true;
						break;
					}
				}

				if (!placed) {
					GameApp.getInstance().getScreenHost().showMessage(Strings.noFreeSlot, -65536);
					return;
				}
			} else {
				if (bag.mainSlots[0] != null) {
					Hero.getInstance().getEquipSlots(bag.mainSlots[0].tradeLimit)[bag.mainSlots[0].sortKey] = bag.mainSlots[0];
				}

				bag.mainSlots[0] = this.item;
			}

			sourceSlots[this.item.sortKey] = null;
		} catch (Exception e) {
			Util.logError();
		}

	}

	/**
	 * Clears the first equal main slot and the first equal material slot. The matching stack is
	 * written back to the equip slots or the inventory respectively.
	 */
	private void removeFromBag() {
		BagScreen bag = (BagScreen) this.parent;
		ItemStack[] mainSlots = bag.mainSlots;
		for (int i = 0; i < mainSlots.length; ++i) {
			if (mainSlots[i] != null && mainSlots[i].equals(this.item)) {
				Hero.getInstance().getEquipSlots(this.item.tradeLimit)[this.item.sortKey] = this.item;
				mainSlots[i] = null;
				break;
			}
		}

		ItemStack[] materialSlots = bag.materialSlots;
		for (int i = 0; i < materialSlots.length; ++i) {
			if (materialSlots[i] != null && materialSlots[i].equals(this.item)) {
				Hero.getInstance().inventory[this.item.sortKey] = this.item;
				materialSlots[i] = null;
				return;
			}
		}

	}

	@Override
	public final void update() {
		if (this.expanded) {
			// Starts at 1 so the close button stays unpressed and usable while expanded.
			for (int i = 1; i < this.buttons.length; ++i) {
				this.buttons[i].setPressed(true);
			}
		}

		syncSelection(this.buttons, this.panels);
		this.scrollArea.updatePosition();
		// shineCol advances on every fifth frame for charges 8 to 11, every fourth for 12 to 16,
		// and every third for 17 and up. It wraps to 0 once it passes charges / 2, or charges - 8
		// from 17 on. At charges 10 it cycles 0 to 5; at charges 20 it cycles 0 to 12 over the 12
		// stars drawn.
		if (this.item.charges < 8 || this.item.charges > 11 || GameApp.getInstance().frameCount % 5 != 0) {
			if (this.item.charges >= 12 && this.item.charges <= 16 && GameApp.getInstance().frameCount % 4 == 0) {
				++this.shineCol;
				if (this.shineCol > this.item.charges / 2) {
					this.shineCol = 0;
				}
			} else if (this.item.charges >= 17 && GameApp.getInstance().frameCount % 3 == 0) {
				++this.shineCol;
				if (this.shineCol > this.item.charges - 8) {
					this.shineCol = 0;
				}
			}
		} else {
			++this.shineCol;
			if (this.shineCol > this.item.charges / 2) {
				this.shineCol = 0;
			}
		}

		// tutorial hint arrow pointing at the expected button
		if (GameScreen.getInstance().mode <= 12) {
			// No hint is placed while a tab screen parent shows its first tab.
			if (this.parent instanceof TabScreen && ((TabScreen) this.parent).getSelectedIndex() == 0) {
				return;
			}

			// The hint is shown only for the menu the parent has selected. The arrow is anchored
			// at the menu's bottom-right corner in the parent's coordinates, and each case offsets
			// it left in steps of 35 pixels.
			if (this.parent.selected.equals(this)) {
				Attribute targetTile = GameScreen.getInstance().getSelectedEntry();
				int arrowX = this.parent.posX + this.posX + this.width;
				int arrowY = this.parent.posY + this.posY + this.height;

				switch (GameScreen.getInstance().mode) {
					case 0 :
						// Each tutorial step places the cursor only when the expected action code
						// and item id match. Otherwise it returns before cursor.show is reached.
						if (GameScreen.getInstance().actionCode != 0 || this.item.itemId != 28) {
							return;
						}
						GameApp.getInstance().cursor.setPosition(arrowX - 35, arrowY - 12);
						break;
					case 1 :
						if (GameScreen.getInstance().actionCode != 1 || this.item.itemId != 378) {
							return;
						}
						GameApp.getInstance().cursor.setPosition(arrowX - 70, arrowY - 12);
						break;
					case 2 :
						if (GameScreen.getInstance().actionCode != 1 || this.item.itemId != 194) {
							return;
						}
						GameApp.getInstance().cursor.setPosition(arrowX - 70, arrowY - 12);
						break;
					case 3 :
						if (GameScreen.getInstance().actionCode == 1) {
							GameApp.getInstance().cursor.setPosition(arrowX - 35, arrowY - 12);
						} else {
							if (GameScreen.getInstance().actionCode != 4 || this.item.itemId != 379) {
								return;
							}
							GameApp.getInstance().cursor.setPosition(arrowX - 70, arrowY - 12);
						}
						break;
					case 6 :
						if (GameScreen.getInstance().actionCode < 0 || this.item.itemId != 380 || targetTile == null || Hero.getInstance().posX != targetTile.x || Hero.getInstance().posY != targetTile.y) {
							return;
						}
						GameApp.getInstance().cursor.setPosition(arrowX - 35, arrowY - 12);
						break;
					case 8 : {
						Hero hero = Hero.getInstance();
						ItemStack matchingItem = null;
						// Scans from the end, so the last inventory stack with rarity 1 is the one
						// the hint expects.
						for (int i = Hero.getInstance().inventory.length - 1; i >= 0; --i) {
							if (hero.inventory[i] != null && hero.inventory[i].getDefinition().rarity == 1) {
								matchingItem = hero.inventory[i];
								break;
							}
						}

						if (GameScreen.getInstance().actionCode != 9 || matchingItem == null || this.item.itemId != matchingItem.itemId) {
							return;
						}
						GameApp.getInstance().cursor.setPosition(arrowX - 35, arrowY - 12);
						break;
					}
					case 9 :
						if (GameScreen.getInstance().actionCode != 10 || !(this.parent instanceof UpgradeScreen)) {
							return;
						}
						// On the upgrade screen's last tab the offset follows the inventory
						// buttons present. Rarity other than 1 or 21 breaks out early, so the
						// cursor is shown where it already was. An enabled item that is not the
						// shortcut gets offset 105, or 70 when noted. A disabled, non-noted item
						// gets 70, and every other case falls to 35.
						if (((UpgradeScreen) this.parent).getSelectedIndex() == ((UpgradeScreen) this.parent).getLastIndex()) {
							if (this.item.getDefinition().rarity != 1 && this.item.getDefinition().rarity != 21) {
								break;
							}
							if (GameScreen.getInstance().shortcutItem != this.item.itemId) {
								if (this.item.getDefinition().enabled) {
									if (!this.item.noted) {
										GameApp.getInstance().cursor.setPosition(arrowX - 105, arrowY - 12);
									} else {
										GameApp.getInstance().cursor.setPosition(arrowX - 70, arrowY - 12);
									}
									break;
								}
								if (!this.item.noted) {
									GameApp.getInstance().cursor.setPosition(arrowX - 70, arrowY - 12);
									break;
								}
							}
						}
						GameApp.getInstance().cursor.setPosition(arrowX - 35, arrowY - 12);
						break;
					case 10 :
						if (GameScreen.getInstance().actionCode != 5 || !(this.parent instanceof StoragePanel)) {
							return;
						}
						GameApp.getInstance().cursor.setPosition(arrowX - 70, arrowY - 12);
						break;
					case 11 :
						if (!(this.parent instanceof EquipmentScreen)) {
							return;
						}
						// Mode 11 shows the cursor and returns directly. Modes without a case,
						// such as 4, 5 and 7, return without showing it.
						GameApp.getInstance().cursor.setPosition(arrowX - 35, arrowY - 12);
						GameApp.getInstance().cursor.show();
						return;
					default :
						return;
				}

				GameApp.getInstance().cursor.show();
			}
		}

	}

	@Override
	public final void paint(CanvasRenderer g) {
		// The offsets are saved before any drawing so applyOffset can restore them before the
		// buttons are drawn.
		int tx = g.getOffsetX();
		int ty = g.getOffsetY();
		this.drawPanelFrame(g, 0, 0, this.width, this.height, -11, 55, 56);
		this.renderTo(g, this.scrollArea);
		if (this.source != null) {
			drawEntityFrame(g, this.width - 58, 3, this.source.owner, false);
		}

		// Upgraded stacks show "(+n)" after the name unless their rarity is 11, 12 or 13. Higher
		// charges switch font and outline style at 8, 12, 15 and 17.
		if (this.item.charges > 0) {
			String name = this.item.getDefinition().name + " (+" + (int) this.item.charges + ")";
			if (this.item.getDefinition().rarity == 11 || this.item.getDefinition().rarity == 12 || this.item.getDefinition().rarity == 13) {
				name = this.item.getDefinition().name;
			}

			if (this.item.charges >= 17) {
				FontSet.drawTextOffset(FontSet.second, g, name, 5, 7, 0, rarityColor(this.item.charges), -1, -14015310, 2);
			} else if (this.item.charges >= 15) {
				FontSet.drawTextOffset(FontSet.second, g, name, 5, 7, 0, rarityColor(this.item.charges), -1, 0, 2);
			} else if (this.item.charges >= 12) {
				FontSet.drawTextOffset(FontSet.second, g, name, 5, 7, 0, rarityColor(this.item.charges), -1, 0, 3);
			} else if (this.item.charges >= 8) {
				FontSet.drawTextOffset(FontSet.first, g, name, 5, 7, 0, rarityColor(this.item.charges), -1, 0, 3);
			} else {
				FontSet.drawTextLevel(FontSet.first, g, name, 5, 7, 0, rarityColor(this.item.charges), 0);
			}
		} else {
			FontSet.drawTextLevel(FontSet.first, g, this.item.getDefinition().name, 5, 7, 0, -1, -16777216);
		}

		// upgrade stars, two levels per star
		if (this.item.isEquipable() || this.item.charges > 0) {
			// From +17 the star count grows to charges - 8, so +20 draws 12 stars; below that it
			// is always 8. Star x is 15 + 20 * index, and each slot first gets the empty star
			// effect 420.
			int starCount = (this.item.charges >= 17) ? (this.item.charges - 8) : 8;

			for (int star = 0; star < starCount; ++star) {
				int starX = star * 20 + 15;
				TileCache.drawEffect(g, 420, 0, starX, 22, 3);
				if (this.item.charges >= 17) {
					// At +17 and above every star is animated, stepping through icons 822 to 826
					// once every five frames. The star at shineCol uses icon 827 instead.
					int icon = star == this.shineCol ? 827 : 822 + GameApp.getInstance().frameCount / 5 % 5;
					TileCache.drawEffect(g, icon, 0, starX, 22, 3);
				} else if (this.item.charges > 0) {
					// Below +17, stars with index under charges / 2 are full and, for odd charges,
					// the star at index charges / 2 is half. At +7, stars 0 to 2 draw icon 422 and
					// star 3 draws half icon 423. At +3, star 0 draws 47 and star 1 draws 48.
					if (this.item.charges >= 2 && this.item.charges / 2 > star) {
						if (this.item.charges >= 16) {
							if (star == this.shineCol) {
								g.setAlpha(30);
							}

							TileCache.drawEffect(g, 430, 0, starX, 22, 3);
							g.resetAlpha();
						} else if (this.item.charges >= 14) {
							if (star == this.shineCol) {
								g.setAlpha(30);
							}

							TileCache.drawEffect(g, 428, 0, starX, 22, 3);
							g.resetAlpha();
						} else if (this.item.charges >= 12) {
							if (star == this.shineCol) {
								g.setAlpha(30);
							}

							TileCache.drawEffect(g, 424, 0, starX, 22, 3);
							g.resetAlpha();
						} else if (this.item.charges >= 8) {
							// The 8 to 11 range shares one icon pair and is told apart by tint,
							// switching at 10. resetColor after drawing keeps the tint off later
							// draws.
							if (this.item.charges >= 10) {
								g.setTint(-184786);
							} else {
								g.setTint(-93738);
							}

							if (star == this.shineCol) {
								g.setAlpha(30);
							}

							TileCache.drawEffect(g, 426, 0, starX, 22, 3);
							g.resetAlpha();
							g.resetColor();
						} else {
							TileCache.drawEffect(g, (this.item.charges >= 4) ? 422 : 47, 0, starX, 22, 3);
						}
					}

					if (this.item.charges % 2 > 0 && this.item.charges / 2 == star) {
						if (this.item.charges >= 16) {
							if (star == this.shineCol) {
								g.setAlpha(30);
							}

							TileCache.drawEffect(g, 431, 0, starX, 22, 3);
							g.resetAlpha();
						} else if (this.item.charges >= 14) {
							if (star == this.shineCol) {
								g.setAlpha(30);
							}

							TileCache.drawEffect(g, 429, 0, starX, 22, 3);
							g.resetAlpha();
						} else if (this.item.charges >= 12) {
							if (star == this.shineCol) {
								g.setAlpha(30);
							}

							TileCache.drawEffect(g, 425, 0, starX, 22, 3);
							g.resetAlpha();
						} else if (this.item.charges >= 8) {
							if (this.item.charges >= 10) {
								g.setTint(-184786);
							} else {
								g.setTint(-93738);
							}

							if (star == this.shineCol) {
								g.setAlpha(30);
							}

							TileCache.drawEffect(g, 427, 0, starX, 22, 3);
							g.resetAlpha();
							g.resetColor();
						} else {
							TileCache.drawEffect(g, (this.item.charges >= 4) ? 423 : 48, 0, starX, 22, 3);
						}
					}
				}
			}
		}

		// Line i is checked against scroll row i + 1 and drawn at y = 8 + cellSize * (i + 1),
		// leaving row 0 under the item name.
		for (int i = 0; i < this.lines.size(); ++i) {
			if (this.scrollArea.isIndexVisible(i + 1)) {
				TextLine line = (TextLine) this.lines.elementAt(i);
				FontSet.drawTextLevel(FontSet.last, g, line.text, 5, 8 + this.scrollArea.cellSize + this.scrollArea.cellSize * i, 0, line.color, line.background);
			}
		}

		// The image goes at row lines.size() - 2, the first of the two empty rows init appends
		// last for these stacks. With 10 lines it lands on row 8. Its image id is data[4] of the
		// first parsed effect.
		if (this.item.getDefinition().rarity == 99 && this.item.effectsData != null && this.item.effectsData.length() > 0) {
			Skill firstSkill = this.item.parseEffects()[0];
			if (firstSkill.data != null && firstSkill.data.length > 4) {
				int imageId = firstSkill.data[4];
				int row = this.lines.size() - 2;
				TileCache.drawCharIcon(g, imageId, 0, 40, 8 + this.scrollArea.cellSize + row * this.scrollArea.cellSize, 0);
			}
		}

		this.paintOrigin(g);
		this.applyOffset(g, tx, ty);
		this.scrollArea.setDrawOffset(g, -21, 0);
		this.drawAll(g, this.buttons, tx, ty);
	}

	@Override
	public final void onAreaSelected(Bounds action, int x, int y) {
		Packet packet;
		// action.type carries the button code given in init, or a dialog code from 2000 when a
		// prompt opened with this menu as listener is answered. Codes with no case, such as 133
		// and 2004, do nothing.
		switch (action.type) {
			case 100 :
				this.close();
				return;
			case 101 :
				this.close();
				if (this.parent instanceof ItemGridPanel) {
					InventoryScreen tabScreen = (InventoryScreen) this.parent;
					// A grid parent passes its own type to the ItemRow it opens, while a shop
					// always passes 6.
					tabScreen.content.pushScreen(new ItemRow(tabScreen.content, this.item, ((ItemGridPanel) this.parent).type));
				} else if (this.parent instanceof ItemShopPanel) {
					ItemShopPanel shop = (ItemShopPanel) this.parent;
					shop.content.pushScreen(new ItemRow(shop.content, this.item, (byte) 6));
				}
				return;
			case 102 : {
				this.close();
				InventoryScreen tabScreen = (InventoryScreen) this.parent;
				tabScreen.content.pushScreen(new QuantityDialog(tabScreen.content, this.item));
				return;
			}
			case 103 :
				this.close();
				// An upgraded stack that is equipped, on sale or in storage cannot be discarded.
				// Any other stack gets a confirmation that returns 2000.
				if (this.item.charges > 0 && (this.item.isEquipped() || this.item.isOnSale() || this.item.isInStorage())) {
					GameApp.getInstance().getScreenHost().showMessage(Strings.cannotDiscardText, -65536);
					return;
				}

				GameApp.getInstance().getScreenHost().showChoice(Strings.discardConfirmText, 2000, this);
				return;
			case 104 :
				this.close();
				// Only equipable stacks that are not noted get the confirmation returning 2001.
				// All others are sent at once.
				if (this.item.isEquipable() && !this.item.noted) {
					GameApp.getInstance().getScreenHost().showChoice(Strings.useConfirmText, 2001, this);
				} else {
					GameScreen.sendCommand(this.item);
				}
				return;
			case 105 :
				this.close();

				try {
					packet = new Packet((byte) 113);
					packet.writeInt((int) this.item.getDefinition().rarity);
					packet.send();
				} catch (Exception e) {
					Util.logError();
				}
				return;
			case 106 :
				this.close();

				try {
					packet = new Packet((byte) 115);
					packet.writeShort(this.item.sortKey);
					packet.send();
				} catch (Exception e) {
					Util.logError();
				}
				return;
			case 107 :
				this.close();

				try {
					packet = new Packet((byte) 114);
					packet.writeShort(this.item.sortKey);
					packet.send();
				} catch (Exception e) {
					Util.logError();
				}
				return;
			case 108 :
				this.close();

				// Unlike the neighbouring requests, opcode 112 writes the sortKey as an int rather
				// than a short.
				try {
					packet = new Packet((byte) 112);
					packet.writeInt(this.item.sortKey);
					packet.send();
				} catch (Exception e) {
					Util.logError();
				}
				return;
			case 109 :
				this.close();
				// these items ask for confirmation before selling
				if ((this.item.itemId < 5 || this.item.itemId > 11) && this.item.itemId != 231 && this.item.itemId != 176 && this.item.itemId != 160 && this.item.itemId != 161 && this.item.itemId != 169 && this.item.itemId != 170 && this.item.itemId != 156 && this.item.itemId != 157 && this.item.itemId != 158 && this.item.itemId != 159 && this.item.itemId != 162 && this.item.itemId != 166 && this.item.itemId != 168 && this.item.itemId != 182 && this.item.itemId != 183 && this.item.itemId != 184 && this.item.itemId != 177) {
					this.confirmSell();
				} else {
					GameApp.getInstance().getScreenHost().showChoice(Strings.sellItemConfirmPrefix + this.item.getDefinition().name + Strings.questionSuffix, 2005, this);
				}
				return;
			case 110 :
				this.close();
				this.placeInDeploy();
				return;
			case 111 :
				this.close();
				this.removeFromDeploy();
				return;
			case 112 :
				this.close();
				this.placeInUpgrade();
				return;
			case 113 :
				this.close();
				this.removeFromUpgrade();
				return;
			case 114 :
				this.close();

				try {
					SalvageWindow salvage = (SalvageWindow) this.parent;
					// The salvage window holds one input. The stack already there is written back
					// to the array from assignSlots before the new stack takes index 0.
					ItemStack[] sourceSlots = salvage.assignSlots(this.item);
					if (salvage.inputItems[0] != null) {
						sourceSlots[salvage.inputItems[0].sortKey] = salvage.inputItems[0];
					}

					salvage.inputItems[0] = this.item;
					sourceSlots[this.item.sortKey] = null;
				} catch (Exception e) {
					Util.logError();
				}
				return;
			case 115 :
				this.close();
				this.removeFromSalvage();
				return;
			case 116 :
				this.close();

				try {
					TradeScreen trade = (TradeScreen) this.parent;
					ItemStack[] sourceSlots = trade.assignSlots(this.item);
					// The target offer slot is chosen by kind. Rarity 25 goes to offers[2], any
					// upgraded stack to offers[0], and the rest to offers[1]. A +3 sword therefore
					// lands in offers[0], and whatever it displaces returns to the array from
					// assignSlots.
					if (this.item.getDefinition().rarity == 25) {
						if (trade.offers[2] != null) {
							sourceSlots[trade.offers[2].sortKey] = trade.offers[2];
						}

						trade.offers[2] = this.item;
						sourceSlots[this.item.sortKey] = null;
					} else if (this.item.charges > 0) {
						if (trade.offers[0] != null) {
							sourceSlots[trade.offers[0].sortKey] = trade.offers[0];
						}

						trade.offers[0] = this.item;
						sourceSlots[this.item.sortKey] = null;
					} else {
						if (trade.offers[1] != null) {
							sourceSlots[trade.offers[1].sortKey] = trade.offers[1];
						}

						trade.offers[1] = this.item;
						sourceSlots[this.item.sortKey] = null;
					}
				} catch (Exception e) {
					Util.logError();
				}
				return;
			case 117 :
				this.close();
				this.removeFromTrade();
				return;
			case 118 :
				this.close();
				this.placeInWorkbench();
				return;
			case 119 :
				this.close();
				this.removeFromWorkbench();
				return;
			case 120 :
				this.close();

				try {
					ProductionPanel production = (ProductionPanel) this.parent;
					// The previous production target goes back to the inventory before the new one
					// replaces it; then the sell form tab is shown.
					if (production.selectedItem != null) {
						Hero.getInstance().inventory[production.selectedItem.sortKey] = production.selectedItem;
					}

					production.selectedItem = this.item;
					Hero.getInstance().inventory[this.item.sortKey] = null;
					production.showFirstTab();
				} catch (Exception e) {
					Util.logError();
				}
				return;
			case 121 : {
				this.close();
				ProductionPanel production = (ProductionPanel) this.parent;
				// Returns the current production target to Hero.inventory at its sortKey and
				// leaves the panel with no target.
				Hero.getInstance().inventory[production.selectedItem.sortKey] = production.selectedItem;
				production.selectedItem = null;
				return;
			}
			case 122 :
				this.close();
				((ProductionPanel) this.parent).requestSelected(true);
				return;
			case 123 :
				this.close();

				try {
					OfferDialog appraise = (OfferDialog) this.parent;
					// The appraisal holds a single stack. The old one returns to the inventory
					// before the new one is removed from it.
					if (appraise.selectedItem != null) {
						Hero.getInstance().inventory[appraise.selectedItem.sortKey] = appraise.selectedItem;
					}

					appraise.selectedItem = this.item;
					Hero.getInstance().inventory[this.item.sortKey] = null;
				} catch (Exception e) {
					Util.logError();
				}
				return;
			case 124 : {
				this.close();
				OfferDialog appraise = (OfferDialog) this.parent;
				// Puts the appraised stack back in Hero.inventory and clears the dialog's
				// selection.
				Hero.getInstance().inventory[appraise.selectedItem.sortKey] = appraise.selectedItem;
				appraise.selectedItem = null;
				return;
			}
			case 125 :
				this.close();
				this.placeInDeck();
				return;
			case 126 :
				this.close();
				this.removeFromDeck();
				return;
			case 127 :
				this.close();
				// Equipable, non-noted stacks get a confirmation that returns 2002. All others
				// send the request at once.
				if (this.item.isEquipable() && !this.item.noted) {
					GameApp.getInstance().getScreenHost().showChoice(Strings.bindConfirmText, 2002, this);
					return;
				}

				this.sendItemConfirm();
				return;
			case 128 :
				this.close();

				try {
					packet = new Packet((byte) 37);
					packet.writeInt((int) this.item.getDefinition().rarity);
					packet.send();
				} catch (Exception e) {
					Util.logError();
				}
				return;
			case 129 :
				this.close();
				this.placeInStorage();
				return;
			case 130 :
				this.close();
				this.removeFromStorage();
				return;
			case 131 :
				this.close();

				try {
					// Registration sends opcode -3 with the stack's sortKey as a short.
					packet = new Packet((byte) -3);
					packet.writeShort(this.item.sortKey);
					packet.send();
				} catch (Exception e) {
					Util.logError();
				}
				return;
			case 132 : {
				this.close();
				ProductionPanel production = (ProductionPanel) this.parent;
				// The choice follows the auto-play flag of the settings screen.
				if (SettingsScreen3.lastEnabledState) {
					production.requestPurchaseSelected(false);
				} else {
					production.requestPurchaseSelected(true);
				}
				return;
			}
			case 134 :
				this.close();
				// The confirmation reports 2003 on accept, which buys, or 2004, which
				// onAreaSelected ignores. The price shown is source.width.
				GameApp.getInstance().getScreenHost().showConfirm(Strings.buyConfirmPrefix + Util.formatNumber(this.source.width) + Strings.questionSuffix, Strings.buyConfirmTitle, 2003, 2004, this);
				return;
			case 135 :
				this.close();
				this.placeInPanelSlot();
				return;
			case 136 :
				this.close();
				this.removeFromPanelSlot();
				return;
			case 137 :
				this.close();

				try {
					GameScreen controller = GameScreen.getInstance();
					int itemId = this.item.itemId;
					// The controller field is set before the bar is rebuilt so buildShortcutBar
					// sees the new item. The message names the item through definitions[itemId].
					controller.shortcutItem = itemId;
					// Saved in Prefs under "shortcutItem" first: the ring's builder reads it back.
					Canvas.setIntSetting("shortcutItem", itemId);
					controller.buildShortcutBar();
					controller.showMessage(GameApp.getInstance().definitions[itemId].name + Strings.shortcutSetSuffix, -1);
				} catch (Exception e) {
					Util.logError();
				}
				return;
			case 138 :
				this.close();
				this.placeInExchange();
				return;
			case 139 :
				this.close();
				this.removeFromExchange();
				return;
			case 140 :
				this.close();

				try {
					Mails mails = (Mails) this.parent;
					Packet takePacket = new Packet((byte) -90);
					// The take request identifies the attachment by its position in the mail's
					// item list, not by sortKey.
					takePacket.writeShort(mails.items.indexOf(this.item));
					takePacket.send();
				} catch (Exception e) {
				}
				return;
			case 141 :
				this.close();
				this.placeInItemScreen();
				return;
			case 142 :
				this.close();
				this.removeFromItemScreen();
				return;
			case 143 :
				this.close();
				this.placeInChest();
				return;
			case 144 :
				this.close();
				this.removeFromChest();
				return;
			case 145 :
				this.close();
				this.placeInFusion();
				return;
			case 146 :
				this.close();
				this.removeFromFusion();
				return;
			case 147 :
				this.close();

				try {
					ReforgeWindow reforge = (ReforgeWindow) this.parent;
					// Same single-input swap as salvage. The previous input returns to the array
					// from assignSlots.
					ItemStack[] sourceSlots = reforge.assignSlots(this.item);
					if (reforge.inputItems[0] != null) {
						sourceSlots[reforge.inputItems[0].sortKey] = reforge.inputItems[0];
					}

					reforge.inputItems[0] = this.item;
					sourceSlots[this.item.sortKey] = null;
				} catch (Exception e) {
					Util.logError();
				}
				return;
			case 148 :
				this.close();
				this.removeFromReforge();
				return;
			case 149 : {
				this.close();
				InventoryScreen tabScreen = (InventoryScreen) this.parent;
				tabScreen.content.pushScreen(new CountDialog(tabScreen.content, this.item));
				return;
			}
			case 150 :
				this.close();
				this.placeInCraftSlot();
				return;
			case 151 :
				this.close();
				this.removeFromCraftSlot();
				return;
			case 152 :
				this.close();
				((ItemSlotScreen) this.parent).refreshPreview(this.item);
				return;
			case 153 :
				this.close();

				try {
					ForgeWindow forge = (ForgeWindow) this.parent;
					ItemStack[] sourceSlots = forge.assignSlots(this.item);
					// The forge's previous input returns to the equip slots by tradeLimit.
					// createGrids runs after the new input is set and before the source entry is
					// cleared.
					if (forge.inputItems[0] != null) {
						Hero.getInstance().getEquipSlots(forge.inputItems[0].tradeLimit)[forge.inputItems[0].sortKey] = forge.inputItems[0];
					}

					forge.inputItems[0] = this.item;
					forge.createGrids();
					sourceSlots[this.item.sortKey] = null;
				} catch (Exception e) {
					Util.logError();
				}
				return;
			case 154 :
				this.close();
				this.removeFromForge();
				return;
			case 155 :
				this.close();
				this.placeInInventoryPanel();
				return;
			case 156 :
				this.close();
				this.removeFromInventoryPanel();
				return;
			case 157 :
				this.close();
				this.placeInBag();
				return;
			case 158 :
				this.close();
				this.removeFromBag();
				return;
			case 159 :
				this.close();
				this.placeInEquipSlot();
				return;
			case 160 :
				this.close();
				this.removeFromEquipSlot();
				return;
			case 161 :
				this.close();
				this.placeInVault();
				return;
			case 162 :
				this.close();
				this.removeFromVault();
				return;
			case 2000 :
				// Sent only after the discard prompt is accepted, with false as the second
				// argument.
				GameScreen.sendToggle(this.item, false);
				return;
			case 2001 :
				GameScreen.sendCommand(this.item);
				return;
			case 2002 :
				this.sendItemConfirm();
				return;
			case 2003 :
				try {
					packet = new Packet((byte) 98);
					// Buying identifies the notice by its timestamp, written as a long with opcode
					// 98.
					packet.writeLong(this.source.timestamp);
					packet.send();
				} catch (Exception e) {
					Util.logError();
				}
				return;
			case 2005 :
				this.confirmSell();
				return;
			case 2006 :
				this.sendSellRequest();
				return;
			default :
				return;
		}
	}

	@Override
	public final Vector buildAreas() {
		Vector areas = new Vector();
		// While expanded, only the first panel, the close button, is offered. Otherwise panel i is
		// paired with button i's code.
		if (this.expanded) {
			areas.addElement(this.panels[0].createEntry(this.buttons[0].code, this));
		} else {
			for (int i = 0; i < this.panels.length; ++i) {
				areas.addElement(this.panels[i].createEntry(this.buttons[i].code, this));
			}
		}

		// Code 1010 covers the scroll area, with right and bottom edges computed as position plus
		// size. Code 1011 covers the whole menu, both passing scrollArea along.
		areas.addElement(new Bounds(1010, this.scrollArea.posX, this.scrollArea.posY,
				this.scrollArea.width + this.scrollArea.posX, this.scrollArea.height + this.scrollArea.posY, this.scrollArea, this));
		areas.addElement(new Bounds(1011, 0, 0, this.width, this.height, this.scrollArea, this));
		return areas;
	}

	public final void expand() {
		this.expanded = true;
		// Rarity 100 stacks get the narrower width. The scroll area is rebuilt at the new width,
		// but lines keep the wrapping done in init.
		this.setSize((this.item.getDefinition().rarity == 100) ? 220 : 250, 120);
		this.scrollArea = new ScrollArea((byte) 1, 4, 4, this.width - 25, 105, 15, this.lines.size() + 1);
	}
}
