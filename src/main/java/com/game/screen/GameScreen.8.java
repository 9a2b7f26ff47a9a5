package com.game.screen;

import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;
import com.app.core.Sprite;
import com.g.entity.Arena;
import com.g.entity.Cell;
import com.g.entity.CollisionChecker;
import com.g.entity.Definition;
import com.g.entity.Enemy;
import com.g.entity.Hero;
import com.g.entity.ItemStack;
import com.g.entity.Platform;
import com.g.entity.Strings;
import com.g.entity.Turret;
import com.g.entity.Util;
import com.app.net.GameApp;
import com.game.text.Packet;
import com.app.ui.Button2;
import com.app.ui.Dial;
import com.app.ui.ItemGroup;
import com.app.ui.TextInput;
import com.game.itemmenu.GridPanel;
import com.game.itemmenu.Logger;
import com.game.itemmenu.TaskHintPanel;
import com.game.itemmenu.TileGrid;
import com.game.ui.CommandMenu;
import com.game.ui.ContactListScreen;
import com.game.ui.DefaultSaveLoadScreen;
import com.game.ui.FilteredSlotMenu;
import com.game.ui.FriendsScreen;
import com.game.ui.GroupSlotMenu;
import com.game.ui.HelpPanel;
import com.game.ui.MapScreen;
import com.game.ui.OptionsScreen;
import com.game.ui.ProductionPanel;
import com.game.ui.ReplyScreen;
import com.game.ui.SaveLoadScreen;
import com.game.ui.SettingsScreen3;
import com.game.ui.Sound;
import com.game.ui.SpecialSlotMenu;
import com.game.ui.StatusScreen;
import com.game.ui.WorldMapPanel;
import com.elrarel.keyboard.PixmapUtils;
import java.util.Vector;

/**
 * Main play screen. It turns the direction control and UI events into hero moves, pushed screens
 * and outgoing packets.
 */
public final class GameScreen extends ScreenHost {
	public static String lastMessage = "";
	private static String lastError = "";
	private static int matchIndex;
	public HelpPanel helpPanel;
	public int budget;
	public Dial camera;
	public TextInput gameState;
	public GridPanel helpButton;
	public TaskHintPanel owner;
	public Cell[] slots;
	public boolean closing;
	public byte flagA;
	public SaveLoadScreen autoTask;
	public int mode;
	public Arena camera2;
	public int animCount;
	public int level;
	public int arrivalTick;
	public CollisionChecker net;
	private ItemGroup buttonShop;
	private ItemGroup buttonMenu;
	private ItemGroup background;
	private long startTime;
	private ItemGroup buttonPrimary;
	public Enemy[] menuItems;
	public long levelIndex;
	public int viewHeight;
	public int damageTotal;
	public short scrollX2;
	public short heightPx;
	public short mapWidth;
	public short chatId;
	public Vector dialogLines;
	public Vector buildings;
	public Vector removedList;
	public Vector choiceOptions;
	public Turret cursor;
	public int animFrame;
	public Vector npcs;
	public Vector events;
	public Vector buffList2;
	public Vector messages;
	private Vector menuStack;
	public Vector items;
	private Vector candidates;

	@Override
	public final void commandAction(int key) {
		if (this.isIdle()) {
			if (key == 1011) {
				SettingsScreen3.resetFlags();
				if (Hero.getInstance().autoMode == 2) {
					// With autoMode 2, positions below 15 or above 345 walk right. A failed move
					// plays the sound and returns, and a successful one plays nothing.
					if (camera.scroller.position >= 15 && camera.scroller.position <= 345) {
						// The three straight bands use strict bounds, so exactly 75, 115, 165,
						// 195, 255 or 285 falls into a neighbouring diagonal range.
						if (camera.scroller.position > 75 && camera.scroller.position < 115) {
							if (!Hero.getInstance().tryWalkBack()) {
								sound.play();
								return;
							}
						} else if (camera.scroller.position > 165 && camera.scroller.position < 195) {
							if (!Hero.getInstance().tryWalkLeft()) {
								sound.play();
								return;
							}
						} else if (camera.scroller.position > 255 && camera.scroller.position < 285) {
							if (!Hero.getInstance().tryAdvance()) {
								sound.play();
								return;
							}
						} else if (camera.scroller.position >= 15 && camera.scroller.position <= 75) {
							Hero hero = Hero.getInstance();
							if (!hero.tryMoveTo(hero.posX + hero.size, hero.posY - hero.size, (byte) 2)) {
								sound.play();
								return;
							}
						} else if (camera.scroller.position >= 115 && camera.scroller.position <= 165) {
							Hero hero = Hero.getInstance();
							if (!hero.tryMoveTo(hero.posX - hero.size, hero.posY - hero.size, (byte) 3)) {
								sound.play();
								return;
							}
						} else if (camera.scroller.position >= 195 && camera.scroller.position <= 255) {
							Hero hero = Hero.getInstance();
							if (!hero.tryMoveTo(hero.posX - hero.size, hero.posY + hero.size, (byte) 3)) {
								sound.play();
								return;
							}
						} else if (camera.scroller.position >= 285 && camera.scroller.position <= 345) {
							Hero hero = Hero.getInstance();
							if (!hero.tryMoveTo(hero.posX + hero.size, hero.posY + hero.size, (byte) 2)) {
								sound.play();
								return;
							}
						}
					} else if (!Hero.getInstance().tryWalkRight()) {
						sound.play();
						return;
					}
				} else if (camera.scroller.position >= 35 && camera.scroller.position < 145) {
					Hero.getInstance().tryWalkBack();
				} else if (camera.scroller.position >= 145 && camera.scroller.position < 260) {
					Hero.getInstance().tryWalkLeft();
				} else if (camera.scroller.position >= 260 && camera.scroller.position < 280) {
					Hero.getInstance().tryAdvance();
				} else {
					Hero.getInstance().tryWalkRight();
				}
			}

		}
	}

