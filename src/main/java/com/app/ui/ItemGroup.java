/*
 * Groups positioned sprites into one box whose width and height can be animated open or shut, and
 * paints extra HUD decoration chosen by a variant code. addItem and layoutRing place members and
 * then call updateBounds, which rebuilds the bounding box and retargets the width and height
 * tweeners. collapse and expand set a pending mode; update commits it through setExpanded once the
 * tweeners stop, and setExpanded adds members to or removes them from the owning panel's widget
 * list. paint clips the other members to the animated box, anchored by the layout code, then draws
 * the top item unclipped. startSlide moves the top item, and update drags the rest of the members
 * along with it.
 */
package com.app.ui;

import com.g.entity.ActorSprite;
import com.g.entity.Building;
import com.g.entity.Enemy;
import com.g.entity.Hero;
import com.g.entity.Homing;
import com.g.entity.Slot;
import com.g.entity.Strings;
import com.g.entity.Tweener;
import com.g.entity.Unit2;
import com.g.entity.Util;
import com.app.graphics.CanvasRenderer;
import com.app.graphics.ImageBuffer;
import com.g.screen.Entity;
import com.g.screen.Panel;
import com.g.screen.PositionedSprite;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.TileCache;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.game.screen.GameScreen;
import com.game.ui.CourseScheduleScreen;
import com.elrarel.keyboard.PixmapUtils;

import java.math.BigDecimal;
import java.util.Vector;

public final class ItemGroup extends Entity
{
    public ImageBuffer cachedTexture; // pre-composed image drawn for variant 3
    /**
     * Shown state used when no change is pending; when false, updateBounds leaves width and height
     * at zero, and isExpanded falls back to it only while mode is 0.
     */
    private boolean visible;
    /**
     * New items go in at index 0, so the last element is always the first item ever added; that
     * one is the top item, painted outside the clip and kept in the owner's widget list when
     * collapsed.
     */
    public Vector members;
    private byte variant; // extra decoration drawn with the group (2, 3, 4, 5, 6)
    private Tweener widthAnim; // animated width interpolator
    private Tweener heightAnim; // animated height interpolator
    private Vector ring; // items placed by layoutRing
    private int centerX; // ring layout center X
    private int centerY; // ring layout center Y
    private int radius; // ring radius
    private int angleStep; // angular spacing per ring item
    private int startAngle; // angle of the first ring item
    public Vector slots; // sprites that get a skill cooldown overlay (variant 5)
    private Tweener slideX; // slide animation X
    private Tweener slideY; // slide animation Y
    private boolean restoreOnDone; // expand once the slide has finished
    /**
     * paint also uses this as the far edge when the layout anchors the clip to the right side.
     */
    private short savedWidth; // full width while collapsed
    private short savedHeight; // full height while collapsed
    private byte mode; // pending state: 0=none, 1=expanding, 2=collapsing
    private boolean animating; // animation in progress flag
    private Panel owner; // parent Panel
    /**
     * This and the next five fields hold the renderer state captured by drawClipped, which paint
     * puts back before drawing the top item.
     */
    private int originX; // saved graphics offset X
    private int originY; // saved graphics offset Y
    private int clipX; // saved graphics clip X
    private int clipY; // saved graphics clip Y
    private int clipWidth; // saved graphics clip width
    private int clipHeight; // saved graphics clip height
    private byte layout; // which corner or edge stays fixed while the size animates (0-7)

    /**
     * Uses layout 2, so the bottom edge stays put during a size animation, and variant 0, which
     * draws no decoration; both tweeners start at the entity's current size.
     */
    public ItemGroup(Panel panel, byte align)
    {
        visible = true;
        members = new Vector();
        animating = false;
        widthAnim = new Tweener(this, (byte)2, super.width);
        heightAnim = new Tweener(this, (byte)3, super.height);
        owner = panel;
        layout = 2;
    }

    /**
     * Same setup, but with a caller-chosen anchor and decoration variant; the variant is truncated
     * to a byte.
     */
    public ItemGroup(Panel panel, byte align, int variant)
    {
        visible = true;
        members = new Vector();
        animating = false;
        widthAnim = new Tweener(this, (byte)2, super.width);
        heightAnim = new Tweener(this, (byte)3, super.height);
        owner = panel;
        layout = align;
        this.variant = (byte)variant;
    }

