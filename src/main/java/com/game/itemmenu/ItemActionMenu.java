package com.game.itemmenu;

import com.engine.core.Font;
import com.engine.core.GameApp;
import com.game.text.Packet;
import com.engine.core.Prefs;
import com.engine.core.Sprites;
import com.g.entity.Attribute;
import com.g.entity.Bounds;
import com.g.entity.Hero;
import com.g.entity.ItemStack;
import com.g.entity.Notice;
import com.g.entity.ScrollArea;
import com.g.entity.Skill;
import com.g.entity.Strings;
import com.engine.entity.TextLine;
import com.g.entity.Util;
import com.engine.gfx.Graphics;
import com.g.screen.Panel;
import com.g.screen.SpriteGroup;
import com.g.screen.TabScreen;
import com.app.ui.Button;
import com.game.core.GameController;
import com.game.ui.Anim;
import com.game.ui.AppraiseScreen;
import com.game.ui.BagScreen;
import com.game.ui.CharacterScreen;
import com.game.ui.ChestScreen;
import com.game.ui.CountDialog;
import com.game.ui.DeckScreen;
import com.game.ui.DeployScreen;
import com.game.ui.EnchantScreen;
import com.game.ui.EquipmentScreen;
import com.game.ui.ExchangeScreen;
import com.game.ui.ForgeWindow;
import com.game.ui.FusionWindow;
import com.game.ui.Group;
import com.game.ui.InventoryPanel;
import com.game.ui.ItemGridPanel;
import com.game.ui.ItemInfoScreen;
import com.game.ui.ItemScreen;
import com.game.ui.ItemShopPanel;
import com.game.ui.ItemSlotScreen;
import com.game.ui.ItemTabScreen;
import com.game.ui.Mails;
import com.game.ui.MissionScreen;
import com.game.ui.Popup;
import com.game.ui.ProductionPanel;
import com.game.ui.QuantityDialog;
import com.game.ui.RankingScreen;
import com.game.ui.ReforgeWindow;
import com.game.ui.SalvageWindow;
import com.game.ui.SellOptions;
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
 * Popup describing one item stack. It holds text lines drawn in a scroll area plus a row of
 * buttons chosen from the type and state of the parent panel. Each button's action id is handled
 * in onAction, which usually moves the item between the hero's storage and the parent's slots.
 */
public final class ItemActionMenu extends SpriteGroup {
	private Button[] buttons;
	private ScrollArea[] panels;
	private ScrollArea scrollArea;
	private ItemStack item;
	private boolean expanded;
	private Button shortcutButton;
	private Vector lines = new Vector();
	private int shineCol = -1;
	private Notice source;

	/**
	 * Menu for an item the player holds; source stays null, so no buy button or notice price
	 * appears.
	 */
	public ItemActionMenu(int x, int y, int flags, Panel parent, ItemStack item) {
		this.init(x, y, 1044, parent, item);
	}

	/**
	 * source must be set before init, which reads it to add the select button (134) and the notice
	 * price line.
	 */
	public ItemActionMenu(int x, int y, int flags, Panel parent, Notice source) {
		this.source = source;
		this.init(x, y, 1044, parent, source.item);
	}

	/**
	 * Non-equippable items take the first empty material slot; equippable ones take main slot 0.
	 * Any item already in main slot 0 is first written back to its own storage slot so it is not
	 * lost when overwritten. The source slot is cleared only after a successful placement. When
	 * the material slots are full, a message is shown and the item stays where it was.
	 */
	private void placeInEquipSlot() {
		try {
			Group group = (Group) this.parent;
			ItemStack[] sourceSlots = group.getSourceArray(this.item);
			boolean placed = false;
			if (!this.item.isEquippable()) {
				for (int i = 0; i < group.materialSlots.length; ++i) {
					if (group.materialSlots[i] == null) {
						group.materialSlots[i] = this.item;
						placed = true;
						break;
					}
				}

				if (!placed) {
					GameApp.getInstance().getScreenManager().showMessage(Strings.noFreeSlot, -65536);
					return;
				}
			} else {
				if (group.mainSlots[0] != null) {
					Hero.getInstance().getStorage(group.mainSlots[0].storageType)[group.mainSlots[0].slot] = group.mainSlots[0];
				}

				group.mainSlots[0] = this.item;
			}

			sourceSlots[this.item.slot] = null;
		} catch (Exception e) {
			Util.logError();
		}

	}

	/**
	 * Main-slot items go back to the storage named by storageType; material-slot items go back to
	 * the hero's inventory. The main loop breaks rather than returns, so the material slots are
	 * always checked too.
	 */
	private void removeFromEquipSlot() {
		Group group = (Group) this.parent;
		ItemStack[] mainSlots = group.mainSlots;
		for (int i = 0; i < mainSlots.length; ++i) {
			if (mainSlots[i] != null && mainSlots[i].equals(this.item)) {
				Hero.getInstance().getStorage(this.item.storageType)[this.item.slot] = this.item;
				mainSlots[i] = null;
				break;
			}
		}

		ItemStack[] materialSlots = group.materialSlots;
		for (int i = 0; i < materialSlots.length; ++i) {
			if (materialSlots[i] != null && materialSlots[i].equals(this.item)) {
				Hero.getInstance().inventory[this.item.slot] = this.item;
				materialSlots[i] = null;
				return;
			}
		}

	}

	/**
	 * Same placement rules as placeInEquipSlot, against the vault's slots.
	 */
	private void placeInVault() {
		try {
			VaultScreen vault = (VaultScreen) this.parent;
			ItemStack[] sourceSlots = vault.getSourceArray(this.item);
			boolean placed = false;
			if (!this.item.isEquippable()) {
				for (int i = 0; i < vault.materialSlots.length; ++i) {
					if (vault.materialSlots[i] == null) {
						vault.materialSlots[i] = this.item;
						placed = true;
						break;
					}
				}

				if (!placed) {
					GameApp.getInstance().getScreenManager().showMessage(Strings.noFreeSlot, -65536);
					return;
				}
			} else {
				if (vault.mainSlots[0] != null) {
					Hero.getInstance().getStorage(vault.mainSlots[0].storageType)[vault.mainSlots[0].slot] = vault.mainSlots[0];
				}

				vault.mainSlots[0] = this.item;
			}

			sourceSlots[this.item.slot] = null;
		} catch (Exception e) {
			Util.logError();
		}

	}

	/**
	 * Same return rules as removeFromEquipSlot, against the vault's slots.
	 */
	private void removeFromVault() {
		VaultScreen vault = (VaultScreen) this.parent;
		ItemStack[] mainSlots = vault.mainSlots;
		for (int i = 0; i < mainSlots.length; ++i) {
			if (mainSlots[i] != null && mainSlots[i].equals(this.item)) {
				Hero.getInstance().getStorage(this.item.storageType)[this.item.slot] = this.item;
				mainSlots[i] = null;
				break;
			}
		}

		ItemStack[] materialSlots = vault.materialSlots;
		for (int i = 0; i < materialSlots.length; ++i) {
			if (materialSlots[i] != null && materialSlots[i].equals(this.item)) {
				Hero.getInstance().inventory[this.item.slot] = this.item;
				materialSlots[i] = null;
				return;
			}
		}

	}

	/**
	 * Deploy items only fill material slots and always come from the hero's inventory.
	 */
	private void placeInDeploy() {
		try {
			DeployScreen deploy = (DeployScreen) this.parent;
			boolean placed = false;
			for (int i = 0; i < deploy.materialSlots.length; ++i) {
				if (deploy.materialSlots[i] == null) {
					deploy.materialSlots[i] = this.item;
					placed = true;
					break;
				}
			}

			if (!placed) {
				GameApp.getInstance().getScreenManager().showMessage(Strings.slotsFull, -65536);
				return;
			}

			Hero.getInstance().inventory[this.item.slot] = null;
		} catch (Exception e) {
			Util.logError();
		}

	}

	/**
	 * The deploy target is handed back through returnToInventory before being cleared; other items
	 * return from the material slots.
	 */
	private void removeFromDeploy() {
		DeployScreen deploy = (DeployScreen) this.parent;
		if (deploy.target != null && this.item.equals(deploy.target)) {
			deploy.returnToInventory(this.item.slot);
			deploy.target = null;
			return;
		}

		ItemStack[] materialSlots = deploy.materialSlots;
		for (int i = 0; i < materialSlots.length; ++i) {
			if (materialSlots[i] != null && materialSlots[i].equals(this.item)) {
				Hero.getInstance().inventory[this.item.slot] = this.item;
				materialSlots[i] = null;
				return;
			}
		}

	}

	/**
	 * Takes the first free card slot; a full deck shows a message and leaves the inventory
	 * untouched.
	 */
	private void placeInDeck() {
		try {
			DeckScreen deck = (DeckScreen) this.parent;
			boolean placed = false;
			for (int i = 0; i < deck.cards.length; ++i) {
				if (deck.cards[i] == null) {
					deck.cards[i] = this.item;
					placed = true;
					break;
				}
			}

			if (!placed) {
				GameApp.getInstance().getScreenManager().showMessage(Strings.deckFull, -65536);
				return;
			}

			Hero.getInstance().inventory[this.item.slot] = null;
		} catch (Exception e) {
			Util.logError();
		}

	}

	private void removeFromDeck() {
		ItemStack[] cards = ((DeckScreen) this.parent).cards;
		for (int i = 0; i < cards.length; ++i) {
			if (cards[i] != null && cards[i].equals(this.item)) {
				Hero.getInstance().inventory[this.item.slot] = this.item;
				cards[i] = null;
				return;
			}
		}

	}

