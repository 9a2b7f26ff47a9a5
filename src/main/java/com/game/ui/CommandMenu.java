/*
 * Shows a list of commands in a panel at the bottom left of the screen and turns a chosen row into
 * a submenu, another screen, or a message to the server. Item strings are parsed once in setup: an
 * optional '#'-delimited label becomes a submenu title, text after the first comma lists submenu
 * items, and the panel's width, height and list rows are derived from the items and a wrapped
 * title. A selection on the list area starts a three-tick delay in onAreaSelected, and update acts
 * on the hovered row when the delay runs out, choosing by actionCode: values of 0 and above, -2,
 * -3 and -4 send the row index, and any other value looks the row up in codes. While this menu is
 * on top of its host's stack, update also places the shared cursor, and paint draws the title
 * lines and the first comma piece of each visible row.
 */
package com.game.ui;

import com.g.entity.MainQuest;
import com.app.GameApp;
import com.app.graphics.CanvasRenderer;
import com.g.entity.ActorSprite;
import com.g.entity.Attribute;
import com.g.entity.Bounds;
import com.g.entity.Hero;
import com.g.entity.ScrollArea;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.g.screen.GameObject;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;
import com.game.itemmenu.Logger;
import com.game.screen.BootScreen;
import com.game.screen.GameScreen;
import com.game.text.FontLevel;
import com.game.text.FontSet;
import com.game.text.Packet;
import com.elrarel.keyboard.PixmapUtils;

import java.util.Vector;

/**
 * Each constructor runs setup first and then sets the fields that pick the branch update takes
 * when a row is confirmed: actionCode and subCode for the index-sending menus, codes and target
 * for the code-dispatch menus.
 */
public final class CommandMenu extends SimpleScreen {
    /**
     * Empty input items are dropped, so this can be shorter than the items array; each entry keeps
     * the item's text with any '#' label cut out, and paint shows only the part before the first
     * comma.
     */
    private String[] commands;          // menu item keys (comma-separated submenu items)

    /**
     * Empty when the title is empty; each line sits 14 px below the previous one, and the line
     * count both pushes the list down and takes rows away from it, since title lines and rows
     * share the ten-row limit.
     */
    private Vector textLines;           // word-wrapped title lines

    /**
     * hoverIndex is the row update acts on and paint highlights, touchIndex is the row drawn one
     * pixel lower and to the right, and cellSize is the pitch paint uses for each row.
     */
    private ScrollArea list;

    /**
     * onAreaSelected sets it to 3 and update decrements it once per call, acting only on the call
     * that takes it from 1 to 0, so the action runs on the third update after the selection; a new
     * selection during the wait restarts the count.
     */
    private int delay;                  // ticks before action fires
    /**
     * Sized to items, with "" in every slot that no '#' label filled; indexed by command row and
     * read by update as the title of that row's submenu.
     */
    private String[] labels;            // display labels (between '#')
    /**
     * Stays -1 in menus from the public constructors; the private constructor sets it to the
     * parent row, and update then sends it ahead of the chosen row and skips the submenu check, so
     * a submenu never opens another level.
     */
    private int subCode = -1;           // index of the parent item in a submenu

    /**
     * Defaults to -1, which sends a confirmed row through the codes switch; values of 0 or more,
     * -2, -3 and -4 each make update send the row index to the server instead, and values of 0 or
     * more can also open a submenu.
     */
    private int actionCode = -1;        // request code sent for the chosen item

    /**
     * setup leaves it filled with zeros, one per command; the int[] constructors overwrite each
     * slot from their argument, and update reads the hovered row's slot only when actionCode is
     * none of the index-sending values.
     */
    private int[] codes;                // per-item command codes

    /**
     * Only the five-argument int[] constructor sets it; codes 50 to 62 cast it to Hero and use its
     * name, and it stays null for every other menu.
     */
    private GameObject target;

    /**
     * Rows are reported with actionCode, for which update has branches at 0 and above, -2, -3 and
     * -4; any other value falls back to the codes table, which this constructor leaves all zeros.
     */
    public CommandMenu(ScreenHost parent, String title, String[] items, int actionCode) {
        this.setup(parent, title, items);
        this.actionCode = actionCode;
    }

    /**
     * Used by update to open the items after the first comma of a parent row as their own menu;
     * subCode records that parent row, so each choice is sent as the pair (subCode, chosen row)
     * under the same actionCode.
     */
    private CommandMenu(ScreenHost parent, String title, String[] items, int actionCode, int subCode) {
        this.setup(parent, title, items);
        this.subCode = subCode;
        this.actionCode = actionCode;
    }

    /**
     * Rows dispatch through the codes switch in update, since actionCode stays -1. One code is
     * read per stored command, so the array needs at least as many entries as there are non-empty
     * items, and the codes must line up with the items after empty ones are dropped; extra entries
     * are ignored.
     */
    public CommandMenu(ScreenHost parent, String title, String[] items, int[] codes) {
        this.setup(parent, title, items);
        this.codes = new int[this.commands.length];

        for (int i = 0; i < this.codes.length; ++i) {
            this.codes[i] = codes[i];
        }

    }

