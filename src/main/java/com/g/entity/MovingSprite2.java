/*
 * Moving background sprite that wraps a Turret body and moves it by a fixed dx/dy per step
 * according to a mode from 0 to 4. The constructor sizes cells for modes 1 and 4 from fixed
 * per-kind dimensions, places the body, then calls applyInitialPosition(true) to set the velocity.
 * Each step() advances the body's animation and moves it left by dx and down by dy. Once the body
 * passes the left edge or drops below baseY, applyInitialPosition(false) respawns it instead of
 * moving it that tick. draw2 draws inside an optional clip rectangle and then restores the
 * full-screen clip and the caller's translation.
 */
package com.g.entity;

import com.game.screen.GameScreen;
import com.app.GameApp;
import com.app.graphics.CanvasRenderer;
import com.g.screen.GameObject;

public final class MovingSprite2 extends GameObject {
    /**
     * Cell width, used for mode 1 placement and horizontal bounds.
     */
    private int width4;
    private int speed;
    /**
     * Cell height, used for mode 4 placement and vertical bounds.
     */
    private int height3;
    private int baseY;
    private int baseX;
    private int clipH;
    private byte startArg;
    private int clipX;
    private byte amplitude;
    private int clipY;
    public Turret body;
    private byte dy;
    private int clipW;
    private byte dx;
    private byte mode;

    public MovingSprite2(int kind, int startArg, int amplitude, int mode, int slot, int speed, int x, int y) {
        // The body starts at a random position within x and y, and modes 1 and 4 then overwrite
        // it.
        this.body = new Turret(kind, Util.randomInt(x), Util.randomInt(y), -1);
        int cellHeight;
        // Mode 1 tiles cells horizontally, for example kind 2 in slot 2 gives posX 2*269-134 = 404
        // and posY y-75.
        if (mode == 1) {
            int cellWidth;
            if (kind == 2) {
                cellWidth = 269;
                cellHeight = 150;
                this.width4 = cellWidth;
                this.height3 = cellHeight;
            } else if (kind == 229) {
                cellWidth = 112;
                cellHeight = 10;
                this.width4 = cellWidth;
                this.height3 = cellHeight;
            }
            this.body.posX = (short) (slot * this.width4 - this.width4 / 2);
            this.body.posY = (short) (y - this.height3 / 2);
        } else if (mode == 4) {
            if (kind == 242) {
                this.width4 = 32;
                this.height3 = 146;
            }
            this.body.posX = (short) (GameScreen.getInstance().mapWidth / 2);
            this.body.posY = (short) (slot * this.height3);
        }
        // These are narrowed to byte, so values outside -128..127 wrap around.
        this.startArg = (byte) startArg;
        this.amplitude = (byte) amplitude;
        this.mode = (byte) mode;
        this.baseX = x;
        this.baseY = y;
        this.speed = speed;
        this.applyInitialPosition(true);
    }

    private void applyInitialPosition(boolean firstTime) {
        if (this.mode == 0) {
            // Mode 0 picks a random leftward speed and no vertical drift, and it re-enters at
            // baseX+100 with a random y.
            this.dx = (byte) Util.randomInt(1, this.startArg);
            this.dy = 0;
            if (!firstTime) {
                this.body.setPosition(this.baseX + 100, Util.randomInt(this.baseY));
            } else {
                this.body.setPosition(Util.randomInt(this.baseX), Util.randomInt(this.baseY));
            }
        } else if (this.mode == 1) {
            this.dx = this.startArg;
            this.dy = 0;
            if (!firstTime) {
                // Jumps the strip right by speed cells minus dx, for example speed 3, width 269
                // and dx 2 give +805.
                this.body.posX = (short) (this.body.posX + (this.speed * this.width4 - this.dx));
            }
        } else if (this.mode == 4) {
            this.dx = 0;
            this.dy = this.amplitude;
            if (!firstTime) {
                // Mode 4 drifts downward by amplitude and, on respawn, moves up by speed cells
                // minus dy.
                this.body.posY = (short) (this.body.posY - (this.speed * this.height3 - this.dy));
            }
        } else if (this.mode == 2) {
            // Modes 2 and 3 drift diagonally and respawn at a random x on row 0, and mode 3 adds
            // extra random fall speed.
            this.dx = (byte) Util.randomInt(1, this.startArg);
            this.dy = (byte) Util.randomInt(1, this.amplitude);
            if (!firstTime) {
                this.body.setPosition(Util.randomInt(this.baseX), 0);
            } else {
                this.body.setPosition(Util.randomInt(this.baseX), Util.randomInt(this.baseY));
            }
        } else if (this.mode == 3) {
            this.dx = (byte) Util.randomInt(1, this.startArg);
            this.dy = (byte) (this.amplitude + Util.randomInt(1, 5));
            if (!firstTime) {
                this.body.setPosition(Util.randomInt(this.baseX), 0);
            } else {
                this.body.setPosition(Util.randomInt(this.baseX), Util.randomInt(this.baseY));
            }
        }
    }

