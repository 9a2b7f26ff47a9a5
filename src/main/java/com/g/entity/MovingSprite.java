/*
 * Animates an item's icon gliding from a start point to a target on the game screen, while
 * GameScreen's barracks collection holds the sprite. setTarget fixes the step at a sixth of each
 * axis distance. update moves toward the target, raises the alpha when looping, and removes the
 * sprite on arrival or when timer runs down. draw2 paints the icon from the owner's definition,
 * and items of type 224 cycle an overlay through three effect frames.
 */
package com.g.entity;

import com.game.screen.GameScreen;
import com.app.graphics.CanvasRenderer;
import com.g.screen.GameObject;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.TileCache;
import com.elrarel.keyboard.PixmapUtils;

public final class MovingSprite extends GameObject {

    /**
     * Item whose definition supplies icon, type id and name; draw2, paint and getName read it
     * without a null check.
     */
    public ItemStack owner;
    public short targetX;
    public short targetY;
    public boolean looping;
    public int tick;
    private short stepX;
    private short stepY;
    /**
     * Alpha passed to the icon draw; it starts at 70 and rises by 5 per looping update, up to 100.
     */
    private byte fade = 70;
    private int[] frames = new int[]{41, 42, 43};
    private int frameIndex = 0;
    public int timer = 0;

    public MovingSprite() {
        // 25 wide and 17 tall, with posX as the horizontal centre and posY as the bottom, matching
        // getLeft, getTop, getRight and getBottom.
        setSize(25, 25);
        height = 17;
    }

    public final void setTarget(int x, int y, int startX, int startY) {
        targetX = (short) x;
        targetY = (short) y;
        setPosition(startX, startY);
        int distX = Util.abs(x - startX);
        int distY = Util.abs(y - startY);
        // Each axis moves a sixth of its distance per update, at least 1: from (0,0) to (60,10)
        // the steps are 10 and 1, and to (3,0) stepX is raised from 0 to 1.
        stepX = (short) (distX / 6);
        stepY = (short) (distY / 6);
        if (stepX <= 0) {
            stepX = 1;
        }
        if (stepY <= 0) {
            stepY = 1;
        }
    }

    @Override
    public final void draw2(CanvasRenderer g) {
        byte alpha = fade;
        PixmapUtils.drawGlyphStyled(g, owner.getDefinition().iconId, 0, posX, posY, alpha, (byte) 33);
        // Item 224 gets an extra animated effect on top
        if (owner.getDefinition().typeId == 224) {
            TileCache.drawEffect(g, frames[frameIndex], 0, posX, posY, 33);
        }
    }

    @Override
    public final void paint(CanvasRenderer g) {
        // Name and cursor are drawn only for the sprite the screen has selected.
        if (GameScreen.getInstance().selectedObject == null || !GameScreen.getInstance().selectedObject.equals(this)) {
            return;
        }
        // The name sits 8 pixels above the sprite's top, and the cursor 20 above it.
        FontSet.drawTextLevel(FontSet.first, g, owner.getDefinition().name, posX, posY - height - 8, 2, -16646423, -16777216);
        GameScreen.getInstance().cursor.setPosition(posX, posY - height - 20);
        GameScreen.getInstance().cursor.draw2(g);
    }

    @Override
    public final int getLeft() {
        return posX - width / 2;
    }

    @Override
    public final int getTop() {
        return posY - height;
    }

    @Override
    public final int getRight() {
        return posX + width / 2;
    }

    @Override
    public final int getBottom() {
        return posY;
    }

    @Override
    public final String getTexturePath() {
        return null;
    }

    @Override
    public final String getLabel() {
        return null;
    }

    @Override
    public final String getName() {
        return this.owner.getDefinition().name;
    }

    @Override
    public final int getZ() {
        return 3;
    }

    public final void update() {
        if (this.timer > 0) {
            --this.timer;
            // Removal happens when the count reaches 1, not 0, so a timer of N removes the sprite
            // after N-1 updates, and a timer of 1 drops to 0 without removing it.
            if (this.timer == 1) {
                GameScreen.getInstance().barracks.remove(this);
            }
        }
        if (posX != this.targetX) {
            // Snaps to the target once the gap is below one step: a 65-pixel gap with step 10
            // takes six steps, and the seventh update snaps the last 5.
            posX = Util.abs(posX - this.targetX) < this.stepX ? this.targetX : (short) (posX > this.targetX ? posX - this.stepX : posX + this.stepX);
        }
        if (posY != this.targetY) {
            posY = Util.abs(posY - this.targetY) < this.stepY ? this.targetY : (short) (posY > this.targetY ? posY - this.stepY : posY + this.stepY);
        }
        if (this.looping) {
            // A looping sprite leaves the barracks as soon as both axes reach the target.
            if (posX == this.targetX && posY == this.targetY) {
                GameScreen.getInstance().barracks.remove(this);
            } else {
                fade = (byte) (fade + 5);
                if (fade > 100) {
                    fade = 100;
                }
            }
        }
        // The overlay frame advances on every third application frame and wraps after the last of
        // the three.
        if (this.owner != null && this.owner.getDefinition().typeId == 224 && GameApp.getInstance().frameCount % 3 == 0) {
            ++this.frameIndex;
            if (this.frameIndex >= this.frames.length) {
                this.frameIndex = 0;
            }
        }
    }
}