    /**
     * Same as the codes constructor, plus a target player; codes 50 to 62 in update act on that
     * player's name and assume it is a Hero.
     */
    public CommandMenu(ScreenHost parent, String title, String[] items, int[] codes, GameObject target) {
        this.setup(parent, title, items);
        this.target = target;
        this.codes = new int[this.commands.length];

        for (int i = 0; i < this.codes.length; ++i) {
            this.codes[i] = codes[i];
        }

    }

    /**
     * Shared by every constructor and must run before the other fields are set, because it
     * allocates commands, labels and codes and sizes and places the panel. The title and every
     * item must be non-null, since their lengths are read. The panel starts at 160 by 200, grows
     * wider for long plain items, and then takes its height from the title lines plus items,
     * capped at ten rows.
     */
    private void setup(ScreenHost parent, String title, String[] items) {

        // The host stack this menu belongs to; update compares its last element with this menu,
        // and code-dispatch submenus are pushed onto it.
        this.content = parent;
        this.ready = false;

        // One slot per input item, which is at least one per stored command, so the
        // commands.size() index used below always fits.
        this.labels = new String[items.length];

        for (int i = 0; i < items.length; ++i) {
            this.labels[i] = "";
        }

        Vector commands = new Vector();

        // Only non-empty items become commands. Given the parts ["Buy", "Shop", ",A,B"] from
        // splitting on '#', the key is "Buy,A,B" and "Shop" becomes this row's label; with just
        // two parts the text after the '#' is dropped, and a fourth or later part is also dropped.
        for (int i = 0; i < items.length; ++i) {
            if (items[i].length() > 0) {
                String[] parts = Util.split(items[i], "#");
                String key = parts[0];

                if (parts.length > 2) {
                    key = parts[0] + parts[2];
                    // commands.size() is read before the key is appended, so it is the row index
                    // this key is about to take.
                    this.labels[commands.size()] = parts[1];
                }

                // Keys that FontLevel.match does not recognise are stored with the ":-chat"
                // prefix. Recognised keys are stored as they are.
                if (FontLevel.match(key) == null) {
                    commands.addElement(":-chat" + key);
                } else {
                    commands.addElement(key);
                }
            }
        }

        // convert vectors to arrays
        this.commands = new String[commands.size()];

        // Copies the kept keys in order, so codes, which is sized below from this array, has
        // exactly one slot per row.
        for (int i = 0; i < commands.size(); ++i) {
            this.commands[i] = (String) commands.elementAt(i);
        }

        // All zeros here; the int[] constructors overwrite it afterwards with their own codes, and
        // the other constructors leave it as it is.
        this.codes = new int[this.commands.length];

        for (int i = 0; i < this.codes.length; ++i) {
            this.codes[i] = this.codes[i];
        }

        // Width starts at 160 and only grows in the loop below; the 200 px height is replaced once
        // the row count is known.
        int minW = 160;
        int initialH = 200;
        this.setSize(minW, initialH);

        // Widths are measured on the raw items, not on the stored keys: an item with a '#'
        // anywhere in its first comma piece is skipped, and for the others only the first comma
        // piece is measured.
        for (int i = 0; i < items.length; ++i) {
            String first = Util.split(items[i], ",")[0];

            if (!first.contains("#")) {
                // 50 px is added to the value FontSet.lineCount returns for the text; if that
                // gives 180 against a width of 160, the width becomes 180, and a later item can
                // only widen it further.
                int desiredW = 50 + FontSet.lineCount(FontSet.first, first);

                if (desiredW > this.width) {
                    this.setSize(desiredW, this.height);
                }
            }
        }

        // Wrapped after the width is final and 18 px narrower than the panel, so a wider item can
        // also give fewer title lines.
        this.textLines = (title.length() > 0) ? FontSet.wrapText(FontSet.first, title, this.width - 18) : new Vector();

        // Rows are 17 px apart, and the same value is passed as the list's cell size below.
        int itemSpacing = 17;
        // at most 10 rows of title lines and items are shown
        int visible = items.length + this.textLines.size();

        if (visible > 10) {
            visible = 10;
        }

        // Height is 17 px per visible row plus 68 px, at least 172. With 3 title lines and 4
        // items, visible is 7, height 187 and rows 4; with 12 items and no title, visible is
        // capped at 10, height is 238 and rows is 10; with 2 items the 102 px result is raised to
        // 172.
        int totalH = visible * itemSpacing + 68;
        // Rows left for the list once the title lines have taken their share of the ten.
        int rows = visible - this.textLines.size();
        int minH = 172;

        if (totalH < minH) {
            totalH = minH;
        }

        this.setSize(this.width, totalH);
        // The menu sits 5 px from the left and its bottom edge ends 5 px above screenHeight. It must be
        // positioned after the final height is set.
        this.setPosition(5, GameApp.getInstance().screenHeight - this.height - 5);

        // The list starts 15 px in, below getRowHeight() plus 14 px per title line and an 8 px
        // gap, is 20 px narrower than the panel, is rows times 17 px high, and is given the full
        // item count.
        this.list = new ScrollArea((byte) 1, 15, this.getRowHeight() + this.textLines.size() * 14 + 8,
                this.width - 20, rows * itemSpacing, itemSpacing, items.length);

        // Back button placed 67 px from the right and 30 px from the bottom; its id 1000 is the
        // case onAreaSelected answers with returnToMenu.
        this.addButton(this.width - 67, this.height - 30, Strings.backLabel, this, 1000, -8);
    }

