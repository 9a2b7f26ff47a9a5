/*
 * Shows a tabbed mission and reward screen with five tabs, each holding a list of sub-tabs, a
 * scrolling grid of reward slots and a status text block. The constructor sizes the per-tab
 * arrays, calls loadState to read counters, deadlines and slot records from a packet, then builds
 * one grid of slot buttons per sub-tab. paint draws the status text for the current sub-tab, and
 * buildAreas registers touch regions that onAreaSelected turns into outgoing packets, popups or
 * tab changes. A prize wheel on tab 2 runs across several calls: a tap sends a request and starts
 * spinning, readSpinResult supplies the target sector, and update slows the wheel and stops it
 * there.
 */
package com.game.ui;

import com.g.entity.Bounds;
import com.g.entity.ChatEntry;
import com.g.entity.Definition;
import com.g.entity.GridScrollArea;
import com.g.entity.Hero;
import com.g.entity.ItemStack;
import com.g.entity.ListPanel;
import com.g.entity.MirrorScrollArea;
import com.g.entity.ScrollArea;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.app.graphics.CanvasRenderer;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.g.screen.TabScreen;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.Packet;
import com.game.text.TileCache;
import com.app.ui.Button;
import com.game.screen.GameScreen;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Per-slot state lives in four parallel arrays indexed by tab, then sub-tab: panels holds one grid
 * per sub-tab, while slotRecords, slotButtons and slotSprites hold one element per record. A slot
 * index found in one array is therefore valid in the others. Each method picks the current sub-tab
 * with getSelectedIndex() and tabs[getSelectedIndex()].getSelected().
 */
public final class MissionScreen extends TabScreen {
    /**
     * A value of zero or more marks the first side task on tab 4 as done: initSideButtons relabels
     * its button, and paint shows a deadline derived from this time.
     */
    private long endTimeE;
    /**
     * Same rule for the second side task on tab 4, except that paint then shows a done label
     * instead of a time.
     */
    private long endTimeF;
    private int rewardCount;
    private int secondRewardCount;
    private int levelL;
    private int levelM;
    private int itemsY;
    /**
     * Number of score ranks already spent on spins; evaluate subtracts it, and readSpinResult
     * replaces it after each spin.
     */
    private int baseRank;
    /**
     * Reward amount from the last spin result; update shows it in a banner once the wheel stops,
     * then zeroes it so the banner appears only once.
     */
    private int penalty;
    /**
     * Advanced only while the wheel runs; its multiples of five pace the slowdown.
     */
    private int frameCounter;
    /**
     * True while the wheel animates; onAreaSelected ignores every touch during that time.
     */
    private boolean running;
    /**
     * Random shift picked for each spin and subtracted from the angle in the stop test, so the
     * wheel halts at a varying point inside the target sector.
     */
    private int offset;
    private int score;
    /**
     * paint divides this by 60000, so it is read as milliseconds: 185000 shows as 3 minutes.
     */
    private int onlineTime;
    /**
     * Read as a signed byte in loadState.
     */
    private int progressCount;
    private int levelB;
    private int levelJ;
    private int levelK;
    private boolean firstQClaimed;
    private boolean secondQClaimed;
    /**
     * When false, loadState disables the wheel sub-tab.
     */
    private boolean wheelEnabled;
    /**
     * In most sub-tabs a negative expiry means no deadline is shown; otherwise paint shows the
     * deadline until the current time passes it, and the expired label after that.
     */
    private long expiryV;
    private long expiryW;
    private long expiryX;
    private long expiryY;
    private long expiryZ;
    private long expiryL;
    private long expiryC;
    private long expiryD;
    private long expiryA;
    private long expiryB;
    /**
     * Six 60-degree arcs, from the top of the circle down to zero. readSpinResult selects one by
     * index as the target, and update compares the angle with the chosen arc's start and end.
     */
    private Segment[] sectors;
    /**
     * Pixel size of one slot cell; each grid is four cells wide and shows two rows.
     */
    private int cellWidth;
    private int cellHeight;
    private int levelA;
    private Button[] sideButtonsR;
    private Button[] sideButtonsQ;
    /**
     * Rank used for the next-goal line; it is reset to baseRank on every wheel tap.
     */
    private int tier;
    /**
     * Degrees added to angle on each running frame. A wheel tap sets it to a random value between
     * 35 and 50, and it drops by 5 as the wheel slows.
     */
    private int spin;

    /**
     * Scratch cell position, reused by the constructor and drawSlots while they walk a grid.
     */
    private int cellX;
    private int cellY;
    /**
     * Stays -1 until the server reports where the spin lands; while it is negative the wheel keeps
     * its speed.
     */
    private int targetSector;
    /**
     * The wheel tap button; its touches arrive as id 1205.
     */
    private Button headerPanel;
    private Button closeButton;
    /**
     * Ascending score needed for each rank. evaluate and the next-goal line index into this array,
     * so 5 is the last valid index.
     */
    private int[] scoreThresholds;
    private GridScrollArea[][] panels;
    private ScrollArea[][][] slotSprites;
    private Button[][][] slotButtons;
    private ListPanel[] tabs;
    public ChatEntry[][][] slotRecords;
    /**
     * Current wheel rotation in degrees, kept below 360 by update.
     */
    private int angle;
    /**
     * Slot whose card popup is open, or -1 for none; drawSlots highlights that slot's avatar.
     */
    private int selectedSlot;