    /**
     * In mode 1 the horizontal bounds span width4 on each side of posX instead of the body's own
     * extent.
     */
    @Override
    public final int getLeft() {
        if (this.mode == 1) {
            return this.body.posX - this.width4;
        }
        return this.body.getLeft();
    }

    public final void setX(int x) {
        this.body.posX = (short) x;
    }

    public final void setClip(int x, int y, int w, int h) {
        this.clipX = x;
        this.clipY = y;
        this.clipW = w;
        this.clipH = h;
    }

    @Override
    public final void draw2(CanvasRenderer g) {
        int originX = g.getOffsetX();
        int originY = g.getOffsetY();
        // Clipping applies only when the clip width or height is non-zero, so the default all-zero
        // clip draws unclipped.
        if (this.clipW != 0 || this.clipH != 0) {
            g.setClip(this.clipX, this.clipY, this.clipW, this.clipH);
        }
        this.body.draw2(g);
        // Clears the current offset, resets the clip to the whole screen and reapplies the saved
        // offset, so drawing after this keeps its translation.
        if (this.clipW != 0 || this.clipH != 0) {
            g.translate(-g.getOffsetX(), -g.getOffsetY());
            g.translate(0, 0);
            g.setClip(0, 0, GameApp.getInstance().screenWidth, GameApp.getInstance().screenHeight);
            g.translate(originX, originY);
        }
    }

    @Override
    public final int getRight() {
        if (this.mode == 1) {
            return this.body.posX + this.width4;
        }
        return this.body.getRight();
    }

    public final void setY(int y) {
        this.body.posY = (short) y;
    }

    /**
     * Intentionally empty, since drawing goes through draw2.
     */
    @Override
    public final void paint(CanvasRenderer g) {}

    /**
     * In mode 4 the vertical bounds span height3 on each side of posY.
     */
    @Override
    public final int getTop() {
        if (this.mode == 4) {
            return this.body.posY - this.height3;
        }
        return this.body.getTop();
    }

    @Override
    public final int getBottom() {
        if (this.mode == 4) {
            return this.body.posY + this.height3;
        }
        return this.body.getBottom();
    }

    /**
     * Depth is the count of the body's current animation.
     */
    @Override
    public final int getZ() {
        return this.body.currentAnim().count;
    }

    @Override
    public final String getName() {
        return null;
    }

    @Override
    public final String getLabel() {
        return null;
    }

    @Override
    public final String getTexturePath() {
        return null;
    }

    public final void step() {
        this.body.advanceFrame();
        // The respawn test uses the body's own bounds, not the widened mode 1 or mode 4 bounds.
        if (this.body.getRight() < 0 || this.body.getTop() > this.baseY) {
            this.applyInitialPosition(false);
            return;
        }
        // A positive dx moves left and a positive dy moves down, and both results are truncated to
        // short.
        this.body.posX = (short) (this.body.posX - this.dx);
        this.body.posY = (short) (this.body.posY + this.dy);
    }
}