    /**
     * Used by codes 7 and 9: with no bag on the hero it sends value 50 to the server, otherwise it
     * pushes an item list onto the game screen. It is static and works only through the
     * singletons, and any exception is logged and swallowed.
     */
    private static void openPrompt() {
        try {
            if (Hero.getInstance().bag == null) {
                GameScreen.getInstance();
                GameScreen.sendValue(50);
            } else {
                GameScreen.getInstance().pushScreen(new ItemListScreen(GameScreen.getInstance()));
            }
        } catch (Exception e) {
            Util.logError();
        }

    }

    /**
     * Shared by codes 10 and 206. The hero's rankIcon must be at least 5; below that a banner
     * built from notEnoughFormat with "5" is shown and nothing opens. Otherwise a menu of upgrade
     * items is pushed whose codes map in update to sendValue 81 to 85 for 122 to 126, and to 87,
     * 90, 94 and 95 for 202 to 205.
     */
    private void openUpgradeMenu() {
        try {
            if (Hero.getInstance().rankIcon < 5) {
                GameApp.getInstance().getScreenHost().showBannerLevel(Util.format(Strings.notEnoughFormat, "5"), -1);
            } else {
                ScreenHost content = this.content;
                // upgradeItems must not yield more than nine non-empty items, since the codes
                // constructor reads one entry from this array per stored command.
                CommandMenu menu = new CommandMenu(this.content, "", Strings.upgradeItems, new int[]{
                        122, 123, 124, 125, 126, 202, 203, 204, 205
                });
                content.pushScreen(menu);
            }
        } catch (Exception e) {
            Util.logError();
        }

    }

