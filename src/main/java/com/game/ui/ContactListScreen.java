/*
 * Builds a three-tab contact list on page 0 of a SaveLoadScreen. Tab 0 shows the slots of
 * GameScreen's inventory, tab 1 shows the Inventory groups held in entries, and tab 2 shows
 * members, which is the local Hero followed by GameScreen's players. tabBar2.model.flags holds the
 * active tab and picks the matching ScrollArea in lists. Tapping a row builds a popup of
 * MenuOption ids, and the chosen id comes back through dispatchEvent with the row index in
 * Definition.kind, where it becomes a GameScreen call or a packet carrying the row's name. Each
 * ScrollArea is built with the data size of that moment, so refreshSlots must run again after
 * entries, players or the inventory change.
 */
package com.game.ui;

import com.app.ui.Button;
import com.app.ui.Checkbox;
import com.app.graphics.CanvasRenderer;
import com.g.entity.Bounds;
import com.g.entity.Definition;
import com.g.entity.Goods;
import com.g.entity.Hero;
import com.g.entity.Inventory;
import com.g.entity.ScrollArea;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.game.screen.GameScreen;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.Packet;
import com.game.text.TileCache;
import com.elrarel.keyboard.PixmapUtils;

import java.util.Vector;

/**
 * Screen whose first page has three tabs. tabBar2.model.flags is the active tab and picks
 * both the ScrollArea in lists and the data shown: 0 is the GameScreen inventory slots, 1 is
 * entries, 2 is members.
 */
public final class ContactListScreen extends SaveLoadScreen {
    /**
     * Attached to tab 0. refreshSlots sets its label, and its tap (area type 101) either moves to
     * the last page or sends packet 41.
     */
    private Button okButton; // 101
    /**
     * Attached to tab 0 and placed 108 px in from the right edge, so it sits left of okButton. Its
     * label switches between a singular and a plural form in refreshSlots.
     */
    private Button actionButton; // 102
    /**
     * Checkbox whose state initServerList copies from the inventory's locked flag. A tap (event
     * 104) sends packet 42 without changing anything locally.
     */
    private Checkbox leftButton; // 104
    /**
     * Starts toggled from GameScreen.isHost. Event 105 writes its state back to that flag.
     */
    private Checkbox toggleButton; // 105
    /**
     * While false, paint draws its own frame and header instead of the parent's page, and
     * buildAreas drops the parent's first area. It is set true by update when the inventory is
     * non-empty, and by every action that jumps to the last page.
     */
    private boolean loaded;
    /**
     * Set only by the refresh button (area 103). refreshSlots reads it to decide on the empty-list
     * banner and then clears it.
     */
    private boolean exitPending;
    /**
     * Read by index in drawEntries, entryAt and the tab 1 menu. lists[1] captures its size only
     * when initLocalList runs, so rows beyond a later, shorter size throw and are skipped by the
     * catch blocks.
     */
    public Vector entries = new Vector(); // Inventory elements
    /**
     * Rebuilt from scratch by initMemberList, always with the local Hero at index 0. The member
     * menu therefore offers nothing for row 0.
     */
    private Vector members = new Vector(); // Hero elements
    private String[] labels = Strings.tabLabels;
    /**
     * Static, so the last tab picked on the tab bar survives into new instances of this screen.
     * selectTab restores it.
     */
    private static int selectedIndex;
    private TabBar tabBar2;
    /**
     * One list per tab, indexed by tabBar2.model.flags. All three are created by the init methods
     * and replaced on every refreshSlots.
     */
    private ScrollArea[] lists;
    
