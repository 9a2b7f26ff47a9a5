package com.game.screen;

import com.engine.core.Display;
import com.engine.core.Message;
import com.engine.entity.Animation;
import com.engine.entity.Camera;
import com.engine.entity.Friend;
import com.engine.entity.HotKey;
import com.engine.entity.Indicator;
import com.engine.entity.Item;
import com.engine.entity.ItemDrop;
import com.engine.entity.MapTransfer;
import com.engine.entity.Monster;
import com.engine.entity.MoveTarget;
import com.engine.entity.Player;
import com.engine.entity.Selection;
import com.g.entity.Skill;
import com.engine.entity.StatusEffect;
import com.engine.entity.Texts;
import com.g.entity.Util;
import com.g.screen.GameObject;
import com.g.screen.Panel;
import com.engine.scene.Screen;
import com.engine.widget.Button;
import com.feedback.Feedback;
import com.game.system.Controller;
import com.game.system.EventLog;
import com.game.ui.AutoSettings;
import com.game.ui.CombinePanel;
import com.game.ui.CraftPanel;
import com.game.ui.ExchangePanel;
import com.game.ui.ForgePanel;
import com.game.ui.HudLayer;
import com.game.ui.InventoryPanel;
import com.game.ui.LoadingPanel;
import com.game.ui.PickupDialog;
import com.game.ui.RefinePanel;
import com.game.ui.TransferPanel;
import java.util.Collections;
import java.util.Vector;

/**
 * Main in-game screen: holds the visible world lists, runs the auto-play step and applies item and
 * inventory updates read from server messages.
 */
public final class GameScreen extends Screen {
	private static String loading = "";
	private static boolean sessionFlag;
	public HudLayer layer;
	public Controller controller;
	public boolean flagK;
	public boolean flagO;
	public GameObject focusTarget;
	public HotKey[] hotKeys;
	public Camera camera2;
	public boolean chatOpen;
	public int rank;
	public int level;
	private int originX;
	private long startTime;
	private Button buttonPrimary;
	private int cursorIndex;
	private boolean paused;
	public int layerRef;
	public short mapId;
	public short zoneId;
	public short regionId;
	public Vector messages;
	public Vector events;
	public Selection aimState;
	public Vector items;
	private int commandDelay;
	public Vector npcs;
	public Vector players;
	private Vector buffList;
	public Vector barracks;
	public Vector drops;
	public Vector chatHistory;
	public Vector dialogLines;
	public Vector buildings;
	public Vector friends;
	private Vector ignored;
	public Indicator[] indicators;

