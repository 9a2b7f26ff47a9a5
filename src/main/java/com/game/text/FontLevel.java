package com.game.text;

import com.app.GameApp;
import com.app.graphics.CanvasRenderer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.g.entity.Util;
import com.g.entity.WordMatch;

import java.util.Vector;

/**
 * One text size of FontSet, made from cafeta.ttf. Chat codes (WordMatch words) are not drawn: a
 * colour code colours the text after it is removed. Sizes and positions are in screen units.
 */
public final class FontLevel {
    // Font height in units for each level.
    private static final int[] SIZES = {10, 11, 12, 14, 12, 10, 10, 10, 10, 9};
    private final int size;
    private BitmapFont font;
    private BitmapFont.BitmapFontData data;
    private PixmapPacker packer;
    private int scale;

    public FontLevel(int level) {
        this.size = SIZES[level];
    }

    public final boolean isAvailable() {
        return com.badlogic.gdx.Gdx.files != null && Util.getFileHandle("cafeta.ttf").exists();
    }

    // The glyphs, in the packer's pixmaps only: other threads (RenderThread) measure and draw
    // into pixmaps with them, so no texture is made here.
    private synchronized BitmapFont.BitmapFontData data() {
        int s = GameApp.getInstance().scale;
        if (this.data == null || this.scale != s) {
            this.scale = s;
            FreeTypeFontGenerator gen = new FreeTypeFontGenerator(Util.getFileHandle("cafeta.ttf"));
            FreeTypeFontGenerator.FreeTypeFontParameter p = new FreeTypeFontGenerator.FreeTypeFontParameter();
            p.characters = FontSet.CHARSET;
            p.size = this.size * s;
            p.flip = true;
            this.packer = p.packer = new PixmapPacker(512, 512, Pixmap.Format.RGBA8888, 1, false);
            this.data = gen.generateData(p);
            gen.dispose();
        }
        return this.data;
    }

    // The font for the sprite batch, with its textures: only the render thread draws with it.
    private synchronized BitmapFont font() {
        BitmapFont.BitmapFontData d = data();
        if (this.font == null || this.font.getData() != d) {
            if (this.font != null) {
                this.font.dispose();
            }
            com.badlogic.gdx.utils.Array regions = new com.badlogic.gdx.utils.Array();
            this.packer.updateTextureRegions(regions, com.badlogic.gdx.graphics.Texture.TextureFilter.Nearest, com.badlogic.gdx.graphics.Texture.TextureFilter.Nearest, false);
            this.font = new BitmapFont(d, regions, true);
        }
        return this.font;
    }

    // The first chat code found in the text, ignoring case, or null.
    public static WordMatch match(String text) {
        int[] span = nextSpan(text, 0);
        return span == null ? null : codeAt(text, span[0]);
    }

    private static WordMatch codeAt(String text, int at) {
        WordMatch[][] lists = {WordMatch.colors, WordMatch.entries};
        for (int l = 0; l < lists.length; l++) {
            for (int i = 0; i < lists[l].length; i++) {
                String w = lists[l][i].word;
                if (text.regionMatches(true, at, w, 0, w.length())) {
                    return lists[l][i];
                }
            }
        }
        return null;
    }

    // Start and length of the first chat code at or after from, or null.
    public static int[] nextSpan(String text, int from) {
        for (int at = from; at < text.length(); at++) {
            WordMatch m = codeAt(text, at);
            if (m != null) {
                return new int[] {at, m.word.length()};
            }
        }
        return null;
    }

    // The text without codes; colour[0] becomes the last colour code's colour.
    private static String strip(String text, int[] colour) {
        StringBuilder b = new StringBuilder();
        int at = 0;
        int[] span;
        while ((span = nextSpan(text, at)) != null) {
            b.append(text, at, span[0]);
            WordMatch m = codeAt(text, span[0]);
            if (m.kind == 0) {
                colour[0] = m.color;
            }
            at = span[0] + span[1];
        }
        return b.append(text.substring(at)).toString();
    }