    /**
     * Called once per tick. It keeps the list scrolled, then, while this menu is topmost and the
     * game mode allows it, moves the shared cursor next to the panel, and finally counts down
     * delay and runs the chosen row's action. Any exception is logged and the tick ends.
     */
    @Override
    public final void update() {
        try {
            this.list.updatePosition();
            // Only the menu at the top of the host's stack moves the cursor.
            boolean isMenuTop = this.content.stack.lastElement().equals(this);
            int i;

            // Modes 12 and below and mode 14 are the only ones in which the cursor is placed.
            if (isMenuTop && (GameScreen.getInstance().mode <= 12 || GameScreen.getInstance().mode == 14)) {
                // keyIndex comes from the selected entry's baseCost; if there is no entry, or it
                // gives -1, the selected region's npcId is used, and it stays -1 when neither
                // exists.
                Attribute keyCursor = GameScreen.getInstance().getSelectedEntry();
                int keyIndex;

                if (keyCursor != null) {
                    keyIndex = keyCursor.baseCost;
                } else {
                    keyIndex = -1;
                }

                if (keyIndex == -1) {
                    MainQuest keyRegion = GameScreen.getInstance().getSelectedRegion();

                    if (keyRegion != null) {
                        keyIndex = keyRegion.npcId;
                    }
                }

                // The cursor is placed only when the selected object is an actor whose type equals
                // keyIndex; with keyIndex -1 this needs an actor of type -1.
                if (GameScreen.getInstance().selectedObject instanceof ActorSprite
                        && ((ActorSprite) GameScreen.getInstance().selectedObject).type == keyIndex) {
                    boolean isNpc = false;

                    // Only the part before the first comma is checked, and a key stored with the
                    // ':-chat' prefix never matches either of these prefixes.
                    for (i = 0; i < this.commands.length; ++i) {
                        String command = Util.split(this.commands[i], ",")[0];

                        if (command.startsWith(":-!") || command.startsWith(":-?")) {
                            isNpc = true;
                            break;
                        }
                    }

                    // These budget and actionCode fields belong to the game screen, not to this
                    // menu's actionCode.
                    if (!isNpc && GameScreen.getInstance().budget == 3
                            && GameScreen.getInstance().actionCode == 1) {
                        isNpc = true;
                    }

                    // The cursor's x is always 60 px right of the panel, and y is 80 or 65 px
                    // below its top. For an NPC menu, budget 2 with game action 0 gives 80 unless
                    // the mode is 4, 8, 9 or 12, and every other NPC case gives 65.
                    if (isNpc) {
                        if (GameScreen.getInstance().budget == 2 && GameScreen.getInstance().actionCode == 0) {
                            if (GameScreen.getInstance().mode != 9 && GameScreen.getInstance().mode != 12
                                    && GameScreen.getInstance().mode != 4 && GameScreen.getInstance().mode != 8) {
                                GameApp.getInstance().cursor.setPosition(this.posX + 60,
                                        this.posY + 80);
                            } else {
                                GameApp.getInstance().cursor.setPosition(this.posX + 60,
                                        this.posY + 65);
                            }
                        } else {
                            GameApp.getInstance().cursor.setPosition(this.posX + 60, this.posY + 65);
                        }
                    } else if (GameScreen.getInstance().mode == 3 && GameScreen.getInstance().actionCode == 0) {
                        GameApp.getInstance().cursor.setPosition(this.posX + 60, this.posY + 80);
                    } else if (GameScreen.getInstance().mode == 9) {
                        // Mode 9 first sets the 65 px offset and then replaces it with 80 when the
                        // game action is 10.
                        GameApp.getInstance().cursor.setPosition(this.posX + 60, this.posY + 65);

                        if (GameScreen.getInstance().actionCode == 10) {
                            GameApp.getInstance().cursor.setPosition(this.posX + 60, this.posY + 80);
                        }
                    } else if (GameScreen.getInstance().mode == 10
                            && (GameScreen.getInstance().actionCode == 0 || GameScreen.getInstance().actionCode == 2)) {
                        GameApp.getInstance().cursor.setPosition(this.posX + 60, this.posY + 80);
                    }

                    GameApp.getInstance().cursor.show();
                }

                // Checked separately from the actor case: a selected hero in mode 10 with game
                // action 2 also gets the 80 px offset.
                if (GameScreen.getInstance().selectedObject instanceof Hero && GameScreen.getInstance().mode == 10
                        && GameScreen.getInstance().actionCode == 2) {
                    GameApp.getInstance().cursor.setPosition(this.posX + 60, this.posY + 80);
                    GameApp.getInstance().cursor.show();
                }
            }

            if (this.delay > 0) {
                --this.delay;

                // The action runs only on the tick that delay reaches 0, and only when the hovered
                // row exists among the stored commands; an out-of-range hover drops the selection
                // and delay stays at 0.
                if (this.delay == 0 && this.list.hoverIndex >= 0 && this.list.hoverIndex < this.commands.length) {
                    SimpleScreen menu;
                    Packet packet;

                    // Index-sending menu: returnToMenu runs before any submenu is pushed or packet
                    // is sent.
                    if (this.actionCode >= 0) {
                        this.returnToMenu();

                        // Only a top-level menu can open a submenu; in a submenu the row is always
                        // sent together with subCode.
                        if (this.subCode < 0) {
                            // A stored key "Buy,A,B" splits into three pieces, so the submenu gets
                            // the items "A" and "B" (parsed again by setup), the title labels[row]
                            // and subCode row.
                            String[] subItems = Util.split(this.commands[this.list.hoverIndex], ",");

                            if (subItems.length >= 2) {
                                String[] newItems = new String[subItems.length - 1];

                                for (i = 0; i < newItems.length; ++i) {
                                    newItems[i] = subItems[i + 1];
                                }

                                // The submenu title is taken from labels by row index. labels
                                // is stored by command row, like commands, so empty items do
                                // not shift it.
                                menu = new CommandMenu(this.content, this.labels[this.list.hoverIndex], newItems, this.actionCode,
                                        this.list.hoverIndex);

                                // Pushed onto the game screen rather than onto content.
                                GameScreen.getInstance().pushScreen(menu);
                            } else if (this.actionCode == '\u7530') {
                                packet = new Packet((byte) -25);
                                packet.writeInt(GameScreen.getInstance().getShortcutSlot());
                                packet.writeByte(this.list.hoverIndex);
                                // no sub-row: the same [int slot, byte option, byte -1] as the inventory's menu
                                packet.writeByte(-1);
                                packet.send();
                            } else {
                                packet = new Packet((byte) 53);
                                packet.writeInt(this.actionCode);
                                packet.writeByte(this.list.hoverIndex);
                                packet.send();
                            }
                        } else if (this.actionCode == '\u7530') {
                            packet = new Packet((byte) -25);
                            packet.writeInt(GameScreen.getInstance().getShortcutSlot());
                            packet.writeByte(this.subCode);
                            packet.writeByte(this.list.hoverIndex);
                            packet.send();
                        } else {
                            packet = new Packet((byte) 53);
                            packet.writeInt(this.actionCode);
                            packet.writeByte(this.subCode);
                            packet.writeByte(this.list.hoverIndex);
                            packet.send();
                        }
                    } else if (this.actionCode == -2) {
                        packet = new Packet((byte) 5);
                        packet.writeByte(this.list.hoverIndex);
                        packet.send();
                    } else if (this.actionCode == -3 || this.actionCode == -4) {
                        packet = new Packet((byte) 53);
                        packet.writeInt(this.actionCode);
                        packet.writeByte(this.list.hoverIndex);
                        packet.send();
                    } else {
                        // Code-dispatch menu: returnToMenu runs before the code is acted on, so
                        // even a failed rank check or an unknown code has already called it.
                        this.returnToMenu();

                        try {
                            // One code per stored row, copied in by the int[] constructors.
                            int action = this.codes[this.list.hoverIndex];
                            // menuHost and warning are set only by a failed rank check in cases 0
                            // to 2, whose break leads to the banner at the end; key and hero are
                            // set only by codes 115 and 117 to 121, whose break leads to the
                            // shared sendPairRequest. Every other path returns.
                            ScreenHost menuHost;
                            int key;
                            String warning;

                            switch (action) {
                                // Cases 0 to 2 each need a minimum rankIcon, 2, 1 and 3 in turn,
                                // before opening their training submenu; with rankIcon 2, case 0
                                // opens the 100/101 menu while case 2 shows a banner built with
                                // "3".
                                case 0:
                                    if (Hero.getInstance().rankIcon < 2) {
                                        menuHost = GameApp.getInstance().getScreenHost();
                                        warning = Util.format(Strings.notEnoughFormat, "2");
                                        break;
                                    } else {
                                        menu = new CommandMenu(this.content, "", Strings.trainItems0, new int[]{100, 101});
                                        this.content.pushScreen(menu);
                                        return;
                                    }
                                case 1:
                                    if (Hero.getInstance().rankIcon <= 0) {
                                        menuHost = GameApp.getInstance().getScreenHost();
                                        warning = Util.format(Strings.notEnoughFormat, "1");
                                        break;
                                    } else {
                                        menu = new CommandMenu(this.content, "", Strings.trainItems1, new int[]{102, 103});
                                        this.content.pushScreen(menu);
                                        return;
                                    }
                                case 2:
                                    if (Hero.getInstance().rankIcon < 3) {
                                        menuHost = GameApp.getInstance().getScreenHost();
                                        warning = Util.format(Strings.notEnoughFormat, "3");
                                        break;
                                    } else {
                                        menu = new CommandMenu(this.content, "", Strings.trainItems2, new int[]{104, 105});
                                        this.content.pushScreen(menu);
                                        return;
                                    }
                                // Cases 3 to 6 open their submenus with no rank check, and 4 to 6
                                // also give the submenu a title.
                                case 3:
                                    menu = new CommandMenu(this.content, "", Strings.trainItems3, new int[]{106, 107, 127});
                                    this.content.pushScreen(menu);
                                    return;
                                case 4:
                                    menu = new CommandMenu(this.content, Strings.trainTitle4, Strings.trainItems4, new int[]{
                                            108, 109, 110, 111, 112
                                    });
                                    this.content.pushScreen(menu);
                                    return;
                                case 5:
                                    menu = new CommandMenu(this.content, Strings.trainTitle5, Strings.trainItems5, new int[]{
                                            113, 114, 115, 116, 117
                                    });
                                    this.content.pushScreen(menu);
                                    return;
                                case 6:
                                    menu = new CommandMenu(this.content, Strings.trainTitle6, Strings.trainItems6, new int[]{
                                            118, 119, 120, 121
                                    });
                                    this.content.pushScreen(menu);
                                    return;
                                case 7:
                                    // Codes 7 and 9 both go through openPrompt.
                                    openPrompt();
                                    return;
                                case 8:
                                    GameScreen.getInstance();
                                    // Sends pair request (8, 0); codes 108 to 112 continue the
                                    // same key with 1 to 5.
                                    GameScreen.sendPairRequest(8, 0);
                                    return;
                                case 9:
                                    openPrompt();
                                    return;
                                case 10:
                                    openUpgradeMenu();
                                    return;
                                case 11:
                                    GameScreen.getInstance();
                                    GameScreen.sendValue(86);
                                    return;
                                // A code missing from a switch falls to its default, which holds
                                // the next switch, so the code is tried against each group in
                                // turn; a code in none of them, such as 12, reaches the final
                                // return with nothing done.
                                default:
                                    switch (action) {
                                        case 13:
                                            menu = new UnitGridScreen(this.content, Strings.unitTitle, (byte) 78);
                                            this.content.pushScreen(menu);
                                            return;
                                        case 14:
                                            menu = new WheelScreen(this.content);
                                            this.content.pushScreen(menu);
                                            return;
                                        case 15:
                                            menu = new Sound(this.content);
                                            this.content.pushScreen(menu);
                                            return;
                                        case 16:
                                            // Acts on the first creep of type 59 only; the break
                                            // leaves the loop, and if no such creep exists nothing
                                            // is sent.
                                            for (i = 0; i < GameScreen.getInstance().creeps.size(); ++i) {
                                                ActorSprite creep = (ActorSprite) GameScreen.getInstance().creeps.get(i);

                                                if (creep.type == 59) {
                                                    GameScreen.getInstance();
                                                    GameScreen.sendUse(creep);
                                                    break;
                                                }
                                            }

                                            return;
                                        default:
                                            Hero hero;

                                            switch (action) {
                                                case 50:
                                                    // Codes 50 to 62 act on target; when it is null the
                                                    // cast succeeds but reading name throws, when it is
                                                    // not a Hero the cast throws, and either exception
                                                    // is caught and logged below.
                                                    hero = (Hero) this.target;
                                                    GameScreen.getInstance();
                                                    GameScreen.sendPing(hero.name);
                                                    return;
                                                case 51:
                                                    hero = (Hero) this.target;
                                                    GameScreen.getInstance();
                                                    GameScreen.sendRequest(hero.name);
                                                    return;
                                                case 52:
                                                    hero = (Hero) this.target;
                                                    packet = new Packet((byte) 32);
                                                    packet.writeString(hero.name);
                                                    packet.send();
                                                    return;
                                                case 53:
                                                    hero = (Hero) this.target;
                                                    // Logger.pendingName is set before the stash screen
                                                    // is created and handed to startWhisper.
                                                    Logger.pendingName = hero.name;
                                                    DefaultSaveLoadScreen stash = new DefaultSaveLoadScreen(
                                                            GameScreen.getInstance(), 6);
                                                    GameScreen.getInstance().startWhisper(hero.name, stash);
                                                    return;
                                                case 54:
                                                    hero = (Hero) this.target;
                                                    GameScreen.sendChat(hero.name);
                                                    return;
                                                case 55:
                                                    hero = (Hero) this.target;
                                                    GameScreen.getInstance();
                                                    GameScreen.sendText2(hero.name);
                                                    return;
                                                default:
                                                    switch (action) {
                                                        case 58:
                                                            hero = (Hero) this.target;
                                                            packet = new Packet((byte) 19);
                                                            packet.writeString(hero.name);
                                                            packet.send();
                                                            return;
                                                        case 59:
                                                            hero = (Hero) this.target;
                                                            GameScreen.getInstance();
                                                            GameScreen.sendChat(hero.name);
                                                            return;
                                                        case 60:
                                                            hero = (Hero) this.target;
                                                            // Codes 60 and 61 build their packets with
                                                            // Packet.newPacketC rather than the constructor used
                                                            // elsewhere.
                                                            packet = Packet.newPacketC((byte) -104);
                                                            packet.writeString(hero.name);
                                                            packet.send();
                                                            return;
                                                        case 61:
                                                            hero = (Hero) this.target;
                                                            packet = Packet.newPacketC((byte) -105);
                                                            packet.writeString(hero.name);
                                                            packet.send();
                                                            return;
                                                        case 62:
                                                            hero = (Hero) this.target;
                                                            GameScreen.getInstance();
                                                            GameScreen.sendName(hero.name);
                                                            return;
                                                        default:
                                                            switch (action) {
                                                                // Codes 100 to 107 and 127 are rows of the training
                                                                // submenus opened by cases 0 to 3, and each sends
                                                                // one fixed value.
                                                                case 100:
                                                                    GameScreen.getInstance();
                                                                    GameScreen.sendValue(0);
                                                                    return;
                                                                case 101:
                                                                    GameScreen.getInstance();
                                                                    GameScreen.sendValue(1);
                                                                    return;
                                                                case 102:
                                                                    GameScreen.getInstance();
                                                                    GameScreen.sendValue(2);
                                                                    return;
                                                                case 103:
                                                                    GameScreen.getInstance();
                                                                    GameScreen.sendValue(3);
                                                                    return;
                                                                case 104:
                                                                    GameScreen.getInstance();
                                                                    GameScreen.sendValue(4);
                                                                    return;
                                                                case 105:
                                                                    GameScreen.getInstance();
                                                                    GameScreen.sendValue(5);
                                                                    return;
                                                                case 106:
                                                                    GameScreen.getInstance();
                                                                    GameScreen.sendValue(18);
                                                                    return;
                                                                case 107:
                                                                    GameScreen.getInstance();
                                                                    GameScreen.sendValue(19);
                                                                    return;
                                                                // Codes 108 to 112 are the rows of the trainItems4
                                                                // submenu and send key 8 with 1 to 5 in row order.
                                                                case 108:
                                                                    GameScreen.getInstance();
                                                                    GameScreen.sendPairRequest(8, 1);
                                                                    return;
                                                                case 109:
                                                                    GameScreen.getInstance();
                                                                    GameScreen.sendPairRequest(8, 2);
                                                                    return;
                                                                case 110:
                                                                    GameScreen.getInstance();
                                                                    GameScreen.sendPairRequest(8, 3);
                                                                    return;
                                                                case 111:
                                                                    GameScreen.getInstance();
                                                                    GameScreen.sendPairRequest(8, 4);
                                                                    return;
                                                                case 112:
                                                                    GameScreen.getInstance();
                                                                    GameScreen.sendPairRequest(8, 5);
                                                                    return;
                                                                // Codes 113-121 send keys 9-17 with the hero's
                                                                // player id. Some cases send directly.
                                                                // The others set key and hero and break out to the
                                                                // shared send after the nested switches.
                                                                case 113:
                                                                    GameScreen.getInstance();
                                                                    GameScreen.sendPairRequest(9,
                                                                            Hero.getInstance().id);
                                                                    return;
                                                                case 114:
                                                                    GameScreen.getInstance();
                                                                    GameScreen.sendPairRequest(10,
                                                                            Hero.getInstance().id);
                                                                    return;
                                                                case 115:
                                                                    GameScreen.getInstance();
                                                                    key = 11;
                                                                    hero = Hero.getInstance();
                                                                    break;
                                                                case 116:
                                                                    GameScreen.getInstance();
                                                                    GameScreen.sendPairRequest(12,
                                                                            Hero.getInstance().id);
                                                                    return;
                                                                case 117:
                                                                    GameScreen.getInstance();
                                                                    key = 13;
                                                                    hero = Hero.getInstance();
                                                                    break;
                                                                case 118:
                                                                    GameScreen.getInstance();
                                                                    key = 14;
                                                                    hero = Hero.getInstance();
                                                                    break;
                                                                case 119:
                                                                    GameScreen.getInstance();
                                                                    key = 15;
                                                                    hero = Hero.getInstance();
                                                                    break;
                                                                case 120:
                                                                    GameScreen.getInstance();
                                                                    key = 16;
                                                                    hero = Hero.getInstance();
                                                                    break;
                                                                case 121:
                                                                    GameScreen.getInstance();
                                                                    key = 17;
                                                                    hero = Hero.getInstance();
                                                                    break;
                                                                // Codes 122 to 126 are rows of the upgrade menu
                                                                // pushed by openUpgradeMenu.
                                                                case 122:
                                                                    GameScreen.getInstance();
                                                                    GameScreen.sendValue(81);
                                                                    return;
                                                                case 123:
                                                                    GameScreen.getInstance();
                                                                    GameScreen.sendValue(82);
                                                                    return;
                                                                case 124:
                                                                    GameScreen.getInstance();
                                                                    GameScreen.sendValue(83);
                                                                    return;
                                                                case 125:
                                                                    GameScreen.getInstance();
                                                                    GameScreen.sendValue(84);
                                                                    return;
                                                                case 126:
                                                                    GameScreen.getInstance();
                                                                    GameScreen.sendValue(85);
                                                                    return;
                                                                case 127:
                                                                    GameScreen.getInstance();
                                                                    GameScreen.sendValue(30);
                                                                    return;
                                                                default:
                                                                    switch (action) {
                                                                        case 200:
                                                                            // Pushed onto the game screen rather than onto
                                                                            // content.
                                                                            menu = new DefaultInventoryScreen(GameScreen.getInstance());
                                                                            GameScreen.getInstance().pushScreen(menu);
                                                                            return;
                                                                        case 201:
                                                                            // Needs rankIcon 4 and then sends value 50 with no
                                                                            // check of the hero's bag, unlike openPrompt.
                                                                            if (Hero.getInstance().rankIcon < 4) {
                                                                                GameApp.getInstance().getScreenHost()
                                                                                        .showBannerLevel(Util.format(Strings.notEnoughFormat, "4"), -1);
                                                                                return;
                                                                            } else {
                                                                                GameScreen.getInstance();
                                                                                GameScreen.sendValue(50);
                                                                                return;
                                                                            }
                                                                        case 202:
                                                                            GameScreen.getInstance();
                                                                            GameScreen.sendValue(87);
                                                                            return;
                                                                        case 203:
                                                                            GameScreen.getInstance();
                                                                            GameScreen.sendValue(90);
                                                                            return;
                                                                        case 204:
                                                                            GameScreen.getInstance();
                                                                            GameScreen.sendValue(94);
                                                                            return;
                                                                        case 205:
                                                                            GameScreen.getInstance();
                                                                            GameScreen.sendValue(95);
                                                                            return;
                                                                        case 206:
                                                                            // Goes through the same rank check as code 10.
                                                                            this.openUpgradeMenu();
                                                                            return;
                                                                        default:
                                                                            switch (action) {
                                                                                // Codes 900 to 905 open settings-style screens, show
                                                                                // a choice or change the app mode; each breaks to
                                                                                // the return below, and an unmatched code also ends
                                                                                // there.
                                                                                case 900:
                                                                                    this.content.pushScreen(new DisplaySettingsPanel(this.content));
                                                                                    break;
                                                                                case 901:
                                                                                    GameScreen.getInstance().createMenu(Strings.panelKey).widgets
                                                                                            .clear();
                                                                                    // The panel's widgets are cleared before the fade
                                                                                    // flag and screen mode 100 are set.
                                                                                    BootScreen.fadeRequested = true;
                                                                                    GameApp.getInstance().screenMode = 100;
                                                                                    break;
                                                                                case 902:
                                                                                    GameApp.getInstance().getScreenHost()
                                                                                            .showChoice(Strings.choiceText,
                                                                                                    2991,
                                                                                                    GameApp.getInstance()
                                                                                                            .getScreenHost());
                                                                                    break;
                                                                                case 903:
                                                                                    GameScreen.getInstance();
                                                                                    GameScreen.sendValue(56);
                                                                                    break;
                                                                                case 904:
                                                                                    this.content.pushScreen(new NameInputScreen(this.content));
                                                                                    break;
                                                                                case 905:
                                                                                    this.content.pushScreen(new SettingsScreen(this.content));
                                                                            }

                                                                            return;
                                                                    }
                                                            }
                                                    }

                                                    // Shared send for codes 115 and 117 to 121: code
                                                    // 118, for example, arrives here with key 14 and the
                                                    // hero's own id.
                                                    GameScreen.sendPairRequest(key, hero.id);
                                                    return;
                                            }
                                    }
                            }

                            // Reached only from a failed rank check in cases 0 to 2; the banner
                            // text embeds the required rank.
                            menuHost.showBannerLevel(warning, -1);
                            return;
                        } catch (Exception e) {
                            // An exception in any action, such as a missing target, is logged here
                            // and the tick ends; returnToMenu has already run.
                            Util.logError();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Util.logError();
        }

    }

    /**
     * Keys are ignored; rows are chosen only through the list area added in buildAreas, and the
     * menu closes through the back button.
     */
    @Override
    public final void handleKey(int keyCode) {
    }

    /**
     * No events are handled here; the back button and the list are answered through
     * onAreaSelected.
     */
    @Override
    public final void dispatchEvent(int eventId, Object data, Panel2 source) {
    }

    /**
     * Draws the frame first, then, unless the screen is pending, the title lines, the list and its
     * rows, and paintOrigin last.
     */
    @Override
    public final void paint(CanvasRenderer g) {
        this.updateAndDraw(g, this.posX, this.posY, this.width, this.height, "", (byte) 2, false);

        if (!this.isPending()) {
            for (int i = 0; i < this.textLines.size(); ++i) {
                // Title lines start 10 px below getRowHeight() and sit 14 px apart, matching the
                // 14 px per line that setup moved the list's top down by.
                FontSet.drawTextCount(FontSet.first, g, (String) this.textLines.elementAt(i), 10, this.getRowHeight() + 10 + i * 14, 0, -1, -16777216);
            }

            // The rows below are positioned from row times cellSize, with no offset added for the
            // list's own top.
            this.renderTo(g, this.list);

            for (int i = 0; i < this.commands.length; ++i) {
                // Only rows the list reports as visible are drawn.
                if (this.list.isIndexVisible(i)) {
                    if (i == this.list.hoverIndex) {
                        // The hovered row's highlight starts 20 px in and spans the list width
                        // less 25 px, one cell high.
                        PixmapUtils.drawScaledGlyph(g, -7, 0, 20, i * this.list.cellSize, this.list.width - 25, this.list.cellSize);
                    }

                    // Only the first comma piece is drawn, so submenu items stay hidden and a
                    // ':-chat' key is passed to the font as stored. With a 17 px cell, row 3 is
                    // drawn at x 0 and y 58, or at x 1 and y 59 while pressed.
                    String[] parts = Util.split(this.commands[i], ",");

                    if (i == this.list.touchIndex) {
                        FontSet.drawTextCount(FontSet.first, g, parts[0], 1, i * this.list.cellSize + 8, 0, -1, -16777216);
                    } else {
                        FontSet.drawTextCount(FontSet.first, g, parts[0], 0, i * this.list.cellSize + 7, 0, -1, -16777216);
                    }
                }
            }

            this.paintOrigin(g);
        }
    }

    @Override
    public final void onAreaSelected(Bounds bounds, int px, int py) {
        // Area ids come from addButton in setup and from buildAreas.
        switch (bounds.type) {
            case 1000:
                this.returnToMenu();
                break;

            // The list area: a hovered row schedules the action three updates later rather than
            // running it at once; with no hovered row nothing happens.
            case 1001:
                if (bounds.owner.hoverIndex >= 0) {
                    this.delay = 3;
                }
        }

    }

    /**
     * Keeps the entries from the base class and appends the list's area with id 1001, which
     * onAreaSelected turns into a scheduled action.
     */
    @Override
    public final Vector buildAreas() {
        Vector entries = super.buildAreas();
        entries.addElement(this.list.createEntry(1001, this));
        return entries;
    }
}
