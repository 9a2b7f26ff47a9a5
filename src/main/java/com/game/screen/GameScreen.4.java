package com.game.screen;

import com.game.text.FontSet;
import com.game.text.Game2;
import com.game.text.Packet;
import com.g.entity.ActorSprite;
import com.g.entity.Arena;
import com.g.entity.Attribute;
import com.g.entity.Bar;
import com.g.entity.Building;
import com.engine.entity.Cell;
import com.g.entity.CollisionChecker;
import com.g.entity.Enemy;
import com.g.entity.Hero;
import com.g.entity.Hud;
import com.g.entity.Inventory;
import com.g.entity.ItemStack;
import com.g.entity.Marker;
import com.g.entity.MovingSprite;
import com.g.entity.RegionList;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.app.graphics.CanvasRenderer;
import com.g.screen.GameObject;
import com.g.screen.Panel;
import com.g.screen.Point;
import com.g.screen.ScreenHost;
import com.app.ui.Button;
import com.app.ui.ItemGroup;
import com.game.itemmenu.Logger;
import com.game.ui.FusionWindow;
import com.game.ui.MissionScreen;
import com.game.ui.ProgressPanel;
import com.game.ui.ReplyScreen;
import com.game.ui.SaveLoadScreen;
import com.game.ui.SettingsScreen3;

import java.io.IOException;
import java.util.Collections;
import java.util.Vector;

// Part of the GameScreen class: packet handlers for items, bags and character stats,
// and the logic that picks and walks toward the next target.
public final class GameScreen extends ScreenHost {
	private static GameScreen instance;
	private static boolean autoWalking;

	public Button loaderAlt;
	public boolean forceTarget;
	public boolean autoAttack;
	public GameObject target;
	public Cell[] slots;
	public SaveLoadScreen autoTask;
	public Hud hotbar;
	public int actionCount;
	public CollisionChecker boundsGrid;
	private RegionList[] effects;
	private long startTime;
	private ItemGroup buttonPrimary;
	public int level;
	public Vector buildings;
	public Vector dialogLines;
	public Vector candidates;
	private int attackRange;
	private int rangeRanged;
	public Inventory blockMap;
	public Vector messages;
	private Vector menuStack;
	public Vector friends;
	private Vector removedList;
	private Vector ignored;
	private Vector blockedIds;

	/**
	 * Each entry replaces the slot at its sortKey, and a zero millisLeft empties that slot. A
	 * sortKey outside the inventory array throws, so the remaining entries of the packet are not
	 * applied.
	 */
	public static void loadItemSlots(Packet p) {
		try {
			short cnt = p.readShort();

			for (int i = 0; i < cnt; i++) {
				ItemStack item = new ItemStack();
				item.read(p);
				if (item.millisLeft == 0L) {
					Hero.getInstance().inventory[item.sortKey] = null;
				} else {
					Hero.getInstance().inventory[item.sortKey] = item;
				}
			}
		} catch (Exception e) {
			Util.printError();
		}
	}

