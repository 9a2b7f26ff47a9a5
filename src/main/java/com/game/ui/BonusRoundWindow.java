/*
 * Runs a two-tab bonus-round window. Tab 0 shows a ring of 22 cells around a 7 by 6 grid, with a
 * light that steps around it, and tab 1 shows a conversion panel driven by a drop-down. Button
 * clicks send packets from onAreaSelected and createGrids. update polls GameScreen's aimState to
 * set labels, button pressed states and the result row, and start2 begins a spin toward a target
 * cell. While a spin runs, update moves highlight on a schedule that slows as level grows, and
 * paint reads that shared state every frame. buildAreas registers cell hit areas whose types are
 * 3000 plus the cell index, and onAreaSelected turns them back into a cell popup.
 */
package com.game.ui;

import com.app.ui.Button;
import com.app.ui.DropDown;
import com.app.ui.RadioItem;
import com.app.graphics.CanvasRenderer;
import com.g.entity.Bounds;
import com.g.entity.Definition;
import com.g.entity.Hero;
import com.g.entity.ItemStack;
import com.g.entity.ListBox;
import com.g.entity.Strings;
import com.g.entity.Util;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.game.itemmenu.TextScreen;
import com.game.screen.GameScreen;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.Packet;
import com.game.text.TileCache;
import com.elrarel.keyboard.PixmapUtils;

import java.util.Vector;

public final class BonusRoundWindow extends InventoryScreen {

    /**
     * Counts idle update calls: aimState is copied into selected6 and selectedType only after this
     * reaches 3, and any running call resets it to 0.
     */
    private int waitTicks;
    /**
     * Set when level passes 5 during a spin; from then on the spin stops when highlight equals
     * target.
     */
    private boolean maxedOut;
    private int cellSize = 32;
    /**
     * Speed stage of the current spin, 0 at start; highlight steps once every level + 1 update
     * calls.
     */
    private int level = 0;
    /**
     * Index into cells of the lit cell; it wraps from 21 back to 0.
     */
    private int highlight = 2;
    /**
     * Decremented once per step and floored at 0; paint draws one, two, then three trail cells as
     * it falls below 3, below 2 and to 0.
     */
    private int lives = 4;
    private Cell[] cells;
    private int[] cellValues;
    /**
     * tick counts update calls since the last step; stepCount counts steps taken at the current
     * level.
     */
    private int tick;
    private int stepCount;
    /**
     * Cell index the spin must land on once maxedOut is set; a value outside 0 to 21 would never
     * match highlight.
     */
    private int target;
    private boolean running;
    private RadioItem[] betButtons;//Nút chọn điểm cược
    /**
     * Result row shown by paint: -1 shows nothing, -2 shows the no-result text, 0 or more indexes
     * the inventory columns; selectedType (0 to 3) picks the text variant and inventory row.
     */
    public int selected6;
    public int selectedType;

    private int originX;
    private int originY;
    private ItemStack cellFrame;
    private Button leftButton;
    /**
     * Index of the cell whose popup was opened, or -1; reset on every tab change.
     */
    private int selectedCell;
    private Button rightButton;
    private Button actionButton;
    /**
     * Its scroll holds the chosen bet, 0 to 2, matching betButtons; update indexes betButtons with
     * it on every call.
     */
    private ListBox choice;
    /**
     * When not running, makes paint draw a fixed mark on the highlight cell.
     */
    private boolean ready3;
    /**
     * Conversion drop-down; its model.flags selects the description and requirement line in tab 1
     * and is what createGrids sends.
     */
    private DropDown listPanel;
    private Hero playerData;

