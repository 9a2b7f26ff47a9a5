/*
 * Renders a screen's 2D output through one lazily created sprite batch plus a shape renderer, with
 * drawing calls feeding into drawTextureRotated or straight into the batch or font. Callers give
 * positions in units; each call adds the accumulated translate offset and multiplies by the
 * GameApp scale to get pixels. setClip must run with a nonzero width and height before anything
 * appears, since every draw returns early while the stored clip size is zero; it pushes a scissor
 * that scissorFill re-pushes and end2 pops. Solid colors become a row of a small palette image
 * through findColorIndex and are drawn by stretching that single pixel. Alpha and tint are written
 * onto the batch color and stay there until resetColor or another draw changes them.
 */
package com.app.graphics;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.game.text.Canvas;
import com.game.text.FontSet;
import com.app.GameApp;
import com.g.entity.Util;
import com.game.ui.SettingsScreen3;
import com.elrarel.keyboard.BaseScreen;

import java.util.Vector;

/**
 * Draws sprites, text and solid fills through one batch, applying the translate offset, the GameApp
 * scale, alpha or tint, and a scissor clip. Solid fills stretch one row of a 1-pixel-wide palette
 * image.
 */
public final class CanvasRenderer {
    /**
     * Screen whose camera supplies the projection matrix and the scissor calculation.
     */
    private BaseScreen host;
    /**
     * Created on first use by getBatch and recreated by reset; the other methods reach it through
     * getBatch because the field can still be null.
     */
    private SpriteBatch batch; 
    public ShapeRenderer shapes;
    /**
     * Shared by every instance and null until loadFont runs; drawText and setFontColor depend on
     * it.
     */
    private static BitmapFont font;
    /**
     * Running total of translate calls in units, added to every position before scaling;
     * resetOffset zeroes it.
     */
    private int offsetX = 0, offsetY=0;
    /**
     * Reused output rectangle that ScissorStack.calculateScissors fills with the screen-space
     * clip.
     */
    private Rectangle scissor = new Rectangle();
    /**
     * Clip area in pixels (units plus offset, times scale), rebuilt by each setClip.
     */
    private Rectangle clipRect;
    /**
     * linearFilter lets drawTextureRotated switch a texture to linear filtering, and palette fills
     * turn it off around their draws; direct selects the center-origin draw path; unscaled makes
     * toUnits return its input.
     */
    private boolean linearFilter=true, clipActive, direct, unscaled;
    /**
     * Color.CLEAR means no tint; any other value replaces the whole batch color, alpha included,
     * on the next draw.
     */
    private Color tint = Color.CLEAR;
    /**
     * A 1-pixel-wide, 50-row image in which each row holds one solid color.
     */
    private ImageBuffer colorPalette;
    /**
     * Color held in each palette row, in row order; its size is the next free row.
     */
    private Vector paletteColors;
    /**
     * Alpha from 0 to 1 written onto the batch color by each draw while no tint is set.
     */
    private float alpha=1f;
    /**
     * The palette is built before the try, so a failure creating the batch or shape renderer is
     * logged while the palette is still in place.
     */
    public CanvasRenderer(BaseScreen host) {
        paletteColors = new Vector<Integer>();
        colorPalette =  ImageBuffer.create(1, 50);
        try {
            this.host = host;
            getBatch();
            shapes = new ShapeRenderer();
        } catch (Exception ex) {
            Util.logError();
        }
    }
    /**
     * Sets the shared font's color; any failure, such as no font loaded yet, is ignored.
     */
    public static void setFontColor(int color) {
        try {
            font.setColor(Util.toColor((long)color));
        } catch(Exception e) {
            
        }
    }
    /**
     * Capacity passed to the ColorBatch constructor in getBatch.
     */
    private static int batchSize = 100; 

