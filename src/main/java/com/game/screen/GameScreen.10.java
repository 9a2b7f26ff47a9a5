package com.game.screen;

import com.app.GameApp;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.app.graphics.ImageBuffer;
import com.engine.model.ActionItem;
import com.g.entity.ActorSprite;
import com.g.entity.Bounds;
import com.g.entity.Building;
import com.engine.model.Cell;
import com.g.entity.CollisionChecker;
import com.g.entity.Effect;
import com.g.entity.Enemy;
import com.engine.model.FriendEntry;
import com.engine.model.FriendList;
import com.engine.model.Geometry;
import com.g.entity.Hero;
import com.g.entity.Inventory;
import com.g.entity.ItemStack;
import com.g.entity.MovingSprite;
import com.g.entity.RegionList;
import com.g.entity.Strings;
import com.g.entity.TextLabel;
import com.g.entity.Unit2;
import com.game.text.Game2;
import com.game.text.Packet;
import com.g.screen.GameObject;
import com.engine.screen.Node;
import com.g.screen.Panel;
import com.engine.screen.Screen;
import com.g.screen.ScreenHost;
import com.app.ui.Button2;
import com.app.ui.ItemGroup;
import com.elrarel.keyboard.Shaker;
import com.game.itemmenu.CountdownPanel;
import com.game.itemmenu.InfoPanel;
import com.game.itemmenu.InfoPanel2;
import com.game.itemmenu.Logger;
import com.game.itemmenu.SidePanel;
import com.game.itemmenu.TaskHintPanel;
import com.game.ui.ContactListScreen;
import com.game.ui.MainMenu;
import com.game.ui.MapScreen;
import com.game.ui.ProgressPanel;
import com.game.ui.SaveLoadScreen;
import com.game.ui.SettingsScreen3;
import com.game.ui.WorldMapPanel;

import java.io.IOException;
import java.util.Vector;

public final class GameScreen extends ScreenHost {

	public static String lastMessage = "";
	public static ImageBuffer currentMap;
	private static boolean dirty;

	public Button2 buttonOk;
	public SidePanel currentInfoPanel;
	public TaskHintPanel dialog;

	public boolean autoMove, autoAttack;

	public GameObject target;

	public Cell[] slots;

	public int frameCounter;
	public int viewHeight;
	public int offsetY;

	public boolean closing;
	public boolean dialogOpen2;

	public ActionItem pendingItem;

	public int scrollX;
	public int scrollY;

	public boolean dialogOpen;

	public Inventory inventory;

	private ItemGroup buttonMenu;
	private ItemGroup background;
	private RegionList[] slotArray;
	private ItemGroup buttonPrimary;
	private Unit2 pendingAction;
	private int cooldown;

	public Unit2[] menuItems;

	public int offsetX2;
	public int offsetY2;

	public short level;
	public short chatId;
	public short zoneId;
	public short regionId;

	public Vector candidates;
	public Vector alerts;
	public Vector dialogLines;

	public CollisionChecker boundsGrid;

	public int selectionIndex;
	public String chatText;
	public boolean canInteract;

	public FriendList friendList;

	public Vector players;
	public Vector clickEffects;
	public Vector buildings;
	private Vector objectList;
	public Vector friends;
	public Vector messages;
	private Vector movingSprites;

	public final void addObject(GameObject object) {
		objectList.add(object);
	}

	public final void updatePlayer(Packet data) throws IOException {
		Hero hero = new Hero(data.readInt());
		// The old entry with the same id is removed and the new one appended, so each id appears
		// at most once and the updated hero ends up last.
		hero.readState(data);
		for (int i = 0; i < players.size(); i++)
			if (((Hero) players.elementAt(i)).id == hero.id) {
				players.removeElementAt(i);
				break;
			}
		players.addElement(hero);
	}