	/**
	 * Auto-play step: casts auto skills, then picks a target among attackable
	 * players, dropped items and monsters around the origin point.
	 */
	public final void updateTarget() {
		// Auto-play does nothing at all while the player has an escort.
		if (Player.me().escort != null) {
			return;
		}
		// Search box centred on the origin point (originX, cursorIndex), half-size equal to the
		// auto range; origin 300 with range 100 gives 200..400 on that axis.
		int targetLeft = originX - AutoSettings.getInstance().getRange();
		int targetRight = originX + AutoSettings.getInstance().getRange();
		int targetTop = cursorIndex - AutoSettings.getInstance().getRange();
		int targetBottom = cursorIndex + AutoSettings.getInstance().getRange();

		// Targeting runs only once commandDelay has reached 1000; below that only the pending-move
		// check after this block applies.
		if (AutoSettings.getInstance().isEnabled() && !Player.me().isBusy()
				&& !(stack.lastElement() instanceof LoadingPanel) && !Player.me().hasPendingMove()
				&& commandDelay >= 1000) {
			// The pickup dialog is handled only when commandDelay is exactly 1000: it is confirmed
			// if the last ignored drop has template 223, otherwise auto-play is switched off.
			if (stack.lastElement() instanceof PickupDialog && commandDelay == 1000) {
				if (ignored.lastElement() == null
						|| ((ItemDrop) ignored.lastElement()).item.templateId != 223) {
					AutoSettings.getInstance().setEnabled(false);
					return;
				} else
					((PickupDialog) stack.lastElement()).confirm();
			}

			// A negative savedIndex allows any map; otherwise auto-play stops as soon as the
			// current map differs from the saved one.
			if (textInput.isActive()
					|| (AutoSettings.getInstance().savedIndex >= 0
							&& AutoSettings.getInstance().savedIndex != mapId)) {
				AutoSettings.getInstance().setEnabled(false);
				return;
			}
			// A failure while casting is logged and does not stop target selection below.
			try {
				if (AutoSettings.getInstance().isAutoSkillEnabled()) {
					for (int index = 0; index < items.size(); index++) {
						Skill item = (Skill) items.elementAt(index);

						if (item != null) {
							// Only skills that are flying or of typeIndex 4, that the level allows
							// and whose target check passes are cast automatically.
							if ((item.isFlying() || item.typeIndex == 4)
									&& Player.me().getLevel() >= item.getType().requiredLevel
									&& item.checkTarget(Player.me())) {
								handleAction(item, false);
							}
						}
					}
				}
			} catch (Exception e) {
				Util.logError();
			}
			if (MapTransfer.isLoading())
				return;
			flagK = true;
			Vector monsters = new Vector();
			// These stay 0 without a default quest; the branch that reads them returns first in
			// that case.
			int healthLeft = 0, healthRight = 0, mpTop = 0, mpBottom = 0;

			// Cast box around the player centre, half-size healthBonus; posX 500 with healthBonus
			// 60 gives 440..560.
			if (Player.me().defaultQuest != null) {
				healthLeft = Player.me().posX
						- Player.me().defaultQuest.healthBonus;
				healthRight = Player.me().posX
						+ Player.me().defaultQuest.healthBonus;
				mpTop = Player.me().getCenterY()
						- Player.me().defaultQuest.healthBonus;
				mpBottom = Player.me().getCenterY()
						+ Player.me().defaultQuest.healthBonus;
			}

			// A current player target is kept only while still attackable; otherwise the first
			// attackable player in list order overlapping the box is taken, not the nearest one.
			if (focusTarget == null
					|| !(focusTarget instanceof Player)
					|| ((focusTarget instanceof Player) && (!this
							.canAttack((Player) focusTarget)))) {
				for (int index = 0; index < players.size(); index++) {
					Player other = (Player) players.elementAt(index);

					if (other == null || !canAttack(other))
						continue;

					if (Util.intersects(other.getMinX(),
							other.getMinY(), other.getMaxX(), other.getMaxY(),
							targetLeft, targetTop,
							targetRight, targetBottom)) {
						focusTarget = other;
						break;
					}
				}
			}
			// A player carrying a status effect of type 46 is dropped as a target and the next
			// target is looked up.
			if (focusTarget != null && focusTarget instanceof Player) {
				Player targetPlayer = (Player) focusTarget;
				for (int index = 0; index < targetPlayer.effects.size(); index++) {
					if (((StatusEffect) targetPlayer.effects.elementAt(index)).typeIndex == 46) {
						focusTarget = null;
						findNextTarget(true);
						break;
					}
				}
			}
			// With no target, drops are preferred over monsters and the method always returns, so
			// a newly chosen target is acted on in a later call.
			if (focusTarget == null) {
				focusTarget = null;

				Vector pickups = new Vector();

				if (AutoSettings.getInstance().isAutoPickup() && !Player.me().isBusy()) {
					for (int index = 0; index < barracks.size(); index++) {
						ItemDrop drop = (ItemDrop) barracks.elementAt(index);

						if (Util.intersects(
								drop.getMinX(),
								drop.getMinY(), drop.getMaxX(), drop.getMaxY(),
								targetLeft, targetTop,
								targetRight, targetBottom)) {
							// Drops with template 224 trigger an automatic item use instead of
							// being picked up.
							if (drop.item.templateId == 224) {
								if (drop.tick == Player.me().heroId
										|| drop.tick == -1
										|| hasNearbyItem(drop.tick)) {
									autoUseItem();
								}
							} else if (!canReach(drop) && !ignored.contains(drop)
									&& !Player.me().canUse(drop)
									&& (drop.tick == Player.me().heroId
											|| drop.tick == -1)
									&& (containsId(drop.item.templateId)
											|| (drop.item.getTemplate().stackable && drop.item.expiry == -1L
													&& !drop.item.isMaterial())
											|| drop.item.getBonus() > 0
											|| (AutoSettings.getInstance()
													.isPickupGear()
													&& drop.item.isGear()
													&& (AutoSettings.getInstance().getValue30() == 0
															|| drop.item.templateId >= AutoSettings
																	.getInstance().getValue30()))
											|| (AutoSettings.getInstance().isPickupPotion() && drop.item.isPotion())
											|| (AutoSettings.getInstance().isPickupMaterial() && drop.item.isMaterial())
											|| (AutoSettings.getInstance().isPickupOther()
													&& !drop.item.isGear()
													&& !drop.item.isPotion() && !drop.item.isMaterial()))) {
								pickups.add(drop);
							}
						}
					}
				}
				if (pickups.size() > 0) {
					Collections.sort(pickups, GameObject.distanceComparator);

					focusTarget = (GameObject) pickups.firstElement();
				} else {
					// The list was created empty above, so the monster scan always runs when no
					// drop qualified.
					if (monsters.size() == 0) {
						for (int i = 0; i < buffList.size(); i++) {
							Monster building = (Monster) buffList.elementAt(i);
							// Monsters in states 4, 5 or 6 and friendly ones are skipped; the box
							// test uses the base Y as the bottom edge.
							if (building.state != 4 && building.state != 6
									&& building.state != 5 && !building.isFriendly()) {
								Util.updateDistance(building, Player.me());
								if (Util.intersects(
										building.getMinX(),
										building.getMinY(), building.getMaxX(),
										building.getBaseY(), targetLeft, targetTop,
										targetRight, targetBottom)) {
									if (building.isAttackable() && !canReach(building)) {
										monsters.add(building);
									}
								}
							}
						}
					}
					if (focusTarget == null && monsters.size() > 0) {
						Collections.sort(monsters, GameObject.distanceComparator);
						focusTarget = (GameObject) monsters.firstElement();
					}
				}
				// Nothing alive to chase: walk back to the origin point.
				if ((focusTarget == null)
						|| (focusTarget != null
								&& (focusTarget.state == 4
										|| focusTarget.state == 6 || focusTarget.state == 5))) {
					// A move is issued only when both coordinates differ from the origin.
					if (Player.me().posX != originX && Player.me().posY != cursorIndex) {
						Player.me().handleClick(originX, cursorIndex);
					}
				}
				return;
			}

			// Drops farther than 50 units are walked to first; within 50 the pickup is sent and
			// the target cleared.
			if (focusTarget instanceof ItemDrop) {
				ItemDrop sprite = (ItemDrop) focusTarget;
				if (!Player.me().canUse(sprite)
						|| sprite.item.templateId == 223) {
					if (Util.distance(focusTarget.posX, focusTarget.posY,
							Player.me().posX, Player.me().posY) > 50) {
						Player.me().faceTowards(focusTarget);
						Player.me().target = new MoveTarget(
								focusTarget.posX,
								focusTarget.posY,
								Player.me().size);
						return;
					}
					sendAutoAttack(sprite);
					focusTarget = null;
					return;
				}
			} else if (!(focusTarget instanceof Player)
					|| canAttack((Player) focusTarget)) {
				// Without a default quest the target is kept but nothing is done this call.
				if (Player.me().defaultQuest == null) {
					return;
				}
				// Inside the cast box the quest skill is used if it can be cast; either way the
				// call ends here.
				if (Util.intersects(
						Player.me().getMinX(),
						Player.me().getMinY(), Player.me().getMaxX(),
						Player.me().getMaxY(), healthLeft,
						mpTop, healthRight, mpBottom)) {

					if (Player.me().defaultQuest.canCast(Player.me())) {
						handleAction(Player.me().defaultQuest, true);
						return;
					}
					return;
				}
				if (Util.intersects(
						Player.me().getMinX(),
						Player.me().getMinY(), Player.me().getMaxX(),
						Player.me().getMaxY(), targetLeft, targetTop,
						targetRight, targetBottom)) {
					Player.me().target = new MoveTarget(
							focusTarget.posX,
							focusTarget.posY,
							Player.me().size);
					return;
				}
			}
			// Every remaining case, such as a player that is no longer attackable, clears the
			// target.
			focusTarget = null;
			return;
		}
		// While a move is pending, a player target that has left the search box is dropped.
		if (AutoSettings.getInstance().isEnabled() && Player.me().hasPendingMove()
				&& focusTarget != null && focusTarget instanceof Player
				&& !Util.intersects(
						focusTarget.getMinX(),
						focusTarget.getMinY(),
						focusTarget.getMaxX(),
						focusTarget.getMaxY(), targetLeft, targetTop,
						targetRight, targetBottom)) {
			focusTarget = null;
			return;
		}
		return;
	}

