/*
 * Runs the fusion screen, which feeds materials into a base item. The player sets a base item and
 * fills a 16-cell grid with materials. update rebuilds a preview of the fused item every frame,
 * and the fuse action sends the base and material keys to the server. Items placed in the cells
 * are taken from the hero's equipment or inventory, and onStart and createGrids put them back at
 * their sortKey indexes, so those keys must match array positions. A second action checks the
 * hero's level, asks for confirmation and then sends the upgrade request for level, which raises
 * the effect cap.
 */
package com.game.ui;

import com.app.graphics.CanvasRenderer;
import com.app.ui.Button;
import com.app.ui.DropDown;
import com.g.entity.Bounds;
import com.g.entity.Definition;
import com.g.entity.Effect;
import com.g.entity.GridScrollArea;
import com.g.entity.Hero;
import com.g.entity.ItemInfo;
import com.g.entity.ItemStack;
import com.g.entity.Util;
import com.g.entity.ScrollArea;
import com.g.entity.Skill;
import com.g.entity.Strings;
import com.g.screen.ScreenHost;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.Packet;
import com.game.text.TileCache;

import java.util.Vector;

public final class FusionWindow extends SlotScreen {
	private DropDown itemList;
	/**
	 * Three cells: 0 holds the base item, 1 the fused preview and 2 the 4 by 4 material grid.
	 */
	private GridScrollArea[] slots;
	/**
	 * Definitions with rarity 32, in the same order as the drop-down labels, so a drop-down index
	 * picks a definition here.
	 */
	private Vector candidates;
	/**
	 * Set by upgradeEffect and read by paint: [0] indexes GameApp definitions, [1] is shown as the
	 * current value, [2] as the level reached and [3] as the count needed; it is null when there
	 * are no materials.
	 */
	private int[] result;
	/**
	 * Which cell was last chosen: 1 base, 2 preview, 3 material grid.
	 */
	public int mode;
	/**
	 * [0] is the base item; [1] is a copy of it that update rebuilds as the preview.
	 */
	public ItemStack[] inputs;
	/**
	 * Material cells in row order of the grid; each item keeps its sortKey so it can be returned
	 * to the inventory.
	 */
	public ItemStack[] storage;
	/**
	 * Frames left to blink the fuse text; set to 100 when fusing is refused and counted down by
	 * update.
	 */
	public int cooldown;
	private int matchCount;
	private Button craftButton;
	private Button closeButton3;
	private Button refillButton;
	/**
	 * 0 to 2; added to the base's tier level to give the effect cap.
	 */
	public int level;
	public Effect popup2;

	public FusionWindow(ScreenHost host, int level) {
		super(host, new String[] { Strings.menuTitles[5], Strings.baseItem });
		this.inputs = new ItemStack[2];
		this.storage = new ItemStack[16];
		this.cooldown = 0;
		this.level = level;
		this.slots = new GridScrollArea[3];
		this.slots[0] = new GridScrollArea((byte) 1, 162, this.getRowHeight() + 20, 30, 30, 30, 1, 1);
		this.slots[1] = new GridScrollArea((byte) 1, 242, this.getRowHeight() + 20, 30, 30, 30, 1, 1);
		this.slots[2] = new GridScrollArea((byte) 1, 14, this.getRowHeight() + 20, 128, 128, 32, 4, 4);
		// Button ids are handled in onAreaSelected: 1000 upgrade, 0 fuse, 2002 refill.
		this.craftButton = this.addButton(this.width - 136, this.height - 33, Strings.upgradeButton, this, 1000, -8);
		this.addItem(this.craftButton, 0);
		this.closeButton3 = this.addButton(this.width - 70, this.height - 33, Strings.fuseLabel, this, 0, -8);
		this.addItem(this.closeButton3, 0);
		this.refillButton = this.addButton(89, this.height - 33, Strings.fillLabel, this, 2002, -8);
		this.refillButton.setSize(this.refillButton.width + 1, this.refillButton.height);
		this.addItem(this.refillButton, 0);
		this.candidates = new Vector();
		for (int i = 0; i < GameApp.getInstance().definitions.length; ++i) {
			if (GameApp.getInstance().definitions[i].rarity == 32) {
				this.candidates.add(GameApp.getInstance().definitions[i]);
			}
		}
		final String[] s = new String[this.candidates.size()];
		for (int j = 0; j < this.candidates.size(); ++j) {
			s[j] = ((ItemInfo) this.candidates.get(j)).name;
		}
		final Definition carray = new Definition(2000, s);
		this.itemList = this.addSprite(14, this.height - 32, 70, carray.labels.length, carray, this, 1);
		this.itemList.setSelectedIndex(0);
		this.addItem(this.itemList, 0);
	}

