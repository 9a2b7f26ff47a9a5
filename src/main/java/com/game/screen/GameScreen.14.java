package com.game.screen;

import com.app.GameApp;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.g.entity.Arena;
import com.core.entity.Cell;
import com.g.entity.Hero;
import com.g.entity.ItemStack;
import com.g.entity.Map;
import com.g.entity.Strings;
import com.g.entity.Turret;
import com.g.entity.Unit2;
import com.g.entity.Util;
import com.game.text.Packet;
import com.core.net.Session;
import com.g.screen.Panel;
import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;
import com.game.itemmenu.TaskHintPanel;
import com.game.ui.Anim;
import com.game.ui.BagScreen;
import com.game.ui.BonusRoundWindow;
import com.game.ui.CellGridScreen;
import com.game.ui.ChatPanel;
import com.game.ui.CourseScheduleScreen;
import com.game.ui.DeckScreen;
import com.game.ui.DeployScreen;
import com.game.ui.ForgeWindow;
import com.game.ui.FusionWindow;
import com.game.ui.Group;
import com.game.ui.GuildScreen;
import com.game.ui.HelpScreen;
import com.game.ui.InventoryPanel;
import com.game.ui.InventoryScreen;
import com.game.ui.ItemGridPanel;
import com.game.ui.ItemListScreen;
import com.game.ui.ItemScreen;
import com.game.ui.ItemShopPanel;
import com.game.ui.MissionScreen;
import com.game.ui.OptionListScreen;
import com.game.ui.PairInputScreen;
import com.game.ui.RankScreen;
import com.game.ui.ReforgeWindow;
import com.game.ui.RewardScreen;
import com.game.ui.SalvageWindow;
import com.game.ui.ScoreListScreen;
import com.game.ui.SettingsScreen3;
import com.game.ui.SlotPanel;
import com.game.ui.StatusPanel;
import com.game.ui.SummaryScreen;
import com.game.ui.Tooltip;
import com.game.ui.TradeScreen;
import com.game.ui.UnitGridScreen;
import com.game.ui.UpgradeScreen;
import com.game.ui.WheelScreen;
import java.util.Vector;

public final class GameScreen extends ScreenHost
{
	public static boolean busy;
	public static int lastCode;
	private static String lastError = "";
	public TaskHintPanel owner;
	public boolean autoAttack;
	public Cell[] slots;
	public Arena camera2;
	public long elapsed;
	public short heightPx;
	private int cooldownTicks;
	private Turret connection;
	private boolean loading;
	private int cooldown2;
	public int level;
	public short mode2;
	public short scrollX2;
	private Vector pending2 = new Vector<>();
	public Vector buildings;
	public Vector dialogLines;
	private Vector ignored;
	public Vector candidates;
	public Map mapData;
	private Unit2 pendingAction;
	private int candidateCount;
	private Vector blockedIds;
	public Vector friends;
	public Vector events;
	private Vector buffList;
	private Vector history;
	
