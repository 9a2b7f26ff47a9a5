/*
 * Shows a shop with tabs, where each tab holds a scrollable grid of items, a price and a button
 * for each item. The selected tab index, tabs.model.flags, indexes every per-tab array: entries,
 * buttons, entryHotspots, grids and tabEmpty. buildTab fills a tab from GameScreen's candidates,
 * and onTabChanged sends a data request for a tab that has no entries yet. update keeps the
 * buttons and their hotspots current, and buildAreas turns the visible buttons and icons into
 * touch Bounds whose type encodes the entry index. onAreaSelected decodes that type again, and
 * paint chooses the sale layout for tab 3, the slot layout for tab 2 or the plain grid for the
 * other tabs.
 */
package com.game.ui;

import com.elrarel.keyboard.Shaker;
import com.g.entity.Bounds;
import com.g.entity.ChoiceSet;
import com.g.entity.Definition;
import com.g.entity.Util;
import com.g.entity.GridScrollArea;
import com.g.entity.ItemStack;
import com.g.entity.MirrorScrollArea;
import com.g.entity.ScrollArea;
import com.g.entity.Strings;
import com.app.graphics.CanvasRenderer;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;
import com.game.text.FontSet;
import com.game.text.Packet;
import com.game.text.TileCache;
import com.app.ui.Button;
import com.game.screen.GameScreen;

import java.util.Vector;

/*
 * Tabbed shop panel: two item grids, a slot tab with selectable options
 * and a discount tab.
 */

public final class ItemShopPanel extends SimpleScreen {
    /**
     * Cell and spacing sizes in pixels for the plain grid layout.
     */
    private static final int ITEM_WIDTH = 102;
    private static final int ITEM_HEIGHT = 50;
    private static final int ITEM_HEIGHT_SMALL = 50;
    private static final int GAP = 2;
    private static final int MARGIN = 8;
    private static final int MARGIN_TAB = 4;
    private static final int BUTTON_WIDTH = 60;
    private static final int ITEM_ICON = 28;
    private static final int ICON_WIDTH = 35;
    /**
     * Base type for an item button's Bounds: button j is reported as type 2000 + j, so the range
     * 2000..2999 maps to a button index.
     */
    private static final int USER_BOUNDS_EVENT = 2000;
    /**
     * Base type for an item icon's Bounds (3000 + j). onAreaSelected tests for this range before
     * the button range, because every icon type is also at least 2000.
     */
    private static final int ITEM_BOUNDS_EVENT = 3000;
    /**
     * Used both as the action id of the extra button and as the area type that onAreaSelected
     * handles by opening the site.
     */
    private static final int PATH_TO_EXTRA = 999;
    /**
     * The same action id is given to every item button; the button's entry is told apart by the
     * bonus index passed next to it.
     */
    private static final int SELECT_UPGRADE = 1000;
    /**
     * Set only when a slot-tab button click has sent its packet; cleared at the start of every
     * onAreaSelected.
     */
    public Button selectedButton;
    /**
     * For each tab, the items shown, copied from GameScreen's candidates. Null means the tab has
     * not been built, which makes onTabChanged request its data.
     */
    private ItemStack[][] entries;
    private int cellWidth = ITEM_WIDTH;
    private int rowHeight = ITEM_HEIGHT;
    private int compactRowHeight = ITEM_HEIGHT_SMALL;
    private Button[][] buttons;
    /**
     * hoveredIndex, clickedIndex and hoveredOption use -1 for "none" and are reset on each tab
     * change and each area selection.
     */
    private int hoveredIndex = -1;
    private int clickedIndex = -1;
    private int hoveredOption = -1;
    private TabBar tabs;
    /**
     * One ChoiceSet for each slot-tab entry, holding that slot's label, its option icons and its
     * enabled flag; created only when buildTab builds tab 2.
     */
    private ChoiceSet[] slots;
    private int innerWidth;
    /**
     * One hotspot per button in each tab; buildAreas moves it to the button's on-screen position,
     * and update reads its touchIndex to decide whether the button is active.
     */
    private ScrollArea[][] entryHotspots;
    private GridScrollArea[] grids;
    /**
     * True from the moment a tab's data is requested until buildTab fills it; while true, drawing
     * stops after the tab bar and only the tab bar receives touch areas.
     */
    private boolean[] tabEmpty;
    /**
     * A value below 0 hides that bound in the sale tab's price footer.
     */
    public long minPrice = -1;
    public long maxPrice = -1;