	/**
	 * Message layout: drop id (short), receiver id (int), then the item only when the receiver is
	 * this hero.
	 */
	public final void onItemDropped(Message packet) {
		try {
			short dropId = packet.readShort();
			ItemDrop matched = null;

			for (int i = 0; i < barracks.size(); i++) {
				ItemDrop drop = (ItemDrop) barracks.elementAt(i);
				if (drop.id == dropId) {
					matched = drop;
					break;
				}
			}
			// An unknown drop id leaves matched null, so this throws and the catch logs it,
			// skipping the rest.
			matched.looping = true;
			Player hero = findPlayerOrSelf(packet.readInt());
			if (hero.heroId == Player.me().heroId) {
				Item item = new Item();
				item.read(packet);
				// The amount shown is the gain over the old stack; a stack of 5 replaced by 8
				// reports 3.
				int amount = item.getQuantity();
				if (hero.inventory[item.sortKey] != null) {
					amount -= hero.inventory[item.sortKey].getQuantity();
				}
				hero.inventory[item.sortKey] = item;

				EventLog.add(7,
						Texts.itemLogTitle,
						Texts.receivedText + " " + amount + " "
								+ item.getTemplate().name);

				Display.getInstance()
						.getNotifier()
						.show(Texts.receivedText + " " + amount
								+ " " + item.getTemplate().name, -1);
				Feedback.getInstance().play();
			}
			// Starts the drop flying from its spot toward the receiver's centre.
			matched.timer = 20;
			matched.setTarget(hero.getCenterX(), hero.getCenterY(), matched.posX,
					matched.posY);
		} catch (Exception e) {
			Util.logError();
		}
	}