    public MissionScreen(ScreenHost hostScreen, Packet packet) {
        super(hostScreen);
        // Holds the labels of the five top-level tabs; its label count sizes the outer level of
        // every per-slot array.
        Definition tabDef = new Definition(5000);
        sectors = new Segment[]{new Segment(301, 360), new Segment(241, 300), new Segment(181, 240),
                new Segment(121, 180), new Segment(61, 120), new Segment(0, 60)};

        // Example: a score of 900 meets 880 at index 3, but not 1880.
        scoreThresholds = new int[]{0, 80, 480, 880, 1880, 3280};
        cellHeight = 76;
        cellWidth = 50;
        offset = 0;
        angle = 0;
        spin = 50;
        targetSector = -1;
        frameCounter = 0;
        sideButtonsQ = new Button[2];
        sideButtonsR = new Button[2];
        tabDef.labels = new String[]{Strings.missionTabTitleFirst, Strings.missionTabTitleSecond,
                Strings.missionTabTitleThird, Strings.missionTabTitleFourth, Strings.missionTabTitleFifth};
        panels = new GridScrollArea[tabDef.labels.length][];
        slotSprites = new ScrollArea[tabDef.labels.length][][];
        slotButtons = new Button[tabDef.labels.length][][];
        tabs = new ListPanel[tabDef.labels.length];
        slotRecords = new ChatEntry[tabDef.labels.length][][];
        setModel(tabDef, 55, 5);

        padding = 5;
        positionPage(306, 230);

        int i1 = 0;
        String[][] alabel = {Strings.missionSubTabsFirst, Strings.missionSubTabsSecond, Strings.missionSubTabsThird,
                Strings.missionSubTabsFourth, Strings.missionSubTabsFifth};
        // Builds one sub-tab list per tab. Each list's entry count sizes the second level of the
        // per-slot arrays for that tab.
        for (; i1 < slotButtons.length; i1++) {
            tabDef = new Definition(1001);
            tabDef.labels = alabel[i1];
            tabs[i1] = new ListPanel(tabDef, width, 1, getRowHeight() - 3, 87, height - 33 + 6, 33, this);
            panels[i1] = new GridScrollArea[tabs[i1].getCount()];
            slotSprites[i1] = new ScrollArea[tabs[i1].getCount()][];
            slotButtons[i1] = new Button[tabs[i1].getCount()][];
            // Each sub-tab starts with an empty record array, so the loops below and later frames
            // still work when loadState reads nothing.
            slotRecords[i1] = new ChatEntry[tabs[i1].getCount()][0];
        }

        // This must run after the per-tab slot arrays are sized and before the grid loop below.
        // That loop reads every slotRecords[tab][sub].length; the arrays start empty, so a list
        // that fails to read leaves empty sub-tabs.
        loadState(packet);

        for (int k1 = 0; k1 < slotRecords.length; k1++) {
            for (int j2 = 0; j2 < slotRecords[k1].length; j2++) {
                selectedSlot = -1;
                slotButtons[k1][j2] = new Button[slotRecords[k1][j2].length];
                slotSprites[k1][j2] = new ScrollArea[slotRecords[k1][j2].length];
                // The visible area is cellWidth<<2 = 200 px wide and cellHeight<<1 = 152 px high,
                // with 76 px rows. There are ceilDiv(n, 4) rows, so 9 records give 3 rows.
                panels[k1][j2] = new GridScrollArea((byte) 1, tabs[k1].getRight() + 8, getRowHeight() + 11, cellWidth << 2, cellHeight << 1, cellHeight, Util.ceilDiv(slotRecords[k1][j2].length, 4), 4);
                cellX = 0;
                cellY = 0;
                int i3 = 0;
                // Fills the cells row by row, with i3 as the record index. With 9 records the
                // third row stops after its first cell, because the breaks end both loops once i3
                // reaches the record count.
                for (int j3 = 0; j3 < panels[k1][j2].count; j3++) {
                    cellY = cellHeight * j3;
                    for (int k3 = 0; k3 < panels[k1][j2].visibleColumns; k3++) {
                        cellX = cellWidth * k3;
                        // Each button sits 6 px in from the left and 28 px above the cell bottom,
                        // which is 48 px down in a 76 px cell.
                        slotButtons[k1][j2][i3] = new Button(cellX + 6, cellY + cellHeight - 28, Strings.slotButtonLabel, this, 1100, 7);
                        slotButtons[k1][j2][i3].setSize(35, 20);
                        // Each button gets a scroll area tied to this sub-tab's grid. buildAreas
                        // later moves it onto the button's screen position, and update reads its
                        // touchIndex.
                        slotSprites[k1][j2][i3] = new MirrorScrollArea((byte) 1, 0, 0, slotButtons[k1][j2][j3].width, slotButtons[k1][j2][j3].height, slotButtons[k1][j2][j3].height, 1, panels[k1][j2]);
                        i3++;
                        if (i3 >= slotButtons[k1][j2].length) {
                            break;
                        }
                    }
                    if (i3 >= slotButtons[k1][j2].length) {
                        break;
                    }
                }
            }

        }

        // The x position is the middle of the area right of the tab list, minus 30; the y position
        // is the middle of the remaining height, minus 40. paint centres the wheel on the same
        // point.
        headerPanel = addButton(tabs[getSelectedIndex()].width + (width - tabs[getSelectedIndex()].width) / 2 - 30, tabs[getSelectedIndex()].posY + (height - tabs[getSelectedIndex()].posY) / 2 - 40, "", this, 1205, 709);
        addItem(headerPanel, 2);
        // Tied to entry 3 of tab 2, the wheel sub-tab, so the button appears only there.
        tabs[2].addEntry(headerPanel, 3);
        // Both R buttons share one position; the addEntry calls below show each on only one of tab
        // 4's first two sub-tabs.
        sideButtonsR[0] = addButton(width - 74, height - 35, Strings.sideButtonLabel, this, 1200, 7);
        sideButtonsR[0].setSize(60, 22);
        sideButtonsR[1] = addButton(width - 74, height - 35, Strings.sideButtonLabel, this, 1201, 7);
        sideButtonsR[1].setSize(60, 22);
        addItem(sideButtonsR[0], 4);
        addItem(sideButtonsR[1], 4);
        tabs[4].addEntry(sideButtonsR[0], 0);
        tabs[4].addEntry(sideButtonsR[1], 1);
        // Same arrangement for the Q buttons on tab 3's first two sub-tabs.
        sideButtonsQ[0] = addButton(width - 74, height - 35, Strings.sideButtonLabel, this, 1202, 7);
        sideButtonsQ[0].setSize(60, 22);
        sideButtonsQ[1] = addButton(width - 74, height - 35, Strings.sideButtonLabel, this, 1203, 7);
        sideButtonsQ[1].setSize(60, 22);
        addItem(sideButtonsQ[0], 3);
        addItem(sideButtonsQ[1], 3);
        tabs[3].addEntry(sideButtonsQ[0], 0);
        tabs[3].addEntry(sideButtonsQ[1], 1);
        // Reads the flags and end times set by loadState, so it must run after that call and after
        // the buttons exist.
        initSideButtons();
        // The close button is added to every tab so it shows whichever tab is open.
        closeButton = addButton(width - 14, -7, "", this, 1206, 6);
        for (int k2 = 0; k2 <= getLastIndex(); k2++) {
            addItem(closeButton, k2);
        }

        // Selects the first tab so the list and grid are ready for the first paint.
        selectTab(0);
    }