    public final int measureWidth(String text) {
        text = strip(text, new int[1]);
        BitmapFont.BitmapFontData d = data();
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            BitmapFont.Glyph gl = d.getGlyph(text.charAt(i));
            if (gl != null) {
                w += gl.xadvance + (i + 1 < text.length() ? gl.getKerning(text.charAt(i + 1)) : 0);
            }
        }
        return w / this.scale;
    }

    // The line height in pixels: FontSet.pageCount divides it by the scale and every caller uses it as the line height.
    public final int totalWidth() {
        return this.size * GameApp.getInstance().scale;
    }

    // The text broken at spaces into lines no wider than width.
    public final Vector wrapLines(String text, int width) {
        Vector lines = new Vector();
        String[] paragraphs = Util.split(text, "\n");
        for (int p = 0; p < paragraphs.length; p++) {
            String line = "";
            String[] words = Util.split(paragraphs[p], " ");
            for (int i = 0; i < words.length; i++) {
                String next = line.length() == 0 ? words[i] : line + " " + words[i];
                if (line.length() > 0 && measureWidth(next) > width) {
                    lines.addElement(line);
                    next = words[i];
                }
                line = next;
            }
            lines.addElement(line);
        }
        return lines;
    }

    private void draw(CanvasRenderer g, String text, int colour, int x, int y, int anchor) {
        BitmapFont f = font();
        GlyphLayout l = new GlyphLayout(f, text);
        float px = (x + g.getOffsetX()) * this.scale;
        float py = (y + g.getOffsetY()) * this.scale - l.height / 2;
        if (anchor == 1) {
            px -= l.width;
        } else if (anchor == 2) {
            px -= l.width / 2;
        }
        f.setColor(Util.toColor(colour));
        f.draw(g.getBatch(), text, px, py);
    }

    // Draws the text with a 1-unit shadow (none when shadow is 0); returns its width.
    public final int drawLevel(int colour, int shadow, CanvasRenderer g, String text, int x, int y, int anchor) {
        try {
            int[] c = {colour};
            text = strip(text, c);
            if (shadow != 0) {
                draw(g, text, shadow, x + 1, y + 1, anchor);
            }
            draw(g, text, c[0], x, y, anchor);
            return measureWidth(text);
        } catch (Exception e) {
            Util.logError();
            return 0;
        }
    }

    // Draws the text with the character at step in the highlight colour.
    public final void drawAnimated(int colour, int step, CanvasRenderer g, String text, int x, int y, int anchor, int highlight) {
        drawLevel(colour, 0, g, text, x, y, anchor);
        if (step < 0 || step >= text.length() || text.charAt(step) == ' ') {
            return;
        }
        int left = x - (anchor == 1 ? measureWidth(text) : anchor == 2 ? measureWidth(text) / 2 : 0);
        drawLevel(highlight, 0, g, text.substring(step, step + 1), left + measureWidth(text.substring(0, step)), y, 0);
    }

    // Draws the text into a pixmap, outlined in the shadow colour when outline is set; returns its width.
    public final int drawPixmapText(int colour, int shadow, Pixmap target, String text, int x, int y, int anchor, boolean outline) {
        try {
            int[] c = {colour};
            text = strip(text, c);
            BitmapFont.BitmapFontData f = data();
            int w = measureWidth(text) * this.scale;
            int px = x * this.scale - (anchor == 1 ? w : anchor == 2 ? w / 2 : 0);
            int py = y * this.scale;
            if (outline) {
                for (int d = 0; d < 4; d++) {
                    glyphs(f, target, text, px + (d == 0 ? -1 : d == 1 ? 1 : 0), py + (d == 2 ? -1 : d == 3 ? 1 : 0), shadow);
                }
            }
            glyphs(f, target, text, px, py, c[0]);
            return w / this.scale;
        } catch (Exception e) {
            Util.logError();
            return 0;
        }
    }

    // Copies each glyph from the packer's pages, tinted with the colour.
    private void glyphs(BitmapFont.BitmapFontData f, Pixmap target, String text, int x, int y, int colour) {
        Color tint = Util.toColor(colour);
        for (int i = 0; i < text.length(); i++) {
            BitmapFont.Glyph gl = f.getGlyph(text.charAt(i));
            if (gl == null) {
                continue;
            }
            Pixmap page = this.packer.getPages().get(gl.page).getPixmap();
            for (int gy = 0; gy < gl.height; gy++) {
                for (int gx = 0; gx < gl.width; gx++) {
                    int a = page.getPixel(gl.srcX + gx, gl.srcY + gy) & 0xFF;
                    if (a != 0) {
                        target.setColor(tint.r, tint.g, tint.b, tint.a * a / 255f);
                        target.drawPixel(x + gl.xoffset + gx, y + gl.yoffset + gy);
                    }
                }
            }
            x += gl.xadvance;
        }
    }
}
