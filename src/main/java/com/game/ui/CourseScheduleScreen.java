/*
 * Builds a weekly schedule screen with three tabs: a day picker over a grid of session slots, a
 * scrolling summary text, and a list of detail entries that opens into a confirm view with a join
 * button. The session slots live in one static list that all instances share, built once and
 * filtered per day by sessionsForDay. The summary and detail texts are read from the Packet given
 * to the constructor. Both paint and buildAreas branch on the selected tab, and onAreaSelected
 * turns touches on those areas into day changes, travel requests or map entries through
 * GameScreen.
 */
package com.game.ui;

import com.g.entity.Arena;
import com.g.entity.Bounds;
import com.g.entity.Definition;
import com.g.entity.GridScrollArea;
import com.g.entity.Hero;
import com.g.entity.ScrollArea;
import com.g.entity.Slot;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.app.graphics.CanvasRenderer;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.g.screen.TabScreen;
import com.game.screen.GameScreen;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.Packet;
import com.game.text.TileCache;
import com.app.ui.Button;

import java.lang.reflect.Array;
import java.util.Collections;
import java.util.Vector;

public final class CourseScheduleScreen extends TabScreen {
    /**
     * Every slot for all seven days, sorted by Slot.byOrder; sessionsForDay keeps that order when
     * it filters out one day.
     */
    private static Vector allSessions = new Vector();
    /**
     * Reassigned on each pass of the static loop, so once it finishes these four hold the slots
     * created for day 6; enroll and the arena checks read hasRange from them.
     */
    private static Slot slotOne, slotTwo, slotThree, slotFour;
    /**
     * Day whose slots the grid shows, 0 to 6; starts at Util.currentDay and changes when the day
     * header is touched.
     */
    private int selectedDay;
    private int cellWidth;
    private int rowHeight;
    private int leftMargin;
    private int topMargin;

    /**
     * Scroll areas indexed first by tab, then by area: [0][0] is the day header row, [1][0] the
     * summary text, and [2][0..2] the entry list, the body text of the chosen entry and its
     * one-row header.
     */
    private ScrollArea[][] widgets2;
    /**
     * Row 0 holds entry titles and row 1 their bodies, read in pairs from the packet, so both rows
     * always have the same length.
     */
    private String[][] detailTexts;
    /**
     * Wrapped lines of the body of the entry chosen on tab 2, rebuilt on each selection.
     */
    private Vector detailLines = new Vector();
    private Vector summaryLines = new Vector();
    private GridScrollArea grid;
    /**
     * Index into detailTexts of the entry opened on tab 2; it also picks the destination when the
     * join button is pressed.
     */
    private int selectedIndex;
    private int cellX;
    /**
     * True while tab 2 shows one entry with its body instead of the list; it switches both what
     * drawDetails paints and which areas buildAreas offers.
     */
    private boolean confirming;
    private Button confirmButton;

    static {
        // Each day gets the same nine slots. Days 0 to 5 then get one extra slot on even days and
        // two on odd days, and day 6 gets its own two, so 74 slots are built in all (3 times 10, 3
        // times 11, plus 11).
        for (int day = 0; day < 7; day++) {
            int slotDay = day;
            slotOne = new Slot(slotDay, Strings.sessionNames[0], 64800, 67500, -1, 30);
            allSessions.add(slotOne);
            slotTwo = new Slot(slotDay, Strings.sessionNames[1], 32400, 36000, 57, -1);
            allSessions.add(slotTwo);
            slotThree = new Slot(slotDay, Strings.sessionNames[1], 50400, 54000, 57, -1);
            allSessions.add(slotThree);
            slotFour = new Slot(slotDay, Strings.sessionNames[1], 68400, 72000, 57, -1);
            allSessions.add(slotFour);
            allSessions.add(new Slot(slotDay, Strings.sessionNames[2], 24600, 25200, -1, 99));
            allSessions.add(new Slot(slotDay, Strings.sessionNames[2], 35400, 36000, -1, 99));
            allSessions.add(new Slot(slotDay, Strings.sessionNames[2], 46200, 46800, -1, 99));
            allSessions.add(new Slot(slotDay, Strings.sessionNames[2], 57000, 57600, -1, 99));
            allSessions.add(new Slot(slotDay, Strings.sessionNames[2], 67800, 68400, -1, 99));
            if (day < 6) {
                if (day % 2 == 0) {
                    allSessions.add(new Slot(day, Strings.sessionNames[3], 73200, 73800, -1, 32));
                } else {
                    allSessions.add(new Slot(slotDay = day, Strings.sessionNames[4], 73200, 73800, -1, 32));
                    allSessions.add(new Slot(slotDay, Strings.sessionNames[7], 77400, 78000, -1, 105));
                }
            }
            if (day == 6) {
                allSessions.add(new Slot(day, Strings.sessionNames[6], 39600, 41400, 85, 57));
                allSessions.add(new Slot(day, Strings.sessionNames[5], 61200, 63000, -1, 98));
            }
        }
        // Sorting here fixes the order that grid cells and hover indices refer to.
        Collections.sort(allSessions, Slot.byOrder);
    }