    public ItemShopPanel(ScreenHost host) {
        this.content = host;
        ready = false;
        positionPage(323, 220);
        // Leaves room for the left margin plus 5 pixels; the slot tab uses this as its single
        // column width.
        innerWidth = width - MARGIN - 5;
        // The tab bar's definition id 1001 is the area type that onAreaSelected uses to switch
        // tabs.
        tabs = new TabBar(new Definition(1001, Strings.shopTabs),
                MARGIN_TAB, getRowHeight(), width - MARGIN, 23, 62, this);
        // Every per-tab array gets one slot for each tab label, so any valid tab index can be used
        // on any of them.
        entries = new ItemStack[tabs.model.labels.length][];
        buttons = new Button[tabs.model.labels.length][];
        entryHotspots = new ScrollArea[tabs.model.labels.length][];
        grids = new GridScrollArea[tabs.model.labels.length];
        tabEmpty = new boolean[tabs.model.labels.length];
        // Tab 0 is selected and built from the current candidates before onTabChanged runs.
        // onTabChanged therefore finds entries already present, sends no request and only resets
        // the hover state.
        tabs.select(0);
        buildTab(tabs.model.flags, null, null);
        onTabChanged();
        addButton(width - 59, 32, Strings.extraLabel, this, PATH_TO_EXTRA, 457);
    }

    /**
     * Draws the plain layout for tabs 0 and 1, filling cells left to right and row by row. index
     * runs across rows, and both loops stop once it reaches the button count, so a last row that
     * is only partly filled ends early. For example, 7 entries in 3 columns draw rows 0 and 1 in
     * full, then only index 6 in row 2.
     */
    private void drawGrid(CanvasRenderer renderer) {
        // Cells between renderTo and paintOrigin are drawn in coordinates relative to the grid:
        // the cell origin is column times cellWidth and row times rowHeight.
        renderTo(renderer, grids[tabs.model.flags]);
        int index = 0;
        for (int k = 0; k < grids[tabs.model.flags].count; ++k) {
            int _y = k * rowHeight;
            for (int j = 0; j < grids[tabs.model.flags].visibleColumns; ++j) {
                int _x = j * cellWidth;
                if (grids[tabs.model.flags].isIndexVisible(k)) {
                    /*Border*/
                    drawPanelFrame(renderer, _x, _y, cellWidth - 3, rowHeight - 3,
                            -22, 55, 56);
                    /*Avatar(icon)*/
                    drawAvatar(renderer, _x + 5, _y + 5, entries[tabs.model.flags][index],
                            hoveredIndex == index);
                    // Saves the renderer offset, so the price and the button can be drawn relative
                    // to the button's own position and the offset restored afterwards.
                    int _ox = renderer.getOffsetX(),
                            _oy = renderer.getOffsetY();
                    FontSet.drawTextWithStyle(FontSet.last,
                            renderer, Util.truncate(entries[tabs.model.flags][index]
                                    .getDefinition().name, 30),
                            _x + 5, _y + 39, 0,
                            -6488, -10275328);
                    applyOffset(renderer, _ox + buttons[tabs.model.flags][index]
                            .posX, _oy + buttons[tabs.model.flags][index].posY);
                    // The price sits 6 pixels above the button's origin.
                    FontSet.drawTextWithStyle(FontSet.last, renderer, Strings.priceLabel
                                    + " " + Util.formatNumber(entries[tabs.model.flags][index].getBonusValue()),
                            0, -6, 0, -1,
                            -11184811);
                    buttons[tabs.model.flags][index].paint(renderer);
                    applyOffset(renderer, _ox, _oy);
                }
                index++;
                if (index >= buttons[tabs.model.flags].length) {
                    break;
                }
            }
            if (index >= buttons[tabs.model.flags].length) {
                break;
            }
        }
        paintOrigin(renderer);
        // The grid is given a draw offset of (-10, -12) after the cells are done.
        int _gridx = -10;
        int _gridy = -12;
        grids[tabs.model.flags].setDrawOffset(renderer, _gridx, _gridy);
    }