	@Override
	public final void onAreaSelected(Bounds seletedArea, int x, int y) {

		if (!isActive()) return;
		if (closing) {
			return;
		}
		buttonMenu.setExpanded(false);
		// Area types 2000-5999 are prompt answers and world objects, 6000-6999 index the hero's
		// effects, and all others are fixed buttons.
		clickEffects.add(new Effect(146, Game2.getInstance().cameraX + x, Game2.getInstance().cameraY + y, 1));

			// Every case in this branch returns, so screenLoader.load() below runs here only after
			// an exception is caught and logged.
			if (seletedArea.type >= 2000 && seletedArea.type < 6000) {
				try {

					switch (seletedArea.type) {
					// The answer cases resend lastMessage, the text from the prompt that offered
					// these codes. For example, 2993/2992 come from askAcceptInvite.
					case 2999:
						new Packet((byte) 84).send();
						return;
					case 2998:
						new Packet((byte) 85).send();
						return;
					case 2995:

						Packet cmd = new Packet((byte) 41);
						cmd.writeString(lastMessage);
						cmd.send();

						return;
					case 2994:

						cmd = new Packet((byte) 40);
						cmd.writeString(lastMessage);
						cmd.send();

						return;
					case 2993:

						cmd = new Packet((byte) 31);
						cmd.writeString(lastMessage);
						cmd.send();

						return;
					case 2992:

						cmd = new Packet((byte) 30);
						cmd.writeString(lastMessage);
						cmd.send();

						return;

					case 2991:
						// Disconnect runs before quit, so the session is closed before the app
						// exits.
						GameApp.disconnect();
						GameApp.quit();
						return;

					case 2990:

						cmd = new Packet((byte) -91);
						cmd.writeString(lastMessage);
						cmd.send();

						return;
					case 2989:

						cmd = new Packet((byte) -90);
						cmd.writeString(lastMessage);
						cmd.send();

						return;
					case 2988:

						cmd = Packet.create((byte) -103);
						cmd.writeString(lastMessage);
						cmd.send();

						return;
					case 2987:

						cmd = Packet.create((byte) -101);
						cmd.writeString(lastMessage);
						cmd.send();

						return;
					case 2986:

						cmd = Packet.create((byte) -102);
						cmd.writeString(lastMessage);
						cmd.send();

						return;
					case 2985:

						cmd = Packet.create((byte) -100);
						cmd.writeString(lastMessage);
						cmd.send();

						return;
					case 2997:

						cmd = new Packet((byte) 39);
						cmd.writeString(lastMessage);
						cmd.send();

						return;
					case 2996:

						cmd = new Packet((byte) 38);
						cmd.writeString(lastMessage);
						cmd.send();

						return;
					case 2100:
						dialog.toggle();
						return;
					default:
						if (isOnOwnMap()) return;

						if (seletedArea.data == null)
							return;
						target = (GameObject) seletedArea.data;

						if (seletedArea.data instanceof Hero) {
							// With level 41, heroes of type 4 or 6 and names on the friend list
							// cannot be targeted, and the selection is dropped.
							if (level == 41) {
								Hero hero = (Hero) seletedArea.data;
								if (hero.type == 4 || hero.type == 6 || friendList.contains(hero.name)) {
									target = null;
									return;
								}
							}
							pendingAction = null;
							autoMove = true;
							autoAttack = true;
							moveToTarget(false);
						} else if (seletedArea.data instanceof ActorSprite) {
							SettingsScreen3.getInstance().setAutoEnabled(false);
							autoMove = true;
							autoAttack = true;
							moveToTarget(false);
							return;

						} else if (seletedArea.data instanceof Building && ((Building) seletedArea.data).isOwned()) {
							// An owned, ready building is not approached while auto mode is
							// enabled. Both the target and the pending action are cleared.
							if (SettingsScreen3.getInstance().isEnabled() && (((Building) target).isReady())) {
								target = null;
								pendingAction = null;
								return;
							}
							pendingAction = null;
							autoMove = true;
							autoAttack = true;

							moveToTarget(false);
							return;

						} else if (seletedArea.data instanceof MovingSprite) {

							SettingsScreen3.getInstance().setAutoEnabled(false);
							autoMove = true;
							autoAttack = true;
							moveToTarget(false);
							return;
						} else if (seletedArea.data instanceof TextLabel) {

							if (dialogOpen || Hero.getInstance().type != 0) {
								return;
							}
							TextLabel text = (TextLabel) seletedArea.data;
							// The hero walks to the label only when it is more than 80 away from
							// both the label's start and its current position. Otherwise the tap
							// scrolls instead.
							if (Geometry.distance(text.startX, text.startY, Hero.getInstance().posX, Hero.getInstance().posY) > 80
									&& Geometry.distance(text.posX, text.posY, Hero.getInstance().posX, Hero.getInstance().posY) > 80) {
								enterMap(text.posX, text.posY);
								return;
							}

							checkEdgeScroll(x);

						}

						return;

					}
				} catch (Exception e) {
					Geometry.logError();
				}
			} else if (seletedArea.type >= 6000 && seletedArea.type < 7000) {

				// The area type encodes an effect index, so type 6003 opens the fourth effect of
				// the hero.
				int index = seletedArea.type - 6000;
				Enemy buff = (Enemy) Hero.getInstance().effects.elementAt(index);
				Shaker.getInstance().shake();
				final short sx = buff.posX;
				final int sy = buff.posY + 20;
				InfoPanel info = new InfoPanel(sx, sy, this, buff);

				// Keep the panel inside the screen
				if (info.posX > Game2.getInstance().width - info.width - posX)
					info.posX = (short) (Game2.getInstance().width - info.width - posX);
				// If clamping pushed the panel more than 100 left of the effect, it flips to the
				// left side. With width 150 and sx 400, posX becomes 400 - 353 = 47.
				if (info.posX < sx - 100)
					info.posX = (short) (sx - (info.width + 200 + 3));
				// This left-edge clamp runs last, so the screen's left edge wins over the flip.
				// Only the bottom edge is clamped vertically.
				if (info.posX < -posX)
					info.posX = (short) -posX;

				if (info.posY > Game2.getInstance().height - info.height - posY)
					info.posY = (short) (Game2.getInstance().height - info.height - posY);
				addPanel(info);
				selected = info;
				return;

			} else {
				switch (seletedArea.type) {
				case 1000:

					break;
				case 1001:
					new Packet((byte) -95).send();
					pushScreen(new MapScreen(this, Hero.getInstance(), getInstance().menuItems));
					Shaker.getInstance().stop();
					break;

				case 1002:
					pendingItem = null;
					if (target != null) {
						Shaker.getInstance().stop();
						if (target instanceof ActorSprite) {
							handleAction((Unit2) null, false);
						} else if (target instanceof Hero) {
							showActionMenu((Hero) target);

						} else if (target instanceof Building) {
							Building branch = (Building) target;
							// The panel starts at a fixed 122,45 and gets the same screen clamping
							// as the effect panel.
							InfoPanel2 info = new InfoPanel2(122, 45, this, branch);

							if (info.posX > Game2.getInstance().width - info.width - posX)
								info.posX = (short) (Game2.getInstance().width - info.width - posX);
							if (info.posX < 22)
								info.posX = (short) (122 - (info.width + 200 + 3));
							if (info.posX < -posX)
								info.posX = (short) -posX;

							if (info.posY > Game2.getInstance().height - info.height - posY)
								info.posY = (short) (Game2.getInstance().height - info.height - posY);
							addPanel(info);
							selected = info;
						}

					}

					break;
				case 9000:

					// On desktop, a tap while buttonOk is shown and not pressed only hides it
					// off-screen at -200,-200. The next tap moves the hero.
					if (Gdx.app.getType() == Application.ApplicationType.Desktop && !buttonOk.pressed && buttonOk.posX != -200 && buttonOk.posY != -200) {

						buttonOk.setPosition(-200, -200);
						buttonOk.setEnabled(true);
						break;
					}
					enterMap(x + Game2.getInstance().cameraX, y + Game2.getInstance().cameraY);
					queueAction(buttonOk);

					break;

				case 9001:
					Shaker.getInstance().stop();

					Panel panel = new CountdownPanel(background.height + 32, this);
					addPanel(panel);
					selected = panel;

					break;
				case 9003:
					Shaker.getInstance().shake();
					sendValue(89);
					break;
				case 9002:

					WorldMapPanel mapPanel = new WorldMapPanel(this);
					pushScreen(mapPanel);
					break;

				}
			}

			screenLoader.load();

	}

