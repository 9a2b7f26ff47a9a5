/*
 * Shows a three-tab social list inside a page of the SaveLoadScreen base, and draws and handles it
 * only while the base's selected page index is 0: friends (tab 0), enemies (tab 1) and the local
 * hero plus nearby players (tab 2). The constructor builds the tab bar, filter checkboxes and
 * buttons, then refreshSlots and rebuildEnemies copy GameScreen's friends and alerts lists into
 * per-tab vectors, optionally filtered and sorted, each with its own scroll area and a checkbox
 * per entry. The active tab number, read from tabs.model.flags, picks the vector, scroll area and
 * checkbox array that every other method works on, and syncItems points currentItems at that tab's
 * vector. buildAreas turns visible rows and checkboxes into hit areas, onAreaSelected answers them
 * with a toggle or a context menu, and dispatchEvent turns the chosen menu code into a packet or a
 * GameScreen call carrying the row's name.
 */
package com.game.ui;

import com.app.ui.Button;
import com.app.ui.Checkbox;
import com.g.entity.Achievement;
import com.g.entity.Bounds;
import com.g.entity.Definition;
import com.g.entity.Hero;
import com.g.entity.MirrorScrollArea;
import com.g.entity.Reward;
import com.g.entity.ScrollArea;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.app.graphics.CanvasRenderer;
import com.game.screen.GameScreen;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.game.text.Canvas;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.Packet;
import com.game.text.TileCache;
import com.elrarel.keyboard.PixmapUtils;

import java.util.Collections;
import java.util.Vector;