	/**
	 * Clears the highlight in all three cells before setting it, so only one cell in the window is
	 * highlighted.
	 */
	private void selectCell(final ScrollArea slot, final int slotIndex) {
		for (int i = 0; i < this.slots.length; ++i) {
			this.slots[i].hoverIndex = -1;
		}
		slot.hoverIndex = slotIndex;
	}

	@Override
	public final void update() {
		super.update();
		// On the fusion tab, preview and result are rebuilt from scratch each frame, so changes to
		// the base or materials show at once.
		if (this.getSelectedIndex() == 0) {
			this.inputs[1] = null;
			this.result = null;
			int i = 0;
			this.matchCount = 0;
			if (this.inputs[0] != null) {
				// All stored materials must share one item type; their quantities are summed.
				boolean ok = true;
				// Stays -1 when the grid is empty; a mismatched type stops the scan and blocks
				// fusing, and matchCount keeps the partial sum.
				int combineType = -1;
				for (int j = 0; j < this.storage.length; ++j) {
					if (this.storage[j] != null) {
						if (combineType == -1) {
							combineType = this.storage[j].itemId;
							this.matchCount += this.storage[j].getQuantity();
						} else if (combineType == this.storage[j].itemId) {
							this.matchCount += this.storage[j].getQuantity();
						} else {
							ok = false;
							break;
						}
					}
				}
				// Preview of the fused item.
				this.inputs[1] = this.inputs[0].copy();
				final Vector effects = new Vector();
				// A non-null return means the base already has an effect of the material type; an
				// advanced one blocks fusing.
				final Skill existingEffect = this.inputs[1].collectEffect(effects, combineType);
				if (existingEffect != null) {
					if (existingEffect.isAdvanced()) {
						ok = false;
					}
				} else {
					// A new effect needs room: for example, tier level 2 and level 1 give a cap of
					// 3, so an item whose collected effects already number 3 is refused.
					final int maxLevel = this.inputs[1].getTierLevel() + this.level;
					if (effects.size() < maxLevel) {
						final Vector effectSet = new Vector();
						final Skill[] base = this.inputs[1].parseEffects();
						for (int k = 0; k < base.length; ++k) {
							effectSet.add(base[k]);
						}
						if (this.inputs[1].hasCombatEffect()) {
							// With a combat effect, the new effect goes in before the last entry,
							// so the last entry stays last.
							effectSet.insertElementAt(Skill.forType(combineType), effectSet.size() - 1);
						} else {
							effectSet.add(Skill.forType(combineType));
						}
						this.inputs[1].effectsData = ItemStack.encodeEffects(effectSet);
					} else {
						ok = false;
					}
				}
				if (this.matchCount > 0) {
					this.result = this.inputs[1].upgradeEffect(this.matchCount, combineType);
				} else {
					this.result = null;
				}
				// The preview is dropped when fusing is blocked, when there is no result, or when
				// result[1] equals result[2], the case paint shows in red.
				if (!ok || this.result == null || this.result[1] == this.result[2]) {
					this.inputs[1] = null;
				}
			}
			for (; i < this.slots.length; ++i) {
				this.slots[i].updatePosition();
			}
		} else {
			// On the other tab, the item list holds the combined inventory items.
			this.refreshItems();
		}
		if (this.popup2 != null) {
			this.popup2.update();
			if (this.popup2.isDone()) {
				this.popup2 = null;
			}
		}
		// Counts down by one per update and stops at 0.
		if (this.cooldown > 0) {
			--this.cooldown;
		}
	}