    /**
     * Paints the current sub-tab's slot cells in grid coordinates. j counts every cell, including
     * cells in rows scrolled out of view, so it always equals the record index; only rows that
     * isIndexVisible accepts are drawn.
     */
    private void drawSlots(CanvasRenderer g1) {
        this.cellX = 0;
        this.cellY = 0;
        int j = 0;
        for (int k = 0; k < panels[getSelectedIndex()][tabs[getSelectedIndex()].getSelected()].count; k++) {
            this.cellY = cellHeight * k;

            for (int l = 0; l < panels[getSelectedIndex()][tabs[getSelectedIndex()].getSelected()].visibleColumns; l++) {
                cellX = cellWidth * l;
                if (panels[getSelectedIndex()][tabs[getSelectedIndex()].getSelected()].isIndexVisible(k)) {
                    ChatEntry itemstack = slotRecords[getSelectedIndex()][tabs[getSelectedIndex()].getSelected()][j];
                    drawPanelFrame(g1, this.cellX, this.cellY, this.cellWidth - 3, this.cellHeight - 3, 60, 55, 56);
                    FontSet.drawTextWithStyle(FontSet.last, g1, itemstack.text, this.cellX + this.cellWidth / 2, this.cellY + 9, 2, -1, -10275328);
                    // The avatar is drawn highlighted for the slot whose card popup is open.
                    drawAvatar(g1, this.cellX + 9, this.cellY + 16, itemstack.owner, selectedSlot == j);
                    // Saves the renderer offset, moves the origin onto the button so it paints in
                    // its own coordinates, then restores the offset so later cells are not
                    // shifted.
                    int xOffset = g1.getOffsetX();
                    int yOffset = g1.getOffsetY();
                    applyOffset(g1, slotButtons[getSelectedIndex()][tabs[getSelectedIndex()].getSelected()][j].posX + xOffset, slotButtons[getSelectedIndex()][tabs[getSelectedIndex()].getSelected()][j].posY + yOffset);

                    // Each paint sets active to the opposite of the record's selected flag,
                    // overriding the touch state that update wrote earlier in the frame.
                    slotButtons[getSelectedIndex()][tabs[getSelectedIndex()].getSelected()][j].active = !itemstack.selected;

                    slotButtons[getSelectedIndex()][tabs[getSelectedIndex()].getSelected()][j].paint(g1);
                    applyOffset(g1, xOffset, yOffset);
                }
                j++;
                if (j >= slotButtons[getSelectedIndex()][tabs[getSelectedIndex()].getSelected()].length) {
                    break;
                }
            }

            if (j >= slotButtons[getSelectedIndex()][tabs[getSelectedIndex()].getSelected()].length) {
                break;
            }
        }

    }

    /**
     * Does nothing; this screen reacts to touches through onAreaSelected.
     */
    @Override
    public final void dispatchEvent(int type, Object button, Panel2 executor) {

    }

    @Override
    public final void handleKey(int i) {
    }

    // number of spins earned by the score above the ranks already used
    private int evaluate() {
        // Scans from the highest threshold down and returns at the first one the score meets: a
        // score of 900 with baseRank 1 gives 3 - 1 = 2. A negative score meets none and gives 0. A
        // baseRank above the reached index gives a negative result, which callers treat as no
        // spins because they test for a value above zero.
        for (int i = scoreThresholds.length - 1; i >= 0; i--) {
            if (score >= scoreThresholds[i]) return i - baseRank;
        }
        return 0;
    }

