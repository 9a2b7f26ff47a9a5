package com.game.screen;
import com.elrarel.keyboard.Shaker;
import com.game.data.Record;
import com.g.entity.Achievement;
import com.g.entity.Cell;
import com.g.entity.ChatPanel;
import com.g.entity.CollisionChecker;
import com.g.entity.Hero;
import com.g.entity.Hud;
import com.g.entity.ItemStack;
import com.g.entity.MovingSprite;
import com.game.entity.Settings;
import com.game.entity.ShortcutEntry;
import com.g.entity.Strings;
import com.g.entity.Unit;
import com.g.entity.Util;
import com.game.ui.AutoSettings;
import com.game.ui.DeployScreen;
import com.game.ui.MainMenu;
import com.game.ui.MapScreen;
import com.game.ui.ProgressBar;
import com.game.ui.ProgressPanel;
import com.game.ui.UpgradeScreen;
import com.g.screen.Panel;
import com.g.screen.PositionedSprite;
import com.g.screen.ScreenHost;
import java.util.Collections;
import java.util.Vector;

public final class GameScreen extends ScreenHost {
    public static boolean busy;
    private static String savedText = "";
    private static boolean stateFlag;
    public ProgressBar progressBar;
    public com.app.ui.Button sideButton;
    public Record record;
    public Cell[] cells;
    public Hud hud;
    public ChatPanel chatPanel;
    public boolean ready;
    public int counter;
    public int mode;
    public CollisionChecker collisionChecker;
    private com.app.ui.ItemGroup shortcutGroup;
    private com.app.ui.Button mainButton;
    private com.app.ui.Button aboveSideButton;
    private com.app.ui.Button topButton;
    private com.app.ui.Button cornerButton;
    private com.app.ui.Button lowerButton;
    private com.app.ui.Button besideLowerButton;
    private int savedX;
    private int savedY;
    private com.app.ui.Button headerButton;
    private long lastAutoUseTime;
    public int number;
    public short unitIndex;
    public short kind;
    public short style;
    public short phase;
    public Vector buildings;
    public Vector entries;
    public Vector history;
    public Vector shortcutEntries;
    public int shortcutItem;
    public Vector barracks;
    public Vector achievements;
    private Vector pending;

    public final void handleMoveToSecondary(com.game.text.Packet packet) {
        try {
            short is = packet.readShort();
            ItemStack itemStack = Hero.getInstance().inventory[is];
            itemStack.noted = true;
            Hero.getInstance().inventory[is] = null;
            // Only stackable items go into secondaryEquip, at their definition's equipSlot. Any
            // item already there takes over the freed inventory slot, so the move is a swap.
            if (itemStack.isStackable()) {
                ItemStack itemStack2 = Hero.getInstance().secondaryEquip[itemStack.getDefinition().equipSlot];
                if (itemStack2 != null) {
                    itemStack2.sortKey = itemStack.sortKey;
                    Hero.getInstance().inventory[is] = itemStack2;
                }
                itemStack.sortKey = itemStack.getDefinition().equipSlot;
                Hero.getInstance().secondaryEquip[itemStack.sortKey] = itemStack;
            }
            Panel top = this.getTop();
            if (top instanceof MapScreen) {
                ((MapScreen) top).c(1);
            }
        } catch (Exception e) {
            Util.onError();
        }
    }