	public BonusRoundWindow(ScreenHost host) {
		super(host, new String[] {Strings.bonusRoundTitle});
        // The 22 cells trace the grid edge clockwise from the top-left: 7 along the top, 5 down
        // the right, 6 back along the bottom and 4 up the left; array order is the order the light
        // steps through.
        cells = new Cell[] {new Cell(this, 0, 0), new Cell(this, 1, 0), new Cell(this, 2, 0), new Cell(this, 3, 0), new Cell(this, 4, 0), 
                            new Cell(this, 5, 0), new Cell(this, 6, 0), new Cell(this, 6, 1), new Cell(this, 6, 2), new Cell(this, 6, 3), 
                            new Cell(this, 6, 4), new Cell(this, 6, 5), new Cell(this, 5, 5), new Cell(this, 4, 5), new Cell(this, 3, 5), 
                            new Cell(this, 2, 5), new Cell(this, 1, 5), new Cell(this, 0, 5), new Cell(this, 0, 4), new Cell(this, 0, 3), 
                            new Cell(this, 0, 2), new Cell(this, 0, 1)};
        // One entry per cell in the same order, drawn inside the cell and passed to its popup.
        cellValues = new int[] {295, 294, 292, 220, 296, 292, 291, 289, 298, 295, 
                                293, 289, 300, 298, 220, 290, 298, 297, 295, 292, 
                                289, 299};
        tick = 0;
        stepCount = 0;
        target = 10;
        running = false;
        betButtons = new RadioItem[3];
        selected6 = -1;
        selectedType = -1;
        positionPage(350, 230);
        ready = false;
        originX = 6;
        originY = getRowHeight() + 2;
        cellFrame = new ItemStack(-1);
        // The ids given here (1001, 1002, 1003 and later 200) become the Bounds types that
        // onAreaSelected switches on.
        leftButton = addButton(width - 8 + 4 - 110, (getRowHeight() + (height - 33)) - 28, Strings.bonusRoundLabels[4], this, 1002, 15);
        leftButton.setSize(50, 20);
        addItem(leftButton, 0);
        selectedCell = -1;
        rightButton = addButton(width - 8 + 4 - 55, (getRowHeight() + (height - 33)) - 28, Strings.bonusRoundLabels[5], this, 1003, 15);
        rightButton.setSize(50, 20);
        addItem(rightButton, 0);
        actionButton = addButton(width - 8 + 4 - 85, (getRowHeight() + (height - 33)) - 60, Strings.bonusRoundLabels[2], this, 1001, -8);
        addItem(actionButton, 0);
        choice = new ListBox(0);
        betButtons[0] = addStyledItem(originX + cellSize * 7 + 16, getRowHeight() + 70, "2 " + Strings.bonusRoundLabels[3], this, choice);
        betButtons[1] = addStyledItem(originX + cellSize * 7 + 16, getRowHeight() + 90, "10 " + Strings.bonusRoundLabels[3], this, choice);
        betButtons[2] = addStyledItem(originX + cellSize * 7 + 16, getRowHeight() + 110, "50 " + Strings.bonusRoundLabels[3], this, choice);
        addItem(betButtons[0], 0);
        addItem(betButtons[1], 0);
        addItem(betButtons[2], 0);
        betButtons[0].setPressed(false);
        betButtons[1].setPressed(false);
        betButtons[2].setPressed(false);
        actionButton.setPressed(false);
        // These starting states are the same ones update sets while aimState.round is negative.
        leftButton.setPressed(true);
        rightButton.setPressed(true);
        // Reopening during or after a round restores the lit cell from aimState, so the fixed mark
        // shows at once.
        if (GameScreen.getInstance().aimState.round >= 0 || GameScreen.getInstance().aimState.finished) {
            ready3 = true;
            highlight = GameScreen.getInstance().aimState.selectedIndex;
        }
        String[] temp = new String[0];
        // Starts empty; refreshList at the end fills it with the conversion options.
        listPanel = addSprite(width / 2 - 60, 90, 120, 0, new Definition(100000, temp), this, 0);
        addItem(listPanel, 1);
        addItem(addButton(139, height - 41, Strings.conversionButtonLabel, this, 200, -8), 1);
        playerData = Hero.getInstance();
        // selectTab also clears selectedCell.
        selectTab(0);
        refreshList();
	}