    /**
     * Draws the base screen and stops there while isPending(). Otherwise it draws the sub-tab
     * list, then text specific to the sub-tab, then one status line. The grid background and slot
     * cells are drawn last.
     */
    @Override
    public final void paint(CanvasRenderer canvasrenderer) {
        super.paint(canvasrenderer);
        if (isPending()) {
            return;
        }
        tabs[getSelectedIndex()].drawList(canvasrenderer, -11);
        tabs[getSelectedIndex()].applyOffset(canvasrenderer, posX, posY);
        // status line under the tab content; stays null when nothing is shown
        String str = null;
        // Default status row is 18 px above the bottom; some cases move it.
        int y = height - 18;
        int tSpace = 0;
        // Default status colour. Expired cases switch to -65536, and running deadlines switch to
        // -2560.
        int color = -1;
        int textX = tabs[getSelectedIndex()].width + 10;
        switch (getSelectedIndex()) {
            case 0:
                switch (tabs[getSelectedIndex()].getSelected()) {
                    case 0:
                        str = Strings.onlineTimePrefix + onlineTime / 60000 + " " + Strings.minutesUnit;
                        break;
                    case 1:
                        // The progress line takes the row at height - 26, so the hint moves down
                        // to height - 16 beneath it.
                        FontSet.drawTextWithStyle(FontSet.first, canvasrenderer, Strings.progressPrefix + progressCount + " " + Strings.progressUnits[2], textX, height - 26, 0, -1, 0);
                        str = Strings.progressHint;
                        y = height - 16;
                        break;
                    case 2:
                        str = Strings.levelPrefix + Hero.getInstance().getLevel();
                        break;
                    case 3:
                        FontSet.drawTextWithStyle(FontSet.first, canvasrenderer, Strings.rewardCountPrefix + Util.formatNumber(rewardCount) + " " + Strings.currencyUnits[0], textX, height - 30, 0, -1, 0);
                        // A negative expiryC shows no status line. A passed deadline shows the
                        // expired label; otherwise the remaining deadline is shown.
                        if (expiryC >= 0) {
                            if (Util.now() > expiryC) {
                                str = Strings.expiredLabel;
                                color = -65536;
                            } else {
                                str = Strings.deadlinePrefix + Util.formatTime(expiryC);
                                color = -2560;
                            }
                        }
                        break;
                    case 4:
                        FontSet.drawTextWithStyle(FontSet.first, canvasrenderer, Strings.secondRewardCountPrefix + Util.formatNumber(secondRewardCount) + " " + Strings.currencyUnits[0], textX, height - 30, 0, -1, 0);
                        if (expiryD >= 0) {
                            if (Util.now() > expiryD) {
                                str = Strings.expiredLabel;
                                color = -65536;
                            } else {
                                str = Strings.deadlinePrefix + Util.formatTime(expiryD);
                                color = -2560;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (tabs[getSelectedIndex()].getSelected()) {
                    case 0:
                        FontSet.drawTextWithStyle(FontSet.first, canvasrenderer, Strings.levelAPrefix + Util.formatNumber(levelA) + " " + Strings.pointsUnit, textX, height - 30, 0, -1, 0);
                        if (expiryA >= 0) {
                            if (Util.now() > expiryA) {
                                str = Strings.expiredLabel;
                                color = -65536;
                            } else {
                                str = Strings.deadlinePrefix + Util.formatTime(expiryA);
                                color = -2560;
                            }
                        }
                        break;
                    case 1:
                        FontSet.drawTextWithStyle(FontSet.first, canvasrenderer, Strings.levelBPrefix + Util.formatNumber(levelB) + " " + Strings.pointsUnit, textX, height - 30, 0, -1, 0);
                        if (expiryB >= 0) {
                            if (Util.now() > expiryB) {
                                str = Strings.expiredLabel;
                                color = -65536;
                            } else {
                                str = Strings.deadlinePrefix + Util.formatTime(expiryB);
                                color = -2560;
                            }
                        }
                        break;
                    case 2:
                        // Unlike the other deadline cases, a negative expiryL itself means expired
                        // here.
                        if (expiryL >= 0) {
                            FontSet.drawTextWithStyle(FontSet.first, canvasrenderer, Util.format(Strings.levelLFormat, "" + levelL), textX, height - 30, 0, -1, 0);
                            str = Strings.deadlinePrefix + Util.formatTime(expiryL);
                            color = -2560;
                        } else {
                            str = Strings.expiredLabel;
                            color = -65536;
                        }
                        break;
                    case 3:
                        // With a deadline, that deadline takes the row at height - 18, and tSpace
                        // 12 lifts the description to height - 42 and the hint to height - 30.
                        // Without one, the description sits at height - 30 and the hint at height
                        // - 18.
                        if (expiryY >= 0) {
                            tSpace = 12;
                            boolean expired = Util.now() > expiryY;
                            FontSet.drawTextWithStyle(FontSet.first, canvasrenderer, expired ? Strings.expiredLabel : Strings.deadlinePrefix + Util.formatTime(expiryY), textX, height - 18, 0, expired ? -65536 : -2560, 0);
                        } else {
                            tSpace = 0;
                        }
                        FontSet.drawTextWithStyle(FontSet.first, canvasrenderer, Strings.offerYDescription, textX, height - 30 - tSpace, 0, -1, 0);
                        str = Strings.offerYHint;
                        y = height - 18 - tSpace;
                        break;
                    case 4:
                        if (expiryZ >= 0) {
                            tSpace = 12;
                            boolean expired = Util.now() > expiryZ;
                            FontSet.drawTextWithStyle(FontSet.first, canvasrenderer, expired ? Strings.expiredLabel : Strings.deadlinePrefix + Util.formatTime(expiryZ), textX, height - 18, 0, expired ? -65536 : -2560, 0);
                        } else {
                            tSpace = 0;
                        }
                        FontSet.drawTextWithStyle(FontSet.first, canvasrenderer, Strings.offerZDescription, textX, height - 30 - tSpace, 0, -1, 0);
                        str = Strings.offerZHint;
                        y = height - 18 - tSpace;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (tabs[getSelectedIndex()].getSelected()) {
                    case 0:
                        str = Strings.scorePrefix + Util.formatNumber(score) + " " + Strings.pointsUnit;
                        break;
                    case 1:
                        // Drawn as a link with a one-pixel underline 4 px below the text;
                        // buildAreas makes the strip around it touchable as id 1204.
                        FontSet.drawTextWithStyle(FontSet.first, canvasrenderer, Strings.helpLinkLabel, textX, height - 30, 0, -7812062, 0);
                        canvasrenderer.setSolidColor(-7812062);
                        canvasrenderer.scissorFill(textX, height - 26, FontSet.pageCountFor(FontSet.first, Strings.helpLinkLabel), 1);
                        str = Strings.levelMPrefix + levelM;
                        break;
                    case 2:
                        FontSet.drawTextWithStyle(FontSet.first, canvasrenderer, Strings.itemsYPrefix + Util.formatNumber(itemsY), textX, height - 30, 0, -1, 0);
                        str = Strings.itemsYHint;
                        break;
                    case 3: {
                        // spinning wheel with its fixed pointer above it
                        canvasrenderer.setDirect(true);
                        TileCache.drawEffect(canvasrenderer, 710, angle, (width - tabs[getSelectedIndex()].width) / 2 + tabs[getSelectedIndex()].width, tabs[getSelectedIndex()].posY + (height - tabs[getSelectedIndex()].posY) / 2 - 10, 3);
                        canvasrenderer.setDirect(false);
                        TileCache.drawEffect(canvasrenderer, 708, 0, (width - tabs[getSelectedIndex()].width) / 2 + tabs[getSelectedIndex()].width, tabs[getSelectedIndex()].posY + (height - tabs[getSelectedIndex()].posY) / 2 - 75, 3);
                        FontSet.drawTextWithStyle(FontSet.first, canvasrenderer, Strings.helpLinkLabel, textX, height - 54, 0, -7812062, 0);
                        canvasrenderer.setSolidColor(-7812062);
                        canvasrenderer.scissorFill(textX, height - 50, FontSet.pageCountFor(FontSet.first, Strings.helpLinkLabel), 1);
                        FontSet.drawTextWithStyle(FontSet.first, canvasrenderer, Strings.spinCountPrefix + evaluate(), textX, height - 42, 0, -1, 0);
                        // The next goal uses tier + 1, capped at 5, the last index of
                        // scoreThresholds: tier 2 shows 880, and tier 5 or above shows 3280.
                        int nextTier = tier + 1;
                        if (nextTier > 5) {
                            nextTier = 5;
                        }
                        FontSet.drawTextWithStyle(FontSet.first, canvasrenderer, Strings.nextThresholdPrefix + scoreThresholds[nextTier] + Strings.nextThresholdSuffix, textX, height - 30, 0, -1, 0);
                        // The wheel sub-tab has no expired state: it shows only a running
                        // deadline, or nothing when expiryV is negative.
                        if (expiryV >= 0) {
                            str = Strings.deadlinePrefix + Util.formatTime(expiryV);
                            color = -2560;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 3:
                switch (tabs[getSelectedIndex()].getSelected()) {
                    case 0:
                        FontSet.drawTextWithStyle(FontSet.first, canvasrenderer, Strings.sideQFirstDescription, textX, height - 30, 0, -1, 0);
                        str = Strings.sideQHint;
                        break;
                    case 1:
                        FontSet.drawTextWithStyle(FontSet.first, canvasrenderer, Strings.sideQSecondDescription, textX, height - 30, 0, -1, 0);
                        str = Strings.sideQHint;
                        break;
                    case 2:
                        // Expired only when a deadline exists and has passed. Otherwise the level
                        // line is drawn, followed by the deadline, or by a hint when there is
                        // none.
                        if (expiryW >= 0 && Util.now() > expiryW) {
                            str = Strings.expiredLabel;
                            color = -65536;
                        } else {
                            FontSet.drawTextWithStyle(FontSet.first, canvasrenderer, Strings.levelKPrefix + levelK, textX, height - 30, 0, -1, 0);
                            if (expiryW >= 0) {
                                str = Strings.deadlinePrefix + Util.formatTime(expiryW);
                                color = -2560;
                            } else {
                                str = Strings.levelKHint;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch (tabs[getSelectedIndex()].getSelected()) {
                    case 0:
                        FontSet.drawTextWithStyle(FontSet.first, canvasrenderer, Strings.sideRFirstLineOne, textX, tabs[getSelectedIndex()].posY + 20 + 5, 0, -1, 0);
                        FontSet.drawTextWithStyle(FontSet.first, canvasrenderer, Strings.sideRFirstLineTwo, textX, tabs[getSelectedIndex()].posY + 20 + 20, 0, -1, 0);
                        FontSet.drawTextWithStyle(FontSet.first, canvasrenderer, Strings.sideRFirstLineThree, textX, tabs[getSelectedIndex()].posY + 20 + 35, 0, -1, 0);
                        FontSet.drawTextWithStyle(FontSet.first, canvasrenderer, Strings.sideRFirstLineFour, textX, tabs[getSelectedIndex()].posY + 20 + 50, 0, -1, 0);
                        FontSet.drawTextWithStyle(FontSet.first, canvasrenderer, Strings.sideRFirstLineFive, textX, tabs[getSelectedIndex()].posY + 20 + 65, 0, -1, 0);
                        if (endTimeE >= 0) {
                            // 86399000 ms is one day minus one second, so the shown time is 23 h
                            // 59 min 59 s after endTimeE.
                            str = Strings.sideRFirstDeadlinePrefix + Util.formatTime(endTimeE + 86399000L);
                            y = tabs[getSelectedIndex()].posY + 105;
                            color = -2560;
                        }
                        break;
                    case 1:
                        FontSet.drawTextWithStyle(FontSet.first, canvasrenderer, Strings.sideQSecondDescription, textX, tabs[getSelectedIndex()].posY + 20 + 5, 0, -1, 0);
                        FontSet.drawTextWithStyle(FontSet.first, canvasrenderer, Strings.sideRSecondLineTwo, textX, tabs[getSelectedIndex()].posY + 20 + 20, 0, -1, 0);
                        FontSet.drawTextWithStyle(FontSet.first, canvasrenderer, Strings.sideRSecondLineThree, textX, tabs[getSelectedIndex()].posY + 20 + 35, 0, -1, 0);
                        FontSet.drawTextWithStyle(FontSet.first, canvasrenderer, Strings.sideRSecondLineFour, textX, tabs[getSelectedIndex()].posY + 20 + 50, 0, -1, 0);
                        FontSet.drawTextWithStyle(FontSet.first, canvasrenderer, Strings.sideRSecondLineFive, textX, tabs[getSelectedIndex()].posY + 20 + 65, 0, -1, 0);
                        if (endTimeF >= 0) {
                            str = Strings.sideRSecondDoneLabel;
                            y = tabs[getSelectedIndex()].posY + 105;
                            color = -2560;
                        }
                        break;
                    case 2:
                        // Same expiry rule as tab 3's third sub-tab, applied to expiryX and
                        // levelJ.
                        if (expiryX >= 0 && Util.now() > expiryX) {
                            str = Strings.expiredLabel;
                            color = -65536;
                        } else {
                            FontSet.drawTextWithStyle(FontSet.first, canvasrenderer, Strings.levelJPrefix + levelJ, textX, height - 30, 0, -1, 0);
                            if (expiryX >= 0) {
                                str = Strings.deadlinePrefix + Util.formatTime(expiryX);
                                color = -2560;
                            } else {
                                str = Strings.levelJHint;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // str stays null for sub-tabs with no status line, or when a deadline is negative.
        if (str != null) {
            FontSet.drawTextWithStyle(FontSet.first, canvasrenderer, str, textX, y, 0, color, 0);
        }
        renderTo(canvasrenderer, panels[getSelectedIndex()][tabs[getSelectedIndex()].getSelected()]);
        drawSlots(canvasrenderer);
        paintOrigin(canvasrenderer);
    }

    /**
     * Reads the fields in the fixed order the packet carries them. Any read failure is swallowed,
     * so that field and every later one keep their previous values, and the record arrays stay as
     * they were. refreshAlerts still runs afterwards.
     */
    public final void loadState(Packet packet) {
        try {
            Hashtable<Object, Vector<ChatEntry>> groups = new Hashtable<>();
            onlineTime = packet.readInt();
            progressCount = packet.readByte();
            score = packet.readInt();
            itemsY = packet.readInt();
            levelA = packet.readInt();
            levelB = packet.readInt();
            rewardCount = packet.readInt();
            secondRewardCount = packet.readInt();
            endTimeE = packet.readLong();
            endTimeF = packet.readLong();
            levelJ = packet.readInt();
            firstQClaimed = packet.readFlag();
            secondQClaimed = packet.readFlag();
            levelK = packet.readInt();
            levelM = packet.readUnsignedByte();
            wheelEnabled = packet.readFlag();
            expiryW = packet.readLong();
            expiryX = packet.readLong();
            expiryY = packet.readLong();
            expiryZ = packet.readLong();
            expiryV = packet.readLong();
            // One byte sets both tier and baseRank, so the spin count and the next goal start from
            // the same rank.
            tier = baseRank = packet.readUnsignedByte();
            levelL = packet.readUnsignedByte();
            expiryL = packet.readLong();
            if (!wheelEnabled) {
                // Without the wheel, its sub-tab is disabled so it cannot be opened.
                this.tabs[2].disabled[3] = true;
            }
            // Records are grouped by their count field. Records sharing a key are appended in
            // packet order rather than replacing each other.
            short count = packet.readShort();
            for (int i1 = 0; i1 < count; i1++) {
                ChatEntry entry = new ChatEntry();
                entry.index = packet.readShort();
                entry.text = packet.readString();
                entry.count = packet.readShort();
                entry.owner = new ItemStack();
                entry.owner.read(packet);
                entry.selected = packet.readFlag();
                Vector<ChatEntry> vector = groups.get(entry.count);
                if (vector == null) {
                    vector = new Vector<>();
                }
                vector.add(entry);
                // The put is needed for a newly created vector; for an existing vector it stores
                // the same object again.
                groups.put(entry.count, vector);
            }
            // assign each received group to its tab and sub-tab
            for (int i1 = 0; i1 < slotRecords.length; i1++) {
                for (int i2 = 0; i2 < slotRecords[i1].length; i2++) {
                    Integer key = null;
                    // Group ids map to sub-tabs: tab 0 sub-tab 3 takes group 7, tab 3 sub-tab 1
                    // takes group 16, and tab 2 sub-tab 3 gets no key. Sub-tabs without a key, and
                    // any group not named here, end up with no records.
                    switch (i1) {
                        case 0:
                            if (i2 < 3) {
                                key = i2;
                            } else if (i2 == 3) {
                                key = 7;
                            } else if (i2 == 4) {
                                key = 8;
                            }
                            break;
                        case 1:
                            if (i2 < 2) {
                                key = i2 + 5;
                            } else if (i2 == 2) {
                                key = 19;
                            } else if (i2 == 3) {
                                key = 21;
                            } else if (i2 == 4) {
                                key = 22;
                            }
                            break;
                        case 2:
                            if (i2 == 0) {
                                key = 3;
                            } else if (i2 == 1) {
                                key = 20;
                            } else if (i2 == 2) {
                                key = 4;
                            }
                            break;
                        case 3:
                            key = i2 + 15;
                            break;
                        case 4:
                            if (i2 == 2) {
                                key = 18;
                            }
                            break;
                        default:
                            break;
                    }
                    Vector<ChatEntry> vector = key != null ? groups.get(key) : null;
                    if (vector == null) {
                        vector = new Vector<>();
                    }
                    // The array is sized exactly to its group, and a missing group gives an empty
                    // array that later loops simply skip.
                    slotRecords[i1][i2] = new ChatEntry[vector.size()];
                    for (int i3 = 0; i3 < slotRecords[i1][i2].length; i3++) {
                        slotRecords[i1][i2][i3] = vector.get(i3);
                    }
                }
            }
            // These four deadlines follow the record list, so a failure while reading the records
            // also leaves them unset.
            expiryC = packet.readLong();
            expiryD = packet.readLong();
            expiryA = packet.readLong();
            expiryB = packet.readLong();
        } catch (Exception e) {
        }
        // Recomputes the alert flags from whatever was read.
        refreshAlerts();
    }

    @Override
    public final void onAreaSelected(Bounds region, int x, int y) {
        if (running) {
            return;
        }
        super.onAreaSelected(region, x, y);
        selectedSlot = -1;
        int id = region.type;
        switch (id) {
            case 1001:
                // A negative hoverIndex means the touch missed every row.
                if (region.owner.hoverIndex >= 0) {
                    this.tabs[getSelectedIndex()].select(region.owner.hoverIndex);
                }
                return;
            case 2000: {
                ChatEntry entry = (ChatEntry) region.data;
                try {
                    // Sends the touched record's index with opcode -70. A send failure is ignored,
                    // and local state stays unchanged either way.
                    Packet request = new Packet((byte) -70);
                    request.writeShort(entry.index);
                    request.send();
                } catch (Exception e) {
                }
                return;
            }
            case 3000:
                // The region carries the slot index; it opens a card for that record's item at the
                // touch point.
                selectedSlot = (Integer) region.data;
                popup = placeCard(this, x, y, 28, slotRecords[getSelectedIndex()][this.tabs[getSelectedIndex()].getSelected()][selectedSlot].owner);
                return;
            case 1200:
                try {
                    // Each side button sends its own opcode with no payload; failures are ignored.
                    new Packet((byte) -66).send();
                } catch (Exception e) {
                }
                return;
            case 1201:
                try {
                    new Packet((byte) -65).send();
                } catch (Exception e) {
                }
                return;
            case 1202:
                try {
                    new Packet((byte) -63).send();
                } catch (Exception e) {
                }
                return;
            case 1203:
                try {
                    new Packet((byte) -62).send();
                } catch (Exception e) {
                }
                return;
            case 1204:
                popup = placeSprite(Strings.scoreHelpText, this, this.tabs[getSelectedIndex()].width + 45, height - 124, 200);
                return;
            case 1205:
                try {
                    // Resets tier so the next-goal line restarts from the base rank. The animation
                    // starts only when evaluate shows spins left, with a random speed and stop
                    // shift; targetSector is cleared so the wheel spins at full speed until
                    // readSpinResult arrives. The request is sent even when no spins are left, and
                    // a send failure stops the animation.
                    tier = baseRank;
                    if (running) {
                        return;
                    }
                    if (evaluate() > 0) {
                        running = true;
                        angle = 0;
                        spin = Util.randomInt(35, 50);
                        offset = Util.randomInt(5, 50);
                        targetSector = -1;
                    }
                    new Packet((byte) -60).send();
                } catch (Exception e) {
                    running = false;
                }
                return;
            case 1206:
                returnToMenu();
                return;
            case 1207:
                popup = placeSprite(Strings.spinHelpText, this, this.tabs[getSelectedIndex()].width + 45, height - 160, 220);
                return;
            default:
                return;
        }
    }

    @Override
    public final Vector buildAreas() {
        Vector vector = super.buildAreas();
        for (int i = 0; i < slotRecords[getSelectedIndex()][tabs[getSelectedIndex()].getSelected()].length; i++) {
            GridScrollArea area = panels[getSelectedIndex()][tabs[getSelectedIndex()].getSelected()];
            Button button = slotButtons[getSelectedIndex()][tabs[getSelectedIndex()].getSelected()][i];
            int buttonX = area.posX + button.posX;
            int buttonY = area.posY + button.posY - area.offset;
            // only buttons lying fully inside the visible grid can be touched
            if (Util.contains(area.posX, area.posY, area.posX + area.width, area.posY + area.height, buttonX, buttonY)
                    && Util.contains(area.posX, area.posY, area.posX + area.width, area.posY + area.height, buttonX + button.width, buttonY + button.height)) {
                ScrollArea sprite = slotSprites[getSelectedIndex()][tabs[getSelectedIndex()].getSelected()][i];
                sprite.posX = (short) buttonX;
                sprite.posY = (short) buttonY;
                // The sprite is moved to the button's screen position, and the region carries the
                // record so the 2000 case can send its index.
                vector.addElement(new Bounds(2000, sprite.posX, sprite.posY, sprite.posX + sprite.width, sprite.posY + sprite.height, sprite, this, slotRecords[getSelectedIndex()][tabs[getSelectedIndex()].getSelected()][i]));
                // The icon region matches the avatar drawn by drawSlots: the button at cellX + 6,
                // cellY + 48 puts the 28 px square at cellX + 9, cellY + 16.
                int iconX = buttonX + 3;
                int iconY = buttonY - 32;
                vector.addElement(new Bounds(3000, iconX, iconY, iconX + 28, iconY + 28, area, this, Integer.valueOf(i)));
            }
        }
        // These help regions cover the underlined labels that paint draws on the score and wheel
        // sub-tabs.
        if (getSelectedIndex() == 2 && tabs[getSelectedIndex()].getSelected() == 1) {
            vector.addElement(new Bounds(1204, tabs[getSelectedIndex()].width + 7, height - 36, tabs[getSelectedIndex()].width + 47, height - 25, null, this));
        }
        if (getSelectedIndex() == 2 && tabs[getSelectedIndex()].getSelected() == 3) {
            vector.addElement(new Bounds(1207, tabs[getSelectedIndex()].width + 7, height - 60, tabs[getSelectedIndex()].width + 47, height - 49, null, this));
        }
        vector.addElement(tabs[getSelectedIndex()].getBounds());
        GridScrollArea area = panels[getSelectedIndex()][tabs[getSelectedIndex()].getSelected()];
        // The grid region is added after the slot and list regions and spans the whole visible
        // grid.
        vector.addElement(new Bounds(1002, area.posX, area.posY, area.posX + area.width, area.posY + area.height, area, this));
        return vector;
    }

    @Override
    public final void selectTab(int index) {
        super.selectTab(index);
        tabs[getSelectedIndex()].select(tabs[getSelectedIndex()].getSelected());
    }

    /**
     * Reads the new base rank, the target sector index and the reward amount, in that order. A
     * target of zero or more lets update begin slowing the wheel, and the new base rank lowers
     * evaluate for the next tap. On a read failure the earlier values remain, and the wheel keeps
     * full speed while targetSector is still -1.
     */
    public final void readSpinResult(Packet packet) {
        try {
            baseRank = packet.readByte();
            targetSector = packet.readByte();
            penalty = packet.readInt();
        } catch (Exception e) {
        }
    }

    /** Completed side tasks switch their button to the done label and kind 9. */
    private void initSideButtons() {
        if (endTimeE >= 0) {
            sideButtonsR[0].label = Strings.sideButtonDoneLabel;
            sideButtonsR[0].active = true;
            sideButtonsR[0].setType(9);
        }
        if (endTimeF >= 0) {
            sideButtonsR[1].label = Strings.sideButtonDoneLabel;
            sideButtonsR[1].active = true;
            sideButtonsR[1].setType(9);
        }
        if (firstQClaimed) {
            sideButtonsQ[0].label = Strings.sideButtonDoneLabel;
            sideButtonsQ[0].active = true;
            sideButtonsQ[0].setType(9);
        }
        if (secondQClaimed) {
            sideButtonsQ[1].label = Strings.sideButtonDoneLabel;
            sideButtonsQ[1].active = true;
            sideButtonsQ[1].setType(9);
        }
    }

    /**
     * Clears every flag and rebuilds them. A sub-tab is flagged when any of its records has
     * selected set, and the wheel sub-tab is also flagged while evaluate reports spins. A flagged
     * sub-tab marks its tab, and any flag sets the game screen's hasEffect.
     */
    public final void refreshAlerts() {
        boolean anyAlert = false;
        for (int i1 = 0; i1 < slotRecords.length; i1++) {
            marked[i1] = false;
            for (int i2 = 0; i2 < slotRecords[i1].length; i2++) {
                tabs[i1].flagged[i2] = false;
                // the wheel sub-tab is flagged while spins are available
                if (i1 == 2 && i2 == 3 && evaluate() > 0) {
                    tabs[i1].flagged[i2] = true;
                    marked[i1] = true;
                    anyAlert = true;
                }
                for (int i3 = 0; i3 < slotRecords[i1][i2].length; i3++) {
                    if (slotRecords[i1][i2][i3].selected) {
                        tabs[i1].flagged[i2] = true;
                        marked[i1] = true;
                        anyAlert = true;
                        break;
                    }
                }
            }
        }
        GameScreen.getInstance().hasEffect = anyAlert;
    }

    @Override
    public final void update() {
        tabs[getSelectedIndex()].updateList();
        panels[getSelectedIndex()][tabs[getSelectedIndex()].getSelected()].updatePosition();
        for (int i = 0; i < slotButtons[getSelectedIndex()][tabs[getSelectedIndex()].getSelected()].length; i++) {
            slotButtons[getSelectedIndex()][tabs[getSelectedIndex()].getSelected()][i].update();
            slotSprites[getSelectedIndex()][tabs[getSelectedIndex()].getSelected()][i].updatePosition();
            if (slotSprites[getSelectedIndex()][tabs[getSelectedIndex()].getSelected()][i].touchIndex != -1) {
                slotButtons[getSelectedIndex()][tabs[getSelectedIndex()].getSelected()][i].active = true;
            } else {
                slotButtons[getSelectedIndex()][tabs[getSelectedIndex()].getSelected()][i].active = false;
            }
        }
        // The side-button state is reapplied every frame.
        initSideButtons();

        if (running) {
            frameCounter++;
            // The angle is reset to 0 rather than wrapped, so any excess over 360 is dropped: 340
            // plus 45 gives 0, not 25.
            angle += spin;
            if (angle >= 360) {
                angle = 0;
            }

            // slow the wheel down every fifth frame once the target sector is known
            if ((frameCounter % 5) == 0 && targetSector >= 0) {
                spin -= 5;
                if (spin < 5) {
                    spin = 5;
                    Segment sector = sectors[targetSector];
                    // Stops when angle minus offset reaches the sector start and the angle does
                    // not exceed its end. For sector 3 (121 to 180) with offset 20, any tested
                    // angle from 141 to 180 stops the wheel.
                    if ((angle - offset) >= sector.start && angle <= sector.end) {
                        running = false;
                        if (penalty > 0) {
                            // The reward banner is built only for a positive amount, from the spin
                            // reward prefix, the formatted amount and the second currency unit.
                            String str = Strings.spinRewardPrefix + " " + Util.formatNumber(penalty) + " " + Strings.currencyUnits[1];
                            GameApp.getInstance().getScreenHost().showBannerLevel(str, -2560);
                            penalty = 0;
                        }
                    }
                }
            }
        }
    }
}
