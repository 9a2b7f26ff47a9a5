/*
 * Represents a placed character sprite whose size, drawable parts and labels come from a
 * SpriteTemplate looked up by its type in GameApp's template table. The constructor sizes the
 * sprite from that template. getLeft, getRight, getTop and getBottom then treat posX as the
 * horizontal centre and posY as the bottom edge. draw2 draws the pieces of the current frame,
 * mirrored or not, while paint stacks the name, the title and the selection cursor above the head
 * and then renders the overlay bubble. fixPosition drops the sprite onto the tile found under it.
 */
package com.g.entity;

import java.util.Vector;

import com.app.graphics.CanvasRenderer;
import com.g.screen.GameObject;
import com.g.screen.Point;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.TileCache;
import com.game.screen.GameScreen;

public final class ActorSprite extends GameObject {
    /**
     * Index into GameApp.getInstance().templates; every template lookup goes through it, so it
     * must stay within that array.
     */
    public short type;
    /** Step within the current frame list (template.frames[state3]); frame is the part index drawn. */
    public int frameIndex;
    /**
     * Bubble rendered last by paint, above the labels; null means none is drawn.
     */
    public Bubble overlay;
    /**
     * Holds Effect objects; the constructor adds one only for type 28.
     */
    public Vector effects = new Vector();

    public ActorSprite(byte state, int type, int x, int y) {
        this.state3 = state;
        this.type = (short)type;
        this.setPosition(x, y);
        this.setSize(this.getTemplate().width, this.getTemplate().height);
        // Faces 3 or 2, chosen by Util.randomInt(2), so sprites of one type do not all face the
        // same way.
        this.direction = (byte)(Util.randomInt(2) == 0?3:2);
        if(type == 28) {
            this.effects.addElement(new Effect(182, 0, 0, -1));
        }

    }

    @Override
    public final int getLeft() {
        // Centred on posX: with posX 100 and width 30 the left edge is 85, and getRight gives 115.
        return this.posX - this.width / 2;
    }

    @Override
    public final void draw2(CanvasRenderer renderer) {
        try {
            // State 6 is never drawn here; paint and fixPosition also treat it specially.
            if(this.state3 == 6) {
                return;
            }

            if(Util.isPaused()) {
                return;
            }

            // frame indexes the template's parts and must be in range.
            AnimSet frame = this.getTemplate().parts[this.frame];

            for(int i = 0; i < frame.parts.length; ++i) {
                short imageId;
                short transform;
                int drawX;
                short drawY;
                FramePart2 piece;
                // Pieces are mirrored around the sprite's x position when alive is set
                if(this.alive) {
                    imageId = frame.parts[i].spriteId;
                    transform = Util.mirrorTransform(frame.parts[i].rotation);
                    drawX = this.posX - frame.parts[i].dx;
                    drawY = this.posY;
                    piece = frame.parts[i];
                } else {
                    imageId = frame.parts[i].spriteId;
                    transform = Util.plainTransform(frame.parts[i].rotation);
                    drawX = this.posX + frame.parts[i].dx;
                    drawY = this.posY;
                    piece = frame.parts[i];
                }

                // Each piece's dy is added after the branch, so mirroring changes only the x
                // position and the transform.
                TileCache.drawCharIcon(renderer, imageId, transform, drawX, drawY + piece.dy, 33);
            }

            // Type 47 adds one fixed icon 30 px right of posX; getZ also puts this type on layer
            // 4.
            if(this.type == 47) {
                TileCache.drawCharIcon(renderer, 4139, 0, this.posX + 30, this.posY, 33);
            }

        } catch (Exception e) {
            // Any exception, such as an out-of-range frame, ends drawing for this call and is
            // ignored.
            ;
        }

    }

    @Override
    public final int getRight() {
        return this.posX + this.width / 2;
    }

    @Override
    public final void paint(CanvasRenderer renderer) {
        // Labels, cursor and overlay are skipped in states 4 and 6.
        if(this.state3 != 4 && this.state3 != 6) {
            // Labels stack upward from just under the top edge, and each row moves 10 px higher
            // before it is drawn. With posY 200 and height 40 the name sits at 152, the title at
            // 142 and the cursor at 132. A skipped label frees its row.
            int labelY = this.posY - this.height + 2;
            // Types below 2 never get a name or title.
            if(this.type >= 2) {
                // GameApp.hideNames hides the name but not the title.
                if(!GameApp.hideNames) {
                    String name = this.getTemplate().name;
                    short x = this.posX;
                    labelY -= 10;
                    FontSet.drawWrapped(renderer, name, x, labelY, 2, -1);
                }

                if(this.getTemplate().title.length() > 0) {
                    String title = this.getTemplate().title;
                    short x = this.posX;
                    labelY -= 10;
                    FontSet.drawWrapped(renderer, title, x, labelY, 2, -7812062);
                }
            }

            // The shared cursor from GameScreen is moved above the labels and painted only for the
            // selected sprite.
            if(GameScreen.getInstance().selected != null && GameScreen.getInstance().selected.equals(this)) {
                Turret cursor = GameScreen.getInstance().cursor;
                short x = this.posX;
                labelY -= 10;
                cursor.setPosition(x, labelY);
                GameScreen.getInstance().cursor.paint(renderer);
            }

            if(this.overlay != null) {
                this.overlay.render(renderer);
            }
        }

    }

    @Override
    public final int getTop() {
        // posY is the bottom edge, so the top is height pixels above it.
        return this.posY - this.height;
    }

    @Override
    public final int getBottom() {
        return this.posY;
    }

    @Override
    public final int getZ() {
        // Layer order: type 47 reports 4, all other types 3.
        return this.type == 47?4:3;
    }

    @Override
    public final String getName() {
        return this.getTemplate().name;
    }

    @Override
    public final String getLabel() {
        return this.getTemplate().spriteId + "/" + this.getTemplate().spriteId;
    }

    @Override
    public final String getTexturePath() {
        return this.getTemplate().iconId + "/" + this.getTemplate().iconId;
    }

    public final SpriteTemplate getTemplate() {
        // No bounds check is made, so an invalid type throws here.
        return GameApp.getInstance().templates[this.type];
    }

    public final void fixPosition() {
        if(this.state3 != 6) {
            // Hero.getTileAt may return null, in which case posY is kept.
            Point tile = Hero.getTileAt(this.posX, this.posY);
            if(tile != null) {
                this.posY = tile.posY;
            }
        }

        // setPosition runs in every state, including 6, where the position is left unchanged.
        this.setPosition(this.posX, this.posY);
    }

    public final int getVariant() {
        // Gives 1 to 5 for non-negative types: type 28 gives 28 % 5 + 1 = 4.
        return this.type % 5 + 1;
    }
}