    /**
     * Draws the slot tab as a single column with one slot per row (the grid is built with one
     * column). Each row shows a coloured label on the left, the slot's option icons, then the
     * price and the button at the right edge.
     */
    private void drawSlotGrid(CanvasRenderer renderer) {
        try {
            renderTo(renderer, grids[tabs.model.flags]);
            int index = 0;
            for (int k = 0; k < grids[tabs.model.flags].count; ++k) {
                int _y = k * compactRowHeight;
                for (int j = 0; j < grids[tabs.model.flags].visibleColumns; ++j) {
                    if (grids[tabs.model.flags].isIndexVisible(index)) {
                        drawPanelFrame(renderer, 125,
                                _y, innerWidth - 3 - 130, compactRowHeight - 3,
                                -22, 55, 56);
                        // Each slot label has its own colour and animation
                        switch (index + 1) {
                            case 1: {
                                FontSet.drawTextAnimated(FontSet.fifth,
                                        renderer, slots[index].label,
                                        0, _y + 25, 0, -3089954, 5, 30);
                                break;
                            }
                            case 2: {
                                FontSet.drawTextAnimated(FontSet.fifth,
                                        renderer, slots[index].label,
                                        0, _y + 25, 0, -5389736, 5, 30);
                                break;
                            }
                            case 3: {
                                FontSet.drawTextAnimated(FontSet.fifth,
                                        renderer, slots[index].label,
                                        0, _y + 25, 0, -16609665, 5, 30);
                                break;
                            }
                            case 4: {
                                FontSet.drawTextAnimated(FontSet.fifth,
                                        renderer, slots[index].label,
                                        0, _y + 25, 0, -37888, 4, 0);
                                break;
                            }
                            case 5: {
                                FontSet.drawTextAnimated(FontSet.fifth,
                                        renderer, slots[index].label,
                                        0, _y + 25, 0, -3407617, 5, 30);
                                break;
                            }
                            case 6: {
                                FontSet.drawTextAnimated(FontSet.fifth,
                                        renderer, slots[index].label,
                                        0, _y + 25, 0, -1506443, 4, 0);
                                break;
                            }
                            case 7: {
                                FontSet.drawTextAnimated(FontSet.fifth,
                                        renderer, slots[index].label,
                                        0, _y + 25, 0, -65536, 4, 0);
                                break;
                            }
                            case 8: {
                                FontSet.drawTextAnimated(FontSet.fifth,
                                        renderer, slots[index].label,
                                        0, _y + 25, 0, -16733953, 3, 0);
                                break;
                            }
                            case 9: {
                                FontSet.drawTextAnimated(FontSet.fifth,
                                        renderer, slots[index].label,
                                        0, _y + 25, 0, -16711774, 3, 0);
                                break;
                            }
                            case 10: {
                                FontSet.drawTextAnimated(FontSet.fifth, renderer, slots[index].label,
                                        0, _y + 25, 0, -590080, 3, 0);
                                break;
                            }
                            default:
                                break;
                        }
                        // Option i is drawn at x = 134 + 35 * i; for example, the third option (i
                        // = 2) sits at x 204. It is highlighted only when both hoveredIndex and
                        // hoveredOption match, and both come from the icon Bounds in
                        // onAreaSelected.
                        for (int i = 0; i < slots[index].options.length; ++i) {
                            int _iconx = i * 35 + 134,
                                    _icony = _y + 10;
                            drawAvatar(renderer, _iconx, _icony, slots[index].options[i],
                                    hoveredIndex == index && hoveredOption == i);
                        }
                        int _ox = renderer.getOffsetX(),
                                _oy = renderer.getOffsetY();
                        applyOffset(renderer, _ox + buttons[tabs.model.flags][index]
                                .posX, _oy + buttons[tabs.model.flags][index].posY);
                        // The price is drawn 8 pixels above the repositioned button's origin.
                        FontSet.drawText(FontSet.first, renderer, Strings.priceLabel + " " +
                                        Util.formatNumber(entries[tabs.model.flags][index].getBonusValue()),
                                0, -8, 0, -1);
                        buttons[tabs.model.flags][index].paint(renderer);
                        applyOffset(renderer, _ox, _oy);
                    }
                    index++;
                    if (index >= buttons[tabs.model.flags].length) {
                        break;
                    }
                }
                if (index >= buttons[tabs.model.flags].length) {
                    break;
                }
            }
            paintOrigin(renderer);
            int _gridx = -15;
            int _gridy = -12;
            grids[tabs.model.flags].setDrawOffset(renderer, _gridx, _gridy);
        } catch (Exception xx) {
            // drawing errors are ignored
        }
    }