	// Dispatches a UI message from the server by its leading type byte.
	public final void handleMessage(Packet packet) {
		try {
			// The leading byte is signed; unknown types fall through to default and the rest of
			// the packet is left unread.
			byte type = packet.readByte();

			switch (type) {
			
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 18:
			case 19:
			case 30:
			case 37:
			case 38:
			case 39:
			case 40:
				{
					// Cleared first so the list holds only the items of this message.
					this.candidates.clear();
					short count = packet.readUnsignedShort();
					ItemStack[][] itemGrid = new ItemStack[count][3];
					boolean[] isCookingGrid = new boolean[count];

					for (int i = 0; i < count; i++) {
						ItemStack item = new ItemStack();
						item.slotCount = packet.readUnsignedShort();
						item.itemId = packet.readUnsignedShort();
						item.noted = packet.readFlag();
						item.millisLeft = packet.readInt();
						item.effectsData = packet.readString();
						item.magicBonus = packet.readShort();
						item.attackBonus = packet.readShort();
						item.strengthBonus = packet.readShort();
						item.rangedBonus = packet.readShort();
						item.defenceBonus = packet.readShort();
						this.candidates.add(item);
						// Type 39 carries, after each item, a flag and three further ItemStack
						// records; skipping these reads would misalign every following item in the
						// stream.
						if (type == 39) {
							isCookingGrid[i] = packet.readFlag();
							for (int j = 0; j < itemGrid[i].length; j++) {
								itemGrid[i][j] = new ItemStack();
								itemGrid[i][j].read(packet);
							}
						} else if (type == 40) {
							item.useCount = packet.readShort();
							item.playerIndex = packet.readShort();
						}
					}
					
					// -1 marks "not sent"; only type 40 appends the two values after the whole
					// item list, so they must be read after the loop.
					long gpFrom = -1L;
					long gpTo = -1L;
					if (type == 40) {
						gpFrom = packet.readInt();
						gpTo = packet.readInt();
					}

					String title = "";
					// Types 19 and 39 keep this default mode of 2, and types 6, 7, 39 and 40 keep
					// the empty title.
					int mode = 2;
					switch (type) {
					case 0:
						title = Strings.categoryTitles0[0];
						mode = 0;
						break;
					case 1:
						title = Strings.categoryTitles0[0];
						mode = 1;
						break;
					case 2:
						title = Strings.categoryTitles2[0];
						mode = 0;
						break;
					case 3:
						title = Strings.categoryTitles2[0];
						mode = 1;
						break;
					case 4:
						title = Strings.categoryTitles4[0];
						mode = 0;
						break;
					case 5:
						title = Strings.categoryTitles4[0];
						mode = 1;
						break;
					case 6:
						mode = 0;
						break;
					case 7:
						mode = 1;
						break;
					case 18:
						title = Strings.defaultListTitle;
						mode = 0;
						break;
					case 19:
						title = Strings.defaultListTitle;
						break;
					case 30:
						title = Strings.defaultListTitle;
						mode = 1;
						break;
					case 37:
						title = Strings.defaultListTitle;
						mode = 3;
						break;
					case 38:
						title = Strings.defaultListTitle;
						mode = 4;
						break;
					case 40:
						mode = 3;
						break;
					default:
						break;
					}
					
					Panel top = this.getTop();
					// Types 6, 7, 39 and 40 go to the shop panel; every other list type goes to
					// the grid panel.
					if (type != 6 && type != 7 && type != 39 && type != 40) {
						// An already visible grid panel is reused with the new mode instead of
						// stacking a second one.
						if (top instanceof ItemGridPanel) {
							((ItemGridPanel)top).initSlots(mode);
						} else {
							this.pushScreen(new ItemGridPanel(this, type, title, mode));
						}
						
						// One-shot flag, cleared before use so the request is sent for at most one
						// list message.
						if (SettingsScreen3.reward99Claimed) {
							SettingsScreen3.reward99Claimed = false;
							Hero hero = Hero.getInstance();
							int emptySlots = 0;
							for (int i = 0; i < hero.inventory.length; i++) {
								if (hero.inventory[i] == null) {
									emptySlots++;
								}
							}
							
							// Asks for 3 when more than 3 slots are free, otherwise for the number
							// of free slots but never less than 1: 5 free gives 3, 2 free gives 2,
							// 0 free gives 1.
							int amount = 3;
							if (emptySlots <= 3) {
								amount = emptySlots <= 0 ? 1 : emptySlots;
							}
							
							// Requests the first offer of category 24 that matches the hero's level bracket
							int levelGroup = Hero.getInstance().getLevel() / 5 * 5;
							// The bracket is the level rounded down to a multiple of 5, so level
							// 17 matches groupId 15 and level 4 matches 0. Only the first match is
							// requested.
							for (int i = 0; i < this.candidates.size(); i++) {
								ItemStack offer = (ItemStack) this.candidates.get(i);
								if (offer.getDefinition().category == 24 && offer.getDefinition().groupId == levelGroup) {
									Packet request = new Packet((byte) 121);
									request.newPacketB(offer.slotCount);
									request.newPacketB(amount);
									request.send();
									return;
								}
							}
							// Returns even when no offer matched, so the reward99b flag is not
							// checked in the same message.
							return;
						}
						
						// Checked only when the first flag was not set. After the dequip pass the
						// cooldown is set to 10.
						if (SettingsScreen3.reward99bClaimed) {
							SettingsScreen3.reward99bClaimed = false;
							for (int i = 0; i < Hero.getInstance().inventory.length; i++) {
								ItemStack item = Hero.getInstance().inventory[i];
								if (item != null && item.isBasicType() && item.getBonusPower() == 0) {
									dequipItem(item, true);
								}
							}
							this.cooldown2 = 10;
						}
						return;
					}
					
					// A shop already on top is rebuilt in place; the gold values are only applied
					// for type 40.
					if (top instanceof ItemShopPanel) {
						ItemShopPanel shop = (ItemShopPanel) top;
						if (type == 40) {
							shop.gpToBuy = gpFrom;
							shop.gpToSell = gpTo;
						}
						shop.buildTab(mode, itemGrid, isCookingGrid);
						return;
					}
					this.pushScreen(new ItemShopPanel(this));
					return;
				}
				
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
				try {
					this.candidates.clear();

					byte itemType = packet.readByte();
					// The item type byte is one-based, so itemType 1 selects mode 0.
					int mode = itemType - 1;
					short count = packet.readUnsignedShort();
					for (int i = 0; i < count; i++) {
						ItemStack item = new ItemStack();
						item.typeId = itemType;
						item.slotCount = packet.readUnsignedShort();
						item.itemId = packet.readUnsignedShort();
						item.millisLeft = packet.readInt();
						item.effectsData = packet.readString();
						item.magicBonus = packet.readShort();
						item.attackBonus = packet.readShort();
						item.strengthBonus = packet.readShort();
						item.rangedBonus = packet.readShort();
						item.defenceBonus = packet.readShort();
						// This family reads maxCharges and no noted flag from the stream; noted is
						// derived from the type below instead.
						item.maxCharges = packet.readShort();
						
						// Types 20 to 29, 32, 35 and 36 mark every item as noted; 8 to 17, 33 and
						// 34 leave it unset.
						switch (type) {
						case 20:
						case 21:
						case 22:
						case 23:
						case 24:
						case 25:
						case 26:
						case 27:
						case 28:
						case 29:
						case 32:
						case 35:
						case 36:
							item.noted = true;
							break;
						default:
							break;
						}
						
						this.candidates.add(item);
					}

					String title = "";
					// Types 8 to 17 and 20 to 29 share titles pairwise, each type with the one 12
					// above it.
					switch (type) {
					case 8:
					case 20:
						title = Strings.itemTypeTitle8;
						break;
					case 9:
					case 21:
						title = Strings.itemTypeTitle9;
						break;
					case 10:
					case 22:
						title = Strings.itemTypeTitle10;
						break;
					case 11:
					case 23:
						title = Strings.itemTypeTitle11;
						break;
					case 12:
					case 24:
						title = Strings.itemTypeTitle12;
						break;
					case 13:
					case 25:
						title = Strings.itemTypeTitle13;
						break;
					case 14:
					case 26:
						title = Strings.itemTypeTitle14;
						break;
					case 15:
					case 27:
						title = Strings.itemTypeTitle15;
						break;
					case 16:
					case 28:
						title = Strings.itemTypeTitle16;
						break;
					case 17:
					case 29:
						title = Strings.itemTypeTitle17;
						break;
					case 32:
						title = Strings.specialListTitles[0];
						break;
					case 33:
						title = Strings.specialListTitles[1];
						break;
					case 34:
						title = Strings.specialListTitles[2];
						break;
					case 35:
						title = Strings.specialListTitles[3];
						break;
					case 36:
						title = Strings.specialListTitle36;
						break;
					default:
						break;
					}
					
					Panel top = this.getTop();
					if (top instanceof ItemGridPanel) {
						((ItemGridPanel)top).initSlots(mode);
						return;
					}
					this.pushScreen(new ItemGridPanel(this, type, title, mode));
				} catch (Exception e) {
					// a malformed list is ignored
				}
				return;
				
			case 50:
				// The bag is resized to the sent count before its items are read into it.
				Hero.getInstance().bag = new ItemStack[packet.readUnsignedShort()];
				Hero.getInstance();
				Hero.readItemsWithIndex(packet, Hero.getInstance().bag);
				this.pushScreen(new ItemListScreen(this));
				return;
			case 51:
				this.pushScreen(new OptionListScreen(this, Strings.optionsTitle100, 0, 100));
				return;
			case 52:
				this.pushScreen(new OptionListScreen(this, Strings.optionsTitle101, 2, 101));
				return;
			case 53:
				this.pushScreen(new PairInputScreen(this));
				return;
			case 54:
				{
					StatusPanel panel = null;
					// Finds the lowest StatusPanel on the stack, if any; it is updated rather than
					// a new one pushed.
					for (int i = 0; i < stack.size(); i++) {
						if (stack.get(i) instanceof StatusPanel) {
							panel = (StatusPanel) stack.get(i);
							break;
						}
					}
					
					if (panel != null) {
						// keep only the existing status panel among the simple screens
						for (int i = stack.size() - 1; i >= 0; i--) {
							if (!stack.get(i).equals(panel)
									&& stack.get(i) instanceof SimpleScreen) {
								stack.remove(i);
							}
						}
						panel.applyPacket(packet);
						this.refreshTop();
						return;
					}
					this.pushScreen(new StatusPanel(this, packet));
					return;
				}
			case 55:
				this.pushScreen(new OptionListScreen(this, Strings.optionsTitle102, 0, 102));
				return;
			case 56:
				this.pushScreen(new CourseScheduleScreen(this, packet));
				return;
			case 57:
				{
					ScoreListScreen panel = null;
					for (int i = 0; i < stack.size(); i++) {
						if (stack.get(i) instanceof ScoreListScreen) {
							panel = (ScoreListScreen) stack.get(i);
							break;
						}
					}
					
					if (panel != null) {
						// Same top-down removal as for the status panel, keeping only the found
						// score list among the simple screens.
						for (int i = stack.size() - 1; i >= 0; i--) {
							if (!stack.get(i).equals(panel)
									&& stack.get(i) instanceof SimpleScreen) {
								stack.remove(i);
							}
						}
						panel.loadEntries(packet);
						this.refreshTop();
						return;
					}
					this.pushScreen(new ScoreListScreen(this, packet));
					return;
				}
			case 58:
				try {
					// Uses the session's screen host and clears it, so the bag screen becomes its
					// only screen. Any failure is swallowed without reaching the outer error
					// report.
					ScreenHost host = Session.getInstance().getScreenHost();
					host.reset();
					host.pushScreen(new BagScreen(host, packet));
				} catch (Exception e) {
				}
				return;
			case 59:
				try {
					String text = packet.readString();
					this.pushScreen(new DeckScreen(this, text));
				} catch (Exception e) {
				}
				return;
			case 60:
				this.pushScreen(new UnitGridScreen(this, new String[] {Strings.unitGridTitle60, Strings.unitGridSubtitle}, type));
				return;
			case 61:
				this.pushScreen(new UnitGridScreen(this, new String[] {Strings.unitGridTitle60, Strings.unitGridSubtitle}, type));
				return;
			case 62:
				this.pushScreen(new UnitGridScreen(this, new String[] {Strings.unitGridTitle60, Strings.unitGridSubtitle}, type));
				return;
			case 63:
				this.pushScreen(new UnitGridScreen(this, new String[] {Strings.unitGridTitle60, Strings.unitGridSubtitle}, type));
				return;
			case 64:
				this.pushScreen(new ChatPanel(this));
				return;
			case 65:
				this.pushScreen(new GuildScreen(this));
				return;
			case 66:
				this.pushScreen(new Group(this));
				return;
			case 67:
				this.pushScreen(new HelpScreen(this));
				return;
			case 68:
				this.pushScreen(new UnitGridScreen(this, new String[] {Strings.unitGridTitle68, Strings.unitGridSubtitle}, type));
				return;
			case 69:
				this.pushScreen(new UnitGridScreen(this, new String[] {Strings.unitGridTitle68, Strings.unitGridSubtitle}, type));
				return;
			case 70:
				this.pushScreen(new UnitGridScreen(this, new String[] {Strings.unitGridTitle68, Strings.unitGridSubtitle}, type));
				return;
			case 71:
				this.pushScreen(new UnitGridScreen(this, new String[] {Strings.unitGridTitle68, Strings.unitGridSubtitle}, type));
				return;
			case 72:
				this.pushScreen(new Anim(getInstance(), packet));
				return;
			case 73:
				try {
					ScreenHost host = Session.getInstance().getScreenHost();
					host.reset();
					// The host is cleared before the list is built; the initial selection follows
					// the title in the stream.
					OptionListScreen screen = new OptionListScreen(host, packet.readString(), 0, 300);
					screen.selection = packet.readUnsignedShort();
					host.pushScreen(screen);
				} catch (Exception e) {
				}
				return;
			case 74:
				this.pushScreen(new CellGridScreen(this, packet));
				return;
			case 75:
				this.pushScreen(new ItemScreen(this));
				return;
			case 76:
				this.pushScreen(new RewardScreen(this));
				return;
			case 77:
				// Only touch platforms act on this message; on any other platform it does nothing.
				if (Gdx.app.getType() != ApplicationType.Android
						&& Gdx.app.getType() != ApplicationType.iOS) {
					return;
				}
				this.configureTouch();
				GameApp.getInstance().getSessionListener().register(new RefreshListener(this));
				return;
			case 78:
				this.pushScreen(new UnitGridScreen(this, Strings.unitGridTitles78, type));
				return;
			case 79:
				this.pushScreen(new WheelScreen(this));
				return;
			case 80:
				this.pushScreen(new InventoryScreen(this));
				return;
			case 81:
				this.pushScreen(new DeployScreen(this));
				return;
			case 82:
				this.pushScreen(new UpgradeScreen(this));
				return;
			case 83:
				this.pushScreen(new SummaryScreen(this));
				return;
			case 84:
				this.pushScreen(new SalvageWindow(this));
				return;
			case 85:
				this.pushScreen(new TradeScreen(this));
				return;
			case 86:
				{
					int choice = 0;
					// The flag says whether map state follows. Without it the map is replaced by a
					// fresh one and choice stays 0; rage is read in both cases, after the optional
					// block.
					if (packet.readFlag()) {
						choice = packet.readByte();
						this.mapData.stage = packet.readByte();
						this.mapData.round = packet.readByte();
						this.mapData.step = packet.readByte();
						this.mapData.active = packet.readFlag();
					} else {
						this.mapData = new Map();
					}

					Hero.getInstance().rage = packet.readShort();
					BonusRoundWindow window = new BonusRoundWindow(this);
					window.selectChoice(choice);
					this.pushScreen(window);
					return;
				}
			case 87:
				this.pushScreen(new FusionWindow(this, packet.readByte()));
				return;
			case 88:
				this.pushScreen(new MissionScreen(this, packet));
				return;
			case 89:
				this.pushScreen(new SlotPanel(this, packet));
				return;
			case 90:
				this.pushScreen(new ReforgeWindow(this));
				return;
			case 91:
				this.pushScreen(new Tooltip(this, packet));
				return;
			case 94:
				this.pushScreen(new RankScreen(this));
				return;
			case 95:
				this.pushScreen(new ForgeWindow(this));
				return;
			case 96:
				this.pushScreen(new InventoryPanel(this));
				return;
			default:
				return;
			}
		} catch (Exception e) {
			Util.reportError();
		}
	}
	
}