	@Override
	public final void dispatchEvent(int eventCode, Object data, Panel2 source) {
		if (this.isIdle() && !this.closing) {
			// Every other event collapses buttonMenu first, so only 7000 can toggle it without
			// being undone.
			if (eventCode != 7000) {
				this.buttonMenu.setExpanded(false);
			}

			SimpleScreen screen;
			// Events 1021-1028 are handled by their index and play no sound.
			if (eventCode >= 1021 && eventCode < 1029) {
				this.camera2 = null;
				this.activateEvent(eventCode - 1021);
				return;
			}
			switch (eventCode) {
				case 1000:
				case 1001:
				case 1002:
				case 1003:
				case 1004:
				case 1025:
				case 1026:
				// Codes with no case of their own land here and only get the sound.
				default:
					break;
				case 1012: {
					short[] labelIds;
					if (GameApp.restrictedMode) {
						// Restricted mode leaves out label 11. Labels follow the id order, so 6
						// always comes last.
						labelIds = new short[]{7, 8, 9, 10, 12, 13, 6};
					} else {
						labelIds = new short[]{7, 8, 9, 10, 11, 12, 13, 6};
					}
					String[] labels = new String[labelIds.length];
					for (int i = 0; i < labels.length; i++) {
						labels[i] = Strings.statusLabels[labelIds[i]];
					}

					screen = new StatusScreen(this, new Definition(0, labelIds, labels), 1);
					this.pushScreen(screen);
					break;
				}
				case 1020:
					// A set unlockFlag is used up once and keeps auto enabled. Otherwise auto is
					// switched off.
					if (SettingsScreen3.unlockFlag) {
						SettingsScreen3.unlockFlag = false;
					} else {
						SettingsScreen3.getInstance().setAutoEnabled(false);
					}

					this.toggleQuest(Hero.getInstance().defaultQuest, false);
					break;
				case 1030: {
					Platform platform = Platform.getInstance();
					ItemGroup shopGroup = this.buttonShop;
					platform.setBoolean(5, false);
					break;
				}
				case 1031:
					screen = new WorldMapPanel(this);
					this.pushScreen(screen);
					break;
				case 1032:
					screen = new ReplyScreen(this);
					this.pushScreen(screen);
					break;
				case 1033:
					this.sendValue(88);
					break;
				case 1034:
					this.sendValue(6);
					break;
				case 1035:
					screen = new ProductionPanel(this);
					this.pushScreen(screen);
					break;
				case 1036: {
					byte menuKind = this.getActiveMenu().kind;
					// Menu kind 6 opens FilteredSlotMenu, 10 or 16 opens GroupSlotMenu, 18 opens
					// SpecialSlotMenu, and any other kind opens Sound.
					screen = menuKind != 6
							? (menuKind != 10 && menuKind != 16
							? (menuKind != 18 ? new Sound(this) : new SpecialSlotMenu(this)) : new GroupSlotMenu(this))
							: new FilteredSlotMenu(this);
					this.pushScreen(screen);
					break;
				}
				case 1037:
					screen = new CommandMenu(this, Strings.optionsTitle, Strings.optionsEntries, new int[]{1, 0, 2, 201, 206});
					this.pushScreen(screen);
					break;
				case 1040:
					if (this.background.isExpanded()) {
						Platform.getInstance().setBoolean(3, false);
						this.background.startSlide(this.width - 16, 0, false);
						this.background.collapse();
						((Button2) this.background.getTopItem()).rotation = 90;
					} else {
						this.expandBackground();
					}
					break;
				case 1041:
				case 1049:
					break;
				case 1042:
					this.submitChat(this.gameState);
					break;
				case 1043:
					// The grid is built with code 1044, which is the case below that inserts the
					// picked text.
					this.showItemGrid(this.selected = new TileGrid(source.posX - 44, source.posY - 88, 1044, this));
					break;
				// This falls through to 1047, so the inserted text is followed by refocusing the
				// input.
				case 1044:
					this.gameState.insertText(data.toString());
				case 1047:
					this.focusInput(this.gameState);
					break;
				case 1045:
					screen = new OptionsScreen(this);
					this.pushScreen(screen);
					break;
				case 1046:
				case 1048:
					Util.closeDialog();
					break;
				case 1050:
					// Budgets other than 0, 1 or 2 reset nothing, but they are still stored in
					// setting 4.
					if (this.budget == 0) {
						this.resetCursor();
						Logger.reset();
					} else if (this.budget == 1) {
						this.resetCursor();
					} else if (this.budget == 2) {
						this.resetCursor();
						this.owner.refresh();
					}

					Platform.getInstance().setInt(4, this.budget);
					break;
				case 1060:
					this.openSystemMenu();
					break;
				case 1061:
					screen = new MapScreen(this, Hero.getInstance(), getInstance().menuItems);
					this.pushScreen(screen);
					break;
				case 1062:
					screen = new FriendsScreen(this, 0);
					this.pushScreen(screen);
					break;
				case 1063:
					this.sendValue(56);
					break;
				case 1064:
					screen = this.getActiveMenu().kind == 6 ? new FilteredSlotMenu(this) : new Sound(this);
					this.pushScreen(screen);
					break;
				case 1065:
					screen = new ContactListScreen(this);
					this.pushScreen(screen);
					break;
				case 1067:
					getInstance();
					this.sendValue(86);
					break;
				case 1068: {
					String[] entries = Strings.systemMenuItems;
					CommandMenu menu;
					if (GameApp.restrictedMode) {
						// The restricted build leaves out the third entry.
						String[] filtered = new String[Strings.systemMenuItems.length - 1];
						int next = 0;
						for (int i = 0; i < Strings.systemMenuItems.length; i++) {
							if (i != 2) {
								filtered[next] = Strings.systemMenuItems[i];
								next++;
							}
						}

						menu = new CommandMenu(this, "", filtered, new int[]{903, 900, 901, 905, 902});
					} else {
						menu = new CommandMenu(this, "", entries, new int[]{903, 900, 904, 901, 905, 902});
					}

					this.pushScreen(menu);
					break;
				}
				case 1069:
					this.sendValue(54);
					break;
				case 1070:
					// Byte.valueOf throws NumberFormatException for text that is not a number from
					// -128 to 127.
					Hero.getInstance().baseFrame = Byte.valueOf(data.toString());
					break;
				case 1080:
					this.autoUseItem(true);
					break;
				case 1081:
					this.tryAutoAction(true);
					break;
				case 1082:
					this.toggleAutoMode();
					break;
				case 1083:
					// Setting 9 at 0 puts the input 122 px above the bottom edge. At 2 it goes 85
					// px up and is also made visible and added as a sprite. Any other value leaves
					// it in place, but it is shown in every case.
					if (Platform.getInstance().getInt(9) == 0) {
						this.gameState.setText("");
						this.gameState.setFocused(false);
						this.gameState.setPosition(GameApp.getInstance().screenWidth / 2 - this.gameState.width / 2, GameApp.getInstance().screenHeight - 122);
					} else if (Platform.getInstance().getInt(9) == 2) {
						this.gameState.setText("");
						this.gameState.setFocused(false);
						this.gameState.setPosition(GameApp.getInstance().screenWidth / 2 - this.gameState.width / 2, GameApp.getInstance().screenHeight - 85);
						this.gameState.visible = true;
						this.addSprite((Sprite) this.gameState);
					}

					PixmapUtils.showTextInput(this.gameState, this.gameState.getText(), Strings.chatPrompt, false);
					break;
				case 1084:
					// animFrame is used as the item index. An empty slot sends nothing.
					ItemStack item = Hero.getInstance().getItem(this.animFrame);
					if (item != null) {
						this.sendCommand(item);
					}
					break;
				case 1085:
					boolean autoFlag = !SettingsScreen3.getInstance().isEnabled();
					SettingsScreen3.getInstance().setAutoEnabled(autoFlag);
					break;
				case 1100:
					// The shop group slides to y 52 when it opens and back to 0 when it closes,
					// with the arrow at 180 and 0.
					if (this.buttonShop.isExpanded()) {
						this.buttonShop.startSlide(this.buttonShop.getTopItem().posX, 0, false);
						this.buttonShop.collapse();
						((Button2) this.buttonShop.getTopItem()).rotation = 0;
					} else {
						this.buttonShop.startSlide(this.buttonShop.getTopItem().posX, 52, true);
						((Button2) this.buttonShop.getTopItem()).rotation = 180;
					}
					break;

				case 1101:
					// This arrow is the reverse of the shop's: 0 when expanded, 180 when
					// collapsed.
					if (this.buttonPrimary.isExpanded()) {
						this.buttonPrimary.collapse();
						((Button2) this.buttonPrimary.getTopItem()).rotation = 180;
					} else {
						this.buttonPrimary.expand();
						((Button2) this.buttonPrimary.getTopItem()).rotation = 0;
					}
					break;
				case 6004:
					this.sendRequest(Logger.current.name);
					break;
				case 6005:
					this.sendChat(Logger.current.name);
					break;
				case 6006:
					Logger.whisperTarget = Logger.current.name;
					this.startWhisper(Logger.current.name, new DefaultSaveLoadScreen(getInstance(), 6));
					break;
				case 6007:
					this.sendText2(Logger.current.name);
					break;
				case 6008:
					this.sendPing(Logger.current.name);
					break;
				case 6009:
					this.sendValue(89);
					break;
				case 7000:
					this.buttonMenu.setExpanded(!this.buttonMenu.isExpanded());
					break;
				case 7001:
					this.sendAckValue(0);
					break;
				case 7002:
					this.sendAckValue(2);
					break;
				case 7003:
					this.sendAckValue(3);
					break;
				case 7004:
					this.openSystemMenu();
					break;
			}

			sound.play();
		}
	}