    /**
     * Glyphs are white with a one-pixel black border so setFontColor can tint them, and are
     * generated flipped vertically. Size is ten times the GameApp scale, e.g. 30 at scale 3, so
     * text is already in pixels. Any earlier font is disposed before the new one replaces it, and
     * the generator is disposed once the font is built.
     */
    public static void loadFont() {
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Util.getFileHandle("cafeta.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.characters = FontSet.CHARSET;
        parameter.flip = true;
        parameter.borderColor = Color.BLACK;
        parameter.borderWidth = 1;
        parameter.color = Color.WHITE;
        parameter.size = (GameApp.getInstance().scale * 10);
        if (font != null) {
            font.dispose();
        }
        font = generator.generateFont(parameter);
        generator.dispose();
    }
    // Returns the palette row holding the given color, adding the color if it is not there yet.
    private int findColorIndex(int color) {
        try {
            // Once every palette row holds a recorded color, the list is cleared and
            // rows are written again from row 0.
            if (paletteColors.size() >= colorPalette.getHeight()) {
                paletteColors.clear();
            }
            // Linear search; a color already present returns its row, e.g. the third color
            // recorded returns 2.
            for(int i = 0; i<paletteColors.size(); i++) {
                if (((Integer)paletteColors.elementAt(i)).intValue() == color) {
                    return i;
                }
            }
            // A new color is written into the next free row and the whole pixmap is uploaded to
            // the texture so later draws see it; e.g. with three colors recorded the new one goes
            // to row 3 and 3 is returned.
            Pixmap pixmap = colorPalette.getPixmap();
            pixmap.setColor(Util.toColor((long)color));
            pixmap.fillRectangle(0, paletteColors.size(), 1, 1);
            colorPalette.getTexture().draw(pixmap, 0, 0);
            paletteColors.addElement(Integer.valueOf(color));
            return paletteColors.size() - 1;
        } catch(Exception e) {
            // Any failure falls back to row 0.
            return 0;
        }
    }
    /**
     * Converts a pixel size back to units by dividing by the GameApp density, e.g. 40 at density 2
     * gives 20; used by the quarter-turn size checks in drawTextureRotated.
     */
    private int toUnits(int v) {
        if (unscaled) return v;
        return (int)(v * (1.0f / GameApp.getInstance().density));
    }
    private int clipX;
    private int clipY;
    private int width;
    private int height;
    private int shiftX;
    private int shiftY;
    /**
     * width and height are the clip size in units from setClip, so before the first setClip, or
     * after a zero-size clip, every draw is skipped.
     */
    private boolean isClipEmpty() {
        return (width == 0 || height == 0);
    }
    /**
     * Pushes a scissor for clipRect computed through the host camera and the batch transform; each
     * push is matched by one popScissors in scissorFill, setClip or end2.
     */
    private void applyScissors()
    {
        try {
            ScissorStack.calculateScissors(host.camera, getBatch().getTransformMatrix(), clipRect, scissor);
            ScissorStack.pushScissors(scissor);
        } catch (Exception ex) {
            Util.logError();
        }
    }
    /**
     * Builds the batch on first call as a ColorBatch given batchSize, then swaps in a plain
     * SpriteBatch when GameApp asks for the default batch; if construction throws, the error is
     * logged and the field is returned as it stands, possibly null.
     */
    public final SpriteBatch getBatch() {
        try {
            if (batch == null) {
                batch = new ColorBatch(batchSize);
                if (GameApp.getInstance().useDefaultBatch()) {
                    batch.dispose();
                    batch = new SpriteBatch();
                }
            }
        } catch (Exception ex) {
            Util.logError();
        }
        return batch;
    }
    /**
     * Adds to the running offset, while shiftX and shiftY keep only the negation of this call's
     * step; e.g. translate(5, 0) twice leaves offsetX at 10 but shiftX at -5.
     */
    public final void translate(int x, int y) {
        offsetX += x;
        offsetY += y;
        shiftX = -x;
        shiftY = -y;
    }
    /**
     * Draws an axis-aligned line as a stretched palette pixel, vertical when x equals x2 and
     * horizontal otherwise. Thickness is one scale unit in pixels and the length is scaled here,
     * because drawTextureRotated takes dest sizes as pixels; e.g. at scale 2 a line from y 10 to y
     * 30 becomes a 2 by 40 pixel bar at (x, 10).
     */
    public final void drawLine(int x, int y, int x2, int y2) {
        try {
            if (isClipEmpty()) { return; }
            // With linearFilter off, drawTextureRotated does not set linear filtering on the
            // palette texture, which could blend neighbouring rows.
            linearFilter = false;
            if (x == x2) {
                drawTextureRotated(colorPalette, 0, findColorIndex(solidColor), 1, 1, 0, x, y, GameApp.getInstance().scale, GameApp.getInstance().scale * (y2 - y), 0);
            } else {
                drawTextureRotated(colorPalette, 0, findColorIndex(solidColor), 1, 1, 0, x, y, GameApp.getInstance().scale * (x2 - x), GameApp.getInstance().scale, 0);
            }
            linearFilter = true;
        } catch(Exception e) {
            
        }
    }
    // Fills a rectangle with the color assigned to the given key code.
    public final void fillRectForKey(int key, int x, int y, int w, int h) {
        // Each listed key sets a packed color for findColorIndex; keys not listed take the default
        // case, and several keys share one value.
        int color = 0;
        switch(key) {
            case -23: {
                color = -1427649639;
                break;
            }
            case -10: {
                color = -518501300;
                break;
            }
            case -9: {
                color = -16762824;
                break;
            }
            case -8: {
                color = -15323092;
                break;
            }
            case 80:
            case -15: {
                color = -7978471;
                break;
            }
            case -11: {
                color = -7978471;
                break;
            }
            case -7:
            case -5: {
                color = 1677721600;
                break;
            }
            case 3: {
                color = -1586279;
                break;
            }
            case -17: {
                color = -3640790;
                break;
            }
            case 24: {
                color = -868019200;
                break;
            }
            case 4: {
                color = -7978471;
                break;
            }
            case -12: {
                color = -1;
                break;
            }
            case -22: {
                color = -1278446549;
                break;
            }
            case -21: {
                color = -851931;
                break;
            }
            case -14: {
                color = -4824797;
                break;
            }
            case -1: {
                color = 0;
                break;
            }
            case -16: {
                color = -10076645;
                break;
            }
            case -18: {
                color = -429507045;
                break;
            }
            case -6: {
                color = -1290201339;
                break;
            }
            case -19: {
                color = -6200792;
                break;
            }
            case -13: {
                color = 1525140377;
                break;
            }
            case -20: {
                color = -11456235;
                break;
            }
            case -4: {
                color = -868916617;
                break;
            }
            case -3: {
                color = -934343646;
                break;
            }
            case -2: {
                color = -1290123955;
                break;
            }
            default: {
                color = -1;
                break;
            }
        }
        // Width and height go to drawTextureRotated unscaled, so they are pixels, while x and y
        // are units that get offset and scaled.
        linearFilter = false;
        drawTextureRotated(colorPalette, 0, findColorIndex(color), 1, 1, 0, x, y, w, h, 0);
        linearFilter = true;
    }
    /**
     * Draws the whole image at its own size with anchor 0, so (x, y) is the top-left corner.
     */
    public final void drawTexture(ImageBuffer img, int x, int y) {
        if (img == null) return;
        drawTextureSized(img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, 0);
    }
    /**
     * Passes the source size as the destination size, so the image is drawn unstretched.
     */
    public final void drawTextureSized(ImageBuffer img, int x, int y, int srcWidth, int srcHeight, int rotation, int destX, int destY, int destAnchor) {
        drawTextureRotated(img, x, y, srcWidth, srcHeight, rotation, destX, destY, srcWidth, srcHeight, destAnchor);
    }
    /**
     * Draws a texture region, or a palette row when the source is 1x1. Position is given in units
     * and scaled by GameApp scale, but destWidth/destHeight are used as given, so callers pass sizes
     * already in pixels. Nothing is drawn on the home screen, with a null image or texture, or
     * while the clip size is 0.
     */
    public final void drawTextureRotated(ImageBuffer img, int x, int y, int srcWidth, int srcHeight, int rotation, int destX, int destY, int destWidth, int destHeight, int destAnchor) {
        if (SettingsScreen3.getInstance().isHomeScreen()) return;
        if (img == null) return;
        try {
            if (isClipEmpty()) { return; }
            // Integer division rounds toward zero to a multiple of 5, e.g. 93 becomes 90 and -7
            // becomes -5, so the exact quarter-turn cases below can match.
            rotation = (rotation / 5) * 5;
            // Offset is added in units before scaling, e.g. destX 10 with offsetX 5 at scale 2
            // gives dx 30.
            int dx = destX + offsetX;
            int dy = destY + offsetY;
            dx *= GameApp.getInstance().scale;
            dy *= GameApp.getInstance().scale;
            // Source coordinates are scaled only for real image regions; a 1x1 palette source
            // keeps y as the palette row index.
            if (srcWidth > 1 && srcHeight > 1) {
                x *= GameApp.getInstance().scale;
                y *= GameApp.getInstance().scale;
            }
            // Anchor bits move the box so the given point lands on its center, bottom or right
            // edge; for quarter turns outside direct mode width and height trade places, e.g.
            // destWidth 40, destHeight 20, rotation 90 and bit 2 subtract 20 from dy.
            if ((destAnchor &  2) != 0) { // VCENTER
                if (!direct && ((rotation == 90) || (rotation == 270) || (rotation == -270) || (rotation == -90))) {
                    dy -= (destWidth / 2);
                } else {
                    dy -= (destHeight / 2);
                }
            } else if ((destAnchor & 32) != 0){ // BOTTOM
                if (!direct && ((rotation == 90) || (rotation == 270) || (rotation == -270) || (rotation == -90))) {
                    dy -= destWidth;
                } else {
                    dy -= destHeight;
                }
            }
            if ((destAnchor & 8) != 0) { // RIGHT
                if (!direct && ((rotation == 90) || (rotation == 270) || (rotation == -270) || (rotation == -90))) {
                    dx -= destHeight;
                } else {
                    dx -= destWidth;
                }
            } else if ((destAnchor & 1) != 0) { // HCENTER
                if (!direct && ((rotation == 90) || (rotation == 270) || (rotation == -270) || (rotation == -90))) {
                    dx -= (destHeight / 2);
                } else {
                    dx -= (destWidth / 2);
                }
            }
            // Zero sizes fall back to the source size only after the anchor shift, so the anchor
            // step has already used the zero.
            if (destWidth == 0) destWidth = srcWidth;
            if (destHeight == 0) destHeight = srcHeight;
            Texture texture = img.getTexture();
            if (texture == null) return;
            // Direct mode rotates around the box center with no quarter-turn correction, leaves
            // the batch color as it is, and flips x only for negative angles.
            if (direct) {
                if (texture != null) {
                    if (linearFilter) {
                        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                    }
                    getBatch().draw(texture, dx, dy, (destWidth / 2), (destHeight / 2), destWidth, destHeight, 1, 1, rotation, x, y, srcWidth, srcHeight, rotation < 0, true);
                }
                return;
            }
            // Outside direct mode the origin is the top-left corner, so each turn moves the start
            // point to keep the rotated image inside the box.
            switch(rotation) {
                case 180:
                case -180: {
                    dx += destWidth;
                    dy += destHeight;
                    break;
                }
                case 270: {
                    dy += destWidth;
                    break;
                }
                case 90: {
                    // For 90, -270 and -90, a box whose size in units matches the image is only
                    // shifted; otherwise width and height are swapped as well. E.g. a 20x10 image
                    // at density 2 with destWidth 40 and destHeight 20 matches, so dx grows by 20.
                    if ((img.getWidth() == toUnits(destWidth)) && (img.getHeight() == toUnits(destHeight))) {
                        dx += destHeight;
                    } else {
                        dx += destWidth;
                        int z = destWidth;
                        destWidth = destHeight;
                        destHeight = z;
                    }
                    break;
                }
                case -270: {
                    if ((img.getWidth() == toUnits(destWidth)) && (img.getHeight() == toUnits(destHeight))) {
                        dx += destHeight;
                    } else {
                        dx += destWidth;
                        int z = destWidth;
                        destWidth = destHeight;
                        destHeight = z;
                    }
                    break;
                }
                case -90: {
                    if ((img.getWidth() == toUnits(destWidth)) && (img.getHeight() == toUnits(destHeight))) {
                        dy += destWidth;
                    } else {
                        dy += destHeight;
                        int z = destWidth;
                        destWidth = destHeight;
                        destHeight = z;
                    }
                    break;
                }
                default: break;
            }
            // The batch keeps its RGB and takes this renderer's alpha, unless a tint is set, which
            // replaces the whole color; the color is left on the batch afterwards.
            Color c = getBatch().getColor();
            getBatch().setColor(c.r, c.g, c.b, alpha);
            if (!tint.equals(Color.CLEAR)) {
                getBatch().setColor(tint.r, tint.g, tint.b, tint.a);
            }
            if (texture != null) {
                if (linearFilter) {
                    texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                }
                // flipY is always true here, and flipX is set for negative angles.
                getBatch().draw(texture, dx, dy, 0, 0, destWidth, destHeight, 1, 1, rotation, x, y, srcWidth, srcHeight, rotation < 0, true);
            }
        }
        catch(Exception ex) {
            Util.logError();
        }
    }
    /**
     * Measures the text in pixels, then aligns it by anchor: 1 puts the right edge at x, 2 centers
     * it on x, and any other value keeps x as the left edge. It is always centered vertically on
     * y; e.g. a 60-pixel-wide string with anchor 2 starts 30 pixels left of the scaled x.
     */
    public final void drawText(String text, int x, int y, int anchor) {
        try {
            if (isClipEmpty()) { return; }
            // A new layout each call; without a loaded font the failure is logged and nothing is
            // drawn.
            GlyphLayout sdas = new GlyphLayout();
            sdas.setText(font, text);
            int w = (int)sdas.width;
            int h = (int)sdas.height;
            // Only the position is scaled; the measured size is already pixels because the font
            // was generated at the scaled size.
            int ex = (x + offsetX) * GameApp.getInstance().scale;
            int ey = (y + offsetY) * GameApp.getInstance().scale;
            if (anchor == 1) {
                ex -= w;
            } else if (anchor == 2) {
                w /= 2;
                ex -= w;
            }
            ey -= (h / 2);
            // Same alpha and tint handling as drawTextureRotated, so text follows the current
            // alpha or tint.
            Color c = getBatch().getColor();
            getBatch().setColor(c.r, c.g, c.b, alpha);
            if (!tint.equals(Color.CLEAR)) {
                getBatch().setColor(tint.r, tint.g, tint.b, tint.a);
            }
            font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            font.draw(getBatch(), sdas, ex, ey);
        }
        catch(Exception ex) {
            Util.logError();
        }
    }
    /**
     * Only toUnits reads this, so with it set the quarter-turn size check in drawTextureRotated
     * compares pixel sizes with the image size directly.
     */
    public final void setUnscaled(boolean v) {
        this.unscaled = v;
    }
    /**
     * Converted by Util.toColor and applied by every following draw until resetColor clears it.
     */
    public final void setTint(int color) {
        tint = Util.toColor((long)color);
    }
    /**
     * Outlines a rectangle one scale unit thick from four palette strips, with w and h in units
     * scaled here. The bottom and right strips are one unit longer to cover the far corner; e.g.
     * at scale 2 with w 10 and h 5: top 20x2 at (x, y), left 2x10, bottom 22x2 at y+5, right 2x12
     * at x+10.
     */
    public final void drawFrame(int x, int y, int w, int h) {
        if (isClipEmpty()) return;
        if (w == 0 || h == 0) return;
        linearFilter = false;
        int scaledWidth =  w * GameApp.getInstance().scale;
        int scaledHeight = h * GameApp.getInstance().scale;
        
        drawTextureRotated(colorPalette, 0, findColorIndex(solidColor), 1, 1, 0, x, y, scaledWidth, GameApp.getInstance().scale,  0);
        drawTextureRotated(colorPalette, 0, findColorIndex(solidColor), 1, 1, 0, x, y, GameApp.getInstance().scale,  scaledHeight,  0);
        drawTextureRotated(colorPalette, 0, findColorIndex(solidColor), 1, 1, 0, x, y + h, scaledWidth+GameApp.getInstance().scale, GameApp.getInstance().scale,  0);
        drawTextureRotated(colorPalette, 0, findColorIndex(solidColor), 1, 1, 0, x + w, y, GameApp.getInstance().scale,  scaledHeight+GameApp.getInstance().scale,  0);
        
        linearFilter = true;
    }
    /**
     * Unlike the other texture draws, destX and destY are already pixels and only the offset is
     * scaled; the image is centered vertically on destY and drawn from its texture's top-left at
     * width by height pixels with linear filtering.
     */
    public final void drawTextureAt(ImageBuffer img, int x, int y, int width, int height, int rotation, int destX, int destY, int destAnchor) {
        if (img == null) return;
        try {
            if (isClipEmpty()) { return; }
            int ex = destX + (offsetX * GameApp.getInstance().scale);
            int ey = destY + (offsetY * GameApp.getInstance().scale) - (height / 2);
            Color c = getBatch().getColor();
            getBatch().setColor(c.r, c.g, c.b, alpha);
            if (!tint.equals(Color.CLEAR)) {
                getBatch().setColor(tint.r, tint.g, tint.b, tint.a);
            }
            Texture texture = img.getTexture();
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            getBatch().draw(texture, ex, ey, 0, 0, width, height, 1, 1, 0, 0,0, width, height, false, true);
        }
        catch(Exception ex) {
            Util.logError();
        }
    }
    /**
     * Same offset and anchor rules as drawTextureRotated, but always rotates around the center of
     * the source size and turns negative angles into flips instead of quarter-turn shifts.
     */
    public final void drawTextureFlipped(ImageBuffer img, int x, int y, int srcWidth, int srcHeight, int rotation, int destX, int destY, int destWidth, int destHeight, int destAnchor) {
        if (SettingsScreen3.getInstance().isHomeScreen()) return;        
        if (img == null) return;
        try {
            if (isClipEmpty()) { return; }
            rotation = (rotation / 5) * 5;
            int dx = destX + offsetX;
            int dy = destY + offsetY;
            dx *= GameApp.getInstance().scale;
            dy *= GameApp.getInstance().scale;
            // For regions wider and taller than one pixel the source always starts at 0,0; thinner
            // sources keep x and y.
            if (srcWidth > 1 && srcHeight > 1) {
                x = GameApp.getInstance().scale * 0;
                y = GameApp.getInstance().scale * 0;
            }
            if ((destAnchor &  2) != 0) { // VCENTER
                if (!direct && ((rotation == 90) || (rotation == 270) || (rotation == -270) || (rotation == -90))) {
                    dy -= (destWidth / 2);
                } else {
                    dy -= (destHeight / 2);
                }
            } else if ((destAnchor & 32) != 0){ // BOTTOM
                if (!direct && ((rotation == 90) || (rotation == 270) || (rotation == -270) || (rotation == -90))) {
                    dy -= destWidth;
                } else {
                    dy -= destHeight;
                }
            }
            if ((destAnchor & 8) != 0) { // RIGHT
                if (!direct && ((rotation == 90) || (rotation == 270) || (rotation == -270) || (rotation == -90))) {
                    dx -= destHeight;
                } else {
                    dx -= destWidth;
                }
            } else if ((destAnchor & 1) != 0) { // HCENTER
                if (!direct && ((rotation == 90) || (rotation == 270) || (rotation == -270) || (rotation == -90))) {
                    dx -= (destHeight / 2);
                } else {
                    dx -= (destWidth / 2);
                }
            }
            if (destWidth == 0) destWidth = srcWidth;
            if (destHeight == 0) destHeight = srcHeight;
            Texture texture = img.getTexture();
            if (texture != null) {
                boolean flipX = false;
                boolean flipY = false;
                // Angles below -90 are turned half a circle and flipped in x, then any angle above
                // -90 is flipped in y; e.g. -180 becomes 0 with both flips, while -90 draws with
                // neither.
                if (rotation < -90) {
                    rotation += 180;
                    flipX = true;
                }
                if (rotation > -90) {
                    flipY = true;
                }
                texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                getBatch().draw(texture, dx, dy, (srcWidth / 2), (srcHeight / 2), destWidth, destHeight, 1, 1, rotation, x, y, srcWidth, srcHeight, flipX, flipY);
            }
        }
        catch(Exception ex) {
            Util.logError();
        }
    }
    /**
     * Selects the center-origin path in drawTextureRotated; in drawTextureFlipped it changes only
     * the anchor arithmetic.
     */
    public final void setDirect(boolean f) {
        this.direct = f;
    }
    /**
     * Both renderers take the host camera's combined matrix; call again whenever that camera
     * changes.
     */
    public final void updateProjection() {
        try {
            getBatch().setProjectionMatrix(host.camera.combined);
            shapes.setProjectionMatrix(host.camera.combined);
        } catch (Exception ex) {
            Util.logError();
        }
    }
    /**
     * Same effect as setTint: the tint replaces the batch color on later draws.
     */
    public final void setBackTint(int color) {
        tint = Util.toColor((long)color);
    }
    /**
     * After the fill, the scissor for the current clipRect is popped and pushed again, so the stack
     * keeps the one entry that setClip and end2 pop.
     */
    public final void scissorFill(int x, int y, int w, int h) {
        if (isClipEmpty()) return;
        if (w == 0 || h == 0) return;
        try {   
            linearFilter = false;   
            // Sizes are units and are scaled before the call, unlike fillRectForKey; the fill uses
            // solidColor.
            int scaledWidth =  w * GameApp.getInstance().scale;
            int scaledHeight = h * GameApp.getInstance().scale;
            drawTextureRotated(colorPalette, 0, findColorIndex(solidColor), 1, 1, 0, x, y, scaledWidth, scaledHeight,  0);
            linearFilter = true;
            // Flushing first renders the batched fill under the current scissor, since scissor
            // state applies when the batch draws.
            getBatch().flush();
            ScissorStack.popScissors();
            applyScissors();
        } catch (Exception ex) {
            Util.logError();
        }
    }
    /**
     * Disposes and recreates the batch, choosing its class again through getBatch, and replaces
     * the shape renderer; both get the camera projection again.
     */
    public final void reset() {
        try {
            if (batch != null) {
                batch.dispose();
                batch = null;
            }
            batch = getBatch();
            batch.setProjectionMatrix(host.camera.combined);
            shapes.dispose();
            shapes = new ShapeRenderer();
            shapes.setProjectionMatrix(host.camera.combined);
        } catch (Exception ex) {
            Util.logError();
        }
    }
    /**
     * Maps a percentage to alpha, e.g. 50 gives 0.5; anything above 100 is capped at 1.
     */
    public final void setAlpha(int percent) {
        alpha = percent > 100 ? 1f : (float)(percent / 100f);
    }
 
    /**
     * Stores the clip twice: clipX, clipY, width and height in units for the getters and
     * isClipEmpty, and clipRect in pixels for the scissor. E.g. with offsetX 5 at scale 2,
     * setClip(10, 0, 100, 50) stores clipX 15 and a clipRect of 30, 0, 200, 100.
     */
    public final void setClip(int x, int y, int w, int h) {
        try {
            clipX = x + offsetX;
            clipY = y + offsetY;
            shiftX = x;
            shiftY = y;
            x = x + offsetX;
            y = y + offsetY;
            // Read before width and height change, so it reflects the previous clip, which decides
            // whether a scissor is popped.
            boolean wasEmpty = isClipEmpty();
            width = w;
            height = h;
            x = x * GameApp.getInstance().scale;
            y = y * GameApp.getInstance().scale;
            w = w * GameApp.getInstance().scale;
            h = h * GameApp.getInstance().scale;
            clipRect = new Rectangle(x, y, w, h);
            // The previous scissor is flushed and popped only while a clip is active and the
            // previous size was nonzero; the new one is then always pushed.
            if (clipActive) {
                try {
                    if (!wasEmpty) {
                        getBatch().flush();
                        ScissorStack.popScissors();
                    }
                } catch (Exception ex) {
                    Util.logError();
                }
            }
            applyScissors();
            clipActive = true;
        } catch (Exception e) {
            
        }
    }
    /**
     * Clears the tint and sets the batch color to white, which also restores full alpha until the
     * next draw writes alpha again.
     */
    public final void resetColor() {
        try {
            tint = Color.CLEAR;
            getBatch().setColor(Color.WHITE);
        } catch (Exception ex) {
            Util.logError();
        }
    }
    /**
     * With a ColorBatch the color goes to its applyColorEffect; with the default batch a fixed
     * tint is set through setTint instead.
     */
    public final void setBatchColor(int color) {
        try {
            if (!GameApp.getInstance().useDefaultBatch()) {
                ((ColorBatch)getBatch()).applyColorEffect(color);
            } else {
                setTint(-6645094);
            }
        } catch(Exception e) {
            
        }
    }
    public final void resetAlpha() {
        alpha = 1f;
    }
    /**
     * Color for drawLine, drawFrame and scissorFill; fillRectForKey uses its own table.
     */
    private int solidColor;
    /**
     * Sets the top byte to 0xff, e.g. 0x00336699 is stored as 0xff336699.
     */
    public final void setSolidColor(int color) {
        solidColor = color;
        solidColor |= 0xff000000;
    }
    /**
     * Undoes setBatchColor: clears the ColorBatch effect, or on the default batch resets tint and
     * batch color through resetColor.
     */
    public final void flushBatch() {
        try {
            if (!GameApp.getInstance().useDefaultBatch()) {
                ((ColorBatch)getBatch()).clearColorEffect();
            } else {
                resetColor();
            }
        } catch(Exception e) {
            
        }
    }
    /**
     * Ends the batch and shape renderer, then pops the scissor unless the clip is empty;
     * clipActive is cleared first so the next setClip pushes without popping. Any failure is
     * ignored.
     */
    public final void end2() {
        try {
            clipActive = false;
            getBatch().end();
            shapes.end();
            if (isClipEmpty()) { return; }
            getBatch().flush();
            ScissorStack.popScissors();
        } catch (Exception ex) {
            
        }
    }
    /**
     * Clip size in units as last given to setClip.
     */
    public final int getHeight() {
        return height;
    }
    public final int getWidth() {
        return width;
    }
    /**
     * setClip writes both shiftX and clipX, and translate also writes shiftX, so the result
     * depends on which ran last.
     */
    public final int getClipX() {
        return shiftX + clipX;
    }
    public final int getClipY() {
        return shiftY + clipY;
    }
    public final int getOffsetX() {
        return offsetX;
    }
    public final int getOffsetY() {
        return offsetY;
    }
    /**
     * Clears only the accumulated offset; shiftX, shiftY and the clip stay as they are.
     */
    public final void resetOffset() {
        offsetY = offsetX = 0;
    }
}