    /**
     * Clears the hover and click state, then requests data only for a tab whose entries are still
     * null. Such a tab stays marked empty until buildTab fills it.
     */
    private void onTabChanged() {
        hoveredIndex = clickedIndex = hoveredOption = -1;
        if (entries[tabs.model.flags] == null) {
            /* Request data for tabs */
            tabEmpty[tabs.model.flags] = true;
            int action;
            // Request codes by tab: 0 sends 6, 1 sends 7, 2 sends 39 and 3 sends 40. Any other tab
            // returns without a request but keeps tabEmpty set.
            switch (tabs.model.flags) {
                case 0:
                    action = 6;
                    break;
                case 1:
                    action = 7;
                    break;
                case 2:
                    action = 39;
                    break;
                case 3:
                    action = 40;
                    break;
                default:
                    return;
            }
            /* Request data */
            GameScreen.getInstance();
            GameScreen.sendValue(action);
        }
    }

    @Override
    public final void update() {
        // The tab bar is updated before the empty check, so tabs can still be switched while the
        // current tab is waiting for data.
        tabs.update();
        if (tabEmpty[tabs.model.flags]) {
            return;
        }

        grids[tabs.model.flags].updatePosition();
        for (int i = 0; i < buttons[tabs.model.flags].length; ++i) {
            buttons[tabs.model.flags][i].update();
            // The hotspot position is refreshed before its touchIndex is read just below.
            entryHotspots[tabs.model.flags][i].updatePosition();
            // A button is enabled only while its hotspot reports a touch, and on the slot tab
            // only if its slot is enabled.
            if (entryHotspots[tabs.model.flags][i].touchIndex != -1
                    && (tabs.model.flags != 2 || slots[i].enabled)) {
                buttons[tabs.model.flags][i].active = true;
            } else {
                buttons[tabs.model.flags][i].active = false;
            }

        }
    }

    @Override
    public final void handleKey(int keyState) {

    }

    @Override
    public final void dispatchEvent(int actionID, Object target, Panel2 source) {

    }

