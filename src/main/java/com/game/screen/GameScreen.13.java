package com.game.screen;

import com.g.entity.ActorSprite;
import com.g.entity.Arena;
import com.g.entity.Attribute;
import com.g.entity.Bubble;
import com.g.entity.Building;
import com.g.entity.Cell;
import com.g.entity.Choice;
import com.g.entity.CollisionChecker;
import com.g.entity.Effect;
import com.g.entity.Hero;
import com.g.entity.ItemStack;
import com.engine.entity.MapInfo;
import com.g.entity.Marker;
import com.g.entity.MovingSprite;
import com.engine.entity.Offer;
import com.g.entity.PositionSync;
import com.g.entity.RegionList;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.g.screen.Panel;
import com.g.screen.Point;
import com.g.screen.ScreenHost;
import com.game.text.Game2;
import com.game.text.Packet;
import com.app.ui.Dial;
import com.app.ui.ItemGroup;
import com.game.core.Controller;
import com.game.ui.Anim;
import com.game.ui.BagPanel;
import com.game.ui.BonusRoundWindow;
import com.game.ui.FilteredSlotMenu;
import com.game.ui.ForgeWindow;
import com.game.ui.MapScreen;
import com.game.ui.Popup;
import com.game.ui.ProgressPanel;
import com.game.ui.RankingScreen;
import com.game.ui.SettingsScreen3;
import com.game.ui.SlotMenu;
import com.game.ui.Sound;
import com.elrarel.keyboard.Shaker;
import java.util.Vector;

public final class GameScreen extends ScreenHost {
    public static String lastMessage = "";
    private static boolean dirty;
    public int regionCount;
    public Dial camera;
    public Controller owner;
    public Cell[] slots;
    public boolean closing;
    public int mode;
    public int actionCode;
    public int actionState;
    public int chatId;
    public CollisionChecker boundsGrid;
    private ItemGroup buttonPrimary;
    private ItemGroup buttonSecondary;
    private ItemGroup buttonShop;
    private RegionList[] effects;
    private ItemGroup buttonRow;
    /**
     * Set to 50 after each auto action; tryAutoAction does nothing while it is above zero.
     */
    private int autoActionTimer;
    /**
     * Records the edge the map is left by: 2 for right, 3 for left.
     */
    private byte exitReason;
    public int level;
    public short scrollX2;
    public short actionCount;
    private Vector pending = new Vector();
    private Vector pending2 = new Vector();
    public Vector players;
    public Vector sites;
    private Vector renderList;
    /**
     * Set to 1000 when skill 224 arrives.
     */
    private int commandDelay;
    public Vector buildings;
    private Vector buffList;
    public Vector items;
    public Vector barracks;
    private Vector listeners;
    private Vector history;
    public Vector collectibles;
    private Vector menuStack;
    private Vector ignored;

    public final void queueAction(Arena action) {
        Hero.getInstance().resetCursor();
        Attribute selected = getInstance().getSelectedEntry();
        int dest;
        // The destination is taken from the action's own non-negative targetId first, then the
        // selected entry's sellPrice, then the selected region's mapId, and is -1 when none of
        // these exist.
        if (action.targetId >= 0) {
            dest = action.targetId;
        } else {
            MapInfo region = getSelectedRegion();
            if (selected != null) {
                dest = selected.sellPrice;
            } else if (region != null) {
                dest = region.mapId;
            } else {
                dest = -1;
            }
        }
        // Only checked while a menu or dialog is open. A destination of -1 skips this block, and
        // both branches below apply only when the destination differs from scrollX2.
        if (dest >= 0 && (getActiveMenu().isMenuOpen() || getActiveMenu().isDialogOpen())) {
            if (Game2.getInstance().active[dest].isBlocked() && dest != scrollX2) {
                action.actionId = 45;
                setMapForEntity(action);
            } else if (Game2.getInstance().active[dest].isOpen() && dest != scrollX2) {
                // When the item is known, the action is redirected to the current scrollX2;
                // otherwise its actionId is rewritten.
                if (getInstance().findItemById(action.actionId) != null) {
                    action.targetId = getInstance().scrollX2;
                } else {
                    action.actionId = 101;
                    setMapForEntity(action);
                }
            }
        }
        // Selected entries of kind 21, 22 or 10 only show a banner and return before camera2 is
        // set, so the action is not stored.
        if (selected != null) {
            if (selected.kind == 21) {
                showBanner(Strings.kind21Warning, -2560);
                return;
            }
            if (selected.kind == 22) {
                showBanner(Strings.kind22Warning, -2560);
                return;
            }
            if (selected.kind == 10) {
                // Both kind 10 branches return; they differ only in whether the entry's sellPrice
                // matches scrollX2.
                if (selected.sellPrice != scrollX2) {
                    showBanner(Strings.kind10OtherMapWarning, -1);
                    return;
                } else {
                    showBanner(Strings.kind10SameMapWarning, -1);
                    return;
                }
            }
            getInstance().camera2 = action;
            return;
        }
        getInstance().camera2 = action;
    }