    public CourseScheduleScreen(ScreenHost host, Packet packet) {
        super(host);
        try {
            Definition definition = new Definition(5000);
            definition.labels = Strings.scheduleTitle;
            setModel(definition, 88, 3);
            ready = false;
            positionPage(348, 216);
            selectedDay = Util.currentDay();
            // Seven columns share the width less 10 pixels; for a width of 348, (348 - 10) / 7
            // gives 48 with integer division.
            cellWidth = (width - 10) / 7;
            rowHeight = 35;
            leftMargin = 6;
            // Content starts two pixels below the tab row.
            topMargin = getRowHeight() + 2;
            widgets2 = new ScrollArea[3][];
            boolean noSession = true;
            widgets2[0] = new ScrollArea[1];
            // One row of seven cells, each cellWidth wide, used as the day picker; buildAreas
            // gives its entry area type 1020.
            widgets2[0][0] = new ScrollArea((byte) 0, leftMargin, topMargin, cellWidth * 7, 18, cellWidth, 7);
            // Wraps every slot title to 12 pixels less than a column and stores the lines on the
            // slot with setOptions, which paint draws line by line; since the slots are static,
            // each new screen rewraps them.
            for (int day = 0; day < 7; day++) {
                Vector vector = sessionsForDay(day);
                for (int index = 0; index < vector.size(); index++) {
                    Slot slot = (Slot) vector.get(index);
                    slot.setOptions(FontSet.wrapToArray(FontSet.last, slot.getTitle(), cellWidth - 12));
                }
            }
            Collections.sort(allSessions, Slot.byOrder);
            buildGrid();
            try {
                // The first packet string is split into paragraphs and each one is wrapped to
                // width - 54 pixels. A failure here is swallowed and the reads below still run; if
                // it comes before the area is built, widgets2[1] stays null.
                String[] strings = Util.split(packet.readString(), "\\n");
                summaryLines.clear();
                for (int line = 0; line < strings.length; line++) {
                    summaryLines.addAll(FontSet.wrapText(FontSet.first, strings[line], width - 8 - 46));
                }
                widgets2[1] = new ScrollArea[1];
                // Summary area with 14-pixel lines, one cell per wrapped line.
                widgets2[1][0] = new ScrollArea((byte) 1, 14, getRowHeight() + 14, width - 8 - 20,
                        154, 14,
                        summaryLines.size());
            } catch (Exception ignored) {
            }
            // An unsigned byte gives the number of entries, and each entry is a title string
            // followed by a body string; a count of 0 yields two empty rows.
            int count = packet.readUnsignedByte();
            int[] dimensions = new int[] {2, count};
            detailTexts = (String[][]) Array.newInstance(String.class, dimensions);
            for (int index = 0; (index < detailTexts[0].length); index++) {
                detailTexts[0][index] = packet.readString();
                detailTexts[1][index] = packet.readString();
            }
            // List area with 27-pixel rows, one per entry.
            widgets2[2] = new ScrollArea[3];
            widgets2[2][0] = new ScrollArea((byte) 1, 13, getRowHeight() + 11, width - 8 - 18, 162,
                    27, detailTexts[0].length);
            // Body area with 15-pixel lines; it starts with 0 lines and is rebuilt when an entry
            // is chosen.
            widgets2[2][1] = new ScrollArea((byte) 1, 13, getRowHeight() + 45, width - 8 - 18, 105,
                    15, 0);
            // Single 27-pixel row showing the chosen entry while confirming; touching it returns
            // to the list.
            widgets2[2][2] = new ScrollArea((byte) 1, 13, getRowHeight() + 11, width - 8 - 18, 27,
                    27, 1);
            // noSession is never changed, so connected ends up true only when no slot of today
            // reports hasRange.
            GameScreen.getInstance().connected = (getEnrolledSession() != null ? false : noSession);
            // The 1011 given here matches the case in onAreaSelected that handles a join press.
            confirmButton = addButton(width - 75, height - 37, Strings.joinButtonText, this, 1011, -8);
            addItem(confirmButton, 2);
            selectTab(0);
        } catch (Exception e) {
            Util.logError();
        }
    }