    /**
     * Does nothing for a tab whose entries already exist, so only the first call per tab counts.
     * It sizes the tab from the candidates vector, lays out one button and hotspot per entry in
     * three columns, and then, for tab 2, rebuilds the layout as a single column of slots. For tab
     * 2, options and enabledFlags must be non-null and hold at least options.length items, and
     * options.length may not be more than the entry count.
     */
    public final void buildTab(int tab, ItemStack[][] options, boolean[] enabledFlags) {
        if (entries[tab] == null) {
            tabEmpty[tab] = false;
            entries[tab] = new ItemStack[GameScreen.getInstance().candidates.size()];
            int cellW = cellWidth;
            int rowH = this.rowHeight;
            int columnCount;
            // columnCount actually multiplies the row height to give the visible grid height: tab
            // 3 shows 2 rows of 75 (150 pixels), and the other tabs show 3 rows of 50 (also 150
            // pixels).
            if (tab == 3) {
                columnCount = 2;
                rowH = 75;
            } else {
                columnCount = 3;
            }

            // The row count rounds up, so 7 entries in 3 columns give 3 rows.
            grids[tab] = new GridScrollArea((byte) 1, 7, getRowHeight()
                    + 3 + 22, cellW * 3, rowH * columnCount, rowH,
                    Util.ceilDiv(entries[tab].length, 3), 3);
            buttons[tab] = new Button[entries[tab].length];
            entryHotspots[tab] = new ScrollArea[entries[tab].length];
            int k = 0;
            for (int i = 0; i < grids[tab].count; ++i) {
                int _y = i * rowH;
                for (int y = 0; y < grids[tab].visibleColumns; ++y) {
                    int _x = y * cellW;
                    entries[tab][k] = (ItemStack) GameScreen.getInstance().candidates.elementAt(k);
                    // Sale cells are 75 pixels high, so their button sits lower (y + 47) than in
                    // the plain grid (y + 14). buildAreas shifts the icon area to match.
                    if (tab == 3) {
                        buttons[tab][k] = new Button(_x + 38, _y + 47,
                                "", this, SELECT_UPGRADE, entries[tab][k].getBonusIndex());
                        // Each hotspot has the button's size and is tied to the tab's grid; its
                        // position is set later in buildAreas.
                        entryHotspots[tab][k] = new MirrorScrollArea((byte) 1, 0, 0,
                                buttons[tab][k].width, buttons[tab][k].height, buttons[tab][k].height, 1, grids[tab]);
                        ++k;
                    } else {
                        buttons[tab][k] = new Button(_x + 40, _y + 14,
                                "", this, SELECT_UPGRADE, entries[tab][k].getBonusIndex());
                        entryHotspots[tab][k] = new MirrorScrollArea((byte) 1, 0, 0,
                                buttons[tab][k].width, buttons[tab][k].height, buttons[tab][k].height, 1, grids[tab]);
                        ++k;
                    }
                    if (k >= buttons[tab].length) {
                        break;
                    }
                }
                if (k >= buttons[tab].length) {
                    break;
                }
            }
            // The slot tab keeps the buttons created above but replaces the grid and the hotspots
            // with a one-column layout, innerWidth wide, with three compact rows visible.
            if (tab == 2) {
                slots = new ChoiceSet[entries[tab].length];
                for (int k2 = 0; k2 < options.length; ++k2) {
                    slots[k2] = new ChoiceSet(Strings.slotLabel + (k2 + 1), options[k2], enabledFlags[k2]);
                }
                tabEmpty[tab] = false;
                grids[tab] = new GridScrollArea((byte) 1, 7, getRowHeight()
                        + 3 + 22, innerWidth, compactRowHeight * 3, compactRowHeight, slots.length, 1);
                entryHotspots[tab] = new ScrollArea[slots.length];
                int k2 = 0;
                for (int i = 0; i < grids[tab].count; ++i) {
                    int _y = i * compactRowHeight;
                    for (int y = 0; y < grids[tab].visibleColumns; ++y) {
                        int _x = innerWidth * y;
                        // Each button moves to the right edge of its row, BUTTON_WIDTH in from
                        // innerWidth and 19 pixels down. Its active state starts from the slot's
                        // enabled flag.
                        buttons[tab][k2].setPosition(_x + innerWidth - BUTTON_WIDTH,
                                _y + 19);
                        buttons[tab][k2].active = slots[k2].enabled;
                        entryHotspots[tab][k2] = new MirrorScrollArea((byte) 1,
                                0, 0, buttons[tab][i].width,
                                buttons[tab][i].height, buttons[tab][i].height, 1, grids[tab]);
                        ++k2;
                        if (k2 >= buttons[tab].length) {
                            break;
                        }
                    }
                    if (k2 >= buttons[tab].length) {
                        break;
                    }
                }
            }
        }
    }

