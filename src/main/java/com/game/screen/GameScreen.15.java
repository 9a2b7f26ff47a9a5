package com.game.screen;
import com.game.itemmenu.TaskHintPanel;
import com.game.ui.ProgressBar;
import com.game.ui.MapScreen;
import com.game.ui.SettingsScreen3;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.game.text.Game2;
import com.game.text.Packet;
import com.g.entity.FloatText;
import com.g.entity.CollisionChecker;
import com.g.entity.RegionList;
import com.g.entity.ItemStack;
import com.g.entity.ActorSprite;
import com.g.entity.Bullet;
import com.g.entity.Cell;
import com.g.entity.Util;
import com.g.entity.Hero;
import com.g.screen.GameObject;
import com.g.screen.ScreenHost;
import com.app.ui.Button;
import com.app.ui.Dial;
import com.app.ui.ItemGroup;
import java.util.Vector;

public final class GameScreen extends ScreenHost {
	public static String lastMessage = "";
	
	@Override
	public final void onTick() {
		// While busy or closing, the hover selection is cleared and no input is read.
		if(!isIdle() || closing) {
			if(hoverArea != null) hoverArea.selectedIndex = -1;
			return;
		}

		if(input.isAutoPressed()) {
			// a second press within 200 ms switches auto mode on
			if(Util.now() - lastTickTime < 200) {
				SettingsScreen3.unlockFlag = true;
				SettingsScreen3.getInstance().setAutoEnabled(true);
				getInstance().focus = null;
				return;
			}
			// Only a first press is timed, so the next press is measured from it.
			lastTickTime = Util.now();
			SettingsScreen3.unlockFlag = false;
			SettingsScreen3.getInstance().setAutoEnabled(false);
			startQuest(Hero.getInstance().defaultQuest, false);
			input.clear();
		} else {
			if(input.isSelectPressed()) {
				handleInput();
			}
			
			if(input.isBackPressed()) {
				Hero.getInstance().tryWalkBack();
				directionHeld = true;
			} else if(input.isForwardPressed()) {
				Hero.getInstance().tryAdvance();
				directionHeld = true;
			} else if(input.isLeftPressed()) {
				Hero.getInstance().tryWalkLeft();
				directionHeld = true;
			} else if(input.isRightPressed()) {
				Hero.getInstance().tryWalkRight();
				directionHeld = true;
			} else if(directionHeld) {
				directionHeld = false;
			}
			
			// Desktop hotkeys work only while this screen is on top of the stack, and at most one
			// fires per tick.
			if(stack.lastElement() instanceof GameScreen) {
				if(Gdx.app.getType() == Application.ApplicationType.Desktop) {
					if(input.isHotkey1Pressed()) activateEvent(0);
					else if(input.isHotkey2Pressed()) activateEvent(1);
					else if(input.isHotkey3Pressed()) activateEvent(2);
					else if(input.isHotkey4Pressed()) activateEvent(3);
					else if(input.isEnterPressed()) handleInput();
				}
			}
			
			updateHud(coinIcon);
			drawHud(coinIcon);
		}
	}
	
	public final com.g.entity.Hero findPlayerById(int headProxyId) {
		for(int index = 0; index < players.size(); ++index) {
			com.g.entity.Hero player = (com.g.entity.Hero)players.elementAt(index);
			if(player.id == headProxyId) {
				return player;
			}
		}

		return null;
	}
	
	@Override
	public final void onRelease() {
		camera.reset();
	}
	
	public final ActorSprite findItemById(int itemOrChestId) {
		for(int index = 0; index < creeps.size(); ++index) {
			ActorSprite item = (ActorSprite)creeps.elementAt(index);
			// This matches on typeId, so it returns the first creep of that type, or null.
			if(item.typeId == itemOrChestId) {
				return item;
			}
		}

		return null;
	}
	
	public final com.g.entity.Hero findPlayerOrSelf(int playerId) {
		// The local hero is matched by id before the players list is searched.
		return playerId == com.g.entity.Hero.getInstance().id ? com.g.entity.Hero.getInstance() : findPlayerById(playerId);
	}
	