    /**
     * Draws the enrolled session's title and formatted maximum value 20 pixels below y, and only
     * while the hero has a positive action type and a session is enrolled. The text takes the
     * second color for 6 of every 16 frames (frame counts 10 to 15 modulo 16), so it blinks.
     */
    private static void drawTooltip(CanvasRenderer cr, int x, int y)
    {
        Slot slot = CourseScheduleScreen.getEnrolledSession();
        if(Hero.getInstance().actionType > 0 && slot != null)
        {
            String tip = slot.getTitle() + Strings.kg + Util.formatTime(Util.toCoins(slot.getMaxValue()));
            if(GameApp.getInstance().frameCount % 16 >= 10)
            {
                FontSet.drawTextLevel(FontSet.first, cr, tip, x, y + 20, 1, -2560, -16777216);
                return;
            }
            FontSet.drawTextLevel(FontSet.first, cr, tip, x, y + 20, 1, -1, -16777216);
        }
    }

    /**
     * Saves the renderer's current offset and clip into the fields that paint restores later, then
     * moves the origin to x, y and clips to w by h from there. The size is capped to the previous
     * clip size: a box 300 wide under a clip 240 wide gets 240. The cap compares sizes only, not
     * positions.
     */
    private void drawClipped(CanvasRenderer cr, int x, int y, int w, int h)
    {
        originX = cr.getOffsetX();
        originY = cr.getOffsetY();
        clipX = cr.getClipX();
        clipY = cr.getClipY();
        clipWidth = cr.getWidth();
        clipHeight = cr.getHeight();
        if(w > clipWidth)
            w = clipWidth;
        if(h > clipHeight)
            h = clipHeight;
        applyOffset(cr, x, y);
        cr.setClip(0, 0, w, h);
    }

    /**
     * Draws a cooldown overlay on each slot sprite, pairing slot i with entry i of the game
     * screen's items; slots with no matching item, and focused slots, are skipped. Progress from 1
     * to 25 draws a partial overlay 25 wide and progress tall, with source offset 25 minus
     * progress. Any other value, including 0 or anything above 25, draws the full 25 by 25 tile.
     * For progress 10 at scale 2, that gives a 50 by 20 rectangle with offset 15.
     */
    private void drawSlots(CanvasRenderer cr)
    {
        // Slot sprite offsets are applied from a reset origin, and the last line puts the group's
        // origin back for the rest of paint.
        cr.resetOffset();
        Vector slotSprites = slots;
        if(slotSprites != null)
        {
            for(int i = 0; i < slotSprites.size(); i++)
            {
                PositionedSprite ps = (PositionedSprite)slotSprites.elementAt(i);
                applyOffset(cr, ps.getOffsetX(), ps.getOffsetY());
                if(i < GameScreen.getInstance().items.size() && !ps.focused)
                {
                    Unit2 skill = (Unit2)GameScreen.getInstance().items.elementAt(i);
                    int progress = skill.getProgress();
                    int ww;
                    int hh;
                    int offset;
                    if(progress <= 25 && progress > 0)
                    {
                        ww = GameApp.getInstance().scale * 25;
                        hh = GameApp.getInstance().scale * progress;
                        offset = 25 - progress;
                    } else
                    {
                        ww = GameApp.getInstance().scale * 25;
                        hh = GameApp.getInstance().scale * 25;
                        offset = 0;
                        progress = 25;
                    }
                    TileCache.drawClientImage(cr, 102, 0, 0, 25, ww, hh, 0, offset, 25, progress, 36);
                    if(skill.getCooldownLeft() > 0.0F)
                    {
                        // Milliseconds become seconds, rounded half-up to two decimals (rounding
                        // mode 4), so 1234 ms shows as 1.23. Going through Float.toString means
                        // the rounding works on the float's printed digits.
                        String cd = String.valueOf(new BigDecimal(Float.toString(skill.getCooldownLeft() / 1000F)).setScale(2, 4));
                        FontSet.drawTextLevel(FontSet.last, cr, cd, 12, 12, 2, -1, -16777216);
                    }
                }
            }
        }
        applyOffset(cr, super.posX + GameApp.getInstance().getScreenHost().posX, super.posY + GameApp.getInstance().getScreenHost().posY);
    }