	public final void startWhisper(String name, SaveLoadScreen contactList) {
		try {
			Logger.prefix = name;
			contactList.slotSelector.select(1);
			contactList.syncSelection();
			Screen currentPanel = getTop();
			// contactList is pushed only when some other screen is on top. With an empty stack it
			// is not pushed.
			if (currentPanel != null && !currentPanel.equals(contactList))
				getInstance().pushScreen(contactList);

			// Tapping at the field's right edge through a synthetic -1001 area focuses the name
			// field before its text is set.
			contactList.nameField.onAreaSelected(new Bounds(-1001, 0, 0, 0, 0, null, null), contactList.nameField.width, 0);

			contactList.nameField.setText("/" + name + ": ");
		} catch (Exception e) {
			Geometry.logError();
		}
	}

	public final void autoUseItem(boolean allowAction) {
		if (Hero.getInstance().isDead()) {
			if (allowAction) {
				// A dead hero is sent to town only when allowAction is set. No item is used either
				// way.
				Hero.getInstance().goToTown();
			}

			return;
		}

		if (cooldown > 0 || Hero.getInstance().isDead()) {
			return;
		}

		if (Hero.getInstance().hasEffect(6)) {
			return;
		}
		ItemStack item = findSkillToUse(allowAction);

		if (item != null) {
			// The cooldown is set before sending, so repeated calls do nothing until it drops back
			// to zero.
			cooldown = 50;
			sendCommand(item);
			if (Hero.getInstance().hp < Hero.getInstance().maxHp) {
				Shaker.getInstance().pulse();
			}
		}

	}