    /**
     * Sends packet -24 carrying the conversion index from listPanel; any exception is logged and
     * the request is dropped.
     */
    private void createGrids()
    {
        try
        {
            Packet p = new Packet((byte) -24);
            p.writeInt(listPanel.model.flags);
            p.send();
        }
        catch(Exception e)
        {
            Util.logError();
        }
    }

    /**
     * Idle calls only mirror aimState into the labels and buttons and then return; running calls
     * step the light and end the spin once maxedOut is set and highlight equals target.
     */
    @Override
    public final void update()
    {
        super.update();
        GameScreen.getInstance();
        int specialCount = GameScreen.countSpecialItems();
        // The last flag is left untouched. Only the first two are rebuilt from the count: 1 sets
        // marked[0], 2 sets marked[1], 3 sets both.
        for (int i = 0; i < marked.length - 1; i++)
        {
            marked[i] = false;
        }
        if(specialCount == 1 || specialCount == 3)
        {
            marked[0] = true;
        }
        if(specialCount == 2 || specialCount == 3)
        {
            marked[1] = true;
        }
        // Re-syncing the radio state from choice.scroll each call keeps one bet marked whatever
        // the buttons did.
        for (int i = 0; i < betButtons.length; i++)
        {
            betButtons[i].setSelected(false);
        }
        betButtons[choice.scroll].setSelected(true);
        if (!running)
        {
            // The first three idle calls skip the aimState copy. After that, a non-negative round
            // is copied in, and a round that has gone negative turns a shown result into -2.
            if(waitTicks < 3)
                waitTicks++;
            else
            if(GameScreen.getInstance().aimState != null && GameScreen.getInstance().aimState.round >= 0)
            {
                selected6 = GameScreen.getInstance().aimState.round;
                selectedType = GameScreen.getInstance().aimState.kind;
            } else
            if(selected6 >= 0)
            {
                selected6 = selectedType = -2;
            }
            // Checked in order: finished first, then round 6 or more, then a negative round, else
            // a round in play; every branch returns, so the spin code below runs only while
            // running.
            if(GameScreen.getInstance().aimState.finished)
            {
                actionButton.label = Strings.finishedActionLabel;
                actionButton.setPressed(false);
                leftButton.setPressed(true);
                rightButton.setPressed(true);
                betButtons[0].setPressed(true);
                betButtons[1].setPressed(true);
                betButtons[2].setPressed(true);
                return;
            }
            if(GameScreen.getInstance().aimState.round >= 6)
            {
                actionButton.label = Strings.lastRoundActionLabel;
                actionButton.setPressed(true);
                leftButton.setPressed(false);
                rightButton.setPressed(false);
                betButtons[0].setPressed(true);
                betButtons[1].setPressed(true);
                betButtons[2].setPressed(true);
                return;
            }
            if(GameScreen.getInstance().aimState.round < 0)
            {
                actionButton.label = Strings.idleActionLabel;
                actionButton.setPressed(false);
                leftButton.setPressed(true);
                rightButton.setPressed(true);
                betButtons[0].setPressed(false);
                betButtons[1].setPressed(false);
                betButtons[2].setPressed(false);
                return;
            } else
            {
                actionButton.label = Strings.playingActionLabel;
                actionButton.setPressed(false);
                leftButton.setPressed(false);
                rightButton.setPressed(false);
                betButtons[0].setPressed(true);
                betButtons[1].setPressed(true);
                betButtons[2].setPressed(true);
                return;
            }
        }
        waitTicks = 0;
        // A -2 left from idle is cleared so the no-result text disappears during the spin.
        if(selected6 == -2)
        {
            selectedType = selected6 = -1;
        }
        // This stop check runs before stepping, and it can only fire after the speed has maxed
        // out.
        if(maxedOut && highlight == target)
        {
            ready3 = true;
            running = false;
        }
        // Ô sáng chỉ tiến sau (level + 1) lần cập nhật, nên càng lên cấp càng chậm
        tick++;
        // Example: at level 3, tick counts 1, 2, 3, 4 and the step happens on the fourth call.
        if(tick > level)
        {
            tick = 0;
            stepCount++;
            int t = stepCount;
            int req;
            // Steps needed before the next level: levels 0 and 1 draw a random count from
            // Util.randomInt(30, 45), levels 2 and 3 need 5, level 4 needs 3, and level 5 needs 2.
            if(level < 2)
            {
                req = Util.randomInt(30, 45);
            } else
            if(level < 4)
            {
                req = 5;
            } else
            if(level >= 5)
            {
                req = 2;
            } else
            {
                req = 3;
            }
            if(t >= req)
            {
                stepCount = 0;
                level++;
                // Level 6 is never kept: it jumps to 7, so each step then takes 8 calls, and
                // maxedOut lets the target check fire.
                if(level >= 6)
                {
                    level = 7;
                    maxedOut = true;
                }
            }
            highlight++;
            if(highlight >= cells.length)
            {
                highlight = 0;
            }
            // Shrinks by one per step, so the trail in paint grows over the first steps of a spin.
            lives--;
            if(lives < 0)
            {
                lives = 0;
            }
        }
    }