    /**
     * Lays the hero's effects out in one row at y 47, starting at x 5 and stepping 18 pixels, and
     * stores each drawn spot on the entity through setPosition.
     */
    private static void drawBadges(CanvasRenderer cr)
    {
        int px = 5;
        int py = 47;
        for(int i = 0; i < Hero.getInstance().effects.size(); i++)
        {
            Enemy enemy = (Enemy)Hero.getInstance().effects.elementAt(i);
            enemy.drawUnit(cr, px, py);
            enemy.setPosition(px, py);
            px += 18;
        }

    }

    /**
     * Rebuilds the box in two passes: the first finds the smallest member x and y, the second the
     * largest right and bottom edge measured from that corner. With members at (10,5) 20 wide and
     * at (40,0) 10 wide, the box starts at (10,0) and is 40 wide. With no members, everything
     * stays 0. Width and height are cast to short.
     */
    private void updateBounds()
    {
        super.height = 0;
        super.width = 0;
        super.posY = 0;
        super.posX = 0;
        for(int i = 0; i < members.size(); i++)
        {
            PositionedSprite ps = (PositionedSprite)members.elementAt(i);
            if(i == 0)
            {
                super.posX = ps.posX;
                super.posY = ps.posY;
            } else
            {
                if(ps.posX < super.posX)
                    super.posX = ps.posX;
                if(ps.posY < super.posY)
                    super.posY = ps.posY;
            }
        }

        for(int i = 0; i < members.size(); i++)
        {
            PositionedSprite ps = (PositionedSprite)members.elementAt(i);
            if((ps.posX + ps.width) - super.posX > super.width)
                super.width = (short)((ps.posX + ps.width) - super.posX);
            if((ps.posY + ps.height) - super.posY > super.height)
                super.height = (short)((ps.posY + ps.height) - super.posY);
        }

        // Retargets the tweeners and records the full size before anything else, so a collapse or
        // expand still in flight is committed at once through setExpanded, which also clears mode
        // and animating.
        widthAnim.restart(super.width);
        heightAnim.restart(super.height);
        savedWidth = super.width;
        savedHeight = super.height;
        if(mode == 2)
        {
            setExpanded(false);
            return;
        }
        if(mode == 1)
        {
            setExpanded(true);
            return;
        }
        // With nothing pending, a hidden group keeps a zero size, and the tweeners are retargeted
        // again so they match it.
        if(!visible)
        {
            super.height = 0;
            super.width = 0;
        }
        widthAnim.restart(super.width);
        heightAnim.restart(super.height);
    }

    /**
     * Returns the last member, which is the earliest added because addItem inserts at the front;
     * returns null when the group is empty.
     */
    public final PositionedSprite getTopItem()
    {
        if(members.size() > 0)
            return (PositionedSprite)members.lastElement();
        else
            return null;
    }

    /**
     * Creates tweeners that drive the top item's x and y toward the target. update advances them
     * only while the group is collapsed and idle, and expands the group afterwards when
     * expandAfter is true.
     */
    public final void startSlide(int targetX, int targetY, boolean expandAfter)
    {
        restoreOnDone = expandAfter;
        PositionedSprite top = getTopItem();
        slideX = new Tweener(top, (byte)0, targetX);
        slideY = new Tweener(top, (byte)1, targetY);
    }