    public final void buildShortcutBar() {
        if (shortcutGroup != null) {
            int i;
            for (i = 0; i < shortcutGroup.children.size(); ++i) {
                // Old slot sprites are removed from the screen before the group is emptied, so
                // none are left drawn.
                removeSprite((PositionedSprite) shortcutGroup.children.elementAt(i));
            }
            shortcutGroup.children.clear();
            shortcutEntries.clear();
            Vector vector = new Vector();
            Vector vector2 = new Vector();
            mainButton = createButton(this.width - 52, this.height - 56, "", this, 1020, 17);
            mainButton.setPosition(this.width - mainButton.width - 8, this.height - mainButton.height - 12);
            shortcutGroup.add(mainButton);
            getInstance().shortcutEntries.clear();
            for (i = 0; i < getInstance().menuItems.length; ++i) {
                // Only items with a positive amount that are usable become shortcut candidates.
                // After the descending sort, the first four fill the slots.
                if (getInstance().menuItems[i].amount > 0 && getInstance().menuItems[i].isUsable()) {
                    getInstance().shortcutEntries.addElement(getInstance().menuItems[i]);
                }
            }
            Collections.sort(getInstance().shortcutEntries, ShortcutEntry.descendingOrder);
            for (i = 0; i < 4; ++i) {
                // Four slots 31 px apart, starting 59 px left of the screen centre. For example, a
                // width of 240 puts them at x = 61, 92, 123 and 154.
                com.app.ui.Button button = this.createButton(i * 31 + (com.game.text.GameContext.getInstance().width / 2 - 59), com.game.text.GameContext.getInstance().height - 62, "", this, 1021 + i, 460);
                // Slots beyond the number of eligible entries keep no icon.
                if (i < getInstance().shortcutEntries.size()) {
                    button.iconId = (short) ((ShortcutEntry) getInstance().shortcutEntries.elementAt(i)).getDefinition().icon;
                }
                shortcutGroup.add(button);
                vector.addElement(button);
            }
            sideButton = this.createButton(mainButton.x - 68, com.game.text.GameContext.getInstance().height - 35, "", this, 1084, 554);
            vector2.add(sideButton);
            shortcutGroup.add(sideButton);
            topButton = this.createButton(shortcutGroup.width - 35, mainButton.y - 73, "", this, 1080, -13);
            vector2.add(topButton);
            shortcutGroup.add(topButton);
            cornerButton = this.createButton(mainButton.x - 20, mainButton.y - 52, "", this, 1081, -14);
            vector2.add(cornerButton);
            shortcutGroup.add(cornerButton);
            lowerButton = this.createButton(mainButton.x - 34, com.game.text.GameContext.getInstance().height - 65, "", this, 1082, -12);
            vector2.add(lowerButton);
            shortcutGroup.add(lowerButton);
            shortcutItem = com.game.text.Canvas.loadInt("shortcutItem");
            int offset = 5;
            // Option 15 widens the arrangement (48 becomes 64) and the gap for the two extra
            // buttons (5 becomes 7).
            if (Settings.getInstance().isEnabled(15)) {
                shortcutGroup.arrange(vector2, mainButton.x + mainButton.width / 2, mainButton.y + mainButton.height / 2, 64, 78, 38);
                offset = 7;
            } else {
                shortcutGroup.arrange(vector2, mainButton.x + mainButton.width / 2, mainButton.y + mainButton.height / 2, 48, 78, 38);
            }
            aboveSideButton = this.createButton(sideButton.x, sideButton.y - sideButton.height - offset, "", this, 1085, -15);
            shortcutGroup.add(aboveSideButton);
            besideLowerButton = this.createButton(lowerButton.x - lowerButton.width - offset, lowerButton.y, "", this, 7004, -12);
            shortcutGroup.add(besideLowerButton);
            shortcutGroup.add(headerButton = this.createButton(this.x + 20, 62, "", this, 6009, 716));
            // On screens 240 px high or less, the header button moves 12 px up.
            if (com.game.text.GameContext.getInstance().height <= 240) {
                headerButton.setPosition(headerButton.x, headerButton.y - 12);
            }
            headerButton.setSelected(true);
            shortcutGroup.slotButtons = vector;
        }
        // Runs even when there is no shortcut group.
        com.game.text.GameContext.getInstance().needsRedraw = false;
    }

    public final void handleUnequip(com.game.text.Packet packet) {
        try {
            Panel panel = this.getTop();
            byte b = packet.readByte();
            // Byte equip slot, then short inventory slot. The item's sortKey is set to that
            // inventory slot index.
            short is = packet.readShort();
            ItemStack itemStack = Hero.getInstance().equipped[b];
            Hero.getInstance().equipped[b] = null;
            Hero.getInstance().inventory[is] = itemStack;
            Hero.getInstance().inventory[is].sortKey = is;
            ItemStack.touch();
            if (panel instanceof MapScreen) {
                MapScreen mapScreen = (MapScreen) panel;
                mapScreen.a = false;
                mapScreen.c(mapScreen.l());
            }
        } catch (Exception e) {
        }
    }

    public final void sendCommand(String string) {
        try {
            // No command is sent while a progress panel is on top, auto mode is on, and the newest
            // pending sprite's owner is item 223.
            if (panelStack.lastElement() instanceof ProgressPanel && pending.lastElement() != null && ((MovingSprite) pending.lastElement()).owner.itemId == 223 && AutoSettings.getInstance().isEnabled()) {
                return;
            }
            com.game.text.Packet packet = new com.game.text.Packet((byte) 86);
            packet.writeString(string);
            packet.send();
        } catch (Exception e) {
            Util.onError();
        }
    }


    public final Unit getActiveMenu() {
        // unitIndex indexes the shared units array in GameContext.
        return com.game.text.GameContext.getInstance().units[this.unitIndex];
    }

    public final void handleUnequipSecondary(com.game.text.Packet packet) {
        try {
            byte b = packet.readByte();
            // Byte secondary slot, then short inventory slot, as in handleUnequip.
            short is = packet.readShort();
            ItemStack itemStack = Hero.getInstance().secondaryEquip[b];
            Hero.getInstance().secondaryEquip[b] = null;
            Hero.getInstance().inventory[is] = itemStack;
            Hero.getInstance().inventory[is].sortKey = is;
            ItemStack.touch();
            Panel panel = this.getTop();
            if (panel instanceof MapScreen) {
                MapScreen mapScreen = (MapScreen) panel;
                mapScreen.c(mapScreen.l());
            }
        } catch (Exception e) {
            Util.onError();
        }
    }