	@Override
	public final void paint(final CanvasRenderer g) {
		if (this.getLastIndex() <= 0) {
			this.updateAndDraw(g, this.posX, this.posY, this.width, this.height, Strings.windowTitle, (byte) 2, false);
		} else {
			super.paint(g);
		}
		if (this.isPending()) {
			return;
		}
		if (this.getSelectedIndex() == 0) {
			FontSet.drawTextLevel(FontSet.first, g, Strings.fusionHint, 14, this.getRowHeight() + 9, 0, -10831436, -16777216);
			this.drawEntityLabel(g, this.slots[0].posX, this.slots[0].posY, this.inputs[0], this.slots[0].hoverIndex >= 0, Strings.baseItem);
			this.drawEntityLabel(g, this.slots[1].posX, this.slots[2].posY, this.inputs[1], this.slots[1].hoverIndex >= 0, Strings.resultItem);
			// The x position is 210 - (frameCount / 3 % 3), so the effect steps through 210, 209
			// and 208, changing every 3 frames.
			TileCache.drawEffect(g, 95, 0, 210 - GameApp.getInstance().frameCount / 3 % 3, this.getRowHeight() + 25, 20);
			if (this.level > 0) {
				FontSet.drawTextLevel(FontSet.first, g, "- " + Util.format(Strings.levelBonusFormat, new StringBuffer().append(this.level).toString()), 150, this.getRowHeight() + 60, 0, -2560, -16777216);
			}
			if (this.inputs[0] != null) {
				// Shows the effect cap, tier level plus level, which is the same bound update
				// uses.
				FontSet.drawTextLevel(FontSet.first, g, "- " + Util.format(Strings.maxEffectsFormat, new StringBuffer().append(this.inputs[0].getTierLevel() + this.level).toString()), 150, this.getRowHeight() + 74, 0, -1, -16777216);
			}
			if (this.result != null) {
				final int limit = 16;
				// Blinks while the cooldown runs.
				if (this.cooldown == 0 || this.cooldown % 12 > 2) {
					// The cap is 16, or 17 for a base with a special effect, which matches the
					// check in onAreaSelected.
					final int limit2 = this.inputs[0].hasSpecialEffect() ? 17 : limit;
					if (this.result[1] >= limit2) {
						FontSet.drawTextLevel(FontSet.first, g, "- " + Strings.fuseLabel + " " + GameApp.getInstance().definitions[this.result[0]].name + " " + Strings.maxedSuffix, 150, this.getRowHeight() + 102, 0, -2560, -16777216);
					} else if (this.result[1] == this.result[2]) {
						FontSet.drawTextLevel(FontSet.first, g, "- " + Strings.fuseLabel + " " + GameApp.getInstance().definitions[this.result[0]].name + " " + Strings.levelWord + " " + (this.result[1] + 1), 150, this.getRowHeight() + 102, 0, -65536, -16777216);
						FontSet.drawTextLevel(FontSet.first, g, "- " + Strings.needPrefix + " " + GameApp.getInstance().lives[this.result[1] + 1] + " " + Strings.needSuffix, 150, this.getRowHeight() + 116, 0, -65536, -16777216);
					} else {
						FontSet.drawTextLevel(FontSet.first, g, "- " + Strings.fuseLabel + " " + GameApp.getInstance().definitions[this.result[0]].name + " " + Strings.levelWord + " " + this.result[2], 150, this.getRowHeight() + 88, 0, -1, -16777216);
						FontSet.drawTextLevel(FontSet.first, g, "- " + Strings.currentPrefix + this.result[1], 150, this.getRowHeight() + 102, 0, -1, -16777216);
						FontSet.drawTextLevel(FontSet.first, g, "- " + Strings.needPrefix + " " + this.result[3] + " " + Strings.needSuffix, 150, this.getRowHeight() + 116, 0, -1, -16777216);
						// Warns when the material total exceeds the needed count result[3].
						if (this.matchCount > this.result[3]) {
							FontSet.drawTextLevel(FontSet.first, g, "- " + Strings.excessWarning, 150, this.getRowHeight() + 130, 0, -2560, -16777216);
						}
					}
				}
			}
			else if (this.cooldown > 0 && this.cooldown % 14 > 2) {
				// Reached only when there is no result; the message blinks by cooldown % 14 while
				// the cooldown runs.
				FontSet.drawTextLevel(FontSet.first, g, Strings.cannotFuseMessage, 150, this.getRowHeight() + 130, 0, -2560, -16777216);
			}
			this.renderTo(g, this.slots[2]);
			int cnt = 0;
			// Cells are drawn relative to the grid after renderTo. The storage index is row *
			// visibleColumns + column, and cnt counts in the same order to match hoverIndex. Even
			// and odd columns use different labels.
			for (int cy = 0; cy < this.slots[2].count; ++cy) {
				for (int cx = 0; cx < this.slots[2].visibleColumns; ++cx) {
					if (cx % 2 == 0) {
						this.drawAvatarLabel(g, cx * this.slots[2].cellSize, cy * this.slots[2].cellSize, this.storage[cy * this.slots[2].visibleColumns + cx], cnt == this.slots[2].hoverIndex, Strings.slotLabels[2]);
					}
					else {
						this.drawAvatarLabel(g, cx * this.slots[2].cellSize, cy * this.slots[2].cellSize, this.storage[cy * this.slots[2].visibleColumns + cx], cnt == this.slots[2].hoverIndex, Strings.slotLabels[3]);
					}
					++cnt;
				}
			}
			this.paintOrigin(g);
			if (this.popup2 != null) {
				// The popup is centred on the base cell.
				this.popup2.renderAt(g, this.slots[0].posX + this.slots[0].cellSize / 2, this.slots[0].posY + this.slots[0].cellSize / 2);
			}
		}
	}