    /**
     * Order matters here: the clip for a running size animation is set first, members and
     * decorations are drawn inside it, and the clip is restored. Only then is the top item drawn,
     * so it is never cut off; the entry offset is put back last.
     */
    public final void paint(CanvasRenderer cr)
    {
        int savedOx = cr.getOffsetX();
        int savedOy = cr.getOffsetY();
        if(widthAnim.isMoving() || heightAnim.isMoving())
        {
            // The layout code picks which edges stay fixed as the box shrinks or grows. Cases 1, 3
            // and 6 shift x by savedWidth minus width so the right edge holds: with savedWidth 100
            // and width 40, the visible strip starts 60 pixels in. Cases 2, 3 and 5 do the same
            // for the bottom using height. Cases 4 and 5 keep the full saved width, and cases 6
            // and 7 the full saved height, so only one axis is cut. Any other code sets no clip.
            switch(layout)
            {
            case 0: // '\0'
                drawClipped(cr, super.posX, super.posY, super.width, super.height);
                break;

            case 1: // '\001'
                drawClipped(cr, super.posX + savedWidth - super.width, super.posY, super.width, super.height);
                break;

            case 2: // '\002'
                drawClipped(cr, super.posX, super.posY + savedHeight - super.height, super.width, super.height);
                break;

            case 3: // '\003'
                drawClipped(cr, super.posX + savedWidth - super.width, super.posY + savedHeight - super.height, super.width, super.height);
                break;

            case 4: // '\004'
                drawClipped(cr, super.posX, super.posY, savedWidth, super.height);
                break;

            case 5: // '\005'
                drawClipped(cr, super.posX, super.posY + savedHeight - super.height, savedWidth, super.height);
                break;

            case 6: // '\006'
                drawClipped(cr, super.posX + savedWidth - super.width, super.posY, super.width, savedHeight);
                break;

            case 7: // '\007'
                drawClipped(cr, super.posX, super.posY, super.width, savedHeight);
                break;
            }
        }
        // Draws while visible, or while an animation is running and the width or y position is
        // positive, so an expanding group appears as it grows.
        if(animating && (super.width > 0 || super.posY > 0) || visible)
        {
            applyOffset(cr, super.posX + GameApp.getInstance().getScreenHost().posX, super.posY + GameApp.getInstance().getScreenHost().posY);
            if(variant == 3)
            {
                // The composite is built once, on first paint, at 95 by 45 scaled units. It is
                // cleared to transparent and filled with tiles on a 25-unit grid. The two optional
                // badges are decided only at that moment, so later changes to hideBadge or
                // rankIcon show only after cachedTexture is set back to null.
                if(cachedTexture == null)
                {
                    cachedTexture = ImageBuffer.create(GameApp.getInstance().scale * 95, GameApp.getInstance().scale * 45);
                    Pixmap gfx = cachedTexture.getPixmap();
                    gfx.setColor(new Color(0.0F, 0.0F, 0.0F, 0.0F));
                    gfx.fill();
                    PixmapUtils.drawWhole(gfx, TileCache.getClientImage(687).getPixmap(), GameApp.getInstance().scale * 75, GameApp.getInstance().scale * 0, Pixmap.Blending.None);
                    PixmapUtils.drawWhole(gfx, TileCache.getClientImage(82).getPixmap(), GameApp.getInstance().scale * 75, GameApp.getInstance().scale * 25, Pixmap.Blending.None);
                    PixmapUtils.drawWhole(gfx, TileCache.getClientImage(36).getPixmap(), GameApp.getInstance().scale * 50, GameApp.getInstance().scale * 0, Pixmap.Blending.None);
                    PixmapUtils.drawWhole(gfx, TileCache.getClientImage(648).getPixmap(), GameApp.getInstance().scale * 50, GameApp.getInstance().scale * 25, Pixmap.Blending.None);
                    PixmapUtils.drawWhole(gfx, TileCache.getClientImage(49).getPixmap(), GameApp.getInstance().scale * 25, GameApp.getInstance().scale * 0, Pixmap.Blending.None);
                    PixmapUtils.drawWhole(gfx, TileCache.getClientImage(647).getPixmap(), GameApp.getInstance().scale * 25, GameApp.getInstance().scale * 25, Pixmap.Blending.None);
                    if(!GameApp.hideBadge)
                        PixmapUtils.drawWhole(gfx, TileCache.getClientImage(81).getPixmap(), GameApp.getInstance().scale * 0, GameApp.getInstance().scale * 0, Pixmap.Blending.None);
                    if(Hero.getInstance().rankIcon > 0)
                        PixmapUtils.drawWhole(gfx, TileCache.getClientImage(660).getPixmap(), GameApp.getInstance().scale * 0, GameApp.getInstance().scale * 25, Pixmap.Blending.None);
                }
                cr.drawTexture(cachedTexture, 0, 0);
            }
            // Skips the last member, the top item, which is drawn after the clip is lifted.
            for(int i = 0; i < members.size() - 1; i++)
            {
                PositionedSprite ps = (PositionedSprite)members.elementAt(i);
                applyOffset(cr, ps.getOffsetX(), ps.getOffsetY());
                ps.paint(cr);
            }

            applyOffset(cr, super.posX + GameApp.getInstance().getScreenHost().posX, super.posY + GameApp.getInstance().getScreenHost().posY);
            switch(variant)
            {
            case 5: // '\005'
                drawSlots(cr);
                break;

            case 6: // '\006'
                drawBadges(cr);
                break;

            case 2: // '\002'
                // Text is placed 5 pixels inside the right edge and below the box's bottom; each
                // shown line moves py down so the tooltip lands under the last line.
                int py = super.height + 5;
                int px = super.width - 5;
                FontSet.drawWrapped(cr, "XY: " + (int)Hero.getInstance().posX + ", " + (int)Hero.getInstance().posY, px, py + 5, 1, -1);
                if(GameScreen.getInstance().animCount != 0)
                {
                    // In fast mode the line shows seconds since the start time, plus a counter
                    // line for menu codes 6, 10, 16 and 17, and the tooltip goes 25 pixels lower.
                    if(GameScreen.getInstance().fastMode)
                    {
                        FontSet.drawWrapped(cr, Strings.fe + Util.formatTime((int)((Util.now() - GameScreen.getInstance().elapsed) / 1000L)), px, py + 15, 1, -1);
                        if(GameScreen.getInstance().getActiveMenu().code == 6)
                            FontSet.drawWrapped(cr, Strings.ff + GameScreen.getInstance().ammoCount, px, py + 25, 1, -1);
                        else
                        if(GameScreen.getInstance().getActiveMenu().code == 10 || GameScreen.getInstance().getActiveMenu().code == 16)
                            FontSet.drawWrapped(cr, Strings.fg + GameScreen.getInstance().ammoBonus, px, py + 25, 1, -1);
                        if(GameScreen.getInstance().getActiveMenu().code == 17)
                            FontSet.drawWrapped(cr, Strings.ff + GameScreen.getInstance().ammoBonus, px, py + 25, 1, -1);
                        py += 25;
                        drawTooltip(cr, px, py);
                        break;
                    }
                    // Otherwise this is a countdown: animCount minus the elapsed milliseconds, in
                    // whole seconds, so animCount 30000 with 12500 ms gone gives 17. For menu
                    // codes 5, 6, 8 and 10 it is shown even at zero or below; for other codes,
                    // only while positive.
                    int cd = (int)((GameScreen.getInstance().animCount - (Util.now() - GameScreen.getInstance().elapsed)) / 1000L);
                    if(GameScreen.getInstance().getActiveMenu().code == 5 || GameScreen.getInstance().getActiveMenu().code == 6 || GameScreen.getInstance().getActiveMenu().code == 8 || GameScreen.getInstance().getActiveMenu().code == 10)
                    {
                        FontSet.drawWrapped(cr, Strings.fh + Util.formatTime(cd), px, py + 15, 1, -1);
                    } else
                    if(cd > 0)
                        FontSet.drawWrapped(cr, Strings.fi + Util.formatTime(cd), px, py + 15, 1, -1);
                    py += 15;
                }
                drawTooltip(cr, px, py);
                break;
            }
        }
        // Hero status panel, drawn regardless of visibility and only for variant 4 with layout 0.
        // Each bar is drawn at full width first, then the part scaled by the hero's hp or mp is
        // drawn on top.
        if(variant == 4 && layout == 0)
        {
            applyOffset(cr, 0, 0);
            PixmapUtils.drawScaledGlyph(cr, -9, 0, 35, 12, 73, 7);
            PixmapUtils.drawScaledGlyph(cr, 30, 0, 35, 12, Hero.getInstance().scaledHp(73), 7);
            PixmapUtils.drawScaledGlyph(cr, -9, 0, 39, 23, 66, 7);
            PixmapUtils.drawScaledGlyph(cr, 31, 0, 39, 23, Hero.getInstance().scaledMp(66), 7);
            TileCache.drawEffect(cr, 45, 0, 35, 10, 0);
            if(Hero.getInstance().actionType != 0 && (GameScreen.getInstance().timerA > 0 || GameScreen.getInstance().timerB > 0))
                TileCache.drawEffect(cr, 713, 0, 18, 37, 0);
            FontSet.drawTextWithStyle(FontSet.last, cr, Hero.getInstance().getLabel(), 72, 15, 2, -1, -10275328);
            FontSet.drawTextWithStyle(FontSet.last, cr, Hero.getInstance().getTexturePath(), 72, 26, 2, -1, -10275328);
            // Any exception in the selected-object panel is caught and dropped, so the clip
            // restore and top-item drawing below still run.
            try
            {
                if(GameScreen.getInstance().selectedObject != null)
                    if(GameScreen.getInstance().selectedObject instanceof Hero)
                    {
                        Hero hero = (Hero)GameScreen.getInstance().selectedObject;
                        PixmapUtils.drawScaledGlyph(cr, -9, 0, 158, 17, 63, 7);
                        PixmapUtils.drawScaledGlyph(cr, 30, 0, 158, 17, hero.scaledHp(63), 7);
                        PixmapUtils.drawScaledGlyph(cr, -9, 0, 157, 27, 61, 7);
                        PixmapUtils.drawScaledGlyph(cr, 31, 0, 157, 27, hero.scaledMp(61), 7);
                        TileCache.drawEffect(cr, 28, 0, 130, 10, 0);
                        FontSet.drawTextLevel(FontSet.first, cr, GameScreen.getInstance().selectedObject.getName(), 180, 6, 2, -16646423, -11184811);
                        FontSet.drawTextWithStyle(FontSet.last, cr, GameScreen.getInstance().selectedObject.getLabel(), 188, 21, 2, -1, -10275328);
                        FontSet.drawTextWithStyle(FontSet.last, cr, GameScreen.getInstance().selectedObject.getTexturePath(), 188, 30, 2, -1, -10275328);
                        PixmapUtils.drawGlyph(cr, GameApp.getInstance().avatars[hero.baseFrame].imageId, 0, 131, 11, 83);
                    } else
                    if(GameScreen.getInstance().selectedObject instanceof ActorSprite)
                    {
                        ActorSprite s = (ActorSprite)GameScreen.getInstance().selectedObject;
                        PixmapUtils.drawScaledGlyph(cr, 30, 0, 158, 17, 63, 7);
                        PixmapUtils.drawScaledGlyph(cr, 31, 0, 157, 27, 63, 7);
                        TileCache.drawEffect(cr, 28, 0, 130, 10, 0);
                        if(!GameApp.hideBadge)
                            FontSet.drawTextLevel(FontSet.first, cr, GameScreen.getInstance().selectedObject.getName(), 180, 6, 2, -16646423, -11184811);
                        FontSet.drawTextWithStyle(FontSet.last, cr, GameScreen.getInstance().selectedObject.getLabel(), 188, 21, 2, -1, -10275328);
                        FontSet.drawTextWithStyle(FontSet.last, cr, GameScreen.getInstance().selectedObject.getTexturePath(), 188, 30, 2, -1, -10275328);
                        // The name table is indexed by the variant minus one, so the variant must
                        // be at least 1.
                        FontSet.drawTextLevel(FontSet.first, cr, Strings.pa[s.getVariant() - 1], 145, 25, 2, Util.colorFor(s.getVariant()), -11184811);
                    } else
                    if(GameScreen.getInstance().selectedObject instanceof Building)
                    {
                        Building b = (Building)GameScreen.getInstance().selectedObject;
                        // Buildings whose template mode is 10 get no panel.
                        if(b.getTemplate().mode != 10)
                        {
                            PixmapUtils.drawScaledGlyph(cr, -9, 0, 158, 17, 63, 7);
                            PixmapUtils.drawScaledGlyph(cr, 30, 0, 158, 17, b.scaledHp(63), 7);
                            PixmapUtils.drawScaledGlyph(cr, 32, 0, 157, 27, 61, 7);
                            TileCache.drawEffect(cr, 28, 0, 130, 10, 0);
                            FontSet.drawTextLevel(FontSet.first, cr, GameScreen.getInstance().selectedObject.getName(), 180, 6, 2, -16646423, -11184811);
                            FontSet.drawTextWithStyle(FontSet.last, cr, GameScreen.getInstance().selectedObject.getLabel(), 188, 21, 2, -1, -10275328);
                            FontSet.drawTextWithStyle(FontSet.last, cr, GameScreen.getInstance().selectedObject.getTexturePath(), 188, 30, 2, -1, -10275328);
                            FontSet.drawTextLevel(FontSet.first, cr, Strings.pa[b.tier - 1], 145, 25, 2, Util.colorFor(b.tier), -11184811);
                        }
                    }
            }
            catch(Exception e) { }
        }
        // Uses the same moving test as the start of paint, so the state saved by drawClipped is
        // put back exactly when it was replaced.
        if(widthAnim.isMoving() || heightAnim.isMoving())
        {
            applyOffset(cr, originX, originY);
            cr.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        PositionedSprite top = getTopItem();
        if(top != null)
        {
            applyOffset(cr, top.getOffsetX(), top.getOffsetY());
            top.paint(cr);
        }
        applyOffset(cr, savedOx, savedOy);
    }

    /**
     * Sets this group as the sprite's skin and inserts the sprite at the front, so a later item
     * never replaces the top item; bounds and tweener targets are rebuilt right away.
     */
    public final void addItem(PositionedSprite ps)
    {
        ps.skin = this;
        members.insertElementAt(ps, 0);
        updateBounds();
    }

    /**
     * Puts ring items on a circle of the given radius around (cx, cy), starting at 78 degrees and
     * adding 38 per item. Angles count counterclockwise from the right, with screen y pointing
     * down. The eighth angle is 344; a ninth would be 382 and index the table below zero, so the
     * ring can hold at most eight items.
     */
    public final void layoutRing(Vector ringItems, int cx, int cy, int radius, int angle, int angleSpacing)
    {
        ring = ringItems;
        centerX = cx;
        centerY = cy;
        this.radius = radius;
        startAngle = 78;
        angleStep = 38;
        int deg = startAngle;
        int dist = this.radius;
        for(int i = 0; i < ring.size(); i++)
        {
            PositionedSprite s = (PositionedSprite)ring.elementAt(i);
            int ox;
            int oy;
            // offset from the center, worked out per quadrant from the cosine table (values scaled by 1000)
            if(deg > 270)
            {
                // Above 270 degrees the point lies right of and below the center.
                ox = Homing.cosTable[90 - (deg - 270)] * dist / 1000;
                oy = Homing.cosTable[deg - 270] * dist / 1000;
                s.posX = (short)(ox + centerX);
            } else
            if(deg <= 180)
            {
                // From 90 to 180 degrees the point is left of and above the center; up to 90 it is
                // right and above. At 78 degrees with radius 100, and cosines stored in
                // thousandths, x is about 100*208/1000 = 20 to the right and y about 97 up.
                if(deg > 90)
                {
                    ox = Homing.cosTable[90 - (deg - 90)] * dist / 1000;
                    oy = -(Homing.cosTable[deg - 90] * dist / 1000);
                    s.posX = (short)(centerX - ox);
                } else
                {
                    ox = Homing.cosTable[deg] * dist / 1000;
                    oy = -(Homing.cosTable[90 - deg] * dist / 1000);
                    s.posX = (short)(ox + centerX);
                }
            } else
            {
                // From 180 to 270 degrees the point is left of and below the center; 270 itself
                // lands straight below.
                ox = Homing.cosTable[deg - 180] * dist / 1000;
                oy = Homing.cosTable[90 - (deg - 180)] * dist / 1000;
                s.posX = (short)(centerX - ox);
            }
            s.posY = (short)(oy + centerY);
            // posX and posY briefly hold the point on the circle; setPosition then moves the
            // sprite so that its middle sits on it.
            s.setPosition(s.posX - s.width / 2, s.posY - s.height / 2);
            deg += angleStep;
        }
        updateBounds();
    }

    /**
     * Commits a shown or hidden state and clears the pending mode and the animating flag. Showing
     * removes and re-adds every member, which also adds any that were missing and moves all of
     * them to the end of the owner's list. Hiding removes all but the top item, so a collapsed
     * group still offers its top item.
     */
    public final void setExpanded(boolean expanded)
    {
        visible = expanded;
        if(expanded)
        {
            // bring every member to the end of the owner's widget list
            for(int i = 0; i < members.size(); i++)
            {
                owner.widgets.removeElement(members.elementAt(i));
                owner.widgets.addElement(members.elementAt(i));
            }

        } else
        {
            // the top item stays in the owner's widget list
            for(int i = 0; i < members.size() - 1; i++)
                owner.widgets.removeElement(members.elementAt(i));

        }
        mode = 0;
        animating = false;
    }

    /**
     * Runs once per tick. Both size tweeners advance; when one reports true in a tick where the
     * other has already stopped, the pending mode is committed, expanding only if mode is 1. After
     * that, an idle, collapsed group advances its slide.
     */
    public final void update()
    {
        boolean animatingX = widthAnim.advance();
        boolean animatingY = heightAnim.advance();
        if(animatingX && !heightAnim.isMoving() || animatingY && !widthAnim.isMoving())
            setExpanded(mode == 1);
        if(slideX != null && slideY != null && !isExpanded() && !widthAnim.isMoving() && !heightAnim.isMoving() && mode <= 0)
        {
            PositionedSprite top = getTopItem();
            if(top != null && !top.isExpired(0))
            {
                short startX = top.posX;
                short startY = top.posY;
                slideX.advance();
                slideY.advance();
                // The top item's movement this tick is copied to every other member: the top
                // moving from x 100 to 104 shifts each other member 4 to the right. Bounds are
                // then rebuilt around the new positions.
                int dx = top.posX - startX;
                int dy = top.posY - startY;
                for(int i = 0; i < members.size(); i++)
                {
                    PositionedSprite s = (PositionedSprite)members.elementAt(i);
                    if(!s.equals(top))
                        s.setPosition(s.posX + dx, s.posY + dy);
                }

                updateBounds();
                // Once both slide tweeners stop they are dropped, which ends the slide, and the
                // group expands if startSlide asked for it.
                if(!slideX.isMoving() && !slideY.isMoving())
                {
                    slideX = null;
                    slideY = null;
                    if(restoreOnDone)
                        expand();
                }
            }
        }
    }

    /**
     * A pending change answers for the state it is heading to: mode 1 counts as expanded and mode
     * 2 as collapsed, even before the tweeners finish.
     */
    public final boolean isExpanded()
    {
        if(mode > 0)
            return mode == 1;
        else
            return visible;
    }

    /**
     * If a size animation is already running, the group hides at once and snaps to zero. Otherwise
     * it records the full size, marks mode 2 and tweens both axes to zero; update calls
     * setExpanded(false) when they stop, and members stay in the owner's list until then.
     */
    public final void collapse()
    {
        animating = true;
        if(widthAnim.isMoving() || heightAnim.isMoving())
        {
            setExpanded(false);
            super.height = 0;
            super.width = 0;
            widthAnim.restart(super.width);
            heightAnim.restart(super.height);
        } else
        {
            savedWidth = super.width;
            savedHeight = super.height;
            mode = 2;
            widthAnim.restart(0);
            heightAnim.restart(0);
        }
    }

    /**
     * If a size animation is running, the group shows at once and snaps to the saved size.
     * Otherwise it marks mode 1, and members are re-added only when the tweens end. Either way
     * both tweeners head to the saved size, so an expand after a collapse grows back to the size
     * the collapse recorded.
     */
    public final void expand()
    {
        animating = true;
        if(widthAnim.isMoving() || heightAnim.isMoving())
        {
            setExpanded(true);
            super.width = savedWidth;
            super.height = savedHeight;
        } else
        {
            mode = 1;
        }
        widthAnim.restart(savedWidth);
        heightAnim.restart(savedHeight);
    }
}