	public final void sendPing() {
		// Records the send time of the ping message.
		this.startTime = Util.currentTime();
		new Message((byte) -38).send();
	}

	public final void onUnitRemoved(Message packet) {
		try {
			short unitId = packet.readShort();

			// Only the first drop with that id is removed; an unknown id changes nothing.
			for (int i = 0; i < barracks.size(); i++) {
				ItemDrop drop = (ItemDrop) barracks.elementAt(i);

				if (drop.id == unitId) {
					barracks.remove(i);
					break;
				}
			}

		} catch (Exception e) {
			Util.logError();
		}
	}

	public final void startTimer() {
		this.startTime = Util.currentTime();

		// The HUD layer is created once and reused on later calls.
		if (layer == null) {
			layer = new HudLayer(this);
		}
		Display.getInstance().setScreen(getInstance());
	}

	public final void runInBackground() {
		new Thread(new GameLoop(this)).start();
	}

	public final void onSlotUpdated(Message packet) {
		try {
			// Layout: count, then count pairs of bag byte and slot short to clear, then the new
			// item and its bag byte.
			byte count = packet.readByte();

			for (int i = 0; i < count; i++) {
				byte bag = packet.readByte();
				short slot = packet.readShort();

				Player.me().getEquipSlots(bag)[slot] = null;
			}
			Item item = new Item();
			item.read(packet);
			item.tradeLimit = packet.readByte();

			// For bags 2 and 3 the slot comes from the item template, not from the message.
			if (item.tradeLimit == 2
					|| item.tradeLimit == 3) {
				item.sortKey = item.getTemplate().slot;
			}
			Player.me()
					.getEquipSlots(item.tradeLimit)[item.sortKey] = item;
			Panel top = getTop();

			if (top instanceof RefinePanel) {
				RefinePanel panel = (RefinePanel) top;
				panel.effect = new Animation(114, 0, 0, 1);

				for (int i = 0; i < panel.slots.length; i++) {
					panel.slots[i] = null;
				}
				panel.selectedItem = item;
			}
		} catch (Exception e) {
		}
	}