	@Override
	public final void refresh() {
		try {
			int defaultCamX = com.g.entity.Hero.getInstance().posX - Game2.getInstance().viewWidth / 2;
			// The target centres the view half a hero height above posY.
			int defaultCamY = com.g.entity.Hero.getInstance().posY - Game2.getInstance().viewHeight / 2 - com.g.entity.Hero.getInstance().height / 2;
			int extendedCamX = com.g.entity.Hero.getInstance().posX + Game2.getInstance().viewWidth / 2;
			int extendedCamY = com.g.entity.Hero.getInstance().posY + Game2.getInstance().viewHeight / 2 - com.g.entity.Hero.getInstance().height / 2;
			if(defaultCamX < 0) {
				defaultCamX = 0;
				extendedCamX = Game2.getInstance().viewWidth;
			}

			if(defaultCamY < 0) {
				defaultCamY = 0;
				extendedCamY = Game2.getInstance().viewHeight;
			}

			// The right and bottom clamps run after the left and top ones, so they decide the
			// result when both edges are crossed.
			if(extendedCamX > mapWidth) {
				defaultCamX = (short)(mapWidth - Game2.getInstance().viewWidth);
			}

			if(extendedCamY > heightPx) {
				defaultCamY = (short)(heightPx - Game2.getInstance().viewHeight);
			}

			// smooth camera follow in 1/16 steps
			if(Game2.getInstance().viewX != defaultCamX) {
				// Subtraction binds tighter than the shift, so this is the gap times 4. The
				// velocity moves by a quarter of the gap, and the remainder below 16 carries to
				// the next tick. Gap 10 gives 40, a move of 2, and 8 kept. Gap -10 gives -40, a
				// move of -3 (the shift rounds down), and 8 kept.
				cameraDeltaX = defaultCamX - Game2.getInstance().viewX << 2;
				cameraVelX += cameraDeltaX;
				Game2.getInstance().viewX += cameraVelX >> 4;
				cameraVelX &= 15;
			}

			if(Game2.getInstance().viewY != defaultCamY) {
				cameraDeltaY = defaultCamY - Game2.getInstance().viewY << 2;
				cameraVelY += cameraDeltaY;
				Game2.getInstance().viewY += cameraVelY >> 4;
				cameraVelY &= 15;
			}

			Game2.getInstance().viewRight = Game2.getInstance().viewX + Game2.getInstance().viewWidth;
			Game2.getInstance().viewBottom = Game2.getInstance().viewY + Game2.getInstance().viewHeight;

			// parallax offsets per layer
			for(int index = 0; index < entities.size(); ++index) {
				Bullet bullet = (Bullet)entities.get(index);
				short baseX;
				int offset;
				// Integer multiply before divide keeps precision. With viewX 230, layer 7 is
				// offset by 200, so it scrolls at about 87% of camera speed. Layers other than 7
				// to 10 are left untouched.
				if(bullet.getInfo().layer == 7) {
					baseX = bullet.baseX;
					offset = Game2.getInstance().viewX * 20 / 23;
				} else if(bullet.getInfo().layer == 8) {
					baseX = bullet.baseX;
					offset = Game2.getInstance().viewX * 10 / 13;
				} else if(bullet.getInfo().layer == 9) {
					baseX = bullet.baseX;
					offset = Game2.getInstance().viewX * 20 / 22;
				} else {
					if(bullet.getInfo().layer != 10) {
						continue;
					}

					baseX = bullet.baseX;
					offset = Game2.getInstance().viewX * 10 / 12;
				}

				bullet.posX = (short)(baseX + offset);
			}
		} catch(Exception ex) {
		}
	}

	public final void readEquipPacket(Packet packet) {
		try {
			byte tab = packet.readByte();
			// Tab 0 is the inventory and 1 the bag. Any other value changes nothing.
			if(tab == 0) {
				mergeStacks(Hero.getInstance().inventory);
			} else if(tab == 1) {
				mergeStacks(Hero.getInstance().bag);
			}
		} catch (Exception ex) {}
	}

	public final void reset2() {
		focus = null;
		buttonPrimary = new ItemGroup(this, (byte) 7, 1);
		buttonRow = new ItemGroup(this, (byte) 2);
		buttonTertiary = new ItemGroup(this, (byte) 3, 5);
		background = new ItemGroup(this, (byte) 6, 2);
		buttonShop = new ItemGroup(this, (byte) 6, 3);
		buttonMenu = new ItemGroup(this, (byte) 0, 4);
		buttonChat = new ItemGroup(this, (byte) 2, 6);
		buttonShop.moveTo(buttonShop.posX, buttonShop.posY);
		players.removeAllElements();
		buffList.removeAllElements();
		creeps.removeAllElements();
		barracks.removeAllElements();
		drops.removeAllElements();
		events.removeAllElements();
		buffList2.removeAllElements();
		chatHistory.removeAllElements();
		removedList.removeAllElements();
		menuStack.removeAllElements();
		clearState();
		com.g.entity.Hero.getInstance().clearWaypoints();
		FloatText.clearAll();
	}
	