    public final void tryAutoAction(boolean force) {
        // A disabled hero takes no auto action; only a forced call sends it to town.
        if (Hero.getInstance().isDisabled()) {
            if (force) {
                Hero.getInstance();
                Hero.goToTown();
            }
        } else if (autoActionTimer > 0 || Hero.getInstance().isDisabled()) {
        } else if (Hero.getInstance().hasEffect(7)) {
        } else {
            ItemStack item = pickItem(force);
            if (item != null) {
                // The timer blocks further auto actions while it stays above zero.
                autoActionTimer = 50;
                sendCommand(item);
                // The shake runs only when mp is below its maximum.
                if (Hero.getInstance().mp < Hero.getInstance().maxMp) {
                    Shaker.getInstance().shake();
                }
            }
        }
    }

    public final void applyInventoryUpdate(Packet packet) {
        try {
            byte count = packet.readByte();
            ItemStack result = null;
            for (int i = 0; i < count; i++) {
                byte source = packet.readByte();
                // The first entry is a full item; every later entry only names a slot to clear.
                // With a count of 0 nothing is read, result stays null, and an open BagPanel shows
                // an empty first slot.
                if (i == 0) {
                    result = new ItemStack();
                    result.read(packet);
                    // tradeLimit holds the source byte, which picks the slot array in
                    // getEquipSlots.
                    result.tradeLimit = source;
                    // For sources 2 and 3 the slot index comes from the item definition, replacing
                    // the sortKey read from the packet.
                    if (source == 2 || source == 3) {
                        result.sortKey = result.getDefinition().slot;
                    }
                    Hero.getInstance().getEquipSlots(result.tradeLimit)[result.sortKey] = result;
                } else if (source == 2) {
                    Hero.getInstance().equipped[packet.readShort()] = null;
                } else if (source == 3) {
                    Hero.getInstance().secondaryEquip[packet.readShort()] = null;
                } else {
                    Hero.getInstance().inventory[packet.readShort()] = null;
                }
            }
            Panel top = getTop();
            if (top instanceof BagPanel) {
                BagPanel bag = (BagPanel) top;
                bag.refresh = true;
                bag.effect = new Effect(114, 0, 0);
                for (int i = 0; i < bag.pending.length; i++) {
                    bag.pending[i] = null;
                }
                for (int i = 0; i < bag.slots.length; i++) {
                    bag.slots[i] = null;
                }
                bag.slots[0] = result;
                bag.selected = result;
            }
        } catch (Exception ignored) {
        }
    }

    public final void applyItemRemoval(Packet packet) {
        try {
            byte source = packet.readByte();
            if (source == 2) {
                Hero.getInstance().equipped[packet.readShort()] = null;
            } else if (source == 3) {
                Hero.getInstance().secondaryEquip[packet.readShort()] = null;
            } else {
                Hero.getInstance().inventory[packet.readShort()] = null;
            }
            // The removal slot comes before the item in the packet, so the reads must stay in this
            // order.
            ItemStack result = new ItemStack();
            result.read(packet);
            Panel top = getTop();
            if (top instanceof ForgeWindow) {
                ForgeWindow forge = (ForgeWindow) top;
                forge.pending = true;
                forge.popup3 = new Effect(114, 0, 0);
                for (int i = 0; i < forge.outputItems.length; i++) {
                    forge.outputItems[i] = null;
                }
                for (int i = 0; i < forge.inputItems.length; i++) {
                    forge.inputItems[i] = null;
                }
                forge.savedItems = null;
                forge.inputItems[0] = result;
            }
        } catch (Exception ignored) {
        }
    }

