/*
 * Plays an AnimSet, looked up by typeId in the app's table, as a screen object. advanceFrame moves
 * to the next part and counts mode down each time the animation wraps, and draw4 draws the current
 * part and records its size for the bound getters. With mode 1, the animation plays once and then
 * hides at mode 0; a negative mode is never decremented, so it keeps looping. Sprite 5672 is drawn
 * with its own 30-degree spin instead of the part's rotation.
 */
package com.g.entity;

import com.app.graphics.CanvasRenderer;
import com.g.screen.GameObject;
import com.app.GameApp;
import com.game.text.TileCache;
import com.game.screen.GameScreen;

public final class Turret extends GameObject
{

    /**
     * Plays once: mode 1 drops to 0, hiding the turret, after the first wrap.
     */
    public Turret(int typeId, int x, int y)
    {
        this.mode = 1;
        this.typeId = (short)typeId;
        this.setPosition(x, y);
    }

    /**
     * mode is the number of full loops before hiding, truncated to a byte.
     */
    public Turret(int typeId, int x, int y, int mode)
    {
        this.mode = (byte)mode;
        this.typeId = (short)typeId;
        this.setPosition(x, y);
    }

    public final int getLeft()
    {
        return this.posX - this.width / 2;
    }

    public final void draw2(CanvasRenderer renderer)
    {
        this.draw4(renderer, 0, 0);
    }

    public final void draw4(CanvasRenderer renderer, int offsetX, int offsetY)
    {
        try
        {
            // Flag 11 hides every instance except one whose typeId matches the screen cursor's.
            if(Platform.getInstance().getBoolean(11) && this.typeId != GameScreen.getInstance().cursor.typeId)
            {
                return;
            }
            // frameIndex is -1 until the first advanceFrame, so nothing is drawn before then; a
            // part index past the end is also skipped.
            if(this.isHidden() || this.currentAnim() == null || this.frameIndex < 0)
            {
                return;
            }
            if(this.frameIndex >= this.currentAnim().parts.length)
            {
                return;
            }

            short[] size;
            if(this.currentAnim().parts[this.frameIndex].spriteId == 5672)
            {
                renderer.setDirect(true);
                size = TileCache.drawCharIcon(renderer,
                        this.currentAnim().parts[this.frameIndex].spriteId,
                        this.angleStep, offsetX + this.posX + this.currentAnim().parts[this.frameIndex].dx, offsetY + this.posY + this.currentAnim().parts[this.frameIndex].dy, 3);
                renderer.setDirect(false);
            } else if(this.mirrorX)
            {
                size = TileCache.drawCharIcon(renderer,
                        this.currentAnim().parts[this.frameIndex].spriteId,
                        Util.mirrorTransform(this.currentAnim().parts[this.frameIndex].rotation),
                        offsetX + this.posX - this.currentAnim().parts[this.frameIndex].dx,
                        offsetY + this.posY + this.currentAnim().parts[this.frameIndex].dy, 3);
            } else
            {
                size = TileCache.drawCharIcon(renderer,
                        this.currentAnim().parts[this.frameIndex].spriteId,
                        Util.plainTransform(this.currentAnim().parts[this.frameIndex].rotation),
                        offsetX + this.posX + this.currentAnim().parts[this.frameIndex].dx,
                        offsetY + this.posY + this.currentAnim().parts[this.frameIndex].dy, 3);
            }
            // The drawn size feeds the four bound getters; it keeps its previous value whenever
            // drawing is skipped.
            this.width = size[0];
            this.height = size[1];
        }
        catch(Exception e)
        {
            Util.logError();
        }
    }

    public final int getRight()
    {
        return this.posX + this.width / 2;
    }

    public final void paint(CanvasRenderer renderer)
    {
    }

    public final int getTop()
    {
        return this.posY - this.height / 2;
    }

    public final int getBottom()
    {
        return this.posY + this.height / 2;
    }

    /**
     * Depth comes from the AnimSet's count, so currentAnim must not be null here.
     */
    public final int getZ()
    {
        return this.currentAnim().count;
    }

    public final String getName()
    {
        return null;
    }

    public final String getLabel()
    {
        return null;
    }

    public final String getTexturePath()
    {
        return null;
    }

    /**
     * Null when the table is not loaded or typeId is at or past its length.
     */
    public final AnimSet currentAnim()
    {
        if(GameApp.getInstance().animSets != null && this.typeId < GameApp.getInstance().animSets.length)
        {
            return GameApp.getInstance().animSets[this.typeId];
        }
        return null;
    }

    public final boolean isHidden()
    {
        return this.mode == 0;
    }

    /**
     * angleStep cycles through 0, 30 and 60. The frame wraps to 0 after the last part, and each
     * wrap uses up one loop of a positive mode.
     */
    public final void advanceFrame()
    {
        this.angleStep += 30;
        if(this.angleStep >= 90)
        {
            this.angleStep = 0;
        }
        ++this.frameIndex;
        if(this.currentAnim() != null && this.frameIndex >= this.currentAnim().parts.length)
        {
            this.frameIndex = 0;
            if(this.mode > 0)
            {
                --this.mode;
            }
        }
    }

    public short typeId;
    /**
     * Both constructors overwrite this -1 default.
     */
    private byte mode = -1;
    private byte frameIndex = -1;
    private byte angleStep = 0;
    public boolean mirrorX;
}