    @Override
    public final void handleKey(int command)
    {
    }

    @Override
    public final void dispatchEvent(int id, Object data, Panel2 source)
    {
    }

    @Override
    public final void paint(CanvasRenderer g)
    {
        super.paint(g);
        // While the window is pending, nothing beyond the base frame is drawn.
        if(isPending())
        {
            return;
        }
        switch(getMode())
        {
        	default:
        		break;
        	case 0:
                long temp;
                // Drives the blink of the lit cell: temp % 5 of 3 or 4 draws 891, and 0 to 2 draws
                // 893.
                temp = Util.now();
                for (int i = 0; i < cells.length; i++)
                {
                    Cell cell = cells[i];
                    drawAvatar(g, originX + cell.col * cellSize, originY + cell.row * cellSize, cellFrame, selectedCell == i);
                    TileCache.drawEffect(g, cellValues[i], 0, cell.col * cellSize + (cellSize / 2 + 5), originY + cell.row * cellSize + 15, 3);
                    if (highlight == i)
                    {
                        if(running)
                        {
                    		int b3 = temp % 5L > 2L ? 891 : 893;
                            TileCache.drawCharIcon(g, b3, 0, originX + cell.col * cellSize, originY + cell.row * cellSize, 20);
                            // The trail is drawn only at levels 0 and 1, when the light is
                            // fastest.
                            if (level >= 2)
                                continue;
                            // Vệt sáng phía sau ô đang chạy
                            int ior = i - 1;
                            // Trail indices wrap backwards around the ring: for i = 0 they are 21,
                            // 20 and 19.
                            if (ior < 0)
                                ior = cells.length - 1;
                            if (lives < 3)
                            {
                                Cell celll0 = cells[ior];
                                TileCache.drawCharIcon(g, 893, 0, originX + celll0.col * cellSize, originY + celll0.row * cellSize, 20);
                            }
                            if (lives < 2)
                            {
                                int ior2 = i - 2;
                                if (ior2 < 0)
                                    ior2 += cells.length;
                                Cell cell2 = cells[ior2];
                                TileCache.drawCharIcon(g, 892, 0, originX + cell2.col * cellSize, originY + cell2.row * cellSize, 20);
                            }
                            // The third trail cell appears only once lives has reached 0.
                            if (lives > 0)
                                continue;
                            int x3 = i - 3;
                            if (x3 < 0)
                                x3 += cells.length;
                            Cell cell3 = cells[x3];
                            b3 = 891;
                            TileCache.drawCharIcon(g, b3, 0, originX + cell3.col * cellSize, originY + cell3.row * cellSize, 20);
                        } else
                        if(ready3)
                        {
                        	int b3 = 893;
                            TileCache.drawCharIcon(g, b3, 0, originX + cell.col * cellSize, originY + cell.row * cellSize, 20);
                        }
                    }
                }

                // The finished text blinks: frameCount % 10 from 0 to 5 draws it yellow, and 6 to
                // 9 draws it white.
                if(!running && GameScreen.getInstance().aimState != null && GameScreen.getInstance().aimState.finished)
                {
                    if(GameApp.getInstance().frameCount % 10 <= 5)
                    {
                        FontSet.drawTextLevel(FontSet.first, g, Strings.finishedText, originX + 110, originY + 41, 2, 0xfffff600, 0xff000000);
                    } else
                    {
                        FontSet.drawTextLevel(FontSet.first, g, Strings.finishedText, originX + 110, originY + 41, 2, 0xffffffff, 0xff000000);
                    }
                } else
                if(selected6 >= 0)
                {
                    String s = "";
                    // The prefix is used only for rows 0 and 1, and never for type 3.
                    if(selected6 < 2 && selectedType != 3)
                    {
                        s = Strings.resultPrefix;
                    }
                    // Each type reads inventory[selectedType][selected6] and the amount from
                    // inventory[4][selected6]; type 3 shows its value plus one.
                    if(selectedType == 0)
                    {
                        s = s + " " + Util.formatNumber(GameApp.getInstance().inventory[selectedType][selected6]) + Strings.resultKind0Text + Util.formatNumber(GameApp.getInstance().inventory[4][selected6]) + Strings.resultSuffix;
                    } else
                    if(selectedType == 1)
                    {
                        s = s + " " + Util.formatNumber(GameApp.getInstance().inventory[selectedType][selected6]) + Strings.resultKind1Text + Util.formatNumber(GameApp.getInstance().inventory[4][selected6]) + Strings.resultSuffix;
                    } else
                    if(selectedType == 2)
                    {
                        s = s + " " + Util.formatNumber(GameApp.getInstance().inventory[selectedType][selected6]) + Strings.resultKind2Text + Util.formatNumber(GameApp.getInstance().inventory[4][selected6]) + Strings.resultSuffix;
                    } else
                    if(selectedType == 3)
                    {
                        s = s + Strings.resultKind3Prefix + (GameApp.getInstance().inventory[selectedType][selected6] + 1) + Strings.resultKind3Text + Util.formatNumber(GameApp.getInstance().inventory[4][selected6]) + Strings.resultSuffix;
                    }
                    FontSet.drawTextLevel(FontSet.first, g, s, originX + 110, originY + 41, 2, 0xffffffff, 0xff000000);
                    g.setSolidColor(0xfffff600);
                    // Rows are 15 pixels apart, so selected6 0 frames the first row of the
                    // triangle below (i = 1).
                    g.drawFrame(originX + 35, (originY + 46) + selected6 * 15, 150, 14);
                } else
                if(selected6 == -2)
                {
                    FontSet.drawTextLevel(FontSet.first, g, Strings.noResultText, originX + 110, originY + 41, 2, 0xffffffff, 0xff000000);
                }
                // Draws a triangle of icons: row i holds i icons, 28 in all over 7 rows.
                for(int i = 1; i <= 7; i++)
                {
                    for(int j = 0; j < i; j++)
                    {
                        TileCache.drawEffect(g, 51, 0, (originX + 38 + j * 15) - 2, (originY + 32) + i * 15, 0);
                    }
                }
                FontSet.drawTextLevel(FontSet.first, g, Strings.bonusRoundLabels[8], originX + cellSize + 3, originY + cellSize + 5, 0, 0xffffffff, 0xff000000);
                FontSet.drawTextLevel(FontSet.first, g, Strings.bonusRoundLabels[0], (originX + cellSize * 7) + 13, originY + 5, 0, 0xffffffff, 0xff000000);
                TileCache.drawBar(g, 26, 27, ((originX + cellSize * 7) + 13) + 2, (originY + 35) - 21, 88, 21);
                PixmapUtils.drawGlyph(g, 228, 0, (originX + cellSize * 7) + 18, originY + 17, 80);
                // Shows how many of item 176 the hero holds.
                FontSet.drawTextLevel(FontSet.first, g, Util.formatNumber(Hero.getInstance().sumItemsOf(176)), (originX + cellSize * 7) + 43, originY + 24, 0, 0xffffffff, 0xff000000);
                FontSet.drawTextLevel(FontSet.first, g, Strings.bonusRoundLabels[1], (originX + cellSize * 7) + 13, originY + 55, 0, 0xffffffff, 0xff000000);
                break;
            case 1:
                try
                {
                    drawPanelFrame(g, width / 2 - 110, getRowHeight() + 3, 220, height - 33 - 6, 0x3d, 0x37, 0x38);
                    // Worked example: points 250 gives level 3 and progress 50/100.
                    FontSet.drawTextWithStyle(FontSet.first, g, Strings.levelLabel + (playerData.points / 100 + 1), 100, 55, 0, 0xff522805, 0);
                    FontSet.drawTextWithStyle(FontSet.first, g, Strings.progressLabel + (playerData.points % 100) + "/100", 100, 70, 0, 0xff522805, 0);
                    FontSet.drawTextWithStyle(FontSet.first, g, Strings.requirementsLabel, 100, height - 74, 0, 0xff522805, 0);
                    FontSet.drawTextWithStyle(FontSet.first, g, "- " + Util.formatNumber(playerData.rating) + Strings.pointsSuffix, 100, height - 62, 0, 0xff522805, 0);
                    // Options 5 to 8 require a specific item count; every other option counts
                    // items through countSpecial(160, false).
                    if(listPanel.model.flags >= 5 && listPanel.model.flags <= 8)
                    {
                        int i_vat_pham = 0;
                        switch(listPanel.model.flags)
                        {
                            case 5:
                                i_vat_pham = 562;
                                break;

                            case 6:
                                i_vat_pham = 564;
                                break;

                            case 7:
                                i_vat_pham = 566;
                                break;

                            case 8:
                                i_vat_pham = 354;
                                break;
                        }
                        FontSet.drawTextWithStyle(FontSet.first, g, "- " + Util.formatNumber(playerData.sumItemsOf(i_vat_pham)) + " " + GameApp.getInstance().definitions[i_vat_pham].name, 100, height - 50, 0, 0xff522805, 0);
                    } else
                    {
                        FontSet.drawTextWithStyle(FontSet.first, g, "- " + Util.formatNumber(playerData.countSpecial(160, false)) + Strings.itemCountSuffix, 100, height - 50, 0, 0xff522805, 0);
                    }
                    // flags also indexes conversionDescriptions, so it must fall within that
                    // array.
                    FontSet.drawTextWithStyle(FontSet.first, g, Strings.conversionDescriptions[listPanel.model.flags], 100, 125, 0, 0xff300144, 0);
                }
                catch(Exception e)
                {
                    // Any exception while drawing this tab, such as an out-of-range index, leaves
                    // the window.
                    returnToMenu();
                }
                break;
        }
    }