    @Override
    public final void paint(CanvasRenderer renderer) {
        // The frame and title are drawn first. Nothing else is drawn while the screen is pending,
        // and only the tab bar is drawn while the current tab is empty.
        updateAndDraw(renderer, posX, posY, width, height, Strings.shopTitle, (byte) 2, false);
        if (isPending()) {
            return;
        }
        tabs.paint(renderer);
        if (tabEmpty[tabs.model.flags]) {
            return;
        }
        // Sale tab: shows a message when there are no entries; otherwise it shows a price-range
        // footer and two-column cells of 75 pixels.
        if (tabs.model.flags == 3) {
            if (entries[3].length == 0) {
                FontSet.drawTextOffset(FontSet.second, renderer, Strings.noSaleItems,
                        width / 2, height / 2 + 10, 2, -2560,
                        -1, -11393019, 3);
                return;
            }

            // The footer shows "min - max" when both bounds are set, only the bound that is set
            // when one is, and an empty string when neither is.
            String keyword1 = "";
            String keyword2 = "";
            if (minPrice >= 0) {
                keyword1 = Strings.minPriceLabel + Util.formatNumber(minPrice);
            }
            if (maxPrice >= 0) {
                keyword2 = Strings.maxPriceLabel + Util.formatNumber(maxPrice);
            }
            if (minPrice >= 0 && maxPrice >= 0) {
                keyword1 = keyword1 + " - ";
            }
            FontSet.drawWrapped(renderer, keyword1 + keyword2, width / 2, height - 10,
                    2, -2560);
            renderTo(renderer, grids[tabs.model.flags]);
            int index = 0;
            for (int i = 0; i < grids[tabs.model.flags].count; ++i) {
                int _y = i * 75;
                for (int j = 0; j < grids[tabs.model.flags].visibleColumns; ++j) {
                    int _x = j * cellWidth;
                    if (grids[tabs.model.flags].isIndexVisible(i)) {
                        drawPanelFrame(renderer, _x, _y, cellWidth - 3, 72,
                                -22, 55, 56);
                        FontSet.drawTextWithStyle(FontSet.last, renderer,
                                Util.truncate(entries[tabs.model.flags][index].getDefinition().name,
                                        30), _x + 5, _y + 8, 0,
                                -6488, -10275328);
                        FontSet.drawTextWithStyle(FontSet.last, renderer,
                                Strings.saleLabels[0] + Util.formatNumber(entries[tabs.model.flags][index].useCount),
                                _x + 38, _y + 19,
                                0, -1, -10275328);
                        FontSet.drawTextWithStyle(FontSet.last, renderer,
                                Strings.saleLabels[1] + Util.formatNumber(entries[tabs.model.flags][index].getBonusValue()),
                                _x + 38, _y + 28,
                                0, -1, -10275328);
                        String suffix = "";
                        // An entry index of 0 gets a red label from saleLabels[3]. A positive
                        // index gets saleLabels[2] formatted with the index, and a negative index
                        // gets no extra label.
                        if (entries[tabs.model.flags][index].index == 0) {
                            suffix = Strings.saleLabels[3];
                            FontSet.drawTextWithStyle(FontSet.first, renderer, suffix, _x + 38,
                                    _y + 39, 0,
                                    -65536, -11184811);
                        } else if (entries[tabs.model.flags][index].index > 0) {
                            suffix = Util.format(Strings.saleLabels[2], ("" + entries[tabs.model.flags][index].index));
                            FontSet.drawTextWithStyle(FontSet.last, renderer, suffix, _x + 38,
                                    _y + 37,
                                    0, -16711681, -10275328);
                        }
                        drawAvatar(renderer, _x + 5, _y + 15,
                                entries[tabs.model.flags][index], hoveredIndex == index);
                        TileCache.drawEffect(renderer, 757, 0, _x + 9,
                                _y + 43, 20);
                        // The discount is computed in whole percent: useCount 200 with bonus value
                        // 150 gives 100 - 15000 / 200 = 25, shown as "-25%". Integer division
                        // truncates, so 300 and 200 give 100 - 66 = "-34%".
                        String deductRate = "-" + (100 - 100 * entries[tabs.model.flags][index].getBonusValue()
                                / entries[tabs.model.flags][index].useCount) + "%";
                        FontSet.drawTextWithStyle(FontSet.last, renderer, deductRate, _x + 18,
                                _y + 52, 2,
                                -1, -10275328);
                        int _ox = renderer.getOffsetX();
                        int _oy = renderer.getOffsetY();
                        applyOffset(renderer, _ox + buttons[tabs.model.flags][index].posX,
                                _oy + buttons[tabs.model.flags][index].posY);
                        // For an entry with index 0, the button is marked focused instead of being
                        // drawn. buildAreas gives no touch area to a focused button, so it cannot
                        // be clicked.
                        if (entries[tabs.model.flags][index].index == 0) {
                            buttons[tabs.model.flags][index].focused = true;
                        } else {
                            buttons[tabs.model.flags][index].paint(renderer);
                        }
                        applyOffset(renderer, _ox, _oy);
                    }
                    index++;
                    if (index >= buttons[tabs.model.flags].length) {
                        break;
                    }
                }
                if (index >= buttons[tabs.model.flags].length) {
                    break;
                }
            }
            paintOrigin(renderer);
            final int _gridx = -10;
            final int _gridy = -12;
            grids[tabs.model.flags].setDrawOffset(renderer, _gridx, _gridy);
        } else if (tabs.model.flags == 2) {
            drawSlotGrid(renderer);
        } else {
            drawGrid(renderer);
        }
    }

