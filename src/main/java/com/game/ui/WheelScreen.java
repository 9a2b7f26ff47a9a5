/*
 * Runs a prize wheel. The constructor sends packet -10, and the button with area 1001 starts a
 * spin when state2 is below 2, then sends packet -11. Apart from resetting selectedSegment to -1,
 * the class only reads the public pending fields, selectedSegment and credits. update spins the
 * wheel and decelerates once selectedSegment is known, stopping inside that segment. While idle,
 * it copies the pending values into the shown ones and rebuilds up to eight reward items from
 * prizeCount. paint draws the wheel at angle, the credit and prize text, and two four-cell item
 * columns; clicking a cell places a card for its item.
 */
package com.game.ui;

import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.Packet;
import com.game.text.TileCache;
import com.g.entity.Bounds;
import com.g.entity.Util;
import com.g.entity.GridScrollArea;
import com.g.entity.ItemStack;
import com.g.entity.Strings;
import com.app.graphics.CanvasRenderer;
import com.g.screen.Panel2;
import com.g.screen.ScreenHost;
import com.g.screen.SimpleScreen;
import com.app.ui.Button;

import java.util.Vector;

public final class WheelScreen extends SimpleScreen {
    public int selectedSegment;
    public int credits;
    public int prizeIndex;
    public int prizeCount;
    public int state2;
    public int pendingIndex;
    public int pendingCount;
    public int pendingState;
    private boolean spinning;
    /**
     * Five ranges of about 72 degrees each span 0 to 360; selectedSegment picks the one the wheel
     * must stop in.
     */
    private Segment[] segments = new Segment[]{new Segment(0, 72), new Segment(73, 144), new Segment(145, 216), new Segment(217, 288), new Segment(289, 360)};
    public int angle = 0;
    /**
     * Degrees added to angle each frame during a spin.
     */
    private int speed = 50;
    private int frameCount = 0;
    private int startAngle = 0;
    /**
     * The cells are 32 px square, so each four-cell column is 128 px tall.
     */
    private int slotSize = 32;
    /**
     * Indices 0 to 3 fill the left column and 4 to 7 the right.
     */
    private ItemStack[] rewardItems = new ItemStack[8];
    private GridScrollArea[] wheelButtons = new GridScrollArea[2];
    private Button spinLabel;

    public WheelScreen(ScreenHost timeB) {
        this.layer = 1;
        this.content = timeB;
        this.ready = false;
        this.positionPage(250, 230);
        this.spinLabel = this.addButton(this.width / 2 - 30, this.height - 36, Strings.wheelTexts[1], this, 1001, -8);
        this.wheelButtons[0] = new GridScrollArea((byte)1, 14, this.getRowHeight() + 22, this.slotSize, this.slotSize * 4, this.slotSize, 4, 1);
        // The right column's x is width minus 15 minus slotSize, which is 203 for this 250 px
        // panel.
        this.wheelButtons[1] = new GridScrollArea((byte)1, this.width - 8 - 7 - this.slotSize, this.getRowHeight() + 22, this.slotSize, this.slotSize * 4, this.slotSize, 4, 1);
        (new Packet((byte)-10)).send();
    }

    @Override
    public final void update() {
        if (this.spinning) {
            this.spinLabel.setPressed(true);
            ++this.frameCount;
            this.angle += this.speed;
            // The angle resets to 0 instead of wrapping, so the overshoot is dropped: 350 + 50
            // gives 0, not 40.
            if (this.angle >= 360) {
                this.angle = 0;
            }

            // slow down every fourth frame once the target segment is known
            if (this.frameCount % 4 != 0 || this.selectedSegment < 0) {
                return;
            }

            // Starting from 50, nine drops reach 5. The tenth drops below 5, clamps to 5 and
            // begins the stop check, which happens 40 frames after the segment is known.
            this.speed -= 5;
            if (this.speed < 5) {
                this.speed = 5;
                Segment segment = this.segments[this.selectedSegment];
                // With segment 1 (73 to 144) and startAngle 20, the spin stops on a checked frame
                // whose angle is between 93 and 144. A check comes every 4 frames at 5 degrees per
                // frame, so the checks are 20 degrees apart.
                if (this.angle - this.startAngle >= segment.start && this.angle <= segment.end) {
                    this.spinning = false;
                }
            }
        } else {
            // Every idle frame shows the latest pending values.
            this.prizeIndex = this.pendingIndex;
            this.prizeCount = this.pendingCount;
            this.state2 = this.pendingState;
            this.spinLabel.setPressed(false);
            if (this.state2 == 1) {
                this.spinLabel.label = Strings.wheelContinueLabel;
            } else if (this.state2 == 0) {
                this.spinLabel.label = Strings.wheelStartLabel;
                // With no credits, the start button stays disabled.
                if (this.credits == 0) {
                    this.spinLabel.setPressed(true);
                }
            } else if (this.state2 == 2) {
                this.spinLabel.label = Strings.wheelDoneLabel;
            }

            Vector prizes = new Vector();
            // Each step of prizeCount adds items. A count of 1 gives one stack of quantity 1. A
            // count of 3 gives 5 items, so the left column is full and the right has one. A count
            // of 6 or more fills all eight.
            if (this.prizeCount > 0) {
                prizes.add(new ItemStack(164, true, this.prizeCount));
            }

            if (this.prizeCount > 1) {
                prizes.add(new ItemStack(364, true));
                prizes.add(new ItemStack(265, true));
                prizes.add(new ItemStack(4, true));
            }

            if (this.prizeCount > 2) {
                prizes.add(new ItemStack(217, false));
            }

            if (this.prizeCount > 3) {
                prizes.add(new ItemStack(218, false));
            }

            if (this.prizeCount > 4) {
                prizes.add(new ItemStack(219, false));
            }

            if (this.prizeCount > 5) {
                prizes.add(new ItemStack(7, false));
            }

            // Slots past the list's end are set to null so earlier prizes disappear.
            for(int i = 0; i < this.rewardItems.length; ++i) {
                if (i >= prizes.size()) {
                    this.rewardItems[i] = null;
                } else {
                    this.rewardItems[i] = (ItemStack)prizes.elementAt(i);
                }
            }

        }
    }