	public final void refreshEffectFlag() {
		this.flagO = false;

		for (int i = 0; i < friends.size(); i++) {
			Friend friend = (Friend) friends
					.get(i);
			// Set as soon as any friend has status 2; later entries are not checked.
			if (friend.status == 2) {
				this.flagO = true;

				return;
			}
		}
	}

	public final void onEquipChanged(Message packet) {
		try {
			Player me = Player.me();
			int coins = packet.readInt();
			me.setCoins(coins, false, false);
			Player.me().setGems(packet.readInt(), false, false);

			byte count = packet.readByte();

			for (int i = 0; i < count; i++) {
				short slot = packet.readShort();

				Player.me().inventory[slot] = null;
			}
			Item item = new Item();
			item.read(packet);
			Player.me().inventory[item.sortKey] = item;

			Panel top = getTop();

			if (top instanceof CombinePanel) {
				CombinePanel panel = (CombinePanel) top;
				panel.tooltip = new Animation(114, 0, 0, 1);

				for (int i = 0; i < panel.slots.length; i++) {
					panel.slots[i] = null;
				}
				panel.selected5 = item;
			} else {
				Display.getInstance()
						.getNotifier()
						.show(Texts.itemChangedText + " " + item.getTemplate().name,
								-2560);
			}
		} catch (Exception e) {
		}
	}

	public final void resetAim() {
		try {
			// -1 in every index means nothing is aimed at or selected.
			aimState.itemIndex = -1;
			aimState.bagIndex = -1;
			aimState.slotIndex = -1;
			aimState.selected = false;
			Panel top = getInstance().getTop();

			if (top instanceof InventoryPanel) {
				InventoryPanel panel = (InventoryPanel) top;
				panel.hoverIndex = -1;
				panel.selectedIndex = -1;
			}
		} catch (Exception e) {
			Util.logError();
		}
	}

	public final void onStoreUpdated(Message packet) {
		try {
			boolean success = packet.readBoolean();
			boolean kept = packet.readBoolean();
			Player me = Player.me();
			int coins = packet.readInt();
			me.setCoins(coins, false, false);
			Player meAgain = Player.me();
			int gems = packet.readInt();
			meAgain.setGems(gems, false, false);

			byte count = packet.readByte();

			for (int i = 0; i < count; i++) {
				short slot = packet.readShort();
				Player.me().inventory[slot] = null;
			}
			// A negative extra slot means there is no additional inventory slot to clear.
			short extraSlot = packet.readShort();

			if (extraSlot >= 0) {
				Player.me().inventory[extraSlot] = null;
			}
			Item item = new Item();
			item.read(packet);
			item.tradeLimit = packet.readByte();

			if (item.tradeLimit == 2
					|| item.tradeLimit == 3) {
				item.sortKey = item.getTemplate().slot;
			}
			Player.me()
					.getEquipSlots(item.tradeLimit)[item.sortKey] = item;
			Panel top = getTop();

			if (top instanceof ForgePanel) {
				ForgePanel panel = (ForgePanel) top;
				panel.animTimer = 100;
				panel.effect = new Animation(114, 0, 0);

				// Result states: 1 success, 2 failure with the item not kept, 3 failure with the
				// item kept.
				if (success) {
					panel.resultState = 1;
				} else if (!kept) {
					panel.resultState = 2;
				} else {
					panel.resultState = 3;
				}
				for (int i = 0; i < panel.materials.length; i++) {
					panel.materials[i] = null;
				}
				for (int i = 0; i < panel.slots.length; i++) {
					panel.slots[i] = null;
				}
				// The result item is moved into forge slot 0 and removed from the equipment slot,
				// so only the panel holds it.
				panel.slots[0] = item;
				Player.me()
						.getEquipSlots(item.tradeLimit)[item.sortKey] = null;
			}
		} catch (Exception e) {
		}
	}