	public final void readItemUpdate(Packet packet) {
		try {
			short slot = packet.readShort();
			// The slot comes from the packet. An out-of-range or empty slot throws, and the catch
			// below reports it.
			ItemStack item = com.g.entity.Hero.getInstance().inventory[slot];
			item.noted = packet.readBoolean();
			// The slot is emptied first, so it stays empty unless something is put back below.
			com.g.entity.Hero.getInstance().inventory[slot] = null;
			if(item.isStackable()) {
				ItemStack equippedItem = com.g.entity.Hero.getInstance().equipped[item.getDefinition().typeId];
				// The previously equipped item of this type takes the incoming item's slot and
				// sort key.
				if(equippedItem != null) {
					ItemStack.touch();
					equippedItem.sortKey = item.sortKey;
					com.g.entity.Hero.getInstance().inventory[slot] = equippedItem;
				}

				item.sortKey = item.getDefinition().typeId;
				ItemStack.touch();
				com.g.entity.Hero.getInstance().equipped[item.sortKey] = item;
				// 50 when slot 10 is filled, otherwise -1.
				com.g.entity.Hero.getInstance().chargeTimer = (byte)(com.g.entity.Hero.getInstance().equipped[10] != null ? 50 : -1);
				if (item.getDefinition().typeId == 10) {
					com.g.entity.Hero.getInstance().pet = null;
				}
			} else if(item.getDefinition().typeId == 28) {
				// inventory grows to the size sent by the server
				ItemStack[] expanded = new ItemStack[packet.readShort()];

				int index;
				for(index = 0; index < com.g.entity.Hero.getInstance().inventory.length; ++index) {
					expanded[index] = com.g.entity.Hero.getInstance().inventory[index];
				}

				com.g.entity.Hero.getInstance().inventory = expanded;

				// The item goes into the first empty ring slot. If none is free, it is held
				// nowhere.
				for(index = 0; index < com.g.entity.Hero.getInstance().rings.length; ++index) {
					if(com.g.entity.Hero.getInstance().rings[index] == null) {
						item.sortKey = index;
						com.g.entity.Hero.getInstance().rings[index] = item;
						break;
					}
				}
			} else {
				// Any other item gets its new amount and returns to the same slot.
				item.setAmount(packet.readInt());
				com.g.entity.Hero.getInstance().inventory[slot] = item;
			}

			com.g.screen.Panel top = getTop();
			// An open MapScreen is marked unloaded and sent back to its first page so it shows the
			// new contents.
			if(top instanceof MapScreen) {
				MapScreen mapScreen = (MapScreen)top;
				mapScreen.loaded = false;
				mapScreen.setPage(0);
			}
		} catch(Exception ex) {
			Util.reportError();
		}

	}

	public ProgressBar helpPanel;
	public Dial camera;
	public TaskHintPanel owner;
	public boolean finished;
	public GameObject focus;
	public Cell[] slots;
	public boolean closing;
	public int damageTotal;
	public CollisionChecker net;
	private ItemGroup buttonRow;
	private ItemGroup buttonTertiary;
	private ItemGroup buttonShop;
	private ItemGroup buttonMenu;
	private ItemGroup buttonChat;
	private ItemGroup background;
	private int cameraDeltaX;
	private int cameraVelX;
	private int cameraDeltaY;
	private int cameraVelY;
	private RegionList[] slotArray;
	private ItemGroup buttonPrimary;
	private boolean directionHeld;
	private Button coinIcon;
	public int level;
	public short scrollX2;
	public short mapWidth;
	public short heightPx;
	public short chatId;
	private Vector entities = new Vector<>();
	public Vector buildings;
	public Vector dialogLines;
	public Vector candidates;
	private long lastTickTime;
	public Vector npcs;
	public Vector players;
	private Vector buffList;
	public Vector creeps;
	public Vector barracks;
	public Vector drops;
	public Vector events;
	public Vector buffList2;
	public Vector messages;
	private Vector chatHistory;
	private Vector menuStack;
	public Vector friends;
	private Vector removedList;
}