public final class FriendsScreen
extends SaveLoadScreen {
    /**
     * Tab the user last picked in the tab bar; it is static, so it outlives this screen, and
     * selectTab reselects it whenever page 0 is shown.
     */
    private static int lastClicked;
    private String[] labels = Strings.friendTabs;
    /**
     * Friend entries after the optional filter and the name sort; element i is drawn as row i of
     * tab 0.
     */
    private Vector friendItems = new Vector();
    /**
     * Enemy entries after the optional filter and the name sort; element i is drawn as row i of
     * tab 1.
     */
    private Vector enemyItems = new Vector();
    /**
     * Tab 2 list: the local hero at index 0, then the GameScreen players as they were when this
     * screen was built; it is never refreshed afterwards.
     */
    private Vector ownedHeroes = new Vector();
    private TabBar tabs;
    private Checkbox friendFilter;
    private Checkbox enemyFilter;
    /**
     * One checkbox per source entry for tabs 0 and 1, indexed [tab][row]; slot 2 stays null
     * because tab 2 has no checkboxes.
     */
    private Checkbox[][] rowButtons;
    /**
     * Hit boxes that mirror the checkboxes of tabs 0 and 1; buildAreas moves each one over its
     * checkbox and registers it as area type 8000 plus the row.
     */
    private ScrollArea[][] rowHitBoxes;
    /**
     * One scroll area per tab, indexed by the tab number.
     */
    private ScrollArea[] listViews;
    /**
     * Vector of the active tab, set by syncItems; paint and the row menu read rows from it.
     */
    private Vector currentItems;
    /**
     * While false, paint draws its own frame and title and buildAreas drops the base's first area;
     * whisper (code 2003) switches it to true for good.
     */
    private boolean showTitle;
    /**
     * Row pitch for tabs 0 and 1, set to 21 by both rebuild methods; with 6 visible rows the list
     * is 126 pixels tall.
     */
    private int rowHeight;

    public FriendsScreen(ScreenHost scm, int n) {
        super(scm, 0, Strings.friendsTitle);
        this.content = scm;
        this.ready = false;
        this.positionPage(300, 220);
        // Area id 1001 is the one onAreaSelected treats as a tab click.
        this.tabs = new TabBar(new Definition(1001, this.labels), 4, this.getRowHeight(), this.width - 8, 23, 66, this);
        // Friend filter checkbox; it must exist before refreshSlots runs, because refreshSlots
        // reads its state.
        this.friendFilter = this.createOption(34, this.getRowHeight() + (this.height - 33) - 20, Strings.filterOption, 100);
        // Action 1004 runs applyChecked; the button is registered with tabs 0 and 1 only, so it is
        // never offered on tab 2, which has no checkboxes.
        Button button = this.addButton(this.width - 75, this.getRowHeight() + (this.height - 33) - 23, Strings.deleteSelected, this, 1004, 7);
        button.setSize(60, 20);
        this.tabs.addItem(button, 0);
        this.tabs.addItem(button, 1);
        // Filter state is restored from a flag keyed by a prefix plus the account name, so each
        // account keeps its own setting; refreshSlots writes it back.
        this.friendFilter.setToggled(Canvas.getFlag("friend" + Hero.getInstance().accountName));
        this.tabs.addItem(this.friendFilter, 0);
        this.enemyFilter = this.createOption(9, this.getRowHeight() + (this.height - 33) - 20, Strings.filterOption, 100);
        // Same per-account restore for the enemy filter, under its own prefix; rebuildEnemies
        // saves it.
        this.enemyFilter.setToggled(Canvas.getFlag("enermy" + Hero.getInstance().accountName));
        this.tabs.addItem(this.enemyFilter, 1);
        // Action 1002 opens AddFriendScreen and belongs to the friends tab only.
        Button acceptButton = this.addButton(9, this.getRowHeight() + (this.height - 33) - 22, "", this, 1002, 65);
        this.tabs.addItem(acceptButton, 0);
        // The outer arrays are allocated here and filled by the two rebuild methods, which store
        // into them and into listViews, so this must happen before those calls.
        this.rowButtons = new Checkbox[2][];
        this.rowHitBoxes = new ScrollArea[2][];
        this.listViews = new ScrollArea[3];
        this.refreshSlots();
        this.rebuildEnemies();
        // Builds the tab 2 list, with the local hero first, so onAreaSelected can recognise that
        // row and give it no menu.
        this.ownedHeroes.clear();
        this.ownedHeroes.add(Hero.getInstance());
        this.ownedHeroes.addAll(GameScreen.getInstance().players);
        // Tab 2 rows are 42 pixels, so the 126-pixel view shows three heroes at a time.
        this.listViews[2] = new ScrollArea((byte)1, 8, this.getRowHeight() + 30, this.width - 8 - 10, 126, 42, this.ownedHeroes.size());
        // selectTab reselects lastClicked and runs syncItems, so currentItems is set before the
        // first paint.
        this.tabs.setItems(this.getItems(0));
        this.selectTab(0);
    }

    /**
     * Returns the name of row n in the active tab; tabs 0 and 1 read currentItems, tab 2 reads
     * ownedHeroes.
     */
    private String itemName(int n) {
        try {
            if (this.tabs.model.flags == 0) {
                Achievement achievement = (Achievement)this.currentItems.elementAt(n);
                return achievement.name;
            }
            if (this.tabs.model.flags == 1) {
                Reward reward = (Reward)this.currentItems.elementAt(n);
                return reward.name;
            }
            if (this.tabs.model.flags == 2) {
                Hero hero = (Hero)this.ownedHeroes.elementAt(n);
                return hero.name;
            }
        }
        catch (Exception exception) {
            // A bad index or a wrong element type is only logged, and the method then returns "",
            // the same value an unknown tab gives, so callers still send a request with an empty
            // name.
            Util.logError();
        }
        return "";
    }

    /**
     * Sends one request per checked row of the active tab, using the same packet types as code
     * 2001 in dispatchEvent: one type for friends, another for enemies. For example, with rows 0
     * and 2 checked, two packets go out, named by itemName(0) and itemName(2), and no banner is
     * shown.
     */
    private void applyChecked() {
        int n = 0;
        // The checkbox index is used directly as the row index into currentItems; the array holds
        // one checkbox per source entry, so it can be longer than the filtered list.
        for (int i = 0; i < this.rowButtons[this.tabs.model.flags].length; ++i) {
            if (!this.rowButtons[this.tabs.model.flags][i].isToggled()) continue;
            try {
                Packet packet;
                if (this.tabs.model.flags == 0) {
                    packet = new Packet((byte)76);
                    packet.writeString(this.itemName(i));
                    packet.send();
                } else if (this.tabs.model.flags == 1) {
                    packet = new Packet((byte)-18);
                    packet.writeString(this.itemName(i));
                    packet.send();
                }
            }
            catch (Exception exception) {
                Util.logError();
            }
            // Counts every checked row, even one whose send threw, so the banner appears only when
            // nothing was checked.
            ++n;
        }
        if (n == 0) {
            GameApp.getInstance().getScreenHost().showBannerLevel(Strings.noneSelected, -65536);
        }
    }

    /**
     * Points currentItems at the vector of the active tab; it does nothing while tabs is still
     * null, and an unknown tab leaves currentItems as it was.
     */
    private void syncItems() {
        if (this.tabs != null) {
            Vector vector;
            switch (this.tabs.model.flags) {
                case 0: {
                    vector = this.friendItems;
                    break;
                }
                case 1: {
                    vector = this.enemyItems;
                    break;
                }
                case 2: {
                    // Tab 2 returns early, after the same assignment the other tabs reach below.
                    this.currentItems = this.ownedHeroes;
                    return;
                }
                default: {
                    return;
                }
            }
            this.currentItems = vector;
        }
    }

    @Override
    public final void update() {
        super.update();
        // Only page 0 animates; all three scroll areas are advanced, not just the visible one, so
        // hidden tabs keep their scroll motion.
        if (this.getSelectedIndex() == 0) {
            this.tabs.update();
            for (int i = 0; i < this.listViews.length; ++i) {
                this.listViews[i].updatePosition();
            }
        }
    }

    /**
     * Key input is ignored here; navigation is done through hit areas only.
     */
    @Override
    public final void handleKey(int n) {
    }

    /**
     * Handles the codes of the row menu built in onAreaSelected; Definition.kind carries the row
     * index that was pressed, and nothing is handled off page 0.
     */
    @Override
    public final void dispatchEvent(int n, Object object, Panel2 commandListener) {
        super.dispatchEvent(n, object, commandListener);
        if (this.getSelectedIndex() != 0) {
            return;
        }
        switch (n) {
            // Rebuilds the friend and enemy lists and their checkbox rows from GameScreen's
            // current data; this also clears all checks.
            case 100: {
                this.refreshSlots();
                this.rebuildEnemies();
                break;
            }
            case 2000: {
                // Accept request: tab 0 reads friendItems directly, tab 2 reads ownedHeroes, and
                // both send the same packet type with the name.
                Definition definition = (Definition)object;
                try {
                    if (this.tabs.model.flags == 0) {
                        Achievement achievement = (Achievement)this.friendItems.elementAt(definition.kind);
                        Packet packet = new Packet((byte)79);
                        packet.writeString(achievement.name);
                        packet.send();
                    } else if (this.tabs.model.flags == 2) {
                        Hero hero = (Hero)this.ownedHeroes.elementAt(definition.kind);
                        Packet packet = new Packet((byte)79);
                        packet.writeString(hero.name);
                        packet.send();
                    }
                }
                catch (Exception exception) {
                    Util.logError();
                }
                break;
            }
            // Remove or decline: it sends the same packet types as applyChecked, for a single row.
            case 2001: {
                Definition definition = (Definition)object;
                try {
                    if (this.tabs.model.flags == 0) {
                        Packet packet = new Packet((byte)76);
                        packet.writeString(this.itemName(definition.kind));
                        packet.send();
                    } else if (this.tabs.model.flags == 1) {
                        Packet packet = new Packet((byte)-18);
                        packet.writeString(this.itemName(definition.kind));
                        packet.send();
                    }
                }
                catch (Exception exception) {
                    Util.logError();
                }
                break;
            }
            case 2002: {
                Definition definition = (Definition)object;
                try {
                    GameScreen.sendChat(this.itemName(definition.kind));
                }
                catch (Exception exception) {
                    Util.logError();
                }
                break;
            }
            // Whisper: showTitle is set before rebuildAreas so the rebuilt areas keep the base's
            // first area, then the page is reselected before GameScreen starts the whisper with
            // this screen as an argument.
            case 2003: {
                Definition definition = (Definition)object;
                try {
                    this.showTitle = true;
                    this.rebuildAreas();
                    this.selectTab(this.getLastIndex());
                    GameScreen.getInstance().startWhisper(this.itemName(definition.kind), this);
                }
                catch (Exception exception) {
                    Util.logError();
                }
                break;
            }
            case 2004: {
                Definition definition = (Definition)object;
                try {
                    GameScreen.sendText2(this.itemName(definition.kind));
                }
                catch (Exception exception) {
                    Util.logError();
                }
                break;
            }
            case 2005: {
                Definition definition = (Definition)object;
                try {
                    GameScreen.sendPing(this.itemName(definition.kind));
                }
                catch (Exception exception) {
                    Util.logError();
                }
                break;
            }
            case 2006: {
                Definition definition = (Definition)object;
                try {
                    GameScreen.sendRequest(this.itemName(definition.kind));
                }
                catch (Exception exception) {
                    Util.logError();
                }
                break;
            }
            case 2007: {
                // Unlike the other cases there is no try here; itemName already catches index and
                // cast failures itself.
                Definition definition = (Definition)object;
                GameScreen.sendName(this.itemName(definition.kind));
                break;
            }
            case 2008: {
                Definition definition = (Definition)object;
                GameScreen.sendStringRequest(this.itemName(definition.kind));
            }
        }
    }

    /**
     * Draws either the base frame (showTitle) or a plain frame with a centred title, then, on page
     * 0, the tab bar, the active list and a footer with the entry count. The offsets saved first
     * are restored after each shifted draw so later drawing starts at the caller's origin.
     */
    @Override
    public final void paint(CanvasRenderer graphics) {
        int n = graphics.getOffsetX();
        int n2 = graphics.getOffsetY();
        if (this.showTitle) {
            super.paint(graphics);
            // While the base reports a pending state, nothing past the frame is drawn.
            if (this.isPending()) {
                return;
            }
        } else {
            this.updateAndDraw(graphics, this.posX, this.posY, this.width, this.height, "", (byte)2, false);
            if (this.isPending()) {
                return;
            }
            // The title is drawn in page coordinates, centred at half the width, 15 pixels down.
            this.applyOffset(graphics, this.posX, this.posY);
            FontSet.drawTextWithStyle(FontSet.third, graphics, Strings.friendsTitle, this.width / 2, 15, 2, -2560, 0);
            this.applyOffset(graphics, n, n2);
        }
        if (this.getSelectedIndex() == 0) {
            try {
                this.tabs.paint(graphics);
                // Moves the origin to the list frame's top-left, 4 pixels in and 22 below the tab
                // row.
                this.applyOffset(graphics, this.posX + 4, this.posY + this.getRowHeight() + 22);
                this.drawPanelFrame(graphics, -1, 0, this.width - 8 + 1, this.height - 33 - 48, 4, 55, 56);
                this.renderTo(graphics, this.listViews[this.tabs.model.flags]);
                // Only rows the scroll area reports as visible are drawn; row i sits at y =
                // cellSize * i inside the list.
                for (int i = 0; i < this.listViews[this.tabs.model.flags].count; ++i) {
                    if (!this.listViews[this.tabs.model.flags].isIndexVisible(i)) continue;
                    // The hovered row of tabs 0 and 1 gets a full-width fill; tab 2 draws its own
                    // hover fill inside its case.
                    if (i == this.listViews[this.tabs.model.flags].hoverIndex && this.tabs.model.flags != 2) {
                        graphics.setSolidColor(13136426);
                        graphics.scissorFill(0, this.listViews[this.tabs.model.flags].cellSize * i, this.listViews[this.tabs.model.flags].width, this.listViews[this.tabs.model.flags].cellSize - 1);
                        graphics.scissorFill(0, this.listViews[this.tabs.model.flags].cellSize * i, this.listViews[this.tabs.model.flags].width, this.listViews[this.tabs.model.flags].cellSize - 1);
                    }
                    // Each row draws an icon, the name, and for tabs 0 and 1 its checkbox; the row
                    // is read by index from currentItems, which matches the active tab after
                    // syncItems.
                    switch (this.tabs.model.flags) {
                        case 0: {
                            Achievement achievement = (Achievement)this.currentItems.elementAt(i);
                            try {
                                // The icon depends on the progress flag first and then on kind, so
                                // an entry with progress set always gets the first icon whatever
                                // its kind.
                                if (achievement.progress) {
                                    TileCache.drawEffect(graphics, 302, 0, 22, i * this.listViews[this.tabs.model.flags].cellSize + 6, 20);
                                } else if (achievement.kind == 1) {
                                    TileCache.drawEffect(graphics, 304, 0, 22, this.listViews[this.tabs.model.flags].cellSize * i + 6, 20);
                                } else {
                                    TileCache.drawEffect(graphics, 303, 0, 22, this.listViews[this.tabs.model.flags].cellSize * i + 6, 20);
                                }
                                if (i == this.listViews[this.tabs.model.flags].touchIndex) {
                                    // A touched row's text moves one pixel right and one up, x 35
                                    // and y + 10 instead of x 34 and y + 11; entries of kind 2 get
                                    // the pending suffix.
                                    FontSet.drawTextLevel(FontSet.first, graphics, String.valueOf(achievement.name) + (achievement.kind == 2 ? Strings.pendingSuffix : ""), 35, this.listViews[this.tabs.model.flags].cellSize * i + 10, 0, -3089954, -16777216);
                                } else {
                                    FontSet.drawTextLevel(FontSet.first, graphics, String.valueOf(achievement.name) + (achievement.kind == 2 ? Strings.pendingSuffix : ""), 34, this.listViews[this.tabs.model.flags].cellSize * i + 11, 0, -3089954, -16777216);
                                }
                                // The checkbox holds its position relative to the list, so the
                                // origin is shifted by it for painting and then restored from the
                                // saved values.
                                int n3 = graphics.getOffsetX();
                                int n4 = graphics.getOffsetY();
                                this.applyOffset(graphics, this.rowButtons[this.tabs.model.flags][i].posX + n3, this.rowButtons[this.tabs.model.flags][i].posY + n4);
                                this.rowButtons[this.tabs.model.flags][i].paint(graphics);
                                this.applyOffset(graphics, n3, n4);
                                break;
                            }
                            catch (Exception exception2) {
                                // A failure in a friend row is printed and skipped, and the loop
                                // goes on to the next row.
                                exception2.printStackTrace();
                            }
                            break;
                        }
                        case 1: {
                            Reward reward = (Reward)this.currentItems.elementAt(i);
                            // Enemy icon: value true uses the icon that friends with progress set
                            // use, otherwise another one; the name is always drawn in the second
                            // colour.
                            int n5 = reward.value ? 302 : 304;
                            TileCache.drawEffect(graphics, n5, 0, 22, i * this.listViews[this.tabs.model.flags].cellSize + 6, 20);
                            if (i == this.listViews[this.tabs.model.flags].touchIndex) {
                                FontSet.drawTextLevel(FontSet.first, graphics, reward.name, 35, i * this.listViews[this.tabs.model.flags].cellSize + 10, 0, -1, -16777216);
                            } else {
                                FontSet.drawTextLevel(FontSet.first, graphics, reward.name, 34, i * this.listViews[this.tabs.model.flags].cellSize + 11, 0, -1, -16777216);
                            }
                            int n6 = graphics.getOffsetX();
                            int n7 = graphics.getOffsetY();
                            this.applyOffset(graphics, this.rowButtons[this.tabs.model.flags][i].posX + n6, this.rowButtons[this.tabs.model.flags][i].posY + n7);
                            this.rowButtons[this.tabs.model.flags][i].paint(graphics);
                            this.applyOffset(graphics, n6, n7);
                            break;
                        }
                        case 2: {
                            Hero hero = (Hero)this.currentItems.elementAt(i);
                            boolean bl = i == this.listViews[this.tabs.model.flags].hoverIndex;
                            if (bl) {
                                graphics.setSolidColor(-3640790);
                                graphics.scissorFill(1, this.listViews[this.tabs.model.flags].cellSize * i + 1, this.listViews[this.tabs.model.flags].width - 2, 38);
                            }
                            this.drawPanel(graphics, 0, i * this.listViews[this.tabs.model.flags].cellSize, this.listViews[this.tabs.model.flags].width, 40, -13, 84, 5, 1, 1);
                            PixmapUtils.drawGlyph(graphics, GameApp.getInstance().avatars[hero.baseFrame].imageId, 0, 10, i * this.listViews[this.tabs.model.flags].cellSize + 5, 83);
                            int n9 = i == this.listViews[this.tabs.model.flags].hoverIndex ? -2560 : -1;
                            int n10 = this.listViews[this.tabs.model.flags].cellSize * i + 10;
                            int n11 = 46;
                            // The pressed shift to x 47 and one pixel down is skipped for the
                            // local hero's own row, which also gets no menu.
                            if (i == this.listViews[this.tabs.model.flags].touchIndex && !hero.name.equals(Hero.getInstance().name)) {
                                n11 = 47;
                                ++n10;
                            }
                            FontSet.drawText(FontSet.first, graphics, String.valueOf(Strings.playerInfoLabels[3]) + " " + hero.name, n11, n10, 0, n9);
                            FontSet.drawText(FontSet.first, graphics, String.valueOf(Strings.playerInfoLabels[5]) + " " + hero.getLevel(), n11, n10 = n10 + 10, 0, n9);
                            // The class name is looked up in GameApp's class table by
                            // hero.actionType; a bad index ends the list drawing through the outer
                            // catch.
                            FontSet.drawText(FontSet.first, graphics, String.valueOf(Strings.playerInfoLabels[4]) + " " + GameApp.getInstance().classes[hero.actionType].name, n11, n10 = n10 + 10, 0, n9);
                        }
                    }
                }
            }
            catch (Exception exception) {
                // a row that fails to draw ends the list drawing
            }
            // Footer drawing starts from the page origin plus 4, at the tab row.
            this.paintOrigin(graphics);
            this.applyOffset(graphics, this.posX + 4, this.posY + this.getRowHeight());
            switch (this.tabs.model.flags) {
                case 0: {
                    // Tabs 0 and 1 show the filtered count, not the full source list size, and
                    // then apply a draw offset to their scroll area.
                    FontSet.drawText(FontSet.first, graphics, String.valueOf(Strings.listCountPrefix) + this.currentItems.size(), 117, this.height - 33 - 13, 0, -1);
                    this.listViews[this.tabs.model.flags].setDrawOffset(graphics, -17, -40);
                    break;
                }
                case 1: {
                    FontSet.drawText(FontSet.first, graphics, String.valueOf(Strings.listCountPrefix) + this.currentItems.size(), 97, this.height - 33 - 13, 0, -1);
                    this.listViews[this.tabs.model.flags].setDrawOffset(graphics, -17, -40);
                    break;
                }
                // Tab 2 shows the player count, with a different prefix and position.
                case 2: {
                    FontSet.drawText(FontSet.first, graphics, String.valueOf(Strings.playerCountPrefix) + this.ownedHeroes.size(), 10, this.height - 33 - 10, 0, -1);
                }
            }
        }
    }

    /**
     * Handles hit areas from buildAreas. Checkbox areas (types 8000 to 8999) flip the checkbox of
     * that row in the active tab before the page check. For example, type 8003 toggles row 3.
     */
    @Override
    public final void onAreaSelected(Bounds area, int px, int py) {
        super.onAreaSelected(area, px, py);
        if (area.type >= 8000 && area.type < 9000) {
            int hoverIndex = area.type - 8000;
            this.rowButtons[this.tabs.model.flags][hoverIndex].setToggled(!this.rowButtons[this.tabs.model.flags][hoverIndex].isToggled());
            return;
        }
        if (this.getSelectedIndex() != 0) {
            return;
        }
        switch (area.type) {
            // Tab click: records the tab in the static lastClicked so selectTab can restore it,
            // then repoints currentItems.
            case 1001: {
                if (area.owner.hoverIndex >= 0) {
                    lastClicked = area.owner.hoverIndex;
                    this.tabs.select(area.owner.hoverIndex);
                    this.syncItems();
                }
                break;
            }
            // Opens the add-friend screen on top and returns without further handling.
            case 1002: {
                this.content.pushScreen(new AddFriendScreen(this.content, this));
                return;
            }
            // Row click: builds a context menu for the pressed row and shows it 25 pixels right of
            // the touch point. A negative hoverIndex means no row was hit, and nothing happens.
            case 1003: {
                if (area.owner.hoverIndex >= 0) {
                    int index = area.owner.hoverIndex;
                    // Menu entries are collected as MenuOption pairs, label plus code; the code
                    // comes back as the event number in dispatchEvent.
                    Vector vector = new Vector();
                    if (this.tabs.model.flags == 0) {
                        Achievement achievement = (Achievement)this.friendItems.elementAt(index);
                        // Kind 2 entries get accept and decline, kinds below 2 get remove, and
                        // higher kinds get neither.
                        if (achievement.kind == 2) {
                            vector.addElement(new MenuOption(2000, Strings.acceptRequest));
                            vector.addElement(new MenuOption(2001, Strings.declineRequest));
                        }
                        if (achievement.kind < 2) {
                            vector.addElement(new MenuOption(2001, Strings.removeFriend));
                        }
                        // With no party, or an empty one, the party invite (2005) is always
                        // offered. Otherwise it is offered only once the party is loaded and the
                        // name is not already in it.
                        if (GameScreen.getInstance().inventory == null || GameScreen.getInstance().inventory.isEmpty()) {
                            vector.addElement(new MenuOption(2005, Strings.partyInviteLabel));
                        } else if (GameScreen.getInstance().inventory.isOpen() && !GameScreen.getInstance().inventory.contains(achievement.name)) {
                            vector.addElement(new MenuOption(2005, Strings.partyInviteLabel));
                        }
                        // These four entries are added for every friend row, whatever its kind.
                        vector.addElement(new MenuOption(2002, Strings.viewInfo));
                        vector.addElement(new MenuOption(2003, Strings.whisper));
                        vector.addElement(new MenuOption(2004, Strings.tradeLabel));
                        vector.addElement(new MenuOption(2008, Strings.report));
                    } else if (this.tabs.model.flags == 1) {
                        // Enemies always get remove, with the same party-invite rule as friends
                        // but no accept, decline or add-friend entry.
                        Reward reward = (Reward)this.currentItems.elementAt(index);
                        vector.addElement(new MenuOption(2001, Strings.removeEnemy));
                        if (GameScreen.getInstance().inventory == null || GameScreen.getInstance().inventory.isEmpty()) {
                            vector.addElement(new MenuOption(2005, Strings.partyInviteLabel));
                        } else if (GameScreen.getInstance().inventory.isOpen() && !GameScreen.getInstance().inventory.contains(reward.name)) {
                            vector.addElement(new MenuOption(2005, Strings.partyInviteLabel));
                        }
                        vector.addElement(new MenuOption(2002, Strings.viewInfo));
                        vector.addElement(new MenuOption(2003, Strings.whisper));
                        vector.addElement(new MenuOption(2004, Strings.tradeLabel));
                        vector.addElement(new MenuOption(2008, Strings.report));
                    } else if (this.tabs.model.flags == 2) {
                        Hero hero = (Hero)this.currentItems.elementAt(index);
                        // The local hero's own row builds an empty menu, so no menu appears for
                        // it.
                        if (!hero.equals(Hero.getInstance())) {
                            if (GameScreen.getInstance().inventory == null || GameScreen.getInstance().inventory.isEmpty()) {
                                vector.addElement(new MenuOption(2005, Strings.partyInviteLabel));
                            } else if (GameScreen.getInstance().inventory.isOpen() && !GameScreen.getInstance().inventory.contains(hero.name)) {
                                vector.addElement(new MenuOption(2005, Strings.partyInviteLabel));
                            }
                            vector.addElement(new MenuOption(2006, Strings.addFriend));
                            vector.addElement(new MenuOption(2002, Strings.viewInfo));
                            vector.addElement(new MenuOption(2003, Strings.whisper));
                            vector.addElement(new MenuOption(2004, Strings.tradeLabel));
                            vector.addElement(new MenuOption(2007, Strings.addEnemy));
                            vector.addElement(new MenuOption(2008, Strings.report));
                        }
                    }
                    // The labels and codes go into parallel arrays of the same order, and the row
                    // index goes in with them as the Definition kind.
                    if (vector.size() > 0) {
                        String[] menuItems = new String[vector.size()];
                        short[] menuCodes = new short[vector.size()];
                        for (int j = 0; j < vector.size(); ++j) {
                            MenuOption menuItem = (MenuOption)vector.elementAt(j);
                            menuItems[j] = menuItem.label;
                            menuCodes[j] = (short)menuItem.id;
                        }
                        this.selected = this.placeIcon(this, px + 25, py, new Definition(index, menuCodes, menuItems));
                    }
                    return;
                }
                break;
            }
            // Delete-selected button: sends a request for every checked row of the active tab.
            case 1004: {
                this.applyChecked();
            }
        }
    }

    /**
     * Builds the clickable areas for the current frame. Off page 0 only the base areas remain, and
     * without the title the base's first entry is removed.
     */
    @Override
    public final Vector buildAreas() {
        Vector vector = super.buildAreas();
        if (!this.showTitle) {
            vector.removeElementAt(0);
        }
        if (this.getSelectedIndex() == 0) {
            // Only tabs 0 and 1 have checkbox areas.
            if (this.tabs.model.flags < 2) {
                // The loop stops at whichever is shorter, the checkbox array (full source list) or
                // the list count (filtered list), so surplus checkboxes never get an area.
                for (int i = 0; i < this.rowHitBoxes[this.tabs.model.flags].length && i < this.listViews[this.tabs.model.flags].count; ++i) {
                    int n = this.listViews[this.tabs.model.flags].posX + this.rowButtons[this.tabs.model.flags][i].posX;
                    // The checkbox position is turned into screen position by adding the list
                    // position and subtracting the scroll offset; at scroll offset 30, row 2's
                    // checkbox (y = 21 * 2 + 2 = 44) lands 14 pixels below the list top.
                    int n2 = this.listViews[this.tabs.model.flags].posY + this.rowButtons[this.tabs.model.flags][i].posY - this.listViews[this.tabs.model.flags].offset;
                    // A checkbox gets an area only when both its top-left and bottom-right corners
                    // lie inside the list rectangle; one that is partly scrolled out is skipped.
                    if (!Util.contains(this.listViews[this.tabs.model.flags].posX, this.listViews[this.tabs.model.flags].posY, this.listViews[this.tabs.model.flags].posX + this.listViews[this.tabs.model.flags].width, this.listViews[this.tabs.model.flags].posY + this.listViews[this.tabs.model.flags].height, n, n2) || !Util.contains(this.listViews[this.tabs.model.flags].posX, this.listViews[this.tabs.model.flags].posY, this.listViews[this.tabs.model.flags].posX + this.listViews[this.tabs.model.flags].width, this.listViews[this.tabs.model.flags].posY + this.listViews[this.tabs.model.flags].height, n + this.rowButtons[this.tabs.model.flags][i].width, n2 + this.rowButtons[this.tabs.model.flags][i].height)) continue;
                    // The mirror hit box is moved over the checkbox; the coordinates are narrowed
                    // to short.
                    this.rowHitBoxes[this.tabs.model.flags][i].posX = (short)n;
                    this.rowHitBoxes[this.tabs.model.flags][i].posY = (short)n2;
                    vector.addElement(this.rowHitBoxes[this.tabs.model.flags][i].createEntry(i + 8000, this));
                }
            }
            vector.addElement(this.tabs.getBounds());
            // The tab bar and then the whole list, as area 1003, are added after the checkbox
            // boxes.
            vector.addElement(this.listViews[this.tabs.model.flags].createEntry(1003, this));
        }
        return vector;
    }

    /**
     * After the base switches pages, page 0 reselects the remembered tab lastClicked, not n, and
     * repoints currentItems; the null check covers calls made before the tab bar exists.
     */
    @Override
    public final void selectTab(int n) {
        super.selectTab(n);
        if (this.tabs != null && this.getSelectedIndex() == 0) {
            this.tabs.select(lastClicked);
            this.syncItems();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    /**
     * Rebuilds the friends tab from GameScreen.friends: copies it, or only entries with progress
     * set when the filter is on, saves the filter flag, sorts by name and creates a new scroll
     * area and new checkboxes. Earlier checks are lost because every checkbox is new.
     */
    public final void refreshSlots() {
        this.friendItems.clear();
        if (this.friendFilter.isToggled()) {
            for (int k=0;k<GameScreen.getInstance().friends.size();k++) {
                Achievement achievement=(Achievement)GameScreen.getInstance().friends.elementAt(k);
                if (achievement.progress) {
                    this.friendItems.add(achievement);
                }
            }
        } else {
            this.friendItems.addAll(GameScreen.getInstance().friends);
        }
        Canvas.setFlag("friend" + Hero.getInstance().accountName,this.friendFilter.isToggled());
        Collections.sort(this.friendItems, Achievement.BY_NAME);
        this.rowHeight = 21;
        // The view is 6 rows tall and holds as many rows as the filtered list has entries.
        this.listViews[0] = new ScrollArea((byte)1, 8, this.getRowHeight() + 30, this.width - 8 - 10, this.rowHeight * 6, this.rowHeight, this.friendItems.size());
        // Checkboxes are sized by the full source list, not the filtered one; for example, with 5
        // friends and 3 passing the filter there are 5 checkboxes, and buildAreas and paint use
        // only the first 3.
        this.rowButtons[0] = new Checkbox[GameScreen.getInstance().friends.size()];
        this.rowHitBoxes[0] = new ScrollArea[GameScreen.getInstance().friends.size()];
        for (int i = 0; i < GameScreen.getInstance().friends.size(); ++i) {
            // Checkbox i sits 2 pixels in and 2 pixels below the top of row i, at the list's cell
            // size.
            this.rowButtons[0][i] = new Checkbox(2, this.listViews[0].cellSize * i + 2, "", this, 0);
            // Each hit box is a mirror area tied to the friends list view and is the size of its
            // checkbox; buildAreas sets its position later.
            this.rowHitBoxes[0][i] = new MirrorScrollArea((byte)1, 0, 0, this.rowButtons[0][i].width, this.rowButtons[0][i].height, this.rowButtons[0][i].height, 1, this.listViews[0]);
        }
    }

    /**
     * Same rebuild for the enemies tab from GameScreen.alerts, where the filter keeps only entries
     * whose value is true and the checkboxes are again sized by the full source list.
     */
    public final void rebuildEnemies() {
        this.enemyItems.clear();
        if (this.enemyFilter.isToggled()) {
            for (int k=0;k<GameScreen.getInstance().alerts.size();k++) {
                Reward reward = (Reward)GameScreen.getInstance().alerts.elementAt(k);
                if (reward.value) {
                    this.enemyItems.add(reward);
                }
            }
        } else {
            this.enemyItems.addAll(GameScreen.getInstance().alerts);
        }
        Canvas.setFlag("enermy" + Hero.getInstance().accountName,this.enemyFilter.isToggled());
        Collections.sort(this.enemyItems, Reward.BY_NAME);
        this.rowHeight = 21;
        // Enemy view: the same 21-pixel rows and 6-row height as the friends view.
        this.listViews[1] = new ScrollArea((byte)1, 8, this.getRowHeight() + 30, this.width - 8 - 10, this.rowHeight * 6, this.rowHeight, this.enemyItems.size());
        this.rowButtons[1] = new Checkbox[GameScreen.getInstance().alerts.size()];
        this.rowHitBoxes[1] = new ScrollArea[GameScreen.getInstance().alerts.size()];
        for (int i = 0; i < GameScreen.getInstance().alerts.size(); ++i) {
            this.rowButtons[1][i] = new Checkbox(2, this.listViews[1].cellSize * i + 2, "", this, 0);
            this.rowHitBoxes[1][i] = new MirrorScrollArea((byte)1, 0, 0, this.rowButtons[1][i].width, this.rowButtons[1][i].height, this.rowButtons[1][i].height, 1, this.listViews[1]);
        }
    }
}