	public final void onTradeUpdated(Message packet) {
		try {
			byte count = packet.readByte();

			for (int i = 0; i < count; i++) {
				short slot = packet.readShort();

				Player.me().inventory[slot] = null;
			}
			Item item = new Item();
			item.read(packet);
			item.tradeLimit = packet.readByte();

			if (item.tradeLimit == 2
					|| item.tradeLimit == 3) {
				item.sortKey = item.getTemplate().slot;
			}
			Player.me()
					.getEquipSlots(item.tradeLimit)[item.sortKey] = item;
			Panel top = getTop();

			if (top instanceof CraftPanel) {
				CraftPanel panel = (CraftPanel) top;
				panel.cooldown = 100;
				panel.popup2 = new Animation(114, 0, 0);

				for (int i = 0; i < panel.storage.length; i++) {
					panel.storage[i] = null;
				}
				for (int i = 0; i < panel.inputs.length; i++) {
					panel.inputs[i] = null;
				}
				// The result item moves into craft input 0 and leaves its equipment slot.
				panel.inputs[0] = item;
				Player.me()
						.getEquipSlots(item.tradeLimit)[item.sortKey] = null;
			}
		} catch (Exception e) {
			Util.logError();
		}
	}

	public final void onWindowUpdated(Message packet) {
		try {
			Item item = new Item();
			item.read(packet);
			item.tradeLimit = packet.readByte();

			if (item.tradeLimit == 2
					|| item.tradeLimit == 3) {
				item.sortKey = item.getTemplate().slot;
			}
			Player.me()
					.getEquipSlots(item.tradeLimit)[item.sortKey] = item;
			Panel top = getTop();

			if (top instanceof TransferPanel) {
				TransferPanel panel = (TransferPanel) top;
				panel.locked = true;
				panel.popup5 = new Animation(114, 0, 0);

				for (int i = 0; i < panel.outputItems.length; i++) {
					panel.outputItems[i] = null;
				}
				for (int i = 0; i < panel.inputItems.length; i++) {
					panel.inputItems[i] = null;
				}
				// The new item goes into input 1 after every input and output is cleared.
				panel.inputItems[1] = item;
			}
		} catch (Exception e) {
		}
	}

	public final void onPanelUpdated(Message packet) {
		try {
			Item item = new Item();
			item.read(packet);
			item.tradeLimit = packet.readByte();

			if (item.tradeLimit == 2
					|| item.tradeLimit == 3) {
				item.sortKey = item.getTemplate().slot;
			}
			Player.me()
					.getEquipSlots(item.tradeLimit)[item.sortKey] = item;
			Panel top = getTop();

			if (top instanceof ExchangePanel) {
				ExchangePanel panel = (ExchangePanel) top;
				panel.locked = true;
				panel.popup4 = new Animation(114, 0, 0);

				for (int i = 0; i < panel.outputItems.length; i++) {
					panel.outputItems[i] = null;
				}
				for (int i = 0; i < panel.inputItems.length; i++) {
					panel.inputItems[i] = null;
				}
				// The new item goes into input 1 after every input and output is cleared.
				panel.inputItems[1] = item;
			}
		} catch (Exception e) {
		}
	}
}
