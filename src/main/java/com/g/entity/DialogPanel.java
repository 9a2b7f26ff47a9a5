/*
 * Shows queued DialogEntry messages one at a time in a framed box near the bottom of the screen.
 * update runs each frame. It takes the head of the queue, lets prepareCurrent size and place the
 * box, counts frames up to the entry's duration and then removes the entry. render draws the box
 * and its wrapped lines for whichever entry is current.
 */
package com.g.entity;

import java.util.Vector;

import com.app.graphics.CanvasRenderer;
import com.g.screen.Entity;
import com.game.text.FontSet;
import com.app.GameApp;

public final class DialogPanel extends Entity {
    private static DialogPanel instance;
    private Vector queue = new Vector();
    private DialogEntry current;
    private String[] lines;
    private int frameCount;

    public static DialogPanel getInstance() {
        if(instance == null) {
            instance = new DialogPanel();
        }

        // Each call resets y to 10 and keeps x.
        instance.setPosition(instance.posX, 10);
        return instance;
    }

    private void prepareCurrent() {
        this.frameCount = 0;
        this.current = (DialogEntry)this.queue.firstElement();
        // Width follows the text from FontSet.pageCountFor but never exceeds screenWidth minus
        // 200, so long text wraps.
        this.width = (short) FontSet.pageCountFor(this.current.font, this.current.text);
        if(this.width > GameApp.getInstance().screenWidth - 200) {
            this.width = (short)(GameApp.getInstance().screenWidth - 200);
        }

        this.lines = FontSet.wrapToArray(this.current.font, this.current.text, this.width);
        // 50 frames per line with a floor of 80: one line shows for 80 frames, three lines for
        // 150.
        this.current.duration = this.lines.length * 50;
        if(this.current.duration < 80) {
            this.current.duration = 80;
        }

        this.height = (short)(this.lines.length * FontSet.pageCount(this.current.font));
        // Centred horizontally, with the bottom edge 24 px above the screen bottom.
        this.setPosition(GameApp.getInstance().screenWidth / 2 - this.width / 2, GameApp.getInstance().screenHeight - this.height - 24);
    }

    public final void render(CanvasRenderer renderer) {
        try {
            int offsetX = renderer.getOffsetX();
            int offsetY = renderer.getOffsetY();
            // The old offsets are saved first and restored at the end, so the panel draws in its
            // own coordinates without shifting later drawing.
            this.applyOffset(renderer, this.posX, this.posY);
            if(this.current != null) {
                // Both frames extend 10 px left and right and 8 px above and below the text area.
                this.drawPanelFrame(renderer, -10, -8, this.width + 20, this.height + 16, -10, 55, 56);
                this.drawPanelFrame(renderer, -10, -8, this.width + 20, this.height + 16, 24, 55, 56);

                for(int i = 0; i < this.lines.length; ++i) {
                    // Lines are centred vertically in the box; with line height 12 and two lines
                    // (height 24) the rows fall at y 5 and 17.
                    FontSet.drawText(this.current.font, renderer, this.lines[i], this.width / 2, this.height / 2 - 1 + FontSet.pageCount(this.current.font) / 2 + FontSet.pageCount(this.current.font) * i - this.lines.length * FontSet.pageCount(this.current.font) / 2, 2, this.current.color);
                }
            }

            this.applyOffset(renderer, offsetX, offsetY);
        } catch (Exception e) {
            Util.logError();
        }

    }

    public final void update() {
        try {
            if(this.current == null && this.queue.size() > 0) {
                this.prepareCurrent();
            }

            if(this.current != null) {
                ++this.frameCount;
                // The entry is dropped exactly when frameCount reaches duration, and the next
                // update prepares the following one.
                if(this.frameCount == this.current.duration) {
                    this.current = null;
                    this.queue.removeElementAt(0);
                }
            }
        } catch (Exception e) {
            ;
        }

    }
}