    @Override
    public final void handleKey(int key) {
    }

    @Override
    public final void dispatchEvent(int id, Object value, Panel2 panel) {
    }

    @Override
    public final void paint(CanvasRenderer g) {
        this.drawLabeledPanel(g, this.posX, this.posY, this.width, this.height, Strings.wheelTexts[0], (byte)2);
        if (this.isPending()) {
            return;
        }
        // Only the rotating wheel is drawn in direct mode; the overlay at 301 is not rotated.
        g.setDirect(true);
        TileCache.drawEffect(g, 306, this.angle, (this.width - 8) / 2 + 4, this.getRowHeight() + 85, 3);
        g.setDirect(false);
        TileCache.drawEffect(g, 301, 0, (this.width - 8) / 2 + 4, this.getRowHeight() + 88, 33);
        FontSet.drawText(FontSet.first, g, Strings.creditsPrefix + this.credits, 15, this.height - 40, 0, -1);
        if (this.state2 > 0) {
            // prizeIndex must be a valid index into GameApp templates whenever state2 is above 0.
            FontSet.drawText(FontSet.first, g, Strings.prizePrefix + GameApp.getInstance().templates[this.prizeIndex].name, 15, this.height - 28, 0, -1);
            FontSet.drawText(FontSet.first, g, Strings.prizeCountPrefix + this.prizeCount, 15, this.height - 16, 0, -1);
        }

        // Each column draws in its own area; items sit at cellSize*i+1, and the right column reads
        // rewardItems[i + 4].
        this.renderTo(g, this.wheelButtons[0]);

        for(int i = 0; i < this.wheelButtons[0].count; ++i) {
            this.drawAvatarLabel(g, 2, this.wheelButtons[0].cellSize * i + 1, this.rewardItems[i], this.wheelButtons[0].hoverIndex == i, Strings.itemCaption);
        }

        this.paintOrigin(g);
        this.renderTo(g, this.wheelButtons[1]);

        for(int i = 0; i < this.wheelButtons[1].count; ++i) {
            this.drawAvatarLabel(g, 2, this.wheelButtons[1].cellSize * i + 1, this.rewardItems[i + 4], this.wheelButtons[1].hoverIndex == i, Strings.itemCaption);
        }

        this.paintOrigin(g);
        this.applyOffset(g, this.posX + 4, this.posY + this.getRowHeight());
    }

    @Override
    public final void onAreaSelected(Bounds area, int x, int y) {
        int sel = area.type;

        switch (sel) {
            case 1001:
                // After state2 reaches 2 the animation no longer restarts, but packet -11 is still
                // sent.
                if (this.state2 < 2) {
                    this.spinning = true;
                    this.speed = 50;
                    this.angle = 0;
                    // -1 holds the speed at 50 until a segment is set from outside this class.
                    this.selectedSegment = -1;
                    this.startAngle = Util.randomInt(5, 50);
                    GridScrollArea leftButtons = this.wheelButtons[0];
                    this.wheelButtons[1].hoverIndex = -1;
                    leftButtons.hoverIndex = -1;
                }

                (new Packet((byte)-11)).send();
                return;
            case 5001:
                // Clearing the other column's hover keeps at most one cell highlighted.
                this.wheelButtons[1].hoverIndex = -1;
                if (area.owner.hoverIndex >= 0) {
                    this.selected = this.placeCardFromCell(area, this, this.rewardItems[this.wheelButtons[0].hoverIndex]);
                }
                break;
            case 5002:
                this.wheelButtons[0].hoverIndex = -1;
                if (area.owner.hoverIndex >= 0) {
                    this.selected = this.placeCardFromCell(area, this, this.rewardItems[4 + this.wheelButtons[1].hoverIndex]);
                }
        }

    }

    @Override
    public final Vector buildAreas() {
        Vector areas = super.buildAreas();
        // The left column gets area type 5001 and the right 5002, and onAreaSelected switches on
        // these types.
        areas.addElement(this.wheelButtons[0].createEntry(5001, this));
        areas.addElement(this.wheelButtons[1].createEntry(5002, this));
        return areas;
    }
}