    /**
     * Travel is refused with a message unless at least one of slotTwo, slotThree or slotFour
     * reports hasRange. When travel is allowed but mapId equals GameScreen.scrollX2, only a
     * message is shown; otherwise a new Arena for the target is stored in GameScreen.camera2.
     */
    private static void enroll(int mapId, int posX, int posY) {
        if ((!slotTwo.hasRange()) && (!slotThree.hasRange()) && !slotFour.hasRange()) {
            GameScreen.getInstance().showMessage(Strings.sessionClosedText, -1);
            return;
        }
        if (GameScreen.getInstance().scrollX2 == mapId) {
            GameScreen.getInstance().showMessage(Strings.alreadyAtDestinationText, -2560);
        } else {
            GameScreen.getInstance().camera2 = new Arena(mapId, posX, posY);
        }
    }

    /**
     * Linear scan of allSessions that keeps the slots whose getTypeId equals day, in sorted order;
     * a new Vector is built on each call, including the call from paint on every frame.
     */
    private static Vector sessionsForDay(int day) {
        Vector vector = new Vector();
        for (int index = 0; index < allSessions.size(); index++) {
            if (((Slot) allSessions.get(index)).getTypeId() == day) {
                vector.add(allSessions.get(index));
            }
        }
        return vector;
    }

    /**
     * Draws only the lines the summary area reports as visible, each at its cell offset plus 6
     * pixels; renderTo and paintOrigin bracket the drawing in that area.
     */
    private void drawSummary(CanvasRenderer renderer) {
        drawPanelFrame(renderer, 9, getRowHeight() + 5, width - 8 - 10, height - 33 - 10, 4, 55, 56);
        renderTo(renderer, widgets2[getSelectedIndex()][0]);
        for (int line = 0; line < widgets2[getSelectedIndex()][0].count; line++) {
            if (widgets2[getSelectedIndex()][0].isIndexVisible(line)) {
                FontSet.drawWrapped(renderer, ((String) summaryLines.get(line)), 5,
                        (widgets2[getSelectedIndex()][0].cellSize * line + 6), 0, -1);
            }
        }
        paintOrigin(renderer);
    }

    /**
     * Scans today's slots, taken from Util.currentDay rather than selectedDay, and returns the
     * first that reports hasRange, or null when none does.
     */
    public static Slot getEnrolledSession() {
        Vector vector = sessionsForDay(Util.currentDay());
        for (int index = 0; index < vector.size(); index++) {
            Slot slot = (Slot) vector.get(index);
            if (slot.hasRange()) {
                return slot;
            }
        }
        return null;
    }