    /**
     * Decodes a touched area. Types 3000 and up are icon hovers that place an item card, and types
     * 2000 to 2999 are button clicks. Tab switching and the two fixed actions are handled
     * afterwards, whatever the tab state.
     */
    @Override
    public final void onAreaSelected(Bounds area, int mx, int my) {
        selectedButton = null;
        hoveredOption = -1;
        clickedIndex = -1;
        hoveredIndex = -1;
        if (!tabEmpty[tabs.model.flags]) {
            if (area.type >= 3000) {
                hoveredIndex = area.type - 3000;
                if (tabs.model.flags == 2) {
                    // On the slot tab, the area's data is the option index that buildAreas stored
                    // in the icon Bounds.
                    hoveredOption = (int) area.data;
                    if (hoveredOption >= 0) {
                        // Mirrors buildAreas: the icon row starts 105 pixels left of the button,
                        // each option is 35 pixels further right, and the card is moved 30 pixels
                        // right of the icon. For option 0 the card ends up 75 pixels left of the
                        // button. The y position also subtracts the grid's scroll offset.
                        int _x = grids[tabs.model.flags].posX
                                + buttons[tabs.model.flags][hoveredIndex].posX - 35 - 70 + hoveredOption
                                * 35 + 30;
                        int _y = grids[tabs.model.flags].posY
                                + buttons[tabs.model.flags][hoveredIndex].posY
                                - grids[tabs.model.flags].offset - 9 + 5;
                        ItemStack item = slots[hoveredIndex].options[hoveredOption];
                        selected = super.placeCard(this, _x, _y, ITEM_ICON, item);
                    }
                } else {
                    // The card goes 5 pixels left of the button's x (minus 35, plus 30) and 9
                    // pixels above its scrolled y.
                    int _x = grids[tabs.model.flags].posX + buttons[tabs.model.flags][hoveredIndex].posX
                            - 35 + 30;
                    int _y = grids[tabs.model.flags].posY + buttons[tabs.model.flags][hoveredIndex].posY
                            - grids[tabs.model.flags].offset - 9;
                    ItemStack item = entries[tabs.model.flags][hoveredIndex];
                    selected = super.placeCard(this, _x, _y, ITEM_ICON, item);
                }
            } else if (area.type >= USER_BOUNDS_EVENT) {
                clickedIndex = area.type - USER_BOUNDS_EVENT;
                // Every item button click triggers the shake, whatever the tab.
                Shaker.getInstance().shake();
                // Item button clicked
                if (tabs.model.flags == 2) {//slot tab
                    try {
                        // Packet 121 carries the entry's slotCount and the value 1. If building or
                        // sending it throws, the error is ignored and selectedButton stays null.
                        Packet packet = new Packet((byte) 121);
                        packet.writeInt(entries[tabs.model.flags][clickedIndex].slotCount);
                        packet.writeInt(1);
                        packet.send();
                        selectedButton = buttons[tabs.model.flags][clickedIndex];
                    } catch (Exception ex) {
                    }
                } else {
                    // On the other tabs, a click opens an ItemRow screen for that entry on top of
                    // this one.
                    content.pushScreen(new ItemRow(content, entries[tabs.model.flags][clickedIndex], (byte) 6));
                }
            }
        }
        switch (area.type) {
            // The tab bar reports the touched tab through its owner's hoverIndex; a negative index
            // means no tab was hit. Selecting a tab runs onTabChanged, which may request the tab's
            // data.
            case 1001: {
                if (area.owner.hoverIndex >= 0) {
                    tabs.select(area.owner.hoverIndex);
                    onTabChanged();
                }
            }
            break;
            case 998: {
                GameScreen.getInstance();
                GameScreen.sendValue(86);
            }
            break;
            case PATH_TO_EXTRA: {
                GameScreen.getInstance();
                GameScreen.openSite();
            }
            break;
        }
    }