	/**
	 * Any exception while building or sending goes to Util.handleError, and nothing is rethrown.
	 */
	public final void submitChat(TextInput input) {
		try {
			String text = input.getText();
			// Empty text sends nothing and leaves the input as it is.
			if (text.length() > 0) {
				Packet packet = null;
				// A message of the form "/name: text" goes out as a whisper.
				if (text.startsWith("/") && text.contains(": ")) {
					helpButton.setFrameIndex((byte) 6);
					if (autoTask != null) {
						autoTask.levelToggle.setFrameIndex((byte) 6);
					}
				}

				// The input is cleared before the send, so a failed send still loses the typed
				// text.
				input.setText("");
				byte channel = helpButton.getFrameIndex();
				// When autoTask exists, its toggle overrides the helpButton channel and also moves
				// the slot selector.
				if (autoTask != null) {
					channel = autoTask.levelToggle.getFrameIndex();
					switch (channel) {
					case 0:
						flagA = 0;
						autoTask.slotSelector.select(0);
						break;
					case 1:
						flagA = 1;
						autoTask.slotSelector.select(0);
						break;
					case 2:
						flagA = 2;
						autoTask.slotSelector.select(0);
						break;
					case 3:
						autoTask.slotSelector.select(4);
						break;
					case 4:
						autoTask.slotSelector.select(2);
						break;
					case 5:
						autoTask.slotSelector.select(3);
						break;
					case 6:
						autoTask.slotSelector.select(1);
						break;
					case 7:
						autoTask.slotSelector.select(0);
					}
				}

				// Channels 0 to 5 map to packet types 21 to 26. Channel 7 maps to 27 and channel 6
				// to 28.
				switch (channel) {
				case 0:
					packet = new Packet((byte) 21);
					break;
				case 1:
					packet = new Packet((byte) 22);
					// Channel 1 writes setting 14 ahead of the text.
					packet.encode(Platform.getInstance().getValue(14));
					break;
				case 2:
					packet = new Packet((byte) 23);
					break;
				case 3:
					packet = new Packet((byte) 24);
					break;
				case 4:
					packet = new Packet((byte) 25);
					break;
				case 5:
					packet = new Packet((byte) 26);
					break;
				case 6:
					packet = new Packet((byte) 28);
					try {
						// The recipient is the text before the first ": " with every "/" removed,
						// so "/abc: hi" gives "abc". Without ": " the whole text is used.
						String recipient = text.split(": ")[0];
						lastError = recipient.replaceAll("/", "");
					} catch (Exception e) {
						lastError = "";
					}
					break;
				case 7:
					packet = new Packet((byte) 27);
				}

				// The full text is sent, including any "/name: " prefix.
				packet.writeString(text);
				packet.send();
			}
		} catch (Exception e) {
			Util.handleError();
		}

	}

}