    /**
     * When not confirming, draws each visible entry row with its icon and title; when confirming,
     * draws the header row for selectedIndex and then every line of its body.
     */
    private void drawDetails(CanvasRenderer renderer) {
        drawPanelFrame(renderer, 7, getRowHeight() + 5, width - 8 - 6, height - 33 - 10, 4, 55, 56);
        if (!confirming) {
            renderTo(renderer, widgets2[getSelectedIndex()][0]);
            for (int row = 0; row < widgets2[getSelectedIndex()][0].count; row++) {
                if (widgets2[getSelectedIndex()][0].isIndexVisible(row)) {
                    drawPanel(renderer, 0, widgets2[getSelectedIndex()][0].cellSize * row,
                            widgets2[getSelectedIndex()][0].width, 26, -17, 84, 5, 1, 1);
                    TileCache.drawEffect(renderer, 395, 0, 6,
                            (widgets2[getSelectedIndex()][0].cellSize * row + 8), 20);
                    int textY = row * widgets2[getSelectedIndex()][0].cellSize;
                    String string;
                    // The touched row draws its title one pixel lower; the same title string is
                    // used either way.
                    if (widgets2[getSelectedIndex()][0].touchIndex == row) {
                        string = detailTexts[0][row];
                        textY += 13;
                    } else {
                        string = detailTexts[0][row];
                        textY += 12;
                    }
                    FontSet.drawWrapped(renderer, string, 22, textY, 0, -1);
                }
            }
            paintOrigin(renderer);
        } else {
            renderTo(renderer, widgets2[getSelectedIndex()][2]);
            drawPanel(renderer, 0, widgets2[getSelectedIndex()][2].cellSize * 0,
                    widgets2[getSelectedIndex()][2].width, 26, -17, 84, 5, 1, 1);
            // While the header is touched, its title and the effect are drawn one pixel lower and
            // the effect one pixel further right, at alpha 30, which is reset right after.
            if (widgets2[getSelectedIndex()][2].touchIndex == 0) {
                FontSet.drawWrapped(renderer, detailTexts[0][selectedIndex], 22, 13, 0, -1);
                renderer.setAlpha(30);
                TileCache.drawEffect(renderer, 398, 0, widgets2[getSelectedIndex()][2].width - 21, 5,
                        20);
                renderer.resetAlpha();
            } else {
                FontSet.drawWrapped(renderer, detailTexts[0][selectedIndex], 22, 12, 0, -1);
                TileCache.drawEffect(renderer, 398, 0, widgets2[getSelectedIndex()][2].width - 22, 4,
                        20);
            }
            TileCache.drawEffect(renderer, 396, 0, 6, (widgets2[getSelectedIndex()][2].cellSize * 0 + 8),
                    20);
            paintOrigin(renderer);
            renderTo(renderer, widgets2[getSelectedIndex()][1]);
            // Every body line is drawn with no visibility check, unlike the summary and the list.
            for (int line = 0; line < widgets2[getSelectedIndex()][1].count; line++) {
                FontSet.drawWrapped(renderer, ((String) detailLines.get(line)), 2,
                        (widgets2[getSelectedIndex()][1].cellSize * line + 6), 0, -1);
            }
            paintOrigin(renderer);
            widgets2[getSelectedIndex()][1].setDrawOffset(renderer, -12, -10);
        }
    }

    /**
     * Rows are the day's slot count divided by 7 and rounded up, with 7 columns and a visible
     * height of three column widths; day 0 has 10 slots, so ceilDiv(10, 7) gives 2 rows.
     */
    private void buildGrid() {
        grid = new GridScrollArea((byte) 1, 6, getRowHeight() + 25, cellWidth * 7, cellWidth * 3,
                cellWidth, (Util.ceilDiv(sessionsForDay(selectedDay).size(), 7)), 7);
    }

    @Override
    public final void update() {
        // Null areas are skipped, and grid is checked separately because it is only created by
        // buildGrid.
        for (int group = 0; group < widgets2.length; group++) {
            for (int index = 0; index < widgets2[group].length; index++) {
                if (widgets2[group][index] != null) {
                    widgets2[group][index].updatePosition();
                }
            }
        }
        if (grid != null) {
            grid.updatePosition();
        }
        // The join button is disabled only while confirming an entry whose index is 2 through 11;
        // at all other times it is enabled.
        if (confirming && selectedIndex > 1 && selectedIndex < 12) {
            confirmButton.active = false;
        } else {
            confirmButton.active = true;
        }
    }