    @Override
    public final Vector buildAreas() {
        // While the tab is empty, only the inherited areas and the tab bar are returned.
        Vector bounds = super.buildAreas();
        if (tabEmpty[tabs.model.flags]) {
            bounds.addElement(tabs.getBounds());
            return bounds;
        }
        int y = 0;
        for (int j = 0; j < buttons[tabs.model.flags].length; ++j) {
            // A button's on-screen position is the grid position plus the button offset, minus the
            // scroll offset.
            int _x = grids[tabs.model.flags].posX + buttons[tabs.model.flags][j].posX;
            int _y = grids[tabs.model.flags].posY + buttons[tabs.model.flags][j].posY
                    - grids[tabs.model.flags].offset;
            // A button gets areas only if both its top-left and bottom-right corners lie inside
            // the grid rectangle. A button that is partly scrolled out of view gets no area.
            if (Util.contains(grids[tabs.model.flags].posX, grids[tabs.model.flags].posY,
                    grids[tabs.model.flags].posX + grids[tabs.model.flags].width, grids[tabs.model.flags].posY
                            + grids[tabs.model.flags].height, _x, _y)) {
                if (Util.contains(grids[tabs.model.flags].posX, grids[tabs.model.flags].posY,
                        grids[tabs.model.flags].posX + grids[tabs.model.flags].width, grids[tabs.model.flags].posY
                                + grids[tabs.model.flags].height, _x + buttons[tabs.model.flags][j].width,
                        _y + buttons[tabs.model.flags][j].height)) {
                    // The hotspot is moved to the button's visible position, where update reads
                    // its touchIndex and the button Bounds use it.
                    entryHotspots[tabs.model.flags][j].posX = (short)_x;
                    entryHotspots[tabs.model.flags][j].posY = (short)_y;
                    // Pressed or focused buttons get no click area; this also blocks the focused
                    // sale entries with index 0.
                    if (!buttons[tabs.model.flags][j].pressed && !buttons[tabs.model.flags][j].focused) {
                        bounds.addElement(new Bounds(2000 + j, entryHotspots[tabs.model.flags][j].posX,
                                entryHotspots[tabs.model.flags][j].posY, entryHotspots[tabs.model.flags][j].posX
                                + entryHotspots[tabs.model.flags][j].width, entryHotspots[tabs.model.flags][j].posY
                                + entryHotspots[tabs.model.flags][j].height, entryHotspots[tabs.model.flags][j], this));
                    }
                    if (tabs.model.flags == 2) {
                        // One 28-pixel square per option, starting 105 pixels left of the button
                        // and 35 pixels apart. Each carries its option index k as data, which
                        // onAreaSelected reads as hoveredOption.
                        for (int k = 0; k < slots[y].options.length; ++k) {
                            int x0 = _x - 35 - 70;
                            int y0 = _y - 9;
                            bounds.addElement(new Bounds(
                                    ITEM_BOUNDS_EVENT + j, x0 + k * 35, y0,
                                    x0 + 28 + k * 35, y0 + 28,
                                    grids[tabs.model.flags], this, k));
                        }
                    } else {
                        // Sale buttons sit 32 pixels lower in their cell than their icons (y + 47
                        // against y + 15). Moving up 23 pixels on top of the common 9 brings the
                        // area back over the icon, and GAP puts it at x + 5, where the icon is
                        // drawn.
                        if (tabs.model.flags == 3) {
                            _x += GAP;
                            _y -= 23;
                        }
                        // On the plain tabs the icon area starts 35 pixels left of and 9 pixels
                        // above the button: button (x + 40, y + 14) gives (x + 5, y + 5), which is
                        // where drawAvatar places the icon.
                        bounds.addElement(new Bounds(ITEM_BOUNDS_EVENT + j,
                                _x - ICON_WIDTH, _y - 9,
                                _x - ICON_WIDTH + 28, _y - 9 + 28,
                                grids[tabs.model.flags], this));
                    }
                }
            }
            y++;
        }
        // The tab bar bounds are added after the item areas, followed by a grid-wide area of type
        // 1002 tied to the tab's grid.
        bounds.addElement(tabs.getBounds());
        bounds.addElement(new Bounds(1002, grids[tabs.model.flags].posX, grids[tabs.model.flags].posY,
                grids[tabs.model.flags].posX + grids[tabs.model.flags].width,
                grids[tabs.model.flags].posY + grids[tabs.model.flags].height, grids[tabs.model.flags], this));
        return bounds;
    }
}