	public final boolean hasPath(Node from, Node to) {
		return findPath(from, to) != null;
	}

	public final boolean canAttack(Hero target) {

		boolean flag = isPvpEnabled();

		// Rules are checked in order. Effect 46 on either hero always blocks, and effect 66 blocks
		// only while PvP is off.
		for (int i = 0; i < Hero.getInstance().effects.size(); i++) {
			Enemy buff = (Enemy) Hero.getInstance().effects.elementAt(i);

			if (buff.typeIndex == 46) {
				return false;
			}
			if (flag == false && buff.typeIndex == 66) {
				return false;
			}

		}

		for (int i = 0; i < target.effects.size(); i++) {
			Enemy buff = (Enemy) target.effects.elementAt(i);

			if (buff.typeIndex == 46) {
				return false;
			}
			if (flag == false && buff.typeIndex == 66) {
				return false;
			}

		}

		if (target.type == 4) {
			return false;
		}
		if (target.type == 6) {
			return false;
		}
		if (target.type == 5) {
			return false;
		}
		// Hidden or locked targets are attackable before any team, menu or level rule is checked,
		// but only after the effect and type checks.
		if (target.isHidden) {
			return true;
		}
		if (Hero.getInstance().lockedTarget == target.id) {
			return true;
		}

		// Team rule: both heroes on team 2, or either one on team 3, and the target is not a
		// friend.
		if (((target.team == 2 && Hero.getInstance().team == 2) || (target.team == 3) || Hero.getInstance().team == 3) && (friendList == null || !friendList.contains(target.name))) {
			if (getInstance().getActiveMenu().type == 6 || getInstance().getActiveMenu().type == 7) {
				return true;
			}
			if (getInstance().getActiveMenu().type == 10) {
				return true;
			}

			if (target.titleBadge != null && Hero.getInstance().titleBadge != null && target.titleBadge.name.equals(Hero.getInstance().titleBadge.name)) {
				return false;
			}

			// The level gap must be at most 10, both heroes need a nonzero actionType, and both
			// must be level 15 or above. Levels 20 vs 28 pass, while 14 vs 20 fail.
			if (Geometry.abs(Hero.getInstance().getLevel() - target.getLevel()) <= 10) {
				if (Hero.getInstance().actionType != 0 && target.actionType != 0 && Hero.getInstance().getLevel() >= 15) {
					return target.getLevel() >= 15;
				}

			}
			return false;
		}

		return false;
	}

	public final void removeBoxItem(Packet data) {
		try {

			Building building = findBranch(data.readShort());

			short id = data.readShort();

			for (int i = 0; i < building.barracks.size(); i++) {
				// Only the first barracks entry whose typeIndex matches is removed. If the
				// building is not found, the failure is only logged.
				if (((Enemy) building.barracks.elementAt(i)).typeIndex == id) {
					building.barracks.remove(i);
					return;
				}
			}

		} catch (Exception e) {
			Geometry.logError();
		}
	}

