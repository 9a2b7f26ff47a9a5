package com.game.screen;

import com.g.entity.ActorSprite;
import com.g.entity.Arena;
import com.g.entity.Attribute;
import com.g.entity.Building;
import com.g.entity.Cell;
import com.g.entity.CollisionChecker;
import com.g.entity.Effect;
import com.g.entity.Goods;
import com.g.entity.Hero;
import com.g.entity.ItemStack;
import com.app.entity.Region;
import com.g.entity.RegionList;
import com.g.entity.Strings;
import com.g.entity.Unit2;
import com.g.entity.Util;
import com.g.screen.GameObject;
import com.g.screen.Panel;
import com.g.screen.Point;
import com.g.screen.ScreenHost;
import com.game.text.Game2;
import com.game.text.Packet;
import com.app.ui.Button;
import com.app.ui.Controller;
import com.app.ui.Dial;
import com.game.itemmenu.GridPanel;
import com.game.itemmenu.ItemMenu;
import com.game.itemmenu.Logger;
import com.game.ui.ProgressBar;
import com.game.ui.SaveLoadScreen;
import com.game.ui.SettingsScreen3;
import com.game.ui.TradeScreen;

import java.io.IOException;
import java.util.Collections;
import java.util.Vector;

public final class GameScreen extends ScreenHost {

    private static GameScreen instance;

    public ProgressBar helpPanel;

    public int budget;

    public Dial camera;

    public Button dialogBox;

    public GridPanel helpButton;

    public Logger confirmButton;

    public ItemMenu itemMenu;

    public boolean autoAttack;

    public GameObject target;

    public Cell[] slots;

    public SaveLoadScreen autoTask;

    public int actionCode;

    public Arena camera2;

    public long lastTick;

    public short flags;

    public short mode2;

    public CollisionChecker boundsGrid;

    private RegionList[] effects;

    private Controller controller;

    private long lastActionTime;

    public long levelIndex;

    public int level;

    public short mapWidth;

    public short mapHeight;

    public short scrollX;

    public short scrollY;

    public Vector npcs;

    public Vector players;

    public Vector candidates;

    private int commandDelay;

    public Vector buttons;

    public Vector friends;

    private Vector buffList;

    public Vector creeps;

    public Vector events;

    public Vector messages;

    public Vector dialogLines;

    public Vector buildings;

    private Vector blockedIds;

    public static GameScreen current() { return instance; }

    /**
     * Failures are dropped without a report, unlike most senders here.
     */
    private static void sendAckValue(int arg) {
        try {
            Packet packet = new Packet((byte) -15);
            packet.writeInt(arg);
            packet.send();
        } catch (Exception e) {
        }
    }

    public static void sendStringRequest(String arg) {
        try {
            Packet packet = Packet.createCommand((byte) -52);
            packet.writeString(arg);
            packet.send();
        } catch (Exception e) {
            Util.reportError();
        }
    }

    public static void sendText2(String arg) {
        try {
            Packet packet = new Packet((byte) 34);
            packet.writeString(arg);
            packet.send();
        } catch (Exception e) {
            Util.reportError();
        }
    }

    private static void sendPairRequest(int send, int arg) {
        try {
            Packet packet = new Packet((byte) 53);
            // A short comes first, then an int.
            packet.writeShort(send);
            packet.writeInt(arg);
            packet.send();
        } catch (Exception e) {
            Util.reportError();
        }
    }

    public static void sendValue(int arg) {
        try {
            Packet packet = new Packet((byte) 122);
            packet.writeInt(arg);
            packet.send();
        } catch (Exception e) {
        }
    }

    public static void sendIntRequest(int arg) {
        try {
            Packet packet = new Packet((byte) 117);
            packet.writeInt(arg);
            packet.send();
        } catch (Exception e) {
            Util.reportError();
        }
    }

    public static void sendName(String argName) {
        try {
            Packet packet = Packet.createCommand((byte) -54);
            packet.writeString(argName);
            packet.send();
        } catch (Exception e) {
            Util.reportError();
        }
    }