	/**
	 * Sends opcode 36 with the item's slot. Reached directly from the bind button, or after
	 * confirmation 2002 for equippable unbound items.
	 */
	private void sendItemConfirm() {
		try {
			Packet packet = new Packet((byte) 36);
			packet.writeShort(this.item.slot);
			packet.send();
		} catch (Exception e) {
			Util.logError();
		}

	}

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
				GameApp.getInstance().getScreenManager().showMessage(Strings.panelFull, -65536);
				return;
			}

			Hero.getInstance().inventory[this.item.slot] = null;
		} catch (Exception e) {
			Util.logError();
		}

	}

	/**
	 * Enchant kinds 68 to 71 use only main slot 0, returning its previous item to storage. Other
	 * kinds fill the first empty main slot.
	 */
	private void placeInPanelSlot() {
		try {
			EnchantScreen enchant = (EnchantScreen) this.parent;
			ItemStack[] sourceSlots = enchant.getSourceArray(this.item);
			boolean placed = false;
			if (enchant.kind != 68 && enchant.kind != 69 && enchant.kind != 70 && enchant.kind != 71) {
				for (int i = 0; i < enchant.mainSlots.length; ++i) {
					if (enchant.mainSlots[i] == null) {
						enchant.mainSlots[i] = this.item;
						placed = true;
						break;
					}
				}

				if (!placed) {
					GameApp.getInstance().getScreenManager().showMessage(Strings.panelFull, -65536);
					return;
				}
			} else {
				if (enchant.mainSlots[0] != null) {
					Hero.getInstance().getStorage(enchant.mainSlots[0].storageType)[enchant.mainSlots[0].slot] = enchant.mainSlots[0];
				}

				enchant.mainSlots[0] = this.item;
			}

			sourceSlots[this.item.slot] = null;
		} catch (Exception e) {
			Util.logError();
		}

	}

	private void placeInItemScreen() {
		try {
			ItemScreen screen = (ItemScreen) this.parent;
			boolean placed = false;
			for (int i = 0; i < screen.mainSlots.length; ++i) {
				if (screen.mainSlots[i] == null) {
					screen.mainSlots[i] = this.item;
					placed = true;
					break;
				}
			}

			if (!placed) {
				GameApp.getInstance().getScreenManager().showMessage(Strings.panelFull, -65536);
				return;
			}

			Hero.getInstance().inventory[this.item.slot] = null;
		} catch (Exception e) {
			Util.logError();
		}

	}

	private void removeFromItemScreen() {
		try {
			ItemStack[] mainSlots = ((ItemScreen) this.parent).mainSlots;
			for (int i = 0; i < mainSlots.length; ++i) {
				if (mainSlots[i] != null && mainSlots[i].equals(this.item)) {
					Hero.getInstance().inventory[this.item.slot] = this.item;
					mainSlots[i] = null;
					return;
				}
			}
		} catch (Exception e) {
			Util.logError();
		}

	}

	private void removeFromStorage() {
		try {
			ItemStack[] mainSlots = ((StoragePanel) this.parent).mainSlots;
			for (int i = 0; i < mainSlots.length; ++i) {
				if (mainSlots[i] != null && mainSlots[i].equals(this.item)) {
					Hero.getInstance().inventory[this.item.slot] = this.item;
					mainSlots[i] = null;
					return;
				}
			}
		} catch (Exception e) {
			Util.logError();
		}

	}

	private void removeFromPanelSlot() {
		try {
			ItemStack[] mainSlots = ((EnchantScreen) this.parent).mainSlots;
			for (int i = 0; i < mainSlots.length; ++i) {
				if (mainSlots[i] != null && mainSlots[i].equals(this.item)) {
					Hero.getInstance().getStorage(this.item.storageType)[this.item.slot] = this.item;
					mainSlots[i] = null;
					return;
				}
			}
		} catch (Exception e) {
			Util.logError();
		}

	}

	/**
	 * Fusion bases take main slot 0. Every other item is a material, and all materials must share
	 * one itemId.
	 */
	private void placeInFusion() {
		try {
			FusionWindow fusion = (FusionWindow) this.parent;
			ItemStack[] sourceSlots = fusion.getSourceArray(this.item);
			boolean placed = false;
			if (!this.item.isFusionBase()) {
				// materials of a different kind reset the material slots
				for (int i = 0; i < fusion.materialSlots.length; ++i) {
					if (fusion.materialSlots[i] != null && fusion.materialSlots[i].itemId != this.item.itemId) {
						fusion.clearMaterials();
						break;
					}
				}

				for (int i = 0; i < fusion.materialSlots.length; ++i) {
					if (fusion.materialSlots[i] == null) {
						fusion.materialSlots[i] = this.item;
						placed = true;
						break;
					}
				}

				if (!placed) {
					GameApp.getInstance().getScreenManager().showMessage(Strings.slotsFull, -65536);
					return;
				}
			} else {
				if (fusion.mainSlots[0] != null) {
					Hero.getInstance().getStorage(fusion.mainSlots[0].storageType)[fusion.mainSlots[0].slot] = fusion.mainSlots[0];
				}

				fusion.mainSlots[0] = this.item;
			}

			sourceSlots[this.item.slot] = null;
		} catch (Exception e) {
			Util.logError();
		}

	}

	private void removeFromFusion() {
		FusionWindow fusion = (FusionWindow) this.parent;
		ItemStack[] mainSlots = fusion.mainSlots;
		for (int i = 0; i < mainSlots.length; ++i) {
			if (mainSlots[i] != null && mainSlots[i].equals(this.item)) {
				Hero.getInstance().getStorage(this.item.storageType)[this.item.slot] = this.item;
				mainSlots[i] = null;
				break;
			}
		}

		ItemStack[] materialSlots = fusion.materialSlots;
		for (int i = 0; i < materialSlots.length; ++i) {
			if (materialSlots[i] != null && materialSlots[i].equals(this.item)) {
				Hero.getInstance().inventory[this.item.slot] = this.item;
				materialSlots[i] = null;
				return;
			}
		}

	}

	private void placeInInventoryPanel() {
		try {
			InventoryPanel panel = (InventoryPanel) this.parent;
			boolean placed = false;
			for (int i = 0; i < panel.mainSlots.length; ++i) {
				if (panel.mainSlots[i] == null) {
					panel.mainSlots[i] = this.item;
					placed = true;
					break;
				}
			}

			if (!placed) {
				GameApp.getInstance().getScreenManager().showMessage(Strings.panelFull, -65536);
				return;
			}

			Hero.getInstance().inventory[this.item.slot] = null;
		} catch (Exception e) {
			Util.logError();
		}

	}

	private void removeFromInventoryPanel() {
		try {
			ItemStack[] mainSlots = ((InventoryPanel) this.parent).mainSlots;
			for (int i = 0; i < mainSlots.length; ++i) {
				if (mainSlots[i] != null && mainSlots[i].equals(this.item)) {
					Hero.getInstance().inventory[this.item.slot] = this.item;
					mainSlots[i] = null;
					return;
				}
			}
		} catch (Exception e) {
			Util.logError();
		}

	}

	/**
	 * Maps an upgrade level to a name colour in brackets starting at 4, 8, 10, 12, 14, 16 and 17;
	 * level 9 falls in the 8 bracket. Levels of 0 or below give -1, opaque white.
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
	 * Builds the stat header for item types 0 to 9. Each type names two stats, both followed by
	 * the same grade label. grade is 1-based: grade 0 throws inside the switch, which is logged
	 * and gives "". Types outside 0 to 9 also give "".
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
	 * With a null stack nothing is set up.
	 */
	private void init(int x, int y, int flags, Panel owner, ItemStack stack) {
		if (stack != null) {
			try {
				this.parent = owner;
				this.item = stack;
				this.setPosition(x, y);
				this.setSize(250, 142);

				Vector buttonList = new Vector();
				// The close button (action 100) is always first. Expanded mode and the fixed
				// position set at the end rely on it staying at index 0.
				buttonList.add(new Button(0, 3, "", owner, 100, 52));
				if (owner instanceof ItemTabScreen) {
					ItemTabScreen tabScreen = (ItemTabScreen) owner;
					if (tabScreen.getSelectedTab() == tabScreen.getLastTab()) {
						this.addInventoryButtons(buttonList, owner, tabScreen);
					}
				}

				Button button;
				// The instanceof chain is ordered and only the first matching class gets its
				// branch. ItemGridPanel is also treated as an ItemTabScreen elsewhere in this
				// class, so on the last tab it gets both the inventory buttons above and the
				// select or discard button here. In most branches, tab 0 lists items already
				// placed in the panel and offers remove. Other tabs offer add only in mode 0 and
				// only when the item passes that panel's eligibility check.
				if (owner instanceof ItemGridPanel) {
					ItemGridPanel grid = (ItemGridPanel) owner;
					if (grid.getSelectedTab() == 0) {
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
					if (equipment.getPage() == 0) {
						if (equipment.getSlotType() == 0 && stack.isEquippable()) {
							button = new Button(this.width - 51, this.height - 26, Strings.applyLabel, owner, 105, 15);
							buttonList.add(button);
						} else if (equipment.getSlotType() == 1) {
							button = new Button(this.width - 51, this.height - 26, Strings.applyLabel, owner, 128, 15);
							buttonList.add(button);
						}
					}
				} else if (owner instanceof StashScreen) {
					StashScreen stash = (StashScreen) owner;
					if (stash.getSide() == 0) {
						button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 107, 15);
						buttonList.add(button);
					} else if (stash.getMode() == 0) {
						button = new Button(this.width - 51, this.height - 26, Strings.applyLabel, owner, 106, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof DeckScreen) {
					DeckScreen deck = (DeckScreen) owner;
					if (deck.page == 0) {
						if (deck.getPanelIndex() == 0) {
							if (deck.section == 1) {
								button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 126, 15);
								buttonList.add(button);
							}
						} else if (deck.getMode() == 0 && !stack.bound) {
							button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 125, 15);
							buttonList.add(button);
						}
					}
				} else if (owner instanceof DeployScreen) {
					DeployScreen deploy = (DeployScreen) owner;
					if (deploy.getSelectedTab() == 0) {
						button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 111, 15);
						buttonList.add(button);
					} else if (deploy.getMode() == 0 && stack.canDeploy()) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 110, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof UpgradeScreen) {
					UpgradeScreen upgrade = (UpgradeScreen) owner;
					if (upgrade.getSelectedTab() == 0) {
						if (upgrade.state == 1 || upgrade.state == 3 || upgrade.state == 4) {
							button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 113, 15);
							buttonList.add(button);
						}
					} else if (upgrade.getMode() == 0 && stack.canUpgrade()) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 112, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof SalvageWindow) {
					SalvageWindow salvage = (SalvageWindow) owner;
					if (salvage.getSelectedTab() == 0) {
						if (salvage.state == 1) {
							button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 115, 15);
							buttonList.add(button);
						}
					} else if (salvage.getMode() == 0 && stack.canSalvage()) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 114, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof ReforgeWindow) {
					ReforgeWindow reforge = (ReforgeWindow) owner;
					if (reforge.getSelectedTab() == 0) {
						if (reforge.state == 1) {
							button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 148, 15);
							buttonList.add(button);
						}
					} else if (reforge.getMode() == 0 && stack.canReforge()) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 147, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof TradeScreen) {
					TradeScreen trade = (TradeScreen) owner;
					if (trade.getSelectedTab() == 0) {
						button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 117, 15);
						buttonList.add(button);
					} else if (trade.getMode() == 0 && stack.canTrade()) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 116, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof WorkbenchScreen) {
					WorkbenchScreen workbench = (WorkbenchScreen) owner;
					if (workbench.getSelectedTab() == 0) {
						if (workbench.state == 1 || workbench.state == 2) {
							button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 119, 15);
							buttonList.add(button);
						}
					} else if (workbench.getMode() == 0 && stack.canCraftAtWorkbench()) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 118, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof FusionWindow) {
					FusionWindow fusion = (FusionWindow) owner;
					if (fusion.getSelectedTab() == 0) {
						if (fusion.state == 1 || fusion.state == 3) {
							button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 146, 15);
							buttonList.add(button);
						}
					} else if (fusion.getMode() == 0 && stack.canFuse()) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 145, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof ChestScreen) {
					ChestScreen chest = (ChestScreen) owner;
					if (chest.getSelectedTab() == 0) {
						if (chest.state == 1 || chest.state == 2) {
							button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 144, 15);
							buttonList.add(button);
						}
					} else if (chest.getMode() == 0 && stack.canStoreInChest()) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 143, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof BagScreen) {
					BagScreen bag = (BagScreen) owner;
					if (bag.getSelectedTab() == 0) {
						if (bag.state == 1 || bag.state == 2) {
							button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 158, 15);
							buttonList.add(button);
						}
					} else if (bag.getMode() == 0 && stack.canStoreInBag()) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 157, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof Group) {
					Group group = (Group) owner;
					if (group.getSelectedTab() == 0) {
						if (group.state == 1 || group.state == 2) {
							button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 160, 15);
							buttonList.add(button);
						}
					} else if (group.getMode() == 0 && stack.canAddToGroup()) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 159, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof VaultScreen) {
					VaultScreen vault = (VaultScreen) owner;
					if (vault.getSelectedTab() == 0) {
						if (vault.state == 1 || vault.state == 2) {
							button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 162, 15);
							buttonList.add(button);
						}
					} else if (vault.getMode() == 0 && stack.canStoreInVault()) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 161, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof ProductionPanel) {
					ProductionPanel production = (ProductionPanel) owner;
					if (production.getSelectedTab() == 0) {
						if (production.state == 1 || production.state == 2) {
							buttonList.add(new Button(this.width - 51, this.height - 26, Strings.selectLabel, owner, 122, 15));
							if (production.getAutoMode() == 1) {
								button = new Button(this.width - 51, this.height - 26, Strings.autoLabel, owner, 132, 15);
								buttonList.add(button);
							}
						} else if (production.state == 3) {
							button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 121, 15);
							buttonList.add(button);
						}
					} else if (production.getMode() == 0 && !stack.bound && stack.expireTime == -1L) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 120, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof AppraiseScreen) {
					AppraiseScreen appraise = (AppraiseScreen) owner;
					if (appraise.getSelectedTab() == 1) {
						button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 124, 15);
						buttonList.add(button);
					} else if (appraise.getSelectedTab() == appraise.getLastTab() && appraise.getMode() == 0 && !stack.bound) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 123, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof StoragePanel) {
					StoragePanel storage = (StoragePanel) owner;
					if (storage.getSelectedTab() == 0) {
						button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 130, 15);
						buttonList.add(button);
					} else if (storage.getMode() == 0) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 129, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof InventoryPanel) {
					InventoryPanel panel = (InventoryPanel) owner;
					if (panel.getSelectedTab() == 0) {
						button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 156, 15);
						buttonList.add(button);
					} else if (panel.getMode() == 0) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 155, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof EnchantScreen) {
					EnchantScreen enchant = (EnchantScreen) owner;
					if (enchant.getSelectedTab() == 0) {
						button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 136, 15);
						buttonList.add(button);
					} else if (enchant.kind == 78 && enchant.getMode() == 0 && stack.getEnchantLevel() > 0) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 135, 15);
						buttonList.add(button);
					} else if ((enchant.kind == 61 || enchant.kind == 69) && enchant.getMode() == 0 && stack.hasEnchant565()
							|| (enchant.kind == 60 || enchant.kind == 68) && enchant.getMode() == 0 && stack.hasEnchant353()
							|| (enchant.kind == 62 || enchant.kind == 71) && enchant.getMode() == 0 && stack.hasEnchant563()
							|| (enchant.kind == 63 || enchant.kind == 70) && enchant.getMode() == 0 && stack.hasEnchant567()) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 135, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof ItemScreen) {
					ItemScreen screen = (ItemScreen) owner;
					if (screen.getSelectedTab() == 0) {
						button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 142, 15);
						buttonList.add(button);
					} else if (screen.getMode() == 0 && stack.itemId == 310) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 141, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof ExchangeScreen) {
					ExchangeScreen exchange = (ExchangeScreen) owner;
					if (exchange.getSelectedTab() == 0) {
						if (exchange.state == 1) {
							button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 139, 15);
							buttonList.add(button);
						}
					} else if (exchange.getMode() == 0 && stack.getTemplate().type == 11 && stack.canExchange()) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 138, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof ItemSlotScreen) {
					ItemSlotScreen slotScreen = (ItemSlotScreen) owner;
					if (slotScreen.getSelectedTab() == 0) {
						if (slotScreen.state == 0) {
							buttonList.add(new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 151, 15));
							button = new Button(this.width - 51, this.height - 26, Strings.previewLabel, owner, 152, 15);
							buttonList.add(button);
						}
					} else if (slotScreen.getMode() == 0 && stack.canSlot()) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 150, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof ForgeWindow) {
					ForgeWindow forge = (ForgeWindow) owner;
					if (forge.getSelectedTab() == 0) {
						if (forge.state == 1) {
							button = new Button(this.width - 51, this.height - 26, Strings.removeLabel, owner, 154, 15);
							buttonList.add(button);
						}
					} else if (forge.getMode() == 0 && stack.canForge()) {
						button = new Button(this.width - 51, this.height - 26, Strings.addLabel, owner, 153, 15);
						buttonList.add(button);
					}
				} else if (owner instanceof Mails && ((Mails) owner).state == 5) {
					button = new Button(this.width - 51, this.height - 26, Strings.takeLabel, owner, 140, 15);
					buttonList.add(button);
				}

				if (this.source != null) {
					buttonList.add(new Button(this.width - 51, this.height - 26, Strings.selectLabel, owner, 134, 15));
				}

				// with too many buttons the shortcut button is left out
				if (buttonList.size() > 6 && this.shortcutButton != null) {
					buttonList.remove(this.shortcutButton);
				}

				// Button 0 keeps its own size. Every later button becomes 42x22 and they line up
				// right to left, 47 px apart. With width 250, button 1 sits at x 200, button 2 at
				// 153 and button 3 at 106.
				this.buttons = new Button[buttonList.size()];
				for (int i = 0; i < buttonList.size(); ++i) {
					this.buttons[i] = (Button) buttonList.elementAt(i);
					if (i > 0) {
						this.buttons[i].setSize(42, 22);
						this.buttons[i].setPosition(this.width - 3 - i * 47, this.height - 26);
					}
				}

				// Compact 220x120 size for info screens, or when only the close button exists and
				// the item is not equippable. Buttons were already positioned against the wider
				// size.
				if (owner instanceof ItemInfoScreen || this.buttons.length <= 1 && !stack.isEquippable()) {
					this.setSize(220, 120);
				}

				// Placed after the possible shrink so the close button hugs the final right edge:
				// x 233 at width 250, or 203 at width 220.
				this.buttons[0].setPosition(this.width - 17, 3);
				// The panels array is index-aligned with buttons; getTouchAreas pairs panels[i]
				// with buttons[i].actionId.
				this.panels = this.buildButtonAreas(this.buttons);
				// This blank first line reserves the row where paint draws the upgrade stars at y
				// 22.
				if (stack.isEquippable() || stack.upgradeLevel > 0) {
					this.lines.addElement(new TextLine("", -1, -16777216));
				}

				// An expireTime of -1 means no expiry (the production add check tests for exactly
				// -1). Grid tab 0 and the listed display-only screens show the absolute date;
				// other parents show the remaining time.
				if (stack.expireTime >= 0L) {
					if (owner instanceof ItemGridPanel) {
						// Relies on ItemGridPanel also being an ItemTabScreen.
						if (((ItemTabScreen) owner).getSelectedTab() == 0) {
							this.lines.addElement(new TextLine(Strings.expiryPrefix + stack.getExpiryDate(), -2560, -16777216));
						} else {
							this.lines.addElement(new TextLine(Strings.expiryPrefix + stack.getRemainingTime(), -2560, -16777216));
						}
					} else if (!(owner instanceof ItemInfoScreen) && !(owner instanceof ItemShopPanel) && !(owner instanceof Mails)
							&& !(owner instanceof SlotPanel) && !(owner instanceof MissionScreen) && !(owner instanceof Sound)
							&& !(owner instanceof Anim) && !(owner instanceof RankingScreen) && !(owner instanceof Popup)) {
						this.lines.addElement(new TextLine(Strings.expiryPrefix + stack.getRemainingTime(), -2560, -16777216));
					} else {
						this.lines.addElement(new TextLine(Strings.expiryPrefix + stack.getExpiryDate(), -2560, -16777216));
					}
				}

				// Only a non-zero classId that differs from the hero's adds the class line, always
				// in red.
				if (stack.getTemplate().classId > 0 && stack.getTemplate().classId != Hero.getInstance().classId) {
					this.lines.addElement(new TextLine(Strings.classRequirementPrefix + GameApp.getInstance().classTable[stack.getTemplate().classId].name, -65536, -16777216));
				}

				// Shown red when the hero is below the level, white otherwise.
				if (stack.getTemplate().requiredLevel > 0) {
					if (Hero.getInstance().getLevel() < stack.getTemplate().requiredLevel) {
						this.lines.addElement(new TextLine(Strings.levelRequirementPrefix + (int) stack.getTemplate().requiredLevel, -65536, -16777216));
					} else {
						this.lines.addElement(new TextLine(Strings.levelRequirementPrefix + (int) stack.getTemplate().requiredLevel, -1, -16777216));
					}
				}

				String valueName;
				// The value line is added only for ItemInfoScreen and ItemGridPanel parents.
				// Currency types 32 to 35 pick a currency name; otherwise template types 0 to 9
				// pick a type name, and any other type leaves the name empty.
				if (stack.sellPrice > 0) {
					valueName = "";
					if (owner instanceof ItemInfoScreen) {
						ItemInfoScreen info = (ItemInfoScreen) owner;
						if (info.currencyType == 32) {
							valueName = Strings.currencyName32;
						} else if (info.currencyType == 34) {
							valueName = Strings.currencyName34;
						} else if (info.currencyType == 33) {
							valueName = Strings.currencyName33;
						} else if (info.currencyType == 35) {
							valueName = Strings.currencyName35;
						} else {
							switch (stack.getTemplate().type) {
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

						this.lines.addElement(new TextLine(Strings.valuePrefix + valueName + ": " + Util.formatNumber(stack.sellPrice), -16711681, -16777216));
					} else if (owner instanceof ItemGridPanel) {
						ItemGridPanel grid = (ItemGridPanel) owner;
						if (grid.currencyType == 32) {
							valueName = Strings.currencyName32;
						} else if (grid.currencyType == 34) {
							valueName = Strings.currencyName34;
						} else if (grid.currencyType == 33) {
							valueName = Strings.currencyName33;
						} else if (grid.currencyType == 35) {
							valueName = Strings.currencyName35;
						} else {
							switch (stack.getTemplate().type) {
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

						this.lines.addElement(new TextLine(Strings.valuePrefix + valueName + ": " + Util.formatNumber(stack.sellPrice), -16711681, -16777216));
					}
				}

				if (stack.getTemplate().requiredRank > 0) {
					if (Hero.getInstance().reputation < stack.getTemplate().requiredRank) {
						this.lines.addElement(new TextLine(Strings.rankRequirementPrefix + stack.getTemplate().requiredRank, -65536, -16777216));
					} else {
						this.lines.addElement(new TextLine(Strings.rankRequirementPrefix + stack.getTemplate().requiredRank, -1, -16777216));
					}
				}

				// Gender 2 applies to everyone. Values 0 and 1 index genderNames and are listed
				// only when they differ from the hero's.
				if (stack.getTemplate().gender < 2 && stack.getTemplate().gender != Hero.getInstance().gender) {
					this.lines.addElement(new TextLine(Strings.genderRequirementPrefix + Strings.genderNames[stack.getTemplate().gender], -65536, -16777216));
				}

				String gradeText;
				// Only grades 1 to 5 add a grade line.
				switch (stack.grade) {
					case 1 :
						gradeText = Strings.gradePrefix + android.support.c.a.g.b();
						this.lines.addElement(new TextLine(gradeText + stack.getGradeSuffix(), -1, -16777216));
						break;
					case 2 :
						gradeText = Strings.gradePrefix + android.support.c.a.g.c();
						this.lines.addElement(new TextLine(gradeText + stack.getGradeSuffix(), -1, -16777216));
						break;
					case 3 :
						gradeText = Strings.gradePrefix + android.support.c.a.g.d();
						this.lines.addElement(new TextLine(gradeText + stack.getGradeSuffix(), -1, -16777216));
						break;
					case 4 :
						gradeText = Strings.gradePrefix + android.support.c.a.g.e();
						this.lines.addElement(new TextLine(gradeText + stack.getGradeSuffix(), -1, -16777216));
						break;
					case 5 :
						gradeText = Strings.gradePrefix + android.support.c.a.g.f();
						this.lines.addElement(new TextLine(gradeText + stack.getGradeSuffix(), -1, -16777216));
						break;
					default :
						break;
				}

				if (stack.bound) {
					this.lines.addElement(new TextLine(Strings.boundText, -1, -16777216));
				} else {
					this.lines.addElement(new TextLine(Strings.tradableText, -1, -16777216));
				}

				if (stack.getEnchantLevel() > 0) {
					String enchantText = Util.format(Strings.enchantFormat, Util.formatNumber(stack.getEnchantLevel()));
					// Only one enchant item name is appended, checked in the order 353, 565, 563,
					// 567.
					if (stack.hasEnchant353()) {
						enchantText = enchantText + Strings.enchantSeparator + GameApp.getInstance().itemTable[353].name;
					} else if (stack.hasEnchant565()) {
						enchantText = enchantText + Strings.enchantSeparator + GameApp.getInstance().itemTable[565].name;
					} else if (stack.hasEnchant563()) {
						enchantText = enchantText + Strings.enchantSeparator + GameApp.getInstance().itemTable[563].name;
					} else if (stack.hasEnchant567()) {
						enchantText = enchantText + Strings.enchantSeparator + GameApp.getInstance().itemTable[567].name;
					}

					this.lines.addElement(new TextLine(enchantText + Strings.enchantSuffix, -4675551, -16777216));
				}

				if (stack.getTemplate().stackable) {
					this.lines.addElement(new TextLine(Strings.stackableText, -1, -16777216));
				}

				// A notice's own price takes precedence; otherwise the buy price when the item has
				// a price type, else the sell price.
				if (this.source != null) {
					this.lines.addElement(new TextLine(Strings.pricePrefix + Util.formatNumber(this.source.price), -2560, -16777216));
				} else if (stack.getPriceType() > 0) {
					this.lines.addElement(new TextLine(Strings.pricePrefix + Util.formatMoney(stack.getBuyPrice()), -1, -16777216));
				} else {
					this.lines.addElement(new TextLine(Strings.sellPricePrefix + Util.formatMoney(stack.getSellPrice()), -1, -16777216));
				}

				// Type 10 shows no description and type 34 shows the prefix and name instead. Text
				// wraps to width - 30, which is 220 or 190 depending on the size chosen above.
				if (stack.getTemplate().description.length() > 0 && stack.getTemplate().type != 10) {
					Font font = Font.small;
					String text;
					if (stack.getTemplate().type == 34) {
						text = Strings.descriptionPrefix + " " + stack.getTemplate().name;
					} else {
						text = stack.getTemplate().description;
					}

					String[] wrapped = Font.wrapText(font, text, this.width - 30);
					for (int i = 0; i < wrapped.length; ++i) {
						this.lines.addElement(new TextLine(wrapped[i], -1, -16777216));
					}
				}

				Skill[] skills = stack.getSkills();
				if (skills != null) {
					int activeBonuses = 0;
					// Only on equipment page 0 are the first activeBonuses category-2 skills
					// highlighted; each highlighted line uses one up.
					if (this.parent instanceof EquipmentScreen) {
						EquipmentScreen equipment = (EquipmentScreen) this.parent;
						if (equipment.getPage() == 0) {
							activeBonuses = stack.countActiveBonuses(equipment.getSlotType(), equipment.kind);
						}
					}

					boolean bonusHeaderShown = false;
					boolean statHeaderShown = false;

					for (int i = 0; i < skills.length; ++i) {
						// Categories 3 to 7 and 10 share one header shown before the first of
						// them, with a separate header for gem type 11. Their upgrade thresholds
						// 4, 8, 12, 14, 16 and 17 match the rarityColor brackets.
						if (skills[i].getType().category >= 3 && skills[i].getType().category <= 7 || skills[i].getType().category == 10) {
							if (!bonusHeaderShown) {
								if (stack.getTemplate().type == 11) {
									this.lines.addElement(new TextLine(Strings.gemBonusHeader, -1, -11184811));
								} else {
									this.lines.addElement(new TextLine(Strings.upgradeBonusHeader, -1, -11184811));
								}

								bonusHeaderShown = true;
							}

							// bonuses unlocked by the upgrade level are highlighted
							if (skills[i].getType().category == 3 && stack.upgradeLevel >= 4 || skills[i].getType().category == 4 && stack.upgradeLevel >= 8 || skills[i].getType().category == 5 && stack.upgradeLevel >= 12 || skills[i].getType().category == 6 && stack.upgradeLevel >= 14 || skills[i].getType().category == 7 && stack.upgradeLevel >= 16 || skills[i].getType().category == 10 && stack.upgradeLevel >= 17) {
								this.lines.addElement(new TextLine(skills[i].getDescription(), -2560, -16777216));
							} else {
								this.lines.addElement(new TextLine(skills[i].getDescription(), -7631732, -16777216));
							}
						} else if (skills[i].getType().category == 2) {
							// The stat header appears once, before the first category-2 skill.
							if (!statHeaderShown) {
								this.lines.addElement(new TextLine(Strings.statHeader + describeStat(stack.getTemplate().type, stack.grade), -1, -11184811));
								statHeaderShown = true;
							}

							if (activeBonuses > 0) {
								this.lines.addElement(new TextLine(skills[i].getDescription(), -7812062, -16777216));
								--activeBonuses;
							} else {
								this.lines.addElement(new TextLine(skills[i].getDescription(), -7631732, -16777216));
							}
						} else if (skills[i].getType().category == 8) {
							// Category 8 adds two lines: the required item and count, then the
							// description.
							this.lines.addElement(new TextLine(
									Strings.requiresWord + " " + GameApp.getInstance().itemTable[skills[i].getRequiredItemId()].name + " " + Strings.countWord + " " + skills[i]
											.getRequiredCount(), -1, -11184811));
							this.lines.addElement(new TextLine(skills[i].getDescription(), -2560, -16777216));
						} else if (skills[i].getType().category == 14) {
							this.lines.addElement(new TextLine(skills[i].getDescription(), -16742145, -16777216));
						} else if (skills[i].getType().id >= 53 && skills[i].getType().id <= 62) {
							this.lines.addElement(new TextLine(skills[i].getSummary(), -10831436, -16777216));
						} else if (skills[i].getType().id == 128) {
							this.lines.addElement(new TextLine(skills[i].getSummary(), -2560, -16777216));
						} else {
							// Option 105 adds two lines, naming the option from optionTable at
							// values[1].
							if (skills[i].getOptionId() == 105) {
								String optionText = Strings.optionPrefix + android.support.c.a.g.a();
								this.lines.addElement(new TextLine(optionText + GameApp.getInstance().optionTable[skills[i].values[1]].name, -1, -16777216));
								this.lines.addElement(new TextLine(Strings.optionNote, -1, -16777216));
							} else if (skills[i].getOptionId() == 148) {
								this.lines.addElement(new TextLine(skills[i].getDescription(), -3407617, -16777216));
							} else if (skills[i].getOptionId() == 159) {
								this.lines.addElement(new TextLine(skills[i].getDescription(), -196483, -16777216));
							} else if (skills[i].getOptionId() == 163) {
								this.lines.addElement(new TextLine(skills[i].getDescription(), -48128, -16777216));
							} else if (skills[i].getOptionId() == 164) {
								this.lines.addElement(new TextLine(skills[i].getDescription(), -4588032, -16777216));
							} else if (skills[i].getOptionId() == 165) {
								this.lines.addElement(new TextLine(skills[i].getDescription(), -16712186, -16777216));
							} else {
								this.lines.addElement(new TextLine(skills[i].getDescription(), -10831436, -16777216));
							}
						}
					}
				}

				// two empty rows leave room for the image drawn in paint
				if (stack.getTemplate().type == 99 && stack.customData != null && stack.customData.length() > 0) {
					this.lines.addElement(new TextLine("", -10831436, -16777216));
					this.lines.addElement(new TextLine("", -10831436, -16777216));
				}

				this.scrollArea = new ScrollArea((byte) 1, 4, 4, this.width - 25, 105, 15, this.lines.size() + 1);
			} catch (Exception e) {
				Util.logError();
			}

		}
	}

	/**
	 * The use, register, bind and apply buttons all require the hero to meet the item's level
	 * requirement and gender rule (gender 2 passes for everyone). Sell, quantity and shortcut are
	 * added regardless. Sell appears only for unbound items, quantity for stacks of 2 or more, and
	 * shortcut for usable items that are not already the shortcut item.
	 */
	private void addInventoryButtons(Vector buttonList, Panel listener, ItemTabScreen tabScreen) {
		if (this.item.getTemplate().requiredLevel <= Hero.getInstance().getLevel() && (this.item.getTemplate().gender == 2 || this.item.getTemplate().gender == Hero.getInstance().gender)) {
			Button button;
			if (tabScreen.getMode() == 0) {
				// Type 12 items also need the hero's reputation to reach requiredRank before
				// mode-0 buttons are offered.
				if (this.item.getTemplate().type != 12 || Hero.getInstance().reputation >= this.item.getTemplate().requiredRank) {
					if (this.item.isUsable()) {
						// A type 99 item without custom data gets a register button (131) in place
						// of use.
						if (this.item.getTemplate().type == 99 && (this.item.customData == null || this.item.customData.length() == 0)) {
							button = new Button(this.width - 51, this.height - 26, Strings.registerLabel, listener, 131, 15);
							buttonList.add(button);
						} else if (!this.item.isEquippable() || !(listener instanceof CharacterScreen)) {
							buttonList.add(new Button(this.width - 51, this.height - 26, Strings.useLabel, listener, 104, 15));
							// Use-many appears only for stackable items other than type 24 with a
							// quantity above 1.
							if (this.item.getTemplate().stackable && this.item.getTemplate().type != 24 && this.item.getQuantity() > 1) {
								button = new Button(this.width - 51, this.height - 26, Strings.useManyLabel, listener, 149, 15);
								buttonList.add(button);
							}
						}
					}

					if (this.item.isEquippable() && !(listener instanceof CharacterScreen)) {
						button = new Button(this.width - 51, this.height - 26, Strings.bindLabel, listener, 127, 15);
						buttonList.add(button);
					}
				}
			} else if (tabScreen.getMode() == 1) {
				button = new Button(this.width - 51, this.height - 26, Strings.applyLabel, listener, 108, 15);
				buttonList.add(button);
			}
		}

		if (!this.item.bound) {
			buttonList.add(new Button(this.width - 51, this.height - 26, Strings.sellLabel, listener, 109, 15));
		}

		if (this.item.getQuantity() >= 2) {
			buttonList.add(new Button(this.width - 51, this.height - 26, Strings.quantityLabel, listener, 102, 15));
		}

		if (this.item.isUsable() && this.item.itemId != GameController.getInstance().shortcutItemId) {
			// The reference is kept so init can remove this button when more than six buttons were
			// collected.
			buttonList.add(this.shortcutButton = new Button(this.width - 51, this.height - 26, Strings.shortcutLabel, listener, 137, 15));
		}
	}

	/**
	 * Turns the sell confirmation off before sending opcode 111 with the item's slot. After this,
	 * confirmSell sends further sells without a dialog.
	 */
	private void sendSellRequest() {
		SellOptions.getInstance().setConfirmEnabled(false);

		try {
			Packet packet = new Packet((byte) 111);
			packet.writeShort(this.item.slot);
			packet.send();
		} catch (Exception e) {
			Util.logError();
		}

	}

	/**
	 * With confirmation on, the dialog's action 2006 calls sendSellRequest and 2004 has no handler
	 * here.
	 */
	private void confirmSell() {
		if (!SellOptions.getInstance().isConfirmEnabled()) {
			this.sendSellRequest();
		} else {
			GameApp.getInstance().getScreenManager().showConfirm(Strings.sellConfirmText, 2006, 2004, this);
		}

	}

	/**
	 * Only detaches the menu from its parent; the parent field stays set, which is why every
	 * onAction branch can call close first and still use this.parent afterwards.
	 */
	private void close() {
		this.parent.removeChild(this);
	}

	/**
	 * An item whose itemId is already among the materials is refused with a message. The preview
	 * is refreshed from main slot 0 before the source slot is cleared.
	 */
	private void placeInCraftSlot() {
		try {
			ItemSlotScreen slotScreen = (ItemSlotScreen) this.parent;
			ItemStack[] sourceSlots = slotScreen.getSourceArray(this.item);

			for (int i = 0; i < slotScreen.materialSlots.length; ++i) {
				if (slotScreen.materialSlots[i] != null && slotScreen.materialSlots[i].itemId == this.item.itemId) {
					GameApp.getInstance().getScreenManager().showMessage(this.item.getTemplate().name + " " + Strings.alreadyAdded, -65536);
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
				GameApp.getInstance().getScreenManager().showMessage(Strings.slotsFull, -65536);
				return;
			}

			slotScreen.refreshPreview(slotScreen.mainSlots[0]);
			sourceSlots[this.item.slot] = null;
		} catch (Exception e) {
			Util.logError();
		}

	}

	private void removeFromCraftSlot() {
		ItemSlotScreen slotScreen = (ItemSlotScreen) this.parent;
		ItemStack[] materialSlots = slotScreen.materialSlots;

		for (int i = 0; i < materialSlots.length; ++i) {
			if (materialSlots[i] != null && materialSlots[i].equals(this.item)) {
				Hero.getInstance().getStorage(this.item.storageType)[this.item.slot] = this.item;
				materialSlots[i] = null;
				break;
			}
		}

		// The preview is rebuilt from previewItem after any removal.
		slotScreen.refreshPreview(slotScreen.previewItem);
	}

	private void removeFromForge() {
		ItemStack[] mainSlots = ((ForgeWindow) this.parent).mainSlots;

		for (int i = 0; i < mainSlots.length; ++i) {
			if (mainSlots[i] != null && mainSlots[i].equals(this.item)) {
				Hero.getInstance().getStorage(this.item.storageType)[this.item.slot] = this.item;
				mainSlots[i] = null;
				return;
			}
		}

	}

	/**
	 * Item 162 always goes to main slot 2 whether or not it is equippable. The item it displaces
	 * goes back into the new item's source array, not by its own storageType.
	 */
	private void placeInUpgrade() {
		try {
			UpgradeScreen upgrade = (UpgradeScreen) this.parent;
			ItemStack[] sourceSlots = upgrade.getSourceArray(this.item);
			if (this.item.itemId == 162) {
				if (upgrade.mainSlots[2] != null) {
					sourceSlots[upgrade.mainSlots[2].slot] = upgrade.mainSlots[2];
				}

				upgrade.mainSlots[2] = this.item;
			} else {
				boolean placed = false;
				if (!this.item.isEquippable()) {
					for (int i = 0; i < upgrade.materialSlots.length; ++i) {
						if (upgrade.materialSlots[i] == null) {
							upgrade.materialSlots[i] = this.item;
							placed = true;
							break;
						}
					}

					if (!placed) {
						GameApp.getInstance().getScreenManager().showMessage(Strings.slotsFull, -65536);
						return;
					}
				} else {
					if (upgrade.mainSlots[0] != null) {
						Hero.getInstance().getStorage(upgrade.mainSlots[0].storageType)[upgrade.mainSlots[0].slot] = upgrade.mainSlots[0];
					}

					upgrade.mainSlots[0] = this.item;
				}
			}

			sourceSlots[this.item.slot] = null;
		} catch (Exception e) {
			Util.logError();
		}

	}

	private void removeFromUpgrade() {
		UpgradeScreen upgrade = (UpgradeScreen) this.parent;
		ItemStack[] mainSlots = upgrade.mainSlots;
		for (int i = 0; i < mainSlots.length; ++i) {
			if (mainSlots[i] != null && mainSlots[i].equals(this.item)) {
				Hero.getInstance().getStorage(this.item.storageType)[this.item.slot] = this.item;
				mainSlots[i] = null;
				break;
			}
		}

		ItemStack[] materialSlots = upgrade.materialSlots;
		for (int i = 0; i < materialSlots.length; ++i) {
			if (materialSlots[i] != null && materialSlots[i].equals(this.item)) {
				Hero.getInstance().inventory[this.item.slot] = this.item;
				materialSlots[i] = null;
				return;
			}
		}

	}

	private void removeFromSalvage() {
		ItemStack[] mainSlots = ((SalvageWindow) this.parent).mainSlots;

		for (int i = 0; i < mainSlots.length; ++i) {
			if (mainSlots[i] != null && mainSlots[i].equals(this.item)) {
				Hero.getInstance().getStorage(this.item.storageType)[this.item.slot] = this.item;
				mainSlots[i] = null;
				return;
			}
		}

	}

	private void removeFromReforge() {
		ItemStack[] mainSlots = ((ReforgeWindow) this.parent).mainSlots;

		for (int i = 0; i < mainSlots.length; ++i) {
			if (mainSlots[i] != null && mainSlots[i].equals(this.item)) {
				Hero.getInstance().getStorage(this.item.storageType)[this.item.slot] = this.item;
				mainSlots[i] = null;
				return;
			}
		}

	}

	private void removeFromTrade() {
		ItemStack[] mainSlots = ((TradeScreen) this.parent).mainSlots;

		for (int i = 0; i < mainSlots.length; ++i) {
			if (mainSlots[i] != null && mainSlots[i].equals(this.item)) {
				Hero.getInstance().getStorage(this.item.storageType)[this.item.slot] = this.item;
				mainSlots[i] = null;
				return;
			}
		}

	}

	/**
	 * Exceptions here are dropped without logging.
	 */
	private void placeInExchange() {
		try {
			ExchangeScreen exchange = (ExchangeScreen) this.parent;
			ItemStack[] sourceSlots = exchange.getSourceArray(this.item);
			boolean placed = false;

			// an item of the same kind replaces the one already placed
			for (int i = 0; i < exchange.materialSlots.length; ++i) {
				if (exchange.materialSlots[i] != null && exchange.materialSlots[i].itemId == this.item.itemId) {
					sourceSlots[exchange.materialSlots[i].slot] = exchange.materialSlots[i];
					exchange.materialSlots[i] = this.item;
					sourceSlots[this.item.slot] = null;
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
				GameApp.getInstance().getScreenManager().showMessage(Strings.exchangeFull, -65536);
				return;
			}

			sourceSlots[this.item.slot] = null;
		} catch (Exception e) {
		}

	}

	private void removeFromExchange() {
		ItemStack[] materialSlots = ((ExchangeScreen) this.parent).materialSlots;

		for (int i = 0; i < materialSlots.length; ++i) {
			if (materialSlots[i] != null && materialSlots[i].equals(this.item)) {
				Hero.getInstance().getStorage(this.item.storageType)[this.item.slot] = this.item;
				materialSlots[i] = null;
				return;
			}
		}

	}

	/**
	 * Type 13 items take main slot 0, with any previous occupant returned to the source array.
	 * Other types fill material slots.
	 */
	private void placeInWorkbench() {
		try {
			WorkbenchScreen workbench = (WorkbenchScreen) this.parent;
			ItemStack[] sourceSlots = workbench.getSourceArray(this.item);
			byte type = this.item.getTemplate().type;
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
					GameApp.getInstance().getScreenManager().showMessage(Strings.workbenchFull, -65536);
					return;
				}
			} else {
				if (workbench.mainSlots[0] != null) {
					sourceSlots[workbench.mainSlots[0].slot] = workbench.mainSlots[0];
				}

				workbench.mainSlots[0] = this.item;
				sourceSlots[this.item.slot] = null;
			}

			sourceSlots[this.item.slot] = null;
		} catch (Exception e) {
			Util.logError();
		}

	}

	private void removeFromWorkbench() {
		WorkbenchScreen workbench = (WorkbenchScreen) this.parent;
		ItemStack[] mainSlots = workbench.mainSlots;
		for (int i = 0; i < mainSlots.length; ++i) {
			if (mainSlots[i] != null && mainSlots[i].equals(this.item)) {
				Hero.getInstance().getStorage(this.item.storageType)[this.item.slot] = this.item;
				mainSlots[i] = null;
				break;
			}
		}

		ItemStack[] materialSlots = workbench.materialSlots;
		for (int i = 0; i < materialSlots.length; ++i) {
			if (materialSlots[i] != null && materialSlots[i].equals(this.item)) {
				Hero.getInstance().inventory[this.item.slot] = this.item;
				materialSlots[i] = null;
				return;
			}
		}

	}

	/**
	 * Same placement rules as placeInEquipSlot, against the chest's slots.
	 */
	private void placeInChest() {
		try {
			ChestScreen chest = (ChestScreen) this.parent;
			ItemStack[] sourceSlots = chest.getSourceArray(this.item);
			boolean placed = false;
			if (!this.item.isEquippable()) {
				for (int i = 0; i < chest.materialSlots.length; ++i) {
					if (chest.materialSlots[i] == null) {
						chest.materialSlots[i] = this.item;
						placed = true;
						break;
					}
				}

				if (!placed) {
					GameApp.getInstance().getScreenManager().showMessage(Strings.noFreeSlot, -65536);
					return;
				}
			} else {
				if (chest.mainSlots[0] != null) {
					Hero.getInstance().getStorage(chest.mainSlots[0].storageType)[chest.mainSlots[0].slot] = chest.mainSlots[0];
				}

				chest.mainSlots[0] = this.item;
			}

			sourceSlots[this.item.slot] = null;
		} catch (Exception e) {
			Util.logError();
		}

	}

	private void removeFromChest() {
		ChestScreen chest = (ChestScreen) this.parent;
		ItemStack[] mainSlots = chest.mainSlots;
		for (int i = 0; i < mainSlots.length; ++i) {
			if (mainSlots[i] != null && mainSlots[i].equals(this.item)) {
				Hero.getInstance().getStorage(this.item.storageType)[this.item.slot] = this.item;
				mainSlots[i] = null;
				break;
			}
		}

		ItemStack[] materialSlots = chest.materialSlots;
		for (int i = 0; i < materialSlots.length; ++i) {
			if (materialSlots[i] != null && materialSlots[i].equals(this.item)) {
				Hero.getInstance().inventory[this.item.slot] = this.item;
				materialSlots[i] = null;
				return;
			}
		}

	}

	/**
	 * Same placement rules as placeInEquipSlot, against the bag's slots.
	 */
	private void placeInBag() {
		try {
			BagScreen bag = (BagScreen) this.parent;
			ItemStack[] sourceSlots = bag.getSourceArray(this.item);
			boolean placed = false;
			if (!this.item.isEquippable()) {
				for (int i = 0; i < bag.materialSlots.length; ++i) {
					if (bag.materialSlots[i] == null) {
						bag.materialSlots[i] = this.item;
						placed = true;
						break;
					}
				}

				if (!placed) {
					GameApp.getInstance().getScreenManager().showMessage(Strings.noFreeSlot, -65536);
					return;
				}
			} else {
				if (bag.mainSlots[0] != null) {
					Hero.getInstance().getStorage(bag.mainSlots[0].storageType)[bag.mainSlots[0].slot] = bag.mainSlots[0];
				}

				bag.mainSlots[0] = this.item;
			}

			sourceSlots[this.item.slot] = null;
		} catch (Exception e) {
			Util.logError();
		}

	}

	private void removeFromBag() {
		BagScreen bag = (BagScreen) this.parent;
		ItemStack[] mainSlots = bag.mainSlots;
		for (int i = 0; i < mainSlots.length; ++i) {
			if (mainSlots[i] != null && mainSlots[i].equals(this.item)) {
				Hero.getInstance().getStorage(this.item.storageType)[this.item.slot] = this.item;
				mainSlots[i] = null;
				break;
			}
		}

		ItemStack[] materialSlots = bag.materialSlots;
		for (int i = 0; i < materialSlots.length; ++i) {
			if (materialSlots[i] != null && materialSlots[i].equals(this.item)) {
				Hero.getInstance().inventory[this.item.slot] = this.item;
				materialSlots[i] = null;
				return;
			}
		}

	}

	/**
	 * While expanded, every button except the close button at index 0 is disabled each frame.
	 */
	@Override
	public final void update() {
		if (this.expanded) {
			for (int i = 1; i < this.buttons.length; ++i) {
				this.buttons[i].setDisabled(true);
			}
		}

		this.updateButtons(this.buttons, this.panels);
		this.scrollArea.update();
		// Levels 8 to 11 advance the shine every 5th frame, 12 to 16 every 4th, and 17 and up
		// every 3rd. Below 17 the column wraps once it passes level / 2: level 10 cycles 0 to 5.
		// At 17 and up it wraps past level - 8: level 18 cycles 0 to 10. shineCol starts at -1, so
		// no star shines before the first step.
		if (this.item.upgradeLevel < 8 || this.item.upgradeLevel > 11 || GameApp.getInstance().frameCount % 5 != 0) {
			if (this.item.upgradeLevel >= 12 && this.item.upgradeLevel <= 16 && GameApp.getInstance().frameCount % 4 == 0) {
				++this.shineCol;
				if (this.shineCol > this.item.upgradeLevel / 2) {
					this.shineCol = 0;
				}
			} else if (this.item.upgradeLevel >= 17 && GameApp.getInstance().frameCount % 3 == 0) {
				++this.shineCol;
				if (this.shineCol > this.item.upgradeLevel - 8) {
					this.shineCol = 0;
				}
			}
		} else {
			++this.shineCol;
			if (this.shineCol > this.item.upgradeLevel / 2) {
				this.shineCol = 0;
			}
		}

		// tutorial hint arrow pointing at the expected button
		if (GameController.getInstance().tutorialStep <= 12) {
			// No hint arrow while a TabScreen parent shows tab 0, and none unless this menu has
			// the parent's focus.
			if (this.parent instanceof TabScreen && ((TabScreen) this.parent).getSelectedTab() == 0) {
				return;
			}

			if (this.parent.focused.equals(this)) {
				Attribute targetTile = GameController.getInstance().getTargetTile();
				// The anchor is the menu's bottom-right corner in parent-relative coordinates.
				// Offsets of 35, 70 and 105 pixels move the arrow further left along the button
				// row.
				int arrowX = this.parent.x + this.x + this.width;
				int arrowY = this.parent.y + this.y + this.height;

				switch (GameController.getInstance().tutorialStep) {
					case 0 :
						if (GameController.getInstance().tutorialSubStep != 0 || this.item.itemId != 28) {
							return;
						}
						GameApp.getInstance().ammoBonus.moveTo(arrowX - 35, arrowY - 12);
						break;
					case 1 :
						if (GameController.getInstance().tutorialSubStep != 1 || this.item.itemId != 378) {
							return;
						}
						GameApp.getInstance().ammoBonus.moveTo(arrowX - 70, arrowY - 12);
						break;
					case 2 :
						if (GameController.getInstance().tutorialSubStep != 1 || this.item.itemId != 194) {
							return;
						}
						GameApp.getInstance().ammoBonus.moveTo(arrowX - 70, arrowY - 12);
						break;
					case 3 :
						if (GameController.getInstance().tutorialSubStep == 1) {
							GameApp.getInstance().ammoBonus.moveTo(arrowX - 35, arrowY - 12);
						} else {
							if (GameController.getInstance().tutorialSubStep != 4 || this.item.itemId != 379) {
								return;
							}
							GameApp.getInstance().ammoBonus.moveTo(arrowX - 70, arrowY - 12);
						}
						break;
					case 6 :
						if (GameController.getInstance().tutorialSubStep < 0 || this.item.itemId != 380 || targetTile == null || Hero.getInstance().posX != targetTile.tileX || Hero.getInstance().posY != targetTile.tileY) {
							return;
						}
						GameApp.getInstance().ammoBonus.moveTo(arrowX - 35, arrowY - 12);
						break;
					case 8 : {
						Hero hero = Hero.getInstance();
						ItemStack matchingItem = null;
						// Scans from the end, so the last inventory item of template type 1 is the
						// one the arrow targets.
						for (int i = Hero.getInstance().inventory.length - 1; i >= 0; --i) {
							if (hero.inventory[i] != null && hero.inventory[i].getTemplate().type == 1) {
								matchingItem = hero.inventory[i];
								break;
							}
						}

						if (GameController.getInstance().tutorialSubStep != 9 || matchingItem == null || this.item.itemId != matchingItem.itemId) {
							return;
						}
						GameApp.getInstance().ammoBonus.moveTo(arrowX - 35, arrowY - 12);
						break;
					}
					case 9 :
						if (GameController.getInstance().tutorialSubStep != 10 || !(this.parent instanceof UpgradeScreen)) {
							return;
						}
						// On the last tab, type 1 and 21 items move the arrow according to whether
						// use and sell buttons were added for them. Other types break out without
						// moving it.
						if (((UpgradeScreen) this.parent).getSelectedTab() == ((UpgradeScreen) this.parent).getLastTab()) {
							if (this.item.getTemplate().type != 1 && this.item.getTemplate().type != 21) {
								break;
							}
							if (GameController.getInstance().shortcutItemId != this.item.itemId) {
								if (this.item.isUsable()) {
									if (!this.item.bound) {
										GameApp.getInstance().ammoBonus.moveTo(arrowX - 105, arrowY - 12);
									} else {
										GameApp.getInstance().ammoBonus.moveTo(arrowX - 70, arrowY - 12);
									}
									break;
								}
								if (!this.item.bound) {
									GameApp.getInstance().ammoBonus.moveTo(arrowX - 70, arrowY - 12);
									break;
								}
							}
						}
						GameApp.getInstance().ammoBonus.moveTo(arrowX - 35, arrowY - 12);
						break;
					case 10 :
						if (GameController.getInstance().tutorialSubStep != 5 || !(this.parent instanceof StoragePanel)) {
							return;
						}
						GameApp.getInstance().ammoBonus.moveTo(arrowX - 70, arrowY - 12);
						break;
					case 11 :
						if (!(this.parent instanceof EquipmentScreen)) {
							return;
						}
						GameApp.getInstance().ammoBonus.moveTo(arrowX - 35, arrowY - 12);
						// Step 11 updates the arrow itself and returns, so the shared update below
						// is skipped.
						GameApp.getInstance().ammoBonus.update();
						return;
					default :
						return;
				}

				GameApp.getInstance().ammoBonus.update();
			}
		}

	}

	@Override
	public final void paint(Graphics g) {
		int tx = g.getTranslateX();
		int ty = g.getTranslateY();
		this.drawFrame(g, 0, 0, this.width, this.height, -11, 55, 56);
		this.drawPanel(g, this.scrollArea);
		if (this.source != null) {
			this.drawItemIcon(g, this.width - 58, 3, this.source.item, false);
		}

		if (this.item.upgradeLevel > 0) {
			String name = this.item.getTemplate().name + " (+" + (int) this.item.upgradeLevel + ")";
			// Types 11, 12 and 13 show the bare name without the +level suffix.
			if (this.item.getTemplate().type == 11 || this.item.getTemplate().type == 12 || this.item.getTemplate().type == 13) {
				name = this.item.getTemplate().name;
			}

			// Name styles by level: 17+ bold with a coloured outline, 15 to 16 bold, 12 to 14 bold
			// with outline width 3, 8 to 11 normal outlined, 1 to 7 plain text in the rarity
			// colour.
			if (this.item.upgradeLevel >= 17) {
				Font.drawOutlinedString(Font.bold, g, name, 5, 7, 0, rarityColor(this.item.upgradeLevel), -1, -14015310, 2);
			} else if (this.item.upgradeLevel >= 15) {
				Font.drawOutlinedString(Font.bold, g, name, 5, 7, 0, rarityColor(this.item.upgradeLevel), -1, 0, 2);
			} else if (this.item.upgradeLevel >= 12) {
				Font.drawOutlinedString(Font.bold, g, name, 5, 7, 0, rarityColor(this.item.upgradeLevel), -1, 0, 3);
			} else if (this.item.upgradeLevel >= 8) {
				Font.drawOutlinedString(Font.normal, g, name, 5, 7, 0, rarityColor(this.item.upgradeLevel), -1, 0, 3);
			} else {
				Font.drawString(Font.normal, g, name, 5, 7, 0, rarityColor(this.item.upgradeLevel), 0);
			}
		} else {
			Font.drawString(Font.normal, g, this.item.getTemplate().name, 5, 7, 0, -1, -16777216);
		}

		// upgrade stars, two levels per star
		if (this.item.isEquippable() || this.item.upgradeLevel > 0) {
			// Eight stars normally. At level 17 and up there is one star per level beyond 8, so
			// level 17 draws 9 and level 20 draws 12. Star n is drawn at x = 20n + 15.
			int starCount = (this.item.upgradeLevel >= 17) ? (this.item.upgradeLevel - 8) : 8;

			for (int star = 0; star < starCount; ++star) {
				int starX = star * 20 + 15;
				Sprites.drawIcon(g, 420, 0, starX, 22, 3);
				if (this.item.upgradeLevel >= 17) {
					// At level 17 and up the icon cycles through five frames, one step every 5
					// frames, and the shining star uses its own icon.
					int icon = star == this.shineCol ? 827 : 822 + GameApp.getInstance().frameCount / 5 % 5;
					Sprites.drawIcon(g, icon, 0, starX, 22, 3);
				} else if (this.item.upgradeLevel > 0) {
					// Two levels fill one star. At level 7, stars 0 to 2 are full and star 3 gets
					// the half icon below, since 7 % 2 is 1 and 7 / 2 is 3.
					if (this.item.upgradeLevel >= 2 && this.item.upgradeLevel / 2 > star) {
						if (this.item.upgradeLevel >= 16) {
							if (star == this.shineCol) {
								// The reduced alpha marks the shining star; resetAlpha follows
								// every draw so it never carries to the next star.
								g.setAlpha(30);
							}

							Sprites.drawIcon(g, 430, 0, starX, 22, 3);
							g.resetAlpha();
						} else if (this.item.upgradeLevel >= 14) {
							if (star == this.shineCol) {
								g.setAlpha(30);
							}

							Sprites.drawIcon(g, 428, 0, starX, 22, 3);
							g.resetAlpha();
						} else if (this.item.upgradeLevel >= 12) {
							if (star == this.shineCol) {
								g.setAlpha(30);
							}

							Sprites.drawIcon(g, 424, 0, starX, 22, 3);
							g.resetAlpha();
						} else if (this.item.upgradeLevel >= 8) {
							if (this.item.upgradeLevel >= 10) {
								// The tint for levels 8 to 11 is cleared right after the draw for
								// the same reason.
								g.setTint(-184786);
							} else {
								g.setTint(-93738);
							}

							if (star == this.shineCol) {
								g.setAlpha(30);
							}

							Sprites.drawIcon(g, 426, 0, starX, 22, 3);
							g.resetAlpha();
							g.clearTint();
						} else {
							Sprites.drawIcon(g, (this.item.upgradeLevel >= 4) ? 422 : 47, 0, starX, 22, 3);
						}
					}

					if (this.item.upgradeLevel % 2 > 0 && this.item.upgradeLevel / 2 == star) {
						if (this.item.upgradeLevel >= 16) {
							if (star == this.shineCol) {
								g.setAlpha(30);
							}

							Sprites.drawIcon(g, 431, 0, starX, 22, 3);
							g.resetAlpha();
						} else if (this.item.upgradeLevel >= 14) {
							if (star == this.shineCol) {
								g.setAlpha(30);
							}

							Sprites.drawIcon(g, 429, 0, starX, 22, 3);
							g.resetAlpha();
						} else if (this.item.upgradeLevel >= 12) {
							if (star == this.shineCol) {
								g.setAlpha(30);
							}

							Sprites.drawIcon(g, 425, 0, starX, 22, 3);
							g.resetAlpha();
						} else if (this.item.upgradeLevel >= 8) {
							if (this.item.upgradeLevel >= 10) {
								g.setTint(-184786);
							} else {
								g.setTint(-93738);
							}

							if (star == this.shineCol) {
								g.setAlpha(30);
							}

							Sprites.drawIcon(g, 427, 0, starX, 22, 3);
							g.resetAlpha();
							g.clearTint();
						} else {
							Sprites.drawIcon(g, (this.item.upgradeLevel >= 4) ? 423 : 48, 0, starX, 22, 3);
						}
					}
				}
			}
		}

		for (int i = 0; i < this.lines.size(); ++i) {
			if (this.scrollArea.isRowVisible(i)) {
				TextLine line = (TextLine) this.lines.elementAt(i);
				Font.drawText(Font.small, g, line.text, 5, 8 + this.scrollArea.rowHeight + this.scrollArea.rowHeight * i, 0, line.color, line.background);
			}
		}

		if (this.item.getTemplate().type == 99 && this.item.customData != null && this.item.customData.length() > 0) {
			// Needs at least one skill on the item, and the image id is read only when that skill
			// has five or more values.
			Skill firstSkill = this.item.getSkills()[0];
			if (firstSkill.values != null && firstSkill.values.length > 4) {
				int imageId = firstSkill.values[4];
				// Points at the first of the two blank rows init appends for a type 99 item with
				// custom data; those two rows must stay the last lines added.
				int row = this.lines.size() - 2;
				Sprites.drawImage(g, imageId, 0, 40, row * this.scrollArea.rowHeight, 0);
			}
		}

		this.drawBorder(g);
		this.restoreTranslation(g, tx, ty);
		this.scrollArea.paint(g);
		this.drawButtons(g, this.buttons, tx, ty);
	}

	/**
	 * Action ids 100 to 162 come from the buttons built in init. Ids from 2000 up come back from
	 * confirm dialogs opened here with this menu as listener. Ids with no case here, such as 2004,
	 * fall through to default and do nothing.
	 */
	@Override
	public final void onAction(Bounds action, int x, int y) {
		Packet packet;
		switch (action.id) {
			case 100 :
				this.close();
				return;
			case 101 :
				this.close();
				if (this.parent instanceof ItemGridPanel) {
					ItemTabScreen tabScreen = (ItemTabScreen) this.parent;
					tabScreen.timeB.push(new ItemInfoScreen(tabScreen.timeB, this.item, ((ItemGridPanel) this.parent).currencyType));
				} else if (this.parent instanceof ItemShopPanel) {
					ItemShopPanel shop = (ItemShopPanel) this.parent;
					shop.timeB.push(new ItemInfoScreen(shop.timeB, this.item, (byte) 6));
				}
				return;
			case 102 : {
				this.close();
				ItemTabScreen tabScreen = (ItemTabScreen) this.parent;
				tabScreen.timeB.push(new QuantityDialog(tabScreen.timeB, this.item));
				return;
			}
			case 103 :
				this.close();
				// Upgraded items that are equipped, on sale or in storage cannot be discarded.
				if (this.item.upgradeLevel > 0 && (this.item.isEquipped() || this.item.isOnSale() || this.item.isInStorage())) {
					GameApp.getInstance().getScreenManager().showMessage(Strings.cannotDiscardText, -65536);
					return;
				}

				GameApp.getInstance().getScreenManager().showConfirm(Strings.discardConfirmText, 2000, this);
				return;
			case 104 :
				this.close();
				// Equippable unbound items are confirmed first (2001); anything else is used at
				// once.
				if (this.item.isEquippable() && !this.item.bound) {
					GameApp.getInstance().getScreenManager().showConfirm(Strings.useConfirmText, 2001, this);
				} else {
					GameController.getInstance().useItem(this.item);
				}
				return;
			case 105 :
				this.close();

				try {
					packet = new Packet((byte) 113);
					packet.writeInt((int) this.item.getTemplate().type);
					packet.send();
				} catch (Exception e) {
					Util.logError();
				}
				return;
			case 106 :
				this.close();

				try {
					packet = new Packet((byte) 115);
					packet.writeShort(this.item.slot);
					packet.send();
				} catch (Exception e) {
					Util.logError();
				}
				return;
			case 107 :
				this.close();

				try {
					packet = new Packet((byte) 114);
					packet.writeShort(this.item.slot);
					packet.send();
				} catch (Exception e) {
					Util.logError();
				}
				return;
			case 108 :
				this.close();

				try {
					packet = new Packet((byte) 112);
					packet.writeInt(this.item.slot);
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
					// Items in the listed ids get a confirm naming the item. Accepting it (2005)
					// goes through confirmSell, which may ask a second time while the sell
					// confirmation is still on.
					GameApp.getInstance().getScreenManager().showConfirm(Strings.sellItemConfirmPrefix + this.item.getTemplate().name + Strings.questionSuffix, 2005, this);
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
					ItemStack[] sourceSlots = salvage.getSourceArray(this.item);
					// Salvage holds one item; the previous one goes back to the new item's source
					// array.
					if (salvage.mainSlots[0] != null) {
						sourceSlots[salvage.mainSlots[0].slot] = salvage.mainSlots[0];
					}

					salvage.mainSlots[0] = this.item;
					sourceSlots[this.item.slot] = null;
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
					ItemStack[] sourceSlots = trade.getSourceArray(this.item);
					// Type 25 takes main slot 2, upgraded items slot 0, everything else slot 1.
					// Each slot holds one item and returns its previous occupant.
					if (this.item.getTemplate().type == 25) {
						if (trade.mainSlots[2] != null) {
							sourceSlots[trade.mainSlots[2].slot] = trade.mainSlots[2];
						}

						trade.mainSlots[2] = this.item;
						sourceSlots[this.item.slot] = null;
					} else if (this.item.upgradeLevel > 0) {
						if (trade.mainSlots[0] != null) {
							sourceSlots[trade.mainSlots[0].slot] = trade.mainSlots[0];
						}

						trade.mainSlots[0] = this.item;
						sourceSlots[this.item.slot] = null;
					} else {
						if (trade.mainSlots[1] != null) {
							sourceSlots[trade.mainSlots[1].slot] = trade.mainSlots[1];
						}

						trade.mainSlots[1] = this.item;
						sourceSlots[this.item.slot] = null;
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
					// replaces it; the step is set before the refresh.
					if (production.target != null) {
						Hero.getInstance().inventory[production.target.slot] = production.target;
					}

					production.target = this.item;
					Hero.getInstance().inventory[this.item.slot] = null;
					production.setStep(1);
					production.refresh();
				} catch (Exception e) {
					Util.logError();
				}
				return;
			case 121 : {
				this.close();
				ProductionPanel production = (ProductionPanel) this.parent;
				Hero.getInstance().inventory[production.target.slot] = production.target;
				production.target = null;
				return;
			}
			case 122 :
				this.close();
				((ProductionPanel) this.parent).setActive(true);
				return;
			case 123 :
				this.close();

				try {
					AppraiseScreen appraise = (AppraiseScreen) this.parent;
					if (appraise.target != null) {
						Hero.getInstance().inventory[appraise.target.slot] = appraise.target;
					}

					appraise.target = this.item;
					Hero.getInstance().inventory[this.item.slot] = null;
				} catch (Exception e) {
					Util.logError();
				}
				return;
			case 124 : {
				this.close();
				AppraiseScreen appraise = (AppraiseScreen) this.parent;
				Hero.getInstance().inventory[appraise.target.slot] = appraise.target;
				appraise.target = null;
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
				if (this.item.isEquippable() && !this.item.bound) {
					GameApp.getInstance().getScreenManager().showConfirm(Strings.bindConfirmText, 2002, this);
					return;
				}

				this.sendItemConfirm();
				return;
			case 128 :
				this.close();

				try {
					packet = new Packet((byte) 37);
					packet.writeInt((int) this.item.getTemplate().type);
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
					packet = new Packet((byte) -3);
					packet.writeShort(this.item.slot);
					packet.send();
				} catch (Exception e) {
					Util.logError();
				}
				return;
			case 132 : {
				this.close();
				ProductionPanel production = (ProductionPanel) this.parent;
				// The toggle reads the hero's autoEnabled flag, not the panel's.
				if (Hero.getInstance().autoEnabled) {
					production.setAuto(false);
				} else {
					production.setAuto(true);
				}
				return;
			}
			case 134 :
				this.close();
				// Accepting (2003) sends opcode 98 with the notice's id.
				GameApp.getInstance().getScreenManager().showConfirm(Strings.buyConfirmPrefix + Util.formatNumber(this.source.price) + Strings.questionSuffix, Strings.buyConfirmTitle, 2003, 2004, this);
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
					GameController controller = GameController.getInstance();
					int itemId = this.item.itemId;
					controller.shortcutItemId = itemId;
					controller.shortcutBar.setExpanded(false);
					controller.showMessage(GameApp.getInstance().itemTable[itemId].name + Strings.shortcutSetSuffix, -1);
					// Also saved in Prefs under "shortcutItem".
					Prefs.putInt("shortcutItem", itemId);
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
					Packet takePacket = Packet.obtain((byte) -90);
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
					ItemStack[] sourceSlots = reforge.getSourceArray(this.item);
					if (reforge.mainSlots[0] != null) {
						sourceSlots[reforge.mainSlots[0].slot] = reforge.mainSlots[0];
					}

					reforge.mainSlots[0] = this.item;
					sourceSlots[this.item.slot] = null;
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
				ItemTabScreen tabScreen = (ItemTabScreen) this.parent;
				tabScreen.timeB.push(new CountDialog(tabScreen.timeB, this.item));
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
					ItemStack[] sourceSlots = forge.getSourceArray(this.item);
					if (forge.mainSlots[0] != null) {
						// Forge returns its previous item to that item's own storage and refreshes
						// before the source slot is cleared.
						Hero.getInstance().getStorage(forge.mainSlots[0].storageType)[forge.mainSlots[0].slot] = forge.mainSlots[0];
					}

					forge.mainSlots[0] = this.item;
					forge.refresh();
					sourceSlots[this.item.slot] = null;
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
				GameController.getInstance().useItem(this.item, false);
				return;
			case 2001 :
				GameController.getInstance().useItem(this.item);
				return;
			case 2002 :
				this.sendItemConfirm();
				return;
			case 2003 :
				try {
					packet = new Packet((byte) 98);
					packet.writeInt(this.source.id);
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
	public final Vector getTouchAreas() {
		Vector areas = new Vector();
		// When expanded, only the close button stays touchable. Both modes add the scroll area's
		// rectangle (1010) and the whole menu (1011).
		if (this.expanded) {
			areas.addElement(this.panels[0].createBounds(this.buttons[0].actionId, this));
		} else {
			for (int i = 0; i < this.panels.length; ++i) {
				areas.addElement(this.panels[i].createBounds(this.buttons[i].actionId, this));
			}
		}

		areas.addElement(new Bounds(1010, this.scrollArea.x, this.scrollArea.y,
				this.scrollArea.width + this.scrollArea.x, this.scrollArea.height + this.scrollArea.y, this.scrollArea, this));
		areas.addElement(new Bounds(1011, 0, 0, this.width, this.height, this.scrollArea, this));
		return areas;
	}

	/**
	 * Type 100 items use width 220, others 250. The scroll area is rebuilt for the new width, so
	 * its scroll position starts over.
	 */
	public final void expand() {
		this.expanded = true;
		this.setSize((this.item.getTemplate().type == 100) ? 220 : 250, 120);
		this.scrollArea = new ScrollArea((byte) 1, 4, 4, this.width - 25, 105, 15, this.lines.size() + 1);
	}
}
