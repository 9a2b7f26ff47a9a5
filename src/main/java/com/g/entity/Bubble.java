/*
 * Builds a speech bubble from a text. Keywords listed in WordMatch are cut out of the text and
 * turned into up to four icons, the rest is word-wrapped, and the box is sized to fit both. render
 * draws a frame, one more tile below it, the lines and a row of icons under the text. moveTo
 * places the bubble above a point and reports when its display time has run out.
 */
package com.g.entity;

import com.g.screen.Entity;
import com.app.graphics.CanvasRenderer;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.TileCache;

import java.util.Vector;

public final class Bubble extends Entity
{
    private Vector icons;
    private String[] textLines;
    private long shownAt;
    
    public Bubble(final String s) {
        this.icons = new Vector();
        this.setSize(80, 20);
        int n = 1;
        String substring = s;
        // Remove every keyword found in the text, collecting up to four of their icons
    scan:
        while (n != 0) {
            // Each removal restarts the scan from the first entry, so a repeated keyword is
            // removed every time it occurs. Each removal adds an icon until four are held. The
            // loop ends only after a full pass finds no keyword.
            n = 0;
            final String lowerCase = substring.toLowerCase();
            for (int i = 0; i < WordMatch.entries.length; ++i) {
                final int index = lowerCase.indexOf(WordMatch.entries[i].word);
                if (index >= 0) {
                    substring = substring.substring(0, index) + substring.substring(index + WordMatch.entries[i].word.length(), substring.length());
                    if (this.icons.size() < 4) {
                        this.icons.add(WordMatch.entries[i].icon);
                    }
                    n = 1;
                    continue scan;
                }
            }
        }
        // Each icon needs 20 pixels, so three icons force a width of at least 60.
        final int minWidth = this.icons.size() * 20;
        // Wraps to the starting width minus 10: with the 80 set above, that is 70 pixels.
        this.textLines = com.game.text.FontSet.wrapToArray(com.game.text.FontSet.last, substring, this.width - 10);
        this.shownAt = Util.now();
        // Shrinks the box to the widest line plus 10 pixels of padding, but the next step keeps it
        // no narrower than the icon row.
        final int textWidth = com.game.text.FontSet.maxPageCount(com.game.text.FontSet.last, this.textLines) + 10;
        if (textWidth < this.width) {
            this.width = (short)textWidth;
        }
        this.width = (short)Math.max(this.width, minWidth);
        // Each text line is 8 pixels high, plus 8 pixels of padding. Three lines give 32, and a
        // row of icons adds 16 more for 48.
        this.height = (short)(8 + (this.textLines.length << 3));
        if (8 + (this.textLines.length << 3) > 20) {
            this.height = (short)(8 + (this.textLines.length << 3));
        }
        if (this.icons.size() > 0) {
            this.height += 16;
        }
        // Final minimum size of 40 by 20 pixels.
        if (this.width < 40) {
            this.width = 40;
        }
        if (this.height < 20) {
            this.height = 20;
        }
    }
    
    public final void render(final CanvasRenderer canvasRenderer) {
        this.drawPanelFrame(canvasRenderer, this.posX, this.posY, this.width, this.height, -12, 380, -12);
        TileCache.drawEffect(canvasRenderer, 381, 0, this.posX + this.width / 2 + 3, this.posY + this.height + 7, 33);
        for (int i = 0; i < this.textLines.length; ++i) {
            // Each line is anchored at the bubble's horizontal middle, 8 pixels below the previous
            // one.
            FontSet.drawText(FontSet.last, canvasRenderer, this.textLines[i], this.posX + this.width / 2, this.posY + 8 + (i << 3), 2, -16777216);
        }
        for (int j = 0; j < this.icons.size(); ++j) {
            int iconId = (Integer)this.icons.get(j);
            // Icon 752 is animated over four frames
            if (iconId == 752) {
                // frameCount % 24 / 6 gives 0 to 3 and changes every six ticks, so ids 752 through
                // 755 are shown in turn.
                iconId += GameApp.getInstance().frameCount % 24 / 6;
            }
            // Icons sit 17 pixels apart in a row centred on the bubble, just below the last text
            // line.
            TileCache.drawEffect(canvasRenderer, iconId, 0, this.posX + this.width / 2 + j * 17 - (this.icons.size() * 17 / 2 - 8), this.posY + 13 + (this.textLines.length << 3), 3);
        }
    }
    
    /**
     * Centres the bubble on the point and puts its bottom 7 pixels above it. The result turns true
     * once more than 10000 units of Util.now have passed since construction.
     */
    public final boolean moveTo(final int n, final int n2) {
        this.posX = (short)(n - this.width / 2);
        this.posY = (short)(n2 - this.height - 7);
        return Util.now() - this.shownAt > 10000L;
    }
}