    @Override
    public final void handleKey(int keyCode) {
    }

    @Override
    public final void dispatchEvent(int eventId, Object data, Panel2 source) {
        // Events 2001 to 2004 choose fixed destinations for enroll, 2005 calls enroll with its
        // own, and every other id is ignored without closing the screen. These ids are the ones
        // offered in the destination menu built in onAreaSelected.
        int mapId;
        int posX;
        int posY;
        switch (eventId) {
        case 2001:
            mapId = 57;
            posX = 958;
            posY = 443;
            break;
        case 2002:
            mapId = 65;
            posX = 906;
            posY = 137;
            break;
        case 2003:
            mapId = 87;
            posX = 969;
            posY = 150;
            break;
        case 2004:
            mapId = 79;
            posX = 1036;
            posY = 141;
            break;
        case 2005:
            enroll(73, 751, 178);
            returnToMenu();
            return;
        default:
            return;
        }
        enroll(mapId, posX, posY);
        returnToMenu();
    }

    @Override
    public final void paint(CanvasRenderer renderer) {
        // Nothing screen-specific is drawn while isPending is true.
        super.paint(renderer);
        if (isPending()) {
            return;
        }
        switch (getSelectedIndex()) {
        case 0:
            renderTo(renderer, widgets2[getSelectedIndex()][0]);
            // The selected day uses panel style -20 and text color -1, the others -19 and -6488;
            // cellX is set to each cell's left edge plus 2.
            for (int day = 0; day < widgets2[getSelectedIndex()][0].count; day++) {
                int textColor = selectedDay == day ? -1 : -6488;
                cellX = cellWidth * day + 2;
                drawPanel(renderer, cellX, 0, cellWidth - 4, 18, day == selectedDay ? -20 : -19,
                        84, 5, 1, 1);
                FontSet.drawTextLevel(FontSet.first, renderer, Strings.dayNames[day],
                        (cellX + cellWidth / 2 - 2),
                        FontSet.pageCount(FontSet.first) / 2 + 2, 2, textColor, -10275328);
            }
            paintOrigin(renderer);
            // Grid cells are filled row by row, with index running across the columns of each row,
            // so with 7 visible columns row 1, column 2 shows slot 9 of the day.
            Vector vector = sessionsForDay(selectedDay);
            if (vector.size() > 0) {
                renderTo(renderer, grid);
                int index = 0;
                for (int row = 0; row < grid.count; row++) {
                    for (int column = 0; column < grid.visibleColumns; column++) {
                        // An exception while drawing one cell is swallowed; index still advances
                        // outside the try, so later cells keep their slots.
                        try {
                            if (index < vector.size()) {
                                Slot slot = (Slot) vector.get(index);
                                if (grid.isIndexVisible(row)) {
                                    int lineCount = 0;
                                    int textColor;
                                    // A slot that reports hasRange is highlighted with style -21
                                    // and color -2560; the day test always holds here, because the
                                    // vector was filtered by selectedDay.
                                    if (slot.hasRange() && slot.getTypeId() == selectedDay) {
                                        drawPanel(renderer, (column * grid.cellSize + 2),
                                                (row * grid.cellSize + 7), (cellWidth - 6),
                                                rowHeight + 5, -21, 84, 5, 1, 1);
                                        textColor = -2560;
                                    } else {
                                        drawPanel(renderer, (column * grid.cellSize + 2),
                                                (row * grid.cellSize + 7), (cellWidth - 6),
                                                rowHeight + 5, -14, 84, 5, 1, 1);
                                        textColor = -6488;
                                    }
                                    // Title lines from setOptions stack one font line height
                                    // apart, and the range text sits on the next line below them.
                                    lineCount = slot.getOptions().length;
                                    for (int line = 0; line < lineCount; line++) {
                                        FontSet.drawTextLevel(FontSet.last, renderer,
                                                slot.getOptions()[line],
                                                (column * grid.cellSize + cellWidth / 2 - 1),
                                                (row * grid.cellSize + 15 +
                                                        line * FontSet.pageCount(FontSet.last)),
                                                2, textColor, -10275328);
                                    }
                                    FontSet.drawTextLevel(FontSet.last,
                                            (renderer), (slot.getMinText() + " - " +
                                                    slot.getMaxText()),
                                            (column * grid.cellSize + cellWidth / 2 - 1),
                                            (row * grid.cellSize + 15 +
                                                    lineCount *
                                                            FontSet.pageCount(FontSet.last)),
                                            2, textColor, -10275328);
                                    // grid.hoverIndex uses the same flattened index, so the white
                                    // frame lands on the hovered slot, one pixel outside its
                                    // panel.
                                    if (index == grid.hoverIndex) {
                                        renderer.setSolidColor(-1);
                                        renderer.drawFrame(column * grid.cellSize + 2 - 1,
                                                row * grid.cellSize + 7 - 1,
                                                cellWidth - 6 + 1, rowHeight + 5 + 1);
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        index++;
                    }
                }
                paintOrigin(renderer);
            }
            break;
        case 1:
            drawSummary(renderer);
            break;
        case 2:
            drawDetails(renderer);
            break;
        }
    }

    @Override
    public final void onAreaSelected(Bounds bounds, int x, int y) {
        super.onAreaSelected(bounds, x, y);
        // Area types 1020 to 1029 come from the day header; its hover index becomes the new day,
        // and the grid is rebuilt for that day's slot count before the switch below runs.
        if (bounds.type >= 1020 && bounds.type < 1030 && bounds.owner.hoverIndex >= 0) {
            selectedDay = bounds.owner.hoverIndex;
            buildGrid();
        }
        Vector vector = sessionsForDay(selectedDay);
        switch (bounds.type) {
        // A grid cell touch needs a hover index inside the day's slots and a hero actionType above
        // 0; otherwise a locked notice is placed at the touch point.
        case 1010:
            if (grid.hoverIndex >= 0 && grid.hoverIndex < vector.size()) {
                if (Hero.getInstance().actionType > 0) {
                    Slot slot = (Slot) vector.get(grid.hoverIndex);
                    // Slots with width 57 open a menu of five destinations whose ids, 2001 to
                    // 2005, match the cases in dispatchEvent; other slots ask for confirmation
                    // with choice id 2001.
                    if (slot.width == 57) {
                        Vector entries = new Vector();
                        entries.addElement(new MenuOption(2001, Strings.destinationNames[0]));
                        entries.addElement(new MenuOption(2002, Strings.destinationNames[1]));
                        entries.addElement(new MenuOption(2003, Strings.destinationNames[2]));
                        entries.addElement(new MenuOption(2004, Strings.destinationNames[3]));
                        entries.addElement(new MenuOption(2005, Strings.destinationNames[4]));
                        if (entries.size() > 0) {
                            String[] strings = new String[entries.size()];
                            short[] ids = new short[entries.size()];
                            for (int index = 0; index < entries.size(); index++) {
                                MenuOption entry = (MenuOption) entries.elementAt(index);
                                strings[index] = entry.label;
                                ids[index] = (short) entry.id;
                            }
                            selected = (placeIcon(this, x, y,
                                    (new Definition(3000, ids, strings)))
                            );
                        }
                    } else {
                        // The answer comes back as case 2001 below, which reads the slot again
                        // through grid.hoverIndex, so the hover must still point at the same slot
                        // at that time.
                        GameApp.getInstance().getScreenHost().showChoice(Util.format(Strings.joinConfirmFormat,
                                        slot.getTitle()), 2001,
                                this);
                    }
                } else {
                    selected = placeSprite(Strings.joinLockedText, this, x, y,
                            180);
                }
            }
            break;
        case 1011:
            // Join press: an actionType of 0 shows a refusal and does nothing else; otherwise
            // selectedIndex picks where to go.
            if (Hero.getInstance().actionType == 0) {
                GameScreen.getInstance().showMessage(Strings.joinDeniedText, -1);
                break;
            }
            // Indices with no case, such as 0, 1 or 12 and above, go straight to returnToMenu; a
            // closed arena on 11 returns without it.
            switch (selectedIndex) {
            case 11:
                if (slotOne.hasRange()) {
                    if (GameScreen.getInstance().scrollX2 == 86) {
                        GameScreen.getInstance().showMessage(Strings.alreadyInArenaText, -2560);
                    } else {
                        GameScreen.getInstance().camera2 = new Arena(86, 0, 0);
                    }
                } else {
                    GameScreen.getInstance().showMessage(Strings.arenaClosedText, -1);
                    return;
                }
                break;
            case 2:
            case 9:
            case 8:
            case 7:
            case 6:
                GameScreen.getInstance().enterMap(32);
                break;
            case 3:
                GameScreen.getInstance().enterMap(102);
                break;
            case 4:
                GameScreen.getInstance().enterMap(98);
                break;
            case 5:
                GameScreen.getInstance().enterMap(59);
                break;
            case 10:
                GameScreen.getInstance().enterMap(99);
                break;
            }
            returnToMenu();
            break;
        case 2001:
            // A non-negative width stores an Arena built from height and width. Otherwise a
            // non-negative height enters that map, except 30, which goes through the same arena
            // check as the join button and skips returnToMenu when the arena is closed; when both
            // are negative only the menu return happens.
            Slot slot = (Slot) vector.get(grid.hoverIndex);
            if (slot.width >= 0) {
                GameScreen.getInstance().camera2 = new Arena(slot.height, -1, -1,
                        slot.width, 0, 0);
            } else if (slot.height >= 0) {
                if (slot.height == 30) {
                    if (slotOne.hasRange()) {
                        if (GameScreen.getInstance().scrollX2 == 86) {
                            GameScreen.getInstance().showMessage(Strings.alreadyInArenaText, -2560);
                        } else {
                            GameScreen.getInstance().camera2 = new Arena(86, 0, 0);
                        }
                    } else {
                        GameScreen.getInstance().showMessage(Strings.arenaClosedText, -1);
                        break;
                    }
                } else {
                    GameScreen.getInstance().enterMap(slot.height);
                }
            }
            returnToMenu();
            break;
        case 9980:
            // Choosing a list entry wraps its body to width - 48 pixels, rebuilds the body area
            // with that line count and switches to confirming, so buildAreas then offers the
            // header (9981) and the body (1030) instead of the list.
            if ((bounds.owner.hoverIndex >= 0)) {
                selectedIndex = bounds.owner.hoverIndex;
                String[] strings = Util.split(detailTexts[1][selectedIndex], "\\n");
                detailLines.clear();
                for (int line = 0; line < strings.length; line++) {
                    detailLines.addAll(FontSet.wrapText(FontSet.first, strings[line],
                            width - 8 - 40));
                }
                widgets2[2][1] = new ScrollArea((byte) 1, 13, getRowHeight() + 45, width - 8 - 18,
                        105, 15, detailLines.size());
                confirming = true;
            }
            break;
        // Touching the header row leaves the confirm view.
        case 9981:
            confirming = false;
        }
    }

    @Override
    public final Vector buildAreas() {
        // Each tab adds its own areas after the base ones; the types given here are the ones
        // onAreaSelected switches on, and 1030 has no case there.
        Vector vector = super.buildAreas();
        switch (getSelectedIndex()) {
        case 0:
            for (int index = 0; index < widgets2[getSelectedIndex()].length; index++) {
                vector.addElement(widgets2[getSelectedIndex()][index]
                        .createEntry(index + 1020, this));
            }
            if (grid != null) {
                vector.addElement(grid.createEntry(1010, this));
            }
            break;
        case 1:
            for (int index = 0; index < widgets2[getSelectedIndex()].length; index++) {
                vector.addElement(widgets2[getSelectedIndex()][index].createEntry(1030, this));
            }
            break;
        case 2:
            if (!confirming) {
                vector.addElement(widgets2[getSelectedIndex()][0].createEntry(9980, this));
            } else {
                vector.addElement(widgets2[getSelectedIndex()][2].createEntry(9981, this));
                vector.addElement(widgets2[getSelectedIndex()][1].createEntry(1030, this));
            }
            break;
        }
        return vector;
    }
}
