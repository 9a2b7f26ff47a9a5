package com.game.screen;

import com.app.ui.Button;
import com.app.ui.Button2;
import com.app.ui.Dial;
import com.app.ui.ItemGroup;
import com.game.itemmenu.GridPanel;
import com.game.itemmenu.Logger;
import com.game.itemmenu.TaskHintPanel;
import com.game.text.Game2;
import com.game.text.Packet;
import com.game.ui.AddFriendScreen;
import com.game.ui.BonusRoundWindow;
import com.game.ui.BuyScreen;
import com.game.ui.DeckScreen;
import com.game.ui.FriendsScreen;
import com.game.ui.Group;
import com.game.ui.ProductionPanel;
import com.game.ui.ProgressPanel;
import com.game.ui.ReplyScreen;
import com.game.ui.SaveLoadScreen;
import com.game.ui.SellScreen;
import com.game.ui.SettingsScreen3;
import com.game.ui.StoreScreen;
import com.game.ui.TradeScreen;
import com.g.entity.Achievement;
import com.g.entity.Attribute;
import com.g.entity.Bar;
import com.g.entity.Effect;
import com.g.entity.FloatText;
import com.g.entity.Hero;
import com.g.entity.Inventory;
import com.engine.entity.ItemDefinition;
import com.g.entity.ItemStack;
import com.g.entity.Map;
import com.g.entity.MovingSprite;
import com.g.entity.Notice;
import com.g.entity.Reward;
import com.g.entity.Strings;
import com.g.entity.Turret;
import com.g.entity.Unit2;
import com.g.entity.Util;
import com.g.screen.GameObject;
import com.g.screen.Panel;
import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;
import com.elrarel.keyboard.Shaker;
import java.util.Vector;

public final class GameScreen extends ScreenHost {
    public static String targetName = "";
    public static String lastMessage = "";
    private static boolean autoWalking;
    public int budget;
    public Dial camera;
    public Button dialogBox;
    public Button2 gameState;
    public GridPanel helpButton;
    public Logger confirmButton;
    public TaskHintPanel owner;
    public boolean levelDefs;
    public int pageIndex;
    public int queueSize;
    public GameObject focusObject;
    public SaveLoadScreen autoTask;
    public int mode;
    public boolean hintShown;
    public int animCount;
    public int actionCount;
    public int arrivalTick;
    private ItemGroup buttonPrimary;
    private int captureState;
    private Unit2 pendingAction;
    public int level;
    public Vector buildings;
    public Vector dialogLines;
    public Map aimState;
    public Vector items;
    public Turret cursor;
    private Turret connection;
    private int cooldownTicks;
    public Inventory blockMap;
    public Vector barracks;
    public Vector friends;
    public Notice[] mapSlots;
    public Notice[] skillSlots;
    private Vector ignored;
    private Vector blockedIds;