    @Override
    public final void onAreaSelected(Bounds b, int xP, int yP)
    {
        //Kiểm Tra Có Đang Di Chuyển Không
        if(running)
        {
            return;
        }
        super.onAreaSelected(b, xP, yP);
        // Types 3000 to 3021 come from buildAreas, one per cell.
        if(getMode() == 0 && b.type >= 3000 && b.type < 4000)
        {
            selectedCell = b.type - 3000;
            // The popup anchor sits 27 pixels into the cell, measured from the grid's top-left
            // without originX.
            int x = cells[selectedCell].col * cellSize + 27;
            int y = cells[selectedCell].row * cellSize + 27;
            int val = cellValues[selectedCell];
            TextScreen m = new TextScreen(x, y, 180, this, val);
            // Order matters: clamp to the right limit from screenWidth, flip to the left of the cell if
            // that pushed the popup past the anchor, then clamp the left edge last so the flip
            // cannot leave it off the left side. Only the bottom is clamped vertically, and all
            // limits are shifted by this window's position.
            if(m.posX > GameApp.getInstance().screenWidth - m.width - posX)
            {
                m.posX = (short)((GameApp.getInstance().screenWidth - m.width) - posX);
            }
            if(m.posX < x)
            {
                m.posX = (short)((x - m.width) - 3);
            }
            if(m.posX < -posX)
            {
                m.posX = (short)(-posX);
            }
            if(m.posY > GameApp.getInstance().screenHeight - m.height - posY)
            {
                m.posY = (short)((GameApp.getInstance().screenHeight - m.height) - posY);
            }
            paint(m);
            // Storing the popup in selected makes it the active popup.
            selected = m;
            return;
        }
        switch(getMode())
        {
        	default:
        		//Mặc Định
        		break;
        	case 0:
                switch(b.type)
                {
                	default:
                		//Mặc Định
                		break;
                	case 1001:
                        try
                        {
                            Packet p;
                            // The action button sends packet 74 with no payload once the round is
                            // finished; otherwise it sends packet 72 with the bet index from
                            // choice.scroll.
                            if(GameScreen.getInstance().aimState.finished)
                            {
                                p = new Packet((byte)74);
                            } else
                            {
                                p = new Packet((byte)72);
                                p.writeInt(choice.scroll);
                            }
                            p.send();
                        }
                        catch(Exception e)
                        {
                            Util.logError();
                        }
                        break;
                    case 200:
                        createGrids();
                        break;
                    // The left and right buttons both send packet 74, with 0 for left and 1 for
                    // right.
                    case 1002:
                        try
                        {
                            Packet p = new Packet((byte)74);
                            p.writeInt(0);
                            p.send();
                        }
                        catch(Exception e)
                        {
                            Util.logError();
                        }
                        break;
                    case 1003:
                        try
                        {
                            Packet p = new Packet((byte)74);
                            p.writeInt(1);
                            p.send();
                        }
                        catch(Exception e)
                        {
                            Util.logError();
                        }
                        break;
                }
                break;
            case 1:
                // Tab 1 handles only the conversion button; any other type returns at once.
                switch(b.type)
                {
                    default:
                        return;
                    case 200:
                        createGrids();
                        break;
                }
                break;
        }
    }