    public final void applyItemList(Packet packet) {
        try {
            // The count is a signed byte, so a list holds at most 127 items.
            ItemStack[] items = new ItemStack[packet.readByte()];
            for (int i = 0; i < items.length; i++) {
                items[i] = new ItemStack();
                items[i].read(packet);
            }
            Panel top = getTop();
            if (top instanceof ForgeWindow) {
                ((ForgeWindow) top).savedItems = items;
            }
        } catch (Exception ignored) {
        }
    }

    public final void onEntityUpdate(Packet packet) {
        try {
            findPlayerOrSelf(packet.readVarInt()).teleportTo(packet.readShort(), packet.readShort());
            resetState();
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void onPlayerInfo(Packet packet) {
        try {
            // The owner is disabled while the fields are read and rebuilt only after all of them
            // were applied.
            owner.setEnabled(false);
            int old = actionCode;
            mode = packet.readShort();
            actionCode = packet.readByte();
            actionState = packet.readInt();
            updateQueueState();
            if (old != actionCode) {
                MapInfo region = getSelectedRegion();
                // When the action code reaches or passes the region's portal count, effect 85 is
                // queued; any other change, including no selected region, queues effect 105.
                if (region != null && actionCode >= region.portals.size()) {
                    Hero.getInstance().events.addElement(new Effect(85, 0, 0));
                } else {
                    Hero.getInstance().events.addElement(new Effect(105, 0, 0, 2));
                }
            }
            Panel top = getTop();
            if (top instanceof Anim) {
                Anim anim = (Anim) top;
                anim.reset();
                anim.play();
            }
            owner.rebuildLines();
        } catch (Exception ignored) {
        }
    }

    public final void onOpenWindow(Packet packet) {
        try {
            Hero hero = Hero.getInstance();
            ProgressPanel panel = new ProgressPanel(this, packet.readVarInt(), packet.readString(), packet.readByte());
            // The player id and weapon index at the end of the packet are optional. If reading
            // them fails, the local hero is kept and the panel is still pushed.
            try {
                hero = findPlayerOrSelf(packet.readVarInt());
                hero.weaponIndex = packet.readShort();
            } catch (Exception ignored) {
            }
            // The panel is shown only when the packet concerns the local player.
            if (hero.isLocalPlayer()) {
                pushScreen(panel);
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void onEffectAdd(Packet packet) {
        try {
            Hero hero = findPlayerOrSelf(packet.readVarInt());
            Effect eff = new Effect(packet.readShort(), 0, 0);
            hero.events.addElement(eff);
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void onTradeUpdate(Packet packet) {
        try {
            ActorSprite sprite = (ActorSprite) items.elementAt(packet.readShort());
            sprite.state = packet.readByte();
            sprite.fixPosition();
            // State 6 clears the selected actor, but only when it is this sprite.
            if (sprite.state == 6 && getInstance().selectedActor != null && getInstance().selectedActor.equals(sprite)) {
                getInstance().selectedActor = null;
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void onBuffAdd(Packet packet) {
        try {
            Building state = new Building();
            state.read(packet);
            state.setPosition(state.posX, state.posY);
            state.changed = true;
            // Kind 236 starts with a timer of 60; other kinds keep the value read from the packet.
            if (state.kind == 236) {
                state.timer = 60;
            }
            buffList.addElement(state);
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void onBuffRemove(Packet packet) {
        try {
            short id = packet.readShort();
            for (int i = 0; i < buffList.size(); i++) {
                if (((Building) buffList.elementAt(i)).id == id) {
                    buffList.remove(i);
                }
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void onMoveUpdate(Packet packet) {
        try {
            Building target = findBranch(packet.readShort());
            // A non-positive lifetime is raised to 1 before the move state is set.
            if (target.lifetime <= 0) {
                target.lifetime = 1;
            }
            target.state = 2;
            target.targetX = packet.readShort();
            target.targetY = packet.readShort();
            // When a tile exists at the target, the target snaps to that tile's position;
            // otherwise the raw coordinates are kept.
            Point tile = Hero.getTileAt(target.targetX, target.targetY);
            if (tile != null) {
                target.targetX = tile.posX;
                target.targetY = tile.posY;
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void onStateUpdate(Packet packet) {
        try {
            Building entity = findBranch(packet.readShort());
            entity.state = packet.readByte();
            entity.setPosition(packet.readShort(), packet.readShort());
            entity.changed = true;
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void onNameUpdate(Packet packet) {
        try {
            Building entity = findBranch(packet.readShort());
            String msg = packet.readString();
            entity.bubble = new Bubble(msg);
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void onSkillCooldown(Packet packet) {
        try {
            int cooldown = packet.readVarInt();
            short tileId = packet.readShort();
            short skillId = packet.readShort();
            // Only the first sprite with a matching id is updated and removed from ignored.
            for (int i = 0; i < barracks.size(); i++) {
                MovingSprite sprite = (MovingSprite) barracks.elementAt(i);
                if (sprite.id == tileId) {
                    sprite.tick = cooldown;
                    sprite.owner.state = skillId;
                    ignored.remove(sprite);
                    break;
                }
            }
            // lastElement throws on an empty stack, and that exception is logged by the handler
            // below.
            if (skillId == 224) {
                commandDelay = 1000;
                if (stack.lastElement() instanceof ProgressPanel) {
                    stack.remove(stack.lastElement());
                }
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void onLevelUpdate(Packet packet) {
        try {
            Hero hero = findPlayerOrSelf(packet.readVarInt());
            hero.team = packet.readByte();
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void onMenuOptions(Packet packet) {
        try {
            boolean optionFlag = packet.readFlag();
            // The count is an unsigned byte, so up to 255 offers. Each offer starts with a byte
            // that is read and discarded.
            Offer[] items = new Offer[packet.readUnsignedByte()];
            for (int i = 0; i < items.length; i++) {
                items[i] = new Offer();
                packet.readByte();
                items[i].name = packet.readString();
                items[i].level = packet.readShort();
                items[i].cost = packet.readUnsignedShort();
                items[i].quantity = packet.readByte();
                items[i].description = packet.readString();
            }
            // Offers are applied only to a Sound, RankingScreen or FilteredSlotMenu on top;
            // otherwise they are read and dropped. The flag is used only by Sound.
            Panel top = getTop();
            if (top instanceof Sound) {
                Sound submenu = (Sound) top;
                submenu.optionFlag = optionFlag;
                submenu.offers = items;
                submenu.refresh();
            } else if (top instanceof RankingScreen) {
                RankingScreen menu = (RankingScreen) top;
                menu.entries = items;
                menu.rebuildList();
            } else if (top instanceof FilteredSlotMenu) {
                FilteredSlotMenu menu2 = (FilteredSlotMenu) top;
                menu2.slots = items;
                menu2.rebuildFilteredList();
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void openShop(Packet packet) {
        try {
            // The flag is read only to keep the packet aligned; the offer layout matches
            // onMenuOptions.
            packet.readFlag();
            Offer[] items = new Offer[packet.readUnsignedByte()];
            for (int i = 0; i < items.length; i++) {
                items[i] = new Offer();
                packet.readByte();
                items[i].name = packet.readString();
                items[i].level = packet.readShort();
                items[i].cost = packet.readUnsignedShort();
                items[i].quantity = packet.readByte();
                items[i].description = packet.readString();
            }
            FilteredSlotMenu menu = new FilteredSlotMenu(this);
            menu.slots = items;
            menu.rebuildFilteredList();
            pushScreen(menu);
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void openDialog(Packet packet) {
        try {
            // Same layout as openShop; the flag is read and discarded.
            packet.readFlag();
            Offer[] items = new Offer[packet.readUnsignedByte()];
            for (int i = 0; i < items.length; i++) {
                items[i] = new Offer();
                packet.readByte();
                items[i].name = packet.readString();
                items[i].level = packet.readShort();
                items[i].cost = packet.readUnsignedShort();
                items[i].quantity = packet.readByte();
                items[i].description = packet.readString();
            }
            Popup menu = new Popup(this);
            menu.offers = items;
            menu.rebuild();
            pushScreen(menu);
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void updateMenuOptions(Packet packet) {
        try {
            Panel top = getTop();
            if (top instanceof Sound) {
                Sound submenu = (Sound) top;
                submenu.optionFlag = packet.readFlag();
                Offer[] items = new Offer[packet.readUnsignedByte()];
                // This layout uses varints with no leading byte per offer. The packet is read only
                // when a Sound or SlotMenu is on top; otherwise none of it is consumed.
                for (int count = 0; count < items.length; ++count) {
                    items[count] = new Offer();
                    items[count].name = packet.readString();
                    items[count].level = packet.readVarInt();
                    // The percentage arrives as a number and is stored as text, so 15 becomes
                    // "15%".
                    items[count].percentText = packet.readVarInt() + "%";
                    items[count].cost = packet.readVarInt();
                    items[count].quantity = packet.readVarInt();
                    items[count].description = packet.readString();
                }
                submenu.offers = items;
                submenu.refresh();
            } else if (top instanceof SlotMenu) {
                SlotMenu menu = (SlotMenu) top;
                packet.readFlag();
                Offer[] items = new Offer[packet.readUnsignedByte()];
                for (int count = 0; count < items.length; ++count) {
                    items[count] = new Offer();
                    items[count].name = packet.readString();
                    items[count].level = packet.readVarInt();
                    items[count].percentText = packet.readVarInt() + "%";
                    items[count].cost = packet.readVarInt();
                    items[count].quantity = packet.readVarInt();
                    items[count].description = packet.readString();
                }
                menu.slots = items;
                menu.rebuildSlotList();
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void onMapStateUpdate(Packet packet) {
        try {
            Hero.getInstance().rage = packet.readVarInt();
            Hero.getInstance().rating = packet.readVarInt();
            short count = packet.readShort();
            for (int i = 0; i < count; i++) {
                ItemStack item = new ItemStack();
                item.read(packet);
                // An item with no time left clears its inventory slot instead of being stored.
                if (item.millisLeft == 0L) {
                    Hero.getInstance().inventory[item.sortKey] = null;
                } else {
                    Hero.getInstance().inventory[item.sortKey] = item;
                }
            }
            for (int i = 0; i < stack.size(); i++) {
                Panel top = (Panel) stack.get(i);
                // Only the first BonusRoundWindow in the stack is refreshed, and the return ends
                // the handler there.
                if (top instanceof BonusRoundWindow) {
                    ((BonusRoundWindow) top).refreshList();
                    return;
                }
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void onSkillBarUpdate(Packet packet) {
        try {
            Hero hero = findPlayerOrSelf(packet.readVarInt());
            // The old length is taken before dialogLines is replaced, so the reload below runs
            // only when the choice count changes for the local player while a MapScreen is on top.
            int oldCount = hero.isLocalPlayer() && getTop() instanceof MapScreen ? hero.dialogLines.length : 0;
            // Entry 0 is a fixed label that is not read from the packet, so the array is one
            // longer than the packet count: a count of 3 gives 4 choices.
            Choice[] cds = new Choice[packet.readByte() + 1];
            cds[0] = new Choice();
            cds[0].label = Strings.firstChoiceLabel;
            for (int i = 1; i < cds.length; i++) {
                cds[i] = new Choice();
                cds[i].label = packet.readString();
                packet.readVarInt();
                cds[i].read();
            }
            hero.dialogLines = cds;
            // The step is shifted by one to skip the fixed first choice, so a packet value of 0
            // selects index 1.
            hero.dialogStep = (byte) (packet.readByte() + 1);
            if (hero.isLocalPlayer() && getTop() instanceof MapScreen && oldCount != hero.dialogLines.length) {
                ((MapScreen) getTop()).reload();
            }
        } catch (Exception ignored) {
        }
    }

    public final void onCloseShop(Packet packet) {
        try {
            Hero hero = findPlayerOrSelf(packet.readVarInt());
            hero.rank = packet.readByte();
            // The cached texture is dropped only for the local player, but the SettingsScreen3
            // instance is cleared for every player.
            if (hero.isLocalPlayer()) {
                buttonShop.cachedTexture.clear();
                buttonShop.cachedTexture = null;
            }
            SettingsScreen3.clearInstance((SettingsScreen3) null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts leaving the map when the given position is within 200 of the right or left edge;
     * otherwise sends the position and refreshes the camera.
     */
    public final void checkEdgeScroll(int position) {
        // Once closing is set, later calls return at once.
        if (closing) {
            return;
        }
        // The right threshold is 200 before level2: with level2 at 2000, positions from 1800 on
        // start the exit.
        if (position >= Game2.getInstance().level2 - 200) {
            exitReason = 2;
            closing = true;
            // The target lies 20 past the map width, so the hero walks off the right edge.
            // exitReason 2 marks the right side and 3 the left.
            Hero.getInstance().target = new Marker((short) (getInstance().mapWidth + 20), Hero.getInstance().posY, Hero.getInstance().size);
            return;
        }
        if (position <= 200) {
            exitReason = 3;
            closing = true;
            // The target at -20 lies past the left edge.
            Hero.getInstance().target = new Marker((short) -20, Hero.getInstance().posY, Hero.getInstance().size);
            return;
        }
        // The position is sent and the camera refreshed only when no exit started.
        PositionSync.sendPosition(true);
        refreshCamera();
    }
}