    public static void sendTextCommand(String arg) {
        try {
            Packet packet = new Packet((byte) 39);
            packet.writeString(arg);
            packet.send();
        } catch (Exception e) {
            Util.reportError();
        }
    }

    public static void splitItemStack(Packet arg) {
        try {
            // The source slot keeps the first amount, a copy with the second amount goes to the target slot.
            short sourceSlot = arg.readShort();
            int sourceAmount = arg.readInt();
            Hero.getInstance().inventory[sourceSlot].setAmount(sourceAmount);
            Hero.getInstance().inventory[sourceSlot].sortKey = sourceSlot;
            short targetSlot = arg.readShort();
            int targetAmount = arg.readInt();
            // The copy is taken after the source amount changes, so the target inherits the
            // source's other fields. Its amount and sortKey are then overwritten.
            Hero.getInstance().inventory[targetSlot] = Hero.getInstance().inventory[sourceSlot].copy();
            Hero.getInstance().inventory[targetSlot].setAmount(targetAmount);
            Hero.getInstance().inventory[targetSlot].sortKey = targetSlot;
        } catch (Exception e) {
        }
    }

    public static void moveItemToBag(Packet arg) {
        try {
            short invA = arg.readShort();
            short invB = arg.readShort();

            // Moves a stack from the inventory into the bag, adding to a stack already there.
            ItemStack temp = Hero.getInstance().inventory[invA];
            // The source slot is cleared before merging. When the bag slot is occupied, only the
            // quantity moves and the moved object is dropped. The existing stack keeps its own
            // sortKey.
            Hero.getInstance().inventory[invA] = null;

            if (Hero.getInstance().bag[invB] != null) {
                Hero.getInstance().bag[invB].setAmount(Hero.getInstance().bag[invB].getQuantity() + temp.getQuantity());
            } else {
                Hero.getInstance().bag[invB] = temp;
                Hero.getInstance().bag[invB].sortKey = invB;
            }
        } catch (Exception e) {
        }

    }

    public static void moveItemToInventory(Packet arg) {
        try {
            short invA = arg.readShort();
            short invB = arg.readShort();

            // Moves a stack from the bag into the inventory, adding to a stack already there.
            ItemStack temp = Hero.getInstance().bag[invA];
            // The source slot is cleared first. Merging into an occupied slot keeps that slot's
            // object and adds only the quantity.
            Hero.getInstance().bag[invA] = null;
            if (Hero.getInstance().inventory[invB] != null) {
                Hero.getInstance().inventory[invB].setAmount(Hero.getInstance().inventory[invB].getQuantity() + temp.getQuantity());
            } else {
                Hero.getInstance().inventory[invB] = temp;
                Hero.getInstance().inventory[invB].sortKey = invB;
            }
        } catch (Exception e) {
        }
    }

    public static void addItemFromPacket(Packet arg) {
        try {
            ItemStack temp = new ItemStack();
            temp.read(arg);
            // The gain is measured against the stack it replaces. Holding 5 and receiving 8 logs
            // 3. An empty slot logs the full 8.
            int diff = temp.getQuantity();
            if (Hero.getInstance().inventory[temp.sortKey] != null)
                diff -= Hero.getInstance().inventory[temp.sortKey].getQuantity();
            Hero.getInstance().inventory[temp.sortKey] = temp;

            // The stack is stored first and then removed when no time is left, so the slot always
            // ends empty in that case.
            if (temp.millisLeft == 0) {
                Hero.getInstance().inventory[temp.sortKey] = null;
                return;
            }

            // Ids 269 to 273 update the slot without a log entry or notice.
            if (temp.itemId >= 269 && temp.itemId <= 273)
                return;

            Logger.addEntry(7, Strings.itemLogTitle, Strings.itemGainPrefix + " " + diff + " " + temp.getDefinition().name);
            Game2.getInstance().getNotifier().show(Strings.itemGainPrefix + " " + diff + " " + temp.getDefinition().name, -1);

        } catch (Exception e) {
        }
    }