	@Override
	public final void onAreaSelected(final Bounds bounds, final int px, final int py) {
		// On the last tab, area type 0 first runs onStart, which returns the base item and
		// materials to the hero.
		if (this.getSelectedIndex() == this.getLastIndex() && bounds.type == 0) {
			this.onStart();
		}
		super.onAreaSelected(bounds, px, py);
		if (this.getSelectedIndex() == 0) {
			switch (bounds.type) {
			case 0: {
				try {
					// Fusing needs a base item and at least one filled material cell; otherwise
					// the no-materials banner is shown.
					int filled = 0;
					for (int i = 0; i < this.storage.length; ++i) {
						if (this.storage[i] != null) {
							++filled;
						}
					}
					if (this.inputs[0] != null && filled != 0) {
						final int limit = this.inputs[0].hasSpecialEffect() ? 17 : 16;
						// The effect is already at its cap or cannot rise any further.
						if (this.result != null && (this.result[1] >= limit || this.result[1] == this.result[2])) {
							// Starts the blink in paint instead of sending a request.
							this.cooldown = 100;
							return;
						}
						// Packet -46 holds the base's tradeLimit byte, its sortKey short and a
						// count byte, then one sortKey short per material in cell order; with 3
						// filled cells, the count is 3 followed by 3 shorts.
						final Packet packet = new Packet((byte) -46);
						packet.writeByte(this.inputs[0].tradeLimit);
						packet.writeShort(this.inputs[0].sortKey);
						int count = 0;
						for (int i = 0; i < this.storage.length; ++i) {
							if (this.storage[i] != null) {
								++count;
							}
						}
						packet.writeByte(count);
						for (int i = 0; i < this.storage.length; ++i) {
							if (this.storage[i] != null) {
								packet.writeShort(this.storage[i].sortKey);
							}
						}
						packet.send();
						return;
					}
					GameApp.getInstance().getScreenHost().showBannerLevel(Strings.noMaterialsMessage, -65536);
					return;
				} catch (final Exception ex) {
					Util.logError();
					return;
				}
			}
			case 1000: {
				// Level 2 is the top. Level 0 needs hero level 40 and level 1 needs 50, so the
				// cost {500, 1000}[level] is reached only with level 0 or 1.
				if (this.level >= 2) {
					GameApp.getInstance().getScreenHost().showBannerLevel(Strings.upgradeMaxedMessage, -65536);
					return;
				}
				if (this.level == 0 && Hero.getInstance().getLevel() < 40) {
					GameApp.getInstance().getScreenHost().showBannerLevel(Strings.requireLevel40, -1);
					return;
				}
				if (this.level == 1 && Hero.getInstance().getLevel() < 50) {
					GameApp.getInstance().getScreenHost().showBannerLevel(Strings.requireLevel50, -1);
					return;
				}
				// The answer to the choice comes back as area type 2001.
				GameApp.getInstance().getScreenHost().showChoice(Util.format(Strings.upgradeConfirmFormat, Util.formatNumber(new int[] { 500, 1000 }[this.level])), 2001, this);
				return;
			}
			case 1001: {
				// Types 1001 to 1003 come from buildAreas, one per cell; mode records which cell
				// was picked.
				this.mode = 1;
				this.selectCell(bounds.owner, bounds.owner.hoverIndex);
				this.selected = placeCardFromCell(bounds, this, this.inputs[0]);
				if (this.inputs[0] == null) {
					// An empty base cell switches to tab 2 and shows a prompt to pick the item.
					this.selectTab(2);
					GameApp.getInstance().getScreenHost().showBannerLevel(Strings.selectItemMessage, -1);
				}
				return;
			}
			case 1002: {
				this.mode = 2;
				this.selectCell(bounds.owner, bounds.owner.hoverIndex);
				this.selected = placeCardFromCell(bounds, this, this.inputs[1]);
				return;
			}
			case 1003: {
				this.mode = 3;
				this.selectCell(bounds.owner, bounds.owner.hoverIndex);
				this.selected = placeCardFromCell(bounds, this, this.storage[bounds.owner.hoverIndex]);
				return;
			}

				case 2001: {
					try {
						// The confirmed upgrade sends packet -69 with no payload; errors are
						// dropped.
						Packet.newPacketC((byte)-69).send();
					} catch (final Exception ex) {}
					return;
				}
				// createGrids runs first and returns the current materials to the inventory, so a
				// refill replaces the grid rather than adding to it.
				case 2002: {
					// Moves every inventory item of the chosen type into the storage grid.
					this.createGrids();
					// With no rarity-32 definition the drop-down is empty and there is nothing to fill.
					if (this.candidates.isEmpty()) {
						return;
					}
					// model.flags is used as the index into candidates, whose order matches the
					// drop-down labels.
					final short typeKey = ((ItemInfo) this.candidates.get(this.itemList.model.flags)).typeId;
					// The inventory is scanned in index order, so earlier matches take the first
					// free cells.
					for (int i = 0; i < Hero.getInstance().inventory.length; ++i) {
						if (Hero.getInstance().inventory[i] != null && Hero.getInstance().inventory[i].itemId == typeKey) {
							final ItemStack item = Hero.getInstance().inventory[i];
							try {
								for (int j = 0; j < this.storage.length; ++j) {
									if (this.storage[j] == null) {
										this.storage[j] = item;
										// Clears the inventory entry at the item's sortKey.
										// createGrids later puts it back at the same key. An item
										// with no free cell stays in the inventory.
										Hero.getInstance().inventory[item.sortKey] = null;
										break;
									}
								}
							} catch (Exception ex2) {
								Util.logError();
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	public final Vector buildAreas() {
		final Vector areas = super.buildAreas();
		if (this.getSelectedIndex() == 0) {
			for (int i = 0; i < this.slots.length; ++i) {
				// Area types are 1001 + index: 1001 base, 1002 preview, 1003 grid.
				areas.addElement(this.slots[i].createEntry(1001 + i, this));
			}
		}
		return areas;
	}

	@Override
	public final void onStart() {
		super.onStart();
		if (this.inputs[0] != null) {
			// The base item goes back into the equipment array chosen by its tradeLimit, at its
			// sortKey; inputs[1] is only a copy, which update rebuilds.
			Hero.getInstance().getEquipSlots(this.inputs[0].tradeLimit)[this.inputs[0].sortKey] = this.inputs[0];
			this.inputs[0] = null;
		}
		this.createGrids();
	}

	@Override
	public final void refreshItems() {
		// Matching items are packed at the front; the rest of items stays null.
		this.items = new ItemStack[Hero.getInstance().inventory.length];
		int cnt = 0;
		for (int i = 0; i < Hero.getInstance().inventory.length; ++i) {
			if (Hero.getInstance().inventory[i] != null && Hero.getInstance().inventory[i].isCombined()) {
				this.items[cnt] = Hero.getInstance().inventory[i];
				++cnt;
			}
		}
	}

	/**
	 * Puts each material back into the inventory at its sortKey and empties its cell; an empty
	 * grid leaves the inventory unchanged. Called from onStart and before a refill.
	 */
	public final void createGrids() {
		for (int i = 0; i < this.storage.length; ++i) {
			if (this.storage[i] != null) {
				Hero.getInstance().inventory[this.storage[i].sortKey] = this.storage[i];
				this.storage[i] = null;
			}
		}
	}
}