    /**
     * Adds one hit area per cell only on tab 0, typed 3000 plus its index and covering the cell's
     * square.
     */
    @Override
    public final Vector buildAreas()
    {
        Vector vector = super.buildAreas();
        if(getMode() == 0)
        {
            for(int i = 0; i < cells.length; i++)
            {
                Cell cell = cells[i];
                vector.add(new Bounds(3000 + i, originX + cell.col * cellSize, originY + cell.row * cellSize, originX + cell.col * cellSize + cellSize, originY + cell.row * cellSize + cellSize, null, this));
            }

        }
        return vector;
    }

    /**
     * Switching tabs drops any cell selection so no stale frame is drawn.
     */
    @Override
    public final void selectTab(int tab)
    {
        super.selectTab(tab);
        selectedCell = -1;
    }

    /**
     * i must be 0 to 2; it sets the bet that update and packet 72 use.
     */
    public final void selectChoice(int i)
    {
        choice.scroll = i;
        for(int x = 0; x < betButtons.length; x++)
        {
            betButtons[x].setSelected(false);
        }
        betButtons[i].setSelected(true);
    }

    /**
     * Starts a spin toward tar. highlight goes back to 2 only when round is -1; otherwise the
     * light continues from its current cell. All speed counters reset, and every button's pressed
     * state is set for the whole spin.
     */
    public final void start2(int tar)
    {
        if(GameScreen.getInstance().aimState.round == -1)
        {
            highlight = 2;
        }
        running = true;
        ready3 = maxedOut = false;
        target = tar;
        tick = 0;
        stepCount = 0;
        level = 0;
        lives = 4;
        actionButton.setPressed(true);
        leftButton.setPressed(true);
        rightButton.setPressed(true);
        betButtons[0].setPressed(true);
        betButtons[1].setPressed(true);
        betButtons[2].setPressed(true);
    }

    /**
     * Replaces the drop-down model with the conversion option strings.
     */
    public final void refreshList()
    {
        String temp[] = Strings.conversionOptions;
        listPanel.setModel(new Definition(100000, temp), 6);
    }

}
