/*
 * Runs a two-tab item upgrade screen. One tab holds the item to upgrade, a preview of it one stage
 * higher, and a 4x4 grid of sacrificed materials; the other lists usable inventory items.
 * refreshState is re-run on each update of the upgrade tab. It turns the materials and the item's
 * next stage into a success rate and a cost, and paint reads those fields to show rate, cost and
 * blinking status text. Confirming sends a packet of type 107 naming the item, the optional third
 * slot and every material. onStart returns all held items to the hero.
 */
package com.game.ui;

import com.g.entity.Bounds;
import com.g.entity.Definition;
import com.g.entity.Effect;
import com.g.entity.GridScrollArea;
import com.g.entity.Hero;
import com.g.entity.ItemStack;
import com.g.entity.Platform;
import com.g.entity.ScrollArea;
import com.g.entity.Strings;
import com.g.entity.TipPanel;
import com.g.entity.Util;
import com.app.graphics.CanvasRenderer;
import com.g.screen.ScreenHost;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.Packet;
import com.game.text.TileCache;
import com.app.ui.Button;
import com.app.ui.DropDown;
import com.game.screen.GameScreen;

import java.util.Vector;

/**
 * Area types dispatched here: 0 is the confirm button, 1001 to 1004 are the four grids in buttons
 * order, 2001 is an accepted confirmation choice and 2002 is the add-all button.
 */
public final class UpgradeScreen extends SlotScreen {

	/**
	 * Set to 1, 2 or 4 when the item cell, the preview cell or the material grid is picked.
	 */
	public int mode;
	public Effect effect;
	private boolean hintShown;
	/**
	 * slots[0] holds the item being upgraded, slots[1] its computed preview and slots[2] an
	 * optional extra item sent with the request; materials backs the 4x4 grid one cell per entry.
	 */
	public ItemStack[] slots, materials;
	/**
	 * Recomputed by refreshState: summed material value, value needed for the next stage, and
	 * their ratio as a whole percent.
	 */
	private long materialTotal, requiredAmount, successRate;
	private int cost;
	/**
	 * True only when slots[0] is upgradeable and the hero's strength plus agility covers the cost;
	 * when false, paint shows the required-cost or not-upgradeable text instead of the rate.
	 */
	private boolean inProgress = false;
	/**
	 * Counts down once per update; while positive, paint blinks either the cost warning or the
	 * result message.
	 */
	public int animTimer = 0;
	/**
	 * Picks the result text paint shows while animTimer runs: 1 the warning pair, 2 and 3 the
	 * result title with one of two detail lines.
	 */
	public int resultState;
	/**
	 * Indexes 0 to 2 are single 30px cells (item, preview, extra slot); index 3 is the 128px
	 * material grid with 32px cells, 4 by 4.
	 */
	private GridScrollArea[] buttons;
	private Button confirmButton, cancelButton;
	private DropDown filterSelector;
	/**
	 * Rebuilt by refreshItems; update consumes it from the front to point the guide cursor at the
	 * next material.
	 */
	private Vector pendingItems;

	public UpgradeScreen(ScreenHost host) {
		super(host, new String[] { Strings.actionLabels[1], Strings.itemTitle });
		buttons = new GridScrollArea[4];
		slots = new ItemStack[3];
		materials = new ItemStack[16];
		materialTotal = 0;
		requiredAmount = 0;
		successRate = 0;
		cost = 0;

		resultState = 0;
		// Item and preview cells sit 80px apart on one row, with the third cell centred between
		// them 45px lower.
		buttons[0] = new GridScrollArea((byte) 1, 162, getRowHeight() + 20, 30,
				30, 30, 1, 1);
		buttons[1] = new GridScrollArea((byte) 1, 242, getRowHeight() + 20, 30,
				30, 30, 1, 1);
		buttons[2] = new GridScrollArea((byte) 1, 202, getRowHeight() + 65, 30,
				30, 30, 1, 1);
		buttons[3] = new GridScrollArea((byte) 1, 14, getRowHeight() + 20, 128,
				128, 32, 4, 4);
		// The confirm button reports area type 0 and the add-all button type 2002, both handled in
		// onAreaSelected.
		confirmButton = addButton(width - 70, height - 33,
				Strings.actionLabels[1], this, 0, -8);
		addItem(confirmButton, 0);
		cancelButton = addButton(109, height - 33, Strings.addAllLabel,
				this, 2002, -8);
		addItem(cancelButton, 0);
		Definition definition = new Definition(2000,
				Strings.filterOptions);
		int length = definition.labels.length;
		// small screens drop the last three filter options
		if (GameApp.getInstance().screenHeight <= 240) {
			length -= 3;
		}
		filterSelector = addSprite(14, height - 32, 90, length,
				definition, this, 1);
		// The stored platform setting 7 restores the last chosen filter; its model flags later cap
		// the definition level add-all accepts.
		filterSelector.setSelectedIndex(Platform.getInstance().getInt(7));
		addItem(filterSelector, 0);
	}