	/**
	 * The index is read only when a MissionScreen is on top. Otherwise the packet is left unread.
	 */
	public static void clearBagSlot(Packet p) {
		try {
			Panel pn = getInstance().getTop();
			if (pn instanceof MissionScreen) {
				short idx = p.readShort();
				MissionScreen wn = (MissionScreen) pn;

				for (int j = 0; j < wn.cells.length; ++j) {
					for (int k = 0; k < wn.cells[j].length; ++k) {
						for (int m = 0; m < wn.cells[j][k].length; ++m) {
							// Only the first cell with a matching id is disabled and refreshed. If
							// no cell matches, nothing changes.
							if (wn.cells[j][k][m].id == idx) {
								wn.cells[j][k][m].enabled = false;
								wn.refresh();
								return;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Util.printError();
		}
	}

	public static void readBagItem(Packet p) {
		try {
			Panel pn = getInstance().getTop();
			if (pn instanceof MissionScreen) {
				((MissionScreen) pn).readItem(p);
			}
		} catch (Exception e) {
			Util.printError();
		}
	}

	public static void updateBag(Packet p) {
		try {
			Panel pn = getInstance().getTop();
			if (pn instanceof MissionScreen) {
				MissionScreen wnx = (MissionScreen) pn;
				wnx.update(p);
				wnx.refresh();
			}
		} catch (Exception e) {
			Util.printError();
		}
	}

	public static void setGold(Packet p) {
		try {
			Panel pnx = getInstance().getTop();
			if (pnx instanceof FusionWindow) {
				FusionWindow wn = (FusionWindow) pnx;
				wn.level = p.readByte();
			}
		} catch (Exception e) {
			Util.printError();
		}
	}

	public static void updateSkillCooldown(Packet p) {
		try {
			int id = p.readInt();
			int value = p.readInt();

			for (int i = 0; i < getInstance().candidates.size(); ++i) {
				ItemStack item = (ItemStack) getInstance().candidates.get(i);
				// Only the first candidate whose slotCount equals the id is updated. Failures are
				// swallowed without logging.
				if (item.slotCount == id) {
					item.index = value;
					return;
				}
			}
		} catch (Exception e) {
		}

	}

	public static void readCharacterHp(Packet p, Hero h) {
		try {
			// The packet carries a player id only when no Hero is passed in. If the lookup finds
			// no one, the resulting exception is logged and no HP is set.
			if (h == null) {
				h = getInstance().findPlayerById(p.readInt());
			}

			// maxHp comes before hp in the packet, so this read order must match it.
			h.maxHp = p.readInt();
			h.hp = p.readInt();
		} catch (Exception e) {
			Util.printError();
		}
	}

	// Picks the reachable map with the shortest path among those the hero's level allows.
	public static void pickBestSkill(Arena arena) {
		Vector closest = null;

		for (int i = 0; i < Game2.getInstance().maps.length; ++i) {
			if (Game2.getInstance().maps[i].isUnlocked()
					&& ((Game2.getInstance().maps[i].id == 68 && Hero.getInstance().getLevel() >= 50)
							|| (Game2.getInstance().maps[i].id == 59 && Hero.getInstance().getLevel() >= 40)
							|| (Game2.getInstance().maps[i].id == 85 && Hero.getInstance().getLevel() >= 30)
							|| (Game2.getInstance().maps[i].id == 69 && Hero.getInstance().getLevel() >= 20)
							|| (Game2.getInstance().maps[i].id == 60 && Hero.getInstance().getLevel() >= 10))) {
				Vector path = getInstance().searchPath(Game2.getMapGraph(), getInstance().scrollX2,
						Game2.getInstance().maps[i].id, true);
				// The first qualifying map is always taken. A later map replaces it only when its
				// path is non-empty and strictly shorter, so ties keep the earlier map. If no map
				// qualifies, arena.mapId is left unchanged.
				if (closest == null || (path.size() > 0 && path.size() < closest.size())) {
					arena.mapId = Game2.getInstance().maps[i].id;
					closest = path;
				}
			}
		}

	}

	public static void sendPing(String cmd) {
		try {
			Packet packet = new Packet((byte) 41);
			packet.writeString(cmd);
			packet.send();
		} catch (Exception e) {
			Util.printError();
		}
	}

	private void moveToTarget(boolean mark) {
		int dist = Util.distance(Hero.getInstance().posX, Hero.getInstance().posY, this.target.posX, this.target.posY);
		if (this.canReach((Point) this.target)) {
			this.autoAttack = false;
			this.target = null;
		} else {
			if (this.target instanceof Building) {
				Building building = (Building) this.target;
				if (getInstance().pendingAction == null) {
					if (dist <= this.attackRange) {
						this.autoAttack = false;
						Hero.getInstance().clearTarget();
						if (building.getTemplate().kind == 9) {
							this.sendDrop(building);
						}
					} else if (Hero.getInstance().target != null) {
						if (Hero.getInstance().target.posX != this.target.posX
								&& Hero.getInstance().target.posY != this.target.posY) {
							Hero.getInstance().faceTowards(this.target);
							Hero.getInstance().target.posX = this.target.posX;
							Hero.getInstance().target.posY = this.target.posY;
						}
					} else {
						Hero.getInstance().faceTowards(this.target);
						Hero.getInstance().handleClick(this.target.posX, this.target.posY);
					}

					return;
				}

				// Kinds 9, 10 and 11 are not checked against the pending action's range. They use
				// the fixed distance of 40 below.
				boolean sk = building.getTemplate().kind != 9 && building.getTemplate().kind != 10
						&& building.getTemplate().kind != 11;
				// Both the action's range and its reach must cover the distance.
				if (sk && dist <= getInstance().pendingAction.range && dist <= getInstance().pendingAction.reach) {
					this.autoAttack = false;
					Hero.getInstance().clearTarget();
					Hero.getInstance().setCursorActive();
					Hero.getInstance().tryStartQuest(getInstance().pendingAction, this.target);
					return;
				}

				if ((building.getTemplate().kind == 9 || building.getTemplate().kind == 10
						|| building.getTemplate().kind == 11) && dist <= 40) {
					this.autoAttack = false;
					Hero.getInstance().clearTarget();
					Hero.getInstance().setCursorActive();
					if (building.getTemplate().kind == 10) {
						try {
							// The progress panel opens even if this request fails to send.
							Packet request = new Packet((byte) 8);
							request.write(building.id);
							request.send();
						} catch (Exception e) {
							Util.printError();
						}

						this.pushScreen(new ProgressPanel(this, building.getTemplate().title,
								building.getTemplate().duration, 0));
					} else if (building.getTemplate().kind == 9) {
						// If the hero is within 20 horizontally, it is moved to 20 on its own
						// side. For example, a building at x=100 and a hero at x=95 puts the hero
						// at x=80.
						if (Util.gap(Hero.getInstance().posX, building.posX) < 20) {
							if (building.posX >= Hero.getInstance().posX) {
								Hero.getInstance().posX = (short) (building.posX - 20);
							} else {
								Hero.getInstance().posX = (short) (building.posX + 20);
							}
						}

						Hero.getInstance().posY = building.posY;
						this.sendDrop(building);
					}

					return;
				}

				if (Hero.getInstance().target == null) {
					if (mark) {
						Hero.getInstance().faceTowards(this.target);
						Hero.getInstance().target = new Marker(this.target.posX, this.target.posY,
								Hero.getInstance().size);
					} else {
						Hero.getInstance().handleClick(this.target.posX, this.target.posY);
					}

					return;
				}

				// If the marker already shares an x or y with the target, it is left alone.
				// Otherwise control falls through to the re-aim at the end.
				if (Hero.getInstance().target.posX == this.target.posX
						|| Hero.getInstance().target.posY == this.target.posY) {
					return;
				}
			} else {
				if ((this.target instanceof Hero) && this.canAttack((Hero) this.target)
						&& getInstance().pendingAction != null) {
					if (dist <= getInstance().pendingAction.range && dist <= getInstance().pendingAction.reach) {
						this.autoAttack = false;
						Hero.getInstance().clearTarget();
						Hero.getInstance().setCursorActive();
						Hero.getInstance().tryStartQuest(getInstance().pendingAction, this.target);
						return;
					}

					if (Hero.getInstance().target == null) {
						Hero.getInstance().faceTowards(this.target);
						Hero.getInstance().handleClick(this.target.posX, this.target.posY);
						return;
					}

					if (Hero.getInstance().target.posX != this.target.posX
							&& Hero.getInstance().target.posY != this.target.posY) {
						Hero.getInstance().faceTowards(this.target);
						Hero.getInstance().target.posX = this.target.posX;
						Hero.getInstance().target.posY = this.target.posY;
					}
					return;
				}

				// Moving sprites use the ranged distance. Every other target uses attackRange.
				int gx = this.target instanceof MovingSprite ? this.rangeRanged : this.attackRange;
				if (dist <= gx) {
					this.autoAttack = false;
					Hero.getInstance().clearTarget();
					Hero.getInstance().setCursorActive();
					if (this.target instanceof ActorSprite) {
						if (!SettingsScreen3.getInstance().isEnabled()) {
							ActorSprite actor = (ActorSprite) this.target;
							actor.attachTo(Hero.getInstance());
							Hero.getInstance().faceTowards(this.target);
							Hero.getInstance().posY = this.target.posY;
							this.sendUse(actor);
						}

						return;
					}

					if (this.target instanceof MovingSprite) {
						if (!SettingsScreen3.getInstance().isEnabled()) {
							try {
								Hero.getInstance().setCursorActive();
								MovingSprite sprite = (MovingSprite) this.target;
								Packet p = new Packet((byte) 59);
								p.write(sprite.id);
								p.send();
							} catch (IOException e) {
							}
						}

						return;
					}

					if ((this.target instanceof Hero) && getInstance().pendingAction != null) {
						this.showActionMenu((Hero) this.target);
					}
					return;
				}

				if (Hero.getInstance().target == null) {
					Hero.getInstance().faceTowards(this.target);
					Hero.getInstance().handleClick(this.target.posX, this.target.posY);
					return;
				}

				if (Hero.getInstance().target.posX == this.target.posX
						|| Hero.getInstance().target.posY == this.target.posY) {
					return;
				}
			}

			// Hero.target is non-null here, because every branch that finds it null has already
			// returned.
			Hero.getInstance().faceTowards(this.target);
			Hero.getInstance().target.posX = this.target.posX;
			Hero.getInstance().target.posY = this.target.posY;
		}

	}

	public static GameScreen getInstance() {
		if (instance == null) {
			instance = new GameScreen();
		}
		return instance;
	}

	public static void loadSkillStates(Packet p) {
		try {
			short count = p.readShort();

			for (int i = 0; i < count; i++) {
				ItemStack item = new ItemStack();
				item.read(p);

				// The logged amount is new quantity minus old. For example, a stack going from 3
				// to 5 reports 2.
				int delta = item.getQuantity();
				if (Hero.getInstance().inventory[item.sortKey] != null) {
					delta -= Hero.getInstance().inventory[item.sortKey].getQuantity();
				}

				// The slot is overwritten before the expiry check. An expired item therefore ends
				// up null and produces no message.
				Hero.getInstance().inventory[item.sortKey] = item;
				if (item.millisLeft == 0L) {
					Hero.getInstance().inventory[item.sortKey] = null;
				} else {
					Logger.log(7, Strings.itemLogTitle, new StringBuffer().append(Strings.receivedPrefix).append(" ")
							.append(delta).append(" ").append(item.getDefinition().name).toString());
					Game2.getInstance().getChatBox().addMessage(new StringBuffer().append(Strings.receivedPrefix)
							.append(" ").append(delta).append(" ").append(item.getDefinition().name).toString(), -1);
				}
			}
		} catch (Exception e) {
		}

	}

	public static void readMonsterHp(Packet p, Hero h) {
		try {
			if (h == null) {
				h = getInstance().findPlayerById(p.readInt());
			}

			// Unlike readCharacterHp, only hp is in this packet.
			h.hp = p.readInt();
		} catch (Exception e) {
			Util.printError();
		}
	}

	public static void sendChat(String chatText) {
		try {
			ReplyScreen reply = new ReplyScreen(getInstance());
			reply.startReply((Bar) null);
			reply.input.setText(chatText);
			getInstance().pushScreen(reply);
		} catch (Exception e) {
			Util.printError();
		}
	}

	private boolean findNextTarget(boolean penalty) {
		// While the setting is enabled, no target is picked and forceTarget is left unchanged.
		if (SettingsScreen3.getInstance().isEnabled()) {
			return false;
		} else {
			this.forceTarget = false;
			// Candidates are scanned in depth order, and the first one that qualifies becomes the
			// target.
			Collections.sort(this.removedList, GameObject.DEPTH_ORDER);
			if (Hero.getInstance().defaultQuest.range > 200) {
				short range = Hero.getInstance().defaultQuest.range;
			}

			for (int i = 0; i < this.removedList.size(); ++i) {
				GameObject roc = (GameObject) this.removedList.elementAt(i);
				if (!this.canReach((Point) roc)) {
					// When penalty is true, none of these skip filters apply.
					if (!penalty) {
						if (roc instanceof ActorSprite) {
							continue;
						}

						if (roc instanceof Hero) {
							Hero roc2 = (Hero) roc;
							if (roc2.ghost) {
								this.target = null;
								continue;
							}

							// Only in menu modes 6, 7 and 10 are heroes in state 4, blocked by
							// name, or carrying effect type 46 skipped.
							if (this.getActiveMenu().mode == 6
									|| getInstance().getActiveMenu().mode == 10
									|| getInstance().getActiveMenu().mode == 7) {
								if (roc2.state == 4 || this.blockMap.contains(roc2.name)) {
									this.target = null;
									continue;
								}

								boolean found = false;

								for (int j = 0; j < roc2.effects.size(); ++j) {
									if (((Enemy) roc2.effects.elementAt(j)).typeIndex == 46) {
										this.target = null;
										found = true;
										break;
									}
								}

								if (found) {
									continue;
								}
							}
						} else if (roc instanceof Building) {
							Building building = (Building) roc;
							Attribute cell = this.getSelectedEntry();
							// Because && binds tighter than ||, the hotbar and selected-entry item
							// match applies only to kind 10. Kind 11, or scrollX2 of 41, always
							// skips the building.
							if (getInstance().scrollX2 == 41
									|| building.getTemplate().kind == 11
									|| building.getTemplate().kind == 10
											&& (this.hotbar == null || this.hotbar.type != 2
													|| this.hotbar.itemId != building.itemId)
											&& (cell == null || cell.type != 2 || cell.itemId != building.itemId)) {
								continue;
							}
						}
					}

					// Distance is measured to the hero's base Y rather than posY.
					int dist = Util.distance(roc.posX, roc.posY, Hero.getInstance().posX, Hero.getInstance().getBaseY());
					if ((roc instanceof Building && ((Building) roc).isInteractive()
							|| roc instanceof Hero && this.canAttack((Hero) roc))
							&& !roc.isRemoved() && Hero.getInstance().defaultQuest != null) {
						this.target = roc;
						return true;
					}

					// Moving sprites are taken only within 50, whatever other condition applies.
					if (roc instanceof MovingSprite && dist < 50) {
						this.target = roc;
						return true;
					}
				}
			}

			return false;
		}
	}

	private ItemStack findSkillToUse(boolean allowHighLevel) {
		ItemStack closest = null;

		try {
			Vector items = new Vector();

			int end;
			for (end = 0; end < Hero.getInstance().inventory.length; ++end) {
				if (Hero.getInstance().inventory[end] != null
						&& Hero.getInstance().inventory[end].getDefinition().category == 22) {
					items.add(Hero.getInstance().inventory[end]);
				}
			}

			// The loops below run from the end of the sorted list toward the start. The last
			// assignment therefore wins, which picks the earliest qualifying item in comparator
			// order.
			Collections.sort(items, ItemStack.comparator);
			boolean noneUsable = true;
			if (!allowHighLevel) {
				int cap = SettingsScreen3.getInstance().getLevelCap();
				int levelBit = 60;
				// Cap values 1 to 6 lower the limit to 55, 50, 40, 30, 20 and 10. Any other value
				// keeps 60.
				if (cap >= 0) {
					switch (SettingsScreen3.getInstance().getLevelCap()) {
						case 1:
							levelBit = 55;
							break;
						case 2:
							levelBit = 50;
							break;
						case 3:
							levelBit = 40;
							break;
						case 4:
							levelBit = 30;
							break;
						case 5:
							levelBit = 20;
							break;
						case 6:
							levelBit = 10;
							break;
						default:
							break;
					}
				}

				for (int i = items.size() - 1; i >= 0; --i) {
					ItemStack item = (ItemStack) items.elementAt(i);
					if (item.getDefinition().level <= Hero.getInstance().getLevel()
							&& item.getDefinition().level <= levelBit) {
						closest = item;
					}
				}
			} else {
				for (int k = items.size() - 1; k >= 0; --k) {
					ItemStack item1 = (ItemStack) items.elementAt(k);
					if (item1.getDefinition().level <= Hero.getInstance().getLevel()) {
						closest = item1;
						noneUsable = false;
					}
				}

				// The banner is shown only when matching items exist but none is at or below the
				// hero's level.
				if (items.size() > 0 && noneUsable) {
					this.showBanner(Strings.noUsableItem, -1);
				}
			}
		} catch (Exception e) {
		}

		return closest;
	}

	private void drawCooldown(CanvasRenderer g) {
		if (!SettingsScreen3.getInstance().isBusy()) {
			return;
		}

		try {
			long remaining = Hero.getInstance().exp;

			int k;
			// The loop subtracts each level's requirement until the rest is smaller than the next
			// one. k becomes the level and remaining the progress within it. For example, a table
			// of 100 and 200 with 250 exp gives level 1 and 75.00%.
			for (k = 0; k < Game2.getInstance().expTable.length && remaining >= Game2.getInstance().expTable[k];
					remaining -= Game2.getInstance().expTable[k++]) {
			}

			// If exp covers every table entry, k equals the table length and this index throws, so
			// nothing is drawn.
			float percent = remaining * 100.0F / Game2.getInstance().expTable[k];
			FontSet.drawTextWithStyle(FontSet.first, g, new StringBuffer().append(Strings.levelPrefix).append(k)
					.append(" + ").append(String.format("%.2f", Float.valueOf(percent))).append("%").toString(), 5,
					screenHeight - 11, 0, -2560, -10275328);
		} catch (Exception e) {
			Util.printError();
		}

	}

	public static void removeSkill(Packet p) {
		try {
			// The packet order is agility, then strength, then the slot index.
			Hero.getInstance().reportAgilityDelta(p.readInt(), false, true);
			Hero.getInstance().reportStrengthDelta(p.readInt(), false, true);
			short slotIndex = p.readShort();
			Hero.getInstance().inventory[slotIndex] = null;
		} catch (Exception e) {
			Util.printError();
		}

	}

	public static void sendRequest(String cmd) {
		try {
			Packet packet = new Packet((byte) 79);
			packet.writeString(cmd);
			packet.send();
		} catch (Exception e) {
			Util.printError();
		}

	}
}