    /**
     * Order matters here: tabBar2 must exist before items are added to it, and leftButton must
     * exist before initServerList sets its toggle. The null check in selectTab covers any
     * selectTab call made before tabBar2 is assigned.
     */
    public ContactListScreen(ScreenHost host) {
        super(host, 5, Strings.screenTitle);
        super.content = host;
        super.ready = false;
        super.positionPage(300, 220);
        tabBar2 = new TabBar(new Definition(1001, labels), 4, super.getRowHeight(), super.width - 8, 23, 66, this);
        // okButton and the refresh button get the same position. They go to different tabs (0 and
        // 1) through addItem below.
        okButton = addButton(super.width - 8 - 51, super.height - 28, Strings.infoLabels[2], this, 101, 15);
        okButton.setSize(54, 20);
        actionButton = addButton(super.width - 8 - 108, super.height - 28, Strings.actionLabel, this, 102, 15);
        actionButton.setSize(54, 20);
        leftButton = addLabel(9, super.height - 28, Strings.lockLabel, this, 104);
        toggleButton = addLabel(79, super.height - 28, Strings.hostLabel, this, 105);
        toggleButton.setToggled(GameScreen.getInstance().isHost);
        Button extraButton = addButton(super.width - 8 - 51, super.height - 28, Strings.refreshLabel, this, 103, 15);
        extraButton.setSize(54, 20);
        tabBar2.addItem(okButton, 0);
        tabBar2.addItem(actionButton, 0);
        tabBar2.addItem(leftButton, 0);
        tabBar2.addItem(toggleButton, 0);
        tabBar2.addItem(extraButton, 1);
        // The array must exist before the three init calls fill indexes 0, 1 and 2. refreshSlots
        // then rebuilds all of them again and sets the button labels.
        lists = new ScrollArea[3];
        initServerList();
        initLocalList();
        initMemberList();
        tabBar2.setItems(getItems(0));
        selectTab(0);
        refreshSlots();
        // Sends packet opcode 43 with no payload as soon as the screen is built.
        new Packet((byte) 43).send();
    }

    /**
     * On tab 1, returns the first slot of the Inventory at that index in entries. On any other
     * tab, returns the slot at that index of GameScreen's inventory. A negative index returns
     * null, so a caller's following .name access throws and ends up in that caller's catch block.
     */
    private Goods entryAt(int index) {
        if (index >= 0) {
            return (Goods) (tabBar2.model.flags == 1
                    ? ((Inventory) entries.elementAt(index)).slots.firstElement()
                    : GameScreen.getInstance().inventory.slots.elementAt(index));
        } else {
            return null;
        }
    }