	/**
	 * Clears the hover index on every grid before marking cell n on model, so at most one cell
	 * across the four grids shows as selected.
	 */
	private void selectCell(ScrollArea model, int n) {
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].hoverIndex = -1;
		}
		model.hoverIndex = n;
	}

	/**
	 * With b true, a rate over 120 or a cost above agility asks for confirmation first.
	 * Accepting comes back as area 2001, which calls this with b false and skips those two checks.
	 */
	private void tryUpgrade(boolean b) {
		try {
			if (!inProgress) {
				// Not being able to proceed does nothing but start a 50-tick blink of the cost or
				// not-upgradeable message in paint.
				animTimer = 50;
				return;
			}
			if (slots[0] == null) {
				GameApp.getInstance().getScreenHost().showBannerLevel(Strings.noItemMessage, -65536);
				return;
			} else if (successRate < 10) {
				GameApp.getInstance().getScreenHost().showBannerLevel(Strings.lowRateMessage, -65536);
				return;
			}
			if (b) {
				if (successRate > 120) {
					GameApp.getInstance().getScreenHost().showChoice(Strings.highRateWarning, 2001, this);

					return;
				} else if (cost > Hero.getInstance().agility) {
					GameApp.getInstance().getScreenHost().showChoice(Strings.costWarning, 2001, this);

					return;
				}
			}

			// Packet layout: byte tradeLimit and short sortKey of the item, short sortKey of
			// slots[2] or -1 when empty, a byte material count, then one short sortKey per filled
			// material cell.
			Packet pk = new Packet((byte) 107);
			pk.writeByte(slots[0].tradeLimit);
			pk.writeShort(slots[0].sortKey);
			if (slots[2] != null) {
				pk.writeShort(slots[2].sortKey);
			} else {
				pk.writeShort(-1);
			}
			// send materials
			int k = 0;
			// The count must be written before the entries, so filled cells are counted in a first
			// pass; the grid can have gaps, so the array length cannot be used.
			for (int j = 0; j < materials.length; j++) {
				if (materials[j] != null) {
					k++;
				}
			}
			pk.writeByte(k);
			for (int i = 0; i < materials.length; i++) {
				if (materials[i] != null) {
					pk.writeShort(materials[i].sortKey);
				}
			}
			pk.send();

		} catch (Exception ex) {
			Util.logError();
		}
	}

	/**
	 * Moves an inventory item into the first free material cell and clears its inventory entry by
	 * sortKey. With no free cell the item stays in the inventory.
	 */
	private void returnItem(ItemStack item) {
		try {
			for (int i = 0; i < materials.length; i++) {
				if (materials[i] == null) {
					materials[i] = item;
					// The item's sortKey is its inventory index; onStart writes it back there on
					// exit.
					Hero.getInstance().inventory[item.sortKey] = null;
					break;
				}
			}

		} catch (Exception ex) {
			Util.logError();
		}
	}

	/**
	 * Each call starts from zeroed totals and sets inProgress to true, then clears it on any
	 * blocking condition, so the result depends only on the current slots, materials and hero
	 * stats.
	 */
	private void refreshState() {
		inProgress = true;
		cost = 0;
		successRate = 0;
		requiredAmount = 0;
		materialTotal = 0;
		// determine success % and cost from materials
		for (int i = 0; i < materials.length; i++) {
			if (materials[i] != null) {
				// Each material adds the per-itemId value from the app's table; empty cells are
				// skipped.
				materialTotal += GameApp.getInstance().itemValues[materials[i].itemId];
			}
		}

		if (slots[0] != null) {
			// copy of item into slot 1
			slots[1] = slots[0].copy();
			slots[1].noted = true;
			// charge incremented but limited
			int newCharge = slots[1].charges + 1;
			if (newCharge > 17) {
				newCharge = 17;
			}
			// Stages are capped at 17. An item at +17 previews as +17 again, and every cost table
			// is indexed by that stage, 0 to 17.
			slots[1].setStage(newCharge);
			// Each item kind reads cost and required value from its own pair of tables. An item
			// matching none of the three checks keeps cost and requiredAmount at 0, so its rate
			// stays 0.
			if (slots[0].isTypeOne()
					&& slots[1].charges <= 17) {
				cost = GameApp.getInstance().messages[slots[1].charges];
				requiredAmount = GameApp.getInstance().layerRef[slots[1].charges];

			} else if (slots[0].isEvenTypes()
					&& slots[1].charges <= 17) {
				cost = GameApp.getInstance().scrollPos[slots[1].charges];
				requiredAmount = GameApp.getInstance().rank[slots[1].charges];

			} else if (slots[0].isOddTypes()
					&& slots[1].charges <= 17) {
				cost = GameApp.getInstance().startTime[slots[1].charges];
				requiredAmount = GameApp.getInstance().chunkIndex[slots[1].charges];

			}

			// Widened to long so adding the two stats cannot overflow int before the comparison.
			if ((long) Hero.getInstance().strength
					+ Hero.getInstance().agility < cost) {
				inProgress = false;
			}
			if (requiredAmount > 0) {
				// Integer percent: 45 material value against 60 required gives 4500 / 60 = 75. A
				// required amount of 0 leaves the rate at 0.
				successRate = (100 * materialTotal) / requiredAmount;
			}
			if (!slots[0].isUpgradeable()) {
				slots[1] = null;
				inProgress = false;
			}
		} else {
			slots[1] = null;

		}

	}

	@Override
	public final void update() {
		try {
			// Guide pointer: only in game screen mode 9 with action code 10 does this block place
			// the cursor, choosing a target from the current tab, whether an item is placed and
			// whether the rate has reached 100.
			if (GameScreen.getInstance().mode == 9
					&& GameScreen.getInstance().actionCode == 10) {
				if (getSelectedIndex() == 0) {
					if (slots[0] == null) {// no item in upgrade manager
						if (Hero.getInstance().getTopItem() != null) {
							GameApp.getInstance()
									.cursor
									.setPosition(
											posX + 180,
											posY + 10);

						} else {
							GameApp.getInstance()
									.cursor
									.setPosition(
											posX + 255,
											posY + 10);

						}
					} else if (successRate >= 100) {
						// point at confirm button
						GameApp.getInstance().cursor
								.setPosition(posX + 255,
										posY + height - 15);

					} else if (pendingItems.size() > 0) {
						GameApp.getInstance().cursor.setPosition(
								posX + 255, posY + 10);
					} else {
						GameApp.getInstance().cursor.setPosition(
								posX + width - 5, posY);
					}

				} else if (getSelectedIndex() == 1) {
					if (slots[0] == null) {// no item in upgrade manager
						if (Hero.getInstance().getTopItem() != null) {
							if (selected == null) {
								GameApp.getInstance()
										.cursor
										.setPosition(
												posX + 270,
												posY + 50);
							}
						} else {
							GameApp.getInstance()
									.cursor
									.setPosition(
											posX + 255,
											posY + 10);
						}

					} else if (successRate >= 100) {
						GameApp.getInstance().cursor
								.setPosition(posX + 85, posY + 10);
					} else {
						GameApp.getInstance().cursor
								.setPosition(posX + 255,
										posY + 10);

					}
				} else {
					if (Hero.getInstance().getTopItem() != null
							&& slots[0] == null) {
						GameApp.getInstance()
								.cursor
								.setPosition(
										posX + 180,
										posY + 10);
					} else 
					if (selected == null) {// not dragging
						// last unused item of category 1 matching the hero type
						int j = -1;
						int[] coords = null;
						// Scans from the end for the last listed item of category 1 that matches
						// the hero's class type and has 0 charges.
						for (int i = (items.length - 1); i >= 0; i--) {
							if (items[i] != null) {
								if (items[i].getDefinition().category == 1) {
									if (items[i].typeId != Hero
											.getInstance().classType) {
										continue;
									}
									if (items[i].charges == 0) {
										j = i;
										break;

									}
								}
							}
						}
						if (j >= 0) {
							// The list is drawn 9 columns of 32px, so index 11 maps to column 2,
							// row 1, that is (64, 32).
							coords = new int[] { 32 * (j % 9),
									32 * (j / 9) };
						}
						if (slots[0] == null) {
							if (coords != null) {
								GameApp.getInstance()
										.cursor
										.setPosition(
												posX
														+ coords[0]
														+ 20,
												posY
														+ 30
														+ coords[1]
														+ 15);
								GameApp.getInstance().cursor.show();
							}
						} else {
							// position of the first pending item in the list
							int[] pendingCoords = null;
							// Takes the first pending material, finds its index in items for its
							// grid position and removes it, so each pass points at the next one.
							if (pendingItems.size() != 0) {
								for (int i = 0; i < items.length; i++) {
									if (items[i]
											.equals((ItemStack) pendingItems
													.elementAt(0))) {
										pendingCoords = new int[] {
												32 * (i % 9),
												32 * (i / 9) };
										pendingItems
												.removeElementAt(0);
										break;

									}
								}

							}
							// Recomputed here so the check below reflects materials already moved
							// this frame.
							refreshState();
							if (pendingCoords == null && successRate < 100) {
								GameApp.getInstance().cursor
										.setPosition(
												posX + width
														- 5,
												posY);

								// The materials tip is queued once per opening, since onStart
								// resets hintShown.
								if (!hintShown) {
									TipPanel.getInstance().addMessage(
											Strings.materialsTip,
											FontSet.first,
											-2560);
									hintShown = true;
								}
							} else {
								if (successRate < 100) {
									GameApp.getInstance()
											.cursor
											.setPosition(
													posX
															+ pendingCoords[0]
															+ 15,
													posY
															+ 25
															+ pendingCoords[1]
															+ 15);

								} else {
									// point at confirm button
									GameApp.getInstance().cursor
											.setPosition(posX + 85,
													posY + 10);
								}
								GameApp.getInstance().cursor.show();
							}
						}

					}
				}
				GameApp.getInstance().cursor.show();
			}
			// After the base update, the upgrade tab recomputes state and grid positions each
			// frame, and the other tab rebuilds its item list from the inventory.
			super.update();
			if (getSelectedIndex() == 0) {
				refreshState();
				for (int i = 0; i < buttons.length; i++) {
					buttons[i].updatePosition();
				}

			} else {

				refreshItems();

			}
			if (effect != null) {
				effect.update();
				if (effect.isDone()) {
					effect = null;
				}
			}
			// animation count down
			if (animTimer > 0) {
				animTimer--;
			}
		} catch (Exception ex) {
			Util.logError();
		}
	}

	@Override
	public final void paint(CanvasRenderer g) {
		try {
			if (getLastIndex() <= 0) {
				// empty inventory
				updateAndDraw(g, posX, posY, width, height, Strings.emptyText,
						(byte) 2, false);
			} else {

				super.paint(g);
			}

			if (isPending()) {
				return;
			}
			if (getSelectedIndex() == 0) {
				FontSet.drawTextLevel(FontSet.first, g, Strings.upgradeHeader, 14,
						getRowHeight() + 9, 0, -10831436,
						-16777216);
				drawEntityLabel(g, buttons[0].posX, buttons[0].posY,
						slots[0], buttons[0].hoverIndex >= 0, Strings.itemTitle);
				drawEntityLabel(g, buttons[1].posX, buttons[1].posY,
						slots[1], buttons[1].hoverIndex >= 0, Strings.previewTitle);
				// The arrow frame cycles 210, 209, 208, changing every 3 frames.
				TileCache.drawEffect(g, 95, 0, 210 - ((GameApp.getInstance().frameCount / 3) % 3),
						getRowHeight() + 25, 20);
				if (slots[0] != null) {
					FontSet.drawTextLevel(
							FontSet.first,
							g,
							"(+" + slots[0].charges + ")",
							169, getRowHeight() + 60, 33,
							-1, -16777216);

					if (slots[1] != null) {
						FontSet.drawTextLevel(
								FontSet.first,
								g,
								"(+" + slots[1].charges + ")",
								249, getRowHeight() + 60, 33,
								-1, -16777216);

					}
					if (!inProgress) {
						// blinks while the timer runs
						if (animTimer == 0 || (animTimer % 10) > 5) {
							if (slots[0].isUpgradeable()) {
								FontSet.drawTextLevel(FontSet.first, g,
										Strings.requiredPrefix + cost + Strings.requiredSuffix,
										149, getRowHeight() + 108, 0,
										-65536, -16777216);
							} else {
								FontSet.drawTextLevel(FontSet.first, g,
										Strings.notUpgradeableText, 149, getRowHeight()
												+ 108, 0,
										-2560, -16777216);

							}
						}
					} else if(animTimer>0){
						// Result lines show on remainders 8 to 13 of every 14 ticks, so they blink
						// until the timer ends.
						if ((animTimer % 14) > 7) {
							if (resultState == 1) {
								FontSet.drawTextLevel(FontSet.first, g,
										Strings.warningTitle, 149, getRowHeight()
												+ 108, 0,
										-2560, -16777216);
								FontSet.drawTextLevel(FontSet.first, g,
										Strings.warningDetail, 149, getRowHeight()
												+ 124, 0,
										-2560, -16777216);

							} else if (resultState == 2) {
								FontSet.drawTextLevel(FontSet.first, g,
										Strings.resultTitle, 149, getRowHeight()
												+ 108, 0,
										-1, -16777216);
								FontSet.drawTextLevel(FontSet.first, g,
										Strings.resultDetail, 149, getRowHeight()
												+ 124, 0,
										-1, -16777216);

							} else if (resultState == 3) {
								FontSet.drawTextLevel(FontSet.first, g,
										Strings.resultTitle, 149, getRowHeight()
												+ 108, 0,
										-1, -16777216);
								FontSet.drawTextLevel(FontSet.first, g,
										Strings.resultAltDetail, 149, getRowHeight()
												+ 124, 0,
										-1, -16777216);

							}
						}
					} else {// estimate cost
						if (slots[0].isUpgradeable()) {
							// A rate at or over 100 is shown as 99 % once the preview stage is
							// above +10. Otherwise the rate is capped at 100 for display, so 140
							// shows as 100 %.
							if (slots[1].charges > 10
									&& successRate >= 100) {
								FontSet.drawTextLevel(FontSet.first, g,
										Strings.rateLabel + " 99 %", 149,
										getRowHeight() + 108, 0,
										-30976, -16777216);
							} else {
								
								FontSet.drawTextLevel(FontSet.first, g,
										Strings.rateLabel + " "
												+ (successRate <= 100 ? successRate
														: 100L)
												+ " %", 149,
										getRowHeight() + 108, 0,
										-30976, -16777216);
							}
							// agility pays first. Example: a cost of 500 with 300 agility
							// shows 200 as extra and 300 as cost.
							if (cost <= Hero
									.getInstance().agility) {

								FontSet.drawTextLevel(FontSet.first, g,
										Strings.extraCostLabel + " 0",
										149, getRowHeight() + 124, 0,
										-30976,
										-16777216);
								FontSet.drawTextLevel(
										FontSet.first,
										g,
										Strings.costLabel
												+ " "
												+ Util.formatNumber(cost),
										149, getRowHeight() + 140, 0,
										-30976,
										-16777216);

							} else {
								FontSet.drawTextLevel(
										FontSet.first,
										g,
										Strings.extraCostLabel
												+ " "
												+ Util.formatNumber(cost
														- Hero
																.getInstance().agility),
										149, getRowHeight() + 124, 0,
										-30976,
										-16777216);
								FontSet.drawTextLevel(
										FontSet.first,
										g,
										Strings.costLabel
												+ " "
												+ Util.formatNumber(Hero
														.getInstance().agility),
										149, getRowHeight() + 140, 0,
										-30976,
										-16777216);

							}

						} else {
							FontSet.drawTextLevel(FontSet.first, g,
									Strings.notUpgradeableText, 149, getRowHeight()
											+ 108, 0,
									-2560, -16777216);

						}

					}
				}
				renderTo(g, buttons[3]);
				// material grid
				for (int i = 0; i < buttons[3].count; i++) {
					for (int j = 0; j < buttons[3].visibleColumns; j++) {
						drawAvatarLabel(
								g,
								j * buttons[3].cellSize,
								i * buttons[3].cellSize,
								materials[(j + buttons[3].visibleColumns * i)],
								buttons[3].count * i + j == buttons[3].hoverIndex,
								"");
					}
				}
				paintOrigin(g);
				if (effect != null) {
					// The effect is centred on the item cell: 15px in from its corner for a 30px
					// cell.
					effect.renderAt(g, buttons[0].posX
							+ buttons[0].cellSize / 2,
							buttons[0].posY + buttons[0].cellSize / 2);
				}

			}
		} catch (Exception ex) {
			Util.logError();
		}
	}

	@Override
	public final void onAreaSelected(Bounds d, int x, int y) {
		// Leaving from the last tab with a type 0 area first runs onStart, so held items go back
		// to the hero before the base class acts.
		if (getSelectedIndex() == getLastIndex()) {
			if (d.type == 0) {
				onStart();// prior to exit
			}
		}

		super.onAreaSelected(d, x, y);
		if (getSelectedIndex() == 0) {// main page

			switch (d.type) {
			case 0:
				tryUpgrade(true);
				break;
			case 1004:// material grid
				// The hover index set by the base handler picks the material under the touch.
				mode = 4;
				selectCell(d.owner, d.owner.hoverIndex);
				ItemStack material = materials[d.owner.hoverIndex];
				selected = placeCardFromCell(d,this,material);
				break;
			case 1001:
				mode = 1;
				selectCell(d.owner, d.owner.hoverIndex);
				// With no item placed, the screen switches to tab 2 and shows a hint instead of
				// picking up an empty cell.
				if (slots[0] == null) {
					selectTab(2);
					GameApp.getInstance().getScreenHost()
							.showBannerLevel(Strings.placeItemHint,
									-1);
					break;
				}
				selected = placeCardFromCell(d,this,slots[0]);
				break;
			case 1002:
				mode =2;
				selectCell(d.owner, d.owner.hoverIndex);
				selected = placeCardFromCell(d,this,slots[1]);// where slots[1] is upgrade preview
				break;
			case 2001:
				tryUpgrade(false);
				break;
			case 2002:
				// move up to 16 matching inventory items into the material grid
				int max = filterSelector.model.flags;
				int count = 0;

				for (int i = 0; i < Hero.getInstance().inventory.length; i++) {
					if (count >= 16) {
						break;
					}
					if (Hero.getInstance().inventory[i] != null && Hero.getInstance().inventory[i].isTypeTwentyOne()) {
						// check flag filter
						if (Hero.getInstance().inventory[i].getDefinition().level <= max) {
							returnItem(Hero.getInstance().inventory[i]);
							count++;
						}
					}
				}

				// Runs a full update right away so rate and cost reflect the new materials before
				// the next frame.
				update();

				break;

			default:
				break;
			}

		}

	}

	/**
	 * Only the upgrade tab adds the four grids, as area types 1001 to 1004 in buttons order.
	 */
	@Override
	public final Vector buildAreas() {
		Vector vector = super.buildAreas();

		if (getSelectedIndex() == 0) {
			for (int i = 0; i < buttons.length; i++) {
				vector.addElement(buttons[i].createEntry(1001 + i,
						this));
			}
		}

		return vector;
	}

	/**
	 * After the switch, an item that cannot be upgraded is put back into the hero's equip slots at
	 * its sortKey and slots[0] is cleared. slots is null-checked in case it has not been assigned
	 * yet.
	 */
	@Override
	public final void selectTab(int n) {
		super.selectTab(n);
		if (slots != null && slots[0] != null) {
			if (!slots[0].isUpgradeable()) {
				Hero.getInstance().getEquipSlots(
						slots[0].tradeLimit)[slots[0].sortKey] = slots[0];
				slots[0] = null;
			}
		}

	}

	/**
	 * Empties the screen: the upgrade item returns to the equip slots for its tradeLimit, while
	 * the extra slot and every material return to the inventory at their sortKey. The tip flag is
	 * also reset.
	 */
	@Override
	public final void onStart() {
		super.onStart();
		hintShown = false;
		if (slots[0] != null) {
			Hero.getInstance().getEquipSlots(
					slots[0].tradeLimit)[slots[0].sortKey] = slots[0];
			slots[0] = null;
		}
		if (slots[2] != null) {
			Hero.getInstance().inventory[slots[2].sortKey] = slots[2];
			slots[2] = null;
		}
		for (int i = 0; i < materials.length; i++) {
			if (materials[i] != null) {
				Hero.getInstance().inventory[materials[i].sortKey] = materials[i];
				materials[i] = null;
			}
		}

	}

	@Override
	public final void refreshItems() {
		// items holds only special-usable items, packed from index 0. pendingItems lists category
		// 21 items in inventory order for the guide pointer.
		pendingItems = new Vector();
		// Sized to the whole inventory, so entries after the last special-usable item stay null.
		items = new ItemStack[Hero.getInstance().inventory.length];
		for (int i = 0, count3 = 0; i < Hero.getInstance().inventory.length; i++) {
			ItemStack item = Hero.getInstance().inventory[i];
			boolean async = item != null;
			if (async && (item.isSpecialUsable())) {
				items[count3++] = item;

			}
			if (async && item.getDefinition().category == 21) {
				pendingItems.add(item);
			}

		}
	}

}