    private ItemStack pickItem(boolean argForce) {

        ItemStack result = null;

        try {
            Vector items = new Vector();

            for (int i = 0; i < Hero.getInstance().inventory.length; i++) {
                if (Hero.getInstance().inventory[i] != null && Hero.getInstance().inventory[i].getDefinition().category == 23) {
                    items.add(Hero.getInstance().inventory[i]);
                }
            }

            Collections.sort(items, ItemStack.comparator);
            boolean showWarning = true;
            if (!argForce) {
                // Highest item level allowed by the current setting.
                int lim2 = 60;
                // Negative settings skip the switch and keep the limit at 60. Setting 6 gives 10
                // and setting 1 gives 55.
                if (SettingsScreen3.getInstance().getValue14() >= 0) {
                    switch (SettingsScreen3.getInstance().getValue14()) {
                        case 6:
                            lim2 = 10;
                            break;
                        case 5:
                            lim2 = 20;
                            break;
                        case 4:
                            lim2 = 30;
                            break;
                        case 3:
                            lim2 = 40;
                            break;
                        case 2:
                            lim2 = 50;
                            break;
                        case 1:
                            lim2 = 55;
                            break;
                        case 0:
                        default:
                            lim2 = 60;
                    }
                }

                // The walk runs from the end of the sorted list and overwrites result on each
                // match, so the first qualifying stack in sort order wins. No match leaves null.
                for (int i = items.size() - 1; i >= 0; --i) {
                    ItemStack item = (ItemStack) items.elementAt(i);
                    if (item.getDefinition().requiredLevel <= Hero.getInstance().getLevel() && item.getDefinition().requiredLevel <= lim2) {
                        result = item;
                    }
                }
            } else {
                // Forced mode ignores the setting limit and checks only the hero's level.
                for (int i = items.size() - 1; i >= 0; --i) {
                    ItemStack item = (ItemStack) items.elementAt(i);
                    if (item.getDefinition().requiredLevel <= Hero.getInstance().getLevel()) {
                        result = item;
                        showWarning = false;
                    }
                }

                // The warning appears only in forced mode, when usable-category stacks exist but
                // none fits the hero's level.
                if (items.size() > 0 && showWarning) {
                    showBanner(Strings.noUsableItemWarning, -1);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    private boolean requestCraft(int argLevel) {

        int levelValue = SettingsScreen3.getInstance().getLevelValue();
        // A level value of 0 disables the request before any scan.
        if (levelValue == 0)
            return false;

        Vector items = new Vector();
        for (int i = 0; i < Hero.getInstance().inventory.length; i++) {
            if (Hero.getInstance().inventory[i] != null && Hero.getInstance().inventory[i].isTypeTwentyOne() && Hero.getInstance().inventory[i].itemId <= argLevel) {
                items.add(Hero.getInstance().inventory[i]);
            }
        }

        Collections.sort(items, ItemStack.comparator);
        int lim = 16;
        // At most 16 stacks are considered, taken from the front of the sorted list.
        lim = items.size() > 16 ? 16 : items.size();
        Vector toCraft = new Vector();
        int sumCost = 0;

        // Items are taken in order until they reach half of the next tier's value; then the request is sent.
        for (int i = 0; i < lim; ++i) {
            ItemStack item = (ItemStack) items.get(i);
            toCraft.add(item);
            // tierValues is indexed by item id. The running sum is kept as an int.
            sumCost = (int) ((long) sumCost + Game2.getInstance().tierValues[item.itemId]);
            // Integer division happens first, so the share is a whole percent before the compare.
            // With a next-tier value of 1000, items worth 200 and 300 give 500 * 100 / 1000 = 50,
            // so the request is sent after the second item.
            if (sumCost * 100 / Game2.getInstance().tierValues[argLevel + 1] >= 50.0F) {
                // Even when the value threshold is met, the request is dropped if the next tier's
                // requirement is above the hero's lastAgility. The notice is shown and nothing is
                // sent.
                if (Game2.getInstance().tierRequirements[argLevel + 1] > Hero.getInstance().lastAgility) {
                    SettingsScreen3.getInstance().clearSlotSeven(7, -1);
                    Game2.getInstance().getNotifier().show(Strings.requirementNotMetMessage, -48128);
                    return false;
                }

                try {
                    lastActionTime = System.currentTimeMillis();

                    Packet packet = new Packet((byte) 108);
                    packet.writeBoolean(true);
                    // Layout: a true flag, the stack count, then one short slot index per stack in
                    // the order they were taken.
                    packet.writeInt(toCraft.size());
                    for (int j = 0; j < toCraft.size(); ++j) {
                        packet.writeShort(((ItemStack) toCraft.get(j)).sortKey);
                    }

                    packet.send();
                } catch (IOException e) {
                }
                // True is returned once the threshold is reached, even when sending threw
                // IOException.
                return true;
            }

        }
        return false;
    }

    private boolean hasNearbyItem(int argId) {

        for (int i = 0; i < getInstance().blockMap.entries.size(); i++) {
            // Entries are matched by name, and the found hero's id is compared.
            Hero h2 = findMapByName(((Goods) getInstance().blockMap.entries.elementAt(i)).name);
            if (h2 != null && h2.id == argId)
                return true;
        }

        return false;
    }

    private boolean containsId(int id) {
        return this.blockedIds.contains(id);
    }

    private void enterMap(int argX, int argY) {
        camera.reset();

        SettingsScreen3.resetFlags();

        autoAttack = false;
        camera2 = null;
        Point bo = getInstance().boundsGrid.findNearestBlockEdge(argX, argY);
        int y2 = argY;
        // Snap to the nearby block edge when it is close but not right on the target.
        if (bo != null && Util.abs(argY - bo.posY) > 1 && Util.abs(argY - bo.posY) < 50) {
            y2 = (int) bo.posY;
        }

        Hero.getInstance().handleClick(argX, y2);
        SettingsScreen3.getInstance().setAutoEnabled(false);
        // The hero position after the click is recorded alongside lastTick and the delay below.
        flags = Hero.getInstance().posX;
        mode2 = Hero.getInstance().posY;
        lastTick = Util.currentTime();
        commandDelay = 1000;
    }

    private void activateEvent(int argArg) {

        Unit2 unt = (Unit2) getInstance().items.elementAt(argArg);

        // A grounded unit facing a non-building target acts only if that target is an attackable
        // Hero. Otherwise it returns without acting.
        if (!unt.isFlying() && target != null && !(target instanceof Building)) {
            if (target instanceof Hero && canAttack((Hero) target)) {
                unt.visible = true;
                handleAction(unt, false);
            }
            return;
        }
        // Reached when the unit flies, there is no target, or the target is a Building.
        unt.visible = true;
        handleAction(unt, false);
    }

    private Building findBranch(int code) {
        // Linear scan. The first building with the id is returned, or null.
        for (int i = 0; i < buffList.size(); ++i) {
            Building c = (Building) buffList.elementAt(i);
            if (c.id == code) {
                return c;
            }
        }

        return null;
    }

    public static void readInventory2(Packet arg) {
        try {
            int i0;
            // Every slot is cleared first, so slots absent from the packet end up empty.
            for (i0 = 0; i0 < Hero.getInstance().inventory.length; ++i0) {
                Hero.getInstance().inventory[i0] = null;
            }
            // Packet order: an int, a short stack count, then that many stacks, each placed at its
            // own sortKey.
            Hero.getInstance().lastStrength = arg.readInt();
            short invLength = arg.readShort();
            for (i0 = 0; i0 < invLength; ++i0) {
                ItemStack item = new ItemStack();
                item.read(arg);
                Hero.getInstance().inventory[item.sortKey] = item;
            }
        } catch (Exception e) {
            Util.reportError();
        }

    }

    public static int countSpecialItems() {

        int itemAmount = 0;
        int noteAmount = 0;
        int count = 0;
        for (int i = 0; i < Hero.getInstance().inventory.length; i++) {
            if (Hero.getInstance().inventory[i] != null) {
                if (Hero.getInstance().inventory[i].itemId == 176) {
                    noteAmount += Hero.getInstance().inventory[i].getQuantity();
                }
                if (Hero.getInstance().inventory[i].itemId == 160 && !Hero.getInstance().inventory[i].noted) {
                    itemAmount += Hero.getInstance().inventory[i].getQuantity();
                }
            }
        }

        // The result is 0 to 3. Item 176 counts noted or not, but item 160 counts only when not
        // noted.
        if (noteAmount >= 2) {
            count++;
        }

        if (Hero.getInstance().rating >= 5 && itemAmount > 0) {
            count += 2;
        }
        return count;
    }

    public static int getActiveSkillId() {
        short res = -1;
        try {
            Vector items = new Vector();
            for (int i = 0; i < Hero.getInstance().inventory.length; ++i) {
                if (Hero.getInstance().inventory[i] != null && Hero.getInstance().inventory[i].getDefinition().category == 22) {
                    items.add(Hero.getInstance().inventory[i]);
                }
            }

            Collections.sort(items, ItemStack.comparator);
            if (items.size() > 0) {
                res = ((ItemStack) items.firstElement()).getDefinition().effectId;
            }

            // As in pickItem, the backwards walk leaves the first qualifying stack in sort order.
            // If none qualifies, the first stack's effect stays. With no stacks the result is -1.
            for (int i = items.size() - 1; i >= 0; --i) {
                ItemStack item = (ItemStack) items.elementAt(i);
                if (item.getDefinition().requiredLevel <= Hero.getInstance().getLevel()) {
                    res = item.getDefinition().effectId;
                }
            }
        } catch (Exception e) {
        }
        return res;
    }

    public static int getActiveBuffId() {
        short res = -1;

        try {
            Vector items = new Vector();

            for (int i = 0; i < Hero.getInstance().inventory.length; ++i) {
                if (Hero.getInstance().inventory[i] != null && Hero.getInstance().inventory[i].getDefinition().category == 23) {
                    items.add(Hero.getInstance().inventory[i]);
                }
            }

            Collections.sort(items, ItemStack.comparator);
            if (items.size() > 0) {
                res = ((ItemStack) items.firstElement()).getDefinition().effectId;
            }

            // Same selection as getActiveSkillId, over category 23 instead of 22.
            for (int i = items.size() - 1; i >= 0; --i) {
                ItemStack item = (ItemStack) items.elementAt(i);
                if (item.getDefinition().requiredLevel <= Hero.getInstance().getLevel()) {
                    res = item.getDefinition().effectId;
                }
            }
        } catch (Exception e) {
        }

        return res;
    }

    public final void applyItemPair(Packet argTrade) {

        try {
            ItemStack olds1 = new ItemStack();
            olds1.read(argTrade);
            olds1.tradeLimit = argTrade.readByte();

            // For trade limits 2 and 3 the slot index is the item's category, replacing the
            // sortKey read from the packet.
            if (olds1.tradeLimit == 2 || olds1.tradeLimit == 3) {
                olds1.sortKey = olds1.getDefinition().category;
            }

            Hero.getInstance().getEquipSlots(olds1.tradeLimit)[olds1.sortKey] = olds1;
            ItemStack olds2 = new ItemStack();
            olds2.read(argTrade);
            olds2.tradeLimit = argTrade.readByte();
            if (olds2.tradeLimit == 2 || olds2.tradeLimit == 3) {
                olds2.sortKey = olds2.getDefinition().category;
            }
            Hero.getInstance().getEquipSlots(olds2.tradeLimit)[olds2.sortKey] = olds2;
            // After both stacks comes a short naming the inventory slot to empty.
            Hero.getInstance().inventory[argTrade.readShort()] = null;

            Panel sc = getTop();
            if (sc instanceof TradeScreen) {
                // Show both received items in the open trade screen.
                TradeScreen t2 = (TradeScreen) sc;
                t2.locked = true;
                t2.effect = new Effect(114, 0, 0);
                // All offers are cleared so only the two received stacks remain shown.
                for (int _k = 0; _k < t2.offers.length; _k++) {
                    t2.offers[_k] = null;
                }

                t2.offers[0] = olds1;
                t2.offers[1] = olds2;
            }

        } catch (Exception e) {
        }

    }

    public final void saveProgress() {
        try {
            confirmButton.update();
            confirmButton.refresh();
            helpButton.view.frameIndex = helpButton.getFrameIndex();
            // autoTask may be null, and then the selection sync is skipped.
            if (autoTask != null) {
                autoTask.syncSelection();
            }
        } catch (Exception ignored) {
        }
    }

    public final void updateQueueState() {
        try {
            // For entries of kind 17 the cost follows the hero's base frame.
            if (getInstance().getSelectedEntry().kind == 17) {
                // baseCost is used below as an actor id for the marker, so these values choose
                // that actor. Frames n and n + 5 share a value. Frames outside 0 to 8 leave
                // baseCost unchanged.
                if (Hero.getInstance().baseFrame == 0 || Hero.getInstance().baseFrame == 5) {
                    getInstance().getSelectedEntry().baseCost = 4;
                } else if (Hero.getInstance().baseFrame == 1 || Hero.getInstance().baseFrame == 6) {
                    getInstance().getSelectedEntry().baseCost = 7;
                } else if (Hero.getInstance().baseFrame == 2 || Hero.getInstance().baseFrame == 7) {
                    getInstance().getSelectedEntry().baseCost = 6;
                } else if (Hero.getInstance().baseFrame == 3 || Hero.getInstance().baseFrame == 8) {
                    getInstance().getSelectedEntry().baseCost = 8;
                } else if (Hero.getInstance().baseFrame == 4) {
                    getInstance().getSelectedEntry().baseCost = 5;
                }
            }
        } catch (Exception e) {
        }


        try {
            // Clear the old queue markers (effects 112 and 113) from every actor.
            for (int _k = 0; _k < creeps.size(); ++_k) {
                ActorSprite _npc = (ActorSprite) creeps.elementAt(_k);

                // Iterating backwards keeps removals from skipping the next effect.
                for (int i = _npc.effects.size() - 1; i >= 0; --i) {
                    Effect eff = (Effect) _npc.effects.get(i);
                    if (eff.typeId == 112 || eff.typeId == 113) {
                        _npc.effects.remove(eff);
                    }
                }
            }

            // Markers are cleared from creeps before this check, so they disappear even when no
            // region is selected.
            Region selectedRegion = getSelectedRegion();
            if (selectedRegion == null) {
                return;
            }

            Vector effectList;
            Effect effect;

            // A negative actionCode puts marker 112 on the region's actor.
            if (actionCode < 0) {
                ActorSprite npc = findItemById(selectedRegion.actorId);
                if (npc == null) {
                    return;
                }
                effectList = npc.effects;
                effect = new Effect(112, 0, 0, -1);
            } else {
                // While steps remain, the marker goes to the actor of the current entry.
                if (actionCode < selectedRegion.steps.size()) {
                    Attribute e = getSelectedEntry();
                    if (e == null) {
                        return;
                    }

                    // An entry with no positive baseCost gets no marker.
                    if (e.baseCost > 0) {
                        ActorSprite n2 = findItemById(e.baseCost);
                        if (n2 == null) {
                            return;
                        }

                        n2.effects.addElement(new Effect(112, 0, 0, -1));
                    }
                    return;
                }

                // Once actionCode passes the last step, marker 113 goes on the region's actor.
                ActorSprite npc = findItemById(selectedRegion.actorId);
                if (npc == null) {
                    return;
                }

                effectList = npc.effects;
                effect = new Effect(113, 0, 0, -1);
            }

            effectList.addElement(effect);

        } catch (Exception e) {
        }
    }

}