    /**
     * Draws every visible row of the active list using the data in entries. Rows are laid out at
     * cellSize * i. For example, row 2 puts its name at 2 * cellSize + 10, its price 10 px lower
     * and its class 20 px lower, all starting at x 46. Any exception inside a row, such as a stale
     * count, skips only that row.
     */
    private void drawEntries(CanvasRenderer canvas) {
        for (int i = 0; i < lists[tabBar2.model.flags].count; i++) {
            if (lists[tabBar2.model.flags].isIndexVisible(i)) {
                try {
                    // The hovered row gets a 38 px fill inset by 1 px inside its 40 px panel, and
                    // later its text colour changes too.
                    if (i == lists[tabBar2.model.flags].hoverIndex) {
                        canvas.setSolidColor(-3640790);
                        canvas.scissorFill(1, lists[tabBar2.model.flags].cellSize * i + 1,
                                lists[tabBar2.model.flags].width - 2, 38);
                    }
                    Inventory inventory = (Inventory) entries.elementAt(i);
                    Goods item = (Goods) inventory.slots.firstElement();
                    drawPanel(canvas, 0, i * lists[tabBar2.model.flags].cellSize, lists[tabBar2.model.flags].width, 40, -13, 84, 5, 1, 1);
                    PixmapUtils.drawGlyph(canvas, item.getIcon(), 0, 10, lists[tabBar2.model.flags].cellSize * i + 5, 83);
                    int color;
                    if (i == lists[tabBar2.model.flags].hoverIndex) {
                        color = -2560;
                    } else {
                        color = -1;
                    }
                    int yPos;
                    int xPos = 46;
                    yPos = lists[tabBar2.model.flags].cellSize * i + 10;
                    // A touched row's text moves down and right by one pixel, unless the row's
                    // name equals the local hero's name.
                    if (i == lists[tabBar2.model.flags].touchIndex && !item.name.equals(Hero.getInstance().name)) {
                        xPos++; // Nur +1 hinzufügen
                        yPos++; // Nur +1 hinzufügen
                    }
                    FontSet.drawText(FontSet.first, canvas, Strings.infoLabels[3] + " " + item.name, xPos, yPos, 0, color);
                    if (inventory.marked) {
                        // A marked group draws effect 44 to the right of its label. The x position
                        // is xPos + 4 plus the value FontSet.pageCountFor returns for the label
                        // text.
                        TileCache.drawEffect(canvas, 44, 0, FontSet.pageCountFor(FontSet.first, Strings.infoLabels[3] + " " + item.name) + (xPos + 4),
                                yPos - 4, 0);
                    }
                    FontSet.drawText(FontSet.first, canvas, Strings.infoLabels[5] + " " + (int) item.price, xPos, yPos + 10, 0, color);
                    FontSet.drawText(FontSet.first, canvas, Strings.infoLabels[4] + " " + GameApp.getInstance().classes[item.typeIndex].name, xPos, yPos + 20, 0, color);
                    // A full group shows the full tag in -65536. Otherwise it shows the open
                    // parenthesis, the member count and the count suffix.
                    if (inventory.isFull()) {
                        FontSet.drawText(FontSet.first, canvas, Strings.fullTag, super.width - 8 - 20, lists[tabBar2.model.flags].cellSize * i + 20, 1, -65536);
                    } else {
                        FontSet.drawText(FontSet.first, canvas, "(" + inventory.count + Strings.countSuffix, super.width - 8 - 20, lists[tabBar2.model.flags].cellSize * i + 20, 1, -1);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Same row layout as drawEntries, but for Hero objects, with the avatar from baseFrame and the
     * level in place of a price. Here the try wraps the whole loop, so one failing row stops all
     * rows after it from being drawn.
     */
    private void drawMembers(CanvasRenderer canvas) {
        try {
            for (int i = 0; i < lists[tabBar2.model.flags].count; i++) {
                if (lists[tabBar2.model.flags].isIndexVisible(i)) {
                    if (i == lists[tabBar2.model.flags].hoverIndex) {
                        canvas.setSolidColor(-3640790);
                        canvas.scissorFill(1, lists[tabBar2.model.flags].cellSize * i + 1, lists[tabBar2.model.flags].width - 2, 38);
                    }
                    Hero member = (Hero) members.get(i);
                    drawPanel(canvas, 0, i * lists[tabBar2.model.flags].cellSize, lists[tabBar2.model.flags].width, 40, -13, 84, 5, 1, 1);
                    PixmapUtils.drawGlyph(canvas, GameApp.getInstance().avatars[member.baseFrame].imageId, 0, 10, lists[tabBar2.model.flags].cellSize * i + 5, 83);
                    int color;
                    if (i == lists[tabBar2.model.flags].hoverIndex) {
                        color = -2560;
                    } else {
                        color = -1;
                    }
                    int yPos;
                    int xPos = 46;
                    yPos = lists[tabBar2.model.flags].cellSize * i + 10;
                    if (i == lists[tabBar2.model.flags].touchIndex && !member.name.equals(Hero.getInstance().name)) {
                        xPos++; // Nur +1 hinzufügen
                        yPos++; // Nur +1 hinzufügen
                    }
                    FontSet.drawText(FontSet.first, canvas, Strings.infoLabels[3] + " " + member.name, xPos, yPos, 0, color);
                    FontSet.drawText(FontSet.first, canvas, Strings.infoLabels[5] + " " + member.getLevel(), xPos, yPos + 10, 0, color);
                    FontSet.drawText(FontSet.first, canvas, Strings.infoLabels[4] + " " + GameApp.getInstance().classes[member.actionType].name, xPos, yPos + 20, 0, color);
                }
            }
        } catch (Exception ignored) {
        }
    }
 
    /**
     * GameScreen's inventory must be non-null when this runs, because its slot count and locked
     * flag are read directly. The lock checkbox is resynced on every rebuild.
     */
    private void initServerList() {
        lists[0] = new ScrollArea((byte) 1, 8, super.getRowHeight() + 30, super.width - 18, 126, 42, GameScreen.getInstance().inventory.slots.size());
        leftButton.setToggled(GameScreen.getInstance().inventory.locked);
    }

    private void initLocalList() {
        lists[1] = new ScrollArea((byte) 1, 8, super.getRowHeight() + 30, super.width - 18, 126, 42, entries.size());
    }

    /**
     * Clearing first keeps repeated refreshes from piling up duplicate heroes. Its width
     * super.width - 8 - 10 matches the super.width - 18 used by the other two lists.
     */
    private void initMemberList() {
        members.clear();
        members.add(Hero.getInstance());
        members.addAll(GameScreen.getInstance().players);
        lists[2] = new ScrollArea((byte) 1, 8, super.getRowHeight() + 30, super.width - 8 - 10, 126, 42, members.size());
    }

    /**
     * Only tab 1 asks the server for fresh data. Tabs 0 and 2 are drawn from state GameScreen
     * already holds.
     */
    private void refreshSelection() {
        if (tabBar2 != null && tabBar2.model.flags == 1) {
            requestRefresh();
        }
    }

    /**
     * Sends packet opcode 45 with no payload. A failed send is logged and swallowed, so callers go
     * on as if it was sent.
     */
    private static void requestRefresh() {
        try {
            new Packet((byte) 45).send();
        } catch (Exception ignored) {
            Util.logError();
        }
    }


    /**
     * Runs only while page 0 is shown. It steps every list, not just the active one.
     */
    @Override
    public final void update() {
        super.update();
        if (super.getSelectedIndex() == 0) {
            tabBar2.update();
            for (int i = 0; i < lists.length; i++) {
                lists[i].updatePosition();
            }
            // A non-empty inventory marks the screen loaded. If that inventory is also open, both
            // checkboxes lose focus. A null or empty inventory gives them focus. A non-empty
            // inventory that is not open leaves their focus as it was.
            if (GameScreen.getInstance().inventory != null && !GameScreen.getInstance().inventory.isEmpty()) {
                loaded = true;
                if (GameScreen.getInstance().inventory.isOpen()) {
                    leftButton.focused = false;
                    toggleButton.focused = false;
                    return;
                }
            } else {
                leftButton.focused = true;
                toggleButton.focused = true;
            }
        }
    }

    /**
     * The empty override means key codes do nothing on this screen, and super.handleKey is not
     * called.
     */
    @Override
    public final void handleKey(int keyCode) {
    }

    /**
     * The parent handles each event first, and this code acts only on page 0. Ids 51 to 57 and
     * 2009 come from the tab 0 and tab 1 row menus and resolve the row through entryAt. Ids 2002
     * to 2008 come from the tab 2 menu and index members directly. In every case, Definition.kind
     * is the row index stored by onAreaSelected.
     */
    @Override
    public final void dispatchEvent(int eventType, Object data, Panel2 source) {
        super.dispatchEvent(eventType, data, source);
        if (super.getSelectedIndex() == 0) {
            switch (eventType) {
                case 51:
                    Definition definition = (Definition) data;
                    try {
                        Goods item = entryAt(definition.kind);
                        GameScreen.getInstance();
                        GameScreen.sendRequest(item.name);
                        return;
                    } catch (Exception ignored) {
                        Util.logError();
                        return;
                    }
                case 52:
                    definition = (Definition) data;
                    try {
                        Goods item = entryAt(definition.kind);
                        GameScreen.getInstance();
                        GameScreen.sendChat(item.name);
                        return;
                    } catch (Exception ignored) {
                        Util.logError();
                        return;
                    }
                // Besides starting the whisper, this marks the screen loaded, clears the selection
                // and jumps to the last page, with this screen passed as the whisper's owner.
                case 53:
                    definition = (Definition) data;
                    try {
                        loaded = true;
                        super.clearSelection();
                        super.selectTab(super.getLastIndex());
                        Goods item = entryAt(definition.kind);
                        GameScreen.getInstance().startWhisper(item.name, this);
                        return;
                    } catch (Exception ignored) {
                        Util.logError();
                        return;
                    }
                case 54:
                    definition = (Definition) data;
                    try {
                        Goods item = entryAt(definition.kind);
                        GameScreen.getInstance();
                        GameScreen.sendText2(item.name);
                        return;
                    } catch (Exception ignored) {
                        Util.logError();
                        return;
                    }
                case 55:
                    definition = (Definition) data;
                    try {
                        Goods item = entryAt(definition.kind);
                        GameScreen.getInstance();
                        GameScreen.sendTextCommand(item.name);
                        return;
                    } catch (Exception ignored) {
                        Util.logError();
                        return;
                    }
                // Sends packet opcode 46 carrying the row's name. Case 57 below does the same with
                // opcode 47.
                case 56:
                    definition = (Definition) data;
                    try {
                        Goods item = entryAt(definition.kind);
                        Packet packet = new Packet((byte) 46);
                        packet.writeString(item.name);
                        packet.send();
                        return;
                    } catch (Exception ignored) {
                        Util.logError();
                        return;
                    }
                case 57:
                    definition = (Definition) data;
                    try {
                        Goods item = entryAt(definition.kind);
                        Packet packet = new Packet((byte) 47);
                        packet.writeString(item.name);
                        packet.send();
                        return;
                    } catch (Exception ignored) {
                        Util.logError();
                        return;
                    }
                // GameScreen.isHost ends up equal to the checkbox's current state.
                case 105:
                    toggleButton.setToggled(toggleButton.isToggled());
                    GameScreen.getInstance().isHost = toggleButton.isToggled();
                return;
                case 104:                    
                    try {
                        new Packet((byte) 42).send();
                        return;
                    } catch (Exception ignored2) {
                        Util.logError();
                        return;
                    }
                default:
                    switch (eventType) {
                        // In 2002, 2003 and 2004 the member lookup sits before the try, so only
                        // the send is guarded. In 2007 and 2008 nothing is guarded.
                        case 2002:
                            definition = (Definition) data;
                            Hero foundMember = (Hero) members.get(definition.kind);
                            try {
                                GameScreen.getInstance();
                                GameScreen.sendChat(foundMember.name);
                                return;
                            } catch (Exception ignored) {
                                Util.logError();
                                return;
                            }
                        case 2003:
                            definition = (Definition) data;
                            foundMember = (Hero) members.get(definition.kind);
                            try {
                                loaded = true;
                                super.clearSelection();
                                super.selectTab(super.getLastIndex());
                                GameScreen.getInstance().startWhisper(foundMember.name, this);
                                return;
                            } catch (Exception ignored) {
                                Util.logError();
                                return;
                            }
                        case 2004:
                            definition = (Definition) data;
                            foundMember = (Hero) members.get(definition.kind);
                            try {
                                GameScreen.getInstance();
                                GameScreen.sendText2(foundMember.name);
                                return;
                            } catch (Exception ignored) {
                                Util.logError();
                                return;
                            }
                        case 2005:
                            definition = (Definition) data;
                            try {
                                foundMember = (Hero) members.elementAt(definition.kind);
                                GameScreen.getInstance();
                                GameScreen.sendPing(foundMember.name);
                                return;
                            } catch (Exception ignored) {
                                Util.logError();
                                return;
                            }
                        case 2006:
                            definition = (Definition) data;
                            try {
                                foundMember = (Hero) members.elementAt(definition.kind);
                                GameScreen.getInstance();
                                GameScreen.sendRequest(foundMember.name);
                                return;
                            } catch (Exception ignored) {
                                Util.logError();
                                return;
                            }
                        case 2007:
                            definition = (Definition) data;
                            foundMember = (Hero) members.elementAt(definition.kind);
                            GameScreen.getInstance();
                            GameScreen.sendName(foundMember.name);
                            return;
                        case 2008:
                            definition = (Definition) data;
                            foundMember = (Hero) members.elementAt(definition.kind);
                            GameScreen.getInstance();
                            GameScreen.sendStringRequest(foundMember.name);
                            return;
                        case 2009:
                            definition = (Definition) data;
                            try {
                                Goods item = entryAt(definition.kind);
                                GameScreen.getInstance();
                                GameScreen.sendStringRequest(item.name);
                                return;
                            } catch (Exception ignored) {
                                Util.logError();
                                return;
                            }
                        default:
                            return;
                    }
            }
        }
    }

    /**
     * The canvas offset is saved first so it can be put back after the unloaded header is drawn.
     * If the page is pending, painting stops before any list is drawn.
     */
    @Override
    public final void paint(CanvasRenderer canvas) {
        int originalX = canvas.getOffsetX();
        int originalY = canvas.getOffsetY();
        if (loaded) {
            super.paint(canvas);
            if (isPending()) {
                return;
            }
        } else {
            // In the unloaded state this screen draws the frame with an empty title and then
            // centres headerLabel at width / 2, 15 px down.
            updateAndDraw(canvas, super.posX, super.posY, super.width, super.height, "", (byte) 2, false);
            if (isPending()) {
                return;
            }
            applyOffset(canvas, super.posX, super.posY);
            FontSet.drawTextWithStyle(FontSet.third, canvas, Strings.headerLabel, super.width / 2, 15, 2, -2560, 0);
            applyOffset(canvas, originalX, originalY);
        }
        if (super.getSelectedIndex() == 0) {
            tabBar2.paint(canvas);
            // Moves the origin into the list area, 4 px in and rowHeight + 22 px down, so that
            // rows are drawn relative to the panel frame.
            applyOffset(canvas, super.posX + 4, super.posY + super.getRowHeight() + 22);
            drawPanelFrame(canvas, -1, 0, super.width - 8 + 1, super.height - 33 - 48, 4, 55, 56);
            renderTo(canvas, lists[tabBar2.model.flags]);
            int i;
            String strItem;
            switch (tabBar2.model.flags) {
                // Tab 0 is drawn inline with the same layout as drawEntries, but from GameScreen's
                // inventory slots, and row 0 also gets the leader tag.
                case 0:
                    Goods currentItem;
                    for (i = 0; i < lists[tabBar2.model.flags].count; i++) {
                        if (lists[tabBar2.model.flags].isIndexVisible(i)) {
                            try {
                                if (i == lists[tabBar2.model.flags].hoverIndex) {
                                    canvas.setSolidColor(-3640790);
                                    canvas.scissorFill(1, lists[tabBar2.model.flags].cellSize * i + 1, lists[tabBar2.model.flags].width - 2, 38);
                                }
                                currentItem = (Goods) GameScreen.getInstance().inventory.slots.elementAt(i);
                                drawPanel(canvas, 0, i * lists[tabBar2.model.flags].cellSize, lists[tabBar2.model.flags].width, 40, -13, 84, 5, 1, 1);
                                PixmapUtils.drawGlyph(canvas, currentItem.getIcon(), 0, 10, i * lists[tabBar2.model.flags].cellSize + 5, 83);
                                int color;
                                int yPos;
                                int xPos = 46;
                                if (i == lists[tabBar2.model.flags].hoverIndex) {
                                    color = -2560;
                                } else {
                                    color = -1;
                                }
                                yPos = i * lists[tabBar2.model.flags].cellSize + 10;
                                if (i == lists[tabBar2.model.flags].touchIndex && !currentItem.name.equals(Hero.getInstance().name)) {
                                    xPos++; // Nur +1 hinzufügen
                                    yPos++; // Nur +1 hinzufügen
                                }
                                FontSet.drawText(FontSet.first, canvas, Strings.infoLabels[3] + " " + currentItem.name, xPos, yPos, 0, color);
                                FontSet.drawText(FontSet.first, canvas, Strings.infoLabels[5] + " " + (int) currentItem.price, xPos, yPos + 10, 0, color);
                                strItem = Strings.infoLabels[4] + " " + GameApp.getInstance().classes[currentItem.typeIndex].name;
                                FontSet.drawText(FontSet.first, canvas, strItem, xPos, yPos + 20, 0, color);
                                if (i == 0) {
                                    FontSet.drawText(FontSet.first, canvas, "(" + Strings.leaderTag + ")", super.width - 8 - 20, i * lists[tabBar2.model.flags].cellSize + 20, 1, -7812062);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    break;
                case 1:
                    drawEntries(canvas);
                    break;
                case 2:
                    drawMembers(canvas);
                    break;
            }
            paintOrigin(canvas);
            // Resets the origin to the top of the page's content before drawing the footer. On tab
            // 2, the member count goes 43 px above the bottom of the page.
            applyOffset(canvas, super.posX + 4, super.posY + super.getRowHeight());
            if (tabBar2.model.flags == 2) {
                FontSet.drawText(FontSet.first, canvas, Strings.countLabel + members.size(), 10, super.height - 33 - 10, 0, -1);
            }
        }
    }

    /**
     * Runs after the parent, and only on page 0. Area 1001 is the tab bar, 1003 is a row of the
     * active list from buildAreas, and 101 to 103 are the buttons.
     */
    @Override
    public final void onAreaSelected(Bounds area, int x, int y) {
        super.onAreaSelected(area, x, y);
        if (super.getSelectedIndex() == 0) {
            int i;
            switch (area.type) {
                case 1001:
                    if (area.owner.hoverIndex >= 0) {
                        // The tab is stored in the static field before it is selected, so
                        // selectTab can restore it later. Picking tab 1 also requests fresh data.
                        selectedIndex = area.owner.hoverIndex;
                        tabBar2.select(area.owner.hoverIndex);
                        refreshSelection();
                    }
                    return;
                case 1003:
                    if (area.owner.hoverIndex >= 0) {
                        i = area.owner.hoverIndex;
                        Vector vector = new Vector();
                        MenuOption type;
                        // On the member tab, the local hero gets no options and so no popup.
                        // Option 2005 is offered with inviteLabel only when the inventory is
                        // non-empty, open and lacks the member's name. When the inventory is null
                        // or empty, it is offered with headerLabel.
                        if (tabBar2.model.flags == 2) {
                            Hero member = (Hero) members.elementAt(i);
                                if (!member.equals(Hero.getInstance())) {
                                    if (GameScreen.getInstance().inventory != null
                                        && !GameScreen.getInstance().inventory.isEmpty()) {
                                    if (GameScreen.getInstance().inventory.isOpen()) {
                                        if (!GameScreen.getInstance().inventory.contains(member.name)) {
                                            type = new MenuOption(2005, Strings.inviteLabel);
                                            vector.addElement(type);
                                        }
                                    }
                                } else {
                                    type = new MenuOption(2005, Strings.headerLabel);
                                    vector.addElement(type);
                                }
                                vector.addElement(new MenuOption(2006, Strings.requestLabel));
                                vector.addElement(new MenuOption(2002, Strings.chatLabel));
                                vector.addElement(new MenuOption(2003, Strings.whisperLabel));
                                vector.addElement(new MenuOption(2004, Strings.messageLabel));
                                vector.addElement(new MenuOption(2007, Strings.nameLabel));
                                type = new MenuOption(2008, Strings.moreLabel);
                                vector.addElement(type);
                            }

                        } else {
                            // For tabs 0 and 1, a row whose name matches the local hero gets no
                            // options. Options 56 and 57 need tab 0 with an open inventory. Option
                            // 51 is added only when GameScreen.hasAchievement is false for the
                            // name.
                            Goods currentItem = entryAt(i);
                            if (!currentItem.name.equals(Hero.getInstance().name)) {
                                if (tabBar2.model.flags == 0
                                        && GameScreen.getInstance().inventory != null
                                        && GameScreen.getInstance().inventory.isOpen()) {
                                    vector.addElement(new MenuOption(56, Strings.leaderOptionLabel));
                                    vector.addElement(new MenuOption(57, Strings.secondLeaderOptionLabel));
                                }
                                if (!GameScreen.getInstance().hasAchievement(currentItem.name)) {
                                    vector.addElement(new MenuOption(51, Strings.addFriendLabel));
                                }
                                vector.addElement(new MenuOption(52, Strings.chatLabel));
                                vector.addElement(new MenuOption(53, Strings.whisperLabel));
                                vector.addElement(new MenuOption(54, Strings.messageLabel));
                                vector.addElement(new MenuOption(2009, Strings.moreLabel));
                                // Option 55 needs tab 1, no inventory or an empty one, and a group
                                // that is neither full nor marked.
                                if (tabBar2.model.flags == 1) {
                                    Inventory inventory;
                                    if (GameScreen.getInstance().inventory == null || GameScreen.getInstance().inventory.isEmpty()) {
                                        inventory = (Inventory) entries.elementAt(i);
                                        if (!inventory.isFull() && !inventory.marked) {
                                            type = new MenuOption(55, Strings.joinLabel);
                                            vector.addElement(type);
                                        }
                                    }
                                }
                            }
                        }
                        // An empty vector opens no popup. Otherwise labels and ids are copied into
                        // parallel arrays, which shadow the labels field, and each id is cast to
                        // short. The Definition carries row i, and dispatchEvent reads it back as
                        // kind.
                        if (vector.size() > 0) {
                            String[] labels = new String[vector.size()];
                            short[] ids = new short[vector.size()];
                            for (int k = 0; k < vector.size(); k++) {
                                MenuOption menuOption = (MenuOption) vector.elementAt(k);
                                labels[k] = menuOption.label;
                                ids[k] = (short) menuOption.id;
                            }
                            super.selected = super.placeIcon(this, x + 25, y, new Definition(i, ids, labels));
                        }
                    }
                    return;
                default:
                    switch (area.type) {
                        // With a non-empty inventory, this marks the screen loaded, moves to the
                        // last page and sets the level toggle to 5 and the slot selector to 3
                        // before syncing. Otherwise it sends packet opcode 41.
                        case 101:
                            if (GameScreen.getInstance().inventory != null
                                    && !GameScreen.getInstance().inventory.isEmpty()) {
                                loaded = true;
                                super.clearSelection();
                                super.selectTab(super.getLastIndex());
                                super.levelToggle.model.flags = 5;
                                super.slotSelector.model.flags = 3;
                                super.syncSelection();
                            } else {
                                try {
                                    new Packet((byte) 41).send();
                                } catch (Exception ignored2) {
                                    Util.logError();
                                }
                            }
                            return;
                        case 102:
                            try {
                                // Sends packet opcode 44 with no payload.
                                new Packet((byte) 44).send();
                            } catch (Exception ignored3) {
                                Util.logError();
                            }
                            return;
                        case 103:
                            // Sends the same refresh packet as a tab 1 selection, but first sets
                            // the flag, so the next refreshSlots shows a banner if entries is
                            // still empty.
                            exitPending = true;
                            requestRefresh();
                            return;
                        default:
                            return;
                    }
            }
        }
    }
 
    /**
     * When loaded is false, the parent's first area is removed, so the parent's vector must hold
     * at least one element then. Page 0 adds the tab bar and the active list's rows as type 1003,
     * the type onAreaSelected turns into a menu.
     */
    @Override
    public final Vector buildAreas() {
        Vector vector = super.buildAreas();
        if (!loaded) {
            vector.removeElementAt(0);
        }
        if (super.getSelectedIndex() == 0) {
            vector.addElement(tabBar2.getBounds());
            vector.addElement(lists[tabBar2.model.flags].createEntry(1003, this));
        }
        return vector;
    }

    /**
     * The parent switches pages first. Returning to page 0 restores the stored tab and refreshes
     * tab 1. Reaching the last page sets the slot selector to 3 and syncs it.
     */
    @Override
    public final void selectTab(int tab) {
        super.selectTab(tab);
        if (tabBar2 != null) {
            if (super.getSelectedIndex() == 0) {
                tabBar2.select(selectedIndex);
                refreshSelection();
            } else if (super.getSelectedIndex() == super.getLastIndex()) {
                this.slotSelector.model.flags = 3;
                super.syncSelection();
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    /**
     * Rebuilds all three lists from the current data, so the counts match entries, players and the
     * inventory again.
     */
    public final void refreshSlots() {
        initServerList();
        initLocalList();
        initMemberList();
        // A null inventory counts as empty. With exactly one slot, the action button uses the
        // singular label.
        boolean inventoryEmpty = (GameScreen.getInstance().inventory == null || GameScreen.getInstance().inventory.isEmpty());
        if (!inventoryEmpty) {
            actionButton.label = GameScreen.getInstance().inventory.slots.size() == 1 ? Strings.singleActionLabel : Strings.actionLabel;
            actionButton.setFocused(false);
            okButton.label = Strings.joinedOkLabel;
        } else {
            actionButton.setFocused(true);
            okButton.label = Strings.okLabel;
        }
        // The banner appears only for a refresh started by the button (area 103) that leaves
        // entries empty. The flag is cleared either way, so later rebuilds stay silent.
        if (exitPending && entries.size() == 0) {
            content.showBannerLevel(Strings.emptyListMessage, -1);
        }
        exitPending = false;
    }
}