	public final void applyPlayerVitals(Packet data) {
		try {
			Hero hero = findPlayerOrSelf(data.readInt());
			// Both current and maximum hp and mp are set to the received value, so the hero ends
			// up at full health and mana.
			hero.hp = hero.maxHp = data.readInt();
			hero.mp = hero.maxMp = data.readInt();
			hero.updateStats();

			Screen panel = getInstance().getTop();
			if (panel instanceof MainMenu) {
				((MainMenu) panel).refresh();
			}
		} catch (Exception e) {
			Geometry.logError();
		}
	}

	public final void applyPlayerStats(Packet data) {
		try {
			Hero hero = findPlayerById(data.readInt());
			Hero.readItemArray(data, hero.equipped);
			// The cached equipment is dropped after the new equipped items are read in.
			hero.equipmentCache = null;
		} catch (Exception e) {
			Geometry.logError();
		}

	}

	@SuppressWarnings("unchecked")
	public final void loadFriendList(Packet data) {
		try {

			// The list is cleared before reading, so a read failure leaves only the entries read
			// so far.
			friendList.entries.clear();
			friendList.status = data.readSmall();

			final short length = data.readCount();
			for (int i = 0; i < length; i++) {
				FriendEntry item = new FriendEntry();
				item.status = data.readByte();
				item.setCount(data.readByte());
				item.level = data.readShort();
				item.name = data.readString();
				friendList.entries.addElement(item);
			}

			Screen first = getTop();
			if (first instanceof ContactListScreen)
				((ContactListScreen) first).refreshSlots();
		} catch (Exception e) {
			Geometry.logError();
		}
	}

	public final void askAcceptTrade(Packet data) {
		try {

			// The prompt is skipped while a ProgressPanel is on top, the newest moving sprite uses
			// template 223 and auto mode is on. An empty stack or sprite list throws here, and the
			// exception is logged with no prompt shown.
			if (stack.lastElement() instanceof ProgressPanel && movingSprites.lastElement() != null &&
						((((MovingSprite) movingSprites.lastElement()).template.id == 223)) &&
						SettingsScreen3.getInstance().isEnabled()) {
				return;
			}
			lastMessage = data.readString();
			// lastMessage is sent back by the 2997/2996 answers in onAreaSelected, so it must not
			// be overwritten before the player answers.
			Game2.getInstance().getScreens().showInput(lastMessage + Strings.tradeQuestion, Strings.confirmTitle, 2997, 2996, this);

		} catch (Exception e) {
			Geometry.logError();
		}

	}

	public final void askAcceptInvite(Packet data) {
		try {

			if (stack.lastElement() instanceof ProgressPanel && movingSprites.lastElement() != null &&
						((((MovingSprite) movingSprites.lastElement()).template.id == 223)) &&
						SettingsScreen3.getInstance().isEnabled()) {
				return;
			}
			lastMessage = data.readString();
			// The 2993/2992 answers resend lastMessage, so it is set before the prompt is shown.
			Game2.getInstance().getScreens().showInput(lastMessage + Strings.inviteQuestion, Strings.confirmTitle, 2993, 2992, this);

		} catch (Exception e) {
			Geometry.logError();
		}
	}

	public final void updatePlayerState(Packet data) {
		try {
			Hero hero = findPlayerOrSelf(data.readInt());
			if (hero != null)
				hero.readTasks(data);
		} catch (Exception e) {
			Geometry.logError();
		}
	}

	public final void askPlayerAction(Packet data) {
		try {
			if (stack.lastElement() instanceof ProgressPanel && movingSprites.lastElement() != null &&
					(((((MovingSprite) movingSprites.lastElement()).template.id) == 223)) &&
					SettingsScreen3.getInstance().isEnabled()) {
			return;
		}
			lastMessage = data.readString();
			String name = data.readString();
			byte rank = data.readByte();
			String action = "";

			// Ranks other than 3-5 leave the action text empty.
			if (rank == 5) {
				action = Strings.rankName5;
			} else if (rank == 4) {
				action = Strings.rankName4;
			} else if (rank == 3) {
				action = Strings.rankName3;
			}

			Game2.getInstance().getScreens()
					.showInput(lastMessage + Strings.actionPrefix + action + Strings.actionMiddle + name + Strings.actionSuffix, Strings.confirmTitle, 2985, 2986, this);
		} catch (Exception e) {
			Geometry.logError();
		}
	}

}