    public final boolean hasAchievement(String string) {
        for (int i = 0; i < this.achievements.size(); ++i) {
            Achievement achievement = (Achievement) this.achievements.elementAt(i);
            // Achievements in state 2 never count, even when the name matches.
            if (achievement.state == 2 || !achievement.name.equals(string)) continue;
            return true;
        }
        return false;
    }


    public final void handleEquipmentUpdate(com.game.text.Packet packet) {
        try {
            // Equipped items are read before secondary ones, matching the packet layout.
            Hero.readItems(packet, Hero.getInstance().equipped);
            Hero.readItems(packet, Hero.getInstance().secondaryEquip);
            Panel panel = this.getTop();
            if (panel instanceof MapScreen) {
                MapScreen mapScreen = (MapScreen) panel;
                mapScreen.a = false;
                mapScreen.c(mapScreen.l());
            }
            com.game.text.GameContext.getInstance().getNotifier().show(Strings.equipmentChanged, -1);
        } catch (Exception e) {
            Util.onError();
        }
    }

    public final boolean isIdle() {
        // Idle only when nothing has set busy and no progress bar is shown.
        return !busy && progressBar == null;
    }

    public final int getShortcutSlot() {
        try {
            // Any failure in the lookup yields -1 instead of a slot.
            return Hero.getInstance().findItem(this.shortcutItem).sortKey;
        } catch (Exception e) {
            Util.onError();
            return -1;
        }
    }


    public final void handleRingReturn(com.game.text.Packet packet) {
        try {
            byte n = packet.readByte();
            short n2 = packet.readShort();
            // n2 is the size of the inventory array that replaces the current one.
            ItemStack[] inventory = new ItemStack[n2];
            ItemStack itemStack = Hero.getInstance().rings[n];
            Hero.getInstance().rings[n] = null;
            // Merging runs before the copy, so the first free slot is found in the merged layout.
            mergeStacks(Hero.getInstance().inventory);
            // Copy the old inventory into the resized one, placing the returned item in the first free slot
            for (int i = 0; i < inventory.length; ++i) {
                if (Hero.getInstance().inventory[i] == null) {
                    itemStack.sortKey = i;
                    inventory[i] = itemStack;
                    break;
                }
                inventory[i] = Hero.getInstance().inventory[i];
            }
            Hero.getInstance().inventory = inventory;
        } catch (Exception exception) {
        }
    }

    public final void savePosition() {
        savedX = Hero.getInstance().posX;
        savedY = Hero.getInstance().posY;
    }

    public final void autoAttack() {
        // Nothing is sent while auto mode is off, the hero is blocked, or the main menu is on top.
        if (!AutoSettings.getInstance().isAutoEnabled() || Hero.getInstance().isBlocked()) {
            return;
        }
        if (this.panelStack.lastElement() instanceof MainMenu) {
            return;
        }
        // Only sprites within a distance of 50 are handled
        for (int i = 0; i < barracks.size(); ++i) {
            MovingSprite movingSprite = (MovingSprite) barracks.elementAt(i);
            // Skips null entries and sprites whose owner is item 223. Every other sprite within
            // range gets its own request, not only the nearest.
            if (movingSprite == null || movingSprite.owner.itemId == 223 || Util.distance(Hero.getInstance(), movingSprite) >= 50) continue;
            this.sendAutoAttack(movingSprite);
        }
    }

    public final void clearPending() {
        pending.clear();
    }

    public final void tryAutoUse() {
        try {
            // Calls less than 1000 ms after lastAutoUseTime return early.
            if (System.currentTimeMillis() - lastAutoUseTime < 1000) return;
            if (getInstance().getTop() instanceof UpgradeScreen || getInstance().getTop() instanceof DeployScreen) return;
            int index = AutoSettings.getInstance().getLevelValue();
            if (index <= 0) return;
            // Tries from the configured level downward until requestCraft accepts one. For
            // example, level 3 tries 3, 2, 1 and then 0. A level of 0 or less never reaches this
            // loop.
            while (index >= 0 && !requestCraft(index)) {
                --index;
            }
        } catch (Exception exception) {
        }
    }

    public final void addPlayer(com.game.text.Packet packet) {
        try {
            // Fields are read in packet order: owner id, tick, sprite id, target x and y, then the
            // item. The path starts at the hero's position.
            Hero hero = findPlayerOrSelf(packet.readInt());
            MovingSprite movingSprite = new MovingSprite();
            movingSprite.tick = packet.readInt();
            movingSprite.id = packet.readShort();
            movingSprite.setTarget(packet.readShort(), packet.readShort(), hero.getX(), hero.getY());
            movingSprite.owner = new ItemStack();
            movingSprite.owner.read(packet);
            barracks.addElement(movingSprite);
            Shaker.getInstance().trigger();
        } catch (Exception e) {
            Util.onError();
        }
    }

}