    /**
     * Packet layout: an item, a byte selecting the slot array, a byte count, then that many short
     * inventory indices to clear. Any read or index failure is swallowed, so steps already applied
     * stay applied.
     */
    public final void applyUnitAction(Packet packet) {
        try {
            ItemStack item = new ItemStack();
            item.read(packet);
            item.tradeLimit = packet.readByte();
            // For slot arrays 2 and 3 the item's position comes from its definition's slotIndex,
            // not from the packet's sortKey.
            if (item.tradeLimit == 2 || item.tradeLimit == 3) {
                item.sortKey = item.getDefinition().slotIndex;
            }
            Hero.getInstance().getEquipSlots(item.tradeLimit)[item.sortKey] = item;
            byte count = packet.readByte();
            for (int i = 0; i < count; i++) {
                // Each index names an inventory slot that is now empty.
                Hero.getInstance().inventory[packet.readShort()] = null;
            }
            Panel screen = getTop();
            // With the store open, the item moves into the store's first offer and is taken back
            // out of the equip slot it was just placed in.
            if (screen instanceof StoreScreen) {
                StoreScreen store = (StoreScreen) screen;
                store.cost = 100;
                store.effect = new Effect(114, 0, 0);
                for (int i = 0; i < store.items.length; i++) {
                    store.items[i] = null;
                }
                store.offers[0] = item;
                Hero.getInstance().getEquipSlots(item.tradeLimit)[item.sortKey] = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when mode is past the end of itemDefs; a negative mode throws, is logged, and
     * also yields null.
     */
    public final ItemDefinition getSelectedRegion() {
        try {
            if (mode < Game2.instance().itemDefs.length)
                return Game2.instance().itemDefs[getInstance().mode];
        } catch (Exception e) {
            Util.logError();
        }
        return null;
    }

    /**
     * Reads the same layout as applyUnitAction. Unlike the store case, the item stays in its equip
     * slot and also appears as the second offer.
     */
    public final void applyDialogState(Packet packet) {
        try {
            ItemStack item = new ItemStack();
            item.read(packet);
            item.tradeLimit = packet.readByte();
            if (item.tradeLimit == 2 || item.tradeLimit == 3) {
                item.sortKey = item.getDefinition().slotIndex;
            }
            Hero.getInstance().getEquipSlots(item.tradeLimit)[item.sortKey] = item;
            byte count = packet.readByte();
            for (int i = 0; i < count; i++) {
                Hero.getInstance().inventory[packet.readShort()] = null;
            }
            Panel screen = getTop();
            // Only the first matching screen type is updated; the four branches reset the same
            // fields the same way.
            if (screen instanceof BuyScreen) {
                BuyScreen buy = (BuyScreen) screen;
                buy.effect = new Effect(114, 0, 0);
                buy.cost = 200;
                buy.confirmed = true;
                for (int i = 0; i < buy.items.length; i++) {
                    buy.items[i] = null;
                }
                buy.offers[0] = null;
                buy.offers[1] = item;
                return;
            } else if (screen instanceof TradeScreen) {
                TradeScreen trade = (TradeScreen) screen;
                trade.effect = new Effect(114, 0, 0);
                trade.cost = 200;
                trade.confirmed = true;
                for (int i = 0; i < trade.items.length; i++) {
                    trade.items[i] = null;
                }
                trade.offers[0] = null;
                trade.offers[1] = item;
                return;
            } else if (screen instanceof Group) {
                Group group = (Group) screen;
                group.effect = new Effect(114, 0, 0);
                group.cost = 200;
                group.confirmed = true;
                for (int i = 0; i < group.items.length; i++) {
                    group.items[i] = null;
                }
                group.offers[0] = null;
                group.offers[1] = item;
                return;
            } else if (screen instanceof SellScreen) {
                SellScreen sell = (SellScreen) screen;
                sell.effect = new Effect(114, 0, 0);
                sell.cost = 200;
                sell.confirmed = true;
                for (int i = 0; i < sell.items.length; i++) {
                    sell.items[i] = null;
                }
                sell.offers[0] = null;
                sell.offers[1] = item;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Null unless a definition is selected, the hero meets its levelReq, and actionCode indexes
     * into its attributes.
     */
    public final Attribute getSelectedEntry() {
        try {
            ItemDefinition def = getSelectedRegion();
            if (def != null && Hero.getInstance().getLevel() >= def.levelReq && getInstance().actionCode >= 0 && getInstance().actionCode < def.attributes.size()) {
                return (Attribute) def.attributes.elementAt(getInstance().actionCode);
            }
        } catch (Exception e) {
            Util.logError();
        }
        return null;
    }

    /**
     * Packet layout: a short page value, a short entry count, then per entry a long, a string, two
     * ints and an item.
     */
    public final void readSkillSlots(Packet packet) {
        try {
            // The old length is captured before the array is replaced, so the size comparison
            // below can see a change.
            int length = getInstance().skillSlots.length;
            short count = packet.readShort();
            getInstance().skillSlots = new Notice[packet.readShort()];
            int i = 0;
            for (int j = 0; j < getInstance().skillSlots.length; j++) {
                getInstance().skillSlots[j] = new Notice();
                getInstance().skillSlots[j].timestamp = packet.readLong();
                getInstance().skillSlots[j].text = packet.readString();
                getInstance().skillSlots[j].width = packet.readInt();
                getInstance().skillSlots[j].height = packet.readInt();
                getInstance().skillSlots[j].owner = new ItemStack();
                getInstance().skillSlots[j].owner.read(packet);
            }
            // Only the first ProductionPanel on the stack is updated.
            for (; i < stack.size(); i++) {
                if (stack.get(i) instanceof ProductionPanel) {
                    ProductionPanel production = (ProductionPanel) stack.get(i);
                    // The page value is kept only when the list was empty and still is; any other
                    // result adopts the packet's page value.
                    if (getInstance().skillSlots.length > 0 ||
                            length != getInstance().skillSlots.length) {
                        production.pageIndex = count;
                    }
                    production.initFirstList();
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    public final void refreshTopScreen() {
        try {
            Panel screen = getTop();
            if (screen instanceof SimpleScreen) {
                ((SimpleScreen) screen).refresh();
            }
            return;
        } catch (Exception e) {
            Util.logError();
            return;
        }
    }

    /**
     * Entries carry no string on the wire; the text is filled from the hero's name, so the layout
     * is one field shorter than in readSkillSlots.
     */
    public final void readMapSlots(Packet packet) {
        try {
            getInstance().mapSlots = new Notice[packet.readShort()];
            int i = 0;
            for (int j = 0; j < getInstance().mapSlots.length; j++) {
                getInstance().mapSlots[j] = new Notice();
                getInstance().mapSlots[j].timestamp = packet.readLong();
                getInstance().mapSlots[j].text = Hero.getInstance().name;
                getInstance().mapSlots[j].width = packet.readInt();
                getInstance().mapSlots[j].height = packet.readInt();
                getInstance().mapSlots[j].owner = new ItemStack();
                getInstance().mapSlots[j].owner.read(packet);
            }
            for (; i < stack.size(); i++) {
                if (stack.get(i) instanceof ProductionPanel) {
                    ((ProductionPanel) stack.get(i)).initSecondList();
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    public final void handleRoomUpdate(Packet packet) {
        try {
            Hero hero = Hero.getInstance();
            int delta = packet.readInt();
            int i = 0;
            // The delta is reported before any panel is refreshed.
            hero.reportStrengthDelta(delta, false, true);
            for (; i < stack.size(); i++) {
                if (stack.get(i) instanceof ProductionPanel) {
                    ProductionPanel production = (ProductionPanel) stack.get(i);
                    ProductionPanel.sendRefresh();
                    production.createGrids();
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * True only for the listed menu types; if the active menu cannot be read, the exception is
     * swallowed and the answer is false.
     */
    public final boolean canAttack() {
        try {
            return getActiveMenu().type == 4 || getActiveMenu().type == 14 || getActiveMenu().type == 15 || getActiveMenu().type == 5 || getActiveMenu().type == 7 || getActiveMenu().type == 8 || getActiveMenu().type == 6 || getActiveMenu().type == 9 || getActiveMenu().type == 10 || getActiveMenu().type == 12 || getActiveMenu().type == 13 || getActiveMenu().type == 16 || getActiveMenu().type == 17;
        } catch (Exception e) {
        }
        return false;
    }

    public final void readSkillList(Packet packet) {
        try {
            // The list is cleared first, so a read failure partway leaves only the entries read so
            // far.
            getInstance().slotsList.clear();
            short count = packet.readShort();
            for (int i = 0; i < count; i++) {
                Bar bar = new Bar();
                bar.read(packet);
                getInstance().slotsList.add(bar);
            }
            Panel screen = getTop();
            if (screen instanceof ReplyScreen) {
                ((ReplyScreen) screen).initItems();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Packet layout: a long total, then an int player id. If the id read or lookup fails, the
     * local hero is updated instead.
     */
    public final void syncServerTime(Packet packet) {
        try {
            long time = packet.readLong();
            Hero hero = Hero.getInstance();
            try {
                hero = findPlayerOrSelf(packet.readInt());
            } catch (Exception e) {
            }
            // Captured before exp is overwritten so a level change can be detected afterwards.
            int oldLevel = hero.getLevel();
            // show the change as floating text and, in normal mode, as a notice
            if (hero.isLocalPlayer()) {
                String text;
                // Gains show a leading "+"; losses already carry their minus sign. For exp 500 and
                // time 800 the floating text is "+300".
                if (time - hero.exp > 0) {
                    // A gain raises a notice only when it exceeds 1000000, while any loss does in
                    // normal mode.
                    if (Hero.isNormalMode() && time - hero.exp > 1000000)
                        Logger.log(7, Strings.noticeTitle, Strings.expGainedPrefix + " " + Util.formatDuration(time - hero.exp) + " " + Strings.expSuffix);
                    text = "+" + (time - hero.exp);
                    FloatText.show(text, hero, hero.labelY, 6);
                } else if (time - hero.exp < 0) {
                    if (Hero.isNormalMode())
                        Logger.log(7, Strings.noticeTitle, Strings.expLostPrefix + " " + Util.formatDuration(time - hero.exp) + " " + Strings.expSuffix);
                    text = "" + (time - hero.exp);
                    FloatText.show(text, hero, hero.labelY, 6);
                }
            }
            hero.exp = time;
            // The level-up effect and shake are only for the local player.
            if (hero.getLevel() != oldLevel && hero.isLocalPlayer()) {
                hero.events.addElement(new Effect(84, hero.posX, hero.posY));
                Shaker.instance().shake();
            }
            owner.rebuildLines();
        } catch (Exception e) {
        }
    }

    public final void showChatMessage(Packet packet) {
        try {
            // When the conditions hold, the message is dropped without reading its text or asking
            // for confirmation.
            if (stack.lastElement() instanceof ProgressPanel && ignored.lastElement() != null && ((MovingSprite) ignored.lastElement()).owner.id == 223 && SettingsScreen3.getInstance().isEnabled()) {
                return;
            }
            String text = packet.readString();
            // 2998 and 2999 are the answer ids handed back to this screen as listener.
            Game2.instance().messages().showConfirm("'" + text + Strings.requestSuffix, Strings.noticeTitle, 2998, 2999, this);
        } catch (Exception e) {
        }
    }

    public final void reloadItemSlots(Packet packet) {
        try {
            Panel screen = getTop();
            // The deck is refreshed before the packet is read, so it sees the inventory as it was
            // before the reload.
            if (screen instanceof DeckScreen) {
                DeckScreen deck = (DeckScreen) screen;
                deck.refresh();
            }
            Hero hero = Hero.getInstance();
            int delta = packet.readInt();
            int i = 0;
            hero.reportStrengthDelta(delta, false, true);
            short count = packet.readShort();
            // Every slot is cleared first; slots the packet does not list stay empty.
            for (int k = 0; k < Hero.getInstance().inventory.length; k++) {
                Hero.getInstance().inventory[k] = null;
            }
            for (; i < count; i++) {
                ItemStack item = new ItemStack();
                item.read(packet);
                // Each item lands at its own sortKey, so packet order does not matter.
                Hero.getInstance().inventory[item.sortKey] = item;
            }
            Game2.instance().messages().showInfo(Strings.itemsReloaded, -2560);
        } catch (Exception e) {
        }
    }

    public final void readDeckState(Packet packet) {
        try {
            Panel screen = getTop();
            // The packet is read only while the deck screen is on top; otherwise it is ignored.
            if (screen instanceof DeckScreen) {
                DeckScreen deck = (DeckScreen) screen;
                deck.ready2 = 1;
                deck.losses = packet.readInt();
                byte count = packet.readByte();
                for (int i = 0; i < count; i++) {
                    // Entries are filled from index 0; entries past count keep whatever they held
                    // before.
                    deck.reserve[i] = new ItemStack();
                    deck.reserve[i].read(packet);
                }
                // ready2 was just set to 1, so this holds only at stage 1; the deadline is then
                // 5999 ms, about six seconds, from now.
                if (deck.stage == deck.ready2) {
                    deck.deadline = Util.now() + 5999L;
                }
            }
        } catch (Exception e) {
        }
    }

    public final void addFriend(Packet packet) {
        try {
            Reward f = new Reward();
            f.name = (packet.readString());
            f.value = (packet.readBoolean());
            // Appended without a duplicate-name check.
            getInstance().alerts.add(f);
            Panel screen = getTop();
            if (screen instanceof FriendsScreen) {
                ((FriendsScreen) screen).rebuildEnemies();
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void removeFriend(Packet packet) {
        try {
            String text = packet.readString();
            for (int i = 0; i < getInstance().alerts.size(); i++) {
                Reward f = (Reward) getInstance().alerts.elementAt(i);
                // Only the first entry with this name is removed; breaking avoids walking a list
                // that has just shifted.
                if (f.name.equals(text)) {
                    getInstance().alerts.remove(f);
                    break;
                }
            }
            Panel screen = getTop();
            if (screen instanceof FriendsScreen) {
                ((FriendsScreen) screen).rebuildEnemies();
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void updateFriendStatus(Packet packet) {
        try {
            String text = packet.readString();
            for (int i = 0; i < getInstance().alerts.size(); i++) {
                Reward f = (Reward) getInstance().alerts.elementAt(i);
                if (f.name.equals(text)) {
                    // The status is read from the packet only when the name matches; otherwise
                    // that boolean stays unread.
                    f.value = (packet.readBoolean());
                    break;
                }
            }
            Panel screen = getTop();
            if (screen instanceof FriendsScreen) {
                ((FriendsScreen) screen).rebuildEnemies();
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void addGuildMember(Packet packet) {
        try {
            Achievement achievement = new Achievement();
            achievement.name = (packet.readString());
            achievement.kind = packet.readByte();
            achievement.progress = (packet.readBoolean());
            getInstance().friends.add(achievement);
            refreshEffectFlag();
            Panel screen = getTop();
            // The add-friend view embeds a friends screen, so both are refreshed and the plain
            // friends branch is skipped.
            if (screen instanceof AddFriendScreen) {
                AddFriendScreen addFriend = (AddFriendScreen) screen;
                addFriend.refresh();
                addFriend.friendsScreen.refreshSlots();
                return;
            }
            if (screen instanceof FriendsScreen) {
                ((FriendsScreen) screen).refreshSlots();
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void updateGuildMember(Packet packet) {
        try {
            String text = packet.readString();
            for (int i = 0; i < getInstance().friends.size(); i++) {
                Achievement achievement = (Achievement) getInstance().friends.get(i);
                if (achievement.name.equals(text)) {
                    // As in updateFriendStatus, the remaining fields are read only on a name
                    // match.
                    achievement.kind = packet.readByte();
                    achievement.progress = (packet.readBoolean());
                    break;
                }
            }
            Panel screen = getTop();
            FriendsScreen friendsView;
            if (screen instanceof AddFriendScreen) {
                AddFriendScreen addFriend = (AddFriendScreen) screen;
                addFriend.refresh();
                friendsView = addFriend.friendsScreen;
                friendsView.refreshSlots();
            } else if (screen instanceof FriendsScreen) {
                friendsView = (FriendsScreen) screen;
                friendsView.refreshSlots();
            }
            refreshEffectFlag();
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void addGuildNotice(Packet packet) {
        try {
            Achievement achievement = new Achievement();
            // Only a name and a kind are on the wire here; progress is left at its default.
            achievement.name = (packet.readString());
            achievement.kind = packet.readByte();
            getInstance().friends.add(achievement);
            refreshEffectFlag();
            Game2.instance().messages().showInfo(achievement.name + Strings.memberAddedSuffix, -2560);
            Panel screen = getInstance().getTop();
            if (screen instanceof FriendsScreen) {
                ((FriendsScreen) screen).refreshSlots();
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void removeGuildMember(Packet packet) {
        try {
            String text = packet.readString();
            for (int i = 0; i < getInstance().friends.size(); i++) {
                Achievement achievement = (Achievement) getInstance().friends.get(i);
                // Only the first entry with this name is removed.
                if (achievement.name.equals(text)) {
                    getInstance().friends.remove(achievement);
                    break;
                }
            }
            Panel screen = getInstance().getTop();
            if (screen instanceof FriendsScreen) {
                ((FriendsScreen) screen).refreshSlots();
            }
            refreshEffectFlag();
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void readPlayerStats(Packet packet) {
        try {
            // Packet layout: three bytes and a boolean for the map state, a short count, then that
            // many items.
            aimState.mapId = packet.readByte();
            aimState.difficulty = packet.readByte();
            aimState.region = packet.readByte();
            aimState.timer = packet.readBoolean();
            short count = packet.readShort();
            for (int i = 0; i < count; i++) {
                ItemStack item = new ItemStack();
                item.read(packet);
                // an empty stack clears its inventory slot
                if (item.millisLeft == 0) {
                    Hero.getInstance().inventory[item.sortKey] = null;
                } else {
                    Hero.getInstance().inventory[item.sortKey] = item;
                }
            }
            Panel screen = getInstance().getTop();
            if (screen instanceof BonusRoundWindow) {
                ((BonusRoundWindow) screen).start2(aimState.difficulty);
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

}
